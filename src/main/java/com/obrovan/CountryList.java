/*
 * Shows the selectable country list with a search bar that the user toggles and that filters the
 * list as text is typed. Before building the list, it fetches how many special packs and deals
 * exist for each country code; showCountries copies those counts onto matching countries and then
 * creates the adapter. The search bar, its text field, the back arrow and the adapter are public
 * static, and CountryDetails uses them to clear the filter and hide the bar.
 */
package com.obrovan;

import android.arch.lifecycle.Lifecycle;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.ApiConfig;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.ContactInfo;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.adapters.CountryListAdapter;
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

public class CountryList extends AppCompatActivity {
	public static LinearLayout searchLayout;
	public static LinearLayout backArrowLayout;
	public static EditText searchEdit;
	/**
	 * Null until the first showCountries call, which replaces it each time it runs.
	 */
	public static CountryListAdapter adapter;
	RecyclerView countryRecycler;
	ImageView searchIcon;
	PreferenceStore preferenceStore;
	ApiConfig apiConfig;
	/**
	 * Per-country counts from the server; the list stays empty unless a success reply is parsed.
	 */
	List<PackDeal> packDealCounts;
	LoadingDialog loadingDialog;
	List<ContactInfo> countries = new ArrayList<ContactInfo>();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#e06400"));
		}
		setContentView(R.layout.country_list);
		this.preferenceStore = new PreferenceStore(this);
		this.apiConfig = new ApiConfig(AppConstants.httpsPrefix + this.preferenceStore.getGae());
		this.packDealCounts = new ArrayList<PackDeal>();
		// Country data comes from ContactInfo, and showCountries writes the counts onto these same
		// objects.
		this.countries = ContactInfo.getCountryList();
		this.backArrowLayout = (LinearLayout) findViewById(R.id.LayImgBackArrow);
		this.countryRecycler = (RecyclerView) this.findViewById(R.id.recycler_view);
		this.searchIcon = (ImageView) this.findViewById(R.id.country_search_icon);
		this.searchLayout = (LinearLayout) this.findViewById(R.id.search_view);
		//------hide here
		this.searchLayout.setVisibility(View.GONE);
		this.searchEdit = (EditText) this.findViewById(R.id.edt_searchContact);
		this.searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence sequence, int start,
										  int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
									  int count) {
				// Passes the whole current text to the filter, not only the change.
				adapter.filter(String.valueOf(text));

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		this.searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Each tap toggles the search bar between shown and gone.
				if (searchLayout.getVisibility() == View.GONE) {
					searchLayout.setVisibility(View.VISIBLE);
				}
				else {
					searchLayout.setVisibility(View.GONE);
				}

			}
		});
		this.backArrowLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				// This arrow only finishes the screen and resets no search state.
				finish();

			}
		});
		// The country list is shown on every path: offline, on failure and on bad data; only the
		// pack counts are skipped then.
		// A reply that comes after the screen is destroyed is dropped.
		if (new NetworkChecker(this).isConnected()) {
			this.loadingDialog = new LoadingDialog(CountryList.this, "");
			this.loadingDialog.show();

			Retrofit retrofit = apiConfig.buildRetrofit();
			// As with the packs request in CountryDetails, the URL is sent Base64-encoded as one
			// parameter; it carries only the user's country code.
			String countryCodeUrl = new StringBuilder().append(AppConstants.httpsPrefix).append(preferenceStore.getApi())
					.append(AppConstants.countryCodePath)
					.append("userCountryCode=")
					.append(preferenceStore.getCountryCode())
					.toString();

			byte[] data = new byte[0];
			try {
				data = countryCodeUrl.getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String base64EncodedDataCountryList = Base64.encodeToString(data, Base64.DEFAULT);

			retrofit.create(APIService.class).initRequestWithParam(base64EncodedDataCountryList).enqueue(new Callback<ResponseBody>() {

				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
						return;
					}
					try {
						String js = new String(response.body().bytes());
						try {
							JSONObject jo = new JSONObject(js);
							jo.getString("errorMessage");
							String responce = jo.getString("status");
							if (responce.equals("success")) {
								JSONObject mData = jo.getJSONObject("data");
								JSONArray countryList = mData.getJSONArray("country_code");
								// A missing or non-integer count in any entry throws, and
								// showCountries then runs with only the entries added before it.
								for (int i = 0; i < countryList.length(); i++) {
									JSONObject countryObject = countryList.getJSONObject(i);
									PackDeal counts = new PackDeal();
									counts.countryCode = countryObject.getString("country_code");
									counts.specialPackCount = countryObject.getInt("special_pack");
									counts.dealCount = countryObject.getInt("deal");
									packDealCounts.add(counts);
								}
								// In every branch, the list is built before the dialog closes.
								showCountries();
								loadingDialog.dialog.dismiss();
							}
							else {
								showCountries();
								loadingDialog.dialog.dismiss();
							}
						}
						catch (JSONException e) {
							showCountries();
							loadingDialog.dialog.dismiss();
							e.printStackTrace();
						}
					}
					catch (Exception et) {
						showCountries();
						loadingDialog.dialog.dismiss();
						et.printStackTrace();
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
						return;
					}
					showCountries();
					loadingDialog.dialog.dismiss();
				}
			});
		}
		else {
			showCountries();
		}
	}

	public final void showCountries() {
		// Each country takes the counts of the first entry with an equal code; countries with no
		// match keep their earlier values. For example, an entry for code 44 with 3 packs and 5
		// deals sets those on country 44.
		if (packDealCounts.size() > 0) {
			for (int i = 0; i < countries.size(); i++) {
				for (int y = 0; y < packDealCounts.size(); y++) {
					// equals is called on the country's code, so that code must not be null.
					if (countries.get(i).countryCode.equals(packDealCounts.get(y).countryCode)) {
						int deal = packDealCounts.get(y).dealCount;
						int pack = packDealCounts.get(y).specialPackCount;
						countries.get(i).dealCount = deal;
						countries.get(i).specialPackCount = pack;
						break;
					}
				}

			}
		}

		// Each call sets a new adapter and layout manager, dropping the old adapter along with its
		// filter state.
		adapter = new CountryListAdapter(this, countries);
		LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		countryRecycler.setLayoutManager(manager);
		countryRecycler.setAdapter(adapter);
	}
}
