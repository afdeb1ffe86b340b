/*
 * Shows a list picker as a Screen. onEnter finds the panel and list widgets by id, centres the
 * panel on a 240x320 screen and insets the list inside it. onPointer passes input to the base
 * screen first. Key 18 or a tap on the scene's left button sends event 25 to the listener, but
 * only when items is non-empty. Key 19, the right button, or a tap outside the panel sets
 * closeRequested, and the dialog then closes through SceneManager.closeActive. getSelectedId and
 * confirmPurchase cast the items entry at the list's selected index to PetEntry, so items must
 * line up row for row with the list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 列表选择弹窗 - 基于 Screen 的弹窗组件
 * 
 * 组件布局:
 * - 主面板: 居中显示的面板
 * - 列表组件: 选项列表
 */
public final class Dialog extends Screen {
    
    /** 选项列表组件 */
    public ListBox itemList;
    
    /** 主面板组件 - 对话框主体容器 */
    private LabeledButton panel;
    
    /** 选项数据列表 - 存储PetEntry对象 */
    public ObjectList items;
    
    /** 关闭标志 - 控制对话框是否关闭 */
    private boolean closeRequested;

    /**
     * 初始化界面组件并应用布局
     */
    public final void onEnter() {
        // 获取组件引用
        this.itemList = (ListBox)this.findWidget(107004);
        // Centring example: a panel 200 wide and 160 tall gets posX (240-200)/2 = 20 and posY
        // (320-160)/2 = 80.
        this.panel = (LabeledButton)this.findWidget(107003);
        
        // 面板在 240x320 屏幕上居中
        this.panel.setBounds(
            (240 - this.panel.width) / 2, 
            (320 - this.panel.height) / 2, 
            0, 0
        );
        this.itemList.setSize(this.itemList.width, this.itemList.height);
        // The list sits 10 pixels inside the centred panel on each axis.
        this.itemList.setBounds(this.panel.posX + 10, this.panel.posY + 10, -1, -1);
        
        // The list is added as a widget before super.onEnter() runs.
        this.addWidget(this.itemList);
        
        // 调用父类初始化
        super.onEnter();
    }

    /**
     * 处理用户输入事件
     * 
     * 特殊按键处理:
     * - 18: 发送选择命令
     * - 19: 标记关闭
     * - 触摸: 判断点击区域并执行相应操作
     * 
     * @param keyType 事件类型
     * @param keyCode 按键代码
     * @param x 触摸X坐标,-1 表示无触摸
     * @param y 触摸Y坐标,-1 表示无触摸
     */
    public final void onPointer(int keyType, int keyCode, int x, int y) {
        // The key goes to the base screen's handleKey and onPointer before this dialog's own
        // handling.
        super.handleKey(keyCode);
        super.onPointer(keyType, keyCode, x, y);
        
        // 处理特殊按键
        switch (keyCode) {
            case 18:
                this.close();
                break;
            // 标记关闭
            case 19:
                this.closeRequested = true;
                break;
        }
        
        // 处理触摸事件
        int touchY = y;
        int touchX = x;
        Dialog dialog = this;
        
        if (touchX > -1 && touchY > -1) {
            // 判断触摸区域并执行相应操作
            if (dialog.itemList.containsPoint(touchX, touchY)) {
                // 检查是否在主面板外
                if (touchX < dialog.panel.posX || 
                    touchX > dialog.panel.posX + dialog.panel.width ||
                    touchY < dialog.panel.posY ||
                    touchY > dialog.panel.posY + dialog.panel.height) {
                    dialog.closeRequested = true;
                }
            } else {
                // 列表外
                if (SceneManager.getInstance().getCurrentScene() != null && 
                    SceneManager.getInstance().getCurrentScene().leftButton != null && 
                    SceneManager.getInstance().getCurrentScene().leftButton.containsPoint(touchX, touchY)) {
                    // 关闭按钮
                    dialog.close();
                } else if (SceneManager.getInstance().getCurrentScene() != null && 
                          SceneManager.getInstance().getCurrentScene().rightButton != null && 
                          SceneManager.getInstance().getCurrentScene().rightButton.containsPoint(touchX, touchY)) {
                    // 返回按钮
                    dialog.closeRequested = true;
                } else {
                    // 其他 - 检查是否在面板外
                    if (touchX < dialog.panel.posX || 
                        touchX > dialog.panel.posX + dialog.panel.width ||
                        touchY < dialog.panel.posY ||
                        touchY > dialog.panel.posY + dialog.panel.height) {
                        dialog.closeRequested = true;
                    }
                }
            }
        }
        
        // 处理关闭请求
        if (this.closeRequested && this.itemList != null) {
            SceneManager.getInstance();
            SceneManager.closeActive(this);
        }
    }

    /**
     * 渲染对话框内容
     * 
     * @param graphics 图形上下文
     */
    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }

    /**
     * 列表非空时发送命令 25
     */
    private void close() {
        // With an empty list, nothing is sent to the listener.
        if (this.items.size() > 0) {
            listener.onEvent(25, null);
        }
    }

    /**
     * 获取用户选择的ID
     * 
     * @return 当前选中条目的ID
     */
    public final long getSelectedId() {
        // The selected index must be within items. An empty list or one out of step with items
        // fails on the get or the cast.
        return ((PetEntry)this.items.get(this.itemList.getSelectedIndex())).itemId;
    }

    /**
     * 确认选择
     * 
     * 处理流程:
     * 1. 获取用户选择的条目
     * 2. 构建消息字符串
     * 3. 显示消息
     * 4. 关闭相关对话框
     */
    public final void confirmPurchase() {
        Dialog dialog = this;
        PetEntry entry = (PetEntry)this.items.get(this.itemList.getSelectedIndex());
        // itemName must hold at least one "@". parts[0] keeps its text, and parts[1] goes with the
        // id into psTag. For "Foo@Bar", id 5 and rarity 2, the message is "Foo@" + colorTag(7) +
        // psTag("Bar", "5"). Any other rarity uses colour 8.
        String[] parts = GraphicsUtil.splitString(entry.itemName, "@");
        String itemId = "" + entry.itemId;
        String colorTag = RichTextLayout.psTag(parts[1], itemId);
        String colored = RichTextLayout.colorTag(entry.rarity == 2 ? 7 : 8);
        String message = "" + parts[0] + "@" + colored + colorTag;
        GameController.getInstance().scriptRunner.insertText(message);
        // After the text is inserted, the dialog is laid out again. The current scene is popped
        // only when it has a nextScreen, and the script runner's form is shown last.
        dialog.onLayout();
        if (SceneManager.getInstance().getCurrentScene() != null && 
            SceneManager.getInstance().getCurrentScene().nextScreen != null) {
            SceneManager.getInstance().popScene();
        }

        ActorState.showDisplayable(GameController.getInstance().scriptRunner.form);
    }

    /**
     * 处理组件动作
     * 关闭按钮点击或动作 1 时发送选择命令
     * @param actionId 动作ID
     * @param source 触发动作的组件对象
     */
    public final void onEvent(int actionId, UiWidget source) {
        // The left button and action 1 both take the same path as key 18, so they send nothing
        // when the list is empty.
        if (source == this.leftButton || actionId == 1) {
            this.close();
        }
    }

    /**
     * 处理界面退出事件
     */
    public final void destroy() {
        super.destroy();
    }
}
