/*
 * Shows bookmarks and browsing history as two swipeable tabs and carries out the per-entry actions
 * those lists ask for. onCreate applies the saved theme, builds a two-page pager from list
 * fragments created with codes 256 (bookmarks) and 257 (history), and may preselect a tab from the
 * launching intent. The fragments call back through the ItemMenuListener methods: openUrl hands an
 * address to BrowserActivity, while showItemMenu opens an option dialog whose choices edit or
 * delete database rows and then update the caller's list and adapter in place.
 */
package app.browser.external;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.idmbrowser.R;

import web.browser.app.core.util.AlbumStorage;
import web.browser.app.core.util.AppState;
import web.browser.app.core.util.FileUtils;
import i.L.s.a.d.Bookmark;
import web.browser.app.core.database.DatabaseHelper;
import i.L.s.a.e.HistoryListFragment;
import i.L.s.a.vw.HistoryAdapter;
import i.L.s.a.vw.MenuAdapter;
import i.L.s.a.vw.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookmarksActivity extends AppCompatActivity implements HistoryListFragment.ItemMenuListener {

    /**
     * Both are created in onCreate and served by the pager adapter; showItemMenu branches on the
     * same 256 and 257 codes they were created with.
     */
    private HistoryListFragment bookmarkFragment, historyFragment;
    private ActionBar actionBar;

    @Override protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme preference is stored as a numeric string (default "0"): 0 picks the light
        // style, 1 the dark and 2 the mixed, and any other number keeps the theme already set.
        // setTheme has to run before super.onCreate and setContentView so the views are inflated
        // with it.
        switch (Integer.valueOf(preferences.getString(getString(R.string.sp_theme), "0"))) {
            case 0:
                setTheme(R.style.LightTheme_BHActivity);
                break;
            case 1:
                setTheme(R.style.DarkTheme_BHActivity);
                break;
            case 2:
                setTheme(R.style.MixedTheme_BHActivity);
                break;
            default:
                break;
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bh);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        BookmarkHistoryPagerAdapter pagerAdapter = new BookmarkHistoryPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        bookmarkFragment = HistoryListFragment.newInstance(256);
        historyFragment = HistoryListFragment.newInstance(257);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Tab positions follow the adapter, with 0 for bookmarks and 1 for history; getTabAt may
        // return null, hence the checks below.
        TabLayout.Tab bookmarkTab = tabLayout.getTabAt(0);
        TabLayout.Tab historyTab = tabLayout.getTabAt(1);

        // One TypedValue is reused, and each resolveAttribute overwrites resourceId with the
        // drawable that the current theme gives that attribute, so the icons follow the theme
        // chosen above.
        TypedValue typedValue = new TypedValue();
        if (bookmarkTab != null) {
            getTheme().resolveAttribute(R.attr.bookmarkTabDrawable, typedValue, true);
            bookmarkTab.setIcon(typedValue.resourceId);
        }

        if (historyTab != null) {
            getTheme().resolveAttribute(R.attr.historyTabDrawable, typedValue, true);
            historyTab.setIcon(typedValue.resourceId);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    actionBar.setTitle(R.string.bookmark_tab_title);
                } else {
                    actionBar.setTitle(R.string.history_tab_title);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        Intent intent = getIntent();
        // Request code 264 opens on bookmarks and 265 on history, while any other value or a
        // missing extra leaves the pager's default page. The title is set directly because calling
        // select() on the tab that is already selected reaches onTabReselected, not onTabSelected.
        if (intent != null && intent.hasExtra("extra_request_code")) {
            int requestCode = intent.getIntExtra("extra_request_code", -1);
            if (requestCode == 264 && bookmarkTab != null) {
                bookmarkTab.select();
                actionBar.setTitle(R.string.bookmark_tab_title);
            } else if (requestCode == 265 && historyTab != null) {
                historyTab.select();
                actionBar.setTitle(R.string.history_tab_title);
            }
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_download, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up starts BrowserActivity with REORDER_TO_FRONT and CLEAR_TOP so an existing
                // instance is brought forward, and then this screen finishes.
                Intent intent = new Intent(this, BrowserActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * BrowserActivity receives the address under action OPEN_URL and extra URL, and this screen
     * finishes so Back does not come back to it.
     */
    @Override public void openUrl(String url) {
        startActivity(new Intent(BookmarksActivity.this, BrowserActivity.class)
                              .setAction("OPEN_URL")
                              .putExtra("URL", url));
        finish();
    }

    public final class BookmarkHistoryPagerAdapter extends FragmentPagerAdapter {

        public BookmarkHistoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            return i == 0 ? bookmarkFragment : historyFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * adapter and list belong to the calling fragment, so every action changes them in place and
     * notifies the adapter; position must be a valid index into list.
     */
    @Override public void showItemMenu(final int code, final HistoryAdapter adapter, final List<Bookmark> list, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_list, null, false);
        builder.setView(dialogView);
        final String[] menuItems = getResources().getStringArray(R.array.bh_list_menu);
        final List<String> options = new ArrayList<>();
        options.addAll(Arrays.asList(menuItems));
        // Options are removed by string value, so the array entries must be distinct. Entry 0 is
        // never offered. Code 256 drops entry 5 and shows entries 1 to 4, while any other code
        // drops entry 3 and shows 1, 2, 4 and 5.
        if (code != 256) {
            options.remove(menuItems[3]);
        } else {
            options.remove(menuItems[5]);
        }
        options.remove(menuItems[0]);

        ListView listView = (ListView) dialogView.findViewById(R.id.dialog_list);
        MenuAdapter menuAdapter = new MenuAdapter(this, options);
        listView.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();

        final AlertDialog dialog = builder.create();
        dialog.show();

        final Bookmark bookmark = list.get(position);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                // The clicked text is matched back to the original array entry, so dispatch
                // depends on string equality and not on the row's index in the trimmed options
                // list.
                String selectedItem = options.get(itemPosition);
                if (selectedItem.equals(menuItems[1])) {
                    FileUtils.copyLink(BookmarksActivity.this, bookmark.url);
                } else if (selectedItem.equals(menuItems[2])) {
                    AppState.createShortcut(BookmarksActivity.this, bookmark.title, bookmark.url);
                } else if (selectedItem.equals(menuItems[3])) {
                    // Rename opens a second dialog with the current title in the field and the
                    // cursor at its end.
                    final int longAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);
                    AlertDialog.Builder builder = new AlertDialog.Builder(BookmarksActivity.this);
                    builder.setCancelable(true);

                    final FrameLayout frameLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.dialog_edit, null, false);
                    builder.setView(frameLayout);

                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    final Bookmark data = list.get(position);
                    final EditText editText = (EditText) frameLayout.findViewById(R.id.dialog_edit);
                    editText.setHint(R.string.dialog_title_hint);
                    editText.setText(data.title);
                    editText.setSelection(data.title.length());
                    AlbumStorage.showKeyboard(BookmarksActivity.this, editText);
                    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                            // Only the IME Done action commits. A blank or all-whitespace title
                            // shows a toast and returns true, which leaves the dialog open for
                            // another try.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                String input = editText.getText().toString().trim();
                                if (input.isEmpty()) {
                                    ToastUtil.show(BookmarksActivity.this, R.string.toast_input_empty);
                                    return true;
                                }

                                DatabaseHelper helper = new DatabaseHelper(BookmarksActivity.this);
                                helper.open(true);

                                // The in-memory entry is retitled before the write, so the adapter
                                // shows the new title even when the row update below is skipped.
                                data.title = input;
                                // update the bookmark row identified by its timestamp
                                // A row is written only when it has a non-blank title and URL and
                                // a non-negative time. Every row sharing this TIME value receives
                                // the same title and URL.
                                if (data != null && data.title != null && !data.title.trim().isEmpty()
                                        && data.url != null && !data.url.trim().isEmpty() && data.time >= 0L) {
                                    ContentValues values = new ContentValues();
                                    values.put("TITLE", data.title.trim());
                                    values.put("URL", data.url.trim());
                                    values.put("TIME", data.time);
                                    helper.database.update("BOOKMARKS", values, "TIME=?",
                                                           new String[]{String.valueOf(data.time)});
                                }
                                helper.openHelper.close();
                                adapter.notifyDataSetChanged();

                                AlbumStorage.hideKeyboard(BookmarksActivity.this, editText);
                                // The edit dialog closes longAnimTime milliseconds after the keyboard
                                // is hidden.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hide();
                                        dialog.dismiss();
                                    }
                                }, longAnimTime);
                            }
                            return false;
                        }
                    });
                } else if (selectedItem.equals(menuItems[4])) {
                    // Bookmarks are deleted by trimmed URL, so every bookmark row with that URL is
                    // removed. History rows are deleted by TIME, and only when it is positive.
                    DatabaseHelper databaseHelper = new DatabaseHelper(BookmarksActivity.this);
                    databaseHelper.open(true);

                    if (code == 256) {
                        if (bookmark != null && bookmark.url != null && !bookmark.url.trim().isEmpty()) {
                            databaseHelper.database.execSQL("DELETE FROM BOOKMARKS WHERE URL = ?",
                                                            new Object[]{bookmark.url.trim()});
                        }
                    } else if (code == 257) {
                        if (bookmark != null && bookmark.time > 0L) {
                            databaseHelper.database.execSQL("DELETE FROM HISTORY WHERE TIME = " + bookmark.time);
                        }
                    }
                    databaseHelper.openHelper.close();
                    // After the helper closes, the entry leaves the caller's list for either code
                    // and the adapter redraws.
                    list.remove(position);
                    adapter.notifyDataSetChanged();
                    AppState.markChanged(true);
                    ToastUtil.show(BookmarksActivity.this, R.string.toast_delete_successful);
                } else if (selectedItem.equals(menuItems[5])) {
                    // Clearing asks for confirmation first; only the positive button clears stored
                    // history and empties the caller's list.
                    new AlertDialog.Builder(BookmarksActivity.this).setMessage(R.string.dialog_clear_history_message)
                            .setPositiveButton(R.string.dialog_button_clear, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int item) {
                                    FileUtils.clearHistory(BookmarksActivity.this);
                                    list.clear();
                                    adapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton(R.string.dialog_button_cancel, null).create().show();
                }
                // This refers to the outer option dialog, which closes after every choice; the
                // rename dialog is a separate local and stays open.
                dialog.hide();
                dialog.dismiss();
            }
        });
    }
}
