/*
 * Shared constants: a colour palette, a small system font with measurements taken from it, and
 * fixed Vietnamese label tables for categories, chat tabs, stats and result messages.
 */
package unnamed;

public interface Resources {

    static final int[] colorPalette = new int[]{0, 2, 16777214, 16711680, 39423,
    16762368, 65280, 16101403, 12255453, 8947848, 16101403, 16767853, 10247448, 16777215,
    16777215, 0
    };
    /**
     * Interface fields initialize in textual order, so smallFont must stay above fontHeight and
     * labelWidth, which both read it.
     */
    static final javax.microedition.lcdui.Font smallFont = initSmallFont();
    static final byte fontHeight = initFontHeight();
    /**
     * Pixel width of a short sample string in smallFont, cast to byte.
     */
    static final byte labelWidth = (byte) Resources.smallFont.stringWidth("Phồn");
    public static final String[] categoryNames = new String[]{"Tổng", "Khu", "Thế", "Trận", "Bang", "Đội", "Tư", "Lạt", "Hệ"};
    /**
     * Holds the six names initTabNames returns, fewer than the nine entries of categoryNames.
     */
    static final String[] tabNames = initTabNames();
    static final byte[] tierLevels = new byte[]{2, 3, 1, 5, 4, 7};
    /**
     * statLabels and statMaxValues both have five entries.
     */
    static final String[] statLabels = new String[]{"Cân Cốt:", "Linh Lực:", "Lực Lượng:", "Tri Lực:", "Mẫn Tiệp:"};
    static final byte[] statMaxValues = new byte[]{4, 2, 3, 5, 5};
    public static final String[] messages = new String[]{"Săn bắt thành công!", "Bạn không thể săn bắt đối tượng này!", "Bạn không thể bắt quái vật có đẳng cấp hơn bạn 5 cấp!", "Săn bắt thất bại!", "Mục tiêu không tồn tại!", "Chuồng pet của bạn đã đầy, bạn có thể mua Càn Khôn Đại ở cửa hàng để cho pet mới vào !", "pháp lực không đủ , không thể săn bắt !"};

    /**
     * Returns the system face in plain style at small size (MIDP constants 0, 0 and 8).
     */
    static javax.microedition.lcdui.Font initSmallFont() {
        int[] vals = {1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 10, 12};

        return javax.microedition.lcdui.Font.getFont(0, 0, 8);
    }

    /**
     * Returns smallFont's height as a byte.
     */
    static byte initFontHeight() {
        javax.microedition.lcdui.Font.getFont(0, 0, 16);

        return (byte) Resources.smallFont.getHeight();
    }

    static String[] initTabNames() {
        String[] names = {"Tổng hợp", "Khu vực", "Thế giới", "Trận địa", "Bang phái", "Đội ngũ", "Chat riêng", "Lạt Bát", "Hệ thống"};
        byte[] types = new byte[]{2, 3, 2, 7, 5, 6, 4, 8, 8};

        return new String[]{"Thế giới", "Trận địa", "Khu vực", "Đội ngũ", "Bang phái", "Lạt Bát"};
    }
}
