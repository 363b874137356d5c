/*
 * An enum with a single constant, so DEFAULT is the only priority that can be held.
 */
package transport.events;

/**
 * The priority an Event carries; Event.create gives DEFAULT.
 */
public enum Priority {
   DEFAULT
}
