/*
 * Runs a three-tab settings screen. Two tabs hold radio-button option groups and the third shows a
 * help text. onEnter records where each radio circle goes and copies the stored settings into two
 * working arrays. Clicks and slider actions edit only those copies, and paint draws them as filled
 * circles. saveSettings hands the copies back to the controller, persists them and leaves to scene
 * 20. Leaving through the right button with unsaved differences raises a dialog first, whose
 * action 9 ends in the same save.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SettingsForm extends Screen {

    /**
     * Top-left corner of the 11-pixel radio circle for each of the 11 first-tab option widgets,
     * 105009 to 105019, in widget order.
     */
    private int[][] seatPositions;
    /**
     * Number of buttons in each first-tab group, laid out one group after another in
     * seatPositions. The first four sizes add up to the 11 seats, and the onEvent arithmetic
     * (three per group, last group from seat 9) matches that layout.
     */
    private int[] groupSizes = {3, 3, 3, 2, 2};
    /**
     * Circle corners for the 10 second-tab option widgets, 105036 to 105045, which form five
     * groups of two.
     */
    private int[][] slotPositions;
    private ScrollableTabList tabBar;
    private GameCanvas panel;
    private LabelIconItem slider;
    private ScrollableTextList infoBox;
    /**
     * Help text added to infoBox and shown only on the third tab. The markers inside it are kept
     * exactly as written.
     */
    private String helpText = "|031、Thiết lập thỉnh cầu "
            + "làm bạn ξ|01Thủ công："
            + "Khi nhận được "
            + "thỉnh cầu làm bạn，"
            + "mở ra của sổ，"
            + "người chơi tự chọn "
            + "chấp nhận hay không."
            + " ξTự động chấp nhận："
            + "Khi nhận được"
            + " thỉnh cầu làm bạn，"
            + "tự động chấp nhận "
            + "thỉnh cầu làm bạn."
            + " ξTự động từ chối："
            + "khi nhận được "
            + "thỉnh cầu，"
            + "Tự động từ chối."
            + " ξ|032、Thiết lập "
            + "thỉnh cầu Sư đồ"
            + "ξ|01Thủ công："
            + " Khi nhận được "
            + "thỉnh cầu Bái Sư "
            + "hoặc thỉnh cầu Thu Đồ，"
            + "mở cửa sổ，"
            + "người chơi tự chọn "
            + "chấp nhận hay không."
            + " ξTự động chấp nhận："
            + "khi nhận được  "
            + "thỉnh cầu Bái Sư "
            + "hoặc thỉnh cầu Thu Đồ，"
            + "tự động chấp nhận  "
            + "thỉnh cầu Bái Sư hoặc "
            + "thỉnh cầu Thu Đồ."
            + " ξTự động từ chối："
            + "Khi nhận được "
            + "thỉnh cầu Bái Sư "
            + "hoặc thỉnh cầu Thu Đồ，"
            + "Tự động từ chối "
            + "thỉnh cầu Bái Sư "
            + "hoặc thỉnh cầu Thu Đồ. "
            + "ξ|033、Thiết lập thông tin Chat"
            + "ξ|01Mở：khi đang chơi hiển thị"
            + " thông tin Chat."
            + " ξĐóng：khi đang chơi"
            + " không hiển thị thông tin Chat."
            + " ξ|034、Thông tin của "
            + "Bản Đồ nhỏ"
            + "ξ|01Đơn giản：Bản Đồ nhỏ"
            + " hiển thị địa hình、Icon"
            + " của nhiệm vụ、đích đến ."
            + " ξChi tiết：Trong bản đồ "
            + "nhỏ hiển thị địa hình、"
            + "icon nhiệm vụ、đích đến "
            + "và quái vật."
            + " ξKhông hiển thị ："
            + "Không hiển thị trong bản đồ nhỏ."
            + " ξ|035、Thiết lập"
            + " hiển thị nhân vật"
            + "ξ|01Hiển thị：Hiển"
            + " thị người chơi khác."
            + " ξKhông hiển thị ："
            + "Không hiển thị người chơi khác."
            + " ξ|036、" + "\tThiết lập"
            + " hiển thị số người"
            + "ξ|01Trong điều kiện "
            + "chọn hiển thị người chơi khác，"
            + "số người mới "
            + "có thể hiển thị，"
            + "phạm vi 10-30 người. "
            + "ξ|037、\tThiết lập "
            + "hiển thị Tên"
            + "ξ|01 Hiển thị：hiển thị tên người chơi."
            + " ξKhông hiển thị：Không hiển thị tên người chơi."
            + " ξ|038、\tThiết lập hiển thị PET "
            + "ξ|01Hiển thị：Hiển thị hình của PET."
            + " ξKhông hiển thị ："
            + "Không hiển thị pet của PET."
            + " ξ|039、Thiết lập"
            + " hiển thị pet cưỡi"
            + "ξ|01Hiển thị：Hiển thị Pet cưỡi."
            + " ξKhông hiển thị："
            + "không hiển thị Pet cưỡi. "
            + "ξ|0310、Chất lượng đồ họa"
            + "ξ|01Hoa Lệ："
            + "hình ảnh có hiệu "
            + "ứng và ánh sáng vô"
            + " cùng phong phú hoa lệ."
            + " ξĐơn Giản："
            + "hình ảnh có hiệu ứng "
            + "và ánh sáng đơn giản. ";
    private GameController config;
    /**
     * Working copies of tempData.settingsFlags and tempData.options. They stay apart from the
     * stored arrays until saveSettings, so the right button can compare old and new values.
     */
    private byte[] firstGroupValues;
    private byte[] secondGroupValues;

    public static SettingsForm instance;
    
    public final void onEnter() {
        // Widget lookups by numeric id rely on the screen's layout already having created these
        // widgets.
        tabBar = (ScrollableTabList) findWidget(105003);
        tabBar.setItems(GameStrings.checkLeave);
        seatPositions = new int[11][2];
        for (int i = 105009; i <= 105019; i++) {
            ((BackgroundView) findWidget(i)).setSize(((BackgroundView) findWidget(i)).width, Resources.fontHeight);
            seatPositions[i - 105009][0] = ((BackgroundView) findWidget(i)).posX;
            // The y value centres an 11-pixel circle on the label. For example, a label at posY 40
            // with height 21 gives 40 + 5 = 45.
            seatPositions[i - 105009][1] = ((BackgroundView) findWidget(i)).posY + (((BackgroundView) findWidget(i)).height - 11) / 2;
            ((BackgroundView) findWidget(i)).alignMode = 2;
            ((BackgroundView) findWidget(i)).expandWidth(16);
            ((BackgroundView) findWidget(i)).setClickGroup(0);
        }
        slotPositions = new int[10][2];
        for (int i = 105036; i <= 105045; i++) {
            ((BackgroundView) findWidget(i)).setSize(((BackgroundView) findWidget(i)).width, Resources.fontHeight);
            slotPositions[i - 105036][0] = ((BackgroundView) findWidget(i)).posX;
            slotPositions[i - 105036][1] = ((BackgroundView) findWidget(i)).posY + (((BackgroundView) findWidget(i)).height - 11) / 2;
            ((BackgroundView) findWidget(i)).alignMode = 2;
            ((BackgroundView) findWidget(i)).expandWidth(16);
            ((BackgroundView) findWidget(i)).setClickGroup(0);
        }
        infoBox = (ScrollableTextList) findWidget(105050);
        hideWidget(105050);
        // The screen opens on tab 0: second-tab widgets and the help box are hidden, first-tab
        // widgets are shown and the first option is focused.
        showSecondGroup();
        resetFirstGroup();
        infoBox.resetList();
        infoBox.addItem(helpText);
        infoBox.setClickGroup(0);
        panel = (GameCanvas) findWidget(105051);
        config = GameController.getInstance();
        // The copies are taken before the slider is built, because the slider's starting count is
        // read from secondGroupValues[1].
        firstGroupValues = new byte[config.tempData.settingsFlags.length];
        secondGroupValues = new byte[config.tempData.options.length];
        System.arraycopy(config.tempData.settingsFlags, 0, firstGroupValues, 0, config.tempData.settingsFlags.length);
        System.arraycopy(config.tempData.options, 0, secondGroupValues, 0, config.tempData.options.length);
        slider = new LabelIconItem(panel.width - 10, 0, 0, -1);
        slider.onLayout();
        slider.setText("");
        slider.setCount(secondGroupValues[1]);
        slider.setSize(panel.width - 10, 20);
        panel.addItem(slider);
        super.onEnter();
    }

    public final void onPointer(int touchX, int touchY, int state, int previousState) {
        // Passes the touch y coordinate to handleKey before normal pointer handling runs.
        super.handleKey(touchY);
        super.onPointer(touchX, touchY, state, previousState);
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        if (tabBar.getSelectedIndex() == 0) {
            // Colour 255 (blue) is used for every empty ring, and 65280 (green) for the chosen
            // option's fill.
            graphics.setColor(255);

            for (int i = 0; i < seatPositions.length; i++) {
                graphics.drawArc(seatPositions[i][0], seatPositions[i][1], 11, 11, 0, 360);
            }

            graphics.setColor(65280);
            int index = 0;

            // fill the selected radio button of each option group
            for (int i = 0; i < firstGroupValues.length; i++) {
                index += groupSizes[i];
                // After adding groupSizes[i], index - groupSizes[i] is the first seat of group i.
                // For i = 2 with a value of 1, index is 9, the group starts at seat 6, and seat 7
                // is filled. Group 0 starts at seat 0, so its value is used directly. The fill is
                // inset by 2 pixels and is 9 wide, so it sits inside the 11-pixel ring.
                graphics.fillArc(seatPositions[i == 0 ? firstGroupValues[i] : firstGroupValues[i] + (index - 1) - (groupSizes[i] - 1)][0] + 2,
                        seatPositions[i == 0 ? firstGroupValues[i] : firstGroupValues[i] + (index - 1) - (groupSizes[i] - 1)][1] + 2,
                        9, 9, 0, 360);
            }
        } else if (tabBar.getSelectedIndex() == 1) {
            graphics.setColor(255);

            for (int i = 0; i < slotPositions.length; i++) {
                graphics.drawArc(slotPositions[i][0], slotPositions[i][1], 11, 11, 0, 360);
            }

            int index = 0;
            graphics.setColor(65280);

            // entry 1 is the player count shown by the slider, not a radio group
            for (int i = 0; i < secondGroupValues.length; i++) {
                if (i != 1) {
                    if (i > 1) {
                        index = i - 1;
                    }
                    // Each options entry after entry 1 owns two slots starting at 2 × (i − 1), and
                    // entry 0 owns slots 0 and 1. For example, options[3] = 1 fills slot 4 + 1 =
                    // 5.
                    graphics.fillArc(slotPositions[secondGroupValues[i] + (index << 1)][0] + 2,
                            slotPositions[secondGroupValues[i] + (index << 1)][1] + 2,
                            9, 9, 0, 360);
                }
            }
        }
    }

    public final void onEvent(int action, UiWidget target) {
        // The range test uses the clicked target, but the value written below comes from
        // focusedWidget, so the click is expected to have focused that widget.
        if (target == leftButton) {
            saveSettings();
        } else if (target.index >= 105009 && target.index <= 105019
                || target.index >= 105036 && target.index <= 105045) {
            int index;
            byte groupIndex;
            if (focusedWidget.index >= 105009 && focusedWidget.index <= 105019) {
                index = focusedWidget.index - 105009;

                if (focusedWidget.index < 105012) {
                    firstGroupValues[0] = (byte) (focusedWidget.index - 105009);
                } else {
                    groupIndex = (byte) (index / 3);
                    // Seats from 3 upward split into groups of three. For example, seat 105015
                    // gives index 6, group 2, value 0. Seats 9 and 10 give group 3 with values 0
                    // and 1.
                    firstGroupValues[groupIndex] = (byte) (index - groupIndex * 3);
                }
            } else if (focusedWidget.index >= 105036 && focusedWidget.index <= 105045) {
                // Slot index divided by 2 gives the pair number. Pairs after the first are moved
                // up one entry, so options[1] is never written here.
                groupIndex = (byte) ((index = focusedWidget.index - 105036) / 2);

                // skip entry 1, which holds the player count
                if (groupIndex > 0) {
                    groupIndex++;
                    index += 2;
                }

                // For example, slot 105040 gives index 4 and pair 2. That becomes entry 3 with
                // index 6, so the value is 6 − 6 = 0, which paint draws back at slot 4.
                secondGroupValues[groupIndex] = (byte) (index - (groupIndex << 1));
            }
        } else if (target == rightButton) {
            // Compares each working value with the stored arrays and stops at the first
            // difference.
            boolean differentSettings = false;
            int i = 0;
            while (i < firstGroupValues.length) {
                if (GameController.getInstance().tempData.settingsFlags[i] != firstGroupValues[i]) {
                    differentSettings = true;
                    break;
                }
                i++;
            }
            i = 0;
            if (!differentSettings) {
                while (i < secondGroupValues.length) {
                    if (GameController.getInstance().tempData.options[i] != secondGroupValues[i]) {
                        differentSettings = true;
                        break;
                    }
                    i++;
                }
            }
            if (differentSettings) {
                SceneManager.getInstance();
                // The dialog is given action 9, which arrives back in onEvent and triggers
                // saveSettings.
                SceneManager.showDialog(this, "Thiết lập có thay đổi！Bạn có muốn giữ lại thiết lập này！", 9, null, "Đóng");
            } else {
                SceneManager.getInstance().showScene(20);
            }
        } else if (action == 9) {
            saveSettings();
        } else if (action == 10) {
            SceneManager.getInstance().showScene(23);
        } else if (action == 7) {
            // Action 7 raises the player count by one and action 6 lowers it, keeping it within 10
            // to 30. A stored value outside that range is pulled to the nearest bound on the next
            // press.
            secondGroupValues[1] = secondGroupValues[1] >= 30 ? (byte) 30 : (byte) (secondGroupValues[1] + 1);
            slider.setCount(secondGroupValues[1]);
        } else if (action == 6) {
            secondGroupValues[1] = secondGroupValues[1] <= 10 ? (byte) 10 : (byte) (secondGroupValues[1] - 1);
            slider.setCount(secondGroupValues[1]);
        } else if (action == 13) {
            // Action 13 reports a tab change. Each case shows the selected tab's widgets, hides
            // the rest and records the tab's first widget id in downImageId.
            switch (tabBar.getSelectedIndex()) {
                case 0:
                    resetFirstGroup();
                    showSecondGroup();
                    hideWidget(105050);
                    tabBar.downImageId = 105009;
                    break;

                case 1:
                    for (int i = 105029; i <= 105045; i++) {
                        showWidget(i);
                    }

                    showWidget(105028);
                    showWidget(105051);
                    focusWidget(105036);
                    showFirstGroup();
                    hideWidget(105050);
                    tabBar.downImageId = 105036;
                    break;

                case 2:
                    showWidget(105050);
                    focusWidget(105050);
                    showSecondGroup();
                    showFirstGroup();
                    tabBar.downImageId = 105050;
            }
        }

    }

    /**
     * Hides the second-tab widgets 105028 to 105045 and the slider panel 105051.
     */
    private void showSecondGroup() {
        for (int i = 105029; i <= 105045; i++) {
            hideWidget(i);
        }

        hideWidget(105028);
        hideWidget(105051);
    }

    /**
     * Hides the first-tab widgets 105004 to 105019.
     */
    private void showFirstGroup() {
        for (int i = 105004; i <= 105019; i++) {
            hideWidget(i);
        }
    }

    /**
     * Shows the first-tab widgets and focuses the first radio option.
     */
    private void resetFirstGroup() {
        for (int i = 105004; i <= 105019; i++) {
            showWidget(i);
        }

        focusWidget(105009);
    }

    private void saveSettings() {
        // The working arrays themselves are handed over rather than copied again, so tempData
        // shares them from this point.
        config.tempData.settingsFlags = firstGroupValues;
        config.tempData.options = secondGroupValues;
        config.tempData.saveSettings();
        // Music and sound are refreshed after saving, and the current keys are sent to the server,
        // so the new options apply at once.
        config.updateMusic();
        config.updateSound();
        Network.sendCurrentKeys();
        SceneManager.getInstance().showNotice("Thiết lập thành công");
        SceneManager.getInstance().showScene(20);
    }

    public final void destroy() {
        super.destroy();
        // Clears the static reference, so any later access through instance sees null once the
        // screen is gone.
        instance = null;
    }
}
