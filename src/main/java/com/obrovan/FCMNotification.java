/*
 * Displays a pushed notification's title and message, taken from the launching intent's extras,
 * and closes when OK is tapped.
 */
package com.obrovan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FCMNotification extends Activity {
    TextView headingText;
    TextView messageText;
    Button okButton;
    String message;
    String title;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fcm_notification);
        this.headingText = (TextView) findViewById(R.id.txtHeading);
        this.messageText = (TextView) findViewById(R.id.txtMessage);
        this.okButton = (Button) findViewById(R.id.btnOK);
        // getExtras() is null when the intent has none, so the launcher must add them; a missing
        // key just leaves its text empty.
        Bundle extras = getIntent().getExtras();
        this.message = extras.getString("message");
        this.title = extras.getString("title");
        this.headingText.setText(this.title);
        this.messageText.setText(this.message);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FCMNotification.this.finish();
            }
        });
    }
}
