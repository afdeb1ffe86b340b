/*
 * Keeps bounded in-memory chat history and moves chat text between the network and the display.
 * Packets with opcode 10060 are unpacked by handlePacket into addMessage. addMessage files each
 * message into a per-channel list and mirrors most channels into the combined list 0. It also
 * keeps two 20-entry logs of other players' channel 6 messages, and shows or queues the text
 * according to its channel. Outgoing text comes back through accept, as the TextCallback, after
 * setTarget has stored the recipient in ChatTarget and registered this object with the script
 * runner. A shared instance is reached through getInstance.
 */
package unnamed;

public final class ChatManager implements Resources, TextCallback
{
    /**
     * Ten history lists indexed by channel; list 0 also collects every channel except 8 and 9, and
     * channel 9 is stored in list 8. addMessage trims a list to 30 entries by dropping the oldest
     * before adding.
     */
    public ObjectList[] messageLists;
    /**
     * Latest 20 channel 6 messages from senders other than the local player and sender 0; worldLog
     * receives the same entries.
     */
    public ObjectList shoutLog;
    /**
     * Notified with 100 plus the channel after a batch arrives, and with 106 after the player
     * sends a channel 6 message.
     */
    public MapListener chatListener;
    public ObjectList worldLog;
    /**
     * Milliseconds of the last accepted channel 2 send; 0 until the first one, which is always let
     * through.
     */
    public long lastSpeakTime;
    private static ChatManager instance;
    
    /**
     * Lazily creates the shared instance on first call, with no synchronization.
     */
    public static ChatManager getInstance() {
        if (ChatManager.instance == null) {
            ChatManager.instance = new ChatManager();
        }
        return ChatManager.instance;
    }
    
    // Channel 9 shares the list of channel 8.
    private static int mapChannelIndex(final int n) {
        return (n != 9) ? n : 8;
    }
    
    /**
     * Fills all ten channel slots with empty lists, so any index below 10 can be read without a
     * null check.
     */
    public ChatManager() {
        this.messageLists = new ObjectList[10];
        this.shoutLog = new ObjectList();
        this.worldLog = new ObjectList();
        for (int i = 0; i < this.messageLists.length; ++i) {
            this.messageLists[i] = new ObjectList();
        }
    }
    
