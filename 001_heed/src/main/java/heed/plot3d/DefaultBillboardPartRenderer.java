/*
 * Draws the text labels of a model (row names, column names and the minimum, maximum and reference
 * values) as textured quads that all sample one shared texture atlas. setup needs no GL context:
 * it formats and colors the value strings, measures every label, lays the labels out in three
 * side-by-side columns of the atlas, writes one quad per label into the caller's vertex and
 * element buffers, paints the text into an image and marks the texture invalid. init creates the
 * texture ID and records whether non-power-of-two sizes may be used, and both init and draw upload
 * any pending image through validateTexture. draw sorts the labels farthest first each frame and
 * draws each quad at its anchor point under the billboard matrix, with blending on and lighting
 * off; deinit deletes the texture and clears its ID.
 */
package heed.plot3d;

import com.jogamp.opengl.GL2;
import static com.jogamp.opengl.GL2.*;

import heed.Logger;
import heed.plot3d.util.OpenGLInfo;
import heed.plot3d.util.TextureInfo;
import heed.plot3d.util.TextureLevelInfo;
import heed.plot3d.util.TextureUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JOptionPane;

/**
 * <code>DefaultBillboardPartRenderer</code> provides a basic implementation
 * of <code>PartRenderer</code> and its helper interfaces. Major human readable
 * values reference the model are rendered as text into a texture with adjacent
 * quads being rendered facing the current view.
 */
public class DefaultBillboardPartRenderer implements Constants, PartRenderer, TopoRenderer, TextureConstants {

    private static final boolean WANT_TEXTURE_PROXY_TESTS = false;

    /**
     * Side of the throwaway image that setup creates only to obtain a FontRenderContext and a
     * default font for measuring labels; nothing is drawn into it.
     */
    private static final int PROXY_BUFFERED_IMAGE_SIZE = 64;

    /**
     * The normal, (0, 0, 1), is written once in createBillboards; buildBillboard rewrites only the
     * first four floats, so every vertex carries the same normal.
     */
    private static final int PACKED_VERTEX_LENGTH = 2 + 2 + 3; // vFloat2 + tFloat2 + nFloat3 --- 7
    /**
     * All three array pointers use this stride, so position, texture coordinate and normal are
     * read from one interleaved record per vertex.
     */
    private static final int PACKED_VERTEX_STRIDE = PACKED_VERTEX_LENGTH * Float.BYTES; // 7 * 4 = 28

    /**
     * One label is one quad: four vertices and four int indices, drawn with GL_QUADS.
     */
    private static final int BILLBOARD_VERTEX_COUNT = 4;
    private static final int BILLBOARD_ELEMENT_COUNT = 4;

    /**
     * Minimum, maximum and reference value labels; the buffer sizes reserve all three quads even
     * when setup hides the maximum or the reference label.
     */
    private static final int VALUE_BILLBOARD_COUNT = 3;

    /**
     * Float index of each field within a packed vertex, matching the byte offsets used in
     * prepareVertexBufferForDrawing.
     */
    private static final int PV_X_OFFSET = 0;
    private static final int PV_Y_OFFSET = 1;
    private static final int PV_S_OFFSET = 2;
    private static final int PV_T_OFFSET = 3;
    private static final int PV_I_OFFSET = 4;
    private static final int PV_J_OFFSET = 5;
    private static final int PV_K_OFFSET = 6;

    /**
     * Anchor fractions of the text bounds: 0 puts the quad edge at the anchor point, 0.5 centers
     * the quad on it, 1 puts the opposite edge there.
     */
    private static final float ANCHOR_ZERO = 0, ANCHOR_ONE_HALF = 0.5f, ANCHOR_ONE = 1;

    /**
     * The single atlas texture lives at index 0 of _textureIDs.
     */
    private static final int BILLBOARD_TEXTURE_INDEX = 0, BILLBOARD_TEXTURE_COUNT = 1;

    /**
     * Multiplies the point size of each font before measuring, so a 12-point font is measured and
     * drawn at 60 points.
     */
    private static final float DEFAULT_FONT_SCALE = 5.0f;
    /**
     * Converts atlas pixels to view-space units: a label rectangle 54 pixels wide becomes a quad
     * 0.054 units wide.
     */
    private static final float DEFAULT_TEXTURE_SCALE = 1.0f / 1000.0f;
    /**
     * Default z of row and column labels, placing them a little below the zero plane.
     */
    private static final float DEFAULT_ROW_COLUMN_BASELINE = -0.1f;

    private static final Color DEFAULT_MIN_VALUE_COLOR = null; // computed by TextureUtil.colorForValue()
    private static final Color DEFAULT_MAX_VALUE_COLOR = null; // computed by TextureUtil.colorForValue()
    private static final Color DEFAULT_REFERENCE_VALUE_COLOR = null; // computed by TextureUtil.colorForValue()

    /**
     * Margin on each side of a label's text; setup doubles it into the total that Pretexture and
     * texturesRequiredSize add to each size.
     */
    private static final int DEFAULT_TEXT_MARGIN = 8;
    /**
     * Gap between neighboring label rectangles in the atlas, both within a column and between
     * columns.
     */
    private static final int DEFAULT_TEXT_PADDING = DEFAULT_TEXT_MARGIN;

    /**
     * Because this is neither GL_NEAREST nor GL_LINEAR, validateTexture turns on mipmap generation
     * before uploading.
     */
    private static final int DEFAULT_MIN_FILTER = GL_LINEAR_MIPMAP_LINEAR;

    /**
     * One static format shared by every instance unless setValueFormat replaces it; grouping on
     * and exactly two fraction digits, so in an English locale 1234.5 prints as "1,234.50".
     */
    private static final NumberFormat DEFAULT_VALUE_FORMAT = createDefaultValueFormat();

    /**
     * <code>Pretexture</code> is a convenience class that holds the data for a
     * quad after the corresponding text has been placed into a
     * <code>BufferedImage</code>.
     */
    private static final class Pretexture {
        /**
         * Text drawn into the atlas and measured into _textBounds.
         */
        public final String _string;
        public final Font _font;
        public final Color _color;
        /**
         * _x, _y, _z give the label's anchor point in model space; the bounds-relative pair are
         * fractions of the text width and height and the view-space pair are fixed offsets, both
         * used by buildBillboards to shift the quad about that point.
         */
        public final float _x, _y, _z, _anchorXViewSpace, _anchorYViewSpace, _anchorXBoundsRelative,
                _anchorYBoundsRelative;
        /**
         * Bounds relative to the text's baseline origin, so their y is negative above the
         * baseline; drawPretextures uses that to place the baseline.
         */
        public final Rectangle2D _textBounds;
        /**
         * The field is final but the Rectangle is mutable; its location becomes the label's pixel
         * rectangle in the atlas, which buildBillboards turns into texture coordinates.
         */
        public final Rectangle _textureBounds;

