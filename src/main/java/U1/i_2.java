package U1;

public final class i_2 {
    private i_2() {
    }

    /**
     * Throws if value is null, naming the expression that produced it.
     */
    public static void d(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
