// Stand-in for the app's web service, which is gone: a small in-memory server on loopback that
// speaks the app's wire format (TagX XML of Request in, TagX XML of Response or ApplicationUpdate out).
package live2d.server;

import com.elrotix.oauths.model.OAuthUser;
import com.elrotix.util.file.FileUtil;
import com.elrotix.util.tagx.TagX;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live2d.http.models.ApplicationUpdate;
import live2d.http.models.Comment;
import live2d.http.models.Paging;
import live2d.http.models.Request;
import live2d.http.models.Response;
import live2d.models.Live2dProject;

/**
 * Calls are POSTs to /live2d/&lt;call&gt;; uploaded files are served by GET under /live2d/files/.
 */
public class StubServer implements HttpHandler {

	/** Answered by the update call. */
	public ApplicationUpdate update = new ApplicationUpdate();
	public final List<OAuthUser> users = new ArrayList<OAuthUser>();
	/** In upload order; list pages through them. */
	public final List<Live2dProject> projects = new ArrayList<Live2dProject>();
	/** Per project ID, newest first. */
	public final Map<Integer, List<Comment>> comments = new HashMap<Integer, List<Comment>>();
	/** Uploaded files by their path under /live2d/files/. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private final HttpServer server;
	private int lastID;

	private StubServer(HttpServer server) {
		this.server = server;
		update.versonCode = 1;
		update.title = "Live2D Wallpaper 1.0";
	}

	public static StubServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		StubServer stub = new StubServer(http);
		http.createContext("/live2d/", stub);
		http.start();
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		TagX.setCharSet("utf-8");
		StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("StubServer on http://localhost:" + stub.server.getAddress().getPort() + "/live2d/");
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String call = exchange.getRequestURI().getPath().substring("/live2d/".length());
			if (call.startsWith("files/")) {
				byte[] data = files.get(call.substring("files/".length()));
				send(exchange, data == null ? 404 : 200, data);
				return;
			}
			Map<String, byte[]> parts = readParts(exchange);
			Request request = new TagX(new String(parts.get("request"), StandardCharsets.UTF_8)).toObject(Request.class);
			Object answer = "update".equals(call) ? update : answer(call, request, parts, exchange);
			if (answer == null) {
				send(exchange, 404, null);
			} else {
				send(exchange, 200, new TagX(answer).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, null);
		}
	}

	/** The Response of a call, null for an unknown call. */
	private Response answer(String call, Request request, Map<String, byte[]> parts, HttpExchange exchange) throws IOException {
		Response response = new Response();
		if ("login".equals(call)) {
			OAuthUser given = request.getUser();
			if (given == null || given.openID == null || given.platform == null) {
				return new Response(1, "no user");
			}
			response.user = findUser(given);
			if (response.user == null) {
				given.ID = ++lastID;
				users.add(given);
				response.user = given;
			}
			return response;
		}
		if ("list".equals(call)) {
			response.projects = page(projects, request.getPaging());
			return response;
		}
		if (!"uploadProject".equals(call) && !"uploadFile".equals(call) && !"removeProject".equals(call)
				&& !"commentList".equals(call) && !"sendComment".equals(call)) {
			return null;
		}
		OAuthUser user = findUser(request.getUserID());
		if (user == null && !"commentList".equals(call)) {
			return new Response(1, "unknown user");
		}
		if ("uploadProject".equals(call) && request.getProjectID() == 0) {
			Live2dProject given = request.getProject();
			if (given == null) {
				return new Response(2, "no project");
			}
			Live2dProject project = new Live2dProject();
			copyInfo(given, project);
			project.ID = ++lastID;
			project.project_uploader = user.nickname;
			project.project_uploader_id = user.ID;
			project.project_upload_time = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss").format(new Date());
			projects.add(project);
			response.projectID = project.ID;
			return response;
		}
		Live2dProject project = findProject(request.getProjectID());
		if (project == null) {
			return new Response(2, "unknown project");
		}
		if ("commentList".equals(call)) {
			response.comments = page(commentsOf(project.ID), request.getPaging());
			return response;
		}
		if ("sendComment".equals(call)) {
			Comment given = request.getComment();
			if (given == null || given.text == null || given.text.trim().length() == 0) {
				return new Response(4, "empty text");
			}
			Comment comment = new Comment();
			comment.ID = ++lastID;
			comment.text = given.text;
			comment.user = user;
			comment.time_stamp = System.currentTimeMillis();
			comment.time = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss").format(new Date(comment.time_stamp));
			commentsOf(project.ID).add(0, comment);
			return response;
		}
		if (project.project_uploader_id != user.ID) {
			return new Response(3, "not your project");
		}
		if ("uploadProject".equals(call)) {
			if (request.getProject() == null) {
				return new Response(2, "no project");
			}
			copyInfo(request.getProject(), project);
			response.projectID = project.ID;
		} else if ("removeProject".equals(call)) {
			projects.remove(project);
			comments.remove(project.ID);
			files.keySet().removeIf(path -> path.startsWith(project.ID + "/"));
		} else if (parts.containsKey("logo")) {
			project.project_logo = store(exchange, project, "logo", parts);
		} else if (parts.containsKey("zip")) {
			project.project_path = store(exchange, project, "zip", parts);
		} else {
			return new Response(5, "no file");
		}
		return response;
	}

