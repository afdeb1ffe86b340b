/*
 * Part of the stand-in game server (a plain replacement for the game's server, which is not rebuilt):
 * one client connection. Each request is answered from what the client sent and from World.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class Session implements Runnable {
	private final StandInServer server;
	private final World world;
	private final Socket socket;
	private OutputStream out;
	World.Account account;
	World.Role role;

	Session(StandInServer server, Socket socket) {
		this.server = server;
		this.world = server.world;
		this.socket = socket;
	}

	public void run() {
		try {
			out = socket.getOutputStream();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			synchronized (world.online) {
				world.online.add(this);
			}
			Payload request;
			while ((request = StandInServer.readFrame(in)) != null)
				handle(request);
		} catch (IOException dropped) {
		} finally {
			synchronized (world.online) {
				world.online.remove(this);
			}
			if (role != null)
				world.broadcast(this, role.mapId, new Payload(10021).writeByte(0).writeByte(1).writeShort(role.actorId));
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	void send(Payload p) {
		try {
			StandInServer.writeFrame(out, p);
		} catch (IOException dropped) {
		}
	}

	void notice(String text) {
		send(new Payload(10001).writeByte(1).writeString(text));
	}

	void handle(Payload in) {
		switch (in.opcode) {
		case 2022: {
			String name = in.readString(), password = in.readString();
			// then mcID, s8 0, bool false, version, and true from the login scene (false when the notice 2009 sends it again)
			boolean first = true;
			if (in.more()) {
				in.readString();
				in.readByte();
				in.readBool();
				in.readString();
				first = in.readBool();
			}
			login(name, password, first);
			break;
		}
		case 2023:
			register(in.readString(), in.readString());
			break;
		case 2004:
			changePassword(in.readString(), in.readString(), in.readString());
			break;
		case 2003:
			send(new Payload(2003).writeString(socket.getLocalAddress().getHostAddress()).writeInt(server.port()));
			break;
		case 2008: // the game server's hand-off: the account by its id
			account = world.findAccount(in.readLong());
			sendRoleList();
			break;
		case 10013:
			sendRoleList();
			break;
		case 10010:
			createRole(in);
			break;
		case 10012:
			deleteRole(in.readLong());
			break;
		case 10011:
			enter(in.readLong());
			break;
		case 10020:
			move(in.readByte(), in.readByte());
			break;
		case 10202:
			takeExit(in.readByte());
			break;
		case 10060: {
			int channel = in.readByte();
			String text = in.readString();
			// a whisper (channel 6) names its target after the text; the client shows its own copy
			if (channel == 6 && in.more())
				whisper(in.readLong(), text);
			else
				chat(channel, text);
			break;
		}
		case 10042: case 10040: case 10044: case 10045: case 10046:
			send(MapPieces.piece(world.maps.get(in.readShort()), in.opcode));
			break;
		case 10048: case 10053: case 10140: case 10201: {
			// the sixth piece completes a map, and the client then enters it (event 101): the
			// backdrops of the character list and of creation (ids from 10001) end with the fifth
			World.GameMap map = world.maps.get(in.readShort());
			if (map.id < 10001)
				send(MapPieces.piece(map, in.opcode));
			break;
		}
		case 10041: case 10050: case 10051:
			sendImages(in);
			break;
		case 10142:
			sendNpcStates();
			break;
		case 10143:
			talk(in.readShort(), in.readByte());
			break;
		default:
			Jobs.Handler job = Jobs.HANDLERS.get(in.opcode);
			if (job != null)
				job.handle(this, in);
			// else heartbeat 65533, device info 10037, 10478 and whatever else needs no answer
			break;
		}
		BattleJobs.afterRequest(this, in.opcode);
		ItemJobs.afterRequest(this, in.opcode);
	}

	/**
	 * 2022: the cluster list, or 2009 {str message, bool no retry}: a refusal, or the account's character in the
	 * game on another connection, which the login sent again from the notice (first false) puts out.
	 */
	private void login(String name, String password, boolean first) {
		if (name.length() == 0 || password.length() == 0) {
			send(new Payload(2009).writeString("Tài khoản và mật khẩu không được để trống").writeBool(true));
			return;
		}
		synchronized (world) {
			account = world.accounts.get(name);
			if (account == null)
				world.accounts.put(name, account = new World.Account(world.newId(), name, password));
		}
		if (!account.password.equals(password)) {
			account = null;
			send(new Payload(2009).writeString("Sai mật khẩu").writeBool(true));
			return;
		}
		Session other = null;
		synchronized (world.online) {
			for (Session s : world.online)
				if (s != this && s.account == account && s.role != null)
					other = s;
		}
		if (other != null && first) {
			send(new Payload(2009).writeString("Tài khoản đang ở trong game nơi khác. Đăng nhập lại sẽ đẩy ra.").writeBool(false));
			return;
		}
		if (other != null) {
			other.notice("Tài khoản đã đăng nhập ở nơi khác.");
			try {
				other.socket.close();
			} catch (IOException ignored) {
			}
		}
		// one cluster holding one server; status 2 is "trôi chảy"
		send(new Payload(2022).writeLong(account.id).writeString("").writeLong(account.id).writeByte(1)
				.writeLong(1).writeString("S1").writeByte(2).writeByte(1)
				.writeLong(1).writeString("S1").writeByte(2));
	}

	/** 2023 from the entry "đăng nhập tài khoản": a new account, or 0 and the reason. */
	private void register(String name, String password) {
		String refusal = name.length() == 0 || password.length() == 0 ? "Tài khoản và mật khẩu không được để trống" : null;
		synchronized (world) {
			if (refusal == null && world.accounts.containsKey(name))
				refusal = "Tài khoản đã tồn tại";
			if (refusal == null)
				world.accounts.put(name, new World.Account(world.newId(), name, password));
		}
		send(new Payload(2023).writeByte(refusal == null ? 1 : 0));
		if (refusal != null)
			notice(refusal);
	}

	/** 2004 from the entry "Đổi mật khẩu": account, old and new password; the reply carries the new one. */
	private void changePassword(String name, String old, String password) {
		World.Account a;
		synchronized (world) {
			a = world.accounts.get(name);
		}
		String refusal = a == null || !a.password.equals(old) ? "Sai tài khoản hoặc mật khẩu"
				: password.length() == 0 ? "Mật khẩu mới không được để trống" : null;
		if (refusal != null) {
			send(new Payload(2004).writeBool(false).writeString(refusal));
			return;
		}
		a.password = password;
		send(new Payload(2004).writeBool(true).writeString("Đổi mật khẩu thành công").writeString(password));
	}

	private void sendRoleList() {
		if (account == null)
			return;
		Payload list = new Payload(10013);
		synchronized (world) {
			list.writeByte(account.roles.size());
			for (World.Role r : account.roles)
				list.writeLong(r.id).writeByte(r.race).writeByte(r.gender).writeByte(r.variant).writeByte(r.hair).writeByte(r.face)
						.writeString(r.name).writeByte(r.level).writeString(world.maps.get(r.mapId).name);
		}
		send(list);
	}

	private void createRole(Payload in) {
		in.readLong();
		World.Role r = new World.Role();
		r.race = in.readByte();
		r.gender = in.readByte();
		r.variant = in.readByte();
		r.hair = in.readByte();
		r.face = in.readByte();
		r.name = in.readString().trim();
		if (account == null || r.name.length() == 0) {
			send(new Payload(10010).writeByte(0));
			notice("Tên nhân vật không được để trống");
			return;
		}
		synchronized (world) {
			r.id = world.newId();
			r.actorId = (short) r.id;
			account.roles.add(r);
		}
		send(new Payload(10010).writeByte(1).writeLong(r.id));
		sendRoleList();
	}

	private void deleteRole(long id) {
		boolean removed;
		synchronized (world) {
			removed = account != null && account.roles.remove(world.findRole(id));
		}
		send(new Payload(10012).writeByte(removed ? 1 : 0));
	}

	private void enter(long id) {
		World.Role r = world.findRole(id);
		if (r == null || account == null || !account.roles.contains(r)) {
			notice("Không tìm thấy nhân vật");
			return;
		}
		role = r;
		sendSpawn(r);
		meetOthers();
	}

	private static Payload details(World.Role r) {
		return new Payload(10022).writeByte(1).writeLong(r.id).writeShort(r.actorId).writeString(r.name).writeByte(r.gender)
				.writeByte(r.race).writeByte(r.variant).writeByte(r.hair).writeByte(r.face).writeShort(0).writeString(r.title)
				.writeString(r.guild).writeShort(0).writeByte(0).writeInt((int) r.id).writeByte(r.tileX).writeByte(r.tileY);
	}

	private static Payload enters(World.Role r) {
		return new Payload(10021).writeByte(1).writeShort(r.actorId).writeByte(r.tileX).writeByte(r.tileY).writeBool(true).writeByte(0);
	}

	/** The player and the others on its map are shown to each other (10022 details, then 10021 enter). */
	private void meetOthers() {
		java.util.List<Session> all;
		synchronized (world.online) {
			all = new java.util.ArrayList<>(world.online);
		}
		for (Session s : all)
			if (s != this && s.role != null && s.role.mapId == role.mapId) {
				send(details(s.role));
				send(enters(s.role));
			}
		world.broadcast(this, role.mapId, details(role));
		world.broadcast(this, role.mapId, enters(role));
	}

	private void sendSpawn(World.Role r) {
		send(new Payload(10011).writeLong(r.id).writeShort(r.actorId).writeByte(r.race).writeByte(r.gender).writeByte(r.variant)
				.writeByte(r.hair).writeByte(r.face).writeString(r.name).writeByte(r.level).writeInt(r.hp).writeInt(r.maxHp)
				.writeInt(r.mp).writeInt(r.maxMp).writeInt(r.atk).writeInt(r.def).writeShort(r.mapId).writeByte(r.tileX)
				.writeByte(r.tileY).writeShort(0).writeString(r.title).writeString(r.guild).writeShort(0).writeByte(0));
	}

	/** Blank images for the ids asked (map tiles 10041, map scenes 10050, icons 10051). */
	private void sendImages(Payload in) {
		int n = in.readByte();
		Payload reply = new Payload(in.opcode).writeByte(n);
		for (int i = 0; i < n; i++)
			reply.writeShort(in.readShort()).writeBytes(MapPieces.blankPng(16, 16));
		send(reply);
	}

	private void sendNpcStates() {
		if (role == null)
			return;
		int[][] npcs = world.maps.get(role.mapId).npcs;
		Payload states = new Payload(10142).writeByte(npcs.length);
		for (int[] npc : npcs)
			states.writeShort(npc[0]).writeByte(0);
		send(states);
	}

	/** Action 0 opens the NPC's dialog (action 1 with its options); an option answers with a notice (action 2). */
	private void talk(int npcId, int action) {
		if (role == null)
			return;
		if (action == 0)
			send(new Payload(10143).writeByte(1).writeBool(false).writeByte(0).writeString("Trưởng làng")
					.writeString("Chào " + role.name + ", ngươi cần gì?").writeByte(2)
					.writeString("Hỏi đường").writeByte(1).writeString("Tạm biệt").writeByte(2));
		else
			send(new Payload(10143).writeByte(2).writeBool(true).writeString(action == 1 ? "Lối ra ở phía đông." : "Hẹn gặp lại."));
	}

	private void move(int tileX, int tileY) {
		if (role == null)
			return;
		role.tileX = tileX;
		role.tileY = tileY;
		world.broadcast(this, role.mapId, new Payload(10020).writeShort(1).writeShort(role.actorId).writeShort(role.mapId).writeByte(tileX).writeByte(tileY));
	}

	/** The map's exit (type 1, the one MapPieces sends) leads to the other map. */
	private void takeExit(int exitType) {
		if (role == null)
			return;
		World.GameMap here = world.maps.get(role.mapId);
		if (exitType != 1 || here.exitTo == 0) {
			notice("Không có lối ra ở đây");
			return;
		}
		world.broadcast(this, role.mapId, new Payload(10021).writeByte(0).writeByte(1).writeShort(role.actorId));
		role.mapId = here.exitTo;
		role.tileX = here.arriveX;
		role.tileY = here.arriveY;
		send(new Payload(10202).writeShort(role.mapId).writeByte(role.tileX).writeByte(role.tileY));
		meetOthers();
	}

	/**
	 * A chat line, as "<name> nói:<text>" with the name and the text behind colour tags: the client takes the name
	 * with ChatManager.stripChatPrefix (scene 4, recent chats, the chat centre's menu) and the text after "nói:".
	 */
	private void chat(int channel, String text) {
		if (role == null)
			return;
		Payload line = new Payload(10060).writeByte(1).writeLong(role.id).writeByte(channel).writeString("|05" + role.name + " |02nói:" + text);
		send(line);
		world.broadcast(this, role.mapId, line);
	}

	/** A whisper goes to its target's session only, in the form of a chat line. */
	private void whisper(long targetId, String text) {
		if (role == null)
			return;
		Session target = QuestJobs.online(this, targetId);
		if (target == null) {
			notice("Người chơi này không trực tuyến.");
			return;
		}
		target.send(new Payload(10060).writeByte(1).writeLong(role.id).writeByte(6).writeString("|05" + role.name + " |02nói:" + text));
	}

	// used by QuestJobs (names of other characters, who is online, where the NPCs stand)
	World world() {
		return world;
	}
}
