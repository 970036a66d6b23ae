/*
 * Lists the device's launchable apps and lets the user lock or unlock each one with a tap, keeping
 * the state in two SQLite helpers. On the first display, initView checks the package table in
 * DataBaseNew; if it is empty, GetAppsInfo scans launcher activities off the main thread, stores
 * each app there and fills listpackage, otherwise getappList rebuilds listpackage from the stored
 * rows. Both paths sort by label and hand the list to MyAdapter, which the click listener reads
 * when toggling a lock. A tap writes to DataBase's getapppackage table and DataBaseNew's flag
 * before redrawing the row. During the scan, packages matching the theme package name are also
 * recorded as ThemeData JSON in preferences, and the screen loads a native ad and, when allowed, a
 * banner.
 */
package secureapp.applicationlock.applock.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.u.securekeys.SecureEnvironment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.com.appthruster.adapter.MyAdapter;
import secureapp.applicationlock.applock.com.appthruster.object.PackageInfoClass;
import secureapp.applicationlock.applock.com.appthruster.object.ThemeData;
import secureapp.applicationlock.applock.com.appthruster.utils.Constant1;
import secureapp.applicationlock.applock.com.appthruster.utils.DataBase;
import secureapp.applicationlock.applock.com.appthruster.utils.DataBaseNew;
import secureapp.applicationlock.applock.com.appthruster.utils.PrefUtils;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.splash.utils.Common;

public class ListAppFragment extends Fragment {
    ListView lvapp;
    MyAdapter adapter;
    ProgressBar progressLarge;
    PackageInfo pkgInfo;
    ActivityManager mgr;
    /**
     * Rows shown in the list, in the same sorted order as the adapter; the click listener reads
     * labels for its toasts from here by position.
     */
    ArrayList<PackageInfoClass> listpackage;

