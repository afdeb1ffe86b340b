/*
 * Lets the player enter an amount and send it through Network.sendBoolInt: widget 66008 sends it
 * with true, 66009 with false. Tapping the amount field, or the left button with neither send
 * widget focused, opens a number dialog capped at 9999999; its result arrives as action 8 and is
 * copied into the field. Opcode 10360 fills the two number labels with two ints from the server.
 * Every widget field is looked up by id in onEnter, so onEnter must run before events or packets
 * arrive.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TransferScreen extends Screen {
    public static TransferScreen instance;
    private ScrollableTextList infoText;
    private NumberLabel[] amountLabels = new NumberLabel[2];
    private BackgroundView amountInput;

    public final void onEnter() {
        this.infoText = (ScrollableTextList)this.findWidget(66010);
        for(int index = 0; index < this.amountLabels.length; ++index) {
            this.amountLabels[index] = (NumberLabel)this.findWidget(66005 + index);
        }

        this.amountInput = (BackgroundView)this.findWidget(66007);
        // Puts the amount field and both send widgets in click group 0.
        this.amountInput.setClickGroup(0);
        this.findWidget(66008).setClickGroup(0);
        this.findWidget(66009).setClickGroup(0);
        // The list is cleared before the text is added, so entering again does not repeat it.
        this.infoText.resetList();
        this.infoText.addItem("Ti\u1ec1n Trang c\u00f3 th\u1ec3 g\u1eedi nhi\u1ec1u nh\u1ea5t 9999999 ti\u1ec1n \u0111\u1ed3ng.Ti\u1ec1n Trang kh\u00f4ng th\u1ec3 g\u1eedi Nguy\u00ean B\u1ea3o v\u00e0 Th\u00f4ng B\u1ea3o,khi ch\u1ebft\uff0cti\u1ec1n g\u1eedi kh\u00f4ng m\u1ea5t \u0111i. ");
        super.onEnter();
    }

    public final void onPointer(int x, int y, int width, int height) {
        super.handleKey(y);
        super.onPointer(x, y, width, height);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onEvent(int action, UiWidget widget) {
        if (this.leftButton == widget) {
            // With a send widget focused, the left button sends the field's amount with that
            // widget's flag.
            if (this.focusedWidget.index == 66008) {
                BackgroundView input = this.amountInput;
                Network.sendBoolInt(true, Integer.parseInt(input.label));
            } else {
                if (this.focusedWidget.index == 66009) {
                    BackgroundView input = this.amountInput;
                    Network.sendBoolInt(false, Integer.parseInt(input.label));
                    return;
                }

                SceneManager.getInstance();
                // The static instance is the dialog owner, so its result comes back to this
                // screen's onEvent.
                SceneManager.showDialog(instance, "H\u00e3y nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng:", 9999999, -1);
            }
        } else if (this.rightButton == widget) {
            SceneManager.getInstance().showScene(20);
        } else {
            String amount;
            if (widget.index == 66007) {
                SceneManager.getInstance();
                SceneManager.showDialog(instance, "H\u00e3y nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng:", 9999999, -1);
            } else if (widget.index == 66008) {
                BackgroundView input = this.amountInput;
                amount = input.label;
                // Amounts of zero or less are not sent. Integer.parseInt throws
                // NumberFormatException if the label is not a whole number.
                if (Integer.parseInt(amount) <= 0) {
                    return;
                }

                Network.sendBoolInt(true, Integer.parseInt(amount));
            } else if (widget.index == 66009) {
                BackgroundView input = this.amountInput;
                amount = input.label;
                if (Integer.parseInt(amount) <= 0) {
                    return;
                }

                Network.sendBoolInt(false, Integer.parseInt(amount));
            } else if (action == 8) {
                BackgroundView source = (BackgroundView)widget;
                String text = source.label;
                this.amountInput.setLabel(text);
            }

        }
    }

    public final boolean onPacket(NetPacket packet) {
        switch(packet.opcode) {
            case 10360:
                // The two ints are read in order: the first goes to label 0, the second to label
                // 1.
                int firstAmount = packet.readInt();
                int secondAmount = packet.readInt();
                this.amountLabels[0].setText(firstAmount + "");
                this.amountLabels[1].setText(secondAmount + "");
                return true;
            default:
                return false;
        }
    }

    public final void destroy() {
        super.destroy();
        // Clears the static reference used as the dialog owner.
        instance = null;
    }
}
