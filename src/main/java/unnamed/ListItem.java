/*
 * Plain row record for lists, where kind tags the row: text rows get kind 1, icon rows kind 0 with
 * an optional count, and counted rows kind 6.
 */
package unnamed;

final class ListItem {
	public byte kind;
	public int count;
	public int value;
	public String text;
	public SpriteImage icon;
	public int extra;

	public ListItem(byte kind, int value) {
		this.kind = kind;
		this.value = value;
	}

	public ListItem(String text) {
		this.kind = (byte)1;
		this.text = text;
	}

	public ListItem(byte type, SpriteImage icon) {
		this.kind = (byte) 0;
		this.icon = icon;
		this.count = 0;
	}

	public ListItem(byte type, SpriteImage icon, int count) {
		this.kind = 0;
		this.icon = icon;
		this.count = count;
	}

	public ListItem(int index, byte type, int count) {
		this.kind = (byte)6;
		this.count = count;
	}

	public ListItem(int index, byte kind) {
		this.kind = kind;
		this.count = 0;
	}
}
