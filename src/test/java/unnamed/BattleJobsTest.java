package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static unnamed.ClientHarness.*;

import org.junit.Test;

/**
 * The battle jobs as a user runs them (BattleScreen 21 against the stand-in's monsters on map 2 "Rừng"): walking
 * next to a monster starts a battle, an attack turn is won with its reward, a flee, a capture of the monster as a
 * pet, calling the other pet in, and the auto-battle "cắm máy" from the main menu. A new character brings its pet "Thỏ Ngọc" into every
 * battle, so each turn takes the player's entry and the pet's.
 */
public class BattleJobsTest {
	/** The Thỏ rừng at tile (6, 5) of map 2, as its actor id on the map. */
	static final String RABBIT = "30200";

	@Test
	public void attacksTheRabbitAndWinsTheReward() throws Exception {
		BattleScreen battle = meetTheRabbit("battle1", "Chiến");
		// units[1] is the enemy side, and slot 0 holds the rabbit.
		assertEquals("Thỏ rừng", battle.units[1][0].name);
		// 30 is the rabbit's full hp; the capture test measures "half" against it.
		assertEquals(30, battle.units[1][0].hp);
		turn("Tấn công", "Tấn công");
		waitFor("the battle's end", () -> GameController.getInstance().battle == null);
		// The notice text is compared exactly, including the missing space after "!".
		assertEquals("Chiến đấu thắng lợi!Kinh nghiệm +15, Tiền đồng +5, Thỏ Ngọc +15 kinh nghiệm", notice());
		assertEquals(15, GameState.player.rewardValue);
		// The rabbit leaving the map shows as its image cache entry being gone.
		assertNull("the rabbit has left the map", GameState.imageCache.get(RABBIT));
	}

	@Test
	public void fleesFromTheRabbit() throws Exception {
		meetTheRabbit("battle2", "Chạy");
		// "chạy" is lowercase because act compares entries with equals, so it must match the menu
		// text exactly.
		turn("chạy", "Phòng ngự");
		waitFor("the battle's end", () -> GameController.getInstance().battle == null);
		assertNotNull("the rabbit stays on the map", GameState.imageCache.get(RABBIT));
	}

	@Test
	public void catchesTheRabbitAsAPet() throws Exception {
		BattleScreen battle = meetTheRabbit("battle3", "Bắt");
		// the pet's hit leaves the rabbit at half its hp or less: only then can it be caught
		turn("Phòng ngự", "Tấn công");
		// Half of 30 is 15: hp 15 passes (30 <= 30), hp 16 does not (32). The menu must be back
		// too, so the next turn can start.
		waitFor("the rabbit hurt", () -> battle.units[1][0].hp * 2 <= 30 && menu().visible);
		turn("Bắt", "Phòng ngự");
		waitFor("the battle's end", () -> GameController.getInstance().battle == null);
		assertEquals("Chiến đấu thắng lợi!Kinh nghiệm +0, Tiền đồng +0, bắt được PET Thỏ rừng", notice());
		assertNull("the rabbit has left the map", GameState.imageCache.get(RABBIT));
	}

	@Test
	public void callsTheOtherPetIntoTheBattle() throws Exception {
		BattleScreen battle = meetTheRabbit("battle5", "Gọi");
		// units[0][4] is the slot where the player's pet fights.
		assertEquals("Thỏ Ngọc", battle.units[0][4].name);
		// "Kêu gọi" lists the pets in hand that are not fighting; fire calls the first, Thỏ Xám, to the pet's place
		act(GameStrings.combatActions[0], "Kêu gọi");
		waitFor("the pets to call", () -> battle.findWidget(21013).visible);
		// FIRE calls the first pet in the list.
		press(FIRE);
		act(GameStrings.combatActions[1], "Phòng ngự");
		// The called pet takes slot 4 only once the turn has been played.
		waitFor("the next turn", () -> "Thỏ Xám".equals(battle.units[0][4].name) && menu().visible);
		turn("Tấn công", "Tấn công");
		waitFor("the battle's end", () -> GameController.getInstance().battle == null);
		assertEquals("Chiến đấu thắng lợi!Kinh nghiệm +15, Tiền đồng +5, Thỏ Xám +15 kinh nghiệm", notice());
	}

