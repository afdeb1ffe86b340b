/*
 * Shows one page of a server-sent ranking table and lets the player act on a listed entry.
 * onPacket parses a page into the list rows, header columns, info label and page label, and keeps
 * the row ids and names that onEvent later reads by the list's selected index. Page keys, pointer
 * input and commands 29 and 30 all go through turnPage, which moves currentPage locally and
 * requests that page. The next packet then sets currentPage and pageCount again. menuType comes
 * from the last packet and decides both the request format and which action menu opens.
 */
package unnamed;

public final class RankPanel extends Screen {

    /**
     * Lazily created shared screen; destroy sets it back to null so the next getInstance builds a
     * new one.
     */
    private static RankPanel instance;
    private ItemCell list;
    private GameCanvas listView;
    private InfoLabel infoLabel;
    private BackgroundView pageLabel;
    private byte currentPage;
    private byte pageCount;
    private long[] ids;
    private String[] names;
    /**
     * Row 1 of this table serves type 7, row 2 serves types 9 and 101, and row 0 serves every
     * other type; onEvent matches the chosen option against entries of the same table.
     */
    private String[][] menuCommands = GameStrings.loginCharacterOptions;
    private byte menuType;

    public static RankPanel getInstance() {
        if (instance == null) {
            instance = new RankPanel();
        }
        return instance;
    }

    /**
     * Widgets are looked up by id, so the layout must already contain them. The page label is
     * widened by 10 pixels and reset to "1/1" before any packet arrives, and the list gets focus
     * before the base class runs its own entry work.
     */
    public final void onEnter() {
        this.list = (ItemCell) findWidget(92007);
        this.listView = (GameCanvas) findWidget(92005);
        this.infoLabel = (InfoLabel) findWidget(92008);
        this.pageLabel = (BackgroundView) findWidget(92009);
        this.pageLabel.setSize(this.pageLabel.width + 10, this.pageLabel.height);

        this.pageLabel.cursorEnabled = true;
        this.pageLabel.setLabel("1/1");
        focus(this.listView);

        super.onEnter();
    }

    /**
     * The key goes to the base handlers first and then to turnPage, which reacts only to 15
     * (previous) and 16 (next).
     */
    public final void onPointer(int type, int key, int x, int y) {
        super.handleKey(key);
        super.onPointer(type, key, x, y);
        turnPage(key);
    }

    /**
     * Moves currentPage one step and asks the server for that page. At either end it clamps, shows
     * a notice and sends no request. Example: with pageCount 3 and currentPage 2, key 16 gives 3,
     * which is clamped back to 2. Type 101 rankings are requested with the page byte alone; every
     * other type sends menuType and the page.
     */
    private void turnPage(int key) {
        if (key == 15) {
            this.currentPage = (byte) (this.currentPage - 1);
            if (this.currentPage < 0) {
                this.currentPage = 0;
                SceneManager.getInstance().showNotice("trang 1 hiện tại");
            } else {
                if (this.menuType == 101) {
                    Network.sendByte(this.currentPage);
                    return;
                }
                Network.sendByteBytePairG(this.menuType, this.currentPage);
            }
            return;
        }
        if (key == 16) {
            this.currentPage = (byte) (this.currentPage + 1);
            if (this.currentPage >= this.pageCount) {
                this.currentPage = (byte) (this.pageCount - 1);
                SceneManager.getInstance().showNotice("trang cuối  hiện tại");
            } else {
                if (this.menuType == 101) {
                    Network.sendByte(this.currentPage);
                    return;
                }
                Network.sendByteBytePairG(this.menuType, this.currentPage);
            }
        }
    }

    public final void paint(javax.microedition.lcdui.Graphics g) {
        super.paint(g);
    }

