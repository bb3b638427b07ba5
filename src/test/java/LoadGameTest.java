/*
 * Checks that Load Game opens its yes/no screen and that the right soft key returns to the main
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LoadGameTest extends GameTestCase {
	@Test
	public void itsYesNoScreenOpensAndGoesBack() throws Exception {
		press(key(Canvas.FIRE));
		MenuScreen menu = game.menuController;
		press(key(Canvas.DOWN));
		press(key(Canvas.FIRE));
		assertEquals(MenuScreen.STATE_LOAD_CONFIRM, menu.state);
		assertSame(MenuScreen.loadConfirmItems, menu.items);
		// The right soft key backs out without answering the question.
		press(SOFT_RIGHT);
		assertEquals(MenuScreen.STATE_MAIN, menu.state);
		assertSame(MenuScreen.mainItems, menu.items);
	}
}
