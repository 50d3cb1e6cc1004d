/*
 * Draws a legend as one textured quad in pixel space over the scene. setup lays out a LegendPanel
 * in a packed JFrame to learn its size and paints it upside down into an ARGB image. It keeps
 * those pixels and appends four vertices and four indices to the shared buffers, recording where
 * they went. init obtains a texture name and validateTexture uploads the pixels once, padding to
 * power-of-two sizes when the context lacks NPOT support. draw uses the viewport size from reshape
 * for an orthographic projection and scales texture coordinates to the filled part of the texture.
 * It restores all matrix and attribute state afterwards. setup must run before init and draw, and
 * reshape before draw.
 */
package heed.plot3d;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import heed.Logger;
import heed.plot3d.util.OpenGLInfo;
import heed.plot3d.util.TextureUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.swing.JFrame;

public class DefaultLegendPartRenderer extends AbstractLegendPartRenderer implements Constants
{
    private static final int ELEMENT_COUNT = 2;

    /**
     * Each vertex packs x, y, s, t as floats, so the stride is 4 * 4 = 16 bytes. s,t start 8
     * bytes, two floats, after the vertex start.
     */
    private static final int PACKED_VERTEX_LENGTH = 4; // x, y, u, v
    private static final int TEX_COORD_OFFSET = 8; // u = 2, v = 3
    private static final int PACKED_VERTEX_STRIDE = PACKED_VERTEX_LENGTH * Float.SIZE / Byte.SIZE;
    /**
     * Four vertices of four floats each, which is what vertexBufferSize reports so the caller
     * reserves room.
     */
    private static final int VERTEX_BUFFER_SIZE = 16;
    private static final int ELEMENT_BUFFER_SIZE = 4;

    private static final int TEXTURE_COUNT = 1;
    private static final int TEXTURE_INDEX = 0;
    private static final int MIN_FILTER = GL.GL_LINEAR;
    static final int TEXTURE_SCALE = 1;

    /**
     * A name of 0 means none is held. init generates one in that case.
     */
    private final int[] textureIDs = new int[TEXTURE_COUNT];

    private volatile TopoTextureSource topoTextureSource;
    private volatile String unitsName;

    /**
     * Byte offsets where setup wrote this renderer's data into the shared buffers. They serve
     * directly as offsets into bound buffer objects, or are divided back into element positions
     * for client arrays.
     */
    private volatile int vertexBufferOffset;
    private volatile int elementBufferOffset;

    private volatile Dimension size;

    /**
     * Pixel data captured by setup. It is uploaded by validateTexture whenever validTexture is
     * false.
     */
    private volatile Buffer buffer;
    private volatile boolean validTexture;

    /**
     * Both are 0 until reshape runs; projectionMatrix would then put infinite values on the
     * diagonal.
     */
    private int viewportWidth;
    private int viewportHeight;

    // Without non-power-of-two texture support the texture is padded to
    // power-of-two dimensions and the legend image occupies only part of it.
    private boolean  _npotTextureAvailable;
    /**
     * Allocated texture size, at least the legend size. draw divides by these to scale texture
     * coordinates.
     */
    private int textureWidth;
    private int textureHeight;

    // vertices
    // 3---2
    // |   |
    // 0---1

    private static final int IX = 0, IY = 1, IZ = 2, IW = 3;
    private static final int JX = 4, JY = 5, JZ = 6, JW = 7;
    private static final int KX = 8, KY = 9, KZ = 10, KW = 11;
    private static final int TX = 12, TY = 13, TZ = 14, TW = 15;

    /**
     * Each group of four entries is one column, as glLoadMatrixf reads them, so TX..TZ hold the
     * translation. x maps to 2x/w - 1: with width 800, x=0 gives -1 and x=800 gives 1. z maps to z
     * - 1, so the quad at z=0 lands on -1.
     */
    private static float[] projectionMatrix(int width, int height)
    {
        float[] matrix = new float[16];

        /*
         * Build an orthographic matrix.
         *
         * 2/w 0 0   -1
         * 0   2/h 0 -1
         * 0   0   1 -1
         * 0   0   0  1
         */

        matrix[IX] = 2f / width;
        matrix[IY] = 0f;
        matrix[IZ] = 0f;
        matrix[IW] = 0f;

        matrix[JX] = 0f;
        matrix[JY] = 2f / height;
        matrix[JZ] = 0f;
        matrix[JW] = 0f;

        matrix[KX] = 0f;
        matrix[KY] = 0f;
        matrix[KZ] = 1f;
        matrix[KW] = 0f;

        matrix[TX] = -1f;
        matrix[TY] = -1f;
        matrix[TZ] = -1f;
        matrix[TW] = 1f;

        return matrix;
    }

