/*
 * Part of the stand-in game server (a plain replacement for the game's server, which is not rebuilt):
 * the requests of the jobs beyond login and the map, each group in a class of its own that puts its
 * handlers here by opcode.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public class Jobs {
	public interface Handler {
		void handle(Session session, Payload request);
	}

	static final Map<Integer, Handler> HANDLERS = new HashMap<>();

	/** A text command "S:5<code>&<part>&..." (opcode 10000): the parts after the code, as sent. */
	public interface Command {
		void handle(Session session, String[] parts);
	}

	/** Text commands by code (e.g. 10261 for "S:510261&7<id>&1<count>"); a group puts its own here. */
	static final Map<Integer, Command> COMMANDS = new HashMap<>();

	/** Runs a request of a character in the world under its group's lock. */
	static void job(Object lock, Session s, Runnable work) {
		if (s.role == null)
			return;
		synchronized (lock) {
			work.run();
		}
	}

	/** A text command of a group, run as such a request. */
	static void command(Object lock, int code, Command c) {
		COMMANDS.put(code, (s, parts) -> job(lock, s, () -> c.handle(s, parts)));
	}

	/** A part's value without its one-digit type prefix ("742" -> 42). */
	static long value(String part) {
		return Long.parseLong(part.substring(1));
	}

	static {
		HANDLERS.put(10000, (s, in) -> {
			String text = in.readString();
			if (!text.startsWith("S:5"))
				return;
			String[] all = text.substring(3).split("&", -1);
			Command c;
			try {
				c = COMMANDS.get(Integer.parseInt(all[0]));
			} catch (NumberFormatException notACode) {
				return;
			}
			if (c != null)
				c.handle(s, java.util.Arrays.copyOfRange(all, 1, all.length));
		});
		// each job group registers its opcodes here, e.g. QuestJobs.register(HANDLERS);
		QuestJobs.register(HANDLERS);
		ItemJobs.register(HANDLERS);
		EconomyJobs.register(HANDLERS);
		SocialJobs.register(HANDLERS); // after QuestJobs: wraps its team and friend commands
		PetJobs.register(HANDLERS);
		BattleJobs.register(HANDLERS);
		GrowthJobs.register(HANDLERS);
	}
}
