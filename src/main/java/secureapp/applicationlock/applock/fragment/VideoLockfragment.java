/*
 * Shows the videos in the folder named by ChooseVideos.hideVideo as a grid of thumbnails. The user
 * can add videos through the ChooseVideos screen, or long-press to select videos and move them
 * back to where they came from. init binds the views, clears the path list and, once storage
 * permission is granted, runs GetHidenPhotos, which lists the folder in the background and
 * installs an ImageAdapter over the same list. The adapter shares enableSelectionMode and the
 * thumbnail cache with the fragment, and builds missing thumbnails with GetthumbnailTask.
 * Unlockphotos looks up each file's original path in MediaDB, renames it back, registers it with
 * MediaStore and then calls init to rebuild the grid.
 */
package secureapp.applicationlock.applock.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.u.securekeys.SecureEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.WeakHashMap;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.activity.ChooseVideos;
import secureapp.applicationlock.applock.com.appthruster.utils.MediaDB;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.splash.utils.Common;

@SuppressLint("ValidFragment")
public class VideoLockfragment extends Fragment {

    /**
     * Thumbnail cache keyed by file path. A key mapped to null means a thumbnail task has already
     * been started (or produced nothing), so getView does not start another. Because the map is
     * weak, an entry can vanish once its key string is no longer referenced, and the thumbnail is
     * then simply built again.
     */
    WeakHashMap<String, Bitmap> bitmapArray = new WeakHashMap<String, Bitmap>();
    /**
     * Set by a long press. While true, a tap toggles an item's selection instead of playing it. It
     * is cleared when the last item is unchecked and after an unlock finishes.
     */
    public boolean enableSelectionMode = false;
    /**
     * The two request codes tell onRequestPermissionsResult what to resume after a grant: this one
     * reopens the video chooser, while 135 reloads the hidden list.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 126;
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 135;
    /**
     * Progress dialog shared by the three main-thread callbacks of Unlockphotos.
     */
    ProgressDialog loading = null;
    ImageButton addButton;
    GridView gridView;
    ImageAdapter imageAdapter;
    /**
     * Filled on a background thread by GetHidenPhotos and then handed by reference to ImageAdapter
     * as its mList. init replaces it with a fresh empty list on every rebuild.
     */
    ArrayList<String> photosPaths;
    TextView tvnodata, tvnodata1;
    RelativeLayout lay_nodata;
    ImageView ivnodData;
    Activity activity;
    Button unlockImagebutton;
    CardView cardview;
    View view;
    /**
     * Static flag read in onStart: when it is true there, the whole screen is rebuilt through init
     * and the flag is cleared. onCreateView resets it to false.
     */
    public static boolean isPefresh;

