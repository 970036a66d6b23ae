/*
 * Shows the pattern unlock screen for the package named by the Packagename extra, or for this app
 * when the extra is absent. Each finished pattern goes to checkPattern, which either records a
 * miss or unlocks. A miss shows a message, shakes the icon and makes a delayed tackPicture call
 * that depends on the CAMERA permission. An unlock either opens SlidingActivity, whose return ends
 * this screen through onActivityResult, or records the unlock and finishes with RESULT_OK. onStart
 * and onStop share isCorrectPasswordEntered to decide whether "Lock" is reset to "False", and an
 * interstitial prepared in onCreate is shown after unlocking.
 */
package secureapp.applicationlock.applock.com.patternlock.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.u.securekeys.SecureEnvironment;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;
import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.com.alarm.service.ServicePreference;
import secureapp.applicationlock.applock.com.appthruster.utils.CameraFuncation;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.slidingnav.SlidingActivity;
import secureapp.applicationlock.applock.splash.utils.Common;

/** Pattern lock screen (login_type 1): the drawn pattern's string form is checked against "pin". */
public class PatternLockActivity extends Activity {
    /**
     * Request code for the CAMERA prompt; onRequestPermissionsResult acts only on results that
     * carry it and passes any other code to the superclass.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 135;
    PatternView patternView;
    TextView messageText;
    ImageView img_dot;
    /**
     * Package whose icon fills img_dot and which is handed to tackPicture; falls back to this
     * app's own package.
     */
    String datas;
    /**
     * When true, a correct pattern opens SlidingActivity instead of recording the unlock and
     * finishing.
     */
    boolean from_app;
    /**
     * Set only by the non-LOLLIPOP_MR1 unlock branch, cleared in every onStart and read in onStop.
     */
    Boolean isCorrectPasswordEntered = false;
    /**
     * count tallies back presses and is never reset; passwordTry tallies misses since the last
     * capture request.
     */
    int count = 0, passwordTry = 0;
    private CameraFuncation cameraFuncation;
    private InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patternlock);
        // The ad object must exist before loadAdmobAd runs, because that method does nothing while
        // it is null.
        initAdmobFullAd();
        loadAdmobAd();
        cameraFuncation = new CameraFuncation(getApplicationContext(), (SurfaceView) findViewById(R.id.picSurfaceView));
        BitmapDrawable bg = Utils.getBitmap(getApplicationContext(), "pattern_bg");
        if (bg == null) {
            findViewById(R.id.rootview).setBackgroundResource(R.drawable.applock_0);
        } else {
            findViewById(R.id.rootview).setBackground(bg);
        }
        Typeface myfont = Typeface.createFromAsset(getAssets(), "font.otf");
        messageText = (TextView) findViewById(R.id.pl_message_text);
        messageText.setTypeface(myfont);
        messageText.setText(R.string.pl_draw_pattern_to_unlock);
        TextView tvForgotPass = (TextView) findViewById(R.id.tvForgotPass);
        tvForgotPass.setTypeface(myfont);
        tvForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaysecurityDialogue();
            }
        });
        datas = getIntent().getStringExtra("Packagename");
        if (datas == null) {
            datas = getPackageName();
        }
        from_app = getIntent().getBooleanExtra("from_app", false);
        img_dot = (ImageView) findViewById(R.id.img_dot);
        // For an uninstalled or unknown package the exception is swallowed, and img_dot keeps the
        // drawable from its layout.
        try {
            img_dot.setImageDrawable(getPackageManager().getApplicationIcon(datas));
        } catch (PackageManager.NameNotFoundException e) {
        }
        patternView = (PatternView) findViewById(R.id.pl_pattern);
        patternView.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                messageText.setText(R.string.pl_draw_pattern_to_unlock);
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<PatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<PatternView.Cell> pattern) {
                checkPattern(pattern);
            }
        });
    }

    private void checkPattern(List<PatternView.Cell> pattern) {
        // The pattern's string form is compared with the stored "pin" value; if Utils returns null
        // there, equals is false and every pattern counts as wrong.
        if (!PatternUtils.patternToString(pattern).equals(Utils.getFromUserDefaults(getApplicationContext(), "pin"))) {
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            messageText.setText(R.string.pl_wrong_pattern);
            img_dot.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            passwordTry++;
            // Handler() binds to the main looper here, because checkPattern runs from the view's
            // touch callback; the capture check waits 600 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With CAMERA granted, the picture is taken at once; otherwise
                    // Grant_Permission opens the system prompt and onRequestPermissionsResult
                    // takes it on a grant. Resetting passwordTry keeps one miss from producing two
                    // pictures.
                    if (Grant_Permission() && passwordTry >= 1) {
                        passwordTry = 0;
                        cameraFuncation.tackPicture(datas);
                    }
                }
            }, 600);
        } else if (from_app) {
            // Request code 58 is never checked: onActivityResult finishes this screen whenever
            // SlidingActivity returns.
            startActivityForResult(new Intent(this, SlidingActivity.class), 58);
            showAdmobInterstitial();
        } else {
            // On API 22 the unlock goes to ServicePreference. On every other level it is written
            // as "Lock"="True" in the "pref" file, and the flag stops onStop from overwriting it.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                new ServicePreference(getApplicationContext()).SetLockUnlock(true);
            } else {
                SavePreferences("Lock", "True");
                isCorrectPasswordEntered = true;
            }
            setResult(RESULT_OK);
            finish();
            // Runs after finish() and shows the ad only if ads are approved and one is already
            // loaded.
            showAdmobInterstitial();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each new showing starts as not unlocked, so leaving without a correct pattern resets the
        // lock in onStop.
        isCorrectPasswordEntered = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop without a recorded unlock, such as going home or another app coming on top,
        // writes "Lock"="False".
        if (!isCorrectPasswordEntered) {
            SavePreferences("Lock", "False");
        }
    }

    /**
     * Returns true only when CAMERA is already granted; otherwise it starts the request and
     * returns false, leaving the capture to onRequestPermissionsResult.
     */
    public boolean Grant_Permission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
        return false;
    }

    private void SavePreferences(String key, String value) {
        // commit() writes synchronously, so the value is stored before finish() or onStop returns.
        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_ASK_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] >= 0 && passwordTry >= 1) {
            passwordTry = 0;
            cameraFuncation.tackPicture(datas);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press shows a toast. Because count never drops, every later press sends the
        // user to the home screen, and this activity is not finished.
        count++;
        if (count < 2) {
            Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returning child, whatever its request code or result. Both
        // SlidingActivity (58) and the pattern setup opened from the forgot dialog (2) end this
        // screen with RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Shows the stored security question; the typed answer must equal the stored "security_answer"
     * exactly, case included, before the pattern setup opens.
     */
    public void displaysecurityDialogue() {
        View alerview = LayoutInflater.from(this).inflate(R.layout.edittext_forgotpassword_layout, null);
        final EditText userInput = (EditText) alerview.findViewById(R.id.editAnswer);
        TextView tvQuestion = (TextView) alerview.findViewById(R.id.textQuestion);
        tvQuestion.setText(Utils.getFromUserDefaults(getApplicationContext(), "security_question"));
        tvQuestion.setTypeface(Typeface.createFromAsset(getAssets(), "font.otf"));
        new AlertDialog.Builder(this).setView(alerview).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {
                        if (userInput.getText().toString().equals(Utils.getFromUserDefaults(getApplicationContext(), "security_answer"))) {
                            startActivityForResult(new Intent(PatternLockActivity.this, SavePatternLockActivty.class), 2);
                            dialogBox.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), "Answer miss matched...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    private void initAdmobFullAd() {
        mInterstitialAdMob = new InterstitialAd(this);
        // The unit id is read from the default preferences under the key that SecureEnvironment
        // returns for "admob_inter".
        mInterstitialAdMob.setAdUnitId(Common.getPrefString(this, SecureEnvironment.getString("admob_inter")));
        // Closing an ad starts loading the next one, so a later unlock can show an ad again.
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });
    }

    private void loadAdmobAd() {
        // Skips the request while an ad is already loaded.
        if (mInterstitialAdMob != null && !mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showAdmobInterstitial() {
        if (!Common.isApproved) {
            return;
        }
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }
}