        public Pretexture(final Font font, final Color color, final String string, final float x, final float y,
                final float z, final float anchorXBoundsRelative, final float anchorYBoundsRelative,
                final float anchorXViewSpace, final float anchorYViewSpace,
                final FontRenderContext fontRenderContext, final int textMargin) {
            assert null != fontRenderContext;
            assert 0 <= textMargin;
            _font = font;
            _color = color;
            _string = string;
            _x = x;
            _y = y;
            _z = z;
            _anchorXViewSpace = anchorXViewSpace;
            _anchorYViewSpace = anchorYViewSpace;
            _anchorXBoundsRelative = anchorXBoundsRelative;
            _anchorYBoundsRelative = anchorYBoundsRelative;
            // Measured with the caller's FontRenderContext, so label sizes depend on the context
            // setup takes from its proxy image.
            _textBounds = _font.getStringBounds(_string, fontRenderContext);
            // The size is fixed here and includes the margin on both sides, as texturesRequiredSize
            // counts it: textMargin is the total of both. layoutPretextures sets only the location.
            // Text bounds 37.2 x 11.6 with total margin 16 give 54 x 28.
            _textureBounds = new Rectangle((int) Math.ceil(_textBounds.getWidth()) + textMargin,
                    (int) Math.ceil(_textBounds.getHeight()) + textMargin);
        }
    }

    /**
     * <code>Billboard</code> is a convenience class that encapsulates a
     * position in viewSpace where a quad is drawn which holds an individual
     * texture.
     */
    private static class Billboard implements Comparable<Billboard> {
        /**
         * _distance is filled by preSort and serves only as the sort key; it is stale until
         * preSort runs for the current view.
         */
        public float _x, _y, _z, _distance;
        /**
         * Byte offset of this quad's four indices in the element buffer; it travels with the
         * Billboard, so re-sorting the list never breaks the link between a label and its quad.
         */
        public final int _elementOffset;

        public Billboard(final float x, final float y, final float z, final int elementOffset) {
            _x = x;
            _y = y;
            _z = z;
            _elementOffset = elementOffset;
        }

        /**
         * Transforms the anchor point by the column-major view matrix (M0, M4, M8, M12 form the
         * first row) and stores the squared length of the whole homogeneous result, w included, so
         * no square root is taken for ordering.
         */
        public void preSort(final float[] viewMatrix) {
            assert null != viewMatrix;
            assert viewMatrix.length == 16 : viewMatrix.length;
            final float x = _x * viewMatrix[GLMatrix.M0] + _y * viewMatrix[GLMatrix.M4] + _z * viewMatrix[GLMatrix.M8]
                    + viewMatrix[GLMatrix.M12];
            final float y = _x * viewMatrix[GLMatrix.M1] + _y * viewMatrix[GLMatrix.M5] + _z * viewMatrix[GLMatrix.M9]
                    + viewMatrix[GLMatrix.M13];
            final float z = _x * viewMatrix[GLMatrix.M2] + _y * viewMatrix[GLMatrix.M6] + _z * viewMatrix[GLMatrix.M10]
                    + viewMatrix[GLMatrix.M14];
            final float w = _x * viewMatrix[GLMatrix.M3] + _y * viewMatrix[GLMatrix.M7] + _z * viewMatrix[GLMatrix.M11]
                    + viewMatrix[GLMatrix.M15];
            _distance = x * x + y * y + z * z + w * w;
        }

        /**
         * The operands are swapped, giving descending order: distances 9 and 4 sort as 9 then 4,
         * so draw paints farther labels first and nearer ones blend over them.
         */
        public int compareTo(final Billboard other) {
            return Float.compare(other._distance, _distance);
        }
    }

    private static NumberFormat createDefaultValueFormat() {
        final NumberFormat valueFormat = NumberFormat.getNumberInstance();
        valueFormat.setGroupingUsed(true);
        valueFormat.setMinimumIntegerDigits(1);
        valueFormat.setMinimumFractionDigits(2);
        valueFormat.setMaximumFractionDigits(2);
        return valueFormat;
    }

    /**
     * Each pixel is stored as the bytes A, B, G, R; setup wraps exactly these bytes for upload
     * with GL_RGBA and GL_UNSIGNED_INT_8_8_8_8.
     */
    private static BufferedImage createBufferedImage(final int width, final int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
    }

    /**
     * getSize() is an int point size, so a 12-point font with scale 5 becomes a 60-point derived
     * font.
     */
    private static Font scaleFont(final Font font, final float fontScale) {
        return font.deriveFont(font.getSize() * fontScale);
    }

    /**
     * -0.0f compares equal to 0, so the literal positive zero is returned and the format prints
     * "0.00", not "-0.00"; only an exact zero is replaced.
     */
    private static float filterNegativeZeroValue(final float value) {
        return 0 == value ? 0 : value;
    }

    /**
     * Each non-null name gets a black label, packed in order into the array, horizontally centered
     * and hanging down from its point. Points are spaced evenly along the offsets by the name's
     * index: 5 names with rowOffset 0 and columnOffset 2 give deltaY 0.5 and y = 0, 0.5, 1, 1.5,
     * 2. A null name leaves its position empty but still advances i.
     */
    private static Pretexture[] createRowColumnPretextures(final Font font, final String[] majorNames,
            final float rowOffset, final float columnOffset, final float baseline,
            final FontRenderContext fontRenderContext, final int textMargin) {
        final Pretexture[] pretextures = new Pretexture[DefaultModel.majorGridLineCount(majorNames)];
        final int lineCountMinusOne = majorNames.length - 1;
        final float deltaX = rowOffset / lineCountMinusOne;
        final float deltaY = columnOffset / lineCountMinusOne;
        int index = 0;
        for (int i = 0; i < majorNames.length; ++i) {
            final String string = majorNames[i];
            if (null != string)
                pretextures[index++] = new Pretexture(font, Color.BLACK, string, i * deltaX, i * deltaY, baseline,
                        ANCHOR_ONE_HALF, ANCHOR_ZERO, ANCHOR_ZERO, ANCHOR_ZERO, fontRenderContext, textMargin);
        }
        return pretextures;
    }

