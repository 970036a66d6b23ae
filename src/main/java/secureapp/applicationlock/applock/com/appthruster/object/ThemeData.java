/*
 * A data holder for one theme. The field names, underscores included, are the JSON keys that gson
 * reads and writes by default, so renaming a field changes the stored format.
 */
package secureapp.applicationlock.applock.com.appthruster.object;

import java.util.Objects;

/**
 * One entry of the stored theme list (saved as JSON by gson). Entries are equal when their
 * packagename is, so a probe with only the package set finds its entry.
 */
public class ThemeData {
    private String theme_id, banner_name, banner_img, packagename;
    /**
     * is_download has a setter but no getter in this class.
     */
    private boolean is_download;

    public String getTheme_id() {
        return theme_id;
    }

    public void setTheme_id(String theme_id) {
        this.theme_id = theme_id;
    }

    public String getBanner_name() {
        return banner_name;
    }

    public void setBanner_name(String banner_name) {
        this.banner_name = banner_name;
    }

    public String getBanner_img() {
        return banner_img;
    }

    public void setBanner_img(String banner_img) {
        this.banner_img = banner_img;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setIs_download(boolean is_download) {
        this.is_download = is_download;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries whose packagename is null are also equal, since Objects.equals treats two
        // nulls as equal.
        return o instanceof ThemeData && Objects.equals(packagename, ((ThemeData) o).packagename);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps hash-based lookups
        // consistent with equality. A null package hashes to 0.
        return Objects.hashCode(packagename);
    }
}
