/*
 * Shows one project's comment page: the project's summary card, a list of comments and an input
 * box for posting. onLinkInit attaches the adapter, fills the card and requests the first page.
 * loadComment and loadMore share one paging request and append each returned batch to the list the
 * adapter reads. A sent comment is checked for project, length and login, posted, and on success
 * inserted locally at the top with the current time, without reloading the list. A sentinel entry
 * in the list is drawn as a load-more row.
 */
package live2d.pages.comments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotix.android.KActivity;
import com.elrotix.android.annotation.KLink;
import com.elrotix.android.utils.HttpUtil;
import com.elrotix.android.utils.ToastUtil;
import com.elrotix.oauths.model.OAuthUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import elrotix.wallpaper.live2d.R;

import live2d.ElrotixActivity;
import live2d.http.models.Comment;
import live2d.http.models.Request;
import live2d.http.models.Response;
import live2d.models.Live2dProject;
import live2d.pages.appmain.MainPage;
import live2d.util.Http;
import live2d.util.ImageCacheUtil;

@KLink(layout=R.layout.comments_layout)
public class CommentList {
	
	@KLink(id = R.id.comment_list)
	private ListView listView;
	
	@KLink(id = R.id.comment_edit_text)
	private EditText editText;
	
	@KLink(id = R.id.include1)
	private View modelInfoView;
	
	private BaseAdapter baseAdapter;
	
	/**
	 * Sentinel entry; getView compares each item with it via equals and draws a load-more row in
	 * its place.
	 */
	private final Comment loadMoreMark = new Comment();
	
	/**
	 * Backing list for the adapter; each change to it is followed by notifyDataSetChanged so the
	 * list view stays in step.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	
	/**
	 * Shared by loadComment and loadMore so the paging index carries over between calls;
	 * onCommentSend builds its own request instead.
	 */
	private Request request = new Request();
	
	private Live2dProject project;
	
	public CommentList(Live2dProject modelInfo) {
		this.project = modelInfo;
	}
	
	public void onLinkInit (Context context){
		initListView(context);
		KActivity.fillView(modelInfoView, project);
		ImageCacheUtil.display(project.project_logo, (ImageView)modelInfoView.findViewById(R.id.list_model_logo));
		// Hidden while there are no comments; INVISIBLE still keeps the list's space in the
		// layout.
		listView.setVisibility(comments.size()==0?View.INVISIBLE:View.VISIBLE);
		loadComment();
	}

	public void loadComment (){
		// Restarts paging at index 0 and sets the project ID, which loadMore does not set and so
		// takes from here.
		request.getPaging().index = 0;
		request.setProjectID(project.ID);
		HttpUtil.doPost(Http.commentList(), request, new HttpUtil.OnResultListener.OnResponseListener<Response>() {
			@Override
			public void onResult(Response t) {
				if(t.isSuccessful()){
					if(t.comments!=null){
						comments.addAll(t.comments);
						baseAdapter.notifyDataSetChanged();
					}
					listView.setVisibility(comments.size()==0?View.INVISIBLE:View.VISIBLE);
					ToastUtil.show("信息已更新");
				}
				else{
					ToastUtil.show("发送失败 : " + t.msg);
				}
			}
		});
	}
	
	public void loadMore (){
		// Moves to the next page before posting; after loadComment the index is 0, so the first
		// loadMore asks for page 1 and the next for page 2.
		request.getPaging().index++;
		HttpUtil.doPost(Http.commentList(), request, new HttpUtil.OnResultListener.OnResponseListener<Response>() {
			@Override
			public void onResult(Response t) {
				if(t.isSuccessful()){
					if(t.comments!=null){
						comments.addAll(t.comments);						
						baseAdapter.notifyDataSetChanged();
					}
					ToastUtil.show("信息已更新");
				}
				else{
					ToastUtil.show("发送失败 : " + t.msg);
				}
			}
		});
	}
	
