/*
 * Value object for a product id that may be null.
 */
package transport.events;

final class ProductDataValue extends ProductData {
   private final Integer productId;

   ProductDataValue(Integer productId) {
      this.productId = productId;
   }

   public Integer getProductId() {
      return this.productId;
   }

   public boolean equals(Object other) {
      boolean result = true;
      if (other == this) {
         return true;
      } else {
         // Accepts any ProductData and compares ids null-safe, so two null ids are equal.
         if (other instanceof ProductData) {
            ProductData that = (ProductData)other;
            Integer productId = this.productId;
            Integer otherProductId = that.getProductId();
            if (productId == null) {
               if (otherProductId != null) {
                  return false;
               }
            } else if (!productId.equals(otherProductId)) {
               return false;
            }

            return result;
         }

         result = false;
         return result;
      }
   }

   public int hashCode() {
      Integer productId = this.productId;
      int hash;
      if (productId == null) {
         hash = 0;
      } else {
         hash = productId.hashCode();
      }

      // A null id hashes to 1000003; id 5 gives 5 ^ 1000003 = 1000006.
      return hash ^ 1000003;
   }

   public String toString() {
      return "ProductData{productId=" + this.productId + "}";
   }
}
