/*
 * Checks the game's bitmap fonts by drawing into blank off-screen images and reading single pixels
 * back. The helpers count a pixel as drawn when it matches the font sheet's top-left pixel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BitmapFontTest extends GameTestCase {
	@Test
	public void everyCharacterCountsInTheWidth() {
		// Four characters at 8 pixels each make 32, so the newline takes a cell in the width like
		// any other character.
		assertEquals(32, game.smallFontRenderer.textWidth("AB\nC"));
		// The large font's cells are 12 pixels wide: 4 × 12 = 48.
		assertEquals(48, game.largeFontRenderer.textWidth("ABCD"));
	}

	@Test
	public void textCentresOnTheMiddleColumn() {
		// Five cells span 40 pixels, so (176 − 40) / 2 = 68; four span 32, so (176 − 32) / 2 = 72.
		assertEquals(68, drawnFrom("ABCDE"));
		assertEquals(72, drawnFrom("ABCD"));
	}

	@Test
	public void aCharacterOutsideTheCharsetLeavesItsCellEmptyAndNewlinesStartALine() {
		Image image = Image.createImage(40, 16);
		Graphics g = image.getGraphics();
		game.smallFontRenderer.drawText(g, "A#B", 0, 0);
		assertTrue(drawn(image, 0, 0));
		// '#' has no glyph, so its cell from x 8 stays empty while B still lands at x 16.
		assertFalse(drawn(image, 8, 0));
		assertTrue(drawn(image, 16, 0));
		game.smallFontRenderer.drawWrapped(g, "C\nD", 32, 0);
		// After the newline, D starts 8 pixels below C at the same x.
		assertTrue(drawn(image, 32, 8));
	}

	// the first column where the small font's glyphs land
	private static int drawnFrom(String text) {
		Image image = Image.createImage(176, 8);
		game.smallFontRenderer.drawCentered(image.getGraphics(), text, 0);
		int x = 0;
		while (!drawn(image, x, 0)) {
			++x;
		}
		// The drawn run must end exactly length × 8 columns after the first drawn column.
		assertTrue(drawn(image, x + text.length() * 8 - 1, 0));
		assertFalse(drawn(image, x + text.length() * 8, 0));
		return x;
	}

	/**
	 * Reads the colour of the glyphs from the sheet itself rather than assuming one.
	 */
	private static boolean drawn(Image image, int x, int y) {
		int[] argb = new int[1];
		image.getRGB(argb, 0, 1, x, y, 1, 1);
		int[] sheet = new int[1];
		game.gameFontImage.getRGB(sheet, 0, 1, 0, 0, 1, 1);
		return argb[0] == sheet[0];
	}
}
