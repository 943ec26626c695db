/*
 * Reply from the server: code, message, log and optional user, project, project list, comments and
 * ID.
 */
package live2d.http.models;

import com.elrotix.oauths.model.OAuthUser;

import java.util.ArrayList;
import java.util.List;

import live2d.models.Live2dProject;

/**
 * @ClassName Response
 */
public class Response {
	public Response() {

	}

	public Response(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public Response(String msg) {
		this.msg = msg;
	}

	public int code;
	public String msg, log;
	public OAuthUser user;
	public Live2dProject project;
	/**
	 * projects starts as an empty list; comments stays null unless set.
	 */
	public List<Live2dProject> projects = new ArrayList<Live2dProject>();
	public List<Comment> comments;
	public int projectID;
	/**
	 * Code 0 means success, so the no-arg and message-only constructors both give a successful
	 * response.
	 */
	public final boolean isSuccessful() {
		return code == 0;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
}
