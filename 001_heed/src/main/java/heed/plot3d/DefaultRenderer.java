/*
 * Builds one 3D plot scene from up to five optional part renderers (surface, grid, adornment,
 * billboard, legend) that share one vertex buffer and one element buffer. setup sizes both buffers
 * as the sum of what each part asks for, lets each part fill its share in a fixed order, and marks
 * the OpenGL copy stale. When the context supports vertex buffer objects, init and draw upload
 * that data into two buffer objects and then drop the client-side buffers. Each lifecycle call is
 * forwarded to every non-null part in the same order, and draw runs the parts between the lighting
 * delegate's willDraw and didDraw. Topographic texture settings go only to parts that implement
 * TopoRenderer.
 */
package heed.plot3d;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.GLBuffers;

import heed.Logger;
import heed.plot3d.util.OpenGLInfo;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

/**
 * The Renderer fills shared vertex and element buffers from its part
 * renderers and then draws the component parts of a Model in a fixed order.
 *
 */
public class DefaultRenderer implements Renderer, TopoRenderer {
  
  private static final boolean WANT_VERTEX_BUFFER_OBJECTS = true;
  private static final boolean WANT_DEBUG_BOX    = false;
  private static final boolean WANT_DEBUG_PLANES = false;
  
  private static final int VBO_COUNT = 2;
  private static final int VBO_VERTICES = 0, VBO_ELEMENTS = 1;
  /**
   * Two OpenGL buffer names, indexed by VBO_VERTICES and VBO_ELEMENTS; a zero at VBO_VERTICES
   * means no names are held, and the next upload generates them.
   */
  private final int[] vertexBufferObjectIDs = new int[VBO_COUNT];
  
  /**
   * Every lifecycle method reads these fresh and skips a null part, so any slot may be left empty
   * and a replaced part takes effect on the next call.
   */
  private volatile PartRenderer _surfacePartRenderer, _gridPartRenderer, _adornmentPartRenderer, _billboardPartRenderer, _legendPartRenderer;
  private volatile LightingDelegate _lightingDelegate;
  /**
   * Filled by setup; with buffer objects in use it is set to null once uploaded, so it holds data
   * only between setup and the upload.
   */
  private volatile FloatBuffer _vertexBuffer;
  private volatile IntBuffer _elementBuffer;  // for DrawElements
  /**
   * Cleared by setup and set by a successful upload, so a new setup leads to exactly one upload on
   * the next init or draw.
   */
  private volatile boolean _vertexBufferObjectsValid;
  
  /**
   * Decided anew on every init from the compile-time switch and the context's reported support.
   */
  private boolean _useVertexBufferObjects;
  
  /**
   * Direct buffers for a unit cube, built once in the constructor.
   */
  private final FloatBuffer _cubeColors;
  private final FloatBuffer _cubeVerts;
  private final ByteBuffer _cubeEdges;

  
  private void invalidateVertexBufferObjects() {
    Logger.entering();
    _vertexBufferObjectsValid = false;
    Logger.exiting();
  }

  /**
   * Uploads the buffers that setup filled into the two buffer objects when they are stale, and
   * does nothing otherwise; setup must have run first, since the upload reads both buffers.
   */
  private void validateVertexBufferObjects(final GL2 gl2) {
    Logger.entering();
    if (! _vertexBufferObjectsValid) {
      Logger.fine("WILL glBufferData");
      
      // Names are asked for only when none are held; a later upload after setup() replaces the
      // data of the same buffer objects.
      if (vertexBufferObjectIDs[VBO_VERTICES] == 0) {
        gl2.glGenBuffers(VBO_COUNT, vertexBufferObjectIDs, 0);
      }
      gl2.glBindBuffer(GL2.GL_ARRAY_BUFFER, vertexBufferObjectIDs[VBO_VERTICES]);
      // The byte size is the flipped limit times four, for example 360 floats written give 1440
      // bytes.
      gl2.glBufferData(GL2.GL_ARRAY_BUFFER, _vertexBuffer.limit()*GLBuffers.SIZEOF_FLOAT, _vertexBuffer, GL2.GL_STATIC_DRAW);
      gl2.glBindBuffer(GL2.GL_ARRAY_BUFFER, 0);
      
      gl2.glBindBuffer(GL2.GL_ELEMENT_ARRAY_BUFFER, vertexBufferObjectIDs[VBO_ELEMENTS]);
      gl2.glBufferData(GL2.GL_ELEMENT_ARRAY_BUFFER, _elementBuffer.limit()*GLBuffers.SIZEOF_INT, _elementBuffer, GL2.GL_STATIC_DRAW);
      gl2.glBindBuffer(GL2.GL_ELEMENT_ARRAY_BUFFER, 0);
      
      Logger.fine("DID glBufferData");
      
      // the data now lives in the buffer objects; drop the client-side copies
      _vertexBuffer = null;
      _elementBuffer = null;
      
      _vertexBufferObjectsValid = true;
    }
    Logger.exiting();
  }

