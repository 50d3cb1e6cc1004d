/*
 * Fixes one BufferedImage pixel type and the OpenGL internal format, source format and source type
 * used with it, so images and texture uploads share one layout.
 */
package heed.plot3d;

import java.awt.image.BufferedImage;

import com.jogamp.opengl.GL2;

interface TextureConstants {
    final int BUFFERED_IMAGE_TYPE_INT_ARGB      = BufferedImage.TYPE_INT_ARGB;      //  2
    final int BUFFERED_IMAGE_TYPE_INT_ARGB_PRE  = BufferedImage.TYPE_INT_ARGB_PRE;  //  3
    final int BUFFERED_IMAGE_TYPE_4BYTE_ABGR    = BufferedImage.TYPE_4BYTE_ABGR;    //  6
    final int BUFFERED_IMAGE_TYPE_4BYTE_ABGR_PRE= BufferedImage.TYPE_4BYTE_ABGR_PRE;//  7

    /**
     * The source format and type below describe the pixel layout for upload, so they must stay
     * consistent with whichever image type is chosen here.
     */
    final int BUFFERED_IMAGE_TYPE               = BUFFERED_IMAGE_TYPE_4BYTE_ABGR;
    final int TEX_IMAGE_2D_INTERNAL_FORMAT       = GL2.GL_RGBA8;  // 8-bit
    final int TEX_SOURCE_2D_FORMAT               = GL2.GL_RGBA;
    final int TEX_SOURCE_2D_TYPE                 = GL2.GL_UNSIGNED_INT_8_8_8_8;
}
