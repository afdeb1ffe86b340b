/*
 * Runs a screen with two tabs of rows sent by the server under opcode 11112; each row is an id
 * plus a name split on "ξ" into lines. Selecting a row opens an action menu for the current tab.
 * Each chosen option sends a packet carrying the row id. One option asks for a friend list
 * (11115); its reply fills playerList, and confirming a friend there sends 11116. Another option
 * opens a numeric input dialog whose reply, event 8, sends 11119 with the hours. The static log
 * method prints a screen title, and destroy clears instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Logger extends Screen {
   public static Logger instance;
   private GameCanvas itemList;
   private ListBox playerList;
   private LabeledButton titleLabel;
   private ScrollableTabList tabBar;
   /**
    * Row ids of playerList, in the same order as its rows, filled from the 11115 reply.
    */
   private long[] listIds;
   /**
    * Id returned by the 11115 reply and sent as the second long of 11116.
    */
   private long selectedId;
   private final String[] firstTabOptions = GameStrings.returnLabel;
   private final String[] secondTabOptions = GameStrings.companionLabels;
   private final String[] tabTitles = GameStrings.addLockCheck;
   /**
    * These three arrays are indexed by tab (0 or 1) and then by row, and are filled together in
    * onPacket.
    */
   private byte[] rowCounts = new byte[2];
   private String[][][] rowNames = new String[2][][];
   private long[][] rowIds = new long[2][];
   /**
    * Tab captured by rebuildLists; event 8 uses it, while event 4 reads the tab bar directly.
    */
   private int tabIndex;

   /**
    * The widgets are looked up by id before the base onEnter runs.
    */
   public final void onEnter() {
      Logger.log("Thế Thân Bảo Bảo");
      this.itemList = (GameCanvas)this.findWidget(95004);
      this.titleLabel = (LabeledButton)this.findWidget(95010);
      this.playerList = (ListBox)this.findWidget(95009);
      this.tabBar = (ScrollableTabList)this.findWidget(95007);
      super.onEnter();
   }

   public final void onPointer(int type, int keyCode, int x, int y) {
      super.handleKey(keyCode);
      super.onPointer(type, keyCode, x, y);
   }

   public final void paint(Graphics g) {
      super.paint(g);
   }

   /**
    * Event 4 comes from the action menu. Its text is compared in turn with returnLabel[0] to [4]
    * and then companionLabels[0], and each match sends its own opcode with the selected row id.
    * firstTabOptions is the returnLabel array itself, so those entries match.
    */
   public final void onEvent(int eventType, UiWidget source) {
      if(eventType == 4) {
         String option = ((ListMenu)source).getSelectedItem();
         long id = this.rowIds[this.tabBar.getSelectedIndex()][this.itemList.getSelectedIndex()];
         if(option.equals(GameStrings.returnLabel[0])) {
            NetPacket packet;
            (packet = new NetPacket(11115)).writeLong(id);
            Network.sendMessage(packet);
            SceneManager.getInstance().startLoading((String)null, 11115);
         } else {
            NetPacket packet;
            if(option.equals(GameStrings.returnLabel[1])) {
               (packet = new NetPacket(11113)).writeLong(id);
               Network.sendMessage(packet);
            } else if(option.equals(GameStrings.returnLabel[2])) {
               (packet = new NetPacket(11114)).writeByte((byte)0);
               packet.writeLong(id);
               Network.sendMessage(packet);
            } else if(option.equals(GameStrings.returnLabel[3])) {
               (packet = new NetPacket(11118)).writeLong(id);
               Network.sendMessage(packet);
               SceneManager.getInstance().startLoading((String)null, 11112);
            } else {
               if(option.equals(GameStrings.returnLabel[4])) {
                  SceneManager.getInstance();
                  // The hours arrive later as event 8, so nothing is sent here.
                  SceneManager.showDialog(instance, "Mời nhập vào thời gian nạp(1～999)giờ,mỗi giờ mất 75Nguyên Bảo", 999, 8);
                  return;
               }

               if(option.equals(GameStrings.companionLabels[0])) {
                  (packet = new NetPacket(11117)).writeByte((byte)0);
                  packet.writeLong(id);
                  Network.sendMessage(packet);
               }
            }
         }
      } else if(eventType == 1) {
         this.onAction();
      } else if(eventType == 8) {
         // The dialog text is parsed with Short.parseShort; text that is not a number makes it
         // throw before any packet is built.
         String input = ((BackgroundView)source).label;
         long id = this.rowIds[this.tabIndex][this.itemList.getSelectedIndex()];
         short hours = Short.parseShort(input);
         NetPacket packet;
         (packet = new NetPacket(11119)).writeByte((byte)0);
         packet.writeLong(id);
         packet.writeShort(hours);
         Network.sendMessage(packet);
      } else if(eventType == 13) {
         this.rebuildLists();
      } else if(source == this.leftButton) {
         this.onAction();
      } else if(source == this.rightButton) {
         // The right button closes the friend list if it is open; otherwise it leaves the screen.
         if(this.playerList.visible) {
            this.switchToList();
         } else {
            SceneManager.getInstance().popScene();
         }

      }
   }

   /**
    * Does nothing while the row list is empty. If the friend list is open it is closed, and then
    * the chosen friend id and selectedId are sent in 11116. Otherwise the menu for the current tab
    * opens, except in the equip scene.
    */
   private void onAction() {
      if(this.itemList.getItem(0) != null) {
         if(this.playerList.visible) {
            this.switchToList();
            long friendId = this.listIds[this.playerList.getSelectedIndex()];
            long petId = this.selectedId;
            NetPacket packet;
            (packet = new NetPacket(11116)).writeLong(friendId);
            packet.writeLong(petId);
            Network.sendMessage(packet);
         } else if(!SceneManager.getInstance().isInEquipScene()) {
            if(this.tabBar.getSelectedIndex() == 0) {
               SceneManager.openActionMenu(this, this.firstTabOptions);
            } else if(this.tabBar.getSelectedIndex() == 1) {
               SceneManager.openActionMenu(this, this.secondTabOptions);
            }

         }
      }
   }

   /**
    * Hides the friend list and its title, and gives focus back to the row list.
    */
   private void switchToList() {
      this.hideWidget(95009);
      this.hideWidget(95010);
      this.focusWidget(this.itemList.index);
   }

   public final boolean onPacket(NetPacket packet) {
      switch(packet.opcode) {
      // Each tab block is a count byte followed by that many pairs of a long id and a string; tab
      // 0 is read first, then tab 1.
      case 11112:
         this.rowCounts[0] = packet.readByte();
         this.rowNames[0] = new String[this.rowCounts[0]][];
         this.rowIds[0] = new long[this.rowCounts[0]];

         int i;
         for(i = 0; i < this.rowCounts[0]; ++i) {
            this.rowIds[0][i] = packet.readLong();
            this.rowNames[0][i] = Painter.splitString(packet.readString(), "ξ");
         }

         this.rowCounts[1] = packet.readByte();
         this.rowNames[1] = new String[this.rowCounts[1]][];
         this.rowIds[1] = new long[this.rowCounts[1]];

         for(i = 0; i < this.rowCounts[1]; ++i) {
            this.rowIds[1][i] = packet.readLong();
            this.rowNames[1][i] = Painter.splitString(packet.readString(), "ξ");
         }

         this.tabBar.setItems(this.tabTitles);
         this.rebuildLists();
         break;
      case 11115:
         this.selectedId = packet.readLong();
         byte count;
         // A count of zero or less shows a notice and leaves the current lists unchanged.
         if((count = packet.readByte()) <= 0) {
            SceneManager.getInstance().showNotice("Bạn vẫn chưa có người bạn nào");
            break;
         }

         String[] names = new String[count];
         this.listIds = new long[count];

         for(int row = 0; row < count; ++row) {
            this.listIds[row] = packet.readLong();
            names[row] = packet.readString();
         }

         String title = "List bạn";
         this.setWidgetVisible(95009, true);
         this.showWidget(95010);
         this.titleLabel.label = title;
         // stretch the title to cover the gap above the list on both sides
         this.titleLabel.height = (((UiWidget)this.playerList).posY - this.titleLabel.posY << 1) + this.playerList.height;
         this.titleLabel.labelAlign = 17;
         this.playerList.clearAll();

         for(int row = 0; row < count; ++row) {
            this.playerList.addText(names[row]);
         }
         break;
      default:
         break;
      }

      // Every opcode returns false.
      return false;
   }

   /**
    * Rebuilds the row list from the arrays for the current tab, or tab 0 when there is no tab bar.
    * Each row's height is fontHeight times its line count; 3 lines at fontHeight 12 gives 36.
    * Focus stays on the tab bar if it had focus or if nothing was focused; otherwise it moves to
    * the row list.
    */
   private void rebuildLists() {
      if(this.tabBar != null) {
         this.tabIndex = this.tabBar.getSelectedIndex();
      } else {
         this.tabIndex = 0;
      }

      this.itemList.clearItems();
      TextListView[] rows = new TextListView[this.rowCounts[this.tabIndex]];

      for(int i = 0; i < this.rowCounts[this.tabIndex]; ++i) {
         rows[i] = new TextListView(this.itemList.width - 20, Resources.fontHeight * this.rowNames[this.tabIndex][i].length, 0, -1);
         rows[i].setLines(this.rowNames[this.tabIndex][i]);
         this.itemList.addItem(rows[i]);
      }

      if(this.focusedWidget != null && this.focusedWidget.index != 95007) {
         this.focusWidget(95004);
      } else {
         this.focusWidget(95007);
      }

      resetLayout(this.itemList);
      resetLayout(this.tabBar);
      // The tab bar and the row list are linked vertically only when there is at least one row.
      if(this.itemList.getItem(0) != null) {
         this.itemList.upImageId = this.tabBar.index;
         this.tabBar.downImageId = this.itemList.index;
      }

   }

   /**
    * Sets the left, right, up and down ids to -1, so rebuildLists sets only the links that apply.
    */
   private static void resetLayout(UiWidget widget) {
      widget.leftImageId = -1;
      widget.rightImageId = -1;
      widget.upImageId = -1;
      widget.downImageId = -1;
   }

   /**
    * Clears the static instance so it no longer refers to a destroyed screen.
    */
   public final void destroy() {
      super.destroy();
      Logger.instance = null;
   }

   /**
    * Title log: each screen reports its title here when it opens.
    */
   public static void log(String title) {
      GraphicsUtil.printLine(title);
   }
}
