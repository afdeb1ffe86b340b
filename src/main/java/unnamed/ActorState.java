/*
 * A full-screen canvas drives the game from a single loop thread, ticking about every 70 ms. Each
 * tick it updates GameController's timers, passes the last key and pointer input to it, and
 * repaints. The key and pointer callbacks only record input in static fields; the loop consumes
 * that input and clears it after each handleClick. While the static loading flag is set, paint
 * shows a tip and an animated panel instead of the game, and the loop discards input. Exit and
 * reconnect are requested through flags that the loop checks on every tick, so both run on the
 * loop thread.
 */
package unnamed;

import cn.alrinex.pgup.client.PGUPMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ActorState extends Canvas implements Runnable {
	/**
	 * The loop keeps running only while the current thread is this object, so setting it to null
	 * ends the loop after the current tick.
	 */
	public static Thread gameThread;
	private static int lastKey;
	public static int gameAction;
	private static boolean exitRequested;
	public static boolean reconnectRequested;
	private static boolean initialized = false;
	private static ActorState instance;
	public static boolean loading;
	private boolean paintReady = false;
	/**
	 * A value of -1 in both pointer fields means no pointer press is pending.
	 */
	private static short pointerX;
	private static short pointerY;
	private String[] loadingLines;
	private String loadingText = "đang tải,xin hãy đợi......";
	private boolean painted = false;
	private int frameCounter = 0;
	public static long memoryDelta;
	public static long peakMemoryDelta;
	private Animation panel;
	private byte[] randomSeeds;
	/**
	 * Passed as the first coordinate to the panel's setPosition on each loading frame; the
	 * constructor sets it to 120.
	 */
	int panelY;
	
	static
	{
		new StringBuffer();
		loading = false;
		pointerX = -1;
		pointerY = -1;
		memoryDelta = 0L;
		peakMemoryDelta = 0L;
	}
	
	/**
	 * Creates the single canvas on the first call, and later calls return the same object.
	 */
	public static ActorState getInstance() {
		if (instance == null) {
			instance = new ActorState();
		}
		
		return instance;
	}
	
	public ActorState() {
		this.randomSeeds = new byte[5];
		this.panelY = 120;
		this.setFullScreenMode(true);
		// The thread is only created here; enterGame starts it.
		gameThread = new Thread(this);
	}
	
	public final void showGame() {
		showDisplayable((Displayable)this);
	}
	
	protected final void keyPressed(final int n) {
		// The mapped code goes into both lastKey and gameAction. The loop clears gameAction after
		// each tick, but lastKey stays set until the key is released.
		final int lastKey = GraphicsUtil.mapKeyCode(n, this.getGameAction(n));
		int n2 = lastKey;
		n2 = (ActorState.lastKey = lastKey);
		ActorState.gameAction = n2;
	}
	
	/**
	 * Releasing any key clears all pending key and pointer input.
	 */
	protected final void keyReleased(final int n) {
		resetInput();
	}
	
	public final void paint(final Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		final Graphics graphics2 = graphics;
		if (ActorState.loading) {
			this.paintReady = false;
	        
			// Centres the text on a 240-pixel width, so a 100-pixel string starts at x = 70.
			Painter.drawLabel(graphics,  this.loadingText, (240 - Resources.smallFont.stringWidth(this.loadingText))/ 2, 140, (byte)1, (byte)2, 20);
			if (this.loadingLines != null) {
				for (int i = 0; i < this.loadingLines.length; ++i) {
					// Tip lines are centred the same way and stacked downward from y = 173, one
					// font height apart.
					Painter.drawLabel(graphics,  this.loadingLines[i], (240 - Resources.smallFont.stringWidth(this.loadingLines[i]))/ 2, 170 + i * Resources.fontHeight + 3, (byte)-1, (byte)2, 20);
				}
			}
			if (this.panel != null) {
				this.panel.setPosition(this.panelY, 120);
				final Animation panel = this.panel;
				final boolean b = true;
				panel.mirrored = b;
				this.panel.drawAll(graphics);
				// The panel advances after it is drawn, so each loading repaint shows the next
				// frame.
				this.panel.advance();
			}
			this.paintReady = true;
			return;
		}
		this.painted = false;
		GameController.getInstance().render(graphics2);
		graphics2.setColor(16711680);
		this.painted = true;
	}
	
	protected final void pointerPressed(final int n, final int n2) {
		ActorState.pointerX = (short)n;
		ActorState.pointerY = (short)n2;
	}
	
	protected final void pointerReleased(final int n, final int n2) {
		ActorState.pointerX = -1;
		ActorState.pointerY = -1;
	}
	
	public final void run() {
		long n22 = System.currentTimeMillis();
		long currentTimeMillis = System.currentTimeMillis();
		while (Thread.currentThread() == ActorState.gameThread) {
			GameController.getInstance();
			GameController.updateTimers();
			final long timeMillis;
			// frameCounter counts the ticks within the current second and restarts at 0 once 1000
			// ms have passed.
			if ((timeMillis = System.currentTimeMillis()) - n22 >= 1000L) {
				this.frameCounter = 0;
				n22 = System.currentTimeMillis();
			}
			else {
				++this.frameCounter;
			}
			// While isInFight is set, a packet goes out at most once every 60000 ms, timed from
			// the last send.
			if (GameController.getInstance().isInFight && System.currentTimeMillis() - currentTimeMillis >= 60000L) {
				Network.sendMessage(new NetPacket(65533));
				currentTimeMillis = System.currentTimeMillis();
			}
			GameController.getInstance();
			GameController.flushMessages();
			// Input is discarded while a scene or this canvas is loading, so presses made during
			// loading never reach handleClick.
			if (SceneManager.getInstance().isLoading() || ActorState.loading) {
				resetInput();
			}
			GameController.getInstance().handleClick(ActorState.lastKey, ActorState.gameAction, ActorState.pointerX, ActorState.pointerY);
			getInstance();
			// Pointer and action are cleared after each handleClick, so each press is handled on
			// only one tick.
			ActorState.pointerX = -1;
			ActorState.pointerY = -1;
			ActorState.gameAction = 0;
			// Exit stops the loop and detaches the event listener. If serverIp is set it is passed
			// to platformRequest, and then the midlet is destroyed.
			if (ActorState.exitRequested) {
				ActorState.gameThread = null;
				EventHub.getInstance().listener = null;
				SceneManager.getInstance().stopLoading();
				GameController.getInstance().isInFight = false;
				try {
					if (GameController.serverIp != null) {
						PGUPMidlet.getMidlet().platformRequest(GameController.serverIp);
					}
				}
				catch (ConnectionNotFoundException ex2) {
					ex2.printStackTrace();
				}
				PGUPMidlet.getMidlet().notifyDestroyed();
				return;
			}
			// The flag is cleared first so that the reconnect runs once. The game is reset, this
			// canvas is shown again if another screen is current, scene 2 is opened and a notice
			// is displayed.
			if (ActorState.reconnectRequested) {
				ActorState.reconnectRequested = false;
				EventHub.getInstance().listener = null;
				GameController.getInstance().resetGame();
				SceneManager.getInstance();
				if (!SceneManager.isMainScreen()) {
					showDisplayable((Displayable)getInstance());
				}
				SceneManager.getInstance().showScene(2);
				SceneManager.getInstance().stopLoading();
				GameController.getInstance().menuLock = false;
				SceneManager.getInstance().showNotice("mạng quá tải,hãy đăng nhập lại!");
			}
			// While loading, this loop does not repaint.
			if (!ActorState.loading) {
				this.repaint();
				this.serviceRepaints();
			}
			// Paces the loop to 70 ms per tick. If the work took 20 ms the thread sleeps 50 ms; if
			// it took 70 ms or more it still sleeps 5 ms.
			final long n4 = System.currentTimeMillis() - timeMillis;
			try {
				if (n4 < 70L) {
					Thread.sleep(70L - n4);
					continue;
				}
				Thread.sleep(5L);
			}
			catch (Exception ex) {
				GameController.showError(new StringBuffer().append("RUN::").append(ex.getMessage()).toString());
				ex.printStackTrace();
			}
		}
	}
	
	private void buildPanel() {
		// Picks one random index per stat in the range 0 to max-1. randomSeeds has 5 slots, so
		// statMaxValues must not have more than 5 entries.
		for (int i = 0; i < Resources.statMaxValues.length; ++i) {
			this.randomSeeds[i] = (byte)GraphicsUtil.randomInt(0, Resources.statMaxValues[i] - 1);
		}
		this.panel = GameController.createItem(this.randomSeeds[0], this.randomSeeds[1], this.randomSeeds[2], this.randomSeeds[3], this.randomSeeds[4], (short)8);
	}
	
	/**
	 * Calls made while already loading are ignored. Otherwise it picks a random tip wrapped to 200
	 * pixels, builds a new panel, sets the flag and starts an AnimationThread.
	 */
	public final void startLoading() {
		if (ActorState.loading) {
			return;
		}
		final int randomInt = GraphicsUtil.randomInt(0, GameStrings.tips.length - 1);
		this.loadingLines = GraphicsUtil.wrapText(GameStrings.tips[randomInt], 200);
		this.buildPanel();
		ActorState.loading = true;
		new Thread(new AnimationThread(this)).start();
	}
	
	public final void stopLoading() {
		ActorState.loading = false;
	}
	
	public static void showDisplayable(final Displayable displayable) {
		Display.getDisplay(PGUPMidlet.getMidlet()).setCurrent(displayable);
	}
	
	/**
	 * Must be called only once, because starting the same Thread a second time throws
	 * IllegalThreadStateException.
	 */
	public final void enterGame() {
		PGUPMidlet.getPlatform();
		GameController.getInstance().initSave();
		((MusicPromptScreen)SceneManager.getInstance().showScene(1)).setPromptActive(true);
		showDisplayable((Displayable)this);
		ActorState.gameThread.start();
	}
	
	public static void requestExit() {
		ActorState.exitRequested = true;
	}
	
	public static void resetInput() {
		ActorState.gameAction = (lastKey = 0);
		ActorState.pointerX = -1;
		ActorState.pointerY = -1;
	}
	
	// Static access to buildPanel for helper classes in this package.
	static void refreshPanel(final ActorState actorState) {
		actorState.buildPanel();
	}
	
}
