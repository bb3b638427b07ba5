/*
 * Checks that the main-menu cursor wraps at both ends, that the left soft key selects items like
 * FIRE does, and that going back climbs from Sound to Options to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest extends GameTestCase {
	@Test
	public void cursorWrapsFireOpensAndBackFollowsTheRoutes() throws Exception {
		press(key(Canvas.FIRE));
		MenuScreen menu = game.menuController;
		// From item 0, UP wraps to item 5, and DOWN wraps back to item 0.
		press(key(Canvas.UP));
		assertEquals(5, menu.selected);
		press(key(Canvas.DOWN));
		assertEquals(0, menu.selected);
		press(key(Canvas.DOWN));
		press(key(Canvas.DOWN));
		// Two DOWNs reach item 2, Options, and the left soft key opens it.
		press(SOFT_LEFT);
		assertEquals(MenuScreen.STATE_OPTIONS, menu.state);
		assertEquals("OPTIONS", menu.title);
		// FIRE on the first Options item opens Sound.
		press(key(Canvas.FIRE));
		assertEquals(MenuScreen.STATE_SOUND, menu.state);
		assertSame(MenuScreen.soundItems, menu.items);
		press(SOFT_RIGHT);
		assertEquals(MenuScreen.STATE_OPTIONS, menu.state);
		press(SOFT_RIGHT);
		assertEquals(MenuScreen.STATE_MAIN, menu.state);
		assertSame(MenuScreen.mainItems, menu.items);
		// The screen is still in menu mode and has not returned to the title.
		assertEquals(game.MODE_MENU, game.screenState);
	}
}
