import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TileMapTest extends GameTestCase {
	// 9 rows of 20 tiles, 16 pixels each, solid only at row 1, column 3
	private static TileMap map() {
		byte[] tiles = new byte[9 * 20];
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
		assertTrue(map.isBlocked(32, 16));
		assertFalse(map.isBlocked(48, 16));
		assertFalse(map.isBlocked(320, 16));
		assertFalse(map.isBlocked(32, 144));
	}

	@Test
	public void scrollingStopsAtEitherEndOfTheMap() {
		TileMap map = map();
		map.velocityX = 512;
		map.update();
		assertEquals(0, map.scrollX);
		assertEquals(0, map.velocityX);
		map.scrollX = -(143 << 8);
		map.velocityX = -512;
		map.update();
		assertEquals(-(320 - 176) << 8, map.scrollX);
		assertEquals(0, map.velocityX);
		map.scrollY = -(11 << 8);
		map.velocityY = -512;
		map.update();
		assertEquals(-(144 - 132) << 8, map.scrollY);
		assertEquals(0, map.velocityY);
	}
}
