/*
 * Shows the individual history entries of one call log in a RecyclerView and lets the user delete
 * them one at a time. Each row shows a date, start and end time and a duration, plus an icon
 * chosen from the call type and the duration text. Deleting a row removes it from the list and
 * deletes its history entry from the database. The parent call_log row is then deleted if no
 * entries remain, or otherwise updated with the datetime, duration and count taken from the newest
 * remaining entry. When the list becomes empty the hosting Activity is finished.
 */
package com.obrovan.callhistory;

import android.app.Activity;
import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovan.Call_History;
import com.obrovan.R;
import com.obrovan.calllog.CallLogDatabase;

import java.util.List;

/**
 *-------------------------------------------
 * A adapter to populate Call history details
 *-------------------------------------------
 */
public final class CallHistoryAdapter extends RecyclerView.Adapter<CallHistoryAdapter.CallHistoryViewHolder> {

    /**
     * Rows to display; the delete handler removes from this same list object, so the caller's list
     * shrinks too.
     */
    List<CallLogItem> items;
    /**
     * Used to load the shake animation, to open the database and, once the list is empty, cast to
     * Activity and finished, so it has to be an Activity.
     */
    public Context context;
    /**
     * Id of the call_log row that every shown history entry belongs to; it is used to count,
     * delete or update that parent row.
     */
    int callLogKey = 0;

    // onCreateViewHolder method to inflate the call_history_adapter layout
    @Override
    public final CallHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.call_history_adapter, parent, false);
        return new CallHistoryViewHolder(view);
    }

    // onBindViewHolder method to bind the data for the creating view holder at the corresponding adapter position
    @Override
    public final void onBindViewHolder(final CallHistoryViewHolder holder, final int position) {
        final CallLogItem item = items.get(position);
        holder.dateText.setText(item.date);
        holder.startTimeText.setText(item.startTime);
        holder.endTimeText.setText(item.endTime);

        /**--------------------------------------
         * Call type
         * Incoming call  = 1
         * Outgoing call =  any other value
         *--------------------------------------
         */
        if (item.callType == 1) {
            // An incoming entry whose duration text is "Missed Call" (in any letter case) gets the
            // cancelled-incoming icon and shows 00:00 instead of the text.
            if (item.duration.equalsIgnoreCase("Missed Call")) {
                holder.callTypeIcon.setImageResource(R.drawable.incoming_canceled);
                holder.durationText.setText("00:00");
            } else {
                holder.callTypeIcon.setImageResource(R.drawable.call_received);
                holder.durationText.setText(item.duration);
            }
        } else {
            // For any non-incoming type the marker text is "Cancelled Call"; e.g. callType 2 with
            // duration "cancelled call" shows the cancelled icon and 00:00.
            if (item.duration.equalsIgnoreCase("Cancelled Call")) {
                holder.callTypeIcon.setImageResource(R.drawable.call_canceled);
                holder.durationText.setText("00:00");
            } else {
                holder.callTypeIcon.setImageResource(R.drawable.out_called);
                holder.durationText.setText(item.duration);
            }
        }

        /**------------------------------------------------------
         * Delete current call history from list on click delete
         * If not contains other call history will delete call log
         *------------------------------------------------------
         */
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Shake the delete button as feedback, then remove the row and update the
                // database.
                Animation shakeView = AnimationUtils.loadAnimation(context, R.anim.delete_shake_view);
                holder.deleteButton.startAnimation(shakeView);
                shakeView.startNow();
                // Uses the position captured when this row was bound; the list changes before the
                // database so the screen refreshes first.
                items.remove(position);
                // Notifies through the adapter held in the static Call_History.adapter field
                // rather than through this instance.
                Call_History.adapter.notifyDataSetChanged();

                CallLogDatabase calllogDatabase = new CallLogDatabase(context);
                int id = item.callLogId;
                int callkey = callLogKey;
                int count;
                SQLiteDatabase sqLiteDataBase = calllogDatabase.getWritableDatabase();
                // Deletes the entry by its own id, then counts what remains under the parent key.
                calllogDatabase.deleteHistoryEntry(id);
                count = calllogDatabase.countHistory(callkey);
                // With no entries left, the parent call_log row has nothing to summarise, so it is
                // removed.
                if (count <= 0)
                    sqLiteDataBase.delete("call_log", "calllog_id = ?", new String[]{Integer.toString(callkey)});
                else {
                    Cursor calllogCursor;
                    // Selects the newest remaining entry (datetime descending, limit 1) and,
                    // through a subquery, the total number of entries left for the same key.
                    String callhistory_query = "select datetime,duration," +
                            "(select count (*) from calllog_history Where calllog_id = '" + callkey + "') as totalCount " +
                            " from calllog_history where  calllog_id = '" + callkey + "' order by datetime DESC limit 1";


                    calllogCursor = sqLiteDataBase.rawQuery(callhistory_query, null);
                    if (calllogCursor != null) {
                        if (calllogCursor.moveToFirst()) {
                            String date = calllogCursor.getString(calllogCursor.getColumnIndexOrThrow("datetime"));
                            String duration = calllogCursor.getString(calllogCursor.getColumnIndexOrThrow("duration"));
                            int totalCount = calllogCursor.getInt(calllogCursor.getColumnIndexOrThrow("totalCount"));
                            ContentValues values = new ContentValues();
                            values.put("datetime", date);
                            values.put("duration", duration);
                            values.put("count", totalCount);
                            // Writes the summary back; e.g. with three entries and one deleted,
                            // count becomes 2 and datetime and duration come from the newer of the
                            // two left.
                            calllogDatabase.getWritableDatabase().update("call_log", values, "calllog_id = '" + callkey + "'", null);
                        }
                        calllogCursor.close();
                    }
                }
                // reloadCallLogs is called only after every write above has been issued, and the
                // helper is closed last.
                sqLiteDataBase.close();
                calllogDatabase.reloadCallLogs();
                calllogDatabase.close();
                // An empty list means no history remains for this log, so the screen closes.
                if (items.size() <= 0) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    // getItemCount method to return the count of all the data items in a adapter
    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * -----------------------------------------------
     * Constructor
     * Get the values from the corresponding activity
     * ---------------------------------------------
     */
    public CallHistoryAdapter(Context context, List<CallLogItem> items, int callLog_Id) {
        this.items = items;
        this.context = context;
        // callLog_Id becomes callLogKey, the parent row used by every delete in this adapter.
        this.callLogKey = callLog_Id;
    }

    /**
     * --------------------------------
     * RecyclerView holder class
     * Collects the reference id's
     * for using it later
     * --------------------------------
     */
    final class CallHistoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds one row's views, looked up once when the holder is created so binding does not
         * search the layout again.
         */
        ImageView deleteButton;
        TextView dateText;
        TextView durationText;
        TextView startTimeText;
        TextView endTimeText;
        ImageView callTypeIcon;

        CallHistoryViewHolder(View view) {
            super(view);
            deleteButton = view.findViewById(R.id.recent_call);
            dateText = view.findViewById(R.id.txtId_callDate);
            durationText = view.findViewById(R.id.history_duration);
            startTimeText = view.findViewById(R.id.history_start_time);
            endTimeText = view.findViewById(R.id.history_end_time);
            callTypeIcon = view.findViewById(R.id.recent_CallDetails);
        }
    }
}
