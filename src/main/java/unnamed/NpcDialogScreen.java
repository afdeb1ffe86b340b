/*
 * Shows an NPC dialog with a text view and an option list, and sends the player's choice to the
 * server. Without options, the selected row is looked up in optionIds and its action byte is sent
 * with menuId. With options, each optionData entry is a label followed after '&' by a table. While
 * `confirmed` is true the list holds the labels and a choice replaces it with column 0 of that
 * entry's table; while false a choice sends the matching value from column 1. The right button
 * returns to the labels, or else shows scene 20.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class NpcDialogScreen extends Screen {
   public static NpcDialogScreen instance;
   public ScrollableTextList dialogView;
   public ListBox optionList;
   public int menuId;
   public Hashtable optionIds = new Hashtable();
   public boolean hasOptions;
   public boolean confirmed;
   private byte selectedPage;
   public String[] optionData;
   public final void onEnter() {
      Logger.log("NPC đối thoại");
      this.dialogView = (ScrollableTextList)this.findWidget(24003);
      this.optionList = (ListBox)this.findWidget(24004);
      super.onEnter();
   }

   public final void onEvent(int type, UiWidget widget) {
      // The left button and event type 1 both confirm the current row.
      if (widget == this.leftButton) {
         this.confirmSelection();
      } else if (widget == this.rightButton) {
         if (this.hasOptions) {
            // confirmed is false only while a sub-list is shown, so the right button first goes
            // back to the labels and leaves on the second press.
            if (this.confirmed) {
               SceneManager.getInstance().showScene(20);
            } else {
               this.confirmed = true;
               this.setOptions(this.optionData);
            }
         } else {
            SceneManager.getInstance().showScene(20);
         }
      } else if (type == 1) {
         this.confirmSelection();
      }

   }

   public final void onPointer(int type, int key, int x, int y) {
      super.handleKey(key);
      super.onPointer(type, key, x, y);
   }

   public final void paint(Graphics g) {
      super.paint(g);
   }

   public final void destroy() {
      super.destroy();
      instance = null;
   }

   public final boolean onPacket(NetPacket packet) {
      return false;
   }

   public final void paintOverlay(Graphics g) {
      super.paintOverlay(g);
   }

   public void setOptions(String[] options) {
      String[] labels = new String[options.length];

      // Each option is "label&sub-options"; only the label is shown
      for(int i = 0; i < options.length; ++i) {
         String option = options[i];
         // Null entries stay null in the shown list.
         labels[i] = option == null ? null : Painter.splitString(option, "&")[0];
      }

      this.fillOptions(labels);
   }

   // Splits the part after '&' into rows ('ξ') and cells ('|') and returns one column of that table
   private static String[] parseOption(String[] options, byte column, int index) {
      if (options == null) {
         return null;
      } else {
         String[] rowTexts = null;
         String[][] rows = null;
         String[][] columns = null;
         String[] parts;
         if ((parts = Painter.splitString(options[index], "&")).length > 1) {
            rowTexts = Painter.splitString(parts[1], "ξ");
         }

         if (rowTexts != null) {
            rows = new String[rowTexts.length][];

            for(int i = 0; i < rowTexts.length; ++i) {
               rows[i] = Painter.splitString(rowTexts[i], "|");
            }
         }

         if (rows != null) {
            columns = new String[rows[0].length][rows.length];

            for(int col = 0; col < rows[0].length; ++col) {
               for(int row = 0; row < rows.length; ++row) {
                  columns[col][row] = rows[row][col];
               }
            }
         }

         // An entry with no '&' part yields null.
         return columns == null ? null : columns[column];
      }
   }

   private void fillOptions(String[] items) {
      this.optionList.clearAll();

      for(int i = 0; i < items.length; ++i) {
         this.optionList.addItem(items[i]);
      }

   }

   private void confirmSelection() {
      if (this.hasOptions) {
         String[] values;
         if (this.confirmed) {
            // At the label level, column 0 of the chosen entry's table becomes the new list
            // contents.
            values = parseOption(this.optionData, (byte)0, this.optionList.getSelectedIndex());
            if (values == null) {
               // An entry without a table is answered directly with kind 0 and the entry's index.
               Network.sendByteBytePair((byte)0, (byte)this.optionList.getSelectedIndex());
               return;
            }

            this.confirmed = false;
            // The entry index is kept so the next confirm can read column 1 of the same table.
            this.selectedPage = (byte)this.optionList.getSelectedIndex();
            this.fillOptions(values);
         } else {
            values = parseOption(this.optionData, (byte)1, this.selectedPage);
            // The row's column-1 text must parse as a byte; with column 1 [1,2] and row 1
            // selected, (1, 2) is sent.
            byte choice = Byte.parseByte(values[this.optionList.getSelectedIndex()]);
            Network.sendByteBytePair((byte)1, choice);
         }
      } else {
         RichTextLayout selected;
         if ((selected = this.optionList.getSelectedItem()) != null) {
            // optionIds is keyed by the row object returned by the list, and its value is parsed
            // as the action byte.
            String actionId = (String)this.optionIds.get(selected);
            Network.sendShortByteString((short)this.menuId, Byte.parseByte(actionId), null, false);
         }
      }

   }
}
