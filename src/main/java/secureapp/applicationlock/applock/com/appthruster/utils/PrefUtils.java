/*
 * A thin pair of methods over Utils, so every reader and writer of the theme list uses the same
 * "theme_list" key in the shared preferences file.
 */
package secureapp.applicationlock.applock.com.appthruster.utils;

import android.content.Context;

/**
 * The theme list, a JSON string ("" until the first theme package is seen).
 */
public class PrefUtils {

    public static String getTheme(Context context) {
        return Utils.getFromUserDefaults(context, "theme_list");
    }

    public static void setTheme(Context context, String json) {
        Utils.saveToUserDefaults(context, "theme_list", json);
    }
}
