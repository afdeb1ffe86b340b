/*
 * Holds the current map and view position and paints each frame: tiles, path marker, actors and
 * objects, exit markers and a minimap. Tiles go either straight to the screen or into a
 * wrap-around TileRenderer buffer. That buffer is drawn in full when dirty, and afterwards only
 * along the tile strips that scroll into view. Actors sit in a paint list ordered by y and, while
 * a player exists, in a second list ordered by distance from the player; resetScene rebuilds both.
 * Map cells are filed into a static grid that collectNearby queries, and setMapData sizes that
 * grid, so it must run before the load methods.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance is kept in a static field. The grid lists and slot sizes are static as well, so a
 * second instance would share them and its constructor would reset them.
 */
public final class SceneMap implements Resources, MapListener {
    private boolean flag = false;
    /**
     * World pixels per minimap pixel: centerOn and paintMinimap divide world positions by it, so
     * with 10 a point at world x 600 lands 60 pixels into the minimap image.
     */
    private int zoom = 10;
    /**
     * Whole minimap image; at most a 60 by 60 window of it is shown, offset by minimapX and
     * minimapY, which centerOn keeps inside the image.
     */
    private Image minimap;
    private int minimapX;
    private int minimapY;
    private MapData mapData;
    /**
     * Animation drawn over each visible exit in paintWorld; it is advanced once for every exit
     * drawn.
     */
    private Animation cursor;
    /**
     * Pixel size of one grid slot, set from the map size divided by gridCols and gridScale; while
     * cellHeight is zero, registerInGrid and collectNearby do nothing.
     */
    public static int cellWidth;
    public static int cellHeight;
    /**
     * Grid of 4 columns by 2 rows held in one array, with slot index row * gridCols + col, so row
     * 1, column 2 is slot 6. Each slot lists the map cells that touch it, with no repeats.
     */
    public static int gridCols = 4;
    private static int gridScale = 2;
    public static ObjectList[] cells = new ObjectList[gridCols * gridScale];
    /**
     * Top-left world pixel of the 240 by 320 view; centerOn keeps it inside the map.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Set when tryTrigger fires an exit; while it is true, no further exit matches.
     */
    public boolean triggered = false;
    private static SceneMap instance;
    /**
     * Request for a full repaint of the tile buffer, turned into the buffer's dirty flag on the
     * next buffered renderScene.
     */
    private boolean needsRedraw = false;
    /**
     * When false, renderScene paints tiles straight to the screen and no buffer is kept.
     */
    private boolean bufferedMode;
    private TileRenderer buffer;
    /**
     * Marker drawn at the end of the player's path, cycling through three frames.
     */
    private SpriteImage indicator = SpriteImage.loadIconSized(125, 3);
    /**
     * Ends of the paint list. Walking from firstActor through prev visits nodes by rising y, so
     * nodes lower on screen paint later and overlap those above; solid cells are the exception,
     * prepended so they paint first.
     */
    private DrawableNode firstActor;
    private DrawableNode lastActor;
    /**
     * Ends of the NPC list linked through leftNeighbor and rightNeighbor, ordered from nearest to
     * farthest by squared distance to the player, as insertNpc places them.
     */
    private GameActor firstNpc;
    private GameActor lastNpc;
    /**
     * Strings queued for the server; resetScene sends them in one list and then empties it.
     */
    private ObjectList pendingRemoval = new ObjectList();
    /**
     * Front-layer cells that resetScene finds near the view, painted after the whole paint list so
     * they cover it.
     */
    private ObjectList objects = new ObjectList(15);
    /**
     * Ends of the list collectNearby builds, sorted by rising frameIndex with each frameIndex at
     * most once.
     */
    private MapCell nearestHead = null;
    private MapCell nearestTail = null;

    public static SceneMap getInstance() {
        // Created on first call and reused afterwards.
        if (instance == null) {
            instance = new SceneMap();
        }

        return instance;
    }

    public final int getScrollX() {
        return this.scrollX;
    }
    public final int getScrollY() {
    	return this.scrollY;
    }
    
    public SceneMap() {
        // Creates the exit cursor and fresh empty grid lists; because cells is static,
        // constructing again discards whatever the grid held.
        this.cursor = Animation.create("6001");
        for (int i = 0; i < cells.length; ++i)
            cells[i] = new ObjectList();
    }

    // Upper three bits of a cell id hold its type
    public static int getTileType(short value) {
        // The shift keeps the sign of a negative short, but the mask leaves only three bits, so
        // the result is 0 to 7: 0x6005 gives 3 and -1 gives 7.
        return value >> 13 & 7;
    }

    // Lower thirteen bits of a cell id hold its asset number
    private static short getTileId(int value) {
        // For example 0x6005 gives 5; the result is 0 to 8191, so it is never negative.
        return (short) (value & 0x1fff);
    }

    public final void clearBuffer() {
        this.buffer = null;
    }

