/*
 * Posts a standard notification suggesting a new theme, titled with the app name, unless this
 * app's task is at the top. onReceive keeps its context in a field for displayNotification to use.
 * The id 88 serves both as the notification id and, as a string, as the m_type extra sent to
 * FirstActivity.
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
import android.support.v4.app.NotificationCompat;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.activity.FirstActivity;

public class onNotificationReceiver extends BroadcastReceiver {
    Context context;

    @Override
    public void onReceive(Context context, Intent arg1) {
        // Saved so displayNotification, which takes no context, can reach system services and
        // resources.
        this.context = context;
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Android 5.0 only this app's own tasks are listed: none means it is not in front.
        ComponentName homeComponent = am.getRunningTasks(1).isEmpty() ? null : am.getRunningTasks(1).get(0).topActivity;
        // Only notify while this app is not in front
        if (homeComponent != null && homeComponent.getPackageName().equalsIgnoreCase(context.getPackageName())) {
        } else {
            displayNotification("Try With New Theme", context.getResources().getString(R.string.app_name), "", 88);
        }
    }

    public void displayNotification(String k_message, String title, String p_message, int flow) {
        long when = System.currentTimeMillis();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This object is discarded when the builder's result is assigned to the same variable
        // below.
        Notification notification = new Notification(R.mipmap.ic_launcher, k_message, when);
        Intent notificationIntent;

        notificationIntent = new Intent(context, FirstActivity.class);

        // flow is sent as a string, so 88 becomes "88".
        notificationIntent.putExtra("m_type", "" + flow);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its
        // extras with this m_type.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.iv_notification_icon)
                .setContentTitle(title)
                .setContentIntent(intent)
                .setContentText(k_message)
                .setColor(context.getResources().getColor(R.color.primaryColor))
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Using flow as the id means a new post replaces one with id 88 still shown.
        mNotificationManager.notify(flow, notification);

    }
}
