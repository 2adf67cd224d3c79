package com.obrovan.frendyLibs;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.mediastream.Log;

/**
 * Owns the single SIP core. frendyLibService creates it on start and destroys it on stop; its accounts stay in
 * the core's settings file.
 */
public final class CoreManager {
	private static volatile CoreManager instance;
	private static Context appContext;
	private final Context context;
	private final LinphoneCore core;
	private boolean autoAnswer;

	private CoreManager(Context context) {
		this.context = context;
		// Accounts live in this settings file, so they come back when the core is recreated.
		core = LinphoneCoreFactory.instance().createLinphoneCore(null, context.getFilesDir() + "/.linphonerc", null, null, context);
	}

	static synchronized void createAndStart(Context context) {
		// Keeps the application context, not the service, so initialize can recreate the core
		// after the service stops.
		appContext = context.getApplicationContext();
		// A second start while a core exists does nothing.
		if (instance == null) instance = new CoreManager(appContext);
	}

	static synchronized void destroy() {
		// Anyone who fetched the core before this call now holds a destroyed core.
		if (instance != null) instance.core.destroy();
		instance = null;
	}

	/** Recreates the core after a stop, as long as the service has run once in this process. */
	public static synchronized void initialize() {
		if (instance == null && appContext != null) createAndStart(appContext);
	}

	public static boolean isInitialized() { return instance != null; }
	public static boolean isInstantiated() { return instance != null; }
	public static boolean isRunning() { return instance != null; }
	public static boolean isCallActive() { return instance != null && instance.core.getCallsNb() > 0; }

	public static CoreManager getInstance() {
		// The volatile field is read once, so a concurrent destroy cannot null it between the
		// check and the return.
		CoreManager m = instance;
		if (m == null) throw new IllegalStateException("The SIP core has not been started");
		return m;
	}

	public static LinphoneCore getCoreOrNull() {
		CoreManager m = instance;
		return m == null ? null : m.core;
	}

	public static LinphoneCore getCore() { return getInstance().core; }

	public Context getContext() { return context; }

	public String getUserAgent() { return "FrendyAndroid (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")"; }

	/** Calls sip:number@domain, the domain being that of the default account. */
	public void placeCall(String number, String displayName) {
		LinphoneProxyConfig account = core.getDefaultProxyConfig();
		if (account == null) {
			Log.e("No SIP account to call ", number);
			return;
		}
		try {
			// The number is used as given, with no country code or cleanup added.
			LinphoneAddress to = LinphoneCoreFactory.instance().createLinphoneAddress("sip:" + number + "@" + account.getDomain());
			to.setDisplayName(displayName);
			core.invite(to);
		} catch (LinphoneCoreException e) {
			Log.e(e);
		}
	}

	public boolean acceptCall(LinphoneCall call, LinphoneCallParams params) {
		try {
			core.acceptCallWithParams(call, params);
			return true;
		} catch (LinphoneCoreException e) {
			Log.e(e);
			return false;
		}
	}

	public void setAutoAnswer(boolean autoAnswer) { this.autoAnswer = autoAnswer; }

	/** The speaker takes the call's audio from a Bluetooth headset. */
	public void routeAudioToSpeaker(boolean speaker) {
		// Bluetooth is stopped before the speaker turns on. Turning it off does not bring
		// Bluetooth back.
		if (speaker) AccountManager.getInstance().stopBluetooth();
		core.enableSpeaker(speaker);
	}

	public void adjustVolume(int direction) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
				direction < 0 ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}

	public void onConnectivityChanged() { core.refreshRegisters(); }

	/** A GSM call going off hook (idle false) puts every SIP call on hold. */
	public static void setPhoneIdle(boolean idle) {
		LinphoneCore lc = getCoreOrNull();
		// Going idle again does not resume the paused calls.
		if (!idle && lc != null) lc.pauseAllCalls();
	}
}
