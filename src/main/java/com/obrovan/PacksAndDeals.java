/*
 * Lists packs and deals on a two-tab screen. onCreate sends one background request with its full
 * URL Base64-encoded. On a success reply, the "special_packs" and "deals" arrays are parsed into
 * PackDeal objects held in packsList and dealsList, and the packs tab is shown. Tapping a tab
 * restyles both tab layouts and makes the selected tab unclickable. It then either binds a new
 * PackListAdapter over that tab's list or shows the empty image and message. A loading dialog
 * covers the request, and the reply and failure handlers dismiss it.
 */
package com.obrovan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovan.adapters.PackListAdapter;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.ApiConfig;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.model.PackDeal;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Both lists and the views are fields because the tab listeners and the network callback read them
 * only later, after onCreate returns. The listeners are set up before the lists even exist.
 */
public class PacksAndDeals extends AppCompatActivity {

    /**
     * Public static reference that onCreate points at the running instance.
     */
    public static Activity currentActivity = null;
    private static LinearLayout backArrowLayout;
    private PreferenceStore sessionManager;
    RecyclerView recyclerView;
    ImageView emptyImage;
    TextView emptyText, dealsText, packsText;
    String accountUrl;
    ApiConfig apiConfig;
    List<PackDeal> packsList;
    LinearLayout packsLayout, dealsLayout;
    PackListAdapter adapter;
    List<PackDeal> dealsList;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Code added for changing the color of status bar
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#e06400"));
        }
        // The layout is inflated before any lookup below, which would otherwise return null.
        setContentView(R.layout.activity_packs_and_deals);
        this.currentActivity = PacksAndDeals.this;
        AppConstants.pendingCode = "PacksAndDeals";
        this.backArrowLayout = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        this.sessionManager = new PreferenceStore(this);

        this.recyclerView = (RecyclerView) findViewById(R.id.packDealRecycler);
        this.emptyImage = (ImageView) findViewById(R.id.imgLayPackNotAvaialable);
        this.emptyText = (TextView) findViewById(R.id.txtMesage);
        // The empty-state message stays hidden until a tab or the reply finds its list empty.
        this.emptyText.setVisibility(View.GONE);
        this.packsText = (TextView) findViewById(R.id.txt_packs);
        this.dealsText = (TextView) findViewById(R.id.txt_deals);
        this.packsLayout = (LinearLayout) findViewById(R.id.linear_packs);
        this.dealsLayout = (LinearLayout) findViewById(R.id.linear_deals);
        // This runs only after onCreate returns. By then dealsList has been created, so the size
        // check below never sees null.
        this.dealsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                packsLayout.setBackgroundResource(R.drawable.pack_deal_bg);
                dealsLayout.setBackgroundResource(R.drawable.pack_deal_right_fill_bg);
                dealsText.setTextColor(Color.parseColor("#FFFFFF"));
                packsText.setTextColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

                // setOnClickListener turned clickability on. Turning it off here keeps a repeated
                // tap on the selected tab from rebuilding the adapter, while the other tab is made
                // clickable again.
                dealsLayout.setClickable(false);
                packsLayout.setClickable(true);

                // A tap before the reply finds dealsList empty and shows no_deals_available. The
                // reply handler later switches to the packs tab, so this deals view is never
                // refreshed in place.
                if (dealsList.size() > 0) {
                    emptyImage.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // add the dealsList to adapter
                    adapter = new PackListAdapter(PacksAndDeals.this, dealsList);
                    // setting the layout manager to the recycler view
                    LinearLayoutManager layoutManager = new LinearLayoutManager(PacksAndDeals.this, LinearLayoutManager.VERTICAL, false);
                    // A fresh layout manager and adapter are attached on every tap, replacing the
                    // rows shown for the other list.
                    recyclerView.setLayoutManager(layoutManager);
                    // setting the adapter class to the recycler view
                    recyclerView.setAdapter(adapter);
                } else {
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getString(R.string.no_deals_available));
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });

        // Mirror of the deals listener with backgrounds and colors swapped. The same styling block
        // is repeated in the reply handler and at the end of onCreate, so all three must change
        // together.
        this.packsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramView)
            {
                packsLayout.setBackgroundResource(R.drawable.pack_deal_fill_bg);
                dealsLayout.setBackgroundResource(R.drawable.pack_deal_rightbg);
                dealsText.setTextColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                packsText.setTextColor(Color.parseColor("#FFFFFF"));

                dealsLayout.setClickable(true);
                packsLayout.setClickable(false);

                if (packsList.size() > 0)
                {
                    emptyImage.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // add the packList to adapter
                    adapter = new PackListAdapter(PacksAndDeals.this, packsList);
                    // setting the layout manager to the recycler view
                    LinearLayoutManager layoutManager = new LinearLayoutManager(PacksAndDeals.this, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    // setting the adapter class to the recycler view
                    recyclerView.setAdapter(adapter);
                } else {
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getString(R.string.no_packs_available));
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
        this.accountUrl = AppConstants.legacyPacksAndDealsPath + sessionManager.getAccountNo();
        this.apiConfig = new ApiConfig(AppConstants.fallbackServer);
        // Both lists start empty. A tab shown offline, after a failed call, or before the reply
        // therefore displays the empty state.
        this.packsList = new ArrayList();
        this.dealsList = new ArrayList();

        NetworkChecker networkChecker = new NetworkChecker(this);

        // When offline, no request is made: only the network error dialog appears and both lists
        // stay empty.
        if (networkChecker.isNetworkAvailable()) {
            // The loading dialog is shown before the request, and the callbacks reach it through
            // the field to dismiss it.
            loadingDialog = new LoadingDialog(this, "");
            loadingDialog.show();

            // The base URL only selects the server from a stored value. The packs-and-deals URL,
            // with account number and country code, is built separately and sent as the request
            // parameter.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(AppConstants.httpsPrefix + sessionManager.getGae())
                    .build();
            // connect to the webservice client
            // encode the account details
            String packsAndDealsUrl = AppConstants.httpsPrefix +sessionManager.getApi()+ AppConstants.packsAndDealsPath +
                    "iaccount="+ sessionManager.getAccountNo()+"&userCountryCode="+sessionManager.getCountryCode();
            // UTF-8 bytes of the request URL
            byte[] data = new byte[0];
            try {
                // Every Java platform must support UTF-8, so this catch is not expected to run. If
                // it did, data would stay the zero-length array.
                data = packsAndDealsUrl.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Base64-encode the request URL
            String encodedPacksAndDealsUrl = Base64.encodeToString(data, Base64.DEFAULT);
            // Base64.DEFAULT wraps output at 76 characters with a newline after each line. A
            // 120-byte URL becomes 160 characters, sent as lines of 76, 76 and 8 characters.
            APIService service = retrofit.create(APIService.class);
            Call<ResponseBody> packsDealsCall = service.initRequestWithParam(encodedPacksAndDealsUrl);
            // Retrofit on Android runs these callbacks on the main thread, so lists and views are
            // changed here without posting.
            packsDealsCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // body() is null for a non-2xx reply. The resulting exception reaches the
                        // outer catch, which only dismisses the dialog, so the screen stays in its
                        // empty default.
                        String responseString = new String(response.body().bytes());
                        try {
                            // A reply that is not valid JSON, or lacks "errorMessage" or "status",
                            // throws JSONException. The dialog is then dismissed and nothing is
                            // listed.
                            JSONObject jsonObject = new JSONObject(responseString);
                            String errorMesage = jsonObject.getString("errorMessage");
                            String err_status = jsonObject.getString("status");

                            // The status match is exact and case-sensitive. Any other value, such
                            // as "SUCCESS", just dismisses the dialog and leaves both lists empty.
                            if (err_status.equals("success")) {

                                JSONObject data1 = jsonObject.getJSONObject("data");
                                // Each object must carry every key read below, because one missing
                                // key throws and aborts the whole parse. Example: two packs arrive
                                // and the second lacks "notes". packsList keeps the first pack,
                                // the deals are never read, and the display step is skipped. The
                                // packs tab starts unclickable, so that one pack appears only
                                // after the user taps deals and then packs.
                                JSONArray packArray = data1.getJSONArray("special_packs");
                                for (int i = 0; i < packArray.length(); i++) {
                                    JSONObject obj = packArray.getJSONObject(i);
                                    // create the PackDeal object
                                    PackDeal packDeal = new PackDeal();
                                    // local List to store the caller country list array
                                    List<String> localCallerCountryList = new ArrayList<>();
                                    // add the pack or deals details
                                    packDeal.voucherId = obj.getString("voucher_id");
                                    // getString coerces non-string values, so a numeric credits
                                    // value of 5 is stored as "5".
                                    packDeal.credits = obj.getString("credits");
                                    packDeal.description = obj.getString("description");
                                    packDeal.name = obj.getString("name");
                                    packDeal.type = obj.getString("type");
                                    packDeal.validity = obj.getString("validity");
                                    packDeal.minutes = obj.getString("minutes");
                                    // fetching the caller country code from json array
                                    JSONArray callerCountryArray = obj.getJSONArray("caller_country");
                                    // Each country entry is read as a string. An empty array
                                    // yields an empty list, while a missing "caller_country" key
                                    // throws like any other field.
                                    for (int j = 0; j < callerCountryArray.length(); j++) {
                                        localCallerCountryList.add(callerCountryArray.getString(j));
                                    }
                                    // add the caller country list to pack deal object
                                    packDeal.callerCountries = localCallerCountryList;
                                    packDeal.localCurrency = obj.getString("local_currency");
                                    // getBoolean accepts a JSON boolean or the strings "true" and
                                    // "false". Any other value throws and aborts the parse.
                                    packDeal.active = obj.getBoolean("active");
                                    packDeal.expiryDate = obj.getString("expiryDate");
                                    packDeal.notes = obj.getString("notes");
                                    packDeal.region = obj.getString("region");
                                    // add the pack object to packslist
                                    packsList.add(packDeal);
                                }
                                // fetching the deals array
                                JSONArray dealsArray = data1.getJSONArray("deals");

                                // Deals go through the same field-for-field mapping as packs; only
                                // the destination list differs. A change to the keys read must
                                // therefore be made in both loops.
                                for (int i = 0; i < dealsArray.length(); i++) {
                                    JSONObject obj = dealsArray.getJSONObject(i);
                                    // create the PackDeal object
                                    PackDeal packDeal = new PackDeal();
                                    // local List to store the caller country list array
                                    List<String> localCallerCountryList = new ArrayList<>();
                                    // add the pack or deals details
                                    packDeal.voucherId = obj.getString("voucher_id");
                                    packDeal.credits = obj.getString("credits");
                                    packDeal.description = obj.getString("description");
                                    packDeal.name = obj.getString("name");
                                    packDeal.type = obj.getString("type");
                                    packDeal.validity = obj.getString("validity");
                                    packDeal.minutes = obj.getString("minutes");
                                    // fetching the caller country code from json array
                                    JSONArray callerCountryArray = obj.getJSONArray("caller_country");
                                    for (int j = 0; j < callerCountryArray.length(); j++) {
                                        localCallerCountryList.add(callerCountryArray.getString(j));
                                    }
                                    // add the caller country list to pack deal object
                                    packDeal.callerCountries = localCallerCountryList;
                                    packDeal.localCurrency = obj.getString("local_currency");
                                    packDeal.active = obj.getBoolean("active");
                                    packDeal.expiryDate = obj.getString("expiryDate");
                                    packDeal.notes = obj.getString("notes");
                                    packDeal.region = obj.getString("region");
                                    // add the pack object to dealsList
                                    dealsList.add(packDeal);
                                }

                                // After parsing, the packs tab is selected again whatever the user
                                // tapped while loading. A deals tap made during the wait is
                                // overridden.
                                packsLayout.setBackgroundResource(R.drawable.pack_deal_fill_bg);
                                dealsLayout.setBackgroundResource(R.drawable.pack_deal_rightbg);
                                dealsText.setTextColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                                packsText.setTextColor(Color.parseColor("#FFFFFF"));

                                dealsLayout.setClickable(true);
                                packsLayout.setClickable(false);

                                // Example: 0 packs and 4 deals show the empty image with
                                // no_packs_available. Tapping the deals tab then binds the 4
                                // deals.
                                if (packsList.size() > 0) {
                                    emptyImage.setVisibility(View.GONE);
                                    emptyText.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // add the packList to adapter
                                    adapter = new PackListAdapter(PacksAndDeals.this, packsList);
                                    // setting the layout manager to the recycler view
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(PacksAndDeals.this, LinearLayoutManager.VERTICAL, false);
                                    recyclerView.setLayoutManager(layoutManager);
                                    // setting the adapter class to the recycler view
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    emptyImage.setVisibility(View.VISIBLE);
                                    emptyText.setVisibility(View.VISIBLE);
                                    emptyText.setText(getString(R.string.no_packs_available));
                                    recyclerView.setVisibility(View.GONE);
                                }
                                // Dismissal reaches the wrapped dialog through LoadingDialog's
                                // field. Every branch of this handler, including both catches,
                                // dismisses it so the spinner does not stay up.
                                loadingDialog.dialog.dismiss();
                            } else {
                                loadingDialog.dialog.dismiss();
                            }
                        } catch (JSONException e) {
                            loadingDialog.dialog.dismiss();
                            e.printStackTrace();
                        }
                    } catch (Exception exc) {
                        loadingDialog.dialog.dismiss();
                        exc.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On failure the spinner closes first, then a network error dialog appears.
                    // Both lists stay empty.
                    loadingDialog.dialog.dismiss();
                    new MessageDisplayer(PacksAndDeals.this, getResources().getString(R.string.network_connection_error),
                            getResources().getString(R.string.network_connection_error_mgs)).showNetworkErrorDialog();
                }
            });
        } else {
            // When offline, the same error dialog is shown without a loading dialog ever being
            // created.
            new MessageDisplayer(this, getResources().getString(R.string.network_connection_error),
                    getResources().getString(R.string.network_connection_error_mgs)).showNetworkErrorDialog();
        }

        this.backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                finish();
            }
        });

        // The packs tab is styled as selected before any reply, so the screen opens on packs.
        // Because packs is unclickable, the first tap that does anything is on deals.
        packsLayout.setBackgroundResource(R.drawable.pack_deal_fill_bg);
        dealsLayout.setBackgroundResource(R.drawable.pack_deal_rightbg);
        dealsText.setTextColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        packsText.setTextColor(Color.parseColor("#FFFFFF"));

        dealsLayout.setClickable(true);
        packsLayout.setClickable(false);
    }
}
