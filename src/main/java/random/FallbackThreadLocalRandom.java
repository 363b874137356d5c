/*
 * Implements Kotlin's AbstractPlatformRandom, whose methods draw from getImpl(), by handing out a
 * java.util.Random taken from a ThreadLocal, so each thread uses its own generator without
 * locking.
 */
package random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

/**
 * Hands out a Random that is kept per thread, so threads never share one instance.
 */
public final class FallbackThreadLocalRandom extends AbstractPlatformRandom {

    // per-thread storage of the Random instance
    private final ImplStorage implStorage = new ImplStorage();

    @Override
    public Random getImpl() {
        Random random = implStorage.get();
        // The stored value is checked for null, with the storage call named in the check.
        Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
        return random;
    }

    /**
     * Per-thread storage that gives each thread its own new Random.
     */
    private static final class ImplStorage extends ThreadLocal<Random> {

        @Override
        protected Random initialValue() {
            // Called the first time a thread asks for its value, so each thread gets its own
            // separately seeded Random; it never returns null, so the check in getImpl passes.
            return new Random();
        }
    }
}
