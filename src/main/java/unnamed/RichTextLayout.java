/*
 * Parses a markup string into typed items (text, icons, color, alignment, font and line-break
 * markers), breaks them into lines that fit a pixel width, and draws those lines with an optional
 * outline and a horizontal scroll animation. setText scans the string into a flat item list in
 * lines, fixing width or growing it to the content as it goes, then calls layoutLines. layoutLines
 * uses wrapText and the static scratch list to regroup that list into one list per line. Each
 * finished line ends with an extra text item holding the line's pixel width as a decimal string.
 * The static font, lineHeight and scratch are shared by every instance, and the static tag helpers
 * build strings in the form setText reads.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RichTextLayout {
	/**
	 * Static and shared by all instances; it is the vertical step between lines, and a font item
	 * (kind 3) in layout or draw resets it to the static font's height.
	 */
	private static int lineHeight = Resources.smallFont.getHeight();
	private static Font font = Resources.smallFont;

	/**
	 * Holds the flat item list while setText parses, then, after layoutLines, one ObjectList per
	 * line whose last element is that line's width marker; release, draw and measureTextWidth all
	 * cast to the second shape.
	 */
	private ObjectList lines;
	private int width;
	private int height;
	/**
	 * Static, so every instance shares it; layoutLines sets it to null when done, and setText
	 * recreates it before each parse.
	 */
	private static ObjectList scratch; // used for word wrapping
	private int lineWidth; // used for line breaking

	/**
	 * Pixel distance draw scrolls the text left; while it is zero there is no animation and right
	 * alignment is enabled.
	 */
	private int animTarget;
	private int animOffset;
	/**
	 * 0 scrolling, 1 holding at the end, 2 holding back at the start; the transitions are in draw.
	 */
	private int animState = 0;
	private ElapsedTimer timer;
	private String[] rnsInfo;
	private String[] tsInfo;
	private String[] isInfo; //Item Strengthening 아이템 강화
	private String[] asInfo; //Aecy skill 애시 스킬
	private String[] psInfo; //Personal Shop

	/**
	 * The shared scratch list is created only on first use; later instances reuse the same one.
	 */
	public RichTextLayout() {
		lines = new ObjectList();
		if (scratch == null) {
			scratch = new ObjectList();
		}
	}

	/**
	 * Passing -1 with layoutByBounds gives no cap, so width becomes the widest line of the text.
	 */
	public static RichTextLayout create(String text) {
		RichTextLayout t = new RichTextLayout();
		t.setText(text, -1, true);
		return t;
	}

	/**
	 * Wraps to a fixed width; a negative width makes setText size by content instead.
	 */
	public static RichTextLayout createWithWidth(String text, int width) {
		RichTextLayout t = new RichTextLayout();
		t.setText(text, width, false);
		return t;
	}

	/**
	 * notSet is passed through as layoutByBounds; with it true and width positive, width becomes
	 * the content width capped at width.
	 */
	public static RichTextLayout createWithOptions(String text, int width,
			boolean notSet) {
		RichTextLayout t = new RichTextLayout();
		t.setText(text, width, notSet);
		return t;
	}

	/**
	 * Works on the laid-out shape: clears text, releases each icon's sprite by name through
	 * SpriteImage, then empties every line and the line list.
	 */
	public final void release() {
		ListItem item = null;
		for (int i = 0; i < lines.size(); i++) {
			ObjectList line = (ObjectList) lines.get(i);
			for (int j = 0; j < line.size(); j++) {
				item = (ListItem) line.get(j);
				if (item.kind == 1) {
					item.text = null;
				} else if (item.kind == 0) {
					SpriteImage.release(item.icon.getName());
					item.icon = null;
				}
			}
			line.clear();
		}
		lines.clear();
	}

	public final int getHeight2() {
		return height;
	}

	public final int getWidth() {
		return width;
	}

	/**
	 * Changes width without rerunning layout, so existing line breaks stay and only draw's
	 * centering and right alignment see the new value.
	 */
	public final void setWidth(int w) {
		width = w;
	}

	/**
	 * Sums the text widths of every line, skipping each trailing width marker; icons add nothing,
	 * and lines are added rather than compared, so lines of 30 and 40 pixels give 70.
	 */
	public final int measureTextWidth() {
		int result = 0;
		ListItem item = null;
		for (int i = 0; i < lines.size(); i++) {
			ObjectList line = (ObjectList) lines.get(i);
			for (int j = 0; j < line.size() - 1; j++) {
				item = (ListItem) line.get(j);
				if (item.kind == 0) {
				} else if (item.kind == 1) {
					result += font.stringWidth(item.text);
				}
			}
		}
		return result;
	}

	/**
	 * Draws each line from y downward, stepping by lineHeight, and returns the top y of the last
	 * line: three lines at y 10 with lineHeight 12 return 34. Pass -1 as outlineColor for plain
	 * text and -1 as textColor to let inline color items choose.
	 */
	public final int draw(Graphics g, int x, int y, int outlineColor,
			int textColor) {
		ObjectList line = null;
		ListItem item = null;
		int alignOffset = 0;
		int startX = x;
		int startY = y;

		int currentTextColor = 0;

		g.setFont(font);

		// Steps the scroll once per draw call: state 0 moves 2 pixels per call until animTarget,
		// state 1 holds 2000 ms there, state 2 jumps back to 0 and holds 2000 ms before scrolling
		// again. With animTarget 40 the scroll takes 20 calls.
		if (animTarget > 0) {
			if (animState == 0) {
				animOffset += 2;
				timer.startTime = System.currentTimeMillis();
				if (animOffset >= animTarget) {
					animState = 1;
					timer.startTime = System.currentTimeMillis();
					animOffset = animTarget;
				}
			} else if (animState == 1) {
				if (timer.elapsedMillis() >= 2000) {
					animOffset = 0;
					animState = 2;
					timer.startTime = System.currentTimeMillis();
				}
			} else if (animState == 2) {
				if (timer.elapsedMillis() >= 2000) {
					timer.startTime = System.currentTimeMillis();
					animState = 0;
				}
			}
		}

		for (int i = 0; i < lines.size(); i++) {
			line = (ObjectList) lines.get(i);

			if (i > 0) {
				startY += lineHeight;
				x = startX;
			}
			// The trailing marker gives this line's total width for centering and right alignment;
			// the inner loop stops before it.
			alignOffset = Integer
					.parseInt(((ListItem) line.last()).text);
			for (int j = 0; j < line.size() - 1; j++) {
				item = (ListItem) line.get(j);

				if (item.kind == 1) {
					String s;
					s = item.text;

					// A caller color is reapplied before every text run, so it overrides any color
					// item met earlier on the line.
					if (textColor > -1) {
						currentTextColor = textColor;
					}

					if (outlineColor > -1) {
						// The outline is drawn only when it would differ from the text color.
						if (currentTextColor != outlineColor)
							GraphicsUtil.drawOutlinedString(g, s, x
									- animOffset, startY, currentTextColor,
									outlineColor, 0);
						else {
							GraphicsUtil.drawString(g, s, x - animOffset,
									startY, currentTextColor, 0);
						}
					} else {
						GraphicsUtil.drawString(g, s, x - animOffset, startY,
								currentTextColor, 0);
					}
					x += font.stringWidth(s);

				} else if (item.kind == 0) {
					if (item.icon != null) {
						// Centers the icon vertically in the line: with lineHeight 16 and a
						// 10-pixel frame it is drawn 3 pixels below the line top.
						item.icon.drawRegion(g, 0, 0, item.icon
								.getFrameWidth(), item.icon.getFrameHeight(),
								x - animOffset, startY
										+ (lineHeight - item.icon
												.getFrameHeight()) / 2,
								0, item.count);
						x += item.icon.getFrameWidth();
					}
				} else if (item.kind == 6) {

				} else if (item.kind == 8) {

				} else if (item.kind == 9) {

				} else {
					// Color items index the palette; an index at or past its length leaves the
					// current color unchanged.
					if (item.kind == 2) {
						if (item.value < Resources.colorPalette.length) {
							g.setColor(Resources.colorPalette[item.value]);
							currentTextColor = Resources.colorPalette[item.value];
						}
					} else if (item.kind == 3) {
						// Font items reapply the single static font and its height.
						g.setFont(font);
						lineHeight = font.getHeight();
					} else if (item.kind == 4) {
						// Alignment restarts x at the left edge. Value 2 centers the whole line:
						// width 100 and line width 60 start it at 20. Value 1 right-aligns only
						// while no animation runs; with extra 25 from layoutLines, content after
						// the item starts at 75.
						x = startX;
						if (item.value == 2)
							x += (width - alignOffset) >> 1;
						else if (item.value == 1 && animTarget == 0) {
							if (item.extra > 0)
								x += width - (item.extra);
							else {
								x += width - alignOffset;
							}
						}
					}
				}
			}
		}

		return startY;
	}

	/**
	 * Moves every item from the scratch list passed in into a new list and empties the source, so
	 * scratch can collect the next line.
	 */
	private static ObjectList copyLines(ObjectList lines) {
		ObjectList out = new ObjectList();
		for (int i = 0; i < lines.size(); i++) {
			ListItem line = (ListItem) lines.get(i);
			out.add(line);
		}
		lines.clear();
		return out;
	}

	/**
	 * Tracks lineWidth and adds lineHeight to height for each closed line plus the last. Text goes
	 * through wrapText, icons move to a new line when they don't fit, and each closed line gets
	 * its width marker before it is moved out of scratch.
	 */
	private void layoutLines() {
		ListItem item = null;

		int align = 0;
		ListItem alignItem = null;

		lineWidth = 0;
		height = 0;
		// lineWidth where a right-align item sits; the width placed after it becomes that item's
		// extra when the line closes.
		int alignRightOffset = 0;

		ObjectList out = new ObjectList();
		int count = lines.size();
		for (int i = 0; i < count; i++) {
			item = (ListItem) lines.get(i);

			if (item.kind == 3) // font
			{
				lineHeight = font.getHeight();
				scratch.add(item);
			} else if (item.kind == 5) // line break
			{
				scratch.add(new ListItem("" + lineWidth));
				out.add(copyLines(scratch));

				// For a right-align item, extra is the width of everything placed after it on this
				// line: item at 30 pixels, line at 55, extra 25.
				if (align != 0) {
					item = alignItem;
					item.extra = lineWidth - alignRightOffset;
					align = 0;
					alignItem = null;
				}
				alignRightOffset = 0;

				lineWidth = 0;
				height += lineHeight;
			} else if (item.kind == 1) // string
			{
				// The room left on the line is the first break limit; wrapText may close lines and
				// updates lineWidth itself.
				wrapText(item.text, (width - lineWidth), font, out);
			} else if (item.kind == 0 || item.kind == 6) // sprite
			{
				// An icon that would overflow closes the current line first and starts the next
				// one with its own width.
				int iconWidth = item.icon != null ? item.icon.getFrameWidth() : 0;
				if (width - lineWidth < iconWidth) {
					scratch.add(new ListItem("" + lineWidth));
					out.add(copyLines(scratch));

					height += lineHeight;
					lineWidth = iconWidth;
				} else {
					lineWidth += iconWidth;
				}

				scratch.add(item);
			} else if (item.kind == 8) {
				scratch.add(item);
			} else if (item.kind == 9) {
				scratch.add(item);
			} else if (item.kind == 4) {
				if (item.value == 1) {
					alignRightOffset = lineWidth;
					align = 1;
					alignItem = item;
				} else {
					align = 0;
					alignItem = null;
				}
				scratch.add(item);
			} else {
				scratch.add(item);
			}
		}
		// A right-align item on the last line gets its extra here, since no line break follows it.
		if (align != 0) {
			item = alignItem;
			item.extra = lineWidth - alignRightOffset;
		}
		height += lineHeight;
		scratch.add(new ListItem("" + lineWidth));
		out.add(copyLines(scratch));

		lines = out;

		// setText recreates the list before the next parse.
		scratch = null;
	}

	// Wraps words. Alters out (the return list) and lineWidth.
	private void wrapText(String text, int _x, Font f, ObjectList out) {
		if (text == null) {
			return;
		}

		// Text that fits in the rest of the line is appended whole.
		if (lineWidth + f.stringWidth(text) <= width) {
			lineWidth += f.stringWidth(text);
			scratch.add(new ListItem(text));
			return;
		}

		// need to form a break
		for (int j = 0; j < text.length(); j++) {
			// Breaks at the first character whose prefix overflows _x, at any character, not at
			// spaces. Example: width 50, lineWidth 20, eight 5-pixel characters: 60 > 50, _x is
			// 30, the seventh overflows, so six characters close the line with marker 50 and two
			// start the next at 10.
			if (f.substringWidth(text, 0, j + 1) > _x) {
				// When not even one character fits, the current line closes as it is and the whole
				// text is retried on an empty line.
				if (j == 0) {
					scratch.add(new ListItem("" + lineWidth));
					out.add(copyLines(scratch));

					height += lineHeight;
					lineWidth = 0;
					wrapText(text, width, f, out);
					return;
				}
				scratch.add(new ListItem(text.substring(0, j)));
				// The width marker for a wrapped line holds the width already on the line plus the
				// width of the first chunk.
				scratch
						.add(new ListItem(
								""
										+ (lineWidth + font
												.stringWidth(text.substring(0,
														j)))));

				out.add(copyLines(scratch));
				height += lineHeight;

				lineWidth = 0;

				if (j < text.length()) {
					String remainderPart = text
							.substring(j, text.length());
					wrapText(remainderPart, width, f, out);
				}
				return;
			}
		}
	}

	/**
	 * _fontSize is used as a pixel width: a fixed width when layoutByBounds is false, or a cap on
	 * the content width when true and positive. tempInt sums the current line's text and icon
	 * widths (icons plus 2) so that, with layoutByBounds, width grows to the widest line. Tag
	 * numbers are parsed with Integer or Byte parsing, so a non-numeric value throws
	 * NumberFormatException.
	 */
	public final void setText(String value, int _fontSize, boolean layoutByBounds) {
		int part = 0;
		int tempInt = 0;

		// unless layoutByBounds, the given width is used
		if (!layoutByBounds) {
			width = _fontSize;
			// The minimum keeps a positive width at least one glyph of this character wide, so
			// wrapText can place a character of that width on an empty line.
			if (width > 0 && width < font.stringWidth("\u56fd")) {
				width = font.stringWidth("\u56fd");
			}

			if (width < 0)
				layoutByBounds = true;
		}

		// 0 : image,
		// 1 : text
		// 2 : color,
		// 3 : font,
		// 4 : align
		// 5 : newLine

		if (scratch == null)
			scratch = new ObjectList();
		// Cleared here because the list is shared between instances.
		scratch.clear();

		lines.clear();

		// Each branch that consumes a tag first flushes pending plain text from part to i, then
		// sets part just past the tag and i one before it, so the loop's increment resumes there.
		for (int i = 0; i < value.length(); i++) {
			// #N@ loads icon N; an underscore and one digit right after it are passed to the icon
			// item too. Without a closing @ the # stays plain text.
			if (value.startsWith("#", i)) {
				int index = value.indexOf("#", i)
						+ "#".length();

				if (value.indexOf("@", index) != -1) {
					int endIndex = value.indexOf("@", index);

					String imageLinkIndex = value.substring(index,
							endIndex);

					if (part < i) {
						tempInt += Resources.smallFont.stringWidth(value
								.substring(part, i));
						lines.add(new ListItem(value.substring(part, i)));
					}
					SpriteImage sprite = SpriteImage.loadIconDefault(Integer
							.parseInt(imageLinkIndex));

					// 컬러 인덱스 추출
					if (value.startsWith("_", endIndex + "@".length())) {
						int colorIndex = value.indexOf("_", endIndex
								+ "@".length());

						lines.add(new ListItem((byte) 0, sprite, Integer
								.parseInt(value.substring(colorIndex + "_"
										.length(), colorIndex + 2))));

						if (sprite != null) {
							tempInt += sprite.getFrameWidth() + 2;
						}

						part = endIndex + "@".length() + 2;
						// The loop then walks over the underscore and digit as ordinary
						// characters, while part already skips them.
						i = endIndex + "@".length() - 1;

					} else {
						lines.add(new ListItem((byte) 0, sprite));

						if (sprite != null) {
							tempInt += sprite.getFrameWidth() + 2;
						}

						part = endIndex + "@".length();
						i = endIndex + "@".length() - 1;
					}

				}
			} else if (value.startsWith("[IMGCLIPSTART", i)) {
				int temp = value.indexOf("[IMGCLIPSTART", i)
				+ "[IMGCLIPSTART".length();

				if (value.indexOf("/IMGCLIP_END]", temp) != -1) {
					int last = value.indexOf("/IMGCLIP_END]", temp);
					String spliter = value.substring(temp, last);

					if (part < i) {
						tempInt += Resources.smallFont.stringWidth(value
								.substring(part, i));
						lines.add(new ListItem(value.substring(part, i)));
					}
					int number = spliter.indexOf("_");
					boolean colorSep = spliter.startsWith("_", number + 1);

					// With an underscore the number after it goes into the kind 6 item; otherwise
					// 0 is used.
					if (number != -1) {
						int color = Integer.parseInt(spliter.substring(number + "_".length(), spliter.length()));
						lines.add(new ListItem(color, (byte) 6));
					} else if (colorSep && number != -1) {
						int color = Integer.parseInt(spliter.substring(number + "_".length(), spliter.length()));
						lines.add(new ListItem(0, (byte) 6, color));
					} else {
						lines.add(new ListItem(0, (byte) 6));
					}

					part = last + "/IMGCLIP_END]".length();
					i = last + "/IMGCLIP_END]".length() - 1;
				}
			} else if (value.startsWith("[ASPRITE_START", i)) {
				int temp = value.indexOf("[ASPRITE_START", i)
				+ "[ASPRITE_START".length();
		
				if (value.indexOf("/ASPRITE_END]", temp) != -1) {
					int last = value.indexOf("/ASPRITE_END]", temp);
					String spliter = value.substring(temp, last);
					
					if (part < i) {
						tempInt += Resources.smallFont.stringWidth(value
								.substring(part, i));
						lines.add(new ListItem(value.substring(part, i)));
					}
					
					int number = spliter.indexOf("_");
					if (number != -1) {
						int color = Integer.parseInt(spliter.substring(number + "_".length(), spliter.length()));
						lines.add(new ListItem(color, (byte) 8));
					} else {
						lines.add(new ListItem(0, (byte) 8));
					}
					part = last + "/ASPRITE_END]".length();
					i = last + "/ASPRITE_END]".length() - 1;
				}
			}
			
			// This check is a separate if; the RNS through & tags below are tested only when it
			// does not match.
			if (value.startsWith("[ASPRITEINSTANCE_START", i)) {
				int temp = value.indexOf("[ASPRITEINSTANCE_START", i)
				+ "[ASPRITEINSTANCE_START".length();
		
				if (value.indexOf("/ASPRITEINSTANCE_END]", temp) != -1) {
					int last = value.indexOf("/ASPRITEINSTANCE_END]", temp);
					String spliter = value.substring(temp, last);
					
					if (part < i) {
						tempInt += Resources.smallFont.stringWidth(value
								.substring(part, i));
						lines.add(new ListItem(value.substring(part, i)));
					}
					
					int number = spliter.indexOf("_");
					if (number != -1) {
						int color = Integer.parseInt(spliter.substring(number + "_".length(), spliter.length()));
						lines.add(new ListItem(color, (byte) 9));
					} else {
						lines.add(new ListItem(0, (byte) 9));
					}
					part = last + "/ASPRITEINSTANCE_END]".length();
					i = last + "/ASPRITEINSTANCE_END]".length() - 1;
				}
			}
			else if (value.startsWith("[RNS", i)) {
				int temp = value.indexOf("[RNS", i) + "[RNS".length();

				if (value.indexOf("/RNE]", temp) != -1) {
					int last = value.indexOf("/RNE]", temp);
					String spliter = value.substring(temp, last);

					if (part < i) {
						tempInt += Resources.smallFont.stringWidth(value
								.substring(part, i));
						lines.add(new ListItem(value.substring(part, i)));
					}

					// A name_number pair adds the name as text and records the number and name;
					// [TS and [AS fill their own fields the same way, and each new tag replaces
					// the stored pair.
					int eindex = spliter.indexOf("_");
					String name = spliter;
					int suffix = 0;
					if (eindex != -1) {
						int color = Integer.parseInt(spliter.substring(
								eindex + "_".length(), spliter.length()));
						lines.add(new ListItem(spliter.substring(0, eindex)));
						name = spliter.substring(0, eindex);
						suffix = color;

					} else {
						lines.add(new ListItem(spliter));
					}

					tempInt += Resources.smallFont.stringWidth(name);
					part = last + "/RNE]".length();
					i = last + "/RNE]".length() - 1;

					rnsInfo = new String[2];
					rnsInfo[0] = "" + suffix;
					rnsInfo[1] = "" + name;
				}
			} else if (value.startsWith("[TS", i)) {
				int temp = value.indexOf("[TS", i) + "[TS".length();

				if (value.indexOf("/TE]", temp) != -1) {
					int last = value.indexOf("/TE]", temp);
					String spliter = value.substring(temp, last);

					if (part < i) {
						tempInt += Resources.smallFont.stringWidth(value
								.substring(part, i));
						lines.add(new ListItem(value.substring(part, i)));
					}

					int eindex = spliter.indexOf("_");
					String name = spliter;
					int suffix = 0;
					if (eindex != -1) {
						int color = Integer.parseInt(spliter.substring(
								eindex + "_".length(), spliter.length()));
						lines.add(new ListItem(spliter.substring(0, eindex)));
						name = spliter.substring(0, eindex);
						suffix = color;

					} else {
						lines.add(new ListItem(spliter));
					}

					tempInt += Resources.smallFont.stringWidth(name);
					part = last + "/TE]".length();
					i = last + "/TE]".length() - 1;

					tsInfo = new String[2];
					tsInfo[0] = "" + suffix;
					tsInfo[1] = "" + name;
				}
			} else if (value.startsWith("[IS", i)) {
				// [IS and [PS share the /E] end marker and keep the part after the underscore as a
				// string, so isTag("3", 7) gives text 3 and isInfo {"7", "3"}.
				int temp = value.indexOf("[IS", i) + "[IS".length();

				if (value.indexOf("/E]", temp) != -1) {
					int last = value.indexOf("/E]", temp);
					String spliter = value.substring(temp, last);

					if (part < i) {
						tempInt += Resources.smallFont.stringWidth(value
								.substring(part, i));
						lines.add(new ListItem(value.substring(part, i)));
					}

					int eindex = spliter.indexOf("_");
					String name = spliter;
					String result[] = new String[2];
					if (eindex != -1) {
						result[0] = spliter.substring(eindex + "_".length(),
								spliter.length());
						name = spliter.substring(0, eindex);
						tempInt += Resources.smallFont.stringWidth(name);

						lines.add(new ListItem(spliter.substring(0, eindex)));

					} else {
						lines.add(new ListItem(spliter));
						tempInt += Resources.smallFont.stringWidth(spliter);
					}

					part = last + "/E]".length();
					i = last + "/E]".length() - 1;

					isInfo = new String[2];
					isInfo[0] = "" + result[0];
					isInfo[1] = "" + name;
				}
			} else if (value.startsWith("[PS", i)) {
				int temp = value.indexOf("[PS", i) + "[PS".length();

				if (value.indexOf("/E]", temp) != -1) {
					int last = value.indexOf("/E]", temp);
					String spliter = value.substring(temp, last);

					if (part < i) {
						tempInt += Resources.smallFont.stringWidth(value
								.substring(part, i));
						lines.add(new ListItem(value.substring(part, i)));
					}

					int eindex = spliter.indexOf("_");
					String name = spliter;
					String result[] = new String[2];
					if (eindex != -1) {
						result[0] = spliter.substring(eindex + "_".length(), spliter.length());
						name = spliter.substring(0, eindex);
						lines.add(new ListItem(spliter.substring(0, eindex)));
						tempInt += Resources.smallFont.stringWidth(name);
					} else {
						lines.add(new ListItem(spliter));
						tempInt += Resources.smallFont.stringWidth(spliter);
					}

					part = last + "/E]".length();
					i = last + "/E]".length() - 1;

					psInfo = new String[2];
					psInfo[0] = "" + result[0];
					psInfo[1] = "" + name;
				}
			} else if (value.startsWith("[AS", i)) { //Aecy Skill
				int temp = value.indexOf("[AS", i) + "[AS".length();

				if (value.indexOf("/AE]", temp) != -1) {
					int last = value.indexOf("/AE]", temp);
					String spliter = value.substring(temp, last);

					if (part < i) {
						tempInt += Resources.smallFont.stringWidth(value
								.substring(part, i));
						lines.add(new ListItem(value.substring(part, i)));
					}

					int eindex = spliter.indexOf("_");
					String name = spliter;
					int suffix = 0;
					if (eindex != -1) {
						int color = Integer.parseInt(spliter.substring(
								eindex + "_".length(), spliter.length()));
						lines.add(new ListItem(spliter.substring(0, eindex)));
						name = spliter.substring(0, eindex);
						suffix = color;

						tempInt += Resources.smallFont.stringWidth(name);
					} else {
						lines.add(new ListItem(spliter));
						tempInt += Resources.smallFont.stringWidth(spliter);
					}

					part = last + "/AE]".length();
					i = last + "/AE]".length() - 1;

					asInfo = new String[2];
					asInfo[0] = "" + suffix;
					asInfo[1] = "" + name;
				}
			} else if (value.startsWith("FONT=", i)) {
				int terminator = value.indexOf("FONT=", i);
				int bit_start = terminator + "FONT=".length();
				// One digit only; this local byte shadows the static font field inside this
				// branch.
				byte font = Byte.parseByte(value.substring(bit_start,
						bit_start + 1));

				if (part < i) {
					tempInt += Resources.smallFont.stringWidth(value
							.substring(part, i));
					lines.add(new ListItem(value.substring(part, i)));
				}
				lines.add(new ListItem((byte) 3, (int) font));
				part = bit_start + 1;
				i = bit_start;
			} else if (value.startsWith("(!)", i)) {
				int separator = value.indexOf("(!)", i);
				int align_start = separator + "(!)".length();

				// A (!) at the very end of the text is left as plain text.
				if (align_start < value.length()) {
					byte align = Byte.parseByte(value.substring(align_start,
							align_start + 1));
					if (part < i) {
						tempInt += Resources.smallFont.stringWidth(value
								.substring(part, i));
						lines.add(new ListItem(value.substring(part, i)));
					}

					lines.add(new ListItem((byte) 4, (int) align));
					part = align_start + 1;
					i = align_start;
				}
			} else if (value.startsWith("|", i)) {
				int colorseparator = value.indexOf("|", i);
				int color_start = colorseparator + "|".length();
				// Reads at most two digits: |07 gives 7, |5x gives 5 with plain text resuming at
				// x, and no digit gives color 0.
				int color_end = color_start + 2;
				if (color_end > value.length()) {
					color_end = color_start + 1;
				}

				String point = value.substring(color_start, color_end);
				String colorValue = "";
				for (int e = 0; e < point.length(); e++) {
					char current = point.charAt(e);
					if (!Character.isDigit(current)) {
						color_end--;
						break;
					}
					colorValue += current;
				}

				if (colorValue.equals("")) {
					colorValue = "0";
				}

				if (part < i) {
					tempInt += Resources.smallFont.stringWidth(value
							.substring(part, i));
					lines.add(new ListItem(value.substring(part, i)));
				}
				lines.add(new ListItem((byte) 2, Integer
						.parseInt(colorValue)));
				part = color_end;
				i = color_end - 1;
			} else if (value.startsWith("ξ", i)) {
				int separator = value.indexOf("ξ", i);
				int skip_start = separator + "ξ".length();
				if (part < i) {
					tempInt += Resources.smallFont.stringWidth(value
							.substring(part, i));
					lines.add(new ListItem(value.substring(part, i)));
				}
				if (layoutByBounds) {
					if (width < tempInt) {
						width = tempInt;
					}
				}
				tempInt = 0;
				lines.add(new ListItem((byte) 5, 0));
				part = skip_start;
				i = skip_start - 1;
			} else if (value.startsWith("&", i)) {
				int separator = value.indexOf("&", i);
				int skip_start = separator + "&".length();
				String sToken = value.substring(0, separator);
				sToken += " " + value.substring(skip_start);
				value = sToken;
			}
		}

		// Trailing plain text after the last tag still counts toward the last line's width.
		if (part < value.length()) {
			String end = value.substring(part, value.length());

			if (layoutByBounds) {
				if (width < tempInt
						+ Resources.smallFont.stringWidth(end)) {
					width = tempInt + Resources.smallFont.stringWidth(end);
				}
			}

			lines.add(new ListItem(end));
		} else if (layoutByBounds) {
			if (width < tempInt) {
				width = tempInt;
			}
		}

		// A positive _fontSize caps the content-derived width.
		if (layoutByBounds && _fontSize > 0) {
			if (width > _fontSize) {
				width = _fontSize;
			}
		}

		layoutLines();
	}

	/**
	 * @return the isInfo
	 */
	public final String[] getIsInfo() {
		return isInfo;
	}

	/**
	 * @return the psInfo
	 */
	public final String[] getPsInfo() {
		return psInfo;
	}

	/**
	 * Pads to two digits to match setText's two-digit read: 7 gives |07, 12 gives |12.
	 */
	public static String colorTag(int value) {
		if (value < 10) {
			return "|0" + value;
		}
		return "|" + value;
	}

	public static String alignTag(int value) {
		return "(!)" + value;
	}

	public static String linkTag(String value) {
		return "#" + value + "@";
	}

	/**
	 * Appends _2, the single digit setText reads after the underscore.
	 */
	public static String linkTagWithIndex(String value, int start) {
		return "#" + value + "@" + "_" + 2;
	}

	/**
	 * Builds the form setText stores in isInfo; psTag does the same for psInfo.
	 */
	public static String isTag(String index, long strengValue) {
		return "[IS" + index + "_"+ strengValue + "/E]";
	}
	
	public static String psTag(String index, String strengValue) {
		return "[PS" + index + "_"+ strengValue + "/E]";
	}

	/**
	 * Non-positive targets are ignored; a valid one restarts scrolling from the current offset
	 * with a fresh timer.
	 */
	public final void startAnimation(int target) {
		if (target <= 0) {
			return;
		}
		if (timer == null) {
			timer = new ElapsedTimer();
		}
		timer.startTime = System.currentTimeMillis();
		animTarget = target;
		animState = 0;
	}

	/**
	 * Keeps animTarget, so the next draw scrolls again from zero.
	 */
	public final void resetAnimation() {
		animOffset = 0;
		animState = 0;
	}
}
