/*
 * Loads sprite animations from binary resources and draws or measures their frames. readImages
 * decodes source PNGs and their colour and alpha variants, then cuts them into slices. Each
 * slice's variants are stored in the shared imageCache under a new ImageKey, and that key is
 * appended to a per-set or shared index list. readFrameTable then reads the parts, which are lists
 * of positioned slices, and the sections, which are lists of frames that each point at one part.
 * Sets from getOrLoad draw through their own frameIndex by variant number, while the sets built by
 * loadDefault resolve slices through slotIndexE and the colour-byte overloads.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite animation data container.
 * Loads sprite images and frame definitions from .k files and
 * caches the image slices they use.
 */
public final class AnimationSet {

	/**
	 * Maps a tag string to its AnimationSet. Sets from loadDefault are filed under "0", "1" and so
	 * on.
	 */
	public static Hashtable animationCache = new Hashtable();
	/**
	 * Maps each ImageKey to its slice variants. A fresh key is made per slice, so there is one
	 * entry per slice.
	 */
	private static Hashtable imageCache = new Hashtable();
	/**
	 * Slot lists A to D collect, in load order, the keys of slices whose source id is 1001, 1008,
	 * 1002 or 1009. getImage indexes them by a colour byte. unload does not touch these lists.
	 */
	private static ObjectList slotIndexA = new ObjectList();
	private static ObjectList slotIndexB = new ObjectList();
	private static ObjectList slotIndexC = new ObjectList();
	private static ObjectList slotIndexD = new ObjectList();
	/**
	 * Holds the slice keys of the shared images from /r.k. getImage indexes this list by a cell's
	 * slice number.
	 */
	private static ObjectList slotIndexE = new ObjectList();
	/**
	 * Holds this set's slice keys in file order, so a cell's slice number is a position in this
	 * list.
	 */
	private ObjectList frameIndex = new ObjectList();

	// drawRegion transform to use for each transform when mirrored horizontally
	public static final byte[] mirrorMap = new byte[]
	{  2,3,0,1,5,4,7,6 };
	private SpriteFrame[] parts;
	private ItemRecord[][] frames;
	/**
	 * Running total of slice areas across all loads. It is only ever added to.
	 */
	private static int pixelTotal;
	

	// query the number of frames in a specific animation section
	public final int getFrameCount(int section) {
		// Returns 0 when no table is loaded or the section is out of range.
		return this.frames != null && section < this.frames.length && section >= 0 ? this.frames[section].length : 0;
	}
	
	// extract duration metadata for a specific animation frame
	public final int getFrameDuration(int section, int index) {
		// Only the section is range-checked, so the index must be a valid frame of that section.
		return this.frames != null && section < this.frames.length && section >= 0 ? this.frames[section][index].frameType : 0;
	}

	// fetch a shared slice image, picking the variant from the given colour bytes
	public static Image getImage(int index,byte[] color)
	{
		Image[] imgs;

		// The cell number indexes the shared /r.k keys. The key's count holds the source image id,
		// which the switch below tests.
		ImageKey image=(ImageKey) slotIndexE.get(index);
		if((imgs=(Image[])imageCache.get(image))==null)
			return null;
		byte imgIndex=0;
		// A null colour array skips the switch and uses variant 0 of the slice itself.
		if(color==null);
		else
		switch(image.count)
		{
			case 1001:
				// Here color[3] is a position among every 1001-sourced slice loaded so far, not
				// only this set's slices.
				imgs=(Image[]) imageCache.get(slotIndexA.get(color[3]));
				if(imgs.length>1)
					imgIndex=color[0];
				break;
			case 1002:
				imgs=(Image[]) imageCache.get(slotIndexC.get(color[2]));
				break;
			case 1004:
				if(imgs.length>1)
					imgIndex=color[0];
				break;
			case 1005:
				// Returning null hides this cell. Both draw and measure skip null images.
				if(color[0]!=0)
				return null;
				break;
			case 1007:
				if(color[0]!=2)
				return null;
				if(color[1]==1)
				imgIndex=1;
				break;
			case 1008:
				imgs=(Image[]) imageCache.get(slotIndexB.get(color[3]));
				if(imgs.length>1)
				{
					imgIndex=color[0];
				}
				break;
			case 1009:
				imgs=(Image[]) imageCache.get(slotIndexD.get(color[2]));
				break;
		}
		return imgs[imgIndex];
	}

