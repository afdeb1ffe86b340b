package unnamed;

/**
 * One map as the server sends it, piece by piece (GameController.onPacket parses the header and
 * tiles itself and hands the rest here). Tiles are 16 px; tileIds and tileData are [row][col].
 */
public final class MapData {
   // The pieces are asked for one at a time, in this order; each request is the piece's opcode
   // with `s16 mapId`, and each reply ends with the same map id.
   private static final short[] PIECES = {10042, 10040, 10044, 10045, 10046, 10048, 10053, 10140, 10201};

   /**
    * Set by loadMap; every piece request carries it.
    */
   public short mapId;
   public String mapName;
   public byte width;
   public byte height;
   public short widthPx;
   public short heightPx;
   // bit 7 blocked, bit 3 two layers, bits 4-6 / 0-2 frame of layer 0 / other layers
   public byte[][] tileIds;
   // per tile the indexes into imageNames, one per layer
   public byte[][][] tileData;
   public ObjectList imageNames = new ObjectList();
   public MapCell[] layerBack;
   public MapCell[] layerMid;
   public MapCell[] layerFront;
   public MapCell[] layerTop;
   // every scene-image cell of the back, mid and front layers
   public ObjectList layerCells = new ObjectList();
   // back-layer cells that the tile buffer cannot hold (rotated types 4-7)
   public ObjectList solidCells = new ObjectList();
   public ObjectList extraCells = new ObjectList();
   // minimap PNG
   public byte[] exitIndexes;
   // exits: type sent with 10202, name, tile column and row
   public byte[] outputTypes;
   public String[] outputNames;
   public byte[] outputFlags;
   public byte[] outputLevels;
   public RichTextLayout[] outputLinks;
   // monster points: name, tile column and row
   public String[] exitNames = new String[0];
   public byte[] exitTypes = new byte[0];
   public byte[] exitFlags = new byte[0];
   public int loadState;
   public MapListener mapListener;

   public final void loadMap(int mapId) {
      // The id is cut to 16 bits, as sent on the wire.
      this.mapId = (short) mapId;
      // Restarting at 0 makes the first request the first entry of PIECES.
      this.loadState = 0;
      this.requestMap();
   }

   public final void requestMap() {
      // A state outside the PIECES range sends nothing, so a finished or negative state is a
      // no-op.
      if (this.loadState >= 0 && this.loadState < PIECES.length) {
         NetPacket packet = new NetPacket(PIECES[this.loadState]);
         packet.writeShort(this.mapId);
         Network.sendMessage(packet);
      }
   }

   /**
    * data holds count big-endian s16 image ids; each becomes the key "map/imgs/<id>".
    */
   public final void loadImages(byte[] data, int count) {
      for (int i = 0; i < count; i++) {
         // Big-endian, e.g. bytes 0x01 0x2C give 300 and "map/imgs/300"; 0xFF 0xFE give -2. data
         // must hold count * 2 bytes.
         short id = (short) (((data[i * 2] & 0xff) << 8) + (data[i * 2 + 1] & 0xff));
         // Appends to whatever imageNames already holds.
         this.imageNames.add("map/imgs/" + id);
      }
      if (this.mapListener != null) {
         // Event 100 fires once, after all ids are added, with no widget.
         this.mapListener.onEvent(100, null);
      }
   }

   /**
    * `s16 n`, then n x { `s16 id` (bits 13-15 transform, bits 0-12 asset), `s16 x`, `s16 y` } in
    * pixels. Scene cells (sceneImages) are kept in layerCells; back-layer cells of transform 4-7 also
    * go to solid.
    */
   public final MapCell[] readLayerPacket(NetPacket packet, boolean sceneImages, ObjectList solid, byte layer) {
      // A negative count makes the array allocation throw.
      short count = packet.readShort();
      MapCell[] cells = new MapCell[count];
      for (int i = 0; i < count; i++) {
         short id = packet.readShort();
         short x = packet.readShort();
         short y = packet.readShort();
         MapCell cell = new MapCell(x, y, id, layer);
         if (sceneImages) {
            // frameIndex is the cell's index in layerCells across all layers, so the reading order
            // of layers sets it.
            cell.frameIndex = this.layerCells.size();
            this.layerCells.add(cell);
            // Only scene cells of layer 0 with a tile type above 3 are added, and only when solid
            // is given.
            if (solid != null && layer == 0 && SceneMap.getTileType(id) > 3) {
               solid.add(cell);
            }
         }
         cells[i] = cell;
      }
      return cells;
   }

   /**
    * `s8 n`, n x { `s8 type`, `str name`, `s8 tx`, `s8 ty` } exits, then `s8 m`, m x { `str name`,
    * `s8 tx`, `s8 ty` } monster points.
    */
   public final void readOutputs(NetPacket packet) {
      // A signed byte, so at most 127 exits; a negative count throws.
      byte count = packet.readByte();
      this.outputTypes = new byte[count];
      this.outputNames = new String[count];
      this.outputFlags = new byte[count];
      this.outputLevels = new byte[count];
      this.outputLinks = new RichTextLayout[count];
      for (int i = 0; i < count; i++) {
         this.outputTypes[i] = packet.readByte();
         this.outputNames[i] = packet.readString();
         this.outputFlags[i] = packet.readByte();
         this.outputLevels[i] = packet.readByte();
         // The link layout is built from the exit name as sent.
         this.outputLinks[i] = RichTextLayout.create(this.outputNames[i]);
      }
      // A second count follows the exits in the same packet; both lists must be read in this
      // order.
      byte points = packet.readByte();
      this.exitNames = new String[points];
      this.exitTypes = new byte[points];
      this.exitFlags = new byte[points];
      for (int i = 0; i < points; i++) {
         this.exitNames[i] = packet.readString();
         this.exitTypes[i] = packet.readByte();
         this.exitFlags[i] = packet.readByte();
      }
   }
}
