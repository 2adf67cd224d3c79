/*
 * Runs the payment options screen for a purchase whose credits, local price and originating page
 * arrive as intent extras. When the default shared preferences mark a card as saved, the card row
 * shows its last four digits, and tapping it confirms and runs the purchase through
 * PurchaseHandler, with the call chosen by the page name. The add-credit row either offers to
 * delete that saved card through a Base64-encoded gateway request or, with no saved card, forwards
 * the same extras to PaymentActivity and closes this screen. Both rows read the saved-card flags
 * through getPreference on every tap, so values stored elsewhere take effect without recreating
 * the activity.
 */
package com.obrovan;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.payment.PurchaseHandler;
import com.obrovan.payment.SavedCardManager;
import com.obrovan.payment.ServiceRequestCallback;

import java.io.UnsupportedEncodingException;

import retrofit2.Retrofit;

public class PaymentOptions extends FragmentActivity{
    LinearLayout addCreditLayout;
    RelativeLayout cardsLayout;
    TextView visaNumberText;
    PreferenceStore userSession;
    /**
     * Read from the Credits and LocalPrice extras, shown in the purchase confirmation text and
     * forwarded unchanged to PaymentActivity.
     */
    String credits, localPrice;
    LinearLayout backArrowLayout;
    TextView headerText;
    /**
     * Selects the purchase path in the card dialog and is forwarded to PaymentActivity; it stays
     * null when the intent carries no extras.
     */
    String pageName = null;
    /**
     * Stays empty unless the page is "DIDNumber"; then it is passed to purchaseForNumber or
     * forwarded as DIDNumberID.
     */
    String didNumberId ="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING,
                WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#e06400"));
        }
        setContentView(R.layout.activity_payment_option);

        userSession = new PreferenceStore(this);

        addCreditLayout = (LinearLayout)findViewById(R.id.layout_addcredit);
        cardsLayout = (RelativeLayout)findViewById(R.id.layout_cards);
        visaNumberText = (TextView)findViewById(R.id.txt_visanumber);
        backArrowLayout = (LinearLayout)findViewById(R.id.LayImgBackArrow);
        headerText = (TextView)findViewById(R.id.header_text);
        headerText.setText(getResources().getString(R.string.payment_options));

        // Without extras, credits, localPrice and pageName all stay null.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            credits = extra.getString("Credits");
            localPrice = extra.getString("LocalPrice");
            pageName = extra.getString("PageName");
            if (pageName.equals("DIDNumber")){
               try {
                   didNumberId = extra.getString("DIDNumberID");

               }catch (Exception e){

               }
            }
        }

        // getPreference gives an empty string for a missing key, so the card row is shown only
        // when the flag was stored as "true" in any letter case. The label is "x-" plus the last
        // four characters, so a stored "1234567890123456" shows "x-3456".
        if(getPreference("CardDetailsSaveInApp").equalsIgnoreCase("true")){
            cardsLayout.setVisibility(View.VISIBLE);
            String cardNumber= getPreference("CardNumber");
            visaNumberText.setText("x-"+cardNumber.substring(cardNumber.length() - 4));
        }

        cardsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the card does nothing on the "PaymentSetUp" page, or unless the card is
                // flagged as saved under both CardDetailsSaveInApp and CardDetailsSaveInStripe;
                // otherwise a dialog names the credits and local price before buying.
                if (!pageName.equals("PaymentSetUp")) {
                    if ((getPreference("CardDetailsSaveInApp")).equalsIgnoreCase("true") && (getPreference("CardDetailsSaveInStripe")).equalsIgnoreCase("true")) {
                        final Dialog dialog = new Dialog(PaymentOptions.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.frendy_common_dialog);
                        // Touching outside cannot close the dialog, so it ends only through the OK
                        // button.
                        dialog.setCanceledOnTouchOutside(false);

                        TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                        TextView message = (TextView) dialog.findViewById(R.id.txtMessage);
                        Button okButton = (Button) dialog.findViewById(R.id.btnOk);

                        heading.setText(getResources().getString(R.string.alert));
                        message.setText(getResources().getString(R.string.about_purchase) + " " + credits + " " + getResources().getString(R.string.worth) + " " + localPrice);
                        okButton.setText(getResources().getString(R.string.ok));

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The dialog is dismissed before the purchase starts. "AddPack"
                                // and "AddDeal" both buy a pack or deal with the saved card's
                                // email, "DIDNumber" buys the number in didNumberId, and any other
                                // page buys plain credits.
                                if (pageName.equals("AddPack") || pageName.equals("AddDeal")) {
                                    PurchaseHandler ph = new PurchaseHandler(PaymentOptions.this, "alreadySaved", getPreference("CardEmail"), credits,"PackOrDeal", userSession);
                                    ph.purchasePack();

                                } else if (pageName.equals("DIDNumber")) {
                                    PurchaseHandler ph = new PurchaseHandler(PaymentOptions.this, "alreadySaved", getPreference("CardEmail"), credits,"DID", userSession);
                                    ph.purchaseForNumber(didNumberId);
                                } else {
                                    // The credit purchase gets one full request URL rather than
                                    // separate values: the API host and stripePath followed by
                                    // accountId, credits, mobileNumber, countryCode and
                                    // subscriberEmail query parameters, taken from the session and
                                    // the saved card's email.
                                    String requestUrl = AppConstants.httpsPrefix + userSession.getApi() + AppConstants.stripePath
                                            + "accountId=" + userSession.getAccountNo() + "&credits=" + credits
                                            + "&mobileNumber=" + userSession.getUsername() + "&countryCode=" + userSession.getCountryCode() + "&subscriberEmail=" + getPreference("CardEmail");
                                    PurchaseHandler purchaseHandler = new PurchaseHandler(PaymentOptions.this, "alreadySaved", requestUrl, userSession);
                                    purchaseHandler.purchaseCredits();
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
        addCreditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a card saved in both places, adding credit first offers to delete that
                // card; with no saved card the user goes straight to card entry.
                if (getPreference("CardDetailsSaveInApp").equalsIgnoreCase("true")
                        && getPreference("CardDetailsSaveInStripe").equalsIgnoreCase("true")) {
                    final Dialog dialog = new Dialog(PaymentOptions.this);
                    dialog.setContentView(R.layout.frendy_common_dialog_with_close);
                    // A transparent window background lets the dialog layout's own shape show
                    // instead of the default frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    final TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                    final TextView message = (TextView) dialog.findViewById(R.id.txtMessage);
                    final Button okButton = (Button) dialog.findViewById(R.id.btnOk);
                    ImageView closeTxt = (ImageView) dialog.findViewById(R.id.closeTxt);

                    heading.setText(getResources().getString(R.string.add_card));
                    message.setText(getResources().getString(R.string.existing_card));
                    okButton.setText(getResources().getString(R.string.delete));

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // requestUrl is the gateway base URL, and deleteCardUrl is the real
                            // endpoint that asks for the card to be deleted. SavedCardManager
                            // exposes them as baseUrl and deleteUrl, which are used just below.
                            String requestUrl = AppConstants.httpsPrefix + userSession.getGae();
                            String deleteCardUrl = AppConstants.httpsPrefix + userSession.getApi() + AppConstants.stripePath +
                                    "mobileNumber=" + userSession.getUsername() + "&deleteCard=true";
                            // The manager carries the activity, URLs, progress dialog and
                            // cardsLayout, and the same object is handed to
                            // ServiceRequestCallback, which is the only link from this listener to
                            // the response.
                            SavedCardManager scm = new SavedCardManager(PaymentOptions.this, requestUrl, deleteCardUrl, cardsLayout);
                            NetworkChecker nc = new NetworkChecker(scm.activity);
                            if (nc.isConnected()) {
                                // The progress dialog is stored on the manager before the call is
                                // queued, so it is already in place when the callback gets the
                                // manager.
                                scm.progress = new LoadingDialog(scm.activity, "");
                                scm.progress.show();
                                try {
                                    // Retrofit throws for a base URL that does not end in a slash;
                                    // that and any other failure while building the call are only
                                    // printed.
                                    Retrofit retrofit = new Retrofit.Builder().baseUrl(scm.baseUrl).build();
                                    byte[] urlBytes = new byte[0];
                                    try {
                                        urlBytes = scm.deleteUrl.getBytes("UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                    // The whole delete URL is Base64-encoded and sent as the
                                    // single parameter of initRequestWithParam; enqueue runs the
                                    // call asynchronously and returns at once.
                                    String encodedUrl = Base64.encodeToString(urlBytes, Base64.DEFAULT);
                                    APIService service = retrofit.create(APIService.class);
                                    service.initRequestWithParam(encodedUrl).enqueue(new ServiceRequestCallback(scm));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // With no connection only a toast appears and no request is
                                // queued.
                                MessageDisplayer messageDisplayer = new MessageDisplayer(scm.activity, "Please try again", Toast.LENGTH_LONG);
                                messageDisplayer.showToast();
                            }
                            // Dismissed in every case right after the request is queued or
                            // refused, without waiting for its result.
                            dialog.dismiss();
                        }
                    });

                    closeTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else {
                    // PaymentActivity always gets the credits and price; PageName, and DIDNumberID
                    // for "DIDNumber", are added only when a page name arrived.
                    if (pageName != null) {
                        Intent intent = new Intent(PaymentOptions.this, PaymentActivity.class);
                        intent.putExtra("Credits", credits);
                        intent.putExtra("LocalPrice", localPrice);
                        intent.putExtra("PageName", pageName);
                        if (pageName.equals("DIDNumber")){
                            intent.putExtra("DIDNumberID",didNumberId);
                        }
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(PaymentOptions.this, PaymentActivity.class);
                        intent.putExtra("Credits", credits);
                        intent.putExtra("LocalPrice", localPrice);
                        startActivity(intent);
                    }

                    // finish removes this screen, so going back from PaymentActivity skips it.
                    finish();
                }
            }
        });
        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    /**
     * Reads the app's default shared preferences and returns an empty string when the key is
     * absent, so callers compare without a null check.
     */
    public final String getPreference(String key){
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key,"");
    }


    @Override
    public void onResume() {
        super.onResume();
    }

}
