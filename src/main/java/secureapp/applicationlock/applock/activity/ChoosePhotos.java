/*
 * Lists every image in the device's media store, newest first, in a selectable grid, and moves the
 * chosen files into a hidden folder on external storage. onCreate queries the paths and hands them
 * to ImageAdapter, whose SparseBooleanArray keeps the selection for each position. The lock button
 * reads the checked paths and either shows a one-time dialog or starts LockAsync at once.
 * LockAsync renames or copies each file into hideImage, records the new name against the old path
 * in MediaDB, removes the old media-store row, then asks for a storage rescan and finishes with
 * RESULT_OK. An interstitial ad is loaded at creation and shown only after the dialog is
 * confirmed.
 */
package secureapp.applicationlock.applock.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.u.securekeys.SecureEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.com.appthruster.utils.MediaDB;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.fragment.PhotoLockDirFragment;
import secureapp.applicationlock.applock.splash.utils.Common;

public class ChoosePhotos extends AppCompatActivity {
	Button lockImagebutton;
	GridView gridView;

	ProgressDialog loading = null;
	private InterstitialAd mInterstitialAdMob;
	ImageAdapter imageAdapter;
	/**
	 * Destination folder for moved photos, built once from the external storage root; it ends with
	 * a slash so a file name can be appended directly.
	 */
	public static final String hideImage = Environment.getExternalStorageDirectory() + "/.PixnArt12/.Photos/";
	ArrayList<String> images = new ArrayList<String>();
	/**
	 * Absolute file paths from the media store in newest-first order; the adapter holds this same
	 * list, so positions in its selection map index into it.
	 */
	ArrayList<String> imagesPaths = new ArrayList<String>();
	/**
	 * Running number of photos that went through the copy branch, saved to preferences under
	 * photo_count after each one.
	 */
	int count = 0;

	private android.support.v7.widget.Toolbar toolbar;

	/**
	 * Uses the smaller of the two ratios so the longer side becomes maxImageSize and the aspect
	 * ratio holds; a 2000x1000 bitmap with maxImageSize 500 gives ratio 0.25 and a 500x250 result,
	 * and a ratio above 1 enlarges small images.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
		float ratio = Math.min(
				maxImageSize / realImage.getWidth(),
				maxImageSize / realImage.getHeight());

		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());

		Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
				height, filter);
		return newBitmap;
	}

	/**
	 * Replaces only the trailing extension: the quoted pattern is anchored with $, so a.jpg.jpg
	 * becomes a.jpg.png, and a name without an extension gets one appended. The result is
	 * File.renameTo's, so false means nothing was renamed.
	 */
	public static boolean renameFileExtension(String source, String newExtension) {
		String target;
		String currentExtension = getFileExtension(source);
		if (currentExtension.equals("")) {
			target = source + "." + newExtension;
		} else {
			target = source.replaceFirst(Pattern.quote("." + currentExtension) + "$", Matcher.quoteReplacement("." + newExtension));
		}
		return new File(source).renameTo(new File(target));
	}

