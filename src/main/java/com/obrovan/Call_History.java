/*
 * Shows the call history of one contact from a local SQLite call log and lets the user call them
 * again or delete that log. onCreate reads the contact name, phone, image URL and log id from the
 * extras, sets up the header views, and starts CallLogLoader. The loader queries the newest rows
 * for that id on a background thread, formats each row's date, start and end time and duration
 * into CallLogItem objects in entries, and hands them to a CallHistoryAdapter in onPostExecute.
 * The clear action deletes the log through CallLogDatabase after a confirmation dialog and closes
 * the screen. The call action closes the screen and asks Home_4 to start the call when a
 * connection exists.
 */
package com.obrovan;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obrovan.callhistory.CallHistoryAdapter;
import com.obrovan.callhistory.CallLogItem;
import com.obrovan.callhistory.FormatUtils;
import com.obrovan.calllog.CallLogDatabase;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.NetworkChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Call_History extends AppCompatActivity {

    ImageView contactImage;
    TextView nameText,numberText,initialText,clearHistoryText;
    String imageUrl = "",contactName,contactPhone;
    RelativeLayout callLayout,imageLayout;
    RecyclerView historyList;
    /**
     * Filled by CallLogLoader on the background thread, then shown by the adapter; it is cleared
     * when the log is deleted.
     */
    private ArrayList<CallLogItem> entries = new ArrayList<>();
    /**
     * Static and null until the first load finishes, which is why the delete handler checks it
     * before notifying.
     */
    public static CallHistoryAdapter adapter;

    LinearLayout backLayout;
    CallLogDatabase dbHelper;
    /**
     * Taken from the "id" extra; it selects the rows to load and delete and is also passed to the
     * adapter.
     */
    public int callLogId = 0;

    Animation shakeAnimation;
    //contact backgrounds
    private static List<Integer> contactBackgrounds = Arrays.asList(
            R.drawable.round_contact,
            R.drawable.round_contact_1,
            R.drawable.round_contact_2,
            R.drawable.round_contact_3,
            R.drawable.round_contact_4,
            R.drawable.round_contact_5
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call__history_activity);

        //status bar color
        if(android.os.Build.VERSION.SDK_INT>=21){
            Window window = this.getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.parseColor("#e06400"));
        }

        // The launching intent must carry extras; "name" and "phone" are read as given.
        Bundle bundle = getIntent().getExtras();
        imageUrl = bundle.getString("imgcontact");
        contactName = bundle.getString("name");
        contactPhone = bundle.getString("phone");
        // getInt returns 0 when "id" is absent, so such a screen queries and deletes log id 0.
        callLogId = bundle.getInt("id");

        contactImage = findViewById(R.id.call_history_image);
        nameText = findViewById(R.id.call_history_name);
        numberText = findViewById(R.id.call_history_no);
        initialText = findViewById(R.id.text_conact_first);
        backLayout = findViewById(R.id.call_history_back);
        callLayout = findViewById(R.id.layoutCallView);
        imageLayout = findViewById(R.id.layout_idImage);
        clearHistoryText = findViewById(R.id.txt_clear_history);
        historyList= findViewById(R.id.recycler_view_recent_history);

        // Vertical, non-reversed list; the adapter is attached only after the background load.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        historyList.setLayoutManager(mLayoutManager);

        //load from database
        new CallLogLoader().execute();

        //activity back button
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clearHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Start delete animation
                shakeAnimation = AnimationUtils.loadAnimation(Call_History.this,
                        R.anim.delete_shake_view);
                // Start animation
                clearHistoryText.startAnimation(shakeAnimation);
                // startNow sets the animation's start time to now, just after it is attached to
                // the clear text.
                shakeAnimation.startNow();

                //open dialog
                final Dialog dialog = new Dialog(Call_History.this);
                // The dialog has no title and a transparent window background, so only the custom
                // layout is visible.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.frendy_common_dialog_with_close);
                TextView headingTxt = dialog.findViewById(R.id.txtHeading);
                TextView messageTxt = dialog.findViewById(R.id.txtMessage);
                ImageView dismissTxt = dialog.findViewById(R.id.closeTxt);
                headingTxt.setText(getString(R.string.are_you_sure));
                messageTxt.setText(getString(R.string.clear_log));
                Button okBtn = dialog.findViewById(R.id.btnOk);
                okBtn.setText(getString(R.string.delete));
                // OK closes the dialog, deletes the log and closes the screen, while the close
                // icon only closes the dialog.
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        //delete the call log
                        CallLogDatabase dbHelper = new CallLogDatabase(Call_History.this);
                        // Uses a fresh helper closed right after the delete, separate from the
                        // loader's dbHelper field.
                        dbHelper.deleteCallLog(callLogId);
                        dbHelper.close();
                        //refresh recyclerview adapter
                        entries.clear();
                        // entries is emptied first so an attached adapter shows an empty list
                        // before the screen finishes.
                        if (adapter != null) adapter.notifyDataSetChanged();

                        //close this screen
                        finish();
                    }
                });
                dismissTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                //show dialog
                dialog.show();
            }
        });


        // contactName must be non-null. An empty name shows "Unnamed" with initial "U", while
        // "alice" shows "alice" with initial "A".
        if (contactName.length() > 0) {

            nameText.setText(contactName);
            initialText.setText(("" + contactName.charAt(0)).toUpperCase());
        }else{
            nameText.setText("Unnamed");
            initialText.setText("U");
        }

        numberText.setText(contactPhone);

        if(imageUrl!=null && imageUrl.trim().length()>0){
            // Picasso loads the image in the background, and a white background is set behind it.
            Picasso.with(getApplicationContext()).
                    load(imageUrl).
                    into(contactImage, null);
            contactImage.setVisibility(View.VISIBLE);
            initialText.setVisibility(View.GONE);
            imageLayout.setBackgroundColor(Color.WHITE);
        }else{
            contactImage.setVisibility(View.GONE);
            initialText.setVisibility(View.VISIBLE);
            //Background setting
            Random random = new Random();
            // nextInt(4) gives 0 to 3, which the modulo by six leaves unchanged, so one of the
            // first four backgrounds is used.
            int randomNumber = random.nextInt(4);
            int index = randomNumber % contactBackgrounds.size();
            int drawableResId = contactBackgrounds.get(index);
            imageLayout.setBackgroundResource(drawableResId);
        }

        //call layout click
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkChecker networkChecker = new NetworkChecker(Call_History.this);
                if (networkChecker.isConnected()) {
                    // The screen closes before the call starts, and Home_4.getInstance() must
                    // return an existing instance.
                    finish();
                    Home_4.getInstance().startCall(contactPhone,contactName,imageUrl);
                } else {
                    // Offline taps show the network error dialog and keep this screen open.
                    MessageDisplayer messageDisplayer = new MessageDisplayer(Call_History.this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs));
                    messageDisplayer.showNetworkErrorDialog();
                }

            }
        });

    }

    //load data with async method
    public final class CallLogLoader extends AsyncTask<Object, String, Object> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Assigned on the background thread and closed at the end of doInBackground.
            dbHelper = new CallLogDatabase(Call_History.this);
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            // Selects at most 20 rows for this log id, newest datetime first.
            String query = "SELECT * FROM calllog_history Where calllog_id = '" + callLogId + "' ORDER BY datetime DESC limit 20";
            Cursor cursor = database.rawQuery(query, null);
            // Declared outside the loop but set again from "status" for each row before use.
            int callType = 0;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Get row data
                    int callHistoryId = cursor.getInt(cursor.getColumnIndexOrThrow("callhis_id"));
                    String dateTime = cursor.getString(cursor.getColumnIndexOrThrow("datetime"));
                    String duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
                    callType = cursor.getInt(cursor.getColumnIndexOrThrow("status"));

                    //date formatting
                    Calendar calendarDate = Calendar.getInstance();
                    //converting string to long
                    long longDate = Long.parseLong(dateTime);
                    //Setting value to calendar format
                    calendarDate.setTimeInMillis(longDate);
                    // datetime holds epoch milliseconds as text, so parseLong throws on anything
                    // else. A row from the fifth of March gives "March, 5" using the full month
                    // name in the default locale.
                    SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMMM");
                    String month_name = monthDateFormat.format(calendarDate.getTime());
                    String dateFormat = month_name+", "+calendarDate.get(Calendar.DAY_OF_MONTH);
                    //duration
                    String[] durationArray = duration.split(":");
                    String callDuration = "";
                    int durationMin = 0;
                    // Three parts are read as hours, minutes and seconds. "01:05:30" gives
                    // 60+5+30/60 = 65 minutes and the label "01hrs 05min ".
                    if(durationArray.length >= 3) {
                        //convert into min
                        int durationInMinutes = Integer.parseInt(durationArray[0].trim()) * 60 +
                                Integer.parseInt(durationArray[1].trim()) + Integer.parseInt(durationArray[2].trim()) / 60;
                        callDuration = durationArray[0].trim() + "hrs " + durationArray[1].trim() + "min ";
                        //add minutes
                        durationMin = durationInMinutes;
                    }else if(durationArray[1].trim().equalsIgnoreCase("00") && durationArray[0].trim().equalsIgnoreCase("00")){
                        // For "00:00", status 1 is shown as a missed call and any other status as
                        // cancelled; durationMin stays 0, so no end time is shown.
                        callDuration = callType == 1 ? "Missed Call" : "Cancelled Call";
                    }else if(durationArray[0].trim().equalsIgnoreCase("00")){
                        //convert into min
                        int durationInMinutes = Integer.parseInt(durationArray[1].trim())/60;
                        // "00:45" is read as seconds, giving the label "45sec " and 45/60 = 0
                        // minutes, so no end time is shown.
                        callDuration = durationArray[1].trim() + "sec ";
                        //add minutes
                        durationMin = durationInMinutes;
                    }else if(Integer.parseInt(durationArray[0].trim()) >= 60){
                        //convert into min
                        int hrs = Integer.parseInt(durationArray[0].trim())/60;
                        // A first part of 60 or more is read as minutes. "75:10" gives 1 hour and
                        // 15 minutes for the label, and 75+10/60 = 75 minutes.
                        int min = Integer.parseInt(durationArray[0].trim())%60;
                        //convert into min
                        int durationInMinutes = Integer.parseInt(durationArray[0].trim()) + Integer.parseInt(durationArray[1].trim())/60;
                        callDuration = hrs + "hrs " + min + "min";
                        //add minutes
                        durationMin = durationInMinutes;
                    }else{
                        //convert into min
                        int durationInMinutes = Integer.parseInt(durationArray[0].trim()) + Integer.parseInt(durationArray[1].trim())/60;
                        // "05:20" gives the label "05min 20sec " and 5+20/60 = 5 minutes.
                        callDuration = durationArray[0].trim() + "min " + durationArray[1].trim() + "sec ";
                        //convert into min
                        durationMin = durationInMinutes;
                    }

                    //  time setting
                    String endTime = "";
                    // The end time is the start plus whole minutes in 24-hour hours. A 10:50 start
                    // with 15 minutes gives " - 11:05" after FormatUtils formatting.
                    if(durationMin > 0) {
                        //endtime setting
                        Calendar calStart = Calendar.getInstance();
                        //converting start time to calendar
                        long millis = calendarDate.getTimeInMillis();
                        //setting here minutes to longdate
                        Date mDate = new Date(millis + (durationMin * 60000L));
                        //setting value to calendar
                        calStart.setTime(mDate);
                        endTime = " - " + FormatUtils.format("00", calStart.get(Calendar.HOUR_OF_DAY)) + ":" + FormatUtils.format("00", calStart.get(Calendar.MINUTE));
                    }
                    // The start time uses the 12-hour clock with hour 0 shown as 12. A 13:07 start
                    // has HOUR 1, MINUTE 7 and PM.
                    String localStartTime = FormatUtils.format("00", calendarDate.get(Calendar.HOUR) == 0 ? 12.0 : calendarDate.get(Calendar.HOUR)) + ":" +
                            FormatUtils.format("00", calendarDate.get(Calendar.MINUTE)) + " " + (calendarDate.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM");

                    //adding value to List
                    CallLogItem item = new CallLogItem();
                    item.startTime = localStartTime;
                    // An empty end time is stored as a run of spaces rather than an empty string.
                    item.endTime = endTime.trim().length() > 0 ? endTime : "       ";
                    // Combines the month and day with the start time, as in "March, 5 at" followed
                    // by the start time.
                    item.date = dateFormat + " at "+ localStartTime;
                    item.duration = callDuration;
                    item.callType = callType;
                    // Holds the row's own callhis_id, not the contact-level callLogId.
                    item.callLogId = callHistoryId;
                    entries.add(item);
                } while (cursor.moveToNext());
            }

            //close cursor and db helper
            if (cursor != null) cursor.close();
            // The cursor and helper are closed only after every row has been read.
            dbHelper.close();

            return "Executed";
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread after the background fill and sets the static adapter used
            // by the delete handler.
            adapter = new CallHistoryAdapter(Call_History.this, entries,callLogId);
            historyList.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        // Does nothing beyond the superclass call, so the history is loaded only once, in
        // onCreate.
        super.onResume();
    }
}
