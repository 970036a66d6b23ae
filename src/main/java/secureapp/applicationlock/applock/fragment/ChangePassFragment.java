/*
 * Builds the screen for choosing a new lock type (pattern, PIN or gesture); each row starts its
 * own setup activity for a result, with request codes 2, 1 and 4. onCreateView inflates the
 * layout, requests a banner, creates and preloads a Facebook interstitial, then wires the rows.
 * init must run after the inflate because it reads its views from the view field. The isFbLoad
 * flag is shared between the loader and the ad listener, and both ad displays are skipped while
 * Common.isApproved is false.
 */
package secureapp.applicationlock.applock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.u.securekeys.SecureEnvironment;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.activity.FirstActivity;
import secureapp.applicationlock.applock.com.gesture.lock.SaveGesturePatternLock;
import secureapp.applicationlock.applock.com.patternlock.activity.SavePatternLockActivty;
import secureapp.applicationlock.applock.splash.utils.Common;

public class ChangePassFragment extends Fragment {

    View view;
    private FrameLayout adMobView;
    private InterstitialAd interstitialAdFB;
    // -1: load failed or not set up, 0: ready to load, 1: load requested
    private int isFbLoad = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialogue_changepass, container, false);

        adMobView = view.findViewById(R.id.adMobView);
        showBanner();
        // initFBInterstitialAd must run before loadFBInterstitialAd, because loading needs the ad
        // object to exist and the flag to be 0.
        initFBInterstitialAd();
        loadFBInterstitialAd();
        init();

        return view;
    }

    LinearLayout lout_pattern, lout_pin, lout_gesture;

    public void init() {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Change Password");

        lout_pattern = view.findViewById(R.id.lout_pattern);
        lout_pin = view.findViewById(R.id.lout_pin);
        lout_gesture = view.findViewById(R.id.lout_gesture);

        lout_pattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), SavePatternLockActivty.class), 2);
                // The interstitial is shown after the setup activity is launched, and only if one
                // has already loaded; otherwise the click just opens the activity.
                showFBInterstitial();
            }
        });
        lout_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FirstActivity.class);
                intent.putExtra("from_main", true);
                startActivityForResult(intent, 1);
                showFBInterstitial();
            }
        });
        lout_gesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), SaveGesturePatternLock.class), 4);
                showFBInterstitial();
            }
        });
    }

    private void showBanner() {
        if (!Common.isApproved)
            return;
        final AdView mAdView = new AdView(getActivity());
        mAdView.setAdSize(AdSize.LARGE_BANNER);
        // The ad unit id is read from preferences, under a key that SecureEnvironment supplies.
        mAdView.setAdUnitId(Common.getPrefString(getActivity(), SecureEnvironment.getString("admob_banner")));
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (adMobView != null)
                    adMobView.removeAllViews();
                // The banner view is attached only once an ad has arrived, replacing anything the
                // container held before.
                adMobView.addView(mAdView);
            }
        });

        mAdView.loadAd(new AdRequest.Builder().build());

        // This clears the container right after the request, so the banner area stays empty until
        // onAdLoaded adds the view.
        if (adMobView != null)
            adMobView.removeAllViews();
    }

    private void initFBInterstitialAd() {

        isFbLoad = 0;

        interstitialAdFB = new InterstitialAd(getActivity(), Common.getPrefString(getActivity(), SecureEnvironment.getString("fb_inter")));

        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Setting -1 blocks later loads, since loading requires 0; in this class only a
                // dismissal sets it back to 0.
                isFbLoad = -1;
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // After a dismissal the state returns to 0 and the next ad is requested right
                // away, so a later click can show one.
                isFbLoad = 0;
                loadFBInterstitialAd();
            }
        });
    }

    private void loadFBInterstitialAd() {

        // Example: on the first call the state is 0 and no ad is loaded, so it loads and the state
        // becomes 1. A second call made while that load is pending does nothing.
        if (interstitialAdFB != null && !interstitialAdFB.isAdLoaded() && isFbLoad == 0) {
            interstitialAdFB.loadAd();
            isFbLoad = 1;
        }
    }

    private void showFBInterstitial() {
        if (!Common.isApproved)
            return;

        // Checking isAdLoaded means show is never called before loading completes.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }
}
