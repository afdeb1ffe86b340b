/*
 * Frames outgoing packets with a length and opcode header and sends them over the midlet's socket.
 * Each helper builds a NetPacket with its own opcode, writes its fields in a fixed order and calls
 * sendMessage. Many helpers then call SceneManager.startLoading with an opcode, which puts the
 * screen into a waiting state tied to that opcode. The order and width of the writes inside each
 * helper make up the bytes the server receives, so reordering them or changing between byte,
 * short, int and long changes the message. Some helpers return without sending anything when their
 * input has nothing to report.
 */
package unnamed;

import cn.alrinex.pgup.client.PGUPMidlet;

public final class Network {
	
	/**
	 * Frame layout: a 2-byte big-endian total length that counts the 4-byte header, then a 2-byte
	 * opcode, then the payload bytes up to position. For example, a 10-byte payload with opcode
	 * 10092 gives a 14-byte buffer: 0, 14, 0x27, 0x6C.
	 */
	public static void sendMessage(NetPacket m) {
        ServerConnection conn = PGUPMidlet.getMidlet().getSocket();
        NetPacket message = m;
		final byte[] buffer;
        // A frame longer than 32767 bytes, or an opcode above 32767, makes this throw a
        // RuntimeException before anything is sent.
        if ((buffer = new byte[message.position + 4]).length > Short.MAX_VALUE || message.opcode > Short.MAX_VALUE) {
            throw new RuntimeException("出错了:简化版消息长度和消息类型用short表示,最大值为 " + Short.MAX_VALUE + ",当前消息长度 = " + buffer.length + ",消息类型 = " + message.opcode);
        }
        buffer[0] = (byte)(buffer.length >>> 8);
        buffer[1] = (byte)buffer.length;
        buffer[2] = (byte)(message.opcode >>> 8);
        buffer[3] = (byte)message.opcode;
        if (message.position > 0) {
            System.arraycopy(message.buffer, 0, buffer, 4, message.position);
        }
        conn.send(buffer);
        m.reset();
    }
	
