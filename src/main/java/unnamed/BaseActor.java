package unnamed;

/**
 * Identity, look and labels shared by every actor on the map; GameActor adds movement and combat.
 */
public abstract class BaseActor extends DrawableNode {
   public long id;
   public short actorId;
   public short type;
   public String name;
   public RichTextLayout nameSprite;
   public String title;
   public short titleId;
   public String guildName;
   public byte level;
   // Look parts in palette order: classCode, bodyType, partA, partB; subClass picks the sheet.
   public byte classCode;
   public byte bodyType;
   public byte subClass;
   public byte partA;
   public byte partB;
   // 0 normal, 2 drawn mirrored
   public byte direction;
   public short mountId;
   public short petId;

   public void setLocation(short x, short y) {
      this.posX = x;
      this.posY = y;
   }

   /**
    * Drops the colour tags ("|NN") and align tags ("(!)N") that RichTextLayout reads, leaving the
    * plain name used for measuring and lists.
    */
   public static String formatName(String raw) {
      // Null in, null out; an empty name gives an empty string.
      if (raw == null) {
         return null;
      }
      StringBuffer sb = new StringBuffer();
      int i = 0;
      while (i < raw.length()) {
         if (raw.startsWith("(!)", i)) {
            // Skips "(!)" and the one character after it, e.g. "(!)2Bob" becomes "Bob"; a trailing
            // "(!)" just ends the loop.
            i += 4;
         } else if (raw.charAt(i) == '|' && i + 2 < raw.length() && Character.isDigit(raw.charAt(i + 1)) && Character.isDigit(raw.charAt(i + 2))) {
            i += 3;
         } else {
            sb.append(raw.charAt(i));
            i++;
         }
      }
      return sb.toString();
   }
}
