/*
 * Builds a MenuScreen directly and drives it through selected, activateSelected and goBack,
 * without keys or frames. Each screen it opens starts with the cursor on item 0, and the
 * assertions depend on this.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuScreenTest extends GameTestCase {
	@Test
	public void inGameOptionsLeadBackToThePauseMenu() {
		MenuScreen menu = new MenuScreen(game, game.menuBgImage);
		menu.showPause();
		// Item 1 of the pause menu is Options. The next activation, with the cursor reset to 0,
		// opens Sound.
		menu.selected = 1;
		menu.activateSelected();
		assertEquals(MenuScreen.STATE_IN_GAME_OPTIONS, menu.state);
		menu.activateSelected();
		assertEquals(MenuScreen.STATE_SOUND, menu.state);
		menu.selected = 1;
		// Item 1 of the Sound screen switches sound off and returns to the in-game options.
		menu.activateSelected();
		assertFalse(SoundManager.soundEnabled);
		assertEquals(MenuScreen.STATE_IN_GAME_OPTIONS, menu.state);
		menu.activateSelected();
		// The first call reopens Sound, and the second picks item 0, which switches sound on
		// again.
		menu.activateSelected();
		assertTrue(SoundManager.soundEnabled);
		menu.goBack();
		assertEquals(MenuScreen.STATE_PAUSE, menu.state);
		// The pause menu is the root while in game, so going back from it stays there.
		menu.goBack();
		assertEquals(MenuScreen.STATE_PAUSE, menu.state);
		assertSame(MenuScreen.pauseItems, menu.items);
	}

	@Test
	public void quitAndExitQuestionsGoBackOnNo() {
		MenuScreen menu = new MenuScreen(game, game.menuBgImage);
		// Item 5 of the main menu is Quit.
		menu.selected = 5;
		menu.activateSelected();
		assertEquals(MenuScreen.STATE_QUIT_CONFIRM, menu.state);
		menu.goBack();
		assertEquals(MenuScreen.STATE_MAIN, menu.state);
		menu.showPause();
		// Item 2 of the pause menu is Exit. The next activation answers item 0, No, which returns
		// to the pause menu.
		menu.selected = 2;
		menu.activateSelected();
		assertEquals(MenuScreen.STATE_EXIT_CONFIRM, menu.state);
		menu.activateSelected();
		assertEquals(MenuScreen.STATE_PAUSE, menu.state);
		menu.selected = 2;
		menu.activateSelected();
		menu.selected = 1;
		// Item 1 of the Exit question is Yes, which leaves the game for the main menu.
		menu.activateSelected();
		assertEquals(MenuScreen.STATE_MAIN, menu.state);
		assertSame(MenuScreen.mainItems, menu.items);
	}
}
