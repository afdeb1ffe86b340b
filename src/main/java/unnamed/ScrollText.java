package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Horizontally scrolling rich text banner. Animates text sliding
 * from right to left at a fixed speed. Supports repeating or
 * one-shot scrolling with a pass counter.
 */
public final class ScrollText extends UiWidget {
	private RichTextLayout text;
	private int scrollOffset;
	private long lastScrollTime;
	public boolean scrolling = false;
	private int repeatCount = 1;
	private int passCount = 0;
	private int textWidth;

	public ScrollText(int x, int y, int width, int height) {
		super(x, y, 0, -1);
		super.type = 11;
	}

	/**
	 * Begins scrolling the given text string.
	 * @param repeatTimes Number of times to repeat, or -1 for infinite.
	 */
	public final void start(String val, int repeatTimes) {
		// Restarting resets both the offset and the pass count, so a new text always starts from
		// the right edge.
		scrollOffset = 0;
		repeatCount = repeatTimes;
		passCount = 0;
		scrolling = true;

		if (text == null) {
			text = new RichTextLayout();
		}
		text.setText(val, -1, true);
		textWidth = text.measureTextWidth();
	}

	public final void destroy() {
		super.destroy();
		if (text != null) {
			text.release();
			scrolling = false;
			text = null;
		}
	}

	public final void stop() {
		if (text != null) {
			text.release();
			scrolling = false;
			text = null;
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
		if (!scrolling) return;

		// Centres the text vertically: (height - fontHeight) / 2.
		int textY = posY + (height - font.getHeight() >> 1);
		int drawX = posX + width - scrollOffset;

		GraphicsUtil.setClip(g, posX, posY, width, height);
		text.draw(g, drawX, textY, -1, itemId);

		// Reset when fully off screen
		if (drawX + textWidth < posX) {
			scrollOffset = 0;
			passCount++;
			if (passCount >= repeatCount && repeatCount != -1) {
				scrolling = false;
			}
		}

		// Animate scroll at 30ms intervals, advancing 4px per frame
		long elapsed = System.currentTimeMillis() - lastScrollTime;
		if (elapsed >= 30 && scrolling) {
			scrollOffset += 4;
			// Carries the overshoot forward so the average stays near 4 px per 30 ms, e.g. 40 ms
			// elapsed sets the next baseline 10 ms earlier.
			lastScrollTime = System.currentTimeMillis() - (elapsed % 30);
		}

		// The clip is restored even when painting stops scrolling, so later widgets draw
		// unclipped.
		GraphicsUtil.resetClipToScreen(g);
	}
}
