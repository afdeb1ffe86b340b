/*
 * A vertically scrolling list of UiWidget rows that paints only the rows in view and moves a
 * single selection by key or pointer. Scrolling is held as a pixel position, scrollOffset, plus
 * pixelOffset, the negative shift of a first row that is partly above the view top. sumItemHeights
 * and countVisibleItems turn between row indexes and pixel positions. updateScrollBar derives
 * pixelOffset from scrollOffset, so every path that moves scrollOffset should call it afterwards.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends ActionList {
	// Vertical shift of the first visible row relative to the view top
	private int pixelOffset;

	private GameCanvas(int x, int y, int width, int height) {
		super(0, 0, 0, -1);
		type = 12;
	}

	@Override
	public final void onLayout() {
		super.onLayout();
		rowHeight = font.getHeight();
	}

	@Override
	public final void paint(Graphics g) {
		super.paint(g);
		int itemCount = items.size();
		// When the top row is only partly shown, countVisibleItems counts it as the last row
		// reached, so one is subtracted. Example: heights 20,20,20 and scrollOffset 30 give 2,
		// pixelOffset -10, so row 1 is drawn first, 10 pixels above the top.
		int firstVisibleIndex = countVisibleItems(0, scrollOffset) + (pixelOffset < 0?-1:0);
		if (firstVisibleIndex < 0) {
			firstVisibleIndex = 0;
		}
		int drawX = posX + contentWidth;
		int baseDrawY = posY + contentHeight;
		int drawY = baseDrawY + getScrollLength();
		int clipX = drawX;
		int topShift = drawY;
		GraphicsUtil.setClip(g, drawX, baseDrawY + getScrollLength(), viewWidth, viewHeight);
		g.setColor(layer);
		g.setFont(font);
		UiWidget rowWidget = null;
		// Rows stack downward by their own heights until the view height is passed or the rows run
		// out.
		for (int drawYOffset = 0; drawYOffset <= viewHeight && firstVisibleIndex < itemCount; drawYOffset += rowWidget.height, firstVisibleIndex++) {
			rowWidget = getItem(firstVisibleIndex);
			if (rowWidget == null) {
				continue;
			}
			rowWidget.setFocusGroup(focusGroup);
			if (itemCount != 0 && selected && firstVisibleIndex == selectedIndex) {
				if (clickGroup > -1) {
					if (clickGroup == 14926151) {
						drawFrame(g, drawX, drawY + drawYOffset + pixelOffset, viewWidth, rowWidget.height, 10578217);
					}
				} else {
					paintFocus(g, viewWidth, rowWidget.height);
				}
				rowWidget.setSelected(true);
				// pageCount keeps the screen y of the selected row as it was last painted.
				pageCount = drawY + drawYOffset + pixelOffset;
			} else {
				rowWidget.setSelected(false);
			}
			int rowX = drawX + visibleItemLimit;
			int rowY = drawY + drawYOffset + pixelOffset;
			rowWidget.setBounds(rowX, rowY, 0, 0);
			int paintHeight = rowWidget.height;
			int paintTopShift = 0;
			// A row crossing the bottom edge is cut to the height left in the view. A row starting
			// above the top has its hidden part skipped through paintTopShift. With pixelOffset
			// -10, a 20-pixel row paints its lower 10 pixels.
			if (drawYOffset + rowWidget.height > viewHeight) {
				paintHeight = viewHeight - pixelOffset - drawYOffset;
			} else if (drawY + drawYOffset + pixelOffset < topShift) {
				int shift = drawY + drawYOffset + pixelOffset;
				paintHeight -= topShift - shift;
				paintTopShift = topShift - shift;
			}
			rowWidget.paintContent(g, paintTopShift, paintHeight);
		}
		GraphicsUtil.resetClipToScreen(g);
		// The scroll bar is drawn after the clip reset, so it is not limited to the list area.
		if (isScrollable() && itemCount > 0) {
			scrollBar.setBounds(clipX, topShift, 0, 0);
			scrollBar.paint(g);
		}
	}

	@Override
	public final void onBoundsChanged(int keyStatus, int keyCode, int px, int py) {
		pointer: {
			if (GraphicsUtil.isInsideRect(px, py, posX + contentWidth, posY + contentHeight + getScrollLength(), viewWidth, viewHeight)) {
				if (!handlePointer(px, py)) {
					// The pointer y is turned into a content position, and countVisibleItems minus
					// one gives the row under it. That result is -1 when the position is at or
					// above 0 or past the last row.
					int contentY = py - (posY + contentHeight + getScrollLength());
					int hitIndex = -1;
					if (contentY < viewHeight) {
						int targetScroll = contentY + scrollOffset;
						int targetVisible = countVisibleItems(0, targetScroll);
						int hitRow = targetVisible - 1;
						if (hitRow == hitIndex) {
							// No row under the pointer: skip selection, keys are still handled
							break pointer;
						}
						hitRow = hitRow < 0? 0 : hitRow >= items.size()? items.size() - 1 : hitRow;
						hitIndex = hitRow;
						// A tap on the partly hidden top row scrolls up by that row's height. A
						// tap on a row whose bottom passes the view bottom scrolls just far enough
						// to line the two up.
						if (countVisibleItems(0, scrollOffset) == hitRow + 1) {
							scrollOffset -= getItem(hitRow).height;
							if (scrollOffset < 0) {
								scrollOffset = 0;
							}
							pixelOffset = 0;
							updateScrollBar();
						} else if (sumItemHeights(0, hitRow + 1) - scrollOffset >= viewHeight) {
							scrollOffset = scrollOffset + (sumItemHeights(0, hitRow + 1) - scrollOffset - viewHeight);
							int offsetBeforeMove = sumItemHeights(0, countVisibleItems(0, scrollOffset) - 1);
							pixelOffset = -(scrollOffset - offsetBeforeMove);
							updateScrollBar();
						}
					}
					// A second tap on the selected row flashes it for 10 ticks and activates it. A
					// LabelIconItem gets the pointer itself, and other rows raise event 1. A tap
					// on another row only selects it and raises event 21.
					if (selected && listener != null && hitIndex != -1 && hitIndex == selectedIndex) {
						UiWidget selectedItem = getItem(selectedIndex);
						if (selectedItem != null) {
							selectedItem.resetFlash();
							selectedItem.setFlashTicks(10);
							if (selectedItem instanceof LabelIconItem) {
								selectedItem.setListener(listener);
								selectedItem.onBoundsChanged(0, 0, px, py);
							} else {
								listener.onEvent(1, this);
							}
						}
					} else if (hitIndex != -1 && selectedIndex != hitIndex) {
						selectedIndex = hitIndex;
						if ((hitIndex != -1) && (listener != null)) {
							listener.onEvent(21, this);
						}
					}
				}
			} else {
				handlePointer(px, py);
			}
		}
		if (items.size() > 0) {
			switch (keyCode) {
				case 13:
					selectPrevious();
					break;
				case 14:
					selectNext();
					break;
				case 15:
					if (listener != null) {
						listener.onEvent(6, this);
					}
					break;
				case 16:
					if (listener != null) {
						listener.onEvent(7, this);
					}
					break;
			}
			if ((keyCode == 17) && (listener != null)) {
				listener.onEvent(1, this);
			}
			// Number keys 1..10 pick a row directly
			if ((keyCode >= 1) && (keyCode <= 10) && this.scrollEnabled) {
				setSelectedIndex(keyCode - 1);
				if (listener != null) {
					listener.onEvent(1, this);
				}
			}
		}
	}

	public final void resetSelection() {
		selectedIndex = 0;
		scrollOffset = 0;
		pixelOffset = 0;
	}

	public final void destroy() {
		super.destroy();
		clearItems();
	}

	public final void selectPrevious() {
		int itemCount = items.size();
		selectedIndex--;
		// Stepping back from the first row wraps to the last row and scrolls to the bottom.
		// contentHeight2 minus viewHeight is clamped at 0 when all rows fit. This wrap path raises
		// no event 21.
		if (selectedIndex < 0) {
			selectedIndex = itemCount - 1;
			scrollOffset = contentHeight2 - viewHeight;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}
			updateScrollBar();
		} else {
			if (countVisibleItems(0, scrollOffset) == selectedIndex + 1) {
				scrollOffset -= getItem(selectedIndex).height;
				pixelOffset = 0;
				updateScrollBar();
			}
			if (scrollOffset <= 0) {
				scrollOffset = 0;
				pixelOffset = 0;
			}
			if (listener != null) {
				listener.onEvent(21, this);
			}
		}
	}

	public final void updateScrollBar() {
		if (isScrollable()) {
			scrollBar.setLengths(contentHeight2, viewHeight);
			// Example: heights 20,20,20 and scrollOffset 30 give 2 visible rows and a sum of 20
			// over the first row, so pixelOffset is -10.
			int visibleCount = countVisibleItems(0, scrollOffset);
			int limitHeight = sumItemHeights(0, visibleCount - 1);
			pixelOffset = -(scrollOffset - limitHeight);
			scrollBar.updateArrowFlags(1, scrollOffset);
		}
	}

	public final void selectNext() {
		int itemCount = items.size();
		selectedIndex++;
		// Moving past the last row returns to index 0 at the top, and then the usual scroll check
		// runs.
		if (selectedIndex == itemCount) {
			resetSelection();
			updateScrollBar();
		}
		int selectedHeight = sumItemHeights(0, selectedIndex + 1);
		// The selected row's bottom is kept inside the view. With 20-pixel rows, viewHeight 50 and
		// index 2, the bottom is 60, so scrollOffset becomes 10.
		if (selectedHeight - scrollOffset >= viewHeight) {
			scrollOffset = scrollOffset + (selectedHeight - scrollOffset - viewHeight);
			updateScrollBar();
		}
		if (listener != null) {
			listener.onEvent(21, this);
		}
	}

	public final void addItem(UiWidget item) {
		items.add(item);
		// contentHeight2 is the running total of row heights, used by the scroll bar and by the
		// wrap to the last row.
		contentHeight2 += item.height;
		updateScrollBar();
	}

	public final void clearItems() {
		for (int i = 0; i < items.size(); i++) {
			UiWidget item = (UiWidget) items.get(i);
			item.destroy();
		}
		items.clear();
		resetSelection();
		resetContentHeight();
	}

	/**
	 * Adds the heights of the first index rows and stops early at the end of the list. An index of
	 * 0 or less gives 0.
	 */
	private int sumItemHeights(int contentScroll, int index) {
		int sum = 0;
		for (int i = 0; i < index; i++) {
			if (i >= items.size()) {
				return sum;
			}
			UiWidget item = (UiWidget) items.get(i);
			sum += item.height;
		}
		return sum;
	}

	/**
	 * Counts rows from the top until their total height reaches limitHeight. An exact match stops
	 * there. A limit of 0 or less, or one beyond all rows, gives 0. Example: heights 20,20 with
	 * limit 30 give 2, and limit 40 also gives 2.
	 */
	private int countVisibleItems(int scrollY, int limitHeight) {
		int index = 0;
		int visibleCount = 0;
		if (limitHeight <= 0) {
			return 0;
		}
		int accumulated = 0;
		while (accumulated <= limitHeight) {
			if (index >= items.size()) {
				return 0;
			}
			UiWidget item = (UiWidget) items.get(index);
			accumulated += item.height;
			index++;
			visibleCount++;
			if (accumulated == limitHeight) {
				break;
			}
		}
		return visibleCount;
	}

	public final UiWidget getItem(int index) {
		if ((index >= 0) && (index < items.size())) {
			return (UiWidget) items.get(index);
		}
		return null;
	}

	public final void moveSelection(int index, int step) {
		selectedIndex %= items.size();
	}

	public static UiWidget read(int x, byte y, DataInputStream stream) throws IOException {
		GameCanvas canvas = new GameCanvas(0, 0, 0, -1);
		UiWidget.readFromStream(canvas, x, y, stream);
		// The extra int after the shared widget fields is clickGroup, and onLayout then sets
		// rowHeight from the font.
		canvas.clickGroup = stream.readInt();
		canvas.onLayout();
		return canvas;
	}
}
