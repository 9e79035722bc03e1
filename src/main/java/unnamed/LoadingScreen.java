/*
 * First screen in the sequence: shows one or two timed logo phases, a prompt that sets
 * soundEnabled, then a blinking phase 3 that waits for key 21 to request sequence item 1. Phases 2
 * and 1 each last durationLimit ms of summed frame time, 2 leading to 1 and 1 to 4. Keys 27 and 29
 * in phase 4 both lead to phase 3. Every phase change calls onFocusChanged(false) before
 * loadImages(false), because loadImages only loads into null fields. GameView reads phase to route
 * presses and to restart music.
 */
package unnamed;

import main.GameMIDlet;

public class LoadingScreen extends GameScreen {

    /**
     * Static so GameView.handlePress and resumeMusic can read it; any value outside 1 to 4, such
     * as the 10 set by GameView, makes draw show nothing new.
     */
    public static byte phase = 0;
    /**
     * Cycles from 0 to animFrameCount, 21 values; the frame image shows while it is at least 10,
     * for 11 of each 21 frames.
     */
    public static int animFrame = 0;
    public static int animFrameCount = 20;

    GameImage bgImage;
    GameImage barImage;
    GameImage frameImage;
    GameImage overlayImage;
    int holdFrames = 30;
    /**
     * Time in ms each logo phase stays up; at 70 ms per frame that is 52 frames, since 51 frames
     * reach only 3570.
     */
    int durationLimit = 3600;

    /**
     * Captured when the object is built, so GameView.instance must already be set; stage 9 builds
     * this after the GameView constructor has run.
     */
    GameView game = GameView.instance;
    int elapsedMs = 0;
    GameContext context;

    public LoadingScreen() {
        frameSettings.repeating = true;
        frameSettings.frameDelayMs = 70;
        elapsedMs = 0;
        // Sound defaults to on with text 10, matching what key 27 sets later.
        GameContext.soundTextId = 10;
        GameView.soundEnabled = true;
        context = (GameContext) getSharedData();

        // Phase 2 is the default; phase 1 is chosen only when clientLogoEnabled is present and not
        // exactly "true".
        phase = 2;

        if (GameMIDlet.clientLogoEnabled != null) {
            if (GameMIDlet.clientLogoEnabled.equals("true")) {
                phase = 2;
            } else {
                phase = 1;
            }
        }
    }

    @Override
    public void draw(CanvasGraphics g) {
        // Turns a suspension that happened during the intro into the pause overlay on the first
        // frame this screen draws.
        if (GameView.pausedOnStart) {
            GameView.pausedOnStart = false;
            GameView.paused = true;
        }

        // Called every phase 3 frame; playSound only starts slot 0 when it is idle, so this keeps
        // the sound going without restarting it.
        if (phase == 3) {
            game.playSound((byte) 0);
        }

        switch (phase) {
            case 1:
                GameContext.profile.update();

                // A frame reported as taking over 1000 ms adds nothing, so a long stall does not
                // skip the logo.
                if (GameContext.profile.getElapsed() > 1000) {
                    elapsedMs += 0;
                } else {
                    elapsedMs += GameContext.profile.getElapsed();
                }
                if (elapsedMs >= durationLimit) {
                    elapsedMs = 0;
                    phase = 4;
                    onFocusChanged(false);
                    loadImages(false);
                } else {

                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                    g.drawImage(bgImage, GameContext.screenWidth >> 1, GameContext.screenHeight >> 1, 3);
                }
                break;
            case 2:
                GameContext.profile.update();
                if (GameContext.profile.getElapsed() > 1000) {
                    elapsedMs += 0;
                } else {
                    elapsedMs += GameContext.profile.getElapsed();
                }
                if (elapsedMs >= durationLimit) {
                    elapsedMs = 0;
                    phase = 1;
                    onFocusChanged(false);
                    loadImages(false);
                } else {

                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                    g.drawImage(bgImage, GameContext.screenWidth >> 1, GameContext.screenHeight >> 1, 3);
                }
                break;
            case 3:
                g.setColor(0x000000);
                g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                g.drawImage(bgImage, GameContext.screenWidth >> 1, GameContext.screenHeight >> 1, 3);
                // Counts 0 to 20, then wraps to 0 on the next frame.
                if (animFrame < animFrameCount) {
                    animFrame++;
                } else {
                    animFrame = 0;
                }
                // Blink the frame image for half of each cycle
                if (animFrame >= animFrameCount >> 1) {
                    g.setColor(0x840404);
                    g.fillRect(20, 20, frameImage.getWidth() + 10,
                            frameImage.getHeight() + 11);
                    g.drawImage(frameImage, 25, 25, 20);
                }
                break;
            // Draws text 9 centered horizontally in the banner at Layout.bannerY and the bottom
            // keys through the shared context.
            case 4:
                g.setColor(0xFF, 0xFF, 0xFF);

                g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                g.drawImage(bgImage, 0, 0, 20);
                game.textRenderer.setGlyphs(GameView.hudSprites);
                game.textRenderer.drawString(g, GameView.textBank.get(9),
                        (GameContext.screenWidth - game.textRenderer.stringWidth(GameView.textBank.get(9))) >> 1,
                        Layout.bannerY + ((Layout.bannerHeight - game.textRenderer.getHeight()) >> 1),
                        20);
                context.drawSoftKeys(2, 3, g, false);
                break;
            default:
                break;
        }
    }

