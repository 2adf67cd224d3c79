/*
 * Provisions the SIP account and prepares the Linphone core from a server reply. fetchSettings
 * builds a Base64-encoded query from stored preferences and sends it with Retrofit. A reply whose
 * status is "true" fills the fields, copies them into PreferenceStore and applies the tunnel
 * settings to AppHelper2. Once a domain is known, the first run (no account entry) configures
 * codecs, power mode, NAT, ports and media encryption, saves a new account and opens Home_4; later
 * runs only update proxy, domain and transport. The fields carry reply values from the parse step
 * to the account step of the same callback, and the context must be an Activity for the finish
 * calls.
 */
package com.obrovan.sipsetup;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovan.Home_4;
import com.obrovan.PhoneNumber_2;
import com.obrovan.R;
import com.obrovan.VerifyPhoneNumber_3;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendyLibs.AppHelper2;
import com.obrovan.frendyLibs.CoreManager;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.ContextHolder;
import com.obrovan.frendySupportMods.DialogInfo;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneNatPolicy;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.Version;

import retrofit2.Call;
import retrofit2.Response;

public final class SipProvisioner {
    Context context;
    /**
     * Defaults to the shared AppHelper2 instance; the two-argument constructor lets a caller
     * supply a different one.
     */
    AppHelper2 linphone = AppHelper2.getInstance();
    /**
     * Compared with "*999#" in the existing-account branch to choose between an exit-notice dialog
     * and opening Home_4.
     */
    String dialCode = "";
    String apiDomain = "";
    /**
     * Stays null until a reply with status "true" is parsed; a non-null value is the gate for all
     * account setup. Because fields live on the instance, a later failed fetch on the same object
     * still sees the earlier domain.
     */
    String domain = null;
    String proxy = null;
    String transport = null;
    String tunnelPort = null;
    String tunnelHost = null;
    String tunnelMode = null;
    String mediaEncryption = null;
    String tunnelDualMode = null;
    String tunnelSecHost = null;
    String stunServer = null;

    public SipProvisioner(Context context) {
        this.context = context;
    }

    public SipProvisioner(Context context, AppHelper2 linphone) {
        this.context = context;
        this.linphone = linphone;
    }

