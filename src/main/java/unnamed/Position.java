/*
 * Pairs a unit with a grid cell, shifting the 1-based row and column to 0-based.
 */
package unnamed;

public final class Position {

	public byte row;
	public byte col;
	public GameActor unit;

	public Position(GameActor unit, byte row, byte col) {
		this.row = (byte)(row - 1);
		this.col = (byte)(col - 1);
		this.unit = unit;
	}
}
