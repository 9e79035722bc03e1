/*
 * Edits a short name through a MultiTapInput while the game canvas feeds it keys and frame ticks.
 * handleKey passes keys through the multi-tap buffer and starts editing on key code 4 or a
 * deferred flag. On keys 8 or 27, or a clear request, it checks the text against banned names.
 * consumeChar ticks the buffer by the frame delay and applies the latest input: it appends,
 * replaces, deletes, or ends editing and saves the text. text has to be set through startEditing
 * before those keys arrive.
 */
package unnamed;

public class TextInputHandler {

    public static final String badWords[] = {"abc", "Abc", "ABC"};
    public GameCanvas owner;
    public MultiTapInput inputBuffer;
    public int lastKey;
    public boolean committed;
    public boolean deferred = false;
    public boolean clearRequested = false;
    private boolean editing;
    private String text;
    private String savedText;


    public TextInputHandler(GameCanvas owner) {
        this.owner = owner;
        inputBuffer = new MultiTapInput();
    }

    public int handleKey(int key) {
        if (editing) {
            key = inputBuffer.consumeKey(key);
            // Once the text reaches ScoreBoard.maxNameLength, another changed key during the
            // buffer's timeout ends editing and sets committed.
            if (text.length() >= ScoreBoard.maxNameLength
                    && inputBuffer.timeoutMs > 0 && inputBuffer.keyChanged) {
                inputBuffer.keyChanged = false;
                stopEditing(false);
            }

        } else if (owner.isKeyPressed((byte) 4)
                || deferred) {
            startEditing(text);
        }

        lastKey = key;

        // Keys 8 and 27, or a clear request, check the text against GameContext.bannedNames ignoring
        // case; a match empties the text.
        if (key == 8 || key == 27 || clearRequested) {

            GameContext.badWordFound = false;
            for (int i = 0; i < GameContext.bannedNames.length; i++) {
                if (text.equalsIgnoreCase(GameContext.bannedNames[i])) {
                    GameContext.badWordFound = true;
                }
            }
            System.out.println("bPopUpBadWord" + GameContext.badWordFound);

            if (GameContext.badWordFound) {

                text = "";
                startEditing(text);
                GameContext.gameState = 22;
            } else {

                startEditing(text);
            }
        }

        return key;
    }

    public String getSavedText() {
        return savedText;
    }

    public String getText() {
        return text;
    }

    public boolean consumeChar() {

        if (editing) {
            inputBuffer.tick(owner.getFrameDelay());
            char c = inputBuffer.getLastChar();
            if (lastKey == 8
                    || lastKey == 27 || clearRequested) {
                clearRequested = false;
                savedText = text;
                editing = false;
                inputBuffer.setEnabled(false);
            } else if ((c == 8 || c == 127
                    || lastKey == 3) || deferred) {
                deferred = false;
                if (text.length() > 0) {
                    text = text.substring(0, text.length() - 1);
                } else {

                    savedText = text;
                    editing = false;
                    inputBuffer.setEnabled(false);
                }
            } else if (c != ' ' && c > ' ') {

                // When the key cycled to its next character, the character added by the previous
                // tap is replaced instead of a second one being appended.
                if (inputBuffer.isLastCycled()) {
                    if (text.length() > 0) {
                        text = text.substring(0, text.length() - 1);
                    }
                }
                text += c;
            }
            return true;
        }


        return false;
    }

    public void startEditing(String lastText) {

        editing = true;
        savedText = lastText;
        text = lastText;

        inputBuffer.setEnabled(true);
    }

    public boolean isActive() {
        return editing;
    }

    /**
     * The argument only decides whether the input buffer stays enabled; editing always ends and
     * committed is always set.
     */
    public void stopEditing(boolean b) {
        editing = false;
        inputBuffer.setEnabled(b);
        committed = true;
    }
}
