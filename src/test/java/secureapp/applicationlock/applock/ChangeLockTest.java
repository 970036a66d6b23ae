/*
 * Robolectric tests that drive the change-lock screens from end to end. They click through the
 * main screen, draw patterns by sending touch events to the 3x3 grid, and trace gestures as
 * interpolated strokes. Each test then relaunches through FirstActivity to prove that the saved
 * lock is the one that guards the app. Setup and navigation helpers (firstRun, next, tap, ok,
 * started) come from LockFlowTest, and idle advances the main looper so that posted and delayed
 * work runs.
 */
package secureapp.applicationlock.applock;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import secureapp.applicationlock.applock.activity.ChangePasswordDoneActivity;
import secureapp.applicationlock.applock.activity.ConfirmActivity;
import secureapp.applicationlock.applock.activity.FirstActivity;
import secureapp.applicationlock.applock.activity.NewActivity1;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.com.gesture.lock.ConfirmGesturePstternLock;
import secureapp.applicationlock.applock.com.gesture.lock.GestureLockActivity;
import secureapp.applicationlock.applock.com.gesture.lock.SaveGesturePatternLock;
import secureapp.applicationlock.applock.com.patternlock.activity.PatternLockActivity;
import secureapp.applicationlock.applock.com.patternlock.activity.SavePatternLockActivty;
import secureapp.applicationlock.applock.slidingnav.SlidingActivity;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static secureapp.applicationlock.applock.LockFlowTest.firstRun;
import static secureapp.applicationlock.applock.LockFlowTest.next;
import static secureapp.applicationlock.applock.LockFlowTest.ok;
import static secureapp.applicationlock.applock.LockFlowTest.started;
import static secureapp.applicationlock.applock.LockFlowTest.tap;

