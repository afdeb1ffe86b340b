package unnamed;

public final class PngWrapper {
   private static byte[] pngSignature = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
   private static byte[] pngTrailer = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
   /**
    * Changes the input array in place before copying it. Example: for length 10, half is 5, so
    * bytes 0, 2 and 4 swap with bytes 9, 7 and 5.
    */
   public static byte[] wrapPng(byte[] data) {
      int half = data.length / 2;

      // Swaps every other byte of the first half with its mirror in the second half
      for(int i = 0; i < half; i += 2) {
         if (i < half) {
            byte tmp = data[data.length - 1 - i];
            data[data.length - 1 - i] = data[i];
            data[i] = tmp;
         }
      }

      // Prepends the PNG signature and appends the IEND chunk
      byte[] png = new byte[data.length + 8 + 12];
      System.arraycopy(pngSignature, 0, png, 0, pngSignature.length);
      System.arraycopy(data, 0, png, pngSignature.length, data.length);
      System.arraycopy(pngTrailer, 0, png, png.length - pngTrailer.length, pngTrailer.length);
      return png;
   }
}
