package com.obrovan;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.PreferenceStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for runs and tests: the stand-in back-end, the services and activities the app starts, the main looper. */
public final class Host {
    /**
     * Started once and then shared by every test in the JVM.
     */
    public static StubServer server;
    /**
     * Keyed by class name, so a service started again replaces the earlier controller.
     */
    private static final java.util.Map<String, ServiceController<?>> services = new java.util.HashMap<>();

    private Host() {
    }

    /** Starts the stand-in back-end once and points the app's remote config at it; this device has no Google ad service. */
    public static StubServer server() {
        if (server == null) {
            server = StubServer.start();
        }
        // Set on every call, not only the first, so each test points the app at the server.
        AppConstants.rawContentBase = server.baseUrl() + "/";
        shadowOf(app()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, advancing its clock with real time, until the condition holds. */
    public static void until(String what, BooleanSupplier condition) {
        // A wall-clock limit of 15 s; the timeout names what was awaited.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    /** Lets the network and the main looper run for about the given time. */
    public static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        // Advances the looper clock by 20 ms, then sleeps 20 ms of real time, so looper time keeps
        // pace with the network threads.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates and starts each service the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                services.put(type.getName(), Robolectric.buildService(type, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        // Runs the work the services posted while starting.
        ShadowLooper.idleMainLooper();
    }

    /** Destroys each service that the app stopped and the host started, as the system would. */
    public static void stopServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            ServiceController<?> service = services.remove(intent.getComponent().getClassName());
            // The map outlives a test, so a controller from another test's application is skipped
            // rather than destroyed.
            if (service != null && service.get().getApplication() == app()) {
                service.destroy();
            }
        }
    }

    /** Opens the next activity the app started (running the services it asked for first), or null when there is none. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        runServices();
        // Services are run first, so an activity that needs them finds them created.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the activities the app starts until one of the given class is in front. */
    public static <T extends Activity> T open(Class<T> type) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Activity activity = next();
            if (type.isInstance(activity)) {
                return type.cast(activity);
            }
            // Only an empty queue waits; an activity of another type is passed over at once.
            if (activity == null) {
                step();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " was started");
    }

    /** Stores a registered account as a finished registration leaves it. */
    public static void registered(String countryCode, String number) {
        StubServer s = server();
        String mobile = countryCode + number;
        // Registration as the server sees it, with preferences written to match.
        String account = s.createAccount(mobile);
        PreferenceStore prefs = new PreferenceStore(app());
        prefs.setGae(s.host());
        prefs.setAccountNo(account);
        prefs.setUsername(mobile);
        prefs.setCountryCode(countryCode);
    }

    /** Buys a virtual number the app's own way: PaymentOptions with a saved card that pays, then OK on its confirmation. */
    public static void buyNumber(String credits, String numberId) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("CardDetailsSaveInApp", "true")
                .putString("CardDetailsSaveInStripe", "true").putString("CardNumber", "4242424242424242").commit();
        server().setBillingPays(true);
        Intent buy = new Intent(app(), PaymentOptions.class).putExtra("PageName", "DIDNumber").putExtra("Credits", credits)
                .putExtra("LocalPrice", "").putExtra("DIDNumberID", numberId);
        Robolectric.buildActivity(PaymentOptions.class, buy).setup().get().findViewById(R.id.layout_cards).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    /** Grants what the activity last asked for and answers its onRequestPermissionsResult, as the system dialog would. */
    public static void grantRequested(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Drops the activity the request started, so later checks of started activities don't see
        // it.
        shadowOf(app()).getNextStartedActivity();
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        // Every requested permission is reported as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, android.content.pm.PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    /** The device's contacts provider, holding no contacts. */
    public static void noContacts() {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // An empty cursor with the asked columns; a null projection gives no columns.
                return new MatrixCursor(projection == null ? new String[0] : projection);
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** An incoming SMS as the phone delivers it: SMS_RECEIVED with one 3GPP PDU (UCS-2 text). */
    public static void sms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // An odd number of digits is padded with F: "123" becomes "123F".
        String digits = from.length() % 2 == 0 ? from : from + "F";
        pdu.write(0);
        pdu.write(4);
        // The address length counts digits, not bytes, and excludes the padding.
        pdu.write(from.length());
        pdu.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written with the second digit in the high nibble: "1234" gives 0x21,
            // 0x43.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The last byte is the body length in bytes, two per character in UTF-16BE: "hi" gives 4.
        pdu.write(new byte[]{0, 8, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0, (byte) body.length}, 0, 10);
        pdu.write(body, 0, body.length);
        app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        ShadowLooper.idleMainLooper();
    }

    /** A PHONE_STATE broadcast as the phone sends it for a call (number only while ringing). */
    public static void phoneState(String state, String number) {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Runs the receivers before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    public static Context context() {
        return app();
    }

    public static Looper mainLooper() {
        return Looper.getMainLooper();
    }
}
