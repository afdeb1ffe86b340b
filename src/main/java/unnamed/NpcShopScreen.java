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
		this.npcStock.register(this);

		this.itemList = ((ItemList) findComponent(97005));
		this.buyList = ((ItemList) findComponent(97007));
		findComponent(97008);

		super.onEnter();
	}

	public final void setBounds(int x, int y, int w, int h) {
		super.setTopOffset(y);
		super.setBounds(x, y, w, h);
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void handleEvent(int eventType, UiWidget source) {
		if (eventType == 12) {
			int count = this.npcStock.size();
			int npcId = this.npcStock.getStockId();
			this.content.onText("NPC cửa hàng");
			this.buyList.init(npcId, 2);
			for (int i = 0; i < count; i++) {
				Item item = this.npcStock.getItemAt(i);
				if (!this.buyList.isEmpty()) {
					this.buyList.setCursor(i);
				}
				if (item != null) {
					RichTextLayout itemInfo = RichTextLayout.createWithOptions(item.name, 180, true);
					this.buyList.addItem(i, item.itemId, item.power, item.quality, item.getColor(), itemInfo);
				}
			}
		}
	}

	public final boolean onPacket(NetPacket p) {
		this.cart.clear();
		int count = p.readByte();
		for (int i = 0; i < count; i++) {
			Item item = new Item(p.readShort(), (byte) 93, p.readShort(), (byte) 0, p.readString(),
					p.readByte(), (byte) 0, (byte) 0, false, false);
			this.cart.add(item);
		}

		int rows = this.cart.size() > 24 ? this.cart.size() : 24;
		this.itemList.setRowCount(rows);
		for (int i = 0; i < this.cart.size(); i++) {
			Item item = (Item) this.cart.get(i);
			RichTextLayout itemInfo = RichTextLayout.createWithOptions(item.name, 180, true);
			this.itemList.addItem(i, item.itemId, item.power, item.quality, item.getColor(), itemInfo);
		}
		return false;
	}

	public final void onExit() {
		super.onExit();
		instance = null;
	}
}
