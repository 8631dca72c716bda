/*
 * Robolectric tests for the activity that receives links from other apps. Opening a link once
 * hands it to the browser service after a short wait. The service loads the link in a background
 * tab and posts a foreground notification that counts those tabs, and that notification's intent
 * opens the browser. Opening the same link again while the activity is alive shows a three-entry
 * menu instead, which the tests use to copy the link and to pin a shortcut. An intent without data
 * only finishes the activity.
 */
package app.browser.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.idmbrowser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.browser.web.core.client.TabManager;
import app.browser.web.core.vw.AlbumView;
import i.L.s.a.service.BrowserService;

@RunWith(RobolectricTestRunner.class)
public class ExternalOpenActivityTest {

    private static final String LINK = "http://127.0.0.1:8080/x";

    @Before
    public void clearTabs() {
        // Tabs are held statically in TabManager; without this, tab indices in one test would
        // depend on tabs left over from another.
        TabManager.destroyAllTabs();
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Lets the 512 ms wait pass, then runs the service the activity started.
     */
    private Notification handOff(String url) throws InterruptedException {
        ActivityController<ExternalOpenActivity> controller = Robolectric.buildActivity(ExternalOpenActivity.class, view(url)).setup();
        // The real-time sleep of 900 ms leaves margin over the activity's delay, after which the
        // activity must already be finishing.
        Thread.sleep(900);
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BrowserService.class.getName(), service.getComponent().getClassName());
        // The service is built with the intent the activity started, and onStartCommand is called
        // directly; the notification returned is the last one the service put in the foreground.
        BrowserService browserService = Robolectric.buildService(BrowserService.class, service).create().get();
        browserService.onStartCommand(service, 0, 1);
        return shadowOf(browserService).getLastForegroundNotification();
    }

    @Test
    public void linksLoadInBackgroundTabs() throws Exception {
        Notification notification = handOff(LINK);
        AlbumView tab = (AlbumView) TabManager.getTab(0);
        assertEquals(LINK, shadowOf(tab).getLastLoadedUrl());
        // The number counts background tabs: 1 after this first hand-off and 2 after the second
        // one below.
        assertEquals(1, notification.number);
        assertEquals(BrowserActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_load_in_background), ShadowToast.getTextOfLatestToast());
        // The first log entry under the Tracker tag must record the background open.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("Open Background"));

        assertEquals(2, handOff("http://127.0.0.1:8080/y").number);

        // the notification opens the browser on the background tab
        Robolectric.buildActivity(BrowserActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        // The intent comes from the first notification, yet the browser is expected to show tab 1,
        // the tab loaded by the second hand-off.
        assertTrue(TabManager.getCurrentTab() == TabManager.getTab(1));
    }

    @Test
    public void sameLinkTwiceShowsTheMenu() {
        ActivityController<ExternalOpenActivity> controller = Robolectric.buildActivity(ExternalOpenActivity.class, view(LINK)).setup();
        // The same link arriving again through onNewIntent opens the menu dialog instead of a
        // second hand-off.
        controller.newIntent(view(LINK));
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // The menu has three entries; as these tests show, index 1 copies the link and index 2
        // pins a shortcut.
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        // Idling runs the work the click posted before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void shortcutFromTheMenuOpensTheLinkInTheBrowser() {
        ActivityController<ExternalOpenActivity> controller = Robolectric.buildActivity(ExternalOpenActivity.class, view(LINK)).setup();
        controller.newIntent(view(LINK));
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        shadowOf(list).performItemClick(2);
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // The first pinned shortcut's intent is passed to the browser, which must load the link in
        // its current tab.
        Intent shortcut = shortcuts.getPinnedShortcuts().get(0).getIntent();
        Robolectric.buildActivity(BrowserActivity.class, shortcut).setup();
        assertEquals(LINK, shadowOf((AlbumView) TabManager.getCurrentTab()).getLastLoadedUrl());
    }

    @Test
    public void intentWithoutDataFinishes() {
        // With no data URI there is nothing to open, so setup alone must leave the activity
        // finishing.
        assertTrue(Robolectric.buildActivity(ExternalOpenActivity.class, new Intent()).setup().get().isFinishing());
    }
}
