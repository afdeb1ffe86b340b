/*
 * Shows a recipe list in two states fed by server packets. Opcode 10420 fills state 0 with byte
 * ids and texts, and choosing an entry stores selectedRecipeId and sends it with page number 1.
 * Opcode 10421 switches to state 1 with one page of short ids, the page count and a 1-based page
 * number, shown as index/total. In state 1 the left button opens a menu that pages through or
 * sends opcode 10422 for the highlighted entry. The right button clears the list and sends a
 * general command built from 10420, and outside state 1 it opens scene 23 instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProductionPage extends Screen {
   public static ProductionPage instance;
   private int state;
   private GameCanvas recipeList;
   private InfoLabel pageLabel;
   private byte pageIndex;
   private byte pageCount;
   private ObjectList activeRecipes = new ObjectList();
   private ObjectList allRecipes = new ObjectList();
   private byte selectedRecipeId;

   public final void onEnter() {
      this.pageLabel = (InfoLabel)this.findWidget(67003);
      this.recipeList = (GameCanvas)this.findWidget(67004);
      this.recipeList.clearItems();
      super.onEnter();
   }

   public final void onPointer(int action, int key, int pointerX, int pointerY) {
      // Paging runs before the base key handling and acts only in state 1, so keys 15 and 16 step
      // pages there.
      this.changePage(key);
      super.handleKey(key);
      super.onPointer(action, key, pointerX, pointerY);
   }

   public final void paint(Graphics g) {
      super.paint(g);
   }

   public final void onEvent(int event, UiWidget source) {
      if (source == this.leftButton) {
         ProductionPage page = this;
         if (!SceneManager.getInstance().isInEquipScene()) {
            page.onSelect();
         }
      } else if (source == this.rightButton) {
         ProductionPage page = this;
         // State 1 is the paged view; from state 0 the right button leaves for scene 23 instead of
         // reloading.
         if (this.state != 1) {
            SceneManager.getInstance().showScene(23);
            return;
         }

         page.activeRecipes.clear();
         Network.sendGeneralCommand(ActionRecord.buildSetCode(10420));
      } else {
         if (event == 1) {
            this.onSelect();
            return;
         }

         if (event == 4) {
            ListMenu menu = (ListMenu)source;
            ProductionPage page = this;
            String choice;
            if ((choice = menu.getSelectedItem()).equals(GameStrings.pageNavAll[0])) {
               if (page.activeRecipes.size() > 0) {
                  int selected = page.recipeList.getSelectedIndex();
                  String[] recipe = (String[])page.activeRecipes.get(selected);
                  // Ids in state 1 came from readShort, so they are parsed as shorts here.
                  short recipeId = Short.parseShort(recipe[0]);
                  NetPacket packet = new NetPacket(10422);
                  packet.writeShort(recipeId);
                  Network.sendMessage(packet);
                  SceneManager.getInstance().startLoading((String)null, 10422);
                  Screen infoScreen = ServerInfoScreen.getInstance();
                  ServerInfoScreen serverInfo = (ServerInfoScreen)infoScreen;
                  infoScreen.nextScreen = page;
               }
            } else if (choice.equals(GameStrings.pageNavAll[1])) {
               page.changePage(15);
            } else if (choice.equals(GameStrings.pageNavAll[2])) {
               page.changePage(16);
            }
         }
      }

   }

   public final boolean onPacket(NetPacket packet) {
      switch(packet.opcode) {
      case 10420:
         ProductionPage page = this;
         page.activeRecipes.clear();
         page.allRecipes.clear();
         byte count = packet.readByte();

         // A count of 0 or less leaves both lists empty and the view blank.
         for(int i = 0; i < count; ++i) {
            byte recipeId = packet.readByte();
            String recipeText = packet.readString();
            page.activeRecipes.add(new String[]{"" + recipeId, recipeText});
            page.allRecipes.add(new String[]{"" + recipeId, recipeText});
         }

         page.pageIndex = 0;
         page.state = 0;
         page.rebuildRecipeList();
         page.showWidget(67003);
         page.titleWidget.onText("sản xuất");
         return true;
      case 10421:
         this.applyRecipeData(packet);
         return true;
      default:
         return false;
      }
   }

   public final void destroy() {
      super.destroy();
      instance = null;
   }

   private void rebuildRecipeList() {
      TextListView[] views = new TextListView[this.activeRecipes.size()];

      for(int i = 0; i < this.activeRecipes.size(); ++i) {
         views[i] = new TextListView(this.recipeList.width - 10, 52, 0, -1);
         String[] recipe = (String[])this.activeRecipes.get(i);
         // Each entry's text is split on the ξ character into display lines, with one
         // 52-pixel-high view per entry, 10 pixels narrower than the list.
         String[] lines = Painter.splitString(recipe[1], "ξ");
         views[i].setLines(lines);
      }

      this.recipeList.clearItems();

      for(int i = 0; i < views.length; ++i) {
         this.recipeList.addItem(views[i]);
      }

   }

   private void applyRecipeData(NetPacket packet) {
      this.activeRecipes.clear();
      this.pageCount = packet.readByte();
      this.pageIndex = packet.readByte();
      // The server numbers pages from 1; the field holds the page 0-based and the label and
      // requests add 1 back.
      --this.pageIndex;
      byte count = packet.readByte();

      for(int i = 0; i < count; ++i) {
         short recipeId = packet.readShort();
         String recipeText = packet.readString();
         this.activeRecipes.add(new String[]{"" + recipeId, recipeText});
      }

      this.rebuildRecipeList();
      this.hideWidget(67003);
      byte index = this.pageIndex;
      byte total = this.pageCount;
      // Page index 0 of 4 pages shows as 1/4 followed by the label's suffix text.
      this.pageLabel.setText(index + 1 + "/" + total + "Trang");
      this.state = 1;
      this.titleWidget.onText("Pha chế");
   }

   private void changePage(int key) {
      if (this.state == 1) {
         // Key 15 steps back and clamps at 0, so on the first page it resends page 1; with a
         // single page no request goes out.
         if (key == 15) {
            --this.pageIndex;
            if (this.pageIndex < 0) {
               this.pageIndex = 0;
            }

            if (this.pageCount == 1) {
               return;
            }

            Network.sendByteBytePairD(this.selectedRecipeId, (byte)(this.pageIndex + 1));
         } else if (key == 16) {
            ++this.pageIndex;
            // Stepping past the end clamps back: with 3 pages, index 2 becomes 3, then 2 again,
            // and page 3 is sent again.
            if (this.pageIndex == this.pageCount) {
               this.pageIndex = (byte)(this.pageCount - 1);
            }

            if (this.pageCount != 1) {
               Network.sendByteBytePairD(this.selectedRecipeId, (byte)(this.pageIndex + 1));
            }
         }
      }

   }

   private void onSelect() {
      if (this.state == 1) {
         if (this.activeRecipes.size() <= 0) {
            return;
         }

         String[] options = GameStrings.pageNavAll;
         // The first page offers the downward options and the last page the upward ones; a single
         // page counts as the first.
         if (this.pageIndex == 0) {
            options = GameStrings.pageNavDown;
         } else if (this.pageIndex == this.pageCount - 1) {
            options = GameStrings.pageNavUp;
         }

         SceneManager.openActionMenu(this, options);
      } else {
         ProductionPage page = this;
         if (this.activeRecipes.size() > 0) {
            int selected = this.recipeList.getSelectedIndex();
            String[] recipe = (String[])page.activeRecipes.get(selected);
            // State 0 ids came from readByte, so they parse as bytes; the stored id is reused by
            // every later page request.
            page.selectedRecipeId = Byte.parseByte(recipe[0]);
            Network.sendByteBytePairD(page.selectedRecipeId, (byte)(page.pageIndex + 1));
         }

      }
   }
}
