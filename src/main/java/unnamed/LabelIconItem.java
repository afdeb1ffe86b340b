/*
 * Draws a one-row selector with an optional text label, a left arrow sprite, a framed number, and
 * a right arrow sprite held to the right edge, and turns arrow presses into listener events.
 * onLayout loads the arrow sprite according to arrowStyle. paintContent lays out and draws each
 * part and records where each arrow landed. onBoundsChanged tests against those recorded
 * positions, so hit-testing always reflects the most recent paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelIconItem extends UiWidget {

    private String text;

    private int count;

    private SpriteImage arrowSprite;

    /**
     * The arrow positions are written by paintContent and read by onBoundsChanged, and they stay 0
     * until the first paint.
     */
    private int rightArrowX;

    private int rightArrowY;

    /**
     * The highlight flags are set by the hit tests and cleared by resetFlash, and while a flag is
     * set paintContent draws the flash over that arrow.
     */
    private boolean leftHighlighted = false;

    private int leftArrowX;

    private int leftArrowY;

    private boolean rightHighlighted = false;

    private NumberLabel countField;

    private int leftArrowFrame;

    private int rightArrowFrame;

    /**
     * Only the values 0 and 1 load a sprite, and the style must be set before the first onLayout
     * because the sprite is loaded only while arrowSprite is null.
     */
    public byte arrowStyle = 0;

    /**
     * These colours are handed unchanged to Painter.drawFrame for the box around the count.
     */
    private int[] frameColors = {3417367, 2365198, 3417367, 16776436};

    public final void onLayout() {
        // Once a sprite exists, later layouts keep it; destroy nulls it, so a layout after that
        // loads it again.
        if (this.arrowSprite == null) {
            if (this.arrowStyle == 0) {
                this.arrowSprite = SpriteImage.loadIconDefault(75);
                // The two styles use different icons and swap which frame index is drawn on the
                // left and on the right.
                this.leftArrowFrame = 2;
                this.rightArrowFrame = 0;
            } else if (this.arrowStyle == 1) {
                this.arrowSprite = SpriteImage.loadIconDefault(105);
                this.leftArrowFrame = 0;
                this.rightArrowFrame = 2;
            }
        }
    }

    public LabelIconItem(int itemId, int x, int y, int width) {
        super(itemId, 0, 0, -1);
        this.type = 14;
        if (this.countField == null) {
            // The count field is created once here, and paintContent sets its position on every
            // paint.
            this.countField = new NumberLabel(0, 0, 1, 262144, -1);
        }
    }

    public final void setText(String s) {
        this.text = s;
        // Either way the flag is false after new text is set.
        if (this.needsRefresh) {
            this.needsRefresh = false;
        }
    }

    public final void setCount(int count) {
        this.count = count;
        // The count is stored as decimal text, so 12 becomes "12"; paintContent draws the count
        // box only when the count is 0 or more.
        this.countField.setText(new StringBuffer().append("").append(this.count).toString());
    }

    public final void resetFlash() {
        this.flashTicks = 0;
        this.leftHighlighted = false;
        this.rightHighlighted = false;
    }

    // Hit-tests the left and right arrows; notifies the listener with 6 (left) or 7 (right).
    public final void onBoundsChanged(int event, int key, int pointerX, int pointerY) {
        // Key 15 skips both hit tests and goes straight to the left event (6) at the bottom, while
        // any other key first tests the left arrow.
        if (key != 15) {
            int py = pointerY;
            int px = pointerX;
            LabelIconItem item = this;
            boolean hit;
            // A negative coordinate counts as no pointer, so the arrow is a miss and its highlight
            // flag is left untouched.
            if (px <= -1 || py <= -1) {
                hit = false;
            } else {
                item.leftHighlighted = GraphicsUtil.isInsideRect(px, py, item.leftArrowX, item.leftArrowY, item.arrowSprite.getFrameWidth(), item.arrowSprite.getFrameHeight());
                hit = item.leftHighlighted;
            }
            if (!hit) {
                // With key 16, a miss on the left arrow goes to the right event without testing
                // the right arrow.
                if (key != 16) {
                    py = pointerY;
                    px = pointerX;
                    item = this;
                    if (px <= -1 || py <= -1) {
                        hit = false;
                    } else {
                        item.rightHighlighted = GraphicsUtil.isInsideRect(px, py, item.rightArrowX, item.rightArrowY, item.arrowSprite.getFrameWidth(), item.arrowSprite.getFrameHeight());
                        hit = item.rightHighlighted;
                    }
                    if (!hit) {
                        return;
                    }
                }
                // The opposite flag is cleared before notifying, so only the pressed arrow stays
                // highlighted.
                this.leftHighlighted = false;
                if (this.listener != null) {
                    this.listener.onEvent(7, this);
                    return;
                }
                return;
            }
        }
        // Reached for key 15 or a left-arrow hit.
        this.rightHighlighted = false;
        if (this.listener != null) {
            this.listener.onEvent(6, this);
        }
    }

    protected final void paintContent(Graphics graphics, int offsetX, int offsetY) {
        Graphics graphics2 = graphics;
        super.paint(graphics2);
        // startX moves right from the content inset, past the text and then past the left arrow,
        // while totalWidth adds up those widths to size the count frame.
        int startX = this.posX + this.contentWidth;
        int startY = this.posY + this.contentHeight;
        int totalWidth = 0;
        int textHeight = 0;
        if (this.text != null) {
            this.needsRefresh = false;
            if (this.needsRefresh) {
                textHeight = 14;
                this.needsRefresh = false;
            }
            if (!this.needsRefresh) {
                // Text is vertically centred in height, drawn outlined with itemId unless itemId
                // is -1, in which case it is drawn plain.
                if (this.itemId != -1) {
                    textHeight = this.font.getHeight();
                    GraphicsUtil.drawOutlinedString(graphics2, this.text, startX, startY + ((this.height - textHeight) / 2), this.layer, this.itemId, 0);
                } else {
                    textHeight = this.font.getHeight();
                    GraphicsUtil.drawString(graphics2, this.text, startX, startY + ((this.height - textHeight) / 2), this.layer, 0);
                }
                int textWidth = this.font.stringWidth(this.text);
                startX += textWidth;
                totalWidth = 0 + textWidth;
            }
        }
        if (this.arrowSprite != null) {
            this.arrowSprite.drawFrameAlpha(graphics2, 0, startX, startY + ((this.height - this.arrowSprite.getFrameHeight()) / 2), 0, this.leftArrowFrame);
            totalWidth += this.arrowSprite.getFrameWidth();
            // onBoundsChanged hit-tests the left arrow against this recorded spot.
            this.leftArrowX = startX;
            this.leftArrowY = startY + ((this.height - this.arrowSprite.getFrameHeight()) / 2);
            if (this.leftHighlighted) {
                paintFlash(graphics2, startX, startY, this.arrowSprite.getFrameWidth(), this.arrowSprite.getFrameHeight());
            }
            startX += this.arrowSprite.getFrameWidth();
        }
        if (this.count > -1) {
            // The frame takes the width that is left over: with width 200, contentWidth 4, text 50
            // wide and arrow 16, totalWidth is 66 and the frame is 200-66-16-4-8 = 106 wide,
            // starting 5 px past the left arrow.
            Painter.drawFrame(graphics2, startX + 5, (startY + ((this.height - textHeight) / 2)) + 4, this.frameColors, (this.width - totalWidth) - this.arrowSprite.getFrameWidth() - this.contentWidth - 8, textHeight - 8);
            int tempW;
            // The count is centred at startX/2 + (width - countField.width)/2, and with empty text
            // it is shifted further by (startX - arrow width)/2 - 4.
            if (this.text.equals("")) {
                tempW = (startX - this.arrowSprite.getFrameWidth()) / 2;
                this.countField.setBounds((((startX / 2) + ((this.width - this.countField.width) / 2)) + tempW) - 4, startY + ((this.height - this.countField.height) / 2), 0, 0);
            } else {
                this.countField.setBounds((startX / 2) + ((this.width - this.countField.width) / 2), startY + ((this.height - this.countField.height) / 2), 0, 0);
            }
            this.countField.paint(graphics2);
        }
        if (this.arrowSprite != null) {
            // The drawn x comes from posX and width, not from startX, while the stored hit
            // position is computed from startX and totalWidth.
            this.arrowSprite.drawFrameAlpha(graphics2, 0, this.posX + ((this.width - this.arrowSprite.getFrameWidth()) - this.contentWidth), startY + ((this.height - this.arrowSprite.getFrameHeight()) / 2), 0, this.rightArrowFrame);
            this.rightArrowX = startX + ((this.width - totalWidth) - this.arrowSprite.getFrameWidth() - this.contentWidth);
            this.rightArrowY = startY + ((this.height - this.arrowSprite.getFrameHeight()) / 2);
            if (this.rightHighlighted) {
                paintFlash(graphics2, this.rightArrowX, this.rightArrowY, this.arrowSprite.getFrameWidth(), this.arrowSprite.getFrameHeight());
            }
        }
    }

    public final void destroy() {
        super.destroy();
        // After the sprite is released, references are nulled so the item holds nothing.
        GraphicsUtil.disposeSprite(this.arrowSprite);
        this.arrowSprite = null;
        this.text = null;
        this.countField = null;
    }

    public final void paint(Graphics graphics) {
        // paintContent positions everything from posX and posY.
        paintContent(graphics, 0, -1);
    }
}
