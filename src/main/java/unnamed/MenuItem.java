/*
 * Holds one ListMenu entry: its text or text id, a target, a screen position and cursor and
 * selection values, all cleared by reset() when built.
 */
package unnamed;

public class MenuItem {
   public int target;
   public int selectionEnd;
   public int cursor;
   public int textId;
   public int x;
   public int y;
   final ListMenu owner;
   public String text;

   public MenuItem(ListMenu owner) {
      this.owner = owner;
      this.text = null;
      this.reset();
   }

   /**
    * Clears the text; -1 marks "no text id" and "no target".
    */
   public void reset() {
      if(this.text != null) {
         this.text = null;
      }

      this.cursor = 0;
      this.textId = -1;
      this.target = -1;
      this.selectionEnd = -1;
      this.x = 0;
      this.y = 0;
   }
}