	@KLink(id = R.id.send_comment_button)
	public void onCommentSend(){
		final String text = editText.getText().toString();
		// A project ID of 0 marks a local model, which cannot take comments; this is checked
		// before the text length.
		if(project.ID==0){
			ToastUtil.show("本地模型是不能评论的...");
		}
		else if(text.length()<1){
			ToastUtil.show("输入长度要求大于 1");
		}
		else if(text.length()>200){
			ToastUtil.show("输入长度要求小于 200");
		}
		else{
			final OAuthUser user = ElrotixActivity.load(OAuthUser.class);
			// Without a saved user nothing is sent, and the menu is opened so the user can log in
			// from it.
			if(user == null){
				ToastUtil.show("匿名 差评 神马的是不允许的~");
				MainPage.showMenu();
			}
			else{
				// makeRequest loads the saved user again for its ID; this local request shadows
				// the shared paging field.
				Request request = makeRequest();
				final Comment comment = new Comment();
				comment.text = text;
				request.setComment(comment);
				HttpUtil.doPost(Http.sendComment(), request, new HttpUtil.OnResultListener.OnResponseListener<Response>() {
					@Override
					public void onResult(Response t) {
						if(t.isSuccessful()){
							ToastUtil.show("信息已发送");
							editText.setText("");
							// The user and time are filled in only after the server accepts the
							// comment, and index 0 makes it show first.
							comment.user = user;
							comment.time = getCurrentTime();
							comments.add(0 , comment);
							baseAdapter.notifyDataSetChanged();
						}
						else{
							ToastUtil.show("信息发送失败 : " + t.msg);
						}
					}
				});
			}
		}
	}
	
	private final Request makeRequest (){
		Request request = new Request();
		request.setUserID(ElrotixActivity.load(OAuthUser.class).ID);
		request.setProjectID(project.ID);
		return request;
	}
	
	private final void initListView (Context context){
		listView.setAdapter(getBaseAdapter());
	}
	
	/**
	 * Created once and reused; the response callbacks call notifyDataSetChanged on this field, so
	 * initListView must run before any reply arrives.
	 */
	private final BaseAdapter getBaseAdapter (){
		if(baseAdapter == null){
			baseAdapter = new BaseAdapter() {
				@Override
				public View getView(int index, View view, ViewGroup viewGroup) {
					Comment comment = comments.get(index);
					if(comment.equals(loadMoreMark)){
						view = KActivity.initView(new Object(){
							@KLink(id = R.id.load_more_clickbale_view)
							private final void onLoadMore (){
								comments.remove(loadMoreMark);
								for (int i = 0; i < 50; i++) {
									comments.add(new Comment());
								}
								comments.add(loadMoreMark);
								notifyDataSetChanged();
							}
						} , R.layout.load_more_layout);
					}
					else{
						// comments by the model's uploader use the right-aligned layout
						if(comment.user.ID == project.project_uploader_id){
							view = KActivity.initView(comment , R.layout.comment_list_element_right);
						}
						else{
							view = KActivity.initView(comment);
						}
						// fillView binds the comment's own fields; the avatar and nickname come
						// from comment.user and are set by hand below.
						KActivity.fillView(view, comment);
						ImageCacheUtil.displayICON(comment.user.avatar, (ImageView)view.findViewById(R.id.user_shortcut_icon));
						TextView user_shortcut_name = (TextView)view.findViewById(R.id.user_shortcut_name);
						user_shortcut_name.setText(comment.user.nickname);
					}
					return view;
				}
				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public Object getItem(int position) {
					return comments.get(position);
				}
				@Override
				public int getCount() {
					return comments.size();
				}
			};
		}
		return baseAdapter;
	}
	
	@KLink(id = R.id.comment_list_back_action)
	public final void onBack(){
		MainPage.back();
	}
	
	/**
	 * A new formatter is made on each call, so no SimpleDateFormat instance is shared; a post at
	 * 9:05:07 gives 09:05:07 after the date.
	 */
	private final static String getCurrentTime() {  
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");       
	     Date curDate = new Date(System.currentTimeMillis());
	     return formatter.format(curDate);
	}  
	
}
