/*
 * Robolectric tests for the media list screen. Each test seeds three media rows through open(),
 * starts the activity and drives its RecyclerView, toolbar menu and dialogs through small helpers.
 * It then checks both the list on screen and the rows read back from the database. The cases are
 * multi-select removal, swipe-to-delete with undo, starting a download, the folder picker round
 * trip, a link that answers 404, and casting. The helpers idle the main looper after each UI
 * action, because the activity posts its updates there and the assertions would otherwise see
 * stale state.
 */
package app.browser.external;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.idmbrowser.R;

import app.browser.TestServer;
import app.browser.folderpicker.FolderPickerActivity;
import app.browser.media.MediaListAdapter;
import app.browser.view.ItemTouchCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import web.browser.app.core.database.DatabaseHelper;
import web.browser.app.core.model.DownloadInfo;
import web.browser.app.core.util.NotificationText;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Application context shared by the database helpers and the file paths in every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private SearchActivity activity;
    private RecyclerView list;

    /** Rows c1..c3, c1 found two days ago, c2 and c3 seconds ago, c3 newest (on top); its URL is given or unreachable. */
    private void open(String newestUrl) {
        DatabaseHelper db = new DatabaseHelper(app);
        db.open(true);
        for (int i = 1; i <= 3; i++) {
            DownloadInfo info = new DownloadInfo();
            info.url = i == 3 && newestUrl != null ? newestUrl : "http://127.0.0.1:1/c" + i + ".mp4";
            info.name = "c" + i + ".mp4";
            info.mimeType = "video/mp4";
            // Worked values: c1 is now − 172,800,000 + 1,000, c2 is now − 10,000 + 2,000 = now −
            // 8,000, and c3 is now − 7,000. The added i·1000 keeps the times distinct and ordered
            // c1 < c2 < c3.
            info.timestamp = System.currentTimeMillis() - (i == 1 ? 2 * 86400000L : 10000) + i * 1000;
            db.insert(info);
        }
        db.openHelper.close();
        // The rows are written and the helper is closed before the activity starts, so it loads
        // the seeded data.
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        list = activity.findViewById(R.id.media_list_rv);
        idle();
    }

    /**
     * Returns names in getMediaList order, which the assertions treat as newest first, e.g. c3,
     * c2, c1.
     */
    private List<String> table() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.open(false);
        List<String> names = new ArrayList<>();
        for (DownloadInfo info : db.getMediaList()) names.add(info.name);
        db.openHelper.close();
        return names;
    }

    /**
     * Runs everything queued on the main looper, which the adapter and dialog updates below depend
     * on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the most recently shown dialog; a dialog that is not an AlertDialog causes a
     * ClassCastException here.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Passes the item straight to onOptionsItemSelected rather than clicking the toolbar, then
     * idles.
     */
    private void menuItem(int id) {
        activity.onOptionsItemSelected(menu().findItem(id));
        idle();
    }

    /** Taps the row and picks entry `option` of media_list_menu (-1: none); gives the options dialog. */
    private AlertDialog options(int row, int option) {
        // Rows are child indices of the RecyclerView, so row 0 is the newest entry, c3.
        list.getChildAt(row).performClick();
        AlertDialog options = dialog();
        // The menu entry is clicked by position with a null view; a negative option leaves the
        // dialog open with nothing chosen.
        if (option >= 0) ((ListView) options.findViewById(R.id.dialog_list)).performItemClick(null, option, 0);
        idle();
        return options;
    }

    private void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    @Test
    public void selectModeRemovesSelectedRows() {
        open(null);
        assertEquals(3, list.getChildCount());
        // A long press enters select mode, in which menu item 1 is hidden and item 4 is shown;
        // item 1 shows again once the removal ends.
        list.getChildAt(0).performLongClick();
        idle();
        assertFalse(menu().getItem(1).isVisible());
        assertTrue(menu().getItem(4).isVisible());
        // Select all gives 3 selected, the tap leaves 2 (c2 and c1), and reversing flips every
        // row, leaving 1.
        menuItem(R.id.select_all_item);
        list.getChildAt(0).performClick(); // unticks c3
        idle();
        menuItem(R.id.select_reverse_item); // c3 alone
        assertEquals(1, ((MediaListAdapter) list.getAdapter()).selectedCount);
        menuItem(R.id.remove_selected_item);
        // Rows are deleted only after the confirm dialog's positive button is pressed; removing c3
        // leaves c2 and c1 in newest-first order.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("c2.mp4", "c1.mp4"), table());
        assertEquals(2, list.getChildCount());
        assertTrue(menu().getItem(1).isVisible());
    }

    @Test
    public void swipeUndoesThenDeletesWhenSnackbarEnds() {
        open(null);
        MediaListAdapter adapter = (MediaListAdapter) list.getAdapter();
        // The callback is built on the adapter and called directly, without attaching an
        // ItemTouchHelper, so no drag gesture is simulated.
        ItemTouchCallback swipe = new ItemTouchCallback(adapter);
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        idle();
        // A swipe removes the row from the adapter at once (3 to 2) but keeps it in the table
        // while the snackbar offers undo.
        assertEquals(2, adapter.getItemCount());
        activity.findViewById(R.id.snackbar_action).performClick();
        idle();
        // Undo restores the adapter to 3 rows, and the table still holds all three, so nothing was
        // deleted before the snackbar ended.
        assertEquals(3, adapter.getItemCount());
        assertEquals(3, table().size());
        // The second swipe, on position 1 (c2) and to the right, gets no undo.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        // Advancing the looper clock by 10 seconds lets the snackbar time out, and only then must
        // c2 be gone from the table.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("c3.mp4", "c1.mp4"), table());
    }

    @Test
    public void downloadStartsServiceOnlyWithName() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(null);
        // Entry 2 of the options menu opens the save dialog for c3.
        options(0, 2);
        ((EditText) dialog().findViewById(R.id.edt_save_name)).setText("");
        // With an empty name, the positive button must not start any service.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        options(0, 2);
        ((EditText) dialog().findViewById(R.id.edt_save_name)).setText("saved.mp4");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The service receives c3's URL and, as the name extra, the typed name joined to the
        // default download folder as a full path.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action_start_download", service.getAction());
        assertEquals("http://127.0.0.1:1/c3.mp4", service.getStringExtra("extra_url"));
        assertEquals(new File(NotificationText.getDefaultDownloadFolder(app), "saved.mp4").getPath(),
                service.getStringExtra("extra_name"));
    }

    @Test
    public void folderPickerReturnsFolderItCreated() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(null);
        options(0, 2);
        AlertDialog editor = dialog();
        // The location icon starts the folder picker for a result; its intent is taken from the
        // shadow and run in a separate picker activity.
        editor.findViewById(R.id.iv_change_download_location).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(FolderPickerActivity.class, pick).setup().get();
        // Creating a new folder and then selecting it must return RESULT_FIRST_USER, with the new
        // folder's path under selected_dir, and the folder must exist on disk.
        picker.findViewById(R.id.btn_new_folder).performClick();
        picker.findViewById(R.id.btn_select_folder).performClick();
        ShadowActivity result = shadowOf(picker);
        assertEquals(Activity.RESULT_FIRST_USER, result.getResultCode());
        String dir = result.getResultIntent().getStringExtra("selected_dir");
        assertEquals(new File(NotificationText.getDefaultDownloadFolder(app), "New Folder").getPath(), dir);
        assertTrue(new File(dir).isDirectory());

        // Delivering the picker's result back must fill the editor's location field and show the
        // set-as-default box.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_FIRST_USER, result.getResultIntent());
        assertEquals(dir, ((EditText) editor.findViewById(R.id.edt_download_location)).getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.cb_set_as_default).getVisibility());
    }

    @Test
    public void url404ShowsRedLine() throws Exception {
        try (TestServer server = new TestServer()) {
            server.serve("/gone.mp4", 404, "text/plain", "gone".getBytes());
            // Only c3, row 0, points at the server; its options dialog title is expected to become
            // visible once the 404 reply arrives.
            open(server.url("/gone.mp4"));
            TextView title = options(0, -1).findViewById(R.id.dialog_title);
            // Polls every 20 ms, idling the main looper between checks, until the title shows or
            // 10 seconds pass; the assertions below fail if it never shows.
            for (long end = System.currentTimeMillis() + 10000;
                 title.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; idle()) {
                Thread.sleep(20);
            }
            assertEquals(activity.getString(R.string.link_corrupted), title.getText().toString());
            assertEquals(activity.getColor(android.R.color.holo_red_dark), title.getCurrentTextColor());
        }
    }

    @Test
    public void castWithoutSessionClicksRouteButtonThenLoadsItem() {
        open(null);
        SessionManager sessions = CastContext.getSharedInstance(activity).getSessionManager();
        // No cast session exists at the start, so the cast path must begin one before the queue
        // can be read.
        assertNull(sessions.getCurrentCastSession());
        options(0, 1); // the stand-in session starts, then the cast dialog opens
        AlertDialog cast = dialog();
        ((EditText) cast.findViewById(R.id.edt_cast_title)).setText("Holiday");
        // Confirming the cast dialog must queue exactly one item whose metadata title is the typed
        // text, Holiday.
        press(cast, DialogInterface.BUTTON_POSITIVE);
        List<MediaQueueItem> queue = sessions.getCurrentCastSession().getRemoteMediaClient()
                .getMediaStatus().getQueueItems();
        assertEquals(1, queue.size());
        assertEquals("Holiday", queue.get(0).getMedia().getMetadata().getString(MediaMetadata.KEY_TITLE));
    }
}
