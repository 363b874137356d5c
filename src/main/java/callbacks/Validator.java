/*
 * Marker interface extending core.Callback that declares no methods of its own.
 */
package callbacks;

public interface Validator extends core.Callback {
}
