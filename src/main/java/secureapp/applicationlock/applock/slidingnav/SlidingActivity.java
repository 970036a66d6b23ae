/*
 * Hosts the main screen: a sliding drawer of six entries whose selection swaps the fragment shown
 * in the container, one fragment per POS_ constant. On creation it builds the drawer. About 100 ms
 * later it asks for overlay permission on API 23+ and, on Sony devices, for usage access. Once
 * overlay is allowed, camera and storage are requested after a further 2 s. It also keeps
 * background work going: AppService1 is started at each onStart and scheduled with AlarmManager at
 * each onCreate and onResume, along with two daily reminder broadcasts. Back opens ExitActivity,
 * whose Yes result, seen in onActivityResult, finishes this activity.
 */
package secureapp.applicationlock.applock.slidingnav;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;

import com.yarolegovich.slidingrootnav.SlidingRootNav;
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.com.alarm.service.AppInstallNotifyReceiver;
import secureapp.applicationlock.applock.com.alarm.service.AppService1;
import secureapp.applicationlock.applock.com.alarm.service.CleanNotificationREceiver;
import secureapp.applicationlock.applock.com.alarm.service.ScreenOnOffService;
import secureapp.applicationlock.applock.com.alarm.service.lollipopservice;
import secureapp.applicationlock.applock.com.alarm.service.onNotificationReceiver;
import secureapp.applicationlock.applock.com.appthruster.fragment.NewWallpaperFragment;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.fragment.ChangePassFragment;
import secureapp.applicationlock.applock.fragment.ListAppFragment;
import secureapp.applicationlock.applock.fragment.PhotoLockDirFragment;
import secureapp.applicationlock.applock.fragment.SettingFragment;
import secureapp.applicationlock.applock.fragment.VideoLockfragment;
import secureapp.applicationlock.applock.splash.activity.ExitActivity;

public class SlidingActivity extends AppCompatActivity implements DrawerAdapter.OnItemSelectedListener {
    /**
     * The POS_ values index ld_activityScreenTitles and ld_activityScreenIcons and set the order
     * in which items are added to the adapter, so the three must stay aligned; onItemSelected maps
     * the same values back to fragments.
     */
    private static final int POS_APPLOCK = 0;
    private static final int POS_PHOTOVAULT = 1;
    private static final int POS_VIDEOVAULT = 2;
    private static final int POS_BACKGROUND = 3;
    public static final int POS_PASSWORD = 4;
    private static final int POS_SETTING = 5;
    /**
     * Request code for the overlay settings screen; onActivityResult checks it to follow up with
     * the camera and storage request. Request code 1 is used separately for ExitActivity.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1234;
    private SlidingRootNav slidingRootNav;
    private Toolbar toolbar;
    private String[] screenTitles;
    private Drawable[] screenIcons;
    /**
     * Static, so it stays reachable after this activity is gone; each call to startAlaramService
     * replaces it with the PendingIntent for AppService1 (request code 0).
     */
    public static PendingIntent PENDINGINTENT;
    public DrawerAdapter adapter;
    /**
     * Set only when registerReceiver runs from onStart's first-time branch; onDestroy unregisters
     * it only when non-null, so an instance that skipped that branch unregisters nothing.
     */
    private AppInstallNotifyReceiver receiver;

