package unnamed;

/**
 * Scene 22, the server-driven menu built from ActionRecords (ActionRecord.load / create).
 */
public final class MenuScreen extends Screen {
    public static MenuScreen instance;
    public ListBox selectList;
    /** The records the menu shows. */
    public ActionRecord[] nodes;

    public static MenuScreen getInstance() {
        if (instance == null) {
            instance = new MenuScreen();
        }
        return instance;
    }

    /**
     * Shows the records; alreadyOpen is true when the scene was already current and is reused.
     */
    public final void open(ActionRecord[] records, boolean alreadyOpen) {
        this.nodes = records;
    }

    public final void destroy() {
        super.destroy();
        this.nodes = null;
        instance = null;
    }
}
