/*
 * Handles incoming Firebase messages by taking an alert text from the message's data payload and
 * then choosing how to show it. When the app's process is in the foreground, it asks
 * TravelerMainActivity on the main thread to react; otherwise it posts a system notification
 * titled with the alert text. The notification manager is looked up once and kept, and on Android
 * O and later a channel is created the first time it is needed.
 */
package com.prineno.prineno.Connection;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationListenerFirebase extends FirebaseMessagingService {

    private final String TAG = "PushNotificatFirebase";
    /**
     * Cached on first use in createNotification and reused for later messages.
     */
    private NotificationManager notifManager;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e("Notification", "3");

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "getMessageId: " + remoteMessage.getMessageId());
        Log.d(TAG, "getData: " + remoteMessage.getData());
        Log.d(TAG, "getTo: " + remoteMessage.getTo());


        // Stays a single space if the payload has no "data" string or that string has no "alert",
        // because the JSONException is only printed.
        String notifMessage = " ";

         ArrayMap<String, String> map = (ArrayMap<String, String>) remoteMessage.getData();
         JSONObject jsonData = new JSONObject(map);

        try {
            // The "data" entry holds JSON text, so it is parsed a second time; for example, data
            // {"data": "{\"alert\":\"New trip\"}"} gives notifMessage "New trip".
            JSONObject success = new JSONObject(jsonData.getString("data"));
            notifMessage = success.getString("alert");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(isAppOnForeground(this, "com.prineno.prineno")) {
            Log.d(TAG, "onMessageReceived() App is running or open");
            Log.e("Notification", "0");

            // onMessageReceived runs off the main thread, so the static call is posted to the main
            // looper; the alert text is not passed on in this branch.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    TravelerMainActivity.arrivedNotification();
                }
            });

        }else {
            Log.d(TAG, "onMessageReceived() App is not OPEN, create notification");
            createNotification(notifMessage);
        }
    }


    @SuppressLint("WrongConstant")
    private void createNotification(String message){

        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "my_package_channel_1";
            String title= "my_package_channel";
            // The channel is looked up first so it is created only once, and later calls reuse its
            // settings.
            NotificationChannel mChannel = notifManager.getNotificationChannel(id);
            if (mChannel == null) {
                mChannel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription("my_package_first_channel");
                mChannel.enableVibration(true);
                // The pattern is in milliseconds: wait 0, vibrate 400, pause 200, vibrate 400.
                mChannel.setVibrationPattern(new long[]{0, 400, 200, 400});
                notifManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, id);
            notification.setContentTitle(message)
                    .setSmallIcon(R.drawable.ic_alerts)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setTicker(message)
                    .setVibrate(new long[]{0, 400, 200, 400});
            Notification mNotification = notification.build();
            // Because the id 1002 is fixed, each new notification replaces the one still shown
            // instead of stacking.
            notifManager.notify(1002, mNotification);

        } else {

            // Before O there are no channels, so importance is set on each notification with
            // setPriority.
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
            notification.setContentTitle(message)
                    .setSmallIcon(R.drawable.ic_alerts)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setTicker(message)
                    .setVibrate(new long[]{0, 400, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
            Notification mNotification = notification.build();
            notifManager.notify(1002, mNotification);

        }
    }

    private boolean isAppOnForeground(Context context, String appPackageName) {

        Log.e("Notification", "2");

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

                // Only a process with this exact name at foreground importance counts; a process
                // that is visible but not foreground returns false.
                if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(appPackageName)) {

                return true;
            }
        }
        return false;
    }

}
