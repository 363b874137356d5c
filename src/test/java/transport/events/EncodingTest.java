/*
 * Encoding.of values are equal only for exactly the same name, case included, never equal a plain
 * String, and a null name throws NullPointerException.
 */
package transport.events;

import static org.junit.Assert.*;

import org.junit.Test;

public class EncodingTest {
   @Test
   public void equalByCaseSensitiveName() {
      assertEquals(Encoding.of("proto"), Encoding.of("proto"));
      assertEquals(Encoding.of("proto").hashCode(), Encoding.of("proto").hashCode());
      assertNotEquals(Encoding.of("proto"), Encoding.of("PROTO"));
      assertNotEquals(Encoding.of("proto"), "proto");
   }

   @Test(expected = NullPointerException.class)
   public void rejectsNullName() {
      Encoding.of(null);
   }
}
