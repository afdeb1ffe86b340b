/*
 * Shows server-sent multi-line entries and lets the player act on one. Packet 10723 loads entries
 * that each carry an int id and leaves the two-action menu enabled. Packet 10726 loads text-only
 * entries, sets pending to 1, hides the left button and blocks the menu. Picking an action sends
 * opcode 10724 or 10725 with the selected entry's id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen listing multi-line entries received from the server. Two
 * actions on the selected entry are offered from the options menu.
 */
public final class ItemListScreen3 extends Screen {
	private GameCanvas itemList;
	private final String[] commands = GameStrings.learnCheckActions;
	/**
	 * 0 when entries carry ids and the menu is allowed, 1 for read-only text lists.
	 */
	private byte pending;
	private int[] itemIds;

	public static ItemListScreen3 instance;

	public final void onEnter() {
		itemList = (GameCanvas) findWidget(98003);
		super.onEnter();
	}

	public final void onPointer(int kind, int key, int x, int y) {
		super.handleKey(key);
		super.onPointer(kind, key, x, y);
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void onEvent(int kind, UiWidget source) {
		if (kind == 1) {
			showMenu();
		} else if (source == leftButton) {
			showMenu();
		} else if (source == rightButton) {
			SceneManager.getInstance().popScene();
		} else if (kind == 4) {
			ListMenu actionList = (ListMenu) source;
			String action = actionList.getSelectedItem();
			// The list row index maps straight into itemIds, since loadItems adds one view per
			// entry in packet order.
			int selectedItem = itemIds[itemList.getSelectedIndex()];

			// The two actions are told apart by comparing the chosen text with the shared action
			// strings.
			if (action.equals(GameStrings.learnCheckActions[0])) {
				NetPacket pkt = new NetPacket(10724);
				pkt.writeInt(selectedItem);
				Network.sendMessage(pkt);
			} else if (action.equals(GameStrings.learnCheckActions[1])) {
				NetPacket pkt = new NetPacket(10725);
				pkt.writeInt(selectedItem);
				Network.sendMessage(pkt);
				// Only the second action waits for a reply, showing a loading state keyed by its
				// opcode.
				SceneManager.getInstance().startLoading(null, 10725);
			}
		}
	}

	private void showMenu() {
		if (!SceneManager.getInstance().isInEquipScene() && pending == 0) {
			SceneManager.openActionMenu(this, commands);
		}
	}

	public final boolean onPacket(NetPacket pkt) {
		switch (pkt.opcode) {
			case 10723:
				// pending must be set before loadItems, which reads it to decide whether each
				// entry starts with an int id.
				setPending((byte) 0);
				loadItems(pkt);
				break;
			case 10726:
				setPending((byte) 1);
				loadItems(pkt);
				break;
		}
		return false;
	}

	private void loadItems(NetPacket pkt) {
		byte count = pkt.readByte();
		String[] items = new String[count];

		if (itemIds != null) {
			itemIds = null;
		}
		// A fresh array each load; with pending 1 no ids are read, so it stays all zeros.
		itemIds = new int[count];

		for (int i = 0; i < count; i++) {
			if (pending == 0) {
				itemIds[i] = pkt.readInt();
			}
			items[i] = pkt.readString();
		}

		GameCanvas canvas = itemList;
		canvas.clearItems();
		TextListView[] views = new TextListView[items.length];
		for (int i = 0; i < items.length; i++) {
			// Each entry is split on the separator character into lines. Its view is as tall as
			// font height times line count, e.g. three lines at 14 px give 42 px, and 20 px
			// narrower than the list.
			String[] parts = Painter.splitString(items[i], "\u03be");
			views[i] = new TextListView(
				itemList.width - 20,
				Resources.fontHeight * parts.length, 0, -1);
			views[i].setLines(parts);
		}
		for (int i = 0; i < views.length; i++) {
			itemList.addItem(views[i]);
		}
		focusWidget(98003);
	}

	private void setPending(byte val) {
		pending = val;
		if (pending == 1) {
			hideWidget(leftButton);
		}
	}

	public final void destroy() {
		super.destroy();
		instance = null;
	}
}
