/*
 * Provides static drawing helpers on MIDP Graphics: tiled translucent panels, gradient progress
 * bars, sprite-based horizontal and vertical strips, outlines, dots and a rounded multi-color
 * frame, plus a string splitter. Most helpers only set the color and draw, so each call leaves the
 * Graphics color changed for the caller. The only state shared between calls is the cached
 * translucent tile used by the tiled panel methods. Colors come either from the two color tables
 * or from the caller as plain RGB ints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Utility methods for common GUI drawing primitives.
 */
public final class Painter implements Resources {
    /**
     * Color table read by index; drawBorderedTiledPanel uses entry 13 for its rounded border.
     */
    public static int[] palette = new int[]{10506807, 9780774, 14845786,
            14987903, 8208685, 12418642, 13464133, 16769457, 14258795,
            12938567, 15846297, 8865305, 15597805, 16705226, 8405278};

    /**
     * Draws a tiled panel background with a border and the default color.
     */
    public static void drawTiledPanel(Graphics g, int x, int y, int w, int h) {
        // Delegates with the border switched on and a fixed tint.
        drawBorderedTiledPanel(g, x, y, w, h, true, 3355443);
    }

    /**
     * Translucent tile shared by every tiled panel, created lazily on first use and never rebuilt.
     */
    private static Image tileImage = null;
    /**
     * Opacity on a 0 to 10 scale; 8 gives alpha 8 * 255 / 10 = 204.
     */
    private static int tileOpacity = 8;

    /**
     * Draws a tiled panel with optional border.
     */
    public static void drawBorderedTiledPanel(Graphics g, int x, int y,
                                              int w, int h, boolean draw, int color) {

        {
            // The translucent tile is built once, with the first color passed in
            if (tileImage == null) {
                // The tile is 10 px wide and one font line tall, so each panel row is drawn in
                // steps of the font height.
                int heightTemp = Resources.fontHeight;
                int alphaTemp = tileOpacity;
                int colorTemp = color;
                int transparency = 10;
                if (alphaTemp < 0) {
                    alphaTemp = 0;
                } else if (alphaTemp > transparency) {
                    alphaTemp = transparency;
                }
                int just = 10, heightJust = heightTemp;
                int[] rgbData = new int[just * heightJust];
                // The shift binds after the multiply and divide, so alpha 204 lands in the top
                // byte while all RGB bits stay set.
                int colorARGB = (alphaTemp * 255 / transparency << 24) | 0xFFFFFF;
                if (colorTemp != -1) {
                    // ANDing with the caller color keeps the alpha byte and takes the RGB from the
                    // color; with -1 the tile stays white.
                    colorARGB &= 0xFF000000 | colorTemp;
                }
                for (int i = 0; i < rgbData.length; i++) {
                    rgbData[i] = 0xFFFFFFFF;
                    rgbData[i] &= colorARGB;
                }
                // The last argument makes the alpha byte of each pixel count when the tile is
                // drawn.
                tileImage = Image.createRGBImage(rgbData, just,
                        heightJust, true);
            }
        }
        int tileH = 0;
        int rh = 0;
        while (tileH < h) {
            // The last row is cut to fit: with h 25 and a 12 px tile, rows are 12, 12 and then 12
            // - (36 - 25) = 1 px.
            if (tileH + tileImage.getHeight() > h) {
                rh = tileImage.getHeight()
                        - (tileH + tileImage.getHeight() - h);
            } else {
                rh = tileImage.getHeight();
            }
            int tileW = tileImage.getWidth();
            if (w > tileW) {
                // Full tiles across, then one partial tile: w 25 with a 10 px tile draws at x and
                // x + 10, then a 5 px piece at x + 20.
                for (int i = 0; i < w / tileW; i++) {
                    GraphicsUtil
                            .drawImageRegion(g, tileImage, 0, 0, tileW, rh, 0, // Transformation
                                    // 0
                                    x + i * tileW, y + tileH, 20);
                }
                if (w % tileW > 0) {
                    GraphicsUtil.drawImageRegion(g, tileImage, 0, 0, w % tileW, rh,
                            0, // Transformation 0
                            x + w / tileW * tileW, y + tileH, 20);
                }
            } else {
                // A panel no wider than one tile draws just the first w pixels of it.
                GraphicsUtil.drawImageRegion(g, tileImage, 0, 0, w, rh, 0, x, y
                        + tileH, 20);
            }
            tileH += tileImage.getHeight();
        }

        if (draw) {
            g.setColor(palette[13]);
            // Width and height minus 1 keep the outline inside the w by h area.
            g.drawRoundRect(x, y, w - 1, h - 1, 5, 5);
        }
    }

