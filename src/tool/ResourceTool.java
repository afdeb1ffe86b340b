import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Build tool: turns the readable sources in src/main/assets into the jar's binary resources.
 * Run by the build as `java src/tool/ResourceTool.java src/main/assets target/classes`.
 * - gameui/N.txt: scene layouts, written as /gameui/N.ui (format read by SceneManager.replaceScene);
 * - packs.txt: packed image folders (image.h + 0.i) holding blank PNGs of the given sizes, or of one given colour;
 * - binary.txt: small binary files given as hex bytes (font.f, .k animations).
 */
public class ResourceTool {
	/** Fields after the common widget header, by widget type: U = UTF, i = s32, h = s16, b = s8. */
	static String fieldsOf(int type) {
		// An unknown type throws, so a typo in a layout file stops the build instead of writing a
		// widget that reads wrong.
		switch (type) {
		case 2: return "UUhUhi";
		case 3: case 6: case 30: case 31: case 32: return "Ui";
		case 4: return "UUii";
		case 5: return "Uhb";
		case 7: return "iii";
		case 8: return "bU";
		case 9: return "iUi";
		case 10: case 11: case 15: return "U";
		case 12: return "i";
		case 13: return "UU";
		case 14: return "Ui";
		default: throw new IllegalArgumentException("unknown widget type " + type);
		}
	}

