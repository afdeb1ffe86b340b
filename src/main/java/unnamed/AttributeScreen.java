package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Character attribute screen, used in two phases:
 * <p>
 * Phase 0 (read-only, packet 10032): shows the character's name, level,
 * bars and avatar.
 * <p>
 * Phase 1 (allocation, packets 10014 / 10018): shows a list of attribute
 * rows where free points can be distributed, a remaining-points label and
 * confirm/cancel commands.
 */
public final class AttributeScreen extends Screen implements Resources {

    private static AttributeScreen instance;

    /**
     * First bar (max HP / HP).
     */
    private HealthBar primaryBar;

    /**
     * Second bar (max MP / MP).
     */
    private HealthBar secondaryBar;

    /**
     * Percentage bar.
     */
    private HealthBar expBar;

    /**
     * Level display.
     */
    private NumberLabel levelLabel;

    /**
     * Free stat points remaining count.
     */
    private InfoLabel pointsLabel;

    /**
     * Individual attribute rows in allocation mode.
     */
    private LabelIconItem[] attributeRows;

    /**
     * List holding the attribute rows in allocation mode.
     */
    private GameCanvas attributeList;

    /**
     * Panel showing the character name text.
     */
    private ScrollableTextList descriptionPanel;

    private static String characterName;

    /**
     * Free points left to allocate
     */
    private int freePoints;

    /**
     * Avatar center X position
     */
    private int avatarX;

    /**
     * Avatar bottom Y position
     */
    private int avatarY;

    /**
     * Base stat values for each attribute row [5]
     */
    private static int[] baseValues = new int[5];

    /**
     * Added stat values for each attribute row [5] (from allocation)
     */
    private static int[] addedValues = new int[5];

    /**
     * Max allocatable points
     */
    private static int maxPoints;

    /**
     * Focus state in allocate mode (0=attribute list, 1=confirm, 3=cancel)
     */
    private int allocState;

    private Animation avatar;

    /**
     * Phase flag: 0 = read-only view, 1 = stat allocation
     */
    private byte phase;

    public static AttributeScreen getInstance() {
        if (instance == null) {
            instance = new AttributeScreen();
        }
        return instance;
    }

    /**
     * Looks up the bars, level label and description panel, and computes the avatar position.
     */
    public final void onEnter() {
        super.onEnter();
        this.descriptionPanel = (ScrollableTextList) findWidget(83012);
        this.levelLabel = (NumberLabel) findWidget(83040);
        this.primaryBar = (HealthBar) findWidget(83005);
        this.secondaryBar = (HealthBar) findWidget(83006);
        this.expBar = (HealthBar) findWidget(83007);
        UiWidget avatarBox = findWidget(83021);
        // The avatar is anchored at the horizontal center and bottom edge of component 83021.
        this.avatarX = avatarBox.posX + (avatarBox.width >> 1);
        this.avatarY = avatarBox.posY + avatarBox.height;
    }

