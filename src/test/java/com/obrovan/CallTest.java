package com.obrovan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obrovan.calllog.CallLogDatabase;
import com.obrovan.frendyLibs.AccountManager;
import com.obrovan.frendyLibs.AppHelper2;
import com.obrovan.frendyLibs.CoreManager;
import com.obrovan.frendyLibs.frendyLibService;
import com.obrovan.frendySupportMods.CallLogEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.linphone.core.LinphoneCall.State.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * Kept so stopCore can destroy the service each test starts.
     */
    private ServiceController<frendyLibService> service;
    private Home_4 home;
    private LinphoneCore core;

    @Before
    public void registeredHome() throws Exception {
        Host.server();
        Launcher_1.callLogs.clear();
        Host.registered("44", "7700900123");
        Robolectric.buildService(frendyLibService.class).create().destroy();
        service = Robolectric.buildService(frendyLibService.class, new Intent(Intent.ACTION_MAIN)).create().startCommand(0, 1);
        AppHelper2.SipAccountBuilder account = new AppHelper2.SipAccountBuilder(Host.context());
        account.username = "447700900123";
        account.password = "secret";
        account.domain = "sip.local";
        account.proxy = "sip.local";
        account.registerEnabled = true;
        account.saveNewAccount();
        home = Robolectric.buildActivity(Home_4.class).setup().get();
        core = CoreManager.getCore();
    }

    @After
    public void stopCore() {
        service.destroy();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Runs pending services, then takes started intents in order until one targets type. Intents
     * for other activities are dropped on the way, and running out fails the assertion.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type) {
        Host.runServices();
        Intent i;
        do {
            i = shadowOf(Host.app()).getNextStartedActivity();
        } while (i != null && !i.getComponent().getClassName().equals(type.getName()));
        assertNotNull(type.getSimpleName() + " started", i);
        return Robolectric.buildActivity(type, i).setup();
    }

    /**
     * Sends down, move and up 100 ms apart at y 500, starting at x 1000; dx -2000 ends the drag at
     * x -1000.
     */
    private static void drag(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, 500, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 1000 + dx, 500, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 1000 + dx, 500, 0));
    }

    /**
     * Starts an outgoing call from home, has the core answer it, and returns once media flows.
     */
    private LinphoneCall answeredCall(String number) {
        home.startCall(number, "Ann", null);
        LinphoneCall call = core.getCurrentCall();
        core.remoteAnswer(call);
        Host.until("in call", () -> call.getState() == StreamsRunning);
        return call;
    }

    @Test
    public void outgoingCallFromHome() {
        home.startCall("+44 7700 900456", "Ann", null);
        LinphoneCall call = core.getCurrentCall();
        // Spaces are removed from the dialed number and the account's domain is appended.
        assertEquals("sip:+447700900456@sip.local", call.getRemoteAddress().asStringUriOnly());
        ActivityController<CallingScreen> controller = open(CallingScreen.class);
        CallingScreen screen = controller.get();
        assertEquals("Ann", text(screen, R.id.txtName));
        assertEquals("+447700900456", text(screen, R.id.txtPhone));
        core.remoteRinging(call, true);
        Host.until("dialing", () -> "Dialing".equals(text(screen, R.id.txtCallType)));
        core.remoteAnswer(call);
        Host.until("connected", () -> "Connected".equals(text(screen, R.id.txtCallType)));
        // A full second in the call keeps the logged duration off "00:00", which is asserted
        // below.
        Host.until("a second in call", () -> call.getDuration() >= 1);

        screen.findViewById(R.id.imgMute).performClick();
        screen.findViewById(R.id.imgSpeaker).performClick();
        assertTrue(core.isMicMuted() && core.isSpeakerEnabled());
        View pauseLit = screen.findViewById(R.id.relLayForPause);
        screen.findViewById(R.id.imgPause).performClick();
        Host.until("paused", () -> call.getState() == Paused);
        assertEquals("Paused", text(screen, R.id.txtCallType));
        assertEquals(View.VISIBLE, pauseLit.getVisibility());
        // One-element array so the listener can write to it; -1 stays if Resuming is never seen.
        int[] whileResuming = {-1};
        core.addListener(new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall c, LinphoneCall.State state, String message) {
                if (state == Resuming) whileResuming[0] = pauseLit.getVisibility();
            }
        });
        screen.findViewById(R.id.imgPause).performClick();
        Host.until("resumed", () -> call.getState() == StreamsRunning);
        // The pause highlight must already be hidden during Resuming, not only once streams run
        // again.
        assertEquals(View.INVISIBLE, whileResuming[0]);

        screen.findViewById(R.id.imgHangUp).performClick();
        Host.until("call screen closed", screen::isFinishing);
        assertEquals(0, core.getCallsNb());
        // The call log is read only after the screen has been paused, stopped and destroyed.
        controller.pause().stop().destroy();
        CallLogEntry recent = Launcher_1.callLogs.get(0);
        assertEquals("+447700900456", recent.number);
        assertNotEquals("00:00", recent.duration);
        try (Cursor c = new CallLogDatabase(Host.context()).getRecentCalls()) {
            assertTrue(c.moveToFirst());
            assertEquals("+447700900456", c.getString(c.getColumnIndex("phonenumber")));
            assertEquals(0, c.getInt(c.getColumnIndex("status")));
        }
        // A new call answered after the first screen finished must not change that finished
        // screen's label.
        answeredCall("447700900777");
        assertEquals("Hanging up", text(screen, R.id.txtCallType));
    }

    @Test
    public void incomingCallsAnsweredDeclinedAndMissed() throws Exception {
        LinphoneCall call = core.receiveCall("sip:447700900999@sip.local");
        // Gives the incoming call time to reach the app before the ringing screen is looked for.
        Host.pump(100);
        IncomingCall ringing = open(IncomingCall.class).get();
        assertEquals("447700900999", text(ringing, R.id.contact_number));
        // Accept is dragged 2000 px left; decline below is dragged 2000 px right.
        drag(ringing.findViewById(R.id.accept), -2000);
        CallingScreen screen = open(CallingScreen.class).get();
        Host.until("answered", () -> call.getState() == StreamsRunning);
        assertEquals("Connected", text(screen, R.id.txtCallType));
        assertEquals("447700900999", text(screen, R.id.txtPhone));
        core.remoteHangUp(call);
        Host.until("call screen closed", screen::isFinishing);

        LinphoneCall declined = core.receiveCall("sip:447700900777@sip.local");
        Host.pump(100);
        IncomingCall second = open(IncomingCall.class).get();
        drag(second.findViewById(R.id.decline), 2000);
        Host.until("declined", () -> declined.getState() == CallReleased);
        assertTrue(second.isFinishing());

        LinphoneCall missed = core.receiveCall("sip:447700900888@sip.local");
        Host.pump(100);
        ActivityController<IncomingCall> third = open(IncomingCall.class);
        // A pause and resume of the ringing screen must not stop it closing on the remote hang-up.
        third.pause().resume();
        core.remoteHangUp(missed);
        Host.until("ringing stopped", third.get()::isFinishing);
        CallLogEntry entry = Launcher_1.callLogs.get(0);
        assertEquals("447700900888", entry.number);
        // A missed call is logged with a zero duration and a count of one.
        assertEquals("00:00", entry.duration);
        assertEquals(1, entry.count);
    }

    @Test
    public void bluetoothHeadsetTakesTheCallAudio() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        // Clearing the static instance lets the rebuilt Home_4 create a new AccountManager after
        // the headset proxy is set.
        ReflectionHelpers.setStaticField(AccountManager.class, "instance", null);
        home = Robolectric.buildActivity(Home_4.class).setup().get();
        AudioManager audio = Host.app().getSystemService(AudioManager.class);
        LinphoneCall call = answeredCall("447700900456");
        CallingScreen screen = open(CallingScreen.class).get();
        screen.findViewById(R.id.imgBluetooth).performClick();
        // With the headset profile but no connected device, the button only shows a toast.
        assertEquals("No bluetooth device", ShadowToast.getTextOfLatestToast());
        core.remoteHangUp(call);
        Host.until("call screen closed", screen::isFinishing);

        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:AA:BB"));
        answeredCall("447700900456");
        CallingScreen second = open(CallingScreen.class).get();
        // A connected headset takes the audio as soon as the call is answered; the button then
        // toggles to speaker and back.
        assertTrue(audio.isBluetoothScoOn());
        second.findViewById(R.id.imgBluetooth).performClick();
        assertTrue(!audio.isBluetoothScoOn() && core.isSpeakerEnabled());
        second.findViewById(R.id.imgBluetooth).performClick();
        assertTrue(audio.isBluetoothScoOn() && !core.isSpeakerEnabled());
        second.findViewById(R.id.imgHangUp).performClick();
        Host.until("call screen closed", second::isFinishing);
        // Hanging up turns Bluetooth SCO off.
        assertFalse(audio.isBluetoothScoOn());
    }

    @Test
    public void receiversRefreshRegistersAndHoldCallsForGsm() {
        int refreshed = core.getRefreshRegistersCount();
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast; one connectivity change must refresh registration exactly once.
        ShadowLooper.idleMainLooper();
        assertEquals(refreshed + 1, core.getRefreshRegistersCount());

        LinphoneCall call = answeredCall("447700900456");
        Host.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        // An off-hook GSM state pauses the SIP call in progress.
        Host.until("held for the GSM call", () -> call.getState() == Paused);
    }

    @Test
    public void returningFromTheCallScreenWithACallUpReopensIt() {
        answeredCall("447700900456");
        Intent callScreen = open(CallingScreen.class).getIntent();
        // Result code 1 with Transfer false, while a call is up, must start the call screen again.
        shadowOf(home).receiveResult(callScreen, 1, new Intent().putExtra("Transfer", false));
        assertNotNull(open(CallingScreen.class));
    }

    @Test
    public void callScreenBackGoesHomeAndPausingLetsTheScreenOn() {
        answeredCall("447700900456");
        ActivityController<CallingScreen> controller = open(CallingScreen.class);
        CallingScreen screen = controller.get();
        // Read by reflection, so renaming the private wakeLock field breaks this test.
        PowerManager.WakeLock proximity = ReflectionHelpers.getField(screen, "wakeLock");
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // A reading of 0 against a maximum range of 5 counts as near, which must acquire the
        // proximity lock.
        shadowOf(sensor).setMaximumRange(5f);
        screen.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[]{0f}).setTimestamp(1).build());
        assertTrue(proximity.isHeld());
        // Back is consumed and starts a home-category intent.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        controller.pause();
        // Pausing the screen must release the proximity lock.
        assertFalse(proximity.isHeld());
    }
}
