/*
 * Robolectric tests of the app's ad banners against a local AdServer. Each test gets a fresh
 * server in startServer and stops it in stopServer. It sets the ad JSON, builds a screen, and then
 * polls the main looper through idleUntil until the banner or a "payam" log line shows the
 * expected state. The first test checks that a shown ad carries a drawable and opens its address
 * when tapped. The second checks that a zero state or a non-JSON body keeps the banner GONE and
 * does not add Volley dispatcher threads, and that no further ad logging happens once the screen
 * is destroyed.
 */
package net.elvotro.ravanshenasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    private static final String IMAGE = "http://ads.example/ads/banner.png";
    private static final String ADDRESS = "http://shop.example/offer";
    private AdServer server;

    @Before
    public void startServer() throws Exception {
        // Integer.getInteger gives null when the property is unset, and unboxing that for
        // AdServer(int) throws NullPointerException, so every run must set http.proxyPort.
        server = new AdServer(Integer.getInteger("http.proxyPort"));
    }

    @After
    public void stopServer() {
        // Frees the port so the next test's startServer can bind it again.
        server.stop();
    }

    // Volley and Glide answer on their own threads and deliver on the main looper
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Allows up to 500 rounds of idling the main looper and then sleeping 10 ms of real time,
        // so background threads get a chance to post their results.
        for (int step = 0; step < 500 && !done.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more after the loop, so running out of rounds fails the test instead of
        // returning quietly.
        assertTrue(done.getAsBoolean());
    }

    private boolean logged(String start) {
        // Matches by prefix over every message logged under "payam" since the last
        // ShadowLog.clear.
        return ShadowLog.getLogsForTag("payam").stream().anyMatch(log -> log.msg.startsWith(start));
    }

    @Test
    public void adShowsOnHomeAndArticleAndATapOpensItsAddress() throws Exception {
        server.setAd(1, IMAGE, ADDRESS);
        RavanshenasiBaby home = Robolectric.buildActivity(RavanshenasiBaby.class).setup().get();
        ImageView banner = home.findViewById(R.id.banner1);
        // Both conditions are needed. The image address has the path /ads/banner.png, which the
        // server's "/" context answers with its PNG, so the drawable appears only after that
        // second request.
        idleUntil(() -> banner.getVisibility() == View.VISIBLE && banner.getDrawable() != null);
        banner.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(ADDRESS, open.getDataString());

        // The "shomare" extra picks the article, and the article screen must show two banners,
        // banner1 and banner2.
        Tozihat article = Robolectric.buildActivity(Tozihat.class, new Intent().putExtra("shomare", 1)).setup().get();
        idleUntil(() -> article.findViewById(R.id.banner1).isShown() && article.findViewById(R.id.banner2).isShown());
    }

    private long volleyThreads() {
        // Counts live Volley NetworkDispatcher threads, so request queues left running after a
        // screen shows up in the total.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void noAdOrABadAnswerLeavesTheBannerHidden() throws Exception {
        server.setAd(0, IMAGE, ADDRESS);
        long threadsBefore = volleyThreads();
        ActivityController<RavanshenasiListActivity> controller = Robolectric.buildActivity(RavanshenasiListActivity.class).setup();
        // Exactly one answered request marks the list screen's first ad request with state 0.
        idleUntil(() -> server.answered() == 1);
        long threadsOfTheScreen = volleyThreads();
        server.setBody("<html>not json</html>");
        // Advancing the looper clock 40 seconds lets a delayed ad request run against the non-JSON
        // body; the test then waits for the "error in json" log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        idleUntil(() -> logged("error in json"));
        assertEquals(View.GONE, controller.get().findViewById(R.id.banner1).getVisibility());
        assertFalse(controller.get().isFinishing());
        // The repeated request must reuse the screen's queue: the thread count stays at its value
        // after the first request.
        assertEquals(threadsOfTheScreen, volleyThreads());

        controller.destroy();
        idleUntil(() -> volleyThreads() == threadsBefore);
        ShadowLog.clear();
        // Clears the logs and then advances 80 seconds; no "banner url is" log may appear once the
        // screen is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        assertFalse(logged("banner url is"));
    }
}
