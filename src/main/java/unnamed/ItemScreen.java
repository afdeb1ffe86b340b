/*
 * Shows a list of items received from the server, the use text of the selected one, and sends the
 * selected item's id when it is used. onPacket fills three parallel arrays indexed by list
 * position. useSelected and refreshInfo both read those arrays through the list's selected index,
 * so they only do anything after a non-empty packet has arrived.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemScreen extends Screen {

	private ListBox listView;
	private ScrollableTextList titleLabel;
	public static ItemScreen instance;
	private String[] itemNames;
	private String[] itemUses;
	private short[] itemIds;

	public final void onEnter() {
		super.onEnter();
		this.listView = (ListBox) findWidget(79006);
		this.titleLabel = (ScrollableTextList) findWidget(79005);
		focusWidget(79006);
	}

	public final void onPointer(int width, int height, int posX, int posY) {
		super.handleKey(height);
		super.onPointer(width, height, posX, posY);
		// The second argument is handed to handleKey as a key code; codes 13 and 14 rebuild the
		// use text after the base class has handled the input.
		if (height == 13 || height == 14) {
			this.refreshInfo();
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void onEvent(int key, UiWidget widget) {
		if (key == 1) {
			this.useSelected();
			return;
		}
		if (widget == this.leftButton) {
			this.useSelected();
			return;
		}
		if (widget == this.rightButton) {
			SceneManager.getInstance().showScene(20);
			return;
		}
		if (key == 22) {
			this.refreshInfo();
			return;
		}
	}
	
	private void useSelected() {
		// itemIds stays null before the first packet and after an empty one, so using an item then
		// does nothing.
		if (this.itemIds != null) {
			short itemId = this.itemIds[this.listView.getSelectedIndex()];
			NetPacket p;
			(p = new NetPacket(10461)).writeShort(itemId);
			Network.sendMessage(p);
			// The loading screen waits on the same code, 10461, that the request was sent with.
			SceneManager.getInstance().startLoading((String) null, 10461);
		}
	}

	private void refreshInfo() {
		if (this.itemUses != null) {
			this.titleLabel.resetList();
			RichTextLayout label = RichTextLayout.createWithOptions(
					new StringBuffer().append(RichTextLayout.colorTag(2))
							.append(this.itemUses[this.listView.getSelectedIndex()]).toString(),
					this.titleLabel.width, false);
			titleLabel.addEntry(label);
		}
	}

	/**
	 * Items arrive as a signed byte count. A count of zero or less empties the names and clears
	 * the ids and use texts.
	 */
	public final boolean onPacket(NetPacket pkt) {
		ItemScreen itemScreen = this;
		byte count = pkt.readByte();
		if (count > 0) {
			itemScreen.itemNames = new String[count];
			itemScreen.itemUses = new String[count];
			itemScreen.itemIds = new short[count];
		} else {
			itemScreen.itemNames = new String[0];
			itemScreen.itemUses = null;
			itemScreen.itemIds = null;
		}
		int i = 0;

		// When count is zero or less the loop never runs, so the null id and use arrays are never
		// touched. Each entry is read as id, name, flag and use text; a set flag appends a colored
		// suffix to the name, a clear one leaves it unchanged.
		while (i < count) {
			itemScreen.itemIds[i] = pkt.readShort();
			itemScreen.itemNames[i] = pkt.readString();
			String[] s = itemScreen.itemNames;
			Object o = s[i];

			StringBuffer sb;
			String rt = pkt.readBoolean()
					? new StringBuffer().append(RichTextLayout.colorTag(6)).append("(\u0110ang s\u1eed d\u1ee5ng)").toString()
					: "";
			
			(sb = new StringBuffer()).append(o);
			s[i] = sb.append(rt).toString();
			itemScreen.itemUses[i] = pkt.readString();
			i++;
		}

		itemScreen.listView.clearAll();
		itemScreen.listView.setFlags(1 << 16);
		itemScreen.listView.addTextLines(itemScreen.itemNames);
		if (count > 0) {
			itemScreen.refreshInfo();
		}
		return false;
	}

	public final void destroy() {
		super.destroy();
		instance = null;
	}
}
