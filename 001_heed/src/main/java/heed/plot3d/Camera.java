package heed.plot3d;

/**
 * Interface that models the modifiers that can be made to the camera view.
 */
public interface Camera {

    public float pan();

    public float tilt();

    public float roll();

    public float truck();

    public float pedestal();

    public float dolly();

    public float zoom();

    /**
     * Each accessor above reports one modifier on its own, and this returns the camera transform
     * as a flat array.
     */
    public float[] cameraMatrix();

}
