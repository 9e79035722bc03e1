/*
 * Runs the in-game screen of a side-scrolling shooter as a state machine keyed on
 * GameContext.gameState. draw is called each frame; it runs the simulation through updateGame when
 * the state is 4, paints the scene, and also paints menus, tips, banners, loading, result and
 * score-entry screens. onButton and keyReleased turn keys into movement flags and state changes
 * that the next frame reads. A level is built by loadLevel, initLevel and loadResources and torn
 * down by releaseAll. Much state lives in static fields of this class, GameContext and Layout, so
 * the order of state changes matters. Levels 4, 8 and 12 outside game mode 1 use a single boss
 * enemy.
 */
package unnamed;

import java.util.Random;

import main.GameMIDlet;

/**
 * Most fields are read and written across several methods, and many statics outlive a level:
 * sprites and dimmedSprites are loaded once in loadLevel and are not cleared by releaseAll, while
 * the menu and layout values persist between frames.
 */
public class GameplayScreen extends GameScreen {

	/**
	 * Loaded lazily by drawBackdrop or loadBackdrop and nulled by releaseBackdrop; drawBackdrop
	 * paints it only while gameState is 2, the menu state.
	 */
	public static GameImage overlayImage;

	/**
	 * Number of enemy slots made by createActors: 1 on levels 4, 8 and 12 outside game mode 1, 7
	 * on the other levels above 8 outside mode 1, otherwise 5. Every enemy loop uses it as its
	 * bound, so it must match the length of the enemies array.
	 */
	public static int enemyCount;

	/**
	 * Shared pause menu, created in loadImages(false) and allocated with 7 and 4; its rows and
	 * items are indexed by menuIndex.
	 */
	public static ListMenu menu;

	/**
	 * Direction flags set by onButton while gameState is 4 and cleared on any key release;
	 * updateGame calls movePlayer only while one is set, and movePlayer honours one direction per
	 * frame.
	 */
	public static boolean moveLeft;

	/**
	 * Speed of regular enemies; initLevel sets it to (level - 1) / 3 + 10, so level 1 gives 10,
	 * level 7 gives 12 and level 12 gives 13. Outside gameState 1, spawnEnemy uses it as both ends
	 * of the speed range, so all regular enemies of a level share one speed.
	 */
	public static int enemySpeedMin;

	public static int speedCap;

	public static int menuState;

	/**
	 * Current page of menu. showMenu builds pages 0 to 3; page 2 shows scrolling text that the up
	 * and down keys scroll, and handleMenuSelect acts on pages 0, 1 and 3. When it is 1 as loading
	 * ends, onLoadingDone goes straight to play.
	 */
	public static int menuIndex;

	public static boolean moveRight;

	public static boolean moveUp;

	public static boolean moveDown;

	public static GameImage logoImage;

	public static GameImage backdropImage;

	/**
	 * Frame sizes of HUD sprites 2, 3 and 0, refreshed by layoutHud on every drawButtons call.
	 * hudLeftHeight also bounds the lowest spawn row for enemies and pickups, with 50 used while
	 * it is still zero or less.
	 */
	public static int hudTopHeight;

	public static int hudTopWidth;

	public static int hudBottomWidth;

	public static int hudBottomHeight;

	public static int hudLeftHeight;

	public static int hudLeftWidth;

	/**
	 * Index into spriteX and spriteY of the button whose highlight drawButtons paints while
	 * GameView.selectionMade is set; change it through setPressedButton so that highlightSprite
	 * follows.
	 */
	public static int pressedButton;

	public static int highlightSprite;

	/**
	 * Loaded once from the resource table by loadLevel; dimmedSprites holds a copy of each sprite
	 * at opacity 160, built in the same pass, so both arrays have the same length.
	 */
	public static Sprite[] sprites;

	public static Sprite[] dimmedSprites;

	/**
	 * Half the difference between the sizes of sprites 3 and 2, set by layoutHud; for example,
	 * widths 60 and 40 give 10.
	 */
	static int hudGapX;

	static int hudGapY;

	public static int panelY;

	/**
	 * Full value of the power bar. barFill is reset to it on load and drained after a melee
	 * attack, and the melee key works only once barFill has climbed back to it.
	 */
	public static int maxBarFill = 100;

	/**
	 * Pixels the player moves per frame in movePlayer; initLevel sets 8 on levels divisible by 4
	 * and 6 otherwise.
	 */
	public static int scrollSpeed = 6;

	/**
	 * Size given to enemy shot boxes in spawnEnemy; the constructor sets 8 by 9 on screens up to
	 * 480 wide and 17 by 16 on wider ones.
	 */
	public static int bulletHeight = 17;

	public static int bulletWidth = 16;

	/**
	 * Panel placement written by drawLevelBanner and drawTip; panelX stays 0, and panelWidth is
	 * set to the screen width before each panel is drawn.
	 */
	public static int panelX = 0;

	public static int panelWidth = 0;

	public static int panelYSmall = 0;

	public static int panelYMedium = 0;

	static int spawnTimer = 0;

	static int scoreTimer = 0;

	static int pauseTimer = 0;

	static int shakeTimer = 0;

	static int gaugeMax = 100;

	static int sliceA = 0;

	static int sliceB = 0;

	static int sliceC = 0;

	static int sliceD = 0;

	static int sliceE = 0;

	public static Random random = new Random();

	/**
	 * The only source used by randomRange, and through it by every spawn decision in this class.
	 */
	public static FastRandom rng = new FastRandom();

	/**
	 * Screen positions of HUD elements, filled by layoutHud and read by drawButtons and by the
	 * drawIcon call in drawState, which uses index 6.
	 */
	public static int[] spriteX = new int[8];

	public static int[] spriteY = new int[8];

	/**
	 * Margins used by layoutHud; hudMarginY lifts the button at index 4 off the bottom edge.
	 */
	public static int hudMarginX = 30;

	public static int hudMarginY = 30;

	/**
	 * Loading bar state for drawLoading; loadingPercent is loadProgress times 4, capped at 100.
	 */
	int loadingPercent;

	int loadingTick;

	int textId;

	String levelText;

	public GameImage loadingImage;

	/**
	 * Two slots each. nearLayers are moved 5 pixels a frame by scrollLayers and leapfrog each
	 * other; initFarLayers and initNearLayers rebuild both arrays on each level load.
	 */
	ImageSlot[] farLayers;

	ImageSlot[] nearLayers;

	/**
	 * Power bar value from 0 to maxBarFill. After a melee attack clears readyFlag, drawHud lowers
	 * it by 5 per frame, sets readyFlag once it reaches zero or below, then raises it by 1 per
	 * frame, so a refill from 0 takes 100 drawn frames.
	 */
	public int barFill;

	GameImage groundImage;

	int prevMenuIndex;

	/**
	 * Entries up to effectCount are nulled by releaseLevel.
	 */
	public ImageHolder[] effects;

	int effectCount;

	/**
	 * farImages holds one image, which drawFarLayer tiles. nearImages holds three, and
	 * loadLevelImages sets index 2 to the same image as index 0. Both are filled for each level's
	 * theme.
	 */
	GameImage[] farImages;

	GameImage[] nearImages;

	int bulletIndex;

	boolean pausedFlag;

	/**
	 * Three pickup objects are created, but every update, draw, spawn and collision loop handles
	 * slot 0 only.
	 */
	DefaultTemplate[] pickups;

	/**
	 * Set when the player touches a pickup, and cleared when the collect animation (state 3) ends
	 * in updatePickups.
	 */
	boolean hitFlag;

	/**
	 * While true, updateGame skips enemies, collisions, progress and pickups; initLevel clears it.
	 */
	boolean stageDone;

	/**
	 * Initialised from scrollSpeed by initLevel; each direction press during play adds 3 while it
	 * is below 6.
	 */
	int speedLimit;

	int levelWidth;

	/**
	 * Counted by updatePowerMode while power mode is on; reaching 100 ends power mode and restarts
	 * the count.
	 */
	int powerModeTimer;

	/**
	 * When true, drawScene sets Layout.shotCount to 3 so updatePlayer fires three shots, and each
	 * shot hit costs an enemy 2 health instead of 1.
	 */
	boolean powerMode;

	/**
	 * Counts frames while inputLocked is set; updateInputLock lifts the lock when the count passes
	 * 20, which is 21 calls after starting from 0.
	 */
	public byte inputLockFrames;

	PlayerActor player;

	/**
	 * Enemy slots sized by enemyCount; in modes 0 and 1, spawnEnemies refills a slot whose alive
	 * flag is false on the next update.
	 */
	Enemy[] enemies;

	/**
	 * A single object; checkPickupCollisions clears its touched flag each time the slot 0 pickup
	 * is tested.
	 */
	DefaultTemplate[] enemyBullets;

	/**
	 * Frames drawn while the player is in state 0, counted by drawScene; once it exceeds 80,
	 * updatePlayer leaves state 0 for 7 at the end of an animation cycle.
	 */
	int idleCounter;

	GameImage bulletImage;

	GameImage hudImage;

	int frameCounter;

	/**
	 * Frames played in gameState 4, incremented at the start of updateGame. It drives progress,
	 * the enemy kind tables in spawnEnemies and the far layer offset; initLevel sets it to 0.
	 */
	int elapsedFrames;

	int barStartX;

	/**
	 * Length of the progress bar in pixels, equal to the screen width; a scrolling level ends when
	 * progress reaches it.
	 */
	int levelLength;

	int barHeight;

	int barColor;

	int barShadeColor;

	int barPadding;

	int barOriginX;

	int barOffsetX;

	int barY;

	/**
	 * Position along the bar in pixels, recomputed on each update from elapsedFrames.
	 */
	int progress;

	int barInnerHeight;

	int progressStep;

	/**
	 * Target heights for the curtains in drawCurtains: a quarter and a half of the screen height,
	 * rewritten on every call.
	 */
	int curtainTop;

	int curtainBottom;

	boolean pendingEnd;

	boolean endFlag;

	/**
	 * While set, onButton ignores every key. Deaths, level ends and wins set it; updateInputLock,
	 * state 21 or handleGameEvent clears it.
	 */
	public boolean inputLocked;

	/**
	 * Blink counters and flags. flashA and blinkA make the health bar alternate colours when
	 * health is low; flashB and blinkB do the same for the progress bar near its end.
	 */
	public int flashA;

	public int flashB;

	public boolean blinkA;

	public boolean blinkB;

	/**
	 * Request to save the score board once: drawResult saves on its first frame with the flag set,
	 * drawLevelComplete on its second.
	 */
	boolean winFlash;

	boolean winFlashDone;

	/**
	 * Horizontal draw offset for boss state 24, taken in spawnEnemy from the width of the shot
	 * rectangle: the full width on small screens, half of it otherwise.
	 */
	int bulletOffsetX;

	public final byte initialHealth;

	GameImage resultImage;

	GameImage introImage;

	GameImage winImage;

	GameImage loseImage;

	/**
	 * Once progress comes within this many pixels of the screen width, drawProgress starts the
	 * blink counter.
	 */
	public int textWidth;

	/**
	 * Heights of the top and bottom curtains grown by drawCurtains. They are reset to 0 by the
	 * result states, by leaving through menu page 3 and by test key 17.
	 */
	int count;

	int curtainCount2;

	public short scoreBase;

	GameContext context;

	/**
	 * Tip flags: each is 0 before its tip is shown, 1 while gameState 5 shows it and 2 after it is
	 * dismissed. R and V guard tip 83 after the level banner (mode 0 and mode 1), O and S the
	 * pickup kind 0 tip, P and T kind 1, and Q and U kind 2. Only the constructor sets them to 0,
	 * so each tip appears at most once per screen object.
	 */
	int stageFlagO;

	int stageFlagP;

	int stageFlagQ;

	int stageFlagR;

	int stageFlagS;

	int stageFlagT;

	int stageFlagU;

	int stageFlagV;

	GameView app;

	public boolean readyFlag;

	/**
	 * Animation sets. For enemies, maps is indexed by the enemy's state and gives frameCount,
	 * width and height; for pickups it is indexed by state for timing and by kind for drawing.
	 */
	TileMap enemyAnims;

	TileMap pickupAnims;

	ConnectingIndicator connectingIndicator;

	/**
	 * Screen row used as the floor of the play area. It bounds downward player movement, enemy and
	 * pickup spawn rows and boss tracking, and it places the progress bar.
	 */
	int groundY;

	/**
	 * True for screens up to 480 pixels wide; it selects smaller resources, offsets and boss
	 * frames throughout.
	 */
	public boolean isSmallScreen;

	/**
	 * On levels divisible by 4, a shot that hits is removed only once it is within this many
	 * pixels of the right edge: 150 on small screens, 250 otherwise.
	 */
	private int bulletRange;

	public GameplayScreen() {
		this.initialHealth = 15;
		this.resultImage = null;
		this.introImage = null;
		this.winImage = null;
		this.loseImage = null;
		this.textWidth = 40;
		this.count = 0;
		this.curtainCount2 = 0;
		this.scoreBase = GameContext.screenHeight;
		// Shared game context, cast from the screen's shared data; the menu, score board, soft
		// keys and level score all go through it.
		this.context = (GameContext) this.getSharedData();
		this.frameSettings.repeating = true;
		GameplayScreen.enemySpeedMin = 10;
		GameplayScreen.speedCap = 15;
		this.stageFlagO = 0;
		this.stageFlagP = 0;
		this.stageFlagQ = 0;
		this.stageFlagR = 0;
		this.stageFlagS = 0;
		this.stageFlagT = 0;
		this.stageFlagU = 0;
		this.stageFlagV = 0;
		this.app = GameView.instance;
		// Each new screen object starts at level 1; after that, the level changes only through
		// checkLevelComplete and the reset on the win screen in onButton.
		GameContext.level = 1;
		// powerMode still holds its default false here, so this sets shotCount to 1; drawScene
		// makes the same choice on every frame.
		if (this.powerMode) {
			Layout.shotCount = 3;
		} else {
			Layout.shotCount = 1;
		}
		this.readyFlag = true;
		this.enemyAnims = null;
		this.pickupAnims = null;
		this.connectingIndicator = new ConnectingIndicator(this.context);
		this.groundY = 300;
		// Screens up to 480 pixels wide get the smaller sprite offsets, shot speeds and bullet
		// size.
		if (GameContext.screenWidth <= 480) {
			this.isSmallScreen = true;
		} else {
			this.isSmallScreen = false;
		}
		if (this.isSmallScreen) {
			Layout.playerOffsetX = 17;
			Layout.playerOffsetY = 98;
			Layout.bossShotBoxLevel12 = 62;
			Layout.shotSpeed = 20;
			Layout.bossBoxLevel4 = 27;
			Layout.bossBoxLevel8 = 50;
			Layout.bossBoxLevel12 = 27;
			GameplayScreen.bulletHeight = 8;
			GameplayScreen.bulletWidth = 9;
			this.bulletRange = 150;
			Layout.bossAimOffsetLevel8 = 102;
			Layout.bossAimOffset = 20;
		} else {
			Layout.playerOffsetX = 98;
			Layout.playerOffsetY = 135;
			Layout.bossShotBoxLevel12 = 84;
			Layout.shotSpeed = 40;
			Layout.bossBoxLevel4 = 42;
			Layout.bossBoxLevel8 = 62;
			Layout.bossBoxLevel12 = 83;
			GameplayScreen.bulletHeight = 17;
			GameplayScreen.bulletWidth = 16;
			this.bulletRange = 250;
			Layout.bossAimOffsetLevel8 = 300;
			Layout.bossAimOffset = 50;
		}
	}

	public static void drawButtons(final CanvasGraphics graphics) {
		// The layout is recomputed on every call from the current sprite sizes, the logo width and
		// Layout.playerTop, so sprites and logoImage must already be loaded, which loadLevel and
		// loadResources do.
		layoutHud();
		GameplayScreen.sprites[2].draw(graphics, GameplayScreen.spriteX[0], GameplayScreen.spriteY[0],
				0);
		GameplayScreen.sprites[4].draw(graphics, GameplayScreen.spriteX[1], GameplayScreen.spriteY[1],
				0);
		// Button 4's highlight is drawn after sprite 0 so that it appears on top. The other
		// buttons' highlights are drawn beneath it.
		if (GameView.selectionMade && GameplayScreen.pressedButton != 4) {
			GameplayScreen.sprites[highlightSprite].draw(graphics, GameplayScreen.spriteX[pressedButton],
					GameplayScreen.spriteY[pressedButton], 0);
		}
		GameplayScreen.sprites[0].draw(graphics, GameplayScreen.spriteX[4], GameplayScreen.spriteY[4],
				0);
		if (GameView.selectionMade && GameplayScreen.pressedButton == 4) {
			GameplayScreen.sprites[highlightSprite].draw(graphics, GameplayScreen.spriteX[pressedButton],
					GameplayScreen.spriteY[pressedButton], 0);
		}
	}

	/**
	 * Buttons 0, 2 and 3 share highlight sprite 3, button 1 uses sprite 5 and button 4 uses
	 * sprite 1. Other values leave highlightSprite unchanged.
	 */
	public static void setPressedButton(final int button) {
		// Stored as given, even outside 0 to 4; drawButtons uses it as an index into spriteX and
		// spriteY, which have 8 entries.
		GameplayScreen.pressedButton = button;
		switch (button) {
		case 0: {
			GameplayScreen.highlightSprite = 3;
			break;
		}
		case 1: {
			GameplayScreen.highlightSprite = 5;
			break;
		}
		case 2: {
			GameplayScreen.highlightSprite = 3;
			break;
		}
		case 3: {
			GameplayScreen.highlightSprite = 3;
			break;
		}
		case 4: {
			GameplayScreen.highlightSprite = 1;
			break;
		}
		}
	}

	public static void layoutHud() {
		GameplayScreen.hudTopHeight = GameplayScreen.sprites[2].getHeight(2);
		GameplayScreen.hudTopWidth = GameplayScreen.sprites[2].getWidth(2);
		GameplayScreen.hudBottomHeight = GameplayScreen.sprites[3].getHeight(3);
		GameplayScreen.hudBottomWidth = GameplayScreen.sprites[3].getWidth(3);
		GameplayScreen.hudGapX = (GameplayScreen.sprites[3].width - GameplayScreen.sprites[2].width) / 2;
		GameplayScreen.hudGapY = (GameplayScreen.sprites[3].height - GameplayScreen.sprites[2].height) / 2;
		GameplayScreen.hudLeftHeight = GameplayScreen.sprites[0].getHeight(0);
		GameplayScreen.hudLeftWidth = GameplayScreen.sprites[0].getWidth(0);
		// Both right-hand items are placed in multiples of the logo width from the right edge:
		// with a 360-pixel screen and a 30-pixel logo, item 4 sits at x 270 and item 6 at x 300.
		GameplayScreen.spriteX[4] = GameContext.screenWidth - GameplayScreen.logoImage.getWidth() * 3;
		// Item 4 sits above the bottom edge by sprite 2's height, the 30-pixel margin and 15 more,
		// e.g. 320 - 40 - 30 - 15 = 235.
		GameplayScreen.spriteY[4] = GameContext.screenHeight - GameplayScreen.hudTopHeight
				- GameplayScreen.hudMarginY - 15;
		GameplayScreen.spriteX[5] = 0;
		GameplayScreen.spriteY[5] = 50;
		GameplayScreen.spriteX[0] = 20;
		// Item 0 sits halfway down to the player's top limit, plus 10; for example, playerTop 100
		// gives y 60. movePlayer subtracts this y from the downward range, so moving it changes
		// how low the player can go.
		GameplayScreen.spriteY[0] = (Layout.playerTop >> 1) + 10;
		GameplayScreen.spriteX[1] = 20;
		// Item 1 is pinned 10 pixels above the bottom edge, using the height of sprite 0.
		GameplayScreen.spriteY[1] = GameContext.screenHeight - GameplayScreen.hudLeftHeight
				- 10;
		GameplayScreen.spriteX[6] = GameContext.screenWidth - GameplayScreen.logoImage.getWidth() * 2;
		GameplayScreen.spriteY[6] = 12;
		GameplayScreen.spriteX[7] = GameContext.screenWidth >> 1;
		GameplayScreen.spriteY[7] = 0;
	}

	public static void drawBackdrop(final CanvasGraphics graphics) {
		// Images are fetched lazily, so this still works after releaseBackdrop has nulled them,
		// for example on screens reached after releaseAll.
		if (GameplayScreen.backdropImage == null) {
			GameplayScreen.backdropImage = Resources.getImage(4096);
		}
		if (GameplayScreen.overlayImage == null) {
			GameplayScreen.overlayImage = Resources.getImage(37889);
		}
		// The backdrop is drawn at the screen midpoint; the overlay goes on top only in gameState
		// 2, the menu state.
		graphics.drawImage(GameplayScreen.backdropImage, GameContext.screenWidth >> 1,
				GameContext.screenHeight >> 1, 3);
		if (GameContext.gameState == 2) {
			graphics.drawImage(GameplayScreen.overlayImage, 0, 0, 20);
		}
	}

	public static int randomRange(final int min, final int max) {
		// Math.abs is taken after the modulo, so the result lies in [min, max] inclusive. For
		// example, randomRange(7, 10) gives |r % 4| + 7, which is one of 7..10. When min equals
		// max it always returns min, and also when max is min - 1.
		return max + 1 == min ? min : Math.abs(GameplayScreen.rng.nextInt() % (max + 1 - min)) + min;
	}

	/**
	 * Runs from drawPlayer each frame. The test reduces to power mode being on and shot i being
	 * active, so the timer climbs once per active shot per frame: with all three shots flying, 100
	 * is reached after 34 frames.
	 */
	void updatePowerMode(final CanvasGraphics graphics) {
		for (int i = 0; i < Layout.shotCount; ++i) {
			if ((!this.player.shots[i].active || this.powerMode) && this.powerMode
					&& this.player.shots[i].active) {
				++this.powerModeTimer;
				if (this.powerModeTimer >= 100) {
					this.powerMode = false;
					this.powerModeTimer = 0;
				}
			}
		}
	}

	/**
	 * Grows a black bar down from the top by 3 pixels per call until it reaches a quarter of the
	 * screen height, and one up from the bottom by 5 pixels until it reaches half the height minus
	 * 15. On a 320-pixel screen the top bar stops at 81, because 78 is still below 80, and the
	 * bottom bar stops at 145. drawLevelBanner and onButton wait for count to reach curtainTop.
	 */
	public void drawCurtains(final CanvasGraphics graphics) {
		this.curtainTop = GameContext.screenHeight >> 2;
		this.curtainBottom = GameContext.screenHeight >> 1;
		graphics.setColor(0);
		if (this.count < this.curtainTop) {
			this.count += 3;
		}
		graphics.fillRect(0, 0, GameContext.screenWidth, this.count);
		if (this.curtainCount2 < this.curtainBottom - 15) {
			this.curtainCount2 += 5;
		}
		graphics.fillRect(0, GameContext.screenHeight - this.curtainCount2,
				GameContext.screenWidth, GameContext.screenHeight + this.curtainCount2);
	}

