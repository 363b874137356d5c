package app.stateholder;

import app.slots.NullMarker;
import app.slots.Slot;
import app.slots.SlotHolder;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds one value. setValue and ValueSinks.create replace null with NullMarker, so a null state
 * only comes from calling the constructor with null directly.
 */
final class AtomicValue extends SlotHolder implements ValueSink {
    private static final AtomicReferenceFieldUpdater STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(AtomicValue.class, Object.class, "_state");
    private volatile Object _state;
    private int version;

    public AtomicValue(Object value) {
        this._state = value;
    }

    /**
     * Stores value if the current value equals expected, and a null expected makes the store
     * unconditional. If the current value already equals value, it returns true without changing
     * the version.
     */
    private final boolean compareAndSet(Object expected, Object value) {
        int passVersion;
        Slot[] slots;
        synchronized (this) {
            Object current = STATE_UPDATER.get(this);
            if (!(expected == null || Intrinsics.areEqual(current, expected))) {
                return false;
            }
            if (Intrinsics.areEqual(current, value)) {
                return true;
            }
            STATE_UPDATER.set(this, value);
            int currentVersion = this.version;
            // An odd version means an update pass is already running; it will notice the new version.
            if ((currentVersion & 1) != 0) {
                // Adding 2 keeps the version odd, e.g. 5 becomes 7, so the running pass finds a
                // mismatch and loops again.
                this.version = currentVersion + 2;
                return true;
            }
            // An even version means the sink is idle. Making it odd (4 becomes 5) marks this
            // thread as the one running the pass.
            passVersion = currentVersion + 1;
            this.version = passVersion;
            slots = getSlots();
        }
        while (true) {
            PendingValue[] pendingValues = (PendingValue[]) slots;
            if (pendingValues != null) {
                for (PendingValue pendingValue : pendingValues) {
                }
            }
            synchronized (this) {
                int currentVersion = this.version;
                // No write happened during the pass, so the version becomes even again (5 becomes
                // 6) and the pass ends. Otherwise it reruns with the newer version and slots.
                if (currentVersion == passVersion) {
                    this.version = passVersion + 1;
                    return true;
                }
                slots = getSlots();
                passVersion = currentVersion;
            }
        }
    }

    @Override
    public void setValue(Object value) {
        if (value == null) {
            value = NullMarker.INSTANCE;
        }
        // A null expected value makes this an unconditional store.
        compareAndSet(null, value);
    }
}
