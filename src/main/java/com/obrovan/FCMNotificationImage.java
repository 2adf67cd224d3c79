package com.obrovan;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class FCMNotificationImage  extends Activity
{

	TextView headingText;
	ImageView imageView, closeView;
	String title, imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Transparent window background so only the dialog-style layout shows over the previous
		// screen.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.fcm_notification_image);

		headingText = (TextView)findViewById(R.id.txtHeading);
		imageView   = (ImageView) findViewById(R.id.image_load);
		closeView   = (ImageView) findViewById(R.id.closeTxt);

		Bundle extras = getIntent().getExtras();
		// No null check on extras: launching without extras throws NullPointerException.
		title = extras.getString("title");
		imageUrl = extras.getString("image");

		try
		{
			// Load failures, including a null URL, are swallowed; the heading still shows and the
			// image stays empty.
			Picasso.with(getApplicationContext()).load(imageUrl).into(imageView, null);
		}
		catch (Exception ex)
		{}

		headingText.setText(title);

		closeView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
