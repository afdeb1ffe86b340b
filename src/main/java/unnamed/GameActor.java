/*
 * Drives one on-screen actor through two modes: free movement on the scene map, where
 * updateMovement walks it step by step toward targetX/targetY using queued steps (queueMove,
 * advancePath) or a route from findPath, and scripted battle skills, where startSkill loads a
 * whole action description and update plays it out tick by tick against the battle grid held by
 * GameController. Both modes end in setStateCode, which maps a state code to an animation sequence
 * and, while mounted, to the mount's sequence. Rendering is split into render and drawAt for the
 * body, plus overlay painters for names, bars, floating numbers, speech and timed labels. During
 * play, hit points and mana change through addHp, addMp and applyRegen, which clamp them to zero
 * and their maxima and queue floating numbers for drawValuePopups.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * actionState holds the last code accepted by setStateCode; the movement code uses 10 while
 * stepping and 11 when standing, and a skill uses its own type value as the attack state it waits
 * on.
 */
public class GameActor extends BaseActor implements Frames, Resources {
   public GameActor leftNeighbor;
   public GameActor rightNeighbor;
   public GameActor topNeighbor;
   /**
    * Drawn under the actor by render and drawAt, before the body so the body covers it.
    */
   public SpriteImage shadowSprite = SpriteImage.loadIconTransient(85);
   /**
    * Only the actor this static field points to gets the animated arrow from drawFocusArrow; null
    * shows no arrow at all.
    */
   public static GameActor focusedActor;
   /**
    * Index of the path entry the actor is heading for; followPath advances it and clearPath resets
    * it to 0.
    */
   public int pathStepIndex;
   /**
    * Tile route from findPath, one {tileX, tileY} pair per entry; followPath zeroes each entry
    * once it has been left, and null means there is no route to follow.
    */
   public byte[][] path;
   /**
    * Created on first use by findPath and reused afterwards; its grid is refreshed from the
    * current map on every call, so a map change is picked up.
    */
   private MazePathFinder pathFinder;
   public boolean enabled = true;
   public int tag;
   public boolean moving;
   // pickup radius in pixels of a type 4 ground object
   public int range;
   public int pathLength;
   public boolean hidden;
   /**
    * Pixels moved per tick by updateMovement and by the walk-off of skill type 5; setSpeed stores
    * it as a byte, so values above 127 wrap.
    */
   private byte moveSpeed = 4;
   /**
    * Index into WALK_STEP_X and WALK_STEP_Y: 0 steps toward smaller y, 1 toward larger y, 2 toward
    * smaller x and 3 toward larger x, the same codes directionTo returns.
    */
   public byte facing;
   /**
    * Paired per facing value; exactly one of the two entries is non-zero, so each step moves along
    * one axis only.
    */
   public static final byte[] WALK_STEP_X = {0, 0, -1, 1};
   public static final byte[] WALK_STEP_Y = {-1, 1, 0, 0};
   /**
    * Written through setStateCode, which compares against it to skip repeated requests; setting it
    * directly would make that method skip the animation change for the stored state.
    */
   public int actionState;
   public Animation animation;
   /**
    * Pixel destination for updateMovement and for the return walk after a skill; when posX/posY
    * equal it the actor counts as arrived and the next queued step or path entry is taken.
    */
   public int targetX;
   public int targetY;
   /**
    * Tile under the actor, recomputed from pixels at the start of each updateMovement; advancePath
    * compares queued steps against it.
    */
   public byte tileX;
   public byte tileY;
   /**
    * Direction restored once the post-skill return walk reaches targetX/targetY.
    */
   public byte restDirection;
   /**
    * Kept within 0 and maxHp by addHp and applyRegen; setStats and setLevelStats store whatever
    * they are given.
    */
   public int hp;
   public int maxHp;
   public int mp;
   public int maxMp;
   public int attackPower;
   public int defensePower;
   /**
    * Floating numbers waiting to be drawn; drawValuePopups shows only the head and drops it when
    * its countdown runs out, so entries appear one after another.
    */
   private ObjectList valuePopups = new ObjectList();
   /**
    * Set to 10 by startSkill and counted down in drawSpeech; skill type 5 reads it to decide when
    * to turn back or start walking.
    */
   private byte speechTicks;
   /**
    * Labels added by addEffect with buff true; drawn and expired by drawBuffs and cleared when hp
    * reaches 0. It is also the only list addEffect checks for duplicate codes.
    */
   private ObjectList buffList = new ObjectList();
   /**
    * Labels added with buff false; render draws them for actors whose kind is not 0, and
    * drawLevelUpEffects scans them for code 6002.
    */
   private ObjectList debuffList = new ObjectList();
   /**
    * Chooses in drawOverhead between the blinking indicator (true) and the name cursor alone
    * (false).
    */
   public boolean visibleFlag;
   /**
    * True while the skill's main phase runs in update; once cleared, update switches to walking
    * back to targetX/targetY.
    */
   private boolean skillActive;
   /**
    * True from startSkill until finishSkill or stopAt; update does nothing while it is false.
    */
   public boolean skillRunning;
   /**
    * Ticks the actor lingers at its rest position after the return walk before finishSkill;
    * startSkill copies this into actionTicks.
    */
   private byte maxActionTicks = 8;
   byte actionTicks = 0;
   /**
    * 0 gives a reach of 40 pixels in update, any other value a reach of 1000; only values 0 and 1
    * have an approach branch.
    */
   byte skillRange = 0;
   private byte skillType = 0;
   private byte targetTeam = 0;
   /**
    * One-based slot numbers in the targetTeam row of the battle grid; every lookup subtracts 1.
    */
   private byte[] skillTargets;
   /**
    * hitEffectId labels each landed hit unless skillType is 1; critEffectId is added with delay
    * 2000 for targets whose critFlags entry is true.
    */
   private short hitEffectId = 0;
   private short critEffectId = 0;
   private boolean[] critFlags;
   /**
    * Per target, the effect codes removeEffects strips from that target before the hit label is
    * added.
    */
   private short[][] clearedBuffs;
   /**
    * Per target amounts: row 0 is added to hp and row 1 to mp when a hit lands; skill type 6
    * instead reads [0][0] as an outcome code.
    */
   private int[][] targetDeltas;
   /**
    * Drawn by drawSpeech above the actor until speechTicks runs out.
    */
   private String speechText;
   /**
    * regenMode selects which of hpRegen and mpRegen applyRegen adds to this actor after a hit;
    * with useFixedDeltas the same two values are given to every target instead.
    */
   private byte regenMode;
   private short mpRegen;
   private short hpRegen;
   /**
    * Two values for the skillFlags[9] branch: [0] goes to a target's hp and [1] to its mp; set to
    * null after use.
    */
   private int[] counterDeltas;
   /**
    * A multi-hit skill plays chargeCount hits, one per finished attack animation; chargeProgress
    * counts them and indexes chargeDamages.
    */
   private int chargeCount;
   private byte chargeProgress;
   /**
    * Counts resolved hits in the skillFlags[9] branch; reset to 0 when counterDeltas is applied.
    */
   private byte secondChargeProgress;
   /**
    * Read at indexes 5, 6, 7 and 9 by update to choose how hits resolve and how the approach
    * reacts.
    */
   private boolean[] skillFlags;
   private boolean[] missFlags;
   private int[] extraDamage;
   /**
    * Per target, entries 1, 3 and 4 choose the extra label on a landed default hit, tested in that
    * order so only the first true one is shown.
    */
   private boolean[][] hitTypes;
   private boolean useFixedDeltas;
   /**
    * One damage value per hit of a multi-hit skill; the last entry is used for the final hit.
    */
   private int[] chargeDamages;
   /**
    * Hp change applied to this actor after the first stage of a skillFlags[5] attack; 0 shows a
    * miss marker instead of a number.
    */
   private int reflectDamage;
   /**
    * Set when a stage's hit is resolved and cleared when the approach code reacts to it, so each
    * stage is triggered once.
    */
   private boolean firstHitDone;
   private boolean secondHitDone;
   private byte firstStageHits;
   /**
    * Countdown in ticks for skill types 6 (from 20) and 7 (from 10).
    */
   private byte effectTimer;
   /**
    * In skill type 5, false makes the actor turn around and stop when its speech ends, while true
    * lets it walk off screen.
    */
   private boolean skillNoMove;
   /**
    * render draws nothing while false; init clears it, and setPosition, stopAt and followPath set
    * it.
    */
   public boolean renderable;
   /**
    * mountAnimCode is the mount's standing sequence and mountAnimCode + 1 its moving one, as used
    * by setMountAnim.
    */
   public boolean mounted;
   private byte mountAnimCode;
   /**
    * Companion follower created by drawCompanion when petId is positive; render draws it before or
    * after the actor depending on its y.
    */
   Wanderer pathRenderer;
   /**
    * Mount follower built by setMount; its speed, velocityX and frameCounter supply the mount
    * offsets and width.
    */
   private Wanderer mountSprite;
   /**
    * Icons blinked by drawIndicator; mpBarIconA is used only in phase 2.
    */
   private SpriteImage hpBarIconA = SpriteImage.loadIconTransient(615);
   private SpriteImage hpBarIconB = SpriteImage.loadIconTransient(625);
   private SpriteImage mpBarIconA = SpriteImage.loadIconTransient(635);
   /**
    * Image drawn by drawValuePopups for popup kind 2, the miss marker.
    */
   private SpriteImage levelUpEffect = SpriteImage.loadIconTransient(355);
   /**
    * Digit strips: heal ones for mp popups, attack ones for hp popups, with sign images in frames
    * 10 and 11.
    */
   private SpriteImage healEffectA = SpriteImage.loadIconTyped(375, 12);
   private SpriteImage healEffectB = SpriteImage.loadIconTyped(365, 12);
   private SpriteImage attackEffectA = SpriteImage.loadIconTyped(305, 12);
   private SpriteImage attackEffectB = SpriteImage.loadIconTyped(315, 12);
   private SpriteImage directionArrow = SpriteImage.loadIconTyped(1145, 3);
   /**
    * Frame 0 to 2 of directionArrow, advanced once per drawFocusArrow call.
    */
   private int arrowFrame;
   /**
    * Queued tile steps as Point(x, y) in tile units, unlike the (row, column) points used in
    * findPath; advancePath consumes one per arrival.
    */
   private ObjectList moveQueue = new ObjectList();
   private SpriteImage nameCursor = SpriteImage.loadIconTransient(1175);

