/*
 * Comment with author, ID and timestamp; KLink binds only text and time to list views.
 */
package live2d.http.models;

import com.elrotix.android.annotation.KLink;
import com.elrotix.oauths.model.OAuthUser;

import elrotix.wallpaper.live2d.R;

/**
 * @ClassName Comment
 */
@KLink(layout = R.layout.comment_list_element_left)
public class Comment {
	public int ID;
	@KLink(id = R.id.comment_text)
	public String text;
	@KLink(id = R.id.comment_time)
	public String time;
	public OAuthUser user;
	public long time_stamp;
}
