/*
 * Checks that getImpl is the current thread's ThreadLocalRandom and that repeated draws stay
 * within their bounds.
 */
package random;

import static org.junit.Assert.*;

import java.util.concurrent.ThreadLocalRandom;
import org.junit.Test;

public class RandomProviderTest {
   @Test
   public void usesCurrentThreadLocalRandom() {
      assertSame(ThreadLocalRandom.current(), new RandomProvider().getImpl());
   }

   @Test
   public void drawsStayInRange() {
      RandomProvider random = new RandomProvider();
      for (int i = 0; i < 1000; i++) {
         int below = random.nextInt(5);
         // Four bits give values 0 to 15, hence the check below 16.
         int bits = random.nextBits(4);
         assertTrue(below >= 0 && below < 5);
         assertTrue(bits >= 0 && bits < 16);
      }
   }
}
