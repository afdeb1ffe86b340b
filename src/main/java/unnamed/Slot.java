/*
 * Plain holder of public fields with no behaviour of its own.
 */
package unnamed;

public final class Slot {
	public SpriteImage head;
	public int count;
	public RichTextLayout texture;
	public long timestamp;
	public int index;
	public SpriteImage tail;
}
