package i.L.s.a.e;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import i.L.s.a.d.Bookmark;
import i.L.s.a.vw.HistoryAdapter;
import web.browser.app.core.database.DatabaseHelper;

import java.util.List;

/**
 * One tab of the bookmarks and history screen: the rows of the BOOKMARKS table (code 256) or the
 * HISTORY table (code 257), newest first. A tap opens the row's URL and a long press asks the
 * hosting activity, the {@link ItemMenuListener}, for the item menu.
 */
public class HistoryListFragment extends Fragment {

    private static final String ARG_CODE = "code";

    private ItemMenuListener listener;

    /**
     * Actions on a row, carried out by the activity that hosts the list.
     */
    public interface ItemMenuListener {
        void openUrl(String url);

        void showItemMenu(int code, HistoryAdapter adapter, List<Bookmark> list, int position);
    }

    public static HistoryListFragment newInstance(int code) {
        HistoryListFragment fragment = new HistoryListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_CODE, code);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (ItemMenuListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int code = getArguments().getInt(ARG_CODE);

        DatabaseHelper helper = new DatabaseHelper(getContext());
        helper.open(false);
        final List<Bookmark> list = helper.getRecords(code == 256 ? "BOOKMARKS" : "HISTORY");
        helper.openHelper.close();

        // The adapter shows this very list, so the menu's edits of list reach the screen.
        final HistoryAdapter adapter = new HistoryAdapter(getContext(), list);
        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.openUrl(list.get(position).url);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                listener.showItemMenu(code, adapter, list, position);
                return true;
            }
        });
        return listView;
    }
}
