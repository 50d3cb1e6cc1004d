/*
 * Holds a fixed build time stamp string behind a static accessor.
 */
package heed.plot3d;

final class Version {

    private final static String BUILD_TIME_STAMP = "July 12, 2018 @ 3:07 PM";

    static final String getBuildTimeStamp() {
        return BUILD_TIME_STAMP;
    }

}
