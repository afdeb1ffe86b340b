/*
 * Draws a framed button box, with an optional text label set on a strip of arrow sprites just
 * above the box. The five frame sprites and the arrow are loaded once in the constructor and
 * released in destroy, and paint reads them. The enabled flag picks between two frame styles, and
 * colors[0] fills the box interior in both. setSkinValues, onText and onToggle change the colors,
 * label and style between paints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabeledButton extends UiWidget {
   /**
    * Holds the fill and skin colors. Only index 0 is read by paint here; setSkinValues can
    * override any of the three.
    */
   private int[] colors = new int[]{14604729,
         Painter.palette[4],
         Painter.palette[5]};
   public boolean enabled;
   private SpriteImage[] frameImages;
   private SpriteImage arrowImage;
   public String label;
   public int labelAlign;

   public LabeledButton() {
      super(0, 0, 0, -1);
      this.enabled = true;
      this.frameImages = new SpriteImage[5];
      this.label = "";

      for(int i = 0; i < this.frameImages.length; ++i) {
         // Icon ids step by ten, so frames 0 to 4 are icons 945, 955, 965, 975 and 985; the arrow
         // uses 995.
         this.frameImages[i] = SpriteImage.loadIconDefault(945 + i * 10);
      }

      this.arrowImage = SpriteImage.loadIconDefault(995);
      this.type = 30;
   }

   public void setSkinValues(int[] values) {
      // Overrides colors by position. A -1 keeps the current color and entries past the third are
      // ignored, so {-1, 0xFF0000} changes only colors[1].
      for(int i = 0; i < values.length; ++i) {
         if(i < this.colors.length && values[i] != -1) {
            this.colors[i] = values[i];
         }
      }

   }

   public void onText(String text) {
      this.label = text;
   }

   public void onToggle(boolean value) {
      this.enabled = value;
   }

   public void destroy() {
      super.destroy();

      for(int i = 0; i < this.frameImages.length; ++i) {
          GraphicsUtil.disposeSprite(frameImages[i]);
         this.frameImages[i] = null;
      }

      GraphicsUtil.disposeSprite(arrowImage);
      this.frameImages = null;
      this.arrowImage = null;
   }

   public void paint(Graphics g) {
      // A null or empty label skips the strip and the text, but the box is still drawn.
      if(this.label != null && !this.label.equals("")) {
         // The strip is the text width plus one arrow frame wide, and the text starts half a frame
         // in. For example, 60 px of text and an 8 px frame give a 68 px strip with the text at
         // +4.
         int textWidth = this.font.stringWidth(this.label) + this.arrowImage.getFrameWidth();
         // 17 and 3 are the Graphics HCENTER|TOP and HCENTER|VCENTER anchors and center the strip.
         // 24 (RIGHT|TOP) right-aligns it, and any other value left-aligns it at posX.
         if(this.labelAlign != 17 && this.labelAlign != 3) {
            if(this.labelAlign == 24) {
               // The strip sits one arrow frame height above posY. The text is raised by a further
               // half of the amount the font is taller than the frame, which centers it on the
               // strip.
               Painter.drawSpriteRowCentered(g, this.arrowImage, this.posX + this.width - textWidth, this.posY - this.arrowImage.getFrameHeight(), textWidth);
               // An itemId of -1 or less selects the plain drawString call; otherwise itemId is
               // passed to the outlined variant.
               if(this.itemId > -1) {
                   GraphicsUtil.drawOutlinedString(g, label, posX + width - textWidth + arrowImage.getFrameWidth() / 2, posY - arrowImage.getFrameHeight() - (font.getHeight() - arrowImage.getFrameHeight()) / 2, layer, itemId, 0);
               } else {
                   GraphicsUtil.drawString(g, label, posX + width - textWidth + arrowImage.getFrameWidth() / 2, posY - arrowImage.getFrameHeight() - (font.getHeight() - arrowImage.getFrameHeight()) / 2, layer, 0);
               }
            } else {
               Painter.drawSpriteRowCentered(g, this.arrowImage, this.posX, this.posY - this.arrowImage.getFrameHeight(), textWidth);
               if(this.itemId > -1) {
                   GraphicsUtil.drawOutlinedString(g, label, posX + arrowImage.getFrameWidth() / 2, posY - arrowImage.getFrameHeight() - (font.getHeight() - arrowImage.getFrameHeight()) / 2, layer, itemId, 0);
               } else {
                   GraphicsUtil.drawString(g, label, posX + arrowImage.getFrameWidth() / 2, posY - arrowImage.getFrameHeight() - (font.getHeight() - arrowImage.getFrameHeight()) / 2, layer, 0);
               }
            }
         } else {
            // Centering example: with width 100 and a 40 px strip, the strip starts at posX + 30.
            Painter.drawSpriteRowCentered(g, this.arrowImage, this.posX + (this.width - textWidth) / 2, this.posY - this.arrowImage.getFrameHeight(), textWidth);
            if(this.itemId > -1) {
                GraphicsUtil.drawOutlinedString(g, label, posX + (width - textWidth) / 2 + arrowImage.getFrameWidth() / 2, posY - arrowImage.getFrameHeight() - (font.getHeight() - arrowImage.getFrameHeight()) / 2, layer, itemId, 0);
            } else {
                GraphicsUtil.drawString(g, label, posX + (width - textWidth) / 2 + arrowImage.getFrameWidth() / 2, posY - arrowImage.getFrameHeight() - (font.getHeight() - arrowImage.getFrameHeight()) / 2, layer, 0);
            }
         }
      }

      if(this.enabled) {
         int cornerWidth = this.frameImages[0].getFrameWidth();
         int cornerHeight = this.frameImages[0].getFrameHeight();
         int sideWidth = this.frameImages[1].getFrameWidth();
         int sideHeight = this.frameImages[1].getFrameHeight();
         // Enabled style draws frame 0 as the top row and frame 2 as the bottom row, and tiles
         // frame 1 down both sides with transforms 0 and 2.
         Painter.drawSpriteRowCentered(g, this.frameImages[0], this.posX, this.posY, this.width);
         Painter.drawSpriteRowCentered(g, this.frameImages[2], this.posX, this.posY + this.height - sideHeight, this.width);
         Painter.drawVerticalTiles(g, this.frameImages[1], this.posX, this.posY + cornerHeight, this.height - cornerHeight - sideHeight, 0);
         Painter.drawVerticalTiles(g, this.frameImages[1], this.posX + this.width - sideWidth, this.posY + cornerHeight, this.height - cornerHeight - sideHeight, 2);
         int fillWidth = this.width - cornerWidth - sideHeight;
         int fillHeight = this.height - cornerHeight - sideHeight;
         // The interior fill is skipped when the box is too small to give a rectangle with
         // non-negative size.
         if(fillWidth >= 0 && fillHeight >= 0) {
            g.setColor(this.colors[0]);
            g.fillRect(this.posX + cornerWidth, this.posY + cornerHeight, fillWidth, fillHeight);
         }
      } else {
         int cornerWidth = this.frameImages[3].getFrameWidth();
         int cornerHeight = this.frameImages[3].getFrameHeight();
         int edgeWidth = this.frameImages[4].getFrameWidth();
         // Disabled style draws the corner sprite four times with transforms 1, 0, 3 and 2, one
         // per corner. It then tiles frame 4 along the edges with transforms 0, 2, 5 and 6.
         this.frameImages[3].drawFrame(g, 0, this.posX, this.posY, 1);
         this.frameImages[3].drawFrame(g, 0, this.posX, this.posY + this.height - cornerHeight, 0);
         this.frameImages[3].drawFrame(g, 0, this.posX + this.width - cornerWidth, this.posY, 3);
         this.frameImages[3].drawFrame(g, 0, this.posX + this.width - cornerWidth, this.posY + this.height - cornerHeight, 2);
         Painter.drawVerticalTiles(g, this.frameImages[4], this.posX, this.posY + cornerHeight, this.height - (cornerHeight << 1), 0);
         Painter.drawVerticalTiles(g, this.frameImages[4], this.posX + this.width - edgeWidth, this.posY + cornerHeight, this.height - (cornerHeight << 1), 2);
         Painter.drawHorizontalTiles(g, this.frameImages[4], this.posX + cornerWidth, this.posY, this.width - (cornerWidth << 1), 5);
         Painter.drawHorizontalTiles(g, this.frameImages[4], this.posX + cornerWidth, this.posY + this.height - cornerHeight, this.width - (cornerWidth << 1), 6);
         // The interior leaves out one corner width and one corner height on each side; for
         // example, a 50x30 box with 6x6 corners fills 38x18.
         int fillWidth = this.width - (cornerWidth << 1);
         int fillHeight = this.height - (cornerHeight << 1);
         if(fillWidth >= 0 && fillHeight >= 0) {
            g.setColor(this.colors[0]);
            g.fillRect(this.posX + cornerWidth, this.posY + cornerHeight, fillWidth, fillHeight);
         }
      }
   }
}
