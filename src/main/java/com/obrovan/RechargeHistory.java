/*
 * Loads the account's recharge history into a vertical RecyclerView. On start it checks the
 * network, shows a progress dialog and sends the history URL, Base64-encoded, as the parameter of
 * one asynchronous gateway call. The response goes to RechargeHistoryCallback with a
 * RechargeHistoryState that bundles the list, adapter field, empty-state text, RecyclerView and
 * progress dialog. Without a connection a network error dialog is shown and no request is made.
 */
package com.obrovan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovan.RechargeHistoryPack.RechargeHistoryAdapter;
import com.obrovan.RechargeHistoryPack.RechargeHistoryCallback;
import com.obrovan.RechargeHistoryPack.RechargeHistoryItem;
import com.obrovan.RechargeHistoryPack.RechargeHistoryState;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.TalkPreferenceStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

public class RechargeHistory extends Activity {

    /**
     * Handed to RechargeHistoryState at creation; this activity never adds to it itself.
     */
    private List<RechargeHistoryItem> rechargeItems = new ArrayList<>();
    PreferenceStore userSession;
    RecyclerView recyclerView;
    RechargeHistoryAdapter adapter;
    String requestUrl, accountUrl;
    LinearLayout backArrow;
    TextView headerText, noDataText;
    TalkPreferenceStore talkPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING,
                WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);
        // setStatusBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#e06400"));
        }
        setContentView(R.layout.layout_recharge_history);
        talkPrefs = new TalkPreferenceStore(this);
        userSession = new PreferenceStore(RechargeHistory.this);
        noDataText = (TextView) findViewById(R.id.txt_no_data);
        backArrow = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(getResources().getString(R.string.recharge_history));
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_recharge_history);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // requestUrl is only the gateway base for Retrofit; accountUrl carries the history path
        // and accountId query and travels inside the encoded parameter.
        requestUrl = AppConstants.httpsPrefix + userSession.getGae();
        accountUrl = AppConstants.httpsPrefix + userSession.getApi() + AppConstants.rechargeHistoryPath
                + "accountId=" + userSession.getAccountNo();

        NetworkChecker networkChecker = new NetworkChecker(RechargeHistory.this);
        if (networkChecker.isConnected()) {
            // A fresh state object per request; it holds the progress dialog, so both the failure
            // branch here and the callback that receives it can reach the dialog.
            RechargeHistoryState rh = new RechargeHistoryState(this, requestUrl, accountUrl, userSession, rechargeItems, adapter, noDataText, recyclerView);
            rh.progress = new LoadingDialog(rh.context, "");
            rh.progress.show();
            try {
                // Retrofit throws for a base URL that does not end in a slash, which the outer
                // catch handles.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(rh.requestUrl).build();
                byte[] urlBytes = new byte[0];
                try {
                    // rh.accountUrl holds the account URL passed in. If encoding fails, an
                    // empty parameter is sent.
                    urlBytes = rh.accountUrl.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String encodedUrl = Base64.encodeToString(urlBytes, Base64.DEFAULT);
                APIService service = retrofit.create(APIService.class);
                // enqueue returns at once, so onCreate finishes while the request is still
                // running.
                service.initRequestWithParam(encodedUrl).enqueue(new RechargeHistoryCallback(rh));
            } catch (Exception e) {
                // A failure while building the request is logged and closes the progress dialog.
                e.printStackTrace();
                rh.progress.dialog.dismiss();
            }
        }
        else {
            // Offline, the dialog uses the network error title and message resources, and the list
            // stays empty.
            MessageDisplayer md = new MessageDisplayer(RechargeHistory.this,getResources().getString(R.string.network_connection_error),getResources().getString(R.string.network_connection_error_mgs));
            md.showNetworkErrorDialog();
        }

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
