package app.checks;

public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Null-safe equals: null equals only null.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
