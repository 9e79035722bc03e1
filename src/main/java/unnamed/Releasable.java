/*
 * Anything that can be closed, possibly failing with an IOException.
 */
package unnamed;

public interface Releasable {
    void close() throws java.io.IOException;
}
