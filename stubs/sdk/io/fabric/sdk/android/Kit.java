// Stand-in for Fabric (not served): see README.
package io.fabric.sdk.android;

public abstract class Kit {
}
