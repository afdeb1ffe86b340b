/*
 * Shows a popup list built from the Item objects in `items` and lets the player pick one,
 * reporting the choice to the screen's listener with `menuType` as the event type. onEnter lays
 * out the panel and list, and refreshItems copies the items into the list rows. Key or touch input
 * either uses the selected item or sets closeRequested, and onPointer closes the screen once that
 * flag is set. For menu types 27 and 19 a use opens an action menu first, and the picked action
 * comes back through onEvent with type 4.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InventoryScreen3 extends Screen {
   private ItemList itemView;
   public ObjectList items = new ObjectList();
   public int menuType = 18;
   public boolean closeRequested;

   public final void onEnter() {
      // Both widgets are looked up by id, so onEnter must run before refreshItems or any input
      // handler touches itemView.
      this.itemView = (ItemList)this.findWidget(36004);
      LabeledButton panel = (LabeledButton)this.findWidget(36003);
      int oldX = panel.posX;
      int oldY = panel.posY;
      // Centers the panel on a 240x320 screen, e.g. a 200x160 panel lands at (20, 80); the old
      // position is kept so the list can follow it.
      panel.setBounds((240 - panel.width) / 2, (320 - panel.height) / 2, 0, 0);
      this.itemView.setSize(this.itemView.width, this.itemView.height + 24);
      // The list moves by the same offset as the panel and then 12 px up, so the 24 px added to
      // its height is split evenly above and below.
      this.itemView.setBounds(this.itemView.posX + (panel.posX - oldX), this.itemView.posY + (panel.posY - oldY) - 12, 0, 0);
      this.itemView.allocate(this.itemView.getItemCount());
      this.setWidgetVisible(36004, true);
      super.onEnter();
   }

   public final void onPointer(int type, int key, int x, int y) {
      super.handleKey(key);
      super.onPointer(type, key, x, y);
      // Key 18 acts as "use" and key 19 as "close".
      switch(key) {
      case 18:
         this.useSelectedItem();
         break;
      case 19:
         this.closeRequested = true;
         break;
      default:
         break;
      }

      // Negative coordinates mean the event carries no touch point, so hit testing is skipped.
      if (x > -1 && y > -1) {
         if (this.itemView.containsPoint(x, y)) {
            // A point that containsPoint accepts but that lies outside the list's
            // posX/posY/width/height box still counts as a tap outside and closes the popup.
            if (x < this.itemView.posX || x > this.itemView.posX + this.itemView.width || y < this.itemView.posY || y > this.itemView.posY + this.itemView.height) {
               this.closeRequested = true;
            }
         } else if (SceneManager.getInstance().getCurrentScene() != null && SceneManager.getInstance().getCurrentScene().leftButton != null && SceneManager.getInstance().getCurrentScene().leftButton.containsPoint(x, y)) {
            this.useSelectedItem();
         } else if (SceneManager.getInstance().getCurrentScene() != null && SceneManager.getInstance().getCurrentScene().rightButton != null && SceneManager.getInstance().getCurrentScene().rightButton.containsPoint(x, y)) {
            this.closeRequested = true;
         } else if (x < this.itemView.posX || x > this.itemView.posX + this.itemView.width || y < this.itemView.posY || y > this.itemView.posY + this.itemView.height) {
            this.closeRequested = true;
         }
      }

      // The itemView check skips closing before onEnter has run and after destroy has cleared the
      // field.
      if (this.closeRequested && this.itemView != null) {
         SceneManager.closeActive(this);
      }

   }

   public final void paint(Graphics g) {
      super.paint(g);
   }

   public final void onEvent(int type, UiWidget widget) {
      if (type == 2) {
         this.useSelectedItem();
      } else {
         String action;
         Item item;
         if (type == 4) {
            ListMenu menu = (ListMenu)widget;
            // The picked menu label is compared with the entries of the menus opened by
            // useSelectedItem; this entry sends the player's id with the selected item id.
            if ((action = menu.getSelectedItem()).equals(GameStrings.addCheckPairAlt[1])) {
               Network.sendLongPairTyped(GameState.player.id, this.itemView.currentValue());
            } else if (action.equals("Sử dụng")) {
               item = this.findItem(this.itemView.currentValue());
               // The item's grade is stored as the list's state before the listener is notified.
               this.itemView.setState(item.grade);
               this.listener.onEvent(this.menuType, this.itemView);
               this.closeRequested = true;
               SceneManager.closeActive(this);
            } else if (action.equals(GameStrings.addCheckPairAlt[0]) || action.equals("Thêm")) {
               // An item with quality 1 or lower closes the popup after notifying, while a
               // higher-quality item leaves it open.
               if ((item = this.findItem(this.itemView.currentValue())).quality <= 1) {
                  this.listener.onEvent(this.menuType, this.itemView);
                  this.closeRequested = true;
               } else {
                  this.listener.onEvent(this.menuType, this.itemView);
               }
            }
         }
      }

   }

   private void useSelectedItem() {
      long selectedId;
      // An id of 0 or below, or a missing listener, makes this a no-op.
      if ((selectedId = this.itemView.currentValue()) > 0L && this.listener != null) {
         if (this.menuType == 27) {
            // Type 27 shows addCheckPair while the mail scene (90) is current, else addCheckPairAlt.
            if (SceneManager.isCurrentType(90)) {
               SceneManager.openActionMenu(this, GameStrings.addCheckPair);
            } else {
               SceneManager.openActionMenu(this, GameStrings.addCheckPairAlt);
            }
         } else if (this.menuType != 19) {
            Item item = this.findItem(selectedId);
            this.itemView.setState(item.grade);
            this.listener.onEvent(this.menuType, this.itemView);
            this.closeRequested = true;
         } else if (this.menuType == 19) {
            SceneManager.openActionMenu(this, GameStrings.useCheckActions);
         }

      }
   }

   public final void refreshItems() {
      this.itemView.clearItems();
      int count;
      // Capacity only grows: a shorter item list reuses the larger allocation after clearItems.
      if ((count = this.items.size()) > this.itemView.getItemCount()) {
         this.itemView.allocate(count);
      }

      for(int i = 0; i < count; ++i) {
         Item item;
         // Null entries are skipped, so their rows stay empty after clearItems.
         if ((item = (Item)this.items.get(i)) != null) {
            RichTextLayout name = item.renderName();
            this.itemView.setItem(i, item.itemId, item.power, item.quality, item.getColor(), name);
         }
      }

   }

   /**
    * Linear scan that returns the first item with a matching id, or null when none matches.
    */
   public final Item findItem(long itemId) {
      int count = this.items.size();

      for(int i = 0; i < count; ++i) {
         Item item;
         if ((item = (Item)this.items.get(i)) != null && item.itemId == itemId) {
            return item;
         }
      }

      return null;
   }

   public final void destroy() {
      super.destroy();
      this.itemView = null;
      this.listener = null;
      this.items = null;
   }
}
