/*
 * Shows a ringing Linphone call full screen, even over the lock screen, and lets the user answer
 * or reject it by dragging one button across the other. onCreate builds the views and starts a
 * looping ringtone when the ring volume is non-zero. It also wires the two swipe handlers and
 * creates the call-state listener. onResume then attaches that listener to the core and picks the
 * first call in IncomingReceived state as currentCall, so the swipes act only after a resume. If
 * the call ends unanswered, the listener logs a missed call, updates the stored missed-call count
 * and names, and posts a missed-call notification; Back posts an ongoing notification that reopens
 * this screen.
 */
package com.obrovan;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obrovan.Firebase.MyFirebaseMessagingService;
import com.obrovan.calllog.CallLogDatabase;
import com.obrovan.frendyIncoming.IncomingLockReceiver;
import com.obrovan.frendyLibs.CoreManager;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LinphoneCalls;
import com.obrovan.frendySupportMods.PreferenceStore;

import java.util.Calendar;
import java.util.Random;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

public class IncomingCallScreen extends Activity {
    public static Activity instance = null;
    /**
     * Static and replaced on every onCreate; each handler stops it through isPlaying, which stays
     * false when the ring volume was zero and the player was never prepared.
     */
    public static MediaPlayer ringtonePlayer;
    TextView contactNameView;
    TextView contactNumberView;
    ImageView contactPictureView;
    ImageView callingImageBackground;

    ImageView acceptButton;
    ImageView declineButton;

    private LinphoneCore linphoneCore;
    private LinphoneCall currentCall;
    /**
     * Set by the first accept or reject swipe that crosses the other button, so a call is accepted
     * or terminated at most once; onResume clears it again.
     */
    private boolean callHandled;
    /**
     * Raw screen X of the finger at press; touchOffsetX is the view's X minus that, so the button
     * keeps its grab point: view X 40 with finger 100 gives -60, and the finger at 80 puts the
     * view at 20.
     */
    private float touchDownX;
    private float touchOffsetX;
    /**
     * remoteNumber is taken from the call address in onResume; remoteName and remotePhotoUrl come
     * from the contacts lookup and stay empty when nothing matches.
     */
    String remoteNumber = "";
    String remoteName = "";
    String remotePhotoUrl = "";
    private LinphoneCoreListenerBase callStateListener;
    /**
     * The listener of the incoming screen resumed last: a screen reopened from the notification
     * takes over from the one that Back closed, so the call's end is handled once.
     */
    private static LinphoneCoreListenerBase activeListener;
    /**
     * True from a press until a swipe crosses its target; after that, further moves neither move
     * the button nor trigger again until the next press.
     */
    boolean isSwiping;

    IncomingLockReceiver lockReceiver;
    /**
     * Random id of the incoming-call notification posted from onKeyDown; the call-state listener
     * cancels it when the call ends unanswered.
     */
    int notificationId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            // Color the status bar
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#e06400"));
            // Lets the screen appear over the keyguard and wake the display; in this code these
            // flags are added only on API 21 and above.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }

