/*
 * Login screen that keeps the account name and password in the controller's temporary data.
 * onEnter fills the menu, reconnects the socket, centres the menu on a 240-pixel width, shows the
 * stored credentials, closes the top active scene and focuses the menu. Menu actions match the
 * selected text against the option strings. Login goes out only when both credentials are present;
 * otherwise the text-input flow starts with this screen as its callback. When input finishes,
 * accept redraws both labels and reconnects.
 */
package unnamed;

import cn.alrinex.pgup.client.PGUPMidlet;

import javax.microedition.lcdui.Graphics;

public final class LoginScreen extends Screen implements TextCallback {
    
    /**
     * handleMenuAction compares the selected text with entries up to index 5, so the positions of
     * these strings decide what each menu item does.
     */
    private String[] menuOptions = GameStrings.loginOptions;
    
    // UI Components
    private InfoLabel usernameField;
    private InfoLabel passwordField;
    private ListMenu loginMenu;
    
    // Singleton instance
    public static LoginScreen instance;
    
    // ===========================================
    // Lifecycle Methods
    // ===========================================
    
    /**
     * Called when the login screen is shown
     * Initializes UI components and the socket
     */
    public final void onEnter() {
        // Initialize login menu
        loginMenu = (ListMenu) findWidget(2007);
        int length = menuOptions.length;
        loginMenu.setItems(menuOptions, false, length);
        
        // Connect to server
        GameController.getInstance().reconnectSocket();
        
        // Initialize username/password fields
        this.usernameField = (InfoLabel) findWidget(2003);
        this.usernameField.setClickGroup(16773856);
        // Centring example: a menu 200 pixels wide is placed at x 20, and its vertical position is
        // kept.
        loginMenu.setBounds((240 - loginMenu.width) / 2, loginMenu.posY, 0, 0);
        this.refreshUsername();
        this.passwordField = (InfoLabel) findWidget(2004);
        this.passwordField.setClickGroup(16773856);
        Logger.log("đăng nhập game");
        this.refreshPassword();
        SceneManager.getInstance();
        SceneManager.getInstance();
        // Closes whatever scene is active on top before the menu takes focus.
        SceneManager.closeActive(SceneManager.getTopActive());
        this.focus(loginMenu);
        super.onEnter();
    }
    
    /**
     * Refreshes password display with asterisks
     */
    public final void refreshPassword() {
        // One asterisk is added per character, so "abc" shows as three stars; an empty password
        // shows the entry prompt instead.
        if(!GameController.getInstance().tempData.password.equals("")) {
            String stars = "";
            
            for(int i = 0; i < GameController.getInstance().tempData.password.length(); ++i) {
                stars = new StringBuffer().append(stars).append("*").toString();
            }
            
            this.passwordField.setText(new StringBuffer().append("mật khẩu:").append(stars).toString());
        } else {
            this.passwordField.setText("Hãy nhập mật khẩu:");
        }
    }
    
    /**
     * Refreshes username display
     */
    private void refreshUsername() {
        // The stored account name is shown as is, or the entry prompt when it is empty.
        if(!GameController.getInstance().tempData.playerName.equals("")) {
            this.usernameField.setText(new StringBuffer().append("Tài khoản:").append(GameController.getInstance().tempData.playerName).toString());
        } else {
            this.usernameField.setText("Hãy nhập Tài khoản:");
        }
    }
    
    // ===========================================
    // Event Handlers
    // ===========================================
    
    /**
     * Handles button commands and widget selections
     */
    public final void onEvent(int command, UiWidget source) {
        // The left button and command 4 both run the menu action. Tapping either field starts text
        // input in mode 0 and registers this screen so accept runs afterwards.
        if(source == this.leftButton) {
            this.handleMenuAction();
        } else if(source == this.rightButton) {
            ((MusicPromptScreen) SceneManager.getInstance().showScene(1)).setPromptActive(false);
        } else if(command == 4) {
            this.handleMenuAction();
        } else if(source == this.usernameField || source == this.passwordField) {
            GameController.getInstance().scriptRunner.handle((byte) 0);
            GameController.getInstance().scriptRunner.setCallback(this);
        }
    }
    
    /**
     * Handles menu item selection
     */
    private void handleMenuAction() {
        String selected;
        // Option 0 logs in or asks for credentials, options 1 and 2 start input modes 2 and 3, and
        // option 3 opens settings.
        if((selected = this.loginMenu.getSelectedItem()).equals(this.menuOptions[0])) {
            // Login option
            if(GameController.getInstance().tempData.playerName != null && GameController.getInstance().tempData.password != null && 
               !GameController.getInstance().tempData.playerName.equals("") && !GameController.getInstance().tempData.password.equals("")) {
                // Both credentials were checked above for null and empty before being sent.
                Network.sendLoginRequest(GameController.getInstance().tempData.playerName, GameController.getInstance().tempData.password,
                                       GameController.nullString, (byte)0, "", false, "", "", true);
            } else {
                GameController.getInstance().scriptRunner.handle((byte) 0);
                GameController.getInstance().scriptRunner.setCallback(this);
            }
        } else if(selected.equals(this.menuOptions[1])) {
            GameController.getInstance().scriptRunner.handle((byte) 2);
        } else if(selected.equals(this.menuOptions[2])) {
            GameController.getInstance().scriptRunner.handle((byte) 3);
        } else if(selected.equals(this.menuOptions[3])) {
            // Open the settings screen and return here afterwards
            Screen settings = SettingsScreen.getInstance();
            LoginScreen self = this;

                SettingsScreen settingsScreen = (SettingsScreen) settings;
    
            // The return target is set before scene 106 is shown, and the mode is applied after,
            // through the instance again.
            settings.nextScreen = self;
            SceneManager.getInstance().showScene(106);
            SettingsScreen.getInstance().setMode((byte) 0);
        } else if(!selected.equals(this.menuOptions[4])) {
            // The comparison result is discarded, so options 4 and 5 do nothing here.
            selected.equals(this.menuOptions[5]);
        }
    }
    
    /**
     * Handles keyboard/touch events
     */
    public final void onPointer(int screenId, int type, int x, int y) {
        // Types 2 and 8 are re-dispatched as 13 and 14, the codes ActionList treats as jumps to
        // the last and the first item. The nested call falls to the else branch, so the base
        // handlers only ever see the mapped code.
        if(type == 2) {
            this.onPointer(screenId, 13, x, y);
        } else if(type == 8) {
            this.onPointer(screenId, 14, x, y);
        } else {
            super.handleKey(type);
            super.onPointer(screenId, type, x, y);
        }
    }
    
    // ===========================================
    // Rendering Methods
    // ===========================================
    
    /**
     * Renders the login screen
     */
    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }
    
    // ===========================================
    // Cleanup Methods
    // ===========================================
    
    /**
     * Called when the screen is destroyed
     * Clears static resources
     */
    public final void destroy() {
        super.destroy();
        instance = null;
    }
    
    // ===========================================
    // Callback Methods
    // ===========================================
    
    /**
     * Called after text input is completed
     * Refreshes the account labels and reconnects the socket
     */
    public final void accept(String text, int value) {
        // The text and value arguments are ignored; both labels are rebuilt from the controller's
        // temporary data instead.
        this.refreshUsername();
        this.refreshPassword();
        GameController.getInstance().reconnectSocket();
    }
}
