/*
 * Menu screen that draws a backdrop and then a list menu, a connecting indicator or score results,
 * chosen by the static screenState. setScreen builds each state's items through ListMenu, pairing
 * text ids with target states, or loads scrolling text. onButton turns keys into scrolling,
 * selection moves, advanceMenu and onMenuSelect, which act on the chosen row and move to its
 * target via setScreen. Several paths write GameContext fields and call setRequest(2, true) to
 * start a game. loadImages must run first, since it allocates the ListMenu rows that setScreen and
 * the handlers index.
 */
package unnamed;

import main.GameMIDlet;

public class MenuCanvas extends GameScreen {
    /**
     * Holds the state shown before the latest setScreen call; screen 1 stops sounds only when it
     * is entered from screen 0.
     */
    int previousState;
    /**
     * Frame counter that drives the horizontal scroll of the background on screen 0.
     */
    int animTick;
    /**
     * Flipped by '#' while the cheat is unlocked on screen 7.
     */
    public static boolean healthCheat;
    /**
     * While true on screen 7, draw shows the cheat banner, until cheatTimer passes 20.
     */
    public static boolean cheatActive;
    /**
     * Set by left keys on screen 5; keyRightHeld is set the same way by right keys.
     */
    public static boolean keyLeftHeld;
    public static boolean keyRightHeld;
    GameContext context;
    GameView view;
    /**
     * Shared number of the screen being shown. It indexes menuManager.rows, so it must stay within
     * the rows allocated in loadImages.
     */
    public static int screenState;
    ListMenu menuManager;
    ConnectingIndicator connectingIndicator;
    int unusedCounter;
    public static boolean cheatUnlocked;
    /**
     * Text shown after "CHEAT ACTIVATE " in the banner; drawCheatBanner treats "TRUE" and "LEVEL"
     * specially.
     */
    public static String cheatMessage;
    /**
     * Counts banner frames; the banner is hidden and the count reset once it passes 20.
     */
    public static int cheatTimer;
    public static boolean debugFlag = false;
    int[] menuIds;
    int[] menuFlags;
    GameImage background;
    GameImage overlay;
    /**
     * Keys typed on screen 7 since '*', compared with Layout.codeSecond when '#' arrives. It is
     * null while no sequence is open.
     */
    StringBuffer cheatBuffer;

    public MenuCanvas() {
        this.unusedCounter = 0;
        this.menuIds = new int[] { 10, 17, 19, 23, 25, 3 };
        this.menuFlags = new int[this.menuIds.length];
        this.animTick = 0;
        // The shared GameContext is handed to ListMenu and ConnectingIndicator, so all three work
        // on the same state.
        this.context = (GameContext)this.getSharedData();
        frameSettings.frameDelayMs = 70L;
        frameSettings.repeating = true;
        this.view = GameView.instance;
        // Resets the shared selection that loadImages later writes into the current row.
        GameContext.menuSelection = 0;
        this.menuManager = new ListMenu(this.context);
        this.connectingIndicator = new ConnectingIndicator(this.context);
    }
    
