package binder;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Wraps an {@link IBinder} to satisfy {@link IInterface}.
 */
public final class BinderWrapper implements IInterface {
    /**
     * Public and mutable; asBinder returns whatever was last assigned, or null before any
     * assignment.
     */
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
