/*
 * Runs a tabbed shop: each tab of itemGrid has its own ObjectList of items, shown in the shop grid
 * (selectedItem) beside the player's bag (bagItem). Opcode 10269 refills the current tab, and any
 * packet passed in redraws the shop grid and returns true. Selecting an item opens an option menu
 * whose choices send buy, inspect or market requests. Buying goes from the menu through a quantity
 * dialog (event 8) and a confirmation (event 9), which sends opcode 10268. Gold and coin labels
 * are refreshed on every pointer input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopPage extends Screen {
    public static ShopPage instance;
    private byte shopMode;
    private ItemList selectedItem;
    private ItemList bagItem;
    private NumberLabel[] itemSlots = new NumberLabel[2];
    private ScrollableTabList itemGrid;
    private InfoLabel[] buttons = new InfoLabel[2];
    private EventHub inventory;
    private ObjectList[] itemLists;
    private UiWidget pendingTarget;
    private byte buyQuantity;

    public final void onEnter() {
        this.inventory = EventHub.getInstance();
        this.inventory.setListener(this);
        this.selectedItem = (ItemList)this.findWidget(35006);
        this.bagItem = (ItemList)this.findWidget(35007);
        this.itemGrid = (ScrollableTabList)this.findWidget(35003);
        this.itemGrid.setItems(GameStrings.buyCheckDeposit);
        // One item list per tab, so currentItemList() can index them by the selected tab.
        this.itemLists = new ObjectList[this.itemGrid.items != null ? this.itemGrid.items.length : 0];

        int i;
        for(i = 0; i < this.itemLists.length; ++i) {
            this.itemLists[i] = new ObjectList();
        }

        for(i = 0; i < this.itemSlots.length; ++i) {
            // Widgets 35010 and 35011 show gold and coins; 35013 and 35014 act as tab-step buttons
            // in onEvent.
            this.itemSlots[i] = (NumberLabel)this.findWidget(i + 35010);
        }

        for(i = 0; i < this.buttons.length; ++i) {
            this.buttons[i] = (InfoLabel)this.findWidget(i + 35013);
        }

        super.onEnter();
    }

    public final void onPointer(int action, int key, int pointerX, int pointerY) {
        if (this.itemSlots[0] != null) {
            this.itemSlots[0].setText("" + GameState.player.gold);
            this.itemSlots[1].setText("" + GameState.player.coins);
        }

        boolean handled = false;
        // Keys 11 and 12 are turned into keys 15 and 16 for the tab strip and are not passed to
        // the base screen.
        if (key == 11) {
            this.itemGrid.onBoundsChanged(action, 15, pointerX, pointerY);
            handled = true;
        } else if (key == 12) {
            this.itemGrid.onBoundsChanged(action, 16, pointerX, pointerY);
            handled = true;
        }

        if (!handled) {
            super.handleKey(key);
            super.onPointer(action, key, pointerX, pointerY);
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onEvent(int event, UiWidget source) {
        if (source == this.leftButton) {
            this.onInteract();
        } else if (source == this.rightButton) {
            SceneManager.getInstance().showScene(20);
        } else {
            // Event 2 opens the item menu for the warehouse entry whose id is the list's current
            // value, but only when a backpack scene exists; otherwise it acts like the left
            // button.
            if (event == 2) {
                SceneManager.getInstance();
                if (SceneManager.findBackpack() == null) {
                    this.onInteract();
                    return;
                }

                ItemList list = (ItemList)source;
                Item item = this.inventory.findWarehouseById(list.currentValue());
                this.showItemMenu(item);
                return;
            }

            String choice;
            if (event == 4) {
                ListMenu menu = (ListMenu)source;
                ShopPage page = this;
                if ((choice = menu.getSelectedItem()).equals(GameStrings.openCheckSimple[0])) {
                    // buyQuantity is cleared first so a confirmation without a fresh quantity
                    // sends nothing.
                    page.buyQuantity = 0;
                    ItemList shopList = page.selectedItem;
                    Item item = (Item)page.currentItemList().get(shopList.selectedIndex);
                    // Modes other than 4 ask for a quantity first; mode 4 confirms a single unit
                    // at its unit price and sets buyQuantity to 1 so event 9 can send it.
                    if (page.shopMode != 4) {
                        SceneManager.getInstance();
                        SceneManager.showDialog(instance, "Mời nhập vào số lượng mua:", -1);
                        return;
                    }

                    SceneManager.getInstance();
                    // Unit price comes from item.price; mode 3 prices in Thông Bảo, others in
                    // Nguyên Bảo.
                    SceneManager.showDialog((MapListener)page, "Bạn xác nhận tiêu " + item.price + (page.shopMode == 3 ? "Thông Bảo" : "Nguyên Bảo") + "Mua" + item.description + "không?", -1, (String[])null);
                    page.buyQuantity = 1;
                } else {
                    // This option sends a fixed general command and nothing else.
                    if (choice.equals(GameStrings.openCheckSimple[2])) {
                        Network.sendGeneralCommand("S:510270&11");
                        return;
                    }

                    if (choice.equals(GameStrings.openCheckSimple[1])) {
                        long itemKey = 0L;
                        SceneManager.getInstance();
                        // With a backpack scene open, the request names the backpack's selected
                        // entry instead of this screen's lists.
                        if (SceneManager.findBackpack() != null) {
                            SceneManager.getInstance();
                            Backpack backpack = (Backpack)SceneManager.findBackpack();
                            long bagKey = backpack.bagList.currentValue();
                            Network.sendLongPairTyped(GameState.player.id, bagKey);
                            return;
                        }

                        // pendingTarget is the widget that had focus when the menu opened; an
                        // empty slot (value 0 or less) stops here.
                        if ((itemKey = ((ItemList)page.pendingTarget).currentValue()) <= 0L) {
                            return;
                        }

                        // Shop entries go out as opcode 10275 with the id cut to a short; bag
                        // entries depend on their slot and flags.
                        if (page.pendingTarget == page.selectedItem) {
                            NetPacket request = new NetPacket(10275);
                            request.writeShort((short)((int)itemKey));
                            Network.sendMessage(request);
                        } else {
                            Item bagEntry = page.inventory.findBagById(page.bagItem.currentValue());
                            // Only a bag entry with slot 1 and flags 1 uses the three-value form,
                            // with 0 in the middle.
                            if (bagEntry.slot != 1 || bagEntry.flags != 1) {
                                Network.sendLongPairTyped(GameState.player.id, itemKey);
                                return;
                            }

                            Network.sendLongTriple(GameState.player.id, 0L, itemKey);
                        }
                    } else {
                        if (choice.equals(GameStrings.marketZones[0])) {
                            Network.sendByteLong((byte)0, page.bagItem.currentValue());
                            return;
                        }

                        // Refresh here and event 13 below re-request the current tab with the shop
                        // mode and tab index.
                        if (choice.equals("Refresh")) {
                            Network.sendByteBytePairE(page.shopMode, (byte)page.itemGrid.getSelectedIndex());
                        }
                    }
                }
            } else if (event == 13) {
                Network.sendByteBytePairE(this.shopMode, (byte)this.itemGrid.getSelectedIndex());
            } else if (event == 12) {
                this.refreshBag();
            } else if (event == 8) {
                BackgroundView input = (BackgroundView)source;
                // The typed text must parse as a byte, so more than 127 or non-digits throw; 0 or
                // a negative quantity shows no dialog.
                this.buyQuantity = Byte.parseByte(input.label);
                ItemList shopList = this.selectedItem;
                Item item = (Item)this.currentItemList().get(shopList.selectedIndex);
                // Mode 3 only checks that coins are above zero, not that they cover the total.
                if (this.shopMode == 3 && GameState.player.coins <= 0) {
                    SceneManager.getInstance().showNotice("Xin lỗi bạn，bạn không đủ Thông Bảo!");
                    return;
                }

                if (this.buyQuantity > 0) {
                    SceneManager.getInstance();
                    // The total is unit price times quantity, so 3 units at 50 shows 150.
                    SceneManager.showDialog(this, "Mua" + this.buyQuantity + "Cái" + item.description + "Sẽ tiêu " + item.price * this.buyQuantity + (this.shopMode == 3 ? "Thông Bảo" : "Nguyên Bảo") + "," + "Có xác nhận mua?", -1, (String[])null);
                }
            } else if (event == 9) {
                long itemKey;
                // Needs a selected shop entry with a positive id and a quantity set by the earlier
                // steps.
                if ((itemKey = this.selectedItem.currentValue()) <= 0L || this.buyQuantity <= 0) {
                    return;
                }

                byte quantity = this.buyQuantity;
                NetPacket request = new NetPacket(10268);
                request.writeShort((short)((int)itemKey));
                request.writeByte(quantity);
                Network.sendMessage(request);
                SceneManager.getInstance().startLoadingArgs((String)null, new int[]{10222, 10002});
            } else if (source != null) {
                // Widgets 35013 and 35014 step the tab strip back and forward like keys 15 and 16.
                if (source.index == 35013) {
                    this.itemGrid.onBoundsChanged(0, 15, -1, -1);
                } else if (source.index == 35014) {
                    this.itemGrid.onBoundsChanged(0, 16, -1, -1);
                }
            }

        }
    }

    public final boolean onPacket(NetPacket packet) {
        switch(packet.opcode) {
            case 10269: {
                this.shopMode = packet.readByte();
                // shopMode is taken even when the tab byte does not match; only a matching tab has
                // its list replaced, so a reply for another tab leaves the lists alone.
                if (packet.readByte() == this.itemGrid.getSelectedIndex()) {
                    this.currentItemList().clear();
                    byte count = packet.readByte();

                    for(int i = 0; i < count; ++i) {
                        short itemId = packet.readShort();
                        short iconId = packet.readShort();
                        byte quality = packet.readByte();
                        String name = packet.readString();
                        byte kind = packet.readByte();
                        String description = packet.readString();
                        int value = packet.readInt();
                        Item item = new Item(itemId, (byte)93, iconId, quality, name, kind, (byte)0, (byte)0, description, value);
                        this.currentItemList().add(item);
                    }
                }
                break;
            }
            default:
                break;
        }

        // Redraw runs for every opcode: the title follows shopMode and the grid is rebuilt from
        // the current tab's list.
        this.titleWidget.onText(GameStrings.shopZones[this.shopMode]);
        this.selectedItem.reset();
        // The grid is enlarged only past 24 entries; the bag widget does the same past 40.
        if (this.currentItemList().size() > 24) {
            this.selectedItem.allocate(this.currentItemList().size());
        }

        for(int i = 0; i < this.currentItemList().size(); ++i) {
            Item item;
            if ((item = (Item)this.currentItemList().get(i)) != null) {
                this.selectedItem.setItem(i, item.itemId, item.power, item.quality, item.getColor(), item.renderName());
            }
        }

        return true;
    }

    public final void destroy() {
        super.destroy();
        instance = null;
        // Clears the shared inventory hub this screen set itself as listener on in onEnter.
        if (this.inventory != null) {
            this.inventory.reset();
        }

    }

    private void refreshBag() {
        this.bagItem.reset();
        if (this.inventory.getBagCount() > 40) {
            this.bagItem.allocate(this.inventory.getBagCount());
        }

        for(int i = 0; i < this.inventory.getBagCount(); ++i) {
            Item item;
            // Null bag entries leave their slot empty after the reset.
            if ((item = this.inventory.getBagItem(i)) != null) {
                this.bagItem.setItem(i, item.itemId, item.power, item.quality, item.getColor(), item.renderName());
            }
        }

    }

    private ObjectList currentItemList() {
        return this.itemLists[this.itemGrid.getSelectedIndex()];
    }

    /**
     * Items with slot 0 or 93 get the full buy menu, slot 2 with grade 7 the market menu, and
     * everything else the check-only menu.
     */
    private void showItemMenu(Item item) {
        String[] options = GameStrings.openCheckSimple;
        switch(item.slot) {
            case 0:
            case 93:
                break;
            case 2:
                switch(item.grade) {
                    case 7:
                        options = GameStrings.marketZones;
                        break;
                    default:
                        options = GameStrings.checkOnly;
                        break;
                }
                break;
            default:
                options = GameStrings.checkOnly;
                break;
        }

        // The focused widget is remembered so the later menu choice knows whether the shop grid or
        // the bag was meant.
        this.pendingTarget = this.focusedWidget;
        SceneManager.openActionMenu(this, options);
    }

    private void onInteract() {
        // Acts only when the tab strip is not selected and the focused widget has type 9; an empty
        // slot shows a notice instead of a menu.
        if (!this.itemGrid.isSelected() && this.focusedWidget.type == 9) {
            Item item = null;
            if (this.focusedWidget == this.bagItem && this.bagItem.hasSelection()) {
                item = this.inventory.findBagById(this.bagItem.currentValue());
            } else if (this.focusedWidget == this.selectedItem && this.selectedItem.hasSelection()) {
                ItemList shopList = this.selectedItem;
                item = (Item)this.currentItemList().get(shopList.selectedIndex);
            }

            if (item != null) {
                this.showItemMenu(item);
            } else {
                SceneManager.getInstance().showNotice("Vị trí này không có vật phẩm!");
            }
        }

    }
}
