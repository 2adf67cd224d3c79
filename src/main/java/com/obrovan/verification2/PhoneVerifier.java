/*
 * Holds the Context, phone number and session that the verification callbacks read, and static
 * apiKey and otpStart values that ApiKeyCallback fills in. requestOtp first checks connectivity.
 * It then builds a full HTTPS URL carrying the mobile number and request type, Base64-encodes it
 * and passes it to APIService.initRequestWithParam on a Retrofit client rooted at the stored gae
 * host. The reply is only parsed; an empty reply, a transport failure or no connection shows the
 * network error dialog.
 */
package com.obrovan.verification2;

import okhttp3.ResponseBody;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.obrovan.R;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendyLibs.AppHelper2;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class PhoneVerifier {
  public Context context;
  public String phoneNumber;
  public String requestType;
  /**
   * Static, so one value is shared by every instance; it changes only when ApiKeyCallback receives
   * a "true" status.
   */
  public static String apiKey="";
  public static String otpStart="";
  public String verificationCode;

  /**
   * SmsVerifyCallback and MissedCallVerifyCallback pass this to CardDetailsStore.
   */
  AppHelper2 session = AppHelper2.getInstance();

  public PhoneVerifier(Context context, String phoneNumber, String requestType) {
    this.context = context;
    this.phoneNumber = phoneNumber;
    this.requestType = requestType;
  }

  public PhoneVerifier(Context context, String phoneNumber, String verificationCode, byte flag) {
    this.context = context;
    this.phoneNumber = phoneNumber;
    this.verificationCode = verificationCode;
  }

  // The request runs asynchronously; the returned value is always empty.
  public String requestOtp() {
    String otp = "";
    APIService service;
    Call<ResponseBody> call;
    String[] retVal = {otp};

    NetworkChecker nc = new NetworkChecker(context);
    PreferenceStore pref = new PreferenceStore(context);

    if (nc.isConnected()) {
      try{

        String gae = pref.getGae();
        // Retrofit requires a base URL that ends in "/", so the stored gae value must supply it;
        // otherwise build throws and the outer catch only prints the error.
        gae = AppConstants.httpsPrefix + gae;
        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(gae)
                        .build();

        String api = pref.getApi();

        // The number and request type are appended without URL encoding, so an "&" in either would
        // split off an extra query parameter.
        api = AppConstants.httpsPrefix + api + AppConstants.sendSmsPath + "mobileNumber=" + phoneNumber + "&requestType=" + requestType;
        byte[] data = new byte[0];
        try {
          data = api.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }

        // Base64.DEFAULT adds a line break after every 76 output characters and a final newline;
        // for example, a 60-byte URL gives 80 characters, one break after character 76 and a
        // trailing newline, and all of these are sent.
        String allParametersBase64Coded = Base64.encodeToString(data, Base64.DEFAULT);

        service = retrofit.create(APIService.class);//init request webservice

        // The encoded URL is the only argument; the request itself goes to the gae host.
        call = service.initRequestWithParam(allParametersBase64Coded);
        call.enqueue(new Callback<ResponseBody>() {
          @Override
          public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            String jsonStr = "NULL";
            try {
              ResponseBody body = response.body();
              // A null body becomes empty and shows the dialog; a read error keeps the placeholder
              // and ends in the JSONException handler.
              jsonStr = body != null ? new String(body.bytes()) : "";
            } catch (IOException e) {
              e.printStackTrace();
            }

            try{


              if (TextUtils.isEmpty(jsonStr)) {
				  MessageDisplayer md = new MessageDisplayer(context, 
		  		                                           context.getResources().getString(R.string.network_connection_error),
		  		                                           context.getResources().getString(R.string.network_connection_error_mgs));
		  		  md.showNetworkErrorDialog(); 
              } else {
                String status = "false";

                try {
                  JSONObject obj = new JSONObject(jsonStr);
                  status = obj.getString("status");
                  status.equalsIgnoreCase("true");
                } catch (JSONException e) {
                  e.printStackTrace();
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }catch (NumberFormatException e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onFailure(Call<ResponseBody> call, Throwable t) {
        	  MessageDisplayer md = new MessageDisplayer(context, 
  		                                           context.getResources().getString(R.string.network_connection_error),
  		                                           context.getResources().getString(R.string.network_connection_error_mgs));
  		      md.showNetworkErrorDialog();  

          }

        });

      }catch (Exception e){
        e.printStackTrace();
      }
    } else {
    	// Without a connection no request is made, and the dialog appears at once.
    	MessageDisplayer md = new MessageDisplayer(context, 
                                                   context.getResources().getString(R.string.network_connection_error),
                                                   context.getResources().getString(R.string.network_connection_error_mgs));
        md.showNetworkErrorDialog();         
    }
    return retVal[0];
  }

}
