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
	public String cardId;
	public String cardStatus;
	RelativeLayout cardLayout;
	public LoadingDialog progress;
	
	/**
	 * Leaves cardLayout null, so callbacks that hide it need the four-argument constructor.
	 */
	public SavedCardManager(FragmentActivity activity, String cardId, String cardStatus) {
		this.activity = activity;
		this.cardId = cardId;
		this.cardStatus = cardStatus;
	}

	public SavedCardManager(FragmentActivity activity, String cardId, String cardStatus, RelativeLayout l) {
		this.activity = activity;
		this.cardId = cardId;
		this.cardStatus = cardStatus;
		this.cardLayout = l;
	}

	public void getCardDetails() {
		new Retrofit.Builder().baseUrl(cardId).build().create(APIService.class)
				.initRequestWithParam(ApiConfig.encodeBase64(cardStatus)).enqueue(new CardDeleteCallback(this));
	}
}
