/*
 * Shows a list of items sent by the server and asks the server to use the selected one. A packet
 * with opcode 10085 fills itemIds and the list widget in the same order, so a list position maps
 * straight to an item id. Confirming, by action 1 or the left button, sends that id back under the
 * same opcode. onEnter looks up the list widget, so it must run before a packet arrives or an item
 * is used.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen2 extends Screen {

    public static ItemListScreen2 instance;
    private long[] itemIds;
    private GameCanvas list;

    public final void onEnter() {
        // Cached here because useSelectedItem and onPacket both dereference it.
        list = (GameCanvas) findWidget(102003);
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
            useSelectedItem();
        } else if (widget == leftButton) {
            useSelectedItem();
        } else if (widget == rightButton) {
            SceneManager.getInstance().showScene(20);
        }
    }

    private void useSelectedItem() {
        // Nothing is sent until a list packet has arrived, because itemIds stays null until then.
        if (itemIds == null) {
            return;
        }
        // This index is valid only because the list entries were added in the same order as
        // itemIds was filled.
        long itemId = itemIds[list.getSelectedIndex()];

        NetPacket packet = new NetPacket(10085);
        packet.writeByte((byte) 0);
        packet.writeLong(itemId);
        Network.sendMessage(packet);
    }

    public final boolean onPacket(NetPacket packet) {
        TextListView[] entries;
        switch (packet.opcode) {
        case 10085:
            // The count is read as a signed byte, so the list holds at most 127 entries.
            byte count = packet.readByte();
            itemIds = new long[count];
            entries = new TextListView[count];

            for (int i = 0; i < count; i++) {
                itemIds[i] = packet.readLong();
                String[] lines = Painter.splitString(packet.readString(), "ξ");
                // Width leaves 20 pixels of the list width, and height is one font line per piece.
                // For example, three pieces give 3 * fontHeight.
                entries[i] = new TextListView(list.width - 20,
                        Resources.fontHeight * lines.length, 0, -1);
                entries[i].setLines(lines);
            }

            // All new entries are built before the old ones are cleared.
            list.clearItems();
            for (int i = 0; i < entries.length; i++) {
                list.addItem(entries[i]);
            }

            focusWidget(102003);
            break;
        default:
            return false;
        }
        return false;
    }

    public final void destroy() {
        super.destroy();
        instance = null;
    }
}
