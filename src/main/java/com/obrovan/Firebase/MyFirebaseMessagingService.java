/*
 * Handles FCM data pushes according to their numeric "type" field: 7 wakes the call stack for an
 * incoming call, 10 stores a domain, 9 shows call cost details, and every other value is saved to
 * the message_center table and then shown as an activity (app in front) or as a system
 * notification (app in background). For type 7, onMessageReceived starts frendyLibService and a
 * CallListenerThread. That thread polls until the service is ready, then attaches a CoreListener
 * to the core, and the listener opens IncomingCallScreen on the next incoming call and detaches
 * itself. The static coreListener field keeps the last listener attached here across service
 * instances, so the next registration can remove it first. topPackage decides the foreground
 * cases, channel supplies the notification channel, and downloadBitmap fetches an optional
 * picture.
 */
package com.obrovan.Firebase;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.obrovan.FCMNotification;
import com.obrovan.FCMNotificationCallInfo;
import com.obrovan.FCMNotificationImage;
import com.obrovan.IncomingCallScreen;
import com.obrovan.MessageCenter;
import com.obrovan.R;
import com.obrovan.calllog.CallLogDatabase;
import com.obrovan.frendyLibs.AccountManager;
import com.obrovan.frendyLibs.CoreManager;
import com.obrovan.frendyLibs.frendyLibService;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Last listener this class attached to the core. It is static so that a later thread, even one
     * in a new service instance, can remove it before attaching its own. It stays set after the
     * listener detaches itself.
     */
    public static LinphoneCoreListenerBase coreListener;
    /**
     * Id of the single notification channel created by channel(). It is passed to
     * NotificationCompat.Builder on every Android version.
     */
    static final String CHANNEL_ID = "frendy";
    /**
     * Thread started for the latest type 7 push. The thread sets this back to null when it
     * finishes.
     */
    CallListenerThread listenerThread;
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {

        // Pushes without a data payload are ignored entirely.
        if (remoteMessage.getData().size() > 0) {

            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("message");
            String type = "";
            try{
                // A missing "type" key makes get() return null, so toString() throws. The catch
                // leaves type as the empty string.
                type = remoteMessage.getData().get("type").toString();
            }catch (Exception e){
                e.printStackTrace();
            }
            int myType =0;
            try {
                // Whitespace is trimmed, so " 7 " gives 7. An empty or non-numeric type fails to
                // parse and myType stays 0, which sends the push down the message center path.
                myType = Integer.parseInt(type.trim());
            } catch(NumberFormatException nfe) {
            }
            if(myType==7){
                // Incoming call push: start the lib service unless the app is already in front
                ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                // An empty string from topPackage never equals the package name, so having no task
                // counts as the app not being in front.
                String topPackage = topPackage(am);
                // While the app is in front, a call push does nothing here. The service and
                // listener thread are started only from the background.
                if(topPackage.equalsIgnoreCase(getPackageName())) {

                }else {
                    try {
                        // From Android O, a service started while the app is in the background has
                        // to go through startForegroundService. Older versions use plain
                        // startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(new Intent(android.content.Intent.ACTION_MAIN).setClass(this, frendyLibService.class));
                        } else {
                            startService(new Intent(android.content.Intent.ACTION_MAIN).setClass(this, frendyLibService.class));
                        }
                        // The thread is started after the service request, so the service can
                        // reach the ready state the thread waits for.
                        listenerThread = new CallListenerThread();
                        listenerThread.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (myType==10) {

                // The value goes to setGae as given, which is null when the push has no "domain"
                // key.
                String domain = remoteMessage.getData().get("domain");
                PreferenceStore preferenceStore = new PreferenceStore(getApplicationContext());
                preferenceStore.setGae(domain);
            }
            else if(myType==9) {

                // The call details are forwarded as string extras without any parsing. Absent keys
                // become null extras.
                String duration = remoteMessage.getData().get("duration");
                String calledNumber = remoteMessage.getData().get("called_number");
                String callCost = remoteMessage.getData().get("call_cost");
                String balance = remoteMessage.getData().get("balance");
                String flashMessage = remoteMessage.getData().get("flash_message");

                ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                String topPackage = topPackage(am);
                // Call details are shown only while the app is in front. Otherwise a type 9 push
                // has no visible effect here.
                if(topPackage.equalsIgnoreCase(getPackageName())) {

                    // Above JELLY_BEAN (API 16) Notification.Builder is used. Older systems take
                    // the else branch with the legacy constructor.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

                        try {
                            long when = System.currentTimeMillis();
                            Intent intent = new Intent(this, FCMNotificationCallInfo.class);
                            NotificationManager notificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                            Notification notification = new Notification.Builder(this)
                                    .setSmallIcon(R.drawable.ic_frendy)
                                    .setContentTitle(title)
                                    .setContentText(message)
                                    .setWhen(when)
                                    .build();
                            final Random myRandom = new Random();

                            int id = myRandom.nextInt(1000);
                            intent.putExtra("duration", duration);
                            intent.putExtra("calledNumber", calledNumber);
                            intent.putExtra("callCost", callCost);
                            intent.putExtra("balance", balance);
                            intent.putExtra("flashMessage", flashMessage);
                            // NEW_TASK is needed because the activity is started from a service
                            // context, which has no task of its own.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            //Add Active FLag to Remove notification once Clicked
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                            notification.defaults |= Notification.DEFAULT_SOUND;
                            notification.defaults |= Notification.DEFAULT_LIGHTS;
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } else {

                        try {
                            long when = System.currentTimeMillis();
                            Intent intent = new Intent(this, FCMNotificationCallInfo.class);
                            NotificationManager notificationManager = (NotificationManager) getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                            Notification notification = new Notification(R.drawable.ic_frendy, message, when);
                            final Random myRandom = new Random();
                            int id = myRandom.nextInt(1000);
                            intent.putExtra("duration", duration);
                            intent.putExtra("calledNumber", calledNumber);
                            intent.putExtra("callCost", callCost);
                            intent.putExtra("balance", balance);
                            intent.putExtra("flashMessage", flashMessage);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                            notification.defaults |= Notification.DEFAULT_SOUND;
                            notification.defaults |= Notification.DEFAULT_LIGHTS;
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else {
                // Every remaining type, including 0 from a missing or unparsable type, is first
                // logged in the message center table.
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                long milis = calendar.getTimeInMillis();
                // Epoch milliseconds are stored as a decimal string; for example, 1500 ms becomes
                // "1500".
                String datetime = milis + "";
                CallLogDatabase callLog = new CallLogDatabase(getApplicationContext());
                SQLiteDatabase db = callLog.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("datetime", datetime);
                values.put("type",myType);
                // Title and message go into the columns named tittle and subtittle.
                values.put("tittle", title);
                values.put("subtittle", message);
                db.insert("message_center", null, values);
                // Keep at most 20 messages: drop the oldest one
                if(callLog.countMessages() > 20){
                    SQLiteDatabase dbMess = callLog.getReadableDatabase();
                    // The smallest message_id is taken as the oldest entry, which holds as long as
                    // ids grow with each insert.
                    String query = "select message_id from message_center order by message_id ASC limit 1";
                    Cursor c  = dbMess.rawQuery(query, null);
                    if (c != null) {
                        if ((c.getCount() > 0) && c.moveToFirst()) {
                            int message_id = c.getInt(c.getColumnIndex("message_id"));
                            SQLiteDatabase wdbMess = callLog.getWritableDatabase();
                            // The id is passed as a bound argument converted to text; for example,
                            // 42 becomes "42".
                            wdbMess.delete("message_center", "message_id" + " = ?", new String[] { Integer.toString(message_id) });
                        }
                        c.close();
                    }
                }

                // The helper is closed only after the trim, because the trim still uses databases
                // obtained from the same helper.
                db.close();
                callLog.close();
                String image = "";
                Bitmap bitmap = null;
                // A picture is fetched only when the push carries an "image" URL. A failed or
                // undecodable download leaves bitmap null, and the push then takes the text-only
                // path below.
                if (remoteMessage.getData().get("image") != null) {
                    try{
                        image = remoteMessage.getData().get("image");

                        bitmap = downloadBitmap(image);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                String topPackage = topPackage(am);
                // Four outcomes follow: picture or no picture, each with the app in front or in
                // the background.
                if(bitmap!=null){
                    if(topPackage.equalsIgnoreCase(getPackageName())) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            try {
                                long when = System.currentTimeMillis();
                                // The activity receives the image URL and the title, not the
                                // downloaded bitmap.
                                Intent intent = new Intent(this, FCMNotificationImage.class);
                                NotificationManager notificationManager =
                                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                Notification notification = new Notification.Builder(this)
                                        .setSmallIcon(R.drawable.ic_frendy)
                                        .setContentTitle(title)
                                        .setContentText(message)
                                        .setWhen(when)
                                        .build();
                                final Random myRandom = new Random();
                                int id = myRandom.nextInt(1000);
                                intent.putExtra("title", title);
                                intent.putExtra("image", image);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                //Add Active FLag to Remove notification once Clicked
                                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                notification.defaults |= Notification.DEFAULT_SOUND;
                                notification.defaults |= Notification.DEFAULT_LIGHTS;
                                notification.defaults |= Notification.DEFAULT_VIBRATE;
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                        else {
                            try {
                                long when = System.currentTimeMillis();
                                Intent intent = new Intent(this, FCMNotificationImage.class);
                                NotificationManager notificationManager = (NotificationManager) getSystemService(
                                        Context.NOTIFICATION_SERVICE);
                                Notification notification = new Notification(R.drawable.ic_frendy, message, when);
                                final Random myRandom = new Random();
                                int id = myRandom.nextInt(1000);
                                intent.putExtra("title", title);
                                intent.putExtra("image", image);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);
                                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                notification.defaults |= Notification.DEFAULT_SOUND;
                                notification.defaults |= Notification.DEFAULT_LIGHTS;

                                notification.defaults |= Notification.DEFAULT_VIBRATE;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else {
                        // messagecount is raised only for pushes posted as system notifications,
                        // that is, while the app is in the background.
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                        int count = sharedPreferences.getInt("messagecount", 0);
                        count += 1;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("messagecount", count);
                        editor.apply();
                        int smallIcon = R.drawable.ic_frendy;
                        // The large icon is decoded from the launcher icon for each notification.
                        Bitmap largeIcon = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.launcher_icon);
                        final Random myRandom = new Random();
                        // A random id in 0..999 serves as both the PendingIntent request code and
                        // the notification id. A push that draws an id already on screen replaces
                        // that notification.
                        int NOTIFICATION_ID = myRandom.nextInt(1000);

                        Intent intent = new Intent(this, MessageCenter.class);
                        // Small icon by type: 1 to 6 map to their own drawables, while 0, 8 and
                        // anything above 10 use ic_frendy. Types 7, 9 and 10 never reach here. For
                        // example, type 4 shows not_tickets.
                        switch (myType){
                            case 0:
                                smallIcon = R.drawable.ic_frendy;
                                break;
                            case 1:
                                smallIcon = R.drawable.not_recharge;
                                break;
                            case 2:
                                smallIcon = R.drawable.not_friends;
                                break;
                            case 3:
                                smallIcon = R.drawable.not_trophies;
                                break;
                            case 4:
                                smallIcon = R.drawable.not_tickets;
                                break;
                            case 5:
                                smallIcon = R.drawable.not_gifts;
                                break;
                            case 6:
                                smallIcon = R.drawable.not_transfer;
                                break;

                            default:
                                smallIcon = R.drawable.ic_frendy;
                                break;
                        }
                        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent that has the
                        // same request code, and FLAG_IMMUTABLE keeps its intent from being
                        // changed by others. Tapping opens MessageCenter.
                        PendingIntent pIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        // channel(this) makes sure the channel exists before posting on Android O
                        // and later.
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channel(this))
                                .setSmallIcon(smallIcon)
                                .setTicker(title);
                        mBuilder.setLargeIcon(largeIcon);
                        NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
                        // The downloaded bitmap is shown when the notification is expanded.
                        pictureStyle.bigPicture(bitmap);
                        NotificationCompat.Builder styledBuilder = mBuilder
                                .setStyle(pictureStyle)
                                .setContentTitle(title)
                                .setSound(soundUri)
                                .setContentText(message);
                        styledBuilder.setContentIntent(pIntent);
                        // Auto cancel removes the notification once the user taps it.
                        NotificationCompat.Builder mNotifyBuilder = styledBuilder.setAutoCancel(true);
                        NotificationManager notificationManager =  (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.notify(NOTIFICATION_ID, mNotifyBuilder.build());
                    }
                }else {
                    if(topPackage.equalsIgnoreCase(getPackageName())) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            try {
                                long when = System.currentTimeMillis();
                                // Without a picture, the foreground case opens FCMNotification
                                // with the title and message text as extras.
                                Intent intent = new Intent(this, FCMNotification.class);
                                NotificationManager notificationManager =
                                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                Notification notification = new Notification.Builder(this)
                                        .setSmallIcon(R.drawable.ic_frendy)
                                        .setContentTitle(title)
                                        .setContentText(message)
                                        .setWhen(when)
                                        .build();
                                final Random myRandom = new Random();

                                int id = myRandom.nextInt(1000);
                                intent.putExtra("title", title);
                                intent.putExtra("message", message);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                //Add Active FLag to Remove notification once Clicked
                                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                notification.defaults |= Notification.DEFAULT_SOUND;
                                notification.defaults |= Notification.DEFAULT_LIGHTS;
                                notification.defaults |= Notification.DEFAULT_VIBRATE;
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        } else {
                            try {
                                long when = System.currentTimeMillis();
                                Intent intent = new Intent(this, FCMNotification.class);
                                NotificationManager notificationManager = (NotificationManager) getSystemService(
                                        Context.NOTIFICATION_SERVICE);
                                Notification notification = new Notification(R.drawable.ic_frendy, message, when);
                                final Random myRandom = new Random();
                                int id = myRandom.nextInt(1000);
                                intent.putExtra("title", title);
                                intent.putExtra("message", message);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                notification.defaults |= Notification.DEFAULT_SOUND;
                                notification.defaults |= Notification.DEFAULT_LIGHTS;
                                notification.defaults |= Notification.DEFAULT_VIBRATE;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else {
                        // Same counter, icon choice and notification as the picture case, without
                        // the big picture style.
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                        int count = sharedPreferences.getInt("messagecount", 0);
                        count += 1;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("messagecount", count);
                        editor.apply();
                        int smallIcon = R.drawable.ic_frendy;
                        Bitmap largeIcon = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.launcher_icon);
                        final Random myRandom = new Random();
                        int NOTIFICATION_ID = myRandom.nextInt(1000);

                        Intent intent = new Intent(this, MessageCenter.class);
                        switch (myType){
                            case 0:
                                smallIcon = R.drawable.ic_frendy;
                                break;
                            case 1:
                                smallIcon = R.drawable.not_recharge;
                                break;
                            case 2:
                                smallIcon = R.drawable.not_friends;
                                break;
                            case 3:
                                smallIcon = R.drawable.not_trophies;
                                break;
                            case 4:
                                smallIcon = R.drawable.not_tickets;
                                break;
                            case 5:
                                smallIcon = R.drawable.not_gifts;
                                break;
                            case 6:
                                smallIcon = R.drawable.not_transfer;
                                break;

                            default:
                                smallIcon = R.drawable.ic_frendy;
                                break;
                        }
                        PendingIntent pIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channel(this))
                                .setSmallIcon(smallIcon)
                                .setTicker(title);
                        mBuilder.setLargeIcon(largeIcon);
                        NotificationCompat.Builder styledBuilder = mBuilder
                                .setContentTitle(title)
                                .setSound(soundUri)
                                .setContentText(message);
                        styledBuilder.setContentIntent(pIntent);
                        NotificationCompat.Builder mNotifyBuilder = styledBuilder.setAutoCancel(true);
                        NotificationManager notificationManager =  (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.notify(NOTIFICATION_ID, mNotifyBuilder.build());

                    }
                }
            }

        }
    }

    /**
     * Attached to the core by CallListenerThread. It turns the first incoming call after a type 7
     * push into the incoming call screen.
     */
    private final class CoreListener extends LinphoneCoreListenerBase {

        @Override
        public void callState(LinphoneCore lc, final LinphoneCall call,final  LinphoneCall.State state, String message) {
            // Other states, such as outgoing or ended calls, are ignored, and the listener stays
            // attached until an incoming call arrives.
            if (state ==LinphoneCall.State.IncomingReceived) {
                // The listener removes itself first, so later incoming calls do not open the
                // screen again through it.
                lc.removeListener(this);
                Intent intCall = new Intent(MyFirebaseMessagingService.this, IncomingCallScreen.class);
                // SINGLE_TOP reuses the screen if it is already on top instead of stacking another
                // copy; NEW_TASK is required when starting from a service.
                intCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intCall.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intCall);

            }


        }
    }

    /**
     * The package of the top task, or "" when this process has no task (woken by a push).
     */
    private static String topPackage(ActivityManager am) {
        // getRunningTasks is deprecated and, on newer Android, reports only the caller's own
        // tasks. Asking for 1 returns at most the top one.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks.isEmpty() ? "" : tasks.get(0).topActivity.getPackageName();
    }

    /**
     * The one channel the app's notifications are posted on; Android O and later show none without it.
     */
    public static String channel(Context context) {
        // Creating a channel with an id that already exists leaves the user's settings for it
        // unchanged, so this can run before every notification. The channel is named after the app
        // label and uses high importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_HIGH));
        }
        // Below Android O the id is returned anyway, and NotificationCompat ignores it there.
        return CHANNEL_ID;
    }

    /**
     * Fetches url over HttpURLConnection and decodes the body synchronously on the calling thread.
     * It returns null on any exception, including a malformed URL, and also when BitmapFactory
     * cannot decode the data.
     */
    private static Bitmap downloadBitmap(String url) {
        Bitmap bitmap=null;
        try {
            URL urlCustom = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlCustom.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        }catch (Exception e){
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Bridges the gap between requesting frendyLibService and having a core to listen on. It runs
     * once per type 7 background push.
     */
    private final class CallListenerThread extends Thread {
        @Override
        public final void run() {
            // Wait until the lib service is ready
            while (!frendyLibService.isReady()) {
                // Polls every 30 ms, with no time limit, until the service reports that it is
                // ready.
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread with an exception, so no listener is attached
                    // and listenerThread is not cleared.
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }


            AccountManager accountManager;

            // Any exception from Bluetooth is swallowed, and registration still goes ahead
            // below.
            try {
                accountManager = AccountManager.getInstance();

                // Bluetooth is set up only when the account manager is not yet initialized. A
                // failure here is swallowed and does not stop registration.
                if(accountManager.isInitialized()) {}
                else {
                    accountManager.initBluetooth();
                }
            }catch (Exception e){

            }


            // The core is touched only while the service reports that it is ready.
            if (frendyLibService.isReady()) {
                try {
                    // If lc is null, the calls below throw, and the catch swallows the exception,
                    // leaving no listener attached.
                    LinphoneCore lc = CoreManager.getCoreOrNull();
                    // The listener stored by an earlier registration is removed first, so a
                    // repeated type 7 push does not leave two of these listeners on the core.
                    lc.removeListener(coreListener);
                    LinphoneCoreListenerBase listener = new CoreListener();
                    lc.addListener(listener);
                    // Stored after addListener succeeds, so the next registration can find this
                    // listener and remove it.
                    coreListener = listener;
                }catch (Exception e){

                }
            }
            // Clears the service's reference once registration has finished or failed.
            listenerThread = null;
        }
    }
}
