/*
 * Shows each Bookmark as a two-line list row, with its title on the first line and its URL on the
 * second.
 */
package i.L.s.a.vw;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import i.L.s.a.d.Bookmark;

import java.util.List;

/**
 * Bookmark or history rows: the title above the URL.
 */
public class HistoryAdapter extends ArrayAdapter<Bookmark> {

    public HistoryAdapter(Context context, List<Bookmark> items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses simple_list_item_2 and fills text1 with the item's
        // toString(); both lines are then overwritten below.
        View view = super.getView(position, convertView, parent);
        Bookmark record = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(record.title);
        ((TextView) view.findViewById(android.R.id.text2)).setText(record.url);
        return view;
    }
}
