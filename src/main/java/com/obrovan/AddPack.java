/*
 * Shows the details of a calling pack or deal passed in through intent extras and lets the user
 * start buying it when it is not already active. onCreate fills the views from the extras, saves
 * the pack id under "voucherid" in preferences, and wires the submit button to requestPurchase
 * with "Pack" or "Deal" depending on "pack_type". requestPurchase builds a Base64-encoded request
 * URL from stored account data and the pack id and sends it through Retrofit. On a success status
 * it either shows a confirmation dialog first or goes straight to PaymentOptions, passing on the
 * credits and local price read in onCreate. The loader field is created per request and dismissed
 * from the response callbacks.
 */
package com.obrovan;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovan.adapters.CountryNameAdapter;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.RegionIconResolver;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AddPack extends AppCompatActivity {

    ImageView flagImage;
    TextView packNameText,priceText,descriptionText,subDescriptionText,validityText,
            minutesText,creditsText,headerText;
    RecyclerView countryList;
    Button submitButton;
    /**
     * Static fields, so they are shared by every instance and refer to the views and activity of
     * the most recently created AddPack.
     */
    public static LinearLayout backArrowLayout;
    public List<String> countries;//add country name here
    public static Activity activity;
    String packId;
    /**
     * Filled from the "pack_credits" extra in onCreate and forwarded as "Credits" to
     * PaymentOptions; it is empty until then.
     */
    String credits="";
    PreferenceStore prefs;
    /**
     * Filled from the "local_currency" extra in onCreate and forwarded as "LocalPrice" to
     * PaymentOptions.
     */
    String localPrice="";

    //Firebase
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Replaced on each purchase request; the response callbacks dismiss it through loader.dialog,
     * so it always refers to the latest request's loader.
     */
    private LoadingDialog loader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //status bar color
        if(android.os.Build.VERSION.SDK_INT>=21){
            Window window = this.getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.parseColor("#e06400"));
        }
        setContentView(R.layout.activity_add_pack);

        //Firebase analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(AddPack.this);

        activity = this;
        flagImage = findViewById(R.id.img_add_pack_flag);
        packNameText = findViewById(R.id.txt_add_pack_name);
        priceText = findViewById(R.id.txt_add_pack_actual_price);
        descriptionText = findViewById(R.id.txt_add_pack_description);
        validityText = findViewById(R.id.txt_add_pack_validity);
        minutesText = findViewById(R.id.txt_add_pack_minutes);
        subDescriptionText = findViewById(R.id.txt_add_pack_sub_description);
        backArrowLayout = findViewById(R.id.LayImgBackArrow);
        countryList = findViewById(R.id.recycler_pack_country_list);
        creditsText = findViewById(R.id.txt_add_pack_credits);
        submitButton = findViewById(R.id.btn_add_pack_sumbit);
        headerText = findViewById(R.id.txt_header);

        // The launching intent must carry extras, because getExtras() returns null when it has
        // none and every read below depends on it.
        packNameText.setText(getIntent().getExtras().getString("pack_name"));
        // The same "local_currency" value is kept in localPrice and later sent to the payment
        // screen.
        priceText.setText(getIntent().getExtras().getString("local_currency"));
        descriptionText.setText(getIntent().getExtras().getString("pack_description"));
        // For a "pack_validity" of "30", the text is the unlimited string, then 30, then the days
        // string, separated by spaces.
        validityText.setText(getString(R.string.unlimited)+" "+getIntent().getExtras().getString("pack_validity")+" "+getString(R.string.days));
        minutesText.setText(getIntent().getExtras().getString("pack_minutes"));
        creditsText.setText(getIntent().getExtras().getString("pack_credits"));

        final String region = getIntent().getExtras().getString("pack_region");
        final String note = getIntent().getExtras().getString("pack_note");
        // getBoolean returns false when "pack_active" is absent, so a missing flag is treated as
        // inactive and shows the submit button.
        boolean isActive = getIntent().getExtras().getBoolean("pack_active");
        packId = getIntent().getExtras().getString("pack_id");

        localPrice = getIntent().getExtras().getString("local_currency");
        credits = getIntent().getExtras().getString("pack_credits");

        // commit() writes synchronously, so "voucherid" is persisted before onCreate goes on.
        prefs = new PreferenceStore(AddPack.this);
        prefs.editor = prefs.preferences.edit();
        prefs.editor.putString("voucherid", packId);
        prefs.editor.commit();

        // RegionIconResolver maps the "pack_region" extra to a drawable resource id.
        flagImage.setImageResource(RegionIconResolver.getRegionIcon(region));

        //showing note if present
        if(note.trim().length()>0) {
            // Reached only for a note with non-space text, so "pack_note" must be present; a note
            // made only of spaces leaves the view at its layout visibility.
            subDescriptionText.setVisibility(View.VISIBLE);
            subDescriptionText.setText(note);
        }
        //back button click
        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //list of countries
        // A missing "country_list" hands null to the adapter.
        countries = getIntent().getStringArrayListExtra("country_list");

        // Vertical, non-reversed list of the country names taken from the intent.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        countryList.setLayoutManager(mLayoutManager);

        CountryNameAdapter countryNameAdapter = new CountryNameAdapter(countries);
        countryList.setAdapter(countryNameAdapter);

        //checking status
        if(!isActive){
            // Only inactive packs get a visible submit button, and its label and the header are
            // then chosen by "pack_type".
            submitButton.setVisibility(View.VISIBLE);
            //checking pack or deal
            String activityName = getIntent().getExtras().getString("pack_type");
            // Matching lowercases first, so "Package" or "PACKAGE" select the pack branch; any
            // other value selects the deal branch, and "pack_type" must be present.
            if(activityName.toLowerCase().equals("package")){
                submitButton.setText(getString(R.string.add_pack));
                headerText.setText(getString(R.string.add_pack));
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both branches log the same SELECT_CONTENT event. Only the page string
                        // passed to requestPurchase differs, and it picks the PaymentOptions page
                        // name.
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "100");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "packs_or_deal_purchase");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "packs_and_deals");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                        requestPurchase("Pack");
                    }
                });
            }else {
                submitButton.setText(getString(R.string.add_deal));
                headerText.setText(getString(R.string.add_deal));
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "100");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "packs_or_deal_purchase");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "packs_and_deals");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                        requestPurchase("Deal");
                    }
                });
            }
        }else{
            // Active packs hide the button, so no purchase can be started from this screen.
            submitButton.setVisibility(View.GONE);
        }
    }
    //Activate Pack Web Service Calling
    public final void requestPurchase(final String page) {
        NetworkChecker networkChecker = new NetworkChecker(AddPack.this);
        PreferenceStore preferenceStore = new PreferenceStore(AddPack.this);
        // Without a connection, only a short toast is shown and no loader is created.
        if (networkChecker.isConnected()) {
            try {
                //Show Loading
                loader = new LoadingDialog(AddPack.this,"");
                loader.show();
                // The Retrofit base URL uses the getGae host. The real endpoint is a second URL on
                // the getApi host, passed Base64-encoded as a parameter to initRequestWithParam.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(AppConstants.httpsPrefix+preferenceStore.getGae())
                        .build();
                // With account "A1", country code "91" and pack "P7", the query becomes
                // iaccount=A1&userCountryCode=91&packId=P7 after the prefix, API host and
                // activation path; the values are appended without escaping.
                String url = AppConstants.httpsPrefix+preferenceStore.getApi()+ AppConstants.checkPlanActivationPath +
                        "iaccount="+preferenceStore.getAccountNo()+"&userCountryCode="+preferenceStore.getCountryCode()+"&packId="+packId;
                // Starts as an empty array so encodeToString always gets a non-null array, even if
                // the UTF-8 lookup fails.
                byte[] data = new byte[0];
                try {
                    data = url.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Base64.DEFAULT wraps lines and ends with a newline, so the encoded parameter
                // contains newline characters.
                String base64_url = Base64.encodeToString(data, Base64.DEFAULT);

                APIService requestService = retrofit.create(APIService.class); //Creating object for our interface
                Call<ResponseBody> registerCall = requestService.initRequestWithParam(base64_url);
                // enqueue runs the call in the background, and Retrofit delivers the callbacks on
                // the Android main thread, which is why they can show dialogs and toasts directly.
                registerCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Stays empty when reading the body throws, so the JSONObject constructor
                        // below fails and the catch closes the loader.
                        String jsonString = "";
                        try {
                            // body() is null on HTTP error codes, so they leave the body empty
                            // and close the loader in the JSON catch below.
                            jsonString = response.isSuccessful() ? new String(response.body().bytes()) : "";
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // The response must have "status" and "errorMessage"; errorMessage is
                            // shown in the success dialog and in the failure toast.
                            JSONObject resultJson = new JSONObject(jsonString);
                            String status = resultJson.getString("status");
                            // getString throws JSONException when "errorMessage" is missing. The
                            // catch below then only closes the loader.
                            String errrorMsg = resultJson.getString("errorMessage");
                            // status is compared ignoring case, and only "success" continues; any
                            // other status dismisses the loader and shows errorMessage as a toast.
                            if(status.equalsIgnoreCase("success")){
                                //checking pass
                                String pass = resultJson.getString("pass");
                                if(pass.equalsIgnoreCase("success")){
                                    //open dialog
                                    final Dialog dialog = new Dialog(AddPack.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.getWindow().setBackgroundDrawable(
                                            new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                    dialog.setContentView(R.layout.frendy_common_dialog_with_close);
                                    dialog.setCanceledOnTouchOutside(false);

                                    TextView headingTxt = dialog.findViewById(R.id.txtHeading);
                                    TextView messageTxt = dialog.findViewById(R.id.txtMessage);
                                    ImageView dismissTxt = dialog.findViewById(R.id.closeTxt);
                                    headingTxt.setText(getResources().getString(R.string.add_pack));
                                    Button okBtn = dialog.findViewById(R.id.btnOk);
                                    messageTxt.setText(errrorMsg);
                                    okBtn.setText(getResources().getString(R.string.ok));
                                    okBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            // page sets PageName to "AddPack" or "AddDeal";
                                            // credits and localPrice are the values read in
                                            // onCreate.
                                            if(page.equals("Pack")){
                                                Intent intent = new Intent(AddPack.this,PaymentOptions.class);
                                                intent.putExtra("PageName","AddPack");
                                                intent.putExtra("Credits",credits);
                                                intent.putExtra("LocalPrice",localPrice);
                                                startActivity(intent);
                                            }else if(page.equals("Deal")){
                                                Intent intent = new Intent(AddPack.this,PaymentOptions.class);
                                                intent.putExtra("PageName","AddDeal");
                                                intent.putExtra("Credits",credits);
                                                intent.putExtra("LocalPrice",localPrice);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                    dismissTxt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }else{
                                    // Any "pass" other than "success" skips the dialog and opens
                                    // PaymentOptions right away with the same extras.
                                    if(page.equals("Pack")){
                                        Intent intent = new Intent(AddPack.this,PaymentOptions.class);
                                        intent.putExtra("PageName","AddPack");
                                        intent.putExtra("Credits",credits);
                                        intent.putExtra("LocalPrice",localPrice);
                                        startActivity(intent);
                                    }else if(page.equals("Deal")){
                                        Intent intent = new Intent(AddPack.this,PaymentOptions.class);
                                        intent.putExtra("PageName","AddDeal");
                                        intent.putExtra("Credits",credits);
                                        intent.putExtra("LocalPrice",localPrice);
                                        startActivity(intent);
                                    }
                                }
                                //dismiss loading
                                loader.dialog.dismiss();
                            }else{
                                //dismiss loading
                                loader.dialog.dismiss();
                                // The loader is dismissed first so the toast is not shown over it.
                                Toast.makeText(AddPack.this,errrorMsg,Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any JSON problem, such as an empty body or a missing key, only
                            // closes the loader and shows no message.
                            loader.dialog.dismiss();
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A transport failure also only closes the loader, with no message to the
                        // user.
                        loader.dialog.dismiss();
                    }
                });
            } catch (Exception e) {
            }
        } else {
            // Reached when the connection check fails; no request is made.
            Toast.makeText(AddPack.this, R.string.internetconnection, Toast.LENGTH_SHORT).show();
        }
    }
}
