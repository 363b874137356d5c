package U1;

/**
 * Marker parameter type that tells a constructor apart from its no-argument form.
 */
public final class e_2 {
    private e_2() {
    }
}
