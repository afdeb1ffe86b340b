/*
 * Numeric entry dialog. showDialog sizes and centres the panel around a message and stores a
 * listener. onPointer edits the digit string inputText, keeping it between 0 and maxValue. onEvent
 * sends a request packet with the value, hands the selection code to the listener, or just closes.
 * paint adds a small cursor bar right after the centred text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Number input dialog allowing the user to enter a numeric value.
 * Uses keypad input with backspace and max-value constraints.
 */
public final class NumberInputDialog extends Screen {
	/**
	 * Upper bound for the entered value; a key press that exceeds it snaps the text to this
	 * number.
	 */
	public long maxValue = 99;
	public ItemData pendingRequest;
	public InfoLabel okButton;
	public BackgroundView inputField;
	/**
	 * Event kind passed to the listener on confirm; showDialog replaces it only with a
	 * non-negative id.
	 */
	private int selection = 8;
	public String inputText = "1";
	private ScrollableTextList messageLabel;
	private InfoLabel panel;
	private ElapsedTimer cursorTimer = new ElapsedTimer();

	public final void onEnter() {
		okButton = (InfoLabel) findWidget(12008);
		inputField = (BackgroundView) findWidget(12007);
		messageLabel = (ScrollableTextList) findWidget(12006);
		panel = (InfoLabel) findWidget(12003);

		okButton.itemId = 0;
		inputField.height = font.getHeight();
		inputField.itemId = 0xFF0000;
		inputField.setLabel(inputText);
		super.onEnter();
	}

	public final void onEvent(int kind, UiWidget source) {
		if (source == inputField) {
			// Selecting the field itself runs script handler 22 when the cap is 999999999999,
			// otherwise 21.
			if (maxValue == 999999999999L) {
				GameController.getInstance().scriptRunner.handle((byte) 22);
			} else {
				GameController.getInstance().scriptRunner.handle((byte) 21);
			}
		} else if (source == leftButton || source == inputField) {
			if (pendingRequest != null) {
				ItemData req = pendingRequest;
				// With a pending request, its id becomes the opcode and the packet carries the
				// request description followed by the entered value.
				int value = Integer.parseInt(inputText);
				NetPacket pkt = new NetPacket(req.id);
				pkt.writeString(req.description);
				pkt.writeInt(value);
				Network.sendMessage(pkt);
			} else if (listener != null) {
				listener.onEvent(selection, inputField);
			}
			SceneManager.getInstance();
			SceneManager.closeActive(this);
		} else if (source == rightButton) {
			SceneManager.getInstance();
			SceneManager.closeActive(this);
		}
	}

	public final void onPointer(int kind, int key, int x, int y) {
		super.handleKey(key);
		super.onPointer(kind, key, x, y);

		if (key >= 1 && key <= 10) {
			if (key >= 1 && key <= 9) {
				// When the text is "0", dropping its last character before appending replaces the
				// zero: "0" then key 7 gives "7".
				if (inputText.substring(0, 1).equals("0")) {
					inputText = inputText.substring(0, inputText.length() - 1);
				}
				// Keys 1 to 9 append their own digit; key 10 appends 0 in the else branch.
				inputText = new StringBuffer().append(inputText).append(key - 1 + 1).toString();
			} else {
				inputText = new StringBuffer().append(inputText).append(10 - key).toString();
			}

			// With maxValue 99, "15" then key 7 gives "157", which becomes "99"; "0" then key 10
			// gives "00", cut back to "0".
			if (Long.parseLong(inputText) > maxValue) {
				inputText = new StringBuffer().append("").append(maxValue).toString();
			} else if (Long.parseLong(inputText) == 0) {
				inputText = inputText.substring(0, 1);
			}

			inputField.setLabel(inputText);
		}

		if (key == 15 || key == 11) {
			// Backspace drops the last digit and falls back to "0" when nothing is left, so the
			// text never stays empty.
			inputText = inputText.substring(0, inputText.length() - 1);
			if (inputText.equals("") || Long.parseLong(inputText) < 0) {
				inputText = "0";
			}
			inputField.setLabel(inputText);
		}

		// Key 13 fills in the maximum and returns at once; key 14 below resets to zero.
		if (key == 13) {
			inputText = new StringBuffer().append("").append(maxValue).toString();
			inputField.setLabel(inputText);
			return;
		}

		if (key == 14) {
			inputText = "0";
			inputField.setLabel(inputText);
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
		g.setColor(0xFFFFFF);

		int textWidth = font.stringWidth(inputText);
		// Right edge of the horizontally centred text within the field.
		int cursorX = (inputField.width - textWidth) / 2 + textWidth;

		// The bar is drawn one pixel lower only on the frame when 500 ms have passed, which also
		// restarts the timer.
		if (cursorTimer.elapsedMillis() >= 500) {
			cursorTimer.startTime = System.currentTimeMillis();
			g.fillRect(inputField.posX + cursorX,
				inputField.posY + inputField.height - 3, 5, 3);
		} else {
			g.fillRect(inputField.posX + cursorX,
				inputField.posY + inputField.height - 4, 5, 3);
		}
	}

	public final void destroy() {
		super.destroy();
	}

	/**
	 * Uses widgets looked up in onEnter, so it must run after the screen has entered. The panel is
	 * as wide as the wider of the message and the input row plus 10. Its height stacks the
	 * message, field, gaps and button.
	 */
	public final void showDialog(MapListener callback, String message, int selectionId) {
		if (selectionId > -1) {
			selection = selectionId;
		}

		RichTextLayout messageLayout = RichTextLayout.createWithWidth(
			new StringBuffer().append("(!)2").append(message).toString(), 200);
		messageLabel.resetList();
		messageLabel.setSize(200, messageLayout.getHeight2() + 18);
		messageLabel.addEntry(messageLayout);

		int dialogWidth = messageLabel.width;
		int dialogHeight = 0 + messageLabel.height;

		int contentWidth = inputField.width + okButton.width;
		dialogWidth = contentWidth > dialogWidth ? contentWidth : dialogWidth;
		dialogWidth += 10;
		dialogHeight += inputField.height + 10;
		dialogHeight += 10 + leftButton.height;

		// Centres on a 240x320 area; e.g. a 210x120 panel starts at (15, 100).
		int dialogX = (240 - dialogWidth) / 2;
		int dialogY = (320 - dialogHeight) / 2;

		panel.setSize(dialogWidth, dialogHeight);
		panel.setBounds(dialogX, dialogY, -1, -1);

		messageLabel.setBounds(dialogX + (dialogWidth - messageLabel.width) / 2,
			panel.posY + 5 + 9, -1, -1);

		inputField.setBounds(
			dialogX + (dialogWidth - contentWidth + 2) / 2,
			messageLabel.posY + messageLabel.height,
			0xFFFFFF, 0xFFFFFF);

		okButton.setBounds(inputField.posX + inputField.width + 2, inputField.posY, 0, 0);

		leftButton.setBounds(dialogX + 15, dialogY + dialogHeight - leftButton.height - 5, 0, 0);
		rightButton.setBounds(
			dialogX + dialogWidth - 15 - rightButton.width,
			dialogY + dialogHeight - rightButton.height - 5, 0, 0);

		listener = callback;
		cursorTimer.startTime = System.currentTimeMillis();
	}

	public final boolean onPacket(NetPacket pkt) {
		return false;
	}
}
