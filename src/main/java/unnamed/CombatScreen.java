/*
 * Shows a player's profile: title, level label, HP and MP bars, equipment slots, description text
 * and an animated character model. onEnter must run first to look up the widgets. onPacket then
 * fills all of them from one packet and builds the model, which paintOverlay draws and advances
 * each frame. Choosing an occupied slot opens an action menu, and its single entry sends the
 * player id and item id back through Network.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CombatScreen extends Screen {

	private NumberLabel levelLabel;
	private HealthBar hpBar;
	private HealthBar mpBar;
	private ItemList slotList;
	private ScrollableTextList listPanel;
	private long playerId;
	private String title;
	private byte classId;
	private byte bodyType;
	private byte faceType;
	private byte hairType;
	private byte hairColor;
	private byte prestige;
	private short hpCurrent;
	private short hpMax;
	private short mpCurrent;
	private short mpMax;
	private Item[] items;
	private Animation board;
	private int offsetX;
	private int offsetY;
	public static CombatScreen instance;

	public final void onEnter() {
		this.slotList = (ItemList)this.findWidget(104009);
		this.levelLabel = (NumberLabel)this.findWidget(104005);
		this.hpBar = (HealthBar)this.findWidget(104007);
		this.mpBar = (HealthBar)this.findWidget(104008);
		this.listPanel = (ScrollableTextList)this.findWidget(104010);
		this.listPanel.setClickGroup(0);
		LayoutBox box = (LayoutBox)this.findWidget(104004);
		// The model's anchor is the layout box position minus its size.
		this.offsetX = box.posX - box.width;
		this.offsetY = box.posY - box.height;
		super.onEnter();
	}

	public final void onPointer(int dt, int keys, int pointerX, int pointerY) {
		super.handleKey(keys);
		super.onPointer(dt, keys, pointerX, pointerY);
	}

	public final void paintOverlay(Graphics g) {
		super.paintOverlay(g);
		// board is only created in onPacket, so painting relies on a packet having been handled
		// first.
		this.board.setPosition(this.offsetX, this.offsetY);
		Animation board = this.board;
		boolean mirrored = false;
		Animation tempBoard = board;
		tempBoard.mirrored = mirrored;
		this.board.drawAll(g);
		// Advancing after each draw steps the animation one frame per overlay paint.
		this.board.advance();
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void onEvent(int cmd, UiWidget target) {
		if(target == this.leftButton || cmd == 2) {
			// Only an occupied slot opens the menu, and not while the equip scene is showing.
			if(this.focusedWidget == this.slotList && this.items[this.slotList.selectedIndex] != null && !SceneManager.getInstance().isInEquipScene()) {
				CombatScreen self = this;
				SceneManager.openActionMenu(self, new String[]{"Kiểm tra"});
				return;
			}
		} else {
			if(target == this.rightButton) {
				SceneManager.getInstance();
				SceneManager.closeActive(this);
				return;
			}

			// Event 4 comes from the action menu; the item is taken from the slot still selected
			// in slotList.
			if(cmd == 4) {
				ListMenu menu = (ListMenu)target;
				CombatScreen self = this;
				String selected = menu.getSelectedItem();
				Item item = self.items[self.slotList.selectedIndex];
				if(selected.equals("Kiểm tra")) {
					Network.sendLongPairTyped(self.playerId, item.itemId);
				}
			}
		}

	}

	/**
	 * The read order is fixed: player id, title, six bytes (class, body, face, hair, hair colour,
	 * prestige), current and maximum HP and MP as shorts, a slot count, one entry per slot, then a
	 * description string.
	 */
	public final boolean onPacket(NetPacket packet) {
		byte count;
		NetPacket packets = packet;
		CombatScreen self = this;
		this.playerId = packets.readLong();
		self.title = packets.readString();
		self.classId = packets.readByte();
		self.bodyType = packets.readByte();
		self.faceType = packets.readByte();
		self.hairType = packets.readByte();
		self.hairColor = packets.readByte();
		self.prestige = packets.readByte();
		self.hpCurrent = packets.readShort();
		self.hpMax = packets.readShort();
		self.mpCurrent = packets.readShort();
		self.mpMax = packets.readShort();
		byte slots = packets.readByte();
		// A negative count is treated as no slots.
		if(slots < 0) {
			slots = 0;
		}
		self.items = new Item[slots];

		for(int i = 0; i < slots; ++i) {
			// Occupied slots carry id, power, name, quality and count; the Item gets slot number i
			// + 1, so slot 0 is stored as 1.
			if(packets.readBoolean()) {
				long itemId = packets.readLong();
				short power = packets.readShort();
				String name = packets.readString();
				byte quality = packets.readByte();
				count = packets.readByte();
				Item newItem = new Item(itemId, (byte)(i + 1), power, (byte)1, name, quality, (byte)1, count, false, false);
				int slotIndex = i;
				Item item = newItem;
				CombatScreen self1 = self;
				if(self.items != null && slotIndex >= 0 && slotIndex < self1.items.length) {
					self1.items[slotIndex] = item;
					RichTextLayout richName = RichTextLayout.createWithOptions(item.name, 180, true);
					self1.slotList.setItem(slotIndex, item.itemId, item.power, item.quality, item.getColor(), richName);
				}
			} else {
				// empty slot shows the slot's default name
				String slotName = i < GameStrings.equipmentSlotNames.length ? GameStrings.equipmentSlotNames[i] : "";
				RichTextLayout rtw = RichTextLayout.createWithOptions(slotName, 180, true);
				// Slots past the name table get an empty name; id 0 and power -1 mark the slot as
				// empty.
				self.slotList.setItem(i, 0L, -1, 0, 0, rtw);
			}
		}

		String description = packets.readString();
		self.setTitle(self.title);
		self.listPanel.resetList();
		self.listPanel.addItem(description);
		// Built only after every field is read, replacing any earlier model.
		self.board = GameController.createItem(self.bodyType, self.classId, self.faceType, self.hairType, self.hairColor, (short)7);
		// The level label shows the prestige byte.
		self.levelLabel.setText(self.prestige + "");
		self.hpBar.setMaxValue(self.hpMax);
		self.hpBar.setValue(self.hpCurrent);
		self.mpBar.setMaxValue(self.mpMax);
		self.mpBar.setValue(self.mpCurrent);
		self.focus(self.slotList);
		return false;
	}

	public final void destroy() {
		super.destroy();
		instance = null;
	}

}