	/**
	 * Takes the text after the last dot; a dot at index 0, as in .nomedia, or at the very end, as
	 * in photo., gives an empty string.
	 */
	public static String getFileExtension(String f) {
		String ext = "";
		int i = f.lastIndexOf('.');
		if (i > 0 && i < f.length() - 1) {
			ext = f.substring(i + 1);
		}
		return ext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosefolder);
		initAdmobFullAd();
		loadAdmobAd();
		toolbar=(android.support.v7.widget.Toolbar)findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbar.setNavigationIcon(R.drawable.cancel);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setTitle(getString(R.string.photo_text));
			TextView tv=((TextView) toolbar.getChildAt(0));
			tv.setTypeface(Typeface.createFromAsset(getAssets(),"font.otf"));
		}
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		lockImagebutton = findViewById(R.id.lockImagebutton);
		gridView = (GridView) findViewById(R.id.gridview);
		// The list must be filled before the adapter is built, because the adapter keeps a
		// reference to imagesPaths and never queries again.
		getallGalleryimages();
		imageAdapter = new ImageAdapter(this, R.layout.imagegrid, imagesPaths);
		gridView.setAdapter(imageAdapter);
		lockImagebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (imageAdapter != null) {

					ArrayList<String> arrImageNames = imageAdapter.getCheckedItems();

					int total = arrImageNames.size();
					if (total <= 0) {
						Toast.makeText(ChoosePhotos.this, "Select at least one photo", Toast.LENGTH_LONG).show();
					} else {

						// The explanation dialog is shown only the first time photos are hidden
						if (Utils.getFromUserDefaults(getApplicationContext(), "photo_hide").equals("")) {
							addMessageDailogue(arrImageNames);
							Utils.saveToUserDefaults(getApplicationContext(), "photo_hide", "1");
						} else {
							createImageDir();
							new LockAsync(arrImageNames).execute();
						}
					}
				}
			}
		});
	}


	/**
	 * The activity-managed cursor has its lifecycle handled by the activity; a row whose DATA
	 * column can't be read is skipped with a stack trace, and the rest keep their order.
	 */
	public void getallGalleryimages() {
		String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.DATE_MODIFIED};
		Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");

		if (cursor != null) {

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				try {
					imagesPaths.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Called before each LockAsync run so the renames into hideImage have a target; mkdirs also
	 * creates missing parents.
	 */
	public void createImageDir() {
		File dir = new File(hideImage);
		if (dir.exists() && dir.isDirectory()) {
			System.out.println("Directory exist");
		} else {
			try {
				dir.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Streams in 1 KB chunks until read returns 0 or -1. When both paths name the same file
	 * nothing is opened, since opening the output stream would truncate the source, and true is
	 * returned.
	 */
	private boolean copyFile(File fromFile, File toFile) throws IOException {

		if (!fromFile.getAbsolutePath().toString().equals(toFile.getAbsolutePath().toString())) {
			try (InputStream in = new FileInputStream(fromFile);
				 OutputStream out = new FileOutputStream(toFile)) {
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
			return true;
		} else
			return true;

	}

	/**
	 * Grid adapter over the shared path list; selection lives only in booleanArray keyed by
	 * position, so it stays with positions, not paths, if the list changes.
	 */
	public class ImageAdapter extends ArrayAdapter<String> {
		ArrayList<String> mFiles = new ArrayList<String>();
		Context mContext;
		SparseBooleanArray booleanArray;
		LayoutInflater inflater;

		public ImageAdapter(Context context, int textviewid, ArrayList<String> values) {
			super(context, textviewid, values);
			mContext = context;
			mFiles = values;
			booleanArray = new SparseBooleanArray();
			inflater = LayoutInflater.from(mContext);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.imagegrid, null);
				holder = new ViewHolder();
				holder.folderpicture = (ImageView) convertView.findViewById(R.id.picture);
				holder.mCheckBox = convertView.findViewById(R.id.rememberMeCheckBox);
				holder.picture1 = (ImageView) convertView.findViewById(R.id.picture1);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Views are recycled, so both branches must set the check mark and overlay, or a
			// reused cell would show the previous position's state.
			if (booleanArray.get(position) == true) {


				holder.mCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
				holder.picture1.setBackgroundColor(Color.parseColor("#55000000"));
			} else {
				holder.mCheckBox.setBackgroundResource(0);
				holder.picture1.setBackgroundColor(getResources()
						.getColor(android.R.color.transparent));
			}
			try {
				Glide.with(mContext).load("file://" + mFiles.get(position)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).
						placeholder(R.drawable.iv_photo_back)).into(holder.folderpicture);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A new listener is attached on every bind so it captures the current position; a
			// click flips that position's flag and repaints the cell directly instead of calling
			// notifyDataSetChanged.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final boolean isSelected = booleanArray.get(position);
					ImageButton mCheckBox = (ImageButton) v.findViewById(R.id.rememberMeCheckBox);
					ImageView picture1 = (ImageView) v.findViewById(R.id.picture1);
					if (isSelected) {
						mCheckBox.setBackgroundResource(0);
						picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					}
					if (!isSelected) {
						mCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
						picture1.setBackgroundColor(Color.parseColor("#55000000"));
					}
					booleanArray.put(position, !isSelected);
					// Recounts all positions on each click; with any selection the button shows
					// the hide text, otherwise the unhide text.
					Integer count = getCheckedCountForTextView();
					if (count > 0) {
						lockImagebutton.setText(R.string.hide);
					} else {
						((ChoosePhotos) mContext).lockImagebutton
								.setText(R.string.unhide);
					}
				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			return mFiles.size();
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Walks positions in list order, so the result keeps the grid's newest-first order; an
		 * empty result means nothing is selected.
		 */
		public ArrayList<String> getCheckedItems() {
			ArrayList<String> arrCheckedFiles = new ArrayList<String>();
			for (int i = 0; i < mFiles.size(); i++) {
				if (booleanArray.get(i)) {
					arrCheckedFiles.add(mFiles.get(i));
				}
			}
			return arrCheckedFiles;
		}

		public Integer getCheckedCountForTextView() {
			Integer counter = 0;
			for (int i = 0; i < mFiles.size(); i++) {
				if (booleanArray.get(i)) {
					counter++;
				}
			}
			return counter;
		}
	}

	/**
	 * Only a tap on tvOK dismisses the dialog and starts the move and the ad.
	 */
	private void addMessageDailogue(final ArrayList<String> mTempArry) {

		final Dialog dialog = new Dialog(ChoosePhotos.this);
		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.dailogue_hidden);

		final TextView tvOK = (TextView) dialog.findViewById(R.id.tvOK);

		tvOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				createImageDir();
				new LockAsync(mTempArry).execute();
				showAdmobInterstitial();
			}
		});


		dialog.show();

	}

	public class ViewHolder {
		ImageView folderpicture, picture1;
		ImageButton mCheckBox;
	}

	/**
	 * Runs the move off the UI thread; progress text such as 3/10 reaches onProgressUpdate on the
	 * UI thread, and onPostExecute closes the screen.
	 */
	public class LockAsync extends AsyncTask<Void, String, Void> {
		ArrayList<String> mTempArry;

		public LockAsync(ArrayList<String> mTempArry) {
			this.mTempArry = mTempArry;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Kept in the activity field loading so onProgressUpdate and onPostExecute can
				// update and dismiss it.
				loading = new ProgressDialog(ChoosePhotos.this);
				loading.setMessage("Encrypt photos... ");
				loading.show();
			} catch (Exception e) {

			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			int totalCount = mTempArry.size();
			int index = 0;

			// One database connection serves the whole loop and is closed after it.
			MediaDB db = new MediaDB(ChoosePhotos.this);
			db.open();

			for (int i = 0; i < mTempArry.size(); i++) {
				Log.e("old path", "" + mTempArry.get(i));

				File from = new File(mTempArry.get(i));
				// The target keeps the source file name; if IMG.jpg and 1_IMG.jpg already exist in
				// hideImage, the loop below settles on 2_IMG.jpg.
				File to = new File(hideImage + from.getName());
				// A hidden photo of the same name (from another folder) stays: this one takes a numbered name
				for (int n = 1; to.exists(); n++) to = new File(hideImage + n + "_" + from.getName());

				Log.e("new path", to.getPath());
				// renameTo works only within one file system, so a move to another volume returns
				// false and takes the copy branch.
				boolean rename = from.renameTo(to);
				if (rename) {
					try {
						// The stored pair maps the hidden name back to the original path; deleting
						// the media-store row for the old path makes the gallery stop listing it.
						db.insertImage(to.getName(), from.getPath());

						getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{from.getPath()});

					} catch (Exception e) {

						e.printStackTrace();
					}

					// Only successful renames advance this counter, so the progress text can end
					// below the total.
					index += 1;

					publishProgress(index + "/" + totalCount);

				} else {
					// Moving failed, so fall back to copying the file and deleting the original
					try {

						copyFile(from, to);

						db.insertImage(to.getName(), from.getPath());
						from.delete();

						getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{from.getPath()});

						Log.e("rename", "" + rename);

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Counted for the reminder to move it to internal storage, moved or not
					count++;
					Utils.saveIntegerToUserDefaults(getApplicationContext(), "photo_count", count);


				}
			}
			db.close();
			// After the loop a broadcast asks for a rescan of the external storage root: a
			// scan-file intent from KitKat on, a media-mounted intent before it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				final Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
			} else {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment.getExternalStorageDirectory())));
			}

			return null;
		}


		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			// values[0] is the index/total text published by doInBackground.
			loading.setMessage(values[0] + "  Encrypt Photos... ");

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {

				if (loading.isShowing()) {
					loading.dismiss();
				}

			} catch (Exception e) {

			}
			// Sets the flag that tells the photo folder fragment to reload, and RESULT_OK tells
			// the caller the set of photos changed.
			PhotoLockDirFragment.isPefresh = true;
			setResult(RESULT_OK);
			finish();
			Toast.makeText(ChoosePhotos.this, "Photos Encryption Done", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * The ad unit id is read from preferences with a key from SecureEnvironment; after an ad
	 * closes the next one is requested, so one can be ready for the next show.
	 */
	private void initAdmobFullAd() {
		mInterstitialAdMob = new InterstitialAd(ChoosePhotos.this);
		mInterstitialAdMob.setAdUnitId(Common.getPrefString(ChoosePhotos.this, SecureEnvironment.getString("admob_inter")));
		mInterstitialAdMob.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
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
			public void onAdClicked() {
				super.onAdClicked();
			}

			@Override
			public void onAdImpression() {
				super.onAdImpression();
			}

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdOpened() {

			}
		});
	}


	private void loadAdmobAd() {
		// Skips the request while an ad is already loaded, so calls from both onCreate and
		// onAdClosed don't load twice.
		if (mInterstitialAdMob != null && !mInterstitialAdMob.isLoaded()) {
			mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
		}
	}

	private void showAdmobInterstitial() {
		// Nothing is shown unless Common.isApproved is set, and an ad that hasn't finished loading
		// is never shown.
		if (!Common.isApproved) {
			return;
		}

		if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
			mInterstitialAdMob.show();
		}

	}

}