    /**
     * The three arrays are parallel: slot i takes its color, string and view-space height from
     * index i. A null string leaves a null slot, which later steps skip. Each label is placed at x
     * 0, y rowOffset, z the value, right-anchored and vertically centered, shifted 0.05 further
     * left.
     */
    private static Pretexture[] createValuePretextures(final Font font, final Color[] minMaxValueColors,
            final String[] minMaxValueStrings, final float rowOffset, final float[] minMaxValues,
            final FontRenderContext fontRenderContext, final int textMargin) {
        final Pretexture[] pretextures = new Pretexture[minMaxValues.length];
        for (int i = 0; i < minMaxValues.length; ++i) {
            final float value = minMaxValues[i];
            if (null != minMaxValueStrings[i])
                pretextures[i] = new Pretexture(font, minMaxValueColors[i], minMaxValueStrings[i], 0, rowOffset, value,
                        ANCHOR_ONE, ANCHOR_ONE_HALF, .05f, ANCHOR_ZERO, fontRenderContext, textMargin);
        }
        return pretextures;
    }

    /**
     * The column is as wide as the widest text plus the total margin, and as tall as the summed
     * text heights plus margin and padding for every array slot, null or not, minus one padding.
     * Two texts of height 11.6 (ceiling 12 each) with margin 16 and padding 8 give 24 + 2 * 24 - 8
     * = 64.
     */
    private static Dimension texturesRequiredSize(final Pretexture[] pretextures, final int textMargin,
            final int textPadding) {
        int textureWidth = 0;
        int textureHeight = 0;
        for (final Pretexture pretexture : pretextures)
            if (null != pretexture) {
                final int stringWidth = (int) Math.ceil(pretexture._textBounds.getWidth());
                if (textureWidth < stringWidth)
                    textureWidth = stringWidth;
                textureHeight += (int) Math.ceil(pretexture._textBounds.getHeight());
            }
        textureWidth += textMargin;
        textureHeight += pretextures.length * (textMargin + textPadding) - textPadding;
        return new Dimension(textureWidth, textureHeight);
    }

    /**
     * Stacks the non-null labels top-down in one atlas column that starts at (textX + textMargin,
     * textY + textMargin), advancing y by each rectangle's height plus the padding; null slots
     * take no space here.
     */
    private static void layoutPretextures(final Pretexture[] pretextures, final int textX, final int textY,
            final int textMargin, int textMarginTotal, final int textPadding) {
        final Rectangle[] textureBounds = new Rectangle[pretextures.length];
        int xOffset = textX + textMargin;
        int yOffset = textY + textMargin;
        int index = 0;
        for (final Pretexture pretexture : pretextures)
            if (null != pretexture) {
                pretexture._textureBounds.setLocation(xOffset, yOffset);
                yOffset += pretexture._textureBounds.height + textPadding;
            }
    }

    /**
     * drawString takes the baseline, so subtracting the floored bounds origin moves the text's
     * top-left textMargin inside its rectangle: rectangle y 8, margin 8 and bounds y -9.3 give a
     * baseline at 8 + 8 + 10 = 26.
     */
    private static void drawPretextures(final Graphics graphics, final Pretexture[] pretextures, final int textMargin) {
        for (final Pretexture pretexture : pretextures)
            if (null != pretexture) {
                graphics.setFont(pretexture._font);
                graphics.setColor(pretexture._color);
                final int drawX = pretexture._textureBounds.x + textMargin
                        - (int) Math.floor(pretexture._textBounds.getX());
                final int drawY = pretexture._textureBounds.y + textMargin
                        - (int) Math.floor(pretexture._textBounds.getY());
                graphics.drawString(pretexture._string, drawX, drawY);
            }
    }

    /**
     * Writes the quad counterclockwise from the lower left. The bottom vertices take maxTY and the
     * top ones minTY because image row 0, the top of the text, is uploaded as t = 0. Index values
     * run from firstIndex, the count of vertices this part wrote before, and the return value is
     * the next free index.
     */
    private static int buildBillboard(final float minWVX, final float maxWVX, final float minWVY, final float maxWVY,
            final float minTX, final float maxTX, final float minTY, final float maxTY, final FloatBuffer vertexBuffer,
            final IntBuffer elementBuffer, final float[] packedVertex, final int firstIndex) {
        int index = firstIndex;
        packedVertex[0] = minWVX;
        packedVertex[1] = minWVY;
        packedVertex[2] = minTX;
        packedVertex[3] = maxTY;
        vertexBuffer.put(packedVertex);
        elementBuffer.put(index++);
        packedVertex[0] = maxWVX;
        packedVertex[2] = maxTX;
        vertexBuffer.put(packedVertex);
        elementBuffer.put(index++);
        packedVertex[1] = maxWVY;
        packedVertex[3] = minTY;
        vertexBuffer.put(packedVertex);
        elementBuffer.put(index++);
        packedVertex[0] = minWVX;
        packedVertex[2] = minTX;
        vertexBuffer.put(packedVertex);
        elementBuffer.put(index++);
        return index;
    }

    /**
     * For each non-null label the quad is built around the origin in view units and the anchor
     * point is kept in the Billboard. index counts index entries already written, and times 4 it
     * is their size in bytes since each is a 4-byte int, so the third quad starts at elementOffset
     * + 32. Texture coordinates are pixel edges divided by the atlas size: x 8 and width 54 in a
     * 256-wide atlas give s from 0.03125 to 0.2422.
     */
    private static int buildBillboards(final ArrayList<Billboard> billboards, final Pretexture[] pretextures,
            final int textureWidth, final int textureHeight, float textureScale, final FloatBuffer vertexBuffer,
            final IntBuffer elementBuffer, final int elementOffset, final int firstIndex, final float[] packedVertex) {
        int index = firstIndex;
        for (final Pretexture pretexture : pretextures)
            if (null != pretexture) {
                billboards.add(new Billboard(pretexture._x, pretexture._y, pretexture._z,
                        elementOffset + index * BILLBOARD_ELEMENT_COUNT));
                final float adjustBoundsX = pretexture._anchorXBoundsRelative * (float) pretexture._textBounds.getWidth()
                        * textureScale;
                final float adjustBoundsY = pretexture._anchorYBoundsRelative
                        * (float) pretexture._textBounds.getHeight() * textureScale;
                final float adjustViewSpaceX = pretexture._anchorXViewSpace;
                final float adjustViewSpaceY = pretexture._anchorYViewSpace;
                final float minWVX = -adjustBoundsX - adjustViewSpaceX;
                final float maxWVX = minWVX + pretexture._textureBounds.width * textureScale;
                final float maxWVY = adjustBoundsY + adjustViewSpaceY;
                final float minWVY = maxWVY - pretexture._textureBounds.height * textureScale;
                final float minTX = (float) pretexture._textureBounds.x / textureWidth;
                final float maxTX = (float) (pretexture._textureBounds.x + pretexture._textureBounds.width)
                        / textureWidth;
                final float minTY = (float) pretexture._textureBounds.y / textureHeight;
                final float maxTY = (float) (pretexture._textureBounds.y + pretexture._textureBounds.height)
                        / textureHeight;
                index = buildBillboard(minWVX, maxWVX, minWVY, maxWVY, minTX, maxTX, minTY, maxTY, vertexBuffer,
                        elementBuffer, packedVertex, index);
            }
        return index;
    }

