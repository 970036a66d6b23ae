/*
 * Shows an exit confirmation. Yes sets RESULT_OK and finishes, No finishes without it, and back
 * does nothing, so the caller learns the choice only from the result code. Below the buttons, a
 * three-column grid lists apps from AppListJSONParser, and a large banner ad appears when
 * Common.isApproved. setNetworkdetail shows Common.exitAppList and requests a fresh list when
 * online, or falls back to the JSON cached under exit_json when offline. OnAppListReceived stores
 * results in Common's static lists, so they outlive this screen.
 */
package secureapp.applicationlock.applock.splash.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.u.securekeys.SecureEnvironment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.splash.adapter.AppListAdapter;
import secureapp.applicationlock.applock.splash.model.AppList;
import secureapp.applicationlock.applock.splash.parser.AppListJSONParser;
import secureapp.applicationlock.applock.splash.reciever.NetworkChangeReceiver;
import secureapp.applicationlock.applock.splash.utils.Common;

public class ExitActivity extends AppCompatActivity implements View.OnClickListener, AppListJSONParser.AppListListener {
    private LinearLayout llPrivacy;
    private RecyclerView rvExitAppList;
    private GridLayoutManager gridLayoutManager;
    private AppListAdapter objAppListAdapter;
    private AppListJSONParser objAppListJSONParser;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    private FrameLayout adMobView;
    private TextView ivYes, ivNo, txtMoreApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit);
        init();
        showBanner();
    }

    private void init() {
        objAppListJSONParser = new AppListJSONParser();
        adMobView = findViewById(R.id.adMobView);
        rvExitAppList = findViewById(R.id.rvExitAppList);
        // The layout manager is created here but is attached only when setRecyclerView first
        // builds the adapter.
        gridLayoutManager = new GridLayoutManager(this, 3);
        ivYes = findViewById(R.id.ivYes);
        ivYes.setOnClickListener(this);

        ivNo = findViewById(R.id.ivNo);
        ivNo.setOnClickListener(this);

        llPrivacy = findViewById(R.id.llPrivacy);
        llPrivacy.setOnClickListener(this);
        txtMoreApps = findViewById(R.id.txtMoreApps);
        txtMoreApps.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made on each resume and paired with the unregister in onPause, so one
        // is registered only between the two.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    public void setNetworkdetail() {
        // Online: shows the kept list at once if it has entries, then asks the parser for a new
        // one with isExitList true; the answer comes back through OnAppListReceived.
        if (Common.CheckNet(this)) {
            if (Common.exitAppList.size() > 0) {
                setRecyclerView(Common.exitAppList);
            }
            requestAppList(true);
        } else
            showMoreApps();
    }

    private void requestAppList(boolean isExitList) {
        objAppListJSONParser.SelectAllApps(this, isExitList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivYes:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ivNo:
                finish();
                break;
            case R.id.llPrivacy:
                PrivacyPolicy();
                break;
            case R.id.txtMoreApps:
                moreapp();
                break;
        }
    }

    public void PrivacyPolicy() {
        startActivity(new Intent(ExitActivity.this, PrivacyPolicyActivity.class));
    }

    private void moreapp() {

        try {
            // Any failure, such as no app able to open Common.accountLink, ends in the toast
            // rather than a crash.
            Uri uri = Uri.parse(Common.accountLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }

    }

    private void setRecyclerView(ArrayList<AppList> appList) {
        rvExitAppList.setVisibility(View.VISIBLE);
        // The adapter is built once with its exit-list flag set, and later calls swap in data
        // through resetAppList. The grid becomes visible even for an empty list.
        if (objAppListAdapter == null) {
            objAppListAdapter = new AppListAdapter(this, appList, true);
            rvExitAppList.setLayoutManager(gridLayoutManager);
            rvExitAppList.setAdapter(objAppListAdapter);
        } else {
            objAppListAdapter.resetAppList(appList);
        }
    }

    // show the app list cached from the last successful request
    private void showMoreApps() {
        // Only an object with an app_list array of at least one entry changes the grid. Empty
        // text, an empty array or malformed JSON (logged) leave it as it was.
        String responce = Common.getPrefString(this, "exit_json");
        if (!TextUtils.isEmpty(responce)) {
            try {
                JSONObject mainRoot = new JSONObject(responce);
                JSONArray mJsonArray = mainRoot.getJSONArray("app_list");
                if (mJsonArray.length() != 0) {
                    ArrayList<AppList> objAppList = new ArrayList();
                    objAppList = objAppListJSONParser.SetAppListPropertiesFromJSONArray(mJsonArray);
                    setRecyclerView(objAppList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // back is ignored; the user has to choose Yes or No
    @Override
    public void onBackPressed() {
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> appList, boolean isExitList) {
        // A null list is stored as an empty one, so this callback never leaves the Common lists
        // null. The grid is redrawn from the exit list even when a splash list arrives.
        if (isExitList) {
            if (appList != null)
                Common.exitAppList = appList;
            else
                Common.exitAppList = new ArrayList<>();
        } else {
            if (appList != null)
                Common.splashAppList = appList;
            else
                Common.splashAppList = new ArrayList<>();
        }
        setRecyclerView(Common.exitAppList);
    }

    /*  show admob banner */
    private void showBanner() {
        // No ad view is made unless Common.isApproved.
        if (!Common.isApproved)
            return;
        final AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.LARGE_BANNER);
        // The ad unit id is read from preferences under the key that SecureEnvironment returns for
        // admob_banner.
        mAdView.setAdUnitId(Common.getPrefString(this, SecureEnvironment.getString("admob_banner")));
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The loaded ad replaces anything already in the container.
                if (adMobView != null)
                    adMobView.removeAllViews();
                adMobView.addView(mAdView);
            }
        });
        mAdView.loadAd(new AdRequest.Builder().build());
        // Runs right after loadAd starts, so the container is cleared before any load completes; a
        // later successful load adds the view in onAdLoaded.
        if (adMobView != null)
            adMobView.removeAllViews();
    }
}
