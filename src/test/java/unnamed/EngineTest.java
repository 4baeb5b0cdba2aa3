/*
 * Builds each engine class directly and checks its return codes and fields; image loading and
 * canvas key tests first call Phone.device so an emulated device exists. Two stubs serve as
 * collaborators: FixedFont gives fixed metrics of 6 pixels a character and 10 a line and records
 * every line TextPanel draws, and Keys records the codes a canvas passes to an AGE_App.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.ixdazo.engine.AGE_App;
import com.ixdazo.punisher.Phone;

/** Rules of the engine classes: Menu, TextPanel, Rect, FixedMath, the resource loaders and key mapping. */
public class EngineTest {
	/** A font of fixed 6-pixel characters that records the lines TextPanel draws. */
	static class FixedFont extends TextRenderer {
		/**
		 * Collects the text of each drawChars call in order; paint clears it before every paint.
		 */
		List<String> lines = new ArrayList<String>();
		public int getStringWidth(String text) { return 6 * text.length(); }
		public int getCharsWidth(char[] text, int offset, int length) { return 6 * length; }
		public int getHeight() { return 10; }
		public int getBaseline() { return 8; }
		public int getAverageCharWidth() { return 6; }
		/**
		 * Returns 0 and draws nothing, so panel.paint(null) runs without a canvas.
		 */
		public int drawChars(GameCanvas2 canvas, char[] text, int offset, int length, int x, int y, int align) {
			lines.add(new String(text, offset, length));
			return 0;
		}
	}

	@Test
	public void menuMovesWrapsActsAndRefusesWhenFull() {
		Menu menu = new Menu();
		// init returns 1 for zero items or a null font and 0 when ready; the third addItem returns
		// 1 because a menu sized for two is full.
		assertEquals(1, menu.init(0, new TextRenderer()));
		assertEquals(1, menu.init(2, null));
		assertEquals(0, menu.init(2, new TextRenderer()));
		assertEquals(0, menu.addItem("a", new Point(), 7));
		assertEquals(0, menu.addItem("b", new Point(), 9));
		assertEquals(1, menu.addItem("c", new Point(), 11));
		// Without wrapAround, code 16 moves down from item 0 to item 1 and returns -1, code 8
		// changes nothing, and code 13 returns the selected item's value, 9.
		assertEquals(-1, menu.handleKey(16));
		assertEquals(-1, menu.handleKey(8));
		assertEquals(1, menu.selectedIndex);
		assertEquals(9, menu.handleKey(13));
		menu.wrapAround = true;
		// With wrapAround, 16 on the last item goes to the first and 15 on the first goes to the
		// last.
		menu.handleKey(16);
		assertEquals(0, menu.selectedIndex);
		menu.handleKey(15);
		assertEquals(1, menu.selectedIndex);
		assertEquals(9, menu.handleKey(5));
		// Code 5 selects as 13 does; code 14 returns -2.
		assertEquals(-2, menu.handleKey(14));
	}

	private static List<String> paint(TextPanel panel, FixedFont font) {
		font.lines.clear();
		panel.paint(null);
		return font.lines;
	}

	@Test
	public void textPanelWrapsAtSpacesBarsAndLongWordsAndScrollsToTheEnd() {
		FixedFont font = new FixedFont();
		TextPanel panel = new TextPanel();
		panel.margin = 0;
		// With no margin, a 61-pixel width and 6-pixel characters, "aaaa bbbb" fits but adding "
		// cccc" does not, so the line breaks at that space; the bar forces a break before "dd"; 20
		// pixels show two 10-pixel lines.
		panel.bounds.set(0, 0, 61, 20);
		panel.setText("aaaa bbbb cccc|dd", font);
		assertEquals(Arrays.asList("aaaa bbbb", "cccc"), paint(panel, font));
		// The first scrollDown moves one line and returns false; at the last page it returns true
		// and the view stays put.
		assertFalse(panel.scrollDown());
		assertEquals(Arrays.asList("cccc", "dd"), paint(panel, font));
		assertTrue(panel.scrollDown());
		// Code 16 at the end returns true with no move, code 15 scrolls back up, and code 13 is
		// not handled.
		assertTrue(panel.handleKey(16));
		assertEquals(Arrays.asList("cccc", "dd"), paint(panel, font));
		assertTrue(panel.handleKey(15));
		assertFalse(panel.handleKey(13));
		assertEquals(Arrays.asList("aaaa bbbb", "cccc"), paint(panel, font));

		// A word with no space to break at is cut after nine characters.
		panel.setText("abcdefghijklmn", font);
		assertEquals(Arrays.asList("abcdefghi", "jklmn"), paint(panel, font));
	}

