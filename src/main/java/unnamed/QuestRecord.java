/*
 * Stores a quest's name, level, kind and star count, all set once by the constructor; the class
 * offers no accessors.
 */
package unnamed;

public final class QuestRecord {
    /**
     * Tên của nhiệm vụ... 
     * */
    private              String      name;
    /**
     * Cấp độ của nhiệm vụ
     * */
    private              short                           level;
    /**
     * Loại nhiệm vụ.
     * */
    private              byte                            kind;

    private              byte                             stars;

    /**
     * Only the first four arguments are stored; the classNames and monsterLevels arrays are not
     * kept.
     */
    public QuestRecord(String name, short level, byte type, byte stars, String[] classNames, byte[] monsterLevels) {
        this.name = name;
        this.level = level;
        this.kind = type;
        this.stars = stars;

        String s = new StringBuffer().append("-------------任务:    ").append(this.name).append(": ").append(this.level).append(", ").append(this.kind).append(",").append(this.stars).toString();
    }
}
