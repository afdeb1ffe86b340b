package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Payload;

/**
 * The social and system jobs as a user runs them: the main menu (scene 23), the server lists of scene 22 (friends,
 * blacklist, team), the chat centre's player menu, a whisper read and answered (scene 4), the icon picker of the chat
 * entry (scene 73), the settings, mail, rankings, the substitute companion, the traffic counters (25), change
 * character and log out. A second player, on a connection of its own, is the other side where a job needs one.
 */
public class SocialJobsTest {

	/** start() returns once scene 1 is built, before it is current: a reconnect before then would find no display. */
	@BeforeClass
	public static void firstSceneShown() throws Exception {
		start();
		waitFor("the first scene shown", () -> MusicPromptScreen.instance == null || scene() != null);
	}

	@Test
	public void mainMenuShowsTheServersTablesAndRunsAnEntry() throws Exception {
		enterWorld("menu1", "Menu");
		pressUntil(LEFT_SOFT_KEY, "the main menu", () -> scene() instanceof GameMenu);
		ItemList grid = (ItemList) scene().findWidget(23003);
		// Row 5 is "Quan hệ xã hội", and cellKey(5) = '1'+5 = '6', the key pressed next.
		waitFor("the left table", () -> "Quan hệ xã hội".equals(labels(grid)[5]));
		// '6' opens the row "Quan hệ xã hội"; the right soft key goes back up to the rows
		press('6');
		waitFor("the row's entries", () -> "Hảo hữu".equals(labels(grid)[0]));
		press(RIGHT_SOFT_KEY);
		waitFor("the rows again", () -> "Quan hệ xã hội".equals(labels(grid)[5]));
		// an entry runs its action: "Hảo hữu" asks for the friends list (scene 22)
		press('6');
		// '1' is cellKey(0), the row's first entry "Hảo hữu".
		pressUntil('1', "the friends list", () -> scene() instanceof MenuScreen);
		assertEquals("Hảo hữu", ((MenuScreen) scene()).nodes[0].name);
		// the right soft key opens the right table (the mall and money)
		pressUntil(RIGHT_SOFT_KEY, "the map", () -> scene() == null);
		pressUntil(RIGHT_SOFT_KEY, "the right menu", () -> scene() instanceof GameMenu);
		ItemList right = (ItemList) scene().findWidget(23003);
		waitFor("the right table", () -> "Thương Thành".equals(labels(right)[0]));
	}

