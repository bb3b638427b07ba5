/*
 * Calls the MIDlet's pauseApp and startApp the way the platform would. While the game is paused,
 * the game thread and the music stop and nothing moves; after resuming, frames are drawn again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MidletPauseTest extends GameTestCase {
	@Test
	public void pauseAppStopsTheThreadAndMusicAndStartAppRunsItAgain() throws Exception {
		newGame();
		assertTrue(SoundManager.playing);
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		assertNull(game.thread);
		assertFalse(SoundManager.playing);
		// The first sleep lets any frame already in progress finish. The second checks that the
		// frame counter and the scroll stay unchanged for 300 ms.
		Thread.sleep(200);
		int frame = ShooterCanvas.frameCounter;
		int scroll = game.activeMap.scrollX;
		Thread.sleep(300);
		assertEquals(frame, ShooterCanvas.frameCounter);
		assertEquals(scroll, game.activeMap.scrollX);
		// on resume MicroEmulator shows the canvas anew, which may pause the game; frames run on
		MIDletBridge.getMIDletAccess(midlet).startApp();
		// After resuming, the canvas is the current display again.
		assertSame(game, Display.getDisplay(midlet).getCurrent());
		frames(3);
	}
}
