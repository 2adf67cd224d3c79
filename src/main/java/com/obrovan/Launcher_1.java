/*
 * Decides the app's first screen at launch. It loads the recent call list in the background,
 * clears the stored missed-call info, and branches on whether an account number is stored and
 * whether the network is up. Without an account it sends a remote config request and, on Android
 * 6.0 and later, takes the user through six runtime permissions. It then starts frendyLibService
 * and polls until the service reports running. openNextScreen then opens Home_4, or reads the
 * SIM's number and country to prefill PhoneNumber_2, falling back to contact sync when they can't
 * be matched. The static needsSettingsRedirect flag links the permission handler to onResume after
 * the user visits app settings.
 */
package com.obrovan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.obrovan.account.ContactSync;
import com.obrovan.account.ContactSyncCallback;
import com.obrovan.calllog.CallLogDatabase;
import com.obrovan.callhistory.FormatUtils;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendyLibs.AppHelper2;
import com.obrovan.frendyLibs.frendyLibService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.CallLogEntry;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.TalkPreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * Activity with no back or key handling of its own; most routes end with startActivity followed by
 * finish, so it drops off the back stack once it hands off.
 */
public class Launcher_1 extends Activity {

	/**
	 * Read for the account number and country code; written for launch status, missed-call info
	 * and the permission flags.
	 */
	PreferenceStore prefs;




	/**
	 * Per-permission outcomes from the last onRequestPermissionsResult call, filled in the order
	 * the request array lists the permissions.
	 */
	boolean smsGranted;
	boolean phoneStateGranted;
	boolean audioGranted;
	boolean writeContactsGranted;
	boolean cameraGranted;
	boolean readContactsGranted;


	/**
	 * Raw checkSelfPermission values, overwritten by hasAllPermissions each time it runs.
	 */
	int smsResult;
	int phoneStateResult;
	int audioResult;
	int writeContactsResult;
	int cameraResult;
	int readContactsResult;

	/**
	 * Static, so it outlives this instance. It is set true just before the app settings screen
	 * opens and reset to false whenever a denied result is handled, telling onResume whether to
	 * recheck permissions on return.
	 */
	static boolean needsSettingsRedirect = false;




	/**
	 * Created on the main thread in ensureServiceRunning so the wait thread can post its result
	 * back to the UI thread.
	 */
	private Handler mainHandler;
	/**
	 * Holds the polling thread while it runs; the thread clears this field itself after posting
	 * the next step.
	 */
	private ServiceWaitThread serviceWaitThread;


	AppHelper2 libraryManager;

	/**
	 * Filled by detectPhoneNumber: the raw SIM line number, the SIM country ISO, the dial code
	 * with "+", the same code without "+", and the number with its dial-code prefix removed.
	 */
	String phoneNumber = "";
	String countryIso = "";
	String dialCode = "";
	String dialCodeDigits = "";
	String localNumber = "";


