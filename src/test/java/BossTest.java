/*
 * Plays the end of level one from a point shortly before the boss and checks the whole sequence:
 * the WARNING banner, the switch of music track, the boss arriving with 500 hit points, ramming
 * versus shooting, then LEVEL COMPLETE, the ship flying off and the return to the main menu.
 * Direct writes to game fields happen inside synchronized blocks, so they fall between two frames
 * of the game thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

public class BossTest extends GameTestCase {
	@Test
	public void warningBossAndBarThenLevelCompleteFlyOffAndMenu() throws Exception {
		newGame();
		invulnerable();
		// the map moved to column 96, short of the WARNING banner at 104 and the boss at 114
		synchronized (game) {
			// scrollX is negative and has 8 fraction bits: column 96 at 16 pixels is 1536 pixels,
			// and shifting by 8 gives the raw value.
			game.activeMap.scrollX = -(96 * 16) << 8;
		}
		waitFor("the WARNING banner", new Until() {
			public boolean done() {
				return countEnemies(game.EFFECT_WARNING_KIND) == 1;
			}
		});
		// While the banner is up, the level track is still playing. Only after that does track 1
		// take over and track 0 stop.
		assertEquals(Sound.SOUND_PLAYING, SoundManager.tracks[0].getState());
		waitFor("the boss music", new Until() {
			public boolean done() {
				return SoundManager.tracks[1].getState() == Sound.SOUND_PLAYING;
			}
		});
		assertEquals(Sound.SOUND_STOPPED, SoundManager.tracks[0].getState());
		assertNull(game.bossRef);
		waitFor("the boss", new Until() {
			public boolean done() {
				// Waits until the boss has moved in far enough that its whole width lies within
				// the 176-pixel screen. The next assert checks this.
				return game.bossRef != null && game.bossRef.getX() <= 120;
			}
		});
		Sprite boss = game.bossRef;
		assertEquals(500, boss.hitPoints);
		assertTrue(boss.getX() + boss.width <= 176);
		// ramming the boss takes none of its hit points
		int shipX;
		synchronized (game) {
			shipX = game.playerShip.xFixed;
			// Puts the ship exactly on the boss. The x is saved first so it can be restored
			// afterwards.
			game.playerShip.xFixed = boss.xFixed;
			game.playerShip.yFixed = boss.yFixed;
		}
		frames(2);
		assertSame(boss, game.bossRef);
		assertEquals(500, boss.hitPoints);
		synchronized (game) {
			game.playerShip.xFixed = shipX;
		}
		synchronized (game) {
			// Lines the ship up with the boss vertically so that forward shots can hit it.
			game.playerShip.yFixed = boss.yFixed;
		}
		// One FIRE press switches auto-fire on.
		press(key(Canvas.FIRE));
		waitFor("the boss to be hit", new Until() {
			public boolean done() {
				return game.bossRef.hitPoints < 500;
			}
		});
		synchronized (game) {
			// Sets one hit point, so the next shot that lands ends the fight.
			boss.hitPoints = 1;
		}
		waitFor("LEVEL COMPLETE", new Until() {
			public boolean done() {
				return game.completionFrames > 0;
			}
		});
		assertNull(game.bossRef);
		assertEquals(100, boss.active);
		// Finishing the level switches auto-fire off.
		assertFalse(game.autoFireOn);
		waitFor("the ship to fly off", new Until() {
			public boolean done() {
				// The ship has to leave past the right edge at x 176.
				return game.levelDone && game.playerShip.getX() >= 176;
			}
		});
		waitFor("the main menu", new Until() {
			public boolean done() {
				return game.screenState == game.MODE_MENU;
			}
		});
		assertSame(MenuScreen.mainItems, game.menuController.items);
		assertFalse(SoundManager.playing);
	}
}
