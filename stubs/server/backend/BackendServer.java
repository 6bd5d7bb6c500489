/*
 * Stand-in replacement of the app's backend server, for local runs and tests. It is not the real
 * service: a small HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 only, that
 * answers the endpoints the app calls (register, login, user, group, baby, img, invite, push,
 * recomend) with every reply computed from the requests and from state kept in memory (users,
 * sessions, groups, babies, images, uploaded files, invitations, feedback). Nothing is persisted.
 *
 * Replies use the envelope the app parses: {"success":..,"errorCode":..,"errorMsg":..,"result":{..}}.
 * Logins set the session cookie usersSessionId (Path=/); later calls find the user by it.
 * Uploaded files are kept as their exact bytes and served by GET under /files/.
 *
 * Start: java stubs/server/backend/BackendServer.java 18080
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
	private static final String COOKIE = "usersSessionId";
	private static final String JSON = "application/json; charset=UTF-8";
	/** Suffix the app's BitmapUtils.transTinyUrl looks for on thumbnail URLs. */
	private static final String TINY = "@300w_400h_2e";
	private static final Pattern INVITE = Pattern.compile("\\+?(\\d+):(\\d{1,9})");

	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, Route> routes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	/** One sequence for users, groups and babies, so a member id never stands for two members. */
	private long nextId = 1;
	private long nextImageId = 1, nextVersion = 1, nextMsgId = 1, nextFile = 1;
	private final Map<Long, User> users = new HashMap<>();
	private final Map<String, Long> phones = new HashMap<>();
	private final Map<Long, Group> groups = new HashMap<>();
	private final Map<Long, Baby> babies = new LinkedHashMap<>();
	/** Insertion order is imageVersionId order, as a version is given once, at upload. */
	private final Map<Long, Image> images = new LinkedHashMap<>();
	private final List<Invite> invites = new ArrayList<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Set<String> verified = new HashSet<>();
	private final Map<String, Long> sessions = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	/** "deviceId|groupId" -> highest imageVersionId that device has fetched. */
	private final Map<String, Long> seen = new HashMap<>();
	private final List<String[]> feedback = new ArrayList<>();
	/** When set, img/fetch returns each page newest first, as a server need not sort it. */
	private volatile boolean fetchNewestFirst;

	private static final class User {
		long id, groupId, created;
		String phone, pwd, nickname, deviceId = "", token = "", os = "", orgImg = "", tinyImg = "";
	}

	private static final class Group {
		long id, creatorId, created, updated;
		String name;
		/** userId -> role; 0 until the member picks one of 2..7. */
		final Map<Long, Integer> roles = new LinkedHashMap<>();
	}

	private static final class Baby {
		long id, groupId, birthday, created, updated;
		String name, orgImg = "", tinyImg = "";
		int sex;
	}

	private static final class Image {
		long id, version, groupId, userId, uploaded, updated;
		String deviceId, url, name;
		int deleted;
	}

	private static final class Invite {
		long id, groupId, inviterId, time;
		String phone, content;
		int role;
	}

	private record Part(String filename, byte[] data) {
	}

	private interface Call {
		Map<String, Object> run(Req r) throws Exception;
	}

	private record Route(String method, Call call) {
	}

	/** A refusal: becomes {"success":false,"errorCode":code,"errorMsg":message}. */
	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		on("GET", "/register/exist", this::exist);
		on("GET", "/register/getcode", this::getcode);
		on("GET", "/register/verify", this::verify);
		on("POST", "/register/account", this::account);
		on("POST", "/register/findpwd", this::findpwd);
		on("POST", "/login/index", this::login);
		on("GET", "/user/getinfo", this::userGetinfo);
		on("GET", "/user/update", this::userUpdate);
		on("GET", "/user/setrole", this::userSetrole);
		on("POST", "/user/resetpwd", this::userResetpwd);
		on("GET", "/group/getgroupinfo", this::groupGetinfo);
		on("GET", "/group/members", this::groupMembers);
		on("GET", "/baby/create", this::babyCreate);
		on("GET", "/baby/getinfo", this::babyGetinfo);
		on("GET", "/baby/update", this::babyUpdate);
		on("GET", "/baby/delete", this::babyDelete);
		on("POST", "/img/upload", this::imgUpload);
		on("GET", "/img/anynew", this::imgAnynew);
		on("GET", "/img/fetch", this::imgFetch);
		on("GET", "/img/delete", this::imgDelete);
		on("GET", "/invite/index", this::inviteIndex);
		on("GET", "/invite/confirm", this::inviteConfirm);
		on("GET", "/push/uploadtoken", this::pushUploadtoken);
		on("GET", "/push/getmsg", this::pushGetmsg);
		on("POST", "/recomend/add", this::recomendAdd);
		http.start();
	}

	/** Starts a server on 127.0.0.1; port 0 picks any free port. */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void setFetchNewestFirst(boolean newestFirst) {
		fetchNewestFirst = newestFirst;
	}

	/** The code last sent by SMS to phone and not used yet, as its owner reads it (for tests). */
	public synchronized String codeSentTo(String phone) {
		return codes.get(phone);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("BackendServer (stand-in backend) listening on http://127.0.0.1:" + server.getPort());
	}

	private void on(String method, String path, Call call) {
		routes.put(path, new Route(method, call));
	}

	// ---------------------------------------------------------------- HTTP plumbing

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
				serveFile(ex, path.substring("/files/".length()));
				return;
			}
			Route route = routes.get(path);
			if (route == null) {
				send(ex, 404, json(error("404", "no such endpoint: " + path)), JSON);
				return;
			}
			if (!route.method().equals(ex.getRequestMethod())) {
				send(ex, 405, json(error("405", path + " takes " + route.method())), JSON);
				return;
			}
			Map<String, Object> reply;
			try {
				Req r = new Req(ex);
				synchronized (this) {
					reply = obj("success", true, "errorCode", "0", "errorMsg", "", "result", route.call().run(r));
				}
			} catch (Fail f) {
				reply = error(f.code, f.getMessage());
			}
			send(ex, 200, json(reply), JSON);
		} catch (Exception e) {
			send(ex, 500, json(error("500", String.valueOf(e))), JSON);
		} finally {
			ex.close();
		}
	}

	private static Map<String, Object> error(String code, String message) {
		return obj("success", false, "errorCode", code, "errorMsg", message);
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		// A thumbnail URL is the file URL plus "@<w>w_<h>h_<e>e"; the stored bytes are served for it.
		int at = name.indexOf('@');
		if (at >= 0) {
			name = name.substring(0, at);
		}
		byte[] data;
		synchronized (this) {
			data = files.get(name);
		}
		if (data == null) {
			send(ex, 404, json(error("404", "no such file")), JSON);
			return;
		}
		String lower = name.toLowerCase();
		String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
				: lower.endsWith(".png") ? "image/png" : "application/octet-stream";
		send(ex, 200, data, type);
	}

	private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
		send(ex, status, body.getBytes(StandardCharsets.UTF_8), type);
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** One request: its parameters (query string, form body or multipart parts), files and session. */
	private final class Req {
		final HttpExchange ex;
		final Map<String, String> p = new HashMap<>();
		final Map<String, Part> files = new HashMap<>();
		final List<String> sids = new ArrayList<>();
		String sid;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			form(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				multipart(body, boundary(type), p, files);
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			List<String> cookies = ex.getRequestHeaders().get("Cookie");
			if (cookies != null) {
				for (String header : cookies) {
					for (String c : header.split(";")) {
						c = c.trim();
						if (c.startsWith(COOKIE + "=")) {
							sids.add(c.substring(COOKIE.length() + 1));
						}
					}
				}
			}
		}

		String str(String key) {
			String v = p.get(key);
			require(v != null, "400", "missing parameter " + key);
			return v;
		}

		long num(String key) {
			try {
				return Long.parseLong(str(key).trim());
			} catch (NumberFormatException e) {
				throw new Fail("400", "parameter " + key + " is not a number");
			}
		}

		int small(String key) {
			long v = num(key);
			require(v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE, "400", "parameter " + key + " is out of range");
			return (int) v;
		}

		User userOrNull() {
			for (String candidate : sids) {
				if (sessions.containsKey(candidate)) {
					sid = candidate;
					return users.get(sessions.get(candidate));
				}
			}
			return null;
		}

		User user() {
			User u = userOrNull();
			require(u != null, "401", "not logged in");
			return u;
		}

		/** Starts a new session for u and hands its cookie to the client. */
		void login(User u) {
			byte[] b = new byte[16];
			random.nextBytes(b);
			sid = HexFormat.of().formatHex(b);
			sessions.put(sid, u.id);
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
		}

		String base() {
			String host = ex.getRequestHeaders().getFirst("Host");
			return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host);
		}
	}

	private static void form(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static String boundary(String contentType) {
		Matcher m = Pattern.compile("(?i);\\s*boundary=\"?([^\";]+)\"?").matcher(contentType);
		require(m.find(), "400", "multipart body without boundary");
		return m.group(1);
	}

	/** Splits a multipart/form-data body: parts with a filename go to files, the rest to params. */
	private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, Part> files) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				return;
			}
			int headEnd = indexOf(body, blank, start);
			if (headEnd < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + blank.length;
			int end = indexOf(body, next, dataStart);
			if (end < 0) {
				break;
			}
			byte[] data = Arrays.copyOfRange(body, dataStart, end);
			String name = attribute(head, "name");
			String filename = attribute(head, "filename");
			if (name != null) {
				if (filename != null) {
					files.put(name, new Part(filename, data));
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = end + 2;
		}
		throw new Fail("400", "malformed multipart body");
	}

	private static String attribute(String head, String key) {
		Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- JSON

	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	private static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(first ? "" : ",");
				first = false;
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object item : (Collection<?>) o) {
				sb.append(first ? "" : ",");
				first = false;
				write(sb, item);
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	private static List<Object> list(Object... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	private Map<String, Object> userJson(User u, String sid) {
		return obj("userId", u.id, "groupId", u.groupId, "deviceId", u.deviceId,
				"sessionId", sid == null ? "" : sid, "userPhoneNumber", Long.parseLong(u.phone),
				"userNickname", u.nickname, "userOriginalImage", u.orgImg, "userTinyImage", u.tinyImg,
				"generateTime", u.created);
	}

	private static Map<String, Object> groupJson(Group g) {
		return obj("groupId", g.id, "groupName", g.name, "groupCreateUserId", g.creatorId,
				"groupCreateTimestamp", g.created, "groupUpdateTimestamp", g.updated, "groupDeleteStatus", 0);
	}

	private static Map<String, Object> babyJson(Baby b) {
		return obj("babyId", b.id, "babyNickName", b.name, "babySex", b.sex, "babyBirthday", b.birthday,
				"babyOrgImg", b.orgImg, "babyTinyImg", b.tinyImg, "babyCreateTime", b.created,
				"babyUpdateTime", b.updated);
	}

	private static Map<String, Object> imageJson(Image i) {
		return obj("imageId", i.id, "imageVersionId", i.version, "groupId", i.groupId, "uploadUserId", i.userId,
				"deviceId", i.deviceId, "imageUrl", i.url, "imageTinyUrl", i.url + TINY, "imageName", i.name,
				"imgDeleteStatus", i.deleted, "imgUploadTime", i.uploaded, "imgUpdateTime", i.updated);
	}

	// ---------------------------------------------------------------- shared checks

	private static void require(boolean ok, String code, String message) {
		if (!ok) {
			throw new Fail(code, message);
		}
	}

	private static String phone(Req r) {
		String s = r.str("phoneNumber").trim();
		require(s.matches("\\d{11}"), "400", "phone number must be 11 digits");
		return s;
	}

	private static String password(Req r, String key) {
		String s = r.str(key);
		require(!s.isEmpty(), "400", "password is empty");
		return s;
	}

	private User byPhone(String phone) {
		Long id = phones.get(phone);
		require(id != null, "404", "phone number not registered");
		return users.get(id);
	}

	private Group memberGroup(User u, long groupId) {
		Group g = groups.get(groupId);
		require(g != null, "404", "no such group");
		require(g.roles.containsKey(u.id), "403", "not a member of this group");
		return g;
	}

	private Baby baby(User u, long babyId) {
		Baby b = babies.get(babyId);
		require(b != null, "404", "no such baby");
		memberGroup(u, b.groupId);
		return b;
	}

	/** Roles 2..7 are the relatives; each may be held by one member of a group only. */
	private static void checkRole(Group g, int role, long self) {
		require(role >= 2 && role <= 7, "400", "role must be 2..7");
		for (Map.Entry<Long, Integer> e : g.roles.entrySet()) {
			require(e.getValue() != role || e.getKey() == self, "409", "role already taken in this group");
		}
	}

	private static long date(String text) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try {
			return f.parse(text.trim()).getTime();
		} catch (ParseException e) {
			throw new Fail("400", "birthday must be yyyy-MM-dd");
		}
	}

	private String store(Req r, Part f) {
		int dot = f.filename().lastIndexOf('.');
		String ext = dot >= 0 ? f.filename().substring(dot).toLowerCase() : "";
		String name = (nextFile++) + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : "");
		files.put(name, f.data());
		return r.base() + "/files/" + name;
	}

	// ---------------------------------------------------------------- register / login

	private Map<String, Object> exist(Req r) {
		return obj("exist", phones.containsKey(phone(r)) ? 1 : 0);
	}

	private Map<String, Object> getcode(Req r) {
		String phone = phone(r);
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		verified.remove(phone);
		// The code goes to the phone by SMS only (here: the console); the reply does not carry it.
		System.out.println("SMS to " + phone + ": verification code " + code);
		return obj();
	}

	private Map<String, Object> verify(Req r) {
		String phone = phone(r);
		String code = codes.get(phone);
		require(code != null && code.equals(r.str("verifyCode").trim()), "403", "wrong verify code");
		codes.remove(phone);
		verified.add(phone);
		return obj();
	}

	private Map<String, Object> account(Req r) {
		String phone = phone(r);
		require(!phones.containsKey(phone), "409", "phone number already registered");
		String pwd = password(r, "pwd");
		require(verified.remove(phone), "403", "phone number not verified");
		long now = System.currentTimeMillis();
		User u = new User();
		u.id = nextId++;
		u.phone = phone;
		u.pwd = pwd;
		u.nickname = phone;
		u.created = now;
		u.deviceId = r.p.getOrDefault("deviceId", "");
		Group g = new Group();
		g.id = nextId++;
		g.name = "Family of " + phone;
		g.creatorId = u.id;
		g.created = now;
		g.updated = now;
		g.roles.put(u.id, 0);
		u.groupId = g.id;
		users.put(u.id, u);
		phones.put(phone, u.id);
		groups.put(g.id, g);
		r.login(u);
		return obj("userBaseInfo", list(userJson(u, r.sid)));
	}

	private Map<String, Object> findpwd(Req r) {
		User u = byPhone(phone(r));
		String pwd = password(r, "pwd");
		require(verified.remove(u.phone), "403", "phone number not verified");
		u.pwd = pwd;
		u.deviceId = r.p.getOrDefault("deviceId", u.deviceId);
		r.login(u);
		return obj("userBaseInfo", list(userJson(u, r.sid)));
	}

	private Map<String, Object> login(Req r) {
		User u = byPhone(phone(r));
		require(u.pwd.equals(r.str("pwd")), "403", "wrong password");
		u.deviceId = r.p.getOrDefault("deviceId", u.deviceId);
		r.login(u);
		return obj("userBaseInfo", list(userJson(u, r.sid)));
	}

	// ---------------------------------------------------------------- user

	private Map<String, Object> userGetinfo(Req r) {
		return obj("userInfo", list(userJson(r.user(), r.sid)));
	}

	private Map<String, Object> userUpdate(Req r) {
		// The app's only caller sends nickName alone.
		User me = r.user();
		String name = r.str("nickName").trim();
		require(!name.isEmpty(), "400", "nickname is empty");
		me.nickname = name;
		return obj("userInfo", list(userJson(me, r.sid)));
	}

	private Map<String, Object> userSetrole(Req r) {
		User me = r.user();
		require(r.num("userId") == me.id, "403", "may only set one's own role");
		Group g = memberGroup(me, r.num("groupId"));
		int role = r.small("role");
		checkRole(g, role, me.id);
		g.roles.put(me.id, role);
		g.updated = System.currentTimeMillis();
		return obj();
	}

	private Map<String, Object> userResetpwd(Req r) {
		User me = r.user();
		require(me.phone.equals(r.str("phoneNumber").trim()), "403", "phone number is not the logged-in user's");
		require(me.pwd.equals(r.str("oldPwd")), "403", "wrong old password");
		me.pwd = password(r, "newPwd");
		return obj();
	}

	// ---------------------------------------------------------------- group

	private Map<String, Object> groupGetinfo(Req r) {
		User me = r.user();
		return obj("groupInfo", list(groupJson(memberGroup(me, me.groupId))));
	}

	private Map<String, Object> groupMembers(Req r) {
		Group g = memberGroup(r.user(), r.num("groupId"));
		List<Object> members = new ArrayList<>();
		for (Map.Entry<Long, Integer> e : g.roles.entrySet()) {
			User u = users.get(e.getKey());
			members.add(obj("memberId", u.id, "role", e.getValue(), "nickName", u.nickname,
					"phoneNumber", u.phone, "orgImgUrl", u.orgImg, "tinyImgUrl", u.tinyImg));
		}
		for (Baby b : babies.values()) {
			if (b.groupId == g.id) {
				members.add(obj("memberId", b.id, "role", 1, "sex", b.sex, "nickName", b.name,
						"orgImgUrl", b.orgImg, "tinyImgUrl", b.tinyImg));
			}
		}
		return obj("groupMember", members);
	}

	// ---------------------------------------------------------------- baby

	private Map<String, Object> babyCreate(Req r) {
		Group g = memberGroup(r.user(), r.num("groupId"));
		Baby b = new Baby();
		b.name = r.str("nickName");
		b.sex = r.small("sex");
		b.birthday = date(r.str("birthday"));
		b.id = nextId++;
		b.groupId = g.id;
		b.created = System.currentTimeMillis();
		b.updated = b.created;
		babies.put(b.id, b);
		return obj("babyinfo", list(babyJson(b)));
	}

	private Map<String, Object> babyGetinfo(Req r) {
		return obj("babyinfo", list(babyJson(baby(r.user(), r.num("babyId")))));
	}

	private Map<String, Object> babyUpdate(Req r) {
		Baby b = baby(r.user(), r.num("babyId"));
		String name = r.str("nickName");
		int sex = r.small("sex");
		b.birthday = date(r.str("birthday"));
		b.name = name;
		b.sex = sex;
		b.updated = System.currentTimeMillis();
		return obj("babyinfo", list(babyJson(b)));
	}

	private Map<String, Object> babyDelete(Req r) {
		User me = r.user();
		Group g = memberGroup(me, r.num("groupId"));
		Baby b = baby(me, r.num("babyId"));
		require(b.groupId == g.id, "404", "no such baby in this group");
		babies.remove(b.id);
		return obj();
	}

	// ---------------------------------------------------------------- img

	private Map<String, Object> imgUpload(Req r) {
		User me = r.user();
		Part file = r.files.get("file");
		require(file != null, "400", "missing file part");
		long id = r.num("id");
		long bizType = r.num("bizType");
		long now = System.currentTimeMillis();
		if (bizType == 1) {
			Group g = memberGroup(me, id);
			Image i = new Image();
			i.url = store(r, file);
			i.id = nextImageId++;
			i.version = nextVersion++;
			i.groupId = g.id;
			i.userId = me.id;
			i.deviceId = r.p.getOrDefault("deviceId", "");
			i.name = file.filename();
			i.uploaded = now;
			i.updated = now;
			images.put(i.id, i);
			return obj("imageInfo", list(imageJson(i)));
		} else if (bizType == 3) {
			require(id == me.id, "403", "may only set one's own portrait");
			me.orgImg = store(r, file);
			me.tinyImg = me.orgImg + TINY;
			return obj("userBaseInfo", list(userJson(me, r.sid)));
		} else if (bizType == 4) {
			Baby b = baby(me, id);
			b.orgImg = store(r, file);
			b.tinyImg = b.orgImg + TINY;
			b.updated = now;
			return obj("babyinfo", list(babyJson(b)));
		}
		throw new Fail("400", "unknown bizType " + bizType);
	}

	private Map<String, Object> imgAnynew(Req r) {
		Group g = memberGroup(r.user(), r.num("groupId"));
		long last = seen.getOrDefault(r.str("deviceId") + "|" + g.id, 0L);
		boolean flag = false;
		for (Image i : images.values()) {
			flag |= i.groupId == g.id && i.version > last;
		}
		return obj("flag", flag);
	}

	private Map<String, Object> imgFetch(Req r) {
		Group g = memberGroup(r.user(), r.num("groupId"));
		String device = r.str("deviceId");
		long versionId = r.num("versionId");
		long pageSize = r.num("pageSize");
		require(pageSize > 0, "400", "pageSize must be positive");
		List<Object> page = new ArrayList<>();
		long last = versionId;
		for (Image i : images.values()) {
			if (page.size() < pageSize && i.groupId == g.id && i.version > versionId) {
				page.add(imageJson(i));
				last = i.version;
			}
		}
		seen.put(device + "|" + g.id, last);
		if (fetchNewestFirst) {
			Collections.reverse(page);
		}
		return obj("imageInfo", page);
	}

	private Map<String, Object> imgDelete(Req r) {
		Group g = memberGroup(r.user(), r.num("groupId"));
		Image i = images.get(r.num("imgId"));
		require(i != null && i.groupId == g.id, "404", "no such image");
		i.deleted = 1;
		i.updated = System.currentTimeMillis();
		return obj("imageInfo", list(imageJson(i)));
	}

	// ---------------------------------------------------------------- invite / push

	private Map<String, Object> inviteIndex(Req r) {
		User me = r.user();
		require(r.num("inviterUserId") == me.id, "403", "inviter is not the logged-in user");
		Group g = memberGroup(me, r.num("groupId"));
		Matcher m = INVITE.matcher(r.str("inviteInfo").trim());
		require(m.matches(), "400", "inviteInfo must be <phone>:<role>");
		int role = Integer.parseInt(m.group(2));
		checkRole(g, role, -1);
		Long invitee = phones.get(m.group(1));
		require(invitee == null || !g.roles.containsKey(invitee), "409", "already a member of this group");
		String name = r.p.getOrDefault("inviterName", "").trim();
		Invite inv = new Invite();
		inv.id = nextMsgId++;
		inv.phone = m.group(1);
		inv.groupId = g.id;
		inv.role = role;
		inv.inviterId = me.id;
		inv.time = System.currentTimeMillis();
		inv.content = (name.isEmpty() ? me.nickname : name) + " invites you to join the family album";
		invites.add(inv);
		return obj();
	}

	private Map<String, Object> inviteConfirm(Req r) {
		User me = r.user();
		long groupId = r.num("groupId");
		int role = r.small("userRole");
		Group g = groups.get(groupId);
		boolean invited = false;
		for (Invite inv : invites) {
			invited |= inv.phone.equals(me.phone) && inv.groupId == groupId && inv.role == role;
		}
		require(g != null && invited, "403", "no such invitation");
		checkRole(g, role, me.id);
		g.roles.put(me.id, role);
		g.updated = System.currentTimeMillis();
		me.groupId = g.id;
		return obj("groupInfo", list(groupJson(g)));
	}

	private Map<String, Object> pushGetmsg(Req r) {
		User me = r.user();
		long versionId = r.num("versionId");
		long pageSize = r.num("pageSize");
		require(pageSize > 0, "400", "pageSize must be positive");
		List<Object> page = new ArrayList<>();
		for (Invite inv : invites) {
			if (page.size() < pageSize && inv.phone.equals(me.phone) && inv.id > versionId) {
				Map<String, Object> params = obj("groupId", inv.groupId, "msgType", 2, "userRole", inv.role,
						"userId", me.id, "inviterId", inv.inviterId);
				page.add(obj("userId", me.id, "msgId", inv.id, "msgType", 2, "msgParams", params,
						"msgContent", inv.content, "msgTimestamp", inv.time));
			}
		}
		return obj("pushmsginfo", page);
	}

	private Map<String, Object> pushUploadtoken(Req r) {
		User me = r.user();
		String token = r.str("token").trim();
		require(!token.isEmpty(), "400", "token is empty");
		me.token = token;
		me.os = r.p.getOrDefault("os", "");
		return obj();
	}

	// ---------------------------------------------------------------- recomend

	private Map<String, Object> recomendAdd(Req r) {
		String content = r.str("content");
		require(!content.trim().isEmpty(), "400", "feedback is empty");
		User u = r.userOrNull();
		feedback.add(new String[] {r.p.getOrDefault("deviceId", ""), u == null ? "" : String.valueOf(u.id), content});
		return obj("count", feedback.size());
	}
}
