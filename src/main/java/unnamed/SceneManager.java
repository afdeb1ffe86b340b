/*
 * Builds numbered UI screens, loads their layout from a "/gameui/<id>.ui" resource, and routes
 * painting and pointer input among them. A scene's index divided by 1000 gives its screen id, so
 * id 38 has index 38000 and its generated buttons get 38001 and 38002. The layer read from the .ui
 * file decides where a freshly loaded scene goes: layer 0 records its id in a five-entry history,
 * layer 1 pushes it onto the active overlay stack, and layer 2 pushes it onto the popup stack. The
 * main full-screen scene is held separately, and its nextScreen field is the scene that
 * back-navigation returns to. A loading state adds a timed spinner that ends on a 15 second
 * timeout or when a matching id reaches checkAutoClose. Many static helpers create a dialog by id,
 * cast it and fill it in.
 */
package unnamed;

import cn.alrinex.pgup.client.PGUPMidlet;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The three stacks are static and shared by every instance, while currentScene, the loading state
 * and the spinner belong to one instance; the static helpers always use the getInstance one.
 */
public final class SceneManager {

    /**
     * Created lazily on the first getInstance call and never cleared here.
     */
    private static SceneManager instance;
    /**
     * Scenes loaded with layer 2; render paints only the top one, and handlePointer sends it real
     * coordinates only when no active overlay and no current scene exist.
     */
    private static Stack popupStack = new Stack();
    /**
     * Boxed ids of scenes loaded with layer 0; replaceScene drops element 0 once the size passes
     * five, so only the five most recent ids remain.
     */
    private static Stack idStack = new Stack();
    /**
     * Scenes loaded with layer 1; render paints every entry from bottom to top, but only the top
     * entry receives pointer input.
     */
    private static Stack activeStack = new Stack();
    /**
     * The full-screen scene; its nextScreen field links to the scene that showScene, switchScene
     * and popScene return to.
     */
    private Screen currentScene;

    /**
     * Ids that end the loading state in checkAutoClose; only the first argCount entries count, so
     * callers of startLoadingArgs must pass at most five ids or System.arraycopy throws.
     */
    private int[] args = new int[5];
    /**
     * Number of valid entries in args; 0 when idle, so checkAutoClose matches nothing.
     */
    private int argCount = 0;
    /**
     * While true, render draws the spinner and isBusy reports busy.
     */
    private boolean loading;
    private Animation renderer;

    /**
     * startLoading sets its start time, and stopLoading resets it so that updateTimeout sees it as
     * unset.
     */
    private ElapsedTimer timer = new ElapsedTimer();

    /**
     * Creates the instance on first use, so the constructor's animation load happens on that first
     * call.
     */
    public static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    /**
     * Loads the spinner animation once and selects its sequence 0; render positions and advances
     * it only while loading.
     */
    public SceneManager() {
        renderer = Animation.create(String.valueOf(6010));
        renderer.setSequence(0);
    }

    /**
     * Unlike showScene, this leaves currentScene untouched, so the created scene is reachable only
     * through the stack that its .ui layer put it on, or through the returned reference.
     */
    private Screen getScene(int screenId) {
        ActorState.resetInput();
        Screen screen = createScene(screenId);
        return screen;
    }

    /**
     * Hiển thị scene theo id.
     * Nếu id trùng với nextScreen của currentScene thì quay lại scene đó,
     * nếu trùng với currentScene thì reset nó, còn lại tạo scene mới.
     */
    public final Screen showScene(int screenId) {
        // Three cases: going back to currentScene.nextScreen when its id matches, reloading the
        // current scene when its own id matches, or replacing it with a newly created scene.
        ActorState.resetInput();
        Screen toShow = null;
        boolean autoReset = false;

        // True unless the requested id equals the back target's id; for example with a back target
        // of index 90000, showScene(90) takes the back-navigation branch below.
        if (currentScene == null || currentScene.nextScreen == null ||
                screenId != (currentScene.nextScreen.index / 1000)) {
            // Reload case, e.g. current index 38000 and showScene(38): the back link is destroyed
            // and the scene is reset before createScene loads it again.
            if (currentScene != null && currentScene.index / 1000 == screenId) {
                if (currentScene.nextScreen != null) {
                    currentScene.nextScreen.destroy();
                    currentScene.nextScreen = null;
                }
                // For ids that createScene keeps as singletons, the same object comes back from
                // createScene, so this reset runs before its layout is read again.
                currentScene.reset();
                autoReset = true;
            }

            // Returns null for any id the switch in createScene doesn't list, e.g. 7 or 20.
            toShow = createScene(screenId);
            if (currentScene != null) {
                // Outside the reload case the old back link is dropped here, because the current
                // scene is about to be replaced.
                if (!autoReset && currentScene.nextScreen != null) {
                    currentScene.nextScreen.destroy();
                    currentScene.nextScreen = null;
                }
                // currentScene is only cleared here, and the final assignment makes toShow
                // current, which for a singleton id is the same reset object.
                if (autoReset) {
                    currentScene = null;
                } else if (currentScene == null || toShow == null ||
                        toShow.nextScreen == currentScene) {
                    // An unknown id destroys the current scene, and the final assignment leaves
                    // the manager with no scene.
                    if (toShow == null) {
                        currentScene.destroy();
                    }
                    // Reached when toShow is non-null and already links back to the current scene:
                    // that scene is not destroyed, since it stays alive as toShow's back target.
                    currentScene = null;
                } else {
                    // The common replacement path: the old scene is destroyed before the new one
                    // becomes current.
                    currentScene.destroy();
                    currentScene = null;
                    currentScene = toShow;
                    return toShow;
                }
            }
        } else {
            // Back navigation: the stored back target becomes current and the scene that linked to
            // it is destroyed; the link is cleared first so it doesn't point at the returned
            // scene.
            toShow = currentScene.nextScreen;
            currentScene.nextScreen = null;
            currentScene.destroy();
            currentScene = null;
        }
        currentScene = toShow;
        return toShow;
    }

    /**
     * Luôn tạo scene 21; tham số không được dùng.
     */
    public final Screen openDialog(int dialogId) {
        // Returns the dialog without making it current; where it is kept depends on the layer in
        // its .ui file.
        ActorState.resetInput();
        Screen dialog = createScene(21);
        return dialog;
    }

    /**
     * Removes the popup by identity and destroys it; when the stack is empty nothing happens, not
     * even the destroy.
     */
    public static void closePopup(UiWidget popup) {
        if (popupStack.size() > 0) {
            popupStack.removeElement(popup);
            if (popup != null) {
                popup.destroy();
            }
        }
    }

    /**
     * Destroys every stacked popup, skipping null entries, and then empties the stack in one step,
     * so indices don't shift during the loop.
     */
    public static void clearPopups() {
        if (popupStack.size() > 0) {
            for (int i = 0; i < popupStack.size(); i++) {
                UiWidget popup = (UiWidget) popupStack.elementAt(i);
                if (popup != null) {
                    popup.destroy();
                }
            }
            popupStack.removeAllElements();
        }
    }

