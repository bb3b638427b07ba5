/*
 * Sets sound OFF from the main menu's Options and checks that a new game starts silent. It then
 * sets sound ON from the pause menu's options, exits and starts again, and checks that the music
 * plays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

public class SoundTest extends GameTestCase {
	@Test
	public void theSoundOptionDecidesWhetherANewGamesMusicPlays() throws Exception {
		press(key(Canvas.FIRE));
		// Two DOWNs reach Options. The FIREs open Sound, and the next DOWN and FIRE choose OFF.
		press(key(Canvas.DOWN));
		press(key(Canvas.DOWN));
		press(key(Canvas.FIRE));
		press(key(Canvas.FIRE));
		press(key(Canvas.DOWN));
		press(key(Canvas.FIRE));
		assertFalse(SoundManager.soundEnabled);
		press(SOFT_RIGHT);
		// Back on the main menu the cursor is on New Game.
		press(key(Canvas.FIRE));
		assertEquals(game.MODE_GAME, game.screenState);
		frames(2);
		assertFalse(SoundManager.playing);
		// Track 0, the level music, has not started.
		assertEquals(Sound.SOUND_STOPPED, SoundManager.tracks[0].getState());
		// pause: options, sound, ON, back to the pause menu, exit, YES, then a new game
		press(SOFT_RIGHT);
		press(key(Canvas.DOWN));
		press(key(Canvas.FIRE));
		press(key(Canvas.FIRE));
		press(key(Canvas.FIRE));
		assertTrue(SoundManager.soundEnabled);
		press(SOFT_RIGHT);
		press(key(Canvas.UP));
		press(key(Canvas.FIRE));
		press(key(Canvas.DOWN));
		press(key(Canvas.FIRE));
		press(key(Canvas.FIRE));
		assertEquals(game.MODE_GAME, game.screenState);
		assertTrue(SoundManager.playing);
		assertEquals(Sound.SOUND_PLAYING, SoundManager.tracks[0].getState());
	}
}
