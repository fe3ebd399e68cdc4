/*
 * Shows channel video through an OpenGL ES 2.0 view that fills its parent FrameLayout and renders
 * only on request. Callers queue Runnable work items (camera-list, draw and refresh work) into
 * pendingWork under its lock and request a render. drawFrame drains that queue, runs the items
 * into an offscreen framebuffer texture, then draws the texture to the screen as a textured quad.
 * onSurfaceCreated builds the framebuffer, texture and shader. onSurfaceChanged sizes the texture
 * and the screen rect, after which updateCameraRects lays the channels out as a grid of RjRender
 * camera rects; the fit-to-screen choice is kept in default shared preferences.
 */
package pip.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;

import app.screen.DewarpManager;
import app.site.ui.GridLayout2;
import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.util.App;
import com.zennenor.android.redx.common.RjRender;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.util.RpStructGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint({"UseSparseArrays"})
public final class GlVideoScreen extends GlRenderView implements GlRenderView.GlRenderer {
    // Queue of work for the next frame, also used as the lock for every read-modify-write of
    // itself; drawFrame snapshots and clears it before running the items.
    public final ArrayList<Runnable> pendingWork;
    public ArrayList<Integer> channelIds;
    public ArrayList<RpStruct.ChannelSet> channelSets;
    public boolean fitToScreen;
    // Background colour as RGBA in 0..1; the alpha entry is stored but both clears pass 1.0 as
    // alpha instead.
    public float[] clearColor;
    public RenderTarget renderTarget;
    // Zero-sized until onSurfaceChanged runs; a zero rect makes updateCameraRects do nothing.
    public RectF screenRect;
    public int surfaceWidth;
    public int surfaceHeight;
    // Last surface size handled by onSurfaceChanged, so a repeat call with the same size does no
    // work; onSurfaceCreated resets both to zero.
    public int lastWidth;
    public int lastHeight;