    public final void renderScene(Graphics g, int x, int y) {
        // Without a map or tile grid there is nothing to draw.
        if (mapData == null || mapData.tileData == null)
            return;
        // Unbuffered mode repaints every visible tile each frame.
        if (!this.bufferedMode) {
            this.paintTiles(g, x, y);
            return;
        }
        // Built here on the first buffered paint if setBufferedMode has not already made one.
        if (buffer == null)
        	createBuffer();
        if (this.needsRedraw) {
            this.needsRedraw = false;
            TileRenderer r = this.buffer;
            r.dirty = true;
        }
        TileRenderer r = this.buffer;
        if (r.target != null) {
            int i;
            int x2, y2;
            // Visible tile range, inclusive at both ends: with 16-pixel tiles and a 240-pixel
            // view, x 100 gives columns 6 to 22, and y 50 gives rows 3 to 24. That is 17 columns
            // and 22 rows, exactly what the 272 by 352 wrap buffer holds.
            int screenLeft = x / TileRenderer.tileStepX;
            int tileRight = screenLeft + r.originX / TileRenderer.tileStepX + 1;
            int screenTop = y / TileRenderer.tileStepY;
            int tileBottom = screenTop + r.originY / TileRenderer.tileStepY + 1;
            int tLeft = screenLeft;
            int tTop = screenTop;
            int tRight = tileRight;
            int tBottom = tileBottom;
            // Full redraw when dirty, then redraw only the tile strips that scrolled in
            if (r.dirty) {
                r.dirty = false;
                int rx1 = tLeft, ry1 = tTop, rx2 = tRight, ry2 = tBottom;
                r.drawTiles(r.target, rx1, ry1, rx2, ry2);
                // Objects and the layer are skipped while the controller reports blocked, and the
                // overlay then covers the buffer instead.
                if (!GameController.getInstance().isBlocked()) {
                    r.tileMap.collectNearby(rx1, ry1, rx2, ry2);
                    r.drawLayer(r.target, rx1 * TileRenderer.tileStepX, ry1 * TileRenderer.tileStepY,
                            rx2 * TileRenderer.tileStepX, ry2 * TileRenderer.tileStepY,
                            r.wrapWidth, r.wrapHeight);
                }
                if (r.tileMap != null)
                    SceneMap.paintOverlay(r.target, r.wrapWidth, r.wrapHeight);
                // The four view fields record the range now in the buffer: viewX the left column,
                // viewWidth the top row, viewY the right column and viewHeight the bottom row. The
                // strip updates below compare against them.
                r.viewX = rx1;
                r.viewWidth = ry1;
                r.viewY = rx2;
                r.viewHeight = ry2;
            }
            // Only columns outside the previous range are drawn: moving from columns 6..22 to
            // 8..24 draws 23..24, and moving back from 8..24 to 6..22 draws 6..7.
            if (r.viewX != tLeft) {
                int rx1, rx2;
                if (r.viewX < tLeft) {
                    rx1 = r.viewY + 1;
                    rx2 = tRight;
                } else {
                    rx1 = tLeft;
                    rx2 = r.viewX - 1;
                }
                r.drawTiles(r.target, rx1, tTop, rx2, tBottom);
                r.tileMap.collectNearby(rx1, tTop, rx2, tBottom);
                r.drawLayer(r.target, rx1 * TileRenderer.tileStepX, tTop * TileRenderer.tileStepY,
                        rx2 * TileRenderer.tileStepX, tBottom * TileRenderer.tileStepY,
                        r.wrapWidth, r.wrapHeight);
                // Column bounds are updated here so the row step below spans the new column range.
                r.viewX = tLeft;
                r.viewY = tRight;
            }
            // Rows are handled the same way and drawn across the whole new column range; rows
            // 3..24 moving to 5..26 draws rows 25..26.
            if (r.viewWidth != tTop) {
                int ry1, ry2;
                if (r.viewWidth < tTop) {
                    ry1 = r.viewHeight + 1;
                    ry2 = tBottom;
                } else {
                    ry1 = tTop;
                    ry2 = r.viewWidth - 1;
                }
                r.drawTiles(r.target, tLeft, ry1, tRight, ry2);
                r.tileMap.collectNearby(tLeft, ry1, tRight, ry2);
                r.drawLayer(r.target, tLeft * TileRenderer.tileStepX, ry1 * TileRenderer.tileStepY,
                        tRight * TileRenderer.tileStepX, ry2 * TileRenderer.tileStepY,
                        r.wrapWidth, r.wrapHeight);
                r.viewWidth = tTop;
                r.viewHeight = tBottom;
            }
            // The buffer is addressed modulo its size. x2 and y2 are where the view's top-left
            // falls in it, and i and worldY are where its right and bottom edges fall. If an edge
            // value is not past its start value, the view crosses the buffer's seam on that axis.
            x2 = x % r.wrapWidth;
            y2 = y % r.wrapHeight;
            i = (x + r.originX) % r.wrapWidth;
            int worldY = (y + r.originY) % r.wrapHeight;
            // Up to four pieces are copied. With wrapWidth 272 and x 100, x2 is 100 and i is 340
            // mod 272 = 68, so the seam is crossed: 172 pixels from buffer x 100 go to screen x 0,
            // and 68 pixels from buffer x 0 go to screen x 172. Rows split the same way.
            if (i > x2) {
                if (worldY > y2) {
                    r.drawImageClipped(g, x2, y2, r.originX, r.originY, 0, 0);
                } else {
                    r.drawImageClipped(g, x2, y2, r.originX, r.originY - worldY, 0, 0);
                    r.drawImageClipped(g, x2, 0, r.originX, worldY, 0, 0 + r.originY - worldY);
                }
            } else {
                if (worldY > y2) {
                    r.drawImageClipped(g, x2, y2, r.originX - i, r.originY, 0, 0);
                    r.drawImageClipped(g, 0, y2, i, r.originY, r.originX - i, 0);
                } else {
                    r.drawImageClipped(g, x2, y2, r.originX - i, r.originY - worldY, 0, 0);
                    r.drawImageClipped(g, x2, 0, r.originX - i, worldY, 0, 0 + r.originY - worldY);
                    r.drawImageClipped(g, 0, y2, i, r.originY - worldY, r.originX - i, 0);
                    r.drawImageClipped(g, 0, 0, i, worldY, r.originX - i, 0 + r.originY - worldY);
                }
            }
            // Leaves the clip covering the full view for whatever paints after this.
            g.setClip(0, 0, r.originX, r.originY);
        }
    }
  
 
    public final boolean tryTrigger(int px, int py) {
        // Exits are read only when both exit arrays exist and play is not frozen.
        if (mapData.outputTypes != null && mapData.outputNames != null && !GameController.gmFreeze) {
            int i = 0;

            while (i < mapData.outputTypes.length) {
                // outputFlags and outputLevels hold each exit's tile column and row. A match needs
                // px and py each within one tile of the exit, a 3 by 3 area: an exit at (10, 5)
                // fires from (11, 4) but not from (12, 5).
                if ((px + 1 == mapData.outputFlags[i] || px - 1 == mapData.outputFlags[i] || px == mapData.outputFlags[i])
                        && (py + 1 == mapData.outputLevels[i] || py - 1 == mapData.outputLevels[i] || py == mapData.outputLevels[i])
                        && !triggered) {
                    // The flag is set first so later calls do nothing. Then the exit's type byte
                    // goes to the server, loading starts, clearScene runs and the controller's
                    // view is reset. Only the first matching exit fires.
                    triggered = true;
                    byte chosen = this.mapData.outputTypes[i];
                    NetPacket pkt = new NetPacket(10202);
                    pkt.writeByte(chosen);
                    Network.sendMessage(pkt);
                    SceneManager.getInstance().startLoading(null, 10202);
                    clearScene();
                    GameController.getInstance().resetView();
                    return true;
                } else {
                    i++;
                }
            }
        }

        return false;
    }

    /**
     * Repaints everything into the buffer when dirty, then always copies the buffer image to g at
     * 0,0. It reads this.buffer without a check, so the buffer must already exist.
     */
    public final void paintAndRefresh(Graphics g, int x, int y, boolean dirty) {
        if (mapData != null) {
            if (dirty) {
                g.setColor(0);
                g.fillRect(0, 0, this.buffer.wrapWidth, this.buffer.wrapHeight);
                this.paintTiles(this.buffer.target, x, y);

                int i;
                MapCell sceneCell;
                if (mapData.layerBack != null) {
                    for (i = 0; i < mapData.layerBack.length; ++i) {
                        sceneCell = mapData.layerBack[i];
                        // Cells are tested relative to x and y against the buffer size; the mid
                        // and front layers get the same test and are painted after this back
                        // layer.
                        if (isInBuffer(sceneCell.posX - x, sceneCell.posY - y, sceneCell.getWidth(), sceneCell.getHeight())) {
                            sceneCell.paint(this.buffer.target);
                        }
                    }
                }

                if (mapData.layerMid != null) {
                    for (i = 0; i < mapData.layerMid.length; ++i) {
                        sceneCell = mapData.layerMid[i];
                        if (this.isInBuffer(sceneCell.posX - x, sceneCell.posY - y, sceneCell.getWidth(), sceneCell.getHeight())) {
                        	sceneCell.paint(this.buffer.target);
                        }
                    }
                }

                if (mapData.layerFront != null) {
                    for (i = 0; i < mapData.layerFront.length; ++i) {
                        sceneCell = mapData.layerFront[i];
                        if (this.isInBuffer(sceneCell.posX - x, sceneCell.posY - y,sceneCell.getWidth(), sceneCell.getHeight())) {
                           sceneCell.paint(this.buffer.target);
                        }
                    }
                }

                SceneMap.paintOverlay(this.buffer.target, this.buffer.wrapWidth, this.buffer.wrapHeight);
            }

            g.drawImage(this.buffer.tileImage, 0, 0, 0);
        }
    }

