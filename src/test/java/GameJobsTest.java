/*
 * Drives the running game with the key, item, adjustment and action events a player's input would
 * send, dispatched on the event thread, then checks MainPanel's private fields read by reflection,
 * the painted image and the info.txt saved in the working directory. Each test gets a new window
 * opened after info.txt is deleted, and the harness closes it afterwards by ending the frame loop.
 * Several tests write straight into arrays the panel holds, such as score, nowBP, boroDir and
 * isBoroGoal, and then wait for the running loop to act on them. The gate test stops the loop
 * first and calls private methods itself, so no frame can act between its edits and its checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Checkbox;
import java.awt.Label;
import java.awt.List;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/** One test for each job of the game, through the window Hurdle.main opens. */
public class GameJobsTest extends GameHarness {

	@Before
	public void start() throws Exception {
		// Tests that save settings, such as the colour and camera tests, would otherwise change
		// what the next test starts with.
		deleteCookie();
		open();
	}

	String text(String label) throws Exception {
		return ((Label) get(label)).getText();
	}

	@Test
	public void startShowsTheField() throws Exception {
		// The stage fills the panel apart from an 80-pixel band at the bottom, and the controls
		// start one pixel below that band's top edge.
		int stageH = (Integer) get("stageH");
		assertEquals(panel.getHeight() - 80, stageH);
		BufferedImage img = shot();
		// Row 2 of the stage must be more than half the exact sky colour.
		assertTrue("sky above", share(img, 2, rgb -> rgb == 0x88AAFF) > 0.5);
		// A pixel counts as brown when its red byte is above its blue one; for 0x886644 that is
		// 0x88 = 136 against 0x44 = 68.
		assertTrue("brown ground below", share(img, stageH - 3, rgb -> (rgb >> 16 & 0xFF) > (rgb & 0xFF)) > 0.5);
		// the controls lie below the stage and the map strip on its right
		assertEquals(stageH + 1, ((Button) get("btnReset")).getY());
		assertEquals(panel.getWidth() - 100, (int) (Integer) get("stageW"));
		// the title strips and the start button slide in
		waitFor(() -> get("giSX").equals(get("giCX")), 5000);
	}

	/** The part of stage row y whose colour passes the test. */
	double share(BufferedImage img, int y, java.util.function.IntPredicate test) throws Exception {
		// Only the stage's own columns are counted, so the 100-pixel strip to its right does not
		// affect the ratio. The 0xFFFFFF mask drops the alpha byte, so the tests compare plain
		// RGB.
		int stageW = (Integer) get("stageW"), n = 0;
		for (int x = 0; x < stageW; x++) {
			if (test.test(img.getRGB(x, y) & 0xFFFFFF)) n++;
		}
		return n / (double) stageW;
	}

	@Test
	public void enterStartsTheCountdownThenTheClock() throws Exception {
		// type returns only after the events have been handled, so the new status and the
		// countdown of 3 can be read straight away.
		type(KeyEvent.VK_ENTER);
		assertEquals(1, (int) (Integer) get("gameStatus"));
		assertEquals(3, (int) (Integer) get("startCountDown"));
		waitFor(() -> (Integer) get("gameStatus") == 2, 15000);
		// The pattern accepts only a positive whole number with no leading zero, so an empty clock
		// label does not pass.
		waitFor(() -> text("lblTValue").matches("[1-9][0-9]*"), 5000);
		// the other boros leave the start line
		Boro[] boro = (Boro[]) get("boro");
		// The next index, wrapped by modulo, is never the selected boro when there are two or
		// more; with 4 boros and selB 3 it is 0.
		int other = ((Integer) get("selB") + 1) % boro.length;
		double z = boro[other].CZ;
		// Z grows to the south, so leaving the line shows as CZ falling by more than 50.
		waitFor(() -> boro[other].CZ < z - 50, 10000);
	}

