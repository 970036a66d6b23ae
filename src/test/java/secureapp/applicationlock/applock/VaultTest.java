/*
 * Robolectric tests drive the photo and video vaults end to end: the Media provider stands in for
 * the media store, put() makes real files under external storage and lists them there, and helpers
 * open SlidingActivity on a vault, click through the chooser and its dialog, and check the hidden
 * folders, the MediaDB records and the store rows. setUp must run before every test to wipe
 * storage, install the provider, grant permissions and make AsyncTasks run inline. hideTwo then
 * unhideFirst form the main round trip. The other tests cover same-named files, thumbnails on
 * recycled cells, an empty selection, missing folders and reminders.
 */
package secureapp.applicationlock.applock;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import secureapp.applicationlock.applock.activity.ChoosePhotos;
import secureapp.applicationlock.applock.activity.ChooseVideos;
import secureapp.applicationlock.applock.activity.FullScreenImage;
import secureapp.applicationlock.applock.com.appthruster.utils.MediaDB;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.slidingnav.SlidingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static secureapp.applicationlock.applock.LockFlowTest.next;
import static secureapp.applicationlock.applock.LockFlowTest.started;

/** Photo and video vaults: hide gallery files, list and open them, unhide them. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    /**
     * Keys under which Media keeps its lists, so put() and the assertions can pick the image list
     * or the video list.
     */
    final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI, VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * External storage root, set in setUp to the grandparent of ChoosePhotos.hideImage, so the
     * hidden folders always sit inside it.
     */
    File ext;
    Media media;
    /**
     * Controller of the SlidingActivity last built by vault() or the thumbnail test; hideTwo
     * pauses, stops and restarts it around the chooser.
     */
    ActivityController<SlidingActivity> main;

    /** The media store: the file paths it lists, by content URI. */
    public static class Media extends ContentProvider {
        /**
         * One list per URI, created on first use by of(); the tests and the app's queries share
         * it, so a path a test adds shows up in the app's next query.
         */
        final Map<Uri, List<String>> rows = new HashMap<>();
        /**
         * When true, delete throws SecurityException, so a test can check that hiding still
         * succeeds when the store won't drop rows.
         */
        boolean refuse;

        /**
         * computeIfAbsent stores the new list, so an unknown URI yields an empty list that later
         * adds go into, never null.
         */
        List<String> of(Uri u) { return rows.computeIfAbsent(u, k -> new ArrayList<>()); }

        public boolean onCreate() { return true; }

        /**
         * Ignores projection, selection, arguments and order, and returns just the DATA column,
         * one row per path in the order added; after put(IMAGES, "DCIM/a.png") and "DCIM/b.png"
         * the cursor has two rows.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            for (String f : of(u)) c.addRow(new Object[]{f});
            return c;
        }

        /**
         * Appends the DATA value and returns the given URI itself, not a URI for a new row.
         */
        public Uri insert(Uri u, ContentValues v) { of(u).add(v.getAsString(MediaStore.MediaColumns.DATA)); return u; }

        public int delete(Uri u, String s, String[] a) {
            if (refuse) throw new SecurityException("not this app's file");
            // Takes the first selection argument as the path and removes one matching entry, so it
            // reports 1 if the path was listed and 0 otherwise.
            return of(u).remove(a[0]) ? 1 : 0;
        }

        /**
         * Changes nothing and reports that no rows were updated.
         */
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

        public String getType(Uri u) { return null; }
    }

    @Before
    public void setUp() throws IOException {
        // The vault folders are fixed when their classes load, so every test keeps external storage there.
        ext = new File(ChoosePhotos.hideImage).getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        // Files.walk lists parents before children, so reverse order deletes children first and
        // every folder is already empty when its turn comes; each test then starts with no files
        // and no hidden folders.
        if (ext.exists()) Files.walk(ext.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        // Registers Media under the authority "media", which the MediaStore content URIs use, so
        // the app's queries and deletes on them reach this provider.
        media = Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTasks run on the calling thread as soon as they are executed, so their work is done
        // before the next line; the thumbnail test swaps in a queue instead.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Makes the home intent resolve to a package, so a lookup of the home screen finds an
        // activity.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    /**
     * Runs everything posted to the main looper; calls like clicks and adapter selection leave
     * work posted there, and it only runs when this is called.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A file under external storage (a real PNG for images), listed in `store` unless it is null. */
    File put(Uri store, String path) throws IOException {
        File f = new File(ext, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Images get a real 4x4 PNG so that decoding them succeeds; any other name gets a
            // single byte.
            if (path.endsWith(".png")) Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            else out.write(1);
        }
        // A null store leaves the file on disk only, which tests use to put files straight into
        // the hidden folders.
        if (store != null) media.of(store).add(f.getPath());
        return f;
    }

    MediaDB db() {
        // Opened so the tests can look up the original path recorded for a hidden file name.
        MediaDB db = new MediaDB(app);
        db.open();
        return db;
    }

    /**
     * Position 1 is the photo vault and 2 the video vault, as the tests use them; the idle lets
     * the work posted by setSelected finish before the caller inspects the screen.
     */
    SlidingActivity vault(int position) {
        main = Robolectric.buildActivity(SlidingActivity.class).setup();
        main.get().adapter.setSelected(position);
        idle();
        return main.get();
    }

    /** A tap at the middle of `v`, sent through the activity's window as a user's finger would. */
    static void touch(Activity a, View v) {
        // Idling first lets layout finish, so the view's position and size are final before they
        // are read.
        idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Centre in window coordinates: a view at (100, 200) that is 80 by 40 is tapped at (140,
        // 220).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same time and point make a tap, and going through dispatchTouchEvent
        // means hit testing and the view's enabled state apply, unlike performClick.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    static GridView grid(Activity a) {
        return a.findViewById(R.id.gridview);
    }

    /** From an empty vault: add, pick both gallery files, OK the explanation, back: they are hidden and listed. */
    SlidingActivity hideTwo(int position, Class<? extends Activity> chooser, Uri store, String hidden,
                            Function<String, String> original, File... files) {
        SlidingActivity s = vault(position);
        // The no-data layout is visible, which proves the vault starts empty.
        assertEquals(View.VISIBLE, s.findViewById(R.id.lay_nodata).getVisibility());
        s.findViewById(R.id.addImageButton).performClick();
        Activity choose = next(s, chooser);
        // Stopping the main activity while the chooser is in front lets restart and resume below
        // reload the vault, the way returning to it would.
        main.pause().stop();
        GridView g = grid(choose);
        assertEquals(2, g.getCount());
        // Clicking each cell selects it; precondition: the store lists exactly these two files.
        for (int i = 0; i < 2; i++) g.getChildAt(i).performClick();
        choose.findViewById(R.id.lockImagebutton).performClick();
        // OK on the latest dialog, the explanation, is what starts the hide.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).performClick();
        idle();
        assertTrue(choose.isFinishing());
        main.restart().resume();
        idle();
        assertEquals(2, grid(s).getCount());
        // Clearing the queue lets started() see only the chooser that the touch below opens.
        shadowOf(app).clearNextStartedActivities();
        touch(s, s.findViewById(R.id.addImageButton));
        started(s, chooser);
        // Both store rows are gone, so the gallery no longer lists the hidden files.
        assertTrue(media.of(store).isEmpty());
        for (File f : files) {
            assertFalse(f.exists());
            assertTrue(new File(hidden, f.getName()).exists());
            // The database record maps the file name back to the path it was hidden from.
            assertEquals(f.getPath(), original.apply(f.getName()));
        }
        return s;
    }

    /** Long-presses the first hidden file and unhides it: back in its folder and the store, its record gone; a tap opens the other. */
    void unhideFirst(SlidingActivity s, Uri store, String hidden, Function<String, String> original, File... files) {
        GridView g = grid(s);
        // Grid items are file paths; only the name is kept to match against files.
        String name = new File((String) g.getItemAtPosition(0)).getName();
        // The long press puts the first file into a selection; the unlock button then unhides it.
        assertTrue("long press taken", g.getChildAt(0).performLongClick());
        touch(s, s.findViewById(R.id.unlockImagebutton));
        assertEquals(1, grid(s).getCount());
        // Tapping the file still hidden must start an activity that opens it.
        touch(s, grid(s).getChildAt(0));
        assertNotNull(shadowOf(s).getNextStartedActivity());
        for (File f : files) {
            boolean back = f.getName().equals(name);
            assertEquals(back, f.exists());
            assertEquals(!back, new File(hidden, f.getName()).exists());
            // The restored file's record is deleted, so its lookup gives null, while the other
            // keeps its original path.
            assertEquals(back ? null : f.getPath(), original.apply(f.getName()));
            // hideTwo emptied the store, so after the unhide it lists only the restored path.
            if (back) assertEquals(Collections.singletonList(f.getPath()), media.of(store));
        }
    }

    @Test
    public void hideTwoPhotosOpenOneAndUnhideOne() throws IOException {
        File[] files = {put(IMAGES, "DCIM/a.png"), put(IMAGES, "DCIM/b.png")};
        Function<String, String> original = db()::originalPath;
        SlidingActivity s = hideTwo(1, ChoosePhotos.class, IMAGES, ChoosePhotos.hideImage, original, files);
        // Tapping the second cell opens FullScreenImage on page 1 of a pager that holds both
        // photos.
        grid(s).getChildAt(1).performClick();
        ViewPager pager = next(s, FullScreenImage.class).findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        unhideFirst(s, IMAGES, ChoosePhotos.hideImage, original, files);
    }

    @Test
    public void hideTwoVideosPlayOneAndUnhideOne() throws IOException {
        File[] files = {put(VIDEOS, "Movies/a.mp4"), put(VIDEOS, "Movies/b.mp4")};
        Function<String, String> original = db()::originalPathVideo;
        SlidingActivity s = hideTwo(2, ChooseVideos.class, VIDEOS, ChooseVideos.hideVideo, original, files);
        grid(s).getChildAt(0).performClick();
        Intent view = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals(app.getPackageName() + ".provider", view.getData().getAuthority());
        assertEquals("video/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        unhideFirst(s, VIDEOS, ChooseVideos.hideVideo, original, files);
    }

    /** Same-named files from two folders (one photo on another volume, so copied) both hide, though the store refuses deletes, and both go back. */
    @Test
    public void sameNamedFilesBothHideAndGoBack() throws IOException {
        media.refuse = true;
        // The second x.png is placed under /dev/shm, outside external storage; the test's own
        // comment calls it another volume, so it has to be copied there rather than moved.
        File a = put(IMAGES, "A/x.png"), far = new File(Files.createTempDirectory(Paths.get("/dev/shm"), "sd").toFile(), "x.png");
        Files.copy(a.toPath(), far.toPath());
        // deleteOnExit runs in reverse order of registration, so the file is removed before its
        // folder.
        far.getParentFile().deleteOnExit();
        far.deleteOnExit();
        media.of(IMAGES).add(far.getPath());
        // Each pair shares a name: x.png from two places and v.mp4 from folders A and B.
        File[][] files = {{a, far}, {put(VIDEOS, "A/v.mp4"), put(VIDEOS, "B/v.mp4")}};
        for (int v = 0; v < 2; v++) {
            Class<? extends Activity> chooser = v == 0 ? ChoosePhotos.class : ChooseVideos.class;
            Activity choose = Robolectric.buildActivity(chooser).setup().get();
            for (int i = 0; i < 2; i++) grid(choose).getChildAt(i).performClick();
            choose.findViewById(R.id.lockImagebutton).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).performClick();
            // Positions 1 and 2 follow the loop: photos first, then videos.
            SlidingActivity s = vault(v + 1);
            GridView g = grid(s);
            assertEquals(2, g.getCount());
            // A long press on the first and a click on the second select both before the unhide.
            g.getChildAt(0).performLongClick();
            g.getChildAt(1).performClick();
            s.findViewById(R.id.unlockImagebutton).performClick();
            idle();
            // Both same-named files are back where they started, so neither hidden copy replaced
            // the other.
            for (File f : files[v]) assertTrue(f.getPath(), f.exists());
        }
    }

    /** Thumbnails still being made when the grid rebinds its cells (as on a scroll) land in the cell now showing their video. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoThumbnailFollowsItsRecycledCell() throws IOException {
        Map<Object, Integer> color = new HashMap<>();
        for (int c : new int[]{Color.RED, Color.BLUE}) {
            // Each video goes straight into the hidden videos folder with no store row, named
            // after its colour value.
            String p = put(null, ".PixnArt12/.Videos/" + c + ".mp4").getPath();
            // Width, height and duration are given so the retriever reports metadata for the file.
            for (int k : new int[]{MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    MediaMetadataRetriever.METADATA_KEY_DURATION}) ShadowMediaMetadataRetriever.addMetadata(p, k, "4");
            Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            // Each video's frame is filled with one colour, so the pixel shown later reveals which
            // video painted a cell.
            frame.eraseColor(c);
            ShadowMediaMetadataRetriever.addFrame(p, 2000, frame);
            color.put(p, c);
        }
        main = Robolectric.buildActivity(SlidingActivity.class).setup();
        List<Runnable> later = new ArrayList<>();
        // From here on AsyncTasks are queued in later and wait, instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(later::add);
        main.get().adapter.setSelected(2);
        idle();
        // Runs only the first queued task and leaves any tasks queued after it waiting.
        later.remove(0).run();
        idle();
        GridView g = grid(main.get());
        // Rebinds cell i to item 1 - i, so the two cells swap videos while the queued tasks are
        // still pending.
        for (int i = 0; i < 2; i++) g.getAdapter().getView(1 - i, g.getChildAt(i), g);
        // The tasks finish only after the swap, as a thumbnail that is slow to load would.
        for (Runnable r : later) r.run();
        idle();
        for (int i = 0; i < 2; i++) {
            ImageView picture = g.getChildAt(i).findViewById(R.id.picture);
            // Cell i must show the colour of item 1 - i, the item it now shows, and not of the
            // item it showed when its task began.
            assertEquals(color.get(g.getItemAtPosition(1 - i)), (Integer) ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));
        }
    }

    @Test
    public void nothingSelectedHidesNothing() throws IOException {
        File a = put(IMAGES, "DCIM/a.png"), v = put(VIDEOS, "Movies/v.mp4");
        ChoosePhotos photos = Robolectric.buildActivity(ChoosePhotos.class).setup().get();
        View cell = grid(photos).getChildAt(0);
        // A second click clears the selection made by the first, so nothing is selected.
        cell.performClick();
        cell.performClick();
        photos.findViewById(R.id.lockImagebutton).performClick();
        assertEquals("Select at least one photo", ShadowToast.getTextOfLatestToast());
        ChooseVideos videos = Robolectric.buildActivity(ChooseVideos.class).setup().get();
        videos.findViewById(R.id.lockImagebutton).performClick();
        assertEquals("Select at least one video", ShadowToast.getTextOfLatestToast());
        // With nothing selected, neither chooser closes and neither file is moved.
        assertFalse(photos.isFinishing() || videos.isFinishing());
        assertTrue(a.exists() && v.exists());
    }

    @Test
    public void unhideRecreatesMissingFolderAndUsesStorageRootWithoutRecord() throws IOException {
        MediaDB db = db();
        // Records give original paths in Trip and Clips, folders that setUp wiped and that so do
        // not exist.
        db.insertImage("p.png", new File(ext, "Trip/p.png").getPath());
        db.insertVideo("v.mp4", new File(ext, "Clips/v.mp4").getPath());
        // q.png and w.mp4 have no record, so their original place is unknown.
        for (String f : new String[]{".Photos/p.png", ".Photos/q.png", ".Videos/v.mp4", ".Videos/w.mp4"}) put(null, ".PixnArt12/" + f);
        SlidingActivity s = vault(1);
        for (int position = 1; position <= 2; position++) {
            s.adapter.setSelected(position);
            idle();
            GridView g = grid(s);
            g.getChildAt(0).performLongClick();
            g.getChildAt(1).performClick();
            s.findViewById(R.id.unlockImagebutton).performClick();
            idle();
            // After both files are unhidden the vault shows its no-data layout again.
            assertEquals(View.VISIBLE, s.findViewById(R.id.lay_nodata).getVisibility());
        }
        // Recorded files return to their recreated folders and unrecorded ones to the storage
        // root.
        for (String f : new String[]{"Trip/p.png", "q.png", "Clips/v.mp4", "w.mp4"}) assertTrue(f, new File(ext, f).exists());
    }

    @Test
    public void filesLeftToMoveAreRemindedOnNextVisitUntilOk() {
        // Preset counts of 2 photos and 3 videos, which each vault is expected to raise as a
        // reminder.
        Utils.saveIntegerToUserDefaults(app, "photo_count", 2);
        Utils.saveIntegerToUserDefaults(app, "videos_count", 3);
        SlidingActivity s = vault(1);
        reminded("2 ", "photo_count");
        s.adapter.setSelected(2);
        idle();
        reminded("3 ", "videos_count");
    }

    void reminded(String count, String key) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The message is checked for the count followed by a space, such as "2 ".
        assertTrue(shadowOf(d).getMessage().toString().contains(count));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK sets the count back to 0, so the reminder does not show again on the next visit.
        assertEquals(0, Utils.getIntegerFromUserDefaults(app, key));
    }
}
