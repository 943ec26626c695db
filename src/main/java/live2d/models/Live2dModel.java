/*
 * Holds the model file path waiting to be loaded, plus the model's source folder, zip file and
 * background. It defers the load until check(gl) is called on the GL thread. check releases the
 * current model, loads the pending path, notifies a one-shot listener and then calls feedIn. The
 * background getter prefers the inherited value and falls back to the one stored here.
 */
package live2d.models;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

import jp.evvetix.sample.LAppModel;

public class Live2dModel extends LAppModel {

    private File zipFile;
    private String path;
    private String source;
    private String background;
    private OnLoadModelListener onLoadModelListener;

    public void setOnLoadModelListener(OnLoadModelListener onLoadModelListener) {
        this.onLoadModelListener = onLoadModelListener;
    }

    /**
     * Copies only path, background and source from the other instance, not zipFile or the
     * listener. Copying a non-null path schedules a new load on the next check call.
     */
    public final void setModel(Live2dModel appModel) {
        this.path = appModel.path;
        this.background = appModel.background;
        this.source = appModel.source;
    }

    public Live2dModel(String path) {
        this.path = path;
    }

    // Loads the pending model path on the GL thread, then clears it
    public final void check(GL10 gl) {
        // A non-null path means a load is pending. The path is cleared after the attempt, even
        // when loading throws, so a failed load is not retried on every frame.
        if (path != null) {
            try {
                release();
                load(gl, path);
                if (onLoadModelListener != null) {
                    onLoadModelListener.onLoadModel();
                    // The listener is dropped after it fires, so each registration is notified of
                    // one successful load at most.
                    onLoadModelListener = null;
                }
                feedIn();
            } catch (Exception e) {
                e.printStackTrace();
            }
            path = null;
        }
    }

    public final boolean isZipFile() {
        return zipFile != null;
    }

    public void setZipFile(File zipFile) {
        this.zipFile = zipFile;
    }

    public File getZipFile() {
        return zipFile;
    }


    public void setSource(File source) {
        // A null argument is ignored, which keeps any earlier source.
        if (source != null) {
            this.source = source.getAbsolutePath();
        }
    }

    public File getSource() {
        // Builds a new File from the stored absolute path on each call, and returns null when no
        // source was ever set.
        return source != null ? new File(source) : null;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public final String getPath() {
        return path;
    }

    public final void setBackground(String background) {
        this.background = background;
    }

    @Override
    public final String getBackground() {
        // A non-null inherited background wins; the field set through setBackground is only the
        // fallback.
        return super.getBackground() != null
                ? super.getBackground() : background;
    }

    public interface OnLoadModelListener {
        void onLoadModel();
    }
}