    /**
     * With a null buffer the offsets are byte offsets into the bound buffer object; otherwise each
     * pointer starts at the buffer's current position, so the byte offset is turned back into a
     * float index for each field and the caller's position is restored afterwards.
     */
    private static void prepareVertexBufferForDrawing(final GL2 gl2, final FloatBuffer vertexBuffer,
            final int vertexOffset) {
        if (null == vertexBuffer) {
            gl2.glVertexPointer(2, GL_FLOAT, PACKED_VERTEX_STRIDE, vertexOffset);
            gl2.glTexCoordPointer(2, GL_FLOAT, PACKED_VERTEX_STRIDE, vertexOffset + 2 * Float.BYTES);
            gl2.glNormalPointer(GL_FLOAT, PACKED_VERTEX_STRIDE, vertexOffset + 2 * Float.BYTES + 2 * Float.BYTES);
        } else { // vFloat2 + tFloat2 + nFloat3
            final int savePosition = vertexBuffer.position();
            vertexBuffer.position(vertexOffset / Float.BYTES);
            gl2.glVertexPointer(2, GL_FLOAT, PACKED_VERTEX_STRIDE, vertexBuffer);
            vertexBuffer.position(vertexOffset / Float.BYTES + 2);
            gl2.glTexCoordPointer(2, GL_FLOAT, PACKED_VERTEX_STRIDE, vertexBuffer);
            vertexBuffer.position(vertexOffset / Float.BYTES + 2 + 2);
            gl2.glNormalPointer(GL_FLOAT, PACKED_VERTEX_STRIDE, vertexBuffer);
            vertexBuffer.position(savePosition);
        }
    }

    /**
     * The byte offset is divided by 4 to give the int index of the quad's first entry, and exactly
     * four indices are drawn.
     */
    private static void drawElements(final GL2 gl2, final IntBuffer elementBuffer, final int elementOffset) {
        if (null == elementBuffer)
            gl2.glDrawElements(GL_QUADS, BILLBOARD_ELEMENT_COUNT, GL_UNSIGNED_INT, elementOffset);
        else {
            final int savePosition = elementBuffer.position();
            elementBuffer.position(elementOffset / Integer.BYTES);
            gl2.glDrawElements(GL_QUADS, BILLBOARD_ELEMENT_COUNT, GL_UNSIGNED_INT, elementBuffer);
            elementBuffer.position(savePosition);
        }
    }

