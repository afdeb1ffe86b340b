/*
 * Two-slot screen for putting an item into a socket of another item. Packet 10404 fills itemStores
 * with the candidates for each slot. Slot 0 items carry three GemSlot sockets, shown in detailList
 * once that item is placed. The player fills a slot by focusing equipList or otherList, picking a
 * candidate from itemList and confirming it in an action menu. The player then picks a socket
 * whose status is 2. With both slots filled and a position chosen, packet 10406 asks for the cost,
 * and the action button sends 10405. The reply to 10405 rewrites the sockets and empties slot 1.
 * selectedSlot decides which store itemList, findItem and refreshItemList use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipScreen
extends Screen {
    /**
     * Internal event type fired from onPointer when a slot list is selected; its handler switches
     * itemList to that slot's candidates.
     */
    private int actionCommand = 100;
    public static EquipScreen instance;
    private String[] labels = GameStrings.removeGemAction;
    /**
     * Placeholder text shown for an empty slot i, also used in the notice for a missing slot 1.
     */
    private String[] slotLabels = GameStrings.addItemActions;
    private ItemList itemList;
    private ListBox equipList;
    private ListBox otherList;
    private InfoLabel statusLabel;
    private BackgroundView actionButton;
    private ItemList detailList;
    /**
     * Widget that had focus when the action menu opened. The menu's reply arrives with the menu as
     * its widget, so the earlier target is kept here.
     */
    private UiWidget focusedComponent;
    /**
     * Candidate items per slot: index 0 for the socketed item, index 1 for the other.
     */
    private ObjectList[] itemStores = new ObjectList[]{new ObjectList(), new ObjectList()};
    private Item[] equippedItems = new Item[2];
    /**
     * Store index used by findItem and refreshItemList. Callers must set it before touching a
     * slot's items.
     */
    private int selectedSlot;
    /**
     * Chosen socket position for slot 0's item; -1 means none is chosen.
     */
    private byte selectedPosition = -1;

    public final void onEnter() {
        this.actionButton = (BackgroundView)findWidget(62006);
        this.itemList = (ItemList)findWidget(62008);
        this.equipList = (ListBox)findWidget(62003);
        this.otherList = (ListBox)findWidget(62011);
        this.detailList = (ItemList)findWidget(62012);
        this.statusLabel = (InfoLabel)findWidget(62004);
        this.actionButton.setClickGroup(0);
        this.otherList.onToggle(true);
        this.equipList.onToggle(true);
        this.equipList.itemId = 16777215;
        this.otherList.itemId = 16777215;
        super.onEnter();
        setWidgetVisible(62003, true);
    }

    public final void onPointer(int type, int keyCode, int x, int y) {
        if (keyCode == 12) {
            // Key 12 moves focus around the screen the same way widget 62010 does.
            this.autoPlace();
        }
        super.handleKey(keyCode);
        super.onPointer(type, keyCode, x, y);
        // After normal handling, keys 13 or 14, or a touch inside either slot list, fire
        // actionCommand while a slot list is selected. This makes itemList show the candidates for
        // that slot.
        if (keyCode == 14 || keyCode == 13 || this.equipList.containsPoint(x, y) || this.otherList.containsPoint(x, y)) {
            if (this.equipList != null && this.equipList.isSelected() || this.otherList != null && this.otherList.isSelected()) {
                this.onEvent(this.actionCommand, this);
            }
        }
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }

    public final void onEvent(int type, UiWidget widget) {
        if (this.leftButton == widget) {
            // The left button picks a socket when detailList is selected. It runs the action
            // button when that is selected, and otherwise opens the selector.
            if (this.detailList.isSelected()) {
                this.applyCraftSelection();
            } else if (!this.actionButton.isSelected()) {
                this.openSelector();
            } else {
                this.onEvent(0, this.actionButton);
            }
        } else if (this.rightButton == widget) {
            SceneManager.getInstance().showScene(20);
        } else if (type == 2) {
            if (this.itemList.isSelected()) {
                this.openSelector();
            } else {
                this.applyCraftSelection();
            }
        } else if (type == 1) {
            this.openSelector();
        } else if (type == 4) {
            String selected = ((ListMenu)widget).getSelectedItem();
            // Entry 1 sends the player id with the item id of the focused widget: itemList's
            // current value, or the item equipped in the focused slot. An id of zero sends
            // nothing.
            if (selected.equals(GameStrings.addCheckLabels[1])) {
                long itemId = 0L;
                if (this.focusedComponent == this.itemList) {
                    itemId = ((ItemList)this.focusedComponent).currentValue();
                } else if (this.focusedComponent == this.equipList || this.focusedComponent == this.otherList) {
                    Item equipped = this.equippedItems[this.focusedComponent == this.equipList ? 0 : 1];
                    itemId = equipped != null ? equipped.itemId : 0L;
                }
                if (itemId > 0L) {
                    Network.sendLongPairTyped(GameState.player.id, itemId);
                }
            } else if (!selected.equals(GameStrings.removeCheckLabels[0])) {
                if (selected.equals(GameStrings.addCheckLabels[0])) {
                    int slot = this.selectedSlot;
                    Item candidate = this.findItem(this.itemList.currentValue());
                    if (candidate != null) {
                        // Slot 0 only accepts a candidate for which hasGem is true; any other
                        // candidate gets a notice.
                        if (slot == 0 && !candidate.hasGem()) {
                            SceneManager.getInstance().showNotice("h\u00e3y th\u00eam v\u1eadt ph\u1ea9m c\u00f3 n\u1ea1m b\u1ea3o th\u1ea1ch.");
                            return;
                        }
                        // quality serves as a stack count here. From a stack of 5, a copy with
                        // quality 1 is placed and the stack keeps 4. The unit that was in the slot
                        // goes back onto its stack if one is found, or else becomes its own store
                        // entry.
                        if (candidate.quality > 1) {
                            // Only a single unit of a stacked item goes into the slot
                            Item source = this.findItem(this.itemList.currentValue());
                            Item item = new Item(source);
                            item.quality = 1;
                            source.quality -= item.quality;
                            if (this.equippedItems[slot] != null) {
                                Item stored = this.findItem(this.equippedItems[slot].itemId);
                                if (stored != null) {
                                    stored.quality += this.equippedItems[slot].quality;
                                } else {
                                    this.itemStores[slot].add(this.equippedItems[slot]);
                                }
                            }
                            this.equippedItems[slot] = item;
                        } else {
                            // A single item moves whole: the previous occupant returns to the
                            // store and the new one leaves it.
                            if (this.equippedItems[slot] != null) {
                                this.itemStores[slot].add(this.equippedItems[slot]);
                            }
                            this.equippedItems[slot] = candidate;
                            this.itemStores[slot].remove(candidate);
                        }
                        // New equipment in slot 0 has different sockets, so the earlier position
                        // choice is dropped.
                        if (slot == 0) {
                            this.selectedPosition = -1;
                        }
                        this.refreshEquipLists();
                        this.refreshItemList();
                        // Requests a cost only when both slots are filled and a position is set.
                        this.updateCraftState(false);
                        this.setWidgetVisible(slot == 0 ? this.detailList.index : this.otherList.index, true);
                    }
                }
            } else {
                // Unequips the slot the menu was opened from. selectedSlot is set first so that
                // unequipSlot searches the right store.
                this.selectedSlot = this.focusedComponent == this.equipList ? 0 : 1;
                this.unequipSlot(this.selectedSlot);
                this.updateCraftState(true);
            }
        } else if (this.actionButton == widget) {
            // The action button checks in order: slot 0 filled, then slot 1 filled, then a
            // position chosen. The first check that fails shows its notice and nothing is sent.
            if (this.equippedItems[0] == null) {
                SceneManager.getInstance().showNotice("H\u00e3y cho v\u00e0o Trang b\u1ecb!");
            } else if (this.equippedItems[1] == null) {
                SceneManager.getInstance().showNotice("H\u00e3y cho v\u00e0o" + this.slotLabels[1]);
            } else if (this.selectedPosition < 0) {
                SceneManager.getInstance().showNotice("H\u00e3y ch\u1ecdn v\u1ecb tr\u00ed g\u1ee1");
            } else {
                long equipId = this.equippedItems[0].itemId;
                byte position = this.selectedPosition;
                long otherId = this.equippedItems[1].itemId;
                // Payload: slot 0 item id as long, position as byte, slot 1 item id as long. The
                // reply uses the same opcode and is handled in onPacket.
                NetPacket packet = new NetPacket(10405);
                packet.writeLong(equipId);
                packet.writeByte(position);
                packet.writeLong(otherId);
                Network.sendMessage(packet);
                SceneManager.getInstance().startLoading((String)null, 10405);
            }
        } else if (type == this.actionCommand) {
            this.selectedSlot = this.getSlotIndex();
            this.refreshItemList();
        } else if (widget != null) {
            if (widget.index == 62010) {
                this.autoPlace();
            }
        }
    }

    public final boolean onPacket(NetPacket packet) {
        switch (packet.opcode) {
            case 10404: {
                // Two blocks follow, for store 0 and then store 1. Each starts with an unsigned
                // count byte from 0 to 255, followed by that many item records. Items are
                // appended, so existing store entries stay.
                for (int i = 0; i < 2; ++i) {
                    int count = packet.readByte() & 0xFF;
                    for (int j = 0; j < count; ++j) {
                        long itemId = packet.readLong();
                        String description = packet.readString();
                        byte category = packet.readByte();
                        short iconId = packet.readShort();
                        String itemName = packet.readString();
                        byte amount = packet.readByte();
                        byte rarity = packet.readByte();
                        byte attribute = packet.readByte();
                        Item item = new Item(itemId, rarity, iconId, category, itemName, amount, (byte)0, attribute, description, 0);
                        this.itemStores[i].add(item);
                        // Only store 0 records carry three socket records: position, status and
                        // description.
                        if (i == 0) {
                            item.sockets = new GemSlot[3];
                            for (int k = 0; k < 3; ++k) {
                                byte position = packet.readByte();
                                byte status = packet.readByte();
                                String slotDescription = packet.readString();
                                item.sockets[k] = new GemSlot();
                                item.sockets[k].position = position;
                                item.sockets[k].status = status;
                                item.sockets[k].description = slotDescription;
                                // Socket status sets the icon: status 2 gives 1075, status 1 gives
                                // 1085, and any other status gives 1095.
                                if (status == 2) {
                                    item.sockets[k].iconId = 1075;
                                } else if (status == 1) {
                                    item.sockets[k].iconId = 1085;
                                } else {
                                    item.sockets[k].iconId = 1095;
                                }
                            }
                        }
                    }
                }
                this.refreshItemList();
                this.refreshEquipLists();
                this.actionButton.setLabel(this.labels[0]);
                this.setTitle(new StringBuffer().append(this.labels[0]).append("C\u1eeda s\u1ed5").toString());
                return true;
            }
            case 10405: {
                long itemId = packet.readLong();
                // Socket records are read and applied only when the reply's id matches the item in
                // slot 0; otherwise they stay unread.
                Item item = this.equippedItems[0] != null && this.equippedItems[0].itemId == itemId ? this.equippedItems[0] : null;
                if (item != null) {
                    for (int i = 0; i < 3; ++i) {
                        byte position = packet.readByte();
                        byte status = packet.readByte();
                        String slotDescription = packet.readString();
                        if (item.sockets[i] != null) {
                            item.sockets[i].position = position;
                            item.sockets[i].status = status;
                            item.sockets[i].description = slotDescription;
                            if (status == 2) {
                                item.sockets[i].iconId = 1075;
                            } else if (status == 1) {
                                item.sockets[i].iconId = 1085;
                            } else {
                                item.sockets[i].iconId = 1095;
                            }
                        }
                    }
                    // An item that no longer has a gem is returned to store 0.
                    if (!item.hasGem()) {
                        this.selectedSlot = 0;
                        this.unequipSlot(0);
                    }
                }
                // Slot 1 is emptied without going back to a store, and the position and cost are
                // reset.
                this.equippedItems[1] = null;
                this.selectedPosition = -1;
                this.showCost(0);
                this.refreshEquipLists();
                return true;
            }
            case 10406: {
                int cost = packet.readInt();
                // A byte follows the cost and is read only to keep the packet position; its value
                // is not used.
                packet.readByte();
                this.showCost(cost);
                return true;
            }
        }
        return false;
    }

    public final void destroy() {
        super.destroy();
        // Clears the static instance and both arrays, so the screen must not receive events or
        // packets after this.
        instance = null;
        this.equippedItems = null;
        this.itemStores = null;
    }

    private void showCost(int n) {
        this.statusLabel.setText(new StringBuffer().append("chi ph\u00ed:").append(n).toString());
    }

    private void autoPlace() {
        // Moves focus in a cycle: itemList, actionButton, otherList, detailList, equipList, and
        // back to itemList. Nothing moves while SceneManager is busy.
        if (!SceneManager.getInstance().isBusy()) {
            if (this.itemList.isSelected()) {
                this.focus(this.actionButton);
            } else if (this.equipList.isSelected()) {
                this.focus(this.itemList);
                this.refreshItemList();
            } else if (this.actionButton.isSelected()) {
                this.focus(this.otherList);
            } else if (this.otherList.isSelected()) {
                this.focus(this.detailList);
            } else if (this.detailList.isSelected()) {
                this.focus(this.equipList);
            }
        }
    }

    private int getSlotIndex() {
        // Only equipList maps to slot 0; any other focused widget, itemList included, maps to slot
        // 1.
        if (this.focusedWidget == this.equipList) {
            return 0;
        }
        return 1;
    }

    private void openSelector() {
        String[] strings = GameStrings.addCheckLabels;
        if (this.focusedWidget == this.equipList || this.focusedWidget == this.otherList) {
            // An empty slot skips the menu: its candidates are loaded and focus jumps to itemList.
            // An occupied slot gets the remove menu.
            if (this.equippedItems[this.getSlotIndex()] == null) {
                this.selectedSlot = this.getSlotIndex();
                this.focus(this.itemList);
                this.refreshItemList();
                return;
            }
            strings = GameStrings.removeCheckLabels;
        }
        // In itemList, no menu opens unless a row with a positive item value is current.
        if (this.itemList == this.focusedWidget && this.itemList.currentValue() <= 0L) {
            return;
        }
        this.focusedComponent = this.focusedWidget;
        SceneManager.openActionMenu(this, strings);
    }

    private void refreshItemList() {
        this.itemList.clearItems();
        // Row i mirrors store index i. Null entries are skipped, which leaves that row index
        // unused. Descriptions wrap at 180 pixels.
        for (int i = 0; i < this.itemStores[this.selectedSlot].size(); ++i) {
            Item item;
            if ((item = (Item)this.itemStores[this.selectedSlot].get(i)) == null) continue;
            RichTextLayout layout = RichTextLayout.createWithOptions(item.description, 180, true);
            this.itemList.setItem(i, item.itemId, item.power, item.quality, item.getColor(), layout);
        }
    }

    private void refreshEquipLists() {
        this.equipList.clearAll();
        this.otherList.clearAll();
        for (int i = 0; i < this.equippedItems.length; ++i) {
            if (this.equippedItems[i] != null) {
                Item item = this.equippedItems[i];
                if (i == 0) {
                    // A filled slot shows the item's power and its name prefixed with the colour
                    // tag for its type. An empty slot shows "-1" and its placeholder label.
                    this.equipList.setLabelAndValue(new StringBuffer().append("").append(item.power).toString(), "-1");
                    String text = new StringBuffer().append(RichTextLayout.colorTag(Item.indexTable[item.type])).append(item.name).toString();
                    this.equipList.addText(text);
                    // Filling slot 0 also rebuilds the socket rows in detailList.
                    this.fillDetailSlots(item);
                } else {
                    if (item.type == 0) {
                        this.otherList.itemId = 0;
                    } else {
                        this.otherList.itemId = 16777215;
                    }
                    this.otherList.setLabelAndValue(new StringBuffer().append("").append(item.power).toString(), "-1");
                    String text = new StringBuffer().append(RichTextLayout.colorTag(Item.indexTable[item.type])).append(item.name).toString();
                    this.otherList.addText(text);
                }
            } else if (i == 0) {
                this.equipList.setLabelAndValue("-1", "-1");
                this.equipList.addText(this.slotLabels[i]);
            } else {
                this.otherList.setLabelAndValue("-1", "-1");
                this.otherList.addText(this.slotLabels[i]);
                this.detailList.itemId = 16777215;
            }
        }
    }

    private void fillDetailSlots(Item item) {
        this.detailList.clearItems();
        int n = item.sockets.length;
        for (int i = 0; i < n; ++i) {
            GemSlot slot;
            if (item.sockets[i] == null) continue;
            RichTextLayout layout = RichTextLayout.createWithOptions(item.sockets[i].description, 180, true);
            // Each socket row holds the socket position as its value and the status icon. The row
            // for the chosen position is marked with a semi-transparent sprite.
            this.detailList.setItem(i, item.sockets[i].position, item.sockets[i].iconId, 1, 0, layout);
            if ((slot = item.sockets[i]).status != 2 || this.selectedPosition != slot.position) continue;
            this.detailList.setCurrentIcon(SpriteImage.createSemiTransparent(6, 16777215));
        }
    }

    private void updateCraftState(boolean bl) {
        // true is passed after removal and only zeroes the cost if either slot is empty. false
        // requests a fresh cost.
        if (bl) {
            if (this.equippedItems[0] == null || this.equippedItems[1] == null) {
                this.showCost(0);
            }
        } else if (this.equippedItems[0] != null && this.equippedItems[1] != null && this.selectedPosition > -1) {
            // Ask the server for the cost of the current selection
            long equipId = this.equippedItems[0].itemId;
            byte position = this.selectedPosition;
            long otherId = this.equippedItems[1].itemId;
            NetPacket packet = new NetPacket(10406);
            packet.writeLong(equipId);
            packet.writeByte(position);
            packet.writeLong(otherId);
            Network.sendMessage(packet);
            SceneManager.getInstance().startLoading((String)null, 10406);
        }
    }

    private void unequipSlot(int n) {
        if (this.equippedItems[n] != null) {
            Item item = this.findItem(this.equippedItems[n].itemId);
            // The unit goes back onto a matching stack in selectedSlot's store; with no match it
            // is appended to store n. Callers therefore set selectedSlot to n first.
            if (item != null) {
                item.quality += this.equippedItems[n].quality;
            } else {
                this.itemStores[n].add(this.equippedItems[n]);
            }
            // Emptying slot 0 also clears its socket rows and the chosen position.
            if (n == 0) {
                this.detailList.clearItems();
                this.selectedPosition = -1;
            }
            this.equippedItems[n] = null;
            this.refreshEquipLists();
            this.refreshItemList();
        }
    }

    private Item findItem(long l) {
        // Linear search of the current store by itemId; returns null when no item matches.
        int n = this.itemStores[this.selectedSlot].size();
        for (int i = 0; i < n; ++i) {
            Item item;
            if ((item = (Item)this.itemStores[this.selectedSlot].get(i)) == null || item.itemId != l) continue;
            return item;
        }
        return null;
    }

    private void applyCraftSelection() {
        int index = this.detailList.selectedIndex;
        GemSlot slot;
        // detailList's selected row index is used as the socket index. Only a socket with status 2
        // can be chosen, and nothing happens while slot 0 is empty.
        if (this.equippedItems[0] != null && (slot = this.equippedItems[0].sockets[index]).status == 2) {
            this.selectedPosition = slot.position;
            this.fillDetailSlots(this.equippedItems[0]);
            this.detailList.setCurrentIcon(SpriteImage.createSemiTransparent(6, 16777215));
            this.updateCraftState(false);
        }
    }
}
