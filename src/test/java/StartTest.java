/*
 * Checks the start sequence: two logos, the cover with its blinking start line, then the main
 * menu's moves and picks, telling each screen apart by the pixel colours in the constants.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
	static final int LOGO_0 = 0x3060c0, LOGO_1 = 0xc03060, COVER = 0x20304a, START = 0xffd040;

	@BeforeClass
	public static void host() throws Exception {
		Harness.start();
	}

	@Test
	public void logosThenTheBlinkingCoverThenAnyKeyToTheMenu() throws Exception {
		BattleScreen s = Harness.screen;
		assertEquals(3, Harness.firstState);
		assertSame(s, Harness.current());
		// Another class may have moved the screen on; state 3 restarts the logos.
		if (s.getState() != 3) {
			s.setState((byte) 3);
		}
		// a key skips to the second logo, a second one ends them
		Harness.press('0');
		assertEquals(LOGO_1, Harness.pixel(88, 104));
		Harness.press('0');
		assertEquals(11, s.getState());

		s.setState((byte) 3);
		// Logo 0 holds for 25 frames, logo 1 shows on the 26th, and 25 more frames reach the
		// cover, state 11.
		Harness.paint(1);
		assertEquals(LOGO_0, Harness.pixel(88, 104));
		Harness.paint(24);
		Harness.paint(1);
		assertEquals(LOGO_1, Harness.pixel(88, 104));
		assertEquals(3, s.getState());
		Harness.paint(25);
		assertEquals(11, s.getState());

		// The start line shows on even frameCounter values and gives way to the cover colour on
		// odd ones.
		GameCanvas.frameCounter = 0;
		Harness.paint(1);
		assertEquals(START, Harness.pixel(88, 170));
		GameCanvas.frameCounter = 1;
		Harness.paint(1);
		assertEquals(COVER, Harness.pixel(88, 170));
		Harness.press('7');
		assertEquals(4, s.getState());
		Harness.paint(1);
		// the select bar
		assertEquals(0x806020, Harness.pixel(60, 178));
	}

	@Test
	public void menuMovesWrapsAndRefusesContinueWithoutAPausedGame() {
		BattleScreen s = Harness.screen;
		Harness.menu();
		// Six entries wrap: UP from 0 gives 5, RIGHT moves forward and LEFT moves back.
		Harness.press(Harness.key(Canvas.UP));
		assertEquals(5, s.menuIndex);
		Harness.press(Harness.key(Canvas.RIGHT));
		assertEquals(0, s.menuIndex);
		Harness.press(Harness.key(Canvas.LEFT));
		Harness.press(Harness.key(Canvas.DOWN));
		Harness.press(Harness.key(Canvas.DOWN));
		assertEquals(1, s.menuIndex);
		// 继续游戏 greyed: frame 6
		Harness.paint(1);
		assertEquals(0x606060, Harness.pixel(70, 175));
		// Select and SOFT_LEFT on entry 1 do nothing without a paused game; SOFT_LEFT on entry 2
		// opens the rank screen.
		Harness.press(Harness.SELECT);
		assertEquals(4, s.getState());
		Harness.press(Harness.SOFT_LEFT);
		assertEquals(4, s.getState());
		Harness.press(Harness.key(Canvas.DOWN));
		Harness.press(Harness.SOFT_LEFT);
		assertEquals(14, s.getState());
	}
}
