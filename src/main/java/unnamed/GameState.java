package unnamed;

import java.util.Hashtable;

/**
 * Static game state shared across the application: the player, an
 * actor reference, two timestamps and several caches.
 */
public final class GameState {
	public static WalkerActor player;
	public static GameActor world;
	public static long startTime;
	public static long lastTick;

	// Runtime caches
	public static Hashtable imageCache = new Hashtable();
	public static Hashtable soundCache = new Hashtable();
	public static Hashtable textCache;

	static {
		// Creates a table that is kept by nothing.
		new Hashtable();
		textCache = new Hashtable();
	}
}
