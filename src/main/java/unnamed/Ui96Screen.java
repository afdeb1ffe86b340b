package unnamed;

/**
 * Scene 96; GamePacketHandler routes 10702, 10703, 10705, 10708, 10709 and 10720 to it.
 */
public final class Ui96Screen extends Screen {
    public static Ui96Screen instance;

    public final void destroy() {
        super.destroy();
        // Cleared after super.destroy, so a null instance means the scene is gone.
        instance = null;
    }
}
