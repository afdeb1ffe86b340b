package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Non-player character. Stands at a map position, displays a nameplate,
 * and can be interacted with to open a dialog screen with options.
 */
public final class Npc extends GameActor {
	private static SpriteImage selectedMarker = SpriteImage.loadIconTransient(625);
	private static SpriteImage[] classIcons = new SpriteImage[] {
		SpriteImage.loadIconType(704),
		SpriteImage.loadIconType(714),
		SpriteImage.loadIconType(724),
		SpriteImage.loadIconType(734)
	};

	public static String defaultName = "NPC";

	short npcId;
	private RichTextLayout nameLabel;
	private String dialogText;
	public byte kind;
	private String[] options;
	private byte[] optionCounts;
	private boolean highlighted;

	private static SpriteImage talkIcon = SpriteImage.loadIconType(595);
	private Animation kindAnimation;

	/**
	 * Deserializes an NPC from a network packet.
	 * Format: actorId(short) + name(string) + npcId(short) + tileX(byte) + tileY(byte)
	 *       + label(string) + kind(byte) + stateFlag(byte) + short (ignored) + level(byte)
	 *       + string (ignored)
	 */
	public Npc(NetPacket pkt) {
		// The constructor reads fields in a fixed order; reordering any read misaligns every later
		// field.
		super((byte) 4);
		super.width = 26;
		super.height = 40;
		// NPCs have no hit points of their own; SceneMap lists only actors with hp above 0
		hp = 1;

		actorId = pkt.readShort();
		name = pkt.readString();
		npcId = pkt.readShort();
		posX = SceneMap.tileToPixelX(pkt.readByte());
		posY = SceneMap.tileToPixelY(pkt.readByte());

		String label = pkt.readString();
		kind = pkt.readByte();
		byte stateFlag = pkt.readByte();
		// These two reads only skip bytes to keep the stream aligned.
		pkt.readShort();
		level = pkt.readByte();
		pkt.readString();

		// A state flag of 1 becomes state code 2, which the map render uses to mirror the body
		// sprite.
		direction = (byte) (stateFlag == 1 ? 2 : 0);

		// The body sprite resource name is the decimal npcId.
		animation = Animation.create(new StringBuffer().append("").append(npcId).toString());
		animation.setSequence(0);
		loadFrames();

		if (kind != 0) {
			// Kinds 1 to 4 map to overlay resources 6003 to 6006; other non-zero kinds load
			// resource "0".
			kindAnimation = Animation.create(new StringBuffer().append("").append(getKindSpriteId(kind)).toString());
		}

		// The layout is built from the raw name before formatName replaces the stored name.
		nameSprite = RichTextLayout.create(name);
		name = formatName(name);
		renderable = true;
		// The speech bubble text is wrapped at 80 px.
		nameLabel = RichTextLayout.createWithWidth(label, 80);
	}

	/**
	 * Reloads the kind-based overlay animation.
	 */
	public final void refreshAnimation() {
		if (kind != 0) {
			kindAnimation = Animation.create(new StringBuffer().append("").append(getKindSpriteId(kind)).toString());
		} else {
			kindAnimation = null;
		}
	}

	/**
	 * Handles incoming dialog packets. Type 1 carries the dialog content;
	 * types 2 and 3 carry only an optional message and return true.
	 */
	public final boolean onMessage(byte type, NetPacket pkt) {
		boolean consumed = false;

		switch (type) {
			case 1: {
				if (pkt.readBoolean()) {
					String message = pkt.readString();
					SceneManager.getInstance().showNotice(message);
				}

				// Skips one byte so the title read lines up.
				pkt.readByte();
				title = pkt.readString();
				String text = pkt.readString();
				// Signed count; a value above 127 is negative and the array allocation throws.
				byte optionCount = pkt.readByte();
				String[] optionTexts = new String[optionCount];
				byte[] counts = new byte[optionCount];

				for (int i = 0; i < optionCount; i++) {
					optionTexts[i] = pkt.readString();
					counts[i] = pkt.readByte();
				}

				title = formatName(title);
				dialogText = text;
				options = optionTexts;
				optionCounts = counts;
				break;
			}

			case 2:
			case 3:
				if (pkt.readBoolean()) {
					String message = pkt.readString();
					SceneManager.getInstance().showNotice(message);
				}
				consumed = true;
				break;
		}

		return consumed;
	}

