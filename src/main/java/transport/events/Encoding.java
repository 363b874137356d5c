/*
 * Value object naming a payload encoding. of rejects a null name with NullPointerException, and
 * two encodings are equal exactly when their names match.
 */
package transport.events;

public final class Encoding {
   private final String name;

   private Encoding(String name) {
      if (name != null) {
         this.name = name;
      } else {
         throw new NullPointerException("name is null");
      }
   }

   public static Encoding of(String name) {
      return new Encoding(name);
   }

   public String getName() {
      return this.name;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Encoding)) {
         return false;
      } else {
         Encoding that = (Encoding)other;
         return this.name.equals(that.name);
      }
   }

   public int hashCode() {
      // Name hash XORed with 1000003, so equal names give equal hashes.
      return this.name.hashCode() ^ 1000003;
   }

   public String toString() {
      return "Encoding{name=\"" + this.name + "\"}";
   }
}
