/*
 * Shows one country's details screen: the country name, dialing code and flag resource come from
 * the launching intent and fill the header views. The screen then loads that country's special
 * packs and deals from the server into a list sized to its full height, or shows a coming-soon
 * card when none come back. A rate panel takes a typed number, prefixes the dialing code and
 * passes it to checkCallRate while startRotateAnimation spins the check button. Clicking the
 * button while the result panel is visible slides the request panel back in. Leaving the screen
 * clears search state held in CountryList's static fields.
 */
package com.obrovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obrovan.callrate.CallRateInfo;
import com.obrovan.callrate.CallRateCallback;
import com.obrovan.adapters.PackDealAdapter;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.ApiConfig;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.TalkPreferenceStore;
import com.obrovan.model.PackDeal;
import okhttp3.ResponseBody;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Each onCreate assigns the public static fields, so afterwards they refer to the views of the
 * most recently created instance.
 */
public class CountryDetails extends AppCompatActivity {
	public static TextView balanceMinutesText;
	public static TextView minutesInTenCreditsText;
	public static TextView ratePerMinuteText;
	public static TextView numberSearchText;
	/**
	 * The dialing code plus the typed digits, rebuilt on each rate request; being static, it keeps
	 * the last requested number across instances.
	 */
	public static String phoneNumber = "";
	LinearLayout backArrowLayout;
	ImageView flagImage;
	ImageView blurredFlagImage;
	TextView countryNameText, headerText;
	/*---------------------------Data reterive from intent ------------*/
	String countryName, countryPhoneCode;
	/**
	 * A drawable resource id passed in the intent; Picasso loads it into both flag views.
	 */
	int flagId;
	TextView countryCodeText;
	ApiConfig apiConfig;
	PreferenceStore preferenceStore;
	TalkPreferenceStore talkPreferenceStore;
	Context context;
	Button addCreditsButton;
	String packsAndDealsPath;
	/**
	 * Holds special packs first and then deals, in server order; it is cleared before the request
	 * so the adapter sees only this response.
	 */
	List<PackDeal> packDeals;
	public static LinearLayout responseLayout;
	public static LinearLayout requestLayout;
	public static EditText numberEdit;
	public static ImageView checkRateButton;
	/**
	 * It is null until startRotateAnimation first runs, and each call replaces it; the reset
	 * branch starts a spin before cancelling, so it is set there.
	 */
	public static Animation rotateAnimation;
	/**
	 * Its callbacks do nothing; it is attached to every rotation animation.
	 */
	Animation.AnimationListener animationListener;
	ListView packDealList;
	CardView comingSoonCard;
	public static Activity activity;
	PackDealAdapter packDealAdapter;
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Status bar colouring and the explode enter transition both use API 21 window features,
		// so both are gated on SDK 21.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#e06400"));
		}

		setContentView(R.layout.country_details_activity);
		if (Build.VERSION.SDK_INT >= 21) {
			Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.explode);
			getWindow().setEnterTransition(transition);
		}
		// A static handle to the current instance, overwritten by each new CountryDetails.
		activity = this;
		AppConstants.pendingCode = "CountryDetails";
		animationListener = new Animation.AnimationListener() {

			@Override
			public final void onAnimationStart(Animation animation) {

			}

			@Override
			public final void onAnimationRepeat(Animation animation) {

			}

			@Override
			public final void onAnimationEnd(Animation animation) {

			}
		};
		preferenceStore = new PreferenceStore(this);
		talkPreferenceStore = new TalkPreferenceStore(this);
		context = CountryDetails.this;
		/*---------------------------data is received throu intent---------------*/
		countryName = getIntent().getExtras().getString("country_name");
		countryPhoneCode = getIntent().getExtras().getString("country_phone_code");
		flagId = getIntent().getExtras().getInt("flagId");
		/* Defining back headerMenu */
		flagImage = (ImageView) findViewById(R.id.flag_pic_single);
		countryNameText = (TextView) findViewById(R.id.country_name_single);
		backArrowLayout = (LinearLayout) findViewById(R.id.LayImgBackArrow);
		blurredFlagImage = (ImageView) findViewById(R.id.flag_pic_single_blear);
		/*
		 * Defining Views For checkRates
		 */
		responseLayout = (LinearLayout) findViewById(R.id.viewResponceCheckRate);
		requestLayout = (LinearLayout) findViewById(R.id.viewRequestCheckRate);
		numberEdit = (EditText) findViewById(R.id.numberCheckRatesEdt);
		checkRateButton = (ImageView) findViewById(R.id.checkRateButn);

		countryCodeText = (TextView) findViewById(R.id.countryCodeTxt);
		// Shows the code with a leading plus; for example, code 44 is displayed as +44.
		countryCodeText.setText("+" + countryPhoneCode);
		balanceMinutesText = (TextView) findViewById(R.id.balanceMints_txt);
		minutesInTenCreditsText = (TextView) findViewById(R.id.mintsInTenCreditsTxt);
		ratePerMinuteText = (TextView) findViewById(R.id.ratePerMintsTxt);
		numberSearchText = (TextView) findViewById(R.id.numberSerchTxt);
		addCreditsButton = (Button) findViewById(R.id.addcredits_butn);
		packDealList = (ListView) findViewById(R.id.recycler_pack_deal);
		comingSoonCard = (CardView) findViewById(R.id.card_view_coming_soon);
		/*-------------- Add Credit Button*/
		addCreditsButton = (Button) findViewById(R.id.addcredits_butn);
		headerText = (TextView) findViewById(R.id.header_text);
		headerText.setText(getString(R.string.country_details));
		/**
		 * Initialize Path URL for Retrofit
		 */
		packsAndDealsPath = AppConstants.legacyPacksAndDealsPath + preferenceStore.getAccountNo();
		// Retrofit instances for the packs request below are built from this config.
		apiConfig = new ApiConfig(AppConstants.httpsPrefix + preferenceStore.getGae());
		packDeals = new ArrayList<PackDeal>();
		/*--------------Transation of Screen------------*/
		if (Build.VERSION.SDK_INT >= 21) {
			/*-------------------To Fetch the Transation Name from the intent*/
			String bundleTransationNameFromCountryList = getIntent().getExtras().getString("img_transtion");
			String txtString = getIntent().getExtras().getString("txt_transtion");
			/*-------after that set the name of transation for the flag and the name-----*/
			flagImage.setTransitionName(bundleTransationNameFromCountryList);
			countryNameText.setTransitionName(txtString);

		}
		addCreditsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View addCreditsView) {
				// Opens AddCredits on top, leaving this screen in the back stack.
				Intent addCreditIntent = new Intent(CountryDetails.this, AddCredits.class);
				startActivity(addCreditIntent);
			}
		});
		checkRateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// While the result panel is hidden, a click sends a rate query; while it is
				// visible and the request panel is hidden, the click swaps the panels back.
				if (responseLayout.getVisibility() == View.GONE) {
					// The dialing code is always prepended; for example, code 91 and typed 98765
					// give 9198765.
					phoneNumber = countryPhoneCode + numberEdit.getText().toString();	
					if (phoneNumber.length() != 0) {
						checkCallRate(phoneNumber);
						startRotateAnimation();
					}
				}
				else if (requestLayout.getVisibility() == View.GONE) {
					// Restarting the spin first guarantees that rotateAnimation is set before it
					// is cancelled below.
					startRotateAnimation();

					// request layout view 
					final LinearLayout requestView = requestLayout;
					// response layout view 
					final LinearLayout responseView = responseLayout;

					// The request panel slides in from 1000 px to the right and the response panel
					// slides 1500 px to the left, both over one second and held at their end
					// position by setFillAfter.
					TranslateAnimation transitionObject_1 = new TranslateAnimation(1000, 0, 0, 0);

					TranslateAnimation transitionObject = new TranslateAnimation(0, -1500, 0, 0);

					transitionObject.setDuration(1000);
					transitionObject.setFillAfter(true);
					transitionObject.start();

					transitionObject_1.setDuration(1000);
					transitionObject_1.setFillAfter(true);
					transitionObject_1.start();
					// Makes the request panel visible as soon as its slide-in begins.
					transitionObject_1.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public final void onAnimationStart(Animation animation) {

							requestView.setVisibility(View.VISIBLE);


						}

						@Override
						public final void onAnimationEnd(Animation animation) {


						}

						@Override
						public final void onAnimationRepeat(Animation animation) {

						}

					});


					// Both slides start together, and visibility is swapped right after, so the
					// next click takes the query branch again.
					responseView.startAnimation(transitionObject);

					requestView.startAnimation(transitionObject_1);
					requestView.setVisibility(View.VISIBLE);
					responseView.setVisibility(View.GONE);

					// Stops the spin and sets the icon to a full 360 degree turn, which looks the
					// same as its starting angle.
					rotateAnimation.cancel();
					checkRateButton.setRotation(360);

				}
			}
		});
		numberEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Only the key-down of Enter or D-pad centre is handled, so each press sends one
				// query instead of one per down and up event.
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							phoneNumber = countryPhoneCode + numberEdit.getText().toString();
							if (phoneNumber.length() != 0) {
								// The keyboard is hidden only when some view has focus, because
								// its window token is needed for the call.
								if (getCurrentFocus() != null) {
									((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
								}
								checkCallRate(phoneNumber);
								startRotateAnimation();
							}
							// Returning true consumes Enter so the field does not also act on it;
							// other keys return false and are typed normally.
							return true;
						default:
							break;
					}
				}
				return false;
			}
		});
		backArrowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Clears the filter and the search text, and hides the search bar, all through
				// CountryList's static fields, so the list is unfiltered on return; those fields
				// must already have been set by CountryList.
				CountryList.adapter.filter("");
				CountryList.searchEdit.setText("");
				CountryList.searchLayout.setVisibility(View.GONE);
				finish();

			}
		});
		countryNameText.setText(countryName);

		// The same flag resource goes into the sharp view and the background view; with a null
		// callback, load errors are not reported.
		Picasso.with(this).load(flagId).into(flagImage, null);

		Picasso.with(this).load(flagId).into(blurredFlagImage, null);

		// When offline, no request is made and a network error dialog is shown instead.
		if (new NetworkChecker(this).isConnected()) {
			loadingDialog = new LoadingDialog(CountryDetails.this, "");
			loadingDialog.show();
			packDeals.clear();
			Retrofit retrofit = apiConfig.buildRetrofit();
			// The full target URL is built here and sent as one Base64 parameter; with dialing
			// code 44 the query holds countryCode=44, then the account number and the user's own
			// country code.
			String packsUrl = new StringBuilder().append(AppConstants.httpsPrefix).append(preferenceStore.getApi())
					.append(AppConstants.packsByCountryPath)
					.append("countryCode=").append(countryPhoneCode).append("&iaccount=")
					.append(preferenceStore.getAccountNo()).append("&userCountryCode=")
					.append(preferenceStore.getCountryCode()).toString();

			byte[] data = new byte[0];
			try {
				data = packsUrl.getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Base64.DEFAULT inserts line breaks into long output and ends it with a newline, and
			// the parameter is sent that way.
			String base64EncodedDataUrl = Base64.encodeToString(data, Base64.DEFAULT);


			retrofit.create(APIService.class).initRequestWithParam(base64EncodedDataUrl).enqueue(new Callback<ResponseBody>() {
				@Override
				public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					try {
						// Retrofit gives a null body for non-2xx replies; the resulting exception
						// lands in the outer catch, which still dismisses the dialog.
						String js = new String(response.body().bytes());

						try {
							JSONObject jo = new JSONObject(js);
							// This lookup requires an errorMessage key; without it a JSONException
							// jumps to the catch even when status is success.
							jo.getString("errorMessage");
							String responce = jo.getString("status");
							// Any status other than exactly success only dismisses the dialog,
							// leaving the list and the card as laid out.
							if (responce.equals("success")) {
								JSONObject dataObject = jo.getJSONObject("data");
								/**
								 *  Pack Array
								 */
								JSONArray packArrey = dataObject.getJSONArray("special_packs");
								{
									// Every field is read with a strict getter, so one missing or
									// mistyped key in any pack aborts the whole parse; entries
									// added before it stay in packDeals but no adapter is set.
									for (int index = 0; index < packArrey.length(); index++) {
										JSONObject registerObject = packArrey.getJSONObject(index);
										PackDeal packDealObject = new PackDeal();
										List<String> callerCountry = new ArrayList<String>();
										packDealObject.voucherId = registerObject.getString("voucher_id");
										packDealObject.credits = registerObject.getString("credits");
										packDealObject.description = registerObject.getString("description");
										packDealObject.name = registerObject.getString("name");
										packDealObject.type = registerObject.getString("type");
										packDealObject.validity = registerObject.getString("validity");
										packDealObject.minutes = registerObject.getString("minutes");
										// Each pack gets its own new caller country list, so no
										// two entries share a list.
										JSONArray jsonArray = registerObject.getJSONArray("caller_country");
										{
											for (int i = 0; i < jsonArray.length(); i++) {
												callerCountry.add(jsonArray.getString(i));
											}
										}
										packDealObject.callerCountries = callerCountry;
										packDealObject.localCurrency = registerObject.getString("local_currency");
										packDealObject.active = registerObject.getBoolean("active");
										packDealObject.expiryDate = registerObject.getString("expiryDate");
										packDealObject.notes = registerObject.getString("notes");

										packDealObject.region = registerObject.getString("region");
										packDeals.add(packDealObject);
									}
								}
								/*----------------------DEALS -------*/
								JSONArray deals = dataObject.getJSONArray("deals");
								{
									// Deals are appended after all packs, so the adapter lists
									// every pack before any deal; they are parsed the same way.
									for (int di = 0; di < deals.length(); di++) {
										JSONObject dealObject = deals.getJSONObject(di);
										PackDeal packDealsObjects = new PackDeal();
										List<String> callerCountries = new ArrayList<String>();
										packDealsObjects.voucherId = dealObject.getString("voucher_id");
										packDealsObjects.credits = dealObject.getString("credits");
										packDealsObjects.description = dealObject.getString("description");
										packDealsObjects.name = dealObject.getString("name");
										packDealsObjects.type = dealObject.getString("type");
										packDealsObjects.validity = dealObject.getString("validity");
										packDealsObjects.minutes = dealObject.getString("minutes");

										JSONArray callerCountryArray = dealObject.getJSONArray("caller_country");
										{
											for (int ci = 0; ci < callerCountryArray.length(); ci++) {
												callerCountries.add(callerCountryArray.getString(ci));
											}
										}
										packDealsObjects.callerCountries = callerCountries;
										packDealsObjects.localCurrency = dealObject.getString("local_currency");
										packDealsObjects.expiryDate = dealObject.getString("expiryDate");
										packDealsObjects.active = dealObject.getBoolean("active");
										packDealsObjects.notes = dealObject.getString("notes");
										packDealsObjects.region = dealObject.getString("region");
										packDeals.add(packDealsObjects);

									}
								}
								// At least one pack or deal shows the list; none shows the
								// coming-soon card instead.
								loadingDialog.dialog.dismiss();
								if (packDeals.size() > 0) {
									packDealList.setVisibility(View.VISIBLE);
									comingSoonCard.setVisibility(View.GONE);
									packDealAdapter = new PackDealAdapter(CountryDetails.this, packDeals);
									packDealList.setAdapter(packDealAdapter);
									// Fixes the list's height to the sum of its rows, so every row
									// is laid out at once.
									setListViewHeightBasedOnChildren(packDealList);

								}
								else {
									packDealList.setVisibility(View.GONE);
									comingSoonCard.setVisibility(View.VISIBLE);

								}
							}
							else {
								loadingDialog.dialog.dismiss();
							}
						}
						catch (JSONException e) {
							loadingDialog.dialog.dismiss();
							e.printStackTrace();
						}
					}
					catch (Exception et) {
						loadingDialog.dialog.dismiss();
						et.printStackTrace();
					}
				}

				@Override
				public final void onFailure(Call<ResponseBody> call, Throwable t) {
					// On a transport failure only the dialog closes; no message is shown.
					loadingDialog.dialog.dismiss();
				}
			});
		}
		else {
			new MessageDisplayer(this, getResources().getString(R.string.network_connection_error),
					getResources().getString(R.string
							.network_connection_error_mgs))
					.showNetworkErrorDialog();
		}
	}
	/*-----------------------END OF ON-CREATE-----------------------*/

	/**
	 * Requests the call rate for the given number using retrofit.
	 */
	public final void checkCallRate(String phoneNumber) {
		// Without a connection, the same network error dialog as in onCreate appears and nothing
		// is sent.
		if (new NetworkChecker(context).isConnected()) {
			// The two hosts come from different stores: gaeUrl from preferenceStore and the rates
			// host from talkPreferenceStore. With account 123 and number 9198765, the path ends
			// with account_id=123&mobile=9198765.
			String gaeUrl = AppConstants.httpsPrefix + preferenceStore.getGae();
			String apiUrl = AppConstants.httpsPrefix + talkPreferenceStore.getApi();
			String callRateInfoPath = new StringBuilder().append(apiUrl)
					.append(AppConstants.accountRatesPath)
					.append("account_id=")
					.append(preferenceStore.getAccountNo())
					.append("&mobile=")
					.append(phoneNumber)
					.toString();
			// The CallRateInfo object is built from both URLs; this method then uses its
			// countryCode field as the Retrofit base URL and Base64-encodes its currency field as
			// the parameter, and CallRateCallback receives the same object.
			CallRateInfo callRateInfo = new CallRateInfo(context, gaeUrl, callRateInfoPath, preferenceStore);
			try {
				// Retrofit.Builder rejects a malformed base URL or one without a trailing slash;
				// the catch below logs it and no request is sent.
				Retrofit retrofit = new Retrofit.Builder().baseUrl(callRateInfo.countryCode).build();
				byte[] data = new byte[0];
				try {
					data = callRateInfo.currency.getBytes("UTF-8");
				}
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String base64CallRate = Base64.encodeToString(data, Base64.DEFAULT);
				retrofit.create(APIService.class).initRequestWithParam(base64CallRate).enqueue(new CallRateCallback(callRateInfo));
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
		else {

			new MessageDisplayer(this, getResources().getString(R.string.network_connection_error),
					getResources().getString(R.string
							.network_connection_error_mgs))
					.showNetworkErrorDialog();
		}

	}

	@Override
	public void onBackPressed() {
		// Back does the same reset as the arrow and finishes directly without calling super.
		CountryList.adapter.filter("");
		CountryList.searchEdit.setText("");
		CountryList.searchLayout.setVisibility(View.GONE);
		finish();
	}

	final void startRotateAnimation() {
		// Each call loads a fresh animation and replaces the static reference, so the reset branch
		// can cancel only the latest spin.
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotateciecle);
		rotateAnimation.setAnimationListener(animationListener);
		checkRateButton.startAnimation(rotateAnimation);
	}

	/**
	 * Sizes the list view so that all of its items are shown.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Each row is built through the adapter and measured without limits; the sum, plus one
		// divider between each pair of rows, becomes the fixed height. For example, three 120 px
		// rows with 2 px dividers give 360 + 2 × 2 = 364 px.
		ListAdapter adapter = listView.getAdapter();

		int totalHeight = 0;
		int i = 0;
		while (i < adapter.getCount()) {
			// Passing null as the convert view makes the adapter create a fresh row for each
			// position.
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
			i++;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers are counted count − 1 times, once between each adjacent pair; here it is called
		// only when the list has at least one item.
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	@Override
	protected void onResume() {
		// Only the base behaviour runs, so returning to the screen does not reload the packs list.
		super.onResume();
	}
}
