package com.ixdazo.punisher;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import unnamed.Combat;
import unnamed.GameCanvas2;
import unnamed.Level;
import unnamed.Monster;
import unnamed.Point;
import unnamed.Rect;
import unnamed.Sprite;

/**
 * Runs PunisherApp in MicroEmulator's Headless host inside the test JVM and drives it through its
 * canvas with the key codes the emulator sends.
 */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	public static final int NUM5 = '5';

	public static PunisherApp app;
	private static int jads;

	/** Starts a fresh phone (memory RMS) on the project's JAD, with extra "Key: value" lines. */
	public static PunisherApp start(String... jadLines) throws Exception {
		StringBuilder jad = new StringBuilder();
		for (String line : Files.readAllLines(new File("target/punisher.jad").toPath()))
			if (!line.startsWith("MIDlet-Jar-URL") && !overridden(line, jadLines))
				jad.append(line).append('\n');
		for (String line : jadLines)
			jad.append(line).append('\n');
		File file = new File("target/test-" + (++jads) + ".jad");
		FileWriter out = new FileWriter(file);
		out.write(jad.toString());
		out.close();
		// Ends the last phone's MIDlet first, so that it saves into its own store and not the new one.
		if (MIDletBridge.getCurrentMIDlet() instanceof PunisherApp)
			MIDletBridge.notifyDestroyed();
		stopPainters();
		Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "176", "206", "--appclassloader", "system",
				PunisherApp.class.getName(), "--propertiesjad", file.getPath() });
		return current();
	}

	/**
	 * A phone ends its MIDlet's threads with the VM; here the VM goes on, so the game loops of
	 * MIDlets that are done are stopped, as each one also repaints the current screen.
	 */
	@SuppressWarnings("deprecation")
	private static void stopPainters() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().equals(GameCanvas2.class.getName()) && frame.getMethodName().equals("run"))
					thread.getKey().stop();
	}

	private static boolean overridden(String line, String[] jadLines) {
		for (String extra : jadLines)
			if (line.startsWith(extra.substring(0, extra.indexOf(':') + 1)))
				return true;
		return false;
	}

	private static PunisherApp current() throws Exception {
		waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof PunisherApp
				&& MIDletBridge.getCurrentMIDlet() != app);
		return app = (PunisherApp) MIDletBridge.getCurrentMIDlet();
	}

	/** Makes sure an emulated device exists, for tests of classes that load images or fonts. */
	public static void device() throws Exception {
		if (DeviceFactory.getDevice() == null)
			start();
	}

	/** Starts the phone and skips the legal text and the logos with a key each, up to the main menu. */
	public static PunisherApp toMenu(String... jadLines) throws Exception {
		start(jadLines);
		skipToMenu();
		return app;
	}

	public static void skipToMenu() throws Exception {
		waitFor("the legal text", () -> state() == 1);
		press(SELECT);
		for (int logo = 2; logo <= 4; logo++) {
			final int s = logo;
			waitFor("logo " + s, () -> state() == s && !app.sceneManager.isBusy());
			press(SELECT);
		}
		waitFor("the main menu", () -> state() == 5 && !app.sceneManager.isBusy());
	}

	/** Ends this MIDlet as the emulator does on a restart and starts it again on the same RMS. */
	public static PunisherApp restart() throws Exception {
		stopPainters();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return current();
	}

	/** Waits for any loading to end, as keys pressed during it are dropped, then taps the key. */
	public static void press(int key) throws Exception {
		waitFor("loading to end", () -> !app.sceneManager.isBusy());
		app.painter.keyPressed(key);
		app.painter.keyReleased(key);
	}

	public static void hold(int key, int millis) throws InterruptedException {
		app.painter.keyPressed(key);
		Thread.sleep(millis);
		app.painter.keyReleased(key);
	}

	/** Presses a key and waits for the state it leads to. */
	public static void press(int key, int expectedState) throws Exception {
		press(key);
		waitFor("state " + expectedState + " after key " + key, () -> state() == expectedState);
	}

	public static Combat game() {
		return (Combat) get(app, "game");
	}

	/** Waits until the stage's level is loaded and built, and its story text (if any) is closed. */
	public static Level level() throws Exception {
		waitFor("the level", () -> game().arena != null && game().arena.theme != null && game().arena.isComplete()
				&& get(game().arena, "levelText") == null);
		if (game().dialogOpen)
			press(SELECT);
		return game().arena;
	}

	public static Level stage(final int stage) throws Exception {
		waitFor("stage " + stage, () -> game().stage == stage);
		return level();
	}

	public static Monster monster(final int kind) throws Exception {
		final Monster[] found = new Monster[1];
		waitFor("a monster of kind " + kind, () -> {
			for (Sprite s = game().arena.getSprites(); s != null; s = s.next)
				if (s.getKind() == kind && !s.dead && ((Monster) s).getState() != 5)
					return (found[0] = (Monster) s) != null;
			return false;
		});
		return found[0];
	}

	/** Moves the cursor with the arrow keys until the level's hit test under it finds the target, or it dies. */
	public static void aimAt(Monster target) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (target.getState() != 5 && !target.dead && System.currentTimeMillis() < end) {
			int cx = (int) (((Long) get(game(), "scrollX")).longValue() >> 16);
			int cy = (int) (((Long) get(game(), "scrollY")).longValue() >> 16);
			if (game().arena.findSpriteAt(cx, cy, new int[1]) == target)
				return;
			int[] aim = null;
			Rect box = new Rect(target.kind.hitBoxes[0]);
			box.move(target.position.x, target.position.y - target.kind.icon.getHeight());
			Point centre = box.centerIn(0, 0);
			for (int y = box.min.y; y < box.max.y; y++)
				for (int x = box.min.x; x < box.max.x; x++)
					if (game().arena.findSpriteAt(x, y, new int[1]) == target && (aim == null
							|| Math.abs(x - centre.x) + Math.abs(y - centre.y) < Math.abs(aim[0] - centre.x) + Math.abs(aim[1] - centre.y)))
						aim = new int[] { x, y };
			if (aim == null)
				Thread.sleep(20);
			else if (Math.abs(aim[0] - cx) > Math.abs(aim[1] - cy))
				hold(aim[0] > cx ? RIGHT : LEFT, Math.min(150, 20 * Math.abs(aim[0] - cx)));
			else
				hold(aim[1] > cy ? DOWN : UP, Math.min(150, 20 * Math.abs(aim[1] - cy)));
		}
	}

	/** Aims and fires at the monster until it is dying. */
	public static void kill(Monster target) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (target.getState() != 5 && !target.dead && System.currentTimeMillis() < end) {
			aimAt(target);
			if (((Integer) get(game(), "fireCooldown")).intValue() <= 0)
				press(NUM5);
			else
				Thread.sleep(10);
		}
		assertTrue("the monster dies", target.getState() == 5 || target.dead);
	}

	public static int state() {
		return ((Integer) get(app, "state")).intValue();
	}

	public static Object save(String field) {
		return get(get(app, "saveData"), field);
	}

	/** The colour the emulator's screen shows at x, y. */
	public static int pixel(int x, int y) {
		J2SEMutableImage screen = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call().booleanValue()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + (app == null ? "" : " in state " + state()));
			Thread.sleep(5);
		}
	}

	public static Object get(Object target, String name) {
		try {
			return field(target.getClass(), name).get(target);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void set(Object target, String name, Object value) {
		try {
			field(target.getClass(), name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Class type, String name) {
		for (Class c = type; c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		throw new IllegalArgumentException(name);
	}
}
