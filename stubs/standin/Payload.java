/*
 * Part of the stand-in game server (a plain replacement for the game's server, which is not rebuilt).
 * A frame's payload in the client's wire format: big-endian numbers, booleans as one byte,
 * strings as a 3-byte count of UTF-16 units, byte blocks as a 3-byte length.
 */
package standin;

import java.io.ByteArrayOutputStream;

public class Payload {
	final int opcode;
	private final byte[] in;
	private int position;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** A payload to read. */
	public Payload(int opcode, byte[] data) {
		this.opcode = opcode;
		this.in = data;
	}

	/** A payload to write. */
	public Payload(int opcode) {
		this(opcode, new byte[0]);
	}

	public boolean more() {
		return position < in.length;
	}

	public int readByte() {
		return in[position++];
	}

	public boolean readBool() {
		return readByte() == 1;
	}

	public int readShort() {
		return (short) (((in[position++] & 0xFF) << 8) | (in[position++] & 0xFF));
	}

	public int readInt() {
		return (readShort() << 16) | (readShort() & 0xFFFF);
	}

	public long readLong() {
		return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
	}

	private int readLength() {
		return ((in[position++] & 0xFF) << 16) | ((in[position++] & 0xFF) << 8) | (in[position++] & 0xFF);
	}

	public String readString() {
		char[] chars = new char[readLength()];
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) readShort();
		return new String(chars);
	}

	public Payload writeByte(int b) {
		out.write(b);
		return this;
	}

	public Payload writeBool(boolean b) {
		return writeByte(b ? 1 : 0);
	}

	public Payload writeShort(int s) {
		return writeByte(s >> 8).writeByte(s);
	}

	public Payload writeInt(int i) {
		return writeShort(i >> 16).writeShort(i);
	}

	public Payload writeLong(long l) {
		return writeInt((int) (l >> 32)).writeInt((int) l);
	}

	private Payload writeLength(int n) {
		return writeByte(n >> 16).writeByte(n >> 8).writeByte(n);
	}

	public Payload writeString(String s) {
		writeLength(s.length());
		for (int i = 0; i < s.length(); i++)
			writeShort(s.charAt(i));
		return this;
	}

	public Payload writeBytes(byte[] b) {
		writeLength(b.length);
		out.write(b, 0, b.length);
		return this;
	}

	/** The whole frame: u16 length including the 4-byte header, s16 opcode, payload. */
	public byte[] frame() {
		byte[] body = out.toByteArray();
		byte[] frame = new byte[body.length + 4];
		frame[0] = (byte) (frame.length >> 8);
		frame[1] = (byte) frame.length;
		frame[2] = (byte) (opcode >> 8);
		frame[3] = (byte) opcode;
		System.arraycopy(body, 0, frame, 4, body.length);
		return frame;
	}
}
