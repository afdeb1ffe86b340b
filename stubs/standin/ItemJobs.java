/*
 * Part of the stand-in game server (a plain replacement for the game's server, which is not rebuilt):
 * the item jobs — the bag (scene 84) and the item bags opened from it (Backpack 38), gem removal
 * (EquipScreen 62), production (ProductionPage 67, recipe page 68), item lock (SecureItemScreen 70)
 * and its password (PasswordScreen 69), the bank (TransferScreen 66), the warehouse (InventoryScreen4 65), the
 * claimable items (InventoryScreen2 64, "S:510264") and gathering (ItemCollectScreen 76) at the gathering points,
 * class-4 actors on the maps (10240 + 10021 + 10029, sent to the player's own view once its map is loaded, 10142,
 * or entered, 10202).
 * The bag, equipment, warehouse and money are World.Role's; item bags, sockets, lock passwords, what is left
 * to claim and who is gathering where are kept here.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ItemJobs {
	static final int BAG_ROOM = 40, WAREHOUSE_ROOM = 24, BANK_MAX = 9999999, GEM_COST = 50, RECIPES_PER_PAGE = 2;
	// sub-types of category 2 (the client offers "Sử dụng" for 1 and 4, "Mở" for 7, and neither for 3, 8, 9)
	static final int HP_POTION = 1, MATERIAL = 3, MP_POTION = 4, ITEM_BAG = 7, GEM_CHARM = 8, GEM = 9;

	/** An item bag (category 2, sub-type 7) and what it holds. */
	static class Box {
		int room = 6;
		final List<World.Goods> items = new ArrayList<>();
	}

	/** A socket of an equipment: status 2 holds a gem, 1 is empty, 0 is not drilled. */
	static class Socket {
		final int position;
		int status;
		String text, gem;

		Socket(int position, int status, String text, String gem) {
			this.position = position;
			this.status = status;
			this.text = text;
			this.gem = gem;
		}
	}

	/** A production recipe: so many of one material and some copper give one product. */
	static class Recipe {
		final int id, kind, need, cost, category, subType, icon;
		final String material, product;

		Recipe(int id, int kind, String material, int need, int cost, int category, int subType, int icon, String product) {
			this.id = id;
			this.kind = kind;
			this.material = material;
			this.need = need;
			this.cost = cost;
			this.category = category;
			this.subType = subType;
			this.icon = icon;
			this.product = product;
		}
	}

	static final String[] KINDS = { "", "Rèn đúcξChế tạo vũ khí và trang bị", "Pha chếξPha chế thuốc" };
	static final Recipe[] RECIPES = {
			new Recipe(201, 1, "Quặng sắt", 3, 100, 1, 4, 1101, "Kiếm sắtξTấn công +5"),
			new Recipe(202, 1, "Quặng sắt", 2, 80, 1, 1, 1102, "Mũ sắtξPhòng thủ +3"),
			new Recipe(203, 1, "Quặng sắt", 1, 50, 2, GEM_CHARM, 1401, "Bùa gỡ bảo thạchξDùng để gỡ bảo thạch khỏi trang bị"),
			new Recipe(101, 2, "Thảo dược", 2, 20, 2, HP_POTION, 1001, "Bình máuξSử dụng có thể hồi phục sức khỏe  80 điểm"),
			new Recipe(102, 2, "Thảo dược", 2, 30, 2, MP_POTION, 1002, "Bình pháp lựcξSử dụng có thể hồi phục pháp lực 50 điểm") };

	/** Goods a character can claim (scene 64): for so many days yet, so many times, each for some copper. */
	static class Claim {
		final World.Goods goods;
		final String intro;
		final int days, cost;
		int times;

		Claim(World.Goods goods, String intro, int days, int times, int cost) {
			this.goods = goods;
			this.intro = intro;
			this.days = days;
			this.times = times;
			this.cost = cost;
		}
	}

	/** The one option of a claim (10265's option list, sent back in 10266). */
	static final int CLAIM = 1;

	/** A gathering point, a class-4 actor on a map: one gathers within range tiles of it, for millis, and gets one of the material. */
	static class Point {
		final short actorId;
		final int mapId, look, tileX, tileY, range, millis, icon;
		final String name, material;

		Point(int actorId, int mapId, String name, int look, int tileX, int tileY, int range, int millis, String material, int icon) {
			this.actorId = (short) actorId;
			this.mapId = mapId;
			this.name = name;
			this.look = look;
			this.tileX = tileX;
			this.tileY = tileY;
			this.range = range;
			this.millis = millis;
			this.material = material;
			this.icon = icon;
		}
	}

	static final Point[] POINTS = { new Point(20101, 1, "Bụi thảo dược", 4002, 3, 5, 1, 3000, "Thảo dượcξNguyên liệu pha chế", 1301) };

	static final Map<Long, Box> boxes = new ConcurrentHashMap<>();
	static final Map<Long, Socket[]> sockets = new ConcurrentHashMap<>();
	/** The item-lock password of each character, by role id. */
	static final Map<Long, String> lockPasswords = new ConcurrentHashMap<>();
	private static final Set<Long> stocked = ConcurrentHashMap.newKeySet();
	static final Map<Long, List<Claim>> claims = new ConcurrentHashMap<>();
	/** The point each character was let gather at (10245), by role id, until 10246. */
	static final Map<Long, Point> gathering = new ConcurrentHashMap<>();

	static void register(Map<Integer, Jobs.Handler> h) {
		// the bag (key 6 / "Túi đồ" sends S:510220); the full state opens scene 84
		Jobs.COMMANDS.put(10220, (s, parts) -> job(s, () -> s.send(fullState(s.role))));
		h.put(10221, (s, in) -> {
			long id = in.readLong();
			if (in.readByte() == 6)
				in.readLong();
			job(s, () -> use(s, id));
		});
		h.put(10223, (s, in) -> {
			long id = in.readLong();
			job(s, () -> equip(s, id));
		});
		h.put(10225, (s, in) -> {
			int slot = in.readByte();
			job(s, () -> unequip(s, slot));
		});
		h.put(10227, (s, in) -> {
			long id = in.readLong();
			job(s, () -> drop(s, id));
		});
		h.put(10229, (s, in) -> {
			long id = in.readLong(), to = in.readLong();
			job(s, () -> move(s, id, to));
		});
		h.put(10230, (s, in) -> {
			in.readByte(); // where it is opened from (0 bag/warehouse/shop, 1 and 2 trade): the same answer
			long id = in.readLong();
			job(s, () -> openBox(s, id));
		});
		// gem removal (scene 62)
		Jobs.COMMANDS.put(10404, (s, parts) -> job(s, () -> s.send(gemLists(s.role))));
		h.put(10406, (s, in) -> {
			long equip = in.readLong();
			int position = in.readByte();
			long charm = in.readLong();
			job(s, () -> removeGem(s, equip, position, charm, false));
		});
		h.put(10405, (s, in) -> {
			long equip = in.readLong();
			int position = in.readByte();
			long charm = in.readLong();
			job(s, () -> removeGem(s, equip, position, charm, true));
		});
		// production (scenes 67 and 68; ProductionPage sends S:510420 itself)
		Jobs.COMMANDS.put(10420, (s, parts) -> job(s, () -> s.send(kinds())));
		h.put(10421, (s, in) -> {
			int kind = in.readByte(), page = in.readByte();
			job(s, () -> recipePage(s, kind, page));
		});
		h.put(10422, (s, in) -> {
			int id = in.readShort();
			job(s, () -> recipe(s, id));
		});
		h.put(10423, (s, in) -> {
			int id = in.readShort();
			job(s, () -> craft(s, id));
		});
		// item lock (scene 70) and its password (scene 69)
		Jobs.COMMANDS.put(10440, (s, parts) -> job(s, () -> s.send(lockList(s.role))));
		h.put(10445, (s, in) -> {
			int kind = in.readByte(), op = in.readByte();
			long id = in.readLong();
			String password = in.readString();
			job(s, () -> lock(s, kind, op, id, password));
		});
		Jobs.COMMANDS.put(10442, (s, parts) -> job(s, () -> s.send(new Payload(10442).writeBool(lockPasswords.containsKey(s.role.id)))));
		h.put(10444, (s, in) -> {
			String old = in.readString(), set = in.readString();
			job(s, () -> setPassword(s, old, set));
		});
		// bank (scene 66)
		h.put(10360, (s, in) -> job(s, () -> s.send(balances(s.role))));
		h.put(10361, (s, in) -> {
			boolean deposit = in.readBool();
			int amount = in.readInt();
			job(s, () -> bank(s, deposit, amount));
		});
		// warehouse (scene 65)
		h.put(10362, (s, in) -> job(s, () -> s.send(warehouse(s.role))));
		h.put(10363, (s, in) -> {
			boolean put = in.readBool();
			long id = in.readLong();
			int amount = in.readByte();
			job(s, () -> store(s, put, id, amount));
		});
		// claimable items (scene 64): "S:510264" and the screen's 10264 list them, 10265 shows one, 10266 claims it
		Jobs.COMMANDS.put(10264, (s, parts) -> job(s, () -> s.send(claimList(s))));
		h.put(10264, (s, in) -> job(s, () -> s.send(claimList(s))));
		h.put(10265, (s, in) -> {
			in.readByte(); // 1 from the list
			long id = in.readLong();
			job(s, () -> claimDetail(s, id));
		});
		h.put(10266, (s, in) -> {
			in.readByte();
			long id = in.readLong();
			int option = in.readShort();
			job(s, () -> claim(s, id, option));
		});
		// gathering (scene 76): 10245 at a point in range opens the bar, 10246 when it is full gives the material
		h.put(10245, (s, in) -> {
			int actorId = in.readShort();
			job(s, () -> startGathering(s, actorId));
		});
		h.put(10246, (s, in) -> {
			int actorId = in.readShort();
			job(s, () -> gather(s, actorId));
		});
	}

	/** Runs a job for a character in the world, with its starting items given first. */
	private static void job(Session s, Runnable work) {
		if (s.role == null)
			return;
		synchronized (s.role) {
			stock(s);
			work.run();
		}
	}

	/** The first time a character's items are asked for, it gets a few to start with. */
	static void stock(Session s) {
		World.Role r = s.role;
		if (!stocked.add(r.id))
			return;
		r.bag.add(goods(s, 2, HP_POTION, 1001, 0, 5, "Bình máuξSử dụng có thể hồi phục sức khỏe  80 điểm"));
		World.Goods sword = goods(s, 1, 4, 1101, 1, 1, "Kiếm sắtξTấn công +5");
		sockets.put(sword.id, new Socket[] { new Socket(1, 2, "Hồng ngọc: Tấn công +3", "Hồng ngọcξTấn công +3"),
				new Socket(2, 1, "Lỗ trống", null), new Socket(3, 0, "Chưa đục lỗ", null) });
		r.bag.add(sword);
		World.Goods bag = goods(s, 2, ITEM_BAG, 1201, 0, 1, "Túi vảiξTúi đồ chứa 6 ô");
		Box box = new Box();
		box.items.add(goods(s, 2, MATERIAL, 1302, 0, 3, "Quặng sắtξNguyên liệu rèn đúc"));
		boxes.put(bag.id, box);
		bag.state = 1;
		r.bag.add(bag);
		r.bag.add(goods(s, 2, GEM_CHARM, 1401, 0, 2, "Bùa gỡ bảo thạchξDùng để gỡ bảo thạch khỏi trang bị"));
		r.bag.add(goods(s, 2, MATERIAL, 1301, 0, 4, "Thảo dượcξNguyên liệu pha chế"));
		PetJobs.stockBag(s); // used by PetJobs: the pet goods (pet bag, pet food, pet gear) start in the bag too
	}

	static World.Goods goods(Session s, int category, int subType, int icon, int tier, int count, String name) {
		World.Goods g = new World.Goods(s.world().newId(), name, icon, count, 0);
		g.category = category;
		g.subType = subType;
		g.tier = tier;
		return g;
	}

	private static World.Goods copy(Session s, World.Goods g, int count) {
		World.Goods c = goods(s, g.category, g.subType, g.icon, g.tier, count, g.name);
		c.bound = g.bound;
		c.locked = g.locked;
		return c;
	}

	/** The name before its description ("Bình máuξ..." -> "Bình máu"). */
	static String plainName(World.Goods g) {
		int cut = g.name.indexOf('ξ');
		return cut < 0 ? g.name : g.name.substring(0, cut);
	}

	static World.Goods find(List<World.Goods> list, long id) {
		for (World.Goods g : list)
			if (g.id == id)
				return g;
		return null;
	}

	/** The item bag in the character's bag that holds the item, or null. */
	private static Box boxHolding(World.Role r, long id) {
		for (World.Goods g : r.bag) {
			Box box = g.subType == ITEM_BAG ? boxes.get(g.id) : null;
			if (box != null && find(box.items, id) != null)
				return box;
		}
		return null;
	}

	/** The bag, or the item bag, that holds the item; null if neither does. */
	private static List<World.Goods> holder(World.Role r, long id) {
		if (find(r.bag, id) != null)
			return r.bag;
		Box box = boxHolding(r, id);
		return box == null ? null : box.items;
	}

	private static void markBoxes(World.Role r) {
		for (World.Goods g : r.bag) {
			Box box = g.subType == ITEM_BAG ? boxes.get(g.id) : null;
			if (box != null)
				g.state = box.items.isEmpty() ? 0 : 1;
		}
	}

	/** A stack the goods can join: same name, icon and kind, and not equipment or an item bag. */
	private static World.Goods stackFor(List<World.Goods> list, World.Goods g) {
		if (g.category == 1 || g.subType == ITEM_BAG)
			return null;
		for (World.Goods o : list)
			if (o != g && o.name.equals(g.name) && o.icon == g.icon && o.category == g.category && o.subType == g.subType && o.count + g.count <= 99)
				return o;
		return null;
	}

	private static World.Goods equippedAt(World.Role r, int slot) {
		for (World.Goods g : r.equipped)
			if (g.subType == slot)
				return g;
		return null;
	}

	/** The bag tab (EventHub.gradeTable {2, 1, 2, 3, 4}) the client files the goods under: item bags in 0. */
	private static int tab(World.Goods g) {
		if (g.category == 2 && g.subType == ITEM_BAG)
			return 0;
		return g.category == 1 || g.category == 3 || g.category == 4 ? g.category : 2;
	}

	private static List<World.Goods> inTab(List<World.Goods> list, int tab) {
		List<World.Goods> out = new ArrayList<>();
		for (World.Goods g : list)
			if (tab(g) == tab)
				out.add(g);
		return out;
	}

	private static Payload stats(World.Role r) {
		return new Payload(10030).writeShort(r.hp).writeShort(r.maxHp).writeShort(r.mp).writeShort(r.maxMp).writeLong(r.atk).writeLong(r.def)
				.writeByte(r.level);
	}

	// ---- the bag ----

	/** 10220 (EventHub.readFullState): 12 equipment slots, the bag in five tabs, no pet slots. */
	static Payload fullState(World.Role r) {
		Payload p = new Payload(10220).writeByte(12);
		for (int slot = 1; slot <= 12; slot++) {
			World.Goods g = equippedAt(r, slot);
			p.writeBool(g != null);
			if (g != null)
				p.writeLong(g.id).writeShort(g.icon).writeString(g.name).writeByte(g.tier).writeByte(g.state);
		}
		p.writeByte(BAG_ROOM);
		for (int tab = 0; tab < 5; tab++) {
			List<World.Goods> items = inTab(r.bag, tab);
			p.writeByte(items.size());
			for (World.Goods g : items)
				g.write(p, true);
		}
		return p.writeByte(0);
	}

	/** 10226 (EventHub.readPartialState): the bag again, item bags first, in the order of fullState. */
	static Payload partialState(World.Role r) {
		Payload p = new Payload(10226).writeByte(BAG_ROOM);
		List<World.Goods> bags = inTab(r.bag, 0);
		p.writeByte(bags.size());
		for (World.Goods g : bags)
			p.writeLong(g.id).writeByte(g.count).writeShort(g.icon).writeString(g.name).writeByte(g.tier).writeByte(g.category);
		List<World.Goods> rest = new ArrayList<>();
		for (int tab = 1; tab < 5; tab++)
			rest.addAll(inTab(r.bag, tab));
		p.writeByte(rest.size());
		for (World.Goods g : rest)
			p.writeLong(g.id).writeByte(g.count).writeShort(g.icon).writeString(g.name).writeByte(g.tier).writeByte(g.category)
					.writeByte(g.subType).writeByte(g.state).writeBool(g.bound).writeBool(g.locked);
		return p;
	}

	/** 10221: a potion heals; other goods refuse. The client waits on 10226. */
	private static void use(Session s, long id) {
		World.Role r = s.role;
		List<World.Goods> from = holder(r, id);
		World.Goods g = from == null ? null : find(from, id);
		if (g == null) {
			s.notice("Không tìm thấy vật phẩm.");
			return;
		}
		if (g.category != 2 || g.subType != HP_POTION && g.subType != MP_POTION) {
			s.notice("Vật phẩm này không thể sử dụng.");
			return;
		}
		if (g.subType == HP_POTION ? r.hp >= r.maxHp : r.mp >= r.maxMp) {
			s.notice(g.subType == HP_POTION ? "Sức khỏe đã đầy." : "Pháp lực đã đầy.");
			return;
		}
		if (g.subType == HP_POTION)
			r.hp = Math.min(r.maxHp, r.hp + 80);
		else
			r.mp = Math.min(r.maxMp, r.mp + 50);
		g.count--;
		if (g.count <= 0)
			from.remove(g);
		if (from != r.bag) // in an open item bag (Backpack): its own list is updated
			s.send(g.count > 0 ? new Payload(10222).writeByte(4).writeLong(g.id).writeByte(g.count) : new Payload(10222).writeByte(6).writeLong(g.id));
		markBoxes(r);
		s.send(stats(r));
		s.send(partialState(r));
	}

	/** 10223: equipment goes to its slot (its sub-type); what was there goes where it came from. */
	private static void equip(Session s, long id) {
		World.Role r = s.role;
		List<World.Goods> from = holder(r, id);
		World.Goods g = from == null ? null : find(from, id);
		if (g == null) {
			s.notice("Không tìm thấy vật phẩm.");
			return;
		}
		if (g.category != 1 || g.subType < 1 || g.subType > 12) {
			s.notice("Vật phẩm này không thể trang bị.");
			return;
		}
		World.Goods old = equippedAt(r, g.subType);
		from.remove(g);
		r.equipped.add(g);
		if (old != null) {
			r.equipped.remove(old);
			from.add(old);
		}
		s.send(new Payload(10222).writeByte(0).writeByte(g.subType).writeLong(g.id));
		s.send(new Payload(10223));
	}

	/** 10225: the equipment in the slot goes back to the bag, if there is room. */
	private static void unequip(Session s, int slot) {
		World.Role r = s.role;
		World.Goods g = equippedAt(r, slot);
		if (g == null) {
			s.notice("Ô trang bị này đang trống.");
			return;
		}
		if (r.bag.size() >= BAG_ROOM) {
			s.notice("Túi đồ đã đầy.");
			return;
		}
		r.equipped.remove(g);
		r.bag.add(g);
		s.send(new Payload(10222).writeByte(1).writeByte(slot));
		s.send(new Payload(10225));
	}

	/** 10227: throw away goods from the bag, an item bag or the warehouse; locked goods stay. */
	private static void drop(Session s, long id) {
		World.Role r = s.role;
		List<World.Goods> from = holder(r, id);
		if (from == null && find(r.warehouse, id) != null)
			from = r.warehouse;
		World.Goods g = from == null ? null : find(from, id);
		if (g == null) {
			s.notice("Không tìm thấy vật phẩm.");
			return;
		}
		if (g.locked) {
			s.notice("Vật phẩm đã khóa không thể vứt bỏ.");
			return;
		}
		from.remove(g);
		boxes.remove(g.id);
		sockets.remove(g.id);
		markBoxes(r);
		if (from == r.warehouse) {
			s.send(new Payload(10364).writeByte(2).writeByte(0).writeLong(id));
			return;
		}
		if (from != r.bag)
			s.send(new Payload(10222).writeByte(6).writeLong(id));
		s.send(partialState(r));
	}

	/** 10229: move goods into an item bag (to = its id) or back into the bag (to = 0). */
	private static void move(Session s, long id, long to) {
		World.Role r = s.role;
		List<World.Goods> from = holder(r, id);
		World.Goods g = from == null ? null : find(from, id);
		if (g == null) {
			s.notice("Không tìm thấy vật phẩm.");
			return;
		}
		List<World.Goods> into;
		int room;
		if (to == 0) {
			into = r.bag;
			room = BAG_ROOM;
		} else {
			World.Goods target = find(r.bag, to);
			Box box = target != null && target.subType == ITEM_BAG ? boxes.get(to) : null;
			if (box == null) {
				s.notice("Túi đồ không có Túi đồ.");
				return;
			}
			if (g.subType == ITEM_BAG && g.category == 2) {
				s.notice("Không thể bỏ Túi đồ vào Túi đồ.");
				return;
			}
			into = box.items;
			room = box.room;
		}
		if (into == from) {
			s.notice("Vật phẩm đã ở trong túi này.");
			return;
		}
		if (into.size() >= room) {
			s.notice("Túi đồ đã đầy.");
			return;
		}
		from.remove(g);
		into.add(g);
		markBoxes(r);
		s.send(partialState(r));
	}

	/** 10230 (EventHub.readWarehouse): what an item bag holds, by category 1-4, and its term. */
	private static void openBox(Session s, long id) {
		World.Role r = s.role;
		World.Goods g = find(r.bag, id);
		Box box = g != null && g.subType == ITEM_BAG ? boxes.get(id) : null;
		if (box == null) {
			s.notice("Vật phẩm này không phải Túi đồ.");
			return;
		}
		Payload p = new Payload(10230).writeLong(id).writeByte(box.room);
		for (int tab = 1; tab < 5; tab++) {
			List<World.Goods> items = inTab(box.items, tab);
			p.writeByte(items.size());
			for (World.Goods o : items)
				o.write(p, true);
		}
		s.send(p.writeString("Vĩnh viễn"));
	}

	// ---- gem removal ----

	/** 10404: equipment in the bag that has sockets (slot 0 list), then the removal charms (slot 1 list). */
	static Payload gemLists(World.Role r) {
		List<World.Goods> equipment = new ArrayList<>(), charms = new ArrayList<>();
		for (World.Goods g : r.bag)
			if (g.category == 1 && sockets.containsKey(g.id))
				equipment.add(g);
			else if (g.category == 2 && g.subType == GEM_CHARM)
				charms.add(g);
		Payload p = new Payload(10404).writeByte(equipment.size());
		for (World.Goods g : equipment) {
			gemRecord(p, g);
			for (Socket k : sockets.get(g.id))
				p.writeByte(k.position).writeByte(k.status).writeString(k.text);
		}
		p.writeByte(charms.size());
		for (World.Goods g : charms)
			gemRecord(p, g);
		return p;
	}

	private static void gemRecord(Payload p, World.Goods g) {
		p.writeLong(g.id).writeString(g.name).writeByte(g.count).writeShort(g.icon).writeString(g.name).writeByte(g.tier).writeByte(g.subType)
				.writeByte(g.state);
	}

	/** 10406 asks the cost (s32 cost, s8); 10405 takes the gem out into the bag, for one charm and the copper. */
	private static void removeGem(Session s, long equipId, int position, long charmId, boolean execute) {
		World.Role r = s.role;
		World.Goods equip = find(r.bag, equipId), charm = find(r.bag, charmId);
		Socket[] all = equip == null ? null : sockets.get(equipId);
		Socket socket = null;
		if (all != null)
			for (Socket k : all)
				if (k.position == position)
					socket = k;
		if (socket == null || socket.status != 2) {
			s.notice("Hãy chọn vị trí gỡ");
			return;
		}
		if (charm == null || charm.category != 2 || charm.subType != GEM_CHARM) {
			s.notice("Hãy cho vào Bùa Gỡ");
			return;
		}
		if (!execute) {
			s.send(new Payload(10406).writeInt(GEM_COST).writeByte(0));
			return;
		}
		if (r.gold < GEM_COST) {
			s.notice("Tiền đồng không đủ, cần " + GEM_COST + ".");
			return;
		}
		if (r.bag.size() - (charm.count == 1 ? 1 : 0) >= BAG_ROOM) {
			s.notice("Túi đồ đã đầy.");
			return;
		}
		r.gold -= GEM_COST;
		if (--charm.count <= 0)
			r.bag.remove(charm);
		r.bag.add(goods(s, 2, GEM, 1501, 1, 1, socket.gem));
		socket.status = 1;
		socket.text = "Lỗ trống";
		socket.gem = null;
		Payload p = new Payload(10405).writeLong(equipId);
		for (Socket k : all)
			p.writeByte(k.position).writeByte(k.status).writeString(k.text);
		s.send(p);
	}

	// ---- production ----

	/** 10420: the kinds of production. */
	static Payload kinds() {
		Payload p = new Payload(10420).writeByte(KINDS.length - 1);
		for (int kind = 1; kind < KINDS.length; kind++)
			p.writeByte(kind).writeString(KINDS[kind]);
		return p;
	}

	private static List<Recipe> recipesOf(int kind) {
		List<Recipe> out = new ArrayList<>();
		for (Recipe c : RECIPES)
			if (c.kind == kind)
				out.add(c);
		return out;
	}

	private static Recipe recipeById(int id) {
		for (Recipe c : RECIPES)
			if (c.id == id)
				return c;
		return null;
	}

	private static String plainName(String name) {
		int cut = name.indexOf('ξ');
		return cut < 0 ? name : name.substring(0, cut);
	}

	private static String needs(Recipe c) {
		return "Cần: " + c.need + " " + c.material + ", " + c.cost + " tiền đồng";
	}

	private static int countOf(World.Role r, String material) {
		int n = 0;
		for (World.Goods g : r.bag)
			if (plainName(g).equals(material))
				n += g.count;
		return n;
	}

	/** 10421 (kind, 1-based page): that page of the kind's recipes. */
	private static void recipePage(Session s, int kind, int page) {
		List<Recipe> all = recipesOf(kind);
		if (all.isEmpty()) {
			s.notice("Không có công thức này.");
			return;
		}
		int pages = (all.size() + RECIPES_PER_PAGE - 1) / RECIPES_PER_PAGE;
		page = Math.max(1, Math.min(pages, page));
		List<Recipe> shown = all.subList((page - 1) * RECIPES_PER_PAGE, Math.min(all.size(), page * RECIPES_PER_PAGE));
		Payload p = new Payload(10421).writeByte(pages).writeByte(page).writeByte(shown.size());
		for (Recipe c : shown)
			p.writeShort(c.id).writeString(plainName(c.product) + "ξ" + needs(c));
		s.send(p);
	}

	/** 10422 (scene 68): title, what it needs, and what the character has. */
	private static void recipe(Session s, int id) {
		Recipe c = recipeById(id);
		if (c == null) {
			s.notice("Không có công thức này.");
			return;
		}
		s.send(new Payload(10422).writeShort(c.id).writeString(plainName(c.product)).writeString(needs(c))
				.writeString(c.product + "ξĐang có: " + countOf(s.role, c.material) + " " + c.material + ", " + s.role.gold + " tiền đồng"));
	}

	/** 10423: make the product from the materials in the bag and the copper; the answer is the new detail text. */
	private static void craft(Session s, int id) {
		World.Role r = s.role;
		Recipe c = recipeById(id);
		if (c == null) {
			s.notice("Không có công thức này.");
			return;
		}
		if (countOf(r, c.material) < c.need) {
			s.notice(c.material + " không đủ.");
			return;
		}
		if (r.gold < c.cost) {
			s.notice("Tiền đồng không đủ.");
			return;
		}
		World.Goods made = goods(s, c.category, c.subType, c.icon, 0, 1, c.product);
		World.Goods stack = stackFor(r.bag, made);
		if (stack == null && r.bag.size() >= BAG_ROOM) {
			s.notice("Túi đồ đã đầy.");
			return;
		}
		int left = c.need;
		for (World.Goods g : new ArrayList<>(r.bag))
			if (left > 0 && plainName(g).equals(c.material)) {
				int take = Math.min(left, g.count);
				g.count -= take;
				left -= take;
				if (g.count <= 0)
					r.bag.remove(g);
			}
		r.gold -= c.cost;
		if (stack != null)
			stack.count++;
		else
			r.bag.add(made);
		s.send(new Payload(10423).writeString("Chế tạo thành công: " + plainName(c.product) + "ξCòn: " + countOf(r, c.material) + " "
				+ c.material + ", " + r.gold + " tiền đồng"));
	}

	// ---- item lock and its password ----

	/** 10440: the bag's goods with their lock flag. */
	static Payload lockList(World.Role r) {
		Payload p = new Payload(10440).writeByte(r.bag.size());
		for (World.Goods g : r.bag)
			g.write(p, false).writeByte(g.locked ? 1 : 0);
		return p;
	}

	/** 10445 (kind 0 goods / 1 pets, op 0 lock / 1 unlock with the password): answers id, lock state, name. */
	private static void lock(Session s, int kind, int op, long id, String password) {
		World.Role r = s.role;
		World.Goods g = kind == 0 ? find(r.bag, id) : null;
		if (g == null) {
			s.notice(kind == 0 ? "Không tìm thấy vật phẩm." : "Không tìm thấy PET.");
			return;
		}
		String set = lockPasswords.get(r.id);
		if (op == 0) {
			if (g.locked) {
				s.notice("Vật phẩm đã khóa.");
				return;
			}
			if (set == null) {
				s.notice("Lần đầu thêm khóa cần Thiết lập mật khẩu.");
				return;
			}
			g.locked = true;
		} else {
			if (!g.locked) {
				s.notice("Vật phẩm chưa khóa.");
				return;
			}
			if (password.length() == 0) {
				s.notice("Nhập mật khẩu không ít hơn 4 ký tự.");
				return;
			}
			if (!password.equals(set)) {
				s.notice("Mật khẩu không đúng.");
				return;
			}
			g.locked = false;
		}
		s.send(new Payload(10445).writeLong(g.id).writeByte(g.locked ? 1 : 0).writeString(g.name));
	}

	/** 10444 (old, new): sets or changes the password; the empty 10444 closes the screen. */
	private static void setPassword(Session s, String old, String set) {
		String now = lockPasswords.get(s.role.id);
		if (set.length() < 4) {
			s.notice("Nhập mật khẩu không ít hơn 4 ký tự.");
			return;
		}
		if (set.length() > 12 || !set.matches("[0-9]+")) {
			s.notice("Mật khẩu là số từ 0-9,chiều dài 4-12 ký tự");
			return;
		}
		if (now != null && !now.equals(old)) {
			s.notice("Mật khẩu cũ không đúng.");
			return;
		}
		lockPasswords.put(s.role.id, set);
		s.send(new Payload(10444));
		s.notice("Thiết lập mật khẩu thành công.");
	}

	// ---- bank ----

	/** 10360: copper carried, then copper in the bank. */
	static Payload balances(World.Role r) {
		return new Payload(10360).writeInt(r.gold).writeInt(r.bank);
	}

	/** 10361 (deposit?, amount): answered with 10360. */
	private static void bank(Session s, boolean deposit, int amount) {
		World.Role r = s.role;
		if (amount <= 0) {
			s.notice("Hãy nhập số lượng:");
			return;
		}
		if (deposit && amount > r.gold) {
			s.notice("Tiền đồng không đủ.");
			return;
		}
		if (deposit && (long) r.bank + amount > BANK_MAX) {
			s.notice("Tiền Trang có thể gửi nhiều nhất " + BANK_MAX + " tiền đồng.");
			return;
		}
		if (!deposit && amount > r.bank) {
			s.notice("Tiền gửi không đủ.");
			return;
		}
		r.gold += deposit ? -amount : amount;
		r.bank += deposit ? amount : -amount;
		s.send(balances(r));
	}

	// ---- warehouse ----

	/** 10362: the warehouse's room and goods, then the bag's room and goods in five tabs (no flags). */
	static Payload warehouse(World.Role r) {
		Payload p = new Payload(10362).writeByte(WAREHOUSE_ROOM).writeByte(r.warehouse.size());
		for (World.Goods g : r.warehouse)
			g.write(p, false);
		p.writeByte(BAG_ROOM);
		for (int tab = 0; tab < 5; tab++) {
			List<World.Goods> items = inTab(r.bag, tab);
			p.writeByte(items.size());
			for (World.Goods g : items)
				g.write(p, false);
		}
		return p;
	}

	/** 10363 (put?, id, amount): moves a stack or part of it; answered with 10364 updates (where 0 warehouse, 1 bag). */
	private static void store(Session s, boolean put, long id, int amount) {
		World.Role r = s.role;
		List<World.Goods> from = put ? holder(r, id) : find(r.warehouse, id) != null ? r.warehouse : null;
		World.Goods g = from == null ? null : find(from, id);
		if (g == null) {
			s.notice("Không tìm thấy vật phẩm.");
			return;
		}
		if (amount <= 0) {
			s.notice("số lượng Nhập  không thể  là 0.");
			return;
		}
		if (amount > g.count) {
			s.notice("Số lượng không đủ.");
			return;
		}
		Box box = boxes.get(g.id);
		if (put && box != null && !box.items.isEmpty()) {
			s.notice("Túi đồ này có vật phẩm, không thể gửi vào.");
			return;
		}
		List<World.Goods> into = put ? r.warehouse : r.bag;
		World.Goods moving = amount == g.count ? g : copy(s, g, amount);
		moving.count = amount;
		World.Goods stack = stackFor(into, moving);
		if (stack == null && into.size() >= (put ? WAREHOUSE_ROOM : BAG_ROOM)) {
			s.notice(put ? "Kho đã đầy." : "Túi đồ đã đầy.");
			return;
		}
		int fromSide = put ? 1 : 0, intoSide = put ? 0 : 1;
		if (moving == g) {
			from.remove(g);
			s.send(new Payload(10364).writeByte(2).writeByte(fromSide).writeLong(g.id));
		} else {
			g.count -= amount;
			s.send(new Payload(10364).writeByte(1).writeByte(fromSide).writeLong(g.id).writeByte(g.count));
		}
		if (stack != null) {
			stack.count += amount;
			s.send(new Payload(10364).writeByte(1).writeByte(intoSide).writeLong(stack.id).writeByte(stack.count));
		} else {
			into.add(moving);
			s.send(moving.write(new Payload(10364).writeByte(0).writeByte(intoSide).writeByte(moving.category), false));
		}
		markBoxes(r);
	}

	// ---- claimable items ----

	/** The first time a character asks, it has two things to claim. */
	private static List<Claim> claimsOf(Session s) {
		return claims.computeIfAbsent(s.role.id, k -> {
			List<Claim> list = new ArrayList<>();
			list.add(new Claim(goods(s, 2, MP_POTION, 1002, 0, 3, "Bình pháp lựcξSử dụng có thể hồi phục pháp lực 50 điểm"),
					"Quà tân thủ: 3 Bình pháp lực.", 7, 1, 0));
			list.add(new Claim(goods(s, 2, MATERIAL, 1301, 0, 2, "Thảo dượcξNguyên liệu pha chế"), "Quà mỗi ngày: 2 Thảo dược.", 3, 2, 20));
			return list;
		});
	}

	private static Claim claimOf(Session s, long id) {
		for (Claim c : claimsOf(s))
			if (c.goods.id == id)
				return c;
		return null;
	}

	/** 10264: the goods left to claim. */
	static Payload claimList(Session s) {
		List<Claim> list = claimsOf(s);
		Payload p = new Payload(10264).writeByte(list.size());
		for (Claim c : list)
			c.goods.write(p, false);
		return p;
	}

	/** 10265 (1, id): its intro, times left, days left and cost, the options, then its id. */
	private static void claimDetail(Session s, long id) {
		Claim c = claimOf(s, id);
		if (c == null) {
			s.notice("Không tìm thấy vật phẩm.");
			return;
		}
		s.send(new Payload(10265).writeString(c.intro).writeInt(c.times).writeInt(c.days).writeInt(c.cost).writeByte(1)
				.writeString("Lĩnh").writeShort(CLAIM).writeLong(c.goods.id));
	}

	/** 10266 (0, id, option): the goods into the bag for the copper; the list again, without it once claimed the last time. */
	private static void claim(Session s, long id, int option) {
		World.Role r = s.role;
		Claim c = claimOf(s, id);
		if (c == null || option != CLAIM) {
			s.notice("Không tìm thấy vật phẩm.");
			return;
		}
		if (r.gold < c.cost) {
			s.notice("Tiền đồng không đủ.");
			return;
		}
		if (!addToBag(s, copy(s, c.goods, c.goods.count))) {
			s.notice("Túi đồ đã đầy.");
			return;
		}
		r.gold -= c.cost;
		if (--c.times <= 0)
			claimsOf(s).remove(c);
		s.send(claimList(s));
	}

	// ---- gathering ----

	/** Called by Session after each request: shows the map's gathering points once it is loaded (10142) or entered (10202). */
	static void afterRequest(Session s, int opcode) {
		if (s.role == null || opcode != 10142 && opcode != 10202)
			return;
		List<Point> here = new ArrayList<>();
		for (Point t : POINTS)
			if (t.mapId == s.role.mapId)
				here.add(t);
		if (here.isEmpty())
			return;
		// 10240 {s16 actorId, str name, s8 class 4, s8 range, s16 look, s16 0, s8 tileX, s8 tileY}; 10021 enter;
		// 10029 {s16 actorId, s16 hp, maxHp, mp, maxMp}: the client leaves actors of no hp out of its view
		Payload known = new Payload(10240).writeByte(here.size());
		Payload enter = new Payload(10021).writeByte(here.size());
		Payload hp = new Payload(10029).writeShort(here.size());
		for (Point t : here) {
			known.writeShort(t.actorId).writeString(t.name).writeByte(4).writeByte(t.range).writeShort(t.look).writeShort(0)
					.writeByte(t.tileX).writeByte(t.tileY);
			enter.writeShort(t.actorId).writeByte(t.tileX).writeByte(t.tileY).writeBool(true);
			hp.writeShort(t.actorId).writeShort(1).writeShort(1).writeShort(0).writeShort(0);
		}
		s.send(known);
		s.send(enter.writeByte(0));
		s.send(hp);
	}

	/** 10245 (actorId): a point on the character's map within its range (the tile the client reported) opens the bar: s16 millis, s16 actorId. */
	private static void startGathering(Session s, int actorId) {
		World.Role r = s.role;
		Point at = null;
		for (Point t : POINTS)
			if (t.actorId == actorId && t.mapId == r.mapId
					&& (t.tileX - r.tileX) * (t.tileX - r.tileX) + (t.tileY - r.tileY) * (t.tileY - r.tileY) < t.range * t.range)
				at = t;
		if (at == null) {
			s.notice("Không có vật thu lượm ở gần.");
			return;
		}
		gathering.put(r.id, at);
		s.send(new Payload(10245).writeShort(at.millis).writeShort(at.actorId));
	}

	/** 10246 (actorId), when the bar is full: one of the point's material into the bag (10226). */
	private static void gather(Session s, int actorId) {
		Point at = gathering.get(s.role.id);
		if (at == null || at.actorId != actorId) {
			s.notice("Chưa bắt đầu thu lượm vật này.");
			return;
		}
		gathering.remove(s.role.id);
		if (!addToBag(s, goods(s, 2, MATERIAL, at.icon, 0, 1, at.material)))
			s.notice("Túi đồ đã đầy.");
	}

	// used by EconomyJobs: goods bought, won, claimed or traded enter the bag, sold or traded goods leave it (answered with 10226)
	static boolean hasRoom(World.Role r, int newEntries) {
		return r.bag.size() + newEntries <= BAG_ROOM;
	}

	static boolean addToBag(Session s, World.Goods g) {
		return addToBag(s, g, true);
	}

	/** answer false: no 10226 (the mail scene, EventHub's listener then, takes no bag push; the bag is read when opened) */
	static boolean addToBag(Session s, World.Goods g, boolean answer) {
		World.Role r = s.role;
		synchronized (r) {
			stock(s);
			World.Goods stack = stackFor(r.bag, g);
			if (stack == null && r.bag.size() >= BAG_ROOM)
				return false;
			if (stack != null)
				stack.count += g.count;
			else
				r.bag.add(g);
			if (answer)
				s.send(partialState(r));
			return true;
		}
	}

	static World.Goods takeFromBag(Session s, long id, int count) {
		return takeFromBag(s, id, count, true);
	}

	static World.Goods takeFromBag(Session s, long id, int count, boolean answer) {
		World.Role r = s.role;
		synchronized (r) {
			stock(s);
			World.Goods g = find(r.bag, id);
			if (g == null || count <= 0 || count > g.count || boxes.containsKey(id) && !boxes.get(id).items.isEmpty())
				return null;
			World.Goods taken = count == g.count ? g : copy(s, g, count);
			if (taken == g)
				r.bag.remove(g);
			else
				g.count -= count;
			if (answer)
				s.send(partialState(r));
			return taken;
		}
	}

	static void sendBag(Session s) {
		synchronized (s.role) {
			stock(s);
			s.send(partialState(s.role));
		}
	}
}
