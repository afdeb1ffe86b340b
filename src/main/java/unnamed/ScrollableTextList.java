/*
 * Displays a list of RichTextLayout entries clipped to a view. It scrolls either entry by entry
 * with a selection (flag 0x40000) or pixel by pixel through drawOffset. Entries arrive through
 * addItem, setItems or addEntry, which keep contentHeight2 as the summed height and cap the count
 * at maxItems. In item mode scrollOffset is the pixel position of the view top and updateLayout
 * derives drawOffset from it; pixel mode moves drawOffset directly, clamped by scrollBy. With flag
 * 0x10000 set, paint also runs a timed ticker that shifts drawOffset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollableTextList extends ActionList {

    /**
     * When addEntry pushes the count past this cap, it drops the last entry.
     */
    public  int          maxItems;
    /**
     * Vertical pixel shift of the drawn entries; negative values move content up, and 0 puts the
     * first drawn entry at the view top.
     */
    private int          drawOffset    = 0;
    /**
     * Pixel step for pixel-mode scrolling and for the ticker; it starts at one font line and
     * becomes 5 when addEntry first starts the idle timer.
     */
    private int          scrollStep        = font.getHeight();
    /**
     * Started by addEntry while locked or paused; it times the 500 ms ticker steps, the 2000 ms
     * hold and the 5000 ms clear in updateScroll.
     */
    private ElapsedTimer idleTimer     = new ElapsedTimer();
    /**
     * Ticker state used by paint: 0 while stepping, 1 while holding at the end of a tall first
     * entry.
     */
    private int          scrollState = 0;

    public ScrollableTextList(int type, int itemHeight, int maxItems, int id, int mode) {
        super(type, itemHeight, id, -1);
        // Storage is sized to the entry cap.
        this.items = new ObjectList(maxItems);
        this.maxItems = maxItems;
        super.resetSelection();
        visibleItemLimit = 8;
    }

    public final void reset() {
        super.resetSelection();
    }

    public final boolean isAutoScroll() {
        // bit 18
        if ((super.flags & 0x40000) != 0x0) {
            return true;
        }
        return false;
    }

    public final boolean isCyclic() {
        // 1 bit
        if ((super.flags & 2) != 0x0) {
            return true;
        }
        return false;
    }
    /** bit 16 */
    private boolean isPaused() {
        // When set, addEntry appends rather than prepends, getSlotId defers to the base class, and
        // paint runs the ticker.
        if ((super.flags & 0x10000) != 0x0) {
            return true;
        }
        return false;
    }
    /**
     * Lấy chỉ mục của mục hiện tại
     * */
    public final int getSelectedIndex() {
        // Clamps a stale index to the last entry; with no entries the stored index is returned
        // unchanged.
        if (items.size() > 0 && selectedIndex >= items.size()) {
            selectedIndex = items.size() - 1;
        }
        return selectedIndex;
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // Scrolls forward just enough for the chosen entry's bottom to meet the view bottom, never
        // backward. Example: entries 30 pixels high, viewHeight 100, scrollOffset 0 and index 3
        // give 120, so scrollOffset becomes 20.
        int totalHeight = this.sumHeights(0, this.selectedIndex + 1);
        if (totalHeight - this.scrollOffset >= this.viewHeight) {
            this.scrollOffset += totalHeight - this.scrollOffset - this.viewHeight;
            updateLayout();
        }
    }

    public final RichTextLayout getSelectedItem() {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            return (RichTextLayout) items.get(selectedIndex);
        }
        return null;
    }

    public final boolean updateScroll() {
        if (items.size() > 0) {
            // Each time the running total passes height, drawOffset becomes height minus that
            // total, pinning the content's bottom to the bottom edge; entries of 40, 40 and 40
            // with height 100 end at -20.
            int l = 0;
            int i = 0;
            while (i < items.size()) {
                l = l + ((RichTextLayout) items.get(i)).getHeight2();
                if (l > height) {
                    drawOffset = height - l;
                }
                i++;
            }
            // Remove those items that are out of sight
            RichTextLayout item = (RichTextLayout) items.get(0);
            // At most one entry is removed per call, the first one once it lies wholly above the
            // view; adding its height back keeps the rest in place on screen.
            if (-drawOffset >= item.getHeight2()) {
                drawOffset = drawOffset + item.getHeight2();
                items.removeAt(0);
            }
            // Once a started idle timer reaches 5000 ms, the list is emptied, the offset zeroed
            // and false returned.
            if (!idleTimer.isUnset() && idleTimer.elapsedMillis() >= 5000) {
                idleTimer.reset();
                drawOffset = 0;
                items.clear();
                return false;
            }
            return true;
        }
        return false;
    }

    public final void resetList() {
        // Each layout is released before the list is cleared, and the summed height and both
        // offsets return to 0.
        clearSelection();
        int index = 0;
        while (index < items.size()) {
            RichTextLayout rtl = (RichTextLayout) items.get(index);
            rtl.release();
            index++;
        }
        contentHeight2 = 0;
        drawOffset = 0;
        scrollOffset = 0;
        items.clear();
    }

    public final RichTextLayout addItem(String text) {
        // Nothing is added while the view has no width or the text is null. The wrap width drops
        // contentWidth on both sides, plus 10 more in click group 14926151, matching the 5-pixel
        // indent paint uses there. Example: viewWidth 200 and contentWidth 6 give 188, or 178 in
        // that group.
        if (viewWidth <= 0 || text == null) {
            return null;
        }
        RichTextLayout rtl = RichTextLayout.createWithOptions(text, viewWidth - (contentWidth << 1) - (clickGroup == 14926151 ? 10 : 0), false);
        addEntry(rtl);
        return rtl;
    }

    private boolean isLocked() {
        // bit 17
        if ((this.flags & 131072) != 0x0) {
            return true;
        }
        return false;
    }

    public final void addEntry(RichTextLayout rtl) {
        // With neither flag set, new entries go on top; locked or paused lists append instead and
        // start the idle timer.
        if (!isLocked() && !isPaused()) {
            this.items.insert(rtl, 0);
            // Insert the entry at the beginning
        } else {
            if (this.idleTimer.isUnset()) {
                this.idleTimer.startTime = System.currentTimeMillis();
                this.scrollStep = 5;
            }
            if (isLocked()) {
                this.idleTimer.startTime = System.currentTimeMillis();
            }
            this.items.add(rtl);
        }
        RichTextLayout item = null;
        // Maintain the maximum item count
        if (this.items.size() > this.maxItems) {
            item = (RichTextLayout) this.items.last();
            this.items.remove(item);
            this.contentHeight2 -= item.getHeight2();
        }
        contentHeight2 = contentHeight2 + rtl.getHeight2();
        // In item mode each new entry also advances the selection through scrollDown.
        if (isAutoScroll()) {
            scrollDown();
        }
        updateLayout();
    }

    public final void setBounds(int x, int y, int w, int h) {

        super.setBounds(x, y, w, h);
    }

    public final void clearSelection() {
        // Moves the selection, both offsets and the scroll bar index back to the top without
        // removing entries.
        selectedIndex = 0;
        scrollOffset = 0;
        drawOffset = 0;
        if (scrollBar != null) {
            scrollBar.index = 0;
        }
    }

    private int sumHeights(int startIdx, int count) {
        int index = 0;
        int totalHeight = 0;
        // Sums the heights of the first count entries, stopping early at the list end. Example:
        // heights 20, 30, 40 give 50 for count 2 and 90 for count 5.
        while (index < count) {
            if (index >= items.size()) {
                return totalHeight;
            }
            totalHeight = totalHeight + ((RichTextLayout) items.get(index)).getHeight2();
            index++;
        }
        return totalHeight;
    }

    public final void scrollDown() {
        int totalItems;
        if ((totalItems = items.size()) <= 0) {
            return;
        }
        // In item mode the selection moves down one entry and wraps to the top after the last one;
        // otherwise the content moves up by scrollStep.
        if (isAutoScroll()) {
            selectedIndex++;
            if (selectedIndex == totalItems) {
                clearSelection();
                updateLayout();
                return;
            }
            // Scrolls forward so the new entry's bottom fits the view, as setSelectedIndex does.
            int y = sumHeights(0, selectedIndex + 1);
            if (y - scrollOffset >= viewHeight) {
                scrollOffset += y - scrollOffset - viewHeight;
                updateLayout();
            }
            return;
        }
        scrollBy(-scrollStep);
    }

    private int itemHeight(int index) {
        int height = 0;
        // An index outside the list has height 0.
        if (index > -1 && index < items.size()) {
            height = ((RichTextLayout) items.get(index)).getHeight2();
        }
        return height;
    }

    private int countItemsWithin(int maxHeight, int count) {
        int total = 0;
        int index = 0;
        // Counts leading entries until their running height passes count or equals it exactly.
        // With heights 20, 30, 40: count 50 returns 2 on the exact match, count 45 also returns 2
        // once 50 passes 45, and count 0 returns 0.
        if (count <= 0) {
            return 0;
        }
        while (total <= count && index < items.size()) {
            // Lấy chiều cao của đối tượng hiện tại
            total = total + ((RichTextLayout) items.get(index)).getHeight2();
            index++;
            if (total == count) {
                return index;
            }
        }
        // Trả về vị trí của đối tượng
        return index;
    }

    public final void scrollUp() {
        int size;
        if ((size = items.size()) <= 0) {
            return;
        }
        // In item mode the selection moves up and wraps from the first entry to the last, with
        // scrollOffset showing the content's end but never below 0; otherwise the content moves
        // down by scrollStep.
        if (isAutoScroll()) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = size - 1;
                scrollOffset = this.contentHeight2 - this.viewHeight;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                updateLayout();
                return;
            }
            // When the selected entry is the one cut by the view top, scrollOffset steps back by
            // its height so the entry is fully shown.
            if (countItemsWithin(0, scrollOffset) == selectedIndex + 1) {
                scrollOffset -= itemHeight(selectedIndex);
                drawOffset = 0;
                updateLayout();
            }
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            return;
        }
        scrollBy(scrollStep);
    }

    public final int getSlotId(int eventId) {
        int keyIndex = -1;
        // Unless paused, key 13 yields upImageId only at the top (drawOffset 0), and key 14 yields
        // downImageId only at the bottom limit (viewHeight - contentHeight2); any other case gives
        // -1.
        if (!isPaused()) {
            if (eventId == 13 && upImageId != -1 && drawOffset == 0) {
                keyIndex = upImageId;
            } else if (eventId == 14 && downImageId != -1 && drawOffset == this.viewHeight - this.contentHeight2) {
                keyIndex = downImageId;
            }
        } else {
            return super.getSlotId(eventId);
        }
        return keyIndex;
    }

    public final void onKey(int x, int y) {
        if (y == 14 || y == 13) {
            // For keys 13 and 14, a list resting at its bottom limit jumps back to the top, and a
            // positive offset is also reset to 0.
            if (drawOffset == viewHeight - contentHeight2) {
                drawOffset = 0;
            }
            if (drawOffset > 0) {
                drawOffset = 0;
            }
            updateLayout();
        }
    }

    public final void updateLayout() {
        // Acts only with flag 2 and at least one entry, and then needs scrollBar to exist. In item
        // mode, heights 20, 30, 40 and scrollOffset 45 give countItemsWithin 2 and a one-entry sum
        // of 20, so drawOffset is -25 and entry 1 starts 25 pixels above the view.
        if (isCyclic()) {
            ObjectList items = this.items;
            final int itemCount = items.size();
            if (itemCount <= 0) {
                return;
            }
            this.scrollBar.setLengths(this.contentHeight2, this.viewHeight);
            if (isAutoScroll()) {
                final int y = this.sumHeights(0, this.countItemsWithin(0, this.scrollOffset) - 1);
                this.drawOffset = -(this.scrollOffset - y);
                this.scrollBar.updateArrowFlags(1, this.scrollOffset);
                return;
            }
            // In pixel mode the scroll bar position is drawOffset negated.
            this.scrollBar.updateArrowFlags(1, -this.drawOffset);
        }
    }

    public final void onBoundsChanged(int action, int key, int posX2, int posY2) {
        ScrollableTextList obj = this;
        // In item mode a press inside the view is first offered to handlePointer. Otherwise the
        // entry under it is found from the row offset plus scrollOffset and clamped to the list;
        // presses at or beyond the view height leave index at -1.
        if (GraphicsUtil.isInsideRect(posX2, posY2, posX + contentWidth, posY + contentHeight + getScrollLength(), viewWidth, viewHeight)) {
            if (obj.isAutoScroll()) {
                if (!obj.handlePointer(posX2, posY2)) {
                    final int relY = posY2 - (posY + contentHeight + getScrollLength());
                    int index = -1;
                    if (relY < viewHeight) {
                        if ((index = obj.countItemsWithin(0, relY + obj.scrollOffset) - 1) < 0) {
                            index = 0;
                        } else if (index >= obj.items.size()) {
                            index = obj.items.size() - 1;
                        }
                        // An entry cut by the view top scrolls back into view; one reaching past
                        // the view bottom scrolls forward, and drawOffset is recomputed as in
                        // updateLayout.
                        if (obj.countItemsWithin(0, obj.scrollOffset) == index + 1) {
                            obj.scrollOffset -= obj.itemHeight(index);
                            if (obj.scrollOffset < 0) {
                                obj.scrollOffset = 0;
                            }
                            obj.drawOffset = 0;
                            obj.updateLayout();
                        } else if (obj.sumHeights(0, index + 1) - obj.scrollOffset >= obj.viewHeight) {
                            obj.scrollOffset += obj.sumHeights(0, index + 1) - obj.scrollOffset - obj.viewHeight;
                            final int y = obj.sumHeights(0, obj.countItemsWithin(0, obj.scrollOffset) - 1);
                            obj.drawOffset = -(obj.scrollOffset - y);
                        }
                    }
                    // Pressing the entry that is already selected sends event 5 to the listener;
                    // pressing any other entry only selects it.
                    if (selected && index == selectedIndex && index != -1) {
                        listener.onEvent(5, obj);
                    } else if (index != -1) {
                        selectedIndex = index;
                    }
                }
            } else {
                // Outside item mode, any press inside the view sends event 5.
                listener.onEvent(5, obj);
            }
        } else {
            obj.handlePointer(posX2, posY2);
        }
        // The key is handled after the pointer: 14 scrolls down, 13 scrolls up, and 17 sends event
        // 5.
        if (key == 14) {
            scrollDown();
        } else if (key == 13) {
            scrollUp();
        }

        if (key == 17) {
            listener.onEvent(5, this);
        }
    }

    public final void destroy() {
        // Releases every layout and drops the timer and the list; any later call that reads items
        // throws a NullPointerException.
        super.destroy();
        int i = 0;
        while (i < items.size()) {
            RichTextLayout it = (RichTextLayout) items.get(i);
            it.release();
            i++;
        }
        idleTimer = null;
        items.clear();
        items = null;
    }

    public final void paint(Graphics g) {
        // The list is set inactive while SceneManager.isBattleOnPopup(21) is true, and active
        // otherwise.
        if (SceneManager.isBattleOnPopup(21)) {
            setActive(false);
        } else {
            setActive(true);
        }

        super.paint(g);

        final int originX = posX + contentWidth;
        final int originY = posY + contentHeight + getScrollLength();
        // Hiễn thị khung nếu không phải là tự đọng
        if ( !isAutoScroll()) {
            paintFocus(g, width, height);
        }
        // Drawing starts at the entry holding scrollOffset, or the one before it when drawOffset
        // is negative, and never below index 0.
        int startItemIdx = this.countItemsWithin(0, this.scrollOffset);
        if (this.drawOffset < 0) {
            startItemIdx--;
        }
        if (startItemIdx < 0) {
            startItemIdx = 0;
        }
        int currentY = originX;

        GraphicsUtil.setClip(g, originX, originY, viewWidth, viewHeight);

        int itemIndex = startItemIdx;
        int tempH     = 0;
        // Entries are drawn until their accumulated height passes viewHeight minus drawOffset, so
        // a negative offset pulls in enough extra entries to fill the view.
        for (int height = 0; height <= this.viewHeight - this.drawOffset && itemIndex < this.items.size(); height += tempH, itemIndex++) {

            final RichTextLayout l = (RichTextLayout) this.items.get(itemIndex);
            // For the selected entry in item mode, group 14926151 gets a colored frame before its
            // text; other groups above -1 get the focus painted after it, and every group above -1
            // also gets a border.
            if (isAutoScroll() && this.items.size() > 0 && this.selected && selectedIndex < items.size() && itemIndex == this.selectedIndex) {
                if (clickGroup > -1 && clickGroup == 14926151) {
                    drawFrame(g, currentY, originY + height + drawOffset, l.getWidth(), l.getHeight2(), 10578217);
                }
            }
            l.draw(g, currentY + (clickGroup == 14926151 ? 5 : 0), originY + height + drawOffset, layer, -1);
            if (isAutoScroll() && this.items.size() > 0 && this.selected && selectedIndex < items.size() && itemIndex == this.selectedIndex) {
                if (clickGroup > -1) {
                    if (clickGroup != 14926151) {
                        paintFocus(g, l.getWidth(), l.getHeight2());
                    }
                    if (selected && itemIndex == selectedIndex) {
                        drawFocusBorder(g, currentY, originY + height + drawOffset, l.getWidth() - 2, l.getHeight2() - 2);
                    }
                } else if ( !isAutoScroll()) {
                    paintFocus(g, this.width, this.height);
                }
            }
            tempH  = l.getHeight2();
        }
        // The clip is reset before the scroll bar is placed at the view origin and drawn.
        GraphicsUtil.resetClipToScreen(g);
        if (isCyclic() && scrollBar != null) {
            scrollBar.setBounds(originX, originY, 0, 0);
            scrollBar.paint(g);
        }

        if (isPaused()) {
            // Every 500 ms the content moves up by scrollStep. A first entry taller than the view
            // scrolls until its end shows, holds for 2000 ms in state 1, then restarts from the
            // top. Example: viewHeight 50, entry 80 and step 5 reach -30 after six steps, and 30 +
            // 50 = 80 starts the hold.
            if (this.scrollState == 0) {
                if ( !this.idleTimer.isUnset() && this.idleTimer.elapsedMillis() >= 500) {
                    this.drawOffset -= this.scrollStep;
                    this.idleTimer.startTime = System.currentTimeMillis();
                    if (this.items.size() > 0) {
                        final RichTextLayout l2 = (RichTextLayout) this.items.get(0);
                        if (l2.getHeight2() > this.viewHeight) {
                            if (-this.drawOffset + this.viewHeight >= l2.getHeight2()) {
                                this.scrollState = 1;
                                this.idleTimer.startTime = System.currentTimeMillis();
                                if ( !this.isPaused()) {
                                    this.items.remove(l2);
                                }
                            }
                        } else {
                            // A first entry no taller than the view stays at offset 0.
                            this.drawOffset = 0;
                            if ( !this.isPaused()) {
                                this.items.remove(l2);
                            }
                        }
                    } else {
                        // With no entries the offset returns to 0 and the timer is unset, which
                        // stops the ticker until addEntry starts it again.
                        this.drawOffset = 0;
                        this.idleTimer.reset();
                    }
                }
            } else if (this.scrollState == 1) {
                if (this.idleTimer.elapsedMillis() >= 2000) {
                    this.drawOffset = 0;
                    this.scrollState = 0;
                    this.idleTimer.startTime = System.currentTimeMillis();
                }
            }
            if (this.items.size() <= 0 && !this.isPaused()) {
                this.drawOffset = 0;
                this.idleTimer.reset();
            }
            return;
        }
    }

    /**
     * Clamps the offset between viewHeight - contentHeight2 and 0, so the content can never scroll
     * past either end.
     */
    private void scrollBy(int offset) {
        drawOffset += offset;
        // Example: viewHeight 100 and contentHeight2 250 allow -150 to 0, so -140 moved by -20
        // stops at -150; content shorter than the view ends at 0.
        if (drawOffset < viewHeight - contentHeight2) {
            drawOffset = viewHeight - contentHeight2;
        }
        if (drawOffset > 0) {
            drawOffset = 0;
        }
        updateLayout();
    }
    /**
     * Thêm từng mục, các mục được ngăn cách bởi dấu "_".
     * */
    public final void setItems(String itemString) {
        // Null or empty input adds nothing, and each piece goes through addItem, which skips it
        // while the view has no width.
        if (itemString != null && itemString.length() > 0) {
            String[] entries = GraphicsUtil.splitString(itemString, "_");
            for (int i = 0; i < entries.length; i++) {
                this.addItem(entries[i]);
            }
        }
    }
}
