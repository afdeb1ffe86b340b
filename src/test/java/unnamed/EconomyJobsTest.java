package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Payload;

/**
 * The economy jobs, as a user runs them against the stand-in: the NPC shop (30, the VIP menu's fourth entry),
 * the NPC shop's stock list (97), the mall (35), top-up (32 and the card form 33, never paid), the market (87),
 * trade with another player (31; the other side is a plain socket speaking the wire format), the VIP menu (108),
 * gifts (102), the info list (91), the learn list (98) and the farm plots (34). A new character has Bình máu x5
 * and a Kiếm sắt among its goods, 1000 Tiền đồng, 100 Nguyên Bảo and VIP3.
 */
public class EconomyJobsTest {

	@BeforeClass
	public static void firstSceneShown() throws Exception {
		settled();
	}

	@Test
	public void buysFromTheNpcShop() throws Exception {
		enterWorld("t2buy", "T2buy");
		openShop();
		choose("Mua"); // the first ware, Bình máu at 20
		enterCount("2");
		waitForNotice("Mua thành công 2 Bình máu, tốn 40 Tiền đồng.");
		waitFor("the bag list", () -> shownCount(30006, "Bình máu") == 7);
	}

	@Test
	public void sellsToTheNpcShop() throws Exception {
		enterWorld("t2sell", "T2sell");
		openShop();
		ItemList bag = (ItemList) scene().findWidget(30006);
		waitFor("the bag list", () -> slotOf(bag, "Bình máu") >= 0);
		tapCell(bag, slotOf(bag, "Bình máu"));
		choose("Bán");
		enterCount("3");
		confirm();
		waitForNotice("Đã bán 3 Bình máu, được 30 Tiền đồng.");
		waitFor("the bag list", () -> shownCount(30006, "Bình máu") == 2);
	}

	@Test
	public void npcShopRefusesWhenTheCopperIsShort() throws Exception {
		enterWorld("t2poor", "T2poor");
		openShop();
		ItemList stock = (ItemList) scene().findWidget(30004);
		pressUntil(RIGHT, "Bình pháp lực", () -> stock.selectedIndex == 1);
		choose("Mua");
		enterCount("99"); // 2970 Tiền đồng
		waitForNotice("Tiền đồng không đủ.");
		assertEquals(-1, slotOf((ItemList) scene().findWidget(30006), "Bình pháp lực"));
	}

	@Test
	public void showsTheNpcShopList() throws Exception {
		enterWorld("t2list", "T2list");
		openFromMenu(LEFT_SOFT_KEY, '#', '5', "the NPC shop list", () -> scene() instanceof NpcShopScreen); // Sinh hoạt / NPC cửa hàng
		ItemList stock = (ItemList) scene().findWidget(97005);
		waitFor("the stock", () -> stock.items[4] != null);
		assertTrue(text(stock.items[0].texture), text(stock.items[0].texture).startsWith("Bình máuGiá: 20 Tiền đồng"));
		waitFor("the bag list", () -> shownCount(97007, "Bình máu") == 5);
		// the list took its packet: no notice of an unknown packet over it
		assertFalse(SceneManager.getTopActive() instanceof NoticeDialog);
	}

	@Test
	public void buysInTheMall() throws Exception {
		enterWorld("t2mall", "T2mall");
		openFromMenu(RIGHT_SOFT_KEY, '1', '1', "the mall", () -> scene() instanceof ShopPage); // Thương Thành / Khu bán chạy
		ScrollableTabList tabs = (ScrollableTabList) scene().findWidget(35003);
		pressUntil('#', "the second tab", () -> tabs.getSelectedIndex() == 1);
		pressUntil('#', "the third tab", () -> tabs.getSelectedIndex() == 2);
		waitFor("Bình máu on offer", () -> ((ItemList) scene().findWidget(35006)).items[0] != null);
		choose("Mua");
		enterCount("3");
		confirm();
		waitForNotice("Mua thành công 3 Bình máu, tiêu 6 Nguyên Bảo.");
		waitFor("the bag list", () -> shownCount(35007, "Bình máu") == 8);
	}

