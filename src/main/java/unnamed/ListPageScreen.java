/*
 * Shows server-provided records one page at a time, with an action menu whose entries send
 * requests tied to the selected record, plus a secondary item panel filled from a 10501 reply. The
 * server counts pages from 1 while pageIndex counts from 0, so each outgoing page adds 1 and each
 * 10500 reply subtracts it. A 10500 page is turned by onPacket into the list rows and the page
 * label. selectedComponent saves focus before a menu or the panel opens, so confirmSelection can
 * restore it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListPageScreen extends Screen {
	public static ListPageScreen instance;
	private InfoLabel pageLabel;
	private ItemList wallet;
	private GameCanvas itemList;
	/**
	 * Zero-based; movePage and onPacket keep it between 0 and pageCount-1.
	 */
	private byte pageIndex;
	private byte pageCount = 1;
	private UiWidget selectedComponent;
	/**
	 * Each record is four strings: three display columns, then the id in decimal.
	 */
	private ObjectList records = new ObjectList();
	private EventHub itemCache;

	public final void onEnter() {
		Logger.log("Sinh hoạt");
		itemCache = EventHub.getInstance();
		this.findWidget(34003);
		this.pageLabel = (InfoLabel) this.findWidget(34006);
		this.wallet = (ItemList) this.findWidget(34008);
		this.itemList = (GameCanvas) this.findWidget(34004);
		super.onEnter();
	}

	public final void onPointer(int eventType, int keyCode, int x, int y) {
		// Page keys are handled before the base class sees the key.
		this.movePage(keyCode);
		super.handleKey(keyCode);
		super.onPointer(eventType, keyCode, x, y);
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void onEvent(int command, UiWidget source) {
		if(source == this.leftButton) {
			this.showOptions();
		} else {
			if(source == this.rightButton) {
				// The right button leaves to scene 20 while the item panel is hidden, and only
				// closes the panel while it is shown.
				if(!this.wallet.visible) {
					SceneManager.getInstance().showScene(20);
				} else {
					this.confirmSelection();
				}
			} else if(command == 1) {
				this.showOptions();
			} else if(command == 2) {
				this.showOptions();
			} else if(command == 4) {
				ListMenu menu = (ListMenu)source;
				String choice;
				// The menu choice is matched by its text against territoryActions, so the reduced
				// menus chosen in showOptions must hold the same strings.
				if((choice = menu.getSelectedItem()).equals(GameStrings.territoryActions[0])) {
					long selectedId = this.getSelectedId();
					NetPacket packet;
					(packet = new NetPacket(10501)).writeLong(selectedId);
					Network.sendMessage(packet);
					SceneManager.getInstance().startLoading((String)null, 10501);
				} else if(choice.equals(GameStrings.territoryActions[1])) {
					// Pages go out 1-based: a pageIndex of 2 sends 3.
					byte page = (byte)(this.pageIndex + 1);
					long selectedId = this.getSelectedId();
					NetPacket packet;
					(packet = new NetPacket(10503)).writeByte(page);
					packet.writeLong(selectedId);
					Network.sendMessage(packet);
					SceneManager.getInstance().startLoading((String)null, 10500);
				} else {
					long selectedId;
					if(choice.equals(GameStrings.territoryActions[2])) {
						// An id of 0 means there is no record to act on, so these requests are
						// skipped.
						if((selectedId = this.getSelectedId()) > 0L) {
							NetPacket packet;
							(packet = new NetPacket(10504)).writeLong(selectedId);
							Network.sendMessage(packet);
							SceneManager.getInstance().startLoading((String)null, 10504);
						}
					} else if(choice.equals(GameStrings.territoryActions[3])) {
						byte page = (byte)(this.pageIndex + 1);
						NetPacket packet;
						(packet = new NetPacket(10505)).writeByte(page);
						Network.sendMessage(packet);
						SceneManager.getInstance().startLoading((String)null, 10500);
					} else if(choice.equals(GameStrings.territoryActions[5])) {
						this.movePage(15);
					} else if(choice.equals(GameStrings.territoryActions[6])) {
						this.movePage(16);
					} else if(choice.equals(GameStrings.territoryActions[4]) && (selectedId = this.getSelectedId()) > 0L) {
						byte page = (byte)(this.pageIndex + 1);
						NetPacket packet;
						(packet = new NetPacket(10507)).writeLong(selectedId);
						packet.writeByte(page);
						Network.sendMessage(packet);
						SceneManager.getInstance().startLoading((String)null, 10500);
					}
				}
			}
		}

	}

	public final boolean onPacket(NetPacket packet) {
		switch(packet.opcode) {
			case 10500:
				this.records.clear();
				// The reply holds the page count, the 1-based current page and the record count,
				// then an id and three strings for each record.
				this.pageCount = packet.readByte();
				this.pageIndex = packet.readByte();
				// Converted to zero-based and clamped, so a reply page of 0 still shows as the
				// first page.
				--this.pageIndex;
				if(this.pageIndex < 0) {
					this.pageIndex = 0;
				}

				byte count = packet.readByte();

				for(int i = 0; i < count; ++i) {
					long id = packet.readLong();
					String first = packet.readString();
					String second = packet.readString();
					String third = packet.readString();
					this.records.add(new String[]{first, second, third, "" + id});
				}

				this.rebuildItems();
				this.pageLabel.setText(new StringBuffer().append(this.pageIndex + 1).append("/").append(this.pageCount).append("Trang").toString());
				return true;
			case 10501:
				this.readRecords(packet);
				// Remembers the focused widget so confirmSelection can return to it when the panel
				// closes.
				this.selectedComponent = this.focusedWidget;
				this.setWidgetVisible(34008, true);
				this.showWidget(34007);
				this.refreshList();
				return true;
			case 10502:
				// Handled with no action; unknown opcodes return false instead.
				return true;
			default:
				return false;
		}
	}

	private void readRecords(NetPacket packet) {
		this.itemCache.clearItems();
		// The leading long is read only to skip it.
		packet.readLong();
		// The count is read as unsigned, so a byte of -56 gives 200 items.
		short count = (short)((short)packet.readByte() & 255);

		for(int i = 0; i < count; ++i) {
			long itemId = packet.readLong();
			short power = packet.readShort();
			byte quality = packet.readByte();
			String name = packet.readString();
			// Only id, power, quality and name come from the packet; the other fields are fixed at
			// 0 or false.
			Item item = new Item(itemId, (byte)0, power, quality, name, (byte)0, (byte)0, (byte)0, false, false);
			this.itemCache.addBagItem(item);
		}

	}

	public final void destroy() {
		super.destroy();
		instance = null;
		if(this.itemCache != null) {
			this.itemCache.reset();
		}

	}

	private long getSelectedId() {
		long id = 0L;
		if(this.records.size() > 0) {
			// The index comes from the item list, whose rows rebuildItems creates in record order.
			String[] record = (String[])this.records.get(this.itemList.getSelectedIndex());
			id = Long.parseLong(record[3]);
		}

		return id;
	}

	private void movePage(int keyCode) {
		// Ignored while the item panel is open.
		if(!this.wallet.visible) {
			if(keyCode == 15) {
				--this.pageIndex;
				// At the first page, key 15 leaves pageIndex at 0 but still re-requests that page
				// when pageCount isn't 1.
				if(this.pageIndex < 0) {
					this.pageIndex = 0;
				}

				if(this.pageCount != 1) {
					this.requestPage();
					return;
				}
			} else if(keyCode == 16) {
				++this.pageIndex;
				// Clamped at the last page: with a pageCount of 3, pageIndex stays at 2.
				if(this.pageIndex == this.pageCount) {
					this.pageIndex = (byte)(this.pageCount - 1);
				}

				if(this.pageCount != 1) {
					this.requestPage();
					return;
				}
			}
		}

	}

	private void confirmSelection() {
		this.focusedWidget = this.selectedComponent;
		// Requires selectedComponent, which showOptions or the 10501 handler sets before the panel
		// opens.
		this.focusWidget(this.selectedComponent.index);
		this.hideWidget(34008);
		this.hideWidget(34007);
	}

	private void refreshList() {
		this.wallet.clearItems();
		// The panel is enlarged only when the cache holds more than 40 items.
		if(this.itemCache.getBagCount() > 40) {
			this.wallet.allocate(this.itemCache.getBagCount());
		}

		for(int i = 0; i < this.itemCache.getBagCount(); ++i) {
			Item item;
			if((item = this.itemCache.getBagItem(i)) != null) {
				// A null item leaves its slot unset rather than shifting later items.
				this.wallet.setItem(i, item.itemId, item.power, item.quality, item.getColor(), item.renderName());
			}
		}

	}

	private void rebuildItems() {
		this.itemList.clearItems();
		this.itemList.resetSelection();
		ItemCell[] cells = new ItemCell[this.records.size()];
		// Alignment for each display column; the id column is left out of the text array.
		int[] alignments = new int[]{0, 2, 1};

		for(int i = 0; i < cells.length; ++i) {
			cells[i] = new ItemCell(this.itemList.width - 10, 0, 0, -1);
			String[] record;
			String[] texts = new String[(record = (String[])this.records.get(i)).length - 1];
			if(record != null) {
				for(int column = 0; column < record.length - 1; ++column) {
					if(record[column] != null) {
						texts[column] = new StringBuffer().append(RichTextLayout.alignTag(alignments[column])).append(record[column]).toString();
					}
				}

				cells[i].setColumns(texts, new int[]{8, -10});
				cells[i].itemId = 16777215;
			}
		}

		for(int i = 0; i < cells.length; ++i) {
			this.itemList.addItem(cells[i]);
		}

	}

	private void showOptions() {
		if(this.wallet.visible) {
			// The item panel is open: submit the chosen item for the selected entry
			if(this.wallet.currentValue() > 0L) {
				NetPacket packet;
				(packet = new NetPacket(10502)).writeByte((byte)(this.pageIndex + 1));
				packet.writeLong(this.getSelectedId());
				packet.writeLong(this.wallet.currentValue());
				Network.sendMessage(packet);
				SceneManager.getInstance().startLoading((String)null, 10500);
				this.confirmSelection();
			}
		} else {
			String[] actions = GameStrings.territoryActions;
			if(this.records.size() > 0) {
				// On the first page the no-previous menu wins, so a single page also gets it; the
				// last page gets the no-next menu; an empty list offers claimLabel instead.
				if(this.pageIndex == 0) {
					actions = GameStrings.territoryActionsNoPrev;
				} else if(this.pageIndex == this.pageCount - 1) {
					actions = GameStrings.territoryActionsNoNext;
				}
			} else {
				actions = GameStrings.claimLabel;
			}

			this.selectedComponent = this.focusedWidget;
			SceneManager.openActionMenu(this, actions);
		}

	}

	private void requestPage() {
		// Nothing is requested while the list is empty.
		if(this.records.size() > 0) {
			NetPacket packet;
			(packet = new NetPacket(10500)).writeByte((byte)(this.pageIndex + 1));
			Network.sendMessage(packet);
			SceneManager.getInstance().startLoading((String)null, 10500);
		}

	}
}
