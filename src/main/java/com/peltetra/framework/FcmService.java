/*
 * Receives Firebase Cloud Messaging messages and shows each one that carries a notification part
 * as a system notification. onMessageReceived logs the sender and any data payload, then passes
 * the title and body to sendNotification. That method builds a PendingIntent that opens the app's
 * launcher activity, picks a small icon, creates the channel on Android 8 and later, and posts the
 * notification. The launcher activity is found by querying the package manager for MAIN/LAUNCHER
 * activities in this package, and its class is then loaded by name.
 */
package com.peltetra.framework;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmService extends FirebaseMessagingService {

    private final String TAG = FcmService.class.getSimpleName();

    /**
     * Only logs that it was called; the push interface that is passed in is neither stored nor
     * used.
     */
    public static void setPush(InterfacePush mPush) {
        Log.d(FcmService.class.getSimpleName(), "setPush: invoke");
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // A data-only message is logged here but produces no notification, since only the
        // notification branch below calls sendNotification.
        if (remoteMessage.getData().size() != 0) {
            Log.d(TAG, "onMessageReceived: data:" + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "onMessageReceived: " + remoteMessage.getNotification());
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // If the launcher class cannot be loaded, the ClassNotFoundException is caught here,
            // so no notification is shown for that message and the body log below still runs.
            try {
                sendNotification(notification.getTitle(), notification.getBody());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }


    /**
     * Every notification is posted with ID 0 on the same channel, so a new message replaces the
     * previous notification rather than adding to it.
     */
    private void sendNotification(String title, String body) throws ClassNotFoundException {
        // tapping the notification opens the app's launcher activity
        Intent intent = new Intent(this, Class.forName(getLauncherActivityNameByPackageName(getApplicationContext(), getPackageName())));
        // Resolves and loads the launcher class a second time, only to log its name.
        Log.d(TAG, "sendNotification: className:" + Class.forName(getLauncherActivityNameByPackageName(getApplicationContext(), getPackageName())));
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Request code 0 with FLAG_ONE_SHOT means each new PendingIntent reuses the same slot and
        // can fire only once. Android 12 needs the mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0 /* Request code */,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // The builder and the channel created below use this same id, so the notification is
        // posted to that channel on Android 8 and later.
        String channelId = "fcm_default_channel";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)

                        .setContentIntent(pendingIntent);

        // use the first icon resource the app provides
        if (getResources().getIdentifier("notification_icon", "drawable", getPackageName()) != 0) {
            // getIdentifier returns 0 when no resource has that name and type, which is why each
            // name is tested before it is used. If none of the four resolves, no small icon is
            // set.
            notificationBuilder.setSmallIcon(getResources().getIdentifier("notification_icon", "drawable", getPackageName()));
        } else if (getResources().getIdentifier("icon", "drawable", getPackageName()) != 0) {
            notificationBuilder.setSmallIcon(getResources().getIdentifier("icon", "drawable", getPackageName()));
        } else if (getResources().getIdentifier("ic_launcher", "drawable", getPackageName()) != 0) {
            notificationBuilder.setSmallIcon(getResources().getIdentifier("ic_launcher", "drawable", getPackageName()));
        } else if (getResources().getIdentifier("ic_launcher", "mipmap", getPackageName()) != 0) {
            notificationBuilder.setSmallIcon(getResources().getIdentifier("ic_launcher", "mipmap", getPackageName()));
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so running
            // this on every message leaves a single channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Returns the name of a launcher activity in the given package, or null, and the caller passes
     * that name to Class.forName to build the tap intent.
     */
    private static String getLauncherActivityNameByPackageName(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        // With query flags 0 and several launcher activities in the package, whichever one the
        // package manager lists first is chosen.
        ResolveInfo resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0).iterator().next();
        if (resolveInfo != null) {
            return resolveInfo.activityInfo.name;
        }
        return null;
    }
}
