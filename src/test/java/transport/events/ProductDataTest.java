/*
 * ProductData.of values are equal exactly when their ids are equal, null included, and never equal
 * a bare Integer.
 */
package transport.events;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProductDataTest {
   @Test
   public void sameIdIsEqualAndNullHashesAs1000003() {
      assertEquals(ProductData.of(7), ProductData.of(7));
      assertEquals(ProductData.of(7).hashCode(), ProductData.of(7).hashCode());
      assertEquals(ProductData.of(null), ProductData.of(null));
      // A null id must hash to exactly 1000003, so any change to the hash formula breaks this
      // assertion.
      assertEquals(1000003, ProductData.of(null).hashCode());
   }

   @Test
   public void idDistinguishes() {
      assertNotEquals(ProductData.of(1), ProductData.of(2));
      // A null id differs from any set id, checked both ways.
      assertNotEquals(ProductData.of(null), ProductData.of(1));
      assertNotEquals(ProductData.of(1), ProductData.of(null));
      assertNotEquals(ProductData.of(1), Integer.valueOf(1));
   }
}
