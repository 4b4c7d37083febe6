/*
 * Runs a first-person tank game on a 128x140 canvas. A dedicated thread loops over input, pickups,
 * random enemy spawning, ray casting, firing and sprite animation, then blits an int frame buffer,
 * adds the HUD and flushes. Positions are fixed-point with 1024 units per map cell, and per-entity
 * values live in parallel arrays indexed by the slot numbers loadLevel assigns. updateEnemies must
 * run before fireWeapon and updateSprites each frame, since it draws sky, walls and floor and
 * decides which entities are visible or chasing. start() launches the thread; hideNotify stops it
 * and releases images, and the next start() reloads them.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * super(false) leaves key events unsuppressed, so keyPressed still receives the soft, star and
 * pound keys while the loop polls getKeyStates for movement.
 */
public final class GameState extends GameCanvas implements Runnable {

	private Display display;
	private Graphics graphics;
	/**
	 * The MIDlet whose public fields this canvas reads and writes: sound and music switches,
	 * saved-game data, and the menu and options canvases it switches to.
	 */
	private HeavyForces3D game = null;

	public Thread gameThread;
	private TrigTable trig;
	private Random random = new Random();
	/**
	 * firing holds while fire is down and ammo remains; underFire is shown for the frame an enemy
	 * shot lands; levelEnding runs the level-end banners in drawFrame; enemyInView is set when a
	 * chasing entity other than the last slot exists.
	 */
	private boolean running, needsLevelInit, gameActive, exiting, firing,
			underFire, levelEnding, enemyInView;
	public boolean loading;
	public boolean paused;
	/**
	 * Per-entity flags, indexed by slot and sized by loadLevel to the level's entities plus
	 * maxEnemies spare slots.
	 */
	private boolean[] visibleTargets, hitFlags, chasing, alive, collectible,
			autoRepeat;
	/**
	 * playerX and playerY are fixed-point with 1024 units per cell, so tileX and tileY are them
	 * shifted right by 10; angles are wrapped with TrigTable.normalizeAngle; viewShift is the sky
	 * scroll offset in pixels.
	 */
	private int frameDelay, moveX, moveY, turnSpeed, frameTick, animTick,
			playerX, playerY, tileX, tileY, fovWidth, heading, baseHeading,
			lookSway, swayDir, targetIndex, bestDistance, viewShift,
			entityCount, score, ammo, armor, keys, lives, activeEnemies,
			maxEnemies, softKeyLeft, softKeyRight, boostTicks, boostX, boostY,
			horizonRow;
	public int finalScore;
	/**
	 * Carry-over values: loadLevel copies puan, silah, can and kayitdurum into score, ammo, armor
	 * and lives, a completed level writes them back, and run() fills all five from saved data;
	 * seviyedurum is the level passed to LevelMaps.
	 */
	public int seviyedurum;
	public int puan;
	public int can;
	public int silah;
	public int kayitdurum;
	/**
	 * frameBuffer holds the 128x140 view as ARGB ints; skyBuffer is the 70-row sky scrolled into
	 * it; floorTexels and each wallTextures row are 64x64 images; perspectiveTable holds one floor
	 * factor per row below the centre.
	 */
	private int[] frameBuffer, skyBuffer, entityTypes,
			floorTexels, perspectiveTable, repeatLimits;
	/**
	 * Each entityData row: [0] angle from the player, [1] distance, later rescaled in
	 * updateEnemies, [2] y and [3] x in fixed point, [4] 1 while shootable and on radar, [5]
	 * animation state indexing repeatLimits and autoRepeat, or -1 for none, [6] current frame.
	 * entityIndex maps a map cell to the slot placed there.
	 */
	private int[][] mapGrid, entityIndex, entityData, wallTextures;
	private static int screenWidth, screenHeight, centerX, centerY, centerIndex,
			skyColor, digitWidth, digitHeight;
	private static Image levelDoneBanner, nextBanner, gameOverBanner,
			missionOverBanner, bigDigits, clockDigits, bottomBar, tankTop,
			wallLeft, wallRight, redFilter, colorStrip, floorTexture, radar,
			alarmLights, tankFire;
	/**
	 * Indexed by entityTypes: 0 and 1 idle map enemies, 2 to 5 pickups, 7, 8 and 11 their chasing
	 * forms, 6, 9 and 12 their hit forms, 10 an idle spawned enemy. Each image is a vertical strip
	 * of 64x64 frames.
	 */
	private static Image[] sprites = new Image[13];
	private long lastFrameMillis;
	private int frameIndex =0;
	/**
	 * By use: 0 a pickup, 1 the exit pickup, 2 the first frame of a one-shot animation, 3 a shot
	 * by the player or an enemy.
	 */
	private Player[] sounds = new Player[4];

	public GameState(HeavyForces3D anaSinif) {
		super(false);
		autoRepeat = new boolean[6];
		game = anaSinif;
		graphics = getGraphics();
		trig = new TrigTable();
		frameDelay = 10;
		screenWidth = 128;
		screenHeight = 140;
		fovWidth = 60;
		horizonRow = 118;
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		// Offset of the centre pixel in frameBuffer: 70 * 128 + 64 = 9024.
		centerIndex = centerY * screenWidth + centerX;

		frameBuffer = new int[screenHeight * screenWidth];
		// Covers the top 70 rows; loadTextures later overwrites rows 34 to 69 with the colour
		// strip, leaving the prefilled sky colour above.
		skyBuffer = new int[centerY * screenWidth];
		skyColor = -3412751;

		digitWidth = 5;
		digitHeight = 9;

		for (int s = 0; s < centerY; s++)
			for (int t = 0; t < screenWidth; t++)
				skyBuffer[s * screenWidth + t] = skyColor;
		wallTextures = new int[2][4096];
		floorTexels = new int[4096];
		lookSway = 0;
		swayDir = -1;
		running = true;
		// Starts at -1 so the first increment in updateSprites makes it 0.
		frameTick = -1;

		// animation frame counts per state, and whether each state loops
		repeatLimits = new int[6];
		repeatLimits[0] = 4;
		autoRepeat[0] = false;
		repeatLimits[1] = 2;
		autoRepeat[1] = true;
		repeatLimits[2] = 2;
		autoRepeat[2] = true;
		repeatLimits[3] = 4;
		autoRepeat[3] = false;
		repeatLimits[4] = 2;
		autoRepeat[4] = true;
		repeatLimits[5] = 3;
		autoRepeat[5] = false;
		animTick = 0;
		// Defaults for a new game; run() may overwrite them from saved data before the first
		// loadLevel.
		this.puan = 0;
		this.silah = 40;
		this.can = 100;
		this.kayitdurum = 3;
		finalScore = 0;
                this.seviyedurum=1;
                lives=3;
                // Set only here, so a GameState loads its level once; a later start() after
                // hideNotify resumes the same level.
                needsLevelInit=true;
		lastFrameMillis = 0;

		viewShift = 0;

		boostTicks = 0;

		activeEnemies = 0;
		// With one allowed enemy, loadLevel reserves a single spare slot after the map's entities
		// for spawnEnemy.
		maxEnemies = 1;
	}

	public final void start() {
		loading = true;
		// setFullScreenMode gives the canvas a new off-screen buffer: draw into that one.
		graphics = getGraphics();
		detectSoftKeys();
		running = true;
		game.oyunoynaniyor = true;
		game.yenioyunbasladi = true;
		// A fresh thread each time: hideNotify waits for the old one to end before clearing
		// gameThread.
		gameThread = new Thread(this);
		gameThread.start();
	}

