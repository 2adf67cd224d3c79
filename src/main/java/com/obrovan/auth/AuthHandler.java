/*
 * Sends a Base64-encoded payload to a server endpoint and shows the result in dialogs. requestInit
 * and requestVerify follow the same path: show a LoadingDialog, build a Retrofit client for
 * baseUrl, send the encoded payload with initRequestWithParam, then in the async callback dismiss
 * the loader and branch on the JSON status field. On success a dialog appears whose OK button
 * refreshes the balance through BalanceLoader when the device is online, or otherwise opens a
 * blocking network-error dialog that finishes the activity; a failure status goes through
 * showFailure. An empty reply finishes the activity, while a transport failure only shows a toast,
 * and context must be an Activity for the finish calls.
 */
package com.obrovan.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovan.R;
import com.obrovan.balance.BalanceLoader;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class AuthHandler {
    /**
     * Passed to showFailure by both request methods; it is false unless set after construction,
     * and when true the failure dialog's OK button also closes the activity.
     */
    boolean finishOnDismiss = false;
    String baseUrl;
    String payload;
    PreferenceStore prefs;
    Context context;
    /**
     * Shared by both requests. Each call replaces it, and a callback dismisses whichever dialog is
     * stored when the reply arrives, so overlapping calls dismiss only the latest one.
     */
    LoadingDialog progress;

    /**
     * Stores the settings used by both requests; payload is kept as plain text and encoded again
     * on each request.
     */
    public AuthHandler(Context context, String baseUrl, String payload, PreferenceStore prefs) {
        this.context       = context;
        this.baseUrl       = baseUrl;
        this.payload       = payload;
        this.prefs         = prefs;
        this.finishOnDismiss = false;
    }



    public final void requestInit() {
        // The loader is shown before the request, and each callback path below dismisses it.
        progress = new LoadingDialog(context, "");
        progress.show();
        try {
            // A fresh Retrofit is built per request with no converter added, so the endpoint's
            // result is read as a raw ResponseBody.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .build();

            // UTF-8 is a charset every Java platform must support, so this empty fallback array is
            // not reached in practice.
            byte[] payloadBytes = new byte[0];
            try {
                payloadBytes = payload.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Base64.DEFAULT wraps the output and ends it with a newline, so the value sent
            // contains line breaks; for example, abc encodes to YWJj followed by a newline.
            String encodedPayload = Base64.encodeToString(payloadBytes, Base64.DEFAULT);

            // enqueue runs the call in the background and delivers the result to the callback on
            // Android's main thread, which is why the callback can create dialogs; requestInit
            // returns before any reply arrives.
            APIService apiService = retrofit.create(APIService.class);
            Call<ResponseBody> call = apiService.initRequestWithParam(encodedPayload);
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Stays NULL if reading the body throws. That text is not empty, so it reaches
                    // the JSON parser, which rejects it, and the catch below only logs the error.
                    String body = "NULL";
                    try {
                        // A non-2xx reply has a null body(), so it counts as an empty reply.
                        // The bytes are decoded with the platform default charset.
                        body = response.isSuccessful() ? new String(response.body().bytes()) : "";
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {


                        // An empty body, including the one used for any non-2xx reply, dismisses
                        // the loader, shows a toast and closes the activity.
                        if(TextUtils.isEmpty(body))
                        {

                            progress.dialog.dismiss();
                            new MessageDisplayer(context,"Please try again",Toast.LENGTH_LONG).showToast();
                            // The cast requires context to be an Activity; the toast stays visible
                            // after the activity finishes.
                            Activity activity = (Activity)context;
                            activity.finish();


                        }
                        else
                        {


                            // Dismissed before parsing, so a parse error later on still leaves no
                            // loader on screen.
                            progress.dialog.dismiss();
                            try {
                                // getString throws JSONException when a key is missing; the catch
                                // below logs it and no message is shown.
                                final JSONObject res = new JSONObject(body);
                                // On success the server's message is still read from the
                                // errorMessage key and shown under a success heading.
                                if(res.getString("status").equals("success")){
                                    String errorMessage = res.getString("errorMessage");
                                    final Dialog dialog = new Dialog(context);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.frendy_common_dialog);
                                    TextView Heading = (TextView) dialog.findViewById(R.id.txtHeading);
                                    Heading.setText(context.getResources().getString(R.string.success));
                                    TextView MessageText = (TextView) dialog.findViewById(R.id.txtMessage);
                                    Button Ok = (Button) dialog.findViewById(R.id.btnOk);
                                    MessageText.setText(errorMessage);
                                    Ok.setText(context.getResources().getString(R.string.ok));

                                    Ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // The success dialog closes first; then the balance is
                                            // fetched if the device is online, or else a blocking
                                            // network dialog appears that only offers a way out of
                                            // the activity.
                                            dialog.dismiss();
                                            NetworkChecker checkNetwork = new NetworkChecker(context);
                                            if (checkNetwork.isConnected()) {
                                                // BalanceLoader receives the same PreferenceStore
                                                // that was given to this handler.
                                                BalanceLoader loader = new BalanceLoader(context,prefs);
                                                loader.fetchBalance();
                                            }
                                            else
                                            {

                                                final Dialog dialog = new Dialog(context);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.networkerrorpopup);
                                                // Neither the back key nor an outside tap closes
                                                // this dialog, so its OK button, which finishes the
                                                // activity, is the only way out.
                                                dialog.setCanceledOnTouchOutside(false);
                                                dialog.setCancelable(false);

                                                TextView Heading = (TextView)dialog.findViewById(R.id.title);
                                                TextView MessageText = (TextView)dialog.findViewById(R.id.body);
                                                Heading.setText(context.getResources().getString(R.string.network_connection_error));
                                                MessageText.setText(context.getResources().getString(R.string.network_connection_error_mgs));
                                                Button Ok = (Button)dialog.findViewById(R.id.ok_butn);

                                                Ok.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                        Activity activity = (Activity)context;
                                                        activity.finish();
                                                    }
                                                });


                                                dialog.show();
                                            }

                                        }
                                    });

                                    // Shown without setCancelable(false), so the back key or an
                                    // outside tap closes it without refreshing the balance.
                                    dialog.show();






                                }
                                else if(res.getString("status").equals("Failed")){

                                    // Failed is matched case-sensitively; for any other status
                                    // value no dialog is shown, and only the loader has been
                                    // dismissed.
                                    String errorMessage = res.getString("errorMessage");
                                    showFailure(errorMessage , finishOnDismiss);



                                }
                                else if(res.getString("status").equals("Failed")){

                                    String errorMessage = res.getString("errorMessage");
                                    showFailure(errorMessage,finishOnDismiss);



                                }
                            } catch (final Exception ex) {
                                ex.printStackTrace();
                            }


                        }

                    } catch (final NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // A network or transport failure shows a toast but, unlike an empty reply,
                    // leaves the activity open.
                    progress.dialog.dismiss();
                    new MessageDisplayer(context,"Please try again",Toast.LENGTH_LONG).showToast();


                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Same flow as requestInit above, with a different reply format: "status" is
     * "true" or "false", and the message is in "error". It calls the same initRequestWithParam
     * endpoint with the same payload.
     */
    public final void requestVerify() {
        progress = new LoadingDialog(context, "");
        progress.show();
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .build();

            byte[] payloadBytes = new byte[0];
            try {
                payloadBytes = payload.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String encodedPayload = Base64.encodeToString(payloadBytes, Base64.DEFAULT);

            APIService apiService = retrofit.create(APIService.class);
            Call<ResponseBody> call = apiService.initRequestWithParam(encodedPayload);
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String body = "NULL";
                    try {
                        body = response.isSuccessful() ? new String(response.body().bytes()) : "";
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    try {


                        if(TextUtils.isEmpty(body))
                        {

                            progress.dialog.dismiss();
                            new MessageDisplayer(context,"Please try again",Toast.LENGTH_LONG).showToast();
                            Activity activity = (Activity)context;
                            activity.finish();


                        }
                        else
                        {


                            progress.dialog.dismiss();
                            try {
                                final JSONObject res = new JSONObject(body);
                                // Android's JSONObject.getString turns a JSON boolean into its
                                // text, so both a true boolean and the string true take this
                                // branch.
                                if(res.getString("status").equals("true")){
                                    // In this format the message comes from the error key and is
                                    // shown under the success heading.
                                    String errorMessage = res.getString("error");
                                    final Dialog dialog = new Dialog(context);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.frendy_common_dialog);
                                    TextView Heading = (TextView) dialog.findViewById(R.id.txtHeading);
                                    Heading.setText(context.getResources().getString(R.string.success));
                                    TextView MessageText = (TextView) dialog.findViewById(R.id.txtMessage);
                                    Button Ok = (Button) dialog.findViewById(R.id.btnOk);
                                    MessageText.setText(errorMessage);
                                    Ok.setText(context.getResources().getString(R.string.ok));

                                    // Same follow-up as in requestInit: refresh the balance when
                                    // online, otherwise show a blocking dialog whose OK button
                                    // finishes the activity.
                                    Ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            dialog.dismiss();
                                            NetworkChecker checkNetwork = new NetworkChecker(context);
                                            if (checkNetwork.isConnected()) {
                                                BalanceLoader loader = new BalanceLoader(context,prefs);
                                                loader.fetchBalance();
                                            }
                                            else
                                            {

                                                final Dialog dialog = new Dialog(context);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.networkerrorpopup);
                                                dialog.setCanceledOnTouchOutside(false);
                                                dialog.setCancelable(false);

                                                TextView Heading = (TextView)dialog.findViewById(R.id.title);
                                                TextView MessageText = (TextView)dialog.findViewById(R.id.body);
                                                Heading.setText(context.getResources().getString(R.string.network_connection_error));
                                                MessageText.setText(context.getResources().getString(R.string.network_connection_error_mgs));
                                                Button Ok = (Button)dialog.findViewById(R.id.ok_butn);

                                                Ok.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                        Activity activity = (Activity)context;
                                                        activity.finish();
                                                    }
                                                });


                                                dialog.show();
                                            }

                                        }
                                    });

                                    // This success dialog is also cancelable, so dismissing it by
                                    // back key or outside tap skips the balance refresh.
                                    dialog.show();






                                }
                                else if(res.getString("status").equals("false")){

                                    // Only the exact lowercase false lands here; the next branch
                                    // catches other casings.
                                    String errorMessage = res.getString("error");
                                    showFailure(errorMessage , finishOnDismiss);



                                }
                                else if(res.getString("status").equalsIgnoreCase("false")){

                                    // Reached by any casing of false other than the exact
                                    // lowercase form, for example False or FALSE.
                                    String errorMessage = res.getString("error");
                                    showFailure(errorMessage,finishOnDismiss);



                                }
                            } catch (final Exception ex) {
                                // Missing status or error keys and unparsable bodies end up here
                                // and are only logged.
                                ex.printStackTrace();
                            }


                        }

                    } catch (final NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    progress.dialog.dismiss();
                    new MessageDisplayer(context,"Please try again",Toast.LENGTH_LONG).showToast();


                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }




    /**
     * Shows a blocking failure dialog with the given message. Its OK button always dismisses it
     * and, when finishActivity is true, also finishes the activity, which requires context to be
     * an Activity.
     */
    public final void showFailure(String message, final boolean finishActivity) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.frendy_common_dialog);
        dialog.setCanceledOnTouchOutside(false);
        // The back key and outside taps cannot close it, so the OK handler alone decides whether
        // the screen closes.
        dialog.setCancelable(false);
        TextView Heading = (TextView) dialog.findViewById(R.id.txtHeading);
        Heading.setText(context.getResources().getString(R.string.failed));
        TextView MessageText = (TextView) dialog.findViewById(R.id.txtMessage);
        Button Ok = (Button) dialog.findViewById(R.id.btnOk);
        MessageText.setText(message);
        Ok.setText(context.getResources().getString(R.string.ok));

        Ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both branches dismiss the dialog; the flag only adds finishing the activity.
                if(finishActivity){
                    dialog.dismiss();
                    Activity activity = (Activity)context;
                    activity.finish();
                }
                else
                {
                    dialog.dismiss();
                }

            }
        });

        dialog.show();
    }


}
