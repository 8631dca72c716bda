/*
 * Lets the user pick kinds of stored browser data to wipe and tells the caller whether a wipe took
 * place. The checkboxes live in ClearPreferencesFragment, and the done-all menu item reads their
 * saved preference values and clears each selected kind. Leaving the screen by Up or by any key
 * returns RESULT_OK with a DB_CHANGE extra.
 */
package app.browser.external;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.idmbrowser.R;

import web.browser.app.core.util.FileUtils;
import i.L.s.a.e.ClearPreferencesFragment;
import i.L.s.a.vw.ToastUtil;

public class ClearDataActivity extends AppCompatActivity {

    /**
     * Becomes true once a wipe has run, even if no kind was selected, and is returned to the
     * caller as the DB_CHANGE extra.
     */
    private boolean dataChanged = false;

    @Override public void onCreate(Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The mapping from theme value to style is the same as in the other screens: 0 light, 1
        // dark, 2 mixed, and any other value keeps the current theme.
        switch (Integer.valueOf(preferences.getString(getString(R.string.sp_theme), "0"))) {
            case 0:
                setTheme(R.style.LightTheme_ClearActivity);
                break;
            case 1:
                setTheme(R.style.DarkTheme_ClearActivity);
                break;
            case 2:
                setTheme(R.style.MixedTheme_ClearActivity);
                break;
            default:
                break;
        }
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The platform fragment manager is used here, and the settings fragment replaces the whole
        // content view.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ClearPreferencesFragment())
                .commit();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clear_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = new Intent();
                upIntent.putExtra("DB_CHANGE", dataChanged);
                setResult(RESULT_OK, upIntent);
                finish();
                break;
            case R.id.clear_menu_done_all:
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                boolean bookmark = preferences.getBoolean(getString(R.string.sp_clear_bookmarks), false);
                // Cache and history default to true and the other kinds to false, so with no saved
                // choices only those two are cleared.
                boolean cache = preferences.getBoolean(getString(R.string.sp_clear_cache), true);
                boolean cookie = preferences.getBoolean(getString(R.string.sp_clear_cookie), false);
                boolean formData = preferences.getBoolean(getString(R.string.sp_clear_form_data), false);
                boolean history = preferences.getBoolean(getString(R.string.sp_clear_history), true);
                boolean password = preferences.getBoolean(getString(R.string.sp_clear_passwords), false);

                // The clear calls run one after another on this thread between show and dismiss,
                // and the non-cancelable dialog stays up for that time.
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setCancelable(false);
                dialog.setMessage(getString(R.string.toast_wait_a_minute));
                dialog.show();

                if (bookmark) {
                    FileUtils.clearBookmarks(this);
                }
                if (cache) {
                    FileUtils.clearCache(this);
                }
                if (cookie) {
                    FileUtils.clearCookies(this);
                }
                if (formData) {
                    FileUtils.clearFormData(this);
                }
                if (history) {
                    FileUtils.clearHistory(this);
                }
                if (password) {
                    FileUtils.clearPasswords(this);
                }

                dialog.hide();
                dialog.dismiss();
                dataChanged = true;
                ToastUtil.show(this, R.string.toast_clear_successful);
                break;
        }
        return true;
    }

    /**
     * Every key, not only Back, reports the result and finishes the screen.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent keyDownIntent = new Intent();
        keyDownIntent.putExtra("DB_CHANGE", dataChanged);
        setResult(RESULT_OK, keyDownIntent);
        finish();
        return true;
    }
}
