/*
 * Opens the Quit question from the main menu and answers No, then opens it again and answers Yes,
 * after which the MIDlet must end and the game thread must be cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameTestCase {
	@Test
	public void noGoesBackAndYesEndsTheMidlet() throws Exception {
		press(key(Canvas.FIRE));
		MenuScreen menu = game.menuController;
		// From the first item, UP wraps round to the last item, Quit.
		press(key(Canvas.UP));
		press(key(Canvas.FIRE));
		assertEquals(MenuScreen.STATE_QUIT_CONFIRM, menu.state);
		// The question starts on No, so FIRE returns to the main menu.
		press(key(Canvas.FIRE));
		assertEquals(MenuScreen.STATE_MAIN, menu.state);
		assertSame(MenuScreen.mainItems, menu.items);
		press(key(Canvas.UP));
		press(key(Canvas.FIRE));
		// DOWN moves the cursor to Yes.
		press(key(Canvas.DOWN));
		// Calls keyPressed directly instead of press(). press() waits for frames, and once the
		// MIDlet has ended no frames are drawn, so it would time out.
		game.keyPressed(key(Canvas.FIRE));
		waitFor("the MIDlet to end", new Until() {
			public boolean done() {
				return MIDletBridge.getCurrentMIDlet() != midlet;
			}
		});
		assertNull(game.thread);
	}
}
