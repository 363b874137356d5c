/*
 * Abstract event with a payload, optional code and product data; create sets no code and default
 * priority.
 */
package transport.events;

public abstract class Event {
   public static Event create(Object payload, ProductData productData) {
      return new EventData(null, payload, Priority.DEFAULT, productData);
   }

   public abstract Integer getCode();

   public abstract Object getPayload();

   public abstract Priority getPriority();

   public abstract ProductData getProductData();
}
