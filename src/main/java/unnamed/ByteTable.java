/*
 * Loads a binary resource into a table of fixed-size byte entries keyed by short. The header byte
 * maxLevel sets levelCount to maxLevel+1 and each entry's length to maxLevel*maxLevel/8 bytes; for
 * example, 10 gives 12 bytes. A short count then says how many key/entry pairs follow.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class ByteTable {
   private Hashtable entries = new Hashtable();
   int levelCount;

   public ByteTable(String path) {
      this.load(path);
   }

   private void load(String path) {
      InputStream resource = this.getClass().getResourceAsStream(path);

      try {
         byte[] content = new byte[resource.available()];
         resource.read(content);
         ByteArrayInputStream byteStream = new ByteArrayInputStream(content);
         DataInputStream data = new DataInputStream(byteStream);
         byte maxLevel = data.readByte();
         this.levelCount = (byte)(maxLevel + 1);
         int entrySize = maxLevel * maxLevel / 8;
         short count = data.readShort();

         for(int i = 0; i < count; ++i) {
            Short key = new Short(data.readShort());
            byte[] entry = new byte[entrySize];
            data.read(entry);
            // A repeated key replaces the earlier entry.
            this.entries.put(key, entry);
         }

         data.close();
         resource.close();
         byteStream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }
}
