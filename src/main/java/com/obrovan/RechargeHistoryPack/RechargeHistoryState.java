/*
 * Bundles the context, URLs, account store, item list, adapter and views that the recharge history
 * request and its callback share, so the callback can fill the list and refresh the screen. The
 * constructor does not set progress. It must be assigned before a response arrives, because the
 * callback dismisses its dialog.
 */
package com.obrovan.RechargeHistoryPack;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.PreferenceStore;

import java.util.List;

public final class RechargeHistoryState {

    public LoadingDialog progress;
    public Context context;
    public String requestUrl;
    public String accountUrl;

    PreferenceStore account;
    /**
     * The callback appends parsed records here, so this list must be mutable.
     */
    List<RechargeHistoryItem> items;
    /**
     * The callback replaces this with a new adapter on each response.
     */
    RechargeHistoryAdapter adapter;
    TextView emptyView;
    RecyclerView recyclerView;

    public RechargeHistoryState(Context context, String requestUrl,
                                String accountUrl,
                                PreferenceStore account,
                                List<RechargeHistoryItem> items, RechargeHistoryAdapter adapter, TextView emptyView, RecyclerView recyclerView) {
        this.context = context;
        this.requestUrl = requestUrl;
        this.accountUrl = accountUrl;
        this.account = account;
        this.items = items;
        this.adapter = adapter;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
    }

}
