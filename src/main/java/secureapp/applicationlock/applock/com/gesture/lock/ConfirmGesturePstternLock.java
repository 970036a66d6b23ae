/*
 * Confirms a newly drawn gesture pattern by asking the user to draw it again. The new drawing is
 * checked against the gesture library at "gesture.txt" in the app's files directory. onCreate sets
 * the background, from a Base64 image stored under "valid_background" or the bundled applock_0
 * drawable, then sets up the labels and the overlay and loads the library. The gesture listener
 * judges each drawing by the library's top prediction and sets IsPasswordSet when the score is at
 * least 4. Cancel, Confirm and back all act on that flag: leaving without a match removes the
 * GestureConstant.GesterName entry and saves the library, while a match first snapshots the screen
 * and records login_type.
 */
package secureapp.applicationlock.applock.com.gesture.lock;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.util.ArrayList;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;

public class ConfirmGesturePstternLock extends Activity {
    TextView Cancel;
    TextView Confirm;
    GestureLibrary mLibrary;
    GestureOverlayView gestures;
    /**
     * Starts false and becomes true only in the gesture listener after a match. A later mismatch
     * sets it false again, so the button and back handlers always act on the most recent drawing.
     */
    boolean IsPasswordSet = false;
    TextView pl_message_text;
    View view;
    RelativeLayout rootviews;
    /**
     * Decodes the string with Base64.DEFAULT flags and turns the bytes into a Bitmap. An exception
     * returns null, and BitmapFactory itself returns null for bytes it cannot read as an image, so
     * callers may receive null either way.
     */
    public static Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savegesturepatternlock);
        try {
            rootviews = (RelativeLayout)findViewById(R.id.rootviews);
            Bitmap bitmap;
            // An empty stored value selects the bundled applock_0 drawable. Any other value is
            // treated as a Base64-encoded image and decoded through StringToBitMap.
            if(Utils.getFromUserDefaults(this, "valid_background").equals("")) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.applock_0);
            } else {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(StringToBitMap(Utils.getFromUserDefaults(getApplicationContext(), "valid_background")));
                bitmap = bitmapDrawable.getBitmap();
            }
            rootviews.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            Cancel = (TextView) findViewById(R.id.redaw);
            Cancel.setText("CANCEL");
            Typeface myfont, myfontp;
            myfont = Typeface.createFromAsset(getAssets(), "font.otf");
            Cancel.setTypeface(myfont);

            Confirm = (TextView) findViewById(R.id.continues);
            Confirm.setText("CONFIRM");
            myfontp = Typeface.createFromAsset(getAssets(), "font.otf");
            Confirm.setTypeface(myfontp);
            pl_message_text = (TextView) findViewById(R.id.pl_message_text);
            pl_message_text.setText("Draw the pattern again to confirm");
            myfont = Typeface.createFromAsset(getAssets(), "font.otf");
            pl_message_text.setTypeface(myfont);

            // Every completed drawing reaches handleGestureListener. The 90-degree angle threshold
            // sets how sharply a stroke must curve before the overlay reports it as a gesture.
            gestures = (GestureOverlayView) findViewById(R.id.savegestures);
            gestures.addOnGesturePerformedListener(handleGestureListener);
            gestures.setGestureStrokeAngleThreshold(90.0f);

            // GestureLockActivity loads the same path, so the entry checked here is the one the
            // lock screen later uses. load() must run before recognize() can match anything stored
            // in the file.
            mLibrary = GestureLibraries.fromFile(getFilesDir() + "/" + "gesture.txt");
            mLibrary.load();
        } catch(Exception ez) {}
        // Without a confirmed match, Cancel deletes the GesterName entry and saves the library, so
        // no unconfirmed pattern is left for the lock screen. With a match, it only returns
        // RESULT_OK.
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (IsPasswordSet) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    try {
                        mLibrary.removeEntry(GestureConstant.GesterName);
                        mLibrary.save();
                        setResult(RESULT_OK);
                        finish();
                    } catch(Exception ez) {}
                }
            }
        });
        // Confirm closes the screen only after a matching drawing has set IsPasswordSet. Otherwise
        // it shows a toast and keeps the screen open for another try.
        Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (IsPasswordSet) {
                    setResult(RESULT_OK);
                    finish();
                }
                else {
                    Toast.makeText(ConfirmGesturePstternLock.this, "Enter correct password", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Follows the same rule as Cancel: an unconfirmed pattern is removed from the library and
        // saved before the activity finishes with RESULT_OK.
        if (!IsPasswordSet) {
            mLibrary.removeEntry(GestureConstant.GesterName);
            mLibrary.save();
        }
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }
    private GestureOverlayView.OnGesturePerformedListener handleGestureListener = new GestureOverlayView.OnGesturePerformedListener() {
        public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
            // recognize returns predictions best first, so only the top entry's score is judged.
            // An empty list, for example when nothing is stored, leaves IsPasswordSet unchanged
            // and shows no message.
            ArrayList<Prediction> predictions = mLibrary.recognize(gesture);
            if (predictions.size() > 0) {
                Prediction prediction = predictions.get(0);
                // A top score of 4 or more counts as a match. For example, 5.2 confirms the
                // pattern, while 3.9 shows "Password does not match" and clears the flag.
                if (prediction.score >= 4) {
                    Toast.makeText(ConfirmGesturePstternLock.this, "Set your password Successfully", Toast.LENGTH_SHORT).show();
                    // screenshort1 stores login_type 1 internally. Writing 3 on the next line
                    // therefore leaves 3 as the stored value.
                    screenshort1(rootviews);
                    Utils.saveIntegerToUserDefaults(ConfirmGesturePstternLock.this, "login_type", 3);
                    IsPasswordSet = true;
                }  else {
                    Toast.makeText(ConfirmGesturePstternLock.this, "Password does not match", Toast.LENGTH_SHORT).show();
                    IsPasswordSet = false;
                }
            }
        }
    };
    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's current size. A null view returns
     * null. If creation throws, for example on a zero width or height, the error is logged and
     * null is returned.
     */
    public static Bitmap captureScreen(View v) {
        Bitmap bitmap = null;
        if(v == null) {
            return bitmap;
        }
        try {
            bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(bitmap));
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }
    /**
     * Saves the captured layout as a quality-100 JPEG in the private file "MyFile.png" and records
     * that name under "file_name". Any exception is printed and skips the remaining steps,
     * including the login_type write.
     */
    public void screenshort1(RelativeLayout layout) {
        try {
            FileOutputStream fileOutputStream = null;
            fileOutputStream = openFileOutput("MyFile.png", MODE_PRIVATE);
            Bitmap bitmap = captureScreen(layout);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            Utils.saveToUserDefaults(getApplicationContext(), "file_name", "MyFile.png");
            fileOutputStream.flush();
            fileOutputStream.close();
            Utils.saveIntegerToUserDefaults(this, "login_type", 1);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
}
