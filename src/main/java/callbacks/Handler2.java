/*
 * Marker interface extending core.Callback, with no methods declared here.
 */
package callbacks;

public interface Handler2 extends core.Callback {
}