  public final void setLightingDelegate(final LightingDelegate lightingDelegate) {
    _lightingDelegate = lightingDelegate;
  }

  public LightingDelegate lightingDelegate() {
    return _lightingDelegate;
  }

  public void setSurfacePartRenderer(final PartRenderer surfacePartRenderer) {
    _surfacePartRenderer = surfacePartRenderer;
  }

  public PartRenderer surfacePartRenderer() {
    return _surfacePartRenderer;
  }
  
  public void setGridPartRenderer(final PartRenderer gridPartRenderer) {
    _gridPartRenderer = gridPartRenderer;
  }
  
  public PartRenderer gridPartRenderer() {
    return _gridPartRenderer;
  }
  
  public void setAdornmentPartRenderer(final PartRenderer adornmentPartRenderer) {
    _adornmentPartRenderer = adornmentPartRenderer;
  }

  public PartRenderer adornmentPartRenderer() {
    return _adornmentPartRenderer;
  }
  
  public void setBillboardPartRenderer(final PartRenderer billboardPartRenderer) {
    _billboardPartRenderer = billboardPartRenderer;
  }
  
  public PartRenderer billboardPartRenderer() {
    return _billboardPartRenderer;
  }
  
  public void setLegendPartRenderer(final PartRenderer legendPartRenderer) {
    _legendPartRenderer = legendPartRenderer;
  }
  
  public PartRenderer legendPartRenderer() {
    return _legendPartRenderer;
  }
  
  /**
   * Sums the float counts that the non-null parts ask for; for example, a surface needing 300 and
   * a grid needing 60, with no other parts, give 360.
   */
  protected int vertexBufferSize(final Model model) {
    int rc = 0;
    if (_surfacePartRenderer != null) {
      rc += _surfacePartRenderer.vertexBufferSize(model);
    }
    if (_gridPartRenderer != null) {
      rc += _gridPartRenderer.vertexBufferSize(model);
    }
    if (_adornmentPartRenderer != null) {
      rc += _adornmentPartRenderer.vertexBufferSize(model);
    }
    if (_billboardPartRenderer != null) {
      rc += _billboardPartRenderer.vertexBufferSize(model);
    }
    if (_legendPartRenderer != null) {
      rc += _legendPartRenderer.vertexBufferSize(model);
    }
    return rc;
  }
  
  /**
   * Same sum as vertexBufferSize, counted in int indices for the element buffer.
   */
  protected int elementBufferSize(final Model model) {
    int rc = 0;
    if (_surfacePartRenderer != null) {
      rc += _surfacePartRenderer.elementBufferSize(model);
    }
    if (_gridPartRenderer != null) {
      rc += _gridPartRenderer.elementBufferSize(model);
    }
    if (_adornmentPartRenderer != null) {
      rc += _adornmentPartRenderer.elementBufferSize(model);
    }
    if (_billboardPartRenderer != null) {
      rc += _billboardPartRenderer.elementBufferSize(model);
    }
    if (_legendPartRenderer != null) {
      rc += _legendPartRenderer.elementBufferSize(model);
    }
    return rc;
  }
  
  /**
   * The argument is an element count, not bytes; a direct buffer is what the OpenGL calls read
   * from.
   */
  protected FloatBuffer createVertexBuffer(final Model model) {
    return GLBuffers.newDirectFloatBuffer(vertexBufferSize(model));
  }
  
  protected IntBuffer createElementBuffer(final Model model) {
    return GLBuffers.newDirectIntBuffer(elementBufferSize(model));
  }
  
