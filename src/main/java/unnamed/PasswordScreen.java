/*
 * Collects an optional old password and a new password typed twice, then sends them to the server
 * under opcode 10444. The three input widgets map by position to newPassword: 0 is the old
 * password, 1 the new one and 2 the repeat. Opcode 10442 says whether a password already exists;
 * if not, the old field is hidden and skipped. Selecting a field opens a text dialog. Its text
 * returns as action 8, is stored in the slot of the focused field, and the field then shows
 * asterisks. A 10444 reply leaves the screen through the right-button path.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PasswordScreen extends Screen {

    public static PasswordScreen instance;
    private String[] newPassword;
    private BackgroundView[] passwordInputs;
    private boolean hasExisting;

    public PasswordScreen() {
        // Empty strings rather than nulls let the length checks in onEvent run before anything is
        // typed.
        newPassword = new String[] { "", "", "" };
        passwordInputs = new BackgroundView[3];
    }

    public final void onEnter() {
        passwordInputs[0] = (BackgroundView) findWidget(69005);
        passwordInputs[1] = (BackgroundView) findWidget(69011);
        passwordInputs[2] = (BackgroundView) findWidget(69010);
        for (int i = 0; i < passwordInputs.length; i++) {
            passwordInputs[i].setSkinType(0);
        }

        ((ScrollableTextList) findWidget(69003)).resetList();
        ((ScrollableTextList) findWidget(69003)).addItem(
                "L\u1ea7n \u0111\u1ea7u th\u00eam kh\u00f3a c\u1ea7n Thi\u1ebft l\u1eadp m\u1eadt kh\u1ea9u,sau n\u00e0y th\u00eam kh\u00f3a m\u1eb7c \u0111\u1ecbnh m\u1eadt kh\u1ea9u n\u00e0y,kh\u00f4ng c\u1ea7n Thi\u1ebft l\u1eadp l\u1ea1i m\u1eadt kh\u1ea9u.");
        ((ItemCell) findWidget(69013)).setColumns(
                new String[] { "M\u1eadt kh\u1ea9u l\u00e0 s\u1ed1 t\u1eeb 0-9,chi\u1ec1u d\u00e0i 4-12 k\u00fd t\u1ef1" }, null);
        super.onEnter();
    }

    public final void onPointer(int x, int y, int w, int h) {
        super.handleKey(y);
        super.onPointer(x, y, w, h);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onEvent(int action, UiWidget widget) {
        if (widget == leftButton) {
            // The old password is checked only when one exists, while both new entries always need
            // 4 or more characters. For example, with hasExisting false and "1234" in both new
            // slots, the check passes and the equality test follows.
            if ((hasExisting && newPassword[0].length() < 4)
                    || newPassword[1].length() < 4
                    || newPassword[2].length() < 4) {
                SceneManager.getInstance().showNotice("Nh\u1eadp m\u1eadt kh\u1ea9u kh\u00f4ng \u00edt h\u01a1n 4 k\u00fd t\u1ef1.");
            } else if (newPassword[2].equals(newPassword[1])) {
                String oldPassword = newPassword[0];
                // With no existing password, an empty old password is sent whatever was typed.
                if (oldPassword == null || !hasExisting) {
                    oldPassword = "";
                }
                String newPasswordValue = newPassword[1];

                NetPacket packet = new NetPacket(10444);
                packet.writeString(oldPassword);
                packet.writeString(newPasswordValue);
                Network.sendMessage(packet);

                // The loading state is tied to opcode 10444, which onPacket answers.
                SceneManager.getInstance().startLoading(null, 10444);
            } else {
                SceneManager.getInstance().showNotice("M\u1eadt kh\u1ea9u kh\u00f4ng \u0111\u1ed3ng nh\u1ea5t.M\u1eddi nh\u1eadp l\u1ea1i. ");
            }
        } else if (widget == rightButton) {
            SceneManager.getInstance().showScene(20);
        } else if (widget == passwordInputs[0] && hasExisting
                || widget == passwordInputs[1] || widget == passwordInputs[2]) {
            // The old-password field opens the dialog only while a password exists; the two new
            // fields always do.
            SceneManager.getInstance().showDialog(this, "M\u1eddi nh\u1eadp v\u00e0o m\u1eadt kh\u1ea9u t\u1eeb 4-12 k\u00fd t\u1ef1.",
                    999999999999L, -1);
        } else if (action == 8) {
            // The dialog's text comes back as the label of the widget passed with action 8.
            String password = ((BackgroundView) widget).label;
            if (password.length() < 4) {
                SceneManager.getInstance().showNotice("Nh\u1eadp m\u1eadt kh\u1ea9u kh\u00f4ng \u00edt h\u01a1n 4 k\u00fd t\u1ef1.");
                return;
            }

            // The value is stored by the field that held focus when the dialog opened, not by the
            // event's widget.
            if (focusedWidget == passwordInputs[0]) {
                newPassword[0] = password;
            } else if (focusedWidget == passwordInputs[1]) {
                newPassword[1] = password;
            } else if (focusedWidget == passwordInputs[2]) {
                newPassword[2] = password;
            }

            // For example, "123456" shows as "******", and the real text stays only in
            // newPassword.
            String masked = "";
            for (int i = 0; i < password.length(); i++) {
                masked = masked + "*";
            }
            ((BackgroundView) focusedWidget).setLabel(masked);
        }
    }

    public final boolean onPacket(NetPacket packet) {
        switch (packet.opcode) {
        case 10442:
            hasExisting = packet.readBoolean();
            // With no password yet, the first field is disabled and hidden, and up/down
            // navigation rewired around it.
            if (!hasExisting) {
                passwordInputs[0].setFlag(0x0400,
                        false);
                hideWidget(passwordInputs[0]);
                // Up and down from the second field both lead to the third, and down from the
                // third leads back to the second, so focus cycles over the two visible fields.
                passwordInputs[1].upImageId = passwordInputs[2].index;
                passwordInputs[1].downImageId = passwordInputs[2].index;
                passwordInputs[2].downImageId = passwordInputs[1].index;
            }
            break;
        case 10444:
            // A reply to the change request closes the screen the same way the right button does.
            onEvent(0, rightButton);
            break;
        default:
            return false;
        }
        return true;
    }

    public final void destroy() {
        super.destroy();
        instance = null;
    }
}
