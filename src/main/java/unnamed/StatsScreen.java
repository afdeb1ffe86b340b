/*
 * Paints one line per traffic label, each showing label, value and unit, with the values computed
 * once when the screen is built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatsScreen extends Screen
{
    public static StatsScreen instance;

    /**
     * Each counter is shifted right by 10 (divided by 1024 and rounded down), so 5000 gives 4, and
     * the result is added to the stored value; the third value is taken as stored.
     */
    private int[] statValues = new int[] { SaveStore.musicVolume + (PacketWriter.bytesSent >> 10),
                                           SaveStore.vibration + (Metrics.bytesRead >> 10),
                                           SaveStore.soundVolume };
    private String[] statUnits = new String[] { " K", " K", " S" };

    public final void onEnter()
    {
        super.onEnter();
    }

    public final void onPointer(int x, int y, int width, int height)
    {
        super.handleKey(y);
        super.onPointer(x, y, width, height);
    }

    public final void paint(Graphics g)
    {
        int y_pos = 40;
        super.paint(g);
        // statValues and statUnits must each have at least as many entries as trafficLabels. Line
        // i is drawn 80 + 2·i·fontHeight down, at 40 across.
        for (int i = 0; i < GameStrings.trafficLabels.length; ++i){
                StringBuffer sb = new StringBuffer(GameStrings.trafficLabels[i]);
                sb.append("  ");
                sb.append(statValues[i]);
                sb.append(statUnits[i]);

                Painter.drawText(g, sb.toString(), y_pos, 80 + (i * (Resources.fontHeight << 1)), 1, -1, 20);
        }
    }

    public final void onEvent(int Type, UiWidget widget)
    {
        if (widget == super.rightButton)
        {
            SceneManager.getInstance().showScene(20);
        }
    }

    public final void destroy()
    {
        super.destroy();
        this.instance = null;
    }
}