	@Test
	public void topUpIsRefusedAsUnpaid() throws Exception {
		enterWorld("t2pay", "T2pay");
		openFromMenu(RIGHT_SOFT_KEY, '2', '1', "the amounts", () -> scene() instanceof ShopScreen); // Nạp tiền / Nạp Nguyên Bảo
		ListBox amounts = (ListBox) scene().findWidget(32003);
		pressUntil(DOWN, "200", () -> amounts.getSelectedIndex() == 1);
		pressUntil(LEFT_SOFT_KEY, "the map", () -> scene() == null);
		waitForNotice("Nạp 200 Nguyên Bảo chưa được thanh toán");
		// nothing was credited: the info list still shows a new character's 100 Nguyên Bảo
		openFromMenu(LEFT_SOFT_KEY, '1', '6', "the info list", () -> rows(91003).length() > 0);
		assertTrue(rows(91003), rows(91003).contains("Tiền đồng: 1000|Nguyên Bảo: 100|"));
	}

	@Test
	public void theTopUpShowsTheCompatibleTypesTheServerLists() throws Exception {
		enterWorld("t2types", "T2types");
		openFromMenu(RIGHT_SOFT_KEY, '2', '1', "the amounts", () -> scene() instanceof ShopScreen); // Nạp tiền / Nạp Nguyên Bảo
		NetPacket types = new NetPacket(10272);
		types.writeByte((byte) 2);
		types.writeString("Thỏ");
		types.writeByte((byte) 1);
		types.writeInt(5);
		types.writeString("tho");
		types.writeString("Rồng");
		types.writeByte((byte) 2);
		types.writeInt(9);
		types.writeString("rong");
		ServerConnection.pending.addElement(new NetPacket(10272, types.getBytes()));
		waitFor("the rate", () -> text(scene().findWidget(32004)).equals("Mời chọn loại hình tương thích,1Nguyên =100Nguyên Bảo"));
		assertEquals("ThỏRồng", text(scene().findWidget(32003)));
	}

	@Test
	public void cardTopUpIsRefusedAsUnpaid() throws Exception {
		enterWorld("t2card", "T2card");
		openFromMenu(RIGHT_SOFT_KEY, '2', '2', "the card form", () -> scene() instanceof CardTopUpScreen); // Nạp tiền / Nạp thẻ
		// sent with nothing typed: the client refuses by itself, the password's notice over the number's
		pressUntil(LEFT_SOFT_KEY, "the refusal", () -> SceneManager.getTopActive() instanceof NoticeDialog);
		waitForNotice("Hãy nhập  thẻ nạp mật khẩu");
		Screen top = SceneManager.getTopActive();
		pressUntil(FIRE, "the next notice", () -> SceneManager.getTopActive() != top);
		waitForNotice("Hãy nhập số thẻ nạp");
		assertTrue(scene() instanceof CardTopUpScreen);
		waitFor("the notices gone", () -> SceneManager.getTopActive() == null);
		// fire on the card number: the text entry of number, password and the unused third field
		pressUntil(FIRE, "the text entry", ClientHarness::textEntryShown);
		type("123456789012", "987654321", "");
		waitFor("the card number", () -> "123456789012".equals(((BackgroundView) scene().findWidget(33008)).label));
		pressUntil(LEFT_SOFT_KEY, "the map", () -> scene() == null);
		waitForNotice("Thẻ VINA chưa được thanh toán");
	}

	@Test
	public void buysOnTheMarketAtTheFixedPrice() throws Exception {
		enterWorld("t2market", "T2market");
		openFromMenu(LEFT_SOFT_KEY, '#', '2', "the market", () -> rows(87003).length() > 0); // Sinh hoạt / Chợ
		assertTrue(rows(87003), rows(87003).startsWith("Kiếm sắt x1|Giá mua ngay: 300 Tiền đồng|"));
		choose("Giá không mặc cả");
		confirm();
		waitForNotice("Mua thành công Kiếm sắt x1, tiêu 300 Tiền đồng.");
		waitFor("the sword off the market", () -> rows(87003).startsWith("Mũ sắt x1|"));
	}

