/*
 * Robolectric tests for clearing browsing data. The setup step seeds one bookmark, two history
 * rows and one cookie. One test ticks preferences on the clear-data screen and presses done. The
 * other starts the background clearing service with no settings changed. Both read the tables back
 * through a fresh DatabaseHelper after the action, so the counts show what was stored.
 */
package app.browser.external;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.webkit.CookieManager;

import com.idmbrowser.R;

import i.L.s.a.d.Bookmark;
import i.L.s.a.service.ClearDataService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import web.browser.app.core.database.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ClearDataActivityTest {

    private static final String SITE = "http://127.0.0.1/";

    /** A bookmark, two history rows and a cookie. */
    @Before
    public void fill() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open(true);
        // The loop runs for t = 1 and 2. Both rows go to HISTORY and only t = 1 also goes to
        // BOOKMARKS, giving the counts of 2 and 1 that the tests compare against.
        for (long t = 1; t <= 2; t++) {
            Bookmark b = new Bookmark();
            b.title = "T" + t;
            b.url = SITE + t;
            b.time = t;
            if (t == 1) db.addRecord("BOOKMARKS", b);
            db.addRecord("HISTORY", b);
        }
        // Closing the helper releases the database before the activity or service under test opens
        // its own connection.
        db.openHelper.close();
        CookieManager.getInstance().setCookie(SITE, "k=v");
    }

    /**
     * Opens the database with open(false), counts the rows getRecords returns and closes again, so
     * each call reads the current stored state.
     */
    private static int count(String table) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open(false);
        int n = db.getRecords(table).size();
        db.openHelper.close();
        return n;
    }

    /**
     * The key is a string resource id, and the preference is looked up by its resolved text; a key
     * with no matching preference ends in a NullPointerException at setChecked.
     */
    private static void tick(PreferenceFragment screen, int key, boolean on) {
        Context c = RuntimeEnvironment.getApplication();
        ((CheckBoxPreference) screen.findPreference(c.getString(key))).setChecked(on);
    }

    @Test
    public void doneClearsTickedDataAndUpReportsChange() {
        ClearDataActivity activity = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        // The preference screen is the fragment placed in the activity's content view.
        PreferenceFragment screen = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        tick(screen, R.string.sp_clear_bookmarks, true);
        tick(screen, R.string.sp_clear_cookie, true);
        // History is unticked explicitly so the result does not depend on its default; the
        // assertions then expect both history rows to remain.
        tick(screen, R.string.sp_clear_history, false);
        shadowOf(activity).clickMenuItem(R.id.clear_menu_done_all);
        assertEquals(0, count("BOOKMARKS"));
        assertEquals(2, count("HISTORY"));
        assertNull(CookieManager.getInstance().getCookie(SITE));
        assertEquals("Data cleared", ShadowToast.getTextOfLatestToast());
        // Pressing Up after clearing must finish the activity with a result intent whose DB_CHANGE
        // extra is true.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("DB_CHANGE", false));
        assertTrue(activity.isFinishing());
    }

    /** Never destroyed: ClearDataService.onDestroy ends the process. */
    @Test
    public void serviceWithDefaultsClearsHistoryOnly() {
        // The service is started with default preferences and no extras; only history is expected
        // to be cleared, while the bookmark and the cookie stay.
        Robolectric.buildService(ClearDataService.class).create().startCommand(0, 1);
        assertEquals(0, count("HISTORY"));
        assertEquals(1, count("BOOKMARKS"));
        assertEquals("k=v", CookieManager.getInstance().getCookie(SITE));
    }
}
