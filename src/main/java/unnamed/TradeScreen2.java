/*
 * Shows a paged list of trade entries received in 10340, 10342 or 10348 packets; the opcode sets
 * tradeMode, which decides the action menu and the requests sent. For each reply, onPacket
 * rebuilds the list widgets and the parallel arrays itemKinds, itemIds, itemLines and hasPrice,
 * which are indexed by the item list's selected index. Paging through the page label, or with
 * events 29 and 30, requests the new page. Menu actions send removal, receive, bid or buy packets
 * for the selected entry. Modes 1 and 2 add a tab list whose selected index is sent with page
 * requests.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TradeScreen2 extends Screen {
	private static TradeScreen2 instance;

	private ScrollableTabList tabList;
	private GameCanvas itemList;
	private BackgroundView pageLabel;

	private byte[] itemKinds = null;
	private long[] itemIds = null;
	private String[][] itemLines = null;
	private byte[] hasPrice;

	private byte category;
	private byte page, pageCount;
	/** 0、1、2 分别对应封包 10340、10342、10348 */
	private byte tradeMode;
	private String[] menuItems = GameStrings.removeCheckActions;
	private String[] typeActions = GameStrings.receiveCheckActions;
	private String[] auctionMenu = GameStrings.auctionActions;
	private String priceLabel;

	public String targetName;
	public int targetId;
	public byte targetLevel;
	public byte targetFlags;
	public byte targetSlot;
	
	/**
	 * Creates the shared instance on first use; destroy clears it, so the next call makes a new
	 * screen.
	 */
	public static TradeScreen2 getInstance() {
		if (instance == null) {
			instance = new TradeScreen2();
		}
		return instance;
	}

	public void onEnter() {
		super.onEnter();
		itemList = (GameCanvas) findWidget(87003);
		pageLabel = (BackgroundView) findWidget(87006);
		// Widens the page label by 10 and shows 1/1 until the first list reply sets the real page.
		pageLabel.setSize(pageLabel.width + 10, pageLabel.height);
		pageLabel.cursorEnabled = true;
		pageLabel.setLabel("1/1");
	}

	public void onPointer(int mx, int my, int mw, int mh) {
		// Page and tab handling runs before the base class handles the same input.
		handleInput(mx, my, mw, mh);
		super.handleKey(my);
		super.onPointer(mx, my, mw, mh);
	}

	private void handleInput(int mx, int my, int mw, int mh) {
		// When a tab list exists, focus is off the page label and my is 15 or 16, the input goes
		// to the tab list (the second branch). Otherwise 15 and 16 page backward and forward, but
		// only while the page label has focus.
		if (tabList == null || focusedWidget == pageLabel || (my != 15 && my != 16)) {
			if (focusedWidget == pageLabel) {
				if (my == 15) {
					// Pages count from 1 here. Going back from page 1 clamps to 1, shows a notice
					// and sends nothing.
					page--;
					if (page <= 0) {
						page = 1;
						SceneManager.getInstance().showNotice("trang 1 hiện tại");
						return;
					}
					if (tabList != null) {
						// Mode 2 resends the stored target fields with the new page; mode 1 sends
						// the selected tab and the page. Without a tab list, the page and category
						// are sent.
						if (tradeMode == 2) {
							Network.sendStringIntBytes(targetName, targetId, targetLevel, targetFlags, page, targetSlot);
							return;
						}
						Network.sendByteByteTyped((byte) tabList.getSelectedIndex(), page);
						return;
					}
					Network.sendByteByte(page, category);
					return;
				} else if (my == 16) {
					page++;
					// Moving past pageCount clamps to pageCount, shows a notice and sends no
					// request.
					if (page > pageCount) {
						page = pageCount;
						SceneManager.getInstance().showNotice("trang cuối  hiện tại");
						return;
					}
					if (tabList != null) {
						if (tradeMode == 2) {
							Network.sendStringIntBytes(targetName, targetId, targetLevel, targetFlags, page, targetSlot);
							return;
						}
						Network.sendByteByteTyped((byte) tabList.getSelectedIndex(), page);
						return;
					}
					Network.sendByteByte(page, category);
					return;
				}
			}
		} else if (focusedWidget == itemList) {
			// Switching tabs from the item list resets the selection and requests page 1 of the
			// new tab.
			tabList.onBoundsChanged(mx, my, mw, mh);
			itemList.resetSelection();
			Network.sendByteByteTyped((byte) tabList.getSelectedIndex(), (byte) 1);
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
	}

	public void onEvent(int event, UiWidget widget) {
		if (event == 1) {
			showActionMenu();
			return;
		} else if (event == 9) {
			byte categoryId = category;
			// Event 9 is the code given to the confirmation dialog for auctionActions[1]; it sends
			// 10345 with the category and the selected entry id.
			long itemId = itemIds[itemList.getSelectedIndex()];
			NetPacket packet = new NetPacket(10345);
			packet.writeByte(categoryId);
			packet.writeLong(itemId);
			Network.sendMessage( packet);
			return;
		} else if (event == 8) {
			// Event 8 comes from the amount dialogs opened with code 8. The widget's label is
			// parsed as the price, so non-numeric text throws NumberFormatException.
			int price = Integer.parseInt(((BackgroundView) widget).label);
			byte categoryId = category;
			long itemId = itemIds[itemList.getSelectedIndex()];
			NetPacket packet = new NetPacket(10344);
			packet.writeByte(categoryId);
			packet.writeInt(price);
			packet.writeLong(itemId);
			Network.sendMessage( packet);
			return;
		} else if (widget == leftButton) {
			showActionMenu();
			return;
		} else if (widget == rightButton) {
			SceneManager.getInstance().showScene(20);
			return;
		} else if (event == 4) {
			// Actions are told apart by string equality with entries of the GameStrings arrays, so
			// the menu must be built from those same arrays, as showActionMenu does.
			ListMenu menu = (ListMenu) widget;
			String action = menu.getSelectedItem();
			TradeScreen2 screen = this;
			if (action.equals(GameStrings.removeCheckActions[0])) {
				long itemId = screen.itemIds[screen.itemList.getSelectedIndex()];
				NetPacket packet = new NetPacket(10346);
				packet.writeLong(itemId);
				Network.sendMessage( packet);
				return;
			} else if (action.equals(GameStrings.auctionActions[0])) {
				// A hasPrice of 0 opens the amount dialog with the player's coins and 1 opens it
				// with gold; any other value opens nothing.
				if (screen.hasPrice[screen.itemList.getSelectedIndex()] == 0) {
					SceneManager.getInstance().showDialog(instance, "Hãy nhập số lượng Tiền đồng:", GameState.player.coins, 8);
					return;
				} else if (screen.hasPrice[screen.itemList.getSelectedIndex()] == 1) {
					SceneManager.getInstance().showDialog(instance, "Hãy nhập số lượng Nguyên bản:", GameState.player.gold, 8);
					return;
				}
			} else if (action.equals(GameStrings.receiveCheckActions[0])) {
				long itemId = screen.itemIds[screen.itemList.getSelectedIndex()];
				NetPacket packet = new NetPacket(10347);
				packet.writeLong(itemId);
				Network.sendMessage( packet);
				return;
			} else if (action.equals(GameStrings.receiveCheckActions[1])) {
				long itemId = screen.itemIds[screen.itemList.getSelectedIndex()];
				byte kind = screen.itemKinds[screen.itemList.getSelectedIndex()];
				// Only this action shows a loading state, which waits for the 10343 reply.
				NetPacket packet = new NetPacket(10343);
				packet.writeByte(kind);
				packet.writeLong(itemId);
				Network.sendMessage( packet);
				SceneManager.getInstance().startLoading((String) null, 10343);
				return;
			} else if (action.equals(GameStrings.auctionActions[1])) {
				SceneManager.getInstance().showDialog((MapListener) instance, "Có Xác nhận không mặc cả Giá Mua Vật phẩm này?", 9, (String[]) null);
				return;
			} else if (action.equals(GameStrings.auctionActions[3])) {
				// Stores the category and page in the ChatTarget statics before running script
				// command 14.
				ChatTarget.kind = screen.category;
				ChatTarget.page = screen.page;
				GameController.getInstance().scriptRunner.handle((byte) 14);
				return;
			}
			return;
		} else if (event == 13) {
			// Event 13 reloads page 1 of the currently selected tab.
			Network.sendByteByteTyped((byte) tabList.getSelectedIndex(), (byte) 1);
			return;
		} else if (event == 29) {
			// Events 29 and 30 reuse the key path with my set to 15 and 16, for the previous and
			// next page.
			handleInput(-1, 15, -1, -1);
			return;
		} else if (event == 30) {
			handleInput(-1, 16, -1, -1);
			return;
		}
	}

	private void showActionMenu() {
		// No menu opens for an empty list, or while SceneManager reports the equip scene.
		if (itemList.getItem(0) != null) {
			if (!SceneManager.getInstance().isInEquipScene()) {
				TradeScreen2 screen = this;
				if (tradeMode == 0) {
					int itemIndex = screen.itemList.getSelectedIndex();
					// In mode 0 the menu follows the entry kind: 0 gives the removal menu, 1 to 4
					// give the receive menu, and other kinds give none. Modes 1 and 2 always get
					// the auction menu.
					switch (screen.itemKinds[itemIndex]) {
						case 0:
							SceneManager.openActionMenu(screen, screen.menuItems);
							return;
						case 1:
						case 2:
						case 3:
						case 4:
							SceneManager.openActionMenu(screen, screen.typeActions);
							return;
					}
				} else {
					SceneManager.openActionMenu(screen, screen.auctionMenu);
					return;
				}
			}
		}
	}

	public boolean onPacket(NetPacket packet) {
		switch (packet.opcode) {
			case 10340:
			case 10342:
			case 10348:
				TradeScreen2 screen = this;
				if (packet.opcode != 10340) {
					if (packet.opcode == 10348) {
						screen.tradeMode = 2;
					} else {
						screen.tradeMode = 1;
					}
				} else {
					screen.tradeMode = 0;
				}

				screen.category = packet.readByte();
				screen.pageCount = packet.readByte();
				screen.page = packet.readByte();
				// The item count is a signed byte, so there are at most 127 entries; a count of
				// zero or less sets all four arrays to null.
				byte itemCount = packet.readByte();
				if (itemCount <= 0) {
					screen.itemKinds = null;
					screen.itemIds = null;
					screen.itemLines = null;
					screen.hasPrice = null;
				} else {
					screen.itemKinds = new byte[itemCount];
					screen.itemIds = new long[itemCount];
					screen.itemLines = new String[itemCount][];
					screen.hasPrice = new byte[itemCount];

					for (int i = 0; i < itemCount; ++i) {
						// Only 10340 entries carry a kind byte and only 10342 or 10348 entries
						// carry the price flag, so the array a mode does not read stays all zero.
						if (packet.opcode == 10340) {
							screen.itemKinds[i] = packet.readByte();
						}

						screen.itemIds[i] = packet.readLong();
						String tooltip = packet.readString();
						// Each tooltip is split on the separator into lines, and each line becomes
						// one line of that entry's TextListView.
						screen.itemLines[i] = Painter.splitString(tooltip, "ξ");
						if (packet.opcode == 10342 || packet.opcode == 10348) {
							screen.hasPrice[i] = packet.readByte();
						}
					}
				}

				byte savedItemCount = itemCount;
				TradeScreen2 screen2 = screen;
				// The focus from before the rebuild is saved so that page-label focus can be
				// restored at the end.
				UiWidget focusedWidget = screen.focusedWidget;
				if (screen2.tradeMode == 1) {
					screen2.priceLabel = "购买";
				} else if (screen2.category == 2) {
					screen2.priceLabel = "竞拍物";
				} else {
					screen2.priceLabel = "拍卖物";
				}

				screen2.titleWidget.onText(screen2.priceLabel);
				int tabListHeight = 0;
				// The tab list is looked up, shown and filled only the first time. tabListHeight
				// is non-zero only then, so the item list shifts down by one tab height once.
				if (screen2.tradeMode == 1 || screen2.tradeMode == 2) {
					if (screen2.tabList == null) {
						screen2.tabList = (ScrollableTabList) screen2.findWidget(87005);
						screen2.showWidget(87005);
						screen2.tabList.setItems(GameStrings.equipPetOther);
						tabListHeight = screen2.tabList.getItemHeight();
					}
				} else {
					// Mode 0 drops the tab list reference, which also makes handleInput send page
					// and category requests.
					screen2.tabList = null;
				}

				TextListView[] itemWidgets = new TextListView[savedItemCount];

				for (int i = 0; i < itemWidgets.length; ++i) {
					itemWidgets[i] = new TextListView(screen2.itemList.width - 20,
							Resources.fontHeight * screen2.itemLines[i].length, 0, -1);
					itemWidgets[i].setLines(screen2.itemLines[i]);
				}

				screen2.itemList.clearItems();

				for (int i = 0; i < itemWidgets.length; ++i) {
					screen2.itemList.addItem(itemWidgets[i]);
				}

				screen2.focusWidget(87003);
				screen2.itemList.setBounds(screen2.itemList.posX, screen2.itemList.posY + tabListHeight, -1, -1);
				// With tabs present, the navigation ids link the tab list down to the item list
				// and the item list up to the tab list, when at least one entry exists.
				if (screen2.tabList != null) {
					clearImageIds(screen2.tabList);
					clearImageIds(screen2.itemList);
					screen2.focusWidget(screen2.tabList.downImageId);
					if (screen2.itemList.getItem(0) != null) {
						screen2.tabList.downImageId = screen2.itemList.index;
						screen2.itemList.upImageId = screen2.tabList.index;
					}
				}

				// A positive pageCount shows page/pageCount as sent. Otherwise both numbers are
				// shown one higher, so page 0 of 0 reads 1/1.
				if (screen2.pageCount > 0) {
					screen2.pageLabel.setLabel(new StringBuffer().append(screen2.page).append("/").append(screen2.pageCount).toString());
				} else {
					screen2.pageLabel.setLabel(new StringBuffer().append(screen2.page + 1).append("/").append(screen2.pageCount + 1).toString());
				}

				if (screen2.itemList.getItem(0) != null) {
					// A non-empty list links the item list and page label for up and down movement
					// and puts the label in click group 0.
					screen2.itemList.downImageId = screen2.pageLabel.index;
					screen2.pageLabel.upImageId = screen2.itemList.index;
					screen2.pageLabel.setClickGroup(0);
				} else if (screen2.category == 1 && screen2.itemList.getItem(0) == null) {
					clearImageIds(screen2.itemList);
				}

				if (screen2.tabList != null) {
					screen2.focusWidget(screen2.tabList.index);
				}

				// Focus goes to the tab list when one exists, but a page label that had focus
				// before the reply keeps it.
				if (focusedWidget != null && focusedWidget == screen2.pageLabel) {
					screen2.focusWidget(screen2.pageLabel.index);
				}
				break;
		}

		// Returns false for every opcode, including the three handled above.
		return false;
	}

	/**
	 * Sets all four navigation ids to -1, which unlinks the widget from its neighbours.
	 */
	private static void clearImageIds(UiWidget widget) {
		widget.leftImageId = -1;
		widget.rightImageId = -1;
		widget.upImageId = -1;
		widget.downImageId = -1;
	}

	public void destroy() {
		super.destroy();
		instance = null;
	}
}
