/*
 * A paged, scrolling text menu: pages hold per-page data (title, selection, item count, soft keys,
 * targets), items hold entry text ids and targets, and up to seven on-screen slots map slot
 * positions to item indexes. allocate must run first to create the arrays. After it, setItemData
 * fills a page and clears the slots, setItems lays out the slots and their coordinates, and layout
 * sizes the bounding box. selectNext and selectPrevious move a page's selection with wrap-around
 * and scroll the slot window. paint and paintItems draw a page through the shared GameView
 * renderer and GameContext statics, choosing the screen style from the page index.
 */
package unnamed;

import android.graphics.Point;
import main.GameMIDlet;

public class ListMenu {
    /**
     * width and offsetX are static and shared by every instance; this class only reads them, for
     * the panel and text layout in paintItems.
     */
    public static int width;
    public static int offsetX;
    /**
     * Also static, so each new ListMenu sets it back to 5 for all instances.
     */
    public static int margin;
    /**
     * Capacity of items, fixed by allocate; rowCount is the length of rows.
     */
    public int itemCount;
    public int rowCount;
    /**
     * Number of slots that setItems laid out; the paint loops stop here, and clearVisible sets it
     * to 0.
     */
    public int visibleCount;
    public Box bounds;
    public MenuItem[] items;
    public MenuPage[] rows;
    /**
     * For each slot, the item index shown there, or -1 for an empty slot; positions holds that
     * slot's coordinates.
     */
    public int[] visibleIndexes;
    public Point[] positions;
    public int mode;
    /**
     * Slot limit, at most 7 because allocate sizes the slot arrays to 7.
     */
    public int maxVisible;
    int spare;
    /**
     * Divides the row height into the gap between rows: half on screens taller than 220 pixels, a
     * quarter otherwise.
     */
    public int shift;
    /**
     * Set by single steps of selectPrevious and selectNext but not by wrap-around; nothing in this
     * class clears them.
     */
    boolean changedUp;
    boolean changedDown;
    /**
     * Used by the blinking entry in paint; after each increment it reads 1 to 10, then wraps to 0.
     */
    public int blinkCounter;
    GameContext context;
    GameView view;

    public ListMenu(GameContext host) {
        blinkCounter = 0;
        view = GameView.instance;
        spare = 0;
        this.context = host;
        items = null;
        rows = null;
        visibleIndexes = null;
        positions = null;
        mode = 0;
        maxVisible = 7;
        if (GameContext.screenHeight > 220) {
            shift = 1;
        } else {
            shift = 2;
        }
        // The arrays are still null here, so this only zeroes visibleCount; allocate must run
        // before any method that indexes them.
        reset();
        margin = 5;
    }

