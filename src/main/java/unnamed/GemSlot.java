package unnamed;

/**
 * One gem socket of an item (EquipScreen). status 2 holds a gem (icon 1075), 1 is open (1085),
 * anything else is locked (1095).
 */
public final class GemSlot {
    public byte position;
    /**
     * Item.hasGem counts only status 2 as a set gem.
     */
    public byte status;
    public String description;
    public int iconId;

    public GemSlot() {
    }
}
