/*
 * Exposes the shared DefaultOptions instance as the constant Companion.
 */
package app.plugin;

public interface PluginDefaults {

    public static final DefaultOptions Companion = DefaultOptions.INSTANCE;
}
