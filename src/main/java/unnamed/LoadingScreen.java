/*
 * Plays an animation once, then shows three cells from an image sheet for a byte selection, plus a
 * label of those bytes, for five seconds. paint drives the whole sequence. While the timer is
 * unset it draws and advances the animation, and it starts the timer once the animation finishes.
 * After more than 5000 ms it resets the timer, destroys the label and nulls both instance and
 * animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen {

	public short imageId = 11;

	public static LoadingScreen instance;
	public ElapsedTimer timer = new ElapsedTimer();
	public SpriteImage frameImage = SpriteImage
			.acquire(new StringBuffer().append("/imgs/").append(this.imageId).toString());

	public Animation animation;

	private NumberLabel messageText;
	private byte[] selection;

	public static LoadingScreen getInstance() {
		if (instance == null) {
			instance = new LoadingScreen();
		}
		return instance;
	}

	public LoadingScreen() {
		this.animation = Animation.create(new StringBuffer().append("").append(this.imageId).toString());
	}

	/**
	 * Joins the byte values as decimal text, so {3,7,1} gives "371". It also restarts the
	 * animation and resets the timer, so paint starts again from the animation phase.
	 */
	public final void showResult(byte[] selection) {
		this.selection = selection;
		String message = "";
		for (int i = 0; i < selection.length; i++) {
			message = new StringBuffer().append(message).append(selection[i]).toString();
		}

		this.messageText = new NumberLabel(0, 0, 0, 131072, -1);
		this.messageText.setText(message);
		this.animation.setSequence(0);
		this.timer.reset();
	}

	public final void paint(Graphics g, int x, int y) {
		if (this.timer.isUnset()) {
			this.animation.setPosition(120, 160);
			this.animation.mirrored = false;
			this.animation.draw(g);
		} else if (this.selection != null) {
			for (int i = 0; i < 3; i++) {
				// Values are 1-based cells of a three-column sheet of 35x34 cells. Value 5 gives
				// col 1, row 1, so the source region starts at (35, 34). At least three entries
				// are needed.
				int col = (this.selection[i] - 1) % 3;
				int row = (this.selection[i] - 1) / 3;
				int w = 35;
				int h = 34;
				if (this.frameImage != null) {
					this.frameImage.drawRegion(g, col * w, row * h, w, h, x - (3 - i) * w / 2,
							126, 0, 0);
				}

				// x grows by 18 on each pass, so the label below is centred on the original x plus
				// 54.
				x += 18;
			}
		}
		if ((this.timer.isUnset()) && (this.animation.isFinished())) {
			this.timer.startTime = System.currentTimeMillis();
		}
		if (!this.timer.isUnset()) {
			if (this.timer.elapsedMillis() > 5000) {
				this.timer.reset();
				if (this.messageText != null) {
					this.messageText.destroy();
				}
				// Clearing instance makes the next getInstance build a fresh screen with a new
				// animation.
				instance = null;
				this.animation = null;
				return;
			}
			if (this.messageText != null) {
				this.messageText.setBounds(x - this.messageText.width / 2, 160, -1, -1);
				this.messageText.paint(g);
			}
		} else {
			this.animation.advance();
		}
	}
}
