package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Each scene's layout (gameui/<id>.txt) holds the widgets the client looks up, with the types it casts them to. */
public class ScenesTest {

	@Test
	public void everySceneHasTheWidgetsTheCodeLooksUp() throws Exception {
		// some scenes read the player, the map or the main menu when they open
		ClientHarness.enterWorld("scenes", "Canh");
		ClientHarness.waitFor("the main menu data", () -> OptionRegistry.getInstance().optionValues[0] != null);
		// every lookup by a literal id in the client, "(Type) x.findWidget(N)": widget N is in scene N / 1000;
		// a lookup on a line of its own ("findWidget(N);") drops its result and needs nothing
		Set<String> lookups = new TreeSet<>();
		// Groups: 1 the indent when the call opens a line, 2 the cast type, 3 the id, 4 a closing
		// ";". "(ListBox) scene().findWidget(110004)" yields "110004 ListBox"; an uncast lookup
		// yields UiWidget.
		Matcher m = Pattern.compile("(^\\s*)?(?:\\((\\w+)\\)\\s*)?[\\w.]*findWidget\\((\\d+)\\)(;?)", Pattern.MULTILINE).matcher("");
		for (File source : new File("src/main/java/unnamed").listFiles())
			for (m.reset(new String(Files.readAllBytes(source.toPath()), "UTF-8")); m.find();)
				if (m.group(1) == null || m.group(4).isEmpty())
					lookups.add(m.group(3) + " " + (m.group(2) == null ? "UiWidget" : m.group(2)));
		Method createScene = SceneManager.class.getDeclaredMethod("createScene", int.class);
		// createScene is not public; setAccessible lets the test build each scene by id.
		createScene.setAccessible(true);
		StringBuilder faults = new StringBuilder();
		for (String layout : new File("src/main/assets/gameui").list()) {
			// Layout files are named "<id>.txt": "75.txt" gives 75.
			int id = Integer.parseInt(layout.replace(".txt", ""));
			// left out: 31 opens only from TradeScreen3.startTrade, which first reads the partner's name;
			// 101 is shown by its data (10xxx -> dispatchPacket), and its tab list cannot be destroyed before it
			if (id == 31 || id == 101)
				continue;
			Screen scene;
			try {
				scene = (Screen) createScene.invoke(SceneManager.getInstance(), id);
			} catch (java.lang.reflect.InvocationTargetException e) {
				// A scene that throws while being built is recorded and skipped, so the other
				// scenes are still checked.
				faults.append(id).append(" does not open: ").append(e.getCause()).append('\n');
				continue;
			}
			for (String lookup : lookups) {
				String[] widgetIdType = lookup.split(" ");
				UiWidget widget = scene.findWidget(Integer.parseInt(widgetIdType[0]));
				// Only ids whose id / 1000 equals this scene are checked (75003 / 1000 = 75).
				// isInstance is false on null, so a missing widget is a fault too.
				if (Integer.parseInt(widgetIdType[0]) / 1000 == id && !Class.forName("unnamed." + widgetIdType[1]).isInstance(widget))
					faults.append(id).append(": widget ").append(lookup).append(" is ").append(widget).append('\n');
			}
			// Each scene is closed by its layer before the next one is built.
			if (scene.layer == 1)
				SceneManager.closeActive(scene);
			else if (scene.layer == 2)
				SceneManager.closePopup(scene);
			else
				scene.destroy();
		}
		SceneManager.getInstance().showScene(20);
		// Faults are gathered rather than failing at the first, so one run lists every scene's
		// problems.
		assertEquals("", faults.toString());
	}
}
