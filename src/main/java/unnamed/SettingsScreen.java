/*
 * Settings screen with two modes chosen by setMode: mode 0 lists three rows and paints the current
 * value beside each, and mode 1 hides those widgets and shows help text. On entry, two of the
 * values are loaded from GameController's saved options. Commands 6 and 7 cycle the selected row's
 * value with wrap-around, and the left button writes the values back, saves them, applies music
 * and sound, and leaves the screen. One shared instance exists, cleared in destroy.
 */
package unnamed;

public final class SettingsScreen extends Screen {

    private ScrollableTextList modeList;
    private ScrollableTextList helpList;
    private GameCanvas canvasPanel;
    private byte mode;
    /**
     * playHeaders, valueOptionsA and valueOptionsB are the value tables of rows 0, 1 and 2.
     * selectedHeader, selectedA and selectedB index them, and the wrap logic in onEvent keeps each
     * index inside its table.
     */
    private String[] playHeaders = GameStrings.networkTypes;
    private String[] valueOptionsA = GameStrings.toggleStates;
    private String[] valueOptionsB = GameStrings.toggleStates;
    private String[] labelOptionsA = GameStrings.soundSettings;
    private String[] labelOptionsB = GameStrings.soundSettings;
    private byte selectedHeader;
    private byte selectedA;
    private byte selectedB;

    private static SettingsScreen instance;

    public static SettingsScreen getInstance() {
        if (instance == null) {
            instance = new SettingsScreen();
        }
        return instance;
    }

    /**
     * Order matters: widgets are bound, selectedA is loaded from option slot 5 and selectedB from
     * slot 4, then the rows are built and focused, and only then does the base class run its entry
     * work.
     */
    public final void onEnter() {
        this.modeList = (ScrollableTextList) findWidget(106005);
        this.modeList.resetList();
        this.modeList.addItem(this.labelOptionsA[0]);

        // The three labelOptionsB entries are joined with "ξ", the same separator the help text
        // uses between lines.
        String labels = this.labelOptionsB[0] + "ξ" + this.labelOptionsB[1] + "ξ" + this.labelOptionsB[2];

        ((ScrollableTextList) findWidget(106004)).resetList();
        ((ScrollableTextList) findWidget(106004)).addItem(labels);

        this.selectedA = GameController.getInstance().tempData.options[5];
        this.selectedB = GameController.getInstance().tempData.options[4];
        this.canvasPanel = (GameCanvas) findWidget(106003);
        this.helpList = (ScrollableTextList) findWidget(106006);
        initSelectors();
        super.onEnter();
    }

    /**
     * Builds one row per labelOptionsB entry, each fontHeight tall with empty text, so row i sits
     * at posY + i * fontHeight, where paint draws that row's value.
     */
    private void initSelectors() {
        int width = this.canvasPanel.width - 10;

        LabelIconItem[] listItems = new LabelIconItem[this.labelOptionsB.length];
        for (int i = 0; i < this.labelOptionsB.length; i++) {
            listItems[i] = new LabelIconItem(width, 0, 0, -1);
            listItems[i].arrowStyle = 1;
            listItems[i].onLayout();
            listItems[i].setText("");
            listItems[i].setCount(-1);
            listItems[i].setSize(width, Resources.fontHeight);
            this.canvasPanel.addItem(listItems[i]);
        }
        focus(this.canvasPanel);
    }

    /**
     * Mode 0 shows the settings widgets. Mode 1 hides them and the left button and fills the help
     * list. Any other value only changes the stored mode.
     */
    public final void setMode(byte newMode) {
        this.mode = newMode;
        switch (this.mode) {
            case 0:
                this.setTitle("Thiết lập game");
                showWidget(106003);
                showWidget(106004);
                showWidget(106005);
                break;
            case 1:
                this.setTitle("Về game");
                hideWidget(106003);
                hideWidget(106004);
                hideWidget(106005);
                hideWidget(this.leftButton);
                showWidget(106006);
                this.helpList.resetList();
                // The "|01" and "|03" markers and the "ξ" separators are passed to the list
                // unchanged.
                this.helpList.addItem(""
                        + "|01" + "Thao tác game：ξ"
                        + "không phải Điện thoại cảm ứng：ξ"
                        + "|03" + "Nút phương hướng lên xuống trái phải："
                        + "|01" + "Di chuyển Nhân vật，Di chuyển con trỏ trong menu ξ"
                        + "|03" + "nút mềm trái："
                        + "|01" + "Mở menu, xác nhận"
                        + "ξ" + "|03" + "Nút giữa："
                        + "|01" + "Xác nhận"
                        + "ξ" + "|03" + "nút mềm phải："
                        + "|01" + "Mở menu phải. hủy, mở Thương Thành"
                        + "ξ" + "|03" + "nút số1："
                        + "|01" + "hồi máu nhanh Nhân vật "
                        + "ξ" + "|03" + "nút số 2："
                        + "|01" + "Nhân vật hồi lam nhanh"
                        + "ξ" + "|03" + "nút số 3："
                        + "|01" + "PET hồi máu nhanh"
                        + "ξ" + "|03" + "nút số 4："
                        + "|01" + "PET hồi lam nhanh"
                        + "ξ" + "|03" + "nút số 5："
                        + "|01" + "nút tắt Nhân vật"
                        + "ξ" + "|03" + "nút số 6："
                        + "|01" + "nút tắt Túi đồ"
                        + "ξ" + "|03" + "nút số 7："
                        + "|01" + "nút tắt PET"
                        + "ξ" + "|03" + "nút số 8："
                        + "|01" + "nút tắt Nhiệm vụ"
                        + "ξ" + "|03" + "nút số 9："
                        + "|01" + "nút tắt Bản Đồ"
                        + "ξ" + "|03" + "nút số 0："
                        + "|01" + "Mở Cửa sổ Đồng đội hoặc Mời tổ đội"
                        + "ξ" + "|03" + "#nút："
                        + "|01" + "Che/hiển thị nhanh người chơi khác"
                        + "ξ" + "|03" + "*nút："
                        + "|01" + "Mở  Cửa sổ Chat hoặc lưu tin tức"
                        + "ξĐiện thoại cảm ứng："
                        + "ξấn bản đồ điều khiển nhân vật đi"
                        + "ξẤn các menu vị trí tương ứng trong menu hệ thống lựa chọn thực hiện chức năng tương ứng"
                        + "ξBản quyền："
                        + "ξExample Games Studio");
                focus(this.helpList);
                break;
        }
    }

