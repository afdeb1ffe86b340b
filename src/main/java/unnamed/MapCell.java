/*
 * Holds one map tile: its world position, an orientation value and a sprite image.
 * SceneMap.getTileType turns the orientation into a transform code 0–7. paint converts the world
 * position to screen coordinates and draws the whole frame, transformed when the code is above 0.
 * paintOriented draws only a sub-rectangle of the tile as it appears on screen. It maps that
 * rectangle back to source-image coordinates for the transform, clips the graphics to the
 * destination, and restores the caller's clip on every path that changes it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 地图图块节点 - 表示地图上的单个图块
 * 
 * 功能说明:
 * - 渲染地图图片资源
 * - 处理图块的变换（翻转、旋转）
 * - 支持区域裁剪绘制
 * - 继承 DrawableNode
 * 
 * @see SceneMap 地图场景管理
 * @see DrawableNode 基础渲染节点
 */
public final class MapCell extends DrawableNode {
    
    /** 图片翻转/旋转标志 */
    short orientation;
    
    /** 地图图块图片 */
    SpriteImage image;
    
    /** 关联的动画对象 */
    Animation layer;
    
    public MapCell nextItem;
    
    public MapCell prevItem;
    
    byte mode;
    
    public int frameIndex;

    /**
     * 构造地图图块节点
     * 
     * @param x 图块的世界坐标 X
     * @param y 图块的世界坐标 Y
     * @param flags 翻转/旋转标志
     * @param cellId 图块模式
     */
    public MapCell(int x, int y, short flags, byte cellId) {
        this.kind = 5;
        this.posX = x;
        this.posY = y;
        this.mode = cellId;
        this.orientation = flags;
    }

    /**
     * 获取图块的宽度
     * 
     * @return 图块宽度，无图片时返回 0
     */
    public final int getWidth() {
        // Zero without an image, so paintOriented's bounds test rejects any region with a positive
        // size.
        return this.image != null ? this.image.getFrameWidth() : 0;
    }

    /**
     * 获取图块的高度
     * 
     * @return 图块高度，无图片时返回 0
     */
    public final int getHeight() {
        return this.image != null ? this.image.getFrameHeight() : 0;
    }

    /**
     * 渲染地图图块
     * 
     * 渲染步骤:
     * 1. 转换世界坐标到屏幕坐标
     * 2. 检查图片有效性
     * 3. 应用翻转标志
     * 
     * @param graphics 图形上下文
     */
    public final void paint(Graphics graphics) {
        // 转换世界坐标到屏幕坐标
        int screenX = SceneMap.getInstance().toScreenX(this.posX);
        int screenY = SceneMap.getInstance().toScreenY(this.posY);
        Graphics g = graphics;
        MapCell cell = this;
        
        // 检查图片有效性
        if (cell.image != null && cell.image.getFrameWidth() > 0) {
            // 获取图片尺寸
            int w = cell.getWidth();
            int h = cell.getHeight();
            int tileFlip = 0;
            
            // 应用翻转/旋转标志
            if ((tileFlip = SceneMap.getTileType(cell.orientation)) > 0) {
                // Anchor 20 is TOP|LEFT, so the transformed frame's top-left corner sits at the
                // screen point.
                cell.image.drawRegion(g, 0, 0, w, h, screenX, screenY, 20, tileFlip);
            } else {
                cell.image.draw(g, screenX, screenY);
            }
        }
    }
    
    /**
     * 裁剪绘制地图图块的一部分
     * 
     * 渲染流程:
     * 1. 设置裁剪区域
     * 2. 按变换类型换算源坐标
     * 3. 执行区域绘制
     * 
     * @param g 图形上下文
     * @param srcX 源区域左边界
     * @param srcY 源区域上边界
     * @param width 源区域宽度
     * @param height 源区域高度
     * @param x 目标 X 坐标
     * @param y 目标 Y 坐标
     */
    public final void paintOriented(Graphics g, int srcX, int srcY, int width, int height, int x, int y) {
        // 获取翻转类型
        int flipType = SceneMap.getTileType(this.orientation);
        
        // 限制绘制区域不超出图片范围
        if (width >= 0 && height >= 0 && srcX >= 0 && srcY >= 0 && 
            srcX + width <= this.getWidth() && srcY + height <= this.getHeight()) {
            
            // 保存当前裁剪区域
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            
            // 设置新的裁剪区域
            // 类型含 0x04 位时宽高交换
            if ((flipType & 0x04) != 0) {
                // Codes with bit 0x04 (4–7) swap the clip's width and height. A 30x10 region under
                // code 5 gets a clip 10 wide and 30 tall.
                g.setClip(x, y, height, width);
            } else {
                g.setClip(x, y, width, height);
            }
            
            int adjustedX = srcX;
            int adjustedY = srcY;
            int imgWidth = this.getWidth();
            int imgHeight = this.getHeight();
            
            // 根据变换类型把区域换算回源图坐标
            switch (flipType) {
                case 0: // 无变换
                    // The whole image is shifted by the source offset, and the clip keeps only the
                    // wanted window. With srcX 8 and x 100, the image is drawn at 92, so its
                    // column 8 lands at 100.
                    this.image.draw(g, x - srcX, y - srcY);
                    // 恢复裁剪区域
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                    return;
                    
                case 1:
                    adjustedX = srcX;
                    // Mirrors the region vertically. With image height 32, srcY 4 and height 8,
                    // the source top is 32-12 = 20.
                    adjustedY = imgHeight - (srcY + height);
                    break;
                    
                case 2:
                    adjustedX = imgWidth - (srcX + width);
                    adjustedY = srcY;
                    break;
                    
                case 3:
                    adjustedX = imgWidth - (srcX + width);
                    adjustedY = imgHeight - (srcY + height);
                    break;
                    
                case 4:
                    // Codes 4–7 exchange the axes, so the source X is taken from srcY and the
                    // source Y from srcX, with the mirrored forms in 5–7.
                    adjustedX = srcY;
                    adjustedY = srcX;
                    break;
                    
                case 5:
                    adjustedX = imgHeight - (srcY + height);
                    adjustedY = srcX;
                    break;
                    
                case 6:
                    adjustedX = srcY;
                    adjustedY = imgWidth - (srcX + width);
                    break;
                    
                case 7:
                    adjustedX = imgHeight - (srcY + height);
                    adjustedY = imgWidth - (srcX + width);
                    break;
            }
            
            // 绘制右边界超出检查
            if (adjustedX + width > imgWidth) {
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                return; // 跳过绘制
            }
            
            // 绘制底部边界超出检查
            if (adjustedY + height > imgHeight) {
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                return; // 跳过绘制
            }
            
            // 执行区域绘制
            this.image.drawRegion(g, adjustedX, adjustedY, width, height, x, y, 0, flipType);
            
            // 恢复原始裁剪区域
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            return;
        }
    }
}
