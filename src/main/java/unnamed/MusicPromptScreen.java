package unnamed;

/**
 * Scene 1, the first scene shown when the game starts (ActorState.enterGame) and the one the
 * login, avatar-creation and resource-timeout paths return to.
 */
public final class MusicPromptScreen extends Screen {
    public static MusicPromptScreen instance;
    /** True at game start, false when the scene is reached again from another scene. */
    public boolean promptActive;

    public final void setPromptActive(boolean active) {
        this.promptActive = active;
    }

    public final void destroy() {
        super.destroy();
        instance = null;
    }
}
