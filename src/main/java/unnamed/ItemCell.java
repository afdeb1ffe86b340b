/*
 * A single widget row split into side-by-side text columns, each a RichTextLayout clipped to its
 * own width. read builds it from a stream: two "_"-separated strings give the column texts and the
 * extra column widths, and setColumns lays them out. Painting clips each column, so text wider
 * than its column is cut. Key 17 or a tap inside raises event 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ItemCell extends UiWidget {
	private RichTextLayout[] cells;
	private int[] cellWidths;
	private String[] cellTexts;

	public ItemCell(int x, int y, int width, int height) {
		super(x, 0, 0, height);
		type = 3;
	}

	@Override
	public final void onLayout() {
	}

	public final void setColumns(String[] texts, int[] widths) {
		int rowGap = 0;
		// Every column but the last gets an equal share plus its extra width from widths. The last
		// column takes whatever is left. Example: width 120, three texts and widths {10,-10} give
		// 50, 30 and 40.
		int columnWidth = width / texts.length;
		cells = new RichTextLayout[texts.length];
		cellWidths = new int[cells.length];
		for (int i = 0; i < cells.length; i++) {
			if (i < cells.length - 1) {
				if ((widths != null) && (i < widths.length)) {
					cellWidths[i] = widths[i];
				}
				cellWidths[i] += columnWidth;
				rowGap += cellWidths[i];
			} else {
				// The last column takes the remaining width
				cellWidths[i] = width - rowGap;
			}
			cells[i] = RichTextLayout.createWithOptions(texts[i], -1, true);
			// Each layout is told how far its text overflows the column before its width is
			// narrowed.
			cells[i].startAnimation(cells[i].getWidth() - cellWidths[i]);
			cells[i].setWidth(cellWidths[i]);
		}
		if (texts != null) {
			height = font.getHeight();
		}
	}

	@Override
	public final void paintContent(Graphics g, int offset, int clipHeight) {
		paintFocus(g, width, height);
		int screenX = this.posX;
		int screenY = this.posY;
		int groupId = -1;
		// The focus group goes to the cell text only while this row is selected.
		if (selected && (focusGroup != -1)) {
			groupId = focusGroup;
		}
		// A clip height of 0 or less means the full row, which is how paint calls it.
		if (clipHeight <= 0) {
			clipHeight = height;
		}
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] != null) {
				// The clip starts offset pixels down while the text is still drawn at posY, so the
				// top offset pixels stay hidden.
				GraphicsUtil.setClip(g, screenX, screenY + offset, cellWidths[i], clipHeight);
				cells[i].draw(g, screenX, screenY, itemId, groupId);
				screenX += cellWidths[i];
				GraphicsUtil.resetClipToScreen(g);
			}
		}
		paintFlash(g, this.posX, this.posY, width, clipHeight);
	}

	@Override
	public final void paint(Graphics g) {
		paintContent(g, 0, -1);
	}

	@Override
	public final void onBoundsChanged(int keyStatus, int keyCode, int px, int py) {
		if ((keyCode == 17) || containsPoint(px, py)) {
			if (listener != null) {
				listener.onEvent(0, this);
			}
		}
	}

	@Override
	public final void destroy() {
		super.destroy();
		if (cells != null) {
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] != null) {
					cells[i].release();
					cells[i] = null;
				}
			}
		}
		cellWidths = null;
		cellTexts = null;
	}

	public static UiWidget read(int x, byte y, DataInputStream stream) throws IOException {
		ItemCell itemCell = new ItemCell(0, 0, 0, -1);
		UiWidget.readFromStream(itemCell, x, y, stream);
		String labelRaw = stream.readUTF();
		String widthsRaw = stream.readUTF();
		String[] labels = GraphicsUtil.splitString(labelRaw, "_");
		String[] widthTokens = GraphicsUtil.splitString(widthsRaw, "_");
		int[] widths = new int[widthTokens.length];
		for (int i = 0; i < widths.length; i++) {
			// A width token that is not a decimal integer makes parseInt throw
			// NumberFormatException.
			widths[i] = Integer.parseInt(widthTokens[i]);
		}
		itemCell.setColumns(labels, widths);
		return itemCell;
	}
}
