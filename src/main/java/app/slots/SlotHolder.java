/*
 * Subclasses fill the protected slots array; getSlots returns that same array.
 */
package app.slots;

/**
 * Keeps the slots of a holder; null while none are allocated.
 */
public abstract class SlotHolder {
    protected Slot[] slots;

    protected final Slot[] getSlots() {
        return slots;
    }
}
