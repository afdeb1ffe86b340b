/*
 * Holds the player's items in one shared instance and rebuilds or updates them from network
 * packets. There is a bag list, a warehouse list, an equipped array indexed by slot and a separate
 * slot array. readFullState rebuilds everything, readWarehouse and readPartialState each replace
 * one list, and applyUpdate applies one change per packet, chosen by a leading opcode byte. After
 * most changes the listener receives event 12, while warehouse and shop loads open a scene and
 * send events 23 and 26. The equipped and slot arrays stay null until readFullState (or opcode 7,
 * for slots) builds them, so getEquipped, getSlotItem and the id lookups on them need that first.
 */
package unnamed;

public final class EventHub {
   /**
    * Grade given to an item by the tab it arrives in: tab 0 gets 2, tab 1 gets 1, and tabs 2 to 4
    * get 2, 3 and 4.
    */
   public static final byte[] gradeTable = new byte[]{2, 1, 2, 3, 4};
   private ObjectList warehouseItems = new ObjectList();
   private ObjectList bagItems = new ObjectList();
   private Item[] equipped;
   private Item[] slotItems;
   public MapListener listener;
   private static EventHub instance;
   /**
    * Bag size limit; applyUpdate opcode 3 drops new items once the bag holds this many.
    */
   private int bagCapacity = 40;
   /**
    * Built by readWarehouse from a colour tag, a fixed caption and a string read from the packet.
    */
   public String expiryText = "";
   /**
    * Set from the warehouse packet; the default of 18 holds until then.
    */
   private int limit = 18;

   public static EventHub getInstance() {
      if (instance == null) {
         instance = new EventHub();
      }

      return instance;
   }

   /**
    * Drops the listener and all items; the bag capacity and limit keep their values.
    */
   public final void reset() {
      this.listener = null;
      this.clearItems();
   }

   public final int getBagCapacity() {
      return this.bagCapacity;
   }

   public final void setBagCapacity(int capacity) {
      this.bagCapacity = capacity;
   }

   public final int getLimit() {
      return this.limit;
   }

   public final void setListener(MapListener listener) {
      this.listener = listener;
   }

   /**
    * Nulls the equipped and slot arrays, so their counts report 0 until the next full load.
    */
   public final void clearItems() {
      this.bagItems.clear();
      this.warehouseItems.clear();
      this.equipped = null;
      this.slotItems = null;
   }

   /**
    * Returns null for an index at or past the end; only the upper bound is checked.
    */
   public final Item getBagItem(int index) {
      return index < this.bagItems.size() ? (Item)this.bagItems.get(index) : null;
   }

   public final Item getWarehouseItem(int index) {
      return index < this.warehouseItems.size() ? (Item)this.warehouseItems.get(index) : null;
   }

   public final int getWarehouseCount() {
      return this.warehouseItems.size();
   }

   public final int getBagCount() {
      return this.bagItems.size();
   }

   public final void removeWarehouseItem(Item item) {
      this.warehouseItems.remove(item);
   }

   public final void removeBagItem(Item item) {
      this.bagItems.remove(item);
   }

   public final void addBagItem(Item item) {
      this.bagItems.add(item);
   }

   public final void addWarehouseItem(Item item) {
      this.warehouseItems.add(item);
   }

   /**
    * Needs the array built by readFullState; the index is used as given.
    */
   public final Item getEquipped(int index) {
      return this.equipped[index];
   }

   public final int getEquippedCount() {
      return this.equipped != null ? this.equipped.length : 0;
   }

   /**
    * Checks only the upper bound, and needs slotItems built by readFullState or opcode 7.
    */
   public final Item getSlotItem(int index) {
      return index < this.slotItems.length ? this.slotItems[index] : null;
   }

   public final int getSlotCount() {
      return this.slotItems != null ? this.slotItems.length : 0;
   }

   /**
    * An index outside the array, or a null array, leaves everything unchanged.
    */
   private void setSlotItem(Item item, int index) {
      if (this.slotItems != null && index >= 0 && index < this.slotItems.length) {
         this.slotItems[index] = item;
      }
   }

   /**
    * Takes a zero-based index; packet slot numbers are one-based, so callers pass slotIndex - 1.
    */
   private boolean isEquipSlot(int index) {
      return this.equipped != null && index >= 0 && index < this.equipped.length;
   }

