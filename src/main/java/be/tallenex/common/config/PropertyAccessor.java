/*
 * Looks up a setting by name in two places, first the JVM system properties and then the classpath
 * application.properties loaded when the object is built, and falls back to a caller's default.
 * getRequiredStringProperty uses the optional lookup with a null default, so a null result means
 * neither source has the name, and it turns that into an IllegalStateException.
 */
package be.tallenex.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Reads a JVM system property on each call; application.properties on the classpath is read once,
 * and a system property wins over the same name in it.
 */
public class PropertyAccessor {
    public static final String APPLICATION_PROPERTIES = "application.properties";
    /**
     * Runs during field initialization, so a failing read makes construction throw
     * UncheckedIOException.
     */
    private final Properties applicationProperties = loadApplicationProperties();

    public String getOptionalStringProperty(String name, String defaultValue) {
        String value = System.getProperty(name);
        if (value == null) {
            // Reached only when the system property is absent: a system property set to "" is
            // non-null and is returned as is.
            value = applicationProperties.getProperty(name);
        }
        return value != null ? value : defaultValue;
    }

    public String getRequiredStringProperty(String name) {
        String value = getOptionalStringProperty(name, null);
        if (value == null) {
            throw new IllegalStateException("Required property " + name + " is not set");
        }
        return value;
    }

    private Properties loadApplicationProperties() {
        Properties properties = new Properties();
        try (InputStream in = PropertyAccessor.class.getClassLoader().getResourceAsStream(APPLICATION_PROPERTIES)) {
            // Without the file the Properties stay empty, so lookups fall through to the default
            // instead of failing.
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to read " + APPLICATION_PROPERTIES, e);
        }
        return properties;
    }
}
