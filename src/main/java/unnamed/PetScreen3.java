/*
 * Shows a refreshable list of pet offers with gold, coin and refresh-time labels. getInstance
 * keeps one shared instance, and destroy clears it. Every packet, whatever its opcode, is parsed
 * as a list update that fills itemIds and the list in the same order, so a list index selects an
 * item id. Confirming on the list opens a two-entry menu whose choice sends opcode 11105 or 11107
 * for the selected id, and confirming on the refresh button sends 11106. onEnter looks up every
 * widget the other methods use, so it must run first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetScreen3 extends Screen {

    private static PetScreen3 instance;
    private GameCanvas list;
    private BackgroundView refreshButton;
    private NumberLabel goldLabel;
    private NumberLabel coinLabel;
    private InfoLabel timeLabel;
    private long[] itemIds;
    /**
     * Menu choices are matched against GameStrings.buyCheck2 in onEvent: the first entry sends
     * 11105 and the second sends 11107.
     */
    private static final String[] menuItems = GameStrings.buyCheck2;

    public static PetScreen3 getInstance() {
        if (instance == null) {
            instance = new PetScreen3();
        }
        return instance;
    }

    public final void onEnter() {
        list = (GameCanvas) findWidget(93003);
        refreshButton = (BackgroundView) findWidget(93007);
        refreshButton.setSkinType(0);

        goldLabel = (NumberLabel) findWidget(93011);
        coinLabel = (NumberLabel) findWidget(93009);
        timeLabel = (InfoLabel) findWidget(93012);

        // Shows the values already held by the player until a packet brings new ones.
        goldLabel.setText("" + GameState.player.gold);
        coinLabel.setText("" + GameState.player.coins);

        if (titleWidget != null) {
            titleWidget.onText("PET Tr\u00ec");
        }
        super.onEnter();
    }

    public final void onPointer(int x, int y, int w, int h) {
        super.handleKey(y);
        super.onPointer(x, y, w, h);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onEvent(int action, UiWidget widget) {
        if (action == 1) {
            openMenu();
        } else if (action == 4) {
            ListMenu menu = (ListMenu) widget;
            String selectedItem = menu.getSelectedItem();
            if (selectedItem.equals(GameStrings.buyCheck2[0])) {
                // The list index is valid only because onPacket filled itemIds and the list in the
                // same order.
                long itemId = itemIds[list.getSelectedIndex()];

                NetPacket packet = new NetPacket(11105);
                packet.writeByte((byte) 0);
                packet.writeLong(itemId);
                Network.sendMessage(packet);
            } else if (selectedItem.equals(GameStrings.buyCheck2[1])) {
                PetScreen.getInstance().nextScreen = this;
                long itemId = itemIds[list.getSelectedIndex()];

                NetPacket packet = new NetPacket(11107);
                packet.writeLong(itemId);
                Network.sendMessage(packet);
            }
        } else if (widget == refreshButton) {
            openMenu();
        } else if (widget == leftButton) {
            openMenu();
        } else if (widget == rightButton) {
            SceneManager.getInstance().showScene(20);
        }
    }

    /**
     * Both checks run in turn. With the refresh button focused, only the refresh request goes out,
     * because the menu needs the list to be focused. The menu also stays closed in the equip scene
     * or while the list has no first item.
     */
    private void openMenu() {
        if (focusedWidget == findWidget(93007)) {
            NetPacket packet = new NetPacket(11106);
            packet.writeByte((byte) 0);
            Network.sendMessage(packet);
        }

        if (!SceneManager.getInstance().isInEquipScene()
                && list.getItem(0) != null) {
            if (focusedWidget == findWidget(93003)) {
                SceneManager.openActionMenu(this, menuItems);
            }
        }
    }

    public final boolean onPacket(NetPacket packet) {
        // Fields are read in a fixed order: refresh time, count, then an id and a text for each
        // entry, then gold and coins. Any change in that order misreads everything after it.
        int refreshTime = packet.readInt();
        byte count = packet.readByte();
        String[][] textLines = new String[count][];
        TextListView[] entries = new TextListView[count];
        itemIds = new long[count];

        for (int i = 0; i < count; i++) {
            itemIds[i] = packet.readLong();
            // Texts are split at ξ into display lines; all reading finishes before the list is
            // touched.
            textLines[i] = GraphicsUtil.splitString(packet.readString(), "ξ");
        }

        GameState.player.gold = packet.readInt();
        GameState.player.coins = packet.readInt();

        list.clearItems();
        for (int i = 0; i < count; i++) {
            // Each entry is one font line high per text line and 20 pixels narrower than the list.
            entries[i] = new TextListView(list.width - 20,
                    Resources.fontHeight * textLines[i].length, 0, -1);
            entries[i].setLines(textLines[i]);
            list.addItem(entries[i]);
        }

        focusWidget(93003);

        // The refresh time is shown as text built by GraphicsUtil.formatTime.
        String timeStr = GraphicsUtil.formatTime(refreshTime);
        timeLabel.setText("Refresh th\u1eddi gian:" + timeStr);

        goldLabel.setText("" + GameState.player.gold);
        coinLabel.setText("" + GameState.player.coins);

        // All navigation links of both widgets are reset and then rebuilt, and down from the list
        // always leads to the refresh button.
        clearLayout(list);
        clearLayout(refreshButton);
        list.downImageId = refreshButton.index;

        // With an empty list only the refresh button is made visible and nothing lies above it.
        // Otherwise up from the button leads back to the list.
        if (list.getItem(0) == null) {
            setWidgetVisible(refreshButton, true);
            refreshButton.upImageId = -1;
            return false;
        }

        setWidgetVisible(list, true);
        refreshButton.upImageId = list.index;
        return false;
    }

    private static void clearLayout(UiWidget widget) {
        widget.leftImageId = -1;
        widget.rightImageId = -1;
        widget.upImageId = -1;
        widget.downImageId = -1;
    }

    public final void destroy() {
        super.destroy();
        instance = null;
    }
}