        setContentView(R.layout.incoming_call);
        instance = this;
        // Receiver for screen on and off, registered here and unregistered in onStop; a failed
        // registration is only printed.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        lockReceiver = new IncomingLockReceiver();
        try {
            registerReceiver(lockReceiver,filter);
        } catch (Exception t) {
            t.printStackTrace();
        }
        try {
            contactNameView = (TextView) findViewById(R.id.contact_name);
            contactNumberView = (TextView) findViewById(R.id.contact_number);
            contactPictureView = (ImageView) findViewById(R.id.contact_picture);

            callingImageBackground = (ImageView) findViewById(R.id.callingImage_bg);

            acceptButton = (ImageView) findViewById(R.id.accept);
            declineButton = (ImageView) findViewById(R.id.decline);
            // Any exception while finding views or setting the data source skips everything below
            // in this block, including the ringtone start.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtonePlayer = new MediaPlayer();
            ringtonePlayer.setDataSource(IncomingCallScreen.this, notification);

            try {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // With the ring volume at zero the player is neither prepared nor started, so the
                // phone stays silent.
                if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                    ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    ringtonePlayer.setLooping(true);
                    ringtonePlayer.prepare();
                    ringtonePlayer.start();
                }
            } catch (Exception t) {
                t.printStackTrace();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // The accept button is dragged leftward toward the decline button, which is hidden while
        // the drag lasts.
        acceptButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        touchOffsetX = v.getX() - event.getRawX();
                        touchDownX = event.getRawX();
                        declineButton.setVisibility(View.INVISIBLE);
                        isSwiping = true;
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Release snaps the button back to touchDownX + touchOffsetX, which equals
                        // its X at press, and shows the other button again.
                        v.setX(touchDownX + touchOffsetX);
                        declineButton.setVisibility(View.VISIBLE);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Only leftward motion past the press point moves the button; dragging
                        // right leaves it in place.
                        if (event.getRawX() < touchDownX && isSwiping) {
                            v.setX(event.getRawX() + touchOffsetX);
                        }
                        // Fires once the button's new left edge passes the decline button's right
                        // edge: right edge 200, offset -20 and finger at 215 gives 195, which
                        // triggers.
                        if (declineButton.getRight() > event.getRawX() + touchOffsetX && isSwiping) {
                            if (ringtonePlayer.isPlaying()) {
                                ringtonePlayer.stop();
                            }
                            if (!callHandled) {
                                callHandled = true;

                                // Parameters come from the ringing call with low bandwidth off;
                                // acceptCall is tried only when they are non-null.
                                LinphoneCallParams params = CoreManager.getCore().createCallParams(currentCall);
                                if (params != null) {
                                    params.enableLowBandwidth(false);
                                }
                                if (params != null && CoreManager.getInstance().acceptCall(currentCall, params)) {
                                    if (CoreManager.isRunning()) {
                                        CoreManager.getInstance().routeAudioToSpeaker(false);
                                        // Removing the listener first keeps this call's later
                                        // CallEnd from reaching the missed-call code below.
                                        linphoneCore.removeListener(callStateListener);
                                        // Hands name, number and photo to CallingScreen as a voice
                                        // call; this screen is not finished here.
                                        Intent intent = new Intent(IncomingCallScreen.this, CallingScreen.class);
                                        intent.putExtra("VideoEnabled", false);
                                        intent.putExtra("NameofCalling", remoteName);
                                        intent.putExtra("PhoneNumberofCalling", remoteNumber);
                                        intent.putExtra("openOnlyIncoming", true);
                                        intent.putExtra("incomingOrOut", 1);
                                        intent.putExtra("imageurl", remotePhotoUrl);
                                        startActivity(intent);
                                    }
                                }
                            }
                            isSwiping = false;
                        }
                        return true;
                }
                return false;
            }
        });
        // The mirror of the accept handler: the decline button drags rightward and fires when its
        // new X passes the accept button's left edge, e.g. left edge 300, offset -10 and finger at
        // 315 gives 305.
        declineButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        touchOffsetX = v.getX() - event.getRawX();
                        touchDownX = event.getRawX();
                        acceptButton.setVisibility(View.INVISIBLE);
                        isSwiping = true;
                        return true;
                    case MotionEvent.ACTION_UP:
                        v.setX(touchDownX + touchOffsetX);
                        acceptButton.setVisibility(View.VISIBLE);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getRawX() > touchDownX && isSwiping) {
                            v.setX(event.getRawX() + touchOffsetX);
                        }
                        if (acceptButton.getLeft() < event.getRawX() + touchOffsetX && isSwiping) {
                            if(ringtonePlayer.isPlaying()) {
                                ringtonePlayer.stop();
                            }
                            if (!callHandled) {
                                callHandled = true;
                                // Terminating the call and then finishing happen only once thanks
                                // to callHandled; the CallEnd that follows still reaches the
                                // listener if it is registered.
                                CoreManager.getCore().terminateCall(currentCall);
                                finish();
                            }
                            isSwiping = false;
                        }
                        return true;
                }
                return false;
            }
        });
        // Built here but registered only in onResume, which also sets the currentCall it compares
        // against.
        callStateListener = new LinphoneCoreListenerBase(){

            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {
                // Only the end of the call this screen shows is handled; state changes of other
                // calls fall through to the StreamsRunning check.
                if (call == currentCall && LinphoneCall.State.CallEnd == cstate) {
                    if (ringtonePlayer.isPlaying()) {
                        ringtonePlayer.stop();
                    }
                    // The missed-call record is written only when AppConstants.isReady is false
                    // and a number is known; isReady is reset to false afterwards in every case.
                    if (!AppConstants.isReady) {
                        if (remoteNumber.trim().length() > 0) {
                            CallLogDatabase callLogDatabase = new CallLogDatabase(IncomingCallScreen.this);
                            Calendar callStartTime = Calendar.getInstance();
                            String dispName = "";
                            // A contact name longer than 25 characters is cut to 24 plus "...";
                            // with no name the number is kept as digits and plus signs only, e.g.
                            // "+1 (555) 010" becomes "+1555010".
                            if (remoteName != null && remoteName.trim().length() > 0) {
                                if (remoteName.length() > 25) {
                                    dispName = remoteName.substring(0,24)+"...";
                                } else {
                                    dispName = remoteName;
                                }
                            } else {
                                dispName = remoteNumber.trim().replaceAll("[^0-9+]","");
                            }

                            String photoUrl = "";

                            if (remotePhotoUrl != null && remotePhotoUrl.trim().length() > 0) {
                                photoUrl += remotePhotoUrl;
                            }

                            String calledNumber = remoteNumber.trim().replaceAll("[^0-9+]","");
                            // Stored with a zero duration, the current time in milliseconds as
                            // text, and type 1.
                            callLogDatabase.logCall(dispName, calledNumber, "00:00", photoUrl, "" + callStartTime.getTimeInMillis(), 1);
                            callLogDatabase.saveCountryCode(calledNumber.trim());
                            callLogDatabase.close();

                            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            // Removes the ongoing incoming-call notification from onKeyDown and
                            // the one with id 12345.
                            notificationManager.cancel(notificationId);
                            notificationManager.cancel(12345);
                            PreferenceStore preferenceStore = new PreferenceStore(getApplicationContext());
                            int count = preferenceStore.preferences.getInt("missedCallCount", 0);
                            count += 1;
                            // The summary appends the new name to the stored names unless already
                            // present: "Ann" plus "Bob" gives "Ann,Bob"; past 20 characters it is
                            // cut to 20 plus "...".
                            String prevCallerName = preferenceStore.preferences.getString("missedCallName",null);
                            if (prevCallerName != null && prevCallerName.trim().length() > 0) {
                                if (!prevCallerName.contains(dispName)) {
                                    String newCallerName = prevCallerName+","+dispName;
                                    if (newCallerName.length() > 20) {
                                        dispName = newCallerName.substring(0,20)+"...";
                                    } else {
                                        dispName = newCallerName;
                                    }
                                } else {
                                    dispName = prevCallerName;
                                }

                            } else {
                                // With no stored names the single name is cut the same way, to 20
                                // characters plus "...".
                                if (dispName.length() > 20) {
                                    dispName = dispName.substring(0,20)+"...";
                                }
                            }

                            preferenceStore.setMissedCallInfo(count, dispName);

                            Bitmap bigIcon = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.launcher_icon);
                            Intent missedCallIntent = new Intent(IncomingCallScreen.this, Launcher_1.class);
                            // Request code and notification id are both 5870, so each missed call
                            // replaces the previous notification, which opens Launcher_1.
                            PendingIntent missedCallpIntent = PendingIntent.getActivity(IncomingCallScreen.this, 5870, missedCallIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(IncomingCallScreen.this, MyFirebaseMessagingService.channel(IncomingCallScreen.this)).setSmallIcon(R.drawable.ic_frendy);
                            notBuilder.setLargeIcon(bigIcon);
                            NotificationCompat.Builder textBuilder = notBuilder.setContentTitle("Frendy missed voice calls").setContentText(dispName);
                            textBuilder.setContentIntent(missedCallpIntent);
                            NotificationCompat.Builder finalBuilder = textBuilder.setAutoCancel(true);
                            NotificationManager notificationManager2 = (NotificationManager) IncomingCallScreen.this.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager2.notify(5870, finalBuilder.build());
                        }
                    }
                    AppConstants.isReady = false;
                    // Finishes whether or not a missed call was recorded.
                    finish();
                }

                // Once media flows, the speaker state the core already reports is applied again.
                if (cstate == LinphoneCall.State.StreamsRunning){
                    try {
                        CoreManager.getCore().enableSpeaker(CoreManager.getCore().isSpeakerEnabled());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Removes whichever listener was active, possibly another instance's, and registers
            // this one, so only the latest resumed screen reacts to the call ending.
            linphoneCore = CoreManager.getCoreOrNull();
            if (linphoneCore != null) {
                linphoneCore.removeListener(activeListener);
                linphoneCore.addListener(activeListener = callStateListener);
            }
            // Cleared on every resume, so a screen reopened from the notification can accept or
            // reject again.
            callHandled = false;
            currentCall = null;
            if(CoreManager.getCoreOrNull() != null) {
                try {
                    // Takes the first call still in IncomingReceived; if the call was already
                    // answered or ended, none is found and the screen stops ringing and closes.
                    for (LinphoneCall call : LinphoneCalls.getActiveCalls(CoreManager.getCore())) {
                        if (LinphoneCall.State.IncomingReceived == call.getState()) {
                            currentCall = call;
                            break;
                        }
                    }
                } catch (Exception t) {
                    t.printStackTrace();
                }
            }
            if (currentCall == null) {
                if (ringtonePlayer.isPlaying()) {
                    ringtonePlayer.stop();
                }
                finish();
            } else {
                // The URI is split at "@" and the first four characters are dropped:
                // "sip:100@host" gives "sip:100", then "100".
                String[] remoteTexts = currentCall.getRemoteAddress().asStringUriOnly().split("@");
                remoteNumber = remoteTexts[0].substring(4);
                contactNumberView.setText(remoteNumber);
                // The lookup fills remoteName and the photo views; its return value is not used
                // here.
                lookupContactName(remoteNumber);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (CoreManager.isRunning()) {
            // Only while the core runs; the event is always passed on to the default handling
            // afterwards, which closes the screen on Back.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                if (ringtonePlayer.isPlaying()) {
                    ringtonePlayer.stop();
                }
                // Same display-name rule as the missed-call record: a name over 25 characters
                // becomes 24 plus "...", otherwise the cleaned number is used.
                String dispName = "";
                if (remoteName != null && remoteName.trim().length() > 0) {
                    if (remoteName.length() > 25) {
                        dispName = remoteName.substring(0,24)+"...";
                    } else {
                        dispName = remoteName;
                    }
                } else {
                    dispName = remoteNumber.trim().replaceAll("[^0-9+]","");
                }
                Bitmap bigIcon = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.launcher_icon);
                Random rand = new Random();
                // A random id from 0 to 999, used both as the notification id and as the request
                // code, and kept so the listener can cancel it.
                notificationId = rand.nextInt(1000);
                // Tapping the notification starts this activity class again, and its onResume
                // looks up the still-ringing call.
                Intent notificationIntent = new Intent(this, getClass());
                PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                Intent intentno = new Intent();
                intentno.setAction("NO_ACTION");
                PendingIntent noPendingIntent = PendingIntent.getBroadcast(IncomingCallScreen.this, 12345, intentno, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Intent intentyes = new Intent();
                intentyes.setAction("YES_ACTION");
                PendingIntent yesPendingIntent = PendingIntent.getBroadcast(IncomingCallScreen.this, 12345, intentyes, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this, MyFirebaseMessagingService.channel(this)).setSmallIcon(R.drawable.ic_frendy);
                notBuilder.setLargeIcon(bigIcon);
                NotificationCompat.Builder textBuilder = notBuilder.setContentTitle("Incoming voice call").setSound(notification).setContentText(dispName);
                textBuilder.setContentIntent(pendingIntent);
                // Ongoing keeps it from being swiped away; auto-cancel removes it when it is
                // tapped.
                textBuilder.setOngoing(true);
                NotificationCompat.Builder finalBuilder = textBuilder.setAutoCancel(true);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, finalBuilder.build());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Queries the phone lookup table with the URL-encoded number and reads the first match's
     * display name and thumbnail URI; with no match the name becomes empty and remotePhotoUrl
     * keeps its earlier value.
     */
    private String lookupContactName(String contactNumber) {
        ContentResolver contentResolver = getContentResolver();
        Cursor phonesCursor = null;

        String contactResult = "";
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(contactNumber));
            phonesCursor = contentResolver.query(uri, new String[] {
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI}, null, null, null);

            if (phonesCursor != null && phonesCursor.getCount() > 0) {
                phonesCursor.moveToNext();
                contactResult = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                try {
                    // A failure reading the thumbnail column only clears the photo; the name
                    // already read is kept.
                    remotePhotoUrl = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
                } catch (Exception e) {
                    remotePhotoUrl = "";
                }
            }
        } finally {
            if (phonesCursor != null) {
                phonesCursor.close();
            }
        }

        // Loads the same photo into the small picture and the background image, and loading errors
        // are only printed.
        if (remotePhotoUrl != null && remotePhotoUrl.trim().length() > 0) {
            try {
                Picasso.with(getApplicationContext()).load(remotePhotoUrl).into(contactPictureView, null);
                Picasso.with(getApplicationContext()).load(remotePhotoUrl).into(callingImageBackground, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stored so the listener and onKeyDown use the contact name rather than the number.
        remoteName = contactResult;
        contactNameView.setText(contactResult);
        return contactResult;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // Power silences the ringtone and is consumed for both press and release, so no other
            // handler in this activity sees it.
            case KeyEvent.KEYCODE_POWER:
                if(ringtonePlayer.isPlaying()) {
                    ringtonePlayer.stop();
                }
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStop() {
        try {
            // Unregistering a receiver that is not registered throws, and the exception is
            // ignored.
            unregisterReceiver(lockReceiver);
        } catch (Exception e) {
        }
        super.onStop();
    }
}
