/*
 * Writes info.txt before opening the game, then checks which settings the game keeps from a file
 * that is broken or too short.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** getCookie on an info.txt that is broken or short. */
public class SettingsTest extends GameHarness {

	void startWith(String info) throws Exception {
		Files.write(new File("info.txt").toPath(), info.getBytes("UTF-8"));
		open();
	}

	@Test
	public void valuesReadBeforeTheFaultStay() throws Exception {
		// sound=x cannot be read. The width, height and bgm read before it stay, while the sound
		// flag keeps true and eyeRelX keeps -400.
		startWith("width=900,height=500,bgm=0,sound=x,eyeLen=500,eyeX=-300,eyeY=200,");
		assertEquals(900, panel.getWidth());
		assertEquals(500, panel.getHeight());
		assertFalse((Boolean) get("isBGM"));
		assertTrue((Boolean) get("isSound"));
		assertEquals(-400, (int) (Integer) get("eyeRelX"));
	}

	@Test
	public void sizesOutsideTheScreenAreClamped() throws Exception {
		// A width of 100 is raised to PanelWIDTH, and a height of 5000 falls to half of
		// PanelHEIGHT.
		startWith("width=100,height=5000,bgm=1,sound=1,");
		assertEquals(MainPanel.PanelWIDTH, panel.getWidth());
		assertEquals(MainPanel.PanelHEIGHT / 2, panel.getHeight());
		assertEquals(MainPanel.PanelHEIGHT / 2 - 80, (int) (Integer) get("stageH"));
	}
}
