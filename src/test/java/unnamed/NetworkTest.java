package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import cn.alrinex.pgup.client.PGUPMidlet;

/** The client's own Network and ServerConnection against a plain socket on this machine. */
public class NetworkTest {

	@Test
	public void framesGoOutAndAFrameComingBackReachesTheDispatch() throws Exception {
		ClientHarness.toLoginScene();
		// Port 0 picks a free port. A backlog of 1 is enough for the one client.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			assertTrue(PGUPMidlet.getMidlet().getSocket().connect("127.0.0.1", "" + listener.getLocalPort()));
			try (Socket peer = listener.accept()) {
				DataInputStream in = new DataInputStream(peer.getInputStream());
				// Goes out as opcode 10143. The null string is sent as a zero count.
				Network.sendShortByteString((short) 501, (byte) 2, null, false);
				// u16 length with the 4-byte header, s16 opcode, then s16 npc, s8 action, an empty string
				assertEquals(4 + 2 + 1 + 3, in.readUnsignedShort());
				assertEquals(10143, in.readShort());
				assertEquals(501, in.readShort());
				assertEquals(2, in.readByte());
				// The 3-byte count, read as a u16 and then a u8: 0 for the empty string.
				assertEquals(0, in.readUnsignedShort() << 8 | in.readUnsignedByte());

				// 10003 opens the scene it names: the settings scene
				DataOutputStream out = new DataOutputStream(peer.getOutputStream());
				// Length 6: the 4-byte header plus one s16.
				out.writeShort(4 + 2);
				out.writeShort(10003);
				out.writeShort(106);
				out.flush();
				ClientHarness.waitFor("the scene that the frame names", () -> ClientHarness.scene() instanceof SettingsScreen);
			}
		}
		// the peer has gone: the client is back on the login scene, which connects to /IP.txt again
		ClientHarness.waitFor("the login scene", () -> ClientHarness.scene() instanceof LoginScreen);
	}
}
