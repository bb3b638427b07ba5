/*
 * Checks that the MIDlet opens full screen at 176 × 208 on the title, and that a digit key leads
 * to the main menu with the cursor on the first item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest extends GameTestCase {
	@Test
	public void opensFullScreenOnTheTitleAndAKeyLeadsToTheMainMenu() throws Exception {
		frames(3);
		assertSame(game, Display.getDisplay(midlet).getCurrent());
		assertEquals(176, game.getWidth());
		assertEquals(208, game.getHeight());
		assertEquals(game.MODE_TITLE, game.screenState);
		// The raw key code of '5' works like any other key on the title.
		press('5');
		assertEquals(game.MODE_MENU, game.screenState);
		assertSame(MenuScreen.mainItems, game.menuController.items);
		assertEquals(0, game.menuController.selected);
	}
}
