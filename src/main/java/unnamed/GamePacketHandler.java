/*
 * Turns each incoming server packet into client-side changes, choosing what to do from the
 * packet's opcode. Each case reads the packet body in the order that opcode defines. It then does
 * one or more of these: updates shared static state in GameState, GameController, SceneMap or
 * SceneManager; hands the packet to a screen or subsystem that parses the rest; or sends a reply
 * packet through Network. Actor records live in two maps keyed by the actor id as a string.
 * GameState.soundCache holds every actor known on the map, and GameState.imageCache holds the
 * subset currently in view, which packet 10021 fills and empties. Login packets store
 * GameState.startTime and lastTick, and later cases send those values back to the server. Opcodes
 * with no case go to the current scene, and if it does not handle them, a notice with the opcode
 * is shown.
 */
package unnamed;

import cn.alrinex.pgup.client.PGUPMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Image;

/**
 * Keeps no per-packet state, so the result of a packet depends on what earlier packets left in the
 * shared singletons, such as the player object, the actor caches and the login identifiers.
 */
public final class GamePacketHandler {
    private ActorState gameClient;

    public GamePacketHandler(ActorState gameClient) {
        this.gameClient = gameClient;
    }

    /**
     * Every case ends in either return or break. Nothing follows the switch, so both leave the
     * method, and a break path only means some work was skipped. Reads must follow the server's
     * field order for each opcode, because the packet is consumed field by field; several cases
     * read values only to move past them.
     */
    public final void handlePacket(NetPacket packet) {
        // Runs before dispatch for every opcode, including unknown ones, so a scene that should
        // close on a given reply is closed before the case below reacts to it.
        SceneManager.getInstance().checkAutoClose(packet.opcode);
        switch (packet.opcode) {
            // Redirect to another server: panels are reset first, then host and port are read and
            // a connection is attempted.
            case 2003: {
                GameController.getInstance();
                GameController.resetPanels();
                String host = packet.readString();
                int port = packet.readInt();
                GameController.getInstance();
                // The pay URL always uses port 8888 and the fixed path, whatever port was just
                // read. The host string is copied into it unchanged.
                GameController.payServerUrl = "http://" + host + ":8888/YLPayHttpServer";
                if (PGUPMidlet.getMidlet().getSocket().connect(host, "" + port)) {
                    // These two longs are the values that packet 2022 stored in
                    // GameState.startTime and GameState.lastTick. Here they are sent back as
                    // packet 2008 so the new server can match this client. If the connection
                    // fails, nothing is sent and the case only breaks, leaving panels already
                    // reset.
                    long accountId = GameState.startTime;
                    long sessionId = GameState.lastTick;
                    NetPacket request;
                    (request = new NetPacket(2008)).writeLong(accountId);
                    request.writeLong(sessionId);
                    Network.sendMessage(request);
                    // Loading is started with 10013, the same opcode whose handler loads map data
                    // while GameController.showMsgPanel is set.
                    SceneManager.getInstance().startLoading((String) null, 10013);
                    return;
                }
                break;
            }
            case 2004: {
                // The notice string is read and shown whatever the flag says. The password string
                // follows only on success, so the reads must stay in this order.
                boolean success = packet.readBoolean();
                SceneManager.getInstance().showNotice(packet.readString());
                if (success) {
                    String password = packet.readString();
                    GameController.getInstance().tempData.password = password;
                    GameController.getInstance().tempData.savePlayer();
                    // Scene type 2 is the one cast to LoginScreen here, so the newly saved
                    // password is pushed into the open login form only when that scene is current.
                    if (SceneManager.isCurrentType(2)) {
                        ((LoginScreen) SceneManager.getInstance().getCurrentScene()).refreshPassword();
                    }
                    return;
                }
                break;
            }
            case 2005: {
                // A first byte of 1 means the login succeeded, and eight fields follow. Any other
                // value carries no more fields: the client answers with an empty 2005 and resets
                // panels.
                if (packet.readByte() == 1) {
                    GameState.startTime = packet.readLong();
                    GameController.getInstance().tempData.playerName = packet.readString();
                    GameController.getInstance().tempData.password = packet.readString();
                    String host = packet.readString();
                    int port = packet.readInt();
                    long accountKey = packet.readLong();
                    long sessionKey = packet.readLong();
                    // The two longs read above are kept in tempData.exp and tempData.rank before
                    // savePlayer, so they are stored together with the name and password.
                    GameController.getInstance().tempData.exp = accountKey;
                    GameController.getInstance().tempData.rank = sessionKey;
                    // Bit 0 of SaveStore.settingFlags is set on every successful login. Case 2023
                    // sets the same bit after registration.
                    SaveStore.settingFlags = GraphicsUtil.setBit(SaveStore.settingFlags, 0, true);
                    GameController.getInstance().tempData.savePlayer();
                    // The current socket is closed before connecting to the host and port from
                    // this packet. If that connection fails, the method returns without showing
                    // any scene.
                    PGUPMidlet.getMidlet().getSocket().close(false);
                    if (PGUPMidlet.getMidlet().getSocket().connect(host, "" + port)) {
                        // isAlw_login stays true until packet 10011 clears it. Meanwhile, a
                        // successful 10010 sends a deposit request instead of showing the
                        // created-role notice.
                        GameController.getInstance().isAlw_login = true;
                        GameController.getInstance().refreshScenes();
                        // Both slots of GameController.mapdata are loaded before the avatar
                        // preview and scene 6 appear. Case 10143 later searches both slots for
                        // NPCs.
                        SceneMap.getInstance().loadMap(GameController.getInstance().mapdata[0]);
                        SceneMap.getInstance().loadMap(GameController.getInstance().mapdata[1]);
                        AvatarCreateScreen.showPreview(0);
                        SceneManager.getInstance().showScene(6);
                        ActorState.getInstance().stopLoading();
                    }
                    return;
                }
                Network.sendMessage(new NetPacket(2005));
                GameController.getInstance();
                GameController.resetPanels();
                return;
            }
            case 2007: {
                // Replaces GameState.startTime before showing the message, so later replies that
                // send startTime, such as 10012 and 10809, use this value.
                GameState.startTime = packet.readLong();
                String message = packet.readString();
                SceneManager.getInstance();
                // GameController is passed as the listener with dialog type 301. The same pattern
                // with other numbers appears in 10006 (15) and 10007 (200 and up).
                SceneManager.showDialog((MapListener) GameController.getInstance(), message, 301, (String[]) null);
                return;
            }
            case 2009: {
                String message = packet.readString();
                boolean flag = packet.readBoolean();
                // Opens a text input whose flag argument comes from the packet. The message string
                // is passed as the last argument.
                SceneManager.getInstance().showTextInput(null, -1, flag, message);
                return;
            }
            case 2010: {
                // The int is read in every case, and both outcomes end with no further action.
                if (packet.readInt() == 10) {
                    return;
                }
                break;
            }
            case 2011: {
                // Fields are read and discarded, so the packet is consumed with no effect on the
                // client.
                packet.readInt();
                packet.readString();
                return;
            }
            case 2012: {
                packet.readInt();
                return;
            }
            case 2022: {
                // Server list reply. It overwrites startTime and lastTick, which case 2003 sends
                // back in packet 2008 when connecting to the chosen server.
                GameState.startTime = packet.readLong();
                GameController.getInstance();
                GameController.serverName = packet.readString();
                GameState.lastTick = packet.readLong();
                byte roleCount;
                // The count is a signed byte, so at most 127 groups can be sent. Each group
                // carries its own nested list of entries.
                LabeledRecord[] roles = new LabeledRecord[roleCount = packet.readByte()];
                Server[][] members = new Server[roleCount][];
                for (int i = 0; i < roleCount; i++) {
                    long roleId = packet.readLong();
                    String roleName = packet.readString();
                    byte roleType = packet.readByte();
                    // The type byte is a 1-based index into GameStrings.serverStates: type 1
                    // selects serverStates[0] and type 2 selects serverStates[1]. A type of 0, or
                    // one above the table length, would throw ArrayIndexOutOfBoundsException.
                    roles[i] = new LabeledRecord(roleId, roleName, GameStrings.serverStates[roleType - 1]);
                    byte memberCount = packet.readByte();
                    members[i] = new Server[memberCount];
                    for (int j = 0; j < memberCount; j++) {
                        long memberId = packet.readLong();
                        String memberName = packet.readString();
                        byte memberType = packet.readByte();
                        // Each entry is built with an empty third field and 0 as its fourth,
                        // because the packet carries only id, name and state for it.
                        members[i][j] = new Server(memberId, memberName, "", 0, GameStrings.serverStates[memberType - 1]);
                        GameController.getInstance();
                    }
                }
                // Scene 3 is cast to ClusterScreen. The groups go to clusters and setClusters, the
                // nested arrays go to servers, and mode 1 is set before loading stops.
                ClusterScreen screen = (ClusterScreen) SceneManager.getInstance().showScene(3);
                screen.clusters = roles;
                screen.setClusters(screen.clusters);
                screen.mode = 1;
                screen.servers = members;
                GameController.getInstance().tempData.savePlayer();
                ActorState.getInstance().stopLoading();
                return;
            }
            case 2023: {
                // Registration result. A value of 1 copies GameController.myId and sessionCode
                // into the saved name and password, so the login scene (type 2) opens with the new
                // account filled in.
                if (packet.readByte() == 1) {
                    GameController.getInstance().tempData.playerName = GameController.getInstance().myId;
                    GameController.getInstance().tempData.password = GameController.getInstance().sessionCode;
                    SaveStore.settingFlags = GraphicsUtil.setBit(SaveStore.settingFlags, 0, true);
                    GameController.getInstance().tempData.savePlayer();
                    SceneManager.getInstance().showScene(2);
                    SceneManager.getInstance().showNotice("\u0111\u0103ng k\u00fd th\u00e0nh c\u00f4ng!");
                    return;
                }
                break;
            }
            case 3005:
                return;
            case 10000: {
                // The record arrives as one byte array and is parsed from a separate stream. An
                // exception while reading it is caught and printed here, and the outer packet's
                // position is not affected.
                byte[] recordTag = packet.readBytes();
                ByteArrayInputStream recordID = new ByteArrayInputStream(recordTag);
                DataInputStream descriptor = new DataInputStream(recordID);
                try {
                    // types 1 and 2 are option tables, anything else is an action record
                    byte responseTag = descriptor.readByte();
                    if (responseTag == 1 || responseTag == 2) {
                        // Type 1 selects option table 0 and type 2 selects table 1, because the
                        // type is reduced by one.
                        OptionRegistry.getInstance().readOptions(descriptor, (byte) (responseTag - 1));
                    } else {
                        ActionRecord.load(descriptor);
                    }
                } catch (Exception userKey) {
                    userKey.printStackTrace();
                } finally {
                    try {
                        // The streams are closed in finally so they are released even after a
                        // parse error. Errors from close are ignored.
                        descriptor.close();
                        recordID.close();
                    } catch (Exception userKey) {
                    }
                }
                break;
            }
            case 10001: {
                // The string is always read. Types 0 and 1 both show it as a notice, and any other
                // type reads it and does nothing.
                byte type = packet.readByte();
                String responseTag = packet.readString();
                if (type == 0) {
                    SceneManager.getInstance().showNotice(responseTag);
                    return;
                }
                if (type == 1) {
                    SceneManager.getInstance().showNotice(responseTag);
                    return;
                }
                break;
            }
            case 10002: {
                byte itemType = packet.readByte();
                int itemId = packet.readInt();
                String title = packet.readString();
                String text = packet.readString();
                byte extra = packet.readByte();
                // Category 3 marks items built from this packet. Case 10008 builds category 4 with
                // two extra int values instead.
                ItemData item = new ItemData((byte) 3, itemType, text, itemId, title, extra);
                // For type 4, the dialog is shown only while GameController is not blocked and
                // ActorState is not loading. Otherwise the item is queued through addChat so it is
                // not lost.
                if (itemType == 4) {
                    GameController.getInstance();
                    if (!GameController.isBlocked() && !ActorState.loading) {
                        SceneManager.getInstance();
                        SceneManager.showDialog(null, text, -1, null, item);
                        return;
                    }
                    GameController.getInstance().addChat(item);
                    return;
                }
                // In scene type 31, a text containing this fixed phrase is replaced by a fixed
                // notice, and no dialog is shown or reply sent.
                if (SceneManager.isCurrentType(31) && text.indexOf("C\u00f3 ti\u1ebfp t\u1ee5c tr\u1ea3 ph\u00ed") != -1) {
                    SceneManager.getInstance().showNotice("T\u00fai \u0111\u1ed3 n\u00e0y \u0111\u00e3 h\u1ebft h\u1ea1n\uff01");
                    return;
                }
                // While a notice or dialog (11/13) is on top, the item is sent back as type 3 without asking the user.
                if (!SceneManager.getInstance().isInItemScene()) {
                    SceneManager.getInstance();
                    SceneManager.showDialog(null, text, -1, null, item);
                    return;
                }
                // Sends the item back as type 3 with no dialog.
                Network.sendAccountInfo((byte) 3, item);
                return;
            }
            case 10003: {
                GameController.getInstance();
                // While blocked, the scene id short is not read, because nothing else in the
                // packet is used.
                if (!GameController.isBlocked()) {
                    // In scene type 31, item action 5 is sent with null and zero arguments before
                    // switching away from that scene.
                    if (SceneManager.isCurrentType(31)) {
                        Network.sendItemAction((byte) 5, (Item) null, (byte) 0, 0, (Item[]) null, (byte) 0);
                    }
                    SceneManager.getInstance().showScene(packet.readShort());
                    return;
                }
                break;
            }
            case 10004: {
                byte itemType = packet.readByte();
                boolean accepted = packet.readBoolean();
                // Only a type byte and an accepted flag are read. The resulting ItemData is queued
                // through addNotice rather than shown at once.
                ItemData item = new ItemData(itemType, accepted);
                GameController.getInstance().addNotice(item);
                return;
            }
            case 10006: {
                // A false flag means failure: only a message follows, shown with dialog type 15. A
                // true flag means three strings follow: saved name, saved password and display
                // name.
                if (!packet.readBoolean()) {
                    String message = packet.readString();
                    SceneManager.getInstance();
                    SceneManager.showDialog((MapListener) GameController.getInstance(), message, 15, (String[]) null);
                    return;
                }
                String playerName = packet.readString();
                String password = packet.readString();
                String displayName = packet.readString();
                GameController.getInstance().tempData.playerName = playerName;
                GameController.getInstance().tempData.password = password;
                // The display name goes straight to GameState.player, so a player object must
                // already exist when this packet arrives with a true flag.
                GameState.player.name = displayName;
                return;
            }
            case 10007: {
                byte kind = packet.readByte();
                String message = packet.readString();
                // Pauses GameController before the dialog opens. Case 10164 step 3 is where
                // setPaused(false) is called.
                GameController.getInstance().setPaused(true);
                SceneManager.getInstance();
                // The dialog type is the kind byte offset by 200, so kind 1 opens type 201 and
                // kind 5 opens type 205.
                SceneManager.showDialog((MapListener) GameController.getInstance(), message, kind + 200, (String[]) null);
                return;
            }
            case 10008: {
                int itemId = packet.readInt();
                String title = packet.readString();
                String text = packet.readString();
                int firstValue = packet.readInt();
                int secondValue = packet.readInt();
                // Category 4 item carrying two int values, shown with no listener and no button
                // labels.
                ItemData item = new ItemData((byte) 4, (byte) 0, text, itemId, title, firstValue, secondValue);
                SceneManager.getInstance();
                SceneManager.showDialog(null, text, -1, item);
                return;
            }
            case 10010: {
                byte result = packet.readByte();
                // Role creation result. 1 means success and carries the new role id. 0 means
                // nothing to do, and any other value breaks with no effect.
                if (result == 1) {
                    long roleId = packet.readLong();
                    // While the post-login flow from 2005 is running (isAlw_login true), the new
                    // role id is sent as a deposit request. Otherwise only a fixed notice is
                    // shown.
                    if (GameController.getInstance().isAlw_login) {
                        GameController.getInstance().sendDeposit(roleId);
                        break;
                    }
                    SceneManager.getInstance().showNotice("Nh\u00e2n v\u1eadt l\u1eadp th\u00e0nh c\u00f4ng\uff01");
                    return;
                }
                if (result == 0) {
                    return;
                }
                break;
            }
            case 10011: {
                GraphicsUtil.printLine("\u89d2\u8272\u8fdb\u5165\u6e38\u620f--------------------------------");
                // menuLock becomes true here. From this point on, reset() clears the pending send
                // queue and sets loading again.
                GameController.getInstance().menuLock = true;
                (GameState.player = new WalkerActor()).reset();
                GameState.player.id = packet.readLong();
                GameState.player.actorId = packet.readShort();
                GameState.player.classCode = packet.readByte();
                GameState.player.bodyType = packet.readByte();
                GameState.player.subClass = packet.readByte();
                GameState.player.partA = packet.readByte();
                GameState.player.partB = packet.readByte();
                GameState.player.name = packet.readString();
                GameState.player.level = packet.readByte();
                GameState.player.hp = packet.readInt();
                GameState.player.maxHp = packet.readInt();
                GameState.player.mp = packet.readInt();
                GameState.player.maxMp = packet.readInt();
                GameState.player.attackPower = packet.readInt();
                GameState.player.defensePower = packet.readInt();
                // The name sprite is built from the raw name before formatName overwrites the name
                // field. Swapping these two lines would render the formatted text instead.
                GameState.player.nameSprite = RichTextLayout.createWithWidth(GameState.player.name, -1);
                GameState.player.name = WalkerActor.formatName(GameState.player.name);
                // The scene id and tile position are read here but used only after the icon is
                // drawn. The title, guild and mount fields come after them in the packet.
                short sceneId = packet.readShort();
                byte tileX = packet.readByte();
                byte tileY = packet.readByte();
                GameState.player.titleId = packet.readShort();
                GameState.player.title = packet.readString();
                GameState.player.guildName = packet.readString();
                short mountId = packet.readShort();
                byte mountLevel = packet.readByte();
                GameController.getInstance().clearViews();
                GameState.player.resetPathRenderer();
                // Tile coordinates become pixel coordinates through SceneMap. The same pair is
                // used for the position and for centering the map below.
                short x = (short) SceneMap.tileToPixelX(tileX);
                short y = (short) SceneMap.tileToPixelY(tileY);
                GameState.player.setPosition(x, y);
                WalkerActor player = GameState.player;
                player.icon = null;
                // A 30 by 30 image is drawn into and then passed through removeBackground. The
                // returned image replaces the icon.
                player.icon = Image.createImage(30, 30);
                if (player.kind != 2 && player.kind != 3) {
                    // Class codes 1 and 3 with sub-class 2 are drawn with sub-class 3. This
                    // changes the stored player.subClass as well as the animation id.
                    if ((player.classCode == 3 || player.classCode == 1) && player.subClass == 2) {
                        player.subClass = 3;
                    }
                    byte[] palette = new byte[4];
                    palette[0] = player.classCode;
                    palette[1] = player.bodyType;
                    palette[2] = player.partA;
                    palette[3] = player.partB;
                    // The animation name is (bodyType << 2) + subClass. For example, bodyType 1
                    // and subClass 3 give 4 + 3 = 7, so animation "7" is used. The four-byte
                    // palette recolors it from class code, body type and the two parts.
                    Animation animation = Animation.create("" + ((player.bodyType << 2) + player.subClass));
                    animation.palette = palette;
                    animation.setPosition(13, 50);
                    animation.drawAll(player.icon.getGraphics());
                    player.icon = GraphicsUtil.removeBackground(player.icon);
                } else {
                    Animation animation;
                    (animation = Animation.create("" + player.id)).setPosition(13, 50);
                    animation.draw(player.icon.getGraphics());
                    player.icon = GraphicsUtil.removeBackground(player.icon);
                }
                // Scenes are set up for the scene id read earlier before the map is centered on
                // the player's pixel position.
                GameController.getInstance().initScenes(sceneId);
                SceneMap.getInstance().centerOn(x, y);
                // isAlw_login is cleared here, ending the post-login mode set by 2005 that 10010
                // checks.
                GameController.getInstance().directQueryList = false;
                GameController.getInstance().isAlw_login = false;
                GameController.getInstance().tempData.savePlayer();
                // After saving, the client sends player info, then applies the mount, then sends
                // current keys, and finally sends 10478 carrying the saved player name.
                Network.sendPlayerInfo();
                GameState.player.setMount(mountId, mountLevel);
                // The label shows the level as plain digits, for example "12". Case 10015 updates
                // it on level-up.
                GameState.player.label = "" + GameState.player.level;
                Network.sendCurrentKeys();
                String userKey = GameController.getInstance().tempData.playerName;
                NetPacket request;
                (request = new NetPacket(10478)).writeString(userKey);
                Network.sendMessage(request);
                return;
            }
            case 10012: {
                // 1 means the deletion succeeded and the client asks again with 10013 and
                // startTime. Any other value shows a fixed notice.
                if (packet.readByte() == 1) {
                    Network.sendLong10013(GameState.startTime);
                    return;
                }
                SceneManager.getInstance().showNotice("X\u00f3a th\u1ea5t b\u1ea1i");
                return;
            }
            case 10013: {
                // Map data is loaded only while GameController.showMsgPanel is set. Otherwise the
                // packet is ignored without being read.
                if (GameController.showMsgPanel) {
                    GameController.getInstance().loadMapData(packet);
                    return;
                }
                break;
            }
            case 10014:
            case 10032: {
                // The body is left unread. Both opcodes go to the same target number 83, so
                // anything that tells them apart must use packet.opcode.
                SceneManager.dispatchPacket(packet, 83);
                return;
            }
            case 10015: {
                // Level-up: actor id, level, attack, defense, max HP and max MP are read in that
                // order.
                short actorId = packet.readShort();
                byte level = packet.readByte();
                int attackPower = packet.readInt();
                int defensePower = packet.readInt();
                int maxHp = packet.readInt();
                int maxMp = packet.readInt();
                if (actorId == GameState.player.actorId) {
                    // maxHp and maxMp are each passed in two argument positions of setLevelStats.
                    // Effect 6002 is then attached with a caption that includes the actor's name.
                    GameState.player.setLevelStats(level, maxHp, maxHp, maxMp, maxMp, attackPower, defensePower);
                    GameState.player.addEffect((short) 6002, 5, 0, false, "Nh\u00e2n v\u1eadt:" + GameState.player.name);
                    GameState.player.label = "" + level;
                } else {
                    GameActor actor;
                    // Only actors in view (imageCache) are updated. A level-up for an actor not in
                    // view is read and ignored.
                    if ((actor = (GameActor) GameState.imageCache.get("" + actorId)) != null) {
                        actor.setLevelStats(level, maxHp, maxHp, maxMp, maxMp, attackPower, defensePower);
                        actor.addEffect((short) 6002, 5, 0, false, "Nh\u00e2n v\u1eadt:" + actor.name);
                    }
                }
                new StringBuffer().append("\u89d2\u8272\u5347\u7ea7----- ").append(actorId).toString();
                return;
            }
            case 10017: {
                // dispatchPopupPacket is used instead of dispatchPacket. Many opcodes in case
                // 10038 go through the same call with target 86.
                SceneManager.dispatchPopupPacket(packet, 104);
                return;
            }
            case 10018:
                return;
            case 10020:
            case 10242: {
                // Movement list. 10020 entries carry a map id and 10242 entries do not, so the
                // read of mapId depends on the opcode for each entry.
                short count = packet.readShort();
                for (int i = 0; i < count; i++) {
                    short mapId = 0;
                    short actorId = packet.readShort();
                    if (packet.opcode == 10020) {
                        mapId = packet.readShort();
                    }
                    byte tileX = packet.readByte();
                    byte tileY = packet.readByte();
                    short x = (short) SceneMap.tileToPixelX(tileX);
                    short y = (short) SceneMap.tileToPixelY(tileY);
                    // A 10020 entry is applied only when no map is loaded or its map id matches
                    // the current map. Entries for other maps are read and skipped. 10242 entries
                    // are always applied.
                    if (packet.opcode != 10020 || SceneMap.getInstance().getMapData() == null
                            || SceneMap.getInstance().getMapData().mapId == mapId) {
                        if (actorId == GameState.player.actorId) {
                            // The player's own moves are applied only once the view list is ready.
                            // Before that they are dropped.
                            if (GameController.getInstance().viewList.isReady()) {
                                GameController.getInstance();
                                // When not blocked, the move is queued so the actor walks there.
                                // When blocked, the actor is placed on the target pixel at once.
                                if (!GameController.isBlocked()) {
                                    GameState.player.queueMove(tileX, (int) tileY);
                                } else {
                                    GameState.player.setPosition(x, y);
                                }
                            }
                        } else {
                            GameActor actor;
                            if ((actor = (GameActor) GameState.imageCache.get("" + actorId)) != null) {
                                GameController.getInstance();
                                if (!GameController.isBlocked()) {
                                    actor.queueMove(tileX, (int) tileY);
                                } else {
                                    actor.setPosition(x, y);
                                }
                            } else {
                                // An actor that moves while not in view is not created here.
                                // Instead, its id is sent in 10025, and the reply is expected to
                                // supply the actor.
                                NetPacket request;
                                (request = new NetPacket(10025)).writeShort(actorId);
                                Network.sendMessage(request);
                            }
                        }
                    }
                }
                return;
            }
            case 10021: {
                // The enter list comes first and a separate leave list follows. Both are always
                // read in full.
                byte enterCount = packet.readByte();
                for (int i = 0; i < enterCount; i++) {
                    short actorId = packet.readShort();
                    byte tileX = packet.readByte();
                    byte tileY = packet.readByte();
                    boolean visible = packet.readBoolean();
                    short x = (short) SceneMap.tileToPixelX(tileX);
                    short y = (short) SceneMap.tileToPixelY(tileY);
                    BaseActor known;
                    // An actor that enters view must already have a record in soundCache. That
                    // same object is put into imageCache, positioned and marked moving.
                    if ((known = (BaseActor) GameState.soundCache.get("" + actorId)) != null) {
                        GameActor actor;
                        (actor = (GameActor) known).setPosition(x, y);
                        actor.visibleFlag = visible;
                        GameState.imageCache.put("" + actorId, actor);
                        actor.moving = true;
                    } else {
                        // The own player is skipped without a request, and the remaining enter
                        // entries and the leave list are still read.
                        if (GameState.player != null && GameState.player.actorId == actorId) {
                            continue;
                        }
                        // Unknown actors are requested with 10026. The reply (10022 or 10240) puts
                        // them in soundCache, and a later enter packet can then bring them into
                        // view.
                        NetPacket request;
                        (request = new NetPacket(10026)).writeShort(actorId);
                        Network.sendMessage(request);
                    }
                }
                byte leaveCount = packet.readByte();
                for (int i = 0; i < leaveCount; i++) {
                    short actorId = packet.readShort();
                    System.out.println("\u79bb\u5f00\u89c6\u91ce\u79bb\u5f00:  " + actorId);
                    GameActor actor;
                    // A leaving actor is hidden and its moves are cleared before it is removed
                    // from imageCache. Its record stays in soundCache, so a later enter can reuse
                    // it.
                    if ((actor = (GameActor) GameState.imageCache.get("" + actorId)) != null) {
                        actor.setRenderable(false);
                        actor.moving = false;
                        actor.clearMoveQueue();
                    }
                    GameState.imageCache.remove("" + actorId);
                }
                return;
            }
            case 10022: {
                byte count = packet.readByte();
                for (int i = 0; i < count; i++) {
                    // Type 1 actors are other players. Type 2 actors are built by case 10240.
                    GameActor actor = new GameActor((byte) 1);
                    actor.id = packet.readLong();
                    actor.actorId = packet.readShort();
                    actor.name = packet.readString();
                    actor.bodyType = packet.readByte();
                    actor.classCode = packet.readByte();
                    actor.subClass = packet.readByte();
                    actor.partA = packet.readByte();
                    actor.partB = packet.readByte();
                    actor.titleId = packet.readShort();
                    actor.title = packet.readString();
                    actor.guildName = packet.readString();
                    // As in 10011, the sprite is built from the raw name before formatName
                    // replaces it.
                    actor.nameSprite = RichTextLayout.createWithWidth(actor.name, -1);
                    actor.name = BaseActor.formatName(actor.name);
                    ((DrawableNode) actor).width = 50;
                    ((DrawableNode) actor).height = 50;
                    short mountId = packet.readShort();
                    byte mountLevel = packet.readByte();
                    int sequence = packet.readInt();
                    byte tileX = packet.readByte();
                    byte tileY = packet.readByte();
                    // The int read after the mount fields is kept in actor.tag.
                    actor.tag = sequence;
                    actor.setMount(mountId, mountLevel);
                    actor.setPosition((short) SceneMap.tileToPixelX(tileX), (short) SceneMap.tileToPixelY(tileY));
                    GraphicsUtil.logError("\u5176\u4ed6\u73a9\u5bb6\u8fdb\u5165\u4e16\u754c----------------" + actor.actorId
                            + " ||\u59d3\u540d:" + actor.name + " ||\u5750\u6807X:" + actor.posX
                            + " ||\u5750\u6807Y:" + actor.posY);
                    // Compared by the long id, not the short actor id. A record for the local
                    // player only updates its title, and no separate actor is stored for it.
                    if (GameState.player != null && actor.id == GameState.player.id) {
                        GameState.player.titleId = actor.titleId;
                        GameState.player.title = actor.title;
                        GameState.player.resetPathRenderer();
                    } else {
                        // Stored in soundCache. It replaces the imageCache entry only when the id
                        // is already in view, so a new actor becomes visible only through an enter
                        // list in 10021.
                        GameState.soundCache.put("" + actor.actorId, actor);
                        if (GameState.imageCache.get("" + actor.actorId) != null) {
                            GameState.imageCache.put("" + actor.actorId, actor);
                        }
                    }
                }
                return;
            }
            case 10023: {
                short actorId = packet.readShort();
                System.out.println("\u5176\u4ed6\u73a9\u5bb6\u79bb\u5f00\u5730\u56fe:  " + actorId);
                // Removed only from soundCache. If it is still in view, the imageCache entry stays
                // until a leave entry or 10244 removes it.
                GameState.soundCache.remove("" + actorId);
                return;
            }
            case 10027: {
                GraphicsUtil.printLine("\u5f3a\u5236\u540c\u6b65\u5750\u6807----------------");
                // Forced position sync. Unlike 10020, it teleports without queuing moves and looks
                // actors up in soundCache, so actors that are not in view are corrected too.
                short count = packet.readShort();
                for (int i = 0; i < count; i++) {
                    short actorId = packet.readShort();
                    byte tileX = packet.readByte();
                    byte tileY = packet.readByte();
                    short x = (short) SceneMap.tileToPixelX(tileX);
                    short y = (short) SceneMap.tileToPixelY(tileY);
                    if (GameState.player != null && actorId == GameState.player.actorId) {
                        GameState.player.setPosition(x, y);
                        // The map is re-centered on the player and a redraw is requested, because
                        // the view jumps at once.
                        SceneMap.getInstance().centerOn(x, y);
                        SceneMap.getInstance().setRedraw(true);
                    } else {
                        GameActor actor;
                        if ((actor = (GameActor) GameState.soundCache.get("" + actorId)) != null) {
                            actor.setPosition(x, y);
                            actor.clearMoveQueue();
                        }
                    }
                }
                return;
            }
            case 10028:
            case 10080: {
                // Battle packets are forwarded only while GameController.battle exists. Otherwise
                // they are ignored unread. Cases 10072, 10073 and 10110 follow the same rule.
                if (GameController.getInstance().battle != null) {
                    GameController.getInstance().battle.onPacket(packet);
                    return;
                }
                break;
            }
            case 10029: {
                short count = packet.readShort();
                for (int i = 0; i < count; i++) {
                    short actorId = packet.readShort();
                    // Every value is a short in this packet, while case 10030 reads the same stats
                    // for the player as shorts followed by longs.
                    short hp = packet.readShort();
                    short maxHp = packet.readShort();
                    short mp = packet.readShort();
                    short maxMp = packet.readShort();
                    if (GameState.player != null && GameState.player.actorId == actorId) {
                        GameState.player.hp = hp;
                        GameState.player.maxHp = maxHp;
                        GameState.player.mp = mp;
                        GameState.player.maxMp = maxMp;
                    } else {
                        GameActor actor;
                        if ((actor = (GameActor) GameState.imageCache.get("" + actorId)) != null) {
                            actor.hp = hp;
                            actor.maxHp = maxHp;
                            actor.mp = mp;
                            actor.maxMp = maxMp;
                            // The view list entry with the same long id gets HP and MP as whole
                            // percentages. For example, hp 30 with maxHp 120 gives 30 * 100 / 120
                            // = 25. maxHp and maxMp must be nonzero, or the integer division
                            // throws.
                            if (GameController.getInstance().viewList.ids != null
                                    && GameController.getInstance().viewList.ids.length > 0) {
                                for (int j = 0; j < GameController.getInstance().viewList.ids.length; j++) {
                                    if (actor.id == GameController.getInstance().viewList.ids[j]) {
                                        GameController.getInstance().viewList.types[j] = (byte) (hp * 100 / actor.maxHp);
                                        GameController.getInstance().viewList.flags[j] = (byte) (mp * 100 / actor.maxMp);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 10030: {
                if (GameState.player != null) {
                    WalkerActor player = GameState.player;
                    player.hp = packet.readShort();
                    player.maxHp = packet.readShort();
                    player.mp = packet.readShort();
                    player.maxMp = packet.readShort();
                    // Attack and defense arrive as longs and are narrowed to int.
                    player.attackPower = (int) packet.readLong();
                    player.defensePower = (int) packet.readLong();
                    player.level = packet.readByte();
                    return;
                }
                break;
            }
            case 10033: {
                if (GameState.player != null) {
                    WalkerActor player = GameState.player;
                    // Stores three ints on the player, with no other effect here. The player
                    // object must exist, or the packet is ignored unread.
                    player.targetX2 = packet.readInt();
                    player.targetY2 = packet.readInt();
                    player.targetLayer = packet.readInt();
                    return;
                }
                break;
            }
            case 10034: {
                if (GameState.player != null) {
                    GameState.player.attackPower = (int) packet.readLong();
                    return;
                }
                break;
            }
            case 10037:
                // The server asks for player info and the client replies with the same call that
                // 10011 makes after entering the game.
                Network.sendPlayerInfo();
                return;
            case 10038:
            case 10112:
            case 10224:
            case 10236:
            case 10263:
            case 10275:
            case 10277:
            case 10302:
            case 10343:
            case 10466:
            case 10504:
            case 10704:
            case 10713:
            case 10725:
            case 10738: {
                SceneManager.dispatchPopupPacket(packet, 86);
                return;
            }
            case 10039: {
                short actorId = packet.readShort();
                String name = packet.readString();
                if (GameState.player != null && GameState.player.actorId == actorId) {
                    // Renaming uses RichTextLayout.create, whereas entering the game uses
                    // createWithWidth with -1. The sprite again comes from the raw name, and the
                    // formatted name goes into the name field.
                    GameState.player.nameSprite = RichTextLayout.create(name);
                    String formatted = WalkerActor.formatName(name);
                    GameState.player.name = formatted;
                    return;
                }
                GameActor actor;
                // Other actors are renamed only while in view (imageCache).
                if ((actor = (GameActor) GameState.imageCache.get("" + actorId)) != null) {
                    actor.nameSprite = RichTextLayout.create(name);
                    actor.name = GameActor.formatName(name);
                }
                return;
            }
            case 10040:
            case 10042:
            case 10044:
            case 10045:
            case 10046:
            case 10048:
            case 10049:
            case 10053:
            case 10140:
            case 10147:
            case 10201:
            case 10207:
                // These opcodes go to GameController.onPacket with the body unread. The loaders in
                // 10041, 10043 and 10051 are static calls.
                GameController.getInstance().onPacket(packet);
                return;
            case 10041: {
                GameController.getInstance();
                GameController.loadMapImages(packet);
                return;
            }
            case 10043: {
                GameController.getInstance();
                GameController.loadMapScenes(packet);
                return;
            }
            case 10047: {
                // The short is read so the packet is consumed. The strings built from it are
                // discarded.
                short value = packet.readShort();
                new StringBuffer().append("---------------------->>>>>>>>").append(value).toString();
                GameController.getInstance();
                new StringBuffer().append("").append(value).toString();
                return;
            }
            case 10050:
                GameController.getInstance().onPacketEvents(packet);
                return;
            case 10051: {
                GameController.getInstance();
                GameController.loadImages(packet);
                return;
            }
            case 10060: {
                ChatManager.getInstance().handlePacket(packet);
                return;
            }
            case 10070: {
                SceneManager.getInstance();
                // If the main screen is not showing, the game view is brought back before active
                // scenes are cleared and battle popup 21 opens. Case 10202 checks that same popup
                // with isBattleOnPopup(21).
                if (!SceneManager.isMainScreen()) {
                    ActorState.getInstance().showGame();
                }
                SceneManager.getInstance();
                SceneManager.clearActive();
                SceneManager.getInstance().openDialog(21);
                BattleScreen.getInstance().startBattle(packet);
                return;
            }
            case 10072: {
                if (GameController.getInstance().battle != null) {
                    GameController.getInstance().battle.onNotify(packet);
                    return;
                }
                break;
            }
            case 10073: {
                if (GameController.getInstance().battle != null) {
                    GameController.getInstance().battle.readTurnResult(packet);
                    return;
                }
                break;
            }
            case 10077: {
                // Reward and winner are both read before the battle check, so the packet is
                // consumed either way.
                int reward = packet.readInt();
                String winnerName = packet.readString();
                if (GameController.getInstance().battle != null) {
                    GameController.getInstance().battle.rewardAmount = reward;
                    GameController.getInstance().battle.winnerName = winnerName;
                    return;
                }
                SceneManager.getInstance().showNotice(RichTextLayout.alignTag(2) + "Chi\u1ebfn \u0111\u1ea5u th\u1eafng l\u1ee3i!"
                        + RichTextLayout.alignTag(0) + "\u03be" + winnerName);
                if (GameState.player != null) {
                    GameState.player.attackPower += reward;
                    return;
                }
                break;
            }
            case 10078: {
                byte count = packet.readByte();
                for (int i = 0; i < count; i++) {
                    short actorId = packet.readShort();
                    // soundCache is checked first, and the player is matched only when no other
                    // actor has that id. The visible flag is read whether or not anything matches.
                    GameActor actor = (GameActor) GameState.soundCache.get("" + actorId);
                    boolean visible = packet.readBoolean();
                    if (actor != null) {
                        actor.visibleFlag = visible;
                    } else if (GameState.player != null && actorId == GameState.player.actorId) {
                        GameState.player.visibleFlag = visible;
                    }
                }
                return;
            }
            case 10082:
                BattleScreen.getInstance().readCampaignState(packet);
                return;
            case 10083: {
                short objectId = packet.readShort();
                boolean highlighted = packet.readBoolean();
                Npc npc;
                // The id is looked up among map objects rather than actors. An unknown id breaks
                // with no effect.
                if ((npc = SceneMap.getInstance().findObjectById(objectId)) != null) {
                    npc.setHighlighted(highlighted);
                    return;
                }
                break;
            }
            case 10085: {
                SceneManager.dispatchPacket(packet, 102);
                return;
            }
            case 10090:
                return;
            case 10093:
            case 10097:
            case 10199: {
                SceneManager.dispatchPacket(packet, 90);
                return;
            }
            case 10094: {
                // Goes to the current scene directly, so a current scene must exist. The default
                // branch checks for null before doing the same.
                SceneManager.getInstance().getCurrentScene().onPacket(packet);
                return;
            }
            case 10100:
            case 10111: {
                SceneManager.dispatchPacket(packet, 81);
                return;
            }
            case 10101:
            case 10233:
            case 10234:
            case 10235: {
                // For 10101 only, the scene that is current is recorded as PetScreen.nextScreen.
                // Later 10101 packets leave it unchanged as long as it is non-null.
                if (packet.opcode == 10101 && PetScreen.getInstance().nextScreen == null) {
                    Screen petScreen = PetScreen.getInstance();
                    petScreen.nextScreen = SceneManager.getInstance().getCurrentScene();
                }
                SceneManager.dispatchPacket(packet, 82);
                return;
            }
            case 10107: {
                short actorId = packet.readShort();
                short titleId = packet.readShort();
                String title = packet.readString();
                // Title changes for others use soundCache, so actors that are not in view get the
                // new title too. resetPathRenderer follows each change, as in 10022.
                if (GameState.player != null && actorId == GameState.player.actorId) {
                    GameState.player.titleId = titleId;
                    GameState.player.title = title;
                    GameState.player.resetPathRenderer();
                    return;
                }
                GameActor actor;
                if ((actor = (GameActor) GameState.soundCache.get("" + actorId)) != null) {
                    actor.titleId = titleId;
                    actor.title = title;
                    actor.resetPathRenderer();
                }
                return;
            }
            case 10110: {
                if (GameController.getInstance().battle != null) {
                    GameController.getInstance().battle.onPacket(packet);
                    return;
                }
                break;
            }
            case 10113:
            case 10114:
            case 10115:
            case 10116:
            case 11121:
            case 11122:
            case 11123: {
                SceneManager.dispatchPacket(packet, 77);
                return;
            }
            case 10121:
                return;
            case 10122:
                // The view list reads this packet itself. Cases 10020 and 10132 depend on its
                // isReady state and its ids.
                GameController.getInstance().viewList.refresh(packet);
                return;
            case 10131: {
                GraphicsUtil.printLine("\u5176\u4ed6\u961f\u8fdb\u5165\u6e38\u620f-----------------");
                // Other team's chain. Each member's topNeighbor points to the previous linked
                // member. For example, with A and B linked and C not, A gets null, B gets A, and C
                // gets null.
                short[] memberIds = new short[packet.readByte()];
                GameActor previous = null;
                for (int i = 0; i < memberIds.length; i++) {
                    memberIds[i] = packet.readShort();
                    boolean linked = packet.readBoolean();
                    GameActor member;
                    // Members missing from soundCache are skipped without moving previous, so the
                    // chain links straight past them.
                    if ((member = (GameActor) GameState.soundCache.get("" + memberIds[i])) != null) {
                        if (!linked) {
                            member.topNeighbor = null;
                        } else {
                            member.topNeighbor = previous;
                            previous = member;
                        }
                    }
                }
                return;
            }
            case 10132: {
                // Runs only when the view list already has ids. Otherwise the packet is ignored
                // unread.
                if (GameController.getInstance().viewList.ids.length > 0) {
                    byte count;
                    long[] memberUids = new long[count = packet.readByte()];
                    GameActor previous = null;
                    GraphicsUtil.printLine("\u672c\u961f\u8fdb\u5165\u6e38\u620f-----------------" + count);
                    for (int i = 0; i < memberUids.length; i++) {
                        memberUids[i] = packet.readLong();
                        boolean linked;
                        // A linked first entry that is the local player starts the chain with the
                        // player itself. All other entries search imageCache for an in-view actor
                        // with that long id.
                        if (!(linked = packet.readBoolean()) || i != 0 || memberUids[i] != GameState.player.id) {
                            Enumeration actors = GameState.imageCache.elements();
                            boolean found = false;
                            while (actors.hasMoreElements()) {
                                GameActor actor = (GameActor) actors.nextElement();
                                // Unlinked entries never match, so they leave the chain unchanged.
                                if (!linked || memberUids[i] != actor.id) {
                                    continue;
                                }
                                actor.topNeighbor = previous;
                                // The first in-view member is placed on the player's position and
                                // stored in GameState.world. Each later member is placed on its
                                // predecessor's position. For example, with [P, X, Y], X goes to
                                // P's position and Y to X's.
                                if (i == 0) {
                                    actor.setPosition(GameState.player.posX, GameState.player.posY);
                                    GameState.world = actor;
                                }
                                if (previous != null) {
                                    System.out.println("\u961f\u4f0d\u5750\u6807:::" + previous.posX + "****" + previous.posY);
                                    actor.setPosition(previous.posX, previous.posY);
                                }
                                previous = actor;
                                found = true;
                                break;
                            }
                            // When a linked member is not found in view, the local player is
                            // appended to the chain in its place.
                            if (linked && !found) {
                                GameState.player.topNeighbor = previous;
                                previous = GameState.player;
                            }
                        } else {
                            GameState.player.topNeighbor = previous;
                            previous = GameState.player;
                        }
                    }
                    return;
                }
                break;
            }
            case 10142: {
                byte count = packet.readByte();
                // Without a loaded map, the count is read and the rest is ignored.
                if (SceneMap.getInstance().getMapData() == null) {
                    return;
                }
                ObjectList npcs = SceneMap.getInstance().getMapData().extraCells;
                // A count of zero or less sets every NPC on the map to kind 5.
                if (count <= 0) {
                    for (int i = 0; i < npcs.size(); i++) {
                        ((Npc) npcs.get(i)).kind = 5;
                    }
                    return;
                }
                // pairs of npc id and kind
                short[] states = new short[count << 1];
                int index = 0;
                for (int i = 0; i < count; i++) {
                    short npcId = packet.readShort();
                    byte kind = packet.readByte();
                    states[index++] = npcId;
                    states[index++] = kind;
                }
                // Each NPC takes the kind of the first matching id. NPCs with no match become kind
                // 5. Both paths call refreshAnimation.
                for (int i = 0; i < npcs.size(); i++) {
                    Npc npc = (Npc) npcs.get(i);
                    boolean matched = false;
                    int offset = 0;
                    for (int j = 0; j < count; j++) {
                        short npcId = states[offset++];
                        // The kind was widened to short when stored and is narrowed back to byte
                        // here.
                        byte kind = (byte) states[offset++];
                        if (npcId == npc.actorId) {
                            npc.kind = kind;
                            npc.refreshAnimation();
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) {
                        npc.kind = 5;
                        npc.refreshAnimation();
                    }
                }
                return;
            }
            case 10143: {
                byte action;
                // Action 4 carries its own step: 1 shows a notice, 2 a detailed notice and 3 a
                // two-option dialog. Steps 2 and 3 first overwrite player.flags with an NPC id.
                if ((action = packet.readByte()) == 4) {
                    byte step;
                    if ((step = packet.readByte()) == 1) {
                        String message = packet.readString();
                        SceneManager.getInstance().showNotice(message);
                    }
                    if (step == 2) {
                        GameState.player.flags = packet.readShort();
                        byte option = packet.readByte();
                        String title = packet.readString();
                        String text = packet.readString();
                        // The detailed notice data is "option,flags". For example, option 2 with
                        // flags 105 gives "2,105", passed with type 17 to GameController.
                        String data = "" + option + "," + GameState.player.flags;
                        SceneManager.getInstance().showNoticeDetailed(text, title, GameController.getInstance(), 17, data);
                    }
                    if (step == 3) {
                        GameState.player.flags = packet.readShort();
                        byte firstOption = packet.readByte();
                        packet.readString();
                        // The two option labels are read and dropped. Only the option bytes go
                        // into the data, for example "1,2,105". The dialog message comes last in
                        // the packet.
                        byte secondOption = packet.readByte();
                        packet.readString();
                        String data = "" + firstOption + "," + secondOption + "," + GameState.player.flags;
                        String message = packet.readString();
                        SceneManager.getInstance();
                        SceneManager.showDialog(GameController.getInstance(), message, -1, (String[]) null, data);
                    }
                    return;
                }
                // Other actions go to the NPC whose id equals player.flags, set by 10166 or by
                // step 2 or 3 above. Both map data slots are searched.
                for (int i = 0; i < GameController.getInstance().mapdata.length; i++) {
                    if (GameController.getInstance().mapdata[i] != null) {
                        ObjectList npcs = GameController.getInstance().mapdata[i].extraCells;
                        for (int j = 0; j < npcs.size(); j++) {
                            Npc npc = (Npc) npcs.get(j);
                            if (GameState.player != null && npc.actorId == GameState.player.flags) {
                                // If onMessage returns false, the NPC's interaction runs unless
                                // GameController is blocked. The break leaves only the inner loop,
                                // so the next map data slot is still searched.
                                if (!npc.onMessage(action, packet)) {
                                    GameController.getInstance();
                                    if (!GameController.isBlocked()) {
                                        npc.onInteract(GameState.player.flags);
                                    }
                                    break;
                                }
                                // If onMessage returns true and scene 24 is current, it is
                                // replaced by scene 20 and the method ends.
                                if (SceneManager.isCurrentType(24)) {
                                    SceneManager.getInstance().showScene(20);
                                }
                                return;
                            }
                        }
                    }
                }
                return;
            }
            case 10144: {
                if (packet.readBoolean()) {
                    GameController.getInstance().systemNotice = new Stamp();
                    // The short is divided by 60 with integer division, so 300 becomes 5 and 59
                    // becomes 0.
                    GameController.getInstance().systemNotice.value = (short) (packet.readShort() / 60);
                    return;
                }
                // A false flag clears any running notice timer. If none exists, it breaks with no
                // effect.
                if (GameController.getInstance().systemNotice != null) {
                    GameController.getInstance().systemNotice = null;
                    return;
                }
                break;
            }
            case 10146:
                // Each of these opcodes only hands a fixed code to GameController.scriptRunner.
                // 10194, 10701, 10728 and 10730 use codes 12, 17, 18 and 19.
                GameController.getInstance().scriptRunner.handle((byte) 23);
                return;
            case 10160: {
                TaskScreen.getInstance().onPacket(packet);
                return;
            }
            case 10161: {
                TaskScreen.getInstance().onPacket(packet);
                return;
            }
            case 10164: {
                short npcId = packet.readShort();
                byte tileX = packet.readByte();
                byte tileY = packet.readByte();
                byte step = packet.readByte();
                // The optional notice is read before the step is acted on, so its presence flag
                // must come right after the step byte.
                if (packet.readBoolean()) {
                    SceneManager.getInstance().showNotice(packet.readString());
                }
                // Steps 1 and 2 skip to the TaskScreen path after this block. Step 3 returns to
                // scene 20 and unpauses the pause set by 10007. Step 4 reads a mode byte. Other
                // steps break.
                if (step != 1 && step != 2) {
                    if (step == 3) {
                        SceneManager.getInstance().showScene(20);
                        GameController.getInstance().setPaused(false);
                        return;
                    }
                    if (step == 4) {
                        byte mode;
                        if ((mode = packet.readByte()) == 1) {
                            String message = packet.readString();
                            SceneManager.getInstance().showNotice(message);
                        }
                        if (mode == 2) {
                            byte option = packet.readByte();
                            String title = packet.readString();
                            String text = packet.readString();
                            // Mode 2 data is "option,npcId". For example, option 1 for NPC 40
                            // gives "1,40".
                            String data = "" + option + "," + npcId;
                            SceneManager.getInstance().showNoticeDetailed(text, title, GameController.getInstance(), 17, data);
                        }
                        if (mode == 3) {
                            byte firstOption = packet.readByte();
                            String firstLabel = packet.readString();
                            byte secondOption = packet.readByte();
                            String secondLabel = packet.readString();
                            // Mode 3 data is "first,second,tileX,npcId". For example, options 1
                            // and 2 at tile x 7 for NPC 40 give "1,2,7,40". The message is read
                            // last.
                            String data = "" + firstOption + "," + secondOption + "," + tileX + "," + npcId;
                            String message = packet.readString();
                            Screen screen;
                            // With no current scene, TaskScreen (scene 75) is created and given
                            // the target, then scene 20 is shown. The TaskScreen still becomes the
                            // dialog listener.
                            if (SceneManager.getInstance().getCurrentScene() == null) {
                                screen = SceneManager.getInstance().showScene(75);
                                SceneManager.getInstance().showScene(20);
                                ((TaskScreen) screen).setTarget(npcId, tileX, tileY);
                            } else {
                                screen = SceneManager.getInstance().getCurrentScene();
                            }
                            SceneManager.getInstance();
                            SceneManager.showDialog(screen, message, -1, new String[]{firstLabel, secondLabel}, data);
                        }
                        return;
                    }
                    break;
                }
                TaskScreen screen;
                // Reuses the TaskScreen when it is already current. Otherwise it is opened.
                // setTarget runs before applyResult reads the rest of the packet.
                if (!SceneManager.isCurrentType(75)) {
                    screen = (TaskScreen) SceneManager.getInstance().showScene(75);
                } else {
                    screen = (TaskScreen) SceneManager.getInstance().getCurrentScene();
                }
                screen.setTarget(npcId, tileX, tileY);
                screen.applyResult(step, packet);
                return;
            }
            case 10166: {
                short npcId = packet.readShort();
                // Looks only at the current map, so map data must be loaded. A match stores the
                // NPC id in player.flags, which 10143 later uses to find this NPC.
                ObjectList npcs = SceneMap.getInstance().getMapData().extraCells;
                for (int i = 0; i < npcs.size(); i++) {
                    Npc npc = (Npc) npcs.get(i);
                    if (npcId == npc.actorId) {
                        GameState.player.flags = npcId;
                        Network.sendShortByteString(npc.actorId, (byte) 0, null, true);
                        return;
                    }
                }
                // Ids not on the current map go to TaskScreen.
                TaskScreen.getInstance().onPacket(packet);
                return;
            }
            case 10167: {
                TaskScreen.getInstance().onPacket(packet);
                return;
            }
            case 10194:
                GameController.getInstance().scriptRunner.handle((byte) 12);
                return;
            case 10200: {
                byte count;
                // One row per slot: a short followed by two bytes widened to short.
                short[][] slots = new short[count = packet.readByte()][3];
                for (int i = 0; i < count; i++) {
                    slots[i][0] = packet.readShort();
                    slots[i][1] = (short) packet.readByte();
                    slots[i][2] = (short) packet.readByte();
                }
                // Scene 20 is shown even for an empty list. Slots are stored and used only when
                // the count is positive.
                SceneManager.getInstance().showScene(20);
                if (count > 0) {
                    GameState.player.itemSlots = slots;
                    GameState.player.useSlot();
                    return;
                }
                break;
            }
            case 10202: {
                short sceneId = packet.readShort();
                byte tileX = packet.readByte();
                byte tileY = packet.readByte();
                System.out.println("------------->\u65b0\u5730\u56fe:  " + sceneId + ", " + tileX + "," + tileY);
                GameController.getInstance().clearViews();
                // Outside battle popup 21, the client moves to the new scene. Inside a battle, the
                // player only stops at the target pixel and the battle screen keeps the scene and
                // tile for later.
                if (!SceneManager.isBattleOnPopup(21)) {
                    GameController.getInstance().moveToScene(sceneId, tileX, tileY);
                } else {
                    GameState.player.stopAt(SceneMap.tileToPixelX(tileX), SceneMap.tileToPixelY(tileY));
                    SceneManager.getInstance();
                    ((BattleScreen) SceneManager.getTopPopup()).setBattleInfo(sceneId, tileX, tileY);
                }
                // While the view list is not ready, the map may run a trigger at the arrival tile.
                if (!GameController.getInstance().viewList.isReady()) {
                    SceneMap.getInstance().tryTrigger(tileX, tileY);
                }
                return;
            }
            case 10204: {
                SceneManager.dispatchPacket(packet, 78);
                return;
            }
            case 10205:
                return;
            case 10206:
                return;
            case 10220:
                EventHub.getInstance().readFullState(packet);
                return;
            case 10221: {
                // Fields are read and discarded.
                packet.readByte();
                packet.readLong();
                return;
            }
            case 10222:
                EventHub.getInstance().applyUpdate(packet);
                return;
            case 10223:
                return;
            case 10225:
                return;
            case 10226:
                EventHub.getInstance().readPartialState(packet);
                return;
            case 10230:
                EventHub.getInstance().readWarehouse(packet);
                return;
            case 10231: {
                SceneManager.dispatchPacket(packet, 84);
                return;
            }
            case 10239:
                EventHub.getInstance().readFullAndOpen(packet);
                return;
            case 10240: {
                byte count = packet.readByte();
                for (int i = 0; i < count; i++) {
                    // Type 2 actors. For class code 4, an extra range byte follows and is shifted
                    // left by 4, so 3 becomes 48.
                    GameActor monster = new GameActor((byte) 2);
                    monster.actorId = packet.readShort();
                    monster.name = packet.readString();
                    monster.classCode = packet.readByte();
                    if (monster.classCode == 4) {
                        monster.range = packet.readByte();
                        monster.range <<= 4;
                    }
                    // The short after the class fields goes into actor id, and the next short is
                    // skipped. Pixel positions are written directly, and setPosition runs only for
                    // monsters already in view.
                    monster.id = packet.readShort();
                    packet.readShort();
                    monster.posX = (short) SceneMap.tileToPixelX(packet.readByte());
                    monster.posY = (short) SceneMap.tileToPixelY(packet.readByte());
                    // The name sprite gets the alignTag(3) prefix before the raw name. The name
                    // field is formatted afterwards.
                    monster.nameSprite = RichTextLayout.createWithWidth(RichTextLayout.alignTag(3) + monster.name, -1);
                    monster.name = BaseActor.formatName(monster.name);
                    new StringBuffer().append("\u5730\u56fe\u4e2d\u7684\u602a\u77ed\u7801:       ").append(monster.actorId)
                            .append(", \u5f62\u8c61:  ").append(monster.id).toString();
                    // The facing is chosen at random as direction 0 or 2.
                    monster.direction = GraphicsUtil.randomInt(0, 1) == 1 ? (byte) 2 : (byte) 0;
                    ((DrawableNode) monster).width = 50;
                    ((DrawableNode) monster).height = 50;
                    // As in 10022, the monster is stored in soundCache and replaces an in-view
                    // entry only when one already exists.
                    GameState.soundCache.put("" + monster.actorId, monster);
                    if (GameState.imageCache.get("" + monster.actorId) != null) {
                        GameState.imageCache.put("" + monster.actorId, monster);
                        monster.setPosition(monster.posX, monster.posY);
                    }
                }
                return;
            }
            case 10241:
            case 10243:
                return;
            case 10244: {
                short actorId = packet.readShort();
                // Removes the actor from both caches, unlike 10023 and the 10021 leave list, which
                // each clear only one.
                GameState.imageCache.remove("" + actorId);
                GameState.soundCache.remove("" + actorId);
                return;
            }
            case 10245: {
                SceneManager.dispatchPacket(packet, 76);
                return;
            }
            case 10246:
                return;
            case 10260:
            case 10736:
            case 10737: {
                SceneManager.dispatchPacket(packet, 30);
                return;
            }
            case 10264:
            case 10265: {
                SceneManager.dispatchPacket(packet, 64);
                return;
            }
            case 10267:
            case 10269: {
                SceneManager.dispatchPacket(packet, 35);
                return;
            }
            case 10270:
            case 10271:
            case 10272: {
                SceneManager.dispatchPacket(packet, 32);
                return;
            }
            case 10273: {
                SceneManager.dispatchPacket(packet, 33);
                return;
            }
            case 10276: {
                SceneManager.dispatchPacket(packet, 108);
                return;
            }
            case 10280:
                TradeScreen3.getInstance().startTrade(packet);
                return;
            case 10281: {
                TradeScreen3.getInstance().onPacket(packet);
                return;
            }
            case 10300: {
                SceneManager.dispatchPacket(packet, 101);
                return;
            }
            case 10340:
            case 10342:
            case 10348: {
                SceneManager.dispatchPacket(packet, 87);
                return;
            }
            case 10349: {
                // Sends a fixed command string and then switches the bag screen to mode 3.
                Network.sendGeneralCommand("S:510220");
                BagScreen.getInstance().mode = 3;
                return;
            }
            case 10360: {
                SceneManager.dispatchPacket(packet, 66);
                return;
            }
            case 10362:
            case 10364: {
                SceneManager.dispatchPacket(packet, 65);
                return;
            }
            case 10380:
            case 10381:
            case 10382:
            case 10383:
            case 10384:
            case 10385:
            case 10386:
            case 10387:
            case 10388:
            case 10389:
            case 10390:
            case 10391:
            case 10392:
            case 10393:
            case 10394:
            case 10395:
            case 10396:
            case 10397:
            case 10398:
            case 10399:
            case 10400:
            case 10401:
            case 10402:
            case 10403:
            case 10407:
            case 10408:
            case 10409:
            case 10410:
            case 10411:
            case 11220:
            case 11221:
            case 11222:
            case 11223: {
                SceneManager.dispatchPacket(packet, 61);
                return;
            }
            case 10404:
            case 10405:
            case 10406: {
                SceneManager.dispatchPacket(packet, 62);
                return;
            }
            case 10420:
            case 10421: {
                SceneManager.dispatchPacket(packet, 67);
                return;
            }
            case 10422:
            case 10423: {
                SceneManager.dispatchPacket(packet, 68);
                return;
            }
            case 10440:
            case 10441:
            case 10445: {
                SceneManager.dispatchPacket(packet, 70);
                return;
            }
            case 10442:
            case 10444: {
                SceneManager.dispatchPacket(packet, 69);
                return;
            }
            case 10460: {
                SceneManager.dispatchPacket(packet, 79);
                return;
            }
            case 10461: {
                short actorId = packet.readShort();
                String guildName = packet.readString();
                // Guild names for others use soundCache, so actors that are not in view are
                // updated as well.
                if (GameState.player != null && GameState.player.actorId == actorId) {
                    GameState.player.guildName = guildName;
                    return;
                }
                GameActor actor;
                if ((actor = (GameActor) GameState.soundCache.get("" + actorId)) != null) {
                    actor.guildName = guildName;
                }
                return;
            }
            case 10462: {
                byte count = packet.readByte();
                // Old button sprites are disposed before the array is replaced. A count of 0
                // leaves an empty array rather than null.
                if (GameController.getInstance().actionButton != null) {
                    for (int i = 0; i < GameController.getInstance().actionButton.length; i++) {
                        GraphicsUtil.disposeSprite(GameController.getInstance().actionButton[i]);
                    }
                    GameController.getInstance().actionButton = null;
                }
                GameController.getInstance().actionButton = new SpriteImage[count];
                for (int i = 0; i < count; i++) {
                    // Each button icon is loaded from a short id with loadIconDefault.
                    GameController.getInstance().actionButton[i] = SpriteImage.loadIconDefault(packet.readShort());
                }
                return;
            }
            case 10463: {
                SceneManager.dispatchPacket(packet, 91);
                return;
            }
            case 10464:
            case 10465: {
                SceneManager.dispatchPacket(packet, 88);
                return;
            }
            case 10467: {
                SceneManager.dispatchPacket(packet, 89);
                return;
            }
            case 10468: {
                SceneManager.dispatchPacket(packet, 92);
                return;
            }
            case 10471: {
                int minutes;
                // -1 is stored as is. Any other value is stored as minutes together with the
                // current time. The elapsed counter restarts in both cases.
                if ((minutes = packet.readInt()) == -1) {
                    GameController.playerFrozenTime = -1;
                } else {
                    GameController.playerFrozenTime = minutes;
                    GameController.startFrozenTime = System.currentTimeMillis();
                }
                GameController.elapsedFrozenTime = 0L;
                return;
            }
            case 10472: {
                if (packet.readBoolean()) {
                    // A true flag stores -2 in playerFrozenTime. A false flag breaks with no
                    // change.
                    GameController.playerFrozenTime = -2;
                    return;
                }
                break;
            }
            case 10474: {
                SceneManager.dispatchPacket(packet, 110);
                return;
            }
            case 10475: {
                int seconds;
                // A positive value starts a freeze: the timer is the seconds divided by 60 (90
                // gives 1), auto battle turns on, and scene 20 opens. Zero or less ends the freeze
                // and clears player state, so a player must exist then.
                if ((seconds = packet.readInt()) > 0) {
                    GameController.gmFreeze = true;
                    GameController.checkActionFrozenTime = true;
                    GameController.gmFreezeTimer = seconds / 60;
                    GameController.startFreezeTime = System.currentTimeMillis();
                    GameController.elapsedFreezeTime = 0L;
                    BattleScreen.autoBattle = true;
                    SceneManager.getInstance().showScene(20);
                    return;
                }
                GameController.gmFreeze = false;
                GameController.checkActionFrozenTime = false;
                BattleScreen.autoBattle = false;
                GameController.elapsedFreezeTime = 0L;
                GameState.player.clearState();
                return;
            }
            case 10476: {
                // Three longs are read and discarded.
                packet.readLong();
                packet.readLong();
                packet.readLong();
                return;
            }
            case 10500:
            case 10501:
            case 10502: {
                SceneManager.dispatchPacket(packet, 34);
                return;
            }
            case 10522: {
                byte first = packet.readByte();
                byte second = packet.readByte();
                byte third = packet.readByte();
                // The three bytes are passed on as one array in packet order.
                LoadingScreen.getInstance().showResult(new byte[]{first, second, third});
                return;
            }
            case 10531: {
                byte style = packet.readByte();
                LoadingScreen screen = LoadingScreen.getInstance();
                // Styles 1, 2 and 3 choose images 14, 15 and 16. Any other style keeps the
                // previous imageId. The frame image and animation are reloaded either way and the
                // timer restarts.
                if (style == 1) {
                    screen.imageId = 14;
                } else if (style == 2) {
                    screen.imageId = 15;
                } else if (style == 3) {
                    screen.imageId = 16;
                }
                screen.frameImage = SpriteImage.acquire("/imgs/" + screen.imageId);
                screen.animation = Animation.create("" + screen.imageId);
                screen.animation.setSequence(1);
                screen.timer.reset();
                return;
            }
            case 10543: {
                EventHub.getInstance();
                EventHub.readPopupList(packet);
                return;
            }
            case 10546: {
                SceneManager.dispatchPacket(packet, 85);
                return;
            }
            case 10548: {
                short actorId = packet.readShort();
                short mountId = packet.readShort();
                byte mountLevel = packet.readByte();
                GameActor actor;
                // soundCache is checked before the player, so a mount change for the player
                // applies only when no cached actor has the same id.
                if ((actor = (GameActor) GameState.soundCache.get("" + actorId)) != null) {
                    actor.setMount(mountId, mountLevel);
                    return;
                }
                if (GameState.player != null && actorId == GameState.player.actorId) {
                    GameState.player.setMount(mountId, mountLevel);
                    return;
                }
                break;
            }
            case 10701:
                GameController.getInstance().scriptRunner.handle((byte) 17);
                return;
            case 10702:
            case 10703:
            case 10705:
            case 10708:
            case 10709:
            case 10720: {
                SceneManager.dispatchPacket(packet, 96);
                return;
            }
            case 10717: {
                SceneManager.getInstance();
                SceneManager.showDialog(GameController.getInstance(),
                        "H\u00e3y nh\u1eadp l\u01b0\u1ee3ng ti\u1ec1n \u0111\u1ed3ng c\u1ed1ng hi\u1ebfn", 0, packet.readInt(), 20);
                return;
            }
            case 10723:
            case 10726: {
                SceneManager.dispatchPacket(packet, 98);
                return;
            }
            case 10728:
                GameController.getInstance().scriptRunner.handle((byte) 18);
                return;
            case 10730:
                GameController.getInstance().scriptRunner.handle((byte) 19);
                return;
            case 10735: {
                SceneManager.dispatchPacket(packet, 92);
                return;
            }
            case 10809: {
                String message = packet.readString();
                SceneManager.getInstance().showNotice(message);
                // After the notice, the game is reset, 10013 is sent with startTime, and
                // GameState.player is set to null. Cases that use the player without a null check,
                // such as 10900, need a later 10011 first.
                GameController.getInstance().resetGame();
                Network.sendLong10013(GameState.startTime);
                GameState.player = null;
                return;
            }
            case 10900: {
                // Stores the int in the player's tag, the same field that 10022 fills for other
                // actors.
                GameState.player.tag = packet.readInt();
                return;
            }
            case 10901:
                return;
            case 11103: {
                packet.readBoolean();
                return;
            }
            case 11104: {
                SceneManager.dispatchPacket(packet, 93);
                return;
            }
            case 11108:
            case 11110: {
                SceneManager.dispatchPacket(packet, 94);
                return;
            }
            case 11112:
            case 11115: {
                SceneManager.dispatchPacket(packet, 95);
                return;
            }
            case 11126: {
                EventHub.getInstance();
                EventHub.readSidePanelList(packet);
                return;
            }
            case 11129: {
                byte count = packet.readByte();
                ObjectList entries = new ObjectList();
                // Each entry is a long id, a name and a level byte. The list is shown as choices
                // over the current scene.
                for (int i = 0; i < count; i++) {
                    long petId = packet.readLong();
                    String name = packet.readString();
                    byte level = packet.readByte();
                    entries.add(new PetEntry(petId, name, level));
                }
                SceneManager.getInstance().showChoices(SceneManager.getInstance().getCurrentScene(), -1, entries);
                return;
            }
            case 11145: {
                GameController.getInstance();
                // Stores the text statically before scene 32 opens, so the scene can use it when
                // shown.
                GameController.serverText = packet.readString();
                SceneManager.getInstance().showScene(32);
                return;
            }
            case 11146: {
                SceneManager.getInstance().showScene(33);
                return;
            }
            case 11224: {
                String title = packet.readString();
                String text = packet.readString();
                byte count;
                String[] options = new String[count = packet.readByte()];
                for (int i = 0; i < count; i++) {
                    String option = packet.readString();
                    byte partCount = packet.readByte();
                    String parts = "";
                    for (int j = 0; j < partCount; j++) {
                        parts = parts + packet.readString() + "|" + packet.readByte();
                        if (j != partCount - 1) {
                            parts = parts + "\u03be";
                        }
                    }
                    if (partCount > 0) {
                        options[i] = option + "&" + parts;
                    } else {
                        options[i] = option;
                    }
                }
                NpcDialogScreen screen = (NpcDialogScreen) SceneManager.getInstance().showScene(24);
                screen.hasOptions = true;
                // The layout uses a 240 by 320 area. Buttons sit 10 pixels above the bottom edge,
                // the left one at x 14 and the right one ending at x 226. The text view is at (14,
                // 40) with size 212 by 120. The option list sits 10 pixels below it at the same
                // height.
                screen.titleWidget.setSize(240, 320);
                screen.titleWidget.setBounds(0, 0, 0, -1);
                screen.leftButton.setBounds(14, 320 - screen.leftButton.height - 10, -1, -1);
                screen.rightButton.setBounds(226 - ((UiWidget) screen.rightButton).width, 320 - screen.leftButton.height - 10, -1, -1);
                screen.dialogView.setBounds(14, 40, 0, -1);
                screen.dialogView.setSize(212, 120);
                screen.optionList.setBounds(14, 40 + screen.dialogView.height + 10, 0, -1);
                screen.optionList.setSize(((ActionList) screen.dialogView).viewWidth, screen.dialogView.height);
                screen.setTitle(title);
                screen.dialogView.resetList();
                screen.dialogView.addItem(text);
                // optionData keeps the encoded strings, and setOptions is called after the title
                // and text are set.
                screen.optionData = options;
                screen.confirmed = true;
                screen.setOptions(options);
                return;
            }
            case 11225:
                EventHub.getInstance().readShop(packet);
                return;
            case 20006:
                // The byte is stored in GameController.popupMask and then passed to initScenes,
                // the same method that 10011 calls with a scene id.
                GameController.popupMask = packet.readByte();
                GameController.getInstance().initScenes(GameController.popupMask);
                return;
            default: {
                boolean handled = false;
                // Unknown opcodes are offered to the current scene. If no scene exists, or the
                // scene returns false, a notice showing the opcode number appears.
                if (SceneManager.getInstance().getCurrentScene() != null) {
                    handled = SceneManager.getInstance().getCurrentScene().onPacket(packet);
                }
                if (!handled) {
                    String message = "\u6536\u5230\u65b0\u7c7b\u578b:  " + packet.opcode;
                    SceneManager.getInstance().showNotice(message);
                }
                break;
            }
        }
    }

    public final void reset() {
        // Does nothing until packet 10011 has set menuLock. After that, it empties
        // ServerConnection.pending and sets ActorState.loading.
        if (GameController.getInstance().menuLock) {
            PGUPMidlet.getMidlet().getSocket();
            ServerConnection.pending.removeAllElements();
            ActorState.loading = true;
        }
    }

    // used by ServerConnection: a failed or closed connection sends the game back to the login scene
    public final void onDisconnect() {
        // Only sets the ActorState.reconnectRequested flag. No socket or scene work happens in
        // this method.
        ActorState.reconnectRequested = true;
    }
}
