package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The item jobs, as a user runs them against the stand-in: the bag (84) and an item bag (38), gem removal (62),
 * production (67, 68), item lock (70) and its password (69), the bank (66), the warehouse (65), the claimable
 * items (64) and gathering (76) at the herb bush two tiles west of the spawn on the first map.
 * A new character's bag: Túi vải (holding Quặng sắt x3), Kiếm sắt (a gem in socket 1), Bình máu x5,
 * Bùa gỡ bảo thạch x2, Thảo dược x4; 1000 copper. To claim: Bình pháp lực x3 (once, free), Thảo dược x2.
 */
public class ItemJobsTest {

	/** ClientHarness.start returns once scene 1 exists, maybe before it is shown; enterWorld would then take the client for disconnected. */
	@BeforeClass
	public static void firstSceneShown() throws Exception {
		start();
		// Either counts as shown: a scene on top, or a player already in the world.
		waitFor("the first scene shown", () -> scene() != null || GameState.player != null);
	}

	@Test
	public void usesAPotion() throws Exception {
		enterWorld("t1use", "T1use");
		woundOnServer(30); // a new character is at full health, and the server refuses a potion then
		openBag();
		chooseInBag("Bình máu", "Sử dụng");
		// The bag starts with Bình máu x5, and quality holds the stack count here, so one use
		// leaves 4.
		waitFor("one potion fewer", () -> bagItem("Bình máu").quality == 4);
	}

	@Test
	public void equipsTheSword() throws Exception {
		enterWorld("t1equip", "T1equip");
		openBag();
		chooseInBag("Kiếm sắt", "Trang bị");
		// Slot 3 holds the sword. It stays null until the server's answer arrives, so the wait
		// comes before the asserts.
		waitFor("the sword in its slot", () -> EventHub.getInstance().getEquipped(3) != null);
		assertTrue(EventHub.getInstance().getEquipped(3).name.startsWith("Kiếm sắt"));
		assertNull(bagItem("Kiếm sắt"));
	}

	@Test
	public void unequipsTheSword() throws Exception {
		enterWorld("t1unequip", "T1unequip");
		openBag();
		chooseInBag("Kiếm sắt", "Trang bị");
		waitFor("the sword in its slot", () -> EventHub.getInstance().getEquipped(3) != null);
		// Widget 84003 is the equipment list, and cell 3 there is the sword's slot.
		choose((ItemList) scene().findWidget(84003), 3, "Gỡ bỏ");
		waitFor("the sword back in the bag", () -> bagItem("Kiếm sắt") != null);
		assertNull(EventHub.getInstance().getEquipped(3));
	}

	@Test
	public void movesHerbsIntoTheItemBag() throws Exception {
		enterWorld("t1move", "T1move");
		openBag();
		chooseInBag("Thảo dược", GameStrings.itemActions[5][1]); // "di động "
		// the option list "Bảng Túi đồ" holds the item bags; its first row is Túi vải
		ListBox bags = (ListBox) scene().findWidget(84021);
		// The list must be visible and focused before the left soft key, or the key goes to the
		// bag grid instead.
		waitFor("the item bag list", () -> bags.visible && scene().focusedWidget == bags);
		// The left soft key takes the list's first row, Túi vải, and is retried until the herbs
		// leave the bag.
		pressUntil(LEFT_SOFT_KEY, "the herbs out of the bag", () -> bagItem("Thảo dược") == null);
		// opening the item bag shows them there
		chooseInBag("Túi vải", "Mở");
		// Two entries inside: the Quặng sắt x3 already there and the herbs moved in.
		waitFor("the item bag's contents", () -> SceneManager.findBackpack() != null && EventHub.getInstance().getWarehouseCount() == 2);
	}

