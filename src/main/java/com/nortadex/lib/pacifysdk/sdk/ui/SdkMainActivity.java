/*
 * Hosts the SDK's single-activity Magellan navigation, using the navigator from UIRouter. On each
 * navigation it restyles a custom toolbar and the status bar from the current screen's
 * ScreenToolbarConfig. It also tells the Sdk when the app moves to foreground or background. On
 * stop, if a VideoConferenceScreen is current, it posts an ongoing-call notification; tapping it
 * relaunches this activity with a flag extra, and that launch clears the notification and
 * finishes. The same fixed notification id is cancelled on start and destroy.
 */
package com.nortadex.lib.pacifysdk.sdk.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.britera.framework.core.model.Color;
import com.nortadex.britera.framework.core.ui.ColorizedNavigationBar;
import com.nortadex.britera.framework.core.ui.navigation.UIRouter;
import com.nortadex.britera.framework.core.ui.screen.BaseScreen;
import com.nortadex.britera.framework.core.ui.screen.ScreenToolbarConfig;
import com.nortadex.britera.framework.core.ui.screen.VideoConferenceScreen;
import com.wealthfront.magellan.ActionBarConfig;
import com.wealthfront.magellan.Navigator;
import com.wealthfront.magellan.support.SingleActivity;

public final class SdkMainActivity extends SingleActivity implements ColorizedNavigationBar {

    private static final String TAG = SdkMainActivity.class.getCanonicalName();
    /**
     * Extra key marking launches from the ongoing-call notification; the canonical class name
     * prefix keeps it apart from other extras.
     */
    private static final String LAUNCHED_FROM_NOTIFICATION_FLAG = TAG + ".LAUNCHED_FROM_NOTIFICATION_FLAG";
    /**
     * One id shared by notify and cancel, so a new post replaces the old ongoing-call notification
     * and a single cancel removes it.
     */
    private static final int ONGOING_BRITERA_CALL_NOTIFICATION_IDENTIFIER = 124;

    private Toolbar toolbar;
    private TextView toolbarTitle;

