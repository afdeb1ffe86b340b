/*
 * Part of the stand-in game server (a plain replacement for the game's server, which is not rebuilt):
 * the economy jobs — the NPC shop (TradeScreen 30: 10260, 10263, "S:510261" buy, "S:510262" sell, guild
 * shop 10736-10738; its stock list NpcShopScreen 97: "S:510259"), the mall (ShopPage 35: 10269, 10268, 10275),
 * top-up (ShopScreen 32 / CardTopUpScreen 33: 11145, 10273, 11146, always answered unpaid), the consignment market
 * (TradeScreen2 87: 10340-10348), player trade (TradeScreen3 31: 10280, 10281), the VIP menu (VipMenuScreen 108:
 * 10276-10278), the gift list (ItemListScreen2 102: 10085), the info list (ItemListScreen 91: 10463), the learn list
 * (ItemListScreen3 98: 10723-10726) and the farm plots (ListPageScreen 34: 10500-10507). Screens the client opens
 * only when the server sends their list are asked for with a text command "S:5<code>" (a main-menu entry).
 * Money: role.gold is Tiền đồng (copper, as ItemJobs' bank and crafts), role.coins Nguyên Bảo (and the mall's
 * Thông Bảo, which ShopPage checks against the same field). Goods enter and leave the bag through ItemJobs.
 */
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EconomyJobs {
	static final Object LOCK = new Object();
	static final int PAGE = 5, MAX_PLOTS = 2, PLOT_COST = 100, GROW_SECONDS = 60;
	/** Every character is VIP3 (top-up is never paid, so no one could rise), so that all six VIP entries, which lead to other groups' jobs too, can be used. */
	static final int DEFAULT_VIP = 3;
	static final int[] TOP_UP = { 100, 200, 300, 500, 1000, 2000, 3000, 5000 };
	static final String[] CARD_TYPES = { "VINA", "MOBI", "VT", "GATE", "VTC", "ZING" };
	static final String[] CURRENCY = { "Tiền đồng", "Nguyên Bảo" };

	/** A kind of goods the server sells or gives: it becomes World.Goods with a new id. */
	static class Ware {
		final int id, icon, category, subType, tier, price;
		final String name;

		Ware(int id, String name, int icon, int category, int subType, int tier, int price) {
			this.id = id;
			this.name = name;
			this.icon = icon;
			this.category = category;
			this.subType = subType;
			this.tier = tier;
			this.price = price;
		}

		World.Goods make(Session s, int count) {
			World.Goods g = ItemJobs.goods(s, category, subType, icon, tier, count, name);
			g.price = price;
			return g;
		}

		String plain() {
			return name.substring(0, name.indexOf('ξ'));
		}
	}

	// names, icons and kinds as ItemJobs' own goods, so that they stack with them and can be used
	static final Ware HP = new Ware(1, "Bình máuξSử dụng có thể hồi phục sức khỏe  80 điểm", 1001, 2, ItemJobs.HP_POTION, 0, 20);
	static final Ware MP = new Ware(2, "Bình pháp lựcξSử dụng có thể hồi phục pháp lực 50 điểm", 1002, 2, ItemJobs.MP_POTION, 0, 30);
	static final Ware HERB = new Ware(3, "Thảo dượcξNguyên liệu pha chế", 1301, 2, ItemJobs.MATERIAL, 0, 10);
	static final Ware ORE = new Ware(4, "Quặng sắtξNguyên liệu rèn đúc", 1302, 2, ItemJobs.MATERIAL, 0, 15);
	static final Ware SEED = new Ware(5, "Hạt giống cà rốtξGieo trên ruộng, " + GROW_SECONDS + " giây sau chín", 1601, 2, ItemJobs.MATERIAL, 0, 10);
	static final Ware CARROT = new Ware(6, "Cà rốtξNông sản, có thể bán cho cửa hàng", 1602, 2, ItemJobs.MATERIAL, 0, 30);
	static final Ware SWORD = new Ware(7, "Kiếm sắtξTấn công +5", 1101, 1, 4, 1, 300);
	static final Ware HELMET = new Ware(8, "Mũ sắtξPhòng thủ +3", 1102, 1, 1, 1, 200);
	static final Ware RUBY = new Ware(9, "Hồng ngọcξTấn công +3", 1501, 2, ItemJobs.GEM, 1, 100);
	static final Ware CHARM = new Ware(10, "Bùa gỡ bảo thạchξDùng để gỡ bảo thạch khỏi trang bị", 1401, 2, ItemJobs.GEM_CHARM, 0, 50);
	static final Ware[] WARES = { HP, MP, HERB, ORE, SEED, CARROT, SWORD, HELMET, RUBY, CHARM };

	/** The NPC shops by the id the client asks for (VIP "Thương điếm bên người" sends 1030). */
	static final Map<Integer, Ware[]> SHOPS = new HashMap<>();
	/** The guild shop's goods, priced in guild points. */
	static final Ware[] GUILD_SHOP = { CHARM, RUBY };
	static final int GUILD_POINTS = 100;

	static {
		SHOPS.put(1030, new Ware[] { HP, MP, HERB, ORE, SEED });
	}

	/** A mall offer: zone (0 bán chạy, 1 giá ưu đãi, 2 Nguyên Bảo, 3 Thông Bảo, 4 Miêu Sát), tab (ShopPage's five). */
	static class Offer {
		final int id, zone, tab, price;
		final Ware ware;

		Offer(int id, int zone, int tab, Ware ware, int price) {
			this.id = id;
			this.zone = zone;
			this.tab = tab;
			this.ware = ware;
			this.price = price;
		}
	}

	static final Offer[] MALL = { new Offer(101, 0, 2, HP, 2), new Offer(102, 0, 1, RUBY, 10), new Offer(103, 1, 2, MP, 1),
			new Offer(104, 2, 0, HELMET, 30), new Offer(105, 3, 4, CHARM, 5), new Offer(106, 4, 2, HERB, 1) };

	/** Goods on the consignment market: bids are held until the sale ends or someone pays the fixed price. */
	static class Listing {
		final long id, sellerId;
		final String sellerName;
		final Ware ware;
		final int count, tab, currency, minBid, price;
		long bidderId;
		String bidderName;
		int bid;
		long endsAt;

		Listing(long id, long sellerId, String sellerName, Ware ware, int count, int tab, int currency, int minBid, int price) {
			this.id = id;
			this.sellerId = sellerId;
			this.sellerName = sellerName;
			this.ware = ware;
			this.count = count;
			this.tab = tab;
			this.currency = currency;
			this.minBid = minBid;
			this.price = price;
			this.endsAt = System.currentTimeMillis() + 30 * 60 * 1000L;
		}

		String text() {
			return ware.plain() + " x" + count + "ξGiá mua ngay: " + price + " " + CURRENCY[currency] + "ξGiá cao nhất: "
					+ (bidderId == 0 ? "chưa có (từ " + minBid + ")" : bid + " (" + bidderName + ")") + "ξNgười bán: " + sellerName;
		}
	}

	/** Something waiting in a character's stall to be collected: kind 1 money from a sale, 2 goods won, 3 goods back, 4 a bid back. */
	static class Pending {
		final long id;
		final int kind, money, currency, count;
		final Ware ware;
		final String text;

		Pending(long id, int kind, Ware ware, int count, int money, int currency, String text) {
			this.id = id;
			this.kind = kind;
			this.ware = ware;
			this.count = count;
			this.money = money;
			this.currency = currency;
			this.text = text;
		}
	}

	/** A trade between two characters: side 0 asked, side 1 accepted. */
	static class Trade {
		final Session[] side = new Session[2];
		final long[][] ids = new long[2][4];
		final int[][] counts = new int[2][4];
		final int[] money = new int[2];
		final boolean[] locked = new boolean[2], confirmed = new boolean[2];

		int sideOf(Session s) {
			return side[0] == s ? 0 : 1;
		}
	}

	/** A skill of the learn list. */
	static class Skill {
		final int id, max, cost;
		final String name, text;

		Skill(int id, String name, int max, int cost, String text) {
			this.id = id;
			this.name = name;
			this.max = max;
			this.cost = cost;
			this.text = text;
		}
	}

	static final Skill[] SKILLS = { new Skill(1, "Cường thân", 5, 50, "Tăng thể chất khi chiến đấu."),
			new Skill(2, "Tĩnh tâm", 5, 50, "Tăng pháp lực khi chiến đấu."), new Skill(3, "Trồng trọt", 3, 80, "Kỹ năng sinh hoạt: chăm sóc ruộng.") };

	/** A farm plot: reclaimed by a character, sown with a seed, ripe after GROW_SECONDS. */
	static class Plot {
		final long id, ownerId;
		final String name, ownerName;
		Ware crop;
		long ripeAt;

		Plot(long id, String name, long ownerId, String ownerName) {
			this.id = id;
			this.name = name;
			this.ownerId = ownerId;
			this.ownerName = ownerName;
		}

		String state(long now) {
			if (crop == null)
				return "Trống";
			return crop.plain() + (now >= ripeAt ? " (chín)" : " (còn " + (ripeAt - now + 999) / 1000 + " giây)");
		}
	}

	/** A gift waiting in a character's gift list: goods, copper, or both. */
	static class Gift {
		final long id;
		final String text;
		final Ware ware;
		final int count, copper;

		Gift(long id, String text, Ware ware, int count, int copper) {
			this.id = id;
			this.text = text;
			this.ware = ware;
			this.count = count;
			this.copper = copper;
		}
	}

	// state, all under LOCK
	static final Map<Long, Integer> openShop = new HashMap<>(), vip = new HashMap<>(), guildPoints = new HashMap<>();
	static final Map<Long, LocalDate> dailyGift = new HashMap<>();
	static final List<Listing> market = new ArrayList<>();
	static final Map<Long, List<Pending>> stalls = new HashMap<>();
	static final Map<Long, int[]> marketPage = new HashMap<>(); // tab, page of the character's last market list
	static final Map<Session, Trade> trades = new HashMap<>();
	static final Map<Long, Long> tradeAsks = new HashMap<>(); // asked role id -> asking role id
	static final Map<Long, Map<Integer, Integer>> skills = new HashMap<>();
	static final List<Plot> plots = new ArrayList<>();
	static final Map<Long, List<Gift>> gifts = new HashMap<>();
	static boolean marketStocked;

	static void register(Map<Integer, Jobs.Handler> h) {
		// NPC shop (scene 30)
		h.put(10260, (s, in) -> {
			int shop = in.readInt();
			job(s, () -> openShop(s, shop));
		});
		h.put(10263, (s, in) -> {
			int id = in.readShort();
			job(s, () -> wareInfo(s, id, SHOPS.get(openShop.get(s.role.id))));
		});
		h.put(10738, (s, in) -> {
			int id = in.readShort();
			job(s, () -> wareInfo(s, id, GUILD_SHOP));
		});
		command(10259, EconomyJobs::openNpcShop);
		command(10261, (s, parts) -> buy(s, parts, false));
		command(10737, (s, parts) -> buy(s, parts, true));
		command(10262, EconomyJobs::sell);
		command(10736, (s, parts) -> openGuildShop(s));
		// mall (scene 35) and top-up (scenes 32, 33)
		command(10267, (s, parts) -> {
			sendMall(s, parts.length > 0 ? (int) Jobs.value(parts[0]) : 0, 0);
			ItemJobs.sendBag(s); // the bag list 35007 shows EventHub's bag, which only a 10226 fills
		});
		h.put(10269, (s, in) -> {
			int zone = in.readByte(), tab = in.readByte();
			job(s, () -> sendMall(s, zone, tab));
		});
		h.put(10268, (s, in) -> {
			int id = in.readShort(), count = in.readByte();
			job(s, () -> buyMall(s, id, count));
		});
		h.put(10275, (s, in) -> {
			int id = in.readShort();
			job(s, () -> mallInfo(s, id));
		});
		command(10270, EconomyJobs::topUpMenu);
		h.put(11145, (s, in) -> {
			in.readString();
			int amount = in.readInt();
			job(s, () -> topUp(s, amount));
		});
		h.put(11146, (s, in) -> {
			in.readString();
			in.readInt();
			in.readString();
			in.readString();
			String number = in.readString().trim(), password = in.readString().trim(), type = in.readString().trim();
			job(s, () -> cardTopUp(s, number, password, type));
		});
		// consignment market (scene 87)
		command(10340, (s, parts) -> sendStall(s, 1, 1));
		command(10342, (s, parts) -> sendMarket(s, 10342, 0, 1, null));
		h.put(10340, (s, in) -> {
			int page = in.readByte(), category = in.readByte();
			job(s, () -> sendStall(s, page, category));
		});
		h.put(10342, (s, in) -> {
			int tab = in.readByte(), page = in.readByte();
			job(s, () -> sendMarket(s, 10342, tab, page, null));
		});
		h.put(10348, (s, in) -> {
			String name = in.readString();
			in.readInt();
			in.readByte();
			in.readByte();
			int page = in.readByte(), tab = in.readByte();
			job(s, () -> sendMarket(s, 10348, tab, page, name));
		});
		h.put(10343, (s, in) -> {
			in.readByte();
			long id = in.readLong();
			job(s, () -> marketInfo(s, id));
		});
		h.put(10344, (s, in) -> {
			in.readByte();
			int price = in.readInt();
			long id = in.readLong();
			job(s, () -> bid(s, id, price));
		});
		h.put(10345, (s, in) -> {
			in.readByte();
			long id = in.readLong();
			job(s, () -> buyListing(s, id));
		});
		h.put(10346, (s, in) -> {
			long id = in.readLong();
			job(s, () -> withdraw(s, id));
		});
		h.put(10347, (s, in) -> {
			long id = in.readLong();
			job(s, () -> collect(s, id));
		});
		// player trade (scene 31)
		command(10280, EconomyJobs::tradeCommand);
		h.put(10281, (s, in) -> {
			if (s.role != null)
				synchronized (LOCK) {
					tradeAction(s, in);
				}
		});
		// VIP menu (scene 108)
		command(10276, (s, parts) -> sendVip(s));
		h.put(10277, (s, in) -> job(s, () -> privileges(s)));
		h.put(10278, (s, in) -> job(s, () -> dailyGift(s)));
		// gift list (102), info list (91), learn list (98)
		command(10085, (s, parts) -> sendGifts(s));
		h.put(10085, (s, in) -> {
			in.readByte();
			long id = in.readLong();
			job(s, () -> claim(s, id));
		});
		command(10463, (s, parts) -> sendInfo(s));
		command(10723, (s, parts) -> sendSkills(s));
		h.put(10724, (s, in) -> {
			int id = in.readInt();
			job(s, () -> learn(s, id));
		});
		h.put(10725, (s, in) -> {
			int id = in.readInt();
			job(s, () -> skillInfo(s, id));
		});
		// farm plots (scene 34)
		command(10500, (s, parts) -> sendPlots(s, 1));
		h.put(10500, (s, in) -> {
			int page = in.readByte();
			job(s, () -> sendPlots(s, page));
		});
		h.put(10505, (s, in) -> {
			int page = in.readByte();
			job(s, () -> reclaim(s, page));
		});
		h.put(10501, (s, in) -> {
			long id = in.readLong();
			job(s, () -> seeds(s, id));
		});
		h.put(10502, (s, in) -> {
			int page = in.readByte();
			long id = in.readLong(), seed = in.readLong();
			job(s, () -> sow(s, page, id, seed));
		});
		h.put(10503, (s, in) -> {
			int page = in.readByte();
			long id = in.readLong();
			job(s, () -> harvest(s, page, id));
		});
		h.put(10504, (s, in) -> {
			long id = in.readLong();
			job(s, () -> plotInfo(s, id));
		});
		h.put(10507, (s, in) -> {
			long id = in.readLong();
			int page = in.readByte();
			job(s, () -> leavePlot(s, page, id));
		});
	}

	/** Runs a request of a character in the world under the group's lock. */
	private static void job(Session s, Runnable work) {
		Jobs.job(LOCK, s, work);
	}

	private static void command(int code, Jobs.Command c) {
		Jobs.command(LOCK, code, c);
	}

	/** 10001 type 0: a notice that also ends the client's wait (read-only answers of the "Kiểm tra" kind). */
	private static void info(Session s, String text) {
		s.send(new Payload(10001).writeByte(0).writeString(text));
	}

	private static long number(String[] parts, int i) {
		try {
			return parts.length > i ? Jobs.value(parts[i]) : -1;
		} catch (NumberFormatException | StringIndexOutOfBoundsException notANumber) {
			return -1;
		}
	}

	private static Ware ware(Ware[] list, long id) {
		if (list != null)
			for (Ware w : list)
				if (w.id == id)
					return w;
		return null;
	}

	private static int money(World.Role r, int currency) {
		return currency == 0 ? r.gold : r.coins;
	}

	private static void pay(World.Role r, int currency, int amount) {
		if (currency == 0)
			r.gold -= amount;
		else
			r.coins -= amount;
	}

	private static Session online(Session from, long roleId) {
		synchronized (from.world().online) {
			for (Session o : from.world().online)
				if (o.role != null && o.role.id == roleId)
					return o;
		}
		return null;
	}

	private static <T> List<T> page(List<T> all, int page) {
		return all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE));
	}

	private static int pages(int n) {
		return Math.max(1, (n + PAGE - 1) / PAGE);
	}

	// ---- NPC shop (TradeScreen 30) ----

	/** 10260 (s32 shop id) -> 10260 {u8 n, n x {s16 id, s16 icon, str name, s8 tier}}: opens scene 30. */
	private static void openShop(Session s, int shop) {
		Ware[] stock = SHOPS.get(shop);
		if (stock == null) {
			s.notice("Cửa hàng này không tồn tại.");
			return;
		}
		if (shop == 1030 && vip.getOrDefault(s.role.id, DEFAULT_VIP) < 1) {
			s.notice("Công năng này đòi hỏi VIP1 ");
			return;
		}
		openShop.put(s.role.id, shop);
		Payload p = new Payload(10260).writeByte(stock.length);
		for (Ware w : stock)
			p.writeShort(w.id).writeShort(w.icon).writeString(w.plain() + "ξGiá: " + w.price + " Tiền đồng").writeByte(w.tier);
		s.send(p);
		ItemJobs.sendBag(s); // the bag list 30006 shows EventHub's bag, which only a 10226 fills (sell needs it)
	}

	/**
	 * "S:510259&7<shop id>" (main menu "NPC cửa hàng"): 10003 {s16 97} opens NpcShopScreen, whose stock list (97005) reads
	 * the next packet that the client routes to no scene: 10259 {u8 n, n x {s16 id, s16 icon, str name, s8 tier}}, as 10260;
	 * then the bag (10226) for its list 97007. The scene has no buy: the shop is not kept as the open one.
	 */
	private static void openNpcShop(Session s, String[] parts) {
		Ware[] stock = SHOPS.get((int) number(parts, 0));
		if (stock == null) {
			s.notice("Cửa hàng này không tồn tại.");
			return;
		}
		s.send(new Payload(10003).writeShort(97));
		Payload p = new Payload(10259).writeByte(stock.length);
		for (Ware w : stock)
			p.writeShort(w.id).writeShort(w.icon).writeString(w.plain() + "ξGiá: " + w.price + " Tiền đồng").writeByte(w.tier);
		s.send(p);
		ItemJobs.sendBag(s);
	}

	/** "Kiểm tra" on shop goods (10263 / guild 10738, s16 id): the client routes the real answer to scene 86, which reads nothing. */
	private static void wareInfo(Session s, int id, Ware[] stock) {
		Ware w = ware(stock, id);
		if (w == null) {
			info(s, "Không có thông tin vật phẩm.");
			return;
		}
		info(s, w.name.replace('ξ', '\n') + "\nGiá: " + w.price + (stock == GUILD_SHOP ? " điểm cống hiến" : " Tiền đồng"));
	}

	/** "S:510261&7<id>&1<count>" (guild "S:510737&..."): pays copper (guild points) for the goods into the bag. */
	private static void buy(Session s, String[] parts, boolean guild) {
		World.Role r = s.role;
		Ware w = ware(guild ? GUILD_SHOP : SHOPS.get(openShop.get(r.id)), number(parts, 0));
		int count = (int) number(parts, 1);
		if (guild && r.guild.length() == 0) {
			s.notice("Bạn chưa gia nhập bang hội.");
			return;
		}
		if (w == null) {
			s.notice("Cửa hàng không bán vật phẩm này.");
			return;
		}
		if (count <= 0 || count > 99) {
			s.notice("Số lượng mua phải từ 1 đến 99.");
			return;
		}
		int cost = w.price * count, points = guildPoints.getOrDefault(r.id, GUILD_POINTS);
		if (guild ? points < cost : r.gold < cost) {
			s.notice(guild ? "Điểm cống hiến bang hội không đủ." : "Tiền đồng không đủ.");
			return;
		}
		if (!ItemJobs.addToBag(s, w.make(s, count))) {
			s.notice("Túi đồ đã đầy.");
			return;
		}
		if (guild) {
			guildPoints.put(r.id, points - cost);
			s.send(new Payload(10737).writeInt(points - cost));
		} else
			r.gold -= cost;
		s.notice("Mua thành công " + count + " " + w.plain() + ", tốn " + cost + (guild ? " điểm cống hiến." : " Tiền đồng."));
	}

	/** "S:510262&6<goods id>&1<count>": the goods leave the bag for half the shop's price in copper (at least 1 each). */
	private static void sell(Session s, String[] parts) {
		World.Role r = s.role;
		long id = number(parts, 0);
		int count = (int) number(parts, 1);
		World.Goods g = ItemJobs.find(r.bag, id);
		if (g == null) {
			s.notice("Không tìm thấy vật phẩm.");
			return;
		}
		if (g.locked) {
			s.notice("Vật phẩm thêm khóa không thể bán.");
			return;
		}
		if (count <= 0 || count > g.count) {
			s.notice("Số lượng không đủ.");
			return;
		}
		int price = g.price;
		for (Ware w : WARES)
			if (w.name.equals(g.name))
				price = w.price;
		int each = Math.max(1, price / 2);
		String name = ItemJobs.plainName(g);
		if (ItemJobs.takeFromBag(s, id, count) == null) {
			s.notice("Vật phẩm này không thể bán.");
			return;
		}
		r.gold += each * count;
		s.notice("Đã bán " + count + " " + name + ", được " + each * count + " Tiền đồng.");
	}

	/** "S:510736": the guild shop, 10736 {the 10260 list, s32 guild points}, for a character in a guild. */
	private static void openGuildShop(Session s) {
		if (s.role.guild.length() == 0) {
			s.notice("Bạn chưa gia nhập bang hội.");
			return;
		}
		Payload p = new Payload(10736).writeByte(GUILD_SHOP.length);
		for (Ware w : GUILD_SHOP)
			p.writeShort(w.id).writeShort(w.icon).writeString(w.plain() + "ξGiá: " + w.price + " điểm cống hiến").writeByte(w.tier);
		s.send(p.writeInt(guildPoints.getOrDefault(s.role.id, GUILD_POINTS)));
	}

	// ---- mall (ShopPage 35) and top-up ----

	/** 10269 (s8 zone, s8 tab) -> 10269 {s8 zone, s8 tab, s8 n, n x {s16 id, s16 icon, s8 1, str name, s8 tier, str name, s32 price}}. */
	private static void sendMall(Session s, int zone, int tab) {
		if (zone < 0 || zone > 4) {
			s.notice("Khu này không tồn tại.");
			return;
		}
		List<Offer> shown = new ArrayList<>();
		for (Offer o : MALL)
			if (o.zone == zone && o.tab == tab)
				shown.add(o);
		Payload p = new Payload(10269).writeByte(zone).writeByte(tab).writeByte(shown.size());
		for (Offer o : shown)
			p.writeShort(o.id).writeShort(o.ware.icon).writeByte(1).writeString(o.ware.plain()).writeByte(o.ware.tier).writeString(o.ware.plain())
					.writeInt(o.price);
		s.send(p);
	}

	private static Offer offer(int id) {
		for (Offer o : MALL)
			if (o.id == id)
				return o;
		return null;
	}

	/** 10268 (s16 id, s8 count): Nguyên Bảo (Thông Bảo in zone 3) for the goods into the bag; the bag answer is 10226, then a 10001. */
	private static void buyMall(Session s, int id, int count) {
		World.Role r = s.role;
		Offer o = offer(id);
		String currency = o != null && o.zone == 3 ? "Thông Bảo" : "Nguyên Bảo";
		if (o == null) {
			s.notice("Vật phẩm này không còn bán.");
			return;
		}
		if (count <= 0 || count > 99) {
			s.notice("Số lượng mua phải từ 1 đến 99.");
			return;
		}
		int cost = o.price * count;
		if (r.coins < cost) {
			s.notice("Xin lỗi bạn，bạn không đủ " + currency + "!");
			return;
		}
		if (!ItemJobs.addToBag(s, o.ware.make(s, count))) {
			s.notice("Túi đồ đã đầy.");
			return;
		}
		r.coins -= cost;
		s.notice("Mua thành công " + count + " " + o.ware.plain() + ", tiêu " + cost + " " + currency + ".");
	}

	/** 10275 (s16 id), "Kiểm tra" in the mall: answered as a notice (scene 86 reads nothing). */
	private static void mallInfo(Session s, int id) {
		Offer o = offer(id);
		if (o == null) {
			info(s, "Không có thông tin vật phẩm.");
			return;
		}
		info(s, o.ware.name.replace('ξ', '\n') + "\nGiá: " + o.price + (o.zone == 3 ? " Thông Bảo" : " Nguyên Bảo"));
	}

	/**
	 * "S:510270&1<v>" (ShopPage "Nạp" sends &11): v 1 -> 11145 (choose an amount, scene 32), v 2 -> 10273 (card form, scene 33:
	 * s8 n, n x {s16 type, str name}, s8, s32; CardTopUpScreen reads them and keeps its own type list).
	 */
	private static void topUpMenu(Session s, String[] parts) {
		long v = number(parts, 0);
		if (v == 2) {
			Payload p = new Payload(10273).writeByte(CARD_TYPES.length);
			for (int i = 0; i < CARD_TYPES.length; i++)
				p.writeShort(i).writeString(CARD_TYPES[i]);
			s.send(p.writeByte(0).writeInt(0));
		} else
			s.send(new Payload(11145).writeString("Nạp Nguyên Bảo cho " + s.role.name));
	}

	/** 11145 (str, s32 amount, str, str): real-money buying is never paid here. */
	private static void topUp(Session s, int amount) {
		boolean listed = false;
		for (int a : TOP_UP)
			listed |= a == amount;
		if (!listed) {
			s.notice("Số lượng nạp không hợp lệ.");
			return;
		}
		s.notice("Nạp " + amount + " Nguyên Bảo chưa được thanh toán: máy chủ thay thế không nhận thanh toán.");
	}

	/** 11146 (str, s32 10, str, str, str card number, str password, str type): checked, then refused as unpaid. */
	private static void cardTopUp(Session s, String number, String password, String type) {
		if (number.length() == 0) {
			s.notice("Hãy nhập số thẻ nạp");
			return;
		}
		if (password.length() == 0) {
			s.notice("Hãy nhập  thẻ nạp mật khẩu");
			return;
		}
		boolean known = false;
		for (String t : CARD_TYPES)
			known |= t.equals(type);
		if (!known) {
			s.notice("Loại thẻ không hợp lệ.");
			return;
		}
		s.notice("Thẻ " + type + " chưa được thanh toán: máy chủ thay thế không nhận thanh toán.");
	}

	// ---- consignment market (TradeScreen2 87) ----

	private static List<Pending> stall(long roleId) {
		return stalls.computeIfAbsent(roleId, k -> new ArrayList<>());
	}

	/** The server's own seller puts a few goods up the first time; sales past their end are settled. */
	private static void settle(Session s) {
		long now = System.currentTimeMillis();
		if (!marketStocked) {
			marketStocked = true;
			World w = s.world();
			market.add(new Listing(w.newId(), 0, "Thương nhân", SWORD, 1, 0, 0, 100, 300));
			market.add(new Listing(w.newId(), 0, "Thương nhân", HELMET, 1, 0, 1, 2, 5));
			market.add(new Listing(w.newId(), 0, "Thương nhân", ORE, 5, 2, 0, 20, 60));
			market.add(new Listing(w.newId(), 0, "Thương nhân", HERB, 5, 2, 0, 15, 40));
		}
		for (Listing l : new ArrayList<>(market)) {
			if (now < l.endsAt)
				continue;
			if (l.bidderId != 0) {
				market.remove(l);
				stall(l.bidderId).add(new Pending(s.world().newId(), 2, l.ware, l.count, 0, 0, "Đấu giá thắng: " + l.ware.plain() + " x" + l.count));
				if (l.sellerId != 0)
					stall(l.sellerId).add(new Pending(s.world().newId(), 1, null, 0, l.bid, l.currency, "Đã bán: " + l.ware.plain()));
			} else if (l.sellerId != 0) {
				market.remove(l);
				stall(l.sellerId).add(new Pending(s.world().newId(), 3, l.ware, l.count, 0, 0, "Hết hạn: " + l.ware.plain()));
			} else
				l.endsAt = now + 30 * 60 * 1000L; // the server's seller puts it up again
		}
	}

	private static Listing listing(long id) {
		for (Listing l : market)
			if (l.id == id)
				return l;
		return null;
	}

	private static String pendingText(Pending p) {
		return p.text + "ξ" + (p.ware != null ? "Nhận: " + p.ware.plain() + " x" + p.count : "Nhận: " + p.money + " " + CURRENCY[p.currency]);
	}

	/** 10340 (s8 page, s8 category) -> 10340 {s8 category, s8 pages, s8 page, s8 n, n x {s8 kind, long id, str text}}: own goods on sale (kind 0), then what waits to be collected. */
	private static void sendStall(Session s, int page, int category) {
		settle(s);
		List<Object> all = new ArrayList<>();
		for (Listing l : market)
			if (l.sellerId == s.role.id)
				all.add(l);
		all.addAll(stall(s.role.id));
		page = Math.max(1, Math.min(pages(all.size()), page));
		List<Object> shown = page(all, page);
		Payload p = new Payload(10340).writeByte(category).writeByte(pages(all.size())).writeByte(page).writeByte(shown.size());
		for (Object o : shown)
			if (o instanceof Listing)
				p.writeByte(0).writeLong(((Listing) o).id).writeString(((Listing) o).text());
			else
				p.writeByte(((Pending) o).kind).writeLong(((Pending) o).id).writeString(pendingText((Pending) o));
		s.send(p);
	}

	/** 10342 (s8 tab, s8 page) / 10348 (search by name): {s8 tab, s8 pages, s8 page, s8 n, n x {long id, str text, s8 currency}}. */
	private static void sendMarket(Session s, int opcode, int tab, int page, String name) {
		settle(s);
		List<Listing> all = new ArrayList<>();
		for (Listing l : market)
			if (l.tab == tab && (name == null || l.ware.plain().contains(name)))
				all.add(l);
		page = Math.max(1, Math.min(pages(all.size()), page));
		if (opcode == 10342)
			marketPage.put(s.role.id, new int[] { tab, page });
		List<Listing> shown = page(all, page);
		Payload p = new Payload(opcode).writeByte(tab).writeByte(pages(all.size())).writeByte(page).writeByte(shown.size());
		for (Listing l : shown)
			p.writeLong(l.id).writeString(l.text()).writeByte(l.currency);
		s.send(p);
	}

	private static void refreshMarket(Session s) {
		int[] at = marketPage.getOrDefault(s.role.id, new int[] { 0, 1 });
		sendMarket(s, 10342, at[0], at[1], null);
	}

	/** 10343 (s8 kind, long id), "Kiểm tra": the client waits on 10343 (scene 86 reads nothing), a notice ends the wait. */
	private static void marketInfo(Session s, long id) {
		Listing l = listing(id);
		if (l != null) {
			info(s, l.text().replace('ξ', '\n') + "\n" + l.ware.name.substring(l.ware.name.indexOf('ξ') + 1));
			return;
		}
		for (Pending p : stall(s.role.id))
			if (p.id == id) {
				info(s, pendingText(p).replace('ξ', '\n'));
				return;
			}
		info(s, "Vật phẩm không còn trên quầy.");
	}

	/** Gives a held bid back through the bidder's stall. */
	private static void refund(Session s, Listing l, String why) {
		if (l.bidderId != 0)
			stall(l.bidderId).add(new Pending(s.world().newId(), 4, null, 0, l.bid, l.currency, why + ": " + l.ware.plain()));
		l.bidderId = 0;
		l.bidderName = null;
		l.bid = 0;
	}

	/** 10344 (s8 category, s32 price, long id), "Bán đấu giá": holds the bid; one at the fixed price buys at once. */
	private static void bid(Session s, long id, int price) {
		World.Role r = s.role;
		settle(s);
		Listing l = listing(id);
		if (l == null) {
			s.notice("Vật phẩm không còn trên quầy.");
			return;
		}
		if (l.sellerId == r.id) {
			s.notice("Không thể mua vật phẩm của chính mình.");
			return;
		}
		if (price >= l.price) {
			buyListing(s, id);
			return;
		}
		if (price < l.minBid || price <= l.bid) {
			s.notice("Giá phải cao hơn " + Math.max(l.minBid - 1, l.bid) + " " + CURRENCY[l.currency] + ".");
			return;
		}
		if (money(r, l.currency) < price) {
			s.notice(CURRENCY[l.currency] + " không đủ.");
			return;
		}
		pay(r, l.currency, price);
		refund(s, l, "Bị trả giá cao hơn");
		l.bidderId = r.id;
		l.bidderName = r.name;
		l.bid = price;
		s.notice("Đặt giá " + price + " " + CURRENCY[l.currency] + " cho " + l.ware.plain() + " thành công.");
		refreshMarket(s);
	}

	/** 10345 (s8 category, long id), "Giá không mặc cả": the fixed price for the goods into the bag. */
	private static void buyListing(Session s, long id) {
		World.Role r = s.role;
		settle(s);
		Listing l = listing(id);
		if (l == null) {
			s.notice("Vật phẩm không còn trên quầy.");
			return;
		}
		if (l.sellerId == r.id) {
			s.notice("Không thể mua vật phẩm của chính mình.");
			return;
		}
		if (money(r, l.currency) < l.price) {
			s.notice(CURRENCY[l.currency] + " không đủ.");
			return;
		}
		if (!ItemJobs.addToBag(s, l.ware.make(s, l.count))) {
			s.notice("Túi đồ đã đầy.");
			return;
		}
		pay(r, l.currency, l.price);
		market.remove(l);
		refund(s, l, "Đã bán theo giá cố định");
		if (l.sellerId != 0)
			stall(l.sellerId).add(new Pending(s.world().newId(), 1, null, 0, l.price, l.currency, "Đã bán: " + l.ware.plain()));
		s.notice("Mua thành công " + l.ware.plain() + " x" + l.count + ", tiêu " + l.price + " " + CURRENCY[l.currency] + ".");
		refreshMarket(s);
	}

	/** 10346 (long id), "gỡ khỏi quầy": the character's own goods come off the counter, back into the bag. */
	private static void withdraw(Session s, long id) {
		Listing l = listing(id);
		if (l == null || l.sellerId != s.role.id) {
			s.notice("Vật phẩm không ở trên quầy của bạn.");
			return;
		}
		if (!ItemJobs.addToBag(s, l.ware.make(s, l.count))) {
			s.notice("Túi đồ đã đầy.");
			return;
		}
		market.remove(l);
		refund(s, l, "Người bán gỡ khỏi quầy");
		s.notice("Đã gỡ " + l.ware.plain() + " khỏi quầy.");
		sendStall(s, 1, 1);
	}

	/** 10347 (long id), "Nhận": money or goods waiting in the stall. */
	private static void collect(Session s, long id) {
		World.Role r = s.role;
		Pending got = null;
		for (Pending p : stall(r.id))
			if (p.id == id)
				got = p;
		if (got == null) {
			s.notice("Không có gì để nhận.");
			return;
		}
		if (got.ware != null) {
			if (!ItemJobs.addToBag(s, got.ware.make(s, got.count))) {
				s.notice("Túi đồ đã đầy.");
				return;
			}
		} else
			pay(r, got.currency, -got.money);
		stall(r.id).remove(got);
		s.notice("Đã nhận: " + (got.ware != null ? got.ware.plain() + " x" + got.count : got.money + " " + CURRENCY[got.currency]));
		sendStall(s, 1, 1);
	}

	// ---- player trade (TradeScreen3 31) ----

	/**
	 * "S:510280&10&6<role id>" (player menu "Giao dịch") asks the other with a 10002 prompt (id 10280, title "6<asker>");
	 * its answer comes back as "S:510280&1<b>&6<asker>" (b 1 yes, 2 no, 3 busy).
	 */
	private static void tradeCommand(Session s, String[] parts) {
		long other = number(parts, 1);
		if (parts.length >= 2 && parts[0].equals("10"))
			askTrade(s, other);
		else if (parts.length >= 2)
			answerTrade(s, (int) number(parts, 0), other);
	}

	private static void askTrade(Session s, long otherId) {
		World.Role r = s.role;
		Session o = online(s, otherId);
		if (otherId == r.id) {
			s.notice("Không thể giao dịch với chính mình.");
			return;
		}
		if (o == null) {
			s.notice("Người chơi này không trực tuyến.");
			return;
		}
		if (o.role.mapId != r.mapId) {
			s.notice("Người chơi này không ở gần.");
			return;
		}
		if (trades.containsKey(s)) {
			s.notice("Bạn đang giao dịch.");
			return;
		}
		if (trades.containsKey(o)) {
			s.notice(o.role.name + " đang giao dịch.");
			return;
		}
		tradeAsks.put(o.role.id, r.id);
		o.send(new Payload(10002).writeByte(0).writeInt(10280).writeString("6" + r.id).writeString(r.name + " muốn giao dịch với bạn, đồng ý không?")
				.writeByte(0));
		s.notice("Đã mời " + o.role.name + " giao dịch.");
	}

	private static void answerTrade(Session s, int answer, long askerId) {
		Long asked = tradeAsks.get(s.role.id);
		if (asked == null || asked != askerId)
			return;
		tradeAsks.remove(s.role.id);
		Session a = online(s, askerId);
		if (a == null) {
			s.notice("Người chơi này không trực tuyến.");
			return;
		}
		if (answer != 1) {
			a.notice(s.role.name + (answer == 3 ? " đang bận." : " từ chối giao dịch."));
			return;
		}
		if (trades.containsKey(a) || trades.containsKey(s)) {
			s.notice("Đối phương đang giao dịch.");
			return;
		}
		Trade t = new Trade();
		t.side[0] = a;
		t.side[1] = s;
		trades.put(a, t);
		trades.put(s, t);
		a.send(new Payload(10280).writeLong(s.role.id).writeString(s.role.name));
		s.send(new Payload(10280).writeLong(a.role.id).writeString(a.role.name));
		// each side's bag list 31003 shows EventHub's bag, which only a 10226 fills (nothing could be offered)
		ItemJobs.sendBag(a);
		ItemJobs.sendBag(s);
	}

	private static void both(Trade t, Payload p) {
		t.side[0].send(p);
		t.side[1].send(p);
	}

	/** Ends the trade: 10281 {5} closes both screens; the bags are sent again, since the client lowered its counts for the offers. */
	private static void endTrade(Trade t, Payload last) {
		trades.remove(t.side[0]);
		trades.remove(t.side[1]);
		for (Session x : t.side) {
			x.send(last);
			ItemJobs.sendBag(x);
		}
	}

	private static boolean stillOnline(Session x) {
		synchronized (x.world().online) {
			return x.world().online.contains(x);
		}
	}

	/** 10281 {s8 op, ...}: 0 add (long id, s8 count), 1 remove (long id, s8 count, s8 slot), 2 copper (s32), 3 lock, 4 confirm (s32, s8 n, n x {long, s8}), 5 cancel. */
	private static void tradeAction(Session s, Payload in) {
		int op = in.readByte();
		Trade t = trades.get(s);
		if (t == null) {
			s.send(new Payload(10281).writeByte(5));
			return;
		}
		int me = t.sideOf(s);
		Session other = t.side[1 - me];
		World.Role r = s.role;
		if (!stillOnline(other)) {
			endTrade(t, new Payload(10281).writeByte(5));
			s.notice("Đối phương đã rời khỏi trò chơi.");
			return;
		}
		if (op == 5) {
			endTrade(t, new Payload(10281).writeByte(5));
			other.notice(r.name + " đã hủy giao dịch.");
			return;
		}
		if (op <= 3 && t.locked[me]) {
			s.notice("Giao dịch đã khóa，không thể thay đổi.");
			return;
		}
		switch (op) {
		case 0: {
			long id = in.readLong();
			int count = in.readByte();
			World.Goods g = ItemJobs.find(r.bag, id);
			int offered = 0, free = -1;
			for (int i = 3; i >= 0; i--) {
				if (t.ids[me][i] == id)
					offered += t.counts[me][i];
				if (t.ids[me][i] == 0)
					free = i;
			}
			if (g == null) {
				s.notice("Không tìm thấy vật phẩm.");
			} else if (g.bound) {
				s.notice("Vật phẩm bị trói không thể giao dịch！");
			} else if (g.locked) {
				s.notice("Vật phẩm thêm khóa không thể giao dịch！");
			} else if (ItemJobs.boxes.containsKey(id) && !ItemJobs.boxes.get(id).items.isEmpty()) {
				s.notice("Túi đồ này có vật phẩm, không thể giao dịch.");
			} else if (count < 1 || offered + count > g.count) {
				s.notice("Số lượng không đủ.");
			} else if (free < 0) {
				s.notice("Giao dịch đã đầy，mời rời vật phẩm trước.");
			} else {
				t.ids[me][free] = id;
				t.counts[me][free] = count;
				both(t, new Payload(10281).writeByte(0).writeLong(r.id).writeLong(id).writeByte(count).writeShort(g.icon).writeString(g.name)
						.writeByte(g.tier).writeLong(0));
			}
			return;
		}
		case 1: {
			long id = in.readLong();
			int count = in.readByte(), slot = in.readByte();
			if (slot < 0 || slot > 3 || t.ids[me][slot] != id || t.counts[me][slot] != count) {
				s.notice("Vật phẩm này không có trong giao dịch.");
				return;
			}
			t.ids[me][slot] = 0;
			t.counts[me][slot] = 0;
			both(t, new Payload(10281).writeByte(1).writeLong(r.id).writeLong(id).writeByte(count).writeByte(slot));
			return;
		}
		case 2: {
			int amount = in.readInt();
			if (amount < 0 || amount > r.gold) {
				s.notice("Tiền đồng không đủ.");
				return;
			}
			t.money[me] = amount;
			both(t, new Payload(10281).writeByte(2).writeLong(r.id).writeInt(amount));
			return;
		}
		case 3:
			t.locked[me] = true;
			both(t, new Payload(10281).writeByte(3).writeLong(r.id));
			return;
		case 4:
			confirm(s, t, me, in);
			return;
		default:
			return;
		}
	}

	/** Step 4: each side confirms what it offers; when both have, the goods and copper change hands (result 10281 {4, s8 code}). */
	private static void confirm(Session s, Trade t, int me, Payload in) {
		if (!t.locked[0] || !t.locked[1]) {
			s.notice("Hai bên đều khóa mới có thể giao dịch!");
			return;
		}
		int amount = in.readInt(), n = in.readByte();
		Map<Long, Integer> sent = new HashMap<>(), held = new HashMap<>();
		for (int i = 0; i < n; i++)
			sent.merge(in.readLong(), in.readByte(), Integer::sum);
		for (int i = 0; i < 4; i++)
			if (t.ids[me][i] != 0)
				held.merge(t.ids[me][i], t.counts[me][i], Integer::sum);
		if (amount != t.money[me] || !sent.equals(held)) {
			endTrade(t, new Payload(10281).writeByte(4).writeByte(2));
			return;
		}
		t.confirmed[me] = true;
		if (!t.confirmed[1 - me]) {
			s.notice("Chờ đối phương xác nhận.");
			return;
		}
		// both confirmed: everything offered must still be there, and each side needs room for what it receives
		for (int side = 0; side < 2; side++) {
			World.Role r = t.side[side].role;
			if (r.gold < t.money[side]) {
				endTrade(t, new Payload(10281).writeByte(4).writeByte(1));
				return;
			}
			for (int i = 0; i < 4; i++) {
				World.Goods g = t.ids[side][i] == 0 ? null : ItemJobs.find(r.bag, t.ids[side][i]);
				if (t.ids[side][i] != 0 && (g == null || g.count < t.counts[side][i])) {
					endTrade(t, new Payload(10281).writeByte(4).writeByte(1));
					return;
				}
			}
		}
		for (int side = 0; side < 2; side++) {
			int receiving = 0;
			for (int i = 0; i < 4; i++)
				if (t.ids[1 - side][i] != 0)
					receiving++;
			if (!ItemJobs.hasRoom(t.side[side].role, receiving)) {
				trades.remove(t.side[0]);
				trades.remove(t.side[1]);
				for (int x = 0; x < 2; x++) {
					t.side[x].send(new Payload(10281).writeByte(4).writeByte(x == side ? 3 : 4));
					ItemJobs.sendBag(t.side[x]);
				}
				return;
			}
		}
		trades.remove(t.side[0]);
		trades.remove(t.side[1]);
		for (int side = 0; side < 2; side++) {
			Session from = t.side[side], to = t.side[1 - side];
			for (int i = 0; i < 4; i++)
				if (t.ids[side][i] != 0) {
					World.Goods g = ItemJobs.takeFromBag(from, t.ids[side][i], t.counts[side][i]);
					if (g != null)
						ItemJobs.addToBag(to, g);
				}
			from.role.gold -= t.money[side];
			to.role.gold += t.money[side];
		}
		both(t, new Payload(10281).writeByte(4).writeByte(0));
	}

	// ---- VIP menu (VipMenuScreen 108) ----

	static final int[] VIP_NEEDED = { 3, 2, 3, 1, 1, 0 };

	/** "S:510276" -> 10276 {s8 6, 6 x bool open, str text}: opens scene 108. */
	private static void sendVip(Session s) {
		int level = vip.getOrDefault(s.role.id, DEFAULT_VIP);
		Payload p = new Payload(10276).writeByte(VIP_NEEDED.length);
		for (int need : VIP_NEEDED)
			p.writeBool(level >= need);
		s.send(p.writeString("Cấp VIP hiện tại: VIP" + level + ". Nạp Nguyên Bảo để nâng cấp VIP."));
	}

	/** 10277, "List đặc quyền": the privileges by VIP level, as a notice (scene 86 reads nothing). */
	private static void privileges(Session s) {
		info(s, "VIP1: Thương điếm bên người, Lễ bao mỗi ngày\nVIP2: Kho PET\nVIP3: Săn bắt từ xa, Tiền Trang từ xa\nCấp của bạn: VIP"
				+ vip.getOrDefault(s.role.id, DEFAULT_VIP));
	}

	/** 10278, "Lễ bao mỗi ngày": once a day, goods into the bag. */
	private static void dailyGift(Session s) {
		World.Role r = s.role;
		if (vip.getOrDefault(r.id, DEFAULT_VIP) < 1) {
			s.notice("Công năng này đòi hỏi VIP1 ");
			return;
		}
		if (LocalDate.now().equals(dailyGift.get(r.id))) {
			s.notice("Hôm nay đã nhận Lễ bao rồi.");
			return;
		}
		if (!ItemJobs.addToBag(s, MP.make(s, 2))) {
			s.notice("Túi đồ đã đầy.");
			return;
		}
		dailyGift.put(r.id, LocalDate.now());
		s.notice("Nhận Lễ bao mỗi ngày: 2 " + MP.plain() + ".");
	}

	// ---- gift list (ItemListScreen2 102), info list (ItemListScreen 91) ----

	private static List<Gift> giftsOf(Session s) {
		return gifts.computeIfAbsent(s.role.id, k -> {
			List<Gift> list = new ArrayList<>();
			World w = s.world();
			list.add(new Gift(w.newId(), "Quà tân thủξ5 " + HP.plain(), HP, 5, 0));
			list.add(new Gift(w.newId(), "Quà tân thủξ200 Tiền đồng", null, 0, 200));
			list.add(new Gift(w.newId(), "Quà đăng nhậpξ3 " + HERB.plain() + " và 50 Tiền đồng", HERB, 3, 50));
			return list;
		});
	}

	/** "S:510085" -> 10085 {s8 n, n x {long id, str text}}: opens scene 102. */
	private static void sendGifts(Session s) {
		List<Gift> list = giftsOf(s);
		if (list.isEmpty()) {
			s.notice("Không có quà để nhận.");
			return;
		}
		Payload p = new Payload(10085).writeByte(list.size());
		for (Gift g : list)
			p.writeLong(g.id).writeString(g.text);
		s.send(p);
	}

	/** 10085 (s8 0, long id): the gift into the bag / purse; the rest of the list again, or back to the map (10003 20) when none is left. */
	private static void claim(Session s, long id) {
		Gift got = null;
		for (Gift g : giftsOf(s))
			if (g.id == id)
				got = g;
		if (got == null) {
			s.notice("Quà này đã được nhận.");
			return;
		}
		if (got.ware != null && !ItemJobs.addToBag(s, got.ware.make(s, got.count))) {
			s.notice("Túi đồ đã đầy.");
			return;
		}
		s.role.gold += got.copper;
		giftsOf(s).remove(got);
		s.notice("Đã nhận: " + got.text.substring(got.text.indexOf('ξ') + 1));
		if (giftsOf(s).isEmpty())
			s.send(new Payload(10003).writeShort(20)); // an empty list would leave ItemListScreen2 with no id to send
		else
			sendGifts(s);
	}

	/** "S:510463" -> 10463 {s8 n, n x str}: the character's own figures, read-only (scene 91). */
	private static void sendInfo(Session s) {
		World.Role r = s.role;
		int online;
		synchronized (s.world().online) {
			online = s.world().online.size();
		}
		int waiting = stall(r.id).size();
		String[] rows = { "Nhân vật: " + r.name + "ξCấp: " + r.level, "Tiền đồng: " + r.gold + "ξNguyên Bảo: " + r.coins + "ξTiền Trang: " + r.bank,
				"VIP" + vip.getOrDefault(r.id, DEFAULT_VIP) + "ξQuà chưa nhận: " + giftsOf(s).size(),
				"Túi đồ: " + r.bag.size() + "/" + ItemJobs.BAG_ROOM + "ξChờ nhận ở quầy: " + waiting, "Người chơi trực tuyến: " + online };
		Payload p = new Payload(10463).writeByte(rows.length);
		for (String row : rows)
			p.writeString(row);
		s.send(p);
	}

	// ---- learn list (ItemListScreen3 98) ----

	private static Map<Integer, Integer> skillsOf(long roleId) {
		return skills.computeIfAbsent(roleId, k -> new HashMap<>());
	}

	private static Skill skill(int id) {
		for (Skill k : SKILLS)
			if (k.id == id)
				return k;
		return null;
	}

	/** "S:510723" -> 10723 {s8 n, n x {s32 id, str text}} with the menu; 10726 {s8 n, n x str} without it once all are learnt. */
	private static void sendSkills(Session s) {
		Map<Integer, Integer> have = skillsOf(s.role.id);
		boolean all = true;
		for (Skill k : SKILLS)
			all &= have.getOrDefault(k.id, 0) >= k.max;
		Payload p = new Payload(all ? 10726 : 10723).writeByte(SKILLS.length);
		for (Skill k : SKILLS) {
			int level = have.getOrDefault(k.id, 0);
			if (!all)
				p.writeInt(k.id);
			p.writeString(k.name + "ξCấp: " + level + "/" + k.max + "ξ" + (level >= k.max ? "Đã đạt cấp tối đa" : "Học phí: " + k.cost * (level + 1) + " Tiền đồng"));
		}
		s.send(p);
	}

	/** 10724 (s32 id), "học": one level for copper; the list again. */
	private static void learn(Session s, int id) {
		World.Role r = s.role;
		Skill k = skill(id);
		if (k == null) {
			s.notice("Không có kỹ năng này.");
			return;
		}
		int level = skillsOf(r.id).getOrDefault(id, 0), cost = k.cost * (level + 1);
		if (level >= k.max) {
			s.notice(k.name + " đã đạt cấp tối đa.");
			return;
		}
		if (r.gold < cost) {
			s.notice("Tiền đồng không đủ, cần " + cost + ".");
			return;
		}
		r.gold -= cost;
		skillsOf(r.id).put(id, level + 1);
		s.notice("Học thành công " + k.name + " cấp " + (level + 1) + ".");
		sendSkills(s);
	}

	/** 10725 (s32 id), "Kiểm tra": the client waits on 10725 (scene 86 reads nothing); a notice ends the wait. */
	private static void skillInfo(Session s, int id) {
		Skill k = skill(id);
		info(s, k == null ? "Không có kỹ năng này." : k.name + "\n" + k.text + "\nCấp: " + skillsOf(s.role.id).getOrDefault(id, 0) + "/" + k.max);
	}

	// ---- farm plots (ListPageScreen 34, "Sinh hoạt") ----

	private static Plot plot(long id) {
		for (Plot p : plots)
			if (p.id == id)
				return p;
		return null;
	}

	/** 10500 {s8 pages, s8 page, s8 n, n x {long id, str name, str owner, str state}}; "S:510500" opens scene 34 with page 1. */
	private static void sendPlots(Session s, int page) {
		long now = System.currentTimeMillis();
		page = Math.max(1, Math.min(pages(plots.size()), page));
		Payload p = new Payload(10500).writeByte(pages(plots.size())).writeByte(page);
		List<Plot> shown = page(plots, page);
		p.writeByte(shown.size());
		for (Plot t : shown)
			p.writeLong(t.id).writeString(t.name).writeString(t.ownerName).writeString(t.state(now));
		s.send(p);
	}

	/** 10505 (s8 page), "Khai hoang": a new plot of the character's own, for copper. */
	private static void reclaim(Session s, int page) {
		World.Role r = s.role;
		int own = 0;
		for (Plot p : plots)
			if (p.ownerId == r.id)
				own++;
		if (own >= MAX_PLOTS) {
			s.notice("Mỗi người chỉ được khai hoang " + MAX_PLOTS + " ruộng.");
			return;
		}
		if (r.gold < PLOT_COST) {
			s.notice("Tiền đồng không đủ, khai hoang cần " + PLOT_COST + ".");
			return;
		}
		r.gold -= PLOT_COST;
		plots.add(new Plot(s.world().newId(), "Ruộng " + (plots.size() + 1), r.id, r.name));
		s.notice("Khai hoang thành công, tốn " + PLOT_COST + " Tiền đồng.");
		sendPlots(s, pages(plots.size()));
	}

	private static boolean isSeed(World.Goods g) {
		return g.name.equals(SEED.name);
	}

	/** Checks that the plot is the character's and empty. */
	private static Plot ownEmptyPlot(Session s, long id) {
		Plot p = plot(id);
		if (p == null || p.ownerId != s.role.id) {
			s.notice("Đây không phải ruộng của bạn.");
			return null;
		}
		if (p.crop != null) {
			s.notice("Ruộng đang có cây trồng.");
			return null;
		}
		return p;
	}

	/** 10501 (long plot), "Sử dụng" -> 10501 {long plot, u8 n, n x {long id, s16 icon, s8 count, str name}}: the seeds in the bag to pick from. */
	private static void seeds(Session s, long id) {
		Plot p = ownEmptyPlot(s, id);
		if (p == null)
			return;
		List<World.Goods> seeds = new ArrayList<>();
		synchronized (s.role) {
			for (World.Goods g : s.role.bag)
				if (isSeed(g))
					seeds.add(g);
		}
		if (seeds.isEmpty()) {
			s.notice("Bạn không có hạt giống.");
			return;
		}
		Payload out = new Payload(10501).writeLong(p.id).writeByte(seeds.size());
		for (World.Goods g : seeds)
			out.writeLong(g.id).writeShort(g.icon).writeByte(g.count).writeString(g.name);
		s.send(out);
	}

	/** 10502 (s8 page, long plot, long seed): one seed is sown; the page again (the client waits on 10500), then the bag, which 10501 replaced. */
	private static void sow(Session s, int page, long id, long seedId) {
		Plot p = ownEmptyPlot(s, id);
		if (p == null)
			return;
		World.Goods g = ItemJobs.find(s.role.bag, seedId);
		if (g == null || !isSeed(g) || ItemJobs.takeFromBag(s, seedId, 1) == null) {
			s.notice("Hãy chọn hạt giống.");
			return;
		}
		p.crop = CARROT;
		p.ripeAt = System.currentTimeMillis() + GROW_SECONDS * 1000L;
		s.notice("Đã gieo " + SEED.plain() + " trên " + p.name + ".");
		sendPlots(s, page);
	}

	/** 10503 (s8 page, long plot), "Giành được": a ripe crop goes to whoever takes it. */
	private static void harvest(Session s, int page, long id) {
		Plot p = plot(id);
		long now = System.currentTimeMillis();
		if (p == null || p.crop == null) {
			s.notice("Ruộng này đang trống.");
			return;
		}
		if (now < p.ripeAt) {
			s.notice(p.crop.plain() + " chưa chín, còn " + (p.ripeAt - now + 999) / 1000 + " giây.");
			return;
		}
		if (!ItemJobs.addToBag(s, p.crop.make(s, 1))) {
			s.notice("Túi đồ đã đầy.");
			return;
		}
		s.notice("Đã thu " + p.crop.plain() + (p.ownerId == s.role.id ? "." : " từ ruộng của " + p.ownerName + "."));
		p.crop = null;
		sendPlots(s, page);
	}

	/** 10504 (long plot), "Kiểm tra": a notice (scene 86 reads nothing). */
	private static void plotInfo(Session s, long id) {
		Plot p = plot(id);
		info(s, p == null ? "Ruộng không tồn tại." : p.name + "\nChủ: " + p.ownerName + "\n" + p.state(System.currentTimeMillis()));
	}

	/** 10507 (long plot, s8 page), "Rời khỏi": the character gives its plot up. */
	private static void leavePlot(Session s, int page, long id) {
		Plot p = plot(id);
		if (p == null || p.ownerId != s.role.id) {
			s.notice("Đây không phải ruộng của bạn.");
			return;
		}
		plots.remove(p);
		s.notice("Đã rời khỏi " + p.name + ".");
		sendPlots(s, page);
	}
}