	/**
	 * Opens the NPC dialog screen with the stored title, text, and options.
	 */
	public final void onInteract(int menuId) {
		SceneManager.getInstance();
		SceneManager.clearActive();

		NpcDialogScreen dialog = (NpcDialogScreen) SceneManager.getInstance().showScene(24);

		String titleCopy = title;
		String textCopy = dialogText;
		String[] optionsCopy = options;
		byte[] countsCopy = optionCounts;
		int menuIdCopy = menuId;

		dialog.hasOptions = false;
		// Throws if no type 1 packet has arrived yet, since countsCopy is still null.
		if (countsCopy.length == 0) {
			dialog.hideWidget(dialog.leftButton);
		}

		dialog.setTitle(titleCopy);
		dialog.dialogView.resetList();
		dialog.dialogView.addItem(textCopy);
		dialog.optionList.clearAll();
		dialog.optionIds.clear();

		for (int i = 0; i < countsCopy.length; i++) {
			RichTextLayout option = dialog.optionList.addItem(optionsCopy[i]);
			// The option count is stored as a string keyed by the option's layout so the dialog
			// can look it up on selection.
			dialog.optionIds.put(option, new StringBuffer().append("").append(countsCopy[i]).toString());
		}

		dialog.menuId = menuIdCopy;

		// The notice packet is sent only when the view list is non-empty and in mode 0.
		if (GameController.getInstance().viewList != null
			&& GameController.getInstance().viewList.count > 0
			&& GameController.getInstance().viewList.leaderIndex == 0) {
			short id = actorId;
			NetPacket pkt = new NetPacket(10166);
			pkt.writeShort(id);
			Network.sendMessage(pkt);
		}
	}

	/**
	 * Renders the NPC's name, a speech bubble when the player is near and
	 * this NPC is focused, and the kind overlay animation.
	 */
	public final void render(Graphics g, int screenX, int screenY) {
		int labelY = screenY - 50;

		if (name != null) {
			nameSprite.draw(g, screenX - Resources.smallFont.stringWidth(name) / 2,
				labelY - Resources.fontHeight,
				Painter.paletteColor((byte) 1), -1);
		}

		if (GameController.isNear(posX, posY, 50)
			&& focusedActor == this) {
			int tipY = labelY - nameLabel.getHeight2();
			int tipX = screenX;
			// Bubble is clamped to the top edge and kept 70 px clear of the right edge of a 240 px
			// screen.
			if (tipY < 0) tipY = 0;
			if (tipX + nameLabel.getWidth() + 70 > 240) tipX = 240 - (nameLabel.getWidth() + 70);

			Painter.drawBorderedTiledPanel(g, tipX, tipY,
				nameLabel.getWidth() + 10, nameLabel.getHeight2() + 10, true, 0x333333);
			nameLabel.draw(g, tipX + 5, tipY + 5, 0xFFFFFF, -1);
		}

		// Kind 5 is skipped in this render even if an overlay was loaded.
		if (kind != 5 && kind != 0 && kindAnimation != null) {
			kindAnimation.setPosition(screenX, labelY - Resources.fontHeight);
			kindAnimation.mirrored = false;
			kindAnimation.draw(g);
			kindAnimation.advance();
		}
	}

	/**
	 * Returns the overlay animation resource id for a given NPC kind.
	 */
	private static short getKindSpriteId(int kind) {
		switch (kind) {
			case 1: return 6003;
			case 2: return 6004;
			case 3: return 6005;
			case 4: return 6006;
			default: return 0;
		}
	}

	/**
	 * Returns the icon for NPCs of kind 1-4.
	 */
	public final SpriteImage getKindIcon() {
		switch (kind) {
			// The icon order differs from the kind order: kind 1 uses icon 1, kind 2 icon 0, kind
			// 3 icon 3, kind 4 icon 2.
			case 1: return classIcons[1];
			case 2: return classIcons[0];
			case 3: return classIcons[3];
			case 4: return classIcons[2];
			default: return null;
		}
	}

	/**
	 * Returns the palette color for this NPC's kind.
	 */
	public final int getDrawSlot() {
		int slot;
		switch (kind) {
			case 1: slot = 5; break;
			case 2: slot = 5; break;
			// Only kind 3 differs; every other kind uses palette slot 5.
			case 3: slot = 2; break;
			case 4: slot = 5; break;
			default: slot = 5; break;
		}
		return Resources.colorPalette[slot];
	}

	/**
	 * Draws the NPC at its map position. Falls back to a generic talk
	 * icon if no sprite is loaded.
	 */
	public final void render(Graphics g) {
		int screenX = SceneMap.getInstance().toScreenX(posX);
		int screenY = SceneMap.getInstance().toScreenY(posY);

		drawFocusArrow(g, screenX, screenY);

		if (animation == null) {
			talkIcon.drawWithAlpha(g, screenX, screenY, 33);
		} else {
			shadowSprite.drawWithAlpha(g, screenX, screenY, 3);
			animation.setPosition(screenX, screenY);
			// Mirroring follows direction 2, which the constructor sets from the state flag.
			animation.mirrored = direction == 2;
			animation.draw(g);
			GameController.getInstance();
		}

		if (highlighted) {
			selectedMarker.drawWithAlpha(g, screenX, screenY, 33);
		}
	}

	/**
	 * Sets whether the highlight marker is drawn over the NPC.
	 */
	public final void setHighlighted(boolean value) {
		highlighted = value;
	}
}