    /**
     * Đóng popup đầu tiên có loại 21; tham số không được dùng.
     */
    public static void closeFirstOfKind(int screenId) {
        // The method returns right after removing, so removing from the stack while indexing it
        // can't skip elements.
        UiWidget removed;
        if (popupStack.size() > 0) {
            for (int i = 0; i < popupStack.size(); i++) {
                removed = (UiWidget) popupStack.elementAt(i);
                // Matches the first popup from the bottom of the stack whose index lies in 21000
                // to 21999.
                if (removed != null && removed.index / 1000 == 21) {
                    removed.destroy();
                    popupStack.removeElement(removed);
                    return;
                }
            }
        }
    }

    /**
     * Chuyển sang scene khác; nếu có fallback (và id khác 20) thì
     * gán nó làm nextScreen để có thể quay lại.
     */
    public final Screen switchScene(int screenId, Screen fallback) {
        // With id 20 or no fallback this acts like showScene's back or replace paths without the
        // reload case; otherwise the new scene is given the fallback as its back link.
        Screen toShow = null;
        if (screenId == 20 || fallback == null) {
            // If the requested id equals the back target's id, that target is reused instead of
            // creating a new scene.
            if (currentScene == null || currentScene.nextScreen == null ||
                    screenId != (currentScene.nextScreen.index / 1000)) {
                if (currentScene != null) {
                    // The replace path destroys both the old back link and the current scene
                    // before creating the new one.
                    if (currentScene.nextScreen != null) {
                        currentScene.nextScreen.destroy();
                        currentScene.nextScreen = null;
                    }
                    currentScene.destroy();
                    currentScene = null;
                }
                toShow = createScene(screenId);
                currentScene = toShow;
            } else {
                toShow = currentScene.nextScreen;
                currentScene.nextScreen = null;
                currentScene.destroy();
                currentScene = null;
                currentScene = toShow;
            }
        } else {
            // Here the previous scene is dropped without being destroyed, and the given fallback,
            // not the previous scene, becomes the back link.
            toShow = createScene(screenId);
            toShow.nextScreen = fallback;
            currentScene = null;
            currentScene = toShow;
        }
        return toShow;
    }

    /**
     * Maps a screen id to a scene object: most ids reuse a lazily created singleton, while ids 11,
     * 12, 13, 36, 37, 107 and 109 build a new object on every call. Any other id returns null.
     * Each found scene then has its layout read by replaceScene.
     */
    private Screen createScene(int screenId) {
        Screen scene = null;
        switch (screenId) {
            case 1:
                if (MusicPromptScreen.instance == null) {
                    MusicPromptScreen.instance = new MusicPromptScreen();
                }
                scene = MusicPromptScreen.instance;
                break;
            case 2:
                if (LoginScreen.instance == null) {
                    LoginScreen.instance = new LoginScreen();
                }
                scene = LoginScreen.instance;
                break;
            case 3:
                if (ClusterScreen.instance == null) {
                    ClusterScreen.instance = new ClusterScreen();
                }
                scene = ClusterScreen.instance;
                break;
            case 4:
                if (ChatScreen.instance == null) {
                    ChatScreen.instance = new ChatScreen();
                }
                scene = ChatScreen.instance;
                break;
            case 5:
                if (CharacterListScreen.instance == null) {
                    CharacterListScreen.instance = new CharacterListScreen();
                }
                scene = CharacterListScreen.instance;
                break;
            case 6:
                if (AvatarCreateScreen.instance == null) {
                    AvatarCreateScreen.instance = new AvatarCreateScreen();
                }
                scene = AvatarCreateScreen.instance;
                break;
            case 11:
                scene = new NoticeDialog();
                break;
            case 12:
                scene = new NumberInputDialog();
                break;
            case 13:
                scene = new DialogScreen();
                break;
            case 21:
                scene = BattleScreen.getInstance();
                break;
            case 22:
                scene = MenuScreen.getInstance();
                break;
            case 23:
                scene = GameMenu.getInstance();
                break;
            case 24:
                if (NpcDialogScreen.instance == null) {
                    NpcDialogScreen.instance = new NpcDialogScreen();
                }
                scene = NpcDialogScreen.instance;
                break;
            case 25:
                if (StatsScreen.instance == null) {
                    StatsScreen.instance = new StatsScreen();
                }
                scene = StatsScreen.instance;
                break;
            case 30:
                if (TradeScreen.instance == null) {
                    TradeScreen.instance = new TradeScreen();
                }
                scene = TradeScreen.instance;
                break;
            case 31:
                scene = TradeScreen3.getInstance();
                break;
            case 32:
                if (ShopScreen.instance == null) {
                    ShopScreen.instance = new ShopScreen();
                }
                scene = ShopScreen.instance;
                break;
            case 33:
                if (CardTopUpScreen.instance == null) {
                    CardTopUpScreen.instance = new CardTopUpScreen();
                }
                scene = CardTopUpScreen.instance;
                break;
            case 34:
                if (ListPageScreen.instance == null) {
                    ListPageScreen.instance = new ListPageScreen();
                }
                scene = ListPageScreen.instance;
                break;
            case 35:
                if (ShopPage.instance == null) {
                    ShopPage.instance = new ShopPage();
                }
                scene = ShopPage.instance;
                break;
            case 36:
                scene = new InventoryScreen3();
                break;
            case 37:
                scene = new ActionMenu();
                break;
            case 38:
                if (Backpack.instance == null) {
                    Backpack.instance = new Backpack();
                }
                scene = Backpack.instance;
                break;
            case 61:
                if (Ui61Screen.instance == null) {
                    Ui61Screen.instance = new Ui61Screen();
                }
                scene = Ui61Screen.instance;
                break;
            case 62:
                if (EquipScreen.instance == null) {
                    EquipScreen.instance = new EquipScreen();
                }
                scene = EquipScreen.instance;
                break;
            case 64:
                if (InventoryScreen2.instance == null) {
                    InventoryScreen2.instance = new InventoryScreen2();
                }
                scene = InventoryScreen2.instance;
                break;
            case 65:
                scene = InventoryScreen4.getInstance();
                break;
            case 66:
                if (TransferScreen.instance == null) {
                    TransferScreen.instance = new TransferScreen();
                }
                scene = TransferScreen.instance;
                break;
            case 67:
                if (ProductionPage.instance == null) {
                    ProductionPage.instance = new ProductionPage();
                }
                scene = ProductionPage.instance;
                break;
            case 68:
                scene = ServerInfoScreen.getInstance();
                break;
            case 69:
                if (PasswordScreen.instance == null) {
                    PasswordScreen.instance = new PasswordScreen();
                }
                scene = PasswordScreen.instance;
                break;
            case 70:
                if (SecureItemScreen.instance == null) {
                    SecureItemScreen.instance = new SecureItemScreen();
                }
                scene = SecureItemScreen.instance;
                break;
            case 71:
                scene = InventoryScreen.getInstance();
                break;
            case 73:
                scene = LevelSelectScreen.getInstance();
                break;
            case 74:
                if (Ui74Screen.instance == null) {
                    Ui74Screen.instance = new Ui74Screen();
                }
                scene = Ui74Screen.instance;
                break;
            case 75:
                scene = TaskScreen.getInstance();
                break;
            case 76:
                if (ItemCollectScreen.instance == null) {
                    ItemCollectScreen.instance = new ItemCollectScreen();
                }
                scene = ItemCollectScreen.instance;
                break;
            case 77:
                if (PetBreedScreen.instance == null) {
                    PetBreedScreen.instance = new PetBreedScreen();
                }
                scene = PetBreedScreen.instance;
                break;
            case 78:
                if (Ui78Screen.instance == null) {
                    Ui78Screen.instance = new Ui78Screen();
                }
                scene = Ui78Screen.instance;
                break;
            case 79:
                if (ItemScreen.instance == null) {
                    ItemScreen.instance = new ItemScreen();
                }
                scene = ItemScreen.instance;
                break;
            case 81:
                scene = PetScreen4.getInstance();
                break;
            case 82:
                scene = PetScreen.getInstance();
                break;
            case 83:
                scene = AttributeScreen.getInstance();
                break;
            case 84:
                scene = BagScreen.getInstance();
                break;
            case 85:
                if (PetScreen5.instance == null) {
                    PetScreen5.instance = new PetScreen5();
                }
                scene = PetScreen5.instance;
                break;
            case 86:
                if (Ui86Screen.instance == null) {
                    Ui86Screen.instance = new Ui86Screen();
                }
                scene = Ui86Screen.instance;
                break;
            case 87:
                scene = TradeScreen2.getInstance();
                break;
            case 88:
                scene = AchievementScreen.getInstance();
                break;
            case 89:
                if (MenuScreen2.instance == null) {
                    MenuScreen2.instance = new MenuScreen2();
                }
                scene = MenuScreen2.instance;
                break;
            case 90:
                scene = MailScreen.getInstance();
                break;
            case 91:
                if (ItemListScreen.instance == null) {
                    ItemListScreen.instance = new ItemListScreen();
                }
                scene = ItemListScreen.instance;
                break;
            case 92:
                scene = RankPanel.getInstance();
                break;
            case 93:
                scene = PetScreen3.getInstance();
                break;
            case 94:
                if (PetScreen2.instance == null) {
                    PetScreen2.instance = new PetScreen2();
                }
                scene = PetScreen2.instance;
                break;
            case 95:
                if (Logger.instance == null) {
                    Logger.instance = new Logger();
                }
                scene = Logger.instance;
                break;
            case 96:
                if (Ui96Screen.instance == null) {
                    Ui96Screen.instance = new Ui96Screen();
                }
                scene = Ui96Screen.instance;
                break;
            case 97:
                if (NpcShopScreen.instance == null) {
                    NpcShopScreen.instance = new NpcShopScreen();
                }
                scene = NpcShopScreen.instance;
                break;
            case 98:
                if (ItemListScreen3.instance == null) {
                    ItemListScreen3.instance = new ItemListScreen3();
                }
                scene = ItemListScreen3.instance;
                break;
            case 101:
                if (TalentScreen.instance == null) {
                    TalentScreen.instance = new TalentScreen();
                }
                scene = TalentScreen.instance;
                break;
            case 102:
                if (ItemListScreen2.instance == null) {
                    ItemListScreen2.instance = new ItemListScreen2();
                }
                scene = ItemListScreen2.instance;
                break;
            case 104:
                if (CombatScreen.instance == null) {
                    CombatScreen.instance = new CombatScreen();
                }
                scene = CombatScreen.instance;
                break;
            case 105:
                if (SettingsForm.instance == null) {
                    SettingsForm.instance = new SettingsForm();
                }
                scene = SettingsForm.instance;
                break;
            case 106:
                scene = SettingsScreen.getInstance();
                break;
            case 107:
                scene = new Dialog();
                break;
            case 108:
                if (VipMenuScreen.instance == null) {
                    VipMenuScreen.instance = new VipMenuScreen();
                }
                scene = VipMenuScreen.instance;
                break;
            case 109:
                scene = new WebLinkPage();
                break;
            case 110:
                if (ChoiceScreen.instance == null) {
                    ChoiceScreen.instance = new ChoiceScreen();
                }
                scene = ChoiceScreen.instance;
                break;
            default:
                break;
        }
        // onEnter runs only when the layout was read in full; if the resource is missing or a read
        // fails, the bare scene is still returned, without onEnter.
        if (scene != null) {
            Screen loaded = replaceScene(scene, screenId);
            if (loaded != null) {
                loaded.onEnter();
            } else {
                loaded = scene;
            }
            scene = loaded;
        }
        return scene;
    }

