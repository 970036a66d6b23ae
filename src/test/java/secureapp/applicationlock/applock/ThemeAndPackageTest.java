/*
 * Robolectric tests of wallpaper choice, theme packages, the package receiver and the boot
 * receiver. Packages are added to ShadowPackageManager first and the broadcast is handed to
 * AppInstallNotifyReceiver afterwards, so the receiver finds the package already installed.
 * Results are read from two stores: DataBaseNew holds the app list with a flag string ("0" listed,
 * "1" locked), and DataBase holds getapppackage rows with flag 1 for locked apps. drain() waits
 * for AsyncTask work and its main-thread results before anything is asserted.
 */
package secureapp.applicationlock.applock;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import secureapp.applicationlock.applock.activity.NewActivity1;
import secureapp.applicationlock.applock.com.alarm.service.AppInstallNotifyReceiver;
import secureapp.applicationlock.applock.com.alarm.service.AppService1;
import secureapp.applicationlock.applock.com.appthruster.object.ThemeData;
import secureapp.applicationlock.applock.com.appthruster.utils.DataBase;
import secureapp.applicationlock.applock.com.appthruster.utils.DataBaseNew;
import secureapp.applicationlock.applock.com.appthruster.utils.PrefUtils;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.com.gesture.lock.GestureLockActivity;
import secureapp.applicationlock.applock.com.patternlock.activity.PatternLockActivity;
import secureapp.applicationlock.applock.slidingnav.SlidingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Backgrounds, theme packages and the package receiver. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeAndPackageTest {
    static final String MAIL = "com.example.mail", THEME = "secureapp.applicationlock.theme.blue";
    final Application app = RuntimeEnvironment.getApplication();
    final PackageManager pm = app.getPackageManager();

    @Before
    public void home() {
        // Makes the home intent resolve to com.example.home, so the app can find a launcher
        // package.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.home";
        ri.activityInfo.name = "Home";
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), ri);
    }

    void install(String pkg, String label) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(p);
        // The broadcast is sent after the install so that the receiver can read the label.
        send(Intent.ACTION_PACKAGE_ADDED, pkg);
    }

    void send(String action, String pkg) {
        // Robolectric registers manifest receivers by action only, so a "package:" intent is handed over directly.
        new AppInstallNotifyReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
        idle();
    }

    static void idle() {
        // idleFor also runs main-looper tasks posted with delays of up to 50 ms, not only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits (bounded) for the AsyncTasks started so far, then runs their results on the main thread. */
    static void drain() throws Exception {
        idle();
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks in order, so this countdown runs only after every AsyncTask
        // queued before it; the second idle then delivers their posted results.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        idle();
    }

    /** The PIN, pattern and gesture lock screens show this picture as their background. */
    void lockScreensShow(int id) {
        Bitmap want = ((BitmapDrawable) app.getResources().getDrawable(id)).getBitmap();
        View[] roots = {Robolectric.buildActivity(NewActivity1.class).setup().get().findViewById(R.id.lout_main_passcode),
                Robolectric.buildActivity(PatternLockActivity.class).setup().get().findViewById(R.id.rootview),
                Robolectric.buildActivity(GestureLockActivity.class).setup().get().findViewById(R.id.rootview)};
        // Compares pixels with sameAs, so the same picture loaded twice still matches.
        for (View v : roots) assertTrue(((BitmapDrawable) v.getBackground()).getBitmap().sameAs(want));
    }

    int appRows(String pkg, String flag) {
        DataBaseNew db = new DataBaseNew(app);
        db.open();
        // getPackageListUnique filters by package and flag string, so ("pkg", "1") counts only
        // rows with that package marked locked.
        return db.getPackageListUnique(pkg, flag).getCount();
    }

    int lockedRows(String pkg) {
        DataBase db = new DataBase(app);
        db.open();
        Cursor c = db.fetchAll("getapppackage");
        int n = 0;
        while (c.moveToNext()) if (c.getString(1).equals(pkg) && c.getInt(2) == 1) n++;
        return n;
    }

    void inFront(String pkg) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        if (pkg != null) top.topActivity = new ComponentName(pkg, "Main");
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
                .setTasks(pkg == null ? Collections.<ActivityManager.RunningTaskInfo>emptyList() : Collections.singletonList(top));
    }

    List<Notification> notes() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void chosenBackgroundShowsOnLockScreens() throws Exception {
        lockScreensShow(R.drawable.applock_0);
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        main.adapter.setSelected(3);
        idle();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.gridWallPaper);
        // The wallpaper grid holds 21 pictures in two columns.
        assertEquals(21, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ivWallpaper).performClick();
        // The pick takes effect only after the dialog is confirmed and the background work has
        // drained.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        assertEquals("applock_3", Utils.getWallPaperName(app, "wallpapaer_name"));
        // Only the chosen cell, index 3, shows its done mark among the first four cells.
        for (int i = 0; i < 4; i++)
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, grid.getChildAt(i).findViewById(R.id.layDone).getVisibility());
        lockScreensShow(R.drawable.applock_3);
    }

    @Test
    public void installedAppIsOfferedLockedAndRemoved() throws Exception {
        LockFlowTest.firstRun();
        ShadowSettings.setCanDrawOverlays(true);
        Utils.saveIntegerToUserDefaults(app, "app_install_alert", 1);
        inFront("com.example.other");
        install(MAIL, "Mail");
        // The install adds one unlocked row ("0") before the lock offer is answered.
        assertEquals(1, appRows(MAIL, "0"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Lock Mail?", ((TextView) ask.findViewById(R.id.tvAppNmae)).getText().toString());
        // Choosing to lock closes the offer, adds the locked row, changes the app-list flag to "1"
        // and posts an alert titled "Mail is safe".
        ask.findViewById(R.id.tvlovck).performClick();
        assertFalse(ask.isShowing());
        assertEquals(1, lockedRows(MAIL));
        assertEquals(1, appRows(MAIL, "1"));
        View note = notes().get(0).contentView.apply(app, null);
        assertEquals("Mail is safe", ((TextView) note.findViewById(R.id.title)).getText().toString());
        new AppInstallNotifyReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + MAIL))
                .putExtra(Intent.EXTRA_REPLACING, true)); // an update: the add follows
        assertEquals(1, lockedRows(MAIL));
        assertEquals(1, appRows(MAIL, "1"));
        // A real removal deletes both the locked row and the app-list row.
        send(Intent.ACTION_PACKAGE_REMOVED, MAIL);
        assertEquals(0, lockedRows(MAIL));
        assertEquals(0, appRows(MAIL, "1"));
    }

    /** A theme package whose wall0/wall1 (and, if banner, its banner) are bundled pictures. */
    void installTheme(final boolean banner) {
        Resources r = app.getResources();
        // The theme package gets the app's own assets and configuration, with resource lookup
        // overridden.
        ShadowPackageManager.resources.put(THEME, new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // && binds tighter than ||: names starting with "wall" always resolve, "banner"
                // resolves only when banner is true, and 0 means not found.
                return name.startsWith("wall") || banner && name.equals("banner") ? R.drawable.applock_5 : 0;
            }
        });
        install(THEME, "Blue");
    }

    List<ThemeData> themes() {
        // The theme list is kept as JSON in preferences and read back as ThemeData objects.
        return new Gson().fromJson(PrefUtils.getTheme(app), new TypeToken<List<ThemeData>>() {}.getType());
    }

    @Test
    public void themePackageIsListedAppliedAndRemoved() throws Exception {
        installTheme(true);
        List<ThemeData> list = themes();
        assertEquals(2, list.size());
        // The app's own theme is always first and the installed package follows.
        assertEquals(app.getPackageName(), list.get(0).getPackagename());
        assertEquals(THEME, list.get(1).getPackagename());
        // Confirming the offer applies the theme: theme_type becomes the package and the lock
        // screens show its wall picture.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        assertEquals(THEME, Utils.getThemeType(app, "theme_type"));
        lockScreensShow(R.drawable.applock_5);
        send(Intent.ACTION_PACKAGE_REMOVED, THEME);
        drain();
        // Removing the applied theme restores the app's own package and marks the entry as not
        // downloaded ("is_download":false).
        assertEquals(app.getPackageName(), Utils.getThemeType(app, "theme_type"));
        assertTrue(PrefUtils.getTheme(app).contains("\"is_download\":false"));
        lockScreensShow(R.drawable.applock_0);
    }

    @Test
    public void themeWithoutBannerIsNotListedNorOffered() {
        LockFlowTest.firstRun();
        ShadowSettings.setCanDrawOverlays(true);
        installTheme(false);
        // Without a banner the package is not added to the list and no offer is shown.
        assertEquals(1, themes().size());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void lockPromptAndInstallAlertFollowTheirSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        install("com.example.a", "A");
        assertEquals(1, appRows("com.example.a", "0"));
        // Before first run there is no PIN, so the row is added but no offer is shown.
        assertNull("no PIN", ShadowDialog.getLatestDialog());
        LockFlowTest.firstRun();
        Utils.saveIntegerToUserDefaults(app, "new_app_reminder", 1);
        install("com.example.b", "B");
        // new_app_reminder 1 turns the offer off, and the install alert is off by default.
        assertNull("reminder off", ShadowDialog.getLatestDialog());
        assertTrue("alert off", notes().isEmpty());
        Utils.saveIntegerToUserDefaults(app, "new_app_reminder", 0);
        Utils.saveIntegerToUserDefaults(app, "app_install_alert", 1);
        inFront(app.getPackageName());
        install("com.example.d", "D");
        // With this app in front, the alert is held back while the offer still comes.
        assertTrue("this app in front", notes().isEmpty());
        Dialog ask = ShadowDialog.getLatestDialog();
        // "Later" closes the offer without locking, so the row keeps flag "0".
        ask.findViewById(R.id.tvlater).performClick();
        assertFalse(ask.isShowing());
        assertEquals(0, lockedRows("com.example.d"));
        assertEquals(1, appRows("com.example.d", "0"));
        inFront(null); // from Android 5.0: no task of this app's own
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.gone"); // not found: labelled by its package
        assertEquals(1, appRows("com.example.gone", "0"));
        // The one alert posted comes from the missing package, since the earlier install was held
        // back.
        assertEquals(1, notes().size());
    }

    @Test
    public void bootStartsAndSchedulesTheService() {
        // sendBroadcast works here because boot completion matches the manifest receiver by action
        // alone; it starts AppService1 and schedules an alarm that targets it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(AppService1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AlarmManager am = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        Intent alarm = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AppService1.class.getName(), alarm.getComponent().getClassName());
    }
}
