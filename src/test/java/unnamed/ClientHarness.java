package unnamed;

import static org.junit.Assert.fail;

import java.io.InputStream;

import standin.StandInServer;

/**
 * Starts, once for all tests, the stand-in server where the client's /IP.txt points and the MIDlet
 * in MicroEmulator without a display, sharing this class loader so that tests can see the scenes.
 */
public final class ClientHarness {
	static StandInServer server;

	static synchronized void start() throws Exception {
		if (server != null)
			return;
		InputStream setting = ClientHarness.class.getResourceAsStream("/IP.txt");
		String hostPort = new String(readAll(setting), "UTF-8");
		int colon = hostPort.indexOf(':');
		server = new StandInServer(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1))).start();
		System.setProperty("java.awt.headless", "true");
		Thread emulator = new Thread(() -> org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad",
				"src/main/jad/pgup-client.jad", "cn.alrinex.pgup.client.PGUPMidlet" }), "emulator");
		emulator.setDaemon(true);
		emulator.start();
		waitFor("the first scene", () -> MusicPromptScreen.instance != null);
	}

	static final int LEFT_SOFT_KEY = -6, RIGHT_SOFT_KEY = -7, FIRE = -5;

	/** A key as the user presses it: down on the game canvas, held until a game tick took it, then up. */
	static void press(int keyCode) throws Exception {
		ActorState canvas = ActorState.getInstance();
		// the game drops input while it shows a loading screen
		waitFor("the game to take input", () -> !ActorState.loading && !SceneManager.getInstance().isLoading());
		canvas.keyPressed(keyCode);
		waitFor("the key to be taken", () -> ActorState.gameAction == 0);
		canvas.keyReleased(keyCode);
	}

	/**
	 * Presses the key until the condition holds: a press that lands while the game loop clears its
	 * input between two ticks is lost, and pressing again is what a user does.
	 */
	static void pressUntil(int keyCode, String what, Condition condition) throws Exception {
		for (int attempt = 0; attempt < 5; attempt++) {
			press(keyCode);
			long end = System.currentTimeMillis() + 1500;
			while (System.currentTimeMillis() < end) {
				if (condition.holds())
					return;
				Thread.sleep(50);
			}
		}
		fail("pressing " + keyCode + " did not lead to " + what + "; scene: " + scene());
	}

	static Screen scene() {
		return SceneManager.getInstance().getCurrentScene();
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.holds())
					return;
			} catch (RuntimeException notYet) {
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what + "; scene: " + scene());
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
