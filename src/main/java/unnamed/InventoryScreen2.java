/*
 * Runs a screen with two modes. In list mode the item list (64003) is filled from a 10264 reply.
 * In detail mode widgets 64004 to 64012 are filled from a 10265 reply. Claiming a list entry sends
 * 10265 and waits for that reply, and choosing an option in detail mode sends 10266 with the id
 * saved from the reply. refreshAll hides the detail widgets and setList hides the list, so each
 * packet handler leaves one mode on screen. The right button steps back from detail mode by
 * requesting the list again, or leaves the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InventoryScreen2 extends Screen {
	public static InventoryScreen2 instance;

	private ItemList itemList;
	private ScrollableTextList textList;
	private ItemCell itemCell;
	private GameCanvas gameCanvas;
	private NumberLabel[] labels = new NumberLabel[3];
	private ObjectList items = new ObjectList();

	private short[] optionIds;

	// 由 10265 封包读出，发送 10266 时带上
	private long pendingId;

	public void onEnter() {
		// Caches the widgets by id; the three labels take the consecutive ids 64010 to 64012.
		itemList = (ItemList) findWidget(64003);
		textList = (ScrollableTextList) findWidget(64004);
		itemCell = (ItemCell) findWidget(64005);
		gameCanvas = (GameCanvas) findWidget(64006);
		for (int i = 0; i < labels.length; ++i) {
			labels[i] = (NumberLabel) findWidget(i + 64010);
		}

		super.onEnter();
	}

	private void refreshAll() {
		// Hides every detail-mode widget, the three labels included; the list widget 64003 is not
		// touched here.
		for (int id = 64004; id <= 64012; ++id) {
			hideWidget(id);
		}
	}

	public void onPointer(int mx, int my, int mw, int mh) {
		super.handleKey(my);
		super.onPointer(mx, my, mw, mh);
	}

	public void paint(Graphics g) {
		super.paint(g);
	}

	public void onEvent(int event, UiWidget widget) {
		// The left button acts on the visible mode. In list mode it claims the selection; in
		// detail mode it sends the selected option, but only when the canvas holds at least one
		// entry. Otherwise it does nothing.
		if (widget == leftButton) {
			if (itemList.visible) {
				claimSelected();
				return;
			}

			if (gameCanvas.visible && gameCanvas.getItem(0) != null) {
				sendSelectedOption();
				return;
			}

			return;
		} else if (widget == rightButton) {
			if (itemList.visible) {
				SceneManager.getInstance().showScene(20);
				return;
			} else if (items.size() > 0) {
				setWidgetVisible(64003, true);
				refreshAll();
				NetPacket packet = new NetPacket(10264);
				Network.sendMessage( packet);
				SceneManager.getInstance().startLoading((String) null, 10264);
				return;
			} else {
				SceneManager.getInstance().popScene();
				return;
			}
		} else if (event == 1) {
			sendSelectedOption();
			return;
		} else if (event == 2) {
			claimSelected();
			return;
		}
	}

	public boolean onPacket(NetPacket packet) {
		switch (packet.opcode) {
			case 10264:
				items.clear();
				// The count is read as an unsigned byte, so 0 to 255 entries; zero leaves an empty
				// list.
				short count = (short) (packet.readByte() & 255);
				for (int i = 0; i < count; ++i) {
					long id = packet.readLong();
					byte itemType = packet.readByte();
					short itemValue = packet.readShort();
					String name = packet.readString();
					byte quality = packet.readByte();
					byte grade = packet.readByte();
					byte extra = packet.readByte();
					// Fields are passed in a different order than they were read; the seventh
					// argument is fixed at 2 and both flags are false.
					Item item = new Item(id, grade, itemValue, itemType, name, quality, (byte) 2, extra, false, false);
					items.add(item);
				}

				InventoryScreen2 screen = this;
				refreshAll();
				screen.setWidgetVisible(64003, true);
				int index = 0;

				// The list is only grown, never shrunk, and clearItems empties the old rows before
				// they are refilled index by index.
				if (screen.items.size() > screen.itemList.getItemCount()) {
					int total = screen.items.size();
					screen.itemList.allocate(total);
				}

				screen.itemList.clearItems();

				for (index = 0; index < screen.items.size(); ++index) {
					Item item = (Item) screen.items.get(index);
					if (item != null) {
						// Each name is laid out at width 180, then set with its id, power, quality
						// and color.
						RichTextLayout layout = RichTextLayout.createWithOptions(item.name, 180, true);
						screen.itemList.setItem(index, item.itemId, item.power, item.quality, item.getColor(), layout);
					}
				}
				return true;
			case 10265:
				String introContent = packet.readString();
				int growthRate = packet.readInt();
				int value = packet.readInt();
				int cost = packet.readInt();
				byte optionCount = packet.readByte();
				// Option labels and ids arrive as pairs, and optionIds keeps the ids by position
				// so the canvas selection index maps straight to an id.
				String[] optionLabels = new String[optionCount];
				optionIds = new short[optionCount];
				for (int i = 0; i < optionCount; ++i) {
					String label = packet.readString();
					short id = packet.readShort();
					optionIds[i] = id;
					optionLabels[i] = label;
				}
				pendingId = packet.readLong();

				textList.resetList();
				textList.addItem(introContent);
				itemCell.setColumns(GameStrings.timeCountCost, (int[]) null);
				// Labels are filled as value, growth rate, cost, which is not the order the fields
				// were read.
				labels[0].setText(new StringBuffer().append("").append(value).toString());
				labels[1].setText(new StringBuffer().append("").append(growthRate).toString());
				labels[2].setText(new StringBuffer().append("").append(cost).toString());
				setList(optionLabels);
				return true;
			default:
				return false;
		}
	}

	/**
	 * Switches to detail mode. Each label is split on the separator into the columns of one cell,
	 * with one cell per option in the same order as optionIds. Focus then goes to the canvas.
	 */
	private void setList(String[] labels) {
		hideWidget(64003);
		gameCanvas.clearItems();

		for (int i = 0; i < labels.length; ++i) {
			String label = labels[i];
			String[] lines = Painter.splitString(label, "ξ");
			ItemCell cell = new ItemCell(gameCanvas.width - 10, 0, 0, 0);
			cell.setColumns(lines, (int[]) null);
			gameCanvas.addItem(cell);
		}

		InventoryScreen2 screen = this;

		for (int id = 64004; id <= 64012; ++id) {
			screen.showWidget(id);
		}

		screen.focusWidget(64006);
	}

	private boolean claimSelected() {
		// Sends only when the selected id is positive and matches a loaded item; otherwise it
		// returns false without sending.
		long selectedId = itemList.currentValue();

		if (selectedId > 0) {
			for (int i = 0; i < items.size(); ++i) {
				Item item = (Item) items.get(i);
				if (item != null && item.itemId == selectedId) {
					long claimId = item.itemId;
					NetPacket packet = new NetPacket(10265);
					// The claim request starts with byte 1, while the option request starts with
					// 0.
					packet.writeByte((byte) 1);
					packet.writeLong(claimId);
					Network.sendMessage(packet);
					SceneManager.getInstance().startLoading((String) null, 10265);
					return true;
				}
			}
		}

		return false;
	}

	private void sendSelectedOption() {
		int currentIndex = gameCanvas.getSelectedIndex();
		long id = pendingId;
		// The canvas selection indexes optionIds, so the canvas must hold the cells from the
		// latest 10265 reply; no loading state is shown for this request.
		short optionId = optionIds[currentIndex];
		NetPacket packet = new NetPacket(10266);
		packet.writeByte((byte) 0);
		packet.writeLong(id);
		packet.writeShort(optionId);
		Network.sendMessage( packet);
	}

	public void destroy() {
		super.destroy();
		instance = null;
	}
}
