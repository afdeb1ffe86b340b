package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows one server entry received in 10422; OK asks for details of that server id.
 */
public final class ServerInfoScreen
        extends Screen {
    private static ServerInfoScreen instance;
    private ListView infoList;
    private ScrollableTextList detailView;
    private short serverId;

    public static ServerInfoScreen getInstance() {
        if (instance == null) {
            instance = new ServerInfoScreen();
        }
        return instance;
    }

    public final void initComponents() {
        this.infoList = (ListView) findById(68003);
        this.detailView = (ScrollableTextList) findById(68006);
        this.hideWidget(68004);
        super.initComponents();
    }

    public final void updateInput(int n, int n2, int n3, int n4) {
        super.processKey(n2);
        super.updateInput(n, n2, n3, n4);
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }

    public final void onCommand(int type, UiWidget widget) {
        if (widget == this.okButton) {
            // Sends the id kept from the last 10422 packet; it is 0 if none has arrived yet.
            NetPacket packet = new NetPacket(10423);
            packet.writeShort(this.serverId);
            NetSender.queue(packet);
            SceneManager.getInstance().startLoading((String) null, 10423);
            return;
        }
        if (widget == this.cancelButton) {
            SceneManager.getInstance().goBack();
        }
    }

    public final boolean handlePacket(NetPacket packet) {
        switch (packet.opcode) {
            // Fields must be read in this order: id, title, summary, detail text. Focus then moves
            // to the detail view for scrolling.
            case 10422: {
                this.serverId = packet.readShort();
                String title = packet.readString();
                String info = packet.readString();
                String detail = packet.readString();
                this.infoList.clearAll();
                this.detailView.resetList();
                this.frame.setTitle(title);
                this.infoList.setText(info);
                this.detailView.addItem(detail);
                this.setFocus(68006);
                return true;
            }
            // Replaces only the detail text, keeping the title and summary.
            case 10423: {
                String detail = packet.readString();
                this.detailView.resetList();
                this.detailView.addItem(detail);
                return true;
            }
        }
        return false;
    }

    public final void clearState() {
        super.clearState();
        instance = null;
    }
}
