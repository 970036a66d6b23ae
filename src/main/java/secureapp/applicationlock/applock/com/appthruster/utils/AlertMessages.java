/*
 * Holds the Context passed to its constructor and defines no other behaviour.
 */
package secureapp.applicationlock.applock.com.appthruster.utils;

import android.content.Context;

public class AlertMessages {
    Context context;

    public AlertMessages(Context context) {
        this.context = context;
    }
}
