package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text box (widget type 32): a line of text, drawn on a filled, outlined box when visible2 is set.
 */
public final class TextBox extends UiWidget {
   /**
    * Index 0 is the fill colour and index 1 the outline colour; the .ui palette values replace them.
    */
   private int[] colors = new int[]{14604729, Painter.palette[4]};
   public String text;
   /** Draws the box behind the text (.ui flag 0x8). */
   public boolean visible2;

   public TextBox() {
      super(0, 0, 0, -1);
      this.text = "";
      this.type = 32;
   }

   public void setSkinValues(int[] values) {
      for(int i = 0; i < values.length; ++i) {
         // A palette value of -1 keeps the default colour; values past index 1 are ignored.
         if(i < this.colors.length && values[i] != -1) {
            this.colors[i] = values[i];
         }
      }
   }

   public void onText(String text) {
      this.text = text;
   }

   public void paint(Graphics g) {
      super.paint(g);
      if(this.visible2) {
         g.setColor(this.colors[0]);
         g.fillRect(this.posX, this.posY, this.width, this.height);
         // The outline is drawn after the fill so the fill does not cover it.
         Painter.drawOutline(g, this.posX, this.posY, this.width, this.height, this.colors[1]);
      }
      // Null or empty text skips the clip and the draw.
      if(this.text != null && !this.text.equals("")) {
         GraphicsUtil.setClip(g, this.posX, this.posY, this.width, this.height);
         g.setFont(this.font);
         // The layer value doubles as the text colour, as in LabeledButton.
         GraphicsUtil.drawString(g, this.text, this.posX + 2, this.posY + (this.height - this.font.getHeight()) / 2, this.layer, 20);
         // Resetting the clip keeps later widgets from being clipped to this box.
         GraphicsUtil.resetClipToScreen(g);
      }
      this.paintFocus(g, this.width, this.height);
   }
}
