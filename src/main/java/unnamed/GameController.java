/*
 * Acts as the client's single game controller. A lazily created instance owns the HUD widgets, the
 * two map slots and the save data, while static fields hold timers, message queues and flags that
 * other classes also read. Each frame, handleClick sends input either straight into player
 * movement or to the scene manager, then moves actors and counts frames. render paints the world,
 * status panel, countdowns and the two scrolling message lines. UI callbacks arrive through
 * onEvent and mostly become outgoing packets, while onPacket and the load methods fill MapData and
 * image caches from incoming packets. initSave must run before anything that reads tempData, such
 * as updateSound or updateMusic.
 */
package unnamed;

import cn.alrinex.pgup.client.PGUPMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameController implements MapListener {
    public static String labelGuess = "\u672a\u77e5";
    public static String labelDeposit = "\u672a\u77e5";
    public static String labelUnknown = "\u672a\u77e5";
    public static String labelBuff = "333333333333";
    public static int textBufferSize = 2048;
    public static byte screenState = 1;
    public static String versionInfo = "2.00";
    public static String nullString = "0";
    public static String serverName;
    public static String serverIp = "";
    public static String labelNotice;
    public static String prefixNear = "";
    public static String labelAdd = "";
    public static String noticeText = "";
    public static String promptText = "";
    public static String payServerUrl;
    public static String serverText;
    public static byte lastState;

    public String myId;
    public String sessionCode;
    /**
     * Two queues of pending strings for the two scrolling lines. Index 0 feeds itemButton[0] at
     * the top edge and index 1 feeds itemButton[1] near the bottom. render takes one entry from a
     * queue only when its line has stopped scrolling, so entries are shown strictly in order, one
     * at a time per line.
     */
    public static ObjectList[] bagItems = new ObjectList[2];
    /**
     * Two one-line scrolling text widgets, 240 pixels wide and one font line tall. The constructor
     * places them: index 0 at the top edge, and index 1 four font lines plus ten pixels above the
     * 320-pixel bottom.
     */
    private static ScrollText[] itemButton = new ScrollText[2];
    /**
     * Three-line scrolling message list along the bottom edge. showToast appends to it, and render
     * paints it only while isAutoScroll reports true.
     */
    private static ScrollableTextList msgPanel;
    /**
     * Holds the last string built by generateToken.
     */
    private static String authBuffer = "";
    /**
     * Two map slots. onPacket and moveToScene find a slot by comparing mapId, and resetGame
     * releases the images of whichever slot is not the current map.
     */
    public MapData[] mapdata = new MapData[2];
    public long serverTime;
    private static short lastCtrlCmd;
    public SpriteImage[] actionButton;
    /**
     * While gmFreeze is set, updateTimers counts gmFreezeTimer down in whole minutes.
     * startFreezeTime marks when the running minute was last reset, and elapsedFreezeTime carries
     * the overshoot of the previous minute into the next one.
     */
    public static boolean gmFreeze = false;
    public static int gmFreezeTimer;
    public static long startFreezeTime;
    public static long elapsedFreezeTime;
    /**
     * Set when a frozen player has no path. The next handleAction pass then builds a random walk
     * and clears the flag again, so one walk is queued per stop.
     */
    public static boolean checkActionFrozenTime = false;
    /**
     * -2 hides the countdown, -1 shows a fixed label with the gift icon, and 0 or more is a minute
     * countdown. render draws it and updateTimers decrements it.
     */
    public static int playerFrozenTime = -2;
    public static long startFrozenTime;
    public static long elapsedFrozenTime;
    public boolean directQueryList;
    public boolean menuLock;
    public boolean isLoading;
    /**
     * Gates the in-world code: handleAction's command shortcuts and nearly all of render's HUD
     * drawing run only while it is set. enterBattle sets it, and resetGame, reconnectSocket and
     * the logout event clear it.
     */
    public boolean isInFight;
    /**
     * Set by onEvent for ids 200 to 299, reported by isPaused0 and cleared by resetPending.
     */
    public boolean menuPending;
    private boolean isPaused;
    public boolean isSound = true;
    /**
     * Last tab picked through event ids 200 to 299; resetPending sets it to -1.
     */
    public byte skillMask = 0;
    /**
     * Frame counter bumped once per handleClick. render blinks the notice icons on animTick / 4 %
     * 2, and the traffic counters are folded on every tenth tick.
     */
    public static int animTick;

    public static ByteTable tinyBlackFont;

    public static boolean isAlw_login = false;
    public static boolean showMsgPanel = true;
    public static boolean showItemList = true;
    public static byte popupMask;

    /**
     * Created once in initSave. options[0], [4] and [5] hold toggles read in this class, and the
     * static SaveStore counters are persisted to the FLUE record store.
     */
    public SaveStore tempData;
    public ChatTarget scriptRunner;
    public BattleScreen battle;
    /**
     * Optional timed notice. render lowers its value once per minute and draws the remaining count
     * while that value is above zero.
     */
    public Stamp systemNotice;
    private SnowEffect particleEmitter;

    /**
     * Replaced with a fresh Squad by resetGame. Its isReady result blocks world input in
     * handleAction, and its count drives the squad portraits in paintDialog.
     */
    public Squad viewList;

    /**
     * Queued notices that openChatOrNotice shows one per call, oldest first. addChat caps the
     * queue at 15 entries by dropping the oldest.
     */
    private ObjectList activeTipMsg = new ObjectList();
    /**
     * Notices keyed by their type field, with at most one entry per type, maintained by addNotice.
     */
    private ObjectList cachedMsg = new ObjectList();
    private SpriteImage displayTime1;
    private SpriteImage displayTime2;
    private SpriteImage displayTime3;
    private SpriteImage place1;
    private SpriteImage place2;
    private SpriteImage place3;
    private SpriteImage place4;
    /**
     * Draws the player's label below the status bars. paintDialog resets its text and position
     * before each paint.
     */
    private NumberLabel numberBox;

    /**
     * maintype and subtype are kept by askBet until the amount dialog answers with id 14, which
     * sends them together with the entered amount.
     */
    private byte maintype;
    private long subtype;
    private static GameController controller;
    /**
     * Text drawn beside the blinking notice icons in render.
     */
    private String plainTextNotice;

    /**
     * Lazily creates the shared controller on first call; later calls return the same object.
     */
    public static GameController getInstance() {
        if (controller == null) {
            controller = new GameController();
        }
        return controller;
    }

    /**
     * Loads the HUD icons and the four frame sprites, then sizes and places the scroll widgets for
     * a 240 by 320 layout measured in Resources.fontHeight. The chat target that handles events 8
     * and 15 is created last.
     */
    public GameController() {
        SpriteImage.loadIconTransient(695);
        displayTime1 = SpriteImage.loadIconTransient(45);
        displayTime2 = SpriteImage.loadIconTransient(205);
        SpriteImage.loadIconTransient(35);
        SpriteImage.loadIconTransient(15);
        displayTime3 = SpriteImage.loadIconTransient(215);
        place1 = SpriteImage.acquire("ui/quikBox");
        place2 = SpriteImage.acquire("ui/menu");
        place3 = SpriteImage.acquire("ui/shop");
        place4 = SpriteImage.acquire("ui/gift");
        numberBox = new NumberLabel(0, 0, 1, 262152, -1);
        new Random();
        System.currentTimeMillis();
        plainTextNotice = "*n\u00fat";

        // Both queues must exist before render or resetPanels touch them, which is why they are
        // filled here rather than lazily.
        for (int i = bagItems.length - 1; i >= 0; i--) {
            bagItems[i] = new ObjectList();
        }
        for (int i = 0; i < itemButton.length; i++) {
            itemButton[i] = new ScrollText(240, Resources.fontHeight, 0, -1);
            itemButton[i].setSkinValues(new int[]{3355443, 0, 0});
            itemButton[i].setFlag(4, true);
        }

        // Three font lines tall, placed so that its bottom edge meets y = 320.
        msgPanel = new ScrollableTextList(240, Resources.fontHeight * 3, 30, 131076, -1);
        itemButton[0].setBounds(0, 0, 0, 0);
        // For example, with a 12-pixel font the bottom scroll line starts at 320 - 48 - 10 = 262.
        itemButton[1].setBounds(0, 320 - (Resources.fontHeight << 2) - 10, 0, 0);
        msgPanel.setBounds(0, 320 - Resources.fontHeight * 3, 0, 0);
        msgPanel.setFlag(2, false);
        msgPanel.setSkinValues(new int[]{3355443, 16705226, 0});
        msgPanel.reset();

        scriptRunner = new ChatTarget();
    }

    /**
     * Runs only while tempData is still null, so repeated calls do nothing. Order matters:
     * loadSettings fills the options that updateSound reads right after, and MusicPlayer.instance
     * must exist before playMusic or updateMusic is called.
     */
    public final void initSave() {
        if (tempData == null) {
            tempData = new SaveStore();

            try {
                // A failure to load the default animation set is printed and skipped, so the rest
                // of the setup still runs.
                AnimationSet animations = new AnimationSet();
                animations.loadDefault();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Record 1 of FLUE holds three ints in the order musicVolume, vibration,
                // soundVolume, which is the same order resetGame writes them in. An empty store,
                // or an empty first record, is closed without reading anything.
                RecordStore store = RecordStore.openRecordStore("FLUE", true);
                if (store.getNumRecords() <= 0) {
                    store.closeRecordStore();
                } else {
                    byte[] record = store.getRecord(1);
                    if (record.length == 0) {
                        store.closeRecordStore();
                    } else {
                        // readInt reads four big-endian bytes, matching DataOutputStream.writeInt
                        // in resetGame, so the 12-byte record round-trips exactly.
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                        SaveStore.musicVolume = in.readInt();
                        SaveStore.vibration = in.readInt();
                        SaveStore.soundVolume = in.readInt();
                        in.close();
                        store.closeRecordStore();
                    }
                }
            } catch (Exception e) {
                // the counters keep their current values when the record can't be read
            }

            tempData.loadPlayer();
            tempData.loadSettings();
            updateSound();
            MusicPlayer.instance = new MusicPlayer();
            tinyBlackFont = new ByteTable("/font.f");
        }
    }

    // both countdowns drop by one every full minute
    public static void updateTimers() {
        long now;
        // startFrozenTime minus elapsedFrozenTime is the effective start of the running minute.
        // Example: a start of 1,000 with 500 carried means the minute began at 500. At now =
        // 61,200, 60,700 ms have passed, so 700 is carried forward and the counter drops by one.
        if (playerFrozenTime > -1
                && (now = System.currentTimeMillis()) - (startFrozenTime - elapsedFrozenTime) >= 60000L) {
            elapsedFrozenTime = now - (startFrozenTime - elapsedFrozenTime) - 60000L;
            startFrozenTime = System.currentTimeMillis();
            // The decrement runs only while the value is above -1, so a running countdown stops at
            // -1, the value render shows as the ready label.
            playerFrozenTime--;
        }

        long current;
        if (gmFreeze && (current = System.currentTimeMillis()) - (startFreezeTime - elapsedFreezeTime) >= 60000L) {
            elapsedFreezeTime = current - (startFreezeTime - elapsedFreezeTime) - 60000L;
            startFreezeTime = System.currentTimeMillis();
            gmFreezeTimer--;
        }
    }

    /**
     * Per-frame driver. With no active scene, no current scene and no popup, the input goes
     * straight to handleAction. Otherwise the scene manager gets the pointer, and the player may
     * still get a movement pass with blank input. Afterwards actors are moved, the scene manager's
     * timeout advances and the traffic counters are folded.
     */
    public final void handleClick(int key, int command, int pointerX, int pointerY) {
        SceneManager.getInstance();
        boolean handled = false;
        if (SceneManager.getTopActive() == null && SceneManager.getInstance().getCurrentScene() == null) {
            SceneManager.getInstance();
            if (SceneManager.getTopPopup() == null) {
                handleAction(key, command, pointerX, pointerY);
                handled = true;
            }
        }
        if (!handled) {
            boolean acted = false;
            if (GameState.player != null && gmFreeze) {
                SceneManager.getInstance();
                if (SceneManager.getTopPopup() == null) {
                    // A frozen player gets a blank input pass even while a scene is shown, so the
                    // random walk in handleAction keeps going as long as no popup is on top.
                    handleAction(0, 0, -1, -1);
                    acted = true;
                }
            }
            // The blank pass runs when the squad view is ready, or when popup 21 is not up and the
            // player already has a path to keep walking.
            if (!acted && GameState.player != null
                    && (viewList.isReady() || !SceneManager.isBattleOnPopup(21))
                    && (viewList.isReady() || GameState.player.path != null)) {
                handleAction(0, 0, -1, -1);
            }
            SceneManager.getInstance().handlePointer(key, command, pointerX, pointerY);
        }

        // Movement is skipped while ActorState reports loading. Each actor with a positive actorId
        // may first snap toward its leader through followTarget before it moves. The player moves
        // with true and other actors with false.
        if (!ActorState.loading) {
            SceneMap.getInstance().resetScene();
            if (GameState.player != null && viewList != null && viewList.isReady()) {
                followTarget(GameState.player);
                GameState.player.updateMovement(true);
            }
            Enumeration actors = GameState.imageCache.elements();
            while (actors.hasMoreElements()) {
                GameActor actor = (GameActor) actors.nextElement();
                if (actor.actorId > 0) {
                    followTarget(actor);
                    actor.updateMovement(false);
                }
            }
        }

        SceneManager.getInstance().updateTimeout();
        if (++animTick > Integer.MAX_VALUE) {
            animTick = 0;
        }

        // Every tenth frame bumps the soundVolume counter. On each 300th bump, the bytes sent and
        // read since the last fold are added to musicVolume and vibration in whole kilobytes, and
        // both byte counters are zeroed. For example, 2,048 bytes sent adds 2 to musicVolume, and
        // the remainder below 1,024 is dropped.
        if (animTick % 10 == 0 && ++SaveStore.soundVolume % 300 == 0) {
            SaveStore.musicVolume += PacketWriter.bytesSent >> 10;
            SaveStore.vibration += Metrics.bytesRead >> 10;
            Metrics.bytesRead = 0;
            PacketWriter.bytesSent = 0;
        }

        if (--lastCtrlCmd > 0) {
            lastCtrlCmd = 0;
        }
    }

    /**
     * Turns one input into world action for the player. The steps are: command shortcuts while
     * isInFight, a direct tap on the focused actor, tap-to-walk, arrival handling at the end of a
     * path, the frozen random walk, and finally per-state move or command handling. It returns
     * early when popup 21 is up or there is no player, and again after any step that consumed the
     * input.
     */
    private void handleAction(int key, int command, int pointerX, int pointerY) {
        if (SceneManager.isBattleOnPopup(21) || GameState.player == null) {
            return;
        }
        boolean handled = false;
        if (isInFight) {
            // Commands 1 to 4 send the same call with the boolean and byte pairs false/1, false/2,
            // true/1 and true/2.
            switch (command) {
                case 1:
                    Network.sendBoolByte(false, (byte) 1);
                    handled = true;
                    break;
                case 2:
                    Network.sendBoolByte(false, (byte) 2);
                    handled = true;
                    break;
                case 3:
                    Network.sendBoolByte(true, (byte) 1);
                    handled = true;
                    break;
                case 4:
                    Network.sendBoolByte(true, (byte) 2);
                    handled = true;
                    break;
                case 5:
                    ((GameMenu) SceneManager.getInstance().showScene(23)).selectItem((byte) 0);
                    handled = true;
                    break;
                case 6:
                    Network.sendGeneralCommand("S:510220");
                    handled = true;
                    break;
                case 7:
                    Network.sendGeneralCommand("S:510102");
                    handled = true;
                    break;
                case 8:
                    Network.sendGeneralCommand(GameStrings.labelI);
                    handled = true;
                    break;
                case 9:
                    ((GameMenu) SceneManager.getInstance().showScene(23)).selectItem((byte) 7);
                    handled = true;
                    break;
                case 10:
                    // With no squad members, command 10 lists nearby players. Otherwise it sends
                    // the stored option string at optionValues[0][10][0].
                    if (viewList.count <= 0) {
                        showFriendList();
                    } else {
                        Network.sendGeneralCommand(OptionRegistry.getInstance().optionValues[0][10][0]);
                    }
                    handled = true;
                    break;
                case 11:
                    openChatOrNotice();
                    handled = true;
                    break;
                case 12:
                    // Flips between 0 and 1 and saves at once. Any other value is left unchanged
                    // but still saved.
                    if (tempData.options[0] == 0) {
                        tempData.options[0] = 1;
                    } else if (tempData.options[0] == 1) {
                        tempData.options[0] = 0;
                    }
                    tempData.saveSettings();
                    handled = true;
                    break;
                // Both commands open scene 23, choosing menu 1 for command 19 and menu 0 for
                // command 18. If the option keys have not been fetched yet, a 10031 request
                // carrying settingFlags as an int is sent, and a loading indicator waits on that
                // opcode.
                case 18:
                case 19:
                    SceneManager.getInstance().showScene(23);
                    if (command == 19) {
                        GameMenu.getInstance().loadMenu(1);
                    } else {
                        GameMenu.getInstance().loadMenu(0);
                    }
                    if (OptionRegistry.getInstance().optionKeys == null) {
                        NetPacket packet = new NetPacket(10031);
                        packet.writeInt((int) SaveStore.settingFlags);
                        Network.sendMessage(packet);
                        SceneManager.getInstance().startLoading((String) null, 10031);
                    }
                    handled = true;
                    break;
                default:
                    break;
            }
        }
        if (handled) {
            return;
        }

        WalkerActor player = GameState.player;
        getInstance();
        if (SceneManager.isBattleOnPopup(21)) {
            return;
        }
        // When render has hidden the world (showItemList false), an existing pathRenderer moves on
        // every pass, whichever side of the player it is on.
        if (player.pathRenderer != null && !showItemList) {
            if (player.pathRenderer.posY <= player.posY) {
                player.pathRenderer.move();
            } else if (player.pathRenderer.posY > player.posY) {
                player.pathRenderer.move();
            }
        }
        // A ready squad view consumes all further input here, before any tap or walk handling.
        if (getInstance().viewList.isReady()) {
            return;
        }

        // a tap on the selected target interacts with it directly
        boolean interacted = false;
        if (pointerX >= 0 && pointerY >= 0 && WalkerActor.focusedActor != null
                && WalkerActor.focusedActor != player && player.path == null) {
            // The tap must land in a 50 by 50 box centred horizontally on the target's screen x
            // and ending at its screen y, and the player must be within range 100. A kind 4 target
            // gets a request carrying its actorId, which is also stored in player.flags. Kind 1
            // lists nearby players, and kind 2 with classCode 4 is picked up.
            boolean near = player.isWithin(WalkerActor.focusedActor.posX, WalkerActor.focusedActor.posY, 100);
            int left = SceneMap.getInstance().screenXOf(WalkerActor.focusedActor) - 25;
            int top = SceneMap.getInstance().screenYOf(WalkerActor.focusedActor) - 50;
            if (near && GraphicsUtil.isInsideRect(pointerX, pointerY, left, top, 50, 50)) {
                if (WalkerActor.focusedActor.kind == 4) {
                    Network.sendShortByteString(WalkerActor.focusedActor.actorId, (byte) 0, null, true);
                    player.flags = WalkerActor.focusedActor.actorId;
                    interacted = true;
                } else if (WalkerActor.focusedActor.kind == 1) {
                    getInstance();
                    showFriendList();
                    interacted = true;
                } else if (WalkerActor.focusedActor.kind == 2 && WalkerActor.focusedActor.classCode == 4) {
                    player.pickUp(WalkerActor.focusedActor);
                    interacted = true;
                }
            }
        }
        if (interacted) {
            return;
        }

        // A direction key or a tap while walking cancels the current path before the new input is
        // applied.
        if (player.path != null && (WalkerActor.keyToDirection(key) != -1 || pointerX > -1 && pointerY > -1)) {
            player.clearState();
        }
        // Arms the random walk only once the frozen player has stopped, so a walk already underway
        // is never replaced.
        if (gmFreeze && player.path == null) {
            checkActionFrozenTime = true;
        }

        // Converts the tap to world pixels, then to tile coordinates, and acts only on walkable
        // tiles. A frozen player snaps to its target instead of queueing the move.
        if (pointerX >= 0 && pointerY >= 0) {
            int worldX = SceneMap.getInstance().toWorldX(pointerX);
            int worldY = SceneMap.getInstance().toWorldY(pointerY);
            byte tileX = SceneMap.pixelToTileX(worldX);
            byte tileY = SceneMap.pixelToTileX(worldY);
            if (SceneMap.getInstance().isWalkable(tileY, tileX)) {
                if (gmFreeze) {
                    player.snapToTarget();
                } else {
                    player.queueMove(tileX, tileY);
                }
            }
        }

        // atLastStep is read before advancePath, so arrival is detected on the pass that consumes
        // the final step. On arrival within range 30 of the focused actor, a kind 4 actor at level
        // 0 gets the request. The path state is cleared for every kind 4 actor and for pickable
        // items.
        boolean atLastStep = player.path != null && player.pathStepIndex == player.path.length - 1;
        player.advancePath();
        if (atLastStep) {
            boolean notFrozen = !gmFreeze;
            getInstance();
            if (notFrozen & !SceneManager.isBattleOnPopup(21)) {
                if (WalkerActor.focusedActor != null && WalkerActor.focusedActor != player
                        && player.isWithin(WalkerActor.focusedActor.posX, WalkerActor.focusedActor.posY, 30)) {
                    if (WalkerActor.focusedActor.kind == 4) {
                        Npc npc = (Npc) WalkerActor.focusedActor;
                        if (npc.level == 0) {
                            Network.sendShortByteString(WalkerActor.focusedActor.actorId, (byte) 0, null, true);
                            player.flags = WalkerActor.focusedActor.actorId;
                        }
                        player.clearState();
                    } else if (WalkerActor.focusedActor.kind == 2 && WalkerActor.focusedActor.classCode == 4) {
                        player.pickUp(WalkerActor.focusedActor);
                        player.clearState();
                    }
                }
            }
        }

        // while frozen the player wanders a few random steps in one direction
        if (gmFreeze && checkActionFrozenTime) {
            byte steps = (byte) GraphicsUtil.randomInt(3, 8);
            byte direction = (byte) GraphicsUtil.randomInt(0, 3);
            // steps comes from randomInt(3, 8) and direction from randomInt(0, 3), which indexes
            // WALK_STEP_X and WALK_STEP_Y. The offset is the unit step times steps + 1, so steps 5
            // moves six tiles one way. All waypoints share that single destination, tagged with
            // the current map id, and go to useSlot through itemSlots.
            short[][] waypoints = new short[steps][3];
            short mapId = SceneMap.getInstance().getMapData().mapId;
            byte[] offsetsX = new byte[WalkerActor.WALK_STEP_X.length];
            byte[] offsetsY = new byte[WalkerActor.WALK_STEP_Y.length];
            for (int i = 0; i < WalkerActor.WALK_STEP_X.length; i++) {
                offsetsX[i] = (byte) (WalkerActor.WALK_STEP_X[i] * steps);
                offsetsY[i] = (byte) (WalkerActor.WALK_STEP_Y[i] * steps);
            }
            int dx = WalkerActor.WALK_STEP_X[direction] + offsetsX[direction];
            int dy = WalkerActor.WALK_STEP_Y[direction] + offsetsY[direction];
            int destX = SceneMap.pixelToTileX(player.posX) + dx;
            int destY = SceneMap.pixelToTileY(player.posY) + dy;
            for (int i = 0; i < steps; i++) {
                waypoints[i][0] = mapId;
                waypoints[i][1] = (short) destX;
                waypoints[i][2] = (short) destY;
            }
            player.itemSlots = waypoints;
            player.useSlot();
            checkActionFrozenTime = false;
        }

        // actionState 10 hands the whole input to updateMove, while 11 reads the command as an
        // action key; other states ignore it.
        switch (player.actionState) {
            case 10:
                player.updateMove(key, command, pointerX, pointerY, true);
                break;
            case 11:
                if (getInstance().viewList.isReady()) {
                    return;
                }
                switch (command) {
                    case 5:
                    // Commands 5 and 17 act on the focused actor. Within range 30 it is handled as
                    // on arrival, and an actor of any other kind, or no focus at all, lists nearby
                    // players instead. Out of range, the player walks to the actor's tile.
                    case 17: {
                        boolean showPlayers = false;
                        if (WalkerActor.focusedActor != null && WalkerActor.focusedActor != player) {
                            if (player.isWithin(WalkerActor.focusedActor.posX, WalkerActor.focusedActor.posY, 30)) {
                                if (WalkerActor.focusedActor.kind == 4) {
                                    Network.sendShortByteString(WalkerActor.focusedActor.actorId, (byte) 0, null, true);
                                    player.flags = WalkerActor.focusedActor.actorId;
                                } else if (WalkerActor.focusedActor.kind == 2 && WalkerActor.focusedActor.classCode == 4) {
                                    player.pickUp(WalkerActor.focusedActor);
                                } else {
                                    showPlayers = true;
                                }
                                player.clearState();
                            } else {
                                player.queueMove(SceneMap.pixelToTileX(WalkerActor.focusedActor.posX),
                                        SceneMap.pixelToTileY(WalkerActor.focusedActor.posY));
                            }
                        } else {
                            showPlayers = true;
                        }
                        if (showPlayers) {
                            getInstance();
                            showFriendList();
                        }
                        break;
                    }
                    case 9: {
                        // move the focus to the next actor, wrapping to the first
                        GameActor actor = SceneMap.getInstance().getFirstNpc();
                        // If the focused actor is not in the chain starting at getFirstNpc, the
                        // loop ends at null and focus stays unchanged.
                        while (actor != null) {
                            if (GameActor.focusedActor == actor) {
                                if (actor.rightNeighbor != null) {
                                    GameActor.focusedActor = actor.rightNeighbor;
                                } else {
                                    GameActor.focusedActor = SceneMap.getInstance().getFirstNpc();
                                }
                                break;
                            }
                            actor = actor.rightNeighbor;
                        }
                        break;
                    }
                    // Commands 13 to 16 map to directions 0 to 3 in that order.
                    case 13:
                        player.setDirection((byte) 0, key, command, pointerX, pointerY);
                        break;
                    case 14:
                        player.setDirection((byte) 1, key, command, pointerX, pointerY);
                        break;
                    case 15:
                        player.setDirection((byte) 2, key, command, pointerX, pointerY);
                        break;
                    case 16:
                        player.setDirection((byte) 3, key, command, pointerX, pointerY);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Snaps an actor onto its leader's target tile when all of these hold: the leader
     * (topNeighbor) is moving, their targets are at least 48 pixels apart by Manhattan distance,
     * the actor stands on a tile centre, and both of the leader's target coordinates are non-zero.
     * Tile centres are positions where pos - 8 is a multiple of 16, such as 24, 40 or 56.
     */
    private static void followTarget(GameActor actor) {
        if (actor != null && actor.topNeighbor != null && actor.topNeighbor.moving
                && Math.abs(actor.topNeighbor.targetX - actor.targetX)
                        + Math.abs(actor.topNeighbor.targetY - actor.targetY) >= 48
                && (actor.posX - 8) % 16 == 0 && (actor.posY - 8) % 16 == 0
                && actor.topNeighbor.targetX != 0 && actor.topNeighbor.targetY != 0) {
            actor.setPosition(SceneMap.pixelToTileX(actor.topNeighbor.targetX),
                    (int) SceneMap.pixelToTileY(actor.topNeighbor.targetY));
        }
    }

    /**
     * Draws the whole frame. While isInFight, it ticks the system notice and decides whether the
     * world may be drawn, storing that in showItemList for handleAction. It draws the map, status
     * panel, frames and countdowns before the scene manager, and afterwards the message panel,
     * scrolling lines, blinking icons and loading overlay on top.
     */
    public final void render(Graphics g) {
        if (isInFight) {
            if (systemNotice != null) {
                Stamp notice = systemNotice;
                long now;
                // Same carry-over minute arithmetic as updateTimers, with endTime as the minute
                // start and startTime as the carried overshoot. The value is floored at zero.
                if ((now = System.currentTimeMillis()) - (notice.endTime - notice.startTime) >= 60000L) {
                    notice.startTime = now - (notice.endTime - notice.startTime) - 60000L;
                    notice.endTime = System.currentTimeMillis();
                    notice.value--;
                    if (notice.value < 0) {
                        notice.value = 0;
                    }
                }
            }

            if (!SceneManager.isBattleOnPopup(21)) {
                boolean drawWorld;
                // The world is hidden only when all of these hold: type 24 is current without main
                // list 86 on top, none of types 4, 76 or 110 is current, a current scene exists,
                // and MenuScreen's first node is not of type 8. Every other case draws it.
                if (!SceneManager.isCurrentType(24) || SceneManager.isMainListOnTop(86)) {
                    drawWorld = true;
                } else if (SceneManager.isCurrentType(4) || SceneManager.isCurrentType(76)
                        || SceneManager.isCurrentType(110)) {
                    drawWorld = true;
                } else if (SceneManager.getInstance().getCurrentScene() != null
                        && !(MenuScreen.instance != null && MenuScreen.instance.nodes != null
                                && MenuScreen.instance.nodes[0].type == 8)) {
                    drawWorld = false;
                } else {
                    drawWorld = true;
                }

                showItemList = drawWorld;
                if (drawWorld) {
                    SceneMap.getInstance().paintWorld(g);
                    paintDialog(g, GameState.player);
                }

                if (systemNotice != null) {
                    Stamp notice = systemNotice;
                    if (notice.value > 0) {
                        GraphicsUtil.drawString(g,
                                "Th\u1eddi gian c\u00f2n l\u1ea1i\uff1a\u3000" + notice.value + "Ph\u00fat", 120, 40,
                                Resources.colorPalette[3], 33);
                    }
                }
            }

            // The quick box sits at the bottom centre point (120, 320). The menu and shop frames
            // sit one and a half quick-box heights plus 7 above the bottom, at the left and right
            // edges. For example, a frame height of 20 gives y = 320 - 20 - 10 - 7 = 283.
            place1.drawWithAlpha(g, 120, 320, 33);
            place2.draw(g, 0, 320 - place1.getFrameHeight() - (place1.getFrameHeight() >> 1) - 7);
            place3.drawWithAlpha(g, 240, 320 - place1.getFrameHeight() - (place1.getFrameHeight() >> 1) - 7, 24);

            // -2 skips this block. -1 draws a fixed label, and a non-negative value draws the
            // minute count. In both cases the gift icon's x is 230 minus its own width minus the
            // text width, so it sits just left of the text drawn from x 235.
            if (playerFrozenTime != -2) {
                if (playerFrozenTime == -1) {
                    GraphicsUtil.drawOutlinedString(g, "c\u00f3 th\u1ec3 l\u0129nh", 235,
                            106 + Resources.fontHeight + 5, Resources.colorPalette[4],
                            Resources.colorPalette[3], 24);
                    place4.draw(g, 230 - place4.getFrameWidth()
                            - Resources.smallFont.stringWidth("c\u00f3 th\u1ec3 l\u0129nh"),
                            106 + Resources.fontHeight + 7);
                } else if (playerFrozenTime > -1) {
                    GraphicsUtil.drawOutlinedString(g, playerFrozenTime + "Ph\u00fat", 235,
                            106 + Resources.fontHeight + 5, Resources.colorPalette[4],
                            Resources.colorPalette[3], 24);
                    place4.draw(g, 230 - place4.getFrameWidth()
                            - Resources.smallFont.stringWidth(playerFrozenTime + "Ph\u00fat"),
                            106 + Resources.fontHeight + 7);
                }
            }

            // The freeze countdown is a label at x 5, followed by the minute value placed right
            // after the label's measured width.
            if (gmFreeze) {
                GraphicsUtil.drawOutlinedString(g, "Th\u1eddi gian c\u1eafm m\u00e1y c\u00f2n l\u1ea1i:", 5, 80,
                        Resources.colorPalette[3], -1, 20);
                GraphicsUtil.drawOutlinedString(g, gmFreezeTimer + "Ph\u00fat",
                        5 + Resources.smallFont.stringWidth("Th\u1eddi gian c\u1eafm m\u00e1y c\u00f2n l\u1ea1i:"), 80,
                        Resources.colorPalette[6], -1, 20);
            }
        }

        SceneManager.getInstance().render(g);
        if (isInFight) {
            if (msgPanel.isAutoScroll()) {
                msgPanel.paint(g);
            }

            if (itemButton[0].scrolling) {
                itemButton[0].paint(g);
            } else if (bagItems[0].size() > 0) {
                String message = (String) bagItems[0].first();
                String head = message.substring(0, 9);
                String body = message.substring(9, message.length());
                itemButton[0].start(head + ChatManager.applyColorTag(body, 3), 3);
                bagItems[0].removeAt(0);
            }

            if (itemButton[1].scrolling) {
                itemButton[1].paint(g);
            } else if (bagItems[1].size() > 0) {
                String message = (String) bagItems[1].first();
                itemButton[1].start(message, 1);
                bagItems[1].removeAt(0);
            }

            // animTick / 4 % 2 flips every four frames, which makes the icons blink. Shout log
            // entries take precedence over queued notices in choosing the icon.
            if (animTick / 4 % 2 == 0) {
                if (ChatManager.getInstance().shoutLog.size() > 0) {
                    displayTime2.draw(g, 220, 106);
                } else if (activeTipMsg.size() > 0) {
                    displayTime1.draw(g, 220, 106);
                }

                if (activeTipMsg.size() > 0 && !SceneManager.isBattleOnPopup(21)
                        || ChatManager.getInstance().shoutLog.size() > 0) {
                    GraphicsUtil.drawOutlinedString(g, plainTextNotice, 210, 106, Resources.colorPalette[4],
                            Resources.colorPalette[3], 24);
                }

                if (SceneManager.getInstance().getCurrentScene() == null) {
                    refreshChatList();
                }
            }

            if (LoadingScreen.instance != null) {
                LoadingScreen.getInstance().paint(g, 120, 160);
            }
        }
    }

    /**
     * Reports whether popup 21, the state that blocks world input throughout this class, is
     * showing.
     */
    public static boolean isBlocked() {
        return SceneManager.isBattleOnPopup(21);
    }

    /**
     * Leaves the world state, reloads the server config and reconnects to the host and port that
     * config now reports. Returns whatever connect returns.
     */
    public final boolean reconnectSocket() {
        isInFight = false;
        ServerConnection socket = PGUPMidlet.getMidlet().getSocket();
        socket.loadServerConfig();
        return socket.connect(socket.getHost(), socket.getPort());
    }

    // handles at most five queued packets per call once the queue has grown
    public static void flushMessages() {
        PGUPMidlet.getMidlet().getSocket();
        // Below five pending packets, the queue is drained completely. From five upward, one call
        // handles five and leaves the rest for later calls. For example, 12 pending take three
        // calls: 5, then 5, then the last 2. Each packet is removed before it is handled and reset
        // afterwards.
        if (ServerConnection.pending.size() >= 5) {
            int handled = 0;
            while (ServerConnection.pending.size() > 0) {
                NetPacket packet = (NetPacket) ServerConnection.pending.firstElement();
                ServerConnection.pending.removeElementAt(0);
                PGUPMidlet.getMidlet().getGameApp().handlePacket(packet);
                packet.reset();
                if (++handled >= 5) {
                    return;
                }
            }
            return;
        }
        while (ServerConnection.pending.size() > 0) {
            NetPacket packet = (NetPacket) ServerConnection.pending.firstElement();
            ServerConnection.pending.removeElementAt(0);
            PGUPMidlet.getMidlet().getGameApp().handlePacket(packet);
            packet.reset();
        }
    }

    /**
     * Dispatches UI callbacks by id, and each matching branch returns, so only one runs. Several
     * ids parse numbers out of a BackgroundView label. The source must be of that type and its
     * text a valid number or comma list, or the cast or parse throws.
     */
    public final void onEvent(int id, UiWidget source) {
        // Id 11 logs out: it notifies the server with 10469, clears session data, reconnects,
        // drops all flags and popups, and returns to scene 2 with no player.
        if (id == 11) {
            Network.sendMessage(new NetPacket(10469));
            resetGame();
            reconnectSocket();
            isInFight = false;
            menuLock = false;
            gmFreeze = false;
            BattleScreen.autoBattle = false;
            SceneManager.getInstance();
            SceneManager.clearPopups();
            SceneManager.getInstance().showScene(2);
            GameState.player = null;
            resetPanels();
            return;
        }
        if (id == 20) {
            int amount = Integer.parseInt(((BackgroundView) source).label);
            // Non-positive amounts are not sent.
            if (amount <= 0) {
                return;
            }
            Network.sendInt(amount);
            return;
        }
        if (id == 14) {
            // Answers askBet: the stored type and target, plus the entered amount, go out together
            // as 10075.
            String text = ((BackgroundView) source).label;
            byte type = this.maintype;
            long target = this.subtype;
            int amount = Integer.parseInt(text);
            NetPacket packet = new NetPacket(10075);
            packet.writeByte(type);
            packet.writeLong(target);
            packet.writeInt(amount);
            Network.sendMessage(packet);
            return;
        }
        if (id == 15) {
            scriptRunner.handle((byte) 15);
            return;
        }
        if (id >= 200 && id < 300) {
            // tab = id - 200. For example, 203 opens scene 23 with the skill labels, and 204 or
            // 205 set the formation on the top popup, which must then be a BattleScreen. Every id
            // in the range sets menuPending, even tabs above 7 that do nothing else.
            byte tab = (byte) (id - 200);
            skillMask = tab;
            switch (tab) {
                case 0:
                    SceneManager.getInstance().showScene(23);
                    GameMenu.getInstance().setHighlights(0, GameStrings.statPointLabels);
                    break;
                case 1:
                    SceneManager.getInstance().showScene(23);
                    GameMenu.getInstance().setHighlights(0, GameStrings.questLabels);
                    break;
                case 2:
                    SceneManager.getInstance().showScene(23);
                    GameMenu.getInstance().setHighlights(0, GameStrings.bagLabels);
                    break;
                case 3:
                    SceneManager.getInstance().showScene(23);
                    GameMenu.getInstance().setHighlights(0, GameStrings.skillLabels);
                    break;
                case 4:
                case 5:
                    SceneManager.getInstance();
                    if (SceneManager.getTopPopup() != null) {
                        SceneManager.getInstance();
                        ((BattleScreen) SceneManager.getTopPopup()).setFormation(skillMask);
                    }
                    break;
                case 6:
                    SceneManager.getInstance().showScene(23);
                    GameMenu.getInstance().setHighlights(0, GameStrings.petLabels);
                    break;
                case 7:
                    SceneManager.getInstance().showScene(23);
                    GameMenu.getInstance().setHighlights(0, GameStrings.bagLabels);
                    break;
                default:
                    break;
            }
            menuPending = true;
            return;
        }
        if (id == 17) {
            // Labels are split on commas. Id 17 sends parts[1] as the short and parts[0] as the
            // byte, id 10 sends parts[2] and parts[1], and id 9 sends parts[2] and parts[0].
            // Example for id 17: "3,42" sends 42 with byte 3.
            String[] parts = GraphicsUtil.splitString(((BackgroundView) source).label, ",");
            Network.sendShortByteString(Short.parseShort(parts[1]), Byte.parseByte(parts[0]), null, false);
            return;
        }
        if (id == 10) {
            String[] parts = GraphicsUtil.splitString(((BackgroundView) source).label, ",");
            Network.sendShortByteString(Short.parseShort(parts[2]), Byte.parseByte(parts[1]), null, false);
            return;
        }
        if (id == 9) {
            String[] parts = GraphicsUtil.splitString(((BackgroundView) source).label, ",");
            Network.sendShortByteString(Short.parseShort(parts[2]), Byte.parseByte(parts[0]), null, false);
            return;
        }
        if (id == 32) {
            gmFreeze = true;
            return;
        }
        if (id == 301) {
            NetPacket packet = new NetPacket(2007);
            packet.writeLong(GameState.startTime);
            Network.sendMessage(packet);
            return;
        }
        if (id == 25) {
            SceneManager.openActionMenu(this, GameStrings.addCheckPairAlt);
            return;
        }
        // Id 4 is the choice from the action menu opened by id 25. Entry 1 sets the pet screen to
        // return to the current scene and sends the dialog's selected id. Entry 0 confirms the
        // purchase. In both cases the dialog is closed, but only when one is found.
        if (id == 4) {
            String selected = ((ListMenu) source).getSelectedItem();
            if (selected.equals(GameStrings.addCheckPairAlt[1])) {
                SceneManager.getInstance();
                if (SceneManager.findDialog() != null) {
                    SceneManager.getInstance();
                    Dialog dialog = (Dialog) SceneManager.findDialog();
                    Screen petScreen = PetScreen.getInstance();
                    Screen current = SceneManager.getInstance().getCurrentScene();
                    petScreen.nextScreen = current;
                    Network.sendLong10101(dialog.getSelectedId());
                    SceneManager.getInstance();
                    SceneManager.closeActive(dialog);
                    return;
                }
            } else if (selected.equals(GameStrings.addCheckPairAlt[0])) {
                SceneManager.getInstance();
                if (SceneManager.findDialog() != null) {
                    SceneManager.getInstance();
                    Dialog dialog = (Dialog) SceneManager.findDialog();
                    dialog.confirmPurchase();
                    SceneManager.getInstance();
                    SceneManager.closeActive(dialog);
                }
            }
            return;
        }
        if (id == 27) {
            SceneManager.getInstance();
            // Id 27 inserts a link to the chosen item into the open inventory screen and asks that
            // screen to close. Nothing happens when the screen or the item is missing.
            InventoryScreen3 inventory = (InventoryScreen3) SceneManager.findInventoryScreen();
            if (inventory != null) {
                Item item = inventory.findItem(((ItemList) source).currentValue());
                if (item == null) {
                    return;
                }
                inventory.insertItemLink(item);
                inventory.closeRequested = true;
            }
            return;
        }
        // Id 31 ends the freeze after notifying the server, while id 32 starts it without any
        // message.
        if (id == 31) {
            Network.sendEmptyD();
            gmFreeze = false;
        }
    }

    public final boolean isPaused0() {
        return menuPending;
    }

    /**
     * The confirmed flag is not read; both fields are reset on every call.
     */
    public final void resetPending(boolean confirmed) {
        menuPending = false;
        skillMask = -1;
    }

    public final boolean getPaused() {
        return isPaused;
    }

    public final void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    public static void showToast(String text) {
        msgPanel.addItem(text);
    }

    public static void setToastVisible(boolean visible) {
        msgPanel.setVisible(visible);
    }

    /**
     * Marks the player as in the world, shows scene 20 and ends the loading state that resetView
     * began.
     */
    public final void enterBattle() {
        isInFight = true;
        SceneManager.getInstance().showScene(20);
        ActorState.getInstance().stopLoading();
    }

    /**
     * Empties both message queues and the panel, and stops both scrolling lines, so no queued text
     * resumes after a reset.
     */
    public static void resetPanels() {
        bagItems[1].clear();
        msgPanel.resetList();
        itemButton[1].stop();
        bagItems[0].clear();
        itemButton[0].stop();
    }

    public final void setPendingTime(long serverTime) {
        this.serverTime = serverTime;
        scriptRunner.handle((byte) 8);
    }

    /**
     * Keeps one entry per type. A new type is appended. For an existing type, the stored entry
     * takes the new locked flag and is removed if that flag is false. Example: adding an unlocked
     * type 3 while type 3 is cached removes the cached entry, and the new object itself is not
     * stored.
     */
    public final void addNotice(ItemData notice) {
        if (cachedMsg.size() <= 0) {
            cachedMsg.add(notice);
            return;
        }
        for (int i = 0; i < cachedMsg.size(); i++) {
            ItemData cached = (ItemData) cachedMsg.get(i);
            if (cached.type == notice.type) {
                cached.locked = notice.locked;
                if (!cached.locked) {
                    cachedMsg.remove(cached);
                }
                return;
            }
        }
        cachedMsg.add(notice);
    }

    /**
     * Bounded at 15: adding a sixteenth entry drops the oldest first.
     */
    public final void addChat(ItemData notice) {
        if (activeTipMsg.size() >= 15) {
            activeTipMsg.removeAt(0);
        }
        activeTipMsg.add(notice);
    }

    private void refreshChatList() {
        for (int i = 0; i < cachedMsg.size(); i++) {
            cachedMsg.get(i);
        }
    }

    /**
     * Draws the top-left status panel. It shows the portrait, hp and mp bars for the given actor,
     * the player's exp bar and label, any action buttons in a row, and then a portrait with two
     * bars for each squad slot that has an image.
     */
    public final void paintDialog(Graphics g, GameActor actor) {
        if (actor == null) {
            return;
        }
        if (GameState.player == null) {
            return;
        }

        displayTime3.draw(g, 0, 0);
        WalkerActor player = GameState.player;
        if (player.icon != null) {
            g.drawImage(player.icon, 10, 5, 0);
        }

        Painter.drawProgressBar(g, 46, 10, 32, 5, actor.hp, actor.maxHp, 16768446, 16733228, 16391424);
        Painter.drawProgressBar(g, 46, 17, 32, 5, actor.mp, actor.maxMp, 9430015, 30718, 18170);
        Painter.drawProgressBar(g, 46, 28, 32, 3, GameState.player.exp, GameState.player.maxExp, 16711638, 15192344,
                10185733);
        numberBox.setText(GameState.player.label);
        numberBox.onBoundsChanged(8, 36, 0, 0);
        numberBox.paint(g);

        if (actionButton != null) {
            for (int i = 0; i < actionButton.length; i++) {
                actionButton[i].draw(g, 46 + i * (actionButton[i].getFrameWidth() + 4), 36);
            }
        }

        // Each drawn slot moves down 50 pixels per slot already drawn plus 10 per index, so index
        // 2 drawn second starts at y = 50 * 2 + 20 = 120. Both bars are scaled against a maximum
        // of 100.
        if (viewList.count > 0 && !SceneManager.isBattleOnPopup(21)) {
            Squad squad = viewList;
            int shown = 0;
            for (int i = 0; i < squad.count; i++) {
                if (squad.images[i] != null) {
                    squad.sprite.draw(g, 0, 50 * (shown + 1) + i * 10);
                    g.drawImage(squad.images[i], 6, 50 * (shown + 1) + i * 10, 0);
                    Painter.drawProgressBar(g, 5, 50 * (shown + 1) + i * 10 + 41, squad.sprite.getFrameWidth() - 10, 5,
                            squad.types[i], 100, 16768446, 16733228, 16391424);
                    Painter.drawProgressBar(g, 5, 50 * (shown + 1) + i * 10 + 52, squad.sprite.getFrameWidth() - 10, 5,
                            squad.flags[i], 100, 9430015, 30718, 18170);
                    shown++;
                }
            }
        }
    }

    /**
     * Skips a leading short, then reads a count and, for each entry, a byte block followed by its
     * scene id. The block is wrapped by PngWrapper and cached under map/scene/<id>. The count is
     * masked with 0xff, so a count byte of 200 stays 200 rather than -56.
     */
    public static void loadMapScenes(NetPacket packet) {
        packet.readShort();
        int count = packet.readByte() & 0xff;
        for (int i = 0; i < count; i++) {
            byte[] data = packet.readBytes();
            short sceneId = packet.readShort();
            byte[] image = PngWrapper.wrapPng(data);
            SpriteImage.createTransientImage("map/scene/" + sceneId, image);
        }
    }

    /**
     * Builds one navigation list for the current map from three sources in order: outputs, extra
     * NPCs, then exits. Each display string joins name, coordinates and a type label with '&'.
     * Each target is mapId&x,y; for example, map 10001 with point (12,7) gives "10001&12,7".
     */
    public static void showPointMenu() {
        MapData map = SceneMap.getInstance().getMapData();
        int count = 0;
        // The three counting loops total the three lengths so the arrays can be sized once before
        // filling.
        for (int i = 0; i < map.outputNames.length; i++) {
            count++;
        }
        for (int i = 0; i < map.extraCells.size(); i++) {
            count++;
        }
        for (int i = 0; i < map.exitNames.length; i++) {
            count++;
        }

        String[][] names = new String[1][count];
        String[][] targets = new String[1][count];
        int[][] icons = new int[1][count];
        int index = 0;
        for (int i = 0; i < map.outputNames.length; i++) {
            names[0][index] = map.outputNames[i] + "&" + "(" + map.outputFlags[i] + "," + map.outputLevels[i] + ")"
                    + "&" + "sendPoint";
            targets[0][index] = map.mapId + "&" + map.outputFlags[i] + "," + map.outputLevels[i];
            icons[0][index] = -1;
            index++;
        }
        for (int i = 0; i < map.extraCells.size(); i++) {
            Npc npc = (Npc) map.extraCells.get(i);
            names[0][index] = npc.name + "&" + "(" + SceneMap.pixelToTileX(npc.posX) + ","
                    + SceneMap.pixelToTileY(npc.posY) + ")" + "&" + Npc.defaultName;
            targets[0][index] = map.mapId + "&" + SceneMap.pixelToTileX(npc.posX) + ","
                    + SceneMap.pixelToTileY(npc.posY);
            icons[0][index] = -1;
            index++;
        }
        for (int i = 0; i < map.exitNames.length; i++) {
            names[0][index] = map.exitNames[i] + "&" + "(" + map.exitTypes[i] + "," + map.exitFlags[i] + ")" + "&"
                    + "\u602a\u7269";
            targets[0][index] = map.mapId + "&" + map.exitTypes[i] + "," + map.exitFlags[i];
            icons[0][index] = -1;
            index++;
        }

        ActionRecord.create(new byte[]{5}, new String[]{"T\u00ecm \u0111\u01b0\u1eddng"}, new String[]{""},
                new String[]{ActionRecord.buildLabelCode(20)}, names, targets, icons,
                new String[][]{{"T\u00ecm \u0111\u01b0\u1eddng", "\u0110\u01b0a"}},
                new String[][]{{GameStrings.labelN, GameStrings.iconNameE}},
                new String[][]{GameStrings.attributeHeaders}, new byte[][]{{0, 2, 1}});
    }

    /**
     * Clears the session, sends 10011 with the role id and false, stores the id in
     * tempData.stamina and shows the loading scene.
     */
    public final void sendDeposit(long roleId) {
        resetGame();
        NetPacket packet = new NetPacket(10011);
        packet.writeLong(roleId);
        packet.writeBoolean(false);
        Network.sendMessage(packet);
        tempData.stamina = roleId;
        resetView();
    }

    /**
     * Stores the type and target for the id 14 answer, then opens an amount dialog with 0 and the
     * player's gold. The player must not be null here.
     */
    public final void askBet(byte type, long target) {
        this.maintype = type;
        this.subtype = target;
        SceneManager.getInstance();
        SceneManager.showDialog(this,
                "H\u00e3y nh\u1eadp ti\u1ec1n c\u01b0\u1ee3c!kh\u00f4ng nh\u1eadp l\u00e0 kh\u00f4ng c\u01b0\u1ee3c", 0,
                GameState.player.gold, 14);
    }

    /**
     * A first pass counts kind 1 actors to size the arrays, and a second pass fills them. With
     * none nearby, a notice is shown instead. Each target is "6" followed by the actor's tag.
     */
    public static void showFriendList() {
        int count = 0;
        Enumeration players = GameState.imageCache.elements();
        while (players.hasMoreElements()) {
            GameActor nearby = (GameActor) players.nextElement();
            if (nearby.kind == 1) {
                count++;
            }
        }
        if (count <= 0) {
            SceneManager.getInstance().showNotice("xung quanh kh\u00f4ng c\u00f3 b\u1ea1n ch\u01a1i");
            return;
        }

        String[][] names = new String[1][count];
        String[][] targets = new String[1][count];
        int[][] icons = new int[1][count];
        int index = 0;
        Enumeration listed = GameState.imageCache.elements();
        while (listed.hasMoreElements()) {
            GameActor nearby = (GameActor) listed.nextElement();
            if (nearby.kind == 1) {
                names[0][index] = nearby.name;
                targets[0][index] = "6" + nearby.tag;
                icons[0][index] = -1;
                index++;
            }
        }

        ActionRecord.create(new byte[]{8}, new String[]{"b\u1ea1n ch\u01a1i xung quanh"}, new String[]{""},
                new String[]{ActionRecord.buildLabelCode(20)}, names, targets, icons,
                new String[][]{GameStrings.playerMenuFull}, new String[][]{GameStrings.equipmentSlots}, null, null);
    }

    /**
     * Walks list 6 from newest to oldest, skipping the player's own messages, keeping the first
     * message per sender and stopping at 20 senders. With no player, no message is skipped.
     * Targets use the same "6" prefix as showFriendList.
     */
    public static void showRecentChats() {
        int total = ChatManager.getInstance().messageLists[6].size();
        ObjectList recent = new ObjectList();
        for (int i = total - 1; i >= 0; i--) {
            ChatMessage message = (ChatMessage) ChatManager.getInstance().messageLists[6].get(i);
            if (GameState.player == null || message.playerId != GameState.player.tag) {
                boolean seen = false;
                for (int j = 0; j < recent.size(); j++) {
                    ChatMessage other = (ChatMessage) recent.get(j);
                    if (other.playerId == message.playerId) {
                        seen = true;
                        break;
                    }
                }
                if (!seen) {
                    recent.add(message);
                }
                if (recent.size() >= 20) {
                    break;
                }
            }
        }

        int count = recent.size();
        String[][] names = new String[1][count];
        String[][] targets = new String[1][count];
        int[][] icons = new int[1][count];
        for (int i = 0; i < count; i++) {
            ChatMessage message = (ChatMessage) recent.get(i);
            names[0][i] = ChatManager.stripChatPrefix(message.text);
            targets[0][i] = "6" + message.playerId;
            icons[0][i] = -1;
        }

        ActionRecord.create(new byte[]{4}, new String[]{"Chat g\u1ea7n \u0111\u00e2y"}, new String[]{""},
                new String[]{ActionRecord.buildLabelCode(20)}, names, targets, icons,
                new String[][]{GameStrings.playerMenuBasic}, new String[][]{GameStrings.inventoryFilters}, null, null);
    }

    /**
     * Reads the character list: a signed count, then for each character an id, five bytes, a name,
     * one byte and a text. PlayerInfo receives the bytes in the order 1, 2, 4, 3, 6, then name and
     * text, then byte 5.
     */
    public final void loadMapData(NetPacket packet) {
        byte count = packet.readByte();
        PlayerInfo[] characters = new PlayerInfo[count];
        for (int i = 0; i < count; i++) {
            long roleId = packet.readLong();
            byte attr1 = packet.readByte();
            byte attr2 = packet.readByte();
            byte attr3 = packet.readByte();
            byte attr4 = packet.readByte();
            byte attr5 = packet.readByte();
            String name = packet.readString();
            byte attr6 = packet.readByte();
            String info = packet.readString();
            characters[i] = new PlayerInfo(roleId, attr1, attr2, attr4, attr3, attr6, name, info, attr5);
        }

        // Outside scenes 5 and 6, the map slots are rebuilt first, so both preview maps load
        // fresh.
        if (!SceneManager.isCurrentType(5) && !SceneManager.isCurrentType(6)) {
            SceneMap.getInstance().clearScene();
            directQueryList = false;
            initSceneSlots();
        }

        SceneMap.getInstance().loadMap(mapdata[0]);
        SceneMap.getInstance().loadMap(mapdata[1]);
        CharacterListScreen.showPreviewAt(0, characters);
        CharacterListScreen screen = (CharacterListScreen) SceneManager.getInstance().showScene(5);
        screen.characters = characters;
        String[] labels = {"Nh\u00e2n v\u1eadt m\u1edbi", "Nh\u00e2n v\u1eadt m\u1edbi", "Nh\u00e2n v\u1eadt m\u1edbi"};
        // Up to three slots are labelled with character names, and missing ones keep the default
        // label. The first character becomes the animated preview, using frame 0 of the sequences.
        if (screen.characters != null) {
            int shown = screen.characters.length;
            if (screen.characters.length >= 3) {
                shown = 3;
            }
            for (int i = 0; i < shown; i++) {
                if (screen.characters[i] != null) {
                    labels[i] = " " + screen.characters[i].name + " ";
                }
            }
            screen.frameIndex = 0;
            screen.preview = null;
            if (screen.characters.length > 0) {
                PlayerInfo first = screen.characters[0];
                screen.preview = createItem((byte) first.type, (byte) first.status, (byte) first.price,
                        (byte) first.count, (byte) first.flags, Frames.sequences[screen.frameIndex][0]);
            }
        }
        screen.showInfo(0);
        screen.list.setItems(labels, false, 0);
        screen.list.title = "List nh\u00e2n v\u1eadt";
        ActorState.getInstance().stopLoading();
    }

    /**
     * Closes all popups and active screens, shows scene 20 and starts loading; enterBattle later
     * ends that loading.
     */
    public static void resetView() {
        SceneManager.getInstance();
        SceneManager.clearPopups();
        SceneManager.clearActive();
        SceneManager.getInstance().showScene(20);
        ActorState.getInstance().startLoading();
    }

    public static void sendChat(String text) {
        ChatManager.getInstance().addMessage((byte) 8, 0L, text);
    }

    /**
     * Replaces both slots with empty MapData, loads the requested map into slot 0 and makes it
     * current. Slot 1 stays empty until another load fills it.
     */
    public final void initScenes(int mapId) {
        for (int i = mapdata.length - 1; i >= 0; i--) {
            mapdata[i] = null;
            mapdata[i] = new MapData();
        }
        SceneMap.getInstance().clearScene();
        mapdata[0].loadMap(mapId);
        SceneMap.getInstance().setMapData(mapdata[0]);
        SceneMap.getInstance().loadMapResources();
        SceneMap.getInstance().setBufferedMode(true);
        SceneMap.getInstance().notifyMapChanged();
    }

    /**
     * True when the squared distance to the player's mount-adjusted position is below 2500, that
     * is, within 50 pixels. Always false when there is no player.
     */
    public static boolean isNear(int x, int y, int range) {
        if (GameState.player == null) {
            return false;
        }
        if (GraphicsUtil.distanceSquared(x, y, GameState.player.posX + GameState.player.getMountOffsetX(),
                GameState.player.posY + GameState.player.getMountOffsetY()) < 2500) {
            return true;
        }
        return false;
    }

    /**
     * Priority order: scene 4 while the shout log has entries, then the oldest notice in a dialog
     * (removed once shown) when popup 21 is not up, otherwise scene 71.
     */
    public final void openChatOrNotice() {
        if (ChatManager.getInstance().shoutLog.size() > 0) {
            SceneManager.getInstance().showScene(4);
            return;
        }
        if (activeTipMsg.size() > 0 && !SceneManager.isBattleOnPopup(21)) {
            ItemData notice = (ItemData) activeTipMsg.get(0);
            SceneManager.getInstance();
            SceneManager.showDialog(null, notice.label, -1, null, notice);
            activeTipMsg.removeAt(0);
            return;
        }
        SceneManager.getInstance().showScene(71);
    }

    /**
     * Drops all session state: chat logs, notices, actors, caches, scene and popups, freeze flags
     * and the player. Then, if initSave has run, it persists the three SaveStore counters into
     * record 1 of FLUE.
     */
    public final void resetGame() {
        ChatManager chat = ChatManager.getInstance();
        if (chat.messageLists != null) {
            for (int i = 0; i < chat.messageLists.length; i++) {
                chat.messageLists[i].clear();
            }
        }
        chat.lastSpeakTime = 0L;
        chat.shoutLog.clear();
        chat.worldLog.clear();
        activeTipMsg.clear();
        GameState.imageCache.clear();
        clearViews();
        // Fresh effect and squad objects replace the old ones, so viewList is not null after a
        // reset.
        particleEmitter = new SnowEffect();
        viewList = new Squad();
        SpriteImage.clearLoaded();
        SpriteImage.clearSession();
        SceneMap.getInstance().clearScene();
        SceneManager.getInstance();
        SceneManager.clearPopups();
        SceneMap.getInstance().setBufferedMode(false);
        SceneMap.getInstance();
        // Only the slot that is not the current map has its images released.
        SceneMap.releaseImages(SceneMap.getInstance().getMapData() == mapdata[0] ? mapdata[1] : mapdata[0]);
        BattleScreen.autoBattle = false;
        SceneMap.getInstance().triggered = false;
        isInFight = false;
        gmFreezeTimer = -1;
        gmFreeze = false;
        checkActionFrozenTime = false;
        GameState.world = null;
        GameState.player = null;
        systemNotice = null;
        if (tempData != null) {
            try {
                RecordStore store = RecordStore.openRecordStore("FLUE", true);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeInt(SaveStore.musicVolume);
                out.writeInt(SaveStore.vibration);
                out.writeInt(SaveStore.soundVolume);
                // setRecord uses id 1, the id the first addRecord receives in a new store, so
                // later saves overwrite that one record.
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, bytes.toByteArray(), 0, bytes.toByteArray().length);
                } else {
                    store.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
                }
                out.close();
                store.closeRecordStore();
            } catch (Exception e) {
                // saving the counters is best effort
            }
        }
    }

    /**
     * Releases the animation sets of actors other than kinds 0 and 1, keyed by tag, then empties
     * the sound and scoped caches. imageCache is emptied only when viewList exists and has no ids.
     */
    public final void clearViews() {
        GameState.textCache.clear();
        Enumeration actors = GameState.soundCache.elements();
        while (actors.hasMoreElements()) {
            GameActor actor = (GameActor) actors.nextElement();
            if (actor.kind != 1 && actor.kind != 0) {
                AnimationSet.release("" + actor.tag);
            }
        }
        GameState.soundCache.clear();
        ResourceCache.clearScoped();
        if (viewList != null && viewList.ids.length <= 0) {
            GameState.imageCache.clear();
            System.out.println("\u6e05\u9664\u89c6\u56fe\u5185\u7684\u5bf9\u8c61-----");
        }
    }

    /**
     * options[5] of 0 starts the prepared player if it is not marked playing, and 1 stops it;
     * other values change nothing. If start throws, playing stays false, so the next call tries
     * again.
     */
    public final void updateMusic() {
        if (tempData.options[5] == 0) {
            if (!MusicPlayer.instance.playing) {
                MusicPlayer music = MusicPlayer.instance;
                try {
                    if (music.player != null) {
                        music.player.start();
                    }
                    music.playing = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        } else if (tempData.options[5] == 1 && MusicPlayer.instance.playing) {
            MusicPlayer.instance.stop();
        }
    }

    /**
     * Track 0 only stops playback. Otherwise any existing player is stopped and closed, and
     * /player/<track>.mid is loaded, set to loop without end and to volume * 20 (volume 5 gives
     * level 100). updateMusic then starts it if the options allow. A missing resource leaves no
     * player, and updateMusic then only flags playing.
     */
    public final void playMusic(byte track) {
        if (track == 0) {
            if (MusicPlayer.instance.playing) {
                MusicPlayer.instance.stop();
            }
            return;
        }
        MusicPlayer music = MusicPlayer.instance;
        String path = "/player/" + track + ".mid";
        try {
            if (music.player != null) {
                music.stop();
                music.close();
                music.player = null;
            }
            InputStream in = music.getClass().getResourceAsStream(path);
            if (in != null) {
                music.player = Manager.createPlayer(in, "audio/midi");
                music.player.realize();
                music.player.setLoopCount(-1);
                music.volumeControl = (VolumeControl) music.player.getControl("VolumeControl");
                music.volumeControl.setLevel(music.volume * 20);
                music.player.prefetch();
                music.playing = false;
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateMusic();
    }

    /**
     * options[4] of 0 turns sound on and 1 turns it off; other values keep isSound as it is.
     */
    public final void updateSound() {
        if (tempData.options[4] == 0) {
            isSound = true;
            return;
        }
        if (tempData.options[4] == 1) {
            isSound = false;
        }
    }

    /**
     * Reads a signed count, then for each image an id and a byte block, stored under the id as
     * text.
     */
    public static void loadImages(NetPacket packet) {
        byte count = packet.readByte();
        for (int i = 0; i < count; i++) {
            short imageId = packet.readShort();
            byte[] data = packet.readBytes();
            SpriteImage.createImage("" + imageId, data);
        }
    }

    /**
     * Opcode 10147 adds or removes an NPC on the slot whose mapId matches. Other opcodes carry the
     * map id in their last two bytes; they are rewrapped without it and applied to the matching
     * slot. After any applied packet, loadState advances and the next map request goes out, and
     * listeners hear 101 when loadState was 5 before the increment.
     */
    public final void onPacket(NetPacket packet) {
        if (packet.opcode == 10147) {
            short mapId = packet.readShort();
            boolean added = packet.readBoolean();
            ObjectList npcs = null;
            for (int i = 0; i < mapdata.length; i++) {
                if (mapdata[i] != null && mapdata[i].mapId == mapId) {
                    npcs = mapdata[i].extraCells;
                    break;
                }
            }
            // Packets for a map held in neither slot are dropped.
            if (npcs == null) {
                return;
            }
            if (added) {
                npcs.add(new Npc(packet));
                return;
            }
            short npcId = packet.readShort();
            for (int i = 0; i < npcs.size(); i++) {
                Npc npc = (Npc) npcs.get(i);
                if (npc.actorId == npcId) {
                    npcs.remove(npc);
                    return;
                }
            }
            return;
        }

        // the map id travels in the last two bytes of the payload
        byte[] data = packet.getBytes();
        // Read big-endian: trailing bytes 0x27 0x11 give mapId 10001.
        short mapId = (short) (((data[data.length - 2] & 0xff) << 8) + (data[data.length - 1] & 0xff));
        byte[] body = new byte[data.length - 2];
        System.arraycopy(data, 0, body, 0, body.length);
        NetPacket inner = new NetPacket(packet.opcode, body);
        for (int i = 0; i < mapdata.length; i++) {
            if (mapdata[i] != null && mapdata[i].mapId == mapId) {
                MapData map = mapdata[i];
                switch (inner.opcode) {
                    case 10040:
                    case 10049: {
                        // The entry count is half the byte length; for example, 40 bytes give 20
                        // entries.
                        byte[] tiles = inner.readBytes();
                        map.loadImages(tiles, tiles.length / 2);
                        break;
                    }
                    case 10042: {
                        inner.readShort();
                        map.mapName = inner.readString();
                        // Width and height are tile counts, and pixel sizes are 16 per tile, so 30
                        // tiles give 480 pixels. Tile bytes arrive column by column, walking all
                        // rows of one column before the next.
                        map.width = inner.readByte();
                        map.height = inner.readByte();
                        map.widthPx = (short) (map.width << 4);
                        map.heightPx = (short) (map.height << 4);
                        new StringBuffer().append("\u884c\u5217:  ").append(map.width).append(" --  ").append(map.height)
                                .toString();
                        map.tileIds = new byte[map.height][map.width];
                        map.tileData = new byte[map.height][map.width][];
                        for (int col = 0; col < map.width; col++) {
                            for (int row = 0; row < map.height; row++) {
                                map.tileIds[row][col] = inner.readByte();
                                // bit 3 marks a tile with a second layer
                                int layers = 1;
                                if ((map.tileIds[row][col] >> 3 & 1) == 1) {
                                    layers = 2;
                                }
                                map.tileData[row][col] = new byte[layers];
                                for (int layer = 0; layer < layers; layer++) {
                                    map.tileData[row][col][layer] = inner.readByte();
                                }
                            }
                        }
                        if (map.mapListener != null) {
                            map.mapListener.onEvent(105, null);
                        }
                        break;
                    }
                    case 10044:
                        // Layers 0 to 2 also record solid cells. The top layer does not, and it
                        // signals 104 when done.
                        map.layerBack = map.readLayerPacket(inner, true, map.solidCells, (byte) 0);
                        break;
                    case 10045:
                        map.layerMid = map.readLayerPacket(inner, true, map.solidCells, (byte) 1);
                        break;
                    case 10046:
                        map.layerFront = map.readLayerPacket(inner, true, map.solidCells, (byte) 2);
                        break;
                    case 10048:
                        map.layerTop = map.readLayerPacket(inner, false, null, (byte) -1);
                        if (map.mapListener != null) {
                            map.mapListener.onEvent(104, null);
                        }
                        break;
                    case 10053:
                        map.exitIndexes = null;
                        map.exitIndexes = inner.readBytes();
                        if (map.mapListener != null) {
                            map.mapListener.onEvent(107, null);
                        }
                        break;
                    case 10140: {
                        map.extraCells.clear();
                        byte npcCount = inner.readByte();
                        // Follow-up data is requested only when at least one NPC arrived. The old
                        // list is cleared even when the count is zero.
                        if (npcCount > 0) {
                            for (int j = 0; j < npcCount; j++) {
                                Npc npc = new Npc(inner);
                                map.extraCells.add(npc);
                            }
                            Network.sendEmptyB();
                        }
                        break;
                    }
                    case 10201:
                        map.readOutputs(inner);
                        break;
                    case 10207:
                        map.mapName = inner.readString();
                        break;
                    default:
                        break;
                }
                if (map.loadState == 5 && map.mapListener != null) {
                    map.mapListener.onEvent(101, null);
                }
                map.loadState++;
                map.requestMap();
                return;
            }
        }
    }

    /**
     * Replaces scene images only for keys that are already buffered and refreshes map cells of
     * that scene type, then recentres once after the whole batch.
     */
    public final void onPacketEvents(NetPacket packet) {
        byte count = packet.readByte();
        for (int i = 0; i < count; i++) {
            short sceneId = packet.readShort();
            byte[] data = packet.readBytes();
            String key = "map/scene/" + sceneId;
            if (SpriteImage.loadBuffered(key) != null) {
                SpriteImage.createTransientImage(key, data);
                SceneMap.getInstance().refreshByType(sceneId);
            }
        }
        SceneMap.getInstance().refreshCenter();
    }

    /**
     * Updates only images already known under map/imgs/<id>, then recentres once after the batch.
     */
    public static void loadMapImages(NetPacket packet) {
        byte count = packet.readByte();
        for (int i = 0; i < count; i++) {
            short imageId = packet.readShort();
            byte[] data = packet.readBytes();
            if (SpriteImage.find("map/imgs/" + imageId) != null) {
                SpriteImage.createBufferedImage("map/imgs/" + imageId, data);
            }
        }
        SceneMap.getInstance().refreshCenter();
    }

    /**
     * Shows loading and converts the tile to pixels. For another map, it drops item actors (kind
     * 2), then either switches to a slot already holding that map or loads the map fresh through
     * initScenes. Only the same-map and held-slot paths call enterBattle here.
     */
    public final void moveToScene(short mapId, byte tileX, byte tileY) {
        resetView();
        SceneMap.getInstance().triggered = false;
        int x = SceneMap.tileToPixelX(tileX);
        int y = SceneMap.tileToPixelY(tileY);
        if (GameState.player == null) {
            return;
        }
        if (SceneMap.getInstance().getMapData().mapId != mapId) {
            Enumeration actors = GameState.imageCache.elements();
            while (actors.hasMoreElements()) {
                GameActor actor = (GameActor) actors.nextElement();
                if (actor.kind == 2) {
                    GameState.imageCache.remove("" + actor.actorId);
                }
            }
            for (int i = 0; i < mapdata.length; i++) {
                if (mapdata[i] != null && mapdata[i].mapId == mapId) {
                    GameState.player.setPosition(x, y);
                    SceneMap.getInstance().setMapData(mapdata[i]);
                    SceneMap.getInstance().loadMapResources();
                    SceneMap.getInstance().centerOn(x, y);
                    SceneMap.getInstance().setBufferedMode(true);
                    enterBattle();
                    GameState.player.clearState();
                    GameState.player.clearMoveQueue();
                    GameState.player.topNeighbor = null;
                    GameState.player.setSpeed(7);
                    return;
                }
            }
            GameState.player.setPosition(x, y);
            initScenes(mapId);
            SceneMap.getInstance().centerOn(x, y);
            GameState.player.clearState();
            GameState.player.clearMoveQueue();
            GameState.player.topNeighbor = null;
        } else {
            GameState.player.setPosition(x, y);
            SceneMap.getInstance().refreshCenter();
            enterBattle();
            GameState.player.clearState();
            GameState.player.clearMoveQueue();
            GameState.player.topNeighbor = null;
        }
        GameState.player.setSpeed(7);
    }

    /**
     * Builds an animation named (status << 2) + price; for example, status 2 and price 1 give "9".
     * For types 1 and 3, a price of 2 becomes 3 first. The palette holds type, status, count and
     * flags in that order.
     */
    public static Animation createItem(byte type, byte status, byte price, byte count, byte flags, short sequence) {
        if ((type == 3 || type == 1) && price == 2) {
            price = 3;
        }
        byte[] palette = new byte[4];
        palette[0] = type;
        palette[1] = status;
        palette[2] = count;
        palette[3] = flags;
        Animation animation = Animation.create("" + ((status << 2) + price));
        animation.palette = palette;
        animation.setSequence(sequence);
        return animation;
    }

    public final void refreshScenes() {
        initSceneSlots();
    }

    /**
     * Recreates both slots, loading map 10001 into slot 0 and 10002 into slot 1 unless the fresh
     * MapData already carries that id.
     */
    private void initSceneSlots() {
        if (mapdata == null || mapdata.length != 2) {
            mapdata = new MapData[2];
        }
        for (int i = 0; i < 2; i++) {
            mapdata[i] = null;
            mapdata[i] = new MapData();
            if (mapdata[i].mapId != i + 10001) {
                mapdata[i].mapId = (short) (i + 10001);
                mapdata[i].loadMap(i + 10001);
            }
        }
    }

    // builds 30 printable characters from the current time
    public static String generateToken() {
        StringBuffer buffer = new StringBuffer();
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 30; i++) {
            // Each character is 32 + (now / i) % 94, so all fall between 32 and 125. The result is
            // also kept in authBuffer.
            buffer.append((char) (int) (32L + now / i % 94L));
        }
        return authBuffer = buffer.toString();
    }

    /**
     * Shows a warning alert for five seconds on the midlet's display, replacing whatever is
     * current.
     */
    public static void showError(String message) {
        Alert alert = new Alert("\u9519\u8bef", message, null, AlertType.WARNING);
        alert.setTimeout(5000);
        Display.getDisplay(PGUPMidlet.getMidlet()).setCurrent(alert);
    }
}
