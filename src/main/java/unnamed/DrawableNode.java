/*
 * Abstract base for items chained in a doubly linked list through next and prev, with a position,
 * a size and a kind byte; paint draws nothing unless overridden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class DrawableNode
{
    public DrawableNode next;
    public DrawableNode prev;
    public int posY;
    public int posX;
    int width;
    int height;
    public byte kind;
    
    public int getWidth() {
        return this.width;
    }
    
    public int getHeight() {
        return this.height;
    }
    
    public void paint(final Graphics graphics) {
    }
}
