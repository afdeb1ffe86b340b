/*
 * Screen for two pet operations that share one layout: mode 0 combines a main and a sub pet, and
 * mode 1 breeds the player's pet with another party's pet. A pet-list packet fills the pool and
 * sets the mode: 10113 selects mode 0 and 11121 selects mode 1. The player focuses a slot and
 * confirms, which opens the pool list. Picking a pet sends a request, and the server's reply fills
 * the slot through setMainPet or setSubPet. Those calls remove the entry at the list's current
 * selection, so the list rows and petPool must stay index-aligned until the reply arrives.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetBreedScreen extends Screen {

    public static PetBreedScreen instance;
    private BackgroundView mainPetView;
    private BackgroundView mainPetPanel;
    private BackgroundView subPetPanel;
    private InfoLabel mainNameField;
    private InfoLabel subNameField;
    private InfoLabel mainLevelField;
    private ListBox petList;
    private LabeledButton selectionCursor;
    private LayoutBox mainPetSlot;
    private LayoutBox subPetSlot;
    private ScrollableTextList statusLabel;
    private ScrollableTextList mainInfoLabel;
    private ScrollableTextList subInfoLabel;
    /**
     * Action-menu labels from the constructor; onEvent compares the chosen item against element 0
     * of these arrays to pick a branch.
     */
    private String[] mainCommands;
    private String[] slotCommands;
    private String[] subSlotCommands;
    /**
     * Pets not currently placed in a slot; openBreedMenu adds one list row per entry in the same
     * order, so a list index is also a pool index.
     */
    private ObjectList petPool;
    private PetEntry mainPet;
    private PetEntry subPet;
    private Animation mainPetSprite;
    private Animation subPetSprite;
    private String subPetTitle;
    /**
     * Set from every successful 10114/10115 reply.
     */
    private short breedCost;
    /**
     * 0 or 1, set only by setMode; every branch that differs between the two operations checks
     * this field.
     */
    private byte mode;
    /**
     * Read from the tail of the 11121 pet list and sent with the sub pet's id when the sub slot is
     * inspected in mode 1.
     */
    private long extraId;
    
    /**
     * The slot that opened the pet list; it decides which slot a picked pet goes to and where
     * refreshSelection returns focus.
     */
    private UiWidget lastSelected; // 最后选中的UI组件
    /**
     * The widget whose action menu is open; onEvent uses it to decide what "Kiểm tra" or a slot
     * command acts on.
     */
    private UiWidget focus; // 聚焦UI组件

    public PetBreedScreen() {
    	mainCommands = GameStrings.chooseCheck;
        this.slotCommands = GameStrings.removeCheckLabels;
        this.subSlotCommands = GameStrings.chooseRemoveCheck;
        this.petPool = new ObjectList();
    }
    
    public final void onEnter() {
        super.onEnter();
        // Component ids here and in the hide/show calls must match the layout loaded by
        // super.onEnter(), so that call has to come first.
        this.mainNameField = (InfoLabel) findWidget(77022);
        this.subNameField = (InfoLabel) findWidget(77027);
        this.mainLevelField = (InfoLabel) findWidget(77008);
        mainLevelField.setText("0");
        this.petList = (ListBox) findWidget(77034);
        this.mainInfoLabel = (ScrollableTextList) findWidget(77009);
        this.subInfoLabel = (ScrollableTextList) findWidget(77011);
        setClearLabel(this.mainInfoLabel);
        setClearLabel(this.subInfoLabel);
        this.statusLabel = (ScrollableTextList) findWidget(77010);
        this.selectionCursor = (LabeledButton) findWidget(77033);
        this.mainPetPanel = (BackgroundView) findWidget(77031);
        this.subPetPanel = (BackgroundView) findWidget(77032);
        this.mainPetSlot = (LayoutBox) findWidget(77003);
        this.mainPetSlot.setClickGroup(0);
        this.subPetSlot = (LayoutBox) findWidget(77004);
        this.subPetSlot.setClickGroup(0);
        this.mainPetView = (BackgroundView) findWidget(77007);
        this.mainPetView.setClickGroup(0);
        // 设置两个宠物槽与按钮之间的焦点导航
        this.mainPetSlot.downImageId = this.mainPetView.index;
        this.mainPetSlot.upImageId = this.mainPetView.index;
        this.mainPetSlot.leftImageId = this.subPetSlot.index;
        this.mainPetSlot.rightImageId = this.subPetSlot.index;
        this.subPetSlot.leftImageId = this.mainPetSlot.index;
        this.subPetSlot.rightImageId = this.mainPetSlot.index;
        this.mainPetView.upImageId = this.mainPetSlot.index;
        this.subPetSlot.downImageId = this.mainPetView.index;
        this.subPetSlot.upImageId = this.mainPetView.index;
        this.mainPetView.downImageId = this.mainPetSlot.index;
        focus(this.mainPetSlot);
    }

    public final void onPointer(int action, int keyCode, int value, int extra) {
        // For keys 13 and 14 pressed while a slot has focus, mainPetView's links are cleared and
        // its up/down links are pointed at that slot, so leaving the button returns to the slot
        // the player came from. This runs before the key is handled so the new links are already
        // in place.
        if ((keyCode == 13 || keyCode == 14) && (this.focusedWidget == this.mainPetSlot || this.focusedWidget == this.subPetSlot)) {
            this.mainPetView.leftImageId = -1;
            this.mainPetView.rightImageId = -1;
            this.mainPetView.upImageId = -1;
            this.mainPetView.downImageId = -1;
            this.mainPetView.upImageId = this.focusedWidget.index;
            this.mainPetView.downImageId = this.focusedWidget.index;
        }
        super.handleKey(keyCode);
        super.onPointer(action, keyCode, value, extra);
    }

    private void setMainPet(PetEntry petEntry) {
        String text;
        // refreshSelection hides the list before the pool entry is removed, but the removal still
        // reads the list's selected index, so this must run while that selection still points at
        // the chosen pet.
        this.mainPet = petEntry;
        refreshSelection();
        showWidget(this.mainPetPanel);
        this.mainNameField.setText(stripPrefix(this.mainPet.itemName));
        this.mainInfoLabel.resetList();
        this.mainInfoLabel.addItem("Đánh giá:" + this.mainPet.rating + "ξ" + "lv:" + this.mainPet.level + "ξ" + "Tuổi thọ:" + this.mainPet.lifespan + "Thiên");
        // The pet leaves the pool here; resetMain puts it back when the slot is cleared.
        this.petPool.removeAt(this.petList.getSelectedIndex());
        // The sprite resource name is the decimal image id, for example imageId 35 gives "35".
        StringBuffer append = new StringBuffer().append("");
        PetEntry petEntry2 = this.mainPet;
        text = append.append(petEntry2.imageId).toString();
        this.mainPetSprite = Animation.create(text);
        this.mainPetSprite.setSequence(0);
    }

    /**
     * Returns the text after the first '@', or the whole string if there is none; "a@b@c" becomes
     * "b@c".
     */
    private static String stripPrefix(String str) {
        int indexOf = str.indexOf("@");
        if (indexOf != -1) {
            str = str.substring(indexOf + 1, str.length());
        }
        return str;
    }

    private void setSubPet(PetEntry entry) {
		String info;
		this.subPet = entry;
		this.refreshSelection();
		this.showWidget(this.subPetPanel);
		this.subNameField.setText(stripPrefix(this.subPet.itemName));
		this.subInfoLabel.resetList();
		info = "Đánh giá:" + this.subPet.rating + "ξ" + "lv:" + this.subPet.level + "ξ" + "Tuổi thọ:" + this.subPet.lifespan + "Thiên";
		this.subInfoLabel.addItem(info);
		// In mode 1 the sub pet belongs to the other party and was never in this pool, so nothing
		// is removed.
		if (this.mode == 0) {
			this.petPool.removeAt(this.petList.getSelectedIndex());
		}

		this.subPetSprite = Animation.create("" + this.subPet.imageId);
		this.subPetSprite.setSequence(0);
	}

    private void resetMain() {
        this.mainNameField.setText("");
        // In mode 0 the level field is blanked, but in mode 1 it keeps the value setMode wrote.
        setClearLabel(this.mainInfoLabel);
        if (this.mode == 0) {
            this.mainLevelField.setText("");
        }
        // Returns the main pet to the pool so it shows up in the next list.
        this.petPool.add(this.mainPet);
        this.mainPet = null;
        this.mainPetSprite = null;
        // In mode 0 the sub pet depends on the main pet, so clearing the main pet also clears the
        // sub slot. mainPet is already null here, so resetSub does not show the "Cần pet phụ "
        // prompt.
        if (this.mode == 0) {
            resetSub();
            this.petPool.remove(this.subPet);
        }
        hideWidget(this.mainPetPanel);
    }

    private void resetSub() {
        this.subNameField.setText("");
        setClearLabel(this.subInfoLabel);
        // Only mode 0 returns the sub pet to the pool. If a main pet is still set, the sub slot
        // shows the prompt plus the requirement line cached from the last 10114 reply.
        if (this.mode == 0) {
            this.petPool.add(this.subPet);
            if (this.mainPet != null) {
                this.subNameField.setText("Cần pet phụ ");
                if (this.subPetTitle != null) {
                    this.subInfoLabel.addItem(this.subPetTitle);
                }
            }
        }
        this.subPet = null;
        this.subPetSprite = null;
        hideWidget(this.subPetPanel);
    }

    /**
     * Restores the empty template: the labels with no values.
     */
    private static void setClearLabel(ScrollableTextList scrollableTextList) {
        scrollableTextList.resetList();
        scrollableTextList.addItem("Đánh giá:ξlv:ξTuổi thọ:");
    }

    /**
     * Shows the pool as a list inside the cursor frame and records which slot asked for it.
     */
    private void openBreedMenu(UiWidget uiWidget) {
        this.lastSelected = uiWidget;
        String str = "Bảng PET";
        setWidgetVisible(77034, true);
        showWidget(77033);
        this.selectionCursor.label = str;
        // The frame gets the same margin below the list as above it. For example, cursor posY 40,
        // list posY 60 and list height 100 give (20<<1)+100 = 140.
        this.selectionCursor.height = ((this.petList.posY - this.selectionCursor.posY) << 1) + this.petList.height;
        this.selectionCursor.labelAlign = 17;
        // Rows are rebuilt from petPool each time, keeping list index i equal to pool index i.
        this.petList.clearAll();
        int size = this.petPool.size();
        for (int i = 0; i < size; i++) {
            PetEntry petEntry = (PetEntry) this.petPool.get(i);
            this.petList.addItem(petEntry.itemName);
        }
    }

    private void refreshSelection() {
        hideWidget(77034);
        hideWidget(77033);
        // A null lastSelected (no list opened yet) falls back to the main slot.
        if (this.lastSelected == this.mainPetSlot || this.lastSelected == null) {
            focusWidget(this.mainPetSlot.index);
        } else {
            focusWidget(this.subPetSlot.index);
        }
    }

    /**
     * Draw order matters: the layout comes first, then the sprites, then the focus frame over
     * them, and the open list and its frame last so they cover everything.
     */
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        if (this.mainPet != null) {
            // The sprite is centred horizontally on its panel. For example, posX 10 and width 60
            // give x = 40. advance() moves the animation one frame on each paint.
            this.mainPetSprite.setPosition(this.mainPetPanel.posX + (this.mainPetPanel.width >> 1), this.subPetPanel.posY + this.mainPetPanel.height);
            this.mainPetSprite.mirrored = false;
            this.mainPetSprite.draw(graphics);
            this.mainPetSprite.advance();
        }
        if (this.subPet != null) {
            this.subPetSprite.setPosition(this.subPetPanel.posX + (this.subPetPanel.width >> 1), this.subPetPanel.posY + this.subPetPanel.height);
            this.subPetSprite.mirrored = false;
            this.subPetSprite.draw(graphics);
            this.subPetSprite.advance();
        }
        if (this.focusedWidget == this.mainPetSlot) {
            this.mainPetSlot.paintFocus(graphics, this.mainPetSlot.width, this.mainPetSlot.height);
        } else if (this.focusedWidget == this.subPetSlot) {
            this.subPetSlot.paintFocus(graphics, this.subPetSlot.width, this.subPetSlot.height);
        }
        if (this.petList.visible) {
            this.selectionCursor.paint(graphics);
            this.petList.paint(graphics);
        }
    }

    /**
     * commandType 1 is confirm, and commandType 4 carries the item chosen from an action menu. Any
     * other type is routed by the widget that raised it.
     */
    public final void onEvent(int commandType, UiWidget uiWidget) {
        if (commandType == 1) {
            onConfirm();
            return;
        }
        if (commandType == 4) {
            String selectedItem = ((ListMenu) uiWidget).getSelectedItem();
            if (selectedItem.equals(this.mainCommands[0])) {
                // The list row index is used directly as the pool index, which relies on the
                // row/pool alignment.
                PetEntry petEntry = (PetEntry) this.petPool.get(this.petList.getSelectedIndex());
                // In mode 0 a main-slot pick is sent paired with 0 because no sub pet exists yet.
                // A sub-slot pick sends both ids, so the main pet must already be set.
                if (this.lastSelected == this.mainPetSlot) {
                    if (this.mode == 0) {
                        Network.sendLongPair(petEntry.itemId, 0L);
                        return;
                    } else {
                        Network.sendLongF(petEntry.itemId);
                        return;
                    }
                } else if (this.lastSelected == this.subPetSlot) {
                    Network.sendLongPair(this.mainPet.itemId, petEntry.itemId);
                    return;
                } else {
                    return;
                }
            } else if (selectedItem.equals("Kiểm tra")) {
                if (this.focus == this.petList) {
                    // "&" + 6 concatenates as text, so the pet id is appended right after the 6.
                    // For example, id 123 gives labelP + "&6123".
                    Network.sendGeneralCommand(GameStrings.labelP + "&" + 6 + ((PetEntry) this.petPool.get(this.petList.getSelectedIndex())).itemId);
                } else if (this.focus == this.mainPetSlot) {
                    Network.sendGeneralCommand(GameStrings.labelP + "&" + 6 + this.mainPet.itemId);
                } else if (this.focus == this.subPetSlot) {
                    if (this.mode == 1) {
                        // In mode 1 the sub pet belongs to the other party, so its id is sent
                        // together with extraId.
                        Network.sendLongPair11128(this.subPet.itemId, this.extraId);
                    } else {
                        Network.sendGeneralCommand(GameStrings.labelP + "&" + 6 + this.subPet.itemId);
                    }
                }
                // Makes the pet detail screen come back here when it closes.
                PetScreen.getInstance().nextScreen = this;
                return;
            } else if (selectedItem.equals(this.slotCommands[0])) {
                // In mode 1 the main slot is cleared on the server side, and the slot updates when
                // an 11122 reply arrives. In mode 0 it is cleared locally. Any other focus clears
                // the sub slot.
                if (this.focus == this.mainPetSlot) {
                    if (this.mode == 1) {
                        Network.sendLongF(0L);
                        return;
                    } else {
                        resetMain();
                        return;
                    }
                }
                resetSub();
                return;
            } else {
                return;
            }
        } else if (uiWidget == this.mainPetView) {
            onConfirm();
            return;
        } else if (uiWidget == this.mainPetSlot || uiWidget == this.subPetSlot) {
            // Selecting a slot while the list is open only closes the list.
            if (!this.petList.visible) {
                onConfirm();
                return;
            } else {
                refreshSelection();
                return;
            }
        } else if (uiWidget == this.leftButton) {
            onConfirm();
            return;
        } else if (uiWidget != this.rightButton) {
            return;
        } else {
            // The back button first closes an open list. Otherwise, mode 1 notifies the server and
            // waits for 11123 before leaving, while mode 0 leaves at once.
            if (this.petList.visible) {
                refreshSelection();
                return;
            } else if (this.mode == 1) {
                NetPacket netPacket = new NetPacket(11123);
                Network.sendMessage(netPacket);
                return;
            } else {
                SceneManager.getInstance().showScene(20);
                return;
            }
        }
    }

    private void onConfirm() {
        // All confirms are ignored while the equip scene is active.
        if (!SceneManager.getInstance().isInEquipScene()) {
            if (this.focusedWidget == this.mainPetSlot) {
                // An empty main slot opens the pool list, or shows a mode-specific notice if the
                // pool is empty. A filled slot opens the slot's action menu.
                if (this.mainPet == null) {
                    if (this.petPool.size() == 0) {
                        if (this.mode == 0) {
                            SceneManager.getInstance().showNotice("Bạn chưa có PET có thể luyện hóa");
                            return;
                        } else {
                            SceneManager.getInstance().showNotice("Bạn không có PET có thể sinh sản");
                            return;
                        }
                    } else {
                        openBreedMenu(this.focusedWidget);
                        return;
                    }
                } else {
                    openMenu(this.focusedWidget);
                    return;
                }
            } else if (this.focusedWidget == this.subPetSlot) {
                if (this.subPet == null) {
                    // In mode 1 the sub slot is filled only by the other party through 11122, so
                    // confirming an empty sub slot does nothing.
                    if (this.mode == 1) {
                        return;
                    }
                    if (this.mainPet == null) {
                        SceneManager.getInstance().showNotice("Bạn vẫn chưa thêm pet chính");
                        return;
                    } else if (this.petPool.size() == 0) {
                        SceneManager.getInstance().showNotice("Bạn chưa có PET có thể luyện hóa");
                        return;
                    } else {
                        openBreedMenu(this.focusedWidget);
                        return;
                    }
                } else {
                    openMenu(this.subPetSlot);
                    return;
                }
            } else if (this.focusedWidget == this.petList) {
                openMenu(this.focusedWidget);
                return;
            } else if (this.focusedWidget == this.mainPetView) {
                NetPacket netPacket;
                if (this.mode == 0) {
                    if (this.mainPet == null) {
                        SceneManager.getInstance().showNotice("Mời thêm pet chính");
                        return;
                    } else if (this.subPet == null) {
                        SceneManager.getInstance().showNotice("Mời thêm pet phụ");
                        return;
                    } else {
                        long mainId = this.mainPet.itemId;
                        long subId = this.subPet.itemId;
                        NetPacket netPacket2 = new NetPacket(10116);
                        netPacket2.writeLong(mainId);
                        netPacket2.writeLong(subId);
                        Network.sendMessage(netPacket2);
                        SceneManager.getInstance().startLoading((String) null, 10116);
                        return;
                    }
                } else {
                    netPacket = new NetPacket(11121);
                    netPacket.writeByte((byte) 0);
                    Network.sendMessage(netPacket);
                    SceneManager.getInstance().startLoading((String) null, 11121);
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * The slot menus depend on the slot: the list gets mainCommands, and the main slot, and the
     * sub slot in mode 0, get slotCommands. The sub slot in mode 1 gets subSlotCommands.
     */
    private void openMenu(UiWidget uiWidget) {
        this.focus = uiWidget;
        if (uiWidget == this.petList) {
            SceneManager.openActionMenu(this, this.mainCommands);
        } else if (uiWidget == this.mainPetSlot) {
            SceneManager.openActionMenu(this, this.slotCommands);
        } else if (uiWidget == this.subPetSlot) {
            if (this.mode == 0) {
                SceneManager.openActionMenu(this, this.slotCommands);
            } else {
                SceneManager.openActionMenu(this, this.subSlotCommands);
            }
        }
    }

    /**
     * Dispatches server replies by opcode, and returns false for every opcode.
     */
    public final boolean onPacket(NetPacket netPacket) {
        switch (netPacket.opcode) {
        case 10113:
            NetPacket netPacket2 = netPacket;
            PetBreedScreen radiatePetScreen = this;
            // The count is a signed byte, so a negative count reads no entries. Entries are
            // appended to the current pool rather than replacing it.
            byte readByte = netPacket2.readByte();
            for (int i = 0; i < readByte; i++) {
                radiatePetScreen.petPool.add(new PetEntry(netPacket2.readLong(), netPacket2.readString(), (short) 0));
            }
            radiatePetScreen.setMode((byte) 0);
            break;
        case 10114:
        case 10115:
            NetPacket netPacket3 = netPacket;
            PetBreedScreen radiatePetScreen2 = this;
            byte readByte2 = netPacket3.readByte();
            // Status byte: 1 carries pet data, 0 carries a notice string, and any other value is
            // ignored.
            if (readByte2 != 1) {
                if (readByte2 == 0) {
                    SceneManager.getInstance().showNotice(netPacket3.readString());
                }
            } else {
                // The reply is read in order: short, cost, an int level only under 10114, byte,
                // int, and a skipped string. For 10114 the sub-pet requirement fields follow.
                short readShort = netPacket3.readShort();
                radiatePetScreen2.breedCost = netPacket3.readShort();
                int levelValue = 0;
                if (netPacket3.opcode == 10114) {
                    levelValue = netPacket3.readInt();
                }
                byte readByte3 = netPacket3.readByte();
                int readInt = netPacket3.readInt();
                netPacket3.readString();
                // The new entry copies id, name and the other local fields from the currently
                // selected list row. If the selection changed before the reply, the wrong pet is
                // used.
                PetEntry petEntry = (PetEntry) radiatePetScreen2.petPool.get(radiatePetScreen2.petList.getSelectedIndex());
                long petId = petEntry.itemId;
                String name = petEntry.itemName;
                boolean locked = petEntry.locked;
                byte kind = petEntry.kind;
                short cost = radiatePetScreen2.breedCost;
                byte age = petEntry.age;
                int growth = petEntry.growth;
                PetEntry petEntry2 = new PetEntry(petId, name, locked, kind, cost, readByte3, age, growth, (short) readInt, readShort);
                if (netPacket3.opcode == 10114) {
                    radiatePetScreen2.mainLevelField.setText("" + levelValue);
                    short readShort2 = netPacket3.readShort();
                    byte readByte4 = netPacket3.readByte();
                    int readInt2 = netPacket3.readInt();
                    radiatePetScreen2.subNameField.setText("Cần pet phụ ");
                    radiatePetScreen2.subInfoLabel.resetList();
                    String title = "Đánh giá:" + readShort2 + "ξ" + "lv:" + readByte4 + "ξ" + "Tuổi thọ:" + readInt2 + "Trên trời";
                    // Cached so resetSub can show the requirement line again after the sub slot is
                    // emptied.
                    radiatePetScreen2.subPetTitle = title;
                    radiatePetScreen2.subInfoLabel.addItem(title);
                    // setMainPet runs after the sub-slot text is set, so the requirement line
                    // stays visible while the sub slot is empty.
                    radiatePetScreen2.setMainPet(petEntry2);
                } else {
                    radiatePetScreen2.setSubPet(petEntry2);
                }
            }
            break;
        case 10116:
            NetPacket netPacket4 = netPacket;
            netPacket4.readByte();
            SceneManager.getInstance().showNotice(netPacket4.readString());
            GameController.getInstance().enterBattle();
            break;
        case 11121:
            readPetList(netPacket);
            break;
        case 11122:
            NetPacket netPacket5 = netPacket;
            PetBreedScreen radiatePetScreen3 = this;
            // The first boolean picks the side (true is the main slot, false is the sub slot). The
            // second boolean tells whether a pet is present; if absent, that slot is reset. Each
            // pet record is read as image short, name, id, short, byte, short.
            boolean readBoolean = netPacket5.readBoolean();
            if (readBoolean) {
                if (netPacket5.readBoolean()) {
                    short readShort3 = netPacket5.readShort();
                    String readString2 = netPacket5.readString();
                    long readLong = netPacket5.readLong();
                    short readShort4 = netPacket5.readShort();
                    byte readByte5 = netPacket5.readByte();
                    short readShort5 = netPacket5.readShort();
                    radiatePetScreen3.mainPet = new PetEntry(readLong, readString2, readShort4, readByte5, readShort5, readShort3);
                    radiatePetScreen3.mainPetSprite = Animation.create("" + readShort3);
                    radiatePetScreen3.mainPetSprite.setSequence(0);
                    radiatePetScreen3.setMainPet(radiatePetScreen3.mainPet);
                } else {
                    radiatePetScreen3.resetMain();
                }
            } else if (netPacket5.readBoolean()) {
                short readShort6 = netPacket5.readShort();
                String readString3 = netPacket5.readString();
                long readLong2 = netPacket5.readLong();
                short readShort7 = netPacket5.readShort();
                byte readByte6 = netPacket5.readByte();
                short readShort8 = netPacket5.readShort();
                radiatePetScreen3.subPet = new PetEntry(readLong2, readString3, readShort7, readByte6, readShort8, readShort6);
                radiatePetScreen3.setSubPet(radiatePetScreen3.subPet);
            } else {
                radiatePetScreen3.resetSub();
            }
            break;
        case 11123:
            // The server's answer to the 11123 leave request; the screen switches to scene 20.
            SceneManager.getInstance().showScene(20);
            break;
        }
        return false;
    }

    public final void destroy() {
        super.destroy();
        // Drops the static reference so a destroyed screen is no longer reachable through it.
        instance = null;
    }

    private void readPetList(NetPacket netPacket) {
        byte readByte = netPacket.readByte();
        // Unlike 10113, this replaces the pool with a new list.
        this.petPool = new ObjectList();
        // The loop counter is a byte, which matches the signed-byte count of at most 127 entries.
        for (byte b = 0; b < readByte; b = (byte) (b + 1)) {
            this.petPool.add(new PetEntry(netPacket.readLong(), netPacket.readString(), (short) 0));
        }
        // extraId follows the entries in the packet, so it must be read after the loop.
        this.extraId = netPacket.readLong();
        setMode((byte) 1);
    }

    /**
     * Records the mode and sets the mode-specific panel labels, colours, button text and the rules
     * line shown in the status list. A mode other than 0 or 1 adds an empty line.
     */
    private void setMode(byte newMode) {
        this.mode = newMode;
        String str = "";
        byte current = this.mode;
        if (current != 0) {
            if (current == 1) {
                Logger.log("PETSinh sản");
                this.mainPetPanel.setLabelResetLayer("Thêm", 0);
                this.mainPetPanel.setSkinValues(new int[]{16777215});
                this.subPetPanel.setLabelResetLayer("Đối phương", 0);
                this.subPetPanel.setSkinValues(new int[]{12565949});
                this.mainPetView.setLabel("Sinh sản");
                str = "Tổ đội sinh sản 2 bên nhất định phải cho vào 2 con cùng loại,Bảo Bảo pet phải có giới tính khác nhau vào trong thời khi sinh sản,không trong thời kỳ sinh sản và Pet đời 2 không thể sinh sản";
                this.mainLevelField.setText("10000");
            }
        } else {
            str = "Cho hai pet cùng loại để luyện hóa,sau khi luyện hóa pet phụ mất đi,pet chính sẽ theo xác suất tăng thuộc tính nhất định";
        }
        this.statusLabel.addItem(str);
    }
}