   public final Item findWarehouseById(long id) {
      int count = this.warehouseItems.size();

      for (int i = 0; i < count; i++) {
         Item item;
         if ((item = (Item)this.warehouseItems.get(i)) != null && item.itemId == id) {
            return item;
         }
      }

      return null;
   }

   public final Item findBagById(long id) {
      int count = this.bagItems.size();

      for (int i = 0; i < count; i++) {
         Item item;
         if ((item = (Item)this.bagItems.get(i)) != null && item.itemId == id) {
            return item;
         }
      }

      return null;
   }

   public final Item findEquippedById(long id) {
      int count = this.equipped.length;

      for (int i = 0; i < count; i++) {
         Item item;
         if ((item = this.equipped[i]) != null && item.itemId == id) {
            return item;
         }
      }

      return null;
   }

   /**
    * Matches both id and quality, so the same id at another quality is not found.
    */
   public final Item findSlotById(long id, int quality) {
      int count = this.slotItems.length;

      for (int i = 0; i < count; i++) {
         Item item;
         if ((item = this.slotItems[i]) != null && item.itemId == id && item.quality == quality) {
            return item;
         }
      }

      return null;
   }

   /**
    * Collects bag items with slot 2 and grade 7, except the one with the given id; the list is
    * empty when none match.
    */
   public final ObjectList findMatchingItems(long excludedId) {
      ObjectList result = new ObjectList();

      for (int i = 0; i < this.bagItems.size(); i++) {
         Item item;
         if ((item = (Item)this.bagItems.get(i)).slot == 2 && item.grade == 7 && item.itemId != excludedId) {
            result.add(item);
         }
      }

      return result;
   }

   /**
    * Packet order is a discarded long, the limit byte, then for tabs 1 to 4 a signed count byte
    * and that many item records, with the expiry string last. Tab 0 is not read, so warehouse
    * items get only grades 1 to 4.
    */
   public final void readWarehouse(NetPacket packet) {
      this.warehouseItems.clear();
      packet.readLong();
      this.limit = packet.readByte();

      for (int tab = 1; tab < 5; tab++) {
         byte count = packet.readByte();

         for (int i = 0; i < count; i++) {
            long itemId = packet.readLong();
            byte kind = packet.readByte();
            short iconId = packet.readShort();
            String name = packet.readString();
            byte level = packet.readByte();
            byte position = packet.readByte();
            byte quantity = packet.readByte();
            byte firstFlag = packet.readByte();
            byte secondFlag = packet.readByte();
            // Each record is id, kind, icon, name, level, position, quantity and two flag bytes; a
            // flag byte above 0 counts as true.
            Item item = new Item(itemId, position, iconId, kind, name, level, gradeTable[tab], quantity, firstFlag > 0, secondFlag > 0);
            this.warehouseItems.add(item);
         }
      }

      this.expiryText = RichTextLayout.colorTag(3) + "Thời gian đến hạn:" + packet.readString();
      // The backpack scene opens with this hub before the listener is sent event 23.
      SceneManager.getInstance().showBackpack(this.listener, -1, this);
      if (this.listener != null) {
         this.listener.onEvent(23, null);
      }
   }

   /**
    * Reads the same item record as the warehouse, but under a single unsigned count (0 to 255) and
    * with grade 0. The items go to an inventory scene with mode -1 and no state of this hub
    * changes.
    */
   public static void readPopupList(NetPacket packet) {
      ObjectList items = new ObjectList();
      packet.readLong();
      short count = (short)((short)packet.readByte() & 255);

      for (int i = 0; i < count; i++) {
         long itemId = packet.readLong();
         byte kind = packet.readByte();
         short iconId = packet.readShort();
         String name = packet.readString();
         byte level = packet.readByte();
         byte position = packet.readByte();
         byte quantity = packet.readByte();
         byte firstFlag = packet.readByte();
         byte secondFlag = packet.readByte();
         Item item = new Item(itemId, position, iconId, kind, name, level, (byte)0, quantity, firstFlag > 0, secondFlag > 0);
         items.add(item);
      }

      SceneManager.getInstance().showInventory(SceneManager.getInstance().getCurrentScene(), -1, items);
   }

