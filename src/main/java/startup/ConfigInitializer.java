package startup;

import config.AppConfig;

/**
 * The program's configuration, registered with config.AppConfigHolder at start. The defaults of
 * {@link AppConfig} are this program's, so nothing is changed here.
 */
public class ConfigInitializer extends AppConfig {
}
