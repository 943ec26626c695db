/*
 * Request body for the HTTP calls: it inherits key and secret from AppKey and carries optional
 * paging, project, user, comment and IDs. Setters let callers fill only what a call needs.
 */
package live2d.http.models;

import com.elrotix.oauths.model.OAuthUser;
import com.elrotix.util.tagx.TagXAnnotation;

import live2d.models.Live2dProject;

/**
 * @ClassName Request
 */
@TagXAnnotation(skipDefault = true)
public class Request extends AppKey {
	protected Paging paging;
	protected Live2dProject project;
	protected OAuthUser user;
	protected Comment comment;
	protected int userID, projectID;

	public final void reset() {
		// Goes through getPaging, so reset works even when no paging was set.
		getPaging().index = 0;
	}

	/**
	 * Returns this for chaining; passing null makes the next getPaging create a fresh default.
	 */
	public final Request setPaging(Paging paging) {
		this.paging = paging;
		return this;
	}

	public final Paging getPaging() {
		// Created lazily with index 0 and size 30.
		if (this.paging == null) {
			this.paging = new Paging();
		}
		return this.paging;
	}

	public final int getUserID() {
		return userID;
	}

	public final void setUserID(int userID) {
		this.userID = userID;
	}

	public final int getProjectID() {
		return projectID;
	}

	public final void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public final OAuthUser getUser() {
		return user;
	}

	public final void setUser(OAuthUser user) {
		this.user = user;
	}

	public final Live2dProject getProject() {
		return project;
	}

	public final void setProject(Live2dProject project) {
		this.project = project;
	}

	public final Comment getComment() {
		return comment;
	}

	public final void setComment(Comment comment) {
		this.comment = comment;
	}
}
