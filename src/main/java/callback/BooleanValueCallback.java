package callback;

import android.webkit.ValueCallback;

public final class BooleanValueCallback implements ValueCallback<Boolean> {

    @Override
    public final void onReceiveValue(Boolean p1) {
        // The result (whether cookies were removed) is not used.
        Boolean result = p1;
    }
}
