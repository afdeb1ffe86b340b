/*
 * Singleton screen for one server's information. Packet 10422 stores serverId and fills the title,
 * the info line and the detail text, then focuses the detail view. The left button sends that
 * serverId in packet 10423 and shows loading. The reply's text replaces the detail view. The right
 * button pops the scene. destroy clears the singleton, so the next getInstance builds a fresh
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ServerInfoScreen
        extends Screen {
    private static ServerInfoScreen instance;
    private ListBox infoList;
    private ScrollableTextList detailView;
    private short serverId;

    public static ServerInfoScreen getInstance() {
        if (instance == null) {
            instance = new ServerInfoScreen();
        }
        return instance;
    }

    public final void onEnter() {
        this.infoList = (ListBox) findWidget(68003);
        this.detailView = (ScrollableTextList) findWidget(68006);
        this.hideWidget(68004);
        super.onEnter();
    }

    public final void onPointer(int n, int n2, int n3, int n4) {
        super.handleKey(n2);
        super.onPointer(n, n2, n3, n4);
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }

    public final void onEvent(int type, UiWidget widget) {
        if (widget == this.leftButton) {
            NetPacket packet = new NetPacket(10423);
            // serverId is zero until a 10422 packet has been received.
            packet.writeShort(this.serverId);
            Network.sendMessage(packet);
            SceneManager.getInstance().startLoading((String) null, 10423);
            return;
        }
        if (widget == this.rightButton) {
            SceneManager.getInstance().popScene();
        }
    }

    public final boolean onPacket(NetPacket packet) {
        switch (packet.opcode) {
            case 10422: {
                this.serverId = packet.readShort();
                String title = packet.readString();
                String info = packet.readString();
                String detail = packet.readString();
                this.infoList.clearAll();
                this.detailView.resetList();
                this.setTitle(title);
                this.infoList.addText(info);
                this.detailView.addItem(detail);
                this.focusWidget(68006);
                return true;
            }
            case 10423: {
                String detail = packet.readString();
                this.detailView.resetList();
                this.detailView.addItem(detail);
                return true;
            }
        }
        return false;
    }

    public final void destroy() {
        super.destroy();
        instance = null;
    }
}