	/**
	 * Boss levels 4 and 8 close the curtains first (outside mode 1) and show their story text only
	 * once the top curtain is complete; other levels show a one-line "Level : n" panel at once.
	 */
	public void drawLevelBanner(final CanvasGraphics graphics) {
		if ((GameContext.level == 4 || GameContext.level == 8)
				&& GameContext.gameMode != 1) {
			this.drawCurtains(graphics);
		}
		if (GameContext.level != 4 && GameContext.level != 8) {
			final int d = this.app.textRenderer.charHeight('R');
			GameplayScreen.panelWidth = GameContext.screenWidth;
			// The shift binds after the subtraction, so this is (screenHeight - tileSize) / 2.
			GameplayScreen.panelY = GameContext.screenHeight - GameContext.tileSize >> 1;
			this.app.textRenderer.setGlyphs(GameView.hudSprites);
			// The panel is twice the height of an 'R' glyph and starts one glyph height above the
			// middle, so the text drawn 4 pixels below the middle falls inside it.
			this.drawPanel(graphics, GameplayScreen.panelX, (GameContext.screenHeight >> 1) - d,
					GameplayScreen.panelWidth, d << 1);
			this.app.textRenderer.drawString(graphics,
					"Level : " + (int) GameContext.level, GameContext.screenWidth >> 1,
					(GameContext.screenHeight >> 1) + 4, 65);
			this.context.drawSoftKeys(42, -1, graphics, false);
		} else if (this.count >= this.curtainTop) {
			if (GameContext.level == 4) {
				this.textId = 78;
			} else if (GameContext.level == 8) {
				this.textId = 79;
			}
			final int y = (GameContext.screenHeight >> 1) + (GameContext.tileSize << 1);
			// Visible lines: the message area minus two arrow heights, divided by the line height,
			// plus 2; e.g. (120 - 2 * 10) / 20 + 2 = 7.
			final int lines = 2 + (Layout.messageHeight - (GameContext.arrowsImage.getHeight() << 1))
					/ GameContext.tileSize;
			this.app.scrollingText.setTextById(this.textId, lines);
			this.app.scrollingText.draw(graphics, y, true);
			graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
			this.context.drawSoftKeys(42, -1, graphics, false);
		}
	}

	/**
	 * Every state other than 16 goes through drawState, which also runs the game update. In state
	 * 16 the loading bar advances one step per frame and the level is built at step 10, part way
	 * through the bar, so the rest of the bar is drawn after the load.
	 */
	@Override
	public void draw(final CanvasGraphics graphics) {
		if (GameContext.gameState != 16) {
			GameContext.profile.update();
			this.drawState(graphics);
		} else {
			this.drawLoading(graphics);
			// drawLoading has already advanced loadProgress, so this is true on exactly one frame
			// of each load: the one on which the count goes from 9 to 10.
			if (GameContext.loadProgress == 10) {
				this.loadLevel();
			}
		}
	}

	/**
	 * Fills the rectangle, then draws two outlines in a second colour, inset by 2 and 3 pixels,
	 * giving a double border; width and height must be above 6 for the inner outline to have a
	 * positive size.
	 */
	void drawPanel(final CanvasGraphics graphics, final int x, final int y, final int width,
			final int height) {
		graphics.setColor(2099026);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(2753026);
		graphics.drawRect(x + 2, y + 2, width - 2 * 2, height - 2 * 2);
		graphics.setColor(2753026);
		graphics.drawRect(x + 2 + 1, y + 2 + 1, width - 2 * 2 - 2, height - 2 * 2 - 2);
	}

