/*
 * Robolectric tests that run the lock services against fake usage stats, with AppService1's loop
 * on a thread of its own and the test thread steering it. The two sides share only static or
 * in-place state: the package name of one UsageStats entry, the counter Constant.app_permission,
 * and the "Lock" string in the "pref" preferences. The helpers poll in 10 ms steps, up to 2000
 * times (about 20 s), and then assert, so a loop that hangs fails the test instead of blocking it.
 * lollipopservice is tested by calling its check method directly instead of waiting for its timer.
 */
package secureapp.applicationlock.applock;

import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import secureapp.applicationlock.applock.activity.NewActivity1;
import secureapp.applicationlock.applock.com.alarm.service.AppService1;
import secureapp.applicationlock.applock.com.alarm.service.ScreenOnOffService;
import secureapp.applicationlock.applock.com.alarm.service.ServicePreference;
import secureapp.applicationlock.applock.com.alarm.service.lollipopservice;
import secureapp.applicationlock.applock.com.appthruster.utils.Constant;
import secureapp.applicationlock.applock.com.appthruster.utils.DataBase;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.com.gesture.lock.GestureLockActivity;
import secureapp.applicationlock.applock.com.patternlock.activity.PatternLockActivity;
import secureapp.applicationlock.applock.slidingnav.SlidingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static secureapp.applicationlock.applock.MainScreenTest.HOME;
import static secureapp.applicationlock.applock.MainScreenTest.MAIL;
import static secureapp.applicationlock.applock.MainScreenTest.NEWS;

