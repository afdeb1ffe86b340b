/*
 * Shows the account's characters in a list with an animated preview and an info text, plus one
 * slot past the last character for making a new one. Selecting a character opens an action menu:
 * its first entry passes the character's id to sendDeposit, and its second asks for confirmation,
 * whose command 100 sends packet 10012. Moving the selection rebuilds the preview, the info text
 * and the backdrop map through loadPreview.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CharacterListScreen extends Screen {
	/**
	 * Not assigned here; paint skips drawing while it is null, but the other handlers index it
	 * directly.
	 */
	public PlayerInfo[] characters;
	public static CharacterListScreen instance;
	private SpriteImage frameImage;
	private SpriteImage iconImage;
	public ListMenu list;
	private ScrollableTextList infoLabel;
	private String[] labels = GameStrings.companionOptions;
	public Animation preview;
	/**
	 * Position in Frames.sequences; paint cycles it each time the preview animation finishes.
	 */
	public int frameIndex;

	public CharacterListScreen() {
		this.frameImage = SpriteImage.loadIconDefault(85);
		this.iconImage = SpriteImage.loadIconDefault(595);
	}

	public final void onEnter() {
		super.onEnter();
		this.infoLabel = (ScrollableTextList)this.findWidget(5005);
		this.list = (ListMenu)this.findWidget(5004);
		this.infoLabel.resetList();
		((UiWidget)this.leftButton).posY = this.height - this.leftButton.height - 2;
		((UiWidget)this.rightButton).posY = this.height - this.rightButton.height - 2;
		this.infoLabel.setSkinValues(new int[]{3355443, 16705226, 0});
		this.setWidgetVisible(5004, true);
		SceneManager.getInstance();
		SceneManager.clearActive();
		ActorState.getInstance().stopLoading();
	}

	public final void onEvent(int command, UiWidget source) {
		if(source == this.leftButton) {
			this.selectCharacter();
		} else if(source == this.rightButton) {
			GameController.getInstance().resetGame();
			GameController.getInstance().menuLock = false;
			Network.sendLong10009(GameState.startTime);
			SceneManager.getInstance().showScene(2);
		} else if(command == 4) {
			// In the equip scene, command 4 comes from the action menu; elsewhere it acts as a
			// plain select.
			if(SceneManager.getInstance().isInEquipScene()) {
				ListMenu menu = (ListMenu)source;
				switch(menu.getSelectedIndex()) {
				case 0:
					GameController.getInstance().sendDeposit(this.characters[this.list.getSelectedIndex()].playerId);
					return;
				case 1:
					SceneManager.getInstance();
					// The dialog reports back with command 100, which is handled below by sending
					// the delete request for the same selection.
					SceneManager.showDialog(this, new StringBuffer().append("Xác định xóa").append(this.characters[this.list.getSelectedIndex()].name).toString(), 100, (String[])null);
				default:
					return;
				}
			} else {
				this.selectCharacter();
			}
		} else {
			if(command == 100) {
				long playerId = this.characters[this.list.getSelectedIndex()].playerId;
				NetPacket packet;
				(packet = new NetPacket(10012)).writeLong(playerId);
				Network.sendMessage(packet);
			} else if(command == 22) {
				this.loadPreview(this.list.getSelectedIndex());
			}
		}

	}

	public final void onPointer(int eventType, int keyCode, int x, int y) {
		super.handleKey(keyCode);
		super.onPointer(eventType, keyCode, x, y);
		// Key 19 is ignored; keys 13 and 14 reload the preview after the base class has moved the
		// list selection.
		if(keyCode != 19) {
			int selected = this.list.getSelectedIndex();
			switch(keyCode) {
			case 13:
				this.loadPreview(selected);
				return;
			case 14:
				this.loadPreview(selected);
			default:
			}
		}
	}

	public final void paint(Graphics g) {
		if(this.characters != null) {
			int selected = this.list.getSelectedIndex();
			SceneMap.getInstance().renderScene(g, 0, 0);
			SceneMap.getInstance().paintObjects(g);
			// A selection on the create slot, or a missing preview, draws the two placeholder
			// icons instead.
			if(selected < this.characters.length && this.preview != null) {
				this.preview.setPosition(160, 195);
				this.preview.mirrored = false;
				this.preview.drawAll(g);
				this.preview.advance();
				// When the animation finishes, the preview steps to the next sequence and wraps,
				// e.g. with 4 sequences, index 3 goes to 0.
				if(this.preview.isFinished()) {
					++this.frameIndex;
					this.frameIndex %= Frames.sequences.length;
					this.preview.setSequence(Frames.sequences[this.frameIndex][0]);
				}
			} else {
				this.frameImage.drawWithAlpha(g, 154, 201, 33);
				this.iconImage.drawWithAlpha(g, 160, 195, 33);
			}
		}

		super.paint(g);
	}

	public final void destroy() {
		super.destroy();
		GraphicsUtil.disposeSprite(this.frameImage);
		GraphicsUtil.disposeSprite(this.iconImage);
		instance = null;
	}

	public void showInfo(int index) {
		this.infoLabel.resetList();
		String prefix = RichTextLayout.colorTag(2);
		String text;
		// Character fields map to the same option rows as the creation screen: type to row 0,
		// status to row 1, and price to the characterNames column.
		if(index < this.characters.length && this.characters[index] != null) {
			text = new StringBuffer().append(prefix).append("Biệt danh: ").append(this.characters[index].name).append(GameStrings.creationOptions[1][0])
					.append(" ").append(GameStrings.creationOptions[1][this.characters[index].status + 1]).append(": ").append(GameStrings.creationOptions[2][0]).append(" ")
					.append(GameStrings.characterNames[this.characters[index].status][this.characters[index].price]).append(" ").append("lv:")
					.append(this.characters[index].quantity).append(GameStrings.creationOptions[0][0]).append(" ").append(GameStrings.creationOptions[0][this.characters[index].type + 1])
					.append(" ").append("Bản Đồ: ").append(this.characters[index].description).toString();
		} else {
			text = new StringBuffer().append(prefix).append("Mời lập nhân vật trước").toString();
		}

		this.infoLabel.addItem(text);
	}

	/**
	 * Picks the backdrop map from the character's type, two types per map. An index past the end
	 * falls back to the first character, and a negative index or an empty array uses map 0.
	 */
	public static void showPreviewAt(int index, PlayerInfo[] players) {
		int sceneIndex = 0;
		if(index >= 0 && players.length != 0) {
			if(index >= players.length) {
				sceneIndex = players[0].type / 2;
			} else if(index < players.length) {
				sceneIndex = players[index].type / 2;
			}
		} else {
			sceneIndex = 0;
		}

		SceneMap.getInstance().setMapData(GameController.getInstance().mapdata[sceneIndex]);
		SceneMap.getInstance().loadMapResources();
		SceneMap.getInstance().setBufferedMode(true);
		SceneMap.getInstance().centerOn(0, 0);
	}

	private void selectCharacter() {
		// The slot past the last character switches to scene 6 instead of opening the action menu.
		if(this.list.getSelectedIndex() >= this.characters.length) {
			SceneManager.getInstance().switchScene(6, this);
		} else {
			this.loadPreview(this.list.getSelectedIndex());
			SceneManager.openActionMenu(this, this.labels);
		}
	}

	private void loadPreview(int index) {
		if(index < this.characters.length) {
			this.frameIndex = 0;
			this.preview = null;
			// Fields are passed in the creation order type, status, price, count, flags, and the
			// preview starts on the first frame sequence.
			this.preview = GameController.createItem((byte)this.characters[index].type, (byte)this.characters[index].status, (byte)this.characters[index].price, (byte)this.characters[index].count, (byte)this.characters[index].flags, Frames.sequences[this.frameIndex][0]);
			// The left button's second icon differs between a real character and the create slot.
			this.leftButton.setSecondIcon(SpriteImage.acquire("ui/r3"));
		} else {
			this.leftButton.setSecondIcon(SpriteImage.acquire("ui/r4"));
		}

		this.showInfo(index);
		// Uses the list's current index, not the index argument.
		showPreviewAt(this.list.getSelectedIndex(), this.characters);
	}
}
