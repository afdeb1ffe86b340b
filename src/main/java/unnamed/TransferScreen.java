package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Bank screen: widgets 66008 and 66009 send the typed amount as a deposit (true) or a withdrawal
 * (false).
 */
public final class TransferScreen extends Screen {
    public static TransferScreen instance;
    private ScrollableTextList infoText;
    private NumberLabel[] amountLabels = new NumberLabel[2];
    private BackgroundView amountInput;

    public final void onInit() {
        this.infoText = (ScrollableTextList)this.findWidget(66010);
        for(int index = 0; index < this.amountLabels.length; ++index) {
            this.amountLabels[index] = (NumberLabel)this.findWidget(66005 + index);
        }

        this.amountInput = (BackgroundView)this.findWidget(66007);
        this.amountInput.setMode(0);
        this.findWidget(66008).setMode(0);
        this.findWidget(66009).setMode(0);
        this.infoText.clearItems();
        this.infoText.addItem("Ti\u1ec1n Trang c\u00f3 th\u1ec3 g\u1eedi nhi\u1ec1u nh\u1ea5t 9999999 ti\u1ec1n \u0111\u1ed3ng.Ti\u1ec1n Trang kh\u00f4ng th\u1ec3 g\u1eedi Nguy\u00ean B\u1ea3o v\u00e0 Th\u00f4ng B\u1ea3o,khi ch\u1ebft\uff0cti\u1ec1n g\u1eedi kh\u00f4ng m\u1ea5t \u0111i. ");
        super.onInit();
    }

    public final void onLayout(int x, int y, int width, int height) {
        super.setOffsetY(y);
        super.onLayout(x, y, width, height);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void handleCommand(int action, UiWidget widget) {
        if (this.okButton == widget) {
            if (this.focusedWidget.id == 66008) {
                BackgroundView input = this.amountInput;
                // Integer.parseInt throws on empty or non-numeric text; this OK path does not
                // check for an amount of zero or below as the direct button path does.
                Network.sendBankAmount(true, Integer.parseInt(input.text));
            } else {
                if (this.focusedWidget.id == 66009) {
                    BackgroundView input = this.amountInput;
                    Network.sendBankAmount(false, Integer.parseInt(input.text));
                    return;
                }

                SceneManager.getInstance();
                // Input is capped at 9999999, the limit given in the info text.
                SceneManager.showNumberInput(instance, "H\u00e3y nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng:", 9999999, -1);
            }
        } else if (this.backButton == widget) {
            SceneManager.getInstance().showScene(20);
        } else {
            String amount;
            if (widget.id == 66007) {
                SceneManager.getInstance();
                SceneManager.showNumberInput(instance, "H\u00e3y nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng:", 9999999, -1);
            } else if (widget.id == 66008) {
                BackgroundView input = this.amountInput;
                amount = input.text;
                if (Integer.parseInt(amount) <= 0) {
                    return;
                }

                Network.sendBankAmount(true, Integer.parseInt(amount));
            } else if (widget.id == 66009) {
                BackgroundView input = this.amountInput;
                amount = input.text;
                if (Integer.parseInt(amount) <= 0) {
                    return;
                }

                Network.sendBankAmount(false, Integer.parseInt(amount));
            } else if (action == 8) {
                BackgroundView source = (BackgroundView)widget;
                String text = source.text;
                this.amountInput.setText(text);
            }

        }
    }

    /**
     * Opcode 10360 carries two ints shown in the two labels, in order.
     */
    public final boolean onMessage(NetPacket packet) {
        switch(packet.opcode) {
            case 10360:
                int firstAmount = packet.readInt();
                int secondAmount = packet.readInt();
                this.amountLabels[0].setText(firstAmount + "");
                this.amountLabels[1].setText(secondAmount + "");
                return true;
            default:
                return false;
        }
    }

    public final void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
