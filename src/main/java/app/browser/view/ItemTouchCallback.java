package app.browser.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import app.browser.media.MediaListAdapter;

/**
 * Swiping a media row left or right removes it through the adapter, which offers an undo. Rows
 * cannot be dragged.
 */
public class ItemTouchCallback extends ItemTouchHelper.SimpleCallback {

    private final MediaListAdapter adapter;

    public ItemTouchCallback(MediaListAdapter adapter) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.removeItem(adapter.items.get(viewHolder.getAdapterPosition()));
    }
}