  @Override
  public void setup(final Model model, final float minValue, final float maxValue,
      final float referenceValue, final float width, final float depth, final float height) {
    // Both buffers are sized for all parts before any part writes, so every part appends into one
    // shared pair.
    _vertexBuffer = createVertexBuffer(model);
    _elementBuffer = createElementBuffer(model);
    // The order matters: each part writes at the buffers' current positions, so the surface data
    // comes first and the legend data last.
    if (_surfacePartRenderer != null) {
      _surfacePartRenderer.setup(model, minValue, maxValue, referenceValue, width, depth, height, _vertexBuffer, _elementBuffer);
    }
    if (_gridPartRenderer != null) {
      _gridPartRenderer.setup(model, minValue, maxValue, referenceValue, width, depth, height, _vertexBuffer, _elementBuffer);
    }
    if (_adornmentPartRenderer != null) {
      _adornmentPartRenderer.setup(model, minValue, maxValue, referenceValue, width, depth, height, _vertexBuffer, _elementBuffer);
    }
    if (_billboardPartRenderer != null) {
      _billboardPartRenderer.setup(model, minValue, maxValue, referenceValue, width, depth, height, _vertexBuffer, _elementBuffer);
    }
    if (_legendPartRenderer != null) {
      _legendPartRenderer.setup(model, minValue, maxValue, referenceValue, width, depth, height, _vertexBuffer, _elementBuffer);
    }
    
    // flip turns the write position into the limit and rewinds to zero, so the upload sends
    // exactly what the parts wrote.
    _vertexBuffer.flip();
    _elementBuffer.flip();
    // Marks the buffer objects stale so the next init or draw uploads the new data.
    invalidateVertexBufferObjects();
  }


  @Override
  public void init(final GL2 gl, final OpenGLInfo info, final boolean forNewContext) {
    // Sets smooth shading, then lets the lighting delegate set up its lights under an identity
    // modelview; the matrix and lighting-attribute push and pop restore the caller's state
    // afterwards.
    Logger.entering();
    gl.glShadeModel(GL2.GL_SMOOTH);
    
    gl.glPushAttrib(GL2.GL_LIGHTING_BIT);
    gl.glMatrixMode(GL2.GL_MODELVIEW);
    gl.glPushMatrix();
    gl.glLoadIdentity();
    _lightingDelegate.init(gl, info, forNewContext);
    gl.glPopMatrix();
    gl.glPopAttrib();
    
    // Buffer names of an earlier context mean nothing in a new one.
    if (forNewContext) {
      Arrays.fill(vertexBufferObjectIDs, 0);
    }
    // Buffer objects are used only when the switch is on and the context reports support;
    // otherwise the parts draw from the client-side buffers.
    _useVertexBufferObjects = WANT_VERTEX_BUFFER_OBJECTS && info.isHaveVertexBufferObject();
    Logger.fine("useVertexBufferObjects: {0}", _useVertexBufferObjects);
    if (_useVertexBufferObjects) {
      validateVertexBufferObjects(gl);
    }
    
    if (_surfacePartRenderer != null) {
      _surfacePartRenderer.init(gl, info, forNewContext);
    }
    if (_gridPartRenderer != null) {
      _gridPartRenderer.init(gl, info, forNewContext);
    }
    if (_adornmentPartRenderer != null) {
      _adornmentPartRenderer.init(gl, info, forNewContext);
    }
    if (_billboardPartRenderer != null) {
      _billboardPartRenderer.init(gl, info, forNewContext);
    }
    if (_legendPartRenderer != null) {
      _legendPartRenderer.init(gl, info, forNewContext);
    }
    Logger.exiting();
  }
  
  @Override
  public void deinit(final GL2 gl) {
    Logger.entering();
    // After the delete the names are zeroed, so a later upload generates fresh ones instead of
    // binding deleted names.
    _lightingDelegate.deinit(gl);
    // The buffer objects are released; zero names make the next upload ask for new ones.
    gl.glDeleteBuffers(VBO_COUNT, vertexBufferObjectIDs, 0);
    Arrays.fill(vertexBufferObjectIDs, 0);
    if (_surfacePartRenderer != null) {
      _surfacePartRenderer.deinit(gl);
    }
    if (_gridPartRenderer != null) {
      _gridPartRenderer.deinit(gl);
    }
    if (_adornmentPartRenderer != null) {
      _adornmentPartRenderer.deinit(gl);
    }
    if (_billboardPartRenderer != null) {
      _billboardPartRenderer.deinit(gl);
    }
    if (_legendPartRenderer != null) {
      _legendPartRenderer.deinit(gl);
    }
    Logger.exiting();
  }

  
  @Override
  public void draw(final GL2 gl, final MatrixSet matrices) {
    Logger.entering();
    // Each check carries a tag naming the step just finished, so a logged error can be traced to
    // the part that raised it.
    OpenGLInfo.checkGLErrors(gl, "ENTERING");
    
    if (_useVertexBufferObjects) {
      // upload if needed, then bind the vertex / element buffers
      validateVertexBufferObjects(gl);
      // Both buffers stay bound while all parts draw, so each part can address its own share of
      // the shared data.
      gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, vertexBufferObjectIDs[VBO_VERTICES]);
      gl.glBindBuffer(GL2.GL_ELEMENT_ARRAY_BUFFER, vertexBufferObjectIDs[VBO_ELEMENTS]);
    }
    
