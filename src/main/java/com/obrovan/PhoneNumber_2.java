/*
 * Collects a phone number for verification, prefilled from AppConstants.pendingValue, which the
 * "PhoneNumber" extra replaces when extras are present. A text watcher groups the digits as three,
 * three and the rest, and strips leading zeros. The submit button and the Enter or D-pad centre
 * key run the same flow: with the terms box checked, separators are removed, and a number that
 * still matches the given one under the starting dial code gets an automatic verification; any
 * other number gets a "generate" request and the session is marked "otp".
 * AppConstants.defaultSelection is overwritten with the chosen code on each attempt, while
 * givenCode keeps the value it had when this activity was constructed.
 */
package com.obrovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovan.frendyLibs.AppHelper2;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.CountryCodePicker;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.verification.VerificationRequester;

public class PhoneNumber_2 extends AppCompatActivity {


	CheckBox termsCheckBox;
	Button submitButton;
	EditText phoneNumberInput;
	TextView termsText;
	CountryCodePicker countryCodePicker;
	PreferenceStore userSession;

	 LinearLayout termsLayout;
	 TableRow viewRow;

	TableRow tableRow1, tableRow2; 	// animation table row

	/**
	 * Guards the leading-zero strip: it is set just before the watcher calls setText, so the
	 * nested watcher call that setText triggers skips the strip.
	 */
	boolean isFormatting = false;


	 String countryCode;
	// The dial code the given number came with, as the picker first shows it.
	 int givenCode = AppConstants.defaultSelection;

	 /**
	  * Public static, so each new instance overwrites them and they are reachable without an
	  * instance.
	  */
	 public static ImageView loadImage;
	 public static AnimationDrawable loadAnimation;
	 public static View revealLayout;