    public final void paintWorld(Graphics g) {
        if (mapData != null && mapData.tileData != null) {
            // Heap use is sampled before and after the whole paint and compared at the end of this
            // method.
            Runtime runtime = Runtime.getRuntime();
            long memBefore = runtime.totalMemory() - runtime.freeMemory();
        	this.renderScene(g, this.scrollX, this.scrollY);
            // The marker sits at the centre of the last path step: step (3, 7) is pixel (56, 120),
            // moved by the scroll and by half the frame size so the frame is centred there.
            if (GameState.player != null && GameState.player.path != null && !GameController.gmFreeze) {
                int frame = GameController.animTick % 3;
                int x = (GameState.player.path[GameState.player.path.length - 1][0] << 4) + 8;
                int y = (GameState.player.path[GameState.player.path.length - 1][1] << 4) + 8;
                this.indicator.drawFrame(g, frame, x - this.scrollX - this.indicator.getFrameWidth() / 2, y - this.scrollY - this.indicator.getFrameHeight() / 2, 3);
            }

            // Sprites are painted first; the loop below adds overhead text and titles in a second
            // pass, so no sprite covers them.
            this.paintObjects(g);
            
            
            DrawableNode current = this.firstActor;
    		SceneMap self = this;
        
            while (current != null) {
            	 // Kind 5 nodes get no text; every other node is cast to GameActor, here and in
            	 // getActorLeft and getActorTop.
            	 if (current.kind != 5) {
            		 GameActor actor = (GameActor) current;
            		 int screenX = actor.posX - self.scrollX;
            		 int screenY = actor.posY - self.scrollY;

            		 if (actor.renderable) {
            			 actor.drawOverhead(g, screenX, screenY);
            			 actor.drawTitle(g, screenX, screenY);
            		 }
            	 }
                current = current.prev;
            }
         
            boolean isOutputUnlocked = true;
    
                // Exit markers are hidden while the controller is blocked or the map has no exits.
                if (GameController.getInstance().isBlocked() || mapData == null || this.mapData.outputTypes == null || this.mapData.outputNames == null) {
                    isOutputUnlocked = false;
                }
            

            if (isOutputUnlocked) {
                for (int i = 0; i < this.mapData.outputTypes.length; ++i) {
                    // Exit tile to pixel centre, as in tileToPixelX; a 16 by 16 box there is
                    // tested for visibility.
                    int destX = (this.mapData.outputFlags[i] << 4) + 8;
                    int destY = (this.mapData.outputLevels[i] << 4) + 8;

                    if (this.isOnScreen(destX, destY, 16, 16)) {
                        int screenX = destX - this.scrollX;
                        int screenY = destY - this.scrollY;
                        boolean mirrored = false;
                        // The shared cursor is moved to each exit and advanced after drawing, so
                        // two visible exits step it twice in one frame.
                        this.cursor.setPosition(screenX, screenY);
                        this.cursor.mirrored = mirrored;
                        this.cursor.draw(g);
                        this.cursor.advance();
                        g.setColor(65280);
                        // The label is drawn centred 40 pixels above the exit, and only for exits
                        // that have a name.
                        if (this.mapData.outputNames != null && this.mapData.outputNames[i] != null) {
                            this.mapData.outputLinks[i].draw(g, screenX - this.mapData.outputLinks[i].getWidth() / 2, screenY - 40 - this.mapData.outputLinks[i].getHeight2(), -1, -1);
                        }
                    }
                }
            }

            int minimapW = 60;
            // The minimap frame, map name and tile position are skipped when settingsFlags[2] is
            // 2, or when there is no player or no minimap.
            if (GameState.player != null && this.minimap != null && GameController.getInstance().tempData.settingsFlags[2] != 2) {
                // The window is at most 60 by 60 and sits 2 pixels from the right edge: a 100 by
                // 40 image gives a 60 by 40 window at x 178.
                minimapW = 60 > this.minimap.getWidth() ? this.minimap.getWidth() : 60;
                int minimapH = 60 > this.minimap.getHeight() ? this.minimap.getHeight() : 60;
                int mmX = 240 - minimapW - 2;
                if (this.minimap != null) {
                    g.setColor(1245191);
                    g.drawRect(mmX - 1, 1, minimapW + 1, minimapH + 1);
                    GraphicsUtil.setClip(g, mmX, 2, minimapW, minimapH);
                    g.drawImage(this.minimap, mmX - this.minimapX, 2 - this.minimapY, 0);
                    GraphicsUtil.resetClipToScreen(g);
                }

                // The name and the player's tile position go just under the window, one font line
                // apart.
                Painter.drawTitle(g, this.mapData.mapName, 235, minimapH + 2, Resources.colorPalette[2], 24);
                Painter.drawTitle(g, "(" + SceneMap.pixelToTileX(GameState.player.posX) + "," + SceneMap.pixelToTileY(GameState.player.posY) + ")", 235, minimapH + 2 + Resources.fontHeight, Resources.colorPalette[2], 24);
            }

            this.paintMinimap(g);
            // The difference can be negative if garbage collection runs during the paint; the peak
            // keeps only the largest value seen.
            long memAfter = runtime.totalMemory() - runtime.freeMemory();
            ActorState.memoryDelta = memAfter - memBefore;
            if (ActorState.memoryDelta > ActorState.peakMemoryDelta) {
                ActorState.peakMemoryDelta = ActorState.memoryDelta;
            }
        }
    }

    /**
     * Painting order sets the overlap: first the y-ordered paint list, then the front-layer
     * objects, then the top-layer animations.
     */
    public final void paintObjects(Graphics g) {
        DrawableNode current = this.firstActor;
        SceneMap self = this;
        while (current != null) {
            current.paint(g);
            current = current.prev;
        }

        int sz = self.objects.size();

        for (int i = 0; i < sz; ++i) {
            DrawableNode obj = (DrawableNode) self.objects.get(i);
            obj.paint(g);
        }

        if (mapData != null && self.mapData.layerTop != null) {
            // Top-layer animations are drawn only while the sound flag is on, and each is culled
            // with an 80 by 80 box at its position.
            boolean isSoundEnabled = GameController.getInstance().isSound;

            if (isSoundEnabled) {
                for (int i = 0; i < self.mapData.layerTop.length; ++i) {
                    MapCell element = self.mapData.layerTop[i];
                    if (element != null && self.isOnScreen(element.posX, element.posY, 80, 80)) {
                        if (element.layer != null) {
                            SceneMap sceneMap = SceneMap.getInstance();
                            int animX = element.posX - sceneMap.scrollX;
                            sceneMap = SceneMap.getInstance();
                            int animY = element.posY - sceneMap.scrollY;
                            element.layer.setPosition(animX, animY);
                            element.layer.draw(g);
                        }
                    }
                }
            }
        }
    }

    public final void paintCell(Graphics g, int destX, int destY, int cellX, int cellY) {
        // Bounds are checked before indexing: cellX selects the first array dimension and cellY
        // the second.
        if (cellX < mapData.tileData.length && cellX >= 0 && cellY < mapData.tileData[cellX].length && cellY >= 0 && mapData.imageNames.size() > 0) {
            for (int depth = 0; depth < mapData.tileData[cellX][cellY].length; ++depth) {
                if (mapData.tileData[cellX][cellY][depth] >= 0) {
                    int idx = mapData.tileData[cellX][cellY][depth];

                    // An index past the image list is clamped to the last entry: with 5 names,
                    // index 9 draws name 4.
                    if (idx >= mapData.imageNames.size()) {
                        idx = mapData.imageNames.size() - 1;
                    }

                    String path = (String) mapData.imageNames.get(idx);
                    SpriteImage img = SpriteImage.acquire(path);
                    
                    if (img != null) {
                        // A 16 by 16 region is drawn with the frame taken from the tile flags;
                        // depth 0 reads the first-layer bits.
                        img.drawRegion(g, 0, 0, 16, 16, destX, destY, 20, this.getTileFrame(depth == 0, cellX, cellY));
                    }
                }
            }
        }
    }

