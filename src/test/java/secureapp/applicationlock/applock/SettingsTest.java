/*
 * Robolectric tests of the Setting page, which SlidingActivity shows at adapter position 5, and of
 * what each of its stored values changes elsewhere. The five switches are checked three ways: the
 * stored value after a click, the state shown on reopen, and the effect on the keypad sound, the
 * lock sound, SCREEN_ON and the install receiver. Reminder tests find the daily alarm aimed at a
 * receiver, set which app is in front through fake running tasks, fire the alarm, and inspect the
 * notifications. setUp grants overlay drawing, makes every MediaPlayer shadow record itself in
 * players, and runs LockFlowTest's first-run setup.
 */
package secureapp.applicationlock.applock;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import secureapp.applicationlock.applock.activity.ChangeEmailActivity;
import secureapp.applicationlock.applock.activity.FirstActivity;
import secureapp.applicationlock.applock.activity.NewActivity1;
import secureapp.applicationlock.applock.com.alarm.service.AppInstallNotifyReceiver;
import secureapp.applicationlock.applock.com.alarm.service.AppOnOffNotifyReceiver;
import secureapp.applicationlock.applock.com.alarm.service.AppService1;
import secureapp.applicationlock.applock.com.alarm.service.CleanNotificationREceiver;
import secureapp.applicationlock.applock.com.alarm.service.onNotificationReceiver;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.slidingnav.SlidingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Setting screen's switches, the security question change, and the two daily reminders. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener from setUp and cleared by keypadClicks(), so played() sees
     * only the players created since then.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();
    final NotificationManager nm = app.getSystemService(NotificationManager.class);
    final ShadowNotificationManager notes = shadowOf(nm);

    @Before
    public void setUp() throws Exception {
        MainScreenTest.apps();
        ShadowSettings.setCanDrawOverlays(true);
        // Every data source gets an empty MediaInfo, so players can be set up without real media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        LockFlowTest.firstRun();
    }

    /** The main screen with its Setting entry open. */
    SlidingActivity settings() {
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        // Idling lets the page switch finish before any view of it is looked up.
        main.adapter.setSelected(5);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static SwitchCompat sw(SlidingActivity main, int id) {
        return (SwitchCompat) main.findViewById(id);
    }

    static String states(SlidingActivity main) {
        // The booleans come in a fixed order (lock, sound, app reminder, install alert, cleanup)
        // and are compared as Arrays.toString text.
        return Arrays.toString(new boolean[]{sw(main, R.id.ivlockunlock).isChecked(), sw(main, R.id.sound).isChecked(),
                sw(main, R.id.ivappRminder).isChecked(), sw(main, R.id.ivInstallAlert).isChecked(),
                sw(main, R.id.ivCleanup).isChecked()});
    }

    /** Whether tapping a key of the PIN lock screen plays the click sound. */
    boolean keypadClicks() {
        NewActivity1 lock = LockFlowTest.relaunch();
        // Drops players from the relaunch, so only a sound started by the key tap counts.
        players.clear();
        LockFlowTest.tap(lock, "1");
        return played(R.raw.click);
    }

    boolean played(int sound) {
        for (ShadowMediaPlayer p : players) {
            // A player counts only when it has the given raw resource and has reached STARTED.
            if (p.getSourceResId() == sound && p.getState() == ShadowMediaPlayer.State.STARTED) return true;
        }
        return false;
    }

    /** The service that SCREEN_ON starts, or null. */
    Intent screenOn() {
        shadowOf(app).clearStartedServices();
        // The receiver is called directly, and earlier started services were cleared, so the
        // result is null when this broadcast started nothing.
        new AppOnOffNotifyReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        return shadowOf(app).getNextStartedService();
    }

    void front(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A null package gives an empty task list instead of a task with no top activity.
        if (pkg != null) task.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class))
                .setTasks(pkg == null ? Collections.<ActivityManager.RunningTaskInfo>emptyList() : Collections.singletonList(task));
    }

    /** Chat gets installed while Mail is in front: whether the lock offer (dialog) and the alert (notification) come. */
    void installChat(boolean offered, boolean alerted) throws Exception {
        front(MainScreenTest.MAIL);
        MainScreenTest.install("com.example.chat", "Chat", Intent.CATEGORY_LAUNCHER);
        new AppInstallNotifyReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat")));
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog counts as the lock offer only if it holds tvAppNmae, since another
        // dialog may have been shown last.
        assertEquals(offered, d != null && d.findViewById(R.id.tvAppNmae) != null);
        // The install alert is the notification with id 12.
        assertEquals(alerted, notes.getNotification(12) != null);
    }

    @Test
    public void switchesAreStoredShownOnReopenAndObeyed() throws Exception {
        SlidingActivity main = settings();
        assertEquals("Setting", main.getSupportActionBar().getTitle());
        // Defaults: lock, app reminder and cleanup switches show on, sound and install alert show
        // off.
        assertEquals("[true, false, true, false, true]", states(main));
        for (int id : new int[]{R.id.ivlockunlock, R.id.sound, R.id.ivappRminder, R.id.ivInstallAlert, R.id.ivCleanup}) {
            sw(main, id).performClick();
        }
        // Each click stores 1, with these meanings: locking off, sound on, no lock offer for new
        // apps, install alert on, cleanup reminder off.
        assertEquals(1, Utils.getFromUserDefaults1(app, "valid_edapplock"));
        assertEquals(1, Utils.getFromUserDefaults1(app, "param_valid_sound"));
        assertEquals(1, Utils.getIntegerFromUserDefaults(app, "new_app_reminder"));
        assertEquals(1, Utils.getIntegerFromUserDefaults(app, "app_install_alert"));
        assertEquals(1, Utils.getIntegerFromUserDefaults(app, "cleanup_reminder"));
        // settings() builds a fresh activity, so these states are read back from storage.
        assertEquals("[false, true, false, true, false]", states(settings()));
        assertTrue(keypadClicks());
        SlidingActivity list = MainScreenTest.main();
        MainScreenTest.tapApp(list, "Mail");
        assertTrue(played(R.raw.lock_sound));
        // With locking off, SCREEN_ON starts no service.
        assertNull(screenOn());
        // With the app reminder stored as 1 and the alert as 1, an install brings the notification
        // but no offer.
        installChat(false, true);
    }

    @Test
    public void defaultsAreSilentStartTheLockAndOfferWithoutAlert() throws Exception {
        assertFalse(keypadClicks());
        MainScreenTest.tapApp(MainScreenTest.main(), "Mail");
        // With sound at its default, tapping Mail does not even create a player.
        assertTrue(players.isEmpty());
        assertEquals(AppService1.class.getName(), screenOn().getComponent().getClassName());
        installChat(true, false);
    }

    @Test
    public void settingScreenSurvivesRotation() {
        ActivityController<SlidingActivity> main = Robolectric.buildActivity(SlidingActivity.class).setup();
        main.get().adapter.setSelected(5);
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the activity shows the "Applock" title instead of the Setting page's
        // "Setting".
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Applock", main.get().getSupportActionBar().getTitle());
    }

    @Test
    public void changedSecurityQuestionIsAskedByForgotPassword() {
        String[] questions = app.getResources().getStringArray(R.array.array_question);
        SlidingActivity main = settings();
        main.findViewById(R.id.lout_changeemail).performClick();
        ChangeEmailActivity change = LockFlowTest.next(main, ChangeEmailActivity.class);
        Spinner question = (Spinner) change.findViewById(R.id.spinner_question);
        // The spinner opens on the stored question, index 1, set during first run.
        assertEquals(1, question.getSelectedItemPosition());
        question.setSelection(3);
        ((EditText) change.findViewById(R.id.etAnswer)).setText("smith");
        change.findViewById(R.id.ivDone).performClick();
        assertTrue(change.isFinishing());
        NewActivity1 lock = LockFlowTest.relaunch();
        lock.findViewById(R.id.tvForgotPass).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(questions[3], ((TextView) dialog.findViewById(R.id.textQuestion)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editAnswer)).setText("blue");
        // The old answer "blue" is rejected and starts nothing; only the new answer "smith" opens
        // FirstActivity.
        LockFlowTest.ok(dialog);
        assertNull(shadowOf(lock).getNextStartedActivity());
        ((EditText) dialog.findViewById(R.id.editAnswer)).setText("smith");
        LockFlowTest.ok(dialog);
        LockFlowTest.started(lock, FirstActivity.class);
    }

    @Test
    public void emptyAnswerKeepsTheOldQuestion() {
        ChangeEmailActivity change = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
        ((Spinner) change.findViewById(R.id.spinner_question)).setSelection(3);
        change.findViewById(R.id.ivDone).performClick();
        // An empty answer shows a toast, keeps the screen open, and leaves the stored question and
        // answer as they were.
        assertEquals("Enter Valid Answer.", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        assertEquals("blue", Utils.getFromUserDefaults(app, "security_answer"));
        assertEquals(app.getResources().getStringArray(R.array.array_question)[1],
                Utils.getFromUserDefaults(app, "security_question"));
    }

    /** Fires the scheduled alarm aimed at the receiver, with the given package's activity in front. */
    void fire(Class<? extends BroadcastReceiver> receiver, String front) {
        // The front app must be set before firing, since the receiver reads the running tasks when
        // the alarm goes off.
        front(front);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // The first alarm whose saved intent targets the receiver is used; it must repeat once
            // a day.
            if (i.getComponent().getClassName().equals(receiver.getName())) {
                assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
                alarms.fireAlarm(a);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(receiver.getSimpleName() + " is not scheduled");
    }

    Notification posted(int id) {
        Notification n = notes.getNotification(id);
        assertNotNull(n);
        return n;
    }

    @Test
    public void cleanupReminderPostsOverAnotherApp() {
        // settings() runs first because fire() fails unless the alarm is already scheduled.
        settings();
        fire(CleanNotificationREceiver.class, "com.example.mail");
        // contentView holds RemoteViews, so apply() inflates it into a View whose text can be
        // read.
        View note = posted(569).contentView.apply(app, null);
        assertEquals("Scan now to keep safe", ((TextView) note.findViewById(R.id.text)).getText().toString());
        // Clearing the notifications makes the next posted(569) prove a fresh post.
        nm.cancelAll();
        fire(CleanNotificationREceiver.class, null); // from Android 5.0: no task of this app's own
        posted(569);
    }

    @Test
    public void themeReminderPostsOverAnotherApp() {
        settings();
        fire(onNotificationReceiver.class, "com.example.mail");
        assertEquals("Try With New Theme", posted(88).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void remindersStayQuietWhileThisAppIsInFrontOrCleanupIsOff() {
        settings();
        fire(CleanNotificationREceiver.class, app.getPackageName());
        fire(onNotificationReceiver.class, app.getPackageName());
        // With this app in front, neither reminder posts anything.
        assertEquals(0, notes.size());
        // Setting cleanup_reminder to 1 turns the cleanup reminder off, so it stays silent even
        // with Mail in front.
        Utils.saveIntegerToUserDefaults(app, "cleanup_reminder", 1);
        fire(CleanNotificationREceiver.class, "com.example.mail");
        assertEquals(0, notes.size());
    }
}