    /**
     * Draws a progress bar with gradient fill.
     */
    public static void drawProgressBar(Graphics g, int x, int y, int width,
                                       int height, int value, int max, int topColor,
                                       int bottomColor, int borderColor) {
        // The value is clamped into 0..max before scaling.
        if (value <= 0) {
            value = 0;
        }
        if (value >= max) {
            value = max;
        }
        // Long math keeps the product from overflowing; value 30, max 120, width 80 gives 30 *
        // 8000 / 120 / 100 = 20 px. A max of 0 is divided as 1.
        int finalWidth = (int) ((long) value * (width * 100) / (long) (max > 0
                ? max
                : 1) / 100L);
        // Nothing is drawn, not even the border, when the fill rounds to zero.
        if (finalWidth <= 0) {
            return;
        }
        g.setColor(borderColor);
        g.drawRect(x, y, finalWidth, height - 1);
        // Bars at least 5 px tall get a light top line, a two-row fill and a border-colored line
        // at row 4; shorter bars are filled solid.
        if (height >= 5) {
            g.setColor(topColor);
            g.drawLine(x + 1, y + 1, x + finalWidth - 1, y + 1);
            g.setColor(bottomColor);
            g.fillRect(x + 1, y + 2, finalWidth - 1, 2);
            g.setColor(borderColor);
            g.drawLine(x + 1, y + 4, x + finalWidth - 1, y + 4);
        } else {
            g.setColor(bottomColor);
            g.fillRect(x + 1, y, finalWidth - 1, height);
        }
    }

    /**
     * Draws a horizontal bar from a sprite, stretching its middle and mirroring it for the right end.
     */
    public static void drawSpriteRowCentered(Graphics g, SpriteImage sprite, int x, int y, int width) {
        int sw = sprite.getFrameWidth();
        int sh = sprite.getFrameHeight();
        // The middle is built from the right half of the frame: with sw 16 and width 64, six 8 px
        // pieces start at x + 16, stepping by 8, and the min keeps the last one at x + 48.
        int xOffset = sw / 2;
        for (int count = 0; count < (width - sw) / xOffset; count++) {
            int drawX = Math.min(x + sw + count * xOffset, x + width - sw);
            sprite.drawRegion(g, sw - xOffset, 0, xOffset, sh, drawX, y, 20,
                    0);
        }
        // Anchor 24 is top-right, so this right cap ends exactly at x + width.
        sprite.drawRegion(g, 0, 0, sw, sh, x + width, y, 24, 2);
        // The left cap is drawn last, on top of any middle piece under it.
        sprite.drawRegion(g, 0, 0, sw, sh, x, y, 20, 0);
    }

    /**
     * Draws a rectangular outline.
     */
    public static void drawOutline(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        // MIDP drawRect covers w + 1 by h + 1 pixels.
        g.drawRect(x, y, w, h);
    }

    /**
     * Draws a rounded outline.
     */
    public static void drawRoundOutline(Graphics g, int x, int y, int w, int h, int unused, int color) {
        g.setColor(color);
        g.drawRoundRect(x, y, w, h, 6, 6);
    }

    /**
     * Draws text label with outline.
     */
    public static final void drawLabel(Graphics g, String text, int x, int y, byte bgId, byte fgId, int anchor) {
        // Colors always come from color-table entries 1 and 2 and the text is always anchored
        // top-left (20).
        GraphicsUtil.drawOutlinedString(g, text, x, y, paletteColor((byte) 1),
                paletteColor((byte) 2), 20);
    }

    /**
     * Draws title text right-aligned at x 235.
     */
    public static void drawTitle(Graphics g, String title, int x, int y, int color, int unused) {
        g.setFont(Resources.smallFont);
        g.setColor(color);
        // Anchor 24 is top-right, so the title ends at x 235.
        g.drawString(title, 235, y, 24);
    }

    /**
     * Draws outlined text.
     */
    public static final void drawText(Graphics g, String s, int x, int y, int outColor, int inColor, int anchor) {
        // The anchor is always 20, top-left.
        GraphicsUtil.drawOutlinedString(g, s, x, y, outColor, inColor, 20);
    }

    /**
     * Draws a small colored dot.
     */
    public static void drawDot(Graphics g, int x, int y, int unused1, int unused2, int unused3, int unused4, byte colorIndex) {
        g.setColor(paletteColor(colorIndex));
        // A 4 by 4 circle whose bounding box starts at x, y.
        g.fillArc(x, y, 4, 4, 0, 360);
    }

    /**
     * Fills a full ellipse.
     */
    public static void fillCircle(Graphics g, int x, int y, int w, int h, int startAngle, int arcAngle, int color) {
        g.setColor(color);
        g.fillArc(x, y, w, h, 0, 360);
    }

