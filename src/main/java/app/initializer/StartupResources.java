/*
 * Holds the string resource id whose text marks startup entries in provider metadata.
 */
package app.initializer;

public final class StartupResources {
    public static final int metadataKeyRes;

    static {
        metadataKeyRes = 2131558506;
    }
}
