package i.L.s.a.e;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.idmbrowser.R;

/**
 * The check boxes of the clear-data screen: which of bookmarks, cache, cookies, form data, history
 * and passwords the done action (and ClearDataService) clears. They are stored under the
 * sp_clear_* keys of the default shared preferences.
 */
public class ClearPreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_clear);
    }
}
