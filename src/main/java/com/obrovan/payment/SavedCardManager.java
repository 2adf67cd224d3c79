/*
 * Holds what a saved-card delete needs and sends it: deleteCard posts the Base64-encoded delete
 * URL to the Retrofit service at baseUrl and hands the reply to CardDeleteCallback, which clears
 * the stored card and hides cardLayout.
 */
package com.obrovan.payment;

import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.ApiConfig;
import com.obrovan.frendySupportMods.LoadingDialog;

import retrofit2.Retrofit;

/**
 * this class manages the payment details functions.
 */
public final class SavedCardManager {
	public FragmentActivity activity;
	public String baseUrl;
	public String deleteUrl;
	/**
	 * Left null by the three-argument constructor, in which case a successful delete throws inside
	 * the callbacks.
	 */
	RelativeLayout cardLayout;
	public LoadingDialog progress;
	
	public SavedCardManager(FragmentActivity activity, String baseUrl, String deleteUrl) {
		this.activity = activity;
		this.baseUrl = baseUrl;
		this.deleteUrl = deleteUrl;
	}

	public SavedCardManager(FragmentActivity activity, String baseUrl, String deleteUrl, RelativeLayout cardLayout) {
		this.activity = activity;
		this.baseUrl = baseUrl;
		this.deleteUrl = deleteUrl;
		this.cardLayout = cardLayout;
	}

	public void deleteCard() {
		new Retrofit.Builder().baseUrl(baseUrl).build().create(APIService.class)
				.initRequestWithParam(ApiConfig.encodeBase64(deleteUrl)).enqueue(new CardDeleteCallback(this));
	}
}