    /**
     * An invalid texture is logged and also reported in a modal error dialog, which blocks the
     * calling thread until it is dismissed.
     */
    private static void checkTexture(final GL2 gl2, final int target, final String context) {
        Logger.entering("target: {0}, label: {1}", TextureUtil.textureTargetAsString(target), context);
        { // validate
            if (!TextureLevelInfo.isValid(gl2, target)) {
                final TextureLevelInfo info = new TextureLevelInfo(gl2, target);
                Logger.severe("Texture is not valid: {0}", info);
                JOptionPane.showMessageDialog(null, "Texture is not valid", "Texture Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        {// resident
            Logger.fine("resident: {0}", TextureInfo.isTextureResident(gl2, GL_TEXTURE_2D));
        }
        Logger.exiting();
    }

    /**
     * The pushed attribute groups cover blending, lighting and texture enable and binding, which
     * didDraw's pop restores; client array state is not in those groups, so didDraw disables the
     * arrays itself. Blending lets the transparent pixels around the text show what is behind, and
     * lighting is off so text keeps its painted color. Must be paired with didDraw.
     */
    private static void willDraw(final GL2 gl2, final int[] textureIDs) {
        gl2.glEnableClientState(GL_VERTEX_ARRAY);
        gl2.glEnableClientState(GL_TEXTURE_COORD_ARRAY);
        gl2.glEnableClientState(GL_NORMAL_ARRAY);
        gl2.glPushAttrib(GL_COLOR_BUFFER_BIT | GL_LIGHTING_BIT | GL_TEXTURE_BIT);
        gl2.glEnable(GL_BLEND);
        gl2.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        gl2.glDisable(GL_LIGHTING);
        gl2.glBindTexture(GL_TEXTURE_2D, textureIDs[BILLBOARD_TEXTURE_INDEX]);
        gl2.glEnable(GL_TEXTURE_2D);
        checkTexture(gl2, GL_TEXTURE_2D, " willDraw");
    }

    /**
     * The quad was built around the origin, so translating to the anchor point first and then
     * applying billboardMatrix turns each label about its own anchor; push and pop keep each
     * label's transform from reaching the next.
     */
    private static void drawBillboard(final GL2 gl2, final float[] billboardMatrix, final FloatBuffer vertexBuffer,
            final IntBuffer elementBuffer, final Billboard billboard) {
        gl2.glPushMatrix();
        gl2.glTranslatef(billboard._x, billboard._y, billboard._z);
        gl2.glMultMatrixf(billboardMatrix, 0);
        drawElements(gl2, elementBuffer, billboard._elementOffset);
        gl2.glPopMatrix();
    }

    private static void didDraw(final GL2 gl2) {
        gl2.glDisable(GL_TEXTURE_2D);
        gl2.glPopAttrib();
        gl2.glDisableClientState(GL_NORMAL_ARRAY);
        gl2.glDisableClientState(GL_TEXTURE_COORD_ARRAY);
        gl2.glDisableClientState(GL_VERTEX_ARRAY);
    }

    public TopoTextureSource topoTextureSource() {
        return _topoTextureSource;
    }

    public Font rowNameFont() {
        return _rowNameFont;
    }

    public Font columnNameFont() {
        return _columnNameFont;
    }

    public Font valueFont() {
        return _valueFont;
    }

    public float fontScale() {
        return _fontScale;
    }

    public float textureScale() {
        return _textureScale;
    }

    public float rowBaseline() {
        return _rowBaseline;
    }

    public float columnBaseline() {
        return _columnBaseline;
    }

    /**
     * A null color, the default, makes setup derive the label color from the TopoTextureSource.
     */
    public Color minValueColor() {
        return _minValueColor;
    }

    public Color maxValueColor() {
        return _maxValueColor;
    }

    public Color referenceValueColor() {
        return _referenceValueColor;
    }

    public int textMargin() {
        return _textMargin;
    }

    public int textPadding() {
        return _textPadding;
    }

    public int minFilter() {
        return _minFilter;
    }

    public NumberFormat valueFormat() {
        return _valueFormat;
    }

    /**
     * Sets the <code>TopoTextureSource</code> used to set the color and color
     * mapping parameters of this <code>TopoRenderer</code>. The delegate is
     * ignored.
     * 
     * @param topoTextureDelegate
     *            ignored.
     * @param topoTextureSource
     *            the new <code>TopoTextureSource</code>.
     */
    public final void setTopoTextureDelegateAndSource(final TopoTextureDelegate topoTextureDelegate,
            final TopoTextureSource topoTextureSource) {
        _topoTextureSource = topoTextureSource;
    }

    /**
     * Sets the font used for the row names.
     */
    public final void setRowNameFont(final Font rowNameFont) {
        _rowNameFont = rowNameFont;
    }

    public final void setColumnNameFont(final Font columnNameFont) {
        _columnNameFont = columnNameFont;
    }

    public final void setValueNameFont(final Font valueFont) {
        _valueFont = valueFont;
    }

    /**
     * These settings are read when setup builds labels and the atlas, so a change takes effect
     * only at the next setup.
     */
    public final void setFontScale(final float fontScale) {
        _fontScale = fontScale;
    }

    public final void setTextureScale(final float textureScale) {
        _textureScale = textureScale;
    }

    public final void setRowBaseline(final float rowBaseline) {
        _rowBaseline = rowBaseline;
    }

    public final void setColumnBaseline(final float columnBaseline) {
        _columnBaseline = columnBaseline;
    }

    public final void setTextMargin(final int textMargin) {
        _textMargin = textMargin;
    }

    public final void setTextPadding(final int textPadding) {
        _textPadding = textPadding;
    }

    /**
     * Read in validateTexture, so a new filter applies on the next upload, which follows a setup
     * or a new context.
     */
    public final void setMinFilter(final int minFilter) {
        _minFilter = minFilter;
    }

    public final void setValueFormat(final NumberFormat valueFormat) {
        _valueFormat = valueFormat;
    }

    /**
     * Uploads the billboard texture if it has been invalidated. Called in
     * <code>init</code> and <code>draw</code>.
     * 
     * @param gl2
     *            the <code>GL2</code> instance with capabilities required to
     *            check the texture.
     */
    protected void validateTexture(final GL2 gl2) {
        // Uploads only when _validTexture is false. Mipmap generation has to be on before
        // glTexImage2D so the other levels are built from this upload; GL_NEAREST and GL_LINEAR
        // are the only filters that need no mipmaps. Clamping keeps edge texels from sampling the
        // far side of the atlas. The attribute push restores the previous texture binding. _buffer
        // stays held after upload, so a new context can upload the same image again.
        Logger.entering();
        if (!_validTexture) {
            OpenGLInfo.checkGLErrors(gl2, "WILL glTexImage2D");
            gl2.glPushAttrib(GL_TEXTURE_BIT);
            gl2.glBindTexture(GL_TEXTURE_2D, _textureIDs[BILLBOARD_TEXTURE_INDEX]);
            final int minFilter = minFilter();
            if (minFilter != GL_NEAREST && minFilter != GL_LINEAR)
                gl2.glTexParameteri(GL_TEXTURE_2D, GL_GENERATE_MIPMAP, GL_TRUE);
            gl2.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            gl2.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
            gl2.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, minFilter);
            Logger.fine("textureInfo: {0}", new TextureInfo(gl2, GL_TEXTURE_2D));
            gl2.glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, _textureWidth, _textureHeight, 0, GL_RGBA,
                    GL_UNSIGNED_INT_8_8_8_8, _buffer);
            checkTexture(gl2, GL_TEXTURE_2D, "actual");
            gl2.glPopAttrib();
            OpenGLInfo.checkGLErrors(gl2, "DID glTexImage2D");
            _validTexture = true;
        }
        Logger.exiting();
    }

    /**
     * Sets the internal state of this <code>Renderer</code> so that the
     * texture will be regenerated when next validated.
     */
    protected final void invalidateTexture() {
        // setup calls this after rebuilding the image, and init calls it after generating a new
        // ID.
        _validTexture = false;
    }

    /**
     * Creates <code>Billboard</code>s to be drawn in this <code>Part</code>.
     * 
     */
    private ArrayList<Billboard> createBillboards(final Pretexture[] rowPretextures,
            final Pretexture[] columnPretextures, final Pretexture[] valuePretextures, final int textureWidth,
            final int textureHeight, float textureScale, final FloatBuffer vertexBuffer, final IntBuffer elementBuffer,
            final int elementOffset) {
        // index continues across the groups, so quads and their indices are laid down in the order
        // rows, columns, values, with consecutive index values; the value group is always built.
        final float[] packedVertex = new float[PACKED_VERTEX_LENGTH];
        packedVertex[PV_I_OFFSET] = 0;
        packedVertex[PV_J_OFFSET] = 0;
        packedVertex[PV_K_OFFSET] = 1;
        int index = 0;
        _billboards = new ArrayList<Billboard>();
        if (null != rowPretextures)
            index = buildBillboards(_billboards, rowPretextures, textureWidth, textureHeight, textureScale, vertexBuffer,
                    elementBuffer, elementOffset, index, packedVertex);
        if (null != columnPretextures)
            index = buildBillboards(_billboards, columnPretextures, textureWidth, textureHeight, textureScale,
                    vertexBuffer, elementBuffer, elementOffset, index, packedVertex);
        buildBillboards(_billboards, valuePretextures, textureWidth, textureHeight, textureScale, vertexBuffer,
                elementBuffer, elementOffset, index, packedVertex);
        return _billboards;
    }

