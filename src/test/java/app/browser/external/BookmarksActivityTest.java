/*
 * Robolectric tests of BookmarksActivity and its two tabs, bookmarks at 0 and history at 1. Each
 * test seeds the real database through DatabaseHelper, starts the screen and drives its lists and
 * dialogs through their listeners. It then checks both the shown list and the table read back
 * afresh, so the UI and storage are verified separately.
 */
package app.browser.external;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.idmbrowser.R;

import i.L.s.a.d.Bookmark;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import web.browser.app.core.database.DatabaseHelper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

    private BookmarksActivity activity;

    /** Two bookmarks (b newest) and three history rows (h3 newest), then the screen on tab 265. */
    private void open() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open(true);
        for (int i = 1; i <= 3; i++) {
            // Bookmarks get only i=1 and 2 (times 1 and 2) and history gets times 11 to 13, so the
            // newest-first lists start with B2 and H3.
            if (i < 3) db.addRecord("BOOKMARKS", row("B" + i, "http://b" + i + ".test/", i));
            db.addRecord("HISTORY", row("H" + i, "http://h" + i + ".test/", 10 + i));
        }
        db.openHelper.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookmarksActivity.class)
                .putExtra("extra_request_code", 265);
        activity = Robolectric.buildActivity(BookmarksActivity.class, intent).setup().get();
    }

    private static Bookmark row(String title, String url, long time) {
        Bookmark b = new Bookmark();
        b.title = title;
        b.url = url;
        b.time = time;
        return b;
    }

    private ListView list(int tab) {
        ViewPager pager = activity.findViewById(R.id.container);
        // Takes the fragment at that position from the pager adapter and casts its root view to
        // the list.
        return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private static List<Bookmark> table(String name) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // A new read-only helper reads what was committed, independent of the adapter's copy.
        db.open(false);
        List<Bookmark> rows = db.getRecords(name);
        db.openHelper.close();
        return rows;
    }

    /** Long-presses row 0 of the tab and picks the menu entry with that text. */
    private void menu(int tab, String entry) {
        ListView rows = list(tab);
        // Calls the long-click listener directly for row 0, the newest row.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // The entry is found by its text, so the test does not depend on the menu's order.
        menu.performItemClick(null, ((ArrayAdapter<String>) menu.getAdapter()).getPosition(entry), 0);
        // Runs the work the click posted to the main looper before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rename(String text) {
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit);
        edit.setText(text);
        // DONE triggers the dialog's save, as a keyboard submit would.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void opensHistoryTab() {
        open();
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals("History", activity.getSupportActionBar().getTitle());
        assertEquals(3, list(1).getCount());
        assertEquals("H3", ((Bookmark) list(1).getItemAtPosition(0)).title);
    }

    @Test
    public void editRenamesBookmarkAndRejectsEmptyName() {
        open();
        menu(0, "Edit");
        rename("  ");
        // Whitespace-only input is rejected with a toast, and neither the list nor the table
        // changes.
        assertEquals("Input is empty", ShadowToast.getTextOfLatestToast());
        assertEquals("B2", ((Bookmark) list(0).getItemAtPosition(0)).title);
        assertEquals("B2", table("BOOKMARKS").get(0).title);
        rename("Renamed");
        assertEquals("Renamed", ((Bookmark) list(0).getItemAtPosition(0)).title);
        assertEquals("Renamed", table("BOOKMARKS").get(0).title);
        // Renaming keeps B2's time, so it stays first and B1 stays second.
        assertEquals("B1", table("BOOKMARKS").get(1).title);
    }

    @Test
    public void deleteRemovesHistoryRow() {
        open();
        menu(1, "Delete");
        assertEquals(2, list(1).getCount());
        List<Bookmark> rows = table("HISTORY");
        assertEquals(2, rows.size());
        // Deleting row 0 removes H3, so H2 becomes the newest row.
        assertEquals("H2", rows.get(0).title);
    }

    @Test
    public void clearHistoryAfterConfirming() {
        open();
        menu(1, "Clear history");
        // The menu entry only asks; nothing is deleted until the positive button is pressed.
        assertEquals(3, table("HISTORY").size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(1).getCount());
        assertEquals(0, table("HISTORY").size());
        // Clearing history leaves the bookmarks untouched.
        assertEquals(2, table("BOOKMARKS").size());
    }

    @Test
    public void tapOpensBookmarkInBrowser() {
        open();
        // Position 1 is B1, the older bookmark; the browser is started with its URL and this
        // screen finishes.
        list(0).performItemClick(null, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("OPEN_URL", started.getAction());
        assertEquals("http://b1.test/", started.getStringExtra("URL"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void themePreferenceOneIsDark() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sp_theme", "1").commit();
        open();
        assertEquals(R.style.DarkTheme_BHActivity, (int) shadowOf(activity).callGetThemeResId());
    }
}
