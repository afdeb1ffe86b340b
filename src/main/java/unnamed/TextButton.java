/*
 * Draws a framed box with a title strip, using three icons loaded when each instance is created.
 * paint clips to the widget's bounds and draws the cap at both ends of the title strip, with the
 * middle icon tiled between them. It fills the body below the strip as a nine-slice of the third
 * icon, resets the clip, and centres the label text in the strip. onText rebuilds the label, and
 * destroy disposes all three sprites and releases the label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 带标题文字的框体控件
 */
public final class TextButton extends UiWidget {
    private RichTextLayout label;
    // 标题栏两端图片、标题栏中段平铺图片、主体填充图片
    private SpriteImage leftCap = SpriteImage.loadIconDefault(805);
    private SpriteImage middleTile = SpriteImage.loadIconDefault(815);
    private SpriteImage rightCap = SpriteImage.loadIconDefault(825);

    public TextButton() {
        super(0, 0, 0, -1);
        this.type = 31;
        this.needsRefresh = false;
    }

    public final void onText(String text) {
        this.label = RichTextLayout.create(text);
        if (this.needsRefresh) {
            this.needsRefresh = false;
        }

    }

    public final void onToggle(boolean toggled) {
        this.setVisible(toggled);
    }

    public final void destroy() {
        super.destroy();
        GraphicsUtil.disposeSprite(this.leftCap);
        GraphicsUtil.disposeSprite(this.middleTile);
        GraphicsUtil.disposeSprite(this.rightCap);
        this.leftCap = null;
        this.middleTile = null;
        this.rightCap = null;
        // The label is null until onText has been called.
        if (this.label != null) {
            this.label.release();
        }

    }

    public final void paint(Graphics graphics) {
        GraphicsUtil.setClip(graphics, this.posX, this.posY, this.width, this.height);
        this.leftCap.draw(graphics, this.posX, this.posY);
        // The same cap is drawn again with transform 2 and a RIGHT|TOP anchor, so its right edge
        // meets posX + width.
        this.leftCap.drawRegion(
            graphics, 
            0, 0, 
            this.leftCap.getFrameWidth(), 
            this.leftCap.getFrameHeight(), 
            this.posX + this.width, 
            this.posY, 
            Graphics.RIGHT | Graphics.TOP, 
            2
        );
        int tileWidth;
        // The tiled span is the width minus two caps. A width of 120 with 16-pixel caps tiles 88
        // pixels starting at posX + 16, and nothing is tiled when the caps fill the width.
        if ((tileWidth = this.width - (this.leftCap.getFrameWidth() << 1)) > 0) {
            Painter.drawHorizontalTiles(
                    graphics, 
                    this.middleTile, 
                    this.posX + this.leftCap.getFrameWidth(), 
                    this.posY, 
                    tileWidth, 0
            );
        }

        // The body starts below the title strip, and its height is reduced by the cap height.
        GraphicsUtil.drawNineSlice(
                graphics, 
                this.rightCap, 
                this.posX, 
                this.posY + this.leftCap.getFrameHeight(), 
                this.width, 
                this.height - this.leftCap.getFrameHeight()
        );
        // The clip is reset before the label is drawn, so the text is not cut to the widget's
        // bounds.
        GraphicsUtil.resetClipToScreen(graphics);
        if (this.label != null) {
            if (this.needsRefresh) {
                // The label is centred across the width and vertically within the cap height:
                // (capHeight - fontHeight) / 2 below posY.
                this.label.draw(graphics, this.posX + (this.width - this.label.getWidth()) / 2, this.posY + (this.leftCap.getFrameHeight() - Resources.fontHeight) / 2, 16777215, -1);
            } else {
                this.label.draw(graphics, this.posX + (this.width - this.label.getWidth()) / 2, this.posY + (this.leftCap.getFrameHeight() - Resources.fontHeight) / 2, 16777215, -1);
            }
        }

    }
}
