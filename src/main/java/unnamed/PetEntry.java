package unnamed;

/**
 * Each constructor fills only some fields; the rest keep their defaults of zero or false.
 */
public final class PetEntry {
   public long itemId;
   public String itemName;
   public byte rarity;
   public boolean bound;
   public byte type;
   public short attack;
   public byte level;
   public short defense;
   public boolean tradable;
   public short price;
   public short duration;

   public PetEntry(long itemId, String itemName, boolean bound, byte type, short attack, byte level, short defense, boolean tradable, short price, short duration) {
      this.itemId = itemId;
      this.itemName = itemName;
      this.bound = bound;
      this.type = type;
      this.attack = attack;
      this.level = level;
      this.defense = defense;
      this.tradable = tradable;
      this.price = price;
      this.duration = duration;
   }

   public PetEntry(long itemId, String itemName, short attack, byte level, short price, short duration) {
      this.itemId = itemId;
      this.itemName = itemName;
      this.level = level;
      this.price = price;
      this.attack = attack;
      this.duration = duration;
   }

   /**
    * The short argument is ignored and duration is always 0.
    */
   public PetEntry(long itemId, String itemName, short unused) {
      this.itemId = itemId;
      this.itemName = itemName;
      this.duration = 0;
   }

   /**
    * Sets only the id, name and rarity.
    */
   public PetEntry(long itemId, String itemName, byte rarity) {
      this.itemId = itemId;
      this.itemName = itemName;
      this.rarity = rarity;
   }
}
