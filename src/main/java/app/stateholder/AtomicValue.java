package app.stateholder;

import app.checks.Preconditions;
import app.core.VoidResult;
import app.slots.NullMarker;
import app.slots.Slot;
import app.slots.SlotHolder;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Holds one value. setValue and ValueSinks.create replace null with NullMarker, so a null state
 * only comes from calling the constructor with null directly.
 */
final class AtomicValue extends SlotHolder implements ValueSink {
    private static final AtomicReferenceFieldUpdater STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(AtomicValue.class, Object.class, "_state");
    private volatile Object _state;
    private int version;

    public AtomicValue(Object obj) {
        this._state = obj;
    }

    /**
     * Stores obj2 if the current value equals obj, and a null obj makes the store unconditional.
     * If the value already equals obj2, it returns true without changing the version.
     */
    private final boolean compareAndSet(Object obj, Object obj2) {
        int i;
        Slot[] slots;
        synchronized (this) {
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = STATE_UPDATER;
            Object obj3 = atomicReferenceFieldUpdater.get(this);
            if (!(obj == null || Preconditions.areEqual(obj3, obj))) {
                return false;
            }
            if (Preconditions.areEqual(obj3, obj2)) {
                return true;
            }
            atomicReferenceFieldUpdater.set(this, obj2);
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
            i = currentVersion + 1;
            this.version = i;
            slots = getSlots();
            VoidResult done = VoidResult.INSTANCE;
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
                if (currentVersion == i) {
                    this.version = i + 1;
                    return true;
                }
                slots = getSlots();
                VoidResult done = VoidResult.INSTANCE;
                i = currentVersion;
            }
        }
    }

    @Override
    public void setValue(Object obj) {
        if (obj == null) {
            obj = NullMarker.INSTANCE;
        }
        // A null expected value makes this an unconditional store.
        compareAndSet(null, obj);
    }
}