	/** Fields the uploader edits; uploader, time and file addresses stay the server's. */
	private static void copyInfo(Live2dProject from, Live2dProject to) {
		to.project_name = from.project_name;
		to.project_version = from.project_version;
		to.project_info = from.project_info;
		to.project_background = from.project_background;
		to.model_json = from.model_json;
	}

	/** Keeps the part's bytes under "ID/part/file name" and answers the URL that serves them. */
	private String store(HttpExchange exchange, Live2dProject project, String part, Map<String, byte[]> parts) throws IOException {
		String prefix = project.ID + "/" + part + "/";
		files.keySet().removeIf(path -> path.startsWith(prefix));
		String name = new String(parts.get(part + ".filename"), StandardCharsets.UTF_8);
		files.put(prefix + name, parts.get(part));
		return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/live2d/files/" + prefix
				+ URLEncoder.encode(name, "UTF-8").replace("+", "%20");
	}

	private OAuthUser findUser(OAuthUser given) {
		for (OAuthUser user : users) {
			if (given.platform.equals(user.platform) && given.openID.equals(user.openID)) {
				return user;
			}
		}
		return null;
	}

	private OAuthUser findUser(int ID) {
		for (OAuthUser user : users) {
			if (user.ID == ID) {
				return user;
			}
		}
		return null;
	}

	private Live2dProject findProject(int ID) {
		for (Live2dProject project : projects) {
			if (project.ID == ID) {
				return project;
			}
		}
		return null;
	}

	private List<Comment> commentsOf(int projectID) {
		List<Comment> list = comments.get(projectID);
		if (list == null) {
			list = new ArrayList<Comment>();
			comments.put(projectID, list);
		}
		return list;
	}

	private static <T> List<T> page(List<T> all, Paging paging) {
		int from = Math.min(paging.getOffset(), all.size());
		return new ArrayList<T>(all.subList(from, Math.min(from + paging.size, all.size())));
	}

	/**
	 * The body as parts: a plain body is the part "request"; multipart/form-data gives each part by
	 * its name, and a file part's name also under "&lt;name&gt;.filename".
	 */
	private static Map<String, byte[]> readParts(HttpExchange exchange) throws IOException {
		byte[] body = FileUtil.getBytes(exchange.getRequestBody());
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data")) {
			parts.put("request", body);
			return parts;
		}
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + "boundary=".length())).getBytes(StandardCharsets.UTF_8);
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headStart = start + boundary.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headStart);
			if (headEnd < 0) {
				break;
			}
			int next = indexOf(body, boundary, headEnd);
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			String name = value(head, "name");
			byte[] data = new byte[next - 2 - (headEnd + 4)];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			parts.put(name, data);
			String fileName = value(head, "filename");
			if (fileName != null) {
				parts.put(name + ".filename", fileName.getBytes(StandardCharsets.UTF_8));
			}
			start = next;
		}
		return parts;
	}

	/** A quoted value of the Content-Disposition header, like name="zip". */
	private static String value(String head, String key) {
		int at = head.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = head.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int from = at + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}

	private static void send(HttpExchange exchange, int code, byte[] data) throws IOException {
		exchange.sendResponseHeaders(code, data == null ? -1 : data.length);
		if (data != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(data);
		}
		exchange.close();
	}
}