   /**
    * Shop records have no leading long and carry a grade byte where others have the second flag,
    * which is always false here. The current scene then becomes the listener and receives event
    * 26.
    */
   public final void readShop(NetPacket packet) {
      ObjectList items = new ObjectList();
      short count = (short)((short)packet.readByte() & 255);

      for (int i = 0; i < count; i++) {
         long itemId = packet.readLong();
         byte kind = packet.readByte();
         short iconId = packet.readShort();
         String name = packet.readString();
         byte level = packet.readByte();
         byte position = packet.readByte();
         byte quantity = packet.readByte();
         byte firstFlag = packet.readByte();
         byte grade = packet.readByte();
         Item item = new Item(itemId, position, iconId, kind, name, level, grade, quantity, firstFlag > 0, false);
         items.add(item);
      }

      SceneManager.getInstance().showInventory(SceneManager.getInstance().getCurrentScene(), 27, items);
      this.listener = SceneManager.getInstance().getCurrentScene();
      if (this.listener != null) {
         this.listener.onEvent(26, null);
      }
   }

   /**
    * Reads records exactly as readPopupList does, but opens the inventory scene with mode 19.
    */
   public static void readSidePanelList(NetPacket packet) {
      ObjectList items = new ObjectList();
      packet.readLong();
      short count = (short)((short)packet.readByte() & 255);

      for (int i = 0; i < count; i++) {
         long itemId = packet.readLong();
         byte kind = packet.readByte();
         short iconId = packet.readShort();
         String name = packet.readString();
         byte level = packet.readByte();
         byte position = packet.readByte();
         byte quantity = packet.readByte();
         byte firstFlag = packet.readByte();
         byte secondFlag = packet.readByte();
         Item item = new Item(itemId, position, iconId, kind, name, level, (byte)0, quantity, firstFlag > 0, secondFlag > 0);
         items.add(item);
      }

      SceneManager.getInstance().showInventory(SceneManager.getInstance().getCurrentScene(), 19, items);
   }

   public final void readFullAndOpen(NetPacket packet) {
      this.readFullState(packet);
      // Mode 4 is set on the bag screen only after the full state is loaded.
      BagScreen.getInstance().mode = 4;
   }

   public final void readFullState(NetPacket packet) {
      // Clears every collection and closes any open backpack before reading, so no scene keeps
      // showing the old items.
      this.clearItems();
      Backpack backpack;
      if ((backpack = (Backpack)SceneManager.findBackpack()) != null) {
         SceneManager.closeActive(backpack);
      }

      // Counts masked with 255 range from 0 to 255, unlike the signed per-tab counts below, which
      // cover 0 to 127.
      short equippedCount = (short)((short)packet.readByte() & 255);
      this.equipped = new Item[equippedCount];

      // Each equipment slot starts with a presence boolean, and an absent slot stays null. Present
      // items get position i + 1, matching the one-based slot numbers that applyUpdate uses.
      for (int i = 0; i < equippedCount; i++) {
         boolean present = packet.readBoolean();
         if (present) {
            long itemId = packet.readLong();
            short iconId = packet.readShort();
            String name = packet.readString();
            byte level = packet.readByte();
            byte quantity = packet.readByte();
            Item item = new Item(itemId, (byte)(i + 1), iconId, (byte)1, name, level, (byte)1, quantity, false, false);
            if (this.equipped != null && i >= 0 && i < this.equipped.length) {
               this.equipped[i] = item;
            }
         }
      }

      // The bag capacity byte sits between the equipment and the tabs, and all five tabs go into
      // the bag list.
      this.bagCapacity = packet.readByte();

      for (int tab = 0; tab < 5; tab++) {
         byte count = packet.readByte();

         for (int i = 0; i < count; i++) {
            long itemId = packet.readLong();
            byte kind = packet.readByte();
            short iconId = packet.readShort();
            String name = packet.readString();
            byte level = packet.readByte();
            byte position = packet.readByte();
            byte quantity = packet.readByte();
            byte firstFlag = packet.readByte();
            byte secondFlag = packet.readByte();
            Item item = new Item(itemId, position, iconId, kind, name, level, gradeTable[tab], quantity, firstFlag > 0, secondFlag > 0);
            this.addBagItem(item);
         }
      }

      short slotCount = (short)((short)packet.readByte() & 255);
      this.slotItems = new Item[slotCount];

      // Slot records carry only id, kind, icon, name and level; position, grade and quantity are
      // set to 0.
      for (int i = 0; i < slotCount; i++) {
         long itemId = packet.readLong();
         byte kind = packet.readByte();
         short iconId = packet.readShort();
         String name = packet.readString();
         byte level = packet.readByte();
         Item item = new Item(itemId, (byte)0, iconId, kind, name, level, (byte)0, (byte)0, false, false);
         this.setSlotItem(item, i);
      }

      // The rest of the packet is passed on with code 84, then loading stops and the listener gets
      // event 12.
      SceneManager.dispatchPacket(packet, 84);
      ActorState.getInstance().stopLoading();
      if (this.listener != null) {
         this.listener.onEvent(12, null);
      }
   }

