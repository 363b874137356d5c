package V1;

import U1.i_2;

import java.util.Random;

/**
 * Hands out a Random that is kept per thread, so threads never share one instance.
 */
public final class b_2 extends a_2 {

    // per-thread storage of the Random instance
    private final b_2$a l = new b_2$a();

    @Override
    public Random c() {
        Object random = l.get();
        // The stored value is checked for null before the cast, with the storage call named in the
        // check.
        i_2.d(random, "implStorage.get()");
        return (Random) random;
    }
}