	public static View revealViewLayout;
	 AppHelper2 appState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The keyboard stays hidden on opening even though the input is prefilled.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.phonenumber);

		userSession = new PreferenceStore(this);// Create instance of shared preference

		appState = AppHelper2.getInstance();// Initialise the variables class

		Bundle extra = getIntent().getExtras();
		// Without extras, whatever pendingValue already holds is used for the prefill.
		if(extra != null)
			AppConstants.pendingValue= extra.getString("PhoneNumber");

		countryCodePicker = (CountryCodePicker)findViewById(R.id.countryCode);
		phoneNumberInput=(EditText)findViewById(R.id.enter_phone_number_et);
		submitButton = (Button)findViewById(R.id.enter_submit_phone_number_iv);
		termsCheckBox=(CheckBox)findViewById(R.id.checkbox_terms);
		termsText=(TextView)findViewById(R.id.txt_term_condition);
		loadImage = (ImageView)findViewById(R.id.load_image);
		loadImage.setVisibility(View.GONE);
		tableRow1 = (TableRow)findViewById(R.id.tableRow1);
		tableRow2 = (TableRow)findViewById(R.id.tableRow2);


		viewRow = (TableRow)findViewById(R.id.tableRow_view);
		termsLayout = (LinearLayout)findViewById(R.id.layout_terms);

		loadImage.setVisibility(View.INVISIBLE);	// hide the views layout
		revealLayout=findViewById(R.id.linear_reval);
		revealLayout.setVisibility(View.INVISIBLE);
		revealViewLayout=findViewById(R.id.linear_View_reveal);

		// slide in animation
		slideInView(tableRow1,1000);
		slideInView(tableRow2,1500);
		slideInView(viewRow,2000);
		slideInView(termsLayout,2500);
		slideInView(submitButton,3000);

		// Spaces are dropped, then a space follows the third and sixth digits, so "123456789"
		// becomes "123 456 789" and "1234567890" becomes "123 456 7890".
		String num = AppConstants.pendingValue;
		num = num.replace(" ", "");
		String formatted = "";
		for(int i =0 ;i<num.length();i++)
		{
			formatted = formatted + num.charAt(i);
			if(i ==2){
				formatted = formatted + " ";
			}
			else if(i==5)
				formatted = formatted + " ";
		}
		phoneNumberInput.setText(formatted);
		// The cursor goes to the end of the prefilled text.
		phoneNumberInput.setSelection(phoneNumberInput.getText().length());



		Drawable approveRefusedIcon = getResources().getDrawable(R.drawable.tosterroricon);
		if(approveRefusedIcon != null){
			// setError with an icon needs the drawable's bounds already set, so they are fixed to
			// its intrinsic size here.
			approveRefusedIcon.setBounds(0, 0, approveRefusedIcon.getIntrinsicWidth(), approveRefusedIcon.getIntrinsicHeight());
		}

		// Checking or unchecking the terms box hides the keyboard.
		termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				hideKeyboard();
			}
		});

		phoneNumberInput.addTextChangedListener(new TextWatcher() {
			String previous = "";

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				// Snapshots the text before each change so a lone "0" can be rolled back to it.
				previous = charSequence.toString();
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Only a field that is exactly "0" is rolled back with an error; a 0 after other
				// digits passes, and a leading 0 followed by digits is stripped in
				// afterTextChanged.
				if(charSequence.toString().trim().length()>0 && charSequence.toString().equals("0")){
					phoneNumberInput.setText(previous);
					phoneNumberInput.setSelection(Math.max(previous.length()-1, 0));
					phoneNumberInput.setError(Html.fromHtml("<font color='white'>0 is not allowed</font>"),approveRefusedIcon);
				}


			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Grouping runs only for 1 to 8 characters. At length 4 or 8 a trailing space is
				// removed, so backspacing "123 4" to "123 " leaves "123"; a trailing digit at
				// those lengths gets a space before it when there are at most three
				// space-separated parts, so "1234" becomes "123 4" and "123 4567" becomes "123 456
				// 7". Each edit re-enters this watcher, where the new lengths 5 and 9 skip the
				// grouping.
				if (editable.length() > 0 && editable.length()<9) {
					if (editable.length() % 4 == 0) {
						if (' ' == editable.charAt(editable.length() - 1)) {
							editable.delete(editable.length() - 1, editable.length());
						}


					}
					if (editable.length() > 0 && (editable.length() % 4) == 0) {
						if (Character.isDigit(editable.charAt(editable.length() - 1))) {
							if (TextUtils.split(editable.toString(), " ").length <= 3) {
								editable.insert(editable.length() - 1, " ");
							}
						}
					}

				}
				// Leading zeros are removed by setting the text again, e.g. "0123" becomes "123";
				// isFormatting makes the nested watcher call skip this block, and it is reset at
				// the end of every pass.
				if (!isFormatting) {

					if (phoneNumberInput.getText().toString().startsWith("0")) {
						isFormatting = true;
						phoneNumberInput.setText(phoneNumberInput.getText().toString().replaceFirst("^0+", ""));
					}
				}
				isFormatting = false;

			}
		});
		//Set On Click listener to open terms & service page
		termsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An id of 0 makes TermsService show the terms of service rather than the privacy
				// policy.
				Intent intent = new Intent(getApplicationContext(), TermsService.class);
				intent.putExtra("id",0);
				startActivity(intent);
			}
		});
		phoneNumberInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Only key-down of Enter or D-pad centre is handled and consumed; every other key
				// returns false, so typing is unaffected.
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							if (termsCheckBox.isChecked()) {
								// The characters - + . ^ : , and spaces are removed, so "123 456
								// 789" becomes "123456789" before the comparison and before the
								// dial code is prepended.
								String num = phoneNumberInput.getText().toString().replaceAll("[-+.^:, ]","");
								// The given number is auto-verified only under the code it came
								// with; defaultSelection takes the current code either way.
								AppConstants.defaultSelection = Integer.parseInt(countryCodePicker.getSelectedCountryCode());
								if (phoneNumberInput.getText().toString().equalsIgnoreCase("")) {
									phoneNumberInput.setError("Enter valid number");
								} else if (AppConstants.pendingValue.equalsIgnoreCase(num) && givenCode == Integer.parseInt(countryCodePicker.getSelectedCountryCode())) {
									// The number sent is the dial code followed by the digits, so
									// code "44" and "123456789" give "44123456789".
									countryCode = countryCodePicker.getSelectedCountryCode();

									showLoader();
									// When portingMode is set, the auto request carries it with the
									// "portingVerify" action instead of "verify".
									if (AppConstants.portingMode != null) {
										VerificationRequester vn = new VerificationRequester(PhoneNumber_2.this,
												countryCode + num,"portingVerify", appState, AppConstants.portingMode);
										userSession.setMobileVerifyType("auto");
										vn.sendAutoSmsRequest();
									} else {
										showLoader();
										VerificationRequester vn = new VerificationRequester(PhoneNumber_2.this,
												countryCode + num, "verify", appState);
										userSession.setMobileVerifyType("auto");
										vn.sendAutoSmsRequest();
									}
								} else {
									// Any other number, or the given number under a different dial
									// code, goes through sendVerificationRequest with "generate",
									// and the verify type becomes "otp" instead of "auto".
									showLoader();
									countryCode = countryCodePicker.getSelectedCountryCode();
									VerificationRequester vn = new VerificationRequester(PhoneNumber_2.this,
											countryCode + num, "generate");
									userSession.setMobileVerifyType("otp");
									vn.sendVerificationRequest();
								}
							} else {
								// MessageDisplayer only supplies context, message and duration;
								// the toast is built from the toast_custom_white layout and shown
								// at the bottom, 100 pixels up.
								MessageDisplayer md = new MessageDisplayer(PhoneNumber_2.this, "Please accept the terms and condition", Toast.LENGTH_LONG);
								LayoutInflater inflater = (LayoutInflater) md.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View toastLayout = inflater.inflate(R.layout.toast_custom_white, (ViewGroup) ((Activity) md.context).findViewById(R.id.toast_layout_root));
								TextView toastContent = (TextView) toastLayout.findViewById(R.id.toastMessage);
								toastContent.setText(md.message);

								Toast toast = new Toast(md.context);
								toast.setGravity(Gravity.BOTTOM, 0, 100);
								toast.setDuration(md.duration);
								toast.setView(toastLayout);
								toast.show();
							}
							return true;
					}
				}


				return false;
			}
		});

		// Same flow as the key listener, except that the keyboard is hidden first.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();


					if (termsCheckBox.isChecked()) {
						String num = phoneNumberInput.getText().toString().replaceAll("[-+.^:, ]","");
						// The chosen code is stored before the empty check, so even an empty
						// submit changes defaultSelection; a code that is not all digits makes
						// parseInt throw.
						AppConstants.defaultSelection = Integer.parseInt(countryCodePicker.getSelectedCountryCode());
						if (phoneNumberInput.getText().toString().equalsIgnoreCase("")) {
							phoneNumberInput.setError("Enter valid number");
						} else if (AppConstants.pendingValue.equalsIgnoreCase(num) && givenCode == Integer.parseInt(countryCodePicker.getSelectedCountryCode())) {
							countryCode = countryCodePicker.getSelectedCountryCode();

							showLoader();
							if (AppConstants.portingMode != null) {
								VerificationRequester vn = new VerificationRequester(PhoneNumber_2.this,
										countryCode + num,"portingVerify", appState, AppConstants.portingMode);
								userSession.setMobileVerifyType("auto");
								vn.sendAutoSmsRequest();
							} else {
								showLoader();
								VerificationRequester vn = new VerificationRequester(PhoneNumber_2.this,
										countryCode + num, "verify", appState);
								userSession.setMobileVerifyType("auto");
								vn.sendAutoSmsRequest();
							}
						} else {
							showLoader();
							countryCode = countryCodePicker.getSelectedCountryCode();
							VerificationRequester vn = new VerificationRequester(PhoneNumber_2.this,
									countryCode + num, "generate");
							userSession.setMobileVerifyType("otp");
							vn.sendVerificationRequest();
						}
					} else {
						MessageDisplayer md = new MessageDisplayer(PhoneNumber_2.this, "Please accept the terms and condition", Toast.LENGTH_LONG);
						LayoutInflater inflater = (LayoutInflater) md.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View toastLayout = inflater.inflate(R.layout.toast_custom_white, (ViewGroup) ((Activity) md.context).findViewById(R.id.toast_layout_root));
						TextView toastContent = (TextView) toastLayout.findViewById(R.id.toastMessage);
						toastContent.setText(md.message);

						Toast toast = new Toast(md.context);
						toast.setGravity(Gravity.BOTTOM, 0, 100);
						toast.setDuration(md.duration);
						toast.setView(toastLayout);
						toast.show();

					}

				
			}
		});
	}

	// implement loader on the page
	private void showLoader() {
		// The background is set first and then read back as an AnimationDrawable; start is posted
		// to the view's queue so it runs after the current call instead of inside it.
		loadImage.setVisibility(View.VISIBLE);
		loadImage.setBackgroundResource(R.drawable.image_load);
		loadAnimation = (AnimationDrawable) loadImage.getBackground();
		loadImage.post(new Runnable() {
			@Override
			public void run() {
				loadAnimation.start();
			}
		});
	}

	/**
	 * Uses the focused view's window token; nothing happens when no view has focus.
	 */
	public final void hideKeyboard() {
		// Hide the keyboard if a view has focus
		if (getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	/**
	 * diff is both the starting offset to the right in pixels and the duration in milliseconds, so
	 * 1000 starts 1000 px right and takes one second; setFillAfter keeps the final position once
	 * it ends.
	 */
	private static void slideInView(View view,int diff){
		TranslateAnimation slideRight = new TranslateAnimation(diff,0,0,0);
		slideRight.setDuration(diff);
		slideRight.setFillAfter(true);
		slideRight.start();
		view.startAnimation(slideRight);
	}


}
