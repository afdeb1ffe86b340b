/*
 * A raw socket plays a second client, and the test checks that the logged-in player sees that
 * client appear, move and leave. The socket logs in with opcode 2022 and creates a character with
 * 10010. It drops frames until the 10010 answer carries the new id, then enters with 10011 and
 * moves with 10020. The main client's view is polled through GameState.imageCache.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.junit.Test;

/** Another player, a plain socket speaking the wire format, appears on the map, walks and leaves. */
public class OtherPlayersTest {

	@Test
	public void anotherPlayerAppearsMovesAndLeaves() throws Exception {
		ClientHarness.enterWorld("hoa", "Hoa");
		try (Socket other = new Socket("127.0.0.1", ClientHarness.server.port())) {
			DataInputStream in = new DataInputStream(other.getInputStream());
			send(other, 2022, "khach", "pw");
			send(other, 10010, 0L, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, "Khach");
			long roleId = 0;
			while (roleId == 0) {
				int length = in.readUnsignedShort(), opcode = in.readShort();
				// The frame length counts the 4-byte header, so the body is 4 bytes shorter;
				// frames with any other opcode are read and dropped.
				byte[] body = new byte[length - 4];
				in.readFully(body);
				// The answer's body has one byte before the 8-byte id, so the id is read from
				// offset 1.
				if (opcode == 10010)
					roleId = new DataInputStream(new java.io.ByteArrayInputStream(body, 1, 8)).readLong();
			}
			send(other, 10011, roleId, false);
			// Other actors are cached under their id cut to 16 bits and written in decimal, so an
			// id of 70000 gives the key "4464".
			String key = "" + (short) roleId;
			ClientHarness.waitFor("the other player in view", () -> GameState.imageCache.get(key) != null);
			assertEquals("Khach", ((GameActor) GameState.imageCache.get(key)).name);

			send(other, 10020, (byte) 7, (byte) 5);
			// Tile 7 maps to pixel 7 * 16 + 8 = 120, the centre of a 16-pixel tile.
			ClientHarness.waitFor("the other player on its new tile", () -> ((GameActor) GameState.imageCache.get(key)).posX == 7 * 16 + 8);
			// The wait below expects the closed connection to take this player out of the main
			// client's view.
			other.close();
			ClientHarness.waitFor("the other player gone", () -> GameState.imageCache.get(key) == null);
		}
	}

	/** One frame: u16 length with the header, s16 opcode, the values in the wire's primitives. */
	private static void send(Socket socket, int opcode, Object... values) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		for (Object v : values)
			if (v instanceof String) {
				String s = (String) v;
				// The count goes out as a high byte and then a short holding its low 16 bits,
				// because writeShort keeps only those bits. Each char then follows as two
				// big-endian bytes.
				out.writeByte(s.length() >> 16);
				out.writeShort(s.length());
				out.writeChars(s);
			} else if (v instanceof Long)
				out.writeLong((Long) v);
			else if (v instanceof Boolean)
				out.writeBoolean((Boolean) v);
			else
				out.writeByte((Byte) v);
		DataOutputStream frame = new DataOutputStream(socket.getOutputStream());
		// As in the client's own frames, the length includes the 4-byte header of length and
		// opcode.
		frame.writeShort(body.size() + 4);
		frame.writeShort(opcode);
		frame.write(body.toByteArray());
		frame.flush();
	}
}
