/*
 * Shows a lock screen that asks for the saved gesture pattern before letting the user into a
 * locked app, or into SlidingActivity when started with "from_app". onCreate picks the background,
 * shows the target package's icon and loads the shared "gesture.txt" library. The listener treats
 * a top prediction score below 4 as a failed try: it shakes the icon and, once camera permission
 * is held, asks CameraFuncation to take a picture tagged with the package name. A match records
 * the unlock and finishes with RESULT_OK, showing an interstitial ad if one is ready. onStart and
 * onStop reset "Lock" to "False" whenever the screen stops without a correct pattern.
 */
package secureapp.applicationlock.applock.com.gesture.lock;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.u.securekeys.SecureEnvironment;

import java.util.ArrayList;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.com.alarm.service.ServicePreference;
import secureapp.applicationlock.applock.com.appthruster.utils.CameraFuncation;
import secureapp.applicationlock.applock.com.appthruster.utils.ConnectionDetector;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.slidingnav.SlidingActivity;
import secureapp.applicationlock.applock.splash.utils.Common;

public class GestureLockActivity extends Activity {
    GestureOverlayView gestures;
    GestureLibrary mLibrary;
    TextView messageText;
    TextView tvForgotPass;
    Drawable icon;
    ImageView img_dot;
    String datas;
    Animation shakeanimation;
    private Bitmap bitmap;
    private CameraFuncation cameraFuncation;
    private SurfaceView surfaceView;
    /**
     * onRequestPermissionsResult matches this request code to carry out a capture that was waiting
     * on the camera prompt.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 135;
    ConnectionDetector cd;
    LinearLayout rootview;
    /**
     * Created in initAdmobFullAd before the first load, and loaded again each time an ad closes.
     */
    private InterstitialAd mInterstitialAdMob;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesturelockactivity);
        // The ad object must exist before loadAdmobAd runs, because that method does nothing while
        // mInterstitialAdMob is null.
        initAdmobFullAd();
        loadAdmobAd();
        surfaceView = (SurfaceView) findViewById(R.id.picSurfaceView);
        cameraFuncation = new CameraFuncation(getApplicationContext(), surfaceView);
        shakeanimation = AnimationUtils.loadAnimation(GestureLockActivity.this, R.anim.shake);
        cd = new ConnectionDetector(GestureLockActivity.this);
        isInternetPresent = cd.isConnectingToInternet();
        rootview = (LinearLayout) findViewById(R.id.rootview);
        // When the stored theme_type is not this app's package, the "digit_bg" drawable is used
        // directly and must be a BitmapDrawable for the cast. Under the app's own theme, a missing
        // "digit_bg" falls back to applock_0.
        if (!Utils.getThemeType(getApplicationContext(), "theme_type").equals(getPackageName())) {
            rootview.setBackground(Utils.getBitmap(getApplicationContext(), "digit_bg"));
            bitmap = ((BitmapDrawable) Utils.getBitmap(getApplicationContext(), "digit_bg")).getBitmap();
        } else {
            if (Utils.getBitmap(getApplicationContext(), "digit_bg") == null) {
                rootview.setBackgroundResource(R.drawable.applock_0);
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.applock_0);
            } else {
                rootview.setBackground(Utils.getBitmap(getApplicationContext(), "digit_bg"));
                bitmap = ((BitmapDrawable) Utils.getBitmap(getApplicationContext(), "digit_bg")).getBitmap();
            }
        }
        // Sets the background again from the chosen bitmap, replacing whichever drawable the
        // branches above applied.
        rootview.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        messageText = (TextView) findViewById(R.id.pl_message_text);

        Typeface myfont = Typeface.createFromAsset(getAssets(), "font.otf");
        messageText.setTypeface(myfont);

        img_dot = (ImageView) findViewById(R.id.img_dot);
        tvForgotPass = (TextView) findViewById(R.id.tvForgotPass);
        myfont = Typeface.createFromAsset(getAssets(), "font.otf");
        tvForgotPass.setTypeface(myfont);
        messageText.setText(R.string.pl_draw_pattern_to_unlock);
        // With extras, "Packagename" names the app being unlocked and "from_app" selects the
        // SlidingActivity path. Without extras, the lock targets this app itself and from_app
        // stays false.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            datas = extra.getString("Packagename");
            from_app = getIntent().getBooleanExtra("from_app", false);
        } else {
            datas = getPackageName();
        }
        try {
            gestures = (GestureOverlayView) findViewById(R.id.gestures);
            gestures.addOnGesturePerformedListener(handleGestureListener);
            gestures.setGestureStrokeAngleThreshold(90.0f);
            mLibrary = GestureLibraries.fromFile(getFilesDir() + "/" + "gesture.txt");
            mLibrary.load();
            // The target package's icon is shown in img_dot. An exception here, such as an unknown
            // package name, is caught by the empty handler below, and setup continues with
            // ButtonClick.
            icon = getPackageManager().getApplicationIcon(datas);
            img_dot.setImageDrawable(icon);
        } catch (Exception ez) {
        }
        ButtonClick();
    }
    private void ButtonClick() {
        tvForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaysecurityDialogue();
            }
        });
    }

    /**
     * Counts back presses for onBackPressed. It is never reset, so every press after the first
     * sends the user home.
     */
    int count = 0;
    private GestureOverlayView.OnGesturePerformedListener handleGestureListener = new GestureOverlayView.OnGesturePerformedListener() {

        @Override
        public void onGesturePerformed(GestureOverlayView overlay,
                                       Gesture gesture) {

            // As on the confirm screen, only the best-first top prediction is judged, and an empty
            // prediction list is ignored without feedback.
            ArrayList<Prediction> predictions = mLibrary.recognize(gesture);

            if (predictions.size() > 0) {
                Prediction prediction = predictions.get(0);
                // A score below 4, for example 3.5, is a failed try. A score of 4 or more unlocks.
                if (prediction.score < 4) {
                    img_dot.startAnimation(shakeanimation);
                    passwordTry++;
                    Toast.makeText(getApplicationContext(), "Enter correct password", Toast.LENGTH_SHORT).show();
                    // The capture runs 600 ms later. If permission is missing, Grant_Permission
                    // requests it and onRequestPermissionsResult performs the capture instead.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Grant_Permission() && passwordTry >= 1) {
                                // Resetting passwordTry here stops the permission callback from
                                // taking a second picture for the same failed try.
                                passwordTry = 0;
                                if (cameraFuncation != null) {
                                    cameraFuncation.tackPicture(datas);
                                }
                            }
                        }
                    }, 600);
                } else {
                    // The lock was opened from inside this app, so it continues to SlidingActivity
                    // with request code 58. That activity's result returns through
                    // onActivityResult, which finishes this screen.
                    if (from_app) {
                        startActivityForResult(new Intent(GestureLockActivity.this, SlidingActivity.class), 58);
                        showAdmobInterstitial();
                    } else {
                        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                        // On API 22 (LOLLIPOP_MR1) the unlock is recorded through
                        // ServicePreference.SetLockUnlock(true). All other API levels write
                        // "Lock"="True" instead.
                        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                            Context ctx = getApplicationContext();
                            ServicePreference da = new ServicePreference(ctx);
                            da.SetLockUnlock(true);
                            setResult(RESULT_OK);
                            finish();
                            showAdmobInterstitial();
                        } else {
                            SavePreferences("Lock", "True");
                            // Setting this flag before finish stops onStop from overwriting "Lock"
                            // back to "False".
                            isCorrectPasswordEntered = true;
                            if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                setResult(RESULT_OK);
                                finish();
                                showAdmobInterstitial();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                                showAdmobInterstitial();
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Cleared in onStart every time the screen becomes visible, so a correct pattern counts only
     * for the current visit.
     */
    Boolean isCorrectPasswordEntered = false;
    Boolean isInternetPresent = false;
    boolean from_app;

    @Override
    protected void onStart() {
        super.onStart();
        isCorrectPasswordEntered = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop without a correct pattern, such as pressing home, writes "Lock"="False".
        if (!isCorrectPasswordEntered) {
            SavePreferences("Lock", "False");
        }
    }
    /**
     * Returns true only when CAMERA is already granted. Otherwise it starts the permission request
     * and returns false, leaving the capture to onRequestPermissionsResult.
     */
    public boolean Grant_Permission() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
            return false;
        }
    }

    private void SavePreferences(String key, String value) {
        // Writes to the private "pref" file with commit, which is synchronous, so the value is
        // stored before finish or onStop proceed.
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Counts failed tries that have not yet led to a capture, and is reset to 0 whenever a picture
     * is requested.
     */
    int passwordTry = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // A result of 0 or more means PERMISSION_GRANTED, since denial is -1. The capture
                // happens only if a failed try is still pending.
                if (grantResults.length > 0 && grantResults[0] >= 0 && passwordTry >= 1) {
                    passwordTry = 0;
                    if (cameraFuncation != null) {
                        cameraFuncation.tackPicture(datas);
                    }
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press only warns. From the second press on, it launches the home screen
        // without finishing this activity.
        count++;
        if (count < 2) {
            Toast.makeText(GestureLockActivity.this, "Press again to exit!", Toast.LENGTH_SHORT).show();
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning child finishes this screen with RESULT_OK, whatever its result code. That
        // covers SlidingActivity with request 58 and SaveGesturePatternLock with request 2.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onactivity result", "true");
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Shows the stored "security_question" and compares the typed text exactly, case included,
     * with "security_answer". A match opens SaveGesturePatternLock with request code 2 to record a
     * new pattern, and a mismatch shows a toast.
     */
    public void displaysecurityDialogue() {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(GestureLockActivity.this);
        View alerview = layoutInflaterAndroid.inflate(R.layout.edittext_forgotpassword_layout, null);
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(GestureLockActivity.this);
        alertDialogBuilder.setView(alerview);
        final EditText userInput = (EditText) alerview.findViewById(R.id.editAnswer);
        final TextView tvQuestion = (TextView) alerview.findViewById(R.id.textQuestion);
        tvQuestion.setText(Utils.getFromUserDefaults(getApplicationContext(), "security_question"));
        Typeface myfontp = Typeface.createFromAsset(getAssets(), "font.otf");
        tvQuestion.setTypeface(myfontp);
        alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogBox, int id) {
                if (userInput.getText().toString().equals(Utils.getFromUserDefaults(getApplicationContext(), "security_answer"))) {
                    startActivityForResult(new Intent(GestureLockActivity.this, SaveGesturePatternLock.class), 2);
                    dialogBox.dismiss();
                } else{
                    Toast.makeText(getApplicationContext(), "Answer miss matched...", Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogBox, int id) {
                dialogBox.cancel();
            }
        });
        android.support.v7.app.AlertDialog alertDialogAndroid = alertDialogBuilder.create();
        alertDialogAndroid.show();
    }
    private void initAdmobFullAd() {
        mInterstitialAdMob = new InterstitialAd(this);
        // The ad unit id comes from Common's preferences, under a key supplied by
        // SecureEnvironment.
        String mInterstitialId = SecureEnvironment.getString("admob_inter");
        mInterstitialAdMob.setAdUnitId(Common.getPrefString(this, mInterstitialId));
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {
                // Loading again when an ad closes keeps one ready for the next unlock.
                loadAdmobAd();
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
            @Override
            public void onAdOpened() {

            }
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }
    private void loadAdmobAd() {
        // Skips the request while an ad is already loaded, so repeated calls do not replace an ad
        // that is ready.
        if (mInterstitialAdMob != null) {
            if (!mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
            }
        }
    }
    private void showAdmobInterstitial() {
        // An ad appears only when Common.isApproved is set and one has finished loading. Otherwise
        // the unlock goes ahead with no ad.
        if (!Common.isApproved) {
            return;
        }
        if (mInterstitialAdMob != null) {
            if (mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.show();
            }
        }
    }
}
