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
    Box scroller;
    int wordIndex;

    GameView context;
    GameScreen3 hud;

    public TitleScreen() {
        frameSettings.frameDelayMs = 70L;
        frameSettings.fastForward = true;
        context = GameView.instance;
        hud = (GameScreen3) getSharedData();
    }

    @Override
    public void draw(CanvasGraphics canvas) {
        // The animation advances once per render call, so its speed follows frameSettings.frameDelayMs.
        update();
        paint(canvas);
    }

    @Override
    public void onFocusChanged(boolean b) {
        // Losing focus releases the scroller and the images.
        if (!b) {
            destroy();
        }
    }

    public void loadTitle() {

        switch (GameScreen3.healthValue) {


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

    public void releaseImages() {
        if (logo != null) logo = null;
        if (background != null) background = null;
    }

    @Override
    public void loadImages(boolean b) {
        // Set-up only runs when the flag is false; a true flag leaves the current state as it is.
        if (!b) {
            if (logo == null) logo = Resources.getImage(3073);
            if (GameScreen3.ready) {

                panelTop = GameScreen3.tileSize;
                animState = 1;
                scroller = new Box();

                if (background == null) {
                    background = Resources.getImage(4096);
                }

                title = GameView.textBank.get(wordIndex);
                scroller.setBounds(GameScreen3.screenWidth, panelTop, logo.getWidth(), logo.getHeight());
                // The panel ends one tile below the logo, which itself starts one tile from the
                // top.
                panelHeight = (panelTop + logo.getHeight()) + GameScreen3.tileSize;
                // Space left below the panel after two tile-size margins; e.g. screen 320, panel
                // 120 and tile 16 give 320 - 136 - 16 = 168.
                bottomSpace = (GameScreen3.screenHeight - (panelHeight + GameScreen3.tileSize)) - GameScreen3.tileSize;
                // Whole tile rows that fit; 168 / 16 gives 10 rows, and setOffset then gets 160. A
                // tileSize of zero would throw here.
                int b2 = bottomSpace / GameScreen3.tileSize;

                context.scrollingText.setTextById(wordIndex, b2);
                context.scrollingText.setLineHeight(b2 * GameScreen3.tileSize);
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

                if (context.scrollingText.showDownArrow) {
                    setRequest(4, true);
                    break;

                }
                GameScreen3.cursorX = 0;
                GameScreen3.cursorY = 2;
                GameScreen3.frameCount = 0;
                GameScreen3.levelIndex = 1;
                setRequest(2, true);
                break;

            case 8:
            case 21:
            case 27:

                if (context.scrollingText.showDownArrow) {
                    context.scrollingText.scroll(false);
                } else {
                    onButton(29);
                }
                break;
        }
    }

    @Override
    public void destroy() {

        if (scroller != null) scroller = null;
        releaseImages();
    }

    @Override
    public void drawOverlay(CanvasGraphics canvas) {
    }

    public void init() {

        panelTop = GameScreen3.tileSize;
        animState = 1;
        scroller = new Box();
        ensureBackground();
        loadTitle();
        scroller.setBounds(GameScreen3.screenWidth, panelTop, logo.getWidth(), logo.getHeight());
        panelHeight = (panelTop + logo.getHeight()) + GameScreen3.tileSize;
        bottomSpace = (GameScreen3.screenHeight - (panelHeight + GameScreen3.tileSize)) - GameScreen3.tileSize;
        int b = bottomSpace / GameScreen3.tileSize;

        context.scrollingText.setTextById(wordIndex, b);
        context.scrollingText.setLineHeight(b * GameScreen3.tileSize);
    }

    public void paint(CanvasGraphics canvas) {
        // Anchor 3 centres the background on the screen; the logo uses anchor 20 at the scroller
        // position.
        canvas.drawImage(background, GameScreen3.screenWidth >> 1, GameScreen3.screenHeight >> 1, 3);
        canvas.drawImage(logo, scroller.x, scroller.y, 20);

        if (context.scrollingText.showDownArrow) {
            hud.drawSoftKeys(42, 4, canvas, false);
        } else {
            hud.drawSoftKeys(42, -1, canvas, false);
        }
        context.scrollingText.darkFadeList(canvas, panelHeight, false);
    }

    @Override
    public void keyReleased(int i) {
    }

    /**
     * State 1 slides the logo left by a fifth of the screen width each frame until it reaches x =
     * 0, then moves to state 0.
     */
    public void update() {

        switch (animState) {
            case 1:
                int i = GameScreen3.screenWidth / 5;
                if (scroller.x > 0) {
                    scroller.x -= i;
                    break;
                } else {
                    // Clamps any overshoot past zero, for example when the width is not a multiple
                    // of 5.
                    scroller.x = 0;
                    animState = 0;
                    break;
                }
            case 0:
                scroller.x = 0;
                break;
        }
    }
}
