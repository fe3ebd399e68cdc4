package pip.render;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * The offscreen framebuffer GlVideoScreen draws the cameras into, and the quad that puts its
 * texture on the screen.
 */
public final class RenderTarget {

    /** A full-screen quad of two triangles in -1..1. */
    public static final class Mesh {
        /**
         * Corners run bottom-left, bottom-right, top-left, top-right; indices 0,1,2 and 2,1,3 make
         * the two triangles.
         */
        public final FloatBuffer vertices = floats(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
        /**
         * Same corner order as vertices, so texture (0,0) lands at the bottom-left and the image
         * is not flipped.
         */
        public final FloatBuffer textureCoords = floats(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
        public final ShortBuffer indices = shorts(new short[]{0, 1, 2, 2, 1, 3});
        public final int drawMode = GLES20.GL_TRIANGLES;
    }

    public int viewWidth;
    public int viewHeight;
    public int[] framebufferIds;
    public int[] textureIds;
    public ShaderProgram program;
    public final float[] matrix = new float[16];
    public final Mesh mesh = new Mesh();

    /** Forgets the GL objects of a lost surface. */
    public void reset() {
        // With framebufferIds null, begin() returns false until they are created again.
        framebufferIds = null;
        textureIds = null;
        program = null;
    }

    /** Binds the offscreen framebuffer; false until the surface has created it. */
    public boolean begin() {
        if (framebufferIds == null) {
            return false;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        // end() leaves this viewport set, so whoever draws to the screen sets its own.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        return true;
    }

    public void end() {
        // Framebuffer 0 is the default one, the view's surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private static FloatBuffer floats(float[] values) {
        // GL reads from native memory in native byte order; 8 floats take 32 bytes. Position goes
        // back to 0 so GL reads from the start.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static ShortBuffer shorts(short[] values) {
        ShortBuffer buffer = ByteBuffer.allocateDirect(values.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
