/*
 * Draws a number string with glyphs cut from a sprite strip of equal-width frames, not with a
 * font. setText measures the width and, when flag 1 is set, resizes the widget to fit. paint walks
 * the string and clips each glyph to one frame. load reads the widget from a stream, maps its
 * style bits to a sprite-selection flag, and then loads the sprite and the text in that order,
 * because setText measures with the sprite.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 一个文本，使用类似计分板上的效果
 * +号：ICON_10，-号：ICON_11，/号：ICON_12，%号：ICON_13
 * 可以通过添加 0x00010000 到 0x00200000 的 flags 来选择数字图片。
 */
public final class NumberLabel extends UiWidget {
    
    private byte style = 0;
    private String text;
    /**
     * Strip of glyph frames side by side; frame k starts k frame widths from the left edge.
     */
    private SpriteImage font2;
    /**
     * Pixel width from setText: 3 for each comma and one frame width for every other character.
     */
    private int textWidth;
    
    public NumberLabel(int x, int y, int size, int w, int h) {
        super(0, 0, w, h);
        // Flag 1 makes setText size the widget, and the sprite is loaded first because setText
        // measures with it.
        this.flags |= 1;
        this.updateFont();
        this.setText("0");
        this.type = 6;
    }
    
    /**
     * Releases any earlier sprite, then loads the one for the first set bit from 0x20000 upward.
     * If 0x10000 is set, or none of the bits is, the default sprite is loaded.
     */
    private void updateFont() {
        if (this.font2 != null) {
            SpriteImage.release(this.font2.getName());
            this.font2 = null;
        }
        if ((this.flags & 0x10000) == 0) {
            if ((this.flags & 0x20000) != 0) {
                this.font2 = SpriteImage.loadIconTyped(315, 12);
                return;
            }
            if ((this.flags & 0x40000) != 0) {
                this.font2 = SpriteImage.loadIconTyped(325, 10);
                return;
            }
            if ((this.flags & 0x80000) != 0) {
                this.font2 = SpriteImage.loadIconTyped(335, 12);
                return;
            }
            if ((this.flags & 0x100000) != 0) {
                this.font2 = SpriteImage.loadIconTyped(365, 12);
                return;
            }
            if ((this.flags & 0x200000) != 0) {
                this.font2 = SpriteImage.loadIconTyped(375, 12);
                return;
            }
        }
        this.font2 = SpriteImage.loadIconTyped(305, 12);
    }
    
    public final void setText(String s) {
        this.text = s;
        // Empty text shows as "0". For example, "1,234" with 10-pixel frames measures 4×10 + 3 =
        // 43.
        if (this.text.compareTo("") == 0) {
            this.text = "0";
        }
        this.text.length();
        String str = this.text;
        NumberLabel numberLabel = this;
        int w = 0;
        int i = 0;
        for (int len = str.length(); i < len; i++) {
            char b = str.charAt(i);
            if (b == ',') {
                w += 3;
            } else {
                w += numberLabel.charWidth();
            }
        }
        this.textWidth = w;
        if ((this.flags & 1) != 0) {
            // The content padding is added on both sides of each axis.
            this.width = this.textWidth + (this.contentWidth << 1);
            this.height = this.font2.getFrameHeight() + (this.contentWidth << 1);
        }
    }
    
    private int charWidth() {
        return this.font2.getFrameWidth();
    }
    
    public final void paint(Graphics g) {
        super.paint(g);
        int x;
        int y = x = 0;
        int w = this.textWidth;
        // Starts at the padded position. Flag 8 centers the text on posX, 0x20 ends it at posX,
        // and 0x200 centers it on both axes. Characters other than digits, + - / % and comma are
        // skipped without advancing x.
        x = this.posX + this.contentWidth;
        y = this.posY + this.contentHeight;
        if ((this.flags & 8) != 0) {
            x = this.posX - (this.textWidth >> 1);
        } else if ((this.flags & 0x20) != 0) {
            x = this.posX - w;
        } else if ((this.flags & 0x200) != 0) {
            x = this.posX - (this.textWidth >> 1);
            y = this.posY - (this.height >> 1);
        }
        int i = 0;
        for (int len = this.text.length(); i < len; i++) {
            char b = this.text.charAt(i);
            if (b == '+') {
                x = this.drawDigit(g, x, y, 10);
            } else if (b == '-') {
                x = this.drawDigit(g, x, y, 11);
            } else if (b == '/') {
                // With the 0x80000 sprite, '/' and '%' use frames 10 and 11 instead of 12 and 13.
                x = this.drawDigit(g, x, y, (this.flags & 0x80000) != 0 ? 10 : 12);
            } else if (b == '%') {
                x = this.drawDigit(g, x, y, (this.flags & 0x80000) != 0 ? 11 : 13);
            } else if (b == ',') {
                g.drawString(",", x, y - 3, 0);
                x += 3;
            } else if (b >= '0' && b <= '9') {
                x = this.drawDigit(g, x, y, b - 48);
            }
        }
        // drawDigit narrows the clip for each glyph, so it is reset once at the end.
        GraphicsUtil.resetClipToScreen(g);
    }
    
    /**
     * Clips to one frame at x and draws the whole strip shifted left by digit frames, so only that
     * frame shows. For example, width 8 and digit 3 draws the strip at x−24. Returns the x for the
     * next glyph.
     */
    private int drawDigit(Graphics g, int x, int y, int digit) {
        int w = this.charWidth();
        g.setClip(x, y, w, this.height);
        this.font2.drawWithAlpha(g, x - w * digit, y, 0);
        return x + w;
    }
    
    public final void onBoundsChanged(int x, int y, int w, int h) {
    }
    
    public final void destroy() {
        super.destroy();
        if (this.font2 != null) {
            SpriteImage.release(this.font2.getName());
            this.font2 = null;
            this.text = null;
        }
    }
    
    public static UiWidget load(int componentId, byte type, DataInputStream dis) throws IOException {
        NumberLabel numberLabel = new NumberLabel(0, 0, 0, 0, -1);
        readFromStream(numberLabel, componentId, type, dis);
        String text = dis.readUTF();
        int flags = dis.readInt();
        // The first set bit from 1 to 256 picks one sprite flag: 64 maps like 32, 128 like 8, and
        // 256 like 16. updateFont must run after setFlag and before setText.
        numberLabel.applyStyleFlags(flags);
        if ((flags & 1) != 0) {
            numberLabel.setFlag(65536, true);
        } else if ((flags & 2) != 0) {
            numberLabel.setFlag(131072, true);
        } else if ((flags & 4) != 0) {
            numberLabel.setFlag(262144, true);
        } else if ((flags & 8) != 0) {
            numberLabel.setFlag(524288, true);
        } else if ((flags & 16) != 0) {
            numberLabel.setFlag(1048576, true);
        } else if ((flags & 32) != 0) {
            numberLabel.setFlag(2097152, true);
        } else if ((flags & 64) != 0) {
            numberLabel.setFlag(2097152, true);
        } else if ((flags & 128) != 0) {
            numberLabel.setFlag(524288, true);
        } else if ((flags & 256) != 0) {
            numberLabel.setFlag(1048576, true);
        }
        numberLabel.updateFont();
        numberLabel.setText(text);
        numberLabel.onLayout();
        return numberLabel;
    }
}
