/*
 * Runs a card top-up form with three text slots, a card-type slot and a pop-up type list, and
 * sends the entered values to the server as one packet. onEnter binds the slots to widgets by id
 * and must run before onEvent or accept, because both index inputFields. Tapping a text slot hands
 * input to the game's scriptRunner and registers this screen as its callback, and accept spreads
 * the returned comma-separated text over the slots. Tapping the type slot opens the list, and the
 * chosen entry is written back into slot 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CardTopUpScreen extends Screen implements TextCallback
{
    public static CardTopUpScreen instance;
    private BackgroundView[] inputFields;
    private ListMenu cardTypeList;
    private String[] cardTypes;

    public CardTopUpScreen() {
        // Four slots: indexes 0 to 2 are the text inputs and index 3 displays the card type; the
        // loop in onEnter relies on this order.
        inputFields = new BackgroundView[4];
        cardTypeList = null;
        // The list's selected index is used directly as an index into this array in onEvent, and
        // entry 0 is the default shown on enter.
        cardTypes = new String[] { "VINA", "MOBI", "VT", "GATE", "VTC", "ZING" };
    }

    public final void onEnter() {
        cardTypeList = (ListMenu)findWidget(33014);
        cardTypeList.title = "CardType";
        cardTypeList.setItems(cardTypes, false, 3);
        // Binds slots 0, 1 and 2 to widgets 33008, 33009 and 33010 in turn; the last slot is bound
        // separately below.
        for (int i = 0; i < inputFields.length - 1; ++i) {
            inputFields[i] = (BackgroundView)findWidget(33008 + i);
            inputFields[i].setSkinType(0);
        }
        // Slot 2 gets a fixed label here, and accept puts the same label back after each input.
        inputFields[2].setLabel("Ko c\u1ea7n nh\u1eadp");
        // the last field shows the selected card type
        inputFields[inputFields.length - 1] = (BackgroundView)findWidget(33007);
        inputFields[inputFields.length - 1].setSkinType(0);
        inputFields[inputFields.length - 1].setLabel(cardTypes[0]);
        focusWidget(33008);
        super.onEnter();
    }

    public final void onPointer(final int x, final int y, final int width, final int height) {
        super.handleKey(y);
        super.onPointer(x, y, width, height);
    }

    public final void paint(final Graphics graphics) {
        super.paint(graphics);
    }

    public final void onEvent(final int eventType, final UiWidget uiWidget) {
        if (uiWidget == leftButton) {
            // Slots 0, 1 and 3 must be non-empty, and slot 2 is not checked. A notice is shown for
            // an empty slot 0 and another for an empty slot 1, then the handler returns without
            // sending.
            if (this.inputFields[3].label.equals("") || this.inputFields[1].label.equals("") || this.inputFields[0].label.equals("")) {
                if (this.inputFields[0].label.equals("")) {
                    SceneManager.getInstance().showNotice("H\u00e3y nh\u1eadp s\u1ed1 th\u1ebb n\u1ea1p");
                }
                if (this.inputFields[1].label.equals("")) {
                    SceneManager.getInstance().showNotice("H\u00e3y nh\u1eadp  th\u1ebb n\u1ea1p m\u1eadt kh\u1ea9u");
                }
                return;
            }
            String cardNumber = this.inputFields[0].label.trim();
            final String cardPassword = this.inputFields[1].label.trim();
            final String cardType = this.inputFields[3].label.trim();
            final String emptyText5 = GameController.promptText;
            // Payload order: promptText, the int 10, noticeText, labelAdd, then the trimmed card
            // number, password and card type; reordering these writes changes the packet the
            // server gets.
            final NetPacket netPacket = new NetPacket(11146);
            netPacket.writeString(new StringBuffer().append("").append(emptyText5).toString());
            netPacket.writeInt(10);
            netPacket.writeString(GameController.noticeText);
            netPacket.writeString(GameController.labelAdd);
            netPacket.writeString(cardNumber);
            netPacket.writeString(cardPassword);
            netPacket.writeString(cardType);
            Network.sendMessage(netPacket);
            showLoading();
        }
        else {
            if (uiWidget == rightButton) {
                showLoading();
                return;
            }
            // Apart from the two buttons, events of type 1 are ignored, and type 4 is taken as a
            // selection from the card-type list.
            if (eventType != 1) {
                if (eventType == 4) {
                    final ListMenu listMenu = (ListMenu)uiWidget;
                    // Example: selecting index 2 sets slot 3 to "VT", then the list is hidden and
                    // the type slot shown again.
                    this.inputFields[3].setLabel(this.cardTypes[listMenu.getSelectedIndex()]);
                    this.hideWidget(33014);
                    this.setWidgetVisible(33007, true);
                    return;
                }
                // Each text slot passes code 16 to scriptRunner and sets this screen as its
                // callback.
                if (uiWidget != null && uiWidget.index == 33009) {
                    GameController.getInstance().scriptRunner.handle((byte)16);
                    GameController.getInstance().scriptRunner.setCallback(this);
                    return;
                }
                if (uiWidget != null && uiWidget.index == 33008) {
                    GameController.getInstance().scriptRunner.handle((byte)16);
                    GameController.getInstance().scriptRunner.setCallback(this);
                    return;
                }
                if (uiWidget != null && uiWidget.index == 33010) {
                    GameController.getInstance().scriptRunner.handle((byte)16);
                    GameController.getInstance().scriptRunner.setCallback(this);
                    return;
                }
                // Tapping the card-type slot opens the list again.
                if (uiWidget != null && uiWidget.index == 33007) {
                    this.setWidgetVisible(33014, true);
                }
            }
        }
    }

    public final boolean onPacket(final NetPacket netPacket) {
        switch (netPacket.opcode) {
            default: {
                return false;
            }
            case 10273: {
                // The body is stepped through and discarded: a byte count, then a short and a
                // string per entry, then a byte and an int. This opcode returns true, and every
                // other opcode returns false.
                final byte count = netPacket.readByte();
                final String[] names = new String[count];
                for (int i = 0; i < count; ++i) {
                    netPacket.readShort();
                    names[i] = netPacket.readString();
                }
                netPacket.readByte();
                netPacket.readInt();
                Logger.log("N\u1ea1p th\u1ebb");
                return true;
            }
        }
    }

    public final void destroy() {
        super.destroy();
        // Clears the static handle once the screen is torn down.
        CardTopUpScreen.instance = null;
    }

    public final void accept(final String text, final int id) {
        // Each comma-separated part goes to the slot of the same index; for example, "1234,5678"
        // fills slots 0 and 1. The text must have at most four parts, and slot 2 is reset
        // afterwards whatever the text put there.
        final String[] values = GraphicsUtil.splitString(text, ",");
        for (int i = 0; i < values.length; ++i) {
            this.inputFields[i].setLabel(values[i]);
        }
        this.inputFields[2].setLabel("Ko c\u1ea7n nh\u1eadp");
    }

    /**
     * Shows scene 20 through SceneManager; called after a packet is sent and on the right button.
     */
    private static void showLoading() {
        SceneManager.getInstance().showScene(20);
    }
}
