/*
 * Pauses a running game in two ways, with the right soft key and by showing another screen. It
 * checks that scrolling and music stop, that Continue resumes them, and that Exit asks first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest extends GameTestCase {
	@Test
	public void menuKeyOrHidingPausesContinueResumesAndExitAsksFirst() throws Exception {
		newGame();
		invulnerable();
		// The right soft key pauses the game, and the scroll stays the same over the next three
		// frames.
		press(SOFT_RIGHT);
		assertEquals(game.MODE_MENU, game.screenState);
		assertEquals(MenuScreen.STATE_PAUSE, game.menuController.state);
		assertFalse(SoundManager.playing);
		int scroll = game.activeMap.scrollX;
		frames(3);
		assertEquals(scroll, game.activeMap.scrollX);
		// FIRE on item 0, Continue, resumes the game.
		press(key(Canvas.FIRE));
		assertEquals(game.MODE_GAME, game.screenState);
		assertTrue(SoundManager.playing);
		frames(3);
		assertTrue(game.activeMap.scrollX < scroll);
		// Showing a Form hides the canvas, and this alone brings up the pause menu.
		Display.getDisplay(midlet).setCurrent(new Form("elsewhere"));
		waitFor("the pause menu", new Until() {
			public boolean done() {
				return game.screenState == game.MODE_MENU;
			}
		});
		assertEquals(MenuScreen.STATE_PAUSE, game.menuController.state);
		Display.getDisplay(midlet).setCurrent(game);
		// Two DOWNs reach item 2, Exit. The FIRE at 760 answers No, which returns to the pause
		// menu.
		press(key(Canvas.DOWN));
		press(key(Canvas.DOWN));
		press(key(Canvas.FIRE));
		assertEquals(MenuScreen.STATE_EXIT_CONFIRM, game.menuController.state);
		press(key(Canvas.FIRE));
		assertEquals(MenuScreen.STATE_PAUSE, game.menuController.state);
		// The cursor is back on item 0, so UP wraps to Exit. DOWN then moves from No to Yes.
		press(key(Canvas.UP));
		press(key(Canvas.FIRE));
		press(key(Canvas.DOWN));
		press(key(Canvas.FIRE));
		assertEquals(game.MODE_MENU, game.screenState);
		assertSame(MenuScreen.mainItems, game.menuController.items);
	}
}
