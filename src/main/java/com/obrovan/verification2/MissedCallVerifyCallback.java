/*
 * Handles the server's reply to a missed-call verification. An empty body or a transport failure
 * shows the network error dialog. A JSON status of "true" saves the account number, country code
 * and phone number through PreferenceStore, disables MissedCallBroadCastReceiver and calls
 * SipProvisioner.fetchSettings. When AppConstants.portingMode is set, preferences and stored card
 * details are cleared first. Any other status clears and re-enables the missed-call input on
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
import com.obrovan.frendySupportMods.MissedCallBroadCastReceiver;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.payment2.CardDetailsStore;
import com.obrovan.sipsetup.SipProvisioner;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class MissedCallVerifyCallback implements Callback<ResponseBody>  {
		/**
		 * Written on success, and wiped first when porting mode is set.
		 */
		final PreferenceStore pref;
		/**
		 * Provides the Context for dialogs and resources, the session for CardDetailsStore, and
		 * the phone number saved as the username.
		 */
		final PhoneVerifier verifier;
			 
		public MissedCallVerifyCallback(PhoneVerifier verifier, PreferenceStore pref) {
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
                  
                 	// A non-null portingMode makes this branch wipe preferences and card entries
                 	// first; both branches then store the same values and start SIP setup.
                 	if(AppConstants.portingMode != null) {
                  	// Clear all shared pref.
                      pref.clearAll();
                    
                      CardDetailsStore cardDetails = new CardDetailsStore(verifier.context, verifier.session);
                      CardDetailsStore.clearAllEntries();
                      cardDetails.clearCardDetails();
                      
                      // accountId is read only after the wipe, so if it is missing, preferences
                      // and card entries are already cleared when JSONException is thrown.
                      pref.setAccountNo(obj.getString("accountId"));
                      // String concatenation stores defaultSelection as text, whatever its
                      // declared type.
                      pref.setCountryCode(""+AppConstants.defaultSelection);
	                  pref.setUsername(verifier.phoneNumber);
	                  
	                  ComponentToggle receiverToggle = new ComponentToggle(verifier.context, MissedCallBroadCastReceiver.class);
	                  // Reached only after the account data is stored, so a JSON error above
	                  // leaves the receiver as it was.
	                  receiverToggle.disable();
	                  
	                  SipProvisioner sp = new SipProvisioner(verifier.context);
	                  // SIP setup is the last step, so it starts only when every earlier call in
	                  // this branch returned without throwing.
	                  sp.fetchSettings();
                       
                  	} else {
                
		                  // No clearing happens here; only these three values are set.
		                  pref.setAccountNo(obj.getString("accountId"));
		                  pref.setCountryCode(""+AppConstants.defaultSelection);
		                  pref.setUsername(verifier.phoneNumber);
		
		                  ComponentToggle receiverToggle = new ComponentToggle(verifier.context, MissedCallBroadCastReceiver.class);
		                  receiverToggle.disable();
		                  
		                  SipProvisioner sp = new SipProvisioner(verifier.context);
		                  sp.fetchSettings();
                  	}
                } else {

                    // This static field on the verification screen is emptied and re-enabled so
                    // another code can be entered.
                    VerifyPhoneNumber_3.missCallEditText.setText("");
                    VerifyPhoneNumber_3.missCallEditText.setEnabled(true);
                    
                    // Retrofit on Android delivers onResponse on the main thread, which lets the
                    // dialog be created here with verifier.context.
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
      	  // The Throwable is neither logged nor shown to the user.
      	MessageDisplayer md = new MessageDisplayer(verifier.context, 
	                                           verifier.context.getResources().getString(R.string.network_connection_error),
	                                           verifier.context.getResources().getString(R.string.network_connection_error_mgs));
	      // This is the same dialog as for an empty body, so the user sees no difference between
	      // the two cases.
	      md.showNetworkErrorDialog();

        }
      }
