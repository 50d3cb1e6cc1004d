package heed.plot3d;

/**
 * The model, its value range and the plot's size are passed to setup, and the aspect ratio
 * separately.
 */
public interface Projection {

    void setup( final Model model, final float minValue, final float maxValue, final float referenceValue, final float width, final float depth, final float height );

    void setAspectRatio( final float aspectRatio );

    float distance();

    float[] projectionMatrix();

}