    /**
     * Dispatches UI actions:
     * <p>
     * Read-only phase: cancel opens scene 23.
     * <p>
     * Allocation phase:
     * confirm = ask to keep the allocation (only if points were spent),
     * cancel = open scene 23 and reset,
     * 7 = increment the selected attribute,
     * 6 = decrement the selected attribute,
     * 9 = send the allocation,
     * 1 = open a number input for the points to allocate,
     * 8 = apply the entered points to the selected attribute.
     */
    public final void onEvent(int cmdId, UiWidget item) {
        if (phase == 0) {
            // Read-only phase
            if (item == rightButton && item == rightButton) {
                SceneManager.getInstance().showScene(23);
                return;
            }
        } else {
            // Allocate phase
            if (item == leftButton) {
                AttributeScreen me = this;
                // Confirm is refused while no points have been spent.
                if (me.freePoints >= maxPoints) {
                    SceneManager.getInstance().showNotice(
                            "Ch\u01b0a ph\u00e2n ph\u1ed1i \u0111i\u1ec3m ti\u1ec1m n\u0103ng");
                    return;
                }

                if (GameController.getInstance().isPaused0()) {
                    // When pending, focus moves to state 2, and the confirm dialog preselects
                    // option 1 in that state.
                    me.allocState = advanceState(me.allocState, 2);
                    SceneManager.showDialog(me,
                            "B\u1ea1n x\u00e1c nh\u1eadn gi\u1eef l\u1ea1i\uff1f",
                            9, null, me.allocState == 2 ? 1 : 0);
                } else {
                    SceneManager.showDialog(me,
                            "B\u1ea1n x\u00e1c nh\u1eadn gi\u1eef l\u1ea1i\uff1f",
                            9, (String[]) null);
                }
            } else if (item != rightButton) {
                if (cmdId == 7) {
                    // Increment selected attribute (if points available)
                    AttributeScreen me = this;
                    int idx = me.attributeList.getSelectedIndex();
                    LabelIconItem row = (LabelIconItem) me.attributeList.getItem(idx);
                    // A point moves from the free pool to the row, so added plus free always
                    // equals maxPoints.
                    if (maxPoints > 0 && me.freePoints > 0) {
                        addedValues[idx]++;
                        me.freePoints--;
                        row.setCount(addedValues[idx] + baseValues[idx]);
                        me.pointsLabel.setText(me.freePoints + "");
                    }
                    if (allocState == 0) {
                        allocState = advanceState(allocState, 1);
                        return;
                    }
                } else if (cmdId == 6) {
                    // Decrement selected attribute (if any were allocated)
                    AttributeScreen me = this;
                    int idx = me.attributeList.getSelectedIndex();
                    LabelIconItem row = (LabelIconItem) me.attributeList.getItem(idx);
                    // A decrement only takes back points this session added; it never goes below
                    // the base value.
                    if (maxPoints > 0 && me.freePoints < maxPoints
                            && addedValues[idx] > 0) {
                        addedValues[idx]--;
                        me.freePoints++;
                        row.setCount(addedValues[idx] + baseValues[idx]);
                        me.pointsLabel.setText(
                                me.freePoints + "");
                    }
                    if (allocState == 0) {
                        allocState = advanceState(allocState, 1);
                        return;
                    }
                } else if (cmdId == 9) {
                    // Send the allocation; focus moves to state 3
                    Network.sendIntList(addedValues);
                    allocState = advanceState(allocState, 3);
                    return;
                } else if (cmdId == 1) {
                    // Open number input: how many points to allocate to selected attr
                    if (freePoints <= 0) {
                        SceneManager.getInstance().showNotice(
                                "B\u1ea1n hi\u1ec7n t\u1ea1i kh\u00f4ng th\u1ec3 ph\u00e2n ph\u1ed1i \u0111i\u1ec3m ti\u1ec1m l\u1ef1c!");
                        return;
                    }
                    SceneManager.showDialog(instance,
                            "M\u1eddi nh\u1eadp v\u00e0o \u0111i\u1ec3m s\u1ed1 mu\u1ed1n ph\u00e2n ph\u1ed1i", 0,
                            freePoints, 8);
                    return;
                } else if (cmdId == 8) {
                    // Apply allocated points to the selected row
                    BackgroundView input = (BackgroundView) item;
                    // The entered value is applied without checking it against freePoints.
                    int pts = Integer.parseInt(input.label);
                    int idx = attributeList.getSelectedIndex();
                    freePoints -= pts;
                    pointsLabel.setText(freePoints + "");
                    addedValues[idx] += pts;
                    LabelIconItem row = (LabelIconItem) attributeList.getItem(idx);
                    row.setCount(addedValues[idx] + baseValues[idx]);
                    if (allocState == 0) {
                        allocState = advanceState(allocState, 1);
                    }
                    return;
                }
            } else {
                // Cancel
                SceneManager.getInstance().showScene(23);
                // Cancel resets focus and the pending flag, but addedValues are cleared only when
                // the next allocation packet arrives.
                allocState = 0;
                GameController.getInstance().resetPending(false);
                return;
            }
        }
    }