	// fetch the decoded graphic for a specific frame sequence array element
	public final Image getFrameImage(int partIndex, byte frameIndex) {
		// bounds safety
		if(partIndex>=this.frameIndex.size()) return null;
		ImageKey imageKey = (ImageKey) this.frameIndex.get(partIndex);
		Image[] frames = (Image[]) imageCache.get(imageKey);
		
		if (frames == null) return null;
		// An out-of-range variant falls back to 0, e.g. variant 3 on a two-variant slice gives
		// frames[0].
		if(frameIndex>=frames.length) frameIndex=0;
		return frames[frameIndex];
	}
	
	// load images and frame tables from /ani/<path>.k
	private boolean loadAnimation(String path) throws IOException {
		InputStream inputStream;
		
		// A missing resource returns false without throwing, so getOrLoad caches an empty set.
		if ((inputStream = this.getClass().getResourceAsStream("/ani/" + path + ".k")) == null) return false;
			
		DataInputStream dataStream = new DataInputStream(inputStream);
		// The sections must come in this order: images, then one skipped byte, then the frame
		// table.
		this.readImages(dataStream, this.frameIndex);
		
		// unknown byte
		dataStream.readByte();
				
		this.readFrameTable(dataStream);
		
		inputStream.close();
		dataStream.close();
		
		return true;
	}

	private void readFrameTable(DataInputStream dataStream) throws IOException {
		// Each part is read as a byte cell count, then per cell: short slice index, short x, short
		// y, byte transform. Counts read as bytes are signed, so they must stay within 0 to 127.
		short partCount = dataStream.readShort();
		new StringBuffer().append("一共有几帧:  ").append(partCount).toString();
		this.parts = new SpriteFrame[partCount];
		for (int i = 0; i < partCount; ++i) {
			short cellCount = (short) dataStream.readByte();
			this.parts[i] = new SpriteFrame(this);
			this.parts[i].cells = new short[cellCount][4];
			for (int j = 0; j < cellCount; ++j) {
				this.parts[i].cells[j][0] = dataStream.readShort();
				this.parts[i].cells[j][1] = dataStream.readShort();
				this.parts[i].cells[j][2] = dataStream.readShort();
				this.parts[i].cells[j][3] = (short) dataStream.readByte();
			}
		}
		short sectionCount = (short) dataStream.readByte();
		this.frames = new ItemRecord[sectionCount][];
		for (int i = 0; i < sectionCount; ++i) {
			short frameCount = (short) dataStream.readByte();
			this.frames[i] = new ItemRecord[frameCount];
			for (int j = 0; j < frameCount; ++j) {
				this.frames[i][j] = new ItemRecord(this);
				// frameId selects a part, and frameType is what getFrameDuration returns.
				this.frames[i][j].frameId = dataStream.readShort();
				this.frames[i][j].frameType = dataStream.readByte();
			}
		}
	}

