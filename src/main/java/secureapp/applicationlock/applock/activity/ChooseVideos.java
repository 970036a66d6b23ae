/*
 * Lists every video in the device media store in a grid, lets the user tick some, and moves the
 * ticked files into a hidden folder on external storage, recording each move in MediaDB. onCreate
 * fills videosPaths once, and ImageAdapter shows that same list object while a SparseBooleanArray
 * tracks the ticked positions. Thumbnails are built off the main thread by GetthumbnailTask and
 * cached in bitmapArray by path. The lock button runs LockAsync, which renames the files, removes
 * their media store rows, requests a rescan, then flags VideoLockfragment and finishes with
 * RESULT_OK.
 */
package secureapp.applicationlock.applock.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.u.securekeys.SecureEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.WeakHashMap;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.com.appthruster.utils.MediaDB;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.fragment.VideoLockfragment;
import secureapp.applicationlock.applock.splash.utils.Common;

public class ChooseVideos extends AppCompatActivity {
    private Toolbar toolbar;

    GridView gridView;
    Button lockImagebutton;
    /**
     * Target folder for moved videos. It ends in a slash, so file names are appended directly, and
     * createImageDir must run before LockAsync so renameTo has an existing directory to move into.
     */
    public static final String hideVideo = Environment.getExternalStorageDirectory() + "/.PixnArt12/.Videos/";
    ProgressDialog loading = null;
    /**
     * Thumbnail cache keyed by file path. A key mapped to null means a thumbnail task has started
     * but not returned yet, so getView won't start a second one for that path.
     */
    WeakHashMap<String, Bitmap> bitmapArray = new WeakHashMap<>();
    ImageAdapter imageAdapter;
    /**
     * Absolute video paths in media store row order. The adapter holds this same list, so a grid
     * position is an index into it.
     */
    ArrayList<String> videosPaths = new ArrayList<>();
    /**
     * Number of files that failed to move, kept on the activity. It keeps growing across LockAsync
     * runs in this instance, and each new value is stored under "videos_count".
     */
    int count = 0;

