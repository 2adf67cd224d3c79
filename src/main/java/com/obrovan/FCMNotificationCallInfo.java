package com.obrovan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

public class FCMNotificationCallInfo  extends Activity
{

	TextView costDurationText, balanceText, calledNumberText;
	TextView flashMessageText;
	Button okButton;
	String callCost, duration, calledNumber, balance, flashMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fcm_notification_callinfo);
		costDurationText = (TextView) findViewById(R.id.txtCostDuration);
		balanceText = (TextView) findViewById(R.id.txtBalance);
		calledNumberText = (TextView) findViewById(R.id.txtCalledNumber);
		flashMessageText = (TextView) findViewById(R.id.txtFlashMessage);
		okButton = (Button) findViewById(R.id.btnOK);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			duration = extras.getString("duration");
			calledNumber = extras.getString("calledNumber");
			callCost = extras.getString("callCost");
			balance = extras.getString("balance");
			flashMessage = extras.getString("flashMessage");
		}

		// Throws if the extras are missing or carry no "balance", since balance stays null; a
		// non-numeric value also throws NumberFormatException.
		Double balanceVal = Double.parseDouble(balance);
		// "#.00" gives two decimals and drops a zero integer part, so 0.5 shows as ".50" and
		// 12.345 as "12.35" (half-even rounding).
		DecimalFormat df = new DecimalFormat("#.00");
		String formattedBalance = df.format(balanceVal);

		costDurationText.setText("Call cost: " + callCost + "\nDuration: " + duration + " min");
		balanceText.setText("Balance: " + formattedBalance);
		// The "+" is added here, so calledNumber is expected without a leading plus.
		calledNumberText.setText("Called: +" + calledNumber);
		flashMessageText.setText(flashMessage);

		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
