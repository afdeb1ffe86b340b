/*
 * Sends queued byte arrays over a stream on its own thread, which the constructor starts. enqueue
 * appends to the end of a Vector and run takes from the front, so packets go out in the order they
 * were queued. An idle queue is polled every 50 ms. The loop ends when stop clears running or the
 * midlet's running flag drops, and then the stream is closed.
 */
package unnamed;

import cn.alrinex.pgup.client.PGUPMidlet;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PacketWriter implements Runnable {
   private DataOutputStream out = null;
   private Vector pending = new Vector();
   private boolean running = true;
   /**
    * Shared by all writers, and counted only after a write and flush succeed.
    */
   public static int bytesSent = 0;

   public PacketWriter(DataOutputStream out) {
      this.out = out;
      (new Thread(this)).start();
   }

   public final void enqueue(byte[] data) {
      this.pending.addElement(data);
   }

   public final void run() {
      while(PGUPMidlet.isRuning && this.running) {
         if(this.pending.size() > 0) {
            byte[] data = (byte[])this.pending.elementAt(0);
            this.pending.removeElementAt(0);

            try {
               this.out.write(data);
               this.out.flush();
               bytesSent += data.length;
            } catch (Exception e) {
               // A failed write is logged and that packet is dropped; the loop carries on with the
               // next one.
               e.printStackTrace();
            }
         } else {
            try {
               Thread.sleep(50L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }

      try {
         // Packets still queued when the loop ends are not sent.
         this.out.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void stop() {
      try {
         this.running = false;
      } catch (Exception e) {
         ;
      }

   }
}
