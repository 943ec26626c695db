/*
 * Plain stand-in for the Live2D sample's model setting: reads a Cubism 2 model.json ("model",
 * "textures", "motions": {group: [{"file", "sound"}]}, "expressions": [{"name", "file"}]).
 */
package jp.evvetix.utils.android;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModelSetting {

	private JSONObject json;

	public ModelSetting(byte[] buf) throws Exception {
		json = new JSONObject(new String(buf, "UTF-8"));
	}

	/** The moc file, relative to the model.json's folder. */
	public String getModelFile() {
		return json.optString("model", null);
	}

	public String[] getExpressionNames() {
		JSONArray expressions = json.optJSONArray("expressions");
		if (expressions == null) {
			return new String[0];
		}
		String[] names = new String[expressions.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = expressions.optJSONObject(i).optString("name", null);
		}
		return names;
	}

	/** The file of the expression with this name, null when the model has none of that name. */
	public String getExpressionFile(String name) {
		JSONArray expressions = json.optJSONArray("expressions");
		for (int i = 0; expressions != null && i < expressions.length(); i++) {
			JSONObject expression = expressions.optJSONObject(i);
			if (expression.optString("name").equals(name)) {
				return expression.optString("file", null);
			}
		}
		return null;
	}

	/** Group names in the order model.json lists them. */
	public String[] getMotionGroupNames() {
		List<String> names = new ArrayList<String>();
		JSONObject motions = json.optJSONObject("motions");
		if (motions != null) {
			Iterator<String> keys = motions.keys();
			while (keys.hasNext()) {
				names.add(keys.next());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/** Number of motions in the group, 0 for a group the model does not have. */
	public int getMotionNum(String group) {
		JSONArray motions = getMotions(group);
		return motions == null ? 0 : motions.length();
	}

	/** The file of motion no in the group, null when there is no such motion. */
	public String getMotionFile(String group, int no) {
		JSONObject motion = getMotion(group, no);
		return motion == null ? null : motion.optString("file", null);
	}

	/** The sound played with motion no in the group, null when it has none. */
	public String getMotionSound(String group, int no) {
		JSONObject motion = getMotion(group, no);
		return motion == null ? null : motion.optString("sound", null);
	}

	private JSONArray getMotions(String group) {
		JSONObject motions = json.optJSONObject("motions");
		return motions == null ? null : motions.optJSONArray(group);
	}

	private JSONObject getMotion(String group, int no) {
		JSONArray motions = getMotions(group);
		return motions == null ? null : motions.optJSONObject(no);
	}
}
