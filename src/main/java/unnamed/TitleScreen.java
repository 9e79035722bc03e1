/*
 * Shows a title screen: a centred background, a logo that slides in from the right edge, soft
 * keys, and a scrolling text block below the logo. loadImages, or init when the context is not
 * ready, works out the layout from tileSize, screenWidth and screenHeight. After that, each draw
 * runs update and then paint. Buttons 4 and 29 page the text, or, once no down arrow is left, set
 * the game globals and call setRequest(2, true). Buttons 8, 21 and 27 scroll the text or act like
 * 29, and losing focus releases the images.
 */
package unnamed;

public class TitleScreen extends GameScreen {

    int panelHeight;
    int bottomSpace;
    byte animState;
    int panelTop;
    final int limit = 5;
    String title;
    GameImage logo;
    GameImage background;
    Box logoBounds;
    int wordIndex;

    GameView view;
    GameContext context;

    public TitleScreen() {
        frameSettings.frameDelayMs = 70L;
        frameSettings.repeating = true;
        view = GameView.instance;
        context = (GameContext) getSharedData();
    }

    @Override
    public void draw(CanvasGraphics canvas) {
        // The animation advances once per render call, so its speed follows frameSettings.frameDelayMs.
        update();
        paint(canvas);
    }

    @Override
    public void onFocusChanged(boolean b) {
        if (!b) {
            destroy();
        }
    }

    /**
     * Every level takes the default branch, so the title always comes from textBank at wordIndex.
     */
    public void loadTitle() {

        switch (GameContext.level) {


            default:
                title = GameView.textBank.get(wordIndex);
                break;
        }
    }

    public void ensureBackground() {
        if (background == null) {
            background = Resources.getImage(4096);
        }
    }

    /**
     * Dropping the references lets loadImages or ensureBackground load them again later.
     */
    public void releaseImages() {
        if (logo != null) logo = null;
        if (background != null) background = null;
    }

    @Override
    public void loadImages(boolean b) {
        if (!b) {
            // The logo is loaded first because init and the layout below read its width and
            // height.
            if (logo == null) logo = Resources.getImage(3073);
            if (GameContext.ready) {

                panelTop = GameContext.tileSize;
                animState = 1;
                logoBounds = new Box();

                if (background == null) {
                    background = Resources.getImage(4096);
                }

                title = GameView.textBank.get(wordIndex);
                // The logo starts at x = screenWidth, just past the right edge, and update slides
                // it in.
                logoBounds.setBounds(GameContext.screenWidth, panelTop, logo.getWidth(), logo.getHeight());
                panelHeight = (panelTop + logo.getHeight()) + GameContext.tileSize;
                // With tileSize 16, screenHeight 320 and a logo 64 high, panelHeight is 16 + 64 +
                // 16 = 96 and bottomSpace is 320 - 112 - 16 = 192, so b2 gives 12 lines.
                bottomSpace = (GameContext.screenHeight - (panelHeight + GameContext.tileSize)) - GameContext.tileSize;
                int b2 = bottomSpace / GameContext.tileSize;

                view.scrollingText.setTextById(wordIndex, b2);
                // Passes b2 * tileSize, the text area height rounded down to whole tiles.
                view.scrollingText.setLineHeight(b2 * GameContext.tileSize);
            } else {

                init();
            }
        }
    }

    @Override
    public void onButton(int key) {

        switch (key) {
            case 4:
            case 29:

                // While more text remains below, confirming calls setRequest(4, true) instead of
                // setting up play.
                if (view.scrollingText.showDownArrow) {
                    setRequest(4, true);
                    break;

                }
                GameContext.gameMode = 0;
                GameContext.gameState = 2;
                GameContext.loadProgress = 0;
                GameContext.levelIndex = 1;
                setRequest(2, true);
                break;

            case 8:
            case 21:
            case 27:

                if (view.scrollingText.showDownArrow) {
                    view.scrollingText.scroll(false);
                } else {
                    // With nothing left to scroll, these keys act as the confirm key.
                    onButton(29);
                }
                break;
        }
    }

    @Override
    public void destroy() {

        if (logoBounds != null) logoBounds = null;
        releaseImages();
    }

    @Override
    public void drawOverlay(CanvasGraphics canvas) {
    }

    /**
     * Repeats the layout from loadImages and relies on logo already being loaded, as loadImages
     * does before it calls this.
     */
    public void init() {

        panelTop = GameContext.tileSize;
        animState = 1;
        logoBounds = new Box();
        ensureBackground();
        loadTitle();
        logoBounds.setBounds(GameContext.screenWidth, panelTop, logo.getWidth(), logo.getHeight());
        panelHeight = (panelTop + logo.getHeight()) + GameContext.tileSize;
        bottomSpace = (GameContext.screenHeight - (panelHeight + GameContext.tileSize)) - GameContext.tileSize;
        int b = bottomSpace / GameContext.tileSize;

        view.scrollingText.setTextById(wordIndex, b);
        view.scrollingText.setLineHeight(b * GameContext.tileSize);
    }

    public void paint(CanvasGraphics canvas) {
        canvas.drawImage(background, GameContext.screenWidth >> 1, GameContext.screenHeight >> 1, 3);
        canvas.drawImage(logo, logoBounds.x, logoBounds.y, 20);

        if (view.scrollingText.showDownArrow) {
            context.drawSoftKeys(42, 4, canvas, false);
        } else {
            context.drawSoftKeys(42, -1, canvas, false);
        }
        view.scrollingText.draw(canvas, panelHeight, false);
    }

    @Override
    public void keyReleased(int i) {
    }

    public void update() {

        switch (animState) {
            case 1:
                // Each frame moves the logo left by a fifth of the screen width. With width 240 it
                // goes 192, 144, 96, 48, 0, and the next frame clamps it and sets animState 0.
                int i = GameContext.screenWidth / 5;
                if (logoBounds.x > 0) {
                    logoBounds.x -= i;
                    break;
                } else {
                    logoBounds.x = 0;
                    animState = 0;
                    break;
                }
            case 0:
                logoBounds.x = 0;
                break;
        }
    }
}