    public final void onEvent(int cmd, UiWidget sender) {
        // The action menu opens only outside the equip scene, when the focused widget has type 12
        // and the list has at least one row, so ids and names hold data for the selected index.
        if ((cmd == 1) || (sender == this.leftButton)) {
            if ((SceneManager.getInstance().isInEquipScene()) || (this.focusedWidget.type != 12) || (this.listView.getItem(0) == null)) {
                return;
            }
            switch (this.menuType) {
                case 7:
                    SceneManager.openActionMenu(this, this.menuCommands[1]);
                    break;
                case 9:
                case 101:
                    SceneManager.openActionMenu(this, this.menuCommands[2]);
                    break;
                default:
                    SceneManager.openActionMenu(this, this.menuCommands[0]);
            }
        } else if (sender == this.rightButton) {
            SceneManager.getInstance().popScene();
        } else if (cmd == 4) {
            ListMenu choiceList = (ListMenu) sender;
            String option = choiceList.getSelectedItem();
            int index = this.listView.getSelectedIndex();

            if (option.equals(GameStrings.loginCharacterOptions[1][0])) {
                // The label, "&", the digit 6 and the id are joined as text, so id 12345 gives the
                // label followed by "&612345".
                Network.sendGeneralCommand(GameStrings.labelP + "&" + 6 + this.ids[index]);
                PetScreen.getInstance().nextScreen = this;
            } else if (option.equals(GameStrings.loginCharacterOptions[2][0])) {
                Network.sendLongE(this.ids[index]);
            } else if (option.equals(GameStrings.addCheckPairAlt[1])) {
                // With a dialog open, PetScreen's nextScreen is set to the top active scene, then
                // the dialog's selected id is sent and the dialog is closed. Without a dialog, a
                // general command for the selected row is sent instead.
                if (SceneManager.findDialog() != null) {
                    Dialog dialog = (Dialog) SceneManager.findDialog();
                    PetScreen.getInstance().nextScreen = SceneManager.getTopActive();
                    Network.sendLong10101(dialog.getSelectedId());
                    SceneManager.getInstance();
                    SceneManager.closeActive(dialog);
                } else {
                    Network.sendGeneralCommand(GameStrings.iconNameG + "&" + 6 + this.ids[index]);
                }
            } else if (option.equals(GameStrings.loginCharacterOptions[0][1])) {
                // Sets the chat target with channel byte 6 and the selected row's name and id.
                ChatManager.getInstance().setTarget((byte) 6, this.names[this.listView.getSelectedIndex()], this.ids[this.listView.getSelectedIndex()]);
            } else if (option.equals(GameStrings.loginCharacterOptions[0][2])) {
                Network.sendGeneralCommand(GameStrings.iconNameF + "&" + 6 + this.ids[index]);
            } else if (option.equals(GameStrings.addCheckPairAlt[0])) {
                if (SceneManager.findDialog() != null) {
                    Dialog dialog = (Dialog) SceneManager.findDialog();
                    dialog.confirmPurchase();
                    SceneManager.getInstance();
                    SceneManager.closeActive(dialog);
                }
            }
        } else if (cmd == 25) {
            SceneManager.openActionMenu(this, GameStrings.addCheckPairAlt);
        } else if (cmd == 27) {
            // Looks up the item by the sending list's current value in the open inventory, inserts
            // a link to it and flags the inventory to close. Nothing happens when the inventory or
            // the item is missing.
            InventoryScreen3 inventory = (InventoryScreen3) SceneManager.findInventoryScreen();
            if (inventory != null) {
                Item item = inventory.findItem(((ItemList) sender).currentValue());
                if (item == null) {
                    return;
                }
                insertItemLink(item);
                inventory.closeRequested = true;
            }
        } else if (cmd == 29) {
            // Commands 29 and 30 reuse the key path as previous and next page.
            turnPage(15);
        } else if (cmd == 30) {
            turnPage(16);
        } else if ((sender == this.pageLabel) && (this.listView.getItem(0) != null)) {
            focus(this.listView);
        }
    }

