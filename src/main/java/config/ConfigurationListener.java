package config;

import com.lb.library.configuration.OnConfigurationChangeListener;

/**
 * Told of configuration changes (rotation, screen size) by a ConfigurationLinearLayout or
 * ConfigurationFrameLayout that the listener's popup or dialog content sits in.
 */
public interface ConfigurationListener extends OnConfigurationChangeListener {
}
