/*
 * Static helpers over the applock_prefs SharedPreferences file, fetched fresh on every call. All
 * writes use apply(), so they return before reaching disk, but later reads in the same process
 * already see the new values. Bitmaps are kept as Base64 PNG strings, and several wrappers only
 * rename the string or int accessors for particular keys.
 */
package secureapp.applicationlock.applock.com.appthruster.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Settings kept in one SharedPreferences file. Int getters default to 0, String getters to "".
 */
public class Utils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("applock_prefs", Context.MODE_PRIVATE);
    }

    public static void saveToUserDefaults(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getFromUserDefaults(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveToUserDefaults1(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getFromUserDefaults1(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /**
     * Uses the same storage as saveToUserDefaults1, so either int getter reads a value written by
     * either int saver.
     */
    public static void saveIntegerToUserDefaults(Context context, String key, int value) {
        saveToUserDefaults1(context, key, value);
    }

    public static int getIntegerFromUserDefaults(Context context, String key) {
        return getFromUserDefaults1(context, key);
    }

    public static void saveLongToUserDefaults(Context context, String key, long value) {
        // Longs share the same file. Reading a key that was stored as another type throws
        // ClassCastException.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLongFromUserDefaults(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    /** Stores the bitmap as Base64 PNG; a null bitmap removes the key. */
    public static void saveBitmap(Context context, String key, Bitmap bitmap) {
        if (bitmap == null) {
            prefs(context).edit().remove(key).apply();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 is ignored and pixels round-trip
        // unchanged.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        saveToUserDefaults(context, key, Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
    }

    public static BitmapDrawable getBitmap(Context context, String key) {
        String s = getFromUserDefaults(context, key);
        // A missing key and data that BitmapFactory cannot read both yield null, which callers
        // treat as no saved image.
        if (s.equals("")) {
            return null;
        }
        byte[] b = Base64.decode(s, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static void saveThemeType(Context context, String key, String packageName) {
        saveToUserDefaults(context, key, packageName);
    }

    /** The active theme package; this app's own package is the built-in theme. */
    public static String getThemeType(Context context, String key) {
        // Defaults to context.getPackageName() rather than the empty string, so callers can
        // compare the result against their own package.
        return prefs(context).getString(key, context.getPackageName());
    }

    public static void saveWallPaperName(Context context, String key, String name) {
        saveToUserDefaults(context, key, name);
    }

    public static String getWallPaperName(Context context, String key) {
        return getFromUserDefaults(context, key);
    }

    /**
     * Positions are stored as strings, not ints, so they must be read back with
     * getFromUserDefaults.
     */
    public static void savePosition(Context context, String key, String position) {
        saveToUserDefaults(context, key, position);
    }
}