    // The parts draw between the lighting delegate's willDraw and didDraw, so its lighting applies
    // to them and is undone afterwards. The modelview holds the view matrix here, so willDraw places
    // the lights in model coordinates.
    _lightingDelegate.willDraw(gl);
    OpenGLInfo.checkGLErrors(gl, "WILL surfacePartRenderer.draw");
    if (_surfacePartRenderer != null) {
      // After an upload both buffer fields are null and parts receive null with the buffer objects
      // bound; without buffer objects they receive the filled client-side buffers.
      _surfacePartRenderer.draw(gl, matrices, _vertexBuffer, _elementBuffer);
    }
    OpenGLInfo.checkGLErrors(gl, "DID surfacePartRenderer.draw");
    
    if (_gridPartRenderer != null) {
      _gridPartRenderer.draw(gl, matrices, _vertexBuffer, _elementBuffer);
    }
    OpenGLInfo.checkGLErrors(gl, "DID gridPartRenderer.draw");

    if (_adornmentPartRenderer != null) {
      _adornmentPartRenderer.draw(gl, matrices, _vertexBuffer, _elementBuffer);
    }
    OpenGLInfo.checkGLErrors(gl, "DID adornmentPartRenderer.draw");

    if (_billboardPartRenderer != null) {
      _billboardPartRenderer.draw(gl, matrices, _vertexBuffer, _elementBuffer);
    }
    
    OpenGLInfo.checkGLErrors(gl, "DID billboardPartRenderer.draw");

    if (_legendPartRenderer != null) {
      _legendPartRenderer.draw(gl, matrices, _vertexBuffer, _elementBuffer);
    }
    
    _lightingDelegate.didDraw(gl);
    OpenGLInfo.checkGLErrors(gl, "DID legendPartRenderer.draw");

