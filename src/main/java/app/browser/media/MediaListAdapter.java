package app.browser.media;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.idmbrowser.R;

import web.browser.app.core.database.DatabaseHelper;
import web.browser.app.core.model.DownloadInfo;

import java.util.List;

/**
 * The rows of the MEDIA table, newest first. A tap opens the item's options, or in select mode
 * ticks or unticks it; a long press enters select mode. {@link DownloadInfo#selected} holds the
 * selection, and {@link #selectedCount} counts it.
 */
public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.ViewHolder> {

    public MediaItemListener listener;
    public List<DownloadInfo> items;
    public int selectedCount;
    public boolean selectMode;
    public Context context;

    public MediaListAdapter(Context context) {
        this.context = context;
        reloadItems();
    }

    /**
     * Leaving select mode unticks every item.
     */
    public void setSelectMode(boolean on) {
        selectMode = on;
        if (!on)
            deselectAll();
    }

    /**
     * Reads the rows again. The new items are all unticked.
     */
    public void reloadItems() {
        DatabaseHelper db = new DatabaseHelper(context);
        db.open(false);
        items = db.getMediaList();
        db.openHelper.close();
        selectedCount = 0;
    }

    public void deselectAll() {
        for (DownloadInfo info : items) {
            info.selected = false;
        }
        selectedCount = 0;
    }

    /**
     * Takes the item off the list but not out of the table: it is marked selected, which here
     * means "to delete", and the listener shows the snackbar that deletes it or brings it back.
     */
    public void removeItem(DownloadInfo info) {
        int position = items.indexOf(info);
        if (position < 0)
            return;

        items.remove(position);
        if (info.selected)
            selectedCount--;
        info.selected = true;
        notifyItemRemoved(position);

        if (listener != null)
            listener.showRemovedSnackbar(info);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DownloadInfo info = items.get(position);
        holder.titleView.setText(TextUtils.isEmpty(info.title) ? info.name : info.title);
        holder.nameView.setText(info.name);
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(info.selected);
    }

    public interface MediaItemListener {
        void enterSelectMode();

        void showMediaOptions(DownloadInfo info);

        void showRemovedSnackbar(DownloadInfo info);
    }

    final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final TextView titleView;
        final TextView nameView;
        final CheckBox checkBox;

        ViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.media_item_title);
            nameView = (TextView) view.findViewById(R.id.media_item_name);
            checkBox = (CheckBox) view.findViewById(R.id.media_item_checkbox);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;

            DownloadInfo info = items.get(position);
            if (selectMode) {
                info.selected = !info.selected;
                selectedCount += info.selected ? 1 : -1;
                notifyItemChanged(position);
            } else if (listener != null) {
                listener.showMediaOptions(info);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (!selectMode) {
                setSelectMode(true);
                notifyDataSetChanged();
                if (listener != null)
                    listener.enterSelectMode();
            }
            return true;
        }
    }
}