	@Test
	public void keysRunTheSelectedBoro() throws Exception {
		Boro b = selected();
		press(KeyEvent.VK_UP);
		// The key is held until vel reaches 8, and after release the boro is expected to coast at
		// least 20 further along -Z.
		waitFor(() -> b.vel >= 8, 5000);
		release(KeyEvent.VK_UP);
		double z = b.CZ;
		waitFor(() -> b.CZ < z - 20, 5000);
		press(KeyEvent.VK_LEFT);
		// Holding left must raise beta past pi/2 + 0.1.
		waitFor(() -> b.beta > Math.PI / 2 + 0.1, 5000);
		release(KeyEvent.VK_LEFT);
		double vel = b.vel;
		press(KeyEvent.VK_B);
		waitFor(() -> b.vel < vel, 5000);
		release(KeyEvent.VK_B);
		press(KeyEvent.VK_SPACE);
		// Holding space builds VY0sub to 40. The release is expected to switch this boro to status
		// 2 with an upward VY0, and CY must then climb more than 10.
		waitFor(() -> b.VY0sub >= 40, 5000);
		release(KeyEvent.VK_SPACE);
		assertEquals(2, ((int[]) get("boroStatus"))[(Integer) get("selB")]);
		assertTrue(b.VY0 > 0);
		double y = b.CY;
		waitFor(() -> b.CY > y + 10, 5000);
	}

	@Test
	public void finishingWritesTheRecordThatUpdateShows() throws Exception {
		startRace();
		int n = (Integer) get("selB");
		((int[]) get("score"))[n] = 123;
		// back from the north end with every gate passed again: the start line lies past the
		// south edge, so the selected boro finishes at once
		((int[]) get("nowBP"))[n] = 0;
		((int[]) get("boroDir"))[n] = 1;
		// The file is checked before it is read because cookie() throws while info.txt is absent,
		// and that exception would end the wait with a failure.
		waitFor(() -> new java.io.File("info.txt").exists() && cookie().endsWith(",rank=0,gboros=4,"), 5000);
		assertEquals(3, (int) (Integer) get("gameStatus"));
		assertTrue(((boolean[]) get("isBoroGoal"))[n]);
		int time = ((int[]) get("timeRecord"))[n];
		assertTrue(time > 0);
		// The saved record ends with the score planted above and the time the panel itself
		// measured.
		assertTrue(cookie().endsWith("score=123,time=" + time + ",rank=0,gboros=4,"));
		assertTrue(((Label[]) get("lblRankNo"))[0].isVisible());
		assertTrue(((Label[]) get("lblBTValue"))[n].isVisible());

		Button update = (Button) get("btnUpdate");
		send(update, new ActionEvent(update, ActionEvent.ACTION_PERFORMED, "update"));
		assertEquals("123", text("lblSValuePrev"));
		// The clock label shows seconds, a double prime, then two-digit hundredths, so a time of
		// 1205 reads 12″05.
		assertEquals(time / 100 + "\u2033" + String.format("%02d", time % 100), text("lblTValuePrev"));
		assertEquals("\uFF11\uFF0F\uFF14", text("lblRValuePrev"));
		// the stage keeps its height, so the frame still fits pixAll
		int stageH = (Integer) get("stageH");
		assertEquals(panel.getHeight() - 80, stageH);
		// pixAll holds one int per stage pixel, so its length must equal stageW * stageH.
		assertEquals(((int[]) get("pixAll")).length, (Integer) get("stageW") * stageH);

		// the goal caption's O is closed: its left outline mirrors the right one
		Face[] o = new GoalFace(0.0, 0, 0, 0, 0.0, 0.0, 0.0, 0xFFFFFF).faces[1];
		// The loop pairs vertex 11-k of outline 0 with vertex k of outline 1, so k = 0 compares
		// v[11] with v[0] and k = 5 compares v[6] with v[5]. x must be exactly negated and z
		// exactly equal.
		for (int k = 0; k < 6; k++) {
			assertEquals(-o[0].v[11 - k].rx, o[1].v[k].rx, 0);
			assertEquals(o[0].v[11 - k].rz, o[1].v[k].rz, 0);
		}
	}

	/**
	 * Puts the selected boro 10 units past gate g, on the north side when north is set, at the
	 * given x and height. chCleared then gets the z 10 units on the other side of the gate.
	 */
	void pass(Gate g, int x, int y, boolean north) throws Exception {
		// chCleared is private, so it is found by name and parameter types; a changed signature
		// makes the lookup throw.
		Method chCleared = MainPanel.class.getDeclaredMethod("chCleared", int.class, double.class);
		chCleared.setAccessible(true);
		int n = (Integer) get("selB");
		Boro b = selected();
		int step = north ? -10 : 10;
		b.CZ = g.CZ + step;
		b.CX = x;
		b.elem[5].CY = y;
		chCleared.invoke(panel, n, (double) g.CZ - step);
	}

