package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scene 75, the quest screen; 10164 steps 1 and 2 open it for an NPC target.
 */
public final class TaskScreen extends Screen {
    /**
     * getInstance builds the scene on demand; destroy clears it, so the next call builds a fresh
     * one.
     */
    private static TaskScreen instance;
    /**
     * 0 marks the quest log, which 10160 sets. Otherwise the left button acts on this NPC rather
     * than walking to one.
     */
    private short npcId;
    private byte tileX;
    private byte tileY;
    private byte step;
    /** Quest rows (10160, or 10164 steps 1/2): id, name, state (index into STATE_LABELS), NPC. */
    private short[] questIds;
    private String[] questNames;
    private byte[] states;
    private short[] npcIds;
    /** The detail text of the last quest asked for (10161). */
    private String detail;
    private ListBox questList;
    private ScrollableTextList detailText;
    /**
     * A state byte must be 0, 1 or 2. showList indexes this array with it, and any other value
     * throws.
     */
    private static final String[] STATE_LABELS = new String[]{"C\u00f3 th\u1ec3 nh\u1eadn",
            "\u0110ang l\u00e0m", "Ho\u00e0n th\u00e0nh"};

    public static TaskScreen getInstance() {
        if (instance == null) {
            instance = new TaskScreen();
        }
        return instance;
    }

    public final void setTarget(short npcId, byte tileX, byte tileY) {
        this.npcId = npcId;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    /**
     * 10164 step 1 carries the NPC's quest list (as 10160), step 2 the list followed by one
     * quest's detail (as 10161).
     */
    public final void applyResult(byte step, NetPacket packet) {
        this.step = step;
        // Step 2 carries the list before the detail, so the list must be read first; readList also
        // clears the old detail.
        this.readList(packet);
        if (step == 2) {
            this.readDetail(packet);
        }
    }

    public final void onEnter() {
        this.questList = (ListBox) this.findWidget(75003);
        this.detailText = (ScrollableTextList) this.findWidget(75004);
        super.onEnter();
        // Rows that arrived before the layout was loaded are shown now.
        this.showList();
        this.showDetail();
    }

    public final void onPointer(int action, int key, int x, int y) {
        // The order matters: handleKey sets the flag that makes super.onPointer drop the key that
        // moved the focus.
        super.handleKey(key);
        super.onPointer(action, key, x, y);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onEvent(int id, UiWidget source) {
        // The confirms of 10164 step 4 (mode 3 uses the current scene as listener) answer the NPC
        // as GameController does.
        if (id == 9 || id == 10 || id == 17) {
            GameController.getInstance().onEvent(id, source);
        } else if (source == this.rightButton) {
            SceneManager.getInstance().showScene(20);
        } else if (this.questIds == null || this.questIds.length == 0) {
            return;
        } else if (id == 1) {
            // Fire on a row asks for its detail: 10161 s16 questId.
            NetPacket packet = new NetPacket(10161);
            // The selected row indexes questIds, which readList keeps in the order received.
            packet.writeShort(this.questIds[this.questList.getSelectedIndex()]);
            Network.sendMessage(packet);
        } else if (source == this.leftButton) {
            int row = this.questList.getSelectedIndex();
            if (this.npcId != 0) {
                // Opened by an NPC: accept or complete the row's quest there (action 2).
                Network.sendShortBytes(this.npcId, (byte) row, (byte) 2, (byte) 0, true);
            } else {
                // Quest log: go to the quest's NPC, 10166 s16 npcId.
                NetPacket packet = new NetPacket(10166);
                packet.writeShort(this.npcIds[row]);
                Network.sendMessage(packet);
            }
        }
    }

    public final boolean onPacket(NetPacket packet) {
        switch (packet.opcode) {
            case 10160:
                // The quest log is not tied to an NPC.
                this.npcId = 0;
                this.readList(packet);
                return true;
            case 10161:
                this.readDetail(packet);
                return true;
            case 10166:
                // The NPC is not on this map (GamePacketHandler read its id): say where it is.
                SceneManager.getInstance().showNotice(packet.readString());
                return true;
            case 10167: {
                short questId = packet.readShort();
                byte state = packet.readByte();
                // Every row with that quest id is updated. Before any list arrives, the update is
                // dropped.
                if (this.questIds != null) {
                    for (int i = 0; i < this.questIds.length; i++) {
                        if (this.questIds[i] == questId) {
                            this.states[i] = state;
                        }
                    }
                    this.showList();
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** s8 n, then n x {s16 questId, str name, s8 state, s16 npcId}. */
    private void readList(NetPacket packet) {
        // n is a signed byte, so a list holds at most 127 rows.
        byte n = packet.readByte();
        this.questIds = new short[n];
        this.questNames = new String[n];
        this.states = new byte[n];
        this.npcIds = new short[n];
        for (int i = 0; i < n; i++) {
            this.questIds[i] = packet.readShort();
            this.questNames[i] = packet.readString();
            this.states[i] = packet.readByte();
            this.npcIds[i] = packet.readShort();
        }
        // A new list drops the detail of the previous one.
        this.detail = null;
        this.showList();
        this.showDetail();
    }

    /** s16 questId, str text. */
    private void readDetail(NetPacket packet) {
        // The quest id is skipped: the detail is shown whichever quest it belongs to.
        packet.readShort();
        this.detail = packet.readString();
        this.showDetail();
    }

    private void showList() {
        // Until onEnter binds the list widget, the rows are only stored.
        if (this.questList == null || this.questIds == null) {
            return;
        }
        // Read before the items are replaced, so the refresh can select the same row again.
        int selected = this.questList.getSelectedIndex();
        String[] labels = new String[this.states.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = STATE_LABELS[this.states[i]];
        }
        this.questList.addTextLines(this.questNames);
        this.questList.setSubtitles(labels);
        // The row stays selected when the list is refreshed (10167); past the end it returns to 0.
        this.questList.setSelectedIndex(selected);
        // Every refresh moves the focus back to the list.
        this.focus(this.questList);
    }

    private void showDetail() {
        if (this.detailText == null) {
            return;
        }
        // Cleared even when there is no detail, so a new list shows an empty text area.
        this.detailText.resetList();
        if (this.detail != null) {
            this.detailText.addItem(this.detail);
        }
    }

    public final void destroy() {
        super.destroy();
        this.questList = null;
        this.detailText = null;
        instance = null;
    }
}