    /**
     * Losing focus drops this screen's images and GameView's title and back images; gaining focus
     * changes nothing.
     */
    @Override
    public void onFocusChanged(boolean f) {
        if (!f) {
            if (bgImage != null) {
                bgImage = null;
            }
            if (barImage != null) {
                barImage = null;
            }
            if (frameImage != null) {
                frameImage = null;
            }
            if (overlayImage != null) {
                overlayImage = null;
            }
            if (GameView.titleImage != null) {
                GameView.titleImage = null;
            }
            if (GameView.backImage != null) {
                GameView.backImage = null;
            }
        }
    }

    /**
     * Resets the profile so the next phase's timer starts at zero, then loads the current phase's
     * images into fields that are still null.
     */
    @Override
    public void loadImages(boolean f) {
        GameContext.profile.reset();
        if (!f) {
            if (phase == 1) {
                // Phase 1 chooses its image by partnerLogoEnabled.
                if (GameMIDlet.partnerLogoEnabled) {
                    if (bgImage == null) {
                        bgImage = Resources.getImage(0x402);
                    }
                } else {
                    if (bgImage == null) {
                        bgImage = Resources.getImage(0x800);
                    }
                }
                Resources.clear();
            } else if (phase == 2) {
                if (bgImage == null) {
                    // If publisherLogoEnabled is null, the first equals throws and the catch loads
                    // the same fallback image as the else branch.
                    try {
                        if (!GameMIDlet.publisherLogoEnabled.equals("false") &&
                                !GameMIDlet.publisherLogoEnabled.equals("FALSE") &&
                                GameMIDlet.publisherLogoEnabled != null &&
                                !GameMIDlet.publisherLogoEnabled.equals("")) {
                            bgImage = Resources.getImage(0x400);
                        } else {
                            bgImage = Resources.getImage(0xC01);
                        }
                    } catch (Exception e2) {
                        bgImage = Resources.getImage(0xC01);
                    }
                }
                Resources.clear();
            } else if (phase == 4) {
                if (bgImage == null) {
                    bgImage = Resources.getImage(0x1000);
                }
                Resources.clear();
            } else if (phase == 3) {
                if (bgImage == null) {
                    bgImage = Resources.getImage(0xC05);
                }
                if (barImage == null) {
                    barImage = Resources.getImage(0xC02);
                }
                if (frameImage == null) {
                    frameImage = Resources.getImage(0xC03);
                }

                Resources.clear();
            }
        }
    }

    @Override
    protected void onButton(int k) {
        // Key 15 outside phase 4 stops the game loop and requests state 3.
        if (phase != 4 && k == 15) {
            game.gameRunning = false;
            game.requestState(3);
        }
        switch (phase) {
            case 3:
                switch (k) {
                    case 21:
                        setRequest(1, true);
                        GameContext.menuState = 1;
                        // Sounds are stopped first so slot 0 is idle and playSound's idle check
                        // lets sound 0 start again.
                        game.stopSounds();
                        game.playSound((byte) 0);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (k) {
                    // Key 27 turns the sound on. Key 29 clears soundEnabled, which stops
                    // playSound. Both then show the phase 3 prompt.
                    case 27:
                        GameContext.soundTextId = 10;
                        GameView.soundEnabled = true;
                        elapsedMs = 0;
                        phase = 3;
                        onFocusChanged(false);
                        loadImages(false);
                        game.playSound((byte) 0);
                        break;
                    case 29:
                        GameView.soundEnabled = false;
                        GameContext.soundTextId = 11;

                        elapsedMs = 0;
                        phase = 3;
                        onFocusChanged(false);
                        loadImages(false);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Nothing to release; images are dropped through onFocusChanged.
     */
    @Override
    public void destroy() {
    }
}
