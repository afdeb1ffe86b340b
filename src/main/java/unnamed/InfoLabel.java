/*
 * Shows one line of text inside a widget, placed by alignment flag bits. setText stores the text,
 * resizes the widget to fit it when flag 1 is set, then calls layoutText to recompute the text
 * offsets. paintContent draws the text at the widget position plus the content inset plus those
 * offsets. readFrom builds a label from a stream: base fields, a UTF string, an int of style
 * flags, then the text. A click (keyCode 17 or a point inside the widget) sends event 0 to the
 * listener.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class InfoLabel extends UiWidget {
   public String text = "";
   private int textX;
   private int textY;

   /**
    * The base widget is always built with 0, 0, 0, -1, and the type is set to 3.
    */
   private InfoLabel(int x, int y, int width, int height) {
      super(0, 0, 0, -1);
      this.type = 3;
   }

   public final void onLayout() {
   }

   /**
    * Alignment bits change where the text sits, so the offsets are recomputed after every flag
    * change.
    */
   public final void setFlag(int flag, boolean enabled) {
      super.setFlag(flag, enabled);
      this.layoutText();
   }

   /**
    * With flag 1 clear, offsets go from the top-left of the inner area toward the free space. Only
    * the first matching bit applies, in the order 512 (center both), 32 (right), 8 (center
    * horizontally), 128 (bottom), 256 (bottom-right), 64 (bottom-center). For example, width 120
    * and contentWidth 10 give innerWidth 100; a text 40 wide with flag 8 gets textX (100-40)/2 =
    * 30.
    */
   private void layoutText() {
      this.textX = 0;
      this.textY = 0;
      int innerWidth = this.width - (this.contentWidth << 1);
      int innerHeight = this.height - (this.contentHeight << 1);
      if((this.flags & 1) == 0) {
         if((this.flags & 512) != 0) {
            this.textX = (innerWidth - this.textWidth()) / 2;
            this.textY = (innerHeight - (this.needsRefresh?14:this.font.getHeight())) / 2;
         } else if((this.flags & 32) != 0) {
            this.textX = innerWidth - this.textWidth();
         } else if((this.flags & 8) != 0) {
            this.textX = (innerWidth - this.textWidth()) / 2;
         } else if((this.flags & 128) != 0) {
            this.textY = innerHeight;
         } else if((this.flags & 256) != 0) {
            this.textX = innerWidth - this.textWidth();
            this.textY = innerHeight;
         } else if((this.flags & 64) != 0) {
            this.textX = (innerWidth - this.textWidth()) / 2;
            this.textY = innerHeight;
         }
      } else if((this.flags & 512) != 0) {
         this.textX = -innerWidth / 2;
         this.textY = -innerHeight / 2;
      } else if((this.flags & 32) != 0) {
         this.textX = -innerWidth;
      } else if((this.flags & 8) != 0) {
         this.textX = -innerWidth / 2;
      } else if((this.flags & 128) != 0) {
         this.textY = -innerHeight;
      } else if((this.flags & 256) != 0) {
         this.textX = -innerWidth;
         this.textY = -innerHeight;
      } else if((this.flags & 64) != 0) {
         this.textX = -innerWidth / 2;
         this.textY = -innerHeight;
      }

   }

   /**
    * With needsRefresh set, the width is estimated as GraphicsUtil.getCurrentIndex() per character
    * instead of being measured with the font.
    */
   private int textWidth() {
      return this.needsRefresh?GraphicsUtil.getCurrentIndex() * this.text.length():this.font.stringWidth(this.text);
   }

   public final void setText(String text) {
      this.text = text;
      if(this.needsRefresh) {
         this.needsRefresh = false;
      }

      // Flag 1 sizes the widget to the text plus twice the skin margins on each axis, or the bare
      // text size if there is no skin.
      if((this.flags & 1) != 0) {
         if(!this.needsRefresh) {
            this.width = this.font.stringWidth(this.text) + (this.skin != null?this.skin.getMarginX() << 1:0);
            this.height = this.font.getHeight() + (this.skin != null?this.skin.getMarginY() << 1:0);
         } else {
            this.width = GraphicsUtil.getCurrentIndex() * this.text.length() + (this.skin != null?this.skin.getMarginX() << 1:0);
            this.height = 14 + (this.skin != null?this.skin.getMarginY() << 1:0);
         }
      }

      this.layoutText();
   }

   /**
    * Focus is painted first and the flash last, so the text sits between them.
    */
   protected final void paintContent(Graphics g, int offsetX, int offsetY) {
      this.paintFocus(g, this.width, this.height);
      int drawX = this.posX + this.contentWidth + this.textX;
      int drawY = this.posY + this.contentHeight + this.textY;
      g.setColor(this.layer);
      if(this.text != null) {
         // A label with an itemId other than -1 is drawn through drawOutlinedString, which gets
         // layer and itemId; otherwise it is a plain drawString in the layer colour.
         if(this.itemId != -1) {
            if(this.needsRefresh) {
               this.needsRefresh = false;
            }

            if(!this.needsRefresh) {
               GraphicsUtil.drawOutlinedString(g, this.text, drawX, drawY, this.layer, this.itemId, 0);
            }
         } else {
            if(this.needsRefresh) {
               this.needsRefresh = false;
            }

            if(!this.needsRefresh) {
               g.drawString(this.text, drawX, drawY, 0);
            }
         }
      }

      paintFlash(g, this.posX, this.posY, this.width, this.height);
   }

   public final void paint(Graphics g) {
      super.paint(g);
      this.paintContent(g, 0, -1);
   }

   /**
    * Any event fires only when a listener is set; keyCode 17 fires regardless of where the point
    * is.
    */
   public final void onBoundsChanged(int type, int keyCode, int x, int y) {
      if((keyCode == 17 || this.containsPoint(x, y)) && this.listener != null) {
         this.listener.onEvent(0, this);
      }

   }

   /**
    * After destroy the text is null, which paintContent checks for before drawing.
    */
   public final void destroy() {
      super.destroy();
      this.text = null;
   }

   /**
    * The stream order is fixed: base fields, then the UTF text, then the int flags. Flags are
    * applied before setText, so flag 1 sizing uses them.
    */
   public static UiWidget readFrom(int id, byte kind, DataInputStream stream) throws IOException {
      InfoLabel label;
      readFromStream(label = new InfoLabel(0, 0, 0, -1), id, kind, stream);
      String value = stream.readUTF();
      label.applyStyleFlags(stream.readInt());
      label.setText(value);
      label.layoutText();
      return label;
   }
}
