/*
 * Callback mapping two objects to one result, allowed to throw any Throwable.
 */
package callbacks;

public interface BiMapper extends core.Callback {
    Object apply(Object a, Object b) throws Throwable;
}
