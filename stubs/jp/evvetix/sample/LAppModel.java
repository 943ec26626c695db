/*
 * Plain stand-in for the Live2D sample's LAppModel (the renderer's model): load reads the
 * model.json through FileManager into a ModelSetting; motions and expressions are looked up in
 * that setting and logged with KLog. There is no moc, no texture and nothing is drawn, so no part
 * of the model can be hit.
 */
package jp.evvetix.sample;

import com.elrotix.android.utils.KLog;

import java.io.FileNotFoundException;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import jp.evvetix.utils.android.FileManager;
import jp.evvetix.utils.android.ModelSetting;

import live2d.util.SoundUtil;

public class LAppModel {

	private ModelSetting modelSetting;
	private boolean initialized;
	private boolean updating;
	private final Random random = new Random();

	/**
	 * Reads the model.json at path (looked up by FileManager). Throws when it cannot be read or
	 * parsed; the model then stays uninitialized.
	 */
	public void load(GL10 gl, String path) throws Exception {
		updating = true;
		initialized = false;
		try {
			byte[] buf = FileManager.openBuf(path);
			if (buf == null) {
				throw new FileNotFoundException(path);
			}
			modelSetting = new ModelSetting(buf);
			KLog.w(LAppModel.class, "load", path, modelSetting.getModelFile());
			initialized = true;
		} finally {
			updating = false;
		}
	}

	/** Frees the model (the SDK frees its textures); it must be loaded again to be shown. */
	public void release() {
		initialized = false;
	}

	/** The SDK fades a fresh model in; nothing is drawn here. */
	public void feedIn() {
	}

	/** The SDK restarts its timers after a pause; nothing runs here. */
	public void wakeup() {
	}

	/** The SDK moves the parameters by motions, drag and tilt; nothing moves here. */
	public void update() {
	}

	public void draw(GL10 gl) {
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isUpdating() {
		return updating;
	}

	public ModelSetting getModelSetting() {
		return modelSetting;
	}

	/** The model itself names no background. */
	public String getBackground() {
		return null;
	}

	/** No mesh is loaded, so the point is in none of the model's hit areas. */
	public boolean hitTest(String id, float x, float y) {
		return false;
	}

	public void setDrag(float x, float y) {
		KLog.d(LAppModel.class, "setDrag", x + "," + y);
	}

	/** The SDK tilts the model by the device's acceleration; nothing moves here. */
	public void setAccel(float x, float y, float z) {
	}

	public void shake() {
		startRandomMotion("shake", 3);
	}

	public void setExpression(String name) {
		String file = modelSetting.getExpressionFile(name);
		if (file == null) {
			KLog.w(LAppModel.class, "setExpression", "no expression", name);
		} else {
			KLog.w(LAppModel.class, "setExpression", name, file);
		}
	}

	public void setRandomExpression() {
		String[] names = modelSetting.getExpressionNames();
		if (names.length > 0) {
			setExpression(names[random.nextInt(names.length)]);
		}
	}

	/**
	 * Starts motion no of the group; false when the model has no such motion. Its sound is
	 * played (here: logged) only while SoundUtil allows sound.
	 */
	public boolean startMotion(String group, int no, int priority) {
		String file = modelSetting.getMotionFile(group, no);
		if (file == null) {
			KLog.w(LAppModel.class, "startMotion", "no motion", group, String.valueOf(no));
			return false;
		}
		KLog.w(LAppModel.class, "startMotion", group, String.valueOf(no), file, "priority " + priority);
		String sound = modelSetting.getMotionSound(group, no);
		if (sound != null && SoundUtil.isPlaySound()) {
			KLog.w(LAppModel.class, "sound", sound);
		}
		return true;
	}

	/** Starts a random motion of the group; false when the group has none. */
	public boolean startRandomMotion(String group, int priority) {
		int num = modelSetting.getMotionNum(group);
		if (num == 0) {
			return false;
		}
		return startMotion(group, random.nextInt(num), priority);
	}
}
