/*
 * A GLSurfaceView that owns a Live2dRenderer. It attaches the activity's sensor model to the
 * renderer and forwards touches to it as clicks or drags. Setting a model points FileManager at
 * the model's zip file and source folder before the renderer receives it.
 */
package live2d.models;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import jp.evvetix.utils.android.FileManager;

import live2d.ElrotixActivity;

public class Live2dView extends GLSurfaceView {
    private Live2dModel model;
    private Live2dRenderer renderer = new Live2dRenderer();
    /**
     * Set only by the one-argument constructor, so views built through the AttributeSet
     * constructor alone are not returned by getInstance.
     */
    protected static Live2dView live2dView;

    public Live2dView(Context context) {
        this(context, (AttributeSet) null);
        live2dView = this;
    }

    public Live2dView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The sensor model is attached before setRenderer starts the render thread, which reads it
        // every frame.
        renderer.setSensorModel(ElrotixActivity.getSensorModel());
        setRenderer(renderer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is a click; every other action, including up and cancel, is treated as
        // a drag.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            renderer.click(event.getX(), event.getY());
        } else {
            renderer.drag(event.getX(), event.getY());
        }
        return true;
    }

    public Live2dView(Context context, String path) {
        this(context);
        // The model's path stays pending until the renderer's first frame loads it.
        setModel(new Live2dModel(path));
    }

    public final Live2dView setModel(Live2dModel model) {
        this.model = model;
        // FileManager is configured before the renderer gets the model, so loading resolves files
        // from this model's zip and folder.
        FileManager.setZipFile(model.getZipFile());
        FileManager.setSource(model.getSource());
        renderer.setModel(model);
        return this;
    }

    public final Live2dModel getModel() {
        return this.model;
    }

    public final Live2dRenderer getRenderer() {
        return this.renderer;
    }

    public final static Live2dView getInstance() {
        return live2dView;
    }
}
