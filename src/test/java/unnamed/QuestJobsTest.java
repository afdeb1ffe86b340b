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
		SocialJobsTest.firstSceneShown();
	}

	@Test
	public void keyEightShowsTheQuestLogAndAQuestsDetail() throws Exception {
		enterWorld("quest1", "Quân");
		pressUntil('8', "the quest log", () -> scene() instanceof TaskScreen && questRows().length == 3);
		assertEquals("Chào Trưởng làng", questRows()[0]);
		// down to the second quest, fire asks for its detail
		press(DOWN);
		pressUntil(FIRE, "the quest's detail", () -> SocialJobsTest.text(detail()).startsWith("Trưởng làng nhờ ngươi dọn đường"));
	}

	@Test
	public void acceptsAQuestAtItsNpcAndHandsItIn() throws Exception {
		enterWorld("quest2", "Khoa");
		// the log's left soft key goes to the quest's NPC (501, on this map): the screen lists the NPC's quests
		toNpcFromLog(1);
		pressUntil(LEFT_SOFT_KEY, "the accept notice", () -> SocialJobsTest.noticeText().contains("Đã nhận nhiệm vụ: Dọn đường"));
		waitFor("the map", () -> scene() == null);
		pressUntil('8', "the quest log", () -> scene() instanceof TaskScreen && questRows().length == 3);
		waitFor("the quest in progress", () -> "Đang làm".equals(questStates()[1]));
		pressUntil(RIGHT_SOFT_KEY, "the map", () -> scene() == null);
		toNpcFromLog(1);
		pressUntil(LEFT_SOFT_KEY, "the hand-in notice", () -> SocialJobsTest.noticeText().contains("Hoàn thành nhiệm vụ: Dọn đường"));
		waitFor("the map", () -> scene() == null);
		pressUntil('8', "the quest log", () -> scene() instanceof TaskScreen && questRows().length == 3);
		waitFor("the quest done", () -> "Hoàn thành".equals(questStates()[1]));
	}

	/** Key 8, the row, the left soft key: scene 75 for the row's NPC (501), its second quest selected. */
	static void toNpcFromLog(int row) throws Exception {
		pressUntil('8', "the quest log", () -> scene() instanceof TaskScreen && questRows().length == 3);
		if (list().getSelectedIndex() != row)
			pressUntil(DOWN, "the quest's row", () -> list().getSelectedIndex() == row);
		pressUntil(LEFT_SOFT_KEY, "the NPC's quests", () -> scene() instanceof TaskScreen && questRows().length == 2);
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
		String[] rows = new String[list().items.size()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = list().getItemText(i);
		return rows;
	}

	static String[] questStates() throws Exception {
		ObjectList all = (ObjectList) SocialJobsTest.field(list(), "subtitles");
		String[] states = new String[all.size()];
		for (int i = 0; i < states.length; i++)
			states[i] = (String) all.get(i);
		return states;
	}
}
