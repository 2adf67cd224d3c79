/*
 * Lists stored message-center entries, newest first. onCreate counts the rows through
 * CallLogDatabase; with at least one row it starts LoadMessagesTask, otherwise it shows the empty
 * view. The task reads every row in the background, formats each timestamp as a short month and
 * day, and on the UI thread gives the list to MessageCenterAdapter, which is kept in a static
 * field. Opening the screen also resets the "messagecount" preference to 0.
 */
package com.obrovan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrovan.calllog.CallLogDatabase;
import com.obrovan.messages.MessageCenterAdapter;
import com.obrovan.messages.MessageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MessageCenter extends Activity {
    LinearLayout backButton;
    RecyclerView messageRecyclerView;
    LinearLayout emptyStateView;
    private ArrayList<MessageItem> messageItems = new ArrayList<>();
    /**
     * Static and null until the loading task finishes; it is never set when there are no messages.
     */
    public static MessageCenterAdapter messageAdapter;
    LinearLayout filterButton;
    RelativeLayout filterMenu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING,
                WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Color the status bar
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#e06400"));
        }

        setContentView(R.layout.message_center);

        filterButton = (LinearLayout) findViewById(R.id.LinLayForFilter);
        filterMenu = (RelativeLayout) findViewById(R.id.RelLayFilterMenu);
        backButton = (LinearLayout) findViewById(R.id.layout_back_button);
        emptyStateView = (LinearLayout) findViewById(R.id.image_active_empty);
        messageRecyclerView = (RecyclerView) findViewById(R.id.messageCenterRV);
        LinearLayoutManager llm = new LinearLayoutManager(this,LinearLayout.VERTICAL, false);
        messageRecyclerView.setLayoutManager(llm);
        CallLogDatabase callLogDatabase = new CallLogDatabase(getApplicationContext());
        int msgCount = 0;
        // A NumberFormatException from the count is ignored, leaving the count at 0, so the empty
        // view is shown.
        try{
            msgCount = callLogDatabase.countMessages();
        }catch(NumberFormatException e){

        }
        callLogDatabase.close();

        // The empty view is hidden right away while rows load in the background.
        if(msgCount > 0){
            new LoadMessagesTask().execute();
            emptyStateView.setVisibility(View.GONE);
        } else {
            emptyStateView.setVisibility(View.VISIBLE);
        }

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter button only reveals the menu; nothing here hides it again.
                filterMenu.setVisibility(View.VISIBLE);
            }
        });
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MessageCenter.this);
        SharedPreferences.Editor editor= sp.edit();
        // Reset on every open, whether or not any messages are loaded.
        editor.putInt("messagecount", 0);
        editor.apply();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * messageItems is filled on the background thread and read in onPostExecute; AsyncTask runs
     * onPostExecute after doInBackground, which keeps that order.
     */
    public final class LoadMessagesTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object... params) {
            CallLogDatabase callLogDatabase = new CallLogDatabase(MessageCenter.this);
            SQLiteDatabase db = callLogDatabase.getReadableDatabase();
            // A descending message_id gives newest first, which is the order the adapter receives.
            String sql = "SELECT * FROM message_center ORDER BY message_id DESC";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int id = (cursor.getInt(cursor.getColumnIndexOrThrow(
                            "message_id")));
                    int iconType = cursor.getInt(cursor.getColumnIndexOrThrow(
                            "type"));
                    String messageStringDate = cursor.getString(cursor.getColumnIndexOrThrow(
                            "datetime"));
                    // The column names are read as spelled in the table.
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(
                            "tittle"));
                    String desc = cursor.getString(cursor.getColumnIndexOrThrow(
                            "subtittle"));

                    Calendar cal = Calendar.getInstance();
                    // The datetime column holds milliseconds as text; a non-numeric value makes
                    // parseLong throw and the task fail.
                    cal.setTimeInMillis(Long.parseLong(messageStringDate));
                    String messageDate = "";
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM");
                    String month_name = sdf.format(cal.getTime());
                    // Gives the abbreviated month in the default locale, a comma and the day of
                    // the month, e.g. "Mar, 5".
                    messageDate+=month_name+", "+cal.get(Calendar.DATE);

                    MessageItem msgItem = new MessageItem(title,desc,messageDate,iconType, id);
                    messageItems.add(msgItem);
                } while (cursor.moveToNext());
            }
            callLogDatabase.close();
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object result) {
            messageAdapter = new MessageCenterAdapter(MessageCenter.this,messageItems);
            messageRecyclerView.setAdapter(messageAdapter);
        }
    }
}
