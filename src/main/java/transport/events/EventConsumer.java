/*
 * Target that events are sent to; TransportFactory hands these out.
 */
package transport.events;

public interface EventConsumer {
   void accept(Event event);
}
