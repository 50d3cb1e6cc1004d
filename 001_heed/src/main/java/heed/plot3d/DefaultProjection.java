/*
 * Builds a projection matrix that is orthographic when the vertical field of view is 0 and
 * perspective otherwise. setup turns the model size into "set" bounds and near and far planes
 * around its bounding sphere. setAspectRatio widens or heightens these into "current" bounds that
 * fit the viewport, and updateMatrix combines them with the camera matrix. A camera change needs
 * cameraChanged, and a field-of-view change needs a new setup.
 */
package heed.plot3d;

import heed.plot3d.util.Matrix44;

import java.util.Arrays;

public class DefaultProjection implements Projection {
	/**
	 * Pushes near and far slightly past the bounding sphere so its surface is not clipped.
	 */
	private static final float NEAR_FAR_SCALE_FACTOR = 1.0001f;

	/**
	 * Derives tan from sin, valid for half-angles under 90 degrees: sin 0.5 gives about 0.577.
	 */
	private static final double sinToTan(double sin) { return sin / Math.sqrt(1 - sin * sin); }
	
	private final DefaultCamera camera = new DefaultCamera();
	private volatile float fieldOfViewYDegrees;
	/**
	 * set* fields hold the bounds from setup; current* fields hold them after fitting to the
	 * viewport aspect ratio.
	 */
	private volatile float setLeft;
	private volatile float setRight;
	private volatile float setBottom;
	private volatile float setTop;
	private volatile float setAspectRatio;
	private volatile float currentLeft;
	private volatile float currentRight;
	private volatile float currentBottom;
	private volatile float currentTop;
	private volatile float currentAspectRatio;
	private volatile float near;
	private volatile float far;
	private volatile float distance;
	private volatile float[] matrix;
	
	//
	// private
	//
	
	private final void updateMatrix() {
		float[] cameraMatrix = camera.cameraMatrix();
		if (0 == fieldOfViewYDegrees)
			Matrix44.orthographic(cameraMatrix, currentLeft, currentRight, currentBottom, currentTop, near, far);		
		else
			Matrix44.perspective(cameraMatrix, currentLeft, currentRight, currentBottom, currentTop, near, far);
		matrix = Matrix44.postMult(cameraMatrix, camera.cameraMatrix());
	}
		
	//
	// non-public
	//

	protected void setBounds(float left, float right, float bottom, float top, float near, float far, float distance) {
		this.currentLeft = left;
		this.setLeft = left;
		this.currentRight = right;
		this.setRight = right;
		this.currentBottom = bottom;
		this.setBottom = bottom;
		this.currentTop = top;
		this.setTop = top;
		this.setAspectRatio = (setRight - setLeft) / (setTop - setBottom);
		this.near = near;
		this.far = far;
		this.distance = distance;
		// Keeps any aspect ratio already in use. On the first call the current ratio is still 0,
		// so the set ratio is taken. The current ratio is cleared first, so setAspectRatio always
		// rebuilds the current bounds and the matrix from the new set bounds.
		float aspectRatio = 0 != currentAspectRatio? currentAspectRatio: setAspectRatio;
		currentAspectRatio = 0;
		setAspectRatio(aspectRatio);
	}

	protected void setup(float modelWidth, float modelHeight, float modelDepth) {
		// Half the full 3D diagonal is the radius of a sphere around the model; width2 is half the
		// footprint diagonal.
		double diagonal = Math.hypot(modelWidth, modelHeight);
		float width2 = (float) (diagonal / 2);
		float height2 = (float) (Math.hypot(diagonal, modelDepth) / 2);
		if (0 == fieldOfViewYDegrees) { // orthographic
			setBounds(-width2, width2, -height2, height2, -height2, height2, 0);
		} else { // perspective
			double sin = Math.sin(Math.toRadians(fieldOfViewYDegrees / 2));
			// Puts the camera where the sphere just fits the vertical view cone: at 60 degrees sin
			// is 0.5, so radius 1 gives distance 2, near 0.9999, far 3.0001 and top about 0.577.
			float distance = (float) (height2 / sin);
			float nearFar = height2 * NEAR_FAR_SCALE_FACTOR;
			float near = distance - nearFar;
			float far = distance + nearFar;
			float top = (float) (near * sinToTan(sin));
			float right = near * width2 / (distance - modelDepth/2);
			setBounds(-right, right, -top, top, near, far, distance);
		}
	}
	
	//
	// Projection interface
	//
	
	public DefaultCamera camera() {
		return camera;
	}
	
	public void cameraChanged() {
		updateMatrix();
	}
	
	public float fieldOfViewYDegrees() {
		return fieldOfViewYDegrees;
	}

	public final void setFieldOfViewYDegrees(float fieldOfViewYDegrees) {
		this.fieldOfViewYDegrees = fieldOfViewYDegrees;
	}

    @Override
	public void setup(Model model, float valueMin, float valueMax, float valueReference, float modelWidth, float modelHeight, float modelDepth) {
        float center = (valueMin + valueMax) / 2f;
        // Both differences from the midpoint are equal, so for min -1 and max 3 this is 4 and
        // modelZRange equals modelDepth; equal min and max give NaN.
        float maxRangeAtCenter = Math.max(valueMax - center, center - valueMin) * 2f;
		float modelZRange = maxRangeAtCenter * (modelDepth / (valueMax - valueMin));
        setup(modelWidth, modelHeight, modelZRange);
	}
	
	@Override
	public void setAspectRatio(float aspectRatio) {
		if (aspectRatio != currentAspectRatio) {
			if (aspectRatio == setAspectRatio) {
				currentLeft = setLeft;
				currentRight = setRight;
				currentBottom = setBottom;
				currentTop = setTop;
			} else if (aspectRatio > setAspectRatio) {
				float height = setTop - setBottom;
				float width = aspectRatio * height;
				float left = -width / 2;
				float right = width / 2;
				currentLeft = left;
				currentRight = right;
				currentBottom = setBottom;
				currentTop = setTop;
			} else {
				// A narrower viewport keeps the set width and grows the height: at ratio 1 the
				// same bounds become -1..1 vertically.
				float width = setRight - setLeft;
				float height = width / (aspectRatio * 2);
				float bottom = -height;
				float top = height;
				currentLeft = setLeft;
				currentRight = setRight;
				currentBottom = bottom;
				currentTop = top;
			}
			currentAspectRatio = aspectRatio;
			updateMatrix();
		}
	}
	
	@Override
	public float distance() {
		return distance;
	}

	@Override
	public float[] projectionMatrix() {
		// Throws NullPointerException until setup or an aspect change has built the matrix.
		return Arrays.copyOf(matrix, matrix.length);
	}
	
	//
	// DefaultProjection
	//
	
	public DefaultProjection(float fieldOfViewYDegrees) {
		setFieldOfViewYDegrees(fieldOfViewYDegrees);
	}
	
	//
	// Object overrides
	//
	
	@Override
	public String toString() {
		return super.toString() + 
				"[camera=" + camera + 
				",fieldOfViewYDegrees=" + fieldOfViewYDegrees + 
				",setLeft=" + setLeft + 
				",setRight=" + setRight +
				",setBottom=" + setBottom +
				",setTop=" + setTop + 
				",setAspectRatio=" + setAspectRatio + 
				",currentLeft=" + currentLeft +
				",currentRight=" + currentRight +
				",currentBottom=" + currentBottom +
				",currentTop=" + currentTop +
				",currentAspectRatio=" + currentAspectRatio + 
				",near=" + near + 
				",far=" + far +
				",distance=" + distance + 
				"]";
	}

}
