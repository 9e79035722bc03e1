/*
 * Visual element that subclasses must be able to show and hide.
 */
package unnamed;

public abstract class VisualItem extends Visual {

  public abstract void hide();

  public abstract void show();
}
