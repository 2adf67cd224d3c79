package com.obrovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obrovan.callhistory.FormatUtils;
import com.obrovan.calllog.CallLogDatabase;
import com.obrovan.frendyLibs.CoreManager;
import com.obrovan.frendySupportMods.CallLogEntry;
import com.obrovan.frendySupportMods.ContactInfo;
import com.obrovan.frendySupportMods.LinphoneCalls;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.mediastream.Log;

public class IncomingCall extends Activity
{

	String remoteNumber = "", contactName = "", contactImageUrl = "";
	TextView contactNameView, contactNumberView;
	ImageView contactPictureView, acceptView, declineView, callingBgView;
	MediaPlayer ringtonePlayer;
	private float touchStartX, touchOffsetX;
	int screenWidth, screenHeight;
	boolean isDragging;
	private LinphoneCall incomingCall;
	private LinphoneCoreListenerBase callListener;
	LinphoneCore linphoneCore;
	private boolean callHandled;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(Build.VERSION.SDK_INT >= 21)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#e06400"));
			// These flags are only applied on API 21 and up, so older devices will not wake or
			// show over the lock screen.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		setContentView(R.layout.incoming_call);
		contactNameView = (TextView) findViewById(R.id.contact_name);
		contactNumberView = (TextView) findViewById(R.id.contact_number);
		contactPictureView = (ImageView) findViewById(R.id.contact_picture);
		callingBgView = (ImageView)findViewById(R.id.callingImage_bg);
		acceptView = (ImageView) findViewById(R.id.accept);
		declineView = (ImageView) findViewById(R.id.decline);

