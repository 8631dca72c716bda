/*
 * Shows a list of saved media entries and lets the user open one in another app, cast it, download
 * it, copy its link, return to its page or remove it, with a select mode for bulk removal.
 * onCreate builds the list and registers the activity as the adapter's MediaItemListener, and the
 * adapter's callbacks open the dialogs below. Two flows wait across callbacks: a download sits in
 * pendingDownload until the storage permission result arrives, and a cast sits in pendingCastItem
 * until a Cast session starts or ten seconds pass. The Cast session listener and the adapter
 * listener are attached only while the activity is resumed.
 */
package app.browser.external;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.idmbrowser.R;

import web.browser.app.core.util.AlbumStorage;
import app.browser.util.Analytics;
import web.browser.app.core.util.FileUtils;
import web.browser.app.core.util.NotificationText;
import app.browser.util.StoragePermission;
import web.browser.app.core.database.DatabaseHelper;
import app.browser.folderpicker.FolderPickerActivity;
import app.browser.folderpicker.FolderPickerOptions;
import web.browser.app.core.model.DownloadInfo;
import app.browser.media.LinkChecker;
import app.browser.media.MediaListAdapter;
import app.browser.view.ItemTouchCallback;
import i.L.s.a.vw.MenuAdapter;
import i.L.s.a.vw.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements MediaListAdapter.MediaItemListener {
    private static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * Snackbars anchor to this layout, so it must be found in onCreate before any removal or cast
     * message is shown.
     */
    CoordinatorLayout coordinatorLayout;
    /**
     * Stays null when CastContext.getSharedInstance throws in onCreate, and every Cast-related
     * path checks this before touching sessionManager or mediaRouteButton.
     */
    CastContext castContext;
    MediaRouteButton mediaRouteButton;
    /**
     * Holds the item whose download was asked for while storage permission was missing, so
     * onRequestPermissionsResult can reopen the download dialog for it.
     */
    DownloadInfo pendingDownload;
    /**
     * Holds the item the user chose to cast when no device was connected; onSessionStarted reads
     * it, and a delayed runnable clears it after 10,000 ms.
     */
    DownloadInfo pendingCastItem;
    private MediaListAdapter adapter;
    private MenuItem mediaRouteMenuItem;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private View emptyView;
    private SessionManager sessionManager;
    private SessionManagerListener<CastSession> sessionListener = new CastSessionListener();
    /**
     * Kept from onCreateOptionsMenu so setSelectMode can toggle items by position; it stays null
     * until the menu is built.
     */
    private Menu menu;
    /**
     * Both views live in fields rather than locals so onActivityResult can update the open
     * download dialog after the folder picker returns; each dialog button sets them back to null.
     */
    private EditText downloadLocationEdit;
    private CheckBox setAsDefaultCheckBox;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Switches the toolbar between normal and select layouts by menu position, so the item order
     * in R.menu.media_menu must match: position 0 is never touched, position 1 shows only in
     * normal mode, and positions 2 to 4 show only in select mode. The title is blanked in select
     * mode and restored on exit. Calls before the menu exists are ignored.
     */
    private void setSelectMode(boolean on) {
        if (menu == null)
            return;

        if (on) {
            // The Cast button is pushed into the overflow while selecting and pinned to the bar
            // again on exit; it is null when Cast is unavailable.
            if (mediaRouteMenuItem != null)
                mediaRouteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(true);
            menu.getItem(3).setVisible(true);
            menu.getItem(4).setVisible(true);

            if (toolbar != null)
                toolbar.setTitle("");

        } else {
            if (mediaRouteMenuItem != null)
                mediaRouteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);
            menu.getItem(4).setVisible(false);

            if (toolbar != null)
                toolbar.setTitle(getString(R.string.title_activity_media));
        }
    }

    @Override
    public final void enterSelectMode() {
        setSelectMode(true);
    }

    /**
     * Asks for a title and subtitle, then sends the item to the cast device as a one-item queue.
     * The title starts empty when info.title is empty, and the subtitle falls back to the file
     * name.
     */
    public final void showCastDialog(final RemoteMediaClient client, final DownloadInfo info) {
        View layout = getLayoutInflater().inflate(R.layout.dialog_cast_title, null);

        final EditText titleEdit = (EditText) layout.findViewById(R.id.edt_cast_title);
        final EditText subtitleEdit = (EditText) layout.findViewById(R.id.edt_cast_subtitle);

        titleEdit.setText(TextUtils.isEmpty(info.title) ? "" : info.title);
        subtitleEdit.setText(TextUtils.isEmpty(info.subtitle) ? info.name : info.subtitle);

        new AlertDialog.Builder(this)
                .setView(layout)
                .setTitle(R.string.dialog_cast_title)
                .setPositiveButton(R.string.dialog_cast, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final String title = titleEdit.getText().toString();
                        final String subtitle = subtitleEdit.getText().toString();

                        // The client can be null when this runs from onSessionStarted, and then
                        // the dialog only hides the keyboard.
                        if (client != null) {
                            MediaStatus status = client.getMediaStatus();
                            // Keeps the receiver's current repeat mode so loading a new item
                            // doesn't reset it; with no status yet, repeat is off.
                            int mode = status != null ? status.getQueueRepeatMode() : MediaStatus.REPEAT_MODE_REPEAT_OFF;
                            MediaQueueItem[] items = new MediaQueueItem[1];
                            MediaMetadata meta = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                            meta.putString(MediaMetadata.KEY_TITLE, title);
                            meta.putString(MediaMetadata.KEY_SUBTITLE, subtitle);

                            MediaInfo mediaInfo = new MediaInfo.Builder(info.url)
                                    .setContentType(info.mimeType)
                                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                    .setMetadata(meta)
                                    .build();

                            items[0] = new MediaQueueItem.Builder(mediaInfo)
                                    .setAutoplay(true)
                                    .setPreloadTime(20)
                                    .build();

                            // Loads the single item at start index 0 from position 0 with no
                            // custom data, which replaces whatever queue the receiver was playing.
                            client.queueLoad(items, 0, mode, 0, null);
                        }

                        AlbumStorage.hideKeyboard(SearchActivity.this, subtitleEdit);
                    }
                })
                .setNeutralButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AlbumStorage.hideKeyboard(SearchActivity.this, subtitleEdit);
                    }
                })
                .create()
                .show();

        // Focus and the keyboard are requested after show(), so the title field is ready for
        // typing once the dialog appears.
        titleEdit.requestFocus();
        AlbumStorage.showKeyboard(this, titleEdit);
    }

    /**
     * Lets the user rename the file and choose a folder before downloading. The folder field
     * starts from NotificationText.getDownloadFolder, and the change icon opens the folder picker
     * with request code 273, whose result onActivityResult writes back into the field.
     */
    final void showDownloadDialog(final DownloadInfo info) {
        View layout = getLayoutInflater().inflate(R.layout.dialog_dl_editor, null);

        final EditText nameEdit = (EditText) layout.findViewById(R.id.edt_save_name);
        downloadLocationEdit = (EditText) layout.findViewById(R.id.edt_download_location);
        ImageView changeBtn = (ImageView) layout.findViewById(R.id.iv_change_download_location);
        setAsDefaultCheckBox = (CheckBox) layout.findViewById(R.id.cb_set_as_default);

        nameEdit.setText(info.name);

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        String folder = NotificationText.getDownloadFolder(this, sp, true);
        downloadLocationEdit.setText(folder);
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchActivity.this, FolderPickerActivity.class);
                intent.putExtra("config", FolderPickerOptions.builder()
                        .setNewFolderName("New Folder")
                        .setCreateEnabled(true)
                        .setSelectEnabled(true)
                        .setInitialPath(downloadLocationEdit.getText().toString())
                        .build()
                );
                intent.putExtra("from_browser", false);
                startActivityForResult(intent, 273);
            }
        });

        new AlertDialog.Builder(this)
                .setView(layout)
                .setPositiveButton(R.string.dialog_start_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String title = nameEdit.getText().toString();
                        String path = downloadLocationEdit.getText().toString();
                        // A blank name or path closes the dialog without saving anything.
                        if (!title.isEmpty() && !path.isEmpty()) {
                            // The edited name is written into the shared DownloadInfo before the
                            // database insert, so the stored row and the download both use it.
                            info.name = title;
                            DatabaseHelper db = new DatabaseHelper(SearchActivity.this);
                            db.open(true);
                            db.insert(info);
                            db.openHelper.close();

                            NotificationText.saveDownload(SearchActivity.this, info, path);
                            // The box starts hidden and is shown by onActivityResult only when the
                            // picked folder differs from the default. When ticked, the chosen path
                            // becomes the new default folder preference.
                            if (setAsDefaultCheckBox.isChecked()) {
                                sp.edit()
                                        .putString(getString(R.string.sp_default_download_folder), path)
                                        .apply();
                            }
                            Analytics.logEvent("Download", info.source);
                        }

                        downloadLocationEdit = null;
                        setAsDefaultCheckBox = null;
                    }
                })
                .setNeutralButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        downloadLocationEdit = null;
                        setAsDefaultCheckBox = null;
                    }
                })
                .create()
                .show();

        nameEdit.requestFocus();
    }

    /**
     * Returns the media client of the current Cast session only when that session exists and is
     * connected, otherwise null. Callers use null to tell that a device still has to be picked.
     */
    final RemoteMediaClient getRemoteMediaClient() {
        SessionManager sessionManager = CastContext.getSharedInstance(this).getSessionManager();
        CastSession session = sessionManager.getCurrentCastSession();
        if ((session != null) && session.isConnected())
            return session.getRemoteMediaClient();

        return null;
    }

    @Override
    public final void showMediaOptions(final DownloadInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        View layout = getLayoutInflater().inflate(R.layout.dialog_list, null, false);
        builder.setView(layout);

        final TextView titleView = (TextView) layout.findViewById(R.id.dialog_title);

        // get the options
        final String[] options = getResources().getStringArray(R.array.media_list_menu);
        // The adapter works on a copy of the array, and the click handler reads the tapped label
        // back from this same list.
        final List<String> list = new ArrayList<>();
        list.addAll(Arrays.asList(options));

        ListView listView = (ListView) layout.findViewById(R.id.dialog_list);
        final MenuAdapter menuAdapter = new MenuAdapter(this, list);
        listView.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Runs on the thread pool so several checks can overlap. Only a 4xx response marks the
        // link: if the item is older than 1,800,000 ms (30 minutes) it is reported outdated,
        // otherwise corrupted. For example, an item saved 40 minutes ago gives 2,400,000 >
        // 1,800,000, so the outdated message is shown.
        new LinkChecker(new LinkChecker.Callback() {
            @Override
            public void onClientError(int code) {
                if (code >= 400 && code < 500) {
                    String s;
                    if (System.currentTimeMillis() - info.timestamp > 30 * 60 * 1000)
                        s = getString(R.string.link_outdated);
                    else
                        s = getString(R.string.link_corrupted);

                    if (titleView != null) {
                        titleView.setText(s);
                        titleView.setTextColor(ContextCompat.getColor(
                                SearchActivity.this, android.R.color.holo_red_dark));
                        titleView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info.url);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedString = list.get(i);
                // Opening the page hands the URL to BrowserActivity and closes this activity.
                if (selectedString.equals(options[4])) {
                    Intent intent = new Intent(SearchActivity.this, BrowserActivity.class)
                            .setAction("OPEN_URL")
                            .putExtra("URL", info.pageUrl);
                    startActivity(intent);
                    finish();
                    dialog.dismiss();
                } else if (selectedString.equals(options[5])) {
                    adapter.removeItem(info);

                } else {
                    // Once the red error title is visible, play, cast, download and copy do
                    // nothing, while go to page and remove still work because they are checked
                    // above.
                    if (titleView.getVisibility() == View.VISIBLE) {
                        // do nothing when error is detected
                    } else if (selectedString.equals(options[0])) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(info.url), info.mimeType);
                            // A chooser is always shown; if no app can take the URL and type, the
                            // exception is caught and a toast is shown instead.
                            startActivity(Intent.createChooser(intent, "Open with"));
                        } catch (Exception e) {
                            ToastUtil.show(SearchActivity.this, R.string.toast_cannot_open_file);
                        }
                        Analytics.logEvent("Play with", info.source);

                    } else if (selectedString.equals(options[1])) {
                        if (castContext == null) {
                            Snackbar.make(coordinatorLayout, R.string.chromecast_session_not_initilized, Snackbar.LENGTH_SHORT).show();
                        } else {
                            RemoteMediaClient client = getRemoteMediaClient();
                            if (client != null) {
                                showCastDialog(client, info);
                                Analytics.logEvent("Cast", info.source);

                            } else {
                                // With no connected device, the route button opens the device
                                // picker and the item is parked so onSessionStarted can show the
                                // cast dialog once a session begins. After 10 seconds the item is
                                // dropped, so a session started later doesn't open a stale dialog.
                                mediaRouteButton.performClick();
                                pendingCastItem = info;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pendingCastItem = null;
                                    }
                                }, 10000);
                            }
                        }
                    } else if (selectedString.equals(options[2])) {
                        if (info.isYoutube) {
                            ToastUtil.show(SearchActivity.this, getString(R.string.toast_download_yt_not_supported));

                        } else {
                            // Below Android 6.0 storage access is granted at install, so the
                            // dialog opens at once; otherwise the item waits in pendingDownload
                            // until the permission result.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || StoragePermission.hasPermission(SearchActivity.this)) {
                                showDownloadDialog(info);

                            } else {
                                pendingDownload = info;
                                StoragePermission.request(SearchActivity.this);
                            }
                        }

                    } else if (selectedString.equals(options[3])) {
                        if (info.isYoutube) {
                            ToastUtil.show(SearchActivity.this, getString(R.string.toast_cannot_copy_yt_link));

                        } else {
                            FileUtils.copyLink(SearchActivity.this, info.url);
                        }
                    }
                }

                // Every tap closes the option list, including the remove and error cases.
                dialog.hide();
                dialog.dismiss();
            }
        });
    }

    @Override
    public final void showRemovedSnackbar(final DownloadInfo info) {
        Snackbar.make(
                coordinatorLayout,
                R.string.snackbar_media_deleted,
                Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.snackbar_btn_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        info.selected = false;
                        adapter.reloadItems();
                        adapter.notifyDataSetChanged();
                    }
                })
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if (info.selected) {
                            DatabaseHelper db = new DatabaseHelper(SearchActivity.this);
                            db.open(true);
                            db.delete(info);
                            db.openHelper.close();
                        }
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the folder picker started with request code 273 is handled, and only when it
        // returns RESULT_FIRST_USER with the path in the "selected_dir" extra.
        if (requestCode == 273 && resultCode == RESULT_FIRST_USER) {
            final String defaultFolder = NotificationText.getDefaultDownloadFolder(this);
            final String folder = data.getStringExtra("selected_dir");
            if (downloadLocationEdit != null) {
                downloadLocationEdit.setText(folder);
            }

            // The set-as-default box appears only when a default folder exists and the chosen
            // folder differs from it. Picking the default again leaves the box as it was.
            if (setAsDefaultCheckBox != null
                    && !TextUtils.isEmpty(defaultFolder)
                    && !defaultFolder.equals(folder)) {
                setAsDefaultCheckBox.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the inflated views
        // use it. The stored value must parse as an integer: 0 light, 1 dark, 2 mixed, and any
        // other number keeps the manifest theme.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = preferences.getString(getString(R.string.sp_theme), "0");
        switch (Integer.valueOf(theme)) {
            case 0:
                setTheme(R.style.LightTheme_MediaActivity);
                break;
            case 1:
                setTheme(R.style.DarkTheme_MediaActivity);
                break;
            case 2:
                setTheme(R.style.MixedTheme_MediaActivity);
                break;
            default:
                break;
        }

        super.onCreate(savedInstanceState);

        // getSharedInstance can throw, for example when Google Play services are unavailable, so a
        // failure just disables Cast and picks the layout without the route button.
        try {
            castContext = CastContext.getSharedInstance(this);
        } catch (Exception e) {
            castContext = null;
        }

        setContentView(castContext != null ? R.layout.activity_media : R.layout.activity_media_no_cast);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinate_layout);
        recyclerView = (RecyclerView) findViewById(R.id.media_list_rv);
        emptyView = findViewById(R.id.empty_view);

        adapter = new MediaListAdapter(this);

        // The empty view is set once from the starting item count; later changes to the list don't
        // update it here.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The activity receives the adapter's callbacks, such as showMediaOptions and
        // enterSelectMode; onPause and onResume detach and reattach it.
        adapter.listener = this;

        // Lets swipe and drag gestures on the rows reach the adapter through ItemTouchCallback.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        if (castContext != null) {
            sessionManager = castContext.getSessionManager();
            mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.media_menu, menu);
        this.menu = menu;

        if (castContext != null) {
            // The toolbar Cast item is set up only when Cast loaded, so mediaRouteMenuItem stays
            // null otherwise and setSelectMode skips it.
            this.mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;

        // In select mode, Back only leaves select mode and resets the toolbar; otherwise it falls
        // through to the default handling, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter.selectMode) {
                adapter.setSelectMode(false);
                adapter.notifyDataSetChanged();
                setSelectMode(false);
                isHandled = true;
            }
        }

        if (!isHandled)
            isHandled = super.onKeyDown(keyCode, event);

        return isHandled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.downloads_item:
                Intent intent = new Intent(SearchActivity.this, DownloadActivity.class);
                startActivity(intent);
                break;

            case R.id.select_item:
                adapter.setSelectMode(true);
                adapter.notifyDataSetChanged();
                setSelectMode(true);
                break;

            case R.id.select_all_item: {
                // Marks every row and sets the count to the list size directly rather than
                // counting.
                Iterator<DownloadInfo> iterator = adapter.items.iterator();
                while (iterator.hasNext()) {
                    iterator.next().selected = true;
                }
                adapter.selectedCount = adapter.items.size();
                adapter.notifyDataSetChanged();
                break;
            }

            case R.id.deselect_all_item:
                adapter.deselectAll();
                adapter.notifyDataSetChanged();
                break;

            case R.id.select_reverse_item: {
                for (DownloadInfo info : adapter.items) {
                    info.selected = !info.selected;
                }
                // Inverting flips each flag, so the new count is the complement: with 10 items and
                // 3 selected, 10 - 3 = 7.
                adapter.selectedCount = adapter.items.size() - adapter.selectedCount;
                adapter.notifyDataSetChanged();
                break;
            }

            case R.id.remove_selected_item:
                // With nothing selected, a toast replaces the confirmation dialog.
                if (adapter.selectedCount == 0) {
                    ToastUtil.show(this, R.string.toast_no_item_selected);

                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.dialog_confirm_remove_media_title, adapter.selectedCount))
                            .setMessage(R.string.dialog_remove_selected_media_warning)
                            .setPositiveButton(R.string.dialog_button_remove, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Rows are deleted one by one for each item still flagged
                                    // selected when the user confirms, not when the dialog opened.
                                    DatabaseHelper db = new DatabaseHelper(adapter.context);
                                    db.open(true);
                                    for (DownloadInfo info : adapter.items) {
                                        if (info.selected) {
                                            db.delete(info);
                                        }
                                    }
                                    // also purge entries older than one day
                                    long time = System.currentTimeMillis() - 86400000L;
                                    // The cutoff is 86,400,000 ms, which is 24 hours before now.
                                    // It runs only when every listed row was selected, so no row
                                    // the user left unselected is removed.
                                    if (adapter.selectedCount == adapter.items.size())
                                        db.database.execSQL("DELETE FROM MEDIA WHERE TIME <= " + time);
                                    // After the deletes, the count is reset, select mode is left
                                    // in both the adapter and the toolbar, and the list is
                                    // reloaded so removed rows disappear.
                                    db.openHelper.close();
                                    adapter.selectedCount = 0;
                                    adapter.setSelectMode(false);
                                    adapter.reloadItems();
                                    adapter.notifyDataSetChanged();
                                    setSelectMode(false);
                                }
                            })
                            .setNegativeButton(R.string.dialog_button_cancel, null)
                            .create()
                            .show();
                }
                break;

            case R.id.cancel_item:
                adapter.setSelectMode(false);
                adapter.notifyDataSetChanged();
                setSelectMode(false);
                break;
        }

        // Every branch falls through to the superclass result, handled items included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here stops adapter callbacks from opening dialogs while the activity is
        // paused, and removing the session listener means a session started in the background
        // doesn't trigger the pending cast.
        adapter.listener = null;
        if (castContext != null) {
            sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // On grant, NotificationText is notified first, then the parked download dialog opens.
            // On denial or an empty result, the parked item is dropped.
            case 100: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    NotificationText.onStoragePermissionGranted();

                    if (pendingDownload != null)
                        showDownloadDialog(pendingDownload);

                } else {
                    pendingDownload = null;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        adapter.listener = this;
        if (castContext != null) {
            sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
        }
    }

    /**
     * Only a session start matters: if an item was parked by the cast option within the last 10
     * seconds, its cast dialog opens. Every other session event is ignored, and the listener is
     * registered only while resumed.
     */
    private final class CastSessionListener implements SessionManagerListener {
        @Override
        public void onSessionEnded(Session session, int error) {
        }

        @Override
        public void onSessionEnding(Session session) {
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            if (pendingCastItem != null) {
                RemoteMediaClient client = getRemoteMediaClient();
                showCastDialog(client, pendingCastItem);
                Analytics.logEvent("Cast", pendingCastItem.source);
            }
        }

        @Override
        public void onSessionStarting(Session session) {
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
        }
    }
}
