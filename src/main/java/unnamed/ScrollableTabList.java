/*
 * Draws one row of tabs, one per string, and moves the selection by tab taps, scroll bar arrows or
 * keys 15 and 16. setItems measures each label and sums the widths into contentHeight2, which is
 * the total strip width. updateScroll turns scrollOffset into pixelOffset, and paintItems and
 * onBoundsChanged both find the first visible tab through countTabsUpTo and sumWidths. Unselected
 * tabs are drawn first and the selected tab last, with its own sprites, so it sits on top.
 * Selection changes, taps and key 17 report event 13 to the listener, and destroy frees sprites,
 * scroll bar and labels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Horizontal row of tabs that scrolls sideways; scrollOffset is a pixel offset into the total tab
 * width, and pixelOffset shifts drawing by however much of the first visible tab is scrolled
 * past.
 */
public final class ScrollableTabList extends ActionList {
    /**
     * Zero or negative; it shifts every tab and label left by the hidden part of the first visible
     * tab.
     */
    private int pixelOffset;
    public String[] items;
    /**
     * Half of it sits on each side of the strip: tabs start at posX + padding/2, and viewWidth is
     * width minus padding.
     */
    private int padding;
    /**
     * Label width from font plus 6. With a single item, paintItems replaces entry 0 with the
     * smallFont width plus 10.
     */
    private int[] itemWidths;
    /**
     * Slot 0 is the selected end cap, 1 its middle tile, 2 the unselected end cap and 3 its middle
     * tile, as paintItems uses them.
     */
    private SpriteImage[] tabImages;
    private SpriteImage backgroundImage;

    public ScrollableTabList(int x, int y, int w, int h) {
        super(0, 0, 0, -1);
        this.padding = 20;
        this.type = 15;
        // Bit 2 makes setItems build a scroll bar.
        this.flags |= 2;
        this.tabImages = new SpriteImage[4];

        for(int index = 0; index < this.tabImages.length; ++index) {
            this.tabImages[index] = SpriteImage.loadIconDefault(905 + index * 10);
        }

        this.backgroundImage = SpriteImage.loadIconDefault(825);
        // Passed with layer to drawOutlinedString for every label; resetBackground restores this
        // value.
        this.itemId = 16777215;
    }

    public final void resetBackground() {
        this.itemId = 16777215;
    }

    public final void setSize(int x, int y) {
        super.setSize(x, y);
    }

