/*
 * Lets the user draw a new unlock gesture and saves it to a gesture library file in the app's
 * private storage. onCreate inflates the layout and calls Initialization. Initialization sets the
 * background, either from a Base64 image kept in user defaults or from a bundled drawable, then
 * wires the overlay listener and loads the library. While the user draws, the listener records
 * that a gesture began and keeps the latest gesture. Confirm then stores that gesture, writes a
 * snapshot of the screen and opens the confirmation activity; whatever that activity returns
 * closes this one with RESULT_OK.
 */
package secureapp.applicationlock.applock.com.gesture.lock;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.com.appthruster.utils.RatingDialogue;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;

public class SaveGesturePatternLock extends Activity {

	TextView Redraw,Confirm;
	RelativeLayout rootviews;
	private boolean IsFromTAB = false;
	GestureOverlayView gesturesOvrlaView;
	GestureLibrary mLibrary;
	Gesture mCurrentGesture;

	boolean mGestureDrawn;
	TextView pl_message_text;

	/**
	 * Returns null when Base64 decoding throws; BitmapFactory also yields null for bytes it cannot
	 * read as an image.
	 */
	public static Bitmap StringToBitMap(String encodedString) {
		try {
			byte[] decodedBytes = Base64.decode(encodedString, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
			return bitmap;
		} catch (Exception e) {
			e.getMessage();
			return null;
		}
	}

	// Renders the given view into a new bitmap of the same size
	public static Bitmap captureScreen(View view) {
		android.graphics.Bitmap screenshot = null;
		// A null view gives a null bitmap and nothing is drawn.
		if (view == null) {
			return screenshot;
		}
		try {
			// A view that has not been laid out yet has zero width or height, which makes
			// createBitmap throw; the catch logs it and the method returns null.
			screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(screenshot);
			view.draw(canvas);
		} catch (Exception e) {
			Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
		}
		return screenshot;
	}


	/**
	 * End and cancel leave the state as it is, so a drawn gesture stays available to Confirm.
	 */
	private GestureOverlayView.OnGestureListener mGestureListener = new GestureOverlayView.OnGestureListener() {

		public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {

			mGestureDrawn = true;
		}

		public void onGesture(GestureOverlayView overlay, MotionEvent event) {
			// Each motion event replaces the field with the overlay's current gesture, so once the
			// stroke finishes it holds the whole gesture.
			mCurrentGesture = overlay.getGesture();
		}

		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {

		}

		public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_savegesturepatternlock);
		Initialization();
	}

	public void Initialization() {

		try {

			rootviews = (RelativeLayout) findViewById(R.id.rootviews);
			Bitmap res1;

			// An empty stored value means no custom background was saved, so the bundled drawable
			// is used.
			if (Utils.getFromUserDefaults(this, "valid_background").equals("")) {
				res1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.applock_0);
			} else {
				Drawable drawable = new BitmapDrawable(StringToBitMap(Utils.getFromUserDefaults(getApplicationContext(),"valid_background")));
				res1 = ((BitmapDrawable) drawable).getBitmap();
			}

			// res1 is null when the stored string could not be decoded, and the default drawable
			// is used instead.
			if (res1 != null) {
				Drawable drawable33 = new BitmapDrawable(getResources(), res1);
				rootviews.setBackgroundDrawable(drawable33);
			} else {
				Drawable drawable2 = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(this.getResources(), R.drawable.applock_0));
				rootviews.setBackgroundDrawable(drawable2);
			}


			Redraw = (TextView) findViewById(R.id.redaw);
			String text = "REDRAW";
			Redraw.setText(text);
			Typeface myTypefaces1 = Typeface.createFromAsset(getAssets(), "font.otf");
			Redraw.setTypeface(myTypefaces1);


			Confirm = (TextView) findViewById(R.id.continues);
			String text1 = "CONFIRM";
			Confirm.setText(text1);
			Typeface myTypefaces11 = Typeface.createFromAsset(getAssets(), "font.otf");
			Confirm.setTypeface(myTypefaces11);


			pl_message_text = (TextView) findViewById(R.id.pl_message_text);
			Typeface typeFace = Typeface.createFromAsset(getAssets(), "font.otf");
			pl_message_text.setTypeface(typeFace);
			pl_message_text.setText("Draw an unlock pattern");

			gesturesOvrlaView = (GestureOverlayView) findViewById(R.id.savegestures);
			gesturesOvrlaView.addOnGestureListener(mGestureListener);

			// Loading reads any gesture saved earlier, so StoreGester can replace it rather than
			// adding to it.
			mLibrary = GestureLibraries.fromFile(getFilesDir() + "/gesture.txt");
			mLibrary.load();

		} catch (Exception e) {
		}


		Confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both checks are needed because mGestureDrawn is set when the stroke starts,
				// before onGesture has filled mCurrentGesture.
				if (mGestureDrawn && mCurrentGesture != null) {

					RatingDialogue rating = new RatingDialogue(SaveGesturePatternLock.this);
					rating.getDialogue();

					// The gesture is saved before the confirmation activity opens, so that screen
					// can compare against it; request code 1 is not checked in onActivityResult.
					StoreGester();
					screenshort1(rootviews);

					startActivityForResult(new Intent(SaveGesturePatternLock.this, ConfirmGesturePstternLock.class), 1);

				} else {
					Toast.makeText(SaveGesturePatternLock.this, "Please draw pattern first!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		Redraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ReDrawGestureView();
			}
		});

	}

	public void StoreGester() {
		try {
			// addGesture appends to any list already kept under the same name, so the old entry is
			// removed first and only one gesture stays under this name.
			mLibrary.removeEntry(GestureConstant.GesterName);
			mLibrary.addGesture(GestureConstant.GesterName, mCurrentGesture);
			boolean success = mLibrary.save();
			// A failed save only shows a toast, and the Confirm flow still goes on.
			if (!success) {
				Toast.makeText(this, "Your password does not save", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "Your password does not save", Toast.LENGTH_SHORT).show();
		}
	}

	public void ReDrawGestureView() {
		// Inflating the layout again gives a fresh, empty overlay; the state is cleared after
		// Initialization so that Confirm is refused until the user draws again.
		setContentView(R.layout.activity_savegesturepatternlock);
		Initialization();
		mCurrentGesture = null;
		mGestureDrawn = false;
	}

	@Override
	public void onBackPressed() {
		// The caller gets RESULT_OK even when the user backs out without saving.
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code and data from the confirmation activity are ignored; this screen always
		// closes with RESULT_OK.
		setResult(RESULT_OK);
		finish();

	}

	public void screenshort1(RelativeLayout view) {
		try {
			String fileName = "MyFile.png";
			// The snapshot goes to an app-private file, and its name is recorded in user defaults
			// under file_name.
			FileOutputStream mFileOutStream = openFileOutput(fileName, MODE_PRIVATE);
			Bitmap bitmap = captureScreen(view);
			// The image is written as JPEG at full quality (100), whatever the file extension.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, mFileOutStream);
			Utils.saveToUserDefaults(getApplicationContext(),"file_name",fileName);
			mFileOutStream.flush();
			mFileOutStream.close();


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
