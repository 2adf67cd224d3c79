/*
 * Sends a phone-number verification request and, from the server's JSON reply, either saves the
 * account and starts SIP provisioning or moves the user to the VerifyPhoneNumber_3 screen. Both
 * request methods check connectivity, build a full request URL from stored preferences,
 * Base64-encode it and pass it as the single argument of APIService.initRequestWithParam on a
 * Retrofit instance rooted at the stored Gae host. Replies arrive later on the enqueued callbacks,
 * which write account number, username and country code through PreferenceStore and call
 * SipProvisioner.fetchSettings. The porting field, set only by the five-argument constructor,
 * makes both callbacks wipe stored preferences and card data first. No connection, a transport
 * failure, an empty reply and a status other than "true" all show the same network error dialog.
 */
package com.obrovan.verification;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.obrovan.R;
import com.obrovan.VerifyPhoneNumber_3;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendyLibs.AppHelper2;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.ComponentToggle;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.SmsBroadCastReceiver;
import com.obrovan.payment2.CardDetailsStore;
import com.obrovan.sipsetup.SipProvisioner;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class VerificationRequester {

    /**
     * Set by the four- and five-argument constructors; only sendAutoSmsRequest hands it to
     * SipProvisioner, and it stays null with the three-argument constructor.
     */
    AppHelper2 helper;
    /**
     * Used for resources, dialogs and starting screens; the manual branch of
     * sendVerificationRequest casts it to Activity to finish it, and any other Context makes that
     * cast throw, which is only printed.
     */
    Context context;
    String phoneNumber;
    /**
     * Set from AppHelper2.getInstance() in every constructor; both methods build CardDetailsStore
     * with it, and sendVerificationRequest also builds SipProvisioner with it.
     */
    AppHelper2 sharedHelper;
    String requestType;
    /**
     * Stays null unless the five-argument constructor is used; the callbacks check only whether it
     * is null.
     */
    String porting;

    /**
     * Leaves helper null, so sendAutoSmsRequest would pass null to SipProvisioner for an object
     * built this way.
     */
    public VerificationRequester(Context context, String phoneNumber, String requestType) {
        this.porting = null;
        this.sharedHelper = AppHelper2.getInstance();
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.requestType = requestType;
    }

    public VerificationRequester(Context context,
                          String phoneNumber,
                          String requestType,
                          AppHelper2 helper) {
        this.porting = null;
        this.sharedHelper = AppHelper2.getInstance();
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.requestType = requestType;
        this.helper = helper;
    }

    public VerificationRequester(Context context,
                                 String phoneNumber,
                                 String requestType,
                                 AppHelper2 helper,
                                 String porting) {
        // porting chooses the reset path in the callbacks: a non-null value wipes all stored
        // preferences and card data before saving the new account.
        this.porting = null;
        this.sharedHelper = AppHelper2.getInstance();
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.requestType = requestType;
        this.helper = helper;
        this.porting = porting;
    }

    /**
     * Starts the request and returns at once; nothing here changes result[0], so callers always
     * get the empty string, and outcomes show up only through the callback's side effects.
     */
    public final String sendVerificationRequest() {
        final String[] result = {""};

        NetworkChecker networkChecker = new NetworkChecker(context);
        final PreferenceStore preStore = new PreferenceStore(context);
        if (networkChecker.isConnected()) {
            try {
                // The Retrofit base URL uses the stored Gae value, while the encoded URL below
                // uses the stored Api value; the two are read from preferences separately.
                final Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(AppConstants.httpsPrefix + preStore.getGae())
                        .build();

                // Example: with phoneNumber 5551234 and requestType reg, the text is httpsPrefix,
                // Api and sendSmsPath followed by "mobileNumber=5551234&requestType=reg&deviceID="
                // and the device serial.
                String param = AppConstants.httpsPrefix + preStore.getApi()
                        + AppConstants.sendSmsPath
                        + "mobileNumber=" + phoneNumber
                        + "&requestType=" + requestType
                        + "&deviceID=" + Build.SERIAL;

                // the whole request URL is sent Base64-encoded as a single parameter
                byte[] bytes = new byte[0];
                try {
                    bytes = param.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Base64.DEFAULT adds line breaks to longer output.
                String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                final APIService service = retrofit.create(APIService.class);
                Call<ResponseBody> call = service.initRequestWithParam(base64);

                // enqueue sends the request off the calling thread, and Retrofit on Android
                // delivers the callback on the main thread after this method has returned.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call,
                                           Response<ResponseBody> response) {
                        String data;
                        try {
                            // A non-2xx reply has a null body, so it counts as an empty reply.
                            data = response.isSuccessful() ? new String(response.body().bytes()) : "";

                        } catch (IOException e) {
                            e.printStackTrace();
                            // A read error yields the non-empty text "NULL", which skips the
                            // dialog, fails JSON parsing and is only printed.
                            data = "NULL";
                        }

                        try {
                            if (TextUtils.isEmpty(data)) {
                                new MessageDisplayer(context,
                                        context.getResources()
                                                .getString(R.string.network_connection_error),
                                        context.getResources()
                                                .getString(R.string.network_connection_error_mgs))
                                        .showNetworkErrorDialog();
                            } else {

                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    // Only "true" in any case goes on; any other status shows the
                                    // error dialog, while a missing "status" key throws
                                    // JSONException and is only printed.
                                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                        // An imei value of "pass" saves the account and starts
                                        // provisioning here; any other value sends the user to
                                        // VerifyPhoneNumber_3 with the phone number.
                                        if (jsonObject.getString("imei").
                                                equalsIgnoreCase("pass")) {
                                            // accountId is read before any write, so a reply
                                            // without it aborts the branch before preferences
                                            // change.
                                            String accountId = jsonObject.getString("accountId");
                                            // Written before the porting check and again after
                                            // clearAll, since the wipe would erase this first
                                            // write.
                                            preStore.setMobileVerifyType("auto");
                                            if (porting != null) {
                                                // These steps must run in this order: the wipe comes
                                                // first so that the verify type, new account,
                                                // username and country code written after it survive.
                                                preStore.clearAll();
                                                preStore.setMobileVerifyType("auto");
                                                CardDetailsStore store =
                                                        new CardDetailsStore(context, sharedHelper);
                                                // Card data is reset through both the static
                                                // clearAllEntries and the store instance's
                                                // clearCardDetails.
                                                CardDetailsStore.clearAllEntries();
                                                store.clearCardDetails();
                                                preStore.setAccountNo(accountId);
                                                preStore.setUsername(phoneNumber);
                                                // Appending "" turns defaultSelection into a String
                                                // whatever its type, so a value of 44 is stored as
                                                // "44".
                                                preStore.setCountryCode(AppConstants.
                                                        defaultSelection + "");
                                                SipProvisioner ls =
                                                        new SipProvisioner(context, sharedHelper);
                                                // In this method provisioning is built with
                                                // sharedHelper, the singleton, even when a helper was
                                                // passed in.
                                                ls.fetchSettings();
                                            } else {
                                                // Without porting nothing is cleared; only account
                                                // number, username and country code are overwritten,
                                                // next to the verify type set above.
                                                preStore.setAccountNo(accountId);
                                                preStore.setUsername(phoneNumber);
                                                preStore.setCountryCode(AppConstants.
                                                        defaultSelection + "");
                                                SipProvisioner ls =
                                                        new SipProvisioner(context, sharedHelper);
                                                ls.fetchSettings();
                                            }

                                        } else {
                                            // Within this class, only this branch enables the
                                            // SmsBroadCastReceiver component.
                                            ComponentToggle smsToggle =
                                                    new ComponentToggle(
                                                            context, SmsBroadCastReceiver.class);
                                            smsToggle.enable();

                                            // The current screen is finished right after
                                            // startActivity, so it leaves the back stack; this
                                            // step needs context to be an Activity.
                                            Intent i = new Intent(context, VerifyPhoneNumber_3.class);
                                            i.putExtra("phonenumber", phoneNumber);
                                            // The next screen must read the number under this
                                            // exact "phonenumber" key.
                                            context.startActivity(i);

                                            ((Activity) context).finish();
                                        }

                                    } else {
                                        // A reply whose status is not "true" shows the same dialog
                                        // as a lost connection.
                                        new MessageDisplayer(context,
                                                context.getResources()
                                                        .getString(R.string.network_connection_error),
                                                context.getResources()
                                                        .getString(
                                                                R.string.network_connection_error_mgs))
                                                .showNetworkErrorDialog();
                                    }
                                } catch (JSONException e) {
                                    // Parse errors and anything else thrown in this branch, such
                                    // as a failed Activity cast, are only printed and no dialog
                                    // appears.
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call,
                                          Throwable t) {
                        // A transport failure, such as a timeout or an unreachable host, shows the
                        // network error dialog.
                        new MessageDisplayer(context,
                                context.getResources()
                                        .getString(R.string.network_connection_error),
                                context.getResources()
                                        .getString(R.string.network_connection_error_mgs))
                                .showNetworkErrorDialog();
                    }
                });
            } catch (Exception e) {
                // Errors while building Retrofit or the request, such as an invalid base URL, are
                // only printed; no dialog appears and the method returns the empty string.
                e.printStackTrace();
            }
        } else {
            new MessageDisplayer(context,
                    context.getResources().getString(R.string.network_connection_error),
                    context.getResources().getString(R.string.network_connection_error_mgs))
                    .showNetworkErrorDialog();
        }
        return result[0];
    }

    /**
     * Sends the same kind of Base64-wrapped request with smsOTP=AutoMobile and no device serial;
     * on a "true" status its callback always saves the account and starts provisioning, with no
     * imei check and no screen change. Results come only through the callback.
     */
    public final void sendAutoSmsRequest() {
        NetworkChecker networkChecker = new NetworkChecker(context);
        final PreferenceStore preStore = new PreferenceStore(context);
        if (!networkChecker.isConnected()) {
            new MessageDisplayer(context,
                    context.getResources().getString(R.string.network_connection_error),
                    context.getResources().getString(R.string.network_connection_error_mgs))
                    .showNetworkErrorDialog();
        } else {
            try {
                final Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(AppConstants.httpsPrefix + preStore.getGae())
                        .build();
                // The URL choice reads the static AppConstants.portingMode, while the callback's
                // wipe reads this object's porting field; the two are set separately and can
                // disagree.
                String param;
                // A non-null portingMode adds the stored username as fromMobileNumber, so the
                // request also carries the sender's number.
                if (AppConstants.portingMode != null) {
                    // Example: a stored username 5550001 and phoneNumber 5551234 give
                    // "fromMobileNumber=5550001&mobileNumber=5551234&requestType=" plus the
                    // request type and "&smsOTP=AutoMobile".
                    param = AppConstants.httpsPrefix + preStore.getApi()
                            + AppConstants.sendSmsPath
                            + "fromMobileNumber=" + preStore.getUsername()
                            + "&mobileNumber=" + phoneNumber
                            + "&requestType=" + requestType
                            + "&smsOTP=" + "AutoMobile";
                } else {
                    // Neither form includes a deviceID.
                    param = AppConstants.httpsPrefix + preStore.getApi()
                            + AppConstants.sendSmsPath
                            + "mobileNumber=" + phoneNumber
                            + "&requestType=" + requestType
                            + "&smsOTP=" + "AutoMobile";
                }

                byte[] bytes = new byte[0];
                try {
                    bytes = param.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                final APIService service = retrofit.create(APIService.class);
                Call<ResponseBody> call = service.initRequestWithParam(base64);


                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call,
                                           Response<ResponseBody> response) {
                        String data;
                        try {
                            data = response.isSuccessful() ? new String(response.body().bytes()) : "";

                        } catch (IOException e) {
                            e.printStackTrace();
                            data = "NULL";
                        }


                        try {
                            if (TextUtils.isEmpty(data)) {
                                new MessageDisplayer(context,
                                        context.getResources().getString(
                                                R.string.network_connection_error),
                                        context.getResources().getString(
                                                R.string.network_connection_error_mgs))
                                        .showNetworkErrorDialog();
                            } else {

                                try {
                                    JSONObject jsonObject = new JSONObject(data);

                                    // Only "true" in any case counts; a missing "status" key
                                    // throws JSONException and is only printed.
                                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                        // Read before the wipe, so a reply without accountId
                                        // leaves stored preferences and card data as they were.
                                        String accountId = jsonObject.getString("accountId");
                                        if (porting != null) {
                                            // This porting path never sets the mobile verify type,
                                            // so after the wipe it holds whatever clearAll leaves.
                                            preStore.clearAll();
                                            CardDetailsStore store = new CardDetailsStore(context,
                                                    sharedHelper);
                                            CardDetailsStore.clearAllEntries();
                                            store.clearCardDetails();
                                            // Account, country code and username are written after
                                            // the wipe so that they survive it.
                                            preStore.setAccountNo(accountId);
                                            preStore.setCountryCode(AppConstants.defaultSelection + "");
                                            preStore.setUsername(phoneNumber);
                                            // Provisioning here uses the helper field, not
                                            // sharedHelper, so it receives null when the
                                            // three-argument constructor was used.
                                            SipProvisioner ls = new SipProvisioner(context, helper);
                                            ls.fetchSettings();
                                        } else {
                                            // Without porting nothing is cleared; the three values
                                            // overwrite the stored ones.
                                            preStore.setAccountNo(accountId);
                                            preStore.setCountryCode(AppConstants.defaultSelection + "");
                                            preStore.setUsername(phoneNumber);
                                            SipProvisioner ls = new SipProvisioner(context,
                                                    helper);
                                            ls.fetchSettings();
                                        }

                                    } else {
                                        new MessageDisplayer(context,
                                                context.getResources()
                                                        .getString(
                                                                R.string.network_connection_error),
                                                context.getResources()
                                                        .getString(
                                                                R.string.network_connection_error_mgs)).showNetworkErrorDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call,
                                          Throwable t) {
                        new MessageDisplayer(context,
                                context.getResources().getString(R.string.network_connection_error),
                                context.getResources().getString(
                                        R.string.network_connection_error_mgs))
                                .showNetworkErrorDialog();
                    }
                });

            } catch (Exception e) {
                // Errors while building Retrofit or the request are only printed, and no dialog
                // appears.
                e.printStackTrace();
            }
        }
    }
}
