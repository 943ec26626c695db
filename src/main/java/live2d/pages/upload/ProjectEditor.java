/*
 * Backs a page for editing and uploading a Live2D project. It fills form fields and a list-card
 * preview from a Live2dProject, and keeps the preview and the project in step while the user
 * types. The user picks a zip, a model.json entry inside it and a logo image through file browsers
 * and dialogs. Testing opens a ProjectEditorViewer on the same project object, and coming back
 * from it reveals the info card that upload requires. Upload validates the form, copies the
 * project and runs three chained POSTs (project data, then logo, then zip), each started from the
 * previous result callback and reported in one shared progress dialog.
 */
package live2d.pages.upload;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrotix.android.KActivity;
import com.elrotix.android.annotation.KLink;
import com.elrotix.android.utils.DialogUtil;
import com.elrotix.android.utils.FileBrowser;
import com.elrotix.android.utils.HttpMimeUtil;
import com.elrotix.android.utils.HttpUtil;
import com.elrotix.android.utils.KFilter;
import com.elrotix.android.utils.KLog;
import com.elrotix.android.utils.ToastUtil;
import com.elrotix.android.views.KViewFlipper;
import com.elrotix.oauths.model.OAuthUser;
import com.elrotix.util.fields.FieldUtil;
import com.elrotix.zip.ZipClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import elrotix.wallpaper.live2d.R;

import live2d.ElrotixActivity;
import live2d.http.models.Request;
import live2d.http.models.Response;
import live2d.models.Live2dProject;
import live2d.pages.appmain.MainPage;
import live2d.util.FileChooser;
import live2d.util.Http;
import live2d.util.ImageCacheUtil;

@KLink(layout = R.layout.project_upload_info_layout)
public class ProjectEditor
{
    /**
     * Shared with ProjectEditorViewer and changed in place: the text watchers, the file pickers
     * and the ID write-back after upload all edit this object.
     */
    private Live2dProject project;

    /**
     * When true the info card starts visible, which onUpload treats as already tested; the no-arg
     * constructor clears it, so a new project must pass through the viewer first.
     */
    private boolean needTest;
    /**
     * Decides whether the remove button is visible.
     */
    private boolean isRemove;
    
    /**
     * New project: the delegated constructor sets needTest to true, so it is reset to false
     * afterwards.
     */
    public ProjectEditor()
    {
        this(new Live2dProject());
        needTest = false;
    }

    /**
     * Existing project with the remove button hidden.
     */
    public ProjectEditor(Live2dProject project)
    {
        this(project, false);
    }
    
    public ProjectEditor(Live2dProject project, boolean isRemove)
    {
        this.project = project;
        needTest = true;
        this.isRemove = isRemove;
    }

    /**
     * Its visibility is the test gate: onUpload refuses while it is not shown, and the back
     * listener set in onTestProject fades it in.
     */
    @KLink(id = R.id.card_project_info)
    private View projectInfoCard;
    @KLink(id = R.id.model_path)
    private TextView project_model_path;
    @KLink(id = R.id.project_zip_path)
    private TextView project_zip_path;
    @KLink(id = R.id.project_image)
    private TextView project_image;
    @KLink(id = R.id.project_id)
    private EditText project_id;
    @KLink(id = R.id.project_name)
    private EditText project_name;
    @KLink(id = R.id.project_info)
    private EditText project_info;
    @KLink(id = R.id.project_version)
    private EditText project_version;

    @KLink(id = R.id.btn_remove)
    private View removeButton;
    @KLink(id = R.id.btn_test_project)
    private View testButton;

    /**
     * The public list_* views form a preview of how the project looks in a list; TextAdapter
     * updates them as the form changes.
     */
    @KLink(id = R.id.list_project_name)
    public TextView list_project_name;
    @KLink(id = R.id.list_model_logo)
    public ImageView list_project_logo;
    @KLink(id = R.id.list_project_version)
    public TextView list_project_version;
    @KLink(id = R.id.list_project_info)
    public TextView list_project_info;
    @KLink(id = R.id.list_project_uploader)
    public TextView list_upload_user_name;
    @KLink(id = R.id.list_project_upload_time)
    public TextView list_upload_time;