    private InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosefolder);
        // Initialise full ad admob view.
        callAdmobAdsView();
        loadAdmobAd();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.cancel);

            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setTitle(getString(R.string.video_text));

            TextView actionTitle = (TextView) toolbar.getChildAt(0);
            actionTitle.setTypeface(Typeface.createFromAsset(getAssets(), "font.otf"));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        lockImagebutton = (Button) findViewById(R.id.lockImagebutton);


        gridView = (GridView) findViewById(R.id.gridview);
        // The list is filled before the adapter is built, so the grid shows every entry without a
        // data-change notification.
        getalDirectorywithvideos();

        imageAdapter = new ImageAdapter(this, R.layout.imagegrid, videosPaths);

        gridView.setAdapter(imageAdapter);


        lockImagebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (imageAdapter != null) {
                    ArrayList<String> mTempArry = imageAdapter.getCheckedItems();
                    if (mTempArry.size() > 0) {
                        // "videos_hide" is empty until the first hide. It is set to "1" as soon as
                        // the notice dialog is shown, not when OK is pressed, so dismissing the
                        // dialog still counts as the first time and later presses go straight to
                        // LockAsync.
                        String getVideos_hide = Utils.getFromUserDefaults(getApplicationContext(), "videos_hide");
                        if (getVideos_hide.equals("")) {
                            addMessageDailogue(mTempArry);
                            Utils.saveToUserDefaults(getApplicationContext(), "videos_hide", "1");
                        } else {
                            createImageDir();
                            LockAsync l = new LockAsync(mTempArry);
                            l.execute((Void[]) null);
                        }
                    } else {
                        Toast.makeText(ChooseVideos.this, "Select at least one video", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

    }


    /**
     * Reads only the DATA column (the file path) of external videos and appends every row. Nothing
     * is cleared first, so a second call would add each path again. managedQuery leaves the cursor
     * to the activity's lifecycle, which is why it isn't closed here.
     */
    public void getalDirectorywithvideos() {

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.Video.Media.DATA};

        Cursor cursor = managedQuery(uri, projection, null, null, null);

        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                videosPaths.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            }
        }
    }

    /**
     * Takes a MICRO_KIND frame and crops it to 80x80, recycling the larger frame. The JPEG
     * compress writes into a throwaway stream, so the returned bitmap is the uncompressed 80x80
     * one. Any exception is caught and printed, and the method then returns null or whatever
     * bitmap existed before the throw.
     */
    public Bitmap generateThum(String path) {
        Bitmap bitmap = null;

        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 80,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, new ByteArrayOutputStream());

        } catch (Exception e) {
            try {
                e.printStackTrace();

            } catch (Exception e1) {
                e1.printStackTrace();

            }
        }
        return bitmap;
    }


    /**
     * Caches a grid cell's three views in its tag, so recycled cells skip findViewById.
     */
    static class ViewHolder {
        ImageView folderpicture;
        ImageButton mCheckBox;
        ImageView picture1;
    }

    public class ImageAdapter extends ArrayAdapter<String> {
        Context mContext;
        ArrayList<String> mList = new ArrayList<String>();
        LayoutInflater mInflater;
        /**
         * Ticked flags by grid position. A position never touched reads false, so it counts as
         * unticked.
         */
        SparseBooleanArray booleanArray;

        public ImageAdapter(Context context, int resource, ArrayList<String> objects) {
            super(context, resource, objects);
            this.mContext = context;
            mList = objects;
            mInflater = LayoutInflater.from(mContext);
            booleanArray = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        /**
         * Walks every position and keeps the paths whose flag is true, in list order. With nothing
         * ticked the result is empty, and the lock button turns that into a toast.
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> mTempArry = new ArrayList<>();
            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    mTempArry.add(mList.get(i));
                }
            }
            return mTempArry;
        }

        /**
         * Same walk, counting only. It runs on every tick, and its result picks the lock button's
         * label.
         */
        public Integer getCheckedCountForTextView() {
            Integer mCount = 0;
            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    mCount++;
                }
            }
            return mCount;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            final ViewHolder objHolder;
            // Only a fresh inflation creates a holder; a recycled view already carries one in its
            // tag.
            if (convertView == null) {
                rowView = mInflater.inflate(R.layout.imagegrid, null);
                objHolder = new ViewHolder();

                objHolder.folderpicture = (ImageView) rowView.findViewById(R.id.picture);
                objHolder.mCheckBox = (ImageButton) rowView.findViewById(R.id.rememberMeCheckBox);
                objHolder.picture1 = (ImageView) rowView.findViewById(R.id.picture1);

                rowView.setTag(objHolder);
            } else objHolder = (ViewHolder) rowView.getTag();

            // The tick icon and dark overlay are reapplied on every bind, because a recycled cell
            // may still show another position's state.
            if (booleanArray.get(position)) {

                objHolder.mCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
                objHolder.picture1.setBackgroundColor(Color.parseColor("#55000000"));

            } else {

                objHolder.mCheckBox.setBackgroundResource(0);
                objHolder.picture1.setBackgroundColor(ChooseVideos.this.getResources().getColor(android.R.color.transparent));

            }

            String mCurentPath = mList.get(position);
            // The path tag lets GetthumbnailTask find the cell that currently shows this path with
            // findViewWithTag. A recycled cell gets the new path's tag, so an older task for
            // another path can't paint it.
            objHolder.folderpicture.setTag(mCurentPath);

            try {
                // There are three cases. A cached bitmap is shown directly. A key mapped to null
                // (task still running) sets a null bitmap, which clears the recycled image. A
                // missing key starts a task and stores the null placeholder.
                if (bitmapArray.containsKey(mCurentPath)) {
                    objHolder.folderpicture.setImageBitmap(bitmapArray.get(mCurentPath));
                } else {

                    new GetthumbnailTask(objHolder.folderpicture).execute(mCurentPath);
                    bitmapArray.put(mCurentPath, null);
                }


            } catch (Exception e) {
                e.printStackTrace();

            }
            // The listener is replaced on every bind, so the captured position is the one the cell
            // shows now. The flag is read at click time, the clicked cell's icon and overlay are
            // changed directly without rebinding, and then the inverted flag is stored.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = booleanArray.get(position);
                    ImageButton mImageButton = (ImageButton) v.findViewById(R.id.rememberMeCheckBox);

                    ImageView picture1 = (ImageView) v.findViewById(R.id.picture1);

                    if (checked) {
                        mImageButton.setBackgroundResource(0);
                        picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                    }

                    if (!checked) {
                        mImageButton.setBackgroundResource(R.drawable.iv_check_selected);

                        picture1.setBackgroundColor(Color.parseColor("#55000000"));
                    }


                    booleanArray.put(position, !checked);
                    // For example, ticking two videos and unticking one leaves a count of 1 and
                    // the label stays "hide". Unticking the last one switches the label to
                    // "unhide".
                    if (getCheckedCountForTextView() > 0) {
                        lockImagebutton.setText(R.string.hide);
                    } else {
                        lockImagebutton.setText(R.string.unhide);
                    }
                }
            });

            return rowView;
        }

    }

    /**
     * mkdirs also creates missing parent folders. Its boolean result is ignored, so a failure here
     * only surfaces later as failed renames.
     */
    public void createImageDir() {
        File dir = new File(hideVideo);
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
     * Moves the given paths on a background thread, publishes "moved/total" progress to a dialog,
     * and closes the activity when done.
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
                // The dialog is built on the main thread before the background work starts;
                // onProgressUpdate and onPostExecute both use this field.
                loading = new ProgressDialog(ChooseVideos.this);
                loading.setMessage("Encryption Videos... ");
                loading.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The total is taken once, so progress reads like "2/5" after the second successful
            // move of five.
            int sizeOfVideo = mTempArry.size();

            int moveSuccessful = 0;
            MediaDB db = new MediaDB(ChooseVideos.this);
            db.open();
            for (int i = 0; i < mTempArry.size(); i++) {
                File oldfile = new File(mTempArry.get(i));
                // If the plain name is taken, the loop below tries numbered names: with "clip.mp4"
                // already present it tries "1_clip.mp4", then "2_clip.mp4", until one is free.
                File newfile = new File(hideVideo + oldfile.getName());
                // A hidden video of the same name (from another folder) stays: this one takes a numbered name
                for (int n = 1; newfile.exists(); n++) newfile = new File(hideVideo + n + "_" + oldfile.getName());
                Log.d("new path", " " + newfile.getPath());
                // renameTo can fail, for example across filesystems. A failed file stays where it
                // was, adds to count and publishes no progress, so the final message can read
                // below the total.
                if (oldfile.renameTo(newfile)) {
                    Log.e("file moved", "true " + newfile.getPath());
                    try {
                        ContentResolver contentResolver = getContentResolver();
                        // The database row pairs the hidden file name with the original full path.
                        // If insertVideo throws, the media store delete after it is skipped, but
                        // the move is still counted.
                        db.insertVideo(newfile.getName(), oldfile.getPath());
                        contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{oldfile.getPath()});
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    moveSuccessful = moveSuccessful + 1;
                    publishProgress(moveSuccessful + "/" + sizeOfVideo);
                } else {
                    count++;
                    Utils.saveIntegerToUserDefaults(getApplicationContext(), "videos_count", count);
                    continue;
                }

            }
            // The database stays open for the whole loop and is closed once after the last file.
            db.close();


            // From KitKat on, apps can't send ACTION_MEDIA_MOUNTED, so a scan-file request for the
            // storage root is sent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                intent.setData(uri);
                ChooseVideos.this.sendBroadcast(intent);
            } else {
                ChooseVideos.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // values[0] is the "moved/total" string from publishProgress.
            loading.setMessage(values[0] + "  Encrypt Videos... ");

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (loading.isShowing()
                        )
                    loading.dismiss();
            } catch (Exception e) {

            }

            // This runs whether or not every move succeeded, so RESULT_OK doesn't tell the caller
            // how many files moved.
            VideoLockfragment.isPefresh = true;
            setResult(RESULT_OK);
            ChooseVideos.this.finish();
            Toast.makeText(ChooseVideos.this, "Videos Encryption Done", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The ImageView passed to the constructor is replaced by a tag lookup in onPostExecute, so
     * only the cell that shows the path at that moment is painted.
     */
    private class GetthumbnailTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageViewReference;
        String key;

        public GetthumbnailTask(ImageView imageView) {
            imageViewReference = imageView;
        }


        @Override
        protected Bitmap doInBackground(String... params) {

            key = params[0];

            Bitmap bitmap = generateThum(params[0]);

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The cache is only touched on the main thread; the bitmap goes to the cell now showing this video
            bitmapArray.put(key, bitmap);
            // If the cell has since been rebound to another path, the lookup returns null and only
            // the cache is updated; the next bind of this path picks the bitmap up from there.
            imageViewReference = (ImageView) gridView.findViewWithTag(key);
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {
                imageViewReference.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Shown only on the first hide. Only OK starts LockAsync; closing the dialog another way moves
     * nothing, although the first-use flag is already saved.
     */
    private void addMessageDailogue(final ArrayList<String> mTempArry) {

        final Dialog dialog = new Dialog(ChooseVideos.this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dailogue_hidden);
        TextView tvOK = (TextView) dialog.findViewById(R.id.tvOK);


        tvOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                createImageDir();
                // The task starts before the ad is requested to show, so files keep moving behind
                // the interstitial.
                LockAsync l = new LockAsync(mTempArry);
                l.execute((Void[]) null);

                // Show admob ads.
                showAdmobInterstitial();

            }
        });

        dialog.show();
    }

    /**
     * Function for creating admob view.
     */
    private void callAdmobAdsView() {
        mInterstitialAdMob = new InterstitialAd(this);
        // The ad unit id is read from preferences through Common, under a key obtained from
        // SecureEnvironment.
        mInterstitialAdMob.setAdUnitId(Common.getPrefString(this, SecureEnvironment.getString("admob_inter")));

        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Code to be executed when the user has left the app.
            }

            // Closing an ad requests the next one, so a later dialog confirmation can show a fresh
            // interstitial.
            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.
                loadAdmobAd();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // Code to be executed when an impression is recorded
                // for an ad.
            }

        };
        mInterstitialAdMob.setAdListener(adListener);
    }


    /**
     * A load is requested only when the ad object exists and holds no loaded ad, so an ad that is
     * ready is never replaced.
     */
    private void loadAdmobAd() {
        // Load a new interstitial.
        if (mInterstitialAdMob != null) {
            if (!mInterstitialAdMob.isLoaded()) {
                AdRequest interstitialRequest = new AdRequest.Builder()
                        .build();
                mInterstitialAdMob.loadAd(interstitialRequest);
            }
        }
    }

    private void showAdmobInterstitial() {
        // An ad is shown only when Common.isApproved is set and an ad has already loaded.
        // Otherwise nothing is shown, and the code does not wait for a load.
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
