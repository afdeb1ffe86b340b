package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Cursor - Scrollbar widget implementation
 * 
 * Provides visual scrolling indicators with arrows and flash effects.
 */
public final class Cursor extends UiWidget {
    private long lastBlinkTime = 0L;
    
    // ===========================================
    // Fields
    // ===========================================
    
    /** Arrow flags (bitflags) */
    byte arrowFlags;

    
    /** Arrow image for drawing (icon 835) */
    public SpriteImage arrowImage = SpriteImage.loadIconDefault(835);

    // ===========================================
    // Additional fields
    // ===========================================

    
    /** Total content length */
    private int totalLength;
    
    /** Visible viewport length */
    private int visibleLength;
    
    /** Flash highlight on the top arrow */
    private boolean showTop;
    
    /** Flash highlight on the bottom arrow */
    private boolean showBottom;
    
    /** Flash highlight on the left arrow */
    private boolean showLeft;
    
    /** Flash highlight on the right arrow */
    private boolean showRight;
    
    // ===========================================
    // Constructor
    // ===========================================
    
    /**
     * Creates a Cursor
     */
    public Cursor(int viewWidth, int viewHeight, int style) {
        super(viewWidth, viewHeight, style, -1);
        // Flag 131072 means vertical arrows and 65536 horizontal. The vertical form reserves two
        // arrow sizes, which include the 1-pixel gap; the horizontal form reserves only two frame
        // widths. A frame width of 7 takes 16 pixels against 14.
        if ((this.flags & 131072) != 0) { // vertical arrows
            this.height = this.height - (this.getArrowSize() << 1);
        } else {
            this.width = this.width - (this.arrowImage.getFrameWidth() << 1);
        }
        // arrowFlags bit 1 is the blink phase, bit 2 shows the top or left arrow, and bit 4 the
        // bottom or right arrow. All arrows stay hidden until updateArrowFlags runs.
        this.arrowFlags = 0; // no arrows visible initially
    }
    
    // ===========================================
    // Helper methods
    // ===========================================
    
    /**
     * Returns the arrow image size
     */
    public final int getArrowSize() {
        // One pixel of gap is added, so a 7-pixel frame gives 8.
        return this.arrowImage.getFrameWidth() + 1;
    }
    
    /**
     * Sets content and view lengths
     */
    public final void setLengths(int totalLen, int visibleLen) {
        this.visibleLength = visibleLen;
        this.totalLength = totalLen;
    }
    
    // ===========================================
    // Hit test methods
    // ===========================================
    
    /**
     * Tests if pointer hits top arrow
     * 
     * @param pointerX pointer X position
     * @param pointerY pointer Y position
     * @return true if top arrow was hit
     */
    public final boolean hitTopArrow(int pointerX, int pointerY) {
        // Clearing the other flag keeps at most one vertical highlight set. Only an arrow whose
        // visibility bit is on can be hit.
        this.showBottom = false;
        
        // Check if vertical arrows are used
        if ((this.flags & 131072) != 0) {
            // Check pointer position and (arrowFlag & 2)
            if (pointerX > -1 && pointerY > -1 && (this.arrowFlags & 2) != 0) {
                // Calculate hit test values
                int x = this.posX + (this.width - this.arrowImage.getFrameHeight() >> 1) - 5; // Padding for easier hitting
                int y = this.posY - this.getArrowSize();
                
                // The box is widened 5 pixels on each side: it starts 5 left of the centred arrow,
                // is frame height plus 10 wide, and lies just above posY.
                this.showTop = GraphicsUtil.isInsideRect(
                    pointerX,
                    pointerY,
                    x,
                    y,
                    this.arrowImage.getFrameHeight() + 10,
                    this.getArrowSize()
                );
                
                return this.showTop;
            }
        }
        
        return false;
    }
    
    /**
     * Tests if pointer hits bottom arrow
     * 
     * @param pointerX pointer X position
     * @param pointerY pointer Y position
     * @return true if bottom arrow was hit
     */
    public final boolean hitBottomArrow(int pointerX, int pointerY) {
        this.showTop = false;
        
        // Check if vertical arrows are used
        if ((this.flags & 131072) != 0) {
            // Check pointer position and (arrowFlag & 4)
            if (pointerX > -1 && pointerY > -1 && (this.arrowFlags & 4) != 0) {
                // Calculate hit test values
                int x = this.posX + (this.width - this.arrowImage.getFrameHeight() >> 1) - 5; // Padding for easier hitting
                // The bottom box starts directly below the track, at posY + height.
                int y = this.posY + this.height;
                
                this.showBottom = GraphicsUtil.isInsideRect(
                    pointerX,
                    pointerY,
                    x,
                    y,
                    this.arrowImage.getFrameHeight() + 10,
                    this.getArrowSize()
                );
                
                return this.showBottom;
            }
        }
        
        return false;
    }
    
