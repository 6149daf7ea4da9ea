package app.plugin;

/**
 * The single object behind PluginDefaults.Companion.
 */
public final class DefaultOptions {
    public static final DefaultOptions INSTANCE = new DefaultOptions();

    private DefaultOptions() {
    }
}