    @Override
    protected Navigator createNavigator() {
        return UIRouter.Instance.getNavigator();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not return early, so the layout and toolbar setup below still run on this
        // instance before it goes away.
        if (getIntent() != null && getIntent().getBooleanExtra(LAUNCHED_FROM_NOTIFICATION_FLAG, false)) {
            cancelOngoingCallNotification();
            finish();
        }
        setContentView(R.layout.britera_sdk_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        // The toolbar and title fields are set here and read later by onNavigate and the
        // back-navigation toggles.
        setSupportActionBar(toolbar);
    }

    public void disableBackNavigation() {
        toolbar.setNavigationIcon(null);
    }

    public void enableBackNavigation() {
        toolbar.setNavigationIcon(R.drawable.arrow_back_black);
    }

    @Override
    public void onNavigate(ActionBarConfig actionBarConfig) {
        // Screens that are not BaseScreen have no ScreenToolbarConfig, so the toolbar keeps
        // whatever state the previous screen left.
        if (!(getNavigator().currentScreen() instanceof BaseScreen)) return;
        final ScreenToolbarConfig config =
                ((BaseScreen) getNavigator().currentScreen()).getToolbarConfig();
        if (config.isVisible()) {
            showActionBar(config.isAnimated());
        } else {
            hideActionBar(config.isAnimated());
        }

        // A NOT_DEFINED background leaves both the status bar and toolbar colors as they were.
        setNavigationBarColor(config.getBackgroundColor());

        // Set toolbar texts
        toolbarTitle.setText(config.getTitle());
        toolbarTitle.setTextColor(config.getTitleColor().toPackedInt());

        // Tinting navigation bar back button icon color
        final Drawable navigationIcon = getResources().getDrawable(R.drawable.arrow_back_black);
        navigationIcon.setColorFilter(config.getTitleColor().toPackedInt(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(navigationIcon);
    }

    /**
     * Without animation the toolbar is set GONE and leaves the layout. With animation it only
     * slides up by the action bar height and stays VISIBLE, still taking space. For example, a
     * 56dp actionBarSize at density 3 gives a target y of -168 px.
     */
    private void hideActionBar(boolean anim) {
        if (!anim) {
            toolbar.setVisibility(View.GONE);
            return;
        }
        final int actionBarHeight = getActionBarHeight();
        toolbar.animate().y(-(actionBarHeight)).start();
    }

    /**
     * Both paths set VISIBLE, so a toolbar hidden with GONE reappears. The animated path also
     * slides it back to y 0 after an animated hide.
     */
    private void showActionBar(boolean anim) {
        if (!anim) {
            toolbar.setVisibility(View.VISIBLE);
            return;
        }
        toolbar.setVisibility(View.VISIBLE);
        toolbar.animate().y(0).start();
    }

    /**
     * @return action bar height in pixels
     */
    private int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        // Converts the theme's actionBarSize complex dimension to pixels for the current display.
        // If the theme lacks the attribute it returns 0, and the animated hide then moves the
        // toolbar to y 0.
        if (getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(
                    typedValue.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status_bar_height dimen by name; an id of 0 means it was not
        // found, and the height stays 0.
        int resourceId = getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void setNavigationBarColor(Color navBarColor) {
        // NOT_DEFINED is compared by reference as a sentinel meaning keep the current colors.
        if (navBarColor != ScreenToolbarConfig.NOT_DEFINED) {
            setStatusBarColor(navBarColor);
            toolbar.setBackgroundColor(navBarColor.toPackedInt());
        }
    }

    @Override
    public void setStatusBarColor(Color statusBarColor) {
        // Window.setStatusBarColor exists from API 21. The color only shows with translucent
        // status cleared and system bar backgrounds drawn, so the flags are changed first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(statusBarColor.toPackedInt());
        }
        // Changing icons color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final View view = findViewById(android.R.id.content);
            // A black contrast color means a light bar, so dark icons are requested. That branch
            // replaces every other system UI flag on the content view, while the else branch
            // clears only the light-status-bar bit.
            if (view != null && statusBarColor.getContrastColor() == Color.BLACK) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (view != null) {
                view.setSystemUiVisibility(view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home button is routed to the navigator's back handling, and its
                // boolean says whether the click was consumed.
                return getNavigator().handleBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // If the Sdk throws IllegalStateException, the activity shows a network error toast and
        // finishes. The notification cancel below is skipped in that case.
        try {
            Sdk.getInstance().onAppInForegroundState();
            cancelOngoingCallNotification();
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage(), e);
            Toast.makeText(SdkMainActivity.this,
                    getString(R.string.error_network),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            Sdk.getInstance().onAppInBackgroundState();
            // The notification is posted only when the current screen is a VideoConferenceScreen.
            sendNotificationIfOngoingCall();
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the ongoing-call notification from outliving the activity.
        cancelOngoingCallNotification();
    }

    private void sendNotificationIfOngoingCall() {
        if (UIRouter.Instance.isCurrentScreenOfType(VideoConferenceScreen.class)) {
            getNotificationManager().notify(
                    ONGOING_BRITERA_CALL_NOTIFICATION_IDENTIFIER,
                    createOngoingBriteraCallNotification());
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    private void cancelOngoingCallNotification() {
        getNotificationManager().cancel(ONGOING_BRITERA_CALL_NOTIFICATION_IDENTIFIER);
    }

    private Notification createOngoingBriteraCallNotification() {
        // The intent carries the flag extra that onCreate checks to clear the notification and
        // finish.
        final Intent backToBriteraAppIntent = new Intent(this, SdkMainActivity.class);
        backToBriteraAppIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        backToBriteraAppIntent.putExtra(LAUNCHED_FROM_NOTIFICATION_FLAG, true);

        // FLAG_ONE_SHOT lets the PendingIntent fire once. FLAG_IMMUTABLE keeps its intent and
        // extras fixed.
        final PendingIntent backToBriteraAppPendingIntent
                = PendingIntent.getActivity(this, 0, backToBriteraAppIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // The title comes from the Sdk's LanguageManager, so it follows the SDK language.
        // Auto-cancel removes the notification when it is tapped.
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ongoing_call_icon)
                        .setContentTitle(
                                Sdk.getInstance().getLanguageManager()
                                        .getLocalizedString(R.string.ongoing_video_call))
                        .setAutoCancel(true)
                        .setContentIntent(backToBriteraAppPendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MAX);

        return builder.build();
    }
}