	@Test
	public void rectContainsHalfOpenTouchingRectsIntersectButHaveNoOverlapAndCentreRoundsDown() {
		// Rect takes x, y, width, height and is half-open: this one covers x 10 to 14 and y 20 to
		// 24, so 15, 24 is outside and a zero-size rect holds no point.
		Rect r = new Rect(10, 20, 5, 5);
		assertTrue(r.contains(new Point(10, 20)));
		assertFalse(r.contains(new Point(15, 24)));
		assertFalse(new Rect(0, 0, 0, 0).contains(new Point(0, 0)));
		Rect touching = new Rect(15, 20, 5, 5);
		// Rects sharing only the edge x = 15 intersect, yet intersectInto finds no overlap; with
		// 12, 22, 10, 10 the overlap runs from x 12 to 15, width 3.
		assertTrue(r.intersects(touching));
		assertFalse(r.intersectInto(touching, new Rect()));
		Rect overlap = new Rect();
		assertTrue(r.intersectInto(new Rect(12, 22, 10, 10), overlap));
		assertEquals(3, overlap.width());
		// Centring a 5 by 6 box in 10 by 10 gives 2.5, rounded down to 2, and exactly 2.
		Point p = new Rect(0, 0, 10, 10).centerIn(5, 6);
		assertEquals(2, p.x);
		assertEquals(2, p.y);
		// max is min plus size: 1 + 3 = 4 and 2 + 4 = 6.
		r.set(1, 2, 3, 4);
		assertEquals(4, r.max.x);
		assertEquals(6, r.max.y);
	}

	/**
	 * The timeout turns a root computation that never ends into a failure.
	 */
	@Test(timeout = 5000)
	public void fixedMathMultipliesDividesAndTakesRoots() {
		assertEquals(FixedMath.toFixed(6), FixedMath.mulFixed(FixedMath.toFixed(2), FixedMath.toFixed(3)));
		// One divided by two giving 32768 shows 16 fraction bits, one being 65536.
		assertEquals(32768L, FixedMath.divFixed(FixedMath.toFixed(1), FixedMath.toFixed(2)));
		assertEquals(FixedMath.toFixed(50), FixedMath.sqrtFixed(FixedMath.toFixed(2500)));
		assertEquals(0L, FixedMath.sqrtFixed(0));
		// The root of one plus 2/65536 is still exactly one, so the tiny excess is truncated.
		assertEquals(FixedMath.toFixed(1), FixedMath.sqrtFixed(FixedMath.toFixed(1) + 2));
		// toInt of the raw value -1 gives -1, rounding down rather than toward zero.
		assertEquals(-1, FixedMath.toInt(-1));
	}

	@Test
	public void mersenneTwisterDrawsThirtyTwoBitWords() {
		MersenneTwister random = new MersenneTwister();
		// The first draw from the default seed is a fixed value; every later draw stays within 32
		// bits though the bound is Long.MAX_VALUE.
		assertEquals(3510405877L, random.nextLong(Long.MAX_VALUE));
		for (int i = 0; i < 2000; i++) {
			long word = random.nextLong(Long.MAX_VALUE);
			assertTrue(word >= 0 && word <= 0xffffffffL);
		}
	}

	/** A loader over the given resource names. */
	static ResourceLoader loader(String... names) {
		// Returns each entry's picture so loaded images can be read back by index; total and
		// entries are filled in by hand below.
		ResourceLoader set = new ResourceLoader() {
			public Picture getResource(int index) {
				return entries[index].picture;
			}
		};
		set.total = names.length;
		set.entries = new ResourceLoader.Entry[names.length];
		for (int i = 0; i < names.length; i++) {
			set.entries[i] = set.new Entry();
			set.entries[i].name = names[i];
		}
		return set;
	}