    /**
     * Tests if pointer hits left arrow
     * 
     * @param pointerX pointer X position
     * @param pointerY pointer Y position
     * @return true if left arrow was hit
     */
    public final boolean hitLeftArrow(int pointerX, int pointerY) {
        // Clearing the other flag keeps at most one horizontal highlight set.
        this.showRight = false;
        
        // Check if horizontal arrows are used
        if ((this.flags & 65536) != 0) {
            // Check pointer position and (arrowFlag & 2)
            if (pointerX > -1 && pointerY > -1 && (this.arrowFlags & 2) != 0) {
                this.showLeft = GraphicsUtil.isInsideRect(
                    pointerX,
                    pointerY,
                    this.posX - this.arrowImage.getFrameWidth(),
                    this.posY + (this.height - this.arrowImage.getFrameHeight() >> 1),
                    this.arrowImage.getFrameWidth() + 10,
                    this.height
                );
                
                return this.showLeft;
            }
        }
        
        return false;
    }
    
    /**
     * Tests if pointer hits right arrow
     * 
     * @param pointerX pointer X position
     * @param pointerY pointer Y position
     * @return true if right arrow was hit
     */
    public final boolean hitRightArrow(int pointerX, int pointerY) {
        this.showLeft = false;
        
        // Check if horizontal arrows are used
        if ((this.flags & 65536) != 0) {
            // Check pointer position and (arrowFlag & 4)
            if (pointerX > -1 && pointerY > -1 && (this.arrowFlags & 4) != 0) {
                // Calculate hit test values
                this.showRight = GraphicsUtil.isInsideRect(
                    pointerX,
                    pointerY,
                    this.posX + this.width - this.arrowImage.getFrameWidth(),
                    this.posY + (this.height - this.arrowImage.getFrameHeight() >> 1),
                    this.arrowImage.getFrameWidth() + 10,
                    this.height
                );
                
                return this.showRight;
            }
        }
        
        return false;
    }
    
    // ===========================================
    // Update methods
    // ===========================================
    
    /**
     * Cập nhật trạng thái cờ hiển thị mũi tên cuộn
     * @param stepVal Bước di chuyển (step)
     * @param currentOffset Vị trí cuộn hiện tại
     */
    public final void updateArrowFlags(int stepVal, int currentOffset) {
        // 1. Kiểm tra nội dung có thực sự cần cuộn không
        if (this.totalLength <= this.visibleLength) {
            // Xóa bit 1 (2) và bit 2 (4) trong arrowFlags
            this.arrowFlags &= ~2; 
            // Content that fits hides both arrows; blink bit 1 is left unchanged.
            this.arrowFlags &= ~4;
            return;
        }

        // 2. Kiểm tra giới hạn phía trên (step * currentOffset <= 0)
        if (stepVal * currentOffset <= 0) {
            // Xóa mũi tên bên trên (bit 1: 2)
            this.arrowFlags &= ~2;
            // Bật mũi tên bên dưới (bit 2: 4)
            this.arrowFlags |= 4;
        } 
        // 3. Kiểm tra giới hạn phía dưới (step * currentOffset + visibleLength >= totalLength)
        else if ((stepVal * currentOffset + this.visibleLength) >= this.totalLength) {
            // Xóa mũi tên bên dưới (bit 2: 4)
            this.arrowFlags &= ~4;
            // Bật mũi tên bên trên (bit 1: 2)
            this.arrowFlags |= 2;
        } 
        // 4. Nếu ở vị trí giữa, bật cả hai mũi tên
        else {
            // Middle case, e.g. total 200 and visible 100 with offset 50. Offset 0 shows only the
            // down arrow, and offset 100 only the up arrow.
            this.arrowFlags |= 2;
            this.arrowFlags |= 4;
        }
    }

	/** stop all flash/arrow highlights */
	public final void resetFlash() {
	    this.flashTicks = 0;          // clear ticks
	    this.showTop = false;
	    this.showBottom = false;
	    this.showLeft = false;
	    this.showRight = false;
	}

