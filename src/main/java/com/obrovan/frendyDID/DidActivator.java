/*
 * Asks the server for the user's DID record and, when one is active, sets up a SIP account for it
 * and reports success. registerDid shows a loading dialog, checks connectivity, Base64-encodes the
 * API URL built from stored preferences and queues it with Retrofit; all further work happens in
 * the callback. The callback acts on a reply only when status is "true", didStatus is "true" and
 * didInfo is present. It then reads the number, domain, proxy and transport, builds an account on
 * CoreManager's core through AppHelper2.SipAccountBuilder, sets the stored flag and the activated
 * field, and shows a success dialog. Any other reply, and any exception raised before the flag is
 * set, leaves only the loading dialog dismissed.
 */
package com.obrovan.frendyDID;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrovan.R;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendyLibs.AppHelper2;
import com.obrovan.frendyLibs.CoreManager;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class DidActivator {
    /**
     * Set to true only inside the response callback and never reset here, so one instance stays
     * activated once a registration succeeds.
     */
    public boolean activated = false;

    /**
     * Returns the activated field as it stands once the request is queued. Unless the callback has
     * already run, it reflects an earlier success on this instance, not this request. cancel
     * decides whether the OK button also closes the AddVirtualNumber and VirtualNumberActivity
     * screens.
     */
    public final boolean registerDid(final Activity activity, final String didNumberStr, final boolean cancel) {
        final PreferenceStore preferences = new PreferenceStore(activity);
        final LoadingDialog loadingDialog = new LoadingDialog(activity, "");
        loadingDialog.show();
        if (new NetworkChecker(activity).isConnected()) {
            try {
                // Unlike the loaders, this Retrofit uses the default client, so no logging
                // interceptor or custom timeouts apply.
                final Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstants.httpsPrefix + preferences.getGae()).build();
                final StringBuilder b = new StringBuilder();
                // The query carries a fixed serviceCode, the app's connection type, and the stored
                // country code, with the username sent as mobileNumber.
                b.append(AppConstants.httpsPrefix + preferences.getApi() + AppConstants.serviceCodePath + "serviceCode=2245&connectionType=" + AppConstants.connectionType + "&countryCode=" + preferences.getCountryCode() + "&mobileNumber=" + preferences.getUsername());
                final String s = b.toString();
                String encoded = null;
                byte[] bytes = new byte[0];
                try {
                    bytes = s.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Flag 0 is Base64.DEFAULT, the same encoding the other request builders in this
                // package use.
                encoded = Base64.encodeToString(bytes, 0);
                retrofit.create(APIService.class).initRequestWithParam(encoded).enqueue(new Callback<ResponseBody>() {
                    // A transport failure only closes the loading dialog; nothing is reported to
                    // the user and activated stays unchanged.
                    public final void onFailure(Call<ResponseBody> call, Throwable th) {
                        th.toString();
                        loadingDialog.dialog.dismiss();
                    }

                    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        loadingDialog.dialog.dismiss();
                        // If reading the body throws, body keeps "NULL". That value passes the
                        // empty check but is not a JSON object, so parsing fails and is caught
                        // below.
                        String body = "NULL";
                        try {
                            body = response.isSuccessful() ? new String(response.body().bytes()) : "";
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (!TextUtils.isEmpty(body)) {
                                try {
                                    StringBuilder b = new StringBuilder();
                                    b.append(body);
                                    JSONObject responseJson = new JSONObject(body);
                                    // The status check ignores case, so "TRUE" passes, while
                                    // didStatus below must be exactly "true".
                                    if (responseJson.getString("status").equalsIgnoreCase("true")) {
                                        String didStatus = "false";
                                        if (responseJson.has("didStatus")) {
                                            didStatus = responseJson.getString("didStatus");
                                        }
                                        try {
                                            // A missing didStatus defaults to "false", so replies
                                            // without it return here with no account and no
                                            // dialog.
                                            if (!didStatus.equals("true") || !responseJson.has("didInfo")) {
                                                return;
                                            }
                                            // didInfo is read as a string and then parsed again,
                                            // so it may arrive as JSON text inside a string field.
                                            JSONObject didInfo = new JSONObject(responseJson.getString("didInfo"));
                                            String number = didInfo.getString("did_number");
                                            String domain = didInfo.getString("did_domain");
                                            String proxy = didInfo.getString("did_proxy");
                                            String transport = didInfo.getString("did_transport");

                                            try {
                                                // The display name comes from a fixed Base64 literal
                                                // decoded as UTF-8, so every account gets the same
                                                // name.
                                                String name = new String(Base64.decode("QnVkZHlARDF2MHg=", 0), "UTF-8");
                                                String str = "sip:" + number + "@" + domain;
                                                try {
                                                    LinphoneCoreFactory.instance().createLinphoneAddress(str);
                                                } catch (LinphoneCoreException e) {
                                                    e.printStackTrace();
                                                }
                                                LinphoneAddress.TransportType transportType;
                                                // Matching ignores case, and any value other than
                                                // udp or tcp, including an unknown one, selects TLS.
                                                if (transport.equalsIgnoreCase("udp")) {
                                                    transportType = LinphoneAddress.TransportType.LinphoneTransportUdp;
                                                } else if (transport.equalsIgnoreCase("tcp")) {
                                                    transportType = LinphoneAddress.TransportType.LinphoneTransportTcp;
                                                } else if (transport.equalsIgnoreCase("tls")) {
                                                    transportType = LinphoneAddress.TransportType.LinphoneTransportTls;
                                                } else {
                                                    transportType = LinphoneAddress.TransportType.LinphoneTransportTls;
                                                }
                                                // CoreManager is initialised before getCore is asked
                                                // for the core that the builder receives.
                                                CoreManager.initialize();
                                                // Push parameters are joined with semicolons in
                                                // key=value form: an app id, pn-type=firebase, and
                                                // the device's current Firebase token as pn-tok.
                                                StringBuilder pushParams = new StringBuilder();
                                                pushParams.append("app-id=YOUR_FIREBASE_APP_ID");
                                                pushParams.append(";pn-type=firebase;pn-tok=");
                                                pushParams.append(FirebaseInstanceId.getInstance().getToken());
                                                AppHelper2.SipAccountBuilder accountBuilder = new AppHelper2.SipAccountBuilder(CoreManager.getCore());
                                                accountBuilder.username = number;
                                                accountBuilder.displayName = name;
                                                accountBuilder.domain = domain;
                                                // The account is only created when the server supplied a proxy
                                                if (!TextUtils.isEmpty(proxy)) {
                                                    accountBuilder.proxy = proxy;
                                                    accountBuilder.userId = number;
                                                    accountBuilder.pushParams = pushParams.toString();
                                                    accountBuilder.registerEnabled = true;
                                                    accountBuilder.avpfEnabled = true;
                                                    accountBuilder.publishEnabled = false;
                                                    accountBuilder.transport = transportType;
                                                    accountBuilder.iceEnabled = false;
                                                    // A LinphoneCoreException from build returns before
                                                    // the flag is set, so no success is recorded or
                                                    // shown.
                                                    try {
                                                        accountBuilder.build();
                                                    } catch (LinphoneCoreException e2) {
                                                        e2.printStackTrace();
                                                        return;
                                                    }
                                                }
                                                // Reached both after a successful build and when the
                                                // proxy is empty, so a reply without a proxy still
                                                // sets the flag and shows success.
                                                // SubscriptionNumberLoader sets the same flag back
                                                // to false after unsubscribing.
                                                preferences.setFlag(true);
                                                DidActivator.this.activated = true;
                                                final Dialog dialog = new Dialog(activity);
                                                // Feature 1 is Window.FEATURE_NO_TITLE; Android
                                                // requires window features to be requested before
                                                // setContentView, so these two calls must keep this
                                                // order.
                                                dialog.requestWindowFeature(1);
                                                dialog.setContentView(R.layout.frendy_common_dialog);
                                                ((TextView) dialog.findViewById(R.id.txtHeading)).setText(activity.getResources().getString(R.string.success));
                                                TextView textView = (TextView) dialog.findViewById(R.id.txtMessage);
                                                Button button = (Button) dialog.findViewById(R.id.btnOk);
                                                // The message is the text the caller passed in, not
                                                // anything from this reply; DidResponseCallback
                                                // passes the renewal reply's error text.
                                                textView.setText(didNumberStr);
                                                button.setText(activity.getResources().getString(R.string.ok));
                                                button.setOnClickListener(new View.OnClickListener() {
                                                    public final void onClick(View view) {
                                                        dialog.dismiss();
                                                        // The current activity always finishes. With cancel
                                                        // true, the two static instances are also finished
                                                        // when present; DidResponseCallback passes false, so
                                                        // only the current screen closes.
                                                        activity.finish();
                                                        if (cancel && AddVirtualNumber.instance != null) {
                                                            AddVirtualNumber.instance.finish();
                                                        }
                                                        if (cancel && VirtualNumberActivity.instance != null) {
                                                            VirtualNumberActivity.instance.finish();
                                                        }
                                                    }
                                                });
                                                dialog.show();
                                            } catch (Exception e3) {
                                                e3.printStackTrace();
                                            }

                                        } catch (Exception e4) {
                                            return;
                                        }
                                    }
                                } catch (Exception e5) {
                                    e5.printStackTrace();
                                }
                            }
                        } catch (Exception e6) {
                            e6.printStackTrace();
                        }
                    }
                });
            } catch (Exception e2) {
                e2.printStackTrace();
                loadingDialog.dialog.dismiss();
            }
        } else {
            loadingDialog.dialog.dismiss();
        }
        StringBuilder b = new StringBuilder();
        b.append(activated);
        return activated;
    }
}
