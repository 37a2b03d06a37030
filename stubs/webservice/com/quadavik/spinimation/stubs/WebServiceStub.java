/*
 * Stand-in for the app's web service, http://203.0.113.10/webService.php, which can't be had here.
 * A small working replacement kept in memory, written from the app's callers: it serves the form
 * posts (field "methodName" and the rest) on a local port and answers {"Response": ...} in the shape
 * each caller parses; a refusal shown through WebServiceCommunicatorJSON is
 * "<ErrorMessage>text</ErrorMessage>". It also serves the uploaded photos (GET /media/<file>).
 * start() points the JVM's proxy setting (http.proxyHost/http.proxyPort) at it, so the app keeps its
 * address; stop() leaves that setting in place (a later request then fails fast instead of
 * waiting on the unreachable address).
 */
package com.quadavik.spinimation.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceStub {

	private static final String UNPAID_TYPE = "0";

	private static class User {
		String id, name, pass, email, fbId = "", fbEmail = "", fbName = "", date;
		String isExpire = "Yes", userType = UNPAID_TYPE;
	}

	private static class Spin {
		String id, userId, name, tag, desc, spinType, height, width, catId, date;
		boolean video;
		List<String> files = new ArrayList<String>();
	}

	private static class Comment {
		String id, mediaId, userId, text, date;
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final List<User> users = new ArrayList<User>();
	private final List<Spin> spins = new ArrayList<Spin>(); // oldest first
	private final List<Comment> comments = new ArrayList<Comment>(); // oldest first
	private final Set<String> flags = new HashSet<String>(); // mediaId + "/" + userId
	private final Map<String, byte[]> media = new HashMap<String, byte[]>();
	private int nextUser = 1, nextSpin = 1, nextComment = 1;

	private WebServiceStub() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "WebServiceStub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Starts the stand-in on a free loopback port and points the JVM's HTTP proxy setting at it. */
	public static WebServiceStub start() {
		try {
			WebServiceStub stub = new WebServiceStub();
			stub.server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
			System.setProperty("http.nonProxyHosts", "");
			return stub;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The only way to mark a user paid: getUserType then answers is_expire "No" and this user_type. */
	public synchronized void setPaid(String userId, String userType) {
		User u = userById(userId);
		if (u == null)
			throw new IllegalArgumentException("no user " + userId);
		u.isExpire = "No";
		u.userType = userType;
	}

	/** The ids of all stored spins (private ones too), newest first. */
	public synchronized List<String> mediaIds() {
		List<String> ids = new ArrayList<String>();
		for (int i = spins.size() - 1; i >= 0; i--)
			ids.add(spins.get(i).id);
		return ids;
	}

	// ---------------- HTTP ----------------

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/media/")) {
				byte[] bytes;
				synchronized (this) {
					bytes = media.get(path.substring("/media/".length()));
				}
				send(ex, bytes == null ? 404 : 200, "image/jpeg", bytes == null ? new byte[0] : bytes);
			} else if (path.equals("/webService.php")) {
				Map<String, String> f = new HashMap<String, String>();
				parseForm(ex.getRequestURI().getRawQuery(), f);
				parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), f);
				Object response;
				try {
					response = dispatch(f, host(ex));
				} catch (JSONException e) {
					response = refusal("Server error: " + e.getMessage());
				}
				String body = new JSONObject().put("Response", response).toString();
				send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** The host the request named (for a proxied request, the app's own address). */
	private String host(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Host");
		return h == null || h.isEmpty() ? "127.0.0.1:" + server.getAddress().getPort() : h;
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	// ---------------- methods ----------------

	private synchronized Object dispatch(Map<String, String> f, String host) throws JSONException {
		String m = f.containsKey("methodName") ? f.get("methodName") : "";
		switch (m) {
		case "registration": return registration(get(f, "email"), get(f, "name"), get(f, "password"));
		case "login": return login(get(f, "email"), get(f, "password"));
		case "fbLogin": return fbLogin(get(f, "fb_id"), get(f, "fb_email"), get(f, "fb_user_name"));
		case "getUserType": return getUserType(get(f, "user_id"));
		case "saveMediaSpinBase64": return saveSpin(f, false);
		case "saveMediaSpinBase64Video": return saveSpin(f, true);
		case "newestSpin": return listSpins(get(f, "user_id"), false, host);
		case "filterByMostCommented": return listSpins(get(f, "user_id"), true, host);
		case "getChildMedia": return getChildMedia(get(f, "media_id"), host);
		case "deleteSpin": return deleteSpin(get(f, "media_id"));
		case "flagToMedia": return flagToMedia(get(f, "media_id"), get(f, "user_id"));
		case "getCommentByMediaId": return getComments(get(f, "media_id"));
		case "addCommentToMedia": return addComment(get(f, "media_id"), get(f, "comment"), get(f, "user_id"));
		case "deleteComment": return deleteComment(get(f, "media_id"), get(f, "comment_id"), get(f, "user_id"));
		default: return refusal("Unknown method " + m + ".");
		}
	}

	private Object registration(String email, String name, String password) throws JSONException {
		if (email.trim().isEmpty() || password.isEmpty())
			return refusal("Please enter email and password.");
		if (userByEmail(email) != null)
			return refusal("Email already exists.");
		User u = newUser(name, email);
		u.pass = password;
		return userArray(u);
	}

	private Object login(String email, String password) throws JSONException {
		User u = userByEmail(email);
		if (u == null || password.isEmpty() || !password.equals(u.pass))
			return refusal("Invalid email or password.");
		return userArray(u);
	}

	private Object fbLogin(String fbId, String fbEmail, String fbName) throws JSONException {
		if (fbId.isEmpty())
			return refusal("Facebook login failed.");
		User u = null;
		for (User x : users)
			if (x.fbId.equals(fbId)) u = x;
		if (u == null) {
			u = newUser(fbName, fbEmail);
			u.pass = "";
			u.fbId = fbId;
			u.fbEmail = fbEmail;
			u.fbName = fbName;
		}
		return userArray(u);
	}

	private Object getUserType(String userId) throws JSONException {
		User u = userById(userId);
		JSONObject o = new JSONObject();
		o.put("is_expire", u == null ? "Yes" : u.isExpire);
		o.put("user_type", u == null ? UNPAID_TYPE : u.userType);
		return new JSONArray().put(o);
	}

	/** Answers {"Response":[{"saveMediaSpinResponse":{"error":..,"media_id":..}}]} as the Response. */
	private Object saveSpin(Map<String, String> f, boolean video) throws JSONException {
		String error = "";
		Spin s = new Spin();
		User u = userById(get(f, "user_id"));
		List<byte[]> photos = new ArrayList<byte[]>();
		try {
			for (String part : get(f, "media").split("\\$#")) {
				part = part.trim().replace(' ', '+');
				if (!part.isEmpty())
					photos.add(Base64.getMimeDecoder().decode(part));
			}
		} catch (IllegalArgumentException e) {
			error = "Invalid media.";
		}
		if (u == null)
			error = "Please login to upload.";
		else if (get(f, "spin_name").trim().isEmpty())
			error = "Please enter a spin name.";
		else if (error.isEmpty() && photos.isEmpty())
			error = "No images received.";
		JSONObject result = new JSONObject().put("error", error);
		if (error.isEmpty()) {
			s.id = String.valueOf(nextSpin++);
			s.userId = u.id;
			s.name = get(f, "spin_name");
			s.tag = get(f, "spin_tag");
			s.desc = get(f, "spin_desc");
			s.spinType = get(f, "spin_type");
			s.height = get(f, "img_height");
			s.width = get(f, "img_width");
			s.catId = u.userType;
			s.video = video;
			s.date = now();
			for (int i = 0; i < photos.size(); i++) {
				String file = s.id + "_" + i + ".jpg";
				media.put(file, photos.get(i));
				s.files.add(file);
			}
			spins.add(s);
			result.put("media_id", s.id);
		}
		JSONArray arr = new JSONArray().put(new JSONObject().put("saveMediaSpinResponse", result));
		return new JSONObject().put("Response", arr);
	}

	private Object listSpins(String userId, boolean mostCommented, String host) throws JSONException {
		List<Spin> list = new ArrayList<Spin>();
		for (int i = spins.size() - 1; i >= 0; i--) { // newest first
			Spin s = spins.get(i);
			if (!"1".equals(s.spinType) || s.userId.equals(userId))
				list.add(s);
		}
		if (mostCommented)
			list.sort((a, b) -> commentCount(b.id) - commentCount(a.id)); // stable: ties stay newest first
		JSONArray arr = new JSONArray();
		for (Spin s : list) {
			JSONObject o = new JSONObject();
			o.put("media_id", s.id);
			o.put("image_link", mediaUrl(host, s.files.get(0)));
			o.put("img_height", s.height);
			o.put("img_width", s.width);
			o.put("type", s.video ? "video" : "image");
			o.put("cat_id", s.catId);
			arr.put(o);
		}
		return arr;
	}

	private Object getChildMedia(String mediaId, String host) throws JSONException {
		Spin s = spinById(mediaId);
		if (s == null)
			return new JSONArray().put(new JSONObject().put("error", "Spin not found."));
		StringBuilder links = new StringBuilder();
		for (String file : s.files)
			links.append(links.length() > 0 ? "," : "").append(mediaUrl(host, file));
		User u = userById(s.userId);
		JSONObject o = new JSONObject();
		o.put("error", "");
		o.put("spin_images", links.toString());
		o.put("application_link", "http://" + host + "/spin.php?media_id=" + s.id);
		o.put("spin_name", s.name);
		o.put("user_name", u == null ? "" : u.name);
		o.put("spin_tag", s.tag);
		o.put("total_comment", String.valueOf(commentCount(s.id)));
		o.put("spin_desc", s.desc);
		o.put("date", s.date);
		o.put("user_id", s.userId);
		return new JSONArray().put(o);
	}

	private Object deleteSpin(String mediaId) throws JSONException {
		Spin s = spinById(mediaId);
		if (s == null)
			return new JSONArray().put(new JSONObject().put("isDelete", "No").put("error", "Spin not found."));
		spins.remove(s);
		for (String file : s.files)
			media.remove(file);
		comments.removeIf(c -> c.mediaId.equals(s.id));
		flags.removeIf(k -> k.startsWith(s.id + "/"));
		return new JSONArray().put(new JSONObject().put("isDelete", "Yes").put("error", ""));
	}

	private Object flagToMedia(String mediaId, String userId) throws JSONException {
		String error = "";
		if (spinById(mediaId) == null)
			error = "Spin not found.";
		else if (!flags.add(mediaId + "/" + userId))
			error = "You have already flagged this spin.";
		return new JSONArray().put(new JSONObject().put("is_flag", error.isEmpty() ? "yes" : "no").put("error", error));
	}

	private Object getComments(String mediaId) throws JSONException {
		JSONArray arr = new JSONArray();
		for (Comment c : comments) {
			if (!c.mediaId.equals(mediaId))
				continue;
			User u = userById(c.userId);
			JSONObject o = new JSONObject();
			o.put("comment_id", c.id);
			o.put("comment", c.text);
			o.put("user_name", u == null ? "" : u.name);
			o.put("date", c.date);
			o.put("user_image", "");
			o.put("user_id", c.userId);
			arr.put(o);
		}
		return arr;
	}

	private Object addComment(String mediaId, String text, String userId) throws JSONException {
		String error = "";
		if (spinById(mediaId) == null)
			error = "Spin not found.";
		else if (userById(userId) == null)
			error = "Please login to comment.";
		else if (text.trim().isEmpty())
			error = "Please enter a comment.";
		if (error.isEmpty()) {
			Comment c = new Comment();
			c.id = String.valueOf(nextComment++);
			c.mediaId = mediaId;
			c.userId = userId;
			c.text = text;
			c.date = now();
			comments.add(c);
		}
		return new JSONArray().put(new JSONObject().put("error", error).put("is_insert", error.isEmpty() ? "Yes" : "No"));
	}

	private Object deleteComment(String mediaId, String commentId, String userId) throws JSONException {
		Comment found = null;
		for (Comment c : comments)
			if (c.id.equals(commentId) && c.mediaId.equals(mediaId)) found = c;
		String error = "";
		if (found == null)
			error = "Comment not found.";
		else if (!found.userId.equals(userId))
			error = "You can delete only your own comment.";
		else
			comments.remove(found);
		return new JSONArray().put(new JSONObject().put("error", error).put("isDelete", error.isEmpty() ? "Yes" : "No"));
	}

	// ---------------- helpers ----------------

	private static String get(Map<String, String> f, String key) {
		String v = f.get(key);
		return v == null ? "" : v;
	}

	private static String refusal(String text) {
		return "<ErrorMessage>" + text + "</ErrorMessage>";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String mediaUrl(String host, String file) {
		return "http://" + host + "/media/" + file;
	}

	private User newUser(String name, String email) {
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.name = name;
		u.email = email;
		u.date = now();
		users.add(u);
		return u;
	}

	private JSONArray userArray(User u) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("user_id", u.id);
		o.put("user_name", u.name);
		o.put("user_pass", u.pass);
		o.put("user_email", u.email);
		o.put("fb_id", u.fbId);
		o.put("fb_email", u.fbEmail);
		o.put("fb_user_name", u.fbName);
		o.put("status", "1");
		o.put("date", u.date);
		return new JSONArray().put(o);
	}

	private User userById(String id) {
		for (User u : users)
			if (u.id.equals(id)) return u;
		return null;
	}

	private User userByEmail(String email) {
		for (User u : users)
			if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email.trim())) return u;
		return null;
	}

	private Spin spinById(String id) {
		for (Spin s : spins)
			if (s.id.equals(id)) return s;
		return null;
	}

	private int commentCount(String mediaId) {
		int n = 0;
		for (Comment c : comments)
			if (c.mediaId.equals(mediaId)) n++;
		return n;
	}
}
