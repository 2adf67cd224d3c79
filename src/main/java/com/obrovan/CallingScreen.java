/*
 * Shows the in-call screen for a SIP call driven by the Linphone core. onCreate reads the caller
 * from the intent extras or, for a number just dialed, from the Home_4 contact list, then wires
 * the hang-up, mute, keypad, speaker, Bluetooth and pause buttons to the core and the audio
 * routing managers. A core listener is added in onResume and removed in onPause. It turns call
 * state changes into status text, button states, error toasts and the running Chronometer, and it
 * finishes the screen when no calls remain. While resumed, the proximity sensor holds a screen-off
 * wake lock whenever something is near. onDestroy writes the finished call to the call log
 * database and to the shared Launcher_1.callLogs list, then either finishes or opens Home_4.
 */
package com.obrovan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.obrovan.frendyLibs.AccountManager;
import com.obrovan.frendyLibs.CoreManager;
import com.obrovan.frendyLibs.frendyLibService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.CallLogEntry;
import com.obrovan.frendySupportMods.ContactInfo;
import com.obrovan.frendySupportMods.LinphoneCalls;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.callhistory.FormatUtils;
import com.obrovan.calllog.CallLogDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.Reason;
import org.linphone.mediastream.video.capture.hwconf.Hacks;

/**
 * Each button gets its own anonymous listener in onCreate, so the activity-level onClick does
 * nothing.
 */
