package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;
import static unnamed.SocialJobsTest.mainMenu;

import org.junit.Test;

/**
 * The growth jobs as a user runs them from the main menu's row "Nhân vật": the attributes (scene 83) and the
 * sharing out of free points, the talents (scene 101), the achievements (scene 88), the titles (scene 79), and
 * inspecting another player (scene 104) from the chat centre.
 */
public class GrowthJobsTest {

	@Test
	public void showsTheAttributes() throws Exception {
		enter("grow1", "Thuộc");
		mainMenu("Nhân vật", "Thuộc tính");
		waitFor("the attributes", () -> scene() instanceof AttributeScreen && text(list(83012)).contains("Điểm tiềm năng"));
		String shown = text(list(83012));
		// A new character is level 1 with Cân Cốt 5, and its 5 free points are listed last.
		assertTrue(shown, shown.contains("Cấp 1") && shown.contains("Cân Cốt 5") && shown.endsWith("Điểm tiềm năng 5"));
	}

	@Test
	public void sharesOutFreePoints() throws Exception {
		enter("grow2", "Phân");
		mainMenu("Nhân vật", "Phân điểm");
		// 83037 shows the free points still to give out.
		waitFor("the attribute rows", () -> scene() instanceof AttributeScreen && label(83037).equals("5"));
		// right on the first row (Cân Cốt) puts a point into it, twice
		pressUntil(RIGHT, "a point on Cân Cốt", () -> label(83037).equals("4"));
		pressUntil(RIGHT, "a second point", () -> label(83037).equals("3"));
		pressUntil(LEFT_SOFT_KEY, "the confirm dialog", () -> SceneManager.getTopActive() instanceof DialogScreen);
		// The raised maximum HP is the sign that the confirm was taken.
		pressUntil(LEFT_SOFT_KEY, "the points kept", () -> GameState.player.maxHp == 120);
		waitForNotice("Phân phối thành công 2 điểm tiềm năng.");
		assertEquals("3", label(83037));
	}

	@Test
	public void learnsATalent() throws Exception {
		enter("grow3", "Thiên");
		mainMenu("Nhân vật", "Thiên phú");
		waitFor("the talent trees", () -> scene() instanceof TalentScreen && talent(0, 0) != null);
		assertEquals("Hỏa cầu", talent(0, 0).name);
		learnTheSelected();
		waitForNotice("Học thành công Hỏa cầu, có thể dùng trong chiến đấu.");
		// Per the talent helper, rarity 1 means learned, and unlocked means no longer offered.
		waitFor("the tree again", () -> talent(0, 0).rarity == 1 && !talent(0, 0).locked);
	}

	@Test
	public void refusesATalentWithoutTalentPoints() throws Exception {
		enter("grow4", "Điểm");
		mainMenu("Nhân vật", "Thiên phú");
		waitFor("the talent trees", () -> scene() instanceof TalentScreen && talent(0, 0) != null);
		learnTheSelected();
		waitForNotice("Học thành công Hỏa cầu, có thể dùng trong chiến đấu.");
		// the one point is spent; right on the tabs opens "Hộ thân", whose Trị liệu is still offered
		pressUntil(RIGHT, "the second tree", () -> ((ScrollableTabList) scene().findWidget(101004)).getSelectedIndex() == 1);
		learnTheSelected();
		waitForNotice("Điểm Thiên Phú không đủ.");
		// Still 0: the refused talent stays unlearned.
		assertEquals(0, talent(1, 0).rarity);
	}

