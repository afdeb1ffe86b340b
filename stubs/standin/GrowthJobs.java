/*
 * Part of the stand-in game server (a plain replacement for the game's server, which is not rebuilt):
 * character growth — experience and levels, attributes and free points (AttributeScreen 83: 10032 view,
 * 10014 allocation screen, 10018 allocation), talents (TalentScreen 101: 10300-10302), achievements
 * (AchievementScreen 88: 10464-10466), titles (ItemScreen 79: 10460, 10461 -> 10107), inspecting another
 * player (CombatScreen 104: 10017) and inspecting an item of any character (10224, "Kiểm tra").
 * Screens the client opens only when the server sends their data are asked for with a text command
 * "S:5<reply opcode>" (a main-menu entry). The battle (BattleJobs) adds experience and counts wins here.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class GrowthJobs {
	/** One lock for the growth and battle state (BattleJobs uses it too). */
	static final Object LOCK = new Object();
	static final int MAX_LEVEL = 100, POINTS_PER_LEVEL = 5, ACHIEVEMENTS_PER_PAGE = 4, NO_TITLE = 0, NEWCOMER_TITLE = 100;
	static final String[] CATEGORIES = { "Bình thường", "Quan hệ xã hội", "Nhiệm vụ", "Chiến tích", "Phụ bản", "Danh dự" };

	/** What a character has grown: experience, points put into the five attributes, talents, achievements, title, counters. */
	static class Growth {
		int exp, title = NO_TITLE;
		/** Points put into Cân Cốt, Linh Lực, Lực Lượng, Tri Lực, Mẫn Tiệp (Resources.statLabels). */
		final int[] added = new int[5];
		final Set<Integer> talents = new TreeSet<>(), claimed = new TreeSet<>();
		int wins, captures, sparWins, pkWins, spiders;
	}

	/** A battle skill: the base one everybody knows, or a talent of the talent tree (group 0 attack, 1 protection). */
	static class Skill {
		final int id, group, needLevel, mp, percent;
		final boolean heal, all;
		final String name, text;

		Skill(int id, int group, int needLevel, String name, int mp, int percent, boolean heal, boolean all, String text) {
			this.id = id;
			this.group = group;
			this.needLevel = needLevel;
			this.name = name;
			this.mp = mp;
			this.percent = percent;
			this.heal = heal;
			this.all = all;
			this.text = text;
		}

		/** BattleScreen's target type: 0 pick an enemy, 1 pick an ally. */
		int target() {
			return heal ? 1 : 0;
		}

		String describe() {
			return text + " Tiêu hao " + mp + " pháp lực.";
		}
	}

	static final Skill BASE_SKILL = new Skill(101, -1, 1, "Trảm kích", 8, 150, false, false, "Chém mạnh một kẻ địch, sát thương 150%.");
	static final String[] TALENT_GROUPS = { "Công kích", "Hộ thân" };
	static final Skill[] TALENTS = { new Skill(201, 0, 1, "Hỏa cầu", 15, 80, false, true, "Cầu lửa đánh tất cả kẻ địch, sát thương 80% mỗi kẻ."),
			new Skill(202, 0, 3, "Liên kích", 12, 200, false, false, "Đánh liên tiếp một kẻ địch, sát thương 200%."),
			new Skill(203, 0, 6, "Bạo kích", 20, 300, false, false, "Một đòn toàn lực vào một kẻ địch, sát thương 300%."),
			new Skill(301, 1, 1, "Trị liệu", 10, 30, true, false, "Hồi phục sức khỏe cho một đồng đội: 30 + 5 x cấp."),
			new Skill(302, 1, 3, "Hồi xuân", 18, 20, true, true, "Hồi phục sức khỏe cho cả đội: 20 + 4 x cấp mỗi người."),
			new Skill(303, 1, 6, "Thánh quang", 25, 60, true, false, "Hồi phục nhiều sức khỏe cho một đồng đội: 60 + 8 x cấp.") };

	/** An achievement: done when its progress reaches the target; claiming it adds its points and may give a title. */
	static class Achievement {
		final int id, category, target, points;
		final String name, text, title;
		final Progress progress;

		Achievement(int id, int category, String name, String text, int target, int points, String title, Progress progress) {
			this.id = id;
			this.category = category;
			this.name = name;
			this.text = text;
			this.target = target;
			this.points = points;
			this.title = title;
			this.progress = progress;
		}

		int of(Session s, Growth g) {
			return Math.min(target, progress.of(s, g));
		}
	}

	interface Progress {
		int of(Session s, Growth g);
	}

	static final Achievement[] ACHIEVEMENTS = {
			new Achievement(1, 0, "Sơ nhập giang hồ", "Đạt cấp 2.", 2, 10, null, (s, g) -> s.role.level),
			new Achievement(2, 0, "Tiểu hữu danh tiếng", "Đạt cấp 5.", 5, 20, "Hiệp khách", (s, g) -> s.role.level),
			new Achievement(3, 0, "Phú hộ", "Có 5000 tiền đồng (mang theo và ở Tiền Trang).", 5000, 10, null, (s, g) -> s.role.gold + s.role.bank),
			new Achievement(4, 1, "Kết giao", "Có 1 hảo hữu.", 1, 10, null, (s, g) -> QuestJobs.setOf(QuestJobs.friends, s.role.id).size()),
			new Achievement(5, 1, "Bằng hữu khắp nơi", "Có 3 hảo hữu.", 3, 20, "Hảo hán", (s, g) -> QuestJobs.setOf(QuestJobs.friends, s.role.id).size()),
			new Achievement(6, 2, "Người giúp việc", "Hoàn thành 1 nhiệm vụ.", 1, 10, null, (s, g) -> questsDone(s)),
			new Achievement(7, 2, "Trưởng làng tin cậy", "Hoàn thành tất cả nhiệm vụ.", QuestJobs.QUESTS.length, 20, "Người được tin cậy", (s, g) -> questsDone(s)),
			new Achievement(8, 3, "Trận đầu", "Thắng 1 trận chiến với quái vật.", 1, 10, null, (s, g) -> g.wins),
			new Achievement(9, 3, "Thợ săn", "Thắng 10 trận chiến với quái vật.", 10, 20, "Thợ săn", (s, g) -> g.wins),
			new Achievement(10, 3, "Thuần thú", "Bắt được 1 PET.", 1, 10, "Thuần thú sư", (s, g) -> g.captures),
			new Achievement(11, 4, "Diệt nhện độc", "Đánh bại Nhện độc trong Rừng.", 1, 30, "Dũng sĩ", (s, g) -> g.spiders),
			new Achievement(12, 5, "Cọ xát", "Thắng 1 trận cọ xát.", 1, 10, null, (s, g) -> g.sparWins),
			new Achievement(13, 5, "Kẻ thách đấu", "Thắng 1 trận PK.", 1, 20, "Chiến thần", (s, g) -> g.pkWins) };

	static final Map<Long, Growth> growth = new HashMap<>();

	static void register(Map<Integer, Jobs.Handler> h) {
		// attributes (scene 83)
		command(10032, (s, parts) -> s.send(new Payload(10032).writeString(describe(s.role))));
		command(10014, (s, parts) -> s.send(allocation(s.role)));
		h.put(10018, (s, in) -> {
			List<Integer> points = new ArrayList<>();
			while (in.more())
				points.add(in.readInt());
			job(s, () -> allocate(s, points));
		});
		// talents (scene 101)
		command(10300, (s, parts) -> s.send(talents(s.role)));
		h.put(10301, (s, in) -> {
			int id = in.readInt();
			job(s, () -> learn(s, id));
		});
		h.put(10302, (s, in) -> {
			int id = in.readInt();
			job(s, () -> talentInfo(s, id));
		});
		// achievements (scene 88)
		command(10464, (s, parts) -> s.send(summary(s)));
		h.put(10465, (s, in) -> {
			int category = in.readByte(), page = in.readByte();
			job(s, () -> s.send(page(s, category, page)));
		});
		h.put(10466, (s, in) -> {
			int id = in.readShort();
			job(s, () -> claim(s, id));
		});
		// titles (scene 79)
		command(10460, (s, parts) -> s.send(titles(s.role)));
		h.put(10461, (s, in) -> {
			int id = in.readShort();
			job(s, () -> useTitle(s, id));
		});
		// inspect a player (scene 104; player menu "Kiểm tra người chơi" sends "S:510017&6<roleId>") and an item
		command(10017, (s, parts) -> inspect(s, QuestJobs.target(parts)));
		h.put(10224, (s, in) -> {
			long owner = in.readLong(), id = in.readLong();
			job(s, () -> itemInfo(s, owner, id));
		});
	}

	/** Runs a request of a character in the world under the lock. */
	static void job(Session s, Runnable work) {
		Jobs.job(LOCK, s, work);
	}

	private static void command(int code, Jobs.Command c) {
		Jobs.command(LOCK, code, c);
	}

	/** 10001 type 0: a notice that also ends the client's wait (read-only answers of the "Kiểm tra" kind). */
	static void info(Session s, String text) {
		s.send(new Payload(10001).writeByte(0).writeString(text));
	}

	static Growth of(World.Role r) {
		return growth.computeIfAbsent(r.id, k -> new Growth());
	}

	// ---- experience and levels ----

	static int expToNext(int level) {
		return 50 * level;
	}

	/**
	 * Adds experience; each level reached raises the stats, fills hp/mp and is shown with 10015 to the map and to the
	 * player (into `toPlayer` when given, so that the battle can send it after its last turn result).
	 */
	static void gainExp(Session s, int exp, List<Payload> toPlayer) {
		World.Role r = s.role;
		Growth g = of(r);
		g.exp += exp;
		while (r.level < MAX_LEVEL && g.exp >= expToNext(r.level)) {
			g.exp -= expToNext(r.level);
			r.level++;
			r.maxHp += 20;
			r.maxMp += 10;
			r.atk += 2;
			r.def += 1;
			r.hp = r.maxHp;
			r.mp = r.maxMp;
			Payload up = new Payload(10015).writeShort(r.actorId).writeByte(r.level).writeInt(r.atk).writeInt(r.def).writeInt(r.maxHp).writeInt(r.maxMp);
			if (toPlayer != null)
				toPlayer.add(up);
			else
				s.send(up);
			s.world().broadcast(s, r.mapId, up);
		}
		if (r.level >= MAX_LEVEL)
			g.exp = 0;
	}

	/** A lost battle costs a tenth of the experience gathered toward the next level. */
	static int loseExp(World.Role r) {
		Growth g = of(r);
		int lost = g.exp / 10;
		g.exp -= lost;
		return lost;
	}

	// ---- attributes (AttributeScreen 83) ----

	/** The attribute values: level + 4 each, plus the points put into it. */
	static int attribute(World.Role r, int i) {
		return r.level + 4 + of(r).added[i];
	}

	static int freePoints(World.Role r) {
		int spent = 0;
		for (int a : of(r).added)
			spent += a;
		return POINTS_PER_LEVEL * r.level - spent;
	}

	/** Turn order in battle (Mẫn Tiệp). */
	static int agility(World.Role r) {
		return attribute(r, 4);
	}

	/** Extra skill damage and healing (Tri Lực: 2 a point above the base). */
	static int skillBonus(World.Role r) {
		return 2 * of(r).added[3];
	}

	static String describe(World.Role r) {
		Growth g = of(r);
		StringBuilder b = new StringBuilder();
		b.append(r.name).append("  Cấp ").append(r.level).append("  Kinh nghiệm ").append(g.exp).append("/").append(expToNext(r.level))
				.append("  Tấn công ").append(r.atk).append("  Phòng thủ ").append(r.def);
		String[] labels = { "Cân Cốt", "Linh Lực", "Lực Lượng", "Tri Lực", "Mẫn Tiệp" };
		for (int i = 0; i < labels.length; i++)
			b.append("  ").append(labels[i]).append(" ").append(attribute(r, i));
		return b.append("  Điểm tiềm năng ").append(freePoints(r)).toString();
	}

	/** 10014: s32 hp, maxHp, mp, maxMp, 5 x s32 attribute, s32 free points, str text. */
	static Payload allocation(World.Role r) {
		Payload p = new Payload(10014).writeInt(r.hp).writeInt(r.maxHp).writeInt(r.mp).writeInt(r.maxMp);
		for (int i = 0; i < 5; i++)
			p.writeInt(attribute(r, i));
		return p.writeInt(freePoints(r)).writeString(describe(r));
	}

	/**
	 * 10018: five s32, the points put into each attribute (the client sends nothing when none is positive, and does
	 * not check typed amounts against the free points). Cân Cốt +10 max hp, Linh Lực +8 max mp, Lực Lượng +2 attack,
	 * Tri Lực +2 skill damage/healing, Mẫn Tiệp +1 defence and turn order, each a point.
	 */
	private static void allocate(Session s, List<Integer> points) {
		World.Role r = s.role;
		int sum = 0;
		boolean bad = points.size() != 5;
		for (int p : points) {
			bad |= p < 0;
			sum += p;
		}
		if (bad) {
			s.notice("Dữ liệu phân phối không hợp lệ.");
			return;
		}
		if (sum <= 0) {
			s.notice("Chưa phân phối điểm tiềm năng");
			return;
		}
		if (sum > freePoints(r)) {
			s.notice("Điểm tiềm năng không đủ, chỉ còn " + freePoints(r) + " điểm.");
			return;
		}
		Growth g = of(r);
		for (int i = 0; i < 5; i++)
			g.added[i] += points.get(i);
		r.maxHp += 10 * points.get(0);
		r.hp += 10 * points.get(0);
		r.maxMp += 8 * points.get(1);
		r.mp += 8 * points.get(1);
		r.atk += 2 * points.get(2);
		r.def += points.get(4);
		s.send(new Payload(10030).writeShort(r.hp).writeShort(r.maxHp).writeShort(r.mp).writeShort(r.maxMp).writeLong(r.atk).writeLong(r.def)
				.writeByte(r.level));
		s.send(allocation(r));
		s.notice("Phân phối thành công " + sum + " điểm tiềm năng.");
	}

	// ---- talents (TalentScreen 101) ----

	/** Talent points: one to start with and one more every three levels. */
	static int talentPoints(World.Role r) {
		return 1 + r.level / 3 - of(r).talents.size();
	}

	static Skill talent(int id) {
		for (Skill t : TALENTS)
			if (t.id == id)
				return t;
		return null;
	}

	/** The battle skills a character knows: the base skill and its learned talents. */
	static List<Skill> battleSkills(World.Role r) {
		List<Skill> list = new ArrayList<>();
		list.add(BASE_SKILL);
		for (int id : of(r).talents)
			list.add(talent(id));
		return list;
	}

	/**
	 * 10300: s16 points left, s16 cost of each of the two trees (1), s8 2 trees {str name, s8 n, n x {s16 level needed,
	 * s8 learned (shown as the count), s8 1 if learned (flag icon), bool learnable (menu "học"), s32 id, str name}}.
	 */
	static Payload talents(World.Role r) {
		Growth g = of(r);
		Payload p = new Payload(10300).writeShort(talentPoints(r)).writeShort(1).writeShort(1).writeByte(TALENT_GROUPS.length);
		for (int group = 0; group < TALENT_GROUPS.length; group++) {
			List<Skill> list = new ArrayList<>();
			for (Skill t : TALENTS)
				if (t.group == group)
					list.add(t);
			p.writeString(TALENT_GROUPS[group]).writeByte(list.size());
			for (Skill t : list) {
				boolean learned = g.talents.contains(t.id);
				p.writeShort(t.needLevel).writeByte(learned ? 1 : 0).writeByte(learned ? 1 : 0).writeBool(!learned && r.level >= t.needLevel)
						.writeInt(t.id).writeString(t.name);
			}
		}
		return p;
	}

	/** 10301 s32 id (after the confirm "dùng 1điểm Thiên Phú"): the talent becomes a battle skill; the tree is sent again. */
	private static void learn(Session s, int id) {
		World.Role r = s.role;
		Skill t = talent(id);
		if (t == null) {
			s.notice("Không có kỹ năng thiên phú này.");
			return;
		}
		if (of(r).talents.contains(id)) {
			s.notice("Đã học " + t.name + " rồi.");
			return;
		}
		if (r.level < t.needLevel) {
			s.notice("Cấp chưa đủ, " + t.name + " cần cấp " + t.needLevel + ".");
			return;
		}
		if (talentPoints(r) < 1) {
			s.notice("Điểm Thiên Phú không đủ.");
			return;
		}
		of(r).talents.add(id);
		s.send(talents(r));
		s.notice("Học thành công " + t.name + ", có thể dùng trong chiến đấu.");
	}

	/** 10302 s32 id: the real reply goes to the info popup 86, which has no class; a 10001 notice ends the wait. */
	private static void talentInfo(Session s, int id) {
		Skill t = talent(id);
		if (t == null) {
			info(s, "Không có kỹ năng thiên phú này.");
			return;
		}
		info(s, t.name + "\n" + t.describe() + "\nCần cấp " + t.needLevel + (of(s.role).talents.contains(id) ? "\nĐã học" : "\nChưa học"));
	}

	// ---- achievements (AchievementScreen 88) ----

	static int questsDone(Session s) {
		int n = 0;
		for (QuestJobs.Quest q : QuestJobs.QUESTS)
			if (QuestJobs.state(s.role, q) == 2)
				n++;
		return n;
	}

	static Achievement achievement(int id) {
		for (Achievement a : ACHIEVEMENTS)
			if (a.id == id)
				return a;
		return null;
	}

	static List<Achievement> inCategory(int category) {
		List<Achievement> list = new ArrayList<>();
		for (Achievement a : ACHIEVEMENTS)
			if (a.category == category)
				list.add(a);
		return list;
	}

	static boolean done(Session s, Achievement a) {
		return a.of(s, of(s.role)) >= a.target;
	}

	static int doneIn(Session s, List<Achievement> list) {
		int n = 0;
		for (Achievement a : list)
			if (done(s, a))
				n++;
		return n;
	}

	/** 10464: s32 points (claimed), s32 all points, s16 done, s16 all, s8 6 categories {s16 done, s16 all}. */
	static Payload summary(Session s) {
		Growth g = of(s.role);
		int points = 0, all = 0;
		for (Achievement a : ACHIEVEMENTS) {
			all += a.points;
			if (g.claimed.contains(a.id))
				points += a.points;
		}
		List<Achievement> every = new ArrayList<>();
		for (Achievement a : ACHIEVEMENTS)
			every.add(a);
		Payload p = new Payload(10464).writeInt(points).writeInt(all).writeShort(doneIn(s, every)).writeShort(ACHIEVEMENTS.length)
				.writeByte(CATEGORIES.length);
		for (int c = 0; c < CATEGORIES.length; c++) {
			List<Achievement> list = inCategory(c);
			p.writeShort(doneIn(s, list)).writeShort(list.size());
		}
		return p;
	}

	/** 10465 (request s8 category, s8 page from 0): s8 page, s8 pages, s16 done, s16 all, s8 n {s16 id, str "nameξtextξ..."}. */
	static Payload page(Session s, int category, int page) {
		Growth g = of(s.role);
		List<Achievement> list = category >= 0 && category < CATEGORIES.length ? inCategory(category) : new ArrayList<>();
		int pages = Math.max(1, (list.size() + ACHIEVEMENTS_PER_PAGE - 1) / ACHIEVEMENTS_PER_PAGE);
		page = Math.max(0, Math.min(page, pages - 1));
		List<Achievement> shown = list.subList(Math.min(list.size(), page * ACHIEVEMENTS_PER_PAGE), Math.min(list.size(), (page + 1) * ACHIEVEMENTS_PER_PAGE));
		Payload p = new Payload(10465).writeByte(page).writeByte(pages).writeShort(doneIn(s, list)).writeShort(list.size()).writeByte(shown.size());
		for (Achievement a : shown) {
			String state = g.claimed.contains(a.id) ? "Đã nhận thưởng" : done(s, a) ? "Hoàn thành, có thể nhận thưởng" : "Chưa hoàn thành";
			p.writeShort(a.id).writeString(a.name + "ξ" + a.text + "ξTiến độ: " + a.of(s, g) + "/" + a.target + "  Điểm: " + a.points
					+ (a.title == null ? "" : "  Danh hiệu: " + a.title) + "ξ" + state);
		}
		return p;
	}

	/** 10466 s16 id: a done achievement not yet claimed is claimed (points, title); otherwise its details. Then the page again. */
	private static void claim(Session s, int id) {
		Achievement a = achievement(id);
		if (a == null) {
			info(s, "Không có thành tựu này.");
			return;
		}
		Growth g = of(s.role);
		String progress = "Tiến độ: " + a.of(s, g) + "/" + a.target;
		if (g.claimed.contains(id))
			info(s, a.name + "\n" + a.text + "\n" + progress + "\nĐã nhận thưởng.");
		else if (!done(s, a))
			info(s, a.name + "\n" + a.text + "\n" + progress + "\nChưa hoàn thành.");
		else {
			g.claimed.add(id);
			info(s, "Nhận thưởng thành tựu " + a.name + ": " + a.points + " điểm thành tựu" + (a.title == null ? "." : ", danh hiệu " + a.title + "."));
		}
		List<Achievement> list = inCategory(a.category);
		s.send(page(s, a.category, list.indexOf(a) / ACHIEVEMENTS_PER_PAGE));
	}

	// ---- titles (ItemScreen 79) ----

	/** The titles a character may wear: none, "Tân thủ", and those of claimed achievements (by achievement id). */
	static Map<Integer, String> ownedTitles(World.Role r) {
		Map<Integer, String> titles = new java.util.LinkedHashMap<>();
		titles.put(NO_TITLE, "Không dùng danh hiệu");
		titles.put(NEWCOMER_TITLE, "Tân thủ");
		for (int id : of(r).claimed) {
			Achievement a = achievement(id);
			if (a.title != null)
				titles.put(id, a.title);
		}
		return titles;
	}

	/** 10460: s8 n {s16 id, str name, bool in use, str how it was won}. */
	static Payload titles(World.Role r) {
		Map<Integer, String> titles = ownedTitles(r);
		Payload p = new Payload(10460).writeByte(titles.size());
		for (Map.Entry<Integer, String> t : titles.entrySet()) {
			int id = t.getKey();
			String how = id == NO_TITLE ? "Không hiển thị danh hiệu." : id == NEWCOMER_TITLE ? "Danh hiệu của người mới." : "Nhận từ thành tựu " + achievement(id).name + ".";
			p.writeShort(id).writeString(t.getValue()).writeBool(of(r).title == id).writeString(how);
		}
		return p;
	}

	/** 10461 s16 id: wear the title; 10107 {s16 actorId, s16 titleId, str title} to the player and the map, a notice, the list again. */
	private static void useTitle(Session s, int id) {
		World.Role r = s.role;
		Map<Integer, String> titles = ownedTitles(r);
		if (!titles.containsKey(id)) {
			s.notice("Bạn chưa có danh hiệu này.");
			return;
		}
		if (of(r).title == id) {
			s.notice("Đang sử dụng danh hiệu này.");
			return;
		}
		of(r).title = id;
		r.title = id == NO_TITLE ? "" : titles.get(id);
		Payload shown = new Payload(10107).writeShort(r.actorId).writeShort(id).writeString(r.title);
		s.send(shown);
		s.world().broadcast(s, r.mapId, shown);
		s.send(titles(r));
		s.notice(id == NO_TITLE ? "Đã bỏ danh hiệu." : "Đã đổi danh hiệu: " + r.title + ".");
	}

	// ---- inspect a player (CombatScreen 104) and an item ----

	/**
	 * 10017: long roleId, str title line, s8 gender, s8 race, s8 variant, s8 hair, s8 face (CombatScreen hands them to
	 * createItem as 10022's order), s8 level, s16 hp, maxHp, mp, maxMp, s8 12 slots {bool [long id, s16 icon, str name,
	 * s8 tier, s8 count]}, str text.
	 */
	private static void inspect(Session s, long id) {
		World.Role o = s.world().findRole(id);
		if (o == null) {
			s.notice("Không tìm thấy người chơi này.");
			return;
		}
		Payload p = new Payload(10017).writeLong(o.id).writeString(o.name + (o.title.isEmpty() ? "" : " - " + o.title)).writeByte(o.gender).writeByte(o.race)
				.writeByte(o.variant).writeByte(o.hair).writeByte(o.face).writeByte(o.level).writeShort(o.hp).writeShort(o.maxHp).writeShort(o.mp)
				.writeShort(o.maxMp).writeByte(12);
		synchronized (o) {
			for (int slot = 1; slot <= 12; slot++) {
				World.Goods g = null;
				for (World.Goods e : o.equipped)
					if (e.subType == slot)
						g = e;
				p.writeBool(g != null);
				if (g != null)
					p.writeLong(g.id).writeShort(g.icon).writeString(ItemJobs.plainName(g)).writeByte(g.tier).writeByte(g.count);
			}
		}
		int points = 0;
		for (int a : of(o).claimed)
			points += achievement(a).points;
		p.writeString("Cấp " + o.level + "  Tấn công " + o.atk + "  Phòng thủ " + o.def + "  Bang hội: " + (o.guild.isEmpty() ? "chưa có" : o.guild)
				+ "  Điểm thành tựu: " + points);
		s.send(p);
	}

	/** 10224 long ownerId, long itemId ("Kiểm tra" in the bag, shops, trade, inspect): a 10001 notice (the real reply goes to popup 86). */
	private static void itemInfo(Session s, long ownerId, long id) {
		World.Role o = s.world().findRole(ownerId);
		World.Goods g = null;
		String where = "";
		if (o != null)
			synchronized (o) {
				if ((g = ItemJobs.find(o.equipped, id)) != null)
					where = "\nĐang trang bị";
				else if ((g = ItemJobs.find(o.bag, id)) == null && (g = ItemJobs.find(o.warehouse, id)) == null)
					for (ItemJobs.Box box : ItemJobs.boxes.values())
						if ((g = ItemJobs.find(box.items, id)) != null)
							break;
			}
		if (g == null) {
			info(s, "Không tìm thấy vật phẩm.");
			return;
		}
		info(s, g.name.replace("ξ", "\n") + "\nSố lượng: " + g.count + where + (g.locked ? "\nĐã khóa" : "") + (g.bound ? "\nĐã trói" : ""));
	}
}
