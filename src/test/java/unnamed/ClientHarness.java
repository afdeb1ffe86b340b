package unnamed;

import static org.junit.Assert.fail;

import java.io.InputStream;

import standin.StandInServer;

/**
 * Starts, once for all tests, the stand-in server where the client's /IP.txt points and the MIDlet
 * in MicroEmulator without a display, sharing this class loader so that tests can see the scenes.
 */
public final class ClientHarness {
	/**
	 * Non-null once started; start is synchronized, so only one server and one emulator ever run.
	 */
	static StandInServer server;

	static synchronized void start() throws Exception {
		// Started once per JVM: every later test goes on from whatever state the client was left
		// in.
		if (server != null)
			return;
		InputStream setting = ClientHarness.class.getResourceAsStream("/IP.txt");
		// The file must hold exactly host:port. It is split at the first colon, and a trailing
		// newline would make parseInt throw.
		String hostPort = new String(readAll(setting), "UTF-8");
		int colon = hostPort.indexOf(':');
		server = new StandInServer(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1))).start();
		// Set before the emulator thread starts, so the emulator opens no window.
		System.setProperty("java.awt.headless", "true");
		Thread emulator = new Thread(() -> org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad",
				"src/main/jad/pgup-client.jad", "cn.alrinex.pgup.client.PGUPMidlet" }), "emulator");
		// A daemon thread, so the JVM can exit when the tests end.
		emulator.setDaemon(true);
		emulator.start();
		// current, not only built: before that a test would take the reconnect path while the game starts
		waitFor("the first scene", () -> MusicPromptScreen.instance != null && scene() instanceof MusicPromptScreen
				&& javax.microedition.lcdui.Display.getDisplay(cn.alrinex.pgup.client.PGUPMidlet.getMidlet()).getCurrent() == ActorState.getInstance());
	}

	static final int LEFT_SOFT_KEY = -6, RIGHT_SOFT_KEY = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/** The login scene: from scene 1 through its menu, from elsewhere as after a dropped connection. */
	static void toLoginScene() throws Exception {
		start();
		// From scene 1 the left soft key runs the selected menu entry, which must be the login
		// entry.
		if (scene() instanceof MusicPromptScreen)
			pressUntil(LEFT_SOFT_KEY, "the login scene", () -> scene() instanceof LoginScreen);
		else if (!(scene() instanceof LoginScreen)) {
			waitFor("the game to settle", () -> !ActorState.loading && !SceneManager.getInstance().isLoading());
			// Asks the game for the same path it takes after a dropped connection.
			ActorState.reconnectRequested = true;
			waitFor("the login scene", () -> scene() instanceof LoginScreen);
		}
	}

	/**
	 * From wherever the client is, as a user: back to the login scene, log in with a new account,
	 * pass the cluster and server lists, create the character and enter the map.
	 */
	static void enterWorld(String account, String nickname) throws Exception {
		toLoginScene();
		// The credentials go straight into tempData instead of being typed. Every account gets the
		// same password.
		GameController.getInstance().tempData.playerName = account;
		GameController.getInstance().tempData.password = "secret";
		pressUntil(LEFT_SOFT_KEY, "the cluster list", () -> scene() instanceof ClusterScreen);
		// mode 2 is the server list of the same ClusterScreen.
		pressUntil(LEFT_SOFT_KEY, "the server list", () -> ((ClusterScreen) scene()).mode == 2);
		pressUntil(LEFT_SOFT_KEY, "the character list", () -> scene() instanceof CharacterListScreen);
		pressUntil(LEFT_SOFT_KEY, "the creation scene", () -> scene() instanceof AvatarCreateScreen);
		pressUntil(LEFT_SOFT_KEY, "the text entry", ClientHarness::textEntryShown);
		type(nickname);
		// A new account has exactly this one character.
		waitFor("the new character", () -> scene() instanceof CharacterListScreen && ((CharacterListScreen) scene()).characters.length == 1);
		// In the world: the player is named, map cells are loaded, no scene is open and nothing is
		// loading.
		pressUntil(LEFT_SOFT_KEY, "the player on the map", () -> GameState.player != null && nickname.equals(GameState.player.name)
				&& SceneMap.getInstance().getMapData() != null && SceneMap.getInstance().getMapData().extraCells.size() > 0
				&& ClientHarness.scene() == null && !SceneManager.getInstance().isLoading());
	}

	/** A key as the user presses it: down on the game canvas, held until a game tick took it, then up. */
	static void press(int keyCode) throws Exception {
		ActorState canvas = ActorState.getInstance();
		// the game drops input while it shows a loading screen
		waitFor("the game to take input", () -> !ActorState.loading && !SceneManager.getInstance().isLoading());
		canvas.keyPressed(keyCode);
		// gameAction returns to 0 once a tick has taken the key; releasing earlier could lose it.
		waitFor("the key to be taken", () -> ActorState.gameAction == 0);
		canvas.keyReleased(keyCode);
	}

	/**
	 * Presses the key until the condition holds: a press that lands while the game loop clears its
	 * input between two ticks is lost, and pressing again is what a user does.
	 */
	static void pressUntil(int keyCode, String what, Condition condition) throws Exception {
		// Up to 5 presses with 1.5 s each to take effect: about 7.5 s, plus the waits inside
		// press.
		for (int attempt = 0; attempt < 5; attempt++) {
			press(keyCode);
			long end = System.currentTimeMillis() + 1500;
			while (System.currentTimeMillis() < end) {
				// holds treats a RuntimeException as not yet, so the condition may read widgets
				// that are not built yet.
				if (holds(condition))
					return;
				Thread.sleep(50);
			}
		}
		fail("pressing " + keyCode + " did not lead to " + what + "; scene: " + scene() + ", popup: " + SceneManager.getTopActive());
	}

	static boolean textEntryShown() {
		ChatTarget entry = GameController.getInstance().scriptRunner;
		// The form must be the current displayable, not just exist.
		return entry.form != null && javax.microedition.lcdui.Display.getDisplay(cn.alrinex.pgup.client.PGUPMidlet.getMidlet()).getCurrent() == entry.form;
	}

	/** Types into the native text entry that is shown, one value a field, and presses its OK command. */
	static void type(String... values) throws Exception {
		ChatTarget entry = GameController.getInstance().scriptRunner;
		waitFor("the text entry", ClientHarness::textEntryShown);
		for (int i = 0; i < values.length; i++)
			((javax.microedition.lcdui.TextField) entry.form.get(i)).setString(values[i]);
		// Calls the listener directly, as the OK command would.
		entry.commandAction(entry.okCommand, entry.form);
	}

	static Screen scene() {
		return SceneManager.getInstance().getCurrentScene();
	}

	/** The text of the notice box (scene 11) on top, else "". */
	static String notice() throws Exception {
		Screen top = SceneManager.getTopActive();
		// 11004 is the notice's text widget.
		return top instanceof NoticeDialog ? text(top.findWidget(11004)) : "";
	}

	/** The text a label, field or list shows. */
	static String text(Object shown) throws Exception {
		if (shown instanceof ActionList)
			return text(((ActionList) shown).items);
		if (shown instanceof ItemList) {
			StringBuilder all = new StringBuilder();
			for (int i = 0; i < ((ItemList) shown).getItemCount(); i++)
				if (((ItemList) shown).items[i] != null)
					all.append(text(((ItemList) shown).items[i].texture));
			return all.toString();
		}
		if (shown instanceof ObjectList) {
			StringBuilder all = new StringBuilder();
			for (int i = 0; i < ((ObjectList) shown).size(); i++)
				all.append(text(((ObjectList) shown).get(i)));
			return all.toString();
		}
		if (shown instanceof ListItem)
			return ((ListItem) shown).kind == 1 ? ((ListItem) shown).text : "";
		if (shown instanceof BackgroundView)
			return ((BackgroundView) shown).label;
		if (shown instanceof InfoLabel)
			return ((InfoLabel) shown).text;
		if (shown instanceof RichTextLayout) { // each laid-out line ends with its width
			ObjectList lines = (ObjectList) field(shown, "lines"), line;
			StringBuilder all = new StringBuilder();
			for (int i = 0; i < lines.size(); i++)
				for (int j = 0; j < (line = (ObjectList) lines.get(i)).size() - 1; j++)
					all.append(text(line.get(j)));
			return all.toString();
		}
		// The fallback is String.valueOf, which turns null into "null".
		return shown instanceof NumberLabel ? (String) field(shown, "text") : String.valueOf(shown);
	}

	/** A field the client keeps to itself (what a widget shows), declared by the object's class or a superclass. */
	static Object field(Object o, String name) throws Exception {
		// The loop climbs the superclasses. A name declared by none of them ends in a
		// NullPointerException once the class chain runs out.
		for (Class<?> c = o.getClass();; c = c.getSuperclass())
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException notHere) {
			}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** A condition that reads what the game has not built yet (a scene before its widgets) does not hold yet. */
	static boolean holds(Condition condition) throws Exception {
		try {
			return condition.holds();
		} catch (RuntimeException notYet) {
			return false;
		}
	}

	static void waitFor(String what, Condition condition) throws Exception {
		// Conditions get 20 s before the test fails.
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
		// read returns -1 at the end of the stream, which stops the loop.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
	/** A tap as the user makes it: the pointer down at (x, y) while a game tick takes it, then up. */
	static void tap(int x, int y) throws Exception {
		ActorState canvas = ActorState.getInstance();
		waitFor("the game to take input", () -> !ActorState.loading && !SceneManager.getInstance().isLoading());
		canvas.pointerPressed(x, y);
		// Held a fixed 250 ms, instead of waiting on gameAction as press does.
		Thread.sleep(250);
		canvas.pointerReleased(x, y);
	}

	/** Taps until the condition holds (a tap that lands while the game loop clears its input is lost). */
	static void tapUntil(int x, int y, String what, Condition condition) throws Exception {
		for (int attempt = 0; attempt < 5; attempt++) {
			tap(x, y);
			long end = System.currentTimeMillis() + 1500;
			while (System.currentTimeMillis() < end) {
				if (holds(condition))
					return;
				Thread.sleep(50);
			}
		}
		fail("tapping " + x + "," + y + " did not lead to " + what + "; scene: " + scene() + ", popup: " + SceneManager.getTopActive());
	}

	/** start(), then until the first scene is current: start() returns once scene 1 is built, before showScene sets it. */
	static void settled() throws Exception {
		start();
		// A null instance means scene 1 is already gone, as when an earlier test moved on.
		waitFor("the first scene shown", () -> MusicPromptScreen.instance == null || scene() != null);
	}
}
