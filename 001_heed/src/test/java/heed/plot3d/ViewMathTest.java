package heed.plot3d;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import heed.plot3d.util.Matrix44;

import org.junit.jupiter.api.Test;

class ViewMathTest {

    private static final float EPSILON = 1e-5f;

    private static float[] apply(final float[] matrix, final float... point) {
        final float[] out = new float[4];
        Matrix44.apply(matrix, point, out);
        return out;
    }

    @Test
    void matrix44MovesPointsByTranslationRotationAndProjection() {
        assertArrayEquals(new float[]{5, 7, 9, 1}, apply(Matrix44.translation(1f, 2f, 3f), 4, 5, 6, 1), EPSILON);
        assertArrayEquals(new float[]{0, 1, 0, 1}, apply(Matrix44.zAxisRotationDegrees(90f), 1, 0, 0, 1), EPSILON);
        assertArrayEquals(new float[]{0, 0, 1, 1}, apply(Matrix44.xAxisRotationDegrees(90f), 0, 1, 0, 1), EPSILON);

        // translate then rotate post-multiply: the rotation acts on the point first.
        final float[] m = Matrix44.identityf();
        Matrix44.translate(m, 1f, 0f, 0f);
        Matrix44.zAxisRotateDegrees(m, 90f);
        assertArrayEquals(new float[]{1, 1, 0, 1}, apply(m, 1, 0, 0, 1), EPSILON);

        // fovy 90, aspect 2, near 1, far 3: the near plane maps to z -1, the far plane to z 1.
        final float[] perspective = Matrix44.perspective(90f, 2f, 1f, 3f);
        assertArrayEquals(new float[]{0.5f, 1, -1, 1}, apply(perspective, 1, 1, -1, 1), EPSILON);
        assertArrayEquals(new float[]{0, 0, 3, 3}, apply(perspective, 0, 0, -3, 1), EPSILON);

        // x 0..2, y 0..4, z -1..-3 onto the unit cube.
        final float[] ortho = Matrix44.orthographic(0f, 2f, 0f, 4f, 1f, 3f);
        assertArrayEquals(new float[]{1, 1, 1, 1}, apply(ortho, 2, 4, -3, 1), EPSILON);
        assertArrayEquals(new float[]{-1, -1, -1, 1}, apply(ortho, 0, 0, -1, 1), EPSILON);
    }

    @Test
    void projectionFollowsFieldOfViewAndAspectRatio() {
        // Width 3, depth 4 and a value range scaled to height 12: base diagonal 5, half-height 6.5.
        final DefaultProjection perspective = new DefaultProjection(60);
        perspective.setup(null, 0, 1, 0, 3, 4, 12);
        // A sphere of radius 6.5 fits a 60 degree field at distance 13; the near plane's half
        // width is near * 2.5 / (13 - 6), so x scales by 2 near / width = 2.8 and y by 1 / tan 30.
        assertEquals(13f, perspective.distance(), EPSILON);
        float[] matrix = perspective.projectionMatrix();
        assertEquals(2.8f, matrix[0], EPSILON);
        assertEquals((float) Math.sqrt(3), matrix[5], EPSILON);
        assertEquals(-1f, matrix[11], EPSILON);
        // The aspect ratio is the y scale over the x scale; twice as wide keeps the height and
        // halves the x scale.
        perspective.setAspectRatio(2 * (float) Math.sqrt(3) / 2.8f);
        matrix = perspective.projectionMatrix();
        assertEquals(1.4f, matrix[0], EPSILON);
        assertEquals((float) Math.sqrt(3), matrix[5], EPSILON);

        // A field of view of 0 is orthographic over -2.5..2.5 by -6.5..6.5.
        final DefaultProjection orthographic = new DefaultProjection(0);
        orthographic.setup(null, 0, 1, 0, 3, 4, 12);
        matrix = orthographic.projectionMatrix();
        assertEquals(0.4f, matrix[0], EPSILON);
        assertEquals(2f / 13, matrix[5], EPSILON);
        assertEquals(0f, matrix[11], EPSILON);
        // Narrower keeps the width 5 and grows the height to 5 / 0.125 = 40.
        orthographic.setAspectRatio(0.125f);
        assertEquals(2f / 40, orthographic.projectionMatrix()[5], EPSILON);
    }

    @Test
    void zoomTruckAndPedestalMoveTheCameraMatrix() {
        final DefaultCamera camera = new DefaultCamera();
        assertArrayEquals(Matrix44.identityf(), camera.cameraMatrix(), EPSILON);
        camera.setZoom(2f);
        camera.setTruck(1f);
        camera.setPedestal(3f);
        // Zoom scales x and y, including the truck and pedestal offsets.
        assertArrayEquals(new float[]{2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 1, 0, 2, 6, 0, 1}, camera.cameraMatrix(), EPSILON);
    }

    @Test
    void lookAtTiltsAgainstTheHorizontalDistance() {
        final DefaultCamera camera = new DefaultCamera();
        // The target lies 10 to the side and 1 below: a tilt of atan(1 / 10), not a right angle.
        camera.lookAt(-10f, -1f, 0f);
        assertEquals(90f, camera.pan(), EPSILON);
        assertEquals((float) Math.toDegrees(Math.atan(0.1)), camera.tilt(), EPSILON);
    }

}
