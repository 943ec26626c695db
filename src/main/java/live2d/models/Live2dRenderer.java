/*
 * Renders a background image and a Live2D model into a GLSurfaceView and maps touches onto the
 * model. setModel registers a listener so that a finished model load calls reset, which makes the
 * next frame rebuild the background and the next surface change redo the full setup. Each frame it
 * updates the sensor model, passes the acceleration to the model, offsets the background by it and
 * draws it, then lets the model load any pending path, updates and draws it. After that it
 * rebuilds the background when flagged and consumes a background file set from outside. A model
 * must be set before the surface callbacks run, because they dereference it.
 */
package live2d.models;

import android.opengl.GLSurfaceView;

import com.elrotix.android.utils.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.evvetix.live2d.L2DMatrix44;
import jp.evvetix.live2d.L2DViewMatrix;
import jp.evvetix.utils.android.FileManager;
import jp.evvetix.utils.android.OffscreenImage;
import jp.evvetix.utils.android.SimpleImage;

public class Live2dRenderer implements GLSurfaceView.Renderer {

    /**
     * Latest smoothed accelerometer values, used only to offset the background.
     */
    private float accelX = 0;
    private float accelY = 0;

    private float width;
    private float height;

    /**
     * Pending background stream; initBackground consumes it, closes it and clears it.
     */
    private InputStream bgStream;

    /**
     * True once onSurfaceChanged has done the full projection setup; reset clears it so the next
     * surface change repeats that setup.
     */
    private boolean isLoad;

    private Live2dModel model;
    private SensorModel sensorModel;

    private L2DMatrix44 deviceToScreen;
    private L2DViewMatrix viewMatrix;

    private SimpleImage bg;
    /**
     * Set by reset: the next frame builds the background again, releasing the one it replaces.
     */
    private boolean bgReset;
    private File backgroundFile;

    public Live2dRenderer() {
        deviceToScreen = new L2DMatrix44();
        viewMatrix = new L2DViewMatrix();
        // Zoom is limited to 0.1–2.0, and the visible area to the square -2..2, which matches the
        // background's draw rect.
        viewMatrix.setMaxScale(2.0F);
        viewMatrix.setMinScale(0.1F);
        viewMatrix.setMaxScreenRect(-2.0F, 2.0F, -2.0F, 2.0F);
    }

    public final void release() {
        if (model != null) {
            model.release();
        }
    }

    public void setViewMatrix(L2DViewMatrix viewMatrix) {
        this.viewMatrix = viewMatrix;
    }

    public void setSensorModel(SensorModel sensorModel) {
        this.sensorModel = sensorModel;
    }

    public void setModel(Live2dModel appModel) {
        // The previous model is released before the new one replaces it. The listener makes the
        // new model's first load call reset, so the background is rebuilt from the new model's
        // background.
        if (model != null) {
            model.release();
        }
        this.model = appModel;
        this.model.setOnLoadModelListener(new Live2dModel.OnLoadModelListener() {
            @Override
            public void onLoadModel() {
                reset();
            }
        });
    }