	@Test
	public void upFromTheBagsTopRowLandsInsideTheShorterBottomRow() throws Exception {
		enterWorld("t1up", "T1up");
		openBag();
		// 40 slots in rows of 9: the bottom row holds 4, so Up from the top row's last cell takes the last slot
		ItemList grid = (ItemList) scene().findWidget(84009);
		// With rows of 9 this is index 8, the last cell of the top row.
		int last = grid.columns - 1;
		// Named in full because the local tapUntil takes a widget, not coordinates.
		ClientHarness.tapUntil(cellX(grid, last), cellY(grid, last), "the top row's last cell", () -> scene().focusedWidget == grid && grid.selectedIndex == last);
		press(UP);
		// 40 slots: the last is index 39.
		waitFor("the last slot", () -> grid.selectedIndex == grid.itemCount - 1);
	}

	@Test
	public void dropsThePotions() throws Exception {
		enterWorld("t1drop", "T1drop");
		openBag();
		chooseInBag("Bình máu", "Vứt bỏ");
		// Pressed until the stack is gone, so any confirmation step after the choice is passed
		// too.
		pressUntil(LEFT_SOFT_KEY, "the potions gone", () -> bagItem("Bình máu") == null);
	}

	@Test
	public void opensTheItemBag() throws Exception {
		enterWorld("t1open", "T1open");
		openBag();
		chooseInBag("Túi vải", "Mở");
		waitFor("the item bag popup", () -> SceneManager.findBackpack() != null);
		Backpack popup = (Backpack) SceneManager.findBackpack();
		// The slash is the fullwidth "／", not '/'. The 1 matches the single stack inside.
		assertEquals("Túi đồ(1／6)", popup.bagPanel.label);
		assertTrue(EventHub.getInstance().getWarehouseItem(0).name.startsWith("Quặng sắt"));
		assertEquals(3, EventHub.getInstance().getWarehouseItem(0).quality);
	}

