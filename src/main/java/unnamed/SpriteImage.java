/*
 * Loads, caches and draws images: named images come from packed resource folders, icons from
 * numbered icon packs, and others from raw bytes or a generated translucent strip. Each packed
 * folder has an index file, read once into the static resourceCache, that maps an entry name to a
 * data file number and byte offset. The stored chunk data is wrapped back into a full PNG byte
 * stream before Image.createImage decodes it. Every loader looks its key up with find first and
 * registers results with put under a type code, so one key maps to one object. An image can be a
 * horizontal strip of equal frames whose width comes from the frame count given at load time.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteImage extends ResourceCache {

    /**
     * Six index buffers: slots 0, 1 and 2 hold icon packs 5, 6 and 9, and slots 3, 4 and 5 hold
     * the ui/, scene/ and imgs/ folders in pathPrefixes order. Each slot is read on first use and
     * then kept.
     */
    private static byte[][] resourceCache;
    private Image image;

    /**
     * Full image width divided by the frame count passed at load; for example, a 96-pixel strip
     * loaded with 4 frames gives 24.
     */
    private int frameWidth;
    private int frameHeight;

    /**
     * Raised by acquire, loadIconWithCount and createSemiTransparent, and capped at 1,000,000,000
     * so repeated increments cannot overflow.
     */
    public int refCount;
    public int type;
    private String name;

    /**
     * The first prefix found in the name wins, and its position here picks the cache slot, index +
     * 3.
     */
    private String[] pathPrefixes = { "ui/", "scene/", "imgs/" };

    private static byte[] pngSignature = {
        (byte)137, (byte)80, (byte)78, (byte)71, (byte)13, (byte)10, (byte)26, (byte)10
    };

    /**
     * Appended after the last copied chunk to close each rebuilt image.
     */
    private static byte[] pngEndChunk = {
        0, 0, 0, 0, (byte)73, (byte)69, (byte)78, (byte)68, (byte)-82, (byte)66, (byte)96, (byte)-126
    };

    /**
     * Written right after bit depth and color type; the packed data stores no bytes for this part
     * of the header.
     */
    private static byte[] pngPadding = { 0, 0, 0 };

    static {
        SpriteImage.resourceCache = new byte[6][];
    }

    /**
     * Returns the cached object for name, or builds one and registers it with put. If the prefix
     * is missing, the data file is absent or an IOException occurs, the object is still
     * registered, with a null image, so its drawing calls do nothing.
     */
    private static SpriteImage loadFromResource(final String name, final byte type, final int frameCount) {
        SpriteImage spriteImage;
        if ((spriteImage = (SpriteImage)find(name)) == null) {
            spriteImage = new SpriteImage();
            loading: {
                try {
                    if (spriteImage.image == null) {
                        byte[] packIndex = null;
                        String folder = "/";
                        String entryName = "";
                        for (int i = 0; i < spriteImage.pathPrefixes.length; ++i) {
                            final int prefixPos;
                            // Example: "ui/btn/ok" matches "ui/" at 0, so folder becomes "/ui/",
                            // the index is "/ui/image.h" in slot 3 and the entry looked up is
                            // "btn/ok". Because indexOf searches the whole name, any text before
                            // the prefix also becomes part of the folder.
                            if ((prefixPos = name.indexOf(spriteImage.pathPrefixes[i])) != -1) {
                                folder = new StringBuffer().append(folder).append(name.substring(0, prefixPos + spriteImage.pathPrefixes[i].length())).toString();
                                if (SpriteImage.resourceCache[i + 3] == null) {
                                    SpriteImage.resourceCache[i + 3] = GraphicsUtil.readResource(spriteImage, new StringBuffer().append(folder).append("image").append(".h").toString(), SpriteImage.resourceCache[i + 3]);
                                }
                                entryName = name.substring(prefixPos + spriteImage.pathPrefixes[i].length(), name.length());
                                packIndex = SpriteImage.resourceCache[i + 3];
                                break;
                            }
                        }
                        // A name containing none of the three prefixes gets no image.
                        if (packIndex == null) {
                            break loading;
                        }
                        // index entries: name, pack file number, offset in that file
                        byte fileIndex = -1;
                        int dataOffset = 0;
                        int offset = 0;
                        // Linear scan. Each entry is a 2-byte big-endian name length, the UTF-8
                        // name, one byte for the data file number and a 4-byte big-endian offset,
                        // and the first exact match wins.
                        while (offset < packIndex.length) {
                            final String entry = readUtfString(packIndex, offset);
                            offset += entry.length() + 2;
                            final byte entryFile = packIndex[offset++];
                            final int entryOffset = readBigEndianInt(packIndex, offset);
                            offset += 4;
                            if (entry.equals(entryName)) {
                                fileIndex = entryFile;
                                dataOffset = entryOffset;
                                break;
                            }
                        }
                        // -1 means no entry matched, which leaves the image null.
                        if (fileIndex != -1) {
                            final InputStream resourceAsStream;
                            // The data file is the folder plus the file number, e.g. "/ui/2.i";
                            // many entries share one file at different offsets.
                            if ((resourceAsStream = spriteImage.getClass().getResourceAsStream(new StringBuffer().append(folder).append(fileIndex).append(".i").toString())) == null) {
                                break loading;
                            }
                            // rebuild a complete PNG from the stripped chunk data
                            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
                            if (dataOffset > 0) {
                                dataInputStream.skipBytes(dataOffset);
                            }
                            dataOutputStream.write(SpriteImage.pngSignature);
                            dataOutputStream.writeInt(13);
                            dataOutputStream.writeInt(1229472850);
                            // The packed entry begins with width and height as ints and bit depth
                            // and color type as bytes, then one int that is copied unchanged after
                            // the padding.
                            final int width = dataInputStream.readInt();
                            final int height = dataInputStream.readInt();
                            final byte bitDepth = dataInputStream.readByte();
                            final byte colorType = dataInputStream.readByte();
                            dataOutputStream.writeInt(width);
                            dataOutputStream.writeInt(height);
                            dataOutputStream.writeByte(bitDepth);
                            dataOutputStream.writeByte(colorType);
                            dataOutputStream.write(SpriteImage.pngPadding);
                            dataOutputStream.writeInt(dataInputStream.readInt());
                            String chunkType;
                            // The packed form stores each chunk's type before its length, and the
                            // output writes the length first. For any type other than PLTE, tRNS
                            // or IDAT only the four type bytes are consumed, so no other chunk
                            // with a body may come before IEND.
                            do {
                                final byte[] chunkTypeBytes = { dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte() };
                                chunkType = new String(chunkTypeBytes, "UTF-8");
                                if (chunkType.equals("PLTE") || chunkType.equals("tRNS") || chunkType.equals("IDAT")) {
                                    final int chunkLength;
                                    dataOutputStream.writeInt(chunkLength = dataInputStream.readInt());
                                    dataOutputStream.write(chunkTypeBytes);
                                    final byte[] chunkData = new byte[chunkLength];
                                    dataInputStream.readFully(chunkData);
                                    dataOutputStream.write(chunkData);
                                    dataOutputStream.writeInt(dataInputStream.readInt());
                                }
                            } while (!chunkType.equals("IEND"));
                            // The IEND read from the input is not copied; the fixed closing bytes
                            // are written in its place.
                            dataOutputStream.write(SpriteImage.pngEndChunk, 0, SpriteImage.pngEndChunk.length);
                            final byte[] byteArray = byteArrayOutputStream.toByteArray();
                            spriteImage.image = Image.createImage(byteArray, 0, byteArray.length);
                            byteArrayOutputStream.close();
                            dataOutputStream.close();
                            dataInputStream.close();
                            resourceAsStream.close();
                        }
                    }
                    // Reached only when no break or exception occurred, including when the index
                    // had no match; in that case the image stays null and frame sizes stay 0.
                    spriteImage.name = name;
                    if (spriteImage.image != null) {
                        spriteImage.frameWidth = spriteImage.image.getWidth() / frameCount;
                        spriteImage.frameHeight = spriteImage.image.getHeight();
                    }
                }
                catch (IOException ex) {
                    // Prints a fixed message with the name, then the stack trace; put below still
                    // registers the object.
                    System.out.println(new StringBuffer().append("\u56fe\u7247\u751f\u6210\u5931\u8d25\uff01\uff01\uff01\uff01\uff01").append(name).toString());
                    ex.printStackTrace();
                }
            }
            put(name, spriteImage, type);
        }
        return spriteImage;
    }

    /**
     * Loads with type 0 and a single frame and counts one more holder; release(name) passes the
     * same type 0.
     */
    public static SpriteImage acquire(final String name) {
        final SpriteImage loadFromResource;
        if ((loadFromResource = loadFromResource(name, (byte)0, 1)) != null) {
            ++loadFromResource.refCount;
            if (loadFromResource.refCount >= 1000000000) {
                loadFromResource.refCount = 1000000000;
            }
        }
        return loadFromResource;
    }

    /**
     * Type 2, single frame, no reference count change.
     */
    public static SpriteImage loadBuffered(final String name) {
        return loadFromResource(name, (byte)2, 1);
    }

    /**
     * Type 3, single frame, no reference count change.
     */
    public static SpriteImage loadTransient(final String name) {
        return loadFromResource(name, (byte)3, 1);
    }

    /**
     * Type 1 image decoded from caller-supplied bytes.
     */
    public static SpriteImage createImage(final String name, final byte[] data) {
        return createImageFromBytes(name, (byte)1, data);
    }

    public static SpriteImage createBufferedImage(final String name, final byte[] data) {
        return createImageFromBytes(name, (byte)2, data);
    }

    public static SpriteImage createTransientImage(final String name, final byte[] data) {
        return createImageFromBytes(name, (byte)3, data);
    }

    /**
     * Unlike the resource loaders, a cached object is reused but its image is always replaced by
     * decoding data. The frame size is the whole image, with no frame split.
     */
    private static SpriteImage createImageFromBytes(final String name, final byte type, final byte[] data) {
        SpriteImage spriteImage;
        if ((spriteImage = (SpriteImage)find(name)) == null) {
            spriteImage = new SpriteImage();
        }
        spriteImage.image = Image.createImage(data, 0, data.length);
        spriteImage.name = name;
        if (spriteImage.image != null) {
            spriteImage.frameWidth = spriteImage.image.getWidth();
            spriteImage.frameHeight = spriteImage.image.getHeight();
        }
        put(name, spriteImage, type);
        return spriteImage;
    }

    /**
     * The key is "semi" plus level plus color; for example, level 5 with color 0 gives "semi50". A
     * 240 by 10 strip is built on a miss, and the count is raised only when the cached object's
     * type field is 0.
     */
    public static SpriteImage createSemiTransparent(final int level, final int color) {
        SpriteImage spriteImage;
        if ((spriteImage = (SpriteImage)find(new StringBuffer().append("semi").append(level).append(color).toString())) == null) {
            (spriteImage = new SpriteImage()).createSemiImage(240, 10, level, color);
            put(new StringBuffer().append("semi").append(level).append(color).toString(), spriteImage, (byte)0);
        }
        if (spriteImage != null && spriteImage.type == 0) {
            ++spriteImage.refCount;
            if (spriteImage.refCount >= 1000000000) {
                spriteImage.refCount = 1000000000;
            }
        }
        return spriteImage;
    }

    public static void release(final String name) {
        release(name, (byte)0);
    }

    public final String getName() {
        return this.name;
    }

    /**
     * A frame number past the last whole frame falls back to frame 0. For example, a 96-wide image
     * with 24-wide frames has 4 frames, so frame 5 draws frame 0; the source x is frameIndex *
     * frameWidth, drawn with anchor 20, Graphics.TOP | Graphics.LEFT.
     */
    public final void drawFrame(final Graphics graphics, final int frame, final int x, final int y, final int transform) {
        if (this.image == null) {
            return;
        }
        int frameIndex = frame;
        if (frame >= this.image.getWidth() / this.frameWidth) {
            frameIndex = 0;
        }
        GraphicsUtil.drawImageRegion(graphics, this.image, frameIndex * this.frameWidth, 0, this.frameWidth, this.frameHeight, transform, x, y, 20);
    }

    /**
     * Same frame selection as drawFrame, with a caller-given anchor.
     */
    public final void drawFrameAlpha(final Graphics graphics, final int frame, final int x, final int y, final int anchor, final int transform) {
        if (this.image == null) {return;}
        int frameIndex = frame;
        if (frame >= this.image.getWidth() / this.frameWidth) {
            frameIndex = 0;
        }
        GraphicsUtil.drawImageRegion(graphics, this.image, frameIndex * this.frameWidth, 0, this.frameWidth, this.frameHeight, transform, x, y, anchor);
    }

    /**
     * Draws any source rectangle, independent of the frame size.
     */
    public final void drawRegion(final Graphics graphics, final int srcX, final int srcY, final int width, final int height, final int x, final int y, final int anchor, final int transform) {
        if (this.image == null) {
            return;
        }
        GraphicsUtil.drawImageRegion(graphics, this.image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    public final void draw(final Graphics graphics, final int x, final int y) {
        if (this.image == null) {
            return;
        }
        GraphicsUtil.drawImage(graphics, this.image, x, y, 0);
    }

    public final void drawWithAlpha(final Graphics graphics, final int x, final int y, final int anchor) {
        if (this.image == null) {
            return;
        }
        GraphicsUtil.drawImage(graphics, this.image, x, y, anchor);
    }

    /**
     * Stacks tiles of frameHeight, each read from (0, 0), downward from y. Example with
     * frameHeight 10 and height 25: tiles go at y and y+10, then the check on the last pass moves
     * i to 2 and draws a full third tile at y+20. With height 20 the check finds no remainder and
     * the loop ends after two tiles.
     */
    public final void drawTiled(final Graphics graphics, final int srcX, final int srcY, final int width, final int height, final int x, final int y) {
        if (this.image == null) {
            return;
        }
        for (int i = 0; i < height / this.frameHeight; ++i) {
            this.drawRegion(graphics, 0, 0, width, this.frameHeight, x, y + i * this.frameHeight, 20, 0);
            // after the last full tile, one more tile covers the remainder
            if (i >= height / this.frameHeight - 1 && height - (i = i + 1) * this.frameHeight > 0) {
                this.drawRegion(graphics, 0, 0, width, this.frameHeight, x, y + i * this.frameHeight, 20, 0);
            }
        }
        // When height is below one tile the loop draws nothing, so a single tile cut to height is
        // drawn here; height 0 or less draws nothing.
        if (height > 0 && height < this.frameHeight) {
            this.drawRegion(graphics, 0, 0, width, height, x, y, 20, 0);
        }
    }

    public final int getFrameWidth() {
        return this.frameWidth;
    }

    public final int getFrameHeight() {
        return this.frameHeight;
    }

    /**
     * Builds a 2400-pixel, 240 by 10 strip of one color. Level is clamped to 0..10 and sets alpha
     * to level*255/10; for example, level 5 gives 127, so mask is 0x7FFFFFFF. Color -1 keeps
     * white, while color 0x000000 makes each pixel 0x7F000000.
     */
    private Image createSemiImage(final int width, final int height, int level, final int color) {
        if (level < 0) {
            level = 0;
        }
        else if (level > 10) {
            level = 10;
        }
        this.name = new StringBuffer().append("semi").append(level).append(color).toString();
        final int[] pixels = new int[2400];
        // level 0..10 maps to the alpha channel
        int mask = level * 255 / 10 << 24 | 0xFFFFFF;
        if (color != -1) {
            mask &= 0xFF000000 | color;
        }
        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = -1;
            pixels[i] &= mask;
        }
        // processAlpha true makes createRGBImage keep the computed alpha bits.
        this.image = Image.createRGBImage(pixels, 240, 10, true);
        this.frameWidth = 240;
        this.frameHeight = 10;
        return this.image;
    }

    /**
     * Looks an icon up under the decimal text of its id. A cached entry is returned as is only
     * when its type field matches. Otherwise the cached object skips loading, because only a fresh
     * object loads, and is registered again under the new type and frame count.
     */
    private static SpriteImage loadIcon(final int id, final byte type, final int frameCount) {
        final String iconName = new StringBuffer().append("").append(id / 10).toString();
        final String key;
        SpriteImage spriteImage;
        if ((spriteImage = (SpriteImage)find(key = new StringBuffer().append("").append(id).toString())) != null && spriteImage.type == type) {
            return spriteImage;
        }
        try {
            boolean fromPack = false;
            if (spriteImage == null) {
                spriteImage = new SpriteImage();
                // The last digit picks the pack, and every id except 85 takes the pack path; for
                // example, id 126 uses pack 6 and looks for entry "p12" in "/icon/p6/image.h".
                if (id % 10 != 5 && id % 10 != 9) {
                    fromPack = true;
                }
                else if (id == 85) {
                    // drawn shadow ellipse instead of a packed icon
                    final Image image = Image.createImage(20, 11);
                    final Graphics graphics = image.getGraphics();
                    // Fills a 20 by 11 ellipse, then passes the image through
                    // GraphicsUtil.clearColorBits with getAlphaBits(120, 0, 0, 0).
                    graphics.setColor(1145324612);
                    graphics.fillArc(0, 0, 20, 11, 0, 360);
                    spriteImage.image = GraphicsUtil.clearColorBits(image, GraphicsUtil.getAlphaBits(120, 0, 0, 0));
                }
                else {
                    fromPack = true;
                }
                if (fromPack && spriteImage.image == null) {
                    final int packId = id % 10;
                    final String indexPath = new StringBuffer().append("/icon/p").append(packId).append("/").append("image").append(".h").toString();
                    byte[] packIndex = null;
                    // Only packs 5, 6 and 9 have index slots, 0, 1 and 2. Any other last digit
                    // leaves packIndex null, and the id is then sent with Network.sendShorts
                    // instead.
                    if (packId == 5) {
                        if (SpriteImage.resourceCache[0] == null) {
                            SpriteImage.resourceCache[0] = GraphicsUtil.readResource(spriteImage, indexPath, SpriteImage.resourceCache[0]);
                        }
                        packIndex = SpriteImage.resourceCache[0];
                    }
                    else if (packId == 6) {
                        if (SpriteImage.resourceCache[1] == null) {
                            SpriteImage.resourceCache[1] = GraphicsUtil.readResource(spriteImage, indexPath, SpriteImage.resourceCache[1]);
                        }
                        packIndex = SpriteImage.resourceCache[1];
                    }
                    else if (packId == 9) {
                        if (SpriteImage.resourceCache[2] == null) {
                            SpriteImage.resourceCache[2] = GraphicsUtil.readResource(spriteImage, indexPath, SpriteImage.resourceCache[2]);
                        }
                        packIndex = SpriteImage.resourceCache[2];
                    }
                    if (packIndex != null) {
                        byte fileIndex = -1;
                        int dataOffset = 0;
                        int offset = 0;
                        while (offset < packIndex.length) {
                            final String entry = readUtfString(packIndex, offset);
                            offset += entry.length() + 2;
                            final byte entryFile = packIndex[offset++];
                            final int entryOffset = readBigEndianInt(packIndex, offset);
                            offset += 4;
                            // Entry names are "p" plus id / 10, so ids differing only in their
                            // last digit use the same name in different packs.
                            if (entry.equals(new StringBuffer().append("p").append(iconName).toString())) {
                                fileIndex = entryFile;
                                dataOffset = entryOffset;
                                break;
                            }
                        }
                        if (fileIndex != -1) {
                            final InputStream resourceAsStream;
                            if ((resourceAsStream = spriteImage.getClass().getResourceAsStream(new StringBuffer().append("/icon/p").append(packId).append("/").append(fileIndex).append(".i").toString())) == null) {
                                // A missing data file returns the new object with no registration,
                                // no name and a null image.
                                return spriteImage;
                            }
                            // rebuild a complete PNG from the stripped chunk data
                            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
                            if (dataOffset > 0) {
                                dataInputStream.skipBytes(dataOffset);
                            }
                            // Same rebuild as in loadFromResource: the packed width, height, bit
                            // depth, color type and one int form the header, then PLTE, tRNS and
                            // IDAT chunks are copied until IEND.
                            dataOutputStream.write(SpriteImage.pngSignature);
                            dataOutputStream.writeInt(13);
                            dataOutputStream.writeInt(1229472850);
                            final int width = dataInputStream.readInt();
                            final int height = dataInputStream.readInt();
                            final byte bitDepth = dataInputStream.readByte();
                            final byte colorType = dataInputStream.readByte();
                            dataOutputStream.writeInt(width);
                            dataOutputStream.writeInt(height);
                            dataOutputStream.writeByte(bitDepth);
                            dataOutputStream.writeByte(colorType);
                            dataOutputStream.write(SpriteImage.pngPadding);
                            dataOutputStream.writeInt(dataInputStream.readInt());
                            String chunkType;
                            do {
                                final byte[] chunkTypeBytes = { dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte() };
                                chunkType = new String(chunkTypeBytes, "UTF-8");
                                if (chunkType.equals("PLTE") || chunkType.equals("tRNS") || chunkType.equals("IDAT")) {
                                    final int chunkLength;
                                    dataOutputStream.writeInt(chunkLength = dataInputStream.readInt());
                                    dataOutputStream.write(chunkTypeBytes);
                                    final byte[] chunkData = new byte[chunkLength];
                                    dataInputStream.readFully(chunkData);
                                    dataOutputStream.write(chunkData);
                                    dataOutputStream.writeInt(dataInputStream.readInt());
                                }
                            } while (!chunkType.equals("IEND"));
                            dataOutputStream.write(SpriteImage.pngEndChunk, 0, SpriteImage.pngEndChunk.length);
                            final byte[] byteArray = byteArrayOutputStream.toByteArray();
                            spriteImage.image = Image.createImage(byteArray, 0, byteArray.length);
                            byteArrayOutputStream.close();
                            dataOutputStream.close();
                            dataInputStream.close();
                            resourceAsStream.close();
                        }
                        else {
                            // No index entry matched, so the id is sent with Network.sendShorts
                            // and the object is registered with a null image.
                            Network.sendShorts(new short[] { (short)id });
                        }
                    }
                    else {
                        Network.sendShorts(new short[] { (short)id });
                    }
                }
            }
            if (spriteImage != null) {
                put(key, spriteImage, type);
            }
            spriteImage.name = key;
            if (spriteImage.image != null) {
                // Frame width is the full width divided by frameCount, recomputed even for a
                // reused cached object.
                spriteImage.frameWidth = spriteImage.image.getWidth() / frameCount;
                spriteImage.frameHeight = spriteImage.image.getHeight();
            }
            return spriteImage;
        }
        catch (IOException ex) {
            // On IOException the object is returned as it stands, possibly unregistered and
            // unnamed.
            return spriteImage;
        }
    }

    public static SpriteImage loadIconDefault(final int id) {
        return loadIconWithCount(id, 1);
    }

    /**
     * Type 0 with reference counting, capped like acquire.
     */
    public static SpriteImage loadIconWithCount(final int id, final int frameCount) {
        final SpriteImage loadIcon;
        if ((loadIcon = loadIcon(id, (byte)0, frameCount)) != null) {
            ++loadIcon.refCount;
            if (loadIcon.refCount >= 1000000000) {
                loadIcon.refCount = 1000000000;
            }
        }
        return loadIcon;
    }

    /**
     * Type 1, single frame, no reference count change.
     */
    public static SpriteImage loadIconType(final int id) {
        return loadIcon(id, (byte)1, 1);
    }

    /**
     * Type 1 with a caller-given frame count.
     */
    public static SpriteImage loadIconSized(final int id, final int frameCount) {
        return loadIcon(id, (byte)1, frameCount);
    }

    /**
     * Type 4, single frame.
     */
    public static SpriteImage loadIconTransient(final int id) {
        return loadIcon(id, (byte)4, 1);
    }

    /**
     * Type 4 with a caller-given frame count.
     */
    public static SpriteImage loadIconTyped(final int id, final int frameCount) {
        return loadIcon(id, (byte)4, frameCount);
    }

    public final Image getImage() {
        return this.image;
    }

    /**
     * Combines four bytes, most significant first; for example, 00 00 01 02 gives 258.
     */
    private static int readBigEndianInt(final byte[] data, final int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
    }

    /**
     * Reads a 2-byte big-endian length, then that many bytes as UTF-8; the index scans advance by
     * the string's length plus 2.
     */
    private static String readUtfString(final byte[] data, final int offset) throws UnsupportedEncodingException {
        final int length;
        final byte[] bytes = new byte[(length = ((data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF)) & 0xFFFF)];
        System.arraycopy(data, offset + 2, bytes, 0, length);
        return new String(bytes, "UTF-8");
    }
}
