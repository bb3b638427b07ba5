/*
 * Starts a new game from the title and checks that the ship warps in from the left, the map and
 * its back layer scroll, the ship stops at both screen edges, and FIRE toggles auto-fire, which
 * produces shots.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest extends GameTestCase {
	@Test
	public void levelScrollsShipWarpsInAndMovesAndFiresInsideThePlayfield() throws Exception {
		press(key(Canvas.FIRE));
		press(key(Canvas.FIRE));
		assertEquals(game.MODE_GAME, game.screenState);
		// Before the warp-in ends, the ship is left of x 48; afterwards it is right of x 48.
		assertTrue(game.playerShip.getX() < 48);
		waitFor("the ship to warp in", new Until() {
			public boolean done() {
				return game.playerShip.active == 2;
			}
		});
		assertTrue(game.playerShip.getX() > 48);
		int scroll = game.activeMap.scrollX;
		int layer = game.activeMap.backLayer.xFixed;
		frames(5);
		// scrollX decreases while the level moves on.
		assertTrue(game.activeMap.scrollX < scroll);
		assertTrue(game.activeMap.backLayer.xFixed != layer);
		// Invulnerability keeps crashes out of the movement checks that follow.
		invulnerable();
		int x = game.playerShip.getX();
		hold(key(Canvas.RIGHT), 3);
		assertTrue(game.playerShip.getX() > x);
		// Holding right for 40 frames pins the ship at 176 minus its width.
		hold(key(Canvas.RIGHT), 40);
		frames(1);
		assertEquals(176 - game.playerShip.width, game.playerShip.getX());
		// Holding left for 60 frames pins the ship at x 0.
		hold(key(Canvas.LEFT), 60);
		frames(1);
		assertEquals(0, game.playerShip.getX());
		press(key(Canvas.FIRE));
		assertTrue(game.autoFireOn);
		waitFor("a shot", new Until() {
			public boolean done() {
				return countShots() > 0;
			}
		});
		press(key(Canvas.FIRE));
		assertFalse(game.autoFireOn);
	}
}
