package unnamed;

/**
 * Slot with a column/row position and a capacity.
 */
public final class Slot2 {
	public int col;
	public int row;
	/**
	 * Every instance starts at 10; the type argument is not stored.
	 */
	public int capacity = 10;

	public Slot2(int type, int col, int row) {
		this.col = col;
		this.row = row;
	}
}
