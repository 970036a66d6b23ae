/*
 * Robolectric tests of setting a PIN and unlocking with it. Screens are driven by clicking keypad
 * views with tap(). When a screen starts the next one, next() takes the intent Robolectric
 * recorded and builds that activity from it, so extras such as "Pin" carry over as they would on a
 * device. firstRun() walks FirstActivity, ConfirmActivity and ConfirmEmailActivity and leaves the
 * PIN and the security question in the stores that Utils reads. relaunch() then shows that
 * FirstActivity forwards straight to the NewActivity1 lock screen. Tests that need a PIN already
 * set call firstRun() first, and every call to next() or started() consumes one recorded intent.
 */
package secureapp.applicationlock.applock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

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

import secureapp.applicationlock.applock.activity.ConfirmActivity;
import secureapp.applicationlock.applock.activity.ConfirmEmailActivity;
import secureapp.applicationlock.applock.activity.FirstActivity;
import secureapp.applicationlock.applock.activity.NewActivity1;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.slidingnav.SlidingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First run (PIN, security question) and the PIN lock screen. */
@RunWith(RobolectricTestRunner.class)
public class LockFlowTest {
    /**
     * Keypad view ids in digit order, so KEYS[d] is the key for digit d.
     */
    static final int[] KEYS = {R.id.lout_num0, R.id.lout_num1, R.id.lout_num2, R.id.lout_num3, R.id.lout_num4,
            R.id.lout_num5, R.id.lout_num6, R.id.lout_num7, R.id.lout_num8, R.id.lout_num9};
    final Application app = RuntimeEnvironment.getApplication();

    static void tap(Activity a, String digits) {
        // c - '0' maps the characters '0' to '9' onto 0 to 9; any other character would index
        // outside KEYS and throw.
        for (char c : digits.toCharArray()) a.findViewById(KEYS[c - '0']).performClick();
    }

    /** The activity that `from` started last, checked for its class, then created as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one; null
        // means nothing more was started.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        // Building from the recorded intent keeps its extras, such as "Pin".
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /**
     * Like next(), but only checks the class, for screens the test never needs to create.
     */
    static void started(Activity from, Class<?> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(type.getName(), i.getComponent().getClassName());
    }

