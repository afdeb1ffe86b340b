/*
 * NPC shop screen. onPacket fills itemList with entries read from the packet. onEvent type 12
 * fills buyList from EventHub's bag data. onEnter registers this screen as EventHub's listener,
 * which is how those events reach it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NpcShopScreen extends Screen {

	public static NpcShopScreen instance;

	private ItemList itemList;
	private ItemList buyList;
	private ObjectList cart = new ObjectList();

	private EventHub npcStock;

	public final void onEnter() {
		this.npcStock = EventHub.getInstance();
		this.npcStock.setListener(this);

		this.itemList = ((ItemList) findWidget(97005));
		this.buyList = ((ItemList) findWidget(97007));
		findWidget(97008);

		super.onEnter();
	}

	public final void onPointer(int x, int y, int w, int h) {
		super.handleKey(y);
		super.onPointer(x, y, w, h);
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void onEvent(int eventType, UiWidget source) {
		if (eventType == 12) {
			int count = this.npcStock.getBagCount();
			int npcId = this.npcStock.getBagCapacity();
			this.titleWidget.onText("NPC cửa hàng");
			this.buyList.setDefaultGap(npcId, 2);
			for (int i = 0; i < count; i++) {
				Item item = this.npcStock.getBagItem(i);
				// Only the first index reached while nothing is selected becomes the selection.
				if (!this.buyList.hasSelection()) {
					this.buyList.setSelectedIndex(i);
				}
				// Null bag slots are skipped, which leaves those rows unset.
				if (item != null) {
					RichTextLayout itemInfo = RichTextLayout.createWithOptions(item.name, 180, true);
					this.buyList.setItem(i, item.itemId, item.power, item.quality, item.getColor(), itemInfo);
				}
			}
		}
	}

	public final boolean onPacket(NetPacket p) {
		this.cart.clear();
		// Java evaluates arguments left to right, so each entry is read as short, short, string,
		// byte. The other constructor arguments are fixed values.
		int count = p.readByte();
		for (int i = 0; i < count; i++) {
			Item item = new Item(p.readShort(), (byte) 93, p.readShort(), (byte) 0, p.readString(),
					p.readByte(), (byte) 0, (byte) 0, false, false);
			this.cart.add(item);
		}

		// At least 24 rows are allocated: 10 entries allocate 24, and 30 allocate 30.
		int rows = this.cart.size() > 24 ? this.cart.size() : 24;
		this.itemList.allocate(rows);
		for (int i = 0; i < this.cart.size(); i++) {
			Item item = (Item) this.cart.get(i);
			RichTextLayout itemInfo = RichTextLayout.createWithOptions(item.name, 180, true);
			this.itemList.setItem(i, item.itemId, item.power, item.quality, item.getColor(), itemInfo);
		}
		return true;
	}

	public final void destroy() {
		super.destroy();
		instance = null;
	}
}
