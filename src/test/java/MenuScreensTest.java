/*
 * Walks the menu screens through Harness key presses and frames: help, setting, rank, high-score
 * name entry, pause and exit, along with the rank and record-store code they share. Rank rows live
 * in BattleScreen.rankNames and rankScores and are stored through GameTables.accessRecord under
 * the name rank, so a BattleScreen built afresh reads what an earlier one saved. Screen states are
 * numbers: 4 menu, 5 battle, 8 help, 9 setting, 14 rank, 15 name grid, 16 defeat and 17 pause. The
 * last two tests run the real game thread and stop it again before they end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class MenuScreensTest {
	@BeforeClass
	public static void host() throws Exception {
		Harness.start();
	}

	@Test
	public void helpShowsTheFormAndReturnBringsBackTheMenu() throws Exception {
		BattleScreen s = Harness.screen;
		// Entry 4 sets state 8; the next frame shows the form and puts the canvas back at state 4.
		Harness.pick(4);
		assertEquals(8, s.getState());
		Harness.paint(1);
		Form form = s.form;
		assertSame(form, Harness.current(form));
		assertEquals(GameTables.getLabel(8), form.getTitle());
		assertEquals(GameTables.getLabel(7), ((StringItem) form.get(0)).getText());
		assertEquals(4, s.getState());
		// the host hands the form's 返回 command on
		s.commandAction(new Command("返回", Command.OK, 1), form);
		assertSame(s, Harness.current(s));
		// lets the host's own repaint of the shown canvas pass
		Thread.sleep(100);
	}

	@Test
	public void settingTogglesTheDifficultyAndReturns() {
		BattleScreen s = Harness.screen;
		Harness.pick(3);
		// Entry 3; LEFT turns hard mode on, RIGHT turns it off, and SOFT_RIGHT goes back.
		assertEquals(9, s.getState());
		Harness.press(Harness.key(Canvas.LEFT));
		assertTrue(GameCanvas.hardMode);
		Harness.press(Harness.key(Canvas.RIGHT));
		assertFalse(GameCanvas.hardMode);
		Harness.press(Harness.SOFT_RIGHT);
		assertEquals(4, s.getState());
	}

	@Test
	public void rankShowsFiveDefaultRowsWhileTheStoreIsCutOrEmptyAndReturns() throws Exception {
		// a record cut inside its second row, then no record
		byte[][] records = { { 0, 3, 'Z', 'Z', 'Z', 0, 0, 48, 57, 0, 7 }, null };
		// Each pass deletes the store, whether or not it exists, then writes the record or nothing
		// and builds a screen as the MIDlet does.
		for (int r = 0; r < records.length; r++) {
			try {
				RecordStore.deleteRecordStore("rank");
			} catch (Exception e) {
			}
			GameTables.accessRecord(false, records[r], "rank");
			// as the MIDlet's start builds it
			BattleScreen fresh = new BattleScreen(Harness.midlet);
			for (int i = 0; i < 5; i++) {
				assertEquals("AAA", fresh.rankNames[i]);
			}
			// The defaults run from 30000 in the first row down to 2000 in the fifth.
			assertEquals(30000, fresh.rankScores[0]);
			assertEquals(2000, fresh.rankScores[4]);
		}
		BattleScreen s = Harness.screen;
		// Entry 2 is the rank screen; it stays through frames until SOFT_LEFT.
		Harness.pick(2);
		assertEquals(14, s.getState());
		Harness.paint(3);
		assertEquals(14, s.getState());
		Harness.press(Harness.SOFT_LEFT);
		assertEquals(4, s.getState());
	}

	@Test
	public void aHighScoreIsNamedSavedAndKeptForTheNextStart() {
		BattleScreen s = Harness.screen;
		Harness.newGame();
		// 99990 tops every default row, so defeat leads on to name entry.
		GameCanvas.score = 99990;
		for (int lives = 3; lives > 0; lives--) {
			Harness.loseLife();
			// After each life, up to 30 frames wait for defeat; only after the third does state 16
			// come.
			Harness.paintUntil(16, 30);
		}
		assertEquals(16, s.getState());
		Harness.paint(50);
		Harness.press(Harness.SELECT);
		assertEquals(15, s.getState());
		int score = GameCanvas.score;
		Harness.press(Harness.SELECT);
		Harness.press(Harness.key(Canvas.RIGHT));
		Harness.press('5');
		Harness.press(Harness.key(Canvas.DOWN));
		Harness.press(Harness.SOFT_LEFT);
		Harness.press(Harness.SOFT_RIGHT);
		assertEquals(14, s.getState());
		assertEquals("ABI", s.rankNames[0]);
		assertEquals(score, s.rankScores[0]);
		// A new screen loads the saved record, so the rank outlives this screen.
		BattleScreen next = new BattleScreen(Harness.midlet);
		assertEquals("ABI", next.rankNames[0]);
		assertEquals(score, next.rankScores[0]);
	}

	@Test
	public void nameGridWrapsStepsBackAndOverwritesTheLastLetter() {
		BattleScreen s = Harness.screen;
		s.setState((byte) 15);
		// The grid has 28 cells: LEFT from 0 wraps to 27 and RIGHT from 27 back to 0.
		Harness.press(Harness.key(Canvas.LEFT));
		assertEquals(27, s.inputCursor);
		Harness.press(Harness.key(Canvas.RIGHT));
		assertEquals(0, s.inputCursor);
		Harness.press(Harness.key(Canvas.RIGHT));
		Harness.press(Harness.key(Canvas.RIGHT));
		Harness.press(Harness.key(Canvas.RIGHT));
		// Rows are seven wide: UP from 3 wraps to 24 (3 minus 7 plus 28), and DOWN wraps back to
		// 3.
		Harness.press(Harness.key(Canvas.UP));
		assertEquals(24, s.inputCursor);
		Harness.press(Harness.key(Canvas.DOWN));
		assertEquals(3, s.inputCursor);
		// Three selects fill all three columns; the fourth rewrites the last one, so the column
		// stays at 2.
		Harness.press(Harness.SELECT);
		Harness.press(Harness.SELECT);
		Harness.press(Harness.SELECT);
		Harness.press(Harness.SELECT);
		assertEquals("DDD", String.valueOf(s.nameChars));
		assertEquals(2, s.inputCol);
		// 26 writes '_', 27 (后退) steps one column back
		s.inputCursor = 26;
		Harness.press(Harness.SELECT);
		// Two back steps reach column 0 and the third stays there; stepping back erases nothing.
		s.inputCursor = 27;
		Harness.press(Harness.SELECT);
		Harness.press(Harness.SELECT);
		Harness.press(Harness.SELECT);
		assertEquals("DD_", String.valueOf(s.nameChars));
		assertEquals(0, s.inputCol);
	}

	@Test
	public void ranksSortHighestFirstAndDropTheSixth() {
		BattleScreen s = Harness.screen;
		s.rankNames = new String[] { "A", "B", "C", "D", "E", "F" };
		s.rankScores = new int[] { 2000, 30000, 5000, 5000, 20000, 10000 };
		// The six rows are sorted in place, highest first, with A at 2000 last.
		s.saveRanks();
		assertArrayEquals(new int[] { 30000, 20000, 10000, 5000, 5000, 2000 }, s.rankScores);
		assertEquals("B", s.rankNames[0]);
		assertEquals("A", s.rankNames[5]);
		// Only five rows are stored: loading gives 0 and null in the sixth slot.
		assertTrue(s.loadRanks());
		assertArrayEquals(new int[] { 30000, 20000, 10000, 5000, 5000, 0 }, s.rankScores);
		assertNull(s.rankNames[5]);
	}

	@Test
	public void recordStoreKeepsOneRecordThatAWriteReplaces() {
		// Reading a store with no record gives null; each write replaces the one record; writing
		// null returns null and keeps the record.
		assertNull(GameTables.accessRecord(true, null, "test"));
		GameTables.accessRecord(false, new byte[] { 1, 2, 3 }, "test");
		GameTables.accessRecord(false, new byte[] { 4 }, "test");
		assertArrayEquals(new byte[] { 4 }, GameTables.accessRecord(true, null, "test"));
		assertNull(GameTables.accessRecord(false, null, "test"));
		assertArrayEquals(new byte[] { 4 }, GameTables.accessRecord(true, null, "test"));
	}

	@Test
	public void pauseContinuesOrLeavesForTheMenuWhereContinuingResumes() {
		BattleScreen s = Harness.screen;
		Harness.newGame();
		// SOFT_RIGHT pauses (17), frames keep the pause, and pressing it again resumes (5).
		Harness.press(Harness.SOFT_RIGHT);
		assertEquals(17, s.getState());
		Harness.paint(2);
		assertEquals(17, s.getState());
		Harness.press(Harness.SOFT_RIGHT);
		assertEquals(5, s.getState());
		Harness.press(Harness.SOFT_RIGHT);
		EnemyUnit player = GameCanvas.player;
		int y = player.posY;
		// SOFT_LEFT from pause opens the menu with entry 1 selected.
		Harness.press(Harness.SOFT_LEFT);
		assertEquals(4, s.getState());
		assertEquals(1, s.menuIndex);
		// 继续游戏 bright: frame 1
		Harness.paint(1);
		assertEquals(0xffff00, Harness.pixel(70, 175));
		// Selecting it resumes the same player at the same height in stage 1.
		Harness.press(Harness.SELECT);
		assertEquals(5, s.getState());
		// the menu lets its cover go as on every pick that leaves it, and draws no more
		assertNull(s.coverImage);
		assertSame(player, GameCanvas.player);
		assertEquals(y, player.posY);
		assertEquals(1, GameCanvas.stage);
	}

	@Test
	public void hostPauseStopsTheBattleAndResumeRunsTheSameScreen() throws Exception {
		BattleScreen s = Harness.screen;
		Harness.newGame();
		// The game thread runs for this test; the host's pauseApp pauses the screen (17) and
		// frameCounter stops.
		s.start();
		Thread.sleep(150);
		Harness.host().pauseApp();
		assertEquals(17, s.getState());
		Thread.sleep(150);
		byte frame = GameCanvas.frameCounter;
		Thread.sleep(300);
		assertEquals(frame, GameCanvas.frameCounter);
		// startApp shows the same screen again and its thread advances frames within 1 s.
		Harness.host().startApp();
		try {
			assertSame(s, Harness.current(s));
			for (int i = 0; i < 50 && GameCanvas.frameCounter == frame; i++) {
				Thread.sleep(20);
			}
			assertTrue(GameCanvas.frameCounter != frame);
		} finally {
			// The thread is stopped again so that later tests paint alone.
			s.stopThread();
			Thread.sleep(250);
		}
	}

	@Test
	public void exitEndsTheMIDletAndItsThread() throws Exception {
		BattleScreen s = Harness.screen;
		Harness.menu();
		// Entry 5 exits the MIDlet.
		s.menuIndex = 5;
		// through the host's event thread, which the game thread's frames go through too
		DisplayAccess display = Harness.host().getDisplayAccess();
		s.start();
		display.keyPressed(Harness.SELECT);
		display.keyReleased(Harness.SELECT);
		try {
			// Up to 2 s for the host to drop this MIDlet; after that frameCounter must stay still,
			// which shows the thread ended.
			for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Harness.midlet; i++) {
				Thread.sleep(20);
			}
			assertNotSame(Harness.midlet, MIDletBridge.getCurrentMIDlet());
			byte frame = GameCanvas.frameCounter;
			Thread.sleep(300);
			assertEquals(frame, GameCanvas.frameCounter);
		} finally {
			s.stopThread();
			// The host boots a new MIDlet for any later test.
			Harness.restart();
		}
	}
}
