package V1;

import java.util.Random;

/**
 * Per-thread storage that gives each thread its own new Random.
 */
final class b_2$a extends ThreadLocal<Random> {

    @Override
    protected Random initialValue() {
        return (new Random());
    }
}
