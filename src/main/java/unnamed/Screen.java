package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every scene: a widget holding the child widgets read from its .ui layout, the two soft
 * buttons and a title frame. SceneManager loads the layout, then calls onEnter, onPointer, paint,
 * onPacket, reset and destroy; the children report their events to the scene through onEvent.
 */
public abstract class Screen extends UiWidget implements MapListener {
    /** Scene to return to when this one closes. */
    public Screen nextScreen;
    public int styleFlags;
    /** Soft-button label font. */
    public Font font2;
    /** Confirm soft key (icon 455). */
    public BackgroundView leftButton;
    /** Back/close soft key (icon 425). */
    public BackgroundView rightButton;
    /** Title frame; its text is set through onText. */
    public UiWidget titleWidget;
    /**
     * At most one child is selected at a time: focus deselects the old widget before selecting the
     * new one.
     */
    public UiWidget focusedWidget;
    protected Vector widgets;
    /** Set when handleKey moved the focus, so the key is not passed on to the new focus. */
    private boolean keyUsed;

    public Screen() {
        super(0, 0, 0, -1);
        this.widgets = new Vector();
        this.font2 = Resources.smallFont;
        // The title frame may be null after destroy, so every use below checks it first.
        this.titleWidget = new TextButton();
    }

    /**
     * Called after the layout is loaded; subclasses bind their widgets first. Without a focus the
     * first visible child gets it.
     */
    public void onEnter() {
        if (this.focusedWidget == null) {
            for (int i = 0; i < this.widgets.size(); ++i) {
                UiWidget w = (UiWidget) this.widgets.elementAt(i);
                if (w.visible) {
                    this.focus(w);
                    break;
                }
            }
        }
    }

    /**
     * Called when an open scene is requested again, before its layout is read once more; the old
     * children are dropped so the reload does not add them twice.
     */
    public void reset() {
        this.clearWidgets();
    }

    public void destroy() {
        this.clearWidgets();
        if (this.titleWidget != null) {
            this.titleWidget.destroy();
        }
        this.titleWidget = null;
        super.destroy();
    }

    private void clearWidgets() {
        for (int i = 0; i < this.widgets.size(); ++i) {
            // a child added again (Dialog, MenuScreen2: painted over the frame) is destroyed once
            if (this.widgets.indexOf(this.widgets.elementAt(i)) == i) {
                ((UiWidget) this.widgets.elementAt(i)).destroy();
            }
        }
        // The elements are removed only after the loop, so indexOf above still sees duplicates at
        // their later positions.
        this.widgets.removeAllElements();
        // The soft buttons and the focus are children too; dropping the references keeps none of
        // them past the list.
        this.focusedWidget = null;
        this.leftButton = null;
        this.rightButton = null;
    }

    public void onLayout() {
        if (this.titleWidget != null) {
            this.titleWidget.setSize(this.width, this.height);
            this.titleWidget.setBounds(this.posX, this.posY, -1, -1);
        }
    }

    /**
     * Key and pointer input. Key 18 presses the left soft button and 19 the right one; a pointer
     * (x, y > -1) goes to the topmost visible child under it, which takes the focus; other keys go
     * to the focused child.
     */
    public void onPointer(int action, int key, int x, int y) {
        // Only the first call after handleKey drops the key. A subclass must call handleKey before
        // super.onPointer, as TaskScreen does.
        if (this.keyUsed) {
            this.keyUsed = false;
            key = 0;
        }
        if (key == 18 && this.leftButton != null && this.leftButton.visible) {
            // The soft button is driven as with key 17 pressed on it, with no pointer position.
            this.leftButton.onBoundsChanged(action, 17, -1, -1);
            return;
        }
        if (key == 19 && this.rightButton != null && this.rightButton.visible) {
            this.rightButton.onBoundsChanged(action, 17, -1, -1);
            return;
        }
        if (x > -1 && y > -1) {
            // Searched from the end: the last child is painted last, so it is the topmost one
            // under the pointer.
            for (int i = this.widgets.size() - 1; i >= 0; --i) {
                UiWidget w = (UiWidget) this.widgets.elementAt(i);
                if (w.containsPoint(x, y)) {
                    // The soft buttons never take the focus, so it stays on the content while they
                    // are pressed.
                    if (w != this.leftButton && w != this.rightButton) {
                        this.focus(w);
                    }
                    w.onBoundsChanged(action, key, x, y);
                    return;
                }
            }
        }
        // A pointer that hits no child ends here too, passed on with x and y as -1.
        if (this.focusedWidget != null && this.focusedWidget.visible) {
            this.focusedWidget.onBoundsChanged(action, key, -1, -1);
        }
    }

