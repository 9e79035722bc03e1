/*
 * Runs the canvas in two modes. While introPlaying, each render calls initResources, which builds
 * the context, sprites, sounds and sequence screens one stage per loadProgress value, and draws a
 * progress bar until loadProgress reaches 25. Afterwards render shows the paused overlay or lets
 * the sequence draw, then pads the frame. updateGame takes one pointer event per tick; handlePress
 * and handleRelease hit-test it against rectangles chosen by menuState, shownMenuState and
 * gameState and send key codes to the sequence. changeState pauses on event 1, resumes on 2 and
 * drops shared statics on 3.
 */
package unnamed;

import main.GameMIDlet;

/**
 * Canvas that runs the staged startup, the intro progress bar, the pause overlay and touch-to-key
 * translation for the screens held in sequence.
 */
public class GameView extends GameCanvas {

    /* intro */
    boolean introPlaying;
    /**
     * Set by changeState event 1 during the intro; LoadingScreen.draw consumes it by clearing it
     * and setting paused, so a suspension during loading still shows the pause overlay once the
     * screens run.
     */
    public static boolean pausedOnStart = false;

    /**
     * Last padding computed by render, 100 minus the frame's elapsed ms; it stays at its previous
     * value when a frame needs no padding.
     */
    public static int sleepTime = 0;

    /**
     * Assigned in the constructor and cleared by destroy and changeState event 3; LoadingScreen
     * copies it into its own field when constructed at stage 9.
     */
    public static GameView instance;
    /**
     * initResources reloads titleImage and backImage on every intro frame while this is 1, if
     * LoadingScreen has dropped them.
     */
    public static byte phase;

    /**
     * While true, render draws only the overlay and skips the sequence; a press clears it and
     * resumes the sequence, and changeState event 2 does not resume while it is set.
     */
    public static boolean paused;

    /**
     * Loaded together at stage 5; the text renderer is switched between these glyph sets before
     * drawing, so whoever draws last decides which set is active.
     */
    public static Sprite[] fontSprites;
    public static Sprite[] iconSprites;
    public static Sprite[] hudSprites;
    public static CompressedStrings textBank;
    public static TextLayout textLayout;
    public GameContext context;

    /* controls */
    private SoundPlayer sounds;

    /**
     * Created at stage 7, after textLayout, with this canvas as its owner.
     */
    public ScrollingText scrollingText;

    /**
     * Set with resumeStage 1 by changeState event 1; the next updateGame that gets past its
     * running checks consumes it once and moves resumeStage to 2.
     */
    private boolean resumePending;
    private byte resumeStage;

    /**
     * render only advances the sequence while this is false; stage 11 clears it.
     */
    private boolean stopped;
    /**
     * Records that event 1 suspended the sequence, which is the condition for showing the pause
     * overlay; stage 4 resets it.
     */
    private boolean wasSuspended;

    /**
     * Set on a gameState 15 press to the grid index that was hit; buttonHeld is cleared on every
     * release whatever was hit.
     */
    public static byte lastButton;
    public static boolean buttonHeld;

    /**
     * pointerX and pointerY keep the coordinates of the last press or release event.
     */
    public static int pointerX;

    /**
     * Gates both updateGame and the sequence branch of render; stage 11 sets it and LoadingScreen
     * clears it on key 15.
     */
    public boolean gameRunning;

    /**
     * Built at stage 8 with repeating, destroyOnLeave and a 70 ms delay, and passed with the
     * LoadingScreen at stage 9; the other screens get null.
     */
    FrameSettings frameSettings;

    public BitmapFont textRenderer;
    public SequenceController sequence;

    String bottomText = "";

    byte lastPointerId;
    int lastSoundId;

    /**
     * Frame time reported by GameContext.profile right after the sequence draws, used to work out
     * the sleep.
     */
    int elapsedMs;

    /**
     * playSound does nothing while this is false; LoadingScreen sets it in its constructor and its
     * key 27 and 29 handlers decide its final value.
     */
    public static boolean soundEnabled = false;

    /**
     * When set, the next updateGame requests state 2 and clears keys, then clears the flag before
     * any input is handled.
     */
    public static boolean needsRelayout = false;
    /**
     * handlePress ignores presses while set; updateGame clears it at the top of every tick, so it
     * lasts at most until the next update.
     */
    public static boolean inputBlocked = false;

    public static GameImage titleImage;
    public static GameImage backImage;
    public GameImage splashImage;

    /**
     * Top coordinate of each menu row; hitItem tests row i at itemX with itemWidth by itemHeight,
     * so it must be assigned before a press reaches the menu or gameState 2 item loops, which read
     * its length.
     */
    public static int[] itemY;
    public static int itemSize = 70;
    public static int rightMargin = 50;
    public static int itemX = 0;
    public static int itemWidth = 240;
    public static int itemHeight = 30;
    public static int bottomMargin = 60;
    public static int pointerY;
    public static int dragDistance;
    /**
     * Length of buttonX and buttonY, one more than the highest index BTN_NEXT (18).
     */
    public static int buttonCount = 19;