    /**
     * Keeps the reference label at least the radius away from the minimum and maximum labels. With
     * min 0.2, max 0.8 and radius 0.05: 0.18 moves down to 0.15 while 0.1 stays; 0.22 moves up to
     * 0.25 while 0.5 stays; values above max are handled the same way upward.
     */
    protected float safeViewSpaceReferenceValue(final float viewSpaceMinValue, final float viewSpaceMaxValue,
            final float viewSpaceReferenceValue, final float viewSpaceSafeRadius) {
        if (viewSpaceReferenceValue < viewSpaceMinValue) {
            final float viewSpaceSafeMinReferenceValue = viewSpaceMinValue - viewSpaceSafeRadius;
            return (viewSpaceReferenceValue < viewSpaceSafeMinReferenceValue) ? viewSpaceReferenceValue : viewSpaceSafeMinReferenceValue;
        } else if (viewSpaceReferenceValue > viewSpaceMaxValue) {
            final float viewSpaceSafeMaxReferenceValue = viewSpaceMaxValue + viewSpaceSafeRadius;
            return (viewSpaceReferenceValue > viewSpaceSafeMaxReferenceValue) ? viewSpaceReferenceValue : viewSpaceSafeMaxReferenceValue;
        } else {
            final float viewSpaceMinSafeValue = viewSpaceMinValue + viewSpaceSafeRadius;
            final float viewSpaceMaxSafeValue = viewSpaceMaxValue - viewSpaceSafeRadius;
            return (viewSpaceReferenceValue < viewSpaceMinSafeValue) ? viewSpaceMinSafeValue : (viewSpaceReferenceValue > viewSpaceMaxSafeValue) ? viewSpaceMaxSafeValue : viewSpaceReferenceValue;
        }
    }

    /**
     * See {@link Renderer#vertexBufferSize(Model)}.
     */
    public int vertexBufferSize(final Model modelSource) {
        // Counted in floats: 5 row lines, 4 column lines and 3 value labels give 12 quads * 4
        // vertices * 7 floats = 336.
        return (DefaultModel.majorGridLineCount(modelSource.rowNames())
                + DefaultModel.majorGridLineCount(modelSource.columnNames()) + VALUE_BILLBOARD_COUNT)
                * BILLBOARD_VERTEX_COUNT * PACKED_VERTEX_LENGTH;
    }

    /**
     * See {@link Renderer#elementBufferSize(Model)}.
     */
    public int elementBufferSize(final Model modelSource) {
        // Counted in ints, one per vertex: the same 12 quads need 48 entries.
        return (DefaultModel.majorGridLineCount(modelSource.rowNames())
                + DefaultModel.majorGridLineCount(modelSource.columnNames()) + VALUE_BILLBOARD_COUNT)
                * BILLBOARD_ELEMENT_COUNT;
    }

    /**
     * The atlas is three columns side by side (rows, padding, columns, padding, values), as wide
     * as their sum plus two paddings and as tall as the tallest. Widths 60, 80 and 70 with padding
     * 8 give 226, rounded up to 256 when non-power-of-two sizes are off. The flag comes from the
     * last init and is false before any. An absent group has zero width, but both paddings are
     * still added. textMargin is the doubled total used for sizes; _textMargin, one side, is used
     * for placement and drawing.
     */
    private void processPretextures(final Pretexture[] rowPretextures, final Pretexture[] columnPretextures,
            final Pretexture[] valuePretextures, final int textMargin, final FloatBuffer vertexBuffer,
            final IntBuffer elementBuffer) {
        Logger.entering();
        final Dimension rowTexturesRequiredSize = (null != rowPretextures)
                ? texturesRequiredSize(rowPretextures, textMargin, _textPadding) : new Dimension();
        final Dimension columnTexturesRequiredSize = (null != columnPretextures)
                ? texturesRequiredSize(columnPretextures, textMargin, _textPadding) : new Dimension();
        final Dimension valueTexturesRequiredSize = texturesRequiredSize(valuePretextures, textMargin, _textPadding);
        _textureWidth = rowTexturesRequiredSize.width + columnTexturesRequiredSize.width
                + valueTexturesRequiredSize.width + 2 * _textPadding;
        _textureHeight = Math.max(Math.max(rowTexturesRequiredSize.height, columnTexturesRequiredSize.height),
                valueTexturesRequiredSize.height);
        if (!_npotTextureAvailable) {
            if (!TextureUtil.isPowerOfTwo(_textureWidth))
                _textureWidth = TextureUtil.roundUpToPowerOfTwo(_textureWidth);
            if (!TextureUtil.isPowerOfTwo(_textureHeight))
                _textureHeight = TextureUtil.roundUpToPowerOfTwo(_textureHeight);
        }
        Logger.config("npotTextureAvailable: {0}", _npotTextureAvailable);
        Logger.config("rowTexturesRequiredSize: {0}", rowTexturesRequiredSize);
        Logger.config("columnTexturesRequiredSize: {0}", columnTexturesRequiredSize);
        Logger.config("valueTexturesRequiredSize: {0}", valueTexturesRequiredSize);
        Logger.config("textureWidth: {0}, textureHeight: {1}", _textureWidth, _textureHeight);
        if (null != rowPretextures)
            layoutPretextures(rowPretextures, 0, 0, _textMargin, textMargin, _textPadding);
        if (null != columnPretextures)
            layoutPretextures(columnPretextures, rowTexturesRequiredSize.width + _textPadding, 0, _textMargin,
                    textMargin, _textPadding);
        layoutPretextures(valuePretextures,
                rowTexturesRequiredSize.width + columnTexturesRequiredSize.width + _textPadding * 2, 0, _textMargin,
                textMargin, _textPadding);
        // Writes quads into the caller's buffers, advancing their positions; the texture
        // coordinates need the final atlas size, so this follows the rounding.
        _billboards = createBillboards(rowPretextures, columnPretextures, valuePretextures, _textureWidth,
                _textureHeight, _textureScale, vertexBuffer, elementBuffer, _elementOffset);
        final BufferedImage bufferedImage = createBufferedImage(_textureWidth, _textureHeight);
        final Graphics graphics = bufferedImage.createGraphics();
        if (null != rowPretextures)
            drawPretextures(graphics, rowPretextures, _textMargin);
        if (null != columnPretextures)
            drawPretextures(graphics, columnPretextures, _textMargin);
        drawPretextures(graphics, valuePretextures, _textMargin);
        graphics.dispose();
        // getData returns a copy of the pixels, so it must come after all drawing; the copy's ABGR
        // bytes, top row first, are what validateTexture uploads.
        _buffer = ByteBuffer.wrap(((DataBufferByte) bufferedImage.getData().getDataBuffer()).getData());
        Logger.exiting();
    }