    /**
     * Lays out the slots of page index for at most maxVisible entries of itemTexts, skipping -1
     * ids, and stores the page's item count without them.
     */
    public void setItems(int index, int[] itemTexts, int count) {
        int realCount = count;
        resetVisible();
        // index must be a valid page index, because it is used here before the range check below.
        rows[index].itemCount = count;
        if (count > maxVisible) {
            count = maxVisible;
        }
        if (index >= 0 && index < rowCount) {
            if (count > 0 && count <= itemCount) {

                // Row height rounded up to even, e.g. 15 becomes 16; with shift 1 the gap is 8,
                // and each row moves startY down by 16 + 4 = 20.
                int shiftHeight = GameContext.rowHeight;
                if (shiftHeight % 2 != 0) {
                    shiftHeight++;
                }

                int interval = shiftHeight >> shift;
                int removedCount = 0;
                // Only the first count entries are checked, so -1 ids past the slot limit still
                // count toward the page's item total.
                if (itemTexts != null) {
                    for (int i = 0; i < count; i++) {
                        if (itemTexts[i] == -1) {
                            removedCount++;
                        }
                    }
                }

                count -= removedCount;
                rows[index].itemCount = realCount - removedCount;
                switch (mode) {
                    case 0:
                        visibleCount = count;
                        int startX = GameContext.screenWidth - 30;
                        startX += bounds.x;

                        // The shift binds after the subtraction, so this is rowHeight + 2 *
                        // listTop + (listHeight + interval - (rowHeight + interval) * (count + 2))
                        // / 2; each extra item moves the first row up by half of rowHeight +
                        // interval.
                        int startY = GameContext.rowHeight + ((Layout.listTop << 1) + (Layout.listHeight + interval - (GameContext.rowHeight + interval) * (count + 2) >> 1));

                        // A new array on each call, holding one y per laid-out slot, for GameView
                        // to read.
                        GameView.itemY = new int[count];

                        for (int i = 0; i < count; i++) {
                            items[i].x = startX;
                            items[i].y = startY;
                            // The same value on every pass: a quarter of the screen width in game
                            // state 18, half of it otherwise.
                            if (GameContext.gameState == 18)
                                GameView.itemX = GameContext.screenWidth >> 2;
                            else
                                GameView.itemX = GameContext.screenWidth >> 1;
                            GameView.itemY[i] = items[i].y;
                            // count is at most maxVisible and at most itemCount, so items and
                            // positions stay in range.
                            positions[i].x = items[i].x;
                            positions[i].y = items[i].y;

                            startY += (interval >> 1) + shiftHeight;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Loads page i with its title, soft keys, targets and item ids, dropping -1 ids; it clears the
     * slots, so setItems must run afterwards for anything to paint.
     */
    public void setItemData(int i, int[] itemIds, int[] subIds, int titleTextId, int pendingIndex, int len, int defaultTarget, int backTarget, int leftSoftKey, int rightSoftKey) {
        if (i >= 0 && i < rowCount) {
            clearVisible();
            for (int j = 0; j < itemCount; j++) {
                items[j].reset();
            }
            byte[] bytes = (byte[]) null;
            rows[i].titleTextId = titleTextId;
            rows[i].pendingIndex = pendingIndex;
            rows[i].leftSoftKey = leftSoftKey;
            rows[i].rightSoftKey = rightSoftKey;
            // Keeps a stored selection only if it is within the raw len, which still counts
            // removed entries.
            if (rows[i].selected < 0 || rows[i].selected >= len) {
                rows[i].selected = 0;
            }

            // Copy the non-empty ids to the front; -1 marks a removed entry
            int removedCount = 0;
            // E.g. ids {5, -1, 7} with len 3 give items 0 and 1 the ids 5 and 7 and a page count
            // of 2; subIds are read by source position, so the target paired with 7 is subIds[2].
            if (itemIds != null) {
                int dst = 0;
                for (int src = 0; src < len; src++) {
                    if (itemIds[src] != -1) {
                        items[dst].textId = itemIds[src];
                        if (subIds != null && src < subIds.length) {
                            items[dst].target = subIds[src];
                        }
                        dst++;
                        // Caps dst at the last item, so any further ids keep overwriting that
                        // item.
                        if (dst >= items.length) {
                            dst = items.length - 1;
                        }
                    } else {
                        removedCount++;
                    }
                }
            } else {
                // With no ids every item gets -2, which the paint methods treat as an empty list
                // when item 0 also has no text.
                for (int k = itemCount - 1; k >= 0; k--) {
                    items[k].textId = -2;
                }
            }

            if (itemIds != null) {
                rows[i].itemCount = len - removedCount;
            } else {
                rows[i].itemCount = 0;
            }

            rows[i].defaultTarget = defaultTarget;
            rows[i].backTarget = backTarget;
        }
    }

    /**
     * Sizes bounds for i rows, capped at maxVisible: i row heights, i - 1 gaps and one extra row
     * height, then limited to the screen height less two rows and made even.
     */
    public void layout(int i) {
        bounds.reset();
        if (i > maxVisible) {
            i = maxVisible;
        }
        int padding = GameContext.rowHeight;
        if (padding % 2 != 0) {
            padding++;
        }

        int spacing = padding >> shift;


        // Row height rounded down to even and doubled, e.g. 15 gives 28.
        int totalPadding = ((GameContext.rowHeight % 2 != 0) ? (GameContext.rowHeight - 1) : GameContext.rowHeight) * 2;
        if (totalPadding % 2 != 0) {
            totalPadding--;
        }
        bounds.x = 0;
        bounds.width = GameContext.screenWidth;
        // E.g. rowHeight 15, shift 1 and i 3 give 3 * 16 + 2 * 8 + 16 = 80.
        bounds.height = i * padding + (i - 1) * spacing + padding;
        if (bounds.height > GameContext.screenHeight - totalPadding) {
            bounds.height = GameContext.screenHeight - totalPadding;
        }
        if (bounds.height % 2 != 0) {
            bounds.height--;
        }
        // Centres vertically and then lifts by 20: a 320-pixel screen with height 80 gives y 100.
        // The x of 0 set above is what setItems adds to startX.
        bounds.y = ((GameContext.screenHeight - bounds.height) >> 1) - 20;
    }

    /**
     * Moves the selection of page rowIndex down one and wraps to 0 after the last entry; page 1 is
     * locked while the score board is empty, and only mode 0 responds.
     */
    public void selectNext(int rowIndex) {
        if ((rowIndex != 1 || this.context.scoreBoard.hasScores()) && this.mode == 0) {
            if (this.rows[rowIndex].selected < this.rows[rowIndex].itemCount - 1) {
                MenuPage row = this.rows[rowIndex];
                ++row.selected;
                // Needs at least one laid-out slot. When the selection passes the last shown item,
                // the window scrolls so that the selection sits in the last slot.
                if (this.rows[rowIndex].selected > this.visibleIndexes[this.visibleCount - 1]) {
                    // E.g. visibleCount 5 showing items 0 to 4, with the selection moving to 5:
                    // the offset is 1, so the slots become 1 to 5, and later slots get the
                    // following indexes or -1.
                    int wordOffset = this.rows[rowIndex].selected - (this.visibleCount - 1);
                    for (int j = 0; j < maxVisible; j++) {
                        if (wordOffset + j < this.rows[rowIndex].itemCount) {
                            this.visibleIndexes[j] = wordOffset + j;
                        } else {
                            this.visibleIndexes[j] = -1;
                        }
                    }
                }
                this.changedDown = true;
            } else {
                this.rows[rowIndex].selected = 0;
                if (this.rows[rowIndex].itemCount > 0) {
                    // Puts the slots back at 0 onward; visibleCount is left as it was.
                    this.resetVisible();
                }
            }

        }
    }

    /**
     * Moves the selection up one and wraps to the last entry only when the page has more than one;
     * page 1 and mode follow the same rules as in selectNext.
     */
    public void selectPrevious(int rowIndex) {
        if ((rowIndex != 1 || this.context.scoreBoard.hasScores()) && this.mode == 0) {
            if (this.rows[rowIndex].selected > 0) {
                MenuPage row = this.rows[rowIndex];
                --row.selected;

                // Scrolling up puts the new selection in the top slot.
                if (this.rows[rowIndex].selected < this.visibleIndexes[0]) {
                    int wordOffset = this.rows[rowIndex].selected;
                    for (int j = 0; j < maxVisible; j++) {
                        if (wordOffset + j < this.rows[rowIndex].itemCount) {
                            this.visibleIndexes[j] = wordOffset + j;
                        } else {
                            this.visibleIndexes[j] = -1;
                        }
                    }
                }
                this.changedUp = true;
            } else if (this.rows[rowIndex].itemCount > 1) {
                this.rows[rowIndex].selected = this.rows[rowIndex].itemCount - 1;
                // Only scrolls when the last entry lies beyond the shown slots, e.g. 9 entries in
                // 5 slots end with slots holding 4, 5, 6, 7, 8.
                if (this.rows[rowIndex].selected > this.visibleCount - 1) {
                    int wordOffset = this.rows[rowIndex].selected;
                    int slot = this.visibleCount - 1;

                    while (slot >= 0) {
                        // Fills the painted slots from the bottom up so the last entry is in the
                        // last of them.
                        this.visibleIndexes[slot] = wordOffset;
                        --slot;
                        --wordOffset;
                    }
                }

            }
        }
    }

    /**
     * Empties every slot and its position and zeroes visibleCount, so nothing paints until
     * setItems runs again.
     */
    void clearVisible() {
        for (int i = maxVisible - 1; i >= 0; i--) {
            visibleIndexes[i] = -1;
            positions[i].set(-1, -1);
        }
        visibleCount = 0;
    }

    /**
     * True when the selected item or the page has a target other than -1.
     */
    public boolean hasSubValue(int index) {
        return items[rows[index].selected].target != -1 || rows[index].defaultTarget != -1;
    }

    void resetVisible() {
        for (int i = 0; i < maxVisible && i < itemCount; i++) {
            visibleIndexes[i] = i;
        }
    }

    public boolean hasAction(int index) {
        return rows[index].backTarget != -1;
    }

    /**
     * Returns the selected item's target, else the page's defaultTarget; the result is -1 when
     * neither is set.
     */
    public int getValue(int index) {
        return items[rows[index].selected].target != -1 ? items[rows[index].selected].target : (rows[index].defaultTarget != -1 ? rows[index].defaultTarget : -1);
    }

    public int getAction(int index) {
        return rows[index].backTarget != -1 ? rows[index].backTarget : -1;
    }

    /**
     * Values above 7 are ignored because the slot arrays hold 7; allocate sets the limit back to
     * 7, so call this after it.
     */
    public void setMaxVisible(int maxVisible) {
        if (maxVisible <= 7) {
            this.maxVisible = maxVisible;
        }
    }

    public void setMode(int mode) {
        // Only 0 and 1 are accepted; setItems and the select methods act only in mode 0.
        if (mode < 2 && mode >= 0) {
            this.mode = mode;
        }
    }

    /**
     * Draws page info in the gameplay style: -1 draws nothing, 2 draws the title and scrolling
     * text, 1 and 3 draw a panel with laid-out text, and any other page draws the item list.
     */
    public void paintItems(CanvasGraphics g, int info) {
        if (info != -1) {
            if (info == 2) {
                bounds.y = Layout.titleY;
                if (rows[info].titleTextId != -1) {
                    view.textRenderer.setGlyphs(GameView.fontSprites);
                    String title = GameView.textBank.get(rows[info].titleTextId).toUpperCase();
                    view.textRenderer.stringWidth(title.toUpperCase());
                    view.textRenderer.drawString(g, title, GameContext.screenWidth >> 1, bounds.y, 17);
                }

                // The scrolling text starts below the title by half the arrows image height plus
                // two row heights.
                view.scrollingText.draw(g, bounds.y + (GameContext.arrowsImage.getHeight() >> 1) + (GameContext.rowHeight << 1), true);
                g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
            } else if (info != 1 && info != 3) {

                GameplayScreen.menuState = rows[info].selected;
                int numItems = visibleCount;
                int shownCount;
                // A page loaded with no ids marks item 0 with -2; if item 0 also has no text,
                // nothing is listed.
                if (items[0].textId == -2 && items[0].text == null) {
                    shownCount = 0;
                } else {
                    shownCount = numItems;
                }

                int i = 0;
                // Stops at the first empty slot or at an item whose id is -1.
                while (i < shownCount && visibleIndexes[i] != -1 && items[visibleIndexes[i]].textId != -1) {
                    int itemIndex = visibleIndexes[i];
                    // Skips only items with id -2 that carry their own text.
                    boolean value = 0 == 0 && (items[itemIndex].textId != -2 || items[itemIndex].text == null);
                    if (value) {
                        if (items[itemIndex].textId != -1 && items[itemIndex].textId != -2) {
                            String label = GameView.textBank.get(items[itemIndex].textId);
                            view.textRenderer.stringWidth(label.toUpperCase());
                            view.textRenderer.setGlyphs(GameView.iconSprites);
                            view.textRenderer.drawString(g, label.toUpperCase(), (GameContext.screenWidth - GameContext.tileSize) >> 1, positions[i].y, 20);
                            // The selected item is drawn a second time at the same spot, with the
                            // font glyphs over the icon-glyph pass.
                            if (rows[info].selected == itemIndex) {
                                view.textRenderer.setGlyphs(GameView.fontSprites);
                                view.textRenderer.drawString(g, label.toUpperCase(), (GameContext.screenWidth - GameContext.tileSize) >> 1, positions[i].y, 20);
                            }
                        }
                    }
                    i++;
                }
            } else {

                context.drawPanel(g, 0, width - (margin << 1), GameContext.screenWidth, offsetX + (margin << 2), -533578);
                view.textRenderer.setGlyphs(GameView.hudSprites);
                GameView.textLayout.draw(g, margin, width, 17);
            }

            if (info != 2) {
                // Only page 2 passes false as the last soft-key argument.
                context.drawSoftKeys(rows[info].leftSoftKey, rows[info].rightSoftKey, g, true);
            } else {
                context.drawSoftKeys(rows[info].leftSoftKey, rows[info].rightSoftKey, g, false);
            }

            g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
        }

    }

    /**
     * Draws page info in the menu style: 2 and 3 draw the title and scrolling text, 11 and 12 draw
     * centred scrolling text, 4 and 9 draw the same with the HUD glyphs, and any other page draws
     * the title and the item list.
     */
    public void paint(CanvasGraphics g, int info) {
        if (info != -1) {
            if (info == 2 || info == 3) {
                bounds.y = Layout.titleY;
                if (rows[info].titleTextId != -1) {
                    view.textRenderer.setGlyphs(GameView.fontSprites);
                    String title = GameView.textBank.get(rows[info].titleTextId).toUpperCase();
                    int pos = view.textRenderer.stringWidth(title.toUpperCase());
                    // Centres by hand: x is half of the screen width less the measured title
                    // width.
                    view.textRenderer.drawString(g, title, (GameContext.screenWidth - pos) >> 1, bounds.y, 20);
                }

                view.scrollingText.draw(g, bounds.y + (GameContext.arrowsImage.getHeight() >> 1) + (GameContext.rowHeight << 1), true);
                g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);

            } else if (info == 11) {
                // Centres the text block vertically over the area above the bottom bar, e.g.
                // screen 320, bar difference 40 and 10 lines of 20 give y 40.
                view.scrollingText.draw(g, (GameContext.screenHeight - (Layout.bottomBarHeight - Layout.bottomBarOffset) - view.scrollingText.lineCount * view.textRenderer.getHeight()) >> 1, true);
                g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
            } else if (info == 12) {
                view.scrollingText.draw(g, (GameContext.screenHeight - (Layout.bottomBarHeight - Layout.bottomBarOffset) - view.scrollingText.lineCount * view.textRenderer.getHeight()) >> 1, true);
                g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
            } else if (info != 4 && info != 9) {
                bounds.y = Layout.titleY;
                if (rows[info].titleTextId != -1) {
                    view.textRenderer.setGlyphs(GameView.fontSprites);
                    String title = GameView.textBank.get(rows[info].titleTextId).toUpperCase();
                    int pos = view.textRenderer.stringWidth(title.toUpperCase());
                    view.textRenderer.drawString(g, title, (GameContext.screenWidth - pos) >> 1, bounds.y, 20);
                }
                // Publishes the selection to GameContext for other code to read.
                GameContext.menuSelection = rows[info].selected;
                int numItems = visibleCount;
                int shownCount;
                if (items[0].textId == -2 && items[0].text == null) {
                    shownCount = 0;
                } else {
                    shownCount = numItems;
                }

                int i = 0;
                while (i < shownCount && visibleIndexes[i] != -1 && items[visibleIndexes[i]].textId != -1) {
                    int itemIndex = visibleIndexes[i];
                    view.textRenderer.setGlyphs(GameView.iconSprites);
                    boolean value = 0 == 0 && (items[itemIndex].textId != -2 || items[itemIndex].text == null);
                    if (value) {
                        if (items[itemIndex].textId != -1 && items[itemIndex].textId != -2) {

                            String label = GameView.textBank.get(items[itemIndex].textId);
                            view.textRenderer.stringWidth(label.toUpperCase());
                            // Items start at five eighths of the screen width, e.g. 150 on a
                            // 240-pixel screen.
                            int xpos = (GameContext.screenWidth >> 1) + (GameContext.screenWidth >> 3);
                            // With the flag set, the second entry of menu 0 blinks
                            if (GameMIDlet.upsellAvailable) {
                                if (itemIndex == 1 && info == 0) {
                                    // The counter runs through 1 to 10 and then 0, so the entry
                                    // shows on 5 of every 11 increments; when it is also selected,
                                    // the pass below increments again in the same frame.
                                    ++blinkCounter;
                                    if (blinkCounter > 10) {
                                        blinkCounter = 0;
                                    }
                                    if (blinkCounter < 5 || blinkCounter > 10) {
                                        view.textRenderer.drawString(g, label.toUpperCase(), xpos, positions[i].y, 20);
                                    }
                                } else {
                                    view.textRenderer.drawString(g, label.toUpperCase(), xpos, positions[i].y, 20);
                                }
                            } else {
                                view.textRenderer.drawString(g, label.toUpperCase(), xpos, positions[i].y, 20);
                            }

                            if (rows[info].selected == itemIndex) {
                                view.textRenderer.setGlyphs(GameView.fontSprites);

                                if (GameMIDlet.upsellAvailable) {
                                    if (itemIndex == 1 && info == 0) {
                                        ++blinkCounter;
                                        if (blinkCounter > 10) {
                                            blinkCounter = 0;
                                        }
                                        if (blinkCounter < 5 || blinkCounter > 10) {
                                            view.textRenderer.drawString(g, label.toUpperCase(), xpos, positions[i].y, 20);
                                        }
                                    } else {
                                        view.textRenderer.drawString(g, label.toUpperCase(), xpos, positions[i].y, 20);
                                    }
                                } else {
                                    view.textRenderer.drawString(g, label.toUpperCase(), xpos, positions[i].y, 20);
                                }
                            }
                            if (info == 1) {
                                int screenWidth = GameContext.screenWidth;
                                // strike through the second entry while there are no scores
                                if (itemIndex == 1 && !this.context.scoreBoard.hasScores()) {
                                    g.setColor(-9496821);
                                    // The bar is 1 pixel tall and as wide as the label, placed
                                    // half the height of 'R' below the label's y.
                                    GameView.fillRect(g, xpos, positions[i].y + (view.textRenderer.charHeight('R') >> 1), view.textRenderer.stringWidth(label.toUpperCase()), 1);
                                }
                            }
                        }
                    }
                    i++;
                }

            } else {
                view.textRenderer.setGlyphs(GameView.hudSprites);
                view.scrollingText.draw(g, (GameContext.screenHeight - (Layout.bottomBarHeight - Layout.bottomBarOffset) - view.scrollingText.lineCount * view.textRenderer.getHeight()) >> 1, true);
                g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
            }

            // Every page passes false here, unlike paintItems.
            context.drawSoftKeys(rows[info].leftSoftKey, rows[info].rightSoftKey, g, false);
        }

    }


    /**
     * Drops the slot, item and page arrays, while bounds and the static fields stay; any method
     * that indexes the arrays fails until allocate runs again.
     */
    public void destroy() {
        if (visibleIndexes != null) {
            visibleIndexes = null;
        }

        if (positions != null) {
            for (int i = maxVisible - 1; i >= 0; i--) {
                positions[i] = null;
            }
            positions = null;
        }

        if (items != null) {
            for (int i = itemCount - 1; i >= 0; i--) {
                if (items[i] != null) {
                    items[i] = null;
                }
            }
            items = null;
        }

        if (rows != null) {
            for (int i = rowCount - 1; i >= 0; i--) {
                if (rows[i] != null) {
                    rows[i] = null;
                }
            }
            rows = null;
        }

    }

    public void allocate(int itemCount, int rowCount) {
        // A zero count for either argument leaves the menu as it was.
        if (itemCount != 0 && rowCount != 0) {
            destroy();
            bounds = new Box();
            // Discards any earlier setMaxVisible limit.
            maxVisible = 7;
            visibleIndexes = new int[maxVisible];
            positions = new Point[maxVisible];

            for (int i = maxVisible - 1; i >= 0; i--) {
                positions[i] = new Point();
            }

            this.itemCount = itemCount;
            items = new MenuItem[itemCount];

            for (int i = itemCount - 1; i >= 0; i--) {
                items[i] = new MenuItem(this);
            }

            this.rowCount = rowCount;
            rows = new MenuPage[rowCount];

            for (int i = rowCount - 1; i >= 0; i--) {
                rows[i] = new MenuPage(this);
            }

            // Starts every slot empty and every item and page in its reset state.
            reset();
        }
    }

    /**
     * Clears the slots when they exist and resets every item and page; before allocate it only
     * zeroes visibleCount.
     */
    public void reset() {
        if (visibleIndexes != null) {
            clearVisible();
        }
        visibleCount = 0;
        if (items != null) {
            for (int i = itemCount - 1; i >= 0; i--) {
                items[i].reset();
            }
        }

        if (rows != null) {
            for (int i = rowCount - 1; i >= 0; i--) {
                rows[i].reset();
            }
        }

    }
}