    void setScreen(final int state, final boolean resetSelection) {
        int state2 = state;
        boolean reset = resetSelection;
        // -1 forces screen 0 with a reset selection. screenState is set to 0 first, so the
        // assignment below also leaves previousState at 0.
        if (state2 == -1) {
            this.previousState = 0;
            MenuCanvas.screenState = 0;
            state2 = 0;
            reset = true;
        }
        this.previousState = MenuCanvas.screenState;
        MenuCanvas.screenState = state2;
        // Each screen starts from the same defaults of seven visible rows, mode 0 and a six-row
        // layout; the cases below re-layout to their own item count.
        this.menuManager.setMaxVisible(7);
        this.menuManager.setMode(0);
        if (reset) {
            // Without a reset, the row for the new state is used as it was left.
            this.menuManager.rows[state2].reset();
        }
        this.menuManager.layout(6);
        ConnectingIndicator.taskType = state2;
        switch (state2) {
            case 10: {
                this.view.stopSounds();
                final int[] textIds = { 63, 65 };
                final int[] targets = { -1, -1 };
                final int count = textIds.length;
                this.menuManager.layout(count);
                // Each text id is paired with the target at the same index.
                this.menuManager.setItemData(state2, textIds, targets, -1, -1, count, -1, 7, -1, 1);
                this.menuManager.setItems(state2, textIds, count);
                break;
            }
            case 1: {
                if (this.previousState == 0) {
                    this.view.stopSounds();
                }
                // The first item of this screen is read from GameContext.soundTextId when the screen is
                // built. advanceMenu swaps soundTextId between 10 and 11, so the item text shown here
                // changes with that toggle.
                final int[] textIds = { GameContext.soundTextId, 12 };
                final int[] targets = { 1, 9 };
                final int count = textIds.length;
                this.menuManager.layout(count);
                // Item 12 leads to screen 9, which clears and saves scores; advanceMenu blocks
                // that step while no scores exist.
                this.menuManager.setItemData(state2, textIds, targets, 15, -1, count, -1, 0, -1, 1);
                this.menuManager.setItems(state2, textIds, count);
                break;
            }
            case 11: {
                final String text = GameView.textBank.get(86);
                // Page size is the list height minus two rows, counted in whole rows. For example,
                // height 200 and rowHeight 20 give (200 - 40) / 20 = 8 lines.
                final int lines = (this.menuManager.bounds.height - (GameContext.rowHeight << 1)) / GameContext.rowHeight;
                this.view.scrollingText.setText(text, lines);
                this.menuManager.setItemData(state2, null, null, -1, -1, 0, -1, -1, 2, 3);
                break;
            }
            case 12: {
                this.view.stopSounds();
                final String text = GameView.textBank.get(45);
                final int lines = (this.menuManager.bounds.height - (GameContext.rowHeight << 1)) / GameContext.rowHeight;
                this.view.scrollingText.setText(text, lines);
                this.menuManager.setItemData(state2, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            }
            case 9: {
                // Here the page size is counted in tiles and one line is held back. For example,
                // listHeight 200, rowHeight 20 and tileSize 16 give (200 - 40) / 16 - 1 = 9.
                final int lines = (Layout.listHeight - (GameContext.rowHeight << 1)) / GameContext.tileSize - 1;
                final String text = GameView.textBank.get(13);
                this.view.scrollingText.setText(text, lines);
                this.menuManager.setItemData(state2, null, null, -1, 0, -1, 1, 1, 2, 3);
                break;
            }
            case 4: {
                this.view.stopSounds();
                final int lines = (Layout.listHeight - (GameContext.rowHeight << 1)) / GameContext.tileSize - 1;
                final String text = GameView.textBank.get(26);
                this.view.scrollingText.setText(text, lines);
                this.menuManager.setItemData(state2, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            }
            case 2: {
                this.view.stopSounds();
                ListMenu.width = 0;
                // Half the screen height in rows plus Layout.baseY. For example, height 320,
                // rowHeight 20 and baseY 2 give 8 + 2 = 10; this screen passes one less, while
                // screen 3 passes the full count.
                final int lines = (GameContext.screenHeight >> 1) / GameContext.rowHeight + Layout.baseY;
                final String text = GameView.textBank.get(82);
                this.view.scrollingText.setText(text, lines - 1);
                this.menuManager.setItemData(state2, null, null, 16, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 3: {
                this.view.stopSounds();
                ListMenu.width = 0;
                final String text = GameView.textBank.get(30) + "\n" + GameView.textBank.get(31) + "1.0.9" + "\n" + GameView.textBank.get(32);
                final int lines = (GameContext.screenHeight >> 1) / GameContext.rowHeight + Layout.baseY;
                this.view.scrollingText.setText(text, lines);
                this.menuManager.setItemData(state2, null, null, 17, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 5: {
                this.view.stopSounds();
                // Screen 5 shows results at once, because a finished indicator makes draw paint
                // the score board instead of the connecting animation.
                this.connectingIndicator.finished = true;
                try {
                    // The leaderboard item is used only when the flag reads "true" and a non-empty
                    // URL is set. Any exception while checking, such as a null flag, falls back to
                    // the same items as the disabled case.
                    if (GameMIDlet.leaderBoardEnabled.equals("true") && GameMIDlet.leaderboardUrl != null && !GameMIDlet.leaderboardUrl.equals("")) {
                        this.menuManager.setItemData(state2, null, null, 50, -1, 0, -1, 8, -1, 1);
                    }
                    else {
                        this.menuManager.setItemData(state2, null, null, 18, -1, 0, -1, 0, -1, 1);
                    }
                }
                catch (Exception ex) {
                    this.menuManager.setItemData(state2, null, null, 18, -1, 0, -1, 0, -1, 1);
                }
                break;
            }
            case 6: {
                this.view.stopSounds();
                // Screen 6 starts the connecting thread; draw shows the indicator for as long as
                // finished stays false.
                this.connectingIndicator.startThread();
                this.menuManager.setItemData(state2, null, null, 53, -1, 0, -1, 8, -1, 1);
                break;
            }
            case 8: {
                this.view.stopSounds();
                final int[] textIds = { 50, 53 };
                // Item 50 leads to screen 5 and item 53 leads to screen 6.
                final int[] targets = { 5, 6 };
                final int count = textIds.length;
                this.menuManager.layout(count);
                this.menuManager.setItemData(state2, textIds, targets, -1, -1, count, -1, 0, -1, 1);
                this.menuManager.setItems(state2, textIds, count);
                // Also cleared on screen 0, but there only when no upsell item is shown.
                ScoreBoard.finished = false;
                break;
            }
            case 0: {
                // With upsell available, an extra item (text 19, target 12) goes in second place,
                // so the leaderboard target moves from index 4 to index 5.
                if (GameMIDlet.upsellAvailable) {
                    final int[] array7 = { 14, 19, 15, 16, 17, 18, 20 };
                    final int[] array8 = { 7, 12, 1, 2, 3, 8, 4 };
                    try {
                        if (GameMIDlet.leaderBoardEnabled.equals("true") && GameMIDlet.leaderboardUrl != null && !GameMIDlet.leaderboardUrl.equals("")) {
                            array8[5] = 8;
                        }
                        else {
                            array8[5] = 5;
                        }
                    }
                    catch (Exception ex2) {
                        array8[5] = 5;
                    }
                    final int length4 = array7.length;
                    this.menuManager.layout(length4);
                    this.menuManager.setItemData(state2, array7, array8, -1, -1, length4, -1, -1, -1, -1);
                    this.menuManager.setItems(state2, array7, length4);
                    // Both branches of the main screen play sound 0; only this one also resets
                    // blinkCounter.
                    this.view.playSound((byte)0);
                    this.menuManager.blinkCounter = 0;
                }
                else {
                    final int[] textIds = { 14, 15, 16, 17, 18, 20 };
                    final int[] targets = { 7, 1, 2, 3, 8, 4 };
                    try {
                        if (GameMIDlet.leaderBoardEnabled.equals("true") && GameMIDlet.leaderboardUrl != null && !GameMIDlet.leaderboardUrl.equals("")) {
                            targets[4] = 8;
                        }
                        else {
                            targets[4] = 5;
                        }
                    }
                    catch (Exception ex3) {
                        targets[4] = 5;
                    }
                    final int count = textIds.length;
                    this.menuManager.layout(count);
                    this.menuManager.setItemData(state2, textIds, targets, -1, -1, count, -1, -1, -1, -1);
                    this.menuManager.setItems(state2, textIds, count);
                    this.view.playSound((byte)0);
                    ScoreBoard.finished = false;
                }
                break;
            }
            case 7: {
                this.view.stopSounds();
                final int[] textIds = { 21, 22 };
                final int[] targets = new int[2];
                // A continue item (target 11) is offered only when savedLevel is above 1.
                // Otherwise its target is -1.
                if (GameContext.savedLevel > 1) {
                    targets[0] = 11;
                }
                else {
                    targets[0] = -1;
                }
                // The second item always leads to screen 10.
                targets[1] = 10;
                final int count = textIds.length;
                this.menuManager.layout(count);
                // The seventh argument is 11 when continuing is possible and -1 otherwise,
                // matching targets[0].
                if (GameContext.savedLevel > 1) {
                    this.menuManager.setItemData(state2, textIds, targets, -1, -1, count, 11, 0, -1, 1);
                }
                else {
                    this.menuManager.setItemData(state2, textIds, targets, -1, -1, count, -1, 0, -1, 1);
                }
                this.menuManager.setItems(state2, textIds, count);
                break;
            }
        }
    }
    
    @Override
    public void draw(final CanvasGraphics g) {
        g.setColor(2099026);
        g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
        // The score board's frame state is reset and the backdrop drawn before anything else, so
        // the later painters draw over them.
        this.context.scoreBoard.resetFrame();
        this.drawBackdrop(g);
        // Screens 5 and 6 paint the connecting indicator until it is finished and the score
        // results after that; every other screen paints its list menu.
        if (MenuCanvas.screenState == 5 || MenuCanvas.screenState == 6) {
            if (!this.connectingIndicator.finished) {
                this.connectingIndicator.drawConnecting(g);
            }
            else {
                this.context.scoreBoard.paintResults(g, MenuCanvas.screenState);
            }
        }
        else {
            this.menuManager.paint(g, MenuCanvas.screenState);
        }
        // The banner is drawn after the menu, so it stays on top.
        if (MenuCanvas.screenState == 7 && cheatActive) {
            this.drawCheatBanner(g);
        }
        // shownMenuState is given the current state number on every frame.
        GameContext.shownMenuState = MenuCanvas.screenState;
    }
    
    @Override
    protected void onButton(int n) {
        // Cheat keys are checked before anything else, so '*', '#' and digits are seen even when
        // the switch below has no case for them.
        this.handleCheatKey(n);
        // Button 15 acts as select (29) on any screen but 0. On screen 0 it opens screen 4 and
        // then reaches the switch as 15, which matches no case.
        if (n == 15 && MenuCanvas.screenState != 0) {
            n = 29;
        }
        else if (n == 15 && MenuCanvas.screenState == 0) {
            MenuCanvas.screenState = 4;
            this.setScreen(MenuCanvas.screenState, false);
        }
        switch (n) {
            case 21: {
                // Button 21 advances except on the text screens 9, 4, 11 and 12; button 27
                // advances on every screen.
                if (MenuCanvas.screenState != 9 && MenuCanvas.screenState != 4 && MenuCanvas.screenState != 11 && MenuCanvas.screenState != 12) {
                    this.advanceMenu();
                    break;
                }
                break;
            }
            case 27: {
                this.advanceMenu();
                break;
            }
            case 6:
            case 24: {
                // On screens 2 and 3, up and down scroll the text. Elsewhere the new selection is
                // copied to GameView.selectedItem, which advanceMenu reads back.
                if (MenuCanvas.screenState == 2 || MenuCanvas.screenState == 3) {
                    this.view.scrollingText.scroll(false);
                    break;
                }
                this.menuManager.selectNext(MenuCanvas.screenState);
                GameView.selectedItem = this.menuManager.rows[MenuCanvas.screenState].selected;
                break;
            }
            case 1:
            case 18: {
                if (MenuCanvas.screenState == 2 || MenuCanvas.screenState == 3) {
                    this.view.scrollingText.scroll(true);
                    break;
                }
                this.menuManager.selectPrevious(MenuCanvas.screenState);
                GameView.selectedItem = this.menuManager.rows[MenuCanvas.screenState].selected;
                break;
            }
            case 29: {
                this.onMenuSelect();
                break;
            }
            case 5:
            case 22: {
                switch (MenuCanvas.screenState) {
                    case 5: {
                        MenuCanvas.keyRightHeld = true;
                        // On screen 5, left and right both flip gameMode between 0 and 1. Any other
                        // value is left unchanged.
                        if (GameContext.gameMode == 0) {
                            GameContext.gameMode = 1;
                            break;
                        }
                        if (GameContext.gameMode != 1) {
                            break;
                        }
                        GameContext.gameMode = 0;
                        break;
                    }
                }
                break;
            }
            case 2:
            case 20: {
                switch (MenuCanvas.screenState) {
                    case 5: {
                        MenuCanvas.keyLeftHeld = true;
                        if (GameContext.gameMode == 0) {
                            GameContext.gameMode = 1;
                            break;
                        }
                        if (GameContext.gameMode != 1) {
                            break;
                        }
                        GameContext.gameMode = 0;
                        break;
                    }
                }
                break;
            }
        }
    }
    
    public void drawScrollingBg(final CanvasGraphics g) {
        ++this.animTick;
        final int width = this.background.getWidth();
        // The offset wraps at one image width, so the tiles move left 5 px per frame. For example,
        // width 100 at tick 23 gives -(115 % 100) = -15, so tiles are drawn at -15, 85, 185 and on
        // until they pass the screen width.
        int width2 = -(this.animTick * 5 % width);
        // The tiles sit on the bottom edge of the screen.
        final int n = GameContext.screenHeight - this.background.getHeight();
        int anim = 0;
        while (width2 < GameContext.screenWidth) {
            g.drawImage(this.background, width2, n, 20);
            width2 += width;
            ++anim;
        }
    }
    
    public void drawCheatBanner(final CanvasGraphics g) {
        g.setColor(2099026);
        g.fillRect(0, (GameContext.screenHeight >> 1) - 20, GameContext.screenWidth, 40);
        this.view.textRenderer.setGlyphs(GameView.hudSprites);
        // "TRUE" shows the bare prefix, "LEVEL" adds the current level number, and any other
        // message is appended as it is.
        if (MenuCanvas.cheatMessage.equals("TRUE")) {
            this.view.textRenderer.drawString(g, "CHEAT ACTIVATE ", GameContext.screenWidth >> 1, (GameContext.screenHeight >> 1) - 10, 17);
        }
        else if (MenuCanvas.cheatMessage.equals("LEVEL")) {
            this.view.textRenderer.drawString(g, "CHEAT ACTIVATE " + MenuCanvas.cheatMessage + (int) GameContext.level, GameContext.screenWidth >> 1, (GameContext.screenHeight >> 1) - 10, 17);
        }
        else {
            this.view.textRenderer.drawString(g, "CHEAT ACTIVATE " + MenuCanvas.cheatMessage, GameContext.screenWidth >> 1, (GameContext.screenHeight >> 1) - 10, 17);
        }
        // The banner counts its own frames; after the 21st draw, cheatActive is cleared and draw
        // stops calling this.
        ++MenuCanvas.cheatTimer;
        if (MenuCanvas.cheatTimer > 20) {
            MenuCanvas.cheatActive = false;
            MenuCanvas.cheatTimer = 0;
        }
    }
    
    public void drawBackdrop(final CanvasGraphics g) {
        // Images are also fetched here on demand, because onFocusChanged may have dropped them
        // since loadImages ran.
        if (this.background == null) {
            this.background = Resources.getImage(4096);
        }
        if (this.overlay == null) {
            this.overlay = Resources.getImage(37889);
        }
        // Only screen 0 scrolls its background; screens 0, 7, 1 and 10 also get the overlay.
        if (MenuCanvas.screenState == 0) {
            this.drawScrollingBg(g);
        }
        else {
            g.drawImage(this.background, 0, 0, 20);
        }
        if (MenuCanvas.screenState == 0 || MenuCanvas.screenState == 7 || MenuCanvas.screenState == 1 || MenuCanvas.screenState == 10) {
            g.drawImage(this.overlay, 0, 0, 20);
        }
    }
    
    void onMenuSelect() {
        // The response code and the indicator's finished flag and thread are cleared before any
        // screen change; screen 5 then sets finished back to true in setScreen.
        GameContext.responseCode = 0;
        this.connectingIndicator.finished = false;
        this.connectingIndicator.thread = null;
        // Selecting on screen 11 starts a new game at level 1 with no carried score, saves scores,
        // and requests screen 2.
        if (MenuCanvas.screenState == 11) {
            GameContext.savedLevel = 1;
            GameContext.level = 1;
            GameContext.gameMode = 0;
            GameContext.menuState = 2;
            GameContext.gameState = 16;
            GameContext.loadProgress = 0;
            GameContext.levelIndex = 1;
            GameContext.carriedScore = 0;
            this.context.scoreBoard.saveScores();
            this.setRequest(2, true);
        }
        else {
            // Other screens follow the row's action, if there is one, to another screen. Leaving
            // with an open cheat sequence drops it and relocks the cheat.
            if (this.menuManager.hasAction(MenuCanvas.screenState)) {
                this.setScreen(this.menuManager.getAction(MenuCanvas.screenState), false);
                if (this.cheatBuffer != null) {
                    this.cheatBuffer = null;
                    MenuCanvas.cheatUnlocked = false;
                }
            }
        }
    }
    
    void advanceMenu() {
        // Takes the selection last written by the up and down handling in onButton.
        this.menuManager.rows[MenuCanvas.screenState].selected = GameView.selectedItem;
        // 0 lets the selected row open its follow-up screen afterwards
        int skipSubmenu;
        switch (MenuCanvas.screenState) {
            case 0: {
                if (this.menuManager.items[this.menuManager.rows[MenuCanvas.screenState].selected].textId != -1) {
                    int action = this.menuManager.items[this.menuManager.rows[MenuCanvas.screenState].selected].textId;
                }
                skipSubmenu = 0;
                break;
            }
            case 1: {
                // Rows with text id -1 or -2 are skipped.
                if (this.menuManager.items[this.menuManager.rows[MenuCanvas.screenState].selected].textId != -1 && this.menuManager.items[this.menuManager.rows[MenuCanvas.screenState].selected].textId != -2) {
                    switch (this.menuManager.items[this.menuManager.rows[MenuCanvas.screenState].selected].textId) {
                        // Texts 10 and 11 are the two labels of the sound item. Choosing one
                        // switches soundTextId to the other and sets GameView.soundEnabled, so the
                        // rebuilt screen 1 shows the new label. Switching sound on also plays
                        // sound 4.
                        case 10: {
                            GameContext.soundTextId = 11;
                            GameView.soundEnabled = false;
                            this.view.stopSounds();
                            break;
                        }
                        case 11: {
                            GameContext.soundTextId = 10;
                            GameView.soundEnabled = true;
                            this.view.stopSounds();
                            this.view.playSound((byte)4);
                            break;
                        }
                        case 12: {
                            // With no stored scores, returning here skips the follow-up screen
                            // change, so the row does nothing.
                            if (!this.context.scoreBoard.hasScores()) {
                                return;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                skipSubmenu = 0;
                break;
            }
            case 4: {
                // screenState is set to 0 before GameView.destroy, so the follow-up check below
                // looks at screen 0's row.
                MenuCanvas.screenState = 0;
                GameView.destroy();
                skipSubmenu = 0;
                break;
            }
            case 7: {
                // Only action 21 starts a game here, and only while savedLevel is 1 or less.
                if (GameContext.savedLevel <= 1 && this.menuManager.items[this.menuManager.rows[MenuCanvas.screenState].selected].textId != -1 && this.menuManager.items[this.menuManager.rows[MenuCanvas.screenState].selected].textId != -2 && this.menuManager.items[this.menuManager.rows[MenuCanvas.screenState].selected].textId == 21) {
                    GameContext.gameMode = 0;
                    GameContext.menuState = 2;
                    GameContext.gameState = 16;
                    GameContext.loadProgress = 0;
                    GameContext.levelIndex = 1;
                    // When the cheat is unlocked, level keeps the one chosen by the cheat
                    // instead of being reset to savedLevel.
                    if (!MenuCanvas.cheatUnlocked) {
                        GameContext.level = GameContext.savedLevel;
                        GameContext.carriedScore = GameContext.savedScore;
                    }
                    else {
                        // Starting a game uses up the unlock: the typed sequence is dropped and
                        // cheatUnlocked cleared. level keeps the cheat's value, and the score
                        // still comes from savedScore.
                        if (this.cheatBuffer.length() > 0) {
                            this.cheatBuffer.delete(0, this.cheatBuffer.length());
                        }
                        this.cheatBuffer = null;
                        MenuCanvas.cheatUnlocked = false;
                        GameContext.carriedScore = GameContext.savedScore;
                    }
                    this.setRequest(2, true);
                    skipSubmenu = 0;
                    break;
                }
                skipSubmenu = 0;
                break;
            }
            case 9: {
                this.context.scoreBoard.clearScores();
                this.context.scoreBoard.saveScores();
                skipSubmenu = 0;
                break;
            }
            case 10: {
                GameContext.gameMode = 1;
                GameContext.gameState = 16;
                GameContext.levelIndex = 1;
                GameContext.loadProgress = 0;
                GameContext.menuState = 2;
                // The selected row index on screen 10 becomes GameContext.lives; for example, the
                // second row gives 1.
                GameContext.lives = (byte) this.menuManager.rows[MenuCanvas.screenState].selected;
                GameContext.selection = 0;
                this.setRequest(2, true);
                // 1 stops the follow-up screen change, since a game has already been requested.
                skipSubmenu = 1;
                break;
            }
            case 11: {
                GameContext.gameMode = 0;
                GameContext.menuState = 2;
                GameContext.gameState = 16;
                GameContext.loadProgress = 0;
                GameContext.levelIndex = 1;
                // Same start as action 21 on screen 7, but with no savedLevel check.
                if (!MenuCanvas.cheatUnlocked) {
                    GameContext.level = GameContext.savedLevel;
                    GameContext.carriedScore = GameContext.savedScore;
                }
                else {
                    if (this.cheatBuffer.length() > 0) {
                        this.cheatBuffer.delete(0, this.cheatBuffer.length());
                    }
                    this.cheatBuffer = null;
                    MenuCanvas.cheatUnlocked = false;
                    GameContext.carriedScore = GameContext.savedScore;
                }
                this.setRequest(2, true);
                skipSubmenu = 0;
                break;
            }
            case 12: {
                // Screen 12's work runs on a new thread through StartTask, so the key handler
                // returns at once.
                new Thread(new StartTask(this)).start();
                skipSubmenu = 0;
                break;
            }
            default: {
                skipSubmenu = 0;
                break;
            }
        }
        // Moves to the selected row's target screen, resetting that screen's selection only when
        // the target differs from the current screen.
        if (skipSubmenu == 0 && this.menuManager.hasSubValue(MenuCanvas.screenState)) {
            final int value = this.menuManager.getValue(MenuCanvas.screenState);
            this.setScreen(value, value != MenuCanvas.screenState);
        }
    }
    
    // On screen 7, '*' starts a key sequence and '#' ends it; once unlocked, '*' and '#' toggle cheats
    public void handleCheatKey(final int n) {
        // Only screen 7 listens for cheat keys.
        if (MenuCanvas.screenState != 7) {
            return;
        }
        // Once unlocked, '*' steps the level from 1 to 12, wrapping 13 back to 1, and '#' toggles
        // healthCheat; both raise the banner.
        if (MenuCanvas.cheatUnlocked) {
            if (n == 10) {
                MenuCanvas.cheatActive = true;
                MenuCanvas.cheatMessage = "LEVEL";
                if (++GameContext.level > 12) {
                    GameContext.level = 1;
                }
            }
            else if (n == 3) {
                MenuCanvas.cheatActive = true;
                if (!MenuCanvas.healthCheat) {
                    MenuCanvas.healthCheat = true;
                    MenuCanvas.cheatMessage = "HEALTH TRUE";
                }
                else {
                    MenuCanvas.healthCheat = false;
                    MenuCanvas.cheatMessage = "HEALTH FALSE";
                }
            }
            return;
        }
        // '*' opens or extends a sequence; while none is open, every other key is ignored.
        if (n == 10) {
            if (this.cheatBuffer == null) {
                this.cheatBuffer = new StringBuffer();
            }
            this.cheatBuffer.append('*');
        }
        if (this.cheatBuffer == null || this.cheatBuffer.length() <= 0) {
            return;
        }
        // '#' ends the attempt and compares the whole buffer; a mismatch leaves the buffer as it
        // is.
        if (n == 3) {
            this.cheatBuffer.append('#');
            if (this.cheatBuffer.toString().compareTo(Layout.codeSecond) == 0) {
                MenuCanvas.cheatUnlocked = true;
                MenuCanvas.cheatActive = true;
                MenuCanvas.cheatMessage = "TRUE";
            }
        }
        else if (this.view.isKeyHeld((byte)16)) {
            this.cheatBuffer.append('0');
        }
        else if (this.view.isKeyHeld((byte)17)) {
            this.cheatBuffer.append('1');
        }
        else if (this.view.isKeyHeld((byte)18)) {
            this.cheatBuffer.append('2');
        }
        else if (this.view.isKeyHeld((byte)19)) {
            this.cheatBuffer.append('3');
        }
        else if (this.view.isKeyHeld((byte)20)) {
            this.cheatBuffer.append('4');
        }
        else if (this.view.isKeyHeld((byte)21)) {
            this.cheatBuffer.append('5');
        }
        else if (this.view.isKeyHeld((byte)22)) {
            this.cheatBuffer.append('6');
        }
        else if (this.view.isKeyHeld((byte)23)) {
            this.cheatBuffer.append('7');
        }
        else if (this.view.isKeyHeld((byte)24)) {
            this.cheatBuffer.append('8');
        }
        else if (this.view.isKeyHeld((byte)25)) {
            this.cheatBuffer.append('9');
        }
    }
    
    @Override
    public void onFocusChanged(final boolean b) {
        // Losing focus drops both backdrop images; drawBackdrop and loadImages fetch them again.
        if (!b) {
            if (this.background != null) {
                this.background = null;
            }
            if (this.overlay != null) {
                this.overlay = null;
            }
        }
    }
    
    @Override
    public void loadImages(final boolean b) {
        if (!b) {
            if (this.background == null) {
                this.background = Resources.getImage(4096);
            }
            if (this.overlay == null) {
                this.overlay = Resources.getImage(37889);
            }
            Resources.clear();
            if (GameView.hudSprites != null) {
                GameView.hudSprites = null;
            }
            GameView.hudSprites = Resources.loadSprites(19456);
            this.context.dirty = false;
            // Order matters here: the rows are allocated before setScreen indexes them, and the
            // saved menuSelection is written into the row only after setScreen has built it.
            this.menuManager.allocate(7, 13);
            this.setScreen(MenuCanvas.screenState, false);
            this.menuManager.rows[MenuCanvas.screenState].selected = GameContext.menuSelection;
        }
    }
}
