/*
 * Checks the static property helpers against System properties. set writes under a "heed." prefix,
 * get reads back by namespace and key, and the typed getters turn absent or unparsable text into
 * null or a given default. Each test writes only under heed.test., and the cleanup after each test
 * removes those keys.
 */
package heed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AppRuntimePropertiesTest {

    @AfterEach
    void clear() {
        // Only these four keys are cleared, so a key that a new test sets must be added here or it
        // stays in the JVM's properties; "test.absent" is never set and needs no clearing.
        for (final String key : new String[]{"number", "bad", "yes", "no"}) {
            System.clearProperty("heed.test." + key);
        }
    }

    @Test
    void keysWithoutANamespaceLiveUnderHeed() {
        AppRuntimeProperties.set("test.number", 12);
        // The int 12 comes back as the string "12", both straight from System and through get with
        // the explicit "heed" namespace.
        assertEquals("12", System.getProperty("heed.test.number"));
        assertEquals("12", AppRuntimeProperties.get("heed", "test.number"));
    }

    @Test
    void integerGetterFallsBackToItsDefaultWhenAbsentOrUnparsable() {
        AppRuntimeProperties.set("test.number", 12);
        AppRuntimeProperties.set("test.bad", "twelve");
        assertEquals(12, AppRuntimeProperties.getWithDefaultValue("test.number", 7));
        // "twelve" cannot be parsed, so the default 7 comes back just as for a key never set,
        // while the plain getter gives null.
        assertEquals(7, AppRuntimeProperties.getWithDefaultValue("test.bad", 7));
        assertEquals(7, AppRuntimeProperties.getWithDefaultValue("test.absent", 7));
        assertNull(AppRuntimeProperties.getInteger("test.bad"));
    }

    @Test
    void booleanGettersReadTrueInAnyCaseAndAbsentAsNullOrTheDefault() {
        AppRuntimeProperties.set("test.yes", "TRUE");
        // "yes" is expected to read as FALSE even against a TRUE default, so only the word true,
        // in any case, counts as true.
        AppRuntimeProperties.set("test.no", "yes");
        assertEquals(Boolean.TRUE, AppRuntimeProperties.getBoolean("test.yes"));
        assertEquals(Boolean.FALSE, AppRuntimeProperties.getWithDefaultValue("test.no", Boolean.TRUE));
        assertNull(AppRuntimeProperties.getBoolean("test.absent"));
        assertEquals(Boolean.TRUE, AppRuntimeProperties.getWithDefaultValue("test.absent", Boolean.TRUE));
    }

}