	@Test
	public void gatesCountInOrderOnlyWhenPassedOver() throws Exception {
		// With the loop stopped, only the calls below can move the boro or count gates.
		stopLoop();
		set("begunTime", System.currentTimeMillis() - 1000);
		int n = (Integer) get("selB");
		Gate[] gate = (Gate[]) get("gate");
		int[] nowBP = (int[]) get("nowBP");
		// Each of the first three passes fails one condition: gate 1 is out of order, y 50 is too
		// low and x 150 is off to the side. The count moves only on the fourth pass.
		pass(gate[1], 0, 100, true);
		pass(gate[0], 0, 50, true);
		pass(gate[0], 150, 100, true);
		assertEquals(0, nowBP[n]);
		pass(gate[0], 0, 100, true);
		assertEquals(1, nowBP[n]);
		assertTrue(((boolean[][]) get("isCleared"))[n][0]);
		assertTrue(((int[]) get("score"))[n] > 0);

		// the return leg counts them back from the north end
		((int[]) get("boroDir"))[n] = 1;
		// The return leg starts with nowBP at gate.length, and the cleared flags are replaced with
		// a fresh array.
		nowBP[n] = gate.length;
		((boolean[][]) get("isCleared"))[n] = new boolean[gate.length];
		// Gate 8 passed first leaves the count unchanged. Only gate 9 followed by gate 8 brings it
		// down to 8.
		pass(gate[8], 0, 100, false);
		assertEquals(gate.length, nowBP[n]);
		pass(gate[9], 0, 100, false);
		pass(gate[8], 0, 100, false);
		assertEquals(8, nowBP[n]);

		// a boro bumped from below is thrown upward
		Boro[] boro = (Boro[]) get("boro");
		Boro me = boro[n], other = boro[(n + 1) % boro.length];
		// elemPos is called after each centre is set, so the boro's parts match the new positions
		// before moveBoro runs. The other boro stands 20 to the side and 10 higher, and me moves
		// towards it with VX 30.
		me.CX = me.CZ = 1000;
		me.elemPos();
		other.CX = me.CX + 20;
		other.CY = me.CY + 10;
		other.CZ = me.CZ;
		other.elemPos();
		me.VX = 30;
		Method move = MainPanel.class.getDeclaredMethod("moveBoro", int.class, int.class,
				double[].class, double[].class);
		move.setAccessible(true);
		// A single moveBoro step for the selected boro is expected to throw the other boro into
		// status 2 with an upward VY0.
		move.invoke(panel, n, 1, new double[3], new double[3]);
		assertEquals(2, ((int[]) get("boroStatus"))[(n + 1) % boro.length]);
		assertTrue(other.VY0 > 0);
	}

