/*
 * Factory that wraps an initial value in an AtomicValue and hands it out only as a ValueSink.
 */
package app.stateholder;

import app.slots.NullMarker;
import app.symbols.Symbol;

public abstract class ValueSinks {
    private static final Symbol NONE = new Symbol("NONE");
    private static final Symbol PENDING = new Symbol("PENDING");

    public static final ValueSink create(Object value) {
        // Null becomes NullMarker.INSTANCE, the same marker AtomicValue.setValue stores for null.
        if (value == null) {
            value = NullMarker.INSTANCE;
        }
        return new AtomicValue(value);
    }
}
