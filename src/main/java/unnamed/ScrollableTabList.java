package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Horizontal row of tabs that scrolls sideways; scrollX is a pixel offset into the total tab
 * width, and scrollOffset shifts drawing by however much of the first visible tab is scrolled
 * past.
 */
public final class ScrollableTabList extends ActionList {
    private int scrollOffset;
    public String[] items;
    private int padding;
    private int[] itemWidths;
    private SpriteImage[] tabImages;
    private SpriteImage backgroundImage;

    public ScrollableTabList(int x, int y, int w, int h) {
        // The sizes given here are ignored; real bounds come later through setBounds.
        super(0, 0, 0, -1);
        this.padding = 20;
        this.styleId = 15;
        this.flags |= 2;
        this.tabImages = new SpriteImage[4];

        // Sprites 905, 915, 925 and 935: pairs 0/1 draw the selected tab's edge and middle, and
        // pairs 2/3 draw the others.
        for(int index = 0; index < this.tabImages.length; ++index) {
            this.tabImages[index] = SpriteImage.loadIconDefault(905 + index * 10);
        }

        this.backgroundImage = SpriteImage.loadIconDefault(825);
        this.outlineColor = 16777215;
    }

    public final void resetBackground() {
        this.outlineColor = 16777215;
    }

    public final void setPosition(int x, int y) {
        super.setPosition(x, y);
    }

