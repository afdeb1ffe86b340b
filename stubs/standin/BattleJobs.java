/*
 * Part of the stand-in game server (a plain replacement for the game's server, which is not rebuilt):
 * turn-based battle (BattleScreen 21). The Rừng map has monsters (10240 + 10021, sent to the player's own view
 * once its map is loaded, i.e. after the client's 10142, and after each 10202); walking next to one starts a battle
 * (10070). In battle: skill lists 10028, usable items 10080, pets to call 10110, the turn 10071 answered by the
 * turn result 10073 (with 10077 reward before the last one), capture of a monster into a pet, flee; the AFK
 * auto-battle "cắm máy" 10475; spar with a bet (10075 -> prompt 10002 -> "S:510075&1<b>&6<asker>") and PK
 * ("S:510076&6<roleId>") between players. Hp, attack, defence and levels come from World.Role and GrowthJobs.
 * Sides are absolute teams 1 and 2 (the client maps them through the side byte of 10070); slots are 1-based,
 * 1-4 fighters and 5-8 their pets.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BattleJobs {
	static final Object LOCK = GrowthJobs.LOCK;
	static final int CAPTURE_MP = 10, RESPAWN_MS = 30000, CALM_MS = 10000, COOLDOWN_MS = 3000, AFK_MINUTES = 30, MAX_AFK_MINUTES = 120, STALE_MS = 150000;
	static final int HIT = 1, EFFECT = 4002;
	/** Capture results, indexes into the client's Resources.messages. */
	static final int CAUGHT = 0, NOT_CATCHABLE = 1, TOO_STRONG = 2, CAPTURE_FAILED = 3, PEN_FULL = 5, NO_MP = 6;

	/**
	 * A kind of monster: the pet kind it becomes when caught (PetJobs.KINDS; 0 cannot be caught), look, level, stats and
	 * what defeating it gives; pack = how many fight together.
	 */
	static class Kind {
		final String name;
		final int petKind, model, level, hp, atk, def, exp, gold, pack;

		Kind(String name, int petKind, int level, int hp, int atk, int def, int exp, int gold, int pack) {
			this.name = name;
			this.petKind = petKind;
			this.model = petKind == 0 ? 4002 : 4100 + petKind; // the look PetJobs gives the pet
			this.level = level;
			this.hp = hp;
			this.atk = atk;
			this.def = def;
			this.exp = exp;
			this.gold = gold;
			this.pack = pack;
		}
	}

	static final Kind RABBIT = new Kind("Thỏ rừng", 1, 1, 30, 6, 1, 15, 5, 1);
	static final Kind FOX = new Kind("Hồ ly", 2, 2, 45, 8, 2, 20, 8, 2);
	static final Kind BEAR = new Kind("Gấu nâu", 3, 3, 90, 11, 4, 35, 12, 1);
	static final Kind SPIDER = new Kind("Nhện độc", 0, 8, 260, 24, 9, 120, 50, 1);

	/** Where a map's monsters stand: kind and tile. */
	static final Map<Integer, Object[][]> SPAWNS = new HashMap<>();
	static {
		SPAWNS.put(2, new Object[][] { { RABBIT, 6, 5 }, { FOX, 14, 5 }, { BEAR, 8, 15 }, { SPIDER, 15, 15 } });
	}

	/** A monster on a map, in one character's view: alive, or dead until respawnAt; calm (no battle) until calmUntil. */
	static class Monster {
		final short actorId;
		final Kind kind;
		final int tileX, tileY;
		long respawnAt, calmUntil;

		Monster(short actorId, Kind kind, int tileX, int tileY) {
			this.actorId = actorId;
			this.kind = kind;
			this.tileX = tileX;
			this.tileY = tileY;
		}

		boolean alive(long now) {
			return respawnAt == 0 || now >= respawnAt;
		}
	}

	/** A fighter in a battle: a player (kind 1), a monster (2) or a pet (3). */
	static class Unit {
		int team, pos, kind, model, level, hp, maxHp, mp, maxMp, atk, def, agility;
		short actorId;
		String name;
		Session owner;
		Monster monster;
		Kind monsterKind;
		PetJobs.Pet pet;
		boolean defending, gone;

		boolean fighting() {
			return hp > 0 && !gone;
		}
	}

	/** What a player chose for the turn (10071): its own action and its pet's. */
	static class Turn {
		int kind, code, slot, petKind, petCode, petSlot;
		long value, petValue;
	}

	static final int MONSTERS = 0, SPAR = 1, PK = 2;

	static class Battle {
		final int type;
		int bet, round;
		long lastTurn = System.currentTimeMillis();
		String note;
		final List<Unit> units = new ArrayList<>();
		/** The player session of team 1 and team 2 (null for the monsters' side). */
		final Session[] players = new Session[3];
		final Map<Session, Turn> turns = new HashMap<>();
		/** Spar: hp/mp before the battle, given back after it. */
		final Map<Session, int[]> before = new HashMap<>();

		Battle(int type) {
			this.type = type;
		}

		Unit at(int team, int pos) {
			for (Unit u : units)
				if (u.team == team && u.pos == pos)
					return u;
			return null;
		}

		Unit playerOf(Session s) {
			for (Unit u : units)
				if (u.kind == 1 && u.owner == s)
					return u;
			return null;
		}

		List<Unit> fighting(int team) {
			List<Unit> list = new ArrayList<>();
			for (Unit u : units)
				if (u.team == team && u.fighting())
					list.add(u);
			return list;
		}
	}

	/** One action record of 10073 (teams absolute). */
	static class Act {
		int team, pos, action, buffMask, buffParam, buffValue, result, targetTeam, skill;
		int[] targets, values;
		String message = "";
		Unit summoned;
		int[] summonedStats; // hp, maxHp, mp, maxMp when it came in

		Act(Unit actor, int action, int result, int targetTeam) {
			this.team = actor.team;
			this.pos = actor.pos;
			this.action = action;
			this.result = result;
			this.targetTeam = targetTeam;
		}

		Act on(List<Unit> list, int[] values) {
			targets = new int[list.size()];
			for (int i = 0; i < targets.length; i++)
				targets[i] = list.get(i).pos;
			this.values = values;
			return this;
		}

		void write(Payload p) {
			p.writeByte(team).writeByte(pos).writeByte(action);
			if (action == 2 || action == 3) {
				p.writeByte(buffMask);
				if ((buffMask & 1) != 0)
					p.writeShort(buffParam);
				if ((buffMask & 2) != 0)
					p.writeShort(buffValue);
			}
			p.writeByte(result).writeByte(targetTeam).writeByte(targets.length);
			for (int t : targets)
				p.writeByte(t);
			for (int i = 0; i < targets.length; i++)
				p.writeShort(HIT); // bit 0: not a miss; no extra fields
			for (int v : values)
				p.writeInt(v);
			p.writeInt(0).writeShort(skill).writeShort(0);
			for (int i = 0; i < targets.length; i++)
				p.writeByte(0); // no effects cleared
			if (action == 2 || action == 3)
				p.writeString(message);
			else if (action == 7) {
				p.writeByte(1).writeByte(summoned.pos).writeString(summoned.name).writeShort(0).writeShort(summoned.model);
				for (int v : summonedStats)
					p.writeInt(v);
			}
		}
	}

	// state, all under LOCK
	static final Map<Session, Battle> battles = new HashMap<>();
	static final Map<Long, Map<Integer, List<Monster>>> monsters = new HashMap<>();
	/** The pet (PetJobs' id) a character last caught or called; it joins its next battles. */
	static final Map<Long, Long> activePet = new HashMap<>(), lastBattle = new HashMap<>(), afkUntil = new HashMap<>();
	/** Spar invitations: asked role id -> {asker role id, bet}. */
	static final Map<Long, long[]> sparAsks = new HashMap<>();

	static void register(Map<Integer, Jobs.Handler> h) {
		h.put(10071, (s, in) -> {
			Turn t = new Turn();
			in.readByte(); // 2 when a pet is on the field; both actions follow anyway
			t.kind = in.readByte();
			t.code = in.readByte();
			t.slot = in.readByte();
			if (t.kind == 2)
				t.value = in.readShort();
			else if (t.kind == 3 || t.kind == 7)
				t.value = in.readLong();
			t.petKind = in.readByte();
			t.petCode = in.readByte();
			t.petSlot = in.readByte();
			if (t.petKind == 2)
				t.petValue = in.readShort();
			else if (t.petKind == 3)
				t.petValue = in.readLong();
			job(s, () -> submit(s, t));
		});
		h.put(10028, (s, in) -> {
			int mode = in.readByte();
			boolean full = in.readBool();
			job(s, () -> skills(s, mode, full));
		});
		h.put(10080, (s, in) -> job(s, () -> items(s)));
		h.put(10110, (s, in) -> job(s, () -> petList(s)));
		h.put(10475, (s, in) -> job(s, () -> stopAfk(s)));
		Jobs.COMMANDS.put(10475, (s, parts) -> job(s, () -> startAfk(s, parts)));
		h.put(10075, (s, in) -> {
			in.readByte(); // 0: a spar (the only type the client sends)
			long target = in.readLong();
			int bet = in.readInt();
			job(s, () -> askSpar(s, target, bet));
		});
		Jobs.COMMANDS.put(10075, (s, parts) -> job(s, () -> {
			long other = QuestJobs.target(parts);
			if (parts.length >= 2 && parts[0].equals("10"))
				askSpar(s, other, 0);
			else if (parts.length >= 2)
				answerSpar(s, parts[0].length() > 1 ? parts[0].charAt(1) - '0' : 0, other);
		}));
		Jobs.COMMANDS.put(10076, (s, parts) -> job(s, () -> pk(s, QuestJobs.target(parts))));
	}

	/** Called by Session after each request: shows the monsters once a map is loaded (10142) or entered (10202); a step (10020) may meet one. */
	static void afterRequest(Session s, int opcode) {
		if (s.role == null || opcode != 10142 && opcode != 10202 && opcode != 10020)
			return;
		synchronized (LOCK) {
			if (opcode == 10020)
				onMove(s);
			else
				showMonsters(s);
		}
	}

	private static void job(Session s, Runnable work) {
		GrowthJobs.job(s, work);
	}

	private static boolean online(Session s) {
		synchronized (s.world().online) {
			return s.world().online.contains(s);
		}
	}

	private static Session sessionOf(Session from, long roleId) {
		synchronized (from.world().online) {
			for (Session o : from.world().online)
				if (o.role != null && o.role.id == roleId)
					return o;
		}
		return null;
	}

	/** The session's battle; one whose client went away or sent no turn for STALE_MS (the client gives up after 120 s) is dropped. */
	private static Battle battleOf(Session s) {
		Battle b = battles.get(s);
		if (b != null && (!online(s) || System.currentTimeMillis() > b.lastTurn + STALE_MS)) {
			battles.remove(s);
			return null;
		}
		return b;
	}

	// ---- monsters on the map ----

	static List<Monster> monstersOf(World.Role r) {
		Object[][] spawns = SPAWNS.get(r.mapId);
		if (spawns == null)
			return new ArrayList<>();
		return monsters.computeIfAbsent(r.id, k -> new HashMap<>()).computeIfAbsent(r.mapId, k -> {
			List<Monster> list = new ArrayList<>();
			for (int i = 0; i < spawns.length; i++)
				list.add(new Monster((short) (30000 + r.mapId * 100 + i), (Kind) spawns[i][0], (Integer) spawns[i][1], (Integer) spawns[i][2]));
			return list;
		});
	}

	/**
	 * 10240 {s8 n, n x {s16 actorId, str name, s8 type 0, s16 look, s16 0, s8 tileX, s8 tileY}} then 10021 enter for them,
	 * and their hp (10029), without which the client leaves them out of its view.
	 */
	private static void sendMonsters(Session s, List<Monster> list) {
		if (list.isEmpty())
			return;
		Payload known = new Payload(10240).writeByte(list.size());
		Payload enter = new Payload(10021).writeByte(list.size());
		Payload hp = new Payload(10029).writeShort(list.size());
		for (Monster m : list) {
			known.writeShort(m.actorId).writeString(m.kind.name).writeByte(0).writeShort(m.kind.model).writeShort(0).writeByte(m.tileX).writeByte(m.tileY);
			enter.writeShort(m.actorId).writeByte(m.tileX).writeByte(m.tileY).writeBool(true);
			hp.writeShort(m.actorId).writeShort(m.kind.hp).writeShort(m.kind.hp).writeShort(0).writeShort(0);
		}
		s.send(known);
		s.send(enter.writeByte(0));
		s.send(hp);
	}

	private static void showMonsters(Session s) {
		long now = System.currentTimeMillis();
		List<Monster> alive = new ArrayList<>();
		for (Monster m : monstersOf(s.role))
			if (m.alive(now)) {
				m.respawnAt = 0;
				alive.add(m);
			}
		sendMonsters(s, alive);
	}

	private static void onMove(Session s) {
		World.Role r = s.role;
		long now = System.currentTimeMillis();
		List<Monster> back = new ArrayList<>();
		for (Monster m : monstersOf(r))
			if (m.respawnAt != 0 && now >= m.respawnAt) {
				m.respawnAt = 0;
				back.add(m);
			}
		sendMonsters(s, back);
		Long afk = afkUntil.get(r.id);
		if (afk != null && now >= afk) {
			afkUntil.remove(r.id);
			s.send(new Payload(10475).writeInt(0));
			s.notice("Hết thời gian cắm máy.");
			afk = null;
		}
		if (battleOf(s) != null || now < lastBattle.getOrDefault(r.id, 0L) + COOLDOWN_MS)
			return;
		Monster met = null;
		int best = Integer.MAX_VALUE;
		for (Monster m : monstersOf(r)) {
			if (!m.alive(now) || now < m.calmUntil)
				continue;
			int d = Math.max(Math.abs(m.tileX - r.tileX), Math.abs(m.tileY - r.tileY));
			if ((d <= 1 || afk != null) && d < best) {
				best = d;
				met = m;
			}
		}
		if (met != null)
			startMonsterBattle(s, met);
	}

	// ---- starting a battle (10070) ----

	private static Unit playerUnit(Session s, int team) {
		World.Role r = s.role;
		Unit u = new Unit();
		u.team = team;
		u.pos = 1;
		u.kind = 1;
		u.actorId = r.actorId;
		u.name = r.name;
		u.level = r.level;
		u.hp = Math.max(1, r.hp);
		u.maxHp = r.maxHp;
		u.mp = r.mp;
		u.maxMp = r.maxMp;
		u.atk = r.atk;
		u.def = r.def + 2 * learnedLevel(r, 1); // "Cường thân" (EconomyJobs' learn list): +2 defence a level in battle
		u.agility = GrowthJobs.agility(r);
		u.owner = s;
		return u;
	}

	private static int learnedLevel(World.Role r, int skillId) {
		synchronized (EconomyJobs.LOCK) {
			Map<Integer, Integer> levels = EconomyJobs.skills.get(r.id);
			Integer level = levels == null ? null : levels.get(skillId);
			return level == null ? 0 : level;
		}
	}

	/** A pet fights with its Lực Lượng and Mẫn Tiệp (PetJobs' stats) and its level. */
	private static Unit petUnit(PetJobs.Pet p, Unit owner) {
		Unit u = new Unit();
		u.team = owner.team;
		u.pos = owner.pos + 4;
		u.kind = 3;
		u.actorId = (short) (20000 + p.id % 10000);
		synchronized (PetJobs.class) {
			u.model = p.model();
			u.name = p.name;
			u.level = p.level;
			u.hp = p.hp;
			u.maxHp = p.maxHp();
			u.mp = p.mp;
			u.maxMp = p.maxMp();
			u.atk = 2 * p.stats[2] + p.level;
			u.def = p.stats[4] + p.level / 2;
			u.agility = p.stats[4];
		}
		u.owner = owner.owner;
		u.pet = p;
		return u;
	}

	private static Unit monsterUnit(Kind k, int pos, short actorId) {
		Unit u = new Unit();
		u.team = 2;
		u.pos = pos;
		u.kind = 2;
		u.actorId = actorId;
		u.model = k.model;
		u.name = k.name;
		u.level = k.level;
		u.hp = u.maxHp = k.hp;
		u.atk = k.atk;
		u.def = k.def;
		u.agility = k.level * 2;
		u.monsterKind = k;
		return u;
	}

	private static PetJobs.Pet pet(Session s, long id) {
		for (PetJobs.Pet p : PetJobs.inHand(s))
			if (p.id == id)
				return p;
		return null;
	}

	/** The player and its active pet (the last caught or called; else, or when it has no hp left, the first in hand with hp) join team `team`. */
	private static void join(Battle b, Session s, int team) {
		Unit me = playerUnit(s, team);
		b.units.add(me);
		Long active = activePet.get(s.role.id);
		PetJobs.Pet p = active == null ? null : pet(s, active);
		if (p == null || p.hp <= 0) {
			p = null;
			for (PetJobs.Pet q : PetJobs.inHand(s))
				if (p == null && q.hp > 0)
					p = q;
		}
		if (p != null)
			b.units.add(petUnit(p, me));
		b.players[team] = s;
		battles.put(s, b);
	}

	private static void startMonsterBattle(Session s, Monster m) {
		Battle b = new Battle(MONSTERS);
		join(b, s, 1);
		for (int i = 0; i < m.kind.pack; i++) {
			Unit u = monsterUnit(m.kind, i + 1, (short) (m.actorId + 1000 * i));
			if (i == 0)
				u.monster = m;
			b.units.add(u);
		}
		s.send(start(b, 1));
	}

	/**
	 * 10070 (BattleScreen.startBattle): s8 side, s8 n own {s8 pos, s8 type (1 player, 3 pet, 2 monster), s16 actorId,
	 * [s16 look (pets and monsters), [s16 0 (pets)]], str name, s32 hp, maxHp, mp, maxMp}, s8 0, s8 n others {same},
	 * s8 0, bool false (no sync), s16 round.
	 */
	private static Payload start(Battle b, int side) {
		Payload p = new Payload(10070).writeByte(side);
		writeUnits(p, b, side, true);
		p.writeByte(0);
		writeUnits(p, b, side, false);
		return p.writeByte(0).writeBool(false).writeShort(b.round);
	}

	private static void writeUnits(Payload p, Battle b, int side, boolean own) {
		List<Unit> list = new ArrayList<>();
		for (Unit u : b.units)
			if ((u.team == side) == own && u.fighting())
				list.add(u);
		p.writeByte(list.size());
		for (Unit u : list) {
			p.writeByte(u.pos).writeByte(u.kind).writeShort(u.actorId);
			if (u.kind != 1)
				p.writeShort(u.model);
			if (u.kind == 3)
				p.writeShort(0);
			p.writeString(u.name).writeInt(u.hp).writeInt(u.maxHp).writeInt(u.mp).writeInt(u.maxMp);
		}
	}

	// ---- in battle: skills, items, pets ----

	/**
	 * 10028 (request s8 mode 0 player / 1 pet / 2 both, bool full): s8 mode, bool full, then per list s8 n {s16 id,
	 * bool usable (enough mp), [full: str name, str text, s8 target type, s16 0 (player list only)]}. Pets know no skills.
	 */
	private static void skills(Session s, int mode, boolean full) {
		Battle b = battleOf(s);
		if (b == null)
			return;
		Unit me = b.playerOf(s);
		Payload p = new Payload(10028).writeByte(mode).writeBool(full);
		if (mode == 0 || mode == 2) {
			List<GrowthJobs.Skill> list = GrowthJobs.battleSkills(s.role);
			p.writeByte(list.size());
			for (GrowthJobs.Skill k : list) {
				p.writeShort(k.id).writeBool(me.mp >= k.mp);
				if (full)
					p.writeString(k.name).writeString(k.describe()).writeByte(k.target()).writeShort(0);
			}
		}
		if (mode == 1 || mode == 2)
			p.writeByte(0);
		s.send(p);
	}

	private static boolean potion(World.Goods g) {
		return g.category == 2 && (g.subType == ItemJobs.HP_POTION || g.subType == ItemJobs.MP_POTION);
	}

	/** 10080: two groups s8 n {long id, s8 count, s16 icon, str name, s8 tier, s8 target 1 (pick an ally), s8 bound}; the potions of the bag, then none. */
	private static void items(Session s) {
		if (battleOf(s) == null)
			return;
		List<World.Goods> list = new ArrayList<>();
		synchronized (s.role) {
			ItemJobs.stock(s);
			for (World.Goods g : s.role.bag)
				if (potion(g))
					list.add(g);
		}
		Payload p = new Payload(10080).writeByte(list.size());
		for (World.Goods g : list)
			p.writeLong(g.id).writeByte(g.count).writeShort(g.icon).writeString(ItemJobs.plainName(g)).writeByte(g.tier).writeByte(1).writeBool(g.bound);
		s.send(p.writeByte(0));
	}

	/** 10110: s8 n {str "name (Cấp L)", long petId, str text}: PetJobs' pets in hand with hp, not on the field (n 0: "Bạn không có PET có thể xuất trận!"). */
	private static void petList(Session s) {
		Battle b = battleOf(s);
		if (b == null)
			return;
		Unit me = b.playerOf(s);
		Unit out = b.at(me.team, me.pos + 4);
		List<PetJobs.Pet> list = new ArrayList<>();
		for (PetJobs.Pet p : PetJobs.inHand(s))
			if (p.hp > 0 && (out == null || !out.fighting() || out.pet != p))
				list.add(p);
		Payload p = new Payload(10110).writeByte(list.size());
		synchronized (PetJobs.class) {
			for (PetJobs.Pet pet : list)
				p.writeString(pet.name + " (Cấp " + pet.level + ")").writeLong(pet.id).writeString("Thể lực " + pet.hp + "/" + pet.maxHp() + ", "
						+ PetJobs.STATS[2] + " " + pet.stats[2] + ", " + PetJobs.STATS[4] + " " + pet.stats[4]);
		}
		s.send(p);
	}

	// ---- the turn (10071 -> 10073) ----

	private static void submit(Session s, Turn t) {
		Battle b = battleOf(s);
		if (b == null)
			return;
		b.turns.put(s, t);
		b.lastTurn = System.currentTimeMillis();
		if (b.type != MONSTERS) {
			Session other = b.players[b.playerOf(s).team == 1 ? 2 : 1];
			if (!online(other)) {
				forfeit(b, other);
				return;
			}
			if (!b.turns.containsKey(other))
				return; // waits for the other player's turn
		}
		resolve(b);
	}

	/** The other player left the game: it counts as fled, the one still here wins (a turn result with no actions). */
	private static void forfeit(Battle b, Session gone) {
		b.playerOf(gone).gone = true;
		b.note = "Đối phương đã rời khỏi trò chơi.";
		b.turns.clear();
		sendResult(b, new ArrayList<>(), new ArrayList<>());
	}

	private static int damage(Unit a, Unit t, int percent) {
		int d = Math.max(1, (a.atk * 3 / 2 - t.def) * percent / 100);
		return t.defending ? Math.max(1, d / 2) : d;
	}

	private static Unit living(Battle b, int team, int pos) {
		Unit u = b.at(team, pos);
		if (u != null && u.fighting())
			return u;
		List<Unit> list = b.fighting(team);
		return list.isEmpty() ? null : list.get(0);
	}

	private static Unit weakest(List<Unit> list) {
		Unit w = null;
		for (Unit u : list)
			if (w == null || u.hp < w.hp)
				w = u;
		return w;
	}

	private static int enemyOf(Unit u) {
		return u.team == 1 ? 2 : 1;
	}

	private static void hurt(Unit t, int amount) {
		t.hp = Math.max(0, Math.min(t.maxHp, t.hp + amount));
	}

	/** Plays one turn: defenders first, then everyone by agility (team 1 first on a tie); stops when a side is done. */
	private static void resolve(Battle b) {
		b.round++;
		List<Act> acts = new ArrayList<>();
		List<int[]> changes = new ArrayList<>(); // {team, pos, mp change}
		Map<Unit, int[]> choice = new HashMap<>(); // kind, code, slot, value(int)
		Map<Unit, Long> longs = new HashMap<>();
		for (Unit u : b.units) {
			u.defending = false;
			if (!u.fighting())
				continue;
			if (u.kind == 2) {
				choice.put(u, new int[] { 1, 0, 0, 0 });
				continue;
			}
			Turn t = b.turns.get(u.owner);
			if (t == null)
				continue;
			if (u.kind == 1) {
				choice.put(u, new int[] { t.kind, t.code, t.slot, (int) t.value });
				longs.put(u, t.value);
			} else {
				// a pet attacks, uses an item of its owner's bag, or else defends (it has no skills; its "chạy" stays)
				choice.put(u, new int[] { t.petKind == 1 || t.petKind == 3 ? t.petKind : 4, t.petCode, t.petSlot, 0 });
				longs.put(u, t.petValue);
			}
		}
		b.turns.clear();
		List<Unit> order = new ArrayList<>(choice.keySet());
		order.sort((x, y) -> x.agility != y.agility ? y.agility - x.agility : x.team != y.team ? x.team - y.team : x.pos - y.pos);
		for (Unit u : order)
			if (choice.get(u)[0] == 4) {
				u.defending = true;
				acts.add(new Act(u, 4, 0, u.team).on(single(u), new int[] { 0 }));
			}
		for (Unit u : order) {
			if (ended(b) != null)
				break;
			if (!u.fighting())
				continue;
			int[] c = choice.get(u);
			switch (c[0]) {
			case 1:
				attack(b, u, c, acts);
				break;
			case 2:
				skill(b, u, c[3], c[1], c[2], acts);
				break;
			case 3:
				item(b, u, longs.get(u), c[1], c[2], acts);
				break;
			case 5:
				flee(b, u, acts);
				break;
			case 6:
				capture(b, u, c[2], acts, changes);
				break;
			case 7:
				summon(b, u, longs.get(u), acts);
				break;
			default:
				break;
			}
		}
		sendResult(b, acts, changes);
	}

	private static List<Unit> single(Unit u) {
		List<Unit> list = new ArrayList<>();
		list.add(u);
		return list;
	}

	private static void attack(Battle b, Unit u, int[] c, List<Act> acts) {
		Unit t = u.kind == 2 ? weakest(b.fighting(1)) : living(b, enemyOf(u), c[2]);
		if (t == null)
			return;
		int d = damage(u, t, 100);
		hurt(t, -d);
		acts.add(new Act(u, 1, 0, t.team).on(single(t), new int[] { -d }));
	}

	private static void skill(Battle b, Unit u, int id, int code, int slot, List<Act> acts) {
		GrowthJobs.Skill k = null;
		if (u.kind == 1)
			for (GrowthJobs.Skill known : GrowthJobs.battleSkills(u.owner.role))
				if (known.id == id)
					k = known;
		if (k == null) {
			u.owner.notice("Không thể Sử dụng Kĩ năng này!");
			return;
		}
		if (u.mp < k.mp) {
			u.owner.notice("Pháp lực không đủ, không thể dùng " + k.name + ".");
			return;
		}
		int team = k.heal ? u.team : enemyOf(u);
		List<Unit> targets;
		if (k.all)
			targets = b.fighting(team);
		else {
			Unit t = living(b, team, slot);
			targets = t == null ? new ArrayList<>() : single(t);
		}
		if (targets.isEmpty())
			return;
		int bonus = GrowthJobs.skillBonus(u.owner.role) + 2 * learnedLevel(u.owner.role, 2); // "Tĩnh tâm": +2 a level
		int[] values = new int[targets.size()];
		for (int i = 0; i < values.length; i++) {
			Unit t = targets.get(i);
			values[i] = k.heal ? k.percent + (k.id == 303 ? 8 : k.id == 302 ? 4 : 5) * u.level + bonus : -(damage(u, t, k.percent) + bonus);
			hurt(t, values[i]);
		}
		u.mp -= k.mp;
		Act a = new Act(u, 2, 1, team).on(targets, values);
		a.buffMask = 2;
		a.buffValue = -k.mp;
		a.skill = EFFECT;
		a.message = k.name;
		acts.add(a);
	}

	private static void item(Battle b, Unit u, Long id, int code, int slot, List<Act> acts) {
		if (u.kind == 2 || id == null)
			return;
		Session s = u.owner;
		World.Goods g;
		synchronized (s.role) {
			g = ItemJobs.find(s.role.bag, id);
		}
		if (g == null || !potion(g)) {
			s.notice("Vật phẩm này không thể sử dụng.");
			return;
		}
		Unit t = code == u.team ? living(b, u.team, slot) : u;
		boolean hp = g.subType == ItemJobs.HP_POTION;
		if (hp ? t.hp >= t.maxHp : t.kind == 3 || t.mp >= t.maxMp) {
			s.notice(hp ? "Sức khỏe đã đầy." : "Pháp lực đã đầy.");
			return;
		}
		if (ItemJobs.takeFromBag(s, id, 1) == null)
			return;
		Act a = new Act(u, 3, 1, t.team).on(single(t), new int[] { 0 });
		if (hp) {
			a.buffMask = 1;
			a.buffParam = 80;
			hurt(t, 80);
		} else {
			a.buffMask = 2;
			a.buffValue = 50;
			t.mp = Math.min(t.maxMp, t.mp + 50);
		}
		a.skill = EFFECT;
		a.message = ItemJobs.plainName(g);
		acts.add(a);
	}

	/** Flee succeeds when the fighter's level is not below the strongest enemy player's or monster's (pets do not count). */
	private static void flee(Battle b, Unit u, List<Act> acts) {
		int strongest = 0;
		for (Unit e : b.fighting(enemyOf(u)))
			if (e.kind != 3)
				strongest = Math.max(strongest, e.level);
		boolean away = u.level >= strongest;
		if (away)
			u.gone = true;
		acts.add(new Act(u, 5, away ? 0 : 1, u.team).on(single(u), new int[] { 0 }));
	}

	/**
	 * Capture (client action 6): only monsters of a pet kind, at most 5 levels above the player, costs 10 mp, needs room
	 * among the pets in hand (PetJobs.CARRY_ROOM), and succeeds once the monster's hp is at half or less. The result
	 * code goes in the value (client Resources.messages); 0 takes the monster off the field and makes it a PetJobs pet.
	 */
	private static void capture(Battle b, Unit u, int slot, List<Act> acts, List<int[]> changes) {
		if (u.kind != 1)
			return;
		Unit t = b.at(enemyOf(u), slot);
		int code;
		if (t == null || !t.fighting() || t.kind != 2 || t.monsterKind.petKind == 0)
			code = NOT_CATCHABLE;
		else if (t.level > u.level + 5)
			code = TOO_STRONG;
		else if (u.mp < CAPTURE_MP)
			code = NO_MP;
		else if (PetJobs.inHand(u.owner).size() >= PetJobs.CARRY_ROOM)
			code = PEN_FULL;
		else {
			u.mp -= CAPTURE_MP;
			changes.add(new int[] { u.team, u.pos, -CAPTURE_MP });
			code = t.hp * 2 <= t.maxHp ? CAUGHT : CAPTURE_FAILED;
		}
		if (t == null)
			t = living(b, enemyOf(u), slot);
		if (t == null)
			return;
		if (code == CAUGHT) {
			t.gone = true;
			World.Role r = u.owner.role;
			PetJobs.Pet p = PetJobs.caught(u.owner, t.monsterKind.petKind, t.name, t.level);
			if (!activePet.containsKey(r.id) || pet(u.owner, activePet.get(r.id)) == null)
				activePet.put(r.id, p.id);
			GrowthJobs.of(r).captures++;
		}
		acts.add(new Act(u, 6, 0, t.team).on(single(t), new int[] { code }));
	}

	/** Call a pet (client action 7, long petId): it takes the pet slot of its owner (replacing the pet there). */
	private static void summon(Battle b, Unit u, Long id, List<Act> acts) {
		PetJobs.Pet p = u.kind == 1 && id != null ? pet(u.owner, id) : null;
		Unit old = b.at(u.team, u.pos + 4);
		if (p == null || p.hp <= 0 || old != null && old.fighting() && old.pet == p) {
			if (u.kind == 1)
				u.owner.notice("Không thể gọi PET này xuất trận.");
			return;
		}
		if (old != null) {
			keepHp(old);
			old.gone = true; // it leaves: no action later in this turn
			b.units.remove(old);
		}
		Unit n = petUnit(p, u);
		b.units.add(n);
		activePet.put(u.owner.role.id, p.id);
		Act a = new Act(u, 7, 0, u.team).on(single(n), new int[] { 0 });
		a.summoned = n;
		a.summonedStats = new int[] { n.hp, n.maxHp, n.mp, n.maxMp };
		acts.add(a);
	}

	/** A pet leaving the field keeps its hp (PetJobs' "Thể lực"; pet food fills it). */
	private static void keepHp(Unit u) {
		synchronized (PetJobs.class) {
			u.pet.hp = u.hp;
			u.pet.mp = u.mp;
		}
	}

	/** The outcome once a side is done: per team 1 win / 0 loss / 2 fled; null while the battle goes on. */
	private static int[] ended(Battle b) {
		int[] result = new int[3];
		boolean over = false;
		for (int team = 1; team <= 2; team++) {
			Session s = b.players[team];
			if (s == null)
				continue;
			Unit me = b.playerOf(s);
			if (me.gone) {
				result[team] = 2;
				over = true;
			} else if (me.hp <= 0) {
				result[team] = 0;
				over = true;
			} else
				result[team] = -1;
		}
		if (b.type == MONSTERS) {
			if (!over && b.fighting(2).isEmpty()) {
				result[1] = 1;
				over = true;
			}
			return over ? result : null;
		}
		if (!over)
			return null;
		for (int team = 1; team <= 2; team++)
			if (result[team] == -1)
				result[team] = 1; // the other side lost or fled
		return result;
	}

	/**
	 * 10073 (BattleScreen.readTurnResult): bool over, [s16 hp, maxHp, mp, maxMp of the player], s8 result (1 win, 0 loss,
	 * 2 fled), s8 n actions {s8 team, s8 pos, s8 action (1 attack, 2 skill, 3 item, 4 defend, 5 flee, 6 capture,
	 * 7 call pet), [2/3: s8 buff mask, s16 hp, s16 mp], s8 result (range / flee 0 ok / 1 failed), s8 target team,
	 * s8 n, n x s8 pos, n x s16 mask (1 = hit), n x s32 hp change (capture: the result code), s32 0, s16 effect, s16 0,
	 * n x s8 0, [2/3: str text] [7: s8 1 {s8 pos, str name, s16 0, s16 look, s32 hp, maxHp, mp, maxMp}]}, s8 n changes
	 * {s8 team, s8 pos, s16 0, bool false, s8 1 (mp), s16 amount}.
	 */
	private static void sendResult(Battle b, List<Act> acts, List<int[]> changes) {
		int[] result = ended(b);
		for (int team = 1; team <= 2; team++) {
			Session s = b.players[team];
			if (s == null)
				continue;
			List<Payload> after = result != null ? finish(b, s, b.playerOf(s), result[team]) : new ArrayList<>();
			Payload p = new Payload(10073).writeBool(result != null);
			if (result != null)
				p.writeShort(s.role.hp).writeShort(s.role.maxHp).writeShort(s.role.mp).writeShort(s.role.maxMp);
			p.writeByte(result != null ? result[team] : -1).writeByte(acts.size());
			for (Act a : acts)
				a.write(p);
			p.writeByte(changes.size());
			for (int[] c : changes)
				p.writeByte(c[0]).writeByte(c[1]).writeShort(0).writeBool(false).writeByte(1).writeShort(c[2]);
			s.send(p);
			for (Payload q : after)
				s.send(q);
		}
	}

	/**
	 * Ends the battle for one player: its hp/mp back into World.Role (spar: as before the battle; a loss: a fifth of the
	 * hp and a tenth of the experience toward the next level), pets rested, rewards (10077 before the last 10073),
	 * counters for the achievements. Returns what must follow the last 10073 (level up, the monster leaving the map).
	 */
	private static List<Payload> finish(Battle b, Session s, Unit me, int result) {
		World.Role r = s.role;
		GrowthJobs.Growth g = GrowthJobs.of(r);
		List<Payload> after = new ArrayList<>();
		battles.remove(s);
		lastBattle.put(r.id, System.currentTimeMillis());
		for (Unit u : b.units)
			if (u.pet != null && u.owner == s)
				keepHp(u);
		synchronized (r) {
			if (b.type == SPAR) {
				int[] was = b.before.get(s);
				r.hp = was[0];
				r.mp = was[1];
			} else if (result == 0) {
				r.hp = Math.max(1, r.maxHp / 5);
				r.mp = me.mp;
			} else {
				r.hp = Math.max(1, me.hp);
				r.mp = me.mp;
			}
		}
		Session other = b.players[me.team == 1 ? 2 : 1];
		String otherName = other == null ? "" : other.role.name;
		if (b.type == MONSTERS) {
			int exp = 0, gold = 0;
			StringBuilder caught = new StringBuilder();
			for (Unit u : b.units)
				if (u.kind == 2) {
					if (result == 1 && u.hp <= 0) {
						exp += u.monsterKind.exp;
						gold += u.monsterKind.gold;
						if (u.monsterKind == SPIDER)
							g.spiders++;
					}
					if (u.gone)
						caught.append(", bắt được PET ").append(u.name);
					if (u.monster != null) {
						if (u.hp <= 0 || u.gone) {
							u.monster.respawnAt = System.currentTimeMillis() + RESPAWN_MS;
							after.add(new Payload(10021).writeByte(0).writeByte(1).writeShort(u.monster.actorId));
						} else
							u.monster.calmUntil = System.currentTimeMillis() + CALM_MS;
					}
				}
			if (result == 1) {
				g.wins++;
				r.gold += gold;
				for (Unit u : b.units)
					if (u.pet != null && u.owner == s && u.hp > 0 && exp > 0)
						synchronized (PetJobs.class) {
							caught.append(", ").append(u.pet.name).append(" +").append(exp).append(" kinh nghiệm");
							u.pet.addExp(exp);
						}
				s.send(new Payload(10077).writeInt(exp).writeString("Kinh nghiệm +" + exp + ", Tiền đồng +" + gold + caught));
				GrowthJobs.gainExp(s, exp, after);
			} else if (result == 0) {
				int lost = GrowthJobs.loseExp(r);
				after.add(new Payload(10001).writeByte(1).writeString("Bị đánh bại" + (lost > 0 ? ", mất " + lost + " kinh nghiệm." : ".")));
			}
			return after;
		}
		if (result == 1) {
			String text;
			int reward = 0;
			if (b.type == SPAR) {
				g.sparWins++;
				if (other != null && b.bet > 0) {
					synchronized (other.role) {
						reward = Math.min(b.bet, other.role.gold);
						other.role.gold -= reward;
					}
					r.gold += reward;
				}
				text = "Thắng cọ xát với " + otherName + (reward > 0 ? ", nhận " + reward + " tiền đồng." : ".");
			} else {
				g.pkWins++;
				text = "PK thắng " + otherName + ".";
			}
			if (b.note != null)
				text = b.note + " " + text;
			s.send(new Payload(10077).writeInt(reward).writeString(text));
		}
		return after;
	}

	// ---- auto-battle "cắm máy" (10475) ----

	/** "S:510475[&1<minutes>]" (a menu entry): 10475 s32 seconds; while it lasts each step on a map with monsters meets the nearest one. */
	private static void startAfk(Session s, String[] parts) {
		World.Role r = s.role;
		if (SPAWNS.get(r.mapId) == null) {
			s.notice("Bản đồ này không có quái vật, không thể cắm máy.");
			return;
		}
		if (afkUntil.containsKey(r.id)) {
			s.notice("Đang cắm máy.");
			return;
		}
		int minutes = AFK_MINUTES;
		try {
			if (parts.length > 0)
				minutes = (int) Jobs.value(parts[0]);
		} catch (NumberFormatException | StringIndexOutOfBoundsException notANumber) {
			minutes = -1;
		}
		if (minutes < 1 || minutes > MAX_AFK_MINUTES) {
			s.notice("Thời gian cắm máy từ 1 đến " + MAX_AFK_MINUTES + " phút.");
			return;
		}
		afkUntil.put(r.id, System.currentTimeMillis() + minutes * 60000L);
		s.send(new Payload(10475).writeInt(minutes * 60));
	}

	/** C->10475 (empty: BattleScreen "kết thúc cắm máy", the end-AFK dialog): 10475 s32 0 stops it. */
	private static void stopAfk(Session s) {
		boolean was = afkUntil.remove(s.role.id) != null;
		s.send(new Payload(10475).writeInt(0));
		if (was)
			s.notice("Đã kết thúc cắm máy.");
	}

	// ---- spar and PK between players ----

	/** Why the two cannot fight now, or null. */
	private static String refusal(Session s, Session o) {
		if (o == null)
			return "Người chơi này không trực tuyến.";
		if (o == s)
			return "Không thể chiến đấu với chính mình.";
		if (o.role.mapId != s.role.mapId)
			return "Người chơi này không ở gần.";
		if (battleOf(s) != null)
			return "Bạn đang chiến đấu.";
		if (battleOf(o) != null)
			return o.role.name + " đang chiến đấu.";
		return null;
	}

	/** 10075 s8 0, long target, s32 bet (GameController.askBet, number dialog 14): the other gets a 10002 prompt (id 10075, title "6<asker>"). */
	private static void askSpar(Session s, long otherId, int bet) {
		Session o = sessionOf(s, otherId);
		String no = refusal(s, o);
		if (no == null && bet < 0)
			no = "Tiền cược không hợp lệ.";
		if (no == null && bet > s.role.gold)
			no = "Tiền đồng không đủ.";
		if (no != null) {
			s.notice(no);
			return;
		}
		sparAsks.put(o.role.id, new long[] { s.role.id, bet });
		o.send(new Payload(10002).writeByte(0).writeInt(10075).writeString("6" + s.role.id)
				.writeString(s.role.name + " muốn cọ xát với bạn" + (bet > 0 ? ", tiền cược " + bet + " tiền đồng" : "") + ", đồng ý không?").writeByte(0));
		s.notice("Đã mời " + o.role.name + " cọ xát.");
	}

	/** "S:510075&1<b>&6<asker>" (DialogScreen answer: 1 yes, 2 no, 3 busy). */
	private static void answerSpar(Session s, int answer, long askerId) {
		long[] ask = sparAsks.get(s.role.id);
		if (ask == null || ask[0] != askerId)
			return;
		sparAsks.remove(s.role.id);
		Session a = sessionOf(s, askerId);
		if (a == null) {
			s.notice("Người chơi này không trực tuyến.");
			return;
		}
		if (answer != 1) {
			a.notice(s.role.name + (answer == 3 ? " đang bận." : " từ chối cọ xát."));
			return;
		}
		String no = refusal(s, a);
		int bet = (int) ask[1];
		if (no == null && a.role.gold < bet)
			no = a.role.name + " không đủ tiền cược.";
		if (no == null && s.role.gold < bet)
			no = "Tiền đồng không đủ để cược " + bet + ".";
		if (no != null) {
			s.notice(no);
			a.notice(no);
			return;
		}
		Battle b = new Battle(SPAR);
		b.bet = bet;
		startPlayers(b, a, s);
	}

	/** "S:510076&6<roleId>" (player menu "PK"): a battle at once, outside the village (map 1). */
	private static void pk(Session s, long otherId) {
		Session o = sessionOf(s, otherId);
		String no = refusal(s, o);
		if (no == null && s.role.mapId == 1)
			no = "Làng là khu vực an toàn, không thể PK.";
		if (no != null) {
			s.notice(no);
			return;
		}
		o.notice(s.role.name + " tấn công bạn!");
		startPlayers(new Battle(PK), s, o);
	}

	private static void startPlayers(Battle b, Session first, Session second) {
		join(b, first, 1);
		join(b, second, 2);
		b.before.put(first, new int[] { first.role.hp, first.role.mp });
		b.before.put(second, new int[] { second.role.hp, second.role.mp });
		first.send(start(b, 1));
		second.send(start(b, 2));
	}
}
