/*
 * Screen where the user picks one number for a chosen country and starts its purchase. The
 * country's rate, name and id come from the launching Intent. The rate labels the price, and the
 * id goes to CountryNumberLoader, which also receives the wheel picker and whose returned list
 * becomes numbers. The add button uses the wheel's selected position to pick an entry of numbers,
 * then hands that entry's id and the rate to PurchaseState.
 */
package com.obrovan.frendyDID;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.obrovan.R;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

public class AddVirtualNumber extends Activity {
    WheelPicker wheelPicker;
    ImageView generateImage;
    LinearLayout backArrowLayout, generateLayout, countryLayout;
    TextView headerText, rateText,countryNameText;
    Animation.AnimationListener animationListener;
    RelativeLayout topLayout;
    ArrayList<DidNumberInfo> numbers = new ArrayList<>();
    /**
     * Holds the most recently created instance of this screen, assigned in onCreate, so other code
     * can reach it statically.
     */
    public static Activity instance;
    private String rate, countryName,countryId;
    Button addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#e06400"));
        }
        setContentView(R.layout.activity_add_virtual_number);
        headerText = (TextView) findViewById(R.id.header_text);
        countryNameText = (TextView) findViewById(R.id.country_name);
        wheelPicker = (WheelPicker) findViewById(R.id.wheelid);
        backArrowLayout = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        generateLayout = (LinearLayout) findViewById(R.id.linear_gernate);
        countryLayout = (LinearLayout) findViewById(R.id.linear_country);
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        generateImage = (ImageView) findViewById(R.id.image_generate);
        addButton = (Button) findViewById(R.id.btnAdd);
        rateText = (TextView) findViewById(R.id.textview_rate);
        headerText.setText(getResources().getString(R.string.add_number));
        instance = this;

        // Gives the wheel a single blank item so it has data until other data is set on it.
        List<String> data = new ArrayList<>();
        data.add("");
        wheelPicker.setData(data);

        // Any failure here is swallowed, for example a missing rate extra making rate.trim()
        // throw. Because the assignment to numbers is the last step, numbers then keeps its
        // initial empty list and the add button does nothing.
        try {
            Intent intent = getIntent();
            rate = intent.getStringExtra("rate");
            countryName = intent.getStringExtra("country_name");
            countryId = intent.getStringExtra("country_id");
            // For a rate extra of "4.99 " this shows "4.99$ /" followed by the localized month
            // string.
            rateText.setText(rate.trim() + "$ /" + getString(R.string.month));
            countryNameText.setText(countryName);
            CountryNumberLoader countryNumberLoader = new CountryNumberLoader(AddVirtualNumber.this, wheelPicker);
            numbers = countryNumberLoader.loadCountryNumbers(countryId, topLayout);
        } catch (Exception e) {

        }

        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NetworkChecker net = new NetworkChecker(getApplicationContext());
                if (net.isConnected()) {
                    // With an empty list the tap is ignored. Otherwise the wheel's current
                    // position indexes numbers directly, so the wheel items and the list must stay
                    // in the same order.
                    if (numbers.size() > 0) {
                      PurchaseState purchaseState = new PurchaseState(AddVirtualNumber.this);
                        purchaseState.purchaseDidNumber(numbers.get(wheelPicker.getCurrentItemPosition()).id, rate);
                    }
                } else {
                    // Offline, a network error dialog is shown instead of calling PurchaseState.
                    MessageDisplayer msg = new MessageDisplayer(AddVirtualNumber.this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs));
                    msg.showNetworkErrorDialog();
                }
            }
        });

    }

}
