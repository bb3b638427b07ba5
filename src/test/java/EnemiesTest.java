/*
 * Checks that enemies appear from the map's overlay as it scrolls, and that patterns spawned by
 * hand give the expected score and power-up. The first wave ship is removed by hand and a dive
 * ship is used as the target. Then a pickup pattern and an energy pattern are spawned on the ship.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EnemiesTest extends GameTestCase {
	@Test
	public void patternsSpawnInViewShotsScoreAndPickupsPowerUp() throws Exception {
		newGame();
		invulnerable();
		// the first pattern: one wave ship at column 14, row 3
		final int cell = 3 * 120 + 14;
		assertEquals(3 << 8, game.activeMap.overlay[cell]);
		assertEquals(0, countEnemies(game.ENEMY_WAVE_SHIP));
		waitFor("the first pattern", new Until() {
			public boolean done() {
				// The spawn clears the overlay entry, which is why the test waits for 0 here.
				return game.activeMap.overlay[cell] == 0;
			}
		});
		frames(10);
		assertEquals(1, countEnemies(game.ENEMY_WAVE_SHIP));
		// Turns off the overlay so no other patterns come in while scores are counted.
		game.activeMap.disableOverlay();
		Sprite ship = game.playerShip;
		synchronized (game) {
			game.spawnPattern(120, ship.getY() + 4, 4);
			// the wave ship goes, and the dive ship flies straight into the shots without turning
			for (int i = 0; i < game.enemyPool.length; ++i) {
				if (game.enemyPool[i].kind == game.ENEMY_DIVE_SHIP) {
					// With lifeTicks at 0 the dive ship keeps its course, as the comment above
					// states, and the remaining enemies are deactivated.
					game.enemyPool[i].lifeTicks = 0;
				} else {
					game.enemyPool[i].active = 0;
				}
			}
		}
		press(key(Canvas.FIRE));
		waitFor("a kill", new Until() {
			public boolean done() {
				return game.scoreCount > 0;
			}
		});
		// One kill is worth 50.
		assertEquals(50, game.scoreCount);
		// The second press switches auto-fire off again, so the pickups below are collected
		// without shooting at them.
		press(key(Canvas.FIRE));
		synchronized (game) {
			game.spawnPattern(ship.getX(), ship.getY() + 8, 5);
		}
		frames(2);
		assertEquals(1, game.shotPower);
		// Pattern 5, spawned on the ship, raises shotPower to 1 and adds 500: 50 + 500 = 550.
		assertEquals(550, game.scoreCount);
		synchronized (game) {
			game.spawnPattern(ship.getX(), ship.getY() + 8, 10);
		}
		waitFor("the energy", new Until() {
			public boolean done() {
				return game.scoreCount > 550;
			}
		});
		// The energy pattern adds another 500, and the ship is still in play.
		assertEquals(1050, game.scoreCount);
		assertTrue(ship.active == 2);
	}
}
