package heed.plot3d;

/**
 * The model and data extents are passed to setup, and the aspect ratio separately.
 */
public interface Projection {

    void setup( final Model model, final float xMin, final float xMax, final float yMin, final float yMax, final float zMin, final float zMax );

    void setAspectRatio( final float aspectRatio );

    float distance();

    float[] projectionMatrix();

}
