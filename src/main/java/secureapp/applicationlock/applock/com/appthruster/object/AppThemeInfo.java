/*
 * A Gson model for a JSON object whose "data" array maps to listdata. Each element's id, title,
 * description and icon keys fill one Data instance.
 */
package secureapp.applicationlock.applock.com.appthruster.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppThemeInfo {

    public AppThemeInfo(){

    }

    @SerializedName("data")
    public List<Data> listdata;

    public class Data {
        @SerializedName("id")
        public String Id;

        @SerializedName("title")
        public String Title;

        @SerializedName("description")
        public String Description;

        @SerializedName("icon")
        public String Icon;
    }
}
