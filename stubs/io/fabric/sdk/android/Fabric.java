// Stand-in for the Fabric SDK's Fabric entry point (io.fabric.sdk.android, not served here):
// with() keeps the kits it is given; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    /**
     * Keeps the kits, in the order given. A later call adds its kits after the earlier ones.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        Fabric.kits.addAll(Arrays.asList(kits));
        return new Fabric();
    }

    /**
     * The stand-in's own accessor: the kits passed to with() so far.
     */
    public static synchronized List<Kit> getKits() {
        return Collections.unmodifiableList(new ArrayList<>(kits));
    }
}
