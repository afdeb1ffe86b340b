/*
 * Shows a menu of six features whose availability arrives from the server. Packet 10276 sets
 * lockedOptions, adds info text and labels each entry. Choosing an entry either shows a notice, if
 * it is locked, or sends a request packet; all sends except option 4 also start loading under the
 * same opcode. Option 1 instead opens a sub-menu whose choice returns as action 4 and sends 11108
 * or 11110. onEvent reads lockedOptions, which only onPacket creates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class VipMenuScreen extends Screen {
    private ItemList menuList;
    private ScrollableTextList infoText;
    private boolean[] lockedOptions;
    /**
     * Entry labels by index; onPacket pairs them with the lock flags.
     */
    private final String[] menuOptions = GameStrings.sendRaiseLabels;
    public static VipMenuScreen instance;

    public final void onEnter() {
        this.menuList = (ItemList)this.findWidget(108004);
        ItemList list = this.menuList;
        // Cells take the list's full width.
        this.menuList.setCellSize(list.width, list.cellHeight);
        this.menuList.setGap(this.menuList.getItemCount(), 10, 5);
        this.focus(this.menuList);
        // The info text is cleared on each entry, before the server's text is added.
        this.infoText = (ScrollableTextList)this.findWidget(108003);
        this.infoText.resetList();
        super.onEnter();
    }

    public final void onPointer(int x, int y, int width, int height) {
        super.handleKey(y);
        super.onPointer(x, y, width, height);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onEvent(int action, UiWidget widget) {
        NetPacket packet;
        // The left button and action 2 both activate the selected entry.
        if (widget == this.leftButton || action == 2) {
            switch(this.menuList.selectedIndex) {
                case 0:
                    if (this.lockedOptions[0]) {
                        SceneManager.getInstance().showNotice("Công năng này đòi hỏi VIP3 ");
                        return;
                    }

                    packet = new NetPacket(10362);
                    Network.sendMessage(packet);
                    SceneManager.getInstance().startLoading((String)null, 10362);
                    return;
                case 1:
                    if (this.lockedOptions[1]) {
                        SceneManager.getInstance().showNotice("Công năng này đòi hỏi VIP2 ");
                        return;
                    }

                    // The sub-menu's choice returns through action 4 below.
                    String[] labels = GameStrings.equipmentLabels;
                    SceneManager.openActionMenu(this, labels);
                    return;
                case 2:
                    if (this.lockedOptions[2]) {
                        SceneManager.getInstance().showNotice("Công năng này đòi hỏi VIP3 ");
                        return;
                    }

                    packet = new NetPacket(10360);
                    Network.sendMessage(packet);
                    SceneManager.getInstance().startLoading((String)null, 10360);
                    return;
                case 3:
                    if (this.lockedOptions[3]) {
                        SceneManager.getInstance().showNotice("Công năng này đòi hỏi VIP1 ");
                        return;
                    }

                    packet = new NetPacket(10260);
                    // The request carries the int 1030 as its payload.
                    packet.writeInt(1030);
                    Network.sendMessage(packet);
                    SceneManager.getInstance().startLoading((String)null, 10260);
                    return;
                case 4:
                    if (this.lockedOptions[4]) {
                        SceneManager.getInstance().showNotice("Công năng này đòi hỏi VIP1 ");
                        return;
                    }

                    // Option 4 sends without starting a loading state.
                    packet = new NetPacket(10278);
                    Network.sendMessage(packet);
                    return;
                case 5:
                    // A locked option 5 returns without a notice.
                    if (this.lockedOptions[5]) {
                        return;
                    }

                    packet = new NetPacket(10277);
                    Network.sendMessage(packet);
                    // Falls into default and returns.
                    SceneManager.getInstance().startLoading((String)null, 10277);
                default:
                    return;
            }
        } else {
            if (widget == this.rightButton) {
                SceneManager.getInstance().showScene(20);
            } else if (action == 4) {
                ListMenu menu = (ListMenu)widget;
                String choice = menu.getSelectedItem();
                // Matches the chosen label against the first element of each check array.
                if (choice.equals(GameStrings.sendRaiseCheck[0])) {
                    packet = new NetPacket(11108);
                    Network.sendMessage(packet);
                    SceneManager.getInstance().startLoading((String)null, 11108);
                } else {
                    if (choice.equals(GameStrings.takeBackCheck[0])) {
                        packet = new NetPacket(11110);
                        Network.sendMessage(packet);
                        SceneManager.getInstance().startLoading((String)null, 11110);
                    }

                }
            }
        }
    }

    public final boolean onPacket(NetPacket packet) {
        switch(packet.opcode) {
            case 10276:
                // Packet layout: a byte count, that many booleans, then the info string.
                byte optionCount = packet.readByte();
                this.lockedOptions = new boolean[optionCount];

                for(int index = 0; index < optionCount; ++index) {
                    this.lockedOptions[index] = packet.readBoolean();
                }

                String text = packet.readString();
                this.infoText.addItem(text);

                // the server sends availability flags; they are stored inverted as lock flags
                for(int index = 0; index < this.lockedOptions.length; ++index) {
                    this.lockedOptions[index] = !this.lockedOptions[index];
                    this.menuList.setLabel(index, this.menuOptions[index], this.lockedOptions[index]);
                }
            // Control falls through from 10276 to here, so this method returns false for every
            // opcode.
            default:
                return false;
        }
    }

    public final void destroy() {
        super.destroy();
        // Clears the static reference along with the screen.
        instance = null;
    }
}
