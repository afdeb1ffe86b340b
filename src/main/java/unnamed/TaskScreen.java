package unnamed;

/**
 * Scene 75, the quest screen; 10164 steps 1 and 2 open it for an NPC target.
 */
public final class TaskScreen extends Screen {
    private static TaskScreen instance;
    private short npcId;
    private byte tileX;
    private byte tileY;
    private byte step;

    public static TaskScreen getInstance() {
        if (instance == null) {
            instance = new TaskScreen();
        }
        return instance;
    }

    public final void setTarget(short npcId, byte tileX, byte tileY) {
        this.npcId = npcId;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    public final void applyResult(byte step, NetPacket packet) {
        this.step = step;
    }

    public final void destroy() {
        super.destroy();
        instance = null;
    }
}
