/*
 * Checks Sprite collision boxes, heading and speed with the angle wrapping, aiming, and frame
 * sequences drawn from a two-cell image strip.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest extends GameTestCase {
	@Test
	public void looseCollisionTrimsABoxByAQuarterAndTightByASixteenth() {
		Sprite a = new Sprite(0, 0, 32, 32, null);
		Sprite b = new Sprite(20, 0, 32, 32, null);
		// Tight trims 2 pixels from each side of a 32-pixel box: 2..30 and 22..50 overlap. Loose
		// trims 8 pixels: 8..24 and 28..44 do not.
		assertTrue(a.collidesTight(b));
		assertFalse(a.collides(b));
		b.setPosition(15, 15);
		// Loose boxes 8..24 and 23..39 overlap by one pixel on both axes.
		assertTrue(a.collides(b));
		b.setPosition(28, 0);
		// Tight boxes 2..30 and 30..58 only touch, and touching does not count.
		assertFalse(a.collidesTight(b));
	}

	@Test
	public void headingZeroPointsDownNinetyRightAndTheAngleWraps() {
		Sprite s = new Sprite(0, 0, 8, 8, null);
		int[] headings = { 0, 89, 180, 270 };
		int[] stepsX = { 0, 2, 0, -2 };
		int[] stepsY = { 2, 0, -2, 0 };
		for (int i = 0; i < headings.length; ++i) {
			s.setPosition(50, 50);
			// A step of 2 at heading 89 still comes out as a whole 2 right and 0 down.
			s.setHeading(headings[i], 2);
			s.move();
			assertEquals(50 + stepsX[i], s.getX());
			assertEquals(50 + stepsY[i], s.getY());
		}
		// The raw values are −2 and 3 units shifted by 8 fraction bits.
		s.setSpeed(90, 3);
		assertEquals(-512, s.velX);
		assertEquals(768, s.velY);
		// setSpeed left the angle at 270. Adding 100 gives 370, which wraps to 10; subtracting 20
		// gives −10, which wraps to 350.
		s.rotate(100);
		assertEquals(10, s.angle);
		s.rotate(-20);
		assertEquals(350, s.angle);
	}

	@Test
	public void aimAtSetsAUnitVelocityTowardTheTarget() {
		Sprite s = new Sprite(10, 10, 8, 8, null);
		// The offset is 30 by 40 with length 50, so the unit velocity is 30/50 × 256 = 153.6 and
		// 40/50 × 256 = 204.8, truncated to 153 and 204.
		s.aimAt(40, 50);
		assertEquals(153, s.velX);
		assertEquals(204, s.velY);
	}

	@Test
	public void framesRunTheirSequenceAndDrawTheirCell() {
		Image strip = Image.createImage(32, 16);
		Graphics g = strip.getGraphics();
		g.setColor(0xff0000);
		g.fillRect(0, 0, 16, 16);
		g.setColor(0x0000ff);
		g.fillRect(16, 0, 16, 16);
		Sprite s = new Sprite(0, 0, 16, 16, strip);
		// The strip holds red in cell 0 and blue in cell 1; the sequence shows cell 1 first.
		s.addFrame(new int[] { 1, 0, -1 });
		assertFalse(s.advanceFrame());
		assertEquals(0x0000ff, shown(s));
		assertFalse(s.advanceFrame());
		assertEquals(0xff0000, shown(s));
		// The third advance reaches the end of the sequence and returns true.
		assertTrue(s.advanceFrame());
		assertEquals(1, s.frame);
		s.frame = 0;
		assertEquals(0xff0000, shown(s));
	}

	/**
	 * Draws the sprite on a blank 16 × 16 image and returns the RGB value at its centre, with
	 * alpha masked off.
	 */
	private static int shown(Sprite s) {
		Image screen = Image.createImage(16, 16);
		s.draw(screen.getGraphics());
		int[] argb = new int[1];
		screen.getRGB(argb, 0, 1, 8, 8, 1, 1);
		return argb[0] & 0xffffff;
	}
}
