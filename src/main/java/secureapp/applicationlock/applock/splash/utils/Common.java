/*
 * Static helpers and state used by both the splash and lock screens: a connectivity check, string
 * access to the default SharedPreferences, and static app lists kept for the exit and splash
 * screens.
 */
package secureapp.applicationlock.applock.splash.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import secureapp.applicationlock.applock.splash.model.AppList;

public class Common {
    // Ads are shown only when approved; nothing sets it.
    public static boolean isApproved = false;
    public static ArrayList<AppList> exitAppList = new ArrayList<>();
    public static ArrayList<AppList> splashAppList = new ArrayList<>();
    public static String accountLink = "market://search?q=app+lock";

    public static boolean CheckNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the manager returns null, so the result is false.
        return info != null && info.isConnected();
    }

    public static String getPrefString(Context context, String key) {
        // Missing keys read as "", never as null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setPrefString(Context context, String key, String value) {
        // apply() writes asynchronously, but the new value can be read from memory at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
