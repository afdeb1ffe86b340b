/*
 * Runs a two-party item trade in which the player and a partner each offer up to four items and an
 * amount, lock their side, and then confirm. The screen is a lazily created singleton, and
 * startTrade (opcode 10280) must run before it is entered, because it stores the partner and
 * creates the amounts and locked arrays that onEvent, confirmTrade and onPacket index into. User
 * actions go out as Network requests from onEvent and confirmTrade. The offer lists change only
 * when a 10281 packet comes back and onPacket applies it by sub-type. ownOfferMap,
 * partnerOfferMap, offerMap and slotTexts are shared row mirrors of the list widgets and must stay
 * index-aligned with them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TradeScreen3 extends Screen {
	/**
	 * Read from the start packet; used as the owner id when the player inspects a partner item,
	 * and partnerName is shown in the partner's title label.
	 */
	private long partnerId;
	private String partnerName;
	private ItemList partnerOffer;
	/**
	 * Index 0 is the player's amount field and index 1 the partner's; the same two-index
	 * convention holds for amounts, locked, tradeSlots and lockLabels.
	 */
	private BackgroundView[] amountFields = new BackgroundView[2];
	/**
	 * Created only by startTrade, so both arrays stay null until a trade starts; paint checks
	 * locked for null for this reason.
	 */
	private int[] amounts;
	private boolean[] locked;
	private InfoLabel[] tradeSlots;
	private BackgroundView[] lockLabels;
	private ItemList ownOffer;
	private ItemList inventory;
	private NumberLabel[] confirmButtons;
	private UiWidget selectedWidget;
	/**
	 * Each offer map holds four slots in which null means empty, and slot i matches row i of the
	 * matching list widget.
	 */
	private ObjectList ownOfferMap;
	private ObjectList partnerOfferMap;
	/**
	 * Bag items in bag order, rebuilt by rebuildOffers; inventory.selectedIndex is used directly
	 * as an index into it.
	 */
	private ObjectList offerMap;
	private EventHub tradeManager;
	private LabeledButton addButton;
	private LabeledButton closeButton;
	// source slot of each offered item, kept as text
	private ObjectList slotTexts;
	/**
	 * Backpack row picked when an item is offered from the warehouse; onPacket folds it into
	 * slotTexts.
	 */
	private int lastOfferIndex;
	private static TradeScreen3 instance;

	/**
	 * Sets all four neighbour ids to -1 so that only the links assigned later in onEnter take part
	 * in focus movement.
	 */
	private static void clearPosition(UiWidget entry) {
		entry.leftImageId = -1;
		entry.rightImageId = -1;
		entry.upImageId = -1;
		entry.downImageId = -1;
	}

	public final void onEnter() {
		super.onEnter();
		slotTexts = new ObjectList();
		ownOfferMap = new ObjectList();
		partnerOfferMap = new ObjectList();
		// Pre-filling four entries lets later code call set(value, i) and get(i) on any slot 0–3
		// without growing the lists.
		for (int i = 0; i < 4; i++) {
			ownOfferMap.add(null);
			partnerOfferMap.add(null);
			slotTexts.add("");
		}
		tradeManager = EventHub.getInstance();
		tradeManager.setListener(this);
		Logger.log("Giao dịch");
		confirmButtons = new NumberLabel[2];
		tradeSlots = new InfoLabel[2];
		lockLabels = new BackgroundView[2];
		tradeSlots[0] = (InfoLabel) findWidget(31011);
		tradeSlots[0].setText(GameState.player.name);
		ownOffer = (ItemList) findWidget(31008);
		amountFields[0] = (BackgroundView) findWidget(31010);
		lockLabels[0] = (BackgroundView) findWidget(31006);
		lockLabels[0].setLabel("Khóa");
		tradeSlots[1] = (InfoLabel) findWidget(31013);
		tradeSlots[1].setText(partnerName);
		partnerOffer = (ItemList) findWidget(31014);
		amountFields[1] = (BackgroundView) findWidget(31016);
		lockLabels[1] = (BackgroundView) findWidget(31007);
		lockLabels[1].setLabel("Khóa");
		inventory = (ItemList) findWidget(31003);
		confirmButtons[0] = (NumberLabel) findWidget(31017);
		confirmButtons[0].setText("" + GameState.player.gold);
		confirmButtons[0] = (NumberLabel) findWidget(31020);
		confirmButtons[0].setText("" + GameState.player.coins);
		addButton = (LabeledButton) findWidget(31005);
		closeButton = (LabeledButton) findWidget(31009);

		clearPosition(ownOffer);
		clearPosition(partnerOffer);
		clearPosition(amountFields[0]);
		clearPosition(lockLabels[0]);
		clearPosition(inventory);
		focusWidget(inventory.index);

		// Navigation links: the two offer lists lead left and right to each other, and both lead
		// down to the amount field, then the lock label, then the inventory. The amount field's up
		// link is repointed in onPointer.
		ownOffer.downImageId = amountFields[0].index;
		ownOffer.rightImageId = partnerOffer.index;
		partnerOffer.leftImageId = ownOffer.index;
		partnerOffer.downImageId = amountFields[0].index;
		amountFields[0].upImageId = ownOffer.index;
		amountFields[0].downImageId = lockLabels[0].index;
		lockLabels[0].upImageId = amountFields[0].index;
		lockLabels[0].downImageId = inventory.index;
		inventory.upImageId = lockLabels[0].index;
	}

	/**
	 * Dispatches by widget first and then by command: 12 rebuilds the bag list, 2 is a selection,
	 * 4 is a menu choice (matched by text), 100 and 101 are answers to the dialogs opened with
	 * those ids, and 23 deducts the offered items from the bag.
	 */
	public final void onEvent(int command, UiWidget widget) {
		if (widget == leftButton) {
			confirmTrade();
		} else if (widget == rightButton) {
			if (!SceneManager.getInstance().isInEquipScene() && !findWidget(31023).visible) {
				Network.sendItemAction((byte) 5, null, (byte) 0, 0, null, (byte) 0);
			}
		} else if (command == 12) {
			rebuildOffers();
		} else if (command == 2) {
			if (SceneManager.getInstance().isInSkillScene()) {
				showItemMenu(tradeManager.findBagById(((ItemList) widget).currentValue()));
			} else {
				confirmTrade();
			}
		} else if (command == 4) {
			int i;
			String name = ((ListMenu) widget).getSelectedItem();
			if (name.equals(GameStrings.huntingOptions[1])) {
				if (locked[0]) {
					SceneManager.getInstance().showNotice("Giao dịch đã khóa，không thể thêm vật phẩm.");
					return;
				}
				// The loop puts the item into the first empty own slot. remaining falls by one for
				// each filled slot, so the full notice appears once all four are taken.
				int remaining = 4;
				for (i = 0; i < 4; i++) {
					if (ownOfferMap.get(i) == null) {
						Item item = null;
						if (SceneManager.findBackpack() != null) {
							Backpack bp = (Backpack) SceneManager.findBackpack();
							item = tradeManager.findWarehouseById(bp.bagList.currentValue());
							lastOfferIndex = bp.getSelectedIndex();
						} else {
							item = (Item) offerMap.get(inventory.selectedIndex);
						}

						if (item.equipped) {
							SceneManager.getInstance().showNotice("Vật phẩm bị trói không thể giao dịch！");
							return;
						}

						if (item.stackable) {
							SceneManager.getInstance().showNotice("Vật phẩm thêm khóa không thể giao dịch！");
							return;
						}

						// quality serves as the stack count here: a count of 0 or 1 is offered
						// directly, and a larger stack opens a quantity dialog capped at that
						// count, whose answer returns as command 101.
						if (item.quality <= 1) {
							Network.sendItemAction((byte) 0, item, item.quality, 0, null, (byte) 0);
						} else {
							SceneManager.getInstance().showDialog(instance, "số lượng:", item.quality, 101);
						}

						return;
					}

					--remaining;
					if (remaining <= 0) {
						SceneManager.getInstance().showNotice("Giao dịch đã đầy，mời rời vật phẩm trước.");
					}
				}
			} else if (name.equals("Kiểm tra")) {
				// Inspect: with the backpack open, the backpack row's value is sent with the
				// player id. Otherwise the value of the list remembered by showItemMenu is used,
				// and a value of 0 or less stops here.
				long partnerItemId = 0L;
				if (SceneManager.findBackpack() != null) {
					Backpack bp = (Backpack) SceneManager.findBackpack();
					partnerItemId = bp.bagList.currentValue();
					Network.sendLongPairTyped(GameState.player.id, partnerItemId);
					return;
				}

				partnerItemId = ((ItemList) selectedWidget).currentValue();
				if (partnerItemId <= 0L) {
					return;
				} else if (selectedWidget == inventory || selectedWidget == ownOffer) {
					Item item = null;
					if (selectedWidget == ownOffer) {
						item = (Item) ownOfferMap.get(ownOffer.selectedIndex);
					} else if (selectedWidget == inventory) {
						item = tradeManager.getBagItem(inventory.selectedIndex);
					}
					// Own items with slot 1 and flags 1 use the three-long request with 0 in the
					// middle; every other own item uses the pair request.
					if (item != null && item.slot == 1 && item.flags == 1) {
						Network.sendLongTriple(GameState.player.id, 0L, ((ItemList) selectedWidget).currentValue());
					} else {
						Network.sendLongPairTyped(GameState.player.id, ((ItemList) selectedWidget).currentValue());
					}
				} else if (selectedWidget == partnerOffer) {
					Network.sendLongPairTyped(partnerId, ((ItemList) selectedWidget).currentValue());
				}
			} else if (name.equals(GameStrings.checkOpen[1])) {
				if (locked[0]) {
					SceneManager.getInstance().showNotice("Giao dịch đã khóa，không thể rời vật phẩm.");
					return;
				}
				// Withdrawal sends the offer row as the last byte; the server echoes it back as
				// the slot in sub-type 1.
				Item item = (Item) this.ownOfferMap.get(this.ownOffer.selectedIndex);
				Network.sendItemAction((byte) 1, item, item.quality, 0, null, (byte) this.ownOffer.selectedIndex);
			} else if (name.equals(GameStrings.checkAddInto[1])) {
				Network.sendByteLong((byte) 1, inventory.currentValue());
			}
		} else {
			if (command == 100) {
				// Answer of the coin dialog: the typed label must parse as an int, or
				// Integer.parseInt throws NumberFormatException.
				int amount = Integer.parseInt(((BackgroundView) widget).label);
				Network.sendItemAction((byte) 2, tradeManager.getBagItem(inventory.selectedIndex), (byte) 0, amount, null, (byte) 0);
			} else if (command == 101) {
				int count = Integer.parseInt(((BackgroundView) widget).label);
				// Same item lookup as the menu path, so the counted item is taken from the same
				// source that was selected before the dialog opened.
				Item item = null;
				if (SceneManager.findBackpack() != null) {
					Backpack bp = (Backpack) SceneManager.findBackpack();
					item = tradeManager.findWarehouseById(bp.bagList.currentValue());
					lastOfferIndex = bp.getSelectedIndex();
				} else {
					item = (Item) offerMap.get(inventory.selectedIndex);
				}
				Network.sendItemAction((byte) 0, item, (byte) count, 0, null, (byte) 0);
			} else if (widget != amountFields[0] && widget != amountFields[1]) {
				if (widget == lockLabels[0]) {
					confirmTrade();
				} else if (command == 23) {
					// Subtracts each offered count from the bag item with the same id. For
					// example, bag 5 and offer 2 leave 3, while bag 2 and offer 2 remove the bag
					// item.
					for (int i = 0; i < ownOfferMap.size(); i++) {
						Item offerItem = (Item) ownOfferMap.get(i);
						if (offerItem != null) {
							Item invItem = tradeManager.findBagById(offerItem.itemId);
							if (invItem != null) {
								if (invItem.quality > offerItem.quality) {
									invItem.quality -= offerItem.quality;
								} else {
									tradeManager.removeBagItem(invItem);
								}
							}
						}
					}
					if (SceneManager.findBackpack() != null) {
						((Backpack) SceneManager.findBackpack()).refreshBagView();
					}
				}
			} else {
				confirmTrade();
			}
		}
	}

	public final void onPointer(int type, int keyCode, int x, int y) {
		// When keyCode is 14 and an offer list has focus, the amount field's up link is pointed
		// back to that list, so moving up returns to the list the user came from.
		if (keyCode == 14) {
			if (this.focusedWidget == this.ownOffer) {
				this.amountFields[0].upImageId = this.ownOffer.index;
			} else if (this.focusedWidget == this.partnerOffer) {
				this.amountFields[0].upImageId = this.partnerOffer.index;
			}
		}
		// Builds the bag mirror on the first input if no command 12 has built it yet.
		if (this.offerMap == null) {
			this.rebuildOffers();
		}
		super.handleKey(keyCode);
		super.onPointer(type, keyCode, x, y);
	}

	public final void paint(Graphics g) {
		super.paint(g);
		// A tiled panel is drawn over addButton when the player has locked and over closeButton
		// when the partner has locked.
		if (this.locked != null) {
			if (this.locked[0]) {
				Painter.drawTiledPanel(g, this.addButton.posX, this.addButton.posY,
						this.addButton.width, this.addButton.height);
			}
			if (this.locked[1]) {
				Painter.drawTiledPanel(g, this.closeButton.posX, this.closeButton.posY,
						this.closeButton.width, this.closeButton.height);
			}
		}
		// The amount field and lock label get an extra border. For example, a widget at (10,20) of
		// size 30x12 gets a border at (7,17) of size 36x18.
		if (this.focusedWidget == this.amountFields[0]) {
			this.paintHighlight(g, this.amountFields[0]);
		} else if (this.focusedWidget == this.lockLabels[0]) {
			this.paintHighlight(g, this.lockLabels[0]);
		}
	}

	private void paintHighlight(Graphics g, UiWidget widget) {
		drawFocusBorder(g, widget.posX - 3, widget.posY - 3, widget.width + 6, widget.height + 6);
	}

	/**
	 * Dropping instance makes the next getInstance build a fresh screen; the shared trade manager
	 * is reset as well.
	 */
	public final void destroy() {
		super.destroy();
		instance = null;
		if (this.ownOfferMap != null && this.ownOfferMap.size() > 0) {
			this.ownOfferMap.clear();
		}
		if (this.partnerOfferMap != null && this.partnerOfferMap.size() > 0) {
			this.partnerOfferMap.clear();
		}
		if (this.offerMap != null && this.offerMap.size() > 0) {
			this.offerMap.clear();
		}
		if (this.slotTexts != null && this.slotTexts.size() > 0) {
			this.slotTexts.clear();
		}
		if (this.tradeManager != null) {
			this.tradeManager.reset();
		}
	}

	protected final void paintOverlay(Graphics g) {
		super.paintOverlay(g);
	}

	/**
	 * Opcode 10280 starts a trade. Opcode 10281 carries a sub-type byte: 0 item added, 1 item
	 * removed, 2 amount set, 3 side locked, 4 result, 5 closed. Each path returns false.
	 */
	public final boolean onPacket(NetPacket packet) {
		switch (packet.opcode) {
		case 10280:
			startTrade(packet);
			break;
		case 10281:
			long ownerId = 0;
			long itemId = 0;
			switch (packet.readByte()) {
			// Item added: owner, item id, a count byte, power, name, type and one long that is
			// skipped. The count byte is what the source stack is reduced by below.
			case 0:
				ownerId = packet.readLong();
				itemId = packet.readLong();
				byte itemFlags = packet.readByte();
				short power = packet.readShort();
				String itemName = packet.readString();
				byte itemType = packet.readByte();
				packet.readLong();
				ItemList selectedList = (ItemList) this.selectedWidget;
				Item existingItem = this.tradeManager.findWarehouseById(itemId);
				if (ownerId == GameState.player.id) {
					for (int i = 0; i < 4; i++) {
						if (this.ownOfferMap.get(i) == null) {
							Item offeredItem;
							RichTextLayout nameLayout = (offeredItem = new Item(itemId, (byte) 92, power, itemFlags, itemName, itemType,
									(byte) 0, (byte) 0, false, false)).renderName();
							// The source is stored as text. For a warehouse item it is the
							// selected list's item count concatenated with lastOfferIndex: for
							// example, count 12 and index 3 give "123", which sub-type 1 later
							// finds larger than the inventory row count and sends back to the
							// warehouse. Otherwise the text is the selected row index.
							if (existingItem != null) {
								this.slotTexts.set("" + selectedList.getItemCount() + this.lastOfferIndex, i);
							} else {
								this.slotTexts.set("" + selectedList.selectedIndex, i);
							}
							this.ownOffer.setItem(i, itemId, offeredItem.power, offeredItem.quality, offeredItem.getColor(),
									nameLayout);
							this.ownOfferMap.set(offeredItem, i);
							break;
						}
					}
					// Warehouse stacks drop below 1 and are removed, and the backpack view is
					// redrawn. Bag stacks reduce the offerMap entry: at zero both the entry and
					// its row are cleared, otherwise the row shows the rest (stack 5, offer 2
					// shows 3).
					if (existingItem != null) {
						existingItem.quality -= itemFlags;
						if (existingItem.quality < 1) {
							this.tradeManager.removeWarehouseItem(existingItem);
						}
						((Backpack) SceneManager.findBackpack()).refreshBagView();
					} else {
						Item offeredItem = (Item) this.offerMap.get(selectedList.selectedIndex);
						offeredItem.quality -= itemFlags;
						if (offeredItem.quality < 1) {
							this.offerMap.set(null, selectedList.selectedIndex);
							this.inventory.removeItem(selectedList.selectedIndex);
						} else {
							int slot = selectedList.selectedIndex;
							byte remaining = offeredItem.quality;
							if (slot < this.inventory.items.length && remaining > 0) {
								this.inventory.items[slot].count = remaining;
							}
						}
					}
				} else {
					for (int i = 0; i < 4; i++) {
						if (this.partnerOfferMap.get(i) == null) {
							Item partnerItem;
							RichTextLayout nameLayout = (partnerItem = new Item(itemId, (byte) 92, power, itemFlags, itemName, itemType, (byte) 0,
									(byte) 0, false, false)).renderName();
							this.partnerOffer.setItem(i, itemId, partnerItem.power, partnerItem.quality, partnerItem.getColor(), nameLayout);
							this.partnerOfferMap.set(partnerItem, i);
							break;
						}
					}
				}
				return false;
			// Item removed: the slot is acted on only when it holds the same id with exactly the
			// sent count, so a stale or duplicate packet changes nothing.
			case 1:
				ownerId = packet.readLong();
				itemId = packet.readLong();
				byte count = packet.readByte();
				byte slot = packet.readByte();
				if (ownerId == GameState.player.id) {
					Item offered;
					if (slot < 4 && (offered = (Item) this.ownOfferMap.get(slot)) != null && offered.itemId == itemId && offered.quality == count) {
						int sourceSlot = Integer.parseInt((String) this.slotTexts.get(slot));
						Item stored;
						// A source index larger than the bag row count means a warehouse item,
						// which is merged into its stored stack or added back.
						if (sourceSlot > this.inventory.getItemCount()) {
							if ((stored = this.tradeManager.findWarehouseById(itemId)) != null) {
								stored.quality += count;
							} else {
								this.tradeManager.addWarehouseItem(offered);
							}

							this.ownOfferMap.set(null, slot);
							this.slotTexts.set("", slot);
							this.ownOffer.removeItem(slot);
						} else {
							// A bag item is merged into the stack at its source row or restored
							// there. For example, a row holding 3 gets back an offered 2 and shows
							// 5.
							if ((stored = (Item) this.offerMap.get(sourceSlot)) == null) {
								stored = offered;
							} else {
								stored.quality += offered.quality;
							}

							RichTextLayout nameLayout = stored.renderName();
							this.offerMap.set(stored, sourceSlot);
							this.inventory.setItem(sourceSlot, stored.itemId, stored.power, stored.quality, stored.getColor(), nameLayout);
							this.ownOfferMap.set(null, slot);
							this.slotTexts.set("", slot);
							this.ownOffer.removeItem(slot);
						}
					}
				} else if (slot < 4) {
					Item partnerItem;
					if ((partnerItem = (Item) this.partnerOfferMap.get(slot)) != null && partnerItem.itemId == itemId && partnerItem.quality == count) {
						this.partnerOfferMap.set(null, slot);
						this.partnerOffer.removeItem(slot);
					}
				}
				break;
			// Amount update: the owner id picks which side's amount and label change.
			case 2:
				if ((ownerId = packet.readLong()) == GameState.player.id) {
					this.amounts[0] = packet.readInt();
					this.amountFields[0].setLabel("" + this.amounts[0]);
				} else {
					this.amounts[1] = packet.readInt();
					this.amountFields[1].setLabel("" + this.amounts[1]);
				}
				break;
			// Lock update: sets that side's flag, which paint and confirmTrade read, and relabels
			// its lock button.
			case 3:
				if ((ownerId = packet.readLong()) == GameState.player.id) {
					this.locked[0] = true;
					this.lockLabels[0].setLabel("Giao dịch");
				} else {
					this.locked[1] = true;
					this.lockLabels[1].setLabel("Giao dịch");
				}
				break;
			// Each known result code returns to scene 20 with a notice. An unlisted code shows no
			// scene change and passes a null message to showNotice.
			case 4:
				String message = null;
				switch (packet.readByte()) {
				case 0:
					message = "Giao dịch hoàn thành";
					SceneManager.getInstance().showScene(20);
					break;
				case -1:
					message = "Giao dịch hoàn thành";
					SceneManager.getInstance().showScene(20);
					break;
				case 1:
					message = "Giao dịch thất bại";
					SceneManager.getInstance().showScene(20);
					break;
				case 2:
					message = "Vật phẩm giao dịch không phù hợp";
					SceneManager.getInstance().showScene(20);
					break;
				case 3:
					message = "Không gian trong túi đồ không đủ";
					SceneManager.getInstance().showScene(20);
					break;
				case 4:
					message = "Tú đồ của đối tác đã đầy";
					SceneManager.getInstance().showScene(20);
					break;
				}
				SceneManager.getInstance().showNotice(message);
				break;
			case 5:
				SceneManager.getInstance().showScene(20);
				break;
			}
			break;
		}
		return false;
	}

	/**
	 * Resets both amounts and locks for the new trade and closes any top active window before
	 * showing scene 31.
	 */
	public final void startTrade(NetPacket packet) {
		this.partnerId = packet.readLong();
		this.partnerName = packet.readString();
		this.amounts = new int[2];
		this.locked = new boolean[2];
		for (int i = 0; i < 2; i++) {
			this.amounts[i] = 0;
			this.locked[i] = false;
		}
		if (SceneManager.getInstance().getTopActive() != null) {
			SceneManager.closeActive(SceneManager.getTopActive());
		}

		SceneManager.getInstance().showScene(31);
	}

	/**
	 * Rows are rewritten at bag indices. When the list has no selection, each row is removed
	 * first, and null bag items are skipped in offerMap.
	 */
	private void rebuildOffers() {
		int count = this.tradeManager.getBagCount();
		this.offerMap = new ObjectList();
		for (int i = 0; i < count; i++) {
			Item item = this.tradeManager.getBagItem(i);
			if (!this.inventory.hasSelection()) {
				this.inventory.removeItem(i);
			}

			if (item != null) {
				this.offerMap.add(item);
				RichTextLayout nameLayout = item.renderName();
				this.inventory.setItem(i, item.itemId, item.power, item.quality, item.getColor(), nameLayout);
			}
		}
	}

	/**
	 * Only acts outside the equip scene. On the lock label it moves through three steps: lock own
	 * side (action 3), wait for the partner, then confirm (action 4) with the own amount and all
	 * four slots, empty ones as null.
	 */
	private void confirmTrade() {
		if (!SceneManager.getInstance().isInEquipScene()) {
			if (this.focusedWidget == this.findWidget(31006)) {
				if (!this.locked[0]) {
					Network.sendItemAction((byte) 3, null, (byte) 0, 0, null, (byte) 0);
				} else if (!this.locked[1]) {
					SceneManager.getInstance().showNotice("Hai bên đều khóa mới có thể giao dịch!");
				} else {
					int count = this.ownOfferMap.size();
					Item[] offered = new Item[count];
					for (int i = 0; i < count; i++) {
						offered[i] = (Item) this.ownOfferMap.get(i);
					}

					Network.sendItemAction((byte) 4, null, (byte) 0, this.amounts[0], offered, (byte) 0);
				}
			} else if (this.focusedWidget == this.amountFields[0]) {
				if (this.locked[0]) {
					SceneManager.getInstance().showNotice("Giao dịch đã Khóa，không thể thêm tiền đồng.");
				} else {
					SceneManager.getInstance().showDialog(instance, "Mời nhập vào số lượng tiền đồng muốn giao dịch:",
							GameState.player.coins, 100);
				}
			} else {
				// For list widgets (type 9), the selected row is mapped through the matching
				// mirror list, and only a non-null item opens a menu.
				if (this.focusedWidget.type == 9) {
					Item item = null;
					if (this.focusedWidget == this.inventory && this.inventory.hasSelection()) {
						item = (Item) this.offerMap.get(this.inventory.selectedIndex);
					} else if (this.focusedWidget == this.ownOffer && this.ownOffer.hasSelection()) {
						item = (Item) this.ownOfferMap.get(this.ownOffer.selectedIndex);
					} else if (this.focusedWidget == this.partnerOffer && this.partnerOffer.hasSelection()) {
						item = (Item) this.partnerOfferMap.get(this.partnerOffer.selectedIndex);
					}
					if (item != null) {
						this.showItemMenu(item);
					}
				}
			}
		}
	}

	private void showItemMenu(Item item) {
		// Remembers the list the menu was opened from, because the choice comes back later as
		// command 4 and is resolved against selectedWidget. onEvent compares the choice with index
		// 1 of these option arrays.
		this.selectedWidget = this.focusedWidget;
		if (this.selectedWidget == this.ownOffer) {
			SceneManager.openActionMenu(this, GameStrings.checkOpen);
		} else if (this.selectedWidget == this.partnerOffer) {
			SceneManager.openActionMenu(this, GameStrings.checkOnly);
		} else {
			// Bag items in slot 2 with grade 7 get the checkAddInto options, and every other bag
			// item gets huntingOptions.
			switch (item.slot) {
			case 2:
				if (item.grade == 7) {
					SceneManager.openActionMenu(this, GameStrings.checkAddInto);
				} else {
					SceneManager.openActionMenu(this, GameStrings.huntingOptions);
				}
				break;
			default:
				SceneManager.openActionMenu(this, GameStrings.huntingOptions);
				break;
			}
		}
	}

	/**
	 * Lazily creates the single instance that dialogs receive as their callback target; destroy
	 * clears it.
	 */
	public static TradeScreen3 getInstance() {
		if (TradeScreen3.instance == null) {
			TradeScreen3.instance = new TradeScreen3();
		}
		return TradeScreen3.instance;
	}
}
