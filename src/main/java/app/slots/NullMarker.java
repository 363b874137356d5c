/*
 * Only one instance can exist, so code tells it apart by identity (==).
 */
package app.slots;

/**
 * Stands in for null where a null value cannot be stored.
 */
public final class NullMarker {
    public static final NullMarker INSTANCE = new NullMarker();

    private NullMarker() {
    }
}
