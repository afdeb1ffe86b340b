package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * ActionList - Base class for selectable list widgets
 * 
 * Provides item storage, scrolling, selection tracking, and cursor management
 * for widgets that display selectable items.
 */
public abstract class ActionList extends UiWidget {
    
    // ===========================================
    // List state
    // ===========================================
    
    /** Height of each row in pixels */
    protected int rowHeight = font.getHeight();
    
    /** Currently selected index */
    protected int selectedIndex = 0;
    
    /** Number of visible rows */
    protected int visibleRows;
    
    /** Current scroll offset */
    protected int scrollOffset;
    
    /** Item storage list */
    protected ObjectList items;
    
    /** Scroll bar / Cursor */
    protected Cursor scrollBar;

    // ===========================================
    // Additional fields
    // ===========================================
    
    /** Inner view width (excluding borders) */
    protected int viewWidth;
    
    /** Inner view height (excluding borders) */
    protected int viewHeight;
    
    /** Total content height in pixels */
    protected int contentHeight2;
    
    /** Whether scrolling is enabled */
    protected boolean scrollEnabled;
    private int highlightIndex = -1; /** Highlight frame index (-1 = none) */
    private SpriteImage highlightImage; /** Tiled highlight overlay for rows */

    /** Total page count */
    protected int pageCount;
    
    /** Maximum visible items on page */
    protected int visibleItemLimit = 5;
    
    /** Border images (loaded icons 1005..1045) */
    private SpriteImage[] borderImages = new SpriteImage[5];

    // ===========================================
    // Constructor
    // ===========================================
    
    /**
     * Creates an ActionList
     */
    public ActionList(int x, int y, int width, int height) {
        super(x, y, width, height);
        this.items = new ObjectList();
        this.onLayout();
        
        // Load the border images
        for (int iLoad = 0; iLoad < borderImages.length; iLoad++) {
            // Ids step by 10: 1005, 1015, 1025, 1035, 1045. Index 0 draws the top corners, 1 the
            // bottom corners, 2 the sides, 3 the top edge and 4 the bottom edge.
            borderImages[iLoad] = SpriteImage.loadIconDefault(1005 + (iLoad * 10));
        }

    }
    
    // ===========================================
    // Layout calculation
    // ===========================================
    
    /**
     * Calculates inner dimensions after subtracting the padding.
     * When scrolling is on, the scroll bar is recreated and the
     * arrow size is subtracted from the view height.
     */
    public void onLayout() {
        super.onLayout();

        // 1. Trừ đi phần đệm ở hai cạnh
        int padX = this.contentWidth << 1; 
        // Padding applies to both sides, e.g. width 100 with padding 4 gives a view width of 92.
        int padY = this.contentHeight << 1;

        this.viewWidth = this.width;
        this.viewHeight = this.height;

        // Vùng vẽ nội dung bên trong
        this.viewWidth -= padX;
        this.viewHeight -= padY;

        // 2. Xử lý thanh cuộn nếu có cờ cuộn (flags & 2)
        if ((this.flags & 2) != 0) {
            // Hủy bỏ thanh cuộn cũ nếu đã tồn tại
            if (this.scrollBar != null) {
                // Bit 2 of flags enables scrolling. The old bar is destroyed so each layout builds
                // one sized to the current inner area.
                this.scrollBar.destroy();
                this.scrollBar = null;
            }
            
            // Tạo Cursor mới với kích thước đã trừ viền
            if (this.scrollBar == null) {
                // Style 131072 selects vertical arrows in Cursor, which also shrinks its own
                // height by two arrow sizes. viewHeight then loses two arrow sizes as well.
                this.scrollBar = new Cursor(viewWidth, viewHeight, 131072);
            }
            
            // Trừ thêm chiều cao của hai mũi tên
            this.viewHeight -= this.scrollBar.getArrowSize() << 1;
        }
    }
    
    /**
     * Set highlight frame index.
     */
    public final void setHighlightIndex(int idx) {
        // -1 releases the overlay. Any other index loads it once and keeps it until the index is
        // reset to -1.
        highlightIndex = idx;
        if (highlightIndex == -1) {
            if (highlightImage != null) {
                GraphicsUtil.disposeSprite(highlightImage);
                highlightImage = null;
            }
        } else if (highlightImage == null) {
            highlightImage = SpriteImage.loadIconWithCount(6, 0);
        }
    }

