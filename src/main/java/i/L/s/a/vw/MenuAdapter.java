package i.L.s.a.vw;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The entries of a list dialog, one line each.
 */
public class MenuAdapter extends ArrayAdapter<String> {

    public MenuAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
