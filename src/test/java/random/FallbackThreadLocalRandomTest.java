/*
 * Checks that getImpl returns the same Random on every call within one thread and a different,
 * non-null one in another thread.
 */
package random;

import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Test;

public class FallbackThreadLocalRandomTest {
    @Test
    public void keepsOneRandomPerThread() throws Exception {
        FallbackThreadLocalRandom random = new FallbackThreadLocalRandom();
        assertSame(random.getImpl(), random.getImpl());
        // A one-element array lets the lambda hand back its result, and join makes that write
        // visible here.
        Random[] other = new Random[1];
        Thread thread = new Thread(() -> other[0] = random.getImpl());
        thread.start();
        thread.join();
        assertNotNull(other[0]);
        assertNotSame(random.getImpl(), other[0]);
    }
}
