/*
 * Holds a frame's cell data for its owning animation set, plus a helper that grows a bounding box
 * over rectangles.
 */
package unnamed;

final class SpriteFrame {

    final AnimationSet owner;
    short[][] cells;
    short count;
    short flags;

    SpriteFrame(AnimationSet anim) {
        this.owner = anim;
    }

    // grows bounds {minX, minY, maxX, maxY} to include the given rectangle
    static void expandBounds(int[] bounds, int cx, int cy, int cw, int ch) {
        // Each edge only moves outward. For example, {0, 0, 10, 10} with a rectangle at (-2, 5) of
        // size 4 by 8 becomes {-2, 0, 10, 13}.
        if (cx < bounds[0]) {
            bounds[0] = cx;
        }
        if (cx + cw > bounds[2]) {
            bounds[2] = cx + cw;
        }
        if (cy < bounds[1]) {
            bounds[1] = cy;
        }
        if (cy + ch > bounds[3]) {
            bounds[3] = cy + ch;
        }
    }
}