    int PARAM_VALID_LIST = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliding);
        toolbar = findViewById(R.id.toolbar);
        // The next line assumes the toolbar's first child is a TextView (its title); any other
        // first child throws ClassCastException there. The font is read from the asset font.otf.
        setSupportActionBar(toolbar);
        ((TextView) toolbar.getChildAt(0)).setTypeface(Typeface.createFromAsset(getAssets(), "font.otf"));
        // The permission and usage-access checks are posted 100 ms later on this thread's looper
        // rather than run inline, so any settings screen they open starts after onCreate has
        // finished setting up the views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkdrawPermission();
                }
                // Stores this package's name under the app_name key through Utils.
                Utils.saveToUserDefaults(getApplicationContext(), "app_name", getApplicationContext().getPackageName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String model = Build.MANUFACTURER + " " + Build.MODEL;
                    Log.e("model no", "" + model);
                    // Lower-casing both sides makes this a case-insensitive match on the
                    // manufacturer plus model string, so a manufacturer of SONY matches.
                    if (model.toLowerCase().contains("Sony".toLowerCase()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The usage-access settings screen opens only while the usage-stats op is
                        // not allowed for this app.
                        if (needPermissionForBlocking(getApplicationContext())) {
                            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                        }
                    }
                }
            }
        }, 100);


        // withSavedState restores the drawer's open or closed state across recreation; a null
        // bundle starts it closed, as withMenuOpened(false) asks. The content cannot be clicked
        // while the menu is open.
        slidingRootNav = new SlidingRootNavBuilder(this)
                .withToolbarMenuToggle(toolbar)
                .withMenuOpened(false)
                .withContentClickableWhenMenuOpened(false)
                .withSavedState(savedInstanceState)
                .withMenuLayout(R.layout.menu_left_drawer)
                .inject();

        // Icons and titles must be loaded before createItemFor, which reads both arrays by
        // position.
        screenIcons = loadScreenIcons();
        screenTitles = loadScreenTitles();

        adapter = new DrawerAdapter(Arrays.asList(
                createItemFor(POS_APPLOCK).setChecked(true),
                createItemFor(POS_PHOTOVAULT),
                createItemFor(POS_VIDEOVAULT),
                createItemFor(POS_BACKGROUND),
                createItemFor(POS_PASSWORD),
                createItemFor(POS_SETTING)));
        adapter.setListener(this);

        RecyclerView list = findViewById(R.id.list_1);

        list.setNestedScrollingEnabled(false);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // POS_APPLOCK is also the item marked checked above, so the first screen and the
        // highlighted entry agree.
        adapter.setSelected(POS_APPLOCK);
        // schedule the app lock service
        startAlaramService(getApplicationContext());
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean needPermissionForBlocking(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        return (mode != AppOpsManager.MODE_ALLOWED);
    }

    /**
     * On API 23+ without overlay permission, opens this package's overlay settings page with
     * request code 1234, and the camera and storage request waits for onActivityResult. With the
     * permission already granted, that request is posted 2 s later instead.
     */
    public void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS);

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    new Handler().postDelayed(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void run() {
                            Get_CameraAndStorage_Permission();
                        }
                    }, 2000);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                new Handler().postDelayed(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void run() {
                        Get_CameraAndStorage_Permission();
                    }
                }, 2000);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void Get_CameraAndStorage_Permission() {
        // m_permission collects the permissions still ungranted; m_errorString collects labels for
        // those whose rationale should not be shown.
        List m_errorString = new ArrayList();
        List m_permission = new ArrayList();

        if (!addPermission(m_permission, android.Manifest.permission.CAMERA)) {
            m_errorString.add("Camera");
        }

        if (!addPermission(m_permission, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            m_errorString.add("write storage");
        }

        // Nothing is requested when both permissions are already granted. Otherwise every
        // collected permission is asked for together under request code 124, on both branches
        // below.
        if (m_permission.size() > 0) {
            if (m_errorString.size() > 0) {
                for (int j = 0; j < 1; j++) {
                    requestPermissions((String[]) m_permission.toArray(new String[m_permission.size()]),
                            124);
                }
            } else

            {
                requestPermissions((String[]) m_permission.toArray(new String[m_permission.size()]),
                        124);
            }
        }
    }



    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean addPermission(List m_permissionlist, String s) {
        // Returns false only when the permission is missing and
        // shouldShowRequestPermissionRationale is false. A granted permission is not added and
        // returns true.
        if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {

            m_permissionlist.add(s);
            if (!shouldShowRequestPermissionRationale(s)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // AppService1 is started on every onStart, apart from the alarm also scheduled for it.
        startService(new Intent(this, AppService1.class));

        //For lollipop
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Only API 22 (LOLLIPOP_MR1) exactly gets lollipopservice, told to START through the
            // action extra.
            startService(new Intent(getApplicationContext(), lollipopservice.class).putExtra("action", "START"));
        }

        // A stored value of 0 means this block has never run. The flag is set to 1 first, so the
        // receiver and ScreenOnOffService start only once per stored preferences; the manifest's
        // receiver gets the package broadcasts after that, and this one goes at onDestroy.
        if (Utils.getIntegerFromUserDefaults(getApplicationContext(), "is_service_firsttime") == 0) {
            Utils.saveIntegerToUserDefaults(SlidingActivity.this, "is_service_firsttime", 1);
            registerReceiver();
            startService(new Intent(this, ScreenOnOffService.class));
        }
    }

    public void registerReceiver() {
        // addDataScheme("package") limits matches to intents whose data is a package: URI, which
        // is what the system's package broadcasts carry.
        receiver = new AppInstallNotifyReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_VERIFIED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addAction(Intent.ACTION_PACKAGE_FIRST_LAUNCH);
        intentFilter.addAction(Intent.ACTION_DELETE);
        intentFilter.addAction(Intent.ACTION_VIEW);
        intentFilter.addDataScheme("package");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onItemSelected(int position) {
        // The menu closes first, so the new fragment appears while the drawer is already shutting.
        slidingRootNav.closeMenu();
        Fragment selectedScreen = null;
        // Cases follow the order of the adapter items built in onCreate; a position outside 0 to 5
        // leaves selectedScreen null.
        switch (position) {

            case POS_APPLOCK:
                selectedScreen = new ListAppFragment();
                break;

            case POS_PHOTOVAULT:
                // The photo, video and settings fragments take this activity in their
                // constructors.
                selectedScreen = new PhotoLockDirFragment(SlidingActivity.this);
                break;

            case POS_VIDEOVAULT:
                selectedScreen = new VideoLockfragment(SlidingActivity.this);
                break;

            case POS_BACKGROUND:
                selectedScreen = new NewWallpaperFragment();
                break;

            case POS_PASSWORD:
                selectedScreen = new ChangePassFragment();
                break;

            case POS_SETTING:
                selectedScreen = new SettingFragment(SlidingActivity.this);
                break;

            default:
                break;
        }
        showFragment(selectedScreen);
    }

    private void showFragment(Fragment selectedScreen) {
        // replace drops whatever fragment is in R.id.container, so one screen shows at a time;
        // nothing goes on the back stack, and commit applies the change asynchronously.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, selectedScreen)
                .commit();
    }

    private DrawerItem createItemFor(int position) {
        // Position 1, for example, takes icon 1 and title 1 from the resource arrays. Unselected
        // items use white tints on slidebutton_normal, and the selected one uses black tints on
        // slidebutton.
        return new SimpleItem(screenIcons[position], screenTitles[position])
                .withIconTint(color(R.color.white))
                .withTextTint(color(R.color.white))
                .withDrawable(R.drawable.slidebutton_normal)
                .selecteddrawable(R.drawable.slidebutton)
                .withSelectedIconTint(color(R.color.black))
                .withSelectedTextTint(color(R.color.black));
    }

    private String[] loadScreenTitles() {
        return getResources().getStringArray(R.array.ld_activityScreenTitles);
    }

    private Drawable[] loadScreenIcons() {
        // The icon array holds resource references, so it is read as a TypedArray. An entry that
        // is not a resource gives id 0 and leaves a null slot, which keeps indices aligned with
        // the titles.
        TypedArray ta = getResources().obtainTypedArray(R.array.ld_activityScreenIcons);
        Drawable[] icons = new Drawable[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            int id = ta.getResourceId(i, 0);
            if (id != 0) {
                icons[i] = ContextCompat.getDrawable(this, id);
            }
        }
        // recycle hands the TypedArray back; it must not be read after this.
        ta.recycle();
        return icons;
    }

    @ColorInt
    private int color(@ColorRes int res) {
        return ContextCompat.getColor(this, res);
    }

    /**
     * Schedules three alarms on API 19+ only, and swallows any exception without reporting it.
     * Calling it again with the same request codes and intents matches the same PendingIntents,
     * and AlarmManager cancels an existing alarm for a PendingIntent before setting it again, so
     * the calls from onCreate and onResume replace the alarms rather than stacking them.
     */
    public static void startAlaramService(Context c) {
        try {
            Calendar calendar;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                PENDINGINTENT = PendingIntent.getService(c, 0, new Intent(c, AppService1.class), 0);
                AlarmManager am = (AlarmManager) c.getSystemService(ALARM_SERVICE);
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // RTC_WAKEUP with a start time of now fires AppService1 immediately and wakes the
                // device; the interval argument is 0.
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 0, PENDINGINTENT);
                // The two daily reminders, at 10:00 and 18:00 (a time already past today fires at once).
                calendar.set(Calendar.HOUR_OF_DAY, 10);
                // Only hour and minute are set, so seconds and milliseconds stay from now. Called
                // at 14:25:30, the first trigger is 10:00:30 today, which is already past. The
                // second is then 18:00:30 today, since minute 0 carries over.
                calendar.set(Calendar.MINUTE, 0);
                // RTC does not wake the device. Each reminder broadcast has its own request code
                // (1 and 2), so the two PendingIntents stay distinct.
                am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(c, 1, new Intent(c, CleanNotificationREceiver.class), 0));
                calendar.set(Calendar.HOUR_OF_DAY, 18);
                am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(c, 2, new Intent(c, onNotificationReceiver.class), 0));
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from the overlay settings: if overlay is now granted, camera and storage are
        // requested 2 s later; if not, nothing more is asked.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                if (Settings.canDrawOverlays(this))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        new Handler().postDelayed(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void run() {
                                Get_CameraAndStorage_Permission();
                            }
                        }, 2000);
        }
        // Request code 1 is ExitActivity. Its Yes returns RESULT_OK, which this activity passes on
        // to its own caller before finishing. No returns without RESULT_OK, and this screen stays.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    @Override
    protected void onResume() {
        try {
            // Rescheduling on every resume re-creates the alarms from the current time, so the
            // AppService1 alarm fires again at once.
            startAlaramService(getApplicationContext());
        } catch (Exception e) {

        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            // Skipped when this instance never registered the receiver; unregistering a receiver
            // that is not registered throws IllegalArgumentException.
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit screen; its Yes (RESULT_OK, request 1) finishes this activity.
        startActivityForResult(new Intent(this, ExitActivity.class), 1);
    }
}
