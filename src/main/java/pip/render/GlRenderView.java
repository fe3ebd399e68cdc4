package pip.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.View;

import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView whose renderer reports whether a frame was drawn; renders on request through
 * renderThread. Without a surface (never created, or destroyed) requests are only recorded.
 */
public class GlRenderView extends GLSurfaceView implements View.OnLayoutChangeListener {

    /**
     * The wrapper in setRenderer calls all three from the GLSurfaceView renderer, so they run on
     * the GL thread.
     */
    public interface GlRenderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        boolean onDrawFrame(GL10 gl);
    }

    /** Render requests; they reach the GL thread once a renderer is set. */
    public final class RenderThread {
        public void requestRender() {
            // GLSurfaceView has no GL thread before setRenderer, so an earlier request is dropped
            // here rather than passed on.
            if (rendererSet) {
                GlRenderView.this.requestRender();
            }
        }
    }

    public final RenderThread renderThread = new RenderThread();
    private volatile boolean rendererSet;
    private volatile boolean surfaceReady;

    public GlRenderView(Context context) {
        super(context);
    }

    public void setRenderer(final GlRenderer renderer) {
        super.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(gl, width, height);
                // Ready only once the size is known; onSurfaceCreated alone does not count.
                surfaceReady = true;
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                renderer.onDrawFrame(gl);
            }
        });
        // Set after super.setRenderer, so requestRender never runs before the GL thread exists.
        rendererSet = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before the surface goes, so getBitmap and release stop using it during teardown.
        surfaceReady = false;
        super.surfaceDestroyed(holder);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Lays out again at the new bounds and draws a frame at that size.
        requestLayout();
        renderThread.requestRender();
    }

    /** Stops rendering and lets the GL context go; nothing to do without a surface. */
    public void release() {
        if (rendererSet && surfaceReady) {
            // onPause lets the GL thread give up its EGL context; the renderer must be set before
            // it is called.
            onPause();
        }
    }

    /** Reads the drawn screen on the GL thread; null without a surface or when the read times out. */
    public Bitmap getBitmap(final int width, final int height) {
        // Non-positive sizes would give an empty or invalid pixel array, so they return null too.
        if (!rendererSet || !surfaceReady || width <= 0 || height <= 0) {
            return null;
        }
        final int[] pixels = new int[width * height];
        final CountDownLatch done = new CountDownLatch(1);
        // glReadPixels needs the current GL context, which only the GL thread has.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels));
                done.countDown();
            }
        });
        try {
            // Waits at most one second, so a paused or busy GL thread cannot block the caller.
            if (!done.await(1, TimeUnit.SECONDS)) {
                return null;
            }
        } catch (InterruptedException e) {
            return null;
        }
        // GL rows run bottom-up in RGBA; a Bitmap wants top-down ARGB.
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // GL row 0 is the bottom row: with height 4, output rows 0..3 read GL rows 3, 2,
                // 1, 0.
                int p = pixels[(height - 1 - y) * width + x];
                // On a little-endian device an RGBA pixel reads as 0xAABBGGRR; swapping the low
                // and high bytes turns 0xFF332211 into 0xFF112233.
                argb[y * width + x] = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }
}
