/*
 * Shows a two-level menu in a 12-cell grid, filled from the shared OptionRegistry tables picked by
 * menuIndex. The top level lists the menu's row names. Picking a row either runs that row's single
 * action string at once or opens the row's sub-list, where each cell runs its own action.
 * runAction dispatches on the action's letter prefix to scene changes, dialogs, network sends or
 * ActionRecord operations. onEnter must run before loadMenu or selectItem, because it fetches the
 * registry those methods read; atTopLevel, rowIndex and colIndex carry the position between
 * selectItem, fillItems and onEvent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameMenu extends Screen {
    /**
     * Lazily created by getInstance and cleared by destroy, so the next getInstance builds a fresh
     * screen.
     */
    private static GameMenu instance;
    private ItemList grid;
    private String[][] menuItems;
    private String[][] actions;
    /**
     * True while the grid shows row names, false while it shows one row's sub-list; selectItem
     * reads its index as a row or as a column depending on this flag.
     */
    private boolean atTopLevel;
    private byte rowIndex;
    private byte colIndex;
    private OptionRegistry menuData;
    private int menuIndex;
    private String[] highlights;
    /**
     * Stays -1 when no cell matches a highlight string; fillItems sets it and paint reads it.
     */
    private int highlightedIndex;

    public static GameMenu getInstance() {
        if (instance == null) {
            instance = new GameMenu();
        }
        return instance;
    }

    /**
     * Resets to the top level at row 0, column 0 and fetches the registry that loadMenu
     * dereferences.
     */
    public final void onEnter() {
        atTopLevel = true;
        rowIndex = 0;
        colIndex = 0;
        Logger.log("game menu ");
        this.menuData = OptionRegistry.getInstance();
        OptionRegistry menuData = this.menuData;
        GameMenu gameMenu = this;
        // Registers this screen for registry callbacks; destroy detaches it again.
        menuData.listener = gameMenu;
        loadMenu(0);
    }

    /**
     * Takes the action strings from optionValues and the sub-list labels from optionKeys at the
     * same index, then fills the grid with the row names.
     */
    public final void loadMenu(int menuIndex) {
        this.menuIndex = menuIndex;
        menuItems = menuData.optionValues[menuIndex];
        actions = menuData.optionKeys[menuIndex];
        grid = (ItemList) findWidget(23003);
        // Each cell is 20 pixels narrower than the grid and keeps its current height.
        grid.setCellSize(grid.width - 20,
                         grid.cellHeight);
        grid.setGap(grid.itemCount, 10, 5);
        fillItems(menuData.names[menuIndex], false);
        setWidgetVisible(23003, true);
    }

    /**
     * Reloads menu 0 at the top level so fillItems recomputes highlightedIndex against the new
     * strings.
     */
    public final void setHighlights(int menuIndex, String[] highlights) {
        this.highlights = highlights;
        if (this.highlights != null) {
            highlightedIndex = -1;
        }
        atTopLevel = true;
        loadMenu(0);
    }

    /**
     * The left button and event type 2 both pick the selected cell, and event type 12 returns to
     * the row names.
     */
    public final void onEvent(int eventType, UiWidget event) {
        if (event == leftButton) {
            selectItem((byte) grid.selectedIndex);
            return;
        }
        if (event == rightButton) {
            // Inside a sub-list, the right button only steps back to the row names and does not
            // leave the screen.
            if (!atTopLevel) {
                fillItems(menuData.names[menuIndex], false);
                atTopLevel = true;
                Logger.log("game menu ");
                return;
            }
            SceneManager.getInstance().showScene(20);
            if (GameController.getInstance().isLoading) {
                GameController.getInstance().isLoading = false;
                return;
            }
        } else {
            if (eventType == 2) {
                selectItem((byte) grid.selectedIndex);
                return;
            }
            // Uses the same id 24 that runAction passes to the dialog raised for code 45.
            if (eventType == 24) {
                GameController.getInstance().resetGame();
                GameController.getInstance().menuLock = false;
                Network.sendMessage(new NetPacket(10016));
                GameController.getInstance();
                GameController.resetPanels();
                return;
            }
            if (eventType == 12) {
                fillItems(menuData.names[menuIndex], false);
                atTopLevel = true;
            }
        }
    }

    /**
     * At the top level the index is a row, and the column resets to 0; inside a sub-list the index
     * is a column of the current row.
     */
    public final void selectItem(byte index) {
        if (atTopLevel) {
            rowIndex = index;
            grid.setSelectedIndex(0);
            colIndex = 0;
        } else {
            colIndex = index;
        }
        if (atTopLevel) {
            // A row whose action array has exactly one non-empty entry runs that action directly
            // instead of opening a sub-list.
            if (rowIndex < menuItems.length
                    && menuItems[rowIndex].length == 1
                    && !menuItems[rowIndex][colIndex].equals("")) {
                // Row 10 opens the friend list instead of its action while the controller's
                // viewList is empty.
                if (rowIndex == 10
                        && GameController.getInstance().viewList.count <= 0) {
                    GameController.getInstance();
                    GameController.showFriendList();
                    return;
                }
                runAction(menuItems[rowIndex][colIndex], colIndex);
                return;
            }
            // Rows without a name at this menu index are ignored, so the grid stays at the top
            // level.
            if (menuIndex >= menuData.names.length) {
                return;
            }
            if (rowIndex >= menuData.names[menuIndex].length) {
                return;
            }
            atTopLevel = false;
            Logger.log(menuData.names[menuIndex][rowIndex]);
            grid.setSelectedIndex(0);
            // Shows the row's labels with markEmpty on, so cells whose action string is empty
            // appear disabled.
            fillItems(actions[rowIndex], true);
            return;
        }
        // Inside a sub-list, a column past the row's actions or an empty action does nothing.
        if (rowIndex < menuItems.length
                && colIndex < menuItems[rowIndex].length
                && !menuItems[rowIndex][colIndex].equals("")) {
            runAction(menuItems[rowIndex][colIndex], colIndex);
        }
    }

    /**
     * Example with 3 columns, highlightedIndex 4, cell width 80 and posX 10: column 1, row 1, so
     * the highlight's x is 80 + 10 + 5 = 95.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        if (highlightedIndex != -1) {
            // The column comes from index % columnCount and the row from index / columnCount.
            drawHighlight(g, (grid.getCellWidth()
                              * (highlightedIndex % grid.columns))
                             + grid.posX
                             + 5,
                          (grid.getCellHeight()
                           * (highlightedIndex / grid.columns))
                          + grid.posY
                          + grid.contentHeight
                          / 2
                          + 4,
                          grid.cellWidth, grid.cellHeight);
        }
    }

    /**
     * Detaches the registry listener and drops the singleton so later callbacks do not reach this
     * screen.
     */
    public final void destroy() {
        super.destroy();
        if (this.menuData != null) {
            OptionRegistry menuData = this.menuData;
            menuData.listener = null;
            this.menuData = null;
        }
        instance = null;
    }

    /**
     * Returns false for every packet.
     */
    public final boolean onPacket(NetPacket packet) {
        return false;
    }

    /**
     * Keys 1 to 12 pick grid cells 0 to 11 directly. After the swap, key 11 picks cell 9 and key
     * 10 picks cell 10; any other key goes to the default key and pointer handling.
     */
    public final void onPointer(int repeat, int key, int param, int param2) {
        switch (key) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
            // keys 10 and 11 are swapped
            if (key == 11) {
                key = 10;
            } else if (key == 10) {
                key = 11;
            }
            selectItem((byte) (key - 1));
            return;
        default:
            super.handleKey(key);
            super.onPointer(repeat, key, param, param2);
        }
    }

    /**
     * Always writes all 12 cells, padding past items.length with empty labels, and resets
     * highlightedIndex before matching.
     */
    private void fillItems(String[] items, boolean markEmpty) {
        String[] cells = new String[12];
        highlightedIndex = -1;
        for (int i = 0; i < cells.length; i++) {
            boolean disable = markEmpty;
            if (i >= items.length) {
                cells[i] = "";
            } else {
                cells[i] = items[i];
            }
            // With markEmpty set, a cell is disabled only when the current row has an action at
            // that column and that action is empty; cells past the row's actions stay enabled.
            if (disable) {
                if (i < menuItems[rowIndex].length
                        && menuItems[rowIndex][i].equals("")) {
                    disable = true;
                } else {
                    disable = false;
                }
            }
            // Only the first cell whose text equals a trimmed highlight wins, because later cells
            // skip this check once highlightedIndex is set. For example, " Shop " matches a cell
            // labelled "Shop".
            if (highlightedIndex == -1 && highlights != null) {
                for (int j = 0; j < highlights.length; j++) {
                    if (highlights[j] != null
                            && highlights[j].trim().equals(cells[i])) {
                        highlightedIndex = i;
                        grid.setSelectedIndex(i);
                    }
                }
            }
            // Clears the cell's old item before writing the new label and enabled state.
            grid.removeItem(i);
            grid.setLabel(i, cells[i], disable);
        }
    }

    /**
     * A label equal to the fixed back string enters battle; an empty string does nothing. Any
     * other action needs a letter, a colon and then arguments, and unknown letters are ignored.
     */
    private void runAction(String action, int type) {
        if (action.equals("Quay lại")) {
            GameController.getInstance().enterBattle();
            return;
        }
        if (action.equals("")) {
            return;
        }
        char ch = action.charAt(0);
        if (action.charAt(1) == ':') {
            int target;
            byte code;
            switch (ch) {
            case 'L':
                // The code is parsed from index 3, so one character after the colon is skipped.
                // Codes 90, 45, 26 and 103 get special handling, and any other code is shown as a
                // scene.
                if ((code = (byte) Integer.parseInt(action.substring(3)))
                        == 90) {
                    SceneManager.openMail(code, this);
                    return;
                }
                if (code == 45) {
                    SceneManager.getInstance();
                    SceneManager.showDialog((MapListener) this,
                                             "Bạn xác nhận thay đổi nhân vật?",
                                             24, (String[]) null);
                    return;
                }
                if (code == 26) {
                    // Switches to scene 20 first, then asks for exit confirmation with the
                    // controller as the dialog listener.
                    SceneManager.getInstance().showScene(20);
                    SceneManager.getInstance();
                    SceneManager.showDialog((MapListener)GameController.getInstance(),
                                             "Bạn xác nhận thoát game?",
                                             11, (String[])null);
                } else {
                    if (code == 103) {
                        GameController.getInstance().scriptRunner.handle((byte)20);
                        return;
                    }
                    SceneManager.getInstance().showScene(code);
                }
                return;
            case 'T':
                String[] data;
                short commandId;
                // For "T:5&2", the text after the colon splits on '&' into "5" and "2", which
                // gives command 5 and byte 2.
                commandId = (short) Integer.parseInt((data =
                                                      GraphicsUtil.splitString(action.substring(2, action.length()),
                                                                              "&"))[0]);
                Network.sendShortByteString(commandId, (byte) Integer.parseInt(data[1]),
                                    null, true);
                return;
            case 'G':
                // Char code 38 is '&'. The op code runs from index 3 up to '&' if present, else to
                // the end, and the cell's column is passed as the type.
                if ((target =
                         action.indexOf(38)) != -1) {
                    code =
                        (byte) Integer.parseInt(action.substring(3, target));
                } else {
                    code = (byte) Integer.parseInt(action.substring(3));
                }
                ActionRecord.executeOp(code, null, type);
                return;
            case 'S':
                // Sends the whole action string, prefix included.
                Network.sendGeneralCommand(action);
                return;
            }
        }
    }
}