    /**
     * Draw highlight tile for a row.
     */
    public final void drawHighlightRow(Graphics g, int x, int y, int index, int w, int h) {
        if (highlightImage != null && index == this.highlightIndex) {
            this.highlightImage.drawTiled(g, 0, 0, w, h, x, y);
        }
    }

    /** Accessor for highlight index. */
    public final int getHighlightIndex() {
        return this.highlightIndex;
    }

	public final void clearItemLimit(int arg) {
		// The argument is ignored; the limit always becomes 0.
		this.visibleItemLimit = 0;
	}
	
    /**
     * Set widget size
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Re-layout recreates the scroll bar with all arrows hidden, so updateScrollBar must run
        // again to show them.
        this.onLayout();
    }
    
    /**
     * Get scroll enabled
     */
    public boolean isScrollable() {
		 if((this.flags & 2)!= 0) {
			 return true;
		 } else {
			 return false;
		 }
	}
    
    public void paint(Graphics g) {
        super.paint(g);
    }
    /**
     * Vẽ khung viền tùy chỉnh kèm nền
     * @param g Đối tượng Graphics
     * @param x Tọa độ X bắt đầu vẽ
     * @param y Tọa độ Y bắt đầu vẽ
     * @param w Chiều rộng tổng thể
     * @param h Chiều cao tổng thể
     * @param bgColor Màu nền bên trong khung
     */
    public final void drawFrame(Graphics g, int x, int y, int w, int h, int bgColor) {
        // 1. Vẽ các góc và 4 cạnh

        // Góc trên: bên trái + bên phải (lật, tham số 2)
        borderImages[0].draw(g, x, y);
        // Transform 2 draws the right corner flipped, placed flush with the right edge using the
        // frame width.
        borderImages[0].drawFrame(g, 0, x + w - borderImages[0].getFrameWidth(), y, 2);

        // Góc dưới: bên trái + bên phải (lật, tham số 2)
        borderImages[1].draw(g, x, y + h - borderImages[1].getFrameHeight());
        borderImages[1].drawFrame(g, 0, x + w - borderImages[1].getFrameWidth(), y + h - borderImages[1].getFrameHeight(), 2);

        // Cạnh trái: Vẽ lặp (Tiling) dọc
        Painter.drawVerticalTiles(g, borderImages[2], x, y + borderImages[0].getFrameHeight(), h - borderImages[0].getFrameHeight() - borderImages[1].getFrameHeight(), 0);

        // Cạnh phải: Vẽ lặp (Tiling) dọc (lật, tham số 2)
        Painter.drawVerticalTiles(g, borderImages[2], x + w - borderImages[0].getFrameWidth(), y + borderImages[0].getFrameHeight(), h - borderImages[0].getFrameHeight() - borderImages[1].getFrameHeight(), 2);

        // Cạnh trên (vùng giữa): Vẽ lặp (Tiling) ngang
        Painter.drawHorizontalTiles(g, borderImages[3], x + borderImages[0].getFrameWidth(), y, w - (borderImages[0].getFrameWidth() << 1), 0);

        // Cạnh dưới (vùng giữa): Vẽ lặp (Tiling) ngang
        Painter.drawHorizontalTiles(g, borderImages[4], x + borderImages[1].getFrameWidth(), y + h - borderImages[4].getFrameHeight(), w - (borderImages[1].getFrameWidth() << 1), 0);

        // 2. Tính toán vùng nội dung bên trong để vẽ bgColor
        int contentWidth = w - (borderImages[0].getFrameWidth() << 1);
        // These locals shadow the padding fields of the same names. The inner area is the frame
        // minus one corner on each side, e.g. w 100 with 8-pixel corners gives 84.
        int contentHeight = h - (borderImages[0].getFrameHeight() << 1);

        if (contentWidth > 0 && h > 0) {
            g.setColor(bgColor);
            g.fillRect(x + borderImages[0].getFrameWidth(), y + borderImages[0].getFrameHeight(), contentWidth, contentHeight);
        }
    }
    
    public void onBoundsChanged(int x, int y, int width, int height) {
        // Base implementation: do nothing
    }
    
