/*
 * Adds no members of its own to Releasable.
 */
package unnamed;

public interface Tappable extends Releasable {
}
