/*
 * A DrawerItem that inflates item_option and paints it from its fields on every bind. The with*
 * and selecteddrawable setters return this for chaining while the drawer is built. bindViewHolder
 * picks the normal or selected tint and background from isChecked, so the look changes only when a
 * rebind follows setSelected.
 */
package secureapp.applicationlock.applock.slidingnav;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import secureapp.applicationlock.applock.R;

/**
 * A drawer row with an icon and a title; tints and background follow the checked state.
 */
public class SimpleItem extends DrawerItem {
    private final Drawable icon;
    private final String title;
    /**
     * The tints and drawable ids stay 0 until their setter is called.
     */
    private int iconTint;
    private int textTint;
    private int selectedIconTint;
    private int selectedTextTint;
    private int drawable;
    private int selectedDrawable;

    public SimpleItem(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        ViewHolder h = (ViewHolder) holder;
        boolean checked = isChecked();
        h.icon.setImageDrawable(icon);
        // Tints are applied on every bind, so a rebound holder never keeps the color of its
        // previous state.
        h.icon.setColorFilter(checked ? selectedIconTint : iconTint);
        h.title.setText(title);
        h.title.setTextColor(checked ? selectedTextTint : textTint);
        // A drawable id of 0 removes the background.
        h.itemView.setBackgroundResource(checked ? selectedDrawable : drawable);
    }

    public SimpleItem withIconTint(int iconTint) {
        this.iconTint = iconTint;
        return this;
    }

    public SimpleItem withTextTint(int textTint) {
        this.textTint = textTint;
        return this;
    }

    public SimpleItem withSelectedIconTint(int selectedIconTint) {
        this.selectedIconTint = selectedIconTint;
        return this;
    }

    public SimpleItem withSelectedTextTint(int selectedTextTint) {
        this.selectedTextTint = selectedTextTint;
        return this;
    }

    public SimpleItem withDrawable(int drawableRes) {
        this.drawable = drawableRes;
        return this;
    }

    public SimpleItem selecteddrawable(int drawableRes) {
        this.selectedDrawable = drawableRes;
        return this;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        /**
         * Views are looked up once per holder rather than on each bind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }
}
