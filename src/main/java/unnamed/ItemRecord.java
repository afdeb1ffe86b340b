/*
 * Holds a frame id and a frame type; the constructor leaves both at zero.
 */
package unnamed;

final class ItemRecord {
	short frameId;
	byte frameType;

	ItemRecord(AnimationSet set) {
	}
}
