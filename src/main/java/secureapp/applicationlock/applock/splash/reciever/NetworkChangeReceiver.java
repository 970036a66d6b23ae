/*
 * A receiver tied for its whole life to the activity it was built with; the cast below is what
 * links it to the exit screen.
 */
package secureapp.applicationlock.applock.splash.reciever;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import secureapp.applicationlock.applock.splash.activity.ExitActivity;

/**
 * Registered for CONNECTIVITY_ACTION. On the exit screen a change reloads the app list; elsewhere it does nothing.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private Activity activity;

    public NetworkChangeReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is never read, so gaining or losing a network both lead to the same call.
        if (activity instanceof ExitActivity)
            ((ExitActivity) activity).setNetworkdetail();
    }
}