    /**
     * A null buffer means the data sits in a bound buffer object, so the byte offsets go straight
     * to GL. Otherwise the client buffer's position is set in floats for each pointer and then
     * restored, leaving the caller's position unchanged. Example: an offset of 64 bytes gives
     * position 16 for x,y and (64+8)/4 = 18 for s,t.
     */
    private static void prepareVertexBufferForDrawing(GL2 gl, FloatBuffer buffer, int vertexBufferOffset)
    {
        if (buffer == null)
        {
            gl.glVertexPointer(2, GL.GL_FLOAT, PACKED_VERTEX_STRIDE, vertexBufferOffset);
            gl.glTexCoordPointer(2, GL.GL_FLOAT, PACKED_VERTEX_STRIDE, vertexBufferOffset + TEX_COORD_OFFSET);
        }
        else
        {
            int pos = buffer.position();

            buffer.position(vertexBufferOffset / (Float.SIZE / Byte.SIZE));
            gl.glVertexPointer(2, GL.GL_FLOAT, PACKED_VERTEX_STRIDE, buffer);

            buffer.position((vertexBufferOffset + TEX_COORD_OFFSET) / (Float.SIZE / Byte.SIZE));
            gl.glTexCoordPointer(2, GL.GL_FLOAT, PACKED_VERTEX_STRIDE, buffer);

            buffer.position(pos);
        }
    }

    /**
     * Same scheme as the vertex pointers: a byte offset for a bound buffer object, or an int
     * position on the client buffer that is restored afterwards. An offset of 16 bytes gives
     * position 4.
     */
    private static void drawElements(GL2 gl, IntBuffer buffer, int elementBufferOffset, int elementCount)
    {
        if (buffer == null)
            gl.glDrawElements(GL2.GL_QUADS, elementCount, GL.GL_UNSIGNED_INT, elementBufferOffset);
        else
        {
            int pos = buffer.position();

            buffer.position(elementBufferOffset / (Integer.SIZE / Byte.SIZE));
            gl.glDrawElements(GL2.GL_QUADS, elementCount, GL.GL_UNSIGNED_INT, buffer);

            buffer.position(pos);
        }
    }

    /**
     * Needs size and buffer from setup and a texture name from init. The texture attribute push
     * means the previous binding is back in place afterwards.
     */
    protected void validateTexture(GL2 gl)
    {
        if (!validTexture)
        {
            OpenGLInfo.checkGLErrors(gl, "ENTER");

            gl.glPushAttrib(GL2.GL_TEXTURE_BIT);

            gl.glBindTexture(GL2.GL_TEXTURE_2D, textureIDs[TEXTURE_INDEX]);

            gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_S, GL2.GL_CLAMP_TO_EDGE);
            gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_T, GL2.GL_CLAMP_TO_EDGE);

