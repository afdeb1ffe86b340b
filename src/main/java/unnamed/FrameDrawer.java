/*
 * Draws a rectangular frame or panel in one of several looks picked by the constructor's style: 4
 * delegates to Painter.drawFrame, 6 draws nested rectangles, 2 fills and outlines a box and then
 * stamps corner sprites, 3 centers a sprite row, and any other style draws nothing unless
 * selected. Callers set position and size, then call paint; when selected is true, every style
 * except 3 draws a semi-transparent overlay in place of the normal fill. The frame is clipped to
 * its own rectangle while it is drawn, and the clip is reset to the whole screen at the end.
 * releaseImages frees the sprites.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameDrawer {
    private int marginX;
    private int marginY;
    private int style = -1;
    private int x;
    private int y;
    private int width = 240;
    private int height = 320;
    /**
     * Colors by slot; each style reads different slots, and slot 0 also tints the overlay when it
     * is first built. Style 2 sets slot 2 to -1, which paint treats as "skip the inner rectangle".
     */
    public int[] palette = new int[]{0, 65280, 16777215, -1};
    public boolean selected;
    /**
     * Built lazily on the first selected paint from palette[0] and overlayLevel, so palette
     * changes after that do not reach it until releaseImages clears it.
     */
    private SpriteImage overlayImage;
    private SpriteImage topCornerImage;
    private SpriteImage bottomCornerImage;
    private int overlayLevel = 6;

    public FrameDrawer(int style) {
        this.style = style;
        // The margins give callers the inset for content inside the frame.
        if (this.style == 4) {
            this.marginX = 5;
            this.marginY = 5;
            palette = new int[]{3417367, 2365198, 3417367, 16776436};
        } else if (this.style == 6) {
            this.marginX = 5;
            this.marginY = 5;
        } else if (this.style == 2) {
            this.marginX = 10;
            this.marginY = 10;
            if (this.topCornerImage == null) {
                this.topCornerImage = SpriteImage.loadIconDefault(475);
            }
            if (this.bottomCornerImage == null) {
                this.bottomCornerImage = SpriteImage.loadIconDefault(485);
            }
            palette = new int[]{0, 14209737, -1};
        } else if (this.style == 3) {
            this.marginX = 14;
            this.marginY = 2;
            if (this.topCornerImage == null) {
                this.topCornerImage = SpriteImage.loadIconDefault(995);
            }
            // Style 3 takes its height from the sprite, so a later setSize replaces it.
            this.height = this.topCornerImage.getFrameHeight();
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getMarginX() {
        return this.marginX;
    }

    public final int getMarginY() {
        return this.marginY;
    }

    /**
     * The level is used only when the overlay is first created. The clip ends at the full screen,
     * so anything paint draws after this call is no longer clipped to the frame.
     */
    private void drawOverlay(Graphics g, int left, int top, int w, int h, int level) {
        if (this.overlayImage == null) {
            this.overlayImage = SpriteImage.createSemiTransparent(level, this.palette[0]);
        }

        GraphicsUtil.setClip(g, left, top, w, h);
        this.overlayImage.drawTiled(g, 0, 0, w, h, left, top);
        GraphicsUtil.resetClipToScreen(g);
    }

    public final void paint(Graphics g) {
        if (this.style == 4) {
            if (!this.selected) {
                GraphicsUtil.setClip(g, this.x, this.y, this.width, this.height);
                Painter.drawFrame(g, this.x, this.y, this.palette, this.width, this.height);
                GraphicsUtil.resetClipToScreen(g);
            } else {
                GraphicsUtil.setClip(g, this.x, this.y, this.width, this.height);
                this.drawOverlay(g, this.x, this.y, this.width, this.height, this.overlayLevel);
                GraphicsUtil.resetClipToScreen(g);
            }
        } else if (this.style == 6) {
            GraphicsUtil.setClip(g, this.x, this.y, this.width, this.height);
            g.setColor(this.palette[1]);
            g.drawRect(this.x, this.y, this.width, this.height);
            if (this.selected) {
                this.drawOverlay(g, this.x + 1, this.y + 1, this.width - 2, this.height - 2, this.overlayLevel);
            } else {
                g.setColor(this.palette[0]);
                g.drawRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
                g.setColor(this.palette[2]);
                g.fillRect(this.x + 2, this.y + 2, this.width - 4, this.height - 4);
            }

            GraphicsUtil.resetClipToScreen(g);
        } else if (this.style == 2) {
            GraphicsUtil.setClip(g, this.x, this.y, this.width, this.height);
            if (this.selected) {
                this.drawOverlay(g, this.x + 1, this.y + 3, this.width - 2, this.height - 4, this.overlayLevel);
            } else {
                g.setColor(this.palette[0]);
                // Top edge between the two corner sprites: with width 100 and a 10-pixel corner it
                // starts at x+10 and runs 80 pixels.
                g.fillRect(this.x + this.topCornerImage.getFrameWidth(), this.y + 1, this.width - (this.topCornerImage.getFrameWidth() << 1), 1);
                g.fillRect(this.x + 1, this.y + 3, this.width - 2, this.height - 3);
            }

            g.setColor(this.palette[1]);
            g.drawRect(this.x + 2, this.y + 2, this.width - 5, this.height - 3);
            g.setColor(14012102);
            g.drawLine(this.x + 2, this.y + this.height - 2, this.x - 2 + this.width, this.y + this.height - 2);
            // Skipped for style 2's own palette, whose slot 2 is -1, unless a caller replaces
            // palette.
            if (this.palette[2] != -1) {
                g.setColor(this.palette[2]);
                g.drawRect(this.x + 3, this.y + 3, this.width - 7, this.height - 6);
            }

            // The anchors 20, 24, 36 and 40 equal Graphics TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and
            // BOTTOM|RIGHT, which matches the corner each sprite is placed at.
            this.topCornerImage.drawRegion(g, 0, 0, this.topCornerImage.getFrameWidth(), this.topCornerImage.getFrameHeight(), this.x, this.y, 20, 0);
            this.topCornerImage.drawRegion(g, 0, 0, this.topCornerImage.getFrameWidth(), this.topCornerImage.getFrameHeight(), this.x + this.width, this.y, 24, 2);
            this.bottomCornerImage.drawRegion(g, 0, 0, this.bottomCornerImage.getFrameWidth(), this.bottomCornerImage.getFrameHeight(), this.x, this.y + this.height, 36, 0);
            this.bottomCornerImage.drawRegion(g, 0, 0, this.bottomCornerImage.getFrameWidth(), this.bottomCornerImage.getFrameHeight(), this.x + this.width, this.y + this.height, 40, 2);
            GraphicsUtil.resetClipToScreen(g);
        } else if (this.style == 3) {
            GraphicsUtil.setClip(g, this.x, this.y, this.width, this.height);
            // Centers the row vertically: with height 30 and a 20-pixel frame, the row is drawn at
            // y+5.
            Painter.drawSpriteRowCentered(g, this.topCornerImage, this.x, this.y + (this.height - this.topCornerImage.getFrameHeight()) / 2, this.width);
            GraphicsUtil.resetClipToScreen(g);
        } else if (this.selected) {
            this.drawOverlay(g, this.x, this.y, this.width, this.height, this.overlayLevel);
        }

    }

    /**
     * The overlay is rebuilt on the next selected paint. The corner sprites are loaded only in the
     * constructor, so they are not recreated.
     */
    public final void releaseImages() {
        GraphicsUtil.disposeSprite(this.overlayImage);
        GraphicsUtil.disposeSprite(this.topCornerImage);
        GraphicsUtil.disposeSprite(this.bottomCornerImage);
        this.overlayImage = null;
        this.topCornerImage = null;
        this.bottomCornerImage = null;
    }
}
