package com.obrovan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obrovan.frendyFragments.PaymentFormFragment;

/**
 * Card entry screen opened from PaymentOptions with the extras Credits, LocalPrice, PageName and
 * DIDNumberID; the form reads them from this activity's intent.
 */
public class PaymentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form is added only on first creation. After a restore the fragment manager already
        // holds it, and adding it again would stack a second form.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PaymentFormFragment()).commit();
        }
    }
}