/**
 * The lock services. AppService1 loops on its own thread until the foreground package reads null:
 * each test starts with one usage-stats entry (home in front) and moves the foreground by changing
 * its package name; tearDown sets it to null and waits for the loop to end (Constant.app_permission 1).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The entry spans from 0 to half of Long.MAX_VALUE, far past any query window, so it stays in
     * range until a test moves mEndTimeStamp.
     */
    final UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
            .setPackageName(HOME).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).setLastTimeUsed(1).build();
    /**
     * Set only by startLoop(), so tearDown skips the wait in tests that never start the loop.
     */
    boolean looping;
    /**
     * Kept so that tearDown can stop the timer of the lollipopservice test.
     */
    lollipopservice timerService;

    @Before
    public void setUp() throws Exception {
        MainScreenTest.apps();
        // Adds the entry whose package name front() later changes, with home in front at the
        // start.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats);
        // Static fields can outlive one test, so the counter and the remembered package are reset
        // before each test.
        Constant.app_permission = 0;
        lollipopservice.mLastPackageName = null;
    }

    @After
    public void tearDown() throws InterruptedException {
        if (timerService != null) timerService.Stoptimerservice();
        front(null);
        // Waits up to 20 s for the loop to write 1, its end signal, and returns at once when no
        // loop was started.
        for (int i = 0; looping && Constant.app_permission != 1 && i < 2000; i++) Thread.sleep(10);
        // A loop still running here would go on reading stats and preferences while the next test
        // runs.
        assertFalse("lock loop still running", looping && Constant.app_permission != 1);
    }

    void front(String pkg) {
        // The field is written on the existing object, so the same entry shows the new foreground
        // package.
        stats.mPackageName = pkg;
    }

    void startLoop() {
        // create() alone starts the loop; the controller is dropped, so the service is never
        // destroyed here.
        Robolectric.buildService(AppService1.class).create();
        looping = true;
    }

    /** Waits for n more passes of AppService1's loop (each pass sets app_permission to 0). */
    static void passes(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // 5 is a marker that no pass writes; once it turns back to 0, one whole pass has run,
            // so passes(3) waits for three passes in a row.
            Constant.app_permission = 5;
            for (int t = 0; t < 2000 && Constant.app_permission == 5; t++) Thread.sleep(10);
            // A loop that ended writes 1 instead of 0, and this assertion then fails.
            assertEquals(0, Constant.app_permission);
        }
    }

    String lockPref() {
        // Returns "" until something writes the key, so waitLock("False") also waits for the
        // loop's first write.
        return app.getSharedPreferences("pref", 0).getString("Lock", "");
    }

    void waitLock(String value) throws InterruptedException {
        for (int i = 0; i < 2000 && !lockPref().equals(value); i++) Thread.sleep(10);
        assertEquals(value, lockPref());
    }

    Intent lockScreen(Class<?> type, String pkg) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            // Only the next started activity is examined: any other activity started earlier fails
            // the class check, which is why tests clear older starts first.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                assertEquals(type.getName(), started.getComponent().getClassName());
                // The lock screen is told which app it guards through the "Packagename" extra.
                assertEquals(pkg, started.getStringExtra("Packagename"));
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no lock screen");
    }

    void lock(String pkg) {
        // A row in getapppackage with flag 1 is how a package is marked as locked.
        DataBase db = new DataBase(app);
        db.open();
        ContentValues v = new ContentValues();
        v.put("packagename", pkg);
        v.put("flag", 1);
        db.insert("getapppackage", v);
        db.close();
    }

    @Test
    public void lockedAppInFrontOpensTheLockScreen() throws Exception {
        LockFlowTest.firstRun();
        SlidingActivity main = MainScreenTest.main();
        // Opening the main screen starts AppService1 first and ScreenOnOffService second, in that
        // order.
        assertEquals(AppService1.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(ScreenOnOffService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        boolean scheduled = false;
        // All scheduled alarms are scanned, and the test passes if any one of them targets
        // AppService1.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            scheduled |= AppService1.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(scheduled);
        MainScreenTest.tapApp(main, "Mail");
        // Tapping Mail may start activities of its own, so they are cleared and lockScreen() sees
        // only the lock screen.
        shadowOf(app).clearNextStartedActivities();

        startLoop();
        // With home in front, the loop writes "False"; this proves a pass has run before Mail
        // comes to the front, which then turns the value to "True".
        waitLock("False");
        front(MAIL);
        lockScreen(NewActivity1.class, MAIL);
        assertEquals("True", lockPref());
    }

    @Test
    public void opensOnceUntilHomeAndFollowsTheLoginType() throws Exception {
        lock(MAIL);
        startLoop();
        waitLock("False");
        front(MAIL);
        lockScreen(NewActivity1.class, MAIL);
        // Mail stays in front for three more passes, and none of them starts a second lock screen.
        passes(3);
        assertNull(shadowOf(app).getNextStartedActivity());
        // login_type picks the screen: no value gives NewActivity1, 1 gives PatternLockActivity
        // and 3 gives GestureLockActivity, each taking effect after a return home resets "Lock".
        Utils.saveIntegerToUserDefaults(app, "login_type", 1);
        front(HOME);
        waitLock("False");
        front(MAIL);
        lockScreen(PatternLockActivity.class, MAIL);
        Utils.saveIntegerToUserDefaults(app, "login_type", 3);
        front(HOME);
        waitLock("False");
        front(MAIL);
        lockScreen(GestureLockActivity.class, MAIL);
    }

    @Test
    public void switchedOffOrUnlockedAppOpensNothing() throws Exception {
        lock(MAIL);
        // valid_edapplock 1 turns locking off: with Mail locked and in front, the loop still
        // writes "True" but starts nothing.
        Utils.saveToUserDefaults1(app, "valid_edapplock", 1);
        app.getSharedPreferences("pref", 0).edit().putString("Lock", "False").commit();
        front(MAIL);
        startLoop();
        waitLock("True");
        passes(1);
        assertNull(shadowOf(app).getNextStartedActivity());

        front(NEWS);
        passes(2);
        // Locking is back on and "Lock" is reset, but News is not locked, so three passes start
        // nothing and the value stays "False".
        Utils.saveToUserDefaults1(app, "valid_edapplock", 0);
        app.getSharedPreferences("pref", 0).edit().putString("Lock", "False").commit();
        passes(3);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("False", lockPref());
    }

    @Test
    public void destroyedServiceStaysStoppedAndItsLoopEndsAsWithoutUsageAccess() throws Exception {
        ServiceController<AppService1> service = Robolectric.buildService(AppService1.class).create();
        passes(2);
        // Destroying the service stops its loop and does not start it again.
        service.destroy();
        assertNull("restarted itself", shadowOf(app).getNextStartedService());
        // The pause lets the pass in flight finish before the marker is set.
        Thread.sleep(200);
        Constant.app_permission = 5;
        Thread.sleep(300);
        // 300 ms with the marker untouched means no further pass ran.
        assertEquals("loop still running", 5, Constant.app_permission);
        stats.mEndTimeStamp = 1; // no usage access: no stats in range
        // A new loop with no stats in range ends by itself, writing 1 within 2 s; tearDown then
        // finds the loop ended.
        startLoop();
        for (int i = 0; i < 200 && Constant.app_permission != 1; i++) Thread.sleep(10);
        assertEquals(1, Constant.app_permission);
    }

    @Test
    public void screenOffStopsTheLockScreenOnStartsItUnlessSwitchedOff() {
        Robolectric.buildService(ScreenOnOffService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts reach the receiver only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppService1.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppService1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With locking switched off, SCREEN_ON starts no service.
        Utils.saveToUserDefaults1(app, "valid_edapplock", 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void lollipopServiceLocksOnItsTimerAndHoldsTheUnlockUntilAnotherApp() throws Exception {
        lock(MAIL);
        front(MAIL);
        timerService = Robolectric.buildService(lollipopservice.class).create().get();
        // The check is called directly, so the test does not depend on the timer's period; the
        // screen it opens for Mail carries "num" set to "4".
        timerService.IsOpenLockeScreen();
        assertEquals("4", lockScreen(NewActivity1.class, MAIL).getStringExtra("num"));
        ServicePreference unlock = new ServicePreference(app);
        // Marks the app as unlocked; checks with Mail or with this app in front leave the flag
        // set, and the first check with another app clears it.
        unlock.SetLockUnlock(true);
        timerService.IsOpenLockeScreen();
        front(app.getPackageName());
        timerService.IsOpenLockeScreen();
        assertTrue(unlock.GetLockUnlockOrNot());
        front(NEWS);
        timerService.IsOpenLockeScreen();
        assertFalse(unlock.GetLockUnlockOrNot());
        timerService.IsOpenLockeScreen();
        // None of the checks after the unlock started a screen: not Mail while unlocked, and not
        // News, which is not locked.
        assertNull(shadowOf(app).getNextStartedActivity());

        front(MAIL);
        // The "START" action runs the check again, which opens the lock screen for Mail; "STOP"
        // makes the service stop itself.
        timerService.onStartCommand(new Intent().putExtra("action", "START"), 0, 1);
        lockScreen(NewActivity1.class, MAIL);
        timerService.onStartCommand(new Intent().putExtra("action", "STOP"), 0, 2);
        assertEquals(lollipopservice.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
