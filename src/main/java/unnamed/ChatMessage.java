package unnamed;

/**
 * One chat line: its channel type (indexes Resources.categoryNames; 7, 8 and 9 are special), the
 * sender's player id and the text.
 */
public final class ChatMessage {
    public byte type;
    public long playerId;
    public String text;

    /**
     * Stores the arguments as given; nothing is checked.
     */
    public ChatMessage(byte type, long playerId, String text) {
        this.type = type;
        this.playerId = playerId;
        this.text = text;
    }
}