    /**
     * Idles the main looper after the click so work the dialog's handler posts has run before the
     * caller asserts.
     */
    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets PIN 1234 with question 1 and answer "blue" as a new user does. */
    static void firstRun() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        tap(first, "1234");
        ConfirmActivity confirm = next(first, ConfirmActivity.class);
        tap(confirm, "1234");
        ConfirmEmailActivity email = next(confirm, ConfirmEmailActivity.class);
        ((Spinner) email.findViewById(R.id.spinner_question)).setSelection(1);
        ((EditText) email.findViewById(R.id.etAnswer)).setText("blue");
        email.findViewById(R.id.ivDone).performClick();
        // Done both finishes the question screen and starts the main screen.
        assertTrue(email.isFinishing());
        started(email, SlidingActivity.class);
    }

    static NewActivity1 relaunch() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // With a PIN stored, FirstActivity finishes at once and starts the lock screen instead of
        // the keypad.
        assertTrue(first.isFinishing());
        return next(first, NewActivity1.class);
    }

    @Test
    public void newUserPinOpensSecurityQuestion() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        tap(first, "1234");
        ConfirmActivity confirm = next(first, ConfirmActivity.class);
        tap(confirm, "1234");
        Intent email = shadowOf(confirm).getNextStartedActivity();
        assertEquals(ConfirmEmailActivity.class.getName(), email.getComponent().getClassName());
        // The PIN confirmed on the second keypad reaches the question screen as the "Pin" extra.
        assertEquals("1234", email.getStringExtra("Pin"));
    }

    @Test
    public void setPinRelaunchAndUnlock() {
        firstRun();
        assertEquals("1234", Utils.getFromUserDefaults(app, "pin"));
        // A PIN set through this flow is stored with login_type 0.
        assertEquals(0, Utils.getIntegerFromUserDefaults(app, "login_type"));
        assertEquals("blue", Utils.getFromUserDefaults(app, "security_answer"));
        assertEquals(app.getResources().getStringArray(R.array.array_question)[1],
                Utils.getFromUserDefaults(app, "security_question"));
        NewActivity1 lock = relaunch();
        tap(lock, "1234");
        started(lock, SlidingActivity.class);
    }

    @Test
    public void keypadBackClearAndMismatchAtConfirm() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Traces the entry: "12", back gives "1", clear gives "", "5", back gives "" again, then
        // "1234" completes; if back or clear left any digit behind, a different four-digit PIN
        // would reach the confirm screen and the "Pin" check would fail.
        tap(first, "12");
        first.findViewById(R.id.lout_numback).performClick();
        first.findViewById(R.id.lout_clear).performClick();
        tap(first, "5");
        first.findViewById(R.id.lout_numback).performClick();
        tap(first, "1234");
        ConfirmActivity confirm = next(first, ConfirmActivity.class);
        assertEquals("1234", confirm.getIntent().getStringExtra("Pin"));
        // A mismatched confirmation starts nothing, and the following "1234" still succeeds, so
        // the mismatch leaves the confirm keypad ready for a fresh four digits.
        tap(confirm, "4321");
        assertNull(shadowOf(confirm).getNextStartedActivity());
        tap(confirm, "1234");
        next(confirm, ConfirmEmailActivity.class);
    }

    @Test
    public void emptyAnswerIsRefused() {
        // Opens the question screen directly with a "Pin" extra, skipping the keypads.
        Intent i = new Intent(app, ConfirmEmailActivity.class).putExtra("Pin", "1234");
        ConfirmEmailActivity email = Robolectric.buildActivity(ConfirmEmailActivity.class, i).setup().get();
        email.findViewById(R.id.ivDone).performClick();
        assertEquals("Enter Valid Answer.", ShadowToast.getTextOfLatestToast());
        // The refused answer keeps the screen open and stores no PIN.
        assertFalse(email.isFinishing());
        assertEquals("", Utils.getFromUserDefaults(app, "pin"));
    }

    @Test
    public void wrongPinShakesAndTakesIntruderPhoto() {
        firstRun();
        // A front-facing camera and the CAMERA permission let the lock screen take an intruder
        // photo after a wrong PIN.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        NewActivity1 lock = relaunch();
        tap(lock, "9999");
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertEquals("Enter correct password", ShadowToast.getTextOfLatestToast());
        // The wrong PIN attaches an animation to shakelayout.
        assertNotNull(lock.findViewById(R.id.shakelayout).getAnimation());
        // Advances the main looper's clock by 700 ms so that work delayed up to then runs; after
        // that, exactly one .jpg file must exist in files/intruder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        File[] photos = new File(app.getFilesDir(), "intruder").listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
        // A wrong attempt does not block a correct one that follows.
        tap(lock, "1234");
        started(lock, SlidingActivity.class);
    }

    @Test
    public void forgotPasswordAsksTheQuestionThenSetsANewPin() {
        firstRun();
        NewActivity1 lock = relaunch();
        lock.findViewById(R.id.tvForgotPass).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editAnswer)).setText("red");
        // The wrong answer "red" gives a toast and starts nothing, and the dialog stays usable for
        // a second answer.
        ok(dialog);
        assertEquals("Answer miss matched...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lock).getNextStartedActivity());
        ((EditText) dialog.findViewById(R.id.editAnswer)).setText("blue");
        ok(dialog);
        // The right answer opens FirstActivity again, to choose a new PIN.
        FirstActivity setPin = next(lock, FirstActivity.class);
        tap(setPin, "5678");
        ConfirmActivity confirm = next(setPin, ConfirmActivity.class);
        tap(confirm, "5678");
        // After confirming the new PIN, the flow goes to ChangePasswordDoneActivity, not to the
        // question screen.
        next(confirm, secureapp.applicationlock.applock.activity.ChangePasswordDoneActivity.class)
                .findViewById(R.id.ivDone).performClick();
        NewActivity1 again = relaunch();
        // The old PIN 1234 no longer unlocks; the new PIN 5678 does.
        tap(again, "1234");
        assertNull(shadowOf(again).getNextStartedActivity());
        tap(again, "5678");
        started(again, SlidingActivity.class);
    }

    @Test
    public void lockServiceUnlockSetsLockAndReturnsOk() throws Exception {
        firstRun();
        // Installs com.example.mail so that the lock screen can look up the package named in the
        // "Packagename" extra.
        android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
        other.packageName = "com.example.mail";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        // Opens the lock screen for another app, with "Packagename" and with "num" set to "4".
        Intent i = new Intent(app, NewActivity1.class).putExtra("Packagename", "com.example.mail").putExtra("num", "4");
        NewActivity1 lock = Robolectric.buildActivity(NewActivity1.class, i).setup().get();
        assertNotNull(((ImageView) lock.findViewById(R.id.img_dot)).getDrawable());
        tap(lock, "1234");
        // When opened for another app, the correct PIN finishes the screen with RESULT_OK and
        // writes "True" under "Lock" in the "pref" preferences.
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertEquals("True", app.getSharedPreferences("pref", 0).getString("Lock", ""));
    }
}
