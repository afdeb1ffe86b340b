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
