/*
 * Stops the lock-monitoring service when the screen turns off and starts it again when the screen
 * turns on, unless valid_edapplock is 1. On Android 5.1 the service is lollipopservice, started
 * with action START; on other versions it is AppService1.
 */
package secureapp.applicationlock.applock.com.alarm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import secureapp.applicationlock.applock.com.appthruster.utils.Utils;

public class AppOnOffNotifyReceiver extends BroadcastReceiver {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if(intent.getAction().equals("android.intent.action.SCREEN_OFF"))
        {
            // An exact equality test, so only API level 22 uses lollipopservice; both earlier and
            // later versions use AppService1.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
              
                context.stopService(new Intent(context, lollipopservice.class));
            }
            else
            {
                context.stopService(new Intent(context,
                            AppService1.class));
            }
			
        }
        else if(intent.getAction().equals("android.intent.action.SCREEN_ON"))
        {


                if (Utils.getFromUserDefaults1(context, "valid_edapplock") != 1) {
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {

                        context.startService(new Intent(context, lollipopservice.class).putExtra("action","START"));
                    }
                    else
                    {
                        context.startService(new Intent(context,
                                AppService1.class));
                    }
			
                }


        }
    }
}
