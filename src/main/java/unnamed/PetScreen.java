/*
 * Shows one pet's details and its three equipment slots, plus a stock list of items that can be
 * put into a slot. A packet with opcode 10101 fills the pet fields and slotItems and redraws the
 * labels, slot grid, animation and badge. Opcode 10233 fills stockItems and shows the stock grid
 * in place of widget 82003. onEvent turns the confirm key or left button into an action menu or a
 * direct request, and the menu choice comes back as key 4 and sends the matching packet. One
 * shared instance is kept by getInstance and cleared by destroy.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetScreen extends Screen {

	private static PetScreen instance = null;
	/**
	 * Placeholder names for empty slots, indexed by slot number, so the array needs at least as
	 * many entries as slotItems.
	 */
	private static final String[] emptySlotNames = GameStrings.weaponGuardRank;
	private ScrollableTextList statusLabel;
	private ScrollableTextList nameLabel;
	private LayoutBox portraitSprite;
	private InfoLabel genderLabel;
	private InfoLabel loyaltyLabel;
	private InfoLabel petNameLabel;
	private InfoLabel levelLabel;
	private ItemList slotGrid;
	private ItemList stockGrid;
	private String infoText;
	private long petId;
	private String petName;
	private byte stage;
	private byte loyalty;
	private byte badgeId;
	private byte level;
	private short modelId;
	private boolean portraitVisible;
	private Animation animation;
	private byte gender;
	private RichTextLayout imageLogo;
	private RichTextLayout badgeImage;
	private RichTextLayout shadowImage;
	private long tradeTargetId;
	private boolean hasShadow;
	private EventHub eventHub;
	/**
	 * showOptions reads index 2 of these arrays when the screen is not editable, and onEvent
	 * matches menu choices against indexes 0 and 1 of the same GameStrings arrays.
	 */
	private final String[] slotActions = GameStrings.swapRemoveCheck;
	private final String[] stockActions = GameStrings.equipCheck;
	private boolean editable;
	private UiWidget previousFocus;
	private ObjectList stockItems = new ObjectList();
	/**
	 * Fixed at three; onPacket reads exactly one optional entry per slot, so changing the size
	 * changes the packet layout it expects.
	 */
	private Item[] slotItems = new Item[3];

	public static PetScreen getInstance() {
		if (instance == null) {
			instance = new PetScreen();
		}
		return instance;
	}

	public final void onEnter() {
		eventHub = EventHub.getInstance();
		eventHub.setListener(this);
		statusLabel = (ScrollableTextList)findWidget(82007);
		statusLabel.setFlags(1);
		nameLabel = (ScrollableTextList)findWidget(82040);
		nameLabel.setClickGroup(0);
		genderLabel = (InfoLabel)findWidget(82008);
		levelLabel = (InfoLabel)findWidget(82020);
		petNameLabel = (InfoLabel)findWidget(82031);
		loyaltyLabel = (InfoLabel)findWidget(82032);
		portraitSprite = (LayoutBox)findWidget(82041);
		slotGrid = (ItemList)findWidget(82039);
		stockGrid = (ItemList)findWidget(82046);
		// The slot grid and the name label point at each other through downImageId and upImageId;
		// onPacket cuts the upward link when stage is 0.
		slotGrid.downImageId = nameLabel.index;
		nameLabel.upImageId = slotGrid.index;
		imageLogo = RichTextLayout.create(GraphicsUtil.repeatPattern(10, 645));
		super.onEnter();
	}

	public final void onPointer(int width, int height, int posX, int posY) {
		super.handleKey(height);
		super.onPointer(width, height, posX, posY);
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void paintOverlay(Graphics g) {
		super.paintOverlay(g);
		if (imageLogo != null) {
			imageLogo.draw(g, loyaltyLabel.posX, loyaltyLabel.posY + loyaltyLabel.height + 6, -1, -1);
		}
		if (badgeImage != null) {
			// Drawn at the same spot as imageLogo and after it, so the badge covers the logo.
			badgeImage.draw(g, loyaltyLabel.posX, loyaltyLabel.posY + loyaltyLabel.height + 6, -1, -1);
		}
		if (shadowImage != null) {
			shadowImage.draw(g, portraitSprite.posX + 10, portraitSprite.posY + portraitSprite.height + 8, -1, -1);
		}
		if (animation != null) {
			animation.setPosition(60, 125);
			animation.mirrored = false;
			animation.draw(g);
			animation.advance();
		}
	}

	public final void onEvent(int key, UiWidget widget) {
		if (key == 2 || widget == this.leftButton) {
			PetScreen petScreen = this;
			// Confirm actions only apply when stage is not 0 and the equip scene is not active.
			if (petScreen.isAdult() && !SceneManager.getInstance().isInEquipScene()) {
				if (petScreen.focusedWidget == petScreen.findWidget(82039)) {
					if (petScreen.editable) {
						// Empty slots were given value 0 in onPacket, so an empty slot on an
						// editable screen sends the pet id and slot index at once instead of
						// opening a menu.
						if (petScreen.slotGrid.currentValue() <= 0L) {
							Network.sendLongByteTyped(petScreen.petId, (byte)petScreen.slotGrid.selectedIndex);
							return;
						}
						petScreen.showOptions(petScreen.slotActions);
						return;
					}
					ItemList itemList = petScreen.slotGrid;
					if (petScreen.slotItems[itemList.selectedIndex] != null) {
						petScreen.showOptions(petScreen.slotActions);
						return;
					}
				} else {
					ItemList itemList = petScreen.stockGrid;
					if (itemList.visible && petScreen.stockGrid.currentValue() > 0L) {
						petScreen.showOptions(petScreen.stockActions);
					}
				}
			}
			return;
		}
		if (widget == this.rightButton) {
			ItemList itemList = this.stockGrid;
			// While the stock list is open the right button closes it and keeps the scene;
			// otherwise it leaves the scene.
			if (itemList.visible) {
				this.closeStock();
				return;
			}
			SceneManager.getInstance().popScene();
			return;
		}
		if (key == 4) {
			ListMenu menu = (ListMenu) widget;
			PetScreen petScreen = this;
			// The chosen entry is matched by its text against the GameStrings arrays, so the first
			// matching branch wins.
			String string = menu.getSelectedItem();
			if (string.equals(GameStrings.swapRemoveCheck[0])) {
				Network.sendLongByteTyped(petScreen.petId, (byte)petScreen.slotGrid.selectedIndex);
			} else if (string.equals(GameStrings.equipCheck[0])) {
				// Equipping sends the pet id and the selected stock item id, starts loading on
				// 10101 so the pet is reloaded, and closes the stock list.
				long l = petScreen.petId;
				long l2 = petScreen.stockGrid.currentValue();
				NetPacket p;
				(p = new NetPacket(10234)).writeLong(l);
				p.writeLong(l2);
				Network.sendMessage(p);
				SceneManager.getInstance().startLoading((String)null, 10101);
				petScreen.closeStock();
			} else {
				if (string.equals(GameStrings.swapRemoveCheck[1])) {
					// Removing only sends when the selected slot holds an item.
					if (petScreen.slotGrid.currentValue() > 0L) {
						long l = petScreen.petId;
						byte slot = (byte)petScreen.slotGrid.selectedIndex;
						NetPacket p;
						(p = new NetPacket(10235)).writeLong(l);
						p.writeByte(slot);
						Network.sendMessage(p);
						SceneManager.getInstance().startLoading((String)null, 10101);
					}
					return;
				}
				if (string.equals(GameStrings.equipCheck[1])) {
					ItemList itemList = petScreen.stockGrid;
					// With the stock list open the request carries the player id, 0 and the stock
					// item id; otherwise it carries tradeTargetId, the pet id and the slot item
					// id.
					if (itemList.visible) {
						if (petScreen.stockGrid.currentValue() > 0L) {
							Network.sendLongTriple(GameState.player.id, 0L, petScreen.stockGrid.currentValue());
						}
					} else if (petScreen.slotGrid.currentValue() > 0L) {
						Network.sendLongTriple(petScreen.tradeTargetId, petScreen.petId, petScreen.slotGrid.currentValue());
					}
				}
			}
		}
	}

	private void showOptions(String[] string) {
		previousFocus = focusedWidget;
		// Editable screens get every entry; otherwise only the entry at index 2 is offered, so the
		// array needs at least three entries.
		if (editable) {
			SceneManager.openActionMenu(this, string);
		} else {
			SceneManager.openActionMenu(this, new String[] { string[2] });
		}
	}

	// Ẩn danh sách kho và trả lại tiêu điểm trước đó
	private void closeStock() {
		hideWidget(stockGrid);
		// Widget 82003, hidden when loadSlots opened the stock list, is shown again along with the
		// slot grid.
		showWidget(82003);
		focus(previousFocus);
		setWidgetVisible(82039, true);
	}

	public final boolean onPacket(NetPacket pkt) {
		NetPacket pkt3 = pkt;
		PetScreen petScreen2 = this;
		switch (pkt.opcode) {
			case 10101:
				this.petId = pkt3.readLong();
				petScreen2.petName = pkt3.readString();
				petScreen2.stage = pkt3.readByte();
				petScreen2.modelId = pkt3.readShort();
				petScreen2.level = pkt3.readByte();
				petScreen2.portraitVisible = pkt3.readBoolean();
				petScreen2.loyalty = pkt3.readByte();
				petScreen2.badgeId = pkt3.readByte();
				// Six ints are read and discarded so the stream stays aligned for gender and the
				// fields after it.
				pkt3.readInt();
				pkt3.readInt();
				pkt3.readInt();
				pkt3.readInt();
				pkt3.readInt();
				pkt3.readInt();
				petScreen2.gender = pkt3.readByte();
				petScreen2.infoText = pkt3.readString();
				PetScreen petScreen3;
				// Slots are cleared first so a slot absent from this packet does not keep an item
				// from an earlier one.
				for (int i = 0; i < (petScreen3 = petScreen2).slotItems.length; i++) {
					petScreen3.slotItems[i] = null;
				}
				for (int i = 0; i < petScreen2.slotItems.length; i++) {
					// Each slot starts with a presence flag; only a set flag is followed by the
					// item fields, in the same layout loadSlots reads.
					if (pkt3.readBoolean()) {
						long l = pkt3.readLong();
						byte b2 = pkt3.readByte();
						short s2 = pkt3.readShort();
						String string = pkt3.readString();
						byte b3 = pkt3.readByte();
						byte b4 = pkt3.readByte();
						byte b5 = pkt3.readByte();
						byte b6 = pkt3.readByte();
						byte b7 = pkt3.readByte();
						// Argument order differs from read order: b4 goes second and b2 fourth,
						// and b6 and b7 count as true only when exactly 1.
						Item item = new Item(l, b4, s2, b2, string, b3, (byte) 1, b5, b6 == (byte) 1, b7 == (byte) 1);
						petScreen2.slotItems[i] = item;
					}
				}
				petScreen2.editable = pkt3.readBoolean();
				petScreen2.tradeTargetId = pkt3.readLong();
				petScreen2.hasShadow = pkt3.readBoolean();
				if (petScreen2.hasShadow) {
					petScreen2.shadowImage = RichTextLayout.create(GraphicsUtil.repeatPattern(1, 1165));
				}
				PetScreen petScreen4;
				(petScreen4 = petScreen2).slotGrid.clearItems();
				// At stage 0 every slot shows its placeholder with a semi-transparent icon;
				// otherwise filled slots show the item and empty ones the placeholder without an
				// icon. Placeholders get value 0, which onEvent treats as empty.
				for (int i = 0; i < petScreen4.slotItems.length; i++) {
					if (!petScreen4.isAdult()) {
						RichTextLayout label = RichTextLayout.createWithOptions(emptySlotNames[i], 180, true);
						petScreen4.slotGrid.setItem(i, 0L, -1, 0, 0, label);
						petScreen4.slotGrid.setIconAt(i, SpriteImage.createSemiTransparent(6, 0));
					} else if (petScreen4.slotItems[i] != null) {
						Item item;
						RichTextLayout label = (item = petScreen4.slotItems[i]).renderName();
						petScreen4.slotGrid.setItem(i, item.itemId, item.power, item.quality,
								item.getColor(), label);
					} else {
						RichTextLayout label = RichTextLayout.createWithOptions(emptySlotNames[i], 180, true);
						petScreen4.slotGrid.setItem(i, 0L, -1, 0, 0, label);
					}
				}
				petScreen4 = petScreen2;
				String string2;
				switch (petScreen4.stage) {
					case 0:
						string2 = "D\u00e3 sinh";
						break;
					case 1:
						string2 = "B\u1ea3o B\u1ea3o";
						break;
					case 2:
						string2 = "\u0110\u1eddi 2";
						break;
					default:
						string2 = "";
						break;
				}
				ScrollableTextList textList = petScreen4.statusLabel;
				petScreen4.statusLabel.resetList();
				textList.addItem(string2);
				petScreen4.statusLabel.setFlags(1);
				petScreen4.levelLabel.setText(new StringBuffer().append("\uff2c\uff36:").append(petScreen2.level).toString());
				petScreen4.petNameLabel.setText(new StringBuffer().append("T\u00ean:").append(petScreen2.petName).toString());
				petScreen4.loyaltyLabel.setText(new StringBuffer().append("\u0110\u1ed9 trung th\u00e0nh:").append(petScreen2.loyalty).toString());
				petScreen2.nameLabel.resetList();
				petScreen4.nameLabel.addItem(petScreen4.infoText);
				if (petScreen2.portraitVisible) {
					petScreen2.showWidget(petScreen2.portraitSprite);
				} else {
					petScreen2.hideWidget(petScreen2.portraitSprite);
				}
				// The animation is looked up by the model id as a decimal string, e.g. model 305
				// becomes "305".
				petScreen2.animation = Animation.create(new StringBuffer().append("").append(petScreen2.modelId).toString());
				petScreen2.animation.setSequence(0);
				petScreen2.badgeImage = RichTextLayout.create(GraphicsUtil.repeatPattern(petScreen2.badgeId, 655));
				// Stage 0 focuses the name label and sets its upImageId to -1, removing the link
				// to the slot grid made in onEnter; other stages focus the slot grid.
				if (petScreen2.stage == 0) {
					petScreen2.focus(petScreen2.nameLabel);
					petScreen2.nameLabel.upImageId = -1;
				} else {
					petScreen2.focus(petScreen2.slotGrid);
				}
				petScreen2.genderLabel.setText(petScreen2.gender == 0 ? "C\u00e1i" : "\u0110\u1ef1c");
				return true;
			case 10233:
				this.loadSlots(pkt);
				return true;
		}
		return false;
	}

	private void loadSlots(NetPacket pkt) {

        // The old stock is cleared before the count is checked, so an empty reply leaves the list
        // empty; the leading long is read and discarded.
        this.stockItems.clear();
        pkt.readLong();

        // Đọc số lượng item (1 byte, dạng unsigned)
        short len = (short) ((short) pkt.readByte() & 0xFF);

        // Masking gives 0 to 255, so this branch only runs for a count of 0, which shows a notice
        // and does not show the stock grid.
        if (len <= 0) {
            SceneManager.getInstance().showNotice("Không có thiết bị có thể sử dụng");
            return;
        }

        for (int i2 = 0; i2 < len; ++i2) {
            // Đọc từng trường riêng lẻ
            long itemId = pkt.readLong();
            byte b2     = pkt.readByte();
            short q     = pkt.readShort();
            String name = pkt.readString();
            byte b3     = pkt.readByte();
            byte b4     = pkt.readByte();
            byte b5     = pkt.readByte();
            byte b6     = pkt.readByte();
            byte b7     = pkt.readByte();

            Item item = new Item(
                    itemId,
                    b4,
                    q,
                    b2,
                    name,
                    b3,
                    (byte)1,
                    b5,
                    b6 == (byte)1,
                    b7 == (byte)1
            );
            this.stockItems.add(item);
        }

        // Focus is saved before the stock grid takes the place of widget 82003 so closeStock can
        // restore it.
        previousFocus = focusedWidget;
        setWidgetVisible(stockGrid, true);
        hideWidget(82003);

        int size = this.stockItems.size();
        this.stockGrid.clearItems();
        // The grid only grows: with 5 items and 3 cells it is allocated to 5, while a larger grid
        // keeps its cells after clearItems.
        if (size > this.stockGrid.getItemCount()) {
            this.stockGrid.allocate(size);
        }

        for (int k = 0; k < size; ++k) {
            Item item = (Item) this.stockItems.get(k);
            if (item == null) continue;

            RichTextLayout label = item.renderName();
            this.stockGrid.setItem(
                    k,
                    item.itemId,
                    item.power,
                    item.quality,
                    item.getColor(),
                    label
            );
        }
    }

	private boolean isAdult() {
		return stage != 0;
	}

	public final void destroy() {
		// Clearing the shared instance makes the next getInstance build a fresh screen; the event
		// hub exists only if onEnter ran.
		super.destroy();
		instance = null;
		if (eventHub != null) {
			eventHub.reset();
		}
	}
}