    /**
     * Focus navigation: keys 13-16 move the focus to the widget the focused one links to through
     * getSlotId, when that widget exists and is visible.
     */
    public void handleKey(int key) {
        if (this.focusedWidget != null) {
            int id = this.focusedWidget.getSlotId(key);
            // A getSlotId of -1 means the focused widget has no link for this key.
            if (id != -1) {
                UiWidget next = this.findWidget(id);
                if (next != null && next.visible) {
                    this.focus(next);
                    // keyUsed is set only when the focus really moved; a hidden or missing target
                    // leaves the key to onPointer.
                    this.keyUsed = true;
                }
            }
        }
    }

    /**
     * Draws the scene skin, the title frame, the visible children (soft buttons included, they
     * are the last children) and then paintOverlay.
     */
    public void paint(Graphics g) {
        // Later draws cover earlier ones: skin, then title, then children in list order, then the
        // overlay on top.
        this.paintSkin(g);
        if (this.titleWidget != null && this.titleWidget.visible) {
            this.titleWidget.paint(g);
        }
        for (int i = 0; i < this.widgets.size(); ++i) {
            UiWidget w = (UiWidget) this.widgets.elementAt(i);
            if (w.visible) {
                w.paint(g);
            }
        }
        this.paintOverlay(g);
    }

    protected void paintOverlay(Graphics g) {
    }

    public void onEvent(int id, UiWidget source) {
    }

    public boolean onPacket(NetPacket p) {
        return false;
    }

    public UiWidget findWidget(int id) {
        for (int i = 0; i < this.widgets.size(); ++i) {
            UiWidget w = (UiWidget) this.widgets.elementAt(i);
            // The first child with that index wins; null when no child has it.
            if (w.index == id) {
                return w;
            }
        }
        return null;
    }

    /**
     * Adds a child (null is ignored, for a missing soft button); a child without a listener
     * reports to this scene.
     */
    public void addWidget(UiWidget w) {
        if (w == null) {
            return;
        }
        // A listener set before adding is kept.
        if (w.listener == null) {
            w.setListener(this);
        }
        this.widgets.addElement(w);
    }

    public void removeWidget(UiWidget w) {
        // The widget is only removed from the list, not destroyed.
        this.widgets.removeElement(w);
        if (w == this.focusedWidget) {
            this.focusedWidget = null;
        }
    }

    public void hideWidget(int id) {
        // A missing id gives null, which setWidgetVisible ignores.
        this.hideWidget(this.findWidget(id));
    }

    public void hideWidget(UiWidget w) {
        this.setWidgetVisible(w, false);
    }

    public void showWidget(int id) {
        this.showWidget(this.findWidget(id));
    }

    public void showWidget(UiWidget w) {
        if (w != null) {
            // Unlike setWidgetVisible(w, true), this does not move the focus.
            w.setVisible(true);
        }
    }

    public void setWidgetVisible(int id, boolean b) {
        this.setWidgetVisible(this.findWidget(id), b);
    }

    /**
     * Shows and focuses the widget, or hides it and drops the focus from it.
     */
    public void setWidgetVisible(UiWidget w, boolean b) {
        if (w == null) {
            return;
        }
        w.setVisible(b);
        if (b) {
            this.focus(w);
        } else if (w == this.focusedWidget) {
            this.focus(null);
        }
    }

    public void focusWidget(int id) {
        this.focus(this.findWidget(id));
    }

    public void focus(UiWidget w) {
        if (this.focusedWidget != null) {
            this.focusedWidget.setSelected(false);
        }
        this.focusedWidget = w;
        if (w != null) {
            w.setSelected(true);
        }
    }

    public void setTitle(String title) {
        if (this.titleWidget != null) {
            this.titleWidget.onText(title);
        }
    }

    /**
     * Resizes the scene and its title frame; the caller positions them.
     */
    public void setComponentHeight(int w, int h) {
        this.width = w;
        this.height = h;
        if (this.titleWidget != null) {
            this.titleWidget.setSize(w, h);
        }
    }

    // used by TalentScreen, AttributeScreen, BagScreen, BattleScreen: a guide step moves on only from the step before it
    protected static int advanceState(int state, int step) {
        // For example, advanceState(2, 3) gives 3, while advanceState(1, 3) and advanceState(3, 3)
        // keep 1 and 3.
        return state == step - 1 ? step : state;
    }

    // used by BagScreen, InventoryScreen, RankPanel, ChatScreen, GameController (item picked for the text entry):
    // the item goes into the open text entry as an "[IS name_id/E]" link (Dialog does the same for a pet), and the entry is shown again
    public void insertItemLink(Item item) {
        // The name from the first "ξ" on is left out of the link; a name without it is used whole.
        String name = item.name.indexOf("ξ") != -1 ? item.name.substring(0, item.name.indexOf("ξ")) : item.name;
        GameController.getInstance().scriptRunner.insertText(RichTextLayout.colorTag(Item.indexTable[item.type]) + RichTextLayout.isTag(name, item.itemId));
        ActorState.showDisplayable(GameController.getInstance().scriptRunner.form);
    }
}
