/*
 * Two Symbols with the same name stay different, because equals is not overridden and identity
 * decides.
 */
package app.symbols;

/**
 * A unique marker object, told apart by identity and shown by its name.
 */
public final class Symbol {
    private final String name;

    public Symbol(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
