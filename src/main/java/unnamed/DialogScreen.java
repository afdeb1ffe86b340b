/*
 * Modal dialog with two buttons. showDialog must run after onEnter, because it uses the list and
 * text area that onEnter looks up. It wraps the text at 200 pixels, sizes and centres the box,
 * places the buttons, stores the listener and result code, and restarts the timer. The left button
 * either answers a pending request to the server with code 1 or passes resultCode to the listener.
 * The right button either answers with code 2 or sends listener codes chosen by resultCode. Both
 * buttons close the dialog, and mode picks which button paint outlines.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogScreen
        extends Screen {
    private ScrollableTextList messageList;
    private ElapsedTimer timer = new ElapsedTimer();
    /**
     * Code handed to the listener by the left button. showDialog replaces it only with values of
     * zero or more.
     */
    private int resultCode = 9;
    public ItemData pendingRequest;
    private LayoutBox textArea;
    public int mode;
    public String defaultText;

    public final void onEnter() {
        this.messageList = (ScrollableTextList) findWidget(13006);
        this.textArea = (LayoutBox) findWidget(13003);
        super.onEnter();
    }

    public final void onEvent(int type, UiWidget widget) {
        if (widget == this.leftButton) {
            // A pending request is answered to the server instead of the listener.
            if (this.pendingRequest != null) {
                Network.sendAccountInfo((byte) 1, this.pendingRequest);
            } else if (this.listener != null) {
                // When defaultText is set, the left button is relabelled and passed as the event
                // source; otherwise the dialog itself is passed.
                if (this.defaultText != null) {
                    this.leftButton.setLabel(this.defaultText);
                    this.listener.onEvent(this.resultCode, this.leftButton);
                } else {
                    this.listener.onEvent(this.resultCode, this);
                }
            }
            SceneManager.getInstance().closeActive(this);
            return;
        }
        if (widget == this.rightButton) {
            if (this.pendingRequest != null) {
                Network.sendAccountInfo((byte) 2, this.pendingRequest);
                SceneManager.getInstance().closeActive(this);
                return;
            }
            if (this.listener != null && this.defaultText != null) {
                this.rightButton.setLabel(this.defaultText);
                this.listener.onEvent(10, this.rightButton);
            }
            // Result code 100 additionally reports 10 and result code 31 reports 32, each with a
            // null widget.
            if (this.resultCode == 100) {
                this.listener.onEvent(10, null);
            } else if (this.resultCode == 31) {
                this.listener.onEvent(32, null);
            }
            SceneManager.getInstance().closeActive(this);
        }
    }

    public final void onPointer(int type, int keyCode, int x, int y) {
        // Key 17 acts as the left button before normal key handling runs.
        if (keyCode == 17) {
            this.onEvent(0, this.leftButton);
        }
        super.handleKey(keyCode);
        super.onPointer(type, keyCode, x, y);
        // A type 1 request is accepted automatically after 20 seconds
        if (this.pendingRequest != null && this.pendingRequest.type == 1 && this.timer.elapsedMillis() > 20000) {
            this.onEvent(0, this.leftButton);
        }
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        if (this.mode == 1) {
            drawHighlight(graphics, ((UiWidget) this.leftButton).posX, ((UiWidget) this.leftButton).posY, ((UiWidget) this.leftButton).width, this.leftButton.height);
            return;
        }
        if (this.mode == 2) {
            drawHighlight(graphics, ((UiWidget) this.rightButton).posX, ((UiWidget) this.rightButton).posY, ((UiWidget) this.rightButton).width, this.rightButton.height);
        }
    }

    public final void destroy() {
        super.destroy();
    }

    public final boolean onPacket(NetPacket packet) {
        return false;
    }

    public final void showDialog(MapListener listener, String text, int resultCode, String[] options) {
        RichTextLayout layout;
        // A text taller than the list makes the list grow. A shorter text keeps the current
        // height, so across calls the height only grows.
        if ((layout = RichTextLayout.createWithWidth(text, 200)).getHeight2() > this.messageList.height) {
            this.messageList.height = layout.getHeight2();
        }
        this.messageList.resetList();
        this.messageList.setSize(200, this.messageList.height);
        this.messageList.addEntry(layout);
        // Example: a list height of 100 and a button height of 20 give a box height of 100 + 42 +
        // 20 + 10 = 172.
        setComponentHeight(222, this.messageList.height + 42 + this.leftButton.height + 10);
        // The box is centred in a 240 by 320 area; a title 200 wide gives posX = (240 - 200) / 2 =
        // 20.
        this.posX = (240 - this.titleWidget.width) / 2;
        this.posY = (320 - this.titleWidget.height) / 2;
        this.messageList.setBounds(this.posX + 11, this.posY + 30, 0, 0);
        this.titleWidget.setBounds(this.posX, this.posY, -1, -1);
        this.textArea.setBounds(this.posX, this.posY - this.textArea.height + 35, 0, 0);
        // Both buttons sit 15 pixels inside the bottom corners of the box.
        this.leftButton.setBounds(this.posX + 15, this.posY + this.height - 15 - this.leftButton.height, 0, 0);
        this.rightButton.setBounds(this.posX + this.width - 15 - ((UiWidget) this.rightButton).width, this.posY + this.height - 15 - this.rightButton.height, 0, 0);
        this.listener = listener;
        if (resultCode > -1) {
            this.resultCode = resultCode;
        }
        if (options != null && options.length > 0) {
            // A null or empty option keeps that button's current label.
            if (options[0] != null && options[0].length() > 0) {
                this.leftButton.setLabel(options[0]);
            }
            if (options[1] != null && options[1].length() > 0) {
                this.rightButton.setLabel(options[1]);
            }
        }
        // Restarting here gives the 20-second check in onPointer a fresh start for each dialog.
        this.timer.startTime = System.currentTimeMillis();
    }
}
