/*
 * Cycles the three pilots with the 0 key and checks each pilot's ship kind, vertical speed, frames
 * for level, climbing and diving flight, and the shot type it fires.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PilotTest extends GameTestCase {
	@Test
	public void zeroCyclesThePilotsEachWithItsSpeedFramesAndShots() throws Exception {
		newGame();
		// no enemies; while the ship blinks after warping in, one press of 0 may change pilots more
		// than once, since the ship is not drawn on every frame
		game.activeMap.disableOverlay();
		waitFor("the ship to stop blinking", new Until() {
			public boolean done() {
				return game.invulnerableTicks == 0;
			}
		});
		// Switches auto-fire on so that each pilot's shots appear.
		press(key(Canvas.FIRE));
		// The arrays are indexed by press number: after press 1 the pilot is 1, after press 2 it
		// is 2, and after press 3 it wraps to 0.
		int[] speeds = { 6, 4, 5 };
		int[] shots = { game.SHOT_LONG, game.SHOT_ANGLED, game.SHOT_FORWARD };
		for (int pilot = 1; pilot <= 3; ++pilot) {
			press('0');
			assertEquals(pilot % 3, game.playerShip.kind);
			assertEquals(pilot % 3, game.pilot.frame);
			assertEquals(ShooterCanvas.toFixed(speeds[pilot - 1]), game.playerShip.velY);
			// Each pilot has three frames starting at kind × 3. For example, kind 2 uses 7 for
			// level flight, 6 while climbing and 8 while diving.
			assertEquals(1 + pilot % 3 * 3, game.playerShip.frame);
			game.keyPressed(key(Canvas.UP));
			frames(1);
			assertEquals(pilot % 3 * 3, game.playerShip.frame);
			game.keyReleased(key(Canvas.UP));
			game.keyPressed(key(Canvas.DOWN));
			frames(1);
			assertEquals(2 + pilot % 3 * 3, game.playerShip.frame);
			game.keyReleased(key(Canvas.DOWN));
			final int type = shots[pilot - 1];
			waitFor("a shot of the pilot's type", new Until() {
				public boolean done() {
					for (int i = 0; i < game.shotPool.length; ++i) {
						if (game.shotPool[i].active == 2 && game.shotPool[i].kind == type) {
							return true;
						}
					}
					return false;
				}
			});
		}
	}
}
