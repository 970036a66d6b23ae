/*
 * Shows a settings screen where five switches mirror integer flags stored through Utils, and two
 * rows open the change-email screen or move the sliding navigation. onCreateView first creates an
 * interstitial ad and starts loading it. It then binds views in init and wires the row clicks.
 * Last, it sets each switch from storage before attaching that switch's listener, so the initial
 * setChecked writes nothing back. The isFbLoad field ties the ad methods together, and the ad is
 * shown only after a change-email tap.
 */
package secureapp.applicationlock.applock.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.u.securekeys.SecureEnvironment;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.activity.ChangeEmailActivity;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.slidingnav.SlidingActivity;
import secureapp.applicationlock.applock.splash.utils.Common;

/**
 * Takes the host activity through a custom constructor; when the system re-creates the fragment
 * through the no-argument one, onCreateView takes it from getActivity. init casts it to
 * AppCompatActivity, so any other host throws ClassCastException.
 */
@SuppressLint("ValidFragment")
public class SettingFragment extends Fragment {
    /**
     * Host activity; onCreateView overwrites it with getActivity, and every listener below reads
     * it when it fires.
     */
    Activity activity;
    RelativeLayout lout_edapplock;
    RelativeLayout lout_sound, lout_AppRminder, lout_cleanup, lout_installalert, lout_changeemail;
    SwitchCompat ivlockunlock, sound, ivappRminder, ivCleanup, ivInstallAlert;
    private RelativeLayout lout_cpswd;
    /**
     * Ad load state: -1 means not prepared or failed, 0 means ready to request, and 1 means a
     * request was made.
     */
    private int isFbLoad = -1;
    private InterstitialAd interstitialAdFB;

    public SettingFragment() {
    }

    @SuppressLint("ValidFragment")
    public SettingFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces any activity passed to the constructor with the current host, so preference
        // reads and writes use the live activity.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initFBInterstitialAd();
        loadFBInterstitialAd();
        // init must run before buttonClick and the switch code, because both use the fields it
        // assigns.
        init(view);
        buttonClick();

