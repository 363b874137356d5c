/*
 * Creates an event consumer for a named transport from payload type, encoding and transformer.
 */
package transport.events;

public interface TransportFactory {
   EventConsumer newTransport(String name, Class payloadType, Encoding encoding, Transformer transformer);
}
