/*
 * Callback that takes no arguments and returns an object from get.
 */
package callbacks;

public interface Supplier extends core.Callback {
    Object get();
}
