/*
 * Name and score pair; reset sets name to null, not to its initial empty string.
 */
package unnamed;

public class ScoreEntry {
  public String name = "";
  public int score = 0;

  public void reset() {
    this.name = null;
    this.score = 0;
  }
}
