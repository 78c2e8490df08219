/*
 * Holds one shared Feature and a one-element array containing that same instance.
 */
package remote;

import com.google.android.gms.common.Feature;

public abstract class ApiFeatures {
    public static final Feature defaultFeature = new Feature();
    public static final Feature[] requiredFeatures = {ApiFeatures.defaultFeature};
}
