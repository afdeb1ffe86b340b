/*
 * Draws a widget made of up to two sprites and a centred text label, optionally with a paging
 * cursor, and builds it from a data stream. readBackgroundView reads a label, two sprite names
 * with frame indexes and a style bitmask. onLayout then sizes the widget from the sprites unless
 * the scale flag 65536 is set. paintContent draws the background sprite, then the second sprite
 * centred, then the label centred with an optional shift, then the flash and the cursor. When
 * cursorEnabled is true the label must hold two integers split by "/", because onLayout parses it
 * into the cursor's page state and onBoundsChanged reads arrow hits from that cursor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class BackgroundView extends UiWidget {
   /**
    * Background sprite, drawn at the widget origin, or drawn across the full width when the scale
    * flag is set. It is also the first choice for sizing in onLayout.
    */
   public SpriteImage icon;
   /**
    * Drawn instead of icon only in scaled mode while the widget is selected.
    */
   public SpriteImage altIcon;
   /**
    * Drawn centred inside the content area; it sizes the widget only when icon is null.
    */
   public SpriteImage secondIcon;
   /**
    * Last argument passed to icon.drawFrame in unscaled mode; readBackgroundView sets it from
    * style bits 1 and 2.
    */
   public int iconAlignLeft;
   /**
    * Last argument passed to secondIcon.drawFrame; readBackgroundView sets it from style bits 4
    * and 8.
    */
   public int iconAlignRight;
   public int iconFrame;
   public String label = "";
   public boolean cursorEnabled = false;
   /**
    * Rebuilt on every onLayout while cursorEnabled, and the previous one is destroyed first.
    */
   private Cursor cursor;
   /**
    * Extra width recorded by expandWidth; paintContent moves the label by half of it, in the
    * direction set by alignMode.
    */
   private int labelShift;
   public int alignMode = 0;

   /**
    * Only the label is kept; width and height come from later layout or from readFromStream.
    */
   public BackgroundView(String text, int x, int y, int w, int h) {
      super(0, 0, 0, -1);
      this.label = text;
      this.type = 2;
      this.setFlag(1, true);
   }

   /**
    * Sizes from the sprite frame minus twice the inset, plus 10 on the width. onLayout later
    * replaces this with the bare frame size minus the inset.
    */
   public BackgroundView(SpriteImage sprite, SpriteImage spare) {
      super(0, 0, 0, -1);
      if (sprite != null) {
         this.width = sprite.getFrameWidth() - (this.contentWidth << 1) + 10;
         this.height = sprite.getFrameHeight() - (this.contentHeight << 1);
      }

      this.icon = sprite;
      this.secondIcon = null;
      this.type = 2;
   }

   public final void setSize(int width, int height) {
      this.width = width;
      this.height = height;
   }

   /**
    * Flag 65536, set by style bit 16 in readBackgroundView, keeps the current size and draws the
    * icon across the whole width.
    */
   public final boolean isScaled() {
      return (this.flags & 65536) != 0;
   }

   @Override
   public final void onLayout() {
      if (this.needsRefresh) {
         this.needsRefresh = false;
      }

      // Size is the sprite frame minus the inset on both sides. A scaled icon keeps the size
      // already set, and secondIcon is used only when there is no icon.
      if (this.icon != null) {
         if (!this.isScaled()) {
            this.width = this.icon.getFrameWidth() - (this.contentWidth << 1);
            this.height = this.icon.getFrameHeight() - (this.contentHeight << 1);
         }
      } else if (this.secondIcon != null) {
         this.width = this.secondIcon.getFrameWidth() - (this.contentWidth << 1);
         this.height = this.secondIcon.getFrameHeight() - (this.contentHeight << 1);
      }

      if (this.cursorEnabled) {
         if (this.cursor != null) {
            this.cursor.destroy();
         }

         this.cursor = new Cursor(this.width, this.height, 65536);
         // The label is parsed as "current/total"
         String[] parts = GraphicsUtil.splitString(this.label, "/");
         // Integer.parseInt throws NumberFormatException if either part is not a decimal integer.
         int current = Integer.parseInt(parts[0]);
         int total = Integer.parseInt(parts[1]);
         // When current exceeds total, the new cursor keeps its default lengths. Example: label
         // "3/5" with width 40 sets lengths 200 and 40 and passes zero-based page 2.
         if (current <= total) {
            this.cursor.setLengths(total * this.width, this.width);
            this.cursor.updateArrowFlags(this.width, current - 1);
         }
      }
   }

   /**
    * Disposes the sprite it holds before storing the new one, so the view owns whatever sprite it
    * is given.
    */
   public final void setSecondIcon(SpriteImage sprite) {
      if (this.secondIcon != null) {
         SpriteImage previous = this.secondIcon;
         GraphicsUtil.disposeSprite(previous);
      }

      this.secondIcon = sprite;
   }

   /**
    * Adds a fixed 16 pixels and records them as labelShift for paintContent.
    */
   public final void expandWidth(int amount) {
      this.labelShift = 16;
      this.width += 16;
   }

   /**
    * Resets layer, which paintContent passes to the string drawing calls, after the relayout.
    */
   public final void setLabelResetLayer(String text, int style) {
      this.setLabel(text);
      this.layer = 0;
   }

   /**
    * Relayouts at once, which also rebuilds the cursor from the new label when cursorEnabled.
    */
   public final void setLabel(String text) {
      this.label = text;
      this.onLayout();
   }

   @Override
   public final void paint(Graphics graph) {
      super.paint(graph);
      // paintContent overwrites the x and y it receives and computes its own origin.
      this.paintContent(graph, 0, -1);
   }

   @Override
   protected final void paintContent(Graphics graph, int x, int y) {
      this.paintFocus(graph, this.width, this.height);
      // Origin of the content area is the widget position plus the inset. innerWidth and
      // innerHeight are the size minus the inset on both sides.
      x = this.posX + this.contentWidth;
      y = this.posY + this.contentHeight;
      int innerWidth = this.width - (this.contentWidth << 1);
      int innerHeight = this.height - (this.contentHeight << 1);
      if (this.icon != null) {
         if (this.isScaled()) {
            SpriteImage sprite = this.icon;
            if (this.selected && this.altIcon != null) {
               sprite = this.altIcon;
            }

            // Scaled mode draws a sprite row centred across the whole width rather than a single
            // frame at the origin.
            Painter.drawSpriteRowCentered(graph, sprite, this.posX, this.posY, this.width);
         } else {
            // Flag 131072 (style bit 32) draws the frame twice side by side, the second one frame
            // width to the right with transform value 2.
            if ((this.flags & 131072) != 0) {
               this.icon.drawFrame(graph, this.iconFrame, this.posX, this.posY, 0);
               this.icon.drawFrame(graph, this.iconFrame, this.posX + this.icon.getFrameWidth(), this.posY, 2);
            } else {
               this.icon.drawFrame(graph, this.iconFrame, this.posX, this.posY, this.iconAlignLeft);
            }
         }
      }

      if (this.secondIcon != null) {
         // Centred horizontally in the inner width, but vertically against the full height
         // measured from the inset origin.
         this.secondIcon.drawFrame(graph, 0, x + (innerWidth - this.secondIcon.getFrameWidth()) / 2, y + (this.height - this.secondIcon.getFrameHeight()) / 2, this.iconAlignRight);
      }

      if (this.label != null) {
         // Example: innerWidth 100 and a 40-pixel label give an offset of 30. While needsRefresh
         // is set, the width is estimated as getCurrentIndex() times the character count and the
         // height as 14.
         x += (innerWidth - (this.needsRefresh ? GraphicsUtil.getCurrentIndex() * this.label.length() : this.font.stringWidth(this.label))) / 2;
         y += (innerHeight - (this.needsRefresh ? 14 : this.font.getHeight())) / 2;
         // With labelShift 16 from expandWidth, mode 1 moves the label 8 pixels left and mode 2
         // moves it 8 pixels right.
         if (this.alignMode == 1) {
            x -= this.labelShift >> 1;
         } else if (this.alignMode == 2) {
            x += this.labelShift >> 1;
         }
      }

      if (this.label != null) {
         // An itemId other than -1 selects the outlined drawing, with itemId as an extra argument;
         // otherwise the plain string is drawn.
         if (this.itemId != -1) {
            if (this.needsRefresh) {
               this.needsRefresh = false;
            }

            if (!this.needsRefresh) {
               GraphicsUtil.drawOutlinedString(graph, this.label, x, y, this.layer, this.itemId, 0);
            }
         } else {
            if (this.needsRefresh) {
               this.needsRefresh = false;
            }

            if (!this.needsRefresh) {
               GraphicsUtil.drawString(graph, this.label, x, y, this.layer, 0);
            }
         }
      }

      this.paintFlash(graph, this.posX, this.posY, this.width, this.height);
      if (this.cursorEnabled && this.cursor != null) {
         // Placed at the widget origin, moved right by the arrow image's frame height.
         this.cursor.setBounds(this.posX + this.cursor.arrowImage.getFrameHeight(), this.posY, 0, 0);
         this.cursor.paint(graph);
      }
   }

   @Override
   public final void onBoundsChanged(int source, int code, int px, int py) {
      boolean handled = false;
      // Arrow hits are tested only for non-negative coordinates, and onLayout must already have
      // created the cursor while cursorEnabled.
      if (this.cursorEnabled && px > -1 && py > -1) {
         handled = this.cursor.hitLeftArrow(px, py);
         if (!handled) {
            // Event 30 is sent for a hit on the right (next) arrow and event 29 for the left (previous)
            // arrow; either one consumes the input.
            if (handled = this.cursor.hitRightArrow(px, py)) {
               this.listener.onEvent(30, null);
               // An arrow hit resets the flash on both the widget and the cursor.
               this.resetFlash();
               this.cursor.setFlashTicks(0);
            }
         } else {
            this.listener.onEvent(29, null);
            this.resetFlash();
            this.cursor.setFlashTicks(0);
         }
      }

      if (!handled) {
         // Code 17 fires event 0 wherever the point is; any other code needs the point inside the
         // widget, and nothing fires without a listener.
         if (code != 17 && !this.containsPoint(px, py) || this.listener == null) {
            return;
         }

         this.listener.onEvent(0, this);
      }
   }

   @Override
   public final void destroy() {
      // Disposes all three sprites and drops them along with the label, so a later paint draws no
      // label.
      super.destroy();
      SpriteImage iconSprite = this.icon;
      GraphicsUtil.disposeSprite(iconSprite);
      SpriteImage secondSprite = this.secondIcon;
      GraphicsUtil.disposeSprite(secondSprite);
      SpriteImage altSprite = this.altIcon;
      GraphicsUtil.disposeSprite(altSprite);
      this.icon = null;
      this.secondIcon = null;
      this.altIcon = null;
      this.label = null;
   }

   /**
    * After the widget header, the stream holds a UTF label, a UTF icon name, a short frame, a UTF
    * second name, a short frame and an int of style bits. A name made only of digits loads a
    * numbered default icon, any other non-empty name is acquired under "ui/", and an empty name
    * gives no sprite.
    */
   public static UiWidget readBackgroundView(int id, byte kind, DataInputStream stream) throws IOException {
      BackgroundView view;
      UiWidget.readFromStream(view = new BackgroundView("", 0, 0, 0, -1), id, kind, stream);
      // The size read from the stream is saved and restored before onLayout, so sizes computed
      // from the sprites below are replaced; onLayout then resizes from the icon unless scaled.
      int savedWidth = view.width;
      int savedHeight = view.height;
      view.setLabel(stream.readUTF());
      String iconName = stream.readUTF();
      SpriteImage iconSprite = null;
      short iconFrameIndex = stream.readShort();

      int numeric = 1;
      for (int i = 0; i < iconName.length(); i++) {
         if (!Character.isDigit(iconName.charAt(i))) {
            numeric = 0;
            break;
         }
      }

      SpriteImage secondSprite = null;
      if (!iconName.equals("")) {
         if (numeric != 0) {
            iconSprite = SpriteImage.loadIconDefault(Integer.parseInt(iconName));
         } else {
            iconSprite = SpriteImage.acquire("ui/" + iconName);
         }

         view.iconFrame = iconFrameIndex;
      }

      String secondName = stream.readUTF();
      short secondFrameIndex = stream.readShort();

      // numeric is reset, so the second name is tested on its own digits.
      numeric = 1;
      for (int i = 0; i < secondName.length(); i++) {
         if (!Character.isDigit(secondName.charAt(i))) {
            numeric = 0;
            break;
         }
      }

      if (!secondName.equals("")) {
         if (numeric != 0) {
            secondSprite = SpriteImage.loadIconDefault(Integer.parseInt(secondName));
         } else {
            secondSprite = SpriteImage.acquire("ui/" + secondName);
         }

         // The second frame index overwrites iconFrame, which is used only when drawing icon.
         view.iconFrame = secondFrameIndex;
      }

      view.icon = iconSprite;
      view.secondIcon = secondSprite;
      if (iconSprite != null) {
         if (!view.isScaled()) {
            view.width = iconSprite.getFrameWidth();
            view.height = iconSprite.getFrameHeight();
         }
      } else if (view.secondIcon != null) {
         view.width = view.secondIcon.getFrameWidth();
         view.height = view.secondIcon.getFrameHeight();
      }

      // Bit 1 wins over bit 2, and bit 4 wins over bit 8. Example: style 21 (bits 1, 4 and 16)
      // gives mode 1 for both alignments and turns scaling on.
      int style = stream.readInt();
      int mode;
      if ((style & 1) != 0) {
         mode = 1;
      } else if ((style & 2) != 0) {
         mode = 2;
      } else {
         mode = 0;
      }

      mode = mapLayoutMode(mode);
      view.iconAlignLeft = mode;
      if ((style & 4) != 0) {
         mode = 1;
      } else if ((style & 8) != 0) {
         mode = 2;
      } else {
         mode = 0;
      }

      mode = mapLayoutMode(mode);
      view.iconAlignRight = mode;
      if ((style & 16) != 0) {
         view.setFlag(65536, true);
      }

      if ((style & 32) != 0) {
         view.setFlag(131072, true);
         if (view.icon != null) {
            // Width for two frames side by side; the saved size restored below replaces it.
            view.width = view.icon.getFrameWidth() << 1;
         }
      }

      view.width = savedWidth;
      view.height = savedHeight;
      view.onLayout();
      return view;
   }
}
