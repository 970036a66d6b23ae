/*
 * A Gson model for a background-list response: a message, an int status_code, page_no read as a
 * string, and an "info" array. Each element of that array gives an auto_id and url string.
 */
package secureapp.applicationlock.applock.com.appthruster.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BackgroundInfo {

    public BackgroundInfo(){

    }

    @SerializedName("msg")
    public String msg;

    @SerializedName("status_code")
    public int status_code;

    @SerializedName("page_no")
    public String page_no;

    @SerializedName("info")
    public List<Info> listdata;

    public class Info {

        @SerializedName("auto_id")
        public String auto_id;

        @SerializedName("url")
        public String url;
    }


}
