package com.obrovan;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.PreferenceStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for runs and tests: the stand-in back-end, the services and activities the app starts, the main looper. */
public final class Host {
    public static StubServer server;

    private Host() {
    }

    /** Starts the stand-in back-end once and points the app's remote config at it; this device has no Google ad service. */
    public static StubServer server() {
        if (server == null) {
            server = StubServer.start();
        }
        AppConstants.rawContentBase = server.baseUrl() + "/";
        shadowOf(app()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, advancing its clock with real time, until the condition holds. */
    public static void until(String what, BooleanSupplier condition) {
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
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Opens the next activity the app started (running the services it asked for first), or null when there is none. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        runServices();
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
        String account = s.createAccount(mobile);
        PreferenceStore prefs = new PreferenceStore(app());
        prefs.setGae(s.host());
        prefs.setAccountNo(account);
        prefs.setUsername(mobile);
        prefs.setCountryCode(countryCode);
    }

    public static Context context() {
        return app();
    }

    public static Looper mainLooper() {
        return Looper.getMainLooper();
    }
}
