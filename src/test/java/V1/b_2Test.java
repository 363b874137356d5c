package V1;

import static org.junit.Assert.*;

import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;

public class b_2Test {
    @Test
    public void defaultKeepsOneRandomPerThread() throws Exception {
        b_2 random = (b_2) c_2.a();
        assertSame(random.c(), random.c());
        Random[] other = new Random[1];
        Thread thread = new Thread(() -> other[0] = random.c());
        thread.start();
        thread.join();
        assertNotNull(other[0]);
        assertNotSame(random.c(), other[0]);
    }

    @Test
    public void bitsCoverExactlyTheirRange() {
        Set<Integer> seen = new TreeSet<>();
        boolean negative = false;
        for (int i = 0; i < 1000; i++) {
            seen.add(c_2.j.b(3));
            negative |= c_2.j.b(32) < 0;
            assertEquals(0, c_2.j.b(0));
        }
        assertEquals(new TreeSet<>(java.util.Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7)), seen);
        assertTrue(negative);
    }
}
