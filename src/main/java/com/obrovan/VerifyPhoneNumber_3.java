/*
 * Runs the phone-number verification screen, where a six-digit code is typed or filled in from a
 * broadcast and shown as "123-456". Two watchers run on each code field: the ButterKnife handlers
 * reformat the text, and the manual watcher added in onCreate submits the code once the field
 * holds seven characters. Each request (verify or missed-call) is a full request URL,
 * Base64-encoded and sent through Retrofit, with the reply handled by a callback. Countdown timers
 * decide what is enabled. ResendTimer must finish first: it enables resend and creates
 * MissedCallTimer, which the resend click starts and which later unlocks the missed-call button.
 * BackEnableTimer then allows leaving the screen.
 */
package com.obrovan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.ComponentToggle;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.MissedCallBroadCastReceiver;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.SmsBroadCastReceiver;
import com.obrovan.verification2.PhoneVerifier;
import com.obrovan.verification2.ApiKeyCallback;
import com.obrovan.verification2.MissedCallVerifyCallback;
import com.obrovan.verification2.SmsVerifyCallback;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.UnsupportedEncodingException;

import retrofit2.Retrofit;

/**
 * The activity for the verification screen. It holds the views, the timers and the state flags
 * that the listeners set up in onCreate read and change.
 */
public class VerifyPhoneNumber_3 extends Activity {
	
	public static ImageView loadImage;
	public static AnimationDrawable loadingAnimation;
	public static EditText otpEditText, missCallEditText;
	TextView messageText, timerText, enterCodeText;
	Button resendButton, missCallButton;

	String phoneNumber;

	/**
	 * Created and started in onCreate. It shows the 60 s countdown before resend is allowed.
	 */
	ResendTimer resendTimer;

	/**
	 * Null until ResendTimer.onFinish creates it. The resend click depends on that, and the button
	 * stays disabled until that point.
	 */
	MissedCallTimer missCallTimer;
	BackEnableTimer backEnableTimer;
	RelativeLayout missCallInputLayout;
	RelativeLayout smsInputLayout;
	PhoneVerifier otpRequest;
	private BroadcastReceiver otpReceiver;
	
	String smsOtp;
	
	String missCallOtp;
	RelativeLayout timerLayout;
	/**
	 * Both countdowns run for 60 s and tick every second. The back button is unlocked 16 s after
	 * the missed-call option is chosen.
	 */
	private final long timeoutMillis = 60 * 1000;
	private final long backTimeoutMillis = 16 * 1000;
	private final long tickMillis = 1 * 1000;
	
