/*
 * Plays battles frame by frame through Harness, which paints the stopped BattleScreen directly,
 * and checks the shared static state in GameCanvas: player and enemy units, bullet and pickup
 * arrays, score, lives, stage and weapon phase. Positions and speeds are in hundredths of a pixel,
 * so a posY of 21800 is row 218, below the 208-row frame. Screen states are plain numbers: 5 is
 * the battle, 4 the menu, 12 victory, 15 name entry and 16 defeat. This static state survives from
 * one test to the next, so most tests begin with Harness.newGame and @After restores what would
 * otherwise leak.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest {
	@BeforeClass
	public static void host() throws Exception {
		Harness.start();
	}

	/**
	 * Both fields are static and would carry into the next test: a left-over hard setting changes
	 * every enemy's health, and a non-zero pauseTimer shields the player.
	 */
	@After
	public void easy() {
		GameCanvas.hardMode = false;
		GameCanvas.pauseTimer = 0;
	}

	@Test
	public void newGameLoadsShowsTheFirstStageAndFliesThePlayerIn() {
		BattleScreen s = Harness.screen;
		// the sprites load once; this replays the first load
		s.loaded = false;
		// Entry 0 starts a new game: state 2 comes at once, state 7 after 14 frames, and battle
		// state 5 after 50 more, when stage turns from 0 to 1.
		Harness.pick(0);
		assertEquals(2, s.getState());
		assertEquals(14, Harness.paintUntil(7, 100));
		// the loading bar at its full 100 px
		assertEquals(0xffffff, Harness.pixel(137, 102));
		assertEquals(0, GameCanvas.stage);
		assertEquals(50, Harness.paintUntil(5, 100));
		assertEquals(1, GameCanvas.stage);
		assertEquals(5, GameCanvas.player.state);
		assertEquals(21800, GameCanvas.player.posY);
		assertNotNull(s.layerImages[0]);
		// The player starts at state 5, below the frame, and takes 15 frames to reach state 4,
		// where it answers keys.
		int frames = 0;
		while (GameCanvas.player.state != 4 && frames < 100) {
			Harness.paint(1);
			frames++;
		}
		assertEquals(15, frames);
		// the HP gauge is full
		assertEquals(0xe00000, Harness.pixel(10, 165));
	}

	@Test
	public void playerMovesWithinItsBoundsAndFiresByItself() {
		Harness.newGame();
		EnemyUnit player = GameCanvas.player;
		// Twenty frames of RIGHT stop the player at its right bound, 168 px of the 176 px frame;
		// 30 frames reach the left bound at 16 px and the top bound at 23 px.
		hold(Canvas.RIGHT, 20);
		assertEquals(16800, player.posX);
		// No fire key was held, yet shots exist: the first goes straight up at 12 px a frame, velY
		// -1200.
		assertTrue(GameCanvas.bulletCount > 0);
		Bullet shot = GameCanvas.bullets[0];
		assertTrue(shot.fromPlayer && shot.velY == -1200 && shot.velX == 0);
		hold(Canvas.LEFT, 30);
		assertEquals(1600, player.posX);
		hold(Canvas.UP, 30);
		assertEquals(2300, player.posY);
	}

	/**
	 * Holds one game action for the given number of frames, then lets it go.
	 */
	private static void hold(int gameAction, int frames) {
		int code = Harness.key(gameAction);
		Harness.screen.keyPressed(code);
		Harness.paint(frames);
		Harness.screen.keyReleased(code);
	}

	@Test
	public void shotsDestroyEnemiesForTheirPointsWithABurst() {
		Harness.newGame();
		java.util.Set<EnemyUnit> bursts = new java.util.HashSet<EnemyUnit>();
		EnemyUnit shown = null;
		for (int i = 0; i < 3000 && shown == null; i++) {
			// steers under the first enemy on the screen
			int code = Harness.key(Canvas.FIRE);
			for (int j = GameCanvas.entities.length - 1; j >= 0; j--) {
				EnemyUnit e = GameCanvas.entities[j];
				if (e != null && e.posY > 0) {
					code = Harness.key(e.posX < GameCanvas.player.posX ? Canvas.LEFT : Canvas.RIGHT);
				}
			}
			Harness.screen.keyPressed(code);
			int score = GameCanvas.score;
			Harness.paint(1);
			Harness.screen.keyReleased(code);
			// Each enemy is credited once, in the frame it first shows state 6, so the game's
			// score must equal the score before the frame plus those points after every frame.
			for (int j = 0; j < GameCanvas.entities.length; j++) {
				EnemyUnit e = GameCanvas.entities[j];
				if (e != null && e.state == 6 && bursts.add(e)) {
					score += e.points;
					// Only a burst below row 30 is kept for the pixel check, and the loop stops at
					// the first one.
					shown = e.posY > 3000 ? e : shown;
				}
			}
			assertEquals(score, GameCanvas.score);
		}
		assertNotNull(shown);
		Harness.paint(1);
		// the burst's second frame, beside the player's line of fire
		assertEquals(0xffe0a0, Harness.pixel(shown.posX / 100 - 12, shown.posY / 100 + 15));
	}

	@Test
	public void enemyShotsAndBodiesHurtThePlayer() {
		Harness.newGame();
		// An enemy shot of 20 damage takes the player's full health and sets state 6.
		Harness.loseLife();
		assertEquals(6, GameCanvas.player.state);
		Harness.newGame();
		// Up to 60 frames for the start-up flicker to end, so the next shot is not absorbed.
		for (int i = 0; i < 60 && GameCanvas.player.flashTimer > 0; i++) {
			Harness.paint(1);
		}
		EnemyUnit player = GameCanvas.player;
		Harness.clearEnemyShots();
		// A still shot of 3 damage on the player: 20 becomes 17 and the flicker starts.
		Harness.addEnemyShot(player.posX, player.posY, 3);
		Harness.paint(1);
		assertEquals(17, player.health);
		// a flickering player loses the shot but no health
		Harness.addEnemyShot(player.posX, player.posY, 3);
		Harness.paint(1);
		assertEquals(17, player.health);
		// Waits the flicker out before the body collision.
		for (int i = 0; i < 20 && player.flashTimer > 0; i++) {
			Harness.paint(1);
		}
		// Pattern 2, kind 0, moved onto the player; shots are cleared again so that only the
		// collision counts.
		EnemyUnit enemy = Harness.addEnemy(2, 0);
		enemy.posX = player.posX;
		enemy.posY = player.posY;
		Harness.clearEnemyShots();
		Harness.paint(1);
		// kind 0 deals 4 and takes the player's 5
		assertEquals(13, player.health);
		assertEquals(10, enemy.health);
		// The gauge shows after one more frame: at 13 health the red ends at row 177, and row 176
		// above it is grey.
		Harness.paint(1);
		assertEquals(0xe00000, Harness.pixel(10, 203 - 26));
		assertEquals(0x808080, Harness.pixel(10, 203 - 27));
	}

	@Test
	public void keysOneAndThreeChangeTheWeaponPhaseWithinItsRange() {
		Harness.newGame();
		// Three presses of '3' stop at phase 2, the top.
		Harness.press('3');
		Harness.press('3');
		Harness.press('3');
		assertEquals(2, GameCanvas.phase);
		// Emptying the array makes the spread land in slots 0 to 2.
		for (int i = 0; i < GameCanvas.bullets.length; i++) {
			GameCanvas.bullets[i] = null;
		}
		GameCanvas.bulletCount = 0;
		// At phase 2 one shoot call fires three shots: right, left and straight.
		GameCanvas.player.shoot();
		assertEquals(3, GameCanvas.bulletCount);
		assertTrue(GameCanvas.bullets[0].velX > 0 && GameCanvas.bullets[1].velX < 0 && GameCanvas.bullets[2].velX == 0);
		// Three presses of '1' stop at phase 0, the bottom.
		Harness.press('1');
		Harness.press('1');
		Harness.press('1');
		assertEquals(0, GameCanvas.phase);
	}

	@Test
	public void pickupsHealUpToTwentyAndRaiseTheWeapon() {
		Harness.newGame();
		EnemyUnit player = GameCanvas.player;
		player.health = 5;
		// Type 0 heals by its value: 5 plus 10 is 15, then 15 plus 10 is capped at 20; a touched
		// pickup leaves the array.
		GameCanvas.addPickup(player.posX, player.posY, 0, 10);
		Harness.paint(1);
		assertEquals(15, player.health);
		GameCanvas.addPickup(player.posX, player.posY, 0, 10);
		Harness.paint(1);
		assertEquals(20, player.health);
		assertEquals(0, GameCanvas.pickupCount);
		// Type 1 raises the phase from 0 to 1.
		GameCanvas.addPickup(player.posX, player.posY, 1, 0);
		Harness.paint(1);
		assertEquals(1, GameCanvas.phase);
		// enemies of patterns 7 to 9 always drop one
		EnemyUnit enemy = Harness.addEnemy(7, 2);
		// 100 damage destroys the unit at once.
		GameCanvas.damageEntity(enemy, (byte) 100);
		assertEquals(1, GameCanvas.pickupCount);
	}

	@Test
	public void stagesFollowWithTheirLayersUntilVictory() {
		BattleScreen s = Harness.screen;
		Harness.newGame();
		// The top-left pixel of layer 0 for stages 1, 2 and 3.
		int[] backs = { 0x103818, 0x102040, 0x381810 };
		int stage = 1;
		int i;
		for (i = 0; i < 30000 && s.getState() != 12; i++) {
			// the game's own clearing: pauseTimer hits every enemy for 5 a frame and shields the player
			GameCanvas.pauseTimer = 100;
			Harness.paint(1);
			// Checked on the first battle frame of a new stage: stages go up one at a time and
			// each loads its own back layer.
			if (s.getState() == 5 && GameCanvas.stage != stage) {
				assertEquals(stage + 1, GameCanvas.stage);
				stage = GameCanvas.stage;
				int[] rgb = new int[1];
				s.layerImages[0].getRGB(rgb, 0, 1, 0, 0, 1, 1);
				assertEquals(backs[stage - 1], rgb[0] & 0xffffff);
			}
		}
		// Victory comes after stage 3, with a score above the fifth rank.
		assertEquals(12, s.getState());
		assertEquals(3, stage);
		assertTrue(GameCanvas.score > s.rankScores[4]);
		// Select is ignored right after victory; after 50 frames it opens name entry, state 15.
		Harness.press(Harness.SELECT);
		assertEquals(12, s.getState());
		Harness.paint(50);
		Harness.press(Harness.SELECT);
		assertEquals(15, s.getState());
	}

	@Test
	public void threeLivesThenDefeatAndTheMenu() {
		BattleScreen s = Harness.screen;
		Harness.newGame();
		for (int lives = 3; lives > 0; lives--) {
			assertEquals(lives, GameCanvas.lives);
			Harness.loseLife();
			assertEquals(6, GameCanvas.player.state);
			int frames = 0;
			while (GameCanvas.lives == lives && frames < 100) {
				Harness.paint(1);
				frames++;
			}
			// the rest of the burst, then 20 frames
			assertEquals(3 + 20, frames);
			// With lives left, the player comes back flying in at state 5 with its full health of
			// 20.
			if (lives > 1) {
				assertEquals(5, GameCanvas.player.state);
				assertEquals(20, GameCanvas.player.health);
			}
		}
		// After the third life comes defeat; with score 0 no rank is beaten, so select after 50
		// frames goes straight to the menu.
		assertEquals(16, s.getState());
		GameCanvas.score = 0;
		Harness.paint(50);
		Harness.press(Harness.SELECT);
		assertEquals(4, s.getState());
	}

	@Test
	public void hardSettingMakesEnemiesTougher() {
		// Entry 3 is the setting screen, where RIGHT turns hard mode on from easy; select leaves
		// it.
		Harness.pick(3);
		Harness.press(Harness.key(Canvas.RIGHT));
		assertTrue(GameCanvas.hardMode);
		Harness.press(Harness.SELECT);
		Harness.newGame();
		for (int i = 0; i < 60 && GameCanvas.entityCount == 0; i++) {
			Harness.paint(1);
		}
		// stage 1 opens with two of kind 0: health 15 and collision damage 4 when easy
		assertEquals(35, GameCanvas.entities[0].health);
		// In hard mode the same opening unit has health 35 instead of 15 and kind 6 instead of 0.
		assertEquals(6, GameCanvas.entities[0].kind);
		// A unit built directly also reads hardMode: the stage 1 boss, pattern 21 kind 11, gets
		// 700.
		assertEquals(700, new EnemyUnit(21, (byte) 11).health);
		// The player's health is 20 either way.
		assertEquals(20, GameCanvas.player.health);
	}

	@Test
	public void damageScoresOnlyTheDestroyingHitAndDeathClampsHealthAtZero() {
		Harness.newGame();
		int score = GameCanvas.score;
		// Pattern 2, kind 1 starts at 20 health.
		EnemyUnit enemy = Harness.addEnemy(2, 1);
		// A hit that leaves health: 20 minus 5 is 15, flashTimer 4, state 1, no points.
		GameCanvas.damageEntity(enemy, (byte) 5);
		assertEquals(15, enemy.health);
		assertEquals(4, enemy.flashTimer);
		assertEquals(1, enemy.state);
		assertEquals(score, GameCanvas.score);
		// 20 more destroys it: state 6, and only now are its 200 points added.
		GameCanvas.damageEntity(enemy, (byte) 20);
		assertEquals(6, enemy.state);
		assertEquals(score + 200, GameCanvas.score);

		// The player loses 3 of its 20 and flickers for 9 frames.
		GameCanvas.damagePlayer((byte) 3);
		assertEquals(17, GameCanvas.player.health);
		assertEquals(9, GameCanvas.player.flashTimer);
		// Any non-zero pauseTimer blocks the damage.
		GameCanvas.pauseTimer = 1;
		GameCanvas.damagePlayer((byte) 3);
		assertEquals(17, GameCanvas.player.health);
		GameCanvas.pauseTimer = 0;
		// 30 is more than the 17 left; health stops at 0 rather than going negative, and the
		// player bursts.
		GameCanvas.damagePlayer((byte) 30);
		assertEquals(0, GameCanvas.player.health);
		assertEquals(6, GameCanvas.player.state);
	}

	@Test
	public void playerShotsHitTheFirstEnemyAndAimedShotsHeadForThePlayer() {
		Harness.newGame();
		EnemyUnit first = Harness.addEnemy(2, 1);
		EnemyUnit second = Harness.addEnemy(2, 1);
		second.posX = first.posX = 5000;
		second.posY = first.posY = 5000;
		// Angle 270 sends a player shot straight up; one step hits only the first of two units at
		// its spot, spends the shot (state 0) and deals its 20.
		Bullet shot = new Bullet(5000, 5000, (byte) 0, (byte) 20, 1200, 270, true);
		shot.step();
		assertEquals(0, shot.state);
		assertEquals(0, first.health);
		assertEquals(20, second.health);

		EnemyUnit player = GameCanvas.player;
		// Angle -1 aims at the player: from 30 px left and 40 px above, speed 1000 splits 3:4:5
		// into velX 600 and velY 800.
		Bullet aimed = new Bullet(player.posX - 3000, player.posY - 4000, (byte) 1, (byte) 3, 1000, -1, false);
		assertEquals(600, aimed.velX);
		assertEquals(800, aimed.velY);
		// Angle 90 is straight down.
		Bullet down = new Bullet(0, 0, (byte) 1, (byte) 3, 1000, 90, false);
		assertEquals(0, down.velX);
		assertEquals(1000, down.velY);

		// the stage 1 boss's first spread, from its gun {1, 3, 10}: gun1, damage 3, 10 px a frame
		EnemyUnit boss = Harness.addEnemy(21, 11);
		// Frame 0 before update makes the boss fire; its shot moving left with no vertical speed
		// is the spread's left arm.
		boss.frame = 0;
		boss.update();
		Bullet left = null;
		for (int i = 0; i < GameCanvas.enemyBullets.length; i++) {
			if (GameCanvas.enemyBullets[i] != null && GameCanvas.enemyBullets[i].velY == 0 && GameCanvas.enemyBullets[i].velX < 0) {
				left = GameCanvas.enemyBullets[i];
			}
		}
		// Speed byte 10 times 100 gives 1000; the damage 3 ends up in kind and the gun in type.
		assertEquals(-1000, left.velX);
		assertEquals(3, left.kind);
		assertEquals(1, left.type);
	}
}
