/*
 * Lists pets for one of two actions. Opcode 11108 loads pets in mode 0 and 11110 in mode 1. The
 * mode sets the title and chooses which action menu the left button opens. Menu choices send the
 * selected pet's id: 11109 with a zero byte then the id, 11111 with the id, or sendLong10101 after
 * pointing PetScreen's nextScreen back here. petIds is indexed by the list's selected index, so it
 * must stay in step with the list rows, which loadPets rebuilds together with it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetScreen2 extends Screen {
	public static PetScreen2 instance;
	private GameCanvas list;
	private ItemCell infoList;
	private byte mode;

	private long[] petIds;
	private final String[] stateLabels = GameStrings.nameLvStatus;

	public final void onEnter() {
		this.list = ((GameCanvas) findWidget(94003));
		this.infoList = ((ItemCell) findWidget(94005));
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
		// The menu opens only when the list has at least one row.
		if ((eventType == 1) || (source == this.leftButton)) {
			if (this.list.getItem(0) != null) {
				if (this.mode == 0)
					SceneManager.openActionMenu(this, GameStrings.sendRaiseCheck);
				else
					SceneManager.openActionMenu(this, GameStrings.takeBackCheck);
			}
		} else if (source == this.rightButton) {
			SceneManager.getInstance().popScene();
		} else if (eventType == 4) {
			// Event 4 is treated as coming from a ListMenu. Its selected text is matched against
			// sendRaiseCheck entries 0 and 1 and takeBackCheck entry 0.
			String itemName = ((ListMenu) source).getSelectedItem();
			if (itemName.equals(GameStrings.sendRaiseCheck[0])) {
				long id = this.petIds[this.list.getSelectedIndex()];

				NetPacket packet = new NetPacket(11109);
				packet.writeByte((byte) 0);
				packet.writeLong(id);
				Network.sendMessage(packet);
			} else if (itemName.equals(GameStrings.sendRaiseCheck[1])) {
				PetScreen petScreen = PetScreen.getInstance();
				petScreen.nextScreen = this;
				Network.sendLong10101(this.petIds[this.list.getSelectedIndex()]);
			} else if (itemName.equals(GameStrings.takeBackCheck[0])) {
				long id = this.petIds[this.list.getSelectedIndex()];

				NetPacket packet = new NetPacket(11111);
				packet.writeLong(id);
				Network.sendMessage(packet);
			}
		}
	}

	public final boolean onPacket(NetPacket p) {
		switch (p.opcode) {
			case 11108:
				loadPets(p);
				setMode((byte) 0);
				break;

			case 11110:
				loadPets(p);
				setMode((byte) 1);
		}
		return false;
	}

	private void loadPets(NetPacket packet) {
		// Each pet record is a long id, a string, a byte and a string. The three text parts are
		// joined with "&" and split again below into columns.
		byte count = packet.readByte();
		String[] stateDisplay = new String[3];
		// The header labels at positions 0, 1, 2 get alignment tags 0, 2, 1. The same table
		// selects each column's code from ActionRecord.codes.
		byte[] mapping = { 0, 2, 1 };
		for (int i = 0; i < this.stateLabels.length; i++) {
			stateDisplay[i] = (RichTextLayout.alignTag(mapping[i]) + this.stateLabels[i]);
		}

		String[] petTexts = new String[count];
		this.petIds = new long[count];
		for (int i = 0; i < count; i++) {
			this.petIds[i] = packet.readLong();
			petTexts[i] = new StringBuffer().append(packet.readString()).append("&").append(packet.readByte()).append("&")
					.append(packet.readString()).toString();
		}

		this.list.clearItems();
		if (count > 0) {
			ItemCell[] stateBox = new ItemCell[count];
			for (int i = 0; i < count; i++) {
				String[] parts = GraphicsUtil.splitString(petTexts[i], "&");
				stateBox[i] = new ItemCell(this.list.width - 10, 0, 0, -1);
				if (parts != null) {
					for (int j = 0; j < parts.length; j++) {
						if (parts[j] != null) {
							// Column j uses ActionRecord.codes[mapping[j]]. Code 20 leaves the
							// text untouched, 24 prepends alignTag(1), and any other code prepends
							// alignTag(2).
							int attrCode = ActionRecord.codes[mapping[j]];
							if (attrCode != 20) {
								if (attrCode == 24)
									parts[j] = (RichTextLayout.alignTag(1) + parts[j]);
								else
									parts[j] = (RichTextLayout.alignTag(2) + parts[j]);
							}
						}
					}
				}
				stateBox[i].setColumns(parts, null);
				UiWidget itemBox = stateBox[i];
				int tint = 16777215;
				((ItemCell) itemBox).itemId = tint;
				this.list.addItem(stateBox[i]);
			}
		}
		// The header is set and the list focused even when count is 0.
		this.infoList.setColumns(stateDisplay, null);
		focus(this.list);
	}

	private void setMode(byte mode) {
		this.mode = mode;
		switch (mode) {
			case 0:
				this.titleWidget.onText("gửi nuôi PET");
				break;

			case 1:
				this.titleWidget.onText("Lấy lại PET");
		}
	}

	public final void destroy() {
		super.destroy();
		instance = null;
	}
}
