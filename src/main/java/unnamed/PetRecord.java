/*
 * Plain data holder for one pet: the constructor copies the name, level, age, kind, rarity,
 * experience and lock flag into public fields that callers read or change directly.
 */
package unnamed;

// 宠物类
public final class PetRecord {

    public boolean locked;             //是否锁定
    public String name;                //名字
    public short level, age;           //等级 年龄
    public byte kind, rarity;          //种族 稀有度
    public int experience;             //经验

    public PetRecord(String name, short extra, short level, byte rarity, byte kind, boolean locked, int experience, short age) {
        this.name = name;
        this.level = level;
        this.rarity = rarity;
        this.kind = kind;
        this.locked = locked;
        this.experience = experience;
        this.age = age;
    }
}
