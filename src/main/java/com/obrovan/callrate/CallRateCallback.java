/*
 * Handles a call-rate lookup response. When the JSON status is "success", it divides the stored
 * balance by the per-minute rate. It then fills the CountryDetails screen with minutes left,
 * minutes per 10 credits, the rate and the searched number, and slides the request panel out and
 * the result panel in. An empty or unsuccessful body, a non-success status, a missing balance, bad
 * JSON or a network failure each stop the spinner and show a retry toast. All UI is reached
 * through static fields of CountryDetails, so that screen must have set them before this callback
 * runs.
 */
package com.obrovan.callrate;

import okhttp3.ResponseBody;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrovan.CountryDetails;
import com.obrovan.R;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CallRateCallback implements Callback<ResponseBody> {

    final CallRateInfo info;

    public CallRateCallback(CallRateInfo info) {
        this.info = info;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

        // "NULL" remains only if reading the body throws an IOException. Parsing it as a
        // JSONObject then fails, which leads to the retry toast.
        String responseText = "NULL";
        try {
            responseText = response.isSuccessful() ? new String(response.body().bytes()) : "";
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (!TextUtils.isEmpty(responseText)) {

                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    String status = jsonObject.getString("status");
                    if (status.equals("success") == true) {

                        String rate = jsonObject.getString("rate");

                        if (info.balance.getBalance() != null) {

                            // A negative balance is a debt, so it leaves no minutes.
                            String replaceminus = info.balance.getBalance().startsWith("-") ? "0" : info.balance.getBalance();

                            // If the balance or the rate is not a number, the outer
                            // NumberFormatException catch only prints the error. In that case the
                            // spinner is not cancelled and no toast appears.
                            double balanceValue = Double.parseDouble(replaceminus);
                            double rateValue = Double.parseDouble(rate);

                            // The cast truncates toward zero: a balance of 5.00 at a rate of 0.30
                            // gives 16.67, shown as 16 minutes. A rate of 0 with a positive
                            // balance gives Infinity, which the cast turns into Integer.MAX_VALUE.
                            int callminsValue = (int) (balanceValue / rateValue);
                            CountryDetails.balanceMinutesText.setText(info.context.getResources().getString(R.string.minutes_left) + " : " + callminsValue + " " + info.context.getResources().getString(R.string.min));

                            // Minutes per 10 credits is 10 divided by the rate, so a rate of 0.25
                            // gives "40.00". Locale.ENGLISH keeps a dot as the decimal separator.
                            double callrateValue = 1.0 / rateValue;
                            double callrateTenvalue = callrateValue * 10.0;
                            String minutesInTen = String.format(Locale.ENGLISH, "%.2f", callrateTenvalue);
                            CountryDetails.minutesInTenCreditsText.setText(minutesInTen + " " + info.context.getResources().getString(R.string.min) + " / 10 " + info.context.getResources().getString(R.string.credits_min));
                            CountryDetails.ratePerMinuteText.setText(rate + " " + info.context.getResources().getString(R.string.credits_min) + "/" + info.context.getResources().getString(R.string.min));
                            CountryDetails.numberSearchText.setText(info.context.getResources().getString(R.string.number) + " : " + CountryDetails.phoneNumber);


                            //slide animation

                            final LinearLayout requestLayout = CountryDetails.requestLayout;
                            final LinearLayout responseLayout = CountryDetails.responseLayout;
                            // The offsets are in pixels. The incoming panel slides from 1000 to
                            // the right into place, and the outgoing one slides from its place to
                            // 1000 to the left. Both take one second, and fillAfter holds each at
                            // its end position.
                            TranslateAnimation inAnimation = new TranslateAnimation(1000, 0, 0, 0);
                            TranslateAnimation outAnimation = new TranslateAnimation(0, -1000, 0, 0);

                            outAnimation.setDuration(1000);
                            outAnimation.setFillAfter(true);
                            outAnimation.start();

                            inAnimation.setDuration(1000);
                            inAnimation.setFillAfter(true);
                            inAnimation.start();
                            // The result panel is made visible as soon as its slide starts.
                            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationStart(Animation animation) {

                                    responseLayout.setVisibility(View.VISIBLE);
                                }
                            });


                            requestLayout.startAnimation(outAnimation);
                            responseLayout.startAnimation(inAnimation);
                            requestLayout.setVisibility(View.GONE);
                            responseLayout.setVisibility(View.VISIBLE);
                            // This stops the loading spinner and turns the check button half a
                            // turn to mark that a result is shown.
                            CountryDetails.rotateAnimation.cancel();
                            CountryDetails.checkRateButton.setRotation(180);

                        } else {
                            // There is no stored balance, so no minutes can be computed.
                            CountryDetails.rotateAnimation.cancel();
                            Toast.makeText(info.context, "Please try again", Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        // The server answered, but its status is not "success".
                        CountryDetails.rotateAnimation.cancel();
                        Toast.makeText(info.context, "Please try again", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CountryDetails.rotateAnimation.cancel();
                    Toast.makeText(info.context, "Please try again", Toast.LENGTH_SHORT).show();
                }


            } else {
                CountryDetails.rotateAnimation.cancel();
                Toast.makeText(info.context, "Please try again ", Toast.LENGTH_LONG).show();
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        t.toString();
        CountryDetails.rotateAnimation.cancel();
        Toast.makeText(info.context, "Please try again ", Toast.LENGTH_LONG).show();

    }

}
