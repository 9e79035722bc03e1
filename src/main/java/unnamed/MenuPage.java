package unnamed;

/**
 * One page of a ListMenu: its title, its items and selection, where it leads, and its soft keys;
 * -1 marks an unset value.
 */
public class MenuPage {
	final ListMenu owner;
	public MenuPage(ListMenu owner) {
		this.owner = owner;
		reset();
	}
	public int pendingIndex;
	public int lastIndex;
	public int defaultTarget;
	public int titleTextId;
	public int backTarget;
	public int selected;
	public int itemCount;
	public int rightSoftKey;
	public int leftSoftKey;
	public int markCount;
	public String text;
	public void reset() {
		text = null;
		// The page starts empty, with no items and the first one selected.
		selected = itemCount = 0;
		defaultTarget = backTarget = -1;
		titleTextId = -1;
		markCount = 0;
		// pendingIndex starts unset at -1, but lastIndex starts at 0.
		pendingIndex = -1;
		lastIndex = 0;
		rightSoftKey = leftSoftKey = -1;
	}
}
