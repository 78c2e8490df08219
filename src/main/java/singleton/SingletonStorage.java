/*
 * Lazily creates a single process-wide StorageHolder and returns the same instance on every later
 * call to getStorage.
 */
package singleton;

import common.StorageHolder;

import android.content.Context;

public final class SingletonStorage {

    public static final SingletonStorage INSTANCE =
            new SingletonStorage();

    public StorageHolder storage;

    public SingletonStorage() {
        this.storage = null;
    }

    public static StorageHolder getStorage(Context context) {

        // Synchronizing on INSTANCE makes the null check and the creation one atomic step, so
        // concurrent first calls build only one holder.
        synchronized (INSTANCE) {
            if (INSTANCE.storage == null) {
                // Prefers the application context and falls back to the given context when it is
                // null.
                Context applicationContext = context.getApplicationContext();

                if (applicationContext == null) {
                    applicationContext = context;
                }

                INSTANCE.storage =
                        new StorageHolder(applicationContext, 3);
            }

            return INSTANCE.storage;
        }
    }
}