    /**
     * Fills a solid rectangle.
     */
    public static void fillRectangle(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /**
     * Gets a color from the palette by index.
     */
    public static int paletteColor(byte index) {
        // Indices at or past the end of the table fall back to entry 15.
        if (index >= Resources.colorPalette.length) {
            return Resources.colorPalette[15];
        }
        return Resources.colorPalette[index];
    }

    /**
     * Splits a string into parts using a delimiter.
     */
    public static final String[] splitString(String src, String delim) {
        if (src == null) {
            return null;
        }
        ObjectList result = new ObjectList();
        // Example: "a,b,,c," split on "," yields "a", "b", "", "c"; inner empty parts are kept, a
        // trailing empty part is not.
        for (; ; ) {
            int pos = src.indexOf(delim);
            if (pos == -1) {
                break;
            }
            int delimLen = delim.length();
            result.add(src.substring(0, pos));
            src = src.substring(pos + delimLen, src.length());
        }
        // A null source returns null instead of an array; a source with no delimiter yields a
        // one-element array unless it is empty.
        if (src != null && !src.equals("")) {
            result.add(src);
        }
        String[] parts = new String[result.size()];
        result.copyTo(parts);
        return parts;
    }

    /**
     * Draws horizontal tiled sprite images.
     */
    public static void drawHorizontalTiles(Graphics g, SpriteImage sprite, int x, int y, int width, int flags) {
        int sw = sprite.getFrameWidth();
        int sh = sprite.getFrameHeight();
        // Example: width 40 and sw 16 draw full frames at x and x + 16, then a full frame at x +
        // 24 so its right edge meets x + 40.
        for (int count = 0; count < width / sw; count++) {
            sprite.drawFrame(g, 0, x + count * sw, y, flags);
            if (count + 1 >= width / sw) {
                int dx = width - (count + 1) * sw;
                if (dx <= 0) {
                    break;
                }
                sprite.drawRegion(g, 0, 0, sw, sh, x + (count + 1) * sw - (sw - dx), y, 20, flags);
                break;
            }
        }
        // Widths smaller than one frame skip the loop and draw only the first width pixels.
        if (width > 0 && width < sw) {
            sprite.drawRegion(g, 0, 0, width, sh, x, y, 20, flags);
        }
    }

    /**
     * Draws vertical tiled sprite images.
     */
    public static void drawVerticalTiles(Graphics g, SpriteImage sprite, int x, int y, int height, int flags) {
        int sw = sprite.getFrameWidth();
        int sh = sprite.getFrameHeight();
        // Same scheme as the horizontal version but stepping down; the last frame is shifted up so
        // its bottom meets y + height.
        for (int count = 0; count < height / sh; count++) {
            sprite.drawFrame(g, 0, x, y + count * sh, flags);
            if (count + 1 >= height / sh) {
                int dy = height - (count + 1) * sh;
                if (dy <= 0) {
                    break;
                }
                sprite.drawRegion(g, 0, 0, sw, sh, x, y + (count + 1) * sh - (sh - dy), 20, flags);
                break;
            }
        }
        if (height > 0 && height < sh) {
            sprite.drawRegion(g, 0, 0, sw, height, x, y, 20, flags);
        }
    }

    /**
     * Draws a rounded frame with a border.
     */
    public static void drawFrame(Graphics g, int x, int y, int[] colors, int width, int height) {
        // At least 7 px is needed because the side strips are height - 7 tall.
        if (colors == null || height < 7) {
            return;
        }
        // Each color is optional; with fewer entries the earlier color stays in use.
        if (colors.length > 0) {
            g.setColor(colors[0]);
        }
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        if (colors.length > 1) {
            g.setColor(colors[1]);
        }
        // The outer outline: the top edge inset 3 px, two-pixel corner steps and single pixels on
        // the sides at row 3.
        g.fillRect(x + 3, y, width - 6, 1);
        g.fillRect(x + 1, y + 1, 2, 1);
        g.fillRect(x + width - 3, y + 1, 2, 1);
        g.fillRect(x, y + 3, 1, 1);
        g.fillRect(x + width - 1, y + 3, 1, 1);
        if (colors.length > 2) {
            g.setColor(colors[2]);
        }
        // The inner line runs one row below the outer one and continues down both sides.
        g.fillRect(x + 3, y + 1, width - 6, 1);
        g.fillRect(x + 1, y + 2, 2, 1);
        g.fillRect(x + width - 3, y + 2, 2, 1);
        g.fillRect(x, y + 4, 1, height - 7);
        g.fillRect(x + width - 1, y + 4, 1, height - 7);
        // The bottom corners and edge are added only with four or more entries, in the color
        // currently set.
        if (colors.length > 3) {
            g.fillRect(x + 1, y + height - 2, 2, 1);
            g.fillRect(x + width - 3, y + height - 2, 2, 1);
            g.fillRect(x + 3, y + height - 1, width - 6, 1);
        }
    }
}
