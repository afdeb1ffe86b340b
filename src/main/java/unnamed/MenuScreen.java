package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scene 22, the server-driven menu built from ActionRecords (ActionRecord.load / create).
 */
public final class MenuScreen extends Screen {
    public static MenuScreen instance;
    public ListBox selectList;
    /** The records the menu shows. */
    public ActionRecord[] nodes;
    /** The record shown; keys 15/16 step through the records when there are several. */
    private int page;
    /** The row whose action menu is open. */
    private int row;

    public static MenuScreen getInstance() {
        // Created on demand; destroy clears it, so the next call builds a fresh screen.
        if (instance == null) {
            instance = new MenuScreen();
        }
        return instance;
    }

    public final void onEnter() {
        this.selectList = (ListBox) this.findWidget(22003);
        super.onEnter();
    }

    /**
     * Shows the records; alreadyOpen is true when the scene was already current and is reused.
     */
    public final void open(ActionRecord[] records, boolean alreadyOpen) {
        this.nodes = records;
        // Every open starts at the first record.
        this.page = 0;
        // ActionRecord.load drops selectList when it reuses the open scene; the widget is still
        // in the layout.
        if (this.selectList == null) {
            this.selectList = (ListBox) this.findWidget(22003);
        }
        this.showPage();
    }

    /**
     * Fills the list with the keys of the record shown; a key of several '&'-separated columns
     * (type 5, e.g. "name&(x,y)&kind") is shown as one row with the columns spaced.
     */
    private void showPage() {
        // nodes must hold at least one record.
        ActionRecord record = this.nodes[this.page];
        this.setTitle(record.name);
        String[] rows = new String[record.keys.length];
        for (int i = 0; i < rows.length; i++) {
            String[] columns = Painter.splitString(record.keys[i], "&");
            StringBuffer sb = new StringBuffer();
            for (int j = 0; j < columns.length; j++) {
                if (j > 0) {
                    sb.append(" ");
                }
                sb.append(columns[j]);
            }
            rows[i] = sb.toString();
        }
        this.selectList.addTextLines(rows);
        this.focus(this.selectList);
    }

    public final void onPointer(int action, int key, int x, int y) {
        // The base handles the key first, then 15/16 change the page.
        super.handleKey(key);
        super.onPointer(action, key, x, y);
        // With a single record 15 and 16 do nothing here.
        if (this.nodes != null && this.nodes.length > 1 && (key == 15 || key == 16)) {
            // Adding length - 1 steps back without going negative, e.g. with 3 records key 15 on
            // page 0 gives 2, key 16 on page 2 gives 0.
            this.page = (this.page + (key == 16 ? 1 : this.nodes.length - 1)) % this.nodes.length;
            this.showPage();
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onEvent(int id, UiWidget source) {
        // Events before open or after destroy are ignored.
        if (this.nodes == null) {
            return;
        }
        ActionRecord record = this.nodes[this.page];
        if (id == 4) {
            // An entry of the row's action menu: the action string of that entry runs on the row.
            int j = ((ListMenu) source).getSelectedIndex();
            // row is the one saved when the action menu was opened, not the current selection.
            String s = ActionRecord.selectedValues(this.row, j, record)[j];
            // A server command carries the row's param after '&', e.g. "S:510075&10" becomes
            // "S:510075&10&6<id>" (mode 0, target id), as ActionRecord.execute parses it.
            if (s.startsWith("S:")) {
                // params is indexed by the same row as keys.
                s = s + "&" + record.params[this.row];
            }
            ActionRecord.execute(s, record, this.row);
        } else if (source == this.rightButton) {
            // The record's value is its back action, e.g. "L:520" returns to the map.
            ActionRecord.execute(record.value, record, 0);
        } else if (id == 1 || source == this.leftButton) {
            this.row = this.selectList.getSelectedIndex();
            // A selection past the last key opens nothing.
            if (this.row < record.keys.length) {
                String[] labels = ActionRecord.selectedNames(this.row, record);
                // A row with no action names opens no menu.
                if (labels.length > 0) {
                    SceneManager.openActionMenu(this, labels);
                }
            }
        }
    }

    public final void destroy() {
        super.destroy();
        this.nodes = null;
        this.selectList = null;
        // The next getInstance builds a new screen.
        instance = null;
    }
}
