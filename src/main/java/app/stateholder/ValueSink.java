/*
 * Single-method contract for storing a value, implemented by AtomicValue.
 */
package app.stateholder;

public interface ValueSink {
    void setValue(Object value);
}
