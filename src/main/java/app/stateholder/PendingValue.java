/*
 * Empty abstract Slot subtype; AtomicValue casts its holder's slot array to this type.
 */
package app.stateholder;

import app.slots.Slot;

abstract class PendingValue extends Slot {

}
