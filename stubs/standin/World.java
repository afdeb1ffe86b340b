/*
 * Part of the stand-in game server (a plain replacement for the game's server, which is not rebuilt):
 * the state it keeps in memory — accounts, their characters, the maps and who is online.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class World {
	static class Account {
		final long id;
		final String name;
		String password;
		final List<Role> roles = new ArrayList<>();

		Account(long id, String name, String password) {
			this.id = id;
			this.name = name;
			this.password = password;
		}
	}

	static class Role {
		long id;
		short actorId;
		int race, gender, variant, hair, face;
		String name;
		int level = 1, hp = 100, maxHp = 100, mp = 50, maxMp = 50, atk = 10, def = 5;
		int mapId = 1, tileX = 5, tileY = 5;
		String title = "", guild = "";
		int gold = 1000, coins = 100, bank;
		final List<Goods> bag = new ArrayList<>(), equipped = new ArrayList<>(), warehouse = new ArrayList<>();
	}

	/** An item as the client's readers take it: id, count, icon, name, tier, sub-type, state flag, then bound and locked. */
	static class Goods {
		long id;
		int count = 1, icon, tier, subType, state, price;
		/** Main category, not in Goods.write: 1 equipment (subType = its slot 1-12), 2 consumables and special (subType 7 = item bag), 3, 4; the bag tab the client files it under. */
		int category = 2;
		String name;
		boolean bound, locked;

		Goods(long id, String name, int icon, int count, int price) {
			this.id = id;
			this.name = name;
			this.icon = icon;
			this.count = count;
			this.price = price;
		}

		Payload write(Payload p, boolean withFlags) {
			p.writeLong(id).writeByte(count).writeShort(icon).writeString(name).writeByte(tier).writeByte(subType).writeByte(state);
			return withFlags ? p.writeBool(bound).writeBool(locked) : p;
		}
	}

	/** A map of the server's own: its size, an exit and its NPCs. */
	static class GameMap {
		final int id, width, height, exitX, exitY, exitTo, arriveX, arriveY;
		final String name;
		final int[][] npcs; // actorId, lookId, tileX, tileY

		GameMap(int id, String name, int width, int height, int exitX, int exitY, int exitTo, int arriveX, int arriveY, int[][] npcs) {
			this.id = id;
			this.name = name;
			this.width = width;
			this.height = height;
			this.exitX = exitX;
			this.exitY = exitY;
			this.exitTo = exitTo;
			this.arriveX = arriveX;
			this.arriveY = arriveY;
			this.npcs = npcs;
		}
	}

	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<Integer, GameMap> maps = new LinkedHashMap<>();
	public final List<Session> online = new ArrayList<>();
	private long nextId = 1;

	World() {
		maps.put(1, new GameMap(1, "Làng", 20, 20, 8, 5, 2, 5, 10, new int[][] { { 501, 4002, 5, 7 } }));
		maps.put(2, new GameMap(2, "Rừng", 20, 20, 1, 10, 1, 5, 5, new int[][] { { 502, 4002, 10, 12 } }));
		// the backdrops of the character list and of character creation: no exit, no NPC
		maps.put(10001, new GameMap(10001, "", 15, 20, -1, -1, 0, 0, 0, new int[0][]));
		maps.put(10002, new GameMap(10002, "", 15, 20, -1, -1, 0, 0, 0, new int[0][]));
	}

	synchronized long newId() {
		return nextId++;
	}

	synchronized Account findAccount(long id) {
		for (Account a : accounts.values())
			if (a.id == id)
				return a;
		return null;
	}

	synchronized Role findRole(long id) {
		for (Account a : accounts.values())
			for (Role r : a.roles)
				if (r.id == id)
					return r;
		return null;
	}

	/** Sends a frame to every session whose character stands on the map, but the sender. */
	void broadcast(Session from, int mapId, Payload p) {
		List<Session> all;
		synchronized (online) {
			all = new ArrayList<>(online);
		}
		for (Session s : all)
			if (s != from && s.role != null && s.role.mapId == mapId)
				s.send(p);
	}
}
