/*
 * Part of the stand-in game server (a plain replacement for the game's server, which is not rebuilt):
 * the pet jobs — pet detail and pet equipment (PetScreen 82), pet attributes and rating (PetScreen4 81),
 * merging and breeding (PetBreedScreen 77), boarding (PetScreen2 94), the pet pool (PetScreen3 93),
 * the mount (PetScreen5 85), the pet chooser (11129, Dialog 107) and the bag's pet requests
 * (BagScreen 84: 10231, 10232, 11127). Pets, mounts, pools and breeding rooms are kept here by role id;
 * the pet goods (pet bag, pet food, pet equipment) live in World.Role's bag.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PetJobs {
	static final int CARRY_ROOM = 3, BOARD_ROOM = 3, POOL_SIZE = 4, POOL_MS = 30 * 60 * 1000, REFRESH_COST = 50, MAX_LEVEL = 60;
	// sub-types of the pet goods (category 2): the bag offers "Nhốt PET"/"Lấy PET" for 2, "Sử dụng" with the
	// pet list for 31 and 32, and only "Kiểm tra"/move/drop for the equipment 14-16 (weapon, armour, collar)
	static final int PET_BAG = 2, PET_FOOD = 31, PET_EXP = 32, PET_GEAR = 14;
	static final String[] KINDS = { "", "Thỏ", "Hồ ly", "Gấu" };
	static final String[] STAGES = { "Dã sinh", "Bảo Bảo", "Đời 2" };
	static final String[] STATS = { "Cân Cốt", "Linh Lực", "Lực Lượng", "Tri Lực", "Mẫn Tiệp" };
	static final String BAG_NAME = "Càn Khôn Đại", BAG_TEXT = "Túi chứa được một PET";
	// where a pet is
	static final int CARRIED = 0, BAGGED = 1, BOARDED = 2, OFFERED = 3;

	static class Pet {
		final long id;
		String name;
		int kind, stage, gender, level, loyalty = 60, rating, lifespan = 200, exp, free, hp, mp, where, price;
		final int[] stats = { 5, 5, 5, 5, 5 };
		final World.Goods[] gear = new World.Goods[3];
		long owner, bagId, boardedAt;
		boolean bred;

		Pet(long id, int kind, String name, int stage, int gender, int level, int rating) {
			this.id = id;
			this.kind = kind;
			this.name = name;
			this.stage = stage;
			this.gender = gender;
			this.level = level;
			this.rating = rating;
			hp = maxHp();
			mp = maxMp();
		}

		int maxHp() {
			return 40 + 8 * stats[0] + 5 * level;
		}

		int maxMp() {
			return 20 + 6 * stats[1] + 2 * level;
		}

		int expNext() {
			return 100 * level;
		}

		int model() {
			return 4100 + kind;
		}

		/** Adds experience; each level gives 5 points to share out. Returns the levels gained. */
		int addExp(int amount) {
			int gained = 0;
			exp += amount;
			while (level < MAX_LEVEL && exp >= expNext()) {
				exp -= expNext();
				level++;
				free += 5;
				gained++;
			}
			if (level >= MAX_LEVEL)
				exp = Math.min(exp, expNext() - 1);
			hp = maxHp();
			mp = maxMp();
			return gained;
		}
	}

	static class Mount {
		final long id;
		final String name, text;
		final int model, level, hp, maxHp, exp;

		Mount(long id, String name, int model, int level, int hp, int maxHp, int exp, String text) {
			this.id = id;
			this.name = name;
			this.model = model;
			this.level = level;
			this.hp = hp;
			this.maxHp = maxHp;
			this.exp = exp;
			this.text = text;
		}
	}

	/** A role's pet pool (PET Trì): its offers until it renews itself. */
	static class Pool {
		long renews;
		int round;
		final List<Pet> offers = new ArrayList<>();
	}

	/** A role's open breeding screen in mode 1: its team partner and the pet it put in. */
	static class Room {
		final long partner;
		long petId;

		Room(long partner) {
			this.partner = partner;
		}
	}

	// all guarded by PetJobs.class
	static final Map<Long, Pet> pets = new LinkedHashMap<>();
	static final Map<Long, Mount> mounts = new HashMap<>();
	static final Map<Long, Pool> pools = new HashMap<>();
	static final Map<Long, Room> rooms = new HashMap<>();
	private static final Set<Long> given = new HashSet<>();

	static void register(Map<Integer, Jobs.Handler> h) {
		// pet detail (82): key 7 "S:510102" (own first pet), "Kiểm tra PET" "S:510101&6<petId>", 10101 from lists
		Jobs.COMMANDS.put(10102, (s, parts) -> job(s, () -> ownFirst(s)));
		Jobs.COMMANDS.put(10101, (s, parts) -> job(s, () -> detail(s, petPart(parts), -1)));
		h.put(10101, (s, in) -> {
			long id = in.readLong();
			job(s, () -> detail(s, id, -1));
		});
		h.put(11128, (s, in) -> {
			long id = in.readLong(), owner = in.readLong();
			job(s, () -> detail(s, id, owner));
		});
		h.put(10233, (s, in) -> {
			long id = in.readLong();
			int slot = in.readByte();
			job(s, () -> gearStock(s, id, slot));
		});
		h.put(10234, (s, in) -> {
			long id = in.readLong(), goods = in.readLong();
			job(s, () -> wear(s, id, goods));
		});
		h.put(10235, (s, in) -> {
			long id = in.readLong();
			int slot = in.readByte();
			job(s, () -> takeOff(s, id, slot));
		});
		// attributes and rating (81)
		Jobs.COMMANDS.put(10100, (s, parts) -> job(s, () -> attributes(s, petPart(parts), false)));
		Jobs.COMMANDS.put(10111, (s, parts) -> job(s, () -> attributes(s, petPart(parts), true)));
		h.put(10109, (s, in) -> {
			long id = in.readLong();
			int[] added = new int[5];
			for (int i = 0; i < added.length && in.more(); i++)
				added[i] = in.readInt();
			job(s, () -> allocate(s, id, added));
		});
		// merging (77 mode 0)
		Jobs.COMMANDS.put(10113, (s, parts) -> job(s, () -> s.send(petList(new Payload(10113), carried(s.role.id)))));
		h.put(10114, (s, in) -> {
			long main = in.readLong();
			job(s, () -> pickMain(s, main));
		});
		h.put(10115, (s, in) -> {
			long main = in.readLong(), sub = in.readLong();
			job(s, () -> pickSub(s, main, sub));
		});
		h.put(10116, (s, in) -> {
			long main = in.readLong(), sub = in.readLong();
			job(s, () -> merge(s, main, sub));
		});
		// breeding with the team partner (77 mode 1)
		Jobs.COMMANDS.put(11121, (s, parts) -> job(s, () -> openRoom(s)));
		h.put(11122, (s, in) -> {
			long id = in.readLong();
			job(s, () -> putIn(s, id));
		});
		h.put(11121, (s, in) -> job(s, () -> breed(s)));
		h.put(11123, (s, in) -> job(s, () -> leaveRoom(s)));
		// boarding (94)
		h.put(11108, (s, in) -> job(s, () -> s.send(boardList(s, 11108))));
		h.put(11110, (s, in) -> job(s, () -> s.send(boardList(s, 11110))));
		h.put(11109, (s, in) -> {
			in.readByte();
			long id = in.readLong();
			job(s, () -> board(s, id));
		});
		h.put(11111, (s, in) -> {
			long id = in.readLong();
			job(s, () -> takeBack(s, id));
		});
		// pet pool (93)
		Jobs.COMMANDS.put(11104, (s, parts) -> job(s, () -> s.send(poolList(s, pool(s)))));
		h.put(11105, (s, in) -> {
			in.readByte();
			long id = in.readLong();
			job(s, () -> buy(s, id));
		});
		h.put(11106, (s, in) -> job(s, () -> refresh(s)));
		h.put(11107, (s, in) -> {
			long id = in.readLong();
			job(s, () -> detail(s, id, -1));
		});
		// mount (85) and the pet chooser (107)
		Jobs.COMMANDS.put(10546, (s, parts) -> job(s, () -> s.send(mount(mounts.get(s.role.id)))));
		Jobs.COMMANDS.put(11129, (s, parts) -> job(s, () -> chooser(s)));
		// the bag (84): pet list / put a pet into a pet bag, take it out, use pet goods on a pet
		h.put(10231, (s, in) -> {
			int op = in.readByte();
			long id = op == 1 ? in.readLong() : 0, bag = op == 1 ? in.readLong() : 0;
			job(s, () -> {
				if (op == 1)
					shut(s, id, bag);
				else
					s.send(petList(new Payload(10231), carried(s.role.id)));
			});
		});
		h.put(10232, (s, in) -> {
			long bag = in.readLong();
			job(s, () -> release(s, bag));
		});
		h.put(11127, (s, in) -> {
			long goods = in.readLong();
			int grade = in.readByte();
			long id = in.readLong();
			job(s, () -> feed(s, goods, grade, id));
		});
	}

	/** Runs a job for a character in the world, with its starting pets and goods given first. */
	private static void job(Session s, Runnable work) {
		if (s.role == null)
			return;
		synchronized (PetJobs.class) {
			synchronized (s.role) {
				ItemJobs.stock(s);
				give(s);
				work.run();
			}
		}
	}

	/** The first time a character's pets are asked for, it gets two pets and a mount. */
	private static void give(Session s) {
		World.Role r = s.role;
		if (!given.add(r.id))
			return;
		Pet a = newPet(s, r.id, 1, "Thỏ Ngọc", 1, 0, 5, 42);
		a.stats[0] = 7;
		a.stats[2] = 6;
		a.loyalty = 80;
		a.free = 4;
		a.addExp(120);
		a.gear[2] = ItemJobs.goods(s, 2, PET_GEAR + 2, 1606, 0, 1, "Vòng cổ đồngξHạng Quyển PET");
		Pet b = newPet(s, r.id, 1, "Thỏ Xám", 0, 1, 3, 30);
		b.hp = b.maxHp();
		mounts.put(r.id, new Mount(s.world().newId(), "Ngựa Ô", 4201, 3, 120, 150, 40, "Ngựa quen đường, chạy nhanh trên đường bằng."));
	}

	/** Called by ItemJobs.stock: the pet goods a character starts with in its bag. */
	static void stockBag(Session s) {
		List<World.Goods> bag = s.role.bag;
		bag.add(ItemJobs.goods(s, 2, PET_BAG, 1601, 0, 1, BAG_NAME + "ξ" + BAG_TEXT));
		bag.add(ItemJobs.goods(s, 2, PET_FOOD, 1602, 0, 3, "Thức ăn PETξDùng cho PET: độ trung thành +10, hồi đầy thể lực"));
		bag.add(ItemJobs.goods(s, 2, PET_EXP, 1603, 0, 2, "Đan kinh nghiệm PETξDùng cho PET: kinh nghiệm +100"));
		bag.add(ItemJobs.goods(s, 2, PET_GEAR, 1604, 0, 1, "Vuốt sắtξVũ khí PET"));
		bag.add(ItemJobs.goods(s, 2, PET_GEAR + 1, 1605, 1, 1, "Giáp da thúξHộ Giáp PET"));
	}

	private static Pet newPet(Session s, long owner, int kind, String name, int stage, int gender, int level, int rating) {
		Pet p = new Pet(s.world().newId(), kind, name, stage, gender, level, rating);
		p.owner = owner;
		pets.put(p.id, p);
		return p;
	}

	private static List<Pet> owned(long roleId, int where) {
		List<Pet> out = new ArrayList<>();
		for (Pet p : pets.values())
			if (p.owner == roleId && p.where == where)
				out.add(p);
		return out;
	}

	static List<Pet> carried(long roleId) {
		return owned(roleId, CARRIED);
	}

	/** The character's pet in hand with that id, or null. */
	private static Pet mine(Session s, long id) {
		Pet p = pets.get(id);
		return p != null && p.owner == s.role.id && p.where == CARRIED ? p : null;
	}

	/** The pet id of a "6<id>" part; -1 when none was sent. */
	private static long petPart(String[] parts) {
		try {
			return parts.length > 0 && parts[0].length() > 1 ? Jobs.value(parts[0]) : -1;
		} catch (NumberFormatException notAnId) {
			return -1;
		}
	}

	private static String sex(Pet p) {
		return p.gender == 0 ? "Cái" : "Đực";
	}

	private static String where(Pet p) {
		switch (p.where) {
		case BAGGED:
			return "Trong " + BAG_NAME;
		case BOARDED:
			return "Gửi nuôi";
		case OFFERED:
			return "PET Trì, giá " + p.price + " Tiền đồng";
		default:
			return "Mang theo";
		}
	}

	private static Payload petList(Payload p, List<Pet> list) {
		p.writeByte(list.size());
		for (Pet pet : list)
			p.writeLong(pet.id).writeString(pet.name);
		return p;
	}

	private static World.Goods findGoods(World.Role r, long id) {
		return ItemJobs.find(r.bag, id);
	}

	// ---- pet detail and equipment (82) ----

	/** 10101 (PetScreen.onPacket): the pet, its three gear slots; editable only for the owner's pet in hand. */
	static Payload detailOf(Pet p, long viewer) {
		Payload o = new Payload(10101).writeLong(p.id).writeString(p.name).writeByte(p.stage).writeShort(p.model()).writeByte(p.level)
				.writeBool(true).writeByte(p.loyalty).writeByte(p.kind).writeInt(p.hp).writeInt(p.maxHp()).writeInt(p.mp).writeInt(p.maxMp())
				.writeInt(p.exp).writeInt(p.expNext()).writeByte(p.gender);
		StringBuilder info = new StringBuilder("Loại: " + KINDS[p.kind] + "ξĐánh giá: " + p.rating + "ξTuổi thọ: " + p.lifespan + "ξThể lực: " + p.hp + "/"
				+ p.maxHp() + "ξKinh nghiệm: " + p.exp + "/" + p.expNext());
		for (int i = 0; i < STATS.length; i++)
			info.append("ξ").append(STATS[i]).append(": ").append(p.stats[i]);
		o.writeString(info.append("ξTrạng thái: ").append(where(p)).toString());
		for (World.Goods g : p.gear) {
			o.writeBool(g != null);
			if (g != null)
				g.write(o, true);
		}
		List<Pet> inHand = carried(p.owner);
		return o.writeBool(p.owner == viewer && p.where == CARRIED).writeLong(p.owner).writeBool(p.where == CARRIED && inHand.get(0) == p);
	}

	private static void ownFirst(Session s) {
		List<Pet> inHand = carried(s.role.id);
		if (inHand.isEmpty()) {
			s.notice("Bạn không mang theo PET!");
			return;
		}
		s.send(detailOf(inHand.get(0), s.role.id));
	}

	/** 10101 / "S:510101&6<id>" / 11107 (owner -1: anyone's) and 11128 (the pet of that owner). */
	private static void detail(Session s, long id, long owner) {
		Pet p = pets.get(id);
		if (p == null || owner >= 0 && p.owner != owner) {
			s.notice("Không tìm thấy PET.");
			return;
		}
		s.send(detailOf(p, s.role.id));
	}

	/** 10233 (pet, slot 0-2): the bag's pet gear for that slot. */
	private static void gearStock(Session s, long id, int slot) {
		Pet p = mine(s, id);
		if (p == null || slot < 0 || slot > 2) {
			s.notice("Không tìm thấy PET.");
			return;
		}
		if (p.stage == 0) {
			s.notice("PET Dã sinh không thể mặc trang bị.");
			return;
		}
		List<World.Goods> fit = new ArrayList<>();
		for (World.Goods g : s.role.bag)
			if (g.category == 2 && g.subType == PET_GEAR + slot)
				fit.add(g);
		Payload o = new Payload(10233).writeLong(p.id).writeByte(fit.size());
		for (World.Goods g : fit)
			g.write(o, true);
		s.send(o);
	}

	/** 10234 (pet, goods): the gear goes to its slot (by its sub-type); what was there goes back to the bag. */
	private static void wear(Session s, long id, long goodsId) {
		World.Role r = s.role;
		Pet p = mine(s, id);
		World.Goods g = findGoods(r, goodsId);
		if (p == null) {
			s.notice("Không tìm thấy PET.");
			return;
		}
		if (g == null || g.category != 2 || g.subType < PET_GEAR || g.subType > PET_GEAR + 2) {
			s.notice("Vật phẩm này không phải trang bị PET.");
			return;
		}
		if (p.stage == 0) {
			s.notice("PET Dã sinh không thể mặc trang bị.");
			return;
		}
		int slot = g.subType - PET_GEAR;
		World.Goods old = p.gear[slot];
		r.bag.remove(g);
		p.gear[slot] = g;
		if (old != null)
			r.bag.add(old);
		s.send(ItemJobs.partialState(r));
		s.send(detailOf(p, r.id));
	}

	/** 10235 (pet, slot): the gear goes back to the bag. */
	private static void takeOff(Session s, long id, int slot) {
		World.Role r = s.role;
		Pet p = mine(s, id);
		if (p == null || slot < 0 || slot > 2) {
			s.notice("Không tìm thấy PET.");
			return;
		}
		World.Goods g = p.gear[slot];
		if (g == null) {
			s.notice("Ô trang bị này đang trống.");
			return;
		}
		if (!ItemJobs.hasRoom(r, 1)) {
			s.notice("Túi đồ đã đầy.");
			return;
		}
		p.gear[slot] = null;
		r.bag.add(g);
		s.send(ItemJobs.partialState(r));
		s.send(detailOf(p, r.id));
	}

	// ---- attributes and rating (81) ----

	private static String verdict(Pet p) {
		String grade = p.rating >= 60 ? "xuất sắc" : p.rating >= 40 ? "khá" : "bình thường";
		return p.name + " (" + KINDS[p.kind] + ", " + STAGES[p.stage] + ", " + sex(p) + "): đánh giá " + p.rating + ", PET " + grade + ".";
	}

	/** 10100 (allocation) / 10111 (rating): PetScreen4.loadData's layout. */
	static Payload attributesOf(Pet p, long viewer, boolean rating) {
		Payload o = new Payload(rating ? 10111 : 10100).writeLong(p.id).writeString(p.name).writeByte(p.stage).writeShort(p.model())
				.writeByte(Math.min(127, p.rating)).writeBool(p.owner == viewer && p.where == CARRIED).writeByte(p.level).writeByte(p.kind);
		if (rating)
			o.writeInt(p.rating);
		o.writeInt(p.hp).writeInt(p.maxHp()).writeInt(p.mp).writeInt(p.maxMp()).writeInt(p.exp).writeInt(p.expNext()).writeByte(0);
		if (!rating) {
			for (int v : p.stats)
				o.writeInt(v);
			o.writeInt(p.free);
		}
		List<Pet> inHand = carried(p.owner);
		return o.writeString(verdict(p)).writeBool(p.where == CARRIED && inHand.get(0) == p);
	}

	/** "S:510100[&6<id>]" / "S:510111[&6<id>]": the pet (the first in hand when no id is sent). */
	private static void attributes(Session s, long id, boolean rating) {
		Pet p = id < 0 ? null : pets.get(id);
		if (id < 0) {
			List<Pet> inHand = carried(s.role.id);
			p = inHand.isEmpty() ? null : inHand.get(0);
		}
		if (p == null) {
			s.notice(id < 0 ? "Bạn không mang theo PET!" : "Không tìm thấy PET.");
			return;
		}
		s.send(attributesOf(p, s.role.id, rating));
	}

	/** 10109 (pet, five added points): shares out the free points; answered with 10100. */
	private static void allocate(Session s, long id, int[] added) {
		Pet p = mine(s, id);
		if (p == null) {
			s.notice("Không tìm thấy PET.");
			return;
		}
		int sum = 0;
		for (int v : added) {
			if (v < 0) {
				s.notice("Điểm phân phối không hợp lệ.");
				return;
			}
			sum += v;
		}
		if (sum > p.free) {
			s.notice("Điểm tiềm năng không đủ, còn " + p.free + ".");
			return;
		}
		for (int i = 0; i < added.length; i++)
			p.stats[i] += added[i];
		p.free -= sum;
		p.hp = p.maxHp();
		p.mp = p.maxMp();
		s.send(attributesOf(p, s.role.id, false));
		s.notice("Phân phối thành công " + sum + " điểm tiềm năng.");
	}

	// ---- merging (77, mode 0) ----

	private static int mergeCost(Pet main) {
		return 50 * main.level;
	}

	/** The least a sub pet needs: same kind, half the main pet's rating and level. */
	private static String subRefusal(Pet main, Pet sub) {
		if (sub == null || sub == main)
			return "Không tìm thấy PET phụ.";
		if (sub.kind != main.kind)
			return "PET phụ phải cùng loại với PET chính.";
		if (sub.rating < main.rating / 2 || sub.level < Math.max(1, main.level / 2))
			return "PET phụ không đủ yêu cầu.";
		for (World.Goods g : sub.gear)
			if (g != null)
				return "Hãy tháo trang bị của PET phụ trước.";
		return null;
	}

	/** 10114 (main): s8 1, the main pet's look, rating, the cost, level, lifespan, then what the sub pet needs. */
	private static void pickMain(Session s, long id) {
		Pet p = mine(s, id);
		if (p == null) {
			s.send(new Payload(10114).writeByte(0).writeString("Không tìm thấy PET."));
			return;
		}
		s.send(new Payload(10114).writeByte(1).writeShort(p.model()).writeShort(p.rating).writeInt(mergeCost(p)).writeByte(p.level).writeInt(p.lifespan)
				.writeString("").writeShort(p.rating / 2).writeByte(Math.max(1, p.level / 2)).writeInt(1));
	}

	/** 10115 (main, sub): s8 1 and the sub pet, or s8 0 with the reason. */
	private static void pickSub(Session s, long mainId, long subId) {
		Pet main = mine(s, mainId), sub = mine(s, subId);
		String refused = main == null ? "Không tìm thấy PET chính." : subRefusal(main, sub);
		if (refused != null) {
			s.send(new Payload(10115).writeByte(0).writeString(refused));
			return;
		}
		s.send(new Payload(10115).writeByte(1).writeShort(sub.model()).writeShort(sub.rating).writeByte(sub.level).writeInt(sub.lifespan).writeString(""));
	}

	/** 10116 (main, sub): the sub pet is gone, the main pet gains a fifth of its rating and stats; s8 result, str text. */
	private static void merge(Session s, long mainId, long subId) {
		World.Role r = s.role;
		Pet main = mine(s, mainId), sub = mine(s, subId);
		String refused = main == null ? "Không tìm thấy PET chính." : subRefusal(main, sub);
		if (refused == null && r.gold < mergeCost(main))
			refused = "Tiền đồng không đủ, luyện hóa cần " + mergeCost(main) + ".";
		if (refused != null) {
			s.send(new Payload(10116).writeByte(0).writeString(refused));
			return;
		}
		r.gold -= mergeCost(main);
		pets.remove(sub.id);
		int gain = Math.max(1, sub.rating / 5);
		main.rating += gain;
		for (int i = 0; i < main.stats.length; i++)
			main.stats[i] += sub.stats[i] / 5;
		main.lifespan += sub.lifespan / 10;
		main.hp = main.maxHp();
		main.mp = main.maxMp();
		s.send(new Payload(10116).writeByte(1).writeString("Luyện hóa thành công: " + main.name + " đánh giá +" + gain + " (" + main.rating + "), "
				+ sub.name + " đã mất đi."));
	}

	// ---- breeding with the team partner (77, mode 1) ----

	/** The other member of a team of two, or -1 (and the refusal sent). */
	private static long partnerOf(Session s) {
		List<Long> team;
		synchronized (QuestJobs.class) {
			team = QuestJobs.teams.containsKey(s.role.id) ? new ArrayList<>(QuestJobs.teams.get(s.role.id)) : null;
		}
		if (team == null) {
			s.notice("Bạn chưa có tổ đội");
			return -1;
		}
		if (team.size() != 2) {
			s.notice("Tổ đội sinh sản chỉ được có 2 người.");
			return -1;
		}
		return team.get(0) == s.role.id ? team.get(1) : team.get(0);
	}

	/** The partner's session when its breeding screen is open with this character; else null. */
	private static Session partnerRoom(Session s, Room mine) {
		Room theirs = mine == null ? null : rooms.get(mine.partner);
		if (theirs == null || theirs.partner != s.role.id)
			return null;
		Session o = QuestJobs.online(s, mine.partner);
		if (o == null)
			rooms.remove(mine.partner);
		return o;
	}

	private static Payload slot(boolean main, Pet p) {
		Payload o = new Payload(11122).writeBool(main).writeBool(p != null);
		return p == null ? o : o.writeShort(p.model()).writeString(p.name).writeLong(p.id).writeShort(p.rating).writeByte(p.level).writeShort(p.lifespan);
	}

	/** "S:511121": the pets in hand and the partner's role id (11121); the partner's pet, if put in already. */
	private static void openRoom(Session s) {
		long partner = partnerOf(s);
		if (partner < 0)
			return;
		if (QuestJobs.online(s, partner) == null) {
			s.notice("Đồng đội không trực tuyến.");
			return;
		}
		Room room = new Room(partner);
		rooms.put(s.role.id, room);
		s.send(petList(new Payload(11121), carried(s.role.id)).writeLong(partner));
		Room theirs = rooms.get(partner);
		if (partnerRoom(s, room) != null && theirs.petId != 0)
			s.send(slot(false, pets.get(theirs.petId)));
	}

	/** 11122 (pet id, 0 = take it out): the own slot (11122 main), and the partner's other slot. */
	private static void putIn(Session s, long id) {
		Room room = rooms.get(s.role.id);
		if (room == null) {
			s.notice("Bạn chưa mở Sinh sản.");
			return;
		}
		Pet p = null;
		if (id != 0) {
			p = mine(s, id);
			if (p == null) {
				s.notice("Không tìm thấy PET.");
				return;
			}
			if (p.stage == 2) {
				s.notice("Pet đời 2 không thể sinh sản");
				return;
			}
		}
		room.petId = p == null ? 0 : p.id;
		s.send(slot(true, p));
		Session o = partnerRoom(s, room);
		if (o != null)
			o.send(slot(false, p));
	}

	/** 11121 (s8 0): both pets in, same kind, different sexes, neither bred yet: each side gets an Đời 2 young. */
	private static void breed(Session s) {
		Room room = rooms.get(s.role.id);
		if (room == null) {
			s.notice("Bạn chưa mở Sinh sản.");
			return;
		}
		Session o = partnerRoom(s, room);
		Room theirs = o == null ? null : rooms.get(room.partner);
		Pet a = room.petId == 0 ? null : mine(s, room.petId);
		Pet b = theirs == null || theirs.petId == 0 ? null : pets.get(theirs.petId);
		String refused = null;
		if (a == null)
			refused = "Mời thêm pet chính";
		else if (o == null)
			refused = "Đồng đội chưa mở Sinh sản.";
		else if (b == null || b.owner != room.partner || b.where != CARRIED)
			refused = "Đối phương chưa cho PET vào.";
		else if (a.kind != b.kind)
			refused = "Hai PET phải cùng loại.";
		else if (a.gender == b.gender)
			refused = "Hai PET phải có giới tính khác nhau.";
		else if (a.bred || b.bred)
			refused = (a.bred ? a : b).name + " không trong thời kỳ sinh sản.";
		else if (carried(s.role.id).size() >= CARRY_ROOM || carried(room.partner).size() >= CARRY_ROOM)
			refused = "Số PET mang theo đã đầy.";
		if (refused != null) {
			s.notice(refused);
			return;
		}
		a.bred = b.bred = true;
		int rating = (a.rating + b.rating) / 2 + 5;
		Pet mine = newPet(s, s.role.id, a.kind, KINDS[a.kind] + " đời 2", 2, a.gender, 1, rating);
		Pet yours = newPet(s, room.partner, a.kind, KINDS[a.kind] + " đời 2", 2, b.gender, 1, rating);
		rooms.remove(s.role.id);
		rooms.remove(room.partner);
		s.notice("Sinh sản thành công! Nhận được " + mine.name + " (" + sex(mine) + ").");
		o.notice("Sinh sản thành công! Nhận được " + yours.name + " (" + sex(yours) + ").");
		s.send(new Payload(11123));
		o.send(new Payload(11123));
	}

	/** 11123: leaves the breeding screen (11123 back); the partner's other slot is emptied. */
	private static void leaveRoom(Session s) {
		Room room = rooms.get(s.role.id);
		Session o = partnerRoom(s, room);
		rooms.remove(s.role.id);
		s.send(new Payload(11123));
		if (o != null) {
			o.send(slot(false, null));
			o.notice(s.role.name + " đã rời khỏi Sinh sản.");
		}
	}

	// ---- boarding (94) ----

	private static int boardedMinutes(Pet p) {
		return (int) ((System.currentTimeMillis() - p.boardedAt) / 60000);
	}

	/** 11108 (pets in hand, "gửi nuôi") / 11110 (boarded pets, "Lấy lại"): s8 n {long id, str name, s8 level, str state}. */
	private static Payload boardList(Session s, int opcode) {
		List<Pet> list = owned(s.role.id, opcode == 11108 ? CARRIED : BOARDED);
		Payload o = new Payload(opcode).writeByte(list.size());
		for (Pet p : list)
			o.writeLong(p.id).writeString(p.name).writeByte(p.level).writeString(p.where == BOARDED ? "Đã gửi " + boardedMinutes(p) + " phút" : "Mang theo");
		return o;
	}

	/** 11109 (0, pet): the pet is boarded; answered with the list of pets in hand again. */
	private static void board(Session s, long id) {
		Pet p = mine(s, id);
		if (p == null) {
			s.notice("Không tìm thấy PET.");
			return;
		}
		if (owned(s.role.id, BOARDED).size() >= BOARD_ROOM) {
			s.notice("Kho PET đã đầy.");
			return;
		}
		p.where = BOARDED;
		p.boardedAt = System.currentTimeMillis();
		s.send(boardList(s, 11108));
		s.notice("Đã gửi nuôi " + p.name + ", mỗi phút được 10 kinh nghiệm.");
	}

	/** 11111 (pet): back in hand with 10 experience a minute boarded; answered with the boarded list again. */
	private static void takeBack(Session s, long id) {
		Pet p = pets.get(id);
		if (p == null || p.owner != s.role.id || p.where != BOARDED) {
			s.notice("Không tìm thấy PET.");
			return;
		}
		if (carried(s.role.id).size() >= CARRY_ROOM) {
			s.notice("Số PET mang theo đã đầy.");
			return;
		}
		int gain = 10 * boardedMinutes(p);
		int levels = p.addExp(gain);
		p.where = CARRIED;
		s.send(boardList(s, 11110));
		s.notice("Đã lấy lại " + p.name + ", nhận " + gain + " kinh nghiệm" + (levels > 0 ? ", lên cấp " + p.level : "") + ".");
	}

	// ---- pet pool (93) ----

	/** The character's pool, renewed with new offers once its time is up. */
	private static Pool pool(Session s) {
		Pool pool = pools.get(s.role.id);
		if (pool == null)
			pools.put(s.role.id, pool = new Pool());
		if (System.currentTimeMillis() >= pool.renews)
			renew(s, pool);
		return pool;
	}

	private static void renew(Session s, Pool pool) {
		for (Pet p : pool.offers)
			pets.remove(p.id);
		pool.offers.clear();
		for (int i = 0; i < POOL_SIZE; i++) {
			int n = pool.round * POOL_SIZE + i;
			int kind = n % 3 + 1, level = 1 + n % 5 * 2;
			Pet p = newPet(s, 0, kind, KINDS[kind] + " con", i % 2, n / 3 % 2, level, 28 + n * 7 % 30);
			p.where = OFFERED;
			p.price = 100 + 40 * level + 5 * p.rating;
			pool.offers.add(p);
		}
		pool.round++;
		pool.renews = System.currentTimeMillis() + POOL_MS;
	}

	/** 11104: ms until the pool renews, s8 n {long id, str "nameξ...ξGiá"}, s32 gold, s32 coins. */
	private static Payload poolList(Session s, Pool pool) {
		Payload o = new Payload(11104).writeInt((int) Math.max(0, pool.renews - System.currentTimeMillis())).writeByte(pool.offers.size());
		for (Pet p : pool.offers)
			o.writeLong(p.id).writeString(p.name + " (" + sex(p) + ", " + STAGES[p.stage] + ")ξlv:" + p.level + "  Đánh giá:" + p.rating + "ξGiá: " + p.price
					+ " Tiền đồng");
		return o.writeInt(s.role.gold).writeInt(s.role.coins);
	}

	/** 11105 (0, offer): the pet joins the character for its price in copper; answered with 11104. */
	private static void buy(Session s, long id) {
		Pool pool = pool(s);
		Pet p = pets.get(id);
		if (p == null || !pool.offers.contains(p)) {
			s.notice("PET này không còn trong PET Trì.");
			s.send(poolList(s, pool));
			return;
		}
		if (s.role.gold < p.price) {
			s.notice("Tiền đồng không đủ.");
			return;
		}
		if (carried(s.role.id).size() >= CARRY_ROOM) {
			s.notice("Số PET mang theo đã đầy.");
			return;
		}
		s.role.gold -= p.price;
		pool.offers.remove(p);
		p.owner = s.role.id;
		p.where = CARRIED;
		s.send(poolList(s, pool));
		s.notice("Mua thành công " + p.name + ", tốn " + p.price + " Tiền đồng.");
	}

	/** 11106 (0): new offers at once for REFRESH_COST copper; answered with 11104. */
	private static void refresh(Session s) {
		Pool pool = pool(s);
		if (s.role.gold < REFRESH_COST) {
			s.notice("Tiền đồng không đủ, làm mới cần " + REFRESH_COST + ".");
			return;
		}
		s.role.gold -= REFRESH_COST;
		renew(s, pool);
		s.send(poolList(s, pool));
		s.notice("Đã làm mới PET Trì, tốn " + REFRESH_COST + " Tiền đồng.");
	}

	// ---- mount (85) and the pet chooser (107) ----

	/** 10546 (PetScreen5.onPacket): long id, s16 look, s8 sequence, str name, s32 hp, s32 max, s8 level, s32 exp, s32, str text. */
	static Payload mount(Mount m) {
		return new Payload(10546).writeLong(m.id).writeShort(m.model).writeByte(0).writeString(m.name).writeInt(m.hp).writeInt(m.maxHp).writeByte(m.level)
				.writeInt(m.exp).writeInt(100 * m.level).writeString(m.text);
	}

	/**
	 * "S:511129" (main menu "PET" / "Chọn PET"): the pets in hand as "owner@pet" (Dialog.confirmPurchase splits at '@'),
	 * s8 stage (2 takes colour 7). The chooser's pick goes to the scene under it (its event 25), which the main menu
	 * does not take: 10003 {20} first puts the player back on the map, whose pick "Kiểm tra" asks 10101.
	 */
	private static void chooser(Session s) {
		List<Pet> inHand = carried(s.role.id);
		if (inHand.isEmpty()) {
			s.notice("Bạn không mang theo PET!");
			return;
		}
		s.send(new Payload(10003).writeShort(20));
		Payload o = new Payload(11129).writeByte(inHand.size());
		for (Pet p : inHand)
			o.writeLong(p.id).writeString(s.role.name + "@" + p.name).writeByte(p.stage);
		s.send(o);
	}

	// ---- the bag's pet requests (84) ----

	/** 10231 (1, pet, pet bag): the pet goes into the empty pet bag (its state 1); answered with the bag (10226). */
	private static void shut(Session s, long id, long bagId) {
		World.Role r = s.role;
		World.Goods bag = findGoods(r, bagId);
		Pet p = mine(s, id);
		if (bag == null || bag.category != 2 || bag.subType != PET_BAG) {
			s.notice("Không tìm thấy " + BAG_NAME + ".");
			return;
		}
		if (bag.state != 0) {
			s.notice("Túi càn khôn có PET không thể thêm.");
			return;
		}
		if (p == null) {
			s.notice("Không tìm thấy PET.");
			return;
		}
		p.where = BAGGED;
		p.bagId = bag.id;
		bag.state = 1;
		bag.name = BAG_NAME + "ξĐang chứa: " + p.name + " lv" + p.level;
		s.send(ItemJobs.partialState(r));
		s.notice("Đã nhốt " + p.name + " vào " + BAG_NAME + ".");
	}

	/** 10232 (pet bag): the pet in it comes back in hand; answered with the bag (10226). */
	private static void release(Session s, long bagId) {
		World.Role r = s.role;
		World.Goods bag = findGoods(r, bagId);
		Pet p = null;
		for (Pet o : owned(r.id, BAGGED))
			if (o.bagId == bagId)
				p = o;
		if (bag == null || p == null) {
			s.notice(BAG_NAME + " này không có PET.");
			return;
		}
		if (carried(r.id).size() >= CARRY_ROOM) {
			s.notice("Số PET mang theo đã đầy.");
			return;
		}
		p.where = CARRIED;
		p.bagId = 0;
		bag.state = 0;
		bag.name = BAG_NAME + "ξ" + BAG_TEXT;
		s.send(ItemJobs.partialState(r));
		s.notice(p.name + " đã ra khỏi " + BAG_NAME + ".");
	}

	/** 11127 (goods, its grade, pet, true): pet food or an experience pill on a pet in hand; answered with the bag (10226). */
	private static void feed(Session s, long goodsId, int grade, long id) {
		World.Role r = s.role;
		World.Goods g = findGoods(r, goodsId);
		Pet p = mine(s, id);
		if (g == null || g.subType != grade) {
			s.notice("Không tìm thấy vật phẩm.");
			return;
		}
		if (p == null) {
			s.notice("Không tìm thấy PET.");
			return;
		}
		String done;
		if (g.category == 2 && g.subType == PET_FOOD) {
			if (p.loyalty >= 100 && p.hp >= p.maxHp()) {
				s.notice("Độ trung thành của " + p.name + " đã đầy.");
				return;
			}
			p.loyalty = Math.min(100, p.loyalty + 10);
			p.hp = p.maxHp();
			done = p.name + ": độ trung thành " + p.loyalty + ", thể lực đầy.";
		} else if (g.category == 2 && g.subType == PET_EXP) {
			if (p.level >= MAX_LEVEL) {
				s.notice(p.name + " đã đạt cấp tối đa.");
				return;
			}
			int levels = p.addExp(100);
			done = p.name + " nhận 100 kinh nghiệm" + (levels > 0 ? ", lên cấp " + p.level : "") + ".";
		} else {
			s.notice("Vật phẩm này không thể dùng cho PET.");
			return;
		}
		if (--g.count <= 0)
			r.bag.remove(g);
		s.send(ItemJobs.partialState(r));
		s.notice(done);
	}

	// used by BattleJobs: the pets in hand (the starting pets given first, as job() does) and a monster caught in battle
	static List<Pet> inHand(Session s) {
		synchronized (PetJobs.class) {
			synchronized (s.role) {
				ItemJobs.stock(s);
				give(s);
				return carried(s.role.id);
			}
		}
	}

	static Pet caught(Session s, int kind, String name, int level) {
		synchronized (PetJobs.class) {
			return newPet(s, s.role.id, kind, name, 0, 0, level, 20);
		}
	}
}