	/**
	 * Static, so entries loaded once stay visible to other screens in the same process, and later
	 * launches skip the loader while the list has entries.
	 */
	public static ArrayList<CallLogEntry> callLogs = new ArrayList<CallLogEntry>();
	CallLogDatabase callLogDatabase;
	ContactSync contactSync;
	TalkPreferenceStore userSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window settings come before setContentView because requestWindowFeature must be
		// called before any content is added.
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.launcher);

		// The SDK is initialised with the application context before activateApp logs this launch.
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);

		libraryManager = AppHelper2.getInstance();
		prefs = new PreferenceStore(this);
		userSession = new TalkPreferenceStore(Launcher_1.this);

		/* Check if callLogs list is loaded, else load it */
		if (callLogs.size() == 0) {
			// The loader opens its own database helper on the background thread; this one is
			// closed at once.
			callLogDatabase = new CallLogDatabase(this);
			callLogDatabase.close();
			CallLogLoader callLogLoader = new CallLogLoader();
			// doInBackground ignores the argument; loading runs off the main thread while the rest
			// of onCreate goes on.
			callLogLoader.execute("");
		}

		/* Reset the stored missed call info */
		try {
			// Any failure here is swallowed, so a preference error can't stop the launch.
			prefs.setMissedCallInfo(0, "");
		} catch (Exception ex) {
		}

		NetworkChecker networkChecker = new NetworkChecker(Launcher_1.this);

		/*
		 * Checking account is registered or not if not, redirected to contact
		 * sync for account registration or if it is registered redirected to
		 * Home_4 screen
		 */
		if (prefs.getAccountNo() == null && networkChecker.isConnected()) {
			// This instance is the one detectPhoneNumber later calls startSync on. This is the
			// only onCreate branch that reaches it with no stored account.
			contactSync = new ContactSync(Launcher_1.this);
			/* Send the init request of the shared contact sync instance */
			try{
				ContactSync sync = this.contactSync;
				// Creates the shared instance lazily from this object's context, so repeated
				// launches reuse one instance.
				if (sync.instance == null) {
					sync.instance = new ContactSync(sync.context);
				}
				ContactSync instance = sync.instance;
				try {
					// The Retrofit call is enqueued, so it returns at once and ContactSyncCallback
					// gets the response later. Errors while building the call are only logged, and
					// the launch goes on.
					new Retrofit.Builder().baseUrl(AppConstants.rawContentBase).build()
							.create(APIService.class).initRequestWithPath(AppConstants.domainConfigPath)
							.enqueue(new ContactSyncCallback(instance));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}

			// Launch status is set before the permission flow, so it is recorded even if the user
			// never grants anything.
			prefs.setLaunchStatus(true);
			// From Android 6.0 permissions are granted at run time, so an explanation dialog comes
			// before the system prompt. Older versions grant at install time and go straight to
			// starting the service.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Outside touches and back can't dismiss the dialog, so the OK button is the only
				// way forward.
				dialog.setCanceledOnTouchOutside(false);
				dialog.onBackPressed();
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.permission_infoalert);
				TextView body = (TextView) dialog.findViewById(R.id.body);
				Button submitButton = (Button) dialog
						.findViewById(R.id.submit_butn);
				body.setText(getResources().getString(R.string.PermissionDes));
				submitButton.setText(getResources().getString(R.string.ok));
				submitButton.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// Asks only when at least one of the six permissions is missing; if all
						// are already granted, the request is skipped and the service starts.
						if (!hasAllPermissions() && !hasAllPermissions()) {
							requestAllPermissions();
						} else {

							ensureServiceRunning();

						}
					}
				});
				dialog.show();
			} else {
				ensureServiceRunning();
			}

		} else {
			/*
			 * If the account number exists in the preference then open the
			 * home screen.
			 */
			if (prefs.getAccountNo() != null) {

				// The stored country code must be plain digits, such as "91"; otherwise
				// Integer.parseInt throws NumberFormatException.
				AppConstants.defaultSelection = Integer.parseInt(prefs.getCountryCode());
				prefs.setLaunchStatus(true);
				// The home screen opens once the service is up, since it returns here without a core.
				ensureServiceRunning();
			} else {
				// Reached only with no account and no network. Nothing is started, and OK closes
				// the activity, so the user must relaunch once online.
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.networkerrorpopup);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				TextView title = (TextView) dialog.findViewById(R.id.title);
				TextView body = (TextView) dialog.findViewById(R.id.body);
				title.setText(getResources().getString(R.string.network_connection_error));
				body.setText(getResources().getString(R.string.network_connection_error_mgs));
				Button okButn = (Button) dialog.findViewById(R.id.ok_butn);

				okButn.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						Launcher_1.this.finish();
					}
				});
				dialog.show();

			}
		}

	}

	/**
	 * Rechecks all six permissions against the application context on each call and stores each
	 * result in its field. Returns true only when every one is granted; a single denial gives
	 * false.
	 */
	private boolean hasAllPermissions() {
		smsResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS );
		phoneStateResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
		audioResult= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
		writeContactsResult= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CONTACTS);
		cameraResult= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
		readContactsResult= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);

		return (smsResult== PackageManager.PERMISSION_GRANTED &&
				phoneStateResult == PackageManager.PERMISSION_GRANTED &&
				audioResult == PackageManager.PERMISSION_GRANTED &&
				writeContactsResult == PackageManager.PERMISSION_GRANTED &&
				cameraResult == PackageManager.PERMISSION_GRANTED &&
				readContactsResult == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Request code 200 ties this call to the matching case in onRequestPermissionsResult. That
	 * handler relies on this array order: index 0 is RECEIVE_SMS through index 5, READ_CONTACTS.
	 */
	private void requestAllPermissions() {
		ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA,Manifest.permission.READ_CONTACTS}, 200);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Results for any other request code are ignored.
		switch (requestCode) {
			case 200:
				// An empty result array means the request was interrupted. Nothing is decided
				// then, and the screen stays as it is.
				if (grantResults.length > 0) {
					// The indexes follow the array order in requestAllPermissions; reordering that
					// array without changing these lines would test the wrong permission.
					smsGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					phoneStateGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
					audioGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
					writeContactsGranted = grantResults[3] == PackageManager.PERMISSION_GRANTED;
					cameraGranted = grantResults[4] == PackageManager.PERMISSION_GRANTED;
					readContactsGranted = grantResults[5] == PackageManager.PERMISSION_GRANTED;

					// With all six granted, the service is started and the flow moves on to the
					// next screen.
					if (smsGranted&&
							phoneStateGranted  &&
							audioGranted  &&
							writeContactsGranted &&
							readContactsGranted    &&
							cameraGranted ) {
						ensureServiceRunning();
					} else {

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
							// Reset here; only the settings branch below sets it back to true.
							needsSettingsRedirect=false;
							// shouldShowRequestPermissionRationale is true for a permission that
							// was denied without "don't ask again". The chain takes the first such
							// permission in this order: SMS, phone state, audio, write contacts,
							// read contacts, camera. Each branch shows the same text and asks for
							// all six again, differing only in the preference flag it writes.
							if (shouldShowRequestPermissionRationale( Manifest.permission.RECEIVE_SMS)){
								final Dialog dialog = new Dialog(this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.permission_infoalert);
								dialog.setCancelable(false);
								dialog.onBackPressed();
								TextView body = (TextView) dialog.findViewById(R.id.body);
								Button submitButton = (Button) dialog.findViewById(R.id.submit_butn);
								body.setText(getResources().getString(R.string.PermissionDes));
								submitButton.setText(getResources().getString(R.string.ok));
								submitButton.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View view) {
										dialog.cancel();
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
											requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA,Manifest.permission.READ_CONTACTS}, 200);}
										// Writes the "permissionSMS" flag directly through the
										// store's editor; commit saves it synchronously.
										PreferenceStore store = prefs;
										store.editor = store.preferences.edit();
										store.editor.putString("permissionSMS", "true");
										store.editor.commit();
									}
								});
								dialog.show();
							}else if(shouldShowRequestPermissionRationale( Manifest.permission.READ_PHONE_STATE)){
								final Dialog dialog = new Dialog(this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.permission_infoalert);
								dialog.setCancelable(false);
								dialog.onBackPressed();
								TextView body = (TextView) dialog.findViewById(R.id.body);
								Button submitButton = (Button) dialog.findViewById(R.id.submit_butn);
								body.setText(getResources().getString(R.string.PermissionDes));
								submitButton.setText(getResources().getString(R.string.ok));
								submitButton.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View view) {
										dialog.cancel();
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
											requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA,Manifest.permission.READ_CONTACTS}, 200);}
										// Same as the SMS branch, but under the
										// "permissionPhoneState" key.
										PreferenceStore store = prefs;
										store.editor = store.preferences.edit();
										store.editor.putString("permissionPhoneState", "true");
										store.editor.commit();
									}
								});
								dialog.show();
							}else if(shouldShowRequestPermissionRationale( Manifest.permission.RECORD_AUDIO)){
								final Dialog dialog = new Dialog(this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.permission_infoalert);
								dialog.setCancelable(false);
								dialog.onBackPressed();
								TextView body = (TextView) dialog.findViewById(R.id.body);
								Button submitButton = (Button) dialog.findViewById(R.id.submit_butn);
								body.setText(getResources().getString(R.string.PermissionDes));
								submitButton.setText(getResources().getString(R.string.ok));
								submitButton.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View view) {
										dialog.cancel();
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
											requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA,Manifest.permission.READ_CONTACTS}, 200);}
										// Same pattern again, under the "permissionAudio" key.
										PreferenceStore store = prefs;
										store.editor = store.preferences.edit();
										store.editor.putString("permissionAudio", "true");
										store.editor.commit();
									}
								});
								dialog.show();
							}else if(shouldShowRequestPermissionRationale( Manifest.permission.WRITE_CONTACTS)){
								final Dialog dialog = new Dialog(this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.permission_infoalert);
								dialog.setCancelable(false);
								dialog.onBackPressed();
								TextView body = (TextView) dialog.findViewById(R.id.body);
								Button submitButton = (Button) dialog.findViewById(R.id.submit_butn);
								body.setText(getResources().getString(R.string.PermissionDes));
								submitButton.setText(getResources().getString(R.string.ok));
								submitButton.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View view) {
										dialog.cancel();
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
											requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA,Manifest.permission.READ_CONTACTS}, 200);}
										// The write-contacts, read-contacts and camera branches
										// all record the same contact flag through
										// setPermissionContact.
										prefs.setPermissionContact("true");
									}
								});
								dialog.show();
							}else if(shouldShowRequestPermissionRationale( Manifest.permission.READ_CONTACTS)){
								final Dialog dialog = new Dialog(this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.permission_infoalert);
								dialog.setCancelable(false);
								dialog.onBackPressed();
								TextView body = (TextView) dialog.findViewById(R.id.body);
								Button submitButton = (Button) dialog.findViewById(R.id.submit_butn);
								body.setText(getResources().getString(R.string.PermissionDes));
								submitButton.setText(getResources().getString(R.string.ok));
								submitButton.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View view) {
										dialog.cancel();
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
											requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA,Manifest.permission.READ_CONTACTS}, 200);}
										prefs.setPermissionContact("true");
									}
								});
								dialog.show();
							}else if(shouldShowRequestPermissionRationale( Manifest.permission.CAMERA)){
								final Dialog dialog = new Dialog(this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.permission_infoalert);
								dialog.setCancelable(false);
								dialog.onBackPressed();
								TextView body = (TextView) dialog.findViewById(R.id.body);
								Button submitButton = (Button) dialog.findViewById(R.id.submit_butn);
								body.setText(getResources().getString(R.string.PermissionDes));
								submitButton.setText(getResources().getString(R.string.ok));
								submitButton.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View view) {
										dialog.cancel();
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
											requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA,Manifest.permission.READ_CONTACTS}, 200);}
										prefs.setPermissionContact("true");
									}
								});
								dialog.show();
							}else{

								// No denied permission offers a rationale, which happens after
								// "don't ask again". The system prompt would no longer appear, so
								// the only route left is the app's settings page.
								final Dialog dialog = new Dialog(this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.permission_infoalert);
								dialog.setCancelable(false);
								dialog.onBackPressed();
								TextView body = (TextView) dialog.findViewById(R.id.body);
								Button submitButton = (Button) dialog.findViewById(R.id.submit_butn);
								body.setText(getResources().getString(R.string.PermissionDes));
								submitButton.setText(getResources().getString(R.string.settings_capital));
								submitButton.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View view) {
										dialog.dismiss();
										// Set before leaving, so onResume rechecks permissions
										// when the user comes back from settings.
										needsSettingsRedirect = true;
										Intent intent = new Intent();
										intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										// A "package" URI carrying this app's package name opens
										// this app's own details page.
										Uri uri = Uri.fromParts("package",getApplicationContext().getPackageName(), null);
										intent.setData(uri);
										// NEW_TASK is required because the activity is started
										// through the application context rather than an activity.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										getApplicationContext().startActivity(intent);


									}
								});
								dialog.show();
							}
						}
					}
				}
		}
	}

	@Override
	public void onResume(){
		super.onResume();

		// Acts only after a trip to app settings; on an ordinary resume the flag is false and
		// onCreate's flow is left alone. If permissions are still missing the system prompt is
		// requested again; if they are now granted, the service is started.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
			if(needsSettingsRedirect){
				if (!hasAllPermissions()) {
					requestAllPermissions();
				} else {

					ensureServiceRunning();

				}
			}
		}
	}

	/**
	 * Static lookup from two-letter ISO country codes to dial codes with a leading "+", filled
	 * once when the class is first used.
	 */
	public static final class CountryCodes {

		/**
		 * Some countries share a code, for example "CA" and "US" both map to "+1". Some keys are
		 * put more than once with the same value; the later put replaces the earlier one with an
		 * identical entry.
		 */
		private static Map<String, String> dialCodes = new HashMap<String, String>();

		static {
			dialCodes.put("AF", "+93");
			dialCodes.put("AL", "+355");
			dialCodes.put("DZ", "+213");
			dialCodes.put("AS", "+1684");
			dialCodes.put("AD", "+376");
			dialCodes.put("AO", "+244");
			dialCodes.put("AI", "+1264");
			dialCodes.put("AG", "+1268");
			dialCodes.put("AR", "+54");
			dialCodes.put("AM", "+374");
			dialCodes.put("AU", "+61");
			dialCodes.put("AW", "+297");
			dialCodes.put("AT", "+43");
			dialCodes.put("AZ", "+994");
			dialCodes.put("BS", "+1242");
			dialCodes.put("BH", "+973");
			dialCodes.put("BD", "+880");
			dialCodes.put("BB", "+1246");
			dialCodes.put("BY", "+375");
			dialCodes.put("BE", "+32");
			dialCodes.put("BZ", "+501");
			dialCodes.put("BJ", "+229");
			dialCodes.put("BM", "+1441");
			dialCodes.put("BT", "+975");
			dialCodes.put("BO", "+591");
			dialCodes.put("BA", "+387");
			dialCodes.put("BW", "+267");
			dialCodes.put("BR", "+55");
			dialCodes.put("BN", "+673");
			dialCodes.put("BG", "+359");
			dialCodes.put("BF", "+226");
			dialCodes.put("BI", "+257");
			dialCodes.put("KH", "+855");
			dialCodes.put("CM", "+237");
			dialCodes.put("CA", "+1");
			dialCodes.put("CV", "+238");
			dialCodes.put("CF", "+236");
			dialCodes.put("TD", "+235");
			dialCodes.put("CL", "+56");
			dialCodes.put("CN", "+86");
			dialCodes.put("CO", "+57");
			dialCodes.put("KM", "+269");
			dialCodes.put("CD", "+243");
			dialCodes.put("CG", "+242");
			dialCodes.put("CR", "+506");
			dialCodes.put("CI", "+225");
			dialCodes.put("HR", "+385");
			dialCodes.put("CU", "+53");
			dialCodes.put("CY", "+357");
			dialCodes.put("CZ", "+420");
			dialCodes.put("DK", "+45");
			dialCodes.put("DJ", "+253");
			dialCodes.put("DM", "+1767");
			dialCodes.put("DO", "+1829");
			dialCodes.put("EC", "+593");
			dialCodes.put("EG", "+20");
			dialCodes.put("SV", "+503");
			dialCodes.put("GQ", "+240");
			dialCodes.put("ER", "+291");
			dialCodes.put("EE", "+372");
			dialCodes.put("ET", "+251");
			dialCodes.put("FJ", "+679");
			dialCodes.put("FI", "+358");
			dialCodes.put("FR", "+33");
			dialCodes.put("GA", "+241");
			dialCodes.put("GM", "+220");
			dialCodes.put("GE", "+995");
			dialCodes.put("DE", "+49");
			dialCodes.put("GH", "+233");
			dialCodes.put("GR", "+30");
			dialCodes.put("GD", "+1473");
			dialCodes.put("GT", "+502");
			dialCodes.put("GN", "+224");
			dialCodes.put("GW", "+245");
			dialCodes.put("GY", "+592");
			dialCodes.put("HT", "+509");
			dialCodes.put("HN", "+504");
			dialCodes.put("HU", "+36");
			dialCodes.put("IS", "+354");
			dialCodes.put("IN", "+91");
			dialCodes.put("ID", "+62");
			dialCodes.put("IR", "+98");
			dialCodes.put("IQ", "+964");
			dialCodes.put("IE", "+353");
			dialCodes.put("IL", "+972");
			dialCodes.put("IT", "+39");
			dialCodes.put("JM", "+1876");
			dialCodes.put("JP", "+81");
			dialCodes.put("JO", "+962");
			dialCodes.put("KZ", "+7");
			dialCodes.put("KE", "+254");
			dialCodes.put("KI", "+686");
			dialCodes.put("KP", "+850");
			dialCodes.put("KR", "+82");
			dialCodes.put("KW", "+965");
			dialCodes.put("KG", "+996");
			dialCodes.put("LA", "+856");
			dialCodes.put("LV", "+371");
			dialCodes.put("LB", "+961");
			dialCodes.put("LS", "+266");
			dialCodes.put("LR", "+231");
			dialCodes.put("LY", "+218");
			dialCodes.put("LI", "+423");
			dialCodes.put("LT", "+370");
			dialCodes.put("LU", "+352");
			dialCodes.put("MK", "+389");
			dialCodes.put("MG", "+261");
			dialCodes.put("MW", "+265");
			dialCodes.put("MY", "+60");
			dialCodes.put("MV", "+960");
			dialCodes.put("ML", "+223");
			dialCodes.put("MT", "+356");
			dialCodes.put("MH", "+692");
			dialCodes.put("MR", "+222");
			dialCodes.put("MU", "+230");
			dialCodes.put("MX", "+52");
			dialCodes.put("FM", "+691");
			dialCodes.put("MD", "+373");
			dialCodes.put("MC", "+377");
			dialCodes.put("MN", "+976");
			dialCodes.put("ME", "+382");
			dialCodes.put("MA", "+212");
			dialCodes.put("MZ", "+258");
			dialCodes.put("MM", "+95");
			dialCodes.put("NA", "+264");
			dialCodes.put("NR", "+674");
			dialCodes.put("NP", "+977");
			dialCodes.put("NL", "+31");
			dialCodes.put("NZ", "+64");
			dialCodes.put("NI", "+505");
			dialCodes.put("NE", "+227");
			dialCodes.put("NG", "+234");
			dialCodes.put("NO", "+47");
			dialCodes.put("OM", "+968");
			dialCodes.put("PK", "+92");
			dialCodes.put("PW", "+680");
			dialCodes.put("PA", "+507");
			dialCodes.put("PG", "+675");
			dialCodes.put("PY", "+595");
			dialCodes.put("PE", "+51");
			dialCodes.put("PH", "+63");
			dialCodes.put("PL", "+48");
			dialCodes.put("PT", "+351");
			dialCodes.put("QA", "+974");
			dialCodes.put("RO", "+40");
			dialCodes.put("RU", "+7");
			dialCodes.put("RW", "+250");
			dialCodes.put("KN", "+1869");
			dialCodes.put("LC", "+1758");
			dialCodes.put("VC", "+1784");
			dialCodes.put("WS", "+685");
			dialCodes.put("SM", "+378");
			dialCodes.put("ST", "+239");
			dialCodes.put("SA", "+966");
			dialCodes.put("SN", "+221");
			dialCodes.put("RS", "+381");
			dialCodes.put("SC", "+248");
			dialCodes.put("SL", "+232");
			dialCodes.put("SG", "+65");
			dialCodes.put("SK", "+421");
			dialCodes.put("SI", "+386");
			dialCodes.put("SB", "+677");
			dialCodes.put("SO", "+252");
			dialCodes.put("ZA", "+27");
			dialCodes.put("ES", "+34");
			dialCodes.put("LK", "+94");
			dialCodes.put("SD", "+249");
			dialCodes.put("SR", "+597");
			dialCodes.put("SZ", "+268");
			dialCodes.put("SE", "+46");
			dialCodes.put("CH", "+41");
			dialCodes.put("SY", "+963");
			dialCodes.put("TJ", "+992");
			dialCodes.put("TZ", "+255");
			dialCodes.put("TH", "+66");
			dialCodes.put("TL", "+670");
			dialCodes.put("TG", "+228");
			dialCodes.put("TO", "+676");
			dialCodes.put("TT", "+1868");
			dialCodes.put("TN", "+216");
			dialCodes.put("TR", "+90");
			dialCodes.put("TM", "+993");
			dialCodes.put("TV", "+688");
			dialCodes.put("UG", "+256");
			dialCodes.put("UA", "+380");
			dialCodes.put("AE", "+971");
			dialCodes.put("GB", "+44");
			dialCodes.put("US", "+1");
			dialCodes.put("UY", "+598");
			dialCodes.put("UZ", "+998");
			dialCodes.put("VU", "+678");
			dialCodes.put("VA", "+39");
			dialCodes.put("VE", "+58");
			dialCodes.put("VN", "+84");
			dialCodes.put("YE", "+967");
			dialCodes.put("ZM", "+260");
			dialCodes.put("ZW", "+263");
			dialCodes.put("GE", "+995");
			dialCodes.put("TW", "+886");
			dialCodes.put("AZ", "+994");
			dialCodes.put("MD", "+373");
			dialCodes.put("SO", "+252");
			dialCodes.put("GE", "+995");
			dialCodes.put("AU", "+61");
			dialCodes.put("CX", "+61");
			dialCodes.put("CC", "+61");
			dialCodes.put("NF", "+672");
			dialCodes.put("NC", "+687");
			dialCodes.put("PF", "+689");
			dialCodes.put("YT", "+262");
			dialCodes.put("GP", "+590");
			dialCodes.put("GP", "+590");
			dialCodes.put("PM", "+508");
			dialCodes.put("WF", "+681");
			dialCodes.put("PF", "+689");
			dialCodes.put("CK", "+682");
			dialCodes.put("NU", "+683");
			dialCodes.put("TK", "+690");
			dialCodes.put("GG", "+44");
			dialCodes.put("IM", "+44");
			dialCodes.put("JE", "+44");
			dialCodes.put("AI", "+1264");
			dialCodes.put("BM", "+1441");
			dialCodes.put("IO", "+246");
			dialCodes.put("VG", "+1284");
			dialCodes.put("KY", "+1345");
			dialCodes.put("FK", "+500");
			dialCodes.put("GI", "+350");
			dialCodes.put("MS", "+1664");
			dialCodes.put("PN", "+870");
			dialCodes.put("SH", "+290");
			dialCodes.put("TC", "+1649");
			dialCodes.put("MP", "+1670");
			dialCodes.put("PR", "+1");
			dialCodes.put("AS", "+1684");
			dialCodes.put("GU", "+1671");
			dialCodes.put("VI", "+1340");
			dialCodes.put("HK", "+852");
			dialCodes.put("MO", "+853");
			dialCodes.put("FO", "+298");
			dialCodes.put("GL", "+299");
			dialCodes.put("GF", "+594");
			dialCodes.put("GP", "+590");
			dialCodes.put("MQ", "+596");
			dialCodes.put("RE", "+262");
			dialCodes.put("AX", "+35818");
			dialCodes.put("AW", "+297");
			dialCodes.put("AN", "+599");
			dialCodes.put("SJ", "+47");
			dialCodes.put("AC", "+247");
			dialCodes.put("TA", "+290");
			dialCodes.put("AQ", "+6721");
			dialCodes.put("CS", "+381");
			dialCodes.put("PS", "+970");
			dialCodes.put("EH", "+212");
		}

		/**
		 * Returns null for a code not in the table. A null argument throws NullPointerException
		 * from toUpperCase, so callers check for null first.
		 */
		public static String getDialCode(String countryCode) {
			return dialCodes.get(countryCode.toUpperCase());
		}

	}

	/**
	 * Reads the SIM's line number and country and chooses one of three outcomes. Example: country
	 * "in" and number "+919876543210" give dial code "+91", digits "91" and defaultSelection 91,
	 * then PhoneNumber_2 opens with "9876543210". A missing or unknown country, or a number
	 * without the dial code, falls back to contactSync.startSync with no screen change here.
	 */
	public final void detectPhoneNumber() {


		TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);


		// getLine1Number can return null or an empty string when the SIM doesn't hold the number;
		// both go to the empty-number branch below.
		phoneNumber = tMgr.getLine1Number();
		countryIso = tMgr.getSimCountryIso();



		// Without a country code no dial code can be found, so contact sync runs instead.
		if (countryIso == "" || countryIso  == null || countryIso.equalsIgnoreCase("")||countryIso.equalsIgnoreCase(null)) {

			contactSync.startSync();

		} else if (CountryCodes.getDialCode(countryIso) == null) {

			// A country missing from the table takes the same fallback.
			contactSync.startSync();

		} else if (phoneNumber == ""  || phoneNumber == null || phoneNumber.equalsIgnoreCase("")||phoneNumber.equalsIgnoreCase(null)) {

			// The lookup is upper-cased, so "in" and "IN" both give "+91".
			dialCode = CountryCodes.getDialCode(countryIso);
			// Drops the leading "+", so "+91" becomes "91", which Integer.parseInt can read.
			dialCodeDigits = dialCode.substring(1, dialCode.length());
			Intent intent = new Intent(Launcher_1.this, PhoneNumber_2.class);
			AppConstants.defaultSelection=Integer.parseInt(dialCodeDigits);
			// No number is known, so PhoneNumber_2 gets an empty string for the user to fill in;
			// only the country selection is preset.
			intent.putExtra("PhoneNumber", "");
			startActivity(intent);
			finish();
		} else {

			dialCode = CountryCodes.getDialCode(countryIso);
			dialCodeDigits = dialCode.substring(1, dialCode.length());
			if (phoneNumber.contains(dialCode)) {
				// Drops as many leading characters as the dial code has: "+91" is 3 characters, so
				// "+919876543210" becomes "9876543210".
				int length = dialCode.length();
				localNumber = phoneNumber.substring(length, phoneNumber.length());
				Intent intent = new Intent(Launcher_1.this, PhoneNumber_2.class);
				AppConstants.defaultSelection=Integer.parseInt(dialCodeDigits);
				intent.putExtra("PhoneNumber", localNumber);
				startActivity(intent);
				finish();
			} else {
				// A number in local form such as "9876543210" doesn't contain "+91", so it ends up
				// here and goes to contact sync.
				contactSync.startSync();

			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}




	/**
	 * Background task that reads every recent-call row and appends a CallLogEntry for each to the
	 * static callLogs list. onPreExecute and onPostExecute are empty, so no UI is updated when it
	 * finishes.
	 */
	public final class CallLogLoader extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			callLogDatabase = new CallLogDatabase(Launcher_1.this);
			String countryName, countryCode, countryTimezone, countryNameCode;

			// Each column is read by name with getColumnIndexOrThrow, so a missing column throws
			// IllegalArgumentException and ends the task.
			Cursor cursor = callLogDatabase.getRecentCalls();

			cursor.getCount();
			// Rows are walked from moveToFirst until moveToNext returns false; an empty cursor
			// adds nothing.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String name = cursor
								.getString(cursor.getColumnIndexOrThrow("name"));
						String number = cursor
								.getString(cursor
										.getColumnIndexOrThrow("phonenumber"));
						String dateTime = cursor
								.getString(cursor
										.getColumnIndexOrThrow("datetime"));
						String duration = cursor
								.getString(cursor
										.getColumnIndexOrThrow("duration"));
						int callLogId = cursor
								.getInt(cursor
										.getColumnIndexOrThrow("calllog_id"));
						int count = cursor
								.getInt(cursor
										.getColumnIndexOrThrow("count"));
						String image = cursor
								.getString(cursor
										.getColumnIndexOrThrow("image"));

						countryName = cursor
								.getString(cursor
										.getColumnIndexOrThrow("country_name"));
						countryTimezone = cursor
								.getString(cursor
										.getColumnIndexOrThrow("country_timezone"));
						countryCode = cursor
								.getString(cursor
										.getColumnIndexOrThrow("country_code"));
						countryNameCode = cursor
								.getString(cursor
										.getColumnIndexOrThrow("country_name_code"));

						Calendar calendar = Calendar.getInstance();
						// datetime must hold epoch milliseconds as a decimal string;
						// Long.parseLong throws on anything else.
						calendar.setTimeInMillis(Long.parseLong(dateTime));
						String timeStamp = ""
								+ calendar.getTimeInMillis();
						String day = "";
						// The absolute day difference between the call and now picks the label: 0
						// gives the call's clock time, 1 gives "Yesterday", and 3, for example,
						// gives "3 Days Ago".
						int i = Math.abs(FormatUtils.dayDifference(calendar));
						if (i == 0) {
							// Pads hour and minute to two digits with FormatUtils.format, so 9:05
							// shows as "09:05".
							day = FormatUtils.format("00",
									calendar.get(Calendar.HOUR_OF_DAY))
									+ ":"
									+ FormatUtils.format("00",
									calendar.get(Calendar.MINUTE));
						} else if (i == 1) {
							day = "Yesterday";
						} else {
							day = "" + i + " Days Ago";
						}

						// The entry keeps both the display label in time and the raw millisecond
						// string in timeStamp.
						CallLogEntry entry = new CallLogEntry();
						entry.name = name;
						entry.number = number;
						entry.time = day;
						entry.duration = duration;
						entry.count = count;
						entry.id = callLogId;
						entry.image = image;
						entry.timeStamp = timeStamp;
						entry.countryCode = countryCode;
						entry.countryName = countryName;
						entry.countryNameCode = countryNameCode;
						entry.timeZone = countryTimezone;
						// Appends rather than replaces; onCreate starts this task only when the
						// list is empty, so a later launch in the same process doesn't add the
						// rows twice.
						callLogs.add(entry);

					} while (cursor.moveToNext());
				}
			}

			// Closes this task's own helper once every row is copied.
			callLogDatabase.close();
			return "Executed";
		}

		@Override
		protected void onPostExecute(Object result) {

		}

		@Override
		protected void onPreExecute() {

		}

	}

	/**
	 * The empty body swallows the back key, so it has no effect on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
	/**
	 * Returns false for every key without calling super, so Activity's default key-down handling
	 * is skipped here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    return false;
	}  

	/**
	 * Must run on the main thread: the Handler binds to the calling thread's looper, and every
	 * caller here is a UI callback. Example: if the service reports running after about 90 ms, the
	 * thread polls about three times at 30 ms before posting.
	 */
	private void ensureServiceRunning() {

		mainHandler = new Handler();

		// If the service is already up, the wait thread is skipped and the next screen opens at once.
		if (frendyLibService.isRunning()) {
			openNextScreen();
			return;
		}

		try {
			// The service is started with an explicit class. Startup doesn't finish within this
			// call, which is why isRunning is polled afterwards.
			startService(
					new Intent(Intent.ACTION_MAIN)
							.setClass(this, frendyLibService.class));
			serviceWaitThread = new ServiceWaitThread();
			serviceWaitThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** A registered account opens the home screen; otherwise number detection runs. */
	private void openNextScreen() {
		if (prefs.getAccountNo() == null) {
			// detectPhoneNumber uses contactSync, which onCreate creates in its no-account branch.
			detectPhoneNumber();
		} else {
			startActivity(new Intent(Launcher_1.this, Home_4.class));
			finish();
		}
	}

	private final class ServiceWaitThread extends Thread {
		@Override
		public void run() {
			// Polls every 30 ms with no timeout. The loop ends only when isRunning returns true or
			// the sleep is interrupted; an interrupt throws, ending the thread without moving on.
			while (!frendyLibService.isRunning()) {
				try {
					sleep(30);
				} catch (InterruptedException e) {
					throw new RuntimeException("waiting thread sleep() has been interrupted");
				}
			}

			// Posts to the main thread because openNextScreen starts activities and calls finish.
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					openNextScreen();
				}
			});


			// Cleared after the post; the posted Runnable may still be waiting to run at this
			// point.
			serviceWaitThread = null;
		}
	}

}
