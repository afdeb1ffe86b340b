/*
 * The player actor, which moves tile by tile on the SceneMap. updateMove is called with the
 * current key: it glides posX toward targetX first, then posY, by getMoveSpeed pixels per call,
 * and on arrival calls handleKey so a held key keeps walking. When the tile ahead is blocked,
 * moveToward or checkHorizontalExit probe the nearby tiles to pick a sideways slide. While moving,
 * the map is centred on the actor, focusedActor becomes a nearby actor found through
 * updateNearestTarget, and once actionTimer shows 1500 ms the current tile goes to the server in
 * packet 10020. actionTimer is the shared timestamp reset by reports, setPosition, stopping and
 * idling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WalkerActor extends GameActor
{
    public short flags;

    public int targetX2;
    public int targetY2;
    public int targetLayer;
    public String label;
    /**
     * Each row holds a map id followed by x and y, as read by useSlot.
     */
    public short[][] itemSlots;
    private ElapsedTimer actionTimer;
    public Image icon;
    public int gold;
    public int coins;
    public int exp;
    public int maxExp;
    public int rewardValue;

    public WalkerActor()
    {
        super((byte)0);
        this.flags = 0;
        this.label = "0";
        this.actionTimer = new ElapsedTimer();
        this.icon = null;
        this.width = 50;
        this.height = 50;
    }

    /**
     * Resetting the timer means a report is not sent as soon as the actor is placed.
     */
    public final void setPosition(int x, int y)
    {
        super.setPosition(x, y);
        this.actionTimer.startTime = System.currentTimeMillis();
    }

    // Reports the current tile to the server once the actor has entered a new one
    private boolean moveAlongQueue()
    {
        GameController.getInstance();
        // Sends no report while the controller is blocked, the map has been triggered, or the view
        // list is ready.
        if(GameController.isBlocked() || SceneMap.getInstance().triggered)
        {
            return false;
        }
        else if(GameController.getInstance().viewList != null && GameController.getInstance().viewList.isReady())
        {
            return false;
        }
        else
        {
            byte newTileX = SceneMap.pixelToTileX(this.posX);
            byte newTileY = SceneMap.pixelToTileY(this.posY);
            // When the new tile fires a map trigger, that takes the place of a position report.
            if(SceneMap.getInstance().tryTrigger(newTileX, newTileY))
            {
                return false;
            }
            else if(newTileX - this.tileX == 0 && newTileY - this.tileY == 0)
            {
                return false;
            }
            else
            {
                // The tile is stored before sending, so the same tile is never reported twice in a
                // row.
                this.tileX = newTileX;
                this.tileY = newTileY;
                NetPacket packet;
                (packet = new NetPacket(10020)).writeByte(newTileX);
                packet.writeByte(newTileY);
                Network.sendMessage(packet);
                this.actionTimer.startTime = System.currentTimeMillis();
                return true;
            }
        }
    }

    /**
     * Sets facing and state code 10, then picks the next target from the key.
     */
    void setDirection(byte byteDir, int key, int x, int y, int extra)
    {
        this.facing = byteDir;
        this.setStateCode((byte)10);
        this.handleKey(key);
    }

    /**
     * Shows dialog 31 with the controller as listener, drops any path, and lifts gmFreeze.
     */
    void onDisconnect()
    {
        SceneManager.getInstance();
        SceneManager.showDialog((MapListener)GameController.getInstance(), "có kết thúc cắm máy không", 31, (String[])null);
        this.clearState();
        GameController.gmFreeze = false;
    }

    /**
     * While gmFreeze is set, any direction key ends the freeze through onDisconnect instead of
     * moving. Keys 13–16 map to facing 0–3, the same mapping keyToDirection uses.
     */
    private boolean handleKey(int key)
    {
        if(GameController.getInstance().viewList.isReady())
        {
            return false;
        }
        else
        {
            if(GameController.gmFreeze)
            {
                switch(key)
                {
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        this.onDisconnect();
                        return false;

                    default:
                        break;
                }
            }

            switch(key)
            {
                case 13:
                    return this.tryStep((byte)0);

                case 14:
                    return this.tryStep((byte)1);

                case 15:
                    return this.tryStep((byte)2);

                case 16:
                    return this.tryStep((byte)3);

                default:
                    return false;
            }
        }
    }

    /**
     * Returns what isWalkable reports for the tile under the point offset by dx and dy. isWalkable
     * takes the row (Y) before the column (X).
     */
    private boolean isBlocked(int dx, int dy)
    {
        byte probeTileX = SceneMap.pixelToTileX(this.posX + dx);
        byte probeTileY = SceneMap.pixelToTileY(this.posY + dy);
        return SceneMap.getInstance().isWalkable(probeTileY, probeTileX);
    }

    /**
     * Probes 16 + offsetY px above and below, both here and aheadX pixels forward, then chooses 0
     * (smaller y) or 1 (larger y), or −1 when no rule matches. Example: both ahead probes true, up
     * false and down true give 1.
     */
    private int moveToward(int offsetX, int offsetY, int aheadX)
    {
        int result = -1;
        int offset = offsetY;
        boolean up = this.isBlocked(0, -16 - offset);
        boolean down = this.isBlocked(0, offset + 16);
        boolean aheadUp = this.isBlocked(aheadX, -16 - offset);
        boolean aheadDown = this.isBlocked(aheadX, offset + 16);
        if(aheadUp && aheadDown && !up && down)
        {
            result = 1;
        }
        else if(aheadUp && aheadDown && up && !down)
        {
            result = 0;
        }
        else if(!aheadUp && aheadDown && !up && down)
        {
            result = 1;
        }
        else if(aheadUp && !aheadDown && up && !down)
        {
            result = 0;
        }
        else if(aheadUp && !aheadDown && up && down)
        {
            result = 0;
        }
        else if(!aheadUp && aheadDown && up && down)
        {
            result = 1;
        }
        else if(!aheadUp && up && !down)
        {
            result = 0;
        }
        else if(!aheadDown && !up && down)
        {
            result = 1;
        }
        return result;
    }

    /**
     * The mirror of moveToward for vertical facings: it probes left and right, here and aheadY
     * forward, and returns 2 (smaller x) or 3 (larger x), or −1.
     */
    private int checkHorizontalExit(int offsetX, int offsetY, int aheadY)
    {
        int result = -1;
        int offset = offsetX;
        boolean left = this.isBlocked(-16 - offset, 0);
        boolean right = this.isBlocked(offset + 16, 0);
        boolean aheadLeft = this.isBlocked(-16 - offset, aheadY);
        boolean aheadRight = this.isBlocked(offset + 16, aheadY);
        if(aheadLeft && aheadRight && !left && right)
        {
            result = 3;
        }
        else if(aheadLeft && aheadRight && left && !right)
        {
            result = 2;
        }
        else if(!aheadLeft && aheadRight && !left && right)
        {
            result = 3;
        }
        else if(aheadLeft && !aheadRight && left && !right)
        {
            result = 2;
        }
        else if(aheadLeft && !aheadRight && left && right)
        {
            result = 2;
        }
        else if(!aheadLeft && aheadRight && left && right)
        {
            result = 3;
        }
        else if(!aheadLeft && left && !right)
        {
            result = 2;
        }
        else if(!aheadRight && !left && right)
        {
            result = 3;
        }
        return result;
    }

    static byte keyToDirection(int key)
    {
        switch(key)
        {
            case 13:
                return 0;

            case 14:
                return 1;

            case 15:
                return 2;

            case 16:
                return 3;

            default:
                return -1;
        }
    }

    /**
     * Facing changes even when the step fails. Only the target is set here; updateMove moves the
     * position toward it.
     */
    private boolean tryStep(byte facing)
    {
        this.facing = facing;
        byte dx = WALK_STEP_X[facing];
        byte dy = WALK_STEP_Y[facing];
        int nextTileX = SceneMap.pixelToTileX(this.posX) + dx;
        int nextTileY = SceneMap.pixelToTileY(this.posY) + dy;
        if(SceneMap.getInstance().isWalkable(nextTileY, nextTileX))
        {
            this.targetX = SceneMap.tileToPixelX(nextTileX);
            this.targetY = SceneMap.tileToPixelY(nextTileY);
            return true;
        }
        else
        {
            return false;
        }
    }

    private void checkIdleTimeout()
    {
        if(this.actionTimer.elapsedMillis() >= 1500)
        {
            this.moveAlongQueue();
        }
    }

    /**
     * Runs in four phases: a horizontal glide, a vertical glide, picking a new step from a key
     * when at rest, and stopping or idling when there is no key.
     */
    void updateMove(int key, int x, int y, int extra, boolean sameDirection)
    {
        byte speed = this.getMoveSpeed();
        if(Math.abs(this.targetX - this.posX) > 0)
        {
            // direction only changes when the step goes in the requested direction rather than a
            // slide. Mode 2 mirrors the body sprite when drawn, used for facing right.
            if(sameDirection)
            {
                if(this.facing == 2)
                {
                    this.direction = 0;
                }
                else if(this.facing == 3)
                {
                    this.direction = 2;
                }
            }

            // Facing is 3 when the target lies to the right, otherwise 2.
            this.facing = (byte)(this.targetX > this.posX ? 3 : 2);
            this.refreshState();
            // Example: with speed 4 and 3 px left, the actor lands exactly on the target and
            // handleKey chains the next step. With 10 px left it moves 4 px.
            if(Math.abs(this.targetX - this.posX) <= speed)
            {
                this.posX = this.targetX;
                this.handleKey(key);
            }
            else
            {
                this.posX += WALK_STEP_X[this.facing] * speed;
            }

            SceneMap.getInstance().centerOn(this.posX, this.posY);
            this.updateNearestTarget();
            this.checkIdleTimeout();
        }
        else if(Math.abs(this.targetY - this.posY) > 0)
        {
            this.facing = (byte)(this.targetY > this.posY ? 1 : 0);
            this.refreshState();
            if(Math.abs(this.targetY - this.posY) <= speed)
            {
                this.posY = this.targetY;
                this.handleKey(key);
            }
            else
            {
                this.posY += WALK_STEP_Y[this.facing] * speed;
            }

            SceneMap.getInstance().centerOn(this.posX, this.posY);
            this.updateNearestTarget();
            this.checkIdleTimeout();
        }
        else if(key != 0)
        {
            byte wanted;
            if(!GameController.getInstance().viewList.isReady() && (wanted = keyToDirection(key)) >= 0)
            {
                int slideDirection = -1;
                byte currentTileX = SceneMap.pixelToTileX(this.posX);
                byte currentTileY = SceneMap.pixelToTileY(this.posY);
                // The probe reaches 16 px in the wanted direction.
                int aheadX = WALK_STEP_X[wanted] << 4;
                int aheadY = WALK_STEP_Y[wanted] << 4;
                // The tile ahead is blocked: look for a way to slide around the obstacle
                if(!SceneMap.getInstance().isWalkable(currentTileY + WALK_STEP_Y[wanted], currentTileX + WALK_STEP_X[wanted]))
                {
                    // The probe choice depends on the current facing, not the wanted one. Vertical
                    // facings probe sideways, first flush and then widened by 16 px.
                    switch(this.facing)
                    {
                        case 0:
                            if((slideDirection = this.checkHorizontalExit(0, 0, aheadY)) == -1)
                            {
                                slideDirection = this.checkHorizontalExit(16, 0, aheadY);
                            }
                            break;

                        case 1:
                            if((slideDirection = this.checkHorizontalExit(0, 0, aheadY)) == -1)
                            {
                                slideDirection = this.checkHorizontalExit(16, 0, aheadY);
                            }
                            break;

                        case 2:
                            if((slideDirection = this.moveToward(0, 0, aheadX)) == -1)
                            {
                                slideDirection = this.moveToward(0, 16, aheadX);
                            }
                            break;

                        case 3:
                            if((slideDirection = this.moveToward(0, 0, aheadX)) == -1)
                            {
                                slideDirection = this.moveToward(0, 16, aheadX);
                            }
                            break;

                        default:
                            break;
                    }
                }

                int direction;
                if((direction = slideDirection != -1 ? slideDirection : (int)wanted) != -1)
                {
                    byte dx = WALK_STEP_X[direction];
                    byte dy = WALK_STEP_Y[direction];
                    int nextTileX = SceneMap.pixelToTileX(this.posX) + dx;
                    int nextTileY = SceneMap.pixelToTileY(this.posY) + dy;
                    if(SceneMap.getInstance().isWalkable(nextTileY, nextTileX))
                    {
                        this.targetX = SceneMap.tileToPixelX(nextTileX);
                        this.targetY = SceneMap.tileToPixelY(nextTileY);
                        // Recursing starts the first movement frame at once. sameDirection is
                        // false when a slide was chosen, so the sprite direction is kept.
                        this.updateMove(key, x, y, extra, direction == wanted);
                    }
                }
            }
        }
        else
        {
            // With no key and not yet in state 11, snapToTarget stops the actor, reports its tile
            // and sets state code 11.
            if(this.actionState != 11)
            {
                this.snapToTarget();
                return;
            }

            // Already stopped: plays animation 7 on foot or 9 when mounted, and resets the timer.
            if(!this.mounted)
            {
                this.setAnimation(7);
            }
            else
            {
                this.setAnimation(9);
            }

            this.actionTimer.startTime = System.currentTimeMillis();
        }
    }

    /**
     * Skipped while the view list is ready. Walks the rightNeighbor chain from the first NPC and
     * takes the first actor within 70 px, comparing squared distances against 4900. Self is
     * skipped only when it is the head of the chain.
     */
    private void updateNearestTarget()
    {
        if(GameController.getInstance().viewList == null || !GameController.getInstance().viewList.isReady())
        {
            GameActor head = SceneMap.getInstance().getFirstNpc();
            int radius = 70;
            GameActor self = this;
            GameActor startActor = head;
            
            if(self == startActor)
            {
                startActor = startActor.rightNeighbor;
            }
            
            GameActor found = null;
            GameActor prevBest = null;
            
            for(; startActor != null; startActor = startActor.rightNeighbor)
            {
                if(GraphicsUtil.distanceSquared(startActor.posX, startActor.posY, self.posX, self.posY) <= radius * radius)
                {
                    if(found == null)
                    {                        
                        // The first match is the actor that was found within range.
                        found = startActor;
                        
                        prevBest = found;
                    }
                    else if(found != null)
                    {
                        GameActor nextActor = prevBest.rightNeighbor;
                        
                        // When the first match has kind 1 and the actor after it has kind 4, the
                        // kind-4 actor wins if their squared distances differ by less than 256.
                        if(found.kind == 1 && nextActor != null && nextActor.kind == 4)
                        {
                            int foundDist = GraphicsUtil.distanceSquared(found.posX, found.posY, self.posX, self.posY);
                            int nextDist = GraphicsUtil.distanceSquared(nextActor.posX, nextActor.posY, self.posX, self.posY);
                            
                            if(Math.abs(foundDist - nextDist) < 16 * 16)
                            {
                                found = nextActor;
                                break;
                            }
                        }
                        else
                        {
                            prevBest = prevBest.rightNeighbor;
                        }
                    }
                }
            }
            
            // Falls back to the walker itself when nothing is in range.
            this.focusedActor = found != null ? found : self;
        }
    }

    /**
     * Drawing order sets the layering. The focus arrow goes at the actor's position, and the body
     * is raised by the mount offset. The shadow is drawn only on foot, the body is mirrored when
     * direction is 2, and the animation advances one frame per render call.
     */
    public final void render(Graphics graphics)
    {
        int screenX = SceneMap.getInstance().toScreenX(this.posX);
        int screenY = SceneMap.getInstance().toScreenY(this.posY - this.getMountOffsetY());
        this.drawFocusArrow(graphics, screenX, screenY + this.getMountOffsetY());
        this.drawBuffs(graphics, screenX, screenY);
        this.drawMount(graphics, screenX, screenY);
        this.drawCompanion(graphics, true);
        if(!this.mounted)
        {
            this.shadowSprite.drawWithAlpha(graphics, screenX, screenY, 3);
        }

        this.animation.setPosition(screenX, screenY);
        this.animation.mirrored = this.direction == 2;
        this.animation.drawAll(graphics);
        this.animation.advance();
        this.drawCompanion(graphics, false);
        this.drawLevelUpEffects(graphics, screenX, screenY);
    }

    /**
     * Jumps any leftover distance to the target, then reports the tile, sets state 11 and resets
     * the timer.
     */
    void snapToTarget()
    {
        if(this.posX != this.targetX || this.posY != this.targetY)
        {
            this.posX = this.targetX;
            this.posY = this.targetY;
        }

        this.moveAlongQueue();
        this.setStateCode((byte)11);
        this.actionTimer.startTime = System.currentTimeMillis();
    }

    /**
     * Paths to the stored x and y of the first slot whose map id matches the current map, then
     * zeroes those coordinates.
     */
    public final void useSlot()
    {
        if(this.itemSlots != null && this.itemSlots.length > 0)
        {
            for(int i = 0; i < this.itemSlots.length; ++i)
            {
                if(SceneMap.getInstance().getMapData().mapId == this.itemSlots[i][0])
                {
                    this.findPath(this.itemSlots[i][1], this.itemSlots[i][2]);
                    this.itemSlots[i][1] = 0;
                    this.itemSlots[i][2] = 0;
                    break;
                }
            }
        }
    }

    public final void clearState()
    {
        this.pathStepIndex = 0;
        this.path = null;
        this.itemSlots = null;
    }

    /**
     * Clears the path and stops the actor first. Only an actor with classCode 4 in range
     * qualifies, and its pathLength then holds the squared distance. A hit sends packet 10245 with
     * the actor's id and starts a loading screen keyed 10245.
     */
    public final void pickUp(GameActor actor)
    {
        this.clearState();
        this.snapToTarget();
        GameActor target = null;
        if(actor.classCode == 4)
        {
            actor.pathLength = this.findItemDistance(actor.posX, actor.posY, actor.range);
            if(actor.pathLength != -1)
            {
                target = actor;
            }
        }

        if(target == null)
        {
            SceneManager.getInstance().showNotice("xung quanh không có đồ để nhặt.");
            return;
        }
        else
        {
            short itemId = target.actorId;
            NetPacket packet;
            (packet = new NetPacket(10245)).writeShort(itemId);
            Network.sendMessage(packet);
            SceneManager.getInstance().startLoading((String)null, 10245);
        }
    }

    /**
     * Returns the squared distance only when it is strictly below range squared. With range 30, a
     * point at (20, 20) gives 800, while a point at (30, 0) gives 900, which is not below 900, so
     * −1.
     */
    public final int findItemDistance(int x, int y, int range)
    {
        int distance;
        return (distance = GraphicsUtil.distanceSquared(this.posX, this.posY, x, y)) < range * range?distance:-1;
    }
}
