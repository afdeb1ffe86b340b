package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsOnTheFirstSceneThenLoginConnectsToTheServer() throws Exception {
		ClientHarness.start();
		ClientHarness.waitFor("scene 1", () -> ClientHarness.scene() instanceof MusicPromptScreen);
		// the first entry of scene 1's menu, "đăng nhập game", opens the login scene
		ClientHarness.pressUntil(ClientHarness.LEFT_SOFT_KEY, "the login scene", () -> ClientHarness.scene() instanceof LoginScreen);
		ClientHarness.waitFor("the connection to /IP.txt's address", () -> ClientHarness.server.world.online.size() > 0);
		assertTrue(LoginScreen.instance.findWidget(2007) instanceof ListMenu);
	}
}
