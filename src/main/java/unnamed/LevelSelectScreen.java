/*
 * Lets the player pick one of 37 icons and inserts the choice into the script runner's form.
 * onEnter rebuilds the slots on every entry. The left button or event 2 inserts the choice; that
 * path and the right button both pop this screen and show the form again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Singleton screen for picking one of 37 icons.
 */
public final class LevelSelectScreen extends Screen {
	private ItemList levelData;

	/**
	 * Cleared in destroy, so the next getInstance builds a fresh screen.
	 */
	private static LevelSelectScreen instance = null;

	public static LevelSelectScreen getInstance() {
		if (LevelSelectScreen.instance == null) {
			LevelSelectScreen.instance = new LevelSelectScreen();
		}
		return LevelSelectScreen.instance;
	}

	private LevelSelectScreen() {
	}

	public final void onEnter() {
		levelData = (ItemList) findWidget(73007);
		// Releases the previously shown icon's sprite by name before dropping the reference.
		if (levelData.icon != null) {
			SpriteImage.release(levelData.icon.getName());
		}
		levelData.icon = null;
		levelData.clearItems();

		// Icon ids start at 10 and increase by 10
		for (int i = 0; i < 37; i++) {
			Slot cell = new Slot();
			cell.head = SpriteImage.loadIconDefault(10 + i * 10);
			cell.count = 0;
			cell.index = 0;
			// A slot is stored only when the list already has an items array long enough for it;
			// icons past its length are dropped.
			if (levelData.items != null && i < levelData.items.length) {
				levelData.items[i] = cell;
			}
			levelData.updateScroll();
		}

		focus(levelData);
	}

	public final void onEvent(int kind, UiWidget source) {
		if (source == leftButton) {
			sendSelection();
		} else if (source == rightButton) {
			SceneManager.getInstance().popScene();
			ActorState.showDisplayable(GameController.getInstance().scriptRunner.form);
		} else if (kind == 2) {
			sendSelection();
		}
	}

	private void sendSelection() {
		// Index 3 gives "#40@" and "03"; index 12 gives "#130@" and "12". The number in the first
		// string equals the icon id that onEnter loaded for that slot.
		String scriptId = new StringBuffer()
			.append("#").append(levelData.selectedIndex * 10 + 10).append("@").toString();

		GameController.getInstance().scriptRunner.insertIcon(
			scriptId,
			levelData.selectedIndex < 10
				? new StringBuffer().append("0").append(levelData.selectedIndex).toString()
				: new StringBuffer().append("").append(levelData.selectedIndex).toString());

		SceneManager.getInstance().popScene();
		ActorState.showDisplayable(GameController.getInstance().scriptRunner.form);
	}

	public final void onPointer(int kind, int key, int x, int y) {
		super.handleKey(key);
		super.onPointer(kind, key, x, y);
	}

	public final void paint(Graphics g) {
		Graphics parent = g;
		super.paint(parent);
	}

	public final void destroy() {
		super.destroy();
		instance = null;
	}

	protected final void paintOverlay(Graphics g) {
		Graphics parent = g;
		super.paintOverlay(parent);
	}
}
