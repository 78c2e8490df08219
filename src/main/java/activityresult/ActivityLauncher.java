/*
 * Abstract type whose subclasses decide how an Intent gets launched.
 */
package activityresult;

import android.content.Intent;

public abstract class ActivityLauncher {
    public abstract void launch(Intent intent);
}
