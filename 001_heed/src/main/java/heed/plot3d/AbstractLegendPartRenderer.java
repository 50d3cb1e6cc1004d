/*
 * Base class for legend renderers that leaves buffer sizing, setup, GL init and deinit, and the
 * bounded paint to subclasses. The other hooks get do-nothing defaults, so a subclass overrides
 * only the outputs it produces.
 */
package heed.plot3d;

import com.jogamp.opengl.GL2;

import heed.plot3d.util.OpenGLInfo;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public abstract class AbstractLegendPartRenderer implements PartRenderer, LegendPartRenderer,
    TopoRenderer {

  @Override
  public abstract int elementBufferSize(Model model);

  @Override
  public abstract void setup(
      Model model,
      float minValue,
      float maxValue,
      float referenceValue,
      float width,
      float depth,
      float height,
      FloatBuffer vertexBuffer,
      IntBuffer elementBuffer);

  @Override
  public abstract int vertexBufferSize(Model model);

  @Override
  public void reshape(int width, int height) {
    // By default, do nothing.
  }

  @Override
  public abstract void init(GL2 gl, OpenGLInfo openGLInfo, boolean forNewContext);

  @Override
  public abstract void deinit(GL2 gl);

  @Override
  public abstract void paint(
      Graphics graphics, Model model, float minValue, float maxValue, Rectangle bounds);

  // By default, do nothing.
  @Override
  public void paint(Graphics graphics, Model model, float minValue, float maxValue) {
  }

  // By default, do nothing and return null.
  @Override
  public BufferedImage legend(
      int width, int height, Model model, float minValue, float maxValue) {
    // Callers of legend must handle a null image unless the subclass overrides this method.
    return null;
  }

  /**
   * With this default the legend adds nothing to the GL scene; its output has to come through the
   * Graphics paint methods.
   */
  @Override
  public void draw(
      GL2 gl,
      MatrixSet matrixSet,
      FloatBuffer vertexData,
      IntBuffer vertexIndex) { // By default, do nothing.
  }
}