   /**
    * Replaces only the bag: the capacity, then a group of short records stored with position 7 and
    * quantity 0, then a group of full records each with its own grade. The warehouse, equipment
    * and slots are left as they are.
    */
   public final void readPartialState(NetPacket packet) {
      this.bagItems.clear();
      this.bagCapacity = packet.readByte();
      byte count = packet.readByte();

      for (int i = 0; i < count; i++) {
         long itemId = packet.readLong();
         byte kind = packet.readByte();
         short iconId = packet.readShort();
         String name = packet.readString();
         byte level = packet.readByte();
         byte grade = packet.readByte();
         Item item = new Item(itemId, (byte)7, iconId, kind, name, level, grade, (byte)0, false, false);
         this.addBagItem(item);
      }

      count = packet.readByte();

      for (int i = 0; i < count; i++) {
         long itemId = packet.readLong();
         byte kind = packet.readByte();
         short iconId = packet.readShort();
         String name = packet.readString();
         byte level = packet.readByte();
         byte grade = packet.readByte();
         byte position = packet.readByte();
         byte quantity = packet.readByte();
         byte firstFlag = packet.readByte();
         byte secondFlag = packet.readByte();
         Item item = new Item(itemId, position, iconId, kind, name, level, grade, quantity, firstFlag > 0, secondFlag > 0);
         this.addBagItem(item);
      }

      if (this.listener != null) {
         this.listener.onEvent(12, null);
      }
   }

