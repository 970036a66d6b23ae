/*
 * Screen that lets the user pick a security question from a spinner and store a new answer. On
 * creation it prepares an interstitial ad and starts loading it, then adds a banner, then wires
 * the views. Tapping Done saves the question and answer to user defaults and closes the screen,
 * then shows the interstitial if one is ready. Showing either ad is gated on Common.isApproved,
 * but loading the interstitial is not. The interstitial reloads itself after each close.
 */
package secureapp.applicationlock.applock.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.u.securekeys.SecureEnvironment;

import java.util.Calendar;
import java.util.Random;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.com.appthruster.utils.AlertMessages;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.splash.utils.Common;

/**
 * The view fields are set in init(), so nothing may touch them before onCreate has called it.
 */
public class ChangeEmailActivity extends AppCompatActivity {
    ImageButton ivDone;
    Spinner spinner_question;
    EditText etAnswer;
    ImageView imgBack;
    AlertMessages message;
    private InterstitialAd mInterstitialAdMob;
    private FrameLayout adMobView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_changeemail);

        // The interstitial must be created before loadAdmobAd, because loadAdmobAd does nothing
        // while mInterstitialAdMob is still null.
        initAdmobFullAd();
        loadAdmobAd();
        // The container is looked up before showBanner, which clears it and later fills it when
        // the banner loads.
        adMobView = (FrameLayout) findViewById(R.id.adMobView);
        showBanner();

        init();
    }

    public void init() {
        message = new AlertMessages(this);
        ivDone = (ImageButton) findViewById(R.id.ivDone);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        spinner_question = (Spinner) findViewById(R.id.spinner_question);
        etAnswer = (EditText) findViewById(R.id.etAnswer);
        // The spinner lists the question strings from resources, so the saved question is matched
        // by its exact text.
        String secQuestions[] = getResources().getStringArray(R.array.array_question);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_dropdown, secQuestions);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_question.setAdapter(adapter);
        ArrayAdapter myAdap = (ArrayAdapter) spinner_question.getAdapter();
        // getPosition returns the index of the stored question text, or -1 when nothing stored
        // equals an entry in the array.
        int spinnerPosition = myAdap.getPosition(Utils.getFromUserDefaults(getApplicationContext(), "security_question"));
        spinner_question.setSelection(spinnerPosition);
        spinner_question.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getDialogue may call finish() first, but the interstitial is still shown
                // afterwards if it has already loaded.
                getDialogue();
                showAdmobInterstitial();
            }
        });
    }

    public void getDialogue() {
        Random r = new Random();
        int randonNumber = r.nextInt(2) + 1;
        Log.e("random number", "" + randonNumber);
        Calendar calendar = Calendar.getInstance();
        long time = Utils.getLongFromUserDefaults(getApplicationContext(), "rate_time");
        calendar.setTimeInMillis(time);
        int x = calendar.get(Calendar.DAY_OF_MONTH);
        int y = calendar.get(Calendar.MONTH);
        int z = calendar.get(Calendar.YEAR);
        String tempdate = String.valueOf(x);
        String tempdateMonth = String.valueOf(y);
        String tempdateYear = String.valueOf(z);
        Calendar calendar1 = Calendar.getInstance();
        long date = System.currentTimeMillis();
        calendar1.setTimeInMillis(date);
        x = calendar1.get(Calendar.DAY_OF_MONTH);
        y = calendar1.get(Calendar.MONTH);
        z = calendar1.get(Calendar.YEAR);
        String tempCurrentdate = String.valueOf(x);
        String tempCurrentdateMonth = String.valueOf(y);
        String tempCurrentdateYear = String.valueOf(z);

        // Only an empty answer is rejected; an answer of spaces such as "  " is not empty, so it
        // is saved as typed.
        if (!etAnswer.getText().toString().equals("")) {
            // The selected item's text is stored, which is the value init() later passes to
            // getPosition to restore the selection.
            Utils.saveToUserDefaults(getApplicationContext(), "security_question", spinner_question.getSelectedItem().toString());
            Utils.saveToUserDefaults(getApplicationContext(), "security_answer", etAnswer.getText().toString());
            Toast.makeText(this, "Successfully updated security question.", Toast.LENGTH_LONG).show();
            etAnswer.setText("");
            // The keyboard is hidden before finish so it does not stay open over the screen that
            // returns.
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etAnswer.getWindowToken(), 0);
            finish();
        } else {
            Toast.makeText(this, "Enter Valid Answer.", Toast.LENGTH_SHORT).show();
        }
    }

    private void showBanner() {
        // With approval off, no banner is created or requested at all.
        if (!Common.isApproved) {// Ignore Ads + Do Task
            return;
        }
        // A new LARGE_BANNER view is built on each call, with its unit ID read from prefs under a
        // key that comes from SecureEnvironment.
        final AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.LARGE_BANNER);
        mAdView.setAdUnitId(Common.getPrefString(this, SecureEnvironment.getString("admob_banner")));

        // The banner is put into the container only once it has loaded, replacing anything already
        // there.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (adMobView != null)
                    adMobView.removeAllViews();
                adMobView.addView(mAdView);
            }
        });
        mAdView.loadAd(new AdRequest.Builder().build());
        // The container is emptied right after the request, so it stays blank until onAdLoaded
        // adds the banner.
        if (adMobView != null)
            adMobView.removeAllViews();
    }

    private void initAdmobFullAd() {

        mInterstitialAdMob = new InterstitialAd(this);
        mInterstitialAdMob.setAdUnitId(Common.getPrefString(this, SecureEnvironment.getString("admob_inter")));
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Reloading after each close keeps an ad ready for the next Done tap on this
                // screen.
                loadAdmobAd();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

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

        // A new request is made only when no ad is already loaded, so repeated calls do not throw
        // away a ready ad.
        if (mInterstitialAdMob != null && !mInterstitialAdMob.isLoaded()) {

            mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showAdmobInterstitial() {
        // Approval gates only showing; the interstitial was already created and loaded in onCreate
        // either way.
        if (!Common.isApproved) {// Ignore Ads + Do Task
            return;
        }
        // If the ad has not loaded yet, nothing is shown and the tap is not retried.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {

            mInterstitialAdMob.show();
        }

    }

}
