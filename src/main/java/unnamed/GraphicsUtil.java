/*
 * Static drawing and text helpers for a MIDP game, holding no state except one shared Random.
 * Image helpers skip null images and turn digit strips into numbers. The pixel editors read ARGB
 * with getRGB, change the array and rebuild an alpha-enabled image with createRGBImage. Text
 * helpers draw with smallFont from the implemented Resources interface. wrapText breaks text at a
 * fixed 200-pixel width and hands the marked text to splitString. The rest cover nine-slice
 * cropping of sprite frames, key-code mapping, time and full-width number formatting, and resource
 * loading.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/***
 * 图片工具类
 */
public final class GraphicsUtil implements Resources {


	public static final void drawImage(Graphics g, Image img, int x, int y,
			int anchor) {
		// A null image is skipped silently, so callers can pass an image that failed to load.
		if (img == null) {
			return;
		}
		g.drawImage(img, x, y, anchor);
	}

	public static final void drawImageRegion(Graphics g, Image img,
			int src_x, int src_y, int width, int height, int transform,
			int x_dest, int y_dest, int anchor) {
		if (img == null) {
			return;
		}
		// A request for the whole image with no transform goes through drawImage instead of
		// drawRegion.
		if (src_x == 0 && src_y == 0 && width == img.getWidth()
				&& height == img.getHeight() && transform == 0) {
			drawImage(g, img, x_dest, y_dest, anchor);
			return;
		}
		// A source region that runs past the right or bottom edge draws nothing, rather than
		// letting drawRegion throw.
		if (src_x + width > img.getWidth()
				|| src_y + height > img.getHeight()) {

			return;
		} else {
			g.drawRegion(img, src_x, src_y, width, height, transform, x_dest,
					y_dest, anchor);
		}
	}

