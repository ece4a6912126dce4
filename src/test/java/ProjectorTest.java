/*
 * Sets one camera before each test, with the eye at (10, 50, 20), eyeLen 400, beta 1, ganma 0.3
 * and no roll. The tests project points built from the unit view direction setScrn uses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The projection every draw of MainPanel relies on. */
public class ProjectorTest {
	static final double BETA = 1.0, GANMA = 0.3;
	final Projector p = new Projector();
	double dirX, dirY, dirZ;

	@Before
	public void camera() {
		Projector.eyeX = 10;
		Projector.eyeY = 50;
		Projector.eyeZ = 20;
		Projector.eyeLen = 400;
		Projector.alpha = 0;
		Projector.beta = BETA;
		Projector.ganma = GANMA;
		Projector.setScrn();
		// This is axisZ. Its length is 1 because cos²g·(cos²b + sin²b) + sin²g = 1.
		dirX = Math.cos(BETA) * Math.cos(GANMA);
		dirY = Math.sin(GANMA);
		dirZ = -Math.sin(BETA) * Math.cos(GANMA);
	}

	boolean ahead(double d) {
		return p.displayPos(Projector.eyeX + d * dirX, Projector.eyeY + d * dirY, Projector.eyeZ + d * dirZ);
	}

	@Test
	public void aPointStraightAheadLandsOnTheCentre() {
		// 1000 units ahead gives depth 1000, so ppr = 400 / 1000 = 0.4.
		assertTrue(ahead(1000));
		assertEquals(0, p.dcx);
		assertEquals(0, p.dcy);
		assertEquals(0.4, p.ppr, 1e-9);
		assertEquals(1000, p.distance);
	}

	@Test
	public void aFarLevelPointLiesOnTheHorizonRow() {
		double d = 1e7;
		assertTrue(p.displayPos(Projector.eyeX + d * Math.cos(BETA), Projector.eyeY,
				Projector.eyeZ - d * Math.sin(BETA)));
		// A far level point sits 400·tan 0.3 ≈ 123.7 pixels below the centre, because a positive
		// dcy points down.
		assertEquals(Math.round(400 * Math.tan(GANMA)), p.dcy);
		assertEquals(0, p.dcx);
	}

	@Test
	public void theGroundPointOfAScreenRowProjectsBackToThatRow() {
		// as MainPanel finds the ground under screen row t, below the horizon (row 123)
		double t = 200;
		double x0 = Projector.onscreenX0 + Projector.axisY_l * t;
		double y0 = Projector.onscreenY0 + Projector.axisY_m * t;
		double z0 = Projector.onscreenZ0 + Projector.axisY_n * t;
		// Finds where the line from the eye through row t meets y = 0. Row 200 lies below the
		// horizon, so y0 is below eyeY and the divisor is never zero.
		double gX = y0 * (Projector.eyeX - x0) / (y0 - Projector.eyeY) + x0;
		double gZ = y0 * (Projector.eyeZ - z0) / (y0 - Projector.eyeY) + z0;
		assertTrue(p.displayPos(gX, 0, gZ));
		assertEquals(200, p.dcy);
		assertEquals(0, p.dcx);
	}

	@Test
	public void aPointBehindTheEyeLeavesTheLastResult() {
		assertTrue(ahead(500));
		int x = p.dcx, y = p.dcy, dist = p.distance;
		double ppr = p.ppr;
		assertFalse(ahead(-100));
		// A depth of exactly 0 counts as behind the eye.
		assertFalse(ahead(0));
		assertEquals(x, p.dcx);
		assertEquals(y, p.dcy);
		assertEquals(dist, p.distance);
		assertEquals(ppr, p.ppr, 0);
	}

	@Test
	public void eastIsRightLookingNorthAndTheRollTurnsTheScreen() {
		Projector.beta = Math.PI / 2;
		Projector.ganma = 0;
		Projector.setScrn();
		// Looking along -Z, a point 400 ahead gives ppr 1, so 100 east becomes dcx 100.
		assertTrue(p.displayPos(Projector.eyeX + 100, Projector.eyeY, Projector.eyeZ - 400));
		assertEquals(100, p.dcx);
		assertEquals(0, p.dcy);
		assertFalse(Projector.reverse);

		Projector.alpha = Math.PI / 2;
		Projector.setScrn();
		assertTrue(p.displayPos(Projector.eyeX + 100, Projector.eyeY, Projector.eyeZ - 400));
		assertEquals(0, p.dcx);
		// With alpha pi/2, dcx = sy = 0 and dcy = -sx = -100.
		assertEquals(-100, p.dcy);

		Projector.alpha = Math.PI;
		Projector.setScrn();
		// cos(pi) · cos(0) = -1 < 0, so the screen counts as upside down.
		assertTrue(Projector.reverse);
	}
}