	@Test
	public void claimsAnAchievement() throws Exception {
		// a won battle is the achievement "Trận đầu" of the category "Chiến tích"
		BattleJobsTest.meetTheRabbit("grow5", "Thành");
		BattleJobsTest.turn("Tấn công", "Tấn công");
		// The battle must be gone and nothing left on top before the menu can open.
		waitFor("the battle's end", () -> GameController.getInstance().battle == null && SceneManager.getTopActive() == null);
		mainMenu("Nhân vật", "Thành tựu");
		waitFor("the categories", () -> scene() instanceof AchievementScreen && list(88003).getItemCount() == 6);
		// Index 3 is the fourth of the six categories.
		while (list(88003).getSelectedIndex() < 3)
			press(DOWN);
		GameCanvas board = (GameCanvas) list(88007);
		// The category page opens with its 3 entries.
		pressUntil(LEFT_SOFT_KEY, "the category's page", () -> board.visible && board.getItemCount() == 3);
		assertTrue(lines(board, 0), lines(board, 0).startsWith("Trận đầu") && lines(board, 0).endsWith("Hoàn thành, có thể nhận thưởng"));
		pressUntil(LEFT_SOFT_KEY, "the reward", () -> notice().equals("Nhận thưởng thành tựu Trận đầu: 10 điểm thành tựu."));
		waitFor("the entry claimed", () -> lines(board, 0).endsWith("Đã nhận thưởng"));
	}

	@Test
	public void wearsATitle() throws Exception {
		enter("grow6", "Danh");
		mainMenu("Nhân vật", "Danh hiệu");
		waitFor("the titles", () -> scene() instanceof ItemScreen && list(79006).getItemCount() == 2);
		assertEquals("Không dùng danh hiệu(Đang sử dụng)", text(list(79006).items.get(0)));
		pressUntil(DOWN, "Tân thủ", () -> list(79006).getSelectedIndex() == 1);
		pressUntil(LEFT_SOFT_KEY, "the title worn", () -> "Tân thủ".equals(GameState.player.title));
		waitFor("the list again", () -> text(list(79006).items.get(1)).equals("Tân thủ(Đang sử dụng)"));
	}

	@Test
	public void inspectsAnotherPlayer() throws Exception {
		enter("grow7", "Xem");
		try (SocialJobsTest.OtherPlayer khoa = new SocialJobsTest.OtherPlayer("grow7b", "Khoa Khách")) {
			khoa.say("Chào cả làng");
			SocialJobsTest.chooseForLine(khoa, "Kiểm tra người chơi");
			waitFor("the player's card", () -> SceneManager.getTopActive() instanceof CombatScreen);
			Screen card = SceneManager.getTopActive();
			waitFor("its level", () -> "1".equals(field(card.findWidget(104005), "text")));
			assertEquals("Khoa Khách", text(field(card.titleWidget, "label")));
			assertTrue(text(list(card, 104010)), text(list(card, 104010)).startsWith("Cấp 1  Tấn công 10  Phòng thủ 5"));
		}
	}

	// ---- helpers ----

	static void enter(String account, String name) throws Exception {
		// This class has no class-wide setup, so each test waits for the first scene itself.
		settled();
		enterWorld(account, name);
	}

	/** The selected talent's menu (left soft key), its entry "học", then the confirm dialog's left soft key. */
	static void learnTheSelected() throws Exception {
		pressUntil(LEFT_SOFT_KEY, "the talent's menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		SocialJobsTest.choose(GameStrings.learnCheckActions[0]);
		pressUntil(LEFT_SOFT_KEY, "the dialog closed", () -> !(SceneManager.getTopActive() instanceof DialogScreen));
	}

	/** The talent of tree `group` at `index`: name, rarity = learned, locked = offered for learning. */
	static PetRecord talent(int group, int index) throws Exception {
		ObjectList[] groups = (ObjectList[]) field(scene(), "skillGroups");
		// null when the tree holds no talent at that index.
		return groups[group].size() > index ? (PetRecord) groups[group].get(index) : null;
	}

	static ActionList list(int id) {
		return list(scene(), id);
	}

	static ActionList list(Screen screen, int id) {
		return (ActionList) screen.findWidget(id);
	}

	static String label(int id) throws Exception {
		return (String) field(scene().findWidget(id), "text");
	}

	/** The lines of a board row (TextListView) joined. */
	static String lines(GameCanvas board, int row) throws Exception {
		ObjectList lines = (ObjectList) field(board.getItem(row), "lineBuffer");
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < lines.size(); i++)
			all.append(i > 0 ? "ξ" : "").append(lines.get(i));
		return all.toString();
	}

	static void waitForNotice(String text) throws Exception {
		// The match is exact, unlike the space-insensitive check in EconomyJobsTest.
		waitFor("the notice \"" + text + "\"", () -> notice().equals(text));
	}
}