    public final void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
    }

    /**
     * Despite its name, contentHeight2 holds the summed width of all tabs.
     */
    public final int getTotalWidth() {
        return this.contentHeight2;
    }

    /**
     * Copies the array, so later changes to newItems do not show. Tab widths, the scroll range and
     * visibleRows are all worked out here, so setBounds must come before this call for width to
     * be correct.
     */
    public final void setItems(String[] newItems) {
        this.items = new String[newItems.length];

        int index;
        for(index = 0; index < newItems.length; ++index) {
            this.items[index] = newItems[index];
        }

        // Cleared only when there is at least one item.
        if (this.needsRefresh && 0 < this.items.length) {
            this.needsRefresh = false;
        }

        if ((this.flags & 2) != 0) {
            if (this.scrollBar != null) {
                this.scrollBar.destroy();
            }

            // The scrollBar is rebuilt on each call and sized from the current width, and the old one
            // is released first.
            this.scrollBar = new Cursor(this.width - 4, this.tabImages[0].getFrameHeight(), 65536);
        }

        this.contentHeight2 = 0;
        this.itemWidths = new int[this.items.length];

        for(index = 0; index < this.items.length; ++index) {
            // Labels 24 and 34 pixels wide give widths 30 and 40, and contentHeight2 becomes 70.
            this.itemWidths[index] = this.font.stringWidth(this.items[index]) + 6;
            this.contentHeight2 += this.itemWidths[index];
        }

        this.viewWidth = this.width - this.padding;
        if (this.scrollBar != null) {
            this.scrollBar.setLengths(this.contentHeight2, this.viewWidth);
            this.updateScroll();
        }

        // With width 80 and padding 20 the limit is 60. For widths 30, 40 and 20, the loop adds 40
        // (visibleRows 2), then adds 20 (visibleRows 3), and stops at the tab count, leaving 3.
        this.visibleRows = 1;

        // counts how many tabs fit into the visible width
        for(int usedWidth = 0; usedWidth < this.width - this.padding && this.visibleRows < this.itemWidths.length; usedWidth += this.itemWidths[this.visibleRows++]) {
        }

    }

    /**
     * Returns the total width of the first count tabs, capped at the array length. A count of zero
     * or less gives 0.
     */
    private int sumWidths(int base, int count) {
        int sum = 0;

        for(int index = 0; index < count && index < this.itemWidths.length; ++index) {
            sum += this.itemWidths[index];
        }

        return sum;
    }

    // number of tabs covered up to the given horizontal offset
    private int countTabsUpTo(int base, int offset) {
        // Walks widths from the left until their sum passes offset, stopping at once when the sum
        // lands exactly on it. With widths 30 and 40, offset 30 gives 1, offset 31 gives 2, and an
        // offset past the end gives the tab count.
        int index = 0;
        int count = 0;
        if (offset <= 0) {
            return 0;
        } else {
            int sum = 0;
            while(sum <= offset && index < this.itemWidths.length) {
                sum += this.itemWidths[index];
                ++index;
                ++count;
                if (sum == offset) {
                    break;
                }
            }

            return count;
        }
    }

    public final void updateScroll() {
        // Does nothing until a scroll bar exists and isScrollable is true. Otherwise it also
        // refreshes the bar's lengths and arrow state.
        if (this.isScrollable()) {
            this.scrollBar.setLengths(this.contentHeight2, this.viewWidth);
            // Start x of the tab holding scrollOffset; pixelOffset becomes minus the part of that tab
            // scrolled out of view. With widths 30,40 and scrollOffset 45 the start is 30 and the
            // offset is -15.
            int firstTabStart = this.sumWidths(0, this.countTabsUpTo(0, this.scrollOffset) - 1);
            this.pixelOffset = -(this.scrollOffset - firstTabStart);
            this.scrollBar.updateArrowFlags(1, this.scrollOffset);
        }

    }

    /**
     * Order: strip fill, panel below the tabs, clip to the view, unselected tabs left to right,
     * the selected tab on top, then the scroll bar outside the clip.
     */
    public final void paintItems(Graphics g) {
        if (this.items != null) {
            int count = this.items.length;
            if (this.items.length == 1) {
                this.itemWidths[0] = Resources.smallFont.stringWidth(this.items[0]) + 10;
            }

            int tabHeight = this.tabImages[0].getFrameHeight();
            // Drawing starts one tab earlier when pixelOffset is negative, so the partly hidden
            // tab still shows at the left edge.
            int index = this.countTabsUpTo(0, this.scrollOffset) + (this.pixelOffset < 0 ? -1 : 0);
            if (index < 0) {
                index = 0;
            }

            int selectedOffset = 0;
            int tabX = this.posX + this.padding / 2;
            // Centers text in the tab height, one pixel higher.
            int textY = this.posY + (tabHeight - Resources.fontHeight) / 2 - 1;
            g.setColor(15328731);
            g.fillRect(this.posX + this.padding / 4, this.posY, this.width - this.padding / 2, tabHeight);
            // The panel starts 4 pixels above the tabs' bottom edge, so the tabs overlap it.
            GraphicsUtil.drawNineSlice(g, this.backgroundImage, this.posX, this.posY + tabHeight - 4, this.width, this.height - tabHeight);
            GraphicsUtil.setClip(g, tabX, this.posY, this.viewWidth, tabHeight);

            // offset counts only the tabs drawn in this pass and stops the loop once it passes
            // viewWidth. If the selected tab is not reached, selectedOffset stays 0 and that tab
            // is drawn at the strip start.
            for(int offset = 0; offset <= this.viewWidth && index < count; index++) {
                if (this.selectedIndex != index) {
                    int left = tabX + this.pixelOffset;
                    int top = this.posY;
                    int tabWidth = this.itemWidths[index];

                    // Middle width is the tab width minus two end caps. The second cap is drawn
                    // flush with the tab's right edge.
                    int middleWidth = tabWidth - (this.tabImages[2].getFrameWidth() << 1);
                    this.tabImages[2].draw(g, left, top);
                    this.tabImages[2].drawFrame(g, 0, left + tabWidth - this.tabImages[2].getFrameWidth(), top, 2);
                    Painter.drawHorizontalTiles(g, this.tabImages[3], left + this.tabImages[2].getFrameWidth(), top, middleWidth, 0);
                    if (this.needsRefresh) {
                        GraphicsUtil.getCurrentIndex();
                        this.items[index].length();
                        this.needsRefresh = false;
                    }

                    if (!this.needsRefresh) {
                        // ">>" binds after "-", so the label is inset by half the spare width: a
                        // 40-pixel tab with 30-pixel text starts 5 pixels in.
                        GraphicsUtil.drawOutlinedString(g, this.items[index], tabX + (this.itemWidths[index] - Resources.smallFont.stringWidth(this.items[index]) >> 1) + this.pixelOffset, textY, this.layer, this.itemId, 0);
                    }
                } else {
                    selectedOffset = offset;
                }

                tabX += this.itemWidths[index];
                offset += this.itemWidths[index];
            }

            int selectedX = this.posX + selectedOffset + this.padding / 2;
            int left = selectedX + this.pixelOffset;
            int top = this.posY;
            // selectedIndex must be a valid item index here.
            int tabWidth = this.itemWidths[this.selectedIndex];

            int middleWidth = tabWidth - (this.tabImages[0].getFrameWidth() << 1);
            this.tabImages[0].draw(g, left, top);
            this.tabImages[0].drawFrame(g, 0, left + tabWidth - this.tabImages[0].getFrameWidth(), top, 2);
            Painter.drawHorizontalTiles(g, this.tabImages[1], left + this.tabImages[0].getFrameWidth(), top, middleWidth, 0);
            if (this.needsRefresh) {
                GraphicsUtil.getCurrentIndex();
                this.items[this.selectedIndex].length();
                this.needsRefresh = false;
            }

            if (!this.needsRefresh) {
                GraphicsUtil.drawOutlinedString(g, this.items[this.selectedIndex], selectedX + (this.itemWidths[this.selectedIndex] - Resources.smallFont.stringWidth(this.items[this.selectedIndex]) >> 1) + this.pixelOffset, textY, this.layer, this.itemId, 0);
            }

            GraphicsUtil.resetClipToScreen(g);
            if (this.isScrollable() && this.scrollBar != null) {
                // Moved to the strip start on every paint, before it is drawn.
                this.scrollBar.setBounds(this.posX + this.padding / 2, this.posY, 0, 0);
                this.scrollBar.paint(g);
            }

        }
    }

    public final void paint(Graphics g) {
        this.paintItems(g);
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Treats px and py as a pointer position. Arrow hits go to handleTouch first, and only a miss
     * resolves a tab. Tapping the partly hidden first tab scrolls back by its width. Tapping a tab
     * whose end passes the view scrolls just far enough to show it. With widths 30, 40 and 50,
     * viewWidth 60 and scrollOffset 0, a tap at 65 picks tab 1, which ends at 70, so scrollOffset
     * becomes 10 and pixelOffset -10.
     */
    public final void onBoundsChanged(int type, int key, int px, int py) {
        if (GraphicsUtil.isInsideRect(px, py, this.posX + this.padding / 2 + this.contentWidth, this.posY + this.contentHeight, this.width - this.padding, this.getItemHeight())) {
            if (!this.handleTouch(px, py)) {
                int tapped = -1;
                int relativeX = px - (this.posX + this.padding / 2 + this.contentWidth);
                if (relativeX < this.viewWidth) {
                    // The tapped tab is the one whose span holds scrollOffset plus the tap x, clamped
                    // to a valid index.
                    if ((tapped = this.countTabsUpTo(0, this.scrollOffset + relativeX) - 1) < 0) {
                        tapped = 0;
                    } else if (tapped >= this.items.length) {
                        tapped = this.items.length - 1;
                    }

                    if (this.countTabsUpTo(0, this.scrollOffset) == tapped + 1) {
                        this.scrollOffset -= this.itemWidths[tapped];
                        if (this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                        }

                        this.pixelOffset = 0;
                        this.updateScroll();
                    } else {
                        int tappedEnd = this.sumWidths(0, tapped + 1);
                        if (tappedEnd - this.scrollOffset >= this.viewWidth) {
                            this.scrollOffset += tappedEnd - this.scrollOffset - this.viewWidth;
                            int firstTabStart = this.sumWidths(0, this.countTabsUpTo(0, this.scrollOffset) - 1);
                            this.pixelOffset = -(this.scrollOffset - firstTabStart);
                            this.updateScroll();
                        }
                    }
                }

                this.selectedIndex = tapped;
                if (this.listener != null) {
                    this.listener.onEvent(13, this);
                }
            }
        } else {
            this.handleTouch(px, py);
        }

        // Keys are handled whether or not the pointer hit anything: 15 and 16 move the selection,
        // and 17 only reports it.
        switch(key) {
            case 15:
                this.selectPrevious(true);
                break;
            case 16:
                this.selectNext(true);
                break;
            case 17:
                if (this.listener != null) {
                    this.listener.onEvent(13, this);
                }
        }

    }

    public final String getSelectedItem() {
        // Returns null when there are no items.
        return this.items.length > 0 ? this.items[this.selectedIndex] : null;
    }

    private void selectNext(boolean userAction) {
        int count = this.items.length;
        // Wrapping past the last tab goes through resetSelection. After that, the view scrolls
        // forward so the selected tab's right edge fits. With widths 30, 40 and 50 and view 60,
        // selecting tab 1 from offset 0 sets scrollOffset to 10.
        ++this.selectedIndex;
        if (this.selectedIndex == count) {
            this.resetSelection();
            this.updateScroll();
        }

        int selectedEnd = this.sumWidths(0, this.selectedIndex + 1);
        int currentScroll = this.scrollOffset;
        if (selectedEnd - currentScroll >= this.viewWidth) {
            this.scrollOffset += selectedEnd - currentScroll - this.viewWidth;
            this.updateScroll();
        }

        if (this.listener != null) {
            this.listener.onEvent(13, this);
        }

    }

    private void selectPrevious(boolean userAction) {
        int count = this.items.length;
        --this.selectedIndex;
        // Wrapping selects the last tab and scrolls to the end (total minus view, floored at 0).
        // The second clamp covers an empty list, where count-1 is -1.
        if (this.selectedIndex < 0) {
            this.selectedIndex = count - 1;
            this.scrollOffset = this.contentHeight2 - this.viewWidth;
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }

            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }

            this.updateScroll();
            if (this.listener != null) {
                this.listener.onEvent(13, this);
            }
        } else {
            // If the new tab is the partly hidden first one, the view scrolls back by its width.
            // With widths 30 and 40 and scrollOffset 10, selecting tab 0 gives -20, which the next
            // check clamps to 0.
            if (this.countTabsUpTo(0, this.scrollOffset) == this.selectedIndex + 1) {
                this.scrollOffset -= this.itemWidths[this.selectedIndex];
                this.pixelOffset = 0;
                this.updateScroll();
            }

            if (this.scrollOffset <= 0) {
                this.scrollOffset = 0;
                this.pixelOffset = 0;
            }

            if (this.listener != null) {
                this.listener.onEvent(13, this);
            }
        }

    }

    /**
     * Negative coordinates are ignored. An arrow hit flashes the bar for 10 ticks and moves the
     * selection one step. The result tells onBoundsChanged to skip tab hit testing.
     */
    public final boolean handleTouch(int px, int py) {
        boolean hit = false;
        if (this.isScrollable() && px > -1 && py > -1) {
            if (!(hit = this.scrollBar.hitLeftArrow(px, py))) {
                if (hit = this.scrollBar.hitRightArrow(px, py)) {
                    this.resetFlash();
                    this.scrollBar.setFlashTicks(10);
                    this.selectNext(true);
                }
            } else {
                this.resetFlash();
                this.scrollBar.setFlashTicks(10);
                this.selectPrevious(true);
            }
        }

        return hit;
    }

    public final boolean containsPoint(int px, int py) {
        return GraphicsUtil.isInsideRect(px, py, this.posX, this.posY, this.width, this.getItemHeight());
    }

    public final int getItemHeight() {
        // Tab height plus 5, or 0 once destroy has cleared the sprites.
        return this.tabImages != null && this.tabImages[0] != null ? this.tabImages[0].getFrameHeight() + 5 : 0;
    }

    public final void destroy() {
        // The base class is torn down first. The scroll bar is destroyed here as well, since
        // setItems created it.
        super.destroy();

        int index;
        for(index = 0; index < this.tabImages.length; ++index) {
            GraphicsUtil.disposeSprite(this.tabImages[index]);
            this.tabImages[index] = null;
        }

        for(index = 0; index < this.items.length; ++index) {
            this.items[index] = null;
        }

        this.tabImages = null;
        GraphicsUtil.disposeSprite(this.backgroundImage);
        this.backgroundImage = null;
        this.items = null;
        if (this.scrollBar != null) {
            this.scrollBar.destroy();
        }

        this.itemWidths = null;
        this.scrollBar = null;
    }
}
