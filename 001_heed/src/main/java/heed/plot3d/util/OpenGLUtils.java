/*
 * Thin wrappers over the core GL2 buffer-object calls (generate, bind, fill, map, unmap) plus a
 * framebuffer completeness check that logs its status by name. Each wrapper passes its arguments
 * straight to the GL2 it is given, adding no checks, so the caller's context must be current. An
 * OpenGLInfo snapshot is supplied at construction.
 */
package heed.plot3d.util;

import com.jogamp.opengl.GL2;

import heed.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Package-private, so only code in heed.plot3d.util can create or call it.
 */
class OpenGLUtils
{
    
    private final OpenGLInfo openGlInfo;
    
    
    public final void genBuffers(final GL2 gl, final int n, final int[] buffers, final int offset)
    {
        gl.glGenBuffers(n, buffers, offset);
    }

    public final void bindBuffer(final GL2 gl, final int target, final int buffer)
    {
        gl.glBindBuffer(target, buffer);
    }

    public final void bufferData(final GL2 gl,
                                 final int target,
                                 final int size,
                                 final Buffer data,
                                 final int usage)
    {
        gl.glBufferData(target, size, data, usage);
    }

    /**
     * Returns whatever glMapBuffer returns; the buffer bound to target must be unmapped with
     * unmapBuffer before GL uses it again.
     */
    public final ByteBuffer mapBuffer(final GL2 gl, final int target, final int access)
    {
        return gl.glMapBuffer(target, access);
    }

    public final void unmapBuffer(final GL2 gl, final int target)
    {
        gl.glUnmapBuffer(target);
    }
    
    /**
     * Checks whatever framebuffer is currently bound to GL_FRAMEBUFFER, so bind the one to
     * test first. location only labels the log message.
     */
    public final int checkFramebuffer(final GL2 gl, final String location)
    {
        // Only the GL_FRAMEBUFFER target is queried, so a different read framebuffer bound
        // separately is not checked here.
        final int status = gl.glCheckFramebufferStatus(GL2.GL_FRAMEBUFFER);

        switch (status) {
            // COMPLETE is the only status logged at config level; every other result, unlisted
            // codes included, is logged as a warning.
            case GL2.GL_FRAMEBUFFER_COMPLETE:
                Logger.config("Framebuffer " + location + ": COMPLETE");
                break;

            case GL2.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
                Logger.warning("Framebuffer " + location + ": INCOMPLETE_ATTACHMENT");
                break;

            case GL2.GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER:
                Logger.warning("Framebuffer " + location + ": INCOMPLETE_READ_BUFFER");
                break;

            case GL2.GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER:
                Logger.warning("Framebuffer " + location + ": INCOMPLETE_DRAW_BUFFER");
                break;

            case GL2.GL_FRAMEBUFFER_INCOMPLETE_MULTISAMPLE:
                Logger.warning("Framebuffer " + location + ": INCOMPLETE_MULTISAMPLE");
                break;

            case GL2.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
                Logger.warning("Framebuffer " + location + ": INCOMPLETE_MISSING_ATTACHMENT");
                break;

            case GL2.GL_FRAMEBUFFER_UNSUPPORTED:
                Logger.warning("Framebuffer " + location + ": UNSUPPORTED");
                break;

            default:
                Logger.warning("Framebuffer " + location + ": UNKNOWN STATUS: " + status);
                break;
        }

        // Callers compare the status against GL_FRAMEBUFFER_COMPLETE themselves.
        return status;
    }
    
    public OpenGLUtils(final OpenGLInfo openGlInfo)
    {
        this.openGlInfo = openGlInfo;
    }
    
}