   /**
    * Only kind is set here; resources and position come later through init, setPosition or
    * loadNpcResource.
    */
   public GameActor(byte kind) {
      this.kind = kind;
   }

   // one movement step toward the target position; picks the next queued step when arrived
   public final boolean updateMovement(boolean followCamera) {
      // Tiles are refreshed before moving, so they describe the position at the start of this
      // tick; advancePath relies on them when picking a queued step.
      tileX = SceneMap.pixelToTileX(posX);
      tileY = SceneMap.pixelToTileY(posY);
      byte speed = moveSpeed;
      // Horizontal distance is closed completely before any vertical step, so a move to a diagonal
      // tile walks an L shape.
      if (Math.abs(targetX - posX) > 0) {
         // direction is derived from facing as it stood before this tick's facing update below;
         // facing 2 maps to direction 0 and facing 3 to direction 2, the value that mirrors the
         // sprite.
         if (facing == 2) {
            direction = 0;
         } else if (facing == 3) {
            direction = 2;
         }
         facing = targetX > posX ? (byte) 3 : (byte) 2;
         refreshState();
         // The last step snaps onto the target instead of overshooting: with speed 4 and 3 pixels
         // left, posX becomes targetX.
         if (Math.abs(targetX - posX) <= speed) {
            posX = targetX;
         } else {
            posX += WALK_STEP_X[facing] * speed;
         }
         if (followCamera) {
            SceneMap.getInstance().centerOn(posX, posY);
         }
      } else if (Math.abs(targetY - posY) > 0) {
         facing = targetY > posY ? (byte) 1 : (byte) 0;
         refreshState();
         if (Math.abs(targetY - posY) <= speed) {
            posY = targetY;
         } else {
            posY += WALK_STEP_Y[facing] * speed;
         }
         if (followCamera) {
            SceneMap.getInstance().centerOn(posX, posY);
         }
      } else {
         // Both axes already match; the snap keeps posX/posY exact so followPath's equality test
         // with the target holds.
         posX = targetX;
         posY = targetY;
         // No queued step and no path left, so the actor shows its standing sequence: 9 while
         // mounted, otherwise 7 or 0 depending on the blocked flag and kind.
         if (!advancePath()) {
            int anim;
            if (mounted) {
               setMountAnim(false, mountAnimCode);
               anim = 9;
            } else {
               GameController.getInstance();
               anim = !GameController.isBlocked() && kind != 2 && kind != 3 ? 7 : 0;
            }
            setAnimation(anim);
         }
      }
      return true;
   }

   /**
    * Asks the companion to resync with the actor; nothing happens before drawCompanion has created
    * one.
    */
   public final void resetPathRenderer() {
      if (pathRenderer != null) {
         pathRenderer.syncPosition();
      }
   }