	public final void run() {
		// restore a saved game: level, armor, ammo, lives, score
		if (game.durdurmakaydi.equals("1")){
			seviyedurum=Integer.parseInt(game.alinandurdurmaverisi.substring(0,2));
			can=Integer.parseInt(game.alinandurdurmaverisi.substring(2,5));
			silah=Integer.parseInt(game.alinandurdurmaverisi.substring(5,8));
			kayitdurum=Integer.parseInt(game.alinandurdurmaverisi.substring(8,9));
			puan=Integer.parseInt(game.alinandurdurmaverisi.substring(9,13));
			game.durdurmakaydi="0";
		}

		// loading is set by start(), so the images released in hideNotify are reloaded on each
		// resume.
		if (loading) {
			loadTextures();
			loadSprites();
		}
		if(needsLevelInit){ loadLevel(); needsLevelInit = false;}
		// Each frame updates and then renders: updateEnemies draws sky, walls and floor into
		// frameBuffer and marks visible entities, which fireWeapon aims at and updateSprites draws
		// over the walls, before drawFrame blits the buffer and adds the HUD.
		while(running){
			lastFrameMillis = System.currentTimeMillis();

			handleInput();
			checkPickups();
			// About one frame in 500 tries a spawn, and only while fewer than maxEnemies spawned
			// enemies are active.
			if (Math.abs(random.nextInt() % 500) == 0 && activeEnemies < maxEnemies)
				spawnEnemy();
			updateEnemies();
			fireWeapon();
			updateSprites();
			drawFrame(graphics);
			flushGraphics();

			// Forces a garbage collection once every 50 frames.
			frameIndex++;
			if (frameIndex >= 50)
				frameIndex = 0;
			if(frameIndex == 0)
			Runtime.getRuntime().gc();

			try {
				// A fixed 10 ms pause between frames; the frame's own work time is not subtracted.
				Thread.sleep(frameDelay);
			} catch (InterruptedException ie) {
			}
		}
	}

	private void loadSprites() {
		try {
			levelDoneBanner = Image.createImage("/resimler/seviyebitti.png");
			nextBanner = Image.createImage("/resimler/yeniseviye.png");
			gameOverBanner = Image.createImage("/resimler/oyunbitti.png");
			missionOverBanner = Image.createImage("/resimler/gorevbitti.png");
			bigDigits = Image.createImage("/resimler/rakamlarbuyuk.png");
			clockDigits = Image.createImage("/resimler/saatrakamlar.png");
			bottomBar = Image.createImage("/resimler/altcubuk.png");
			radar = Image.createImage("/resimler/radar.png");
			tankTop = Image.createImage("/resimler/tank_ust.png");
			sprites[0] = Image.createImage("/resimler/tank.png");
			sprites[1] = Image.createImage("/resimler/asker.png");
			sprites[2] = Image.createImage("/resimler/kutu_ozel.png");
			sprites[3] = Image.createImage("/resimler/kutu_sistem.png");
			sprites[4] = Image.createImage("/resimler/kutu_anahtar.png");
			sprites[5] = Image.createImage("/resimler/sonraki.png");
			sprites[6] = Image.createImage("/resimler/vurusanimasyonu.png");
			sprites[7] = Image.createImage("/resimler/atesanimasyonu.png");
			sprites[8] = Image.createImage("/resimler/tank7b.png");
			sprites[9] = Image.createImage("/resimler/tank2_patlama.png");
			sprites[10] = Image.createImage("/resimler/apache.png");
			sprites[11] = Image
					.createImage("/resimler/helikopteratesanimasyonu2.png");
			sprites[12] = Image
					.createImage("/resimler/helikoptervurusanimasyonu2.png");
			redFilter = Image.createImage("/resimler/kirmizifiltre.png");
			alarmLights = Image.createImage("/resimler/alarmlar.png");
			tankFire = Image.createImage("/resimler/tankatesi.png");
// ses
InputStream[] streams = new InputStream[4];
			streams[0] = getClass().getResourceAsStream("/sesler/nesnealma.mid");
			streams[1] = getClass().getResourceAsStream("/sesler/fanfarebitis.mid");
			streams[2] = getClass().getResourceAsStream("/sesler/taiko4b.mid");
			streams[3] = getClass().getResourceAsStream("/sesler/ates.mid");
			for (int i = 0; i < 4; i++) {
				// Each start loads the sounds again: the players of the start before are let go.
				if (sounds[i] != null)
					sounds[i].close();
				// Each player is created from its MIDI stream and prefetched up front.
				sounds[i] = Manager.createPlayer(streams[i],"audio/midi");
				sounds[i].prefetch();
				streams[i] = null;
			}
		} catch (Exception e) {
			Alert a = new Alert("Error:", "Can't open image file.(1)", null, null);
			a.setTimeout(Alert.FOREVER);
			display = Display.getDisplay(game);
			display.setCurrent(a);
		}
		// Opens play: the key handling in handleInput and all of fireWeapon do nothing while
		// gameActive is false.
		gameActive = true;
		loading = false;
	}

