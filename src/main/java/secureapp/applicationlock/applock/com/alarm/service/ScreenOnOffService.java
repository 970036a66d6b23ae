/*
 * A service whose only job is to hold an AppOnOffNotifyReceiver registered for screen-on and
 * screen-off broadcasts, from onCreate until onDestroy. START_STICKY asks the system to recreate
 * the service after it is killed, and recreation registers the receiver again. Binding returns
 * null.
 */
package secureapp.applicationlock.applock.com.alarm.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/** Keeps an AppOnOffNotifyReceiver registered for screen on/off while it runs. */
public class ScreenOnOffService extends Service {
    private AppOnOffNotifyReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new AppOnOffNotifyReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters the same instance that onCreate registered; the receiver field is what ties
        // the two calls together.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
