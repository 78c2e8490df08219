/*
 * Interface extending the gms a_2 with one no-argument method, n.
 */
package j1;

public interface c_2 extends com.google.android.gms.common.api.a_2 {
    void n();
}
