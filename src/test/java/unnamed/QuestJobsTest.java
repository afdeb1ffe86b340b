package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.ClientHarness.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The quest jobs as a user runs them (scene 75, TaskScreen): the quest log on key 8 with a quest's detail, then
 * going to the quest's NPC, accepting the quest there and handing it in.
 */
public class QuestJobsTest {

	@BeforeClass
	public static void firstSceneShown() throws Exception {
		// The quest tests drive the same client as SocialJobsTest, so they wait for its first
		// scene before any enterWorld reconnects.
		SocialJobsTest.firstSceneShown();
	}

	@Test
	public void keyEightShowsTheQuestLogAndAQuestsDetail() throws Exception {
		enterWorld("quest1", "Quân");
		// The scene alone is not enough: its three rows may fill in after it is shown.
		pressUntil('8', "the quest log", () -> scene() instanceof TaskScreen && questRows().length == 3);
		assertEquals("Chào Trưởng làng", questRows()[0]);
		// down to the second quest, fire asks for its detail
		press(DOWN);
		pressUntil(FIRE, "the quest's detail", () -> text(detail()).startsWith("Trưởng làng nhờ ngươi dọn đường"));
	}

	@Test
	public void acceptsAQuestAtItsNpcAndHandsItIn() throws Exception {
		enterWorld("quest2", "Khoa");
		// the log's left soft key goes to the quest's NPC (501, on this map): the screen lists the NPC's quests
		toNpcFromLog(1);
		pressUntil(LEFT_SOFT_KEY, "the accept notice", () -> notice().contains("Đã nhận nhiệm vụ: Dọn đường"));
		waitFor("the map", () -> scene() == null);
		pressUntil('8', "the quest log", () -> scene() instanceof TaskScreen && questRows().length == 3);
		// Index 1 is the quest at the second row, the one accepted at the NPC.
		waitFor("the quest in progress", () -> "Đang làm".equals(questStates()[1]));
		pressUntil(RIGHT_SOFT_KEY, "the map", () -> scene() == null);
		toNpcFromLog(1);
		pressUntil(LEFT_SOFT_KEY, "the hand-in notice", () -> notice().contains("Hoàn thành nhiệm vụ: Dọn đường"));
		waitFor("the map", () -> scene() == null);
		pressUntil('8', "the quest log", () -> scene() instanceof TaskScreen && questRows().length == 3);
		waitFor("the quest done", () -> "Hoàn thành".equals(questStates()[1]));
	}

	@Test
	public void theGuideWalksToTheNpcAndOpensTheFriendsList() throws Exception {
		enterWorld("guide1", "Hướng");
		// main menu "Nhiệm vụ", "Hướng dẫn": scene 110 lists the NPC of this map, the friends list and the exit
		SocialJobsTest.mainMenu("Nhiệm vụ", "Hướng dẫn");
		waitFor("the guide", () -> scene() instanceof ChoiceScreen && choices().getItemCount() == 3);
		assertEquals("Tìm NPC", choices().getItemText(0));
		assertEquals("NPC ở (5,7). Chọn để đi tới.", text(choiceText()));
		// down twice, the exit: its text only
		pressUntil(DOWN, "the second option", () -> choices().getSelectedIndex() == 1);
		pressUntil(DOWN, "the exit", () -> choices().getSelectedIndex() == 2);
		pressUntil(LEFT_SOFT_KEY, "the exit's text", () -> text(choiceText()).equals("Lối ra ở (8,5) dẫn tới Rừng."));
		// the first option: back on the map, the player walks to the NPC's tile
		pressUntil(UP, "the second option", () -> choices().getSelectedIndex() == 1);
		pressUntil(UP, "the NPC", () -> choices().getSelectedIndex() == 0);
		pressUntil(LEFT_SOFT_KEY, "the map", () -> scene() == null);
		// Tile (5,7) at 16 pixels a tile, centred with +8: x = 5*16+8 = 88, y = 7*16+8 = 120.
		waitFor("the player at the NPC", () -> GameState.player.posX == 5 * 16 + 8 && GameState.player.posY == 7 * 16 + 8);
		// the second option sends its request (10181): the friends list
		SocialJobsTest.mainMenu("Nhiệm vụ", "Hướng dẫn");
		waitFor("the guide", () -> scene() instanceof ChoiceScreen && choices().getItemCount() == 3);
		pressUntil(DOWN, "the friends list option", () -> choices().getSelectedIndex() == 1);
		pressUntil(LEFT_SOFT_KEY, "the friends list", () -> scene() instanceof MenuScreen && ((MenuScreen) scene()).nodes[0].name.equals("Hảo hữu"));
	}

	static ListBox choices() {
		// 110004 / 1000 = 110, so this widget lives in scene 110.
		return (ListBox) scene().findWidget(110004);
	}

	static ScrollableTextList choiceText() {
		return (ScrollableTextList) scene().findWidget(110003);
	}

	/** Key 8, the row, the left soft key: scene 75 for the row's NPC (501), its second quest selected. */
	static void toNpcFromLog(int row) throws Exception {
		pressUntil('8', "the quest log", () -> scene() instanceof TaskScreen && questRows().length == 3);
		// Presses only when another row is selected, so a selection already on the row is kept.
		if (list().getSelectedIndex() != row)
			pressUntil(DOWN, "the quest's row", () -> list().getSelectedIndex() == row);
		// The NPC's screen is also a TaskScreen; only its two rows, against the log's three, tell
		// the two apart.
		pressUntil(LEFT_SOFT_KEY, "the NPC's quests", () -> scene() instanceof TaskScreen && questRows().length == 2);
		// Same guard for the NPC's second quest row.
		if (list().getSelectedIndex() != 1)
			pressUntil(DOWN, "the second row", () -> list().getSelectedIndex() == 1);
	}

	static ListBox list() {
		return (ListBox) scene().findWidget(75003);
	}

	static ActionList detail() {
		return (ActionList) scene().findWidget(75004);
	}

	static String[] questRows() {
		// list() looks the widget up again in the current scene on every call.
		String[] rows = new String[list().items.size()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = list().getItemText(i);
		return rows;
	}

	static String[] questStates() throws Exception {
		// The states are the list's subtitles, read through the harness's field helper.
		ObjectList all = (ObjectList) field(list(), "subtitles");
		String[] states = new String[all.size()];
		for (int i = 0; i < states.length; i++)
			states[i] = (String) all.get(i);
		return states;
	}
}
