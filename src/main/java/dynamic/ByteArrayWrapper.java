/*
 * Binder carrying a byte array under the dynamic object-wrapper descriptor; a value that is not a
 * byte array fails the cast.
 */
package dynamic;

import remote.RemoteBinder;

public final class ByteArrayWrapper extends RemoteBinder {
    public final byte[] data;

    public ByteArrayWrapper(Object value) {
        super("com.google.android.gms.dynamic.IObjectWrapper");
        this.data = (byte[]) value;
    }
}
