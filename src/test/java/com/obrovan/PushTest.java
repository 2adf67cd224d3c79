package com.obrovan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.obrovan.Firebase.MyFirebaseInstanceIDService;
import com.obrovan.Firebase.MyFirebaseMessagingService;
import com.obrovan.calllog.CallLogDatabase;
import com.obrovan.frendyLibs.CoreManager;
import com.obrovan.frendyLibs.frendyLibService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(Host.app());

    @Before
    public void reset() {
        Host.server();
        Robolectric.buildService(frendyLibService.class).create().destroy();
        MyFirebaseMessagingService.coreListener = null;
        AppConstants.isReady = false;
    }

    @Test
    public void domainPushSetsTheGatewayHost() {
        push("type", "10", "domain", "gw.example:8443");
        assertEquals("gw.example:8443", new PreferenceStore(Host.app()).getGae());
    }

    @Test
    public void callInfoPushShowsCostDurationBalanceAndNumberOnlyInFront() {
        push("type", "9", "duration", "3", "called_number", "94771234567", "call_cost", "1.20", "balance", "12.5", "flash_message", "Thanks");
        // With no task in front, the call info push opens nothing.
        assertNull(Host.next());
        inFront();
        push("type", "9", "duration", "3", "called_number", "94771234567", "call_cost", "1.20", "balance", "12.5", "flash_message", "Thanks");
        Activity info = Host.next();
        assertTrue(info instanceof FCMNotificationCallInfo);
        assertEquals("Call cost: 1.20\nDuration: 3 min", text(info, R.id.txtCostDuration));
        // A balance of "12.5" is shown with two decimals.
        assertEquals("Balance: 12.50", text(info, R.id.txtBalance));
        assertEquals("Called: +94771234567", text(info, R.id.txtCalledNumber));
        assertEquals("Thanks", text(info, R.id.txtFlashMessage));
    }

    @Test
    public void messagePushInBackgroundIsStoredAndItsNotificationOpensMessageCenter() {
        push("type", "1", "title", "Recharge", "message", "10 credits added");
        assertEquals(1, new CallLogDatabase(Host.app()).countMessages());
        assertEquals(1, defaults.getInt("messagecount", 0));
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Recharge", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification must use a channel that was actually created, or it is not shown on
        // newer Android.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals(MessageCenter.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messagePushInFrontOpensTheTextOrTheImageDialog() throws Exception {
        inFront();
        push("type", "2", "title", "Hello", "message", "A friend joined");
        Activity dialog = Host.next();
        assertTrue(dialog instanceof FCMNotification);
        assertEquals("A friend joined", text(dialog, R.id.txtMessage));
        // Port 0 picks a free port; the server stops once push returns, so the image is fetched
        // during the push.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", ex -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        images.start();
        try {
            push("type", "5", "title", "A gift", "message", "See it", "image", "http://127.0.0.1:" + images.getAddress().getPort() + "/gift.png");
        } finally {
            images.stop(0);
        }
        dialog = Host.next();
        assertTrue(dialog instanceof FCMNotificationImage);
        assertEquals("A gift", text(dialog, R.id.txtHeading));
        // Messages shown in front do not add to the unread count.
        assertEquals(0, defaults.getInt("messagecount", 0));
    }

    @Test
    public void messageCenterListsTheNewest20FirstWithTheirTypeAndClearsTheCount() {
        // Types cycle as i % 6 + 1, so m21 has type 21 % 6 + 1 = 4, which sets the colour and icon
        // checked below.
        for (int i = 1; i <= 21; i++) push("type", String.valueOf(i % 6 + 1), "title", "m" + i, "message", "body");
        assertEquals(21, defaults.getInt("messagecount", 0));
        MessageCenter center = Robolectric.buildActivity(MessageCenter.class).setup().get();
        RecyclerView list = center.findViewById(R.id.messageCenterRV);
        Host.until("messages listed", () -> list.getAdapter() != null && list.getChildCount() > 0);
        // Only the newest 20 of the 21 messages are listed, newest first.
        assertEquals(20, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("m21", text(first, R.id.txtMessageTop));
        assertEquals(0xff25b7d3, ((ColorDrawable) first.findViewById(R.id.RelLayColorForMessage).getBackground()).getColor());
        assertEquals(R.drawable.tickets, shadowOf(((ImageView) first.findViewById(R.id.imgForMessage)).getDrawable()).getCreatedFromResId());
        // Opening the message center resets the count to 0.
        assertEquals(0, defaults.getInt("messagecount", -1));
    }

    @Test
    public void callPushOpensTheIncomingScreenAndAcceptOpensTheCallScreen() throws Exception {
        LinphoneCall call = ring();
        IncomingCallScreen screen = Host.open(IncomingCallScreen.class);
        assertEquals("94771234567", text(screen, R.id.contact_number));
        // Accept is swiped 2000 px to the left and decline 2000 px to the right.
        swipe(screen.acceptButton, -2000);
        Host.pump(100);
        assertEquals(CallingScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
    }

    @Test
    public void unansweredCallIsLoggedAsMissedOnceAndDeclineEndsTheCall() throws Exception {
        LinphoneCall call = ring();
        Host.until("incoming screen", () -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        ActivityController<IncomingCallScreen> screen = Robolectric.buildActivity(IncomingCallScreen.class, shadowOf(Host.app()).getNextStartedActivity()).setup();
        // A pause and resume must not log the missed call a second time.
        screen.pause().resume();
        CoreManager.getCore().remoteHangUp(call);
        Host.pump(100);
        assertTrue(screen.get().isFinishing());
        assertEquals(1, Host.app().getSharedPreferences("FrendyStore", Context.MODE_PRIVATE).getInt("missedCallCount", 0));
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(5870);
        assertEquals("Frendy missed voice calls", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        try (android.database.Cursor c = new CallLogDatabase(Host.app()).getRecentCalls()) {
            assertTrue(c.moveToFirst());
            assertEquals("94771234567", c.getString(c.getColumnIndex("phonenumber")));
            // A call that was never answered is logged with duration "00:00".
            assertEquals("00:00", c.getString(c.getColumnIndex("duration")));
        }

        call = ring();
        IncomingCallScreen second = Host.open(IncomingCallScreen.class);
        swipe(second.declineButton, 2000);
        Host.pump(100);
        assertTrue(second.isFinishing());
        assertEquals(LinphoneCall.State.CallReleased, call.getState());
    }

    @Test
    public void ringingScreenClosedByBackAndReopenedFromItsNotificationCountsTheMissedCallOnce() throws Exception {
        LinphoneCall call = ring();
        Host.until("incoming screen", () -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        ActivityController<IncomingCallScreen> first = Robolectric.buildActivity(IncomingCallScreen.class, shadowOf(Host.app()).getNextStartedActivity()).setup();
        // Back goes through both the key handler and onBackPressed before the screen is destroyed.
        first.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        first.get().onBackPressed();
        first.pause().stop().destroy();
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification ringing = shadowOf(nm).getAllNotifications().stream()
                .filter(n -> "Incoming voice call".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        // Reopening from the ringing notification must not count the call again when it is hung
        // up.
        Robolectric.buildActivity(IncomingCallScreen.class, shadowOf(ringing.contentIntent).getSavedIntent()).setup();
        CoreManager.getCore().remoteHangUp(call);
        Host.pump(100);
        assertEquals(1, Host.app().getSharedPreferences("FrendyStore", Context.MODE_PRIVATE).getInt("missedCallCount", 0));
    }

    @Test
    public void eachCallPushLeavesOneListenerThatOpensOneScreenForOneCall() throws Exception {
        push("type", "7");
        Host.runServices();
        Host.until("listener", () -> MyFirebaseMessagingService.coreListener != null);
        Object first = MyFirebaseMessagingService.coreListener;
        push("type", "7");
        Host.runServices();
        // A second call push replaces the listener instead of adding one.
        Host.until("second listener", () -> MyFirebaseMessagingService.coreListener != first);
        CoreManager.getCore().receiveCall("sip:94771234567@sip.local");
        Host.pump(200);
        assertEquals(IncomingCallScreen.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        // One call opens exactly one screen.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        CoreManager.getCore().receiveCall("sip:94770000000@sip.local");
        Host.pump(200);
        // The listener serves one call only, so a second call opens nothing.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void refreshedTokenIsStoredAndRegisteredOnHomesNextResume() {
        Host.registered("94", "771230008");
        // Sets the token that onTokenRefresh reads and stores.
        FirebaseInstanceId.getInstance().token = "token-g6";
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals("token-g6", defaults.getString("FCMToken", null));
        // The service is left running so Home_4's resume can register the token under "94" +
        // "771230008".
        Robolectric.buildService(frendyLibService.class).create();
        Robolectric.buildActivity(Home_4.class).setup();
        Host.until("token registered", () -> "token-g6".equals(Host.server.pushToken("94771230008")));
    }

    private static void push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static void inFront() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(Host.app(), Home_4.class);
        List<ActivityManager.RunningTaskInfo> tasks = Collections.singletonList(task);
        // The top task's activity tells the service the app is in front.
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /** A call push with the app in the background, then the call it announced. */
    private static LinphoneCall ring() throws Exception {
        Object before = MyFirebaseMessagingService.coreListener;
        push("type", "7");
        Host.runServices();
        // Waits for the new listener, so the call cannot arrive before anything is listening for
        // it.
        Host.until("call listener", () -> MyFirebaseMessagingService.coreListener != before);
        return CoreManager.getCore().receiveCall("sip:94771234567@sip.local");
    }

    private static void swipe(View button, float dx) {
        long t = SystemClock.uptimeMillis();
        // No ACTION_UP is sent, so the move alone must trigger the button.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 1000 + dx, 0, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
