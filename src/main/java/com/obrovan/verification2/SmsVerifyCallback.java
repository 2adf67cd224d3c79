/*
 * Handles the server's reply to an SMS code verification. An empty body or a transport failure
 * shows the network error dialog. A JSON status of "true" saves the account number, country code
 * and phone number through PreferenceStore, wiping preferences and card entries first when
 * AppConstants.portingMode is set. It then disables SmsBroadCastReceiver and calls
 * SipProvisioner.fetchSettings. Any other status clears and re-enables the OTP input on
 * VerifyPhoneNumber_3 and shows a "verification failed" dialog.
 */
package com.obrovan.verification2;

import okhttp3.ResponseBody;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obrovan.R;
import com.obrovan.VerifyPhoneNumber_3;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.ComponentToggle;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.SmsBroadCastReceiver;
import com.obrovan.payment2.CardDetailsStore;
import com.obrovan.sipsetup.SipProvisioner;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SmsVerifyCallback implements Callback<ResponseBody> {
		final PreferenceStore pref;
		/**
		 * Provides the Context for dialogs and resources, the session for CardDetailsStore, and
		 * the phone number saved as the username.
		 */
		final PhoneVerifier verifier;
	 
	  public SmsVerifyCallback(PhoneVerifier verifier, PreferenceStore pref) {
	    this.verifier=verifier;
	    this.pref=pref;
	  }

      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String jsonStr = "NULL";
        try {
          ResponseBody body = response.body();
          // A null body becomes an empty string and so shows the dialog; if reading throws, the
          // placeholder stays, JSON parsing fails and the error is only printed.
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
              // A missing status key throws JSONException here; it is printed and the screen is
              // left unchanged.
              status = obj.getString("status");
              if (status.equalsIgnoreCase("true")) {
            	  
                 // It is read before any clearing, so a missing accountId throws before
                 // preferences or card entries are touched.
                 String accountId = obj.getString("accountId");	                 
                  
 	                 // A non-null portingMode means an earlier attempt left state behind, so
 	                 // preferences and stored card entries are wiped before the new account is
 	                 // saved.
 	                 if(AppConstants.portingMode!=null){
 	                   //Clear all shared pref.
 	                     pref.clearAll();
 	                     
 	                     // Both the class-level clearAllEntries and this instance's
 	                     // clearCardDetails run, using the verifier's session, before the new
 	                     // account values are written.
 	                     CardDetailsStore cardDetails = new CardDetailsStore(verifier.context, verifier.session);
 	                     CardDetailsStore.clearAllEntries();
 	                     cardDetails.clearCardDetails();
 	                 
 	                     pref.setAccountNo(accountId);
 	                     // String concatenation stores defaultSelection as text, whatever its
 	                     // declared type.
 	                     pref.setCountryCode(""+AppConstants.defaultSelection);
 	                     pref.setUsername(verifier.phoneNumber);
 	                     
 	                 }else{
 	                
	                  pref.setAccountNo(accountId);
	                  pref.setCountryCode(""+AppConstants.defaultSelection);
	                  pref.setUsername(verifier.phoneNumber);
 	                 }
	                  // Disable the SMS broadcast receiver
	                  ComponentToggle toggler = new ComponentToggle(verifier.context, SmsBroadCastReceiver.class);
	                  // Both branches reach this, so the receiver is disabled whether or not
	                  // porting mode was set.
	                  toggler.disable(); //Disabling Broadcast Receiver
	                  
	                  SipProvisioner sp = new SipProvisioner(verifier.context);
	                  // SIP setup is the last step, so it starts only when nothing above threw.
	                  sp.fetchSettings();

	                }else{
	                	
	                	// This static field on the verification screen is emptied and re-enabled
	                	// so another code can be entered.
	                	VerifyPhoneNumber_3.otpEditText.setText("");
	                	VerifyPhoneNumber_3.otpEditText.setEnabled(true);
                        
	        		    // Retrofit on Android delivers onResponse on the main thread, which lets
	        		    // the dialog be created here with verifier.context.
	        		    final Dialog dialog = new Dialog(verifier.context);
	                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	                    dialog.setContentView(R.layout.frendy_common_dialog);
	                    
	                    TextView txtHeading= (TextView) dialog.findViewById(R.id.txtHeading);
	                    txtHeading.setText(verifier.context.getResources().getString(R.string.verification_failed));
	                    
	                    // Touching outside does not close the dialog; the OK button dismisses it.
	                    dialog.setCanceledOnTouchOutside(false);
	                    
	        		    TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
	        		    text.setText(""+verifier.context.getResources().getString(R.string.enter_verification));
	        		    
	        		    
	        		    Button okButton = (Button) dialog.findViewById(R.id.btnOk);
	        		    okButton.setText(verifier.context.getResources().getString(R.string.ok));
	        		    okButton.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                        	// This only closes the dialog; the OTP field was already cleared
	                        	// and enabled before it was shown.
	                        	dialog.dismiss();
	                        }
	                    });
	                    
	        		    dialog.show();
	                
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
		  // This is the same dialog as for an empty body, so the user sees no difference between
		  // the two cases.
		  md.showNetworkErrorDialog();

      }
    }
