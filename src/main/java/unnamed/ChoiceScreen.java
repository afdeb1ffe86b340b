/*
 * Shows a list of server-sent entries and acts on the chosen one. onPacket fills three parallel
 * arrays (labels, subtitles, comma-split option fields) and adds one selector row per entry.
 * onEvent reads the selected row's second field as an action code and its third as the argument.
 * It then paths the player to an NPC, sends a packet, or shows the entry's subtitle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen listing options received from the server. The chosen option
 * either sends the player to an NPC's tile, sends a request, or shows
 * the option's text.
 */
public final class ChoiceScreen extends Screen {
	private ScrollableTextList list;
	private ListBox selector;

	private String[] labels;
	private String[] subtitles;
	private String[][] options;
	public static ChoiceScreen instance;

	public final void onEnter() {
		list = (ScrollableTextList) findWidget(110003);
		list.resetList();
		selector = (ListBox) findWidget(110004);
		selector.clearAll();
		super.onEnter();
	}

	public final void onPointer(int kind, int key, int x, int y) {
		super.handleKey(key);
		super.onPointer(kind, key, x, y);
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void onEvent(int kind, UiWidget source) {
		if (source == leftButton || kind == 1) {
			ChoiceScreen self = this;
			// Option fields come from one comma-split string: [0] is the selector text, [1] the
			// action code, [2] its argument; e.g. "Go,1,57" paths toward object 57, and
			// "Send,2,300" sends a packet with opcode 300.
			int action = Integer.parseInt(self.options[self.selector.getSelectedIndex()][1]);

			if (action == 1) {
				Npc target = SceneMap.getInstance()
					.findObjectById(Integer.parseInt(self.options[self.selector.getSelectedIndex()][2]));
				// The target's pixel position is turned into tile values before the player's state
				// is cleared and findPath is called with them.
				byte startX = SceneMap.pixelToTileX(target.posX);
				byte startY = SceneMap.pixelToTileX(target.posY);
				GameState.player.clearState();
				GameState.player.findPath(startX, startY);
				GameController.getInstance().enterBattle();
			} else if (action == 2) {
				// The third field is used directly as the packet opcode; no payload is written.
				NetPacket pkt = new NetPacket(Integer.parseInt(
					self.options[self.selector.getSelectedIndex()][2]));
				Network.sendMessage(pkt);
				SceneManager.getInstance().startLoading(null, 10000);
				GameController.getInstance().enterBattle();
			} else {
				self.confirmSelection();
			}
		} else if (source == rightButton) {
			SceneManager.getInstance().showScene(20);
		} else if (kind == 21 || kind == 22) {
			// Events 21 and 22 only re-show the subtitle of the selected row, without running its
			// action.
			confirmSelection();
		}
	}

	private void confirmSelection() {
		// With an empty selector there is no row 0, so nothing is logged or shown.
		if (selector.getItemText(0) != null) {
			Logger.log(labels[selector.getSelectedIndex()]);
			list.resetList();
			list.addItem(subtitles[selector.getSelectedIndex()]);
		}
	}

	public final boolean onPacket(NetPacket pkt) {
		// The entry count is one byte; each entry then carries three strings in order: label,
		// subtitle, option list.
		byte count = pkt.readByte();
		labels = new String[count];
		subtitles = new String[count];
		options = new String[count][];

		for (int i = 0; i < count; i++) {
			labels[i] = pkt.readString();
			subtitles[i] = pkt.readString();
			options[i] = GraphicsUtil.splitString(pkt.readString(), ",");
		}

		focus(selector);
		selector.clearAll();

		for (int i = 0; i < options.length; i++) {
			selector.addText(options[i][0]);
		}

		// Shows the subtitle of whichever row is selected after the refill.
		confirmSelection();
		return false;
	}

	public final void destroy() {
		super.destroy();
		instance = null;
	}
}
