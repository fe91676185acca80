/*
 * Hosts the single GameMIDlet for all test classes and drives its BattleScreen by hand. start
 * boots it once through MicroEmulator's Headless with an in-memory record store, keeps the MIDlet
 * and screen in static fields and stops the game thread. From then on every frame is one paint
 * call onto a 176 by 208 image, which pixel reads back. The other helpers build on paint: a key
 * press lasts one frame, menu picks go through the arrow keys, and newGame, loseLife and the add
 * methods put the game into known states.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once for all test classes, as MicroEmulator's Headless host does, stops its
 * thread and drives its frames by calling paint, so that every frame is the test's own.
 */
final class Harness {
	static final int SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static GameMIDlet midlet;
	static BattleScreen screen;
	static byte firstState;
	static Image frame;

	static synchronized void start() throws Exception {
		// A later test class finds the screen already set and reuses the running MIDlet.
		if (screen != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		screen = (BattleScreen) current();
		// The first state is taken before any paint can change it, for the start-up checks.
		firstState = screen.getState();
		screen.stopThread();
		frame = Image.createImage(176, 208);
		// lets a frame that the thread had begun end before the test paints
		Thread.sleep(250);
	}

	/** After the MIDlet has ended: the host starts it again. */
	static void restart() throws Exception {
		// Clearing the screen lets start boot the host again.
		screen = null;
		start();
	}

	static MIDletAccess host() {
		return MIDletBridge.getMIDletAccess(midlet);
	}

	static Displayable current() throws InterruptedException {
		return current(null);
	}

	/** The host shows a displayable a little later: waits up to 2 s for the expected one, or any. */
	static Displayable current(Displayable expected) throws InterruptedException {
		Displayable d = null;
		// 100 tries of 20 ms make the 2 s limit; on time-out the last displayable seen is
		// returned, which may be null.
		for (int i = 0; i < 100; i++) {
			d = Display.getDisplay(midlet).getCurrent();
			if (d != null && (expected == null || d == expected)) {
				break;
			}
			Thread.sleep(20);
		}
		return d;
	}

	static void paint(int frames) {
		// One Graphics draws every frame, so each paint overwrites the image.
		Graphics g = frame.getGraphics();
		for (int i = 0; i < frames; i++) {
			screen.paint(g);
		}
	}

	/** Paints until the screen is in the state, at most max frames; returns the frames painted. */
	static int paintUntil(int state, int max) {
		int i = 0;
		while (screen.getState() != state && i < max) {
			paint(1);
			i++;
		}
		return i;
	}

	static void press(int keyCode) {
		screen.keyPressed(keyCode);
		paint(1);
		screen.keyReleased(keyCode);
	}

	static int key(int gameAction) {
		return screen.getKeyCode(gameAction);
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		frame.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The alpha byte is dropped so that results compare with 0xRRGGBB constants.
		return rgb[0] & 0xffffff;
	}

	/** The main menu as the host leaves it: first entry, no paused game. */
	static void menu() {
		// State 4 is the main menu.
		screen.setState((byte) 4);
		screen.paused = false;
		screen.menuIndex = 0;
	}

	/** Picks a main menu entry with the down arrow and select. */
	static void pick(int entry) {
		menu();
		for (int i = 0; i < entry; i++) {
			press(key(Canvas.DOWN));
		}
		press(SELECT);
	}

	/** 新游戏, played until the player of stage 1 has control. */
	static void newGame() {
		pick(0);
		paintUntil(5, 100);
		for (int i = 0; i < 30 && GameCanvas.player.state != 4; i++) {
			paint(1);
		}
	}

	/** Waits for the player's flicker to end, then lets an enemy shot take all its health. */
	static void loseLife() {
		// Up to 300 frames until the player is in state 4 and not flickering, because a flickering
		// player takes no damage.
		for (int i = 0; i < 300 && (GameCanvas.player.state != 4 || GameCanvas.player.flashTimer > 0); i++) {
			paint(1);
		}
		clearEnemyShots();
		// Damage 20 equals the player's full health.
		addEnemyShot(GameCanvas.player.posX, GameCanvas.player.posY, 20);
		paint(1);
	}

	/** So that no shot of the game's makes the player flicker before the test's own hit. */
	static void clearEnemyShots() {
		for (int i = 0; i < GameCanvas.enemyBullets.length; i++) {
			GameCanvas.enemyBullets[i] = null;
		}
		GameCanvas.enemyBulletCount = 0;
	}

	static Bullet addEnemyShot(int x, int y, int damage) {
		int i = 0;
		// Takes the lowest free slot; the array must have one.
		while (GameCanvas.enemyBullets[i] != null) {
			i++;
		}
		GameCanvas.enemyBulletCount++;
		// Speed 0 at angle 90 gives a still shot; the count is raised here because the shot is
		// placed without the game's own adding.
		return GameCanvas.enemyBullets[i] = new Bullet(x, y, (byte) 1, (byte) damage, 0, 90, false);
	}

	static EnemyUnit addEnemy(int pattern, int kind) {
		int i = 0;
		// Reads back the slot that was free before the call, so it relies on addEntity filling the
		// lowest free slot.
		while (GameCanvas.entities[i] != null) {
			i++;
		}
		GameCanvas.addEntity(pattern, (byte) kind);
		return GameCanvas.entities[i];
	}
}