	/**
	 * Writes a one-byte count, then each short. Because the count is cast to a byte, only lengths
	 * up to 127 come out positive.
	 */
	public static void sendShorts(final short[] array) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10051)).writeByte((byte)array.length);
        for (int i = 0; i < array.length; ++i) {
            networkMessage.writeShort(array[i]);
        }
        sendMessage(networkMessage);
    }
	
	public static void sendGeneralCommand(final String s) {
        new StringBuffer().append("\u53d1\u9001\u901a\u7528\u6307\u4ee4\u8bf7\u6c42:   ").append(s).toString();
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10000)).writeString(s);
        sendMessage(networkMessage);
    }
	
	/**
	 * Sends only if at least one element is positive, so an empty or all non-positive array sends
	 * nothing and starts no wait. The ints are written without a count prefix.
	 */
	public static void sendIntList(final int[] array) {
        boolean b = false;
        for (int i = 0; i < array.length; ++i) {
            if (array[i] > 0) {
                b = true;
                break;
            }
        }
        if (!b) {
            return;
        }
        final NetPacket networkMessage = new NetPacket(10018);
        for (int j = 0; j < array.length; ++j) {
            networkMessage.writeInt(array[j]);
        }
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10018);
    }
	
	/**
	 * Uses the same guard as sendIntList: the long goes first, then the ints, with no count.
	 */
	public static void sendLongWithIntList(final long n, final int[] array) {
        boolean b = false;
        for (int i = 0; i < array.length; ++i) {
            if (array[i] > 0) {
                b = true;
                break;
            }
        }
        if (!b) {
            return;
        }
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10109)).writeLong(n);
        for (int j = 0; j < array.length; ++j) {
            networkMessage.writeInt(array[j]);
        }
        sendMessage(networkMessage);
    }

    /**
     * A zero n2 selects opcode 10114 with one long; any other value selects 10115 with both longs.
     * The wait is tied to whichever opcode was sent.
     */
    public static void sendLongPair(final long n, final long n2) {
        int message;
        NetPacket networkMessage;
        if (n2 == 0L) {
        	message = 10114;
            (networkMessage = new NetPacket(10114)).writeLong(n);
        }
        else {
            message = 10115;
            (networkMessage = new NetPacket(10115)).writeLong(n);
            networkMessage.writeLong(n2);
        }
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, message);
    }
	
	/**
	 * The sub-action byte decides the payload. Case 0 sends item id and quality, case 1 adds b2,
	 * case 2 sends n, and case 4 sends n followed by a counted list. Any other value sends only
	 * the byte. item must be non-null for cases 0 and 1, and array for case 4.
	 */
	public static void sendItemAction(final byte b, final Item item, final byte quality, final int n, final Item[] array, final byte b2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10281)).writeByte(b);
        switch (b) {
            case 0: {
                networkMessage.writeLong(item.itemId);
                networkMessage.writeByte(quality);
                break;
            }
            case 1: {
                networkMessage.writeLong(item.itemId);
                networkMessage.writeByte(quality);
                networkMessage.writeByte(b2);
                break;
            }
            case 2: {
                networkMessage.writeInt(n);
                break;
            }
            case 4: {
                networkMessage.writeInt(n);
                // Both passes skip null entries, so the count byte matches the number of id and
                // quality pairs that follow.
                byte b3 = 0;
                for (int i = 0; i < array.length; ++i) {
                    if (array[i] != null) {
                        ++b3;
                    }
                }
                networkMessage.writeByte(b3);
                for (int j = 0; j < array.length; ++j) {
                    if (array[j] != null) {
                        networkMessage.writeLong(array[j].itemId);
                        networkMessage.writeByte(array[j].quality);
                    }
                }
                break;
            }
        }
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10281);
    }
	
	public static void sendLongByteLong(final long n, final byte b, final long n2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10094)).writeLong(n);
        networkMessage.writeByte(b);
        networkMessage.writeLong(n2);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10094);
    }
	
	public static void sendLong(final long n) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10092)).writeByte((byte)0);
        networkMessage.writeLong(n);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10092);
    }
	
	public static void sendLongByteLongTyped(final long n, final byte b, final long n2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10221)).writeLong(n);
        networkMessage.writeByte(b);
        // The second long is written only when b is 6. The wait accepts any one of four opcodes.
        switch (b) {
            case 6: {
                networkMessage.writeLong(n2);
                break;
            }
        }
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoadingArgs(null, new int[] { 10226, 10228, 10220, 11224 });
    }
	
	/**
	 * n2 is never written and only chooses the wait opcode; a value of zero or less falls back to
	 * 10226.
	 */
	public static void sendLongInt(final long n, final int n2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10227)).writeLong(n);
        sendMessage(networkMessage);
        int message = n2;
        if (message <= 0) {
            message = 10226;
        }
        SceneManager.getInstance().startLoading((String)null, message);
    }
	
	public static void sendLongPairTyped(final long n, final long n2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10224)).writeLong(n);
        networkMessage.writeLong(n2);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10224);
    }
	
	public static void sendLong10101(final long n) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10101)).writeLong(n);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10101);
    }

    public static void sendLongPair11128(final long n, final long n2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(11128)).writeLong(n);
        networkMessage.writeLong(n2);
        sendMessage(networkMessage);
    }
	
	public static void sendAccountInfo(final byte b, final ItemData itemData) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10000)).writeString(new StringBuffer().append("S:5").append(itemData.id).append("&").append(1).append(b).append("&").append(itemData.description).toString());
        sendMessage(networkMessage);
    }
	
	public static void sendByteLong(final byte b, final long n) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10230)).writeByte(b);
        networkMessage.writeLong(n);
        sendMessage(networkMessage);
    }
	
	public static void sendByteBool(final byte b, final boolean b2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10028)).writeByte(b);
        networkMessage.writeBoolean(b2);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10028);
    }
	
	public static void sendShortBytes(final short n, final byte b, final byte b2, final byte b3, final boolean b4) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10164)).writeShort(n);
        networkMessage.writeByte(b);
        networkMessage.writeByte(b2);
        // The last byte is always 0. The wait starts only when b4 is true.
        networkMessage.writeByte((byte)0);
        sendMessage(networkMessage);
        if (b4) {
            SceneManager.getInstance().startLoading((String)null, 10164);
        }
    }
	
	public static void sendShortByteString(final short n, final byte b, final String s, final boolean b2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10143)).writeShort(n);
        networkMessage.writeByte(b);
        networkMessage.writeString((String)null);
        sendMessage(networkMessage);
        // The wait starts only when b2 is true.
        if (b2) {
            SceneManager.getInstance().startLoading((String)null, 10143);
        }
    }
	
	public static void sendLong10009(final long n) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10009)).writeLong(n);
        sendMessage(networkMessage);
    }
	
	public static void sendLong10013(final long n) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10013)).writeLong(n);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10013);
    }
	
	public static void sendByteByte(final byte b, final byte b2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10340)).writeByte(b);
        networkMessage.writeByte(b2);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10340);
    }
	
	public static void sendByteByteTyped(final byte b, final byte b2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10342)).writeByte(b);
        networkMessage.writeByte(b2);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10342);
    }
	
	public static void sendStringIntBytes(final String s, final int n, final byte b, final byte b2, final byte b3, final byte b4) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10348)).writeString(s);
        networkMessage.writeInt(n);
        networkMessage.writeByte(b);
        networkMessage.writeByte(b2);
        networkMessage.writeByte(b3);
        networkMessage.writeByte(b4);
        sendMessage(networkMessage);
    }
	
	public static void sendBoolInt(final boolean b, final int n) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10361)).writeBoolean(b);
        networkMessage.writeInt(n);
        sendMessage(networkMessage);
        // The packet carries opcode 10361, while the wait is tied to 10360.
        SceneManager.getInstance().startLoading((String)null, 10360);
    }
	
	public static void sendBoolLongInt(final boolean b, final long n, final int n2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10363)).writeBoolean(b);
        networkMessage.writeLong(n);
        // n2 is cut to a single byte, and the wait is tied to 10364 rather than the sent opcode.
        networkMessage.writeByte((byte)n2);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10364);
    }
	
	/**
	 * The caller supplies the opcode. A value of -2 for n4 leaves the third long out, and the wait
	 * uses the same opcode.
	 */
	public static void sendTypedLongs(final int n, final long n2, final long n3, final long n4) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(n)).writeLong(n2);
        networkMessage.writeLong(n3);
        if (n4 != -2L) {
            networkMessage.writeLong(n4);
        }
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, n);
    }
	
	public static void sendByteBytePair(final byte b, final byte b2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(11224)).writeByte(b);
        networkMessage.writeByte(b2);
        sendMessage(networkMessage);
    }
	
	public static void sendByteLongLong(final byte b, final long n, final long n2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10231)).writeByte(b);
        // The two longs are written only when b is 1; for any other value the payload is just the
        // byte.
        if (b == 1) {
            networkMessage.writeLong(n);
            networkMessage.writeLong(n2);
        }
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10231);
    }
	
	public static void sendByteBytePairD(final byte b, final byte b2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10421)).writeByte(b);
        networkMessage.writeByte(b2);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10421);
    }
	
	public static void sendLongByte(final long n, final byte b) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10408)).writeLong(n);
        networkMessage.writeByte(b);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10408);
    }
	
	public static void sendLongByteByteString(final long n, final byte b, final byte b2, final String s) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10445)).writeByte(b);
        networkMessage.writeByte(b2);
        networkMessage.writeLong(n);
        networkMessage.writeString(s);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10445);
    }
	
	public static void sendStringList(final ObjectList objectList) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10050)).writeByte((byte)objectList.size());
        for (int i = 0; i < objectList.size(); ++i) {
            // Each entry must be a String holding a decimal short. Otherwise Short.parseShort
            // throws NumberFormatException before anything is sent.
            networkMessage.writeShort(Short.parseShort((String)objectList.get(i)));
        }
        sendMessage(networkMessage);
    }
	
	public static void sendByteBytePairE(final byte b, final byte b2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10269)).writeByte(b);
        networkMessage.writeByte(b2);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10269);
    }
	
	public static void sendPlayerInfo() {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10037)).writeString(GameController.labelGuess);
        // The two bytes in the middle are the fixed values 16 and 21, and the order of fields must
        // stay as written.
        networkMessage.writeByte((byte)16);
        networkMessage.writeByte((byte)21);
        networkMessage.writeString(GameController.labelDeposit);
        networkMessage.writeString(GameController.labelUnknown);
        networkMessage.writeInt(GameController.textBufferSize);
        networkMessage.writeString(GameController.getInstance().generateToken());
        networkMessage.writeByte(GameController.screenState);
        networkMessage.writeString(GameController.nullString);
        networkMessage.writeString(GameController.labelBuff);
        networkMessage.writeString(GameController.versionInfo);
        sendMessage(networkMessage);
    }
	
	public static void sendByteBytePairF(final byte b, final byte b2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10465)).writeByte(b);
        networkMessage.writeByte(b2);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10465);
    }
	
	public static void sendLoginRequest(final String s, final String s2, final String s3, final byte b, final String s4, final boolean b2, final String s5, final String s6, final boolean b3) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(2022)).writeString(s);
        networkMessage.writeString(s2);
        networkMessage.writeString(s3);
        networkMessage.writeByte((byte)0);
        networkMessage.writeBoolean(false);
        networkMessage.writeString(GameController.versionInfo);
        networkMessage.writeBoolean(b3);
        GameController.getInstance();
        GameController.getInstance();
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoadingArgs(null, new int[] { 2022, 2009 });
    }
	
	public static void sendByteBytePairG(final byte b, final byte b2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10468)).writeByte(b);
        networkMessage.writeByte(b2);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10468);
    }
	
	public static void sendByte(final byte b) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10735)).writeByte(b);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10735);
    }
	
	public static void sendLongByteTyped(final long n, final byte b) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10233)).writeLong(n);
        networkMessage.writeByte(b);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10233);
    }
	
	public static void sendLongTriple(final long n, final long n2, final long n3) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10236)).writeLong(n);
        networkMessage.writeLong(n2);
        networkMessage.writeLong(n3);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10236);
    }
	
	public static void sendLongE(final long n) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10704)).writeLong(n);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10704);
    }
	
	public static void sendInt(final int n) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10717)).writeInt(n);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 10717);
    }
	
	
	public static void sendEmptyB() {
        // An empty payload gives a 4-byte frame that holds only the header.
        sendMessage(new NetPacket(10142));
    }
	
	public static void sendLongF(final long n) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(11122)).writeLong(n);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 11122);
    }
	
	public static void sendByteLongLongBool(final byte b, final long n, final long n2, final boolean b2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(11127)).writeLong(n);
        networkMessage.writeByte(b);
        networkMessage.writeLong(n2);
        networkMessage.writeBoolean(b2);
        sendMessage(networkMessage);
    }
	
	public static void sendBoolByte(final boolean b, final byte b2) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(10910)).writeBoolean(b);
        networkMessage.writeByte(b2);
        sendMessage(networkMessage);
    }
	
	public static void sendEmptyD() {
        sendMessage(new NetPacket(10475));
    }
	
	public static void sendCurrentKeys() {
        final NetPacket networkMessage = new NetPacket(10470);
        // Sends the first two entries of settingsFlags, so that array must have at least two
        // elements.
        byte[] keys = GameController.getInstance().tempData.settingsFlags;
        networkMessage.writeByte(keys[0]);
        networkMessage.writeByte(keys[1]);
        sendMessage(networkMessage);
    }
	
	public static void sendBool(final boolean b) {
        final NetPacket networkMessage;
        (networkMessage = new NetPacket(11225)).writeBoolean(b);
        sendMessage(networkMessage);
        SceneManager.getInstance().startLoading((String)null, 11225);
    }
	
}