	private void readImages(final DataInputStream dataStream, final ObjectList list) throws IOException {
		// Each image record holds a short source PNG id, a short alpha-mask PNG id (-1 for none),
		// a byte variant count, that many short colour-map ids, and a byte alpha.
		final int imageCount = (dataStream.readByte());
		new StringBuffer().append("num:  ").append(imageCount).toString();
		final Image[][] images = new Image[imageCount][];
		final short[][] imageInfo = new short[imageCount][4];
		for (int i = 0; i < imageCount; ++i) {
			imageInfo[i][0] = dataStream.readShort();
			imageInfo[i][1] = dataStream.readShort();
			imageInfo[i][2] = dataStream.readByte();
			final short[] colorMapIds = new short[imageInfo[i][2]];
			for (int j = 0; j < imageInfo[i][2]; ++j) {
				colorMapIds[j] = dataStream.readShort();
				new StringBuffer().append(":::::").append(colorMapIds[j]).toString();
			}
			imageInfo[i][3] = dataStream.readByte();
			new StringBuffer().append(imageInfo[i][0]).append(":::::").append(imageInfo[i][1]).append(":::::").append(imageInfo[i][2]).append("旧透明度").append(imageInfo[i][3]).toString();
			// Makes the signed alpha byte unsigned, e.g. -1 becomes 255.
			imageInfo[i][3] &= 0xFF;
			new StringBuffer().append("新透明度").append(imageInfo[i][3]).toString();
			// With no colour maps the image still gets one slot for the plain PNG.
			images[i] = new Image[(imageInfo[i][2] == 0) ? 1 : imageInfo[i][2]];
			if (imageInfo[i][0] == 1006) {
				// Source id 1006 takes an icon image in place of a PNG and gets no recolouring or
				// mask.
				final SpriteImage icon = SpriteImage.loadIconTransient(85);
				images[i][0] = icon.getImage();
			}
			else {
				images[i][0] = GraphicsUtil.loadImage(new StringBuffer().append("/imgs/").append(imageInfo[i][0]).append(".png").toString());
				for (int k = 0; k < imageInfo[i][2]; ++k) {
					// Slot k becomes a recoloured copy of the base PNG. When map 0 is not -1, this
					// replaces the plain PNG in slot 0.
					if (colorMapIds[k] != -1) {
						images[i][k] = loadMaskedImage(new StringBuffer().append("/imgs/").append(colorMapIds[k]).append(".pmt").toString(), images[i][0], imageInfo[i][3]);
					}
				}
				if (imageInfo[i][1] > -1) {
					for (int l = 0; l < images[i].length; ++l) {
						// Applies the mask image to every variant, with the alpha read above. The
						// mask PNG is loaded again for each variant.
						images[i][l] = GraphicsUtil.applyAlphaMask(images[i][l], GraphicsUtil.loadImage(new StringBuffer().append("/imgs/").append(imageInfo[i][1]).append(".png").toString()), imageInfo[i][3]);
					}
				}
			}
		}
		final short sliceCount = (dataStream.readShort());
		new StringBuffer().append("切片个数:   ").append(sliceCount).toString();
		for (int n = 0; n < sliceCount; ++n) {
			// Each slice record holds a byte source-image index, then x, y, width and height as
			// unsigned bytes in the range 0 to 255.
			final short source = (short) dataStream.readByte();
			final short sliceX = (short)(dataStream.readByte() & 0xFF);
			final short sliceY = (short)(dataStream.readByte() & 0xFF);
			final short sliceWidth = (short)(dataStream.readByte() & 0xFF);
			final short sliceHeight = (short)(dataStream.readByte() & 0xFF);
			final ImageKey imageKey = new ImageKey(this);
			imageKey.count = imageInfo[source][0];
			list.add(imageKey);
			Image[] slices = new Image[(imageInfo[source][2] <= 0) ? 1 : imageInfo[source][2]];
			if (imageInfo[source][0] == 1006) {
				// For id 1006 the whole icon image is shared uncut as the slice.
				slices = images[source];
			}
			else {
				for (int m = 0; m < images[source].length; ++m) {
					// Cuts the same rectangle from every variant, so variant m of a slice always
					// comes from variant m of its source.
					slices[m] = Image.createImage(images[source][m], (int)sliceX, (int)sliceY, (int)sliceWidth, (int)sliceHeight, 0);
					slices[m] = GraphicsUtil.removeBackground(slices[m]);
					AnimationSet.pixelTotal += sliceWidth * sliceHeight;
				}
			}
			switch (imageInfo[source][0]) {
				case 1002:{
					slotIndexC.add(imageKey);
					break;
				}
				case 1008:{
					slotIndexB.add(imageKey);
					break;
				}
				case 1001:{
					slotIndexA.add(imageKey);
					break;
				}
				case 1009:{
					slotIndexD.add(imageKey);
					break;
				}
			}
			imageCache.put(imageKey, slices);
		}
		new StringBuffer().append("所有动画用到的小碎图总数---------------------->>>   ").append(AnimationSet.pixelTotal).append(", ").append((AnimationSet.pixelTotal << 2) / 1024).append("K,,  ").append(AnimationSet.imageCache.size()).toString();
	}
	
