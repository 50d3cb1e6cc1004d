/*
 * Holds a camera's pose (tilt, pan and roll angles, truck, pedestal and dolly offsets, and a zoom
 * factor) and builds a 4x4 matrix from it only when asked. Each absolute setter stores a changed
 * value, clears the valid flag and tells the optional delegate which parameter moved. The matrix
 * is rebuilt only when cameraMatrix() finds the flag clear, and that rebuild is what fires
 * matrixChanged. Relative setters and lookAt/lookFrom all go through the absolute setters. The
 * cached array and the valid flag are guarded by the object's monitor.
 */
package heed.plot3d;

import heed.plot3d.util.Matrix44;

import java.util.Arrays;

public class DefaultCamera implements Camera
{
    /**
     * Per-parameter callbacks fire from the setters, and only when the value really changes.
     * matrixChanged fires only from a rebuild, while the camera's lock is held.
     */
    public interface Delegate
    {
        void matrixChanged(DefaultCamera camera);
        void tiltChanged(DefaultCamera camera);
        void panChanged(DefaultCamera camera);
        void rollChanged(DefaultCamera camera);
        void truckChanged(DefaultCamera camera);
        void pedestalChanged(DefaultCamera camera);
        void dollyChanged(DefaultCamera camera);
        void zoomChanged(DefaultCamera camera);
    }

    /**
     * A zoom of 1 makes the first scale step an identity on x and y. A zoom of 0 would collapse
     * both axes.
     */
    private static final float DEFAULT_ZOOM = 1f;

    private final Delegate _delegate;

    /**
     * The cache is rewritten in place on each rebuild. Callers only ever get copies of it.
     */
    private final float[] _cameraMatrix;

    private volatile float _tilt;
    private volatile float _pan;
    private volatile float _roll;
    private volatile float _truck;
    private volatile float _pedestal;
    private volatile float _dolly;
    private volatile float _zoom;

    /**
     * Starts false, so the first cameraMatrix() call builds the matrix even though the array
     * already holds the identity.
     */
    private volatile boolean _valid;

    public DefaultCamera(Delegate delegate)
    {
        _delegate = delegate;
        _cameraMatrix = Matrix44.identityf();

        _zoom = DEFAULT_ZOOM;
    }

    public DefaultCamera()
    {
        this(null);
    }

    protected synchronized void validateCameraMatrix()
    {
        // Calls with the flag already set return without touching the array, so repeated reads
        // cost only a copy.
        if (!_valid)
        {
            // Start with the identity
            Matrix44.loadIdentity(_cameraMatrix);

            // Perform the operations in the following order:
            // 1. Scale (zoom)
            // 2. Translate (truck, pedestal, dolly)
            // 3. Rotate (roll, pan, tilt)

            // Perform a scaling to implement zoom
            Matrix44.scale(_cameraMatrix, _zoom, _zoom, 1f);

            // Translate by truck, pedestal and dolly
            Matrix44.translate(_cameraMatrix, _truck, _pedestal, _dolly);

            // Roll, pan and tilt
            Matrix44.zAxisRotateDegrees(_cameraMatrix, _roll);
            Matrix44.yAxisRotateDegrees(_cameraMatrix, _pan);
            Matrix44.xAxisRotateDegrees(_cameraMatrix, _tilt);

            // The flag is set before the callback. If the delegate calls cameraMatrix() from
            // inside matrixChanged, the reentrant lock lets it in and it returns the new matrix
            // without rebuilding again.
            _valid = true;
            
            if (_delegate != null)
                _delegate.matrixChanged(this);
        }
    }

    protected synchronized void invalidateCameraMatrix()
    {
        // Only marks the cache stale. The rebuild is deferred to the next cameraMatrix() call, so
        // many setter calls cost one rebuild.
        _valid = false;
    }

    public float tilt()
    {
        return _tilt;
    }

    public float pan()
    {
        return _pan;
    }

    public float roll()
    {
        return _roll;
    }

    public float truck()
    {
        return _truck;
    }

    public float pedestal()
    {
        return _pedestal;
    }

    public float dolly()
    {
        return _dolly;
    }

    public float zoom()
    {
        return _zoom;
    }

    @Override
    public synchronized float[] cameraMatrix()
    {
        // Rebuilding and copying under one lock means a caller can never copy a half-rebuilt
        // array.
        validateCameraMatrix();
        return Arrays.copyOf(_cameraMatrix, _cameraMatrix.length);
    }

    /***************************************************************************
     * State Setters
     **************************************************************************/

