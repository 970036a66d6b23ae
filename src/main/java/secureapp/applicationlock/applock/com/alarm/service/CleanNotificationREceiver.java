/*
 * Posts a reminder notification built on a custom layout, unless this app is the top task or the
 * cleanup_reminder setting is non-zero. onReceive stores its context in a field that
 * displayCustomNotification then uses for the notification manager, the intent and the resources,
 * so onReceive must run before that method.
 */
package secureapp.applicationlock.applock.com.alarm.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.activity.FirstActivity;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;

public class CleanNotificationREceiver extends BroadcastReceiver {
    IntentFilter screenStateFilter;
    Context context;
    public static boolean wasScreenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Saved so displayCustomNotification, which takes no context, can reach system services
        // and resources.
        this.context = context;
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is read, and the app is compared case-insensitively with its
        // own package name.
        // From Android 5.0 only this app's own tasks are listed: none means it is not in front.
        ComponentName homeComponent = am.getRunningTasks(1).isEmpty() ? null : am.getRunningTasks(1).get(0).topActivity;
        // Only notify while this app is not in front
        if (homeComponent != null && homeComponent.getPackageName().equalsIgnoreCase(context.getPackageName())) {
        } else {
            // cleanup_reminder of 0 turns the reminder on; any other value suppresses it.
            if (Utils.getIntegerFromUserDefaults(context, "cleanup_reminder") == 0) {
                // Id 569 means a new reminder replaces one still shown instead of stacking;
                // p_message is passed empty.
                displayCustomNotification("Scan now to keep safe", "Virus Defination Update", "", 569);
            }
        }
    }

    public void displayCustomNotification(String k_message, String tickermessage, String p_message, int Id) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent;
        android.app.Notification notification;
        notificationIntent = new Intent(context, FirstActivity.class);
        // m_type carries the same 569 as the notification id, as a string, to FirstActivity.
        notificationIntent.putExtra("m_type", "569");
        // CLEAR_TOP with SINGLE_TOP reuses a FirstActivity already at the top of its stack instead
        // of creating another.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent;

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its
        // extras with these.
        intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // No title or text is set on the builder; both come from the RemoteViews attached below.
        notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.iv_notification_icon)
                .setContentIntent(intent)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .build();

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        contentView.setTextViewText(R.id.title, tickermessage);
        contentView.setTextViewText(R.id.text, k_message);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            contentView.setTextColor(R.id.title, context.getResources().getColor(R.color.black));
            contentView.setTextColor(R.id.text, context.getResources().getColor(R.color.black));
        } else {
            contentView.setTextColor(R.id.title, context.getResources().getColor(R.color.black));
            contentView.setTextColor(R.id.text, context.getResources().getColor(R.color.black));
        }
        // Assigning contentView directly replaces the standard layout with custom_notification.
        notification.contentView = contentView;
        // The defaults are added with |= so any default bits the builder set are kept.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        mNotificationManager.notify(Id, notification);

    }
}
