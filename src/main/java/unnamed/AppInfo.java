package unnamed;

/**
 * The application's name and version, as the properties give them (either may be null).
 */
public class AppInfo {
    public static String name;
    public static String version;

    /**
     * Overwrites both fields together; a null argument clears that field.
     */
    public static void setInfo(final String name, final String version) {
        AppInfo.name = name;
        AppInfo.version = version;
    }
}
