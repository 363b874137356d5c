/*
 * Immutable Event with value equality over code, payload, priority and product data.
 */
package transport.events;

final class EventData extends Event {
   private final Integer code;
   private final Object payload;
   private final Priority priority;
   private final ProductData productData;

   EventData(Integer code, Object payload, Priority priority, ProductData productData) {
      this.code = code;
      // Payload is checked before priority, so when both are null the error names the payload.
      if (payload != null) {
         this.payload = payload;
         if (priority != null) {
            this.priority = priority;
            this.productData = productData;
         } else {
            throw new NullPointerException("Null priority");
         }
      } else {
         throw new NullPointerException("Null payload");
      }
   }

   public Integer getCode() {
      return this.code;
   }

   public Object getPayload() {
      return this.payload;
   }

   public Priority getPriority() {
      return this.priority;
   }

   public ProductData getProductData() {
      return this.productData;
   }

   public boolean equals(Object other) {
      boolean result = true;
      if (other == this) {
         // Compares against any Event through its getters, so another Event subclass holding the
         // same values counts as equal.
         return true;
      } else if (!(other instanceof Event)) {
         return false;
      } else {
         Event that = (Event)other;
         Integer code = this.code;
         // Code and product data may be null and are compared null-safe; payload and priority are
         // non-null from the constructor.
         if (code == null) {
            if (that.getCode() != null) {
               return false;
            }
         } else if (!code.equals(that.getCode())) {
            return false;
         }

         if (this.payload.equals(that.getPayload()) && this.priority.equals(that.getPriority())) {
            ProductData productData = this.productData;
            ProductData otherProductData = that.getProductData();
            if (productData == null ? otherProductData == null : productData.equals(otherProductData)) {
               return result;
            }
         }

         result = false;
      }

      return result;
   }

   public int hashCode() {
      Integer code = this.code;
      int result;
      if (code == null) {
         result = 0;
      } else {
         result = code.hashCode();
      }

      int payloadHash = this.payload.hashCode();
      int priorityHash = this.priority.hashCode();
      ProductData productData = this.productData;
      int productDataHash;
      if (productData == null) {
         productDataHash = 0;
      } else {
         productDataHash = productData.hashCode();
      }

      // Each step multiplies by 1000003 and XORs in the next field's hash; with no code the seed
      // is 0 ^ 1000003 = 1000003. The same four fields as in equals feed it, so equal events hash
      // alike.
      result = (((result ^ 1000003) * 1000003 ^ payloadHash) * 1000003 ^ priorityHash) * 1000003 ^ productDataHash;
      return result;
   }

   public String toString() {
      return "Event{code=" + this.code + ", payload=" + this.payload + ", priority=" + this.priority + ", productData=" + this.productData + "}";
   }
}