	/**
	 * Regular levels draw each living enemy at its bounds. On boss levels, the hit states 10, 18
	 * and 24 are drawn at offsets from the boss position, and the boss health bar is drawn unless
	 * gameState is 6. Enemy shots are drawn on every pass of the loop.
	 */
	void drawEnemies(final CanvasGraphics canvasGraphics, final boolean b) {
		for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
			if (GameContext.level != 12 && GameContext.level != 4
					&& GameContext.level != 8 || GameContext.gameMode == 1) {
				if (this.enemies[i].alive) {
					this.enemyAnims.drawMap(canvasGraphics, GameContext.tileDrawer, false,
							this.enemies[i].state, this.enemies[i].frame, this.enemies[i].bounds.x,
							this.enemies[i].bounds.y, 1);
				}
				this.drawEnemyShots(canvasGraphics);
			} else {
				if (this.enemies[i].alive) {
					if (this.enemies[i].state == 10 || this.enemies[i].state == 18
							|| this.enemies[i].state == 24 || this.enemies[i].state == 16
							|| this.enemies[i].state == 7 || this.enemies[i].state == 20) {
						if (this.enemies[i].state == 10) {
							// State 10 is drawn to the right of the boss by the width of its
							// contact box.
							this.enemyAnims.drawMap(canvasGraphics, GameContext.tileDrawer, false,
									this.enemies[i].state, this.enemies[i].frame,
									this.enemies[i].contactBox.width + this.enemies[i].bounds.x,
									this.enemies[i].bounds.y, 1);
						} else if (this.enemies[i].state == 18) {
							// State 18 is drawn left of the contact box's far end by 64 pixels on
							// small screens and by 220 otherwise.
							if (this.isSmallScreen) {
								this.enemyAnims.drawMap(canvasGraphics, GameContext.tileDrawer, false,
										this.enemies[i].state, this.enemies[i].frame,
										this.enemies[i].bounds.x + this.enemies[i].contactBox.width - 64,
										this.enemies[i].bounds.y, 1);
							} else {
								this.enemyAnims.drawMap(canvasGraphics, GameContext.tileDrawer, false,
										this.enemies[i].state, this.enemies[i].frame,
										this.enemies[i].bounds.x + this.enemies[i].contactBox.width - 220,
										this.enemies[i].bounds.y, 1);
							}
						} else if (this.enemies[i].state == 24) {
							// State 24 starts at the right end of the contact box plus
							// bulletOffsetX, which spawnEnemy derived from the shot rectangle.
							this.enemyAnims.drawMap(canvasGraphics, GameContext.tileDrawer, false,
									this.enemies[i].state, this.enemies[i].frame,
									this.bulletOffsetX + (this.enemies[i].contactBox.x
											+ this.enemies[i].contactBox.width),
									this.enemies[i].bounds.y, 1);
						} else {
							// The death states 7, 16 and 20 are drawn where the boss stands.
							this.enemyAnims.drawMap(canvasGraphics, GameContext.tileDrawer, false,
									this.enemies[i].state, this.enemies[i].frame, this.enemies[i].bounds.x,
									this.enemies[i].bounds.y, 1);
						}
					} else {
						this.enemyAnims.drawMap(canvasGraphics, GameContext.tileDrawer, false,
								this.enemies[i].state, this.enemies[i].frame, this.enemies[i].bounds.x,
								this.enemies[i].bounds.y, 1);
					}
				}
				this.drawEnemyShots(canvasGraphics);
				if (GameContext.gameState != 6) {
					this.drawBossHealth(this.enemies[i], canvasGraphics);
				}
			}
		}
	}

	/**
	 * Draws a 45 by 17 bar 2 pixels from the right edge, its top 17 pixels above y: an outer box,
	 * an inner box 1 pixel in and a fill 2 pixels in. The fill is health * 41 / 50, so a fresh
	 * boss at 50 health fills 41 pixels and one at 25 fills 20.
	 */
	void drawBossHealth(final Enemy boss, final CanvasGraphics canvasGraphics) {
		final Box box = new Box();
		int y;
		if (GameContext.level != 8) {
			y = boss.bounds.y;
		} else if (this.isSmallScreen) {
			y = boss.bounds.y;
		} else {
			// On level 8 with a large screen, the bar is lowered by half the boss height minus 27.
			y = boss.bounds.y + (boss.bounds.height >> 1) - 17 - 10;
		}
		box.setBounds(GameContext.screenWidth - 2 - 45, y - 17, 45, 17);
		box.fillBox(canvasGraphics, box, 16777215);
		box.setBounds(GameContext.screenWidth - 2 - 45 + 1, y - 17 + 1, 45 - 2, 17 - 2);
		box.fillBox(canvasGraphics, box, 0);
		final int innerWidth = 45 - 4;
		final int fill = boss.health * innerWidth / 50;
		box.setBounds(GameContext.screenWidth - 2 - 45 + 2, y - 17 + 2, fill, 17 - 4);
		box.fillBox(canvasGraphics, box, 3394610);
	}

	@Override
	public void onFocusChanged(final boolean b) {
	}

	/**
	 * Overlap test on x, y, width and height. The horizontal test is strict, but the vertical one
	 * counts touching edges: a box at y 0 with height 10 meets a box at y 10, while two boxes that
	 * only touch side by side do not meet.
	 */
	boolean intersects(final Box box, final Box box2) {
		return box.x + box.width > box2.x && box.x < box2.x + box2.width
				&& box.y + box.height >= box2.y && box.y < box2.y + box2.height;
	}

	/**
	 * Acts on the confirm keys while the pause menu is open (gameState 2). The chosen row of the
	 * current page is first copied from GameView.selectedItem, so the item tested below is the one
	 * last highlighted.
	 */
	public void handleMenuSelect(final int keyCode) {
		GameplayScreen.menu.rows[GameplayScreen.menuIndex].selected = GameView.selectedItem;
		boolean started = false;
		switch (GameplayScreen.menuIndex) {
		case 0:
			// Items with textId -1 or -2 do nothing here. Text 10 turns sound off and 11 turns it
			// on; each sets GameContext.soundTextId to the other id, so page 0 shows the opposite
			// label next time. Text 23 resets the profile and resumes play.
			if (GameplayScreen.menu.items[GameplayScreen.menu.rows[GameplayScreen.menuIndex].selected].textId != -1
					&& GameplayScreen.menu.items[GameplayScreen.menu.rows[GameplayScreen.menuIndex].selected].textId != -2) {
				switch (GameplayScreen.menu.items[GameplayScreen.menu.rows[GameplayScreen.menuIndex].selected].textId) {
				case 10: {
					GameContext.soundTextId = 11;
					GameView.soundEnabled = false;
					this.app.stopSounds();
					break;
				}
				case 11: {
					GameContext.soundTextId = 10;
					GameView.soundEnabled = true;
					this.app.stopSounds();
					this.app.playSound((byte) 4);
					break;
				}
				case 23: {
					GameContext.profile.reset();
					GameContext.gameState = 4;
					GameContext.leftOption = -1;
					GameContext.rightOption = -1;
					// started skips the page change below, so resuming play does not also rebuild
					// a menu page.
					started = true;
					break;
				}
				}
			}
			break;
		case 1:
			// Keys 8 and 21 are ignored on pages 1 and 3; only confirm key 27 acts, and the return
			// skips the page change.
			if (keyCode != 8 && keyCode != 21) {
				// Page 1 sends the game back to gameState 16, where drawLoading rebuilds the
				// level, and sets menuIndex to 0 before the page check below.
				GameContext.gameState = 16;
				GameplayScreen.menuIndex = 0;
				break;
			}
			return;
		case 3:
			if (keyCode != 8 && keyCode != 21) {
				// Page 3 leaves the game: the curtains are reset, every level resource is freed,
				// and screen 1 is requested with the menu at its first entry.
				this.count = 0;
				this.curtainCount2 = 0;
				this.releaseAll();
				MenuCanvas.screenState = 0;
				GameContext.menuSelection = 0;
				this.setRequest(1, true);
				break;
			}
			return;
		}
		// Moves to the page the menu links to from the current one when there is such a link; the
		// page's rows are reset only if it is a different page.
		if (!started && GameplayScreen.menu.hasSubValue(GameplayScreen.menuIndex)) {
			final int next = GameplayScreen.menu.getValue(GameplayScreen.menuIndex);
			this.showMenu(next, next != GameplayScreen.menuIndex);
		}
	}

	/**
	 * Frees the enemy animations, the enemies and the player, clearing each TileMap before
	 * dropping it; afterwards enemies, player and enemyAnims stay null until createActors runs
	 * again.
	 */
	void releaseActors() {
		if (this.enemyAnims != null) {
			this.enemyAnims.clear();
			this.enemyAnims = null;
		}
		if (this.enemies != null) {
			for (int i = 0; i < this.enemies.length; ++i) {
				this.enemies[i].release();
			}
			this.enemies = null;
		}
		if (this.player != null) {
			this.player.anims.clear();
			this.player.anims = null;
			this.player.release();
			this.player = null;
		}
	}

	/**
	 * Drops level images, actors, pickups and backdrop, in that order. The static sprites,
	 * dimmedSprites and logoImage stay loaded.
	 */
	void releaseAll() {
		this.releaseImages();
		this.releaseLevel();
		this.clearResult();
		this.releaseBackdrop();
	}

	/**
	 * Drops per-level objects but keeps the layer images; it runs before the result screens, where
	 * drawResult still draws the layers.
	 */
	public void releaseLevel() {
		for (int i = 0; i < this.effectCount; ++i) {
			if (this.effects[i] != null) {
				this.effects[i] = null;
			}
		}
		this.releasePickupAnims();
		this.releaseActors();
		if (this.bulletImage != null) {
			this.bulletImage = null;
		}
		if (this.enemies != null) {
			for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
				this.enemies[i] = null;
			}
		}
		if (this.enemyBullets != null) {
			for (int i = 0; i < 1; ++i) {
				this.enemyBullets[i] = null;
			}
		}
	}

	/**
	 * Called each frame by the result and level-complete states and by state 21.
	 */
	public void updateInputLock() {
		if (this.inputLocked) {
			++this.inputLockFrames;
			if (this.inputLockFrames > 20) {
				this.inputLocked = false;
				this.inputLockFrames = 0;
			}
		}
	}

	/**
	 * Chooses where play resumes once the loading bar is full: mode 0 shows the level intro (state
	 * 8) with its text, mode 1 starts play at once, and other modes go to the banner state 6. When
	 * menuIndex is 1 at this point, play starts at once whatever the mode.
	 */
	public void onLoadingDone() {
		if (GameContext.gameMode == 0) {
			GameContext.gameState = 8;
			this.updateLevelText();
			this.app.scrollingText.setTextById(this.textId, 10);
		} else if (GameContext.gameMode == 1) {
			GameContext.gameState = 4;
			GameContext.leftOption = -1;
			GameContext.rightOption = -1;
		} else {
			GameContext.gameState = 6;
		}
		if (GameplayScreen.menuIndex == 1) {
			GameContext.gameState = 4;
			GameContext.leftOption = -1;
			GameContext.rightOption = -1;
		}
	}

	/**
	 * Builds a level from scratch. Everything is freed first, so it can run again for retries
	 * (onButton states 11 and 12) or from the loading bar while a previous level is still held.
	 * The shared sprites are loaded only the first time.
	 */
	public void loadLevel() {
		this.releaseAll();
		GameContext.profile.reset();
		if (GameplayScreen.sprites == null) {
			GameplayScreen.sprites = Resources.loadSprites(10240);
			GameplayScreen.dimmedSprites = new Sprite[GameplayScreen.sprites.length];
			for (int i = 0; i < GameplayScreen.sprites.length; ++i) {
				GameplayScreen.dimmedSprites[i] = GameplayScreen.sprites[i].copyWithOpacity(160);
			}
		}
		this.initLevel();
	}

	/**
	 * Called from initLevel; it must run before the player, layers and enemies are used there,
	 * because it creates them and loads their images. It leaves the power bar full and ready.
	 */
	public void loadResources() {
		this.readyFlag = true;
		this.releaseImages();
		this.releaseResultImages();
		this.createActors();
		this.loadLevelImages();
		this.loadBackdrop();
		if (GameplayScreen.logoImage == null) {
			GameplayScreen.logoImage = Resources.getImage(6146);
		}
		this.barFill = GameplayScreen.maxBarFill;
	}

	/**
	 * Creates the player, the enemy slots, one enemy bullet object and the pickups, and loads
	 * their animation sets, choosing smaller resources on small screens.
	 */
	void createActors() {
		this.player = new PlayerActor();
		this.player.anims = new TileMap();
		if (this.bulletImage == null) {
			if (this.isSmallScreen) {
				this.bulletImage = Resources.getImage(17409);
			} else {
				this.bulletImage = Resources.getImage(18432);
			}
		}
		// The player animations are loaded only for difficulty 0 or 1; in mode 0, initLevel sets
		// one of these before calling this.
		if (GameContext.difficulty == 0 || GameContext.difficulty == 1) {
			if (this.isSmallScreen) {
				final int[] array = { 40961 };
				this.player.anims.loadSprites(array);
				this.player.anims.load(40960);
			} else {
				final int[] array2 = { 13312 };
				this.player.anims.loadSprites(array2);
				this.player.anims.load(16384);
			}
		}
		// This starting x is replaced in initLevel by the hit rectangle read from the animation.
		if (this.isSmallScreen) {
			this.player.bounds.x = 10;
		} else {
			this.player.bounds.x = -100;
		}
		this.player.bounds.y = Layout.playerTop;
		// Boss levels outside mode 1 get a single slot, the other levels above 8 outside mode 1
		// get 7, and every other case gets 5.
		if (GameContext.level != 12 && GameContext.level != 4
				&& GameContext.level != 8 || GameContext.gameMode == 1) {
			if (GameContext.level > 8 && GameContext.gameMode != 1) {
				GameplayScreen.enemyCount = 7;
			} else {
				GameplayScreen.enemyCount = 5;
			}
		} else {
			GameplayScreen.enemyCount = 1;
		}
		this.enemies = new Enemy[GameplayScreen.enemyCount];
		for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
			this.enemies[i] = new Enemy();
		}
		this.enemyBullets = new DefaultTemplate[1];
		for (int j = 0; j < 1; ++j) {
			this.enemyBullets[j] = new DefaultTemplate();
		}
		// Enemy animations are kept if already present; each loadLevel nulls them through
		// releaseActors before this runs, so they are reloaded for each level.
		if (this.enemyAnims == null) {
			if (this.isSmallScreen) {
				this.enemyAnims = new TileMap();
				final int[] array = { 41985 };
				this.enemyAnims.loadSprites(array);
				this.enemyAnims.load(41984);
			} else {
				this.enemyAnims = new TileMap();
				final int[] array = { 14337 };
				this.enemyAnims.loadSprites(array);
				this.enemyAnims.load(14336);
			}
		}
		this.createPickups();
	}

	void createPickups() {
		this.pickups = new DefaultTemplate[3];
		for (int i = 0; i < 3; ++i) {
			this.pickups[i] = new DefaultTemplate();
		}
		// Pickup animations are indexed by state: 0 to 2 for the three kinds as they float in, and
		// 3 for the collect effect.
		this.pickupAnims = new TileMap();
		final int[] array = { 15361 };
		this.pickupAnims.loadSprites(array);
		this.pickupAnims.load(15360);
	}

	/**
	 * One simulation step, run by drawState. Apart from resetting difficulty it does nothing
	 * unless gameState is 4, so the tip, banner and intro states that call it leave the scene
	 * frozen.
	 */
	void updateGame() {
		// difficulty is forced to 0 on every step, so during play difficulty * 3 + 4 and
		// difficulty * 3 + 5 give states 4 and 5, and drawPickupEffect uses its 35-pixel offset.
		GameContext.difficulty = 0;
		if (GameContext.gameState == 4) {
			++this.elapsedFrames;
			this.spawnEnemies();
			if (GameContext.level != 12 || GameContext.level != 4
					|| GameContext.level != 8 || GameContext.gameMode == 1) {
				this.spawnPickups();
			}
			// The player animation and its shot still run once the stage is done; the enemy and
			// collision steps below do not.
			this.updatePlayer();
			this.updatePlayerShot();
			if (!this.stageDone) {
				this.updateEnemies();
				this.moveEnemyShots();
				// Body contact is skipped while the player is dying (state 9).
				if (this.player.state != 9) {
					this.checkEnemyCollisions();
				}
				this.checkPlayerAttacks();
				this.checkEnemyShotCollisions();
				this.updateProgress();
				this.checkLevelComplete();
				this.updatePickups();
				this.checkPickupCollisions();
			}
			// Movement runs after the collision checks, so each hit is judged on the position from
			// the previous frame.
			if (GameplayScreen.moveUp || GameplayScreen.moveDown || GameplayScreen.moveLeft
					|| GameplayScreen.moveRight) {
				this.movePlayer();
			}
			this.scrollLayers();
			// Health reaching 0 by any route puts the player in state 9, where updatePlayer raises
			// the death event on the next step.
			if (this.player.health <= 0) {
				this.player.state = 9;
				this.inputLocked = true;
			}
		}
	}

	/**
	 * Moves both near slots 5 pixels left each frame. When a slot has moved fully past the left
	 * edge, it is placed right behind the other slot, so two images of equal width scroll as an
	 * endless strip.
	 */
	void scrollLayers() {
		for (int i = 0; i < 2; ++i) {
			this.nearLayers[i].xPos = this.nearLayers[i].xPos - 5;
			if (this.nearLayers[i].xPos + this.nearLayers[i].image.getWidth() < 0) {
				if (i == 0) {
					this.nearLayers[i].image = this.nearImages[i];
					// Slot 0 is moved before slot 1 in the same pass, so 5 is subtracted to allow
					// for slot 1's step still to come: with width 300 and slot 1 at 100, slot 0
					// goes to 395 and slot 1 then moves to 95, leaving them exactly 300 apart.
					// Slot 1 is placed after slot 0 has already moved, so it needs no such
					// correction.
					this.nearLayers[i].xPos = this.nearLayers[(i + 1) % 2].xPos
							+ this.nearLayers[i].image.getWidth() - (i + 1) % 2 * 5;
					this.nearLayers[i].yPos = GameContext.screenHeight
							- this.nearLayers[i].image.getHeight();
				} else {
					this.nearLayers[i].image = this.nearImages[i];
					this.nearLayers[i].xPos = this.nearLayers[(i + 1) % 2].xPos
							+ this.nearLayers[i].image.getWidth() - (i + 1) % 2 * 5;
					this.nearLayers[i].yPos = GameContext.screenHeight
							- this.nearLayers[i].image.getHeight();
				}
			}
		}
	}

	/**
	 * Applies one direction per frame, in the order up, left, right, down, so diagonal input is
	 * not combined. Each step moves scrollSpeed pixels and the clamp is applied on the next frame,
	 * so the player can pass a limit by up to scrollSpeed - 1 pixels for one frame.
	 */
	void movePlayer() {
		final int x = this.player.bounds.x;
		final int y = this.player.bounds.y;
		if (GameplayScreen.moveUp) {
			if (this.player.bounds.y > Layout.playerTop) {
				this.player.bounds.y -= GameplayScreen.scrollSpeed;
			} else {
				this.player.bounds.y = Layout.playerTop;
			}
		} else if (GameplayScreen.moveLeft) {
			if (this.player.bounds.x > 0) {
				this.player.bounds.x -= GameplayScreen.scrollSpeed;
			} else {
				this.player.bounds.x = 0;
			}
		} else if (GameplayScreen.moveRight) {
			if (this.player.bounds.x < GameContext.screenWidth - this.player.bounds.width) {
				this.player.bounds.x += GameplayScreen.scrollSpeed;
			} else {
				this.player.bounds.x = GameContext.screenWidth - this.player.bounds.width;
			}
		} else if (GameplayScreen.moveDown) {
			// The lowest allowed y is groundY minus HUD item 0's y minus the player height, e.g.
			// 300 - 60 - 40 = 200.
			final int n = this.groundY - GameplayScreen.spriteY[0] - this.player.bounds.height;
			if (this.player.bounds.y < n) {
				this.player.bounds.y += GameplayScreen.scrollSpeed;
			} else {
				this.player.bounds.y = n;
			}
		}
		// Hit boxes 0-2 are moved by the same delta as bounds so that they stay
		// aligned with the sprite.
		this.player.hitBoxes[0].x += this.player.bounds.x - x;
		this.player.hitBoxes[0].y += this.player.bounds.y - y;
		this.player.hitBoxes[1].x += this.player.bounds.x - x;
		this.player.hitBoxes[1].y += this.player.bounds.y - y;
		final Box box = this.player.hitBoxes[2];
		box.x += this.player.bounds.x - x;
		final Box box2 = this.player.hitBoxes[2];
		box2.y += this.player.bounds.y - y;
	}

	/**
	 * Advances the slot 0 pickup. Kinds 0 to 2 drift left by their speed each frame, and the
	 * off-screen test runs only when their animation wraps, so a pickup may linger up to one cycle
	 * past the left edge. State 3 plays the collect effect once and then frees the slot, so
	 * spawnPickups can refill it.
	 */
	void updatePickups() {
		for (int i = 0; i < 1; ++i) {
			if (this.pickups[i].alive) {
				switch (this.pickups[i].state) {
				case 0: {
					++this.pickups[i].frame;
					this.pickups[i].bounds.x -= this.pickups[i].speed;
					if (this.pickups[i].frame == this.pickupAnims.maps[0].frameCount) {
						if (this.pickups[i].bounds.x
								+ this.pickupAnims.maps[0].width < 0) {
							this.pickups[i].alive = false;
							this.pickups[i].health = 0;
						}
						this.pickups[i].frame = 0;
						this.pickups[i].state = 0;
					}
					break;
				}
				case 1: {
					++this.pickups[i].frame;
					this.pickups[i].bounds.x -= this.pickups[i].speed;
					if (this.pickups[i].frame == this.pickupAnims.maps[1].frameCount) {
						if (this.pickups[i].bounds.x
								+ this.pickupAnims.maps[1].width < 0) {
							this.pickups[i].alive = false;
							this.pickups[i].health = 0;
						}
						this.pickups[i].frame = 0;
						this.pickups[i].state = 1;
					}
					break;
				}
				case 2: {
					++this.pickups[i].frame;
					this.pickups[i].bounds.x -= this.pickups[i].speed;
					if (this.pickups[i].frame == this.pickupAnims.maps[2].frameCount) {
						if (this.pickups[i].bounds.x
								+ this.pickupAnims.maps[2].width < 0) {
							this.pickups[i].alive = false;
							this.pickups[i].health = 0;
						}
						this.pickups[i].frame = 0;
						this.pickups[i].state = 2;
					}
					break;
				}
				case 3: {
					++this.pickups[i].frame;
					if (this.pickups[i].frame >= this.pickupAnims.maps[3].frameCount) {
						this.pickups[i].frame = 0;
						this.pickups[i].state = 0;
						this.hitFlag = false;
						this.pickups[i].alive = false;
					}
					break;
				}
				}
			}
		}
	}

	/**
	 * Maps level n to text id n + 65 for levels 1 to 12 (level 5 gives 70) and caches the text;
	 * any other level keeps the previous id.
	 */
	public void updateLevelText() {
		switch (GameContext.level) {
		case 1: {
			this.textId = 66;
			break;
		}
		case 2: {
			this.textId = 67;
			break;
		}
		case 3: {
			this.textId = 68;
			break;
		}
		case 4: {
			this.textId = 69;
			break;
		}
		case 5: {
			this.textId = 70;
			break;
		}
		case 6: {
			this.textId = 71;
			break;
		}
		case 7: {
			this.textId = 72;
			break;
		}
		case 8: {
			this.textId = 73;
			break;
		}
		case 9: {
			this.textId = 74;
			break;
		}
		case 10: {
			this.textId = 75;
			break;
		}
		case 11: {
			this.textId = 76;
			break;
		}
		case 12: {
			this.textId = 77;
			break;
		}
		}
		this.levelText = GameView.textBank.get(this.textId);
	}

	/**
	 * Draws logoImage at the given point with the fixed anchor value 20.
	 */
	public void drawIcon(final CanvasGraphics graphics, final int x, final int y,
			final int anchor) {
		graphics.drawImage(GameplayScreen.logoImage, x, y, 20);
	}

	/**
	 * drawScene calls this twice: with false before the enemies and player, for a pickup whose top
	 * is at or above the player's hit box, and with true afterwards for one below it, so lower
	 * pickups are painted over the player. The collect effect, state 3, is left to
	 * drawPickupEffect, and the animation is chosen by kind.
	 */
	void drawPickups(final CanvasGraphics canvasGraphics, final boolean b) {
		for (int i = 0; i < 1; ++i) {
			if ((b && this.pickups[i].bounds.y > this.player.hitBoxes[0].y
					|| !b && this.pickups[i].bounds.y <= this.player.hitBoxes[0].y)
					&& this.pickups[i].alive && this.pickups[i].state != 3) {
				this.pickupAnims.drawMap(canvasGraphics, GameContext.tileDrawer, false,
						this.pickups[i].kind, this.pickups[i].frame,
						this.pickups[i].bounds.x, this.pickups[i].bounds.y, 1);
			}
		}
	}

	/**
	 * With false, creates the pause menu and shows page 0. With true during play (gameState 4),
	 * opens that menu over the game: the state is 18 while page 0 is built and then 2.
	 */
	@Override
	public void loadImages(final boolean b) {
		if (!b) {
			GameplayScreen.menu = new ListMenu(this.context);
			this.context.menuOpen = true;
			GameplayScreen.menu.allocate(7, 4);
			this.showMenu(0, true);
			GameplayScreen.menuState = 0;
		} else if (GameContext.gameState == 4) {
			GameContext.gameState = 18;
			this.showMenu(0, true);
			GameContext.gameState = 2;
		}
	}

	/**
	 * Drops every level image reference, so the next loadLevelImages fetches the images for the
	 * new theme.
	 */
	void releaseImages() {
		if (this.hudImage != null) {
			this.hudImage = null;
		}
		if (this.winImage != null) {
			this.winImage = null;
		}
		if (this.loseImage != null) {
			this.loseImage = null;
		}
		if (this.farImages != null) {
			for (int i = 0; i < 1; ++i) {
				this.farImages[i] = null;
			}
		}
		if (this.farLayers != null) {
			for (int j = 0; j < 2; ++j) {
				this.farLayers[j] = null;
			}
		}
		if (this.nearImages != null) {
			for (int k = 0; k <= 2; ++k) {
				this.nearImages[k] = null;
			}
		}
		if (this.nearLayers != null) {
			for (int l = 0; l < 2; ++l) {
				this.nearLayers[l] = null;
			}
		}
		if (this.groundImage != null) {
			this.groundImage = null;
		}
		if (this.resultImage != null) {
			this.resultImage = null;
		}
		if (this.introImage != null) {
			this.introImage = null;
		}
	}

	void releasePickupAnims() {
		if (this.pickupAnims != null) {
			this.pickupAnims.clear();
			this.pickupAnims = null;
		}
	}

	// The boss moves up and down to follow the player.
	void trackPlayer() {
		// Only slot 0 is steered, which is the single boss slot on those levels, and it moves only
		// in the attack states 12, 15 and 19.
		for (int i = 0; i < 1; ++i) {
			if (this.enemies[i].state == 12 || this.enemies[i].state == 15
					|| this.enemies[i].state == 19) {
				int n;
				// n shifts the boss's reference row per level: taken from Layout on levels 4 and
				// 8, fixed at 10 on level 12.
				if (GameContext.level == 4) {
					n = Layout.bossAimOffset;
				} else if (GameContext.level == 8) {
					n = Layout.bossAimOffsetLevel8;
				} else if (GameContext.level == 12) {
					n = 10;
				} else {
					n = 0;
				}
				// The downward test uses a quarter of the combined hit box heights and the upward
				// test half of it, leaving a band where the boss holds still. With heights summing
				// to 80, the boss descends when the player's top plus 20 is greater than its y
				// plus n, climbs when the top plus 40 is at most that, and otherwise stays put.
				if (this.player.hitBoxes[0].y
						+ (this.player.hitBoxes[0].height + this.player.hitBoxes[1].height >> 2) > this.enemies[i].bounds.y
								+ n) {
					this.enemies[i].bounds.y += 3;
					// The floor is the screen height on screens 220 pixels tall or less, otherwise
					// groundY minus twice the player height. contactBox follows the boss only
					// while its bounds are above the floor, and bounds are clamped back to it.
					int n2 = GameContext.screenHeight;
					if (GameContext.screenHeight > 220) {
						n2 = this.groundY - (this.player.bounds.height << 1);
					}
					if (this.enemies[i].bounds.y < n2) {
						this.enemies[i].contactBox.y += 3;
					}
					if (this.enemies[i].bounds.y > n2) {
						this.enemies[i].bounds.y = n2;
					}
				} else if (this.player.hitBoxes[0].y
						+ (this.player.hitBoxes[0].height + this.player.hitBoxes[1].height) / 2 <= n
								+ this.enemies[i].bounds.y) {
					this.enemies[i].bounds.y -= 3;
					this.enemies[i].contactBox.y -= 3;
				}
			}
		}
	}

	void updateIdle() {
	}

	/**
	 * Called every frame of gameState 21. In mode 0 it switches to the level-complete screen (13),
	 * frees the level objects and plays sound 5; in other modes nothing changes here.
	 */
	void showLevelComplete() {
		if (GameContext.gameMode == 0) {
			GameContext.lost = false;
			GameContext.gameState = 13;
			this.releaseLevel();
			this.prepareResult();
			this.app.stopSounds();
			this.app.playSound((byte) 5);
		}
	}

	/**
	 * Mode 0 only. A scrolling level ends when progress reaches levelLength; boss levels 4 and 8
	 * end when the boss's health is gone or its death animation reaches its frame count. Each end
	 * locks input, adds a 500 bonus to levelScore and that to the total, stores the total in
	 * carriedScore for initLevel, and moves to gameState 21. Since updateGame runs only in state
	 * 4, each end is counted once.
	 */
	void checkLevelComplete() {
		if (GameContext.gameMode == 0) {
			switch (GameContext.level) {
			case 1: {
				if (this.progress >= this.levelLength) {
					this.inputLocked = true;
					GameContext.gameState = 21;
					// Advancing level here selects the next level.
					++GameContext.level;
					this.context.selectedIndex = GameContext.level;
					this.context.levelScore += 500;
					GameContext.score += this.context.levelScore;
					GameContext.carriedScore = GameContext.score;
					this.winFlash = true;
				}
				break;
			}
			case 2: {
				if (this.progress >= this.levelLength) {
					this.inputLocked = true;
					GameContext.gameState = 21;
					this.context.levelScore += 500;
					GameContext.score += this.context.levelScore;
					GameContext.carriedScore = GameContext.score;
					++GameContext.level;
					this.context.selectedIndex = GameContext.level;
					this.winFlash = true;
				}
				break;
			}
			case 3: {
				if (this.progress >= this.levelLength) {
					this.inputLocked = true;
					GameContext.gameState = 21;
					// Finishing level 3 sets difficulty 1 before level 4 loads; initLevel sets it
					// again from the level number in mode 0.
					GameContext.difficulty = 1;
					++GameContext.level;
					this.context.selectedIndex = GameContext.level;
					this.context.levelScore += 500;
					GameContext.score += this.context.levelScore;
					GameContext.carriedScore = GameContext.score;
					this.winFlash = true;
				}
				break;
			}
			case 4: {
				for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
					if (this.enemies[i].health <= 0 || this.enemies[i].state == 7
							&& this.enemies[i].frame == this.enemyAnims.maps[7].frameCount) {
						this.inputLocked = true;
						GameContext.gameState = 21;
						++GameContext.level;
						this.context.selectedIndex = GameContext.level;
						this.context.levelScore += 500;
						GameContext.score += this.context.levelScore;
						GameContext.carriedScore = GameContext.score;
						this.winFlash = true;
					}
				}
				break;
			}
			case 5: {
				if (this.progress >= this.levelLength) {
					this.inputLocked = true;
					GameContext.gameState = 21;
					++GameContext.level;
					this.context.selectedIndex = GameContext.level;
					this.context.levelScore += 500;
					GameContext.score += this.context.levelScore;
					GameContext.carriedScore = GameContext.score;
					this.winFlash = true;
				}
				break;
			}
			case 6: {
				if (this.progress >= this.levelLength) {
					this.inputLocked = true;
					GameContext.gameState = 21;
					++GameContext.level;
					this.context.selectedIndex = GameContext.level;
					this.context.levelScore += 500;
					GameContext.score += this.context.levelScore;
					GameContext.carriedScore = GameContext.score;
					this.winFlash = true;
				}
				break;
			}
			case 7: {
				if (this.progress >= this.levelLength) {
					this.inputLocked = true;
					GameContext.gameState = 21;
					++GameContext.level;
					this.context.selectedIndex = GameContext.level;
					this.context.levelScore += 500;
					GameContext.score += this.context.levelScore;
					GameContext.carriedScore = GameContext.score;
					this.winFlash = true;
				}
				break;
			}
			case 8: {
				for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
					if (this.enemies[i].health <= 0 || this.enemies[i].state == 16
							&& this.enemies[i].frame == this.enemyAnims.maps[16].frameCount) {
						this.inputLocked = true;
						GameContext.gameState = 21;
						++GameContext.level;
						this.context.selectedIndex = GameContext.level;
						this.context.levelScore += 500;
						GameContext.score += this.context.levelScore;
						GameContext.carriedScore = GameContext.score;
						this.winFlash = true;
					}
				}
				break;
			}
			case 9: {
				if (this.progress >= this.levelLength) {
					this.inputLocked = true;
					GameContext.gameState = 21;
					++GameContext.level;
					this.context.selectedIndex = GameContext.level;
					this.context.levelScore += 500;
					GameContext.score += this.context.levelScore;
					GameContext.carriedScore = GameContext.score;
					this.winFlash = true;
				}
				break;
			}
			case 10: {
				if (this.progress >= this.levelLength) {
					this.inputLocked = true;
					GameContext.gameState = 21;
					++GameContext.level;
					this.context.selectedIndex = GameContext.level;
					this.context.levelScore += 500;
					GameContext.score += this.context.levelScore;
					GameContext.carriedScore = GameContext.score;
					this.winFlash = true;
				}
				break;
			}
			case 11: {
				if (this.progress >= this.levelLength) {
					this.inputLocked = true;
					GameContext.gameState = 21;
					this.context.selectedIndex = GameContext.level;
					// Level 11 stores selectedIndex before the level is raised, unlike the other
					// levels, so it records 11 rather than 12.
					GameContext.difficulty = 0;
					this.context.levelScore += 500;
					GameContext.score += this.context.levelScore;
					GameContext.carriedScore = GameContext.score;
					++GameContext.level;
					this.winFlash = true;
				}
				break;
			}
			case 12: {
				// Level 12 checks the boss the same way but ends the game rather than the level;
				// the score is added here, and handleGameEvent does not add it again for event 10.
				for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
					if (this.enemies[i].health <= 0 || this.enemies[i].state == 20
							&& this.enemies[i].frame == this.enemyAnims.maps[20].frameCount) {
						// The last level does not go to state 21. It raises gameEvent 10, which
						// handleGameEvent turns into the win result screen.
						GameContext.gameEvent = 10;
						this.context.levelScore += 500;
						GameContext.score += this.context.levelScore;
					}
				}
				break;
			}
			}
		}
	}

	/**
	 * Progress in pixels is elapsedFrames times levelLength divided by the level's frame budget,
	 * from 1200 frames on level 1 to 3600 on level 11. With a 480-pixel bar on level 1, frame 600
	 * gives 240 and frame 1200 gives 480, which ends the level. Level 12 has no case, so its
	 * progress stays at 0.
	 */
	void updateProgress() {
		final int n = this.elapsedFrames * this.levelLength;
		switch (GameContext.level) {
		case 1: {
			this.progress = n / 1200;
			break;
		}
		case 2: {
			this.progress = n / 1500;
			break;
		}
		case 3: {
			this.progress = n / 1800;
			break;
		}
		case 4: {
			this.progress = n / 2100;
			break;
		}
		case 5: {
			this.progress = n / 2400;
			break;
		}
		case 6: {
			this.progress = n / 2600;
			break;
		}
		case 7: {
			this.progress = n / 2800;
			break;
		}
		case 8: {
			this.progress = n / 3000;
			break;
		}
		case 9: {
			this.progress = n / 3200;
			break;
		}
		case 10: {
			this.progress = n / 3400;
			break;
		}
		case 11: {
			this.progress = n / 3600;
			break;
		}
		}
	}

	/**
	 * The slot 0 pickup is collected when it overlaps the player bounds and any of the three hit
	 * boxes, unless the player is in state 0. Its state decides the effect: 0 restores health, 1
	 * turns power mode on, and 2 puts the player in state 0 and resets bulletIndex. Each then
	 * switches to the collect effect, state 3, which updatePickups ends.
	 */
	void checkPickupCollisions() {
		final Box box = new Box();
		for (int i = 0; i < 1; ++i) {
			if (this.pickups[i].alive && this.player.state != 0) {
				box.x = this.player.bounds.x;
				box.y = this.player.bounds.y;
				box.width = this.player.bounds.width;
				box.height = this.player.bounds.height;
				this.enemyBullets[i].touched = false;
				if (this.intersects(box, this.pickups[i].bounds)
						&& (this.intersects(this.player.hitBoxes[0], this.pickups[i].bounds)
								|| this.intersects(this.player.hitBoxes[1],
										this.pickups[i].bounds)
								|| this.intersects(this.player.hitBoxes[2],
										this.pickups[i].bounds))) {
					this.hitFlag = true;
					if (this.pickups[i].state == 0) {
						// Health is raised by 5 only when it is at most 30 and is then capped at
						// 30, so 27 becomes 30 and 30 stays 30.
						if (this.player.health <= 30) {
							this.player.health = this.player.health + 5;
							if (this.player.health >= 30) {
								this.player.health = 30;
							}
						}
						this.pickups[i].state = 3;
						this.pickups[i].frame = 0;
					} else if (this.pickups[i].state == 1) {
						this.pickups[i].state = 3;
						this.powerMode = true;
						this.pickups[i].frame = 0;
					} else if (this.pickups[i].state == 2) {
						this.player.state = 0;
						this.bulletIndex = 0;
						this.pickups[i].state = 3;
						this.pickups[i].frame = 0;
						this.player.frame = 0;
					}
				}
			}
		}
	}

	/**
	 * On regular levels, each active enemy shot that overlaps the player bounds and hit box 0 or 1
	 * costs 1 health and is removed; the player then turns to state 8 with sound 3, or to state 9
	 * with input locked once health is gone. A player in state 0 takes no hits. Boss levels test
	 * the boss's contactBox instead of the shot box, once per active shot slot, and deal 2 damage
	 * only while the boss is on frame 1.
	 */
	void checkEnemyShotCollisions() {
		final Box box = new Box();
		for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
			for (int j = 0; j < 4; ++j) {
				if (GameContext.level != 12 && GameContext.level != 4
						&& GameContext.level != 8 || GameContext.gameMode == 1) {
					if (this.enemies[i].shots[j].active) {
						box.x = this.player.bounds.x;
						box.y = this.player.bounds.y;
						box.width = this.player.bounds.width;
						box.height = this.player.bounds.height;
						if (this.intersects(box, this.enemies[i].shots[j].box)
								&& this.player.state != 0
								&& (this.intersects(this.player.hitBoxes[0],
										this.enemies[i].shots[j].box)
										|| this.intersects(this.player.hitBoxes[1],
												this.enemies[i].shots[j].box))) {
							if (this.player.state != 0) {
								this.player.health = this.player.health - 1;
							}
							if (this.player.health <= 0) {
								if (this.player.state != 9) {
									// The frame is reset only when entering state 9, so further
									// hits while dying leave the animation's frame as it is.
									this.player.frame = 0;
								}
								this.player.state = 9;
								this.enemies[i].shots[j].active = false;
								this.inputLocked = true;
							} else {
								this.player.frame = 0;
								this.player.state = 8;
								this.enemies[i].shots[j].active = false;
								if (GameView.soundEnabled) {
									this.app.playSound((byte) 3);
								}
							}
						}
					}
				} else if (this.enemies[i].shots[j].active) {
					box.x = this.player.bounds.x;
					box.y = this.player.bounds.y;
					box.width = this.player.bounds.width;
					box.height = this.player.bounds.height;
					if (this.intersects(box, this.enemies[i].contactBox) && this.player.state != 0
							&& this.intersects(this.player.hitBoxes[0], this.enemies[i].contactBox)) {
						if (this.player.state != 0 && this.enemies[i].frame == 1) {
							this.player.health = this.player.health - 2;
						}
						if (this.player.health <= 0) {
							if (this.player.state != 9) {
								this.player.frame = 0;
							}
							this.player.state = 9;
							this.enemies[i].shots[j].active = false;
							this.inputLocked = true;
						} else {
							this.player.frame = 0;
							this.player.state = 8;
							this.enemies[i].shots[j].active = false;
							if (GameView.soundEnabled) {
								this.app.playSound((byte) 3);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Applies the player's melee and shot damage to each living enemy. attackBlocked, set when a
	 * boss is hit, stops any further damage from this method until the player starts a new attack,
	 * which clears it.
	 */
	void checkPlayerAttacks() {
		final Box box = new Box();
		final Box box2 = new Box();
		for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
			if (this.enemies[i].alive && !this.player.attackBlocked) {
				if (GameContext.level != 12 && GameContext.level != 4
						&& GameContext.level != 8 || GameContext.gameMode != 0) {
					box2.x = this.enemies[i].bounds.x;
					box2.y = this.enemies[i].bounds.y;
					box2.width = this.enemies[i].bounds.width;
					box2.height = this.enemies[i].bounds.height;
				} else {
					box2.x = this.enemies[i].bounds.x;
					box2.y = this.enemies[i].bounds.y;
					box2.width = this.enemies[i].bounds.width;
					box2.height = this.enemies[i].bounds.height;
				}
				boolean damaged;
				switch (this.player.state) {
				case 1:
				case 3:
				case 4: {
					// The melee box starts at the right edge of hit box 0, spans the attack
					// animation's width minus the hit box width and playerOffsetX, and begins
					// playerOffsetY above the player. Its height is twice playerOffsetY plus the
					// gap from bounds to hit box, e.g. (98 + 0) * 2 = 196.
					box.x = this.player.hitBoxes[0].x + this.player.hitBoxes[0].width;
					box.width = this.player.anims.maps[this.player.state].width
							- this.player.hitBoxes[0].width - Layout.playerOffsetX;
					box.y = this.player.bounds.y - Layout.playerOffsetY;
					box.height = Layout.playerOffsetY + (this.player.hitBoxes[0].y - this.player.bounds.y)
							<< 1;
					// On a regular level a miss ends the check. A hit, or any frame on a boss
					// level where the box is not tested, costs the enemy 3 health. But damaged,
					// which triggers the reactions below, is true only on the middle frame, e.g.
					// frame 4 of an 8-frame animation.
					if (!this.intersects(box, box2) && (GameContext.level != 12
							&& GameContext.level != 4
							&& GameContext.level != 8
							|| GameContext.gameMode != 0)) {
						damaged = false;
						break;
					}
					damaged = this.player.frame == this.player.anims.maps[this.player.state].frameCount >> 1;
					this.enemies[i].health = this.enemies[i].health - 3;
					break;
				}
				case 2:
				case 5:
				case 6:
				case 7: {
					damaged = false;
					for (int j = 0; j < Layout.shotCount; ++j) {
						if (this.player.shots[j].active) {
							box.x = this.player.shots[j].box.x;
							box.y = this.player.shots[j].box.y;
							// Shot boxes are widened and heightened by 10 pixels for this test.
							box.width = this.player.shots[j].box.width + 10;
							box.height = this.player.shots[j].box.height + 10;
							if (this.intersects(box, box2)) {
								// In power mode a hit costs 2 health, the shot keeps flying, and
								// damaged stays false, so no reaction runs for that hit.
								if (this.powerMode) {
									this.enemies[i].health = this.enemies[i].health - 2;
								} else if (GameContext.level % 4 == 0) {
									if (this.player.shots[j].box.x >= GameContext.screenWidth
											- this.bulletRange) {
										this.player.shots[j].active = false;
									}
									if (!this.player.shots[j].active && !damaged) {
										this.enemies[i].health = this.enemies[i].health - 1;
										damaged = true;
									}
								} else {
									this.player.shots[j].active = false;
									this.enemies[i].health = this.enemies[i].health - 1;
									damaged = true;
								}
							}
						}
					}
					break;
				}
				default: {
					damaged = false;
					break;
				}
				}
				if (damaged) {
					// Health gone: each kind switches once to its death animation and scores 10,
					// or 20 for kinds 2 and 4. It is shifted 16 pixels left and, except for kind
					// 2, 16 pixels up. The state test prevents a second award while the death
					// animation plays.
					if (this.enemies[i].health <= 0) {
						if (this.enemies[i].kind == 0 && this.enemies[i].state != 0) {
							this.enemies[i].state = 0;
							this.enemies[i].bounds.x -= 16;
							this.enemies[i].bounds.y -= 16;
							this.context.levelScore += 10;
							this.enemies[i].frame = 0;
						} else if (this.enemies[i].kind == 1 && this.enemies[i].state != 2) {
							this.enemies[i].state = 2;
							this.enemies[i].bounds.x -= 16;
							this.enemies[i].bounds.y -= 16;
							this.context.levelScore += 10;
							this.enemies[i].frame = 0;
						} else if (this.enemies[i].kind == 2
								&& this.enemies[i].state != (byte) (GameContext.difficulty * 3 + 5)) {
							this.enemies[i].state = 5;
							this.enemies[i].bounds.x -= 16;
							this.context.levelScore += 20;
							this.enemies[i].frame = 0;
						} else if (this.enemies[i].kind == 4 && GameContext.level == 4 && this.enemies[i].state != 7) {
							this.enemies[i].state = 7;
							this.enemies[i].bounds.x -= 16;
							this.enemies[i].bounds.y -= 16;
							this.context.levelScore += 20;
							this.enemies[i].frame = 0;
						} else if (this.enemies[i].kind == 4 && GameContext.level == 8 && this.enemies[i].state != 16) {
							this.enemies[i].state = 16;
							this.enemies[i].bounds.x -= 16;
							this.enemies[i].bounds.y -= 16;
							this.context.levelScore += 20;
							this.enemies[i].frame = 0;
						} else if (this.enemies[i].kind == 4 && GameContext.level == 12 && this.enemies[i].state != 20) {
							this.enemies[i].state = 20;
							this.enemies[i].bounds.x -= 16;
							this.enemies[i].bounds.y -= 16;
							this.context.levelScore += 20;
							this.enemies[i].frame = 0;
						}
					} else if (this.enemies[i].health != 0 && this.enemies[i].kind == 2) {
						this.enemies[i].state = 4;
						this.enemies[i].frame = 0;
					} else if (this.enemies[i].health != 0 && this.enemies[i].kind == 4) {
						if (this.enemies[i].state == 12) {
							this.enemies[i].state = 10;
						} else if (this.enemies[i].state == 15) {
							this.enemies[i].state = 18;
						} else if (this.enemies[i].state == 19) {
							this.enemies[i].state = 24;
						}
						this.enemies[i].frame = 0;
						this.player.attackBlocked = true;
					}
				}
			}
		}
	}

	/**
	 * Handles body contact between the player and living enemies that have health left. On regular
	 * levels contact costs a non-boss enemy 1 health, and costs the player 1 unless the player is
	 * in state 0 or healthCheat is on; a killed enemy enters its death animation and the player
	 * turns to state 8.
	 */
	void checkEnemyCollisions() {
		final Box box = new Box();
		for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
			if (this.enemies[i].alive && this.enemies[i].health > 0) {
				box.x = this.player.bounds.x;
				box.y = this.player.bounds.y;
				box.width = this.player.bounds.width;
				box.height = this.player.bounds.height;
				if (GameContext.level != 12 && GameContext.level != 4
						&& GameContext.level != 8 || GameContext.gameMode == 1) {
					if (this.intersects(box, this.enemies[i].bounds)
							&& (this.intersects(this.player.hitBoxes[0], this.enemies[i].bounds)
									|| this.intersects(this.player.hitBoxes[1], this.enemies[i].bounds))) {
						if (this.enemies[i].kind != 4) {
							this.enemies[i].health = this.enemies[i].health - 1;
						}
						if (this.player.state != 0 && !MenuCanvas.healthCheat) {
							this.player.health = this.player.health - 1;
						}
						if (this.enemies[i].health <= 0) {
							this.player.frame = 0;
							if (this.player.state != 0) {
								this.player.state = 8;
								if (GameView.soundEnabled) {
									this.app.playSound((byte) 3);
								}
							}
							if (this.enemies[i].kind == 0) {
								this.enemies[i].state = 0;
								this.enemies[i].bounds.x -= 16;
								this.enemies[i].bounds.y -= 16;
								this.context.levelScore += 10;
							} else if (this.enemies[i].kind == 1) {
								this.enemies[i].state = 2;
								this.enemies[i].bounds.x -= 16;
								this.enemies[i].bounds.y -= 16;
								this.context.levelScore += 10;
							} else if (this.enemies[i].kind == 2) {
								this.enemies[i].state = 5;
								this.enemies[i].bounds.x -= 16;
								this.enemies[i].bounds.y -= 16;
								this.context.levelScore += 20;
							}
							this.enemies[i].frame = 0;
						}
					}
				} else if (this.intersects(box, this.enemies[i].contactBox)
						&& this.enemies[i].state != 10 && this.enemies[i].state != 18
						&& this.enemies[i].state != 24
						&& this.intersects(this.player.hitBoxes[0], this.enemies[i].contactBox)) {
					if (this.enemies[i].kind != 4) {
						this.enemies[i].health = this.enemies[i].health - 1;
					}
					if (this.player.state != 0 && !MenuCanvas.healthCheat) {
						if (this.enemies[i].frame == 2 && GameContext.level != 12) {
							this.player.health = this.player.health - 1;
							this.player.state = 8;
						} else if (!this.isSmallScreen && this.enemies[i].frame == 13
								&& GameContext.level == 12) {
							this.player.health = this.player.health - 1;
							this.player.state = 8;
						} else if (this.isSmallScreen && this.enemies[i].frame == 2
								&& GameContext.level == 12) {
							this.player.health = this.player.health - 1;
							this.player.state = 8;
						}
					}
					if (this.enemies[i].health <= 0) {
						this.player.frame = 0;
						if (this.player.state != 0) {
							this.player.state = 8;
							if (GameView.soundEnabled) {
								this.app.playSound((byte) 3);
							}
						}
						this.enemies[i].frame = 0;
					}
				}
			}
		}
	}

	/**
	 * Ages every shot slot each frame, active or not, so age is the time since the slot last
	 * fired; enemies fire again only once it exceeds 20. Active shots move left by the owner's
	 * speed plus 10, or plus 12 on boss levels, and are removed once their x plus 10 is below 0.
	 */
	void moveEnemyShots() {
		for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
			for (int j = 0; j < 4; ++j) {
				++this.enemies[i].shots[j].age;
				if (this.enemies[i].shots[j].active) {
					if (GameContext.level != 12 && GameContext.level != 4
							&& GameContext.level != 8 || GameContext.gameMode == 1) {
						this.enemies[i].shots[j].box.x -= this.enemies[i].speed + 10;
					} else {
						this.enemies[i].shots[j].box.x -= this.enemies[i].speed + 12;
					}
					if (this.enemies[i].shots[j].box.x + 5 + 5 < 0) {
						this.enemies[i].shots[j].active = false;
					}
				}
			}
		}
	}

	/**
	 * Per-enemy animation state machine. States 0 and 2 are the death animations of kinds 0 and 1,
	 * and 5 that of kind 2; each frees the slot at its end and leaves the flying state ready.
	 * States 1, 3 and 4 are the flying states of kinds 0, 1 and 2, and 3 and 4 also fire. States
	 * 7, 16 and 20 are the boss deaths, 10, 18 and 24 its hit states, and 12, 15 and 19 its
	 * attacks.
	 */
	void updateEnemies() {
		for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
			if (this.enemies[i].alive) {
				switch (this.enemies[i].state) {
				case 0: {
					++this.enemies[i].frame;
					if (this.enemies[i].frame >= this.enemyAnims.maps[this.enemies[i].state].frameCount) {
						this.enemies[i].alive = false;
						this.enemies[i].state = 1;
						this.enemies[i].frame = 0;
					}
					break;
				}
				case 1: {
					++this.enemies[i].frame;
					this.enemies[i].bounds.x -= this.enemies[i].speed;
					// Off-screen removal is checked only when the animation wraps. Health 0 also
					// stops spawnPickup from treating the enemy as an obstacle.
					if (this.enemies[i].frame == this.enemyAnims.maps[this.enemies[i].state].frameCount) {
						if (this.enemies[i].bounds.x + this.enemyAnims.maps[1].width < 0) {
							this.enemies[i].alive = false;
							this.enemies[i].health = 0;
						}
						this.enemies[i].frame = 0;
						this.enemies[i].state = 1;
					}
					break;
				}
				case 2: {
					++this.enemies[i].frame;
					if (this.enemies[i].frame >= this.enemyAnims.maps[this.enemies[i].state].frameCount) {
						this.enemies[i].alive = false;
						this.enemies[i].state = 3;
						this.enemies[i].frame = 0;
					}
					break;
				}
				case 3: {
					++this.enemies[i].frame;
					this.enemies[i].bounds.x -= this.enemies[i].speed;
					if (this.enemies[i].frame == this.enemyAnims.maps[this.enemies[i].state].frameCount) {
						if (this.enemies[i].bounds.x + this.enemyAnims.maps[3].width < 0) {
							this.enemies[i].alive = false;
							this.enemies[i].health = 0;
						}
						this.enemies[i].frame = 0;
						// Kind 1 has one shot slot. It fires when its x is less than the screen
						// width plus its own width and the slot's age is over 20; the shot starts
						// at the enemy's x, 8 pixels above the middle of its animation.
						for (int j = 0; j < 1; ++j) {
							if (this.enemies[i].bounds.x < GameContext.screenWidth
									+ this.enemies[i].bounds.width
									&& !this.enemies[i].shots[j].active
									&& this.enemies[i].shots[j].age > 20) {
								this.enemies[i].state = 3;
								this.enemies[i].shots[j].active = true;
								this.enemies[i].shots[j].age = 0;
								this.enemies[i].shots[j].box.x = this.enemies[i].bounds.x;
								this.enemies[i].shots[j].box.y = this.enemies[i].bounds.y
										+ this.enemyAnims.maps[3].height / 2 - 8;
								break;
							}
							this.enemies[i].state = 3;
						}
					}
					break;
				}
				case 4:
				case 8: {
					++this.enemies[i].frame;
					this.enemies[i].bounds.x -= this.enemies[i].speed;
					if (this.enemies[i].frame == this.enemyAnims.maps[this.enemies[i].state].frameCount) {
						if (this.enemies[i].bounds.x
								+ this.enemyAnims.maps[GameContext.difficulty * 3 + 4].width < 0) {
							this.enemies[i].alive = false;
							this.enemies[i].health = 0;
						}
						this.enemies[i].frame = 0;
						// Kind 2 uses two slots and fires from the first one that is free and
						// cooled down, 2 pixels left of the enemy and 5 above its middle; the
						// state is set to difficulty * 3 + 4 whether or not it fires.
						for (int j = 0; j < 2; ++j) {
							if (this.enemies[i].bounds.x < GameContext.screenWidth
									+ this.enemies[i].bounds.width
									&& !this.enemies[i].shots[j].active
									&& this.enemies[i].shots[j].age > 20) {
								this.enemies[i].state = (byte) (GameContext.difficulty * 3
										+ 4);
								this.enemies[i].shots[j].active = true;
								this.enemies[i].shots[j].age = 0;
								this.enemies[i].shots[j].box.x = this.enemies[i].bounds.x - 2;
								this.enemies[i].shots[j].box.y = this.enemies[i].bounds.y
										+ this.enemyAnims.maps[GameContext.difficulty * 3
												+ 4].height / 2 - 5;
								break;
							}
							this.enemies[i].state = (byte) (GameContext.difficulty * 3 + 4);
						}
					}
					break;
				}
				case 5:
				case 100: {
					++this.enemies[i].frame;
					if (this.enemies[i].frame >= this.enemyAnims.maps[this.enemies[i].state].frameCount) {
						this.enemies[i].alive = false;
						this.enemies[i].state = (byte) (GameContext.difficulty * 3 + 4);
						this.enemies[i].frame = 0;
					}
					break;
				}
				case 7:
				case 16:
				case 20: {
					++this.enemies[i].frame;
					if (this.enemies[i].frame >= this.enemyAnims.maps[this.enemies[i].state].frameCount) {
						this.enemies[i].alive = false;
						if (this.enemies[i].state == 7) {
							this.enemies[i].state = 7;
						} else if (this.enemies[i].state == 16) {
							this.enemies[i].state = 16;
						} else if (this.enemies[i].state == 20) {
							this.enemies[i].state = 20;
						}
					}
					// The boss keeps tracking the player during its death animation.
					this.trackPlayer();
					break;
				}
				case 9: {
					++this.enemies[i].frame;
					if (this.enemies[i].frame == this.enemyAnims.maps[this.enemies[i].state].frameCount) {
						this.enemies[i].frame = 0;
						this.enemies[i].alive = true;
						this.enemies[i].state = 9;
					}
					this.trackPlayer();
					break;
				}
				case 10:
				case 18:
				case 24: {
					++this.enemies[i].frame;
					// A hit state returns to its attack state when it ends; on large screens the
					// level 12 attack resumes at frame 13 rather than 0.
					if (this.enemies[i].frame == this.enemyAnims.maps[this.enemies[i].state].frameCount) {
						this.enemies[i].frame = 0;
						if (this.enemies[i].state == 10) {
							this.enemies[i].state = 12;
						} else if (this.enemies[i].state == 18) {
							this.enemies[i].state = 15;
						} else if (this.enemies[i].state == 24) {
							this.enemies[i].state = 19;
							if (!this.isSmallScreen) {
								this.enemies[i].frame = 13;
							} else {
								this.enemies[i].frame = 0;
							}
						}
					}
					this.trackPlayer();
					break;
				}
				case 12:
				case 15:
				case 19: {
					// Attacks pause while the player has no health left. At the end of each cycle
					// the boss fires from its first free shot slot, at x + 27 and y +
					// Layout.bossAimOffset; a slot is reused as soon as moveEnemyShots frees it.
					if (this.player.health > 0) {
						++this.enemies[i].frame;
						// State 15 ends its cycle one frame early: with a frameCount of 6,
						// reaching frame 5 resets to 0, so frames 0 to 4 are shown.
						if (this.enemies[i].frame == this.enemyAnims.maps[this.enemies[i].state].frameCount
								|| this.enemies[i].state == 15 && this.enemies[i].frame == this.enemyAnims.maps[this.enemies[i].state].frameCount - 1) {
							if (this.enemies[i].state == 19) {
								if (!this.isSmallScreen) {
									this.enemies[i].frame = 13;
								} else {
									this.enemies[i].frame = 0;
								}
							} else {
								this.enemies[i].frame = 0;
							}
							this.enemies[i].alive = true;
							for (int j = 0; j < 4; ++j) {
								if (!this.enemies[i].shots[j].active) {
									if (GameContext.level == 4) {
										this.enemies[i].state = 12;
									} else if (GameContext.level == 8) {
										this.enemies[i].state = 15;
									} else if (GameContext.level == 12) {
										this.enemies[i].state = 19;
									}
									this.enemies[i].shots[j].active = true;
									this.enemies[i].shots[j].age = 0;
									this.enemies[i].shots[j].box.x = this.enemies[i].bounds.x
											+ 27;
									this.enemies[i].shots[j].box.y = this.enemies[i].bounds.y
											+ Layout.bossAimOffset;
									break;
								}
								if (this.enemies[i].state == 12) {
									this.enemies[i].state = 12;
								} else if (this.enemies[i].state == 15) {
									this.enemies[i].state = 15;
								} else if (this.enemies[i].state == 19) {
									this.enemies[i].state = 19;
								}
							}
						}
						this.trackPlayer();
					}
					break;
				}
				// State 34 drifts left like kind 1 and returns to state 3 at the end of its
				// animation.
				case 34: {
					++this.enemies[i].frame;
					this.enemies[i].bounds.x -= this.enemies[i].speed;
					if (this.enemies[i].frame == this.enemyAnims.maps[this.enemies[i].state].frameCount) {
						if (this.enemies[i].bounds.x + this.enemyAnims.maps[3].width < 0) {
							this.enemies[i].alive = false;
						}
						this.enemies[i].frame = 0;
						this.enemies[i].state = 3;
					}
					break;
				}
				// States 36 and 39 play once and then return to state difficulty * 3 + 4.
				case 36:
				case 39: {
					++this.enemies[i].frame;
					if (this.enemies[i].frame == this.enemyAnims.maps[this.enemies[i].state].frameCount) {
						this.enemies[i].frame = 0;
						this.enemies[i].alive = true;
						this.enemies[i].state = (byte) (GameContext.difficulty * 3 + 4);
					}
					break;
				}
				}
			}
		}
	}

	/**
	 * Moves the lead shot by twice Layout.shotSpeed per frame, 40 or 80 pixels. Past five-eighths
	 * of the screen width (x 300 on a 480-pixel screen) it is removed, except on levels divisible
	 * by 4, where it flies on to the right edge.
	 */
	void updatePlayerShot() {
		if (this.player.shots[0].active) {
			this.player.shots[0].box.x += Layout.shotSpeed << 1;
			if (this.player.shots[0].box.x > (GameContext.screenWidth >> 1)
					+ (GameContext.screenWidth >> 3)) {
				if (GameContext.level % 4 == 0) {
					if (this.player.shots[0].box.x >= GameContext.screenWidth) {
						this.player.shots[0].active = false;
					}
				} else {
					this.player.shots[0].active = false;
				}
			}
		} else if (!this.player.shots[0].active && this.player.state != 3
				&& this.player.state != 4 && this.player.state != 1) {
			// With no shot in flight and no melee attack, the shot is parked at the player's x and
			// the player's state is settled: states 0, 2 and 6 are kept, 8 stays 8, and any other
			// state becomes the default state 7. Exceptions from a missing animation are swallowed
			// so the frame continues.
			this.player.shots[0].active = false;
			this.player.shots[0].box.x = this.player.bounds.x;
			try {
				if (this.player.frame >= this.player.anims.maps[this.player.state].frameCount) {
					this.player.frame = 0;
				}
				if (this.player.state != 8) {
					if (this.player.state != 0 && this.player.state != 2
							&& this.player.state != 6) {
						this.player.state = 7;
					}
				} else {
					this.player.state = 8;
				}
			} catch (Exception ex) {
			}
		}
		// Power mode's two extra shots start with the first one, fly with it and end with it.
		for (int i = 1; i < 3; ++i) {
			this.player.shots[i].box.x = this.player.shots[0].box.x;
			this.player.shots[i].active &= this.player.shots[0].active;
		}
	}

	// Picks each new enemy's kind from a weighted table that depends on the level and elapsed time.
	void spawnEnemies() {
		if (GameContext.gameMode == 0) {
			for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
				// A slot freed in one update is refilled at the start of the next, so each level
				// keeps all its slots in use.
				if (!this.enemies[i].alive) {
					switch (GameContext.level) {
					case 1: {
						// The tables are zero-filled byte arrays with a few entries set, so a
						// kind's chance is its share of the entries: on level 2 after 600 frames,
						// one spawn in seven is kind 1 and the rest kind 0. randomRange(0, 0)
						// returns 0, so early spawns are kind 0.
						final byte[] kinds = new byte[1];
						this.enemies[i].kind = kinds[randomRange(0, 0)];
						break;
					}
					case 2: {
						final byte[] kinds = new byte[7];
						kinds[6] = 1;
						if (this.elapsedFrames < 600) {
							this.enemies[i].kind = kinds[randomRange(0, 0)];
							break;
						}
						this.enemies[i].kind = kinds[randomRange(0, 6)];
						break;
					}
					case 3: {
						final byte[] kinds = new byte[7];
						kinds[6] = 1;
						if (this.elapsedFrames < 480) {
							this.enemies[i].kind = kinds[randomRange(0, 0)];
							break;
						}
						this.enemies[i].kind = kinds[randomRange(0, 6)];
						break;
					}
					case 4:
					case 8:
					case 12: {
						this.enemies[i].kind = 4;
						break;
					}
					case 5: {
						final byte[] kinds = new byte[7];
						kinds[5] = 1;
						kinds[6] = 1;
						if (this.elapsedFrames < 300) {
							this.enemies[i].kind = kinds[randomRange(0, 0)];
							break;
						}
						this.enemies[i].kind = kinds[randomRange(0, 6)];
						break;
					}
					case 6: {
						final byte[] kinds = new byte[7];
						kinds[5] = 1;
						kinds[6] = 1;
						if (this.elapsedFrames < 300) {
							this.enemies[i].kind = kinds[randomRange(0, 0)];
							break;
						}
						this.enemies[i].kind = kinds[randomRange(0, 6)];
						break;
					}
					case 7: {
						// Level 7 unlocks its table in steps: before 360 frames only kind 0;
						// before 840, one spawn in five is kind 1; after that, 8 in 10 are kind 0,
						// one is kind 1 and one is kind 2.
						final byte[] kinds = new byte[10];
						kinds[4] = 1;
						kinds[9] = 2;
						if (this.elapsedFrames < 360) {
							this.enemies[i].kind = kinds[randomRange(0, 0)];
							break;
						}
						if (this.elapsedFrames < 840) {
							this.enemies[i].kind = kinds[randomRange(0, 4)];
							break;
						}
						this.enemies[i].kind = kinds[randomRange(0, 9)];
						break;
					}
					case 9: {
						final byte[] kinds = new byte[11];
						kinds[4] = 1;
						kinds[7] = 1;
						kinds[10] = 2;
						if (this.elapsedFrames < 360) {
							this.enemies[i].kind = kinds[randomRange(0, 0)];
							break;
						}
						if (this.elapsedFrames < 960) {
							this.enemies[i].kind = kinds[randomRange(0, 4)];
							break;
						}
						this.enemies[i].kind = kinds[randomRange(0, 10)];
						break;
					}
					case 10: {
						final byte[] kinds = new byte[11];
						kinds[1] = 1;
						kinds[4] = 1;
						kinds[7] = 1;
						kinds[10] = 2;
						if (this.elapsedFrames < 360) {
							this.enemies[i].kind = kinds[randomRange(0, 0)];
							break;
						}
						if (this.elapsedFrames < 960) {
							this.enemies[i].kind = kinds[randomRange(0, 4)];
							break;
						}
						this.enemies[i].kind = kinds[randomRange(0, 10)];
						break;
					}
					case 11: {
						final byte[] kinds = new byte[11];
						kinds[3] = 1;
						kinds[4] = 1;
						kinds[8] = 1;
						kinds[10] = 2;
						if (this.elapsedFrames < 300) {
							this.enemies[i].kind = kinds[randomRange(0, 0)];
							break;
						}
						if (this.elapsedFrames < 900) {
							this.enemies[i].kind = kinds[randomRange(0, 4)];
							break;
						}
						this.enemies[i].kind = kinds[randomRange(0, 10)];
						break;
					}
					}
					this.spawnEnemy(this.enemies[i].kind, i);
				}
				// On boss levels the loop stops after slot 0, the only slot.
				if (GameContext.level == 12 || GameContext.level == 4
						|| GameContext.level == 8) {
					i = GameplayScreen.enemyCount;
				}
			}
			return;
		}
		if (GameContext.gameMode == 1) {
			for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
				if (!this.enemies[i].alive) {
					// Mode 1 uses one table for all levels: only kind 0 before 600 frames; for the
					// next 150 frames, one spawn in three is kind 0 and two are kind 1; after
					// that, one in five is kind 0, two are kind 1 and two are kind 2.
					final byte[] kinds = new byte[5];
					kinds[1] = 1;
					kinds[2] = 1;
					kinds[3] = 2;
					kinds[4] = 2;
					if (this.elapsedFrames < 600) {
						this.enemies[i].kind = kinds[randomRange(0, 0)];
					} else if (this.elapsedFrames < 750) {
						this.enemies[i].kind = kinds[randomRange(0, 2)];
					} else {
						this.enemies[i].kind = kinds[randomRange(0, 4)];
					}
					this.spawnEnemy(this.enemies[i].kind, i);
				}
			}
		}
	}

	/**
	 * Refills slot 0 as soon as it is free. The bare randomRange calls only advance rng. Kind 0 is
	 * the only choice through level 5; kind 2 comes one time in three on level 6, one in four on
	 * level 7 and two in four on levels 8 to 11. Level 12 has no case, so the slot reuses its
	 * previous kind.
	 */
	void spawnPickups() {
		for (int i = 0; i < 1; ++i) {
			if (!this.pickups[i].alive) {
				switch (GameContext.level) {
				case 1: {
					randomRange(0, 0);
					final byte[] kinds = new byte[1];
					this.pickups[i].kind = kinds[randomRange(0, 0)];
					break;
				}
				case 2: {
					randomRange(0, 0);
					final byte[] kinds = new byte[1];
					this.pickups[i].kind = kinds[randomRange(0, 0)];
					break;
				}
				case 3: {
					final byte[] kinds = new byte[1];
					this.pickups[i].kind = kinds[randomRange(0, 0)];
					break;
				}
				case 4: {
					randomRange(0, 2);
					final byte[] kinds = new byte[1];
					this.pickups[i].kind = kinds[randomRange(0, 0)];
					break;
				}
				case 5: {
					randomRange(0, 2);
					final byte[] kinds = new byte[1];
					this.pickups[i].kind = kinds[randomRange(0, 0)];
					break;
				}
				case 6: {
					randomRange(0, 2);
					final byte[] kinds = new byte[3];
					kinds[2] = 2;
					this.pickups[i].kind = kinds[randomRange(0, 2)];
					break;
				}
				case 7: {
					randomRange(0, 3);
					final byte[] kinds = new byte[4];
					kinds[3] = 2;
					this.pickups[i].kind = kinds[randomRange(0, 3)];
					break;
				}
				case 8:
				case 9:
				case 10:
				case 11: {
					final byte[] kinds = new byte[4];
					kinds[2] = 2;
					kinds[3] = 2;
					this.pickups[i].kind = kinds[randomRange(0, 3)];
					break;
				}
				}
				this.spawnPickup(this.pickups[i].kind, i);
			}
		}
	}

	/**
	 * Handles the event raised during the update: 9 is a mode 0 death, 10 the final win, 13
	 * leaving for the score screen, and 15 a death outside mode 0 that goes straight to name
	 * entry. drawState calls it after updateGame while the event differs from 4, the value
	 * initLevel sets; once the state changes, the play branch no longer calls it.
	 */
	public void handleGameEvent() {
		switch (GameContext.gameEvent) {
		case 9: {
			this.releaseLevel();
			this.loadResultImages();
			GameContext.lost = true;
			GameContext.gameState = 9;
			this.prepareResult();
			// The level score is added to the total here; for a completed level it was already
			// added by checkLevelComplete.
			GameContext.score += this.context.levelScore;
			this.app.stopSounds();
			this.app.playSound((byte) 6);
			break;
		}
		case 10: {
			this.releaseLevel();
			this.loadResultImages();
			GameContext.gameState = 10;
			this.prepareResult();
			GameContext.won = true;
			this.winFlash = true;
			this.app.stopSounds();
			this.app.playSound((byte) 5);
			// Input stays locked for 21 frames of the win screen, counted by updateInputLock.
			this.inputLocked = true;
			break;
		}
		case 13: {
			this.releaseLevel();
			this.inputLocked = false;
			GameContext.score += this.context.levelScore;
			this.context.scoreBoard.start(GameContext.score);
			// The score entry is added with an empty name.
			this.context.scoreBoard.addEntry("", GameContext.score, GameContext.gameMode);
			MenuCanvas.screenState = 5;
			GameContext.menuSelection = 0;
			this.setRequest(1, true);
			break;
		}
		case 15: {
			this.releaseLevel();
			this.inputLocked = false;
			GameContext.score += this.context.levelScore;
			this.context.scoreBoard.start(GameContext.score);
			GameContext.gameState = 15;
			break;
		}
		}
	}

	/**
	 * Player animation state machine. State 0 loops and moves on to 7 after more than 80 idle
	 * frames. Melee states 1, 3 and 4, shooting states 2, 5 and 6 and the hurt state 8 return to
	 * the default state 7 when their animation ends, and 7 loops. State 9 raises the death event
	 * on each step, and 10 ends in melee state 3 with a fresh attack allowed.
	 */
	public void updatePlayer() {
		switch (this.player.state) {
		case 0: {
			++this.player.frame;
			if (this.player.frame == this.player.anims.maps[0].frameCount) {
				this.player.frame = 0;
				if (this.idleCounter > 80) {
					this.player.state = 7;
					this.idleCounter = 0;
				} else {
					this.player.state = 0;
				}
			}
			break;
		}
		case 1:
		case 3:
		case 4: {
			++this.player.frame;
			if (this.player.frame == this.player.anims.maps[this.player.state].frameCount) {
				this.player.frame = 0;
				this.player.state = 7;
			}
			break;
		}
		case 2:
		case 5:
		case 6: {
			++this.player.frame;
			if (this.player.state == 5) {
				if (this.player.frame == this.player.anims.maps[5].frameCount) {
					this.player.frame = 0;
					this.player.state = 7;
				}
			} else if (this.player.state == 6) {
				if (this.player.frame == this.player.anims.maps[6].frameCount) {
					this.player.frame = 0;
					this.player.state = 7;
				}
			} else if (this.player.state == 2
					&& this.player.frame == this.player.anims.maps[2].frameCount) {
				this.player.frame = 0;
				this.player.state = 7;
			}
			// Shots are launched on frame 1 of a shooting animation. Without power mode the loop
			// stops after shot 0; with it, all Layout.shotCount shots start together at
			// shotOffsetX and shotOffsetY from the player.
			if (this.player.frame == 1) {
				for (int i = 0; i < Layout.shotCount; ++i) {
					this.player.shots[i].active = true;
					this.player.shots[i].box.x = this.player.bounds.x + this.player.shotOffsetX;
					this.player.shots[i].box.y = this.player.bounds.y + this.player.shotOffsetY;
					if (!this.powerMode) {
						i = Layout.shotCount;
					}
				}
			}
			break;
		}
		case 7: {
			++this.player.frame;
			if (this.player.frame == this.player.anims.maps[this.player.state].frameCount) {
				this.player.frame = 0;
				this.player.state = 7;
			}
			break;
		}
		case 8: {
			++this.player.frame;
			if (this.player.frame == this.player.anims.maps[this.player.state].frameCount) {
				this.player.frame = 0;
				this.player.state = 7;
			}
			break;
		}
		case 9: {
			// A death in mode 0 leads to the loss screen (event 9); in other modes it leads to
			// name entry (event 15).
			if (GameContext.gameMode == 0) {
				GameContext.gameEvent = 9;
				break;
			}
			GameContext.gameEvent = 15;
			break;
		}
		case 10: {
			++this.player.frame;
			if (this.player.frame == this.player.anims.maps[10].frameCount) {
				this.player.frame = 0;
				this.idleCounter = 0;
				this.player.state = 3;
				this.player.attackBlocked = false;
			}
			break;
		}
		}
	}

	/**
	 * Resets all per-level state after loadLevel has freed the previous level. loadResources must
	 * come before the rest, because it creates the player, enemies and pickups and loads the
	 * images the layers use.
	 */
	void initLevel() {
		if (GameContext.level % 4 == 0) {
			GameplayScreen.scrollSpeed = 8;
		} else {
			GameplayScreen.scrollSpeed = 6;
		}
		this.stageDone = false;
		GameContext.lost = false;
		GameContext.won = false;
		GameContext.gameEvent = 4;
		if (GameContext.gameMode == 0) {
			// Mode 0 difficulty follows the level: 0 for levels 1 to 3 and 7 to 9, 1 for 4 to 6
			// and 10 to 12. In other modes it follows GameContext.lives, and any value other than
			// 0 or 1 keeps the previous difficulty.
			if (GameContext.level >= 1 && GameContext.level < 4) {
				GameContext.difficulty = 0;
			} else if (GameContext.level >= 4 && GameContext.level < 7) {
				GameContext.difficulty = 1;
			} else if (GameContext.level >= 7 && GameContext.level < 10) {
				GameContext.difficulty = 0;
			} else if (GameContext.level >= 10
					&& GameContext.level <= 11) {
				GameContext.difficulty = 1;
			} else if (GameContext.level == 12) {
				GameContext.difficulty = 1;
			}
		} else {
			switch (GameContext.lives) {
			case 0: {
				GameContext.difficulty = 0;
				break;
			}
			case 1: {
				GameContext.difficulty = 1;
				break;
			}
			}
		}
		this.loadResources();
		this.resetPlayerHealth();
		this.initFarLayers();
		this.initNearLayers();
		this.initProgressBar();
		for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
			this.enemies[i].alive = false;
			this.enemies[i].frame = 0;
		}
		for (int i = 0; i < 1; ++i) {
			this.pickups[i].alive = false;
			this.pickups[i].frame = 0;
		}
		this.elapsedFrames = 0;
		this.levelWidth = GameContext.screenWidth;
		this.player.state = 7;
		this.player.frame = 0;
		this.frameCounter = 0;
		this.powerModeTimer = 0;
		this.bulletIndex = 0;
		GameplayScreen.moveDown = false;
		GameplayScreen.moveUp = false;
		GameplayScreen.moveRight = false;
		GameplayScreen.moveLeft = false;
		this.pausedFlag = false;
		TileRect hitRect;
		if (GameContext.difficulty == 0) {
			// Hit box 0, and then the player bounds, come from getTilePosition for state 7, frame
			// 0, with argument 1, at the player's current position; both branches read the same
			// rectangle.
			hitRect = this.player.anims.getTilePosition(this.player.mirrored,
					this.player.state, this.player.frame, 1, this.player.bounds.x,
					this.player.bounds.y);
		} else {
			hitRect = this.player.anims.getTilePosition(this.player.mirrored,
					this.player.state, this.player.frame, 1, this.player.bounds.x,
					this.player.bounds.y);
		}
		this.player.hitBoxes[0].x = hitRect.x;
		this.player.hitBoxes[0].y = hitRect.y;
		this.player.hitBoxes[0].width = hitRect.width;
		this.player.hitBoxes[0].height = hitRect.height;
		if ((GameContext.level == 12 || GameContext.level == 4
				|| GameContext.level == 8) && GameContext.gameMode != 1) {
			for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
			}
		}
		this.player.bounds.x = this.player.hitBoxes[0].x;
		this.player.bounds.y = this.player.hitBoxes[0].y;
		this.player.bounds.width = this.player.hitBoxes[0].width;
		this.player.bounds.height = this.player.hitBoxes[0].height;
		// player.state was set to 7 above, so none of these branches match, and the shot offset
		// and size come from the same rectangle as the hit box.
		if (GameContext.difficulty == 0) {
			if (this.player.state == 5) {
				hitRect = this.player.anims.getTilePosition(this.player.mirrored, 5, 0, 1,
						this.player.bounds.x, this.player.bounds.y);
			} else if (this.player.state == 6) {
				hitRect = this.player.anims.getTilePosition(this.player.mirrored, 6, 0, 1, 0,
						0);
			} else if (this.player.state == 2) {
				hitRect = this.player.anims.getTilePosition(this.player.mirrored, 2, 0, 1, 0,
						0);
			}
		} else if (this.player.state == 5) {
			hitRect = this.player.anims.getTilePosition(this.player.mirrored, 5, 0, 1, 0, 0);
		} else if (this.player.state == 6) {
			hitRect = this.player.anims.getTilePosition(this.player.mirrored, 6, 0, 1, 0, 0);
		} else if (this.player.state == 2) {
			hitRect = this.player.anims.getTilePosition(this.player.mirrored, 2, 0, 1, 0, 0);
		}
		// Shots start playerOffsetX pixels left of that rectangle's x and level with the player's
		// top.
		this.player.shotOffsetX = hitRect.x - Layout.playerOffsetX;
		this.player.shotOffsetY = 0;
		for (int i = 0; i < Layout.shotCount; ++i) {
			this.player.shots[i].active = false;
			this.player.shots[i].age = 0;
			this.player.shots[i].box.x = this.player.bounds.x + this.player.shotOffsetX;
			this.player.shots[i].box.y = this.player.bounds.y + this.player.shotOffsetY;
			this.player.shots[i].box.width = hitRect.width;
			this.player.shots[i].box.height = hitRect.height;
		}
		this.powerMode = false;
		for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
			this.enemies[i].alive = false;
		}
		// levelScore starts at 0 for every level.
		this.context.levelScore = 0;
		GameContext.score = 0;
		if (GameContext.gameMode == 0) {
			// In mode 0 the score carries over between levels through carriedScore. Other modes
			// start from zero.
			GameContext.score = GameContext.carriedScore;
		}
		this.speedLimit = GameplayScreen.scrollSpeed;
		for (int i = 0; i < 1; ++i) {
			this.pickups[i].state = 0;
			this.pickups[i].frame = 0;
		}
		this.endFlag = false;
		// Regular enemies get faster every three levels: 10 on levels 1 to 3, 11 on 4 to 6, 12 on
		// 7 to 9 and 13 on 10 to 12.
		GameplayScreen.enemySpeedMin = (GameContext.level - 1) / 3 + 10;
	}

	/**
	 * Sets the progress bar geometry: full screen width, 5 pixels tall, drawn at groundY, with
	 * barY at groundY + 1 since (5 - 3) >> 1 is 1. progressStep is the level's frame budget per
	 * pixel, e.g. 1200 / 480 = 2 on level 1; level 12 has no case.
	 */
	void initProgressBar() {
		this.barColor = 16777215;
		this.barPadding = 0;
		this.barShadeColor = 3355443;
		this.barHeight = 5;
		this.levelLength = GameContext.screenWidth;
		this.barStartX = 0;
		this.progress = 0;
		this.barInnerHeight = this.barHeight - 2;
		this.barOriginX = this.barStartX;
		this.barOffsetX = this.barOriginX;
		this.barY = this.groundY
				+ (this.barHeight - this.barInnerHeight >> 1);
		switch (GameContext.level) {
		case 1: {
			this.progressStep = 1200 / this.levelLength;
			break;
		}
		case 2: {
			this.progressStep = 1500 / this.levelLength;
			break;
		}
		case 3: {
			this.progressStep = 1800 / this.levelLength;
			break;
		}
		case 4: {
			this.progressStep = 2100 / this.levelLength;
			break;
		}
		case 5: {
			this.progressStep = 2400 / this.levelLength;
			break;
		}
		case 6: {
			this.progressStep = 2600 / this.levelLength;
			break;
		}
		case 7: {
			this.progressStep = 2800 / this.levelLength;
			break;
		}
		case 8: {
			this.progressStep = 3000 / this.levelLength;
			break;
		}
		case 9: {
			this.progressStep = 3200 / this.levelLength;
			break;
		}
		case 10: {
			this.progressStep = 3400 / this.levelLength;
			break;
		}
		case 11: {
			this.progressStep = 3600 / this.levelLength;
			break;
		}
		}
	}

	/**
	 * Places near image 0 at x 0 and image 1 directly to its right, both resting on the bottom of
	 * the screen; loadLevelImages must have loaded nearImages first.
	 */
	void initNearLayers() {
		this.nearLayers = new ImageSlot[2];
		for (int i = 0; i < 2; ++i) {
			this.nearLayers[i] = new ImageSlot();
		}
		this.nearLayers[0].image = this.nearImages[0];
		this.nearLayers[0].xPos = 0;
		this.nearLayers[0].yPos = GameContext.screenHeight
				- this.nearLayers[0].image.getHeight();
		this.nearLayers[1].image = this.nearImages[1];
		this.nearLayers[1].xPos = this.nearLayers[0].xPos
				+ this.nearLayers[0].image.getWidth();
		this.nearLayers[1].yPos = GameContext.screenHeight
				- this.nearLayers[1].image.getHeight();
	}

	/**
	 * Both far slots use far image 0, side by side on the bottom edge.
	 */
	void initFarLayers() {
		this.farLayers = new ImageSlot[2];
		for (int i = 0; i < 2; ++i) {
			this.farLayers[i] = new ImageSlot();
		}
		this.farLayers[0].image = this.farImages[0];
		this.farLayers[0].xPos = 0;
		this.farLayers[0].yPos = GameContext.screenHeight
				- this.farLayers[0].image.getHeight();
		this.farLayers[1].image = this.farImages[0];
		this.farLayers[1].xPos = this.farLayers[0].xPos
				+ this.farLayers[0].image.getWidth();
		this.farLayers[1].yPos = GameContext.screenHeight
				- this.farLayers[0].image.getHeight();
	}

	void resetPlayerHealth() {
		// 30 is the full health: drawHud scales the health bar by it and health pickups cap at it.
		this.player.health = 30;
	}

	void loadBackdrop() {
		if (GameplayScreen.backdropImage == null) {
			GameplayScreen.backdropImage = Resources.getImage(4096);
		}
		if (GameplayScreen.overlayImage == null) {
			GameplayScreen.overlayImage = Resources.getImage(37889);
		}
	}

	/**
	 * Nulling the shared images makes drawBackdrop and loadBackdrop fetch them again on next use.
	 */
	void releaseBackdrop() {
		if (GameplayScreen.backdropImage != null) {
			GameplayScreen.backdropImage = null;
		}
		if (GameplayScreen.overlayImage != null) {
			GameplayScreen.overlayImage = null;
		}
	}

	void prepareResult() {
	}

	void clearResult() {
	}

	/**
	 * Loads the level's theme: a ground image, one far image and two near images, chosen by level
	 * band in mode 0 (1 to 3, 4 to 6, 7 to 9, 10 and above) and by lives in mode 1. The third near
	 * slot reuses image 0. Intro art is loaded only for levels not divisible by 4, and result art
	 * only for levels divisible by 4 in mode 0.
	 */
	void loadLevelImages() {
		// Everything is released first, so each null check below loads fresh images for the new
		// level.
		this.releaseImages();
		if (this.hudImage == null) {
			this.hudImage = Resources.getImage(27648);
		}
		if (this.farImages == null) {
			this.farImages = new GameImage[1];
		}
		if (this.nearImages == null) {
			this.nearImages = new GameImage[3];
		}
		if (GameContext.gameMode == 0) {
			if (GameContext.level >= 1 && GameContext.level < 4) {
				if (this.groundImage == null) {
					this.groundImage = Resources.getImage(1025);
				}
				if (this.farImages[0] == null) {
					this.farImages[0] = Resources.getImage(20480);
				}
				if (this.nearImages[0] == null) {
					this.nearImages[0] = Resources.getImage(20481);
				}
				if (this.introImage == null
						&& GameContext.level % 4 != 0) {
					this.introImage = Resources.getImage(7168);
				}
				if (this.nearImages[1] == null) {
					this.nearImages[1] = Resources.getImage(20482);
				}
				if (this.nearImages[2] == null) {
					this.nearImages[2] = this.nearImages[0];
				}
			} else if (GameContext.level >= 4 && GameContext.level < 7) {
				if (this.groundImage == null) {
					this.groundImage = Resources.getImage(3076);
				}
				if (this.farImages[0] == null) {
					this.farImages[0] = Resources.getImage(21506);
				}
				if (this.nearImages[0] == null) {
					this.nearImages[0] = Resources.getImage(21504);
				}
				if (this.introImage == null
						&& GameContext.level % 4 != 0) {
					this.introImage = Resources.getImage(7168);
				}
				if (this.nearImages[1] == null) {
					this.nearImages[1] = Resources.getImage(21505);
				}
				if (this.nearImages[2] == null) {
					this.nearImages[2] = this.nearImages[0];
				}
			} else if (GameContext.level >= 7 && GameContext.level < 10) {
				if (this.groundImage == null) {
					this.groundImage = Resources.getImage(5121);
				}
				if (this.farImages[0] == null) {
					this.farImages[0] = Resources.getImage(22528);
				}
				if (this.nearImages[0] == null) {
					this.nearImages[0] = Resources.getImage(22529);
				}
				if (this.introImage == null
						&& GameContext.level % 4 != 0) {
					this.introImage = Resources.getImage(7168);
				}
				if (this.nearImages[1] == null) {
					this.nearImages[1] = Resources.getImage(22530);
				}
				if (this.nearImages[2] == null) {
					this.nearImages[2] = this.nearImages[0];
				}
			} else if (GameContext.level >= 10) {
				if (this.groundImage == null) {
					this.groundImage = Resources.getImage(2050);
				}
				if (this.farImages[0] == null) {
					this.farImages[0] = Resources.getImage(23552);
				}
				if (this.nearImages[0] == null) {
					this.nearImages[0] = Resources.getImage(23553);
				}
				if (this.introImage == null
						&& GameContext.level % 4 != 0) {
					this.introImage = Resources.getImage(7168);
				}
				if (this.nearImages[1] == null) {
					this.nearImages[1] = Resources.getImage(23554);
				}
				if (this.nearImages[2] == null) {
					this.nearImages[2] = this.nearImages[0];
				}
			}
			if (GameContext.level % 4 == 0 && this.resultImage == null) {
				this.resultImage = Resources.getImage(5120);
			}
		} else if (GameContext.gameMode == 1) {
			if (this.introImage == null
					&& GameContext.level % 4 != 0) {
				this.introImage = Resources.getImage(7168);
			}
			switch (GameContext.lives) {
			case 0: {
				if (this.groundImage == null) {
					this.groundImage = Resources.getImage(1025);
				}
				if (this.farImages[0] == null) {
					this.farImages[0] = Resources.getImage(20480);
				}
				if (this.nearImages[0] == null) {
					this.nearImages[0] = Resources.getImage(20481);
				}
				if (this.nearImages[1] == null) {
					this.nearImages[1] = Resources.getImage(20482);
				}
				if (this.nearImages[2] == null) {
					this.nearImages[2] = this.nearImages[0];
				}
				break;
			}
			case 1: {
				if (this.groundImage == null) {
					this.groundImage = Resources.getImage(1025);
				}
				if (this.farImages[0] == null) {
					this.farImages[0] = Resources.getImage(21506);
				}
				if (this.nearImages[0] == null) {
					this.nearImages[0] = Resources.getImage(21504);
				}
				if (this.nearImages[1] == null) {
					this.nearImages[1] = Resources.getImage(21505);
				}
				if (this.nearImages[2] == null) {
					this.nearImages[2] = this.nearImages[0];
				}
				break;
			}
			}
		}
	}

	void releaseResultImages() {
		if (this.winImage != null) {
			this.winImage = null;
		}
		if (this.loseImage != null) {
			this.loseImage = null;
		}
	}

	/**
	 * Fetched for the loss and win screens after releaseLevel, so drawResult has both images.
	 */
	void loadResultImages() {
		if (this.winImage == null) {
			this.winImage = Resources.getImage(11264);
		}
		if (this.loseImage == null) {
			this.loseImage = Resources.getImage(8193);
		}
	}

	/**
	 * Builds menu page index and makes it current, remembering the previous page; index -1 means
	 * page 0 with its rows reset. When b is set, the page's row is reset before layout.
	 */
	public void showMenu(int index, boolean b) {
		this.app.textRenderer.setGlyphs(GameView.hudSprites);
		if (index == -1) {
			this.prevMenuIndex = 0;
			GameplayScreen.menuIndex = 0;
			index = 0;
			b = true;
		}
		this.prevMenuIndex = GameplayScreen.menuIndex;
		GameplayScreen.menuIndex = index;
		GameplayScreen.menu.setMaxVisible(7);
		GameplayScreen.menu.setMode(0);
		if (b) {
			GameplayScreen.menu.rows[index].reset();
		}
		GameplayScreen.menu.layout(6);
		switch (index) {
		case 0: {
			// Page 0 lists text ids 23, 24, the current sound label, 16 and 25, paired in order
			// with the values -1, 1, 0, 2 and 3.
			final int[] array = { 23, 24, GameContext.soundTextId, 16, 25 };
			final int[] array2 = new int[5];
			array2[0] = -1;
			array2[1] = 1;
			array2[3] = 2;
			array2[4] = 3;
			final int n = array.length;
			GameplayScreen.menu.setItemData(index, array, array2, -1, -1, n, -1, -1, -1,
					-1);
			GameplayScreen.menu.setItems(index, array, n);
			break;
		}
		case 1: {
			GameView.textLayout.layout(this.app.textRenderer,
					GameView.textBank.get(47),
					GameContext.screenWidth - (ListMenu.margin << 1));
			// offsetX gets the height of text 47 laid out within the margins, and width gets half
			// of the remaining screen height, e.g. (320 - 20 - 60) >> 1 = 120.
			ListMenu.offsetX = GameView.textLayout.getHeight();
			ListMenu.width = GameContext.screenHeight - GameContext.rowHeight
					- ListMenu.offsetX >> 1;
			GameplayScreen.menu.setItemData(index, null, null, -1, -1, 0, -1, 0, 2, 3);
			break;
		}
		case 2: {
			ListMenu.width = 0;
			// With ListMenu.width just set to 0 the shift is by 1, giving half the screen height
			// in rows plus Layout.textLineOffset, e.g. 160 / 20 = 8 plus the offset; the scrolling
			// text is given one line less.
			final int lines = (GameContext.screenHeight >> 1 - (ListMenu.width << 1))
					/ GameContext.rowHeight + Layout.textLineOffset;
			final String text = GameView.textBank.get(82);
			this.app.scrollingText.setText(text, lines - 1);
			GameplayScreen.menu.setItemData(index, null, null, 16, -1, 0, -1, 0, -1, 1);
			break;
		}
		case 3: {
			GameView.textLayout.layout(this.app.textRenderer,
					GameView.textBank.get(48),
					GameContext.screenWidth - (ListMenu.margin << 1));
			ListMenu.offsetX = GameView.textLayout.getHeight();
			ListMenu.width = GameContext.screenHeight - GameContext.rowHeight
					- ListMenu.offsetX >> 1;
			GameplayScreen.menu.setItemData(index, null, null, -1, -1, 0, -1, 0, 2, 3);
			break;
		}
		}
	}

	/**
	 * Turns a key press into actions for the current gameState, and does nothing while input is
	 * locked. The name-entry state 15 forwards keys to the score board; every other state is
	 * handled by the key switch below, where keys come in pairs, e.g. 1 and 18 both mean up.
	 */
	@Override
	public void onButton(int keyCode) {
		if (!this.inputLocked) {
			if (GameContext.gameState == 22) {
				switch (keyCode) {
				// Leaving state 22 sets gameState to 15. The next check then handles the same key in
				// the name-entry state.
				case 27: {
					GameContext.badWordFound = false;
					GameContext.gameState = 15;
					break;
				}
				}
			}
			if (GameContext.gameState == 15) {
				switch (keyCode) {
				// Key 29 leaves name entry for screen 1 with the menu at its first entry, then
				// frees the level.
				case 29: {
					MenuCanvas.screenState = 0;
					GameContext.menuSelection = 0;
					this.setRequest(1, true);
					this.releaseAll();
					break;
				}
				default: {
					// number keys become their character codes for name entry
					if (keyCode == 16) {
						keyCode = 48;
					}
					if (keyCode == 17) {
						keyCode = 49;
					}
					if (keyCode == 18) {
						keyCode = 50;
					}
					if (keyCode == 19) {
						keyCode = 51;
					}
					if (keyCode == 20) {
						keyCode = 52;
					}
					if (keyCode == 21) {
						keyCode = 53;
					}
					if (keyCode == 22) {
						keyCode = 54;
					}
					if (keyCode == 23) {
						keyCode = 55;
					}
					if (keyCode == 24) {
						keyCode = 56;
					}
					if (keyCode == 25) {
						keyCode = 57;
					}
					// Key 3 is passed as 35 and marks the score board entry as deferred.
					if (keyCode == 3) {
						keyCode = 35;
						this.context.scoreBoard.deferred = true;
					}
					this.context.scoreBoard.handleKey(keyCode);
					break;
				}
				}
			} else {
				// Key 15 is handled as key 29, the back key.
				if (keyCode == 15) {
					keyCode = 29;
				}
				switch (keyCode) {
				case 1:
				case 18:
					switch (GameContext.gameState) {
					case 2:
						if (GameplayScreen.menuIndex == 2) {
							this.app.scrollingText.scroll(true);
							break;
						}
						GameplayScreen.menu.selectPrevious(GameplayScreen.menuIndex);
						break;
					case 3:
					case 5:
					case 7:
					case 8:
					case 9:
						this.app.scrollingText.scroll(true);
						break;
					case 4:
						GameplayScreen.moveUp = true;
						if (this.speedLimit < 6) {
							this.speedLimit += 3;
						}
						break;
					}
					break;
				case 2:
				case 20:
					switch (GameContext.gameState) {
					case 4:
						// Left and right work only on regular levels in mode 0; on boss levels and
						// in mode 1 the player moves only up and down.
						if (GameContext.level != 12 && GameContext.level != 4
								&& GameContext.level != 8 && GameContext.gameMode == 0) {
							GameplayScreen.moveLeft = true;
						}
						if (this.speedLimit < 6) {
							this.speedLimit += 3;
						}
						break;
					}
					break;
				case 4: {
					break;
				}
				case 5:
				case 22:
					switch (GameContext.gameState) {
					case 4:
						if (GameContext.level != 12 && GameContext.level != 4
								&& GameContext.level != 8 && GameContext.gameMode == 0) {
							GameplayScreen.moveRight = true;
						}
						if (this.speedLimit < 6) {
							this.speedLimit += 3;
						}
						break;
					}
					break;
				case 6:
				case 24:
					switch (GameContext.gameState) {
					case 2:
						if (GameplayScreen.menuIndex == 2) {
							this.app.scrollingText.scroll(false);
							break;
						}
						GameplayScreen.menu.selectNext(GameplayScreen.menuIndex);
						break;
					case 3:
					case 5:
					case 7:
					case 8:
					case 9:
						this.app.scrollingText.scroll(false);
						break;
					case 4:
						GameplayScreen.moveDown = true;
						if (this.speedLimit < 6) {
							this.speedLimit += 3;
						}
						break;
					}
					break;
				case 8:
				case 27:
					switch (GameContext.gameState) {
					case 1:
						// Confirm in state 1 starts play.
						GameContext.gameState = 4;
						GameContext.leftOption = -1;
						GameContext.rightOption = -1;
						break;
					case 2:
						this.handleMenuSelect(keyCode);
						break;
					// Confirm during play opens the pause menu at page 0.
					case 4:
						GameContext.gameState = 18;
						this.showMenu(0, true);
						GameContext.gameState = 2;
						break;
					// Confirm on a tip returns to play and marks the first tip flag found at 1,
					// checked in the order R, V, O, S, P, T, Q, U, as dismissed.
					case 5:
						GameContext.gameState = 4;
						GameContext.leftOption = -1;
						GameContext.rightOption = -1;
						if (this.stageFlagR == 1) {
							this.stageFlagR = 2;
							break;
						}
						if (this.stageFlagV == 1) {
							this.stageFlagV = 2;
							break;
						}
						if (this.stageFlagO == 1) {
							this.stageFlagO = 2;
							break;
						}
						if (this.stageFlagS == 1) {
							this.stageFlagS = 2;
							break;
						}
						if (this.stageFlagP == 1) {
							this.stageFlagP = 2;
							break;
						}
						if (this.stageFlagT == 1) {
							this.stageFlagT = 2;
							break;
						}
						if (this.stageFlagQ == 1) {
							this.stageFlagQ = 2;
							break;
						}
						if (this.stageFlagU == 1) {
							this.stageFlagU = 2;
						}
						break;
					case 6:
						// After the level banner on a regular level, the first confirm shows tip
						// 83 once per screen object (stageFlagR in mode 0, V in mode 1); the next
						// goes to play, or to state 23 when options are visible. lines is the
						// message area minus two arrow heights, in text rows, minus 1.
						if (GameContext.level != 4 && GameContext.level != 8) {
							if (this.stageFlagR == 0 && GameContext.gameMode == 0) {
								GameContext.gameState = 5;
								this.textId = 83;
								final int lines = (Layout.messageHeight - (GameContext.arrowsImage
										.getHeight() << 1)) / GameContext.tileSize - 1;
								this.app.scrollingText.setTextById(this.textId, lines);
								this.stageFlagR = 1;
								break;
							}
							if (this.stageFlagV == 0 && GameContext.gameMode == 1) {
								GameContext.gameState = 5;
								this.stageFlagV = 1;
								this.textId = 83;
								final int lines = (Layout.messageHeight - (GameContext.arrowsImage
										.getHeight() << 1)) / GameContext.tileSize - 1;
								this.app.scrollingText.setTextById(this.textId, lines);
								break;
							}
							if (!GameContext.optionsVisible) {
								GameContext.gameState = 4;
							} else {
								GameContext.gameState = 23;
							}
							GameContext.leftOption = -1;
							GameContext.rightOption = -1;
							break;
						}
						// On boss levels the banner ignores confirm until the top curtain has
						// closed.
						if (this.count >= this.curtainTop) {
							if (this.stageFlagR == 0 && GameContext.gameMode == 0) {
								GameContext.gameState = 5;
								this.textId = 83;
								final int lines = (Layout.messageHeight - (GameContext.arrowsImage
										.getHeight() << 1)) / GameContext.tileSize - 1;
								this.app.scrollingText.setTextById(this.textId, lines);
								this.stageFlagR = 1;
							} else if (this.stageFlagV == 0 && GameContext.gameMode == 1) {
								GameContext.gameState = 5;
								this.stageFlagV = 1;
								this.textId = 83;
								final int lines = (Layout.messageHeight - (GameContext.arrowsImage
										.getHeight() << 1)) / GameContext.tileSize - 1;
								this.app.scrollingText.setTextById(this.textId, lines);
							} else {
								if (!GameContext.optionsVisible) {
									GameContext.gameState = 4;
								} else {
									GameContext.gameState = 23;
								}
								GameContext.leftOption = -1;
								GameContext.rightOption = -1;
							}
						}
						break;
					case 8:
						// Confirm on the intro spawns the first wave and shows the banner in mode
						// 0; other modes go to the tip state. The intro image is dropped once the
						// intro is left.
						if (GameContext.gameMode == 0) {
							this.spawnEnemies();
							GameContext.gameState = 6;
						} else {
							GameContext.gameState = 5;
						}
						this.introImage = null;
						break;
					case 9:
						// Confirm on the loss screen opens name entry with the final score.
						this.releaseAll();
						this.context.scoreBoard.start(GameContext.score);
						GameContext.gameState = 15;
						break;
					case 10:
						// Confirm on the win screen starts name entry and resets the saved level,
						// the level and the carried score, so the next game begins at level 1 from
						// 0.
						this.releaseAll();
						this.context.scoreBoard.start(GameContext.score);
						GameContext.savedLevel = 1;
						GameContext.level = 1;
						GameContext.carriedScore = 0;
						this.context.scoreBoard.saveScores();
						GameContext.gameState = 15;
						break;
					case 11:
						// Confirm on states 11 and 12 reloads the level and returns to its intro.
						GameContext.gameState = 8;
						this.loadLevel();
						break;
					case 12:
						GameContext.gameState = 8;
						this.loadLevel();
						break;
					case 13:
						// On the level-complete screen, confirm loads the next level through the
						// loading bar when the game was neither lost nor won. Otherwise a
						// qualifying positive score goes to name entry, while a qualifying score
						// of 0 or a non-qualifying one leaves the state at 13.
						if (!GameContext.lost && !GameContext.won) {
							this.app.stopSounds();
							GameContext.gameState = 16;
							break;
						}
						GameContext.lost = false;
						GameContext.won = false;
						if (this.context.scoreBoard.qualifies(GameContext.score, GameContext.gameMode)) {
							if (GameContext.score > 0) {
								this.releaseAll();
								this.context.scoreBoard.start(GameContext.score);
								GameContext.gameState = 15;
							} else {
								GameContext.gameState = 13;
							}
						}
						break;
					case 19:
						// Confirm on the submit prompt starts the connection thread and shows the
						// connecting screen.
						GameContext.gameState = 20;
						ConnectingIndicator.taskType = 20;
						this.connectingIndicator.startThread();
						break;
					case 21:
						this.pendingEnd = true;
						break;
					case 23:
						// Key 8 does nothing in state 23; key 27 starts BuyGameTask on a new
						// thread and destroys the view.
						if (keyCode != 8 && keyCode != 21) {
							new Thread(new BuyGameTask(this)).start();
							GameView.destroy();
						}
						break;
					}
					break;
				case 15:
				case 29:
					// The back keys close a menu page, leave the loss screen for a reload, or
					// return to the main menu from the states below, freeing the level.
					switch (GameContext.gameState) {
					case 2:
						this.goBack();
						break;
					case 9:
						this.clearResult();
						GameContext.gameState = 16;
						// Outside mode 1 the total is reset to savedScore before the level
						// reloads.
						if (GameContext.gameMode != 1) {
							GameContext.score = GameContext.savedScore;
						}
						break;
					case 13:
						if (GameContext.lost) {
							GameContext.lost = false;
							GameContext.won = false;
							this.releaseAll();
							MenuCanvas.screenState = 0;
							GameContext.menuSelection = 0;
							this.setRequest(1, true);
						}
						break;
					case 17:
						// Cancelling the connection clears the response code and the indicator's
						// thread reference and sets connectionCancelled before leaving.
						GameContext.responseCode = 0;
						this.connectingIndicator.finished = false;
						this.connectingIndicator.thread = null;
						GameContext.connectionCancelled = true;
						MenuCanvas.screenState = 0;
						GameContext.menuSelection = 0;
						this.setRequest(1, true);
						this.releaseAll();
						break;
					case 19:
						MenuCanvas.screenState = 0;
						GameContext.menuSelection = 0;
						this.setRequest(1, true);
						this.releaseAll();
						break;
					case 20:
						GameContext.responseCode = 0;
						this.connectingIndicator.finished = false;
						this.connectingIndicator.thread = null;
						GameContext.connectionCancelled = true;
						MenuCanvas.screenState = 0;
						GameContext.menuSelection = 0;
						this.setRequest(1, true);
						this.releaseAll();
						break;
					case 23:
						MenuCanvas.screenState = 0;
						GameContext.menuSelection = 0;
						this.setRequest(1, true);
						this.releaseAll();
						break;
					}
					break;
				case 16:
					// Key 16 is the melee attack. It works only during play, when the player is
					// not already in melee, state 0 or state 10, and only when readyFlag is set
					// and the power bar is full. The animation depends on the level band: 3 up to
					// level 4, 4 up to 8 and 1 up to 12. Clearing readyFlag makes drawHud drain
					// the bar.
					if (GameContext.gameState == 4 && this.player.state != 0
							&& this.player.state != 10 && this.player.state != 3
							&& this.player.state != 4 && this.player.state != 1
							&& this.readyFlag && this.barFill >= GameplayScreen.maxBarFill) {
						this.player.frame = 0;
						this.frameCounter = 0;
						this.pausedFlag = false;
						if (GameContext.level <= 4) {
							this.player.state = 3;
							this.player.attackBlocked = false;
						} else if (GameContext.level > 4
								&& GameContext.level <= 8) {
							this.player.state = 4;
							this.player.attackBlocked = false;
						} else if (GameContext.level > 8
								&& GameContext.level <= 12) {
							this.player.state = 1;
							this.player.attackBlocked = false;
						}
						this.readyFlag = false;
					}
					break;
				case 17:
					// Key 17 works only when the cheatEnabled property is the string "true". It
					// sets elapsedFrames to 3600, which brings progress to levelLength on every
					// regular level because 3600 is the largest frame budget, and sets boss health
					// to 0.
					if (GameMIDlet.cheatEnabled != null
							&& GameMIDlet.cheatEnabled.equals("true")
							&& GameContext.gameState == 4) {
						this.elapsedFrames = 3600;
						this.enemies[0].health = 0;
						this.count = 0;
						this.curtainCount2 = 0;
					}
					break;
				case 21:
					switch (GameContext.gameState) {
					case 1:
						GameContext.gameState = 4;
						GameContext.leftOption = -1;
						GameContext.rightOption = -1;
						break;
					case 2:
						this.handleMenuSelect(keyCode);
						break;
					case 4:
						// Key 21 shoots during play, but only when the player is not in one of the
						// listed busy states and none of the Layout.shotCount shots is in flight.
						// The animation depends on the level band: 5 up to level 4, 2 up to 8 and
						// 6 up to 12.
						if (this.player.state != 3 && this.player.state != 5
								&& this.player.state != 9 && this.player.state != 2
								&& this.player.state != 6 && this.player.state != 0
								&& this.player.state != 3 && this.player.state != 10) {
							boolean shooting = false;
							for (int i = 0; i < Layout.shotCount; ++i) {
								if (this.player.shots[i].active) {
									shooting = true;
								}
							}
							if (!shooting) {
								this.player.frame = 0;
								if (this.player.state != 0) {
									if (GameContext.level <= 4) {
										this.player.state = 5;
									} else if (GameContext.level > 4
											&& GameContext.level <= 8) {
										this.player.state = 2;
									} else if (GameContext.level > 8
											&& GameContext.level <= 12) {
										this.player.state = 6;
									}
									this.player.attackBlocked = false;
								}
							}
						}
						break;
					// Unlike key 27, key 21 on a tip goes to state 23 when options are visible.
					case 5:
						if (!GameContext.optionsVisible) {
							GameContext.gameState = 4;
						} else {
							GameContext.gameState = 23;
						}
						GameContext.leftOption = -1;
						GameContext.rightOption = -1;
						if (this.stageFlagR == 1) {
							this.stageFlagR = 2;
							break;
						}
						if (this.stageFlagV == 1) {
							this.stageFlagV = 2;
							break;
						}
						if (this.stageFlagO == 1) {
							this.stageFlagO = 2;
							break;
						}
						if (this.stageFlagS == 1) {
							this.stageFlagS = 2;
							break;
						}
						if (this.stageFlagP == 1) {
							this.stageFlagP = 2;
							break;
						}
						if (this.stageFlagT == 1) {
							this.stageFlagT = 2;
							break;
						}
						if (this.stageFlagQ == 1) {
							this.stageFlagQ = 2;
							break;
						}
						if (this.stageFlagU == 1) {
							this.stageFlagU = 2;
						}
						break;
					case 6:
						if (GameContext.level != 4 && GameContext.level != 8) {
							if (this.stageFlagR == 0 && GameContext.gameMode == 0) {
								GameContext.gameState = 5;
								this.textId = 83;
								final int lines = (Layout.messageHeight - (GameContext.arrowsImage
										.getHeight() << 1)) / GameContext.tileSize - 1;
								this.app.scrollingText.setTextById(this.textId, lines);
								this.stageFlagR = 1;
								break;
							}
							if (this.stageFlagV == 0 && GameContext.gameMode == 1) {
								GameContext.gameState = 5;
								this.stageFlagV = 1;
								this.textId = 83;
								final int lines = (Layout.messageHeight - (GameContext.arrowsImage
										.getHeight() << 1)) / GameContext.tileSize - 1;
								this.app.scrollingText.setTextById(this.textId, lines);
								break;
							}
							GameContext.gameState = 4;
							GameContext.leftOption = -1;
							GameContext.rightOption = -1;
							break;
						}
						if (this.count >= this.curtainTop) {
							if (this.stageFlagR == 0 && GameContext.gameMode == 0) {
								GameContext.gameState = 5;
								this.textId = 83;
								final int lines = (Layout.messageHeight - (GameContext.arrowsImage
										.getHeight() << 1)) / GameContext.tileSize - 1;
								this.app.scrollingText.setTextById(this.textId, lines);
								this.stageFlagR = 1;
							} else if (this.stageFlagV == 0 && GameContext.gameMode == 1) {
								GameContext.gameState = 5;
								this.stageFlagV = 1;
								this.textId = 83;
								final int lines = (Layout.messageHeight - (GameContext.arrowsImage
										.getHeight() << 1)) / GameContext.tileSize - 1;
								this.app.scrollingText.setTextById(this.textId, lines);
							} else {
								GameContext.gameState = 4;
								GameContext.leftOption = -1;
								GameContext.rightOption = -1;
							}
						}
						break;
					case 8:
						if (GameContext.gameMode == 0) {
							this.spawnEnemies();
							GameContext.gameState = 6;
						} else {
							GameContext.gameState = 5;
						}
						this.introImage = null;
						break;
					case 10:
						this.releaseAll();
						this.context.scoreBoard.start(GameContext.score);
						GameContext.savedLevel = 1;
						GameContext.level = 1;
						GameContext.carriedScore = 0;
						this.context.scoreBoard.saveScores();
						GameContext.gameState = 15;
						break;
					case 11:
						this.loadLevel();
						GameContext.gameState = 8;
						break;
					case 12:
						this.loadLevel();
						GameContext.gameState = 8;
						break;
					case 13:
						if (!GameContext.lost && !GameContext.won) {
							this.app.stopSounds();
							GameContext.gameState = 16;
							break;
						}
						GameContext.lost = false;
						GameContext.won = false;
						if (this.context.scoreBoard.qualifies(GameContext.score, GameContext.gameMode)) {
							if (GameContext.score > 0) {
								this.releaseAll();
								this.context.scoreBoard.start(GameContext.score);
								GameContext.gameState = 15;
							} else {
								GameContext.gameState = 13;
							}
						}
						break;
					case 21:
						// Key 21 in state 21 also stops sounds.
						this.app.stopSounds();
						this.pendingEnd = true;
						break;
					}
					break;
				}
			}
		}
	}

	/**
	 * Frees the level resources; the shared sprites stay loaded.
	 */
	@Override
	public void destroy() {
		this.releaseAll();
	}

	/**
	 * Shows the page the menu links back to from the current one, keeping its selection, when such
	 * a link exists.
	 */
	void goBack() {
		if (GameplayScreen.menu.hasAction(GameplayScreen.menuIndex)) {
			this.showMenu(GameplayScreen.menu.getAction(GameplayScreen.menuIndex), false);
		}
	}

	/**
	 * Draws one step of the loading screen and advances it. loadingPercent is loadProgress * 4, so
	 * the bar fills in 25 frames; at 100, onLoadingDone picks the next state and the counters are
	 * reset for the next load.
	 */
	public void drawLoading(final CanvasGraphics graphics) {
		if (this.loadingImage == null) {
			this.loadingImage = Resources.getImage(2049);
		}
		this.loadingPercent = GameContext.loadProgress * 100 / 25;
		if (this.loadingPercent % 50 == 0) {
			this.loadingTick = 0;
		} else {
			this.loadingTick += 5;
		}
		if (this.loadingPercent >= 100) {
			this.loadingPercent = 100;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
		// The width is rounded down to a multiple of 100 plus 4, e.g. 484 for a 480-pixel screen
		// or 304 for 359; barWidth / 100 is then the pixels per percent, 4 in the first case.
		final int barWidth = GameContext.screenWidth / 100 * 100 + 4;
		// The image rides along the bar: at 50 percent on a 480-pixel screen it is drawn at x 200.
		graphics.drawImage(this.loadingImage, this.loadingPercent * (barWidth / 100),
				GameContext.screenHeight - (this.loadingImage.getHeight() << 3), 20);
		graphics.setColor(16776960);
		final int barY = GameContext.screenHeight - (this.loadingImage.getHeight() << 3)
				+ 4;
		graphics.fillRect(0, barY, barWidth / 100 * this.loadingPercent, 1);
		if (this.loadingPercent < 100) {
			++GameContext.loadProgress;
		} else {
			this.onLoadingDone();
			this.loadingPercent = 0;
			GameContext.loadProgress = 0;
		}
	}

	/**
	 * Per-frame dispatcher: each gameState paints its screen and, where play is involved, runs
	 * updateGame. In states 5, 6 and 21 the scene is drawn before updateGame; in state 4 it is
	 * drawn after.
	 */
	void drawState(final CanvasGraphics canvasGraphics) {
		switch (GameContext.gameState) {
		case 1: {
			this.drawScene(canvasGraphics);
			break;
		}
		case 2: {
			if (GameplayScreen.menuIndex != 1 && GameplayScreen.menuIndex != 3) {
				drawBackdrop(canvasGraphics);
			} else {
				this.drawScene(canvasGraphics);
			}
			GameplayScreen.menu.paintItems(canvasGraphics, GameplayScreen.menuIndex);
			break;
		}
		case 3: {
			this.updateIdle();
			break;
		}
		case 4:
		case 23: {
			this.updateGame();
			this.drawScene(canvasGraphics);
			// Events raised during the update are handled in the same frame, before the HUD is
			// drawn.
			if (GameContext.gameEvent != 4) {
				this.handleGameEvent();
			}
			// The buttons, logo and progress bar are skipped when the update has just opened a tip
			// (state 5) and in state 23; mode 1 has no progress bar.
			if (GameContext.gameState != 5 && GameContext.gameState != 23) {
				drawButtons(canvasGraphics);
				this.drawIcon(canvasGraphics, GameplayScreen.spriteX[6], GameplayScreen.spriteY[6],
						0);
				if (GameContext.gameMode != 1) {
					this.drawProgress(canvasGraphics);
				}
			}
			break;
		}
		case 5: {
			this.drawScene(canvasGraphics);
			this.updateGame();
			this.drawTip(canvasGraphics);
			break;
		}
		case 6: {
			this.drawScene(canvasGraphics);
			this.updateGame();
			this.drawLevelBanner(canvasGraphics);
			break;
		}
		case 8: {
			this.updateGame();
			this.drawLevelIntro(canvasGraphics);
			this.context.scoreBoard.refresh();
			break;
		}
		case 9: {
			// The result states reset the curtains, so the next boss banner closes them from the
			// start.
			this.count = 0;
			this.curtainCount2 = 0;
			this.drawResult(canvasGraphics);
			this.updateInputLock();
			break;
		}
		case 10: {
			this.count = 0;
			this.curtainCount2 = 0;
			this.drawResult(canvasGraphics);
			this.updateInputLock();
			break;
		}
		case 11:
		case 12: {
			this.drawScene(canvasGraphics);
			break;
		}
		case 13: {
			this.drawLevelComplete(canvasGraphics);
			this.updateInputLock();
			break;
		}
		case 15: {
			drawBackdrop(canvasGraphics);
			this.drawMenuBackground(canvasGraphics);
			this.context.scoreBoard.update();
			this.context.scoreBoard.paint(canvasGraphics);
			break;
		}
		case 17: {
			drawBackdrop(canvasGraphics);
			this.context.scoreBoard.paintResults(canvasGraphics, GameContext.gameState);
			break;
		}
		case 19: {
			this.drawSubmitPrompt(canvasGraphics);
			break;
		}
		case 20: {
			canvasGraphics.setColor(0);
			canvasGraphics.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
			drawBackdrop(canvasGraphics);
			this.connectingIndicator.drawConnecting(canvasGraphics);
			break;
		}
		case 21: {
			this.drawScene(canvasGraphics);
			this.updateGame();
			// State 21 lasts one frame in mode 0: the update does nothing outside state 4, and
			// showLevelComplete moves to state 13. The input lock set when the level ended is
			// lifted here.
			this.showLevelComplete();
			this.inputLocked = false;
			this.pendingEnd = true;
			this.updateInputLock();
			break;
		}
		case 22: {
			drawBackdrop(canvasGraphics);
			this.app.textRenderer.setGlyphs(GameView.hudSprites);
			GameView.textLayout.layout(this.app.textRenderer,
					GameView.textBank.get(85), GameContext.screenWidth - 50);
			// The text block is centred vertically, with one glyph height of space above it and
			// one below.
			final int n = (this.app.textRenderer.charHeight('R') << 1)
					+ GameView.textLayout.getHeight();
			final int n2 = (GameContext.screenHeight >> 1) - (n >> 1);
			GameView.textLayout.draw(canvasGraphics,
					GameContext.screenWidth - GameView.textLayout.getMaxWidth() >> 1,
					n2 + this.app.textRenderer.charHeight('R'), 17);
			this.context.drawSoftKeys(90, -1, canvasGraphics, false);
			break;
		}
		}
	}

	/**
	 * Draws the tip whose stage flag is at 1: text 83 in the message panel, or a pickup tip in a
	 * panel of its own height. The kind 0 and kind 2 tips also draw an image below the middle of
	 * the screen.
	 */
	void drawTip(final CanvasGraphics graphics) {
		GameplayScreen.panelWidth = GameContext.screenWidth;
		GameplayScreen.panelY = (GameContext.screenHeight >> 1) - 10;
		this.app.textRenderer.setGlyphs(GameView.hudSprites);
		if (this.stageFlagR == 1 || this.stageFlagV == 1) {
			// The scrolling text is centred by starting half its visible height above the screen
			// middle; the visible rows are the panel height minus two arrow heights, in tile rows,
			// minus 1.
			final int n = (Layout.messageHeight - (GameContext.arrowsImage.getHeight() << 1))
					/ GameContext.tileSize - 1;
			GameplayScreen.panelYSmall = (GameContext.screenHeight >> 1) - (Layout.messageHeight >> 1);
			this.drawPanel(graphics, GameplayScreen.panelX, GameplayScreen.panelYSmall, GameplayScreen.panelWidth,
					Layout.messageHeight);
			this.app.scrollingText.draw(graphics,
					(GameContext.screenHeight >> 1)
							- (GameContext.tileSize * n >> 1),
					true);
			graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
			this.context.drawSoftKeys(42, -1, graphics, false);
		} else if (this.stageFlagO == 1 || this.stageFlagS == 1) {
			GameplayScreen.panelYMedium = (GameContext.screenHeight >> 1) - (Layout.healthTipHeight >> 1);
			this.drawPanel(graphics, GameplayScreen.panelX, GameplayScreen.panelYMedium, GameplayScreen.panelWidth,
					Layout.healthTipHeight);
			final int n2 = (Layout.healthTipHeight - (GameContext.arrowsImage.getHeight() << 1))
					/ GameContext.tileSize - 1;
			this.app.scrollingText.draw(graphics,
					(GameContext.screenHeight >> 1)
							- (n2 * GameContext.tileSize >> 1),
					true);
			graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
			final GameImage image = Resources.getImage(35840);
			graphics.drawImage(image, GameContext.screenWidth - image.getWidth() >> 1,
					GameContext.screenHeight + image.getHeight() >> 1, 20);
			this.context.drawSoftKeys(42, -1, graphics, false);
		} else if (this.stageFlagP == 1 || this.stageFlagT == 1) {
			final int n3 = (Layout.powerTipHeight - (GameContext.arrowsImage.getHeight() << 1))
					/ GameContext.tileSize - 1;
			GameplayScreen.panelYMedium = (GameContext.screenHeight >> 1) - (Layout.powerTipHeight >> 1);
			this.drawPanel(graphics, GameplayScreen.panelX, GameplayScreen.panelYMedium, GameplayScreen.panelWidth,
					Layout.powerTipHeight);
			this.app.scrollingText.draw(graphics,
					(GameContext.screenHeight >> 1)
							- (GameContext.tileSize * n3 >> 1),
					true);
			graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
			this.context.drawSoftKeys(42, -1, graphics, false);
		} else if (this.stageFlagQ == 1 || this.stageFlagU == 1) {
			final int n4 = (Layout.specialTipHeight - (GameContext.arrowsImage.getHeight() << 1))
					/ GameContext.tileSize - 1;
			GameplayScreen.panelYMedium = (GameContext.screenHeight >> 1) - (Layout.specialTipHeight >> 1);
			this.drawPanel(graphics, GameplayScreen.panelX, GameplayScreen.panelYMedium, GameplayScreen.panelWidth,
					Layout.specialTipHeight);
			this.app.scrollingText.draw(graphics,
					(GameContext.screenHeight >> 1)
							- (GameContext.tileSize * n4 >> 1),
					true);
			graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
			final GameImage image2 = Resources.getImage(36864);
			graphics.drawImage(image2,
					GameContext.screenWidth - image2.getWidth() >> 1,
					GameContext.screenHeight + image2.getHeight() + 20 >> 1, 20);
			this.context.drawSoftKeys(42, -1, graphics, false);
		}
	}

	/**
	 * Paints the background layers and the win or loss image at the screen midpoint. On a win with
	 * winFlash set, the score board is saved once on the first frame; the loss screen shows a
	 * second soft key.
	 */
	public void drawResult(final CanvasGraphics graphics) {
		this.drawFarLayer(graphics);
		this.drawNearLayers(graphics);
		if (GameContext.won) {
			graphics.drawImage(this.winImage, GameContext.screenWidth >> 1,
					GameContext.screenHeight >> 1, 3);
			if (this.winFlash) {
				this.context.scoreBoard.saveScores();
				this.winFlash = false;
			}
			graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
			this.context.drawSoftKeys(42, -1, graphics, false);
		} else {
			graphics.drawImage(this.loseImage, GameContext.screenWidth >> 1,
					GameContext.screenHeight >> 1, 3);
			graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
			this.context.drawSoftKeys(42, 52, graphics, false);
		}
		graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
	}

	/**
	 * Asks whether to submit the score online; in onButton, confirm starts the connection and back
	 * returns to the menu.
	 */
	void drawSubmitPrompt(final CanvasGraphics graphics) {
		drawBackdrop(graphics);
		this.app.textRenderer.drawString(graphics, "Submit Online?",
				GameContext.screenWidth >> 1,
				(Layout.titleHeight - this.app.textRenderer.getHeight() >> 1) + Layout.titleY,
				17);
		graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
		this.context.drawSoftKeys(2, 3, graphics, false);
	}

	/**
	 * Boss levels use the shared backdrop; other levels clear to black and draw the intro art
	 * horizontally centred at the screen height minus its own height. The level text is set on
	 * every frame and drawn at the middle on boss levels, otherwise at twice Layout.textTop.
	 */
	void drawLevelIntro(final CanvasGraphics graphics) {
		if (GameContext.level % 4 == 0) {
			drawBackdrop(graphics);
		} else if (GameContext.level % 4 != 0) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
			graphics.drawImage(this.introImage,
					GameContext.screenWidth - this.introImage.getWidth() >> 1,
					GameContext.screenHeight - this.introImage.getHeight(), 20);
		}
		graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
		this.updateLevelText();
		this.app.scrollingText.setTextById(this.textId, 10);
		if (GameContext.level % 4 == 0) {
			this.app.scrollingText.draw(graphics, GameContext.screenHeight >> 1, true);
		} else {
			this.app.scrollingText.draw(graphics, Layout.textTop << 1, true);
		}
		graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
		graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
		this.context.drawSoftKeys(42, -1, graphics, false);
	}

	public void drawMenuBackground(final CanvasGraphics graphics) {
		graphics.setColor(2753026);
		graphics.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
	}

	/**
	 * Paints the play field in the listed states, back to front: ground, far and near layers,
	 * pickups at or above the player, the collect effect, enemies, the player, enemies again,
	 * pickups below the player, and then the HUD, except on the banner state 6.
	 */
	void drawScene(final CanvasGraphics graphics) {
		switch (GameContext.gameState) {
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 8:
		case 11:
		case 23: {
			// The shot count is refreshed from powerMode before drawing, so a change of power mode
			// applies from the next update.
			if (this.powerMode) {
				Layout.shotCount = 3;
			} else {
				Layout.shotCount = 1;
			}
			this.drawGround(graphics);
			this.drawFarLayer(graphics);
			this.drawNearLayers(graphics);
			this.drawPickups(graphics, false);
			this.drawPickupEffect(graphics);
			this.drawEnemies(graphics, false);
			this.drawPlayer(graphics);
			this.drawEnemies(graphics, true);
			this.drawPickups(graphics, true);
			if (GameContext.gameState != 6) {
				this.drawHud(graphics);
			}
			// Idle time is counted here, once per drawn frame while the player is in state 0.
			if (this.player.state == 0) {
				++this.idleCounter;
			}
			break;
		}
		}
	}

	/**
	 * Releasing any key stops all four directions, so the player stops even while another
	 * direction key is still held; the switch below only repeats this for particular keys.
	 */
	@Override
	public void keyReleased(final int n) {
		GameplayScreen.moveLeft = false;
		GameplayScreen.moveRight = false;
		GameplayScreen.moveUp = false;
		GameplayScreen.moveDown = false;
		switch (n) {
		case 1:
		case 18: {
			switch (GameContext.gameState) {
			case 4:
			case 5: {
				GameplayScreen.moveUp = false;
				break;
			}
			}
			break;
		}
		case 2:
		case 20: {
			switch (GameContext.gameState) {
			case 4:
			case 5: {
				GameplayScreen.moveLeft = false;
				break;
			}
			}
			break;
		}
		case 5:
		case 22: {
			switch (GameContext.gameState) {
			case 4:
			case 5: {
				GameplayScreen.moveRight = false;
				break;
			}
			}
			break;
		}
		case 6:
		case 24: {
			switch (GameContext.gameState) {
			case 3:
			case 4:
			case 5:
			case 8: {
				GameplayScreen.moveDown = false;
				break;
			}
			}
			break;
		}
		}
	}

	/**
	 * Draws the HUD art, the power bar and the health bar, and steps the power bar and the health
	 * blink counter, so both advance only while the HUD is drawn.
	 */
	void drawHud(final CanvasGraphics canvasGraphics) {
		final Box box = new Box(Layout.healthBarX - 1, Layout.healthBarY - 1, Layout.healthBarWidth + 2,
				Layout.barThickness + 1);
		new Box(Layout.powerBarX - 1, Layout.powerBarY - 1, Layout.powerBarWidth + 2,
				Layout.barThickness + 1);
		final Box box3 = new Box();
		canvasGraphics.drawImage(this.hudImage, 0, 0, 20);
		final Box box4 = new Box();
		// The power bar width is barFill * powerBarWidth / maxBarFill; the bar neither drains nor
		// refills in the menu (2) or tip (5) states.
		box4.setBounds(Layout.powerBarX, Layout.powerBarY,
				this.barFill * Layout.powerBarWidth / GameplayScreen.maxBarFill, Layout.barThickness);
		box4.fillBox(canvasGraphics, box4, 16776960);
		if (!this.readyFlag) {
			if (this.barFill > 0 && GameContext.gameState != 2 && GameContext.gameState != 5) {
				this.barFill -= 5;
			} else if (this.barFill <= 0) {
				this.readyFlag = true;
			}
		} else if (this.readyFlag && this.barFill < GameplayScreen.maxBarFill
				&& GameContext.gameState != 2 && GameContext.gameState != 5) {
			++this.barFill;
		}
		// The health bar scales 30 health to its full width, so 15 health on a 60-pixel bar draws
		// 30 pixels.
		box3.setBounds(Layout.healthBarX, Layout.healthBarY,
				this.player.health * Layout.healthBarWidth / 30, Layout.barThickness);
		if (this.blinkA) {
			box3.fillBox(canvasGraphics, box3, 16711680);
		} else {
			box3.fillBox(canvasGraphics, box3, 65280);
		}
		final int health = this.player.health;
		// Blinking starts when the bordered width times health / 30 is below 30: with a 58-pixel
		// bar the border box is 60 wide, so at health 14 or less. flashA counts frames; the bar
		// switches to the alternate colour when the count is 2 mod 6 and back at 5 mod 6, and the
		// count wraps after 100.
		if (box.width * health / 30 < 30) {
			++this.flashA;
			if (this.flashA % 6 == 2) {
				if (GameContext.gameState != 2) {
					this.blinkA = true;
				} else {
					this.blinkA = false;
				}
			} else if (this.flashA % 6 == 5) {
				this.blinkA = false;
			}
			if (this.flashA > 100) {
				this.flashA = 0;
			}
		} else {
			this.blinkA = false;
			this.flashA = 0;
		}
	}

	/**
	 * Regular levels only: draws the bar's border and fill, then two '>' markers 4 and 8 pixels
	 * past the progress point. barStartX follows progress for the next frame, and within textWidth
	 * of the right edge the blink counter runs like the health bar's.
	 */
	void drawProgress(final CanvasGraphics graphics) {
		switch (GameContext.level) {
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11: {
			final Box box = new Box(0, this.groundY - 1, this.levelLength,
					this.barHeight + 3);
			box.drawBorder(graphics, box, 0);
			final Box box2 = new Box(this.barStartX, this.groundY + 1,
					this.levelLength, this.barHeight);
			if (!this.blinkB) {
				box2.fillBox(graphics, box2, 5101824);
			} else {
				box2.fillBox(graphics, box2, 5101824);
			}
			this.barStartX = this.progress + 3;
			this.app.textRenderer.setGlyphs(GameView.hudSprites);
			this.app.textRenderer
					.drawString(graphics, ">", this.barOriginX + this.progress + 4,
							this.barY + 1
									- (this.app.textRenderer.getHeight()
											- this.barHeight >> 1)
									+ 0,
							17);
			this.app.textRenderer
					.drawString(graphics, ">", this.barOriginX + this.progress + 8,
							this.barY + 1
									- (this.app.textRenderer.getHeight()
											- this.barHeight >> 1)
									+ 0,
							17);
			if (this.progress > GameContext.screenWidth - this.textWidth) {
				++this.flashB;
				if (this.flashB % 6 == 2) {
					if (GameContext.gameState != 2) {
						this.blinkB = true;
					} else {
						this.blinkB = false;
					}
				} else if (this.flashB % 6 == 5) {
					this.blinkB = false;
				}
				if (this.flashB > 100) {
					this.flashB = 0;
				}
				break;
			}
			this.blinkB = false;
			this.flashB = 0;
			break;
		}
		}
	}

	/**
	 * Initialises an enemy slot for the given kind. On boss levels outside mode 1 it places a
	 * motionless boss with 50 health in its attack state, sets its shot slots and derives its
	 * contactBox from animation rectangles. On other levels it places a regular enemy off the
	 * right edge at a random height, with health and state set by kind.
	 */
	void spawnEnemy(final int kind, final int slot) {
		if ((GameContext.level == 12 || GameContext.level == 4
				|| GameContext.level == 8) && GameContext.gameMode != 1) {
			this.enemies[slot].health = 50;
			this.enemies[slot].speed = 0;
			this.enemies[slot].strength = 3;
			if (GameContext.level == 4) {
				this.enemies[slot].state = 12;
			} else if (GameContext.level == 8) {
				this.enemies[slot].state = 15;
			} else if (GameContext.level == 12) {
				this.enemies[slot].state = 19;
			}
			if (GameContext.level == 4) {
				if (this.isSmallScreen) {
					// On small screens, level 4 moves the boss right by a sixteenth of its width
					// minus a 128th: with width 256 the boss stands at screenWidth - 242.
					this.enemies[slot].bounds.x = GameContext.screenWidth
							- this.enemyAnims.maps[this.enemies[slot].state].width
							+ (this.enemyAnims.maps[this.enemies[slot].state].width >> 4)
							- (this.enemyAnims.maps[this.enemies[slot].state].width >> 7);
				} else {
					this.enemies[slot].bounds.x = GameContext.screenWidth
							- this.enemyAnims.maps[this.enemies[slot].state].width + 110;
				}
			} else if (GameContext.level == 8) {
				if (this.isSmallScreen) {
					this.enemies[slot].bounds.x = GameContext.screenWidth
							- this.enemyAnims.maps[this.enemies[slot].state].width;
				} else {
					this.enemies[slot].bounds.x = GameContext.screenWidth
							- this.enemyAnims.maps[this.enemies[slot].state].width + 50;
				}
			} else if (this.isSmallScreen) {
				this.enemies[slot].bounds.x = GameContext.screenWidth
						- this.enemyAnims.maps[this.enemies[slot].state].width;
			} else {
				this.enemies[slot].bounds.x = GameContext.screenWidth
						- this.enemyAnims.maps[this.enemies[slot].state].width + 30;
			}
			// Level 4 puts the boss's middle on the bottom edge; the other levels centre it
			// vertically, since the shift applies to the whole difference, e.g. (320 - 200) >> 1 =
			// 60.
			if (GameContext.level == 4) {
				this.enemies[slot].bounds.y = GameContext.screenHeight
						- (this.enemyAnims.maps[this.enemies[slot].state].height >> 1);
			} else {
				this.enemies[slot].bounds.y = GameContext.screenHeight
						- this.enemyAnims.maps[this.enemies[slot].state].height >> 1;
			}
			this.enemies[slot].bounds.width = this.enemyAnims.maps[this.enemies[slot].state].width;
			this.enemies[slot].bounds.height = this.enemyAnims.maps[this.enemies[slot].state].height;
			this.enemies[slot].frame = 0;
			for (int i = 0; i < 4; ++i) {
				this.enemies[slot].shots[i].active = false;
				this.enemies[slot].shots[i].age = 0;
				this.enemies[slot].shots[i].box.x = this.enemies[slot].bounds.x;
				this.enemies[slot].shots[i].box.y = this.enemies[slot].bounds.y
						+ this.enemyAnims.maps[this.enemies[slot].state].height / 2
						+ Layout.bossAimOffset;
				this.enemies[slot].shots[i].box.width = GameplayScreen.bulletWidth;
				this.enemies[slot].shots[i].box.height = GameplayScreen.bulletHeight;
			}
			TileRect bodyRect = new TileRect();
			TileRect shotRect = new TileRect();
			if (GameContext.level == 4) {
				if (this.isSmallScreen) {
					bodyRect = this.enemyAnims.getTilePosition(this.enemies[slot].mirrored,
							this.enemies[slot].state, this.enemies[slot].frame, Layout.bossBoxLevel4,
							this.enemies[slot].bounds.x, this.enemies[slot].bounds.y);
				} else {
					bodyRect = this.enemyAnims.getTilePosition(this.enemies[slot].mirrored,
							this.enemies[slot].state, 4, Layout.bossBoxLevel4, this.enemies[slot].bounds.x,
							this.enemies[slot].bounds.y);
				}
			} else if (GameContext.level == 8) {
				bodyRect = this.enemyAnims.getTilePosition(this.enemies[slot].mirrored,
						this.enemies[slot].state, this.enemies[slot].frame, Layout.bossBoxLevel8,
						this.enemies[slot].bounds.x, this.enemies[slot].bounds.y);
			} else if (GameContext.level == 12) {
				if (this.isSmallScreen) {
					bodyRect = this.enemyAnims.getTilePosition(this.enemies[slot].mirrored,
							this.enemies[slot].state, 1, Layout.bossBoxLevel12, this.enemies[slot].bounds.x,
							this.enemies[slot].bounds.y);
					shotRect = this.enemyAnims.getTilePosition(this.enemies[slot].mirrored,
							this.enemies[slot].state, 1, Layout.bossShotBoxLevel12, this.enemies[slot].bounds.x,
							this.enemies[slot].bounds.y);
				} else {
					bodyRect = this.enemyAnims.getTilePosition(this.enemies[slot].mirrored,
							this.enemies[slot].state, 11, Layout.bossBoxLevel12, this.enemies[slot].bounds.x,
							this.enemies[slot].bounds.y);
					shotRect = this.enemyAnims.getTilePosition(this.enemies[slot].mirrored,
							this.enemies[slot].state, 12, Layout.bossShotBoxLevel12, this.enemies[slot].bounds.x,
							this.enemies[slot].bounds.y);
				}
			}
			// contactBox runs from the boss's left edge to the left edge of the body rectangle,
			// and takes that rectangle's top and height.
			this.enemies[slot].contactBox.x = this.enemies[slot].bounds.x;
			this.enemies[slot].contactBox.y = bodyRect.y;
			this.enemies[slot].contactBox.width = bodyRect.x - this.enemies[slot].bounds.x;
			this.enemies[slot].contactBox.height = bodyRect.height;
			if (this.isSmallScreen) {
				this.bulletOffsetX = shotRect.width;
			} else {
				this.bulletOffsetX = shotRect.width >> 1;
			}
			this.enemies[slot].alive = true;
			return;
		}
		final int top = Layout.playerTop;
		if (GameplayScreen.hudLeftHeight <= 0) {
			GameplayScreen.hudLeftHeight = 50;
		}
		// Regular enemies spawn between Layout.playerTop and groundY minus hit box 2 and the HUD
		// item height, minus their own height. Speed is random from 10 to 15 in state 1 and fixed
		// at enemySpeedMin otherwise.
		int bottom = this.groundY - this.player.hitBoxes[2].height
				- GameplayScreen.hudLeftHeight;
		int maxSpeed;
		int minSpeed;
		if (GameContext.gameState == 1) {
			maxSpeed = 15;
			if (GameplayScreen.hudLeftHeight <= 0) {
				GameplayScreen.hudLeftHeight = 50;
			}
			bottom = this.groundY - this.player.hitBoxes[2].height
					- GameplayScreen.hudLeftHeight;
			minSpeed = 10;
		} else {
			minSpeed = GameplayScreen.enemySpeedMin;
			maxSpeed = GameplayScreen.enemySpeedMin;
		}
		switch (kind) {
		case 0: {
			this.enemies[slot].health = 1;
			this.enemies[slot].speed = randomRange(minSpeed, maxSpeed);
			this.enemies[slot].strength = 0;
			this.enemies[slot].state = 1;
			break;
		}
		case 1: {
			this.enemies[slot].health = 1;
			this.enemies[slot].speed = randomRange(minSpeed, maxSpeed);
			this.enemies[slot].strength = 0;
			this.enemies[slot].state = 3;
			break;
		}
		case 2: {
			this.enemies[slot].health = 2;
			this.enemies[slot].speed = randomRange(minSpeed, maxSpeed);
			this.enemies[slot].strength = 0;
			this.enemies[slot].state = 4;
			break;
		}
		}
		final int lowest = bottom
				- this.enemyAnims.maps[this.enemies[slot].state].height;
		// Every branch picks a random y across the whole band.
		if (0 < GameplayScreen.enemyCount) {
			if (this.enemies[0].alive) {
				if (this.enemies[0].bounds.y <= (lowest - top >> 1) + top) {
					this.enemies[slot].bounds.y = randomRange(top, lowest);
				} else {
					this.enemies[slot].bounds.y = randomRange(top, lowest);
				}
			} else {
				this.enemies[slot].bounds.y = randomRange(top, lowest);
			}
		}
		// x starts past the right edge by the enemy's width plus a random gap that grows with the
		// level: on a 480-pixel screen at level 2 the gap is 30 to 150 pixels.
		this.enemies[slot].bounds.x = GameContext.screenWidth
				+ this.enemyAnims.maps[this.enemies[slot].state].width
				+ randomRange(GameContext.screenWidth >> 4,
						(GameContext.screenWidth >> 3) + (GameContext.screenWidth >> 4)
								* (GameContext.level + 1));
		this.enemies[slot].bounds.width = this.enemyAnims.maps[this.enemies[slot].state].width;
		this.enemies[slot].bounds.height = this.enemyAnims.maps[this.enemies[slot].state].height;
		this.enemies[slot].frame = 0;
		this.enemies[slot].alive = true;
		// Only kinds other than 0 get their shot slots reset here.
		if (kind != 0) {
			for (int i = 0; i < 4; ++i) {
				this.enemies[slot].shots[i].active = false;
				this.enemies[slot].shots[i].age = 0;
				this.enemies[slot].shots[i].box.x = this.enemies[slot].bounds.x;
				this.enemies[slot].shots[i].box.y = this.enemies[slot].bounds.y
						+ this.enemyAnims.maps[GameContext.difficulty * 3 + 4].height / 2;
				this.enemies[slot].shots[i].box.width = GameplayScreen.bulletWidth;
				this.enemies[slot].shots[i].box.height = GameplayScreen.bulletHeight;
			}
		}
		// Every overlapping pair of enemies found anywhere in the array pushes the new enemy 100
		// pixels further right.
		for (int i = 0; i < GameplayScreen.enemyCount - 1; ++i) {
			final Box box2 = new Box();
			for (int j = i + 1; j < GameplayScreen.enemyCount; ++j) {
				box2.x = this.enemies[i].bounds.x;
				box2.y = this.enemies[i].bounds.y;
				box2.width = this.enemies[i].bounds.width;
				box2.height = this.enemies[i].bounds.height;
				if (this.intersects(box2, this.enemies[j].bounds)) {
					this.enemies[slot].bounds.x += 100;
				}
			}
		}
	}

	/**
	 * Draws every active enemy shot with the shared bullet image, at its box x and 5 pixels below
	 * its box y.
	 */
	void drawEnemyShots(final CanvasGraphics canvasGraphics) {
		for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
			for (int j = 0; j < 4; ++j) {
				if (this.enemies[i].shots[j].active) {
					canvasGraphics.drawImage(this.bulletImage,
							this.enemies[i].shots[j].box.x,
							this.enemies[i].shots[j].box.y + 5, 20);
				}
			}
		}
	}

	/**
	 * Initialises the slot's pickup for the given kind. The first pickup of each kind per screen
	 * object opens its tip (gameState 5), and the tip text is loaded. The pickup starts three or
	 * four screen widths to the right, moves left at 7 to 10 pixels a frame, and is placed between
	 * a y equal to the near image's height and the floor band.
	 */
	void spawnPickup(final int kind, final int slot) {
		final int height = this.nearImages[0].getHeight();
		if (GameplayScreen.hudLeftHeight <= 0) {
			GameplayScreen.hudLeftHeight = 50;
		}
		int bottom = this.groundY - this.player.hitBoxes[2].height
				- (GameplayScreen.hudLeftHeight << 1);
		if (GameContext.gameMode == 1) {
			if (GameplayScreen.hudLeftHeight <= 0) {
				GameplayScreen.hudLeftHeight = 50;
			}
			bottom = this.groundY - this.player.hitBoxes[2].height
					- (GameplayScreen.hudLeftHeight << 1);
		}
		switch (kind) {
		case 0: {
			// This condition is always true, because level cannot equal 12, 4 and 8 at once.
			// The health tip text is loaded on every spawn.
			if (GameContext.level != 12 || GameContext.level != 4
					|| GameContext.level != 8 || GameContext.gameMode == 1) {
				if (this.stageFlagO == 0 && GameContext.gameMode == 0) {
					GameContext.gameState = 5;
					this.stageFlagO = 1;
				} else if (this.stageFlagS == 0 && GameContext.gameMode == 1) {
					GameContext.gameState = 5;
					this.stageFlagS = 1;
				}
				this.textId = 55;
				final int lines = (Layout.healthTipHeight - (GameContext.arrowsImage
						.getHeight() << 1))
						/ GameContext.tileSize;
				this.app.scrollingText.setTextById(this.textId, lines);
			}
			// Starting far to the right delays it: from 1920 pixels on a 480-pixel screen at speed
			// 7, it needs about 206 frames to reach the right edge.
			this.pickups[slot].speed = randomRange(7, 10);
			this.pickups[slot].state = 0;
			if (GameContext.level >= 8) {
				this.pickups[slot].bounds.x = GameContext.screenWidth * 3;
			} else {
				this.pickups[slot].bounds.x = GameContext.screenWidth * 4;
			}
			this.pickups[slot].bounds.width = this.pickupAnims.maps[0].width;
			this.pickups[slot].bounds.height = this.pickupAnims.maps[0].height;
			this.pickups[slot].frame = 0;
			this.pickups[slot].alive = true;
			this.pickups[slot].touched = false;
			break;
		}
		case 1: {
			if (this.stageFlagP == 0 && GameContext.gameMode == 0) {
				GameContext.gameState = 5;
				this.stageFlagP = 1;
			} else if (this.stageFlagT == 0 && GameContext.gameMode == 1) {
				GameContext.gameState = 5;
				this.stageFlagT = 1;
			}
			this.textId = 57;
			final int lines = (Layout.powerTipHeight - (GameContext.arrowsImage
					.getHeight() << 1))
					/ GameContext.tileSize;
			this.app.scrollingText.setTextById(this.textId, lines);
			this.pickups[slot].speed = randomRange(7, 10);
			this.pickups[slot].state = 1;
			this.pickups[slot].bounds.x = GameContext.screenWidth * 3;
			this.pickups[slot].bounds.width = this.pickupAnims.maps[1].width;
			this.pickups[slot].bounds.height = this.pickupAnims.maps[1].height;
			this.pickups[slot].frame = 0;
			this.pickups[slot].alive = true;
			this.pickups[slot].touched = false;
			break;
		}
		case 2: {
			if (this.stageFlagQ == 0 && GameContext.gameMode == 0) {
				GameContext.gameState = 5;
				this.stageFlagQ = 1;
			} else if (this.stageFlagU == 0 && GameContext.gameMode == 1) {
				GameContext.gameState = 5;
				this.stageFlagU = 1;
			}
			this.textId = 56;
			final int lines = (Layout.specialTipHeight - (GameContext.arrowsImage
					.getHeight() << 1))
					/ GameContext.tileSize;
			this.app.scrollingText.setTextById(this.textId, lines);
			this.pickups[slot].speed = randomRange(7, 10);
			this.pickups[slot].state = 2;
			this.pickups[slot].bounds.x = GameContext.screenWidth * 3;
			this.pickups[slot].bounds.width = this.pickupAnims.maps[2].width;
			this.pickups[slot].bounds.height = this.pickupAnims.maps[2].height;
			this.pickups[slot].frame = 0;
			this.pickups[slot].alive = true;
			this.pickups[slot].touched = false;
			break;
		}
		}
		final int lowest = bottom
				- this.pickupAnims.maps[this.pickups[slot].state].height;
		if (0 < 1) {
			// slot is 0 and was marked alive just above, so the row is chosen from its previous y:
			// a pickup last in the upper half of the band comes back in the lower half, and the
			// reverse. With height 100 and lowest 200, a previous y of 120 gives a new y from 150
			// to 200.
			if (this.pickups[0].alive) {
				if (this.pickups[0].bounds.y <= (lowest - height >> 1) + height) {
					this.pickups[slot].bounds.y = randomRange(height + (lowest - height >> 1), lowest);
				} else {
					this.pickups[slot].bounds.y = randomRange(height, (lowest - height >> 1) + height);
				}
			} else {
				this.pickups[slot].bounds.y = randomRange(height, lowest);
			}
		}
		final Box box = new Box();
		for (int i = 0; i < GameplayScreen.enemyCount; ++i) {
			if (this.enemies[i].health > 0) {
				box.x = this.pickups[slot].bounds.x;
				box.y = this.pickups[slot].bounds.y;
				box.width = this.pickups[slot].bounds.width + GameContext.screenWidth / 3;
				box.height = this.pickups[slot].bounds.height + GameContext.screenHeight / 3;
				// If a living enemy overlaps a box widened from the pickup's corner by a third of
				// the screen width and height, the pickup moves 60 pixels further right and takes
				// that enemy's speed.
				if (this.intersects(this.enemies[i].bounds, box)) {
					this.pickups[slot].bounds.x += 60;
					this.pickups[slot].speed = this.enemies[i].speed;
				}
			}
		}
	}

	/**
	 * The collect effect follows the player: 10 pixels to its left and 35 pixels above it, or 4
	 * above when difficulty is not 0.
	 */
	void drawPickupEffect(final CanvasGraphics graphics) {
		for (int i = 0; i < 1; ++i) {
			if (this.pickups[i].state == 3) {
				this.pickups[i].bounds.x = this.player.bounds.x - 10;
				if (GameContext.difficulty == 0) {
					this.pickups[i].bounds.y = this.player.bounds.y - 35;
				} else {
					this.pickups[i].bounds.y = this.player.bounds.y - 4;
				}
			}
			if (this.pickups[i].state == 3 && this.pickups[i].alive) {
				this.pickupAnims.drawMap(graphics, GameContext.tileDrawer, false,
						this.pickups[i].state, this.pickups[i].frame,
						this.pickups[i].bounds.x, this.pickups[i].bounds.y, 1);
			}
		}
	}

	/**
	 * Draws the player animation offset from its bounds by Layout.playerOffsetX and playerOffsetY,
	 * wrapping a frame that has run past its animation, then advances the power mode timer.
	 * Exceptions are swallowed, so an invalid state skips the player for that frame; the clip is
	 * reset either way.
	 */
	void drawPlayer(final CanvasGraphics graphics) {
		try {
			if (this.player.frame >= this.player.anims.maps[this.player.state].frameCount) {
				this.player.frame = 0;
			}
			this.player.anims.drawMap(graphics, GameContext.tileDrawer, false, this.player.state,
					this.player.frame, this.player.bounds.x - Layout.playerOffsetX, this.player.bounds.y
							- Layout.playerOffsetY, 1);
			this.updatePowerMode(graphics);
		} catch (Exception ex) {
		}
		graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
	}

	/**
	 * Draws groundImage side by side from x 0, one copy per pixel of screen width, all at y
	 * screenHeight with anchor value 36.
	 */
	public void drawGround(final CanvasGraphics graphics) {
		for (int i = 0; i < GameContext.screenWidth; ++i) {
			graphics.drawImage(this.groundImage, this.groundImage.getWidth() * i,
					GameContext.screenHeight, 36);
		}
	}

	/**
	 * Tiles far image 0 across the screen, 50 pixels above the top of the near layer. The start x
	 * is -(elapsedFrames * 5 mod width), so the layer slides 5 pixels per played frame and wraps:
	 * width 200 at frame 50 starts at -50, with copies at -50, 150 and 350 on a 360-pixel screen.
	 * It stands still outside play, since elapsedFrames does not advance.
	 */
	void drawFarLayer(final CanvasGraphics graphics) {
		if (this.farImages[0] != null) {
			final int width = this.farImages[0].getWidth();
			for (int x = -(this.elapsedFrames * 5 % width),
					y = GameContext.screenHeight - this.nearImages[0].getHeight()
							- 50, tiles = 0;
					x < GameContext.screenWidth; x += width, ++tiles) {
				graphics.drawImage(this.farImages[0], x, y, 20);
			}
		}
	}

	/**
	 * Draws the two near slots where scrollLayers left them; initNearLayers must have run first.
	 */
	void drawNearLayers(final CanvasGraphics graphics) {
		for (int i = 0; i < 2; ++i) {
			graphics.drawImage(this.nearLayers[i].image, this.nearLayers[i].xPos,
					this.nearLayers[i].yPos, 20);
		}
	}

	/**
	 * Shows the screen after a level ends. The level has already been advanced, so level - 1 is
	 * the one just finished. Regular levels show the count, text 87 and the score; after boss
	 * levels 4 and 8 the result art and text 80 or 81 appear. With winFlash set, scores are saved
	 * on the second frame.
	 */
	void drawLevelComplete(final CanvasGraphics graphics) {
		drawBackdrop(graphics);
		graphics.setColor(2099026);
		graphics.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
		this.app.textRenderer.setGlyphs(GameView.hudSprites);
		if (GameContext.level - 1 != 4 && GameContext.level - 1 != 8) {
			this.app.textRenderer.drawString(graphics,
					"Levels Completed: " + (GameContext.level - 1),
					GameContext.screenWidth >> 1, (Layout.titleY << 1) + 25,
					17);
			final String text = GameView.textBank.get(87);
			this.app.scrollingText.setText(text, 5);
			this.app.scrollingText.draw(graphics,
					(Layout.titleY << 1)
							+ (this.app.textRenderer.getHeight() << 1) + 25,
					true);
			graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
			final String scoreText = "Your Score : " + GameContext.score;
			final int x = GameContext.screenWidth >> 1;
			final int y = (Layout.titleY << 1)
					+ (this.app.textRenderer.getHeight() << 1) + 25;
			// The score line sits one line below the last line of the scrolling text.
			this.app.textRenderer.drawString(graphics, scoreText, x,
					(this.app.scrollingText.lineCount + 1)
							* this.app.textRenderer.getHeight() + y,
					17);
		} else {
			if (this.resultImage == null) {
				this.resultImage = Resources.getImage(5120);
			}
			graphics.drawImage(this.resultImage, GameContext.screenWidth >> 1,
					GameContext.screenHeight >> 1, 3);
			if (GameContext.level - 1 == 4) {
				this.textId = 80;
			} else if (GameContext.level - 1 == 8) {
				this.textId = 81;
			}
			final int n = (Layout.messageHeight - (GameContext.arrowsImage.getHeight() << 1))
					/ GameContext.tileSize + 2;
			final int n2 = Layout.textTop << 1;
			this.app.scrollingText.setTextById(this.textId, n);
			this.app.scrollingText.draw(graphics, n2, true);
			graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
		}
		graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
		if (!GameContext.lost) {
			this.context.drawSoftKeys(42, -1, graphics, false);
		} else {
			this.context.drawSoftKeys(38, 7, graphics, false);
		}
		if (this.winFlash) {
			if (this.winFlashDone) {
				this.context.scoreBoard.saveScores();
				this.winFlash = false;
				this.winFlashDone = false;
			}
			this.winFlashDone = true;
		}
		graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
	}
}
