/*
 * A plain holder for one app row: the name, the package, an icon source and a public lock flag.
 */
package secureapp.applicationlock.applock.com.appthruster.object;

/**
 * One row of the app list. appsIcon holds the package name the icon is loaded from, and status
 * is true when the app is locked.
 */
public class PackageInfoClass {
    private String appname, appsPackagename, appsIcon;
    /**
     * status is a public field with no getter or setter. It starts false, meaning unlocked, until
     * a caller sets it.
     */
    public boolean status;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getAppsPackagename() {
        return appsPackagename;
    }

    public void setAppsPackagename(String appsPackagename) {
        this.appsPackagename = appsPackagename;
    }

    public String getAppsIcon() {
        return appsIcon;
    }

    public void setAppsIcon(String appsIcon) {
        this.appsIcon = appsIcon;
    }
}
