/*
 * Holds the party roster sent by the server and links the members present in the world into a
 * chain. refresh first clears the topNeighbor of each actor in the previous roster, found in
 * GameState.soundCache by id or as GameState.player. It then reads a count and one fixed record
 * per member. The member at index 0 becomes GameState.world and the head of the chain. Each later
 * flagged member points its topNeighbor at the previous linked member and becomes the new tail,
 * while unflagged members are unlinked. Members other than the player get a 30 by 30 portrait.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Image;

/***
 * 队伍数据
 */
public final class Squad {
	public long[] ids = new long[0];

	public Image[] images;

	public byte[] types;

	public byte[] flags;

	private boolean[] memberFlags;

	public byte count;

	public int leaderIndex;

	private boolean hasLeader;

	SpriteImage sprite = SpriteImage.loadIconType(225);

	public final boolean isReady() {
		// True only when the player is a flagged member at an index above 0 in the last roster
		// read.
		if (count > 0 && leaderIndex > 0 && hasLeader) {
			return true;
		}
		return false;
	}

	public final void refresh(NetPacket packet) {
		GameState.world = null;
		leaderIndex = 0;
		hasLeader = false;
		WalkerActor.focusedActor = null;
		GraphicsUtil.printLine("刷新队伍-------------------------");
		// Unlinks every previous member before the arrays are replaced, so no old topNeighbor
		// links survive.
		if (ids.length > 0) {
			for (int k = 0; k < ids.length; k++) {
				if (ids[k] != GameState.player.actorId) {
					Enumeration e = GameState.soundCache.elements();
					while (e.hasMoreElements()) {
						GameActor actor = (GameActor) e.nextElement();
						if (ids[k] == actor.actorId) {
							actor.topNeighbor = null;
							break;
						}
					}
				} else {
					GameState.player.topNeighbor = null;
				}
			}
		}
		// Each member record is a long id, then bytes for model, gender, level, form and subForm,
		// a boolean member flag, then type and flag bytes. Reading them in any other order
		// misaligns the packet.
		count = packet.readByte();
		ids = new long[count];
		images = new Image[count];
		memberFlags = new boolean[count];
		types = new byte[count];
		flags = new byte[count];
		GameActor list = null;
		for (int k = 0; k < count; k++) {
			ids[k] = packet.readLong();
			final byte model = packet.readByte();
			final byte gender = packet.readByte();
			byte level = packet.readByte();
			byte form = packet.readByte();
			byte subForm = packet.readByte();
			memberFlags[k] = packet.readBoolean();
			this.types[k] = packet.readByte();
			this.flags[k] = packet.readByte();
			if (ids[k] == GameState.player.actorId) {
				leaderIndex = k;
				hasLeader = memberFlags[k];
			} else {
				// 获取角色形象
				images[k] = refreshMemberImage(level, form, subForm, gender,
						model, k);
			}
			// A member not found in soundCache leaves list unchanged and joins no chain; at index
			// 0, list then stays null.
			if (k == 0) {
				if (ids[k] != GameState.player.actorId) {
					Enumeration e = GameState.soundCache.elements();
					while (e.hasMoreElements()) {
						final GameActor actor = (GameActor) e.nextElement();
						if (ids[k] == actor.actorId) {
							list = GameState.world = actor;
							break;
						}
					}
				} else {
					list = GameState.world = GameState.player;
				}
			} else {
				if (ids[k] != GameState.player.actorId) {
					Enumeration e = GameState.soundCache.elements();
					while (e.hasMoreElements()) {
						final GameActor actor = (GameActor) e.nextElement();
						if (ids[k] == actor.actorId) {
							if (memberFlags[k]) {
								actor.topNeighbor = list;
								list = actor;
							} else {
								actor.topNeighbor = null;
							}
							break;
						}
					}
				} else {
					if (memberFlags[k]) {
						GameState.player.topNeighbor = list;
						list = GameState.player;
					} else {
						GameState.player.topNeighbor = null;
					}
				}
			}
		}
	}

	/***
	 * 刷新组队伙伴图片
	 */
	private final Image refreshMemberImage(byte level, byte form, byte subForm,
			byte gender, byte model, int index) {
		// Model 1 or 3 at level 2 is drawn at level 3.
		if ((model == 3 || model == 1)
				&& level == 2) {
			level = 3;
		}
		byte[] palette = null;
		palette = new byte[4];
		palette[0] = model;
		palette[1] = gender;
		palette[2] = form;
		palette[3] = subForm;
		// The Animation name is gender * 4 + level as decimal text, so gender 1 at level 3 gives
		// 7.
		Animation character = Animation.create(""
				+ ((gender << (byte) 2) + level));
		character.palette = palette;
		// A new mutable image starts opaque white, which removeBackground clears to transparent
		// along with black.
		Image buffer = Image.createImage(30, 30);
		character.setPosition(13, 50);
		character.drawAll(buffer.getGraphics());
		return GraphicsUtil.removeBackground(buffer);
	}
}
