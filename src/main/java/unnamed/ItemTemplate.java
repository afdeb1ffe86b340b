/*
 * Plain data holder for one item template: category, id, slot, quality, title, size, icon and four
 * byte flags.
 */
package unnamed;

public final class ItemTemplate
{
    public byte category;
    public short itemId;
    public byte slot;
    public byte quality;
    public String title;
    public short width;
    public short height;
    public RichTextLayout icon;
    public byte flagA;
    public byte flagB;
    public byte flagC;
    public byte flagD;

    /**
     * The label argument is stored in title; every other argument goes to the field of the same
     * name.
     */
    public ItemTemplate(byte category, short itemId, byte slot, byte quality, String label, short width, short height, RichTextLayout icon, byte flagA, byte flagB, byte flagC, byte flagD)
    {
        this.category = category;
        this.itemId = itemId;
        this.slot = slot;
        this.quality = quality;
        this.title = label;
        this.width = width;
        this.height = height;
        this.icon = icon;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagD = flagD;
        this.flagC = flagC;
    }
}
