package unnamed;

/**
 * The ResourceSource contract under the name its users give it.
 */
public interface CacheSource extends ResourceSource {}
