/*
 * A screen showing one mount's details from a server packet. onEnter looks up the two text lists
 * and anchors the avatar at the bottom centre of a box. onPacket fills the lists and creates the
 * avatar animation. paint draws that avatar and advances it each frame, so onPacket has to run
 * before the first paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetScreen5 extends Screen {
	public static PetScreen5 instance;
	private ScrollableTextList statsView;
	private ScrollableTextList titleView;
	private int avatarX;
	private int avatarY;
	private Animation avatar;

	/**
	 * The child ids must exist before super.onEnter(). The avatar is anchored at the bottom centre
	 * of box 85003.
	 */
	public final void onEnter() {
		this.statsView = (ScrollableTextList) findWidget(85008);
		this.titleView = (ScrollableTextList) findWidget(85004);
		LayoutBox box = (LayoutBox) findWidget(85003);
		this.avatarX = box.posX + (box.width >> 1);
		this.avatarY = box.posY + box.height;
		super.onEnter();
	}

	public final void onPointer(int i, int k, int x, int y) {
		// The key is handled as a key press before normal pointer handling.
		super.handleKey(k);
		super.onPointer(i, k, x, y);
	}

	public final void paint(Graphics g) {
		super.paint(g);
		this.avatar.setPosition(this.avatarX, this.avatarY);
		this.avatar.mirrored = false;
		this.avatar.draw(g);
		this.avatar.advance();
	}

	public final void onEvent(int i, UiWidget source) {
		if (source == this.rightButton) {
			SceneManager.getInstance().showScene(23);
		}
	}

	public final boolean onPacket(NetPacket packet) {
		// The reads must follow the packet's field order. The leading long and one later int are
		// read only to skip them.
		packet.readLong();
		short petId = packet.readShort();
		byte petType = packet.readByte();
		String petName = packet.readString();
		int hp = packet.readInt();
		int maxHp = packet.readInt();
		byte level = packet.readByte();
		int exp = packet.readInt();
		packet.readInt();
		String desc = packet.readString();
		String stats = new StringBuffer().append("T\u00ean:").append(petName).append("\u03be")
				.append("Th\u1ec3 l\u1ef1c:").append(hp).append("/").append(maxHp).append("\u03be").append("lv:")
				.append(level).append("\u03be").append("Kinh nghi\u1ec7m:").append(exp).toString();
		this.titleWidget.onText("Pet cưỡi");
		// The animation is loaded by the decimal pet id, and petType picks its sequence.
		this.avatar = Animation.create(new StringBuffer().append("").append(petId).toString());
		this.avatar.setSequence(petType);
		this.statsView.resetList();
		this.statsView.addItem(stats);
		desc = new StringBuffer().append(RichTextLayout.colorTag(1)).append(desc).toString();
		this.titleView.resetList();
		this.titleView.addItem(desc);
		return false;
	}

	public final void destroy() {
		super.destroy();
		instance = null;
	}
}
