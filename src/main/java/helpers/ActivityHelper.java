package helpers;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import io.britera.android.patient.R;

/**
 * Window set-up for an activity of the app, run in onCreate before its content is set.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /**
     * The status bar takes the app's action bar colour, as on the toolbar screens.
     */
    public static void configure(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.actionbar_color));
    }
}