	// create a recoloured copy of an image using a colour map file
	private static Image loadMaskedImage(final String path, final Image image, final int n) throws IOException {
		final InputStream resourceAsStream;
		if ((resourceAsStream = new Object().getClass().getResourceAsStream(path)) == null) {
			return null;
		}
		final DataInputStream dataInputStream;
		// The colour-map file holds a byte pair count, then that many pairs of ints: a colour to
		// find and the colour that replaces it.
		final byte byte1 = (dataInputStream = new DataInputStream(resourceAsStream)).readByte();
		final int[][] array = new int[2][byte1];
		for (int i = 0; i < byte1; ++i) {
			array[0][i] = dataInputStream.readInt();
			array[1][i] = dataInputStream.readInt();
		}
		resourceAsStream.close();
		dataInputStream.close();
		return GraphicsUtil.replaceColors(image, array[0], array[1]);
	}
	
	// fetch an animation set by tag from the cache, loading it on first use
	public static AnimationSet getOrLoad(String tag) {
		AnimationSet data;
		if ((data = (AnimationSet) animationCache.get(tag)) == null)
		{
			data = new AnimationSet();
			try {
				// Only an exception triggers the fallback. Because it loads into the same
				// instance, keys read before a failure stay in frameIndex.
				data.loadAnimation(tag);
			}
			catch (Exception e) {
				try {
					data.loadAnimation(4002+"");
				}
				catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			// The set is cached even when loading failed, so later calls do not retry.
			animationCache.put(tag, data);
		}
		return data;
	}
	
	// release the cached images of the animation set with the given tag
	public static void release(String tag) {
		AnimationSet data;
		if ((data = (AnimationSet) animationCache.get(tag)) != null) {
			data.unload(tag);
		}
	}
	
	public final void unload(String key)
	{
		int size = this.frameIndex.size();
		for (int i = 0; i < size; ++i) {
			ImageKey keyImage = (ImageKey) this.frameIndex.get(i);
			// Drops this set's slices from the shared cache. The slot lists A to E still hold
			// their keys.
			imageCache.remove(keyImage);
		}
		this.frameIndex.clear();
		animationCache.remove(key);
	}
	
	// load the shared images and the default animation sets from /r.k
	public final void loadDefault() throws IOException {
		final InputStream inputStream;
		if ((inputStream = new Object().getClass().getResourceAsStream("/r.k")) == null) {
			return;
		}
		final DataInputStream dataInputStream = new DataInputStream(inputStream);
		// The shared slices go into slotIndexE. The frame tables read next have an empty
		// frameIndex, so they draw only through the colour-byte overloads.
		this.readImages(dataInputStream, slotIndexE);
		final int count = dataInputStream.readByte();
		for (int i = 0; i < count; ++i) {
			AnimationSet data;
			// A tag that is already cached is not read again.
			if ((data = (AnimationSet) animationCache.get(new StringBuffer().append("").append(i).toString())) == null) {
				(data = new AnimationSet()).readFrameTable(dataInputStream);
				animationCache.put(new StringBuffer().append("").append(i).toString(), data);
			}
		}
		inputStream.close();
		dataInputStream.close();
	}

	// measure overall frame boundaries by evaluating all piece coords
	public final void measureFrame(short[] dimensions, int partIndex, int frameIndex, boolean flipX, byte variant, int animAction, int frame) {
		SpriteFrame frame2 = this.parts[this.frames[animAction][frame].frameId];
		// A count of 0 means not yet measured. The size found on the first call is kept in count
		// and flags and reused, whatever flip or variant later calls pass.
		if (frame2.count == 0) {
			int[] boundsArray = new int[4];
			
			boolean validBounds = true;

			for (int i = 0; i < frame2.cells.length; ++i) {
				Image image;
				// Slices are drawn centred on their offset, hence the half-size left and top
				// edges.
				if ((image = frame2.owner.getFrameImage(frame2.cells[i][0], variant)) != null) {
					int w = image.getWidth();
					int h = image.getHeight();
					final int cellX = flipX ? (-frame2.cells[i][1]) : frame2.cells[i][1];
					final int cellY = frame2.cells[i][2];
					
					if (validBounds) {
						// The first cell with an image seeds the box, and later cells grow it
						// through expandBounds. E.g. a 16x8 image at (10,-20) seeds 2,-24,26,-12,
						// which gives a width of 24 and a height of 12.
						validBounds = false;
						boundsArray[0] = cellX - w / 2;
						boundsArray[1] = cellY - h / 2;
						boundsArray[2] = cellX + w;
						boundsArray[3] = cellY + h;
					}
					else {
						SpriteFrame.expandBounds(boundsArray, cellX - w / 2, cellY - h / 2, w, h);
					}
				}
			}
			// If no cell had an image the box stays all zero, so count stays 0 and the next call
			// measures again.
			frame2.count = (short) (boundsArray[2] - boundsArray[0]);
			frame2.flags = (short) (boundsArray[3] - boundsArray[1]);
		}
		// Only widens the caller's array, so calling this over many frames leaves the largest
		// width and height.
		if (dimensions[0] < frame2.count) {
			dimensions[0] = frame2.count;
		}
		if (dimensions[1] < frame2.flags) {
			dimensions[1] = frame2.flags;
		}
	}

	// draw one frame, clamping the section and frame to the last available
	public final void drawFrame(final Graphics graphics, final int x, final int y, final boolean hMirror, final byte variant, int animAction, int frame) {
		if (this.parts == null) {
			return;
		}
		// Clamps only from above. Negative indices are not handled.
		if (animAction >= this.frames.length) {
			animAction = this.frames.length - 1;
		}
		if (frame >= this.frames[animAction].length) {
			frame = this.frames[animAction].length - 1;
		}
		SpriteFrame part = this.parts[this.frames[animAction][frame].frameId];
		for (int i = 0; i < part.cells.length; ++i) {
			Image frameImage;
			if ((frameImage = part.owner.getFrameImage(part.cells[i][0], variant)) != null) {
				// Anchor 3 is HCENTER|VCENTER. Mirroring negates the x offset and swaps the
				// transform through mirrorMap.
				graphics.drawRegion(frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), hMirror ? mirrorMap[part.cells[i][3]] : part.cells[i][3], x + (hMirror ? (-part.cells[i][1]) : part.cells[i][1]), y + part.cells[i][2], 3);
			}
		}
	}

