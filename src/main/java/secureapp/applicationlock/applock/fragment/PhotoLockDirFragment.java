/*
 * Shows the files in the hidden-photo folder (ChoosePhotos.hideImage) as a selectable image grid
 * and moves chosen photos back to their recorded original locations. init binds the views and,
 * once write-storage permission is held, starts GetHidenPhotos, which fills photosPaths off the
 * main thread and then builds ImageAdapter. If permission is missing, onRequestPermissionsResult
 * starts that load after the user grants it. A long press enters selection mode, which swaps the
 * add button for the unlock button. Unlockphotos then moves each checked file, registers it with
 * MediaStore, drops its MediaDB record and calls init again to rebuild the grid.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.u.securekeys.SecureEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.activity.ChoosePhotos;
import secureapp.applicationlock.applock.activity.FullScreenImage;
import secureapp.applicationlock.applock.com.appthruster.utils.MediaDB;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.splash.utils.Common;

/**
 * The constructor takes the host Activity, and most calls use that field in place of
 * getActivity(). ValidFragment is the lint check for fragments without a usable default
 * constructor, which this class lacks.
 */
@SuppressLint("ValidFragment")
public class PhotoLockDirFragment extends Fragment {


    ImageButton addButton;
    Button unlockImagebutton;

    RelativeLayout lay_nodata;

    View view;
    RelativeLayout layout;

    GridView gridView;
    ArrayList<String> photosPaths;
    ImageAdapter imageAdapter;
    CardView cardview;

    /**
     * When true, a tap toggles a cell's check state instead of opening FullScreenImage. A long
     * press sets it; it is cleared when the checked count drops to zero and after an unlock.
     */
    public boolean enableSelectionMode = false;
    /**
     * Public static flag: when onStart finds it true, it reruns init and clears it. onCreateView
     * clears it so a freshly created view is not loaded a second time.
     */
    public static boolean isPefresh;

    private InterstitialAd mInterstitialAdMob;
    Activity activity;
    /**
     * The two request codes tell onRequestPermissionsResult which action to resume: 135 reloads
     * the grid and 126 opens ChoosePhotos.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 126;
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 135;

    public PhotoLockDirFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because init and showBanner look up child views through it after this
        // method returns.
        view = inflater.inflate(R.layout.fragment_lockphoto, container, false);
        isPefresh = false;

        // The interstitial must exist before loadAdmobAd runs, since loadAdmobAd does nothing
        // while mInterstitialAdMob is null.
        initAdmobFullAd();
        loadAdmobAd();
        showBanner();
        init();
        return view;
    }


    /**
     * Rebinds every view and starts from a new, empty photosPaths, so a repeated call discards the
     * previous list. The grid is only refilled when GetHidenPhotos finishes.
     */
    public void init() {
        ((AppCompatActivity) activity).getSupportActionBar().setTitle("Photo Vault");
        lay_nodata = (RelativeLayout) view.findViewById(R.id.lay_nodata);
        layout = (RelativeLayout) view.findViewById(R.id.layout);
        addButton = (ImageButton) view.findViewById(R.id.addImageButton);
        unlockImagebutton = (Button) view.findViewById(R.id.unlockImagebutton);
        gridView = (GridView) view.findViewById(R.id.gridview);
        cardview = (CardView) view.findViewById(R.id.cardview);
        // A new list on each call matters because GetHidenPhotos appends to whatever list this
        // field holds; reusing the old one would duplicate every entry.
        photosPaths = new ArrayList<String>();


        // Starts in the non-selection layout: add visible, unlock hidden.
        unlockImagebutton.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);

