package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list of text lines, each rendered as an RichTextLayout (pre-rendered rich text).
 * <p>
 * Lines containing the token "(!)" are split in two at the token, and the
 * line layout changes around those parts.
 */
public final class TextListView extends UiWidget {

    /**
     * Pre-rendered images for each text line (RichTextLayout rich-text renderer).
     */
    private RichTextLayout[] lines;

    /**
     * Buffer of the text parts (lines with "(!)" split into two parts).
     */
    private ObjectList lineBuffer;

    /**
     * Creates a new text list view at the given position.
     *
     * @param x screen X position
     * @param y screen Y position
     * @param w width in pixels
     * @param h height in pixels
     */
    public TextListView(int x, int y, int w, int h) {
        // The constructor arguments w and h are not stored here.
        super(x, y, 0, -1);
        this.lineBuffer = new ObjectList();
        super.type = 16;
    }

    public final void onLayout() {
    }

    /**
     * Sets the text lines, splitting those with "(!)" and rendering each part to an image.
     * The token starts the second part of a split line.
     *
     * @param lines raw text lines to render
     */
    public final void setLines(String[] lines) {
        String token = "(!)";
        this.lineBuffer.clear();
        for (int i = 0; i < lines.length; i++) {
            // A line with the token is split into two entries: the text before the token, and the
            // rest starting with the token itself.
            if (lines[i].indexOf(token) != -1) {
                String src = lines[i];
                // The loop body runs only once, because j jumps past the end of the string after
                // the first pass.
                for (int j = 0; j < src.length(); j += src.length()) {
                    int idx = src.indexOf(token, j);
                    this.lineBuffer.add(src.substring(0, idx)); // before token
                    this.lineBuffer.add(src.substring(idx, src.length())); // from token to end
                    j++;
                }
            } else {
                this.lineBuffer.add(lines[i]);
            }
        }
        this.lines = new RichTextLayout[this.lineBuffer.size()];
        for (int i = 0; i < this.lineBuffer.size(); i++) {
            this.lines[i] = RichTextLayout.createWithOptions((String) this.lineBuffer.get(i), -1, true);
            // The scroll distance is the overflow beyond the view width, and it is set before the
            // width is clamped.
            this.lines[i].startAnimation(this.lines[i].getWidth() - width);
            this.lines[i].setWidth(width);
        }
    }

    /**
     * Renders all text lines, advancing the line position around "(!)" boundaries.
     */
    protected final void paintContent(Graphics g, int param1, int param2) {
        int offsetX = 0;
        // The names are swapped: yPos holds the X origin and xPos holds the running Y.
        int yPos = super.posX;
        int xPos = super.posY;

        for (int i = 0; i < this.lines.length; i++) {
            if (this.lines[i] != null) {
                if (i + 1 < this.lines.length) {
                    // More lines after this one
                    if (i != 0 && ((String) this.lineBuffer.get(i + 1)).indexOf("(!)") != -1) {
                        xPos = xPos + this.lines[i].getHeight2();
                    } else if (i > 0 && ((String) this.lineBuffer.get(i)).indexOf("(!)") == -1) {
                        xPos = xPos + this.lines[i].getHeight2();
                    }
                    // Every line except the last is shifted 16 pixels right; the last keeps the
                    // offset set by the earlier lines.
                    offsetX = 16;
                } else if (i > 0 && ((String) this.lineBuffer.get(i - 1)).indexOf("(!)") != -1) {
                    // Previous line had control token
                    xPos = xPos + this.lines[i].getHeight2();
                } else if (i > 0 && ((String) this.lineBuffer.get(i)).indexOf("(!)") == -1) {
                    xPos = xPos + this.lines[i].getHeight2();
                }

                this.lines[i].draw(g, yPos - 12 + offsetX, xPos, super.itemId,
                        -1);
            }
        }

        paintFlash(g, super.posX, super.posY, width, height);
    }

    public final void paint(Graphics g) {
        paintContent(g, 0, -1);
    }

    /**
     * Notifies the listener with command 0 on key 17 or a touch inside the bounds.
     */
    public final void onBoundsChanged(int p1, int p2, int x, int y) {
        // Key code 17 and a touch inside the bounds both trigger action 0.
        if (p2 == 17 || containsPoint(x, y)) {
            if (listener != null) {
                listener.onEvent(0, this);
            }
        }
    }

    /**
     * Releases all line images and clears the buffer.
     */
    public final void destroy() {
        super.destroy();
        if (this.lines != null) {
            for (int i = 0; i < this.lines.length; i++) {
                if (this.lines[i] != null) {
                    this.lines[i].release();
                    this.lines[i] = null;
                }
            }
        }
        this.lines = null;
        if (this.lineBuffer != null) {
            this.lineBuffer.clear();
        }
    }
}
