package unnamed;

public class TextState {
   public int selectionStart;
   public int selectionEnd;
   public int cursor;
   public int mark;
   public int offsetX;
   public int offsetY;
   final ListMenu owner;
   public String text;

   public TextState(ListMenu owner) {
      this.owner = owner;
      this.text = null;
      this.reset();
   }

   /**
    * Clears the text; -1 marks "no mark" and "no selection".
    */
   public void reset() {
      if(this.text != null) {
         this.text = null;
      }

      this.cursor = 0;
      this.mark = -1;
      this.selectionStart = -1;
      this.selectionEnd = -1;
      this.offsetX = 0;
      this.offsetY = 0;
   }
}
