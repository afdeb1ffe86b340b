/*
 * Part of the stand-in game server (a plain replacement for the game's server, which is not rebuilt):
 * the pieces of a map as the client's MapData asks for them, one request a piece, each reply ending
 * with the map id; and blank PNGs for the images the client asks for.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class MapPieces {
	static final int BLOCKED = 0x80;

	static Payload piece(World.GameMap map, int opcode) {
		Payload p = new Payload(opcode);
		switch (opcode) {
		case 10042: // header and tiles, column by column: tile id, one data byte (its image index)
			p.writeShort(0).writeString(map.name).writeByte(map.width).writeByte(map.height);
			for (int col = 0; col < map.width; col++)
				for (int row = 0; row < map.height; row++) {
					boolean edge = col == 0 || row == 0 || col == map.width - 1 || row == map.height - 1;
					boolean exit = col == map.exitX && row == map.exitY;
					p.writeByte(edge && !exit ? BLOCKED : 0).writeByte(0);
				}
			break;
		case 10040: // the tile images: one, id 1
			p.writeBytes(new byte[] { 0, 1 });
			break;
		case 10053: // minimap
			p.writeBytes(blankPng(map.width, map.height));
			break;
		case 10140: // NPCs: actor id, name, look, tile, label, kind, mirror, (short), level, (string)
			p.writeByte(map.npcs.length);
			for (int[] npc : map.npcs)
				p.writeShort(npc[0]).writeString("Trưởng làng").writeShort(npc[1]).writeByte(npc[2]).writeByte(npc[3])
						.writeString("").writeByte(0).writeByte(0).writeShort(0).writeByte(10).writeString("");
			break;
		case 10201: // exits: type, name, tile; then monster points
			if (map.exitTo == 0)
				p.writeByte(0);
			else
				p.writeByte(1).writeByte(1).writeString("Lối ra").writeByte(map.exitX).writeByte(map.exitY);
			p.writeByte(0);
			break;
		default: // layers 10044/10045/10046/10048: no cells
			p.writeShort(0);
		}
		return p.writeShort(map.id);
	}

	static byte[] blankPng(int width, int height) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", png);
		} catch (IOException cannot) {
			throw new IllegalStateException(cannot);
		}
		return png.toByteArray();
	}
}
