package unnamed;

/**
 * Text-editing cursor and selection positions; -1 marks an unset position.
 */
public class TextEditState {
	final ListMenu owner;
	public TextEditState(ListMenu anEvent1) {
		owner = anEvent1;
		reset();
	}
	public int pendingIndex;
	public int lastIndex;
	public int anchorPos;
	public int markStart;
	public int focusPos;
	public int wordStart;
	public int wordEnd;
	public int undoIndex;
	public int redoIndex;
	public int markCount;
	public String text;
	public void reset() {
		text = null;
		wordStart = wordEnd = 0;
		anchorPos = focusPos = -1;
		markStart = -1;
		markCount = 0;
		pendingIndex = -1;
		lastIndex = 0;
		undoIndex = redoIndex = -1;
	}
}
