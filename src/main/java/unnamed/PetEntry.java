package unnamed;

/**
 * A pet (or item) entry of a list: PetBreedScreen's pet pool and main/sub pets, Dialog's choices.
 * Each constructor fills only some fields; the rest keep their defaults of zero or false.
 */
public final class PetEntry {
   public long itemId;
   public String itemName;
   public byte rarity;
   public boolean locked;
   public byte kind;
   public short rating;
   public byte level;
   public byte age;
   public int growth;
   public short lifespan;
   public short imageId;

   public PetEntry(long itemId, String itemName, boolean locked, byte kind, short rating, byte level, byte age, int growth, short lifespan, short imageId) {
      this.itemId = itemId;
      this.itemName = itemName;
      this.locked = locked;
      this.kind = kind;
      this.rating = rating;
      this.level = level;
      this.age = age;
      this.growth = growth;
      this.lifespan = lifespan;
      this.imageId = imageId;
   }

   public PetEntry(long itemId, String itemName, short rating, byte level, short lifespan, short imageId) {
      this.itemId = itemId;
      this.itemName = itemName;
      this.level = level;
      this.lifespan = lifespan;
      this.rating = rating;
      this.imageId = imageId;
   }

   /**
    * The short argument is ignored and imageId is always 0.
    */
   public PetEntry(long itemId, String itemName, short unused) {
      this.itemId = itemId;
      this.itemName = itemName;
      this.imageId = 0;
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
