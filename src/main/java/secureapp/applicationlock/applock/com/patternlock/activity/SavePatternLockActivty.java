/*
 * Collects a new unlock pattern in two draws and hands it to ChangePasswordDoneActivity for
 * saving. onPattern keeps the first draw in firstPattern and compares the second one against it,
 * and draws that are too short are refused at either step. When both draws match, the screen is
 * saved as a PNG before the done screen opens. A RESULT_OK from the done screen finishes this
 * screen with RESULT_OK.
 */
package secureapp.applicationlock.applock.com.patternlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;
import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.activity.ChangePasswordDoneActivity;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;

/** Sets a new unlock pattern: drawn twice, then saved by ChangePasswordDoneActivity (type "1"). */
public class SavePatternLockActivty extends Activity {
    PatternView patternView;
    TextView messageText;
    View rootviews;
    /**
     * Null until a first valid draw, and reset to null on a mismatch so that the next draw starts
     * over.
     */
    String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savepatternlock);
        rootviews = findViewById(R.id.rootviews);
        BitmapDrawable bg = Utils.getBitmap(getApplicationContext(), "pattern_bg");
        if (bg == null) {
            rootviews.setBackgroundResource(R.drawable.applock_0);
        } else {
            rootviews.setBackground(bg);
        }
        messageText = (TextView) findViewById(R.id.pl_message_text);
        messageText.setTypeface(Typeface.createFromAsset(getAssets(), "font.otf"));
        messageText.setText(R.string.pl_draw_pattern);
        patternView = (PatternView) findViewById(R.id.pl_pattern);
        patternView.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<PatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<PatternView.Cell> pattern) {
                onPattern(pattern);
            }
        });
    }

    private void onPattern(List<PatternView.Cell> pattern) {
        String drawn = PatternUtils.patternToString(pattern);
        // Checked before the step logic, so a short draw while confirming keeps firstPattern. For
        // example, cells 0,1,2 give 3 < 4, and the message shows the number 4.
        if (pattern.size() < 4) {
            messageText.setText(getString(R.string.pl_pattern_too_short, 4));
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
        } else if (firstPattern == null) {
            firstPattern = drawn;
            messageText.setText(R.string.pl_confirm_pattern);
            // Clears the grid so that the confirming draw starts blank.
            patternView.clearPattern();
        } else if (!firstPattern.equals(drawn)) {
            // A mismatch also drops the first draw, so the user must draw twice again.
            firstPattern = null;
            messageText.setText("Pattern does not match, draw a new pattern");
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
        } else {
            screenshot();
            Intent intent = new Intent(this, ChangePasswordDoneActivity.class);
            intent.putExtra("type", "1");
            // Saving is left to the done screen, which receives the pattern string as "pin".
            intent.putExtra("pin", drawn);
            startActivityForResult(intent, 1);
        }
    }

    // The screen with the pattern as a PNG, the same file the gesture screens write
    private void screenshot() {
        try {
            // Needs the view to be laid out: a zero width or height makes createBitmap throw, the
            // catch logs it, and no file is written while the flow goes on.
            Bitmap bitmap = Bitmap.createBitmap(rootviews.getWidth(), rootviews.getHeight(), Bitmap.Config.ARGB_8888);
            rootviews.draw(new Canvas(bitmap));
            FileOutputStream out = openFileOutput("MyFile.png", MODE_PRIVATE);
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Utils.saveToUserDefaults(getApplicationContext(), "file_name_temp", "MyFile.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves this screen open with the confirmed pattern still held in
        // firstPattern.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