	@Test
	public void tradesTheSwordWithAnotherPlayer() throws Exception {
		enterWorld("t2trade", "T2trade");
		try (Peer peer = new Peer("t2peer", "T2peer")) {
			// while a notice is on top the client answers "busy" by itself, so the other asks again, as a player would
			for (int attempt = 0; attempt < 5 && !(SceneManager.getTopActive() instanceof DialogScreen); attempt++) {
				peer.send(new Payload(10000).writeString("S:510280&10&6" + GameState.player.id));
				Thread.sleep(2000);
			}
			pressUntil(LEFT_SOFT_KEY, "the trade", () -> scene() instanceof TradeScreen3);
			ItemList bag = (ItemList) scene().findWidget(31003);
			waitFor("the bag list", () -> slotOf(bag, "Kiếm sắt") >= 0);
			pressUntil(RIGHT, "the sword", () -> bag.selectedIndex == slotOf(bag, "Kiếm sắt"));
			choose("Thêm vào");
			waitFor("the sword offered", () -> ((ItemList) scene().findWidget(31008)).items[0] != null);
			pressUntil(UP, "the lock", () -> scene().focusedWidget.index == 31006);
			pressUntil(LEFT_SOFT_KEY, "own side locked", () -> ((BackgroundView) scene().findWidget(31006)).label.equals("Giao dịch"));
			peer.send(new Payload(10281).writeByte(3));
			waitFor("the other side locked", () -> ((BackgroundView) scene().findWidget(31007)).label.equals("Giao dịch"));
			peer.send(new Payload(10281).writeByte(4).writeInt(0).writeByte(0)); // confirms: no goods, no copper
			pressUntil(LEFT_SOFT_KEY, "the map", () -> scene() == null);
			waitForNotice("Giao dịch hoàn thành");
			waitFor("the sword in the other's bag", () -> peer.bagCount("Kiếm sắt") == 2);
		}
	}

	@Test
	public void vipMenuGivesTheDailyGift() throws Exception {
		enterWorld("t2vip", "T2vip");
		openVipMenu();
		ItemList entries = (ItemList) scene().findWidget(108004);
		for (int i = 0; i < 6; i++)
			assertFalse(GameStrings.sendRaiseLabels[i], entries.checkedFlags[i]);
		pressUntil(DOWN, "Lễ bao mỗi ngày", () -> entries.selectedIndex == 4);
		pressUntil(LEFT_SOFT_KEY, "the gift", () -> SceneManager.getTopActive() instanceof NoticeDialog);
		waitForNotice("Nhận Lễ bao mỗi ngày: 2 Bình pháp lực.");
	}

	@Test
	public void claimsAGift() throws Exception {
		enterWorld("t2gift", "T2gift");
		openFromMenu(RIGHT_SOFT_KEY, '4', (char) 0, "the gifts", () -> rows(102003).length() > 0); // Quà tặng
		assertEquals("Quà tân thủ|5 Bình máu\nQuà tân thủ|200 Tiền đồng\nQuà đăng nhập|3 Thảo dược và 50 Tiền đồng\n", rows(102003));
		GameCanvas list = (GameCanvas) scene().findWidget(102003);
		pressUntil(DOWN, "the second gift", () -> list.getSelectedIndex() == 1);
		pressUntil(LEFT_SOFT_KEY, "the claim", () -> SceneManager.getTopActive() instanceof NoticeDialog);
		waitForNotice("Đã nhận: 200 Tiền đồng");
		waitFor("the gift gone", () -> rows(102003).equals("Quà tân thủ|5 Bình máu\nQuà đăng nhập|3 Thảo dược và 50 Tiền đồng\n"));
	}

	@Test
	public void showsTheInfoList() throws Exception {
		enterWorld("t2info", "T2info");
		openFromMenu(LEFT_SOFT_KEY, '1', '6', "the info list", () -> rows(91003).length() > 0); // Nhân vật / Thông tin
		assertTrue(rows(91003), rows(91003).startsWith("Nhân vật: T2info|Cấp: 1\nTiền đồng: 1000|"));
		assertTrue(rows(91003), rows(91003).contains("VIP3|Quà chưa nhận: 3\n"));
	}

	@Test
	public void learnsASkill() throws Exception {
		enterWorld("t2learn", "T2learn");
		openFromMenu(LEFT_SOFT_KEY, '1', '7', "the learn list", () -> rows(98003).length() > 0); // Nhân vật / Học kỹ năng
		assertTrue(rows(98003), rows(98003).startsWith("Cường thân|Cấp: 0/5|Học phí: 50 Tiền đồng\n"));
		choose("học");
		waitForNotice("Học thành công Cường thân cấp 1.");
		waitFor("the new level", () -> rows(98003).startsWith("Cường thân|Cấp: 1/5|Học phí: 100 Tiền đồng\n"));
	}

