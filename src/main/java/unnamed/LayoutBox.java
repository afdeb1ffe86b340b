/*
 * Draws one frame of a sprite image inside a widget box and fires an event when activated. read()
 * builds the box from a stream: base widget fields, then an icon name, a frame index and a layout
 * byte, and a loaded icon sets the box size to one frame. paint() crops the frame at frameIndex
 * from the image, and destroy() releases the icon by name.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class LayoutBox extends UiWidget {
   public SpriteImage icon;
   private short iconWidth;
   private short iconHeight;
   private int iconFrame = 0;
   private int frameIndex = 0;

   private LayoutBox(int flag) {
      super(0, 0, 0, -1);
      this.type = 5;
   }

   public final void onBoundsChanged(int action, int key, int pointerX, int pointerY) {
      // Fires event 0 on key 17 wherever the pointer is, or when the pointer lies inside the box.
      if ((key == 17 || this.containsPoint(pointerX, pointerY)) && this.listener != null) {
         this.listener.onEvent(0, this);
      }

   }

   public final void destroy() {
      super.destroy();
      if (this.icon != null) {
         SpriteImage.release(this.icon.getName());
      }

      this.icon = null;
   }

   public final void paint(Graphics g) {
      super.paint(g);
      int x = this.posX;
      int y = this.posY;
      GraphicsUtil.setClip(g, this.posX, this.posY, this.width, this.height);
      if (this.icon != null && this.iconWidth > 0 && this.iconHeight > 0) {
         // Frames sit side by side, so frameIndex 2 with a 16-pixel frame reads from x 32; the
         // region size is the box size, which read() set to one frame.
         this.icon.drawRegion(g, this.frameIndex * this.iconWidth, 0, this.width, this.height, x, y, 0, this.iconFrame);
      }

      this.paintFlash(g, this.posX, this.posY, this.width, this.height);
      GraphicsUtil.resetClipToScreen(g);
   }

   public static UiWidget read(int widgetId, byte kind, DataInputStream stream) throws IOException {
      LayoutBox box;
      UiWidget.readFromStream(box = new LayoutBox(-1), widgetId, kind, stream);
      String iconName = stream.readUTF();
      boolean numeric = true;

      // An empty name leaves numeric true, but the check below skips loading for it, so no icon is
      // set.
      for(int i = 0; i < iconName.length(); ++i) {
         if (!Character.isDigit(iconName.charAt(i))) {
            numeric = false;
            break;
         }
      }

      SpriteImage image = null;
      if (!iconName.equals("")) {
         if (numeric) {
            image = SpriteImage.loadIconDefault(Integer.parseInt(iconName));
         } else {
            image = SpriteImage.acquire("ui/" + iconName);
         }
      }

      short frame = stream.readShort();
      box.frameIndex = frame;
      int layoutMode = mapLayoutMode(stream.readByte());
      if (image != null) {
         if (box.icon != null) {
            SpriteImage.release(box.icon.getName());
         }

         box.icon = image;
         box.iconWidth = (short)image.getFrameWidth();
         box.iconHeight = (short)image.getFrameHeight();
         box.width = box.iconWidth;
         box.height = box.iconHeight;
      }

      box.iconFrame = layoutMode;
      box.onLayout();
      return box;
   }
}
