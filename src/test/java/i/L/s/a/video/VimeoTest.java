/*
 * Checks that opening a Vimeo page address in a browser tab makes the app fetch that video's
 * config JSON from a local test server and store its MP4 progressive streams, and that a bad
 * config or an empty id reaches the callback exactly once as a failure. Before each test, setUp
 * points VimeoApi.configUrl at the server, and tearDown closes the server afterwards. Results
 * arrive asynchronously, so await drains the Robolectric main looper while polling, and media()
 * reads the stored rows.
 */
package i.L.s.a.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import app.browser.TestServer;
import app.browser.external.SearchActivity;
import app.browser.web.core.client.BrowserController;
import app.browser.web.core.vw.AlbumView;
import com.idmbrowser.R;
import web.browser.app.core.database.DatabaseHelper;
import web.browser.app.core.model.DownloadInfo;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VimeoTest {

    private TestServer server;
    private final AtomicInteger successes = new AtomicInteger();
    private final AtomicInteger failures = new AtomicInteger();
    /**
     * The failure tests share these counts, so they can check both that a callback came and how
     * many times it came.
     */
    private final VideoCallback counter = new VideoCallback() {
        public void onSuccess(DownloadInfo info) { successes.incrementAndGet(); }
        public void onFailure() { failures.incrementAndGet(); }
    };

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // The %s takes the video id, so id 12345678 requests /video/12345678/config from the test
        // server.
        VimeoApi.configUrl = server.url("/video/%s/config");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Polls for up to 10 seconds and idles the main looper each round so that posted work runs; on
     * timeout it returns quietly and leaves the asserts after it to fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static List<DownloadInfo> media() {
        // Each call opens and closes its own helper, so every poll reads the current rows.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open(false);
        List<DownloadInfo> list = db.getMediaList();
        db.openHelper.close();
        return list;
    }

    private String stream(String path) {
        return "{\"quality\":\"720p\",\"url\":\"" + server.url(path) + "\"}";
    }

    @Test
    public void vimeoPageListsItsMp4Streams() throws Exception {
        // Every body is 200 * 1024 = 204800 bytes, which is the contentLength each stored item
        // must report.
        byte[] body = new byte[200 * 1024];
        server.serve("/a.mp4", 200, "video/mp4", body);
        server.serve("/b.mp4", 200, "video/mp4", body);
        // This text/plain entry sits among the progressive streams, and the count of two below
        // requires it to be left out.
        server.serve("/notes.txt", 200, "text/plain", body);
        String json = "{\"video\":{\"title\":\"Clip\"},\"request\":{\"files\":{\"progressive\":["
                + stream("/a.mp4") + "," + stream("/notes.txt") + "," + stream("/b.mp4") + "]}}}";
        server.serve("/video/12345678/config", 200, "application/json", json.getBytes("UTF-8"));

        AlbumView tab = new AlbumView(RuntimeEnvironment.getApplication());
        // The controller is a proxy whose every method returns null.
        tab.setBrowserController((BrowserController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BrowserController.class}, (proxy, method, args) -> null));
        tab.configure();
        tab.getWebViewClient().onPageStarted(tab, "https://vimeo.com/12345678", null);
        assertEquals(258, tab.pageType);

        await(() -> media().size() >= 2);
        // Once two rows exist, this pause gives any extra row time to appear, so the exact count
        // of two means something.
        Thread.sleep(300);
        List<DownloadInfo> list = media();
        assertEquals(2, list.size());
        for (DownloadInfo info : list) {
            assertEquals(true, info.url.endsWith("a.mp4") || info.url.endsWith("b.mp4"));
            assertEquals("Clip", info.title);
            assertEquals("https://vimeo.com/12345678", info.pageUrl);
            assertEquals("vimeo.com", info.source);
            assertEquals("video/mp4", info.mimeType);
            assertEquals(200 * 1024, info.contentLength);
        }

        // The SearchActivity is built after storage, and its list must show the same two items.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list2 = activity.findViewById(R.id.media_list_rv);
        assertEquals(2, list2.getAdapter().getItemCount());
    }

    @Test
    public void configErrorFailsOnce() throws Exception {
        server.serve("/video/404/config", 404, "text/plain", "gone".getBytes("UTF-8"));
        VimeoExtractor.getInstance().loadVideo("404", counter);
        await(() -> failures.get() > 0);
        // This pause would let a second failure arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(1, failures.get());
        assertEquals(0, successes.get());
    }

    @Test
    public void emptyIdFailsWithoutRequest() {
        // any request would need the address: none is set
        VimeoApi.configUrl = null;
        // The failure is asserted without await, so it must be counted before loadVideo returns.
        VimeoExtractor.getInstance().loadVideo("", counter);
        assertEquals(1, failures.get());
    }
}
