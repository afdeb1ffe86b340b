/*
 * Runs a shop screen with two item lists: shop stock read from server packets and the player's
 * owned items taken from EventHub. Opcode 10260 loads a normal shop. Opcode 10736 loads a guild
 * shop, sets mode to 1, shows the currency widgets and makes paintOverlay draw the currency.
 * Opcode 10737 only updates the currency. Confirming on an item stores the focused list in
 * menuTarget and opens a menu chosen by the item's slot and grade; the chosen entry (action 4)
 * reads the item back through menuTarget. Quantity dialogs return as action 8 and sale
 * confirmation as action 100, and both end in general commands to the network.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TradeScreen extends Screen {

    // 1 when the guild shop is shown
    private int mode;

    /**
     * These menus are opened by openItemMenu, and their entries are matched by text under action
     * 4.
     */
    private String[] ownMenu = GameStrings.buyCheck;
    private String[] bagMenu = GameStrings.sellCheck;
    private String[] emptyMenu = GameStrings.openCheck;

    public static TradeScreen instance;
    private ItemList shopList;
    private ItemList ownedList;
    private NumberLabel goldLabel;
    private NumberLabel coinLabel;
    /**
     * Shop stock rebuilt by readItems, in the same order as the positions in shopList.
     */
    private ObjectList items;
    /**
     * Guild currency from opcodes 10736 and 10737, painted only in mode 1.
     */
    private int currency;
    private String shippingMessage;
    /**
     * Set when a sale is confirmed by dialog 100, and sent together with selectedItemId on action
     * 100.
     */
    private int quantityToSell;
    private long selectedItemId;
    /**
     * The list the last item menu was opened on; action 4 and getSelectedItem take their index
     * from it.
     */
    private UiWidget menuTarget;
    private EventHub eventHub;

    public TradeScreen() {
        items = new ObjectList();
        shippingMessage = "Bang c\u1ed1ng:";
    }

    public final void onEnter() {
        eventHub = EventHub.getInstance();
        // Registers this screen with the shared hub; destroy resets the hub again.
        eventHub.setListener(this);
        shopList = (ItemList) findWidget(30004);
        // When more than 24 items are already held, the shop list is enlarged to fit them all.
        if (items.size() > 24) {
            shopList.allocate(items.size());
        }

        ownedList = (ItemList) findWidget(30006);
        goldLabel = (NumberLabel) findWidget(30011);
        coinLabel = (NumberLabel) findWidget(30009);

        goldLabel.setText("" + GameState.player.gold);
        coinLabel.setText("" + GameState.player.coins);
        refresh();
        super.onEnter();
    }

    public final void onEvent(int action, UiWidget widget) {
        if (widget == leftButton) {
            handleOkAction();
        } else if (widget == rightButton) {
            SceneManager.getInstance().showScene(20);
        } else if (action == 2) {
            if (SceneManager.getInstance().isInSkillScene()) {
                // In the skill scene, action 2 opens the menu at once: a shop item is taken by
                // index, an owned item by looking up the list's current id in the bag.
                openItemMenu(widget == shopList ? (Item) items.get(shopList.selectedIndex)
                        : eventHub.findBagById(((ItemList) widget).currentValue()));
            } else {
                handleOkAction();
            }
        } else if (action == 4) {
            ListMenu menu = (ListMenu) widget;
            String selected = menu.getSelectedItem();
            // The index comes from the list the menu was opened on, recorded in menuTarget by
            // openItemMenu.
            int selectedIndex = ((ItemList) menuTarget).selectedIndex;
            if (selected.equals("Mua")) {
                // The dialog shows only the part of the name before the first ξ.
                Item otheritem = (Item) items.get(selectedIndex);
                if (otheritem == null) {
                    return;
                }

                if (!(mode == 1)) {
                    SceneManager.getInstance().showDialog(
                            instance,
                            "Mua:"
                                    + otheritem.name.substring(0, otheritem.name
                                            .indexOf('ξ')), 99, -1);
                } else {
                    SceneManager.getInstance().showDialog(
                            instance,
                            "Mua:" + 
                                    otheritem.name.substring(0, otheritem.name
                                            .indexOf('ξ')), 99, -1);
                }
            }

            else if (selected.equals("B\u00e1n")) {
                Item ownitem = getSelectedItem();
                if (ownitem == null) {
                    return;
                }

                // The not-sellable marker is searched for only after the first ξ. Because the ξ
                // test uses > 0, a name starting with ξ is not checked.
                String notcansell = ownitem.name;
                // items marked as not sellable are rejected
                if (notcansell.indexOf('ξ') > 0
                        && notcansell.indexOf("Kh\u00f4ng th\u1ec3 b\u00e1n", notcansell.indexOf('ξ')) > 0) {
                    SceneManager.getInstance().showNotice("Xin l\u1ed7i,v\u1eadt ph\u1ea9m n\u00e0y kh\u00f4ng th\u1ec3 b\u00e1n.");
                    return;
                }
                // A quality of 1 or less goes straight to confirmation dialog 100 for one unit.
                // Otherwise a quantity dialog is shown, and the number entered there returns as
                // action 8.
                if (ownitem.quality <= 1) {
                    SceneManager.getInstance()
                            .showDialog(instance, "C\u00f3 b\u00e1n kh\u00f4ng1C\u00e1i" + notcansell.substring(0,notcansell.indexOf('ξ')), 100, (String[]) null);

                    quantityToSell = 1;
                    selectedItemId = ownitem.itemId;
                } else {
                    
                    SceneManager.getInstance().showDialog(instance, "B\u00e1n:" + notcansell.substring(0,notcansell.indexOf('ξ')), ownitem.quality,ownitem.quality, -1);
                }
            } else if (selected.equals("Ki\u1ec3m tra")) {

                // item opened from the backpack
                if (SceneManager.findBackpack() != null) {
                    // An open backpack takes precedence, and its current entry is inspected
                    // instead of this screen's lists.
                    Backpack w = (Backpack) SceneManager
                            .findBackpack();

                    long otherid = w.bagList.currentValue();

                    Network.sendLongPairTyped(GameState.player.id, otherid);
                    return;
                } else {
                    long wid = ((ItemList) menuTarget).currentValue();

                    // An id of zero or less sends nothing.
                    if (wid <= 0L) {
                        return;
                    }
                    if (menuTarget == shopList) {
                        if (!(mode == 1)) {
                            NetPacket MyShopItemInfo = new NetPacket(10263);
                            // The id is cut to a short; shop ids come from shorts in readItems, so
                            // they fit.
                            MyShopItemInfo.writeShort((short) wid);
                            Network.sendMessage(MyShopItemInfo);
                            SceneManager.getInstance().startLoading(
                                    null, 10263);
                        } else {
                            NetPacket GuildShopItemInfo = new NetPacket(10738);
                            GuildShopItemInfo.writeShort((short) wid);
                            Network.sendMessage(GuildShopItemInfo);
                            SceneManager.getInstance()
                                    .startLoading(null, 10738);
                        }
                    } else {
                        Item item3 = eventHub.findBagById(wid);

                        // Only an item with slot 1 and flags 1 uses the three-value message with 0
                        // in the middle.
                        if (item3.slot == 1 && item3.flags == 1)
                        {
                            Network.sendLongTriple(GameState.player.id, 0L,
                                    wid);
                        } else {
                            Network.sendLongPairTyped(GameState.player.id,
                                    wid);
                        }
                    }
                }
            }

            else if (selected.equals("M\u1edf")) {

                // Opening always sends slot byte 2 with the owned list's current item.
                byte slot = 2;
                long itemId = ownedList.currentValue();
                Network.sendByteLong(slot, itemId);
            }
        } else if (action == 8) {
            BackgroundView sc = (BackgroundView) widget;
            // The label must hold digits; any other text makes parseInt throw
            // NumberFormatException.
            int count = Integer.parseInt(sc.label);
            // A menu opened on any list but the shop list means a sale. The amount and id are
            // stored for action 100 after confirmation.
            if (menuTarget != shopList) {
                Item item3 = getSelectedItem();
                String name = item3.name;

                SceneManager.getInstance().showDialog(instance,
                        "C\u00f3 b\u00e1n kh\u00f4ng" + count + "C\u00e1i"
                                + name.substring(0, name.indexOf('ξ')),
                        100, (String[]) null);
                quantityToSell = count;
                selectedItemId = item3.itemId;
            } else {
                String sendmsg;
                if (mode == 1) {
                    long nArakid = shopList.currentValue();
                    // Numbers are appended as text. For example, id 12 and count 3 give the label
                    // followed by "&712&13".
                    sendmsg = GameStrings.labelK + "&" + 7 + nArakid + "&"
                            + 1 + count;
                } else {
                    long nArakid = shopList.currentValue();
                    sendmsg = GameStrings.labelJ + "&" + 7 + nArakid + "&"
                            + 1 + count;
                }

                Network.sendGeneralCommand(sendmsg);
            }
        } else if (action == 9) {
            // Takes the item from the warehouse by backpack selection when a backpack is open,
            // otherwise from the bag by the owned list's index.
            Item item2 = null;

            // item opened from the backpack
            if (SceneManager.findBackpack() != null) {
                Backpack doing = (Backpack) SceneManager
                        .findBackpack();

                int globalId = doing.getSelectedIndex();
                item2 = eventHub.getWarehouseItem(globalId);

            } else {
                int id2 = ownedList.selectedIndex;
                item2 = eventHub.getBagItem(id2);
            }

            if (item2 != null) {
                Network.sendLongInt(item2.itemId, -1);
            }
        } else if (action == 100) {
            // Uses the same format as a purchase. For example, id 40 and quantity 2 give labelL +
            // "&640&12".
            String sendmsg = GameStrings.labelL + "&" + 6 + selectedItemId
                    + "&" + 1 + quantityToSell;
            Network.sendGeneralCommand(sendmsg);
        } else if (action == 12) {
            // Action 12 rebuilds the owned list and the money labels.
            refresh();
        }
    }

    private void handleOkAction() {
        // Nothing happens in the equip scene or when the focused widget is not of type 9. Owned
        // items are looked up by id and shop items by index.
        if (!SceneManager.getInstance().isInEquipScene()) {
            if (focusedWidget.type == 9) {
                Item item = null;

                if (focusedWidget == ownedList
                        && ownedList.hasSelection()) {
                    item = eventHub.findBagById(
                            ownedList.currentValue());
                } else if (focusedWidget == shopList
                        && shopList.hasSelection()) {
                    item = (Item) items.get(shopList.selectedIndex);
                }

                if (item != null) {
                    openItemMenu(item);
                }
            }
        }
    }

    protected final void paintOverlay(Graphics g) {
        super.paintOverlay(g);

        if (mode == 1) {
            g.setColor(0x0);
            // The text is anchored at its bottom-left corner, which sits at the left button's
            // bottom-right corner.
            g.drawString(shippingMessage + currency,
                    leftButton.posX + leftButton.width, leftButton.posY
                            + leftButton.height, Graphics.BOTTOM
                            | Graphics.LEFT);
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void destroy() {
        super.destroy();
        instance = null;

        // The check covers a destroy that comes before onEnter has fetched the hub.
        if (eventHub != null) {
            eventHub.reset();
        }
    }

    public final void onPointer(int x, int y, int w, int h) {
        super.handleKey(y);

        super.onPointer(x, y, w, h);
    }

    // opens the choice menu that fits the item's kind
    private void openItemMenu(Item item) {
        // Stored before any menu opens, so the later choice applies to this list.
        menuTarget = focusedWidget;
        // Slot 0, and slot 2 with grade 93, get ownMenu, while slot 2 with grade 7 gets emptyMenu.
        // Every other item gets bagMenu, or, in mode 1, a single inspect entry.
        switch (item.slot) {
        case 0:
            SceneManager.openActionMenu(this, ownMenu);
            break;

        case 1:
            if (mode == 1) {
                SceneManager.openActionMenu(this,
                        new String[] { "Ki\u1ec3m tra" });
                break;
            }
            SceneManager.openActionMenu(this, bagMenu);
            break;

        case 2:
            switch (item.grade) {
            case 7:
                SceneManager
                        .openActionMenu(this, emptyMenu);
                break;

            case 93:
                SceneManager.openActionMenu(this, ownMenu);
                break;
            default:
                if (mode == 1) {
                    SceneManager.openActionMenu(this,
                            new String[] { "Ki\u1ec3m tra" });
                    break;
                }
                SceneManager.openActionMenu(this, bagMenu);
                break;
            }
            break;

        default:
            if (mode == 1) {
                SceneManager.openActionMenu(this,
                        new String[] { "Ki\u1ec3m tra" });
                break;
            }
            SceneManager.openActionMenu(this, bagMenu);
            break;
        }
    }

    private void refresh() {
        int ownedCount = eventHub.getBagCount();
        int ownedCapacity = eventHub.getBagCapacity();
        if (!(mode == 1)) {
            setTitle("NPC c\u1eeda h\u00e0ng");
        } else {
            setTitle("Bang h\u1ed9i th\u01b0\u01a1ng \u0111i\u1ebfm");
        }

        // The owned list is sized to the bag capacity, while only the first ownedCount positions
        // are filled.
        ownedList.setDefaultGap(ownedCapacity, 2);
        for (int i = 0; i < ownedCount; i++) {
            Item item = eventHub.getBagItem(i);
            // A selection is set only when none exists, so repeated refreshes keep the player's
            // choice.
            if (!ownedList.hasSelection()) {
                ownedList.setSelectedIndex(i);
            }

            // Empty bag positions are left unset.
            if (item != null) {
                RichTextLayout content = RichTextLayout
                        .createWithOptions(item.name,
                                180, true);

                ownedList.setItem(i, item.itemId, item.power,
                        item.quality, item.getColor(), content);
            }
        }

        goldLabel.setText("" + GameState.player.gold);
        coinLabel.setText("" + GameState.player.coins);
    }

    public final boolean onPacket(NetPacket packet) {
        switch (packet.opcode) {
        case 10260:
            readItems(packet);
            break;

        case 10736:
            // The guild currency follows the stock in the packet, so it can only be read after
            // readItems.
            readItems(packet);
            currency = packet.readInt();
            mode = 1;
            showWidget(30007);
            showWidget(30009);
            showWidget(30010);
            showWidget(30011);
            break;

        case 10737:
            currency = packet.readInt();
            break;

        default:
            break;
        }
        return false;
    }

    private void readItems(NetPacket packet) {
        items.clear();
        // Masking reads the count as 0 to 255.
        int num = packet.readByte() & 0xff;

        int i = 0;
        while (i < num) {

            short itemId = packet.readShort();
            short power = packet.readShort();
            String name = packet.readString();
            byte count = packet.readByte();
            // Shop stock is built with grade 93 and slot 0, which leads openItemMenu to the buy
            // menu.
            Item item = new Item(itemId, (byte) 93, power, (byte) 0, name,
                    count, (byte) 0, (byte) 0, false, false);
            items.add(item);
            i++;
        }

        // the shop list always shows at least 24 slots
        if (items.size() > 24) {
            // For example, 30 items allocate 30 slots, while 10 items allocate 24.
            num = items.size();
        } else {
            num = 24;
        }
        shopList.allocate(num);

        // Only filled positions are set; with 10 items, the remaining 14 of the 24 slots stay
        // empty.
        for (int i2 = 0; i2 < items.size(); i2++) {
            Item item2 = (Item) items.get(i2);
            RichTextLayout content = RichTextLayout.createWithOptions(
                    item2.name, 180, true);
            shopList.setItem(i2, item2.itemId,
                    item2.power, item2.quality, item2.getColor(), content);
        }
    }

    private Item getSelectedItem() {
        Item item;
        // The index comes from the list the menu was opened on. An open backpack instead uses a
        // warehouse lookup by its current id.
        int selectedIndex = ((ItemList) menuTarget).selectedIndex;

        // item opened from the backpack
        if (SceneManager.findBackpack() != null) {
            Backpack w = (Backpack) SceneManager
                    .findBackpack();

            item = eventHub.findWarehouseById(w.bagList.currentValue());
        } else {
            int sbu = selectedIndex;
            item = eventHub.getBagItem(sbu);
        }

        return item;
    }
}
