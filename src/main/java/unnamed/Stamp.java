package unnamed;

/**
 * Simple timestamp pair for tracking event duration.
 */
public final class Stamp {
	public short value;
	/**
	 * Set when the object is constructed, not when an event begins.
	 */
	public long startTime = System.currentTimeMillis();
	long endTime;
}
