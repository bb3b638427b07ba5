/*
 * Loses all lives, three by flying into the ceiling and one by touching a spawned enemy, and
 * checks the game-over screen. That screen shows a frozen snapshot of the last frame, and the game
 * then returns to the main menu with the music stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class LivesTest extends GameTestCase {
	@Test
	public void hitsCostLivesAndTheLastShowsTheFrozenFrameThenTheMenu() throws Exception {
		newGame();
		// No map enemies, so the only hits are the ones the test causes.
		game.activeMap.disableOverlay();
		// Waits until the ship is in play and no longer invulnerable, so that the next crash costs
		// a life.
		readyToDie();
		game.keyPressed(key(Canvas.UP));
		waitFor("a crash into the ceiling", new Until() {
			public boolean done() {
				return game.livesLeft == 2;
			}
		});
		game.keyReleased(key(Canvas.UP));
		assertEquals(3, game.playerShip.active);
		readyToDie();
		synchronized (game) {
			// Spawns pattern 4 just inside the ship's box, so it collides within the next frames.
			game.spawnPattern(game.playerShip.getX() + 4, game.playerShip.getY() + 4, 4);
		}
		frames(2);
		assertEquals(1, game.livesLeft);
		assertEquals(3, game.playerShip.active);
		for (int i = 0; i < 2; ++i) {
			readyToDie();
			// Holding UP for 20 frames is enough to reach the ceiling. After two more losses
			// livesLeft goes from 1 to −1.
			hold(key(Canvas.UP), 20);
		}
		assertEquals(-1, game.livesLeft);
		waitFor("the game-over screen", new Until() {
			public boolean done() {
				return game.gameMode == game.MODE_GAME_OVER;
			}
		});
		int[] shot;
		synchronized (game) {
			// Reads the snapshot under the game's lock so that no frame is being painted at the
			// time.
			shot = pixels(game.snapshot);
		}
		// Spot checks that the snapshot shows a tile and the background from the frozen frame.
		assertSimilar(pixel(game.level1TilesImage, 0, 16), shot[40 * 176 + 88]);
		assertSimilar(pixel(game.bgImage1, 160, 40), shot[78 * 176 + 160]);
		frames(2);
		int[] screen;
		synchronized (game) {
			screen = pixels(((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage());
		}
		for (int i = 0; i < shot.length; ++i) {
			int x = i % 176;
			int y = i / 176;
			// Outside a 120 × 24 box at the centre of the 176 × 208 screen, the live display must
			// match the snapshot pixel for pixel.
			if (x < 28 || x >= 148 || y < 92 || y >= 116) {
				assertSimilar(shot[i], screen[i]);
			}
		}
		// During game over, screenState stays MODE_GAME until the menu takes over.
		assertEquals(game.MODE_GAME, game.screenState);
		waitFor("the main menu", new Until() {
			public boolean done() {
				return game.screenState == game.MODE_MENU;
			}
		});
		assertSame(MenuScreen.mainItems, game.menuController.items);
		assertFalse(SoundManager.playing);
	}

	/**
	 * Both conditions are needed: a ship that is still blinking after warping in would survive the
	 * next crash.
	 */
	private static void readyToDie() throws InterruptedException {
		waitFor("the ship to warp in", new Until() {
			public boolean done() {
				return game.playerShip.active == 2 && game.invulnerableTicks == 0;
			}
		});
	}

	private static int[] pixels(Image image) {
		int[] argb = new int[176 * 208];
		image.getRGB(argb, 0, 176, 0, 0, 176, 208);
		return argb;
	}

	private static int pixel(Image image, int x, int y) {
		int[] argb = new int[1];
		image.getRGB(argb, 0, 1, x, y, 1, 1);
		return argb[0];
	}

	// the snapshot keeps 4 bits of each colour channel
	private static void assertSimilar(int expected, int actual) {
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue(Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 16);
		}
	}
}
