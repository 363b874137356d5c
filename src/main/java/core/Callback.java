package core;

/**
 * Common base of the callback interfaces.
 */
public interface Callback {
}
