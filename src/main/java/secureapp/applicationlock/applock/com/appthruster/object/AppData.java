/*
 * Carries one list item: a name, int type, icon, selectedicon and wallpaper values, a path, an
 * online URL string and a Drawable. Only wallpaper, the Drawable and the online URL have
 * accessors; the rest are public fields.
 */
package secureapp.applicationlock.applock.com.appthruster.object;

import android.graphics.drawable.Drawable;

public class AppData {
    public String name;
    public int type;
    public int icon;
    public int selectedicon;
    public String path;
    public int wallpaper;
    public String onlineurl;
    /**
     * Holds a Drawable; NewWallpaperFragment stores each bundled image here.
     */
    private Drawable url;

    public AppData(){

    }

    public int getWallpaper() {
        return wallpaper;
    }

    public void setWallpaper(int wallpaper) {
        this.wallpaper = wallpaper;
    }

    public Drawable getUrl() {
        return url;
    }

    public void setUrl(Drawable url) {
        this.url = url;
    }

    public String getOnlineUrl() {
        return onlineurl;
    }

    public void setOnlineUrl(String onlineurl) {
        this.onlineurl = onlineurl;
    }
}
