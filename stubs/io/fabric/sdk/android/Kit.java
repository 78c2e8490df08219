// Stand-in for the Fabric SDK's Kit (io.fabric.sdk.android, not served here): the base type of
// what Fabric.with takes.
package io.fabric.sdk.android;

/**
 * A part of the SDK that Fabric.with keeps.
 */
public abstract class Kit {
}
