/*
 * Robolectric tests of the exit screen, driving it through the shared preferences, the simulated
 * connectivity and, in one test, a local HTTP server. Each test sets "exit_json", "app_list_url"
 * and the network state first, then opens ExitActivity through exit(). It reads the app grid
 * through grid(), which lays the grid out so that RecyclerView creates rows that name() can read.
 * The online test polls with waitFor until the fetched JSON is stored and both rows are shown,
 * because the fetch and the icon loading finish off the main thread. The network state has to be
 * set before exit(), so that the broadcast exit() sends finds the state the test intends.
 */
package secureapp.applicationlock.applock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import server.AppListServer;
import secureapp.applicationlock.applock.slidingnav.SlidingActivity;
import secureapp.applicationlock.applock.splash.activity.ExitActivity;
import secureapp.applicationlock.applock.splash.activity.PrivacyPolicyActivity;
import secureapp.applicationlock.applock.splash.utils.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exit screen: opened by back on the main screen, its app list from the more-apps server or the kept copy. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    /**
     * Base64 text that the online test decodes and writes to the cache directory as the icon file
     * both list entries point to.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";
    /**
     * Robolectric's application for this test; the activity under test reads the same preferences,
     * cache directory and system services.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the active network that ConnectivityManager reports: a connected Wi-Fi NetworkInfo when
     * up is true, otherwise null, meaning no active network.
     */
    void network(boolean up) {
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(up
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Opens the exit screen and delivers the connectivity broadcast that a phone holds sticky. */
    ExitActivity exit() {
        // setup() runs create, start and resume, so the views and anything registered during the
        // lifecycle exist before the broadcast is sent.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast and runs whatever work it posts before the
        // caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return exit;
    }

    /**
     * Measuring and laying out the grid at 480 by 800 makes RecyclerView bind its visible rows, so
     * getChildCount and getChildAt reflect the adapter; each call repeats this, so an adapter set
     * since the last call is picked up too.
     */
    static RecyclerView grid(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rvExitAppList);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /**
     * Child i matches adapter position i only while every row fits in the 480 by 800 area and
     * nothing has been scrolled.
     */
    static String name(RecyclerView rv, int i) {
        return ((TextView) rv.getChildAt(i).findViewById(R.id.txtAppListName)).getText().toString();
    }

    /**
     * Tries up to 100 rounds with a 50 ms sleep each, about 5 seconds in all, and idles the main
     * looper each round so that results posted from background threads are delivered; fails with
     * "timed out" if done is still false at the final check.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void exitScreenShowsTheServerListAndOpensAStorePage() throws Exception {
        File icon = new File(app.getCacheDir(), "icon.png");
        Files.write(icon.toPath(), Base64.getDecoder().decode(PNG));
        // Two entries, Notes and Radio, whose app_icon is the local file URI, so icon loading
        // never leaves the machine.
        String json = "{\"app_list\":[{\"app_name\":\"Notes\",\"app_icon\":\"" + icon.toURI() + "\",\"package_name\":"
                + "\"com.example.notes\"},{\"app_name\":\"Radio\",\"app_icon\":\"" + icon.toURI()
                + "\",\"package_name\":\"com.example.radio\"}]}";
        File file = new File(app.getCacheDir(), "app_list.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port, which is read back from the server address to
        // build the URL.
        HttpServer server = AppListServer.start(0, file.toPath());
        try {
            // Points the activity at the local server through the "app_list_url" preference.
            Common.setPrefString(app, "app_list_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app_list.json");
            network(true);
            // Common.exitAppList is static, so it is reset to an empty list before the screen
            // opens; only what this run loads can then appear.
            Common.exitAppList = new java.util.ArrayList<>();
            final ExitActivity exit = exit();
            // The test waits for three things together: the served JSON saved under "exit_json",
            // an adapter on the grid, and both rows laid out.
            waitFor(() -> json.equals(Common.getPrefString(app, "exit_json"))
                    && grid(exit).getAdapter() != null && grid(exit).getChildCount() == 2);
            final RecyclerView rv = grid(exit);
            assertEquals(View.VISIBLE, rv.getVisibility());
            assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
            assertEquals("Notes", name(rv, 0));
            assertEquals("Radio", name(rv, 1));
            // Icons arrive after the rows, so the test waits until the second row's ImageView
            // holds a BitmapDrawable before tapping it.
            waitFor(() -> ((ImageView) grid(exit).getChildAt(1).findViewById(R.id.ivAppListIcon))
                    .getDrawable() instanceof BitmapDrawable);
            // Tapping the Radio row must start an ACTION_VIEW intent for the store page built from
            // that entry's package_name.
            rv.getChildAt(1).performClick();
            Intent store = shadowOf(exit).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.example.radio", store.getDataString());
        } finally {
            // Stopping in the finally block frees the port even when an assertion above fails.
            server.stop(0);
        }
    }

    @Test
    public void offlineShowsTheKeptList() {
        // The kept copy has one entry and no app_icon, so the offline list has to render without
        // an icon.
        Common.setPrefString(app, "exit_json", "{\"app_list\":[{\"app_name\":\"Notes\",\"package_name\":\"n\"}]}");
        // With no network, the only source the grid can use is the kept "exit_json".
        network(false);
        RecyclerView rv = grid(exit());
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(1, rv.getChildCount());
        assertEquals("Notes", name(rv, 0));
    }

    @Test
    public void offlineWithNoOrMalformedKeptListLeavesTheGridHidden() {
        network(false);
        // No kept list at all: the grid stays GONE.
        assertEquals(View.GONE, grid(exit()).getVisibility());
        // A truncated JSON string must also leave the grid GONE, which shows that a parse failure
        // is absorbed rather than crashing the screen.
        Common.setPrefString(app, "exit_json", "{\"app_list\":[{\"app_name\"");
        assertEquals(View.GONE, grid(exit()).getVisibility());
    }

    @Test
    public void backOpensExitScreenWhereNoReturnsAndYesCloses() {
        // Registers an activity that answers ACTION_MAIN with CATEGORY_HOME, so that a home intent
        // resolves during the test.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        home.activityInfo.name = "com.example.home.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        // The first round answers No, the second Yes; clearing the started activities each round
        // means getNextStartedActivityForResult returns this round's intent.
        for (int answer : new int[]{R.id.ivNo, R.id.ivYes}) {
            shadowOf(main).clearNextStartedActivities();
            main.onBackPressed();
            ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(1, opened.requestCode);
            assertEquals(ExitActivity.class.getName(), opened.intent.getComponent().getClassName());
            ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, opened.intent).setup().get();
            // Back on the exit screen is ignored: the activity does not finish until a button is
            // pressed.
            exit.onBackPressed();
            assertFalse(exit.isFinishing());
            exit.findViewById(answer).performClick();
            assertTrue(exit.isFinishing());
            // Hands the exit screen's result code back to the main screen, as the system would;
            // the main screen finishes only after Yes.
            shadowOf(main).receiveResult(opened.intent, shadowOf(exit).getResultCode(), null);
            assertEquals(answer == R.id.ivYes, main.isFinishing());
        }
        // After the Yes round, the main screen's own result code is RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
    }

    @Test
    public void privacyRowAndMoreAppsOpenTheirPages() {
        // Offline, so this test needs no server.
        network(false);
        ExitActivity exit = exit();
        exit.findViewById(R.id.llPrivacy).performClick();
        LockFlowTest.started(exit, PrivacyPolicyActivity.class);
        exit.findViewById(R.id.txtMoreApps).performClick();
        Intent more = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Common.accountLink, more.getDataString());
    }
}
