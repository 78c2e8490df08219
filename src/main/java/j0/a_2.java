/*
 * Subclass of Q_2 that holds an a0_2 store. Its d override empties the store by nulling the first
 * d slots of c, then zeroing d and clearing a.
 */
package j0;

import androidx.collection.a0_2;
import androidx.lifecycle.Q_2;
import androidx.navigation.o_2;

public class a_2 extends Q_2 {
    public static final o_2 c = new o_2(2);
    public final a0_2 b = new a0_2(0);

    @Override
    public final void d() {
        a0_2 store = this.b;
        if (store.f() > 0) {
            store.g(0).getClass();
            throw new ClassCastException();
        }
        // empties the store
        int size = store.d;
        Object[] values = store.c;
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }
        store.d = 0;
        store.a = false;
    }
}
