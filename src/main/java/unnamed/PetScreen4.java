/*
 * Shows one pet, either as an attribute sheet with points to spend (mode 0, packet opcode 10100)
 * or as an evaluation text (mode 1, any other opcode). onEnter looks up the widgets by id, and
 * onPacket then decodes the pet and calls updateView, so widgets must be found before a packet
 * arrives. In mode 0, onEvent moves points between the static pool counter remaining and the
 * per-stat addedValues, and sends the allocation with the pet's seed once the player confirms.
 * paintOverlay draws the pet animation and small icons over the widgets on every frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetScreen4 extends Screen implements Resources {

    private GameCanvas listPanel;
    private ScrollableTextList infoPanel;

    private HealthBar scoreBar;
    private HealthBar levelBar;
    private HealthBar progressBar;

    private LabelIconItem[] itemWidgets;

    private InfoLabel pointsLabel;
    private InfoLabel valueLabel;

    private NumberLabel label;
    private LayoutBox header;

    private long seed;

    private String petName;

    private byte category;
    private byte level;
    private byte iconIndex;

    private int evalScore;

    private byte rating;

    private short petId;

    private boolean canEdit;

    private int minScore;
    private int curScore;
    private int maxScore;
    private int pendingMin;
    private int pendingCur;
    private int total;

    private int centerX;
    private int centerY;

    private int remaining;

    private static String statusText;

    /**
     * Static and fixed at five entries, so the stat list built in updateView may use at most five
     * labels.
     */
    private static int[] baseValues = new int[5];
    /**
     * Points the player has added to each stat in this session; zeroed on every packet.
     */
    private static int[] addedValues = new int[5];

    private static int maxPoints;

    private boolean hasIcon;

    private RichTextLayout iconA;
    private RichTextLayout iconB;
    private RichTextLayout iconC;

    private Animation petInfo;

    private byte mode;

    private static PetScreen4 instance;

    /**
     * Lazily created singleton, cleared again by destroy.
     */
    public static PetScreen4 getInstance() {
        if (instance == null)
            instance = new PetScreen4();
        return instance;
    }

    public final boolean onPacket(NetPacket _p) {
        // Fields are read in wire order. The evaluation score is present only for opcode 10111,
        // and one byte after total is read and discarded.
        seed = _p.readLong();
        petName = _p.readString();
        category = _p.readByte();
        petId = _p.readShort();
        rating = _p.readByte();
        canEdit = _p.readBoolean();
        level = _p.readByte();
        iconIndex = _p.readByte();
        if (_p.opcode == 10111)
            evalScore = _p.readInt();
        minScore = _p.readInt();
        maxScore = _p.readInt();
        curScore = _p.readInt();
        pendingMin = _p.readInt();
        pendingCur = _p.readInt();
        total = _p.readInt();
        _p.readByte();
        // Only the attribute packet carries the five base stats and the point pool; any other
        // opcode switches to evaluation mode.
        if (_p.opcode == 10100) {
            baseValues[0] = _p.readInt();
            baseValues[1] = _p.readInt();
            baseValues[2] = _p.readInt();
            baseValues[3] = _p.readInt();
            baseValues[4] = _p.readInt();
            maxPoints = _p.readInt();
            mode = 0;
        } else {
            mode = 1;
        }
        statusText = _p.readString();
        hasIcon = _p.readBoolean();
        if (hasIcon)
            iconC = RichTextLayout.create(GraphicsUtil.repeatPattern(1, 1165));
        petInfo = Animation.create(new StringBuffer().append("").append(petId).toString());
        petInfo.setSequence(0);
        for (int i = 0; i < addedValues.length; ++i)
            addedValues[i] = 0;
        updateView();
        return false;
    }

    private void updateView() {
        String s2;
        if (mode == 0) {
            s2 = "Thuộc tính PET";
        } else {
            s2 = "Đánh giá PET";
        }

        Logger.log(s2);
        label.setText(new StringBuffer().append("").append(rating).toString());
        String[] subTitle = null;
        switch (category) {
            case 0:
                subTitle = GameStrings.bornLabels;
                break;
            case 1:
                subTitle = GameStrings.treasureLabels;
                break;
            case 2:
                subTitle = GameStrings.lifeTwoLabels;
                break;
        }
        // Categories 0 to 2 fill the two subtitle labels 81021 and 81022; any other category
        // leaves them unchanged.
        if (subTitle != null) {
            for (int i = 0; i < 2; ++i) {
                ((InfoLabel) findWidget(i + 81021)).setText(subTitle[i]);
            }
        }

        if (canEdit)
            showWidget(header);
        else
            hideWidget(header);

        petInfo = Animation.create(new StringBuffer().append("").append(petId).toString());
        petInfo.setSequence(0);

        scoreBar.setMaxValue(maxScore);
        scoreBar.setValue(minScore);

        levelBar.setMaxValue(pendingMin);
        levelBar.setValue(curScore);

        progressBar.setFlag(65536, false);
        progressBar.setFlag(524288, true);
        // Negative progress is clamped to zero before it is turned into a percentage of total, so
        // total must be non-zero. For example, pendingCur 30 and total 120 show 25.
        int _pendingCur = pendingCur;
        if (_pendingCur < 0)
            _pendingCur = 0;
        progressBar.setValue(_pendingCur * 100 / total);

        String[] s3 = new String[2];
        s3[0] = petName;
        // The second label shows the level in attribute mode and the evaluation score in
        // evaluation mode.
        s3[1] = new StringBuffer().append("").append(mode == 0 ?
                (int) level : evalScore).toString();

        for (int j = 81029; j <= 81030; ++j) {
            InfoLabel t2 = (InfoLabel) findWidget(j);
            t2.setText(s3[j - 81029]);
        }


        iconA = RichTextLayout.create(GraphicsUtil.repeatPattern(10, 645));
        iconB = RichTextLayout.create(GraphicsUtil.repeatPattern(iconIndex, 655));
        int listWidth;
        if (mode == 1) {
            InfoLabel valueLabel = (InfoLabel) findWidget(81032);
            valueLabel.setText(new StringBuffer().append("").append(evalScore).toString());

            hideWidget(listPanel);
            hideWidget(81024);
            hideWidget(81025);
            hideWidget(81019);
            hideWidget(81027);
            hideWidget(81033);
            hideWidget(81030);
            InfoLabel valueText = (InfoLabel) findWidget(81023);
            valueText.setText("Đánh giá:");
            valueLabel.setBounds(valueText.posX + valueText.width + 5, valueLabel.posY, -1, -1);
            infoPanel.setBounds(listPanel.posX, infoPanel.posY, 0, -1);

            // The panel keeps the same margin on both sides of a 240-wide layout; a left edge of 8
            // gives width 224.
            listWidth = 240 - (infoPanel.posX << 1);
            infoPanel.setSize(listWidth, infoPanel.height);
            infoPanel.resetList();
            infoPanel.addItem(new StringBuffer().append(RichTextLayout.colorTag(1)).append(statusText).toString());
            showWidget(infoPanel);
        } else if (mode == 0) {
            hideWidget(81032);
            hideWidget(81033);
            hideWidget(81023);
            hideWidget(81027);
            hideWidget(infoPanel);

            listWidth = 240 - (listPanel.posX << 1);
            listPanel.clearItems();
            listPanel.setSize(listWidth, listPanel.height);
            int pt_item_width = listPanel.width - 10;
            itemWidgets = new LabelIconItem[Resources.statLabels.length];
            int i = 0;
            // One row per stat label, each starting at its base value.
            for (; i < Resources.statLabels.length; ++i) {
                itemWidgets[i] = new LabelIconItem(pt_item_width, 0, 0, -1);
                itemWidgets[i].onLayout();
                itemWidgets[i].setText(Resources.statLabels[i]);
                itemWidgets[i].setCount(baseValues[i]);
                itemWidgets[i].setSize(pt_item_width, 20);
                listPanel.addItem(itemWidgets[i]);
            }
            showWidget(listPanel);
            // The pool is refilled here, so a new packet discards any unsent allocation.
            remaining = maxPoints;
            pointsLabel.setText(new StringBuffer().append("").append(maxPoints).toString());
        }
    }

    public final void onEnter() {
        super.onEnter();
        label = (NumberLabel) findWidget(81009);

        header = (LayoutBox) findWidget(81003);

        scoreBar = (HealthBar) findWidget(81011);
        levelBar = (HealthBar) findWidget(81012);
        progressBar = (HealthBar) findWidget(81013);

        listPanel = (GameCanvas) findWidget(81004);
        infoPanel = (ScrollableTextList) findWidget(81016);

        pointsLabel = (InfoLabel) findWidget(81025);

        valueLabel = (InfoLabel) findWidget(81018);
        LayoutBox petArea = (LayoutBox) findWidget(81007);

        // the pet animation is anchored at the bottom centre of this box
        centerX = petArea.posX + (petArea.width >> 1);
        centerY = petArea.posY + petArea.height;
    }

    public final void onEvent(int command, UiWidget widget) {
        // The confirm dialog appears only after at least one point is allocated; its answer comes
        // back as command 9.
        if (widget == leftButton) {
            if (remaining < maxPoints) {
                SceneManager.getInstance();
                SceneManager.showDialog(this, "Bạn xác nhận giữ lại？", 9, (String[]) null);
            }
        } else if (widget == rightButton) {
            SceneManager.getInstance().showScene(23);
        } else if (command == 7) {
            int _p = listPanel.getSelectedIndex();
            LabelIconItem b = (LabelIconItem) listPanel.getItem(_p);
            // Command 7 adds one point to the selected row, while the pool lasts.
            if (maxPoints > 0 && remaining > 0) {
                ++addedValues[_p];
                --remaining;
                b.setCount(addedValues[_p] + baseValues[_p]);
                pointsLabel.setText(new StringBuffer().append("").append(remaining).toString());
            }
        } else if (command == 6) {
            int _k = listPanel.getSelectedIndex();
            LabelIconItem g = (LabelIconItem) listPanel.getItem(_k);
            if (maxPoints > 0 && remaining < maxPoints) {
                // Command 6 removes a point only from a row that has added points, so a stat never
                // drops below its base value.
                if (addedValues[_k] > 0) {
                    --addedValues[_k];
                    ++remaining;
                    g.setCount(addedValues[_k] + baseValues[_k]);
                    pointsLabel.setText(new StringBuffer().append("").append(remaining).toString());
                }
            }
        } else if (command == 9) {
            Network.sendLongWithIntList(seed, addedValues);
        } else if (command == 1) {
            if (remaining <= 0) {
                SceneManager.getInstance().showNotice("Bạn hiện tại không thể phân phối điểm tiềm năng!");
            } else {
                SceneManager.getInstance();
                // Asks for a number capped at remaining; the reply arrives as command 8.
                SceneManager.showDialog(instance, "Mời nhập vào điểm muốn phân phối", remaining, 8);
            }
        } else if (command == 8) {
            BackgroundView dialog = (BackgroundView) widget;
            // The entered amount moves from the pool to the selected row: with remaining 10 and an
            // entry of 4, remaining becomes 6 and the row gains 4.
            int _selected = Integer.parseInt(dialog.label);
            remaining -= _selected;
            pointsLabel.setText(new StringBuffer().append("").append(remaining).toString());
            int _k = listPanel.getSelectedIndex();
            addedValues[_k] += _selected;
            LabelIconItem i = (LabelIconItem) listPanel.getItem(_k);
            i.setCount(addedValues[_k] + baseValues[_k]);
        }
    }

    public final void onPointer(int _x, int _y, int _w, int _h) {
        super.handleKey(_y);
        super.onPointer(_x, _y, _w, _h);
    }

    public final void paintOverlay(Graphics graphics) {
        super.paintOverlay(graphics);
        if (petInfo == null)
            return;
        // The animation is anchored at the bottom centre found in onEnter, and it advances one
        // frame per paint.
        petInfo.setPosition(centerX, centerY);
        petInfo.mirrored = false;
        petInfo.draw(graphics);
        petInfo.advance();
        if (iconA != null) {
            iconA.draw(graphics, valueLabel.posX + valueLabel.width + 4,
                    valueLabel.posY + 3, -1, -1);
        }
        // iconB is drawn at the same point as iconA, so it paints over it.
        if (iconB != null)
            iconB.draw(graphics, valueLabel.posX + valueLabel.width + 4,
                    valueLabel.posY + 3, -1, -1);
        if (iconC != null)
            iconC.draw(graphics, header.posX + 17, header.posY + header.height + 8, -1, -1);
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }

    public final void destroy() {
        super.destroy();
        // Dropping the singleton makes the next getInstance build a new screen, whose widgets
        // onEnter must look up again.
        instance = null;
    }

} // PetScreen4
