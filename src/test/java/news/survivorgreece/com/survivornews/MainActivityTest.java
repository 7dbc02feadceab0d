/*
 * Robolectric tests that drive MainActivity against a local Python server, which answers both the
 * news feed and the Twitter REST calls. The server process starts once for the class. Each test
 * calls start, which points the activity at that server through system properties, queues its
 * background tasks on a paused executor and pumps them until loading ends. Helpers then read list
 * rows back as text or items for comparison.
 */
package news.survivorgreece.com.survivornews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static Process stub;
    static String server;
    /**
     * Holds AsyncTask work until finishLoad runs it, so loading advances only when a test pumps
     * it.
     */
    static PausedExecutorService background = new PausedExecutorService();

    @BeforeClass
    public static void startStub() throws Exception {
        // The server's error output is discarded, and its first line of standard output is read as
        // the port it listens on.
        stub = new ProcessBuilder("python3", "stubs/server.py", "0").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        server = "http://127.0.0.1:" + new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopStub() {
        stub.destroy();
    }

    static MainActivity start(String feed, String twitter) {
        // These must be set before the activity is built, because finishLoad expects the refresh
        // indicator to be on right after setup. twitter4j reads system properties with this prefix
        // as its configuration.
        System.setProperty("feed.url", feed);
        System.setProperty("twitter4j.restBaseURL", twitter);
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishLoad(activity);
        return activity;
    }

    static MainActivity start() {
        return start(server + "/news", server + "/1.1/");
    }

    static void finishLoad(MainActivity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefresh);
        assertTrue(swipe.isRefreshing());
        // Twenty rounds of 100 ms give 2 seconds of simulated time. Each round first runs pending
        // main-thread callbacks and then drains tasks queued on the background executor, so work
        // that passes back and forth between them can settle.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            background.runAll();
        }
        assertFalse(swipe.isRefreshing());
    }

    static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.list);
    }

    static NewsItem item(MainActivity activity, int position) {
        return (NewsItem) list(activity).getItemAtPosition(position);
    }

    static String row(MainActivity activity, int position) {
        NewsItem item = item(activity, position);
        // For example, a row with title T, an empty description, URL U and no bitmap gives T||U.
        return item.getTitle() + "|" + item.getDescription() + "|" + item.getUrl() + (item.getImage() == null ? "" : "|image");
    }

    @Test
    public void startAsksForInternetAndShowsNewsRows() {
        MainActivity activity = start();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.permission.INTERNET", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(5, list(activity).getCount());
        // Builds row 2 outside the list to check the rendered bitmap's width and the joined text
        // of its title and description views.
        View view = list(activity).getAdapter().getView(2, null, list(activity));
        assertEquals(80, view.<ImageView>findViewById(R.id.image).getDrawable().getIntrinsicWidth());
        assertEquals("Νίκη & φαγητό Το \"μεγάλο\" αγώνισμα", ShadowView.innerText(view));
    }

    @Test
    public void onlyAGrantKeepsTheAppOpen() {
        // A denied answer (-1) and an empty answer should both finish the activity; only a grant
        // (0) keeps it open.
        for (int[] answer : new int[][]{{-1}, {}, {0}}) {
            MainActivity activity = start();
            activity.onRequestPermissionsResult(1, new String[]{"android.permission.INTERNET"}, answer);
            assertEquals(answer.length == 0 || answer[0] != 0, activity.isFinishing());
        }
    }

    @Test
    public void tappingARowOpensItsPageInTheBrowser() {
        MainActivity activity = start();
        // Clicks position 3 with id 3; the view is null because no row has to be rendered for the
        // click.
        list(activity).performItemClick(null, 3, 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(browserActivity.class.getName(), intent.getComponent().getClassName());
        browserActivity browser = Robolectric.buildActivity(browserActivity.class, intent).setup().get();
        // The web view is the only child of the content frame because browserActivity sets it as
        // its whole content view.
        View webview = browser.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals("http://www.newsbomb.gr/survivor/2", shadowOf((android.webkit.WebView) webview).getLastLoadedUrl());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullingDownLoadsRowsAnew() {
        ShadowView.setUseRealDrawTraversals(true);
        ShadowChoreographer.setPaused(true);
        MainActivity activity = start();
        Object before = list(activity).getAdapter();
        // A press at y 50 dragged to y 650 pulls down 600 pixels, which the test expects to start
        // a refresh; action 0 is ACTION_DOWN.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            activity.findViewById(R.id.swiperefresh).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 9, action == 0 ? 50 : 650, 0));
        finishLoad(activity);
        // A new adapter object shows that the rows were rebuilt rather than left in place.
        assertNotSame(before, list(activity).getAdapter());
        assertEquals(5, list(activity).getCount());
    }

    @Test
    public void newsRowsFollowTheFeedRules() {
        MainActivity activity = start();
        // Rows 2 to 4 come from the feed, after the two tweets. Row 4 has an empty description,
        // and rows 3 and 4 have no image.
        assertEquals("Νίκη & φαγητό|Το \"μεγάλο\" αγώνισμα|http://www.gossip-tv.gr/survivor/1|image", row(activity, 2));
        assertEquals("Η Ελένη 'φεύγει'|Αποχώρησε|http://www.newsbomb.gr/survivor/2", row(activity, 3));
        assertEquals("Ο τελικός||http://www.tlife.gr/survivor/3", row(activity, 4));
    }

    @Test
    public void twoNewestTweetsLeadTheList() {
        MainActivity activity = start();
        assertEquals("@SurvivorGreece|Ποιος κερδίζει; |https://twitter.com/SurvivorGreece/status/709000000000000003|image", row(activity, 0));
        assertEquals("@SurvivorGreece|Καλημέρα|https://twitter.com/SurvivorGreece/status/709000000000000002|image", row(activity, 1));
        // The tweet's image is expected to be decoded from the bundled Twitter icon resource.
        assertEquals(R.drawable.twitter_ico, shadowOf(item(activity, 1).getImage()).getCreatedFromResId());
    }

    @Test
    public void failedServersLeaveTheListUsable() {
        // Port 1 on the loopback address serves as an unreachable server. Losing Twitter leaves
        // the 3 feed rows, and losing the feed leaves no rows; in both cases finishLoad still sees
        // loading end.
        assertEquals(3, list(start(server + "/news", "http://127.0.0.1:1/")).getCount());
        assertEquals(0, list(start("http://127.0.0.1:1/news", server + "/1.1/")).getCount());
    }
}
