package unnamed;

import org.junit.After;
import org.junit.Test;

/** Jobs A3 and A4: register an account from scene 1, change its password on the login scene before logging in. */
public class AccountTest {

	@Test
	public void registersAnAccount() throws Exception {
		// scene 1's "Đăng kí tài khoản": account and password; the server's 2023 makes them the saved account
		ClientHarness.toLoginScene();
		// The right soft key on the login scene leads back to scene 1.
		ClientHarness.pressUntil(ClientHarness.RIGHT_SOFT_KEY, "the first scene", () -> ClientHarness.scene() instanceof MusicPromptScreen);
		ListMenu menu = (ListMenu) MusicPromptScreen.instance.findWidget(1003);
		// The registration entry is found by its text, the same way MusicPromptScreen matches it.
		ClientHarness.pressUntil(ClientHarness.DOWN, "the entry", () -> menu.getSelectedItem().equals(GameStrings.loginMenu[1]));
		ClientHarness.pressUntil(ClientHarness.LEFT_SOFT_KEY, "the text entry", ClientHarness::textEntryShown);
		ClientHarness.type("dangky", "matkhau");
		// Both must hold: the saved password and the label showing the new account.
		ClientHarness.waitFor("the registered account on the login scene", () -> "matkhau".equals(GameController.getInstance().tempData.password)
				&& "Tài khoản:dangky".equals(((InfoLabel) LoginScreen.instance.findWidget(2003)).text));
	}

	@Test
	public void changesThePassword() throws Exception {
		// This test registers its own account first, through entry 1 of the login menu.
		openEntry(1);
		ClientHarness.type("doimk", "cu");
		ClientHarness.waitFor("the registered account", () -> "Tài khoản:doimk".equals(((InfoLabel) LoginScreen.instance.findWidget(2003)).text));
		// "Đổi mật khẩu": account, old and new password; the server's 2004 carries the new one
		openEntry(2);
		ClientHarness.type("doimk", "cu", "moi");
		ClientHarness.waitFor("the new password on the login scene", () -> "moi".equals(GameController.getInstance().tempData.password)
				&& "mật khẩu:***".equals(((InfoLabel) LoginScreen.instance.findWidget(2004)).text));
	}

	/** Leaves the login menu on "đăng nhập game", where the other tests' logins start. */
	@After
	public void choosesTheLoginEntryAgain() throws Exception {
		// JUnit runs this after every test, failed or not.
		choose(0);
	}

	/** The text entry of the login menu's entry n. */
	private static void openEntry(int n) throws Exception {
		ClientHarness.toLoginScene();
		choose(n);
		ClientHarness.pressUntil(ClientHarness.LEFT_SOFT_KEY, "the text entry", ClientHarness::textEntryShown);
	}

	/** Moves the login menu down (it wraps) to entry n; the first key may close a notice instead. */
	private static void choose(int n) throws Exception {
		// A notice on top takes the keys, so the entry counts only with no popup open.
		ClientHarness.Condition chosen = () -> SceneManager.getTopActive() == null
				&& ((ListMenu) LoginScreen.instance.findWidget(2007)).getSelectedItem().equals(GameStrings.loginOptions[n]);
		// Tested first: one more DOWN from the right entry would move past it.
		if (!chosen.holds())
			ClientHarness.pressUntil(ClientHarness.DOWN, "the menu entry", chosen);
	}
}