	void choose(String list, int index) throws Exception {
		List l = (List) get(list);
		l.select(index);
		// The item event is sent by hand, as a player's click would send it, after the list's
		// selection has been set.
		send(l, new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, index, ItemEvent.SELECTED));
	}

	@Test
	public void theChosenBoroIsFollowedButNotAFinishedOne() throws Exception {
		choose("lstBoro", 2);
		waitFor(() -> (Integer) get("selB") == 2, 5000);
		// once it stands still the camera settles behind it
		Boro b = ((Boro[]) get("boro"))[2];
		((boolean[]) get("isContiBeta"))[2] = false;
		// With the turn flag, turn rate and speed cleared, the boro stands still. The eye must
		// then settle 400 behind it along its heading: at beta pi/2 that is (CX, CZ + 400).
		b.betaV = 0;
		b.vel = 0;
		waitFor(() -> Math.abs(Projector.eyeX - (b.CX - 400 * Math.cos(b.beta))) < 1
				&& Math.abs(Projector.eyeZ - (b.CZ + 400 * Math.sin(b.beta))) < 1, 5000);
		((boolean[]) get("isBoroGoal"))[3] = true;
		// Choosing a finished boro is refused: the list goes back to 2 and newSelB stays 2.
		choose("lstBoro", 3);
		assertEquals(2, ((List) get("lstBoro")).getSelectedIndex());
		assertEquals(2, (int) (Integer) get("newSelB"));
	}

	@Test
	public void recolouringABoroIsAppliedAndSaved() throws Exception {
		choose("lstTarget", 1);
		int[] bodyCol = (int[]) get("bodyCol");
		Scrollbar red = (Scrollbar) get("sBarR");
		// The red scrollbar shows bits 16 to 23 of the colour, so 0x3366CC would read 0x33 = 51.
		assertEquals(bodyCol[1] >> 16 & 0xFF, red.getValue());
		red.setValue(17);
		// setValue alone is not expected to update the game, so the adjustment event the thumb
		// would send is dispatched as well.
		send(red, new AdjustmentEvent(red, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
				AdjustmentEvent.TRACK, 17));
		assertEquals(17, bodyCol[1] >> 16 & 0xFF);
		assertEquals(bodyCol[1], ((Boro[]) get("boro"))[1].elem[5].col);
		assertTrue(cookie().contains(",bodyCol1=" + bodyCol[1] + ","));
		// the next start builds the boro in the saved colour
		int chosen = bodyCol[1];
		// No new @Before runs here, so the reopened game reads the info.txt this test saved.
		close();
		open();
		assertEquals(chosen, ((int[]) get("bodyCol"))[1]);
		assertEquals(chosen, ((Boro[]) get("boro"))[1].elem[5].col);
	}

	@Test
	public void cameraKeysAreSavedAndReadAtTheNextStart() throws Exception {
		// Together the four Shift keys move the defaults 400, -400, 160 and 0.2 to 410, -410, 170
		// and 0.21, and each change is saved at once.
		shifted(KeyEvent.VK_Z);
		shifted(KeyEvent.VK_SLASH);
		shifted(KeyEvent.VK_M);
		shifted(KeyEvent.VK_Q);
		assertEquals(410, Projector.eyeLen);
		assertTrue(cookie().startsWith("width=" + panel.getWidth() + ",height=" + panel.getHeight()
				+ ",bgm=1,sound=1,eyeLen=410,eyeX=-410,eyeY=170,eyeDepression=0.21"));
		close();
		open();
		assertEquals(-410, (int) (Integer) get("eyeRelX"));
		assertEquals(170, (int) (Integer) get("eyeRelY"));
		assertEquals(0.21, (Double) get("eyeDepression"), 1e-9);

		// Shift+B raises the eye to 1000 for a bird's-eye view. Shift+R must leave that view and
		// save the defaults again.
		shifted(KeyEvent.VK_B);
		assertTrue((Boolean) get("isBirdsEye"));
		assertEquals(1000, (int) (Integer) get("eyeRelY"));
		shifted(KeyEvent.VK_R);
		assertFalse((Boolean) get("isBirdsEye"));
		assertTrue(cookie().contains(",eyeLen=400,eyeX=-400,eyeY=160,eyeDepression=0.2,"));
	}

	@Test
	public void musicAndSoundFollowTheKeysAndTheBoxes() throws Exception {
		Checkbox bgm = (Checkbox) get("chkBGM");
		Checkbox sound = (Checkbox) get("chkSound");
		// M and S must switch both flags off, untick their boxes and save zeros.
		type(KeyEvent.VK_M);
		type(KeyEvent.VK_S);
		assertFalse((Boolean) get("isBGM") || bgm.getState());
		assertFalse((Boolean) get("isSound") || sound.getState());
		assertTrue(cookie().contains(",bgm=0,sound=0,"));
		bgm.setState(true);
		// Ticking a box by setState alone is not relied on, so the item event is sent too.
		send(bgm, new ItemEvent(bgm, ItemEvent.ITEM_STATE_CHANGED, "BGM", ItemEvent.SELECTED));
		sound.setState(true);
		send(sound, new ItemEvent(sound, ItemEvent.ITEM_STATE_CHANGED, "Sound", ItemEvent.SELECTED));
		assertTrue((Boolean) get("isBGM") && (Boolean) get("isSound"));
		assertTrue(cookie().contains(",bgm=1,sound=1,"));
	}

	@Test
	public void resetRestartsAndAltKeysRebuild() throws Exception {
		startRace();
		Button reset = (Button) get("btnReset");
		send(reset, new ActionEvent(reset, ActionEvent.ACTION_PERFORMED, "Reset"));
		// back to the start: the clock is cleared
		waitFor(() -> (Integer) get("gameStatus") == 0 && text("lblTValue").isEmpty(), 5000);

		// Alt+3 should rebuild the race with 3 boros. The keys are released only after the list
		// shows 3 items.
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ALT, KeyEvent.ALT_DOWN_MASK);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_3, KeyEvent.ALT_DOWN_MASK);
		waitFor(() -> ((List) get("lstBoro")).getItemCount() == 3, 5000);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_3, KeyEvent.ALT_DOWN_MASK);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_ALT, 0);
		assertEquals(3, ((Boro[]) get("boro")).length);
		assertTrue(cookie().contains(",boros=3,"));
		waitFor(this::markersShow, 5000);

		Boro[] before = (Boro[]) get("boro");
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ALT, KeyEvent.ALT_DOWN_MASK);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_R, KeyEvent.ALT_DOWN_MASK);
		waitFor(() -> !(Boolean) get("isAppRunning"), 5000);
		// Arrays use identity for equals, so this passes only if Alt+R put a new boro array in
		// place.
		assertNotEquals(before, get("boro"));
		waitFor(() -> (Boolean) get("isAppRunning"), 30000);
		assertTrue(markersShow());
	}

	/** Every boro's start marker and number on the map strip have a size and lie on the panel. */
	boolean markersShow() throws Exception {
		Label[] marks = (Label[]) get("lblBP0"), numbers = (Label[]) get("lblBPNo");
		// A count that differs from the boro count fails the check before any label is looked at.
		boolean shown = marks.length == ((Boro[]) get("boro")).length;
		for (int i = 0; i < marks.length; i++) {
			for (Label l : new Label[] { marks[i], numbers[i] }) {
				shown &= l.getWidth() > 0 && l.getHeight() > 0 && l.getParent() == panel
						&& new java.awt.Rectangle(panel.getSize()).contains(l.getBounds());
			}
		}
		return shown;
	}

	@Test
	public void theAirshipFliesItsCircuitAndHides() throws Exception {
		AirShip ship = (AirShip) get("ship");
		// it passes over its first target, flies on 2000 and starts to circle
		waitFor(() -> (Integer) get("shipStatus") == 2, 20000);
		assertTrue(ship.CY >= 400 && ship.CY < 2000);
		// past a full circle
		waitFor(() -> {
			set("shipTurnedAngle", 7.0);
			return (Integer) get("shipStatus") == 3;
		}, 5000);
		assertEquals(10000.0, (Double) get("shipTZ"), 0);

		type(KeyEvent.VK_F);
		int start = (Integer) get("shipStartIndex");
		waitFor(() -> {
			boolean[] visible = (boolean[]) get("objVisible");
			// 188 entries from shipStartIndex match AirShip's 188 hull and gondola faces, and F
			// must hide them all.
			for (int i = start; i < start + 188; i++) {
				if (visible[i]) return false;
			}
			return true;
		}, 5000);
		double x = ship.CX, z = ship.CZ;
		// A position unchanged after 300 ms shows the hidden ship no longer moves.
		Thread.sleep(300);
		assertTrue(x == ship.CX && z == ship.CZ);
	}

	@Test
	public void theStageAndTheControlsFollowAResize() throws Exception {
		int listX = ((List) get("lstBoro")).getX();
		EventQueue.invokeAndWait(() -> frame.setSize(1000, 700));
		// The wait lets the resize reach the panel and stageH catch up before any positions are
		// read.
		waitFor(() -> panel.getHeight() > 600 && (Integer) get("stageH") == panel.getHeight() - 80, 5000);
		int stageH = (Integer) get("stageH");
		assertEquals(stageH + 1, ((Button) get("btnReset")).getY());
		assertEquals(panel.getWidth() - 100, (int) (Integer) get("stageW"));
		assertEquals(listX, ((List) get("lstBoro")).getX());
		// The off-screen buffer must take the new stage width. The brown-row check below confirms
		// the stage is repainted at the new size.
		assertEquals(panel.getWidth() - 100, ((java.awt.Image) get("iBuff")).getWidth(null));
		waitFor(() -> new java.io.File("info.txt").exists()
				&& cookie().startsWith("width=" + panel.getWidth() + ",height=" + panel.getHeight() + ","), 5000);
		waitFor(() -> share(shot(), stageH - 3, rgb -> (rgb >> 16 & 0xFF) > (rgb & 0xFF)) > 0.5, 5000);
	}

	@Test
	public void theDateBoxShowsTheTime() throws Exception {
		java.awt.Image date = (java.awt.Image) get("iDate");
		int[] first = pixels(date);
		waitFor(() -> !java.util.Arrays.equals(first, pixels(date)), 3000);
	}

	static int[] pixels(java.awt.Image img) {
		// Copies the date image into a 60 by 24 RGB image so two frames can be compared pixel by
		// pixel. A changed pixel shows that the clock has ticked.
		BufferedImage copy = new BufferedImage(60, 24, BufferedImage.TYPE_INT_RGB);
		copy.createGraphics().drawImage(img, 0, 0, null);
		return copy.getRGB(0, 0, 60, 24, null, 0, 60);
	}
}