    private void paintTiles(Graphics g, int scrollX, int scrollY) {
        if (mapData == null)
        	return;
        // Without a buffer, the drawing area is the 240 by 320 view.
        int width = this.buffer != null ? this.buffer.wrapWidth : 240;
        int height = this.buffer != null ? this.buffer.wrapHeight : 320;
        // Scroll is pulled back so the area does not run past the right or bottom edge of the map;
        // it is not clamped at zero here.
        if (scrollX + width > mapData.widthPx)
        	scrollX = mapData.widthPx - width;
        if (scrollY + height > mapData.heightPx)
        	scrollY = mapData.heightPx - height;
        int tileX = scrollX / 16;
        int tileTop = scrollY / 16;
        // width / 16 + 2 tiles per axis cover partial tiles at both edges. With no buffer and
        // scrollX 20, columns 1 to 17 are drawn, and column 1 starts at screen x -4.
        for (int tileY = tileTop; tileY < height / 16 + 2 + tileTop; ++tileY) {
            for (int tx = tileX; tx < width / 16 + 2 + tileX; ++tx) {
                // Tiles outside the map are skipped. tileData is indexed by row, then column, then
                // layer, and a negative entry is an empty layer.
                if (tx >= 0 && tileY >= 0 && tileY < mapData.height && tx < mapData.width) {
                    int drawX = (tx << 4) - scrollX;
                    int drawY = (tileY << 4) - scrollY;

                    for (int layer = 0; layer < mapData.tileData[tileY][tx].length; ++layer) {
                        if (mapData.tileData[tileY][tx][layer] >= 0) {
                            String tilePath = (String) mapData.imageNames.get(mapData.tileData[tileY][tx][layer]);
                            SpriteImage sprite = SpriteImage.acquire(tilePath);
                            if (sprite != null) {
                                int tileFrame = this.getTileFrame(layer == 0, tileY, tx);
                                sprite.drawRegion(g, 0, 0, 16, 16, drawX, drawY, 20, tileFrame);
                            }
                        }
                    }
                }
            }
        }
    }

    public final GameActor getFirstNpc() {
        return this.firstNpc;
    }

    public final void resetScene() {
        // Front objects are cleared even when no map is set.
        this.objects.clear();
        if (mapData == null) {
            return;
        }

        this.firstActor = null;
        this.lastActor = null;
        this.firstNpc = null;
        this.lastNpc = null;
        // The player seeds both lists, so while a player is present, firstActor and firstNpc are
        // never null during the inserts.
        if (GameState.player != null) {
            GameState.player.next = null;
            GameState.player.prev = null;
            this.firstActor = GameState.player;
            this.lastActor = GameState.player;
            GameState.player.leftNeighbor = null;
            GameState.player.rightNeighbor = null;
            this.firstNpc = GameState.player;
            this.lastNpc = GameState.player;
        }

        // When options[0] is 0, kind 1 actors are counted, and the loop stops outright at the one
        // that brings the count to options[1]. With options[1] at 3, the first two are inserted
        // and no later actor of any kind is. Otherwise kind 1 actors are left out.
        Enumeration e = GameState.imageCache.elements();
        int spawnLimit = 0;
        int index;
        while (e.hasMoreElements()) {
            GameActor actor = (GameActor) e.nextElement();
            if (GameController.getInstance().tempData.options[0] == 0) {
                if (actor.kind == 1) {
                    if (++spawnLimit >= GameController.getInstance().tempData.options[1]) {
                        break;
                    }
                }
            } else if (actor.kind == 1) {
                continue;
            }

            insertNpc(actor);
        }

        // Entries of extraCells go through the same visibility test and ordering as the actors.
        for (index = 0; index < mapData.extraCells.size(); ++index) {
            insertNpc((Npc) mapData.extraCells.get(index));
        }

        MapCell cell;
        // Solid cells with a non-zero asset id and near the view are prepended, so they paint
        // before every other node.
        if (mapData.solidCells.size() > 0) {
            for (index = 0; index < mapData.solidCells.size(); ++index) {
                cell = (MapCell) mapData.solidCells.get(index);
                if (SceneMap.getTileId(cell.orientation) > 0) {
                    // The 300 by 250 box counts a cell as near when its left and top lie less than
                    // 300 and 250 pixels before the view.
                    if (this.isOnScreen(SceneMap.getActorLeft(cell), SceneMap.getActorTop(cell), 300, 250)) {
                        this.insertActor((DrawableNode) cell, 0);
                    }
                }
            }
        }

        // Mid-layer cells are placed by y through insertActor mode 1.
        if (mapData.layerMid != null && mapData.layerMid.length > 0) {
            for (index = 0; index < mapData.layerMid.length; ++index) {
                cell = mapData.layerMid[index];
                if (SceneMap.getTileId(cell.orientation) > 0) {
                    if (this.isOnScreen(SceneMap.getActorLeft(cell), SceneMap.getActorTop(cell), 300, 250)) {
                        this.insertActor((DrawableNode) cell, 1);
                    }
                }
            }
        }

        // Front-layer cells go to objects instead of the paint list, and paint after all of it.
        if (this.getInstance().mapData.layerFront != null && this.getInstance().mapData.layerFront.length > 0) {
            for (index = 0; index < this.getInstance().mapData.layerFront.length; ++index) {
                cell = this.mapData.layerFront[index];
                if (SceneMap.getTileId(cell.orientation) > 0) {
                    if (this.isOnScreen(SceneMap.getActorLeft(cell), SceneMap.getActorTop(cell), 300, 250)) {
                        this.objects.add(cell);
                    }
                }
            }
        }

        if (this.pendingRemoval.size() > 0) {
            Network.sendStringList(this.pendingRemoval);
            this.pendingRemoval.clear();
        }
    }

    private void insertNpc(GameActor npc) {
        // Actors with no hp left, or whose bounds miss the view, are not linked.
        if (npc.hp > 0) {
            if (this.isOnScreen(SceneMap.getActorLeft(npc), SceneMap.getActorTop(npc), npc.getWidth(), npc.getHeight())) {
                npc.next = null;
                npc.prev = null;
                if (this.firstActor == null) {
                    this.firstActor = npc;
                } else {
                    DrawableNode cursor;
                    // Appending at the tail is the fast path when the new node is not above the
                    // current tail. Otherwise the walk from the head skips nodes whose posY is not
                    // greater and links the node in front of the first greater one. With y values
                    // 10, 20, 30, a node at 25 lands between 20 and 30, and equal y values keep
                    // arrival order.
                    if (this.lastActor == null || this.lastActor.posY > npc.posY) {
                        cursor = this.firstActor;

                        while (cursor != null) {
                            if (cursor.posY <= npc.posY) {
                                cursor = cursor.prev;
                                continue;
                            }

                            if (this.firstActor == cursor) {
                                npc.prev = this.firstActor;
                                this.firstActor.next = npc;
                                this.firstActor = npc;
                            } else {
                                if (cursor.next != null) {
                                    cursor.next.prev = npc;
                                    npc.next = cursor.next;
                                }

                                cursor.next = npc;
                                npc.prev = cursor;
                            }
                            break;
                        }
                    } else {
                        this.lastActor.prev = npc;
                        npc.next = this.lastActor;
                        this.lastActor = npc;
                    }
                }

                // The distance list is kept only while a player exists; distances are squared, so
                // no root is needed.
                if (GameState.player != null) {
                    if (this.firstNpc == null) {
                        this.firstNpc = npc;
                    } else {
                        npc.leftNeighbor = null;
                        npc.rightNeighbor = null;
                        GameActor player = GameState.player;
                        // Same scheme on squared distance to the player: append after lastNpc when
                        // it is no farther than the new NPC, else walk the rightNeighbor links and
                        // insert before the first farther one.
                        if (this.lastNpc == null
                                || GraphicsUtil.distanceSquared(player.posX, player.posY, this.lastNpc.posX, this.lastNpc.posY)
                                > GraphicsUtil.distanceSquared(player.posX, player.posY, npc.posX, npc.posY)) {
                            GameActor cursor = this.firstNpc;

                            while (cursor != null) {
                                if (GraphicsUtil.distanceSquared(player.posX, player.posY, cursor.posX, cursor.posY)
                                        > GraphicsUtil.distanceSquared(player.posX, player.posY, npc.posX, npc.posY)) {
                                    if (this.firstNpc == cursor) {
                                        npc.rightNeighbor = this.firstNpc;
                                        this.firstNpc.leftNeighbor = npc;
                                        this.firstNpc = npc;
                                    } else {
                                        if (cursor.leftNeighbor != null) {
                                            cursor.leftNeighbor.rightNeighbor = npc;
                                            npc.leftNeighbor = cursor.leftNeighbor;
                                        }

                                        cursor.leftNeighbor = npc;
                                        npc.rightNeighbor = cursor;
                                    }
                                    break;
                                }

                                cursor = cursor.rightNeighbor;
                            }
                        } else {
                            this.lastNpc.rightNeighbor = npc;
                            npc.leftNeighbor = this.lastNpc;
                            this.lastNpc = npc;
                        }
                    }
                }

            }
        }
    }