	@Test
	public void reclaimsAFarmPlot() throws Exception {
		enterWorld("t2plot", "T2plot");
		openFromMenu(LEFT_SOFT_KEY, '#', '1', "the plots", () -> scene() instanceof ListPageScreen); // Sinh hoạt / Ruộng
		choose("Khai hoang");
		waitForNotice("Khai hoang thành công, tốn 100 Tiền đồng.");
		waitFor("the new plot", () -> rows(34004).contains("|T2plot|Trống\n"));
	}

	// ---- as the user does it ----

	/** The right soft key's menu, its third group "VIP" (one entry, run at once). */
	static void openVipMenu() throws Exception {
		openFromMenu(RIGHT_SOFT_KEY, '3', (char) 0, "the VIP menu", () -> scene() instanceof VipMenuScreen
				&& text(((ScrollableTextList) scene().findWidget(108003)).items.get(0)).startsWith("Cấp VIP hiện tại: VIP3."));
	}

	/** The VIP menu's "Thương điếm bên người" opens the NPC shop; its stock and the bag show. */
	static void openShop() throws Exception {
		openVipMenu();
		ItemList entries = (ItemList) scene().findWidget(108004);
		pressUntil(DOWN, "Thương điếm bên người", () -> entries.selectedIndex == 3);
		pressUntil(LEFT_SOFT_KEY, "the shop", () -> scene() instanceof TradeScreen);
		waitFor("the stock", () -> ((ItemList) scene().findWidget(30004)).items[0] != null);
	}

	/** A soft key's menu, a group by its number key, then (unless 0) an entry of the group by its number key. */
	static void openFromMenu(int softKey, char group, char entry, String what, Condition shown) throws Exception {
		pressUntil(softKey, "the main menu", () -> scene() instanceof GameMenu);
		Screen menu = scene();
		if (entry != 0)
			pressUntil(group, "the group", () -> !(Boolean) field(menu, "atTopLevel"));
		pressUntil(entry != 0 ? entry : group, what, shown);
	}

