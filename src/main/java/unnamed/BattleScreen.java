/*
 * Runs a two-sided, turn-based battle. It holds up to eight actors per side, places them at fixed
 * screen positions, and steps the player through a menu-driven state machine that picks an action
 * for the character and then for its pet. sendTurnAction packs both choices into one packet.
 * readTurnResult turns the server's reply into queued events, which prepareTurn and processEvents
 * replay one at a time on the actors before the round counter advances and input opens again.
 * onPointer runs each frame: it checks the wait timeout and the battle end, updates animations,
 * counts down the 30-second turn timer, and then either routes input or drives auto battle. Auto
 * battle repeats the last submitted choices, kept in the static queued arrays, for up to 25
 * rounds.
 */
package unnamed;

import cn.alrinex.pgup.client.PGUPMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends Screen {
	/**
	 * Progress value changed only through advanceState; paint reads its values 1 to 4, together
	 * with formation and roundNumber, to decide whether to draw a highlight box.
	 */
	private int mode = 0;
	/**
	 * Menu row highlighted by paint while the game is paused with mode 0 or 2; processEvents sets
	 * it to 1 or 3 in round 2 and selects that row.
	 */
	private int stance = 0;
	/**
	 * Set by setFormation; the values 4 and 5 switch on extra hints and highlights in paint,
	 * processAction and processEvents.
	 */
	private int formation = 0;
	private ListMenu menu;
	private ScrollableTextList actionPanel;
	private ListBox unitList;
	private ItemList itemList;
	private BackgroundView messageBox;
	/**
	 * Singleton built lazily by getInstance; destroy clears it, so the next getInstance builds a
	 * fresh screen with empty unit rows.
	 */
	private static BattleScreen instance;
	private String[] menuLabels = GameStrings.runModes;
	/**
	 * Row 0 is the character's command menu and row 1 the pet's (see setActiveSlot); processAction
	 * works out the chosen command by comparing the selected text with these strings.
	 */
	private String[][] menuOptions = GameStrings.combatActions;
	/**
	 * 0 while choosing the character's action, 1 while choosing the pet's; setActiveSlot sends the
	 * turn once it is pushed above 1.
	 */
	private byte activeSlot = 0;
	// cursor order used when moving the target selection with the direction keys
	private byte[][] angleOrder = { { 3, 1, 0, 2, 7, 5, 4, 6 }, { 3, 7, 1, 5, 0, 4, 2, 6 }, };
	// [0] own team, [1] opponents; slots 4-7 hold the pets of slots 0-3
	public GameActor[][] units;
	/**
	 * Set to 1 by onNotify when a participant reports its choice, drawn as an OK label over that
	 * unit, and cleared for both rows by prepareTurn.
	 */
	private byte[][] readyFlags = new byte[2][8];

	private ActorState midletScreen;
	/**
	 * Slot 0-7 of the unit under the target marker in the current row, or -1 when none; paint
	 * draws the marker above that slot.
	 */
	private byte cmdIndex;

	/**
	 * True from prepareTurn until processEvents has drained both event queues; while it is true,
	 * input is ignored, bars and the turn timer are hidden, and checkBattleEnd is skipped at the
	 * start of onPointer.
	 */
	private boolean battleEnded;
	/**
	 * Input state: 0 command menu, 12 skill list, 13 item list, 22 pet list, 23 escape-mode menu,
	 * 1 to 6 and 21 target picking, -1 after the turn has been sent or the units were reset.
	 */
	private byte state;
	public static boolean autoBattle;
	/**
	 * Rounds left in auto battle; startAutoBattle sets it to 25 and tickTurn counts it down unless
	 * gmFreeze is set.
	 */
	private static int autoRounds = 25;
	/**
	 * Seconds left to choose, drawn as digits; onPointer takes one off per elapsed second and
	 * starts auto battle when it reaches 0.
	 */
	private int turnTimer;
	private short roundNumber;
	/**
	 * turnClock paces the one-second countdown. waitClock starts when the turn is sent, and
	 * onPointer aborts the battle once it has run past 120000 ms without being reset.
	 */
	private ElapsedTimer turnClock = new ElapsedTimer();
	private ElapsedTimer waitClock = new ElapsedTimer();

	private boolean battleOver;
	/**
	 * 1, 0 and 2 select the three exit paths in checkBattleEnd; -1 means no result yet.
	 */
	private byte battleResult;
	private long summonId;
	/**
	 * Read at the end of the startBattle packet; when true, layoutUnits leaves the timer and menu
	 * alone, and onPointer calls prepareTurn once readCampaignState has queued its event.
	 */
	private boolean pendingSync = false;
	private byte baseStat;
	private short baseValue;
	/**
	 * This client's team code, read first in startBattle; sideCode and every team byte parsed in
	 * readTurnResult are compared with it.
	 */
	private byte side;
	private byte teamSide;
	private boolean initialized = false;
	/**
	 * Copies of the current event's acting side, slot, target side and target list, refreshed just
	 * before each skill animation starts.
	 */
	public byte actorRow;
	public byte actorCol;
	public byte actorSide;
	public byte[] actorData;
	/**
	 * Scene and map position stored by setBattleInfo; leaveBattle moves there when the id is above
	 * 0.
	 */
	private short battleId;
	private byte mapX;
	private byte mapY;
	public String winnerName;
	public int rewardAmount;
	/**
	 * Prevents sendTurnAction from sending more than once per turn; processEvents and layoutUnits
	 * clear it.
	 */
	private boolean actionSent;
	/**
	 * Set by completeAction so that the next input frame reopens the command menu for the active
	 * slot.
	 */
	private boolean menuPending = false;

	/**
	 * True between sending the turn and prepareTurn; paint shows a waiting line and onPointer
	 * ignores choices meanwhile.
	 */
	private boolean waitingInput;
	/**
	 * The five arrays below hold one entry per slot, index 0 for the character and 1 for the pet.
	 * This one keeps the skill id written as a short when the kind is 2.
	 */
	private short[] hpValues = new short[2];
	/**
	 * Item id written as a long when the slot's kind is 3.
	 */
	private long[] ownerIds = new long[2];
	/**
	 * Side code for each slot's target from sideCode, or 0 when queueEscape covers the whole team.
	 */
	private byte[] targetCodes = new byte[2];
	/**
	 * Zero-based target slot; sendTurnAction writes it plus one.
	 */
	private byte[] targetSlots = new byte[2];
	/**
	 * Action kinds written here: 1 target from states 1 and 2, 2 skill, 3 item, 4 the fifth
	 * command, 5 from queueEscape, 6 target from state 21, 7 pet from state 22.
	 */
	private byte[] actionKinds = new byte[2];
	/**
	 * Screen points for slots 0-3, filled by the constructor; slots 4-7 reuse the point of slot i
	 * % 4, moved 50 pixels outward. Own units use attackerPositions on the right and opponents use
	 * defenderPositions on the left.
	 */
	private static int[][] attackerPositions = null;
	private static int[][] defenderPositions = null;
	/**
	 * pendingEvents holds the turn's actions, replayed one per processEvents call; actionQueue
	 * holds HP/MP changes applied after them; effects holds Position wrappers for units summoned
	 * during the turn.
	 */
	private ObjectList pendingEvents = new ObjectList();
	private ObjectList actionQueue = new ObjectList();
	public ObjectList effects = new ObjectList();
	private ObjectList itemBag = new ObjectList();
	/**
	 * Tag given to the items of the first and second groups of the 10080 reply, in that order.
	 */
	private static byte[] teamTypes = { 2, 3 };
	/**
	 * Own-row slot of the local player's character, found by id in startBattle; its pet sits at
	 * cursorSlot + 4.
	 */
	private byte cursorSlot;
	/**
	 * [0] character skills and [1] pet skills, filled by readTeam from opcode 10028.
	 */
	private Entry[][] skillsBySlot = new Entry[2][];
	private Entry[] petSkills = null;
	private boolean firstFrame = true;
	private int idleMillis = 0;
	/**
	 * Static, so they survive between turns and battles: the last submitted kind, skill id and
	 * skill subtype per slot, replayed by tickTurn in auto battle; -1 means nothing has been
	 * submitted yet.
	 */
	private static byte[] queuedKind = new byte[] { -1, -1 };
	private static short[] queuedValue = new short[] { -1, -1 };
	private static byte[] queuedSub = new byte[] { -1, -1 };
	private byte[] queuedSkillType = new byte[2];
	private SpriteImage hpFont = SpriteImage.loadIconTyped(305, 12);
	/**
	 * Map scroll captured at battle start; subtracting it from unit world positions gives screen
	 * coordinates for drawing and hit tests.
	 */
	private int[] cameraPos = new int[2];

	private SpriteImage skillIcon = SpriteImage.loadIconTransient(415);

	/**
	 * Each construction refills the two static position tables, and units starts with two empty
	 * rows of eight.
	 */
	public BattleScreen() {
		midletScreen = ActorState.getInstance();
		units = new GameActor[2][8];
		attackerPositions = new int[][] { { 200, 220 }, { 200, 150 }, { 200, 290 }, { 200, 80 }, { 150, 220 }, { 150, 150 }, { 150, 290 }, { 150, 80 }, };
		defenderPositions = new int[][] { { 40, 220 }, { 40, 150 }, { 40, 290 }, { 40, 80 }, { 90, 220 }, { 90, 150 }, { 90, 290 }, { 90, 80 }, };
	}

	public static BattleScreen getInstance() {
		if (instance == null) {
			instance = new BattleScreen();
		}
		return instance;
	}

	/**
	 * Looks up the child widgets by id before super.onEnter, then removes both soft buttons so
	 * only the battle widgets stay.
	 */
	public final void onEnter() {
		this.actionPanel = (ScrollableTextList) findWidget(21014);
		this.unitList = (ListBox) findWidget(21013);
		this.menu = (ListMenu) findWidget(21009);
		this.itemList = (ItemList) findWidget(21015);
		this.messageBox = (BackgroundView) findWidget(21010);
		removeWidget(leftButton);
		removeWidget(rightButton);
		super.onEnter();
	}

	private void hideMenus() {
		hideWidget(21011);
		hideWidget(21015);
	}

	/**
	 * Frame and input driver, called with a key code in event1 and a pointer position that is
	 * -1,-1 when no pointer is involved. The order matters: the timeout and battle end are checked
	 * before animations run, and the countdown is handled before input so an expiring timer can
	 * submit in the same frame.
	 */
	public final void onPointer(int event, int event1, int mouseX, int mouseY) {
		try {
			// Code 11 opens chat or notices and skips the battle update for this frame.
			if (event1 == 11) {
				GameController.getInstance().openChatOrNotice();
				return;
			}
			// waitClock runs only after a turn has been sent; a two-minute wait for the result
			// closes the battle and unpauses the map.
			if (!this.waitClock.isUnset() && this.waitClock.elapsedMillis() > 120000) {
				SceneManager.getInstance().showNotice("战斗超时...");
				this.abortBattle();
				GameController.getInstance().setPaused(false);
				SceneMap.getInstance().setRedraw(true);
				return;
			}
			if (!this.battleEnded && this.checkBattleEnd(true)) {
				return;
			}
			// A battle rejoined mid-turn waits until readCampaignState has queued its event, then
			// replays it once.
			if (this.pendingSync && this.initialized) {
				this.initialized = false;
				this.pendingSync = false;
				this.prepareTurn();
			}
			BattleScreen self = this;
			// Opponents update before own units, and each unit's animation is advanced by
			// updateUnitState.
			for (int i = 0; i < 8; i++) {
				if (self.units[1][i] != null) {
					self.units[1][i].update();
					updateUnitState(self.units[1][i]);
				}
			}
			for (int i = 0; i < 8; i++) {
				if (self.units[0][i] != null) {
					self.units[0][i].update();
					updateUnitState(self.units[0][i]);
				}
			}
			// The leftover over one second is kept in idleMillis. For example, 1250 ms elapsed
			// with idleMillis 0 gives idleMillis 250, a restarted clock and one second off the
			// timer, so the next second needs only 750 ms.
			if (!this.turnClock.isUnset() && this.turnClock.elapsedMillis() + idleMillis >= 1000) {
				this.idleMillis = this.turnClock.elapsedMillis() + this.idleMillis - 1000;
				if (this.idleMillis <= 0) {
					this.idleMillis = 0;
				}
				this.turnClock.startTime = System.currentTimeMillis();
				if (this.turnTimer > 0) {
					this.turnTimer -= 1;
					// When time runs out, auto battle takes over at once and submits through
					// tickTurn.
					if (this.turnTimer == 0) {
						this.startAutoBattle();
						this.tickTurn(mouseX, mouseY);
						return;
					}
				}
			}
			if (!autoBattle) {
				int py = mouseY;
				int px = mouseX;
				int code = event1;
				BattleScreen s = this;
				boolean flag;
				l1: {
					// Input counts only while choosing: nothing sent yet, a timer not negative,
					// and no turn being replayed.
					if (!this.waitingInput && s.turnTimer >= 0 && !this.battleEnded) {
						if (s.menuPending) {
							s.setActiveSlot(this.activeSlot);
							s.menuPending = false;
						}
						// With no pointer position and a code outside 13-16, code 18 confirms the
						// current choice and code 19 backs out; other codes reach the base screen.
						if (code != 15 && code != 16 && code != 14 && code != 13 && px <= -1 && py <= -1) {
							if (code == 18) {
								s.processAction(-1, -1);
								flag = false;
								break l1;
							}
							if (code == 19) {
								s.returnToMenu();
								flag = false;
								break l1;
							}
						} else {
							// Codes 13-16 or a pointer position move the marker in a target state.
							// States 2, 3, 5 and 21 pick from the opponent row and 1, 4 and 6 from
							// the own row; if the marker moved, the input is used up.
							byte previous = s.cmdIndex;
							switch (s.state) {
							case 3:
								s.cmdIndex = (byte) s.findTarget(code, s.cmdIndex, (byte) 1, px, py);
								if (previous != s.cmdIndex) {
									flag = false;
									break l1;
								}
								break;
							case 6:
								s.cmdIndex = (byte) s.findTarget(code, s.cmdIndex, (byte) 0, px, py);
								if (previous != s.cmdIndex) {
									flag = false;
									break l1;
								}
								break;
							// In a list state, codes 13 and 14 show the description of the entry
							// the list is moving to, wrapping at both ends. With 3 entries, code
							// 13 at index 0 gives -1 and wraps to 2. flag stays true so the base
							// screen still moves the list.
							case 22:
								if (code == 14 || code == 13) {
									s.actionPanel.resetList();
									int index = s.unitList.getSelectedIndex();
									if (code == 13) {
										if (--index < 0) {
											index = s.unitList.getItemCount() - 1;
											if (index < 0) {
												index = 0;
											}
										}
									} else if (code == 14) {
										index++;
										if (index >= s.unitList.getItemCount()) {
											index = 0;
										}
									}
									s.actionPanel.addItem(s.petSkills[index].description);
								}
								flag = true;
								break l1;
							case 21:
								s.cmdIndex = (byte) s.findTarget(code, s.cmdIndex, (byte) 1, px, py);
								if (previous != s.cmdIndex) {
									flag = false;
									break l1;
								}
								break;
							case 1:
								s.cmdIndex = (byte) s.findTarget(code, s.cmdIndex, (byte) 0, px, py);
								if (previous != s.cmdIndex) {
									flag = false;
									break l1;
								}
								break;
							case 2:
								s.cmdIndex = (byte) s.findTarget(code, s.cmdIndex, (byte) 1, px, py);
								if (previous != s.cmdIndex) {
									flag = false;
									break l1;
								}
								break;
							case 4:
								s.cmdIndex = (byte) s.findTarget(code, s.cmdIndex, (byte) 0, px, py);
								if (previous != s.cmdIndex) {
									flag = false;
									break l1;
								}
								break;
							case 5:
								s.cmdIndex = (byte) s.findTarget(code, s.cmdIndex, (byte) 1, px, py);
								if (previous != s.cmdIndex) {
									flag = false;
									break l1;
								}
								break;
							case 12:
								if (code == 14 || code == 13) {
									s.actionPanel.resetList();
									int index = s.unitList.getSelectedIndex();
									if (code == 13) {
										if (--index < 0) {
											index = s.unitList.getItemCount() - 1;
											if (index < 0) {
												index = 0;
											}
										}
									} else if (code == 14) {
										index++;
										if (index >= s.unitList.getItemCount()) {
											index = 0;
										}
									}
									s.actionPanel.addItem(s.skillsBySlot[s.activeSlot][index].description);
								}
								flag = true;
								break l1;
							default:
								break;
							}
						}
						// Code 17 confirms. In a target state, a pointer press that did not move
						// the marker confirms too, so tapping a new target selects it and a second
						// tap on it submits.
						if (code != 17) {
							BattleScreen s3 = s;
							boolean s2;
							if (s.state == 21 || s3.state == 2 || s3.state == 3 || s3.state == 5 || s3.state == 4 || s3.state == 6) {
								s2 = true;
							} else {
								s2 = false;
							}
							if (s2) {
								if (px > -1 || py > -1) {
									s.processAction(px, py);
									flag = false;
									break l1;
								}
							}
							flag = true;
						} else {
							s.processAction(px, py);
							flag = false;
							break l1;
						}
					} else {
						flag = false;
					}
				}
				// Input not used above goes on to the base screen's key and pointer handling,
				// which drives the visible menus and lists.
				if (flag) {
					super.handleKey(event1);
					super.onPointer(event, event1, mouseX, mouseY);
				}
			} else {
				// In auto battle, code 19 or a press inside the message box cancels it; otherwise
				// the turn is submitted only once turnTimer is 27 or below.
				if (event1 == 19) {
					completeAction();
					return;
				}
				if (messageBox.containsPoint(mouseX, mouseY)) {
					completeAction();
					return;
				}
				if (this.turnTimer > 27) {
					return;
				}
				this.tickTurn(mouseX, mouseY);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this.abortBattle();
		}
	}

	/**
	 * Returns true for the queued skill subtypes 1, 2, 3 and 5, the levels processAction aims at
	 * the own side, and copies the subtype into queuedSkillType for that slot.
	 */
	private boolean checkIdleState(int value) {
		switch (queuedKind[value]) {
		case 1:
		case 2:
		case 3:
		case 5:
			queuedSkillType[value] = queuedSub[value];
			return true;
		default:
			return false;
		}
	}

	/**
	 * Leaves auto battle and sets menuPending so the command menu returns on the next input frame;
	 * with gmFreeze set it also sends an empty message.
	 */
	private void completeAction() {
		autoBattle = false;
		hideWidget(21010);
		this.menuPending = true;
		if (GameController.gmFreeze) {
			Network.sendEmptyD();
		}
	}

	/**
	 * Draws the map, then every unit not playing a skill, then the first unit found playing a
	 * skill so it appears on top. The labels, per-unit overlays, timer or auto-battle line and
	 * target marker follow, with the base widgets and pause highlights painted last.
	 */
	public final void paint(Graphics graphics) {
		Graphics g = graphics;
		BattleScreen self = this;
		SceneMap.getInstance().paintAndRefresh(g, self.cameraPos[0], self.cameraPos[1], self.firstFrame);
		self.firstFrame = false;
		for (int i = 0; i < 8; i++) {
			if (self.units[1][i] != null && !self.units[1][i].skillRunning) {
				self.units[1][i].drawAt(g, self.cameraPos[0], self.cameraPos[1]);
				// While paused in the first two rounds, certain mode and formation pairs frame the
				// first opponent slot.
				if (GameController.getInstance().getPaused() && i == 0
						&& self.roundNumber < 3 && (self.mode == 1 || self.formation == 4 && self.mode == 4 || self.formation == 5 && self.mode == 3)) {
					drawHighlight(g, self.units[1][i].posX - self.cameraPos[0] - 25, self.units[1][i].posY - self.cameraPos[1] - 50, 50, 50);
				}
			}
			if (self.units[0][i] != null && !self.units[0][i].skillRunning) {
				self.units[0][i].drawAt(g, self.cameraPos[0], self.cameraPos[1]);
			}
		}
		for (int i = 0; i < 8; i++) {
			if (self.units[1][i] != null && self.units[1][i].skillRunning) {
				self.units[1][i].drawAt(g, self.cameraPos[0], self.cameraPos[1]);
				break;
			} else if (self.units[0][i] != null && self.units[0][i].skillRunning) {
				self.units[0][i].drawAt(g, self.cameraPos[0], self.cameraPos[1]);
				break;
			}
		}
		// The dialog is tied to the local character's slot, even when it is empty.
		GameController.getInstance().paintDialog(g, self.units[0][self.cursorSlot]);
		if (self.waitingInput) {
			GraphicsUtil.drawOutlinedString(g, "Đang đợi...", 120, 40,
					Painter.paletteColor((byte) 6), Painter.paletteColor((byte) 1), 17);
		}
		GraphicsUtil.drawOutlinedString(g, "Hiệp " + self.roundNumber, 120, 5,
					Painter.paletteColor((byte) 6), Painter.paletteColor((byte) 1), 17);
		for (int i = 0; i < 8; i++) {
			if (self.units[1][i] != null) {
				int x = self.units[1][i].posX - self.cameraPos[0];
				int y = self.units[1][i].posY - self.cameraPos[1];
				self.units[1][i].drawSpeech(g, x, y);
				self.units[1][i].drawValuePopups(g, x, y);
				// showBars returns !battleEnded, so HP bars disappear while a turn is replayed.
				if (self.showBars()) {
					self.units[1][i].drawHpBar(g, x, y);
					self.units[1][i].drawOverhead(g, x, y);
				}
				if (self.readyFlags[1][i] == 1) {
					GraphicsUtil.drawOutlinedString(g, "OK", x, y - 60,
							Painter.paletteColor((byte) 5), Painter.paletteColor((byte) 1), 33);
				}
			}
			if (self.units[0][i] != null) {
				int x = self.units[0][i].posX - self.cameraPos[0];
				int y = self.units[0][i].posY - self.cameraPos[1];
				self.units[0][i].drawSpeech(g, x, y);
				self.units[0][i].drawValuePopups(g, x, y);
				if (self.showBars()) {
					self.units[0][i].drawHpBar(g, x, y);
					self.units[0][i].drawOverhead(g, x, y);
				}
				if (self.readyFlags[0][i] == 1) {
					GraphicsUtil.drawOutlinedString(g, "OK", x, y - 60,
							Painter.paletteColor((byte) 5), Painter.paletteColor((byte) 1), 33);
				}
			}
		}
		if (autoBattle && !GameController.gmFreeze) {
			GraphicsUtil.drawOutlinedString(g, "Tự động chiến đấu: " + autoRounds
					+ "Hiệp ", 120, 106, Painter.paletteColor((byte) 6),
					Painter.paletteColor((byte) 1), 17);
		} else if (!self.battleEnded) {
			// Timer digits appear only while time is left; a negative timer shows nothing.
			if (self.turnTimer > 0) {
				SpriteImage hpFont = self.hpFont;
				GraphicsUtil.drawNumber(g, hpFont.getImage(), self.turnTimer, 220, 40,
						hpFont.getFrameWidth(), 24);
			}
			Graphics g2 = g;
			BattleScreen s2 = self;
			if (self.cmdIndex >= 0) {
				switch (s2.state) {
				case 1:
				case 4:
				case 6: {
					SpriteImage skillIcon = s2.skillIcon;
					int frameWidth = s2.skillIcon.getFrameWidth();
					int frameHeight = s2.skillIcon.getFrameHeight();
					// Own-row marker: cmdIndex 5 uses attackerPositions[1], giving x = 200 - 50 =
					// 150 and y = 150 - 50 = 100, which matches how layoutUnits places slot 5.
					int x = attackerPositions[s2.cmdIndex % 4][0] - s2.cmdIndex / 4 * 50;
					int y = attackerPositions[s2.cmdIndex % 4][1] - 50;
					GameController.getInstance();
					// animTick / 2 % 2 << 1 is 0 or 2, so the marker bobs two pixels every two
					// ticks.
					skillIcon.drawRegion(g2, 0, 0, frameWidth, frameHeight, x, y + (GameController.animTick / 2 % 2 << 1), 33, 6);
					break;
				}
				case 2:
				case 3:
				case 5:
				case 21: {
					SpriteImage skillIcon = s2.skillIcon;
					int frameWidth = s2.skillIcon.getFrameWidth();
					int frameHeight = s2.skillIcon.getFrameHeight();
					int x = defenderPositions[s2.cmdIndex % 4][0] + s2.cmdIndex / 4 * 50;
					int y = defenderPositions[s2.cmdIndex % 4][1] - 50;
					GameController.getInstance();
					skillIcon.drawRegion(g2, 0, 0, frameWidth, frameHeight, x, y + (GameController.animTick / 2 % 2 << 1), 33, 6);
					break;
				}
				default:
					break;
				}
			}
		}
		super.paint(graphics);
		Graphics g2 = graphics;
		BattleScreen s2 = this;
		// While paused, frames the stance row of the command menu for mode 0 or 2, or the list row
		// at its scroll offset for formation 4 with mode 3.
		if (GameController.getInstance().getPaused()) {
			if (s2.mode == 0 || s2.mode == 2) {
				drawHighlight(g2, s2.menu.posX + 5, s2.menu.posY + 15 + s2.menu.getItemHeight() * s2.stance, s2.menu.width - 10, s2.menu.getItemHeight());
			} else if (s2.formation == 4 && s2.mode == 3) {
				drawHighlight(g2, s2.unitList.posX, s2.unitList.posY + s2.unitList.getScrollLength(), s2.unitList.width, s2.unitList.getRowHeight());
			}
		}
	}

	/**
	 * Routes widget events. The soft buttons confirm or go back, code 100 is the team-escape
	 * dialog's answer, code 10 reopens the menu, codes 1, 2 and 4 confirm, a press on the message
	 * box ends auto battle, and code 22 refreshes the description for the selected list row.
	 */
	public final void onEvent(int code, UiWidget widget) {
		if (widget == leftButton) {
			this.processAction(-1, -1);
			return;
		} else if (widget == rightButton) {
			returnToMenu();
			return;
		} else if (code == 100) {
			hideWidget(21009);
			queueEscape(true);
			return;
		}
		if (code == 10) {
			this.setActiveSlot(this.activeSlot);
			return;
		}
		if (code == 4 || code == 1 || code == 2) {
			this.processAction(-1, -1);
			return;
		}
		if (widget.index == 21010) {
			this.completeAction();
			return;
		}
		if(code==22){
			actionPanel.resetList();
			int index=this.unitList.getSelectedIndex();
			if(state==12){
				// The skill index is clamped to the last entry before reading its description; the
				// pet list is read without that clamp.
				if(this.skillsBySlot[activeSlot].length<=index){
					index=this.skillsBySlot[activeSlot].length-1;
				}
				this.actionPanel.addItem(this.skillsBySlot[activeSlot][index].description);
			}else if(state==22){
				this.actionPanel.addItem(this.petSkills[index].description);
			}
		}
	}

	/**
	 * Applies the confirmed choice for the current state. Target states store kind, side code and
	 * slot for the active slot and fall through to the common setActiveSlot(++activeSlot) at the
	 * end, which moves from character to pet or sends the turn.
	 */
	private void processAction(int x, int y) {
		switch (this.state) {
		case 0: {
			int py = y;
			int px = x;
			BattleScreen self = this;
			String s = this.menu.getSelectedItem();
			self.hideWidget(21009);
			boolean flag;
			// Each command is recognised by its label text, so the order of the strings in
			// menuOptions decides what each row does.
			if (s.equals(self.menuOptions[0][0])) {
				self.mode = advanceState(self.mode, 1);
				self.state = 2;
				self.cmdIndex = (byte) self.findTarget(14, (byte) -1, (byte) 1, px, py);
				flag = true;
			} else if (s.equals(self.menuOptions[0][1])) {
				// Sends the slot byte with false and opens the skill list at once; the 10028 reply
				// handled in onPacket can refresh it. The notice covers an empty skill list for
				// this slot.
				Network.sendByteBool(self.activeSlot, false);
				if (self.skillsBySlot == null) {
					SceneManager.getInstance().showNotice("Không có Kĩ năng có thể  Sử dụng!");
					flag = false;
				} else if (self.skillsBySlot[self.activeSlot].length <= 0) {
					SceneManager.getInstance().showNotice("Không có Kĩ năng có thể  Sử dụng!");
					flag = false;
				} else {
					self.state = 12;
					flag = true;
				}
			} else if (s.equals(self.menuOptions[0][2])) {
				// Requests the item list; the 10080 reply fills itemBag and moves to state 13.
				NetPacket packet = new NetPacket(10080);
				Network.sendMessage(packet);
				SceneManager.getInstance().startLoading((String) null, 10080);
				flag = true;
			} else if (s.equals(self.menuOptions[0][3])) {
				if (self.formation == 5) {
					self.mode = advanceState(self.mode, 3);
				}
				self.state = 21;
				self.cmdIndex = (byte) self.findTarget(14, (byte) -1, (byte) 1, px, py);
				flag = true;
			} else if (s.equals(self.menuOptions[0][4])) {
				// Kind 4 targets the acting unit itself: cursorSlot plus 4 for the pet, so a
				// character in slot 2 has its pet at 6.
				self.actionKinds[self.activeSlot] = 4;
				self.targetCodes[self.activeSlot] = self.sideCode(false);
				self.targetSlots[self.activeSlot] = (byte) (self.cursorSlot + (self.activeSlot << 2));
				self.setActiveSlot(++self.activeSlot);
				flag = true;
			} else if (s.equals(self.menuOptions[0][5])) {
				// Requests the pet list; the 10110 reply moves to state 22.
				NetPacket packet = new NetPacket(10110);
				Network.sendMessage(packet);
				SceneManager.getInstance().startLoading((String) null, 10110);
				flag = true;
			} else if (s.equals(self.menuOptions[0][6])) {
				// Only the team leader choosing for the character, with a non-empty team view
				// list, is offered the escape-mode menu; anyone else escapes alone.
				if (!(GameController.getInstance().viewList != null && GameController.getInstance().viewList.count > 0 && GameController.getInstance().viewList.leaderIndex == 0
						&& self.activeSlot == 0)) {
					self.queueEscape(false);
					flag = true;
				} else {
					self.state = 23;
					self.showMenu(self.menuLabels);
					flag = true;
				}
			} else if (s.equals(self.menuOptions[0][7])) {
				self.startAutoBattle();
				flag = true;
			} else if (s.equals(self.menuLabels[0])) {
				self.queueEscape(false);
				flag = true;
			} else if (s.equals(self.menuLabels[1])) {
				SceneManager.getInstance();
				SceneManager.showDialog((MapListener) self, "Có dẫn toàn đội chạy không?", 100, (String[]) null);
				flag = true;
			} else {
				flag = true;
			}
			// A refused command (no skills) reopens the same slot's menu instead of advancing.
			if (!flag) {
				this.setActiveSlot(this.activeSlot);
			}
			return;
		}
		case 1:
			this.actionKinds[this.activeSlot] = 1;
			this.targetCodes[this.activeSlot] = this.sideCode(false);
			this.targetSlots[this.activeSlot] = this.cmdIndex;
			break;
		case 2:
			this.actionKinds[this.activeSlot] = 1;
			this.targetCodes[this.activeSlot] = this.sideCode(true);
			this.targetSlots[this.activeSlot] = this.cmdIndex;
			break;
		case 3:
			this.actionKinds[this.activeSlot] = 2;
			this.targetCodes[this.activeSlot] = this.sideCode(true);
			this.targetSlots[this.activeSlot] = this.cmdIndex;
			this.hpValues[this.activeSlot] = (short) this.skillsBySlot[this.activeSlot][this.unitList.getSelectedIndex()].id;
			break;
		case 4:
			this.actionKinds[this.activeSlot] = 2;
			this.targetCodes[this.activeSlot] = this.sideCode(false);
			this.targetSlots[this.activeSlot] = this.cmdIndex;
			this.hpValues[this.activeSlot] = (short) this.skillsBySlot[this.activeSlot][this.unitList.getSelectedIndex()].id;
			break;
		case 5:
			// The item is recorded only when the list has a positive current value, but the slot
			// advances either way.
			if (this.itemList.currentValue() > 0L) {
				this.actionKinds[this.activeSlot] = 3;
				this.targetCodes[this.activeSlot] = this.sideCode(true);
				this.targetSlots[this.activeSlot] = this.cmdIndex;
				this.ownerIds[this.activeSlot] = ((Item) (this.itemBag.get(this.itemList.selectedIndex))).itemId;
			}
			setActiveSlot(++this.activeSlot);
			return;
		case 6:
			if (this.itemList.currentValue() > 0L) {
				this.actionKinds[this.activeSlot] = 3;
				this.targetCodes[this.activeSlot] = this.sideCode(false);
				this.targetSlots[this.activeSlot] = this.cmdIndex;
				this.ownerIds[this.activeSlot] = ((Item) (this.itemBag.get(this.itemList.selectedIndex))).itemId;
			}
			break;
		case 12: {
			int py = y;
			int px = x;
			BattleScreen self = this;
			int index = self.unitList.getSelectedIndex();
			if (self.formation == 4 && index == 0) {
				self.mode = advanceState(self.mode, 4);
			}
			self.hideSkillMenu();
			boolean flag;
			// A skill's level decides targeting: 3 own pet, 2 own character, 5 own side slot 0 and
			// 4 opponent slot 0 commit at once, while 1 and 0 open own-row or opponent-row
			// picking.
			if (self.skillsBySlot[self.activeSlot][index].enabled) {
				self.queuedSkillType[self.activeSlot] = self.skillsBySlot[self.activeSlot][index].level;
				self.hpValues[self.activeSlot] = (short) self.skillsBySlot[self.activeSlot][index].id;
				switch (self.skillsBySlot[self.activeSlot][index].level) {
				case 3:
					// A pet-only skill needs a unit in the pet slot; otherwise a notice is shown
					// and the menu reopens.
					if (self.units[0][self.cursorSlot + 4] == null) {
						SceneManager.getInstance().showNotice("Kĩ năng này chỉ dùng cho PET của mình!");
						flag = false;
						break;
					}
					self.actionKinds[self.activeSlot] = 2;
					self.targetCodes[self.activeSlot] = self.sideCode(false);
					self.targetSlots[self.activeSlot] = (byte) (self.cursorSlot + 4);
					self.setActiveSlot(++self.activeSlot);
					flag = true;
					break;
				case 1:
					self.cmdIndex = (byte) self.findTarget(14, (byte) -1, (byte) 0, px, py);
					self.state = 4;
					flag = true;
					break;
				case 2:
					self.actionKinds[self.activeSlot] = 2;
					self.targetCodes[self.activeSlot] = self.sideCode(false);
					self.targetSlots[self.activeSlot] = self.cursorSlot;
					self.setActiveSlot(++self.activeSlot);
					flag = true;
					break;
				case 0:
					self.cmdIndex = (byte) self.findTarget(14, (byte) -1, (byte) 1, px, py);
					self.state = 3;
					flag = true;
					break;

				case 4:
					self.actionKinds[self.activeSlot] = 2;
					self.targetCodes[self.activeSlot] = self.sideCode(true);
					self.targetSlots[self.activeSlot] = 0;
					self.setActiveSlot(++self.activeSlot);
					flag = true;
					break;
				case 5:
					self.actionKinds[self.activeSlot] = 2;
					self.targetCodes[self.activeSlot] = self.sideCode(false);
					self.targetSlots[self.activeSlot] = 0;
					self.setActiveSlot(++self.activeSlot);
					flag = true;
					break;
				default:
					flag = true;
					break;
				}
			} else {
				SceneManager.getInstance().showNotice("Không thể Sử dụng Kĩ năng này!");
				flag = false;
			}
			if (!flag) {
				self.setActiveSlot(self.activeSlot);
			}
			return;
		}
		case 13:
			if (this.itemList.currentValue() > 0L) {
				int py = y;
				int px = x;
				BattleScreen self = this;
				self.hideMenus();
				Item item = (Item) self.itemBag.get(self.itemList.selectedIndex);
				self.ownerIds[self.activeSlot] = item.itemId;
				// Item grade uses the same mapping as skill level: 2 own character, 3 own pet, 4
				// and 5 slot 0, while 0 and 1 start target picking in states 5 and 6.
				switch (item.grade) {
				case 2:
					self.actionKinds[self.activeSlot] = 3;
					self.targetCodes[self.activeSlot] = self.sideCode(false);
					self.targetSlots[self.activeSlot] = self.cursorSlot;
					self.setActiveSlot(++self.activeSlot);
					return;
				case 3:
					if (self.units[0][self.cursorSlot + 4] == null) {
						SceneManager.getInstance().showNotice("Kĩ năng này chỉ dùng cho PET của mình!");
						return;
					}
					self.actionKinds[self.activeSlot] = 3;
					self.targetCodes[self.activeSlot] = self.sideCode(false);
					self.targetSlots[self.activeSlot] = (byte) (self.cursorSlot + 4);
					self.setActiveSlot(++self.activeSlot);
					return;
				case 4:
					self.actionKinds[self.activeSlot] = 3;
					self.targetCodes[self.activeSlot] = self.sideCode(true);
					self.targetSlots[self.activeSlot] = 0;
					self.setActiveSlot(++self.activeSlot);
					return;
				case 5:
					self.actionKinds[self.activeSlot] = 3;
					self.targetCodes[self.activeSlot] = self.sideCode(false);
					self.targetSlots[self.activeSlot] = 0;
					self.setActiveSlot(++self.activeSlot);
					return;
				case 0:
					self.cmdIndex = (byte) self.findTarget(14, (byte) -1, (byte) 1, px, py);
					self.state = 5;
					return;
				case 1:
					self.cmdIndex = (byte) self.findTarget(14, (byte) -1, (byte) 0, px, py);
					self.state = 6;
					return;
				default:
					return;
				}
			}
			return;
		case 21:
			this.actionKinds[this.activeSlot] = 6;
			this.targetCodes[this.activeSlot] = this.sideCode(true);
			this.targetSlots[this.activeSlot] = this.cmdIndex;
			// Targets of type 0, 1 or 3 are refused with a message and the menu reopens for the
			// same slot.
			if (this.units[1][this.targetSlots[this.activeSlot]] != null && (this.units[1][this.targetSlots[this.activeSlot]].type == 0
					|| this.units[1][this.targetSlots[this.activeSlot]].type == 1 || this.units[1][this.targetSlots[this.activeSlot]].type == 3)) {
				SceneManager.getInstance().showNotice(Resources.messages[1]);
				this.setActiveSlot(this.activeSlot);
				return;
			}
			setActiveSlot(++this.activeSlot);
			return;
		case 22:
			this.hideSkillMenu();
			this.actionKinds[this.activeSlot] = 7;
			// The pet choice is written into slot 0's side and slot entries, at the own pet
			// position, while the kind goes to the active slot; sendTurnAction writes summonId
			// only when slot 0's kind is 7.
			this.summonId = this.petSkills[this.unitList.getSelectedIndex()].id;
			this.targetCodes[0] = this.sideCode(false);
			this.targetSlots[0] = (byte) (this.cursorSlot + 4);
			break;
		case 23: {
			hideWidget(21009);
			String s;
			if ((s = menu.getSelectedItem()).equals(GameStrings.runModes[0])) {
				queueEscape(false);
				return;
			}else if(s.equals(GameStrings.runModes[1])){
				SceneManager.getInstance();
				SceneManager.showDialog((MapListener) this, "Có dẫn toàn đội chạy không?", 100, (String[]) null);
			}
			return;
		}
		default:
			return;
		}
		setActiveSlot(++this.activeSlot);
	}

	/**
	 * Back action. From target states it returns to the current slot's menu, from list states it
	 * hides the list first, and from the command menu it restarts at the character. In auto battle
	 * it cancels auto instead.
	 */
	private void returnToMenu() {
		if (autoBattle) {
			completeAction();
			return;
		}
		switch (this.state) {
		case 0:
			this.activeSlot = 0;
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 1:
			setActiveSlot(this.activeSlot);
			return;
		case 21:
			this.state = 0;
			return;
		case 12:
			this.hideSkillMenu();
			break;
		case 22:
			this.hideSkillMenu();
			break;
		case 13:
			this.hideMenus();
			break;
		case 23:
			break;
		default:
			return;
		}
		setActiveSlot(this.activeSlot);
	}

	/**
	 * Reads count entries. When fresh, it allocates them and reads title, description, level and,
	 * for slot 0, one extra short that is skipped. Otherwise it updates only id and enabled in
	 * place, so it needs an earlier full list with at least as many entries.
	 */
	private void readTeam(NetPacket packet, boolean fresh, int slot) {
		byte count = packet.readByte();
		if (fresh) {
			this.skillsBySlot[slot] = new Entry[count];
		}
		for (int i = 0; i < count; i++) {
			if (fresh) {
				skillsBySlot[slot][i] = new Entry();
			}
			skillsBySlot[slot][i].id = packet.readShort();
			skillsBySlot[slot][i].enabled = packet.readBoolean();
			if (fresh) {
				skillsBySlot[slot][i].title = packet.readString();
				skillsBySlot[slot][i].description = packet.readString();
				skillsBySlot[slot][i].level = packet.readByte();
				if (slot == 0) {
					packet.readShort();
				}
			}
		}
	}

	/**
	 * Handles list replies for the menus; every case returns false.
	 */
	public final boolean onPacket(NetPacket packet) {
		NetPacket p2 = packet;
		switch (packet.opcode) {
		case 10028: {
			byte slotMode = p2.readByte();
			boolean fullList = p2.readBoolean();
			BattleScreen self = this;
			// Mode 0 fills the character's list, 1 the pet's, 2 both in that order.
			if (slotMode == 0) {
				self.readTeam(p2, fullList, 0);
			} else if (slotMode == 1) {
				self.readTeam(p2, fullList, 1);
			} else if (slotMode == 2) {
				self.readTeam(p2, fullList, 0);
				self.readTeam(p2, fullList, 1);
			}
			// An update without the full-list flag reopens the skill menu for the active slot if
			// it has entries.
			if (!fullList && self.skillsBySlot[self.activeSlot].length > 0) {
				if (self.formation == 4) {
					self.mode = advanceState(self.mode, 3);
				}
				self.showSkillMenu(self.skillsBySlot[self.activeSlot]);
			}
			return false;
		}
		case 10080: {
			BattleScreen self = this;
			Item item;
			self.itemBag.clear();
			// The reply holds two groups, each a count byte followed by that many item records,
			// and reading must follow this exact field order to stay aligned.
			for (int i = 0; i < teamTypes.length; i++) {
				byte count = p2.readByte();
				for (int k = 0; k < count; k++) {
					long id = p2.readLong();
					byte kind = p2.readByte();
					short amount = p2.readShort();
					String name = p2.readString();
					byte quality = p2.readByte();
					byte grade = p2.readByte();
					byte bound = p2.readByte();
					self.itemBag.add(new Item(id, grade, amount, kind, name, quality, teamTypes[i], bound, false));
				}
			}
			// An empty bag shows a notice and reopens the command menu rather than entering state
			// 13.
			if (self.itemBag.size() <= 0) {
				SceneManager.getInstance().showNotice("Không có đạo cụ có thể Sử dụng");
				self.setActiveSlot(self.activeSlot);
				return false;
			}
			self.state = 13;
			self.showWidget(21011);
			self.setWidgetVisible(21015, true);
			ObjectList itemBag = self.itemBag;
			self.itemList.clearItems();
			int count = itemBag.size();
			for (int i = 0; i < count; i++) {
				if ((item = (Item) itemBag.get(i)) != null) {
					RichTextLayout layout = RichTextLayout.createWithOptions(item.name, 180, true);
					self.itemList.setItem(i, item.itemId, item.power, item.quality, item.getColor(), layout);
				}
			}
			return false;
		}
		case 10110: {
			BattleScreen self = this;
			byte count;
			boolean flag;
			// A count of zero or less shows a notice and returns to the menu; otherwise each pet's
			// name, id and description fill petSkills, all enabled.
			if ((count = p2.readByte()) <= 0) {
				SceneManager.getInstance().showNotice("Bạn không có PET có thể xuất trận!");
				flag = false;
			} else {
				self.petSkills = new Entry[count];
				for (int i = 0; i < count; i++) {
					self.petSkills[i] = new Entry();
					self.petSkills[i].title = p2.readString();
					self.petSkills[i].id = p2.readLong();
					self.petSkills[i].enabled = true;
					self.petSkills[i].description = p2.readString();
				}
				self.state = 22;
				flag = true;
			}
			if (!flag) {
				this.setActiveSlot(this.activeSlot);
			} else {
				this.showSkillMenu(this.petSkills);
			}
			return false;
		}
		default:
			return false;
		}
	}

	public final void destroy() {
		super.destroy();
		instance = null;
	}

	private void showEndMessage() {
		this.setWidgetVisible(21010, true);
		if (GameController.gmFreeze) {
			this.messageBox.setLabel("kết thúc cắm máy");
		} else {
			this.messageBox.setLabel("Hủy tự động");
		}
	}

	/**
	 * Centres the menu in a 240 by 320 area; a width of 100 gives x = (240 - 100) >> 1 = 70.
	 */
	private void showMenu(String[] labels) {
		this.setWidgetVisible(21009, true);
		ListMenu menu = this.menu;
		boolean z = true;
		menu.setItems(labels, z, 0);
		this.menu.setBounds((240 - this.menu.width) >> 1, (320 - this.menu.height) >> 1, 0, 0);
	}

	/**
	 * Shows the list and its panel with the first entry's description, so the entries must not be
	 * empty; enabled entries get colour tag 13 and disabled ones tag 1.
	 */
	private void showSkillMenu(Entry[] entries) {
		this.showWidget(21012);
		this.showWidget(21014);
		this.setWidgetVisible(21013, true);
		this.actionPanel.resetList();
		this.actionPanel.addItem(entries[0].description);
		this.unitList.clearAll();
		UiWidget unit = this.unitList;
		int layout = 31697;
		unit.itemId = layout;
		String[] ss = new String[entries.length];
		for (int i = 0; i < ss.length; i++) {
			if (entries[i].enabled) {
				ss[i] = RichTextLayout.colorTag(13) + entries[i].title;
			} else {
				ss[i] = RichTextLayout.colorTag(1) + entries[i].title;
			}
			this.unitList.addItem(ss[i]);
		}
	}

	private void hideSkillMenu() {
		this.hideWidget(21012);
		this.hideWidget(21014);
		this.hideWidget(21013);
	}

	private void startAutoBattle() {
		autoBattle = true;
		autoRounds = 25;
		this.showEndMessage();
		BattleScreen self = this;
		self.hideWidget(21009);
		self.hideSkillMenu();
	}

	private void queueEvent(LevelConfig event) {
		this.pendingEvents.add(event);
	}

	/**
	 * A slot above 1 sends the turn. Slot 1 sends too when the character has no living pet.
	 * Otherwise the state returns to 0 and, outside auto battle, the matching command menu opens.
	 */
	private void setActiveSlot(byte slot) {
		if (slot > 1) {
			this.sendTurnAction();
			return;
		}
		this.activeSlot = slot;
		this.state = 0;
		if (this.activeSlot == 1 && !hasPetInSlot()) {
			this.sendTurnAction();
			return;
		} else {
			if (!autoBattle) {
				if (this.activeSlot == 0) {
					this.showMenu(menuOptions[0]);
				} else {
					this.showMenu(menuOptions[1]);
				}
			}
		}
	}

	/**
	 * True only when the pet slot beside the local character holds a unit with HP above 0.
	 */
	private boolean hasPetInSlot() {
		if (cursorSlot + 4 < 8 && units[0][cursorSlot + 4] != null) {
			if (units[0][cursorSlot + 4].hp <= 0) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Places units by slot: own units face direction 0 and slots 4-7 sit 50 pixels left of slots
	 * 0-3, while opponents face 2 and their slots 4-7 sit 50 pixels right. Own slot 5 lands at
	 * world(200) - 50, world(150).
	 */
	private void layoutUnits() {
		GameController.setToastVisible(false);
		for (byte i = 0; i < 8; i++) {
			if (this.units[0][i] != null) {
				this.units[0][i].direction = 0;
				this.units[0][i].restDirection = 0;
				int x = SceneMap.getInstance().toWorldX(attackerPositions[i % 4][0]);
				int y = SceneMap.getInstance().toWorldY(attackerPositions[i % 4][1]);
				this.units[0][i].setPosition(x - 50 * (i / 4), y);
			}
		}
		for (int i = 0; i < 8; i++) {
			if (this.units[1][i] != null) {
				this.units[1][i].direction = 2;
				this.units[1][i].restDirection = 2;
				int x = SceneMap.getInstance().toWorldX(defenderPositions[i % 4][0]);
				int y = SceneMap.getInstance().toWorldY(defenderPositions[i % 4][1]);
				this.units[1][i].setPosition(x + 50 * (i / 4), y);
			}
		}
		// When a turn replay is pending, the clocks and send guard are reset but the timer and
		// menu are left for after the replay.
		if (this.pendingSync) {
			this.idleMillis = 0;
			this.turnClock.startTime = System.currentTimeMillis();
			this.waitingInput = false;
			this.actionSent = false;
			this.waitClock.reset();
			return;
		}
		this.turnTimer = 30;
		this.idleMillis = 0;
		this.turnClock.startTime = System.currentTimeMillis();
		this.waitingInput = false;
		this.waitClock.reset();
		this.actionSent = false;
		BattleScreen self = this;
		boolean flag;
		// In auto battle the message box replaces the command menu; otherwise the character's menu
		// opens.
		if (autoBattle) {
			self.showEndMessage();
			self.hideWidget(21009);
			self.hideSkillMenu();
			flag = true;
		} else {
			flag = false;
		}
		if (!flag) {
			this.setActiveSlot((byte) 0);
		}
	}

	private void tickUnits() {
		for (int i = 0; i < 8; i++) {
			if (this.units[1][i] != null) {
				this.units[1][i].clearBuffs();
			}
		}
		for (int i = 0; i < 8; i++) {
			if (this.units[0][i] != null) {
				this.units[0][i].clearBuffs();
			}
		}
	}

	/**
	 * With apply true and battleOver set, takes the exit path for the result and returns true.
	 * With apply false it returns false, though with battleOver set it still calls resetPending
	 * and shows the toast.
	 */
	private boolean checkBattleEnd(boolean apply) {
		if (battleOver) {
			// Win: shows a notice, with the winner name when one is set, stores a positive reward
			// on the player if the local character is on the field, then closes the battle and
			// restores music.
			if (this.battleResult == 1) {
				if (apply) {
					tickUnits();
					leaveBattle();
					if (this.winnerName != null) {
						SceneManager.getInstance().showNotice(
								RichTextLayout.alignTag(2) + "Chiến đấu thắng lợi!"
										+ RichTextLayout.alignTag(0) + "ξ"
										+ this.winnerName);
					} else {
						SceneManager.getInstance()
								.showNotice(
										RichTextLayout.alignTag(2) + "Chiến đấu thắng lợi!"
												+ RichTextLayout.alignTag(0) + "ξ");
					}
					if (this.units[0][this.cursorSlot] != null) {
						if (this.rewardAmount > 0) {
							GameState.player.rewardValue = this.rewardAmount;
						}
					}
					this.abortBattle();
					GameController.getInstance().setPaused(false);
					SceneMap.getInstance().setRedraw(true);
					GameController.getInstance().playMusic(GameController.lastState);
					GameActor.focusedActor = null;
					return true;
				}
			} else if (this.battleResult == 0) {
				// Loss: clears the battle, closes this popup, clears the player's state and
				// recentres the map.
				if (apply) {
					tickUnits();
					GameController.getInstance().battle = null;
					resetUnits();
					SceneManager.getInstance();
					SceneManager.closePopup(this);
					GameState.player.clearState();
					SceneManager.getInstance().showNotice(
							RichTextLayout.alignTag(2) + "Chiến đấu thất bại!");
					this.leaveBattle();
					this.battleOver = false;
					GameController.getInstance().setPaused(false);
					SceneMap.getInstance().refreshCenter();
					return true;
				}
			} else if (this.battleResult == 2 && apply) {
				GameActor player;
				(player = GameState.player).posX = player.targetX;
				player.posY = player.targetY;
				player.tileX = SceneMap.pixelToTileX(player.targetX);
				player.tileY = SceneMap.pixelToTileY(player.targetY);
				SceneManager.getInstance();
				SceneManager.closeFirstOfKind(21);
				GameController.getInstance().battle = null;
				this.leaveBattle();
				GameController.getInstance().setPaused(false);
				SceneMap.getInstance().setRedraw(true);
				GameController.getInstance().playMusic(GameController.lastState);
				this.battleOver = false;
				GameController.getInstance().resetPending(false);
				GameController.setToastVisible(true);
				return true;
			}
			GameController.getInstance().resetPending(false);
			GameController.setToastVisible(true);
		}
		return false;
	}

	/**
	 * Each call starts at most one skill, so it has to be called again to play the next event. An
	 * event whose actor is missing or has no HP left is dropped and the next one is tried at once.
	 */
	public final void processEvents() {
			if (this.pendingEvents.size() > 0) {
				LevelConfig event = (LevelConfig) this.pendingEvents.get(0);
				if (this.units[event.side][event.slot] != null && this.units[event.side][event.slot].hp > 0) {
					this.actorRow = event.side;
					this.actorCol = event.slot;
					this.actorSide = event.targetSide;
					this.actorData = new byte[event.targets.length];
					for (int i = 0; i < event.targets.length; i++) {
						this.actorData[i] = event.targets[i];
					}
					try {
						this.units[event.side][event.slot].startSkill(event.action, event.result, event.targetSide, event.targets, event.skillId, event.effectId, event.specialFlags, event.effectFrames, event.values, event.message, event.hitCount, event.hitValues, event.typeFlags, event.extraValue, event.hitFlags,
								event.buffMask, event.buffParam, event.buffValue, event.extraPair, event.escaped, event.captured, event.healValues, event.statusFlags);
					} catch (Exception ex) {
					}
					this.pendingEvents.removeAt(0);
				} else {
					this.pendingEvents.removeAt(0);
					processEvents();
				}
				return;
			}

			// Once every action has played, the queued HP/MP changes are applied and the effects
			// whose flag is set are removed. The recursive call then reaches the end-of-turn
			// block, so the round counter goes up only once.
			if (this.actionQueue.size() > 0) {
				int i = 0;
				while (i < this.actionQueue.size()) {
					LevelConfig event = (LevelConfig) this.actionQueue.get(i);
					short[] ss = new short[] { event.effectId, };
					if (event.showsEffect) {
						units[event.targetSide][event.targetSlot].removeEffects(ss);
					}
					if (event.changeType == 0) {
						units[event.targetSide][event.targetSlot].addHp(event.amount);
					} else if (event.changeType == 1) {
						units[event.targetSide][event.targetSlot].addMp(event.amount);
					}
					i++;
				}
				actionQueue.clear();
				processEvents();
				return;
			} else {
				this.battleEnded = false;
				this.actionSent = false;
			}

			// Outside auto battle, and unless the battle is over, a new 30-second turn opens with
			// the character's menu.
			if (!this.battleOver && !autoBattle) {
				this.turnClock.startTime = System.currentTimeMillis();
				this.turnTimer = 30;
				this.setActiveSlot((byte) 0);
			}

			this.roundNumber++;
			this.idleMillis = 0;
			// In round 2, while the controller is loading, a hint is shown and the command menu
			// jumps to row 1 or 3.
			if (this.roundNumber == 2 && GameController.getInstance().isLoading) {
				if (this.formation == 4) {
					SceneManager.getInstance().showInfo("Kĩ năng Sử dụng tạo ra sát thương lớn.");
					this.mode = advanceState(this.mode, 2);
					this.stance = 1;
					this.menu.setSelectedIndex(this.stance);
				} else {
					this.mode = advanceState(this.mode, 2);
					this.stance = 3;
					this.menu.setSelectedIndex(this.stance);
				}
			}
	}

	/**
	 * Returns the slot to target in a row. A pointer position picks the unit whose 50 by 50 box,
	 * centred on x and rising 50 pixels above its position, contains the point. Without a hit and
	 * with cur -1, the first occupied slot is chosen. Otherwise codes 13 and 14 walk angleOrder[0]
	 * forward, 15 and 16 walk angleOrder[1] backward, and any other code walks angleOrder[1]
	 * forward. Opponents with no HP are skipped; own units are not.
	 */
	private int findTarget(int code, byte cur, byte row, int x, int y) {
		if (x > -1 || y > -1) {
			int py = y;
			int px = x;
			byte row2 = row;
			BattleScreen self = this;
			for (int i = 0; i < self.units[row2].length; i++) {
				if (self.units[row2][i] != null
						&& GraphicsUtil.isInsideRect(px, py, self.units[row2][i].posX - self.cameraPos[0] - 25, self.units[row2][i].posY - self.cameraPos[1] - 50, 50, 50) && !(row2 == 1 && self.units[row2][i].hp <= 0)) {
					cur = (byte) i;
					break;
				}
			}
			if (cur != -1) {
				return cur;
			}
		}
		if (cur == -1) {
			for (int i = 0; i < 8; i++) {
				if (units[row][i] != null) {
					if (row == 1 && units[row][i].hp <= 0) {
						continue;
					}
					return i;
				}
			}
		} else {
			// Example for the opponent row with cur 3: code 14 looks at slots 1, 0, 2 and 7 in
			// turn, while code 15 wraps from index -1 to 7 and tries slot 6 first. If no slot
			// qualifies, cur is returned unchanged.
			int col = (code == 13 || code == 14) ? 0 : 1;
			int step = (code == 16 || code == 15) ? -1 : 1;
			for (int i = 0; i < this.angleOrder[col].length; i++) {
				if (this.angleOrder[col][i] == cur) {
					for (int k = 0; k < 8; k++) {
						i+= step;
						byte slot = this.angleOrder[col][(i + 8) % 8];
						if (units[row][slot] != null) {
							if (row == 1 && units[row][slot].hp <= 0) {
								continue;
							}
							return slot;
						}
					}
				}
			}
		}
		return cur;
	}

	/**
	 * Sequences 2, 3, 5 and 6 switch the actor to state code 11 once they finish, sequence 4 holds
	 * its last frame, and any other animation keeps advancing.
	 */
	private static void updateUnitState(GameActor actor) {
		if (actor == null) {
			return;
		}
		if (actor.animation.isFinished()) {
			switch (actor.animation.sequence){
				case 2:
					actor.setStateCode((byte) 11);
					return;
				case 3:
					actor.setStateCode((byte) 11);
					return;
				case 5:
				case 6:
					actor.setStateCode((byte) 11);
					return;
			}
			if(actor.animation.sequence==4){
				return;
			}
		}
		actor.animation.advance();
	}

	/**
	 * Every state value returns true, so the result depends only on battleEnded.
	 */
	private boolean showBars() {
		if (this.battleEnded) {
			return false;
		}
		switch (this.state) {
		case 1:
		case 4:
		case 6:
		case 2:
		case 5:
		case 21:
		case 3:
			return true;
		default:
			return true;
		}
	}

	/**
	 * Opens the battle scene and parses the roster. Each side is a count followed by records of
	 * 1-based slot, type, id, a model short for types 2 and 3 (plus one more short for type 3),
	 * name and four stat ints. Records with a slot outside 0-7 are still read in full so the
	 * stream stays aligned, then dropped.
	 */
	public final void startBattle(NetPacket packet) {
		if (!GameController.getInstance().getPaused()) {
			SceneManager.getInstance();
			SceneManager.clearActive();
		}
		SceneManager.getInstance().showScene(20);
		if (((Object) Display.getDisplay(PGUPMidlet.getMidlet()).getCurrent()).equals(this.midletScreen)) {
			ActorState.showDisplayable((Displayable) this.midletScreen);
		}
		SceneManager.getInstance();
		if (SceneManager.getTopPopup() != null
				&& !SceneManager.getTopPopup().visible) {
			SceneManager.getInstance();
			SceneManager.getInstance();
			SceneManager.getTopPopup().setVisible(true);
		}
		GameController.getInstance().playMusic((byte) 8);
		GameController.getInstance().battle = null;
		GameController.getInstance().battle = this;
		this.battleEnded = false;
		Network.sendByteBool((byte) 2, true);
		this.cameraPos[0] = SceneMap.getInstance().getScrollX();
		this.cameraPos[1] = SceneMap.getInstance().getScrollY();
		this.side = packet.readByte();
		byte count = packet.readByte();
		for (byte i = 0; i < count; i++) {
			int pos = packet.readByte()-1;
			byte actorType = packet.readByte();
			short actorId = packet.readShort();
			short modelId = 0;
			if (actorType == 3 || actorType == 2) {
				modelId = packet.readShort();
				if (actorType == 3) {
					packet.readShort();
				}
			}
			String name = packet.readString();
			int hp = packet.readInt();
			int maxHp = packet.readInt();
			int mp = packet.readInt();
			int maxMp = packet.readInt();
			if (pos < 0 || pos >= this.units[0].length) {
				continue;
			}
			GameActor actor;
			(actor = new GameActor(actorType)).init(modelId, actorId, name);
			actor.loadNpcResource();
			actor.setStats(hp, maxHp, mp, maxMp);
			this.units[0][pos] = actor;
			if (actorType == 1 || actorType == 0) {
				// The local player's record gives the local character's slot and copies the
				// player's appearance. Other players take theirs from imageCache, keyed by the id
				// as a decimal string, when they are cached.
				if (actorId == GameState.player.id) {
					GameState.player.setStats(hp, maxHp, mp, maxMp);
					actor.type = 0;
					this.cursorSlot = (byte) pos;
					actor.classCode = GameState.player.classCode;
					actor.bodyType = GameState.player.bodyType;
					actor.subClass = GameState.player.subClass;
					actor.partA = GameState.player.partA;
					actor.partB = GameState.player.partB;
					actor.loadNpcResource();
				} else {
					GameActor known;
					if ((known = (GameActor) GameState.imageCache.get(new StringBuffer().append("").append(actorId).toString())) != null) {
						known.setStats(hp, maxHp, mp, maxMp);
						actor.classCode = known.classCode;
						actor.bodyType = known.bodyType;
						actor.subClass = known.subClass;
						actor.partA = known.partA;
						actor.partB = known.partB;
						actor.loadNpcResource();
					}
				}
			}
		}
		// A byte sits between the two rosters; the count is read inside a try, so if that read
		// fails the own-side count is reused.
		packet.readByte();
		try {
			count = packet.readByte();
		} catch (Exception ex) {
		}
		for (byte i = 0; i < count; i++) {
			int pos = packet.readByte()-1;
			byte actorType = packet.readByte();
			short actorId = packet.readShort();
			short modelId = 0;
			if (actorType == 3 || actorType == 2) {
				modelId = packet.readShort();
				if (actorType == 3) {
					packet.readShort();
				}
			}
			String name = packet.readString();
			int hp = packet.readInt();
			int maxHp = packet.readInt();
			int mp = packet.readInt();
			int maxMp = packet.readInt();
			if (pos < 0 || pos >= this.units[1].length) {
				continue;
			}
			GameActor actor;
			(actor = new GameActor(actorType)).init(modelId, actorId, name);
			actor.loadNpcResource();
			actor.setStats(hp, maxHp, mp, maxMp);
			this.units[1][pos] = actor;
			GameActor known;
			if (actorType == 1) {
				if ((known = (GameActor) GameState.imageCache.get(new StringBuffer().append("").append(actorId).toString())) != null) {
					known.setStats(hp, maxHp, mp, maxMp);
					actor.classCode = known.classCode;
					actor.bodyType = known.bodyType;
					actor.subClass = known.subClass;
					actor.partA = known.partA;
					actor.partB = known.partB;
					actor.loadNpcResource();
				}
			}
			this.units[1][pos].hidden = false;
		}
		packet.readByte();
		// The trailer gives pendingSync and the round number before units are laid out.
		this.pendingSync = packet.readBoolean();
		this.roundNumber = packet.readShort();
		SceneMap.getInstance().setBufferedMode(true);
		layoutUnits();
	}

	public final void setFormation(int f) {
		this.formation = f;
		if (this.formation == 5) {
			SceneManager.getInstance().showInfo("Tấn công quái làm giảm sinh mệnh,có thể nâng cao tỷ lệ bắt.");
		}
	}

	/**
	 * Reads team, slot and value. On the first call after a reset it clears the queues and queues
	 * one synthetic action-29 event from that slot on the team's side, using skill 4006 and the
	 * value; onPointer replays it through prepareTurn when pendingSync is set.
	 */
	public final void readCampaignState(NetPacket packet) {
		this.teamSide = packet.readByte();
		this.baseStat = packet.readByte();
		this.baseValue = packet.readShort();
		if (!this.initialized) {
			BattleScreen self = this;
			this.effects.clear();
			self.pendingEvents.clear();
			self.actionQueue.clear();
			self.battleResult = -1;
			for (int n = 0; n < 1; n++) {
				byte sideIndex = (byte) (this.teamSide == this.side ? 1 : 2);
				byte actorPos = self.baseStat;
				byte targetSide = (byte) (this.teamSide == this.side ? 1 : 2);
				byte[] targets = new byte[1];
				byte[] buffs = new byte[1];
				int[][] values = new int[2][1];
				boolean[] hitFlags = new boolean[1];
				boolean[] specialFlags = new boolean[1];
				int[] healValues = new int[1];
				for (byte t = 0; t < 1; t++) {
					targets[t] = self.baseStat;
				}
				boolean[] typeFlags = new boolean[10];
				boolean[][] statusFlags = new boolean[1][10];
				for (byte t = 0; t < 1; t++) {
					buffs[t] = 0;
					hitFlags[t] = false;
					specialFlags[t] = false;
					healValues[t] = 0;
					typeFlags[0] = true;
				}
				for (byte t = 0; t < 1; t++) {
					values[0][t] = self.baseValue;
				}
				short[][] effectFrames = new short[1][];
				for (byte t = 0; t < 1; t++) {
					effectFrames[t] = new short[1];
					for (byte f = 0; f < 1; f++) {
						effectFrames[t][f] = (short) self.baseStat;
					}
				}
				self.queueEvent(new LevelConfig(sideIndex, actorPos, (byte) 29, (byte) 1, targetSide, targets, (short) 4006, (short) 0, effectFrames, specialFlags, values, "", 0, typeFlags, hitFlags, null, 0, (byte) 0, (short) 0, (short) 0,
						null, false, false, healValues, statusFlags));
			}
			self.initialized = true;
		}
	}

	/**
	 * Parses the turn result: the over flag (with player stats when over), the result code, then
	 * the actions. Each action is the acting team, slot and action code, a buff mask for actions 2
	 * and 3, then result, target team and targets. Team bytes become 1 for this client's side and
	 * 2 for the other. The stat-change list is read last, and prepareTurn starts the replay.
	 */
	public final void readTurnResult(NetPacket packet) {
		BattleScreen self = this;
		this.effects.clear();
		this.pendingEvents.clear();
		this.actionQueue.clear();
		this.hideMenus();
		hideWidget(21009);
		hideSkillMenu();
		this.battleOver = packet.readBoolean();
		if (this.battleOver) {
			short hp = packet.readShort();
			short maxHp = packet.readShort();
			short mp = packet.readShort();
			short maxMp = packet.readShort();
			GameState.player.setStats(hp, maxHp, mp, maxMp);
		}
		this.battleResult = packet.readByte();
		byte count = packet.readByte();
		for (int i = 0; i < count; i++) {
			byte actingTeam;
			byte sideIndex = (byte) ((actingTeam = packet.readByte()) == side ? 1 : 2);
			byte actorPos = packet.readByte();
			byte action = packet.readByte();
			byte buffMask = 0;
			boolean captured = false;
			short buffValue = 0;
			short buffParam = 0;
			switch (action) {
			// Action 3 marks a capture and falls through to read the same buff mask as action 2:
			// bit 0 adds buffParam and bit 1 adds buffValue.
			case 3:
				captured = true;
			case 2:
				if (((buffMask = packet.readByte()) & 1) != 0) {
					buffParam = packet.readShort();
				}
				if ((buffMask & 2) != 0) {
					buffValue = packet.readShort();
				}
			}
			byte result = packet.readByte();
			byte targetSide = (byte) (packet.readByte() == side ? 1 : 2);
			byte targetCount;
			byte[] targets = new byte[targetCount = packet.readByte()];
			short[] hitMasks = new short[targetCount];
			int[][] values = new int[2][targetCount];
			boolean[] hitFlags = new boolean[targetCount];
			boolean[] specialFlags = new boolean[targetCount];
			int[] healValues = new int[targetCount];
			for (byte t = 0; t < targetCount; t++) {
				targets[t] = packet.readByte();
			}
			boolean[] typeFlags = new boolean[10];
			boolean[][] statusFlags = new boolean[targetCount][10];
			int[] extraPair = null;
			for (byte t = 0; t < targetCount; t++) {
				hitMasks[t] = packet.readShort();
				// Per-target mask: bits 0 and 1 clear set hitFlags, bit 2 sets specialFlags, and
				// bits 3-6 give the kind. Kind 7 or bit 8 adds an int to values[1], bit 7 adds
				// extraPair, kind 6 adds a heal int, and kinds 1, 3 and 4 set a status flag. Mask
				// 0x39 gives kind 7 with hitFlags false and one extra int.
				hitFlags[t] = (hitMasks[t] & 1) == 0 && (hitMasks[t] & 2) == 0;
				specialFlags[t] = (hitMasks[t] & 4) != 0;
				short kind;
				if ((kind = (short) (hitMasks[t] >> 3 & 0xf)) == 7 || (hitMasks[t] & 0x100) != 0) {
					values[1][t] = packet.readInt();
				}
				if ((hitMasks[t] & 0x80) != 0) {
					(extraPair = new int[2])[0] = packet.readInt();
					extraPair[1] = packet.readInt();
					typeFlags[9] = true;
				}
				if (kind == 6) {
					healValues[t] = packet.readInt();
				}
				if (kind == 1 || kind == 3 || kind == 4) {
					statusFlags[t][kind] = true;
				}
				typeFlags[kind] = true;
			}
			for (byte t = 0; t < targetCount; t++) {
				values[0][t] = packet.readInt();
			}
			int hitCount = 0;
			int extraValue = 0;
			int[] hitValues = null;
			if (typeFlags[2]) {
				// multi-hit: the first value is split into shifted parts
				hitCount = packet.readInt();
				// hitCount is kept between 0 and 32767, and forced to 0 when there are no targets.
				// Each hit is the first value shifted right by its index: 100 with 3 hits gives
				// 100, 50, 25, and a part that comes out as 0 is stored as -1.
				if (hitCount < 0 || targetCount <= 0) {
					hitCount = 0;
				} else if (hitCount > Short.MAX_VALUE) {
					hitCount = Short.MAX_VALUE;
				}
				hitValues = new int[hitCount];
				for (short h = 0; h < hitCount; h++) {
					if (h == 0) {
						hitValues[h] = (short) values[0][0];
					} else {
						hitValues[h] = (short) (values[0][0] >> h);
					}
					if (hitValues[h] == 0) {
						hitValues[h] = -1;
					}
				}
			} else if (typeFlags[5]) {
				extraValue = packet.readInt();
			} else {
				packet.readInt();
			}
			short skillId = packet.readShort();
			short effectId = packet.readShort();
			short[][] effectFrames = new short[targetCount][];
			for (byte t = 0; t < targetCount; t++) {
				byte frameCount = packet.readByte();
				effectFrames[t] = new short[frameCount];
				for (byte f = 0; f < frameCount; f++) {
					effectFrames[t][f] = packet.readShort();
				}
			}
			String message = "";
			boolean escaped = false;
			// Actions 2, 3 and 29 carry a message, action 5 gets a local escape message with
			// escaped set when result is 0, and action 4 only sets the actor's skill text and
			// queues no event.
			if (action == 2 || action == 3 || action == 29) {
				message = packet.readString();
			} else if (action == 5) {
				message = result == 0 ? "Chạy thành công" : "Chạy thất bại";
				escaped = result == 0;
			} else {
				if (action == 4) {
					if (actorPos >= 1 && actorPos <= this.units[sideIndex - 1].length && this.units[sideIndex - 1][actorPos - 1] != null) {
						this.units[sideIndex - 1][actorPos - 1].setSkillText(action, "");
					}
					continue;
				}
				byte summonCount;
				if (action == 7 && (summonCount = packet.readByte()) > 0) {
					for (int k = 0; k < summonCount; k++) {
						byte summonPos = packet.readByte();
						String summonName = packet.readString();
						packet.readShort();
						short summonModel = packet.readShort();
						int hp = packet.readInt();
						int maxHp = packet.readInt();
						int mp = packet.readInt();
						int maxMp = packet.readInt();
						// Summoned units use 1-based positions and are placed at the base point
						// for their side. They are wrapped in Position entries in effects, not put
						// in units.
						if (summonPos < 1 || summonPos > attackerPositions.length || summonPos > defenderPositions.length) {
							continue;
						}
						GameActor summoned;
						(summoned = new GameActor(actingTeam == side ? (byte) 3 : (byte) 2)).init(summonModel, (short) 0, summonName);
						summoned.setStats(hp, maxHp, mp, maxMp);
						if (actingTeam == side) {
							summoned.direction = 0;
							summoned.restDirection = 0;
							summoned.setPosition(SceneMap.getInstance().toWorldX(attackerPositions[summonPos - 1][0]), SceneMap.getInstance().toWorldY(attackerPositions[summonPos - 1][1]));
						} else {
							summoned.direction = 2;
							summoned.restDirection = 2;
							summoned.setPosition(SceneMap.getInstance().toWorldX(defenderPositions[summonPos - 1][0]), SceneMap.getInstance().toWorldY(defenderPositions[summonPos - 1][1]));
						}
						Position position = new Position(summoned, sideIndex, summonPos);
						effects.add(position);
					}
				}
			}
			queueEvent(new LevelConfig(sideIndex, actorPos, action, result, targetSide, targets, skillId, effectId, effectFrames, specialFlags, values, message, hitCount, typeFlags, hitFlags, hitValues, extraValue, buffMask, buffParam, buffValue, extraPair, escaped, captured, healValues, statusFlags));
		}
		NetPacket p2 = packet;
		BattleScreen m5 = self;
		byte changeCount = p2.readByte();
		for (int i = 0; i < changeCount; i++) {
			byte sideIndex = (byte) (p2.readByte() == m5.side ? 1 : 2);
			byte actorPos = p2.readByte();
			short effectId = p2.readShort();
			boolean showsEffect = p2.readBoolean();
			byte changeType = p2.readByte();
			short amount = p2.readShort();
			LevelConfig event = new LevelConfig(sideIndex, actorPos, effectId, amount, showsEffect, changeType);
			m5.actionQueue.add(event);
		}
		this.prepareTurn();
	}

	/**
	 * Marks the unit whose id matches in slots 0-3 of either row as ready, together with its pet
	 * slot if that slot is filled.
	 */
	public final void onNotify(NetPacket packet) {
		short actorId = packet.readShort();
		for (int i = 0; i < 4; i++) {
			if (this.units[0][i] != null && actorId == units[0][i].id) {
				this.readyFlags[0][i] = 1;
				if (this.units[0][i + 4] != null) {
					this.readyFlags[0][i + 4] = 1;
				}
				return;
			}
		}
		for (int i = 0; i < 4; i++) {
			if (this.units[1][i] != null && actorId == units[1][i].id) {
				this.readyFlags[1][i] = 1;
				if (this.units[1][i + 4] != null) {
					this.readyFlags[1][i + 4] = 1;
				}
				return;
			}
		}
		System.out.println("通知操作完成");
	}

	/**
	 * Empties both rows and the queues, sets state -1 and clears the result so a later battle
	 * starts clean.
	 */
	private void resetUnits() {
		this.cursorSlot = 0;
		this.state = -1;
		for (int i = 0; i < 8; i++) {
			if (this.units[0][i] != null) {
				this.units[0][i] = null;
			}
		}
		for (int i = 0; i < 8; i++) {
			if (this.units[1][i] != null) {
				this.units[1][i] = null;
			}
		}
		this.effects.clear();
		this.pendingEvents.clear();
		this.actionQueue.clear();
		this.battleOver = false;
		this.battleResult = -1;
	}

	private void leaveBattle() {
		if (this.battleId > 0) {
			GameController.getInstance();
			GameController.resetView();
			GameController.getInstance().moveToScene(this.battleId, this.mapX, this.mapY);
			return;
		}
		GameController.getInstance().enterBattle();
	}

	public final void setBattleInfo(short battleId, byte mapX, byte mapY) {
		this.battleId = battleId;
		this.mapX = mapX;
		this.mapY = mapY;
	}

	/**
	 * Writes one packet for both slots: a count byte (2 with a living pet, else 1), then for each
	 * slot the kind, side code, slot plus one and an extra value (skill short for 2, item long for
	 * 3, and for slot 0 only a summon long for 7). The pet part is written even when the count is
	 * 1.
	 */
	private void sendTurnAction() {
		NetPacket packet;
		if (actionSent) {
			return;
		}
		state = (byte) -1;
		waitingInput = true;
		waitClock.startTime = System.currentTimeMillis();
		actionSent = true;
		turnClock.reset();
		idleMillis = 0;
		turnTimer = 0;
		(packet = new NetPacket(10071)).writeByte((byte) (hasPetInSlot() ? 2 : 1));
		packet.writeByte(actionKinds[0]);
		packet.writeByte(targetCodes[0]);
		packet.writeByte((byte) (targetSlots[0] + 1));
		switch (actionKinds[0]) {
		case 2:
			packet.writeShort(hpValues[0]);
			break;
		case 3:
			packet.writeLong(ownerIds[0]);
			break;
		case 7:
			packet.writeLong(summonId);
			new StringBuffer().append("要召唤的宠物ID:   ").append(summonId).toString();
			break;
		default:
			break;
		}
		// remember this turn's choices so auto battle can repeat them
		switch (actionKinds[0]) {
			case 7:
			case 1:
			case 6:
			case 5:
			case 3:
				queuedKind[0] = 1;
				targetCodes[0] = sideCode(true);
				break;
			case 2:
				queuedKind[0] = actionKinds[0];
				queuedSub[0] = queuedSkillType[0];
				queuedValue[0] = hpValues[0];
				break;
			case 4:
				queuedKind[0] = 4;
				targetCodes[0] = sideCode(false);
				break;
			default:
				break;
		}
		// After sending, every skill in both lists is disabled until a later 10028 update sets the
		// enabled flags again.
		if (this.skillsBySlot != null && skillsBySlot[0] != null && skillsBySlot[0].length > 0) {
			for (int i = 0; i < skillsBySlot[0].length; i++) {
				skillsBySlot[0][i].enabled = false;
			}
		}
		packet.writeByte(actionKinds[1]);
		packet.writeByte(targetCodes[1]);
		packet.writeByte((byte) (targetSlots[1] + 1));
		switch (actionKinds[1]) {
		case 2:
			packet.writeShort(hpValues[1]);
			break;
		case 3:
			packet.writeLong(ownerIds[1]);
			break;
		default:
			break;
		}
		if (actionKinds[1] != 3 && actionKinds[1] != 5 && actionKinds[1] != 1) {
			if (actionKinds[1] == 2) {
				queuedKind[1] = 2;
				queuedSub[1] = queuedSkillType[1];
				queuedValue[1] = hpValues[1];
			} else if (actionKinds[1] == 4) {
				queuedKind[1] = 4;
				targetCodes[1] = sideCode(false);
			}
		} else {
			queuedKind[1] = 1;
			targetCodes[1] = sideCode(true);
		}
		Network.sendMessage(packet);
		if (this.skillsBySlot == null) {
			return;
		}
		if (this.skillsBySlot[1] == null || this.skillsBySlot[1].length <= 0) {
			return;
		}
		for (int i = 0; i < this.skillsBySlot[1].length; i++) {
			skillsBySlot[1][i].enabled = false;
		}
	}

	/**
	 * Returns false only for kind 4; tickTurn then keeps that kind and its side code and still
	 * picks a new target slot.
	 */
	private boolean canSubmit(int value) {
		if (actionKinds[value] == 4) {
			return false;
		} else if (actionKinds[value] == 1) {
			return true;
		} else if (actionKinds[value] == 2) {
			return true;
		}
		return true;
	}

	/**
	 * Auto turn: counts down the remaining rounds and ends auto battle at 0 with a fresh 30-second
	 * timer. Otherwise it replays the queued kinds, or falls back to kind 1 on the first living
	 * opponent, and sends.
	 */
	private void tickTurn(int x, int y) {
		if (!this.checkBattleEnd(false) && !this.actionSent) {
			if (!this.checkBattleEnd(true) && !GameController.gmFreeze) {
				autoRounds--;
			}
			if (autoRounds <= 0 && !GameController.gmFreeze) {
				this.completeAction();
				this.turnTimer = 30;
				this.turnClock.startTime = System.currentTimeMillis();
				return;
			}
			int py = y;
			int px = x;
			BattleScreen self = this;
			// Only kinds and side codes are replayed from the queue; targetSlots keep whatever the
			// last turn left in them.
			if (queuedKind[0] != -1) {
				self.actionKinds[0] = queuedKind[0];
				boolean selfTarget = false;
				if (self.actionKinds[0] == 2) {
					selfTarget = self.checkIdleState(0);
					self.hpValues[0] = queuedValue[0];
				}
				if (self.actionKinds[0] == 4 || selfTarget) {
					self.targetCodes[0] = self.sideCode(false);
				} else {
					self.targetCodes[0] = self.sideCode(true);
				}
				self.actionKinds[1] = queuedKind[1];
				boolean petSelfTarget = false;
				if (self.actionKinds[1] == 2) {
					petSelfTarget = self.checkIdleState(1);
					self.hpValues[1] = queuedValue[1];
				}
				if (self.actionKinds[1] == 4 || petSelfTarget) {
					self.targetCodes[1] = self.sideCode(false);
				} else {
					self.targetCodes[1] = self.sideCode(true);
				}
			} else {
				if (self.canSubmit(0)) {
					self.actionKinds[0] = 1;
					self.targetCodes[0] = self.sideCode(true);
				}
				self.targetSlots[0] = (byte) self.findTarget(14, (byte) -1, (byte) 1, px, py);
				if (self.canSubmit(1)) {
					self.actionKinds[1] = 1;
					self.targetCodes[1] = self.sideCode(true);
				}
				self.targetSlots[1] = (byte) self.findTarget(14, (byte) -1, (byte) 1, px, py);
			}
			self.sendTurnAction();
		}
	}

	/**
	 * side 1 gives opponent code 2, and any other side value gives 1; the own code is side itself.
	 */
	private byte sideCode(boolean enemy) {
		if (enemy) {
			return (byte) (this.side == 1 ? 2 : 1);
		} else {
			return this.side;
		}
	}

	/**
	 * Enters replay mode: clears ready marks and either starts the first event or, with none
	 * queued, lets processEvents apply changes and open the next round.
	 */
	private void prepareTurn() {
		this.waitingInput = false;
		this.waitClock.reset();
		this.battleEnded = true;
		for (int i = 0; i < this.readyFlags.length; i++) {
			for (int j = 0; j < 8; j++) {
				readyFlags[i][j] = 0;
			}
		}
		if (this.pendingEvents.size() <= 0) {
			this.processEvents();
			return;
		} else {
			LevelConfig event = (LevelConfig) this.pendingEvents.get(0);
			this.actorRow = event.side;
			this.actorCol = event.slot;
			this.actorSide = event.targetSide;
			this.actorData = new byte[event.targets.length];
			for (int i = 0; i < event.targets.length; i++) {
				this.actorData[i] = event.targets[i];
			}
			try {
				units[event.side][event.slot].startSkill(event.action, event.result, event.targetSide, event.targets, event.skillId, event.effectId, event.specialFlags, event.effectFrames, event.values, event.message, event.hitCount, event.hitValues, event.typeFlags, event.extraValue, event.hitFlags, event.buffMask,
						event.buffParam, event.buffValue, event.extraPair, event.escaped, event.captured, event.healValues, event.statusFlags);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.pendingEvents.removeAt(0);
		}
	}

	/**
	 * The acting unit is cursorSlot for the character or cursorSlot + 4 for the pet. A team escape
	 * uses side code 0.
	 */
	private void queueEscape(boolean wholeTeam) {
		actionKinds[activeSlot] = 5;
		targetCodes[activeSlot] = !wholeTeam ? this.sideCode(false) : (byte) 0;
		targetSlots[activeSlot] = (byte) (cursorSlot + (activeSlot << 2));
		this.setActiveSlot(++this.activeSlot);
	}

	/**
	 * Clears the controller's battle reference, empties this screen, closes its popup and
	 * recentres the map on the player's target point.
	 */
	private void abortBattle() {
		GameController.getInstance().battle = null;
		resetUnits();
		SceneManager.getInstance();
		SceneManager.closePopup(this);
		SceneMap.getInstance().centerOn(GameState.player.targetX, GameState.player.targetY);
	}
}
