/*
 * Pop-up list menu that reports the chosen entry to its listener and then closes itself. setMenu
 * needs onEnter to have run first, because it fills and centres the ListMenu that onEnter looks
 * up. Choices arrive as key codes in onPointer or as event 4 in onEvent. Either way
 * activateSelected sets pendingClose, and the end of onPointer acts on that flag through
 * SceneManager.closeActive.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActionMenu extends Screen {

	private ListMenu menu;
	private boolean pendingClose = false;
	/**
	 * Row that paint highlights; -1 draws no highlight.
	 */
	public int selectedIndex = -1;
	private boolean blocked = false;

	public final void onEnter() {
		this.menu = (ListMenu)this.findWidget(37003);
		super.onEnter();
	}

	public final void onPointer(int dt, int keys, int pointerX, int pointerY) {
		super.handleKey(keys);
		super.onPointer(dt, keys, pointerX, pointerY);
		switch(keys) {
		case 18:
			this.activateSelected();
			break;
		case 19:
			this.pendingClose = true;
		}

		boolean outside = false;
		int py = pointerY;
		int px = pointerX;
		ActionMenu self = this;
		// Negative coordinates mean there is no pointer position, so only a real tap outside the
		// menu bounds counts.
		if(this.menu != null && !this.menu.containsPoint(px, py) && px > -1 && py > -1) {
			outside = true;
		}

		if(outside && this.menu != null) {
			// a tap outside the menu closes it; a tap on the scene's main widget is also forwarded
			self.pendingClose = true;
			if(!self.menu.containsPoint(px, py) && SceneManager.getInstance().getCurrentScene() != null && SceneManager.getInstance().getCurrentScene().leftButton != null && SceneManager.getInstance().getCurrentScene().leftButton.containsPoint(px, py) && self.listener != null) {
				self.listener.onEvent(4, self.menu);
			}
		}

		if(this.pendingClose && this.menu != null) {
			SceneManager.getInstance();
			SceneManager.closeActive(this);
		}
	}

	public final void paint(Graphics gfx) {
		super.paint(gfx);
		if(this.selectedIndex > -1) {
			// The highlight is inset 5 px on each side and starts 15 px below the menu top; with
			// item height 20 and selectedIndex 2, y is posY + 55.
			this.drawHighlight(gfx, this.menu.posX + 5, this.menu.posY + 15 + this.menu.getItemHeight() * this.selectedIndex, this.menu.width - 10, this.menu.getItemHeight());
		}

	}

	public final void onEvent(int cmd, UiWidget widget) {
		if(cmd == 4) {
			this.activateSelected();
		}

	}

	private void activateSelected() {
		// With no listener nothing is reported and pendingClose stays false, so the menu remains
		// open.
		if(this.listener != null) {
			String selected = this.menu.getSelectedItem();
			if(GameController.getInstance().viewList != null && 
			   GameController.getInstance().viewList.isReady() && 
			   (selected.equals("Tìm đường") || selected.equals("Đưa"))) {
				
				if(selected.equals("Tìm đường")) {
					SceneManager.getInstance().showNotice("Trạng thái đi theo không thể Tìm đường!");
				} else if(selected.equals("Đưa")) {
					SceneManager.getInstance().showNotice("Trạng thái đi theo không thể đưa!");
				}
			} else {
				this.listener.onEvent(4, this.menu);
			}
			this.pendingClose = true;
		}
	}

	public final void setMenu(MapListener listener, String[] items) {
		this.listener = listener;
		ListMenu menu = this.menu;
		boolean flag = true;
		String[] entries = items;
		menu.setItems(entries, flag, 0);
		// Centres the menu on a 240x320 area using its size after setItems; a 120-wide menu gets x
		// = 60.
		this.menu.setBounds((240 - this.menu.width) / 2, (320 - this.menu.height) / 2, 0, 0);
	}

	public final void destroy() {
		super.destroy();
		this.menu = null;
	}

}