    /**
     * @see Renderer#setup(Model, float, float, float, float, float, float,
     *      FloatBuffer, IntBuffer).
     */
    public void setup(final Model modelSource, final float minValue, final float maxValue, final float referenceValue,
            final float rowOffset, final float columnOffset, final float sideLength, final FloatBuffer vertexBuffer,
            final IntBuffer elementBuffer) {
        Logger.entering();
        // Byte positions at entry mark where this part's quads begin; draw uses them to point the
        // arrays at this part, which is why local index values can start at 0.
        _vertexOffset = vertexBuffer.position() * Float.BYTES;
        _elementOffset = elementBuffer.position() * Integer.BYTES;
        final float minModelValue = modelSource.minValue();
        final float maxModelValue = modelSource.maxValue();
        final String minModelValueString = _valueFormat.format(filterNegativeZeroValue(minModelValue));
        final String maxModelValueString = _valueFormat.format(filterNegativeZeroValue(maxModelValue));
        // The maximum label is dropped when it formats like the minimum, for example 1.004 and
        // 1.001 both printing "1.00".
        final boolean displayMax = !minModelValueString.equals(maxModelValueString);
        final String referenceValueString = (Float.isNaN(referenceValue)) ? null
                : _valueFormat.format(filterNegativeZeroValue(referenceValue));
        // A NaN reference gets no label, and neither does one that prints like the minimum or
        // maximum.
        final boolean displayReferenceValue = null != referenceValueString
                && !referenceValueString.equals(minModelValueString)
                && !referenceValueString.equals(maxModelValueString);
        final String[] minMaxValueStrings = {
                minModelValueString,
                (displayMax) ? maxModelValueString : null,
                (displayReferenceValue) ? referenceValueString : null
        };
        // Maps model values onto a side of length sideLength: min -10, max 10 and side 2 give
        // scale 0.1 and origin 1, so a model minimum of -5 sits at 0.5.
        final float viewSpace = sideLength / (maxValue - minValue);
        final float viewSpaceOrigin = -minValue * viewSpace;
        final float viewSpaceMinValue = minModelValue * viewSpace + viewSpaceOrigin;
        final float viewSpaceMaxValue = maxModelValue * viewSpace + viewSpaceOrigin;
        final float viewSpaceReferenceValue = referenceValue * viewSpace + viewSpaceOrigin;
        final TopoTextureSource topoTextureSource = topoTextureSource();
        final Color[] colors = topoTextureSource.colors();
        final boolean bordered = topoTextureSource.bordered();
        final float topoMinValue = topoTextureSource.topoMinValue();
        final float topoMaxValue = topoTextureSource.topoMaxValue();
        // A NaN topo limit falls back to the value range passed in.
        final float effectiveMinValue = (Float.isNaN(topoMinValue)) ? minValue : topoMinValue;
        final float effectiveMaxValue = (Float.isNaN(topoMaxValue)) ? maxValue : topoMaxValue;
        final Color savedMinValueColor = minValueColor();
        final Color savedMaxValueColor = maxValueColor();
        final Color savedReferenceValueColor = referenceValueColor();
        final Color minValueColor = (null != savedMinValueColor) ? savedMinValueColor
                : TextureUtil.colorForValue(minModelValue, colors, bordered, effectiveMinValue, effectiveMaxValue);
        final Color maxValueColor = (null != savedMaxValueColor) ? savedMaxValueColor
                : TextureUtil.colorForValue(maxModelValue, colors, bordered, effectiveMinValue, effectiveMaxValue);
        // An explicit color wins; otherwise a NaN reference gets a null color, which matches its
        // null string.
        final Color referenceValueColor = (null == savedReferenceValueColor && !Float.isNaN(referenceValue))
                ? TextureUtil.colorForValue(referenceValue, colors, bordered, effectiveMinValue, effectiveMaxValue)
                : savedReferenceValueColor;
        final Color[] minMaxValueColors = {
                minValueColor,
                maxValueColor,
                referenceValueColor
        };
        final float fontScale = fontScale();
        final float textureScale = textureScale();
        final int textMargin = textMargin();
        final int textPadding = textPadding();
        final int textMarginTotal = textMargin + textMargin;
        // Only the FontRenderContext and default font are taken from this image before it is
        // disposed.
        final Graphics proxyGraphics = createBufferedImage(PROXY_BUFFERED_IMAGE_SIZE, PROXY_BUFFERED_IMAGE_SIZE)
                .createGraphics();
        ((Graphics2D) proxyGraphics).getRenderingHints();
        final FontRenderContext fontRenderContext = ((Graphics2D) proxyGraphics).getFontRenderContext();
        final Font defaultFont = proxyGraphics.getFont();
        proxyGraphics.dispose();
        // Missing fonts are replaced in the fields themselves, so later calls keep the default
        // font.
        if (null == _rowNameFont)
            _rowNameFont = defaultFont;
        if (null == _columnNameFont)
            _columnNameFont = defaultFont;
        if (null == _valueFont)
            _valueFont = defaultFont;
        final String[] rowNames = modelSource.rowNames();
        final String[] columnNames = modelSource.columnNames();
        // Row labels are spread along y at x 0, column labels along x at y 0.
        final Pretexture[] rowPretextures = (null == rowNames) ? null
                : createRowColumnPretextures(scaleFont(rowNameFont(), fontScale), rowNames,
                        0f,
                        columnOffset, rowBaseline(), fontRenderContext, textMarginTotal);
        final Pretexture[] columnPretextures = (null == columnNames) ? null
                : createRowColumnPretextures(scaleFont(columnNameFont(), fontScale), columnNames,
                        rowOffset, 0f, columnBaseline(), fontRenderContext, textMarginTotal);
        final Font valueFont = scaleFont(valueFont(), fontScale);
        // The radius is the height of the minimum string in the value font, in view units: a
        // 14-pixel-high string with scale 1/1000 gives 0.014.
        final float safeViewSpaceReferenceValue = (displayReferenceValue)
                ? safeViewSpaceReferenceValue(viewSpaceMinValue, viewSpaceMaxValue, viewSpaceReferenceValue,
                        (float) (valueFont.getStringBounds(minModelValueString, fontRenderContext).getHeight()
                                * textureScale))
                : Float.NaN;
        final Pretexture[] valuePretextures = createValuePretextures(valueFont, minMaxValueColors,
                minMaxValueStrings,
                columnOffset, new float[] { viewSpaceMinValue, viewSpaceMaxValue, safeViewSpaceReferenceValue },
                fontRenderContext, textMarginTotal);
        processPretextures(rowPretextures, columnPretextures, valuePretextures, textMarginTotal, vertexBuffer,
                elementBuffer);
        invalidateTexture();
        Logger.exiting();
    }

