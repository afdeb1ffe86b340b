/*
 * A top-up shop screen. onEnter lists the fixed amounts in prices. Buying sends packet 11145 with
 * the amount of the selected row and returns to scene 20. Packet 10272 replaces the list with
 * server records, showing only each record's name.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends Screen {
	public static ShopScreen instance;
	private ListBox listView;
	private ObjectList purchaseRecords = new ObjectList();
	// Amounts listed in the shop; the selected row indexes this array.
	private int[] prices = new int[] { 100, 200, 300, 500, 1000, 2000, 3000, 5000 };
	private String currencySuffix = "nguyên bảo";

	public final void onEnter() {
		this.listView = ((ListBox) findWidget(0x7d03));
		this.listView.clearContents();
		for (int i = 0; i < this.prices.length; i++) {
			this.listView.addText(new StringBuffer().append(this.prices[i]).append(this.currencySuffix).toString());
		}
		super.onEnter();
	}

	public final void onPointer(int i, int k, int x, int y) {
		super.handleKey(k);
		super.onPointer(i, k, x, y);
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	/**
	 * The left button, or event 1 from the list, buys. The right button leaves without buying.
	 */
	public final void onEvent(int i, UiWidget source) {
		if (source == this.leftButton) {
			buyItem();
		} else if (source == this.rightButton) {
			showShop();
		} else if (i == 1) {
			buyItem();
		}
	}

	public final boolean onPacket(NetPacket packet) {
		switch (packet.opcode) {
			case 10272:
				this.titleWidget.onText("Chọn loại hình tương thích");
				byte size = packet.readByte();
				this.purchaseRecords.clear();
				for (int i = 0; i < size; i++) {
					String petName = packet.readString();
					int petId = packet.readByte();
					int level = packet.readInt();
					String imageName = packet.readString();
					// Each record is kept as name, id, level and image name, all as strings.
					this.purchaseRecords.add(new String[] {
						petName, new StringBuffer().append("").append(petId).toString(),
						new StringBuffer().append("").append(level).toString(), imageName
					});
				}
				fillList(this.purchaseRecords);
				((ScrollableTextList) findWidget(0x7d04)).resetList();
				((ScrollableTextList) findWidget(0x7d04))
						.addItem("Mời chọn loại hình tương thích,1Nguyên =100Nguyên Bảo");
				return true;
		}
		return false;
	}

	public final void destroy() {
		super.destroy();
		instance = null;
	}

	private void fillList(ObjectList record) {
		this.listView.clearAll();
		for (int i = 0; i < record.size(); i++) {
			String[] item = (String[]) record.get(i);
			this.listView.addText(item[0]);
		}
	}

	private void buyItem() {
		// The selected row indexes prices directly, so row 3 sends 500. Rows beyond the price
		// table send nothing.
		if (this.listView.getSelectedIndex() < this.prices.length) {
			int price = this.prices[this.listView.getSelectedIndex()];
			NetPacket packet = new NetPacket(11145);
			packet.writeString(new StringBuffer().append("").append(GameController.promptText).toString());
			packet.writeInt(price);
			packet.writeString(GameController.noticeText);
			packet.writeString(GameController.labelAdd);
			Network.sendMessage(packet);
			showShop();
		}
	}

	private static void showShop() {
		SceneManager.getInstance().showScene(20);
	}
}
