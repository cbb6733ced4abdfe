package be.tallenex.common.util;

public class ClassUtility {

    /**
     * Creates an object of the named class through its public no-argument constructor.
     */
    public static Object createInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unable to create an instance of " + className, e);
        }
    }
}
