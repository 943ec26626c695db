package live2d.models;

import com.elrotix.android.annotation.KLink;
import com.elrotix.android.sql.SQLite;
import com.elrotix.android.utils.SDCard;
import com.elrotix.util.fields.FieldAnnotation;

import java.io.File;

import elrotix.wallpaper.live2d.R;

/**
 * Each KLink id maps a field onto a view of the list element layout; fields without one are not
 * bound to a view.
 */
@KLink(layout = R.layout.project_element)
public class Live2dProject {
    @KLink(id = R.id.list_project_name)
    public String project_name;
    @KLink(id = R.id.list_project_upload_time)
    public String project_upload_time;
    @KLink(id = R.id.list_project_uploader)
    public String project_uploader;
    @KLink(id = R.id.list_project_version)
    public String project_version;
    public int project_uploader_id;

    public String project_logo;
    @KLink(id = R.id.list_project_info)
    public String project_info;
    public String project_background;
    @KLink(id = R.id.model_path)
    public String model_json;
    public String project_path;

    @SQLite(ID = true)
    public int ID;
    @FieldAnnotation(ignore = true)
    public File zipfile;

    public static final Live2dProject SHIZUKU = new Live2dProject();
    public static final Live2dProject AYASE = new Live2dProject();
    public static final Live2dProject AOI = new Live2dProject();
    public static final Live2dProject Epsilon = new Live2dProject();
    public static final Live2dProject hibiki = new Live2dProject();
    public static final Live2dProject mirai1 = new Live2dProject();
    public static final Live2dProject mirai2 = new Live2dProject();

    static {
        SHIZUKU.project_logo = "Assets://shortcuts/device-2014-02-15-150026.png";
        SHIZUKU.project_name = "SHIZUKU";
        SHIZUKU.project_uploader = "しずくの時間";
        SHIZUKU.project_upload_time = "2011.12.01";
        SHIZUKU.project_version = "1.0";
        SHIZUKU.project_info = "官方DEMO上提供的测试源 , 也是 APP しずくの時間 的源";
        SHIZUKU.model_json = "live2d/shizuku/shizuku.model.json";
        SHIZUKU.project_path = "Assets://";

        AOI.project_logo = "Assets://shortcuts/device-2014-02-15-150420.png";
        AOI.project_name = "AOI";
        AOI.project_uploader = "AOI Browser";
        AOI.project_upload_time = "2013.3.28";
        AOI.project_version = "1.0";
        AOI.project_info = "手机应用  AOI Browser 的人物资源 , 没有声音 , 请自行修正";
        AOI.model_json = "live2d/AOI/aoi.model.json";
        AOI.project_path = "Assets://";

        AYASE.project_logo = "Assets://shortcuts/device-2014-02-15-165218.png";
        AYASE.project_name = "AYASE";
        AYASE.project_uploader = "AYASE";
        AYASE.project_upload_time = "AYASE";
        AYASE.project_version = "1.0";
        AYASE.project_info = "AYASE";
        AYASE.model_json = "live2d/ayase/ayase_seifuku.model.json";
        AYASE.project_path = "Assets://";

        Epsilon.project_logo = "Assets://shortcuts/device-2014-09-09-160302.png";
        Epsilon.project_name = "Epsilon";
        Epsilon.project_uploader = "Epsilon";
        Epsilon.project_upload_time = "Epsilon";
        Epsilon.project_version = "1.0";
        Epsilon.project_info = "Epsilon";
        Epsilon.model_json = "live2d/Epsilon/Epsilon.model.json";
        Epsilon.project_path = "Assets://";

        hibiki.project_logo = "Assets://shortcuts/device-2014-09-09-160320.png";
        hibiki.project_name = "hibiki";
        hibiki.project_uploader = "hibiki";
        hibiki.project_upload_time = "hibiki";
        hibiki.project_version = "1.0";
        hibiki.project_info = "hibiki";
        hibiki.model_json = "live2d/hibiki/hibiki.model.json";
        hibiki.project_path = "Assets://";

        mirai1.project_logo = "Assets://shortcuts/device-2014-09-09-160341.png";
        mirai1.project_name = "mirai1";
        mirai1.project_uploader = "mirai1";
        mirai1.project_upload_time = "mirai1";
        mirai1.project_version = "1.0";
        mirai1.project_info = "mirai1";
        mirai1.model_json = "live2d/mirai/mirai_0831_model.json";
        mirai1.project_path = "Assets://";

        mirai2.project_logo = "Assets://shortcuts/device-2014-09-09-160349.png";
        mirai2.project_name = "mirai2";
        mirai2.project_uploader = "mirai2";
        mirai2.project_upload_time = "mirai2";
        mirai2.project_version = "1.0";
        mirai2.project_info = "mirai2";
        mirai2.model_json = "live2d/mirai/mirai_uniform.model.json";
        mirai2.project_path = "Assets://";
    }

    public final boolean isOnSDCard() {
        return project_path != null && project_path.toLowerCase().startsWith("http://");
    }

    public final boolean isOnAssets() {
        return (project_path != null && project_path.equals("Assets://"));
    }

    public final boolean isPerpare() {
        // Asset projects always count as ready. Other projects are ready only when model_json
        // exists under getFolder(). When getFolder() returns null, java.io.File resolves
        // model_json on its own.
        if (isOnAssets()) {
            return true;
        } else {
            try {
                File modelFile = new File(getFolder(), model_json);
                return modelFile.exists();
            } catch (Exception e) {
                return false;
            }

        }
    }

    public final Live2dModel getLive2dModel() {
        // model_json becomes the pending load path; the zip file is attached only for non-asset
        // projects that have one.
        Live2dModel live2dModel = new Live2dModel(model_json);
        if (!isOnAssets()) {
            if (zipfile != null) {
                live2dModel.setZipFile(zipfile);
            } else {
                isPerpare();
            }
        }
        // getFolder() may be null here, and setSource then leaves the model's source unset.
        live2dModel.setSource(getFolder());
        live2dModel.setBackground(project_background);
        return live2dModel;
    }

    public final File getFolder() {
        // Three outcomes. With ID 0, the folder is the parent of model_json when model_json starts
        // with the SD card root; for example, with root /sdcard, /sdcard/m/a.model.json gives
        // /sdcard/m, and anything else gives null. With a non-zero ID and a zip file the result is
        // null. Otherwise the folder is the cache folder plus the ID, so ID 12 gives <cache>/12,
        // or null when there is no cache folder.
        if (ID == 0) {
            if (model_json != null && model_json.startsWith(SDCard.getSDCardRootPath())) {
                return new File(model_json).getParentFile();
            }
        } else {
            if (zipfile != null) {
                // Only makes sure the temp cache folder exists; no folder is returned
                File file = new File(SDCard.getProjectCacheFolder(), "temp");
                file.mkdirs();

                return null;
            } else {
                if (SDCard.getProjectCacheFolder() != null) {
                    return new File(SDCard.getProjectCacheFolder(), String.valueOf(ID));
                }
            }
        }
        return null;
    }
}
