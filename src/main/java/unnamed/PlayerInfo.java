/*
 * Plain data holder for one player's listing fields, filled once through the constructor.
 */
package unnamed;

public final class PlayerInfo
{
    public int status;
    public int count;
    public int price;
    public int quantity;
    public int flags;
    public int type;
    public long playerId;
    public String name;
    public String description;

    /**
     * Argument names do not match the fields: PkMode goes to type, level to status, exploit to
     * count, gemCount to price, rebirth to quantity and gender to flags.
     */
    public PlayerInfo(long id, int PkMode, int level, int exploit, int gemCount, int rebirth, String username, String desc, int gender)
    {
        this.playerId = id;
        this.type = PkMode;
        this.status = level;
        this.count = exploit;
        this.price = gemCount;
        this.quantity = rebirth;
        this.name = username;
        this.description = desc;
        this.flags = gender;
    }
}
