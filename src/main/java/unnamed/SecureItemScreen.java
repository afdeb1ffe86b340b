/*
 * Lets the player set or remove a password lock on bag items or on entries of a second list.
 * Server packet 10440 fills the item grid (widget 70005) and shows it, 10441 fills keyStore and
 * the text list (widget 70007) and shows that instead, and 10445 reports a new lock state. The
 * visible view decides which id is selected, which menu opens (lock or unlock, from the entry's
 * current state) and the view byte sent with each password request. Menu choices then prompt for a
 * password or send a detail request.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SecureItemScreen extends Screen
{
    public static SecureItemScreen instance;

    private ItemList itemList;
    private ListBox chatList;
    private UiWidget activeMenu;
    private EventHub itemStore;
    /**
     * One String[3] per list row, holding {id, lock state, name} as text, in the same order as
     * chatList rows, so a row index is also a keyStore index.
     */
    private ObjectList keyStore = new ObjectList();

    public final void onEnter()
    {
        this.itemList = (ItemList)this.findWidget(70005);
        this.chatList = (ListBox)this.findWidget(70007);
        this.itemStore = EventHub.getInstance();
        // Registering as listener lets the item store deliver the server packets handled in
        // onPacket.
        this.itemStore.setListener(this);
        super.onEnter();
    }

    public final void onPointer(int x, int y, int width, int height)
    {
        super.handleKey(y);
        super.onPointer(x, y, width, height);
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
    }

    public final void onEvent(int Type, UiWidget widget)
    {
        if (widget == super.leftButton)
        {
            // The left button opens the menu only outside the equip scene, while types 1 and 2
            // open it in every case.
            if (!SceneManager.getInstance().isInEquipScene())
            {
                this.showActionMenu();
            }
        }
        else if (widget == super.rightButton)
        {
            SceneManager.getInstance().showScene(20);
        }
        else if (Type == 2)
        {
            this.showActionMenu();
        }
        else if (Type == 1)  // chọn item mở hoặc thêm khóa
        {
            this.showActionMenu();
        }
        else if (Type == 8)
        {
            String password = ((BackgroundView)widget).label;

            // Passwords shorter than 4 characters are rejected locally and nothing is sent.
            if (password.length() < 4)
            {
                SceneManager.getInstance().showNotice("Nhập mật khẩu không ít hơn 4 ký tự.");
            }
            else
            {
                long selectedId = this.getSelectedId();
                // Sends the selected id, a view byte (0 for the item grid, 1 for the list), action
                // byte 1 and the password.
                Network.sendLongByteByteString(selectedId, (byte) ((this.itemList.visible) ? 0 : 1), (byte) 1, password);
            }
        }
        else if (Type == 9)
        {
            long selectedId = this.getSelectedId();
            // The same request with action byte 0 and an empty password.
            Network.sendLongByteByteString(selectedId, (byte) ((this.itemList.visible) ? 0 : 1), (byte) 0, "");
        }
        else if (Type == 4)
        {
            ListMenu menu = (ListMenu)widget;
            String selectedItem = menu.getSelectedItem();
            if (selectedItem.equals(GameStrings.removeLockCheck[1]))
            {
                long itemId = 0L;
                if (this.chatList.visible)
                {
                    // In list view the row's stored id is parsed and a detail request is sent,
                    // with PetScreen set to return here.
                    String[] playerData = (String[])this.keyStore.get(this.chatList.getSelectedIndex());
                    itemId = Long.parseLong(playerData[0]);
                    Screen detailScreen = PetScreen.getInstance();
                    detailScreen.nextScreen = this;
                    Network.sendLong10101(itemId);
                }
                else
                {
                    // In grid view the id comes from the widget that was focused when the menu
                    // opened, not from the current focus. Items with slot 1 and flags 1 use the
                    // three-long request; all others use the typed pair.
                    if ((itemId = ((ItemList)this.activeMenu).currentValue()) > 0L)
                    {
                        Item itemCore = this.itemStore.findBagById(itemId);
                        if (itemCore.slot == 1 && itemCore.flags == 1)
                        {
                            Network.sendLongTriple(GameState.player.id, 0L, itemId);
                        }
                        else
                        {
                            Network.sendLongPairTyped(GameState.player.id, itemId);
                        }
                    }
                }

            }
            else if (selectedItem.equals(GameStrings.removeLockCheck[0]))
            {
                SceneManager.getInstance();
                SceneManager.showDialog(this, "Bạn xác nhận thêm khóa?", -1, (String[])null);

            }
            else if (selectedItem.equals(GameStrings.resultLabels[0]))
            {
                SceneManager.getInstance();
                SceneManager.showDialog(this, "Mời nhập vào giải mã mật khẩu(4-12 ký tự)", 999999999999L, -1);
            }
        }
    }

    public final boolean onPacket(NetPacket var1)
    {
        switch (var1.opcode)
        {
            case 10445:
            {
                NetPacket packet = var1;
                SecureItemScreen screen = this;

                // read a result response
                long itemId = packet.readLong();
                // A state byte above 0 counts as locked; the string is stored as the item's name.
                byte statusSelected = packet.readByte();
                String password = packet.readString();
                if (screen.itemList.visible)
                {
                    Item item = screen.itemStore.findBagById(itemId);
                    if (item != null)
                    {
                        item.stackable = statusSelected > 0;
                        item.name = password;
                        screen.reloadItems();
                    }
                }
                else
                {
                    // In list view the reply updates the currently selected row rather than
                    // searching for the returned id.
                    String[] playerInfo = (String[])screen.keyStore.get(screen.chatList.getSelectedIndex());
                    playerInfo[1] = "" + statusSelected;
                    screen.reloadChat();
                }

                return true;
            }
            case 10440:
            {
                Logger.log("vật phẩmthêm khóa/mở khóa");
                NetPacket packet = var1;
                SecureItemScreen screen = this;

                // reading the data packet
                byte itemCount = packet.readByte();
                // Masking with 255 reads the count as 0–255, so a byte of -56 gives 200.
                int fetchSize = itemCount & 255;
                // The bag holds at least 40 slots: 12 items give capacity 40 and 50 items give 50.
                screen.itemStore.setBagCapacity(fetchSize > 40 ? fetchSize : 40);
                screen.itemStore.clearItems();
                for (int i = 0; i < fetchSize; i++)
                {
                    long itemID = packet.readLong();
                    byte itemType = packet.readByte();
                    short itemPower = packet.readShort();
                    String itemName = packet.readString();
                    byte itemLevel = packet.readByte();
                    byte itemRarity = packet.readByte();
                    byte itemTier = packet.readByte();
                    byte flag = packet.readByte();
                    // Each record is an id, type, power, name, level, rarity, tier and a flag
                    // byte, and a flag of 1 marks the item as locked.
                    Item item = new Item(itemID, itemRarity, itemPower, itemType, itemName, itemLevel,  (byte)0, itemTier, flag == 1);
                    screen.itemStore.addBagItem(item);
                }

                screen = this;
                screen.hideWidget(70007);

                screen = this;
                screen.setWidgetVisible(70005, true);

                // refresh itemList
                this.reloadItems();

                return true;
            }
            case 10441:
            {
                Logger.log("PETthêm khóa/mở khóa");
                NetPacket packet2 = var1;
                SecureItemScreen screen = this;
                screen.keyStore.clear();
                // This count is not masked, so a value above 127 reads as negative and the loop
                // adds nothing.
                byte tmp_size = packet2.readByte();
                for (int i = 0; i < tmp_size; i++)
                {
                    long itemId = packet2.readLong();
                    byte stackable = packet2.readByte();
                    String name = packet2.readString();
                    screen.keyStore.add(new String[] { "" + itemId, "" + stackable, name});
                }
                SecureItemScreen screen2 = this;
                screen2.hideWidget(70005);
                SecureItemScreen screen3 = this;
                screen3.setWidgetVisible(70007, true);
                this.reloadChat();
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the static instance and resets the shared item store so later visits start empty.
     */
    public final void destroy()
    {
        super.destroy();
        this.instance = null;

        if (this.itemStore != null)
        {
            this.itemStore.reset();
        }
    }

    /**
     * Does nothing without a valid selection (an id of 0 or less). A locked entry gets
     * resultLabels and an unlocked one removeLockCheck.
     */
    private void showActionMenu()
    {
        if (this.getSelectedId() <= 0L)
        {
            return;
        }
        SecureItemScreen screen = this;

        boolean usingKeyStore = false; // Khóa -> Mở khóa, nếu ko có khóa -> thêm khóa
        if (screen.chatList.visible)
        {
            if (screen.keyStore.size() > 0)
            {
                String[] keyStore = (String[])screen.keyStore.get(screen.chatList.getSelectedIndex());
                int keyStoreCount = Byte.parseByte(keyStore[1]);
                usingKeyStore = keyStoreCount > 0;
            }
        }
        else
        {
            Item item = screen.itemStore.findBagById(screen.itemList.currentValue());
            if (item != null)
            {
                usingKeyStore = item.stackable;
            }
        }
        boolean isSecure = usingKeyStore;
        String[] Menu;

        if (isSecure)
        {
            Menu = GameStrings.resultLabels;
        }
        else
        {
            Menu = GameStrings.removeLockCheck;
        }

        // The focused widget is remembered so the menu handler can read the chosen item after
        // focus moves to the menu.
        this.activeMenu = super.focusedWidget;
        SceneManager.openActionMenu(this, Menu);
    }

    /**
     * Sizes the grid to the bag capacity and fills slot i from bag item i; null items leave their
     * slot empty. Names are laid out 180 wide.
     */
    private void reloadItems()
    {
        int totalItem = this.itemStore.getBagCount();
        this.itemList.allocate(this.itemStore.getBagCapacity());
        this.itemList.clearItems();
        for (int i = 0; i < totalItem; i++)
        {
            Item itemCore = this.itemStore.getBagItem(i);
            if (itemCore != null)
            {
                RichTextLayout label = (RichTextLayout.createWithOptions(itemCore.name, 180, true));
                this.itemList.setItem(i, itemCore.itemId, itemCore.power, itemCore.quality, itemCore.getColor(), label);
            }
        }
    }

    private void reloadChat()
    {
        this.chatList.clearContents();
        int chatIdCount = this.keyStore.size();
        for (int i = 0; i < chatIdCount; i++)
        {
            String[] entry = (String[])this.keyStore.get(i);
            this.chatList.addItem(entry[2]);
        }
    }

    /**
     * Returns -1 when the list view is empty; otherwise the selected row's parsed id in list view
     * or the grid's current value in grid view.
     */
    private long getSelectedId()
    {
        long selectedId = -1L;
        if (this.chatList.visible)
        {
            if (this.keyStore.size() > 0)
            {
                String[] number = (String[])this.keyStore.get(this.chatList.getSelectedIndex());
                selectedId = Long.parseLong(number[0]);
            }
        }
        else
        {
            selectedId = this.itemList.currentValue();
        }
        return selectedId;
    }
}
