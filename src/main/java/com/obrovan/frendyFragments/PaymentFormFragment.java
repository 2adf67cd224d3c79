package com.obrovan.frendyFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obrovan.R;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.ApiConfig;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.CountryCodePicker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.payment.CardSaveCallback;
import com.obrovan.payment.PurchaseHandler;

import retrofit2.Retrofit;

/**
 * The card form of PaymentActivity; PurchaseHandler and CardSaveCallback read its static fields
 * when they store the card.
 */
public class PaymentFormFragment extends Fragment {
    /**
     * These are reassigned on every onCreateView, so they hold the views of the most recently
     * created form and outlive that form.
     */
    public static EditText cardNumber, cardYear, cardMonth, cardCvc, cardName, cardEmail, cardAddress, cardCity, cardZipCode;
    public static CountryCodePicker countryPicker;
    CheckBox saveCardBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_form, container, false);
        cardNumber = (EditText) view.findViewById(R.id.card_number);
        cardMonth = (EditText) view.findViewById(R.id.card_month);
        cardYear = (EditText) view.findViewById(R.id.card_year);
        cardCvc = (EditText) view.findViewById(R.id.card_cvc);
        cardName = (EditText) view.findViewById(R.id.card_name);
        cardEmail = (EditText) view.findViewById(R.id.card_email);
        cardAddress = (EditText) view.findViewById(R.id.card_address);
        cardCity = (EditText) view.findViewById(R.id.card_city);
        cardZipCode = (EditText) view.findViewById(R.id.card_zip_code);
        countryPicker = (CountryCodePicker) view.findViewById(R.id.card_country);
        saveCardBox = (CheckBox) view.findViewById(R.id.card_save);
        view.findViewById(R.id.btn_card_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    void submit() {
        // Everything but digits is stripped. For example, "4242 4242-4242 4242" becomes 16 digits.
        String number = cardNumber.getText().toString().replaceAll("\\D", "");
        // At least four digits are needed because the token takes the last four. With "123",
        // substring(-1) would throw.
        if (number.length() < 4) {
            cardNumber.setError("Card number");
            return;
        }
        FragmentActivity activity = getActivity();
        Bundle extra = activity.getIntent().getExtras();
        // Missing extras act as an empty bundle. PageName "" then takes the credits branch, and a
        // null Credits is concatenated into the URL as the text "null".
        if (extra == null) {
            extra = new Bundle();
        }
        String pageName = extra.getString("PageName", "");
        String credits = extra.getString("Credits");
        PreferenceStore session = new PreferenceStore(activity);
        // No card tokenizer library is available: the token is made from the card's last four digits.
        String token = "tok_" + number.substring(number.length() - 4);
        String saveCard = saveCardBox.isChecked() ? "true" : "false";
        String email = cardEmail.getText().toString();
        // Query parameters are appended straight after this prefix, and no separator is added
        // here.
        String stripeUrl = AppConstants.httpsPrefix + session.getApi() + AppConstants.stripePath;

        // PageName picks the flow. Any other value, including an empty one, buys credits.
        if (pageName.equals("AddPack") || pageName.equals("AddDeal")) {
            new PurchaseHandler(activity, token, saveCard, email, credits, session, "PackOrDeal").purchasePack();
        } else if (pageName.equals("DIDNumber")) {
            new PurchaseHandler(activity, token, saveCard, email, credits, session, "DID").purchaseForNumber(extra.getString("DIDNumberID"));
        } else if (pageName.equals("PaymentSetUp")) {
            // The card setup flow always sends saveCard=true, whatever the checkbox says.
            PurchaseHandler handler = new PurchaseHandler(activity, stripeUrl + "mobileNumber=" + session.getUsername()
                    + "&stripeToken=" + token + "&saveCard=true", session);
            handler.showProgress();
            // This request goes to the gateway host that ContactSyncCallback stored, with the
            // handler's payload Base64-encoded.
            new Retrofit.Builder().baseUrl(AppConstants.httpsPrefix + session.getGae()).build().create(APIService.class)
                    .initRequestWithParam(ApiConfig.encodeBase64(handler.payload)).enqueue(new CardSaveCallback(handler));
        } else {
            new PurchaseHandler(activity, saveCard, stripeUrl + "accountId=" + session.getAccountNo() + "&credits=" + credits
                    + "&mobileNumber=" + session.getUsername() + "&countryCode=" + session.getCountryCode() + "&subscriberEmail=" + email
                    + "&stripeToken=" + token + "&stripeSaveCard=" + saveCard, session).purchaseCredits();
        }
    }
}
