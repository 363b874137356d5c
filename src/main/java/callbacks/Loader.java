/*
 * Marker interface extending core.Callback, with no methods declared here.
 */
package callbacks;

public interface Loader extends core.Callback {
}
