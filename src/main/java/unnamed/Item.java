package unnamed;

/**
 * One item as the server sends it. Every packet reader reads the fields in this wire order:
 * long itemId, byte quality, short power, String name, byte type, byte grade, byte flags,
 * then (in most packets) two flag bytes for equipped and stackable.
 * The constructor takes them in the order (itemId, grade, power, quality, name, type, slot, flags, ...),
 * where slot is not on the wire but set by the reader (the bag tab the item belongs to).
 */
public final class Item {
    /** Tier (type) to RichTextLayout colour-tag index, i.e. an index into Resources.colorPalette. */
    static final byte[] indexTable = Resources.tierLevels;

    /** Item id; also the slot id the lists report back. */
    public long itemId;
    /** Sub-type (2 pet bag, 6, 7 item bag/gift, 11 magic treasure, 92 trade offer, 93 shop stock). */
    public byte grade;
    /** Icon id. */
    public short power;
    /** Stack count. */
    public byte quality;
    public String name;
    /** Quality tier; indexes indexTable. 0 is the plain tier. */
    public byte type;
    /** Main category (1 equipment, 2 consumables/special, ...). */
    public byte slot;
    /** State flag (1 = treasure in training / bag holds a pet or items). */
    public byte flags;
    /** Bound: cannot be traded. */
    public boolean equipped;
    /** Locked. */
    public boolean stackable;
    public String description;
    public int price;
    /** Gem sockets; only items read by EquipScreen carry them. */
    public GemSlot[] sockets;

    /**
     * Argument order differs from the wire order; see the class comment before reordering reads.
     */
    public Item(long itemId, byte grade, short power, byte quality, String name, byte type, byte slot, byte flags, boolean equipped, boolean stackable) {
        this.itemId = itemId;
        this.grade = grade;
        this.power = power;
        this.quality = quality;
        this.name = name;
        this.type = type;
        this.slot = slot;
        this.flags = flags;
        this.equipped = equipped;
        this.stackable = stackable;
    }

    public Item(long itemId, byte grade, short power, byte quality, String name, byte type, byte slot, byte flags, boolean stackable) {
        // This form always sets equipped to false.
        this(itemId, grade, power, quality, name, type, slot, flags, false, stackable);
    }

    public Item(long itemId, byte grade, short power, byte quality, String name, byte type, byte slot, byte flags, String description, int price) {
        // Both flags are false; only this form sets description and price.
        this(itemId, grade, power, quality, name, type, slot, flags, false, false);
        this.description = description;
        this.price = price;
    }

    public Item(Item other) {
        this(other.itemId, other.grade, other.power, other.quality, other.name, other.type, other.slot, other.flags, other.equipped, other.stackable);
        this.description = other.description;
        this.price = other.price;
        // The sockets array is shared, not copied, so a socket changed on one item shows on the
        // other.
        this.sockets = other.sockets;
    }

    /** Cell background colour for the item lists; 0 (plain tier) draws no fill. */
    public final int getColor() {
        // Tier 0 returns before the table lookup, so the palette is never read for it.
        if (this.type == 0) {
            return 0;
        }
        // type must be a valid index into indexTable; a negative or too large tier throws.
        return Resources.colorPalette[indexTable[this.type]];
    }

    /** The name in its tier colour, laid out for the item lists. */
    public final RichTextLayout renderName() {
        // Text is laid out 180 px wide; unlike getColor, tier 0 also gets a colour tag here.
        return RichTextLayout.createWithOptions(RichTextLayout.colorTag(indexTable[this.type]) + this.name, 180, true);
    }

    /** True if a gem is set in any socket. */
    public final boolean hasGem() {
        if (this.sockets == null) {
            return false;
        }
        for (int i = 0; i < this.sockets.length; i++) {
            // Null sockets are skipped.
            if (this.sockets[i] != null && this.sockets[i].status == 2) {
                return true;
            }
        }
        return false;
    }
}
