/*
 * Checks that NetPacket's big-endian primitives read back as written. A packet built with only an
 * opcode collects the written values, getBytes returns them, and a packet built from those bytes
 * reads them back in the same order while advancing position. A null string is written as a zero
 * count and reads back as the empty string.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetPacketTest {

	@Test
	public void writesAndReadsBackEachWirePrimitive() {
		NetPacket out = new NetPacket(10020);
		out.writeByte((byte) -7);
		out.writeShort((short) -2);
		out.writeInt(0x12345678);
		out.writeLong(0x0102030405060708L);
		out.writeBoolean(true);
		out.writeBoolean(false);
		out.writeString("Lê Văn 中");
		out.writeString(null);
		// The total is 39: 17 bytes of fixed-width values, 3 + 16 for the eight UTF-16 units of
		// the text, and 3 for the zero count of the null.
		byte[] wire = out.getBytes();

		// strings: a 3-byte count of UTF-16 units, then the units big-endian
		assertEquals(1 + 2 + 4 + 8 + 2 + (3 + 2 * 8) + 3, wire.length);
		// The int follows one byte and one short, so it fills offsets 3 to 6 with the most
		// significant byte first.
		assertArrayEquals(new byte[] { 0x12, 0x34, 0x56, 0x78 }, new byte[] { wire[3], wire[4], wire[5], wire[6] });
		// The text's 3-byte count starts at offset 17, so offset 19 is its low byte, which holds
		// the 8 units.
		assertEquals(8, wire[19]);

		NetPacket in = new NetPacket(10020, wire);
		assertEquals(-7, in.readByte());
		assertEquals(-2, in.readShort());
		assertEquals(0x12345678, in.readInt());
		assertEquals(0x0102030405060708L, in.readLong());
		assertTrue(in.readBoolean());
		assertFalse(in.readBoolean());
		assertEquals("Lê Văn 中", in.readString());
		assertEquals("", in.readString());
		assertEquals(wire.length, in.position);
	}

	@Test
	public void aPacketGrowsPastItsFirstKilobyte() {
		// a mail's recipient, sender and text, each at the text fields' 200 characters, take 1209 bytes
		String text = new String(new char[200]).replace('\0', 'a');
		NetPacket out = new NetPacket(10090);
		for (int i = 0; i < 3; i++)
			out.writeString(text);
		// The int sits after the 1209 string bytes, so reading it back checks that offsets stay
		// right after the buffer grows.
		out.writeInt(5);

		NetPacket in = new NetPacket(10090, out.getBytes());
		for (int i = 0; i < 3; i++)
			assertEquals(text, in.readString());
		assertEquals(5, in.readInt());
	}

	@Test
	public void readBytesTakesItsThreeByteLength() {
		// The first three bytes give a length of 2, so readBytes takes 9 and 8, and 7 is left for
		// readByte.
		NetPacket in = new NetPacket(1, new byte[] { 0, 0, 2, 9, 8, 7 });
		assertArrayEquals(new byte[] { 9, 8 }, in.readBytes());
		assertEquals(7, in.readByte());
	}
}