	@Test
	public void resourceLoaderPumpsInOrderRetriesAFailedEntryAndStops() throws Exception {
		Phone.device();
		ResourceLoader set = loader("/res/heart.png", "/res/missing.png", "/res/crate.png");
		// A loader with no entries reports 100.
		assertEquals(100, loader().getProgress());
		ResourceLoader2 pump = new ResourceLoader2("");
		// load and pump return 5 when they stop at a failing entry: heart.png loads (1 of 3, 33
		// percent) and the missing image fails.
		assertEquals(5, pump.load(set, 1000));
		assertEquals(33, set.getProgress());
		assertEquals(9, set.getResource(0).getWidth());
		assertTrue(pump.isBusy());
		// While busy, a second load returns 1 and is refused.
		assertEquals(1, pump.load(loader(), 0));
		// pump retries the same failed entry, so loaded stays 1 until the name is changed; then it
		// returns 0 and finishes the rest, and a pump with nothing left returns 1.
		assertEquals(5, pump.pump(1000));
		assertEquals(1, set.loaded);
		set.entries[1].name = "/res/arrows.png";
		assertEquals(0, pump.pump(1000));
		assertEquals(100, set.getProgress());
		assertFalse(pump.isBusy());
		assertEquals(1, pump.pump(1000));

		// A load with 0 milliseconds returns 0 with nothing loaded; stop drops the set, leaving
		// imageSet null and loaded at 0.
		assertEquals(0, pump.load(set = loader("/res/heart.png", "/res/crate.png"), 0));
		assertTrue(pump.isBusy());
		pump.stop();
		assertFalse(pump.isBusy());
		assertNull(pump.imageSet);
		assertEquals(0, set.loaded);
	}

	/** An app that records the codes its canvas hands on. */
	static class Keys extends AGE_App {
		/**
		 * Records each code in its callback; handleKey returns List.add's true.
		 */
		List<Integer> pressed = new ArrayList<Integer>(), handled = new ArrayList<Integer>(), released = new ArrayList<Integer>();
		public void initGame() {}
		public void onDestroy() {}
		public void onPause() {}
		public void onResume() {}
		public boolean handleKey(int key) { return handled.add(Integer.valueOf(key)); }
		public void onKeyRelease(int key) { released.add(Integer.valueOf(key)); }
		public void onKeyPress(int key) { pressed.add(Integer.valueOf(key)); }
		public void onResource(ResourceLoader loader) {}
		public void onUpdate(long elapsed) {}
		public void onPaint() {}
	}

	@Test
	public void canvasMapsDeviceKeysToGameCodes() throws Exception {
		Phone.device();
		Keys app = new Keys();
		MIDletBridge.setThreadMIDletContext(null);
		// codes and game are paired by index: '1', '5', '9' map to 1, 5, 9, soft keys -7 and -6 to
		// 14 and 13, '0', '#', '*' to 10, 11, 12, arrows -1 to -4 to 15 to 18, SELECT -5 to 13,
		// and an unmapped 100 to 0, which still reaches all three callbacks.
		int[] codes = { '1', '5', '9', -7, -6, '0', '#', '*', -1, -2, -3, -4, -5, -21, -20, -13, -12, -11, -10, -23, 100 };
		Integer[] game = { 1, 5, 9, 14, 13, 10, 11, 12, 15, 16, 17, 18, 13, 14, 13, 17, 18, 16, 15, 13, 0 };
		for (int code : codes) {
			app.painter.keyPressed(code);
			app.painter.keyReleased(code);
		}
		assertEquals(Arrays.asList(game), app.pressed);
		assertEquals(Arrays.asList(game), app.handled);
		assertEquals(Arrays.asList(game), app.released);
	}

	@Test
	public void gameActionsComeFromTheFixedTableThenTheCanvas() throws Exception {
		Phone.device();
		FullScreenCanvas canvas = new FullScreenCanvas();
		// The fixed table answers first: '5' is FIRE, '1' none, '*' GAME_C and -6 LEFT; with
		// nativeKeys set, -10 becomes FIRE and KEY_NUM3 none.
		assertEquals(Canvas.FIRE, AppContext.toGameAction(canvas, '5'));
		assertEquals(0, AppContext.toGameAction(canvas, '1'));
		assertEquals(Canvas.GAME_C, AppContext.toGameAction(canvas, '*'));
		assertEquals(Canvas.LEFT, AppContext.toGameAction(canvas, -6));
		AppContext.nativeKeys = true;
		try {
			assertEquals(Canvas.FIRE, AppContext.toGameAction(canvas, -10));
			assertEquals(0, AppContext.toGameAction(canvas, Canvas.KEY_NUM3));
		} finally {
			// nativeKeys is static, so it is reset even on failure to keep later tests on the
			// default table.
			AppContext.nativeKeys = false;
		}
		int[] actions = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE, Canvas.GAME_A, Canvas.GAME_B, Canvas.GAME_C, Canvas.GAME_D };
		// Each game action must survive a round trip through getKeyCode and getGameAction.
		for (int action : actions)
			assertEquals(action, canvas.getGameAction(canvas.getKeyCode(action)));
	}
}
