/*
 * A Gson model for a paged theme-list response: an int status code, a message, an int page number
 * and limit, and an "info" array of Info entries. Each Info maps one JSON object's keys to
 * same-named String fields. These cover an id, name, icon, banner, t_c_code, two t_pri values, ten
 * t_n, ten t_p, six t_w, two t_pt and a package name.
 */
package secureapp.applicationlock.applock.com.appthruster.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThemeInfo {

    @SerializedName("status_code")
    public int status_code;

    @SerializedName("msg")
    public String msg;

    @SerializedName("info")
    public List<Info> listInfo;

    /**
     * Unlike BackgroundInfo and WallpaperInfo, page_no is an int here, so a value that is not
     * numeric fails parsing.
     */
    @SerializedName("page_no")
    public int page_no;

    /**
     * Also read as an int; Gson leaves it 0 when the key is absent.
     */
    @SerializedName("limit")
    public int limit;

    /**
     * Every field is a String, so values that look numeric arrive as text and must be converted by
     * whoever reads them.
     */
    public class Info {

        @SerializedName("theme_id")
        public String theme_id;

        @SerializedName("t_name")
        public String t_name;

        @SerializedName("t_icon")
        public String t_icon;

        @SerializedName("t_banner")
        public String t_banner;

        @SerializedName("t_c_code")
        public String t_c_code;

        @SerializedName("t_pri_1")
        public String t_pri_1;

        @SerializedName("t_pri_2")
        public String t_pri_2;

        /**
         * t_n_1 to t_n_10 and t_p_1 to t_p_10 form two numbered sets of ten; any missing key
         * leaves its field null.
         */
        @SerializedName("t_n_1")
        public String t_n_1;

        @SerializedName("t_n_2")
        public String t_n_2;

        @SerializedName("t_n_3")
        public String t_n_3;

        @SerializedName("t_n_4")
        public String t_n_4;

        @SerializedName("t_n_5")
        public String t_n_5;

        @SerializedName("t_n_6")
        public String t_n_6;

        @SerializedName("t_n_7")
        public String t_n_7;

        @SerializedName("t_n_8")
        public String t_n_8;

        @SerializedName("t_n_9")
        public String t_n_9;

        @SerializedName("t_n_10")
        public String t_n_10;

        @SerializedName("t_p_1")
        public String t_p_1;

        @SerializedName("t_p_2")
        public String t_p_2;

        @SerializedName("t_p_3")
        public String t_p_3;

        @SerializedName("t_p_4")
        public String t_p_4;

        @SerializedName("t_p_5")
        public String t_p_5;

        @SerializedName("t_p_6")
        public String t_p_6;

        @SerializedName("t_p_7")
        public String t_p_7;

        @SerializedName("t_p_8")
        public String t_p_8;

        @SerializedName("t_p_9")
        public String t_p_9;

        @SerializedName("t_p_10")
        public String t_p_10;

        /**
         * The t_w keys run 1 to 6 and the t_pt keys 1 to 2, in the same numbered pattern.
         */
        @SerializedName("t_w_1")
        public String t_w_1;

        @SerializedName("t_w_2")
        public String t_w_2;

        @SerializedName("t_w_3")
        public String t_w_3;

        @SerializedName("t_w_4")
        public String t_w_4;

        @SerializedName("t_w_5")
        public String t_w_5;

        @SerializedName("t_w_6")
        public String t_w_6;

        @SerializedName("t_pt_1")
        public String t_pt_1;

        @SerializedName("t_pt_2")
        public String t_pt_2;

        /**
         * The only package-name field; it is read from the "t_packagename" key.
         */
        @SerializedName("t_packagename")
        public String t_packagename;

    }
}