    /**
     * Indexes into buttonX and buttonY, not key codes; handlePress maps each hit to its own key
     * code.
     */
    public static byte BTN_SOFT_LEFT = 0;
    public static byte BTN_SOFT_RIGHT = 1;
    public static byte BTN_OPT_1 = 2;
    public static byte BTN_OPT_2 = 3;
    public static byte BTN_SLOT_1 = 4;
    public static byte BTN_SLOT_2 = 5;

    public static byte BTN_GRID_1 = 6;
    public static byte BTN_GRID_2 = 7;
    public static byte BTN_GRID_3 = 8;
    public static byte BTN_GRID_4 = 9;
    public static byte BTN_GRID_5 = 10;
    public static byte BTN_GRID_6 = 11;
    public static byte BTN_GRID_7 = 12;
    public static byte BTN_GRID_8 = 13;
    public static byte BTN_GRID_9 = 14;
    public static byte BTN_GRID_10 = 15;
    public static byte BTN_GRID_11 = 16;

    public static byte BTN_PREV = 17;
    public static byte BTN_NEXT = 18;

    /**
     * Allocated and filled by layoutButtons; any hitGridButton or hitSquareButton call before
     * stage 6 would find them null.
     */
    public static int[] buttonX;
    public static int[] buttonY;

    /**
     * hitWidth and hitHeight size each grid button before padding, bigHitSize sizes
     * hitButtonPadded, and hitPadding is the padding for gameplay sprites 0, 1 and 4.
     */
    public static int hitWidth = 50;
    public static int hitHeight = 50;
    public static int bigHitSize = 100;
    public static int iconHeight = 100;
    public static int hitPadding = 50;

    /**
     * Set when gameplay sprite 0, 1 or 4 is pressed in gameState 4, and cleared by every release.
     */
    public static boolean selectionMade = false;
    public static byte menuSpacing = 12;

    /**
     * Index of the menu row last hit, stored before key 27 is sent so the receiving screen can
     * read which row was chosen.
     */
    public static int selectedItem;

    /**
     * Starts in intro mode at phase 1 with loadProgress reset, so initResources steps through its
     * loading stages from the first intro frame.
     */
    public GameView(AppBase app) {
        super(app);

        // Published first, because LoadingScreen reads GameView.instance in its field initializer
        // when stage 9 builds it.
        instance = this;

        introPlaying = true;
        pausedOnStart = false;
        GameContext.loadProgress = 0;
        phase = 1;

        soundEnabled = false;
    }

    /**
     * Edges are inclusive, so width w accepts w + 1 columns: with rx 0 and width 50, both x 0 and
     * x 50 hit.
     */
    public static boolean inRect(int x, int y, int rx, int ry, int width, int height) {

        if (x >= rx && x <= rx + width && y >= ry && y <= ry + height)
            return true;

        return false;
    }

