/*
 * Hosts the screens of an SDK flow in one activity whose toolbar follows the current screen's
 * visibility, colors, title and back icon. The navigator comes from the app graph. updateToolbar,
 * the ScreenChangeListener callback, reads the ToolbarScreen state and applies it, and the home
 * item goes back through the same navigator. A launch marked by the notification extra cancels
 * that notification and finishes the activity. The notification is also cancelled on destroy.
 */
package io.britera.android.patient.pacifysdk.sdk.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.britera.android.patient.R;
import io.britera.android.patient.core.model.Color;
import io.britera.android.patient.core.ui.screen.ScreenToolbarState;
import io.britera.android.patient.core.ui.screen.ToolbarScreen;

import navigation.Navigator;
import navigation.ScreenChangeListener;
import navigation.ScreenState;

import activities.BaseActivity;

import di.AppGraph;

import lifecycle.AppLifecycleHelper;

public final class SdkMainActivity extends BaseActivity implements ScreenChangeListener {
    private static final String TAG = SdkMainActivity.class.getName();
    /**
     * Key of a boolean extra, read with false as the default when it is absent.
     */
    private static final String LAUNCHED_FROM_NOTIFICATION_EXTRA = SdkMainActivity.class.getCanonicalName() + ".LAUNCHED_FROM_NOTIFICATION_FLAG";

    private Toolbar toolbar;
    private TextView toolbarTitle;

    @Override
    protected Navigator provideNavigator() {
        return AppGraph.Instance.getNavigator();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules the close, so the layout and toolbar setup below still runs in
        // that case.
        if (this.getIntent() != null && this.getIntent().getBooleanExtra(LAUNCHED_FROM_NOTIFICATION_EXTRA, false)) {
            this.cancelNotification();
            this.finish();
        }
        this.setContentView(R.layout.britera_sdk_activity);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.toolbarTitle = (TextView) this.findViewById(R.id.toolbar_title);
        // Installing the toolbar as the action bar is what routes its up arrow to
        // onOptionsItemSelected as android.R.id.home.
        this.setSupportActionBar(this.toolbar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.cancelNotification();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow delegates to the navigator's goBack, whose boolean becomes the result;
        // every other item goes to the superclass.
        return item.getItemId() != android.R.id.home ?
                super.onOptionsItemSelected(item) : BaseActivity.navigator().goBack();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Looks up the lifecycle helper; a failed lookup is logged and retried once.
        try {
            AppLifecycleHelper.getInstance();
        } catch (IllegalStateException exception) {
            Log.e(TAG, exception.getMessage(), exception);
            AppLifecycleHelper.getInstance();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Looks up the lifecycle helper; a failed lookup is logged.
        try {
            AppLifecycleHelper.getInstance();
        } catch (IllegalStateException exception) {
            Log.e(TAG, exception.getMessage(), exception);
            return;
        }
    }

    @Override
    public void updateToolbar(ScreenState screenState) {
        // A screen that is not a ToolbarScreen leaves the toolbar exactly as the previous screen
        // set it.
        if (!(BaseActivity.navigator().getCurrentScreen() instanceof ToolbarScreen)) {
        } else {
            // The state is taken from the navigator's current screen; visibility is applied first,
            // then color, title and icon.
            ScreenToolbarState state = ((ToolbarScreen) BaseActivity.navigator().getCurrentScreen()).getToolbarState();
            if (state.isToolbarVisible()) {
                this.showToolbar(state.isAnimated());
            } else {
                this.hideToolbar(state.isAnimated());
            }

            this.applyToolbarColor(state.getBackgroundColor());
            this.toolbarTitle.setText(state.getTitle());
            this.toolbarTitle.setTextColor(state.getTitleColor().toPackedInt());
            // The title and the up arrow share the title color. SRC_ATOP paints that color over
            // the arrow's drawn pixels while keeping their shape.
            Drawable upIcon = this.getResources().getDrawable(R.drawable.arrow_back_black);
            upIcon.setColorFilter(state.getTitleColor().toPackedInt(), PorterDuff.Mode.SRC_ATOP);
            this.toolbar.setNavigationIcon(upIcon);
        }
    }

    private int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize and converts the complex dimension to pixels for this
        // display. For example, 56dp at density 3 gives 168. Returns 0 if the theme lacks the
        // attribute.
        if (this.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, this.getResources().getDisplayMetrics());
        } else {
            return 0;
        }
    }

    private void hideToolbar(boolean animate) {
        // Without animation the toolbar is set GONE and drops out of layout. With animation it
        // only slides up to y = -height, keeping its visibility and its layout space.
        if (!animate) {
            this.toolbar.setVisibility(View.GONE);
        } else {
            int actionBarHeight = this.getActionBarHeight();
            this.toolbar.animate().y((float) (-actionBarHeight)).start();
        }

    }

    private void applyToolbarColor(Color toolbarBackgroundColor) {
        // The default color leaves both toolbar and status bar untouched; any other color is
        // applied to both.
        if (toolbarBackgroundColor != ScreenToolbarState.DEFAULT_COLOR) {
            this.setStatusBarColor(toolbarBackgroundColor);
            this.toolbar.setBackgroundColor(toolbarBackgroundColor.toPackedInt());
        }

    }

    private void showToolbar(boolean animate) {
        // Both branches set VISIBLE, so a toolbar hidden with GONE can come back. The animated
        // branch also returns y to 0 after an animated hide moved it to -height.
        if (!animate) {
            this.toolbar.setVisibility(View.VISIBLE);
        } else {
            this.toolbar.setVisibility(View.VISIBLE);
            this.toolbar.animate().y(0.0F).start();
        }

    }

    public void setStatusBarColor(Color statusBarColor) {
        Window window = this.getWindow();
        // Clearing translucent status and enabling system-bar background drawing are needed for
        // the window's status bar color to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor.toPackedInt());
        // The light status-bar flag is set here on the content view when the contrast color is
        // black, and cleared for any other contrast color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = this.findViewById(android.R.id.content);
            if (decor != null && statusBarColor.getContrastColor() == Color.BLACK) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (decor != null) {
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

    }

    private void cancelNotification() {
        // Cancels this app's notification with id 124; if none is showing, nothing happens.
        this.getNotificationManager().cancel(124);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