    public final void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
    }

    public final int getTotalWidth() {
        return this.contentWidth;
    }

    /**
     * Copies the array, so later changes to newItems do not show. Tab widths, the scroll range and
     * visibleCount are all worked out here, so setBounds must come before this call for width to
     * be correct.
     */
    public final void setItems(String[] newItems) {
        this.items = new String[newItems.length];

        int index;
        for(index = 0; index < newItems.length; ++index) {
            this.items[index] = newItems[index];
        }

        if (this.textDirty && 0 < this.items.length) {
            this.textDirty = false;
        }

        if ((this.flags & 2) != 0) {
            if (this.cursor != null) {
                this.cursor.release();
            }

            // The cursor is rebuilt on each call and sized from the current width, and the old one
            // is released first.
            this.cursor = new Cursor(this.width - 4, this.tabImages[0].getFrameHeight(), 65536);
        }

        this.contentWidth = 0;
        this.itemWidths = new int[this.items.length];

        for(index = 0; index < this.items.length; ++index) {
            // Each tab is its text width plus 6 pixels; a 40-pixel label gives a 46-pixel tab.
            this.itemWidths[index] = this.font.stringWidth(this.items[index]) + 6;
            this.contentWidth += this.itemWidths[index];
        }

        this.viewWidth = this.width - this.padding;
        if (this.cursor != null) {
            this.cursor.setRange(this.contentWidth, this.viewWidth);
            this.updateScroll();
        }

        this.visibleCount = 1;

        // counts how many tabs fit into the visible width
        for(int usedWidth = 0; usedWidth < this.width - this.padding && this.visibleCount < this.itemWidths.length; usedWidth += this.itemWidths[this.visibleCount++]) {
        }

    }

    /**
     * Adds up the first count tab widths; base is ignored, and a count of zero or less gives 0.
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
        int index = 0;
        int count = 0;
        // Counts tabs whose running sum stays within offset, plus the tab that crosses it. With
        // widths 30,40,50: offset 30 gives 1, offset 35 gives 2, offset 0 gives 0.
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
        if (this.hasScrollBar()) {
            this.cursor.setRange(this.contentWidth, this.viewWidth);
            // Start x of the tab holding scrollX; scrollOffset becomes minus the part of that tab
            // scrolled out of view. With widths 30,40 and scrollX 45 the start is 30 and the
            // offset is -15.
            int firstTabStart = this.sumWidths(0, this.countTabsUpTo(0, this.scrollX) - 1);
            this.scrollOffset = -(this.scrollX - firstTabStart);
            this.cursor.setScroll(1, this.scrollX);
        }

    }

    public final void paintItems(Graphics g) {
        if (this.items != null) {
            int count = this.items.length;
            // A single tab is widened using the small font plus 10, which overrides the width
            // setItems stored.
            if (this.items.length == 1) {
                this.itemWidths[0] = GameConstants.smallFont.stringWidth(this.items[0]) + 10;
            }

            int tabHeight = this.tabImages[0].getFrameHeight();
            // Drawing starts one tab earlier when scrollOffset is negative, so the partly hidden
            // tab still shows at the left edge.
            int index = this.countTabsUpTo(0, this.scrollX) + (this.scrollOffset < 0 ? -1 : 0);
            if (index < 0) {
                index = 0;
            }

            int selectedOffset = 0;
            int tabX = this.x + this.padding / 2;
            int textY = this.y + (tabHeight - GameConstants.fontHeight) / 2 - 1;
            g.setColor(15328731);
            g.fillRect(this.x + this.padding / 4, this.y, this.width - this.padding / 2, tabHeight);
            GraphicsUtil.drawNineSlice(g, this.backgroundImage, this.x, this.y + tabHeight - 4, this.width, this.height - tabHeight);
            GraphicsUtil.setClip(g, tabX, this.y, this.viewWidth, tabHeight);

            // Unselected tabs are drawn first and the selected tab last, so it lies on top of its
            // neighbours; offset records where the selected tab sits.
            for(int offset = 0; offset <= this.viewWidth && index < count; index++) {
                if (this.selectedIndex != index) {
                    int left = tabX + this.scrollOffset;
                    int top = this.y;
                    int tabWidth = this.itemWidths[index];

                    int middleWidth = tabWidth - (this.tabImages[2].getFrameWidth() << 1);
                    this.tabImages[2].draw(g, left, top);
                    this.tabImages[2].drawFrame(g, 0, left + tabWidth - this.tabImages[2].getFrameWidth(), top, 2);
                    DrawUtil.drawHorizontalTiles(g, this.tabImages[3], left + this.tabImages[2].getFrameWidth(), top, middleWidth, 0);
                    if (this.textDirty) {
                        GraphicsUtil.getCurrentIndex();
                        this.items[index].length();
                        this.textDirty = false;
                    }

                    if (!this.textDirty) {
                        GraphicsUtil.drawOutlinedString(g, this.items[index], tabX + (this.itemWidths[index] - GameConstants.smallFont.stringWidth(this.items[index]) >> 1) + this.scrollOffset, textY, this.textColor, this.outlineColor, 0);
                    }
                } else {
                    selectedOffset = offset;
                }

                tabX += this.itemWidths[index];
                offset += this.itemWidths[index];
            }

            // If the selected tab was not reached in the loop, selectedOffset stays 0 and the tab
            // is drawn at the left.
            int selectedX = this.x + selectedOffset + this.padding / 2;
            int left = selectedX + this.scrollOffset;
            int top = this.y;
            int tabWidth = this.itemWidths[this.selectedIndex];

            int middleWidth = tabWidth - (this.tabImages[0].getFrameWidth() << 1);
            this.tabImages[0].draw(g, left, top);
            this.tabImages[0].drawFrame(g, 0, left + tabWidth - this.tabImages[0].getFrameWidth(), top, 2);
            DrawUtil.drawHorizontalTiles(g, this.tabImages[1], left + this.tabImages[0].getFrameWidth(), top, middleWidth, 0);
            if (this.textDirty) {
                GraphicsUtil.getCurrentIndex();
                this.items[this.selectedIndex].length();
                this.textDirty = false;
            }

            if (!this.textDirty) {
                GraphicsUtil.drawOutlinedString(g, this.items[this.selectedIndex], selectedX + (this.itemWidths[this.selectedIndex] - GameConstants.smallFont.stringWidth(this.items[this.selectedIndex]) >> 1) + this.scrollOffset, textY, this.textColor, this.outlineColor, 0);
            }

            GraphicsUtil.resetClipToScreen(g);
            if (this.hasScrollBar() && this.cursor != null) {
                this.cursor.setBounds(this.x + this.padding / 2, this.y, 0, 0);
                this.cursor.paint(g);
            }

        }
    }

    public final void paint(Graphics g) {
        this.paintItems(g);
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void handlePointer(int type, int key, int px, int py) {
        if (GraphicsUtil.isInsideRect2(px, py, this.x + this.padding / 2 + this.offsetX, this.y + this.offsetY, this.width - this.padding, this.getItemHeight())) {
            if (!this.handleTouch(px, py)) {
                int tapped = -1;
                int relativeX = px - (this.x + this.padding / 2 + this.offsetX);
                if (relativeX < this.viewWidth) {
                    int firstVisible = this.countTabsUpTo(0, this.scrollX);
                    // The tapped tab is the one whose span holds scrollX plus the tap x, clamped
                    // to a valid index.
                    if ((tapped = this.countTabsUpTo(0, this.scrollX + relativeX) - 1) < 0) {
                        tapped = 0;
                    } else if (tapped >= this.items.length) {
                        tapped = this.items.length - 1;
                    }

                    // Tapping the partly hidden first tab scrolls back by its width, so the tab
                    // comes fully into view.
                    if (this.countTabsUpTo(0, this.scrollX) == tapped + 1) {
                        this.scrollX -= this.itemWidths[tapped];
                        if (this.scrollX < 0) {
                            this.scrollX = 0;
                        }

                        this.updateScroll();
                        this.scrollOffset = 0;
                    } else {
                        int tappedEnd = this.sumWidths(0, tapped + 1);
                        // A tab running past the right edge scrolls only far enough to end at the
                        // view edge.
                        if (tappedEnd - this.scrollX >= this.viewWidth) {
                            this.scrollX += tappedEnd - this.scrollX - this.viewWidth;
                            int firstTabStart = this.sumWidths(0, firstVisible - 1);
                            this.scrollOffset = -(this.scrollX - firstTabStart);
                        }
                    }
                }

                this.selectedIndex = tapped;
                if (this.listener != null) {
                    this.listener.handleCommand(13, this);
                }
            }
        } else {
            this.handleTouch(px, py);
        }

        // Keys 15 and 16 step the selection and 17 confirms; this runs after the pointer handling
        // above on every call.
        switch(key) {
            case 15:
                this.selectPrevious(true);
                break;
            case 16:
                this.selectNext(true);
                break;
            case 17:
                if (this.listener != null) {
                    this.listener.handleCommand(13, this);
                }
        }

    }

    public final String getSelectedItem() {
        return this.items.length > 0 ? this.items[this.selectedIndex] : null;
    }

    private void selectNext(boolean userAction) {
        int count = this.items.length;
        ++this.selectedIndex;
        // Stepping past the last tab wraps; resetSelection is expected to move back to the first
        // tab.
        if (this.selectedIndex == count) {
            this.resetSelection();
            this.updateScroll();
        }

        int selectedEnd = this.sumWidths(0, this.selectedIndex + 1);
        int currentScroll = this.scrollX;
        if (selectedEnd - currentScroll >= this.viewWidth) {
            this.scrollX += selectedEnd - currentScroll - this.viewWidth;
            this.updateScroll();
        }

        if (this.listener != null) {
            this.listener.handleCommand(13, this);
        }

    }

    private void selectPrevious(boolean userAction) {
        int count = this.items.length;
        --this.selectedIndex;
        if (this.selectedIndex < 0) {
            this.selectedIndex = count - 1;
            // Wrapping backwards scrolls to the far end, held at 0 or more when all tabs fit.
            this.scrollX = this.contentWidth - this.viewWidth;
            if (this.scrollX < 0) {
                this.scrollX = 0;
            }

            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }

            this.updateScroll();
            if (this.listener != null) {
                this.listener.handleCommand(13, this);
            }
        } else {
            if (this.countTabsUpTo(0, this.scrollX) == this.selectedIndex + 1) {
                this.scrollX -= this.itemWidths[this.selectedIndex];
                this.updateScroll();
                this.scrollOffset = 0;
            }

            if (this.scrollX <= 0) {
                this.scrollX = 0;
                this.scrollOffset = 0;
            }

            if (this.listener != null) {
                this.listener.handleCommand(13, this);
            }
        }

    }

    public final boolean handleTouch(int px, int py) {
        boolean hit = false;
        // A negative coordinate means no pointer, so arrow tests are skipped.
        if (this.hasScrollBar() && px > -1 && py > -1) {
            if (!(hit = this.cursor.hitsPreviousArrow(px, py))) {
                if (hit = this.cursor.hitsNextArrow(px, py)) {
                    this.onArrowPressed();
                    this.cursor.setPressedTime(10);
                    this.selectNext(true);
                }
            } else {
                this.onArrowPressed();
                this.cursor.setPressedTime(10);
                this.selectPrevious(true);
            }
        }

        return hit;
    }

    public final boolean containsPoint(int px, int py) {
        return GraphicsUtil.isInsideRect2(px, py, this.x, this.y, this.width, this.getItemHeight());
    }

    public final int getItemHeight() {
        return this.tabImages != null && this.tabImages[0] != null ? this.tabImages[0].getFrameHeight() + 5 : 0;
    }

    public final void release() {
        super.release();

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
        if (this.cursor != null) {
            this.cursor.release();
        }

        this.itemWidths = null;
        this.cursor = null;
    }
}
