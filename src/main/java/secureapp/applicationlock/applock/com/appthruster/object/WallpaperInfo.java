/*
 * A Gson model for a wallpaper-list response with the same shape as BackgroundInfo. It has an int
 * status code, a message, page_no as a string, and auto_id/url pairs from "info" in wallpaperList.
 */
package secureapp.applicationlock.applock.com.appthruster.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WallpaperInfo {

    @SerializedName("status_code")
    public int status_code;

    @SerializedName("msg")
    public String msg;

    @SerializedName("page_no")
    public String page_no;

    @SerializedName("info")
    public List<Info> wallpaperList;

    public class Info {

        @SerializedName("auto_id")
        public String auto_id;

        @SerializedName("url")
        public String url;

    }
}