    /**
     * Keys 2, 8, 4 and 6 are re-dispatched as 13, 14, 15 and 16. None of the mapped keys is
     * remapped again, so they reach the base handlers; for example, key 4 ends as handleKey(15).
     */
    public final void onPointer(int type, int key, int x, int y) {
        if (key == 2) {
            onPointer(type, 13, x, y);
            return;
        }
        if (key == 8) {
            onPointer(type, 14, x, y);
            return;
        }
        if (key == 4) {
            onPointer(type, 15, x, y);
            return;
        }
        if (key == 6) {
            onPointer(type, 16, x, y);
            return;
        }
        super.handleKey(key);
        super.onPointer(type, key, x, y);
    }

    public final void paint(javax.microedition.lcdui.Graphics g) {
        super.paint(g);
        if (this.mode == 0) {

            // x is posX plus (width minus half of entry 0's width) halved, minus a small offset.
            // Entry 0's width is used for every value, so the text does not shift while cycling.
            // Example: width 200 and entry 0 40 pixels wide give (200 - 20) / 2 = 90, so x is posX
            // + 85. The rows are drawn at posY, posY + fontHeight and posY + 2 * fontHeight.
            g.drawString(this.playHeaders[this.selectedHeader], this.canvasPanel.posX + (this.canvasPanel.width - Resources.smallFont.stringWidth(this.playHeaders[0]) / 2) / 2 - 5, this.canvasPanel.posY, 0);

            g.drawString(this.valueOptionsA[this.selectedA], this.canvasPanel.posX + (this.canvasPanel.width - Resources.smallFont.stringWidth(this.valueOptionsA[0]) / 2) / 2 - 7, this.canvasPanel.posY + Resources.fontHeight, 0);

            g.drawString(this.valueOptionsB[this.selectedB], this.canvasPanel.posX + (this.canvasPanel.width - Resources.smallFont.stringWidth(this.valueOptionsB[0]) / 2) / 2 - 7, this.canvasPanel.posY + (Resources.fontHeight << 1), 0);
        }
    }

    public final void onEvent(int cmd, UiWidget sender) {
        if (sender == this.rightButton) {
            SceneManager.getInstance().popScene();
        } else if (sender == this.leftButton) {
            if (this.mode == 0) {
                // The options are written before saveSettings, so both the save and the music and
                // sound updates see the new values; only selectedA and selectedB are stored.
                GameController state;
                (state = GameController.getInstance()).tempData.options[5] = this.selectedA;
                state.tempData.options[4] = this.selectedB;
                state.tempData.saveSettings();
                state.updateMusic();
                state.updateSound();
                Network.sendCurrentKeys();
                SceneManager.getInstance().showNotice("Thiết lập game thành công");
                SceneManager.getInstance().popScene();
            }
        } else if (cmd == 21) {
            // Shows the labelOptionsA entry for the selected row. labelOptionsA is the same table
            // as labelOptionsB, which set the row count, so the index is in range.
            if (this.modeList != null) {
                this.modeList.resetList();
                this.modeList.addItem(this.labelOptionsA[this.canvasPanel.getSelectedIndex()]);
            }
        } else if (cmd == 6) {
            // Command 6 steps the selected row's value back, wrapping from 0 to the last entry;
            // command 7 steps it forward, wrapping from the last entry to 0. Example with two
            // entries: selectedA 1 plus command 7 gives 0.
            switch (this.canvasPanel.getSelectedIndex()) {
                case 0:
                    if (this.selectedHeader <= 0) {
                        this.selectedHeader = (byte) (this.playHeaders.length - 1);
                    } else {
                        this.selectedHeader--;
                    }
                    break;
                case 1:
                    if (this.selectedA <= 0) {
                        this.selectedA = (byte) (this.valueOptionsA.length - 1);
                    } else {
                        this.selectedA--;
                    }
                    break;
                case 2:
                    if (this.selectedB <= 0) {
                        this.selectedB = (byte) (this.valueOptionsB.length - 1);
                    } else {
                        this.selectedB--;
                    }
                    break;
            }
        } else if (cmd == 7) {
            switch (this.canvasPanel.getSelectedIndex()) {
                case 0:
                    if (this.selectedHeader >= this.playHeaders.length - 1) {
                        this.selectedHeader = 0;
                    } else {
                        this.selectedHeader++;
                    }
                    break;
                case 1:
                    if (this.selectedA >= this.valueOptionsA.length - 1) {
                        this.selectedA = 0;
                    } else {
                        this.selectedA++;
                    }
                    break;
                case 2:
                    if (this.selectedB >= this.valueOptionsB.length - 1) {
                        this.selectedB = 0;
                    } else {
                        this.selectedB++;
                    }
                    break;
            }
        }
    }

    /**
     * Clearing the shared instance makes the next getInstance build a fresh screen.
     */
    public final void destroy() {
        super.destroy();
        instance = null;
    }
}