    public final void setTilt(float tilt)
    {
        // Plain float comparison: setting the same value again is a no-op with no callback. NaN
        // never equals itself, so setting NaN always fires. 0f and -0f compare equal and do not
        // count as a change.
        if (_tilt != tilt)
        {
            _tilt = tilt;
            // Invalidation happens before the callback, so a delegate that reads cameraMatrix()
            // inside tiltChanged gets a matrix rebuilt with the new tilt.
            invalidateCameraMatrix();

            if (_delegate != null)
                _delegate.tiltChanged(this);
        }
    }

    public final void setPan(float pan)
    {
        if (_pan != pan)
        {
            _pan = pan;
            invalidateCameraMatrix();

            if (_delegate != null)
                _delegate.panChanged(this);
        }
    }

    public final void setRoll(float roll)
    {
        if (_roll != roll)
        {
            _roll = roll;
            invalidateCameraMatrix();

            if (_delegate != null)
                _delegate.rollChanged(this);
        }
    }

    public final void setTruck(float truck)
    {
        if (_truck != truck)
        {
            _truck = truck;
            invalidateCameraMatrix();

            if (_delegate != null)
                _delegate.truckChanged(this);
       }
    }

    public final void setPedestal(float pedestal)
    {
        if (_pedestal != pedestal)
        {
            _pedestal = pedestal;
            invalidateCameraMatrix();

            if (_delegate != null)
                _delegate.pedestalChanged(this);
        }
    }

    public final void setDolly(float dolly)
    {
        if (_dolly != dolly)
        {
            _dolly = dolly;
            invalidateCameraMatrix();

            if (_delegate != null)
                _delegate.dollyChanged(this);
       }
    }

    public final void setZoom(float zoom)
    {
        if (_zoom != zoom)
        {
            _zoom = zoom;
            invalidateCameraMatrix();

            if (_delegate != null)
                _delegate.zoomChanged(this);
        }
    }

    /***************************************************************************
     * Relative State Setters
     **************************************************************************/

    public final synchronized void tilt(float delta)
    {
        // Relative setters go through the absolute setters, so the same no-op and notification
        // rules apply. They hold the lock, so concurrent relative changes all count.
        setTilt(_tilt + delta);
    }

    public final synchronized void pan(float delta)
    {
        setPan(_pan + delta);
    }

    public final synchronized void roll(float delta)
    {
        setRoll(_roll + delta);
    }

    public final synchronized void truck(float delta)
    {
        setTruck(_truck + delta);
    }

    public final synchronized void pedestal(float delta)
    {
        setPedestal(_pedestal + delta);
    }

    public final synchronized void dolly(float delta)
    {
        setDolly(_dolly + delta);
    }

    public final synchronized void zoom(float factor)
    {
        // Zoom is relative by multiplication, not addition. Zoom 2 with factor 0.5 gives 1, and a
        // factor of 1 fires nothing. A factor of 0 sets zoom to 0, and no later factor can bring
        // it back.
        setZoom(_zoom * factor);
    }

    /***************************************************************************
     * Orientation
     **************************************************************************/

    public void lookAt(float x, float y, float z)
    {
        // The camera position used here is the current truck/pedestal/dolly, so call lookFrom
        // first when both change. For a camera at (10,0,0) aimed at the origin, dx=10 and dz=0,
        // giving pan = atan2(10,0) = 90.
        float dx = _truck - x;
        float dy = _pedestal - y;
        float dz = _dolly - z;

        // The offsets are camera minus target. For a camera at (0,0,10) aimed at the origin, pan =
        // atan2(0,10) = 0 and tilt = 0. Tilt is taken against the horizontal distance. Roll is
        // left unchanged, and pan and tilt each fire their own callback.
        setPan((float) Math.toDegrees(Math.atan2(dx, dz)));
        // Because the second argument of atan2 is a non-negative hypot, tilt stays within -90..90.
        // For a camera at (0,10,10) aimed at the origin, tilt = atan2(10,10) = 45.
        setTilt((float) Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz))));
    }

    /**
     * The three setters run one after another without the lock, so a reader may see a partly moved
     * camera. Up to three separate callbacks fire.
     */
    public void lookFrom(float truck, float pedestal, float dolly)
    {
        setTruck(truck);
        setPedestal(pedestal);
        setDolly(dolly);
    }

    /***************************************************************************
     * Other Methods
     **************************************************************************/
 
    @Override
    public String toString()
    {
        // Fields are read one by one without the lock, so the text may mix values from before and
        // after a concurrent change.
        return super.toString() +
                "[tilt=" + _tilt +
                ",pan=" + _pan +
                ",roll=" + _roll +
                ",truck=" + _truck +
                ",pedestal=" + _pedestal +
                ",dolly=" + _dolly +
                ",zoom=" + _zoom +
                "]";
    }
}
