package unnamed;

/**
 * One battle event (BattleScreen's event queue). Two constructors: the full action form and a
 * short value-change form. Fields a constructor does not set keep their defaults.
 */
public final class LevelConfig {
   public byte side;
   public byte slot;
   public byte action;
   public byte result;
   public byte targetSide;
   public byte[] targets;
   public short skillId;
   public short effectId;
   public boolean[] specialFlags;
   public short[][] effectFrames;
   public int[][] values;
   public String message;
   public byte buffMask;
   public short buffValue;
   public short buffParam;
   public int[] extraPair;
   public byte targetSlot;
   public short amount;
   public boolean showsEffect;
   public byte changeType;
   public int hitCount;
   public int[] hitValues;
   public boolean[] typeFlags;
   public boolean[][] statusFlags;
   public int extraValue;
   public int[] healValues;
   public boolean[] hitFlags;
   public boolean escaped;
   public boolean captured;

   public LevelConfig(byte sideNumber, byte slotNumber, byte action, byte result, byte targetSideNumber, byte[] targets, short skillId, short effectId, short[][] effectFrames, boolean[] specialFlags, int[][] values, String message, int hitCount, boolean[] typeFlags, boolean[] hitFlags, int[] hitValues, int extraValue, byte buffMask, short buffParam, short buffValue, int[] extraPair, boolean escaped, boolean captured, int[] healValues, boolean[][] statusFlags) {
      // Numbers arrive 1-based and are stored 0-based, so side 1 becomes side 0. A number
      // of 0 would wrap to -1 after the byte cast.
      this.side = (byte)(sideNumber - 1);
      this.slot = (byte)(slotNumber - 1);
      this.action = action;
      this.result = result;
      this.targetSide = (byte)(targetSideNumber - 1);
      this.targets = targets;
      this.skillId = skillId;
      this.effectId = effectId;
      this.values = values;
      this.message = message;
      this.hitCount = hitCount;
      this.typeFlags = typeFlags;
      this.hitFlags = hitFlags;
      this.hitValues = hitValues;
      this.extraValue = extraValue;
      this.effectFrames = effectFrames;
      this.specialFlags = specialFlags;
      this.buffMask = buffMask;
      this.buffValue = buffValue;
      this.buffParam = buffParam;
      this.extraPair = extraPair;
      this.escaped = escaped;
      this.captured = captured;
      this.healValues = healValues;
      this.statusFlags = statusFlags;
   }

   /**
    * The short form sets only target side, target slot, effect id, amount, change type and the
    * shows-effect flag.
    */
   public LevelConfig(byte targetSideNumber, byte targetSlotNumber, short effectId, short amount, boolean showsEffect, byte changeType) {
      this.targetSide = (byte)(targetSideNumber - 1);
      this.targetSlot = (byte)(targetSlotNumber - 1);
      this.effectId = effectId;
      this.amount = amount;
      this.changeType = changeType;
      this.showsEffect = showsEffect;
   }
}
