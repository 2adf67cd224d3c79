/*
 * Shows the recent-call list held in the static Launcher_1.callLogs, or an empty-state message
 * when that list has no entries. CallLogAdapter binds each entry to a row and attaches the click
 * handlers defined alongside it: expand/collapse, open history and two dial actions. onCreateView
 * builds the view, and onResume rebuilds it with a fresh layout manager and adapter, so the list
 * reflects the shared data each time the fragment returns. Scrolling hides and shows the floating
 * button kept in AppConstants.fab. displayLocalTime is a static helper that the expand handler
 * calls to show a caller's local time.
 */
package com.obrovan.frendyFragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrovan.Launcher_1;
import com.obrovan.R;
import com.obrovan.RechargeHistoryPack.TextviewFit;
import com.obrovan.callhistory.FormatUtils;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.CallLogEntry;
import com.obrovan.frendySupportMods.ContactInfo;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public final class RecentCallLogFragment extends Fragment {
    RecyclerView recyclerView;
    CallLogAdapter adapter;
    RelativeLayout emptyMessageLayout;


    /**
     * Avatar backgrounds for rows without a photo, picked by position modulo the six entries;
     * position 7 gives index 1, which is round_contact_1.
     */
    private static List<Integer> avatarBackgrounds = Arrays.asList(
            R.drawable.round_contact,
            R.drawable.round_contact_1,
            R.drawable.round_contact_2,
            R.drawable.round_contact_3,
            R.drawable.round_contact_4,
            R.drawable.round_contact_5
    );

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recent_call_log, container, false);
        // Shared static state is reset each time the view is created, and the floating button is
        // shown again in case an earlier scroll left it hidden.
        AppConstants.retryCount = 0;
        AppConstants.fab.show();


        emptyMessageLayout = view.findViewById(R.id.txtErrorMgs);
        recyclerView = view.findViewById(R.id.recycler_view_recent_call);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Hide the soft keyboard if a view has focus
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        this.emptyMessageLayout.setVisibility(View.GONE);
        // With an empty list no adapter is set here; onResume sets one either way and recomputes
        // both visibilities.
        if (Launcher_1.callLogs.size() == 0) {
            this.emptyMessageLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        } else {
            adapter = new CallLogAdapter(Launcher_1.callLogs);
            recyclerView.setAdapter(adapter);
        }

        // A positive dy means the list moved toward later rows; a dy of 0 leaves the button as it
        // is.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // Scroll Down
                    AppConstants.fab.hide();
                } else if (dy < 0) {
                    AppConstants.fab.show();
                    // Scroll Up
                }
            }
        });

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // Runs after onCreateView on first show and again on each return, rebuilding from the
        // current Launcher_1.callLogs so that entries added or removed in the meantime appear.
        super.onResume();

        // Hide the soft keyboard if a view has focus
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    focus.getWindowToken(), 0);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // layout pass for them.
        recyclerView.setHasFixedSize(true);
        adapter = new CallLogAdapter(Launcher_1.callLogs);
        recyclerView.setAdapter(adapter);
        synchronized (recyclerView) {
            recyclerView.notify();
        }
        // Unlike onCreateView, both branches set both views, so a list that has become non-empty
        // makes the recycler visible again.
        if (Launcher_1.callLogs.size() == 0) {
            emptyMessageLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyMessageLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the list it is given rather than a copy, so it reads Launcher_1.callLogs directly; the
     * item count and each bind follow that list.
     */
    public final class CallLogAdapter extends RecyclerView.Adapter {
        public List<CallLogEntry> items;

        /**
         * Looks up every view of one row once; the click handlers in this package read and change
         * these fields directly.
         */
        public final class CallLogViewHolder extends RecyclerView.ViewHolder {

            ImageView contactPicView;
            ImageView contactPicCallView;
            TextView contactNameText;
            TextView recentTimeText;
            ImageView recentCallButton;
            TextView txtCountText;
            LinearLayout recentDetailsLayout;
            ImageView timeZoneImage;
            ImageView countryImage;
            TextView timeTxtView;
            TextviewFit timePlaceText;
            TextView balanceDurationText;
            TextView timePhoneNumberText;
            LinearLayout historyLayout;
            final ProgressBar progressBar;
            LinearLayout minValueLayout;
            LinearLayout resentHistoryClickLayout;
            TextView firstLetterText;
            RelativeLayout linearLeftLayout;
            LinearLayout dayNightLayout;

            public CallLogViewHolder(View view) {
                super(view);

                contactPicView = view.findViewById(R.id.contact_pic);
                contactPicCallView = view.findViewById(R.id.contact_pic_call);
                contactNameText = view.findViewById(R.id.contact_name);
                recentTimeText = view.findViewById(R.id.recent_time);
                recentCallButton = view.findViewById(R.id.recent_call);
                txtCountText = view.findViewById(R.id.txt_count);
                recentDetailsLayout = view.findViewById(R.id.recent_details);
                timeZoneImage = view.findViewById(R.id.time_zone_image);
                countryImage = view.findViewById(R.id.country_image);
                timeTxtView = view.findViewById(R.id.time_txt);
                timePlaceText = view.findViewById(R.id.time_place);
                balanceDurationText = view.findViewById(R.id.balance_duration);
                timePhoneNumberText = view.findViewById(R.id.time_phonenumber);
                historyLayout = view.findViewById(R.id.history);
                progressBar = view.findViewById(R.id.progress_id);
                minValueLayout = view.findViewById(R.id.layout_minvalue);
                resentHistoryClickLayout = view.findViewById(R.id.resent_history_click);
                firstLetterText = view.findViewById(R.id.text_conact_first);
                linearLeftLayout = view.findViewById(R.id.linear_left);
                dayNightLayout = view.findViewById(R.id.linear_DayNight);
            }
        }

        public CallLogAdapter(List<CallLogEntry> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recent_call_log_adapter, parent, false);
            return new CallLogViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            CallLogViewHolder holder = (CallLogViewHolder) viewHolder;
            CallLogEntry item = items.get(position);
            // A contact name is shown only if it is non-empty and is not just the number again;
            // otherwise the row says "Unnamed".
            if (!item.name.equals("") && !item.name.equals(item.number)) {
                holder.contactNameText.setText(item.name);
            } else {
                holder.contactNameText.setText("Unnamed");
            }
            // Repeated calls get a count suffix, so a count of 3 shows " (3)"; a count of 1 or
            // less shows nothing.
            if (item.count > 1) {
                holder.txtCountText.setText(" (" + item.count + ")");
            } else {
                holder.txtCountText.setText("");
            }
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-regular.ttf");
            holder.timePlaceText.setTypeface(tf);
            holder.timePhoneNumberText.setTypeface(tf);

            // The number "111" always shows "Hong Kong" and the bundled Hong Kong flag, ahead of
            // any country name or code on the entry.
            if (item.number.equals("111")) {
                holder.timePlaceText.setText("Hong Kong");
                holder.timePlaceText.setTextSize(14);
            } else if (item.countryName.trim().length() > 0) {
                holder.timePlaceText.setText("" + item.countryName);
                holder.timePlaceText.setTextSize(14);
            } else {
                holder.timePlaceText.setText("");
            }
            holder.timePhoneNumberText.setText("" + item.number);
            holder.timePhoneNumberText.setTextSize(14);
            if (item.number.equals("111")) {
                holder.countryImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.flag_hong_kong));
            } else {
                // The flag is fetched from the URL that ContactInfo.getFlagUrl builds; the catch
                // only covers exceptions thrown while starting the Picasso load, not a download
                // that fails later.
                if (item.countryCode.length() > 0) {
                    try {
                        Picasso.with(getContext()).load(ContactInfo.getFlagUrl(item.countryCode)).into(holder.countryImage, null);
                    } catch (Exception e) {
                        holder.countryImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.launcher_icon));
                    }
                } else {
                    holder.countryImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.launcher_icon));
                }
            }
            try {
                // A non-blank image path shows the photo on a white background; otherwise a letter
                // avatar on a rotating background is shown.
                if (item.image != null && (item.image.trim().length() > 0)) {
                    Picasso.with(getContext()).load(item.image).into(holder.contactPicView, null);
                    holder.linearLeftLayout.setBackgroundColor(Color.WHITE);
                    holder.firstLetterText.setVisibility(View.GONE);
                    holder.contactPicView.setVisibility(View.VISIBLE);
                } else {
                    holder.contactPicView.setVisibility(View.GONE);
                    holder.firstLetterText.setVisibility(View.VISIBLE);
                    try {
                        if (!item.name.equals("") && !item.name.equals(item.number)) {
                            if (item.name.length() > 0) {
                                // The first character of the name is upper-cased, so the name
                                // "alex" shows "A"; unnamed entries show "U".
                                holder.firstLetterText.setText(("" + item.name.charAt(0)).toUpperCase());
                            } else if (item.number.length() > 0) {
                                holder.firstLetterText.setText(("" + item.number.charAt(0)).toUpperCase());
                            }
                        } else {
                            holder.firstLetterText.setText("U");
                        }

                        int avatarId = avatarBackgrounds.get(position % avatarBackgrounds.size());
                        holder.linearLeftLayout.setBackgroundResource(avatarId);
                    } catch (Exception ee) {

                    }
                }
            } catch (OutOfMemoryError e) {
                holder.contactPicView.setImageDrawable(
                        ContextCompat.getDrawable(
                                getContext(),
                                R.drawable.contact_img
                        )
                );
                e.printStackTrace();
            }
            holder.recentTimeText.setText(item.time);
            // Holders are reused across positions, so every bind resets the row to collapsed;
            // otherwise a row expanded for one entry would show its details under another.
            holder.recentDetailsLayout.setVisibility(View.GONE);
            holder.recentCallButton.setVisibility(View.VISIBLE);
            holder.contactPicCallView.setVisibility(View.GONE);
            // Handlers are created anew on each bind, so they capture this holder and the current
            // item, not the entry that last used the reused row.
            holder.resentHistoryClickLayout.setOnClickListener(new ExpandCallLogListener(RecentCallLogFragment.this, holder, item));
            holder.historyLayout.setOnClickListener(new OpenCallHistoryListener(RecentCallLogFragment.this, item));
            holder.contactPicCallView.setOnClickListener(new DialClickListener(RecentCallLogFragment.this, item));
            holder.recentCallButton.setOnClickListener(new DialFallbackListener(RecentCallLogFragment.this, item));
        }

    }

    /**
     * Shows the current time in the given zone as 12-hour text with AM/PM, colours it, picks a day
     * or night icon, and then returns the text. TimeZone.getTimeZone returns GMT for an id it does
     * not recognise, so an unknown zone shows GMT time.
     */
    public static String displayLocalTime(String timezone, TextView displaytimetxt, ImageView dayNightImage) {
        String Timevalue = "";
        TimeZone tz = TimeZone.getTimeZone(timezone);
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(tz);
        String minute = FormatUtils.format("00", cal.get(Calendar.MINUTE));
        String pmah = (cal.get(Calendar.AM_PM) == Calendar.PM) ? "PM" : "AM";
        int HOUR_OF_DAY = cal.get(Calendar.HOUR_OF_DAY);
        String hour = "" + FormatUtils.format("00", cal.get(Calendar.HOUR));
        int minHour = cal.get(Calendar.HOUR);
        // Calendar.HOUR runs from 0 to 11, so midnight and noon get the hour "12" rather than 0.
        if (minHour == 0) {
            hour = "12";
        }
        Timevalue = hour + ":" + minute + " " + pmah;
        displaytimetxt.setText(Timevalue);
        // Hours 6 through 18 inclusive count as day, so 18:59 is day and 19:00 is night, while
        // 05:59 is night.
        if (HOUR_OF_DAY >= 6 && HOUR_OF_DAY <= 18) {
            dayNightImage.setImageResource(R.drawable.im_day_time);
            displaytimetxt.setTextColor(Color.parseColor("#ffcf06"));
        } else {
            dayNightImage.setImageResource(R.drawable.img_time);
            displaytimetxt.setTextColor(Color.parseColor("#6ea0ba"));
        }
        return Timevalue;
    }

}