   /**
    * Per-tick driver for a running skill. While skillActive is set it runs the branch for
    * skillType; afterwards it walks back to targetX/targetY with stepToward, snaps there, faces
    * restDirection and waits actionTicks ticks before finishSkill. An actor at hp 0 or less ends
    * its skill at once.
    */
   public final void update() {
      if (skillRunning) {
         if (hp <= 0) {
            finishSkill();
            return;
         }
         if (skillActive) {
            switch (skillType) {
               case 1:
               case 2:
               case 3:
               case 29:
                  {
                     // A skill of these types ends at once if its first target's slot has been
                     // emptied.
                     if (GameController.getInstance().battle.units[targetTeam][skillTargets[0] - 1] == null) {
                        finishSkill();
                        return;
                     }
                     boolean animationDone = animation.isFinished();
                     // Labelled block holding the hit-resolution branches; leaving it without
                     // returning means no hit resolved this tick, and control falls to the
                     // approach code below.
                     checks: {
                        // Two-stage attack: the hit lands when this actor's attack animation
                        // finishes; then, once the first acting unit from battle.actorData has
                        // finished and is in state 1, this actor takes reflectDamage.
                        if (skillFlags[5]) {
                           // A hit resolves only while this actor is still in the attack state
                           // named by skillType and that animation has finished.
                           if (actionState == skillType && animationDone) {
                              firstStageHits++;
                              for (int i = 0; i < skillTargets.length; i++) {
                                 firstHitDone = true;
                                 if (missFlags[i]) {
                                    GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].showMiss(missFlags[i]);
                                 } else {
                                    GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].addHp(targetDeltas[0][i]);
                                    GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].showMiss(missFlags[i]);
                                 }
                                 setStateCode((byte) 11);
                              }
                           }
                           // Animation state of each acting unit on battle.actorSide, read with
                           // the same index i as skillTargets, so actorData needs at least as many
                           // entries as there are targets.
                           boolean[] finished = new boolean[skillTargets.length];
                           for (int i = 0; i < skillTargets.length; i++) {
                              finished[i] = GameController.getInstance().battle.units[GameController.getInstance().battle.actorSide][GameController.getInstance().battle.actorData[i] - 1].animation.isFinished();
                           }
                           // Runs only after the setStateCode(11) above has moved this actor out
                           // of the attack state; a reflectDamage of 0 shows a miss marker instead
                           // of a number.
                           if (actionState != skillType && firstStageHits >= 1 && finished[0]
                                 && GameController.getInstance().battle.units[GameController.getInstance().battle.actorSide][GameController.getInstance().battle.actorData[0] - 1].actionState == 1) {
                              if (reflectDamage == 0) {
                                 showMiss(true);
                              } else {
                                 addHp(reflectDamage);
                                 showMiss(false);
                              }
                              applyRegen(regenMode);
                              // Clearing the stage counter and skillActive hands control to the
                              // return walk on the next tick.
                              firstStageHits = 0;
                              skillActive = false;
                              return;
                           }
                        } else {
                           // Counter branch: the hit lands when the attack animation finishes;
                           // afterwards the first acting unit found with a finished animation
                           // makes its matching target receive counterDeltas, and clearing
                           // skillFlags[9] and counterDeltas ends the branch.
                           if (skillFlags[9]) {
                              if (actionState == skillType && animationDone) {
                                 secondChargeProgress++;
                                 for (int i = 0; i < skillTargets.length; i++) {
                                    secondHitDone = true;
                                    if (missFlags[i]) {
                                       GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].showMiss(missFlags[i]);
                                    } else {
                                       GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].addHp(targetDeltas[0][i]);
                                    }
                                    setStateCode((byte) 11);
                                 }
                              }
                              boolean[] finished = new boolean[skillTargets.length];
                              int i = 0;
                              while (true) {
                                 if (i >= skillTargets.length) {
                                    break checks;
                                 }
                                 finished[i] = GameController.getInstance().battle.units[GameController.getInstance().battle.actorSide][GameController.getInstance().battle.actorData[i] - 1].animation.isFinished();
                                 // Needs this actor to have left the attack state and at least one
                                 // resolved hit.
                                 if (actionState != skillType && secondChargeProgress >= 1 && finished[i]) {
                                    GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].addHp(counterDeltas[0]);
                                    GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].addMp(counterDeltas[1]);
                                    applyRegen(regenMode);
                                    secondChargeProgress = 0;
                                    counterDeltas = null;
                                    skillFlags[9] = false;
                                    skillActive = false;
                                    return;
                                 }
                                 i++;
                              }
                           }
                           // Multi-hit example with chargeCount 3: the first finished attack
                           // applies chargeDamages[0] to every target, the second
                           // chargeDamages[1], and the third reaches the count and applies the
                           // last entry with miss handling, regen and the end of the phase.
                           if (chargeCount > 1) {
                              if (actionState == skillType && animation.isFinished()) {
                                 chargeProgress++;
                                 if (chargeProgress >= chargeCount) {
                                    for (int i = 0; i < skillTargets.length; i++) {
                                       if (missFlags[i]) {
                                          GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].showMiss(missFlags[i]);
                                       } else {
                                          GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                .addHp(chargeDamages[chargeDamages.length - 1]);
                                          GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].showMiss(missFlags[i]);
                                       }
                                    }
                                    applyRegen(regenMode);
                                    skillActive = false;
                                    chargeProgress = 0;
                                    return;
                                 }
                                 // Intermediate hits add their damage to every target without
                                 // consulting missFlags.
                                 for (int i = 0; i < skillTargets.length; i++) {
                                    GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].addHp(chargeDamages[chargeProgress - 1]);
                                 }
                              }
                           } else if (skillFlags[7]) {
                              if (actionState == skillType && animation.isFinished()) {
                                 for (int i = 0; i < skillTargets.length; i++) {
                                    if (missFlags[i]) {
                                       GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].showMiss(missFlags[i]);
                                    } else {
                                       GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].addHp(targetDeltas[0][i]);
                                       GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].addMp(targetDeltas[1][i]);
                                       GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].showMiss(missFlags[i]);
                                    }
                                 }
                                 applyRegen(regenMode);
                                 skillActive = false;
                                 return;
                              }
                           } else if (actionState == skillType && animation.isFinished()) {
                              for (int i = 0; i < skillTargets.length; i++) {
                                 if (missFlags[i]) {
                                    GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].showMiss(missFlags[i]);
                                 } else {
                                    if (useFixedDeltas) {
                                       GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].addHp(hpRegen);
                                       GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].addMp(mpRegen);
                                    } else {
                                       GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].addHp(targetDeltas[0][i]);
                                       GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].addMp(targetDeltas[1][i]);
                                    }
                                    GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].showMiss(missFlags[i]);
                                    if (skillFlags[6]) {
                                       addHp(extraDamage[i]);
                                       showMiss(false);
                                    }
                                 }
                              }
                              // With fixed deltas the regen values were already spent on the
                              // targets, so this actor gets none.
                              if (!useFixedDeltas) {
                                 applyRegen(regenMode);
                              }
                              skillActive = false;
                              return;
                           }
                        }
                     }
                     // isWithin compares squared distance against this reach: 40 pixels when
                     // skillRange is 0, 1000 otherwise.
                     int reach = skillRange == 0 ? 40 : 1000;
                     // The approach runs only while this actor has not yet entered its attack
                     // state; once it has, the branches above wait for the animation to finish.
                     if (actionState != skillType && GameController.getInstance().battle.units[targetTeam] != null) {
                        switch (skillRange) {
                           case 0:
                              {
                                 // Within reach, each target's reaction state and labels are set
                                 // in one tick and the method returns; otherwise the actor steps
                                 // up to 24 pixels toward the first target.
                                 if (isWithin(GameController.getInstance().battle.units[targetTeam][skillTargets[0] - 1].posX,
                                       GameController.getInstance().battle.units[targetTeam][skillTargets[0] - 1].posY, reach)) {
                                    for (int i = 0; i < skillTargets.length; i++) {
                                       if (skillFlags[5]) {
                                          // Second stage of a two-stage attack: after the hit
                                          // resolved above, this actor takes state 4 or 12
                                          // depending on reflectDamage, and the target state 1.
                                          if (firstStageHits >= 1 && firstHitDone) {
                                             if (reflectDamage == 0) {
                                                setStateCode((byte) 4);
                                             } else {
                                                setStateCode((byte) 12);
                                                addEffect(skillType == 1 ? (short) 4002 : hitEffectId, 1, 0, true,
                                                      new StringBuffer()
                                                      .append("Xu\u1ea5t hi\u1ec7n b\u1ea1o k\u00edch")
                                                      .append(targetTeam)
                                                      .append("Xu\u1ea5t hi\u1ec7n ph\u00e1 ph\u00f2ng th\u1ee7")
                                                      .append(skillTargets[0] - 1).toString());
                                             }
                                             GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].setStateCode((byte) 1);
                                             firstHitDone = false;
                                          } else if (firstStageHits < 1 && !firstHitDone) {
                                             setStateCode(skillType);
                                             if (missFlags[i]) {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].setStateCode((byte) 11);
                                             } else {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].removeEffects(clearedBuffs[i]);
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                      .addEffect(skillType == 1 ? (short) 4002 : hitEffectId, 1, 0,
                                                      true,
                                                      new StringBuffer()
                                                      .append("Xu\u1ea5t hi\u1ec7n b\u1ea1o k\u00edch")
                                                      .append(targetTeam)
                                                      .append("Xu\u1ea5t hi\u1ec7n ph\u00e1 ph\u00f2ng th\u1ee7")
                                                      .append(skillTargets[0] - 1).toString());
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].setStateCode((byte) 12);
                                             }
                                             if (skillType == 1) {}
                                          }
                                       } else if (skillFlags[7]) {
                                          setStateCode(skillType);
                                          if (!missFlags[i]) {
                                             GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].removeEffects(clearedBuffs[i]);
                                             GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                   .addEffect(skillType == 1 ? (short) 4002 : hitEffectId, 1, 0, true,
                                                   new StringBuffer()
                                                   .append("Xu\u1ea5t hi\u1ec7n b\u1ea1o k\u00edch")
                                                   .append(targetTeam)
                                                   .append("Xu\u1ea5t hi\u1ec7n ph\u00e1 ph\u00f2ng th\u1ee7")
                                                   .append(skillTargets[0] - 1).toString());
                                             if (critFlags[i]) {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                      .addEffect(critEffectId, 1, 2000, true,
                                                      new StringBuffer()
                                                      .append("Xu\u1ea5t hi\u1ec7n ch\u00ed m\u1ea1ng")
                                                      .append(critEffectId).toString());
                                             }
                                             GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].setStateCode((byte) 4);
                                          }
                                       } else if (skillFlags[9]) {
                                          if (secondChargeProgress >= 1 && secondHitDone) {
                                             setStateCode((byte) 4);
                                             secondHitDone = false;
                                          } else if (secondChargeProgress < 1 && !secondHitDone) {
                                             setStateCode(skillType);
                                             if (missFlags[i]) {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].setStateCode((byte) 11);
                                             } else {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                      .addEffect(skillType == 1 ? (short) 4002 : hitEffectId, 1, 0,
                                                      true,
                                                      new StringBuffer()
                                                      .append("Xu\u1ea5t hi\u1ec7n b\u1ea1o k\u00edch")
                                                      .append(targetTeam)
                                                      .append("Xu\u1ea5t hi\u1ec7n ph\u00e1 ph\u00f2ng th\u1ee7")
                                                      .append(skillTargets[0] - 1).toString());
                                             }
                                             // For skillType 1 label 4001 is added as well,
                                             // whether or not the target missed.
                                             if (skillType == 1) {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                      .addEffect((short) 4001, 1, 0, true,
                                                      new StringBuffer()
                                                      .append("Xu\u1ea5t hi\u1ec7n b\u1ea1o k\u00edch")
                                                      .append(targetTeam)
                                                      .append("Xu\u1ea5t hi\u1ec7n ph\u00e1 ph\u00f2ng th\u1ee7")
                                                      .append(skillTargets[0] - 1).toString());
                                             }
                                          }
                                       } else {
                                          // Default hit: the target whose slot matches
                                          // battle.actorRow/actorCol takes the skill's own state
                                          // code; other targets take 4 when they are on the
                                          // actorRow team and 12 otherwise.
                                          setStateCode(skillType);
                                          if (missFlags[i]) {
                                             GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].setStateCode((byte) 11);
                                          } else {
                                             GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].removeEffects(clearedBuffs[i]);
                                             GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                   .addEffect(skillType == 1 ? (short) 4002 : hitEffectId, 1, 0, true,
                                                   new StringBuffer()
                                                   .append("Xu\u1ea5t hi\u1ec7n b\u1ea1o k\u00edch")
                                                   .append(targetTeam)
                                                   .append("Xu\u1ea5t hi\u1ec7n ph\u00e1 ph\u00f2ng th\u1ee7")
                                                   .append(skillTargets[0] - 1)
                                                   .append("B\u00ecnh th\u01b0\u1eddng T\u1ea5n c\u00f4ng")
                                                   .toString());
                                             if (critFlags[i]) {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                      .addEffect(critEffectId, 1, 2000, true,
                                                      new StringBuffer()
                                                      .append("Xu\u1ea5t hi\u1ec7n ch\u00ed m\u1ea1ng")
                                                      .append(critEffectId).toString());
                                             }
                                             GameActor hitActor;
                                             byte hitState;
                                             if (GameController.getInstance().battle.actorRow == targetTeam
                                                   && GameController.getInstance().battle.actorCol == skillTargets[i] - 1) {
                                                hitActor = GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1];
                                                hitState = skillType;
                                             } else {
                                                hitActor = GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1];
                                                hitState = GameController.getInstance().battle.actorRow == targetTeam ? (byte) 4 : (byte) 12;
                                             }
                                             hitActor.setStateCode(hitState);
                                             // The hitTypes flags are tested in the order 1, 3, 4,
                                             // and only the first true one adds its label.
                                             if (hitTypes[i][1]) {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                      .addEffect((short) 4001, 1, 0, true,
                                                      "\u0110\u00f2n tr\u00ed m\u1ea1ng");
                                             } else if (hitTypes[i][3]) {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                      .addEffect((short) 4001, 1, 0, true,
                                                      "Ph\u00e1 v\u1ee1 ch\u1ed1ng t\u1ea1o");
                                             } else if (hitTypes[i][4]) {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                      .addEffect((short) 4001, 1, 0, true,
                                                      "g\u00e2y t\u1eed vong");
                                             }
                                          }
                                       }
                                    }
                                    return;
                                 }
                                 // stepToward moves y before x, so where both differ the approach
                                 // is diagonal.
                                 stepToward(GameController.getInstance().battle.units[targetTeam][skillTargets[0] - 1].posX,
                                       GameController.getInstance().battle.units[targetTeam][skillTargets[0] - 1].posY, 24);
                                 return;
                              }
                           // Same handling as range 0 without the two-stage skillFlags[5] case;
                           // with reach 1000 a step toward the target is only taken from more than
                           // 1000 pixels away.
                           case 1:
                              {
                                 if (isWithin(GameController.getInstance().battle.units[targetTeam][skillTargets[0] - 1].posX,
                                       GameController.getInstance().battle.units[targetTeam][skillTargets[0] - 1].posY, reach)) {
                                    for (int i = 0; i < skillTargets.length; i++) {
                                       if (skillFlags[9]) {
                                          if (secondChargeProgress >= 1 && secondHitDone) {
                                             setStateCode((byte) 4);
                                             secondHitDone = false;
                                          } else if (secondChargeProgress < 1 && !secondHitDone) {
                                             setStateCode(skillType);
                                             if (missFlags[i]) {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].setStateCode((byte) 11);
                                             } else {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                      .addEffect(skillType == 1 ? (short) 4002 : hitEffectId, 1, 0,
                                                      true,
                                                      new StringBuffer()
                                                      .append("Xu\u1ea5t hi\u1ec7n b\u1ea1o k\u00edch")
                                                      .append(targetTeam)
                                                      .append("Xu\u1ea5t hi\u1ec7n ph\u00e1 ph\u00f2ng th\u1ee7")
                                                      .append(skillTargets[0] - 1).toString());
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].setStateCode((byte) 12);
                                             }
                                             if (skillType == 1) {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                      .addEffect((short) 4001, 1, 0, true,
                                                      new StringBuffer()
                                                      .append("Xu\u1ea5t hi\u1ec7n b\u1ea1o k\u00edch")
                                                      .append(targetTeam)
                                                      .append("Xu\u1ea5t hi\u1ec7n ph\u00e1 ph\u00f2ng th\u1ee7")
                                                      .append(skillTargets[0] - 1).toString());
                                             }
                                          }
                                       } else if (skillFlags[7]) {
                                          setStateCode(skillType);
                                          if (!missFlags[i]) {
                                             GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].removeEffects(clearedBuffs[i]);
                                             GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                   .addEffect(skillType == 1 ? (short) 4002 : hitEffectId, 1, 0, true,
                                                   new StringBuffer()
                                                   .append("Xu\u1ea5t hi\u1ec7n b\u1ea1o k\u00edch")
                                                   .append(targetTeam)
                                                   .append("Xu\u1ea5t hi\u1ec7n ph\u00e1 ph\u00f2ng th\u1ee7")
                                                   .append(skillTargets[0] - 1).toString());
                                             if (critFlags[i]) {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                      .addEffect(critEffectId, 1, 2000, true,
                                                      new StringBuffer()
                                                      .append("Xu\u1ea5t hi\u1ec7n ch\u00ed m\u1ea1ng")
                                                      .append(critEffectId).toString());
                                             }
                                             GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].setStateCode((byte) 4);
                                          }
                                       } else {
                                          setStateCode(skillType);
                                          if (missFlags[i]) {
                                             GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].setStateCode((byte) 11);
                                          } else {
                                             GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1].removeEffects(clearedBuffs[i]);
                                             GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                   .addEffect(skillType == 1 ? (short) 4002 : hitEffectId, 1, 0, true,
                                                   new StringBuffer()
                                                   .append("Xu\u1ea5t hi\u1ec7n b\u1ea1o k\u00edch")
                                                   .append(targetTeam)
                                                   .append("Xu\u1ea5t hi\u1ec7n ph\u00e1 ph\u00f2ng th\u1ee7")
                                                   .append(skillTargets[0] - 1).toString());
                                             if (critFlags[i]) {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                      .addEffect(critEffectId, 1, 2000, true,
                                                      new StringBuffer()
                                                      .append("Xu\u1ea5t hi\u1ec7n ch\u00ed m\u1ea1ng")
                                                      .append(critEffectId).toString());
                                             }
                                             GameActor hitActor;
                                             byte hitState;
                                             if (GameController.getInstance().battle.actorRow == targetTeam
                                                   && GameController.getInstance().battle.actorCol == skillTargets[i] - 1) {
                                                hitActor = GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1];
                                                hitState = skillType;
                                             } else {
                                                hitActor = GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1];
                                                hitState = GameController.getInstance().battle.actorRow == targetTeam ? (byte) 4 : (byte) 12;
                                             }
                                             hitActor.setStateCode(hitState);
                                             if (hitTypes[i][1]) {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                      .addEffect((short) 4001, 1, 0, true,
                                                      "\u0110\u00f2n tr\u00ed m\u1ea1ng");
                                             } else if (hitTypes[i][3]) {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                      .addEffect((short) 4001, 1, 0, true,
                                                      "Ph\u00e1 v\u1ee1 ch\u1ed1ng t\u1ea1o");
                                             } else if (hitTypes[i][4]) {
                                                GameController.getInstance().battle.units[targetTeam][skillTargets[i] - 1]
                                                      .addEffect((short) 4001, 1, 0, true,
                                                      "g\u00e2y t\u1eed vong");
                                             }
                                          }
                                       }
                                    }
                                    return;
                                 }
                                 stepToward(GameController.getInstance().battle.units[targetTeam][skillTargets[0] - 1].posX,
                                       GameController.getInstance().battle.units[targetTeam][skillTargets[0] - 1].posY, 24);
                                 break;
                              }
                           default:
                              break;
                        }
                     }
                     break;
                  }
               // Walk-off: while on screen the actor faces the nearer side edge, with screen x 120
               // as the divide, and plays state 10.
               case 5:
                  if (SceneMap.getInstance().isOnScreen(posX, posY, getWidth(), getHeight())) {
                     facing = SceneMap.getInstance().toScreenX(posX) < 120 ? (byte) 2 : (byte) 3;
                     // When speech is on its last tick and skillNoMove is false, the actor turns
                     // around, stands and ends the skill instead of walking.
                     if (speechTicks == 1 && !skillNoMove) {
                        facing = facing == 3 ? (byte) 2 : (byte) 3;
                        direction = facing == 3 ? (byte) 2 : (byte) 0;
                        setStateCode((byte) 11);
                        finishSkill();
                        return;
                     }
                     byte speed = moveSpeed;
                     // Walking starts only once drawSpeech has run speechTicks down to 0;
                     // startSkill sets it to 10.
                     boolean moving = speechTicks <= 0;
                     setStateCode((byte) 10);
                     if (facing == 2) {
                        direction = 0;
                     } else if (facing == 3) {
                        direction = 2;
                     }
                     if (moving) {
                        posX += WALK_STEP_X[facing] * speed;
                        posY += WALK_STEP_Y[facing] * speed;
                     }
                     return;
                  }
                  // Off screen: an actor of kind 0 just ends the skill, any other is removed from
                  // the grid below.
                  if (kind == 0) {
                     finishSkill();
                     break;
                  }
                  // left the screen: remove this actor and its paired slot from the battle grid
                  for (int team = 0; team < 2; team++) {
                     for (int slot = 0; slot < 8; slot++) {
                        if (GameController.getInstance().battle.units[team][slot] != null && GameController.getInstance().battle.units[team][slot].equals(this)) {
                           GameController.getInstance().battle.units[team][slot].finishSkill();
                           GameController.getInstance().battle.units[team][slot].buffList.clear();
                           GameController.getInstance().battle.units[team][slot] = null;
                           // Slots 0 to 3 have a partner four slots further on that is cleared
                           // too; clearing a slot from 4 to 7 leaves its partner alone.
                           if (slot < 4) {
                              GameController.getInstance().battle.units[team][slot + 4] = null;
                           }
                        }
                     }
                  }
                  return;
               // targetDeltas[0][0] acts as an outcome code: 4, a missing target or a dead target
               // ends the phase at once, with an info message for kind 0; otherwise a 20-tick
               // effect plays on the target.
               case 6:
                  if (targetDeltas[0][0] != 4 && GameController.getInstance().battle.units[targetTeam][skillTargets[0] - 1] != null
                        && GameController.getInstance().battle.units[targetTeam][skillTargets[0] - 1].hp > 0) {
                     // First tick only: start the animation and add label 4800 for outcome 0, 4801
                     // for any other.
                     if (actionState != skillType) {
                        setStateCode(skillType);
                        GameController.getInstance().battle.units[targetTeam][skillTargets[0] - 1].setStateCode((byte) 12);
                        GameController.getInstance().battle.units[targetTeam][skillTargets[0] - 1]
                              .addEffect(targetDeltas[0][0] == 0 ? (short) 4800 : (short) 4801, 2, 20, true,
                              new StringBuffer().append("Xu\u1ea5t hi\u1ec7n b\u1ea1o k\u00edch")
                              .append(targetTeam).append("Xu\u1ea5t hi\u1ec7n ph\u00e1 ph\u00f2ng th\u1ee7")
                              .append(skillTargets[0] - 1).toString());
                     }
                     // Counting 20 down to 1 this fires on 18, 15, 12, 9, 6 and 3; setStateCode
                     // ignores the call while the target is still in state 12.
                     if (effectTimer % 3 == 0) {
                        GameController.getInstance().battle.units[targetTeam][skillTargets[0] - 1].setStateCode((byte) 12);
                     }
                     // On expiry kind 0 shows messages[code], and outcome 0 also removes the
                     // target from the grid.
                     if (--effectTimer <= 0) {
                        skillActive = false;
                        if (kind == 0) {
                           GameController.getInstance();
                           GameController.showToast(Resources.messages[targetDeltas[0][0]]);
                        }
                        if (targetDeltas[0][0] == 0) {
                           GameController.getInstance().battle.units[targetTeam][skillTargets[0] - 1] = null;
                           return;
                        }
                     }
                     break;
                  }
                  if (kind == 0) {
                     SceneManager.getInstance().showInfo("T\u1ea5n c\u00f4ng Ph\u1ed5 th\u00f4ng ");
                  }
                  skillActive = false;
                  return;
               // Waits 10 ticks, then puts every unit saved in battle.effects back at its row and
               // column in state 11 and ends the skill.
               case 7:
                  {
                     if (--effectTimer <= 0) {
                        if (GameController.getInstance().battle.effects.size() > 0) {
                           for (int i = 0; i < GameController.getInstance().battle.effects.size(); i++) {
                              Position entry = (Position) GameController.getInstance().battle.effects.get(i);
                              GameController.getInstance().battle.units[entry.row][entry.col] = entry.unit;
                              GameController.getInstance().battle.units[entry.row][entry.col].setStateCode((byte) 11);
                           }
                        }
                        finishSkill();
                     }
                     return;
                  }
               default:
                  break;
            }
            return;
         }
         // Return phase: stepToward reports false once x is within one step, then the actor snaps
         // to targetX/targetY and counts down actionTicks, 8 by default, before finishSkill.
         if (!stepToward(targetX, targetY, 24)) {
            direction = restDirection;
            posX = targetX;
            posY = targetY;
            setStateCode((byte) 11);
            if (--actionTicks <= 0) {
               finishSkill();
            }
         }
         return;
      }
   }

   /**
    * Switches the animation's sequence without touching actionState; does nothing before an
    * animation is loaded.
    */
   public final void setAnimation(int action) {
      if (animation != null) {
         animation.setSequence((short) action);
      }
   }

   /**
    * Bar 30 pixels wide and 6 high, centred on x with its top 52 pixels above y; hidden at 0 hp or
    * when maxHp is 0.
    */
   public final void drawHpBar(Graphics graphics, int x, int y) {
      int barY = y - 50;
      if (hp > 0 && maxHp > 0) {
         Painter.drawProgressBar(graphics, x - 15, barY - 2, 30, 6, hp, maxHp, 16768446, 16733228, 16391424);
      }
   }

   /**
    * Looks for label code 6002 among the non-buff labels, redraws the actor at the given point,
    * and when that label reports completion shows a toast that includes level and removes the
    * label.
    */
   public final void drawLevelUpEffects(Graphics graphics, int x, int y) {
      if (debuffList.size() > 0) {
         for (int i = 0; i < debuffList.size(); i++) {
            TimedLabel label;
            if ((label = (TimedLabel) debuffList.get(i)).code == 6002) {
               // Resets the clip to a 240 by 320 area before the actor is drawn.
               GraphicsUtil.setClip(graphics, 0, 0, 240, 320);
               animation.setPosition(x, y);
               animation.mirrored = direction == 2;
               if (kind != 2 && kind != 3) {
                  animation.drawAll(graphics);
               } else {
                  animation.draw(graphics);
               }
               if (TimedLabel.updateAndDraw(label, graphics, x, y)) {
                  GameController.getInstance();
                  GameController.showToast(new StringBuffer()
                        .append("Ch\u00fac m\u1eebng b\u1ea1n t\u0103ng lv,hi\u1ec7n t\u1ea1i l\u00e0")
                        .append(level)
                        .append("c\u1ea5p, thu\u1ed9c t\u00ednh chi\u1ebfn \u0111\u1ea5u \u0111\u01b0\u1ee3c t\u0103ng,v\u00e0 nh\u1eadn \u0111\u01b0\u1ee3c \u0111i\u1ec3m ti\u1ec1m n\u0103ng!")
                        .toString());
                  debuffList.removeAt(i);
               }
            }
         }
      }
   }

   /**
    * Draws each buff label at the given point; a label is removed from buffList when updateAndDraw
    * returns true.
    */
   public final void drawBuffs(Graphics graphics, int x, int y) {
      if (buffList.size() > 0) {
         for (int i = 0; i < buffList.size(); i++) {
            if (TimedLabel.updateAndDraw((TimedLabel) buffList.get(i), graphics, x, y)) {
               buffList.removeAt(i);
            }
         }
      }
   }

   /**
    * The name line sits 50 pixels above y, raised further by the mount offset. Kind 1 shows names
    * only when settingsFlags[2] is 0, kind 0 always, and kind 2 in a colour chosen from classCode;
    * then, unless the controller is blocked, the name cursor and the blinking indicator follow.
    */
   public void drawOverhead(Graphics graphics, int x, int y) {
      int top = y - 50 - getMountOffsetY();
      if (name != null) {
         if (kind == 1) {
            if (GameController.getInstance().tempData.settingsFlags[2] == 0) {
               if (nameSprite != null) {
                  nameSprite.draw(graphics, x - smallFont.stringWidth(name) / 2, top - fontHeight, Painter.paletteColor((byte) 1), -1);
               } else {
                  GraphicsUtil.drawOutlinedString(graphics, name, x, top, kind == 2 && classCode == 1 ? Painter.paletteColor((byte) 3) : Painter.paletteColor((byte) 5), -1, 33);
               }
            }
         } else if (kind == 0) {
            if (nameSprite != null) {
               nameSprite.draw(graphics, x - smallFont.stringWidth(name) / 2, top - fontHeight, Painter.paletteColor((byte) 1), -1);
            } else {
               GraphicsUtil.drawOutlinedString(graphics, name, x, top, kind == 2 && classCode == 1 ? Painter.paletteColor((byte) 3) : Painter.paletteColor((byte) 5), -1, 33);
            }
         } else if (kind == 2) {
            int color = 0;
            // classCode 0 to 3 use palette entry 3, 4 uses entry 6, and any other value leaves
            // colour 0.
            if (classCode != 0 && classCode != 1 && classCode != 3 && classCode != 2) {
               if (classCode == 4) {
                  color = Painter.paletteColor((byte) 6);
               }
            } else {
               color = Painter.paletteColor((byte) 3);
            }
            GraphicsUtil.drawOutlinedString(graphics, name, x, top, color, -1, 33);
         }
      }
      GameController.getInstance();
      if (!GameController.isBlocked()) {
         if (visibleFlag) {
            // For the actor stored in GameState.world the cursor precedes the name and the
            // indicator moves right by half an icon width.
            if (GameState.world == this) {
               drawName(graphics, x - nameCursor.getFrameWidth() / 2 - smallFont.stringWidth(name) / 2, top);
               int indicatorY = top - fontHeight;
               drawIndicator(graphics, x + mpBarIconA.getFrameWidth() / 2, indicatorY);
               return;
            }
            drawIndicator(graphics, x, top - fontHeight);
            return;
         }
         drawName(graphics, x - nameCursor.getFrameWidth() / 2 - smallFont.stringWidth(name) / 2, top);
      }
   }

   /**
    * Blinks over a 20-tick cycle: phase is animTick / 2 % 10, and phases 5 to 9 draw nothing.
    * Phases 0 and 4 draw hpBarIconA, 1 and 3 hpBarIconB, and 2 draws mpBarIconA and then
    * hpBarIconB, because its case breaks to the shared draw. animTick 13 gives phase 6, so nothing
    * appears.
    */
   private void drawIndicator(Graphics graphics, int x, int y) {
      int phase;
      if ((phase = GameController.animTick / 2 % 10) < 5) {
         switch (phase) {
            case 0:
            case 4:
               hpBarIconA.drawWithAlpha(graphics, x, y, 33);
               return;
            case 1:
            case 3:
               break;
            case 2:
               mpBarIconA.drawWithAlpha(graphics, x, y, 33);
               break;
            default:
               return;
         }
         hpBarIconB.drawWithAlpha(graphics, x, y, 33);
      }
   }

   /**
    * The title sits 70 pixels plus one font height above y, lifted by the mount offset, and is
    * hidden by the same settingsFlags[2] switch as kind 1 names.
    */
   public final void drawTitle(Graphics graphics, int x, int y) {
      if (title != null && GameController.getInstance().tempData.settingsFlags[2] == 0) {
         GraphicsUtil.drawOutlinedString(graphics, title, x, y - (70 + fontHeight) - getMountOffsetY(), Painter.paletteColor((byte) 4), Painter.paletteColor((byte) 1), 17);
      }
   }

   // floating hp / mp numbers and the miss marker; only the oldest entry is shown
   public final void drawValuePopups(Graphics graphics, int x, int y) {
      if (valuePopups.size() > 0) {
         Slot2 popup = (Slot2) valuePopups.get(0);
         if (popup.capacity > 0) {
            // The countdown starts at 10 from addHp, addMp or showMiss and drops by 2 before each
            // draw, so an entry is drawn at 8, 6, 4, 2 and 0 and removed on the following call.
            popup.capacity = popup.capacity - 2;
            if (popup.col == 2) {
               levelUpEffect.drawWithAlpha(graphics, x, y - 50, 17);
               return;
            }
            if (popup.col == 0) {
               SpriteImage digits;
               // Of the values reached, only countdown 6 lies between 4 and 8, so it alone uses
               // attackEffectB.
               if (popup.capacity < 8) {
                  if (popup.capacity > 4) {
                     digits = attackEffectB;
                  } else {
                     digits = attackEffectA;
                  }
               } else {
                  digits = attackEffectA;
               }
               // Rises 8 pixels per draw: countdown 8 puts the number 58 pixels above y, countdown
               // 0 puts it 90 above.
               int drawY = y + (popup.capacity << 2) - 90;
               int frameWidth = digits.getFrameWidth();
               int frameHeight = digits.getFrameHeight();
               Image image = digits.getImage();
               int numberWidth = GraphicsUtil.drawNumber(graphics, image, popup.row, x, drawY, frameWidth, 17);
               Image signImage = digits.getImage();
               // Frame 10 of the strip is drawn for positive values and frame 11 otherwise, at x
               // minus half the number's width minus 5.
               GraphicsUtil.drawImageRegion(graphics, signImage, frameWidth * (popup.row > 0 ? 10 : 11), 0, frameWidth, frameHeight, 0, x - numberWidth / 2 - 5, drawY, 24);
               return;
            }
            SpriteImage digits;
            if (popup.capacity < 8) {
               if (popup.capacity > 4) {
                  digits = healEffectA;
               } else {
                  digits = healEffectB;
               }
            } else {
               digits = healEffectB;
            }
            int drawY = y + (popup.capacity << 2) - 90;
            int frameWidth = digits.getFrameWidth();
            int frameHeight = digits.getFrameHeight();
            Image image = digits.getImage();
            // Mana numbers use the heal strips and are shifted by half a digit frame in both
            // directions.
            int numberWidth = GraphicsUtil.drawNumber(graphics, image, popup.row, x + (frameWidth >> 1), drawY + (frameHeight >> 1), frameWidth, 17);
            Image signImage = digits.getImage();
            GraphicsUtil.drawImageRegion(graphics, signImage, frameWidth * (popup.row > 0 ? 10 : 11), 0, frameWidth, frameHeight, 0, x - numberWidth / 2 - 5 + (frameWidth >> 1),
                  drawY + (frameHeight >> 1), 24);
            return;
         }
         // Reached only when the head's countdown is already 0.
         valuePopups.remove(popup);
      }
   }

   /**
    * speechTicks falls by one per draw; starting from 10 the text is shown 9 times, and when the
    * count reaches 0 the text is dropped.
    */
   public final void drawSpeech(Graphics graphics, int x, int y) {
      if (speechText != null && speechText.length() > 0) {
         if (--speechTicks > 0) {
            GraphicsUtil.drawOutlinedString(graphics, speechText, x, y - 50 - fontHeight, colorPalette[1], colorPalette[2], 33);
            return;
         }
         speechText = null;
      }
   }

   /**
    * Compares squared distances, so no root is needed: range 40 accepts any point with dx² + dy²
    * up to 1600.
    */
   public final boolean isWithin(int x, int y, int range) {
      if (GraphicsUtil.distanceSquared(posX, posY, x, y) <= range * range) {
         return true;
      }
      return false;
   }

   public final byte getMoveSpeed() {
      return moveSpeed;
   }

   public final void setSpeed(int speed) {
      moveSpeed = (byte) speed;
   }

   /**
    * A code of 0 or less is ignored, as is any code already in buffList, even when the new label
    * would go to debuffList. duration and delay are narrowed to bytes, and buff chooses the list.
    */
   public final void addEffect(short code, int duration, int delay, boolean buff, String text) {
      if (code <= 0) {
         return;
      }
      for (int i = 0; i < buffList.size(); i++) {
         if (((TimedLabel) buffList.get(i)).code == code) {
            return;
         }
      }
      TimedLabel label = new TimedLabel(this, code, (byte) duration, (byte) delay, text);
      if (buff) {
         buffList.add(label);
         return;
      }
      debuffList.add(label);
   }

   /**
    * Removes from buffList every label whose code appears in codes; null or empty codes, or an
    * empty buffList, change nothing.
    */
   public final void removeEffects(short[] codes) {
      if (codes != null && codes.length > 0 && buffList.size() > 0) {
         for (int i = 0; i < codes.length; i++) {
            for (int j = 0; j < buffList.size(); j++) {
               TimedLabel label;
               if ((label = (TimedLabel) buffList.get(j)).code == codes[i]) {
                  buffList.remove(label);
               }
            }
         }
      }
   }

   public final void clearBuffs() {
      buffList.clear();
   }

   /**
    * The popup records the requested amount, not the applied one: with hp 30 and maxHp 100,
    * addHp(-50) shows -50, leaves hp at 0 and clears every buff. A zero amount adds no popup.
    */
   public final void addHp(int amount) {
      if (amount == 0) {
         return;
      }
      valuePopups.add(new Slot2(10, 0, amount));
      hp += amount;
      if (hp <= 0) {
         hp = 0;
         buffList.clear();
         return;
      }
      if (hp > maxHp) {
         hp = maxHp;
      }
   }

   /**
    * Same clamping as addHp without clearing buffs at 0; popup kind 1 makes drawValuePopups use
    * the heal digit strips.
    */
   public final void addMp(int amount) {
      if (amount == 0) {
         return;
      }
      valuePopups.add(new Slot2(10, 1, amount));
      mp += amount;
      if (mp <= 0) {
         mp = 0;
         return;
      }
      if (mp > maxMp) {
         mp = maxMp;
      }
   }

   /**
    * Queues the miss marker only when shown is true; callers pass missFlags[i] directly, so a hit
    * passes false and adds nothing.
    */
   private void showMiss(boolean shown) {
      if (!shown) {
         return;
      }
      valuePopups.add(new Slot2(10, 2, 0));
   }

   /**
    * init wipes id, type, name and position through reset, and hides the actor until setPosition runs.
    */
   public final boolean init(long id, short type, String name) {
      reset();
      this.id = id;
      this.type = type;
      this.name = name;
      renderable = false;
      new StringBuffer().append("\u521d\u59cbgameActor\u5bf9\u8c61:  ").append(this.id).append(", ").append(this.type)
            .append(", ").append(this.name).toString();
      return true;
   }

   /**
    * Kinds other than 2 and 3 load the animation named by bodyType * 4 + subClass, so bodyType 2
    * with subClass 1 loads "9", with a four-byte palette of classCode, bodyType, partA and partB;
    * kinds 2 and 3 load the animation named by id.
    */
   public final void loadNpcResource() {
      if (kind != 2 && kind != 3) {
         // subClass 2 becomes 3 for classCode 1 and 3 before the name is built.
         if ((classCode == 3 || classCode == 1) && subClass == 2) {
            subClass = 3;
         }
         byte[] palette = new byte[4];
         palette[0] = classCode;
         palette[1] = bodyType;
         palette[2] = partA;
         palette[3] = partB;
         this.animation = Animation.create(new StringBuffer().append("").append((bodyType << 2) + subClass).toString());
         animation.palette = palette;
         // The standing state is requested before measuring, so the size comes from its sequence;
         // setStateCode does nothing when actionState is already 11.
         setStateCode((byte) 11);
         loadFrames();
         return;
      }
      this.animation = Animation.create(new StringBuffer().append("").append(id).toString());
      loadFrames();
   }

   /**
    * For kinds other than 2 and 3, width and height come from a two-element buffer that
    * measureFrame fills for each frame of the current sequence, walked from last to first; kinds 2
    * and 3 take the animation's own dimensions.
    */
   public final void loadFrames() {
      short[] size;
      if (kind != 2 && kind != 3) {
         Animation anim = this.animation;
         int sequence = anim.sequence;
         int frameCount = anim.data.getFrameCount(sequence);
         short[] measured = new short[2];
         for (int frame = frameCount - 1; frame >= 0; frame--) {
            anim.data.measureFrame(measured, anim.posX, anim.posY, anim.mirrored, anim.palette, sequence, frame);
         }
         size = measured;
      } else {
         size = this.animation.getDimensions();
      }
      width = size[0];
      height = size[1];
   }

   /**
    * Placement also reloads the animation and clears queued steps, and aligns the target with the
    * position so updateMovement sees the actor as arrived.
    */
   public void setPosition(int x, int y) {
      moveQueue.clear();
      loadNpcResource();
      posX = x;
      posY = y;
      targetX = x;
      targetY = y;
      tileX = SceneMap.pixelToTileX(x);
      tileY = SceneMap.pixelToTileY(y);
      renderable = true;
      setStateCode((byte) 11);
      if (pathRenderer != null) {
         pathRenderer.syncPosition();
      }
   }

   /**
    * Cancels a skill without calling battle.processEvents, unlike finishSkill, clears buffs and
    * shows the actor standing at the new location.
    */
   public final void stopAt(int x, int y) {
      skillActive = false;
      skillRunning = false;
      setLocation((short) x, (short) y);
      renderable = true;
      buffList.clear();
      setStateCode((byte) 11);
   }

   /**
    * Puts the actor into state 10 unless it is already there.
    */
   public final void refreshState() {
      if (actionState != 10) {
         setStateCode((byte) 10);
      }
   }

   /**
    * Moves at most one step toward (x, y) and reports whether x moved. y moves first, by step when
    * a full step away and by 2 otherwise; x then moves the same way, and only an x move returns
    * true. With step 24 from x 100 to 40: 76, then 52, then dx 12 leaves both counts at 0 and
    * false comes back without moving.
    */
   private boolean stepToward(int x, int y, int step) {
      int dx = Math.abs(posX - x);
      int rowsLeft = Math.abs(posY - y) / step;
      int colsLeft;
      if ((colsLeft = dx / step) == 0 && rowsLeft == 0) {
         return false;
      }
      int stepY = rowsLeft > 0 ? step : 2;
      if (posY != y) {
         posY = (short) (posY > y ? posY - stepY : posY + stepY);
      }
      if (posX != x) {
         int stepX = colsLeft > 0 ? step : 2;
         // Moving toward smaller x sets direction 0, toward larger x direction 2, the value that
         // mirrors the sprite.
         if (posX >= x + stepX) {
            posX = (short) (posX <= x ? x : posX - stepX);
            direction = 0;
            setStateCode((byte) 10);
            return true;
         }
         if (posX < x - stepX) {
            posX = (short) (posX > x ? x : posX + stepX);
            direction = 2;
            setStateCode((byte) 10);
            return true;
         }
      }
      return false;
   }

   // alternates horizontal-first and vertical-first checks over time
   public final byte directionTo(int fromX, int fromY, int toX, int toY, int margin, boolean flag) {
      // The order flips every 100 animTicks. Codes match facing, and 4 means within margin on both
      // axes. From (100, 100) toward (50, 60) with margin 10, the horizontal-first order gives 2
      // and the vertical-first order gives 0.
      if (GameController.animTick / 100 % 2 == 0) {
         if (fromX > toX + margin) {
            return 2;
         }
         if (fromX < toX - margin) {
            return 3;
         }
         if (fromY > toY + margin) {
            return 0;
         }
         if (fromY < toY - margin) {
            return 1;
         }
         return 4;
      }
      if (fromY > toY + margin) {
         return 0;
      }
      if (fromY < toY - margin) {
         return 1;
      }
      if (fromX > toX + margin) {
         return 2;
      }
      if (fromX < toX - margin) {
         return 3;
      }
      return 4;
   }

   /**
    * A mount id below 1 dismounts and drops the mount follower; otherwise the follower is created
    * once, given a new animation named by the id in sequence animCode, and its frameCounter keeps
    * that animation's width for getMountWidth. The actor's own sequence becomes 9 while mounted.
    */
   public final void setMount(short newMountId, byte animCode) {
      if (newMountId < 1) {
         mounted = false;
      } else {
         mounted = true;
      }
      int anim;
      if (mounted) {
         if (newMountId > 0) {
            if (mountSprite == null) {
               mountSprite = new Wanderer(this);
            }
            mountAnimCode = animCode;
            Wanderer mount = mountSprite;
            if (newMountId > 0) {
               mount.world.mountId = newMountId;
               mount.animation = Animation.create(new StringBuffer().append("").append(mount.world.mountId).toString());
               mount.animation.setSequence(animCode);
               mount.frameCounter = mount.animation.getDimensions()[0];
            }
         }
         anim = 9;
      } else {
         mounted = false;
         this.mountSprite = null;
         anim = kind != 2 && kind != 3 ? 7 : 0;
      }
      setAnimation(anim);
   }

   /**
    * Maps a state code to an animation sequence and stores it, ignoring a request for the current
    * state. While mounted only 10 and 11 matter, switching the mount between its moving and
    * standing sequences, and the actor always shows sequence 9.
    */
   public final void setStateCode(byte state) {
      if (this.actionState == state) {
         return;
      }
      if (mounted) {
         switch (state) {
            case 10:
               setMountAnim(true, mountAnimCode);
               break;
            case 11:
               setMountAnim(false, mountAnimCode);
               break;
            default:
               break;
         }
         setAnimation(9);
         this.actionState = state;
         return;
      }
      switch (state) {
         case 1:
            setAnimation(5);
            break;
         case 2:
            setAnimation(5);
            break;
         case 5:
            setAnimation(kind != 2 && kind != 3 ? 8 : 1);
            break;
         case 6:
            setAnimation(11);
            break;
         case 10:
            {
               int anim;
               if (kind != 3 && kind != 2) {
                  GameController.getInstance();
                  // Kinds 0 and 1 use sequence 8 when not blocked or during skill type 5; when
                  // blocked they use 12 outside a skill phase and 1 inside it.
                  if (!GameController.isBlocked() || skillType == 5) {
                     anim = 8;
                  } else if (!skillActive) {
                     anim = 12;
                  } else {
                     anim = 1;
                  }
               } else {
                  anim = 1;
               }
               setAnimation(anim);
               break;
            }
         case 11:
            {
               // In scene types 13 to 16 an actor of kind 0 shows sequence 8 and returns before
               // actionState is stored, so a later request for 11 is not skipped.
               if (kind == 0 && (SceneManager.isCurrentType(13) || SceneManager.isCurrentType(14) || SceneManager.isCurrentType(15) || SceneManager.isCurrentType(16))) {
                  setAnimation(8);
                  return;
               }
               GameController.getInstance();
               setAnimation(!GameController.isBlocked() && kind != 2 && kind != 3 ? 7 : 0);
               break;
            }
         case 12:
            // A dead actor keeps its current state; actionState is not updated.
            if (hp <= 0) {
               return;
            }
            if (skillType == 4) {
               setAnimation(2);
               break;
            }
            setAnimation(3);
            break;
         case 13:
            setAnimation(4);
            break;
         case 14:
            setAnimation(9);
            break;
         case 15:
            setAnimation(10);
            break;
         case 29:
            setAnimation(3);
            break;
         default:
            break;
      }
      this.actionState = state;
   }

   /**
    * Draw order sets the layering: focus arrow, mount, companion when above, shadow, body,
    * companion when below, then timed labels. The body is raised by the mount offset while the
    * arrow uses the unraised point; animation.advance runs once per call, so frame speed follows
    * the render rate.
    */
   public void render(Graphics graphics) {
      if (type >= 0 && renderable) {
         int screenX = SceneMap.getInstance().toScreenX(posX);
         int screenY = SceneMap.getInstance().toScreenY(posY - getMountOffsetY());
         drawFocusArrow(graphics, screenX, screenY + getMountOffsetY());
         drawMount(graphics, screenX, screenY);
         drawCompanion(graphics, true);
         shadowSprite.drawWithAlpha(graphics, screenX, screenY, 3);
         this.animation.setPosition(screenX, screenY);
         animation.mirrored = direction == 2;
         if (kind != 2 && kind != 3) {
            this.animation.drawAll(graphics);
         } else {
            this.animation.draw(graphics);
         }
         this.animation.advance();
         drawCompanion(graphics, false);
         if (kind != 0) {
            if (SceneManager.findDialog() == null && debuffList.size() > 0) {
               for (int i = 0; i < debuffList.size(); i++) {
                  TimedLabel label;
                  // For kinds other than 0, non-buff labels are drawn only when no dialog is open
                  // and removed once updateAndDraw returns true.
                  if (((label = (TimedLabel) debuffList.get(i)).code != 6002 || kind != 0) && TimedLabel.updateAndDraw(label, graphics, screenX, screenY)) {
                     debuffList.removeAt(i);
                  }
               }
            }
         }
      }
   }

   /**
    * Cycles directionArrow through frames 0, 1 and 2, one per call, drawn half a frame below the
    * point.
    */
   protected final void drawFocusArrow(Graphics graphics, int x, int y) {
      if (focusedActor == this) {
         directionArrow.drawFrameAlpha(graphics, arrowFrame, x, y + directionArrow.getFrameHeight() / 2, 33, 0);
         arrowFrame++;
         if (arrowFrame >= 3) {
            arrowFrame = 0;
         }
      }
   }

   // behind == true draws the companion when it stands above the actor, false when below
   public final void drawCompanion(Graphics graphics, boolean behind) {
      // settingsFlags[3] equal to 1 hides companions, and there is none while petId is 0 or less.
      if (GameController.getInstance().tempData.settingsFlags[3] == 1) {
         return;
      }
      if (petId <= 0) {
         return;
      }
      if (pathRenderer == null) {
         pathRenderer = new Wanderer(this);
      }
      // The follower moves right after it is drawn, so its position advances only in calls where
      // it is rendered.
      if (behind && pathRenderer.posY <= posY) {
         pathRenderer.render(graphics);
         pathRenderer.move();
         return;
      }
      if (!behind && pathRenderer.posY > posY) {
         pathRenderer.render(graphics);
         pathRenderer.move();
      }
   }

   /**
    * Needs both a positive mountId and a follower from setMount; the mount mirrors by its own
    * world direction.
    */
   public final void drawMount(Graphics graphics, int x, int y) {
      if (mountId <= 0) {
         return;
      }
      if (this.mountSprite != null) {
         Wanderer mount = this.mountSprite;
         if (mount.world.mountId > 0 && mount.animation != null) {
            mount.animation.setPosition(x, y);
            mount.animation.mirrored = mount.world.direction == 2;
            mount.animation.draw(graphics);
            mount.animation.advance();
         }
      }
   }

   /**
    * Vertical lift while mounted, taken from the follower's speed; 0 without a mount.
    */
   public final int getMountOffsetY() {
      if (mountSprite != null) {
         return mountSprite.speed;
      }
      return 0;
   }

   /**
    * velocityX of the mount follower, negated when direction is 2 so the offset follows the
    * sprite's mirroring.
    */
   public final int getMountOffsetX() {
      if (mountSprite != null) {
         if (direction == 2) {
            return -mountSprite.velocityX;
         }
         return mountSprite.velocityX;
      }
      return 0;
   }

   /**
    * Width of the mount animation that setMount stored in the follower's frameCounter; 0 without a
    * mount.
    */
   public final int getMountWidth() {
      if (mountSprite != null) {
         return mountSprite.frameCounter;
      }
      return 0;
   }

   /**
    * Moving uses code + 1 and standing uses code: with animCode 4 the mount shows 5 while walking
    * and 4 at rest.
    */
   private void setMountAnim(boolean moving, byte code) {
      if (mountId <= 0) {
         return;
      }
      if (this.mountSprite != null) {
         Wanderer mount = this.mountSprite;
         if (moving) {
            mount.animation.setSequence(code + 1);
            return;
         }
         mount.animation.setSequence(code);
      }
   }

   /**
    * Draws at a point relative to the given offset instead of the scene camera. At 0 hp with no
    * buffs the actor is put into state 13 and drawn without shadow; otherwise sequence 4 is reset
    * to 0 before the shadow and body. Buff labels come last in both cases.
    */
   public final void drawAt(Graphics graphics, int offsetX, int offsetY) {
      if (type < 0) {
         return;
      }
      int x = posX - offsetX;
      int y = posY - offsetY;
      if (hp <= 0 && buffList.size() <= 0) {
         setStateCode((byte) 13);
         this.animation.setPosition(x, y);
         animation.mirrored = direction == 2;
         if (kind != 2 && kind != 3) {
            this.animation.drawAll(graphics);
         } else {
            this.animation.draw(graphics);
         }
      } else {
         if (this.animation.sequence == 4) {
            setAnimation(0);
         }
         shadowSprite.drawWithAlpha(graphics, x, y, 3);
         this.animation.setPosition(x, y);
         animation.mirrored = direction == 2;
         if (kind != 2 && kind != 3) {
            this.animation.drawAll(graphics);
         } else {
            this.animation.draw(graphics);
         }
      }
      drawBuffs(graphics, x, y);
   }

   /**
    * Ends both skill phases and lets the battle process its pending events; stopAt clears the same
    * flags without this call.
    */
   private void finishSkill() {
      skillActive = false;
      skillRunning = false;
      GameController.getInstance().battle.processEvents();
   }

   // 1: hp regen, 2: mp regen, 3: both
   private void applyRegen(byte mode) {
      switch (mode) {
         case 0:
            return;
         case 1:
            // Results are clamped to 0 and maxHp: hp 10 with hpRegen -20 ends at 0.
            hp += hpRegen;
            if (hp <= 0) {
               hp = 0;
               return;
            }
            if (hp > maxHp) {
               hp = maxHp;
               return;
            }
            break;
         case 2:
            mp += mpRegen;
            if (mp <= 0) {
               mp = 0;
               return;
            }
            if (mp > maxMp) {
               mp = maxMp;
               return;
            }
            break;
         case 3:
            // Mode 3 clamps hp and mp separately, so a full hp bar does not stop mp from changing.
            hp += hpRegen;
            if (hp <= 0) {
               hp = 0;
            } else if (hp > maxHp) {
               hp = maxHp;
            }
            mp += mpRegen;
            if (mp <= 0) {
               mp = 0;
               return;
            }
            if (mp > maxMp) {
               mp = maxMp;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Clears identity and position only; stats, skill fields and lists are kept.
    */
   public final void reset() {
      id = 0L;
      type = 0;
      name = "";
      posX = 0;
      posY = 0;
   }

   public final void setRenderable(boolean renderable) {
      this.renderable = renderable;
   }

   /**
    * Stored as given, without clamping hp to maxHp or mp to maxMp.
    */
   public final void setStats(int hp, int maxHp, int mp, int maxMp) {
      this.hp = hp;
      this.maxHp = maxHp;
      this.mp = mp;
      this.maxMp = maxMp;
   }

   /**
    * level is set before the four pool values are passed to setStats.
    */
   public final void setLevelStats(byte level, int hp, int maxHp, int mp, int maxMp, int attackPower, int defensePower) {
      this.level = level;
      this.attackPower = attackPower;
      this.defensePower = defensePower;
      setStats(hp, maxHp, mp, maxMp);
   }

   /**
    * A computed path comes before queued steps. With the actor on tile (5, 7), a queued (6, 7)
    * only changes targetX, (5, 8) only targetY, and (8, 9) runs findPath and starts following it;
    * a step equal to the current tile changes nothing. The step is removed and true returned
    * whenever the queue was non-empty.
    */
   final boolean advancePath() {
      if (followPath()) {
         return true;
      }
      if (moveQueue.size() > 0) {
         Point step;
         if (moveQueue.size() > 0) {
            step = (Point) moveQueue.get(0);
         } else {
            step = null;
         }
         if (Math.abs(step.x - tileX) == 1 && Math.abs(step.y - tileY) == 0) {
            targetX = SceneMap.tileToPixelX(step.x);
         } else if (Math.abs(step.y - tileY) == 1 && Math.abs(step.x - tileX) == 0) {
            targetY = SceneMap.tileToPixelY(step.y);
         } else if (Math.abs(step.y - tileY) != 0 || Math.abs(step.x - tileX) != 0) {
            findPath(step.x, step.y);
            followPath();
         }
         moveQueue.removeAt(0);
         return true;
      }
      return false;
   }

   /**
    * Also drops the current path, so the actor stops at its present target.
    */
   public final void clearMoveQueue() {
      moveQueue.clear();
      clearPath();
   }

   /**
    * Steps are stored in (x, y) tile order and consumed at once when the actor already stands at
    * its target. Kinds 2 and 3 switch to sequence 1, kinds 0 and 1 to 8 along with the mount's
    * moving sequence. Always returns true.
    */
   public final boolean queueMove(byte x, int y) {
      moveQueue.add(new Point(x, y));
      setStateCode((byte) 10);
      if (posX == targetX && posY == targetY) {
         advancePath();
      }
      if (this.animation != null && (kind == 3 || kind == 2) && this.animation.sequence != 1) {
         setAnimation(1);
      } else {
         if ((kind == 1 || kind == 0) && this.animation != null && this.animation.sequence != 8) {
            setMountAnim(true, mountAnimCode);
            setAnimation(8);
         }
      }
      return true;
   }

   /**
    * Stores every argument in a field, keeping the caller's arrays by reference, and starts both
    * skill phases. targets holds one-based slots in row team, and the per-target arrays share its
    * positions. Type 6 gets a 20-tick timer and type 7 a 10-tick one; speechTicks restarts at 10
    * and actionTicks at maxActionTicks.
    */
   public final void startSkill(int type, int range, int team, byte[] targets, int hitEffectId, short critEffectId, boolean[] critFlags, short[][] clearedBuffs,
         int[][] targetDeltas, String speechText, int chargeCount, int[] chargeDamages, boolean[] skillFlags, int reflectDamage, boolean[] missFlags, byte regenMode, short hpRegen,
         short mpRegen, int[] counterDeltas, boolean skillNoMove, boolean useFixedDeltas, int[] extraDamage, boolean[][] hitTypes) {
      skillType = (byte) type;
      skillRange = (byte) range;
      targetTeam = (byte) team;
      skillTargets = targets;
      this.hitEffectId = (short) hitEffectId;
      this.critEffectId = critEffectId;
      this.critFlags = critFlags;
      this.clearedBuffs = clearedBuffs;
      this.targetDeltas = targetDeltas;
      this.regenMode = regenMode;
      this.hpRegen = hpRegen;
      this.mpRegen = mpRegen;
      this.counterDeltas = counterDeltas;
      this.speechText = speechText;
      this.chargeCount = chargeCount;
      this.skillFlags = skillFlags;
      this.missFlags = missFlags;
      this.chargeDamages = chargeDamages;
      this.reflectDamage = reflectDamage;
      this.skillNoMove = skillNoMove;
      this.useFixedDeltas = useFixedDeltas;
      skillActive = true;
      skillRunning = true;
      actionTicks = maxActionTicks;
      this.extraDamage = extraDamage;
      this.hitTypes = hitTypes;
      if (skillType == 6) {
         effectTimer = 20;
      } else if (skillType == 7) {
         effectTimer = 10;
      }
      speechTicks = 10;
   }

   /**
    * Sets type and text without starting a skill or resetting speechTicks.
    */
   public final void setSkillText(int type, String speechText) {
      skillType = (byte) type;
      this.speechText = speechText;
   }

   /**
    * Draws the cursor only for the GameState.world actor; the caller places it left of the name.
    */
   private void drawName(Graphics graphics, int x, int y) {
      if (GameState.world == this) {
         nameCursor.drawWithAlpha(graphics, x, y, 33);
      }
   }

   public final void clearPath() {
      path = null;
      pathStepIndex = 0;
   }

   /**
    * Converts the actor's pixel position to a tile and searches toward (goalX, goalY) in tile
    * units. path stays null when the goal is not walkable, equals the start, either end is blocked
    * in the finder's grid, or the search finds nothing. The finder and its collections are reused
    * between calls.
    */
   public final void findPath(int goalX, int goalY) {
      byte startX = SceneMap.pixelToTileX(this.posX);
      byte startY = SceneMap.pixelToTileY(posY);
      clearPath();
      byte[][] result;
      // isWalkable and isBlocked are called with the y coordinate first.
      if (!SceneMap.getInstance().isWalkable(goalY, goalX)) {
         result = null;
      } else {
         if (pathFinder == null) {
            pathFinder = new MazePathFinder(SceneMap.getInstance().getMapData().tileIds);
         } else {
            pathFinder.grid = SceneMap.getInstance().getMapData().tileIds;
         }
         MazePathFinder finder = pathFinder;
         if (startY == goalY && startX == goalX) {
            result = null;
         } else if (!finder.isBlocked(startY, startX) && !finder.isBlocked(goalY, goalX)) {
            // points are stored as (row, column)
            if (finder.start == null) {
               finder.start = new Point(startY, startX);
            } else {
               finder.start.set(startY, startX);
            }
            if (finder.current == null) {
               finder.current = new Point(goalY, goalX);
            } else {
               finder.current.set(goalY, goalX);
            }
            Point origin = finder.start;
            finder.target = finder.current;
            if (finder.visited == null) {
               finder.visited = new Hashtable();
            } else {
               finder.visited.clear();
            }
            if (finder.openSet == null) {
               finder.openSet = new ObjectList();
            } else {
               finder.openSet.clear();
            }
            // The origin is marked visited, placed in closedSet and wrapped with quantity 0 in
            // startNode, the single entry the open set starts from.
            finder.visited.put(origin, "");
            if (finder.closedSet == null) {
               finder.closedSet = new ObjectList();
            } else {
               finder.closedSet.clear();
            }
            finder.closedSet.add(origin);
            if (finder.startNode == null) {
               finder.startNode = new ItemStack(finder, 0, finder.closedSet);
            } else {
               finder.startNode.quantity = 0;
               finder.startNode.item = finder.closedSet;
            }
            finder.openSet.add(finder.startNode);
            ObjectList found;
            if ((found = finder.findPath()) == null) {
               result = null;
            } else {
               // Each found point is (row, column), so entry i becomes {column, row}, the {tileX,
               // tileY} order followPath reads.
               byte[][] steps = new byte[found.size()][2];
               for (int i = 0; i < found.size(); i++) {
                  Point point = (Point) found.get(i);
                  steps[i][1] = (byte) point.x;
                  steps[i][0] = (byte) point.y;
               }
               // Search state is released after a success; the next call allocates fresh start,
               // node and closed-set objects.
               finder.target = null;
               finder.openSet.clear();
               finder.closedSet = null;
               finder.visited.clear();
               finder.startNode = null;
               finder.start = null;
               finder.current = null;
               result = steps;
            }
         } else {
            result = null;
         }
      }
      path = result;
   }

   /**
    * Acts only when the actor stands exactly on its target. Each call zeroes the current entry,
    * moves to the next and aims at that tile's pixel position; at the last entry the path is
    * cleared and false returned. A 3-entry path thus gives two moves, to entries 1 and 2, and
    * entry 0 is never targeted.
    */
   public final boolean followPath() {
      if (path != null && posX == targetX && posY == targetY) {
         if (pathStepIndex < path.length - 1) {
            path[pathStepIndex][0] = 0;
            path[pathStepIndex][1] = 0;
            pathStepIndex++;
            int nextX = SceneMap.tileToPixelX(path[pathStepIndex][0]);
            int nextY = SceneMap.tileToPixelY(path[pathStepIndex][1]);
            targetX = nextX;
            targetY = nextY;
            renderable = true;
            if (actionState != 10) {
               setStateCode((byte) 10);
            }
            return true;
         }
         clearPath();
      }
      return false;
   }
}
