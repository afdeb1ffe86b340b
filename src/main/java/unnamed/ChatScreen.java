/*
 * Shows the messages queued in ChatManager's shoutLog one at a time. showNextMessage takes the
 * head of the queue, puts the sender line in contactLabel and the body in chatList, then drops
 * that head. The left button makes the current sender the chat target. The right button moves to
 * the next message, or leaves for scene 20 once the queue is empty. Other event types come from an
 * action menu opened here and act on whichever dialog or inventory screen SceneManager finds open.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChatScreen extends Screen {
    private ScrollableTextList chatList;
    private InfoLabel contactLabel;
    private ChatMessage currentMessage;
    public static ChatScreen instance;

    public final void onEnter() {
        this.chatList = (ScrollableTextList)findWidget(4006);
        this.chatList.resetList();
        this.contactLabel = (InfoLabel)findWidget(4004);
        this.setTitle("Chat");
        this.showNextMessage();
        super.onEnter();
    }

    public final void onPointer(int n, int n2, int n3, int n4) {
        super.handleKey(n2);
        super.onPointer(n, n2, n3, n4);
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }

    public final void onEvent(int type, UiWidget widget) {
        if (this.leftButton == widget) {
            // A sender shown as "GM" gets a notice and never becomes a target.
            if (this.contactLabel.text.equals("GM")) {
                SceneManager.getInstance().showNotice("kh\u00f4ng th\u1ec3 chat v\u1edbi GM,n\u1ebfu c\u1ea7n li\u00ean h\u1ec7 GM,h\u00e3y ti\u1ebfn h\u00e0nh \u1edf menu h\u1ec7 th\u1ed1ng.");
                return;
            }
            // The target is built from the message's type and playerId and from the label text,
            // with its chat prefix removed by stripChatPrefix.
            ChatManager.getInstance().setTarget(this.currentMessage.type, ChatManager.stripChatPrefix(this.contactLabel.text), this.currentMessage.playerId);
        } else if (this.rightButton == widget) {
            boolean bl = this.showNextMessage();
            if (!bl) {
                SceneManager.getInstance().showScene(20);
            }
        } else if (type == 25) {
            // The menu offers GameStrings.addCheckPairAlt. The chosen entry comes back here as a
            // type 4 event whose widget is the ListMenu.
            SceneManager.openActionMenu(this, GameStrings.addCheckPairAlt);
        } else if (type == 4) {
            String selected = ((ListMenu)widget).getSelectedItem();
            // Entry 1 first points PetScreen's nextScreen back at the current scene, then sends
            // the open dialog's selected id through Network.sendLong10101 and closes the dialog.
            // Entry 0 calls confirmPurchase instead. With no dialog open, neither does anything.
            if (selected.equals(GameStrings.addCheckPairAlt[1])) {
                if (SceneManager.findDialog() != null) {
                    Dialog request = (Dialog)SceneManager.findDialog();
                    Screen petScreen = PetScreen.getInstance();
                    petScreen.nextScreen = SceneManager.getInstance().getCurrentScene();
                    Network.sendLong10101(request.getSelectedId());
                    SceneManager.getInstance().closeActive(request);
                    return;
                }
            } else if (selected.equals(GameStrings.addCheckPairAlt[0])) {
                if (SceneManager.findDialog() != null) {
                    Dialog request = (Dialog)SceneManager.findDialog();
                    request.confirmPurchase();
                    SceneManager.getInstance().closeActive(request);
                }
            }
        } else if (type == 27) {
            // A type 27 event carries an ItemList, whose current value is looked up in the open
            // inventory screen. A known item is linked into that screen, which is then flagged to
            // close; an unknown id is ignored.
            InventoryScreen3 inventoryScreen3 = (InventoryScreen3)SceneManager.findInventoryScreen();
            if (inventoryScreen3 != null) {
                Item item = inventoryScreen3.findItem(((ItemList)widget).currentValue());
                if (item == null) {
                    return;
                }
                inventoryScreen3.insertItemLink(item);
                inventoryScreen3.closeRequested = true;
            }
        }
    }

    public final boolean onPacket(NetPacket netPacket) {
        return false;
    }

    public final void destroy() {
        super.destroy();
    }

    /**
     * Returns false, with currentMessage cleared, when nothing is queued. The body text starts after
     * the "nói:" marker, so it depends on that marker being present.
     */
    private boolean showNextMessage() {
        int count = ChatManager.getInstance().shoutLog.size();
        if (count > 0) {
            ChatMessage chatMessage = (ChatMessage)ChatManager.getInstance().shoutLog.first();
            this.contactLabel.setText(new StringBuffer().append(ChatManager.stripChatPrefix(chatMessage.text)).append("n\u00f3i v\u1edbi b\u1ea1n:").toString());
            // The +4 skips the four characters of the marker itself, so the body starts right
            // after its colon.
            String substring = chatMessage.text.substring(chatMessage.text.indexOf("n\u00f3i:") + 4);
            this.currentMessage = chatMessage;
            this.chatList.resetList();
            this.chatList.addItem(substring);
            // The head is removed only after it is displayed, so the next call shows the following
            // message.
            ChatManager.getInstance().shoutLog.removeAt(0);
            return true;
        }
        this.currentMessage = null;
        return false;
    }
}
