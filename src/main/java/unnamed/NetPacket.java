/*
 * Holds one message as an opcode and a byte buffer, with a single cursor shared by reads and
 * writes. Multi-byte numbers are big-endian. Strings and byte arrays carry a 3-byte length prefix,
 * and each string character takes two bytes. Writers grow the buffer through ensureCapacity, but
 * readers check no bounds, so reading past the end throws ArrayIndexOutOfBoundsException. getBytes
 * returns the written prefix for sending.
 */
package unnamed;

public final class NetPacket {
	public short opcode;
	public byte[] buffer;
	public int position;

	/**
	 * Outgoing packet: writing starts at offset 0 of a 1024-byte buffer.
	 */
	public NetPacket(int opcode) {
		this.opcode = 0;
		this.buffer = null;
		this.position = 0;

		this.opcode = (short) opcode;
		this.buffer = new byte[1024];
		this.position = 0;
		if (opcode != 10020)
			new StringBuffer().append("上传指令>>>>>>>>>>>>>>>>").append(opcode).toString();
	}

	/**
	 * Incoming packet: data becomes the buffer itself, and reads start at offset 0.
	 */
	public NetPacket(int opcode, byte[] data) {
		this.opcode = 0;
		this.buffer = null;
		this.position = 0;

		this.opcode = (short) opcode;
		this.buffer = data;
		this.position = 0;
	}

	/**
	 * After reset the buffer is null, so any later read or write throws NullPointerException.
	 */
	public final void reset() {
		this.position = 0;
		this.opcode = 0;
		this.buffer = null;
	}

	public final boolean readBoolean() {
		return this.buffer[(this.position++)] == 1;
	}

	public final byte readByte() {
		return this.buffer[(this.position++)];
	}

	public final byte[] readBytes() {
		// The length is a 3-byte prefix, so a block holds at most 16,777,215 bytes.
		byte[] voiceData = new byte[readInt24()];
		System.arraycopy(this.buffer, this.position, voiceData, 0, voiceData.length);
		this.position += voiceData.length;
		return voiceData;
	}

	/**
	 * A full buffer is returned as is. Position 0, as on a freshly received packet, also returns
	 * the whole buffer. Otherwise the result is a trimmed copy, so after one writeInt on a new
	 * packet it is a 4-byte array.
	 */
	public final byte[] getBytes() {
		if (this.position == this.buffer.length)
			return this.buffer;
		if (this.position > 0) {
			byte[] packet = new byte[this.position];
			System.arraycopy(this.buffer, 0, packet, 0, this.position);
			return packet;
		}
		return this.buffer;
	}

	public final int readInt() {
		// Masking with 0xFF keeps sign bits out, so bytes 00 00 01 2C read as 300.
		return ((this.buffer[(this.position++)] & 0xFF) << 24)
				+ ((this.buffer[(this.position++)] & 0xFF) << 16)
				+ ((this.buffer[(this.position++)] & 0xFF) << 8) + (this.buffer[(this.position++)] & 0xFF);
	}

	private int readInt24() {
		return ((this.buffer[(this.position++)] & 0xFF) << 16)
				+ ((this.buffer[(this.position++)] & 0xFF) << 8) + (this.buffer[(this.position++)] & 0xFF);
	}

	public final long readLong() {
		// Each byte is cast to long before shifting. An int shift by 56 would be taken modulo 32
		// and land at bit 24.
		return ((long) (this.buffer[(this.position++)] & 0xFF) << 56)
				+ ((long) (this.buffer[(this.position++)] & 0xFF) << 48)
				+ ((long) (this.buffer[(this.position++)] & 0xFF) << 40)
				+ ((long) (this.buffer[(this.position++)] & 0xFF) << 32)
				+ ((long) (this.buffer[(this.position++)] & 0xFF) << 24)
				+ ((long) (this.buffer[(this.position++)] & 0xFF) << 16)
				+ ((long) (this.buffer[(this.position++)] & 0xFF) << 8) + (this.buffer[(this.position++)] & 0xFFL);
	}

	public final short readShort() {
		// The cast to short comes after the two bytes are combined, so FF FE reads as -2.
		return (short) (((this.buffer[(this.position++)] & 0xFF) << 8) + (this.buffer[(this.position++)] & 0xFF));
	}

	public final String readString() {
		int len = readInt24();
		// len counts characters of two bytes each, so the string occupies 3 + 2*len bytes.
		StringBuffer sb = new StringBuffer(len);
		for (int i = 0; i < len; i++) {
			sb.append((char) (((this.buffer[(this.position++)] & 0xFF) << 8) + (this.buffer[(this.position++)] & 0xFF)));
		}
		return sb.toString();
	}

	private void ensureCapacity(int n) {
		if (this.position + n > this.buffer.length) {
			// At least doubles the buffer: 1024 bytes with position 1020 and n = 8 grows to 2048.
			// Only the first position bytes are copied.
			byte[] grown = new byte[Math.max(this.buffer.length * 2, this.position + n)];
			System.arraycopy(this.buffer, 0, grown, 0, this.position);
			this.buffer = grown;
		}
	}

	public final void writeBoolean(boolean b) {
		ensureCapacity(1);
		this.buffer[(this.position++)] = (byte) (b ? 1 : 0);
	}

	public final void writeByte(byte b) {
		ensureCapacity(1);
		this.buffer[(this.position++)] = b;
	}

	public final void writeInt(int i) {
		ensureCapacity(4);
		this.buffer[(this.position++)] = (byte) (i >>> 24);
		this.buffer[(this.position++)] = (byte) (i >>> 16);
		this.buffer[(this.position++)] = (byte) (i >>> 8);
		this.buffer[(this.position++)] = (byte) i;
	}

	public final void writeLong(long l) {
		ensureCapacity(8);
		this.buffer[(this.position++)] = (byte) (int) (l >>> 56 & 255L);
		this.buffer[(this.position++)] = (byte) (int) (l >>> 48 & 255L);
		this.buffer[(this.position++)] = (byte) (int) (l >>> 40 & 255L);
		this.buffer[(this.position++)] = (byte) (int) (l >>> 32 & 255L);
		this.buffer[(this.position++)] = (byte) (int) (l >>> 24 & 255L);
		this.buffer[(this.position++)] = (byte) (int) (l >>> 16 & 255L);
		this.buffer[(this.position++)] = (byte) (int) (l >>> 8 & 255L);
		this.buffer[(this.position++)] = (byte) (int) (l & 255L);
	}

	public final void writeShort(short s) {
		ensureCapacity(2);
		this.buffer[(this.position++)] = (byte) (s >>> 8);
		this.buffer[(this.position++)] = (byte) s;
	}

	public final void writeString(String s) {
		if (s == null) {
			// A null string is written with a length prefix of three zero bytes.
			s = "";
		}
		int len = s.length();
		// Reserves room up front for the prefix and two bytes per character, so "abc" needs 9.
		ensureCapacity(3 + 2 * len);
		this.buffer[(this.position++)] = (byte) (len >>> 16);
		this.buffer[(this.position++)] = (byte) (len >>> 8);
		this.buffer[(this.position++)] = (byte) len;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			this.buffer[(this.position++)] = (byte) (ch >>> '\b');
			this.buffer[(this.position++)] = (byte) ch;
		}
	}
}
