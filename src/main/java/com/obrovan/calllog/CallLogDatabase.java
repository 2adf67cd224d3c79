/*
 * Keeps a per-number call log in SQLite, with a history table linked to it by calllog_id, a
 * message table, and a table of country codes already seen. logCall strips the number down to its
 * digits and plus signs. It then either updates the number's call_log row or inserts a new one
 * with country data from lookupCountries, and both paths add a history row through
 * addHistoryEntry, which trims the history to 20 rows. reloadCallLogs turns the newest 50 call_log
 * rows from getRecentCalls into the shared Launcher_1.callLogs list, and deleteCallLog calls it
 * after removing rows. saveCountryCode stores each newly seen country code once and subscribes to
 * a messaging topic for it.
 */
package com.obrovan.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrovan.Launcher_1;
import com.obrovan.frendySupportMods.CallLogEntry;
import com.obrovan.frendySupportMods.ContactInfo;
import com.obrovan.callhistory.FormatUtils;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public final class CallLogDatabase extends SQLiteOpenHelper {

    public CallLogDatabase(Context context) {
        // Version 3: an installed database with a lower version goes through onUpgrade on first
        // open.
        super(context, "MyFriendsDatabase", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
         // One call_log row per phone number holds the latest call's datetime, duration and
         // status, plus count, the number of calls, which logCall and addHistoryEntry keep at 20
         // or below.
         db.execSQL("CREATE TABLE call_log (calllog_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phonenumber TEXT, datetime TEXT, count INTEGER," +
                "image TEXT, duration TEXT, country_code TEXT, country_name_code TEXT, country_name TEXT, country_timezone TEXT, status INTEGER" +
                ");");
        // No foreign key links history rows to call_log, so deleteCallLog has to delete from both
        // tables itself.
        db.execSQL("CREATE TABLE calllog_history (callhis_id INTEGER PRIMARY KEY AUTOINCREMENT,  calllog_id INTEGER, datetime TEXT,duration TEXT,status INTEGER);");
        // IF NOT EXISTS matters here because onUpgrade keeps message_center and country_table and
        // then calls onCreate again.
        db.execSQL("CREATE TABLE IF NOT EXISTS message_center (message_id INTEGER PRIMARY KEY AUTOINCREMENT,  type INTEGER, datetime TEXT,tittle TEXT,subtittle TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS country_table (country_id INTEGER PRIMARY KEY AUTOINCREMENT, country_code TEXT);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every call_log and calllog_history row. Messages and stored country
        // codes are kept.
        db.execSQL("DROP TABLE IF EXISTS call_log");
        db.execSQL("DROP TABLE IF EXISTS calllog_history");
        db.execSQL("CREATE TABLE IF NOT EXISTS country_table (country_id INTEGER PRIMARY KEY AUTOINCREMENT, country_code TEXT);");
        onCreate(db);
    }


    public void logCall(String name, String number, String duration, String imagePath, String datetime, int status) {

        // The length test runs on the raw string, so input with no digits or plus signs still goes
        // ahead and is stored as an empty number.
        if (number.length() > 0) {

            // Formatting is removed so that lookups match however the number was written, e.g. "
            // +44 (20) 7946-0000" becomes "+442079460000".
            number = number.trim().replaceAll("[^0-9+]", "");

            int viewLog_id = 0;
            int countEntry = 0;

            // Only the first matching row is read. viewLog_id stays 0 when there is none, because
            // AUTOINCREMENT ids start at 1, and 0 selects the insert branch below.
            Cursor c = this.getReadableDatabase().rawQuery("SELECT calllog_id,count FROM call_log Where phonenumber = '" + number + "'", null);

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                viewLog_id = c.getInt(c.getColumnIndex("calllog_id"));
                countEntry = c.getInt(c.getColumnIndex("count"));
            }

            c.close();

            if (viewLog_id > 0) {
                // Example: a stored count of 7 is written back as 8; a stored count of 20 becomes
                // 21, and the cap below writes 20.
                countEntry++;

                // The history row is added before the summary row is updated. name and image are
                // left as they were first inserted.
                addHistoryEntry(viewLog_id, datetime, duration, status);


                ContentValues updateCL = new ContentValues();
                updateCL.put("datetime", datetime);
                updateCL.put("duration", duration);
                updateCL.put("status", status);

                // the stored count is capped at 20
                if (countEntry > 20) {
                    updateCL.put("count", 20);
                } else {
                    updateCL.put("count", countEntry);
                }

                SQLiteDatabase db = this.getWritableDatabase();
                db.update("call_log", updateCL, "calllog_id = '" + viewLog_id + "'", null);

            } else {

                SQLiteDatabase db = this.getWritableDatabase();

                String countryCode = "";
                String countryName = "";
                String countryNameCode = "";

                // Gets at most one matching country, an empty list when no code prefix matches, or
                // a single default-timezone entry when the country list itself is empty.
                List<ContactInfo> countryList = lookupCountries(number);


                ContentValues insValues = new ContentValues();
                insValues.put("name", name);
                insValues.put("phonenumber", number);
                insValues.put("datetime", datetime);
                insValues.put("image", imagePath);
                insValues.put("duration", duration);
                insValues.put("count", 1);
                insValues.put("status", status);

                if (countryList.size() > 0) {
                    insValues.put("country_code", countryList.get(0).countryCode);
                    insValues.put("country_name", countryList.get(0).countryName);
                    insValues.put("country_timezone", countryList.get(0).countryTimezone);
                    insValues.put("country_name_code", countryList.get(0).countryNameCode);
                } else {
                    // With no match, the three country fields are stored as empty strings and the
                    // timezone is the device's default zone id, e.g. "Europe/Paris".
                    TimeZone tZone = TimeZone.getDefault();
                    insValues.put("country_code", countryCode);
                    insValues.put("country_name", countryName);
                    insValues.put("country_name_code", countryNameCode);
                    insValues.put("country_timezone", tZone.getID() + "");
                }

                db.insert("call_log", null, insValues);


                // The new row's id is taken as the largest calllog_id. This is the row inserted
                // just above as long as no other insert runs in between.
                int callLogId = getLastCallId();

                addHistoryEntry(callLogId, datetime, duration, status);

                db.close();
            }
        }
    }


    public int getLastCallId() {

        SQLiteDatabase db = this.getWritableDatabase();

        int callLogID = 0;

        Cursor cursor = db.rawQuery("SELECT MAX(calllog_id) FROM call_log", null);


        if (cursor != null) {
            cursor.moveToFirst();

            callLogID = cursor.getInt(0);
        }

        cursor.close();
        db.close();

        return callLogID;
    }



    /**
     * Inserts one history row and then counts the rows for that entry. When the count is over 20,
     * it deletes the single row with the smallest datetime and writes 20 into call_log.count.
     * Example: the 21st call leaves 21 rows, one is removed and 20 remain. Only one row goes per
     * call, so a backlog above 21 shrinks by one row per call.
     */
    private void addHistoryEntry(int callLogId, String datetime, String duration, int status) {
        ContentValues historyEntry = new ContentValues(5);
        historyEntry.put("calllog_id", callLogId);
        historyEntry.put("datetime", datetime);
        historyEntry.put("duration", duration);
        historyEntry.put("status", status);

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("calllog_history", null, historyEntry);

        int countHistory = countHistory(callLogId);

        // keep at most 20 history rows per call log by dropping the oldest one
        if (countHistory > 20) {

            // Ordering compares the datetime text. Millisecond strings of equal length sort in
            // time order.
            String historyIdQuery = "select callhis_id from calllog_history where  calllog_id = '" + callLogId + "' order by datetime ASC limit 1";

            db = this.getWritableDatabase();

            Cursor cursor = db.rawQuery(historyIdQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int hisId = cursor.getInt(cursor.getColumnIndexOrThrow("callhis_id"));

                    deleteHistoryEntry(hisId);

                    ContentValues val = new ContentValues();
                    val.put("count", 20);

                    db = this.getWritableDatabase();
                    db.update("call_log", val, "calllog_id = '" + callLogId + "'", null);
                }
                cursor.close();
            }
        }
    }


    /**
     * History rows go first, then the summary row, and then the shared list is rebuilt so the
     * removed entry disappears from it.
     */
    public void deleteCallLog(int callLogId) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("calllog_history", "calllog_id = ?", new String[]{Integer.toString(callLogId)});
        database.delete("call_log", "calllog_id = ?", new String[]{Integer.toString(callLogId)});
        database.close();
        reloadCallLogs();
    }


    public Cursor getRecentCalls() {

        SQLiteDatabase db = this.getReadableDatabase();
        // The caller owns the returned open cursor and must close it, as reloadCallLogs does.
        Cursor cursor = db.rawQuery("SELECT * from call_log  ORDER BY datetime DESC limit 50", null);
        return cursor;
    }


    public int countHistory(int viewLog_id) {

        String count = "";

        // count(*) always yields one row, so a number with no history gives "0".
        Cursor c = this.getReadableDatabase().rawQuery("select count(*) as count from calllog_history where calllog_id=?", new String[]{String.valueOf(viewLog_id)});

        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            count = c.getString(c.getColumnIndex("count"));
        }

        c.close();

        int countValue = 0;

        try {
            // The count is read as text and parsed, so a value that is absent or unparsable gives
            // 0.
            countValue = Integer.valueOf(count);
        } catch (NumberFormatException e) {
            // an unreadable count is treated as zero
        }

        return countValue;
    }


    public void deleteHistoryEntry(int historyId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes one history row by its own id. call_log.count is not touched here;
        // addHistoryEntry sets it after calling this.
        db.delete("calllog_history", "callhis_id = ?", new String[]{Integer.toString(historyId)});
    }


    /**
     * Replaces the contents of Launcher_1.callLogs. Every datetime must parse as a long in
     * milliseconds, otherwise Long.parseLong throws partway through and the list is left partly
     * filled.
     */
    public void reloadCallLogs() {

        Cursor recentCalls = this.getRecentCalls();

        recentCalls.getCount();

        if (recentCalls != null) {

            // The shared list is cleared before it is refilled, so it ends up holding exactly the
            // rows this cursor returns, newest first.
            Launcher_1.callLogs.clear();

            if (recentCalls.moveToFirst()) {
                do {

                    String name = recentCalls.getString(recentCalls.getColumnIndexOrThrow("name"));
                    String phonenumber = recentCalls.getString(recentCalls.getColumnIndexOrThrow("phonenumber"));
                    String datetime = recentCalls.getString(recentCalls.getColumnIndexOrThrow("datetime"));
                    String duration = recentCalls.getString(recentCalls.getColumnIndexOrThrow("duration"));
                    int cLogId = recentCalls.getInt(recentCalls.getColumnIndexOrThrow("calllog_id"));
                    int count = recentCalls.getInt(recentCalls.getColumnIndexOrThrow("count"));
                    String cmypicture = recentCalls.getString(recentCalls.getColumnIndexOrThrow("image"));
                    String sCountry = recentCalls.getString(recentCalls.getColumnIndexOrThrow("country_name"));
                    String sCountryTimeZone = recentCalls.getString(recentCalls.getColumnIndexOrThrow("country_timezone"));
                    String sCountryCode = recentCalls.getString(recentCalls.getColumnIndexOrThrow("country_code"));
                    String sCountryNameCode = recentCalls.getString(recentCalls.getColumnIndexOrThrow("country_name_code"));
                    int status = recentCalls.getInt(recentCalls.getColumnIndexOrThrow("status"));

                    Calendar calDate = Calendar.getInstance();
                    calDate.setTimeInMillis(Long.parseLong(datetime));
                    // This is the same millisecond value as datetime, rewritten through the
                    // Calendar.
                    String datemills = calDate.getTimeInMillis() + "";

                    String time = "";

                    // The sign of the day difference is ignored when choosing the label. 0 gives
                    // the time as two-digit hour and minute, 1 gives "Yesterday", and any other
                    // value gives e.g. -3 → "3 Days Ago".
                    int days = FormatUtils.dayDifference(calDate);

                    if (Math.abs(days) == 0) {
                        String hour = FormatUtils.format("00", calDate.get(Calendar.HOUR_OF_DAY));
                        String minute = FormatUtils.format("00", calDate.get(Calendar.MINUTE));
                        time = hour + ":" + minute;
                    } else if (Math.abs(days) == 1) {
                        time = "Yesterday";
                    } else {
                        time = Math.abs(days) + " Days Ago";
                    }


                    CallLogEntry cl = new CallLogEntry();
                    cl.name = name;
                    cl.number = phonenumber;
                    cl.time = time;
                    cl.duration = duration;
                    cl.count = count;
                    cl.id = cLogId;
                    cl.image = cmypicture;
                    cl.timeStamp = datemills;
                    cl.countryCode = sCountryCode;
                    cl.countryNameCode = sCountryNameCode;
                    cl.countryName = sCountry;
                    cl.timeZone = sCountryTimeZone;
                    cl.status = status;

                    Launcher_1.callLogs.add(cl);

                } while (recentCalls.moveToNext());

            }
            recentCalls.close();
        }
    }


    /**
     * Message center
     */

    public int countMessages() {

        String count = "";

        // Same parsing as countHistory, here counting every message_center row; 0 when the count
        // cannot be read.
        Cursor c = this.getReadableDatabase().rawQuery("select count(*) as count from message_center", null);

        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            count = c.getString(c.getColumnIndex("count"));
        }

        c.close();

        int countValue = 0;

        try {
            countValue = Integer.valueOf(count);
        } catch (NumberFormatException e) {
            // an unreadable count is treated as zero
        }

        return countValue;
    }

    /**
     * Whitespace is stripped, and the number is matched against each country code in list order,
     * with the first match winning. For numbers starting with '+' or '0' the code is compared with
     * the characters after that first character; otherwise it is compared with the start. Example:
     * "+4420…" and code "44" give substring(1, 3) = "44", a match. When one code is a prefix of
     * another, list order decides which is chosen.
     */
    public static List<ContactInfo> lookupCountries(String number) {
        List<ContactInfo> countries = ContactInfo.getCountryList(); // Fetch the country list

        List<ContactInfo> list = new ArrayList<>();
        String param = number.replaceAll("\\s", "");

        if (param.length() > 0) {
            // numbers starting with '+' or '0' carry the country code after the first character
            if (param.charAt(0) == '+' || param.charAt(0) == '0') {
                for (int i = 0; i < countries.size(); i++) {
                    String countryCode = countries.get(i).countryCode;
                    if (param.length() >= countryCode.length()) {
                        try {
                            // A number exactly as long as the code, e.g. "+4" against "44", passes
                            // the length test but makes substring(1, 3) throw, so that country is
                            // skipped.
                            String beginning = param.substring(1, countryCode.length() + 1);
                            if (countryCode.equals(beginning)) {
                                list.clear();
                                list.add(countries.get(i));
                                break;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            } else {
                for (int i = 0; i < countries.size(); i++) {
                    String countryCode = countries.get(i).countryCode;
                    if (param.length() >= countryCode.length()) {
                        // No try is needed here: the length test keeps this substring in range.
                        String beginning = param.substring(0, countryCode.length());
                        if (countryCode.equals(beginning)) {
                            list.clear();
                            list.add(countries.get(i));
                            break;
                        }
                    }
                }
            }
        }

        // This applies only when the country list is empty, in which case the loops above added
        // nothing. The result is one entry built from three empty strings and the device's default
        // zone id.
        if (countries.size() <= 0) {
            TimeZone tZone = TimeZone.getDefault();
            list.add(new ContactInfo("", "", "", tZone.getID() + ""));
        }

        return list;
    }


    /**
     * Ensures country_table exists, then finds the number's country. A code not yet stored is
     * inserted and subscribed to as the Firebase Cloud Messaging topic "Caller-" plus the code,
     * e.g. "Caller-44". A code already stored, or a number with no match, changes nothing.
     */
    public void saveCountryCode(String number) {

        SQLiteDatabase dbw = this.getWritableDatabase();

        String CREATE_COUNTRY_DATABASE = "CREATE TABLE IF NOT EXISTS country_table (country_id INTEGER PRIMARY KEY AUTOINCREMENT, country_code TEXT);";
        dbw.execSQL(CREATE_COUNTRY_DATABASE);

        dbw.getVersion();

        String countryCode = "";

        // Only surrounding whitespace is removed here; lookupCountries strips the remaining
        // whitespace but keeps other punctuation.
        number = number.trim();

        List<ContactInfo> countryList = lookupCountries(number);

        if (countryList.size() > 0) {

            try {
                countryCode = countryList.get(0).countryCode;

                Cursor c = this.getReadableDatabase().rawQuery("SELECT country_code FROM country_table Where country_code = '" + countryCode + "'", null);

                // the first time a country code is seen it is stored and its topic is used
                if (c != null && c.getCount() <= 0) {

                    SQLiteDatabase db = this.getWritableDatabase();

                    ContentValues values = new ContentValues();
                    values.put("country_code", countryCode);
                    db.insert("country_table", null, values);
                    db.close();

                    FirebaseMessaging.getInstance().subscribeToTopic("Caller-"+countryCode );
                }

            } catch (Exception e) {
                // Failures while reading, inserting or subscribing are printed and swallowed, so
                // the caller never sees them.
                e.printStackTrace();
            }
        }
    }

}
