/*
 * Carries the state shared by the plan screens' network callbacks: the plan list, its views, a
 * progress dialog and, for single-plan actions, the flag, pack id and list position.
 * loadHistoryDetails sends an auto-debit change using statusFlag. unsubscribePack sends a pack
 * deactivation using extraId. Both go through send, and the callbacks later read and update this
 * object.
 */
package com.obrovan.plans;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.ApiConfig;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.SwitchButton;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Retrofit;

public final class PlanHistory
{
    public Context context;
    ArrayList<PlanItem> items;
    MyPlanAdapter adapter;
    RecyclerView recycler;
    ImageView emptyImage;
    TextView emptyText;

    public LoadingDialog progress;

    String statusFlag, extraId;
    int position;
    SwitchButton toggle;

    public PlanHistory(Context context, ArrayList<PlanItem> items, RecyclerView recycler, ImageView emptyImage, TextView emptyText)
    {
        this.context = context;
        this.items = items;
        this.recycler = recycler;
        this.emptyImage = emptyImage;
        this.emptyText = emptyText;
    }

    /**
     * For actions on one plan: position indexes items and must be valid when the callback updates
     * that entry.
     */
    public PlanHistory(Context context, String statusFlag, String extraId, ArrayList<PlanItem> items, int position, SwitchButton toggle)
    {
        this.context = context;
        this.statusFlag = statusFlag;
        this.extraId = extraId;
        this.position = position;
        this.items = items;
        this.toggle = toggle;
    }

    public void loadHistoryDetails(RecyclerView rv)
    {
        PreferenceStore prefs = new PreferenceStore(context);
        // With account "42" and statusFlag "0", the query part ends in "iaccount=42&autoDebit=0";
        // a null statusFlag from the other constructor becomes "null".
        send(prefs, AppConstants.changeAutoDebitPath + "iaccount=" + prefs.getAccountNo() + "&autoDebit=" + statusFlag, new PlanRenewCallback(this, rv));
    }

    public void unsubscribePack(RecyclerView rv)
    {
        PreferenceStore prefs = new PreferenceStore(context);
        send(prefs, AppConstants.deactivatePlanPath + "iaccount=" + prefs.getAccountNo() + "&packId=" + extraId, new PlanUnsubscribeCallback(this, prefs, rv));
    }

    void send(PreferenceStore prefs, String pathAndQuery, Callback<ResponseBody> callback)
    {
        // Created before the call is queued so every callback can dismiss it; each send replaces
        // the previous dialog reference.
        progress = new LoadingDialog(context, "");
        progress.show();
        new Retrofit.Builder().baseUrl(AppConstants.httpsPrefix + prefs.getGae()).build().create(APIService.class)
                .initRequestWithParam(ApiConfig.encodeBase64(AppConstants.httpsPrefix + prefs.getApi() + pathAndQuery)).enqueue(callback);
    }
}