    /**
     * Restarts sound 0 only when sound is on, the overlay is not shown, and the sequence is at
     * index 0 with LoadingScreen in phase 3 or at index 1 with MenuCanvas.screenState 0; before
     * stage 4 the sequence is null and it returns. Exceptions are swallowed so a sound failure
     * never stops the resume.
     */
    private void resumeMusic() {
        if (sequence == null) {
            return;
        }
        try {
            if (GameView.soundEnabled && !paused) {
                if (sequence.getCurrentIndex() == 0 && LoadingScreen.phase == 3) {
                    playSound((byte) 0);
                }
                if (sequence.getCurrentIndex() == 1 && MenuCanvas.screenState == 0) {
                    playSound((byte) 0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds fresh arrays on each call from the current screen size, so it must run after
     * screenWidth and screenHeight are set; stage 6 does this. Both soft buttons sit bottomMargin
     * above the bottom edge, the right one rightMargin from the right edge, BTN_NEXT 80 px from
     * the right edge, and the option, slot and prev buttons at the origin.
     */
    public static void layoutButtons() {
        buttonX = new int[buttonCount];
        buttonY = new int[buttonCount];

        buttonX[BTN_OPT_1] = 0;
        buttonY[BTN_OPT_1] = 0;
        buttonX[BTN_OPT_2] = 0;
        buttonY[BTN_OPT_2] = 0;

        buttonX[BTN_SOFT_LEFT] = 0;
        buttonY[BTN_SOFT_LEFT] = GameContext.screenHeight - bottomMargin;
        buttonX[BTN_SOFT_RIGHT] = GameContext.screenWidth - rightMargin;
        buttonY[BTN_SOFT_RIGHT] = GameContext.screenHeight - bottomMargin;

        buttonX[BTN_SLOT_1] = 0;
        buttonY[BTN_SLOT_1] = 0;
        buttonX[BTN_SLOT_2] = 0;
        buttonY[BTN_SLOT_2] = 0;

        buttonX[BTN_PREV] = 0;
        buttonY[BTN_PREV] = 0;
        buttonX[BTN_NEXT] = GameContext.screenWidth - 80;
        buttonY[BTN_NEXT] = 0;

        // Shifts the whole grid left for some widths: 533 gives 50, 569 or more gives 33, 480
        // gives 77, 427 gives 103 and any other width 0. With width 480, grid 1 lands at x 212 -
        // 77 = 135.
        int horizCorrect;

        if (GameContext.screenWidth == 533) {
            horizCorrect = 50;
        } else if (GameContext.screenWidth >= 569) {
            horizCorrect = 33;
        } else if (GameContext.screenWidth == 480) {
            horizCorrect = 77;
        } else if (GameContext.screenWidth == 427) {
            horizCorrect = 103;
        } else {
            horizCorrect = 0;
        }

        // Three rows at y 144, 199 and 255; the first two have four columns at 212, 267, 321 and
        // 378, the third three columns at 240, 295 and 350, each minus horizCorrect.
        buttonX[BTN_GRID_1] = 212 - horizCorrect;
        buttonY[BTN_GRID_1] = 173 - 29;
        buttonX[BTN_GRID_2] = 267 - horizCorrect;
        buttonY[BTN_GRID_2] = 173 - 29;
        buttonX[BTN_GRID_3] = 321 - horizCorrect;
        buttonY[BTN_GRID_3] = 173 - 29;
        buttonX[BTN_GRID_4] = 378 - horizCorrect;
        buttonY[BTN_GRID_4] = 173 - 29;
        buttonX[BTN_GRID_5] = 212 - horizCorrect;
        buttonY[BTN_GRID_5] = 228 - 29;
        buttonX[BTN_GRID_6] = 267 - horizCorrect;
        buttonY[BTN_GRID_6] = 228 - 29;
        buttonX[BTN_GRID_7] = 321 - horizCorrect;
        buttonY[BTN_GRID_7] = 228 - 29;
        buttonX[BTN_GRID_8] = 378 - horizCorrect;
        buttonY[BTN_GRID_8] = 228 - 29;
        buttonX[BTN_GRID_9] = 240 - horizCorrect;
        buttonY[BTN_GRID_9] = 284 - 29;
        buttonX[BTN_GRID_10] = 295 - horizCorrect;
        buttonY[BTN_GRID_10] = 284 - 29;
        buttonX[BTN_GRID_11] = 350 - horizCorrect;
        buttonY[BTN_GRID_11] = 284 - 29;
    }

    private boolean hitItem(int px, int py, int i) {
        return inRect(px, py, itemX, itemY[i], itemWidth, itemHeight);
    }

    /**
     * The box starts at sprite i and spans the full screen width and half the height plus
     * bottomMargin: with height 320 it is 160 + 60 = 220 tall.
     */
    private boolean hitButton(int px, int py, int i) {
        return inRect(px, py, GameplayScreen.spriteX[i], GameplayScreen.spriteY[i], GameContext.screenWidth,
                (GameContext.screenHeight >> 1) + bottomMargin);
    }

    /**
     * Grows the box by size only up and left: with size 50 and bigHitSize 100, x runs from spriteX
     * - 50 to spriteX + 100 and y from spriteY - 50 to spriteY + 50.
     */
    private boolean hitButtonPadded(int px, int py, int i, int size) {
        return inRect(px, py, GameplayScreen.spriteX[i] - size, GameplayScreen.spriteY[i] - size, bigHitSize + size,
                bigHitSize / 2 + size);
    }

    /**
     * Clears the same statics as changeState event 3, then asks the MIDlet to destroy the app.
     */
    public static void destroy() {
        fontSprites = null;
        iconSprites = null;
        hudSprites = null;
        textBank = null;
        textLayout = null;
        instance = null;

        soundEnabled = false;

        GameMIDlet.getInstance().destroyApp(false);
    }

    /**
     * Pads size on every side: with size 10 a 50 by 50 button becomes a 70 by 70 box starting 10
     * px up and left of its position.
     */
    private boolean hitGridButton(int px, int py, int i, int size) {
        return inRect(px, py, buttonX[i] - size, buttonY[i] - size, hitWidth + size * 2, hitHeight + size * 2);
    }

    /**
     * Uses a fixed 100 by 100 box at the button's position.
     */
    private boolean hitSquareButton(int px, int py, int i, int size) {
        return inRect(px, py, buttonX[i], buttonY[i], 100, 100);
    }

    /**
     * Fixed box near the top-left corner covering x from -32 to 89 and y from 2 to 129.
     */
    private boolean hitSideButton(int px, int py) {
        return inRect(px, py, -32, 2, 121, 127);
    }

    @Override
    public void updateGame() {
        int visibleWidth = getWidth();

        // The relayout request is handled before the running checks, so it is applied even while
        // the game is not running or the view width differs.
        if (needsRelayout) {
            requestState(2);
            resetKeys();
        }

        needsRelayout = false;
        inputBlocked = false;

        // No input is handled until stage 11 sets gameRunning, nor while getViewWidth, cut to a
        // short, differs from getWidth.
        if (!gameRunning || ((short) getViewWidth() != visibleWidth))
            return;
        
        // gameState 16 is a state where keys are cleared and no input is handled.
        if (GameContext.gameState == 16) {
            resetKeys();
            return;
        }

        // Stage 1 is handled once: sound is re-enabled, music restarted where resumeMusic allows,
        // and the stage moves to 2 so later ticks skip this.
        if (resumePending) {
            if (resumeStage == 1) {
                if (sounds != null)
                    sounds.setEnabled(true);
                if (!needsRelayout) {
                    resumeMusic();
                }
                resumePending = false;
                resumeStage = 2;
            }
        }

        resetKeys();

        // Key 15 is forwarded straight to the sequence; LoadingScreen treats it, outside phase 4,
        // as a request to stop running.
        if (this.isKeyPressed((byte) 15)) {
            this.sequence.keyPressed(15);
        }

        // At most one event is taken per tick; type 1 goes to handlePress, type 3 to handleRelease
        // and any other type is dropped. dragDistance is reset after either.
        if (InputEventQueue.pollEvent()) {
            lastPointerId = InputEventQueue.getEventPointer();
            switch (InputEventQueue.getEventType()) {
                case 1: {
                    pointerX = InputEventQueue.getEventX();
                    pointerY = InputEventQueue.getEventY();

                    handlePress(pointerX, pointerY);

                    dragDistance = 0;

                    break;
                }
                case 3: {
                    pointerX = InputEventQueue.getEventX();
                    pointerY = InputEventQueue.getEventY();

                    handleRelease(pointerX, pointerY);

                    dragDistance = 0;

                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Called on every intro frame. Each loadProgress value runs one stage, so the work is spread
     * across frames 4 to 11. Stages depend on earlier ones: context from 4 is used at 7, and
     * sprites from 5 are used at 6.
     */
    public void initResources() {
        // Re-read on every intro frame so a size change during loading is picked up before the
        // stages that use it.
        GameContext.screenWidth = (short) getWidth();
        GameContext.screenHeight = (short) getHeight();

        // Centers a 320-pixel-tall design vertically: height 240 gives (320 - 240) >> 1 = 40, and
        // height 400 gives -40.
        Layout.offsetY = ((320 - GameContext.screenHeight) >> 1);

        if (phase == 1) {
            if (titleImage == null) {
                titleImage = Resources.getImage(3073);
            }
            if (backImage == null) {
                backImage = Resources.getImage(1024);
            }
            Resources.clear();
        }

        // Stage 4 resets the pause flags and builds the context and sequence that stages 7 and 9
        // rely on; stage 9 fills indexes 0 to 4.
        if (GameContext.loadProgress == 4) {
            wasSuspended = false;
            paused = false;

            context = new GameContext();
            sequence = new SequenceController();
            sequence.init(5, context);
        }

        // Load all fonts once
        if (GameContext.loadProgress == 5) {
            hudSprites = Resources.loadSprites(0x4C00);
            fontSprites = Resources.loadSprites(0x6001);
            iconSprites = Resources.loadSprites(0x6000);
        }

        // tileSize is measured from hudSprites and rowHeight from fontSprites, so the renderer is
        // left on fontSprites. Pointer input is enabled here and the button layout built from the
        // size read above.
        if (GameContext.loadProgress == 6) {
            // Create base text renderer
            textRenderer = new BitmapFont();
            // Initially we use hudSprites
            textRenderer.setGlyphs(hudSprites);
            GameContext.tileSize = (byte) textRenderer.getHeight();
            textRenderer.setGlyphs(fontSprites);

            GameContext.rowHeight = (byte) textRenderer.getHeight();

            InputEventQueue.setEnabled(true);
            InputEventQueue.invert(false);

            layoutButtons();
        }

        if (GameContext.loadProgress == 7) {
            textLayout = new TextLayout(this);
            context.initGame();

            scrollingText = new ScrollingText(this);
        }

        // Sounds are loaded before stage 9 so the LoadingScreen, which enables sound, can play at
        // once.
        if (GameContext.loadProgress == 8) {
            loadSounds();

            frameSettings = new FrameSettings();
            frameSettings.repeating = true;
            frameSettings.destroyOnLeave = true;
            frameSettings.frameDelayMs = 70;
        }

        // Each screen constructor runs here, after context, renderer and sounds exist;
        // LoadingScreen reads GameView.instance and getSharedData during construction.
        if (GameContext.loadProgress == 9) {
            sequence.setItem(0, new LoadingScreen(), frameSettings);
            sequence.setItem(1, new MenuCanvas(), null);
            sequence.setItem(3, new TitleScreen(), null);
            sequence.setItem(4, new IntroScreen(), null);
            sequence.setItem(2, new GameplayScreen(), null);
        }

        // loadProgress 10 runs no stage. At 11 the sequence starts at index 0, the LoadingScreen,
        // and gameRunning lets updateGame and render take over once the intro ends at 25.
        if (GameContext.loadProgress == 11) {
            sequence.requestSequence(0, true);
            GameContext.menuState = 0;
            stopped = false;
            gameRunning = true;

            // Converts bannerY and bottomY from their design values into screen coordinates, so a
            // rerun after a pause in the intro gives the same result.
            Layout.bannerY = Layout.designBannerY - Layout.offsetY;
            Layout.bottomY = GameContext.screenHeight - Layout.designBottomY;
        }
    }

    @Override
    public void changeState(int event) {
        // Event 0 sets orientation 2 and waits, then re-reads the size. Every event ends with the
        // superclass handling it.
        if (event == 0) {
            setOrientationAndWait(2);
            GameContext.screenWidth = (short) getWidth();
            GameContext.screenHeight = (short) getHeight();
        } else if (event == 1) {

            // During the intro, loadProgress goes back to 0, so the intro frames rerun every
            // loading stage from the start, rebuilding context and sequence.
            if (introPlaying) {
                GameContext.loadProgress = 0;
                GameContext.screenWidth = (short) getWidth();
                GameContext.screenHeight = (short) getHeight();
            }

            if (sounds != null) {
                sounds.stop(-1);
                sounds.setEnabled(false);
            }
            // Pause the game
            if (!introPlaying && GameContext.gameState != 16) {
                sequence.suspend();
                wasSuspended = true;
            }
            // Shows the paused overlay after a suspension, and never for screen index 2.
            if (wasSuspended && !introPlaying && GameContext.gameState != 16) {
                paused = true;
                if (sequence.getCurrentIndex() == 2) {
                    paused = false;
                }
            }
            // The intro cannot show the overlay itself, so the flag is handed to
            // LoadingScreen.draw.
            if (introPlaying) {
                pausedOnStart = true;
            }
            // Re-enable the soft keys on the next update.
            resumePending = true;
            resumeStage = 1;
        } else if (event == 2) {

            if (introPlaying) {
                GameContext.loadProgress = 0;
                GameContext.screenWidth = (short) getWidth();
                GameContext.screenHeight = (short) getHeight();
            }

            // The frame delay is reset even when the sequence stays suspended because the overlay
            // is showing; a press then resumes it.
            resetFrameDelay();
            // Resume the game
            if (!paused && !introPlaying && GameContext.gameState != 16)
                sequence.resume();
        } else if (event == 3) {
            // Drops the sound player and the same statics as destroy without ending the app; a
            // later playSound would reload sounds on demand if sound were enabled again.
            sounds = null;

            fontSprites = null;
            iconSprites = null;
            hudSprites = null;
            textBank = null;
            textLayout = null;
            instance = null;

            soundEnabled = false;
        }
        super.changeState(event);
    }

    /**
     * Creates the player if needed and loads only the entries not yet loaded, so repeated calls,
     * such as from playSound, reload nothing. Entry 0 is loaded with -1 as its third argument
     * where entries 3 to 6 use 1.
     */
    public void loadSounds() {
        if (sounds == null)
            sounds = new SoundPlayer(this, 7);

        if (!sounds.isLoaded(0))
            sounds.load(0, 120 << 8, -1, 1);

        if (!sounds.isLoaded(3))
            sounds.load(3, 116 << 8, 1, 1);

        if (!sounds.isLoaded(4))
            sounds.load(4, 124 << 8, 1, 1);

        if (!sounds.isLoaded(5))
            sounds.load(5, 132 << 8, 1, 1);

        if (!sounds.isLoaded(6))
            sounds.load(6, 128 << 8, 1, 1);

        Resources.clear();
    }

    /**
     * Same stop-and-disable steps as changeState event 1, without touching the sequence.
     */
    public void stopSounds() {
        if (sounds != null) {
            sounds.stop(-1);
            sounds.setEnabled(false);
        }
    }

    /**
     * Does nothing until soundEnabled is set. Slot 0 is activated only if it is idle, so repeated
     * calls do not restart it.
     */
    public void playSound(byte soundId) {
        if (soundEnabled) {
            // Loads on demand when the player was never built or was dropped by event 3.
            if (sounds == null)
                loadSounds();
    
            if (!sounds.isPlaying(0)) {
                sounds.setEnabled(true);
                sounds.play(0, soundId);
                // Records the id only when it was actually started, not when slot 0 was busy.
                lastSoundId = soundId;
            }
        }
    }

    @Override
    public void render(CanvasGraphics g) {

        if (!introPlaying) {
           // The overlay replaces the whole frame; switching the renderer to hudSprites here
           // leaves it on that set for whoever draws next.
           if (paused) {
               g.setColor(0);
               g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
               textRenderer.setGlyphs(GameView.hudSprites);
               textRenderer.drawString(g, GameView.textBank.get(88), GameContext.screenWidth >> 1,
                       (GameContext.screenHeight - GameContext.rowHeight) >> 1, 17);
           } else if (gameRunning && !stopped) {
               // Padding example: a frame that took 30 ms sleeps 70 ms; a reported 0 or anything
               // from 100 up skips the sleep.
               sequence.updateFrame(g);
               elapsedMs = GameContext.profile.getElapsed();
               // Pad short frames up to 100 ms
               if (elapsedMs > 0 && elapsedMs < 100) {
                   sleepTime = (100 - elapsedMs);
                   try {
                       Thread.sleep(sleepTime);
                   } catch (Exception e) {

                   }
               }
           } 
        } else {
            // initResources runs before the increment, so stage k runs on frame k + 1 and
            // loadProgress values 0 to 24 are all seen, covering stages 4 to 11.
            initResources();
            if (splashImage == null) {
                splashImage = Resources.getImage(2049);
            }
            if (GameContext.loadProgress < 100)
                GameContext.loadProgress++;
    
            // 25 frames reach 100 percent, so each frame adds 4. loadProgress stops at 100, and
            // progress is clamped to 100 below.
            introProgress = GameContext.loadProgress * 100 / 25;
    
            // introShake resets at multiples of 50 percent and grows by 5 on every other frame:
            // progress 4 gives 5, progress 8 gives 10.
            if ((introProgress % 50) == 0) {
                introShake = 0;
            } else {
                introShake += 5;
            }
    
            if (introProgress >= 100) {
                introProgress = 100;
            }
            g.setColor(0x000000);
            g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
            // The splash moves right with progress in whole steps of width / 100: width 480 gives
            // ((400 + 4) / 100) = 4 px per percent, 400 px at 100 percent. Its top sits eight
            // image heights above the bottom edge.
            g.drawImage(splashImage, (((GameContext.screenWidth / 100) * 100 + 4) / 100) * introProgress,
                    (GameContext.screenHeight) - (splashImage.getHeight() << 3), 20);
            g.setColor(0xffff00);
            // The 1-pixel yellow bar uses the same width formula, drawn 4 px below the splash top.
            g.fillRect(0, (GameContext.screenHeight - (splashImage.getHeight() << 3)) + 4,
                    ((((GameContext.screenWidth) / 100) * 100 + 4) / 100) * introProgress, 1);
            // Ends the intro on the frame loadProgress reaches 25, which is also when
            // introProgress reaches 100.
            if (GameContext.loadProgress >= 25) {
                introPlaying = false;
                GameContext.screenWidth = (short) getWidth();
                GameContext.screenHeight = (short) getHeight();
            }
        }
    }

    /**
     * introProgress is the bar's percentage and introShake the counter updated beside it, both
     * recomputed each intro frame.
     */
    int introProgress;
    int introShake;

    /**
     * Tests run in order and most return on the first hit, so where regions overlap the earlier
     * test wins.
     */
    public void handlePress(int x, int y) {

        // During the intro, the overlay or an input block, a press does nothing except clear the
        // overlay and resume the sequence.
        if (introPlaying || paused || inputBlocked) {
            if (paused) {
                paused = false;
                sequence.resume();
            }
            return;
        }

        // Any press during LoadingScreen phase 3 sends key 21; setting phase 10 stops this branch
        // and LoadingScreen's phase 3 drawing from firing again.
        if (LoadingScreen.phase == 3) {
            sequence.keyPressed(21);
            LoadingScreen.phase = 10;
            return;
        }

        // With leftRightSwapped, the two bottom buttons send each other's keys, as their labels are
        // drawn swapped.
        if ((GameContext.leftOption != -1 && hitGridButton(x, y, BTN_SOFT_LEFT, 10))) {
            sequence.keyPressed(GameContext.leftRightSwapped ? 29 : 27);
            return;
        }
        // Each bottom button is only live when its option is not -1.
        if (GameContext.rightOption != -1 && hitGridButton(x, y, BTN_SOFT_RIGHT, 10)) {
            sequence.keyPressed(GameContext.leftRightSwapped ? 27 : 29);
            return;
        }

        // Menu hit tests depend on which menu, shownMenuState, is showing. Item 1 of menu 1 is skipped
        // when the menu says it is not available.
        if (GameContext.menuState == 1) {
            if (GameContext.shownMenuState == 0 || GameContext.shownMenuState == 1 || GameContext.shownMenuState == 7 ||
                    GameContext.shownMenuState == 10 || GameContext.shownMenuState == 8) {
                if (hitSideButton(x, y)) {
                    sequence.keyPressed(16);
                    return;
                }
                for (int i = 0; i < itemY.length; i++) {
                    if (hitItem(x, y, i)) {
                        if (GameContext.shownMenuState == 1 && i == 1 && !context.scoreBoard.hasScores()) {
                            return;
                        }
                        selectedItem = i;
                        sequence.keyPressed(27);
                        return;
                    }
                }
                // Menu 7 adds prev and next boxes, tested only after the side button and rows
                // missed.
                if (GameContext.shownMenuState == 7) {
                    if (hitSquareButton(x, y, BTN_PREV, 0)) {
                        sequence.keyPressed(10);
                        return;
                    }
                    if (hitSquareButton(x, y, BTN_NEXT, 0)) {
                        sequence.keyPressed(3);
                        return;
                    }
                }
            }
            // Menus 2 and 3 use the option buttons with 50 px padding; menu 5 uses the slot
            // buttons with 20.
            if (GameContext.shownMenuState == 2 || GameContext.shownMenuState == 3) {
                if (hitGridButton(x, y, BTN_OPT_1, 50)) {
                    sequence.keyPressed(1);
                    return;
                }
                if (hitGridButton(x, y, BTN_OPT_2, 50)) {
                    sequence.keyPressed(6);
                    return;
                }
            }
            if (GameContext.shownMenuState == 5) {
                if (hitGridButton(x, y, BTN_SLOT_1, 20)) {
                    sequence.keyPressed(2);
                    return;
                }
                if (hitGridButton(x, y, BTN_SLOT_2, 20)) {
                    sequence.keyPressed(5);
                    return;
                }
            }
        }

        // In gameState 4 the tests read GameplayScreen sprite positions: sprites 0, 1 and 4 also
        // mark the pressed sprite and selectionMade, sprite 5 uses the large hitButton box, and
        // sprites 6 and 7 use 10 px padding.
        if (GameContext.menuState == 2) {
            if (GameContext.gameState == 4) {
                if (hitButtonPadded(x, y, 0, hitPadding)) {
                    sequence.keyPressed(1);
                    GameplayScreen.setPressedButton(0);
                    selectionMade = true;
                    return;
                }
                if (hitButtonPadded(x, y, 1, hitPadding)) {
                    sequence.keyPressed(6);
                    GameplayScreen.setPressedButton(1);
                    selectionMade = true;
                    return;
                }
                if (hitButtonPadded(x, y, 4, hitPadding)) {
                    sequence.keyPressed(21);
                    GameplayScreen.setPressedButton(4);
                    selectionMade = true;
                    return;
                }
                if (hitButton(x, y, 5)) {
                    sequence.keyPressed(16);
                    return;
                }
                if (hitButtonPadded(x, y, 6, 10)) {
                    sequence.keyPressed(27);
                    return;
                }
                if (hitButtonPadded(x, y, 7, 10)) {
                    sequence.keyPressed(17);
                    return;
                }
            }
            // gameState 2 tests menu rows first, then the option buttons only when
            // GameplayScreen.menuIndex is 2.
            if (GameContext.gameState == 2) {
                for (int i = 0; i < itemY.length; i++) {
                    if (hitItem(x, y, i)) {
                        selectedItem = i;
                        sequence.keyPressed(27);
                        return;
                    }
                }
                if (GameplayScreen.menuIndex == 2) {
                    if (hitGridButton(x, y, BTN_OPT_1, 50)) {
                        sequence.keyPressed(1);
                        return;
                    }
                    if (hitGridButton(x, y, BTN_OPT_2, 50)) {
                        sequence.keyPressed(6);
                        return;
                    }
                }
            }
        }

        // Runs whatever menuState is. The grid tests do not return, so every box containing the
        // point sends its key: grid 1 to 9 send 17 to 25, grid 10 sends 16 and grid 11 sends 3.
        if (GameContext.gameState == 15) {

            if (hitGridButton(x, y, BTN_GRID_10, 0)) {
                sequence.keyPressed(16);
                lastButton = BTN_GRID_10;
                buttonHeld = true;
            }

            if (hitGridButton(x, y, BTN_GRID_1, 0)) {
                sequence.keyPressed(17);
                lastButton = BTN_GRID_1;
                buttonHeld = true;
            }
            if (hitGridButton(x, y, BTN_GRID_2, 0)) {
                sequence.keyPressed(18);
                lastButton = BTN_GRID_2;
                buttonHeld = true;
            }
            if (hitGridButton(x, y, BTN_GRID_3, 0)) {
                sequence.keyPressed(19);
                lastButton = BTN_GRID_3;
                buttonHeld = true;
            }
            if (hitGridButton(x, y, BTN_GRID_4, 0)) {
                sequence.keyPressed(20);
                lastButton = BTN_GRID_4;
                buttonHeld = true;
            }
            if (hitGridButton(x, y, BTN_GRID_5, 0)) {
                sequence.keyPressed(21);
                lastButton = BTN_GRID_5;
                buttonHeld = true;
            }
            if (hitGridButton(x, y, BTN_GRID_6, 0)) {
                sequence.keyPressed(22);
                lastButton = BTN_GRID_6;
                buttonHeld = true;
            }
            if (hitGridButton(x, y, BTN_GRID_7, 0)) {
                sequence.keyPressed(23);
                lastButton = BTN_GRID_7;
                buttonHeld = true;
            }
            if (hitGridButton(x, y, BTN_GRID_8, 0)) {
                sequence.keyPressed(24);
                lastButton = BTN_GRID_8;
                buttonHeld = true;
            }
            if (hitGridButton(x, y, BTN_GRID_9, 0)) {
                sequence.keyPressed(25);
                lastButton = BTN_GRID_9;
                buttonHeld = true;
            }
            if (hitGridButton(x, y, BTN_GRID_11, 0)) {
                sequence.keyPressed(3);
                lastButton = BTN_GRID_11;
                buttonHeld = true;
            }
        }

        if (paused) {
            paused = false;
            sequence.resume();
        }
    }

    /**
     * Mirrors handlePress with keyReleased and the same codes, but has no intro, overlay or
     * input-block check. Hold and move flags are cleared first so they drop even when the release
     * lands outside every region.
     */
    public void handleRelease(int x, int y) {

        selectionMade = false;
        buttonHeld = false;
        GameplayScreen.moveDown = false;
        GameplayScreen.moveUp = false;

        // The bottom-button tests do not return, so the same release can still match a later
        // region.
        if (hitGridButton(x, y, BTN_SOFT_LEFT, 10)) {
            if (GameContext.leftRightSwapped) {
                sequence.keyReleased(29);
            } else {
                sequence.keyReleased(27);
            }
        }
        if (hitGridButton(x, y, BTN_SOFT_RIGHT, 10)) {
            if (GameContext.leftRightSwapped) {
                sequence.keyReleased(27);
            } else {
                sequence.keyReleased(29);
            }
        }

        if (GameContext.menuState == 2) {
            if (GameContext.gameState == 4) {
                if (hitButtonPadded(x, y, 0, hitPadding)) {
                    sequence.keyReleased(1);
                    return;
                }
                if (hitButtonPadded(x, y, 1, hitPadding)) {
                    sequence.keyReleased(6);
                    return;
                }
                if (hitButtonPadded(x, y, 4, hitPadding)) {
                    sequence.keyReleased(21);
                    return;
                }
                if (hitButton(x, y, 5)) {
                    sequence.keyReleased(16);
                    return;
                }
                if (hitButtonPadded(x, y, 6, 10)) {
                    sequence.keyReleased(27);
                    return;
                }
                if (hitButtonPadded(x, y, 7, 10)) {
                    sequence.keyReleased(17);
                    return;
                }
            }
            if (GameContext.gameState == 2) {
                for (int i = 0; i < itemY.length; i++) {
                    if (hitItem(x, y, i)) {
                        selectedItem = i;
                        sequence.keyReleased(27);
                        return;
                    }
                }
                if (GameplayScreen.menuIndex == 2) {
                    if (hitGridButton(x, y, BTN_OPT_1, 50)) {
                        sequence.keyReleased(1);
                        return;
                    }
                    if (hitGridButton(x, y, BTN_OPT_2, 50)) {
                        sequence.keyReleased(6);
                        return;
                    }
                }
            }
        }

        // As on press, every grid box containing the point gets a release.
        if (GameContext.gameState == 15) {
            if (hitGridButton(x, y, BTN_GRID_10, 0)) {
                sequence.keyReleased(16);
            }
            if (hitGridButton(x, y, BTN_GRID_1, 0)) {
                sequence.keyReleased(17);
            }
            if (hitGridButton(x, y, BTN_GRID_2, 0)) {
                sequence.keyReleased(18);
            }
            if (hitGridButton(x, y, BTN_GRID_3, 0)) {
                sequence.keyReleased(19);
            }
            if (hitGridButton(x, y, BTN_GRID_4, 0)) {
                sequence.keyReleased(20);
            }
            if (hitGridButton(x, y, BTN_GRID_5, 0)) {
                sequence.keyReleased(21);
            }
            if (hitGridButton(x, y, BTN_GRID_6, 0)) {
                sequence.keyReleased(22);
            }
            if (hitGridButton(x, y, BTN_GRID_7, 0)) {
                sequence.keyReleased(23);
            }
            if (hitGridButton(x, y, BTN_GRID_8, 0)) {
                sequence.keyReleased(24);
            }
            if (hitGridButton(x, y, BTN_GRID_9, 0)) {
                sequence.keyReleased(25);
            }
            if (hitGridButton(x, y, BTN_GRID_11, 0)) {
                sequence.keyReleased(3);
            }
        }
    }
}
