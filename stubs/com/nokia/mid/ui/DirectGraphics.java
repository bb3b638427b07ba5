package com.nokia.mid.ui;

/**
 * Stand-in for the phone's Nokia UI API: reads and draws pixels in a 16-bit format.
 */
public interface DirectGraphics {
	// ARGB with 4 bits each
	int TYPE_USHORT_4444_ARGB = 4444;

	int getNativePixelFormat();

	void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

	void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);
}
