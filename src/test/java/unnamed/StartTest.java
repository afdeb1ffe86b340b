package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsOnTheFirstSceneThenLoginConnectsToTheServer() throws Exception {
		// start() fails unless the MIDlet comes up on scene 1; later tests find it elsewhere, and the
		// login scene's back key leads to scene 1 again
		ClientHarness.toLoginScene();
		ClientHarness.pressUntil(ClientHarness.RIGHT_SOFT_KEY, "scene 1", () -> ClientHarness.scene() instanceof MusicPromptScreen);
		// the first entry of scene 1's menu, "đăng nhập game", opens the login scene
		ClientHarness.pressUntil(ClientHarness.LEFT_SOFT_KEY, "the login scene", () -> ClientHarness.scene() instanceof LoginScreen);
		ClientHarness.waitFor("the connection to /IP.txt's address", () -> ClientHarness.server.world.online.size() > 0);
		assertTrue(LoginScreen.instance.findWidget(2007) instanceof ListMenu);
	}
}
