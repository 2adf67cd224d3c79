/*
 * Toggles a call-log row between its collapsed form and an expanded details panel, choosing by
 * whether the details layout is currently gone. Expanding animates in the history and day/night
 * areas and shows the caller's local time through RecentCallLogFragment.displayLocalTime. For
 * entries with a country code and a live connection, it also sends a rate request whose reply
 * BalanceCallback turns into a minutes figure. Collapsing hides the panel and the call picture and
 * brings back the call button. The holder and entry are fixed when the row is bound, and each
 * rebind installs a new listener for the new item.
 */
package com.obrovan.frendyFragments;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrovan.R;
import com.obrovan.frendyFragments.RecentCallLogFragment.CallLogAdapter.CallLogViewHolder;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.CallLogEntry;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.TalkPreferenceStore;

import java.io.UnsupportedEncodingException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;

final class ExpandCallLogListener implements View.OnClickListener {

    final RecentCallLogFragment fragment;
    final CallLogViewHolder holder;
    final CallLogEntry entry;

    ExpandCallLogListener(RecentCallLogFragment fragment, CallLogViewHolder holder, CallLogEntry entry) {
        this.fragment = fragment;
        this.holder = holder;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        if (holder.recentDetailsLayout.getVisibility() == View.GONE) {
            holder.recentDetailsLayout.setVisibility(View.VISIBLE);
            // The call button and the call picture swap places: the button is visible only while
            // the row is collapsed, the picture only while it is expanded.
            holder.recentCallButton.setVisibility(View.GONE);
            holder.historyLayout.startAnimation(AnimationUtils.loadAnimation(fragment.getContext(), R.anim.slide_in_right_xchange));
            holder.dayNightLayout.startAnimation(AnimationUtils.loadAnimation(fragment.getContext(), R.anim.slide_in_right_xchange));
            Animation fadeIn = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.fade_in_anim);
            holder.contactPicCallView.startAnimation(fadeIn);
            holder.contactPicCallView.setVisibility(View.VISIBLE);
            RecentCallLogFragment.displayLocalTime(entry.timeZone, holder.timeTxtView, holder.timeZoneImage);
            // A blank country code skips the rate lookup entirely, leaving the minutes layout as
            // it was.
            if (entry.countryCode.trim().length() > 0) {
                RecentCallLogFragment fragment = this.fragment;
                String number = entry.number;
                Context context = this.fragment.getContext();
                TextView balanceDurationText = holder.balanceDurationText;
                ProgressBar progressDialog = holder.progressBar;
                LinearLayout layoutMinutes = holder.minValueLayout;
                boolean connected = new NetworkChecker(context).isConnected();
                if (connected) {
                    PreferenceStore prefs = new PreferenceStore(context);
                    TalkPreferenceStore talkPrefs = new TalkPreferenceStore(context);
                    String cleanNumber = number;
                    // Drops one leading '+', so "+1234" becomes "1234"; an empty number throws
                    // StringIndexOutOfBoundsException here, which is swallowed, and the number
                    // stays empty.
                    try {
                        if (cleanNumber.charAt(0) == '+') {
                            cleanNumber = cleanNumber.substring(1);
                        }
                    } catch (Exception e) {
                    }
                    // Retrofit talks to the host from prefs.getGae(), while the full rate URL,
                    // built from the talk API host, the account number and the cleaned number,
                    // travels inside the request as a parameter.
                    String baseURL = AppConstants.httpsPrefix + prefs.getGae();
                    String urlStr = AppConstants.httpsPrefix + talkPrefs.getApi() + AppConstants.accountRatesPath + "account_id=" + prefs.getAccountNo() + "&mobile=" + cleanNumber;
                    // The spinner replaces the minutes layout until BalanceCallback swaps them
                    // back on a reply or a failure.
                    progressDialog.setVisibility(View.VISIBLE);
                    layoutMinutes.setVisibility(View.GONE);
                    try {
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(baseURL)
                                .build();
                        byte[] data = new byte[0];
                        try {
                            data = urlStr.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Base64.DEFAULT inserts line breaks into long output and ends it with a
                        // newline, so the parameter carries those characters too.
                        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                        APIService service = retrofit.create(APIService.class);
                        Call<ResponseBody> call = service.initRequestWithParam(base64);
                        call.enqueue(new BalanceCallback(fragment, progressDialog, layoutMinutes, prefs, balanceDurationText, context));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When offline, no request is made and the minutes layout is shown straight
                    // away.
                    progressDialog.setVisibility(View.GONE);
                    layoutMinutes.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.recentDetailsLayout.setVisibility(View.GONE);
            Animation fadeOut = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.fade_out_anim);
            holder.contactPicCallView.startAnimation(fadeOut);
            holder.contactPicCallView.setVisibility(View.GONE);
            holder.recentCallButton.setVisibility(View.VISIBLE);
        }
    }
}