    /* mode: 0 = prepend, 1 = insert sorted by y; any other mode leaves the node unlinked */
    private void insertActor(DrawableNode node, int mode) {
        // Links are cleared first so stale links from an earlier list cannot carry over. Mode 0
        // puts the node at the head whatever its y.
        node.next = null;
        node.prev = null;
        if (this.firstActor == null) {
            this.firstActor = node;
            return;
        }
        DrawableNode cursor = this.firstActor;

        if (mode == 0) {
            node.prev = this.firstActor;
            this.firstActor.next = node;
            this.firstActor = node;
            return;
        }

        if (mode != 1) {
            return;
        }

        // mode == 1: y-sorted insert
        search:
        while (true) {
            while (true) {
                if (cursor == null) {
                    break search;
                }

                // Kind 5 nodes are passed over without comparison. lastActor is reassigned to each
                // node the walk moves to, so when the walk runs off the end it points at the real
                // tail and the node is appended there.
                if (cursor.kind == 5) {
                    cursor = cursor.prev;
                    if (cursor != null) {
                        this.lastActor = cursor;
                    }
                } else {
                    // The key is the node's bottom edge, posY plus height: a cell at y 100 that is
                    // 40 high goes in front of the first other node with posY above 140, so nodes
                    // standing lower paint over it.
                    if (cursor.posY <= node.posY + node.getHeight()) {
                        break;
                    }

                    if (this.firstActor == cursor) {
                        node.prev = this.firstActor;
                        this.firstActor.next = node;
                        this.firstActor = node;
                    } else {
                        if (cursor.next != null) {
                            cursor.next.prev = node;
                            node.next = cursor.next;
                        }

                        cursor.next = node;
                        node.prev = cursor;
                    }
                    return;
                }
            }

            cursor = cursor.prev;
            if (cursor != null) {
                this.lastActor = cursor;
            }
        }

        if (this.lastActor != null) {
            this.lastActor.prev = node;
            node.next = this.lastActor;
            this.lastActor = node;
        }

    }

    private static int getActorTop(DrawableNode sprite) {
        // For actors, posY is the foot line, so the top is posY less the height and any mount
        // offset; kind 5 nodes use posY as their top.
        return sprite.kind != 5
                ? sprite.posY - sprite.getHeight() - ((GameActor) sprite).getMountOffsetY()
                : sprite.posY;
    }

    private static int getActorLeft(DrawableNode sprite) {
        // Actors are centred on posX, using half the mount width when it is positive: width 32 at
        // x 100 gives 84, and mount width 48 gives 76.
        if (sprite.kind != 5) {
            int horizontalOffset = sprite.getWidth() / 2;
            if (((GameActor) sprite).getMountWidth() > 0) {
                horizontalOffset = ((GameActor) sprite).getMountWidth() / 2;
            }

            return sprite.posX - horizontalOffset;
        } else {
            return sprite.posX;
        }
    }

    public final boolean isWalkable(int px, int py) {
        int index = 0;
        // px is checked against the row count and py against the column count, matching
        // tileIds[px][py]. An out-of-range point leaves index 0, and so does the cell at (0, 0);
        // both are reported as not walkable. Otherwise bit 7 of the flags blocks the tile, so 0x85
        // is blocked and 0x05 is open.
        if (py >= 0 && py < mapData.width && px >= 0 && px < mapData.height) {
            index = px * mapData.width + py;
        }
        return index == 0 ? false : (((mapData.tileIds[px][py] >> 7) & 1) == 1 ? false : true);
    }

    // Draw bits of a tile: bits 4-6 for the first layer, bits 0-2 for the others
    private int getTileFrame(boolean firstTile, int y, int x) {
        // The flags byte 0x35 gives frame 3 for the first layer and 5 for the others.
        if (firstTile) {
            return ((mapData.tileIds[y][x] >> 4) & 7);
        } else {
            return (mapData.tileIds[y][x] & 7);
        }
    }

    private void createBuffer() {
        if (buffer == null) {
            // A reused buffer drops its image and target and requests collection before a new
            // image is created.
            buffer = new TileRenderer();
        } else {
        	buffer.target = null;
            buffer.tileImage = null;
            buffer.dirty = true;
            System.gc();
        }
        
        // Resolution-sized wrap buffer
        TileRenderer tileMap = buffer;
        tileMap.tileMap = this;
        // The view is 240 by 320 with 16-pixel tiles. tileStepX and tileStepY are read through the
        // class in renderScene, so they are static, and these lines set them for every renderer.
        tileMap.originX = 240;
        tileMap.originY = 320;
        tileMap.tileStepX = 16;
        tileMap.tileStepY = 16;
        tileMap.dirty = true;
        // Two extra tiles per axis leave room for partial tiles at both edges: 272 by 352 pixels,
        // or 17 by 22 tiles.
        tileMap.wrapWidth = (tileMap.originX / tileMap.tileStepX + 2) * tileMap.tileStepX;
        tileMap.wrapHeight = (tileMap.originY / tileMap.tileStepY + 2) * tileMap.tileStepY;
        if (tileMap.tileImage == null) {
            tileMap.tileImage = Image.createImage(tileMap.wrapWidth, tileMap.wrapHeight);
            tileMap.target = tileMap.tileImage.getGraphics();
        } else {
            tileMap.target.fillRect(0, 0, tileMap.wrapWidth, tileMap.wrapHeight);
        }
        tileMap.dirty = true;
    }

    public static void releaseImages(MapData mapData) {
        // Each top-layer animation is unloaded under its orientation number as a string, and the
        // reference is cleared so loadObjectSprites creates it again.
        if (mapData != null && mapData.layerTop != null) {
            int i;
            MapCell layerTop;
            AnimationSet data;
            StringBuffer buffer;
            if (mapData.layerTop != null) {
                for (i = 0; i < mapData.layerTop.length; ++i) {
                    if ((layerTop = mapData.layerTop[i]) != null && layerTop.layer != null) {
                        data = layerTop.layer.data;
                        buffer = (new StringBuffer()).append("");
                        data.unload(buffer.append(layerTop.orientation).toString());
                        layerTop.layer = null;
                    }
                }
            }

            
        }
    }

