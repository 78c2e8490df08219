/*
 * Abstract subclass of c1.a_2 that declares S, which returns a gms a_2 from a context, looper,
 * settings, options, callbacks and listener.
 */
package j1;

import android.content.Context;
import android.os.Looper;
import com.google.android.gms.common.api.d_2;

public abstract class b_2 extends c1.a_2 {
    public abstract com.google.android.gms.common.api.a_2 S(Context context, Looper looper, I2.a_2 settings, Object options,
            com.google.android.gms.common.api.c_2 callbacks, d_2 listener);
}
