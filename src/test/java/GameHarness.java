import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;

/**
 * Opens the game as Hurdle.main does and drives its MainPanel with the events a player's input
 * sends. Each test starts with no info.txt in the working directory.
 */
abstract class GameHarness {
	Hurdle frame;
	MainPanel panel;

	/** Opens a new HURDLE window and waits until the title has passed and the game runs. */
	void open() throws Exception {
		Hurdle[] f = new Hurdle[1];
		EventQueue.invokeAndWait(() -> {
			f[0] = new Hurdle();
			f[0].setVisible(true);
		});
		frame = f[0];
		panel = (MainPanel) frame.getContentPane().getComponent(0);
		waitFor(() -> (Boolean) get("isAppRunning"), 30000);
		// the camera eases down from the title's view onto the selected boro
		waitFor(() -> Projector.ganma == -(Double) get("eyeDepression"), 10000);
	}

	static void deleteCookie() {
		new File("info.txt").delete();
	}

	/** Ends run()'s frame loop, which runs while its thread field still names it, and closes. */
	@After
	public void close() throws Exception {
		if (panel == null) {
			return;
		}
		stopLoop();
		EventQueue.invokeAndWait(frame::dispose);
		panel = null;
	}

	void stopLoop() throws Exception {
		Thread t = (Thread) get("thread");
		set("thread", null);
		if (t != null) {
			t.join(5000);
		}
	}

	Object get(String name) throws Exception {
		return field(name).get(panel);
	}

	void set(String name, Object value) throws Exception {
		field(name).set(panel, value);
	}

	static Field field(String name) throws Exception {
		Field f = MainPanel.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	Boro selected() throws Exception {
		return ((Boro[]) get("boro"))[(Integer) get("selB")];
	}

	void send(Component c, AWTEvent e) throws Exception {
		EventQueue.invokeAndWait(() -> c.dispatchEvent(e));
	}

	void key(int id, int code, int modifiers) throws Exception {
		send(panel, new KeyEvent(panel, id, System.currentTimeMillis(), modifiers, code,
				KeyEvent.CHAR_UNDEFINED));
	}

	void press(int code) throws Exception {
		key(KeyEvent.KEY_PRESSED, code, 0);
	}

	void release(int code) throws Exception {
		key(KeyEvent.KEY_RELEASED, code, 0);
	}

	void type(int code) throws Exception {
		press(code);
		release(code);
	}

	/** Shift held while code is typed, as a player does it. */
	void shifted(int code) throws Exception {
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, KeyEvent.SHIFT_DOWN_MASK);
		key(KeyEvent.KEY_PRESSED, code, KeyEvent.SHIFT_DOWN_MASK);
		key(KeyEvent.KEY_RELEASED, code, KeyEvent.SHIFT_DOWN_MASK);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, 0);
	}

	/** Enter, then the countdown until the race runs. */
	void startRace() throws Exception {
		type(KeyEvent.VK_ENTER);
		waitFor(() -> (Integer) get("gameStatus") == 2 && (Long) get("begunTime") != 0, 15000);
	}

	/** The panel as it is shown, painted into an image. */
	BufferedImage shot() throws Exception {
		BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> {
			Graphics2D g = img.createGraphics();
			panel.paint(g);
			g.dispose();
		});
		return img;
	}

	static String cookie() throws Exception {
		return new String(Files.readAllBytes(new File("info.txt").toPath()), "UTF-8");
	}

	static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
