/*
 * Robolectric tests of BrowserActivity that call its WebViewClient, WebChromeClient and download
 * listener directly, as a WebView would, and check tabs, the URL bar, the database and started
 * intents. The start page comes from the url system property, which defaults to a local address.
 * start() clears TabManager's tabs first, so every test begins with the single tab the launch
 * creates.
 */
package app.browser.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.idmbrowser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.browser.web.core.client.AdBlocker;
import app.browser.web.core.client.TabManager;
import app.browser.web.core.vw.AlbumView;
import i.L.s.a.service.ClearDataService;
import web.browser.app.core.database.DatabaseHelper;
import web.browser.app.core.model.DownloadInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private BrowserActivity activity;

    @Before
    public void start() {
        // TabManager is reached through static calls, so tabs left by an earlier test are
        // destroyed and the current tab is reset before the activity is built.
        TabManager.destroyAllTabs();
        TabManager.setCurrentTab(null);
        String url = System.getProperty("url", "http://127.0.0.1:8080/a.html");
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        activity = controller.setup().get();
        AlbumView tab = current();
        // What the screen shows, for a run from the command line.
        System.out.println("URL bar: " + urlBar().getText() + "\ntabs: " + TabManager.getTabCount()
                + "\ntitle: " + tab.getAlbumBundle().title);
        // The launch intent's URL must be the first thing the current tab loads.
        assertEquals(url, shadowOf(tab).getLastLoadedUrl());
    }

    private EditText urlBar() {
        return (EditText) activity.findViewById(R.id.url_bar);
    }

    private AlbumView current() {
        return (AlbumView) TabManager.getCurrentTab();
    }

    private WebViewClient client() {
        return shadowOf(current()).getWebViewClient();
    }

    @Test
    public void typesAnAddressOpensATabAndSwitchesBack() {
        AlbumView first = current();
        assertFalse(urlBar().hasFocus());
        urlBar().requestFocus();
        urlBar().setText("127.0.0.1:8080/b.html");
        urlBar().onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://127.0.0.1:8080/b.html", shadowOf(first).getLastLoadedUrl());
        // after Go the bar follows the page again
        client().onPageStarted(first, "http://127.0.0.1:8080/b/c.html", null);
        assertEquals("http://127.0.0.1:8080/b/c.html", urlBar().getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.new_tab_item));
        assertEquals(2, TabManager.getTabCount());
        assertTrue(current() != first);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.tabs_item));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the tabs dialog is the first tab; idling lets the switch run.
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() == first);
    }

    @Test
    public void blocksAdHostsUnlessThePageIsWhitelisted() throws Exception {
        AlbumView tab = current();
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for up to 5 seconds until AdBlocker blocks the ad host, so the checks
        // below do not run before it blocks anything.
        while (!AdBlocker.shouldBlock("http://doubleclick.net/") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        tab.getAdBlock().clearWhitelist();
        tab.getAdBlock().addToWhitelist(""); // an empty entry whitelists nothing
        // Passing the page through shouldOverrideUrlLoading sets the page that the whitelist is
        // checked against for later requests.
        client().shouldOverrideUrlLoading(tab, "http://127.0.0.1:8080/page.html");
        // A non-null response means the request is blocked; null lets the WebView load it.
        assertNotNull(client().shouldInterceptRequest(tab, "http://www.doubleclick.net/ad.js"));
        assertNull(client().shouldInterceptRequest(tab, "http://127.0.0.1:8080/app.js"));
        // an unblocked video request is listed as media
        assertNull(client().shouldInterceptRequest(tab, "http://127.0.0.1:8080/v/clip.mp4"));
        DatabaseHelper db = new DatabaseHelper(activity);
        db.open(false);
        List<DownloadInfo> media = db.getMediaList();
        db.openHelper.close();
        // The mp4 request was recorded as one MEDIA row, named by its last path segment.
        assertEquals(1, media.size());
        assertEquals("clip.mp4", media.get(0).name);

        tab.getAdBlock().addToWhitelist("127.0.0.1:8080/page");
        client().shouldOverrideUrlLoading(tab, "http://127.0.0.1:8080/page.html");
        // With the page whitelisted, the same ad request passes; the whitelist is then cleared
        // again so later tests start empty.
        assertNull(client().shouldInterceptRequest(tab, "http://www.doubleclick.net/ad.js"));
        tab.getAdBlock().clearWhitelist();
    }

    @Test
    public void pageStartRecordsHistoryAndMailtoStartsMail() {
        AlbumView first = current();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.new_tab_item));
        // A page start of about:blank in the shown tab adds no history row.
        client().onPageStarted(current(), "about:blank", null);
        // a page start in the tab that is not shown
        shadowOf(first).getWebViewClient().onPageStarted(first, "http://127.0.0.1:8080/c.html", null);
        DatabaseHelper db = new DatabaseHelper(activity);
        db.open(false);
        Cursor cursor = db.database.rawQuery("SELECT URL FROM HISTORY", null);
        // Exactly one row: the background tab's page start counts, and the blank page does not.
        assertEquals(1, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("http://127.0.0.1:8080/c.html", cursor.getString(0));
        cursor.close();
        db.openHelper.close();

        assertTrue(client().shouldOverrideUrlLoading(current(), "mailto:someone@example.com?subject=Hi"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mailto address becomes the first entry of the EMAIL extra array, and its subject
        // becomes the SUBJECT extra.
        assertEquals("someone@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // with no mail app the browser stays up
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client().shouldOverrideUrlLoading(current(), "mailto:someone@example.com"));
    }

    @Test
    public void pageLeavingFullscreenHidesItsView() {
        final int[] hidden = {0};
        WebChromeClient chrome = shadowOf(current()).getWebChromeClient();
        // The custom view callback counts its calls, so the test can check that hiding calls it
        // once.
        chrome.onShowCustomView(new View(activity), () -> hidden[0]++);
        FrameLayout fullscreen = (FrameLayout) activity.findViewById(R.id.fullscreen_container);
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        chrome.onHideCustomView();
        assertEquals(View.GONE, fullscreen.getVisibility());
        // Hiding removes the page's view and hides the container again.
        assertEquals(0, fullscreen.getChildCount());
        assertEquals(1, hidden[0]);
    }

    @Test
    public void pageOpensAWindowOnlyOnAUserGesture() {
        WebChromeClient chrome = shadowOf(current()).getWebChromeClient();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = current().new WebViewTransport();
        // Without a user gesture the request is refused and no tab opens; with one, a second tab
        // opens.
        assertFalse(chrome.onCreateWindow(current(), false, false, message));
        assertEquals(1, TabManager.getTabCount());
        assertTrue(chrome.onCreateWindow(current(), false, true, message));
        assertEquals(2, TabManager.getTabCount());
    }

    @Test
    public void webViewDownloadGoesToTheChosenFolder() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.sp_default_download_folder), "/sdcard/Movies").apply();
        // Only the URL's last segment, a.mp4, is joined to the preferred folder.
        shadowOf(current()).getDownloadListener().onDownloadStart("http://127.0.0.1:8080/f/a.mp4", "", "", "video/mp4", 10);
        assertEquals("/sdcard/Movies/a.mp4", shadowOf(activity).getNextStartedService().getStringExtra("extra_name"));
    }

    @Test
    public void exitStartsClearDataServiceAndCloses() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.exit_item));
        // Exit hands the clearing off to ClearDataService before the screen finishes.
        assertEquals(ClearDataService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
