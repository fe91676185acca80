/*
 * Runs the in-game part of a shooting game on a 176x208 canvas. paint dispatches on the game state
 * to the loading, stage title, play, pause, win and defeat screens. During play each frame first
 * reads the pause keys. It then steps shots, enemies (including wave spawning), the player and
 * pickups, and only then draws layers, pickups, enemies, player, shots and HUD. Units, bullets and
 * pickups live in static arrays with live counts on GameCanvas, which Bullet also uses, and each
 * array is scanned until as many non-null slots as its count have been seen. A run goes intro,
 * startGame, stage title, resetStage and play, then back to a stage title or to the win screen
 * after the last wave.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends GameCanvas {
	Image bloodBar;
	Sprite2 burstSprite;
	Sprite2[] enemySprites;
	Sprite2[] gunSprites;
	/**
	 * One row per background layer: {x, y, scroll speed in px per frame}. A speed of 0 draws the
	 * layer without moving it.
	 */
	int[][] scrollRows;
	Image hpFrame;
	/**
	 * Index of the current wave in GameCanvas.tileMap. It equals tileMap.length once every wave
	 * has been cleared.
	 */
	byte levelIndex;
	byte waveLength;
	byte totalEnemies;
	byte spawnedCount;
	boolean spawning;
	/**
	 * Frames still to wait before the current wave starts spawning, taken from
	 * tileMap[wave][0][0].
	 */
	short waveDelay;
	/**
	 * For spawn row i of the wave (row 0 unused): {frames until next spawn, spawn interval, units
	 * spawned so far}.
	 */
	byte[][] spawnTimers;
	Sprite2 roleSprite;
	Sprite2 superRoleSprite;
	/**
	 * Frames to wait after the last wave is cleared before the player flies out. It is still
	 * nonzero during the fly-in, which is how updatePlayer tells the two apart.
	 */
	byte endCountdown;
	Sprite2[] pickupSprites;
	/**
	 * When set, layer 2 is drawn after the sprites instead of behind them.
	 */
	boolean showOverlay;
	/**
	 * Resource group to load on the next intro frame.
	 */
	byte loadStep;

	public BattleScreen(GameMIDlet midlet) {
		super(midlet);
		enemySprites = new Sprite2[14];
		gunSprites = new Sprite2[4];
		pickupSprites = new Sprite2[2];
		roleSprite = null;
		superRoleSprite = null;
		scrollRows = new int[3][3];
		showOverlay = false;
		waveDelay = 0;
		levelIndex = 0;
		spawning = true;
		spawnTimers = null;
		spawnedCount = 0;
		totalEnemies = 0;
		waveLength = 0;
		endCountdown = 30;
	}

	private void drawLayers(Graphics g) {
		drawScrollLayer(g, 0);
		drawScrollLayer(g, 1);
		if (showOverlay) {
			return;
		}
		drawScrollLayer(g, 2);
	}

	/**
	 * Draws one burst frame at each offset from (x, y). Adding shift and taking modulo 5 puts
	 * neighbouring bursts out of step.
	 */
	private void drawFormation(Graphics g, int[][] coords, int shift, int x, int y) {
		for (int i = 0; i < coords.length; i++) {
			burstSprite.drawFrame((i + shift) % 5, g, x + coords[i][0], y + coords[i][1]);
		}
	}

	/**
	 * Each loop stops once it has drawn as many entries as the live count (enemyBulletCount, bulletCount). The
	 * counts must match the non-null slots, or entries are skipped.
	 */
	private void drawShots(Graphics g) {
		byte drawn = 0;
		for (int i = 0; i < GameCanvas.enemyBullets.length; i++) {
			if (GameCanvas.enemyBullets[i] != null) {
				GameCanvas.enemyBullets[i].drawSprite(g, gunSprites[GameCanvas.enemyBullets[i].type]);
				drawn++;
			}
			if (drawn >= GameCanvas.enemyBulletCount) {
				break;
			}
		}
		drawn = 0;
		for (int i = 0; i < GameCanvas.bullets.length; i++) {
			if (GameCanvas.bullets[i] != null) {
				GameCanvas.bullets[i].drawSprite(g, gunSprites[GameCanvas.bullets[i].type]);
				drawn++;
			}
			if (drawn >= GameCanvas.bulletCount) {
				break;
			}
		}
	}

	/**
	 * Plays the effect for a unit in state 6 and advances mode once per call. Setting state 0 at
	 * the end lets updateEnemies remove an enemy, or starts the respawn countdown in updatePlayer
	 * for the player.
	 */
	private void drawEffect(Graphics g, EnemyUnit enemy) {
		switch (enemy.type) {
			// Types 11 to 13 alternate frames between their own sprite and a burst formation
			// around their centre for 50 frames, so the unit flickers among the explosions.
			case 11:
				if (enemy.mode % 2 == 0) {
					enemy.draw(g, enemySprites[enemy.type]);
				}
				else {
					drawFormation(g, new int[][]{
								{-9, 2}, {10, -4}
							}, enemy.mode, enemy.posX / 100, enemy.posY / 100);
				}
				enemy.mode++;
				if (enemy.mode == 50) {
					enemy.state = 0;
				}
				break;
			case 12:
				if (enemy.mode % 2 == 0)
					enemy.draw(g, enemySprites[enemy.type]);
				else
					drawFormation(g, new int[][]{
								{-12, 12}, {-15, -9}, {13, 11}, {14, -10}
							}, enemy.mode, enemy.posX / 100, enemy.posY / 100);
				enemy.mode++;
				if (enemy.mode == 50) {
					enemy.state = 0;
				}
				break;
			case 13:
				if (enemy.mode % 2 == 0) {
					enemy.draw(g, enemySprites[enemy.type]);
				}
				else {
					drawFormation(g, new int[][]{
								{-12, 12}, {-15, -9}, {13, 11}, {14, -10}
							}, enemy.mode, enemy.posX / 100, enemy.posY / 100);
				}
				enemy.mode++;
				if (enemy.mode == 50) {
					enemy.state = 0;
				}
				break;
			// Other types play burstSprite once, from frame mode 0 up to frameCount - 1.
			default:
				burstSprite.drawFrame(enemy.mode, g, enemy.posX / 100, enemy.posY / 100);
				enemy.mode++;
				if (enemy.mode == burstSprite.frameCount) {
					enemy.state = 0;
				}
				break;
		}
	}

	private void drawField(Graphics g) {
		drawLayers(g);
	}

	/**
	 * Units in state 6 get the effect and the rest are drawn with the sprite for their type. A
	 * running flashTimer is counted down here, once per drawn frame.
	 */
	private void drawEnemies(Graphics g) {
		byte drawn = 0;
		for (int i = 0; i < GameCanvas.entities.length; i++) {
			if (GameCanvas.entities[i] != null) {
				if (GameCanvas.entities[i].state == 6) {
					drawEffect(g, GameCanvas.entities[i]);
				}
				else {
					GameCanvas.entities[i].draw(g, enemySprites[GameCanvas.entities[i].type]);
					if (GameCanvas.entities[i].flashTimer > 0)
						decrementTimer(GameCanvas.entities[i]);
				}
				drawn++;
			}
			if (drawn >= GameCanvas.entityCount) {
				break;
			}
		}
	}

	/**
	 * selectedEntry serves as a 50-frame countdown. The screen is filled on the first frame, input
	 * is ignored until the count reaches 0, and the prompt label is drawn on the frame it reaches
	 * 1.
	 */
	private void drawDefeat(Graphics g) {
		if (selectedEntry == 50) {
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			g.setColor(0xffffff);
			g.drawString("失败了", 88, 104, Graphics.TOP | Graphics.HCENTER);
		}
		if (selectedEntry > 0) {
			selectedEntry--;
		}
		if (selectedEntry == 0 && pressed != 0) {
			GameCanvas.stage = 0;
			// A score above rankScores[4] earns a place in the table, so name entry (state 15)
			// comes first; otherwise play returns to the menu (state 4).
			if (GameCanvas.score > rankScores[4]) {
				setState((byte) 15);
			}
			else {
				setState((byte) 4);
			}
			menuIndex = 0;
			selectedEntry = 50;
		}
		else if (selectedEntry == 1) {
			g.setColor(0xff0000);
			g.drawString(GameTables.getLabel(11), 88, 190, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Updates run before drawing. If handlePauseInput or updatePlayer switched the state, the
	 * method returns before anything is drawn for this frame.
	 */
	private void drawGame(Graphics g) {
		if (handlePauseInput()) {
			return;
		}
		updateShots();
		updateEnemies();
		if (updatePlayer())
			return;
		updatePickups();
		// When showOverlay is set, drawLayers leaves out layer 2, and it is drawn further down
		// after the shots, on top of every sprite.
		drawLayers(g);
		drawPickups(g);
		drawEnemies(g);
		drawPlayer(g);
		drawShots(g);
		if (showOverlay) {
			g.setClip(0, 0, 176, 208);
			drawScrollLayer(g, 2);
		}
		drawHud(g);
	}

	private static void decrementTimer(EnemyUnit enemy) {
		enemy.flashTimer--;
	}

	private void drawPickups(Graphics g) {
		byte drawn = 0;
		for (int i = 0; i < GameCanvas.pickups.length; i++) {
			if (GameCanvas.pickups[i] != null) {
				GameCanvas.pickups[i].render(g, pickupSprites[GameCanvas.pickups[i].type]);
				drawn++;
			}
			if (drawn >= GameCanvas.pickupCount) {
				break;
			}
		}
	}

	/**
	 * loadStep runs 0, 1, 2 and so on. Groups 0 to 7 load images, 8 to 11 do nothing and 12 sets
	 * loaded, so the bar grows over 13 frames and is capped at 10 steps of 10 px.
	 */
	private void drawIntro(Graphics g) {
		if (loaded) {
			loadStep = 0;
			startGame();
			selectedEntry = 50;
			setState((byte) 7);
			return;
		}
		// one resource group is loaded per frame
		loadSprites(loadStep++);
		drawScrolling(g, false, backImage);
		g.setColor(0xffffff);
		g.fillRect(38, 100, (loadStep > 10 ? 10 : loadStep) * 10, 5);
	}

	/**
	 * A moving layer adds its speed to y each frame and wraps y to 0 at 208. Whenever y > 208 -
	 * height, a second copy is drawn one image height higher to cover the screen above y. Example:
	 * height 208 and y 10 give copies at 10 and -198.
	 */
	private void drawScrollLayer(Graphics g, int index) {
		if (layerImages[index] == null) {
			return;
		}
		if (scrollRows[index][2] == 0) {
			g.drawImage(layerImages[index], scrollRows[index][0], scrollRows[index][1], Graphics.TOP | Graphics.LEFT);
		}
		else {
			scrollRows[index][1] += scrollRows[index][2];
			if (scrollRows[index][1] >= 208) {
				scrollRows[index][1] = 0;
			}
			g.drawImage(layerImages[index], scrollRows[index][0], scrollRows[index][1], Graphics.TOP | Graphics.LEFT);
			if (scrollRows[index][1] > 208 - layerImages[index].getHeight())
				g.drawImage(layerImages[index], scrollRows[index][0], scrollRows[index][1] - layerImages[index].getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * The title is chosen by stage before stage is incremented, so stage 0 shows the first stage's
	 * title and then becomes 1. Unlike the win and defeat screens, a key press here skips the
	 * 50-frame wait.
	 */
	private void drawStageTitle(Graphics g) {
		if (selectedEntry == 50) {
			clearLayers();
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			g.setColor(0xffffff);
			switch (GameCanvas.stage) {
				case 0:
					g.drawString("第一关", 88, 104, Graphics.TOP | Graphics.HCENTER);
					break;
				case 1:
					g.drawString("第二关", 88, 104, Graphics.TOP | Graphics.HCENTER);
					break;
				case 2:
					g.drawString("第三关", 88, 104, Graphics.TOP | Graphics.HCENTER);
					break;
			}
		}
		if (selectedEntry > 0) {
			selectedEntry--;
		}
		if (selectedEntry == 0 || pressed != 0) {
			GameCanvas.stage++;
			resetStage();
			setState((byte) 5);
			selectedEntry = 50;
		}
	}

	/**
	 * Soft-left quits to the menu with menuIndex 1 and soft-right resumes play. The title string
	 * blinks because it is drawn only on even frames.
	 */
	private void drawPause(Graphics g) {
		if (checkKey(KEY_SOFT_LEFT)) {
			setState((byte) 4);
			menuIndex = 1;
		}
		else if (checkKey(KEY_SOFT_RIGHT)) {
			setState((byte) 5);
		}
		clearInput();
		g.setColor(0xffffff);
		g.fillRect(58, 62, 60, 20);
		g.fillRect(0, 189, 176, 1);
		g.setColor(0xbbbbbb);
		g.fillRect(0, 190, 176, 18);
		g.setColor(0x255c01);
		if (GameCanvas.frameCounter % 2 == 0)
			g.drawString("暂停中", 88, 66, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0);
		g.drawString("退出", 0, 206, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("继续", 176, 206, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * While flashTimer is above 0, the sprite swaps between roleSprite and superRoleSprite every
	 * frame.
	 */
	private void drawPlayer(Graphics g) {
		if (GameCanvas.player.state == 0) {
			return;
		}
		if (GameCanvas.player.flashTimer == 0) {
			if (GameCanvas.player.state != 6) {
				GameCanvas.player.draw(g, roleSprite);
			}
			else {
				drawEffect(g, GameCanvas.player);
			}
		}
		else if (GameCanvas.player.flashTimer % 2 == 0) {
			GameCanvas.player.draw(g, roleSprite);
		}
		else {
			GameCanvas.player.draw(g, superRoleSprite);
		}
	}

	private void drawHud(Graphics g) {
		int bar = GameCanvas.player.health * 2;
		g.setClip(0, 0, 176, 208);
		g.setColor(0xffffff);
		g.drawString(GameCanvas.score + "", 88, 2, Graphics.TOP | Graphics.HCENTER);
		switch (GameCanvas.stage) {
			case 1:
				g.setColor(0xff);
				break;
			case 2:
				g.setColor(0xff);
				break;
			case 3:
				g.setColor(0xff);
				break;
		}
		// For stages 1 to 3 this copy is blue, one pixel left of the white copy below, which gives
		// a shadow. lives counts the current life, so one is subtracted.
		g.drawString(" X " + (GameCanvas.lives > 0 ? GameCanvas.lives - 1 : 0), 80, 194, Graphics.TOP | Graphics.LEFT);
		switch (GameCanvas.stage) {
			case 1:
				g.setColor(0xffffff);
				break;
			case 2:
				g.setColor(0xffffff);
				break;
			case 3:
				g.setColor(0xffffff);
				break;
		}
		g.drawString(" X " + (GameCanvas.lives > 0 ? GameCanvas.lives - 1 : 0), 81, 194, Graphics.TOP | Graphics.LEFT);
		g.drawImage(hpFrame, 0, 208 - hpFrame.getHeight(), Graphics.TOP | Graphics.LEFT);
		// The clip shows only the bottom bar px of a 40 px area, so the bar shrinks from the top.
		// Health 20 shows all 40 px and health 5 shows the lowest 10.
		g.setClip(1, 208 - bloodBar.getHeight() - 5 + (40 - bar), 38, bar);
		g.drawImage(bloodBar, 1, 208 - bloodBar.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
	}

	private void drawWin(Graphics g) {
		if (selectedEntry == 50) {
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			g.setColor(0xffffff);
			g.drawString("胜利了", 88, 104, Graphics.TOP | Graphics.HCENTER);
		}
		if (selectedEntry > 0) {
			selectedEntry--;
		}
		if (selectedEntry == 0 && pressed != 0) {
			GameCanvas.stage = 0;
			if (GameCanvas.score > rankScores[4]) {
				setState((byte) 15);
			}
			else {
				setState((byte) 4);
			}
			menuIndex = 0;
			selectedEntry = 50;
		}
		else if (selectedEntry == 1) {
			g.setColor(0xff0000);
			g.drawString(GameTables.getLabel(11), 88, 190, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Only the slot for the current stage holds a sprite (1 → 11, 2 → 12, 3 → 13). The other two
	 * slots are set to null first, so the previous stage's sprite is not kept.
	 */
	private void loadEnemySprites() {
		enemySprites[11] = null;
		enemySprites[12] = null;
		enemySprites[13] = null;
		switch (GameCanvas.stage) {
			default:
				return;
			case 1:
				enemySprites[11] = new Sprite2("/enemy11.png", 4, 38, 26);
				return;
			case 2:
				enemySprites[12] = new Sprite2("/enemy12.png", 4, 81, 19);
				return;
			case 3:
				enemySprites[13] = new Sprite2("/enemy13.png", 4, 71, 26);
				return;
		}
	}

	/**
	 * Reads row stage - 1 of stageParams: [0] is the overlay flag, then y and speed pairs for
	 * layers 0, 1 and 2 sit at [1..2], [3..4] and [5..6]. Every layer starts at x 0, and stage
	 * must be at least 1 here.
	 */
	private void loadStageConfig() {
		showOverlay = GameTables.stageParams[GameCanvas.stage - 1][0] == 1;
		scrollRows[0][0] = 0;
		scrollRows[0][1] = GameTables.stageParams[GameCanvas.stage - 1][1];
		scrollRows[0][2] = GameTables.stageParams[GameCanvas.stage - 1][2];
		scrollRows[1][0] = 0;
		scrollRows[1][1] = GameTables.stageParams[GameCanvas.stage - 1][3];
		scrollRows[1][2] = GameTables.stageParams[GameCanvas.stage - 1][4];
		scrollRows[2][0] = 0;
		scrollRows[2][1] = GameTables.stageParams[GameCanvas.stage - 1][5];
		scrollRows[2][2] = GameTables.stageParams[GameCanvas.stage - 1][6];
		loadLayers();
	}

	/**
	 * flashTimer 40 gives the player 40 frames of flicker, during which bullets do no damage.
	 * State 5 flies the player in from y 218 px. At 5 px per frame it takes 15 frames to pass
	 * 148 px and take control.
	 */
	private void resetStage() {
		GameCanvas.boost = false;
		GameCanvas.player.flashTimer = 40;
		GameCanvas.player.posX = 8800;
		GameCanvas.player.posY = 21800;
		GameCanvas.gameOver = false;
		GameCanvas.pickupCount = 0;
		GameCanvas.entityCount = 0;
		GameCanvas.bulletCount = 0;
		GameCanvas.enemyBulletCount = 0;
		levelIndex = 0;
		endCountdown = 15;
		GameCanvas.player.state = 5;
		GameCanvas.pauseTimer = 0;
		for (int i = 0; i < GameCanvas.entities.length; i++)
			GameCanvas.entities[i] = null;

		for (int i = 0; i < GameCanvas.bullets.length; i++)
			GameCanvas.bullets[i] = null;

		for (int i = 0; i < GameCanvas.enemyBullets.length; i++)
			GameCanvas.enemyBullets[i] = null;

		for (int i = 0; i < GameCanvas.pickups.length; i++)
			GameCanvas.pickups[i] = null;

		// spawnTimers gets one row per entry of the longest wave, so startWave can fill it for
		// every wave without reallocating.
		GameCanvas.tileMap = GameTables.buildLevel(GameCanvas.stage);
		byte longest = 0;
		for (int i = 0; i < GameCanvas.tileMap.length; i++)
			if (GameCanvas.tileMap[i].length > longest) {
				longest = (byte) GameCanvas.tileMap[i].length;
			}

		spawnTimers = new byte[longest][3];
		startWave(levelIndex);
		loadStageConfig();
		loadEnemySprites();
	}

	/**
	 * Each wave is tileMap[wave]: row 0 holds the start delay, and rows 1 onward hold {unit type,
	 * count, spawn argument, optional first delay in tens of frames}. Example: row {2, 5, p, 3}
	 * waits 30 frames, then spawns 5 units of type 2 spaced by getSpawnInterval(2).
	 */
	private void startWave(byte wave) {
		spawning = true;
		spawnedCount = 0;
		waveLength = (byte) GameCanvas.tileMap[wave].length;
		totalEnemies = 0;
		for (int i = 1; i < waveLength; i++) {
			totalEnemies += GameCanvas.tileMap[wave][i][1];
		}
		waveDelay = (short) GameCanvas.tileMap[wave][0][0];
		for (int i = 1; i < waveLength; i++) {
			if (GameCanvas.tileMap[wave][i].length == 4) {
				spawnTimers[i][0] = (byte) (GameCanvas.tileMap[wave][i][3] * 10);
			}
			else {
				spawnTimers[i][0] = 0;
			}
			spawnTimers[i][1] = GameCanvas.getSpawnInterval(GameCanvas.tileMap[wave][i][0]);
			spawnTimers[i][2] = 0;
		}
	}

	/**
	 * Called with 0, 1, 2 and so on from successive intro frames. Each case loads one group of
	 * images, and 12 marks loading as finished.
	 */
	private void loadSprites(int count) {
		switch (count) {
			case 0:
				roleSprite = new Sprite2("/role.png", 2, 21, 21);
				superRoleSprite = new Sprite2("/superrole.png", 2, 21, 21);
				enemySprites[0] = new Sprite2("/enemy0.png", 4, 10, 8);
				enemySprites[1] = new Sprite2("/enemy1.png", 2, 18, 13);
				break;
			case 1:
				enemySprites[2] = new Sprite2("/enemy2.png", 2, 18, 13);
				enemySprites[3] = new Sprite2("/enemy3.png", 2, 18, 13);
				break;
			case 2:
				enemySprites[7] = new Sprite2("/enemy7.png", 4, 22, 11);
				enemySprites[8] = new Sprite2("/enemy8.png", 4, 22, 11);
				enemySprites[9] = new Sprite2("/enemy9.png", 4, 22, 11);
				break;
			case 3:
				gunSprites[0] = new Sprite2("/pf.png", 1, 6, 6);
				gunSprites[1] = new Sprite2("/gun1.png", 1, 3, 3);
				break;
			case 4:
				gunSprites[2] = new Sprite2("/gun2.png", 1, 3, 3);
				gunSprites[3] = new Sprite2("/gun3.png", 1, 3, 3);
				pickupSprites[0] = new Sprite2("/addhp.png", 1, 9, 11);
				break;
			case 5:
				pickupSprites[1] = new Sprite2("/addfire.png", 1, 9, 11);
				break;
			case 6:
				burstSprite = new Sprite2("/burst.png", 4, 16, 20);
				break;
			case 7:
				hpFrame = GameCanvas.loadImage("/hpframe.png");
				bloodBar = GameCanvas.loadImage("/blood.png");
				break;
			case 12:
				loaded = true;
				break;
		}
	}

	/**
	 * Starts a run with three lives and zero score. stage is set one below firstStage because
	 * drawStageTitle increments it before the first resetStage.
	 */
	private void startGame() {
		paused = true;
		GameCanvas.player = new EnemyUnit(88, 218);
		GameCanvas.lives = 3;
		GameCanvas.score = 0;
		GameCanvas.stage = (byte) (GameTables.firstStage - 1);
	}

	/**
	 * Returns true only when a soft key changed the state, so drawGame skips the rest of the
	 * frame. Keys 1 and 3 change the player's phase while it is under control (state 4) without
	 * ending the frame.
	 */
	private boolean handlePauseInput() {
		if (pressed == 0) {
			return false;
		}
		boolean consumed = false;
		if (consumeKeyPress(KEY_SOFT_LEFT)) {
			setState((byte) 4);
			menuIndex = 1;
			consumed = true;
		}
		else if (consumeKeyPress(KEY_SOFT_RIGHT)) {
			setState((byte) 17);
			consumed = true;
		}
		else if (GameCanvas.player.state == 4) {
			if (consumeKeyPress(KEY_NUM1)) {
				GameCanvas.player.decreasePhase();
			}
			if (consumeKeyPress(KEY_NUM3)) {
				GameCanvas.player.increasePhase();
			}
		}
		return consumed;
	}

	/**
	 * Exceptions during a frame are discarded. pressed is cleared every frame, so a press is
	 * seen for one frame only.
	 */
	public final void paint(Graphics g) {
		try {
			g.setClip(0, 0, 176, 208);
			g.setFont(font);
			switch (getState()) {
				case 2:
					drawIntro(g);
					break;
				case 3:
					drawLogo(g);
					break;
				case 4:
					drawSelect(g);
					break;
				case 5:
					drawGame(g);
					break;
				case 6:
					drawField(g);
					break;
				case 7:
					drawStageTitle(g);
					break;
				case 8:
					showForm();
					break;
				case 9:
					drawOptions(g);
					break;
				case 11:
					drawCover(g);
					break;
				case 12:
					drawWin(g);
					break;
				case 13:
					drawRank(g);
					break;
				case 14:
					drawRank(g);
					break;
				case 15:
					drawNameEntry(g);
					break;
				case 16:
					drawDefeat(g);
					break;
				case 17:
					drawPause(g);
					break;
			}
		}
		catch (Exception _ex) {
		}
		finally {
			pressed = 0;
		}
	}

	/**
	 * Moves every live bullet and frees the slot of each one whose state became 0. The matching
	 * count is decremented so the scan-until-count loops stay in step.
	 */
	private static void updateShots() {
		byte drawn = 0;
		for (int i = 0; i < GameCanvas.enemyBullets.length; i++) {
			if (GameCanvas.enemyBullets[i] != null) {
				GameCanvas.enemyBullets[i].step();
				if (GameCanvas.enemyBullets[i].state == 0) {
					GameCanvas.enemyBullets[i] = null;
					GameCanvas.enemyBulletCount--;
				}
				else {
					drawn++;
				}
			}
			if (drawn >= GameCanvas.enemyBulletCount) {
				break;
			}
		}
		drawn = 0;
		for (int i = 0; i < GameCanvas.bullets.length; i++) {
			if (GameCanvas.bullets[i] != null) {
				GameCanvas.bullets[i].step();
				if (GameCanvas.bullets[i].state == 0) {
					GameCanvas.bullets[i] = null;
					GameCanvas.bulletCount--;
				}
				else {
					drawn++;
				}
			}
			if (drawn >= GameCanvas.bulletCount) {
				break;
			}
		}
	}

	/**
	 * Removing a unit after spawning has finished, when no unit remains, starts the next wave.
	 * After the last wave levelIndex equals tileMap.length and no further wave starts.
	 */
	private void updateEnemies() {
		byte drawn = 0;
		for (int i = 0; i < GameCanvas.entities.length; i++) {
			if (GameCanvas.entities[i] != null) {
				GameCanvas.entities[i].update();
				if (GameCanvas.entities[i].state == 0) {
					GameCanvas.entities[i] = null;
					GameCanvas.entityCount--;
					if (GameCanvas.entityCount == 0 && !spawning) {
						levelIndex++;
						if (levelIndex < GameCanvas.tileMap.length) {
							startWave(levelIndex);
						}
					}
				}
				else {
					drawn++;
				}
			}
			if (drawn >= GameCanvas.entityCount) {
				break;
			}
		}
		if (spawning) {
			// A spawn row fires when its timer is 0 and then reloads the timer with the interval.
			// With interval 10 its units appear 11 frames apart until count of them have spawned.
			if (waveDelay == 0) {
				for (int i = 1; i < waveLength; i++) {
					if (spawnTimers[i][0] == 0) {
						if (spawnTimers[i][2] < GameCanvas.tileMap[levelIndex][i][1]) {
							spawnTimers[i][0] = spawnTimers[i][1];
							spawnTimers[i][2]++;
							spawnedCount++;
							GameCanvas.addEntity(GameCanvas.tileMap[levelIndex][i][0], GameCanvas.tileMap[levelIndex][i][2]);
						}
					}
					else {
						spawnTimers[i][0]--;
					}
				}
				// Once the wave's total has spawned, spawning stops, which lets the wave advance
				// when the field empties.
				if (spawnedCount >= totalEnemies) {
					spawning = false;
				}
			}
			else {
				waveDelay--;
			}
		}
		// After the final wave endCountdown runs down (from 15, set in resetStage). A player under
		// control is then switched to state 5 to fly off the top.
		if (levelIndex == GameCanvas.tileMap.length) {
			if (endCountdown == 0) {
				if (GameCanvas.player.state == 4) {
					GameCanvas.player.state = 5;
				}
				return;
			}
			endCountdown--;
		}
	}

	private static void updatePickups() {
		byte drawn = 0;
		for (int i = 0; i < GameCanvas.pickups.length; i++) {
			if (GameCanvas.pickups[i] != null) {
				GameCanvas.pickups[i].update();
				if (GameCanvas.pickups[i].state == 0) {
					GameCanvas.pickups[i] = null;
					GameCanvas.pickupCount--;
				}
				else {
					drawn++;
				}
			}
			if (drawn >= GameCanvas.pickupCount) {
				break;
			}
		}
	}

	/**
	 * Returns true when the state was switched to defeat, stage title or win, so drawGame stops
	 * before drawing. Positions are in 1/100 px, so the state-4 bounds keep the player near 25 to
	 * 173 px vertically and 23 to 164 px horizontally.
	 */
	private boolean updatePlayer() {
		boolean changed = false;
		if (GameCanvas.fireCountdown > 0) {
			GameCanvas.fireCountdown--;
		}
		if (GameCanvas.player.flashTimer > 0) {
			GameCanvas.player.flashTimer--;
		}
		switch (GameCanvas.player.state) {
			case 4:
				// Up wins over down, and left over right, when both keys are held.
				if (checkKey(KEY_UP)) {
					if (GameCanvas.player.posY > 2500) {
						GameCanvas.player.posY -= GameCanvas.player.velY;
					}
				}
				else if (checkKey(KEY_DOWN) && GameCanvas.player.posY < 17300) {
					GameCanvas.player.posY += GameCanvas.player.velY;
				}
				if (checkKey(KEY_LEFT)) {
					if (GameCanvas.player.posX > 2300) {
						GameCanvas.player.posX -= GameCanvas.player.velX;
					}
				}
				else if (checkKey(KEY_RIGHT) && GameCanvas.player.posX < 16400) {
					GameCanvas.player.posX += GameCanvas.player.velX;
				}
				// With fireCountdown reset to fireInterval, the player shoots once every fireInterval
				// frames.
				if (GameCanvas.fireCountdown <= 0) {
					GameCanvas.player.shoot();
					GameCanvas.fireCountdown = GameCanvas.fireInterval;
				}
				// While pauseTimer is above 0, clearEnemies runs each frame and counts it down.
				if (GameCanvas.pauseTimer > 0) {
					clearEnemies();
				}
				break;
			// In state 0 respawnDelay counts down. When it hits 0 a life is used, and with none
			// left the defeat screen (state 16) follows.
			case 0:
				GameCanvas.respawnDelay--;
				if (GameCanvas.respawnDelay == 0) {
					GameCanvas.lives--;
					if (GameCanvas.lives == 0) {
						setState((byte) 16);
						menuIndex = 0;
						changed = true;
					}
					else {
						GameCanvas.player = null;
						GameCanvas.player = new EnemyUnit(88, 218);
					}
				}
				break;
			// State 5 moves the player up 5 px per frame, both for the fly-in at stage start and
			// for the fly-out after the last wave; endCountdown tells them apart.
			case 5:
				if (GameCanvas.pauseTimer > 0) {
					GameCanvas.pauseTimer--;
				}
				if (GameCanvas.gameOver) {
					GameCanvas.gameOver = false;
				}
				GameCanvas.player.posY -= 500;
				if (endCountdown == 0) {
					if (GameCanvas.player.posY < -2000) {
						// At -20 px the player is off screen. Stages below lastStage go to the
						// next title, and the last stage goes to the win screen.
						setState(GameCanvas.stage < GameTables.lastStage ? (byte) 7 : (byte) 12);
						changed = true;
					}
				}
				else if (GameCanvas.player.posY < 14800) {
					GameCanvas.player.state = 4;
				}
				break;
		}
		return changed;
	}

	/**
	 * Each call uses one frame of pauseTimer and deals 5 damage to every unit in state 1. It also
	 * empties GameCanvas.bullets and sets bulletCount to 0.
	 */
	private static void clearEnemies() {
		GameCanvas.pauseTimer--;
		byte drawn = 0;
		for (int i = 0; i < GameCanvas.entities.length; i++) {
			if (GameCanvas.entities[i] != null) {
				if (GameCanvas.entities[i].state == 1) {
					GameCanvas.damageEntity(GameCanvas.entities[i], (byte) 5);
				}
				drawn++;
			}
			if (drawn >= GameCanvas.entityCount) {
				break;
			}
		}
		drawn = 0;
		for (int i = 0; i < GameCanvas.bullets.length; i++) {
			if (GameCanvas.bullets[i] != null) {
				GameCanvas.bullets[i] = null;
				drawn++;
			}
			if (drawn >= GameCanvas.bulletCount) {
				break;
			}
		}
		GameCanvas.bulletCount = 0;
	}



}
