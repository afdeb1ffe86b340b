/*
 * The stand-in game server: a plain replacement for the game's server, which is not rebuilt.
 * It listens where the client's /IP.txt points, speaks the client's framing (u16 length including
 * the 4-byte header, s16 opcode, payload) and answers each request from what the client sent and
 * from its own state in memory (World). Start: see README.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StandInServer {
	public final World world = new World();
	private final ServerSocket listener;

	public StandInServer(String host, int port) throws IOException {
		listener = new ServerSocket(port, 50, InetAddress.getByName(host));
	}

	public int port() {
		return listener.getLocalPort();
	}

	/** Accepts connections on a background thread, one session thread each. */
	public StandInServer start() {
		Thread accept = new Thread(() -> {
			while (!listener.isClosed()) {
				try {
					Socket socket = listener.accept();
					Thread session = new Thread(new Session(this, socket), "session");
					session.setDaemon(true);
					session.start();
				} catch (IOException closed) {
					return;
				}
			}
		}, "accept");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public void stop() throws IOException {
		listener.close();
	}

	/** Reads one frame; null at the end of the stream. */
	static Payload readFrame(DataInputStream in) throws IOException {
		int length;
		try {
			length = in.readUnsignedShort();
		} catch (java.io.EOFException end) {
			return null;
		}
		int opcode = in.readShort();
		byte[] data = new byte[length - 4];
		in.readFully(data);
		return new Payload(opcode & 0xFFFF, data);
	}

	static void writeFrame(OutputStream out, Payload p) throws IOException {
		synchronized (out) {
			out.write(p.frame());
			out.flush();
		}
	}

	/** Usage: StandInServer [path of the client's IP.txt], whose host:port it listens on. */
	public static void main(String[] args) throws Exception {
		String path = args.length > 0 ? args[0] : "src/main/resources/IP.txt";
		String setting = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).trim();
		int colon = setting.indexOf(':');
		StandInServer server = new StandInServer(setting.substring(0, colon), Integer.parseInt(setting.substring(colon + 1)));
		server.start();
		System.out.println("stand-in server listening on " + setting);
		Thread.currentThread().join();
	}
}
