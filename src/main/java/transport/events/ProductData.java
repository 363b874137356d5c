/*
 * Abstract holder of an optional product id; of wraps it in a value object.
 */
package transport.events;

public abstract class ProductData {
   public static ProductData of(Integer productId) {
      return new ProductDataValue(productId);
   }

   public abstract Integer getProductId();
}
