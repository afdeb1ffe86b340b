package unnamed;

/**
 * Scene 1, the first scene shown when the game starts (ActorState.enterGame) and the one the
 * login, avatar-creation and resource-timeout paths return to. Its menu (widget 1003) offers
 * GameStrings.loginMenu: login opens the login scene (2), registration the same text entry as the
 * login scene's, exit ends the MIDlet.
 */
public final class MusicPromptScreen extends Screen {
    /**
     * destroy sets this back to null; ClientHarness reads a non-null instance as scene 1 being
     * built.
     */
    public static MusicPromptScreen instance;
    /** True at game start, false when the scene is reached again from another scene. */
    public boolean promptActive;
    private ListMenu menu;
    private String[] menuOptions = GameStrings.loginMenu;

    public final void onEnter() {
        this.menu = (ListMenu) findWidget(1003);
        this.menu.setItems(this.menuOptions, false, this.menuOptions.length);
        super.onEnter();
    }

    public final void setPromptActive(boolean active) {
        this.promptActive = active;
    }

    /** The confirm soft key and a menu pick (event 4) both run the selected entry. */
    public final void onEvent(int id, UiWidget source) {
        if (source == this.leftButton || id == 4) {
            String selected = this.menu.getSelectedItem();
            // Entries are matched by their text against menuOptions, so the order of
            // GameStrings.loginMenu decides which action each row runs.
            if (selected.equals(this.menuOptions[0])) {
                SceneManager.getInstance().showScene(2);
            } else if (selected.equals(this.menuOptions[1])) {
                // the entry sends 2023, so it needs the connection the login scene would open
                GameController.getInstance().reconnectSocket();
                GameController.getInstance().scriptRunner.handle((byte) 2);
            } else if (selected.equals(this.menuOptions[2])) {
                ActorState.requestExit();
            }
        }
    }

    public final void destroy() {
        super.destroy();
        // Cleared after super.destroy, so a null instance again means the scene is not built.
        instance = null;
    }
}
