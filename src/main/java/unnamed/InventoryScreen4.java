/*
 * A singleton screen with two item lists and gold and coin labels: pendingList is built from the
 * screen's own items, and secondaryList from the bag items held in the shared EventHub. Packet
 * 10362 replaces both data sets, and packet 10364 applies one add, quantity, removal or rename
 * change. Both then rebuild the affected list through onEvent, using refreshCode for pendingList
 * or code 12 for secondaryList. User input also reaches onEvent: showActionMenu records the
 * focused list in selected, and the chosen action or a later amount dialog sends a Network request
 * for that list's current item. Packets and events rely on onEnter having already bound the
 * widgets, the labels and the hub.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InventoryScreen4 extends Screen {

    // =====================================================================
    //  Instance & constants
    // =====================================================================

    private static int refreshCode = 100;
    /**
     * Result code of the amount dialog opened by the sendCheck action; its handler sends with the
     * flag true. refreshCode, above, is the internal event code that rebuilds pendingList.
     */
    private static int amountInputCode = 101;
    /**
     * Result code of the amount dialog opened by the obtainCheck[0] action; its handler sends with
     * the flag false.
     */
    private static int amountSendCode = 102;

    /**
     * Cleared in destroy(), so the next getInstance() builds a fresh screen.
     */
    private static InventoryScreen4 instance;

    // =====================================================================
    //  Fields
    // =====================================================================

    private ItemList pendingList;

    /**
     * Widget 65006, rebuilt from the hub's bag items on event code 12; pendingList is widget 65005
     * and is rebuilt from items on refreshCode.
     */
    private ItemList secondaryList;

    /**
     * Index 0 shows the player's gold and index 1 the coins. They are bound to
     * widgets 65010 and 65011 in onEnter().
     */
    private NumberLabel[] statusLabels;

    /**
     * The list that was focused when showActionMenu ran; menu choices and amount-dialog results
     * act on its current item, even if focus has moved since.
     */
    private UiWidget selected;

    /**
     * Shared EventHub, set in onEnter; it holds the bag and warehouse items and the bag capacity,
     * and stays null until onEnter runs.
     */
    private EventHub inventory;

    /**
     * Number of rows allocated in pendingList; it is 40 until a 10362 packet replaces it with its
     * first byte.
     */
    private int rowLimit;

    /**
     * Items shown in pendingList, in row order; only packets 10362 and 10364 fill or change it.
     */
    private ObjectList items;

    // =====================================================================
    //  Construction & lifecycle
    // =====================================================================

    public InventoryScreen4() {
        statusLabels = new NumberLabel[2];
        rowLimit = 40;
        items = new ObjectList();
    }

    /**
     * Creates the screen on the first call and returns that same object until destroy() clears it.
     */
    public static InventoryScreen4 getInstance() {
        if(instance == null) {
            instance = new InventoryScreen4();
        }
        return instance;
    }

    /** Called when the screen is shown. */
    public final void onEnter() {
        // The hub is fetched on every entry and this screen is registered as its listener;
        // onPacket later dispatches code 12 through inventory.listener.
        inventory = EventHub.getInstance();
        inventory.setListener(this);
        // Widget ids are fixed, and each cast fails if the layout binds a different widget type at
        // that id.
        pendingList = (ItemList)this.findWidget(65005);
        secondaryList = (ItemList)this.findWidget(65006);
        for(int index = 0; index < statusLabels.length; index++) {
            statusLabels[index] = (NumberLabel)this.findWidget(index + 65010);
        }
        // Both labels take the player's current gold and coins as decimal text; the same refresh
        // is repeated in onPointer and after each 10364 update.
        statusLabels[0].setText((new StringBuffer()).append("").append(GameState.player.gold).toString());
        statusLabels[1].setText((new StringBuffer()).append("").append(GameState.player.coins).toString());
        super.onEnter();
    }

    /**
     * Linear search of items by itemId that skips null entries; it returns the first match, or
     * null when nothing matches.
     */
    private Item findItem(long id) {
        int count = items.size();
        for (int index = 0; index < count; index++) {
            Item item;
            if ((item = (Item)items.get(index)) != null && item.itemId == id)
                return item;
        }

        return null;
    }

    public final void onPointer(int kind, int key, int x, int y) {
        // Skips the money refresh until onEnter has bound the labels; index 1 is assumed to be
        // bound whenever index 0 is.
        if(statusLabels[0] != null) {
            statusLabels[0].setText((new StringBuffer()).append("").append(GameState.player.gold).toString());
            statusLabels[1].setText((new StringBuffer()).append("").append(GameState.player.coins).toString());
        }
        switch(key) {
            // Key 12 switches focus between the two lists before the default key handling runs.
            case 12:
            chooseList();
            break;
        }
        super.handleKey(key);
        super.onPointer(kind, key, x, y);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onEvent(int code, UiWidget widget) {
        // Widget checks come first, so the two soft buttons and widget 65012 are handled whatever
        // the code is. Widget 65019 is tested only after the code branches, so it is reached only
        // when code is not 4, 2, 9, refreshCode or 12.
        if(this.leftButton == widget) 
        {
            tryShowMenu();
        }
        else if(rightButton == widget)
        {
            showHint();
        }
        else if(widget != null && widget.index == 65012)
        {
            chooseList();
        } 
        else if(code == 4) 
        {
            // Code 4 is a menu choice: the widget is the ListMenu opened by showActionMenu, and
            // its selected text is matched against the GameStrings option arrays.
            ListMenu menu = (ListMenu)widget;
            String action;
            if((action = menu.getSelectedItem()).equals(GameStrings.obtainCheck[0])) 
            {
                Item item;
                // The item is taken from items by the selected row's value. More than one unit
                // opens an amount dialog answered under amountSendCode; a single unit is sent at
                // once with the flag false and amount 1.
                if((item = findItem(((ItemList)selected).currentValue())).quality > 1) {
                    SceneManager.getInstance();
                    SceneManager.showDialog(this, "H\u00e3y nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng l\u1ea5y ra:", item.quality, amountSendCode);
                } else {
                    Network.sendBoolLongInt(false, ((ItemList)selected).currentValue(), 1);
                }
            } 
            else if(action.equals(GameStrings.sendCheck[0])) 
            {
                Item item = null;
                SceneManager.getInstance();
                // With a backpack scene open, the item comes from the hub's warehouse by the
                // backpack's selected value; otherwise it comes from the list recorded in
                // selected.
                if(SceneManager.findBackpack() != null) 
                {
                    SceneManager.getInstance();
                    Backpack backpack = (Backpack)SceneManager.findBackpack();
                    EventHub hub = inventory;
                    long index = backpack.bagList.currentValue();
                    item = hub.findWarehouseById(index);
                } else 
                {
                    item = itemAt(selected);
                }
                // More than one unit asks for an amount, answered under amountInputCode; a single
                // unit is sent directly with the flag true.
                if(item.quality > 1) 
                {
                    SceneManager.getInstance();
                    SceneManager.showDialog(this, "H\u00e3y nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng g\u1eedi v\u00e0o:", item.quality, amountInputCode);
                } else 
                {
                    Network.sendBoolLongInt(true, item.itemId, 1);
                }
            } 
            else if(action.equals(GameStrings.checkMoveRemove[2])) 
            {
                // The discard confirmation receives the item under selected, which is null when
                // that list has no selection.
                SceneManager.confirmDiscard(itemAt(selected), this);
            } 
            else if(action.equals(GameStrings.obtainCheck[1])) 
            {
                SceneManager.getInstance();
                Item item;
                // With a backpack open, the request pairs the player id with the backpack's
                // selected value; otherwise only a positive selected value is sent.
                if(SceneManager.findBackpack() != null) 
                {
                    SceneManager.getInstance();
                    Backpack backpack = (Backpack)SceneManager.findBackpack();
                    long playerId = GameState.player.id;
                    long index = backpack.bagList.currentValue();
                    Network.sendLongPairTyped(playerId, index);
                } else 
                {
                    long itemId;
                    if((itemId = ((ItemList)selected).currentValue()) > 0L) 
                    {
                        // An item with slot 1 and flags 1 goes through sendLongTriple with 0 in
                        // the middle; every other item uses sendLongPairTyped.
                        if((item = itemAt(selected)).slot != 1 || item.flags != 1) 
                        {
                            Network.sendLongPairTyped(GameState.player.id, itemId);
                        } else 
                        {
                            Network.sendLongTriple(GameState.player.id, 0L, itemId);
                        }
                    }
                }
            } 
            else if(action.equals(GameStrings.openCheck[0])) 
            {
                // The openCheck action sends byte 0 with secondaryList's current value, whichever
                // list selected holds.
                Network.sendByteLong((byte)0, secondaryList.currentValue());
            }
        } 
        else if(code == 2) 
        {
            // Code 2: in the skill scene the menu opens directly; elsewhere it opens only when the
            // focused list has a positive current value.
            if(SceneManager.getInstance().isInSkillScene())
            {
                showActionMenu();
            } 
            else
            {
                tryShowMenu();
            }
        } 
        else if(code == 9) 
        {
            Item item = null;
            // Stays -1 unless the item comes from pendingList, which sends 10364, the same number
            // as the update opcode handled in onPacket.
            int putAction = -1;
            SceneManager.getInstance(); 
            if(SceneManager.findBackpack() != null) 
            {
                SceneManager.getInstance();
                Backpack backpack = (Backpack)SceneManager.findBackpack();
                int selectedIndex = backpack.getSelectedIndex();
                item = inventory.getWarehouseItem(selectedIndex);
            } 
            else if(selected == pendingList) 
            {
                item = findItem(pendingList.currentValue());
                putAction = 10364;
            } 
            else 
            {
                // The bag item is looked up by row position here, not by the row's stored id as
                // itemAt does.
                int index = secondaryList.selectedIndex;
                item = inventory.getBagItem(index);
            }
            // Nothing is sent when the lookup finds no item.
            if(item != null) {
                Network.sendLongInt(item.itemId, putAction);
            }
        } 
        else if(code == refreshCode)
        {
            InventoryScreen4 self = this;
            // Clearing and then allocating rowLimit rows resets pendingList. Each item goes to the
            // row equal to its position in items, so a null entry leaves its row empty; with
            // rowLimit 40 and 3 items, rows 0 to 2 are filled.
            self.pendingList.clearItems();
            self.pendingList.allocate(self.rowLimit);
            int count = self.items.size();
            for (int index = 0; index < count; index++) 
            {
                Item item;
                if ((item = (Item)self.items.get(index)) != null)
                {
                    RichTextLayout label = RichTextLayout.createWithOptions(item.name, 180, true);
                    self.pendingList.setItem(index, item.itemId, item.power, item.quality, item.getColor(), label);
                }
            }
        } 
        else if(code == 12)
        {
            InventoryScreen4 self = this;
            // Rows are allocated for the hub's bag count, but only indexes below the bag capacity
            // are filled; with capacity 5 and 8 bag items, rows 5 to 7 stay empty.
            int capacity = self.inventory.getBagCapacity();
            self.secondaryList.allocate(self.inventory.getBagCount());
            self.secondaryList.clearItems();
            for (int i = 0; i < self.inventory.getBagCount(); i++) 
            {
                if (!self.secondaryList.hasSelection()) 
                {
                    self.secondaryList.removeItem(i);
                }
                Item item;
                if (i < capacity && (item = self.inventory.getBagItem(i)) != null) 
                {
                    RichTextLayout label = RichTextLayout.createWithOptions(item.name, 180, true);
                    self.secondaryList.setItem(i, item.itemId, item.power, item.quality, item.getColor(), label);
                }
            }
        }
        else if(widget != null && widget.index == 65019) 
        {
            showHint();
        }
        else if(code == amountInputCode) 
        {
            // The dialog returns its text in the BackgroundView label. Only the exact text "0" is
            // rejected, and Integer.parseInt throws NumberFormatException on non-numeric text.
            BackgroundView input = (BackgroundView)widget;
            String text = input.label;
            SceneManager.getInstance();
            if(SceneManager.findBackpack() != null) 
            {
                SceneManager.getInstance();
                Backpack backpack = (Backpack)SceneManager.findBackpack();
                int selectedIndex = backpack.getSelectedIndex();

                // In the backpack case, the amount is subtracted from the warehouse item's quality
                // locally and the backpack is redrawn before the request goes out.
                Item item = inventory.getWarehouseItem(selectedIndex);
                if(!text.equals("0")) 
                {
                    int putAmount = Integer.parseInt(text);
                    item.quality -= putAmount;
                    backpack.refreshBagView();
                    Network.sendBoolLongInt(true, item.itemId, putAmount);
                } 
                else 
                {
                    SceneManager.getInstance().showNotice("s\u1ed1 l\u01b0\u1ee3ng Nh\u1eadp  kh\u00f4ng th\u1ec3  l\u00e0 0.");
                }
            } 
            else if(text.equals("0")) 
            {
                SceneManager.getInstance().showNotice("s\u1ed1 l\u01b0\u1ee3ng Nh\u1eadp  kh\u00f4ng th\u1ec3  l\u00e0 0.");
            } 
            else 
            {
                // Without a backpack, the amount is sent for the current value of the list
                // recorded in selected.
                Network.sendBoolLongInt(true, ((ItemList)selected).currentValue(), Integer.parseInt(text));
            }
        } 
        else if(code == amountSendCode) 
        {
            // Same checks as amountInputCode, but the request carries the flag false and no local
            // quantity is changed.
            BackgroundView input = (BackgroundView)widget;
            String text = input.label;
            if(text.equals("0")) 
            {
                SceneManager.getInstance().showNotice("s\u1ed1 l\u01b0\u1ee3ng Nh\u1eadp  kh\u00f4ng th\u1ec3  l\u00e0 0.");
            } 
            else 
            {
                Network.sendBoolLongInt(false, ((ItemList)selected).currentValue(), Integer.parseInt(text));
            }
        }
    }

    public final boolean onPacket(NetPacket packet) 
    {
        // Returns true only for the two opcodes handled here; any other packet returns false.
        switch(packet.opcode) 
        {
        default:
            return false;

        case 10362:
            NetPacket msg = packet;
            InventoryScreen4 self = this;
            // Full snapshot: items is emptied first, the first byte becomes rowLimit, and then a
            // byte count of records follows. Each record is read as long id, byte, short, string,
            // byte power, byte quality, byte slot; the Item constructor takes them in a different
            // order, with grade 0.
            items.clear();
            self.rowLimit = msg.readByte();
            // readByte is signed, so a count of 128 or more reads as negative and the loop does
            // not run.
            byte count = msg.readByte();
            for (int i = 0; i < count; i++) {
                long id = msg.readLong();
                byte sid = msg.readByte();
                short code = msg.readShort();
                String text = msg.readString();
                byte power = msg.readByte();
                byte quality = msg.readByte();
                byte slot = msg.readByte();
                Item item = new Item(id, quality, code, sid, text, power, (byte)0, slot, false, false);
                self.items.add(item);
            }
            // Next come the bag capacity and one count-prefixed group per gradeTable entry. Each
            // item in group i gets gradeTable[i] as its grade, so the packet must carry exactly
            // gradeTable.length groups.
            byte capacity = msg.readByte();
            self.inventory.setBagCapacity(capacity);
            self.inventory.clearItems();
            for (int i = 0; i < EventHub.gradeTable.length; i++) 
            {
                byte bagCount = msg.readByte();
                for (int j = 0; j < bagCount; j++) 
                {
                    long itemId = msg.readLong();
                    byte sidBag = msg.readByte();
                    short codeBag = msg.readShort();
                    String nameBag = msg.readString();
                    byte powerBag = msg.readByte();
                    byte qualityBag = msg.readByte();
                    byte slotBag = msg.readByte();
                    Item bagItem = new Item(itemId, qualityBag, codeBag, sidBag, nameBag, powerBag, EventHub.gradeTable[i], slotBag, false, false);
                    self.inventory.addBagItem(bagItem);
                }
            }
            // Both lists are rebuilt only while the hub has a listener; otherwise the data is
            // stored without a redraw.
            if (self.inventory.listener != null) 
            {
                self.inventory.listener.onEvent(12, (UiWidget)null);
                self.onEvent(refreshCode, (UiWidget)null);
            }
            return true;

        case 10364:
            NetPacket msg2 = packet;
            self = this;
            // Mode selects add (0), quantity set (1), removal (2) or rename with new flags (3);
            // where 0 targets items, and any other value targets the hub's bag.
            byte mode = msg2.readByte();
            byte where = msg2.readByte();
            if (mode == 0) 
            {
                // An added item carries its grade byte in the packet, unlike items in the
                // snapshot.
                byte bagType = msg2.readByte();
                long itemId = msg2.readLong();
                byte sid = msg2.readByte();
                short code = msg2.readShort();
                String name = msg2.readString();
                byte power = msg2.readByte();
                byte quality = msg2.readByte();
                byte slot = msg2.readByte();
                Item item = new Item(itemId, quality, code, sid, name, power, bagType, slot, false, false);
                if (where == 0) 
                {
                    self.items.add(item);
                } else 
                {
                    self.inventory.addBagItem(item);
                }
            } else if (mode == 1) 
            {
                long itemId2 = msg2.readLong();
                // The signed quantity byte is stored into quality; unknown ids are ignored.
                byte quantity = msg2.readByte();
                if (where == 0) 
                {
                    Item item = self.findItem(itemId2);
                    if (item != null) {
                        item.quality = quantity;
                    }
                } else 
                {
                    Item item = self.inventory.findBagById(itemId2);
                    if (item != null) {
                        item.quality = quantity;
                    }
                }
            } else if (mode == 2) 
            {
                long itemId3 = msg2.readLong();
                if (where == 0) 
                {
                    Item item = self.findItem(itemId3);
                    if (item != null) {
                        self.items.remove(item);
                    }
                } else 
                {
                    SceneManager.getInstance();
                    // With a backpack open, removal applies to the warehouse and returns right
                    // after the redraw, skipping the money and list refresh below.
                    if (SceneManager.findBackpack() != null) 
                    {
                        Item item = self.inventory.findWarehouseById(itemId3);
                        if (item != null) {
                            self.inventory.removeWarehouseItem(item);
                        }
                        SceneManager.getInstance();
                        Backpack backpack = (Backpack)SceneManager.findBackpack();
                        backpack.refreshBagView();
                        return true;
                    }
                    Item item = self.inventory.findBagById(itemId3);
                    if (item != null) {
                        self.inventory.removeBagItem(item);
                    }
                }
            } else if (mode == 3) {
                long itemId4 = msg2.readLong();
                String newName = msg2.readString();
                byte newFlags = msg2.readByte();
                if (where == 0) 
                {
                    Item item = self.findItem(itemId4);
                    if (item != null) {
                        item.name = newName;
                        item.flags = newFlags;    
                    }
                } else 
                {
                    Item item = self.inventory.findBagById(itemId4);
                    if (item != null) {
                        item.name = newName;
                        item.flags = newFlags;
                    }
                }
            }
            // The money labels are refreshed after every update.
            self.statusLabels[0].setText((new StringBuffer()).append("").append(GameState.player.gold).toString());
            self.statusLabels[1].setText((new StringBuffer()).append("").append(GameState.player.coins).toString());
            // where decides which list is rebuilt; the bag side dispatches code 12 through
            // inventory.listener.
            if (where == 0) 
            {
                self.onEvent(refreshCode, (UiWidget)null);
            } else 
            {
                self.inventory.listener.onEvent(12, (UiWidget)null);
            }
            return true;
        }
    }

    /**
     * Clears the singleton after the superclass teardown and resets the hub if onEnter had bound
     * one.
     */
    public final void destroy() {
        super.destroy();
        instance = null;
        if(inventory != null) {
            inventory.reset();
        }
    }

    private static void showHint() 
    {
        // Scene 20 is shown for both the right button and widget 65019.
        SceneManager.getInstance().showScene(20);
    }

    private void chooseList() 
    {
        // Focus toggles only outside the equip scene, and the list that is not currently selected
        // receives it.
        if(!SceneManager.getInstance().isInEquipScene()) 
        {
            if(secondaryList.isSelected()) 
            {
                focus(pendingList);
            } 
            else 
            {
                focus(secondaryList);
            }
        }
    }

    private void showActionMenu() 
    {
        // Recording the focused widget here ties the later code-4 choice and any amount dialog to
        // this list.
        selected = focusedWidget;
        String[] options = GameStrings.obtainCheck;
        // Options default to obtainCheck for any focused widget other than secondaryList, and the
        // skill scene always gets sendCheck. Outside it, a secondaryList item with slot 2 and
        // grade 7 gets openCheck, and other secondaryList items get sendCheck.
        if(!SceneManager.getInstance().isInSkillScene()) 
        {
            if(focusedWidget == secondaryList) 
            {
                Item item = null;
                if(focusedWidget == secondaryList) 
                {
                    item = itemAt(focusedWidget);
                }
                if(item.slot == 2 && item.grade == 7)
                {
                    options = GameStrings.openCheck;
                } 
                else
                {
                    options = GameStrings.sendCheck;
                }
            }
        } 
        else 
        {
            options = GameStrings.sendCheck;
        }
        SceneManager.openActionMenu(this, options);
    }

    private Item itemAt(UiWidget widget) 
    {
        Item item = null;
        // Bag rows are resolved by their stored id and pending rows by findItem; no selection, or
        // any other widget, gives null.
        if(widget == secondaryList && secondaryList.hasSelection()) 
        {
            item = inventory.findBagById(secondaryList.currentValue());
        } 
        else if(widget == pendingList && pendingList.hasSelection()) 
        {
            item = findItem(pendingList.currentValue());
        }
        return item;
    }

    private void tryShowMenu() 
    {
        // Assumes the focused widget is an ItemList; a row value of 0 or less opens no menu.
        if(((ItemList)focusedWidget).currentValue() > 0L) {
            showActionMenu();
        }
    }
}
