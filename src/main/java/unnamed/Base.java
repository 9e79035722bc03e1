/*
 * Empty abstract base whose only constructor is protected, for subclassing.
 */
package unnamed;

public abstract class Base {
    protected Base() {
    }
}