	// measure frame boundaries using images chosen by colour bytes
	public final void measureFrame(short[] dimensions, int partIndex, int frameIndex, boolean flipX, byte[] colors, int animAction, int frame) {
		SpriteFrame frame2 = this.parts[this.frames[animAction][frame].frameId];
		if (frame2.count == 0) {
			int[] boundsArray = new int[4];
			
			boolean validBounds = true;

			for (int i = 0; i < frame2.cells.length; ++i) {
				Image image;
				// Same measurement as the variant overload, but the images are picked through
				// getImage and the colour bytes.
				if ((image = getImage(frame2.cells[i][0], colors)) != null) {
					int w = image.getWidth();
					int h = image.getHeight();
					final int cellX = flipX ? (-frame2.cells[i][1]) : frame2.cells[i][1];
					final int cellY = frame2.cells[i][2];
					
					if (validBounds) {
						validBounds = false;
						boundsArray[0] = cellX - w / 2;
						boundsArray[1] = cellY - h / 2;
						boundsArray[2] = cellX + w;
						boundsArray[3] = cellY + h;
					}
					else {
						SpriteFrame.expandBounds(boundsArray, cellX - w / 2, cellY - h / 2, w, h);
					}
				}
			}
			frame2.count = (short) (boundsArray[2] - boundsArray[0]);
			frame2.flags = (short) (boundsArray[3] - boundsArray[1]);
		}
		if (dimensions[0] < frame2.count) {
			dimensions[0] = frame2.count;
		}
		if (dimensions[1] < frame2.flags) {
			dimensions[1] = frame2.flags;
		}
	}
	
	// draw one frame using images chosen by colour bytes
	public final void drawFrame(final Graphics graphics, final int x, final int y, final boolean hMirror, final byte[] colors, int animAction, final int frame) {
		if (this.parts == null) {
			return;
		}
		// Unlike the variant overload, nothing is clamped here, so the section and frame must be
		// valid.
		final SpriteFrame part = this.parts[(int)this.frames[animAction][frame].frameId];
		for (int i = 0; i < part.cells.length; ++i) {
			final Image image;
			if ((image = getImage(part.cells[i][0], colors)) != null) {
				final int transform = hMirror ? mirrorMap[part.cells[i][3]] : part.cells[i][3];
				graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x + (hMirror ? (-part.cells[i][1]) : part.cells[i][1]), y + part.cells[i][2], 3);
			}
		}
	}
}
