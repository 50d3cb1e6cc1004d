/*
 * Subclass of the standard level whose protected constructors let further subclasses define their
 * own named levels.
 */
package heed.logging;

@Deprecated
public class Level extends java.util.logging.Level {

    protected Level(String name, int value) {
        super(name, value);
    }

    protected Level(String name, int value, String resourceBundleName) {
        super(name, value, resourceBundleName);
    }

}