	@Test
	public void autoBattleFightsByItselfUntilStopped() throws Exception {
		settled();
		enterWorld("battle4", "Cắm");
		toTheForest();
		SocialJobsTest.mainMenu("Sinh hoạt", "Cắm máy");
		// gmFreeze is the flag that is true while the auto-battle runs.
		waitFor("the auto-battle on", () -> GameController.gmFreeze);
		// the player wanders by itself and meets a monster; the turn is chosen and sent without a key
		waitFor("a battle on the way", () -> GameController.getInstance().battle != null);
		BattleScreen battle = GameController.getInstance().battle;
		// actionSent is private, so it is read through reflection.
		waitFor("the first turn sent by itself", () -> (Boolean) field(battle, "actionSent"));
		// the right soft key is the battle's "kết thúc cắm máy"
		press(RIGHT_SOFT_KEY);
		waitFor("the auto-battle off", () -> !GameController.gmFreeze);
		GrowthJobsTest.waitForNotice("Đã kết thúc cắm máy.");
		// the battle goes on by hand, if the auto turn has not ended it
		while (true) {
			// Each pass plays one turn by hand until no battle is left.
			waitFor("the menu or the battle's end", () -> GameController.getInstance().battle == null || menu().visible);
			if (GameController.getInstance().battle == null)
				break;
			turn("Tấn công", "Tấn công");
		}
	}

	// ---- helpers ----

	/** A new character walks from map 1 to map 2 and up from (5, 10) next to the Thỏ rừng, which starts the battle. */
	static BattleScreen meetTheRabbit(String account, String name) throws Exception {
		settled();
		enterWorld(account, name);
		toTheForest();
		// The walk stops early if a battle starts on the way.
		for (int row = 9; row >= 6 && GameController.getInstance().battle == null; row--) {
			// A copy of row, because the lambda below may only capture an effectively final
			// variable.
			int tileY = row;
			pressUntil(UP, "the step to row " + row, () -> GameState.player.tileY == tileY || GameController.getInstance().battle != null);
		}
		// The visible menu means the first turn is ready for input.
		waitFor("the battle", () -> GameController.getInstance().battle != null && menu().visible);
		return GameController.getInstance().battle;
	}

	/** East through map 1's exit to map 2, where the monsters stand. */
	static void toTheForest() throws Exception {
		pressUntil(RIGHT, "the second map", () -> SceneMap.getInstance().getMapData().mapId == 2);
		// Waiting for loading to end as well makes sure the map change has finished before any key
		// is pressed.
		waitFor("the player on map 2", () -> GameState.player.tileX == 5 && GameState.player.tileY == 10 && !ActorState.loading);
		waitFor("the rabbit on the map", () -> GameState.imageCache.get(RABBIT) != null);
	}

	static ListMenu menu() {
		return (ListMenu) GameController.getInstance().battle.findWidget(21009);
	}

	/** One turn: the player's menu entry, then its pet's; an entry that asks for a target takes the first enemy (fire). */
	static void turn(String mine, String pets) throws Exception {
		String[][] menus = GameStrings.combatActions;
		act(menus[0], mine);
		act(menus[1], pets);
	}

	static void act(String[] entries, String entry) throws Exception {
		// a notice on top takes the keys until it closes (after 3 s)
		waitFor("the menu of " + entries.length + " entries", () -> menu().visible && menu().getItemCount() == entries.length
				&& SceneManager.getTopActive() == null);
		while (!entry.equals(menu().getSelectedItem()))
			press(DOWN);
		press(FIRE);
		if (entry.equals("Tấn công") || entry.equals("Bắt"))
			press(FIRE);
	}
}
