/*
 * A popup list menu built on ActionList. setItems turns a label array into display rows, sizes the
 * menu, and adds a scroll bar when there are more rows than maxVisible. onBoundsChanged takes
 * pointer and key input: it maps a tap to a row, moves the selection, fires listener event 4 to
 * confirm, and shows or focuses a child menu for the selected row. submenuState tracks that child:
 * 0 means none is shown, 1 means one is shown and follows the selection, and 2 means input goes to
 * the child. paint draws the tiled background, row sprites, centred text, an optional title tab,
 * the scroll bar and any shown child menu.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class ListMenu extends ActionList
{
    public String title;
    private String[] labels;
    /**
     * 0 means no child menu is open, 1 means a child menu is shown but this menu keeps the keys,
     * and 2 means the child has focus and receives all input.
     */
    private byte submenuState;
    /**
     * Child menus are keyed by the decimal string of a row index, so "3" belongs to the fourth
     * row.
     */
    private Hashtable childMenus;
    /**
     * The widest rendered label plus 30 px of padding, but never less than four "国" glyph widths
     * plus 60.
     */
    private int itemWidth;
    /**
     * The height of the row area: each visible row takes rowHeight + 3 px, plus 3 px more.
     */
    private int listHeight;
    public int highlightColor;
    private ListMenu openSubmenu;
    private ListMenu parentMenu;
    /**
     * The row sprite is drawn behind the selected row only while this menu is selected; every
     * other row gets normalIcon.
     */
    private SpriteImage selectorIcon;
    private SpriteImage normalIcon;
    public SpriteImage background;

    /**
     * Passes fixed values to the super constructor whatever the arguments are, and caps visible
     * items at 10.
     */
    public ListMenu(int x, int y, int style)
    {
        super(0, 0, 4, 2);
        this.submenuState = (byte)0;
        this.childMenus = new Hashtable();
        this.highlightColor = 11761752;
        this.openSubmenu = null;
        this.parentMenu = null;
        this.visibleItemLimit = 10;
        this.itemId = 16777215;
        this.selectorIcon = SpriteImage.loadIconDefault(465);
        this.normalIcon = SpriteImage.loadIconDefault(555);
    }

    public final void paintSkinDummy()
    {
    }

    /**
     * After super.destroy, the three sprites are released and their references dropped, so the
     * sprites are gone from then on.
     */
    public final void destroy()
    {
        super.destroy();
        GraphicsUtil.disposeSprite(this.background);
        GraphicsUtil.disposeSprite(this.selectorIcon);
        GraphicsUtil.disposeSprite(this.normalIcon);
        this.background = null;
        this.selectorIcon = null;
        this.normalIcon = null;
    }

    /**
     * A maxVisible of zero or less falls back to 8. With numbered set, indexes 0–8 get the
     * prefixes "1."–"9.", index 9 gets "0.", 10 gets "*." and 11 gets "#.", the phone keypad
     * order. Rows past 11 get no prefix.
     */
    public final void setItems(String[] labels, boolean numbered, int maxVisible)
    {
        if(maxVisible <= 0)
        {
            maxVisible = 8;
        }

        // Clears the old rows and sizes before rebuilding, so calling this twice does not pile up
        // rows.
        this.items.clear();
        this.itemWidth = 0;
        this.listHeight = 0;
        this.scrollEnabled = numbered;
        this.labels = labels;
        // This sets the minimum width before the loop widens it to fit the longest label.
        this.itemWidth = (this.font.stringWidth("国") << 2) + 30 + 30;

        for(int i = 0; i < labels.length; ++i)
        {
            String text = labels[i];
            if(numbered)
            {
                if(i + 1 < 10)
                {
                    text = new StringBuffer().append(i + 1).append(".").append(labels[i]).toString();
                }
                else if(i + 1 == 10)
                {
                    text = new StringBuffer().append("0.").append(labels[i]).toString();
                }
                else if(i + 1 == 11)
                {
                    text = new StringBuffer().append("*.").append(labels[i]).toString();
                }
                else if(i + 1 == 12)
                {
                    text = new StringBuffer().append("#.").append(labels[i]).toString();
                }
            }

            // Rows are measured with their prefix, because the prefix is part of the drawn text.
            if(this.itemWidth < this.font.stringWidth(text) + 30)
            {
                this.itemWidth = this.font.stringWidth(text) + 30;
            }

            this.items.add(text);
        }

        this.rowHeight = this.font.getHeight();
        this.contentHeight2 = labels.length * this.font.getHeight();
        boolean scrollable;
        // Example with 12 labels, maxVisible 8 and a font height of 16: the list scrolls, and
        // listHeight is 8 × 19 + 3 = 155, so height is 185. With 3 labels the else branch gives 48
        // + 4 × 3 = 60.
        if(scrollable = maxVisible > 0 && labels.length > maxVisible)
        {
            this.listHeight = 0;
            this.visibleRows = maxVisible;

            for(int row = 0; row < maxVisible; ++row)
            {
                this.listHeight += this.rowHeight + 3;
            }

            this.listHeight += 3;
        }
        else
        {
            this.visibleRows = labels.length;
            this.listHeight = this.contentHeight2 + (this.visibleRows + 1) * 3;
        }

        this.width = this.itemWidth;
        // The extra 30 px is the 15 px frame margin above and below the rows that paint uses.
        this.height = this.listHeight + 30;
        if(scrollable)
        {
            this.setFlag(2, true);
            // The bar is created only once; later calls to setItems reuse it, and paint
            // re-positions it on every frame.
            if((this.flags & 2) != 0 && this.scrollBar == null)
            {
                Cursor newCursor;
                (newCursor = new Cursor(this.width - 30, this.height - 5, 0x20000)).width = this.width - 30;
                this.scrollBar = newCursor;
            }

            this.updateScrollBar();
        }
        else
        {
            this.setFlag(2, false);
        }

        // Resets the selection because old indexes may be past the end of the new rows.
        this.resetSelection();
    }

    public final int getSelectedIndex()
    {
        return this.selectedIndex;
    }

    public final String getSelectedItem()
    {
        // Returns the raw label without its numeric prefix.
        return this.labels[this.selectedIndex];
    }

    /**
     * Hiding or showing the menu also closes the whole chain of open child menus.
     */
    public final void setVisible(boolean focused)
    {
        super.setVisible(focused);
        this.closeSubmenu();
    }

    /**
     * Closes recursively: the child is deselected and closes its own child before the link is
     * cleared and the state returns to 0.
     */
    private void closeSubmenu()
    {
        if(this.openSubmenu != null)
        {
            this.openSubmenu.setSelected(false);
            this.openSubmenu.closeSubmenu();
            this.openSubmenu = null;
            this.submenuState = (byte)0;
        }
    }

    public final void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x, y, w, h);
    }

    /**
     * Going past the last row wraps around through resetSelection. Example: with visibleRows 8 and
     * scrollOffset 0, moving from 7 to 8 gives 8 − 0 == 8, so the view scrolls down one row.
     */
    public final void scrollDown()
    {
        int count = this.items.size();
        int next = this.selectedIndex + 1;
        this.selectedIndex = next;
        if(next == count)
        {
            this.resetSelection();
        }

        if(this.selectedIndex - this.scrollOffset / this.rowHeight == this.visibleRows)
        {
            this.scrollOffset += this.rowHeight;
        }

        this.updateScrollBar();
    }

    /**
     * Going above row 0 wraps to the last row and scrolls so the last page shows. With 12 rows, 8
     * visible and rowHeight 16, the offset becomes 64. An empty list clamps the selection to 0.
     */
    public final void scrollUp()
    {
        int count = this.items.size();
        int previous;
        this.selectedIndex = previous = this.selectedIndex - 1;
        if(previous < 0)
        {
            // Wrap around to the last entry
            this.selectedIndex = count - 1;
            this.scrollOffset = (count - this.visibleRows) * this.rowHeight;
            if(this.scrollOffset < 0)
            {
                this.scrollOffset = 0;
            }

            if(this.selectedIndex < 0)
            {
                this.selectedIndex = 0;
            }
        }

        // Scrolls up one row when the selection moves just above the first visible row. Example:
        // offset 64 (row 4) and selection 3 gives offset 48.
        if(this.scrollOffset / this.rowHeight == this.selectedIndex + 1)
        {
            this.scrollOffset -= this.rowHeight;
        }

        if(this.scrollOffset < 0)
        {
            this.scrollOffset = 0;
        }

        this.updateScrollBar();
    }

    /**
     * Places the child menu at this menu's right edge, level with the selected row. A row with no
     * child closes whatever child is open.
     */
    private void openSubmenuForSelection()
    {
        ListMenu submenu;
        if((submenu = (ListMenu)this.childMenus.get(new StringBuffer().append("").append(this.selectedIndex).toString())) == null)
        {
            this.closeSubmenu();
            return;
        }
        else
        {
            this.openSubmenu = submenu;
            this.submenuState = (byte)1;
            int menuX = this.posX + this.width;
            int menuY = this.posY + this.contentHeight + this.selectedIndex * this.rowHeight;
            if(menuX < 0)
            {
                menuX = 0;
            }

            if(menuY < 0)
            {
                menuY = 0;
            }

            // Keep the submenu inside the 240x320 screen
            if(menuX + this.openSubmenu.width > 240)
            {
                menuX = 240 - this.openSubmenu.width;
            }

            if(menuY + this.openSubmenu.height > 320)
            {
                menuY = 320 - this.openSubmenu.height;
            }

            this.openSubmenu.setBounds(menuX, menuY, -1, -1);
        }
    }

    /**
     * Handles both pointer and key input. In states 0 and 1 the child menu is refreshed before the
     * key is applied, so it follows the selection as it was before this key.
     */
    public final void onBoundsChanged(int action, int key, int pointerX, int pointerY)
    {
        if(GraphicsUtil.isInsideRect(pointerX, pointerY, this.posX + 15, this.posY, this.itemWidth, this.height))
        {
            if(!this.containsPoint(pointerX, pointerY))
            {
                int row;
                // Turns pointer Y into a row index. Example: posY 100, rowHeight 16, offset 0 and
                // pointerY 140 give (140 − 112) / 19 = 1, so row 1.
                if(pointerY >= this.posY + 15 - 3 && (row = this.scrollOffset / this.rowHeight + (pointerY - this.posY - 15 + 3) / (this.rowHeight + 3)) < this.items.size())
                {
                    // Tapping the row that is already selected confirms it; tapping any other row
                    // only selects it.
                    if(row == this.selectedIndex)
                    {
                        if(this.listener != null)
                        {
                            this.listener.onEvent(4, this);
                        }
                    }
                    else
                    {
                        this.selectedIndex = row;
                    }

                    this.updateScrollBar();
                }
            }
        }

        // While the child has focus it gets all input, and this menu does no navigation of its
        // own.
        if(this.submenuState == 2)
        {
            this.openSubmenu.onBoundsChanged(action, key, pointerX, pointerY);
            return;
        }
        else
        {
            if(this.submenuState != 1)
            {
                if(this.submenuState == 0)
                {
                    this.openSubmenuForSelection();
                }
            }
            else
            {
                this.openSubmenuForSelection();
                // Key 16 moves focus into the shown child: the child is reset and selected, this
                // menu is deselected and its selection reset, and the state becomes 2.
                if(key == 16)
                {
                    ListMenu submenu;
                    (submenu = this.openSubmenu).submenuState = (byte)0;
                    submenu.setSelected(true);
                    this.resetSelection();
                    this.submenuState = (byte)2;
                    this.setSelected(false);
                    this.submenuState = (byte)2;
                }
            }

            // Key 15 returns here and never reaches the navigation below.
            if(key == 15)
            {
                return;
            }
            else
            {
                switch(key)
                {
                    case 13:
                        this.scrollUp();
                        break;

                    case 14:
                        this.scrollDown();
                        break;

                    case 17:
                        if(this.listener != null)
                        {
                            this.listener.onEvent(4, this);
                        }
                        break;
                }

                // Number keys only act on numbered lists: key 10 selects index 9, the row labelled
                // "0.", and confirms it at once.
                if(key >= 1 && key <= 10 && this.scrollEnabled)
                {
                    this.setSelectedIndex(key - 1);
                    if(this.listener != null)
                    {
                        this.listener.onEvent(4, this);
                    }
                }

                return;
            }
        }
    }

    /**
     * Rows start 15 px inside the frame, plus 3 px of spacing. The loop's offset steps by
     * rowHeight while rowY steps by rowHeight + 3, so the clip set before the loop cuts off rows
     * that overflow.
     */
    public final void paint(Graphics graphics)
    {
        this.paintSkin(graphics);
        int bgX = this.posX + 10;
        int bgY = this.posY + 10;
        int bgWidth = this.width - 20;
        int bgHeight = this.height - 20;
        if(this.background != null)
        {
            GraphicsUtil.setClip(graphics, bgX, bgY, bgWidth, bgHeight);
            this.background.drawTiled(graphics, 0, 0, bgWidth, bgHeight, bgX, bgY);
            GraphicsUtil.resetClipToScreen(graphics);
        }

        int rowX = this.posX + 15;
        int rowY = this.posY + 15;
        int cursorX = rowX;
        int cursorY = rowY - 10;
        int count = this.items.size();
        // The first row drawn is the topmost visible one, taken from the scroll offset in pixels.
        int index = this.scrollOffset / this.rowHeight;
        graphics.setColor(this.layer);
        graphics.setFont(this.font);
        int rowWidth = this.itemWidth - 30;
        rowY += 3;
        GraphicsUtil.setClip(graphics, rowX, rowY, this.width - 30, this.height - 30);

        for(int offset = 0; offset < this.listHeight; offset += this.rowHeight)
        {
            if(index < count)
            {
                if(count != 0 && this.selected && index == this.selectedIndex)
                {
                    Painter.drawSpriteRowCentered(graphics, this.selectorIcon, rowX, rowY + (this.rowHeight - this.selectorIcon.getFrameHeight() >> 1), rowWidth);
                }
                else
                {
                    Painter.drawSpriteRowCentered(graphics, this.normalIcon, rowX, rowY + (this.rowHeight - this.selectorIcon.getFrameHeight() >> 1), rowWidth);
                }

                String text;
                if((text = (String)this.items.get(index)) != null)
                {
                    int color = this.layer;
                    // When itemId is −1 or more, text is drawn with drawOutlinedString, which gets
                    // itemId as an extra colour. Otherwise it is drawn plainly in the layer
                    // colour.
                    if(this.itemId > -1)
                    {
                        GraphicsUtil.drawOutlinedString(graphics, text, rowX + (rowWidth - this.font.stringWidth(text)) / 2, rowY + (this.rowHeight - this.font.getHeight()) / 2, color, this.itemId, 0);
                    }
                    else
                    {
                        graphics.setColor(color);
                        graphics.drawString(text, rowX + (rowWidth - this.font.stringWidth(text)) / 2, rowY + (this.rowHeight - this.font.getHeight()) / 2, 0);
                    }
                }

                rowY += this.rowHeight + 3;
                ++index;
            }
        }

        GraphicsUtil.resetClipToScreen(graphics);
        String heading = this.title;
        if(heading != null)
        {
            // Title tab above the menu: light frame with a dark inner fill
            int boxWidth = this.font.stringWidth(heading) + 20;
            // The tab is one font height tall and sits so that it overlaps the menu's top edge.
            int boxHeight = Resources.fontHeight;
            int boxY = this.posY - Resources.fontHeight + 5 + 2;
            int boxX;
            int textX = boxX = this.posX + (this.width - boxWidth) / 2;
            graphics.setColor(14012102);
            // Each side column is 2 px shorter than the middle fill, which cuts off the corner
            // pixels. The second pass draws the same shape inset by 1 px.
            graphics.fillRect(boxX, boxY + 1, 1, boxHeight - 2);
            graphics.fillRect(boxX + 1, boxY, boxWidth - 2, boxHeight);
            graphics.fillRect(boxX + boxWidth - 1, boxY + 1, 1, boxHeight - 2);
            ++boxX;
            boxWidth -= 2;
            boxHeight -= 2;
            ++boxY;
            graphics.setColor(2235931);
            graphics.fillRect(boxX, boxY + 1, 1, boxHeight - 2);
            graphics.fillRect(boxX + 1, boxY, boxWidth - 2, boxHeight);
            graphics.fillRect(boxX + boxWidth - 1, boxY + 1, 1, boxHeight - 2);
            // The 10 px offset centres the text, because boxWidth added 20 px of padding to the
            // text width.
            GraphicsUtil.drawString(graphics, heading, textX + 10, boxY, this.layer, 20);
        }

        if(this.scrollBar != null && this.isScrollable() && count > 0)
        {
            this.scrollBar.setBounds(cursorX, cursorY + this.scrollBar.getArrowSize(), 0, 0);
            this.scrollBar.paint(graphics);
        }

        // The child menu is painted last so it sits on top of this menu.
        if(this.openSubmenu != null && (this.submenuState == 1 || this.submenuState == 2))
        {
            this.openSubmenu.paint(graphics);
        }
    }

    /**
     * The row pitch: the font height plus 3 px of spacing between rows.
     */
    public final int getItemHeight()
    {
        return this.rowHeight + 3;
    }
}