/** Changing the lock from the Change Password screen: new PIN, pattern and gesture. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLockTest {
    /**
     * Grid cells are numbered row*3+col. L runs down the left column and then along the bottom; Z
     * takes the top row and then the diagonal through the centre to the bottom-left. Both have 5
     * cells, above the 4-cell minimum.
     */
    static final int[] L = {0, 3, 6, 7, 8}, Z = {0, 1, 2, 4, 6};
    // a Z scores about 1.3 against a stored L; a match needs 4
    static final float[] L_SHAPE = {40, 40, 40, 240, 240, 240}, Z_SHAPE = {40, 40, 240, 40, 40, 240, 240, 240};
    final Application app = RuntimeEnvironment.getApplication();

    /** Clicks a row of the main screen's Change Password page. */
    <T extends Activity> T fromChangePassword(int row, Class<T> type) {
        // A home activity is registered so that ACTION_MAIN/CATEGORY_HOME intents resolve in the
        // test package manager.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = home.activityInfo.name = "com.example.home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        main.adapter.setSelected(SlidingActivity.POS_PASSWORD);
        // Runs work posted within 100 ms of selecting the page.
        idle(100);
        shadowOf(main).clearNextStartedActivities(); // its overlay-permission request
        // The row id picks the target screen: lout_pin, lout_pattern or lout_gesture.
        main.findViewById(row).performClick();
        return next(main, type);
    }

    static void idle(long ms) {
        // Advances the main looper clock by ms, running every task that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and meta state is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Drags a finger over the (square) 3x3 grid through cells row*3+col. */
    static void draw(Activity a, int... cells) {
        View v = a.findViewById(R.id.pl_pattern);
        // The cell size assumes a square grid, since y uses the same s as x.
        float s = v.getWidth() / 3f;
        // Runs n+1 steps: DOWN on the first cell, MOVE through the rest, then UP repeated on the
        // last cell, which Math.min clamps to. For {0,3} with s=100 this gives DOWN (50,50), MOVE
        // (50,150), UP (50,150).
        for (int i = 0, n = cells.length; i <= n; i++) {
            int c = cells[Math.min(i, n - 1)];
            touch(v, i == 0 ? ACTION_DOWN : i == n ? ACTION_UP : ACTION_MOVE, (c % 3 + .5f) * s, (c / 3 + .5f) * s);
        }
    }

    /** One stroke through corners (x, y pairs) in 10 px steps; the overlay then fires. */
    static void gesture(Activity a, int id, float[] xy) {
        View v = a.findViewById(id);
        touch(v, ACTION_DOWN, xy[0], xy[1]);
        // Each segment gets 20 moves of 1/20 of its length, so a 200 px edge moves 10 px per
        // event; a lone pair, which is a tap, skips the loop.
        for (int i = 2; i < xy.length; i += 2)
            for (int s = 1; s <= 20; s++)
                touch(v, ACTION_MOVE, xy[i - 2] + (xy[i] - xy[i - 2]) * s / 20, xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 20);
        touch(v, ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        // Waits 1000 ms so that callbacks posted after the stroke run before the assertions.
        idle(1000);
    }

    <T extends Activity> T relaunch(Class<T> lock) {
        // GestureLockActivity needs the app's own icon, which Robolectric lacks
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable());
        // The assertion checks that FirstActivity only routes, finishing at once; next then yields
        // the lock screen that it opened.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertTrue(first.isFinishing());
        return next(first, lock);
    }

    static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.pl_message_text)).getText().toString();
    }

    /** Draws the pattern twice, then taps Done. */
    static void savePattern(SavePatternLockActivty save, int... cells) {
        draw(save, cells);
        // After a valid first draw the prompt asks for confirmation, so a short first draw fails
        // here.
        assertEquals("Draw the pattern again to confirm", text(save));
        draw(save, cells);
        // The second, matching draw opens ChangePasswordDoneActivity, and clicking its ivDone
        // stores the pattern.
        next(save, ChangePasswordDoneActivity.class).findViewById(R.id.ivDone).performClick();
    }

    static ConfirmGesturePstternLock saveGesture(SaveGesturePatternLock save) {
        // The L stroke is the one that each gesture test later confirms or refuses.
        gesture(save, R.id.savegestures, L_SHAPE);
        save.findViewById(R.id.continues).performClick();
        return next(save, ConfirmGesturePstternLock.class);
    }

    @Test
    public void newPinFromChangePasswordUnlocksNextLaunch() {
        firstRun();
        FirstActivity setPin = fromChangePassword(R.id.lout_pin, FirstActivity.class);
        tap(setPin, "5678");
        ConfirmActivity confirm = next(setPin, ConfirmActivity.class);
        tap(confirm, "5678");
        ChangePasswordDoneActivity done = next(confirm, ChangePasswordDoneActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the rating dialog
        done.findViewById(R.id.ivDone).performClick();
        // login_type 0 marks the PIN lock, 1 the pattern and 3 the gesture, as these tests assert.
        assertEquals(0, Utils.getIntegerFromUserDefaults(app, "login_type"));
        NewActivity1 lock = relaunch(NewActivity1.class);
        // 1234 is the PIN left by firstRun, which still unlocks in the last test; here it must no
        // longer work.
        tap(lock, "1234");
        assertNull(shadowOf(lock).getNextStartedActivity());
        tap(lock, "5678");
        started(lock, SlidingActivity.class);
    }

    @Test
    public void newPatternFromChangePasswordUnlocksNextLaunch() {
        firstRun();
        savePattern(fromChangePassword(R.id.lout_pattern, SavePatternLockActivty.class), L);
        assertEquals(1, Utils.getIntegerFromUserDefaults(app, "login_type"));
        PatternLockActivity lock = relaunch(PatternLockActivity.class);
        draw(lock, L);
        started(lock, SlidingActivity.class);
    }

    @Test
    public void newGestureFromChangePasswordUnlocksNextLaunch() {
        firstRun();
        ConfirmGesturePstternLock confirm = saveGesture(fromChangePassword(R.id.lout_gesture, SaveGesturePatternLock.class));
        gesture(confirm, R.id.savegestures, L_SHAPE);
        // The confirm screen saves when the second stroke matches, reporting success by toast and
        // setting login_type 3.
        assertEquals("Set your password Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Utils.getIntegerFromUserDefaults(app, "login_type"));
        confirm.findViewById(R.id.continues).performClick();
        assertTrue(confirm.isFinishing());
        GestureLockActivity lock = relaunch(GestureLockActivity.class);
        // Z against the stored L stays below the match threshold, so nothing opens.
        gesture(lock, R.id.gestures, Z_SHAPE);
        assertEquals("Enter correct password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lock).getNextStartedActivity());
        gesture(lock, R.id.gestures, L_SHAPE);
        started(lock, SlidingActivity.class);
        // The Packagename is not installed; the test only checks that a correct gesture finishes
        // this lock.
        GestureLockActivity unknown = Robolectric.buildActivity(GestureLockActivity.class,
                new Intent(app, GestureLockActivity.class).putExtra("Packagename", "com.example.gone")).setup().get();
        gesture(unknown, R.id.gestures, L_SHAPE);
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void wrongPatternIsRefusedAndForgotPatternSetsANewOne() {
        firstRun();
        savePattern(Robolectric.buildActivity(SavePatternLockActivty.class).setup().get(), L);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera and the CAMERA grant make Grant_Permission return true, so the capture
        // runs without a prompt.
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PatternLockActivity lock = relaunch(PatternLockActivity.class);
        draw(lock, Z);
        assertEquals(lock.getString(R.string.pl_wrong_pattern), text(lock));
        assertNull(shadowOf(lock).getNextStartedActivity());
        // 700 ms passes the 600 ms delay after the wrong draw, when the capture runs, and one
        // picture lands in files/intruder.
        idle(700);
        assertEquals(1, new File(app.getFilesDir(), "intruder").listFiles().length);
        lock.findViewById(R.id.tvForgotPass).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editAnswer)).setText("red");
        // The same dialog takes a second answer after the mismatch toast.
        ok(dialog);
        assertEquals("Answer miss matched...", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.editAnswer)).setText("blue");
        // blue matches the stored security_answer, so the setup screen opens.
        ok(dialog);
        SavePatternLockActivty save = next(lock, SavePatternLockActivty.class);
        // Three cells are refused, and the message names the 4-cell minimum.
        draw(save, 0, 1, 2);
        assertEquals(save.getString(R.string.pl_pattern_too_short, 4), text(save));
        draw(save, L);
        // L followed by Z: the mismatch clears the first draw, so savePattern below starts from
        // scratch.
        draw(save, Z);
        assertEquals("Pattern does not match, draw a new pattern", text(save));
        assertNull(shadowOf(save).getNextStartedActivity());
        savePattern(save, Z);
        PatternLockActivity again = relaunch(PatternLockActivity.class);
        draw(again, Z);
        started(again, SlidingActivity.class);
    }

    @Test
    public void otherGestureIsRefusedAndCancelKeepsTheOldLock() {
        firstRun();
        SaveGesturePatternLock save = Robolectric.buildActivity(SaveGesturePatternLock.class).setup().get();
        gesture(save, R.id.savegestures, new float[]{50, 50}); // a tap: started, nothing captured
        save.findViewById(R.id.continues).performClick();
        assertEquals("Please draw pattern first!", ShadowToast.getTextOfLatestToast());
        ConfirmGesturePstternLock confirm = saveGesture(save);
        // The latest dialog after saving is the rating one; its positive button dismisses it and
        // opens this app's store page.
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog(); // rating, Rate Now
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains pending main-looper tasks before the dialog state is checked.
        idle(0);
        assertFalse(rate.isShowing());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        gesture(confirm, R.id.savegestures, Z_SHAPE);
        assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());
        // With no matching stroke, Continue refuses and keeps the screen open.
        confirm.findViewById(R.id.continues).performClick();
        assertEquals("Enter correct password", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
        // redaw, unlike Continue, finishes the confirm screen without a match.
        confirm.findViewById(R.id.redaw).performClick();
        assertTrue(confirm.isFinishing());
        // A second save, abandoned with Back on the confirm screen, must not store anything
        // either.
        saveGesture(Robolectric.buildActivity(SaveGesturePatternLock.class).setup().get()).onBackPressed();
        GestureLibrary stored = GestureLibraries.fromFile(new File(app.getFilesDir(), "gesture.txt"));
        assertTrue(stored.load());
        // The gesture file loads but holds no entries, so neither attempt saved a gesture.
        assertTrue(stored.getGestureEntries().isEmpty());
        // With no gesture stored, the app still opens the PIN lock, and the old 1234 unlocks it.
        NewActivity1 lock = relaunch(NewActivity1.class);
        tap(lock, "1234");
        started(lock, SlidingActivity.class);
    }
}
