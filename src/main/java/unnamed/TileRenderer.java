/*
 * Draws tiles and map cells into a buffer that wraps at its edges, so a scrolling view reuses
 * buffer space. drawTiles paints a tile range starting from its wrapped pixel position. drawLayer
 * walks the SceneMap's cell chain and paints the part of each cell that overlaps a rectangle,
 * split where it crosses the wrap edges. drawImageClipped copies a region of tileImage through a
 * clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileRenderer {
	public static byte tileStepX;
	public static byte tileStepY;
	int originX;
	int originY;
	SceneMap tileMap;
	boolean dirty;
	Image tileImage;
	Graphics target;
	int wrapWidth;
	int wrapHeight;
	int viewX;
	int viewY;
	int viewWidth;
	int viewHeight;

	void drawTiles(Graphics g, int startTileX, int startTileY, int endTileX, int endTileY) {
		// Tile indices map to buffer pixels modulo the wrap size. With tileStepX 16 and wrapWidth
		// 256, tile 20 starts at 320 % 256 = 64.
		int startPixelX = startTileX * tileStepX % this.wrapWidth;
		int startPixelY = startTileY * tileStepY % this.wrapHeight;

		int curY = startPixelY;
		for (int y = startTileY; y <= endTileY; y++) {
			int curX = startPixelX;
			for (int x = startTileX; x <= endTileX; x++) {
				this.tileMap.paintCell(g, curX, curY, y, x);
				curX += tileStepX;
				// One subtraction is enough while tileStepX is at most wrapWidth.
				if (curX >= this.wrapWidth)
					curX -= this.wrapWidth;
			}
			curY += tileStepY;
			if (curY >= this.wrapHeight)
				curY -= this.wrapHeight;
		}
	}

	public final void drawLayer(Graphics g, int startX, int startY, int endX, int endY, int dx, int dy) {
		if (this.tileMap.getMapData() == null)
			return;
		// Widens the area by one tile step, so cells reaching just past endX and endY are
		// included.
		endX += tileStepX;
		endY += tileStepY;

		int mapCellW = SceneMap.cellWidth;
		int mapCellH = SceneMap.cellHeight;
		// A zero or negative map cell size draws nothing.
		if ((mapCellH <= 0) || (mapCellW <= 0)) {
			return;
		}

		MapCell cell = this.tileMap.getNearest();
		while (cell != null) {
			int cellW = cell.getWidth();
			int cellH = cell.getHeight();
			int srcX = cell.posX;
			int srcY = cell.posY;

			// Ranges are half-open, so a cell that only touches the area's edge is skipped.
			if ((srcX + cellW > startX) && (srcX < endX) && (srcY + cellH > startY) && (srcY < endY)) {
				int cellRight = srcX + cellW;
				int cellBottom = srcY + cellH;
				int clipLeft = srcX < startX ? startX : srcX;
				int clipTop = srcY < startY ? startY : srcY;
				int clipRight = cellRight > endX ? endX : cellRight;
				int clipBottom = cellBottom > endY ? endY : cellBottom;
				int clipW = clipRight - clipLeft;
				int clipH = clipBottom - clipTop;
				int offX = clipLeft - srcX;
				int offY = clipTop - srcY;
				// Maps the clip rectangle into a dx by dy buffer. A right edge that wraps to a
				// smaller value means the span crosses the edge. With dx 240, clipLeft 200 and
				// clipRight 280, wrapRight is 40: a 40-wide piece is drawn at 200 and another
				// 40-wide piece at 0.
				int wrapLeft = clipLeft % dx;
				int wrapTop = clipTop % dy;
				int wrapRight = clipRight % dx;
				int wrapBottom = clipBottom % dy;
				// split the drawing where the clipped area wraps around the buffer edges
				if (wrapRight > wrapLeft) {
					if (wrapBottom > wrapTop) {
						cell.paintOriented(g, offX, offY, clipW, clipH, wrapLeft, wrapTop);
					} else {
						cell.paintOriented(g, offX, offY, clipW, clipH - wrapBottom, wrapLeft, wrapTop);
						cell.paintOriented(g, offX, offY + clipH - wrapBottom, clipW, wrapBottom, wrapLeft, 0);
					}
				} else if (wrapBottom > wrapTop) {
					cell.paintOriented(g, offX, offY, clipW - wrapRight, clipH, wrapLeft, wrapTop);
					cell.paintOriented(g, offX + clipW - wrapRight, offY, wrapRight, clipH, 0, wrapTop);
				} else {
					cell.paintOriented(g, offX, offY, clipW - wrapRight, clipH - wrapBottom, wrapLeft, wrapTop);
					cell.paintOriented(g, offX, offY + clipH - wrapBottom, clipW - wrapRight, wrapBottom, wrapLeft, 0);
					cell.paintOriented(g, offX + clipW - wrapRight, offY, wrapRight, clipH - wrapBottom, 0, wrapTop);
					cell.paintOriented(g, offX + clipW - wrapRight, offY + clipH - wrapBottom, wrapRight, wrapBottom, 0, 0);
				}
			}
			cell = (MapCell) cell.next;
		}
	}

	void drawImageClipped(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
		// The clip is set before the null check, so with no tileImage the method returns with this
		// clip still applied.
		g.setClip(destX, destY, width, height);
		if (this.tileImage == null)
			return;

		// Anchor 20 is TOP|LEFT. Shifting by the source offset puts image point (srcX, srcY) at
		// (destX, destY).
		g.drawImage(this.tileImage, destX - srcX, destY - srcY, 20);

		GraphicsUtil.resetClip(g);
	}
}