    OpenGLInfo.checkGLErrors(gl, "DID glBindBuffer 0");
    OpenGLInfo.checkGLErrors(gl, "EXITING");
    Logger.exiting();
  }
  
  @Override
  public void reshape(final int width, final int height) {
    if (_surfacePartRenderer != null) {
      _surfacePartRenderer.reshape(width, height);
    }
    if (_gridPartRenderer != null) {
      _gridPartRenderer.reshape(width, height);
    }
    if (_adornmentPartRenderer != null) {
      _adornmentPartRenderer.reshape(width, height);
    }
    if (_billboardPartRenderer != null) {
      _billboardPartRenderer.reshape(width, height);
    }
    if (_legendPartRenderer != null) {
      _legendPartRenderer.reshape(width, height);
    }
  }

  /**
   * Installs one default light at (1, 1, 4) with w of 0, which OpenGL treats as a directional
   * light, plus a two-sided, local-viewer light model with separate specular color and a mid-gray
   * ambient of 0.5.
   */
  public void configureLighting() {
    final DefaultLight defaultLight = new DefaultLight();
    final float[] lightPosition = {1.0f, 1.0f, 4.0f, 0.0f};
    defaultLight.setPosition(lightPosition);
    
    final DefaultLightingDelegate defaultLightingDelegate = new DefaultLightingDelegate(1, true);
    defaultLightingDelegate.setLightModelLocalViewer(true);
    defaultLightingDelegate.setLightModelSeparateSpecularColor(true);
    defaultLightingDelegate.setLightModelTwoSided(true);
    defaultLightingDelegate.setLightModelAmbient(new float[] {0.5f, 0.5f, 0.5f, 1.0f});
    defaultLightingDelegate.setLight(0, defaultLight);
    setLightingDelegate(defaultLightingDelegate);
  }

  @Override
  public void setTopoTextureDelegateAndSource(final TopoTextureDelegate topoTextureDelegate, final TopoTextureSource topoTextureSource) {
    final PartRenderer surfacePartRenderer = surfacePartRenderer();
    final PartRenderer adornmentPartRenderer = adornmentPartRenderer(); 
    final PartRenderer billboardPartRenderer = billboardPartRenderer();
    final PartRenderer legendPartRenderer = legendPartRenderer();
    
    if (surfacePartRenderer instanceof TopoRenderer) {
      ((TopoRenderer)surfacePartRenderer).setTopoTextureDelegateAndSource(topoTextureDelegate, topoTextureSource);
    }
    if (adornmentPartRenderer instanceof TopoRenderer) {
      ((TopoRenderer)adornmentPartRenderer).setTopoTextureDelegateAndSource(topoTextureDelegate, topoTextureSource);
    }
    if (billboardPartRenderer instanceof TopoRenderer) {
      ((TopoRenderer)billboardPartRenderer).setTopoTextureDelegateAndSource(topoTextureDelegate, topoTextureSource);
    }
    if (legendPartRenderer instanceof TopoRenderer) {
      ((TopoRenderer)legendPartRenderer).setTopoTextureDelegateAndSource(topoTextureDelegate, topoTextureSource);
    }
  }
  
  public void setTopoTextureDelegate(final DefaultTopoTextureDelegate topoTextureDelegate) {
    // The same object is passed as both the delegate and the texture source.
    setTopoTextureDelegateAndSource(topoTextureDelegate, topoTextureDelegate);
  }

  public void setTopoTextureSource(final TopoTextureSource topoTextureSource) {
    // Wraps the source in a default delegate, so callers need only supply the source.
    setTopoTextureDelegateAndSource(new DefaultTopoTextureDelegate(topoTextureSource), topoTextureSource);
  }

  public void setTopoColors(final Color[] topoColors, final int textureWidth) {
    // Builds a texture source from the color list and texture width, then wraps it as in
    // setTopoTextureSource.
    setTopoTextureSource(new DefaultTopoTextureSource(topoColors, textureWidth));
  }

  public void setTopoColors(final Color[] topoColors) {
    setTopoTextureSource(new DefaultTopoTextureSource(topoColors));
  }

  /**
   * Stores the parts as given, null allowed for any slot, installs the default lighting, and fills
   * the cube buffers.
   */
  public DefaultRenderer(final PartRenderer surfacePartRenderer, final PartRenderer gridPartRenderer, 
      final PartRenderer adornmentPartRenderer, final PartRenderer billboardPartRenderer, final PartRenderer legendPartRenderer) {
    _surfacePartRenderer = surfacePartRenderer;
    _gridPartRenderer = gridPartRenderer;
    _adornmentPartRenderer = adornmentPartRenderer;
    _billboardPartRenderer = billboardPartRenderer;
    _legendPartRenderer = legendPartRenderer;
    configureLighting();
    
    // The eight corners of the unit cube as x, y, z and a fourth value of 0.25; corner index i has
    // x = bit 0, y = bit 1, z = bit 2, so corner 5 is (1, 0, 1).
    final float[] verts = {
      0, 0, 0, 0.25f,
      1, 0, 0, 0.25f,
      0, 1, 0, 0.25f,
      1, 1, 0, 0.25f,
      0, 0, 1, 0.25f,
      1, 0, 1, 0.25f,
      0, 1, 1, 0.25f,
      1, 1, 1, 0.25f
    };
    
    // Six faces of four corner indices each; for example, 0, 2, 3, 1 is the face at z = 0, and 4,
    // 5, 7, 6 is the face at z = 1.
    final byte[] edges = {
      0, 2, 3, 1,
      0, 1, 5, 4,
      1, 3, 7, 5,
      3, 2, 6, 7,
      2, 0, 4, 6,
      4, 5, 7, 6
    };
    _cubeVerts = GLBuffers.newDirectFloatBuffer(6*4);
    _cubeColors = GLBuffers.newDirectFloatBuffer(verts.length);
    _cubeEdges = GLBuffers.newDirectByteBuffer(edges.length);
    
    // _cubeColors receives the 32 corner floats and _cubeEdges the 24 face indices; each flip
    // leaves position 0 and the limit at the count written.
    _cubeColors.put(verts);
    _cubeEdges.put(edges);
    _cubeColors.flip();
    _cubeEdges.flip();
  }

  public DefaultRenderer(final PartRenderer surfacePartRenderer, final PartRenderer gridPartRenderer, 
     final PartRenderer adornmentPartRenderer, final PartRenderer billboardPartRenderer) {
    // The legend slot is null, so every legend step is skipped.
    this(surfacePartRenderer, gridPartRenderer, adornmentPartRenderer, billboardPartRenderer, null);
  }
  
  @Override
  public String toString() {
    // After an upload the two buffers print as null, so their presence here shows whether data is
    // still waiting to be uploaded.
    return super.toString()+"[surfacePartRenderer="+_surfacePartRenderer+",gridPartRenderer="
        +_gridPartRenderer+",adornmentPartRenderer="+_adornmentPartRenderer+",billboardPartRenderer="+_billboardPartRenderer+",legendPartRenderer="+_legendPartRenderer
        +",lightingDelegate="+_lightingDelegate
        +",vertexBuffer="+_vertexBuffer+",elementBuffer="+_elementBuffer
        +",useVertexBufferObjects="+_useVertexBufferObjects+"]";
  }

}
