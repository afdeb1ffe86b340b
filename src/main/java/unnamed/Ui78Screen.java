package unnamed;

/**
 * Scene 78; GamePacketHandler routes 10204 to it.
 */
public final class Ui78Screen extends Screen {
    public static Ui78Screen instance;

    public final void destroy() {
        super.destroy();
        // Cleared after super.destroy, so a null instance means the scene is gone.
        instance = null;
    }
}
