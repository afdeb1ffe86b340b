/*
 * Shows the bag's contents in an item list inside a titled panel and decides when the screen
 * closes. onEnter binds the child widgets by ID before the base entry runs. onPointer forwards
 * input to the base handlers, then sets the shared closing flag from key types 18 and 19 or a
 * press outside the panel, and closes the screen once that flag is set. checkClose either marks
 * the screen for closing or hands the selection to the listener as event 2. refreshBagView
 * rebuilds the caption and rows from the bag's warehouse data.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Backpack extends Screen {
	public EventHub bag;
	public ItemList bagList;
	public BackgroundView itemPanel;
	public ScrollText infoBar;
	public LabeledButton bagPanel;
	private boolean closing;
	public static Backpack instance;

	/**
	 * The casts assume the layout holds widgets of these types under these IDs; any other type
	 * throws ClassCastException here.
	 */
	public final void onEnter() {
		this.bagList = (ItemList) this.findWidget(38003);
		this.infoBar = (ScrollText) this.findWidget(38005);
		this.bagPanel = (LabeledButton) this.findWidget(38004);
		this.itemPanel = (BackgroundView) this.findWidget(38006);
		super.onEnter();
	}

	/**
	 * Coordinates of -1 mean no pointer position, so only real presses reach the outside-panel
	 * test; a press at exactly posX + width still counts as inside.
	 */
	public final void onPointer(int screenId, int type, int x, int y) {
		super.handleKey(type);
		super.onPointer(screenId, type, x, y);
		switch(type) {
		case 18:
			this.checkClose();
			break;
		case 19:
			this.closing = true;
		}

		// A press outside the bag panel closes the screen
		if(x > -1 && y > -1 && (x < this.bagPanel.posX || x > this.bagPanel.posX + this.bagPanel.width || y < this.bagPanel.posY || y > this.bagPanel.posY + this.bagPanel.height)) {
			this.closing = true;
		}

		if(this.closing) {
			SceneManager.getInstance();
			SceneManager.closeActive(this);
		}

	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void onEvent(int command, UiWidget source) {
		if(command == 2) {
			this.checkClose();
		} else if(source == this.itemPanel) {
			this.checkClose();
		}
	}

	/**
	 * With the item panel focused the screen closes; otherwise a positive list value with a
	 * listener present is forwarded and the screen stays open.
	 */
	private void checkClose() {
		if(this.focusedWidget == this.itemPanel) {
			this.closing = true;
		} else if(this.bagList.currentValue() > 0L && this.listener != null) {
			this.listener.onEvent(2, this.bagList);
			this.closing = false;
		}

	}

	/**
	 * The caption shows count over limit, and only slots holding a non-null warehouse item get a
	 * row, with its name laid out 180 pixels wide.
	 */
	public final void refreshBagView() {
		LabeledButton panel = this.bagPanel;
		String caption = new StringBuffer().append("Túi đồ(").append(this.bag.getWarehouseCount()).append("／").append(this.bag.getLimit()).append(")").toString();
		panel.label = caption;
		this.bagList.clearItems();
		int capacity = this.bag.getLimit();

		for(int i = 0; i < this.bag.getLimit(); ++i) {
			if(!this.bagList.hasSelection()) {
				this.bagList.removeItem(i);
			}

			Item item;
			if(i < capacity && (item = this.bag.getWarehouseItem(i)) != null) {
				RichTextLayout layout = RichTextLayout.createWithOptions(item.name, 180, true);
				this.bagList.setItem(i, item.itemId, item.power, item.quality, item.getColor(), layout);
			}
		}
	}

	public final int getSelectedIndex() {
		return this.bagList.selectedIndex;
	}

	public final void destroy() {
		super.destroy();
		instance = null;
	}
}
