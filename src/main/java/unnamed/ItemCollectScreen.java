/*
 * Runs a timed item collection and draws its progress bar. Packet 10245 starts a run: it sets the
 * step count, takes the focused actor as target, sizes each bar step and arms a 10-call countdown.
 * Each onPointer call then acts as a tick: any input or a lost path to the target interrupts the
 * run and returns to scene 20. Otherwise every tenth quiet call adds one collected step. When the
 * count reaches the target amount, packet 10246 with the actor ID is sent and scene 20 is shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemCollectScreen extends Screen {
	public static ItemCollectScreen instance;
	private BackgroundView panel;
	private SpriteImage progressImage;
	private short perCollectAmount;
	private int barStep;
	private int tickCounter;
	private int collectedCount;
	private boolean collecting;
	private boolean interrupted;
	private GameActor target;

	public final void onEnter() {
		super.onEnter();
		this.panel = (BackgroundView) this.findWidget(76003);
		this.progressImage = SpriteImage.loadIconDefault(685);
	}

	public final void onPointer(int screenId, int type, int x, int y) {
		super.handleKey(type);
		super.onPointer(screenId, type, x, y);
		// Any input while collecting interrupts it
		if(type != 0 || x > -1 || y > -1) {
			if(this.collecting) {
				this.interrupted = true;
			}
		}

		if(this.target != null && GameState.player != null) {
			this.target.pathLength = GameState.player.findItemDistance(this.target.posX, this.target.posY, this.target.range);
			// A distance of -1 means the player can no longer reach the target's position within
			// its range.
			if(this.target.pathLength == -1) {
				this.interrupted = true;
			}
		}

		if(this.interrupted) {
			WalkerActor.focusedActor = null;
			SceneManager.getInstance().showNotice("Thu lượm bị trung đoạn.");
			SceneManager.getInstance().showScene(20);
		} else {
			if(this.collecting && !this.interrupted) {
				this.tickCounter--;
				// The counter restarts at 10, so with an amount of 3 collection finishes after 30
				// quiet calls.
				if(this.tickCounter <= 0) {
					this.tickCounter = 10;
					this.collectedCount = this.collectedCount >= this.perCollectAmount ? this.perCollectAmount : this.collectedCount + 1;
				}
			}

			// With an amount of 0 this is true at once, but the send below still needs the target
			// that only the start packet sets.
			boolean finished = this.collectedCount >= this.perCollectAmount;
			if(finished) {
				this.collecting = false;
			}

			if(finished && this.target != null) {
				WalkerActor.focusedActor = null;
				short actorId = this.target.actorId;
				NetPacket packet;
				(packet = new NetPacket(10246)).writeShort(actorId);
				Network.sendMessage(packet);
				SceneManager.getInstance().showScene(20);
			}

		}
	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);
		if(this.progressImage != null && this.panel != null) {
			// The bar width grows by barStep per step: an image 100 wide with amount 3 gives steps
			// of 33, so the full bar is 99 pixels.
			this.progressImage.drawRegion(graphics, 0, 0, this.barStep * this.collectedCount, 
					this.progressImage.getFrameHeight(), this.panel.posX + 2, this.panel.posY + 2, 20, 0);
		}
	}

	public final boolean onPacket(NetPacket packet) {
		switch(packet.opcode) {
		case 10245: {
			// The wire value is divided by 1000 and narrowed to short, so 5000 gives 5 steps.
			this.perCollectAmount = (short)(packet.readShort() / 1000);
			short actorId = packet.readShort();
			if(GameState.player != null && WalkerActor.focusedActor != null && WalkerActor.focusedActor.actorId == actorId) {
				if(SceneManager.isBattleOnPopup(21)) {
					SceneManager.getInstance().showScene(20);
				} else {
					this.target = WalkerActor.focusedActor;
					this.barStep = this.perCollectAmount > 0 ? this.progressImage.getFrameWidth() / this.perCollectAmount : 0;
					this.tickCounter = 10;
					this.collecting = true;
				}
			} else {
				SceneManager.getInstance().showNotice("Vật thu lượm không phù hợp,không thể thu lượm .");
				SceneManager.getInstance().showScene(20);
			}
		}
		// Case 10245 falls through here, so this method returns false even after handling that
		// packet.
		default:
			return false;
		}
	}

	public final void destroy() {
		super.destroy();
		instance = null;
		if(this.progressImage != null) {
			SpriteImage.release(this.progressImage.getName());
		}

		this.collecting = false;
		this.interrupted = false;
		this.perCollectAmount = 0;
		this.barStep = 0;
		this.tickCounter = 0;
		this.collectedCount = 0;
	}
}
