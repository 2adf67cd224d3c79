/*
 * Shows the terms of service or the privacy policy in a WebView, chosen by the "id" extra. A
 * loading dialog is shown before the first load and dismissed by the WebViewClient whenever a page
 * finishes. Links followed inside the page load in the same WebView.
 */
package com.obrovan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovan.frendySupportMods.LoadingDialog;

public class TermsService extends Activity {

    TextView headerText;
    LinearLayout backArrow;
    LoadingDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#e06400"));
        }
        setContentView(R.layout.activity_terms_and_service);

        headerText = (TextView)findViewById(R.id.header_text);

        backArrow = (LinearLayout)findViewById(R.id.LayImgBackArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String termsUrl;
        // 1 selects the privacy policy; any other value, including a missing extra that reads as
        // 0, selects the terms of service.
        int id = getIntent().getIntExtra("id",0);
        if(id == 1){
            headerText.setText(getResources().getString(R.string.privacy_policy));
            termsUrl ="https://www.talkapp.example/app_privacypolicy.php";
        }
        else {
            headerText.setText(getResources().getString(R.string.terms_of_service));
            termsUrl ="https://www.talkapp.example/app_termsofservice.php";
        }


        WebView termsWebView = (WebView) findViewById(R.id.web_terms);

        // Load Terms and Condition WebPage
        progress = new LoadingDialog(this,"");
        // Shown before loadUrl so it covers the first load; it is kept in a field so the client
        // can dismiss it.
        progress.show();
        // The client is set before loadUrl so the first page's events already reach it.
        termsWebView.setWebViewClient(new TermsWebViewClient());
        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.loadUrl(termsUrl);
    }

    /**
     * Keeps navigation inside this WebView and closes the loading dialog when a page finishes.
     */
    public final class TermsWebViewClient extends WebViewClient {

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps followed links out of an
            // external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page, including links followed later, so dismiss is called
            // on the same dialog each time.
            progress.dialog.dismiss();
        }
    }


}
