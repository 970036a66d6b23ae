/*
 * Inflates activity_privacy_policy and does nothing else, so whatever the screen shows comes from
 * that layout.
 */
package secureapp.applicationlock.applock.splash.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import secureapp.applicationlock.applock.R;

/**
 * Shows the privacy policy text.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