    public final void clearScene() {
        // Resets the view and releases the current map's images; only the paint list head is
        // cleared here, and resetScene relinks the lists.
        this.scrollX = 0;
        this.scrollY = 0;
        this.minimap = null;
        SceneMap.releaseImages(this.mapData);
        SpriteImage.clearSession();
        SpriteImage.clearScoped();
        if (this.mapData != null) {
            for (int i = 0; i < this.mapData.layerCells.size(); ++i) {
            	MapCell mapCell = (MapCell) this.mapData.layerCells.get(i);
                mapCell.image = null;
            }
        }

        GameActor.focusedActor = null;
        this.firstActor = null;
        System.gc();
    }

    public static void paintOverlay(Graphics g, int width, int height) {
        // A panel is drawn over the given area only while the controller is blocked.
        if (GameController.getInstance().isBlocked()) {
            Painter.drawBorderedTiledPanel(g, 0, 0, width, height, false, 0);
        }
    }

    public final void setRedraw(boolean flag) {
        // Only sets the request; the repaint happens in the next buffered renderScene.
        this.needsRedraw = true;
    }
    
    public final void forceRedraw(boolean flag) {
    	this.needsRedraw = true;
    }

    public final void setBufferedMode(boolean bufferedMode) {
        // Turning it on always builds a fresh 272 by 352 image; turning it off drops the buffer so
        // renderScene paints tiles directly.
        this.bufferedMode = bufferedMode;
        if (this.bufferedMode) {
            this.createBuffer();
        } else {
        	this.buffer = null;
        }
    }

    public final void centerOn(int worldX, int worldY) {
        // Puts the point at the view's centre, then clamps. The upper clamp comes first, so a map
        // smaller than the view ends at 0: a 10-tile map is 160 pixels wide, worldX 80 gives -40,
        // the upper clamp gives -80 and the lower clamp gives 0.
        this.scrollX = worldX - 120;
        this.scrollY = worldY - 160;
        if (mapData == null) {
            return;
        }
        if (this.scrollX > (mapData.width << 4) - 240) {
            this.scrollX = (mapData.width << 4) - 240;
        }
        if (this.scrollX < 0)
            this.scrollX = 0;

        if (this.scrollY > (mapData.height << 4) - 320) {
            this.scrollY = (mapData.height << 4) - 320;
        }

        if (this.scrollY < 0) {
            this.scrollY = 0;
        }

        // The minimap window is centred the same way in minimap pixels: with zoom 10, worldX 800
        // and a 120-wide image, 80 minus 30 gives 50, inside the limit of 60.
        if (this.minimap != null) {
            this.minimapX = worldX / this.zoom;
            this.minimapY = worldY / this.zoom;
            int minimapW = 60 > this.minimap.getWidth() ? this.minimap.getWidth() : 60;
            int minimapH = 60 > this.minimap.getHeight() ? this.minimap.getHeight() : 60;
            this.minimapX -= minimapW / 2;
            this.minimapY -= minimapH / 2;
            if (this.minimapX > this.minimap.getWidth() - minimapW) {
                this.minimapX = this.minimap.getWidth() - minimapW;
            }

            if (this.minimapX < 0) {
                this.minimapX = 0;
            }

            if (this.minimapY > this.minimap.getHeight() - minimapH) {
                this.minimapY = this.minimap.getHeight() - minimapH;
            }

            if (this.minimapY < 0) {
                this.minimapY = 0;
            }
        }
    }

    public final void collectNearby(int tileLeft, int tileTop, int tileRight, int tileBottom) {
        // Tile bounds become pixel bounds and then grid rows and columns; rows stop at the grid's
        // row count and columns at half the slot count.
        int pixLeft = tileLeft << 4;
        int pixRight = tileRight << 4;
        int pixTop = tileTop << 4;
        int pixBottom = tileBottom << 4;
        if (SceneMap.cellHeight > 0) {
            int rowTop = pixTop / SceneMap.cellHeight;
            int rowBottom = pixBottom / SceneMap.cellHeight;
            int colLeft = pixLeft / SceneMap.cellWidth;
            int colRight = pixRight / SceneMap.cellWidth;
            this.nearestHead = null;
            this.nearestTail = null;
            
            for (int row = rowTop; row <= rowBottom && row < cells.length / gridCols; ++row) {
                for (int col = colLeft; col <= colRight && col < cells.length / 2; ++col) {
                    int count = SceneMap.cells[row * gridCols + col].size();

                    for (int k = 0; k < count; ++k) {
                    	MapCell cell = (MapCell) SceneMap.cells[row * gridCols + col].get(k);
                        // Only cells with mode 0 are gathered, and only in buffered mode. The
                        // result is sorted by frameIndex with no value repeated, which also drops
                        // a cell met again through a second slot: arrivals 5, 9, 7, 9 give 5, 7,
                        // 9.
                        if (this.bufferedMode && cell.mode == 0) {
                            if (this.nearestHead == null) {
                                cell.prev = cell.next = null;
                                this.nearestHead = cell;
                                this.nearestTail = cell;
                            } else {
                                if (this.nearestTail.frameIndex == cell.frameIndex) {
                                    continue;
                                }

                                // A value larger than the tail's is appended directly. Otherwise
                                // the tail is larger, so the walk from the head always finds
                                // either an equal value, which is dropped, or the first larger one
                                // to insert in front of.
                                if (this.nearestTail != null && this.nearestTail.frameIndex < cell.frameIndex) {
                                    this.nearestTail.next = cell;
                                    cell.prev = this.nearestTail;
                                    this.nearestTail = cell;
                                    cell.next = null;
                                    continue;
                                }

                                for (MapCell node = this.nearestHead; node != null; node = (MapCell) node.next) {
                                    if (node.frameIndex == cell.frameIndex) {
                                        break;
                                    }

                                    if (node.frameIndex > cell.frameIndex) {
                                        if (this.nearestHead == node) {
                                        	cell.next = this.nearestHead;
                                            this.nearestHead.prev = cell;
                                            this.nearestHead = cell;
                                            cell.prev = null;
                                        } else {
                                            if (node.prev != null) {
                                                node.prev.next = cell;
                                                cell.prev = node.prev;
                                            }

                                            node.prev = cell;
                                            cell.next = node;
                                        }
                                        break;
                                    }
                                }
                            }

                        }
                    }
                }
            }

        }
    }

    public final MapCell getNearest() {
        return this.nearestHead;
    }

    /**
     * Centres on 0, 0 when there is no player.
     */
    public final void refreshCenter() {
        this.needsRedraw = true;

        this.centerOn(GameState.player != null ? GameState.player.posX : 0, GameState.player != null ? GameState.player.posY : 0);
    }

    public final boolean isOnScreen(int x, int y, int width, int height) {
        // Overlap test with the 240 by 320 view, where x and y are the top-left: a 16-wide box 15
        // pixels left of the view still counts, but at 16 it does not.
        return x - this.scrollX > -width && x - this.scrollX < 240 && y - this.scrollY > -height && y - this.scrollY < 320;
    }

    private boolean isInBuffer(int worldX, int worldY, int width, int height) {
        // Same overlap test, with coordinates already relative to the buffer origin and the buffer
        // size as the area.
        return worldX > -width && worldX < this.buffer.wrapWidth
                && worldY > -height && worldY < this.buffer.wrapHeight;
    }

    public final int screenXOf(GameActor actor) {
        // World to screen subtracts the scroll, and toWorldX and toWorldY add it back, so each
        // pair is inverse.
        return actor.posX - this.scrollX;
    }
    
