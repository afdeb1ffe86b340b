package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The first jobs, as a user runs them: log in, choose the server, create a character and enter the map. */
public class LoginToMapTest {

	@Test
	public void logsInCreatesACharacterAndEntersTheMap() throws Exception {
		ClientHarness.toLoginScene();
		// "đăng nhập game" with no saved account opens the text entry: account and password
		GameController.getInstance().tempData.playerName = "";
		ClientHarness.pressUntil(ClientHarness.LEFT_SOFT_KEY, "the text entry", ClientHarness::textEntryShown);
		ClientHarness.type("lan", "secret");
		ClientHarness.pressUntil(ClientHarness.LEFT_SOFT_KEY, "the cluster list", () -> ClientHarness.scene() instanceof ClusterScreen);
		// Mode 2 is the cluster scene's server list.
		ClientHarness.pressUntil(ClientHarness.LEFT_SOFT_KEY, "the server list", () -> ((ClusterScreen) ClientHarness.scene()).mode == 2);
		ClientHarness.pressUntil(ClientHarness.LEFT_SOFT_KEY, "the character list", () -> ClientHarness.scene() instanceof CharacterListScreen);
		// A new account has no characters yet.
		assertEquals(0, ((CharacterListScreen) ClientHarness.scene()).characters.length);
		// the first row is "Nhân vật mới": the creation scene, then the nickname entry
		ClientHarness.pressUntil(ClientHarness.LEFT_SOFT_KEY, "the creation scene", () -> ClientHarness.scene() instanceof AvatarCreateScreen);
		// A single press: the nickname entry it opens is where type() writes next.
		ClientHarness.press(ClientHarness.LEFT_SOFT_KEY);
		ClientHarness.type("Lan");
		ClientHarness.waitFor("the new character in the list", () -> ClientHarness.scene() instanceof CharacterListScreen
				&& ((CharacterListScreen) ClientHarness.scene()).characters.length == 1);
		assertEquals("Lan", ((CharacterListScreen) ClientHarness.scene()).characters[0].name);
		// the character's menu, then its first entry, enters the game
		ClientHarness.pressUntil(ClientHarness.LEFT_SOFT_KEY, "the player on the map", () -> GameState.player != null
				&& SceneMap.getInstance().getMapData() != null && SceneMap.getInstance().getMapData().mapId == 1
				&& SceneMap.getInstance().getMapData().extraCells.size() == 1);
		assertEquals("Lan", GameState.player.name);
		// The spawn is tile 5: 5 · 16 + 8 = 88, the tile's centre.
		assertEquals(5 * 16 + 8, GameState.player.posX);
	}

	@Test
	public void talksToTheNpcWalksThroughTheExitAndChats() throws Exception {
		ClientHarness.enterWorld("minh", "Minh");
		// a step down puts the focus on the nearest actor, the NPC two tiles below; fire talks to it
		ClientHarness.pressUntil(ClientHarness.DOWN, "the focus on the NPC", () -> GameActor.focusedActor instanceof Npc);
		ClientHarness.pressUntil(ClientHarness.FIRE, "the NPC's dialog", () -> ClientHarness.scene() instanceof NpcDialogScreen);
		ClientHarness.pressUntil(ClientHarness.LEFT_SOFT_KEY, "the NPC's answer", () -> !(ClientHarness.scene() instanceof NpcDialogScreen));
		// east, past the exit at tile (8, 5), to the second map
		ClientHarness.pressUntil(ClientHarness.RIGHT, "the second map", () -> SceneMap.getInstance().getMapData().mapId == 2);
		// The second map places the player at tile (5, 10), that is 88 and 168. Loading must be
		// over before the next key.
		ClientHarness.waitFor("the player's new tile", () -> GameState.player.posX == 5 * 16 + 8 && GameState.player.posY == 10 * 16 + 8
				&& !ActorState.loading);
		// '*' opens the chat centre; its menu's "Đưa tin" opens the text entry for the tab's channel
		ClientHarness.pressUntil('*', "the chat centre", () -> ClientHarness.scene() instanceof InventoryScreen);
		ClientHarness.pressUntil(ClientHarness.LEFT_SOFT_KEY, "the text entry", ClientHarness::textEntryShown);
		ClientHarness.type("Xin chào");
		// The last line must be the player's own. It is matched by ending, since the server may
		// put text before it.
		ClientHarness.waitFor("the line back from the server", () -> {
			ObjectList lines = ChatManager.getInstance().messageLists[0];
			ChatMessage last = lines.size() == 0 ? null : (ChatMessage) lines.get(lines.size() - 1);
			return last != null && last.playerId == GameState.player.id && last.text.endsWith("Xin chào");
		});
	}

	@Test
	public void loggingInAgainFromTheNoticePutsTheAccountOutOfTheGameElsewhere() throws Exception {
		ClientHarness.start();
		// the account's character is in the game on another connection
		try (PetJobsTest.Partner other = new PetJobsTest.Partner("tuan", "Tuấn")) {
			// Waits until the partner's enter answer arrives, so its character is in the game
			// before this login.
			other.until(10011);
			ClientHarness.toLoginScene();
			GameController.getInstance().tempData.playerName = "tuan";
			// a wrong password: the notice (scene 109) forbids logging in again, its right soft key only closes it
			GameController.getInstance().tempData.password = "sai";
			ClientHarness.pressUntil(ClientHarness.LEFT_SOFT_KEY, "the refusal", () -> notice().equals("Sai mật khẩu"));
			// Closing the notice leaves nothing on top, and the login scene is still below.
			ClientHarness.pressUntil(ClientHarness.RIGHT_SOFT_KEY, "the notice closed", () -> SceneManager.getTopActive() == null);
			assertTrue(ClientHarness.scene() instanceof LoginScreen);
			GameController.getInstance().tempData.password = "pw";
			ClientHarness.pressUntil(ClientHarness.LEFT_SOFT_KEY, "the notice", () -> notice().equals("Tài khoản đang ở trong game nơi khác. Đăng nhập lại sẽ đẩy ra."));
			// here its right soft key logs in again, which puts the other connection out
			ClientHarness.pressUntil(ClientHarness.RIGHT_SOFT_KEY, "the cluster list", () -> ClientHarness.scene() instanceof ClusterScreen);
			// Reading to end of stream proves the other connection was put out. A 5 s timeout
			// fails the test instead of hanging.
			other.socket.setSoTimeout(5000);
			while (other.in.read() != -1)
				;
		}
	}

	/** The text of the login notice (scene 109) on top, "" when none. */
	private static String notice() throws Exception {
		Screen top = SceneManager.getTopActive();
		// "" rather than null, so the equals checks work when no notice is up.
		return top instanceof WebLinkPage ? ClientHarness.text(((WebLinkPage) top).linkWidget) : "";
	}
}