    /**
     * Fills the form and the preview from project. Path, model, ID and logo go in as hints, so the
     * fields show them greyed, while name, version and info go in as editable text. An ID of 0 is
     * treated as unassigned and is not shown.
     */
    protected void onLinkInit()
    {
        if (project != null)
        {
            if (project.project_path != null)
            {
                project_zip_path.setHint(project.project_path);
            }
            if (project.model_json != null)
            {
                project_model_path.setHint(project.model_json);
            }

            if (project.ID != 0)
            {
                project_id.setHint(project.ID + "");
            }

            if (project.project_name != null)
            {
                project_name.setText(project.project_name);
                list_project_name.setText(project.project_name);
            }

            if (project.project_version != null)
            {
                project_version.setText(project.project_version);
                list_project_version.setText(project.project_version);
            }

            if (project.project_uploader != null)
            {
                list_upload_user_name.setText(project.project_uploader);
            }

            if (project.project_logo != null)
            {
                project_image.setHint(project.project_logo);
                ImageCacheUtil.display(project.project_logo, list_project_logo);
            }

            if (project.project_info != null)
            {
                project_info.setText(project.project_info);
                list_project_info.setText(project.project_info);
            }

            // Without a stored upload time, the preview shows the current local time:
            // year年month月day日, four spaces, then hours:minutes:seconds.
            if (project.project_upload_time != null)
            {
                list_upload_time.setText(project.project_upload_time);
            }
            else
            {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日" + "    " + "HH:mm:ss"); 
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
                list_upload_time.setText(formatter.format(curDate));
            }

            // Each watcher mirrors typed text into the matching preview view through TextAdapter
            // and also writes it into project, so a cleared field becomes an empty string rather
            // than null.
            project_name.addTextChangedListener(new TextAdapter(list_project_name) {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        super.onTextChanged(s, start, before, count);
                        project.project_name = s.toString();
                    }
                });
            project_info.addTextChangedListener(new TextAdapter(list_project_info) {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        super.onTextChanged(s, start, before, count);
                        project.project_info = s.toString();
                    }
                });
            project_version.addTextChangedListener(new TextAdapter(list_project_version) {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        super.onTextChanged(s, start, before, count);
                        project.project_version = s.toString();
                    }
                });
        }

        // INVISIBLE keeps the card's space in the layout, so revealing it later does not shift the
        // views around it.
        projectInfoCard.setVisibility(needTest ? View.VISIBLE: View.INVISIBLE);
        
        removeButton.setVisibility(isRemove ? View.VISIBLE: View.INVISIBLE);
    }

    /**
     * Opens a browser filtered to .zip as the next page. Picking a file replaces zipfile and
     * clears model_json, because that entry was chosen from the previous zip's listing; test and
     * upload then both demand a new model pick.
     */
    @KLink(id = R.id.btn_selected_zip)
    protected final void onSelectedZipFile()
    {
        try
        {
            FileBrowser fileBrowser = FileChooser.create(new FileBrowser.Filter(".zip"), new FileBrowser.FileListener() {

                    @Override
                    public void onFileSelected(FileBrowser fileBrowser, File file)
                    {
                        project.zipfile = file;
                        project_zip_path.setHint(file.getName());
                        project.model_json = null;
                        project_model_path.setHint("运行的模型路径");
                    }
                });
            MainPage.showNext(fileBrowser);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lists the entries of the chosen zip, keeps those matched by KStringFilter with "model.json"
     * and offers them in a choice dialog. It needs zipfile first; without one the zip field shakes
     * and nothing opens. Read failures are only printed.
     */
    @KLink(id = R.id.btn_selected_model)
    protected final void onSelectedModelJson()
    {
        if (project.zipfile == null)
        {
            shake(project_zip_path);
            ToastUtil.show("需要先选择数据包地址");
            return;
        }
        ZipClient client = new ZipClient(project.zipfile);
        try
        {
            List<String> strings = client.listFile();
            final List<String> list = KFilter.filter(strings, new KFilter.KStringFilter("model.json"));
            DialogUtil.showChoose(list, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // which is the row index in list, so it maps directly to an entry.
                        project.model_json = list.get(which);
                        project_model_path.setHint(project.model_json);
                    }
                });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Requires both a zip and a model entry and shakes the missing field otherwise. It then
     * registers a back listener and opens ProjectEditorViewer on this same project, so a
     * background chosen there is stored in this project.
     */
    @KLink(id = R.id.btn_test_project)
    protected final void onTestProject()
    {
        if (project != null)
        {
            if (project.zipfile == null)
            {
                shake(project_zip_path);
                ToastUtil.show("需要先选择数据包地址");
                return;
            }
            if (project.model_json == null)
            {
                shake(project_model_path);
                Animation anim = AnimationUtils.loadAnimation(KActivity.getInstance(), R.anim.shake);
                project_model_path.startAnimation(anim);
                return ;
            }
            MainPage.setOnBackListener(new KViewFlipper.OnBackListener() {

                    @Override
                    public void onBack()
                    {
                        // On return, a card that is still hidden fades in over 700 ms after a 1000
                        // ms delay. Once the card is visible, later returns do nothing, and
                        // onUpload accepts the visible card as proof of a test.
                        if (!projectInfoCard.isShown())
                        {
                            projectInfoCard.postDelayed(new Runnable() {

                                    @Override
                                    public void run()
                                    {
                                        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                                        aa.setDuration(700);
                                        projectInfoCard.startAnimation(aa);
                                        projectInfoCard.setVisibility(View.VISIBLE);
                                    }
                                }, 1000);
                        }
                    }
                });
            MainPage.showNext(new ProjectEditorViewer(project));
        }
    }

    /**
     * Logo picked on the device; null means no new logo, and onUpload then requires an existing
     * project_logo. uploadImage sends it under the key "logo".
     */
    private File imageFile;

    /**
     * Image picker for .png, .jpg and .jpeg. The chosen file is decoded straight into the preview
     * logo; only imageFile changes here, project_logo stays as it is.
     */
    @KLink(id = R.id.project_image)
    protected void onProjectImageClick()
    {
        try
        {
            FileBrowser fileBrowser = FileChooser.create(new FileBrowser.Filter(".png", ".jpg", ".jpeg"), new FileBrowser.FileListener() {

                    @Override
                    public void onFileSelected(FileBrowser fileBrowser, File file)
                    {
                        imageFile = file;
                        project_image.setText(file.getName());
                        // try-with-resources closes the stream after decoding, also when decoding
                        // throws.
                        try (FileInputStream in = new FileInputStream(file))
                        {
                            list_project_logo.setImageBitmap(BitmapFactory.decodeStream(in));
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            MainPage.showNext(fileBrowser);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in order, and the first failure shakes its field and returns. They require a
     * zip or an existing project_path, a model entry, a shown info card, a name of 2 to 32
     * characters, a logo source, a version of at most 32 characters and info of at most 256
     * characters. For example, a name of "A" passes the null check and fails the length check. The
     * upload starts only after the confirm dialog.
     */
    @KLink(id = R.id.btn_upload_project)
    public final void onUpload()
    {
        // An existing project with a project_path passes without a new zip.
        if (project.project_path == null && project.zipfile == null)
        {
            ToastUtil.show("上传的数据包 必须选择");
            shake(project_zip_path);
            return;
        }
        else if (project.model_json == null)
        {
            ToastUtil.show("运行的模型 必须选择");
            shake(project_model_path);
            return;
        }
        else if (!projectInfoCard.isShown())
        {
            ToastUtil.show("上传模型 必须已经经过测试");
            shake(testButton);
            return;
        }
        else if (project.project_name == null)
        {
            ToastUtil.show("项目名称必须设置");
            shake(project_name);
            return;
        }
        else if (project.project_name.length() < 2)
        {
            ToastUtil.show("项目名称必须大于2个字");
            shake(project_name);
            return;
        }
        else if (project.project_name.length() > 32)
        {
            ToastUtil.show("项目名称必须小于32个字");			
			shake(project_name);
            return;
        }

        else if (project.project_logo == null && imageFile == null)
        {
            ToastUtil.show("列表的展示图片必须设置");
            shake(project_image);
            return;
        }

        else if (project.project_version != null && project.project_version.length() > 32)
        {
            ToastUtil.show("项目版本必须小于32个字");			
			shake(project_version);
            return;
        }

        else if (project.project_info != null && project.project_info.length() > 256)
        {
            ToastUtil.show("项目说明必须小于128个字");			
			shake(project_info);
            return;
        }

        DialogUtil.showConfirm("项目上传", "您确定已经编辑好项目信息了咩?~ , 上传以后大家都可以看到了呦~", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // A fresh ProgressDialog for each confirm; all the chained callbacks below
                    // report through this field.
                    progressDialog = new ProgressDialog();
                    DialogUtil.showDialog("当前进度", KActivity.initView(progressDialog));
                    Live2dProject upload = new Live2dProject();
                    FieldUtil.copy(project, upload);
                    upload.zipfile = project.zipfile;
                    if (upload.project_path != null && upload.project_path.startsWith("http://"))
                    {
                        upload.project_path = null;
                    }
                    if (upload.project_logo != null && upload.project_logo.startsWith("http://"))
                    {
                        upload.project_logo = null;
                    }
                    uploadProject(upload);
                }
            }, null);
    }

    /**
     * Set on confirm in onUpload and read by every upload step's callbacks.
     */
    private ProgressDialog progressDialog;

    @KLink(layout = R.layout.upload_progress_layout)
    private static class ProgressDialog
    {
        @KLink(id = R.id.pb_upload_all)
        private ProgressBar progressBar;
        @KLink(id = R.id.tv_prgress)
        private TextView textView;

        @KLink(id = R.id.cb_upload_image)
        protected CheckBox image;

        @KLink(id = R.id.cb_upload_zip)
        protected CheckBox zip;

        @KLink(id = R.id.cb_upload_model)
        protected CheckBox model;

        public final void setProgress(int max, int progress)
        {
            progressBar.setMax(max);
            progressBar.setProgress(progress);
        }

        public final void setProgress(String title)
        {
            textView.setText(title);
        }

        /**
         * Every caller passes a max of 3, one unit per chained step.
         */
        public final void setProgress(String title, int max, int progress)
        {
            setProgress(title);
            setProgress(max, progress);
        }
    }

    /**
     * Each request carries the user ID from the loaded OAuthUser and the given project's ID. For a
     * new project this ID is 0 until uploadProject stores the server's ID on the copy, so the
     * image and zip requests that follow carry the assigned ID.
     */
    private final Request makeRequest(Live2dProject upload)
    {
        Request request = new Request();
        request.setUserID(ElrotixActivity.load(OAuthUser.class).ID);
        request.setProjectID(upload.ID);
        return request;
    }

    /**
     * First step: posts the project fields. Success ticks the model box at 1 of 3 and moves on to
     * uploadImage; failure logs and ends the chain there, so neither file is sent.
     */
    private final void uploadProject(Live2dProject project)
    {
        progressDialog.setProgress("正在准备上传模型...", 3, 0);
        Request request = makeRequest(project);
        request.setProject(project);
        HttpMimeUtil.doPost(Http.uploadProject(), request, new HttpUtil.OnResultListener.OnResponseListener<Response>() {

                @Override
                public void onResult(Response response)
                {
                    if (response.isSuccessful())
                    {
                        progressDialog.setProgress("上传模型成功,开始上传图片", 3, 1);
                        progressDialog.model.setChecked(true);
                        if (response.projectID != 0 && project.ID == 0)
                        {
                            // 返回新项目ID; the editor's project keeps it too, so the next upload
                            // updates this project.
                            project.ID = response.projectID;
                            ProjectEditor.this.project.ID = response.projectID;
                        }
                        uploadImage(project);
                    }
                    else
                    {
                        progressDialog.setProgress("上传模型失败,开始上传图片", 3, 1);
                        KLog.w(ProjectEditor.class, "uploadProject", response.log);
                    }
                }

                @Override
                protected void onCancelDialog()
                {
                }
            });
    }

    /**
     * Second step. With a new logo file it posts the file under the multipart key "logo"; success
     * ticks the image box and calls uploadZip, failure shows a toast and ends the chain. Without a
     * file the step is ticked as done and the zip step starts at once.
     */
    private final void uploadImage(Live2dProject project)
    {
        if (imageFile != null)
        {
            Request request = makeRequest(project);
            HashMap<String, File> map = new HashMap<>();
            map.put("logo", this.imageFile);
            HttpMimeUtil.doPost(Http.uploadFile(), request, map, new HttpUtil.OnResultListener.OnResponseListener<Response>() {

                    @Override
                    public void onResult(Response response)
                    {
                        if (response.isSuccessful())
                        {
                            progressDialog.setProgress("上传图片成功,开始上传数据包", 3, 2);
                            progressDialog.image.setChecked(true);
                            uploadZip(project);
                        }
                        else
                        {
                            progressDialog.setProgress("上传图片失败,开始上传数据包", 3, 2);
                            KLog.w(ProjectEditor.class, "uploadProject", response.log);
                            ToastUtil.show("上传失败 : " + response.msg);
                        }
                    }

                    @Override
                    protected void onCancelDialog()
                    {
                    }
                });
        }
        else
        {
            progressDialog.image.setChecked(true);
            progressDialog.setProgress("开始上传数据包", 3, 2);
            uploadZip(project);
        }
    }

    /**
     * Last step: posts zipfile under the key "zip" and ends at 3 of 3 in every branch; only
     * success or the no-file case ticks the zip box.
     */
    private final void uploadZip(Live2dProject project)
    {
        if (project.zipfile != null)
        {
            // Used only by onException below; the message carries the exception text in obj.
            final Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg)
                {
                    progressDialog.setProgress("上传数据包失败", 3, 3);
                    ToastUtil.show("上传失败 : " + msg.obj);
                }
            };
            Request request = makeRequest(project);
            HashMap<String, File> map = new HashMap<>();
            map.put("zip", project.zipfile);
            HttpMimeUtil.doPost(Http.uploadFile(), request, map, new HttpUtil.OnResultListener.OnResponseListener<Response>() {

                    @Override
                    public void onResult(Response response)
                    {
                        if (response.isSuccessful())
                        {
                            progressDialog.setProgress("上传数据包成功", 3, 3);
                            progressDialog.zip.setChecked(true);
                        }
                        else
                        {
                            progressDialog.setProgress("上传数据包失败", 3, 3);
                            KLog.w(ProjectEditor.class, "uploadProject", response.log);
                            ToastUtil.show("上传失败 : " + response.msg);
                        }
                    }

                    @Override
                    public void onException(Exception e)
                    {
                        // On an exception, the dialog shows the failure at 3 of 3 through the
                        // handler, with the zip step left unticked.
                        handler.obtainMessage(0, e.getMessage()).sendToTarget();
                    }
                });
        }
        else
        {
            progressDialog.zip.setChecked(true);
            progressDialog.setProgress("上传数据包完成", 3, 3);
        }
    }


    /**
     * Asks for confirmation, then posts a remove request with this project's ID. On success it
     * shows a toast and goes back a page; on failure it shows the server message and stays.
     */
    @KLink(id = R.id.btn_remove)
    private final void removeProject()
    {
        DialogUtil.showChoose("提示", "确定要删除这个项目吗?~", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Request request = makeRequest(project);
                    HttpMimeUtil.doPost(Http.removeProject(), request, new HttpUtil.OnResultListener.OnResponseListener<Response>() {

                            @Override
                            public void onResult(Response response)
                            {
                                if (response.isSuccessful())
                                {
                                    ToastUtil.show("项目删除完成 , 请刷新列表...");
                                    MainPage.back();
                                }
                                else
                                {
                                    ToastUtil.show("项目删除失败 : " + response.msg);
                                }
                            }
                        });
                }
            });
    }

    /**
     * Loads the shake animation anew on each call and plays it on the given view to point at the
     * field that needs attention.
     */
    private final void shake(View view)
    {
        Animation anim = AnimationUtils.loadAnimation(KActivity.getInstance(), R.anim.shake);
        view.startAnimation(anim);
    }

    /**
     * TextWatcher that copies each change into a preview TextView. The anonymous subclasses in
     * onLinkInit call super first and then store the text in project.
     */
    private static class TextAdapter implements TextWatcher
    {
        private TextView textView;

        public TextAdapter(TextView textView)
        {
            this.textView = textView;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            textView.setText(s);
        }
    }

    /**
     * Leaves this page through MainPage without saving anything.
     */
    @KLink(id = R.id.btn_back)
    public final void onBack()
    {
        MainPage.back();
    }

}
