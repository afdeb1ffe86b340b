package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.io.DataInputStream;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Payload;

/**
 * The pet jobs, as a user runs them against the stand-in: a new character's first pet ask gives it
 * Thỏ Ngọc (Bảo Bảo, lv5, rating 42, 4 free points, a collar) and Thỏ Xám (Dã sinh, lv3, rating 30),
 * the mount Ngựa Ô, and the pet goods in the bag (Càn Khôn Đại, pet food, pet gear).
 */
public class PetJobsTest {

	@BeforeClass
	public static void firstSceneShown() throws Exception {
		settled();
	}

	@Test
	public void showsThePetAndEquipsAWeaponFromTheBag() throws Exception {
		enterWorld("petgear", "Ngoc");
		// key 7: the own first pet
		pressUntil('7', "the pet screen", () -> scene() instanceof PetScreen && label(82031).equals("Tên:Thỏ Ngọc"));
		assertEquals("Cái", label(82008));
		ItemList slots = (ItemList) scene().findWidget(82039), stock = (ItemList) scene().findWidget(82046);
		// Slot 2 holds the collar. The weapon slot is 0.
		assertTrue("the collar slot holds the collar", slots.valueAt(2) > 0);
		// the empty weapon slot (focused first): the bag's pet weapons
		pressUntil(LEFT_SOFT_KEY, "the stock list", () -> stock.visible && stock.currentValue() > 0);
		// Kept to check that it lands in slot 0 and leaves the bag.
		long claw = stock.currentValue();
		pressUntil(LEFT_SOFT_KEY, "the stock menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		choose(GameStrings.equipCheck[0]);
		// The stock list hides once the claw is equipped.
		waitFor("the claw in the weapon slot", () -> slots.valueAt(0) == claw && !stock.visible);
		assertNull("the claw left the bag", EventHub.getInstance().findBagById(claw));
	}

	@Test
	public void sharesOutAFreePoint() throws Exception {
		enterWorld("petpoints", "Diep");
		mainMenu('5', '2', "the attributes", () -> scene() instanceof PetScreen4 && label(81029).equals("Thỏ Ngọc"));
		GameCanvas rows = (GameCanvas) scene().findWidget(81004);
		// 4 free points at the start.
		assertEquals("4", label(81025));
		// right on the first row (Cân Cốt 7) adds a point; left soft asks to keep it
		pressUntil(RIGHT, "a point on Cân Cốt", () -> label(81025).equals("3"));
		pressUntil(LEFT_SOFT_KEY, "the confirmation", () -> SceneManager.getTopActive() instanceof DialogScreen);
		// Only the notice's start is matched.
		pressUntil(LEFT_SOFT_KEY, "the server's answer", () -> notice().startsWith("Phân phối thành công 1"));
		// Cân Cốt goes from 7 to 8. count is read by reflection.
		assertEquals(8, field(rows.getItem(0), "count"));
		assertEquals("3", label(81025));
	}

	@Test
	public void showsThePetsRating() throws Exception {
		enterWorld("petrating", "Hue");
		mainMenu('5', '3', "the rating", () -> scene() instanceof PetScreen4 && label(81032).equals("42"));
		assertEquals("Thỏ Ngọc (Thỏ, Bảo Bảo, Cái): đánh giá 42, PET khá.", field(scene(), "statusText"));
	}

	@Test
	public void mergesTheSecondPetIntoTheFirst() throws Exception {
		enterWorld("petmerge", "Tung");
		mainMenu('5', '4', "the merge scene", () -> scene() instanceof PetBreedScreen);
		pickPet(0);
		waitFor("the main pet", () -> label(77022).equals("Thỏ Ngọc") && label(77027).equals("Cần pet phụ "));
		assertEquals("250", label(77008));
		pressUntil(RIGHT, "the sub slot", () -> scene().focusedWidget == scene().findWidget(77004));
		pickPet(0);
		waitFor("the sub pet", () -> label(77027).equals("Thỏ Xám"));
		pressUntil(DOWN, "the merge button", () -> scene().focusedWidget == scene().findWidget(77007));
		// Rating 42 + 6 = 48, and the sub pet is gone.
		pressUntil(LEFT_SOFT_KEY, "the merge", () -> notice().equals("Luyện hóa thành công: Thỏ Ngọc đánh giá +6 (48), Thỏ Xám đã mất đi."));
		waitFor("the map", () -> scene() == null);
	}

	@Test
	public void refusesASubPetThatStillWearsGear() throws Exception {
		enterWorld("petgeared", "Kim");
		mainMenu('5', '4', "the merge scene", () -> scene() instanceof PetBreedScreen);
		// Thỏ Xám as main leaves Thỏ Ngọc, still wearing its collar, for the sub slot.
		pickPet(1);
		waitFor("Thỏ Xám as the main pet", () -> label(77022).equals("Thỏ Xám"));
		pressUntil(RIGHT, "the sub slot", () -> scene().focusedWidget == scene().findWidget(77004));
		pickPet(0);
		waitFor("the refusal", () -> notice().equals("Hãy tháo trang bị của PET phụ trước."));
		// The sub slot stays empty after the refusal.
		assertEquals("Cần pet phụ ", label(77027));
	}

	@Test
	public void breedsWithTheTeamPartnersPet() throws Exception {
		enterWorld("petbreed", "Nga");
		try (Partner mai = new Partner("petmate", "Mai")) {
			// Mai teams up with the player, opens breeding and puts in her Thỏ Xám (Đực)
			mai.command("S:510120&6" + GameState.player.id);
			mai.command("S:511121");
			// The answer is a count byte, then an id and a name for each pet.
			Payload pets = mai.until(11121);
			long thoXam = 0;
			// Each id is read before its name, in the wire's order.
			for (int n = pets.readByte(), i = 0; i < n; i++) {
				long id = pets.readLong();
				if (pets.readString().equals("Thỏ Xám"))
					thoXam = id;
			}
			mai.send(new Payload(11122).writeLong(thoXam));
			// Waiting for the answer puts Mai's pet in before the scene opens, so its label
			// already shows it.
			mai.until(11122);
			mainMenu('5', '5', "the breeding scene with Mai's pet", () -> scene() instanceof PetBreedScreen && label(77027).equals("Thỏ Xám"));
			pickPet(0);
			waitFor("Thỏ Ngọc put in", () -> label(77022).equals("Thỏ Ngọc"));
			pressUntil(DOWN, "the breed button", () -> scene().focusedWidget == scene().findWidget(77007));
			pressUntil(LEFT_SOFT_KEY, "the young", () -> notice().equals("Sinh sản thành công! Nhận được Thỏ đời 2 (Cái)."));
			waitFor("the map", () -> scene() == null);
		}
	}

	@Test
	public void boardsAPetAndTakesItBack() throws Exception {
		enterWorld("petboard", "Lam");
		petStorage(GameStrings.equipmentLabels[0]);
		// Two pets in hand before boarding.
		waitFor("the pets in hand", () -> scene() instanceof PetScreen2 && rows(94003) == 2);
		pressUntil(LEFT_SOFT_KEY, "the pet's menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		choose(GameStrings.sendRaiseCheck[0]);
		waitFor("the pet boarded", () -> notice().equals("Đã gửi nuôi Thỏ Ngọc, mỗi phút được 10 kinh nghiệm."));
		// Boarding leaves one in hand.
		assertEquals(1, rows(94003));
		pressUntil(RIGHT_SOFT_KEY, "the map", () -> scene() == null);
		petStorage(GameStrings.equipmentLabels[1]);
		// The boarded list holds the one pet.
		waitFor("the boarded pet", () -> scene() instanceof PetScreen2 && rows(94003) == 1);
		pressUntil(LEFT_SOFT_KEY, "the pet's menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		choose(GameStrings.takeBackCheck[0]);
		waitFor("the pet back", () -> notice().equals("Đã lấy lại Thỏ Ngọc, nhận 0 kinh nghiệm."));
		assertEquals(0, rows(94003));
	}

	@Test
	public void buysAPetFromThePool() throws Exception {
		enterWorld("petpool", "Vinh");
		mainMenu('5', '6', "the pet pool", () -> scene() instanceof PetScreen3 && label(93012).startsWith("Refresh"));
		// Four offers, and one bought leaves three.
		assertEquals(4, rows(93003));
		assertTrue("the offers are shown", scene().findWidget(93003).visible);
		// The refresh timer starts at 30:00 and may tick once before it is read.
		assertTrue(label(93012), label(93012).matches("Refresh thời gian:00:(30:00|29:\\d\\d)"));
		pressUntil(LEFT_SOFT_KEY, "the offer's menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		choose(GameStrings.buyCheck2[0]);
		// the first offer: Thỏ con lv1, rating 28, for 100 + 40 + 140 copper
		waitFor("the pet bought", () -> notice().equals("Mua thành công Thỏ con, tốn 280 Tiền đồng."));
		assertEquals(3, rows(93003));
		// 1000 − 280 = 720 copper left.
		assertEquals("720", field(scene().findWidget(93011), "text"));
	}

	@Test
	public void showsTheMount() throws Exception {
		enterWorld("petmount", "Son");
		mainMenu('5', '7', "the mount", () -> scene() instanceof PetScreen5);
		ScrollableTextList stats = (ScrollableTextList) scene().findWidget(85008);
		// The stats arrive after the scene opens.
		waitFor("the mount's stats", () -> stats.items.size() > 0);
		// "Tên:Ngựa ÔξThể lực:120/150ξlv:3ξKinh nghiệm:40", one line each
		assertEquals("Tên:Ngựa Ô" + "Thể lực:120/150" + "lv:3" + "Kinh nghiệm:40", text(stats));
	}

	@Test
	public void shutsAPetInAPetBagAndLetsItOut() throws Exception {
		enterWorld("petbag", "Quan");
		// Entry 6's first action opens the list of pets in hand.
		long petBag = chooseInBag("Càn Khôn Đại", GameStrings.itemActions[6][0]);
		ListBox pets = (ListBox) scene().findWidget(84021);
		waitFor("the pets in hand", () -> pets.visible && scene().focusedWidget == pets && pets.getItemCount() == 2);
		EventHub bag = EventHub.getInstance();
		// Once filled, the item's name carries its contents after "ξ", so it is matched by prefix.
		pressUntil(LEFT_SOFT_KEY, "the pet in the bag", () -> bag.findBagById(petBag).name.startsWith("Càn Khôn ĐạiξĐang chứa: Thỏ Ngọc"));
		waitFor("the notice", () -> notice().equals("Đã nhốt Thỏ Ngọc vào Càn Khôn Đại."));
		// the pet bag's menu is now "Lấy PET"
		chooseInBag("Càn Khôn Đại", GameStrings.itemActions[7][0]);
		// flags returns to 0 once the pet bag is empty.
		waitFor("the pet out", () -> notice().equals("Thỏ Ngọc đã ra khỏi Càn Khôn Đại.") && bag.findBagById(petBag).flags == 0);
	}

	@Test
	public void feedsAPet() throws Exception {
		enterWorld("petfood", "Tam");
		long food = chooseInBag("Thức ăn PET", "Sử dụng");
		ListBox pets = (ListBox) scene().findWidget(84021);
		waitFor("the pets in hand", () -> pets.visible && scene().focusedWidget == pets && pets.getItemCount() == 2);
		pressUntil(LEFT_SOFT_KEY, "the pet fed", () -> notice().equals("Thỏ Ngọc: độ trung thành 90, thể lực đầy."));
		// One food used leaves 2.
		assertEquals(2, EventHub.getInstance().findBagById(food).quality);
	}

	@Test
	public void choosesAPetAndShowsIt() throws Exception {
		enterWorld("petpick", "Chon");
		mainMenu('5', '8', "the pet chooser", () -> SceneManager.getTopActive() instanceof Dialog
				&& ((Dialog) SceneManager.getTopActive()).itemList.getItemCount() == 2);
		Dialog chooser = (Dialog) SceneManager.getTopActive();
		ListBox pets = chooser.itemList;
		// the rows: "owner@pet", as the chat link is made of them
		assertEquals("Chon@Thỏ Xám", ((PetEntry) chooser.items.get(1)).itemName);
		pressUntil(DOWN, "Thỏ Xám", () -> pets.getSelectedIndex() == 1);
		pressUntil(LEFT_SOFT_KEY, "the pet's menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		choose(GameStrings.addCheckPairAlt[1]);
		waitFor("the pet screen", () -> scene() instanceof PetScreen && label(82031).equals("Tên:Thỏ Xám"));
	}

	// ---- helpers ----

	/** Left soft key on the map opens the main menu; the row's key opens its entries, the entry's key runs one. */
	private static void mainMenu(char row, char entry, String what, Condition shown) throws Exception {
		// The menu's entries come from the server. Opening it before they arrive shows it empty.
		waitFor("the main menu data", () -> OptionRegistry.getInstance().optionValues[0] != null);
		pressUntil(LEFT_SOFT_KEY, "the main menu", () -> scene() instanceof GameMenu);
		pressUntil(row, "the row's entries", () -> !(Boolean) field(scene(), "atTopLevel"));
		pressUntil(entry, what, shown);
	}

	/** The right soft key's menu, VIP (one entry, runs at once), "Kho PET", then the entry of its menu. */
	private static void petStorage(String entry) throws Exception {
		// The right menu's entries come from the server too, in optionValues[1].
		waitFor("the menu data", () -> OptionRegistry.getInstance().optionValues[1] != null);
		pressUntil(RIGHT_SOFT_KEY, "the right menu", () -> scene() instanceof GameMenu);
		pressUntil('3', "the VIP menu", () -> scene() instanceof VipMenuScreen);
		ItemList entries = (ItemList) scene().findWidget(108004);
		// Kho PET is the second VIP row.
		pressUntil(DOWN, "Kho PET", () -> entries.selectedIndex == 1);
		pressUntil(LEFT_SOFT_KEY, "the storage menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		choose(entry);
	}

	/** Key 6 opens the bag; a tap selects the item's cell, the left soft key opens its menu. Returns the item's id. */
	private static long chooseInBag(String name, String entry) throws Exception {
		// The bag is opened only when not already shown.
		if (!(scene() instanceof BagScreen))
			pressUntil('6', "the bag", () -> scene() instanceof BagScreen && EventHub.getInstance().getBagCount() > 0);
		EventHub bag = EventHub.getInstance();
		int slot = 0;
		// No bound: the item must be in the bag.
		while (!bag.getBagItem(slot).name.startsWith(name))
			slot++;
		int at = slot;
		ItemList grid = (ItemList) scene().findWidget(84009);
		// the grid's place (its scroll strip) is known once the bag fills it
		waitFor("the bag in its grid", () -> grid.valueAt(at) == bag.getBagItem(at).itemId);
		int x = grid.posX + grid.contentWidth + at % grid.columns * grid.getCellWidth() + grid.cellWidth / 2;
		int y = grid.posY + grid.contentHeight + grid.scrollHeight() + at / grid.columns * grid.getCellHeight() + grid.cellHeight / 2;
		Screen bagScene = scene();
		tapUntil(x, y, name + " selected", () -> bagScene.focusedWidget == grid && grid.selectedIndex == at);
		pressUntil(LEFT_SOFT_KEY, name + "'s menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		choose(entry);
		// The id is read after the choice, from the same slot.
		return bag.getBagItem(at).itemId;
	}

	/** In the action menu on top: down to the entry, then the left soft key. */
	private static void choose(String entry) throws Exception {
		Screen top = SceneManager.getTopActive();
		waitFor("the menu's entries", () -> top.findWidget(37003) != null);
		ListMenu menu = (ListMenu) top.findWidget(37003);
		// Up to 10 presses. entry.equals also handles a null selection.
		for (int i = 0; i < 10 && !entry.equals(menu.getSelectedItem()); i++)
			press(DOWN);
		assertEquals(entry, menu.getSelectedItem());
		// Waits on any non-menu top, since entries lead to different scenes.
		pressUntil(LEFT_SOFT_KEY, "the choice taken", () -> !(SceneManager.getTopActive() instanceof ActionMenu));
	}

	/** PetBreedScreen: the focused slot's pick list, the pet at that row, "lựa chọn". */
	private static void pickPet(int row) throws Exception {
		ListBox list = (ListBox) scene().findWidget(77034);
		pressUntil(LEFT_SOFT_KEY, "the pet list", () -> list.visible && scene().focusedWidget == list);
		for (int i = 0; i < row; i++)
			press(DOWN);
		// Fails here if the list has fewer rows.
		assertEquals(row, list.getSelectedIndex());
		pressUntil(LEFT_SOFT_KEY, "the pet's menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		choose(GameStrings.chooseCheck[0]);
	}

	private static String label(int id) {
		return ((InfoLabel) scene().findWidget(id)).text;
	}

	private static int rows(int id) {
		return ((ActionList) scene().findWidget(id)).items.size();
	}

	/** A second player, a plain socket speaking the wire format (as in OtherPlayersTest): logs in, creates its character, enters. */
	static final class Partner implements AutoCloseable {
		/**
		 * Field initialisers run before the constructor body, so the socket is open when it sends.
		 */
		final Socket socket = new Socket("127.0.0.1", server.port());
		final DataInputStream in = new DataInputStream(socket.getInputStream());

		Partner(String account, String name) throws Exception {
			send(new Payload(2022).writeString(account).writeString("pw"));
			send(new Payload(10010).writeLong(0).writeByte(0).writeByte(0).writeByte(0).writeByte(0).writeByte(0).writeString(name));
			Payload created = until(10010);
			// Skips the leading byte, so the role id is read next.
			created.readByte();
			send(new Payload(10011).writeLong(created.readLong()).writeBool(false));
		}

		void send(Payload p) throws Exception {
			socket.getOutputStream().write(p.frame());
		}

		void command(String text) throws Exception {
			send(new Payload(10000).writeString(text));
		}

		/** The next frame with that opcode; the frames before it are dropped. */
		Payload until(int opcode) throws Exception {
			while (true) {
				// & 0xFFFF reads the opcode unsigned, so opcodes above 32767 compare correctly.
				int length = in.readUnsignedShort(), op = in.readShort() & 0xFFFF;
				// The length counts the 4-byte header.
				byte[] body = new byte[length - 4];
				in.readFully(body);
				if (op == opcode)
					return new Payload(op, body);
			}
		}

		public void close() throws Exception {
			socket.close();
		}
	}
}
