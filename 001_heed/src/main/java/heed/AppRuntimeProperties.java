/*
 * Reads and writes JVM-wide system properties under dotted keys, so a value set in one part of the
 * application can be read anywhere else in the same JVM. Every accessor builds its key through
 * buildKey, and the overloads without a namespace fill in the "heed" prefix and delegate to the
 * namespaced forms. Strings come straight from System.getProperty, integers go through
 * Integer.getInteger, and booleans are parsed from the stored text, which the setters write with
 * toString.
 */
package heed;

/**
 * A utility class that wraps the system properties, used to hold the state of
 * the application during execution.
 *
 */
public class AppRuntimeProperties {

    /**
     * Prefix used by the overloads without a namespace: key "debug" becomes property "heed.debug".
     */
    private static final String DEFAULT_NAMESPACE_PREFIX = "heed";

    /**
     * Joins with a single dot and no escaping, so namespace "a.b" with key "c" and namespace "a"
     * with key "b.c" both address property "a.b.c".
     */
    private static String buildKey(String namespace, String key) {
        return namespace + '.' + key;
    }
    
    public final static  String getWithDefaultValue(String namespace, String key, String defaultValue) {
        return System.getProperty(buildKey(namespace, key), defaultValue);
    }

    public final static  String get(String namespace, String key) {
        return System.getProperty(buildKey(namespace, key));
    }

    /**
     * Integer.getInteger parses with Integer.decode, so "0x10" reads as 16; the default comes back
     * both when the property is unset and when its text does not parse.
     */
    public final static  Integer getWithDefaultValue(String namespace, String key, Integer defaultValue) {
        return Integer.getInteger(buildKey(namespace, key), defaultValue);
    }

    public final static  Integer getInteger(String namespace, String key) {
        return Integer.getInteger(buildKey(namespace, key));
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; a present value such as
     * "yes" gives false, not the default.
     */
    public final static  Boolean getWithDefaultValue(String namespace, String key, Boolean defaultValue) {
        String value = get(namespace, key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public final static  Boolean getBoolean(String namespace, String key) {
        String value = get(namespace, key);
        // Returns null when the property is unset, which keeps that case apart from a stored
        // false.
        return value == null ? null : Boolean.parseBoolean(value);
    }

    /**
     * System.setProperty throws NullPointerException for a null value, so a property cannot be
     * cleared this way.
     */
    public final static void set(String namespace, String key, String value) {
        System.setProperty(buildKey(namespace, key), value);
    }

    public final static void set(String namespace, String key, boolean value) {
        System.setProperty(buildKey(namespace, key), Boolean.toString(value));
    }

    public final static void set(String namespace, String key, int value) {
        System.setProperty(buildKey(namespace, key), Integer.toString(value));
    }

    public final static  String getWithDefaultValue(String key, String defaultValue) {
        return getWithDefaultValue(DEFAULT_NAMESPACE_PREFIX, key, defaultValue);
    }

    public final static  String get(String key) {
        return get(DEFAULT_NAMESPACE_PREFIX, key);
    }

    public final static  Integer getWithDefaultValue(String key, Integer defaultValue) {
        return getWithDefaultValue(DEFAULT_NAMESPACE_PREFIX, key, defaultValue);
    }

    public final static  Integer getInteger(String key) {
        return getInteger(DEFAULT_NAMESPACE_PREFIX, key);
    }

    public final static  Boolean getWithDefaultValue(String key, Boolean defaultValue) {
        return getWithDefaultValue(DEFAULT_NAMESPACE_PREFIX, key, defaultValue);
    }

    public final static  Boolean getBoolean(String key) {
        return getBoolean(DEFAULT_NAMESPACE_PREFIX, key);
    }

    public final static void set(String key, String value) {
        set(DEFAULT_NAMESPACE_PREFIX, key, value);
    }

    public final static void set(String key, int value) {
        set(DEFAULT_NAMESPACE_PREFIX, key, value);
    }

    public final static void set(String key, boolean value) {
        set(DEFAULT_NAMESPACE_PREFIX, key, value);
    }

}
