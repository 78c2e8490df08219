/*
 * Drives the activity's toolbar and status bar from a ScreenToolbarConfig. The constructor looks
 * up the toolbar and its title, left icon and right label views once, then installs the toolbar as
 * the support action bar, so the activity's layout must already be set when this object is built.
 * updateToolbar is the main entry point. It shows or hides the toolbar, optionally animated. If
 * the config defines a background color, it paints both the status bar and the toolbar with it.
 * Last, it refreshes the title, icon, label and their click handlers. setStatusBarColor can also
 * be called on its own.
 */
package io.britera.android.patient.modules.main;

import android.os.Build;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.model.Color;
import com.nortadex.britera.framework.core.ui.screen.ScreenToolbarConfig;

import io.britera.android.patient.R;

final class ToolbarConfigurator {

    private final AppCompatActivity activity;
    private final Toolbar toolbar;
    private final TextView toolbarTitle;
    private final ImageView leftSideIconView;
    private final TextView rightSideLabelView;

    /**
     * Every view is looked up by id here, so the activity's content view must be in place before
     * construction or these fields end up null.
     */
    ToolbarConfigurator(final AppCompatActivity activity) {
        this.activity = Preconditions.checkNotNull(activity);
        this.toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        this.toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
        this.leftSideIconView = (ImageView) activity.findViewById(R.id.left_side_icon);
        this.rightSideLabelView = (TextView) activity.findViewById(R.id.right_side_label);

        activity.setSupportActionBar(toolbar);
    }

    void setStatusBarColor(final Color color) {
        final Window window = activity.getWindow();

        // Clearing the translucent flag and asking the window to draw system bar backgrounds are
        // both needed for setStatusBarColor to take effect, and that API exists only from Lollipop
        // on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color.toPackedInt());
        }

        // From Marshmallow on the status bar icons can be drawn dark. When the color's contrast
        // color is black, meaning a light background, the light-status-bar flag is set. Otherwise
        // only that flag is cleared and the other visibility flags are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = activity.findViewById(android.R.id.content);
            if (view != null) {
                if (color.getContrastColor() == Color.BLACK) {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    view.setSystemUiVisibility(view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    /**
     * Visibility is applied first, then colors, then content. A config whose background is
     * ScreenToolbarConfig.NOT_DEFINED leaves the current status bar and toolbar colors as they
     * were.
     */
    void updateToolbar(final ScreenToolbarConfig config) {
        if (config.isVisible()) {
            showActionBar(config.isAnimated());
        } else {
            hideActionBar(config.isAnimated());
        }

        final Color backgroundColor = config.getBackgroundColor();
        setNavigationBarColor(backgroundColor);
        updateToolbarComponents(config);
    }

    /**
     * Every call overwrites all four view properties and both click listeners. A config without an
     * action therefore removes the listener left by an earlier config instead of keeping it. The
     * right label reuses the title color.
     */
    private void updateToolbarComponents(final ScreenToolbarConfig toolbarConfig) {
        toolbarTitle.setText(toolbarConfig.getTitle());
        toolbarTitle.setTextColor(toolbarConfig.getTitleColor().toPackedInt());

        leftSideIconView.setImageDrawable(toolbarConfig.getLeftSideIcon());
        rightSideLabelView.setText(toolbarConfig.getRightSideTextLabel());
        rightSideLabelView.setTextColor(toolbarConfig.getTitleColor().toPackedInt());

        if (toolbarConfig.getLeftSideIconClickAction().isPresent()) {
            leftSideIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The optional is read again at click time, from the same config object
                    // captured when the listener was installed.
                    toolbarConfig.getLeftSideIconClickAction().get().run();
                }
            });
        } else {
            leftSideIconView.setOnClickListener(null);
        }

        if (toolbarConfig.getRightSideLabelClickAction().isPresent()) {
            rightSideLabelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    toolbarConfig.getRightSideLabelClickAction().get().run();
                }
            });
        } else {
            rightSideLabelView.setOnClickListener(null);
        }
    }

    /**
     * Without animation the toolbar is set to GONE and leaves the layout. With animation it is
     * only slid up by the action-bar height and stays VISIBLE, so it keeps its layout space. For
     * example, if actionBarSize resolves to 168 px, the toolbar moves to y = -168.
     */
    private void hideActionBar(final boolean animated) {
        if (!animated) {
            toolbar.setVisibility(View.GONE);
        } else {
            final int toolbarHeight = getActionBarHeight();
            toolbar.animate().y(-toolbarHeight).start();
        }
    }

    /**
     * Cancelling any running animation before setY(0) stops a pending animated hide from moving
     * the toolbar back up after it has been shown.
     */
    private void showActionBar(final boolean animated) {
        if (!animated) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.animate().cancel();
            toolbar.setY(0);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.animate().y(0).start();
        }
    }

    @SuppressWarnings("all")
    private int getActionBarHeight() {
        // Resolves the theme's actionBarSize attribute and converts that complex dimension to
        // pixels for the current display. It returns 0 when the theme does not define the
        // attribute, and in that case an animated hide does not move the toolbar at all.
        TypedValue tv = new TypedValue();
        if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }

        return 0;
    }

    @SuppressWarnings("unused")
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Only a defined color is applied, and it goes to both the status bar and the toolbar
     * background. NOT_DEFINED is compared by identity, so only that exact constant counts as
     * undefined.
     */
    private void setNavigationBarColor(final Color color) {
        if (color != ScreenToolbarConfig.NOT_DEFINED) {
            setStatusBarColor(color);
            toolbar.setBackgroundColor(color.toPackedInt());
        }
    }
}
