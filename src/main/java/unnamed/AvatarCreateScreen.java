/*
 * Lets the player pick five appearance choices for a new character, shows a live animated preview
 * over a map backdrop, and sends the choices to the server. onEnter seeds a random selection. Keys
 * 15 and 16 step the focused option backward or forward, and each change rebuilds the preview,
 * description, option list and map. Creation sends packet 10010, either with a name typed through
 * the script-runner callback accept or with a generated name.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AvatarCreateScreen extends Screen implements TextCallback {
   public static AvatarCreateScreen instance;
   private ScrollableTextList titleLabel;
   private ListBox optionList;
   /**
    * One index per option row, in the order sendCreateRequest writes them; each value is a
    * zero-based choice whose text sits one column later in that creationOptions row.
    */
   private byte[] selection;
   private Animation preview;

   public final void onEnter() {
      this.titleLabel = (ScrollableTextList)this.findWidget(6006);
      this.titleLabel.resetList();
      this.optionList = (ListBox)this.findWidget(6007);
      this.optionList.setSelectedIndex(0);
      this.optionList.setClickGroup(14926151);
      this.selection = new byte[5];

      // Only as many entries are randomised as statMaxValues has; it must not have more than five,
      // or the write goes past the end of selection.
      for(int i = 0; i < Resources.statMaxValues.length; ++i) {
         this.selection[i] = (byte)GraphicsUtil.randomInt(0, Resources.statMaxValues[i] - 1);
      }

      this.preview = null;
      // The preview is built from all five indices with sequence 7; changeOption repeats this same
      // call after every change.
      this.preview = GameController.createItem(this.selection[0], this.selection[1], this.selection[2], this.selection[3], this.selection[4], (short)7);
      // The backdrop map follows the first option, two values per map: a first option of 3 shows
      // mapdata[1].
      showPreview(this.selection[0] / 2);
      this.refreshTitle();
      this.refreshOptions();
      ActorState.getInstance().stopLoading();
      super.onEnter();
   }

   private void refreshTitle() {
      this.titleLabel.resetList();
      // A third-option index of 2 is shifted to 3 when the first option is odd, e.g. selection
      // {3,_,2} reads column 3; refreshOptions and sendCreateRequest apply the same rule, so the
      // text and the packet agree.
      int variant = this.selection[2] == 2 && this.selection[0] % 2 == 1?this.selection[2] + 1:this.selection[2];
      RichTextLayout layout = RichTextLayout.createWithWidth(new StringBuffer().append(RichTextLayout.colorTag(2)).append(GameStrings.characterDescriptions[this.selection[1]][variant]).toString(), 234);
      this.titleLabel.addEntry(layout);
   }

   private void refreshOptions() {
      this.optionList.clearAll();

      for(byte option = 0; option < GameStrings.creationOptions.length; ++option) {
         this.optionList.addText(GameStrings.creationOptions[option][0]);
         // Column 0 of each creationOptions row is its caption, so the value text is one column
         // after the stored index.
         int valueIndex = this.selection[option] + 1;
         if(option == 2) {
            int variant = this.selection[2] == 2 && this.selection[0] % 2 == 1?this.selection[2] + 1:this.selection[2];
            // The third row's text comes from characterNames for the chosen second option rather
            // than from creationOptions.
            this.optionList.addSubtitle(GameStrings.characterNames[this.selection[1]][variant]);
         } else {
            this.optionList.addSubtitle(GameStrings.creationOptions[option][valueIndex]);
         }
      }

   }

   public final void onEvent(int command, UiWidget source) {
      if(source == this.leftButton) {
         // Without the flag, the script runner gathers a name and later calls accept, which sends
         // the request; with it, a generated name of a fixed prefix plus a random number is sent
         // at once.
         if(!GameController.getInstance().isAlw_login) {
            GameController.getInstance().scriptRunner.handle((byte)4);
            GameController.getInstance().scriptRunner.setCallback(this);
         } else {
            this.sendCreateRequest(new StringBuffer().append("Du khách").append(GraphicsUtil.randomInt(0, 999999)).toString());
         }
      } else if(source == this.rightButton) {
         // With the flag set, leaving resets the game and sends packet 10009 before showing scene
         // 1; otherwise the previous scene is restored.
         if(GameController.getInstance().isAlw_login) {
            GameController.getInstance().resetGame();
            GameController.getInstance().menuLock = false;
            Network.sendLong10009(GameState.startTime);
            ((MusicPromptScreen)SceneManager.getInstance().showScene(1)).setPromptActive(false);
         } else {
            SceneManager.getInstance().popScene();
         }
      } else if(command == 1) {
         // Command 1 advances the focused option exactly like key 16.
         this.changeOption(16);
      }

   }

   public final void onPointer(int eventType, int keyCode, int x, int y) {
      super.handleKey(keyCode);
      super.onPointer(eventType, keyCode, x, y);
      // Runs after the base handling, so the list focus is already updated; only keys 15 and 16
      // change anything.
      this.changeOption(keyCode);
   }

   public final void paint(Graphics g) {
      SceneMap.getInstance().renderScene(g, 0, 0);
      SceneMap.getInstance().paintObjects(g);
      // Drawn after the map and its objects and before super.paint, so widgets stay on top;
      // advance moves one frame per paint call.
      this.preview.setPosition(160, 195);
      this.preview.mirrored = false;
      this.preview.drawAll(g);
      this.preview.advance();
      super.paint(g);
   }

   public final void destroy() {
      super.destroy();
   }

   public static void showPreview(int sceneIndex) {
      SceneMap.getInstance().setMapData(GameController.getInstance().mapdata[sceneIndex]);
      SceneMap.getInstance().loadMapResources();
      SceneMap.getInstance().setBufferedMode(true);
      SceneMap.getInstance().centerOn(0, 0);
   }

   private void changeOption(int keyCode) {
      switch(keyCode) {
      case 15:
         // Key 15 steps back, and below 0 it wraps to the last choice at length-2 because column 0
         // is the caption, e.g. a row of 4 entries wraps to index 2.
         if(--this.selection[this.optionList.getSelectedIndex()] < 0) {
            this.selection[this.optionList.getSelectedIndex()] = (byte)(GameStrings.creationOptions[this.optionList.getSelectedIndex()].length - 2);
         }

         this.preview = null;
         this.preview = GameController.createItem(this.selection[0], this.selection[1], this.selection[2], this.selection[3], this.selection[4], (short)7);
         this.refreshTitle();
         this.refreshOptions();
         showPreview(this.selection[0] / 2);
         return;
      case 16:
         // Key 16 steps forward and wraps past the last choice back to 0.
         if(++this.selection[this.optionList.getSelectedIndex()] > GameStrings.creationOptions[this.optionList.getSelectedIndex()].length - 2) {
            this.selection[this.optionList.getSelectedIndex()] = 0;
         }

         this.preview = null;
         this.preview = GameController.createItem(this.selection[0], this.selection[1], this.selection[2], this.selection[3], this.selection[4], (short)7);
         this.refreshTitle();
         this.refreshOptions();
         showPreview(this.selection[0] / 2);
      default:
      }
   }

   private void sendCreateRequest(String nickname) {
      NetPacket packet;
      (packet = new NetPacket(10010)).writeLong(GameState.startTime);
      packet.writeByte(this.selection[0]);
      packet.writeByte(this.selection[1]);
      // Sends the shifted third value, the same one used for the displayed text.
      packet.writeByte((byte)(this.selection[2] == 2 && this.selection[0] % 2 == 1?this.selection[2] + 1:this.selection[2]));
      packet.writeByte(this.selection[3]);
      packet.writeByte(this.selection[4]);
      packet.writeString(nickname);
      packet.writeString(GameController.nullString);
      packet.writeString(GameController.labelGuess);
      packet.writeString(GameController.labelBuff);
      packet.writeInt(GameController.screenState);
      packet.writeString(GameController.versionInfo);
      Network.sendMessage(packet);
      // Shows a loading state keyed to opcode 10010.
      SceneManager.getInstance().startLoading("", 10010);
   }

   public final void accept(String text, int id) {
      this.sendCreateRequest(text);
   }
}
