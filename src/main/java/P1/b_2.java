package P1;

import V1.c_2;

/**
 * Supplies the platform's c_2 implementation through the shared instance a.
 */
public class b_2 {
    public static final b_2 a = new b_2();

    public c_2 a() {
        return (new V1.b_2());
    }
}
