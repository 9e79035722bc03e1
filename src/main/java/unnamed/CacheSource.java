package unnamed;

/**
 * Combines the ResourceSource and SourceControl contracts under one type.
 */
public interface CacheSource extends ResourceSource, SourceControl {}
