/*
 * Holds the game's shared state in static fields, plus instance helpers for setup and footer
 * drawing. initGame loads the text bank, images, score board, leaderboard client, tile drawer and
 * banned-name list; the score board and arrow image are built only on the first call, the rest on
 * every call. drawSoftKeys draws the left and right command labels in boxes along the bottom edge
 * and records which keys are shown. loadStrings splits a text resource into an array.
 */
package unnamed;

import java.io.ByteArrayInputStream;

public class GameContext {
	public static int leftOption;
	public static int rightOption;
	public static short screenWidth;
	public static short screenHeight;
	public static byte tileSize;
	public static int carriedScore;
	public static int soundTextId;
	public static int menuSelection;
	public static GameImage arrowsImage;
	public static FrameTimer profile;
	public static int selection =0;
	public static boolean ready;
	public static byte level;
	public static TileDrawer tileDrawer;
	public static byte lives;
	public static int score;
	public static boolean connectionCancelled;
	public static int responseCode;
	public static byte levelIndex;
	public static byte savedLevel = 1;
	public static int savedScore = 0;
	public static int speed = 1;
	public static boolean badWordFound = false;
	public static byte difficulty;
	public static boolean won;
	public static boolean lost;
	public static byte rowHeight;
	public static boolean leftRightSwapped;
	public static int loadProgress;
	public static int shownMenuState;
	public static boolean optionsVisible;
	public boolean dirty;
	public static String[] bannedNames;
	public static byte gameMode;
	public static byte gameState;
	public static boolean menuOpen;
	public static byte gameEvent;
	public static byte menuState;
	public LeaderboardClient leaderboard;
	public int levelScore;
	public int selectedIndex;
	public ScoreBoard scoreBoard;
	public GameView view = GameView.instance;
	public void initGame() {
		ready = false;
		menuOpen = false;
		profile = new FrameTimer();
		GameView.textBank = Resources.loadStrings(1028);
		view.loadStrings(1028);
		if (scoreBoard == null) {
			scoreBoard = new ScoreBoard(view, this);
		}
		leaderboard = new LeaderboardClient(this);
		if (arrowsImage == null) {
			arrowsImage = Resources.getImage(6145);
		}
		tileDrawer = new TileDrawer(screenWidth, screenHeight);
		Resources.clear();
		// Sized by Layout.itemCount; loadStrings writes one entry per line of resource 1027, so
		// that resource must not hold more lines than this.
		bannedNames = new String[Layout.itemCount];
		loadStrings(1027, bannedNames);
	}
	public void drawSoftKeys(int aSoftKeyLeft, int aSoftKeyRight, CanvasGraphics aGraphic, boolean aSoftKeyWhiteEdge) {
		int softKeyLeft;
		int softKeyRight;
		// When leftRightSwapped is set, each label is drawn on the opposite side.
		if (leftRightSwapped) {
			softKeyRight = aSoftKeyLeft;
			softKeyLeft = aSoftKeyRight;
		} else {
			softKeyLeft = aSoftKeyLeft;
			softKeyRight = aSoftKeyRight;
		}
		// Screens up to 160 pixels tall use the full height as the baseline, taller ones one pixel
		// less.
		int footerBaseline = screenHeight <= 160 ? (int) screenHeight : screenHeight - 1;
		view.textRenderer.setGlyphs(GameView.hudSprites);
		int margin = 3;
		// Left command
		if (softKeyLeft != -1 && GameView.textBank.get(softKeyLeft) != null) {
			String text = GameView.textBank.get(softKeyLeft);
			int w = view.textRenderer.stringWidth(text);
			drawOutlinedBox(aGraphic, margin - 2, footerBaseline - (int) rowHeight + 6, w + 8, (int) rowHeight + 6, 2099026);
			view.textRenderer.drawString(aGraphic, text, 6, footerBaseline + 0, 36);
		}
		// Right command
		if (softKeyRight != -1 && GameView.textBank.get(softKeyRight) != null) {
			String text = GameView.textBank.get(softKeyRight);
			int w = view.textRenderer.stringWidth(text);
			// The box starts w + 9 pixels from the right edge, so its width of w + 8 ends one
			// pixel short of that edge.
			drawOutlinedBox(aGraphic, GameContext.screenWidth - 9 - w, footerBaseline - (int) rowHeight + 6, w + 8, (int) rowHeight + 6, 2099026);
			view.textRenderer.drawString(aGraphic, text, GameContext.screenWidth - margin, footerBaseline + 0, 40);
		}
		// Records the keys after any swap, so leftOption names the key actually drawn on the left.
		leftOption = softKeyLeft;
		rightOption = softKeyRight;
	}
	public void loadStrings(int anId, String[] anArray) {
		byte[] data = Resources.getBytes(anId);
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		int index = 0;
		int ch = in.read();
		char ch2;
		// Each line becomes one entry and '~' becomes a newline; reading stops only when an entry
		// starts with '$'. For "ab~c\r\nd\n$" the array gets "ab\nc" and "d".
		while (ch != '$') {
			anArray[index] = "";
			ch2 = (char) ch;
			while (ch2 != '\n' && ch2 != '\r') {
				if (ch2 == '~') {
					anArray[index] += '\n';
				} else {
					anArray[index] += ch2;
				}
				ch2 = (char) in.read();
			}
			ch = (char) in.read();
			// Skips the second character of a CR LF pair so it does not start an empty entry.
			if (ch == '\n' || ch == '\r') {
				ch = in.read();
			}
			index++;
		}
	}
	public void drawPanel(CanvasGraphics aGraphic, int aX, int aY, int aW, int aH, int aColor) {
		aGraphic.setColor(2099026);
		aGraphic.fillRect(aX, aY, aW, aH);
		aGraphic.setColor(2753026);
		// Draws two outlines, inset by 2 and 3 pixels, inside the filled rectangle in fixed
		// colours.
		aGraphic.drawRect(aX + 2, aY + 2, aW - 2 * 2, aH - 2 * 2);
		aGraphic.setColor(2753026);
		aGraphic.drawRect(aX + 2 + 1, aY + 2 + 1, aW - 2 * 2 - 2, aH - 2 * 2 - 2);
	}
	public void drawOutlinedBox(CanvasGraphics aGraphic, int aX, int aY, int aW, int aH, int aColor) {
		// Fills in aColor, then outlines the same rectangle in a fixed colour on top of the fill.
		aGraphic.setColor(aColor);
		GameView.fillRect(aGraphic, aX, aY, aW, aH);
		aGraphic.setColor(-16777216);
		GameView.drawRect(aGraphic, aX, aY, aW, aH);
	}
}
