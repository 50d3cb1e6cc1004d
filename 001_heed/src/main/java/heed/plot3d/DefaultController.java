/*
 * Connects a JOGL drawable to a 3D plot. It holds the model, renderer, projection, box dimensions,
 * optional value-range overrides, two rotation angles and a camera. Mouse drags and wheel turns
 * edit the angles or the camera, and each setter that changes something clears a setup or view
 * flag. The GL callbacks init and display then redo only the stale work: setup pushes the range
 * and dimensions to the renderer and projection, and view rebuilds the view and billboard
 * matrices. After that the renderer is initialised if needed and draws. Setup must run before
 * renderer initialisation, because a new setup marks the renderer for a fresh init.
 */
package heed.plot3d;

import com.jogamp.nativewindow.NativeSurface;
import com.jogamp.opengl.DebugGL2;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.TraceGL2;

import heed.Logger;
import heed.plot3d.util.Matrix44;
import heed.plot3d.util.OpenGLInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One instance serves one drawable: the constructor registers it as the drawable's GL listener and
 * as mouse, motion and wheel listener on the same object seen as an AWT Component.
 */
public class DefaultController extends MouseAdapter
                            implements MouseMotionListener, MouseWheelListener,
                                       GLEventListener, Controller, MatrixSet {
  /**
   * A null override means minValue() falls back to the model's own value; the reference and
   * maximum overrides below work the same way.
   */
  @SuppressWarnings("ConstantConditions")
  protected static final Float DEFAULT_OPTIONAL_MIN_VALUE = null;

  @SuppressWarnings("ConstantConditions")
  protected static final Float DEFAULT_OPTIONAL_MAX_VALUE = null;

  @SuppressWarnings("ConstantConditions")
  protected static final Float DEFAULT_OPTIONAL_REFERENCE_VALUE = null;

  /**
   * Plot box size in model units; validateViewInternal shifts by half of each so the box centre
   * sits at the origin.
   */
  protected static final float DEFAULT_WIDTH = 1.0f;
  protected static final float DEFAULT_DEPTH = 1.0f;
  protected static final float DEFAULT_HEIGHT = 0.25f;
  /**
   * Degrees; validateViewInternal converts both angles with Math.toRadians.
   */
  protected static final float DEFAULT_X_AXIS_ROTATION = 45.0f;
  protected static final float DEFAULT_Z_AXIS_ROTATION = 45.0f;
  protected static final boolean DEFAULT_ALLOW_CAMERA_CHANGES = false;
  protected static final float DEFAULT_CAMERA_ZOOM =  1.0f;
  /**
   * Zoom is clamped to this range on every write made by this class.
   */
  protected static final float DEFAULT_CAMERA_MIN_ZOOM = 1.0f/16;
  protected static final float DEFAULT_CAMERA_MAX_ZOOM = 16.0f;
  /**
   * Horizontal drag scale for zoom: 100 pixels right gives factor 1 + 100 * 0.01 = 2, doubling the
   * zoom held at press time.
   */
  protected static final float MOUSE_CAMERA_ZOOM_DELTA_SCALE = 1.0f/100;
  /**
   * A 200-pixel drag moves truck, pedestal or dolly by 1.0.
   */
  protected static final float MOUSE_CAMERA_MOVEMENT_SCALE = 0.005f;
  /**
   * Two pixels of drag turn an axis by one degree.
   */
  protected static final float MOUSE_AXIS_ROTATION_SCALE = 0.5f;

  /**
   * Null-aware comparison for the optional overrides: null equals only null, and two values
   * compare with Float.equals, so NaN matches NaN while 0.0 and -0.0 differ.
   */
  private static boolean equal(Float left, Float right) {
    return Objects.equals(left, right) || (left != null && left.equals(right));
  }

  /**
   * A NaN value fails both comparisons and is returned unchanged. Example: clamp(20, 1/16, 16)
   * gives 16.
   */
  private static float clamp(float value, float lowerBound, float upperBound) {
    return (value < lowerBound) ? lowerBound :
           (value > upperBound) ? upperBound : value;
  }

  /**
   * Shows the build time stamp in an ownerless dialog and hides it again about ten seconds after
   * it opens.
   */
  private void showVersion() {
    final JDialog dialog = new JDialog((JFrame)null, "Controller Build");
    final JPanel panel = new JPanel();
    panel.add(new JLabel(Version.getBuildTimeStamp()));
    dialog.add(panel);
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public final void windowOpened(WindowEvent event) {
        // The wait runs on its own thread so the event thread stays free; the hide is posted back
        // to the event queue because Swing components are touched there.
        new Thread(new Runnable() {
          @Override
          public final void run() {
            try {
              // If interrupted, the warning is logged and the dialog is hidden at once.
              Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
              Logger.warning("Sleep interrupted.");
            }
            EventQueue.invokeLater(new Runnable() {
              @Override
              public final void run() {
                dialog.setVisible(false);
              }
            });
          }
        }).start();
      }
    });
    dialog.setResizable(false);
    dialog.pack();
    dialog.setLocation(40, 40);
    dialog.setVisible(true);
  }

  // Keeps a non-empty value range: when maxValue equals minValue, it is
  // moved up by minValue if minValue's ULP exceeds 1.0, otherwise by 1.0.
  private float safeMaxValue(float minValue, float maxValue) {
    if (maxValue != minValue) {
      return maxValue;
    }
    // Adding 1.0 to a float whose ULP exceeds 1.0 would round back to the same value, so the
    // minimum itself is added. Examples: min 5 gives max 6; min 1e8 (ULP 8) gives max 2e8.
    return minValue + ((Math.ulp(minValue) > 1.0f) ? minValue : 1.0f);
  }

  private boolean _viewValid; // changes signal view needs to be recalculated
  /**
   * False means the renderer and projection must receive setup() again with the current model,
   * range and dimensions.
   */
  private boolean _setupValid;
  /**
   * False means the renderer must run init() again on the GL thread before drawing.
   */
  private boolean _rendererValid;

  /**
   * Its delegate, built in the constructor, marks the view stale when truck, pedestal, dolly or
   * zoom change.
   */
  private final DefaultCamera _plot3DCamera;
  /**
   * 4x4 matrix rebuilt in place by validateViewInternal; viewMatrix() hands out copies so callers
   * cannot alter it.
   */
  private final float[] _viewMatrix;
  /**
   * Built from the view's two rotation angles, negated and applied in reverse order.
   */
  private final float[] _billboardMatrix;

  private final GLAutoDrawable _glAutoDrawable; // Always valid, never nil.
  private final Component _component; // Always valid, never nil.

  // Dirty data follows.
  private Model _model;
  /**
   * Every read or write in this file happens while the calling thread holds the instance lock.
   */
  private Renderer _renderer;
  private Projection _projection;
  /**
   * A replaced renderer waits here until validateRenderer runs on the GL thread with a current
   * context, where its deinit is called and the field is cleared.
   */
  private Renderer _oldRenderer;

  /**
   * Each change marks both setup and view stale.
   */
  private float _width;
  private float _depth;
  private float _height;

  private float _xAxisRotation;
  private float _zAxisRotation;

  private boolean _allowCameraChanges;
  private float _cameraMinZoom;
  private float _cameraMaxZoom;

  /**
   * A null value uses the model's own value; a non-null value overrides it.
   */
  private Float _optionalMinValue;
  private Float _optionalMaxValue;
  private Float _optionalReferenceValue;

  /**
   * Read only in init, so a change takes effect when the next GL context is created.
   */
  private boolean _enableDebugGL = false;

  private boolean _enableTraceGL = false;


  /**
   * The invalidate methods are synchronized, like the validate methods that read the flags, so a
   * flag cleared on the event thread is seen by the GL thread.
   */
  protected final synchronized void invalidateView() {
    Logger.entering();
    _viewValid = false;
    Logger.exiting();
  }

  protected final synchronized void invalidateSetup() {
    Logger.entering();
    _setupValid = false;
    Logger.exiting();
  }

  protected final synchronized void invalidateSetupAndView() {
    Logger.entering();
    invalidateSetup();
    invalidateView();
    Logger.exiting();
  }

  /**
   * Called only after a new setup, so the renderer's next validateRenderer re-inits it with the
   * fresh data.
   */
  private synchronized void invalidateRenderer() {
    _rendererValid = false;
  }


  /**
   * Null until the first init. init uses a non-null value to recognise that a later context
   * replaces an earlier one.
   */
  private OpenGLInfo _openGLInfo;

  public OpenGLInfo openGLInfo() {
    return _openGLInfo;
  }

  // Returned array should hold four (4) elements.
  protected float[] clearColor() {
    // getRGBComponents(null) returns a new array of red, green, blue and alpha in the 0 to 1 range
    // that glClearColor expects.
    return _component.getBackground().getRGBComponents(null);
  }


  // MouseAdapter Support.

  private int _mousePressedX, _mousePressedY;
  private float _mousePressedXAxisRotation, _mousePressedZAxisRotation;
  private float _mousePressedCameraZoom;
  private float _mousePressedCameraTruck, _mousePressedCameraPedestal, _mousePressedCameraDolly;

  @Override
  public void mousePressed(MouseEvent mouseEvent) {
    _mousePressedX = mouseEvent.getX();
    _mousePressedY = mouseEvent.getY();
    _mousePressedXAxisRotation = xAxisRotation();
    _mousePressedZAxisRotation = zAxisRotation();
    _mousePressedCameraZoom = cameraZoom();
    _mousePressedCameraTruck = cameraTruck();
    _mousePressedCameraPedestal = cameraPedestal();
    _mousePressedCameraDolly = cameraDolly();
  }


  // MouseMotionListener Support.

  @Override
  public void mouseMoved(MouseEvent mouseEvent) {
  }

  @Override
  public void mouseDragged(MouseEvent mouseEvent) {
	  // Pixel offsets from the press point; AWT y grows downward.
	  float dx = mouseEvent.getX() - _mousePressedX;
	  float dy = mouseEvent.getY() - _mousePressedY;
    boolean allowCameraChanges = isAllowCameraChanges();

    // Alt takes precedence over Shift, and Shift over Meta. When camera changes are off, every
    // modifier falls through to rotation. Example: a plain drag 40 pixels right and 10 down adds
    // 20 degrees to z and 5 to x.
    if (allowCameraChanges && mouseEvent.isAltDown()) {
      // Dragging 50 pixels left from zoom 2 gives 2 * 0.5 = 1. At 100 or more pixels left the
      // factor drops to zero or below, and the clamp lifts the result to the minimum zoom.
      setCameraZoom(_mousePressedCameraZoom * (1.0f + dx * MOUSE_CAMERA_ZOOM_DELTA_SCALE));
    } else if (allowCameraChanges && mouseEvent.isShiftDown()) {
      setCameraTruck(_mousePressedCameraTruck + dx * MOUSE_CAMERA_MOVEMENT_SCALE);
      // Dragging up (negative dy) raises the pedestal value.
      setCameraPedestal(_mousePressedCameraPedestal - dy * MOUSE_CAMERA_MOVEMENT_SCALE);
    } else if (allowCameraChanges && mouseEvent.isMetaDown()) {
      setCameraDolly(_mousePressedCameraDolly - dy * MOUSE_CAMERA_MOVEMENT_SCALE);
    } else {
      setXAxisRotation(_mousePressedXAxisRotation + dy * MOUSE_AXIS_ROTATION_SCALE);
      setZAxisRotation(_mousePressedZAxisRotation + dx * MOUSE_AXIS_ROTATION_SCALE);
    }
    // The repaint leads to display, which revalidates whatever the setters marked stale.
    _component.repaint();
  }


  // MouseWheelListener Support.

  @Override
  public void mouseWheelMoved(MouseWheelEvent mouseWheelEvent) {
    // Notch count; positive when the wheel turns toward the user.
    float rotation = mouseWheelEvent.getWheelRotation();
    boolean shifted = mouseWheelEvent.isShiftDown();
    boolean allowCameraChanges = isAllowCameraChanges();

    if (allowCameraChanges && mouseWheelEvent.isAltDown()) {
      if (shifted) {
        // Scales the current zoom: one notch (rotation 1) multiplies it by 0.99 here and 1.01
        // below.
        setCameraZoom(cameraZoom() * (1.0f - rotation * MOUSE_CAMERA_ZOOM_DELTA_SCALE));
      } else {
        setCameraZoom(cameraZoom() * (1.0f + rotation * MOUSE_CAMERA_ZOOM_DELTA_SCALE));
      }
    } else if (allowCameraChanges && mouseWheelEvent.isMetaDown()) {
      if (shifted) {
        // Truck and pedestal move from the current position by 0.01 per notch.
        setCameraTruck(cameraTruck() - rotation * MOUSE_CAMERA_ZOOM_DELTA_SCALE);
      } else {
        setCameraPedestal(cameraPedestal() + rotation * MOUSE_CAMERA_ZOOM_DELTA_SCALE);
      }
    } else if (shifted) {
      // Without camera modifiers each notch turns one degree: about z with Shift, about x
      // otherwise.
      setZAxisRotation(zAxisRotation() - rotation);
    } else {
      setXAxisRotation(xAxisRotation() - rotation);
    }
    _component.repaint();
  }


  // Controller Support.

  @Override
  public final synchronized Model model() {
    return _model;
  }

  @Override
  public final synchronized Renderer renderer() {
    return _renderer;
  }

  @Override
  public final synchronized Projection projection() {
    return _projection;
  }

  @Override
  public final synchronized float width() {
    return _width;
  }

  @Override
  public final synchronized float depth() {
    return _depth;
  }

  @Override
  public final synchronized float height() {
    return _height;
  }

  @Override
  public final synchronized float minValue() {
    Logger.entering();
    // With no override, a model must be set, since its value is read.
    float minValue = (_optionalMinValue == null) ? _model.minValue() : _optionalMinValue;
    Logger.exiting(minValue);
    return minValue;
  }

  @Override
  public final synchronized float maxValue() {
    Logger.entering();
    float maxValue = (_optionalMaxValue == null) ? _model.maxValue() : _optionalMaxValue;
    Logger.exiting(maxValue);
    return maxValue;
  }

  @Override
  public final synchronized float referenceValue() {
    return (_optionalReferenceValue == null) ? _model.referenceValue() : _optionalReferenceValue;
  }

  @Override
  public final synchronized float[] projectionMatrix() {
    return _projection.projectionMatrix();
  }

  @Override
  public final synchronized float[] viewMatrix() {
    // Returns a copy so the GL thread's array cannot be changed from outside; billboardMatrix()
    // does the same.
    return Arrays.copyOf(_viewMatrix, _viewMatrix.length);
  }

  @Override
  public final synchronized float[] billboardMatrix() {
    return Arrays.copyOf(_billboardMatrix, _billboardMatrix.length);
  }


  /**
   * Compared by identity, so passing the same instance again does nothing; data changed inside
   * that model is not picked up here.
   */
  public final void setModel(Model model) {
    Logger.entering(model);
    if (_model != model) {
      _model = model;
      invalidateSetupAndView();
    }
    Logger.exiting();
  }

  /**
   * Only setup is invalidated, but a new setup then invalidates the renderer, so the new renderer
   * gets its init before its first draw.
   */
  public final void setRenderer(Renderer renderer) {
    Logger.entering(renderer);
    if (_renderer != renderer) {
      _oldRenderer = _renderer;
      _renderer = renderer;
      invalidateSetup();
    }
    Logger.exiting();
  }

  public void setTopoTextureDelegateAndSource(TopoTextureDelegate topoTextureDelegate,
                                              TopoTextureSource topoColors) {
    // Has an effect only when the current renderer is a TopoRenderer; otherwise the call does
    // nothing.
    if (_renderer instanceof TopoRenderer) {
      ((TopoRenderer)_renderer).setTopoTextureDelegateAndSource(topoTextureDelegate,
                                                                topoColors);
      invalidateSetup();
    }
  }

  public void setTopoColors(DefaultTopoTextureDelegate topoColors) {
    // The same object acts as both the delegate and the colour source.
    setTopoTextureDelegateAndSource(topoColors, topoColors);
  }

  public void setTopoColors(TopoTextureSource topoColors) {
    // Wraps the source in a default delegate.
    setTopoTextureDelegateAndSource(new DefaultTopoTextureDelegate(topoColors),
                                    topoColors);
  }

  public void setTopoColors(Color[] colors, int preferredTextureWidth) {
    setTopoColors(new DefaultTopoTextureSource(colors, preferredTextureWidth));
  }

  public void setTopoColors(Color[] colors) {
    setTopoColors(new DefaultTopoTextureSource(colors));
  }

  public final void setProjection(Projection projection) {
    // Compared by identity; only the view is marked stale.
    if (_projection != projection) {
      _projection = projection;
      invalidateView();
    }
  }

  public final void setWidth(float width) {
    if (_width != width) {
      _width = width;
      invalidateSetupAndView();
    }
  }

  public final void setDepth(float depth) {
    if (_depth != depth) {
      _depth = depth;
      invalidateSetupAndView();
    }
  }

  public final void setHeight(float height) {
    if (_height != height) {
      _height = height;
      invalidateSetupAndView();
    }
  }


  public float xAxisRotation() {
    return _xAxisRotation;
  }

  public float zAxisRotation() {
    return _zAxisRotation;
  }

  /**
   * The angle is neither wrapped nor clamped; sine and cosine make any value usable.
   */
  public final void setXAxisRotation(float xAxisRotation) {
    if (_xAxisRotation != xAxisRotation) {
      _xAxisRotation = xAxisRotation;
      invalidateView();
    }
  }

  public final void setZAxisRotation(float zAxisRotation) {
    if (_zAxisRotation != zAxisRotation) {
      _zAxisRotation = zAxisRotation;
      invalidateView();
    }
  }

  public boolean isAllowCameraChanges() {
    return _allowCameraChanges;
  }

  /**
   * display checks this flag on every frame to decide whether the camera matrix joins the
   * projection.
   */
  public final void setAllowCameraChanges(boolean allowCameraChanges) {
    if (_allowCameraChanges != allowCameraChanges) {
      _allowCameraChanges = allowCameraChanges;
      invalidateView();
    }
  }

  public float[] cameraMatrix() {
    return _plot3DCamera.cameraMatrix();
  }

  public float cameraTruck() {
    return _plot3DCamera.truck();
  }

  public float cameraPedestal() {
    return _plot3DCamera.pedestal();
  }

  public float cameraDolly() {
    return _plot3DCamera.dolly();
  }

  public float cameraZoom() {
    return _plot3DCamera.zoom();
  }

  public float cameraMinZoom() {
    return _cameraMinZoom;
  }

  public float cameraMaxZoom() {
    return _cameraMaxZoom;
  }

  public final void setCameraTruck(float cameraTruck) {
    // Nothing is invalidated here; the view goes stale only through the camera's delegate
    // callbacks.
    _plot3DCamera.setTruck(cameraTruck);
  }

  public final void setCameraPedestal(float cameraPedestal) {
    _plot3DCamera.setPedestal(cameraPedestal);
  }

  public final void setCameraDolly(float cameraDolly) {
    _plot3DCamera.setDolly(cameraDolly);
  }

  public final void setCameraZoom(float cameraZoom) {
    setCameraZoomClamped(cameraZoom);
  }

  public final void setCameraMinZoom(float cameraMinZoom) {
    // Keeps min no greater than max by pushing max up. Example: raising min to 20 while max is 16
    // sets max to 20, and the zoom is clamped to 20.
    if (_cameraMinZoom != cameraMinZoom) {
      _cameraMinZoom = cameraMinZoom;
      if (_cameraMaxZoom < _cameraMinZoom) {
        _cameraMaxZoom = _cameraMinZoom;
      }
      setCameraZoomClamped(cameraZoom());
    }
  }

  public final void setCameraMaxZoom(float cameraMaxZoom) {
    // Mirrors setCameraMinZoom: lowering max below min pulls min down with it.
    if (_cameraMaxZoom != cameraMaxZoom) {
      _cameraMaxZoom = cameraMaxZoom;
      if (_cameraMinZoom > _cameraMaxZoom) {
        _cameraMinZoom = _cameraMaxZoom;
      }
      setCameraZoomClamped(cameraZoom());
    }
  }

  private float clampedCameraZoom(float cameraZoom) {
    return clamp(cameraZoom, _cameraMinZoom, _cameraMaxZoom);
  }

  /**
   * Every zoom write in this class goes through here, including the constructor and the limit
   * setters.
   */
  private void setCameraZoomClamped(float cameraZoom) {
    _plot3DCamera.setZoom(clampedCameraZoom(cameraZoom));
  }


  /**
   * Passing null clears the override so the model's value is used again.
   */
  public final void setMinValue(Float minValue) {
    if (!equal(_optionalMinValue, minValue)) {
      _optionalMinValue = minValue;
      invalidateSetupAndView();
    }
  }

  public final void setMaxValue(Float maxValue) {
    if (!equal(_optionalMaxValue, maxValue)) {
      _optionalMaxValue = maxValue;
      invalidateSetupAndView();
    }
  }

  public final void setReferenceValue(Float referenceValue) {
    if (!equal(_optionalReferenceValue, referenceValue)) {
      _optionalReferenceValue = referenceValue;
      invalidateSetupAndView();
    }
  }

  /**
   * The primitive overloads always set an override; use the Float overload with null to clear it.
   */
  public final void setMinValue(float minValue) {
    setMinValue(Float.valueOf(minValue));
  }

  public final void setMaxValue(float maxValue) {
    setMaxValue(Float.valueOf(maxValue));
  }

  public final void setReferenceValue(float referenceValue) {
    setReferenceValue(Float.valueOf(referenceValue));
  }

  /**
   * Must run on the GL thread with the context current. The replaced renderer is released before
   * the current one is initialised. forNewContext forces init even when the renderer is marked
   * valid, because a new context holds none of its earlier resources.
   */
  private synchronized void validateRenderer(GL2 gl2, OpenGLInfo openGLInfo, boolean forNewContext) {
    Logger.entering("forNewContext: {0}", forNewContext);
    if (_oldRenderer != null) {
      _oldRenderer.deinit(gl2);
      _oldRenderer = null;
    }
    if (!_rendererValid || forNewContext) {
      _renderer.init(gl2, openGLInfo, forNewContext);
      _rendererValid = true;
    }
    Logger.exiting();
  }

  // Returns true if any sort of change was made, false if no change.
  private synchronized boolean validateViewInternal() {
    Logger.entering();
    if (_viewValid) {
      Logger.exiting(false);
      return false;
    }
    // Steps in order: move back by the projection distance, rotate about x, rotate about z, then
    // centre the box.
    Matrix44.loadIdentity(_viewMatrix);
    Matrix44.translate(_viewMatrix, 0.0f, 0.0f, -_projection.distance());
    // The x axis rotation is offset by -90 degrees.
    double radians = Math.toRadians(xAxisRotation() - 90.0f);
    double sine = Math.sin(radians);
    double cosine = Math.cos(radians);
    Matrix44.xAxisRotate(_viewMatrix, sine, cosine);
    double zRadians = Math.toRadians(zAxisRotation());
    double zSine = Math.sin(zRadians);
    double zCosine = Math.cos(zRadians);
    Matrix44.zAxisRotate(_viewMatrix, zSine, zCosine);
    // With the defaults this is (-0.5, -0.5, -0.125).
    Matrix44.translate(_viewMatrix, -0.5f * width(), -0.5f * depth(), -0.5f * height());

    Matrix44.loadIdentity(_billboardMatrix);
    // sin(-a) = -sin(a) and cos(-a) = cos(a), so negating the sines turns each axis by the
    // opposite angle; z comes first here, reversing the view's order.
    Matrix44.zAxisRotate(_billboardMatrix, -zSine, zCosine);
    Matrix44.xAxisRotate(_billboardMatrix, -sine, cosine);

    _viewValid = true;
    Logger.exiting(true);
    return true;
  }

  // Returns true if any sort of change was made, false if no change.
  private synchronized boolean validateSetupInternal() {
    Logger.entering("setupValid: {0}", _setupValid);
    if (_setupValid) {
      Logger.exiting(false);
      return false;
    }
    // The range is read once, and the maximum is kept distinct from the minimum so that renderer
    // and projection get identical, non-empty arguments.
    float minValue = minValue();
    float maxValue = safeMaxValue(minValue, maxValue());
    float referenceValue = referenceValue();
    float width = width();
    float depth = depth();
    float height = height();
    _renderer.setup(_model, minValue, maxValue, referenceValue, width, depth, height);
    _projection.setup(_model, minValue, maxValue, referenceValue, width, depth, height);
    _setupValid = true;
    // The renderer's GL state was built from the old setup, so it must init again.
    invalidateRenderer();
    Logger.exiting(true);
    return true;
  }

  // Returns true if any sort of change was made, false if no change.
  private synchronized boolean validateInternal() {
    Logger.entering();
    // Both steps always run: each result is stored before the || is evaluated, so a setup change
    // cannot skip the view rebuild.
    boolean rendererChanged = validateSetupInternal();
    boolean viewChanged = validateViewInternal();
    boolean changed = rendererChanged || viewChanged;
    Logger.exiting(changed);
    return changed;
  }

  /**
   * Returns at once; the work runs later on the event thread, and a repaint is requested only if
   * something changed.
   */
  public final void validate() {
    Logger.entering();
    // Validates on the event thread, as init and display do: the renderers' setup may make Swing
    // components, which belong there.
    EventQueue.invokeLater(new Runnable() {
      @Override
      public final void run() {
        Logger.entering();
        Level level = Logger.getLevel();
        // Caps logging at INFO while validating: finer levels are suppressed, coarser ones are
        // left unchanged. The previous level is restored afterwards.
        if (Logger.isLoggable(Level.INFO)) {
          Logger.setLevel(Level.INFO);
        }
        try {
          if (validateInternal()) {
            _component.repaint();
          }
        } catch (Exception e) {
          Logger.throwing(e);
        }
        Logger.setLevel(level);
        Logger.exiting();
      }
    });
    Logger.exiting();
  }


  @Override
  public void init(GLAutoDrawable glAutoDrawable) {
    Logger.entering(glAutoDrawable);
    try {
      if (isEnableDebugGL()) {
        Logger.warning("Enabling DebugGL Mode");
        glAutoDrawable.setGL(new DebugGL2(glAutoDrawable.getGL().getGL2()));
      }
      // When both debug and trace are enabled, the trace pipeline wraps the debug one. Trace is
      // skipped if the logger has no print stream.
      if (isEnableTraceGL()) {
        PrintStream printStream = Logger.getPrintStream();
        if (printStream != null) {
          Logger.warning("Enabling TraceGL Mode");
          glAutoDrawable.setGL(new TraceGL2(glAutoDrawable.getGL().getGL2(), printStream));
        }
      }

      NativeSurface nativeSurface = glAutoDrawable.getNativeSurface();
      Logger.fine("nativeSurface: {0}", nativeSurface);
      Logger.fine("width: {0}, height: {1}", nativeSurface.getSurfaceWidth(), nativeSurface.getSurfaceHeight());

      // Setup runs before the renderer is initialised below, so init sees the model, range and
      // dimensions. A new context holds none of the data uploaded to an earlier one, so after an
      // earlier context the renderer is set up again.
      if (_openGLInfo != null) {
        invalidateSetup();
      }
      // Runs setup and view before the renderer's init below, as the comment above requires.
      validateInternal(); // Kick off first validation.

      // A new info object is built for each context.
      _openGLInfo = new OpenGLInfo(glAutoDrawable);
      GL2 gl2 = glAutoDrawable.getGL().getGL2();

      OpenGLInfo.checkGLErrors(gl2, "ENTERING");

      Logger.config("glIsEnabled(GL2.GL_MULTISAMPLE): {0}", gl2.glIsEnabled(GL2.GL_MULTISAMPLE));
      // These values are queried only to be logged.
      int[] multisampleParams = { 0, 0 };
      gl2.glGetIntegerv(GL2.GL_SAMPLE_BUFFERS, multisampleParams, 0);
      gl2.glGetIntegerv(GL2.GL_SAMPLES, multisampleParams, 1);
      Logger.config("GL_SAMPLE_BUFFERS: {0}", multisampleParams[0]);
      Logger.config("GL_SAMPLES: {0}", multisampleParams[1]);

      float[] widthGranularity = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
      gl2.glGetFloatv(GL2.GL_ALIASED_LINE_WIDTH_RANGE, widthGranularity, 0);
      gl2.glGetFloatv(GL2.GL_SMOOTH_LINE_WIDTH_RANGE, widthGranularity, 2);
      gl2.glGetFloatv(GL2.GL_SMOOTH_LINE_WIDTH_GRANULARITY, widthGranularity, 4);
      Logger.config("GL_ALIASED_LINE_WIDTHS_RANGE: {0}..{1}", widthGranularity[0], widthGranularity[1]);
      Logger.config("GL_SMOOTH_LINE_WIDTHS_RANGE: {0}..{1}", widthGranularity[2], widthGranularity[3]);
      Logger.config("GL_SMOOTH_LINE_WIDTH_GRANULARITY: {0}", widthGranularity[4]);

      Logger.config("Runtime Available Processors: {0}", Runtime.getRuntime().availableProcessors());

      // The background colour is read only here, so a later background change shows only after the
      // next init.
      float[] clearColor = clearColor();
      gl2.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
      gl2.glEnable(GL2.GL_DEPTH_TEST);
      gl2.glEnable(GL2.GL_CULL_FACE);
      // The scissor box itself is set in reshape.
      gl2.glEnable(GL2.GL_SCISSOR_TEST);
      // Pushes filled polygons slightly back in depth so that lines drawn at the same depth stay
      // visible.
      gl2.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
      gl2.glPolygonOffset(1.0f, 1.0f);

      // true forces renderer init for this context.
      validateRenderer(gl2, _openGLInfo, true);

      OpenGLInfo.checkGLErrors(gl2, "EXITING");

    } catch (GLException e) {
      Logger.throwing(e);
    } catch (Exception e) {
      Logger.throwing(e);
    }
    Logger.exiting(glAutoDrawable);
  }


  @Override
  public void display(GLAutoDrawable glAutoDrawable) {
    Logger.entering();
    try {
      // Any stale setup or view is recomputed before the matrices are read.
      validateInternal();

      float[] projectionMatrix = _projection.projectionMatrix();
      float[] cameraMatrix = _plot3DCamera.cameraMatrix();
      // The live array, not a copy; it is loaded into GL before this method returns.
      float[] viewMatrix = _viewMatrix;
      // Drawing uses this one renderer even if another thread calls setRenderer during the frame.
      Renderer renderer = _renderer; // Snapshot field.

      GL2 gl2 = glAutoDrawable.getGL().getGL2();

      OpenGLInfo.checkGLErrors(gl2, "ENTERING");

      validateRenderer(gl2, _openGLInfo, false);

      gl2.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);

      gl2.glMatrixMode(GL2.GL_PROJECTION);
      // glMultMatrixf post-multiplies, so the result is camera times projection: the camera acts
      // on coordinates already projected.
      if (isAllowCameraChanges()) {
        gl2.glLoadMatrixf(cameraMatrix, 0);

        gl2.glMultMatrixf(projectionMatrix, 0);
      } else {
        gl2.glLoadMatrixf(projectionMatrix, 0);
      }
      gl2.glMatrixMode(GL2.GL_MODELVIEW);
      gl2.glLoadMatrixf(viewMatrix, 0);

      // The renderer receives this controller as a MatrixSet, which gives it the view and
      // billboard matrices.
      renderer.draw(gl2, this);

      OpenGLInfo.checkGLErrors(gl2, "EXITING");

    } catch (GLException e) {
      Logger.throwing(e);
    } catch (Exception e) {
      Logger.throwing(e);
    }
    Logger.exiting();
  }

  @Override
  public void reshape(GLAutoDrawable glAutoDrawable, int x, int y, int w, int h) {
    Logger.entering("x: {0}, y: {1}, width: {2}, height: {3}", x, y, w, h);
    try {
      Projection projection;
      Renderer renderer;
      synchronized(this) {
        // Snapshot fields.
        projection = projection(); // snapshot
        renderer = renderer(); // snapshot
      }
      // Scissor testing is enabled in init, so the box must follow the new size or drawing would
      // be cut off.
      glAutoDrawable.getGL().glScissor(x, y, w, h);
      projection.setAspectRatio((float)w / h);
      renderer.reshape(w, h);
      // Marks the view stale so the next display revalidates it.
      invalidateView();
    } catch (GLException e) {
      Logger.throwing(e);
    } catch (Exception e) {
      Logger.throwing(e);
    }
    Logger.exiting();
  }

  @Override
  public void dispose(GLAutoDrawable glAutoDrawable) {
    Logger.entering(glAutoDrawable);
    Logger.printStackTrace(new Throwable());
    Logger.exiting();
  }


  public final synchronized boolean isEnableDebugGL() {
    return _enableDebugGL;
  }

  /**
   * Read only in init; see the debug field.
   */
  public final synchronized void setEnableDebugGL(boolean enableDebugGL) {
    _enableDebugGL = enableDebugGL;
  }

  public final synchronized boolean isEnableTraceGL() {
    return _enableTraceGL;
  }

  public final synchronized void setEnableTraceGL(boolean enableTraceGL) {
    _enableTraceGL = enableTraceGL;
  }


  /**
   * The drawable must also be an AWT Component, because it is cast to one. The boolean validity
   * flags start false, so the first init or display runs full setup and view validation.
   */
  public DefaultController(GLAutoDrawable glAutoDrawable,
                           Model model, Renderer renderer, Projection projection) {
    Logger.config("Build Timestamp: {0}", Version.getBuildTimeStamp());
    Logger.entering(
                    "<POST LOGGER SETUP> glAutoDrawable: {0}, model: {1}, renderer: {2}, projection: {3}",
                    glAutoDrawable, model, renderer, projection);

    // Tilt, pan, roll and general matrix changes need no action; truck, pedestal, dolly and zoom
    // changes mark the view stale.
    DefaultCamera.Delegate delegate = new DefaultCamera.Delegate() {
      @Override
      public void matrixChanged(DefaultCamera defaultCamera) {
        // Nothing to do.
      }

      @Override
      public void tiltChanged(DefaultCamera defaultCamera) {
        // Nothing to do.
      }

      @Override
      public void panChanged(DefaultCamera defaultCamera) {
        // Nothing to do.
      }

      @Override
      public void rollChanged(DefaultCamera defaultCamera) {
        // Nothing to do.
      }

      @Override
      public void truckChanged(DefaultCamera defaultCamera) {
        invalidateView();
      }

      @Override
      public void pedestalChanged(DefaultCamera defaultCamera) {
        invalidateView();
      }

      @Override
      public void dollyChanged(DefaultCamera defaultCamera) {
        invalidateView();
      }

      @Override
      public void zoomChanged(DefaultCamera defaultCamera) {
        invalidateView();
      }
    };

    _plot3DCamera = new DefaultCamera(delegate);
    _viewMatrix = Matrix44.matrixf();
    _billboardMatrix = Matrix44.matrixf();

    _glAutoDrawable = glAutoDrawable;
    _component = (Component)glAutoDrawable;

    _model = model;
    _renderer = renderer;
    _projection = projection;
    _width = DEFAULT_WIDTH;
    _depth = DEFAULT_DEPTH;
    _height = DEFAULT_HEIGHT;
    _optionalMinValue = DEFAULT_OPTIONAL_MIN_VALUE;
    _optionalMaxValue = DEFAULT_OPTIONAL_MAX_VALUE;
    _optionalReferenceValue = DEFAULT_OPTIONAL_REFERENCE_VALUE;
    _xAxisRotation = DEFAULT_X_AXIS_ROTATION;
    _zAxisRotation = DEFAULT_Z_AXIS_ROTATION;
    _allowCameraChanges = DEFAULT_ALLOW_CAMERA_CHANGES;
    _cameraMinZoom = DEFAULT_CAMERA_MIN_ZOOM;
    _cameraMaxZoom = DEFAULT_CAMERA_MAX_ZOOM;
    // 1.0 lies within the default limits, so it is stored unchanged.
    setCameraZoomClamped(DEFAULT_CAMERA_ZOOM);

    // The controller is registered only after every field is set, so no callback can see it
    // half-built.
    _glAutoDrawable.addGLEventListener(this);
    _component.addMouseListener(this);
    _component.addMouseMotionListener(this);
    _component.addMouseWheelListener(this);

    Logger.exiting();
  }
}
