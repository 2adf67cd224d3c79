/*
 * Shows the user's plan history. onCreate binds the views, wraps them and an empty list in a
 * PlanHistory, and sends a request only when the network is connected. The request is built with
 * Retrofit and enqueued with a PlanLoadCallback that receives the PlanHistory, including the
 * loading dialog shown just before, so filling the list is left to that callback. Without a
 * connection it only shows a toast.
 */
package com.obrovan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.plans.PlanHistory;
import com.obrovan.plans.PlanLoadCallback;
import com.obrovan.plans.PlanItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import retrofit2.Retrofit;

public class MyPlans extends Activity {
    RecyclerView plansRecyclerView;
    LinearLayout backArrow;
    TextView headerText;
    /**
     * Static, and also handed to PlanHistory for showing the no-plan state.
     */
    public static ImageView packNotAvailableImage;
    public static TextView messageText;
    ArrayList<PlanItem> plans;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myplans);
        plansRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_myplans);
        backArrow = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        headerText = (TextView) findViewById(R.id.header_text);
        packNotAvailableImage = (ImageView) findViewById(R.id.imgLayPackNotAvaialable);
        messageText = (TextView) findViewById(R.id.txtMesage);
        headerText.setText(getString(R.string.myplans));
        plans = new ArrayList<>();
        PlanHistory ph = new PlanHistory(MyPlans.this,plans,plansRecyclerView,packNotAvailableImage,messageText);
        NetworkChecker networkChecker = new NetworkChecker(ph.context);
        PreferenceStore preferenceStore = new PreferenceStore(ph.context);
        if (networkChecker.isConnected()) {
            try {
                ph.progress = new LoadingDialog(ph.context, "");
                ph.progress.show();
                // The Retrofit base URL uses the getGae host, while the URL put inside the request
                // uses the getApi host plus the history path, account number and country code.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstants.httpsPrefix + preferenceStore.getGae()).build();
                String requestUrl = AppConstants.httpsPrefix + preferenceStore.getApi() + AppConstants.fetchMyPlanHistoryPath
                        + "iaccount=" + preferenceStore.getAccountNo() + "&userCountryCode=" + preferenceStore.getCountryCode();
                // Left empty if encoding fails; UTF-8 is always available, so in practice the full
                // URL is encoded.
                byte[] requestBytes = new byte[0];
                try {
                    requestBytes = requestUrl.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The request URL is sent Base64 encoded as a single parameter
                String encodedRequest = Base64.encodeToString(requestBytes, Base64.DEFAULT);
                APIService service = retrofit.create(APIService.class);
                // The call runs asynchronously; the loading dialog stays up until PlanLoadCallback
                // handles the reply.
                service.initRequestWithParam(encodedRequest).enqueue(new PlanLoadCallback(ph));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(ph.context, R.string.internetconnection, Toast.LENGTH_SHORT).show();
        }
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