	private boolean resendStarted = false;
	private boolean resendPressed = false;
	private boolean missCallPressed = false;
	private boolean backAllowed = false;
	private GoogleApiClient apiClient;
	/**
	 * The last text handled by either submit watcher, shared by both fields. An unchanged
	 * seven-character text is not sent a second time.
	 */
	String lastText = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.verifyphonenumber);
		ButterKnife.bind(this);
				
			
		otpEditText = (EditText)findViewById(R.id.edittext_otp);
		messageText = (TextView)findViewById(R.id.msg);
		resendButton = (Button)findViewById(R.id.btn_resendotp);
		timerText = (TextView)findViewById(R.id.txtview_timer);
		missCallButton = (Button)findViewById(R.id.btn_misscall);
		smsInputLayout = (RelativeLayout)findViewById(R.id.input_otp_msg);		
		missCallInputLayout =(RelativeLayout)findViewById(R.id.input_otp_misscall);	
		missCallEditText = (EditText)findViewById(R.id.edittext_otp_miss);	
		enterCodeText = (TextView)findViewById(R.id.enterVerificationCode);	
		timerLayout = (RelativeLayout)findViewById(R.id.layout_timer_otp);
		
		resendTimer = new ResendTimer();	
			
		loadImage = (ImageView)findViewById(R.id.load_image);
		revealView = findViewById(R.id.linear_reval);
		revealView.setVisibility(View.INVISIBLE);		
		revealLayout=findViewById(R.id.linear_View_reveal);		
		slideIn(loadImage, 1000, 1000);
		slideIn(enterCodeText, 1500, 1500);
		slideIn(smsInputLayout, 2000, 2000);
		slideIn(messageText, 3000, 3000);
		slideIn(timerLayout, 3500, 3500);			
			
		// resendStarted is false on a new instance, so the resend countdown always starts here and
		// the resend button begins disabled.
		if(!resendStarted){
			resendTimer.start();		
			resendButton.setEnabled(false);
			resendStarted = true;
		}else{
			resendTimer.cancel();
			resendStarted = false;
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			phoneNumber = extras.getString("phonenumber");

		}
		loadImage= (ImageView)findViewById(R.id.load_image);
		messageText.setText(getResources().getString(R.string.sent_to_code) + " +"+phoneNumber +". "+getResources().getString(R.string.code_in));

		// Receives the local broadcasts registered in onStart. It writes the received code into
		// the matching field, and that write starts the same format-and-submit path as typing.
		otpReceiver = new BroadcastReceiver() {
			@SuppressLint("NewApi")
			@Override
			public final void onReceive(final Context context, final Intent intent) {
				
				String type = intent.getStringExtra("type");
				if (type.equalsIgnoreCase("sms") ) {
					
					smsOtp = intent.getStringExtra("smsotp");
					// The code is split in half and a hyphen goes between the halves. "123456"
					// becomes "123" and "456", shown as "123-456". A five-character code would
					// split as "12" and "345".
					int position = smsOtp.length()/2;
					String smsOtpWithHypen[] = { smsOtp.substring(0, position),smsOtp.substring(position)};
					System.out.println(smsOtpWithHypen[0]);
					System.out.println(smsOtpWithHypen[1]);
					otpEditText.setText(smsOtpWithHypen[0]+"-"+smsOtpWithHypen[1]);
					
				}else if (type.equalsIgnoreCase("miscall") ) {
					missCallOtp = intent.getStringExtra("misscallotp");
					// Keeps at most the last six characters. If the value is shorter, Math.max
					// keeps the whole string.
					String lastDigits = missCallOtp.substring(Math.max(missCallOtp.length() - 6, 0));
					int position = lastDigits.length()/2;
					String missCallOtpWithHypen[] = { lastDigits.substring(0, position),lastDigits.substring(position)};
					// The field is only filled when the received value contains
					// PhoneVerifier.otpStart. Otherwise the broadcast is ignored.
					if(missCallOtp.contains(PhoneVerifier.otpStart)){
						missCallEditText.setText(missCallOtpWithHypen[0]+"-"+missCallOtpWithHypen[1]);
					}					
				}
			}
		};
		
		// Every callback returns false, so the selection action mode (cut, copy and paste) is
		// never created for this field.
		otpEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback()
	    {
	        public boolean onCreateActionMode(ActionMode mode, Menu menu)
	        {
	            return false;
	        }

	        public void onDestroyActionMode(ActionMode mode)
	        {
	        }

	        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	        {
	            return false;
	        }

	        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	        {
	            return false;
	        }
	    });
		
		otpEditText.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {						
				// Seven characters means a complete formatted code such as "123-456". The spinner
				// starts for every complete code, even one that was already submitted.
				if(otpEditText.getText().toString().length()==7){
				startImageLoading();
				// When a code was already submitted, lastText matches and no new request goes out.
				// The field stays in the state the earlier submission left it in.
				if(!lastText.equals(otpEditText.getText().toString())){
				smsOtp=otpEditText.getText().toString();
				// Removes '-', '+', '.', '^', ':' and ',' from the text, so "123-456" is sent as
				// "123456".
				smsOtp = smsOtp.replaceAll("[\\-\\+\\.\\^:,]","");	
				otpEditText.setEnabled(false);
				otpRequest = new PhoneVerifier(VerifyPhoneNumber_3.this,phoneNumber, smsOtp, (byte) 0);
				PhoneVerifier verifier = otpRequest;
				NetworkChecker networkChecker = new NetworkChecker(verifier.context);
				PreferenceStore preferenceStore = new PreferenceStore(verifier.context);
				if (networkChecker.isConnected()) {
					try {
						Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstants.httpsPrefix + preferenceStore.getGae()).build();
						// When AppConstants.portingMode is set, the request is a porting check
						// that also carries the stored mobile number as fromMobileNumber.
						String requestUrl = AppConstants.portingMode != null
								? AppConstants.httpsPrefix + preferenceStore.getApi() + AppConstants.sendSmsPath + "fromMobileNumber=" + preferenceStore.getUsername() + "&mobileNumber=" + verifier.phoneNumber
								+ "&requestType=portingVerify&smsOTP=" + verifier.verificationCode
								: AppConstants.httpsPrefix + preferenceStore.getApi() + AppConstants.sendSmsPath + "mobileNumber=" + verifier.phoneNumber + "&requestType=verify&smsOTP="
								+ verifier.verificationCode;
						// UTF-8 is supported on every Java platform, so the empty-array fallback
						// and the catch do not run in practice.
						byte[] requestBytes = new byte[0];
						try {
							requestBytes = requestUrl.getBytes("UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// the whole request URL is sent Base64-encoded as a single parameter
						String encodedRequest = Base64.encodeToString(requestBytes, Base64.DEFAULT);
						retrofit.create(APIService.class).initRequestWithParam(encodedRequest).enqueue(new SmsVerifyCallback(verifier, preferenceStore));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					new MessageDisplayer(verifier.context, verifier.context.getResources().getString(R.string.network_connection_error),
							verifier.context.getResources().getString(R.string.network_connection_error_mgs)).showNetworkErrorDialog();
					// Clearing the field stops the spinner and enables it again, so the code can be retried.
					otpEditText.setText("");
				}
				}
				// Recorded after the request is built. In the offline case the field has been
				// cleared first, so lastText becomes "" and the same code can be entered again.
				lastText=otpEditText.getText().toString();
          }else{
              // Any length other than seven stops the spinner and re-enables the field.
              // loadingAnimation is null until startImageLoading has run once, and the empty catch
              // absorbs that case.
              try {
              loadingAnimation.stop();
              loadImage.setBackgroundResource(R.drawable.loading_animation1);
              otpEditText.setEnabled(true);
            } catch (Exception ns) {
            }
          }
			}
		});
		
		missCallEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback()
	    {
	        public boolean onCreateActionMode(ActionMode mode, Menu menu)
	        {
	            return false;
	        }

	        public void onDestroyActionMode(ActionMode mode)
	        {
	        }

	        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	        {
	            return false;
	        }

	        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	        {
	            return false;
	        }
	    });
		
		missCallEditText.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {			
			}
			@Override
			public void afterTextChanged(Editable editable) {
				// Same submit rule as the SMS field. It shares lastText with that field, so the
				// same text just submitted from the SMS field would not be sent again from here.
				if(missCallEditText.getText().toString().length()==7){
				startImageLoading();	
				if(!lastText.equals(missCallEditText.getText().toString())){				
				missCallOtp = missCallEditText.getText().toString();
				missCallOtp = missCallOtp.replaceAll("[\\-\\+\\.\\^:,]","");	
				// Moves the cursor to the end of the text before the field is disabled.
				int textEnd = missCallEditText.getText().length();
			    missCallEditText.setSelection(textEnd);
				// Drops the first digit, so "123-456" → "123456" → "23456". The request then sends
				// PhoneVerifier.otpStart followed by those five digits.
				missCallOtp= missCallOtp.substring(1);
				missCallEditText.setEnabled(false);
				otpRequest = new PhoneVerifier(VerifyPhoneNumber_3.this,phoneNumber, missCallOtp, (byte) 0);
				PhoneVerifier verifier = otpRequest;
				NetworkChecker networkChecker = new NetworkChecker(verifier.context);
				PreferenceStore preferenceStore = new PreferenceStore(verifier.context);
				if (networkChecker.isConnected()) {
					try {
						Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstants.httpsPrefix + preferenceStore.getGae()).build();
						// Built like the SMS request, but with the missCallOTP parameter. It also
						// appends PhoneVerifier.apiKey as it stands when the code is submitted.
						String requestUrl = AppConstants.portingMode != null
								? AppConstants.httpsPrefix + preferenceStore.getApi() + AppConstants.sendSmsPath + "fromMobileNumber=" + preferenceStore.getUsername() + "&mobileNumber=" + verifier.phoneNumber
								+ "&requestType=portingVerify&missCallOTP=" + PhoneVerifier.otpStart + verifier.verificationCode
								+ "&api_key=" + PhoneVerifier.apiKey
								: AppConstants.httpsPrefix + preferenceStore.getApi() + AppConstants.sendSmsPath + "mobileNumber=" + verifier.phoneNumber
								+ "&requestType=verify&missCallOTP=" + PhoneVerifier.otpStart + verifier.verificationCode
								+ "&api_key=" + PhoneVerifier.apiKey;
						byte[] requestBytes = new byte[0];
						try {
							requestBytes = requestUrl.getBytes("UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String encodedRequest = Base64.encodeToString(requestBytes, Base64.DEFAULT);
						retrofit.create(APIService.class).initRequestWithParam(encodedRequest).enqueue(new MissedCallVerifyCallback(verifier, preferenceStore));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					new MessageDisplayer(verifier.context, verifier.context.getResources().getString(R.string.network_connection_error),
							verifier.context.getResources().getString(R.string.network_connection_error_mgs)).showNetworkErrorDialog();
					// Clearing the field stops the spinner and enables it again, so the code can be retried.
					missCallEditText.setText("");
				}
				}
				// As in the SMS watcher, this runs after the request is issued, so the offline
				// branch's clearing leaves lastText empty.
				lastText=missCallEditText.getText().toString();
	          }else{
	              try {
	              loadingAnimation.stop();
	              loadImage.setBackgroundResource(R.drawable.loading_animation1);
	              missCallEditText.setEnabled(true);
	            } catch (Exception ns) {
	            }
	          }				
			}
		});
		resendButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {					
				// On the first press the missed-call countdown starts and a new code is requested.
				// The resend button is then hidden, and a greyed, disabled missed-call button
				// takes its place until MissedCallTimer finishes.
				if(!resendPressed){
					missCallTimer.start();						
					otpRequest = new PhoneVerifier(VerifyPhoneNumber_3.this,phoneNumber, "resend");
					otpRequest.requestOtp();		
					resendPressed = true;
					resendButton.setVisibility(View.GONE);
					missCallButton.setVisibility(View.VISIBLE);
					missCallButton.setTextColor(Color.GRAY);
					missCallButton.setEnabled(false);					
				}else{
					missCallTimer.cancel();
					resendPressed = false;	
				}
			}
		});
		
		missCallButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Switches reception from the SMS receiver to the missed-call receiver. This
				// happens before the request, so the missed call the server triggers can be
				// caught.
				ComponentToggle smsToggle =new ComponentToggle(VerifyPhoneNumber_3.this, SmsBroadCastReceiver.class);
				smsToggle.disable();
				ComponentToggle missedCallToggle =new ComponentToggle(VerifyPhoneNumber_3.this, MissedCallBroadCastReceiver.class);
				missedCallToggle.enable();
				messageText.setText(getResources().getString(R.string.missed_received));
				smsInputLayout.setVisibility(View.GONE);
				missCallInputLayout.setVisibility(View.VISIBLE);			
				missCallEditText.requestFocus();
				missCallButton.setTextColor(Color.GRAY);
				missCallButton.setEnabled(false);		
				otpRequest = new PhoneVerifier(VerifyPhoneNumber_3.this,phoneNumber, "missed_call");
				PhoneVerifier verifier = otpRequest;
				NetworkChecker networkChecker = new NetworkChecker(verifier.context);
				PreferenceStore preferenceStore = new PreferenceStore(verifier.context);
				if (networkChecker.isConnected()) {
					try {
						Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstants.httpsPrefix + preferenceStore.getGae()).build();
						// Unlike the verify requests, this one has no code and no porting
						// parameters. It sends only the number and the verifier's requestType, and
						// ApiKeyCallback handles the reply.
						String requestUrl = AppConstants.httpsPrefix + preferenceStore.getApi() + AppConstants.sendSmsPath + "mobileNumber=" + verifier.phoneNumber + "&requestType=" + verifier.requestType;
						byte[] requestBytes = new byte[0];
						try {
							requestBytes = requestUrl.getBytes("UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String encodedRequest = Base64.encodeToString(requestBytes, Base64.DEFAULT);
						retrofit.create(APIService.class).initRequestWithParam(encodedRequest).enqueue(new ApiKeyCallback(verifier));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					new MessageDisplayer(verifier.context, verifier.context.getResources().getString(R.string.network_connection_error),
							verifier.context.getResources().getString(R.string.network_connection_error_mgs)).showNetworkErrorDialog();
				}
				
				// A new timer is created on each click. The first click starts it and keeps resend
				// disabled, and when it finishes, back navigation is allowed.
				backEnableTimer = new BackEnableTimer();
				if(!missCallPressed){
					backEnableTimer.start();					
					resendButton.setEnabled(false);
					missCallPressed=true;
				}else{
					backEnableTimer.cancel();
					missCallPressed = false;	
				}

			}
		});
		
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
	    builder.addApi(AppIndex.API);
	    apiClient = builder.build();
		
	}
	/**
	 * The ButterKnife handler for the SMS field. It is added through ButterKnife.bind before the
	 * manual watcher. Any text that does not fit the "ddd-ddd" pattern is replaced with its first
	 * six digits, reformatted. The replace fires the watchers again, and those calls find the text
	 * already formatted.
	 */
	@OnTextChanged(value = R.id.edittext_otp, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
		protected void onSMSTextChanged(Editable text) {
			if (!isFormatted(text)) {
				text.replace(0, text.length(), formatOtp(extractDigits(text)));
			}
	}
	
	/**
	 * Same normalisation as onSMSTextChanged, for the missed-call field.
	 */
	@OnTextChanged(value = R.id.edittext_otp_miss, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
	protected void onMissCallTextChanged(Editable text) {
		if (!isFormatted(text)) {
			text.replace(0, text.length(), formatOtp(extractDigits(text)));
		}		 
	   
	}
   

	/**
	 * Builds the display form from up to six digits and skips empty ('\0') slots. A hyphen follows
	 * index 2 only when that slot holds a digit. For example ['1','2','3','4','5','6'] gives
	 * "123-456", ['1','2','3',0,0,0] gives "123-", and ['1','2',0,0,0,0] gives "12".
	 */
	private static String formatOtp(char[] digits) {
		final StringBuilder formatted = new StringBuilder();
		for (int i = 0; i < digits.length; i++) {
			if (digits[i] == 0) {
				continue;
			}
			formatted.append(digits[i]);
			// The condition is true only at index 2 for a six-slot array. Index 5 fails the i <
			// length-1 test, so no hyphen trails the last digit.
			if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % 3) == 0)) {
				formatted.append('-');
			}
		}

		return formatted.toString();
	}

	/**
	 * Collects the first six digit characters and ignores everything else. Unused slots stay '\0'.
	 * For example "12a-3" gives ['1','2','3',0,0,0], and a pasted "1234567" keeps only "123456".
	 */
	static private char[] extractDigits(final Editable text) {
		final char[] digits = new char[6];
		for (int index = 0, number = 0; (index < text.length())
				&& (number < digits.length); index++) {
			final char c = text.charAt(index);
			if (Character.isDigit(c)) {
				digits[number] = c;
				number++;
			}
		}

		return digits;
	}

	/**
	 * True only when the text has at most seven characters, a '-' at index 3, and digits
	 * everywhere else. "123-456" and "12" pass. "12-3" fails because index 2 is not a digit, and
	 * it is rewritten as "123-".
	 */
	static private boolean isFormatted(final Editable text) {
		boolean isFormatted = text.length() <= 7;
		for (int i = 0; i < text.length(); i++) {
			// Among indexes below seven, (i + 1) % 4 == 0 holds only at index 3, the hyphen
			// position.
			if ((i > 0) && (((i + 1) % 4) == 0)) {
				isFormatted &= '-' == text.charAt(i);
			} else {
				isFormatted &= Character.isDigit(text.charAt(i));
			}
		}
		return isFormatted;
	}

	public static View revealView;
	public static View revealLayout;

	private static Action buildAppIndexAction() {
		 Thing object = new Thing.Builder()
				.setName("VerifyPhoneNumber_3 Page") 
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")) 				
				.build();
	    return new Action.Builder("http://schema.org/ViewAction")
	    		.setObject(object)
	    		.setActionStatus("http://schema.org/CompletedActionStatus").build();
	}

	@Override
	protected void onStart() {
		// Only local broadcasts with this action reach otpReceiver. The receiver is registered
		// while the activity is started and removed in onStop, so codes broadcast while the
		// activity is stopped are not delivered.
		LocalBroadcastManager.getInstance(this).registerReceiver((otpReceiver),
				new IntentFilter("com.obrovan.VerifyPhoneNumber_3"));

		super.onStart();
		apiClient.connect();
		AppIndex.AppIndexApi.start(apiClient, buildAppIndexAction());
	}

	@Override
	protected void onStop() {

		// Unregisters the same receiver instance that onStart registered, so the two calls stay
		// paired across stop and restart cycles.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);

		super.onStop();		
		AppIndex.AppIndexApi.end(apiClient, buildAppIndexAction());
        apiClient.disconnect();
	}
	
	public final class MissedCallTimer extends CountDownTimer {
		public MissedCallTimer() {			
			super(timeoutMillis, tickMillis);
		}

		@Override
		public final void onTick(final long millisUntilFinished) {
			// A tick at exactly one second left shows "0s". Otherwise the display subtracts a
			// second, so 30,000 ms shows "29s" and 59,400 ms shows "58s".
			if (millisUntilFinished == tickMillis) {
				timerText.setText("0" + "s");
				timerText
						.setTextColor(Color.GRAY);
			} else {
				// Integer division truncates. Values from 1,001 ms to 1,999 ms also give "0s", and
				// the check below turns those grey too.
				timerText.setText(((millisUntilFinished - tickMillis) / 1000) + "s");

				if (timerText.getText().toString().equalsIgnoreCase("0s")) {
					timerText.setTextColor(Color.GRAY);
				} else {
					timerText.setTextColor(Color.WHITE);
				}
			}
		}

		@Override
		public final void onFinish() {
			// Unlocks the missed-call button that the resend click greyed out.
			missCallButton.setTextColor(Color.WHITE);
			missCallButton.setEnabled(true);
		}
	}
	

	public final class ResendTimer extends CountDownTimer {
		public ResendTimer() {
			super(timeoutMillis, tickMillis);
		}

		@Override
		public final void onTick(final long millisUntilFinished) {
			if (millisUntilFinished == tickMillis) {
				timerText.setText("0" + "s");
				timerText
						.setTextColor(Color.GRAY);
				// The resend text turns white when the countdown reaches zero. The button itself
				// stays disabled until onFinish.
				resendButton.setTextColor(Color.WHITE);
			} else {
				timerText.setText(((millisUntilFinished - tickMillis) / 1000) + "s");

				if (timerText.getText().toString().equalsIgnoreCase("0s")) {
					timerText.setTextColor(Color.GRAY);
					resendButton.setTextColor(Color.WHITE);
				} else {
					timerText.setTextColor(Color.WHITE);
					resendButton.setTextColor(Color.GRAY);
				}
			}
		}

		@Override
		public final void onFinish() {			
			resendButton.setTextColor(Color.WHITE);
			resendButton.setEnabled(true);			
			// Creates the timer that the resend click starts, so this must run before resend can
			// be pressed.
			missCallTimer = new MissedCallTimer();
		}
	}
	
	public final class BackEnableTimer extends CountDownTimer {
		public BackEnableTimer() {
			super(backTimeoutMillis, tickMillis);
		}

		@Override
		public final void onTick(final long millisUntilFinished) {
			
		}

		@Override
		public final void onFinish() {			
			// The only place backAllowed becomes true. The screen cannot be left with back until
			// this timer has run.
			backAllowed = true;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back presses are ignored until BackEnableTimer finishes. The flag is then cleared, the
		// app returns to PhoneNumber_2, and this activity finishes.
		if (backAllowed) {
			backAllowed = false;
			startActivity(new Intent(VerifyPhoneNumber_3.this, PhoneNumber_2.class));
			finish();
		}
	}
	
	/**
	 * Slides the view in from offsetx pixels to the right of its place, over duration
	 * milliseconds. setFillAfter keeps it at its final position. In onCreate, offsets equal
	 * durations, so the elements arrive one after another between 1 and 3.5 seconds.
	 */
	private static void slideIn(View view, int duration, int offsetx) {
		TranslateAnimation animation = new TranslateAnimation(offsetx, 0, 0, 0);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		animation.start();
		view.startAnimation(animation);
	}
	
	final public void startImageLoading() {
		loadImage.setBackgroundResource(R.drawable.image_load);
		loadingAnimation = (AnimationDrawable) loadImage
				.getBackground();
		// Starting is posted to the view's message queue. The AnimationDrawable then starts after
		// the current callback, such as a text-change handler, has returned.
		loadImage.post(new Runnable() {				
			@Override
			public void run() {							
				loadingAnimation.start();
			}
		});
	}
}
