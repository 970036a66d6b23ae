/*
 * Robolectric tests of SlidingActivity, the main screen: its navigation drawer and locking apps
 * from its list. install() registers fake packages in ShadowPackageManager, each with an icon and
 * a MAIN activity, and apps() adds three launcher apps plus a home app. main() opens the screen
 * and polls until list_apps holds rows past its header, because the list is filled by background
 * work. Tests tap rows with tapApp(), read the lock state back from DataBase table "getapppackage"
 * and from DataBaseNew, then reopen main() to check that the list shows the saved state. The last
 * two tests control the AsyncTask executor and count registered AppInstallNotifyReceiver
 * instances, to check behaviour that depends on the activity lifecycle.
 */
package secureapp.applicationlock.applock;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import secureapp.applicationlock.applock.com.alarm.service.AppInstallNotifyReceiver;
import secureapp.applicationlock.applock.com.appthruster.fragment.NewWallpaperFragment;
import secureapp.applicationlock.applock.com.appthruster.object.PackageInfoClass;
import secureapp.applicationlock.applock.com.appthruster.utils.DataBase;
import secureapp.applicationlock.applock.com.appthruster.utils.DataBaseNew;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.fragment.ChangePassFragment;
import secureapp.applicationlock.applock.fragment.ListAppFragment;
import secureapp.applicationlock.applock.fragment.PhotoLockDirFragment;
import secureapp.applicationlock.applock.fragment.SettingFragment;
import secureapp.applicationlock.applock.fragment.VideoLockfragment;
import secureapp.applicationlock.applock.slidingnav.SlidingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen: the drawer, and locking apps from the list. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static final String MAIL = "com.example.mail", HOME = "com.example.home", NEWS = "com.example.news";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each app gets an installed package with a label, a blue icon and a ".Main" activity whose
     * filter has ACTION_MAIN plus the given categories; a launcher query finds the activity only
     * when CATEGORY_LAUNCHER is among them.
     */
    static void install(String pkg, String label, String... categories) throws Exception {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(p);
        // The icon is kept by the package manager, which later lets a test check with assertSame
        // that the list shows this very drawable.
        pm.setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        for (String category : categories) f.addCategory(category);
        pm.addIntentFilterForActivity(c, f);
    }

    /** Launcher apps, in neither label nor package order, and the home app (a launcher entry too). */
    static void apps() throws Exception {
        install(NEWS, "News", Intent.CATEGORY_LAUNCHER);
        install(MAIL, "Mail", Intent.CATEGORY_LAUNCHER);
        install("com.example.zip", "Archive", Intent.CATEGORY_LAUNCHER);
        // Home also carries CATEGORY_LAUNCHER, yet the lists the tests expect are Archive, Mail
        // and News only, so the screen leaves out the app that answers CATEGORY_HOME.
        install(HOME, "Home", Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen, once its app list has loaded. */
    static SlidingActivity main() throws InterruptedException {
        SlidingActivity a = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_apps);
        // Polls up to 1000 rounds of 20 ms, about 20 seconds in all, idling the main looper each
        // round so results posted from background work arrive; it stops early once the count
        // exceeds the header rows, and returns even if the list is still empty, leaving that
        // failure to the test's own asserts.
        for (int i = 0; i < 1000 && list.getCount() == list.getHeaderViewsCount(); i++) {
            Thread.sleep(20);
            idle();
        }
        return a;
    }

    /**
     * Positions below getHeaderViewsCount() are header rows and are skipped; every other item is a
     * PackageInfoClass.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
            names.add(((PackageInfoClass) list.getItemAtPosition(i)).getAppname());
        return names;
    }

    /** Taps the row of the app named `name`, as the list reports the click. */
    static void tapApp(SlidingActivity a, String name) {
        ListView list = a.findViewById(R.id.list_apps);
        // Positions given to the click include the header rows, so the index among app names is
        // shifted by the header count; an unknown name gives indexOf -1, which lands on the last
        // header row.
        int pos = names(list).indexOf(name) + list.getHeaderViewsCount();
        // A null view is enough, because performItemClick hands the position straight to the
        // list's item click listener.
        list.performItemClick(null, pos, 0);
        idle();
    }

    /**
     * Returns the row count and closes the cursor, so a query can be wrapped inline without
     * leaking it.
     */
    static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void drawerShowsEachScreen() throws Exception {
        apps();
        SlidingActivity a = main();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        RecyclerView menu = a.findViewById(R.id.list_1);
        // Parallel arrays: drawer row i must show titles[i] and put screens[i] into
        // R.id.container.
        String[] titles = {"Applock", "Photo Vault", "Video Vault", "Change Background", "Change Password", "Setting"};
        Class<?>[] screens = {ListAppFragment.class, PhotoLockDirFragment.class, VideoLockfragment.class,
                NewWallpaperFragment.class, ChangePassFragment.class, SettingFragment.class};
        assertFalse(menu.isShown());
        for (int i = 0; i < titles.length; i++) {
            // Clicks every ImageButton child of the toolbar, which must open the drawer before
            // each row is chosen.
            for (int c = 0; c < toolbar.getChildCount(); c++)
                if (toolbar.getChildAt(c) instanceof ImageButton) toolbar.getChildAt(c).performClick();
            assertTrue(menu.isShown());
            View root = a.getWindow().getDecorView();
            // Lays out the whole window at 480 by 1600 so the drawer's RecyclerView binds all six
            // rows before they are counted.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 1600);
            assertEquals(6, menu.getChildCount());
            View row = menu.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
            row.performClick();
            // Advancing the clock by one second lets the drawer close and the fragment change
            // complete before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(menu.isShown());
            assertEquals(titles[i], a.getSupportActionBar().getTitle());
            Fragment shown = a.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(screens[i], shown.getClass());
        }
        // The lout_cpswd view is a second way into Change Password.
        a.findViewById(R.id.lout_cpswd).performClick();
        idle();
        assertEquals("Change Password", a.getSupportActionBar().getTitle());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChangePassFragment);
    }

    @Test
    public void tapLocksThenUnlocksAndTheListKeepsIt() throws Exception {
        apps();
        SlidingActivity a = main();
        ListView list = a.findViewById(R.id.list_apps);
        // Installed as News, Mail, Archive, with package order Mail, News, Archive, yet shown as
        // Archive, Mail, News, so the list is sorted by label.
        assertEquals(Arrays.asList("Archive", "Mail", "News"), names(list));
        tapApp(a, "Mail");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Locked"));
        DataBase db = new DataBase(app);
        db.open();
        // Locking writes exactly one row to "getapppackage", holding the package name and flag 1.
        Cursor c = db.fetchAll("getapppackage");
        assertTrue(c.moveToFirst());
        assertEquals(MAIL, c.getString(c.getColumnIndex("packagename")));
        assertEquals(1, c.getInt(c.getColumnIndex("flag")));
        assertEquals(1, c.getCount());
        c.close();
        DataBaseNew dbn = new DataBaseNew(app);
        dbn.open();
        // DataBaseNew keeps one row for Mail with status "1".
        assertEquals(1, count(dbn.getPackageListUnique(MAIL, "1")));

        SlidingActivity again = main();
        list = again.findViewById(R.id.list_apps);
        assertEquals(Arrays.asList("Archive", "Mail", "News"), names(list));
        // Mail is the second app after Archive, so its position is the header count plus 1.
        int mail = list.getHeaderViewsCount() + 1;
        // getView builds the row straight from the adapter, which is enough to read the checkbox
        // and icon without a layout pass.
        View row = list.getAdapter().getView(mail, null, list);
        assertTrue(((CheckBox) row.findViewById(R.id.tgOnOff)).isChecked());
        assertSame(app.getPackageManager().getApplicationIcon(MAIL), ((ImageView) row.findViewById(R.id.imgicon)).getDrawable());
        // The next row, News, is shown unlocked.
        assertFalse(((CheckBox) list.getAdapter().getView(mail + 1, null, list).findViewById(R.id.tgOnOff)).isChecked());

        // A second tap unlocks: "getapppackage" becomes empty, DataBaseNew holds Mail with "0",
        // and the list item's status turns false.
        tapApp(again, "Mail");
        assertEquals("Mail Unlocked", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(db.fetchAll("getapppackage")));
        assertEquals(1, count(dbn.getPackageListUnique(MAIL, "0")));
        assertFalse(((PackageInfoClass) list.getItemAtPosition(mail)).status);
    }

    @Test
    public void headerTapDoesNothingAndAVisitWithoutHeaderIsNotShifted() throws Exception {
        apps();
        ListView list = main().findViewById(R.id.list_apps);
        assertEquals(1, list.getHeaderViewsCount());
        // Clicking position 0 hits the header, which must neither toast nor lock anything.
        list.performItemClick(null, 0, 0);
        assertNull(ShadowToast.getLatestToast());
        DataBase db = new DataBase(app);
        db.open();
        assertEquals(0, count(db.fetchAll("getapppackage")));

        // With "is_first" set to "1", the reopened list has no header, so position 0 is the first
        // app, Archive, and clicking it locks Archive rather than being taken as a header tap.
        Utils.saveToUserDefaults(app, "is_first", "1");
        SlidingActivity a = main();
        list = a.findViewById(R.id.list_apps);
        assertEquals(0, list.getHeaderViewsCount());
        list.performItemClick(null, 0, 0);
        assertEquals(" Locked :Archive", ShadowToast.getTextOfLatestToast());
        assertTrue(((PackageInfoClass) list.getItemAtPosition(0)).status);
    }

    @Test
    public void firstScanEndsAfterTheUserLeaves() throws Exception {
        apps();
        List<Runnable> scans = new ArrayList<>();
        // Queues AsyncTask work in scans instead of running it, so the screen can be destroyed
        // before its first scan runs.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        Robolectric.buildActivity(SlidingActivity.class).setup().pause().stop().destroy();
        // Running the queued scan only after destroy must still finish and leave 3 rows in
        // DataBaseNew, the same number as the apps the list shows.
        scans.get(0).run();
        idle();
        DataBaseNew dbn = new DataBaseNew(app);
        dbn.open();
        assertEquals(3, count(dbn.getPackageList()));
    }

    /**
     * Counts registered AppInstallNotifyReceiver instances, including any the manifest declares,
     * which is why tests compare against a baseline.
     */
    static int packageReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (w.broadcastReceiver instanceof AppInstallNotifyReceiver) n++;
        return n;
    }

    @Test
    public void firstMainScreenHoldsThePackageReceiverTillDestroyed() throws Exception {
        apps();
        int manifest = packageReceivers();
        ActivityController<SlidingActivity> main = Robolectric.buildActivity(SlidingActivity.class).setup();
        // Opening the main screen registers one more receiver, and destroying it unregisters that
        // receiver again.
        assertEquals(manifest + 1, packageReceivers());
        main.pause().stop().destroy();
        assertEquals(manifest, packageReceivers());
        // A second main screen must also go through its whole lifecycle without error.
        Robolectric.buildActivity(SlidingActivity.class).setup().pause().stop().destroy();
    }
}
