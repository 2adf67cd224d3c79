package com.obrovan.frendyLibs;

/**
 * Bluetooth audio route for the call screen. No headset is handled, so audio stays on the
 * earpiece or speaker.
 */
public final class AccountManager {
	private static AccountManager instance;
	private boolean initialised;

	public static synchronized AccountManager getInstance() {
		if (instance == null) instance = new AccountManager();
		return instance;
	}

	public boolean isLoggedIn() { return initialised; }

	public void login() { initialised = true; }

	public boolean isBluetoothHeadsetAvailable() { return false; }

	public boolean routeAudioToBluetooth() { return false; }

	public boolean isUsingBluetoothAudioRoute() { return false; }

	public void stopBluetooth() {}
}
