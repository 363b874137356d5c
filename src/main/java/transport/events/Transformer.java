/*
 * Maps one input object to an output; passed to TransportFactory.newTransport.
 */
package transport.events;

public interface Transformer {
   Object transform(Object input);
}
