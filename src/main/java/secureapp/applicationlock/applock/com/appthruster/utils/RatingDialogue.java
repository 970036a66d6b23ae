/*
 * Shows an AlertDialog asking for a store rating. Rate Now opens this package's market page.
 */
package secureapp.applicationlock.applock.com.appthruster.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;

/**
 * The rate-us dialog, shown at most once a day ("rate_time" keeps when it last showed).
 */
public class RatingDialogue {
    Context context;

    public RatingDialogue(Context context) {
        this.context = context;
    }

    public void getDialogue() {
        Calendar last = Calendar.getInstance();
        // An unset rate_time reads as 0 milliseconds, which is far in the past, so the first call
        // always shows the dialog.
        last.setTimeInMillis(Utils.getLongFromUserDefaults(context, "rate_time"));
        Calendar now = Calendar.getInstance();
        // Compares year and day of year in the default time zone. A call at 23:59 and another at
        // 00:01 therefore count as different days.
        if (last.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && last.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return;
        }
        // The time is saved before the dialog shows, so the day counts as used even if the user
        // picks Later.
        Utils.saveLongToUserDefaults(context, "rate_time", now.getTimeInMillis());
        new AlertDialog.Builder(context)
                .setTitle("Rate Us")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // If no app handles market: links, the exception is caught and the tap
                            // does nothing.
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
