/*
 * Turns incoming data messages into a single system notification that opens Dashboard.
 * onMessageReceived converts a non-empty data map to JSON and passes it to handlePayload.
 * handlePayload sets the title and body fields, then calls showNotification. showNotification
 * builds the notification, makes sure its channel exists on Android 8 and later, and posts it.
 * isAppInBackground checks for a foreground process of this package, using the process list on
 * newer versions and the top task on older ones.
 */
package com.torvonex.app.FCM;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torvonex.app.Activity.Dashboard;
import com.torvonex.app.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {



    /**
     * Both fields are set by handlePayload just before showNotification reads appTitle. Each
     * message overwrites them.
     */
    private String messageBody;
    private String appTitle;

    private void handlePayload(JSONObject data) {

        try {

            // Only the "title" key is read. Its value becomes the notification text, while the
            // heading stays fixed. Without that key, a generic text is shown instead.
            if (data.has("title"))
            {
                messageBody = data.getString("title");
                appTitle = "SampleApp";
            }
            else
            {
                appTitle = "SampleApp";
                messageBody = "Notification Received..!";
            }
             // Hyphens become spaces, so "Order-Shipped" is shown as "Order Shipped". Any
             // exception thrown here, including a JSON error, is caught, and no notification is
             // shown.
             showNotification(messageBody.replace("-"," ")) ;

        } catch (Exception e) {

        }
    }

    /**
     * Returns true when no foreground process belongs to this package.
     */
    public static boolean isAppInBackground(Context context) {
        boolean inBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // KITKAT_WATCH is API 20, so API 21 and later scan the running processes, while older
        // versions ask for the top task.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

            for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
                // A match in the package list of any foreground process is enough to mark the app
                // as in the foreground. Later iterations cannot set it back to true.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            inBackground = false;
                        }
                    }
                }
            }
        } else {
            // Only the single most recent task is requested, and its top activity alone decides
            // the result.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                inBackground = false;
            }
        }
        return inBackground;
    }

    /** Android 8+ drops a notification that names no channel. */
    private static final String CHANNEL_ID = "default";

    private void showNotification(String body) {

            Intent intent = new Intent(this, Dashboard.class);
            // If a Dashboard is already in the task, the activities above it are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_ONE_SHOT makes this pending intent usable only once.
            // FLAG_IMMUTABLE keeps its intent from being altered when it is sent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.small_logo)
                            .setContentTitle(appTitle)
                            .setContentText(body)
                            .setAutoCancel(true)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.small_logo))
                            .setSound(defaultSoundUri)
                            .setContentIntent(contentIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android 8 and later the channel must exist before notify is called. Creating it
            // again with the same id does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
            }


            // The fixed id 0 means each new notification replaces the one still shown instead of
            // stacking beside it.
            notificationManager.notify(0, builder.build());

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        // Messages whose data map is empty are ignored here.
        if (remoteMessage.getData().size() > 0) {

            Log.e("MyFirebaseMsgService", "Data Payload: " + remoteMessage.getData().toString());


            try {
                // The data map's entries become the JSON object's string values.
                JSONObject json = new JSONObject(remoteMessage.getData());
                handlePayload(json);

                isAppInBackground(MyFirebaseMessagingService.this);
            } catch (Exception e) {

            }

        }

    }
}
