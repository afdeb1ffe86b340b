/*
 * Holds a name, kind, value and grade, all public fields.
 */
package unnamed;

public final class Socket {
   public String name;
   public byte kind;
   public short value;
   public byte grade;
}
