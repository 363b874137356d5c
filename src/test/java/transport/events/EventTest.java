/*
 * Pins the equality contract of Event: values compare by code, payload, priority and product data
 * through the interface getters. Event.create leaves the code null and uses the default priority.
 * The EventData constructor rejects a null payload or priority.
 */
package transport.events;

import static org.junit.Assert.*;

import org.junit.Test;

public class EventTest {
   /**
    * EventData is built directly because Event.create gives no way to set a code.
    */
   private static Event coded(Integer code) {
      return new EventData(code, "p", Priority.DEFAULT, null);
   }

   @Test
   public void createHasNoCodeAndDefaultPriority() {
      Event event = Event.create("p", null);
      assertNull(event.getCode());
      assertEquals(Priority.DEFAULT, event.getPriority());
   }

   @Test
   public void sameFieldsAreEqualWithEqualHashes() {
      assertEquals(Event.create("p", ProductData.of(1)), Event.create("p", ProductData.of(1)));
      assertEquals(Event.create("p", ProductData.of(1)).hashCode(), Event.create("p", ProductData.of(1)).hashCode());
      // A null product data still hashes the same way every time.
      assertEquals(Event.create("p", null).hashCode(), Event.create("p", null).hashCode());
   }

   @Test
   public void codeDistinguishes() {
      assertEquals(coded(1), coded(1));
      // A null code differs from any set code, checked in both directions so that neither side's
      // equals is lenient.
      assertNotEquals(coded(1), coded(null));
      assertNotEquals(coded(null), coded(1));
      assertNotEquals(coded(1), coded(2));
   }

   @Test
   public void payloadAndProductDataDistinguish() {
      assertNotEquals(Event.create("p", null), Event.create("q", null));
      assertNotEquals(Event.create("p", null), Event.create("p", ProductData.of(1)));
      assertNotEquals(Event.create("p", ProductData.of(1)), Event.create("p", null));
      assertNotEquals(Event.create("p", ProductData.of(1)), Event.create("p", ProductData.of(2)));
   }

   @Test
   public void equalsAnyEventWithSameGetters() {
      // An anonymous Event with the same getter values must equal a created one, so equality goes
      // by the interface and not by the concrete class.
      Event other = new Event() {
         public Integer getCode() { return null; }
         public Object getPayload() { return "p"; }
         public Priority getPriority() { return Priority.DEFAULT; }
         public ProductData getProductData() { return null; }
      };
      assertEquals(Event.create("p", null), other);
      assertNotEquals(Event.create("p", null), "p");
   }

   @Test
   public void payloadIsCheckedBeforePriority() {
      // Arguments are checked in order, so with everything null the message names payload; only
      // once payload is set does priority fail.
      try {
         new EventData(null, null, null, null);
         fail();
      } catch (NullPointerException e) {
         assertEquals("Null payload", e.getMessage());
      }
      try {
         new EventData(null, "p", null, null);
         fail();
      } catch (NullPointerException e) {
         assertEquals("Null priority", e.getMessage());
      }
   }
}
