/*
 * Marker interface that adds nothing to CacheSource; HttpConnection extends it.
 */
package unnamed;

public interface Connection extends CacheSource {
}