    public void reset() {
        // Only raises flags; onDrawFrame and onSurfaceChanged do the actual work.
        bgReset = true;
        isLoad = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // Points file lookups at the model's folder before any GL resources load; this requires
        // setModel to have been called first.
        FileManager.setSource(model.getSource());
        if (!isLoad) {
            KLog.w(Live2dRenderer.class, "onSurfaceCreated");
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        FileManager.setSource(model.getSource());
        KLog.w(Live2dRenderer.class, "onSurfaceChanged");
        // Full setup runs while isLoad is false or when the size changes. Later calls just wake the
        // model and the sensor model, which must then be non-null.
        if (!isLoad || width != this.width || height != this.height) {
            OffscreenImage.releaseFrameBuffer(gl);
            OffscreenImage.createFrameBuffer(gl, width, height, 0);

            this.width = width;
            this.height = height;

            final float left = -1.0F;
            final float right = 1.0F;
            // For a 1080x1920 surface the ratio is about 1.78, so the screen rect spans x -1..1
            // and y -1.78..1.78.
            final float ratio = (float) height / width;
            final float bottom = -ratio;
            final float top = ratio;

            viewMatrix.setScreenRect(left, right, bottom, top);
            // screenW is always 2, so one device pixel covers 2/width logical units on both axes,
            // about 0.00185 for width 1080, which keeps the aspect ratio.
            final float screenW = Math.abs(left - right);
            // Maps device pixels to logical screen coordinates centered on the view
            deviceToScreen.identity();
            deviceToScreen.multTranslate(-width / 2.0f, -height / 2.0f);
            deviceToScreen.multScale(screenW / width, screenW / width);
            gl.glViewport(0, 0, width, height);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            if (viewMatrix != null) {
                gl.glOrthof(viewMatrix.getScreenLeft(), viewMatrix.getScreenRight(), viewMatrix.getScreenBottom(), viewMatrix.getScreenTop(), 0.5f, -0.5f);
            }
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
            gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            isLoad = true;
        } else {
            // Same size after a completed setup, as when the surface comes back. The model and the
            // sensor listener are woken instead of redoing the projection.
            model.wakeup();
            sensorModel.onWakeUp();
        }
    }

    public float transformDeviceToViewX(float deviceX) {
        final float screenX = deviceToScreen.transformX(deviceX);
        return viewMatrix.invertTransformX(screenX);
    }

    public float transformDeviceToViewY(float deviceY) {
        final float screenY = deviceToScreen.transformY(deviceY);
        // Negated because device y grows downward, while the orthographic projection here has
        // bottom below top.
        return -viewMatrix.invertTransformY(screenY);
    }

    public final void click(float deviceX, float deviceY) {
        // The head is tested before the body. Any exception, for example from a model that is not
        // loaded yet, is ignored so touch handling keeps working.
        try {
            float clickX = transformDeviceToViewX(deviceX);
            float clickY = transformDeviceToViewY(deviceY);
            if (model.hitTest("head", clickX, clickY)) {
                model.setRandomExpression();
                model.startRandomMotion("flick_head", 2);
            } else if (model.hitTest("body", clickX, clickY)) {
                if (model.startRandomMotion("tap_body", 2)) {
                } else {
                    KLog.w(Live2dRenderer.class, "click", "body");
                    // Fallback when no tap_body motion could start, using a higher priority (3)
                    // than the other calls.
                    model.startRandomMotion("body", 3);
                }
            } else {
                // Occasionally plays the first available motion group
                if (new Random().nextInt(100) < 25) {
                    // Reached on 25 of the 100 possible random values (0..24). The groups are
                    // tried in order and the chain stops at the first motion that starts.
                    if (model.startRandomMotion("idle", 2)) {

                    } else if (model.startRandomMotion("pinch_in", 2)) {

                    } else if (model.startRandomMotion("pinch_out", 2)) {

                    } else if (model.startRandomMotion("shake", 2)) {

                    } else {
                        model.startRandomMotion("body", 2);
                    }
                }
                // The drag target is set to the touch point whether or not a motion started.
                model.setDrag(clickX, clickY);
            }
        } catch (Exception e) {
        }
    }

    public final void drag(float deviceX, float deviceY) {
        // Unlike click, there is no exception guard, so a model must already be set.
        final float viewX = transformDeviceToViewX(deviceX);
        final float viewY = transformDeviceToViewY(deviceY);
        model.setDrag(viewX, viewY);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glEnable(GL10.GL_BLEND);
        // GL_ONE as source factor blends textures whose colours are already multiplied by alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glColor4f(1f, 1f, 1f, 1f);
        // This outer push is matched by the pop at the end of the frame, so the view matrix
        // applies to the background and the model.
        gl.glPushMatrix();
        if (viewMatrix != null) {
            gl.glMultMatrixf(viewMatrix.getArray(), 0);
        }

        if (sensorModel != null) {
            sensorModel.update();
            setAccel(sensorModel.getAccelX(),
                    sensorModel.getAccelY(),
                    sensorModel.getAccelZ());
            model.setAccel(sensorModel.getAccelX(),
                    sensorModel.getAccelY(),
                    sensorModel.getAccelZ());
            // 1.5 is compared with the smoothed movement from SensorModel. Resetting it means one
            // shake fires once until movement builds up again.
            if (sensorModel.getShake() > 1.5d) {
                sensorModel.resetShake();
                model.shake();
            }
        }

        if (bg != null) {
            gl.glPushMatrix();
            // Background parallax following the accelerometer
            float SCALE_X = 0.25f;
            float SCALE_Y = 0.1f;
            // For example, accelX 0.4 and accelY 0.4 shift the background by -0.1 in x and +0.04
            // in y.
            gl.glTranslatef(-accelX * SCALE_X, accelY * SCALE_Y, 0);
            bg.draw(gl);
            gl.glPopMatrix();
        }

        if (model != null) {
            // A pending model path is loaded here on the GL thread. Its listener can call reset
            // within this same frame, so the background rebuild below runs in this frame too.
            model.check(gl);
            // Update and draw are skipped while the model is not initialized or is updating.
            if (model.isInitialized() && !model.isUpdating()) {
                model.update();
                try {
                    model.draw(gl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A pending stream wins over the model's own background. If building the image throws
        // after the old one was released, bg stays null and the rebuild is tried again on the next
        // frame.
        if (bg == null || bgReset) {
            bgReset = false;
            if (bgStream != null) {
                initBackground(gl);
            } else {
                setupBackground(gl);
            }
        }

        // backgroundFile belongs to this renderer. It is consumed once, and the resulting stream
        // replaces the background on the next frame through reset.
        if (backgroundFile != null) {
            try {
                setBackground(new FileInputStream(backgroundFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
            backgroundFile = null;
        }

        gl.glPopMatrix();
    }

    public void setAccel(float x, float y, float z) {
        // z is not used; only x and y drive the background offset.
        this.accelX = x;
        this.accelY = y;
    }

    public final void setBackground(File input) {
        // Only records the file; it is opened later in onDrawFrame, on the GL thread.
        backgroundFile = input;
    }

    public final void setBackground(InputStream stream) {
        bgStream = stream;
        reset();
    }

    private final void initBackground(GL10 gl) {
        // The old texture is released before the new one is built. The stream is closed in finally
        // and then cleared, so a stream that fails to decode is tried only once.
        if (bgStream != null) {
            try {
                if (bg != null) {
                    bg.release(gl);
                    bg = null;
                }
                bg = new SimpleImage(gl, bgStream);
                bg.setDrawRect(-2.0F, 2.0F, -2.0F, 2.0F);
                bg.setUVRect(0, 1.0f, 0, 1.0f);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close(bgStream);
            }
            bgStream = null;
        }
    }

    private void setupBackground(GL10 gl10) {
        InputStream stream = null;
        try {
            // Falls back to the packaged default image when the model has no background or when
            // opening it gives no stream.
            if (model.getBackground() != null) {
                stream = FileManager.open(model.getBackground());
            }

            if (stream == null) {
                stream = FileManager.openAssets("image/background.png");
            }

            if (bg != null) {
                bg.release(gl10);
                bg = null;
            }
            bg = new SimpleImage(gl10, stream);
            bg.setDrawRect(-2.0F, 2.0F, -2.0F, 2.0F);
            bg.setUVRect(0, 1.0f, 0, 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(stream);
        }
    }

    /**
     * Close failures are printed, not thrown, so background setup never fails because of them.
     */
    private static void close(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getWidth() {
        // Last surface size in pixels; 0 until the first onSurfaceChanged.
        return width;
    }

    public float getHeight() {
        return height;
    }
}