    /**
     * Handles server packets:
     * <p>
     * 10014 / 10018 = stat allocation data (switches to phase 1).
     * <p>
     * 10032 = character info (switches to phase 0): reads the character name,
     * then fills the level label, name, description panel and bars and
     * builds the avatar.
     */
    public final boolean onPacket(NetPacket message) {
        int b = message.opcode;
        switch (b) {
            case 10014:
                loadCharacter(message);
                break;

            case 10018: {
                loadCharacter(message);
                break;
            }

            case 10032: {
                // Character Info (read-only mode)
                characterName = message.readString();
                AttributeScreen me = this;
                WalkerActor player = GameState.player;
                me.phase = 0;
                me.setTitle("Thu\u1ed9c t\u00ednh nh\u00e2n v\u1eadt");
                me.levelLabel.setText(player.level + "");
                String[] placeholders = new String[]{player.name, GameStrings.creationOptions[0][player.classCode + 1],
                        GameStrings.characterNames[player.bodyType][player.subClass],
                        player.bodyType == 1 ? "Nam" : "N\u1eef",
                        player.gold + ""};
                ((InfoLabel) me.findWidget(83022)).setText(placeholders[0]);
                String playerName = RichTextLayout.colorTag(1) + characterName;
                // Adjust descriptionPanel size for this screen
                me.descriptionPanel.setBounds(13, me.descriptionPanel.posY, -1, -1);
                me.descriptionPanel.setSize(200, me.descriptionPanel.height);
                me.descriptionPanel.resetList();
                me.descriptionPanel.addItem(playerName);
                me.addWidget(me.descriptionPanel);
                me.primaryBar.setMaxValue(player.maxHp);
                me.primaryBar.setValue(player.hp);
                me.secondaryBar.setMaxValue(player.maxMp);
                me.secondaryBar.setValue(player.mp);
                me.expBar.setFlag(65536, false);
                me.expBar.setFlag(524288, true);
                int ratio = player.attackPower;
                if (ratio < 0) {
                    ratio = 0;
                }
                // This divides by defensePower, so a zero defensePower would throw
                // ArithmeticException.
                me.expBar.setValue(ratio * 100 / player.defensePower);
                me.avatar = GameController.createItem(player.classCode, player.bodyType,
                        player.subClass, player.partA, player.partB, (short) 7);
                me.showWidget(83036);
                me.showWidget(83037);
                me.showWidget(83016);
                return true;
            }
        }
        return false;
    }

