/*
 * Holds the menu entries a server sends, or that local code builds from parallel arrays, and opens
 * them as a list in the menu scene of type 22. Each entry carries parallel name/value pairs and
 * key/param/flag triples, where a key's flag selects a subset of the names or values. When an
 * entry is chosen, its command string goes to execute, which dispatches on the first character.
 * 'S' commands go to the network or ask for a bet, 'L' opens a scene, 'T' sends a short/byte pair,
 * and 'G' commands run a local operation through executeOp on the chosen param.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ActionRecord {

    public byte type;
    public String name;
    public String description;
    public String value;
    /**
     * Parallel to params and flags, all three sized by one count in load.
     */
    public String[] keys;
    public String[] params;
    /**
     * One int per key, tested bit by bit against the indices of names or values by selectedNames
     * and selectedValues.
     */
    private int[] flags;
    /**
     * Parallel to values; both arrays are sized by the same count.
     */
    public String[] names;
    private String[] values;
    /**
     * Filled only for entries of type 5 when read by load; otherwise null unless create was given
     * extras.
     */
    public String[] extras;
    public byte[] extraTypes;
    public static final int[] codes = new int[]{20, 24, 17};

    /**
     * execute reads the operation from index 3 on, so the "G:1" prefix is skipped: buildGoCode(7)
     * gives "G:17", which runs op 7.
     */
    public static String buildGoCode(int i) {
        return new StringBuffer().append("G:1").append(i).toString();
    }

    /**
     * execute takes the text between index 3 and the first '&' as the code, so buildSetCode(10075)
     * gives "S:510075" and the code "10075".
     */
    public static String buildSetCode(int i) {
        return new StringBuffer().append("S:5").append(i).toString();
    }

    public static String buildLabelCode(int i) {
        return new StringBuffer().append("L:5").append(20).toString();
    }

    /**
     * s must have at least two characters, and its second character must be ':' for anything to
     * happen; an unknown first character is ignored.
     */
    public static void execute(String s, ActionRecord ai_record, int i) {
        if (s.equals("Quay l\u1ea1i")) {
            SceneManager.getInstance().showScene(20);
            return;
        }
        char fc = s.charAt(0);
        char sc = s.charAt(1);
        if (sc != ':') {
            return;
        }
        switch (fc) {
            case 'S':
                boolean called = false;
                String u = "&";
                int p = s.indexOf(u);
                if (p != -1) {
                    // For the code "10075" the layout is fixed: the mode is a single digit one
                    // character past the '&', and the sum starts two characters past a second
                    // separator. For example, "S:510075&x2&y500" gives t = 8, the mode from index
                    // 10 ("2") and the sum from index 13 ("500").
                    String code = s.substring(3, s.indexOf(u));
                    if (code.equals("10075")) {
                        int t = buildSetCode(Integer.parseInt(code)).length();
                        byte mode = Byte.parseByte(s.substring(t + u.length() + 1, t + u.length() + 2));
                        long sum = Long.parseLong(s.substring(t + u.length() + 2 + u.length() + 1, s.length()));
                        GameController.getInstance().askBet(mode, sum);
                        called = true;
                    }
                }
                // Any other 'S' command, with or without '&', is sent to the server as it is.
                if (!called) {
                    Network.sendGeneralCommand(s);
                }
                break;
            default:
                switch (fc) {
                    case 'L':
                        // The value after "L:" plus one character is cut to a byte before it is
                        // used as a scene type.
                        byte mapId = (byte) Integer.parseInt(s.substring(3));
                        SceneManager.getInstance().showScene(mapId);
                        break;
                    default:
                        switch (fc) {
                            case 'T':
                                // The text after "T:" must hold at least two '&'-separated
                                // numbers; the first is sent as a short, the second as a byte.
                                String[] parts = Painter.splitString(s.substring(2, s.length()), "&");
                                Network.sendShortByteString((short) Integer.parseInt(parts[0]), (byte) Integer.parseInt(parts[1]), null, true);
                                break;
                            default:
                                switch (fc) {
                                    case 'G':
                                        byte op;
                                        // The operation number runs from index 3 up to the first
                                        // '&', or to the end when there is none.
                                        int amIdx = s.indexOf('&');
                                        int startIdx = 3;
                                        int endIdx = amIdx;
                                        if (amIdx == -1) {
                                            endIdx = s.length();
                                        }
                                        op = (byte) Integer.parseInt(s.substring(startIdx, endIdx));
                                        ActionRecord.executeOp(op, ai_record, i);
                                        break;
                                }
                        }
                }
        }
    }

    /**
     * _i indexes the parallel keys and params arrays of ai_record; unknown operation codes do
     * nothing.
     */
    public static void executeOp(byte _c, ActionRecord ai_record, int _i) {
        switch (_c) {
            case 0:
                if (_i < ai_record.params.length) {
                    long id;
                    // The id is read from one of three param shapes: "x42" gives 42, "x42&a" gives
                    // 42 (the text before the '&'), and "x1&a&b77" gives 77 (the text two
                    // characters after the second '&').
                    int id_index = ai_record.params[_i].indexOf('&');
                    if (id_index == -1) {
                        id = Long.parseLong(ai_record.params[_i].substring(1, ai_record.params[_i].length()));
                    } else {
                        int id_index_2 = ai_record.params[_i].indexOf('&', id_index + 1);
                        if (id_index_2 > id_index) {
                            id = Long.parseLong(ai_record.params[_i].substring(id_index_2 + 2, ai_record.params[_i].length()));
                        } else {
                            id = Long.parseLong(ai_record.params[_i].substring(1, id_index));
                        }
                    }
                    ChatManager.getInstance().setTarget((byte) 6, ChatManager.stripChatPrefix(ai_record.keys[_i]), id);
                    break;
                }
                break;
            case 1:
                GameController.getInstance();
                GameController.showFriendList();
                break;
            case 2:
                GameController.getInstance();
                GameController.showRecentChats();
                break;
            case 3:
                SceneManager.getInstance().showScene(20);
                break;
            case 4:
                GameController.getInstance().scriptRunner.handle((byte) 7);
                GameController.getInstance().scriptRunner.setCallback(ChatManager.getInstance());
                break;
            case 5:
                // The param's first character is skipped, so "x900" sets 900.
                long l = Long.parseLong(ai_record.params[_i].substring(1));
                GameController.getInstance().setPendingTime(l);
                break;
            case 6:
                GameController.getInstance();
                GameController.showPointMenu();
                break;
            case 7:
                String enter_map_params = ai_record.params[_i];
                // Any prefix up to the first '&' is dropped, leaving "x,y"; a comma at index 0, or
                // no comma at all, leaves the player untouched.
                if (enter_map_params.indexOf("&") != -1) {
                    enter_map_params = enter_map_params.substring(enter_map_params.indexOf("&") + 1, enter_map_params.length());
                }
                int a_index = enter_map_params.indexOf(",");
                if (a_index > 0) {
                    byte x = (byte) Integer.parseInt(enter_map_params.substring(0, a_index));
                    byte y = (byte) Integer.parseInt(enter_map_params.substring(a_index + 1));
                    // The player is reset before the new position is set, and the battle starts
                    // only after both steps.
                    GameState.player.reset();
                    GameState.player.setPosition(x, y);
                    GameController.getInstance().enterBattle();
                    break;
                }
                break;
            case 8:
                if (_i < ai_record.params.length) {
                    // The param must hold an '&'. The id is taken from index 1 up to the '&', and
                    // the name from two characters past it, so "#12&@abc" gives id 12 and name
                    // "abc".
                    int a = ai_record.params[_i].indexOf('&');
                    long pid = Long.parseLong(ai_record.params[_i].substring(1, a));
                    String pname = ai_record.params[_i].substring(a + 2, ai_record.params[_i].length());
                    SceneManager.openMail(90, MenuScreen.getInstance());
                    MailScreen m = MailScreen.getInstance();
                    m.targetId = pid;
                    m.recipientName = pname;
                    // The mail screen is opened first, so its getInstance returns the screen that
                    // receives the target and the ",name,~" text.
                    String data = new StringBuffer().append(",").append(pname).append(",~").toString();
                    MailScreen.getInstance().accept(data, 0);
                    break;
                }
                break;
            case 9:
                String c_pos = ai_record.params[_i];
                short mapId = -1;
                // The map id comes only from a "map&x,y" param. Without the '&' it stays -1 and no
                // packet is sent.
                if (c_pos.indexOf("&") != -1) {
                    mapId = Short.parseShort(c_pos.substring(0, c_pos.indexOf("&")));
                    c_pos = c_pos.substring(c_pos.indexOf("&") + 1, c_pos.length());
                }
                int comma_pos = c_pos.indexOf(",");
                if (comma_pos > 0 && mapId != -1) {
                    byte xx = (byte) Integer.parseInt(c_pos.substring(0, comma_pos));
                    byte yy = (byte) Integer.parseInt(c_pos.substring(comma_pos + 1));
                    // The packet is written as byte 0, the map as a short, then x and y as bytes,
                    // in that order.
                    NetPacket p = new NetPacket(10206);
                    p.writeByte((byte) 0);
                    p.writeShort(mapId);
                    p.writeByte(xx);
                    p.writeByte(yy);
                    Network.sendMessage(p);
                    break;
                }
                break;
        }
    }

    /**
     * Returns null when i is not a key index; otherwise it returns the names whose index j passes
     * GraphicsUtil.isIntBitSet against flags[i], in index order.
     */
    public static String[] selectedNames(int i, ActionRecord _obj) {
        if (i >= _obj.keys.length) {
            return null;
        }
        ObjectList list = new ObjectList();
        for (int j = 0; j < _obj.names.length; ++j) {
            if (GraphicsUtil.isIntBitSet(_obj.flags[i], j)) {
                list.add(_obj.names[j]);
            }
        }
        return GraphicsUtil.toStringArray(list);
    }

    /**
     * Collects values[k] for each k that passes GraphicsUtil.isIntBitSet against flags[i]; i must
     * be a valid flags index.
     */
    public static String[] selectedValues(int i, int j, ActionRecord _obj) {
        if (j >= _obj.values.length) {
            return null;
        }
        ObjectList list = new ObjectList();
        for (int k = 0; k < _obj.values.length; ++k) {
            if (GraphicsUtil.isIntBitSet(_obj.flags[i], k)) {
                list.add(_obj.values[k]);
            }
        }
        return GraphicsUtil.toStringArray(list);
    }

    public static void load(DataInputStream _s) throws IOException {
        // Every count in this stream is one signed byte, so a list holds at most 127 entries. The
        // reads below must follow the sender's field order exactly.
        int n = _s.readByte();
        ActionRecord[] arr = new ActionRecord[n];
        // If the menu scene is already showing, its old selection list is cleared before the new
        // entries are opened into it.
        if (SceneManager.isCurrentType(22)) {
            MenuScreen r = (MenuScreen) SceneManager.getInstance().getCurrentScene();
            if (r.selectList != null) {
                r.selectList.clearAll();
                r.selectList = null;
            }
        }
        for (int i = 0; i < n; ++i) {
            arr[i] = new ActionRecord();
            arr[i].type = _s.readByte();
            arr[i].name = _s.readUTF();
            arr[i].description = _s.readUTF();
            arr[i].value = _s.readUTF();
            // Only type 5 entries carry extras, each a string followed by a type byte.
            if (arr[i].type == 5) {
                int extrasLen = _s.readByte();
                arr[i].extras = new String[extrasLen];
                arr[i].extraTypes = new byte[extrasLen];
                for (int j = 0; j < extrasLen; ++j) {
                    arr[i].extras[j] = _s.readUTF();
                    arr[i].extraTypes[j] = _s.readByte();
                }
            }
            int namesLen = _s.readByte();
            arr[i].names = new String[namesLen];
            arr[i].values = new String[namesLen];
            for (int j = 0; j < namesLen; ++j) {
                arr[i].names[j] = _s.readUTF();
                arr[i].values[j] = _s.readUTF();
            }
            int paramsLen = _s.readByte();
            arr[i].keys = new String[paramsLen];
            arr[i].params = new String[paramsLen];
            arr[i].flags = new int[paramsLen];
            for (int j = 0; j < paramsLen; ++j) {
                arr[i].keys[j] = _s.readUTF();
                arr[i].params[j] = _s.readUTF();
                arr[i].flags[j] = _s.readInt();
            }
        }
        MenuScreen usecase2 = null;
        boolean existing = false;
        // The scene is reused when it is current, and opened otherwise; existing tells open which
        // of the two happened.
        if (!SceneManager.isCurrentType(22)) {
            usecase2 = (MenuScreen) SceneManager.getInstance().showScene(22);
        } else {
            usecase2 = (MenuScreen) SceneManager.getInstance().getCurrentScene();
            existing = true;
        }
        ActorState.getInstance().stopLoading();
        usecase2.open(arr, existing);
    }

    /**
     * Record i takes element i of every array, so each array must have at least ai_type.length
     * entries. extras and extraTypes may be null. The inner arrays are stored, not copied, and the
     * result always opens in a freshly shown menu scene.
     */
    public static void create(byte[] ai_type, String[] ai_name, String[] ai_description,
                              String[] ai_value, String[][] keys, String[][] params, int[][] flags,
                              String[][] names, String[][] values, String[][] extras, byte[][] extraTypes) {
        byte numFlag = (byte) ai_type.length;
        ActionRecord[] arr = new ActionRecord[numFlag];
        for (int i = 0; i < numFlag; ++i) {
            arr[i] = new ActionRecord();
            arr[i].type = ai_type[i];
            arr[i].name = ai_name[i];
            arr[i].description = ai_description[i];
            arr[i].value = ai_value[i];
            arr[i].keys = keys[i];
            arr[i].params = params[i];
            arr[i].flags = flags[i];
            arr[i].names = names[i];
            arr[i].values = values[i];
            if (extras != null) {
                arr[i].extras = extras[i];
            }
            if (extraTypes != null) {
                arr[i].extraTypes = extraTypes[i];
            }
        }
        MenuScreen view = (MenuScreen) SceneManager.getInstance().showScene(22);
        view.open(arr, false);
    }
}