		try
		{
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			ringtonePlayer = new MediaPlayer();
			ringtonePlayer.setDataSource(this, notification);
			AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

			// The ringtone only starts when the ring volume is non-zero; in silent mode the player
			// is created but never prepared.
			if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0)
			{
				ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
				ringtonePlayer.setLooping(true);
				ringtonePlayer.prepare();
				ringtonePlayer.start();
			}
		}
		catch (Exception ex)
		{}

		acceptView.setOnTouchListener(new View.OnTouchListener()
		{	public boolean onTouch(View view, MotionEvent event)
			{
				switch (event.getActionMasked())
				{
					case MotionEvent.ACTION_DOWN:
						// Offset between the view's left edge and the finger, so the view follows
						// the finger without jumping.
						touchOffsetX = view.getX() - event.getRawX();
						touchStartX = event.getRawX();
						declineView.setVisibility(View.INVISIBLE);
						isDragging = true;
						return true;
					case MotionEvent.ACTION_MOVE:
						// Accept can only be dragged left of where the touch started.
						if (event.getRawX() < touchStartX && isDragging) view.setX(event.getRawX() + touchOffsetX);
						// Accepting triggers once the dragged left edge passes decline's right
						// edge; isDragging stops repeat triggers until the next ACTION_DOWN.
						if (declineView.getRight() > event.getRawX() + touchOffsetX && isDragging)
						{
							// ringtonePlayer is assumed non-null; if its creation threw, this line
							// throws too.
							if (ringtonePlayer.isPlaying()) ringtonePlayer.stop();
							if (!callHandled)
							{
								// callHandled stops a second accept or decline for the same call;
								// onResume resets it.
								callHandled = true;
								LinphoneCallParams params = CoreManager.getCore().createCallParams(incomingCall);

								if (params != null) params.enableLowBandwidth(false);

								else Log.e("Could not create call params for call");

								if (params != null && CoreManager.getInstance().acceptCall(incomingCall, params))
								{
									CoreManager.getInstance().setAutoAnswer(false);
									Intent intent = new Intent(IncomingCall.this, CallingScreen.class);
									// The listener is removed before CallingScreen opens, so this
									// screen no longer reacts to the call ending.
									linphoneCore.removeListener(callListener);
									intent.putExtra("VideoEnabled", false);
									intent.putExtra("NameofCalling", contactName);
									intent.putExtra("PhoneNumberofCalling", remoteNumber);
									intent.putExtra("openOnlyIncoming", false);
									intent.putExtra("incomingOrOut", 1);
									intent.putExtra("imageurl", contactImageUrl);
									startActivity(intent);
								}
							}

							isDragging = false;
						}
						return true;
					case MotionEvent.ACTION_UP:
						// On release the view returns to where the touch began.
						view.setX(touchStartX + touchOffsetX);
						declineView.setVisibility(View.VISIBLE);
						return true;
					default:
						return false;
				}
			}
		});

		declineView.setOnTouchListener(new View.OnTouchListener()
		{	public boolean onTouch(View view, MotionEvent event)
			{
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						touchOffsetX = view.getX() - event.getRawX();
						touchStartX = event.getRawX();
						acceptView.setVisibility(View.INVISIBLE);
						isDragging = true;
						return true;
					case MotionEvent.ACTION_MOVE:
						// Decline can only be dragged to the right, mirroring accept.
						if (event.getRawX() > touchStartX && isDragging) view.setX(event.getRawX() + touchOffsetX);
						// Declining triggers once the dragged left edge passes accept's left edge.
						if (acceptView.getLeft() < event.getRawX() + touchOffsetX && isDragging) {
							if (ringtonePlayer.isPlaying()) ringtonePlayer.stop();
							if (!callHandled) {
								callHandled = true;
								CoreManager.getCore().terminateCall(incomingCall);
								finish();
							}
							isDragging = false;
						}
						return true;
					case MotionEvent.ACTION_UP:
						view.setX(touchStartX + touchOffsetX);
						acceptView.setVisibility(View.VISIBLE);
						return true;
					default:
						return false;
				}
			}
		});

		callListener = new LinphoneCoreListenerBase()
		{
			@Override
			public void callState(LinphoneCore lc, final LinphoneCall call, LinphoneCall.State state, String message)
			{
				// Only the end of the call this screen is showing is handled; other calls' states
				// are ignored.
				if (call == incomingCall && LinphoneCall.State.CallEnd == state)
				{
					if (ringtonePlayer.isPlaying()) ringtonePlayer.stop();

					// The call is logged as missed with duration "00:00" and type 1 only when a
					// remote number is known.
					if (remoteNumber.trim().length() > 0)
					{
						CallLogDatabase db = new CallLogDatabase(IncomingCall.this);
						Calendar cal = Calendar.getInstance();    // creates calendar
						String dName = "", rNumber = "", imgUrl = "", timeStamp = "";

						// contactName is checked after trim(), so the null check never guards
						// anything.
						if (contactName.trim().length() > 0 && contactName != null)
						{
							int nameLength = contactName.length();

							// Names over 25 chars become the first 24 plus "...", so 30 chars give
							// 27.
							if (nameLength > 25)  dName = contactName.substring(0, 24) + "...";

							else dName = contactName;
						}
						else dName = remoteNumber.trim().replaceAll("[^0-9+]", "");

						if (contactImageUrl.trim().length() > 0 && contactImageUrl != null)  imgUrl = "" + contactImageUrl;

						rNumber = remoteNumber.trim().replaceAll("[^0-9+]", "");
						// The millisecond timestamp doubles as the entry key and sort field.
						timeStamp = "" + cal.getTimeInMillis();

						db.logCall(dName, rNumber, "00:00", imgUrl, timeStamp, 1);
						db.saveCountryCode(rNumber.trim());
						db.close();

						//Now adding this entry into the Global array list of callLogs//
						int diff = Math.abs(FormatUtils.dayDifference(cal));
						String timeAgo;

						// A same-day call shows its clock time, e.g. 9:05 becomes "09:05".
						if  (diff == 0) timeAgo = FormatUtils.format("00", cal.get(Calendar.HOUR_OF_DAY)) + ":" + FormatUtils.format("00", cal.get(Calendar.MINUTE));

						else if (diff == 1)  timeAgo = "Yesterday";

						else  timeAgo = "" + diff + " days ago";

						CallLogEntry callLogEntry = new CallLogEntry();

						callLogEntry.name = dName;
						callLogEntry.number = rNumber;
						callLogEntry.time = timeAgo;
						callLogEntry.duration = "00:00";
						callLogEntry.image = imgUrl;
						callLogEntry.timeStamp = timeStamp;

						// contains/indexOf depend on CallLogEntry.equals, which decides whether an
						// existing row is updated.
						if (Launcher_1.callLogs.contains(callLogEntry))
						{
							int index = Launcher_1.callLogs.indexOf(callLogEntry);
							int count = Launcher_1.callLogs.get(index).count;
							int id = Launcher_1.callLogs.get(index).id;

							callLogEntry.countryName = Launcher_1.callLogs.get(index).countryName;
							callLogEntry.countryCode = Launcher_1.callLogs.get(index).countryCode;
							callLogEntry.timeZone = Launcher_1.callLogs.get(index).timeZone;
							callLogEntry.countryNameCode = Launcher_1.callLogs.get(index).countryNameCode;

							// The per-number call count is capped at 20.
							if (count >= 20) count = 20;
							else count++;

							callLogEntry.id = id;
							callLogEntry.count = count;

							Launcher_1.callLogs.set(index, callLogEntry);

							// Newest calls first
							Collections.sort(Launcher_1.callLogs, new Comparator()
							{
								public int compare(Object o1, Object o2)
								{
									CallLogEntry p1 = (CallLogEntry) o1;
									CallLogEntry p2 = (CallLogEntry) o2;
									// Timestamps are compared as strings, which matches numeric
									// order only while they have the same digit count.
									return p2.timeStamp.compareTo(p1.timeStamp);
								}
							});
						}
						else
						{
							db = new CallLogDatabase(IncomingCall.this);
							int id = db.getLastCallId();
							db.close();

							callLogEntry.id = id;
							callLogEntry.count = 1;

							//Find the Country Code Information
							List<ContactInfo> countryList = CallLogDatabase.lookupCountries(rNumber);

							// The first country matching the number is used; with no match the
							// device time zone is stored and country fields stay empty.
							if (countryList.size() > 0)
							{
								callLogEntry.countryName = countryList.get(0).countryName;
								callLogEntry.countryCode = countryList.get(0).countryCode;
								callLogEntry.timeZone = countryList.get(0).countryTimezone;
								callLogEntry.countryNameCode = countryList.get(0).countryNameCode;
							}
							else
							{
								TimeZone tz = TimeZone.getDefault(); // create TimeZone
								callLogEntry.countryName = "";
								callLogEntry.countryCode = "";
								callLogEntry.countryNameCode = "";
								callLogEntry.timeZone = "" + tz.getID();
							}

							// New entries go at the front so the list stays newest-first.
							Launcher_1.callLogs.add(0, callLogEntry);
						}

						// The list holds at most 50; the entry at index 50 is deleted from the
						// database but stays in the in-memory list.
						if (Launcher_1.callLogs.size() > 50)
						{
							CallLogEntry lastEntry = Launcher_1.callLogs.get(50);
							db = new CallLogDatabase(getApplicationContext());
							db.deleteCallLog(lastEntry.id);
							db.close();
						}
					}
					finish();
				}

				if (state == LinphoneCall.State.StreamsRunning)
				{
					// Re-apply the current speaker setting once the streams are running
					CoreManager.getCore().enableSpeaker(CoreManager.getCore().isSpeakerEnabled());
				}
			}
		};

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (linphoneCore == null)
		{
			linphoneCore = CoreManager.getCoreOrNull();
			if (linphoneCore != null) linphoneCore.addListener(callListener);
		}

		// State is reset on every resume and the first call in IncomingReceived state is picked;
		// with none the screen closes.
		callHandled = false;
		incomingCall = null;

		if (CoreManager.getCoreOrNull() != null)
		{
			for (LinphoneCall call : com.obrovan.frendySupportMods.LinphoneCalls.getActiveCalls(CoreManager.getCore()))
			{
				if (LinphoneCall.State.IncomingReceived == call.getState())
				{
					incomingCall = call;
					break;
				}
			}
		}

		if (incomingCall == null)
		{
			if (ringtonePlayer.isPlaying()) ringtonePlayer.stop();
			finish();
		}
		else
		{
			// Takes the part before "@" and drops its first four chars, so "sip:12345@host" yields
			// "12345"; shorter prefixes throw.
			remoteNumber = incomingCall.getRemoteAddress().asStringUriOnly().split("@")[0].substring(4);
			contactNumberView.setText(remoteNumber);

			if (Home_4.contacts.size() > 0)
			{
				for (int i=0; i<Home_4.contacts.size(); i++)
				{
					remoteNumber = remoteNumber.replaceAll("[^0-9+]", "");
					String dPhNumber = Home_4.contacts.get(i).number;
					dPhNumber = dPhNumber.replaceAll("[^0-9+]", "");

					// Matches when the stored number contains the caller's digits, so a short
					// remote number can match several contacts; the last match wins.
					if (dPhNumber.contains(remoteNumber))
					{
						Log.e("Name=" + Home_4.contacts.get(i).name);
						contactName = Home_4.contacts.get(i).name;
						contactNameView.setText(Home_4.contacts.get(i).name);

						if (Home_4.contacts.get(i).photoUri != null)
						{
							try
							{
								contactImageUrl = Home_4.contacts.get(i).photoUri.toString();

								Picasso.with(getApplicationContext()).load(Home_4.contacts.get(i).photoUri).into(contactPictureView, null);
								Picasso.with(getApplicationContext()).load(Home_4.contacts.get(i).photoUri).into(callingBgView, null);
							}
							catch (Exception ex)
							{}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		if (linphoneCore != null) linphoneCore.removeListener(callListener);
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_POWER)
		{
			if (ringtonePlayer.isPlaying()) ringtonePlayer.stop();
		}

		// Back or Home during an active call ends the incoming call rather than just leaving the
		// screen.
		if (CoreManager.isCallActive() && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME))
		{
			if (ringtonePlayer.isPlaying()) ringtonePlayer.stop();

			CoreManager.getCore().terminateCall(incomingCall);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
