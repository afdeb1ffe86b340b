/*
 * Shows rows of text from the server as a scrolling list. onPacket reads a row count and one
 * string per row, splits each string into lines, and builds one text view per row inside the list
 * widget 91003. The right button switches to scene 20.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends Screen {

	public static ItemListScreen instance;

	private GameCanvas list;
	private String[][] itemRows;

	public final void onEnter() {
		findWidget(91005);
		this.list = (GameCanvas) findWidget(91003);
		super.onEnter();
	}

	public final void onPointer(int x, int y, int w, int h) {
		super.handleKey(y);
		super.onPointer(x, y, w, h);
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void onEvent(int eventType, UiWidget source) {
		if (source == this.rightButton) {
			SceneManager.getInstance().showScene(20);
		}
	}

	public final boolean onPacket(NetPacket p) {
		// Each row string is split on a separator character, so a row with three pieces gets a
		// view Resources.fontHeight * 3 tall.
		int rows = p.readByte();
		this.itemRows = new String[rows][];
		for (int i = 0; i < rows; i++) {
			String s = p.readString();
			this.itemRows[i] = Painter.splitString(s, "\u03be");
		}
		int colCount = rows;

		this.list = (GameCanvas) findWidget(91003);
		TextListView[] infoList = new TextListView[colCount];
		for (int i = 0; i < colCount; i++) {
			infoList[i] = new TextListView(this.list.width - 20,
					Resources.fontHeight * this.itemRows[i].length, 0, -1);
			infoList[i].setLines(this.itemRows[i]);
		}
		// Clearing first makes a repeated packet replace the rows rather than append to them.
		this.list.clearItems();
		for (int i = 0; i < infoList.length; i++) {
			this.list.addItem(infoList[i]);
		}
		focusWidget(91003);
		this.list.setBounds(this.list.posX, this.list.posY, -1, -1);
		return false;
	}

	public final void destroy() {
		super.destroy();
		instance = null;
	}
}
