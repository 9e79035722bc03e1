/*
 * Intro screen that paints a white background, a centred logo and a row of cards, revealing the
 * cards step by step. Buttons 8, 21 and 27 call selectNextCard. Once it steps past the last card,
 * it sets GameContext to mode 0, state 2, level index 1 and requests screen 2. Button 29 does the
 * same, but only before the last card. Losing focus drops the image references and releases every
 * card, while loadImages reloads only the logo.
 */
package unnamed;

/**
 * The intro shows a sequence of cards over a logo. When the cards run out, screen 2 is requested.
 */
public class IntroScreen extends GameScreen {
    GameView view;
    IntroCard[] cards;
    byte cardCount;
    int selectedCard;
    int cardWidth;
    int gapWidth;
    int marginX;
    GameImage imgCard0;
    GameImage imgCard1;
    GameImage imgCard2;
    GameImage imgCard3;
    GameImage imgCard4;
    GameImage logoImage;

    public IntroScreen() {
        frameSettings.frameDelayMs = 70L;
        frameSettings.repeating = true;
        this.view = GameView.instance;
        this.layoutCards();
    }

    @Override
    protected void draw(final CanvasGraphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
        // The shifts halve the screen size, so a 240x320 screen places the logo at (120, 160).
        g.drawImage(this.logoImage, GameContext.screenWidth >> 1, GameContext.screenHeight >> 1, 3);
        this.view.textRenderer.setGlyphs(GameView.hudSprites);
        for (byte b = 0; b < this.cardCount; ++b) {
            if (this.cards[b].visible) {
                final int height = this.cardImage(this.cards[b].state).getHeight();
                // The frame is widened by cardWidth, half on each side, and starts one tile above
                // the label line. For example, bounds x 40, width 60 and cardWidth 20 give a frame
                // from x 30 that is 80 wide.
                this.drawCardFrame(g, this.cards[b].bounds.x - (this.cardWidth >> 1), this.cards[b].bounds.y + height - GameContext.tileSize, this.cards[b].bounds.width + this.cardWidth, this.cards[b].bounds.height + GameContext.tileSize, -1723291);
                this.cards[b].label.draw(g, this.cards[b].bounds.x, this.cards[b].bounds.y + height, 17);
                final int y = this.cards[b].bounds.y;
                // Active cards draw their image from the left edge of the bounds; inactive ones
                // draw it at the right edge (x + width) with anchor 24.
                if (this.cards[b].active) {
                    g.drawImage(this.cardImage(this.cards[b].state), this.cards[b].bounds.x, y, 20);
                }
                else {
                    g.drawImage(this.cardImage(this.cards[b].state), this.cards[b].bounds.x + this.cards[b].bounds.width, y, 24);
                }
            }
        }
        // While cards remain after the selected one, the second soft-key value is 4; on the last
        // card it is -1.
        if (this.selectedCard < this.cardCount - 1) {
            this.view.context.drawSoftKeys(42, 4, g, false);
        }
        else {
            this.view.context.drawSoftKeys(42, -1, g, false);
        }
    }

    @Override
    public void onFocusChanged(final boolean b) {
        if (!b) {
            if (this.logoImage != null) {
                this.logoImage = null;
            }
            if (this.imgCard2 != null) {
                this.imgCard2 = null;
            }
            if (this.imgCard1 != null) {
                this.imgCard1 = null;
            }
            if (this.imgCard0 != null) {
                this.imgCard0 = null;
            }
            if (this.imgCard3 != null) {
                this.imgCard3 = null;
            }
            if (this.imgCard4 != null) {
                this.imgCard4 = null;
            }
            // The loop runs up to cardCount, so cards must hold at least that many entries. Once
            // the array is nulled, draw and selectNextCard need it set again before they run.
            for (byte i = 0; i < this.cardCount; ++i) {
                if (this.cards[i] != null) {
                    this.cards[i].release();
                    this.cards[i] = null;
                }
            }
            this.cards = null;
        }
    }

    @Override
    public void loadImages(final boolean b) {
        // Only the logo is fetched here, and only when b is false and no logo is held yet.
        if (!b && this.logoImage == null) {
            this.logoImage = Resources.getImage(3073);
        }
    }

    public void drawCardFrame(final CanvasGraphics g, final int x, final int y, final int width, final int height, final int color) {
        g.setColor(-16777216);
        // A black copy 2 px lower forms a shadow, then the coloured fill and a black outline go on
        // top; drawn in another order, the fill would hide the outline.
        GameView.fillRoundRect(g, x, y + 2, width, height, 10, 10);
        g.setColor(color);
        GameView.fillRoundRect(g, x, y, width, height, 10, 10);
        g.setColor(-16777216);
        GameView.drawRoundRect(g, x, y, width, height, 10, 10);
    }

    @Override
    protected void keyReleased(final int n) {
    }

    @Override
    protected void onButton(final int n) {
        // Buttons 8, 21 and 27 all advance one card. Button 29 leaves the intro only before the
        // last card and does nothing on it.
        switch (n) {
            case 8:
            case 21:
            case 27: {
                this.selectNextCard();
                break;
            }
            case 29: {
                if (this.selectedCard < this.cardCount - 1) {
                    GameContext.gameMode = 0;
                    GameContext.gameState = 2;
                    GameContext.loadProgress = 0;
                    GameContext.levelIndex = 1;
                    this.setRequest(2, true);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Maps card states 0 to 4 onto their image fields; any other state gives null.
     */
    public GameImage cardImage(final int state) {
        GameImage image = null;
        switch (state) {
            case 0: {
                image = this.imgCard0;
                break;
            }
            case 1: {
                image = this.imgCard1;
                break;
            }
            case 2: {
                image = this.imgCard2;
                break;
            }
            case 3: {
                image = this.imgCard3;
                break;
            }
            case 4: {
                image = this.imgCard4;
                break;
            }
        }
        return image;
    }

    public void layoutCards() {
        // Four card widths are taken from the screen width. For example, width 240 and margin 40
        // give gapWidth 240 - 160 = 80 and marginX (240 - 80) / 2 = 80, so marginX always equals
        // twice cardWidth.
        this.cardWidth = ListMenu.margin;
        this.gapWidth = GameContext.screenWidth - (this.cardWidth << 2);
        this.marginX = GameContext.screenWidth - this.gapWidth >> 1;
    }

    public void selectNextCard() {
        // Odd steps add the new card to those already shown; even steps first hide every earlier
        // card. Selecting 2 hides cards 0 and 1 and shows 2, then selecting 3 adds card 3.
        ++this.selectedCard;
        if (this.selectedCard < this.cardCount) {
            if (this.selectedCard % 2 == 1) {
                this.cards[this.selectedCard].visible = true;
            }
            else {
                for (byte b = 0; b < this.selectedCard; ++b) {
                    this.cards[b].visible = false;
                }
                this.cards[this.selectedCard].visible = true;
            }
        }
        else {
            // Past the last card, the same game-start values as button 29 are set and screen 2 is
            // requested.
            GameContext.gameMode = 0;
            GameContext.gameState = 2;
            GameContext.loadProgress = 0;
            GameContext.levelIndex = 1;
            this.setRequest(2, true);
        }
    }
}