    /**
     * Border images are nulled here, so drawFrame must not run after destroy. The final
     * setHighlightIndex(-1) releases the highlight overlay.
     */
    public void destroy() {
        super.destroy();

        for (int iDestroy = 0; iDestroy < borderImages.length; iDestroy++) {
            GraphicsUtil.disposeSprite(borderImages[iDestroy]);
            borderImages[iDestroy] = null;
        }
        borderImages = null;

        // Hủy thanh cuộn
        if (scrollBar != null) {
            scrollBar.destroy();
            scrollBar = null;
        }

        setHighlightIndex(-1);
    }
    
    /**
     * Called when the top scroll arrow is pressed
     * Default implementation: no action (override in subclass)
     */
    public void onScrollUp() {
        // Default: no-op, subclasses override this
    }
    
    /**
     * Called when the bottom scroll arrow is pressed
     * Default implementation: no action (override in subclass)
     */
    public void onScrollDown() {
        // Default: no-op, subclasses override this
    }
    
    /**
     * Gets current selected index
     */
    public int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    /**
     * Sets selected index
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        
        // Clamp to valid range: if >= itemCount, set to 0
        if (this.selectedIndex >= items.size()) {
            // Any index past the end returns to 0, not to the last item; on an empty list the
            // result is always 0.
            this.selectedIndex = 0;
        }
        
        // Clamp to valid range: if < 0, set to 0
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        
        // Nếu mục được chọn nằm trong tầm nhìn đầu tiên, độ cuộn bằng 0.
        if (this.selectedIndex < this.visibleRows) {
            // Rows before visibleRows need no scroll. Past that the selected row is kept as the
            // last visible one, e.g. 5 visible rows of 20 pixels with index 7 gives (7 - 4) * 20 =
            // 60.
            this.scrollOffset = 0;
        } else {
            // Ngược lại, cuộn sao cho mục được chọn là hàng cuối cùng hiển thị
            this.scrollOffset = (this.selectedIndex - (this.visibleRows - 1)) * this.rowHeight;
        }
        
        // Đảm bảo độ cuộn không âm
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
        
        // Cập nhật scrollbar nếu có
        this.updateScrollBar();
    }

    /**
     * Gets items count from this.items List size
     */
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Cập nhật Scrollbar Cursor theo độ cuộn hiện tại.
     */
    public void updateScrollBar() {
        // 1. Kiểm tra cờ cuộn và thanh cuộn
        if (this.isScrollable() && this.scrollBar != null) {
            
            // Tính toán tổng chiều dài thực tế của nội dung
            this.contentHeight2 = this.items.size() * this.rowHeight;

            // Cập nhật mốc chiều dài cho Cursor (Slider)
            this.scrollBar.setLengths(this.contentHeight2, this.viewHeight);
            
            // Cập nhật trạng thái hiển thị mũi tên (Arrow Flags)
            // Truyền vào 1 (bước di chuyển) và scrollOffset hiện tại
            this.scrollBar.updateArrowFlags(1, this.scrollOffset);
        }
    }

    /**
     * Đưa danh sách về hàng đầu tiên.
     */
    public void resetSelection() {
        // Does not refresh the scroll bar arrows.
        this.selectedIndex = 0;
        this.scrollOffset = 0;
    }

    /**
     * Resets contentHeight2 to 0
     */
    public final void resetContentHeight() {
        this.contentHeight2 = 0;
    }

    /**
     * Returns pageCount
     */
    public final int getPageCount() {
        return this.pageCount;
    }

    /**
     * Returns rowHeight
     */
    public int getRowHeight() {
        return this.rowHeight;
    }

    /**
     * Lấy kích thước mũi tên của thanh cuộn.
     */
    public final int getScrollLength() {
        // Chỉ khi có bật cờ cuộn và đã có thanh cuộn
        if (this.isScrollable() && this.scrollBar != null) {
            // Returns the arrow size, or 0 when scrolling is off or there is no bar.
            return this.scrollBar.getArrowSize();
        }
        
        // Nếu không cuộn, trả về 0
        return 0;
    }

