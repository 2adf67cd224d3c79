/*
 * Carries the context, country code, currency and balance store for a call-rate lookup. The
 * callback reads only the context and the balance from it.
 */
package com.obrovan.callrate;

import android.content.Context;

import com.obrovan.frendySupportMods.PreferenceStore;

public final class CallRateInfo {

    Context context;
    public String countryCode;
    public String currency;
    PreferenceStore balance;

    public CallRateInfo(Context context, String countryCode, String currency, PreferenceStore balance) {
        this.context = context;
        this.countryCode = countryCode;
        this.currency = currency;
        this.balance = balance;
    }

}
