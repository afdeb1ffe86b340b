package unnamed;

/**
 * Scene 61; GamePacketHandler routes 10380-10403, 10407-10411 and 11220-11223 to it.
 */
public final class Ui61Screen extends Screen {
    public static Ui61Screen instance;

    public final void destroy() {
        super.destroy();
        // Cleared after super.destroy, so a null instance means the scene is gone.
        instance = null;
    }
}
