package unnamed;

/**
 * Scene 86, a layer-1 popup; GamePacketHandler routes the replies 10038, 10112, 10224, 10236, 10263,
 * 10275, 10277, 10302, 10343, 10466, 10504, 10704, 10713, 10725 and 10738 to it.
 */
public final class Ui86Screen extends Screen {
    public static Ui86Screen instance;

    // No soft keys and no widgets: key 19 or a tap outside closes it, as Backpack (38) does.
    public final void onPointer(int action, int key, int x, int y) {
        super.onPointer(action, key, x, y);
        // A pointer arrives with x, y > -1 and a key with -1. super.onPointer runs first, so the
        // key still reaches the scene before it closes.
        if (key == 19 || x > -1 && y > -1 && !this.containsPoint(x, y)) {
            SceneManager.closeActive(this);
        }
    }

    public final void destroy() {
        super.destroy();
        instance = null;
    }
}