	public static void main(String[] args) throws IOException {
		File in = new File(args[0]), out = new File(args[1]);
		// listFiles gives null when there is no gameui folder, so layouts are skipped; packs.txt
		// and binary.txt must exist, or readAllLines throws.
		File[] layouts = new File(in, "gameui").listFiles();
		if (layouts != null)
			for (File f : layouts)
				if (f.getName().endsWith(".txt"))
					write(new File(out, "gameui/" + f.getName().replace(".txt", ".ui")),
							layout(Integer.parseInt(f.getName().replace(".txt", "")), Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)));
		for (String line : lines(new File(in, "packs.txt"))) {
			String[] parts = line.split("\\s+");
			pack(new File(out, parts[0]), parts);
		}
		for (String line : lines(new File(in, "binary.txt"))) {
			String[] parts = line.split("\\s+");
			byte[] data = new byte[parts.length - 1];
			for (int i = 1; i < parts.length; i++)
				data[i - 1] = (byte) Integer.parseInt(parts[i], 16);
			write(new File(out, parts[0]), data);
		}
	}

	static List<String> lines(File f) throws IOException {
		List<String> all = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		// Only a "#" in the first column marks a comment; an indented "#" line is kept as data.
		all.removeIf(l -> l.trim().isEmpty() || l.startsWith("#"));
		return all;
	}

	/**
	 * Root line: styleFlags|left|right|name|initFlags|x|y|w|h|style; widget lines: id|type|x|y|w|h|style|fields...
	 * The scene's own id is sceneId*1000, as its widgets' ids are sceneId*1000+n.
	 */
	static byte[] layout(int sceneId, List<String> text) throws IOException {
		text.removeIf(l -> l.trim().isEmpty() || l.startsWith("#"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		// The -1 limit keeps trailing empty fields, so "…|" still yields an empty last field
		// instead of a shorter array.
		String[] root = text.get(0).split("\\|", -1);
		o.writeInt(sceneId * 1000);
		o.writeByte(0);
		// The root's x, y, w, h and style sit at indexes 5-9, after its five own fields.
		common(o, root, 5);
		o.writeInt(Integer.parseInt(root[0]));
		o.writeUTF(root[1]);
		o.writeUTF(root[2]);
		o.writeUTF(root[3]);
		o.writeInt(Integer.parseInt(root[4]));
		// Written as s16, so one layout holds at most 32767 widgets.
		o.writeShort(text.size() - 1);
		for (String line : text.subList(1, text.size())) {
			String[] w = line.split("\\|", -1);
			int type = Integer.parseInt(w[1]);
			o.writeInt(Integer.parseInt(w[0]));
			o.writeByte(type);
			common(o, w, 2);
			String fields = fieldsOf(type);
			for (int i = 0; i < fields.length(); i++) {
				// Missing trailing fields default to empty: "" for U, 0 for numbers.
				String v = 7 + i < w.length ? w[7 + i] : "";
				char kind = fields.charAt(i);
				if (kind == 'U')
					o.writeUTF(v);
				else if (kind == 'i')
					o.writeInt(v.isEmpty() ? 0 : Integer.parseInt(v));
				else if (kind == 'h')
					o.writeShort(v.isEmpty() ? 0 : Integer.parseInt(v));
				else
					o.writeByte(v.isEmpty() ? 0 : Integer.parseInt(v));
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Image links -1, then x, y, w, h, layer, item id, no palette, style. The style field may end
	 * in "@layer": the layer is the text colour of the text widgets (e.g. 2@0), else white; then in
	 * "@itemId", which an ItemCell draws as its text's outline (e.g. 2@16777215@16777215), else -1.
	 */
	static void common(DataOutputStream o, String[] f, int at) throws IOException {
		for (int i = 0; i < 4; i++)
			o.writeInt(-1);
		for (int i = 0; i < 4; i++)
			o.writeInt(Integer.parseInt(f[at + i]));
		String[] styleLayer = f[at + 4].split("@");
		// "2@0" gives colour 0, outline -1, style 2; a bare "2" gives 0xFFFFFF, -1, 2.
		o.writeInt(styleLayer.length > 1 ? Integer.parseInt(styleLayer[1]) : 0xFFFFFF);
		o.writeInt(styleLayer.length > 2 ? Integer.parseInt(styleLayer[2]) : -1);
		o.writeUTF("");
		o.writeInt(Integer.parseInt(styleLayer[0]));
	}

	/** A folder with image.h (name, file number, offset per entry) and 0.i (the stripped PNGs). */
	static void pack(File dir, String[] entries) throws IOException {
		ByteArrayOutputStream index = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(index);
		for (int e = 1; e < entries.length; e++) {
			String[] nameSize = entries[e].split(":");
			String[] size = nameSize[1].split("x");
			h.writeUTF(nameSize[0]);
			h.writeByte(0);
			// The offset is where this entry's stripped PNG starts in 0.i; the file number is
			// always 0.
			h.writeInt(data.size());
			BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_ARGB);
			// name:WxH:RRGGBB fills the image with that colour, e.g. the soft keys behind their black labels
			for (int y = 0; nameSize.length > 2 && y < image.getHeight(); y++)
				for (int x = 0; x < image.getWidth(); x++)
					image.setRGB(x, y, 0xFF000000 | Integer.parseInt(nameSize[2], 16));
			data.write(stripped(png(image)));
		}
		write(new File(dir, "image.h"), index.toByteArray());
		write(new File(dir, "0.i"), data.toByteArray());
	}

	static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** The stored form: IHDR's width, height, depth, colour type and CRC, then chunks as type, length, data, CRC, ending at IEND. */
	static byte[] stripped(byte[] png) throws IOException {
		// Skips the 8-byte PNG signature.
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(png, 8, png.length - 8));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		while (true) {
			int length = in.readInt();
			byte[] type = new byte[4], body = new byte[length];
			in.readFully(type);
			in.readFully(body);
			int crc = in.readInt();
			String name = new String(type, StandardCharsets.US_ASCII);
			if (name.equals("IHDR")) {
				// Keeps the first 10 of IHDR's 13 bytes (width, height, depth, colour type) and
				// drops compression, filter and interlace.
				o.write(body, 0, 10);
				o.writeInt(crc);
			} else if (name.equals("IEND")) {
				// IEND is stored as its type alone, with no length or CRC; without an IEND chunk
				// the loop ends in EOFException.
				o.write(type);
				return bytes.toByteArray();
			} else {
				o.write(type);
				o.writeInt(length);
				o.write(body);
				o.writeInt(crc);
			}
		}
	}

	static void write(File f, byte[] data) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(data);
		}
	}
}
