package live2d.util;

/**
 * The server's calls, one URL each, under the http_address setting that WebUtil.init() reads.
 */
public class Http {

	/** Base address ending with '/', set by WebUtil.init(). */
	static String address;

	public static String login() {
		return address + "login";
	}

	public static String list() {
		return address + "list";
	}

	public static String commentList() {
		return address + "commentList";
	}

	public static String sendComment() {
		return address + "sendComment";
	}

	public static String uploadProject() {
		return address + "uploadProject";
	}

	public static String uploadFile() {
		return address + "uploadFile";
	}

	public static String removeProject() {
		return address + "removeProject";
	}

	/** The update check, used by UpdateUtil. */
	static String update() {
		return address + "update";
	}
}