    /**
     * Allocation packet: reads stats from the wire, sets up the allocation UI.
     */
    private void loadCharacter(NetPacket down) {
        // Read order follows the packet layout: hp, maxHp, mp, maxMp, five base stats, free
        // points, then the name.
        GameState.player.hp = down.readInt();
        GameState.player.maxHp = down.readInt();
        GameState.player.mp = down.readInt();
        GameState.player.maxMp = down.readInt();
        baseValues[0] = down.readInt();
        baseValues[1] = down.readInt();
        baseValues[2] = down.readInt();
        baseValues[3] = down.readInt();
        baseValues[4] = down.readInt();
        maxPoints = down.readInt();
        characterName = down.readString();

        // Reset add values
        for (int i = 0; i < addedValues.length; i++) {
            addedValues[i] = 0;
        }

        // Switch to allocation mode
        AttributeScreen me = this;
        WalkerActor player = GameState.player;
        me.phase = 1;
        me.setTitle("Ph\u1ed1i \u0111i\u1ec3m nh\u00e2n v\u1eadt");
        me.levelLabel.setText(player.level + "");
        String[] placeholders = new String[]{player.name, GameStrings.creationOptions[0][player.classCode + 1],
                GameStrings.characterNames[player.bodyType][player.subClass],
                player.bodyType == 1 ? "Nam" : "N\u1eef",
                player.gold + ""};
        ((InfoLabel) me.findWidget(83022)).setText(placeholders[0]);
        String playerName = RichTextLayout.colorTag(1) + characterName;
        // Add the character name to the description panel
        me.descriptionPanel.addItem(playerName);
        me.descriptionPanel.setClickGroup(1);
        // HP bar
        me.primaryBar.setMaxValue(player.maxHp);
        me.primaryBar.setValue(player.hp);
        // MP bar
        me.secondaryBar.setMaxValue(player.maxMp);
        me.secondaryBar.setValue(player.mp);
        // EXP bar
        me.expBar.setFlag(65536, false);
        me.expBar.setFlag(524288, true);
        int ratio = player.attackPower;
        if (ratio < 0) {
            ratio = 0;
        }
        me.expBar.setValue(ratio * 100 / player.defensePower);

        // Build attribute rows with names and base values
        if (me.attributeList == null) {
            me.attributeList = (GameCanvas) me.findWidget(83016);
        }
        // Size the item list to the screen width minus its margins
        int listWidth = 240 - (me.attributeList.posX << 1);
        me.attributeList.setSize(listWidth, me.attributeList.height);
        // Hide the description panel during allocation
        me.removeWidget(me.descriptionPanel);
        // Build attribute rows
        me.attributeList.clearItems();
        int rowWidth = me.attributeList.width - 10;
        me.attributeRows = new LabelIconItem[Resources.statLabels.length];
        for (int i = 0; i < Resources.statLabels.length; i++) {
            // One row is built per stat label; baseValues has 5 entries, so more labels would
            // overflow it.
            me.attributeRows[i] = new LabelIconItem(rowWidth, 0, 0, -1);
            me.attributeRows[i].onLayout();
            me.attributeRows[i].setText(Resources.statLabels[i]);
            me.attributeRows[i].setCount(baseValues[i]);
            me.attributeRows[i].setSize(rowWidth, 20);
            me.attributeList.addItem(me.attributeRows[i]);
        }
        // The full point budget becomes free again on every load.
        me.freePoints = maxPoints;
        me.pointsLabel = (InfoLabel) me.findWidget(83037);
        me.pointsLabel
                .setText(maxPoints + "");
        // Rebuild the avatar
        me.avatar = GameController.createItem(player.classCode, player.bodyType,
                player.subClass, player.partA, player.partB, (short) 7);
        GameCanvas aList = me.attributeList;
        me.addWidget(aList);
        // Show hint
        if (GameController.getInstance().isPaused0()) {
            if (me.allocState == 0) {
                SceneManager.getInstance().showInfo(
                        "Ph\u00edm l\u00ean /xu\u1ed1ng ch\u1ecdn thu\u1ed9c t\u00ednh. N\u00fat ph\u1ea3i /tr\u00e1i \u0111\u1ec3 ph\u00e2n ph\u1ed1i ti\u1ec1m n\u0103ng. N\u00fat O b\u00ean c\u1ea1nh \u0111\u1ec3 l\u01b0u. ");
            }
        }
        // Refill the description panel with the character name
        me.descriptionPanel.resetList();
        me.descriptionPanel.addItem(
                RichTextLayout.colorTag(1) + characterName);
    }

    /**
     * Touch dispatch: sets the focus index from the second argument, then uses standard base handling.
     */
    public final void onPointer(int doWhat, int x, int y, int index) {
        // The x coordinate is passed through as the focus index before the standard touch handling
        // runs.
        super.handleKey(x);
        super.onPointer(doWhat, x, y, index);
    }

    /**
     * Paints the allocation focus indicator (highlighted panel based on state).
     * When pending (allocation mode active):
     * 0 = highlight attribute list
     * 1 = highlight confirm command
     * 3 = highlight cancel command
     */
    public final void paint(Graphics g) {
        super.paint(g);
        if (GameController.getInstance().isPaused0()) {
            if (allocState == 0) {
                drawHighlight(g, attributeList.posX, attributeList.posY,
                        attributeList.width, attributeList.height);
            } else if (allocState == 1) {
                drawHighlight(g, ((UiWidget) leftButton).posX, ((UiWidget) leftButton).posY,
                        ((UiWidget) leftButton).width, leftButton.height);
            } else if (allocState == 3) {
                drawHighlight(g, ((UiWidget) rightButton).posX, ((UiWidget) rightButton).posY,
                        ((UiWidget) rightButton).width, rightButton.height);
            }
        }
    }

    /**
     * Paints the character avatar on top of the screen:
     * positions it, draws it unmirrored and advances its animation frame.
     */
    public final void paintOverlay(Graphics g) {
        super.paintOverlay(g);
        if (avatar != null) {
            avatar.setPosition(avatarX, avatarY);
            boolean mirror = false;
            Animation me = avatar;
            // The mirror flag is reset on every paint so the avatar always faces the default way.
            me.mirrored = mirror;
            avatar.drawAll(g);
            avatar.advance();
        }
    }

    public final void destroy() {
        super.destroy();
        instance = null;
    }
}
