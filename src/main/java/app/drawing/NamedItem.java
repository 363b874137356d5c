/*
 * Base for named, selectable items. Each instance gets a random UUID string as its id when it is
 * constructed, and the id never changes afterwards, while the name and the selected flag can be
 * changed. matchById returns this item when the ids are equal and null otherwise, so callers can
 * search a collection by id.
 */
package app.drawing;

import java.util.UUID;

public abstract class NamedItem {
    private final String id;
    private String name;
    private boolean selected;

    public NamedItem(final String name) {
        this.name = name;
        this.selected = false;
        this.id = UUID.randomUUID().toString();
    }

    public NamedItem matchById(final String id) {
        NamedItem namedItem;
        if (this.getId().equals(id)) {
            namedItem = this;
        }
        else {
            namedItem = null;
        }
        return namedItem;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public String getName() {
        return this.name;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getId() {
        return this.id;
    }
}
