/*
 * Part of the stand-in game server (a plain replacement for the game's server, which is not rebuilt):
 * quests (scene 75: 10160, 10161, 10164, 10166, 10167) and the text commands (10000 "S:5<code>...")
 * that open the quest screen or the server-driven lists of scene 22 (friends, blacklist, team), with
 * the player-menu commands that change them, and the guide (ChoiceScreen 110: "S:510474" answered with
 * 10474, whose options walk to an NPC, send request 10181 or show their text). Formats: /work/coord/quests.md.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuestJobs {
	/** A quest of the server's own: accepted and handed in at its NPC. */
	static class Quest {
		final int id, npcId;
		final String name, text;

		Quest(int id, String name, int npcId, String text) {
			this.id = id;
			this.name = name;
			this.npcId = npcId;
			this.text = text;
		}
	}

	static final Quest[] QUESTS = {
			new Quest(1, "Chào Trưởng làng", 501, "Trưởng làng ở Làng muốn gặp ngươi. Nói chuyện với ông để nhận rồi trả nhiệm vụ."),
			new Quest(2, "Dọn đường", 501, "Trưởng làng nhờ ngươi dọn đường ra Rừng. Nhận nhiệm vụ rồi trả lại cho ông."),
			new Quest(3, "Người gác rừng", 502, "Người gác rừng ở Rừng cần giúp đỡ. Đi qua lối ra phía đông của Làng để gặp ông.") };

	// state kept per character id, in memory only
	static final Map<Long, Map<Integer, Integer>> questStates = new HashMap<>();
	static final Map<Long, Set<Long>> friends = new HashMap<>(), blacklist = new HashMap<>();
	static final Map<Long, List<Long>> teams = new HashMap<>();

	static void register(Map<Integer, Jobs.Handler> h) {
		h.put(10161, (s, p) -> detail(s, p.readShort()));
		h.put(10166, (s, p) -> findNpc(s, p.readShort()));
		h.put(10164, (s, p) -> npcAction(s, p.readShort(), p.readByte(), p.readByte()));
		// text commands; the player-menu ones end with the row's param "6<roleId>"
		command(10162, (s, parts) -> questLog(s)); // key 8
		command(10181, (s, parts) -> sendRelations(s)); // friends and blacklist, two pages of scene 22
		h.put(10181, (s, p) -> { // the same asked by a guide option, a request of that opcode with no body
			if (s.role != null)
				sendRelations(s);
		});
		command(10474, (s, parts) -> guide(s)); // main menu "Nhiệm vụ" / "Hướng dẫn"
		command(10180, (s, parts) -> relate(s, target(parts), friends, blacklist, "Đã thêm hảo hữu: "));
		command(10183, (s, parts) -> relate(s, target(parts), blacklist, friends, "Đã thêm vào blacklist: "));
		command(10182, (s, parts) -> unrelate(s, target(parts), friends, "Đã xóa hảo hữu: "));
		command(10184, (s, parts) -> unrelate(s, target(parts), blacklist, "Đã xóa khỏi blacklist: "));
		command(10122, (s, parts) -> sendTeam(s)); // key 0 / main menu "Đồng đội"
		command(10120, (s, parts) -> invite(s, target(parts))); // the stand-in joins the two at once
		command(10124, (s, parts) -> leave(s));
	}

	/** A text command that needs a character in the game. */
	static void command(int code, Jobs.Command c) {
		Jobs.COMMANDS.put(code, (s, parts) -> {
			if (s.role != null)
				c.handle(s, parts);
		});
	}

	/** The role id in the last part ("6<roleId>"), or -1. */
	static long target(String[] parts) {
		if (parts.length == 0 || parts[parts.length - 1].length() < 2)
			return -1;
		try {
			return Jobs.value(parts[parts.length - 1]);
		} catch (NumberFormatException notAnId) {
			return -1;
		}
	}

	// ---- quests ----

	static synchronized int state(World.Role r, Quest q) {
		Integer st = questStates.computeIfAbsent(r.id, k -> new HashMap<>()).get(q.id);
		return st == null ? 0 : st;
	}

	static List<Quest> questsOf(int npcId) {
		List<Quest> list = new ArrayList<>();
		for (Quest q : QUESTS)
			if (npcId == 0 || q.npcId == npcId)
				list.add(q);
		return list;
	}

	/** s8 n, n x {s16 questId, str name, s8 state, s16 npcId}: the body of 10160 and of 10164 steps 1/2. */
	static Payload writeList(Payload p, World.Role r, List<Quest> list) {
		p.writeByte(list.size());
		for (Quest q : list)
			p.writeShort(q.id).writeString(q.name).writeByte(state(r, q)).writeShort(q.npcId);
		return p;
	}

	/** The quest log: opens scene 75 (10003), then 10160 with every quest and its state. */
	static void questLog(Session s) {
		if (s.role == null)
			return;
		s.send(new Payload(10003).writeShort(75));
		s.send(writeList(new Payload(10160), s.role, questsOf(0)));
	}

	static void detail(Session s, int questId) {
		for (Quest q : QUESTS)
			if (q.id == questId)
				s.send(new Payload(10161).writeShort(q.id).writeString(q.text));
	}

	static int[] findNpcTile(Session s, int npcId) {
		for (World.GameMap m : s.world().maps.values())
			for (int[] npc : m.npcs)
				if (npc[0] == npcId)
					return new int[] { m.id, npc[2], npc[3] };
		return null;
	}

	/** 10166 from the quest log: the NPC's quests when it stands on the player's map, else where it is. */
	static void findNpc(Session s, int npcId) {
		if (s.role == null)
			return;
		int[] at = findNpcTile(s, npcId);
		if (at == null)
			return;
		if (at[0] == s.role.mapId) {
			List<Quest> list = questsOf(npcId);
			// an NPC with one quest opens straight at its text (step 2)
			Payload p = new Payload(10164).writeShort(npcId).writeByte(at[1]).writeByte(at[2]).writeByte(list.size() == 1 ? 2 : 1).writeBool(false);
			writeList(p, s.role, list);
			if (list.size() == 1)
				p.writeShort(list.get(0).id).writeString(list.get(0).text);
			s.send(p);
		} else {
			s.send(new Payload(10166).writeShort(npcId).writeString("NPC ở bản đồ " + s.world().maps.get(at[0]).name + " (" + at[1] + "," + at[2] + ")"));
		}
	}

	/** 10164 {s16 npcId, s8 row, s8 action, s8 0}: action 1 = the row's text (step 2), 2 = accept or hand in (step 3). */
	static void npcAction(Session s, int npcId, int row, int action) {
		if (s.role == null)
			return;
		int[] at = findNpcTile(s, npcId);
		List<Quest> list = questsOf(npcId);
		Payload p = new Payload(10164).writeShort(npcId).writeByte(at == null ? 0 : at[1]).writeByte(at == null ? 0 : at[2]);
		if (row < 0 || row >= list.size()) {
			s.send(p.writeByte(3).writeBool(true).writeString("Không có nhiệm vụ này"));
			return;
		}
		Quest q = list.get(row);
		if (action == 1) {
			writeList(p.writeByte(2).writeBool(false), s.role, list).writeShort(q.id).writeString(q.text);
			s.send(p);
			return;
		}
		String notice;
		int st;
		synchronized (QuestJobs.class) {
			st = state(s.role, q);
			if (st == 0)
				notice = "Đã nhận nhiệm vụ: " + q.name;
			else if (st == 1) {
				notice = "Hoàn thành nhiệm vụ: " + q.name + ", nhận 100 đồng";
				s.role.gold += 100;
			} else
				notice = "Nhiệm vụ đã hoàn thành: " + q.name;
			st = Math.min(st + 1, 2);
			questStates.get(s.role.id).put(q.id, st);
		}
		s.send(new Payload(10167).writeShort(q.id).writeByte(st));
		s.send(p.writeByte(3).writeBool(true).writeString(notice));
	}

	// ---- the guide (scene 110) ----

	/**
	 * 10474 {s8 n, n x {str label, str text, str "option,action,argument"}}: action 1 walks to the NPC whose
	 * look id is the argument (Npc.npcId), 2 sends the request of that opcode, any other shows the text.
	 */
	static void guide(Session s) {
		World.GameMap map = s.world().maps.get(s.role.mapId);
		List<String[]> options = new ArrayList<>();
		for (int[] npc : map.npcs)
			options.add(new String[] { "NPC", "NPC ở (" + npc[2] + "," + npc[3] + "). Chọn để đi tới.", "Tìm NPC,1," + npc[1] });
		options.add(new String[] { "Hảo hữu", "Danh sách hảo hữu và sổ đen.", "Hảo hữu,2,10181" });
		if (map.exitTo != 0)
			options.add(new String[] { "Lối ra", "Lối ra ở (" + map.exitX + "," + map.exitY + ") dẫn tới " + s.world().maps.get(map.exitTo).name + ".",
					"Lối ra,0,0" });
		Payload p = new Payload(10474).writeByte(options.size());
		for (String[] o : options)
			p.writeString(o[0]).writeString(o[1]).writeString(o[2]);
		s.send(p);
	}

	// ---- lists of scene 22 ----

	static String nameOf(Session s, long id) {
		World.Role r = s.world().findRole(id);
		return r == null ? "?" : r.name;
	}

	static Session online(Session s, long roleId) {
		synchronized (s.world().online) {
			for (Session o : s.world().online)
				if (o.role != null && o.role.id == roleId)
					return o;
		}
		return null;
	}

	static synchronized Set<Long> setOf(Map<Long, Set<Long>> m, long id) {
		return m.computeIfAbsent(id, k -> new LinkedHashSet<>());
	}

	static void relate(Session s, long target, Map<Long, Set<Long>> into, Map<Long, Set<Long>> outOf, String done) {
		if (target < 0 || target == s.role.id || s.world().findRole(target) == null)
			return;
		synchronized (QuestJobs.class) {
			setOf(into, s.role.id).add(target);
			setOf(outOf, s.role.id).remove(target);
		}
		s.notice(done + nameOf(s, target));
	}

	static void unrelate(Session s, long target, Map<Long, Set<Long>> from, String done) {
		synchronized (QuestJobs.class) {
			setOf(from, s.role.id).remove(target);
		}
		s.notice(done + nameOf(s, target));
		sendRelations(s);
	}

	static void sendRelations(Session s) {
		List<Long> f, b;
		synchronized (QuestJobs.class) {
			f = new ArrayList<>(setOf(friends, s.role.id));
			b = new ArrayList<>(setOf(blacklist, s.role.id));
		}
		s.send(menu(
				record(s, 3, "Hảo hữu", f, new String[] { "Chat", "Mời tổ đội", "Xóa hảo hữu", "thêm vào blacklist" },
						new String[] { "G:10", "S:510120&10", "S:510182", "S:510183" }),
				record(s, 3, "Sổ đen", b, new String[] { "Xóa khỏi blacklist" }, new String[] { "S:510184" })));
	}

	static void sendTeam(Session s) {
		List<Long> team;
		synchronized (QuestJobs.class) {
			team = teams.containsKey(s.role.id) ? new ArrayList<>(teams.get(s.role.id)) : null;
		}
		if (team == null) {
			s.notice("Bạn chưa có tổ đội");
			return;
		}
		s.send(menu(record(s, 3, "Đồng đội", team, new String[] { "Chat", "Rời đội" }, new String[] { "G:10", "S:510124" })));
	}

	static void invite(Session s, long target) {
		if (target < 0 || target == s.role.id || s.world().findRole(target) == null)
			return;
		String refused = null;
		synchronized (QuestJobs.class) {
			List<Long> team = teams.get(s.role.id);
			if (teams.containsKey(target))
				refused = nameOf(s, target) + " đã có tổ đội";
			else if (team != null && team.size() >= 5)
				refused = "Tổ đội đã đủ người";
			else {
				if (team == null) {
					teams.put(s.role.id, team = new ArrayList<>());
					team.add(s.role.id);
				}
				team.add(target);
				teams.put(target, team);
			}
		}
		if (refused != null) {
			s.notice(refused);
			return;
		}
		s.notice(nameOf(s, target) + " đã vào tổ đội");
		Session other = online(s, target);
		if (other != null)
			other.notice("Bạn đã vào tổ đội của " + s.role.name);
	}

	static void leave(Session s) {
		synchronized (QuestJobs.class) {
			List<Long> team = teams.remove(s.role.id);
			if (team == null)
				return;
			team.remove(s.role.id);
			// a team of one is no team
			if (team.size() == 1)
				teams.remove(team.remove(0));
		}
		s.notice("Bạn đã rời tổ đội");
	}

	// ---- the 10000 ActionRecord block (ActionRecord.load) ----

	/**
	 * One record: type, title, description, back action ("L:520" = back to the map), the action
	 * labels and strings, then one row per character: its name, param "6<roleId>", flags -1 (every action).
	 */
	static byte[] record(Session s, int type, String title, List<Long> ids, String[] names, String[] values) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(type);
			out.writeUTF(title);
			out.writeUTF("");
			out.writeUTF("L:520");
			out.writeByte(names.length);
			for (int i = 0; i < names.length; i++) {
				out.writeUTF(names[i]);
				out.writeUTF(values[i]);
			}
			out.writeByte(ids.size());
			for (long id : ids) {
				out.writeUTF(nameOf(s, id));
				out.writeUTF("6" + id);
				out.writeInt(-1);
			}
		} catch (IOException never) {
		}
		return bytes.toByteArray();
	}

	/** 10000 {bytes block: s8 0 (not an option table), s8 n, n records}: opens scene 22 (MenuScreen). */
	static Payload menu(byte[]... records) {
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		block.write(0);
		block.write(records.length);
		for (byte[] r : records)
			block.write(r, 0, r.length);
		return new Payload(10000).writeBytes(block.toByteArray());
	}
}