    /**
     * Returns as soon as the request is queued; all parsing, core setup and navigation happen in
     * the Retrofit callback. Without a connection only the error dialog is shown.
     */
    public final void fetchSettings() {
        NetworkChecker nc = new NetworkChecker(context);
        final PreferenceStore settings = new PreferenceStore(context);
        if (nc.isConnected()) {
            try {
                // The base URL uses the stored GAE host, while the target path travels inside the
                // encoded parameter built below from the API host.
                retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                        .baseUrl(AppConstants.httpsPrefix + settings.getGae()).build();
                ContextHolder holder = new ContextHolder(context);
                ConnectivityManager connectivityManager = (ConnectivityManager) holder.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // The connection type is kept in a static on AppConstants; with no active network
                // it keeps whatever value an earlier call left there.
                if (activeNetwork != null) { // connected to the internet
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        AppConstants.connectionType = "Wi_Fi";
                    } else {
                        AppConstants.connectionType = "3G";
                    }
                }
                String serviceCodePath = AppConstants.httpsPrefix + settings.getApi() + AppConstants.serviceCodePath;
                String serviceCode = "serviceCode=" + "2245";
                String connectionType = "&connectionType=" + AppConstants.connectionType;
                String countryCode = "&countryCode=" + settings.getCountryCode();
                String mobileNumber = "&mobileNumber=" + settings.getUsername();
                // Example shape: prefix + api host + service path +
                // "serviceCode=2245&connectionType=Wi_Fi&countryCode=<stored
                // code>&mobileNumber=<stored username>", which is then UTF-8 encoded and
                // Base64-encoded as one string.
                String fullServiceCode = serviceCodePath + serviceCode + connectionType + countryCode + mobileNumber;

                // UTF-8 is a charset every Java runtime must support, so the catch below is not
                // reached in practice and data is not left empty.
                byte[] data = new byte[0];
                try {
                    data = fullServiceCode.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Base64.DEFAULT does not set NO_WRAP, so the encoded parameter can contain line
                // breaks, including a trailing newline.
                String param = Base64.encodeToString(data, Base64.DEFAULT);
                retrofit
                        .create(APIService.class)
                        .initRequestWithParam(param)
                        .enqueue(new retrofit2.Callback<ResponseBody>() {
                            @Override
                            public final void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                                // As with the update check, an IOException leaves "NULL", which
                                // fails JSON parsing and is caught; an unsuccessful response gives
                                // "" and the error dialog.
                                String json = "NULL";
                                try {
                                    json = response.isSuccessful() ? new String(response.body().bytes()) : "";
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Showing the error does not return: control still reaches the
                                    // domain check below, so an instance holding a domain from an
                                    // earlier reply proceeds to account setup anyway.
                                    if (TextUtils.isEmpty(json)) {
                                        MessageDisplayer messageDisplayer = new MessageDisplayer(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)
                                        );
                                        messageDisplayer.showNetworkErrorDialog();
                                    } else {
                                        try {
                                            JSONObject jsonObj = new JSONObject(json);
                                            String mStatus = jsonObj.getString("status");
                                            // The status is compared case-insensitively, so "TRUE"
                                            // is accepted too; any other value shows the network
                                            // error dialog.
                                            if (mStatus.equalsIgnoreCase("true")) {
                                                // Each getString throws JSONException if its key is
                                                // missing. Fields assigned before the missing key
                                                // keep their new values while the later ones and all
                                                // storing are skipped. Note that the host key is
                                                // spelled "tunnelhost" in lower case.
                                                domain = jsonObj.getString("domain");
                                                proxy = jsonObj.getString("proxy");
                                                transport = jsonObj.getString("transport");
                                                mediaEncryption = jsonObj.getString("mediaEncryption");
                                                apiDomain = jsonObj.getString("api_domain");
                                                /* For Stun and Turn settings */
                                                tunnelPort = jsonObj.getString("tunnelPort");
                                                tunnelHost = jsonObj.getString("tunnelhost");
                                                tunnelMode = jsonObj.getString("tunnelMode");
                                                tunnelDualMode = jsonObj.getString("tunnelDualMode");
                                                tunnelSecHost = jsonObj.getString("tunnelSecHost");
                                                stunServer = jsonObj.getString("stunServer");

                                                /* Store configuration */
                                                settings.setDomain(domain);
                                                settings.setProxy(proxy);
                                                settings.setTransport(transport);
                                                settings.setMediaEncryption(mediaEncryption);
                                                settings.setTunnelPort(tunnelPort);
                                                settings.setTunnelHost(tunnelHost);
                                                settings.setTunnelMode(tunnelMode);
                                                settings.setTunnelDualMode(tunnelDualMode);
                                                settings.setTunnelSecHost(tunnelSecHost);


                                                // The returned api_domain replaces the stored GAE
                                                // host, so the next fetch uses it as its base URL.
                                                settings.setGae(apiDomain);
                                                settings.setStunServer(stunServer);

                                                /* Tunnel config */

                                                if (tunnelMode.equalsIgnoreCase("enable")) {
                                                    // In dual mode the secondary host reuses the primary
                                                    // tunnel port.
                                                    if (tunnelDualMode.equalsIgnoreCase("true")) {
                                                        linphone.resetTunnel();
                                                        linphone.setTunnelHost(settings.getTunnelHost());
                                                        linphone.setTunnelPort(Integer.parseInt(settings.getTunnelPort()));
                                                        linphone.setTunnelSecHost(settings.getTunnelSecHost());
                                                        linphone.setTunnelSecPort(Integer.parseInt(settings.getTunnelPort()));
                                                        AppHelper2.enableTunnelDualMode();
                                                        linphone.setTunnelMode(settings.getTunnelMode());
                                                    } else {
                                                        linphone.resetTunnel();
                                                        linphone.setTunnelHost(settings.getTunnelHost());
                                                        linphone.setTunnelPort(Integer.parseInt(settings.getTunnelPort()));
                                                        linphone.setTunnelMode(settings.getTunnelMode());
                                                    }
                                                } else if (tunnelMode.equalsIgnoreCase("disable")) {
                                                    linphone.resetTunnel();
                                                    linphone.setTunnelMode(settings.getTunnelMode());
                                                }
                                            } else {
                                                MessageDisplayer messageDisplayer = new MessageDisplayer(context, context.getResources().getString(R.string.network_connection_error),
                                                        context.getResources().getString(R.string.network_connection_error_mgs));
                                                messageDisplayer.showNetworkErrorDialog();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // No domain means no setup or navigation at all. A zero entry
                                    // count marks the first setup; any existing entry takes the
                                    // update branch.
                                    if (domain != null) {
                                        if (AppHelper2.getEntryCount() == 0) {
                                            try {
                                                // Update Core
                                                linphone.getPreferences().setBool("app", "auto_start", false);
                                                LinphoneCore linphoneInstance = CoreManager.getCore();
                                                // Codec setup is skipped when no core exists yet;
                                                // the later AppHelper2.getCore() calls may then
                                                // throw NullPointerException, which the handler
                                                // below catches.
                                                if (linphoneInstance != null) {
                                                    try {
                                                        PayloadType g729 = linphoneInstance.findPayloadType("G729");
                                                        PayloadType speex8 = linphoneInstance.findPayloadType("SPEEX", 8000);
                                                        PayloadType speex16 = linphoneInstance.findPayloadType("SPEEX", 16000);
                                                        PayloadType pcmu = linphoneInstance.findPayloadType("PCMU");
                                                        PayloadType pcma = linphoneInstance.findPayloadType("PCMA");
                                                        PayloadType amr = linphoneInstance.findPayloadType("AMR");
                                                        PayloadType amrwb = linphoneInstance.findPayloadType("AMR-WB");
                                                        PayloadType opus = linphoneInstance.findPayloadType("OPUS");
                                                        PayloadType silk_8 = linphoneInstance.findPayloadType("SILK", 8000);
                                                        PayloadType silk_12 = linphoneInstance.findPayloadType("SILK", 12000);
                                                        PayloadType silk_16 = linphoneInstance.findPayloadType("SILK", 16000);
                                                        // Enable G729 and SILK 16 kHz, disable the other codecs
                                                        if (g729 != null) linphoneInstance.enablePayloadType(g729, true);
                                                        linphoneInstance.enablePayloadType(pcma, false);
                                                        linphoneInstance.enablePayloadType(pcmu, false);
                                                        linphoneInstance.enablePayloadType(speex8, false);
                                                        linphoneInstance.enablePayloadType(speex16, false);
                                                        linphoneInstance.enablePayloadType(amr, false);
                                                        linphoneInstance.enablePayloadType(amrwb, false);
                                                        linphoneInstance.enablePayloadType(opus, false);
                                                        linphoneInstance.enablePayloadType(silk_8, false);
                                                        linphoneInstance.enablePayloadType(silk_12, false);
                                                        linphoneInstance.enablePayloadType(silk_16, true);

                                                        // The "annexb=no" receive format tells the peer not
                                                        // to use G.729 Annex B.
                                                        if (g729 != null) g729.setRecvFmtp("annexb=no");
                                                        linphoneInstance.setUserAgent(CoreManager.getInstance().getUserAgent(), "");
                                                    } catch (LinphoneCoreException ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }

                                                PreferenceStore prefs = new PreferenceStore(context);
                                                // Low-power mode is switched off only on Android 4.1
                                                // or later with a fast CPU; every other device keeps
                                                // it on.
                                                if (!Version.sdkStrictlyBelow(Version.API16_JELLY_BEAN_41) && Version.hasFastCpu()) {
                                                    AppHelper2.setLowPowerMode(false);
                                                } else {
                                                    AppHelper2.setLowPowerMode(true);
                                                }
                                                // DTMF tones are sent as RFC 2833 RTP events rather
                                                // than in the audio.
                                                AppHelper2.getCore().setUseRfc2833ForDtmfs(true);

                                                AppHelper2.setStunServer(prefs.getStunServer());
                                                AppHelper2.getCore().enableIpv6(true);
                                                LinphoneNatPolicy natPolicy = AppHelper2.getNatPolicy();
                                                natPolicy.enableUpnp(false);
                                                AppHelper2.getCore().setNatPolicy(natPolicy);

                                                linphone.getPreferences().setBool("app", "wifi_only", false);
                                                linphone.getPreferences().setBool("app", "random_port", true);
                                                // Setting every transport port to -1 asks the core
                                                // to pick random ports, which matches the
                                                // random_port preference set just above.
                                                LinphoneCore.Transports t = AppHelper2.getCore().getSignalingTransportPorts();
                                                t.udp = -1;
                                                t.tcp = -1;
                                                t.tls = -1;
                                                AppHelper2.getCore().setSignalingTransportPorts(t);
                                                linphone.getPreferences().setBool("app", "background_mode", true);

                                                // Values other than SRTP, ZRTP and DTLS
                                                // (case-insensitive) fall back to no encryption. A
                                                // null value also writes "NONE" back to preferences
                                                // so the stored setting matches.
                                                if (mediaEncryption != null) {
                                                    if (mediaEncryption.equalsIgnoreCase("SRTP")) {
                                                        AppHelper2.setMediaEncryption(LinphoneCore.MediaEncryption.SRTP);
                                                    } else if (mediaEncryption.equalsIgnoreCase("ZRTP")) {
                                                        AppHelper2.setMediaEncryption(LinphoneCore.MediaEncryption.ZRTP);
                                                    } else if (mediaEncryption.equalsIgnoreCase("DTLS")) {
                                                        AppHelper2.setMediaEncryption(LinphoneCore.MediaEncryption.DTLS);
                                                    } else {
                                                        AppHelper2.setMediaEncryption(LinphoneCore.MediaEncryption.None);
                                                    }
                                                } else {
                                                    prefs.setMediaEncryption("NONE");
                                                    AppHelper2.setMediaEncryption(LinphoneCore.MediaEncryption.None);
                                                }
                                            } catch (NullPointerException exception) {
                                                exception.printStackTrace();
                                            }
                                            String mUsername = settings.getUsername();
                                            // The fixed Base64 string is decoded as UTF-8 and used
                                            // as the password for every account created here. The
                                            // decode can throw UnsupportedEncodingException, an
                                            // IOException, which is why the surrounding try
                                            // catches IOException.
                                            String mPassword = "QnFaGQfYLIS7RRg=";
                                            byte[] data = Base64.decode(mPassword, Base64.DEFAULT);
                                            String password = new String(data, "UTF-8");
                                            String mDomain = domain;
                                            String mProxy = proxy;
                                            String mTransport = transport;
                                            String address = "sip:" + mUsername + "@" + mDomain;
                                            try {
                                                // The created address is discarded; the call only
                                                // lets a malformed "sip:user@domain" be reported by
                                                // the printed exception.
                                                LinphoneCoreFactory.instance().createLinphoneAddress(address);
                                            } catch (LinphoneCoreException e) {
                                                e.printStackTrace();
                                            }
                                            LinphoneAddress.TransportType protocol;
                                            // Matching is case-insensitive, and any value other
                                            // than udp or tcp, including "tls", selects TLS.
                                            if (mTransport.equalsIgnoreCase("udp")) {
                                                protocol = LinphoneAddress.TransportType.LinphoneTransportUdp;
                                            } else if (mTransport.equalsIgnoreCase("tcp")) {
                                                protocol = LinphoneAddress.TransportType.LinphoneTransportTcp;
                                            } else if (mTransport.equalsIgnoreCase("tls")) {
                                                protocol = LinphoneAddress.TransportType.LinphoneTransportTls;
                                            } else {
                                                protocol = LinphoneAddress.TransportType.LinphoneTransportTls;
                                            }

                                            AppHelper2.SipAccountBuilder mBuilder = new AppHelper2.SipAccountBuilder(CoreManager.getInstance().getContext());
                                            mBuilder.username = mUsername;
                                            mBuilder.password = password;
                                            mBuilder.domain = mDomain;

                                            // The account is saved only when a proxy was received;
                                            // with an empty proxy no account is created, but
                                            // navigation below still happens.
                                            if (!TextUtils.isEmpty(mProxy)) {
                                                mBuilder.proxy = mProxy;
                                                mBuilder.registerEnabled = true;
                                                mBuilder.avpfEnabled = true;
                                                mBuilder.publishEnabled = false;
                                                mBuilder.transport = protocol;
                                                mBuilder.outboundProxyEnabled = true;
                                                try {
                                                    mBuilder.saveNewAccount();
                                                } catch (LinphoneCoreException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // On Lollipop and later, the two sign-up screens play
                                            // a closing animation before moving on; any other
                                            // context opens Home_4 at once.
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                                if (context instanceof PhoneNumber_2) {
                                                    animateAndOpenHome(PhoneNumber_2.loadAnimation, PhoneNumber_2.loadImage, settings);
                                                } else if (context instanceof VerifyPhoneNumber_3) {
                                                    animateAndOpenHome(VerifyPhoneNumber_3.loadingAnimation, VerifyPhoneNumber_3.loadImage, settings);
                                                } else {
                                                    Intent intent = new Intent(context, Home_4.class);
                                                    context.startActivity(intent);
                                                    // The calling screen is finished only for "auto" or
                                                    // "otp" verification; for other values it stays on
                                                    // the back stack under Home_4.
                                                    if (settings.getMobileVerifyType().equalsIgnoreCase("auto")) {
                                                        ((Activity) context).finish();
                                                    } else {
                                                        if (settings.getMobileVerifyType().equalsIgnoreCase("otp")) {
                                                            ((Activity) context).finish();
                                                        }
                                                    }
                                                }
                                            } else {
                                                Intent intent = new Intent(context, Home_4.class);
                                                context.startActivity(intent);
                                                if (settings.getMobileVerifyType().equalsIgnoreCase("auto")) {
                                                    ((Activity) context).finish();
                                                } else {
                                                    if (settings.getMobileVerifyType().equalsIgnoreCase("otp")) {
                                                        ((Activity) context).finish();
                                                    }
                                                }
                                            }
                                        } else {
                                            // The existing account takes proxy, domain and
                                            // transport from preferences, which a "true" reply has
                                            // just overwritten. Any exception is printed so that
                                            // navigation still runs.
                                            try {
                                                AppHelper2.setProxy(settings.getProxy());
                                                AppHelper2.setDomain(settings.getDomain());
                                                AppHelper2.setTransport(settings.getTransport());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // For this code the user gets an exit notice with the
                                            // heading hidden, and DialogInfo.OkClickListener
                                            // handles OK; no screen change happens here.
                                            if (dialCode.equalsIgnoreCase("*999#")) {
                                                final DialogInfo info = new DialogInfo(context, "New frendy settings received, Please exit frendy and re-open to get the new settings activated.", "Exit");
                                                Dialog dialog = new Dialog(info.context);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.frendy_common_dialog);
                                                ((TextView) dialog.findViewById(R.id.txtHeading)).setVisibility(View.INVISIBLE);
                                                TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                                                Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                                txtMessage.setText(info.message);
                                                btnOk.setText(info.context.getResources().getString(R.string.ok));
                                                btnOk.setOnClickListener(new DialogInfo.OkClickListener(info, dialog));
                                                dialog.show();
                                            } else {
                                                Intent intent = new Intent(context, Home_4.class);
                                                context.startActivity(intent);
                                                if (settings.getMobileVerifyType().equalsIgnoreCase("auto")) {
                                                    ((Activity) context).finish();
                                                } else {
                                                    if (settings.getMobileVerifyType().equalsIgnoreCase("otp")) {
                                                        ((Activity) context).finish();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public final void onFailure(Call<ResponseBody> call, Throwable t) {
                                MessageDisplayer messageDisplayer = new MessageDisplayer(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs));
                                messageDisplayer.showNetworkErrorDialog();

                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            MessageDisplayer messageDisplayer = new MessageDisplayer(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs));
            messageDisplayer.showNetworkErrorDialog();
        }
    }

    /**
     * Swaps the running loading animation for a one-shot closing frame animation, ignoring any
     * failure so the delayed navigation is always scheduled. The loadAnimation and load arguments
     * must belong to the current screen.
     */
    public final void animateAndOpenHome(AnimationDrawable loadAnimation, ImageView load, final PreferenceStore settings) {
        try {
            loadAnimation.stop();
            load.setBackgroundResource(R.drawable.loading_animation1);
            load.setBackgroundResource(R.drawable.image_close);
            AnimationDrawable frameAnimation = (AnimationDrawable) load.getBackground();
            frameAnimation.setOneShot(true);
            frameAnimation.start();
        } catch (Exception e) {

        }
        // The Handler posts to the thread running this code, and Retrofit on Android delivers
        // callbacks on the main thread; Home_4 opens 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(context, Home_4.class);
                    context.startActivity(intent);
                    // The cast depends on the verification type: "auto" assumes the context is
                    // PhoneNumber_2 and "otp" assumes VerifyPhoneNumber_3, so a mismatch throws
                    // ClassCastException.
                    if (settings.getMobileVerifyType().equalsIgnoreCase("auto")) {
                        ((PhoneNumber_2) context).finish();
                    } else {
                        if (settings.getMobileVerifyType().equalsIgnoreCase("otp")) {
                            ((VerifyPhoneNumber_3) context).finish();
                        }
                    }
                }
            }
        }, 1000);
    }
}