    // ===========================================
    // Lifecycle methods
    // ===========================================
    
    
    /**
     * Destroys the widget
     */
    public final void destroy() {
        super.destroy();
        // arrowImage is null afterwards, so getArrowSize must not be called after destroy.
        GraphicsUtil.disposeSprite(this.arrowImage);
        this.arrowImage = null;
    }
    
    // ===========================================
    // Painting method
    // ===========================================
    
    /**
     * Paints the scrollbar arrows
     */
    public final void paint(Graphics g) {
        int x = this.posX;
        int y = this.posY;
        // Animated arrow offsets for visual effect
        int leftArrowOffset = 0;
        int rightArrowOffset = 0;
        
        // 1. Hiệu ứng nhấp nháy: di chuyển các mũi tên ra/vào 1 pixel mỗi 300ms
        if ((this.arrowFlags & 1) != 0) {
            // While bit 1 is set the arrows rest in place; when it is clear they sit one pixel
            // further out, so they pulse. The bit flips at most every 300 ms, and lastBlinkTime
            // starting at 0 makes the first paint flip it at once.
            leftArrowOffset = 0;
            rightArrowOffset = 0;
            
            if (System.currentTimeMillis() - lastBlinkTime > 300L) { 
                this.arrowFlags &= ~1;
                lastBlinkTime = System.currentTimeMillis(); 
            }
        } else {
            leftArrowOffset = -1;

            rightArrowOffset = 1;
            if (System.currentTimeMillis() - lastBlinkTime > 300L) { // Reset sau 300ms
                this.arrowFlags |= 1;
                lastBlinkTime = System.currentTimeMillis();
            }
        }

        // 2. Vẽ mũi tên ngang
        if ((this.flags & 65536) != 0) { // Horizontal Mode
            // Mũi tên trái
            if ((this.arrowFlags & 2) != 0) {
                this.arrowImage.drawFrame(g, 0,  x + leftArrowOffset- this.arrowImage.getFrameWidth(),
                    y + (this.height - this.arrowImage.getFrameHeight() >> 1), 
                    2);
            }
            // Mũi tên phải
            if ((this.arrowFlags & 4) != 0) {
                this.arrowImage.drawFrame(g, 0,  x + this.width + rightArrowOffset- this.arrowImage.getFrameWidth(),
                    y + (this.height - this.arrowImage.getFrameHeight() >> 1), 
                    0);
            }
        }
        // 3. Vẽ mũi tên dọc
        if ((this.flags & 131072) != 0) { // Vertical mode
            // Mũi tên trên
            if ((this.arrowFlags & 2) != 0) {
               this.arrowImage.drawFrame(g, 0, x + (this.width - this.arrowImage.getFrameWidth() >> 1),
                       y + leftArrowOffset- this.getArrowSize(),
                   7);
           }
           // Mũi tên dưới
           if ((this.arrowFlags & 4) != 0) {
               this.arrowImage.drawFrame(g, 0, x + (this.width - this.arrowImage.getFrameWidth() >> 1),
                     y + this.height + rightArrowOffset,
                  5);
           }
        }
        
        // Vẽ khung nhấp nháy (Paint flash)
        if (this.showTop) {
            // The top and bottom flash boxes match the hit boxes in hitTopArrow and
            // hitBottomArrow.
            this.paintFlash(g, this.posX + (this.width - this.arrowImage.getFrameHeight() >> 1) - 5, 
                this.posY - this.getArrowSize(), this.arrowImage.getFrameHeight() + 10, this.getArrowSize());
        } else if (this.showBottom) {
            this.paintFlash(g, this.posX + (this.width - this.arrowImage.getFrameHeight() >> 1) - 5,
                this.posY + this.height, 
                this.arrowImage.getFrameHeight() + 10, this.getArrowSize());
        } else if (this.showLeft) {
            this.paintFlash(g, x + leftArrowOffset- this.arrowImage.getFrameWidth(), 
                y + (this.height - this.arrowImage.getFrameHeight() >> 1), 
                this.arrowImage.getFrameHeight() + 10, this.getArrowSize());
        } else if (this.showRight) {
            this.paintFlash(g, x + this.width  + rightArrowOffset + this.arrowImage.getFrameWidth()  , 
                y + (this.height - this.arrowImage.getFrameHeight() >> 1), 
                this.arrowImage.getFrameHeight() + 10, this.getArrowSize());
        }
    }
}
