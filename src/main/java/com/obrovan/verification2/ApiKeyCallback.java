/*
 * Handles the server's reply to a request for an API key. The body is read as text, and an empty
 * body shows the network error dialog. A JSON reply whose status is "true", in any letter case,
 * has its api_key and otp_start values copied into PhoneVerifier's static fields. A transport
 * failure shows the same dialog.
 */
package com.obrovan.verification2;

import okhttp3.ResponseBody;

import android.text.TextUtils;

import com.obrovan.R;
import com.obrovan.frendySupportMods.MessageDisplayer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ApiKeyCallback implements Callback<ResponseBody> {
		/**
		 * Supplies the Context used to build the dialog and to look up its strings.
		 */
		final PhoneVerifier verifier;
	 
	  public ApiKeyCallback(PhoneVerifier verifier) {
	    this.verifier=verifier;
	  }

      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String jsonStr = "NULL";
        try {
          ResponseBody body = response.body();
          // A null body becomes an empty string and so shows the dialog; if reading throws,
          // jsonStr keeps its non-empty placeholder, which fails JSON parsing and is only printed.
          jsonStr = body != null ? new String(body.bytes()) : "";
        } catch (IOException e) {
          e.printStackTrace();
        }

        try{
          if (TextUtils.isEmpty(jsonStr)) {
        	  MessageDisplayer md = new MessageDisplayer(verifier.context, 
                      verifier.context.getResources().getString(R.string.network_connection_error),
                      verifier.context.getResources().getString(R.string.network_connection_error_mgs));
        	  md.showNetworkErrorDialog();        	  
          } else {
            String status = "false";

            try {
              JSONObject obj = new JSONObject(jsonStr);
              status = obj.getString("status");
              // "TRUE" passes as well; any other status leaves both static fields unchanged and
              // shows nothing.
              if (status.equalsIgnoreCase("true")) {
            	  // getString throws when a key is absent, so a reply with api_key but no
            	  // otp_start updates apiKey and leaves otpStart as it was.
            	  PhoneVerifier.apiKey= obj.getString("api_key");
            	  PhoneVerifier.otpStart= obj.getString("otp_start");
              }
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
    	  MessageDisplayer md = new MessageDisplayer(verifier.context, 
                  verifier.context.getResources().getString(R.string.network_connection_error),
                  verifier.context.getResources().getString(R.string.network_connection_error_mgs));
		  md.showNetworkErrorDialog();

      }
    }
