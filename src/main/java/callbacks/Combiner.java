/*
 * Marker interface extending core.Callback, with no methods declared here.
 */
package callbacks;

public interface Combiner extends core.Callback {
}
