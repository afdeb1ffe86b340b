package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The native text entry (GameController.scriptRunner). handle(mode) opens a form of text fields
 * for that mode; OK hands the typed text to the TextCallback set with setCallback, as
 * accept(text, mode). Several fields are joined with "," and an empty field is sent as "~".
 * The static fields are the arguments the callers set before they open it.
 */
public final class ChatTarget implements CommandListener {
    /** Chat channel of the private-chat entry (mode 5); passed to the callback as its id. */
    public static byte channel;
    public static long targetId;
    public static String targetName;
    public static int kind;
    public static int page;

    /** The form shown for the entry; callers show it again after a picker scene closes. */
    public Form form;
    private TextField[] fields;
    private String[] values;
    private byte mode;
    private TextCallback callback;
    Command okCommand = new Command("OK", Command.OK, 1);
    private Command backCommand = new Command("Quay lại", Command.BACK, 2);
    /** The chat entries' icon picker (scene 73); it inserts its tag with insertIcon and shows the form again. */
    Command iconCommand = new Command("Biểu tượng", Command.SCREEN, 3);

    public ChatTarget() {
    }

    /** Opens the entry for mode; the values set by setFields fill its fields. */
    public final void handle(byte mode) {
        this.mode = mode;
        // Each handle clears the callback, so setCallback must be called after handle, not before.
        this.callback = null;
        // Modes 0 and 2 get two fields, 3, 11 and 16 get three, every other mode one.
        int n = mode == 0 || mode == 2 ? 2 : (mode == 3 || mode == 11 || mode == 16 ? 3 : 1);
        this.form = new Form("");
        this.fields = new TextField[n];
        for (int i = 0; i < n; i++) {
            // Missing or short values leave the remaining fields empty.
            String value = this.values != null && i < this.values.length ? this.values[i] : "";
            // Fields hold up to 200 characters; in modes up to 3 every field after the first is
            // masked.
            this.fields[i] = new TextField("", value, 200, mode <= 3 && i >= 1 ? TextField.PASSWORD : TextField.ANY);
            this.form.append(this.fields[i]);
        }
        // Values fill one entry only; the next handle starts empty unless setFields is called
        // again.
        this.values = null;
        this.form.addCommand(this.okCommand);
        this.form.addCommand(this.backCommand);
        if (mode == 5 || mode == 7) {
            this.form.addCommand(this.iconCommand);
        }
        this.form.setCommandListener(this);
        ActorState.showDisplayable(this.form);
    }

    public final void setCallback(TextCallback callback) {
        this.callback = callback;
    }

    /** Initial values of the fields of the next entry (MailScreen: sender, recipient, message). */
    public final void setFields(String a, String b, String c) {
        this.values = new String[]{a, b, c};
        // On an open form the fields change at once; the values are also kept for the next handle.
        if (this.fields != null) {
            for (int i = 0; i < this.fields.length && i < this.values.length; i++) {
                this.fields[i].setString(this.values[i]);
            }
        }
    }

    /** Appends text (an item link, an icon tag) to the first field. */
    public final void insertText(String text) {
        if (this.fields != null && this.fields.length > 0) {
            // Before the first handle there are no fields and nothing is inserted.
            this.fields[0].setString(this.fields[0].getString() + text);
        }
    }

    /** Inserts the icon tag picked in LevelSelectScreen ("#60@"); code is its two-digit index. */
    public final void insertIcon(String tag, String code) {
        this.insertText(tag);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == this.okCommand) {
            String text = "";
            for (int i = 0; i < this.fields.length; i++) {
                String s = this.fields[i].getString();
                // "~" is used only with several fields; a single empty field sends "".
                if (this.fields.length > 1 && s.equals("")) {
                    s = "~";
                }
                // E.g. fields "a", "" and "c" give "a,~,c".
                text = i == 0 ? s : text + "," + s;
            }
            if (this.mode == 0) {
                // Stores the raw field text, so an empty field stays "" here, not "~".
                GameController.getInstance().tempData.playerName = this.fields[0].getString();
                GameController.getInstance().tempData.password = this.fields[1].getString();
            }
            if (this.mode == 2) {
                // the 2023 reply saves these as the account once the server registered it
                GameController.getInstance().myId = this.fields[0].getString();
                GameController.getInstance().sessionCode = this.fields[1].getString();
            }
            if (this.mode == 2 || this.mode == 3) {
                // register (2023: account, password) or change password (2004: account, old, new)
                NetPacket request = new NetPacket(this.mode == 2 ? 2023 : 2004);
                // Writes the raw fields: two strings for 2023, three for 2004.
                for (int i = 0; i < this.fields.length; i++) {
                    request.writeString(this.fields[i].getString());
                }
                Network.sendMessage(request);
            }
            // The callback id is the mode, except private chat, which passes channel.
            int id = this.mode;
            if (this.mode == 5) {
                // E.g. targetId 42 and "hi" give "42,hi".
                text = targetId + "," + text;
                id = channel;
            } else if (this.mode == 7) {
                // "Nói chuyện" (ActionRecord 4): a line with no target on channel 7
                text = "0," + text;
            }
            // The game screen returns before the callback runs.
            ActorState.getInstance().showGame();
            if (this.callback != null) {
                this.callback.accept(text, id);
            }
        } else if (c == this.iconCommand) {
            ActorState.getInstance().showGame();
            SceneManager.getInstance().showScene(73);
        } else {
            ActorState.getInstance().showGame();
        }
    }
}
