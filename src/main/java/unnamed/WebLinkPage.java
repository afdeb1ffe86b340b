/*
 * Shows a text list and two buttons: the left one asks the platform to open
 * GameController.serverName when it is set, and the right one logs in again with the saved player
 * name and password unless linkDisabled is set, then closes the page.
 */
package unnamed;

import cn.alrinex.pgup.client.PGUPMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

public final class WebLinkPage extends Screen {
    public ScrollableTextList linkWidget;
    public boolean linkDisabled;

    public final void onEnter() {
        this.linkWidget = (ScrollableTextList)this.findWidget(109003);
        this.linkWidget.resetList();
        super.onEnter();
    }

    public final void onPointer(int action, int key, int pointerX, int pointerY) {
        super.handleKey(key);
        super.onPointer(action, key, pointerX, pointerY);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onEvent(int event, UiWidget source) {
        if (source == this.leftButton) {
            try {
                if (GameController.serverName != null && !GameController.serverName.equals("")) {
                    PGUPMidlet.getMidlet().platformRequest(GameController.serverName);
                }
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        } else if (source == this.rightButton) {
            if (!this.linkDisabled) {
                // Inside this check linkDisabled is always false, so the last argument passes
                // false.
                Network.sendLoginRequest(GameController.getInstance().tempData.playerName, GameController.getInstance().tempData.password, GameController.nullString, (byte)0, "", false, "", "", this.linkDisabled);
            }

            SceneManager.getInstance();
            SceneManager.closeActive(this);
        }

    }

    public final void destroy() {
        super.destroy();
    }
}
