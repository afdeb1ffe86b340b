/*
 * Holds a mutable integer pair with value equality. hashCode is (x<<8)+y, so (2,3) gives 515.
 */
package unnamed;

public final class Point {
   public int x;
   public int y;

   public Point() {
      this(0, 0);
   }

   public Point(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final boolean equals(Object other) {
      if(other instanceof Point) {
         Point point;
         if((point = (Point)other).x == this.x && point.y == this.y) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   public final int hashCode() {
      return (this.x << 8) + this.y;
   }

   public final void set(int x, int y) {
      this.x = x;
      this.y = y;
   }
}
