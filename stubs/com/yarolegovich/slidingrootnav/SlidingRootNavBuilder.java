// Stand-in for the slidingrootnav library's SlidingRootNavBuilder (not served here): a plain
// drawer with no sliding or swipes. inject() lays the menu layout, in a full-size frame, over the
// activity's content; the toolbar's navigation button shows or hides it. While it is shown and
// the content is not clickable, the frame takes the taps meant for the content and closes.
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingRootNavBuilder {
    private static final String EXTRA_IS_OPENED = "extra_is_opened";
    private final Activity activity;
    private Toolbar toolbar;
    private boolean menuOpened;
    private boolean contentClickable = true;
    private Bundle savedState;
    private int menuLayoutRes;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withToolbarMenuToggle(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public SlidingRootNavBuilder withMenuOpened(boolean opened) {
        menuOpened = opened;
        return this;
    }

    public SlidingRootNavBuilder withContentClickableWhenMenuOpened(boolean clickable) {
        contentClickable = clickable;
        return this;
    }

    public SlidingRootNavBuilder withSavedState(Bundle state) {
        savedState = state;
        return this;
    }

    public SlidingRootNavBuilder withMenuLayout(int layoutRes) {
        menuLayoutRes = layoutRes;
        return this;
    }

    public SlidingRootNav inject() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        final FrameLayout menu = new FrameLayout(activity);
        LayoutInflater.from(activity).inflate(menuLayoutRes, menu);
        content.addView(menu);
        if (savedState != null) {
            // Nothing in this stub saves the menu state, so the restored flag comes only from what
            // a caller put under this key.
            menuOpened = savedState.getBoolean(EXTRA_IS_OPENED, menuOpened);
        }
        menu.setVisibility(menuOpened ? View.VISIBLE : View.GONE);
        if (!contentClickable) {
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.setVisibility(View.GONE);
                }
            });
        }
        // A null toolbar throws here, so withToolbarMenuToggle must come first, while the
        // library's builder works without one; the arrow icon is also never animated.
        toolbar.setNavigationIcon(new DrawerArrowDrawable(toolbar.getContext()));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        return new SlidingRootNav() {
            @Override
            public void closeMenu() {
                menu.setVisibility(View.GONE);
            }
        };
    }
}
