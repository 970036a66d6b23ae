/*
 * Base class for drawer rows: subclasses build and bind their own holder, and the checked flag
 * kept here, false by default, decides how they draw.
 */
package secureapp.applicationlock.applock.slidingnav;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * One row of the drawer list. Each item makes and fills its own view holder.
 */
public abstract class DrawerItem {
    private boolean checked;

    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder);

    /**
     * Returns this so the call chains with builder calls.
     */
    public DrawerItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }
}
