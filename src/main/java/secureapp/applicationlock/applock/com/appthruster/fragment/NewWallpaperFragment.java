/*
 * Fills a two-column grid with the bundled images listed in Image and, when Common.isApproved is
 * true, puts a banner ad into the adMobView container. onCreateView inflates the layout and adds
 * the banner. Then init titles the action bar, sets the grid's layout manager and schedules task.
 * task builds one AppData per image and hands the list to a NewWallPaperListAdapter. getDrawable
 * is separate: it loads a named drawable bitmap from another installed package.
 */
package secureapp.applicationlock.applock.com.appthruster.fragment;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.u.securekeys.SecureEnvironment;

import java.util.ArrayList;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.com.appthruster.adapter.NewWallPaperListAdapter;
import secureapp.applicationlock.applock.com.appthruster.object.AppData;
import secureapp.applicationlock.applock.splash.utils.Common;

public class NewWallpaperFragment extends Fragment {

    /**
     * Inflated root; showBanner and init find their children through it, so it must be set before
     * either runs.
     */
    View view;
    private RecyclerView gridWallPaper;
    private ArrayList<AppData> appDatas;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * task runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Grid order follows this array: 21 entries, applock_0 through applock_20.
     */
    public static int[] Image = {R.drawable.applock_0,
            R.drawable.applock_1,
            R.drawable.applock_2,
            R.drawable.applock_3,
            R.drawable.applock_4,
            R.drawable.applock_5,
            R.drawable.applock_6,
            R.drawable.applock_7,
            R.drawable.applock_8,
            R.drawable.applock_9,
            R.drawable.applock_10,
            R.drawable.applock_11,
            R.drawable.applock_12,
            R.drawable.applock_13,
            R.drawable.applock_14,
            R.drawable.applock_15,
            R.drawable.applock_16,
            R.drawable.applock_17,
            R.drawable.applock_18,
            R.drawable.applock_19,
            R.drawable.applock_20};


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_newwallpaper, container, false);
        // Both calls read children of view, so they must come after the inflate.
        showBanner();
        init();

        return view;
    }

    public void init() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Change Background");
        gridWallPaper = (RecyclerView) view.findViewById(R.id.gridWallPaper);

        // With two columns, the 21 images make ten full rows and one half row.
        gridWallPaper.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // The list is filled 20 ms later on this thread's looper, so onCreateView returns the view
        // before the grid is populated. onDestroyView takes the task back if it has not run yet.
        handler.postDelayed(task, 20);
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(task);
        super.onDestroyView();
    }

    /**
     * A single instance kept in a field, so removeCallbacks in onDestroyView matches the exact
     * Runnable that was posted.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            addStaticdata();
        }
    };

    public void addStaticdata() {

        // A fresh list on each run, so running again replaces the items rather than appending to
        // them.
        appDatas = new ArrayList<>();

        for (int i = 0; i < Image.length; i++) {
            AppData appData = new AppData();
            appData.setUrl(getActivity().getResources().getDrawable(Image[i]));
            // The entry name is the resource's bare name; for example, Image[3] gives "applock_3".
            appData.name = getActivity().getResources().getResourceEntryName(Image[i]);
            appDatas.add(appData);
        }
        // The adapter is attached only once the list is complete.
        gridWallPaper.setAdapter(new NewWallPaperListAdapter(getActivity(), appDatas));
    }

    /**
     * Returns null when packageName is not installed, because NameNotFoundException is caught and
     * logged; the drawable found must be a BitmapDrawable for the cast to work.
     */
    public Bitmap getDrawable(String packageName, String tag) {
        Bitmap icon = null;
        try {
            Resources resources = getActivity().getPackageManager().getResourcesForApplication(packageName);
            // getIdentifier returns 0 when the package has no drawable named tag.
            int resID = resources.getIdentifier(tag,
                    "drawable", packageName);
            Log.d("tag", "resID = " + resID);
            icon = ((BitmapDrawable) resources.getDrawable(resID)).getBitmap();
            Log.d("tag", "resID = " + resID);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }
    private void showBanner() {
        if (!Common.isApproved) {
            return;
        }
        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        // The ad unit id is a stored preference whose key comes from SecureEnvironment.
        adView.setAdUnitId(Common.getPrefString(getActivity(), SecureEnvironment.getString("admob_banner")));
        RelativeLayout rlParent = (RelativeLayout) view.findViewById(R.id.adMobView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The ad view goes into the container after loading has started.
        rlParent.addView(adView);
    }

}
