/*
 * Shows a test page for a project: the chosen model.json path and a Live2dView running the
 * project's model. Dialogs let the user try expressions and motions and pick a background image
 * from the project's zip. The page edits the Live2dProject it was given, the same object
 * ProjectEditor holds, so a background chosen here stays with the editor for upload. Each button
 * reads the model back from the view when pressed.
 */
package live2d.pages.upload;

import android.content.DialogInterface;
import android.widget.TextView;

import com.elrotix.android.annotation.KLink;
import com.elrotix.android.utils.AssetsUtil;
import com.elrotix.android.utils.DialogUtil;
import com.elrotix.zip.ZipClient;

import java.util.ArrayList;
import java.util.List;

import jp.evvetix.utils.android.ModelSetting;

import elrotix.wallpaper.live2d.R;

import live2d.models.Live2dModel;
import live2d.models.Live2dProject;
import live2d.models.Live2dView;
import live2d.pages.appmain.MainPage;

@KLink(layout = R.layout.project_upload_shower_layout)
public class ProjectEditorViewer
{
    /**
     * Held by reference, so writes to project_background are seen by the caller.
     */
    private Live2dProject project;
    
    @KLink(id = R.id.model_path)
    public TextView model_json;

    
    @KLink(id = R.id.live2d_view)
    public Live2dView live2dView;
    
    public ProjectEditorViewer(Live2dProject project)
    {
        this.project = project;
    }
    
    /**
     * Shows model_json in the path text and hands the project's model to the view; later buttons
     * work on the model the view holds.
     */
    protected void onLinkInit()
    {
        model_json.setText(project.model_json);
        live2dView.setModel(project.getLive2dModel());
    }
    
    /**
     * Lists the model setting's expression names; the row index picks the name to apply.
     */
    @KLink(id = R.id.btn_set_model_expression)
    public final void onSetExpression()
    {
        final Live2dModel model = live2dView.getModel();
        final ModelSetting modelSetting = model.getModelSetting();
        final String[] expressionNames = modelSetting.getExpressionNames();
        DialogUtil.showChoose(expressionNames, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    model.setExpression(expressionNames[which]);
                }
            });
    }
    
    /**
     * Two-step choice: a motion group, then one motion of that group listed by file name. The
     * second dialog's row index is the motion number within the group; for example, row 1 of a
     * group with three motions starts motion 1. The last argument is passed as 2.
     */
    @KLink(id = R.id.btn_set_model_motion)
    public final void onSetMotion()
    {
        final Live2dModel model = live2dView.getModel();
        final ModelSetting modelSetting = model.getModelSetting();
        final String[] motionGroupNames = modelSetting.getMotionGroupNames();
        DialogUtil.showChoose(motionGroupNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    final String groupName = motionGroupNames[which];
                    int num = modelSetting.getMotionNum(groupName);
                    // One slot per motion number from 0 to num-1, so each row index equals its
                    // motion index.
                    String[] motionFiles = new String[num];
                    for (int i = 0;i < motionFiles.length;i++)
                    {
                        motionFiles[i] = modelSetting.getMotionFile(groupName, i);
                    }
                    DialogUtil.showChoose(motionFiles, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                model.startMotion(groupName, which, 2);
                            }
                        });
                }
            });
    }
    
    /**
     * Row 0 is the project default and clears project_background. The other rows are zip entries
     * ending in ".png" or ".jpeg", matched case-sensitively, so the chosen row is showList.get(which).
     */
    @KLink(id = R.id.btn_set_model_background)
    public final void onSetModelBackgroundInfo()
    {
        try
        {
            // Kept for the click callback, which reads the chosen entry from this same client.
            final ZipClient client = new ZipClient(project.zipfile);
            List<String> strings = client.listFile();
            final List<String> showList = new ArrayList<>();
            showList.add("使用项目默认");
            for (String name : strings)
            {
                if (name.endsWith(".png") || name.endsWith(".jpeg"))
                {
                    showList.add(name);
                }
            }
            DialogUtil.showChoose("选择显示图片", showList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (which == 0)
                    {
                        project.project_background = null;
                        try
                        {
                            // Row 0 restores the background bundled in the app's assets.
                            live2dView.getRenderer().setBackground(AssetsUtil.get("image/background.png"));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        project.project_background = showList.get(which);
                        try
                        {
                            live2dView.getRenderer().setBackground(client.get(project.project_background));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }



    }
    
    @KLink(id = R.id.btn_back)
    public final void onBack()
    {
        MainPage.back();
    }
    
}
