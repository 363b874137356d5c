/*
 * Points from an item to one drawing of its owning Reaction, which is held only weakly.
 */
package app.drawing;

import java.lang.ref.WeakReference;

public class ItemLink {

    /* weak */ private final WeakReference owner;
    public int baseIndex;
    public String subtitle;
    public String tag;
    public String summary;
    public String title;
    public String note;

    public ItemLink(Reaction owner) {
        super();
        this.owner = new WeakReference(owner);
    }

    public Drawing resolve() {
        Reaction owner = (Reaction) this.owner.get();
        // The index passed is baseIndex shifted by OFFSET_THREE, so baseIndex 2 asks for component
        // 5.
        Drawing drawing = owner.getComponent(this.getIndex());
        return (drawing);
    }

    public int getIndex() {
        return (this.baseIndex + Drawing.OFFSET_THREE);
    }
}