        // Grant_Permission returns false after asking, so in that case the load waits for
        // onRequestPermissionsResult with REQUEST_CODE_ASK_PERMISSIONS.
        if (Grant_Permission()) {
            GetHidenPhotos getHidenPhotos = new GetHidenPhotos();
            getHidenPhotos.execute();
        }


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Grant_Permission1()) {

                    Intent intent = new Intent(activity,
                            ChoosePhotos.class);

                    // Started on the host activity with request code 12, so the result goes to the
                    // activity's onActivityResult, not to this fragment.
                    activity.startActivityForResult(intent, 12);
                    // Shows the interstitial only if one has already loaded; otherwise nothing
                    // happens.
                    showAdmobInterstitial();
                }
            }
        });

        unlockImagebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // imageAdapter stays null until a load finds at least one photo.
                if (null != imageAdapter) {

                    ArrayList<String> selectedPhotos = imageAdapter.getCheckedItems();
                    if (selectedPhotos.size() > 0) {

                        Unlockphotos unlockphotos = new Unlockphotos(selectedPhotos);
                        unlockphotos.execute();

                    } else {
                        Toast.makeText(activity, "Select at least one photo", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE and, when it is missing, asks through the fragment's
     * requestPermissions so the answer reaches this fragment's onRequestPermissionsResult. It
     * differs from Grant_Permission1 only in the request code.
     */
    public boolean Grant_Permission() {
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_ASK_PERMISSIONS);
        return false;
    }


    /**
     * Same check as Grant_Permission, but with REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, so a later
     * grant opens ChoosePhotos instead of reloading the grid.
     */
    public boolean Grant_Permission1() {
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("onstart", "true");
        // photo_count is a stored integer. While it is positive, each onStart shows this dialog,
        // and pressing OK resets the count to 0 so the prompt stops.
        if (Utils.getIntegerFromUserDefaults(activity, "photo_count") > 0) {

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().
                    getString(R.string.app_name));
            builder.setMessage("Please move" + Utils.getIntegerFromUserDefaults(activity, "photo_count") + "  " + "photos to internal storage.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Utils.saveIntegerToUserDefaults(activity, "photo_count", 0);

                    dialog.dismiss();
                }
            }).show();

        }
        // Reloads the grid when the static flag was raised while the fragment was not started.
        if (isPefresh) {
            init();
            isPefresh = false;
        }

    }

    /**
     * Lists the hidden folder on a background thread and appends each entry's full path to
     * photosPaths. The adapter is built on the main thread afterwards. File.listFiles gives no
     * guaranteed order, so the grid order follows whatever the file system returns.
     */
    public class GetHidenPhotos extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            File filesFolder = new File(ChoosePhotos.hideImage);
            File[] listFile = filesFolder.listFiles();

            // listFiles returns null when the folder does not exist or cannot be read, which
            // leaves the list empty and shows the no-data layout.
            if (null != listFile) {
                for (File file : listFile) {
                    photosPaths.add(file.getPath());
                    Log.d("333", file.getPath());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Switches between the grid and the empty-state layout, based on whether any file was
            // found.
            if (photosPaths.size() > 0) {
                lay_nodata.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                cardview.setVisibility(View.VISIBLE);
                // The adapter is given photosPaths itself, so its mList and the fragment's list
                // are the same object.
                imageAdapter = new PhotoLockDirFragment.ImageAdapter(activity, R.layout.imagegrid, photosPaths);
                gridView.setAdapter(imageAdapter);
            } else {
                cardview.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                lay_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Caches the three child views of a grid cell in the cell's tag, so a recycled cell skips the
     * findViewById lookups.
     */
    static class ViewHolder {

        ImageView folderpicture;
        ImageButton mCheckBox;
        ImageView picture1;
    }

    /**
     * Keeps check state keyed by position in a SparseBooleanArray. Positions stay meaningful only
     * while mList is unchanged, which holds until init replaces the adapter.
     */
    public class ImageAdapter extends ArrayAdapter<String> {

        /**
         * Positions never put here read as false, so every cell starts unchecked.
         */
        SparseBooleanArray booleanArray = new SparseBooleanArray();
        ArrayList<String> mList = new ArrayList<>();
        Context mContext;
        LayoutInflater mInflater;

        public ImageAdapter(Context context, int resourceId, ArrayList<String> list) {
            super(context, resourceId, list);
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mList = list;
        }

        /**
         * Returns checked paths in list order; for example, with [a, b, c] and positions 0 and 2
         * checked, it returns [a, c].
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
            Integer c = 1;
            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    ++c;
                }
            }
            return c;
        }

        /**
         * Counts checked positions. The click handler uses this count to end selection mode and to
         * swap the add and unlock buttons.
         */
        public Integer getCheckedCountForTextView() {
            Integer c = 0;
            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    ++c;
                }
            }
            return c;
        }

        public int getCount() {
            return mList.size();
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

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
            // The check look is reapplied on every bind because a recycled cell still shows the
            // state of the position it displayed before.
            if (booleanArray.get(position)) {
                holder.mCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
                holder.picture1.setBackgroundColor(Color.parseColor("#55000000"));
            } else {
                holder.mCheckBox.setBackgroundResource(0);
                holder.picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            try {
                Glide.with(mContext).load("file://" + mList.get(position)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.iv_photo_back)).into(holder.folderpicture);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener captures this bind's position, so it is replaced on each bind to keep
            // recycled cells pointing at their current item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enableSelectionMode) {

                        // Reads the old state, redraws the tapped cell directly instead of calling
                        // notifyDataSetChanged, then stores the flipped value.
                        boolean temp = booleanArray.get(position);
                        ImageButton mCheckBox = (ImageButton) v.findViewById(R.id.rememberMeCheckBox);

                        ImageView picture1 = (ImageView) v.findViewById(R.id.picture1);
                        if (temp) {
                            mCheckBox.setBackgroundResource(0);
                            picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }

                        if (!temp) {
                            mCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
                            picture1.setBackgroundColor(Color.parseColor("#55000000"));
                        }
                        booleanArray.put(position, !temp);
                        int counts = getCheckedCountForTextView();

                        // Unchecking the last item ends selection mode, so the next tap opens the
                        // full-screen view again.
                        if (counts == 0) {
                            enableSelectionMode = false;
                        }

                        if (counts > 0) {
                            addButton.setVisibility(View.GONE);
                            unlockImagebutton.setVisibility(View.VISIBLE);
                        } else {

                            unlockImagebutton.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Passes the whole path list plus the tapped index. The call is the
                        // fragment's startActivityForResult, so request code 1 comes back to this
                        // fragment.
                        Intent intent = new Intent(mContext, FullScreenImage.class);
                        intent.putExtra("MediaObjects", mList);
                        intent.putExtra("Position", position);
                        startActivityForResult(intent, 1);

                    }
                }
            });


            // A long press turns on selection mode and selects the pressed item
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    enableSelectionMode = true;
                    // performClick runs the click handler above with selection mode already on, so
                    // the pressed cell toggles. Returning true consumes the long press so no extra
                    // click follows.
                    v.performClick();
                    return true;
                }
            });

            return convertView;
        }

    }


    /**
     * Moves each selected hidden file back to its recorded location, or to the external storage
     * root when no record exists. It shows progress as "done/total" and rebuilds the grid when
     * finished.
     */
    public class Unlockphotos extends AsyncTask<Void, String, Void> {

        ArrayList<String> mTempArry = new ArrayList<String>();

        public Unlockphotos(ArrayList<String> addPath) {
            mTempArry = addPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // loading is a fragment field so onProgressUpdate and onPostExecute can reach it.
                // Exceptions while creating or showing the dialog are swallowed.
                loading = new ProgressDialog(activity);
                loading.setMessage("Decrypt Photos... ");
                loading.show();
            } catch (Exception e) {

            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            int total = mTempArry.size();
            // One MediaDB connection serves the whole loop and is closed after it.
            MediaDB helper = new MediaDB(activity);
            helper.open();
            int done = 0;
            for (int i = 0; i < mTempArry.size(); i++) {

                File fileImage = new File(mTempArry.get(i));

                Log.e("old path", "" + mTempArry.get(i));

                // The lookup key is the hidden file's name; an empty result means no record and
                // selects the fallback directory below.
                String orgPath = helper.originalPath(fileImage.getName());
                String parentDir = "";

                Log.e("orgPath", "" + orgPath);

                // Restore to the original folder, or to external storage root if unknown
                if (TextUtils.isEmpty(orgPath)) {
                    parentDir = Environment
                            .getExternalStorageDirectory().getPath();
                } else {
                    parentDir = new File(orgPath).getParent();
                }

                Log.e("parentDir", "" + parentDir);

                // The target directory must exist before renameTo or copyFile can write into it.
                createdir(parentDir);

                // The restored name is the one in orgPath, and the hidden file's own name when there
                // is no record. For example, orgPath "/sdcard/DCIM/a.jpg" gives the target
                // "/sdcard/DCIM/a.jpg" even when the hidden file is "1_a.jpg".
                File nwFilePath = new File(parentDir + "/"
                        + (TextUtils.isEmpty(orgPath) ? fileImage.getName() : new File(orgPath).getName()));
                // renameTo moves the file without copying, but returns false instead of throwing
                // when the move cannot be done.
                boolean success = fileImage.renameTo(nwFilePath);
                if (success) {
                    // Inserts a MediaStore row so the gallery sees the restored file, with
                    // DATE_TAKEN taken from the moved file's modification time.
                    ContentValues values = new ContentValues(5);
                    values.put(MediaStore.Images.ImageColumns.DATA,
                            nwFilePath.getPath());
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
                            nwFilePath.lastModified());
                    activity.getContentResolver()
                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                    activity.getContentResolver().notifyChange(
                            Uri.parse("file://" + nwFilePath.getPath()), null);
                    done = done + 1;
                    // Progress text counts only successful moves; with five selected and the
                    // second done, it sends "2/5".
                    publishProgress(done + "/" + total);
                    // The record is removed only after the move succeeds, so a failed photo keeps
                    // its original-path entry for a later attempt.
                    helper.deletePath(fileImage.getName());
                } else {

                    // Rename failed (e.g. across storage volumes), so copy and delete instead
                    try {
                        // If copyFile throws, the catch skips the rest of this block: the hidden
                        // file, its record and the done count all stay unchanged.
                        copyFile(fileImage, nwFilePath);

                        ContentValues values = new ContentValues(5);
                        values.put(MediaStore.Images.ImageColumns.DATA,
                                nwFilePath.getPath());
                        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
                                nwFilePath.lastModified());
                        activity.getContentResolver()
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        values);
                        activity.getContentResolver().notifyChange(
                                Uri.parse("file://" + nwFilePath.getPath()), null);
                        done = done + 1;
                        publishProgress(done + "/" + total);

                        helper.deletePath(fileImage.getName());
                        // The hidden source is deleted only after the full copy has been written.
                        fileImage.delete();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }

            }
            helper.close();
            // Asks the media scanner to rescan the external storage root: SCAN_FILE from KitKat
            // on, and the MEDIA_MOUNTED broadcast on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://"
                        + Environment.getExternalStorageDirectory());
                intent.setData(contentUri);
                activity.sendBroadcast(intent);
            } else {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://"
                                + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // Runs on the main thread with the string from publishProgress; for example, "2/5"
            // becomes "2/5 Decrypt Photos... ".
            loading.setMessage(values[0]
                    + " Decrypt Photos... ");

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
            // Rebuilds the grid from the hidden folder. This recreates photosPaths and the
            // adapter, so moved photos disappear and the selection (and selection mode) is discarded.
            enableSelectionMode = false;
            PhotoLockDirFragment.this.init();

            Toast.makeText(activity, "Photos Decryption Done", Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * Shared by Unlockphotos' callbacks; it stays null until the first unlock starts.
     */
    ProgressDialog loading = null;

    /**
     * Does nothing when the path already is a directory. Otherwise mkdirs also creates missing
     * parents, and a failure is only printed, so the later rename or copy into it fails instead.
     */
    public void createdir(String path) {
        File fileSingle = new File(path);
        if (fileSingle.exists() && fileSingle.isDirectory()) {

            Log.e("is directory", "true");
        } else {
            try {
                if (fileSingle.mkdirs()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Copies src into dst and returns true, or throws IOException. If the two paths are equal it
     * returns at once, since opening dst for writing would truncate the very file being read.
     */
    private boolean copyFile(File src, File dst) throws IOException {

        if (src.getAbsolutePath().toString()
                .equals(dst.getAbsolutePath().toString())) {
            return true;
        }

        // try-with-resources closes both streams even when a read or write throws. The exception
        // still propagates to the caller.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop; the data moves through a 1 KB
            // buffer.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Each code resumes the action that triggered the request, and only when the single
        // permission was granted. A denial does nothing.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:

                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GetHidenPhotos getHidenPhotos = new GetHidenPhotos();

                    getHidenPhotos.execute();

                }
                break;
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // Unlike the add-button path, no interstitial is shown when ChoosePhotos opens
                // from here.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(activity,
                            ChoosePhotos.class);

                    activity.startActivityForResult(intent, 12);

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns without adding a banner when Common.isApproved is false. Otherwise it builds a smart
     * banner whose ad unit id is read through Common.getPrefString, using a key from
     * SecureEnvironment, and attaches it to the adMobView container.
     */
    private void showBanner() {
        if(!Common.isApproved)return;
        AdView mAdView = new AdView(getActivity());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(Common.getPrefString(getActivity(), SecureEnvironment.getString("admob_banner")));

        //finding ad container
        RelativeLayout containerFrame = (RelativeLayout) view.findViewById(R.id.adMobView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        containerFrame.addView(mAdView);

    }

    /**
     * Creates the interstitial and its listener. The only listener callback with its own work is
     * onAdClosed, which requests the next ad so a later showAdmobInterstitial has one ready.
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
                // ad failed to load
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                // ad opened
            }

            @Override
            public void onAdClosed() {
                // A shown interstitial cannot be shown again, so a new one is requested as soon as
                // it closes.
                loadAdmobAd();
            }

            @Override
            public void onAdLeftApplication() {
                // left application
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
        });
    }

    /**
     * Requests an ad only when none is loaded, so repeated calls do not replace an ad that is
     * ready.
     */
    private void loadAdmobAd() {
        if (mInterstitialAdMob != null
                && !mInterstitialAdMob.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAdMob.loadAd(adRequest);
        }
    }

    /**
     * Shows the interstitial only if approved and already loaded; it never waits for a load.
     */
    private void showAdmobInterstitial() {
        if(!Common.isApproved)return;
        if (mInterstitialAdMob != null) {
            if (mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.show();
            }
        }
    }
}