    /**
     * Target index for a wrap-around key
     */
    public final int getKeyTargetIndex(int key) {
        int targetIdx = -1; // Mặc định là -1
        
        // Key 13 jumps to the last item (0 on an empty list) and 14 to the first; any other key
        // gives -1.
        if (key == 13) {
            // Chuyển xuống mục cuối nếu danh sách không rỗng, ngược lại 0.
            targetIdx = (this.items.size() > 0) ? (this.items.size() - 1) : 0;
        } else if (key == 14) {
            // Chuyển về đầu danh sách (mục 0)
            targetIdx = 0;
        }
        
        return targetIdx;
    }

    /**
     * Core cursor movement logic.
     * Updates scroll and position based on navigation keys.
     */
    public void moveSelection(int newIndex, int keyCode) {
        // Any key code stores the index, but only navigation keys 13 to 16 wrap it and update the
        // scroll. The wrap is a modulo: with 5 items, index 5 gives 0. A negative index stays
        // negative, and an empty list makes the modulo throw ArithmeticException, so callers pass
        // 0 or more with items present.
        this.selectedIndex = newIndex;
        
        // Only process navigation key codes
        if (keyCode == 15 || keyCode == 16 || keyCode == 13 || keyCode == 14) {
            
            // Wrap around using modulo if index exceeds bounds [0 <= newIndex < this.items.size()]
            this.selectedIndex = this.selectedIndex % this.items.size();
            
            // Adjust scroll offset
            if (this.selectedIndex < this.visibleRows) {
                // Returned to top of list: reset scroll offset to zero
                this.scrollOffset = 0;
            } else {
                // offset = (idx - (visibleRows - 1)) * height
                this.scrollOffset = (this.selectedIndex - (this.visibleRows - 1)) * this.rowHeight;
            }
            
            this.updateScrollBar();
        }
    }

    /**
     * Lấy ID ảnh tương ứng với phím điều hướng.
     */
    public int getSlotId(int keyCode) {
        // 1. Mặc định nếu không thỏa mãn điều kiện trả về -1
        int iconSlotId = -1;

        // Phím code 15
        if (keyCode == 15) {
            if (this.leftImageId != -1) {
                iconSlotId = this.leftImageId;
            }
        }
        // Phím code 16
        else if (keyCode == 16) {
            if (this.rightImageId != -1) {
                iconSlotId = this.rightImageId;
            }
        }
        // Phím code 13
        else if (keyCode == 13) {
            // Chỉ khi mục đang chọn là mục đầu tiên
             if (this.upImageId != -1 && this.selectedIndex <= 0) {
            // The up image shows only at the first item; the down image below shows only at the
            // last.
            iconSlotId = this.upImageId;
        }
    }
    // Phím code 14
    else if (keyCode == 14) {
        // Chỉ khi mục đang chọn là mục cuối cùng
        if (this.downImageId != -1 && (this.selectedIndex + 1) >= this.items.size()) {
            iconSlotId = this.downImageId;
        }
    }

    return iconSlotId;
}
    /**
     * Handles a pointer press on the scroll arrows.
     * @param x Mouse X coordinate
     * @param y Mouse Y coordinate
     * @return true if the ActionList consumed the event, false otherwise
     */
    public boolean handlePointer(int x, int y) {
        // scrollBar must exist whenever the scroll flag is set; onLayout creates it only when the
        // flag is set at layout time. The top arrow is tested first, and hitBottomArrow clears the
        // top highlight.
        boolean consumed = false;
        
        // Check if scrolling is enabled and pointer is within bounds
        if (this.isScrollable() && x > -1 && y > -1) {
            // Check if pointer hits the top arrow
            consumed = this.scrollBar.hitTopArrow(x, y);
            if (!consumed) {
                // Check if pointer hits the bottom arrow
                consumed = this.scrollBar.hitBottomArrow(x, y);
                if (consumed) {
                    // A hit starts a 10-tick flash and hands the scroll to the subclass hook.
                    this.resetFlash();
                    this.scrollBar.setFlashTicks(10);
                    this.onScrollDown(); // Trigger child class logic
                }
            } else {
                // Top arrow hit successfully
                this.resetFlash();
                this.scrollBar.setFlashTicks(10);
                this.onScrollUp(); // Trigger child class logic
            }
        }
        
        return consumed;
    }

    /**
     * Empty template function, to be overridden by subclasses.
     */
    public void clearAll() {
        // Intentionally left empty / template for virtual implementation
    }
}
