/*
 * Lets the user pick one of three credit packs and continue to payment. Pack labels and prices
 * come from AppConstants.cachedItems when it has entries; otherwise a CreditsLoader is handed the
 * three buttons and two text views to fill. Each pack button highlights itself, resets the other
 * two and copies its item's credits and price into creditValueText and priceText. The buy button
 * then reads those two texts and forwards them to PaymentOptions. A SlidePanelHandler drives a dim
 * view, and the popup layout closes when the panel slides out or is tapped.
 */
package com.obrovan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.SlidePanelHandler;
import com.obrovan.payment.CreditsLoader;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AddCredits extends Activity {
	/**
	 * Wraps slideView, and its listener feeds slide progress to the dim view and visibility
	 * changes to the popup layout.
	 */
	private SlidePanelHandler slidePanel;
	private View dimView,slideView;
	PreferenceStore userInfo;
	CreditsLoader creditsLoader;
	LinearLayout  backArrowLayout, popupLayout;
    TextView headerText,creditValueText,priceText;
	/**
	 * Starts true and is set back to true whenever the panel is slid out. onBackPressed uses it to
	 * decide whether to close the panel as well.
	 */
	private Boolean panelHidden = true;
    Button buyButton, creditButton1, creditButton2, creditButton3;
    private FirebaseAnalytics analytics;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
	         Window window = getWindow();
	         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	         window.setStatusBarColor(Color.parseColor("#e06400"));
	    }
        setContentView(R.layout.add_credits);

        analytics = FirebaseAnalytics.getInstance(this);
		userInfo = new PreferenceStore(AddCredits.this);
		creditValueText = (TextView) findViewById(R.id.txtCreditValue);
		headerText = (TextView) findViewById(R.id.header_text);
		headerText.setText(getString(R.string.addcredits));
		priceText = (TextView) findViewById(R.id.creditpriceMain);
        buyButton = (Button)findViewById(R.id.btnAddCredits);
        creditButton1 = (Button) findViewById(R.id.creditAmount1);
        creditButton2 = (Button) findViewById(R.id.creditAmount2);
        creditButton3 = (Button) findViewById(R.id.creditAmount3);
		backArrowLayout = (LinearLayout) findViewById(R.id.LayImgBackArrow);
		popupLayout = (LinearLayout) findViewById(R.id.layout_popup);

		// The first pack is highlighted from the start, matching the cache branch below, which
		// shows item 0's credits and price by default.
		creditButton1.setTextColor(Color.WHITE);
        creditButton1.setBackgroundResource(R.drawable.credit_selected);
        
		slideView=findViewById(R.id.slideView);
		dimView=(View)findViewById(R.id.dim);
		slidePanel = new SlidePanelHandler(slideView);
		slidePanel.hideIfCollapsed();
		slidePanel.listener = new SlidePanelHandler.SlideListener() {
			@Override
			public void onProgress(float progress) {
				// Progress is read as a percentage, so the dim alpha is 1 - progress/100. For
				// example, progress 25 gives an alpha of 0.75 and progress 100 gives 0.
				dimView.setAlpha(1-(progress / 100));
			}
			@Override
			public void onVisibilityChanged(int visibility) {
				// Once the panel is fully gone, the popup layout is hidden too so it cannot be
				// tapped over an empty area.
				if (visibility == View.GONE) {
					popupLayout.setVisibility(View.GONE);
				}
			}
		};

		popupLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the popup closes it, slides the panel out and records the panel as
				// hidden.
				popupLayout.setVisibility(View.GONE);
				slidePanel.slideOut();
				panelHidden = true;
			}
		});
		
		// With an empty cache, CreditsLoader fills the buttons and texts itself. The else branch
		// reads indexes 0, 1 and 2 directly, so it needs at least three cached items.
		if (AppConstants.cachedItems.size() == 0) {
			creditsLoader= new CreditsLoader(AddCredits.this,creditButton1,creditButton2,creditButton3,creditValueText,priceText);
			creditsLoader.loadCreditValues();
		}else{
            creditButton1.setText(AppConstants.cachedItems.get(0).credits);
            creditValueText.setText(AppConstants.cachedItems.get(0).credits);
            creditButton2.setText(AppConstants.cachedItems.get(1).credits);
            creditButton3.setText(AppConstants.cachedItems.get(2).credits);
            priceText.setText(AppConstants.cachedItems.get(0).price);
		}

		creditButton1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {           
                // These handlers read the cache directly, so a pack tapped before the cache holds
                // its item does nothing.
                if (AppConstants.cachedItems.size() < 1) return;
                creditButton1.setBackgroundResource(R.drawable.credit_selected);
                creditButton2.setBackgroundResource(R.drawable.credit_unselected);
                creditButton3.setBackgroundResource(R.drawable.credit_unselected);
                creditButton1.setTextColor(Color.WHITE);
                creditButton2.setTextColor(getResources().getColor(R.color.ColorPrimary));
                creditButton3.setTextColor(getResources().getColor(R.color.ColorPrimary));
                // creditValueText and priceText are what the buy button forwards, so the last pack
                // tapped decides the purchase.
                creditValueText.setText(AppConstants.cachedItems.get(0).credits);
                priceText.setText(AppConstants.cachedItems.get(0).price);

            }
        });

        creditButton2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (AppConstants.cachedItems.size() < 2) return;
                creditButton2.setBackgroundResource(R.drawable.credit_selected);
                creditButton1.setBackgroundResource(R.drawable.credit_unselected);
                creditButton3.setBackgroundResource(R.drawable.credit_unselected);
                creditButton2.setTextColor(Color.WHITE);
                creditButton1.setTextColor(getResources().getColor(R.color.ColorPrimary));
                creditButton3.setTextColor(getResources().getColor(R.color.ColorPrimary));
                // Index 1 is the second pack, which is why the guard above needs at least two
                // items.
                creditValueText.setText(AppConstants.cachedItems.get(1).credits);
                priceText.setText(AppConstants.cachedItems.get(1).price);

            }
        });

        creditButton3.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {                
                if (AppConstants.cachedItems.size() < 3) return;
                creditButton3.setBackgroundResource(R.drawable.credit_selected);
                creditButton2.setBackgroundResource(R.drawable.credit_unselected);
                creditButton1.setBackgroundResource(R.drawable.credit_unselected);
                creditButton3.setTextColor(Color.WHITE);
                creditButton2.setTextColor(getResources().getColor(R.color.ColorPrimary));
                creditButton1.setTextColor(getResources().getColor(R.color.ColorPrimary));					
                // Index 2 is the third pack, which is why the guard above needs at least three
                // items.
                creditValueText.setText(AppConstants.cachedItems.get(2).credits);
                priceText.setText(AppConstants.cachedItems.get(2).price);

            }
        });

        buyButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // The analytics event is logged on every tap, before the selection is checked,
                // with a fixed item id, name and content type.
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "100");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "credits_purchase");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "add_credits");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                // The purchase proceeds only when the credit text is not "0". The credits and
                // local price are passed to PaymentOptions as the strings currently shown.
                if (!creditValueText.getText().toString().equals("0") && !creditValueText.getText().toString().equals(null))
                {
                    Intent payment = new Intent(AddCredits.this, PaymentOptions.class);
                    payment.putExtra("Credits", creditValueText.getText().toString());
                    payment.putExtra("LocalPrice", priceText.getText().toString());
					payment.putExtra("PageName", "Add Credits");
                    startActivity(payment);
                    // Finishing here means that leaving the payment screen does not return to this
                    // pack picker.
                    finish();
                }
                else
                {
					// When the shown credit value is "0", a long toast asks the user to choose a
					// pack and the screen stays open.
					MessageDisplayer alert = new MessageDisplayer(AddCredits.this, "Please select any Credits", Toast.LENGTH_LONG);
					alert.showToast();
                }
            }
        });

        backArrowLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
	}

	@Override
	public void onBackPressed() {
		finish();
		if (!panelHidden) {
			popupLayout.setVisibility(View.GONE);
			slidePanel.slideOut();
			panelHidden = true;
		}
	}
}