public class CallingScreen extends FragmentActivity implements
		SensorEventListener, View.OnClickListener{
	/**
	 * Built at the end of onCreate and added to the core only between onResume and onPause, so
	 * call events reach this screen only while it is in the foreground.
	 */
	private LinphoneCoreListenerBase coreListener;
	private SensorManager sensorManager;
	TextView nameText, phoneText, callTypeText; 
	ImageView callingImage, dialButton, speakerButton, muteButton, bluetoothButton, pauseButton, hangUpButton;
    /**
     * Static, and set by updateCallState to the layout's Chronometer. onDestroy reads its text as
     * the call duration and then resets it to null, so a screen whose call never starts logs
     * "00:00".
     */
    public static Chronometer callTimer  = null;
    CircleImageView callingMidImage;
    RelativeLayout speakerLayout, muteLayout, dialLayout, bluetoothLayout, pauseLayout;
    LinearLayout firstInTopLayout, thirdInTopLayout;
    /**
     * True while this screen has routed audio to a Bluetooth headset. Hang-up checks it to decide
     * whether to stop Bluetooth first.
     */
    boolean bluetoothConnected=false;
    private Sensor proximitySensor;
    private WakeLock wakeLock;
	CallLogDatabase history;
	/**
	 * cleanNumber keeps only the digits and plus signs of the shown number and is the key for the
	 * call log. shortName is the name as logged, cut when it is longer than 25 characters.
	 */
	String callerName="", phoneNumber="", imageUrl=null, displayName="", shortName="", cleanNumber="";
	/**
	 * Read from the "incomingOrOut" extra and stored with the log row. A value of 1 shows the
	 * connected label straight away.
	 */
	int callDirection=0;
	String callDuration="";
	/**
	 * Epoch milliseconds of the moment this screen was created, kept as text. It is the log
	 * timestamp and the sort key of Launcher_1.callLogs, where it is compared as a string.
	 */
	String startTimeMillis="";
	Calendar callStartTime;
	/**
	 * pendingTask is cleared in onPause and onDestroy, which first remove it from the handler.
	 */
	public Handler handler = new Handler();
	public Runnable pendingTask;
	public boolean speakerEnabled=false;
	private boolean micMuted=false;
	private int proximityWakeLockFlag=PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
    /**
     * Set in onCreate and onResume and cleared in onDestroy. getInstance returns null and isActive
     * returns false while no screen exists.
     */
    private static CallingScreen instance;
    /**
     * Set from the "openOnlyIncoming" extra. It makes onCreate take the caller straight from the
     * extras, and it makes onDestroy skip the in-memory log update and finish instead of opening
     * Home_4.
     */
    private boolean onlyIncoming=false;
    
    
    public static CallingScreen getInstance() {
        return instance;
    }

    public static boolean isActive() {
        return instance != null;
    }
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Lets the call screen appear over the lock screen and keeps the display from timing out
		// during the call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.calling_screen);
		
		//for Setting the statusbar color for Android 5 or above
		if (Build.VERSION.SDK_INT >= 21) {
		    Window window = this.getWindow();
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(Color.parseColor("#e06400"));
		}
		
		callTypeText=(TextView)findViewById(R.id.txtCallType);
		nameText=(TextView)findViewById(R.id.txtName);
		phoneText=(TextView)findViewById(R.id.txtPhone);
		hangUpButton=(ImageView)findViewById(R.id.imgHangUp);
		speakerButton=(ImageView)findViewById(R.id.imgSpeaker);
		dialButton=(ImageView)findViewById(R.id.imgDial);
		// Stays disabled until the core listener sees StreamsRunning.
		dialButton.setEnabled(false);
		muteButton=(ImageView)findViewById(R.id.imgMute);
		bluetoothButton=(ImageView)findViewById(R.id.imgBluetooth);
		pauseButton=(ImageView)findViewById(R.id.imgPause);
		callingImage=(ImageView)findViewById(R.id.callingImage);
		callingMidImage=(CircleImageView) findViewById(R.id.imgCallingMid);
		speakerLayout=(RelativeLayout)findViewById(R.id.relLayForSpeaker);
		muteLayout=(RelativeLayout)findViewById(R.id.relLayForMute);
		dialLayout=(RelativeLayout)findViewById(R.id.relLayForDial);
        bluetoothLayout=(RelativeLayout)findViewById(R.id.relLayForBluetooth);
        pauseLayout=(RelativeLayout)findViewById(R.id.relLayForPause);
        firstInTopLayout=(LinearLayout)findViewById(R.id.LinLayFirstInTop);
        thirdInTopLayout=(LinearLayout)findViewById(R.id.LinLayThirdInTop);
		android.graphics.Typeface textTypeFace = android.graphics.Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/OpenSans-regular.ttf");  
		nameText.setTypeface(textTypeFace);
		
        // keeps the default flag when the reflective lookup fails
        try {
            proximityWakeLockFlag = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Throwable ignored) {
        }
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is created once and reused. It is acquired and released from
        // onSensorChanged, and released in onPause.
        wakeLock = powerManager.newWakeLock(proximityWakeLockFlag, getLocalClassName());
        
        // When the busy flag is set, hides the soft keyboard that belongs to the window of the
        // shared phone input field.
        if(AppConstants.isBusy) {
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        IBinder binder = AppConstants.phoneInput.getWindowToken();
	        imm.hideSoftInputFromWindow(binder, 0);
        }
    	// The logged start time is when this screen is created, not when the call connects.
    	callStartTime=Calendar.getInstance();
    	startTimeMillis=callStartTime.getTimeInMillis()+"";
		AppConstants.isReady=true;
		// A NullPointerException anywhere in this block, for example from missing extras, skips
		// the rest of it, including the setup of the button listeners.
		try{	
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras(); 
			try {
				// getInt returns 0 when the extra is absent, so only an explicit 1 shows the
				// connected label.
				callDirection = bundle.getInt("incomingOrOut");
				if(callDirection==1)
					callTypeText.setText(getString(R.string.connected));
			} catch (Exception e) {
			}
			try {
				// Defaults to false when the extra is absent.
				onlyIncoming=bundle.getBoolean("openOnlyIncoming", false);
			} catch (Exception e) {
				onlyIncoming=false;
			}
			if(onlyIncoming){
				callerName = bundle.getString("NameofCalling"); 
				phoneNumber = bundle.getString("PhoneNumberofCalling"); 
				imageUrl=bundle.getString("imageurl");  
				if(callerName.equals(phoneNumber))
					callerName="";
			}else if(Home_4.outgoingDialed){
				Home_4.outgoingDialed=false;
				phoneNumber = bundle.getString("PhoneNumberofCalling"); 
				// Both sides are compared after removing whitespace and adding a leading plus when
				// missing, so "44 20 7946" and "+4420 7946" both become "+44207946". An empty
				// dialed number throws at charAt and stays without a prefix.
				String onlyNumbers=phoneNumber.replaceAll("\\s","");
				try{
				if(onlyNumbers.charAt(0)!='+')
					onlyNumbers="+"+onlyNumbers;
				}catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				
				
				// The loop does not stop at a match, so when several contacts share a number the
				// last one wins. Contacts with an empty number are skipped.
				for(int i=0; i<Home_4.contacts.size(); i++){
					String nonSplNumber = Home_4.contacts.get(i).number.replaceAll("\\s","");
					if(nonSplNumber.length()>0){
						if(nonSplNumber.charAt(0)!='+')
							nonSplNumber="+"+nonSplNumber;
						if(nonSplNumber.equalsIgnoreCase(onlyNumbers)){
							callerName = Home_4.contacts.get(i).name; 
							phoneNumber = Home_4.contacts.get(i).number; 
							try { 
							// A contact without a photo throws here and gets an empty URL, which
							// later falls back to the default avatar.
							imageUrl=Home_4.contacts.get(i).photoUri.toString(); 
							  } catch (Exception e) { 
								imageUrl="";
							  }
						}
					}
				}
			}
			else {
				callerName = bundle.getString("NameofCalling"); 
				phoneNumber = bundle.getString("PhoneNumberofCalling"); 
				imageUrl=bundle.getString("imageurl");  
				if(callerName.equals(phoneNumber))
					callerName="";
			}
			// Sets the first audio route. A Bluetooth headset that is present takes priority over
			// the core's current speaker state. Each branch sets the route, both flags and the
			// speaker and Bluetooth highlights together, so they stay consistent. The catch covers
			// a core that is not available yet.
			try{
				speakerEnabled = CoreManager.getCoreOrNull().isSpeakerEnabled();
					if(AccountManager.getInstance().isBluetoothHeadsetAvailable()){
		        		AccountManager.getInstance().routeAudioToBluetooth();
		        		bluetoothConnected=true;
		        		speakerEnabled=false;
		        		bluetoothLayout.setVisibility(View.VISIBLE);
		    			bluetoothButton.setAlpha(1f);
		    			speakerButton.setAlpha((float) 0.6);
		    			speakerLayout.setVisibility(View.INVISIBLE);
		        	}
        		else if(!speakerEnabled){
	        		CoreManager.getInstance().routeAudioToSpeaker(false);
	        		bluetoothConnected=false;
	        		speakerEnabled=false;
	                bluetoothLayout.setVisibility(View.INVISIBLE);
	    			bluetoothButton.setAlpha((float) 0.6);
	    			speakerButton.setAlpha((float) 0.6);
	                speakerLayout.setVisibility(View.INVISIBLE);
		        }else{
	        		CoreManager.getInstance().routeAudioToSpeaker(true);
	                bluetoothConnected=false;
	                speakerEnabled=true;
	                bluetoothLayout.setVisibility(View.INVISIBLE);
	    			bluetoothButton.setAlpha((float) 0.6);
	    			speakerButton.setAlpha(1f);
	                speakerLayout.setVisibility(View.VISIBLE);
	            }
	        }catch(NullPointerException e){
	        	e.printStackTrace();
	        }
			// A null or blank URL shows the default avatar in the large image only, and the round
			// middle image keeps its layout default.
			if(imageUrl!=null && imageUrl.trim().length()>0){
				Picasso.with(getApplicationContext()).load(imageUrl).into(callingImage, null);
				Picasso.with(getApplicationContext()).load(imageUrl).into(callingMidImage, null);
			}
			else{
				callingImage.setImageResource(R.drawable.frendy_avatar);
			}
			if(!callerName.equals("") && !callerName.equals("null") && callerName!=null){
			    nameText.setText(callerName);
			}else{
				nameText.setVisibility(View.GONE);
			}
			// For a SIP URI such as "sip:+15551234@host", the part before "@" is split on ":" and
			// the second piece, "+15551234", is shown. In both branches cleanNumber then drops
			// every character other than digits and "+", so "+1 (555) 123" becomes "+1555123".
			if(!phoneNumber.equals("") && !phoneNumber.equals("null") && phoneNumber!=null){
			    if (phoneNumber.contains("sip:")) {
			        String[] username1 = phoneNumber.split("@");
			        String[] username2 = username1[0].split(":");
			        String username = username2[1];
			        phoneText.setText(username);
                    cleanNumber=phoneText.getText().toString();
                    try {
                    	cleanNumber = cleanNumber.trim().replaceAll("[^0-9+]","");
					} catch (Exception e) {
					}
			    } else{
			        phoneText.setText(phoneNumber);
                    cleanNumber=phoneText.getText().toString();
                    try {
                    	cleanNumber = cleanNumber.trim().replaceAll("[^0-9+]","");
					} catch (Exception e) {
					}
			    }
			        
			}else{
				phoneText.setVisibility(View.GONE);
			}
				displayName=callerName;
			// A 30-character name keeps its first 24 characters plus "...", which makes 27
			// characters. A name of 25 characters or fewer is kept whole.
			if(callerName.length()>25){
				shortName=displayName.substring(0, 24)+"...";
			}
			else{
				shortName=displayName;
			}
			// Disables itself against repeated taps and stops Bluetooth if this screen routed
			// audio there. It then ends the current call, or else a running conference, or else
			// all calls. The screen itself closes once the core listener sees zero calls.
			hangUpButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//for removing the messages saved in input when call ends
					callTypeText.setText(getString(R.string.hanging_up));
					if(AppConstants.isVerified)
					   AppConstants.messageInput.setText("");
					hangUpButton.setClickable(false);
					if(bluetoothConnected){
						bluetoothConnected=false;
	    				AccountManager.getInstance().stopBluetooth();
	    			}
					final LinphoneCore lc = CoreManager.getCore();
					final LinphoneCall call = lc.getCurrentCall();
					if (call != null) {
						lc.terminateCall(call);
					} else if (lc.isInConference()) {
						lc.terminateConference();
					} else {
						lc.terminateAllCalls();
					}
				}
			});
            
			// micMuted is this screen's own record of the mic state. Each tap flips it, applies it
			// to the core and mirrors it in the mute highlight, and updateButtons redraws the
			// highlight from the same field.
			muteButton.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					LinphoneCore lc = CoreManager.getCore();
					 micMuted = !micMuted;
					lc.muteMic(micMuted);		
						if(micMuted) {
							muteButton.setAlpha(1f);
						    muteLayout.setVisibility(View.VISIBLE);
						}else{
							muteButton.setAlpha((float) 0.6);
							muteLayout.setVisibility(View.INVISIBLE);
						}
						
				}
			});	
            
			// Swaps the top area between its first layout and the keypad layout.
			dialButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				    if(thirdInTopLayout.getVisibility()==View.GONE){
				    	firstInTopLayout.setVisibility(View.GONE);
				    	thirdInTopLayout.setVisibility(View.VISIBLE);
				    }else{
				    	firstInTopLayout.setVisibility(View.VISIBLE);
				    	thirdInTopLayout.setVisibility(View.GONE);
				    }
				}
			});	
			
					// Reads the speaker state from the core on each tap, so a route changed
					// elsewhere is respected, then toggles it. If the core is missing, the last
					// stored value is used instead.
					speakerButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try{
							speakerEnabled = CoreManager.getCoreOrNull().isSpeakerEnabled();
							}catch(NullPointerException e){
								e.printStackTrace();
							}
							if(!speakerEnabled){
		                		CoreManager.getInstance().routeAudioToSpeaker(true);
		                        speakerLayout.setVisibility(View.VISIBLE);
		    			        speakerButton.setAlpha(1f);
		                    }
		                	else{
		                		CoreManager.getInstance().routeAudioToSpeaker(false);
		                        speakerLayout.setVisibility(View.INVISIBLE);
		    			        speakerButton.setAlpha((float) 0.6);
		                	}
						}
					});
			
					// With a headset present, a tap moves audio to Bluetooth. When Bluetooth is
					// already the route, a tap moves audio to the loudspeaker, not the earpiece.
					// Without a headset, a tap only shows a toast.
					bluetoothButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(AccountManager.getInstance().isBluetoothHeadsetAvailable()){
	                    		if(!AccountManager.getInstance().isUsingBluetoothAudioRoute()){
	                    			AccountManager.getInstance().routeAudioToBluetooth();
	                            	bluetoothConnected=true;
	                            	speakerEnabled=false;
	                            	bluetoothLayout.setVisibility(View.VISIBLE);
	                    			bluetoothButton.setAlpha(1f);
	                    			speakerButton.setAlpha((float) 0.6);
	                    			speakerLayout.setVisibility(View.INVISIBLE);
	                            	Toast.makeText(CallingScreen.this, "Bluetooth connected", Toast.LENGTH_SHORT).show();
	                            }else{
	                            	CoreManager.getInstance().routeAudioToSpeaker(true);
	                                bluetoothConnected=false;
	                                speakerEnabled=true;
	                                bluetoothLayout.setVisibility(View.INVISIBLE);
	                    			bluetoothButton.setAlpha((float) 0.6);
	                    			speakerButton.setAlpha(1f);
	                                speakerLayout.setVisibility(View.VISIBLE);
	                                Toast.makeText(CallingScreen.this, "Bluetooth disconnected", Toast.LENGTH_SHORT).show();
	                            }
	                    	}
	                    	else{
	                        	Toast.makeText(CallingScreen.this, "No bluetooth device", Toast.LENGTH_SHORT).show();
	                    	}
						}
					});
					pauseButton.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick(View v) {
					        // Acts only on the first call in the core's list. A call that is
					        // connected, updating or resuming is paused, and a Paused call is
					        // resumed. Any other state, such as still ringing, is ignored.
					        final LinphoneCore lc = CoreManager.getCoreOrNull();
					        if (lc == null || lc.getCallsNb() <= 0) {
					            return;
					        }
					        LinphoneCall call = lc.getCalls()[0];
					    	LinphoneCore con =CoreManager.getCore();
					    	LinphoneCall.State state = call != null ? call.getState() : null;
					    	
					        if (call != null && (state == LinphoneCall.State.Connected
					                || state == LinphoneCall.State.CallUpdating
					                || state == LinphoneCall.State.CallUpdatedByRemote
					                || state == LinphoneCall.State.StreamsRunning
					                || state == LinphoneCall.State.Resuming)) {
					            con.pauseCall(call);
					            pauseButton.setAlpha((float) 0.6);
								pauseLayout.setVisibility(View.INVISIBLE);
					            return;
					        }
					        if (call != null && call.getState() == LinphoneCall.State.Paused) {
					            con.resumeCall(call);
					            pauseLayout.setVisibility(View.VISIBLE);
					            pauseButton.setAlpha(1f);
					        }
						}
					});
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		// Runs for each call state change while the screen is resumed. IncomingReceived is
		// ignored. Every other state updates the labels, ends with updateButtons and
		// updateCallState, and closes the screen when the core has no calls left.
		coreListener = new LinphoneCoreListenerBase() {
			
			@Override
			public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {
				// Early media on an outgoing call shows the dialing label and dims pause to 0.3,
				// below the 0.6 used elsewhere.
				if (cstate == LinphoneCall.State.OutgoingEarlyMedia ){
					callTypeText.setText(getString(R.string.dialing));
					pauseButton.setAlpha((float) 0.3);
				}
				if (cstate!=LinphoneCall.State.IncomingReceived) {
					if (cstate == LinphoneCall.State.Paused || cstate == LinphoneCall.State.PausedByRemote ||
							cstate == LinphoneCall.State.Pausing ) {
						callTypeText.setText(getString(R.string.paused));
						pauseLayout.setVisibility(View.VISIBLE);
			    		pauseButton.setAlpha(1f);
							}
					if ( cstate == LinphoneCall.State.OutgoingRinging) {
						callTypeText.setText(getString(R.string.ringing));
						
						}
					if ( cstate == LinphoneCall.State.Resuming) {
						callTypeText.setText(getString(R.string.resuming));
						
						}
					
					// Once media flows, the controls that were disabled before become usable. The
					// shown number is then saved under "callednumber", together with the
					// calling-screen flag, in the app preferences.
					if (cstate == LinphoneCall.State.StreamsRunning) {
						callTypeText.setText(getString(R.string.connected));
						pauseButton.setAlpha((float) 0.6);
						pauseLayout.setVisibility(View.INVISIBLE);
						muteButton.setEnabled(true);
						pauseButton.setEnabled(true);
						dialButton.setEnabled(true);
						updateButtons();

						PreferenceStore preferences = new PreferenceStore(CallingScreen.this);
						preferences.setCallingScreen(true);
						String outgoingNumber =phoneText.getText().toString();
						preferences.editor = preferences.preferences.edit();
						preferences.editor.putString("callednumber", outgoingNumber);
						preferences.editor.commit();
						
						}
					
					// Maps the SIP failure reason of the call to a toast. Other reasons, or a null
					// message, show nothing.
					if (cstate == LinphoneCall.State.Error) {
						if(message!=null && call.getErrorInfo().getReason()==Reason.Declined){
							new MessageDisplayer(CallingScreen.this, "Destination is blocked. Please contact support service.", Toast.LENGTH_SHORT).showToast();
						}
						else if(message!=null && call.getErrorInfo().getReason()==Reason.NotFound){
							new MessageDisplayer(CallingScreen.this, "Oops, unable to connect the call as dialed. Please check the number and dial again.", Toast.LENGTH_SHORT).showToast();
						}
						else if(message!=null && call.getErrorInfo().getReason()==Reason.Media){
							new MessageDisplayer(CallingScreen.this, "Media transport error. If this issue persist, please contact support service.", Toast.LENGTH_SHORT).showToast();
						}
						else if(message!=null && call.getErrorInfo().getReason()==Reason.Busy){
							new MessageDisplayer(CallingScreen.this, "The number you are trying call is currently busy. Please try again after sometime.", Toast.LENGTH_SHORT).showToast();
						}
						else if(message!=null && call.getErrorInfo().getReason()==Reason.AddressIncomplete){
							new MessageDisplayer(CallingScreen.this, "Dialed number is incomplete. Please try again.", Toast.LENGTH_SHORT).showToast();
						}
						else if(message!=null && call.getErrorInfo().getReason()==Reason.IOError){
							new MessageDisplayer(CallingScreen.this, "Unable to connect to network. Please check your internet connection.", Toast.LENGTH_SHORT).showToast();
						}
						else if(message!=null && call.getErrorInfo().getReason()==Reason.TemporarilyUnavailable){
							new MessageDisplayer(CallingScreen.this, "The number you have dialed is temporarily unavailable. Please try again after sometime.", Toast.LENGTH_SHORT).showToast();
						}
						else if(message!=null && call.getErrorInfo().getReason()==Reason.BadCredentials){
							new MessageDisplayer(CallingScreen.this, "Unable to authenticate your account. Please contact us on techsupport@chatline.example.", Toast.LENGTH_SHORT).showToast();
						}
						else if(message!=null && call.getErrorInfo().getReason()==Reason.ServerTimeout){
							new MessageDisplayer(CallingScreen.this, "Oops, something went wrong. If this issue persist, please contact support service.", Toast.LENGTH_SHORT).showToast();
						}
					
				}
					updateButtons();
					 updateCallState();
					 if(CoreManager.getCore().getCallsNb()==0){
						 finish();
					 }
				}
			}

			@Override
			public void callEncryptionChanged(
					LinphoneCore lc,
					LinphoneCall call,
					boolean encrypted, String authenticationToken) {
				
			}
			
		};
		
	}
	@Override
	  protected void onSaveInstanceState(Bundle outState) {
	    // Saves the core's current speaker and mute states with the instance state.
	    outState.putBoolean("Speaker", CoreManager.getCore().isSpeakerEnabled());
	    outState.putBoolean("Mic", CoreManager.getCore().isMicMuted());
	    super.onSaveInstanceState(outState);
	  }
	
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onResume() {
		// Registers the proximity listener and the core listener, then calls updateCallState at
		// once. This shows a call that ended or started while the screen was paused without
		// waiting for the next event.
		instance = this;
		super.onResume();
		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		try{
		LinphoneCore lc = CoreManager.getCoreOrNull();
		if (lc != null) {
			lc.addListener(coreListener);
			updateCallState();
		}
		}catch(RuntimeException e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try{
		LinphoneCore lc = CoreManager.getCoreOrNull();
		if (lc != null) {
			lc.removeListener(coreListener);
		}
		}catch(RuntimeException e){
			e.printStackTrace();
		}
		// Stops proximity updates while the screen is in the background, lets the screen on again
		// and drops any pending task.
		sensorManager.unregisterListener(this);
		// Releasing the wake lock here matters because no sensor event arrives after unregistering
		// to release it later.
		releaseProximityWakeLock();
		if (handler != null && pendingTask != null) {
			handler.removeCallbacks(pendingTask);
		}
		pendingTask = null;

	}

    @Override
    protected void onStop() {
        super.onStop();
        sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY));
		// Clears the shared message input when verified, the same as hang-up does.
		if(AppConstants.isVerified)
		   AppConstants.messageInput.setText("");	
    }

	@Override
	protected void onDestroy() {	
	      		
		// Removes any pending task before the handler is dropped, so nothing runs against the
		// destroyed screen.
		if (handler != null && pendingTask != null) {
			handler.removeCallbacks(pendingTask);
		}
		pendingTask = null;
		handler = null;
		instance=null;
		super.onDestroy();
		System.gc();
    	
		
    	// The duration is whatever text the Chronometer shows at destroy time.
    	if(callTimer==null)
    		callDuration="00:00";
    	else{
    		callDuration=callTimer.getText().toString();}
    	
    	// the support line is logged with a fixed name and icon
    	if(cleanNumber.equals("111")){
    		shortName="Chatline Support";
    		try{
    		imageUrl=Uri.parse("android.resource://"+getPackageName()+"/2130837966").toString();
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	// The call is written to the database before the in-memory list is updated, so
    	// getLastCallId below can see this row. callTimer is cleared after its text has been read.
    	history=new CallLogDatabase(CallingScreen.this);
    	history.logCall(shortName, cleanNumber, callDuration, imageUrl, startTimeMillis, callDirection);
    	history.saveCountryCode(cleanNumber.trim());	
    	callTimer=null;
	history.close();
	int position=0;
	// The in-memory log is updated only for screens not opened in incoming-only mode, and only
	// when a number is known.
	if(!onlyIncoming){
	if(cleanNumber.trim().length() > 0) {
	    String time="";
	    // Uses the absolute day difference. A value of 0 gives hour and minute joined by ":", 1
	    // gives "Yesterday", and 3 gives "3 days ago".
	    int dayDifference=Math.abs(FormatUtils.dayDifference(callStartTime));
        if(dayDifference==0){
            String hourString = FormatUtils.format("00", callStartTime.get(Calendar.HOUR_OF_DAY));
            String minString = FormatUtils.format("00", callStartTime.get(Calendar.MINUTE));
            time=hourString+":"+minString;
        }
        else if(dayDifference==1){
            time="Yesterday";
        }
        else{
            time=dayDifference+" days ago";
        }
		CallLogEntry entry = new CallLogEntry();
		entry.name=shortName;
		entry.number=cleanNumber;
		entry.time=time;
		entry.duration=callDuration;
		entry.image=imageUrl;
		entry.timeStamp=startTimeMillis;
        // An entry that matches one already in the list, by CallLogEntry equality, replaces it in
        // place. It keeps that entry's id and country data and raises its count by one up to a cap
        // of 20, so 19 becomes 20 and 20 stays 20. The list is then sorted newest first by
        // timeStamp.
        if(Launcher_1.callLogs.contains(entry)){
            position = Launcher_1.callLogs.indexOf(entry);
            int callCount = Launcher_1.callLogs.get(position).count;
            int logId= Launcher_1.callLogs.get(position).id;
            entry.countryName=Launcher_1.callLogs.get(position).countryName;
            entry.countryNameCode=Launcher_1.callLogs.get(position).countryNameCode;
            entry.timeZone=Launcher_1.callLogs.get(position).timeZone;
            entry.countryCode=Launcher_1.callLogs.get(position).countryCode;
            if (callCount >= 20)
				callCount = 20;
			else
				++callCount;
            entry.id=logId;
            entry.count=callCount;

			Launcher_1.callLogs.set(position, entry);
            Collections.sort(Launcher_1.callLogs,new Comparator<CallLogEntry>()
            {
                @Override
                public int compare(CallLogEntry first, CallLogEntry second)
                {
                    return second.timeStamp.compareTo(first.timeStamp);
                }
            });
	    }
            else{
                // A new entry takes its id from getLastCallId and a count of 1. Country data comes
                // from the first lookup match. With no match, the country fields are blank and the
                // time zone is the device default's ID. The entry goes to the front of the list.
                CallLogDatabase db=new CallLogDatabase(CallingScreen.this);
                int callLogId = db.getLastCallId();
                db.close();
                entry.id=callLogId;
                entry.count=1;
                List<ContactInfo> list = CallLogDatabase.lookupCountries(cleanNumber);
                if(list.size()>0) {
                    entry.countryName = list.get(0).countryName;
                    entry.countryNameCode = list.get(0).countryNameCode;
                    entry.timeZone = list.get(0).countryTimezone;
                    entry.countryCode = list.get(0).countryCode;
                }
                else{
                    TimeZone tz = TimeZone.getDefault();
                           
                            entry.countryName="";
                            entry.countryNameCode="";
                            entry.countryCode="";
                            entry.timeZone=tz.getID()+"";
                        
                }
				Launcher_1.callLogs.add(0, entry);
            }
              // Once the list has more than 50 entries, the database row of the entry at index 50,
              // the 51st, is deleted.
              if (Launcher_1.callLogs.size() > 50) {
				  CallLogEntry lastEntry = Launcher_1.callLogs.get(50);
                history=new CallLogDatabase(getApplicationContext());
                history.deleteCallLog(lastEntry.id);
                history.close();
            }
	    }
	}
    	
    	// Incoming-only screens just finish, and all others start Home_4.
    	if(onlyIncoming){
    		finish();
    	}
    	else{
    	    Intent goToHome = new Intent(CallingScreen.this, Home_4.class);
	        startActivity(goToHome);
    	}
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys change the call volume by +1 or -1 through the core manager only when the
		// service is ready, but they are consumed either way. The first press of Back opens the
		// launcher home screen instead of closing, so the call screen stays alive. All other keys
		// go to the default handler.
		boolean handled = false;
		// Only the volume keys are handled here, on devices that need soft volume or on API 15
		// and above.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) && (Hacks.needSoftvolume()
				|| (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) ) { 
			if(frendyLibService.isReady()) {
				if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					CoreManager.getInstance().adjustVolume(1);
				} else if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					CoreManager.getInstance().adjustVolume(-1);
				}	    			
			}
			handled = true;
		}
		if(!handled) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			    Intent i = new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
			   startActivity(i);
			    handled = true;
			 }
				handled = handled || super.onKeyDown(keyCode, event);
		}
		return handled;
	}

    
	
	/**
	 * With no calls left, sets result code 1 with "Transfer" false and finishes. Otherwise it
	 * restarts the Chronometer for each call that has started (a non-zero duration or
	 * StreamsRunning), with its base set duration seconds before now, so a 65-second call shows
	 * 01:05. A missing timer view throws.
	 */
	public final void updateCallState() {
		if(CoreManager.getCore().getCallsNb()==0){
			Intent returnIntent = new Intent();
			returnIntent.putExtra("Transfer",false);
			setResult(1,returnIntent);     
			finish();
			}
		else{
			for (LinphoneCall call : CoreManager.getCore().getCalls()) {
	            String displayName = call.getRemoteAddress().asStringUriOnly();
	            try {
	                LinphoneCoreFactory.instance().createLinphoneAddress(displayName);
	            } catch (LinphoneCoreException e) {
	                LinphoneCoreFactory.instance().createLinphoneAddress("uknown", "unknown", "unkonown");
	            }
                int duration = call.getDuration();
                if (duration == 0 && call.getState() != LinphoneCall.State.StreamsRunning) { // Not started yet
                        continue;
                }
                callTimer = (Chronometer) findViewById(R.id.callTimer);
		        if (callTimer != null) {
		        	callTimer.setBase(SystemClock.elapsedRealtime() - 1000 * duration);
		        	callTimer.start();
		        }
		        else throw new IllegalArgumentException("no callee_duration view found");
			}	
		}
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events with a zero timestamp are ignored.
		if (event.timestamp == 0) {
        	return;
        }
        float distanceFromProximitySensor = event.values[0];
        float maxValue = event.sensor.getMaximumRange();
        // A reading counts as far when it is at or above the sensor's maximum range, capped at
        // 4.001. With a range of 8, a reading of 5 is far and 0 is near. With a binary range of 1,
        // only 1 is far. Near acquires the screen-off lock and far releases it.
        if (maxValue > 4.001f) maxValue = 4.001f;
        Boolean farFromProximity = distanceFromProximitySensor >= maxValue;
        if(!farFromProximity){
        	acquireProximityWakeLock();
        	
        }else{
        	releaseProximityWakeLock();
        }
   
	}

	private void releaseProximityWakeLock() {
		// The isHeld checks keep acquire and release balanced across repeated sensor events, so
		// the lock is acquired at most once and released only while held.
		if (wakeLock.isHeld()) {
            wakeLock.release();
        }
	}

	private void acquireProximityWakeLock() {
		// The lock is taken without a timeout, so it is held until a far reading or onPause
		// releases it.
		if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	/**
	 * Called from the core listener after each handled state change. It redraws the mute highlight
	 * from micMuted. With no calls in the core, the pause highlight is left as it is.
	 */
	public final void updateButtons() {
		if(micMuted) {
			muteLayout.setVisibility(View.VISIBLE);
			muteButton.setAlpha(1f);
		}
		else {
			muteButton.setAlpha((float) 0.6);
		    muteLayout.setVisibility(View.INVISIBLE);
		}
		LinphoneCore lc = CoreManager.getCore();
		// The pause indicator is lit only if exactly one active call is Paused.
		if(lc.getCallsNb()>0){
 			final List<LinphoneCall.State> states = Arrays.asList(LinphoneCall.State.Paused);
			final List<LinphoneCall> filteredCalls = new ArrayList<LinphoneCall>();
			List<LinphoneCall> calls = LinphoneCalls.getActiveCalls(lc);
			for (LinphoneCall call : calls) {
				if (states.contains(call.getState())) {
					filteredCalls.add(call);
				}
			}
			if (filteredCalls.size() == 1) {
				pauseLayout.setVisibility(View.VISIBLE);
				pauseButton.setAlpha(1f);
			}else{
	    		pauseButton.setAlpha((float) 0.6);
				pauseLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
}
