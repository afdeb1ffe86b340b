/*
 * Drives a single shared mail form with two modes: mode 1 composes a message with up to four
 * attached items and a gold amount, and mode 2 shows a received message whose attachments and gold
 * can be claimed. onEnter binds the widget fields by id and must run before setMode, onEvent or
 * onPacket use them. User actions arrive through onEvent and become Network calls or NetPackets.
 * Server replies arrive through onPacket, which fills the fields and the items and amounts arrays
 * and then switches the mode. items and amounts share slot indexes with itemGrid, and
 * refreshItemSlots copies them into the grid after each change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MailScreen extends Screen implements TextCallback {
    
    /**
     * 1 means compose and 2 means read; setMode stores it and onEvent branches on it.
     */
    private int mode;
    private BackgroundView senderField;
   
    private BackgroundView recipientField;
   
    private InfoLabel captionLabel;
   
    private ScrollableTextList messageArea;
   
    private ItemList itemGrid;
    
    private BackgroundView amountField;
    
    /**
     * Widget that had focus when the action menu or contact list opened. refreshLayout gives focus
     * back to it, and the "Lĩnh" action checks it to decide between claiming an item and claiming
     * the gold.
     */
    private UiWidget focusedComponent;
    
    private LabeledButton menu;
    
    private ListBox contactList;
   
    
    /**
     * Id sent with claim, delete and add-friend requests, filled by opcodes 10093 and 10097. When
     * composing, a zero value together with an empty recipientName blocks sending.
     */
    public long targetId;

    
    /**
     * First byte of opcode 10093; a value of 1 makes the "Trả lời" action show a notice instead of
     * opening a reply.
     */
    private byte mailStatus;
    
    /**
     * Name written into outgoing mail, kept apart from recipientField.label but updated with it by
     * accept, contact picks and packets.
     */
    public String recipientName = "";
   
    
    private String messageText = "";
   
    /**
     * Four attachment slots indexed like itemGrid's entries; null marks an empty slot.
     */
    private Item[] items = new Item[4];

    /**
     * Attached count for each slot in items.
     */
    private int[] amounts = new int[4];
    
    
    /**
     * Ids read with the names in loadFriends, in the same order as contactList's rows.
     */
    private long[] friendIds = null;
   
    
    /**
     * Id of the inventory item chosen while the quantity dialog is open; the type 100 event looks
     * it up again when the dialog returns.
     */
    private long pendingItemId;
    
    private EventHub uiManager;

    /**
     * Handed out by getInstance and cleared by destroy, so the next getInstance builds a fresh
     * screen.
     */
    private static MailScreen instance;
   
    
    public static MailScreen getInstance() {
        if (instance == null) {
            instance = new MailScreen();
        }
        return instance;
    }
    
    /**
     * Mode 2 sets all four direction fields of the sender, recipient and message widgets to -1 and
     * sets flag 1024 false on them; any other mode sets that flag true. Mode 2 then focuses
     * itemGrid and links amountField's down field and itemGrid's up field to each other. Every
     * widget touched here is bound in onEnter, so onEnter must run first.
     */
    public final void setMode(int m) {
        this.mode = m;
        if (m == 2) {
            clearLayout(this.senderField);
            this.senderField.setFlag(1024, false);
            clearLayout(this.recipientField);
            this.recipientField.setFlag(1024, false);
            clearLayout(this.messageArea);
            this.messageArea.setFlag(1024, false);
            setTitle("Kiểm traEmail");
            this.captionLabel.setText("Người gửi");
            this.focusWidget(this.itemGrid.index);
            this.amountField.downImageId = this.itemGrid.index;
            this.itemGrid.upImageId = this.amountField.index;
        } else {
            this.senderField.setFlag(1024, true);
            this.recipientField.setFlag(1024, true);
            this.messageArea.setFlag(1024, true);
            setTitle("Gửi Email");
            this.captionLabel.setText("Người nhận");
        }
    }

    /**
     * resetForm later writes real widget indexes back into these same four fields.
     */
    private static void clearLayout(UiWidget w) {
        w.leftImageId = -1;
        w.rightImageId = -1;
        w.upImageId = -1;
        w.downImageId = -1;
    }
    
    /**
     * Registers this screen as the EventHub listener and binds each widget field by its numeric
     * id, casting each one to the class used later. super.onEnter runs only after all fields are
     * set.
     */
    public final void onEnter() {
        this.uiManager = EventHub.getInstance();
        this.uiManager.setListener(this);
        this.senderField = (BackgroundView) this.findWidget(90008);
        this.senderField.setClickGroup(16773856);
        this.recipientField = (BackgroundView) this.findWidget(90007);
        this.recipientField.setClickGroup(16773856);
        this.messageArea = (ScrollableTextList) this.findWidget(90009);
        this.messageArea.setClickGroup(16773856);
        this.itemGrid = (ItemList) this.findWidget(90011);
        this.amountField = (BackgroundView) this.findWidget(90012);
        this.amountField.setClickGroup(16773856);
        this.menu = (LabeledButton) this.findWidget(90015);
        this.contactList = (ListBox) this.findWidget(90016);
        this.captionLabel = (InfoLabel) this.findWidget(90004);
        super.onEnter();
    }
    
    /**
     * Checks the source first (left and right softkeys), then the event type code. Events that
     * match none of these reach the last test, which compares the source's index with
     * amountField's. Most branches return right after acting.
     */
    public final void onEvent(int type, UiWidget src) {
        if (src == this.leftButton) {
            // No menu opens while the equip scene is active.
            if (SceneManager.getInstance().isInEquipScene()) {
                return;
            }
            if (this.mode == 1) {
                showChoices(GameStrings.mailActions);
                return;
            } else if (this.mode == 2) {
                showChoices(GameStrings.additionalDialogs);
                return;
            }
        } else if (src == this.rightButton) {
            // The right key first closes an open contact list. Otherwise it runs
            // ActionRecord.execute in read mode and leaves the screen in compose mode.
            if (this.contactList.visible) {
                refreshLayout();
                return;
            }
            if (this.mode == 2) {
                ActionRecord.execute(GameStrings.labelO, null, 0);
                return;
            }
            SceneManager.getInstance().popScene();
            return;
        } else if (type == 8) {
            String v = ((BackgroundView) src).label;
            this.amountField.setLabel(v);
            return;
        } else if (type == 2) {
            // In compose mode, pressing an empty slot only calls Network.sendBool(true). Pressing a
            // filled slot removes that attachment.
            if (this.mode == 1) {
                int slotIndex = this.itemGrid.selectedIndex;
                if (this.items[slotIndex] == null) {
                    Network.sendBool(true);
                    return;
                }
                // Emptying the array slot is enough, because refreshItemSlots then removes that
                // index from the grid.
                this.items[slotIndex] = null;
                this.refreshItemSlots();
            } else if (this.mode == 2) {
                // Only a positive id is sent. Byte 1 goes with an item id here, while the gold
                // claims send byte 0 with an amount.
                long reqId = this.itemGrid.currentValue();
                if (reqId > 0) {
                    Network.sendLongByteLong(this.targetId, (byte) 1, reqId);
                }
                return;
            }
        } else if (type == 9) {
            // Sends targetId alone, the same request the "Xóa" choice makes.
            Network.sendLong(this.targetId);
            return;
        } else {
            // Type 5, or a tap on the sender or recipient field, hands the sender label,
            // recipientName and messageText to scriptRunner with code 11. It also registers this
            // screen as the callback, so the edited values come back through accept.
            if (type == 5 || src == this.senderField || this.recipientField == src) {
                if (this.contactList.visible) {
                    refreshLayout();
                    return;
                }
                GameController.getInstance().scriptRunner.handle((byte) 11);
                GameController.getInstance().scriptRunner.setFields(this.senderField.label, this.recipientName, this.messageText);
                GameController.getInstance().scriptRunner.setCallback(this);
                return;
            } else if (type == 4) {
                // Type 4 carries the label picked in the action menu, compared as a literal
                // string; a label matching no branch does nothing.
                ListMenu menu = (ListMenu) src;
                MailScreen thisScreen = this;
                String choice = menu.getSelectedItem();
                if (choice.equals("Người nhận")) {
                    // Requests the friend list; the reply under the same opcode 10199 reaches
                    // onPacket and loadFriends.
                    NetPacket req = new NetPacket(10199);
                    Network.sendMessage(req);
                    SceneManager.getInstance().startLoading(null, 10199);
                } else if (choice.equals("Gửi email")) {
                    // Sending needs either a nonzero targetId or a non-empty recipientName. It is
                    // refused with a notice when the name equals the player's own name or targetId
                    // equals the player's id.
                    if (thisScreen.targetId == 0L && (thisScreen.recipientName == null || thisScreen.recipientName.equals(""))) {
                        SceneManager.getInstance().showNotice("người nhậnkhông được trống ");
                    } else if (!thisScreen.recipientName.equals(GameState.player.name) && thisScreen.targetId != GameState.player.id) {
                        // An empty amount label means 0 gold; any other text goes through
                        // parseInt.
                        int goldAmt = thisScreen.amountField.label.equals("") ? 0 : Integer.parseInt(thisScreen.amountField.label);
                        Item[] sendItems = thisScreen.items;
                        String from = thisScreen.senderField.label;
                        String subject = thisScreen.messageText;
                        // The layout is byte 1, recipient, sender label, message text, gold int
                        // and a count byte. Then each filled slot adds its slot byte, item id and
                        // attached count from amounts. Filled slots are counted first so the count
                        // byte matches the entries that follow: with slots 0 and 2 filled, cnt is
                        // 2 and two entries are written.
                        NetPacket p = new NetPacket(10090);
                        p.writeByte((byte) 1);
                        p.writeString(thisScreen.recipientName);
                        p.writeString(from);
                        p.writeString(subject);
                        p.writeInt(goldAmt);
                        int cnt = 0;
                        for (int i = 0; i < sendItems.length; i++) {
                            if (sendItems != null && sendItems[i] != null) {
                                cnt++;
                            }
                        }
                        p.writeByte((byte) cnt);
                        for (int i = 0; i < sendItems.length; i++) {
                            if (sendItems != null && sendItems[i] != null) {
                                p.writeByte(sendItems[i].slot);
                                p.writeLong(sendItems[i].itemId);
                                p.writeInt(thisScreen.amounts[i]);
                            }
                        }
                        Network.sendMessage(p);
                        SceneManager.getInstance().startLoading(null, 10090);
                        // Scene 23 is shown after the wait for reply 10090 starts.
                        SceneManager.getInstance().showScene(23);
                    } else {
                        SceneManager.getInstance().showNotice("Không thể gửi Email cho bản thân");
                    }
                } else if (choice.equals("Hủy vật phẩm")) {
                    for (int i = 0; i < thisScreen.items.length; i++) {
                        if (thisScreen.items[i] != null) {
                            thisScreen.items[i] = null;
                        }
                    }
                    thisScreen.refreshItemSlots();
                } else if (choice.equals("Hủy tiền đồng")) {
                    thisScreen.amountField.setLabel("");
                } else if (choice.equals("Trả lời")) {
                    // Replying resets the form and switches to compose mode. resetForm leaves
                    // recipientName, recipientField and targetId alone, so the reply keeps the
                    // sender of the read mail as its recipient.
                    if (thisScreen.mailStatus == 1) {
                        SceneManager.getInstance().showNotice("Hệ Thống Email không thể tiến hành thao tác này. ");
                        return;
                    }
                    thisScreen.resetForm();
                    thisScreen.setMode(1);
                } else if (choice.equals("Lĩnh")) {
                    // Uses the focus that showChoices saved: on the item grid it claims the
                    // selected item, and on the amount field it claims the whole gold amount if
                    // that amount is above 0.
                    if (thisScreen.focusedComponent == thisScreen.itemGrid) {
                        long reqId = thisScreen.itemGrid.currentValue();
                        if (reqId > 0) {
                            Network.sendLongByteLong(thisScreen.targetId, (byte) 1, reqId);
                        }
                        return;
                    } else {
                        if (thisScreen.focusedComponent == thisScreen.amountField && Integer.parseInt(thisScreen.amountField.label) > 0) {
                            Network.sendLongByteLong(thisScreen.targetId, (byte) 0, Integer.parseInt(thisScreen.amountField.label));
                            return;
                        }
                    }
                } else if (choice.equals("Xóa")) {
                    Network.sendLong(thisScreen.targetId);
                } else if (choice.equals("Chat")) {
                    if (thisScreen.recipientName != null && thisScreen.recipientName.equals("")) {
                        return;
                    }

                } else if (choice.equals("Thêm hảo hữu")) {
                    // Sends targetId under opcode 10096.
                    long uid = thisScreen.targetId;
                    NetPacket pkt = new NetPacket(10096);
                    pkt.writeLong(uid);
                    Network.sendMessage(pkt);
                }
                return;
            } else if (type == 1) {
                // Type 1 is a pick in the contact list; its text becomes both the field label and
                // recipientName before the list closes.
                this.recipientField.setLabel(this.contactList.getItemText(this.contactList.getSelectedIndex()));
                this.recipientName = this.recipientField.label;
                this.refreshLayout();
                return;
            } else if (type == 27) {
                SceneManager.getInstance();
                // Type 27 takes the item selected in the inventory screen. A stack above 1 saves
                // pendingItemId and opens a quantity dialog, whose answer arrives as type 100. A
                // single item is placed at once, and placeItem then keeps its own count.
                InventoryScreen3 invScreen = (InventoryScreen3) SceneManager.findInventoryScreen();
                if (invScreen != null) {
                    long selectedId = ((ItemList) src).currentValue();
                    Item targetItem = invScreen.findItem(selectedId);
                    if (targetItem == null) {
                        return;
                    }
                    if (targetItem.quality > 1) {
                        this.pendingItemId = targetItem.itemId;
                        SceneManager.getInstance();
                        SceneManager.showDialog(this, "Số lượng vật phẩm：", 1, targetItem.quality, 100);
                    } else {
                        this.placeItem(targetItem, 0);
                    }
                }
                return;
            } else if (type == 26) {
                SceneManager.getInstance();
                InventoryScreen3 invScreen = (InventoryScreen3) SceneManager.findInventoryScreen();
                if (invScreen == null) {
                    return;
                }
                // Type 26 subtracts each grid entry's stateAt count from the matching inventory
                // stack and removes the stack when its count is not above that number. For
                // example, stock 5 with state 3 leaves 2, while stock 3 with state 3 removes the
                // item.
                for (int i = 0; i < this.itemGrid.getItemCount(); i++) {
                    if (this.itemGrid.valueAt(i) > 0L) {
                        Item srcItem = invScreen.findItem(this.itemGrid.valueAt(i));
                        if (srcItem == null) {
                            continue;
                        }
                        if (srcItem.quality > this.itemGrid.stateAt(i)) {
                            srcItem.quality -= this.itemGrid.stateAt(i);
                        } else {
                            invScreen.items.remove(srcItem);
                        }
                    }
                }
                invScreen.refreshItems();
                return;
            } else if (type == 100) {
                BackgroundView countInput = (BackgroundView) src;
                // The quantity is parsed as an int, so non-numeric text throws
                // NumberFormatException.
                int amount = Integer.parseInt(countInput.label);
                // A zero or negative count is rejected before the inventory is searched.
                if (amount <= 0) {
                    SceneManager.getInstance().showNotice("Số lượng vật phẩm thêm vào không thể là 0!");
                    return;
                }
                SceneManager.getInstance();
                InventoryScreen3 invScreen = (InventoryScreen3) SceneManager.findInventoryScreen();
                if (invScreen != null) {
                    Item srcItem = invScreen.findItem(this.pendingItemId);
                    if (srcItem == null) {
                        return;
                    }
                    this.placeItem(srcItem, amount);
                    SceneManager.getInstance();
                    // The inventory screen closes only after a successful placement.
                    SceneManager.closeActive(invScreen);
                }
                return;
            } else if (src.index == this.amountField.index) {
                if (this.mode == 1) {
                    SceneManager.getInstance();
                    SceneManager.showDialog(this, "Mời nhập vào số lượng tiền đồng", 0, GameState.player.gold, -1);
                } else if (this.mode == 2 && Integer.parseInt(this.amountField.label) > 0) {
                    Network.sendLongByteLong(this.targetId, (byte) 0, Integer.parseInt(this.amountField.label));
                }
            }
        }
    }

    /**
     * Receives the edited text from scriptRunner as comma-separated sender, recipient and message
     * parts, where "~" stands for an empty value. The split must yield at least three parts
     * because parts[2] is read. The message list is rebuilt with color tag 2 in front.
     */
    public final void accept(String input, int flags) {
        String[] parts = GraphicsUtil.splitString(input, ",");
        if (parts[0].equals("~")) {
            this.senderField.setLabel("");
        } else {
            this.senderField.setLabel(parts[0]);
        }
        if (parts[1].equals("~")) {
            this.recipientName = "";
            this.recipientField.setLabel(this.recipientName);
        } else {
            this.recipientName = parts[1];
            this.recipientField.setLabel(parts[1]);
        }
        this.messageArea.resetList();
        this.messageText = parts[2];
        this.messageArea.addItem(new StringBuffer().append(RichTextLayout.colorTag(2)).append(this.messageText).toString());
        if (parts[2].equals("~")) {
            this.messageText = "";
            this.messageArea.resetList();
            this.messageArea.addItem(new StringBuffer().append(RichTextLayout.colorTag(2)).append(this.messageText).toString());
            return;
        }
        this.messageText = parts[2];
        this.messageArea.resetList();
        this.messageArea.addItem(new StringBuffer().append(RichTextLayout.colorTag(2)).append(this.messageText).toString());
    }

    public final void onPointer(int x, int y, int w, int h) {
        // Passes y to handleKey before the usual pointer handling.
        super.handleKey(y);
        super.onPointer(x, y, w, h);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }
    
    public final void destroy() {
        super.destroy();
        // Clearing the static reference makes getInstance build a new screen next time.
        instance = null;
    }

    /**
     * Returns true for opcodes 10093, 10094 and 10199 and false for the rest, including after
     * 10097 has been applied.
     */
    public final boolean onPacket(NetPacket p) {
        short cmd = p.opcode;
        switch (cmd) {
            case 10093: {
                NetPacket pkt = p;
                MailScreen thisObj = this;
                Item[] newItems = null;
                // Opcode 10093 reads a received mail in this order: status byte, id, sender,
                // recipient and text, then an item count byte. Each item brings an id, type byte,
                // count short, name and power byte, and the gold int comes last.
                thisObj.mailStatus = pkt.readByte();
                thisObj.targetId = pkt.readLong();
                String sender = pkt.readString();
                thisObj.recipientName = pkt.readString();
                thisObj.messageText = pkt.readString();
                int itemCount = pkt.readByte();
                // A negative count is treated as none. Items past the four slots are still read,
                // which keeps the gold int in the right place, but they are not stored.
                if (itemCount < 0) {
                    itemCount = 0;
                }
                newItems = new Item[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    long tId = pkt.readLong();
                    byte type = pkt.readByte();
                    int cnt = pkt.readShort();
                    String iName = pkt.readString();
                    int pow = pkt.readByte();
                    newItems[i] = new Item(tId, (byte) 0, (short) cnt, type, iName, (byte) pow, (byte) 0, (byte) 0, false, false);
                    if (i < thisObj.items.length) {
                        thisObj.items[i] = newItems[i];
                        thisObj.amounts[i] = cnt;
                    }
                }
                int goldAmt = pkt.readInt();
                thisObj.senderField.setLabel(sender);
                thisObj.recipientField.setLabel(thisObj.recipientName);
                thisObj.messageArea.resetList();
                thisObj.messageArea.addItem(new StringBuffer().append(RichTextLayout.colorTag(2)).append(thisObj.messageText).toString());
                thisObj.refreshItemSlots();
                thisObj.amountField.setLabel(new StringBuffer().append("").append(goldAmt).toString());
                // setMode(2) runs after every field is filled, so the read layout applies to the
                // new content.
                thisObj.setMode(2);
                return true;
            }

            case 10094: {
                NetPacket pkt = p;
                MailScreen thisObj = this;
                // Opcode 10094 confirms a claim. Scope 1 carries the claimed item id and clears
                // slots holding it. Scope 0 sets the gold label to "0", and since pickedId stays 0
                // it clears only slots whose itemId is 0.
                byte scope = pkt.readByte();
                long pickedId = 0L;
                if (scope == 1) {
                    pickedId = pkt.readLong();
                } else if (scope == 0) {
                    thisObj.amountField.setLabel("0");
                }
                for (int i = 0; i < thisObj.items.length; i++) {
                    if (thisObj.items[i] != null && thisObj.items[i].itemId == pickedId) {
                        thisObj.items[i] = null;
                    }
                }
                thisObj.refreshItemSlots();
                return true;
            }

            case 10199: {
                this.loadFriends(p);
                return true;
            }

            case 10097:
                // Opcode 10097 sets the target and recipient, resets the form and enters compose
                // mode.
                this.targetId = p.readLong();
                this.recipientName = p.readString();
                this.recipientField.setLabel(this.recipientName);
                this.resetForm();
                this.setMode(1);
                break;

            default:
                return false;
        }
        return false;
    }
    
    /**
     * Reads a count byte, then an id and a name for each friend. A count of 0 or less shows a
     * notice and leaves the list closed. Otherwise focus is saved for refreshLayout, the list and
     * its menu are shown, and the rows are rebuilt from the names.
     */
    private void loadFriends(NetPacket p) {
        int count = p.readByte();
        if (count <= 0) {
            SceneManager.getInstance().showNotice("Bạn vẫn chưa kết bạn！");
            return;
        }
        ObjectList names = new ObjectList();
        this.friendIds = new long[count];
        for (int i = 0; i < count; i++) {
            this.friendIds[i] = p.readLong();
            String n = p.readString();
            names.add(n);
        }
        this.focusedComponent = this.focusedWidget;
        this.setWidgetVisible(this.contactList, true);
        this.addWidget(this.menu);
        this.contactList.clearAll();
        for (int i = 0, sz = names.size(); i < sz; i++) {
            String str = (String) names.get(i);
            this.contactList.addText(str);
        }
    }

    /**
     * Closes the contact list by giving focus back to focusedComponent and removing both the list
     * and its menu.
     */
    private void refreshLayout() {
        this.focus(this.focusedComponent);
        this.removeWidget(this.contactList);
        this.removeWidget(this.menu);
    }
    
    private void showChoices(String[] options) {
        // Focus is saved before the menu opens so the chosen action can check it.
        this.focusedComponent = this.focusedWidget;
        SceneManager.openActionMenu(this, options);
    }
    
    /**
     * Stores t in the selected grid slot. When amount is smaller than a stack above one, the
     * attached count becomes amount: a count of 10 with amount 3 attaches 3. The passed item
     * object itself is not changed.
     */
    public final void placeItem(Item t, int amount) {
        int count = t.quality;
        // A single item keeps its own count whatever amount is passed, so the call from type 27
        // with 0 attaches 1.
        if (t.quality > 1 && t.quality > amount) {
            count = amount;
        }
        this.amounts[this.itemGrid.selectedIndex] = count;
        this.items[this.itemGrid.selectedIndex] = t;
        this.refreshItemSlots();
    }
    
    /**
     * Empty slots are removed from the grid. Filled slots are set with id, power, attached count,
     * color and the name text built by createWithOptions.
     */
    private void refreshItemSlots() {
        if (this.items == null) {
            return;
        }
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i] == null) {
                this.itemGrid.removeItem(i);
            } else {
                this.itemGrid.setItem(i, this.items[i].itemId, this.items[i].power, this.amounts[i], this.items[i].getColor(), RichTextLayout.createWithOptions(this.items[i].name, 180, true));
            }
        }
    }
    
    /**
     * Clears attachments, gold, sender and message but keeps the recipient. It then rebuilds the
     * up and down links as one ring, moving down from recipient to sender, message, item grid,
     * amount and back to recipient, which restores the links setMode(2) cleared.
     */
    private void resetForm() {
        if (this.items != null) {
            for (int i = 0; i < this.items.length; i++) {
                this.items[i] = null;
            }
        }
        this.refreshItemSlots();
        this.amountField.setLabel("");
        this.senderField.setLabel("");
        this.messageText = "";
        this.messageArea.resetList();
        this.senderField.upImageId = this.recipientField.index;
        this.senderField.downImageId = this.messageArea.index;
        this.recipientField.upImageId = this.amountField.index;
        this.recipientField.downImageId = this.senderField.index;
        this.messageArea.upImageId = this.senderField.index;
        this.messageArea.downImageId = this.itemGrid.index;
        this.itemGrid.upImageId = this.messageArea.index;
        this.itemGrid.downImageId = this.amountField.index;
        this.amountField.upImageId = this.itemGrid.index;
        this.amountField.downImageId = this.recipientField.index;
    }
}
