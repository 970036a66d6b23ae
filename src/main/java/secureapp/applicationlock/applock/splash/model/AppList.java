/*
 * Plain data filled by Gson: JSON keys map to fields through @SerializedName, and a key missing
 * from the JSON leaves its field null.
 */
package secureapp.applicationlock.applock.splash.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "app_list" array: the app's name, its icon URL and its package name.
 */
public class AppList {

    @SerializedName("app_name")
    public String appName;

    @SerializedName("app_icon")
    public String appIcon;

    @SerializedName("package_name")
    public String packageName;
}