    PackageManager pm;
    // The application context, which the first scan and its helpers use, so they still work after
    // the user has left the screen.
    Context appContext;
    DataBaseNew db1;
    String packagename;
    private DataBase db;
    View view;
    /**
     * Theme entries decoded from, and written back to, the JSON string in PrefUtils; only adddata
     * fills it.
     */
    ArrayList<ThemeData> appDatas;
    Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_list_apps, container, false);
        // The native ad request starts before initView; its callback looks up the placeholder in
        // view, so view must already be inflated.
        showGOOGLEAdvance();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Applock");
        db1 = new DataBaseNew(getActivity());
        listpackage = new ArrayList<>();
        adapter = new MyAdapter(getActivity());
        lvapp = (ListView) view.findViewById(R.id.list_apps);
        showBanner();
        initView();
        return view;
    }


    /**
     * Must run after onCreateView has set view, since every lookup goes through it. It builds its
     * own database helper, list and adapter, and the adapter made here is the one attached to the
     * list and read by the click listener.
     */
    public void initView() {


        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Applock");
        db1 = new DataBaseNew(getActivity());
        listpackage = new ArrayList<>();
        adapter = new MyAdapter(getActivity());
        lvapp = (ListView) view.findViewById(R.id.list_apps);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_listheader, null);
        // LIST_HEADER_ADDED records whether a header row sits at position 0, so the click listener
        // can shift positions by one.
        Constant1.LIST_HEADER_ADDED = 0;
        if (Utils.getFromUserDefaults(getActivity(), "is_not_now").equals("")) {
            if (Utils.getFromUserDefaults(getActivity(), "is_first").equals("")) {
                Constant1.LIST_HEADER_ADDED = 1;
                lvapp.addHeaderView(headerView);
            }
        } else {
            // nextInt(30) gives 0 to 29, so n ranges over 10 to 39 and equals 25 with one chance
            // in 30; only then is the header shown again after "not now".
            Random rand = new Random();
            int n = rand.nextInt(30);
            n += 10;
            if (n == 25) {
                Constant1.LIST_HEADER_ADDED = 1;
                lvapp.addHeaderView(headerView);


            }
        }


        progressLarge = (ProgressBar) view.findViewById(R.id.progressLarge);
        appContext = getActivity().getApplicationContext();
        lvapp.setOnItemClickListener(mItemClickListener);
        lvapp.setAdapter(adapter);
        // The stored row count decides the path: zero rows means a full scan on a background task,
        // any rows means a quick reload from the table.
        db1.open();
        Cursor c = db1.getPackageList();
        if (c.getCount() == 0) {
            c.close();
            db1.close();
            GetAppsInfo getAppsInfo = new GetAppsInfo();
            getAppsInfo.execute();
        } else {
            c.close();
            db1.close();
            getappList();
        }
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With a header, position 0 is the header itself and is ignored; a tap at position 3
            // becomes item 2.
            if (Constant1.LIST_HEADER_ADDED == 1) {
                if (position == 0) {
                    return;
                } else {
                    position -= 1;
                }
            }


            // The lock sound plays only when the stored sound setting equals 1.
            if (Utils.getFromUserDefaults1(getActivity(), "param_valid_sound") == 1) {
                MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.lock_sound);
                // Each tap's player is released once its sound has played.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mediaPlayer.start();
            }
            // An item whose status is true is currently locked, so this branch unlocks it: it
            // deletes the getapppackage row with flag 1 and sets the DataBaseNew flag to "0".
            if (adapter.getItem(position).status == true) {

                Toast.makeText(getActivity(), listpackage.get(position).getAppname() + " "
                        + "Unlocked", Toast.LENGTH_SHORT).show();

                DataBase db = new DataBase(getActivity());
                db1 = new DataBaseNew(getActivity());

                db.open();
                db.delete("getapppackage", "packagename='" + adapter.getItem(position).getAppsPackagename() + "'"
                        + " and flag=1");
                db.close();


                db1.open();
                db1.updateAppList(adapter.getItem(position).getAppsPackagename(), "0");
                db1.close();


                adapter.isAnim = true;
                adapter.setSelected(position, false);
            } else {

                Toast.makeText(getActivity(), " Locked :" + listpackage.get(position).getAppname(), Toast.LENGTH_SHORT).show();
                // Locking inserts a getapppackage row with flag "1" and sets the DataBaseNew flag
                // to "1".
                ContentValues values = new ContentValues();
                values.put("packagename", adapter.getItem(position).getAppsPackagename());
                values.put("flag", "1");
                db = new DataBase(getActivity());
                db1 = new DataBaseNew(getActivity());

                db.open();
                long id1 = db.insert("getapppackage", values);
                db.close();
                db1.open();
                db1.updateAppList(adapter.getItem(position).getAppsPackagename(), "1");
                db1.close();


                // insert returns -1 when the row could not be written; the row is then left shown
                // as unlocked, even though the DataBaseNew flag has already been set.
                if (id1 != -1) {
                    adapter.isAnim = true;
                    adapter.setSelected(position, true);
                }
            }
        }
    };

    /**
     * Rebuilds listpackage from DataBaseNew. Column 1 holds the package name, 2 the lock flag and
     * 3 the label. With no stored rows the adapter is left unchanged.
     */
    public void getappList() {
        listpackage = new ArrayList<>();

        DataBaseNew dbn = new DataBaseNew(getActivity());
        dbn.open();
        Cursor c = dbn.getPackageList();
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    // The row whose package equals the stored "app_name" preference is left out of
                    // the list.
                    if (c.getString(1).equalsIgnoreCase(Utils.getFromUserDefaults(getActivity(), "app_name"))) {
                        continue;
                    }

                    PackageInfoClass bean = new PackageInfoClass();
                    // Labels are stored with '^' in place of apostrophes; this turns them back, so
                    // a stored "Tom^s App" shows as "Tom's App".
                    String name = c.getString(3);

                    name = name.replace("^", "'");
                    bean.setAppname(name);
                    bean.setAppsPackagename(c.getString(1));
                    bean.setAppsIcon(c.getString(1));
                    // Only the exact string "1" counts as locked; any other flag value shows the
                    // app unlocked.
                    if (c.getString(2).equals("1")) {
                        bean.status = true;
                    } else {
                        bean.status = false;
                    }
                    listpackage.add(bean);
                } while (c.moveToNext());
            }
            // compareTo is case-sensitive, so labels starting with capitals sort before lower-case
            // ones, as in "Zoom" before "alarm".
            Collections.sort(listpackage, new Comparator<PackageInfoClass>() {
                @Override
                public int compare(PackageInfoClass p1, PackageInfoClass p2) {
                    return p1.getAppname().compareTo(p2.getAppname());
                }
            });
            // The adapter only learns the rows here, after sorting, so list positions follow the
            // sorted order.
            adapter.AddMydata(listpackage);
        }
        c.close();
        dbn.close();
    }


    /**
     * Scans installed apps on a worker thread and shows the spinner while it runs. It uses
     * appContext rather than the activity for package and database access, and posts the sorted
     * list to the adapter in onPostExecute on the main thread.
     */
    public class GetAppsInfo extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLarge.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // A fresh list is built; the adapter keeps showing its old rows until onPostExecute.
            listpackage = new ArrayList<PackageInfoClass>();
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);

            // Each activity in the launcher category yields one ResolveInfo, so an app with two
            // launcher icons appears twice here.
            List<ResolveInfo> mApps = appContext.getPackageManager().queryIntentActivities(i, 0);
            for (int j = 0; j < mApps.size(); j++) {
                String appName = "";

                appName = mApps.get(j).activityInfo.applicationInfo.loadLabel(appContext.getPackageManager()).toString();
                String packageName = mApps.get(j).activityInfo.packageName;
                boolean isNewApp = true;
                // Duplicates are detected by label, ignoring case, not by package, so a second app
                // named "Notes" is skipped entirely and never stored.
                for (int k = 0; k < listpackage.size(); k++) {

                    if (listpackage.get(k).getAppname().equalsIgnoreCase(appName)) {
                        isNewApp = false;
                        break;
                    }
                }


                // The default home app is resolved on every pass and compared below, so the
                // launcher itself cannot be locked.
                Intent myIntent = new Intent(Intent.ACTION_MAIN);
                myIntent.addCategory(Intent.CATEGORY_HOME);
                String launcherPackageName = appContext.getPackageManager().resolveActivity(myIntent, 0).activityInfo.packageName;

                // Three packages are excluded: the current home app, the named launcher package
                // and this app itself.
                if (!packageName.equals(launcherPackageName)) {
                    if (!packageName.equals("com.google.android.launcher")) {

                        if (!packageName.equalsIgnoreCase(appContext.getPackageName())) {
                            if (isNewApp == true) {

                                // A new helper is made and opened for each app and closed at the
                                // end of that app's block.
                                db1 = new DataBaseNew(appContext);

                                PackageInfoClass bean = new PackageInfoClass();
                                bean.setAppname(appName);
                                bean.setAppsPackagename(packageName);
                                bean.setAppsIcon(packageName);
                                listpackage.add(bean);
                                db1.open();
                                Cursor c = db1.getPackageList(packageName);
                                if (c == null) {

                                    c.close();

                                } else if (c.getCount() > 0) {

                                    c.close();
                                } else {


                                    // Only packages with no stored row are inserted, with
                                    // apostrophes in the label swapped for '^', which getappList
                                    // reverses.
                                    db1.inserAppList(packageName, "0", appName.replace("'", "^"), "1");
                                    // Packages whose name contains the theme_packagename string
                                    // are also recorded as themes through adddata.
                                    if (packageName.contains(appContext.getResources().getString(R.string.theme_packagename))) {

                                        adddata(packageName, appName);

                                    }
                                    c.close();

                                }

                                // The lock state is read back from the table with flag "1", so an
                                // app already stored from an earlier scan keeps its locked state.
                                Cursor c1 = db1.getPackageListUnique(packageName, "1");
                                if (c1 == null) {
                                    bean.status = false;

                                } else if (c1.getCount() > 0) {
                                    bean.status = true;
                                } else {
                                    bean.status = false;
                                }
                                c1.close();


                                db1.close();
                            }
                        }

                    }

                }
            }
            return null;
        }

        /**
         * Sorting here matches getappList, so both load paths give the same order.
         */
        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            Collections.sort(listpackage, new Comparator<PackageInfoClass>() {
                @Override
                public int compare(PackageInfoClass p1, PackageInfoClass p2) {

                    return p1.getAppname().compareTo(p2.getAppname());

                }
            });
            progressLarge.setVisibility(View.GONE);
            adapter.AddMydata(listpackage);
        }
    }

    public void getpackagename(String str) {
        packagename = str;
    }

    /**
     * Adds or refreshes the ThemeData entry for a package in the theme JSON saved by PrefUtils.
     */
    @SuppressLint("ResourceType")
    public void adddata(String package_name, String app_name) {
        ThemeData appData = new ThemeData();
        Type modelList = new TypeToken<List<ThemeData>>() {
        }.getType();

        // With no saved themes, the list is seeded with a default entry for this app (theme_id
        // "0") before the new package is considered.
        if (PrefUtils.getTheme(appContext).equals("")) {
            appDatas = new ArrayList<>();
            ThemeData data = new ThemeData();
            data.setPackagename(appContext.getPackageName());
            data.setTheme_id("0");
            data.setBanner_name("default");
            data.setBanner_img(appContext.getString(android.R.string.cancel));
            data.setIs_download(true);
            appDatas.add(data);

            ThemeData appData1 = new ThemeData();
            appData1.setIs_download(true);
            appData1.setBanner_img("banner");
            appData1.setBanner_name(app_name);
            appData1.setTheme_id("1");
            appData1.setPackagename(package_name);
            // A theme package is stored only if it ships a drawable named "banner"; otherwise just
            // the default entry is saved.
            if (getDrawable(package_name, "banner") != null) {
                appDatas.add(appData1);
            }
            PrefUtils.setTheme(appContext, gson.toJson(appDatas));


        } else {
            // Otherwise the saved JSON is decoded with the ThemeData list type built above.
            appDatas = gson.fromJson(PrefUtils.getTheme(appContext), modelList);
            appData.setPackagename(package_name);
            // indexOf compares through ThemeData.equals against an object that has only the
            // package name set.
            if (appDatas.indexOf(appData) != -1) {
                int x = appDatas.indexOf(appData);
                ThemeData appData1 = new ThemeData();
                appData1.setIs_download(true);
                appData1.setBanner_img(appDatas.get(x).getBanner_img());
                appData1.setBanner_name(appDatas.get(x).getBanner_name());
                appData1.setPackagename(appDatas.get(x).getPackagename());
                appData1.setTheme_id(appDatas.get(x).getTheme_id());
                appDatas.remove(x);

                // The replacement goes back at the same index, so list order is kept; only
                // is_download changes, set to true, and the other fields are copied.
                appDatas.add(x, appData1);


            } else {
                // A package not yet in the list is appended with theme_id "1", again only if it
                // has a "banner" drawable.
                ThemeData appData1 = new ThemeData();
                appData1.setIs_download(true);
                appData1.setBanner_img("banner");
                appData1.setBanner_name(app_name);
                appData1.setTheme_id("1");
                appData1.setPackagename(package_name);
                if (getDrawable(package_name, "banner") != null) {
                    appDatas.add(appData1);
                }

            }
            PrefUtils.setTheme(appContext, gson.toJson(appDatas));
        }


    }

    /**
     * Reads a drawable from another installed package's resources. It returns null when the
     * package is not found or has no drawable with that name, since getIdentifier returns 0 for a
     * missing resource.
     */
    public Bitmap getDrawable(String packageName, String drawableName) {
        try {
            Resources resources = appContext.getPackageManager().getResourcesForApplication(packageName);
            int resourceId = resources.getIdentifier(drawableName, "drawable", packageName);
            if (resourceId == 0) {
                return null;
            } else {
                Log.d("tag", "resID = " + resourceId);
                Bitmap d = ((BitmapDrawable) resources.getDrawable(resourceId)).getBitmap();
                Log.d("tag", "resID = " + resourceId);
                return d;
            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Hides the spinner only if it exists and is visible, so calling it before initView does
     * nothing.
     */
    private void dismissProgressDialog() {
        if (progressLarge != null && progressLarge.getVisibility() == View.VISIBLE) {
            progressLarge.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();

    }

    /**
     * Requests one native content ad using the unit ID in the admob_native string. A failure is
     * only logged, and the placeholder keeps whatever it already holds.
     */
    private void showGOOGLEAdvance() {
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getResources().getString(R.string.admob_native));

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                // OnContentAdLoadedListener implementation.
                FrameLayout frameLayout =
                        (FrameLayout) view.findViewById(R.id.fl_adplaceholder);
                // Each loaded ad inflates a fresh ad_content layout, and the placeholder's old
                // children are removed before it is added, so only one ad shows.
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.ad_content, null);
                populateContentAdView(contentAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Video in the native ad starts with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("adlog", "Failed to load native ad:: "
                        + errorCode);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * The asset views must be registered on the NativeContentAdView before they are filled,
     * because the getters used below return exactly these registered views.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {


        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));


        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());


        List<NativeAd.Image> images = nativeContentAd.getImages();

        // Only the first image is shown; with no images, the image view keeps its layout default.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }


        NativeAd.Image logoImage = nativeContentAd.getLogo();

        // INVISIBLE, not GONE, keeps the logo's space in the layout when the ad has no logo.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }


        // setNativeAd is called last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Adds a smart banner to the adMobView container, but only when Common.isApproved is set.
     */
    private void showBanner() {

        if (!Common.isApproved) {
            return;
        }
        AdView mAdView = new AdView(getActivity());
        mAdView.setAdSize(AdSize.SMART_BANNER); // Or use BANNER, if you need to.
        // The ad unit ID comes from saved preferences, under a key held in SecureEnvironment.
        mAdView.setAdUnitId(Common.getPrefString(getActivity(), SecureEnvironment.getString("admob_banner")));

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.adMobView);


        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        mAdView.loadAd(adRequestBuilder.build());
        layout.addView(mAdView);


    }

}