	private void drawFrame(Graphics g) {
		g.setColor(skyColor);
		// While moving, the view is drawn lookSway / 2 rows lower, bobbing between 0 and 4; the
		// strip this uncovers at the top is filled with the sky colour.
		g.fillRect(0, 0, screenWidth, lookSway / 2);
		// Copies rows 0 to 117 of frameBuffer, the same rows the floor is drawn down to
		// (horizonRow).
		g.drawRGB(frameBuffer, 0, screenWidth, 0, lookSway / 2, screenWidth,
				screenHeight - 22, false);

		g.setColor(0);
		if (firing)
			g.drawImage(tankFire, centerX - 2, screenHeight - 41, Graphics.TOP | Graphics.HCENTER);
		// tankTop is drawn after the muzzle flash so the tank overlaps it.
		g.drawImage(tankTop, centerX, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);

		// crosshair shadow
		g.drawLine(centerX - 17, centerY + 1, centerX - 7, centerY + 1);
		g.drawLine(centerX + 17, centerY + 1, centerX + 7, centerY + 1);
		g.drawLine(centerX + 1, centerY - 13, centerX + 1, centerY - 7);
		g.drawLine(centerX + 1, centerY + 13, centerX + 1, centerY + 7);

		g.setColor(16777215);
		g.drawLine(centerX - 18, centerY, centerX - 7, centerY);
		g.drawLine(centerX + 18, centerY, centerX + 7, centerY);
		g.drawLine(centerX, centerY - 14, centerX, centerY - 7);
		g.drawLine(centerX, centerY + 14, centerX, centerY + 7);

		if (underFire)
			g.drawImage(redFilter, 0, 0, Graphics.TOP | Graphics.LEFT);

		// destroyed: show banner, then restart the level or end the game
		if (armor == 0) {
			gameActive = false;
			g.drawImage(redFilter, 0, 0, Graphics.TOP | Graphics.LEFT);
			animTick++;
			if (animTick >= 40)
				if (lives > 1) {
					g.drawImage(nextBanner, centerX, 50, Graphics.TOP | Graphics.HCENTER);
					// Two glyphs from bigDigits, a strip of ten equal cells: tens right-aligned
					// and units left-aligned at the centre; level 7 draws cell 0 then cell 7.
					g.drawRegion(bigDigits,
							(seviyedurum - seviyedurum % 10) / 10
									* (bigDigits.getWidth() / 10), 0,
							bigDigits.getWidth() / 10, bigDigits.getHeight(), Sprite.TRANS_NONE,
							centerX, 75, Graphics.TOP | Graphics.RIGHT);
					g.drawRegion(bigDigits, seviyedurum % 10
							* (bigDigits.getWidth() / 10), 0,
							bigDigits.getWidth() / 10, bigDigits.getHeight(),
							Sprite.TRANS_NONE, centerX, 75, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(gameOverBanner, centerX, 50, Graphics.TOP | Graphics.HCENTER);
				}

			// The retry restores the values saved when the level began, discarding what was gained
			// or spent since.
			if (animTick >= 80) {
				lives--;
				if (lives > 0) {
					score = puan;
					ammo = silah;
					armor = can;
					kayitdurum = lives;
					loadLevel();
					animTick = 0;
					// loadLevel rebuilds the entity arrays without the spawned enemy, so its count
					// is lowered to match.
					if (activeEnemies > 0)
						activeEnemies--;
				} else {
					running = false;
					gameActive = false;
					endGame();
				}
			}
		}
		// Mirrors the death sequence: level-done banner for 40 frames, then the next level number,
		// or the mission-over banner after level 9, and at 80 the switch.
		if (levelEnding) {
			animTick++;
			if (animTick < 40)
				g.drawImage(levelDoneBanner, centerX, 50, Graphics.TOP | Graphics.HCENTER);
			if (animTick >= 40)
				if (seviyedurum < 9) {
					g.drawImage(nextBanner, centerX, 50, Graphics.TOP | Graphics.HCENTER);
					g.drawRegion(bigDigits,
							(seviyedurum + 1 - (seviyedurum + 1) % 10) / 10
									* (bigDigits.getWidth() / 10), 0,
							bigDigits.getWidth() / 10, bigDigits.getHeight(), Sprite.TRANS_NONE,
							centerX, 75, Graphics.TOP | Graphics.RIGHT);
					g
							.drawRegion(bigDigits,
									(seviyedurum + 1) % 10
											* (bigDigits.getWidth() / 10), 0,
									bigDigits.getWidth() / 10, bigDigits
											.getHeight(), Sprite.TRANS_NONE, centerX, 75, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(missionOverBanner, centerX, 50, Graphics.TOP | Graphics.HCENTER);
				}
			if (animTick >= 80) {
				if (seviyedurum < 9) {
					seviyedurum++;
					// Bonus 250, and the current stats become the carry-over values that a later
					// death restart restores.
					score += 250;
					puan = score;
					silah = ammo;
					can = armor;
					kayitdurum = lives;
					loadLevel();
					animTick = 0;
					levelEnding = false;
					// The fresh level has no spawned enemy, so the count is cleared.
					if (activeEnemies > 0)
						activeEnemies = 0;
				} else {
					running = false;
					gameActive = false;
					endGame();
				}
			}
		}

		g.drawImage(bottomBar, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);

		g.drawImage(radar, centerX, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
		final int originX = centerX;
		// Radar origin is the centre of the radar image at the bottom of the screen.
		final int originY = getHeight() - (radar.getHeight() >> 1);

		// Heading line on the radar, its length the trig table value shifted right by 7; screen y
		// grows downward, hence the subtraction.
		final int headingY = trig.sinTable[heading] >> 7;
		final int headingX = trig.cosTable[heading] >> 7;

		g.setColor(4473924);
		g.drawLine(originX, originY, originX + headingX, originY - headingY);

		g.setColor(34816);
		for (int k = 0; k < entityCount; k++)
			if (entityData[k][4] == 1) {
				// Blips for entities flagged 1 in [4], at 512 units per pixel (2 pixels per cell),
				// drawn two pixels wide within 11 pixels of the origin; an entity 5 cells away
				// sits 5120 >> 9 = 10 pixels out.
				int tmpY = entityData[k][2] - playerY >> 9;
				int tmpX = entityData[k][3] - playerX >> 9;
				if (Math.abs(tmpY) < 12 && Math.abs(tmpX) < 12)
					g.drawLine(originX + tmpX, originY + tmpY, originX + tmpX
							+ 1, originY + tmpY);
			}
		// Four 4x4 cells of alarmLights, left to right on screen: a key held, a target under the
		// crosshair, a chasing enemy in view, a spawned enemy active.
		if (activeEnemies > 0)
			g.drawRegion(alarmLights, 12, 0, 4, 4, Sprite.TRANS_NONE, 106, getHeight() - 15, Graphics.BOTTOM | Graphics.LEFT);
		if (enemyInView)
			g.drawRegion(alarmLights, 8, 0, 4, 4, Sprite.TRANS_NONE, 99, getHeight() - 15, Graphics.BOTTOM | Graphics.LEFT);
		if (targetIndex != -1)
			g.drawRegion(alarmLights, 4, 0, 4, 4, Sprite.TRANS_NONE, 92, getHeight() - 15, Graphics.BOTTOM | Graphics.LEFT);
		if (keys > 0)
			g.drawRegion(alarmLights, 0, 0, 4, 4, Sprite.TRANS_NONE, 85, getHeight() - 15, Graphics.BOTTOM | Graphics.LEFT);

		// Score as four glyphs from clockDigits, units ending at x = 116 and each higher digit one
		// cell further left; (score - score % 10) / 10 % 10 is the tens digit, so 1375 draws 5, 7,
		// 3, 1.
		g.drawRegion(clockDigits, score % 10 * digitWidth, 0, digitWidth,
				digitHeight, Sprite.TRANS_NONE, 116, getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawRegion(clockDigits, (score - score % 10) / 10 % 10 * digitWidth, 0,
				digitWidth, digitHeight, Sprite.TRANS_NONE, 116 - clockDigits.getWidth() / 10,
				getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawRegion(clockDigits, (score - score % 100) / 100 % 10 * digitWidth,
				0, digitWidth, digitHeight, Sprite.TRANS_NONE, 116 - 2
						* (clockDigits.getWidth() / 10), getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawRegion(clockDigits, (score - score % 1000) / 1000 % 10 * digitWidth,
				0, digitWidth, digitHeight, Sprite.TRANS_NONE, 116 - 3
						* (clockDigits.getWidth() / 10), getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
		// Lives and level are each drawn as a single glyph.
		g.drawRegion(clockDigits, lives * digitWidth, 0, digitWidth,
				digitHeight, Sprite.TRANS_NONE, 92, getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
		// Ammo uses three glyphs ending at x = 42 on the bottom row.
		g.drawRegion(clockDigits, ammo % 10 * digitWidth, 0, digitWidth,
				digitHeight, Sprite.TRANS_NONE, 42, getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawRegion(clockDigits, (ammo - ammo % 10) / 10 % 10 * digitWidth,
				0, digitWidth, digitHeight, Sprite.TRANS_NONE, 42 - clockDigits.getWidth() / 10,
				getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawRegion(clockDigits, (ammo - ammo % 100) / 100 % 10 * digitWidth,
				0, digitWidth, digitHeight, Sprite.TRANS_NONE, 42 - 2
						* (clockDigits.getWidth() / 10), getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawRegion(clockDigits, seviyedurum * digitWidth, 0, digitWidth,
				digitHeight, Sprite.TRANS_NONE, 13, getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
		// Armor uses the ammo layout 10 pixels higher.
		g.drawRegion(clockDigits, armor % 10 * digitWidth, 0, digitWidth,
				digitHeight, Sprite.TRANS_NONE, 42, getHeight() - 12, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawRegion(clockDigits, (armor - armor % 10) / 10 % 10 * digitWidth, 0,
				digitWidth, digitHeight, Sprite.TRANS_NONE, 42 - clockDigits.getWidth() / 10,
				getHeight() - 12, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawRegion(clockDigits, (armor - armor % 100) / 100 % 10 * digitWidth, 0,
				digitWidth, digitHeight, Sprite.TRANS_NONE, 42 - 2
						* (clockDigits.getWidth() / 10), getHeight() - 12, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private void handleInput() {
		int keyState = getKeyStates();
		if (gameActive && keyState >= 0) {
			// Fire only starts with ammo left; fireWeapon then spends one per frame while it is
			// held.
			if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
				if (ammo > 0)
					firing = true;
			} else
				firing = false;
			if ((keyState & GameCanvas.UP_PRESSED) != 0) {
				// lookSway moves one step per moving frame and reverses at 0 and 8; drawFrame uses
				// half of it as the bob offset.
				if (lookSway >= 8 || lookSway <= 0)
					swayDir = -swayDir;
				lookSway += swayDir;
				// The move vector is also kept in boostX and boostY for the coast after release.
				moveX = trig.cosTable[heading];
				moveY = -trig.sinTable[heading];
				boostX = moveX;
				boostY = moveY;
				// boostTicks rises by one per moving frame up to 16, the number of frames the
				// coast lasts.
				if (boostTicks <= 15)
					boostTicks++;
			} else if ((keyState & GameCanvas.DOWN_PRESSED) != 0) {
				if (lookSway >= 8 || lookSway <= 0)
					swayDir = -swayDir;
				lookSway += swayDir;
				moveX = -trig.cosTable[heading];
				moveY = trig.sinTable[heading];
				boostX = moveX;
				boostY = moveY;
				if (boostTicks <= 15)
					boostTicks++;
			} else {
				moveX = 0;
				moveY = 0;
				lookSway = 0;
				swayDir = -1;
			}
			if ((keyState & GameCanvas.LEFT_PRESSED) != 0) {
				// Turning scrolls the sky 4 pixels per frame, wrapping within 0 to 127.
				turnSpeed = -6;
				viewShift -= 4;
				if (viewShift < 0)
					viewShift = screenWidth - 1;
			} else if ((keyState & GameCanvas.RIGHT_PRESSED) != 0) {
				turnSpeed = 6;
				viewShift += 4;
				if (viewShift > screenWidth - 1)
					viewShift = 0;
			} else
				turnSpeed = 0;

			// tiles 40..49 are walls
			if (mapGrid[tileY][playerX + (moveX >> 2) >> 10] < 40
					|| mapGrid[tileY][playerX + (moveX >> 2) >> 10] > 49)
				playerX += moveX >> 3;
			if (mapGrid[playerY + (moveY >> 2) >> 10][tileX] < 40
					|| mapGrid[playerY + (moveY >> 2) >> 10][tileX] > 49)
				playerY += moveY >> 3;

			// heading changes by 6 per frame while a turn key is held.
			heading = TrigTable.normalizeAngle(heading + turnSpeed);
		}
		// keep rolling for a while after the move key is released
		if ((keyState & GameCanvas.UP_PRESSED) == 0
				&& (keyState & GameCanvas.DOWN_PRESSED) == 0 && boostTicks > 0) {
			if (mapGrid[tileY][playerX + (boostX >> 2) >> 10] < 40
					|| mapGrid[tileY][playerX + (boostX >> 2) >> 10] > 49)
				playerX += boostX >> 4;
			if (mapGrid[playerY + (boostY >> 2) >> 10][tileX] < 40
					|| mapGrid[playerY + (boostY >> 2) >> 10][tileX] > 49)
				playerY += boostY >> 4;
			boostTicks--;
		}
		// the spawned enemy follows the player
		if (activeEnemies > 0)
			if (Math.abs(tileY - (entityData[entityCount - 1][2] >> 10)) > 1
					|| Math.abs(tileX - (entityData[entityCount - 1][3] >> 10)) > 1) {
				int rawY = tileY - (entityData[entityCount - 1][2] >> 10);
				int rawX = tileX - (entityData[entityCount - 1][3] >> 10);
				if (rawY != 0)
					entityData[entityCount - 1][2] += Math.abs(rawY) / rawY
							* 128;
				if (rawX != 0)
					entityData[entityCount - 1][3] += Math.abs(rawX) / rawX
							* 128;
			}
		// Refreshed after moving, so checkPickups and spawnEnemy in the same frame see the new
		// cell.
		tileX = playerX >> 10;
		tileY = playerY >> 10;
	}

	private void checkPickups() {
		// entityIndex reads 0 on cells holding no entity; comparing the cell's map code with the
		// code under the entity's own position ties the pickup to a cell of the same kind. Taking
		// a pickup sets its type to -1, which hides it and blocks a second pickup.
		if (entityTypes[entityIndex[tileY][tileX]] >= 2
				&& entityTypes[entityIndex[tileY][tileX]] <= 5) {
			if (entityTypes[entityIndex[tileY][tileX]] == 2)
				if (collectible[entityIndex[tileY][tileX]]
						&& mapGrid[tileY][tileX] == mapGrid[entityData[entityIndex[tileY][tileX]][2] >> 10][entityData[entityIndex[tileY][tileX]][3] >> 10])
					if (armor < 100) {
						armor += 40;
						if (armor > 100)
							armor = 100;
						collectible[entityIndex[tileY][tileX]] = false;
						entityTypes[entityIndex[tileY][tileX]] = -1;
						if (game.efektdurumu){
						playSound(0);}
					}
			if (entityTypes[entityIndex[tileY][tileX]] == 3)
				if (collectible[entityIndex[tileY][tileX]]
						&& mapGrid[tileY][tileX] == mapGrid[entityData[entityIndex[tileY][tileX]][2] >> 10][entityData[entityIndex[tileY][tileX]][3] >> 10]) {
					ammo += 20;
					collectible[entityIndex[tileY][tileX]] = false;
					entityTypes[entityIndex[tileY][tileX]] = -1;
					if (game.efektdurumu){
					playSound(0);}
				}
			if (entityTypes[entityIndex[tileY][tileX]] == 4)
				if (collectible[entityIndex[tileY][tileX]]
						&& mapGrid[tileY][tileX] == mapGrid[entityData[entityIndex[tileY][tileX]][2] >> 10][entityData[entityIndex[tileY][tileX]][3] >> 10]) {
					keys++;
					collectible[entityIndex[tileY][tileX]] = false;
					entityTypes[entityIndex[tileY][tileX]] = -1;
					if (game.efektdurumu){
					playSound(0);}
				}
			if (entityTypes[entityIndex[tileY][tileX]] == 5)
				if (collectible[entityIndex[tileY][tileX]]
						&& mapGrid[tileY][tileX] == mapGrid[entityData[entityIndex[tileY][tileX]][2] >> 10][entityData[entityIndex[tileY][tileX]][3] >> 10])
					if (keys == 1) {
						score += 100;
						collectible[entityIndex[tileY][tileX]] = false;
						entityTypes[entityIndex[tileY][tileX]] = -1;
						levelEnding = true;
						gameActive = false;
						if (game.efektdurumu){
						playSound(1);}
					}
		}
	}

	private void spawnEnemy() {

		// spawn on a neighbouring tile of type 11
		final int[][] validSpots = new int[8][2];
		int num = 0;
		// Scans the 3x3 block around the player for cells coded 11, skipping the player's own
		// cell; at most eight fit in validSpots.
		for (int m = (playerY >> 10) - 1; m < (playerY >> 10) + 2; m++)
			for (int n = (playerX >> 10) - 1; n < (playerX >> 10) + 2; n++)
				if (mapGrid[m][n] == 11 && (m != tileY || n != tileX)) {
					validSpots[num][0] = m;
					validSpots[num][1] = n;
					num++;
				}
		int pick = Math.abs(random.nextInt()) % num;
		// Placed at the chosen cell's centre in the slot after the map's entities as an idle
		// type-10 enemy with no animation; entityIndex points the cell to it.
		entityIndex[validSpots[pick][0]][validSpots[pick][1]] = entityCount;
		entityData[entityCount][2] = (validSpots[pick][0] << 10) + 512;
		entityData[entityCount][3] = (validSpots[pick][1] << 10) + 512;
		alive[entityCount] = true;
		collectible[entityCount] = false;
		entityData[entityCount][4] = 1;
		entityData[entityCount][5] = -1;
		entityData[entityCount][6] = 0;
		hitFlags[entityCount] = false;
		entityTypes[entityCount] = 10;
		entityCount++;
		activeEnemies++;
	}

	private void updateEnemies() {
		// Per-entity markers for this frame's rays: an entity becomes visible once one ray meets
		// its left edge and another its right edge before the wall.
		final boolean[] wasHitLeft = new boolean[entityCount];
		final boolean[] wasHitRight = new boolean[entityCount];

		underFire = false;

		// baseHeading is the leftmost ray's angle, heading minus half of fovWidth (30).
		baseHeading = TrigTable.normalizeAngle(heading - (fovWidth >> 1));

		// scroll the sky with the heading
		for (int m = 0; m < skyBuffer.length / screenWidth; m++) {
			// Copies each sky row rotated left by viewShift: the part from viewShift to the end
			// goes first, the wrapped start after it.
			System.arraycopy(skyBuffer, m * screenWidth + viewShift,
					frameBuffer, m * screenWidth, screenWidth - viewShift);
			System.arraycopy(skyBuffer, m * screenWidth, frameBuffer, m
					* screenWidth + (screenWidth - viewShift), viewShift);
		}

		for (int k = 0; k < entityCount; k++) {
			if (entityTypes[k] > -1) {
				visibleTargets[k] = false;
				wasHitLeft[k] = false;
				wasHitRight[k] = false;
				// [0] becomes the angle to the entity; [1] the distance, from the x difference for
				// angles 45 to 135 and 225 to 315 and the y difference otherwise, shifted left by
				// 10 and divided by a trig value of 90 minus the angle.
				entityData[k][0] = trig.angleTo(entityData[k][2] - playerY,
						entityData[k][3] - playerX);
				if ((entityData[k][0] >= 45 && entityData[k][0] <= 135)
						|| (entityData[k][0] >= 225 && entityData[k][0] <= 315))
					entityData[k][1] = Math.abs((playerX - entityData[k][3] << 10)
							/ trig.sinTable[TrigTable
									.normalizeAngle(90 - entityData[k][0])]);
				else
					entityData[k][1] = Math.abs((playerY - entityData[k][2] << 10)
							/ trig.cosTable[TrigTable
									.normalizeAngle(90 - entityData[k][0])]);
				// Enemies still flagged in [4] start chasing within 9216 units, nine cells.
				if (entityData[k][4] == 1)
					if (entityData[k][1] < 9216)
						chasing[k] = true;
			}
			// Half-angle of the two sight rays: 2 up close, 1 beyond two cells.
			int n = 2;
			if(entityData[k][1] > 2048) n = 1;
			// line of sight check: stop chasing when a wall is in between
			if (chasing[k]) {
				int leftXCos = trig.cosTable[TrigTable
						.normalizeAngle(entityData[k][0] - n)] >> 2;
				int leftYSin = trig.sinTable[TrigTable
						.normalizeAngle(entityData[k][0] - n)] >> 2;
				int rightXCos = trig.cosTable[TrigTable
						.normalizeAngle(entityData[k][0] + n)] >> 2;
				int rightYSin = trig.sinTable[TrigTable
						.normalizeAngle(entityData[k][0] + n)] >> 2;
				// Samples each sight ray at steps of half its trig vector's length, enough to
				// cover the distance plus one step; a sample in a wall cell (40 to 49) ends the
				// chase and resets the frame counter.
				for (int m = 0; m < (Math.abs(entityData[k][1]) + (TrigTable
						.vectorLength(leftXCos, leftYSin) >> 1))
						/ (TrigTable.vectorLength(leftXCos, leftYSin) >> 1); m++) {
					int leftRayX, leftRayY, rightRayX, rightRayY;
					leftRayX = playerX + m * leftXCos;
					leftRayY = playerY - m * leftYSin;
					rightRayX = playerX + m * rightXCos;
					rightRayY = playerY - m * rightYSin;
					if ((mapGrid[leftRayY >> 10][leftRayX >> 10] >= 40 && mapGrid[leftRayY >> 10][leftRayX >> 10] <= 49)
							|| (mapGrid[rightRayY >> 10][rightRayX >> 10] >= 40 && mapGrid[rightRayY >> 10][rightRayX >> 10] <= 49)) {
						chasing[k] = false;
						entityData[k][6] = 0;
						break;
					}
				}
			}
			// [1] is scaled by the sine of the angle between entity and heading, shifted right by
			// 10; the rays below compare this value with their wall distances.
			entityData[k][1] = entityData[k][1]
					* trig.sinTable[TrigTable.normalizeAngle(Math
							.abs(entityData[k][0] - heading))] >> 10;

		}

		// cast one ray per 3-pixel column
		for (int p = 0; p < screenWidth; p += 3) {
			// Ray angles spread the 60-degree field over the screen width: column 64 lies 64 * 60
			// / 128 = 30 past baseHeading.
			int angle = TrigTable.normalizeAngle(baseHeading + p * fovWidth
					/ screenWidth);

			int wallRow = 0, wallCol = 0;
			// l keeps the nearest raw hit distance and wallScreenDist its scaled form; 99999 means
			// no wall found.
			int wallYWorld = 0, wallXWorld = 0, wallScreenDist = 99999, temp = 99999;
			int wallShadeOffset = -1;

			int l = 99999;
			// Vertical grid lines are crossed for angles strictly between 0 and 180 or 180 and
			// 360; each loop steps cell by cell away from the player and stops at the first wall.
			if (angle > 0 && angle < 180) {
				for (int m = tileX + 1; m < mapGrid[0].length; m++) {
					// y where the ray meets the grid line of column m.
					int raySameXy = playerY
							+ (playerX - (m << 10)) * trig.sinTable[angle]
							/ trig.cosTable[angle];
					if (raySameXy > 0 && raySameXy < mapGrid.length << 10) {
						temp = (Math.abs(playerX - (m << 10)) << 10)
								/ trig.sinTable[Math.abs(90 - angle)];

						int rayY = raySameXy >> 10;
						// A crossing within 2 units of a cell boundary at angles up to 90 is
						// assigned to the row above.
						if (angle <= 90)
							if (raySameXy % 1024 < 2)
								rayY = (raySameXy >> 10) - 1;
						// An index outside mapGrid throws and ends the scan in this direction.
						try {
							if (mapGrid[rayY][m] >= 40
									&& mapGrid[rayY][m] <= 49)
								if (temp < l) {
									wallCol = m;
									wallRow = rayY;
									l = temp;
									wallScreenDist = (temp * trig.sinTable[TrigTable
											.normalizeAngle(Math.abs(angle
													- heading))]) >> 10;
									// The texture column is the crossing's offset inside the cell,
									// 0 to 1023 shifted down to 0 to 63; the opposite-facing loops
									// use 1024 minus the offset.
									wallShadeOffset = (raySameXy % 1024) >> 4;
									wallXWorld = m << 10;
									wallYWorld = raySameXy;
									break;
								}
						} catch (Exception e) {
							break;
						}
					}
				}
			} else if (angle > 180 && angle < 360) {
				// Scanning this way tests the cell before the line, column m - 1.
				for (int m = tileX; m > 0; m--) {
					int raySameXy = playerY
							+ (playerX - (m << 10)) * trig.sinTable[angle]
							/ trig.cosTable[angle];
					if (raySameXy > 0 && raySameXy < mapGrid.length << 10) {
						temp = (Math.abs(playerX - (m << 10)) << 10)
								/ trig.sinTable[Math.abs(270 - angle)];
						int rayY = raySameXy >> 10;
						if (angle >= 270)
							if (raySameXy % 1024 < 2)
								rayY = (raySameXy >> 10) - 1;
						try {
							if (mapGrid[rayY][m - 1] >= 40
									&& mapGrid[rayY][m - 1] <= 49)
								if (temp < l) {
									wallCol = m - 1;
									wallRow = rayY;
									l = temp;
									temp = (temp * trig.sinTable[TrigTable
											.normalizeAngle(Math.abs(angle
													- heading))]) >> 10;
									wallScreenDist = temp;
									wallShadeOffset = 1024 - (raySameXy % 1024) >> 4;
									wallXWorld = m << 10;
									wallYWorld = raySameXy;
									break;
								}
						} catch (Exception e) {
							break;
						}
					}
				}
			}
			// Horizontal grid lines, tested the same way for angles between 90 and 270 and for the
			// rest.
			if (angle > 90 && angle < 270) {
				for (int m = tileY + 1; m < mapGrid.length; m++) {
					int rayXSame = playerX
							+ (playerY - (m << 10)) * trig.cosTable[angle]
							/ trig.sinTable[angle];
					if (rayXSame > 0 && rayXSame < mapGrid[0].length << 10) {
						temp = (Math.abs(playerY - (m << 10)) << 10)
								/ trig.sinTable[Math.abs(180 - angle)];
						int rayX = rayXSame >> 10;
						try {
							if (mapGrid[m][rayX] >= 40
									&& mapGrid[m][rayX] <= 49)
								if (temp < l) {
									wallCol = rayX;
									wallRow = m;
									temp = (temp * trig.sinTable[TrigTable
											.normalizeAngle(Math.abs(angle
													- heading))]) >> 10;
									wallScreenDist = temp;
									wallShadeOffset = 1024 - (rayXSame % 1024) >> 4;
									wallXWorld = rayXSame;
									wallYWorld = m << 10;
									break;
								}
						} catch (Exception e) {
							break;
						}
					}
				}
			} else if (angle >= 0 && angle < 90 || angle > 270 && angle <= 360) {
				for (int m = tileY; m > 0; m--) {
					int rayXSame = playerX
							+ (playerY - (m << 10)) * trig.cosTable[angle]
							/ trig.sinTable[angle];
					if (rayXSame > 0 && rayXSame < mapGrid[0].length << 10) {
						if (angle >= 0 && angle < 90)
							temp = Math.abs(playerY - (m << 10)) * 1024
									/ trig.sinTable[angle];

						if (angle > 270 && angle < 360)
							temp = Math.abs(playerY - (m << 10)) * 1024
									/ trig.sinTable[360 - angle];
						int rayX = rayXSame >> 10;
						try {
							if (mapGrid[m - 1][rayX] >= 40
									&& mapGrid[m - 1][rayX] <= 49)
								if (temp < l) {
									wallCol = rayX;
									wallRow = m - 1;
									temp = (temp * trig.sinTable[TrigTable
											.normalizeAngle(Math.abs(angle
													- heading))]) >> 10;
									wallScreenDist = temp;
									wallShadeOffset = (rayXSame % 1024) >> 4;
									wallXWorld = rayXSame;
									wallYWorld = m << 10;
									break;
								}
						} catch (Exception e) {
							break;
						}
					}
				}
			}
			// an entity is visible when both of its edges are hit before the wall
			for (int m = 0; m < entityCount; m++)
				if (entityTypes[m] > -1 && entityData[m][1] > 512 && entityData[m][1] <= 9216) {
					int n = 7;
					if (entityTypes[m] == 6)
						n = 10;
					if(entityData[m][1] > 2048)
						n = 4;
					if (angle == TrigTable
							.normalizeAngle(entityData[m][0] - n - 1)
							|| angle == TrigTable
									.normalizeAngle(entityData[m][0] - n))
						if (entityData[m][1] < wallScreenDist)
							wasHitLeft[m] = true;
					if (angle == TrigTable
							.normalizeAngle(entityData[m][0] + n + 1)
							|| angle == TrigTable
									.normalizeAngle(entityData[m][0] + n))
						if (entityData[m][1] < wallScreenDist)
							wasHitRight[m] = true;
					if (wasHitLeft[m] && wasHitRight[m]) {
						visibleTargets[m] = true;
						// Being seen also starts a chase for an enemy still flagged in [4].
						if (entityData[m][4] == 1)
							chasing[m] = true;
					}
				}

			// Wall size: slice >> 5 rows are drawn each way from the centre, so a wall scaled to
			// 1024 units gives 768 and 24 rows up and 24 down.
			int slice = 786432 / wallScreenDist;

			// l1 starts at the centre row and walks down, l2 at the row above and walks up.
			int l1 = (frameBuffer.length / 2 + p);
			int l2 = (frameBuffer.length / 2 + p - screenWidth);

			// draw the wall slice outward from the horizon
			for (int m = 0; m < slice >> 5; m++)
				try {
					if (l1 <= 27808) {
						int texel;
						// Rows below the centre read texture rows 31 to 62, rows above 31 to 0;
						// only negative texels, those with the alpha high bit set, are written, so
						// transparent parts of the wall image leave the sky behind.
						if ((texel = wallTextures[mapGrid[wallRow][wallCol] - 40][(31 + 31
								* m / ((slice >> 5) - 1) << 6)
								+ wallShadeOffset]) < 0) {
							frameBuffer[l1] = texel;
							// Each ray fills three adjacent columns, clipped at the right edge.
							if (p < screenWidth - 1)
								frameBuffer[l1 + 1] = texel;
							if (p < screenWidth - 2)
								frameBuffer[l1 + 2] = texel;
						}
						l1 += screenWidth;

					}
					if (l2 >= 0) {

						int texel;
						if ((texel = wallTextures[mapGrid[wallRow][wallCol] - 40][(31 - 31
								* m / ((slice >> 5) - 1) << 6)
								+ wallShadeOffset]) < 0) {
							frameBuffer[l2] = texel;
							if (p < screenWidth - 1)
								frameBuffer[l2 + 1] = texel;
							if (p < screenWidth - 2)
								frameBuffer[l2 + 2] = texel;
						}

						l2 -= screenWidth;
					}
				} catch (Exception e) {
					break;
				}
			// texture the floor below the wall slice
			int floorLevel;
			// Floor is drawn from where the wall slice ended down to horizonRow, and from the row
			// below the centre when the slice drew no rows: perspectiveTable is indexed from there.
			if ((floorLevel = Math.max((l1 - p) / screenWidth, centerY + 1)) < horizonRow) {
				int v = centerY + 1;
				// t is the factor of the first floor row; scaling the player-to-hit vector by l2x
				// / t maps that row to the wall's hit point and lower rows to points nearer the
				// player.
				int t = perspectiveTable[floorLevel - v];
				for (int m = floorLevel; m < horizonRow; m++) {
					int l2x = perspectiveTable[m - v];
					int eyeX = ((l2x * (wallXWorld - playerX)) / t) + playerX;
					int eyeY = ((l2x * (wallYWorld - playerY)) / t) + playerY;
					// Shifting by 4 turns 1024 units into 64 texels, so the floor texture repeats
					// once per map cell.
					eyeX >>= 4;
					eyeY >>= 4;
					eyeX %= 64;
					eyeY %= 64;
					int pixel = m * screenWidth + p;
					frameBuffer[pixel] = floorTexels[(eyeY << 6) + eyeX];
					if (p < screenWidth - 1)
						frameBuffer[pixel + 1] = frameBuffer[pixel];
					if (p < screenWidth - 2)
						frameBuffer[pixel + 2] = frameBuffer[pixel];
				}
			}
		}
	}

	private void fireWeapon() {
		if (gameActive) {
			// The target is searched anew each frame.
			targetIndex = -1;
			bestDistance = 99999;
			for (int i = 0; i < entityCount; i++) {
				// While firing, the nearest visible entity flagged in [4] whose edges 7 degrees
				// either side straddle 90, as offsetAngle measures them against 90 - heading,
				// becomes the target.
				if (firing)
					if (visibleTargets[i] && entityData[i][4] > 0)
						if (entityData[i][1] < bestDistance
								&& 90 > trig.offsetAngle(entityData[i][0] - 7,
										90 - heading)
								&& 90 < trig.offsetAngle(TrigTable
										.normalizeAngle(entityData[i][0] + 7),
										90 - heading))
							if (targetIndex == -1
									|| (targetIndex != -1 && entityData[i][1] < entityData[targetIndex][1])) {
								targetIndex = i;
								bestDistance = entityData[i][1];
							}
				// Chasing enemies in a firing state (1, 2 or 4) hit the player with odds of about
				// 1 in 40 per frame for 5 armor each, floored at 0; armor 0 starts the death
				// sequence in drawFrame.
				if (chasing[i])
					if ((entityData[i][5] == 1 || entityData[i][5] == 2 || entityData[i][5] == 4)
							&& Math.abs(random.nextInt() % 40) == 0) {
						underFire = true;
						armor -= 5;
						if (armor < 0)
							armor = 0;
					}
			}

			// Ammo is spent every frame the fire key is held, hit or miss.
			if (firing) {
				ammo--;
				if (ammo < 0) {
					ammo = 0;
					firing = false;
				}
				if (game.efektdurumu){
				playSound(3);}
			}

			if (firing && targetIndex != -1) {
				// The state is set from the old type before the type changes below; in the other
				// order the checks for 7, 8 and 11 would no longer match. Frame -1 makes the next
				// increment show frame 0 of the one-shot hit animation.
				entityData[targetIndex][4] = 0;
				if (entityTypes[targetIndex] == 7)
					entityData[targetIndex][5] = 0;
				if (entityTypes[targetIndex] == 8)
					entityData[targetIndex][5] = 3;
				if (entityTypes[targetIndex] == 11)
					entityData[targetIndex][5] = 5;
				entityData[targetIndex][6] = -1;
				if (entityTypes[targetIndex] == 7)
					entityTypes[targetIndex] = 6;
				if (entityTypes[targetIndex] == 8)
					entityTypes[targetIndex] = 9;
				if (entityTypes[targetIndex] == 11)
					entityTypes[targetIndex] = 12;
				// [4] = 0 takes the hit enemy off the radar and out of targeting; it stops chasing
				// and scores 25.
				hitFlags[targetIndex] = false;
				chasing[targetIndex] = false;
				score += 25;
			}
		}
	}

	private void updateSprites() {
		// Far-to-near draw order of up to six visible entities.
		int[] drawOrder = new int[6];
		int k = -1;
		// frameTick cycles 0 to 7; looping animations advance only on tick 1, once every 8 frames.
		frameTick++;
		if (frameTick == 8)
			frameTick = 0;
		enemyInView = false;
		for (int m = 0; m < entityCount; m++) {
			if (chasing[m] && m != entityCount - 1)
				enemyInView = true;
			// keep visible entities sorted far to near
			if (entityTypes[m] > -1 && visibleTargets[m]) {
				k++;
				int n;
				// Insertion: n becomes the first position whose entity is nearer than this one,
				// and later entries shift right.
				if (k == 0)
					n = 0;
				else {
					n = k;
					for (int p = k - 1; p >= 0; p--)
						if (entityData[m][1] > entityData[drawOrder[p]][1])
							n = p;

					if (n < k)
						for (int p = k - 1; p >= n; p--)
							drawOrder[p + 1] = drawOrder[p];
				}
				drawOrder[n] = m;
			}
			// Animations run only while gameActive and for alive entities: one-shot states 0, 3
			// and 5 advance every frame, looping states 1, 2 and 4 only on tick 1, and state -1
			// never.
			if (!gameActive || !alive[m]
					|| (frameTick != 1 || (entityData[m][5] != 1
							&& entityData[m][5] != 2 && entityData[m][5] != 4))
					&& entityData[m][5] != 0 && entityData[m][5] != 3
					&& entityData[m][5] != 5)
				continue;
			entityData[m][6]++;
			// A chasing enemy in a firing state plays the shot sound on frame 1 of its loop.
			if (chasing[m])
				if ((entityData[m][5] == 1 || entityData[m][5] == 2 || entityData[m][5] == 4))
					if (entityData[m][6] == 1)
						if (game.efektdurumu){
						playSound(3);}
			// Frame 1 of a one-shot animation plays sound 2 and vibrates for 500 ms.
			if (entityData[m][6] == 1 && !autoRepeat[entityData[m][5]]) {
				if (game.efektdurumu){
				playSound(2);}
				Display.getDisplay(game).vibrate(500);
			}
			// A one-shot animation holds its last frame and ends, alive false stopping further
			// updates; a looping one wraps, so state 2 with limit 2 shows frames 0, 1, 0, 1.
			if (entityData[m][6] == repeatLimits[entityData[m][5]]
					&& !autoRepeat[entityData[m][5]]) {
				entityData[m][6] = (repeatLimits[entityData[m][5]] - 1);
				entityData[m][5] = 0;
				alive[m] = false;
			}
			if (entityData[m][6] == repeatLimits[entityData[m][5]]
					&& autoRepeat[entityData[m][5]])
				entityData[m][6] = 0;
		}
		// draw the sorted sprites scaled by distance
		for (int i = 0; i < k + 1; i++) {
			int n = drawOrder[i];
			if (entityTypes[n] > -1 && visibleTargets[n]) {
				int[] spriteLine = new int[4096];
				// Frame [6] is cut from the strip at row [6] * 64 into a 64x64 buffer.
				sprites[entityTypes[n]].getRGB(spriteLine, 0, 64, 0,
						entityData[n][6] * 64, 64, 64);
				// l grows with inverse distance: 2048 units gives 768, so the sprite is l >> 5 =
				// 24 rows tall and l >> 6 = 12 columns each side of xStart.
				int l = 1572864 / entityData[n][1];
				// The entity's angle from the leftmost ray, converted to a column at 128 / 60
				// pixels per unit.
				int xStart = TrigTable.normalizeAngle(entityData[n][0]
						- baseHeading)
						* screenWidth / fovWidth;
				// Rows are drawn from the bottom, l >> 6 below the centre line, upward.
				int yStart = centerY + (l >> 6);
				int r = 0;
				do {
					int m = yStart * screenWidth + xStart;
					int s = yStart * screenWidth + (xStart) - 1;
					int p = 0;
					int color2;
					do {
						try {
							// Each row maps back to texel row 63 - r * 64 / (l >> 5); the right
							// half reads columns from 32 onward at m moving right, the left half
							// from 31 backward at s moving left.
							int color1 = spriteLine[(63 - (r << 6)
									/ (l >> 5))
									* 64 + 32 + ((p << 6) / (l >> 5))];
							color2 = spriteLine[(63 - (r << 6) / (l >> 5))
									* 64 + 31 - ((p << 6) / (l >> 5))];

							// The frame's top-left pixel is the transparent key; the position
							// checks keep each half within the current screen row.
							if (color1 != spriteLine[0])
								if (m - yStart * screenWidth < screenWidth)
									frameBuffer[m] = color1;
							if (color2 != spriteLine[0])
								if (s - yStart * screenWidth >= 0)
									frameBuffer[s] = color2;
						} catch (Exception e) {
							// An index outside either buffer ends the row.
							break;
						}
						p = p + 1;
						m = m + 1;
						s = s - 1;
					} while (p < (l >> 6));
					yStart = yStart - 1;
					r = r + 1;
				} while (r < (l >> 5));
			}
		}

		// Chasing switches idle types to their active forms with a looping firing state: 0 to 7, 1
		// to 8, 10 to 11; an entity with no state yet starts at frame 0.
		for (int m = 0; m < entityCount; m++) {
			if (chasing[m]) {
				if (entityData[m][5] == -1)
					entityData[m][6] = 0;
				if (entityTypes[m] == 0) {
					entityTypes[m] = 7;
					entityData[m][5] = 1;
					alive[m] = true;
				}
				if (entityTypes[m] == 1) {
					entityTypes[m] = 8;
					entityData[m][5] = 2;
					alive[m] = true;
				}
				if (entityTypes[m] == 10) {
					entityTypes[m] = 11;
					entityData[m][5] = 4;
					alive[m] = true;
				}
			}
			// A spawned enemy whose hit animation has ended sits in the last slot, so shrinking
			// entityCount drops it and lets spawnEnemy place another.
			if(entityTypes[m] == 12 && alive[m] == false){
				entityCount--; activeEnemies--;
			}
		}
		// Marks the centre pixel under the crosshair.
		frameBuffer[centerIndex] = -65536;
	}

	public final void keyPressed(int keyCode) {
		// Left soft key or * leaves for the menu; exiting tells hideNotify to leave the music
		// playing.
		if (keyCode == softKeyLeft || keyCode == KEY_STAR) {
			running = false;
			gameActive = false;
			exiting = true;
			game.menuCanvasHolder.firstItem = 0;
			game.menuCanvasHolder.selectedIndex = 0;
			game.menuCanvasHolder.resetState();
			game.menuCanvasHolder.setFullScreenMode(true);
			Display.getDisplay(game).setCurrent(game.menuCanvasHolder);
			game.menuCanvasHolder.active = true;
		}
		// Right soft key or # ends the game through endGame, the same path as losing the last
		// life.
		if (keyCode == softKeyRight || keyCode == KEY_POUND)
			{running = false;
			gameActive = false;
			endGame();
			}
	}

	private void loadLevel() {
		heading = 0;
		// The entity arrays are rebuilt each level; capacity leaves maxEnemies slots after the
		// map's entities for spawnEnemy.
		mapGrid = LevelMaps.getLevelMap(seviyedurum);
		entityCount = LevelMaps.getLevelThreshold(seviyedurum);
		int capacity = entityCount + maxEnemies;

		entityIndex = new int[mapGrid.length][mapGrid[0].length];
		entityData = new int[capacity][7];

		visibleTargets = new boolean[capacity];
		hitFlags = new boolean[capacity];
		chasing = new boolean[capacity];
		alive = new boolean[capacity];
		collectible = new boolean[capacity];
		entityTypes = new int[capacity];
		// Stats come from the carry-over fields, so a restart after death reverts to the level's
		// starting values.
		score = puan;
		ammo = silah;
		armor = can;
		lives = kayitdurum;
		keys = 0;
		firing = false;
		underFire = false;
		levelEnding = false;
		gameActive = true;

		// tiles: 20/21 enemies, 30..33 pickups, 10 player start
		int egitmeno = -1;
		for (int t = 0; t < mapGrid.length; t++)
			for (int column = 0; column < mapGrid[t].length; column++)
				if (mapGrid[t][column] == 20) {
					egitmeno += 1;
					entityIndex[t][column] = egitmeno;
					entityData[egitmeno][2] = (t << 10) + 512;
					entityData[egitmeno][3] = (column << 10) + 512;
					alive[egitmeno] = true;
					collectible[egitmeno] = false;
					entityData[egitmeno][4] = 1;
					entityData[egitmeno][5] = -1;
					entityData[egitmeno][6] = 0;
					hitFlags[egitmeno] = false;
					entityTypes[egitmeno] = 0;
				} else if (mapGrid[t][column] == 21) {
					egitmeno += 1;
					entityIndex[t][column] = egitmeno;
					entityData[egitmeno][2] = (t << 10) + 512;
					entityData[egitmeno][3] = (column << 10) + 512;
					alive[egitmeno] = true;
					collectible[egitmeno] = false;
					entityData[egitmeno][4] = 1;
					entityData[egitmeno][5] = -1;
					entityData[egitmeno][6] = 0;
					hitFlags[egitmeno] = false;
					entityTypes[egitmeno] = 1;
				} else if (mapGrid[t][column] == 30) {
					egitmeno += 1;
					entityIndex[t][column] = egitmeno;
					entityData[egitmeno][2] = (t << 10) + 512;
					entityData[egitmeno][3] = (column << 10) + 512;
					alive[egitmeno] = false;
					collectible[egitmeno] = true;
					entityData[egitmeno][4] = 0;
					entityData[egitmeno][5] = -1;
					entityData[egitmeno][6] = 0;
					hitFlags[egitmeno] = false;
					entityTypes[egitmeno] = 2;
				} else if (mapGrid[t][column] == 31) {
					egitmeno += 1;
					entityIndex[t][column] = egitmeno;
					entityData[egitmeno][2] = (t << 10) + 512;
					entityData[egitmeno][3] = (column << 10) + 512;
					alive[egitmeno] = false;
					collectible[egitmeno] = true;
					entityData[egitmeno][4] = 0;
					entityData[egitmeno][5] = -1;
					entityData[egitmeno][6] = 0;
					hitFlags[egitmeno] = false;
					entityTypes[egitmeno] = 3;
				} else if (mapGrid[t][column] == 32) {
					egitmeno += 1;
					entityIndex[t][column] = egitmeno;
					entityData[egitmeno][2] = (t << 10) + 512;
					entityData[egitmeno][3] = (column << 10) + 512;
					alive[egitmeno] = false;
					collectible[egitmeno] = true;
					entityData[egitmeno][4] = 0;
					entityData[egitmeno][5] = -1;
					entityData[egitmeno][6] = 0;
					hitFlags[egitmeno] = false;
					entityTypes[egitmeno] = 4;
				} else if (mapGrid[t][column] == 33) {
					egitmeno += 1;
					entityIndex[t][column] = egitmeno;
					entityData[egitmeno][2] = (t << 10) + 512;
					entityData[egitmeno][3] = (column << 10) + 512;
					alive[egitmeno] = false;
					collectible[egitmeno] = true;
					entityData[egitmeno][4] = 0;
					entityData[egitmeno][5] = -1;
					entityData[egitmeno][6] = 0;
					hitFlags[egitmeno] = false;
					entityTypes[egitmeno] = 5;
				} else if (mapGrid[t][column] == 10) {
					// The player starts at the centre of the cell coded 10.
					playerX = (column << 10) + 512;
					playerY = (t << 10) + 512;
					tileX = playerX >> 10;
					tileY = playerY >> 10;
				}
	}

	private void loadTextures() {
		try {
			wallLeft = Image.createImage("/resimler/fa1.png");
			wallRight = Image.createImage("/resimler/MLS.png");
			colorStrip = Image.createImage("/resimler/col2.png");
			floorTexture = Image.createImage("/resimler/fl1.png");
		} catch (Exception e) {
			// Without its textures the game shows the alert and runs no frame.
			Alert a = new Alert("Error:", "Can't open image file.(1)", null, null);
			a.setTimeout(Alert.FOREVER);
			display = Display.getDisplay(game);
			display.setCurrent(a);
			running = false;
			return;
		}
		// The 128x36 colour strip goes into skyBuffer from offset 4352, row 34, filling rows 34 to
		// 69 at the bottom of the sky.
		final int[] x = new int[4608];
		colorStrip.getRGB(x, 0, 128, 0, 0, 128, 36);
		System.arraycopy(x, 0, skyBuffer, 4352, x.length);
		// Each source image is dropped once copied into its int array.
		colorStrip = null;
		wallLeft.getRGB(wallTextures[0], 0, 64, 0, 0, 64, 64);
		wallLeft = null;
		wallRight.getRGB(wallTextures[1], 0, 64, 0, 0, 64, 64);
		wallRight = null;
		floorTexture.getRGB(floorTexels, 0, 64, 0, 0, 64, 64);
		floorTexture = null;

		// distance factor for each floor row below the horizon
		perspectiveTable = new int[centerY];
		for (int m = 0; m < centerY; m++)
			perspectiveTable[m] = (screenHeight << 6)
					/ (2 * (m + centerY + 1) - screenHeight);

	}

	private void playSound(int i) {
		try {
			// deallocate stops a player still playing; it is prefetched again and started for one
			// play. Media errors are ignored so a sound never stops the frame.
			sounds[i].deallocate();
			sounds[i].prefetch();
			sounds[i].setLoopCount(1);
			sounds[i].start();
		} catch (Exception e) {
		}
	}

	/**
	 * Probes codes -127..126 for key names containing "SOFT": one with "1" becomes softKeyLeft,
	 * one with "2" becomes softKeyRight. -6 and -7 remain if none match; codes whose name lookup
	 * throws are skipped.
	 */
	private void detectSoftKeys() {
		softKeyLeft = -6;
		softKeyRight = -7;
		String softkeyLabel;
		for (int keyCode = -127; keyCode < 127; keyCode += 1) {
			boolean validKeyCode = true;
			try {
				softkeyLabel = getKeyName(keyCode);
			} catch (Exception e) {
				validKeyCode = false;
			}
			if (validKeyCode) {
				// getKeyName throws IllegalArgumentException for codes the device does not use,
				// which the first call filters; the digit checks use the name as returned.
				softkeyLabel = getKeyName(keyCode).toUpperCase();
				if ((softkeyLabel.indexOf("SOFT") >= 0)) {
					if ((getKeyName(keyCode).indexOf("1") >= 0))
						softKeyLeft = keyCode;
					else if ((getKeyName(keyCode).indexOf("2") >= 0))
						softKeyRight = keyCode;
				}
			}
		}
	}

	public final void showNotify() {

		// While paused, background music is stopped on return; otherwise the canvas is repainted.
		if (this.paused) {
			try {
				game.musicPlayer.stop();
			} catch (Exception ex) {
			}

		}
		if (!paused) {
			repaint();
		}
	}

	/**
	 * Stops the loop and drops most images once the game thread has ended; start() sets loading
	 * again, so run() reloads them.
	 */
	public final void hideNotify() {
		this.running = false;
		this.gameActive = false;
		// The thread may be mid-frame or still loading. A frame may wait in flushGraphics for
		// this event thread to paint: interrupted, it stops waiting, and as drawing may take the
		// interrupt first, it is repeated. Loading, which ends in no frame once running is false,
		// is not interrupted.
		while (gameThread != null && gameThread.isAlive()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			if (!loading)
				gameThread.interrupt();
		}
		// Music stops only when exiting is false, that is, when neither keyPressed nor endGame
		// caused the hide.
		if (game.muzikdurumu&&exiting==false){
			try {
				game.musicPlayer.stop();
			} catch (Exception ex) {
			}
		}
		// These are static fields, so clearing them frees the images for any instance; loadSprites
		// reassigns them.
		levelDoneBanner = null;
		nextBanner = null;
		tankTop = null;
		wallLeft = null;
		wallRight = null;
		sprites[0] = null;
		sprites[2] = null;
		sprites[3] = null;
		sprites[4] = null;
		sprites[5] = null;
		sprites[6] = null;
		sprites[7] = null;
		sprites[10] = null;
		sprites[11] = null;
		sprites[12] = null;
		redFilter = null;
		missionOverBanner = null;
		gameOverBanner = null;
		bigDigits = null;
		clockDigits = null;
		bottomBar = null;
		// exiting is cleared for the next visit.
		exiting = false;
		gameThread = null;
	}

	private void endGame() {
		// exiting keeps hideNotify from stopping the music when the options canvas replaces this
		// one.
		exiting = true;
		// The game is over, so pauseApp no longer saves it for the next launch.
		game.yenioyunbasladi = false;
		// score offset by 1000 and clamped to four digits: 350 gives 1350, 9500 gives 9999.
		finalScore = 1000 + score;
		if (finalScore < 1000)
			finalScore = 1000;
		if (finalScore > 9999)
			finalScore = 9999;

		game.optionsCanvas.prepare();
		game.optionsCanvas.setFullScreenMode(true);
		Display.getDisplay(game).setCurrent(game.optionsCanvas);
	}
}