	/** Left opens the selected thing's action menu; the selection moves down to the entry, which is taken. */
	static void choose(String entry) throws Exception {
		pressUntil(LEFT_SOFT_KEY, "the action menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		Screen menu = SceneManager.getTopActive();
		waitFor("the menu's entries", () -> ((ListMenu) menu.findWidget(37003)).getSelectedItem() != null);
		ListMenu entries = (ListMenu) menu.findWidget(37003);
		if (!entries.getSelectedItem().equals(entry))
			pressUntil(DOWN, entry, () -> entries.getSelectedItem().equals(entry));
		pressUntil(LEFT_SOFT_KEY, "the menu closed", () -> SceneManager.getTopActive() != menu);
	}

	/** The number dialog: its text cleared (key down), the digits typed, then OK. */
	static void enterCount(String digits) throws Exception {
		waitFor("the number dialog", () -> SceneManager.getTopActive() instanceof NumberInputDialog);
		NumberInputDialog dialog = (NumberInputDialog) SceneManager.getTopActive();
		pressUntil(DOWN, "an empty count", () -> dialog.inputText.equals("0"));
		for (int i = 0; i < digits.length(); i++)
			press(digits.charAt(i));
		waitFor("the count", () -> dialog.inputText.equals(digits));
		pressUntil(LEFT_SOFT_KEY, "the count taken", () -> SceneManager.getTopActive() != dialog);
	}

	/** OK on the confirm dialog. */
	static void confirm() throws Exception {
		waitFor("the confirm dialog", () -> SceneManager.getTopActive() instanceof DialogScreen);
		Screen dialog = SceneManager.getTopActive();
		pressUntil(LEFT_SOFT_KEY, "the dialog closed", () -> SceneManager.getTopActive() != dialog);
	}

	static void tapCell(ItemList list, int slot) throws Exception {
		Screen owner = scene();
		tapUntil(list.posX + list.contentWidth + slot % list.columns * list.getCellWidth() + list.cellWidth / 2,
				list.posY + list.contentHeight + list.scrollHeight() + slot / list.columns * list.getCellHeight() + list.cellHeight / 2,
				"the cell selected", () -> owner.focusedWidget == list && list.selectedIndex == slot);
	}

	// ---- what the client shows ----

	static void waitForNotice(String notice) throws Exception {
		waitFor("the notice " + notice, () -> SceneManager.getTopActive() instanceof NoticeDialog
				&& text(((ScrollableTextList) SceneManager.getTopActive().findWidget(11004)).items.get(0)).replace(" ", "")
						.contains(notice.replace(" ", "")));
	}

	/** The bag list's slot of the goods (the client's bag store names the item of each slot), -1 when none. */
	static int slotOf(ItemList list, String name) {
		for (int i = 0; i < list.getItemCount(); i++) {
			Item item = EventHub.getInstance().findBagById(list.valueAt(i));
			if (list.items[i] != null && item != null && item.name.startsWith(name))
				return i;
		}
		return -1;
	}

	/** The count the bag list shows for the goods. */
	static int shownCount(int listId, String name) {
		ItemList list = (ItemList) scene().findWidget(listId);
		int slot = slotOf(list, name);
		return slot < 0 ? 0 : list.items[slot].count;
	}

	/** A list's rows, one a line, the parts of a row (text lines or columns) joined by "|". */
	static String rows(int listId) throws Exception {
		StringBuilder all = new StringBuilder();
		if (scene() == null || !(scene().findWidget(listId) instanceof GameCanvas))
			return "";
		GameCanvas list = (GameCanvas) scene().findWidget(listId);
		for (int i = 0; list.getItem(i) != null; i++) {
			UiWidget row = list.getItem(i);
			Object[] parts = (Object[]) field(row, row instanceof ItemCell ? "cells" : "lines");
			for (int j = 0; j < parts.length; j++)
				all.append(text(parts[j])).append(j < parts.length - 1 ? "|" : "\n");
		}
		return all.toString();
	}

	/** A second character over a plain socket: logs in, creates itself, enters map 1 and keeps every frame it gets. */
	static class Peer implements AutoCloseable {
		final Socket socket = new Socket("127.0.0.1", server.port());
		final List<Integer> opcodes = new Vector<>();
		final List<byte[]> bodies = new Vector<>();

		Peer(String account, String name) throws Exception {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			Thread reader = new Thread(() -> {
				try {
					for (;;) {
						int length = in.readUnsignedShort(), opcode = in.readShort() & 0xFFFF;
						byte[] body = new byte[length - 4];
						in.readFully(body);
						bodies.add(body);
						opcodes.add(opcode);
					}
				} catch (java.io.IOException closed) {
				}
			}, "peer");
			reader.setDaemon(true);
			reader.start();
			send(new Payload(2022).writeString(account).writeString("secret"));
			send(new Payload(10010).writeLong(0).writeByte(0).writeByte(0).writeByte(0).writeByte(0).writeByte(0).writeString(name));
			waitFor("the other character", () -> opcodes.contains(10010));
			Payload created = new Payload(10010, bodies.get(opcodes.indexOf(10010)));
			created.readByte();
			send(new Payload(10011).writeLong(created.readLong()));
			waitFor("the other character on the map", () -> opcodes.contains(10011));
		}

		void send(Payload p) throws Exception {
			socket.getOutputStream().write(p.frame());
			socket.getOutputStream().flush();
		}

		/** How many entries of the goods the last bag (10226: item bags, then the rest) holds. */
		int bagCount(String name) {
			int last = opcodes.lastIndexOf(10226), found = 0;
			if (last < 0)
				return 0;
			Payload bag = new Payload(10226, bodies.get(last));
			bag.readByte();
			for (int part = 0; part < 2; part++)
				for (int i = 0, n = bag.readByte(); i < n; i++) {
					bag.readLong();
					bag.readByte();
					bag.readShort();
					found += bag.readString().startsWith(name) ? 1 : 0;
					bag.readByte();
					bag.readByte();
					if (part == 1) {
						bag.readByte();
						bag.readByte();
						bag.readBool();
						bag.readBool();
					}
				}
			return found;
		}

		public void close() throws Exception {
			socket.close();
		}
	}
}
