/*
 * Pins the results of the static fixed-point helpers, which use 8 fraction bits, and of the
 * integer square root, including how each rounds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FixedPointTest extends GameTestCase {
	@Test
	public void squareRootGivesTheFloorAndRefusesNegatives() {
		assertEquals(0, ShooterCanvas.squareRoot(0));
		assertEquals(1, ShooterCanvas.squareRoot(1));
		// The root is rounded down: √10 ≈ 3.16 gives 3, and √1000999 ≈ 1000.5 gives 1000.
		assertEquals(3, ShooterCanvas.squareRoot(10));
		assertEquals(50, ShooterCanvas.squareRoot(2500));
		assertEquals(1000, ShooterCanvas.squareRoot(1000999));
		try {
			ShooterCanvas.squareRoot(-1);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void multiplyAndDivideKeepEightFractionBits() {
		// toFixed(3) is 768 and toFixed(2) is 512; 1.5 units comes back as 384.
		assertEquals(384, ShooterCanvas.fixedDivide(ShooterCanvas.toFixed(3), ShooterCanvas.toFixed(2)));
		// −0.5 units is −128.
		assertEquals(-128, ShooterCanvas.fixedDivide(ShooterCanvas.toFixed(-1), ShooterCanvas.toFixed(2)));
		// Dividing by a raw 0 gives 1 rather than throwing.
		assertEquals(1, ShooterCanvas.fixedDivide(ShooterCanvas.toFixed(3), 0));
		assertEquals(ShooterCanvas.toFixed(6), game.fixedMultiply(ShooterCanvas.toFixed(3), ShooterCanvas.toFixed(2)));
		// A factor below one unit, 15 of 256, multiplied by 100 gives 0.
		assertEquals(0, game.fixedMultiply(15, ShooterCanvas.toFixed(100)));
		// −1 raw becomes −1, so the conversion rounds toward minus infinity rather than toward
		// zero.
		assertEquals(-1, ShooterCanvas.fromFixed(-1));
	}
}