        // A stored 0 means on; any other value, such as the 1 written when the switch is turned
        // off, shows it off.
        if (Utils.getFromUserDefaults1(activity, "valid_edapplock") == 0) {
            ivlockunlock.setChecked(true);
        } else {
            ivlockunlock.setChecked(false);
        }
        ivlockunlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Utils.saveToUserDefaults1(activity, "valid_edapplock", 0);
                } else {
                    Utils.saveToUserDefaults1(activity, "valid_edapplock", 1);
                }
            }
        });

        // Sound uses the opposite encoding: 1 means on and any other value means off.
        if (Utils.getFromUserDefaults1(activity, "param_valid_sound") == 1) {
            sound.setChecked(true);
        } else {
            sound.setChecked(false);
        }
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Utils.saveToUserDefaults1(activity, "param_valid_sound", 1);
                } else {
                    Utils.saveToUserDefaults1(activity, "param_valid_sound", 0);
                }
            }
        });
        // Like the lock flag, 0 means on for the new-app reminder, through the integer getter
        // rather than getFromUserDefaults1.
        if (Utils.getIntegerFromUserDefaults(activity, "new_app_reminder") == 0) {
            ivappRminder.setChecked(true);
        } else {
            ivappRminder.setChecked(false);
        }
        ivappRminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Utils.saveIntegerToUserDefaults(activity, "new_app_reminder", 0);
                } else {
                    Utils.saveIntegerToUserDefaults(activity, "new_app_reminder", 1);
                }
            }
        });
        // Install alert is stored as 1 for on: a stored 0 shows off, and any other value shows on.
        if (Utils.getIntegerFromUserDefaults(activity, "app_install_alert") == 0) {
            ivInstallAlert.setChecked(false);
        } else {
            ivInstallAlert.setChecked(true);
        }
        ivInstallAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Utils.saveIntegerToUserDefaults(activity, "app_install_alert", 1);
                } else {
                    Utils.saveIntegerToUserDefaults(activity, "app_install_alert", 0);
                }
            }
        });

        // Cleanup reminder follows the 0-means-on encoding, so a stored 1 turns the switch off.
        if (Utils.getIntegerFromUserDefaults(activity, "cleanup_reminder") == 0) {
            ivCleanup.setChecked(true);
        } else {
            ivCleanup.setChecked(false);
        }
        ivCleanup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Utils.saveIntegerToUserDefaults(activity, "cleanup_reminder", 0);
                } else {
                    Utils.saveIntegerToUserDefaults(activity, "cleanup_reminder", 1);
                }
            }
        });
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // The ad made in onCreateView goes with its view.
        interstitialAdFB.destroy();
        super.onDestroyView();
    }

    public void init(View view) {
        // If a view id is absent from fragment_setting, findViewById returns null and the later
        // listener or setChecked calls throw NullPointerException.
        AppCompatActivity toolbar = (AppCompatActivity) activity;
        toolbar.getSupportActionBar().setTitle("Setting");
        lout_edapplock = (RelativeLayout) view.findViewById(R.id.lout_edapplock);
        lout_sound = (RelativeLayout) view.findViewById(R.id.lout_sound);
        lout_cpswd = (RelativeLayout) view.findViewById(R.id.lout_cpswd);
        lout_AppRminder = (RelativeLayout) view.findViewById(R.id.lout_AppRminder);
        lout_installalert = (RelativeLayout) view.findViewById(R.id.lout_installalert);
        lout_cleanup = (RelativeLayout) view.findViewById(R.id.lout_cleanup);
        lout_changeemail = (RelativeLayout) view.findViewById(R.id.lout_changeemail);
        ivlockunlock = (SwitchCompat) view.findViewById(R.id.ivlockunlock);
        sound = (SwitchCompat) view.findViewById(R.id.sound);
        ivappRminder = (SwitchCompat) view.findViewById(R.id.ivappRminder);
        ivInstallAlert = (SwitchCompat) view.findViewById(R.id.ivInstallAlert);
        ivCleanup = (SwitchCompat) view.findViewById(R.id.ivCleanup);
    }

    public void buttonClick() {
        lout_changeemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change-email screen is started first, and the interstitial is shown only if
                // it has loaded and Common.isApproved is set; otherwise the tap just opens the
                // screen.
                startActivity(new Intent(activity, ChangeEmailActivity.class));
                showFBInterstitial();
            }
        });
        // The row casts the host to SlidingActivity, so this tap throws ClassCastException under
        // any other host.
        lout_cpswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switch the navigation to the change-password entry
                ((SlidingActivity) getActivity()).adapter.setSelected(4);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initFBInterstitialAd() {
        // Set to 0 before the ad exists so that the loadFBInterstitialAd call that follows in
        // onCreateView passes its guard.
        isFbLoad = 0;
        // The placement id is read from preferences through Common, under the key that
        // SecureEnvironment returns for "fb_inter".
        interstitialAdFB = new InterstitialAd(getActivity(), Common.getPrefString(getActivity(), SecureEnvironment.getString("fb_inter")));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // At -1 loadFBInterstitialAd refuses to request again, so after an error this
                // instance stays unloaded until onCreateView runs init again.
                isFbLoad = -1;
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Resetting to 0 lets the following load pass its guard, so a fresh ad is
                // requested for the next change-email tap.
                isFbLoad = 0;
                loadFBInterstitialAd();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }
    private void loadFBInterstitialAd() {
        // Requests only once per ready state. For example, the first call moves isFbLoad from 0 to
        // 1, so a second call does nothing until a dismissal sets it back to 0.
        if (interstitialAdFB != null && !interstitialAdFB.isAdLoaded() && isFbLoad == 0) {
            interstitialAdFB.loadAd();
            isFbLoad = 1;
        }
    }
    private void showFBInterstitial(){
        // Nothing is shown while Common.isApproved is false, even if an ad has loaded.
        if (!Common.isApproved) {
            return;
        }
        if(interstitialAdFB!=null && interstitialAdFB.isAdLoaded())
            interstitialAdFB.show();
    }
}
