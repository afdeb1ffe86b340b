/*
 * Shows a list of strings received in a packet and sends the chosen row back over the network.
 * onEnter must run first, because onPacket fills the ListBox it looks up. Activating a row, or
 * pressing the left button, makes this screen RankPanel's next screen and sends the selected
 * index. The right button shows scene 20.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen2 extends Screen {
	private ListBox list;
	
	public static MenuScreen2 instance;

	public final void onEnter() {
		list = (ListBox) findWidget(89003);
		super.onEnter();
	}

	public final void onPointer(int stateId, int stateGroup, int x, int y) {
		super.handleKey(stateGroup);
		super.onPointer(stateId, stateGroup, x, y);
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void onEvent(int id, UiWidget sender) {
		if (id == 1 || sender == this.leftButton) {
			RankPanel inst = RankPanel.getInstance();
			MenuScreen2 ms = this;
			inst.nextScreen = ms;
			Network.sendByteBytePairG((byte) list.getSelectedIndex(), (byte) 0);
		} else if (sender == this.rightButton) {
			SceneManager.getInstance().showScene(20);
		}
	}

	public final boolean onPacket(NetPacket packet) {
		// The packet holds a count byte followed by that many strings.
		String[] gameStates = new String[packet.readByte()];
		for (int i = 0; i < gameStates.length; i++) {
			gameStates[i] = packet.readString();
		}
		
		list.clearAll();
		list.addTextLines(gameStates);
		addWidget(list);
		return false;
	}

	public final void destroy() {
		super.destroy();
		instance = null;
	}

}
