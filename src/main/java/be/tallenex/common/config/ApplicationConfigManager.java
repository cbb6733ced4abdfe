package be.tallenex.common.config;

/**
 * Gives access to the application's settings: JVM system properties first, then an
 * application.properties on the classpath when there is one.
 */
public class ApplicationConfigManager {
    private static final ApplicationConfigManager instance = new ApplicationConfigManager();
    private final PropertyAccessor propertyAccessor = new PropertyAccessor();

    public static ApplicationConfigManager getInstance() {
        return instance;
    }

    public PropertyAccessor getPropertyAccessor() {
        return propertyAccessor;
    }
}
