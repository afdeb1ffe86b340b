/*
 * A centred message box. show lays out a rich-text message, an optional field and a frame on a
 * 240x320 area, and stores flag bits that decide how the box closes. With bit 0x1 it closes on a
 * pointer event after 3000 ms. With 0x2 it closes when y is nonzero or both w and h are
 * non-negative. With 0x4 it closes on y of 5, 17 or 18, or on an event from the field. onEnter
 * must run before show, because show uses the widgets onEnter looks up.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NoticeDialog extends Screen {

	public String pendingText;

	private byte flags;

	private BackgroundView textField;

	private LayoutBox footer;
	private ScrollableTextList panel;

	private ElapsedTimer elapsedTimer = new ElapsedTimer();

	/**
	 * The default code passed to the listener; show replaces it unless given -1.
	 */
	private int resultCode = 16;
	private SpriteImage buttonImage = SpriteImage.acquire("ui/bt");

	public final void setListener(MapListener l) {
		this.listener = l;
	}

	public final void onEnter() {
		this.panel = (ScrollableTextList) findWidget(11004);
		this.footer = (LayoutBox) findWidget(11005);
		this.textField = (BackgroundView) findWidget(11003);

		this.textField.setLabel("");
		this.textField.setSecondIcon(this.buttonImage);

		focusWidget(11003);
		super.onEnter();
	}

	public final void onEvent(int eventType, UiWidget source) {
		if ((source == this.textField) && ((this.flags & 0x4) != 0))
			submit();
	}

	public final void onPointer(int x, int y, int w, int h) {
		super.handleKey(y);
		super.onPointer(x, y, w, h);
		boolean autoClose = false;
		if (((this.flags & 0x1) != 0) && (this.elapsedTimer.elapsedMillis() > 3000))
			autoClose = true;
		if (((this.flags & 0x2) != 0) && ((y != 0) || ((w > -1) && (h > -1))))
			autoClose = true;
		if (((this.flags & 0x4) != 0) && ((y == 5) || (y == 17) || (y == 18)))
			autoClose = true;
		if (autoClose)
			submit();
	}

	private void submit() {
		if (this.listener != null) {
			// A set pendingText replaces the button image on the field before the listener is
			// told.
			if ((this.textField != null) && (this.pendingText != null)) {
				this.textField.setSecondIcon((SpriteImage) null);
				this.textField.setLabel(this.pendingText);
			}

			this.listener.onEvent(this.resultCode, this.textField);
		}
		// The dialog closes even when no listener is set.
		SceneManager.getInstance().closeActive(this);
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void destroy() {
		super.destroy();
	}

	public final boolean onPacket(NetPacket p) {
		return false;
	}

	public void show(String message, byte flags, String pendingText, MapListener l, int resultCode) {
		this.flags = flags;
		this.listener = l;
		if (resultCode != -1)
			this.resultCode = resultCode;
		RichTextLayout rtl = RichTextLayout.createWithWidth(message, 200);
		// The panel only grows. A message taller than the panel raises its height, and a shorter
		// one keeps the old height.
		if (rtl.getHeight2() > this.panel.height)
			this.panel.height = rtl.getHeight2();
		this.panel.resetList();
		this.panel.setSize(200, this.panel.height);
		this.panel.addEntry(rtl);
		// 42 pixels of frame are added to the panel. The field's height is added only when bit 0x2
		// or 0x4 shows the field.
		int totalHeight = this.panel.height + 42;
		if (((flags & 0x2) != 0) || ((flags & 0x4) != 0)) {
			showWidget(11003);
			totalHeight += this.textField.height;
		}

		if (((flags & 0x4) != 0) && (pendingText != null))
			this.textField.setLabel(pendingText);
		if ((flags & 0x1) != 0) {
			this.elapsedTimer.startTime = System.currentTimeMillis();
		}
		setComponentHeight(222, totalHeight);

		// Centres the title widget on 240x320. The panel sits 11 right and 30 below it, and the
		// field sits directly under the panel, centred on its own.
		this.posX = ((240 - this.titleWidget.width) / 2);
		this.posY = ((320 - this.titleWidget.height) / 2);

		this.panel.setBounds(this.posX + 11, this.posY + 30, 0, 0);
		this.textField.setBounds((240 - this.textField.width) / 2, this.posY + 30 + this.panel.height, 0,
				0);
		this.titleWidget.setBounds(this.posX, this.posY, -1, -1);
		this.footer.setBounds(this.posX, this.posY - this.footer.height + 35, 0, 0);
	}
}
