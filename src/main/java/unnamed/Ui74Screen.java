package unnamed;

/**
 * Scene 74; nothing in the client names it besides SceneManager.createScene.
 */
public final class Ui74Screen extends Screen {
    public static Ui74Screen instance;

    public final void destroy() {
        super.destroy();
        // Cleared after super.destroy, so a null instance means the scene is gone.
        instance = null;
    }
}