    public final int screenYOf(GameActor actor) {
        return actor.posY - this.scrollY;
    }

    public final int toScreenX(int worldX) {
        return worldX - this.scrollX;
    }

    public final int toScreenY(int worldY) {
        return worldY - this.scrollY;
    }

    public final int toWorldX(int screenX) {
        return this.scrollX + screenX;
    }

    public final int toWorldY(int screenY) {
        return this.scrollY + screenY;
    }

    public static byte pixelToTileX(int worldX) {
        // Inverse of tileToPixelX, which maps a tile to its centre: pixel 56 gives tile 3.
        // Division truncates toward zero, so pixels 0 to 7 also give 0, and the byte cast wraps
        // tiles above 127: pixel 2056 gives -128.
        return (byte) ((worldX - 8) / 16);
    }

    public static byte pixelToTileY(int worldY) {
        return (byte) ((worldY - 8) / 16);
    }

    public static int tileToPixelX(int tileX) {
        // Tile to the pixel centre of that tile: tile 3 gives 56.
        return (tileX << 4) + 8;
    }

    public static int tileToPixelY(int tileY) {
        return (tileY << 4) + 8;
    }

    public final void setMapData(MapData data) {
        // The old map stops sending events here before the new one is attached.
        if (this.mapData != null) {
        	this.mapData.mapListener = null;
        	this.mapData = null;
        	this.minimap = null;
        }

        this.mapData = data;
        if (this.mapData == null) {
            return;
        }

        this.mapData.mapListener = this;
        // Grid slot sizes follow the map: a map of 640 by 480 pixels gives slots of 160 by 240.
        cellWidth = this.mapData.widthPx / gridCols;
        cellHeight = this.mapData.heightPx / gridScale;
        int count = SceneMap.cells.length;

        MapCell c;
        // Every grid slot is emptied and its cells' images dropped before the new map's cells are
        // filed.
        for (int i = 0; i < count; ++i) {
            int size = SceneMap.cells[i].size();

            for (int j = 0; j < size; ++j) {
                c = (MapCell) cells[i].get(j);
                c.image = null;
            }
            SceneMap.cells[i].clear();
        }

        // If the new map carries minimap bytes, event 107 builds the image now.
        if (this.minimap == null && this.mapData.exitIndexes != null) {
            this.onEvent(107, (UiWidget) null);
        }
    }

    public final void notifyMapChanged() {
        // Enters battle only once a map has sized the grid, and not for the two listed map ids.
        if (SceneMap.cellWidth > 0 && mapData.mapId != 10001 && mapData.mapId != 10002) {
            GameController.getInstance().enterBattle();
        }
    }

    public final MapData getMapData() {
        return this.mapData;
    }

    public final void refreshByType(short type) {
        // Files every layer cell whose asset id equals type; addToCell keeps a cell from being
        // listed twice in a slot.
        for (int i = 0; i < mapData.layerCells.size(); i++) {
        	MapCell cell = (MapCell) mapData.layerCells.get(i);
            if (SceneMap.getTileId(cell.orientation) == type) {
                registerInGrid(cell);
            }
        }
    }

    private void registerInGrid(MapCell cell) {
        // Only cells with a positive width, type 0 to 3 and a mode other than 1 or 2 are filed,
        // and only once cellHeight is set.
        if (mapData != null && SceneMap.cellHeight != 0 && cell.getWidth() > 0 && SceneMap.getTileType(cell.orientation) <= 3
                && cell.mode != 1 && cell.mode != 2) {
            int top = cell.posY;
            int left = cell.posX;
            int right = left + cell.getWidth();
            int bottom = top + cell.getHeight();
            // Edges are clamped into the map so the slot indices stay in range.
            if (top <= 0) {
                top = 0;
            }

            if (left <= 0) {
                left = 0;
            }

            if (top <= 0) {
                top = 0;
            }

            if (left <= 0) {
                left = 0;
            }

            if (top >= mapData.heightPx) {
                top = mapData.heightPx - 1;
            }

            if (left >= mapData.widthPx) {
                left = mapData.widthPx - 1;
            }

            if (bottom >= mapData.heightPx) {
                bottom = mapData.heightPx - 1;
            }

            if (right >= mapData.widthPx) {
                right = mapData.widthPx - 1;
            }

            // The cell goes into its top-left slot, into the bottom-left slot when it spans two
            // rows, and into the top-right slot when it spans two columns. With 160 by 240 slots,
            // a 30 by 50 cell at (150, 200) reaches (180, 250): rows 0 and 1 and columns 0 and 1,
            // so slots 0, 4 and 1.
            int topIndex = top / SceneMap.cellHeight;
            int bottomIndex = bottom / SceneMap.cellHeight;
            int leftIndex = left / SceneMap.cellWidth;
            int rightIndex = right / SceneMap.cellWidth;
            if (bottomIndex < 0) {
                bottomIndex = 0;
            }

            SceneMap.addToCell(topIndex * gridCols + leftIndex, cell);
            if (topIndex != bottomIndex) {
                SceneMap.addToCell(bottomIndex * gridCols + leftIndex, cell);
            }

            if (leftIndex != rightIndex) {
                SceneMap.addToCell(topIndex * gridCols + rightIndex, cell);
            }
        }
    }

    public final void loadMapResources() {
        // Order: object animations, then tile images, then scene images, which also files cells
        // into the grid; setMapData must have run first so the grid sizes match.
        loadObjectSprites(this.mapData);
        loadTileImages(this.mapData);
        this.loadSceneImages(this.mapData);
    }

    public final void loadMap(MapData data) {
        // Same sequence for the given data; registerInGrid still clamps against this.mapData and
        // the static slot sizes, so data should be the map already set.
        loadObjectSprites(data);
        loadTileImages(data);
        this.loadSceneImages(data);
    }

    private static void loadTileImages(MapData data) {
    	ObjectList toRequest = new ObjectList();

        // Each name must be map/imgs/ followed by a number that fits a short; the ids of names
        // whose image is not loaded are collected once each.
        for (int i = 0; i < data.imageNames.size(); i++) {
        	String imgPath = (String) data.imageNames.get(i);
            SpriteImage eImg = SpriteImage.loadBuffered(imgPath);
            String shortId = imgPath.substring("map/imgs/".length(), imgPath.length());
            if (eImg.getImage() == null && !toRequest.contains(shortId)) {
                toRequest.add(shortId);
            }
        }

        // One request carries all missing ids: a count byte, then each id as a short.
        if (toRequest.size() > 0) {
        	NetPacket packet = new NetPacket(10041);
            packet.writeByte((byte) toRequest.size());
            for (int j = 0; j < toRequest.size(); ++j) {
                packet.writeShort(Short.parseShort((String) toRequest.get(j)));
            }
            Network.sendMessage(packet);
        }
    }

    private void loadSceneImages(MapData data) {
    	ObjectList missingScenes = new ObjectList();

        for (int i = 0; i < data.layerCells.size(); ++i) {
        	MapCell cell = (MapCell) data.layerCells.get(i);
            // Scene images live under map/scene/ plus the cell's asset id.
            String key = "" + SceneMap.getTileId(cell.orientation);
            String id = "" + SceneMap.getTileId(cell.orientation);
            String assetPath = "map/scene/" + id;
            SpriteImage sprite = SpriteImage.loadTransient(assetPath);
            if (sprite.getImage() == null) {
                GameController.getInstance();
            }

            // The sprite is attached, and the cell filed in the grid, even when the image is
            // missing; missing ids are requested together below.
            cell.image = sprite;
            this.registerInGrid(cell);
            if (sprite.getImage() == null && !missingScenes.contains(key)) {
                missingScenes.add(key);
            }
        }

        if (missingScenes.size() > 0) {
            Network.sendStringList(missingScenes);
            missingScenes.clear();
        }

    }