            // The GL default minification filter uses mipmaps, which are never built here. Linear
            // filtering keeps the single level usable.
            gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MIN_FILTER, MIN_FILTER);

            textureWidth = size.width;
            textureHeight = size.height;

            // Without NPOT support the storage is padded and the image goes into its lower-left
            // corner. A 200x50 legend gets a 256x64 texture; only the non-power-of-two side is
            // rounded up.
            if (!_npotTextureAvailable && 
                (!TextureUtil.isPowerOfTwo(textureWidth) || !TextureUtil.isPowerOfTwo(textureHeight)))
            {
                if (!TextureUtil.isPowerOfTwo(textureWidth))
                    textureWidth = TextureUtil.roundUpToPowerOfTwo(textureWidth);

                if (!TextureUtil.isPowerOfTwo(textureHeight))
                    textureHeight = TextureUtil.roundUpToPowerOfTwo(textureHeight);

                // Null data only allocates storage; the sub-image call then fills the legend's
                // part.
                gl.glTexImage2D(GL2.GL_TEXTURE_2D, 0, GL.GL_RGBA, textureWidth, textureHeight, 0, GL2.GL_BGRA, GL.GL_UNSIGNED_BYTE, null);
                gl.glTexSubImage2D(GL2.GL_TEXTURE_2D, 0, 0, 0, size.width, size.height, GL2.GL_BGRA, GL.GL_UNSIGNED_BYTE, buffer);
            }
            else
                gl.glTexImage2D(GL2.GL_TEXTURE_2D, 0, GL.GL_RGBA, textureWidth, textureHeight, 0, GL2.GL_BGRA, GL.GL_UNSIGNED_BYTE, buffer);

            gl.glPopAttrib();

            OpenGLInfo.checkGLErrors(gl, "EXIT");

            // Set only after the upload, so a failed setup leaves the next validate to try again.
            validTexture = true;
        }
    }

    protected final void invalidateTexture()
    {
        validTexture = false;
    }

    public final void setUnitsName(String unitsName)
    {
        this.unitsName = unitsName;
    }

    public final String unitsName()
    {
        return unitsName;
    }

    @Override
    public final void setTopoTextureDelegateAndSource(TopoTextureDelegate delegate, TopoTextureSource topoTextureSource)
    {
        // The delegate is ignored.
        this.topoTextureSource = topoTextureSource;
    }

    /**
     * Both sizes are fixed at one quad regardless of the model.
     */
    @Override
    public int vertexBufferSize(Model model)
    {
        return VERTEX_BUFFER_SIZE;
    }

    @Override
    public int elementBufferSize(Model model)
    {
        return ELEMENT_BUFFER_SIZE;
    }

    @Override
    public void setup(Model model, float minValue, float maxValue, float referenceValue, float width, float depth, float height, FloatBuffer vertexBuffer, IntBuffer elementBuffer)
    {
        Logger.entering("minValue: {0}, maxValue: {1}", minValue, maxValue);

        LegendPanel panel = new LegendPanel(minValue, maxValue, topoTextureSource, unitsName);

        JFrame frame = new JFrame();
        frame.getContentPane().add(panel);
        frame.pack();

        // pack() applied the panel's preferred layout, so this size is the legend's pixel size and
        // the quad's size.
        size = panel.getSize();

        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();

        // Flipping vertically puts the panel's bottom row first in the image. That matches GL
        // textures, where t=0 is the first row uploaded.
        AffineTransform af = new AffineTransform();
        af.translate(0, size.height);
        af.scale(1, -1); 

        g2.transform(af);
        panel.paintChildrenOffScreen(g2);
        g2.dispose();
        // The frame was only needed for the layout; its native resources are released.
        frame.dispose();
        
        // The cast holds because the image was created as TYPE_INT_ARGB. Each int is one pixel,
        // uploaded later as BGRA bytes.
        buffer = IntBuffer.wrap(((DataBufferInt) image.getData().getDataBuffer()).getData());

        // Positions are read before the puts below and converted to bytes: a vertex position of 32
        // floats becomes 128 bytes.
        vertexBufferOffset = vertexBuffer.position() * Float.SIZE / Byte.SIZE;
        elementBufferOffset = elementBuffer.position() * Integer.SIZE / Byte.SIZE;

        // Positions are in pixels, matching the projection. s and t span 0..1, and draw's texture
        // matrix shrinks them to the filled part of a padded texture.
        float[] vertexData = new float[] {
                //    x,    y,   s,   t
                0.0f, 0.0f, 0.0f, 0.0f,
                size.width, 0.0f, 1.0f, 0.0f,
                size.width, size.height, 1.0f, 1.0f,
                0.0f, size.height, 0.0f, 1.0f
        };

        int[] elementData = new int[] { 0, 1, 2, 3 };

        // The puts advance both buffers, so the next renderer appends after this quad.
        vertexBuffer.put(vertexData);
        elementBuffer.put(elementData);

        // Forces the new image to be uploaded on the next validate, even if a texture already
        // exists.
        invalidateTexture();

        Logger.exiting();
    }

    @Override
    public void init(GL2 gl, OpenGLInfo info, boolean forNewContext)
    {
        Logger.entering();

        // Must be read before validateTexture below, which decides on padding from it.
        _npotTextureAvailable = info.isNPOTTextureAvailable();

        // New texture names are generated only when the context is recreated or none are held.
        // Otherwise the existing names are reused. New names hold no image, so it is uploaded again.
        if (forNewContext || textureIDs[TEXTURE_INDEX] == 0)
        {
            // Create texture
            gl.glGenTextures(TEXTURE_COUNT, textureIDs, 0);
            invalidateTexture();
        }

        // Uploads immediately, which is why setup has to run before init.
        validateTexture(gl);

        Logger.exiting();
    }

    @Override
    public void deinit(GL2 gl)
    {
        Logger.entering();

        // Zeroing the names makes a later init generate fresh ones even when forNewContext is
        // false.
        gl.glDeleteTextures(TEXTURE_COUNT, textureIDs, 0);
        for (int i = 0; i < TEXTURE_COUNT; ++i)
            textureIDs[TEXTURE_INDEX + i] = 0;

        Logger.exiting();
    }

    @Override
    public void reshape(int w, int h)
    {
        Logger.entering("width: {0}, height: {1}", w, h);

        super.reshape(w, h);
        // Stored for draw, which builds its projection from these.
        this.viewportWidth = w;
        this.viewportHeight = h;

        Logger.exiting();
    }

    @Override
    public void paint(Graphics g, Model model, float minValue, float maxValue, Rectangle bounds)
    {
        // nothing to do
    }

    @Override
    public void draw(GL2 gl, MatrixSet matrixSet, FloatBuffer vertexBuffer, IntBuffer elementBuffer)
    {
        Logger.entering();

        OpenGLInfo.checkGLErrors(gl, "ENTRY");

        validateTexture(gl);

        // The projection, modelview and texture stacks are each pushed here and popped at the end,
        // so the surrounding scene's matrices survive. The identity modelview puts the quad in
        // pure pixel coordinates.
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glPushMatrix();

        // set up orthographic projection
        gl.glLoadMatrixf(projectionMatrix(viewportWidth, viewportHeight), 0);

        gl.glMatrixMode(GL2.GL_MODELVIEW);
       
        gl.glPushMatrix();
        gl.glLoadIdentity();

        gl.glMatrixMode(GL2.GL_TEXTURE);

        gl.glPushMatrix();
        // For a 200x50 legend in a 256x64 texture both factors are 0.78125, so s=1 samples the
        // legend's right edge, not the padding. With NPOT support the factors are 1.
        gl.glScalef((float) size.width/textureWidth, (float) size.height/textureHeight, 1);

        gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);

        // The push covers blending, lighting and texture enables and the binding, all of which
        // change below and are restored by the matching pop.
        gl.glPushAttrib(GL.GL_COLOR_BUFFER_BIT | GL2.GL_LIGHTING_BIT | GL2.GL_TEXTURE_BIT);

        // Enable alpha blending
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

        gl.glDisable(GL2.GL_LIGHTING);
        gl.glBindTexture(GL2.GL_TEXTURE_2D, textureIDs[TEXTURE_INDEX]);

        gl.glEnable(GL2.GL_TEXTURE_2D);
        
        prepareVertexBufferForDrawing(gl, vertexBuffer, vertexBufferOffset);

        drawElements(gl, elementBuffer, elementBufferOffset, ELEMENT_BUFFER_SIZE);

        gl.glDisable(GL2.GL_TEXTURE_2D);

        gl.glPopAttrib();

        // Client array state is not covered by glPushAttrib, so it is switched off explicitly.
        gl.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);

        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glPopMatrix();

        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glPopMatrix();

        gl.glMatrixMode(GL2.GL_TEXTURE);
        gl.glPopMatrix();

        OpenGLInfo.checkGLErrors(gl, "EXIT");

        Logger.exiting();
    }

    public DefaultLegendPartRenderer(TopoTextureSource source)
    {        
        this.topoTextureSource = source;
    }

    public DefaultLegendPartRenderer(Color[] colors)
    {
        this(new DefaultTopoTextureSource(colors));
    }
}
