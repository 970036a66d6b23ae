/*
 * Confirmation screen for a new lock credential. It sets up a toolbar with a custom font and shows
 * a rating dialog as soon as it opens. When Done is tapped, it saves the login type and PIN
 * carried by its launching intent. Done, toolbar navigation and the back key all finish with
 * RESULT_OK.
 */
package secureapp.applicationlock.applock.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.com.appthruster.utils.RatingDialogue;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;

public class ChangePasswordDoneActivity extends AppCompatActivity {
    Toolbar toolbar;
    Button ivDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        initView();

    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This assumes the toolbar's first child is its title TextView, which then gets the font
        // from assets.
        TextView text = (TextView) toolbar.getChildAt(0);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font.otf");
        text.setTypeface(typeface);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Applock");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // The rating dialog is requested as soon as the view is set up, before the user takes any
        // action.
        RatingDialogue ratingDialogue = new RatingDialogue(this);
        ratingDialogue.getDialogue();

        ivDone = (Button) findViewById(R.id.ivDone);
        ivDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent must carry a "type" extra, because equals is called on it directly.
                // Type "0" saves login_type 0 with the PIN, and type "1" also copies
                // file_name_temp into file_name.
                if (getIntent().getStringExtra("type").equals("0")) {
                    Utils.saveIntegerToUserDefaults(getApplicationContext(), "login_type", 0);
                    Utils.saveToUserDefaults(getApplicationContext(), "pin", getIntent().getStringExtra("pin"));
                } else if (getIntent().getStringExtra("type").equals("1")) {
                    Utils.saveToUserDefaults(getApplicationContext(), "file_name", Utils.getFromUserDefaults(getApplicationContext(), "file_name_temp"));
                    Utils.saveIntegerToUserDefaults(getApplicationContext(), "login_type", 1);
                    Utils.saveToUserDefaults(getApplicationContext(), "pin", getIntent().getStringExtra("pin"));
                }
                // Any other type saves nothing but still returns RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
