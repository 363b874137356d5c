/*
 * Callback mapping one source object to a result, declared without checked exceptions.
 */
package callbacks;

public interface Mapper extends core.Callback {
    Object map(Object source);
}