	@Test
	public void addsAFriendFromTheChatCentreAndRemovesItInTheFriendsList() throws Exception {
		enterWorld("friend1", "Phong");
		// try-with-resources closes her socket when the test ends, pass or fail.
		try (OtherPlayer lan = new OtherPlayer("friend1b", "Lan Bạn")) {
			lan.say("Chào Phong");
			chooseForLine(lan, "Thêm hảo hữu");
			waitForNotice("Đã thêm hảo hữu: Lan Bạn");
			pressUntil(RIGHT_SOFT_KEY, "the map", () -> scene() == null);
			mainMenu("Quan hệ xã hội", "Hảo hữu");
			waitFor("the friends list", () -> scene() instanceof MenuScreen && rows().length == 1);
			assertEquals("Lan Bạn", rows()[0]);
			pressUntil(LEFT_SOFT_KEY, "the row's menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
			choose("Xóa hảo hữu");
			waitFor("the list without her", () -> rows().length == 0);
		}
	}

	@Test
	public void blacklistsFromTheChatCentreAndTakesItBackOnTheBlacklistPage() throws Exception {
		enterWorld("black1", "Hùng");
		try (OtherPlayer tam = new OtherPlayer("black1b", "Tâm Đen")) {
			tam.say("Mua bán đây");
			chooseForLine(tam, "thêm vào blacklist");
			waitForNotice("Đã thêm vào blacklist: Tâm Đen");
			pressUntil(RIGHT_SOFT_KEY, "the map", () -> scene() == null);
			mainMenu("Quan hệ xã hội", "Hảo hữu");
			waitFor("the friends list", () -> scene() instanceof MenuScreen);
			// right: the second page, "Sổ đen"
			pressUntil(RIGHT, "the blacklist page", () -> "Tâm Đen".equals(rows().length == 1 ? rows()[0] : null));
			pressUntil(LEFT_SOFT_KEY, "the row's menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
			choose("Xóa khỏi blacklist");
			waitForNotice("Đã xóa khỏi blacklist: Tâm Đen");
			// nodes[1] is the blacklist page: no keys and no rows once she is removed.
			pressUntil(RIGHT, "the blacklist page again", () -> ((MenuScreen) scene()).nodes[1].keys.length == 0 && rows().length == 0);
		}
	}

	@Test
	public void invitesToATeamFromTheChatCentreAndLeavesItFromTheTeamList() throws Exception {
		enterWorld("team1", "Dũng");
		try (OtherPlayer mai = new OtherPlayer("team1b", "Mai Đội")) {
			mai.say("Đi săn không?");
			chooseForLine(mai, "Mời tổ đội");
			// Two entries on the HUD, the player and Mai, once she is in the team.
			waitFor("the team on the HUD", () -> GameController.getInstance().viewList.count == 2);
			pressUntil(RIGHT_SOFT_KEY, "the map", () -> scene() == null);
			// key 0 in a team: the team list
			pressUntil('0', "the team list", () -> scene() instanceof MenuScreen && rows().length == 2);
			assertEquals("Đồng đội", ((MenuScreen) scene()).nodes[0].name);
			pressUntil(LEFT_SOFT_KEY, "the row's menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
			choose("Rời đội");
			waitFor("no team on the HUD", () -> GameController.getInstance().viewList.count == 0);
		}
	}

	@Test
	public void whispersToAPlayerFromTheChatCentre() throws Exception {
		enterWorld("whisper1", "Bảo");
		try (OtherPlayer thu = new OtherPlayer("whisper1b", "Thu Thầm")) {
			thu.say("Ai đó?");
			chooseForLine(thu, "Chat");
			type("Là tôi đây");
			// her own line came back to her first; then the whisper, on channel 6
			Payload line;
			// Her own "Ai đó?" line comes back on the same opcode. Frames are skipped until the
			// long after the first byte is this player's id.
			do {
				line = thu.next(10060);
				line.readByte();
			} while (line.readLong() != GameState.player.id);
			assertEquals(6, line.readByte());
			assertTrue(line.readString().endsWith("Là tôi đây"));
		}
	}

	@Test
	public void readsAWhisperAndRepliesToIt() throws Exception {
		enterWorld("whisper2", "Cúc");
		try (OtherPlayer dao = new OtherPlayer("whisper2b", "Đào Thầm")) {
			// The order as sent is channel 6, the text, then the target's id. Received frames read
			// byte, long, byte, string instead.
			dao.send(new Payload(10060).writeByte(6).writeString("Có ở đó không?").writeLong(GameState.player.id));
			// '*' opens scene 4 only with a whisper kept, so this waits until the log holds
			// exactly this one.
			waitFor("the whisper kept", () -> ChatManager.getInstance().shoutLog.size() == 1);
			// '*' with a whisper kept: scene 4 shows it
			pressUntil('*', "the whisper", () -> scene() instanceof ChatScreen);
			assertEquals("Đào Thầm nói với bạn:", ((InfoLabel) scene().findWidget(4004)).text);
			String shown = text((ActionList) scene().findWidget(4006));
			assertTrue(shown, shown.startsWith("Có ở đó không?"));
			// "Trả lời": the entry; the reply reaches her as a whisper
			pressUntil(LEFT_SOFT_KEY, "the text entry", ClientHarness::textEntryShown);
			type("Có, tôi đây");
			Payload line = dao.next(10060);
			line.readByte();
			assertEquals(GameState.player.id, line.readLong());
			assertEquals(6, line.readByte());
			assertTrue(line.readString().endsWith("nói:Có, tôi đây"));
		}
	}

	@Test
	public void insertsAnIconFromThePickerIntoAChatLine() throws Exception {
		enterWorld("icon1", "Biểu");
		// the main menu's "Nói chuyện": the entry of channel 7; its icon command opens the picker (scene 73)
		mainMenu("Chat", "Nói chuyện");
		waitFor("the text entry", ClientHarness::textEntryShown);
		// The icon command is fired on the entry's form directly; no key press opens the picker.
		ChatTarget entry = GameController.getInstance().scriptRunner;
		entry.commandAction(entry.iconCommand, entry.form);
		waitFor("the icon picker", () -> scene() instanceof LevelSelectScreen);
		ItemList icons = (ItemList) scene().findWidget(73007);
		pressUntil(RIGHT, "the second icon", () -> icons.selectedIndex == 1);
		// "Chọn": the entry again, its field holding the icon's tag
		pressUntil(LEFT_SOFT_KEY, "the text entry again", ClientHarness::textEntryShown);
		String tag = ((javax.microedition.lcdui.TextField) entry.form.get(0)).getString();
		assertEquals("#20@", tag);
		type(tag + " Chào cả nhà");
		ObjectList lines = ChatManager.getInstance().messageLists[0];
		// The echo counts only if the last line is this player's, on type 7, and ends with the tag
		// and text.
		waitFor("the line back from the server", () -> lines.size() > 0 && ((ChatMessage) lines.last()).playerId == GameState.player.id
				&& ((ChatMessage) lines.last()).type == 7 && ((ChatMessage) lines.last()).text.endsWith("#20@ Chào cả nhà"));
	}

	@Test
	public void socialSettingsRejectFriendRequests() throws Exception {
		enterWorld("social1", "Nga");
		mainMenu("Hệ Thống", "Thiết lập xã hội");
		waitFor("the social settings", () -> scene() instanceof SettingsForm);
		// tab 0, "Thỉnh cầu làm bạn": "Từ chối" (auto-reject), chosen with fire, then the left soft key saves
		UiWidget reject = scene().findWidget(105011);
		assertTrue(reject.visible);
		scene().focus(reject);
		press(FIRE);
		pressUntil(LEFT_SOFT_KEY, "the saved notice", () -> notice().contains("Thiết lập thành công"));
		// The value the client keeps once "Từ chối" is saved.
		assertEquals(2, GameController.getInstance().tempData.settingsFlags[0]);
		// the server keeps it: another player's friend request is refused at once
		try (OtherPlayer vu = new OtherPlayer("social1b", "Vũ Kết")) {
			// The player's id is appended straight to the literal, with no separator.
			vu.send(new Payload(10000).writeString("S:510180&6" + GameState.player.id));
			Payload refusal = vu.next(10001);
			refusal.readByte();
			assertEquals("Nga đã tự động từ chối thỉnh cầu làm bạn.", refusal.readString());
		}
	}

	@Test
	public void gameSettingsChangeTheSoundSetting() throws Exception {
		enterWorld("setting1", "Sơn");
		mainMenu("Hệ Thống", "Thiết lập game");
		waitFor("the game settings", () -> scene() instanceof SettingsScreen);
		// Kept so any change counts, whatever the starting value.
		byte before = GameController.getInstance().tempData.options[5];
		// the second row, right changes its value, the left soft key saves
		GameCanvas rows = (GameCanvas) scene().findWidget(106003);
		pressUntil(DOWN, "the second row", () -> rows.getSelectedIndex() == 1);
		press(RIGHT);
		pressUntil(LEFT_SOFT_KEY, "the saved notice", () -> notice().contains("Thiết lập game thành công"));
		assertTrue(GameController.getInstance().tempData.options[5] != before);
	}

	@Test
	public void sendsAMailWithAnItem() throws Exception {
		// Logging her in once creates her character, so the mail has an existing recipient.
		new OtherPlayer("mail1b", "Lan Thư").close();
		enterWorld("mail1", "Minh Thư");
		compose("Quà", "Lan Thư", "Tặng bạn thanh kiếm");
		// the first slot asks for the goods that can be sent (popup 36); the sword, its menu's "Thêm"
		scene().focusWidget(90011);
		// sword() stays -1 until popup 36 is on top and lists the sword.
		pressUntil(FIRE, "the goods to send", () -> sword() != -1);
		long picked = sword();
		ItemList slots = (ItemList) SceneManager.getTopActive().findWidget(36004);
		pressUntil(RIGHT, "the sword", () -> slots.currentValue() == picked);
		pressUntil(FIRE, "the goods' menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		choose("Thêm");
		ItemList attachments = (ItemList) scene().findWidget(90011);
		// The sword must be in slot 0 and the popup gone, or the next soft key would go to the
		// popup.
		waitFor("the sword in the first slot", () -> attachments.valueAt(0) == picked && SceneManager.getTopActive() == null);
		pressUntil(LEFT_SOFT_KEY, "the mail's menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		choose("Gửi email");
		waitForNotice("Đã gửi Email cho Lan Thư.");
		// the bag (key 6) no longer holds it
		pressUntil(RIGHT_SOFT_KEY, "the map", () -> scene() == null);
		// Waits for a non-empty bag, so a bag not yet loaded cannot pass the null check.
		pressUntil('6', "the bag", () -> scene() instanceof BagScreen && EventHub.getInstance().getBagCount() > 0);
		assertEquals(null, EventHub.getInstance().findBagById(picked));
	}

	@Test
	public void readsClaimsAndDeletesAMail() throws Exception {
		enterWorld("mail2", "Hoa");
		// the box (scene 22) holds the welcome mail; "Đọc" opens it (scene 90, read mode)
		mainMenu("Email", "Hộp thư (1 mới)");
		waitFor("the mail box", () -> scene() instanceof MenuScreen && rows().length == 1);
		assertEquals("[Mới] Hệ Thống: Chào mừng [Quà]", rows()[0]);
		pressUntil(LEFT_SOFT_KEY, "the row's menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		choose("Đọc");
		waitFor("the mail", () -> scene() instanceof MailScreen && "Chào mừng".equals(((BackgroundView) scene().findWidget(90008)).label));
		MailScreen mail = (MailScreen) scene();
		ItemList goods = (ItemList) mail.findWidget(90011);
		BackgroundView copper = (BackgroundView) mail.findWidget(90012);
		assertEquals("100", copper.label);
		// fire on the goods slot claims them, fire on the copper field claims the copper
		mail.focus(goods);
		// A value of 0 or less means the slot was emptied by the claim.
		pressUntil(FIRE, "the goods claimed", () -> goods.valueAt(0) <= 0);
		waitForNotice("Đã lĩnh Bình máu x2.");
		mail.focus(copper);
		pressUntil(FIRE, "the copper claimed", () -> "0".equals(copper.label));
		// an emptied mail can be deleted: the box again, without it
		pressUntil(LEFT_SOFT_KEY, "the mail's menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		choose("Xóa");
		waitFor("the empty box", () -> scene() instanceof MenuScreen && rows().length == 0);
	}

	@Test
	public void aMailToAnUnknownPlayerIsRefused() throws Exception {
		enterWorld("mail3", "Tuấn");
		compose("Hỏi thăm", "Không Ai Cả", "Bạn là ai?");
		pressUntil(LEFT_SOFT_KEY, "the mail's menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		choose("Gửi email");
		waitForNotice("Không tìm thấy người chơi Không Ai Cả.");
	}

	@Test
	public void showsTheLevelRanking() throws Exception {
		enterWorld("rank1", "Xếp Hạng");
		mainMenu("Quan hệ xã hội", "Xếp hạng");
		waitFor("the categories", () -> scene() instanceof MenuScreen2 && ((ListBox) scene().findWidget(89003)).items.size() == 3);
		// the first category, "Cấp độ": the ranking panel (scene 92) lists every character, the own place below
		pressUntil(LEFT_SOFT_KEY, "the ranking", () -> scene() instanceof RankPanel && ((GameCanvas) scene().findWidget(92005)).getItem(0) != null);
		String place = ((InfoLabel) scene().findWidget(92008)).text;
		assertTrue(place, place.startsWith("Bạn hiện tại xếp thứ："));
		// The place follows a full-width colon and must be a positive number.
		assertTrue(Integer.parseInt(place.substring("Bạn hiện tại xếp thứ：".length())) > 0);
	}

	@Test
	public void theSubstituteStartsTraining() throws Exception {
		enterWorld("substitute1", "Long");
		mainMenu("Nhân vật", "Thế thân Bảo Bảo");
		waitFor("the substitute", () -> scene() instanceof Logger && ((GameCanvas) scene().findWidget(95004)).getItem(0) != null);
		pressUntil(DOWN, "the substitute's row", () -> scene().focusedWidget == scene().findWidget(95004));
		pressUntil(LEFT_SOFT_KEY, "its menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		choose("Tự động tu luyện");
		waitForNotice("Bắt đầu tự động tu luyện.");
		waitFor("the row in training", () -> rowText((GameCanvas) scene().findWidget(95004), 0).contains("Trạng thái: Đang tu luyện"));
	}

	@Test
	public void showsTheTrafficCounters() throws Exception {
		enterWorld("stats1", "Lưu");
		mainMenu("Hệ Thống", "Lưu lượng");
		waitFor("the counters", () -> scene() instanceof StatsScreen);
		// the values drawn beside GameStrings.trafficLabels: KB sent, KB received (the map, the menus), seconds of play
		int[] values = (int[]) field(scene(), "statValues");
		assertTrue("received " + values[1], values[1] > 0);
		assertTrue("time " + values[2], values[2] > 0);
		pressUntil(RIGHT_SOFT_KEY, "the map", () -> scene() == null);
	}

	@Test
	public void changesCharacter() throws Exception {
		enterWorld("change1", "Đổi");
		mainMenu("Hệ Thống", "Đổi nhân vật");
		waitFor("the confirm", () -> SceneManager.getTopActive() instanceof DialogScreen);
		pressUntil(LEFT_SOFT_KEY, "the character list", () -> scene() instanceof CharacterListScreen
				&& ((CharacterListScreen) scene()).characters != null && ((CharacterListScreen) scene()).characters.length == 1);
		assertEquals("Đổi", ((CharacterListScreen) scene()).characters[0].name);
	}

	@Test
	public void logsOut() throws Exception {
		enterWorld("logout1", "Thoát");
		mainMenu("Hệ Thống", "Thoát game");
		waitFor("the confirm", () -> SceneManager.getTopActive() instanceof DialogScreen);
		pressUntil(LEFT_SOFT_KEY, "the login scene", () -> scene() instanceof LoginScreen);
	}

	// ---- helpers ----

	/** The sword's id in the goods popup (36) on top, or -1. */
	static long sword() {
		// Also -1 while another popup is on top.
		if (!(SceneManager.getTopActive() instanceof InventoryScreen3))
			return -1;
		ObjectList goods = ((InventoryScreen3) SceneManager.getTopActive()).items;
		for (int i = 0; i < goods.size(); i++)
			if (((Item) goods.get(i)).name.startsWith("Kiếm sắt"))
				return ((Item) goods.get(i)).itemId;
		return -1;
	}

	/** Main menu "Email", "Viết thư": the compose scene; fire on the recipient opens the text entry of its fields. */
	static void compose(String title, String to, String text) throws Exception {
		mainMenu("Email", "Viết thư");
		waitFor("the compose scene", () -> scene() instanceof MailScreen && scene().focusedWidget != null);
		scene().focusWidget(90007);
		pressUntil(FIRE, "the text entry", ClientHarness::textEntryShown);
		type(title, to, text);
		// The recipient shows in its field only after the text entry has closed.
		waitFor("the recipient", () -> to.equals(((BackgroundView) scene().findWidget(90007)).label));
	}

	/** The key that picks cell i of the main menu's 3x4 grid (keys 1-9, *, 0, #). */
	static int cellKey(int i) {
		// 0 gives '1', 8 gives '9', 9 gives '*', 10 gives '0'; 11 and up give '#'.
		return i < 9 ? '1' + i : i == 9 ? '*' : i == 10 ? '0' : '#';
	}

	/** From the map: the main menu (left table), the row, then the entry, by their labels. */
	static void mainMenu(String row, String entry) throws Exception {
		pressUntil(LEFT_SOFT_KEY, "the main menu", () -> scene() instanceof GameMenu);
		// a notice (e.g. "Bạn có 1 Email chưa đọc." on entering) would take the next key
		waitFor("no notice over the menu", () -> !(SceneManager.getTopActive() instanceof NoticeDialog));
		OptionRegistry options = OptionRegistry.getInstance();
		// names[0] are the left table's rows. optionKeys[0][r] are the entries of row r.
		int r = indexOf(options.names[0], row);
		press(cellKey(r));
		if (entry != null)
			press(cellKey(indexOf(options.optionKeys[0][r], entry)));
	}

	static int indexOf(String[] labels, String label) {
		for (int i = 0; i < labels.length; i++)
			if (labels[i].equals(label))
				return i;
		// An unknown label fails the test rather than pressing a wrong cell key.
		throw new AssertionError("no entry " + label);
	}

	/** Picks an entry of the open action menu (popup 37) with the keys, then fire. */
	static void choose(String label) throws Exception {
		// Waits until the menu has a selection, so the DOWN presses are not lost on a menu still
		// filling.
		waitFor("the action menu", () -> SceneManager.getTopActive() instanceof ActionMenu
				&& ((ListMenu) SceneManager.getTopActive().findWidget(37003)).getSelectedItem() != null);
		ListMenu menu = (ListMenu) SceneManager.getTopActive().findWidget(37003);
		// At most 10 DOWN presses. A label further down, or not present, fails the assertEquals.
		for (int i = 0; i < 10 && !label.equals(menu.getSelectedItem()); i++)
			press(DOWN);
		assertEquals(label, menu.getSelectedItem());
		pressUntil(FIRE, "the menu to close", () -> !(SceneManager.getTopActive() instanceof ActionMenu));
	}

	/** A notice box (scene 11) on top shows the text. */
	static void waitForNotice(String text) throws Exception {
		waitFor("the notice \"" + text + "\"", () -> notice().contains(text));
	}

	/** The cell labels of the main menu's grid. */
	static String[] labels(ItemList grid) throws Exception {
		return (String[]) field(grid, "labels");
	}

	/** The lines of a row (TextListView) of a GameCanvas. */
	static String rowText(GameCanvas canvas, int row) throws Exception {
		ObjectList lines = (ObjectList) field(canvas.getItem(row), "lineBuffer");
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < lines.size(); i++)
			all.append(lines.get(i)).append('\n');
		return all.toString();
	}

	/** The rows scene 22 shows. */
	static String[] rows() {
		ListBox list = ((MenuScreen) scene()).selectList;
		String[] rows = new String[list.items.size()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = list.getItemText(i);
		return rows;
	}

	/**
	 * The chat centre ('*') with the other player's last line selected, its menu (left soft key) and the entry.
	 * The list counts its rows from the newest line.
	 */
	static void chooseForLine(OtherPlayer other, String entry) throws Exception {
		ObjectList lines = ChatManager.getInstance().messageLists[0];
		// The last line must be the other player's; otherwise row 0 would select someone else's.
		waitFor("the other player's line", () -> lines.size() > 0 && ((ChatMessage) lines.last()).playerId == other.id);
		pressUntil('*', "the chat centre", () -> scene() instanceof InventoryScreen);
		((ScrollableTextList) scene().findWidget(71004)).setSelectedIndex(0);
		pressUntil(LEFT_SOFT_KEY, "the line's menu", () -> SceneManager.getTopActive() instanceof ActionMenu);
		choose(entry);
	}

	/** Another player on a connection of its own: logs in, creates a character and enters map 1. */
	static final class OtherPlayer implements AutoCloseable {
		final Socket socket;
		final OutputStream out;
		final List<Object[]> received = new ArrayList<>();
		long id;

		OtherPlayer(String account, String name) throws Exception {
			// The same local server the client under test uses.
			socket = new Socket("127.0.0.1", server.port());
			out = socket.getOutputStream();
			Thread reader = new Thread(this::read, "other player");
			// Daemon, so a reader blocked on the socket never keeps the JVM alive.
			reader.setDaemon(true);
			reader.start();
			// Login for the account.
			send(new Payload(2022).writeString(account).writeString("secret"));
			// Character creation: a long 0, five zero bytes, then the name. The reply carries a
			// byte, then the new id.
			send(new Payload(10010).writeLong(0).writeByte(0).writeByte(0).writeByte(0).writeByte(0).writeByte(0).writeString(name));
			Payload created = next(10010);
			created.readByte();
			id = created.readLong();
			send(new Payload(10011).writeLong(id));
			// Waits for the enter reply, so later lines are sent only once the player is on the
			// map.
			next(10011);
		}

		/** A line on the map's channel ("Khu"). */
		void say(String text) throws Exception {
			send(new Payload(10060).writeByte(1).writeString(text));
		}

		void send(Payload p) throws Exception {
			out.write(p.frame());
			out.flush();
		}

		/** The first frame of that opcode not taken yet. */
		Payload next(int opcode) throws Exception {
			// Gives up after 20 s with an assertion, so a frame that never comes cannot hang the
			// test.
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				synchronized (received) {
					for (Object[] f : received)
						if ((Integer) f[0] == opcode) {
							// Removing inside the for-each is followed at once by return, so the
							// iteration never resumes after the change.
							received.remove(f);
							return new Payload(opcode, (byte[]) f[1]);
						}
				}
				Thread.sleep(50);
			}
			throw new AssertionError("the other player got no " + opcode);
		}

		private void read() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					// Frame header: an unsigned short length that counts the 4 header bytes, then
					// the opcode. A length of 12 leaves 8 bytes of data.
					int length = in.readUnsignedShort(), opcode = in.readShort() & 0xFFFF;
					byte[] data = new byte[length - 4];
					in.readFully(data);
					synchronized (received) {
						received.add(new Object[] { opcode, data });
					}
				}
			} catch (Exception closed) {
			}
		}

		public void close() throws Exception {
			socket.close();
		}
	}
}
