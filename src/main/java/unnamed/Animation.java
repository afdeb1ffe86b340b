package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 2D animation player. Manages frame advancement and rendering of sprite animations.
 * Supports mirroring, palettes and per-frame timing.
 */
public final class Animation {
	/**
	 * Index into the loaded set; starts at 0, so setSequence(0) on a fresh player does not reset
	 * the frame.
	 */
	public int sequence;
	private int frame;
	private int frameTick = 1;
	public AnimationSet data;
	public int posX;
	public int posY;
	public boolean mirrored;
	public byte[] palette;

	/**
	 * Creates a new animation player for the given resource name.
	 */
	public static Animation create(String resourceName) {
		Animation a = new Animation();
		a.data = AnimationSet.getOrLoad(resourceName);
		return a;
	}

	/**
	 * Switches to a new animation sequence. Resets frame to 0 if the
	 * sequence changed. No-op if sequence is negative or unchanged.
	 */
	public final void setSequence(int seq) {
		if (seq > -1 && seq != sequence) {
			sequence = seq;
			reset();
		}
	}

	/**
	 * Measures all frames in the current sequence into a
	 * two-element array.
	 */
	public final short[] getDimensions() {
		int totalFrames = data.getFrameCount(sequence);
		short[] dims = new short[2];

		// Every frame is measured into the same array, so dims accumulates across the whole
		// sequence rather than holding one frame's size.
		for (int i = totalFrames - 1; i >= 0; i--) {
			data.measureFrame(dims, posX, posY, mirrored,
				palette == null ? (byte) 0 : palette[0], sequence, i);
		}
		return dims;
	}

	/**
	 * Resets the animation to its first frame.
	 */
	private void reset() {
		frameTick = 1;
		frame = 0;
	}

	/**
	 * Moves the animation to the specified position.
	 */
	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * Draws the current frame using the first palette entry only.
	 */
	public final void draw(Graphics g) {
		data.drawFrame(g, posX, posY, mirrored,
			palette == null ? (byte) 0 : palette[0], sequence, frame);
	}

	/**
	 * Draws the current frame with the full palette.
	 */
	public final void drawAll(Graphics g) {
		data.drawFrame(g, posX, posY, mirrored, palette, sequence, frame);
	}

	/**
	 * Advances the animation by one tick. Increments the frame counter
	 * and moves to the next frame when the tick duration expires.
	 * Resets to the first frame when the sequence ends.
	 */
	public final void advance() {
		if (data != null) {
			// frameTick counts from 1, so a frame with duration 3 is shown for three advance calls
			// before the frame index moves on.
			if (frameTick < data.getFrameDuration(sequence, frame)) {
				frameTick++;
			} else {
				frameTick = 1;
				frame++;
				// Wraps to frame 0, so a sequence loops forever; callers wanting one pass must
				// poll isFinished.
				if (frame >= data.getFrameCount(sequence)) {
					reset();
				}
			}
		}
	}

	/**
	 * Returns true when the animation has reached the end of its sequence.
	 */
	public final boolean isFinished() {
		// True only on the last tick of the last frame, e.g. 2 frames of duration 3 gives true at
		// frame 1 with frameTick 3; after the next advance it wraps and reads false again.
		return frame + 1 >= data.getFrameCount(sequence)
			&& frameTick + 1 > data.getFrameDuration(sequence, frame);
	}
}