    private static void loadObjectSprites(MapData data) {
        if (data.layerTop == null) {
            return;
        }

        for (int i = 0; i < data.layerTop.length; i++) {
        	MapCell obj = data.layerTop[i];
            // Only objects without an animation get one, named after their orientation number;
            // releaseImages clears these so they are rebuilt here.
            if (obj != null && obj.layer == null) {
                Animation animation = Animation.create("" + obj.orientation);
                // The one-byte palette parameter is 1 only for the listed map id and object
                // number, and 0 otherwise.
                byte[] paletteParams = new byte[] {(byte) (data != null && data.mapId == 10001 && obj.orientation == 30019 ? 1 : 0)};
                animation.palette = paletteParams;
                obj.layer = animation;
            }
        }
    }

    public final void onEvent(int eventCode, UiWidget source) {
        // Event codes: 100 asks for a redraw and reruns loadTileImages, which requests any tile
        // image still missing. 101 to 103 reload scene images, and 101 also enters battle. 104
        // builds object animations, 105 resizes the grid and recentres on the player, 106 sends an
        // empty message, and 107 builds the minimap once.
        if (eventCode == 100) {
            if (this.mapData.tileIds != null) {
                this.needsRedraw = true;
            }

            SceneMap.loadTileImages(this.mapData);
        } else if (eventCode == 101) {
            this.loadSceneImages(this.mapData);
            GameController.getInstance().enterBattle();
        } else if (eventCode == 102) {
            // Reloading files the cells again, which leaves slots that already list a cell
            // unchanged.
            this.loadSceneImages(this.mapData);
        } else if (eventCode == 103) {
            this.loadSceneImages(this.mapData);
        } else if (eventCode == 104) {
            SceneMap.loadObjectSprites(this.mapData);
        } else if (eventCode == 105) {
            if (GameState.player != null) {
                SceneMap.cellWidth = this.mapData.widthPx / gridCols;
                SceneMap.cellHeight = this.mapData.heightPx / gridScale;
                this.centerOn(GameState.player.posX, GameState.player.posY);
            }

            this.needsRedraw = true;
        } else if (eventCode == 106) {
            Network.sendEmptyB();
        } else if (eventCode == 107 && this.minimap == null && this.mapData.exitIndexes != null) {
            // The minimap is decoded as an image from the map's exitIndexes bytes, then the view
            // is recentred so the window offset is set.
            this.minimap = Image.createImage(this.mapData.exitIndexes, 0, this.mapData.exitIndexes.length);
            this.refreshCenter();
        }

    }

    public final Npc findObjectById(int targetId) {
        Npc npc = null;

        // Searches from the last entry, so when ids repeat, the later entry is returned.
        for (int i = this.mapData.extraCells.size() - 1; i >= 0; --i) {
            npc = (Npc) this.mapData.extraCells.get(i);
            if (npc.npcId == targetId) {
                return npc;
            }
        }

        return npc;
    }

    private void paintMinimap(Graphics g) {
        if (this.minimap != null) {
            if (GameController.getInstance().tempData.settingsFlags[2] != 2) {
                // Each actor's dot is its position divided by zoom, moved into the window and back
                // by 2 and 4 pixels: with zoom 10, a 60-wide window and minimapX 50, posX 800
                // gives 178 + 80 - 50 - 2 = 206.
                for (DrawableNode current = this.firstActor; current != null; current = current.prev) {
                    if (current.kind != 5) {
                        GameActor actor = (GameActor) current;
                        if (this.minimap != null) {
                            int minimapSizeW = 60 > this.minimap.getWidth() ? this.minimap.getWidth() : 60;
                            int dotX = 240 - minimapSizeW - 2 + actor.posX / this.zoom - this.minimapX - 2;
                            int dotY = 2 + actor.posY / this.zoom - this.minimapY - 4;
                            // Kind 0 alternates between two colours every four ticks, kind 1 has a
                            // fixed dot, kind 4 shows its icon or a coloured circle, and kind 2
                            // shows only when settingsFlags[2] is 1.
                            if (actor.kind == 0 && this.isInMinimap(dotX, dotY, 4, 4)) {
                                Painter.drawDot(g, dotX, dotY, 4, 4, 0, 360, GameController.animTick % 8 < 4 ? (byte) 9 : (byte) 2);
                            } else if (actor.kind == 1 && this.isInMinimap(dotX, dotY, 4, 4)) {
                                Painter.drawDot(g, dotX, dotY, 4, 4, 0, 360, (byte) 9);
                            } else if (actor.kind == 4) {
                                Npc npc  = (Npc) actor;
                                if (npc.getKindIcon() != null && this.isInMinimap(dotX, dotY, 4, Resources.smallFont.getBaselinePosition())) {
                                    npc.getKindIcon().draw(g, dotX, dotY - npc.getKindIcon().getFrameHeight());
                                } else if (this.isInMinimap(dotX, dotY, 4, 4)) {
                                    Painter.fillCircle(g, dotX, dotY, 4, 4, 0, 360, npc.getDrawSlot());
                                }
                            } else if (actor.kind == 2 && this.isInMinimap(dotX, dotY, 4, 4) && GameController.getInstance().tempData.settingsFlags[2] == 1) {
                                Painter.drawDot(g, dotX, dotY, 4, 4, 0, 360, (byte) 3);
                            }
                        }
                    }
                }

                int minimapW = 60 > this.minimap.getWidth() ? this.minimap.getWidth() : 60;
                int minimapOrigin = 240 - minimapW - 2;

                if (!GameController.getInstance().isBlocked() && mapData != null) {
                    if (this.mapData.outputTypes != null) {
                        // Exits blink on the same four-tick cycle, at their pixel centres scaled
                        // into the window.
                        for (int exitIdx = 0; exitIdx < this.mapData.outputTypes.length; ++exitIdx) {
                            int exitDotX = (this.mapData.outputFlags[exitIdx] << 4) + 8;
                            int exitDotY = (this.mapData.outputLevels[exitIdx] << 4) + 8;
                            int realExitDotX = minimapOrigin + exitDotX / this.zoom - this.minimapX;
                            int realExitDotY = 2 + exitDotY / this.zoom - this.minimapY;
                            if (this.isInMinimap(realExitDotX, realExitDotY, 4, 4)) {
                                Painter.drawDot(g, realExitDotX, realExitDotY, 4, 4, 0, 360, GameController.animTick % 8 < 4 ? (byte) 4 : (byte) 2);
                            }
                        }
                        return;
                    }

                }
            }
        }
    }

    private boolean isInMinimap(int x, int y, int width, int height) {
        // Unlike isOnScreen, this test needs the box wholly inside the window: with the window
        // spanning x 178 to 238, a 4-wide dot at x 236 ends at 240 and is hidden.
        if (this.minimap == null) {
            return false;
        }
        int minimapW = 60 > this.minimap.getWidth() ? this.minimap.getWidth() : 60;
        int minimapH = 60 > this.minimap.getHeight() ? this.minimap.getHeight() : 60;
        int minimapX = 240 - minimapW - 2;
        return x >= minimapX
                && x + width <= minimapX + minimapW
                && y >= 2
                && y + height <= minimapH + 2;
    }

    private static void addToCell(int idx, MapCell obj) {
        // Skips the add when the slot already lists this cell.
        if (!cells[idx].contains(obj)) {
            SceneMap.cells[idx].add(obj);
        }
    }
}
