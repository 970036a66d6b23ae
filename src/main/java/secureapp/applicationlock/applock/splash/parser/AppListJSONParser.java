/*
 * Downloads the more-apps JSON off the main thread, turns its app_list array into AppList objects
 * with Gson, and reports back on the UI thread. The caller must be an Activity that also
 * implements AppListListener, so a single object provides both runOnUiThread and the callback.
 * Responses for the exit list are also cached raw under "exit_json".
 */
package secureapp.applicationlock.applock.splash.parser;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.splash.model.AppList;
import secureapp.applicationlock.applock.splash.utils.Common;

/**
 * Fetches {"app_list":[...]} from the more-apps server, whose URL is the "app_list_url" preference
 * or else the app_list_url string.
 */
public class AppListJSONParser {

    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> appList, boolean isExitList);
    }

    // Runs the request on a background thread and reports on the main thread: the list, or null on failure.
    public <T extends Activity & AppListListener> void SelectAllApps(final T activity, final boolean isExitList) {
        String url = Common.getPrefString(activity, "app_list_url");
        // An unset preference comes back empty, so the bundled app_list_url is used instead.
        final String link = TextUtils.isEmpty(url) ? activity.getString(R.string.app_list_url) : url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AppList> appList = null;
                try {
                    // The \\A delimiter makes next() return the whole body as one token; an empty
                    // body becomes "", which JSONObject rejects.
                    Scanner scanner = new Scanner(new URL(link).openStream(), "UTF-8").useDelimiter("\\A");
                    String response = scanner.hasNext() ? scanner.next() : "";
                    scanner.close();
                    appList = SetAppListPropertiesFromJSONArray(new JSONObject(response).getJSONArray("app_list"));
                    // Reached only after parsing succeeded, so a failed fetch never overwrites the
                    // cached exit_json.
                    if (isExitList)
                        Common.setPrefString(activity, "exit_json", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ArrayList<AppList> result = appList;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback always runs, and it receives null after any failure.
                        activity.OnAppListReceived(result, isExitList);
                    }
                });
            }
        }).start();
    }

    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray jsonArray) {
        // The array is turned back into text for Gson, and the anonymous TypeToken keeps the
        // ArrayList<AppList> element type.
        return new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<AppList>>() {
        }.getType());
    }
}
