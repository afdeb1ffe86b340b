/*
 * Shows the player's carried, equipped and secondary-slot items and turns a selected item plus a
 * chosen menu label into network requests. onEnter binds widgets by numeric id and fills stats,
 * and each action 12 event rebuilds the three grids from EventHub. Picking an item calls
 * openItemMenu, which chooses a label set from mode, slot, grade and flags; action 4 then matches
 * the chosen label and either sends a request at once or opens the option list. For two-step uses,
 * buildItemList or an opcode 10231 reply fills optionList and itemIds, and applyAction (action 1)
 * sends the pick according to messageMode. While a Backpack popup is open, lookups read the
 * warehouse instead of the bag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 背包场景
public final class BagScreen extends Screen {
	/**
	 * Request code passed to showDialog for the confirmation in action 4; the reply comes back
	 * through onEvent with this value as the action and is handled by the last branch.
	 */
	private int menuActionCode = 150;
	private NumberLabel titleLabel;
	private HealthBar leftInfoBox;
	private HealthBar rightInfoBox;
	private ItemList itemGrid;
	private ItemList bagGrid;
	private NumberLabel[] tabLabels;
	private boolean weaponHintShown;
	private boolean healHintShown;
	private byte petType;
	private ItemList petGrid;
	private LabeledButton messageBox;
	private ListBox optionList;
	/**
	 * Starts at 40 and is replaced by every updateBagTitle call; buildItemList shows it in its
	 * header row.
	 */
	private int bagCapacity = 40;
	/**
	 * Widget that had focus when openItemMenu ran; useItem, buildItemList and the confirmation
	 * reply use it to decide whether the bag or the equipped grid is the source.
	 */
	private UiWidget selectedComponent;
	private EventHub inventory;
	// applyAction 所执行的操作 (1-4)
	private int messageMode;
	// 背包的打开方式，决定可用的菜单
	public int mode;
	// 高亮提示: -1 无, 0 背包格子, 2 返回按钮
	private int highlightState = -1;
	/**
	 * Cell index in bagGrid that paint outlines; -1 turns the outline off and each refresh starts
	 * by resetting it.
	 */
	private int highlightIndex = -1;
	/**
	 * Figure built in onEnter from the player's appearance and drawn in paintOverlay at
	 * panelX/panelY, the bottom-centre of layout box 84020.
	 */
	private Animation sidePanel;
	private int panelX;
	private int panelY;
	private static BagScreen instance;
	/**
	 * Id of the item whose use needs a second pick; stored before the list request is sent and
	 * copied into the last slot of itemIds when the 10231 reply arrives.
	 */
	private long pendingItemId = 0;
	/**
	 * Parallel to the rows of optionList, so row i pairs with itemIds[i], and the last element
	 * holds the source item id; null makes applyAction do nothing.
	 */
	private long[] itemIds = null;

	/**
	 * Single shared screen; destroy clears it, so the next call builds a fresh one.
	 */
	public static BagScreen getInstance() {
		if (instance == null) {
			instance = new BagScreen();
		}
		return instance;
	}

	/**
	 * Every field used by the handlers is set here, so this must run before any event, paint or
	 * packet reaches the screen.
	 */
	public final void onEnter() {
		this.inventory = EventHub.getInstance();
		this.inventory.setListener(this);
		this.itemGrid = (ItemList) findWidget(84003);
		this.titleLabel = (NumberLabel) findWidget(84019);
		this.titleLabel.setText(new StringBuffer().append("")
				.append(GameState.player.level).toString());
		this.leftInfoBox = (HealthBar) findWidget(84005);
		this.rightInfoBox = (HealthBar) findWidget(84006);
		this.leftInfoBox.setMaxValue(GameState.player.maxHp);
		this.leftInfoBox.setValue(GameState.player.hp);
		this.rightInfoBox.setMaxValue(GameState.player.maxMp);
		this.rightInfoBox.setValue(GameState.player.mp);
		this.bagGrid = (ItemList) findWidget(84009);
		// Sizes bagGrid to the current capacity before any inventory data is known; the action 12
		// refresh later supplies the real count and capacity.
		updateBagTitle(0, this.bagCapacity);
		this.tabLabels = new NumberLabel[2];
		for (int i = 0; i < this.tabLabels.length; i++) {
			// The two tab labels are widgets 84015 and 84016.
			this.tabLabels[i] = (NumberLabel) findWidget(i + 84015);
		}
		LabeledButton button = (LabeledButton) findWidget(84008);
		int alignment = 3;
		button.labelAlign = alignment;
		this.tabLabels[0].setText(new StringBuffer().append("")
				.append(GameState.player.skillRange).toString());
		this.tabLabels[1].setText(new StringBuffer().append("")
				.append(GameState.player.actionTicks).toString());
		this.petGrid = (ItemList) findWidget(84011);
		this.messageBox = (LabeledButton) findWidget(84017);
		this.optionList = (ListBox) findWidget(84021);
		// Mode 3 removes the arrow images from the bag grid; other modes keep them.
		switch (this.mode) {
		case 3:
			ItemList grid;
			(grid = this.bagGrid).leftImageId = -1;
			grid.rightImageId = -1;
			grid.upImageId = -1;
			grid.downImageId = -1;
			break;
		}
		this.sidePanel = GameController.createItem(GameState.player.classCode,
				GameState.player.bodyType, GameState.player.subClass,
				GameState.player.partA,
				GameState.player.partB, (short) 7);
		LayoutBox layout = (LayoutBox) findWidget(84020);
		// Horizontal centre and bottom edge of the layout box, e.g. posX 20, width 100 and posY
		// 10, height 50 give (70, 60).
		this.panelX = layout.posX + (layout.width >> 1);
		this.panelY = layout.posY + layout.height;
		// Base setup runs last, after every widget reference has been stored.
		super.onEnter();
	}

	/**
	 * Routes soft keys and widget actions; the action codes seen here are 2, 12, 8, 1, 4, 9 and
	 * menuActionCode.
	 */
	public final void onEvent(int action, UiWidget widget) {
		if (widget == this.leftButton) {
			handleSelection();
		} else if (widget == this.rightButton) {
			// Modes 1 and 2 return to the scene that opened the bag; mode 2 also re-displays the
			// script runner's form.
			if (this.mode == 1) {
				SceneManager.getInstance().popScene();
			} else if (this.mode == 2) {
				SceneManager.getInstance().popScene();
				ActorState.showDisplayable(GameController.getInstance().scriptRunner.form);
			} else {
				// With the option list open, the right key only closes it instead of leaving the
				// screen.
				if (this.optionList.visible) {
					refreshOptions();
					return;
				}
				SceneManager.getInstance().showScene(20);
				GameController.getInstance().resetPending(false);
			}
		} else if (action == 2) {
			// In the skill scene the menu opens straight from the grid's current id without the
			// focus checks in handleSelection.
			if (SceneManager.getInstance().isInSkillScene()) {
				Item item;
				if ((item = this.inventory
						.findBagById(((ItemList) widget).currentValue())) == null) {
					return;
				}
				openItemMenu(item);
			} else {
				handleSelection();
			}
		} else if (action == 12) {
			// Rebuilds all three grids from EventHub; grids are cleared first, so removed items
			// disappear.
			BagScreen self = this;
			self.highlightIndex = -1;
			self.bagGrid.clearItems();
			int used = self.inventory.getBagCount();
			self.updateBagTitle(used, self.inventory.getBagCapacity());
			// Runs over the whole capacity but reads items only below the used count; the
			// remaining cells stay empty after clearItems.
			for (int i = 0; i < self.inventory.getBagCapacity(); i++) {
				Item item;
				if (i < used && (item = self.inventory.getBagItem(i)) != null) {
					RichTextLayout text = RichTextLayout.createWithOptions(
							item.name, 180, true);
					// One-time hints: while paused with skillMask 2 or 7, the first bag item whose
					// name contains the matching text is selected and outlined, and its flag stops
					// the hint from repeating on later refreshes.
					if (!self.weaponHintShown
							&& GameController.getInstance().isPaused0()
							&& GameController.getInstance().skillMask == 2
							&& item.name.indexOf("Binh khí cổ, cán khắc hình thù kì quái") != -1) {
						self.highlightState = 0;
						self.highlightIndex = i;
						self.bagGrid.setSelectedIndex(i);
						self.weaponHintShown = true;
					} else if (!self.healHintShown
							&& GameController.getInstance().isPaused0()
							&& GameController.getInstance().skillMask == 7
							&& item.name.indexOf("Sử dụng có thể hồi phục sức khỏe  80 điểm") != -1) {
						self.highlightState = 0;
						self.highlightIndex = i;
						self.bagGrid.setSelectedIndex(i);
						self.healHintShown = true;
					}
					self.bagGrid.setItem(i, item.itemId, item.power,
							item.quality, item.getColor(), text);
				}
			}
			self.itemGrid.clearItems();
			int itemSlots = self.inventory.getEquippedCount();
			// Empty equipment slots still get a cell, labelled from equipmentSlotNames with id 0
			// and power -1, so every slot stays visible.
			for (int i = 0; i < itemSlots; i++) {
				Item item;
				if ((item = self.inventory.getEquipped(i)) == null) {
					RichTextLayout text = RichTextLayout.createWithOptions(
							GameStrings.equipmentSlotNames[i], 180, true);
					self.itemGrid.setItem(i, 0L, -1, 0, 0, text);
				} else {
					RichTextLayout text = RichTextLayout.createWithOptions(
							item.name, 180, true);
					self.itemGrid.setItem(i, item.itemId, item.power,
							item.quality, item.getColor(), text);
				}
			}
			self.petGrid.clearItems();
			int petSlots = self.inventory.getSlotCount();
			// Only occupied secondary slots get a cell.
			for (int i = 0; i < petSlots; i++) {
				Item item;
				if ((item = self.inventory.getSlotItem(i)) != null) {
					RichTextLayout text = RichTextLayout.createWithOptions(
							item.name, 180, true);
					self.petGrid.setItem(i, item.itemId, item.power,
							item.quality, item.getColor(), text);
				}
			}
		} else if (action == 8) {
			// The widget's label carries the quantity typed in useItem's dialog; "5" becomes
			// useItem(5). Other modes ignore it.
			int parsed = Integer.parseInt(((BackgroundView) widget).label);
			if (this.mode == 1) {
				useItem(parsed);
			}
		} else if (action == 1) {
			// Confirmation of the option list opened by showMessage.
			applyAction();
		} else if (action == 4) {
			// Reply from the action menu opened by openItemMenu; the chosen label text selects the
			// branch.
			ListMenu menu = (ListMenu) widget;
			BagScreen self = this;
			Item item;
			// findItemAt can return null here, and itemId then starts at 0 before the
			// popup branch runs. When a Backpack popup is open, the item is taken from the popup's
			// selection instead.
			long itemId = (item = findItemAt(self.selectedComponent)) == null ? 0L : item.itemId;
			SceneManager.getInstance();
			if (SceneManager.findBackpack() != null) {
				SceneManager.getInstance();
				Backpack backpack = (Backpack) SceneManager.findBackpack();
				itemId = backpack.bagList.currentValue();
				item = self.inventory.findWarehouseById(itemId);
			}
			// With no resolved item, every menu choice is ignored.
			if (item != null) {
				String s;
				if ((s = menu.getSelectedItem()).equals("Sử dụng")) {
					// The bag grid's current value is sent as the third argument of the direct-use
					// request.
					long slotId = self.bagGrid.currentValue();
					if (itemId > 0L) {
						SceneManager.getInstance();
						if (SceneManager.findBackpack() != null) {
							// Grade 6 needs a second pick from matching bag items, confirmed later
							// in applyAction mode 3.
							if (item.grade == 6) {
								closeSubmenu();
								self.selectedComponent = self.bagGrid;
								self.buildItemList(itemId);
								self.showMessage("Bảng Túi đồ", 3);
							} else {
								// Grades 13, 31, 32, 44, 45 and 48 request a list from the server
								// and remember the item; the 10231 reply fills the option list and
								// applyAction mode 4 sends the pick. Every other grade is used in
								// one request.
								switch (item.grade) {
								default:
									Network.sendLongByteLongTyped(itemId, item.grade,
											slotId);
									break;
								case 13:
								case 31:
								case 32:
								case 44:
								case 45:
								case 48:
									self.showMessage("Bảng PET", 4);
									self.petType = item.grade;
									Network.sendByteLongLong((byte) 0, 0L, 0L);
									self.pendingItemId = item.itemId;
								}
							}
						} else if (item.grade == 6) {
							self.buildItemList(itemId);
							self.showMessage("Bảng Túi đồ", 3);
						} else {
							switch (item.grade) {
							default:
								Network.sendLongByteLongTyped(itemId, item.grade,
										slotId);
								break;
							case 31:
							case 32:
							case 44:
							case 45:
							case 48:
								self.showMessage("Bảng PET", 4);
								self.petType = item.grade;
								Network.sendByteLongLong((byte) 0, 0L, 0L);
								self.pendingItemId = item.itemId;
								break;
							case 13:
								self.showMessage("Bảng PET", 4);
								self.petType = item.grade;
								Network.sendByteLongLong((byte) 0, 0L, 0L);
								self.pendingItemId = item.itemId;
								break;
							}
						}
					}
				} else if (s.equals(GameStrings.equipCheckMoveRemoveFinish[0])) {
					// && binds before ||, so this passes when flags is 0, or when grade is 11 and
					// flags is 1; grade 5 with flags 0 passes, grade 5 with flags 1 does not.
					if (itemId > 0L
							&& (item.grade == 11L && item.flags == 1 || item.flags == 0)) {
						NetPacket packet;
						(packet = new NetPacket(10223)).writeLong(itemId);
						Network.sendMessage(packet);
						SceneManager.getInstance().startLoading((String) null,
								10223);
						// Moves the tutorial state toward 2, which makes paint outline the right
						// soft key.
						self.highlightState = advanceState(self.highlightState,
								2);
					}
				} else if (s.equals(GameStrings.checkRemoveFinishLabels[0])) {
					if (itemId > 0L) {
						// Non-grade-11 items in slot 1 with flags 1 use the three-id request;
						// every other item uses the two-id form.
						if (item.grade != 11L && item.slot == 1
								&& item.flags == 1) {
							Network.sendLongTriple(GameState.player.id, 0L, itemId);
						} else {
							Network.sendLongPairTyped(GameState.player.id, itemId);
						}
					}
				} else if (s.equals(GameStrings.checkMoveRemove[2])) {
					SceneManager.confirmDiscard(item, self);
				} else if (s.equals(GameStrings.checkRemoveFinishLabels[1]) || s.equals(GameStrings.itemActions[0][1])) {
					// Works on whatever equipped slot is selected in itemGrid and sends only that
					// item's grade.
					int selectedIdx = self.itemGrid.selectedIndex;
					Item target;
					if ((target = self.inventory.getEquipped(selectedIdx)) != null) {
						byte grade = target.grade;
						NetPacket packet;
						(packet = new NetPacket(10225)).writeByte(grade);
						Network.sendMessage(packet);
						SceneManager.getInstance().startLoading((String) null,
								10225);
					}
				} else if (s.equals(GameStrings.checkMoveRemove[1]) || s.equals(GameStrings.itemActions[1][2])) {
					boolean found;
					SceneManager.getInstance();
					// With the popup open the list is always shown; otherwise an empty match list
					// leads to the notice.
					if (SceneManager.findBackpack() != null) {
						self.buildItemList(item.itemId);
						closeSubmenu();
						found = true;
					} else {
						found = self.buildItemList(item.itemId);
					}
					if (!found) {
						SceneManager.getInstance().showNotice(
								"Túi đồ không có Túi đồ.");
					} else {
						self.showMessage("Bảng Túi đồ", 2);
					}
				} else if (s.equals(GameStrings.openAddCheckLabels[0])) {
					Network.sendByteLong((byte) 0,
							self.bagGrid.currentValue());
				} else if (s.equals(GameStrings.addCheckLabels[0]) || s.equals(GameStrings.openAddCheckLabels[1])) {
					// A count of 0 makes useItem use the item's quality or ask for a quantity.
					self.useItem(0);
				} else if (s.equals(GameStrings.sendSellCheckLabels[0])) {
					// Stores the item id for the script runner before passing it handler code 13.
					ChatTarget.targetId = item.itemId;
					GameController.getInstance().scriptRunner
							.handle((byte) 13);
				} else if (s.equals(GameStrings.itemActions[6][0])) {
					// List request whose 10231 reply is confirmed in applyAction mode 1.
					self.showMessage("Bảng PET", 1);
					Network.sendByteLongLong((byte) 0, 0L, 0L);
					self.pendingItemId = item.itemId;
				} else if (s.equals(GameStrings.itemActions[7][0])) {
					long petItemId = item.itemId;
					NetPacket packet;
					(packet = new NetPacket(10232)).writeLong(petItemId);
					Network.sendMessage(packet);
				} else if (s.equals(GameStrings.equipCheckMoveRemoveTrain[4])) {
					NetPacket packet;
					(packet = new NetPacket(10237)).writeLong(itemId);
					Network.sendMessage(packet);
				} else if (s.equals(GameStrings.equipCheckMoveRemoveFinish[4])) {
					SceneManager.getInstance();
					// Yes/no confirmation; the answer returns as action menuActionCode.
					SceneManager.showDialog((MapListener) self,
							"Có Kết thúc tu luyện?", self.menuActionCode,
							(String[]) null);
				} else if (s.equals(GameStrings.repairCheckLabels[0])) {
					NetPacket packet;
					(packet = new NetPacket(10228)).writeLong(itemId);
					Network.sendMessage(packet);
				}
			}
		} else if (action == 9) {
			// Resolves the selected item from the popup's warehouse list when the popup is open,
			// else from the bag selection, and sends its id with -1.
			Item item = null;
			SceneManager.getInstance();
			if (SceneManager.findBackpack() != null) {
				SceneManager.getInstance();
				Backpack backpack = (Backpack) SceneManager.findBackpack();
				int slot = backpack.getSelectedIndex();
				item = this.inventory.getWarehouseItem(slot);
			} else {
				int slot = this.bagGrid.selectedIndex;
				item = this.inventory.getBagItem(slot);
			}
			if (item != null) {
				Network.sendLongInt(item.itemId, -1);
			}
		} else if (action == this.menuActionCode) {
			// Confirmation reply: the target comes from the popup, the bag or the equipped grid,
			// in that order, and a zero id sends nothing.
			Item item = null;
			long target;
			SceneManager.getInstance();
			if (SceneManager.findBackpack() != null) {
				SceneManager.getInstance();
				Backpack backpack = (Backpack) SceneManager.findBackpack();
				int slot = backpack.getSelectedIndex();
				target = (item = this.inventory.getWarehouseItem(slot)) != null ? 
						item.itemId
						: 0L;
			} else if (this.selectedComponent == this.bagGrid) {
				target = this.bagGrid.currentValue();
			} else {
				target = this.itemGrid.currentValue();
			}
			if (target > 0L) {
				long targetId = target;
				NetPacket packet;
				(packet = new NetPacket(10238)).writeByte((byte) 0);
				packet.writeLong(targetId);
				Network.sendMessage(packet);
			}
		}
	}

	// 添加道具
	private void useItem(int index) {
		// index is the requested count; 0 means it is still unknown.
		int count = index;
		Item item = null;
		SceneManager.getInstance();
		if (SceneManager.findBackpack() != null) {
			SceneManager.getInstance();
			Backpack backpack = (Backpack) SceneManager.findBackpack();
			int slot = backpack.getSelectedIndex();
			item = this.inventory.getWarehouseItem(slot);
		} else if (this.selectedComponent == this.bagGrid) {
			item = this.inventory
					.getBagItem(this.bagGrid.selectedIndex);
		}
		if (item != null) {
			// Mode 1 refuses equipped, stackable, training (slot 1, grade 11, flags 1) and
			// occupied (slot 2, grade 2, flags 1) items with a notice.
			if (this.mode == 1) {
				if (item.equipped) {
					SceneManager.getInstance().showNotice(
							"vật phẩm đã gắn không thể thêm.");
					return;
				}
				if (item.stackable) {
					SceneManager.getInstance().showNotice(
							"vật phẩm đã khóa  không thể thêm.");
					return;
				}
				if (item.slot == 1 && item.grade == 11L && item.flags == 1) {
					SceneManager.getInstance().showNotice(
							"Pháp bảo đang tu luyện không thể thêm.");
					return;
				}
				if (item.slot == 2 && item.grade == 2 && item.flags == 1) {
					SceneManager.getInstance().showNotice(
							"Túi càn khôn có PET không thể thêm.");
					return;
				}
			}
			// quality at most 1 fixes the count to it, so quality 0 adds nothing. For larger
			// stacks with no count, mode 2 links the item directly and other modes ask for a
			// number, default and maximum both quality; the answer returns as action 8 and calls
			// this again with that count, e.g. quality 12 then "5" gives count 5.
			if (item.quality <= 1) {
				count = item.quality;
			} else if (count <= 0) {
				if (this.mode == 2) {
					insertItemLink(item);
					return;
				}
				SceneManager.getInstance();
				SceneManager.showDialog(
						this,
						"Hãy nhập số lượng vật phẩm Thêm",
						item.quality, item.quality, -1);
			}
		}
		if (count > 0) {
			// Mode 1 expects the popped scene to be a MailScreen and hands it a new Item built
			// from the selected one plus the count.
			if (this.mode == 1) {
				((MailScreen) SceneManager.getInstance().popScene()).placeItem(
						new Item(item), count);
				return;
			}
			if (this.mode == 2) {
				insertItemLink(item);
			}
		}
	}

	/**
	 * Refreshes the stat labels and bars on every call once onEnter has run, then forwards the
	 * second argument to handleKey before the base pointer handling.
	 */
	public final void onPointer(int x, int y, int width, int height) {
		if (this.tabLabels[0] != null && GameState.player != null) {
			this.tabLabels[0].setText(new StringBuffer().append("")
					.append(GameState.player.skillRange).toString());
			this.tabLabels[1].setText(new StringBuffer().append("")
					.append(GameState.player.actionTicks).toString());
			this.leftInfoBox.setMaxValue(GameState.player.maxHp);
			this.leftInfoBox.setValue(GameState.player.hp);
			this.rightInfoBox.setMaxValue(GameState.player.maxMp);
			this.rightInfoBox.setValue(GameState.player.mp);
		}
		super.handleKey(y);
		super.onPointer(x, y, width, height);
	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);
		// The outline is drawn only while the game reports paused and an index is set.
		if (GameController.getInstance().isPaused0()
				&& this.highlightIndex > -1) {
			if (this.highlightState == 0) {
				ItemList gridA;
				ItemList gridB;
				// Cell position from the index: column = index % columns, row = index / columns;
				// with 5 columns index 7 is column 2, row 1, so x = posX + 2*cellWidth and y =
				// posY + cellHeight plus the scroll height.
				drawHighlight(graphics, (gridA = this.bagGrid).posX
						+ this.bagGrid.getCellWidth()
						* (this.highlightIndex % gridA.columns),
						(gridB = this.bagGrid).posY
								+ this.bagGrid.getCellHeight()
								* (this.highlightIndex / gridB.columns)
								+ this.bagGrid.scrollHeight(),
						this.bagGrid.cellWidth, this.bagGrid.cellHeight);
			} else if (this.highlightState == 2) {
				drawHighlight(graphics, ((UiWidget) this.rightButton).posX,
						((UiWidget) this.rightButton).posY,
						((UiWidget) this.rightButton).width, this.rightButton.height);
			}
		}
	}

	public final void paintOverlay(Graphics graphics) {
		super.paintOverlay(graphics);
		// Repositioned, unmirrored and advanced one frame on each overlay paint.
		this.sidePanel.setPosition(this.panelX, this.panelY);
		Animation panel = this.sidePanel;
		boolean mirrored = false;
		panel.mirrored = mirrored;
		this.sidePanel.drawAll(graphics);
		this.sidePanel.advance();
	}

	public final void destroy() {
		super.destroy();
		// Clearing the singleton and resetting EventHub makes the next open start from new state.
		instance = null;
		if (this.inventory != null) {
			this.inventory.reset();
		}
	}

	public final boolean onPacket(NetPacket packet) {
		switch (packet.opcode) {
		// List reply for a pending two-step use: a count byte, then id and name pairs.
		case 10231: {
			NetPacket packet3 = packet;
			BagScreen self = this;
			ObjectList names = new ObjectList();
			byte count;
			// Zero or negative count closes the list and shows a notice instead of an empty list.
			if ((count = packet3.readByte()) <= 0) {
				self.refreshOptions();
				SceneManager.getInstance().showNotice(
						"Bạn không mang theo PET!");
				break;
			}
			// One extra slot holds pendingItemId; with count 3 the ids go to 0..2 and the source
			// id to 3, matching rows 0..2 of optionList.
			self.itemIds = new long[count + 1];
			for (int i = 0; i < count; i++) {
				long id = packet3.readLong();
				names.add(packet3.readString());
				self.itemIds[i] = id;
			}
			BagScreen self2 = self;
			SceneManager.getInstance();
			// With the popup open it is closed after the source id is stored.
			if (SceneManager.findBackpack() != null) {
				SceneManager.getInstance();
				SceneManager.findBackpack();
				self2.itemIds[self2.itemIds.length - 1] = self2.pendingItemId;
				closeSubmenu();
			} else {
				self2.itemIds[self2.itemIds.length - 1] = self2.pendingItemId;
			}
			ObjectList list = names;
			BagScreen self3 = self;
			self.optionList.clearAll();
			int n = list.size();
			for (int i = 0; i < n; i++) {
				String s = (String) list.get(i);
				self3.optionList.addItem(s);
			}
		}
		}
		// Returns false for every opcode, including 10231.
		return false;
	}

	/**
	 * Stores the capacity, logs the title with full-width digits and resizes the grid's cells to
	 * the capacity.
	 */
	private void updateBagTitle(int used, int capacity) {
		this.bagCapacity = capacity;
		Logger.log(new StringBuffer().append("Túi đồ（")
				.append(GraphicsUtil.toFullWidthString(used)).append("／")
				.append(GraphicsUtil.toFullWidthString(capacity)).append("）")
				.toString());
		this.bagGrid.allocate(capacity);
	}

	private void openItemMenu(Item item) {
		// Records the source grid for later action 4, useItem and confirmation handling.
		this.selectedComponent = this.focusedWidget;
		if (this.mode == 4) {
			// Mode 4: slot 1 items of grade 11 get no menu.
			switch (item.slot) {
			default:
				SceneManager.openActionMenu(this, GameStrings.checkOnly);
				break;
			case 1:
				if (item.grade != 11L) {
					SceneManager.openActionMenu(this, GameStrings.repairCheckLabels);
					break;
				}
				break;
			case 2:
				switch (item.grade) {
				default:
					SceneManager.openActionMenu(this, GameStrings.checkOnly);
					break;
				case 7:
					SceneManager.openActionMenu(this, GameStrings.openCheckLabels);
					break;
				}
				break;
			}
		} else if (this.mode != 1 && this.mode != 2) {
			if (this.mode == 3) {
				switch (item.slot) {
				default:
					if (this.selectedComponent == this.itemGrid) {
						SceneManager.openActionMenu(this, GameStrings.checkOnly);
					} else {
						SceneManager.openActionMenu(this, GameStrings.sendSellCheckLabels);
					}
					break;
				case 2:
					switch (item.grade) {
					default:
						SceneManager.openActionMenu(this, GameStrings.sendSellCheckLabels);
						break;
					case 7:
						SceneManager.openActionMenu(this, GameStrings.openCheckLabels);
						break;
					}
					break;
				}
			} else {
				// Default mode: the label set depends on slot, grade, flags and which grid holds
				// the item.
				switch (item.slot) {
				case 1:
					if (this.selectedComponent == this.itemGrid) {
						if (item.grade == 11L) {
							if (item.flags == 1) {
								SceneManager.openActionMenu(this,
										GameStrings.checkRemoveFinishLabels);
							} else {
								SceneManager.openActionMenu(this,
										GameStrings.checkRemoveTrainLabels);
							}
						} else {
							SceneManager.openActionMenu(this, GameStrings.itemActions[0]);
						}
					} else {
						// Tutorial step: when the state reaches 1 while paused, the same label
						// sets open with an extra 0 argument.
						this.highlightState = advanceState(this.highlightState, 1);
						if (this.highlightState == 1
								&& GameController.getInstance()
										.isPaused0()) {
							if (item.grade == 11L) {
								if (item.flags == 1) {
									SceneManager.openActionMenu(this,
											GameStrings.equipCheckMoveRemoveFinish, 0);
								} else {
									SceneManager.openActionMenu(this,
											GameStrings.equipCheckMoveRemoveTrain, 0);
								}
							} else if (item.flags == 1) {
								SceneManager.openActionMenu(this, GameStrings.checkMoveRemove, 0);
							} else {
								SceneManager.openActionMenu(this, GameStrings.itemActions[1], 0);
							}
						} else if (item.grade == 11L) {
							if (item.flags == 1) {
								SceneManager.openActionMenu(this,
										GameStrings.equipCheckMoveRemoveFinish);
							} else {
								SceneManager.openActionMenu(this,
										GameStrings.equipCheckMoveRemoveTrain);
							}
						} else if (item.flags == 1) {
							SceneManager.openActionMenu(this, GameStrings.checkMoveRemove);
						} else {
							SceneManager.openActionMenu(this, GameStrings.itemActions[1]);
						}
					}
					return;
				case 2:
					// Slot 2 grade 2 with flags other than 0 or 1 opens nothing; slots other than
					// 1 to 4 open nothing either.
					switch (item.grade) {
					case 7:
						SceneManager.openActionMenu(this, GameStrings.itemActions[4]);
						break;
					case 2:
						if (item.flags == 0) {
							SceneManager.openActionMenu(this, GameStrings.itemActions[6]);
						} else if (item.flags == 1) {
							SceneManager.openActionMenu(this, GameStrings.itemActions[7]);
						}
						break;
					case 3:
					case 5:
					case 8:
					case 9:
					case 14:
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
					case 25:
					case 26:
					case 27:
					case 28:
					case 30:
					case 34:
					case 35:
					case 37:
					case 38:
					case 40:
					case 41:
					case 42:
					case 46:
					case 47:
					case 55:
						SceneManager.openActionMenu(this, GameStrings.itemActions[5]);
						break;
					default:
						SceneManager.openActionMenu(this, GameStrings.itemActions[3]);
					}
					break;
				case 3:
					SceneManager.openActionMenu(this, GameStrings.itemActions[5]);
					break;
				case 4:
					SceneManager.openActionMenu(this, GameStrings.itemActions[5]);
					break;
				default:
				}
			}
		} else {
			// Modes 1 and 2 offer adding or checking; mode 2 uses its own label sets.
			switch (item.slot) {
			default:
				if (this.mode == 2) {
					SceneManager.openActionMenu(this, GameStrings.addCheckPairAlt);
				} else if (this.selectedComponent == this.itemGrid) {
					SceneManager.openActionMenu(this, GameStrings.checkOnly);
				} else {
					SceneManager.openActionMenu(this, GameStrings.addCheckLabels);
				}
				break;
			case 2:
				switch (item.grade) {
				default:
					if (this.mode == 2) {
						SceneManager.openActionMenu(this, GameStrings.addCheckPairAlt);
					} else {
						SceneManager.openActionMenu(this, GameStrings.addCheckLabels);
					}
					break;
				case 7:
					if (this.mode == 2) {
						SceneManager.openActionMenu(this, GameStrings.openAddCheckLabels);
					} else {
						SceneManager.openActionMenu(this, GameStrings.openCheckLabels);
					}
					break;
				}
				break;
			}
		}
	}

	/**
	 * Returns null when the widget is none of the three grids or has no selection.
	 */
	private Item findItemAt(UiWidget widget) {
		Item item = null;
		if (widget == this.bagGrid && this.bagGrid.hasSelection()) {
			item = this.inventory.findBagById(this.bagGrid.currentValue());
		} else if (widget == this.itemGrid && this.itemGrid.hasSelection()) {
			item = this.inventory.findEquippedById(this.itemGrid.currentValue());
		} else if (widget == this.petGrid && this.petGrid.hasSelection()) {
			ItemList pet;
			// Secondary slots are matched by id plus the selected entry's count, or 0 when that
			// cell is empty.
			item = this.inventory.findSlotById(this.petGrid.currentValue(),
					((pet = this.petGrid).items[pet.selectedIndex] == null ? 
							0
							: pet.items[pet.selectedIndex].count));
		}
		return item;
	}

	private void handleSelection() {
		Item item = null;
		// Does nothing in the equip scene; grids of type 9 other than petGrid open the item menu
		// and type 4 widgets confirm the list.
		if (!SceneManager.getInstance().isInEquipScene()) {
			if (this.focusedWidget.type == 9
					&& this.focusedWidget != this.petGrid) {
				if ((item = findItemAt(this.focusedWidget)) != null) {
					openItemMenu(item);
				}
			} else if (this.focusedWidget.type == 4) {
				applyAction();
			}
		}
	}

	/**
	 * mode becomes messageMode, which picks the request applyAction sends.
	 */
	private void showMessage(String text, int mode) {
		this.messageMode = mode;
		setWidgetVisible(84021, true);
		showWidget(84017);
		LabeledButton box = this.messageBox;
		String text1 = text;
		box.label = text1;
		// Box height is twice the gap down to the list plus the list height, e.g. box posY 40,
		// list posY 60, height 100 gives 140.
		this.messageBox.height = ((this.optionList.posY - this.messageBox.posY) << 1)
				+ this.optionList.height;
		LabeledButton messageBoxRef = this.messageBox;
		int alignment = 17;
		messageBoxRef.labelAlign = alignment;
	}

	/**
	 * Hides the list and its box and returns focus to the bag grid; itemIds is kept.
	 */
	private void refreshOptions() {
		hideWidget(84021);
		hideWidget(84017);
		focusWidget(this.bagGrid.index);
	}

	/**
	 * Rebuilds the option list and itemIds; returns true only when the no-popup branch adds at
	 * least one row.
	 */
	private boolean buildItemList(long selectedId) {
		boolean found = false;
		this.itemIds = null;
		this.optionList.clearAll();
		SceneManager.getInstance();
		// Popup form: row 0 is a header with id 0, matches fill 1..n and the last slot is
		// selectedId; with two matches itemIds is [0, id1, id2, selectedId]. This branch returns
		// false.
		if (SceneManager.findBackpack() != null) {
			this.optionList.addItem(new StringBuffer()
					.append(RichTextLayout.colorTag(3)).append("Túi đồ（")
					.append(this.inventory.getBagCount()).append("/")
					.append(this.bagCapacity).append(")").toString());
			ObjectList list = this.inventory.findMatchingItems(this.bagGrid
					.currentValue());
			this.itemIds = new long[list.size() + 2];
			this.itemIds[0] = 0L;
			for (int i = 0; i < list.size(); i++) {
				Item item = (Item) list.get(i);
				// Display text is a link tag of the item's power followed by the name up to the
				// first "ξ".
				String s = new StringBuffer()
						.append(RichTextLayout
								.linkTag(new StringBuffer().append("")
										.append(item.power).toString()))
						.append(item.name.substring(0, item.name.indexOf("ξ")))
						.toString();
				this.optionList.addItem(s);
				this.itemIds[i + 1] = item.itemId;
			}
			this.itemIds[this.itemIds.length - 1] = selectedId;
		} else if (this.selectedComponent == this.bagGrid) {
			ObjectList list = this.inventory.findMatchingItems(0L);
			this.itemIds = new long[list.size() + 1];
			for (int i = 0; i < list.size(); i++) {
				Item item = (Item) list.get(i);
				String s = new StringBuffer()
						.append(RichTextLayout
								.linkTag(new StringBuffer().append("")
										.append(item.power).toString()))
						.append(item.name.substring(0, item.name.indexOf("ξ")))
						.toString();
				this.optionList.addItem(s);
				this.itemIds[i] = item.itemId;
				found = true;
			}
			this.itemIds[this.itemIds.length - 1] = selectedId;
		}
		return found;
	}

	private void applyAction() {
		// The list is closed before sending, and a null itemIds ends here.
		refreshOptions();
		if (this.itemIds == null) {
			return;
		}
		switch (this.messageMode) {
		case 1:
			// Mode 1: byte 1, chosen row's id, then source id.
			Network.sendByteLongLong((byte) 1,
					this.itemIds[this.optionList.getSelectedIndex()],
					this.itemIds[this.itemIds.length - 1]);
			break;
		case 2:
			// Mode 2: packet 10229 carries source then chosen id, with loading keyed to 10226.
			if (this.itemIds.length > 0) {
				long petId = this.itemIds[this.itemIds.length - 1];
				long optionId = this.itemIds[this.optionList.getSelectedIndex()];
				NetPacket packet;
				(packet = new NetPacket(10229)).writeLong(petId);
				packet.writeLong(optionId);
				Network.sendMessage(packet);
				SceneManager.getInstance().startLoading((String) null, 10226);
			}
			break;
		case 3:
			// Mode 3: source id, type 6, then chosen id.
			Network.sendLongByteLongTyped(this.itemIds[this.itemIds.length - 1],
					(byte) 6,
					this.itemIds[this.optionList.getSelectedIndex()]);
			break;
		case 4:
			// Mode 4: remembered petType, source id, chosen id and true.
			Network.sendByteLongLongBool(this.petType,
					this.itemIds[this.itemIds.length - 1],
					this.itemIds[this.optionList.getSelectedIndex()], true);
		}
	}

	// Closes the Backpack popup the bag was picking from.
	private static void closeSubmenu() {
		SceneManager.closeActive(SceneManager.findBackpack());
	}
}