    /**
     * Fields are read in a fixed order, and moving any read shifts all later ones. Opcode 10735
     * carries no type byte and is stored as type 101; any other opcode starts with the type byte.
     */
    public final boolean onPacket(NetPacket packet) {
        // 101 marks the ranking that arrives with opcode 10735
        this.menuType =
                packet.opcode != 10735 ? packet.readByte() : 101;

        boolean levelLabel = false;
        int contributionValue = 0;
        String title = packet.readString();

        // Opcode 10735 carries a flag that selects the label wording and an int value; other
        // opcodes carry a byte value.
        if (packet.opcode == 10735) {
            levelLabel = packet.readBoolean();
            contributionValue = packet.readInt();
        } else {
            contributionValue = packet.readByte();
        }

        // A value of 0 without the flag is shown as "-"; any other value is shown in decimal, so
        // -1 becomes "-1", which is tested further down.
        String contributionText = (!levelLabel) && (contributionValue == 0) ? "-" : "" + contributionValue;
        this.currentPage =
                packet.readByte();
        this.pageCount = packet.readByte();

        // Clamping to 1 keeps "/0" off the page label and keeps turnPage's upper clamp, pageCount
        // - 1, at 0 or above.
        if (this.pageCount <= 0) {
            this.pageCount = 1;
        }

        // The three header strings get alignment tags 0, 2 and 1 in column order, and the same
        // alignments index ActionRecord.codes for the row cells.
        String[] defaultValues = new String[3];
        byte[] alignments = new byte[]{0, 2, 1};

        for (int i = 0; i < defaultValues.length; i++) {
            defaultValues[i] = RichTextLayout.alignTag(alignments[i]) + packet.readString();
        }
        this.listView.clearItems();

        // When count is zero or less, the list stays cleared and ids and names keep their earlier
        // arrays. The getItem(0) check in onEvent then keeps the action menu closed.
        byte count;
        if ((count = packet.readByte()) > 0) {
            ItemCell[] cells = new ItemCell[count];
            String[] columns = new String[defaultValues.length];

            this.names = new String[count];
            this.ids = new long[count];

            for (int i = 0; i < count; i++) {
                // Each row carries a long id, a zero-based byte rank shown plus one (0 reads "1"),
                // the name and an int value.
                this.ids[i] = packet.readLong();
                cells[i] = new ItemCell(this.listView.width - 10, 0, 0, -1);
                columns[0] = "" + (packet.readByte() + 1);
                columns[1] = this.names[i] = packet.readString();
                columns[2] = "" + packet.readInt();

                for (int j = 0; j < columns.length; j++) {
                    if (columns[j] != null) {
                        int code;

                        // The code comes from ActionRecord.codes at the column's alignment. Code
                        // 20 leaves the cell unchanged, 24 adds alignment tag 1, and any other
                        // code adds tag 2.
                        if ((code = ActionRecord.codes[alignments[j]]) != 20) {
                            if (code == 24) {
                                columns[j] = RichTextLayout.alignTag(1) + columns[j];
                            } else {
                                columns[j] = RichTextLayout.alignTag(2) + columns[j];
                            }
                        }
                    }
                }
                cells[i].setColumns(columns, null);
                cells[i].itemId = 16777215;
                this.listView.addItem(cells[i]);
            }
            focus(this.listView);
        }
        this.setTitle(title);
        this.list.setColumns(defaultValues, null);

        // Type 7 hides the info label. Types 9 and 101 show a not-joined message when the flag is
        // set and the value is -1, and otherwise a rank or minutes label chosen by the flag. Every
        // other type shows a rank label.
        switch (this.menuType) {
            case 7:
                hideWidget(92008);
                break;
            case 9:
            case 101:
                if ((contributionText.equals("-1")) && (levelLabel)) {
                    this.infoLabel.setText("Bạn vẫn chưa tham gia bang hội ");
                } else {
                    this.infoLabel.setText((!levelLabel ? "Bạn trong bang hội xếp thứ：" : "Bạn trong bang hội có số phút：") + contributionText);
                }
                break;
            default:
                this.infoLabel.setText("Bạn hiện tại xếp thứ：" + contributionText);
        }
        // Shown one-based: currentPage 0 with pageCount 3 reads "1/3".
        this.pageLabel.setLabel((this.currentPage + 1) + "/" + this.pageCount);

        return false;
    }

    public final void destroy() {
        super.destroy();
        instance = null;
    }
}
