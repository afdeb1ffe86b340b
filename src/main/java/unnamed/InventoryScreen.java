/*
 * Shows chat messages sorted into tabs and offers per-message actions from a context menu. On
 * entry it registers itself as the chat listener of the shared ChatManager, binds the tab grid and
 * the message list, and fills the list from the selected tab's message list. Later events either
 * rebuild the whole list (tab change), append the newest message of one tab (events 100–108), or
 * run a menu choice that sends a request over Network for the message under the cursor. destroy
 * detaches the listener and drops the singleton so the next getInstance builds a fresh screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InventoryScreen extends Screen
    implements Resources
{
    /**
     * Lazily created by getInstance and cleared in destroy, so at most one live screen is
     * reachable through it.
     */
    private static InventoryScreen instance;
    private ScrollableTabList itemGrid;
    private ScrollableTextList detailList;
    /**
     * Shared ChatManager whose messageLists array is indexed by the grid's tab index; the list for
     * the selected tab backs every row of detailList.
     */
    private ChatManager categories;

    static
    {
        new RichTextLayout();
    }

    public static InventoryScreen getInstance()
    {
        if (instance == null)
        {
            instance = new InventoryScreen();
        }
        return instance;
    }

    private InventoryScreen()
    {
    }

    public final void onEnter()
    {
        // The listener is set before the first fill, so messages that arrive from now on reach
        // onEvent as types 100–108.
        this.categories = ChatManager.getInstance();
        this.categories.chatListener = this;

        this.itemGrid = (ScrollableTabList)this.findWidget(71009);
        // The grid must hold its tab names before updateItems below, because updateItems reads the
        // selected tab index from it.
        this.itemGrid.setItems(Resources.categoryNames);

        this.detailList = (ScrollableTextList)this.findWidget(71004);
        this.detailList.resetList();
        this.detailList.setClickGroup(14926151);
        this.detailList.width += 10;
        // The limit of 30 matches the size check in updateItems that moves the selection once a
        // tab holds 30 or more messages.
        this.detailList.maxItems = 30;
        this.detailList.setFlag(262144, true);
        this.detailList.onLayout();

        // A full rebuild for the current tab; the index argument is not read when rebuild is true.
        this.updateItems(true, 0);
        super.onEnter();
    }

    /**
     * With rebuild true, clears the list and re-adds every message of the selected tab as prefix
     * plus text. With rebuild false, index is the tab that just got a message, and only that tab's
     * last message is appended, with its text color-tagged.
     */
    private void updateItems(boolean rebuild, int index)
    {
        int selected = this.itemGrid.getSelectedIndex();

        // Tab 8 gets a distinct layer value; every other tab resets it to -1.
        if (selected == 8)
        {
            this.detailList.layer = 3355443;
        }
        else this.detailList.layer = -1;

        if (rebuild)
        {
            this.detailList.resetList();
            int count = this.categories.messageLists[selected].size();
            for (int i = 0; i < count; i++)
            {
                ChatMessage entry = (ChatMessage)this.categories.messageLists[selected].get(i);

                String chatPrefix = ChatManager.buildPrefix(entry, 1);
                this.detailList.addItem(chatPrefix + entry.text);
            }
            this.detailList.clearSelection();
            this.detailList.updateLayout();
            return;
        }

        // Tab 0 takes new messages from every tab except 8; any other tab takes only its own. For
        // example selected 0 with index 3 appends, selected 2 with index 3 returns, and selected 0
        // with index 8 returns.
        if (selected != 0 && index != selected || selected == 0 && index == 8)
        {
            return;
        }
        ChatMessage message = (ChatMessage)this.categories.messageLists[selected].last();
        if (message == null)
        {
            return;
        }

        String chatPrefix = ChatManager.buildPrefix(message, 1);
        // The last two characters of the prefix must be digits, because they are parsed as the
        // color code passed to applyColorTag; a prefix ending in "12" gives 12.
        this.detailList.addItem(chatPrefix + ChatManager.applyColorTag(message.text,
                Integer.parseInt(chatPrefix.substring(chatPrefix.length() - 2, chatPrefix.length()))));
        if (this.categories.messageLists[selected].size() >= 30)
        {
            this.detailList.setSelectedIndex(this.categories.messageLists[selected].size() - 1);
        }
    }

    /**
     * Dispatches on the soft buttons first, then on the event type: 13 rebuilds, 4 runs a context
     * menu choice, 100–108 append a new message, and 5, 25 and 27 are handled in the switch.
     */
    public final void onEvent(int Type, UiWidget widget)
    {
        if (widget == super.leftButton)
        {
            this.showItemMenu();
            return;
        }
        else if (widget == super.rightButton)
        {
            SceneManager.getInstance();
            // With no screen to return to, scene 20 is shown; otherwise the scene stack is popped.
            if (this.nextScreen == null)
            {
                SceneManager.getInstance().showScene(20);
                return;
            }
            SceneManager.getInstance().popScene();
            return;
        }
        else if (Type == 13) //chọn 1 pog trong bảng tin
        {
            InventoryScreen screen = this;

            if ( !SceneManager.getInstance().isInEquipScene())
            {
                screen.updateItems(true, 0);
            }
            return;
        }
        // context menu of chat pogs
        else if (Type == 4)
        {
            ListMenu menu = (ListMenu)widget;
            InventoryScreen screen = this;

            String selectedItem = menu.getSelectedItem();
            // Tab 8 has no message actions, so every choice below is skipped on that tab.
            byte selectedIndex = (byte)screen.itemGrid.getSelectedIndex();
            if (selectedIndex != 8)
            {
                // List rows run in reverse of the message list: with 5 messages, row 0 maps to
                // message 4 and row 4 to message 0. A negative result is clamped to the first
                // message.
                int messageIndex = screen.categories.messageLists[selectedIndex].size() - screen.detailList.getSelectedIndex() - 1;
                if (messageIndex < 0)
                {
                    messageIndex = 0;
                }

                ChatMessage message = null;
                // On an empty tab, message stays null; most branches below check for that before
                // using it.
                if (screen.categories.messageLists[selectedIndex].size() > 0)
                {
                    message = (ChatMessage)screen.categories.messageLists[selectedIndex].get(messageIndex);
                }

                if (selectedItem.equals("Đưa tin"))
                {
                    // Sets the chat target to the current tab with no name and id 0.
                    screen.categories.setTarget(selectedIndex, null, 0L);
                }
                else if (selectedItem.equals("Kiểm tra"))
                {
                    SceneManager.getInstance();
                    // While a popup is open, the inspect request uses the dialog's selected id,
                    // PetScreen is set to return to the current scene, and the popup is closed.
                    if (SceneManager.getTopPopup() != null)
                    {
                        SceneManager.getInstance();
                        Dialog target = (Dialog)SceneManager.findDialog();
                        Screen detailScreen = PetScreen.getInstance();
                        Screen currentScene = SceneManager.getInstance().getCurrentScene();
                        detailScreen.nextScreen = currentScene;
                        Network.sendLong10101(target.getSelectedId());
                        SceneManager.getInstance();
                        SceneManager.closeActive(target);
                        return;
                    }

                    RichTextLayout selected;

                    if ((selected = screen.detailList.getSelectedItem()) == null)
                    {
                        return;
                    }

                    // The selected row's layout decides the request: IsInfo data sends the
                    // message's player id with the parsed id, otherwise PsInfo data sends the
                    // parsed id with the player id and makes PetScreen return here.
                    if (selected.getIsInfo() == null)
                    {
                        if (selected.getPsInfo() != null)
                        {
                            long infoId = Long.parseLong(selected.getPsInfo()[0]);
                            Network.sendLongPair11128(infoId, message.playerId);
                            Screen detailScreen = PetScreen.getInstance();
                            detailScreen.nextScreen = screen;
                        }
                        return;
                    }

                    Network.sendLongPairTyped(message.playerId, Long.parseLong(selected.getIsInfo()[0]));
                }
                else if (selectedItem.equals("Chat"))
                {
                    if (message == null)
                    {
                        SceneManager.getInstance().showNotice("Không có đối tượng chat!");
                        return;
                    }
                    if (message.playerId <= 0L)
                    {
                        SceneManager.getInstance().showNotice("không thể Gửi tin tức cho Hệ Thống!");
                        return;
                    }
                    if (message.type == 8)
                    {
                        SceneManager.getInstance().showNotice("không thể Chat với Hệ Thống!");
                        return;
                    }
                    if (message.playerId == GameState.player.id)
                    {
                        SceneManager.getInstance().showNotice("không thể Chat với mình!");
                        return;
                    }
                    // Bit 0x10000 of the saved setting flags blocks starting a private chat.
                    if ((SaveStore.settingFlags & 0x10000L) != 0L)
                    {
                        SceneManager.getInstance().showNotice("đã che Chat!");
                        return;
                    }
                    // The target name is cut from the message text: everything from the "nói:"
                    // marker on is dropped, then the leading "Ngươi đối với" phrase is removed.
                    // For example "An nói: hi" becomes "An " with its trailing space kept.
                    String senderName = message.text;
                    if (senderName.indexOf("nói:") != -1)
                    {
                        senderName = senderName.substring(0, senderName.indexOf("nói:"));
                    }
                    if (senderName.indexOf("Ngươi đối với") != -1)
                    {
                        senderName = senderName.substring("Ngươi đối với".length(), senderName.length());
                    }
                    // Tab 6 is set as the chat target, together with the derived name and the
                    // sender's id.
                    screen.categories.setTarget((byte)6, senderName, message.playerId);
                }
                else if (selectedItem.equals("Kiểm tra người chơi") && message != null)
                {
                    // The 6 and the id are joined as text, so id 42 yields "&642" after the
                    // command name.
                    Network.sendGeneralCommand(GameStrings.iconNameG + "&" + 6 + message.playerId);
                }
                else if (selectedItem.equals("Mời tổ đội"))
                {
                    if (message == null)
                    {
                        SceneManager.getInstance().showNotice("không có đối tượng!");
                        return;
                    }
                    if (message.playerId == GameState.player.id)
                    {
                        return;
                    }
                    long targetId = message.playerId;
                    NetPacket packet;
                    (packet = new NetPacket(10120)).writeByte((byte)0);
                    packet.writeLong(targetId);
                    Network.sendMessage(packet);
                }
                else if (selectedItem.equals("Thêm hảo hữu"))
                {
                    if (message == null)
                    {
                        SceneManager.getInstance().showNotice("không có đối tượng!");
                        return;
                    }
                    if (GameState.player.id == message.playerId)
                    {
                        SceneManager.getInstance().showNotice("không thể thêm mình thành hảo hữu!");
                        return;
                    }
                    Network.sendGeneralCommand(GameStrings.iconNameF + "&" + 6 + message.playerId);
                }
                else if (selectedItem.equals("thêm vào blacklist"))
                {
                    if (message == null)
                    {
                        SceneManager.getInstance().showNotice("không có đối tượng!");
                        return;
                    }
                    if (GameState.player.id == message.playerId)
                    {
                        SceneManager.getInstance().showNotice("không thể thêm mình vào Blacklist!!");
                        return;
                    }

                    long targetId = message.playerId;
                    NetPacket packet;
                    (packet = new NetPacket(10183)).writeByte((byte)0);
                    packet.writeLong(targetId);
                    Network.sendMessage(packet);
                }
                else if (selectedItem.equals(GameStrings.addCheckPairAlt[0]))
                {
                    SceneManager.getInstance();
                    if (SceneManager.getTopPopup() != null)
                    {
                        SceneManager.getInstance();
                        Dialog target = (Dialog)SceneManager.findDialog();
                        target.confirmPurchase();
                        SceneManager.getInstance();
                        SceneManager.closeActive(target);
                    }
                }
            }
            return;
        }

        // New-message events carry their tab as an offset from 100, so 103 appends to tab 3 if
        // updateItems accepts it.
        if (Type >= 100 && Type <= 108)
        {
            this.updateItems(false, Type - 100);
            return;
        }

        switch (Type)
        {
        case 5:
        {
            // Same reverse row-to-message mapping as the menu handler; the menu opens only for a
            // message with a positive player id, so system entries with id 0 or less get none.
            int messageIndex = this.categories.messageLists[this.itemGrid.getSelectedIndex()].size() - this.detailList.getSelectedIndex() - 1;
            if (messageIndex < 0)
            {
                messageIndex = 0;
            }
            ChatMessage chosen = null;
            if (this.categories.messageLists[this.itemGrid.getSelectedIndex()].size() > 0)
            {
                chosen = (ChatMessage)this.categories.messageLists[this.itemGrid.getSelectedIndex()].get(messageIndex);
            }
            if (chosen != null && chosen.playerId > 0L)
            {
                this.showItemMenu();
            }
            return;
        }
        case 25:
            SceneManager.openActionMenu(this, GameStrings.addCheckPairAlt);
            return;
        case 27:
        {
            SceneManager.getInstance();

            // An item picked in the open inventory popup is inserted as a link, and the popup is
            // flagged to close; nothing happens if the popup or the item is not found.
            InventoryScreen3 pet = (InventoryScreen3)SceneManager.findInventoryScreen();
            if (pet != null)
            {
                Item item;
                if ((item = pet.findItem(((ItemList)widget).currentValue())) == null)
                {
                    return;
                }
                this.insertItemLink(item);
                // The inventory popup closes once its item is added.
                pet.closeRequested = true;
            }
            return;
        }
        }
    }

    /**
     * Opens the action menu for the current tab, only outside the equip scene and never on tab 8.
     * Tabs 0–7 each use playerMenus at their own index.
     */
    private void showItemMenu()
    {
        if (!SceneManager.getInstance().isInEquipScene())
        {
            byte currentTabIndex = (byte)this.itemGrid.getSelectedIndex();
            if (currentTabIndex != 8)
            {
                int tab = this.itemGrid.getSelectedIndex();
                switch (tab)
                {
                case 7:
                    SceneManager.openActionMenu(this, GameStrings.playerMenus[7]);
                    break;

                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    SceneManager.openActionMenu(this, GameStrings.playerMenus[tab]);
                    break;

                case 8:
                    SceneManager.openActionMenu(this, GameStrings.playerMenus[7]);
                }
            }
        }
    }

    public final void onPointer(int x, int y, int width, int height)
    {
        // Values 15 and 16 of the second argument move the tab grid and clear the list selection
        // instead of the default key and pointer handling; the null checks cover calls made before
        // onEnter has bound the widgets.
        if (y == 15 || y == 16)
        {
            if (this.itemGrid != null)
            {
                this.itemGrid.onBoundsChanged(x, y, -1, -1);
            }

            if (this.detailList != null)
            {
                this.detailList.clearSelection();
                this.detailList.updateLayout();
            }
        }
        else
        {
            super.handleKey(y);
            super.onPointer(x, y, width, height);
        }
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
    }



    public final void destroy()
    {
        super.destroy();

        // Detaching the listener keeps ChatManager from sending events to this destroyed screen.
        instance = null;
        if (this.categories != null)
        {
            this.categories.chatListener = null;
        }
    }
}
