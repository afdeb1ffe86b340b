package unnamed;

/**
 * Two constructors: the full level form and a short stage form. Fields a constructor does not set
 * keep their defaults.
 */
public final class LevelConfig {
   public byte levelIndex;
   public byte zoneIndex;
   public byte columns;
   public byte rows;
   public byte stageIndex;
   public byte[] tiles;
   public short width;
   public short height;
   public boolean[] solidFlags;
   public short[][] spawnPoints;
   public int[][] triggers;
   public String title;
   public byte difficulty;
   public short bonusScore;
   public short timeLimit;
   public int[] enemyIds;
   public byte subStage;
   public short startX;
   public boolean unlocked;
   public byte mode;
   public int reward;
   public int[] itemIds;
   public boolean[] doorFlags;
   public boolean[][] hiddenCells;
   public int stepCount;
   public int[] rareIds;
   public boolean[] clearedFlags;
   public boolean boss;
   public boolean bossDefeated;

   public LevelConfig(byte levelNumber, byte zoneNumber, byte columns, byte rows, byte stageNumber, byte[] tiles, short width, short height, short[][] spawnPoints, boolean[] solidFlags, int[][] triggers, String title, int reward, boolean[] doorFlags, boolean[] clearedFlags, int[] itemIds, int stepCount, byte difficulty, short timeLimit, short bonusScore, int[] enemyIds, boolean boss, boolean bossDefeated, int[] rareIds, boolean[][] hiddenCells) {
      // Numbers arrive 1-based and are stored 0-based, so level 1 becomes levelIndex 0. A number
      // of 0 would wrap to -1 after the byte cast.
      this.levelIndex = (byte)(levelNumber - 1);
      this.zoneIndex = (byte)(zoneNumber - 1);
      this.columns = columns;
      this.rows = rows;
      this.stageIndex = (byte)(stageNumber - 1);
      this.tiles = tiles;
      this.width = width;
      this.height = height;
      this.triggers = triggers;
      this.title = title;
      this.reward = reward;
      this.doorFlags = doorFlags;
      this.clearedFlags = clearedFlags;
      this.itemIds = itemIds;
      this.stepCount = stepCount;
      this.spawnPoints = spawnPoints;
      this.solidFlags = solidFlags;
      this.difficulty = difficulty;
      this.bonusScore = bonusScore;
      this.timeLimit = timeLimit;
      this.enemyIds = enemyIds;
      this.boss = boss;
      this.bossDefeated = bossDefeated;
      this.rareIds = rareIds;
      this.hiddenCells = hiddenCells;
   }

   /**
    * The short form sets only stage, sub-stage, height, start x, mode and the unlocked flag.
    */
   public LevelConfig(byte stageNumber, byte subStageNumber, short height, short startX, boolean unlocked, byte mode) {
      this.stageIndex = (byte)(stageNumber - 1);
      this.subStage = (byte)(subStageNumber - 1);
      this.height = height;
      this.startX = startX;
      this.mode = mode;
      this.unlocked = unlocked;
   }
}
