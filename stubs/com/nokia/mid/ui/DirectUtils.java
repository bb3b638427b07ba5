/*
 * Wraps a MIDP Graphics in 4444 pixel calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DisplayGraphics;

/**
 * Stand-in for the phone's Nokia UI API, on MicroEmulator: its Graphics keep the image they draw
 * on, which getPixels reads.
 */
public class DirectUtils {
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public int getNativePixelFormat() {
				return TYPE_USHORT_4444_ARGB;
			}

			public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
				int[] argb = new int[width * height];
				((DisplayGraphics) g).getImage().getRGB(argb, 0, width, x + g.getTranslateX(), y + g.getTranslateY(), width, height);
				for (int row = 0; row < height; ++row) {
					for (int col = 0; col < width; ++col) {
						int p = argb[row * width + col];
						pixels[offset + row * scanlength + col] = (short) ((p >>> 16 & 0xf000) | (p >> 12 & 0xf00) | (p >> 8 & 0xf0) | (p >> 4 & 0xf));
					}
				}
			}

			// Ignores manipulation and format, unlike Nokia's, which flips or rotates.
			public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
				int[] argb = new int[width * height];
				for (int row = 0; row < height; ++row) {
					for (int col = 0; col < width; ++col) {
						int p = pixels[offset + row * scanlength + col];
						// each 4-bit channel n widens to n * 17, so 0xf gives 0xff
						argb[row * width + col] = ((p >> 12 & 0xf) * 17 << 24) | ((p >> 8 & 0xf) * 17 << 16) | ((p >> 4 & 0xf) * 17 << 8) | (p & 0xf) * 17;
					}
				}
				g.drawRGB(argb, 0, width, x, y, width, height, transparency);
			}
		};
	}

	public static Image createImage(int width, int height, int argb) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		// setColor drops alpha, so the fill is opaque, unlike Nokia's.
		g.setColor(argb);
		g.fillRect(0, 0, width, height);
		return image;
	}
}
