/*
 * Shows a grid of item slots (icon, stack count, colour fill and overlay) and moves a selection
 * cursor over it by keys, touches and optional scroll arrows. allocate sizes the per-slot arrays
 * and derives columns, visible rows and total rows from the inner area, cell size and gaps, so
 * cell size and gaps must be set before it runs; setGap and setDefaultGap set gaps first and then
 * call it. onLayout picks cell size and sprites from flag bits, and paint draws the window of rows
 * starting at topRow, then the selection frame and the scroller. The navigation methods keep
 * selectedIndex, selectedRow and topRow consistent and call updateScroll so the scroller arrows
 * follow topRow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemList extends UiWidget {

    public SpriteImage icon;
    private SpriteImage highlightIcon;
    private SpriteImage selectIcon;
    private NumberLabel countLabel;

    private Cursor scroller;
    /**
     * Index into items of the selected slot; selectedRow is its row (index / columns) and topRow
     * is the first row painted.
     */
    public int selectedIndex = 0;
    int selectedRow = 0;
    int topRow = 0;
    /**
     * Slot count set by allocate; removeItem, paint and several navigation bounds use it rather
     * than items.length.
     */
    int itemCount = 0;
    int rowCount = 0;
    public int cellWidth = 22;
    public int cellHeight = 22;

    /**
     * Scratch offsets written by updateIconOffset and read by the draw call that follows it in
     * paint, so each must be refreshed before drawing the sprite they belong to.
     */
    private int iconOffsetY;
    private int iconOffsetX;

    /**
     * Derived in allocate: columns per row, rows that fit in the inner height, and the inner area
     * left after borders and arrows.
     */
    public int columns;
    public int visibleRows;
    private int innerWidth;
    private int innerHeight;
    public Slot[] items;
    public int gapY;
    public int gapX;

    public int focusIndex = -1;

    /**
     * Parallel to items; checkedFlags and labels feed the text mode and states feeds the marker
     * drawn in the 0x40000 mode.
     */
    public boolean[] checkedFlags;
    private String[] labels;
    public byte[] states;
    public short badgeCount;
    private SpriteImage badgeIcon;
    private SpriteImage flagIcon;

    /**
     * The position and size arguments are not passed on; allocate(10) sizes ten slots from
     * whatever width and height the base class holds at this point, using the default 22-pixel
     * cells.
     */
    public ItemList(int posX, int posY, int width, int height) {
        super(22, 22, 0, -1);
        this.items = new Slot[0];
        this.allocate(10);
        this.type = 0x9;
    }

    /**
     * Disposes the scroller and sprites and drops the per-slot arrays. clearItems must run before
     * items is set to null, because it returns early on a null array and the slot textures and
     * sprite names would then not be released.
     */
    public final void destroy() {
        super.destroy();
        if (this.scroller != null) {
            this.scroller.destroy();
            this.scroller = null;
        }
        GraphicsUtil.disposeSprite(this.icon);
        GraphicsUtil.disposeSprite(null);
        GraphicsUtil.disposeSprite(null);
        GraphicsUtil.disposeSprite(this.badgeIcon);
        GraphicsUtil.disposeSprite(this.flagIcon);
        this.icon = null;
        this.highlightIcon = null;
        this.selectIcon = null;
        this.badgeIcon = null;
        this.flagIcon = null;
        this.checkedFlags = null;
        this.states = null;
        this.labels = null;
        this.countLabel = null;
        this.clearItems();
        this.items = null;
    }

    /**
     * Flag bits choose the cell size; only one branch runs, in the order checked. This only
     * changes cellWidth and cellHeight; columns and rows keep the values from the last allocate
     * call until allocate runs again.
     */
    public final void onLayout() {
        super.onLayout();
        if ((this.flags & 0x10000) != 0) {
            this.cellWidth = 0x16;
            this.cellHeight = 0x16;
        } else if ((this.flags & 0x20000) != 0) {
            // Text mode needs labels; this replaces the array allocate made with twelve entries.
            this.labels = new String[12];
            this.cellWidth = 0x50;
            this.cellHeight = 0x16;
        } else if ((this.flags & 0x40000) != 0) {
            this.cellWidth = 0x28;
            this.cellHeight = 0x28;
            // The 0x40000 mode needs all three sprites, since paint draws icon, flagIcon and
            // badgeIcon in that mode without null checks.
            this.icon = SpriteImage.loadIconDefault(0x6d);
            this.flagIcon = SpriteImage.loadIconDefault(0x77);
            this.badgeIcon = SpriteImage.loadIconDefault(0x81);
        }
        // Created once and reused by paint for every count.
        if (this.countLabel == null) {
            this.countLabel = new NumberLabel(0, 0, 1, 0x80000, -1);
        }
    }

    /**
     * Writes the count field of the selected slot, which paint shows in the cell corner; the
     * selected slot must be non-null.
     */
    public final void setState(byte state) {
        this.items[this.selectedIndex].count = state;
    }

    public final void setCurrentIcon(SpriteImage iconSprite) {
        this.setIconAt(this.selectedIndex, iconSprite);
    }

    /**
     * Replaces the overlay drawn over the cell, disposing the old one first. An empty slot is left
     * untouched, so the new sprite is not stored.
     */
    public final void setIconAt(int index, SpriteImage iconSprite) {
        if (this.items[index] != null) {
            if (this.items[index].tail != null) {
                GraphicsUtil.disposeSprite(this.items[index].tail);
            }
            this.items[index].tail = iconSprite;
        }
    }

    /**
     * index must be within both labels and checkedFlags, whose lengths can differ after onLayout
     * replaces labels.
     */
    public final void setLabel(int index, String label, boolean isChecked) {
        this.checkedFlags[index] = isChecked;
        this.labels[index] = label;
        this.updateScroll();
    }

    /**
     * A negative iconId leaves the slot without a head sprite. itemId is stored in timestamp and
     * returned by currentValue and valueAt, and colorId in index, where paint treats 0 as no fill.
     * A slot outside the array is not stored, but the sprite is still loaded.
     */
    public final void setItem(int slot, long itemId, int iconId, int stackCount, int colorId, RichTextLayout texture) {
        Slot newSlot = new Slot();
        newSlot.head = (iconId < 0) ? null : SpriteImage.loadIconDefault(iconId);
        newSlot.count = stackCount;
        newSlot.timestamp = itemId;
        newSlot.index = colorId;
        newSlot.texture = texture;
        if (this.items != null && slot < this.items.length) {
            this.items[slot] = newSlot;
        }
        this.updateScroll();
    }

    /**
     * Returns 0 for an empty slot, so 0 also stands for nothing selected.
     */
    public final long currentValue() {
        if (this.items[this.selectedIndex] == null) {
            return 0;
        }
        return this.items[this.selectedIndex].timestamp;
    }

    public final long valueAt(int slot) {
        if (this.items[slot] == null) {
            return 0;
        }
        return this.items[slot].timestamp;
    }

    public final int stateAt(int slot) {
        if (this.items[slot] == null) {
            return 0;
        }
        return this.items[slot].count;
    }

    /**
     * Uses the array length; it equals itemCount after allocate.
     */
    public final int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.length;
    }

    /**
     * Only slots below itemCount are cleared; the texture is released and the head and tail
     * sprites are released by name before the slot is emptied.
     */
    public final void removeItem(int slot) {
        if (slot < this.itemCount) {
            if (this.items[slot] != null) {
                if (this.items[slot].texture != null) {
                    this.items[slot].texture.release();
                    this.items[slot].texture = null;
                }
                if (this.items[slot].head != null) {
                    SpriteImage.release(this.items[slot].head.getName());
                }
                if (this.items[slot].tail != null) {
                    SpriteImage.release(this.items[slot].tail.getName());
                }
            }
            this.items[slot] = null;
        }
    }

    /**
     * Same as clearItems, but also moves the selection back to the first slot and scrolls to the
     * top.
     */
    public final void reset() {
        int i;
        this.selectedRow = this.topRow = this.selectedIndex = 0;
        if (this.items == null) {
            return;
        }
        for (i = 0; i < this.items.length; i++) {
            this.removeItem(i);
        }
    }

    public final void clearItems() {
        int i;
        if (this.items == null) {
            return;
        }
        for (i = 0; i < this.items.length; i++) {
            this.removeItem(i);
        }
    }

    /**
     * Pitch from one cell to the next, gap included; onBoundsChanged divides by it to find the
     * touched cell.
     */
    public final int getCellWidth() {
        return this.cellWidth + this.gapX;
    }

    public final int getCellHeight() {
        return this.cellHeight + this.gapY;
    }

    /**
     * False when there are no slots or the selected slot is empty.
     */
    public final boolean hasSelection() {
        return (this.items.length > 0) && (this.items[this.selectedIndex] != null);
    }

    public final void onBoundsChanged(int downTime, int keyCode, int pointerX, int pointerY) {
        // Hit area is the inner grid, moved down by the top arrow height. Arrow touches are tried
        // first; only if none hit is the touched cell worked out.
        if (GraphicsUtil.isInsideRect(pointerX, pointerY, this.posX + this.contentWidth, this.posY + this.contentHeight + this.scrollHeight(), this.innerWidth, this.innerHeight)) {
            if (!this.handleTouch(pointerX, pointerY)) {
                // Example: posY 0, contentHeight 4, arrow height 6, pitch 24, pointerY 60: (60 - 0
                // - 4 - 6) / 24 = 2, so the touched row is topRow + 2.
                int touchedRow = this.topRow + (pointerY - this.posY - this.contentHeight - this.scrollHeight()) / this.getCellHeight();
                int touchedColumn = (pointerX - this.contentWidth - this.posX) / this.getCellWidth() % this.columns;
                // The touch is ignored if it falls past the last item, such as in the empty part
                // of a short last row.
                if ((touchedRow < this.rowCount) && (touchedColumn < this.columns) && (((touchedRow * this.columns) + touchedColumn) < this.itemCount)) {
                    int touchedIndex = (touchedRow * this.columns) + touchedColumn;
                    this.updateScroll();
                    // Touching the already selected cell activates it.
                    if (this.selected && (this.listener != null) && (touchedRow != -1) && (touchedIndex != -1) && (touchedIndex == this.selectedIndex) && (touchedRow == this.selectedRow)) {
                        this.listener.onEvent(2, this);
                    } else if ((touchedRow != -1) && (touchedIndex != -1)) {
                        this.selectedIndex = touchedIndex;
                        this.selectedRow = touchedRow;
                    }
                }
            }
        } else {
            this.handleTouch(pointerX, pointerY);
        }
        // Key codes 13 and 14 move a whole row, 15 and 16 move one slot with wrap-around, and 17
        // sends event 2 to the listener like a second touch on the selected cell.
        if (keyCode == 13) {
            this.movePrevious();
        } else if (keyCode == 14) {
            this.moveNext();
        } else if (keyCode == 15) {
            // Going back from slot 0 wraps to the last array slot.
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.length - 1;
            }
            this.selectedRow = this.selectedIndex / this.columns;
            this.adjustTopRow();
        } else if (keyCode == 16) {
            this.selectedIndex++;
            // Going past the last slot wraps to slot 0 and scrolls to the top.
            if (this.selectedIndex >= this.itemCount) {
                this.selectedIndex = this.topRow = 0;
            }
            this.selectedRow = this.selectedIndex / this.columns;
            this.adjustTopRow();
        }
        if ((keyCode == 17) && (this.listener != null)) {
            this.listener.onEvent(2, this);
        }
    }

    /**
     * Moves one row down in the same column. Passing the end of the array wraps to slot 0 and the
     * top row.
     */
    private void moveNext() {
        this.selectedRow++;
        if (this.selectedRow >= this.rowCount) {
            this.selectedRow = this.rowCount - 1;
        }
        this.selectedIndex += this.columns;
        if (this.selectedIndex >= this.items.length) {
            this.selectedRow = this.selectedIndex = this.topRow = 0;
        }
        // Window height is the smaller of total and visible rows. Example: 3 visible rows, topRow
        // 0; moving to row 3 makes the difference 3, so topRow becomes 1 and the selection stays
        // on screen.
        int v = (this.rowCount < this.visibleRows) ? this.rowCount : this.visibleRows;
        if ((this.selectedRow - this.topRow) == v) {
            this.topRow++;
        }
        this.updateScroll();
    }

    /**
     * Moves one row up in the same column; from the first row it wraps to the last row.
     */
    private void movePrevious() {
        this.selectedRow--;
        if (this.selectedRow < 0) {
            this.selectedRow = this.rowCount - 1;
            // Wrapping from the first row to the last keeps the column, or takes the last item
            // when the last row is shorter. Here selectedIndex is still the column, because the
            // old row was 0. With 4 columns, 3 rows and index 2, this gives 2 * 4 + 2 = 10.
            this.selectedIndex = (this.selectedRow * this.columns) + this.selectedIndex;
            if (this.selectedIndex >= this.itemCount) {
                this.selectedIndex = this.itemCount - 1;
            }
            this.adjustTopRow();
        } else {
            this.selectedIndex -= this.columns;
            // Moving above the first visible row scrolls the window up by one, so topRow never
            // stays below the selected row.
            if (this.topRow == (this.selectedRow + 1)) {
                this.topRow--;
            }
            if (this.topRow < 0) {
                this.topRow = 0;
            }
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
            this.updateScroll();
        }
    }

    public final void setCellSize(int w, int h) {
        this.cellWidth = w;
        this.cellHeight = h;
    }

    /**
     * Flag bit 2 enables the scroller; allocate creates it only when this bit is set.
     */
    private boolean isScrollable() {
        return (this.flags & 2) != 0;
    }

    /**
     * Passes topRow to the scroller so its arrows match the current scroll position.
     */
    public final void updateScroll() {
        if (this.isScrollable() && this.scroller != null) {
            this.scroller.updateArrowFlags(this.cellHeight, this.topRow);
        }
    }

    public final void setGap(int itemCount, int gapY, int gapX) {
        this.gapY = gapY;
        this.gapX = gapX;
        this.allocate(itemCount);
    }

    public final void setDefaultGap(int itemCount, int dimensionType) {
        this.gapX = 2;
        this.gapY = 2;
        this.allocate(itemCount);
    }

    /**
     * Height of one scroll arrow, or 0 without a scroller; used as the top offset of the grid in
     * paint and hit testing.
     */
    public final int scrollHeight() {
        if (this.scroller != null) {
            return this.scroller.getArrowSize();
        }
        return 0;
    }

    /**
     * A count of zero returns at once and keeps the current arrays. Otherwise all per-slot arrays
     * are replaced, so existing items, labels and flags are dropped without being released.
     */
    public final void allocate(int itemCount) {
        if (itemCount == 0) {
            return;
        }
        this.itemCount = itemCount;
        this.items = new Slot[this.itemCount];
        this.labels = new String[this.itemCount];
        this.checkedFlags = new boolean[this.itemCount];
        this.states = new byte[this.itemCount];
        this.innerWidth = this.width - (this.contentWidth << 1);
        this.innerHeight = this.height - (this.contentHeight << 1);
        if ((this.flags & 0x2) != 0) {
            // A new scroller is built each time so it matches the new inner size.
            if (this.scroller != null) {
                this.scroller.destroy();
                this.scroller = null;
            }
            if (this.scroller == null) {
                this.scroller = new Cursor(this.innerWidth, this.innerHeight, 0x20000);
            }
            // Room for the scroll arrows above and below the grid.
            this.innerHeight -= (this.scroller.getArrowSize() << 1);
        }
        // One gap is added because the last cell has no trailing gap. Example: inner width 100,
        // cells 22, gap 2: (100 + 2) / 24 = 4 columns. Both counts are kept at least 1, so later
        // divisions by columns are safe.
        this.columns = (this.innerWidth + (this.gapX > 0 ? this.gapX : 0)) / (this.cellWidth + this.gapX);
        this.visibleRows = (this.innerHeight + (this.gapY > 0 ? this.gapY : 0)) / (this.cellHeight + this.gapY);
        if (this.columns <= 0) {
            this.columns = 1;
        }
        if (this.visibleRows <= 0) {
            this.visibleRows = 1;
        }
        // Rounds up: 10 items in 4 columns give 2 full rows plus 1 short row, so 3 rows.
        this.rowCount = this.itemCount / this.columns;
        if ((this.itemCount % this.columns) != 0) {
            this.rowCount++;
        }
        if (this.scroller != null) {
            // Gives the scroller the full content height and the visible height.
            this.scroller.setLengths(this.rowCount * this.cellHeight, this.innerHeight);
            this.updateScroll();
        }
    }

    /**
     * Draws a framed box in three fixed colours: left, top and right edges, the filled inside, and
     * one line along the bottom.
     */
    private void drawEmptyCell(Graphics g, int x, int y) {
        g.setColor(0x635836);
        g.fillRect(x, y + 1, 1, this.cellHeight - 2);
        g.fillRect(x + 1, y, this.cellWidth - 2, 1);
        g.fillRect(x + this.cellWidth - 1, y + 1, 1, this.cellHeight - 2);
        g.setColor(0xaa9e6f);
        g.fillRect(x + 1, y + 1, this.cellWidth - 2, this.cellHeight - 2);
        g.setColor(0xf3f4de);
        g.fillRect(x + 1, y + this.cellHeight - 1, this.cellWidth - 2, 1);
    }

    /**
     * Draws only the rows from topRow to topRow + visibleRows - 1, each cell in its mode, then the
     * selection frame and the scroller.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        boolean hasText = ((this.flags & 0x20000) != 0);
        // Centres the grid: width 100 with 4 columns of pitch 24 gives (100 - 96) >> 1 = 2 pixels
        // of left margin.
        int lx = this.posX + ((this.width - (this.columns * (this.cellWidth + this.gapX))) >> 1);
        int ly = this.posY + this.contentHeight + this.scrollHeight();
        int cx = lx;
        int cy = ly;
        int col = 0;
        // Example: topRow 1, 3 visible rows, 4 columns: items 4 to 15, clamped to itemCount 10 so
        // 4 to 9.
        int start = this.topRow * this.columns;
        int end = (this.topRow + this.visibleRows) * this.columns;
        if (end > this.itemCount) {
            end = this.itemCount;
        }
        int row = 0;
        if ((this.width > this.cellWidth) && (this.height > this.cellHeight)) {
            GraphicsUtil.setClip(g, lx, ly, this.width, this.height);
        }
        for (int i = start; i < end; i++) {
            if (col < this.columns) {
                Slot slot = this.items[i];
                String label = hasText ? this.labels[i] : null;
                boolean isChecked = hasText ? this.checkedFlags[i] : false;
                if (slot != null) {
                    if (this.icon != null) {
                        this.updateIconOffset(this.icon);
                        this.icon.drawWithAlpha(g, lx + this.iconOffsetX, ly + this.iconOffsetY, 0);
                    } else {
                        this.updateIconOffset(null);
                        this.drawEmptyCell(g, lx + this.iconOffsetX, ly + this.iconOffsetY);
                    }
                    // A non-zero colour id fills the cell inside its 1-pixel border before the
                    // head icon is drawn.
                    if (slot.index != 0) {
                        Painter.fillRectangle(g, lx + 0x1, ly + 0x1, this.cellWidth - 0x2, this.cellHeight - 0x2, slot.index);
                    }
                    if (slot.head != null) {
                        this.updateIconOffset(slot.head);
                        slot.head.drawWithAlpha(g, lx + this.iconOffsetX, ly + this.iconOffsetY, 0);
                    }
                    // Measured from the cell's lower right corner, using the offsets of the last
                    // sprite centred.
                    int badgeX = lx + this.cellWidth - this.iconOffsetX;
                    int badgeY = ly + this.cellHeight - this.iconOffsetY;
                    int count = slot.count;
                    // Count in the lower right corner of the cell.
                    if ((count > 1) || ((this.flags & 0x40000) != 0)) {
                        this.countLabel.setText(new StringBuffer().append("").append(count).toString());
                        this.countLabel.setBounds(badgeX - this.countLabel.width, badgeY - this.countLabel.height, 0, 0);
                        this.countLabel.paint(g);
                    }
                    // The overlay is drawn last so it covers the icon and count.
                    if (slot.tail != null) {
                        slot.tail.drawTiled(g, 0, 0, this.cellWidth, this.cellHeight, lx, ly);
                    }
                } else {
                    SpriteImage glyph;
                    // An empty checked slot gets the framed box; an unchecked one gets the default
                    // icon, which text mode draws centred by row instead.
                    if (isChecked) {
                        glyph = null;
                    } else {
                        glyph = this.icon;
                    }
                    this.updateIconOffset(glyph);
                    if (glyph != null) {
                        if ((this.flags & 0x20000) == 0) {
                            glyph.drawWithAlpha(g, lx + this.iconOffsetX, ly + this.iconOffsetY, 0);
                        }
                    } else {
                        this.drawEmptyCell(g, lx + this.iconOffsetX, ly + this.iconOffsetY);
                    }
                    if ((this.flags & 0x20000) != 0) {
                        if (glyph != null) {
                            Painter.drawSpriteRowCentered(g, glyph, lx + this.iconOffsetX, ly + this.iconOffsetY, this.cellWidth);
                        }
                        if (label != null) {
                            int textX = lx + this.iconOffsetX;
                            GraphicsUtil.getCurrentIndex();
                            label.length();
                            // Centres the label in the cell both ways, using the font height from
                            // Resources.
                            GraphicsUtil.drawOutlinedString(g, label, textX + ((this.cellWidth - this.font.stringWidth(label)) / 0x2),
                                    ly + ((this.cellHeight - Resources.fontHeight) / 0x2), 0, 0xffffff, 0);
                        }
                    }
                }
                // In this mode a checked slot shows the badge in its lower left when badgeCount is
                // positive; an unchecked slot that is empty or has no count is covered by a panel,
                // and state 1 adds the flag sprite at the top.
                if ((this.flags & 0x40000) != 0) {
                    if (this.checkedFlags[i]) {
                        if (this.badgeCount > 0) {
                            this.badgeIcon.draw(g, lx + 0x3, ly + this.icon.getFrameHeight() - this.badgeIcon.getFrameHeight());
                        }
                    } else if ((slot == null) || (this.checkedFlags[i]) || (slot.count <= 0)) {
                        Painter.drawTiledPanel(g, lx + this.iconOffsetX - 2, ly + this.iconOffsetY - 2, this.icon.getFrameWidth(), this.icon.getFrameHeight());
                    }
                    if (this.states[i] == 1) {
                        this.flagIcon.drawRegion(g, 0, 0, this.flagIcon.getFrameWidth(), this.flagIcon.getFrameHeight(),
                                lx - this.iconOffsetX + (this.icon.getFrameWidth() >> 1), ly - this.iconOffsetY + 2 - this.gapY, 0, 4);
                    }
                }
                lx += this.cellWidth + this.gapX;
                col++;
            } else {
                // Row is full: continue on the next row with the same item.
                col = 0;
                lx = cx;
                ly += this.cellHeight + this.gapY;
                // Stepping i back makes the next pass draw the same item as the first cell of the
                // new row; the loop stops once all visible rows are used.
                i--;
                row++;
                if (row >= this.visibleRows) {
                    break;
                }
            }
        }
        if (this.selected) {
            int relativeRow = this.selectedRow - this.topRow;
            g.setColor(0xff0000);
            int frameY = cy + relativeRow * (this.cellHeight + this.gapY);
            // Frame column comes from selectedIndex and frame row from selectedRow relative to
            // topRow, both from the grid origin cx, cy.
            int frameX = cx + this.selectedIndex % this.columns * (this.cellWidth + this.gapX);
            drawHighlight(g, frameX, frameY, this.cellWidth, this.cellHeight - 1);
            this.paintFlash(g, frameX, frameY, this.cellWidth, this.cellHeight);
        }
        if ((this.width > this.cellWidth) && (this.height > this.cellHeight)) {
            GraphicsUtil.resetClip(g);
        }
        if (this.isScrollable() && this.scroller != null) {
            this.scroller.setBounds(cx, cy, 0, 0);
            this.scroller.paint(g);
        }
    }

    /**
     * Offsets are half the space left in the cell; the subtraction binds tighter than the shift.
     * Example: 22-pixel cell and 16-pixel frame give (22 - 16) >> 1 = 3. Null gives zero offsets
     * so drawEmptyCell fills the cell from its corner.
     */
    private void updateIconOffset(SpriteImage slCurr) {
        if (slCurr == null) {
            this.iconOffsetY = this.iconOffsetX = 0;
        } else {
            this.iconOffsetY = this.cellHeight - slCurr.getFrameHeight() >> 1;
            this.iconOffsetX = this.cellWidth - slCurr.getFrameHeight() >> 1;
        }
    }

    /**
     * Clamps the index into 0..itemCount-1, then scrolls so its row is visible.
     */
    public final void setSelectedIndex(int slot) {
        this.selectedIndex = slot;
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        if (this.selectedIndex >= this.itemCount) {
            this.selectedIndex = this.itemCount - 1;
        }
        this.selectedRow = this.selectedIndex / this.columns;
        this.adjustTopRow();
    }

    /**
     * Puts the selected row on the last visible line. Example: 3 visible rows, selected row 5:
     * topRow = 5 - 2 = 3. When all rows fit, topRow stays 0.
     */
    void adjustTopRow() {
        if (this.rowCount < this.visibleRows) {
            this.topRow = 0;
        } else {
            this.topRow = this.selectedRow - (this.visibleRows - 1);
            if (this.topRow < 0) {
                this.topRow = 0;
            }
        }
        this.updateScroll();
    }

    /**
     * For a direction key pressed at the edge of the grid, returns the id the base class holds for
     * that direction: left at the first column, right at the last column or last item, up on the
     * first row, down on the last row with no item one row below. Otherwise returns -1.
     */
    public final int getSlotId(int keyCode) {
        int action = -1;
        if ((keyCode == 0xf) && (this.leftImageId != -1) && ((this.selectedIndex < 0) || ((this.selectedIndex % this.columns) == 0))) {
            action = this.leftImageId;
        } else if ((keyCode == 0x10) && (this.rightImageId != -1) && ((((this.selectedIndex + 1) % this.columns) == 0) || (((this.selectedIndex + 1) >= this.itemCount)))) {
            action = this.rightImageId;
        } else if ((keyCode == 0xd) && (this.upImageId != -1) && (this.selectedRow <= 0)) {
            action = this.upImageId;
        } else if ((keyCode == 0xe) && (this.downImageId != -1) && ((this.selectedRow + 1) >= this.rowCount) && ((this.selectedIndex + this.columns) >= this.itemCount)) {
            action = this.downImageId;
        }
        return action;
    }

    // Handles touches on the scroll bar arrows.
    private boolean handleTouch(int posX, int posY) {
        // The result tells onBoundsChanged that the touch was used by an arrow, so no cell is
        // selected by it.
        boolean isChanged = false;
        if (this.isScrollable() && (posX > -1) && (posY > -1)) {
            if (isChanged = this.scroller.hitTopArrow(posX, posY)) {
                this.resetFlash();
                // Each arrow hit restarts the flash, sets the scroller's flash ticks to 10 and
                // moves one row.
                this.scroller.setFlashTicks(0xa);
                this.movePrevious();
            } else if (isChanged = this.scroller.hitBottomArrow(posX, posY)) {
                this.resetFlash();
                this.scroller.setFlashTicks(0xa);
                this.moveNext();
            }
        }
        return isChanged;
    }
}
