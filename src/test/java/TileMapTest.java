/*
 * Checks TileMap on a small map of 9 rows by 20 columns, 320 × 144 pixels. The tests cover hit
 * tests for points against the scroll offset, clamping of the scroll and its velocity at the map's
 * ends, and drawing of the bottom row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TileMapTest extends GameTestCase {
	// 9 rows of 20 tiles, 16 pixels each, solid only at row 1, column 3
	private static TileMap map() {
		byte[] tiles = new byte[9 * 20];
		// The solid tile at row 1, column 3 covers x 48..63 and y 16..31 before scrolling.
		tiles[20 + 3] = 1;
		return new TileMap(game, 16, 16, 9, 20, tiles, null, game.level1TilesImage, game.bgImage1);
	}

	@Test
	public void aPointIsBlockedOnASolidTileOfTheScrolledMapOnly() {
		TileMap map = map();
		assertTrue(map.isBlocked(48, 16));
		assertTrue(map.isBlocked(63, 31));
		assertFalse(map.isBlocked(47, 16));
		assertFalse(map.isBlocked(48, 32));
		map.scrollX = -(16 << 8);
		// Scrolling 16 pixels moves the tile to x 32..47.
		assertTrue(map.isBlocked(32, 16));
		assertFalse(map.isBlocked(48, 16));
		// x 320 and y 144 lie past the map's edges, so they are never blocked.
		assertFalse(map.isBlocked(320, 16));
		assertFalse(map.isBlocked(32, 144));
	}

	@Test
	public void scrollingStopsAtEitherEndOfTheMap() {
		TileMap map = map();
		map.velocityX = 512;
		map.update();
		// A positive velocity at scroll 0 would move past the start, so the scroll stays at 0 and
		// the velocity is cleared.
		assertEquals(0, map.scrollX);
		assertEquals(0, map.velocityX);
		map.scrollX = -(143 << 8);
		map.velocityX = -512;
		map.update();
		// −143 − 2 = −145 passes the furthest scroll, 320 − 176 = 144, so it is clamped there.
		assertEquals(-(320 - 176) << 8, map.scrollX);
		assertEquals(0, map.velocityX);
		map.scrollY = -(11 << 8);
		map.velocityY = -512;
		map.update();
		// The view is 132 pixels high: −11 − 2 = −13 is clamped to −(144 − 132) = −12.
		assertEquals(-(144 - 132) << 8, map.scrollY);
		assertEquals(0, map.velocityY);
	}

	@Test
	public void theBottomRowIsDrawnWithTheMapScrolledToItsBottom() {
		byte[] tiles = new byte[9 * 20];
		for (int i = 0; i < 20; ++i) {
			tiles[8 * 20 + i] = 1;
		}
		TileMap map = new TileMap(game, 16, 16, 9, 20, tiles, null, game.level1TilesImage, game.bgImage1);
		// With the map scrolled by 12, row 8 covers screen y 116..131, so the screen's last row
		// 131 shows it.
		map.scrollY = -(12 << 8);
		Image screen = Image.createImage(176, 132);
		map.paint(screen.getGraphics());
		int[] tile = new int[1];
		int[] bottom = new int[1];
		game.level1TilesImage.getRGB(tile, 0, 1, 0, 16, 1, 1);
		screen.getRGB(bottom, 0, 1, 0, 131, 1, 1);
		assertEquals(tile[0], bottom[0]);
	}
}
