/*
 * A default projection with a field of view of 10, whose camera is set once in the constructor to
 * zoom 0.75, truck 0 and pedestal 0.5.
 */
package sample;

import heed.plot3d.DefaultCamera;
import heed.plot3d.DefaultProjection;

final class SampleProjection extends DefaultProjection {

//<editor-fold desc="Constants">
    private static final int FIELD_OF_VIEW = 10;
    private static final float CAMERA_ZOOM = 0.75f;
    private static final float CAMERA_TRUCK = 0.0f;
    private static final float CAMERA_PEDESTAL = 0.50f;
//</editor-fold>

    public SampleProjection() {
        super(FIELD_OF_VIEW);
        final DefaultCamera camera = camera();
        camera.setZoom(CAMERA_ZOOM);
        camera.setTruck(CAMERA_TRUCK);
        camera.setPedestal(CAMERA_PEDESTAL);
    }

}
