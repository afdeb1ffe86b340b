/*
 * Part of the stand-in game server (a plain replacement for the game's server, which is not rebuilt):
 * the social and system jobs — the main-menu option tables (GameMenu 23: 10000 blocks of type 1/2, sent when
 * the character enters the game (10478) and on request 10031), the chat centre's player requests
 * (InventoryScreen 71: 10120 team invite, 10183 blacklist), the team data (Squad: 10122) after every team
 * change, the social settings (SettingsForm 105 / SettingsScreen 106: 10470), mail (MailScreen 90: box
 * "S:510091", read "S:510093", compose "S:510097", send 10090 with attachments picked through 11225, claim
 * 10094, delete 10092, recipients 10199, add friend 10096), the substitute companion "Thế Thân Bảo Bảo" with
 * its friend picker (Logger 95: 11112-11119), rankings (MenuScreen2 89 / RankPanel 92: 10467, 10468, 10735),
 * change character (10016) and log out (10469).
 * Friends, blacklist and teams are QuestJobs' (one state for its scene-22 lists and these screens), experience
 * GrowthJobs'; mail boxes, settings and substitutes are kept here by role id.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocialJobs {
	static final Object LOCK = new Object();
	static final int MAIL_ROOM = 20, ATTACHMENTS = 4, RANK_PAGE = 10, HOUR_COST = 75, STEP_SECONDS = 6;
	/** SettingsForm tab 0, first two groups (10470): 0 manual, 1 auto-accept, 2 auto-reject. */
	static final int AUTO_REJECT = 2;

	/**
	 * The main menu of the left soft key (table 0, 10000 type 1). Each row: its name, then label/action pairs;
	 * a row of one entry runs it at once. Rows 0, 7 and 10 are fixed by the client's HUD keys 5, 9 and 0
	 * (GameController.handleAction: key 0 sends optionValues[0][10][0]).
	 */
	static final String[][] LEFT_MENU = {
			{ "Nhân vật", "Thuộc tính", "S:510032", "Phân điểm", "S:510014", "Thiên phú", "S:510300", "Thành tựu", "S:510464",
					"Danh hiệu", "S:510460", "Thông tin", "S:510463", "Học kỹ năng", "S:510723", "Thế thân Bảo Bảo", "S:511112" },
			{ "Email", "Hộp thư", "S:510091", "Viết thư", "L:590" },
			{ "Túi đồ", "Túi đồ", "S:510220", "Gỡ bảo thạch", "S:510404", "Khóa vật phẩm", "S:510440", "Mật khẩu", "S:510442",
					"Sản xuất", "S:510420", "Lĩnh vật phẩm", "S:510264" },
			{ "Chat", "Trung tâm tin", "L:571", "Nói chuyện", "G:14", "Tin gần đây", "G:12" },
			{ "PET", "PET", "S:510102", "Thuộc tính PET", "S:510100", "Đánh giá PET", "S:510111", "Luyện hóa", "S:510113",
					"Sinh sản", "S:511121", "PET Trì", "S:511104", "Pet cưỡi", "S:510546",
					"Chọn PET", "S:511129" },
			{ "Quan hệ xã hội", "Hảo hữu", "S:510181", "Người chơi xung quanh", "G:11", "Xếp hạng", "S:510467" },
			{ "Nhiệm vụ", "Nhiệm vụ", "S:510162", "Hướng dẫn", "S:510474" },
			{ "Bản Đồ", "Bản Đồ", "G:16" },
			{ "Bang hội", "Thương điếm bang hội", "S:510736", "Xếp hạng bang hội", "S:510735" },
			{ "Hệ Thống", "Thiết lập xã hội", "L:5105", "Thiết lập game", "L:5106", "Đổi nhân vật", "L:545", "Thoát game", "L:526",
					"Lưu lượng", "L:525" },
			{ "Đồng đội", "Đồng đội", "S:510122" },
			{ "Sinh hoạt", "Ruộng", "S:510500", "Chợ", "S:510342", "Quầy của tôi", "S:510340", "Cắm máy", "S:510475", "NPC cửa hàng",
					"S:510259&71030" } };

	/** The right soft key's menu (table 1, 10000 type 2): the mall ("Thương Thành", SettingsScreen's help) and money. */
	static final String[][] RIGHT_MENU = {
			{ "Thương Thành", "Khu bán chạy", "S:510267&10", "Khu giá ưu đãi", "S:510267&11", "Khu Nguyên Bảo", "S:510267&12",
					"Khu Thông Bảo", "S:510267&13", "Khu Miêu Sát", "S:510267&14" },
			{ "Nạp tiền", "Nạp Nguyên Bảo", "S:510270&11", "Nạp thẻ", "S:510270&12" },
			{ "VIP", "Dịch vụ VIP", "S:510276" },
			{ "Quà tặng", "Quà tặng", "S:510085" } };

	static final String[] RANKS = { "Cấp độ", "Tiền đồng", "Hảo hữu" };

	/** A mail in a box: copper and up to four goods to claim; a system mail (status 1) cannot be answered. */
	static class Mail {
		final long id, from;
		final String fromName, title, text;
		final boolean system;
		int gold;
		boolean read;
		final List<World.Goods> goods = new ArrayList<>();

		Mail(long id, long from, String fromName, String title, String text, boolean system, int gold) {
			this.id = id;
			this.from = from;
			this.fromName = fromName;
			this.title = title;
			this.text = text;
			this.system = system;
			this.gold = gold;
		}
	}

	/** A character's substitute companion: trains while it has time, twice as fast while a friend supports it. */
	static class Substitute {
		final long id, owner;
		final String name;
		long keeper, since;
		boolean training;
		int secondsLeft = 3600, exp;

		Substitute(long id, long owner, String name) {
			this.id = id;
			this.owner = owner;
			this.name = name;
		}
	}

	// state kept per character id, in memory only
	static final Map<Long, List<Mail>> mailBoxes = new HashMap<>();
	static final Set<Long> welcomed = new HashSet<>();
	static final Map<Long, int[]> settings = new HashMap<>();
	static final Map<Long, Substitute> substitutes = new LinkedHashMap<>();

	static void register(Map<Integer, Jobs.Handler> h) {
		// main menu: on entering the game (10478, after the spawn) and when the client finds the tables empty
		h.put(10478, (s, in) -> job(s, () -> enterGame(s)));
		h.put(10031, (s, in) -> job(s, () -> {
			sendMenus(s);
			// the client waits on 10031, which it has no reader for; a 10001 of another type than 0/1 ends the wait silently
			s.send(new Payload(10001).writeByte(2).writeString(""));
		}));
		h.put(10470, (s, in) -> {
			int friendMode = in.readByte(), masterMode = in.readByte();
			job(s, () -> settings.put(s.role.id, new int[] { friendMode, masterMode }));
		});
		// chat centre (scene 71) player menu; the scene-22 menus send the same as text commands (QuestJobs)
		h.put(10120, (s, in) -> {
			in.readByte();
			long target = in.readLong();
			job(s, () -> inviteToTeam(s, target));
		});
		h.put(10183, (s, in) -> {
			in.readByte();
			long target = in.readLong();
			job(s, () -> blacklist(s, target));
		});
		// QuestJobs' team and friend commands (registered before this group): the team data follows every
		// team change, and a friend request honours the other's setting
		afterTeamChange(10120);
		afterTeamChange(10124);
		Jobs.Command addFriend = Jobs.COMMANDS.get(10180);
		if (addFriend != null)
			Jobs.COMMANDS.put(10180, (s, parts) -> {
				if (s.role != null && !refusesFriends(s, QuestJobs.target(parts)))
					addFriend.handle(s, parts);
			});
		// mail (scene 90)
		command(10091, (s, parts) -> sendBox(s));
		command(10093, (s, parts) -> readMail(s, QuestJobs.target(parts)));
		command(10092, (s, parts) -> deleteMail(s, QuestJobs.target(parts)));
		command(10097, (s, parts) -> compose(s, QuestJobs.target(parts)));
		h.put(10090, (s, in) -> {
			in.readByte();
			String to = in.readString().trim(), title = in.readString(), text = in.readString();
			int gold = in.readInt(), n = in.readByte();
			Map<Long, Integer> goods = new LinkedHashMap<>();
			for (int i = 0; i < n; i++) {
				in.readByte();
				long id = in.readLong();
				goods.merge(id, in.readInt(), Integer::sum);
			}
			job(s, () -> sendMail(s, to, title, text, gold, n, goods));
		});
		h.put(11225, (s, in) -> job(s, () -> attachable(s)));
		h.put(10094, (s, in) -> {
			long mailId = in.readLong();
			int scope = in.readByte();
			long value = in.readLong();
			job(s, () -> claim(s, mailId, scope, value));
		});
		h.put(10092, (s, in) -> {
			in.readByte();
			long mailId = in.readLong();
			job(s, () -> deleteMail(s, mailId));
		});
		h.put(10199, (s, in) -> job(s, () -> s.send(friendList(s, new Payload(10199)))));
		h.put(10096, (s, in) -> {
			long id = in.readLong();
			job(s, () -> addFriendFromMail(s, id));
		});
		// substitute companion (scene 95)
		command(11112, (s, parts) -> s.send(substituteLists(s)));
		h.put(11113, (s, in) -> {
			long id = in.readLong();
			job(s, () -> train(s, id, true));
		});
		h.put(11114, (s, in) -> {
			in.readByte();
			long id = in.readLong();
			job(s, () -> train(s, id, false));
		});
		h.put(11115, (s, in) -> {
			long id = in.readLong();
			job(s, () -> friendsFor(s, id));
		});
		h.put(11116, (s, in) -> {
			long friend = in.readLong(), id = in.readLong();
			job(s, () -> entrust(s, friend, id));
		});
		h.put(11117, (s, in) -> {
			in.readByte();
			long id = in.readLong();
			job(s, () -> sendBack(s, id));
		});
		h.put(11118, (s, in) -> {
			long id = in.readLong();
			job(s, () -> takeExperience(s, id));
		});
		h.put(11119, (s, in) -> {
			in.readByte();
			long id = in.readLong();
			int hours = in.readShort();
			job(s, () -> recharge(s, id, hours));
		});
		// rankings (scenes 89 and 92)
		command(10467, (s, parts) -> {
			Payload p = new Payload(10467).writeByte(RANKS.length);
			for (String r : RANKS)
				p.writeString(r);
			s.send(p);
		});
		h.put(10468, (s, in) -> {
			int type = in.readByte(), page = in.readByte();
			job(s, () -> ranking(s, type, page));
		});
		command(10735, (s, parts) -> guildRanking(s, 0));
		h.put(10735, (s, in) -> {
			int page = in.readByte();
			job(s, () -> guildRanking(s, page));
		});
		// change character (GameMenu L:45 -> 10016) and log out (L:26 -> GameController dialog 11 -> 10469)
		h.put(10016, (s, in) -> {
			if (s.role == null)
				return;
			leaveWorld(s);
			// the client is back at the character list and reads a fresh list (as after 10809)
			s.handle(new Payload(10013, new byte[0]));
		});
		h.put(10469, (s, in) -> {
			leaveWorld(s);
			s.account = null;
		});
	}

	/** Runs a request of a character in the world under the group's lock. */
	private static void job(Session s, Runnable work) {
		Jobs.job(LOCK, s, work);
	}

	private static void command(int code, Jobs.Command c) {
		Jobs.command(LOCK, code, c);
	}

	private static World world(Session s) {
		return s.world();
	}

	// ---- main menu ----

	static void enterGame(Session s) {
		sendMenus(s);
		List<Long> team = teamOf(s.role.id);
		if (team != null)
			s.send(squad(s, s.role.id));
		int unread = unread(s);
		if (unread > 0)
			s.notice("Bạn có " + unread + " Email chưa đọc.");
	}

	static void sendMenus(Session s) {
		s.send(optionTable(s, 1, LEFT_MENU));
		s.send(optionTable(s, 2, RIGHT_MENU));
	}

	/** Whether an entry's action is answered: "S:5<code>..." only when a group serves the code; L: and G: are the client's own. */
	static boolean served(String action) {
		if (!action.startsWith("S:5"))
			return true;
		int end = action.indexOf('&');
		try {
			return Jobs.COMMANDS.containsKey(Integer.parseInt(action.substring(3, end < 0 ? action.length() : end)));
		} catch (NumberFormatException notACode) {
			return false;
		}
	}

	/**
	 * 10000 {bytes: s8 type (1 = table 0, 2 = table 1), s8 rows, per row: s8 0, UTF name, UTF "", UTF "", s8 k,
	 * k x {UTF label, UTF action}, s8 0} (OptionRegistry.readOptions: the record layout of ActionRecord without rows).
	 */
	static Payload optionTable(Session s, int type, String[][] rows) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(type);
			out.writeByte(rows.length);
			for (String[] row : rows) {
				List<String> entries = new ArrayList<>();
				for (int i = 1; i + 1 < row.length; i += 2)
					if (served(row[i + 1])) {
						entries.add(row[i].equals("Hộp thư") ? "Hộp thư (" + unread(s) + " mới)" : row[i]);
						entries.add(row[i + 1]);
					}
				out.writeByte(0);
				out.writeUTF(row[0]);
				out.writeUTF("");
				out.writeUTF("");
				out.writeByte(entries.size() / 2);
				for (String e : entries)
					out.writeUTF(e);
				out.writeByte(0);
			}
		} catch (IOException never) {
		}
		return new Payload(10000).writeBytes(bytes.toByteArray());
	}

	// ---- team, friends, blacklist (QuestJobs' state) ----

	static List<Long> teamOf(long roleId) {
		synchronized (QuestJobs.class) {
			List<Long> team = QuestJobs.teams.get(roleId);
			return team == null ? null : new ArrayList<>(team);
		}
	}

	/**
	 * 10122 (Squad.refresh): s8 n, n x {long id, s8 race, s8 gender, s8 variant, s8 hair, s8 face, bool following,
	 * s8 hp %, s8 mp %}; n = 0 when not in a team. No one follows (the stand-in does not move members with the
	 * leader), so every member walks on its own and the 10131/10132 follow chains are not sent.
	 */
	static Payload squad(Session s, long roleId) {
		List<Long> team = teamOf(roleId);
		Payload p = new Payload(10122);
		if (team == null)
			return p.writeByte(0);
		List<World.Role> members = new ArrayList<>();
		for (long id : team) {
			World.Role r = world(s).findRole(id);
			if (r != null)
				members.add(r);
		}
		p.writeByte(members.size());
		for (World.Role r : members)
			p.writeLong(r.id).writeByte(r.race).writeByte(r.gender).writeByte(r.variant).writeByte(r.hair).writeByte(r.face)
					.writeBool(false).writeByte(r.hp * 100 / Math.max(1, r.maxHp)).writeByte(r.mp * 100 / Math.max(1, r.maxMp));
		return p;
	}

	/** The team data to everyone online whose team may have changed. */
	static void refreshTeams(Session s, Set<Long> ids) {
		for (long id : ids) {
			Session o = QuestJobs.online(s, id);
			if (o != null)
				o.send(squad(s, id));
		}
	}

	static Set<Long> teamAround(long... ids) {
		Set<Long> all = new LinkedHashSet<>();
		for (long id : ids) {
			if (id < 0)
				continue;
			all.add(id);
			List<Long> team = teamOf(id);
			if (team != null)
				all.addAll(team);
		}
		return all;
	}

	/** Wraps QuestJobs' team command: the members before and after the change get 10122. */
	static void afterTeamChange(int code) {
		Jobs.Command inner = Jobs.COMMANDS.get(code);
		if (inner == null)
			return;
		Jobs.COMMANDS.put(code, (s, parts) -> {
			if (s.role == null)
				return;
			long target = QuestJobs.target(parts);
			Set<Long> ids = teamAround(s.role.id, target);
			inner.handle(s, parts);
			ids.addAll(teamAround(s.role.id, target));
			refreshTeams(s, ids);
		});
	}

	static World.Role known(Session s, long id) {
		World.Role r = id < 0 ? null : world(s).findRole(id);
		if (r == null)
			s.notice("Không tìm thấy người chơi.");
		return r;
	}

	static void inviteToTeam(Session s, long target) {
		if (known(s, target) == null || target == s.role.id)
			return;
		Set<Long> ids = teamAround(s.role.id, target);
		QuestJobs.invite(s, target);
		ids.addAll(teamAround(s.role.id, target));
		refreshTeams(s, ids);
	}

	static void blacklist(Session s, long target) {
		if (known(s, target) == null)
			return;
		if (target == s.role.id) {
			s.notice("không thể thêm mình vào Blacklist!!");
			return;
		}
		QuestJobs.relate(s, target, QuestJobs.blacklist, QuestJobs.friends, "Đã thêm vào blacklist: ");
	}

	static boolean isIn(Map<Long, Set<Long>> relation, long of, long who) {
		return QuestJobs.setOf(relation, of).contains(who);
	}

	/** True (and the refusal sent) when the other has set friend requests to auto-reject. */
	static boolean refusesFriends(Session s, long target) {
		int[] set;
		synchronized (LOCK) {
			set = settings.get(target);
		}
		if (set == null || set[0] != AUTO_REJECT || target == s.role.id)
			return false;
		s.notice(QuestJobs.nameOf(s, target) + " đã tự động từ chối thỉnh cầu làm bạn.");
		return true;
	}

	/** 10096 from a mail: the long is the mail's id (read mode keeps it as targetId) or a character's id. */
	static void addFriendFromMail(Session s, long id) {
		Mail m = find(box(s), id);
		if (m != null && m.system) {
			s.notice("Hệ Thống Email không thể tiến hành thao tác này. ");
			return;
		}
		long target = m != null ? m.from : id;
		if (known(s, target) == null)
			return;
		if (target == s.role.id) {
			s.notice("không thể thêm mình thành hảo hữu!");
			return;
		}
		if (isIn(QuestJobs.friends, s.role.id, target)) {
			s.notice(QuestJobs.nameOf(s, target) + " đã là hảo hữu của bạn.");
			return;
		}
		if (!refusesFriends(s, target))
			QuestJobs.relate(s, target, QuestJobs.friends, QuestJobs.blacklist, "Đã thêm hảo hữu: ");
	}

	/** s8 n, n x {long id, str name}: the character's friends (10199 recipients, 11115 picker body). */
	static Payload friendList(Session s, Payload p) {
		List<Long> ids = new ArrayList<>(QuestJobs.setOf(QuestJobs.friends, s.role.id));
		p.writeByte(ids.size());
		for (long id : ids)
			p.writeLong(id).writeString(QuestJobs.nameOf(s, id));
		return p;
	}

	// ---- mail ----

	/** The character's box; the first time its owner asks, a welcome mail from the system is in it. */
	static List<Mail> box(Session s) {
		List<Mail> box = mailBoxes.computeIfAbsent(s.role.id, k -> new ArrayList<>());
		if (welcomed.add(s.role.id)) {
			Mail welcome = new Mail(world(s).newId(), 0, "Hệ Thống", "Chào mừng",
					"Chào mừng " + s.role.name + " đến với trò chơi! Hệ Thống tặng bạn 100 tiền đồng và 2 Bình máu.", true, 100);
			welcome.goods.add(ItemJobs.goods(s, 2, ItemJobs.HP_POTION, 1001, 0, 2, "Bình máuξSử dụng có thể hồi phục sức khỏe  80 điểm"));
			box.add(0, welcome);
		}
		return box;
	}

	static int unread(Session s) {
		int n = 0;
		for (Mail m : box(s))
			if (!m.read)
				n++;
		return n;
	}

	static Mail find(List<Mail> box, long id) {
		for (Mail m : box)
			if (m.id == id)
				return m;
		return null;
	}

	static World.Role byName(Session s, String name) {
		World w = world(s);
		synchronized (w) {
			for (World.Account a : w.accounts.values())
				for (World.Role r : a.roles)
					if (r.name.equals(name))
						return r;
		}
		return null;
	}

	/** "S:510091" (main menu, MailScreen's back in read mode): the box as a scene-22 list, one row per mail. */
	static void sendBox(Session s) {
		List<Mail> box = box(s);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(3);
			out.writeUTF("Hộp thư (" + box.size() + "/" + MAIL_ROOM + ")");
			out.writeUTF("");
			out.writeUTF("L:520");
			out.writeByte(2);
			out.writeUTF("Đọc");
			out.writeUTF("S:510093");
			out.writeUTF("Xóa");
			out.writeUTF("S:510092");
			out.writeByte(box.size());
			for (Mail m : box) {
				String thing = m.gold > 0 || !m.goods.isEmpty() ? " [Quà]" : "";
				out.writeUTF((m.read ? "" : "[Mới] ") + m.fromName + ": " + m.title + thing);
				out.writeUTF("6" + m.id);
				out.writeInt(-1);
			}
		} catch (IOException never) {
		}
		s.send(QuestJobs.menu(bytes.toByteArray()));
	}

	/**
	 * 10093 (opens scene 90 in read mode): s8 status (1 system), long mailId (the client's targetId for claim,
	 * delete and add friend), str title, str sender, str text, s8 n, n x {long goodsId, s8 count, s16 icon,
	 * str name, s8 tier}, s32 copper.
	 */
	static void readMail(Session s, long id) {
		Mail m = find(box(s), id);
		if (m == null) {
			s.notice("Email không tồn tại.");
			return;
		}
		m.read = true;
		Payload p = new Payload(10093).writeByte(m.system ? 1 : 0).writeLong(m.id).writeString(m.title).writeString(m.fromName)
				.writeString(m.text).writeByte(m.goods.size());
		for (World.Goods g : m.goods)
			p.writeLong(g.id).writeByte(g.count).writeShort(g.icon).writeString(ItemJobs.plainName(g)).writeByte(g.tier);
		s.send(p.writeInt(m.gold));
	}

	/** "S:510097[&6<roleId>]": 10097 {long targetId, str name} opens scene 90 in compose mode (empty without a target). */
	static void compose(Session s, long target) {
		World.Role r = target < 0 ? null : world(s).findRole(target);
		s.send(new Payload(10097).writeLong(r == null ? 0 : r.id).writeString(r == null ? "" : r.name));
	}

	/** 11225 (the attachment picker, InventoryScreen3 popup): u8 n, n x {long id, s8 count, s16 icon, str name, s8 tier, s8 subType, s8 state, s8 0, s8 category}. */
	static void attachable(Session s) {
		List<World.Goods> list = new ArrayList<>();
		synchronized (s.role) {
			ItemJobs.stock(s);
			for (World.Goods g : s.role.bag)
				if (!g.locked && !g.bound && !(ItemJobs.boxes.containsKey(g.id) && !ItemJobs.boxes.get(g.id).items.isEmpty()))
					list.add(g);
		}
		if (list.isEmpty()) {
			s.notice("Không có vật phẩm có thể gửi.");
			return;
		}
		Payload p = new Payload(11225).writeByte(list.size());
		for (World.Goods g : list)
			p.writeLong(g.id).writeByte(g.count).writeShort(g.icon).writeString(ItemJobs.plainName(g)).writeByte(g.tier).writeByte(g.subType)
					.writeByte(g.state).writeByte(0).writeByte(g.category);
		s.send(p);
	}

	/** 10090 {s8 1, str recipient, str title, str text, s32 copper, s8 n, n x {s8 slot, long goodsId, s32 count}}; the client waits on 10090. */
	static void sendMail(Session s, String to, String title, String text, int gold, int n, Map<Long, Integer> goods) {
		World.Role from = s.role;
		if (to.length() == 0) {
			s.notice("người nhậnkhông được trống ");
			return;
		}
		World.Role target = byName(s, to);
		if (target == null) {
			s.notice("Không tìm thấy người chơi " + to + ".");
			return;
		}
		if (target == from) {
			s.notice("Không thể gửi Email cho bản thân");
			return;
		}
		if (isIn(QuestJobs.blacklist, target.id, from.id)) {
			s.notice(to + " đã cho bạn vào sổ đen, không thể gửi Email.");
			return;
		}
		List<Mail> box = mailBoxes.computeIfAbsent(target.id, k -> new ArrayList<>());
		if (box.size() >= MAIL_ROOM) {
			s.notice("Hộp thư của " + to + " đã đầy.");
			return;
		}
		if (n > ATTACHMENTS) {
			s.notice("Mỗi Email chỉ gửi được " + ATTACHMENTS + " vật phẩm.");
			return;
		}
		Mail m = new Mail(world(s).newId(), from.id, from.name, title.length() == 0 ? "(Không tiêu đề)" : title, text, false, gold);
		synchronized (from) {
			ItemJobs.stock(s);
			if (gold < 0 || gold > from.gold) {
				s.notice("Tiền đồng không đủ.");
				return;
			}
			for (Map.Entry<Long, Integer> e : goods.entrySet()) {
				World.Goods g = ItemJobs.find(from.bag, e.getKey());
				String refusal = g == null ? "Không tìm thấy vật phẩm."
						: e.getValue() <= 0 || e.getValue() > g.count ? "Số lượng không đủ."
								: g.locked ? "Vật phẩm thêm khóa không thể gửi."
										: g.bound ? "Vật phẩm bị trói không thể gửi."
												: ItemJobs.boxes.containsKey(g.id) && !ItemJobs.boxes.get(g.id).items.isEmpty()
														? "Túi đồ này có vật phẩm, không thể gửi." : null;
				if (refusal != null) {
					s.notice(refusal);
					return;
				}
			}
			for (Map.Entry<Long, Integer> e : goods.entrySet())
				m.goods.add(ItemJobs.takeFromBag(s, e.getKey(), e.getValue(), false));
			from.gold -= gold;
		}
		box.add(m);
		s.notice("Đã gửi Email cho " + target.name + ".");
		Session other = QuestJobs.online(s, target.id);
		if (other != null)
			other.notice("Bạn có Email mới từ " + from.name + ".");
	}

	/** 10094 {long mailId, s8 scope (0 copper, 1 goods), long goodsId or amount}: reply 10094 {s8 scope [, long goodsId]}. */
	static void claim(Session s, long mailId, int scope, long value) {
		Mail m = find(box(s), mailId);
		if (m == null) {
			s.notice("Email không tồn tại.");
			return;
		}
		if (scope == 0) {
			if (m.gold <= 0) {
				s.notice("Không có tiền đồng để lĩnh.");
				return;
			}
			int gold = m.gold;
			synchronized (s.role) {
				s.role.gold += gold;
			}
			m.gold = 0;
			s.send(new Payload(10094).writeByte(0));
			s.notice("Đã lĩnh " + gold + " tiền đồng.");
			return;
		}
		World.Goods g = ItemJobs.find(m.goods, value);
		if (g == null) {
			s.notice("Vật phẩm đã được lĩnh.");
			return;
		}
		String name = ItemJobs.plainName(g) + " x" + g.count;
		if (!ItemJobs.addToBag(s, g, false)) {
			s.notice("Túi đồ đã đầy.");
			return;
		}
		m.goods.remove(g);
		s.send(new Payload(10094).writeByte(1).writeLong(value));
		s.notice("Đã lĩnh " + name + ".");
	}

	/** 10092 {s8 0, long mailId} (read mode "Xóa") or "S:510092&6<mailId>" (box list): the box again. */
	static void deleteMail(Session s, long mailId) {
		List<Mail> box = box(s);
		Mail m = find(box, mailId);
		if (m == null) {
			s.notice("Email không tồn tại.");
			return;
		}
		if (m.gold > 0 || !m.goods.isEmpty()) {
			s.notice("Email còn vật phẩm hoặc tiền đồng chưa lĩnh, không thể xóa.");
			return;
		}
		box.remove(m);
		s.notice("Đã xóa Email.");
		sendBox(s);
	}

	// ---- substitute companion (scene 95) ----

	static Substitute substituteOf(Session s) {
		return substitutes.computeIfAbsent(s.role.id, k -> new Substitute(world(s).newId(), s.role.id, "Bảo Bảo của " + s.role.name));
	}

	static Substitute substitute(long id) {
		for (Substitute b : substitutes.values())
			if (b.id == id)
				return b;
		return null;
	}

	/** Training time is spent lazily: one experience point per 6 seconds, two while a friend supports it. */
	static void settle(Substitute b) {
		if (!b.training)
			return;
		long steps = Math.min((System.currentTimeMillis() - b.since) / (STEP_SECONDS * 1000), b.secondsLeft / STEP_SECONDS);
		b.exp += (int) steps * (b.keeper != 0 ? 2 : 1);
		b.secondsLeft -= (int) steps * STEP_SECONDS;
		b.since += steps * STEP_SECONDS * 1000;
		if (b.secondsLeft < STEP_SECONDS)
			b.training = false;
	}

	static String rowText(Session s, Substitute b, boolean mine) {
		settle(b);
		return b.name + "ξTrạng thái: " + (b.training ? "Đang tu luyện" : "Nghỉ") + "ξKinh nghiệm: " + b.exp + "ξThời gian còn: "
				+ b.secondsLeft / 3600 + " giờ " + b.secondsLeft % 3600 / 60 + " phút" + "ξ"
				+ (mine ? "Người chu cấp: " + (b.keeper == 0 ? "Chưa có" : QuestJobs.nameOf(s, b.keeper)) : "Chủ: " + QuestJobs.nameOf(s, b.owner));
	}

	/** 11112 (opens scene 95): s8 n, n x {long id, str "lineξline..."} for "Thế thân của tôi", then the same for "Thế thân được chu cấp". */
	static Payload substituteLists(Session s) {
		Substitute own = substituteOf(s);
		Payload p = new Payload(11112).writeByte(1).writeLong(own.id).writeString(rowText(s, own, true));
		List<Substitute> kept = new ArrayList<>();
		for (Substitute b : substitutes.values())
			if (b.keeper == s.role.id)
				kept.add(b);
		p.writeByte(kept.size());
		for (Substitute b : kept)
			p.writeLong(b.id).writeString(rowText(s, b, false));
		return p;
	}

	/** The character's own substitute with that id, or null with the refusal sent. */
	static Substitute mine(Session s, long id) {
		Substitute b = substitute(id);
		if (b == null || b.owner != s.role.id) {
			s.notice("Thế thân này không phải của bạn.");
			return null;
		}
		settle(b);
		return b;
	}

	/** 11113 {long id} "Tự động tu luyện" / 11114 {s8 0, long id} "Dừng tu luyện". */
	static void train(Session s, long id, boolean start) {
		Substitute b = mine(s, id);
		if (b == null)
			return;
		if (start && b.training || !start && !b.training) {
			s.notice(start ? "Thế thân đang tu luyện." : "Thế thân chưa tu luyện.");
			return;
		}
		if (start && b.secondsLeft < STEP_SECONDS) {
			s.notice("Thời gian tu luyện đã hết, hãy Nạp thêm.");
			return;
		}
		b.training = start;
		b.since = System.currentTimeMillis();
		s.notice(start ? "Bắt đầu tự động tu luyện." : "Đã dừng tu luyện.");
		s.send(substituteLists(s));
	}

	/** 11115 {long id} "Bạn được chu cấp" (waits 11115): reply 11115 {long id, s8 n, n x {long friendId, str name}}. */
	static void friendsFor(Session s, long id) {
		if (mine(s, id) != null)
			s.send(friendList(s, new Payload(11115).writeLong(id)));
	}

	/** 11116 {long friendId, long id}: the friend picked in 95009 supports the substitute. */
	static void entrust(Session s, long friend, long id) {
		Substitute b = mine(s, id);
		if (b == null)
			return;
		if (!isIn(QuestJobs.friends, s.role.id, friend)) {
			s.notice(QuestJobs.nameOf(s, friend) + " không phải hảo hữu của bạn.");
			return;
		}
		if (b.keeper == friend) {
			s.notice(QuestJobs.nameOf(s, friend) + " đang chu cấp " + b.name + ".");
			return;
		}
		b.keeper = friend;
		s.notice("Đã nhờ " + QuestJobs.nameOf(s, friend) + " chu cấp " + b.name + ".");
		s.send(substituteLists(s));
		Session other = QuestJobs.online(s, friend);
		if (other != null)
			other.notice(s.role.name + " nhờ bạn chu cấp " + b.name + ".");
	}

	/** 11117 {s8 0, long id} "Đuổi về": the supporter sends the substitute back to its owner. */
	static void sendBack(Session s, long id) {
		Substitute b = substitute(id);
		if (b == null || b.keeper != s.role.id) {
			s.notice("Thế thân này không do bạn chu cấp.");
			return;
		}
		settle(b);
		b.keeper = 0;
		s.notice("Đã đuổi " + b.name + " về.");
		s.send(substituteLists(s));
		Session owner = QuestJobs.online(s, b.owner);
		if (owner != null)
			owner.notice(s.role.name + " đã đuổi " + b.name + " về.");
	}

	/** 11118 {long id} "Lấy kinh nghiệm" (waits 11112): the experience goes to the owner (GrowthJobs, 10015 on a new level). */
	static void takeExperience(Session s, long id) {
		Substitute b = mine(s, id);
		if (b == null)
			return;
		if (b.exp <= 0) {
			s.notice("Thế thân chưa có kinh nghiệm.");
			return;
		}
		synchronized (GrowthJobs.LOCK) {
			GrowthJobs.gainExp(s, b.exp, null);
		}
		s.notice("Nhận " + b.exp + " kinh nghiệm từ Thế thân.");
		b.exp = 0;
		s.send(substituteLists(s));
	}

	/** 11119 {s8 0, long id, s16 hours} "Nạp": 75 Nguyên Bảo an hour. */
	static void recharge(Session s, long id, int hours) {
		Substitute b = mine(s, id);
		if (b == null)
			return;
		if (hours < 1 || hours > 999) {
			s.notice("Mời nhập vào thời gian nạp(1～999)giờ");
			return;
		}
		int cost = hours * HOUR_COST;
		synchronized (s.role) {
			if (s.role.coins < cost) {
				s.notice("Nguyên Bảo không đủ, cần " + cost + ".");
				return;
			}
			s.role.coins -= cost;
		}
		b.secondsLeft += hours * 3600;
		s.notice("Đã nạp " + hours + " giờ tu luyện, tốn " + cost + " Nguyên Bảo.");
		s.send(substituteLists(s));
	}

	// ---- rankings ----

	static List<World.Role> allRoles(Session s) {
		List<World.Role> all = new ArrayList<>();
		World w = world(s);
		synchronized (w) {
			for (World.Account a : w.accounts.values())
				all.addAll(a.roles);
		}
		return all;
	}

	static int rankValue(World.Role r, int type) {
		return type == 0 ? r.level : type == 1 ? r.gold : QuestJobs.setOf(QuestJobs.friends, r.id).size();
	}

	/**
	 * 10468 {s8 type (MenuScreen2 row), s8 page}: reply 10468 {s8 type, str title, s8 own rank (0 = "-"), s8 page,
	 * s8 pages, 3 x str header, s8 n, n x {long roleId, s8 rank-1, str name, s32 value}}.
	 */
	static void ranking(Session s, int type, int page) {
		if (type < 0 || type >= RANKS.length) {
			s.notice("Bảng xếp hạng này không tồn tại.");
			return;
		}
		List<World.Role> all = allRoles(s);
		all.sort((a, b) -> rankValue(b, type) != rankValue(a, type) ? Integer.compare(rankValue(b, type), rankValue(a, type)) : a.name.compareTo(b.name));
		int pages = Math.max(1, (all.size() + RANK_PAGE - 1) / RANK_PAGE);
		page = Math.max(0, Math.min(page, pages - 1));
		int own = all.indexOf(s.role) + 1;
		Payload p = new Payload(10468).writeByte(type).writeString("Xếp hạng " + RANKS[type]).writeByte(own > 127 ? 0 : own).writeByte(page)
				.writeByte(pages).writeString("Hạng").writeString("Tên").writeString(RANKS[type]);
		List<World.Role> rows = all.subList(page * RANK_PAGE, Math.min(all.size(), (page + 1) * RANK_PAGE));
		p.writeByte(rows.size());
		for (int i = 0; i < rows.size(); i++)
			p.writeLong(rows.get(i).id).writeByte(page * RANK_PAGE + i).writeString(rows.get(i).name).writeInt(rankValue(rows.get(i), type));
		s.send(p);
	}

	/**
	 * 10735 {s8 page} (and "S:510735"): the guilds by members. Reply 10735 {str title, bool minutes, s32 value,
	 * s8 page, s8 pages, 3 x str header, s8 n, n x {long id, s8 rank-1, str name, s32 members}}; value -1 with
	 * the flag set reads "not in a guild", else (flag clear) the own guild's place.
	 */
	static void guildRanking(Session s, int page) {
		Map<String, Integer> members = new HashMap<>();
		for (World.Role r : allRoles(s))
			if (r.guild.length() > 0)
				members.merge(r.guild, 1, Integer::sum);
		List<String> guilds = new ArrayList<>(members.keySet());
		guilds.sort((a, b) -> !members.get(a).equals(members.get(b)) ? members.get(b) - members.get(a) : a.compareTo(b));
		int pages = Math.max(1, (guilds.size() + RANK_PAGE - 1) / RANK_PAGE);
		page = Math.max(0, Math.min(page, pages - 1));
		boolean none = s.role.guild.length() == 0;
		Payload p = new Payload(10735).writeString("Xếp hạng bang hội").writeBool(none).writeInt(none ? -1 : guilds.indexOf(s.role.guild) + 1)
				.writeByte(page).writeByte(pages).writeString("Hạng").writeString("Bang hội").writeString("Thành viên");
		List<String> rows = guilds.subList(page * RANK_PAGE, Math.min(guilds.size(), (page + 1) * RANK_PAGE));
		p.writeByte(rows.size());
		for (int i = 0; i < rows.size(); i++)
			p.writeLong(page * RANK_PAGE + i + 1).writeByte(page * RANK_PAGE + i).writeString(rows.get(i)).writeInt(members.get(rows.get(i)));
		s.send(p);
	}

	// ---- leaving the world ----

	/** The character leaves its map (10021 to the others there); the session has no character until 10011 again. */
	static void leaveWorld(Session s) {
		World.Role r = s.role;
		if (r == null)
			return;
		s.role = null;
		world(s).broadcast(s, r.mapId, new Payload(10021).writeByte(0).writeByte(1).writeShort(r.actorId));
	}
}
