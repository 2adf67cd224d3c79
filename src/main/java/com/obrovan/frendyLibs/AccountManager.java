package com.obrovan.frendyLibs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

/**
 * Bluetooth audio route for the call screen: a connected headset (headset profile) takes the
 * call's audio over SCO.
 */
public final class AccountManager implements BluetoothProfile.ServiceListener {
	private static AccountManager instance;
	private AudioManager audioManager;
	private BluetoothHeadset headset;

	/**
	 * The singleton is created lazily. audioManager stays null until initBluetooth runs, so
	 * isInitialized reports false until then.
	 */
	public static synchronized AccountManager getInstance() {
		if (instance == null) instance = new AccountManager();
		return instance;
	}

	public boolean isInitialized() { return audioManager != null; }

	/** Takes the audio manager and asks the adapter for the headset profile proxy. */
	public void initBluetooth() {
		Context context = CoreManager.getInstance().getContext();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// On a device without a Bluetooth adapter no proxy is requested, headset stays null and no
		// headset is ever reported available.
		if (adapter != null) adapter.getProfileProxy(context, this, BluetoothProfile.HEADSET);
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) { headset = (BluetoothHeadset) proxy; }

	@Override
	public void onServiceDisconnected(int profile) { headset = null; }

	public boolean isBluetoothHeadsetAvailable() { return headset != null && !headset.getConnectedDevices().isEmpty(); }

	/** Takes the call off the speaker and starts the SCO link to the headset. */
	public boolean routeAudioToBluetooth() {
		// A non-null headset means initBluetooth already ran, so audioManager is set for the calls
		// below.
		if (!isBluetoothHeadsetAvailable()) return false;
		// The speaker route is dropped before SCO starts so the call does not stay on the
		// loudspeaker.
		CoreManager.getInstance().routeAudioToSpeaker(false);
		audioManager.setBluetoothScoOn(true);
		audioManager.startBluetoothSco();
		return true;
	}

	public boolean isUsingBluetoothAudioRoute() { return audioManager != null && audioManager.isBluetoothScoOn(); }

	public void stopBluetooth() {
		// This returns early when init never ran or SCO is off, so callers need no check of their
		// own.
		if (!isUsingBluetoothAudioRoute()) return;
		audioManager.stopBluetoothSco();
		audioManager.setBluetoothScoOn(false);
	}
}
