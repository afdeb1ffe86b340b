/*
 * A scrollable list widget, built from a binary view description, that draws one row per item with
 * optional check boxes, icons and right-aligned subtitles. When flag 0x10000 is set the items are
 * RichTextLayout entries; otherwise they are plain strings. readView reads the base widget fields,
 * the underscore-separated items and subtitles, the highlight colour and the style flags, then
 * calls onLayout to derive rowHeight and visibleRows from the font. selectPrevious, selectNext and
 * onBoundsChanged move selectedIndex and keep scrollOffset (pixels) and pixelOffset in step, so
 * paint can find the first visible row. items, icons, colors and subtitles are parallel lists
 * indexed by row.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ListBox extends ActionList {
	/**
	 * One sprite per row, drawn centred inside that row's check box.
	 */
	private ObjectList icons;
	/**
	 * Fill colours for the check boxes, kept as strings and parsed with Integer.parseInt in paint.
	 */
	private ObjectList colors;
	private ObjectList subtitles;
	/**
	 * Set only by onToggle; once set, each row reserves checkboxSize + 2 px before its text.
	 */
	private boolean hasCheckbox;
	/**
	 * Horizontal shift added to plain-string text, chosen by applyLayout to suit layoutMode.
	 */
	private int textOffset;
	/**
	 * Graphics anchor passed to the string drawing calls: 17 is HCENTER|TOP, 20 is LEFT|TOP, 24 is
	 * RIGHT|TOP, and 0 means no anchor was chosen.
	 */
	private int layoutMode;
	// Negative pixel shift used when the last visible row is only partly shown
	private int pixelOffset;

	private int checkboxSize = 18;

	/**
	 * visibleItemLimit serves as the left and right inset of row content; it starts at 0 and
	 * applyLayout raises it to 5 for left alignment.
	 */
	private ListBox(int x, int y, int w, int h) {
		super(0, 0, 0, -1);
		icons = new ObjectList();
		colors = new ObjectList();
		type = 4;
		subtitles = new ObjectList();
		visibleItemLimit = 0;
	}

	/**
	 * visibleRows rounds down, so with height 100 and an 18 px font there are 5 whole rows.
	 * Navigation divides by rowHeight, so this must run first.
	 */
	public final void onLayout() {
		super.onLayout();
		rowHeight = font.getHeight();
		visibleRows = this.height / rowHeight;
		applyLayout(flagsToFontStyle(this.flags));
	}

	public final void addSubtitle(String subtitle) {
		subtitles.add(subtitle);
	}

	/**
	 * A null or empty array just clears the subtitles.
	 */
	public final void setSubtitles(String[] subtitles) {
		this.subtitles.clear();
		if (subtitles != null && subtitles.length > 0) {
			for (int i = 0; i < subtitles.length; i++)
				this.subtitles.add(subtitles[i]);
		}
	}

	/**
	 * value must hold a decimal integer when the check box is shown, because paint parses it and
	 * Integer.parseInt throws NumberFormatException otherwise.
	 */
	public final void setLabelAndValue(String label, String value) {
		SpriteImage icon = SpriteImage.acquire(label);
		icons.add(icon);
		colors.add(value);
	}

	public final void resetScroll() {
		selectedIndex = 0;
		scrollOffset = 0;
		pixelOffset = 0;
	}

	/**
	 * Bit 0x10000 (65536) marks a rich-text list; addText clears it and readView sets it.
	 */
	private boolean isSelectable() {
		return (flags & 0x10000) != 0;
	}

	/**
	 * With true the selected entry's animation is reset; with false it is started with the
	 * overflow width. Example: width 120, check box 18, inset 5 gives 120 - 20 - 10 = 90 px, so a
	 * 130 px entry gets 40.
	 */
	private void adjustSelected(boolean adjust) {
		if (selectedIndex >= 0 && selectedIndex < items.size() && isSelectable()) {
			RichTextLayout entry = (RichTextLayout) items.get(selectedIndex);
			if (adjust) {
				entry.resetAnimation();
			} else {
				int textWidth = entry.getWidth();
				int availableWidth = this.width - (hasCheckbox ? checkboxSize + 2 : 0) - (visibleItemLimit << 1);
				entry.startAnimation(textWidth - availableWidth);
			}
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
		int color = 0;
		int itemCount = items.size();
		int i = 0;
		int x = this.posX + this.contentWidth;
		int startY = this.posY + this.contentHeight + getScrollLength();
		int x0 = x;
		int y0 = startY;
		// A negative pixelOffset means the rows are shifted up, so drawing starts one row earlier.
		// Example: scrollOffset 36 and rowHeight 18 give row 2, or row 1 when pixelOffset is
		// negative.
		int physicalIndex = (scrollOffset / rowHeight) + ((pixelOffset < 0) ? -1 : 0);
		if (physicalIndex < 0)
			physicalIndex = 0;
		GraphicsUtil.setClip(g, x, startY, width, height);
		g.setColor(layer);
		g.setFont(font);
		SpriteImage icon = null;
		RichTextLayout entry = null;

		// i counts the pixels used so far. The loop stops once the widget height is passed or the
		// items run out.
		for (i = 0; i <= this.height && physicalIndex < itemCount; physicalIndex++) {
			color = layer;
			if (itemCount != 0 && selected && physicalIndex == selectedIndex) {
				if (clickGroup > -1) {
					// This one clickGroup value draws a frame instead of a solid fill.
					if (clickGroup == 0xE3C147)
						drawFrame(g, x, startY + pixelOffset, width, rowHeight, 10578217);
					else {
						g.setColor(clickGroup);
						g.fillRect(x, startY + pixelOffset, width, rowHeight);
					}
				}
				if (focusGroup > -1)
					color = focusGroup;
			}

			int textX = x + visibleItemLimit;

			if (hasCheckbox) {
				int colorValue = 0;
				if (colors.size() > 0 && physicalIndex < colors.size()) {
					colorValue = Integer.parseInt((String) colors.get(physicalIndex));
				}

				// Centres the box vertically: a 24 px row and an 18 px box leave a 3 px gap above.
				int boxY = startY + (rowHeight - checkboxSize) / 2 + pixelOffset;

				// Dark frame on the left, top and right; the bottom edge is drawn lighter below
				g.setColor(6510646);
				g.fillRect(textX, boxY + 1, 1, checkboxSize - 2);
				g.fillRect(textX + 1, boxY, checkboxSize - 2, 1);
				g.fillRect(textX + checkboxSize - 1, boxY + 1, 1, checkboxSize - 2);

				// A value of zero or less, including a row with no colour entry, falls back to the
				// default fill.
				if (colorValue > 0) {
					g.setColor(colorValue);
				} else {
					g.setColor(11181679);
				}

				g.fillRect(textX + 1, boxY + 1, checkboxSize - 2, checkboxSize - 2);

				g.setColor(15987934);
				g.fillRect(textX + 1, boxY + checkboxSize - 1, checkboxSize - 2, 1);

				if (icons.size() > 0 && physicalIndex < icons.size()) {
					icon = (SpriteImage) icons.get(physicalIndex);
					if (icon != null) {
						icon.draw(g, x + visibleItemLimit + (checkboxSize - icon.getFrameWidth()) / 2, startY
								+ (rowHeight - icon.getFrameHeight()) / 2 + pixelOffset);
					}
				}
				// The text starts after the box plus a 2 px gap.
				textX += checkboxSize + 2;
			}

			if (isSelectable()) {
				entry = (RichTextLayout) items.get(physicalIndex);
				color = focusGroup;
				if (entry != null) {
					int clipX = g.getClipX();
					int clipY = g.getClipY();
					int clipW = g.getClipWidth();
					int clipH = g.getClipHeight();
					int visibleHeight = rowHeight;

					int startOffset = 0;
					// A bottom row that passes the widget height is cut to what fits. A row that
					// starts above the top edge y0 is cropped from its top by startOffset.
					if (i + rowHeight > this.height) {
						visibleHeight = this.height - pixelOffset - i;
					} else if (startY + i + pixelOffset < y0) {
						visibleHeight = rowHeight - (y0 - (startY + i + pixelOffset));
						startOffset = y0 - (startY + i + pixelOffset);
					}

					int clipWidth = width - (hasCheckbox ? checkboxSize + (visibleItemLimit - 1 << 1) : visibleItemLimit - 1 << 1);
					GraphicsUtil.setClip(g, textX, startY + startOffset + pixelOffset, clipWidth,
							visibleHeight);

					int textY = startY + (rowHeight - this.font.getHeight()) / 2 + pixelOffset;
					entry.draw(g, textX, textY, itemId, color);
					g.setClip(clipX, clipY, clipW, clipH);
				}
			} else {
				String text = (String) items.get(physicalIndex);
				if (text != null) {
					if (itemId > -1) {
						GraphicsUtil.drawOutlinedString(g, text, textX + textOffset, startY
								+ (rowHeight - this.font.getHeight()) / 2 + pixelOffset, color, itemId, layoutMode);
					} else {
						GraphicsUtil.drawString(g, text, textX + textOffset, startY + (rowHeight - this.font.getHeight())
								/ 2 + pixelOffset, color, layoutMode);
					}
				}
			}

			// Subtitles are anchored right (24), 5 px inside the right edge, on the same baseline
			// as the item text.
			if (subtitles.size() > 0 && physicalIndex < subtitles.size()) {
				String subtitle = (String) subtitles.get(physicalIndex);
				if (subtitle != null) {
					if (itemId > -1) {
						GraphicsUtil.drawOutlinedString(g, subtitle, x + width - 5, startY
								+ (rowHeight - this.font.getHeight()) / 2 + pixelOffset, color, itemId, 24);
					} else {
						GraphicsUtil.drawString(g, subtitle, x + width - 5, startY
								+ (rowHeight - this.font.getHeight()) / 2 + pixelOffset, color, 24);
					}
				}
			}

			if (itemCount != 0 && selected && physicalIndex == selectedIndex) {
				paintFlash(g, x + 1, startY + 1 + (rowHeight - this.font.getHeight()) / 2 + pixelOffset,
						width - 2, rowHeight - 2);
			}

			drawHighlightRow(g, x, startY + pixelOffset, physicalIndex, width, rowHeight);
			startY += rowHeight;
			i += rowHeight;
		}
		// The clip is restored to the full screen so the scroll bar can draw outside the list
		// area.
		GraphicsUtil.resetClipToScreen(g);
		if (isScrollable() && itemCount > 0) {
			scrollBar.setBounds(x0, y0, 0, 0);
			scrollBar.paint(g);
		}
	}

	/**
	 * Handles pointer input and key codes. A tap on the row that is already selected fires event
	 * 1. A tap on another row selects it, scrolls one row if needed and fires event 22. Keys 13
	 * and 14 move the selection, key 17 fires event 1, and keys 1 to 10 pick row key - 1 when
	 * scrollEnabled.
	 */
	public final void onBoundsChanged(int id, int key, int x, int y) {
		if (GraphicsUtil.isInsideRect(x, y, this.posX + this.contentWidth, this.posY + this.contentHeight
				+ getScrollLength(), width, height)) {
			int virtualY = this.scrollOffset + y - this.posY - this.contentHeight - getScrollLength();
			// Takes the partly hidden top row into account: with rowHeight 18 and pixelOffset -8,
			// 10 px are subtracted.
			if (this.pixelOffset != 0) {
				virtualY = virtualY - (this.rowHeight + pixelOffset);
			}
			int targetIndex = virtualY / this.rowHeight;
			// A negative virtualY would divide toward zero and look like row 0, so it is rejected
			// here.
			if (virtualY >= 0 && !handlePointer(x, y)) {
				if (targetIndex < items.size()) {
					if (selected && listener != null && selectedIndex == targetIndex) {
						listener.onEvent(1, this);
					} else {
						selectedIndex = targetIndex;
						// The tapped row is the one just above the first visible row, so the view
						// scrolls up one row.
						if (this.scrollOffset / this.rowHeight == this.selectedIndex + 1) {
							this.scrollOffset = scrollOffset - rowHeight;
							this.pixelOffset = 0;
							if (scrollOffset <= 0) {
								this.scrollOffset = 0;
								this.pixelOffset = 0;
							}
						} else if (this.selectedIndex - this.scrollOffset / rowHeight == visibleRows) {
							this.scrollOffset = scrollOffset + rowHeight;
							if (scrollOffset != 0 && items.size() > visibleRows && this.visibleRows * rowHeight < height) {
								// Example: height 100, rowHeight 18 gives visibleRows 5 and 10
								// px left over, so truncated is 8 and the view shifts up by 8 px.
								int truncated = rowHeight - (height - this.visibleRows * rowHeight);
								this.pixelOffset = -truncated;
							}
						}
						updateScrollBar();
						if (listener != null) {
							listener.onEvent(22, this);
						}
					}
				}
			}
		} else {
			handlePointer(x, y);
		}
		if (items.size() > 0) {
			switch (key) {
			case 13:
				selectPrevious();
				break;
			case 14:
				selectNext();
				break;
			default:
				break;
			}
			if (key == 17 && listener != null) {
				listener.onEvent(1, this);
			}
			if (key >= 1 && key <= 10 && scrollEnabled) {
				setSelectedIndex(key - 1);
				if (listener != null) {
					listener.onEvent(1, this);
				}
			}
		}
	}

	public final void destroy() {
		super.destroy();
		clearAll();
	}

	/**
	 * Moving up from row 0 wraps to the last item and scrolls to the last page. Example: 8 items,
	 * 5 visible rows and rowHeight 18 give scrollOffset 54. With fewer items than rows the value
	 * goes negative and is clamped to 0.
	 */
	public final void selectPrevious() {
		int itemCount = items.size();
		adjustSelected(false);

		selectedIndex = selectedIndex - 1;
		if (selectedIndex < 0) {
			selectedIndex = itemCount - 1;
			this.scrollOffset = (itemCount - visibleRows) * rowHeight;
			if (scrollOffset < 0)
				scrollOffset = 0;
			if (selectedIndex < 0)
				selectedIndex = 0;
			// When the height leaves a partial row, pixelOffset pulls the view up so the last item
			// shows in full.
			if (itemCount > visibleRows && visibleRows * rowHeight < height) {
				int truncated = rowHeight - (height - visibleRows * rowHeight);
				this.pixelOffset = -truncated;
			}
		}

		adjustSelected(true);
		// The selection moved just above the first visible row, so the view scrolls up one row.
		if (this.scrollOffset / rowHeight == this.selectedIndex + 1) {
			this.scrollOffset = scrollOffset - rowHeight;
			this.pixelOffset = 0;
		}
		if (scrollOffset <= 0) {
			this.scrollOffset = 0;
			this.pixelOffset = 0;
		}
		updateScrollBar();
		if (listener != null) {
			listener.onEvent(21, this);
		}
	}

	/**
	 * Moving past the last item wraps to row 0 through resetScroll. noOffset stops the partial-row
	 * shift below from undoing that reset.
	 */
	public final void selectNext() {
		int itemCount = items.size();
		boolean noOffset = false;
		adjustSelected(false);

		selectedIndex = selectedIndex + 1;
		if (selectedIndex == itemCount) {
			resetScroll();
			this.pixelOffset = 0;
			noOffset = true;
		}

		adjustSelected(true);

		// The selection moved one past the last whole visible row, so the view scrolls down one
		// row.
		if (this.selectedIndex - this.scrollOffset / rowHeight == visibleRows) {
			this.scrollOffset = scrollOffset + rowHeight;
		}

		updateScrollBar();
		if (scrollOffset != 0 && !noOffset && itemCount > visibleRows && visibleRows * rowHeight < height) {
			int truncated = rowHeight - (height - visibleRows * rowHeight);
			this.pixelOffset = -truncated;
		}
		if (listener != null) {
			listener.onEvent(21, this);
		}
	}

	/**
	 * Adding a plain string switches the list into plain-string mode. Each item grows
	 * contentHeight2 by the current rowHeight.
	 */
	public final void addText(String text) {
		setFlag(65536, false);
		items.add(text);
		this.contentHeight2 += rowHeight;
		updateScrollBar();
	}

	public final RichTextLayout addItem(String text) {
		int alignMode = 0;

		// layoutMode is mapped to the RichTextLayout alignment tag: right (24) becomes 1, centre
		// (17 or 3) becomes 2, and anything else becomes 0.
		if (layoutMode == 24) {
			alignMode = 1;
		} else if (layoutMode == 17 || layoutMode == 3) {
			alignMode = 2;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(RichTextLayout.alignTag(alignMode)).append(text);
		RichTextLayout rtl = RichTextLayout.createWithOptions(sb.toString(), -1, true);

		items.add(rtl);
		this.contentHeight2 += rowHeight;
		adjustSelected(false);
		updateScrollBar();
		return rtl;
	}

	/**
	 * Existing contents are cleared first. Each line goes to addItem or addText according to the
	 * current flag; a null array only clears.
	 */
	public final void addTextLines(String[] lines) {
		clearAll();
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				if (isSelectable()) {
					addItem(lines[i]);
				} else {
					addText(lines[i]);
				}
			}
		}
	}

	public final void clearAll() {
		clearContents();
		resetScroll();
		contentHeight2 = 0;
	}

	/**
	 * Sprites are disposed and rich-text entries released before the lists are emptied. The
	 * selectable flag must still match the stored items, since each item is cast to RichTextLayout
	 * when it is set.
	 */
	public final void clearContents() {
		colors.clear();

		for (int i = 0; i < icons.size(); i++) {
			SpriteImage icon = (SpriteImage) icons.get(i);
			GraphicsUtil.disposeSprite(icon);
		}

		if (isSelectable()) {
			for (int i = 0; i < items.size(); i++) {
				RichTextLayout rtl = (RichTextLayout) items.get(i);
				rtl.release();
			}
		}
		items.clear();
		subtitles.clear();
		icons.clear();
	}

	/**
	 * align is the value from flagsToFontStyle; 3 and 17 centre the text, 20 aligns left with a 5
	 * px visibleItemLimit, and 24 aligns right 5 px from the edge.
	 */
	private void applyLayout(int align) {
		switch (align) {
		case 3:
		case 17:
			layoutMode = 17;
			// Centres within the space after the check box: a width of 120 with a check box gives
			// (120 - 20) / 2 = 50.
			textOffset = (width - (hasCheckbox ? checkboxSize + 2 : 0)) / 2;
			break;
		case 20:
			layoutMode = align;
			textOffset = 0;
			visibleItemLimit = 5;
			break;
		case 24:
			layoutMode = align;
			textOffset = width - 5;
			break;
		default:
			layoutMode = 0;
			textOffset = 0;
			break;
		}
	}

	public final String getItemText(int index) {
		if (items.size() == 0)
			return null;
		if (index >= 0 && index <= items.size())
			return (String) items.get(index);
		return null;
	}

	/**
	 * The centred text offset depends on hasCheckbox, so the layout is recomputed.
	 */
	public final void onToggle(boolean state) {
		hasCheckbox = true;
		applyLayout(flagsToFontStyle(this.flags));
	}

	/**
	 * Only valid for rich-text lists, since the item is cast to RichTextLayout.
	 */
	public final RichTextLayout getSelectedItem() {
		if (this.selectedIndex >= items.size())
			return null;
		int index = this.selectedIndex;
		if (index >= 0 && index <= this.items.size())
			return (RichTextLayout) this.items.get(index);
		return null;
	}

	/**
	 * The stream holds, in order, the base widget fields, the items string, the subtitles string,
	 * clickGroup and the style flags. An empty string or the literal "null" means there are none.
	 */
	public static UiWidget readView(int id, byte zIndex, DataInputStream dis) throws IOException {
		ListBox list = new ListBox(0, 0, 0, -1);
		UiWidget.readFromStream(list, id, zIndex, dis);
		String content = dis.readUTF();
		String subtitle = dis.readUTF();
		if (subtitle.length() > 0 && !subtitle.equals("null")) {
			String[] parts = GraphicsUtil.splitString(subtitle, "_");
			for (int pi = 0; pi < parts.length; pi++) {
				list.addSubtitle(parts[pi]);
			}
		}
		list.clickGroup = dis.readInt();
		int flags = dis.readInt();
		list.applyStyleFlags(flags);
		// The layout is applied before items are added so that addItem sees the final layoutMode.
		list.applyLayout(flagsToFontStyle(list.flags));
		// Flag 2048 in the stream selects rich-text items; otherwise the items are plain strings.
		if ((flags & 2048) != 0) {
			list.setFlag(65536, true);
			if (content.length() > 0 && !content.equals("null")) {
				String[] itemParts = GraphicsUtil.splitString(content, "_");
				for (int ti = 0; ti < itemParts.length; ti++) {
					list.addItem(itemParts[ti]);
				}
			}
		} else {
			if (content.length() > 0 && !content.equals("null")) {
				String[] itemParts = GraphicsUtil.splitString(content, "_");
				for (int ti = 0; ti < itemParts.length; ti++) {
					list.addText(itemParts[ti]);
				}
			}
		}
		list.onLayout();
		return list;
	}
}