    /**
     * The activity passed in is used for every context need: dialogs, preferences, the content
     * resolver, broadcasts and the database opened in the background task.
     */
    @SuppressLint("ValidFragment")
    public VideoLockfragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * The layout is inflated before anything else because showBanner and init look up views inside
     * it. initAdmobFullAd must run before loadAdmobAd, which does nothing while the interstitial
     * is null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lockphoto, container, false);

        isPefresh = false;

        initAdmobFullAd();
        loadAdmobAd();
        showBanner();
        init();

        return view;
    }

    /**
     * Rebuilds the screen state and is called from onCreateView, from onStart when isPefresh is
     * set, and after an unlock. Each call starts from a new empty path list so entries are not
     * doubled, and re-registers the click listeners, which replace the earlier ones.
     */
    public void init() {

        ((AppCompatActivity) activity).getSupportActionBar().setTitle("Video Vault");


        lay_nodata = (RelativeLayout) view.findViewById(R.id.lay_nodata);
        ivnodData = (ImageView) view.findViewById(R.id.ivnodData);
        tvnodata = (TextView) view.findViewById(R.id.tvnodata);
        tvnodata1 = (TextView) view.findViewById(R.id.tvnodata1);
        addButton = (ImageButton) view.findViewById(R.id.addImageButton);
        cardview = (CardView) view.findViewById(R.id.cardview);
        unlockImagebutton = (Button) view.findViewById(R.id.unlockImagebutton);


        gridView = (GridView) view.findViewById(R.id.gridview);


        photosPaths = new ArrayList<>();


        unlockImagebutton.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);

        tvnodata.setText("Protect your private videos");
        tvnodata1.setText("Press + to add some videos");


        // Without the permission this only fires the request and returns false; the listing then
        // starts from onRequestPermissionsResult once the user grants it.
        if (Grant_Permission()) {

            new GetHidenPhotos().execute();

        }


        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Grant_Permission1()) {

                    // The chooser is started on the host activity with request code 13, so its
                    // result is delivered to the activity's onActivityResult. The interstitial is
                    // shown right after launching, but only if one is already loaded.
                    activity.startActivityForResult(new Intent(activity, ChooseVideos.class), 13);


                    showAdmobInterstitial();


                }
            }
        });


        unlockImagebutton.setOnClickListener(new View.OnClickListener() {
            ArrayList<String> mTempArry;

            @Override
            public void onClick(View v) {
                // imageAdapter stays null until a load finds at least one file, so a tap before
                // that does nothing.
                if (imageAdapter != null) {
                    mTempArry = imageAdapter.getCheckedItems();

                    // An empty selection only shows a toast and starts no task.
                    if (mTempArry.size() > 0) {

                        new Unlockphotos(mTempArry).execute();


                    } else {
                        Toast.makeText(activity, "Select at least one photo", Toast.LENGTH_LONG).show();

                    }
                }
            }
        });

    }

    /**
     * Returns true only if write access to external storage is already granted. Otherwise it asks
     * with code 135 and returns false, and the caller's work resumes in
     * onRequestPermissionsResult.
     */
    public boolean Grant_Permission() {

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            return true;

        } else {

            //If the app has not the permission then asking for the permission


            requestPermissions(

                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},

                    REQUEST_CODE_ASK_PERMISSIONS);

            return false;

        }


    }

    /**
     * Same check as Grant_Permission, but it asks with code 126, so a grant resumes by opening the
     * video chooser instead of loading the list.
     */
    public boolean Grant_Permission1() {

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            return true;

        } else {

            //If the app has not the permission then asking for the permission
            requestPermissions(

                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},

                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

            return false;

        }


    }

    /**
     * When the stored videos_count is above zero, a dialog quotes that count. Pressing OK resets
     * it to 0 so the notice is not repeated. Closing the dialog any other way leaves the count in
     * place, so the notice shows again on the next start.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (Utils.getIntegerFromUserDefaults(activity, "videos_count") > 0) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(activity.getResources().getString(R.string.app_name));
            alertDialog.setMessage("Please move  " + Utils.getIntegerFromUserDefaults(activity, "videos_count") + " videos to internal storage.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.saveIntegerToUserDefaults(activity, "videos_count", 0);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        if (isPefresh) {
            init();
            isPefresh = false;
        }
    }

    /**
     * Builds a micro-kind video frame, crops and scales it to 80x80, and lets extractThumbnail
     * recycle the intermediate frame. If the video cannot be decoded, the exception is caught and
     * null is returned, which callers treat as no thumbnail.
     */
    public Bitmap generateThum(String mediapath) {
        Bitmap img = null;
        try {


            img = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(mediapath,
                    MediaStore.Images.Thumbnails.MICRO_KIND), 80, 80,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);


            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            img.compress(Bitmap.CompressFormat.JPEG, 20, stream);
            return img;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Creates the directory and any missing parents when the path is absent or is not a directory.
     * The outcome is only printed, so a failure does not stop the caller; the following rename
     * then fails and the video stays hidden.
     */
    public void createdir(String path) {

        File file = new File(path);

        boolean exists = file.exists();
        if (!exists || !file.isDirectory()) {
            boolean success;
            try {
                success = file.mkdirs();
                if (success) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request asks for one permission, so a grant is exactly one granted result. A
        // denial, or an empty result array, silently drops the pending action.
        switch (requestCode) {

            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    activity.startActivityForResult(new Intent(activity, ChooseVideos.class), 13);

                }
                return;
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    new GetHidenPhotos().execute();

                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Moves the given hidden video paths back out of the hidden folder, updating the media store
     * and MediaDB as it goes, with a progress dialog shown on the main thread.
     */
    public class Unlockphotos extends AsyncTask<Void, String, Void> {
        ArrayList<String> mTempArry;

        public Unlockphotos(ArrayList<String> mTempArry) {
            this.mTempArry = mTempArry;
        }

        protected void onPreExecute() {

            super.onPreExecute();
            // If the dialog cannot be created or shown, the error is swallowed and the move still
            // runs.
            try {
                loading = new ProgressDialog(activity);
                loading.setMessage("Decrypt Videos... ");
                loading.show();
            } catch (Exception e) {
            }

        }

        protected Void doInBackground(Void... v) {

            int mFilecount; // total number of files, shown as 'count/total' in the progress

            mFilecount = mTempArry.size();


            int count = 0;
            MediaDB dbvideo = new MediaDB(activity);
            dbvideo.open();
            for (int i = 0; i < mTempArry.size(); i++) {


                File fdelete = new File(mTempArry.get(i));
                // The original location is looked up by the hidden file's name alone, so the
                // lookup depends on that name being the key stored in MediaDB.
                String oldPaht = dbvideo.originalPathVideo(fdelete.getName());
                String path;

                // With no record, the video goes to the root of external storage.
                if (TextUtils.isEmpty(oldPaht)) {

                    path = Environment.getExternalStorageDirectory().getPath();

                } else {

                    path = new File(oldPaht).getParent();

                }


                createdir(path);
                // The video takes back its original name; without a record it keeps the hidden one.
                File newFile1 = new File(path + "/" + (TextUtils.isEmpty(oldPaht) ? fdelete.getName() : new File(oldPaht).getName()));


                // renameTo reports success with a boolean rather than an exception. On failure the
                // file stays hidden, its database record is kept and the count does not advance;
                // for example, with three selected and one failing, the progress ends at 2/3.
                if (fdelete.renameTo(newFile1)) {
                    ContentValues values = new ContentValues();
                    // Registers the restored file with MediaStore under its new path, with
                    // DATE_TAKEN taken from the file's last-modified time in milliseconds.
                    values.put(MediaStore.Video.Media.DATA, newFile1.getPath());
                    values.put(MediaStore.Video.Media.DATE_TAKEN, newFile1.lastModified());
                    activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    activity.getContentResolver().
                            notifyChange(Uri.parse("file://" + newFile1.getPath()), null);
                    count++;
                    publishProgress("" + count + "/" + mFilecount);
                    // The database record is removed only after a successful move, so a failed
                    // video can still be restored to its original place later.
                    dbvideo.deletePathVideo(fdelete.getName());
                }
            }
            dbvideo.close();


            // After all renames, a media scan is requested for the external storage root. Versions
            // before KitKat use the media-mounted broadcast instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);

                activity.sendBroadcast(mediaScanIntent);

            } else {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

            }


            return null;
        }

        /**
         * Runs on the main thread with strings from publishProgress; for example, 2/3 becomes "2/3
         * Decrypted Videos... ".
         */
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            loading.setMessage("" + progress[0] + " Decrypted Videos... ");
        }

        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // The dismissal is guarded because the dialog may not be showing, or may never have
            // been created, if onPreExecute failed.
            try {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            } catch (Exception e) {
            }
            // Rebuilds the list from the hidden folder, so the unlocked videos disappear and the
            // add and unlock buttons reset; selection mode ends with the selection.
            enableSelectionMode = false;
            init();
            Toast.makeText(activity, "Videos Decryption Done", Toast.LENGTH_LONG).show();

        }

    }


    /**
     * Per-cell views cached in the cell's tag: folderpicture shows the thumbnail, mCheckBox the
     * check mark, and picture1 the overlay that is darkened when the cell is selected.
     */
    static class ViewHolder {
        ImageView folderpicture;
        ImageButton mCheckBox;
        ImageView picture1;

    }

    /**
     * Grid adapter over the hidden video paths. It keeps selection state by position and uses the
     * fragment's shared selection flag, thumbnail cache and buttons.
     */
    public class ImageAdapter extends ArrayAdapter<String> {
        public LayoutInflater mInflater;
        public Context mContext;
        /**
         * Selection is stored by position, not by path. It stays correct only while mList keeps
         * its order, and each newly built adapter starts with nothing selected.
         */
        SparseBooleanArray booleanArray;
        public ArrayList<String> mList = new ArrayList<String>();

        public ImageAdapter(Context context, int layout, ArrayList<String> mList) {
            super(context, layout, mList);
            booleanArray = new SparseBooleanArray();
            this.mContext = context;
            this.mInflater = LayoutInflater.from(mContext);
            // mList is the very list passed in, so it is the fragment's photosPaths and not a
            // copy.
            this.mList = mList;

        }

        /**
         * Returns the selected paths in grid order by scanning every position; the result is empty
         * when nothing is checked.
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> mTempArry = new ArrayList<String>();

            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    mTempArry.add(mList.get(i));

                }
            }


            return mTempArry;
        }

        public Integer getCheckedcounts() {
            Integer count = 1;

            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {

                    count++;

                }
            }
            return count;
        }

        /**
         * Counts the selected positions with a full scan of the list; the click handler calls it
         * after every toggle.
         */
        public Integer getCheckedCountForTextView() {
            Integer count = 0;


            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {

                    count++;

                }
            }


            return count;
        }

        public int getCount() {
            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.imagegrid, null);
                holder = new ViewHolder();
                holder.folderpicture = (ImageView) convertView.findViewById(R.id.picture);
                holder.mCheckBox = (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
                holder.picture1 = (ImageView) convertView.findViewById(R.id.picture1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            // Selection visuals are reapplied on every bind because cells are recycled and may
            // still show another item's state.
            if (booleanArray.get(position)) {
                holder.mCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
                // A translucent black overlay marks the cell as selected.
                holder.picture1.setBackgroundColor(Color.parseColor("#55000000"));
            } else {
                holder.mCheckBox.setBackgroundResource(0);
                holder.picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            String key = mList.get(position);
            // The path is stored as the ImageView's tag so GetthumbnailTask can later find
            // whichever cell is showing this path.
            holder.folderpicture.setTag(key);

            try {


                // There are three cases. A cached bitmap is shown directly. A null placeholder
                // also takes this branch and clears the recycled image. An absent key starts a
                // task and stores null, so rebinding the same cell does not start a second task.
                if (bitmapArray.containsKey(key)) {

                    holder.folderpicture.setImageBitmap(bitmapArray.get(key));
                } else {
                    new GetthumbnailTask(holder.folderpicture).execute(key);
                    bitmapArray.put(key, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The listeners are created again on each bind so they capture this bind's position
            // rather than the one the recycled cell had before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In selection mode a tap flips this position's flag, updates the check mark
                    // and overlay, and swaps the add and unlock buttons according to how many
                    // items remain selected.
                    if (enableSelectionMode) {


                        boolean b = booleanArray.get(position);

                        ImageButton mcheckbox = (ImageButton) v.findViewById(R.id.rememberMeCheckBox);
                        ImageView bg = (ImageView) v.findViewById(R.id.picture1);

                        if (b) {


                            mcheckbox.setBackgroundResource(0);
                            bg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }

                        if (!b) {
                            mcheckbox.setBackgroundResource(R.drawable.iv_check_selected);
                            bg.setBackgroundColor(Color.parseColor("#55000000"));
                        }


                        booleanArray.put(position, !b);

                        // Unchecking the last item ends selection mode, so the next tap plays a
                        // video again.
                        if (getCheckedCountForTextView() == 0) {
                            enableSelectionMode = false;

                        }
                        if (getCheckedCountForTextView() > 0) {
                            addButton.setVisibility(View.GONE);
                            unlockImagebutton.setVisibility(View.VISIBLE);
                        } else {

                            unlockImagebutton.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                        }


                    } else {
                        // Outside selection mode the video is opened through the FileProvider
                        // whose authority is the package name plus ".provider". The read grant
                        // flag lets the receiving player open the content URI.
                        Uri videoURI = FileProvider.getUriForFile(activity,
                                activity.getApplicationContext().getPackageName() + ".provider",
                                new File(mList.get(position)));
                        Intent intent = new Intent(Intent.ACTION_VIEW, videoURI);
                        intent.setDataAndType(videoURI, "video/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }
                }
            });
            // The long press turns on selection mode and then performs a click, so the pressed
            // cell is selected at once. Returning true stops a normal click from following the
            // long press.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    enableSelectionMode = true;
                    v.performClick();
                    return true;
                }
            });
            return convertView;
        }

    }

    /**
     * Builds one thumbnail off the main thread, caches it under its path and shows it in the
     * ImageView now showing that path (the grid recycles cells).
     */
    private class GetthumbnailTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The view passed to the constructor is overwritten in onPostExecute by a fresh tag
         * lookup, because the original cell may by then show a different path.
         */
        private ImageView imageViewReference;
        String key;

        public GetthumbnailTask(ImageView imageView) {
            this.imageViewReference = imageView;

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // The path is kept so onPostExecute can file the result under the same key.
            key = params[0];
            Bitmap bitmapTemp = generateThum(params[0]);

            return bitmapTemp;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Replaces the null placeholder on the main thread, so views bound after this point take
            // the cached bitmap directly. A failed thumbnail stays null in the map and is not retried.
            bitmapArray.put(key, bitmap);
            // The lookup returns null when no cell on screen currently shows this path; the bitmap
            // is then only cached and is shown on a later bind.
            imageViewReference = (ImageView) gridView.findViewWithTag(key);
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {

                if (bitmap != null) {
                    imageViewReference.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Lists the hidden video folder in the background, then on the main thread shows either the
     * grid or the empty-state view.
     */
    public class GetHidenPhotos extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            File hiddenFolder = new File(ChooseVideos.hideVideo);

            // listFiles gives null when the folder is missing or is not a directory, which leaves
            // the list empty and leads to the empty-state view.
            File[] pictureArr = hiddenFolder.listFiles();


            if (null != pictureArr) {
                for (File file : pictureArr) {
                    // Every entry is appended, in whatever order listFiles returns, to the list
                    // that init has just replaced.
                    photosPaths.add(file.getPath());
                    Log.d("333", file.getPath());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Each successful load builds a new adapter, which resets all selections and rebinds
            // every cell.
            if (photosPaths.size() > 0) {
                lay_nodata.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                cardview.setVisibility(View.VISIBLE);
                imageAdapter = new ImageAdapter(activity, R.layout.imagegrid, photosPaths);
                gridView.setAdapter(imageAdapter);
            } else {
                cardview.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                lay_nodata.setVisibility(View.VISIBLE);
                ivnodData.setBackgroundResource(R.drawable.ic_shield);
            }
        }
    }

    /**
     * Adds a smart banner to the adMobView container only when Common.isApproved is set. The unit
     * id is read through Common.getPrefString under a name supplied by SecureEnvironment.
     */
    private void showBanner() {
        if (Common.isApproved) {
            AdView mAdView = new AdView(getActivity());
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(Common.getPrefString(getActivity(), SecureEnvironment.getString("admob_banner")));
            RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.adMobView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            adContainer.addView(mAdView);
        }
    }

    /**
     * Creates the interstitial and reads its unit id the same way as the banner. The listener's
     * only effect is to request a new ad once a shown one is closed, so the next add tap can show
     * it.
     */
    private void initAdmobFullAd() {
        mInterstitialAdMob = new InterstitialAd(getActivity());
        mInterstitialAdMob.setAdUnitId(Common.getPrefString(getActivity(), SecureEnvironment.getString("admob_inter")));
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

            }

            @Override
            public void onAdClosed() {
                // Load the next interstitial once this one is closed.

                loadAdmobAd();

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

    /**
     * A new request is made only when no ad is loaded yet, so repeated calls do not replace a
     * ready ad.
     */
    private void loadAdmobAd() {
        if (mInterstitialAdMob != null && !mInterstitialAdMob.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAdMob.loadAd(adRequest);

        }
    }

    /**
     * Shows the interstitial only when Common.isApproved is set and an ad has already finished
     * loading; otherwise it does nothing and does not wait.
     */
    private void showAdmobInterstitial() {
        if (Common.isApproved) {
            if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.show();
            }
        }
    }

    /**
     * Null until initAdmobFullAd runs from onCreateView, which is why the load and show methods
     * check it first.
     */
    private InterstitialAd mInterstitialAdMob;
}
