/*
 * Shows achievement progress as a category list with totals, plus a paged board of achievement
 * entries for one category. Server packets drive it: opcode 10464 fills the list and totals and
 * enters home mode, and opcode 10465 fills one page of the board and enters view mode. User input
 * moves between the three modes through setMode, sends page changes through turnPage, and sends
 * opcode 10466 with the chosen entry's id. pageIndex, pageCount and itemIds are shared between the
 * packet readers and the input handlers, and itemIds must stay in step with the board's items.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AchievementScreen extends Screen {
    /**
     * The one shared instance; destroy sets it back to null, so the next getInstance call creates
     * a new screen.
     */
    private static  AchievementScreen instance                      = null;

    private        GameCanvas  board;
    private        ListBox       menu;
    private        BackgroundView     pageIndicator;
    private        InfoLabel      scoreLabel;
    private        InfoLabel      doneLabel;
    private        InfoLabel      titleLabel;
    
    /**
     * Hiện tại Achievement đang ở nơi nào.
     * */
    private        byte                mode;

    /**
     * The mode field is a byte compared against these int values; setMode also uses the literal 0
     * for home mode.
     */
    private              static     int                 MODE_HOME                       = 0;
    private              static     int                 MODE_VIEW                       = 1;
    private              static     int                 MODE_SELECT                     = 2;

    /**
     * Zero-based page being viewed and the number of pages, both taken from the last page packet;
     * readPageData makes pageCount at least 1.
     */
    private        byte                pageIndex;
    private        byte                pageCount;
    /**
     * Menu rows are added in this order, so the menu's selected index also picks the category name
     * for the title label.
     */
    private        String[]            titles                          = GameStrings.categoryTabs;
    /**
     * One "done/total" subtitle per category row, built from the 10464 packet.
     */
    private        String[]            entries;

    /**
     * Server ids of the entries on the current page, in the same order as the board's items, so
     * the board's selected index picks the id sent with opcode 10466.
     */
    private        short[]             itemIds;

    ////////////////////////////////////////////////////////////////////////////////////

    public AchievementScreen() {
        
    }

    public static AchievementScreen getInstance() {
        if (instance == null) {
            instance = new AchievementScreen();
        }
        return instance;
    }

    public final void onEnter() {
        // Binds the widgets by id before the base class enters; the page indicator is widened by
        // 10 pixels and reads "1/1" until a page packet arrives.
        board = ((GameCanvas)findWidget(88007));
        menu = ((ListBox)findWidget(88003));
        scoreLabel = ((InfoLabel)findWidget(88011));
        doneLabel = ((InfoLabel)findWidget(88012));
        titleLabel = ((InfoLabel)findWidget(88013));

        pageIndicator = ((BackgroundView)findWidget(88004));
        pageIndicator.setSize(pageIndicator.width + 10, pageIndicator.height);

        pageIndicator.cursorEnabled = true;
        pageIndicator.setLabel("1/1");

        findWidget(88010);
        findWidget(88009);
        super.onEnter();
    }

    public final void onPointer(int action, int key, int x, int y) {
        // The key goes to the base handlers first and then to turnPage, so keys 15 and 16 page the
        // board only in view mode.
        super.handleKey(key);
        super.onPointer(action, key, x, y);
        turnPage(key);
    }

    private void turnPage(int dir) {
        if (mode == MODE_VIEW) {
            // Key 15 moves back one page; on the first page the index returns to 0 and a notice is
            // shown with nothing sent, otherwise the selected category index and the new page
            // index are sent.
            if (dir == 15) {
                pageIndex--;
                if (pageIndex < 0) {
                    pageIndex = 0;
                    SceneManager.getInstance().showNotice("trang 1 hiện tại");
                    return;
                }
                Network.sendByteBytePairF((byte) menu.getSelectedIndex(), pageIndex);
            } else if (dir == 16) {
                // Key 16 moves forward and clamps to the last page with a notice. Example:
                // pageCount 3 and pageIndex 2 give 3, which is reset to 2, and nothing goes out.
                pageIndex++;
                if (pageIndex >= pageCount) {
                    pageIndex = (byte) (pageCount - 1);
                    SceneManager.getInstance().showNotice("trang cuối  hiện tại");
                    return;
                }
                Network.sendByteBytePairF((byte) menu.getSelectedIndex(), pageIndex);
            }
        }
    }

    /**
     * Paint the screen with the given Graphics context.
     * @param g The Graphics context used for drawing.
     */
    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onEvent(int id, UiWidget from) {
        // Id 1 or the left button confirms and the right button goes back; ids 29 and 30 page like
        // keys 15 and 16, and a tap on the page indicator shows the board only when it holds at
        // least one item.
        if (id != 1 && from != leftButton) {
            if (from == rightButton) {
                // Back from home opens scene 20, from view returns to home, and from select
                // returns to view.
                if (mode == MODE_HOME) {
                    SceneManager.getInstance().showScene(20);
                } else if (mode == MODE_VIEW) {
                    setMode(0);
                } else if (mode == MODE_SELECT) {
                    setMode(MODE_VIEW);
                }
            } else if (id == 29) {
                turnPage(15);
            } else if (id == 30) {
                turnPage(16);
            } else if (from == pageIndicator && board.getItem(0) != null) {
                showWidget(board);
            }
        } else {
            // Confirm in home mode sends the selected category with page 0; in view mode it sends
            // opcode 10466 with the selected entry's id and starts loading under that same opcode.
            if (mode == MODE_HOME) {
                Network.sendByteBytePairF((byte) menu.getSelectedIndex(), (byte) 0);
            } else if (mode == MODE_VIEW) {
                // The board's selected index is valid for itemIds because readPageData fills both
                // from the same entry count.
                short id1 = itemIds[board.getSelectedIndex()];
                NetPacket p;
                (p = new NetPacket(10466)).writeShort(id1);
                Network.sendMessage(p);
                SceneManager.getInstance().startLoading((String) null, 10466);
            } else if (mode == MODE_SELECT) {
                setMode(MODE_VIEW);
            }
        }
    }

    public final boolean onPacket(NetPacket p) {
        // Every path returns false, whether or not the opcode is handled.
        switch (p.opcode) {
        case 10464:
            NetPacket p2 = p;
            AchievementScreen s = this;
            
            // Summary layout: total points and their maximum as ints, then completed count and its
            // maximum as shorts, then a byte count of categories, each with two shorts shown as
            // "a/b". For example, shorts 4 and 10 give the subtitle "4/10".
            int Points = p2.readInt();
            int maxScore = p2.readInt();
            short done = p2.readShort();
            short maxDone = p2.readShort();
            s.entries = new String[p2.readByte()];
            for (int i = 0; i < s.entries.length; i++) {
                s.entries[i] = new StringBuffer().append(p2.readShort()).append("/").append(p2.readShort()).toString();
            }
            s.scoreLabel.setText(new StringBuffer().append("Tổng điểm thành tựu     ").append(Points).append("/").append(maxScore).toString());
            s.doneLabel.setText(new StringBuffer().append("Hoàn thành 1 số     ").append(done).append("/").append(maxDone).toString());
            // The menu is rebuilt from titles with the new subtitles, and home mode then shows and
            // focuses it.
            s.menu.clearAll();
            s.menu.addTextLines(s.titles);
            s.menu.setSubtitles(s.entries);

            s.setMode(0);
            break;
        case 10465:
            readPageData(p);
        }
        return false;
    }

    private void readPageData(NetPacket p) {
        // Page layout: page index and page count as bytes, the category's two progress shorts,
        // then a byte count of entries, each an id short followed by a string whose lines are
        // separated by "ξ".
        pageIndex = p.readByte();
        pageCount = p.readByte();
        // A count of zero or less becomes 1, so the label never shows "/0" and turnPage's clamp to
        // pageCount - 1 stays at 0. For example, index 0 and count 3 give the label "1/3".
        if (pageCount <= 0) {
            pageCount = 1;
        }
        this.pageIndicator.setLabel(new StringBuffer().append(pageIndex + 1).append("/").append(pageCount).toString());

        // The title uses the name at the menu's current selection, so it names whichever category
        // is selected when the packet arrives.
        this.titleLabel.setText(new StringBuffer().append(this.titles[menu.getSelectedIndex()]).append("    ").append(p.readShort()).append("/").append(p.readShort()).toString());

        String[][] lines = new String[p.readByte()][];
        this.itemIds = new short[lines.length];

        for (int i = 0; i < lines.length; i++) {
            itemIds[i] = p.readShort();
            lines[i] = Painter.splitString(p.readString(), "ξ");
        }

        TextListView[] listViews = new TextListView[lines.length];

        for (int i = 0; i < listViews.length; i++) {
            // Each entry becomes a list view 20 pixels narrower than the board and one font line
            // high per text line; a 3-line entry at font height 12 is 36 pixels tall.
            listViews[i] = new TextListView(board.width - 20, Resources.fontHeight * lines[i].length, 0, -1);
            listViews[i].setLines(lines[i]);
        }

        // Old entries are cleared first so that board indexes line up with the new itemIds.
        this.board.clearItems();

        for (int i = 0; i < listViews.length; i++) {
            this.board.addItem(listViews[i]);
        }
        this.board.setBounds(board.posX, board.posY, -1, -1);
        this.setMode(MODE_VIEW);
    }

    private void setMode(int mode) {
        this.mode = (byte) mode;
        UiWidget w;
        // Home hides the page indicator and board, then shows and focuses the category list.
        if (mode == 0) {
            hideWidget(88004);
            hideWidget(88007);
            showWidget(88003);
            focusWidget(88003);
        } else if (mode == MODE_VIEW) {
            (w = this.pageIndicator).leftImageId = -1;
            w.rightImageId = -1;
            w.upImageId = -1;
            w.downImageId = -1;

            showWidget(88007);
            showWidget(88013);
            showWidget(88004);
            hideWidget(88003);
            hideWidget(88011);
            hideWidget(88012);
            hideWidget(88010);
            hideWidget(88009);

            focusWidget(88007);
        } else if (mode == MODE_SELECT) {

            // Select hides the indicator, board and title and shows 88010 and 88009, leaving focus
            // unchanged.
            hideWidget(88004);
            hideWidget(88007);
            hideWidget(88013);
            showWidget(88010);
            showWidget(88009);
        }
    }

    public final void destroy() {
        super.destroy();
        
        instance = null;
    }
}
