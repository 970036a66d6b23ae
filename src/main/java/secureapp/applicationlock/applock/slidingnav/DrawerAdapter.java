/*
 * Feeds DrawerItem rows to a RecyclerView and lets every item build and fill its own holder. Every
 * row click goes through setSelected, which moves the checked flag and then notifies the listener.
 */
package secureapp.applicationlock.applock.slidingnav;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Drawer list adapter. A tap on a row selects it: that item becomes the only checked one and the
 * listener gets its position.
 */
public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<DrawerItem> items;
    private OnItemSelectedListener listener;

    public DrawerAdapter(List<DrawerItem> items) {
        this.items = items;
    }

    // The position is the view type, so each row's holder comes from its own item.
    @Override
    public int getItemViewType(int position) {
        // With one view type per position, holders are never reused across rows, so items may
        // build different holder classes.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = items.get(viewType).createViewHolder(parent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time. If the row is gone it is NO_POSITION (-1),
                // which unchecks every item and still reaches the listener.
                setSelected(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position).bindViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelected(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(i == position);
        }
        // A full rebind lets each item redraw with its new checked state before the listener runs.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