    /**
     * Returns true only for opcode 10060, so a caller gets false for any other packet. The body is
     * a count byte followed by that many records of sender id (long), channel (byte) and text
     * (string), read in exactly that order.
     */
    public final boolean handlePacket(final NetPacket netPacket) {
        final short opcode = netPacket.opcode;
        switch (opcode) {
            case 10060: {
                final int byte1 = netPacket.readByte();
                int byte2 = 0;
                String s = null;
                for (int i = 0; i < byte1; ++i) {
                    final long long1 = netPacket.readLong();
                    byte2 = netPacket.readByte();
                    s = netPacket.readString();
                    this.addMessage((byte)byte2, long1, s);
                }
                // One event is raised per batch, using the channel of the last record: records on
                // channels 1, 1 and 4 give 104. A zero count raises nothing.
                if (this.chatListener != null && byte1 > 0) {
                    this.chatListener.onEvent(byte2 + 100, null);
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Stores one message and drives its display: channel 8 becomes a toast, 7 and 9 are queued
     * into GameController.bagItems slots 0 and 1, and the others are toasted only while settings
     * flag 3 is 0.
     */
    public final void addMessage(final byte b, final long n, final String text) {
        final ChatMessage chatMessage = new ChatMessage(b, n, text);
        // Sender id 0 and the local player's own id are kept out of the two logs.
        if (b == 6 && n != GameState.player.id && n != 0L) {
            if (this.shoutLog.size() >= 20) {
                this.shoutLog.removeAt(0);
            }
            this.shoutLog.add(chatMessage);
            if (this.worldLog.size() >= 20) {
                this.worldLog.removeAt(0);
            }
            this.worldLog.add(chatMessage);
        }
        // A channel of 10 or more is dropped here, after the channel 6 logging above but before
        // any list or display.
        if (mapChannelIndex(b) >= this.messageLists.length) {
            return;
        }
        if (this.messageLists[mapChannelIndex(b)].size() >= 30) {
            this.messageLists[mapChannelIndex(b)].removeAt(0);
        }
        // List 0 is trimmed before every add so it stays at 30 entries or fewer.
        if (this.messageLists[0].size() >= 30) {
            this.messageLists[0].removeAt(0);
        }
        this.messageLists[mapChannelIndex(b)].add(chatMessage);
        if (b != 8 && b != 9) {
            this.messageLists[0].add(chatMessage);
        }
        if (b == 8) {
            GameController.showToast(new StringBuffer().append(buildPrefix(chatMessage, 1)).append(text).toString());
        }
        else if (b == 7) {
            GameController.bagItems[0].add(new StringBuffer().append(buildPrefix(chatMessage, 1)).append(applyColorTag(text, 3)).toString());
        }
        else if (b == 9) {
            GameController.bagItems[1].add(new StringBuffer().append(buildPrefix(chatMessage, 1)).append(text).toString());
        }
        // Channels 7, 8 and 9 were handled above; the rest get a toast with prefix color 2 unless
        // settings flag 3 is nonzero.
        if (b != 7 && b != 8 && b != 9 && GameController.getInstance().tempData.settingsFlags[3] == 0) {
            GameController.showToast(new StringBuffer().append(buildPrefix(chatMessage, 2)).append(applyColorTag(text, 2)).toString());
        }
    }
    
    // Replaces the color code following a "#..@|" marker with the given color tag.
    public static String applyColorTag(String applyColorTag, final int n) {
        final String source = applyColorTag;
        // A marker matches when '@' sits 3 or 4 characters after the first '#' and '|' directly
        // follows '@'. For "#ab@|xyText" the text before '|' is kept, the tag for n replaces '|'
        // and the two characters after it, and "Text" is appended.
        if (source.indexOf("#") != -1 && (source.indexOf("@") == source.indexOf("#") + 3 || source.indexOf("@") == source.indexOf("#") + 4) && source.indexOf("@") + 1 == source.indexOf("|")) {
            final String head = source.substring(0, source.indexOf("|"));
            applyColorTag = new StringBuffer().append(head).append(RichTextLayout.colorTag(n)).toString();
            if (source.indexOf("|") + 3 < source.length()) {
                applyColorTag = new StringBuffer().append(applyColorTag).append(source.substring(source.indexOf("|") + 3, source.length())).toString();
            }
        }
        // Second pass on the original string: if a "[...]" after the code is followed by '|', the
        // result is rebuilt from source so the tag replaces that '|' and the next two characters.
        // Its result overrides the first pass.
        if (source.indexOf("#") != -1 && (source.indexOf("@") == source.indexOf("#") + 4 || source.indexOf("@") == source.indexOf("#") + 3) && source.indexOf("@") + 1 == source.indexOf("|")) {
            final int indexOf = source.indexOf("[", source.indexOf("|") + 3);
            if (indexOf != -1 && source.indexOf("]", indexOf + 1) != -1) {
                final int index = source.indexOf("]", indexOf + 1);
                // Skipped when "]" is the last character, since index + 1 is then out of range.
                if (index + 1 < source.length() && source.charAt(index + 1) == '|') {
                    final String head = source.substring(0, index + 1);
                    applyColorTag = new StringBuffer().append(head).append(RichTextLayout.colorTag(n)).toString();
                    if (index + 1 + 3 < source.length()) {
                        applyColorTag = new StringBuffer().append(applyColorTag).append(source.substring(index + 1 + 3, source.length())).toString();
                    }
                }
            }
        }
        // When neither pattern matches, the input comes back unchanged.
        return applyColorTag;
    }
    
    /**
     * Cuts a formatted chat line down to one segment, trying patterns in a fixed order so the
     * first match wins. For example "|06abc|06text" has no marker strings, '#' or '&' before the
     * '|' test and yields "abc".
     */
    public static String stripChatPrefix(String string) {
        if (string.indexOf("\u4f60\u5bf9") != -1 && string.indexOf("\u8bf4:") != -1 && string.indexOf("\u4f60\u5bf9") < string.indexOf("\u8bf4:")) {
            // The leading marker is two characters long, so the first two characters are dropped
            // up to the closing marker.
            string = string.substring(2, string.indexOf("\u8bf4:"));
        }
        else if (string.indexOf("\u5bf9\u4f60\u8bf4:") != -1) {
            string = string.substring(0, string.indexOf("\u5bf9\u4f60\u8bf4:"));
        }
        else if (string.indexOf("\u8bf4:") != -1 && string.indexOf("#", string.indexOf("\u8bf4:") + 1) != -1 && (string.indexOf("@") == string.indexOf("#") + 3 || string.indexOf("@") == string.indexOf("#") + 4)) {
            string = string.substring(0, string.indexOf("\u8bf4:"));
        }
        else if (string.indexOf("|") != -1) {
            string = string.substring(3, string.indexOf("|", 3));
        }
        else if (string.indexOf("\u8bf4:") != -1) {
            string = string.substring(0, string.indexOf("\u8bf4:"));
        }
        else if (string.indexOf("#") != -1 && string.indexOf("#") + 3 == string.indexOf("@")) {
            if (string.indexOf("&") != -1) {
                string = string.substring(string.indexOf("@") + 1, string.indexOf("&"));
            }
            else {
                string = string.substring(string.indexOf("@") + 1, string.length());
            }
        }
        else if (string.indexOf("#") != -1 && string.indexOf("@") != -1 && string.indexOf("&") != -1) {
            string = string.substring(string.indexOf("@") + 1, string.indexOf("&"));
        }
        else if (string.indexOf("&") != -1) {
            final int beginIndex = string.indexOf("&");
            if (string.indexOf("&", beginIndex + 1) != -1) {
                string = string.substring(0, beginIndex);
            }
        }
        else if (string.indexOf("&") != -1) {
            final int beginIndex2 = string.indexOf("&");
            if (string.indexOf("&", beginIndex2 + 1) != -1) {
                string = string.substring(0, beginIndex2);
            }
        }
        return string;
    }
    
    /**
     * Callback for composed text: s holds the target id, a comma, then the message, and n is the
     * channel. When the split yields more than two parts, parts from index 2 on are appended to
     * part 1 with commas, so "42,a,b" in three parts sends "a,b".
     */
    public final void accept(final String s, final int n) {
        final String[] splitString = GraphicsUtil.splitString(s, ",");
        if (splitString.length > 2) {
            for (int i = 2; i < splitString.length; ++i) {
                splitString[1] = new StringBuffer().append(splitString[1]).append(",").append(splitString[i]).toString();
            }
        }
        int n2 = 1;
        // Channel 2 may only be used once every 30 seconds.
        if ((byte)n == 2) {
            // The first channel 2 send only records the time, so a zero timestamp never blocks.
            if (this.lastSpeakTime <= 0L) {
                this.lastSpeakTime = System.currentTimeMillis();
                n2 = 1;
            }
            else if (System.currentTimeMillis() - this.lastSpeakTime > 30000L) {
                this.lastSpeakTime = System.currentTimeMillis();
                n2 = 1;
            }
            else {
                SceneManager.getInstance().showNotice("\u53d1\u8a00\u9891\u7387\u8fc7\u5feb\uff01");
                // A throttled send is dropped entirely; nothing is queued.
                n2 = 0;
            }
        }
        if (n2 != 0) {
            // Part 0 must parse as a long or NumberFormatException propagates; it is parsed even
            // for channels that never send it.
            final long long1 = Long.parseLong(splitString[0]);
            final String s2 = splitString[1];
            final byte b = (byte)n;
            // Body is the channel byte, then the text, then the target id only for channel 6 with
            // a nonzero id; this is the opcode handlePacket reads.
            final NetPacket netPacket = new NetPacket(10060);
            netPacket.writeByte(b);
            netPacket.writeString(s2);
            if (b == 6 && long1 != 0L) {
                netPacket.writeLong(long1);
            }
            Network.sendMessage(netPacket);
            // For channel 6 a local copy is built at once with the player's own id as sender and
            // ChatTarget.targetName between the marker strings, then added to lists 6 and 0; only
            // list 6 is trimmed here.
            if (n == 6) {
                if (this.messageLists[n].size() >= 30) {
                    this.messageLists[n].removeAt(0);
                }
                splitString[0] = new StringBuffer().append("").append(GameState.player.id).toString();
                final ChatMessage secondMessage = new ChatMessage((byte)n, Long.parseLong(splitString[0]), new StringBuffer().append("\u4f60\u5bf9").append(ChatTarget.targetName).append("\u8bf4:").append(splitString[1]).toString());
                getInstance().messageLists[6].add(secondMessage);
                getInstance().messageLists[0].add(secondMessage);
                if (GameController.getInstance().tempData.settingsFlags[3] == 0) {
                    GameController.showToast(new StringBuffer().append(buildPrefix(secondMessage, 2)).append(applyColorTag(secondMessage.text, 2)).toString());
                }
                // Event 106 follows the 100-plus-channel numbering handlePacket uses.
                if (this.chatListener != null) {
                    this.chatListener.onEvent(106, null);
                }
            }
        }
    }
    
    /**
     * Stores the channel and recipient in the static ChatTarget fields, asks the script runner to
     * handle code 5 and registers this object as its callback so entered text reaches accept.
     * Passing the local player's own id only shows a notice and changes nothing.
     */
    public final void setTarget(final byte channel, final String targetName, final long targetId) {
        if (targetId == GameState.player.id) {
            SceneManager.getInstance().showNotice("\u4f60\u4e0d\u80fd\u5bf9\u81ea\u5df1\u8fdb\u884c\u6b64\u9879\u64cd\u4f5c.");
            return;
        }
        ChatTarget.channel = channel;
        ChatTarget.targetId = targetId;
        ChatTarget.targetName = targetName;
        GameController.getInstance().scriptRunner.handle((byte)5);
        GameController.getInstance().scriptRunner.setCallback(this);
    }
    
    /**
     * Builds "|06", then "[category]" except for channel 9, then a color tag. n is the color for
     * ordinary channels, while 8 and 9 force 5 and 7 forces 3. A channel 1 message with n = 2
     * gives "|06[" + categoryNames[1] + "]" + colorTag(2).
     */
    public static String buildPrefix(final ChatMessage chatMessage, final int n) {
        int n2 = n;
        if (chatMessage.type == 8) {
            n2 = 5;
        }
        else if (chatMessage.type == 7) {
            n2 = 3;
        }
        else if (chatMessage.type == 9) {
            n2 = 5;
        }
        return new StringBuffer().append("|06").append((chatMessage.type == 9) ? "" : new StringBuffer().append("[").append(Resources.categoryNames[chatMessage.type]).append("]").toString()).append(RichTextLayout.colorTag(n2)).toString();
    }
}