    public GlVideoScreen(Context context, FrameLayout frameLayout, int backgroundColor) {
        super(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        frameLayout.addView(this);
        pendingWork = new ArrayList<>();
        channelIds = new ArrayList<>();
        channelSets = new ArrayList<>();
        renderTarget = new RenderTarget();
        screenRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        setEGLConfigChooser(false);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // Each 0..255 channel becomes a 0..1 float, e.g. red 0x33 (51) gives 51 / 255 = 0.2.
        clearColor = new float[] {
                (float) Color.red(backgroundColor) / 255,
                (float) Color.green(backgroundColor) / 255,
                (float) Color.blue(backgroundColor) / 255,
                (float) Color.alpha(backgroundColor) / 255
        };
        setFocusableInTouchMode(false);
        setFocusable(false);
        setLongClickable(false);
        setClickable(true);
        // The shared renderer is reset and PiP is switched on for each new screen; setChannels may
        // switch PiP on again but never off.
        RjRender.getInstance().reset();
        RjRender.getInstance().setPiPEnable(true);
        String fitToScreenKey = App.instance.getApplicationContext().getString(R.string.RK_SETTING_BOOL_IMAGE_RATIO_FIT_TO_SCREEN);
        fitToScreen = PreferenceManager.getDefaultSharedPreferences(App.instance.getApplicationContext()).getBoolean(fitToScreenKey, false);
    }

    public static final void noOp(boolean z) {
    }

    /** While a finger is on the screen the renderer skips texture updates. */
    public static final void setTouching(boolean touching) {
        RjRender.getInstance().skipTextureUpdate(touching);
    }

    // The preference write uses apply(), so it completes in the background while the new rects are
    // computed at once.
    private final void setAspectRatio(boolean fit) {
        fitToScreen = fit;
        String fitToScreenKey = App.instance.getApplicationContext().getString(R.string.RK_SETTING_BOOL_IMAGE_RATIO_FIT_TO_SCREEN);
        PreferenceManager.getDefaultSharedPreferences(App.instance.getApplicationContext()).edit().putBoolean(fitToScreenKey, fit).apply();
        updateCameraRects();
    }

    // Returns the new value, e.g. false before the call gives true after it.
    public final boolean toggleAspectRatio() {
        setAspectRatio(!fitToScreen);
        return fitToScreen;
    }

    public final void updateCameraRects() {
        // Skips only when both sides are zero, i.e. before the first onSurfaceChanged or right
        // after onSurfaceCreated.
        if ((double) screenRect.width() == 0.0D && (double) screenRect.height() == 0.0D) {
            return;
        }
        // The grid uses the same count for columns and rows, taken from channelSets' size while
        // the loop walks channelIds. With size 2 on a 1920x1080 surface each cell is 960x540, and
        // index 3 gets left = 3 % 2 * 960 = 960 and top = 3 / 2 * 540 = 540.
        float columns = GridLayout2.layoutForCount(channelSets.size()).size;
        float width = screenRect.width() / columns;
        float height = screenRect.height() / columns;
        int index = 0;
        for (int channel : channelIds) {
            int columnCount = (int) columns;
            float left = index % columnCount * width;
            float top = index / columnCount * height;
            DewarpManager.FitSize fitSize = new DewarpManager.FitSize(width, height);
            // With fit-to-screen on, a cell's content keeps the full cell size unless
            // DewarpManager reports the channel as flipped; with it off, every channel gets the
            // size from computeFitSize.
            if (fitToScreen) {
                if (DewarpManager.isFlipped(channel))
                    fitSize = DewarpManager.computeFitSize(channel, width, height);
            } else {
                fitSize = DewarpManager.computeFitSize(channel, width, height);
            }
            RjRender.getInstance().setCameraRect(index, RpStructGenerator.rect(left, top, left + width, top + height),
                    RpStructGenerator.rect(0.0f, 0.0f, fitSize.width, fitSize.height));
            index++;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until a surface size is known, normal measuring applies; afterwards the view reports the
        // recorded surface size regardless of the measure specs.
        if (this.surfaceWidth == 0 || this.surfaceHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            this.setMeasuredDimension(this.surfaceWidth, this.surfaceHeight);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != this.surfaceWidth) {
            this.surfaceWidth = w;
        }
        if (h != this.surfaceHeight) {
            this.surfaceHeight = h;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The first call after onSurfaceCreated always passes this check unless the new size is
        // 0x0, because both last sizes were reset to zero.
        if (width != lastWidth || height != lastHeight) {
            lastWidth = width;
            lastHeight = height;
            renderTarget.viewWidth = width;
            renderTarget.viewHeight = height;
            // The offscreen texture was created as 0x0 in onSurfaceCreated; its storage is
            // reallocated here to match the surface so the offscreen target covers the whole view.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderTarget.textureIds[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            RpStruct.Rect rect = RpStruct.Rect.newBuilder().setLeft(0.0f).setTop(0.0f).setRight((float) width).setBottom((float) height).build();
            screenRect = new RectF(0.0f, 0.0f, (float) width, (float) height);
            RjRender.getInstance().setScreenRect(rect);
            GLES20.glViewport(0, 0, renderTarget.viewWidth, renderTarget.viewHeight);
            float[] projection = new float[16];
            float[] view = new float[16];
            float[] projectionView = new float[16];
            Matrix.orthoM(projection, 0, 0.0f, screenRect.width(), screenRect.height(), 0.0f, 0.0f, 50.0f);
            Matrix.setLookAtM(view, 0, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
            Matrix.multiplyMM(projectionView, 0, projection, 0, view, 0);
            // Clears the offscreen texture to the background colour so the resized target holds no
            // stale or undefined pixels.
            renderTarget.begin();
            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            renderTarget.end();
            // These sizes feed onMeasure; the camera rects are recomputed against the new
            // screenRect before a frame is requested.
            surfaceWidth = width;
            surfaceHeight = height;
            updateCameraRects();
            renderThread.requestRender();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs again whenever a GL context is created, so every GL object is rebuilt here rather
        // than reused.
        renderTarget.reset();
        renderTarget.framebufferIds = new int[1];
        renderTarget.textureIds = new int[1];
        GLES20.glGenFramebuffers(1, renderTarget.framebufferIds, 0);
        // The framebuffer stays bound while its colour texture is created and attached below, then
        // is unbound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderTarget.framebufferIds[0]);
        GLES20.glGenTextures(1, renderTarget.textureIds, 0);
        // Unit GL_TEXTURE3 is used only while the texture is configured. drawFrame samples it from
        // unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderTarget.textureIds[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Created with no storage; onSurfaceChanged gives the texture its real size.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 0, 0, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, renderTarget.textureIds[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Vertex shader transforms aPosition by uMVPMatrix and passes aTextureCoord through;
        // fragment shader outputs the uTexture sample, so drawFrame can copy the offscreen texture
        // unchanged.
        renderTarget.program = new ShaderProgram(ShaderProgram.ShaderType.GLShader_Texture, "uniform mat4 uMVPMatrix;attribute vec4 aPosition;attribute vec2 aTextureCoord;varying vec2 vTextureCoord;void main() {  gl_Position = uMVPMatrix * aPosition;  vTextureCoord = aTextureCoord;}", "precision mediump float;uniform sampler2D uTexture;varying vec2 vTextureCoord;void main(void) {  gl_FragColor=texture2D(uTexture, vTextureCoord);}");
        float[] projection = new float[16];
        float[] view = new float[16];
        // An orthographic -1..1 box seen from z = 1 toward the origin, so a mesh with x and y in
        // -1..1 at z = 0 covers the whole viewport.
        Matrix.orthoM(projection, 0, -1.0f, 1.0f, -1.0f, 1.0f, 0.0f, 50.0f);
        Matrix.setLookAtM(view, 0, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        Matrix.multiplyMM(renderTarget.matrix, 0, projection, 0, view, 0);
        lastWidth = 0;
        lastHeight = 0;
        // Makes updateCameraRects do nothing until onSurfaceChanged supplies the new size.
        screenRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public final boolean drawFrame() {
        // If begin() fails, the queued work stays pending for a later frame; when nothing is
        // queued, nothing is drawn and the previous screen contents stay untouched.
        if (pendingWork.size() > 0 && renderTarget.begin()) {
            ArrayList<Runnable> work = new ArrayList<>();
            // Copying then clearing under the lock lets other callers keep queueing while the
            // items run outside it; anything queued meanwhile waits for the next frame.
            synchronized (pendingWork) {
                work.addAll(pendingWork);
                pendingWork.clear();
            }
            for (Runnable runnable : work) {
                runnable.run();
            }
            // Work items draw into the offscreen texture between begin and end; only after end is
            // the texture used as a source.
            renderTarget.end();
            // Draw the offscreen texture to the screen
            float[] matrix = renderTarget.matrix;
            if (renderTarget.program != null) {
                GLES20.glUseProgram(renderTarget.program.programId);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderTarget.textureIds[0]);
                int positionLocation = GLES20.glGetAttribLocation(renderTarget.program.programId, "aPosition");
                GLES20.glEnableVertexAttribArray(positionLocation);
                GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, renderTarget.mesh.vertices);
                int textureCoordLocation = GLES20.glGetAttribLocation(renderTarget.program.programId, "aTextureCoord");
                GLES20.glEnableVertexAttribArray(textureCoordLocation);
                GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, renderTarget.mesh.textureCoords);
                GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(renderTarget.program.programId, "uMVPMatrix"), 1, false, matrix, 0);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(renderTarget.program.programId, "uTexture"), 0);
                // Index count is the capacity of the index buffer, read as unsigned shorts.
                GLES20.glDrawElements(renderTarget.mesh.drawMode, renderTarget.mesh.indices.capacity(), GLES20.GL_UNSIGNED_SHORT, renderTarget.mesh.indices);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            }
        }
        // Reports success on every call, including when no work was pending.
        return true;
    }

    @Override
    public boolean onDrawFrame(GL10 gl) {
        return drawFrame();
    }

    public final void queueClearDraw(int channel, int camera) {
        synchronized (pendingWork) {
            DrawWork drawWork = new DrawWork(channel, camera, false, true);
            // contains calls equals on the new item, which also matches a pending CameraListWork.
            // removeAll asks each queued item instead, so only a matching DrawWork is moved to the
            // end carrying the newest flags, and the camera-list work stays.
            if (pendingWork.contains(drawWork)) {
                // A newer request for the same channel and camera replaces the older one, so the
                // flags of the last call win: queueClearDraw(1, 0) then queueDraw(1, 0) leaves one
                // DrawWork(1, 0) that refreshes without clearing.
                pendingWork.removeAll(Collections.singleton(drawWork));
            }
            pendingWork.add(drawWork);
            renderThread.requestRender();
        }
    }

    public final void queueDraw(int channel, int camera) {
        synchronized (pendingWork) {
            // Same replacement rule as queueClearDraw, but the item redraws with refresh set and
            // no clear first.
            DrawWork drawWork = new DrawWork(channel, camera, true, false);
            if (pendingWork.contains(drawWork)) {
                pendingWork.removeAll(Collections.singleton(drawWork));
            }
            pendingWork.add(drawWork);
            renderThread.requestRender();
        }
    }

    public final void queueDrawIfAbsent(int channel, int camera) {
        synchronized (pendingWork) {
            DrawWork drawWork = new DrawWork(channel, camera, false, false);
            // Because equals also matches CameraListWork, nothing is added while a camera-list
            // change or a DrawWork for this channel and camera is pending; a pending RefreshWork
            // does not block it. A render is requested only when an item is added.
            if (!pendingWork.contains(drawWork)) {
                pendingWork.add(drawWork);
                renderThread.requestRender();
            }
        }
    }

    public final void queueRefresh() {
        synchronized (pendingWork) {
            RefreshWork refreshWork = new RefreshWork();
            // All RefreshWork instances are equal, so at most one is pending; a render is still
            // requested either way.
            if (!pendingWork.contains(refreshWork)) {
                pendingWork.add(refreshWork);
            }
        }
        renderThread.requestRender();
    }

    public final void setChannels(int[] channels, ArrayList<RpStruct.ChannelSet> sets) {
        channelIds.clear();
        Integer[] boxed = new Integer[channels.length];
        for (int i = 0; i < channels.length; i++) {
            boxed[i] = channels[i];
        }
        channelIds.addAll(Arrays.asList(boxed));
        channelSets.clear();
        channelSets.addAll(sets);
        // Any queued draws for the old layout are dropped, and the list change becomes the only
        // pending item, so it runs first in the next frame.
        synchronized (pendingWork) {
            pendingWork.clear();
            pendingWork.add(new CameraListWork(channelSets));
        }
        updateCameraRects();
        // PiP is switched on only when more than one set is given; a single set leaves the current
        // setting as it is.
        if (sets.size() > 1)
            RjRender.getInstance().setPiPEnable(true);
        renderThread.requestRender();
    }

    public final void setPiPEnable(boolean piPEnable) {
        // Each current channel set gets a plain draw queued, unless the queueDrawIfAbsent rule
        // skips it.
        RjRender.getInstance().setPiPEnable(piPEnable);
        for (RpStruct.ChannelSet channelSet : channelSets) {
            queueDrawIfAbsent(channelSet.getChannel(), channelSet.getCamera());
        }
    }

    // Uses identity equality, so removeAll in the queue methods never removes it.
    public final class CameraListWork implements Runnable {
        public ArrayList<RpStruct.ChannelSet> cameraSets;

        @Override
        public void run() {
            // Runs inside the offscreen target, so this clears the whole texture before RjRender
            // receives the new list.
            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            RjRender.getInstance().setCameraList(cameraSets);
        }

        public CameraListWork(ArrayList<RpStruct.ChannelSet> sets) {
            // Snapshot of the list, so later changes to channelSets do not alter this pending
            // item.
            cameraSets = new ArrayList<>();
            cameraSets.addAll(sets);
        }
    }

    public final class DrawWork implements Runnable {
        public final int camera;

        public boolean shouldRefresh;
        public boolean clearFirst;
        public final int channel;

        @Override
        public boolean equals(Object obj) {
            // Equality looks only at channel and camera, not at the two flags, and any
            // CameraListWork also counts as equal; the queue methods rely on this in contains and
            // removeAll.
            if (obj.getClass() == DrawWork.class) {
                DrawWork drawWork = (DrawWork) obj;
                return channel == drawWork.channel && camera == drawWork.camera;
            }
            // Pending camera-list work also counts as a match
            return obj.getClass() == CameraListWork.class;
        }

        @Override
        public int hashCode() {
            return (((((channel * 31) + camera) * 31) + Boolean.valueOf(shouldRefresh).hashCode()) * 31) + Boolean.valueOf(clearFirst).hashCode();
        }

        @Override
        public void run() {
            // When clearFirst is set, the channel's image is cleared before it is drawn.
            if (clearFirst)
                RjRender.getInstance().clearImage(channel, camera);
            RjRender.getInstance().draw(channel, camera, shouldRefresh);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder().append('[');
            builder.append(channel);
            builder.append(", ");
            builder.append(camera);
            builder.append(", ");
            builder.append(shouldRefresh);
            builder.append(']');
            return builder.toString();
        }

        public DrawWork(int channel, int camera, boolean shouldRefresh, boolean clearFirst) {
            this.channel = channel;
            this.camera = camera;
            this.shouldRefresh = shouldRefresh;
            this.clearFirst = clearFirst;
        }
    }

    // Asks RjRender to redraw the whole screen; every instance equals every other, which keeps it
    // to one per queue.
    public final class RefreshWork implements Runnable {
        @Override
        public boolean equals(Object obj) {
            return obj.getClass() == GlVideoScreen.RefreshWork.class;
        }

        @Override
        public int hashCode() {
            return GlVideoScreen.RefreshWork.class.hashCode();
        }

        @Override
        public void run() {
            RjRender.getInstance().drawScreen();
        }

        @Override
        public String toString() {
            return "[RefreshWork]";
        }
    }
}
