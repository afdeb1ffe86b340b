/*
 * Reads framed packets from the stream on its own thread, which the constructor starts, and queues
 * each one on ServerConnection. The loop stops when the app stops running, when stop is called, or
 * on an exception. An exception while still running closes the listener with true. The input is
 * closed when the loop ends, and bytesRead adds up the frame lengths.
 */
package unnamed;

import cn.alrinex.pgup.client.PGUPMidlet;

import java.io.DataInputStream;
import java.io.IOException;

public final class Metrics implements Runnable {
   private DataInputStream input;
   private short packetId = 0;
   private int packetLength = 0;
   private boolean running = true;
   private boolean hasExtra = false;
   private ServerConnection listener = null;
   public static int bytesRead = 0;
   private final short[] knownIds = new short[0];

   public Metrics(DataInputStream input, ServerConnection listener) {
      this.input = input;
      this.listener = listener;
      (new Thread(this)).start();
   }

   public final void run() {
      try {
         // each packet: unsigned length, id, then the payload (length includes the header)
         while(PGUPMidlet.isRuning && this.running && this.input != null && (this.packetLength = this.input.readShort()) != -1) {
            // readShort sign-extends, so the mask restores the unsigned length: 0x8000 becomes
            // 32768 instead of -32768.
            this.packetLength &= 0xffff;
            this.packetId = this.input.readShort();
            this.hasExtra = true;
            byte[] payload = null;

            for(int i = 0; i < this.knownIds.length; ++i) {
               if(this.packetId == this.knownIds[i]) {
                  this.hasExtra = this.input.readByte() == 1;
                  payload = new byte[this.packetLength - 5];
                  break;
               }
            }

            if(payload == null) {
               // The payload is the length minus the 4 header bytes; a length of 16 gives 12
               // payload bytes.
               payload = new byte[this.packetLength - 4];
            }

            this.input.readFully(payload);
            ServerConnection.queue(new NetPacket(this.packetId, payload));
            bytesRead += this.packetLength;
            Thread.sleep(5L);
         }
      } catch (Exception e) {
         if(PGUPMidlet.isRuning && this.running) {
            this.listener.close(true);
         }
      }

      try {
         this.input.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * The flag is checked only between packets, so a read that is already blocking continues.
    */
   public final void stop() {
      this.running = false;
   }
}
