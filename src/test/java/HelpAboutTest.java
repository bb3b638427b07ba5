/*
 * Opens Help from the main menu and checks that pages stop at the first and last page and that the
 * right soft key goes back. It then does the same for About.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpAboutTest extends GameTestCase {
	@Test
	public void pagesTurnWithinTheirBoundsAndBackReturns() throws Exception {
		press(key(Canvas.FIRE));
		MenuScreen menu = game.menuController;
		// Help is the fourth main item, three steps down from the top.
		for (int i = 0; i < 3; ++i) {
			press(key(Canvas.DOWN));
		}
		press(key(Canvas.FIRE));
		assertFalse(menu.visible);
		assertSame(menu.helpPages, menu.currentPages);
		int last = menu.helpPages.pageCount - 1;
		assertTrue(last > 0);
		// UP on the first page keeps it on page 0.
		press(key(Canvas.UP));
		assertEquals(0, menu.currentPages.currentIndex);
		// Presses DOWN one time more than there are page turns, to check that the last page does
		// not move on.
		for (int i = 0; i <= last; ++i) {
			press(key(Canvas.DOWN));
		}
		assertEquals(last, menu.currentPages.currentIndex);
		press(key(Canvas.UP));
		assertEquals(last - 1, menu.currentPages.currentIndex);
		press(SOFT_RIGHT);
		assertTrue(menu.visible);
		assertEquals(MenuScreen.STATE_MAIN, menu.state);
		// The cursor is back on item 0 here. UP wraps it to the last item, and the second UP
		// reaches About.
		press(key(Canvas.UP));
		press(key(Canvas.UP));
		press(key(Canvas.FIRE));
		assertFalse(menu.visible);
		assertSame(menu.aboutPages, menu.currentPages);
		assertEquals(0, menu.currentPages.currentIndex);
		press(SOFT_RIGHT);
		assertTrue(menu.visible);
		assertSame(MenuScreen.mainItems, menu.items);
	}
}
