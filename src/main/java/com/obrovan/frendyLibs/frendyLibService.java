package com.obrovan.frendyLibs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps the SIP core alive: creates it when started, destroys it when stopped.
 */
public class frendyLibService extends Service {
	private static final String CHANNEL = "sip";
	private static volatile frendyLibService instance;

	public static boolean isRunning() { return instance != null; }

	public static boolean isReady() { return instance != null && CoreManager.isInstantiated(); }

	@Override
	public void onCreate() {
		super.onCreate();
		// The core exists before instance is set, so isRunning is never true without a core.
		CoreManager.createAndStart(this);
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// From Android O a started service must go foreground with a channel. Older versions run
		// it as a plain service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence label = getApplicationInfo().loadLabel(getPackageManager());
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL, label, NotificationManager.IMPORTANCE_LOW));
			startForeground(1, new Notification.Builder(this, CHANNEL)
					.setSmallIcon(android.R.drawable.sym_action_call).setContentTitle(label).build());
		}
		// The system restarts the service after a kill, and the core is then created again in
		// onCreate.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Cleared first, so isRunning reports false before the core is destroyed.
		instance = null;
		CoreManager.destroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
