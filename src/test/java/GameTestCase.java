import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainMIDlet in MicroEmulator, in this JVM, the way the phone does, and drives its canvas
 * with key codes while the game's own thread runs. Each test class gets a JVM of its own (pom.xml),
 * so each starts on the title screen.
 */
public abstract class GameTestCase {
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	public static MainMIDlet midlet;
	public static ShooterCanvas game;

	public abstract static class Until {
		public abstract boolean done();
	}

	@BeforeClass
	public static void startMidlet() {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "176", "208", "MainMIDlet" });
		midlet = (MainMIDlet) MIDletBridge.getCurrentMIDlet();
		game = midlet.gameCanvas;
	}

	public static void waitFor(String what, Until until) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!until.done()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(5);
		}
	}

	// waits until the game thread has painted n more frames (the counter passes 10 on its way to 0)
	public static void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; ++i) {
			final int before = ShooterCanvas.frameCounter % 10;
			waitFor("a frame", new Until() {
				public boolean done() {
					return ShooterCanvas.frameCounter % 10 != before;
				}
			});
		}
	}

	public static int key(int gameAction) {
		return game.getKeyCode(gameAction);
	}

	public static void press(int keyCode) throws InterruptedException {
		game.keyPressed(keyCode);
		frames(2);
		game.keyReleased(keyCode);
		frames(2);
	}

	// holds a key down for n frames
	public static void hold(int keyCode, int n) throws InterruptedException {
		game.keyPressed(keyCode);
		frames(n);
		game.keyReleased(keyCode);
	}

	// from the title: a key to the main menu, then New Game, then waits for the ship to warp in
	public static void newGame() throws InterruptedException {
		press(key(Canvas.FIRE));
		press(key(Canvas.FIRE));
		waitFor("the ship to warp in", new Until() {
			public boolean done() {
				return game.playerShip.active == 2;
			}
		});
	}

	// placed between two frames, which the game paints while it holds its own lock
	public static void invulnerable() {
		synchronized (game) {
			game.invulnerableTicks = 100000;
		}
	}

	public static int countEnemies(int kind) {
		int count = 0;
		for (int i = 0; i < game.enemyPool.length; ++i) {
			if (game.enemyPool[i].active > 0 && game.enemyPool[i].kind == kind) {
				++count;
			}
		}
		return count;
	}

	// shots in flight, right of the ship and flying right
	public static int countShots() {
		int count = 0;
		for (int i = 0; i < game.shotPool.length; ++i) {
			Sprite shot = game.shotPool[i];
			if (shot.active == 2 && shot.velX > 0 && shot.getX() >= game.playerShip.getX() + game.playerShip.width) {
				++count;
			}
		}
		return count;
	}
}
