/*
 * Abstract base for on-screen widgets holding position, size, visibility, a bit set of flags and
 * an optional FrameDrawer skin that draws the frame. setSkinType creates the skin, whose margins
 * become contentWidth and contentHeight, and the skin is moved and resized whenever bounds change
 * or the widget paints. readFromStream fills a widget from a binary layout record, setting size
 * and bounds before the skin so the skin gets the final geometry. Subclasses hook in through
 * onLayout, paintContent, onBoundsChanged, onText and onToggle, which do nothing here.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class UiWidget
{
    public byte type;
    /**
     * Bit 4 selects the active skin look and bits 2 and 1024 come from layout bits;
     * applyStyleFlags adds one of 8, 16, 32, 64, 128, 256 or 512, plus 1.
     */
    protected int flags;
    public Font font;
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int layer;
    public int itemId;
    /**
     * Null when the widget is frameless; paintSkin creates a type -1 skin when flag 4 is set.
     */
    protected FrameDrawer skin;
    /**
     * Skin margins, or 0 with no skin.
     */
    public int contentWidth;
    public int contentHeight;
    public boolean visible;
    protected boolean selected;
    public MapListener listener;
    public int index;
    /**
     * Ids returned by getSlotId for codes 15, 16, 13 and 14; -1 means none.
     */
    public int leftImageId;
    public int rightImageId;
    public int upImageId;
    public int downImageId;
    /**
     * Calls left in which paintFlash draws its yellow outline.
     */
    protected int flashTicks;
    /**
     * paintFocus draws a border only when this is 0 or more and the widget is selected.
     */
    protected int clickGroup;
    protected int focusGroup;
    public boolean needsRefresh;
    
    /**
     * n is the skin type, applied after width, height and flags are set so a new skin gets this
     * size; position is still 0,0 then.
     */
    public UiWidget(final int width, final int height, final int flags, final int n) {
        this.flags = 0;
        this.font = Resources.smallFont;
        this.width = 50;
        this.height = 50;
        this.itemId = -1;
        this.listener = null;
        this.leftImageId = -1;
        this.rightImageId = -1;
        this.upImageId = -1;
        this.downImageId = -1;
        this.flashTicks = 0;
        this.clickGroup = -1;
        this.focusGroup = -1;
        this.needsRefresh = false;
        this.width = width;
        this.height = height;
        this.flags = flags;
        this.setSkinType(n);
        this.layer = 0;
        this.visible = true;
    }
    
    public void onLayout() {
    }
    
    /**
     * Subclasses relayout in onLayout; the skin is resized in setBounds, setSkinType or paintSkin,
     * not here.
     */
    public void setSize(final int width, final int height) {
        this.width = width;
        this.height = height;
        this.onLayout();
    }
    
    public final void setClickGroup(final int clickGroup) {
        this.clickGroup = clickGroup;
    }
    
    public final void setFocusGroup(final int focusGroup) {
        this.focusGroup = focusGroup;
    }
    
    /**
     * Only types 2, 3, 4 and 6 create a FrameDrawer, and only when none exists, so an existing
     * skin keeps its type. Type -1 always removes the skin; any other type leaves the current
     * skin, or lack of one, in place.
     */
    public void setSkinType(final int n) {
        switch (n) {
            case 2:
            case 3:
            case 4:
            case 6: {
                if (this.skin == null) {
                    this.skin = new FrameDrawer(n);
                    break;
                }
                break;
            }
        }
        if (this.skin == null || n == -1) {
            this.skin = null;
            this.contentWidth = 0;
            this.contentHeight = 0;
        }
        else {
            this.contentWidth = this.skin.getMarginX();
            this.contentHeight = this.skin.getMarginY();
            this.skin.setPosition(this.posX, this.posY);
            this.skin.setSize(this.width, this.height);
        }
    }
    
    /**
     * Maps the first matching style bit, tested from 0x200000 to 0x4000000 in the shown order, to
     * one flag; no match sets 512. For n = 0x400040 flags 16 and 1 are added. Bits are only set,
     * never cleared.
     */
    protected final void applyStyleFlags(final int n) {
        if ((n & 0x200000) != 0x0) {
            this.setFlag(8, true);
        }
        else if ((n & 0x400000) != 0x0) {
            this.setFlag(16, true);
        }
        else if ((n & 0x800000) != 0x0) {
            this.setFlag(32, true);
        }
        else if ((n & 0x1000000) != 0x0) {
            this.setFlag(128, true);
        }
        else if ((n & 0x2000000) != 0x0) {
            this.setFlag(256, true);
        }
        else if ((n & 0x4000000) != 0x0) {
            this.setFlag(64, true);
        }
        else {
            this.setFlag(512, true);
        }
        if ((n & 0x40) != 0x0) {
            this.setFlag(1, true);
        }
    }
    
    public final void setFlags(final int flags) {
        this.flags = flags;
    }
    
    public void setFlag(final int n, final boolean b) {
        if (b) {
            this.flags |= n;
        }
        else {
            this.flags &= ~n;
        }
    }
    
    /**
     * Draws three nested rounded outlines one pixel apart in different colors around the
     * rectangle.
     */
    public static void drawFocusBorder(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        GameController.getInstance();
        // Alternates 0 and 1 every three animation ticks, shifting the rings by a pixel so the
        // border pulses.
        final int n5 = GameController.animTick / 3 % 2;
        Painter.drawRoundOutline(graphics, n + 1 + n5, n2 + 1 + n5, n3 - 2 - (n5 << 1), n4 - 2 - (n5 << 1), 6, 16161222);
        Painter.drawRoundOutline(graphics, n + n5, n2 + n5, n3 - (n5 << 1), n4 - (n5 << 1), 6, 15597805);
        Painter.drawRoundOutline(graphics, n - 1 + n5, n2 - 1 + n5, n3 + 2 - (n5 << 1), n4 + 2 - (n5 << 1), 6, 6291552);
    }
    
    /**
     * Draws three red rectangles around the area, spread one pixel further out on alternate
     * three-tick phases.
     */
    public static void drawHighlight(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        GameController.getInstance();
        final int n5 = GameController.animTick / 3 % 2;
        Painter.drawOutline(graphics, n - 3 - n5, n2 - 3 - n5, n3 + 5 + (n5 << 1), n4 + 5 + (n5 << 1), 16711680);
        Painter.drawOutline(graphics, n - 2 - n5, n2 - 2 - n5, n3 + 3 + (n5 << 1), n4 + 3 + (n5 << 1), 16711680);
        Painter.drawOutline(graphics, n - 1 - n5, n2 - 1 - n5, n3 + 1 + (n5 << 1), n4 + 1 + (n5 << 1), 16711680);
    }
    
    /**
     * layer is replaced only when it differs from n; readFromStream passes -1 as n, so a stored
     * layer of -1 keeps the current layer.
     */
    public void setBounds(final int posX, final int posY, final int layer, final int n) {
        this.posX = posX;
        this.posY = posY;
        if (this.skin != null) {
            this.skin.setPosition(posX, posY);
            this.skin.setSize(this.width, this.height);
        }
        if (layer != n) {
            this.layer = layer;
        }
    }
    
    /**
     * Without a skin this does nothing, so this method sets flag 4 only on framed widgets.
     */
    public final void setActive(final boolean b) {
        if (this.skin != null) {
            this.setFlag(4, b);
        }
    }
    
    public void paint(final Graphics graphics) {
        this.paintSkin(graphics);
    }
    
    protected void paintContent(final Graphics graphics, final int n, final int n2) {
    }
    
    public void onBoundsChanged(final int n, final int n2, final int n3, final int n4) {
    }
    
    /**
     * 15 returns leftImageId, 16 rightImageId, 13 upImageId and 14 downImageId; any other code, or
     * an unset id, gives -1.
     */
    public int getSlotId(final int n) {
        int leftImageId = -1;
        if (n == 15 && this.leftImageId != -1) {
            leftImageId = this.leftImageId;
        }
        else if (n == 16 && this.rightImageId != -1) {
            leftImageId = this.rightImageId;
        }
        else if (n == 13 && this.upImageId != -1) {
            leftImageId = this.upImageId;
        }
        else if (n == 14 && this.downImageId != -1) {
            leftImageId = this.downImageId;
        }
        return leftImageId;
    }
    
    /**
     * Hiding also clears a running flash.
     */
    public void setVisible(final boolean visible) {
        this.visible = visible;
        if (!this.visible) {
            this.resetFlash();
        }
    }
    
    public final void setSelected(final boolean selected) {
        this.selected = selected;
    }
    
    public final boolean isSelected() {
        return this.selected;
    }
    
    /**
     * Releases the skin's images, then clears listener, skin and font.
     */
    public void destroy() {
        this.listener = null;
        if (this.skin != null) {
            this.skin.releaseImages();
        }
        this.skin = null;
        this.font = null;
    }
    
    public void setListener(final MapListener listener) {
        this.listener = listener;
    }
    
    /**
     * Flag 4 forces a skin, creating a type -1 FrameDrawer if needed, and marks it selected. The
     * skin is moved and resized on every paint, so direct changes to posX or width still show.
     */
    public void paintSkin(final Graphics graphics) {
        if ((this.flags & 0x4) != 0x0) {
            if (this.skin == null) {
                this.skin = new FrameDrawer(-1);
            }
            this.skin.selected = true;
        }
        else if (this.skin != null) {
            this.skin.selected = false;
        }
        if (this.skin != null) {
            this.skin.setPosition(this.posX, this.posY);
            this.skin.setSize(this.width, this.height);
            this.skin.paint(graphics);
        }
    }
    
    public final void paintFocus(final Graphics graphics, final int n, final int n2) {
        if (this.clickGroup > -1 && this.selected) {
            drawFocusBorder(graphics, this.posX - 2, this.posY - 2, n + 4, n2 + 4);
        }
    }
    
    /**
     * Hidden widgets never report a hit.
     */
    public boolean containsPoint(final int n, final int n2) {
        return GraphicsUtil.isInsideRect(n, n2, this.posX, this.posY, this.width, this.height) && this.visible;
    }
    
    /**
     * While ticks remain, draws a yellow rectangle, counts one tick down and returns true. After
     * setFlashTicks(3) it draws on three calls and returns false from the fourth.
     */
    public final boolean paintFlash(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        if (this.flashTicks > 0) {
            graphics.setColor(16776960);
            graphics.drawRect(n, n2, n3, n4);
            --this.flashTicks;
            if (this.flashTicks < 0) {
                this.resetFlash();
                return false;
            }
            return true;
        }
        else {
            return false;
        }
    }
    
    public final void setFlashTicks(final int flashTicks) {
        this.flashTicks = flashTicks;
    }
    
    public void resetFlash() {
        this.flashTicks = 0;
    }
    
    /**
     * Reads one record in fixed order: four image ids, x, y, width, height, layer, item id, a
     * '_'-separated list of skin values and a bit word. setSize runs before setBounds so onLayout
     * sees the new size, and a value that isn't an integer throws NumberFormatException.
     */
    public static void readFromStream(final UiWidget uiWidget, final int n, final byte type, final DataInputStream dataInputStream) throws IOException {
        uiWidget.leftImageId = dataInputStream.readInt();
        uiWidget.rightImageId = dataInputStream.readInt();
        uiWidget.upImageId = dataInputStream.readInt();
        uiWidget.downImageId = dataInputStream.readInt();
        final int int1 = dataInputStream.readInt();
        final int int2 = dataInputStream.readInt();
        final int int3 = dataInputStream.readInt();
        final int int4 = dataInputStream.readInt();
        final int int5 = dataInputStream.readInt();
        final int int6 = dataInputStream.readInt();
        final String[] splitString = GraphicsUtil.splitString(dataInputStream.readUTF(), "_");
        final int int7 = dataInputStream.readInt();
        uiWidget.font = Resources.smallFont;
        uiWidget.itemId = int6;
        uiWidget.index = n;
        uiWidget.type = type;
        uiWidget.setSize(int3, int4);
        uiWidget.setBounds(int1, int2, int5, -1);
        // The lowest tested bit wins, so a word with both 0x400 and 0x2000 gives type 2; types 0,
        // 1 and 5 create no skin in setSkinType.
        int skinType = -1;
        if ((int7 & 0x4) != 0x0) {
            skinType = 0;
        }
        else if ((int7 & 0x200) != 0x0) {
            skinType = 1;
        }
        else if ((int7 & 0x400) != 0x0) {
            skinType = 2;
        }
        else if ((int7 & 0x800) != 0x0) {
            skinType = 3;
        }
        else if ((int7 & 0x2000) != 0x0) {
            skinType = 4;
        }
        else if ((int7 & 0x4000) != 0x0) {
            skinType = 5;
        }
        else if ((int7 & 0x100000) != 0x0) {
            skinType = 6;
        }
        uiWidget.setSkinType(skinType);
        // Bit 0x2 decides visibility; clear means hidden.
        if ((int7 & 0x2) != 0x0) {
            uiWidget.setVisible(true);
        }
        else {
            uiWidget.setVisible(false);
        }
        if ((int7 & 0x10000000) == 0x0) {
            uiWidget.needsRefresh = false;
        }
        uiWidget.needsRefresh = false;
        // Bit 0x20 sets or clears flag 2, while bits 0x40 and 0x80 can only add flags 4 and 1024.
        if ((int7 & 0x20) != 0x0) {
            uiWidget.setFlag(2, true);
        }
        else {
            uiWidget.setFlag(2, false);
        }
        if ((int7 & 0x40) != 0x0) {
            uiWidget.setFlag(4, true);
        }
        if ((int7 & 0x80) != 0x0) {
            uiWidget.setFlag(1024, true);
        }
        // Values are applied after setSkinType so they reach a newly created skin.
        final int[] array = new int[splitString.length];
        for (int i = 0; i < array.length; ++i) {
            array[i] = Integer.parseInt(splitString[i]);
        }
        uiWidget.setSkinValues(array);
    }
    
    public void onText(final String s) {
    }
    
    public void onToggle(final boolean b) {
    }
    
    /**
     * Copies values into the skin palette by index; -1 keeps the existing entry, values past the
     * palette length are ignored, and with no skin nothing changes.
     */
    public void setSkinValues(final int[] array) {
        if (this.skin != null) {
            final int[] array2 = array;
            final FrameDrawer frameDrawer = this.skin;
            final FrameDrawer frameDrawer2 = frameDrawer;
            for (int i = 0; i < array2.length; ++i) {
                if (i < frameDrawer2.palette.length && array2[i] != -1) {
                    frameDrawer2.palette[i] = array2[i];
                }
            }
        }
    }
    
    /**
     * Maps 1 to 2 and 2 to 3; every other value gives 0.
     */
    public static int mapLayoutMode(final int n) {
        int n2 = 0;
        if (n == 1) {
            n2 = 2;
        }
        else if (n == 2) {
            n2 = 3;
        }
        return n2;
    }
    
    /**
     * Picks a code from the first set bit in the order 0x80, 0x20, 0x8, 0x10, 0x100, 0x40,
     * returning 3 when none is set. Bits 0x28 give 24 because 0x20 is tested before 0x8.
     */
    public static int flagsToFontStyle(final int n) {
        int n2 = 3;
        if ((n & 0x80) != 0x0) {
            n2 = 36;
        }
        else if ((n & 0x20) != 0x0) {
            n2 = 24;
        }
        else if ((n & 0x8) != 0x0) {
            n2 = 17;
        }
        else if ((n & 0x10) != 0x0) {
            n2 = 20;
        }
        else if ((n & 0x100) != 0x0) {
            n2 = 40;
        }
        else if ((n & 0x40) != 0x0) {
            n2 = 33;
        }
        return n2;
    }
}
