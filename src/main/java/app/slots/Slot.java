package app.slots;

/**
 * One entry of a SlotHolder's slot array.
 */
public abstract class Slot {
}
