/*
 * A companion that follows the GameActor it is built with. move walks it toward the actor at the
 * actor's move speed, in the direction that directionTo returns, and render draws it over the
 * actor's shadow sprite at its map position converted to screen coordinates. syncPosition puts it
 * on the actor's position and reloads its animation from the actor's petId.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Wanderer {
   private int posX;
   int posY;
   private byte facing;
   private byte lastResult;
   short velocityX;
   short speed;
   Animation animation;
   Animation overlay;
   int frameCounter;
   final GameActor world;

   public Wanderer(GameActor world) {
      this.world = world;
      this.facing = 0;
      this.velocityX = -10;
      this.speed = 20;
      this.frameCounter = 0;
      this.syncPosition();
   }

   public final void syncPosition() {
      this.posX = this.world.posX;
      this.posY = this.world.posY;
      this.animation = Animation.create("" + this.world.petId);
   }

   public final void move() {
      // Stays idle when close to the owner or when no direction can be taken (4)
      if (!(GraphicsUtil.distanceSquared(this.posX, this.posY, this.world.posX, this.world.posY) > 900) || this.world.directionTo(this.posX, this.posY, this.world.posX, this.world.posY, this.world.getMoveSpeed(), false) == 4) {
         this.animation.setSequence(0);
      } else {
         // The direction index chooses the per-step offsets from WALK_STEP_X and WALK_STEP_Y.
         this.lastResult = this.world.directionTo(this.posX, this.posY, this.world.posX, this.world.posY, this.world.getMoveSpeed(), false);
         this.animation.setSequence(1);
         // Directions 2 and 3 set an unmirrored or a mirrored facing; all other directions keep
         // the previous one.
         if (this.lastResult == 2) {
            this.facing = 0;
         } else if (this.lastResult == 3) {
            this.facing = 2;
         }

         // Each step is the table offset times the actor's move speed.
         this.posX += GameActor.WALK_STEP_X[this.lastResult] * this.world.getMoveSpeed();
         this.posY += GameActor.WALK_STEP_Y[this.lastResult] * this.world.getMoveSpeed();
      }
   }

   public final void render(Graphics g) {
      int screenX = SceneMap.getInstance().toScreenX(this.posX);
      int screenY = SceneMap.getInstance().toScreenY(this.posY);
      this.world.shadowSprite.drawWithAlpha(g, screenX, screenY, 3);
      this.animation.setPosition(screenX, screenY);
      this.animation.mirrored = this.facing == 2;
      this.animation.draw(g);
      // The frame advances after drawing, so each render shows the current frame and then steps
      // on.
      this.animation.advance();
   }
}