   public final void applyUpdate(NetPacket packet) {
      // The opcode byte chooses the change; an unknown opcode reads nothing more but still sends
      // event 12.
      switch (packet.readByte()) {
         case 0: {
            // Move an item from the bag, or else the warehouse, into an equipment slot
            byte slotIndex = packet.readByte();
            long itemId = packet.readLong();
            // Slot numbers are one-based, so slot 1 maps to equipped[0]. Slot 0, or a number past
            // the array, ends the case with no change.
            if (!this.isEquipSlot(slotIndex - 1)) {
               break;
            }

            Item bagItem = this.findBagById(itemId);
            boolean moved = false;
            if (bagItem != null) {
               // An item already in the slot goes back to the bag, so the move acts as a swap.
               if (this.equipped[slotIndex - 1] != null) {
                  this.addBagItem(this.equipped[slotIndex - 1]);
               }

               moved = true;
               this.equipped[slotIndex - 1] = bagItem;
               this.bagItems.remove(bagItem);
            }

            if (!moved) {
               Item warehouseItem = this.findWarehouseById(itemId);
               if (warehouseItem != null) {
                  // On this path the displaced item goes to the warehouse instead, and an open
                  // backpack view is refreshed.
                  if (this.equipped[slotIndex - 1] != null) {
                     this.addWarehouseItem(this.equipped[slotIndex - 1]);
                  }

                  this.equipped[slotIndex - 1] = warehouseItem;
                  this.warehouseItems.remove(warehouseItem);
                  if (SceneManager.getInstance().getCurrentScene() != null
                     && SceneManager.findBackpack() != null) {
                     ((Backpack)SceneManager.findBackpack()).refreshBagView();
                  }
               }
            }
            break;
         }
         case 1: {
            // Move an equipped item back into the bag
            byte slotIndex = packet.readByte();
            if (!this.isEquipSlot(slotIndex - 1)) {
               break;
            }

            Item item;
            // An empty slot leaves the bag unchanged, but event 12 still fires.
            if ((item = this.equipped[slotIndex - 1]) != null) {
               this.addBagItem(item);
               this.equipped[slotIndex - 1] = null;
            }
            break;
         }
         case 2: {
            // Remove an item from the bag
            long itemId = packet.readLong();

            // Only the first item with a matching id is removed.
            for (int i = 0; i < this.bagItems.size(); i++) {
               Item item;
               if ((item = (Item)this.bagItems.get(i)) != null && item.itemId == itemId) {
                  this.bagItems.remove(item);
                  break;
               }
            }
            break;
         }
         case 3: {
            // Add an item to the bag if there is room
            byte grade = packet.readByte();
            long itemId = packet.readLong();
            byte kind = packet.readByte();
            short iconId = packet.readShort();
            String name = packet.readString();
            byte level = packet.readByte();
            byte position = packet.readByte();
            byte quantity = packet.readByte();
            byte firstFlag = packet.readByte();
            byte secondFlag = packet.readByte();
            // The record is always read in full so the rest of the packet stays aligned, even when
            // a full bag drops the item.
            if (this.bagItems.size() < this.bagCapacity) {
               Item item = new Item(itemId, position, iconId, kind, name, level, grade, quantity, firstFlag > 0, secondFlag > 0);
               this.addBagItem(item);
            }
            break;
         }
         case 4: {
            // Update the quality of an item in the bag or the warehouse
            long itemId = packet.readLong();
            byte quality = packet.readByte();
            Item bagItem;
            // The bag is searched first. A warehouse match refreshes an open backpack and returns,
            // which skips the event 12 at the end.
            if ((bagItem = this.findBagById(itemId)) != null) {
               bagItem.quality = quality;
            } else {
               Item warehouseItem;
               if ((warehouseItem = this.findWarehouseById(itemId)) != null) {
                  warehouseItem.quality = quality;
                  if (SceneManager.getInstance().getCurrentScene() != null
                     && SceneManager.findBackpack() != null) {
                     ((Backpack)SceneManager.findBackpack()).refreshBagView();
                     return;
                  }
               }
            }
            break;
         }
         case 5: {
            // Update the name and flags of a bag or equipped item
            long itemId = packet.readLong();
            String name = packet.readString();
            byte itemFlags = packet.readByte();
            Item item;
            // Falls back to the equipped array, which must already exist when the bag has no
            // match.
            if ((item = this.findBagById(itemId)) == null) {
               item = this.findEquippedById(itemId);
            }

            if (item != null) {
               item.name = name;
               item.flags = itemFlags;
            }
            break;
         }
         case 6: {
            // Remove an item from the warehouse
            long itemId = packet.readLong();

            for (int i = 0; i < this.warehouseItems.size(); i++) {
               Item item;
               // A warehouse removal returns early, as in opcode 4. When the id is absent, the
               // loop ends and event 12 fires.
               if ((item = (Item)this.warehouseItems.get(i)).itemId == itemId) {
                  this.warehouseItems.remove(item);
                  if (SceneManager.getInstance().getCurrentScene() != null
                     && SceneManager.findBackpack() != null) {
                     ((Backpack)SceneManager.findBackpack()).refreshBagView();
                  }
                  return;
               }
            }
            break;
         }
         case 7: {
            // Replace the slot items
            short count = (short)((short)packet.readByte() & 255);
            // Replaces the array outright, dropping the old slot items; the count is read
            // unsigned.
            this.slotItems = new Item[count];

            for (int i = 0; i < count; i++) {
               long itemId = packet.readLong();
               byte kind = packet.readByte();
               short iconId = packet.readShort();
               String name = packet.readString();
               byte level = packet.readByte();
               Item item = new Item(itemId, (byte)0, iconId, kind, name, level, (byte)0, (byte)0, false, false);
               this.setSlotItem(item, i);
            }
            break;
         }
         default:
            break;
      }

      // Reached by every opcode except the early returns in opcodes 4 and 6.
      if (this.listener != null) {
         this.listener.onEvent(12, null);
      }
   }
}
