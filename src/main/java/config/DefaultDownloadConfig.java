package config;

/**
 * The skin set used until the application loads its own through ThemeManager.loadConfig: the
 * built-in defaults of {@link DownloadConfig}.
 */
public class DefaultDownloadConfig extends DownloadConfig {
}