	@Test
	public void removesAGem() throws Exception {
		enterWorld("t1gem", "T1gem");
		// Ready once the equipment slot 62003 is selected, so the tap on slot 1 reaches a settled
		// scene.
		openMenuEntry('3', '2', "the gem removal scene", () -> scene() instanceof EquipScreen && ((ListBox) scene().findWidget(62003)).isSelected());
		EquipScreen gems = (EquipScreen) scene();
		ItemList candidates = (ItemList) gems.findWidget(62008);
		// an empty slot tapped lists its candidates; slot 1 takes a charm
		tapUntil(gems.findWidget(62011), "the charms", () -> gems.focusedWidget == candidates && shows(candidates, "Bùa gỡ bảo thạch"));
		pressUntil(LEFT_SOFT_KEY, "the item menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		chooseMenu("Thêm");
		// slot 0: the sword, then the socket with the gem
		tapUntil(gems.findWidget(62003), "the equipment", () -> gems.focusedWidget == candidates && shows(candidates, "Kiếm sắt"));
		pressUntil(LEFT_SOFT_KEY, "the item menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		chooseMenu("Thêm");
		// After the sword is added, the focus moves to its socket list 62012.
		waitFor("the sockets", () -> gems.focusedWidget == gems.findWidget(62012));
		// The left soft key picks socket 1, the one with the gem, whose removal costs 50.
		pressUntil(LEFT_SOFT_KEY, "the cost", () -> text(gems.findWidget(62004)).equals("chi phí:50"));
		// Tapping 62006 takes the gem out, and the cost falls back to 0.
		tapUntil(gems.findWidget(62006), "the gem taken out", () -> text(gems.findWidget(62004)).equals("chi phí:0"));
		// the gem is in the bag now, and one charm is gone
		pressUntil(RIGHT_SOFT_KEY, "the map", () -> scene() == null);
		openBag();
		assertTrue(bagItem("Hồng ngọc") != null); // the gem taken out
		// Two charms at the start and one used: one left.
		assertEquals(1, bagItem("Bùa gỡ bảo thạch").quality);
	}

	@Test
	public void craftsAPotion() throws Exception {
		enterWorld("t1craft", "T1craft");
		// Key 3 then 5 opens production. It is ready once the first kind, index 0, is selected.
		openMenuEntry('3', '5', "the production kinds", () -> scene() instanceof ProductionPage && ((GameCanvas) scene().findWidget(67004)).getSelectedIndex() == 0);
		ProductionPage page = (ProductionPage) scene();
		pressUntil(DOWN, "the second kind", () -> ((GameCanvas) page.findWidget(67004)).getSelectedIndex() == 1);
		// The second kind's recipes fit on one page: "1/1Trang".
		pressUntil(LEFT_SOFT_KEY, "the recipes", () -> text(page.findWidget(67003)).equals("1/1Trang"));
		pressUntil(LEFT_SOFT_KEY, "the page menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		chooseMenu("Vào");
		waitFor("the recipe", () -> scene() instanceof ServerInfoScreen && shows(scene().findWidget(68006), "Đang có: 4 Thảo dược"));
		Screen recipe = scene();
		// One Bình máu uses 2 of the 4 herbs and 20 copper: 4 − 2 = 2 herbs and 1000 − 20 = 980
		// copper.
		pressUntil(LEFT_SOFT_KEY, "the product", () -> shows(recipe.findWidget(68006), "Chế tạo thành công: Bình máu"));
		assertTrue(shows(recipe.findWidget(68006), "Còn: 2 Thảo dược, 980 tiền đồng"));
	}

	@Test
	public void setsThePassword() throws Exception {
		enterWorld("t1pass", "T1pass");
		setPassword("1234");
		waitFor("the notice", () -> noticeShows("Thiết lập mật khẩu thành công."));
		// Confirming the password returns to the map, so no scene is open.
		assertNull(scene());
	}

	@Test
	public void locksAnItem() throws Exception {
		enterWorld("t1lock", "T1lock");
		setPassword("2468");
		// setPassword ends on the map, and the main menu key is only pressed from there.
		waitFor("the map", () -> scene() == null);
		// Ready once the goods list 70005 is visible and the bag's items have arrived.
		openMenuEntry('3', '3', "the lock list", () -> scene() instanceof SecureItemScreen && scene().findWidget(70005).visible && bagItem("Kiếm sắt") != null);
		ItemList goods = (ItemList) scene().findWidget(70005);
		choose(goods, slotOf(goods, "Kiếm sắt"), "Thêm khóa");
		// The locked state is read from the item's stackable flag. It turns true once the server
		// accepts the lock.
		pressUntil(LEFT_SOFT_KEY, "the sword locked", () -> bagItem("Kiếm sắt").stackable);
	}

	@Test
	public void refusesToLockWithoutAPassword() throws Exception {
		enterWorld("t1nolock", "T1nolock");
		openMenuEntry('3', '3', "the lock list", () -> scene() instanceof SecureItemScreen && scene().findWidget(70005).visible && bagItem("Kiếm sắt") != null);
		ItemList goods = (ItemList) scene().findWidget(70005);
		choose(goods, slotOf(goods, "Kiếm sắt"), "Thêm khóa");
		pressUntil(LEFT_SOFT_KEY, "the refusal", () -> noticeShows("Lần đầu thêm khóa cần Thiết lập mật khẩu."));
		// Refused without a password, so the flag stays false.
		assertFalse(bagItem("Kiếm sắt").stackable);
	}

	@Test
	public void depositsCopperInTheBank() throws Exception {
		enterWorld("t1bank", "T1bank");
		openBank();
		enterBankAmount("100");
		// Deposit 100 of the 1000 carried: 900 left on hand (66005) and 100 in the bank (66006).
		tapUntil(scene().findWidget(66008), "the new balances", () -> text(scene().findWidget(66005)).equals("900"));
		assertEquals("100", text(scene().findWidget(66006)));
	}

	@Test
	public void refusesADepositBeyondTheCopperCarried() throws Exception {
		enterWorld("t1poor", "T1poor");
		openBank();
		enterBankAmount("5000");
		tapUntil(scene().findWidget(66008), "the refusal", () -> noticeShows("Tiền đồng không đủ."));
		// A refused deposit leaves both balances as they were.
		assertEquals("1000", text(scene().findWidget(66005)));
		assertEquals("0", text(scene().findWidget(66006)));
	}

	@Test
	public void storesTheSwordInTheWarehouse() throws Exception {
		enterWorld("t1store", "T1store");
		// VIP entry 0 is the warehouse. It is ready once the bag list's first cell holds an item
		// id.
		openVipEntry(0, "the warehouse", () -> scene() instanceof InventoryScreen4 && ((ItemList) scene().findWidget(65006)).valueAt(0) > 0);
		ItemList stored = (ItemList) scene().findWidget(65005), bag = (ItemList) scene().findWidget(65006);
		choose(bag, slotOf(bag, "Kiếm sắt"), "gửi vào");
		// Both sides must change: the stored list's first cell fills and the sword leaves the bag.
		waitFor("the sword stored", () -> stored.valueAt(0) > 0 && bagItem("Kiếm sắt") == null);
	}

	@Test
	public void claimsAnItem() throws Exception {
		enterWorld("t1claim", "T1claim");
		// Ready once the second row holds an id, that is, both claimable items are listed.
		openMenuEntry('3', '6', "the claimable items", () -> scene() instanceof InventoryScreen2 && ((ItemList) scene().findWidget(64003)).valueAt(1) > 0);
		Screen claims = scene();
		ItemList list = (ItemList) claims.findWidget(64003);
		assertTrue(shows(list, "Bình pháp lực") && shows(list, "Thảo dược"));
		// the first row's detail: days, times, cost, and its option
		pressUntil(LEFT_SOFT_KEY, "the detail", () -> claims.findWidget(64006).visible);
		// 7 days, 1 time, cost 0: the mana potions are a once-only free claim.
		assertEquals("7", text(claims.findWidget(64010)));
		assertEquals("1", text(claims.findWidget(64011)));
		assertEquals("0", text(claims.findWidget(64012)));
		// The left soft key claims it. The list then holds only Thảo dược, so the second row's
		// value is 0.
		pressUntil(LEFT_SOFT_KEY, "the list without it", () -> list.visible && list.valueAt(1) == 0 && shows(list, "Thảo dược"));
		assertFalse(shows(list, "Bình pháp lực"));
		// Bình pháp lực x3 reaches the bag as one stack of 3.
		waitFor("the potions in the bag", () -> bagItem("Bình pháp lực") != null && bagItem("Bình pháp lực").quality == 3);
	}

	@Test
	public void gathersHerbs() throws Exception {
		enterWorld("t1gather", "T1gather");
		// a step west: the bush is the nearest actor
		pressUntil(LEFT, "the focus on the bush", () -> GameState.player.posX == 4 * 16 + 8 && GameActor.focusedActor != null
				&& "Bụi thảo dược".equals(GameActor.focusedActor.name));
		// next to it is not near enough (one gathers standing on it)
		pressUntil(FIRE, "the refusal", () -> noticeShows("xung quanh không có đồ để nhặt."));
		// The next key must reach the map. While the notice is on top, it would take the key
		// instead.
		waitFor("the notice gone", () -> !(SceneManager.getTopActive() instanceof NoticeDialog));
		// Tile centres are tile · 16 + 8: the spawn tile 5 is 88, tile 4 is 72 and the bush's tile
		// 3 is 56.
		pressUntil(LEFT, "the player on the bush", () -> GameState.player.posX == 3 * 16 + 8);
		// Fire while standing on the bush opens the gathering scene.
		pressUntil(FIRE, "the gathering", () -> scene() instanceof ItemCollectScreen);
		// the bar fills while no key is pressed, then the herb is in the bag
		waitFor("the map again", () -> scene() == null);
		// 4 herbs at the start plus one gathered: 5.
		waitFor("the herb in the bag", () -> bagItem("Thảo dược") != null && bagItem("Thảo dược").quality == 5);
	}

	// ---- as the user does it ----

	/** Key 6 on the map opens the bag. */
	static void openBag() throws Exception {
		// Ready once the grid's first cell holds an item id, that is, the bag's contents have
		// arrived.
		pressUntil('6', "the bag", () -> scene() instanceof BagScreen && ((ItemList) scene().findWidget(84009)).valueAt(0) > 0);
	}

	/**
	 * The main menu (left soft key), a group by its number key, then an entry of it by its number key
	 * (group 3 "Túi đồ": 1 bag, 2 gem removal, 3 item lock, 4 password, 5 production, 6 claimable items).
	 */
	static void openMenuEntry(char group, char entry, String what, Condition opened) throws Exception {
		pressUntil(LEFT_SOFT_KEY, "the main menu", () -> scene() instanceof GameMenu);
		// atTopLevel is read by reflection. False means the group's entries are showing, so the
		// entry key goes to them.
		pressUntil(group, "the group's entries", () -> !(Boolean) field(scene(), "atTopLevel"));
		pressUntil(entry, what, opened);
	}

	/** The right soft key's menu, "VIP" (its third group, one entry), then an entry of the VIP menu. */
	static void openVipEntry(int index, String what, Condition opened) throws Exception {
		pressUntil(RIGHT_SOFT_KEY, "the second menu", () -> scene() instanceof GameMenu);
		pressUntil('3', "the VIP menu", () -> scene() instanceof VipMenuScreen && ((ItemList) scene().findWidget(108004)).getItemCount() > 0);
		ItemList entries = (ItemList) scene().findWidget(108004);
		// At most 12 presses, so a missing entry fails at the assert instead of looping.
		for (int i = 0; i < 12 && entries.selectedIndex != index; i++)
			press(RIGHT);
		assertEquals(index, entries.selectedIndex);
		pressUntil(LEFT_SOFT_KEY, what, opened);
	}

	static void openBank() throws Exception {
		// The bank is VIP entry 2. It is ready once the copper carried, 1000, is shown.
		openVipEntry(2, "the bank", () -> scene() instanceof TransferScreen && text(scene().findWidget(66005)).equals("1000"));
	}

	/** Selecting the amount asks for it in the number dialog (it starts at "1"). */
	static void enterBankAmount(String amount) throws Exception {
		Screen bank = scene();
		tapUntil(bank.findWidget(66007), "the amount dialog", () -> SceneManager.getTopActive() instanceof NumberInputDialog);
		typeDigits(amount);
		pressUntil(LEFT_SOFT_KEY, "the amount", () -> text(bank.findWidget(66007)).equals(amount));
	}

	/** Clears the number dialog's "1" and types the digits. */
	static void typeDigits(String digits) throws Exception {
		NumberInputDialog dialog = (NumberInputDialog) SceneManager.getTopActive();
		// '*' clears the field, which then shows "0", not an empty string.
		pressUntil('*', "an empty amount", () -> dialog.inputText.equals("0"));
		// Each digit waits for the field to show the prefix so far, e.g. "1", "10", "100" for
		// "100", before the next one is typed.
		for (int i = 1; i <= digits.length(); i++) {
			String typed = digits.substring(0, i);
			pressUntil(digits.charAt(i - 1), typed, () -> dialog.inputText.equals(typed));
		}
	}

	/** "Túi đồ" / "Mật khẩu": the new password and its repeat (the old field is hidden the first time), then confirm. */
	static void setPassword(String password) throws Exception {
		openMenuEntry('3', '4', "the password scene", () -> scene() instanceof PasswordScreen && !scene().findWidget(69005).visible);
		Screen screen = scene();
		// 69011 first, then 69010: the new password, then its repeat.
		for (int id : new int[] { 69011, 69010 }) {
			UiWidget field = screen.findWidget(id);
			tapUntil(field, "the password dialog", () -> SceneManager.getTopActive() instanceof NumberInputDialog);
			typeDigits(password);
			// The literal "****" fits only the four-digit passwords these tests use.
			pressUntil(LEFT_SOFT_KEY, "the masked password", () -> text(field).equals("****"));
		}
		pressUntil(LEFT_SOFT_KEY, "the map", () -> scene() == null);
	}

	/** Taps the bag item, then chooses the entry of its menu. */
	static void chooseInBag(String name, String entry) throws Exception {
		ItemList grid = (ItemList) scene().findWidget(84009);
		choose(grid, slotOf(grid, name), entry);
	}

	/** Taps the cell (a tap on the selected cell of the focused list opens its menu), then chooses the entry. */
	static void choose(ItemList list, int slot, String entry) throws Exception {
		Screen owner = scene();
		ClientHarness.tapUntil(cellX(list, slot), cellY(list, slot), "the cell selected", () -> owner.focusedWidget == list && list.selectedIndex == slot);
		// A tap on the already selected cell of the focused list opens the menu by itself. Fire is
		// pressed only when it did not.
		if (!(SceneManager.getTopActive() instanceof ActionMenu))
			pressUntil(FIRE, "the item menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		chooseMenu(entry);
	}

	/** Moves the open action menu's selection to the entry and takes it. */
	static void chooseMenu(String entry) throws Exception {
		Screen menu = SceneManager.getTopActive();
		waitFor("the menu's entries", () -> menu.findWidget(37003) != null);
		ListMenu entries = (ListMenu) menu.findWidget(37003);
		// At most 8 presses. The assert then fails if the entry is not in the menu.
		for (int i = 0; i < 8 && !entries.getSelectedItem().equals(entry); i++)
			press(DOWN);
		assertEquals(entry, entries.getSelectedItem());
		// Waits on the menu leaving the top, not on a given scene, since entries lead to different
		// scenes.
		pressUntil(LEFT_SOFT_KEY, "the menu closed", () -> SceneManager.getTopActive() != menu);
	}

	static int slotOf(ItemList list, String name) {
		for (int i = 0; i < list.getItemCount(); i++) {
			// The list holds item ids, each looked up in the bag. Names match by prefix because a
			// name can carry more text after it.
			Item item = EventHub.getInstance().findBagById(list.valueAt(i));
			if (item != null && item.name.startsWith(name))
				return i;
		}
		// Fails the test instead of returning an index when the item is absent.
		throw new AssertionError(name + " not in the list");
	}

	static Item bagItem(String name) {
		EventHub bag = EventHub.getInstance();
		for (int i = 0; i < bag.getBagCount(); i++)
			if (bag.getBagItem(i).name.startsWith(name))
				return bag.getBagItem(i);
		return null;
	}

	static int cellX(ItemList list, int slot) {
		// Centre of the cell: slot % columns is the column, e.g. slot 8 with 9 columns is column
		// 8.
		return list.posX + list.contentWidth + slot % list.columns * list.getCellWidth() + list.cellWidth / 2;
	}

	static int cellY(ItemList list, int slot) {
		// slot / columns is the row, e.g. slot 39 with 9 columns is row 4. The scroll strip's
		// height is added.
		return list.posY + list.contentHeight + list.scrollHeight() + slot / list.columns * list.getCellHeight() + list.cellHeight / 2;
	}

	static void tapUntil(UiWidget widget, String what, Condition condition) throws Exception {
		ClientHarness.tapUntil(widget.posX + widget.width / 2, widget.posY + widget.height / 2, what, condition);
	}

	static boolean noticeShows(String notice) throws Exception {
		return SceneManager.getTopActive() instanceof NoticeDialog && shows(SceneManager.getTopActive().findWidget(11004), notice);
	}

	/** Whether the widget shows the text (lines are wrapped at spaces, "ξ" breaks a line). */
	static boolean shows(UiWidget widget, String part) throws Exception {
		// Spaces and "ξ" are dropped on both sides, because wrapping can split the text at either.
		return text(widget).replace(" ", "").replace("ξ", "").indexOf(part.replace(" ", "").replace("ξ", "")) >= 0;
	}

	/** The stand-in's character loses health, as after a fight. */
	static void woundOnServer(int hp) throws Exception {
		// findRole is private to the server's world, hence the reflection. The player's id picks
		// the role.
		java.lang.reflect.Method find = server.world.getClass().getDeclaredMethod("findRole", long.class);
		find.setAccessible(true);
		Object role = find.invoke(server.world, GameState.player.id);
		java.lang.reflect.Field health = role.getClass().getDeclaredField("hp");
		health.setAccessible(true);
		// Sets hp outright: 30 is the new value, not an amount lost.
		health.setInt(role, hp);
	}
}
