/*
 * Holds default settings for a snow effect (a 60 by 60 area, ten flakes, speed 2, radius 5) and
 * loads "/snow.png" when an instance is created.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SnowEffect {
    private              int                 width               = 60;
    private              int                 height              = 60;
    private              int                 flakeCount         = 10;
    private              int                 speed               = 2;
    private              int                 radius              = 5;

    private              Image the3Snow      = GraphicsUtil.loadImage("/snow.png");
}