	/**
	 * Draws num from a strip image whose digits 0 to 9 sit side by side, each sw pixels wide, and
	 * returns the total width sw * nb. The sign is dropped because each digit comes from Math.abs.
	 */
	public static final int drawNumber(Graphics g, Image img, int num, int x,
			int y, int sw, int anchor) {
		if (img == null) {
			return 0;
		}
		// Anchor 0 counts as TOP|LEFT. Any combination not listed below also gets no offset.
		anchor = (anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
		int sh = img.getHeight();
		// Counts the digits. For -305, n goes 305, 30, 3, so nb ends at 3. A value of 0 still
		// gives one digit.
		int nb = 1, n = Math.abs(num);
		while (n > 9) {
			n /= 10;
			nb++;
		}
		// Moves the start left by half or all of the total width. With sw 8, nb 3 and HCENTER|TOP,
		// dx = x - 12.
		int dx = x - (anchor == (Graphics.HCENTER | Graphics.VCENTER)
				|| anchor == (Graphics.HCENTER | Graphics.TOP)
				|| anchor == (Graphics.HCENTER | Graphics.BOTTOM) ? (sw * nb) / 2
				: (anchor == (Graphics.RIGHT | Graphics.TOP) || anchor == (Graphics.RIGHT | Graphics.BOTTOM)) ? sw * nb
						: 0);
		int dy = y - (anchor == (Graphics.HCENTER | Graphics.VCENTER) ? (sh / 2)
				: (anchor == (Graphics.HCENTER | Graphics.BOTTOM) || anchor == (Graphics.LEFT | Graphics.BOTTOM) || anchor == (Graphics.RIGHT | Graphics.BOTTOM)) ? sh
						: 0);
		n = 0;
		// Digits come out lowest first, so digit n goes in slot nb - 1 - n from the left. For 305
		// the 5 lands in slot 2 and the 3 in slot 0.
		while (n < nb) {
			int ax = Math.abs(num % 10);
			num /= 10;
			drawImageRegion(g, img, ax * sw, 0, sw, sh, 0, dx + (nb - 1 - n)
					* sw, dy, Graphics.LEFT | Graphics.TOP);
			n++;
		}
		return nb * sw;
	}

	public static final void drawOutlinedString(Graphics g, String str, int x,
			int y, int color, int outLineColor, int anchor) {
		g.setFont(smallFont);
		// Four copies offset by one pixel in outLineColor form the outline under the final copy in
		// color. Passing -1 turns the outline off.
		if (outLineColor != -1) {
			g.setColor(outLineColor);
			g.drawString(str, x + 1, y, anchor);
			g.drawString(str, x, y + 1, anchor);
			g.setColor(outLineColor);
			g.drawString(str, x - 1, y, anchor);
			g.drawString(str, x, y - 1, anchor);
		}
		g.setColor(color);
		g.drawString(str, x, y, anchor);
	}

	public static void drawString(Graphics g, String str, int x, int y,
			int color, int anchor) {
		g.setColor(color);
		g.drawString(str, x, y, anchor);
	}

	public static int getCurrentIndex() {
		GameController.getInstance();
		return GameController.tinyBlackFont.levelCount;
	}

	public static int getAlphaBits(int a, int r, int g, int b) {
		return 120 << 24;
	}

	/**
	 * Bit numbers up to 63 work here because the mask is a long; isIntBitSet covers 0 to 31.
	 */
	public static boolean isBitSet(long value, int bitnum) {
		return (value & (1l << bitnum)) != 0l;
	}

	public static boolean isIntBitSet(int value, int bitnum) {
		return (value & (1 << bitnum)) != 0;
	}

	/**
	 * Every element must be a String, or the cast throws ClassCastException.
	 */
	public static String[] toStringArray(ObjectList al) {
		String[] value = new String[al.size()];
		for (int i = 0; i < al.size(); i++) {
			value[i] = (String) al.get(i);
		}
		return value;
	}

	public static final int distanceSquared(int px, int py, int qx, int qy) {
		return (px - qx) * (px - qx) + (py - qy) * (py - qy);
	}

	/**
	 * Returns 1 to 12 for twelve digit and symbol keys, each paired with a letter key. Otherwise
	 * it uses the game action in codeRight: 13 up, 14 down, 15 left, 16 right, 17 fire. After
	 * that, a set of raw codes gives 18 or 19, and anything else gives 0.
	 */
	protected static final int mapKeyCode(int codeLeft, int codeRight) {
		switch (codeLeft) {
		case 49:
		case 114:
			return 1;
		case 50:
		case 116:
			return 2;
		case '3':
		case 'y':
			return 3;
		case '4':
		case 'f':
			return 4;
		case '5':
		case 'g':
			return 5;
		case '6':
		case 'h':
			return 6;
		case '7':
		case 'v':
			return 7;
		case '8':
		case 'b':
			return 8;
		case '9':
		case 'n':
			return 9;
		case '0':
		case 'm':
			return 10;
		case '*':
		case 'u':
			return 11;
		case '#':
		case 'j':
			return 12;
		default:
			switch (codeRight) {
			case Canvas.FIRE:
				return 17;
			case Canvas.LEFT:
				return 15;
			case Canvas.RIGHT:
				return 16;
			case Canvas.UP:
				return 13;
			case Canvas.DOWN:
				return 14;
			default: {
				switch (codeLeft) {
				case -203:
				case -22:
				case -11:
				case -7:
				case 22:
					return 19;
				case -202:
				case -21:
				case -10:
				case -6:
				case 21:
					return 18;
				}
			}
				return 0;
			}
		}
	}

	/**
	 * Pixels that are exactly opaque white or opaque black become fully transparent. Returns null
	 * when every pixel read is 0.
	 */
	public static Image removeBackground(Image img) {
		int[] rgb = new int[img.getWidth() * img.getHeight()];
		Image ret;
		boolean empty = true;

		img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(),
				img.getHeight());
		for (int i = 0; i < rgb.length; i++) {
			if (empty && rgb[i] != 0) {
				empty = false;
			}
			if (rgb[i] == 0xFFFFFFFF || rgb[i] == 0xFF000000) {
				rgb[i] = 0x00000000;
			}
		}
		if (empty) {
			return null;
		}
		ret = Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true);
		rgb = null;
		return ret;
	}

	/**
	 * Uses the low byte of each mask pixel as an alpha limit. Mask 0xFF808080 becomes 0x80FFFFFF,
	 * and ANDing that with 0xFF112233 gives 0x80112233. The mask is read at the image's pixel
	 * index, so it needs at least as many pixels as img.
	 */
	public static Image applyAlphaMask(Image img, Image mask, int align) {
		int[] imgR = new int[img.getWidth() * img.getHeight()];
		int[] maskR = new int[mask.getWidth() * mask.getHeight()];

		img.getRGB(imgR, 0, img.getWidth(), 0, 0, img.getWidth(), img
				.getHeight());
		mask.getRGB(maskR, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask
				.getHeight());

		for (int i = 0; i < imgR.length; i++) {
			maskR[i] = maskR[i] & 0xFF;
			maskR[i] = maskR[i] << 24;
			maskR[i] = maskR[i] | 0xFFFFFF;

			imgR[i] = imgR[i] & maskR[i];

			// An align value from 6 to 249 is ORed into each pixel's alpha byte after masking.
			// Values outside that range leave the masked alpha as it is.
			if (align < 250 && align > 5) {
				imgR[i] = imgR[i] | (align << 24);
			}
		}
		Image retImg = Image.createRGBImage(imgR, img.getWidth(), img
				.getHeight(), true);
		imgR = null;
		maskR = null;
		return retImg;
	}

	public static Image clearColorBits(Image img, int bits) {
		int[] imgR = new int[img.getWidth() * img.getHeight()];
		img.getRGB(imgR, 0, img.getWidth(), 0, 0, img.getWidth(), img
				.getHeight());

		for (int i = 0; i < imgR.length; i++) {
			// Only pixels with nonzero alpha are changed. Opaque white is zeroed first, then bits
			// are cleared from every such pixel, so bits 0xFF000000 makes them fully transparent.
			if ((imgR[i] & 0xFF000000) != 0) {
				if (imgR[i] == 0xFFFFFFFF) {
					imgR[i] = 0;
				}
				imgR[i] = imgR[i] & ~bits;
			}
		}
		Image retImg = Image.createRGBImage(imgR, img.getWidth(), img
				.getHeight(), true);
		imgR = null;
		return retImg;
	}

	/**
	 * oldColor and newColor are parallel arrays matched on the full ARGB value. The first match
	 * wins, and pixels with zero alpha are never replaced.
	 */
	public static Image replaceColors(Image img, int[] oldColor, int[] newColor) {
		int[] imgR = new int[img.getWidth() * img.getHeight()];
		img.getRGB(imgR, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		for (int i = 0; i < imgR.length; i++) {
			if ((imgR[i] & 0xFF000000) != 0) {
				for (int j = 0; j < oldColor.length; j++) {
					if (imgR[i] == oldColor[j]) {
						imgR[i] = newColor[j];
						break;
					}
				}
			}
		}

		Image retImg = Image.createRGBImage(imgR, img.getWidth(), img
				.getHeight(), true);
		imgR = null;
		return retImg;
	}

	/**
	 * 取得指定范围的随机数
	 * 
	 * @param min
	 *            最小数
	 * @param max
	 *            最大数
	 */
	private static final Random random = new Random();

	/**
	 * Scales a non-negative random int into min..max inclusive by integer division. For 1..6 the
	 * divisor is 2147483647 / 6 + 1 = 357913942, so the quotient stays within 0 to 5.
	 */
	public static final int randomInt(int min, int max) {
		return (min + Math.abs(random.nextInt())
				/ (Integer.MAX_VALUE / (max - min + 1) + 1));
	}

	/**
	 * Both edges count as inside on each axis, so the area covered is rw + 1 by rh + 1 pixels.
	 */
	public static final boolean isInsideRect(int x, int y, int rx, int ry,
			int rw, int rh) {
		if (x >= rx && x <= (rx + rw)) {
			if (y >= ry && y <= (ry + rh)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据相对路径,加载图片
	 * 
	 * @param path
	 *            图片的路径
	 * @return 图象对象
	 */
	public static final Image loadImage(String path) {
		try {
			// A leading slash makes createImage resolve the path from the resource root. Any
			// failure, including a missing file, returns null.
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	public static long setBit(long value, int bitnum, boolean flag) {
		if (flag) {
			return value | (1l << bitnum);
		} else {
			return value & ~(1l << bitnum);
		}
	}

	public static void resetClip(Graphics g) {
		// The clip reset uses a fixed 240 by 320 area, not the canvas size.
		g.setClip(0, 0, 240, 320);
	}

	public static int[] setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
		return null;
	}

	public static void resetClipToScreen(Graphics g) {
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * 转成全角字符串
	 */
	public static String toFullWidthString(int input) {
		// Zero and negative numbers both give a single full-width zero.
		if (input <= 0) {
			return "０";
		}

		int gewei = 0;
		int shiwei = 0;
		int baiwei = 0;
		// 解析百位
		baiwei = input / 100;
		// 解析十位
		shiwei = input % 100 / 10;
		// 解析个位
		gewei = input % 100 % 10;

		String baiweiStr = digitToFullWidth(baiwei);
		String shiweiStr = digitToFullWidth(shiwei);
		String geweiStr = digitToFullWidth(gewei);

		String result = "";
		// Leading zeros are avoided by choosing which digits to join, so 42 gives ４２ and 7 gives
		// ７. A hundreds part above 9, as in 1234, maps to null and is dropped, giving ３４.
		if (input >= 100) {
			result = ((baiweiStr == null) ? "" : baiweiStr)
					+ ((shiweiStr == null) ? "" : shiweiStr)
					+ ((geweiStr == null) ? "" : geweiStr);
		} else if (input < 100 && input >= 10) {
			result = ((shiweiStr == null) ? "" : shiweiStr)
					+ ((geweiStr == null) ? "" : geweiStr);
		} else {
			result = geweiStr == null ? "" : geweiStr;
		}

		return result;
	}

	/**
	 * 数字转成全角
	 */
	private static String digitToFullWidth(int input) {
		// Anything outside 0 to 9 returns null, which toFullWidthString turns into an empty
		// string.
		String s = null;
		switch (input) {
		case 0:
			s = "０";
			break;
		case 1:
			s = "１";
			break;
		case 2:
			s = "２";
			break;
		case 3:
			s = "３";
			break;
		case 4:
			s = "４";
			break;
		case 5:
			s = "５";
			break;
		case 6:
			s = "６";
			break;
		case 7:
			s = "７";
			break;
		case 8:
			s = "８";
			break;
		case 9:
			s = "９";
			break;
		default:
			break;
		}
		return s;
	}

	// 文字自动换行,宽度固定为200
	public static String[] wrapText(String text,int w)
    {
        // Text that fits within 200 pixels of smallFont is returned whole.
        if (smallFont.stringWidth(text) <= 200) {
            return new String[] { text };
        }
        String temp = "";
        String word = "";
        String textTemp = "";
        // Builds the current line one char at a time. When a char would push it past 200 pixels,
        // the output gets the line so far, then ξ, then that char, and the line restarts empty.
        // The carried char therefore opens the next line but is not counted in its width.
        for (int i = 0; i < text.length(); i++) {
            word = word + text.charAt(i);
            if (smallFont.stringWidth(temp + word) > 200) {
                textTemp = textTemp + temp + "ξ" + word;
                temp = "";
                word = "";
            } else {
                temp = temp + text.charAt(i);
                word = "";
            }
        }
        // The last partial line is appended with no separator after it.
        textTemp = textTemp + temp;
        // 按ξ符号分割
        String[] tempString = splitString(textTemp, "ξ");
        return tempString;
    }

	// 字符串分割
	public static String[] splitString(String originalString,
			String flagString) {
		int currentIndex;
		int temp = 0;
		String str;
		ObjectList result = new ObjectList();
		str = originalString;
		int len = str.length();
		// Each match adds the text before it, and i jumps to the match so the loop's i++ steps
		// exactly one char past it, enough for ξ. So abξcd gives ab and cd, a trailing separator
		// adds no empty piece, and an empty string gives an empty array.
		for (int i = 0; i < len; i++) {
			currentIndex = str.indexOf(flagString, i);
			if (currentIndex == -1) {
				result.add(str.substring(i, len));
				break;
			}
			temp = currentIndex;
			result.add(str.substring(i, temp));
			i = temp;
		}
		return toStringArray(result);
	}

	public static void disposeSprite(SpriteImage sprite) {
		if (sprite != null) {
			// Passes the sprite's name to SpriteImage.release; a null sprite is ignored.
			SpriteImage.release(sprite.getName());
		}
	}

	// 绘制九宫格图片
	public static void drawNineSlice(Graphics g, SpriteImage sprite, int x,
			int y, int width, int height) {
		int slice_width = sprite.getFrameWidth();
		int slice_heigth = sprite.getFrameHeight();
		// Shrinks a frame by keeping its left and top 15-pixel borders and taking the rest from
		// its right and bottom ends. For a 60 by 40 frame drawn 40 wide, the right piece starts at
		// source x 15 + 20 = 35, is 25 wide, and lands at x + 15.
		int slice_edge_x = 15;
		int slice_edge_y = 15;
		// When both dimensions are smaller, four pieces are drawn: top-left, top-right,
		// bottom-left and bottom-right.
		if ((width < slice_width) && (height < slice_heigth)) {
			sprite.drawRegion(g, 0, 0, slice_edge_x, slice_edge_y, x, y,
					Graphics.TOP | Graphics.LEFT, 0);
			sprite.drawRegion(g, slice_edge_x + (slice_width - width), 0,
					width - slice_edge_x, slice_edge_y, x + slice_edge_x, y,
					Graphics.TOP | Graphics.LEFT, 0);
			sprite.drawRegion(g, 0, slice_edge_y + (slice_heigth - height),
					slice_edge_x, height - slice_edge_y, x, y + slice_edge_y,
					Graphics.TOP | Graphics.LEFT, 0);
			sprite.drawRegion(g, slice_edge_x + (slice_width - width),
					slice_edge_y + (slice_heigth - height), width
							- slice_edge_x, height - slice_edge_y, x
							+ slice_edge_x, y + slice_edge_y, Graphics.TOP
							| Graphics.LEFT, 0);
		} else if ((slice_width == width) && (height < slice_heigth)) {
			// When only the height is smaller, the full-width top strip is drawn plus the bottom
			// height - 15 rows.
			sprite.drawRegion(g, 0, 0, slice_width, slice_edge_y, x, y,
					Graphics.TOP | Graphics.LEFT, 0);
			sprite.drawRegion(g, 0, slice_edge_y
					+ (slice_heigth - slice_edge_y - (height - slice_edge_y)),
					slice_width, height - slice_edge_y, x, y + slice_edge_y,
					Graphics.TOP | Graphics.LEFT, 0);
		} else if ((width < slice_width) && (height == slice_heigth)) {
			// When only the width is smaller, the full-height left strip is drawn plus the
			// rightmost width - 15 columns.
			sprite.drawRegion(g, 0, 0, slice_edge_x, slice_heigth, x, y,
					Graphics.TOP | Graphics.LEFT, 0);
			sprite.drawRegion(g, slice_edge_x + (slice_width - width), 0,
					width - slice_edge_x, slice_heigth, x + slice_edge_x, y,
					Graphics.TOP | Graphics.LEFT, 0);
		} else {
			// Any other size draws the frame unscaled.
			sprite.draw(g, x, y);
		}
	}
	
	public static String formatTime(int time) {
		// Converts milliseconds to hh:mm:ss, so 3725000 gives 01:02:05. Hours do not wrap and can
		// exceed two digits.
		return padTwoDigits(time / 3600000) + ":" + padTwoDigits(time / 60000 % 60) + ":" + padTwoDigits(time / 1000 % 60);
	}
	
	private static String padTwoDigits(int num) {
		if (num < 10) {
			// The int 0 joined to an empty string adds a leading zero, so 7 becomes 07.
			return 0 + "" + num;
		} else {
			return "" + num;
		}
	}
	public static String repeatPattern(int times,int pattern){
		String str="";
		// Appends times link tags for pattern: linkTag at even positions and linkTagWithIndex with
		// 2 at odd ones.
		for (int i = 0; i < times; i++) {
			if(i%2==0){
				str+=RichTextLayout.linkTag(pattern+"");
			}
			else{
				str+=RichTextLayout.linkTagWithIndex(pattern+"",2);
			}
		}
		
		return str;
	}
	
	public static byte[] readResource(Object obj,String path,byte[] buffer) throws IOException {
		// The path resolves relative to obj's class. The method allocates a new array sized by
		// available(), fills it with one read and returns that array. It returns null when no
		// resource exists.
		InputStream is = obj.getClass().getResourceAsStream(path);
		if (is!=null) {
			buffer = new byte[is.available()];
			if (buffer.length>0) {
				is.read(buffer);
			}
			is.close();
			return buffer;
		}
		return null;
	}
	
	public static void printLine(String msg) {
	    System.out.println(msg);
	}
	
	public static void logError(String msg) {
	    System.err.println(msg);
	}
	
}
