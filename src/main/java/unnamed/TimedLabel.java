/*
 * Draws an animated label named after a numeric code, after a delay, and reports when it should be
 * removed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TimedLabel {
   private byte ticksLeft;
   private byte lifeTicks;
   short code;
   private Animation label;

   TimedLabel(GameActor owner, short code, byte delay, byte life, String text) {
      this.code = code;
      this.ticksLeft = delay;
      this.lifeTicks = life;
      // The animation is looked up by the decimal text of code.
      this.label = Animation.create(new StringBuffer().append("").append(this.code).toString());
   }

   // Returns true once the label has finished and can be removed
   static boolean updateAndDraw(TimedLabel timedLabel, Graphics g, int x, int y) {
      // Delay ticks pass without drawing, and after that each call draws and advances the label.
      // With a life count, it ends when the count reaches 0: delay 2 and life 3 return true on the
      // fifth call. With a life of 0, it ends when the animation finishes.
      if(timedLabel.ticksLeft > 0) {
         --timedLabel.ticksLeft;
      } else {
         timedLabel.label.setPosition(x, y);
         timedLabel.label.mirrored = false;
         timedLabel.label.draw(g);
         timedLabel.label.advance();
         if(timedLabel.lifeTicks > 0) {
            --timedLabel.lifeTicks;
            if(timedLabel.lifeTicks == 0) {
               return true;
            }
         }

         if(timedLabel.label.isFinished() && timedLabel.lifeTicks == 0) {
            return true;
         }
      }

      return false;
   }
}
