package callback;

import android.webkit.ValueCallback;

public final class BooleanValueCallback implements ValueCallback {

    @Override
    public final void onReceiveValue(Object p1) {
        // A non-Boolean argument throws ClassCastException; null passes the cast.
        Boolean result = (Boolean) p1;
    }
}
