package heed.plot3d;

/**
 * Matrices as float arrays, passed to every grid and part draw call.
 */
public interface MatrixSet {

    float[] projectionMatrix();

    float[] viewMatrix();

    /**
     * @return the transpose of the inverse of view matrix
     */
    float[] billboardMatrix();
}
