/*
 * Hosts the virtual number screen. It colors the status bar, sets the header title, and hands the
 * fragment manager to VirtualNumberLoader, whose returned list becomes numbers. The back arrow
 * finishes the activity.
 */
package com.obrovan.frendyDID;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovan.R;

import java.util.ArrayList;

public class VirtualNumberActivity extends Activity {
    ArrayList<DidNumberInfo> numbers = new ArrayList<>();
    TextView headerText;
    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static Activity instance;
    LinearLayout backArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar coloring needs API 21 or newer, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#e06400"));
        }
        setContentView(R.layout.virtual_number);
        headerText = (TextView)findViewById(R.id.header_text);
        headerText.setText(getResources().getString(R.string.virtual_numbers));
        backArrow = (LinearLayout)findViewById(R.id.LayImgBackArrow);
        instance = this;
        VirtualNumberLoader virtualNumberLoader = new VirtualNumberLoader(VirtualNumberActivity.this);
        numbers = virtualNumberLoader.loadVirtualNumber(getFragmentManager());
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