    /**
     * @see Renderer#init(GL2, OpenGLInfo, boolean)
     */
    public void init(final GL2 gl2, final OpenGLInfo openGLInfo, final boolean forNewContext) {
        Logger.entering();
        // Nothing after the texture ID handling needs setup to have run; with no image yet,
        // validateTexture uploads whatever _buffer and size currently hold.
        OpenGLInfo.checkGLErrors(gl2, "ENTRY");
        // An ID is generated only for a new context or when none is held, so repeated init keeps
        // the existing texture.
        // New IDs hold no image, so the texture is uploaded again.
        if (forNewContext || _textureIDs[BILLBOARD_TEXTURE_INDEX] == 0) {
            gl2.glGenTextures(BILLBOARD_TEXTURE_COUNT, _textureIDs, BILLBOARD_TEXTURE_INDEX);
            invalidateTexture();
        }
        // Affects only the next setup's atlas size, not an image already built.
        _npotTextureAvailable = openGLInfo.isNPOTTextureAvailable();
        validateTexture(gl2);
        Logger.exiting();
    }

    /**
     * @see Renderer#deinit(GL2)
     */
    public void deinit(final GL2 gl2) {
        Logger.entering();
        // The IDs are zeroed so the next init generates a fresh one even without a new context.
        gl2.glDeleteTextures(BILLBOARD_TEXTURE_COUNT, _textureIDs, BILLBOARD_TEXTURE_INDEX);
        for (int i = 0; i < BILLBOARD_TEXTURE_COUNT; ++i)
            _textureIDs[BILLBOARD_TEXTURE_INDEX + i] = 0;
        Logger.exiting();
    }

    /**
     * @see Renderer#draw(GL2, MatrixSet, FloatBuffer, IntBuffer).
     */
    public void draw(final GL2 gl2, final MatrixSet matrixSet, final FloatBuffer vertexBuffer,
            final IntBuffer elementBuffer) {
        Logger.entering();
        OpenGLInfo.checkGLErrors(gl2, "Entering");
        // Uploads an image left pending by setup, so setup may run while no context is current.
        validateTexture(gl2);
        final float[] viewMatrix = matrixSet.viewMatrix();
        final float[] billboardMatrix = matrixSet.billboardMatrix();
        prepareVertexBufferForDrawing(gl2, vertexBuffer, _vertexOffset);
        // Distances are recomputed and the list sorted in place on every frame, since the view
        // matrix changes; each quad keeps its own element offset, so the new order is safe to
        // draw.
        if (null != _billboards) {
            for (final Billboard billboard : _billboards)
                if (null != billboard)
                    billboard.preSort(viewMatrix);
            Collections.sort(_billboards);
            willDraw(gl2, _textureIDs);
            for (final Billboard billboard : _billboards)
                drawBillboard(gl2, billboardMatrix, vertexBuffer, elementBuffer, billboard);
            didDraw(gl2);
        }
        OpenGLInfo.checkGLErrors(gl2, "Exiting");
        Logger.exiting();
    }

    /**
     * @see Renderer#reshape(int,int).
     */
    public void reshape(final int width, final int height) {
        // empty
    }

    /**
     * Supplies the colors, border flag and topo range used to derive value label colors.
     */
    private volatile TopoTextureSource _topoTextureSource; // constructor, setTopoTextureDelegateAndSource

    private volatile Font _rowNameFont, _columnNameFont, _valueFont; // constructor

    private volatile float _fontScale, // setFontScale
            _textureScale, // setTextureScale
            _rowBaseline, _columnBaseline; // setRowBaseline, setColumnBaseline

    /**
     * null values mean setup derives each color from the TopoTextureSource.
     */
    private volatile Color _minValueColor, _maxValueColor, _referenceValueColor;

    private volatile int _textMargin, // setTextMargin
            _textPadding; // setTextPadding

    private volatile int _minFilter; // setMinFilter

    private volatile NumberFormat _valueFormat;

    private volatile boolean _npotTextureAvailable; // set in init

    /**
     * Pixel bytes produced by setup, held after upload so a new context can receive the same
     * image.
     */
    private volatile Buffer _buffer; // setup

    /**
     * Replaced by each setup and re-sorted by each draw.
     */
    private volatile ArrayList<Billboard> _billboards; // setup

    /**
     * false makes the next validateTexture upload _buffer.
     */
    private volatile boolean _validTexture; // validateTexture, invalidateTexture
    private volatile int _vertexOffset; // setup
    private volatile int _elementOffset; // setup
    private volatile int _textureWidth; // setup
    private volatile int _textureHeight; // setup
    /**
     * An entry of 0 means no texture is held; init generates one then, and deinit resets the entry
     * to 0.
     */
    private final int[] _textureIDs = new int[BILLBOARD_TEXTURE_COUNT]; // init

    {
        // Runs before either constructor body, so both start from the same defaults.
        _fontScale = DEFAULT_FONT_SCALE;
        _textureScale = DEFAULT_TEXTURE_SCALE;
        _rowBaseline = DEFAULT_ROW_COLUMN_BASELINE;
        _columnBaseline = DEFAULT_ROW_COLUMN_BASELINE;
        _minValueColor = DEFAULT_MIN_VALUE_COLOR;
        _maxValueColor = DEFAULT_MAX_VALUE_COLOR;
        _referenceValueColor = DEFAULT_REFERENCE_VALUE_COLOR;
        _textMargin = DEFAULT_TEXT_MARGIN;
        _textPadding = DEFAULT_TEXT_PADDING;
        _minFilter = DEFAULT_MIN_FILTER;
        _valueFormat = DEFAULT_VALUE_FORMAT;
    }

    /**
     * Construct a new <code>DefaultBillboardPartRenderer</code> with the
     * specified <code>TopoTextureSource</code> and fonts.
     */
    public DefaultBillboardPartRenderer(final TopoTextureSource topoTextureSource, Font rowNameFont,
            Font columnNameFont, Font valueFont) {
        // Fonts may be null; setup substitutes the default font from its proxy image.
        _topoTextureSource = topoTextureSource;
        _rowNameFont = rowNameFont;
        _columnNameFont = columnNameFont;
        _valueFont = valueFont;
    }

    /**
     * Allocates a <code>TopoTextureSource</code> with the specified colors
     * and calls
     * {@link #DefaultBillboardPartRenderer(TopoTextureSource, Font, Font, Font)}
     * .
     * 
     * @param colors
     */
    public DefaultBillboardPartRenderer(final Color[] colors, Font rowNameFont, Font columnNameFont, Font valueFont) {
        // Wraps the colors in a new DefaultTopoTextureSource, so label colors come from that
        // palette unless explicit colors are set.
        this(new DefaultTopoTextureSource(colors), rowNameFont, columnNameFont, valueFont);
    }

}