    /**
     * Reads, in this order: an int and a byte handed to UiWidget.readFromStream with the scene's
     * remaining common fields, an int of style flags, two UTF button labels, a UTF title, an int
     * of init flags, a short widget count, and then for each widget an int id, a byte type and
     * that type's data. Any exception, including a NumberFormatException from the list layout
     * text, makes it return null.
     */
    private Screen replaceScene(Screen scene, int screenId) {
        // For example id 38 reads "/gameui/38.ui" from the application's resources.
        String resourcePath = "/gameui/" + screenId + ".ui";
        InputStream is = null;
        DataInputStream in = null;
        try {
            is = getClass().getResourceAsStream(resourcePath);
            // getResourceAsStream gives null for a missing resource, which makes this method
            // return null.
            if (is != null) {
                in = new DataInputStream(is);
            }
            if (in == null) {
                return null;
            }
            if (scene == null) {
                return null;
            }
            // The first int and byte of the file are passed as the widget id and type, followed by
            // the stream for the rest of the common widget data.
            UiWidget.readFromStream(scene, in.readInt(), in.readByte(), in);
            scene.styleFlags = in.readInt();

            // Exactly two labels are read; the literal text "null" means that button is not
            // created.
            String[] buttonTexts = new String[]{in.readUTF(), in.readUTF()};
            BackgroundView[] buttons = new BackgroundView[buttonTexts.length];
            // Both icons are loaded before the labels are checked; the icon of a button that isn't
            // created is disposed further down.
            SpriteImage okIcon = SpriteImage.loadIconDefault(455);
            SpriteImage cancelIcon = SpriteImage.loadIconDefault(425);
            SpriteImage[] icons = new SpriteImage[]{okIcon, cancelIcon};

            // Buttons are numbered after the scene: with scene index 38000 the left gets 38001 and
            // the right 38002.
            for (int i = 0; i < buttons.length; i++) {
                if (!buttonTexts[i].equals("null")) {
                    buttons[i] = new BackgroundView(icons[i], null);
                    buttons[i].setLabel(buttonTexts[i]);
                    buttons[i].setFlag(65536, true);
                    // A button narrower than its label is widened to the label width plus 10, e.g.
                    // a 60-pixel label in a 40-pixel button makes it 70.
                    if (((UiWidget) buttons[i]).width < scene.font2.stringWidth(buttonTexts[i])) {
                        ((UiWidget) buttons[i]).width = scene.font2.stringWidth(buttonTexts[i]) + 10;
                    }
                    ((UiWidget) buttons[i]).index = scene.index + i + 1;
                    buttons[i].setFlag(1024, true);
                    buttons[i].onLayout();
                }
            }
            if (buttons[0] != null) {
                // The left button sits 10 pixels in from the scene's left edge on a line one font
                // height plus 5 above the bottom, e.g. posY 0, height 200 and font height 16 give
                // y 179.
                buttons[0].setBounds(scene.posX + 10, scene.posY + scene.height - 5 - Resources.fontHeight, -1, -1);
            }
            if (buttons.length > 1 && buttons[1] != null) {
                // The right button is aligned so that its right edge is 10 pixels inside the
                // scene's right edge, on the same line as the left button.
                buttons[1].setBounds(scene.posX + scene.width - 10 - ((UiWidget) buttons[1]).width, scene.posY + scene.height - 5 - Resources.fontHeight, -1, -1);
            }
            // Releases the icon sprite that no button took.
            if (buttons[0] == null) {
                GraphicsUtil.disposeSprite(okIcon);
            }
            if (buttons[1] == null) {
                GraphicsUtil.disposeSprite(cancelIcon);
            }
            // The buttons are stored now but added as widgets only after the file's widgets have
            // been read.
            scene.leftButton = buttons[0];
            scene.rightButton = buttons.length > 1 ? buttons[1] : null;
            String name = in.readUTF();
            int initFlags = in.readInt();
            // Bit 0x1 is checked before 0x2, so flags 3 give layer 1; with neither bit the scene
            // is layer 0.
            if ((initFlags & 0x1) != 0) {
                scene.layer = 1;
            } else if ((initFlags & 0x2) != 0) {
                scene.layer = 2;
            } else {
                scene.layer = 0;
            }
            // Bit 0x8 turns the title widget on, and its absence turns it off; scenes without a
            // title widget skip both.
            if ((initFlags & 0x8) != 0) {
                if (scene.titleWidget != null) {
                    scene.titleWidget.onToggle(true);
                }
            } else if (scene.titleWidget != null) {
                scene.titleWidget.onToggle(false);
            }
            // readUTF returns a string, possibly empty, so the title text is applied whenever a
            // title widget exists.
            if (name != null && scene.titleWidget != null) {
                scene.titleWidget.onText(name);
            }
            scene.onLayout();

            // The scene is filed before its widgets are read, so a scene whose widget data fails
            // to parse stays on its stack even though this method then returns null.
            if (scene.layer == 0) {
                idStack.push(new Integer(screenId));
                // Keeps at most five ids: a sixth push removes the oldest entry at index 0.
                if (idStack.size() > 5) {
                    idStack.removeElementAt(0);
                }
            } else if (scene.layer == 1) {
                activeStack.push(scene);
            } else if (scene.layer == 2) {
                popupStack.push(scene);
            }

            if (scene == null) {
                return null;
            }

            // The count is a signed short; zero or a negative value reads no widgets.
            short widgetCount = in.readShort();
            UiWidget widget;
            while (widgetCount > 0) {
                int widgetId = in.readInt();
                // The type byte selects the reader; for a type not listed, only the id and type
                // are read and no widget is added.
                byte widgetType = in.readByte();
                widget = null;
                if (widgetType == 2) {
                    widget = BackgroundView.readBackgroundView(widgetId, widgetType, in);
                } else if (widgetType == 3) {
                    widget = InfoLabel.readFrom(widgetId, widgetType, in);
                } else if (widgetType == 4) {
                    widget = ListBox.readView(widgetId, widgetType, in);
                } else if (widgetType == 5) {
                    widget = LayoutBox.read(widgetId, widgetType, in);
                } else if (widgetType == 6) {
                    widget = NumberLabel.load(widgetId, widgetType, in);
                } else if (widgetType == 13) {
                    widget = ItemCell.read(widgetId, widgetType, in);
                } else if (widgetType == 7) {
                    // Type 7 reads max, current and flag ints after the common data; bit 0x10 sets
                    // flag 65536, and the values are applied after layout.
                    HealthBar portraitBar = new HealthBar(0, 0, 0, -1);
                    UiWidget.readFromStream(portraitBar, widgetId, widgetType, in);
                    int maxVal = in.readInt();
                    int curVal = in.readInt();
                    int barFlags = in.readInt();
                    if ((barFlags & 0x10) != 0) {
                        portraitBar.setFlag(65536, true);
                    } else {
                        portraitBar.setFlag(65536, false);
                    }
                    portraitBar.onLayout();
                    portraitBar.setMaxValue(maxVal);
                    portraitBar.setValue(curVal);
                    widget = portraitBar;
                } else if (widgetType == 8) {
                    // Type 8 reads a flag byte, where only the value 1 sets flag 65536, followed
                    // by the text for the list.
                    ScrollableTextList textList = new ScrollableTextList(0, 0, 1000, 0, -1);
                    UiWidget.readFromStream(textList, widgetId, widgetType, in);
                    byte fixedFlag = in.readByte();
                    if (fixedFlag == 1) {
                        textList.setFlag(65536, true);
                    } else {
                        textList.setFlag(65536, false);
                    }
                    textList.onLayout();
                    String text = in.readUTF();
                    textList.setItems(text);
                    widget = textList;
                } else if (widgetType == 10) {
                    // Type 10 reads one text split on "_", e.g. "Use_Drop_Back" gives three items;
                    // the old background sprite is disposed before a semi-transparent one replaces
                    // it.
                    ListMenu menu = new ListMenu(0, 0, 4);
                    UiWidget.readFromStream(menu, widgetId, widgetType, in);
                    String menuText = in.readUTF();
                    String[] items = GraphicsUtil.splitString(menuText, "_");
                    menu.setItems(items, true, 0);
                    menu.highlightColor = 0;
                    if (menu.background != null) {
                        GraphicsUtil.disposeSprite(menu.background);
                    }
                    menu.background = SpriteImage.createSemiTransparent(6, menu.highlightColor);
                    menu.layer = 16777215;
                    menu.itemId = 0;
                    menu.onLayout();
                    widget = menu;
                } else if (widgetType == 9) {
                    // Type 9 reads a count for allocate, a layout text and a flag int; allocate
                    // runs after onLayout.
                    ItemList itemList = new ItemList(22, 22, 0, -1);
                    UiWidget.readFromStream(itemList, widgetId, widgetType, in);
                    int dynamicCount = in.readInt();
                    String layout = in.readUTF();
                    String[] layoutParts = GraphicsUtil.splitString(layout, "_");
                    // "4_3" gives 4 columns and 3 visible rows, while a lone "5" sets both to 5.
                    if (layoutParts.length > 1) {
                        itemList.columns = Integer.parseInt(layoutParts[0]);
                        itemList.visibleRows = Integer.parseInt(layoutParts[1]);
                    } else {
                        itemList.columns = Integer.parseInt(layoutParts[0]);
                        itemList.visibleRows = Integer.parseInt(layoutParts[0]);
                    }
                    int listFlags = in.readInt();
                    // Bits 0x1, 0x2 and 0x4 turn on flags 65536, 131072 and 262144 respectively;
                    // cleared bits leave the flags as they were.
                    if ((listFlags & 0x1) != 0) {
                        itemList.setFlag(65536, true);
                    }
                    if ((listFlags & 0x2) != 0) {
                        itemList.setFlag(131072, true);
                    }
                    if ((listFlags & 0x4) != 0) {
                        itemList.setFlag(262144, true);
                    }
                    itemList.onLayout();
                    itemList.allocate(dynamicCount);
                    widget = itemList;
                } else if (widgetType == 12) {
                    widget = GameCanvas.read(widgetId, widgetType, in);
                } else if (widgetType == 14) {
                    // Type 14 reads a name and a count and applies both before layout.
                    LabelIconItem iconItem = new LabelIconItem(0, 0, 0, -1);
                    UiWidget.readFromStream(iconItem, widgetId, widgetType, in);
                    String itemName = in.readUTF();
                    int itemCount = in.readInt();
                    iconItem.setText(itemName);
                    iconItem.setCount(itemCount);
                    iconItem.onLayout();
                    widget = iconItem;
                } else if (widgetType == 11) {
                    // Type 11 starts scrolling the read text before it is laid out.
                    ScrollText scrollTextWidget = new ScrollText(0, 0, 0, -1);
                    UiWidget.readFromStream(scrollTextWidget, widgetId, widgetType, in);
                    String scrollMsg = in.readUTF();
                    scrollTextWidget.start(scrollMsg, -1);
                    scrollTextWidget.onLayout();
                    widget = scrollTextWidget;
                } else if (widgetType == 15) {
                    // Type 15 always sets flag 2; an empty text leaves the tab list without items.
                    ScrollableTabList tabList = new ScrollableTabList(0, 0, 0, -1);
                    UiWidget.readFromStream(tabList, widgetId, widgetType, in);
                    String tabText = in.readUTF();
                    tabList.setFlag(2, true);
                    if (tabText.length() > 0) {
                        String[] tabLabels = GraphicsUtil.splitString(tabText, "_");
                        tabList.setItems(tabLabels);
                    }
                    tabList.resetBackground();
                    widget = tabList;
                } else if (widgetType == 30) {
                    // Type 30 reads a label and a flag int: bit 0x8 enables the button and bit
                    // 0x20000000 sets flag 65536.
                    LabeledButton labeledButton = new LabeledButton();
                    UiWidget.readFromStream(labeledButton, widgetId, widgetType, in);
                    String buttonLabel = in.readUTF();
                    labeledButton.label = buttonLabel;
                    int buttonFlags = in.readInt();
                    if ((buttonFlags & 0x8) != 0) {
                        labeledButton.enabled = true;
                    } else {
                        labeledButton.enabled = false;
                    }
                    if ((buttonFlags & 0x20000000) != 0) {
                        labeledButton.setFlag(65536, true);
                    } else {
                        labeledButton.setFlag(65536, false);
                    }
                    labeledButton.onLayout();
                    widget = labeledButton;
                } else if (widgetType == 31) {
                    // Type 31 reads a text and then a flag int, which must still be consumed to
                    // keep the stream aligned for the next widget.
                    TextButton checkBox = new TextButton();
                    UiWidget.readFromStream(checkBox, widgetId, widgetType, in);
                    String checkText = in.readUTF();
                    checkBox.onText(checkText);
                    // cờ của ô chọn được đọc nhưng không được dùng
                    in.readInt();
                    checkBox.onLayout();
                    widget = checkBox;
                } else if (widgetType == 32) {
                    // Type 32 uses the same bits as type 30: 0x8 sets visible2 and 0x20000000 sets
                    // flag 65536.
                    TextBox textField = new TextBox();
                    UiWidget.readFromStream(textField, widgetId, widgetType, in);
                    String fieldText = in.readUTF();
                    textField.onText(fieldText);
                    int fieldFlags = in.readInt();
                    if ((fieldFlags & 0x8) != 0) {
                        textField.visible2 = true;
                    } else {
                        textField.visible2 = false;
                    }
                    if ((fieldFlags & 0x20000000) != 0) {
                        textField.setFlag(65536, true);
                    } else {
                        textField.setFlag(65536, false);
                    }
                    textField.onLayout();
                    widget = textField;
                }
                if (widget != null) {
                    scene.addWidget(widget);
                }
                // The cast back to short is needed because the subtraction produces an int.
                widgetCount = (short) (widgetCount - 1);
            }
            is.close();
            in.close();
            // The buttons are added after the file's widgets, and a button that wasn't created is
            // passed as null.
            scene.addWidget(scene.leftButton);
            scene.addWidget(scene.rightButton);
            return scene;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Ngừng hiệu ứng loading.
     */
    public final void stopLoading() {
        // Clearing argCount stops checkAutoClose from matching old ids, and resetting the timer
        // makes updateTimeout ignore it.
        loading = false;
        timer.reset();
        argCount = 0;
    }

    /**
     * Records the start time for the 15 second timeout and one id that ends loading.
     */
    public final void startLoading(String message, int actorId) {
        loading = true;
        timer.startTime = System.currentTimeMillis();
        argCount = 1;
        args[0] = actorId;
    }

    /**
     * Replaces the whole id list; an empty array starts loading with no id that can end it except
     * the timeout.
     */
    public final void startLoadingArgs(String message, int[] actorIds) {
        loading = true;
        timer.startTime = System.currentTimeMillis();
        argCount = actorIds.length;
        System.arraycopy(actorIds, 0, args, 0, argCount);
    }

    public final boolean isLoading() {
        return loading;
    }

    /**
     * Compares the displayable now shown on the MIDlet's Display with the ActorState instance by
     * equals.
     */
    public static boolean isMainScreen() {
        return Display.getDisplay(PGUPMidlet.getMidlet()).getCurrent()
                .equals(ActorState.getInstance());
    }

    /**
     * Busy when the current scene is type 66, 31, 13, 12 or 11, when a type-21 popup is on top,
     * while loading, or when the main game displayable is not shown.
     */
    public final boolean isBusy() {
        boolean inGame = isMainScreen();
        return isCurrentType(66) || isCurrentType(31) || isBattleOnPopup(21)
                || isCurrentType(13) || isCurrentType(12) || isCurrentType(11)
                || loading || !inGame;
    }

    /**
     * Ends loading once more than 15000 ms have passed since startLoading; an unset timer never
     * triggers it.
     */
    public final void updateTimeout() {
        if (!timer.isUnset() && timer.elapsedMillis() > 15000) {
            stopLoading();
        }
    }

    /**
     * Pointer input goes to exactly one receiver with real coordinates: the active top if any,
     * else the current scene, else the popup top. In the first two cases the popup top also gets
     * the call with (0, 0, -1, -1).
     */
    public final void handlePointer(int px, int py, int secondaryX, int secondaryY) {
        Screen top;
        if (!activeStack.empty()) {
            top = (Screen) activeStack.peek();
            if (top != null) {
                top.onPointer(px, py, secondaryX, secondaryY);
            }
            if (!popupStack.isEmpty()) {
                top = (Screen) popupStack.peek();
                if (top != null) {
                    top.onPointer(0, 0, -1, -1);
                }
            }
        } else if (currentScene != null) {
            currentScene.onPointer(px, py, secondaryX, secondaryY);
            if (!popupStack.isEmpty()) {
                top = (Screen) popupStack.peek();
                if (top != null) {
                    top.onPointer(0, 0, -1, -1);
                }
            }
        } else if (!popupStack.isEmpty()) {
            top = (Screen) popupStack.peek();
            if (top != null) {
                top.onPointer(px, py, secondaryX, secondaryY);
            }
        }
    }

    /**
     * Painting order is the popup top, then the current scene, then each active overlay from
     * bottom to top, then the spinner, so later layers draw over earlier ones.
     */
    public final void render(Graphics g) {
        Screen top;
        if (!popupStack.isEmpty()) {
            top = (Screen) popupStack.peek();
            if (top != null) {
                top.paint(g);
            }
        }
        if (currentScene != null) {
            currentScene.paint(g);
        }
        for (int i = 0; i < activeStack.size(); i++) {
            Screen scene = (Screen) activeStack.elementAt(i);
            // Active entries are not null-checked, unlike the popup top.
            scene.paint(g);
        }
        // The spinner is drawn at (120, 160) unmirrored and moves one frame per render call.
        if (loading) {
            renderer.setPosition(120, 160);
            renderer.mirrored = false;
            renderer.draw(g);
            renderer.advance();
        }
    }

    public final Screen getCurrentScene() {
        return currentScene;
    }

    public static Screen getTopPopup() {
        return !popupStack.isEmpty() ? (Screen) popupStack.peek() : null;
    }

    public static Screen getTopActive() {
        return !activeStack.isEmpty() ? (Screen) activeStack.peek() : null;
    }

    /**
     * Destroys the current scene and makes its back link current; the caller must ensure a current
     * scene exists, because its nextScreen is read after the null check.
     */
    public final Screen popScene() {
        if (currentScene != null) {
            currentScene.destroy();
        }
        Screen nextScene = currentScene.nextScreen;
        currentScene.nextScreen = null;
        currentScene = nextScene;
        return currentScene;
    }

    /**
     * The fixed ids 2007, 10001 and 10002 are tested inside the loop, so they end loading only
     * when argCount is at least 1: after startLoading with id 5, checkAutoClose(10001) stops it,
     * but after startLoadingArgs with an empty array it does not.
     */
    public final void checkAutoClose(int screenId) {
        if (loading) {
            for (int i = 0; i < argCount; i++) {
                if (args[i] == screenId || screenId == 2007 || screenId == 10001 || screenId == 10002) {
                    stopLoading();
                    return;
                }
            }
        }
    }

    /**
     * Mở menu hành động với mảng lựa chọn.
     */
    public static void openActionMenu(MapListener listener, String[] options) {
        // ActionMenu is created anew for every call, so each call produces a fresh menu.
        ActionMenu dialog = (ActionMenu) getInstance().getScene(37);
        dialog.setMenu(listener, options);
    }

    /**
     * Mở menu hành động với mảng lựa chọn và chọn mục đầu tiên.
     */
    public static void openActionMenu(MapListener listener, String[] options, int mode) {
        ActionMenu dialog = (ActionMenu) getInstance().getScene(37);
        dialog.setMenu(listener, options);
        // Same as the two-argument form, and then selection starts on the first option.
        dialog.selectedIndex = 0;
    }

    /**
     * Có đang có ActionMenu (37) ở đỉnh activeStack hay không.
     */
    public final boolean isInEquipScene() {
        // Both calls peek the same top entry; index 37000 to 37999 counts as a match.
        return getTopActive() != null && getTopActive().index / 1000 == 37;
    }

    /**
     * Tìm ActionMenu (37) trong activeStack nếu có.
     */
    public static UiWidget findActionMenu() {
        // Scans from the bottom of the stack up, so with two menus the older one is returned.
        for (int i = 0; i < activeStack.size(); i++) {
            UiWidget scene = (UiWidget) activeStack.elementAt(i);
            if (scene.index / 1000 == 37) {
                return (Screen) scene;
            }
        }
        return null;
    }

    /**
     * Tìm Dialog trong activeStack (107)
     */
    public static UiWidget findDialog() {
        // Like findActionMenu but for the range 107000 to 107999.
        for (int i = 0; i < activeStack.size(); i++) {
            UiWidget scene = (UiWidget) activeStack.elementAt(i);
            if (scene.index / 1000 == 107) {
                return (Screen) scene;
            }
        }
        return null;
    }

    /**
     * Tìm màn hình Backpack (38) trong activeStack.
     */
    public static Screen findBackpack() {
        // Returns the bottom-most scene with index 38000 to 38999.
        for (int i = 0; i < activeStack.size(); i++) {
            UiWidget scene = (UiWidget) activeStack.elementAt(i);
            if (scene.index / 1000 == 38) {
                return (Screen) scene;
            }
        }
        return null;
    }

    /**
     * Tìm NumberInputDialog trong activeStack (12)
     */
    public static UiWidget findNumberInput() {
        // Returns the bottom-most scene with index 12000 to 12999.
        for (int i = 0; i < activeStack.size(); i++) {
            UiWidget scene = (UiWidget) activeStack.elementAt(i);
            if (scene.index / 1000 == 12) {
                return (Screen) scene;
            }
        }
        return null;
    }

    /**
     * Tìm màn hình Inventory (36) trong activeStack.
     */
    public static Screen findInventoryScreen() {
        // Returns the bottom-most scene with index 36000 to 36999.
        for (int i = 0; i < activeStack.size(); i++) {
            UiWidget scene = (UiWidget) activeStack.elementAt(i);
            if (scene.index / 1000 == 36) {
                return (Screen) scene;
            }
        }
        return null;
    }

    /**
     * Có đang có NoticeDialog (11) hoặc DialogScreen (13) ở đỉnh activeStack hay không.
     */
    public final boolean isInItemScene() {
        // True for a top overlay whose index lies in 11000 to 11999 or 13000 to 13999.
        return getTopActive() != null
                && (getTopActive().index / 1000 == 11 || getTopActive().index / 1000 == 13);
    }

    /**
     * Có đang có Backpack (38) ở đỉnh activeStack hay không.
     */
    public final boolean isInSkillScene() {
        return getTopActive() != null && getTopActive().index / 1000 == 38;
    }

    /**
     * Hiển thị dialog nhập văn bản; listener luôn được đặt là null.
     */
    public final void showTextInput(MapListener listener, int vendorId, boolean allowEmpty, String title) {
        // A new page is created for each call; allowEmpty goes to linkDisabled and the title
        // becomes the link widget's item text.
        WebLinkPage dialog = (WebLinkPage) getScene(109);
        dialog.listener = null;
        dialog.linkDisabled = allowEmpty;
        dialog.linkWidget.setItems(title);
    }

    /**
     * Hiển thị danh sách lựa chọn cho người dùng dựa trên danh sách ObjectList.
     */
    public final void showChoices(MapListener listener, int vendorId, ObjectList choicesList) {
        // A null listener is replaced by the GameController instance; the visible list is cleared
        // and rebuilt from the entries, each of which must be a PetEntry or the cast throws.
        Dialog dialog = (Dialog) getScene(107);
        dialog.listener = listener;
        if (dialog.listener == null) {
            dialog.listener = GameController.getInstance();
        }
        dialog.items = choicesList;
        dialog.itemList.clearAll();
        int count = dialog.items.size();
        for (int i = 0; i < count; i++) {
            PetEntry entry = (PetEntry) dialog.items.get(i);
            dialog.itemList.addItem(entry.itemName);
        }
    }

    /**
     * Hiển thị inventory cho người dùng chọn item.
     */
    public final void showInventory(MapListener listener, int mode, ObjectList items) {
        // Since InventoryScreen3 is new on every call, mode -1 leaves the default menuType of the
        // fresh screen; a null listener falls back to GameController.
        InventoryScreen3 inventory = (InventoryScreen3) getScene(36);
        inventory.listener = listener;
        if (inventory.listener == null) {
            inventory.listener = GameController.getInstance();
        }
        if (mode != -1) {
            inventory.menuType = mode;
        }
        inventory.items = items;
        inventory.refreshItems();
    }

    /**
     * Hiển thị backpack và tính lại bố cục theo số item.
     */
    public final void showBackpack(MapListener listener, int mode, EventHub eventHub) {
        // The listener is stored as given, even when null, unlike showInventory.
        Backpack backpack = (Backpack) getScene(38);
        backpack.listener = listener;
        backpack.bag = eventHub;
        backpack.focusWidget(38003);
        // Six cells make a row and integer division drops a partial row, e.g. 30 items give 5 rows
        // while 32 items still give 5 rows but allocate 32 cells.
        int visibleRows = backpack.bag.getWarehouseCount() / 6;
        // Cell height times rows plus twice the scroll height, e.g. 24 * 5 + 2 * 4 = 128.
        int listHeight = backpack.bagList.getCellHeight() * visibleRows + (backpack.bagList.scrollHeight() << 1);
        backpack.bagList.height = listHeight;
        backpack.bagList.allocate(backpack.bag.getWarehouseCount());
        // The info bar goes 2 pixels below the list and the item panel directly under the info
        // bar.
        backpack.infoBar.posY = backpack.bagList.posY + backpack.bagList.height + 2;
        backpack.itemPanel.posY = backpack.infoBar.posY + backpack.infoBar.height;
        // The panel height adds the info bar, the item panel and two 2-pixel gaps, plus 4: with
        // bar 16 and item panel 40 the list height 128 becomes 188, and the panel is 192.
        listHeight += backpack.infoBar.height + 2 + backpack.itemPanel.height + 2;
        backpack.bagPanel.height = listHeight + 4;
        backpack.itemPanel.icon = SpriteImage.loadIconDefault(455);
        backpack.refreshBagView();
        backpack.infoBar.start(backpack.bag.expiryText, -1);
    }

    /**
     * Hiển thị thông báo đơn giản.
     */
    public final void showNotice(String title) {
        NoticeDialog notice = (NoticeDialog) getScene(11);
        // Style byte 3 with no message, no listener and -1 as the last argument.
        notice.show(title, (byte) 3, null, null, -1);
    }

    /**
     * Hiển thị thông tin (info message).
     */
    public final void showInfo(String title) {
        NoticeDialog notice = (NoticeDialog) getScene(11);
        // Same as showNotice but with style byte 2.
        notice.show(title, (byte) 2, null, null, -1);
    }

    /**
     * Hiển thị thông báo kèm listener.
     */
    public final void showNoticeWithCallback(String title, MapListener listener) {
        NoticeDialog notice = (NoticeDialog) getScene(11);
        // Style 2 with a listener that NoticeDialog receives.
        notice.show(title, (byte) 2, null, listener, -1);
    }

    /**
     * Hiển thị thông báo có thêm thông tin.
     */
    public final void showNoticeDetailed(String title, String message, MapListener listener, int levelId, String actionLabel) {
        NoticeDialog notice = (NoticeDialog) getScene(11);
        // Style 4 with the fixed value 17; actionLabel is set after show, so it overrides anything
        // show may put in pendingText.
        notice.show(title, (byte) 4, message, listener, 17);
        notice.pendingText = actionLabel;
    }

    /**
     * Hiển thị hộp thoại cho người dùng với tiêu đề và vòng lựa chọn.
     */
    public static void showDialog(MapListener listener, String message, int requestId, String[] options, String defaultValue) {
        DialogScreen dialog = (DialogScreen) getInstance().getScene(13);
        // The default text is applied after showDialog runs.
        dialog.showDialog(listener, message, requestId, options);
        dialog.defaultText = defaultValue;
    }

    /**
     * Hiển thị hộp thoại cho người dùng với tiêu đề; không truyền lựa chọn.
     */
    public static void showDialog(MapListener listener, String message, int requestId, String[] options) {
        ((DialogScreen) getInstance().getScene(13)).showDialog(listener, message, requestId, null);
    }

    /**
     * Hiển thị hộp thoại tương thích với mode sử dụng.
     */
    public static void showDialog(MapListener listener, String message, int requestId, String[] options, int mode) {
        DialogScreen dialog = (DialogScreen) getInstance().getScene(13);
        // The request id is always 9 and the options are never passed on, whatever the caller
        // gives; the mode is set afterwards.
        dialog.showDialog(listener, message, 9, null);
        dialog.mode = mode;
    }

    /**
     * Hiển thị hộp thoại gắn với một item; listener luôn là null.
     */
    public static void showDialog(MapListener listener, String message, int requestId, String[] options, ItemData item) {
        DialogScreen dialog = (DialogScreen) getInstance().getScene(13);
        // The request id is -1 and the item waits in pendingRequest for the dialog's handler.
        dialog.showDialog(null, message, -1, null);
        dialog.pendingRequest = item;
    }

    /**
     * Hiển thị dialog nhập số (NumberInputDialog).
     */
    public static void showDialog(MapListener listener, String prompt, int initialValue) {
        NumberInputDialog dialog = (NumberInputDialog) getInstance().getScene(12);
        // The initial value is not passed; the limit is always -1.
        dialog.showDialog(listener, prompt, -1);
    }

    /**
     * Hiển thị dialog nhập số lượng cho một item; listener luôn là null.
     */
    public static void showDialog(MapListener listener, String prompt, int maxQuantity, ItemData item) {
        NumberInputDialog dialog = (NumberInputDialog) getInstance().getScene(12);
        // The maximum comes from the item count and the starting text from the item price; a count
        // of 20 labels the button "/20".
        dialog.showDialog(null, prompt, -1);
        dialog.maxValue = item.count;
        dialog.inputText = "" + item.price;
        dialog.pendingRequest = item;
        dialog.okButton.setText("/" + dialog.maxValue);
        dialog.inputField.setLabel(dialog.inputText);
    }

    /**
     * Hiển thị dialog nhập số với giá trị tối đa.
     */
    public static void showDialog(MapListener listener, String prompt, int max, int limit) {
        NumberInputDialog dialog = (NumberInputDialog) getInstance().getScene(12);
        // The limit goes to showDialog, and the maximum is shown on the button as "/" plus the
        // value.
        dialog.showDialog(listener, prompt, limit);
        dialog.maxValue = max;
        dialog.okButton.setText("/" + dialog.maxValue);
    }

    /**
     * Hiển thị dialog số (NumberInputDialog) và set giá trị ban đầu.
     */
    public static void showDialog(MapListener listener, String prompt, long initialValue, int maxValue) {
        NumberInputDialog dialog = (NumberInputDialog) getInstance().getScene(12);
        dialog.showDialog(listener, prompt, -1);
        // The long argument becomes the maximum; widget 12008 of the type-12 scene is hidden and
        // the field is widened to 150.
        dialog.maxValue = initialValue;
        dialog.hideWidget(12008);
        dialog.inputField.setSize(150, dialog.inputField.height);
        // The field is centred on its width after setSize, e.g. posX 10 and dialog width 220 with
        // width 150 gives x 45.
        dialog.inputField.setBounds(dialog.posX + (dialog.width - ((UiWidget) dialog.inputField).width) / 2, ((UiWidget) dialog.inputField).posY, 0, 0);
    }

    /**
     * Hiển thị dialog nhập liệu, set value ban đầu và tùy chọn giới hạn.
     */
    public static void showDialog(MapListener listener, String prompt, int defaultValue, int mode, int limit) {
        NumberInputDialog dialog = (NumberInputDialog) getInstance().getScene(12);
        dialog.showDialog(listener, prompt, limit);
        // The mode argument becomes the maximum, and defaultValue the starting text.
        dialog.maxValue = mode;
        dialog.inputText = "" + defaultValue;
        dialog.inputField.setLabel(dialog.inputText);
        dialog.okButton.setText("/" + dialog.maxValue);
    }

    /**
     * Đóng active scene đã đưa vào activeStack.
     */
    public static void closeActive(UiWidget scene) {
        // Null is ignored; otherwise the scene is destroyed even if it was not found on the stack.
        if (scene != null) {
            activeStack.removeElement(scene);
            scene.destroy();
        }
    }

    /**
     * Mở màn hình Mail (MailScreen) hiển thị mail.
     */
    public static void openMail(int packetId, Screen parent) {
        // The cast holds only for id 90, the only id that produces a MailScreen; with id 20 or a
        // null parent the screen gets no back link.
        MailScreen mail = (MailScreen) getInstance().switchScene(packetId, parent);
        mail.setMode(1);
    }

    /**
     * Kiểm tra loại scene hiện tại.
     */
    public static boolean isCurrentType(int type) {
        // Needs an exact index of type times 1000, so 38000 matches type 38 but an index of 38001
        // would not.
        SceneManager mgr = getInstance();
        if (mgr.currentScene != null) {
            return getInstance().currentScene.index == type * 1000;
        }
        return false;
    }

    /**
     * Kiểm tra màn hình 86 có ở đỉnh activeStack hay không; tham số không được dùng.
     */
    public static boolean isMainListOnTop(int type) {
        // A null top entry counts as no match.
        if (!activeStack.isEmpty()) {
            UiWidget top = (UiWidget) activeStack.peek();
            if (top != null && 86 == top.index / 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kiểm tra màn hình 21 có ở đỉnh popupStack hay không; tham số không được dùng.
     */
    public static boolean isBattleOnPopup(int type) {
        // A null top entry counts as no match.
        if (!popupStack.isEmpty()) {
            UiWidget top = (UiWidget) popupStack.peek();
            if (top != null && 21 == top.index / 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Xử lý gói tin mạng cho scene hiện tại.
     */
    public static boolean dispatchPacket(NetPacket packet, int screenId) {
        // Shows a scene of that id when the current one has a different type; an id that
        // createScene cannot build leaves no current scene to receive the packet.
        if (!isCurrentType(screenId)) {
            getInstance().showScene(screenId);
        }
        return getInstance().currentScene.onPacket(packet);
    }

    /**
     * Xử lý gói tin bằng scene ở đỉnh activeStack (tạo scene tương ứng nếu cần).
     */
    public static boolean dispatchPopupPacket(NetPacket packet, int screenId) {
        // The check looks at the current scene, yet the packet goes to the active top; getScene
        // puts the new scene on that stack only if its .ui layer is 1.
        if (!isCurrentType(screenId)) {
            getInstance().getScene(screenId);
        }
        return getInstance().getTopActive().onPacket(packet);
    }

    /**
     * Hỏi xác nhận vứt bỏ item, nội dung tùy theo loại item.
     */
    public static void confirmDiscard(Item item, Screen listener) {
        // Picks a confirmation prompt by slot and, for slot 2, by grade and flags; every branch
        // uses request id -1 with no options.
        switch (item.slot) {
            case 1:
                SceneManager.getInstance().showDialog((MapListener) listener,
                        "C\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecft rang b\u1ecb n\u00e0y?", -1, (String[]) null);
                break;
            case 2:
                // For grades 2 and 7, a flags value other than 0 or 1 shows no dialog at all.
                switch (item.grade) {
                    case 2:
                        if (item.flags == 1) {
                            SceneManager.getInstance().showDialog((MapListener) listener,
                                    "T\u00fai c\u00e0n kh\u00f4ng n\u00e0y c\u00f3 PET,C\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecf?",
                                    -1, (String[]) null);
                        } else if (item.flags == 0) {
                            SceneManager.getInstance().showDialog((MapListener) listener,
                                    "C\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecf T\u00fai c\u00e0n kh\u00f4ng n\u00e0y?",
                                    -1, (String[]) null);
                        }
                        break;
                    case 7:
                        if (item.flags == 1) {
                            SceneManager.getInstance().showDialog((MapListener) listener,
                                    "T\u00fai \u0111\u1ed3 n\u00e0y c\u00f3 v\u1eadt ph\u1ea9m\uff0cC\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecf?",
                                    -1, (String[]) null);
                        } else if (item.flags == 0) {
                            SceneManager.getInstance().showDialog((MapListener) listener,
                                    "C\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecf T\u00fai \u0111\u1ed3 n\u00e0y?",
                                    -1, (String[]) null);
                        }
                        break;
                    default:
                        SceneManager.getInstance().showDialog((MapListener) listener,
                                "C\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecf V\u1eadt ph\u1ea9m n\u00e0y?", -1, (String[]) null);
                        break;
                }
                break;
            case 3:
                SceneManager.getInstance().showDialog((MapListener) listener,
                        "C\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecf V\u1eadt ph\u1ea9m Nhi\u1ec7m v\u1ee5 n\u00e0y?",
                        -1, (String[]) null);
                break;
            case 4:
                SceneManager.getInstance().showDialog((MapListener) listener,
                        "C\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecf V\u1eadt ph\u1ea9m n\u00e0y?", -1, (String[]) null);
                break;
            default:
                SceneManager.getInstance().showDialog((MapListener) listener,
                        "C\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecf V\u1eadt ph\u1ea9m n\u00e0y?", -1, (String[]) null);
                break;
        }
    }

    /**
     * Dọn dẹp tất cả active scene hiện có.
     */
    public static void clearActive() {
        // Destroys every entry, skipping nulls, and empties the stack after the loop so that
        // indices stay valid.
        for (int i = 0; i < activeStack.size(); i++) {
            UiWidget scene = (UiWidget) activeStack.elementAt(i);
            if (scene != null) {
                scene.destroy();
            }
        }
        activeStack.removeAllElements();
    }

    // used by InventoryScreen3: true with a chance of percent in 100
    public static boolean rollPercent(int percent) {
        return GraphicsUtil.randomInt(0, 99) < percent;
    }
}
