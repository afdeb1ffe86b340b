package unnamed;

/**
 * A server request that waits for the player's answer (GamePacketHandler 10002 prompt dialog,
 * 10004 result, 10008 number prompt). The answer goes back with id as its reference and
 * description as its text.
 */
public final class ItemData {
    /** 3 for a prompt dialog, 4 for a number prompt. */
    public byte kind;
    /** Request type; type 1 is accepted by itself after 20 s. The 10004 result compares it. */
    public byte type;
    public boolean locked;
    /** Dialog text. */
    public String label;
    public int id;
    /** Title; written back to the server. */
    public String description;
    public byte extra;
    /** Largest value of the number prompt. */
    public int count;
    /** First value of the number prompt. */
    public int price;

    /**
     * Prompt dialog form; count and price stay 0.
     */
    public ItemData(byte kind, byte type, String label, int id, String description, byte extra) {
        this.kind = kind;
        this.type = type;
        this.label = label;
        this.id = id;
        this.description = description;
        this.extra = extra;
    }

    /**
     * Only type and locked are set; kind is 0 and label and description are null.
     */
    public ItemData(byte type, boolean locked) {
        this.type = type;
        this.locked = locked;
    }

    /**
     * Number prompt form; extra stays 0.
     */
    public ItemData(byte kind, byte type, String label, int id, String description, int count, int price) {
        this.kind = kind;
        this.type = type;
        this.label = label;
        this.id = id;
        this.description = description;
        this.count = count;
        this.price = price;
    }
}
