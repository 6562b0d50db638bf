// Stands in for the app's server: the REST service (<root>rest_post, JSON), the mall's servlet (<root>MyController,
// serialized Java objects), the file upload/download endpoints, and (through backend.im.ImRelay) the IM relay.
// All data is kept in memory. Tests call BackendServer.start(restPort, imPort) in-process.
// Run it by itself, from the project root after a build (`mvn -B -ntp -o compile`):
//   mvn -B -ntp -o -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
//   java -cp target/classes:$(cat target/cp.txt) backend.BackendServer [restPort=18080] [imPort=18081]
package backend;

import backend.im.ImRelay;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsatec.chat.network.http.RestActions;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class BackendServer implements ImRelay.ServerHandler {
	/** Settings of the update check. */
	public static int latestVersionCode = 1;
	public static String latestApkUrl = "/binary_download?action=apk_d&file_name=app.apk";
	/** Score every new user starts with. */
	public static int initialScore = 1000;
	/** Gift catalogue rows: ident, name, price, icon, dialogue. */
	public static final String[][] GIFTS = {
			{"1", "Rose", "10", "gift_1", "A rose for you"},
			{"2", "Cake", "50", "gift_2", "Happy day!"},
			{"3", "Car", "300", "gift_3", "Let's go for a ride"}};

	private static final Gson GSON = new Gson();

	private final HttpServer http;
	private final ImRelay relay;
	private final Map<String, Function<Req, Object>> routes = new HashMap<>();
	private final List<String> openRoutes = new ArrayList<>();
	/** The relay's events are handled one by one on this thread, never on the relay's own. */
	private final ExecutorService imEvents = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "backend-im-events");
		t.setDaemon(true);
		return t;
	});

	// ---- data
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final Map<String, Map<String, JsonObject>> friends = new HashMap<>();
	private final Map<String, Map<String, JsonObject>> friendRequests = new HashMap<>();
	private final Map<String, JsonObject> groups = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> members = new HashMap<>();
	private final Map<String, List<JsonObject>> offline = new HashMap<>();
	private final Map<String, Integer> scores = new HashMap<>();
	private final Map<String, Map<String, Integer>> giftPackages = new HashMap<>();
	private final List<String[]> giftHistory = new ArrayList<>();
	private final Map<String, List<String>> photos = new HashMap<>();
	private final Map<String, List<String>> pvoices = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, TreeMap<Integer, byte[]>> chunks = new HashMap<>();
	private final Map<String, byte[]> bigFiles = new HashMap<>();
	private final Map<String, List<Object>> mallOrders = new HashMap<>();
	private final Map<String, List<Object>> mallRecharges = new HashMap<>();
	private int nextUid = 400000, nextGid = 100, nextRecord = 1;

	/** A failed request: success false, the message as returnValue. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(String message, int code) {
			super(message);
			this.code = code;
		}
	}

	/** One REST request: the caller's uid (from the token) and the parameters in newData. */
	static class Req {
		String uid;
		String token;
		JsonObject p;

		String s(String key) {
			JsonElement e = p.get(key);
			return e == null || e.isJsonNull() ? null : e.getAsString();
		}
	}

	public static BackendServer start(int restPort, int imPort) throws IOException {
		return new BackendServer(restPort, imPort);
	}

	public static void main(String[] args) throws IOException {
		int restPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		int imPort = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
		start(restPort, imPort);
		System.out.println("Backend stand-in on 127.0.0.1: REST/files " + restPort + ", IM " + imPort);
	}

	private BackendServer(int restPort, int imPort) throws IOException {
		relay = new ImRelay(imPort, tokens::get);
		relay.setServerHandler(this);
		relay.start();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", restPort), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/rest_post", ex -> handle(ex, this::rest));
		http.createContext("/MyController", ex -> handle(ex, this::mall));
		http.createContext("/temp_for_mall/", ex -> handle(ex, this::mallPicture));
		http.createContext("/file_upload", ex -> handle(ex, this::chunkUpload));
		http.createContext("/file_download", ex -> handle(ex, this::bigFileDownload));
		http.createContext("/binary_download", ex -> handle(ex, this::binaryDownload));
		http.createContext("/web/", ex -> handle(ex, this::webPage));
		for (String kind : new String[]{"voice", "pvoice", "location", "uavatar", "gavartar", "photo", "image"})
			http.createContext("/" + kind + "_upload", ex -> handle(ex, e -> fileUpload(e, kind)));
		files.put("apk/app.apk", "stand-in apk".getBytes(StandardCharsets.UTF_8));
		addRoutes();
		http.start();
	}

	public void stop() {
		http.stop(0);
		relay.stop();
	}

	interface Handler {
		byte[] handle(HttpExchange ex) throws Exception;
	}

	private void handle(HttpExchange ex, Handler handler) throws IOException {
		byte[] body;
		int status = 200;
		try {
			synchronized (this) {
				body = handler.handle(ex);
			}
			if (body == null) {
				status = 404;
				body = new byte[0];
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String key(int[] action) {
		return Arrays.toString(action);
	}

	// =================================================================== web pages
	/** The pages the app opens in its web viewer (FileLimits: agreement, privacy, website), by file name. */
	private static final Map<String, String> WEB_PAGES = Map.of("agreement.html", "Terms and conditions",
			"agreement_cn.html", "Terms and conditions", "privacy.html", "Privacy policy",
			"privacy_cn.html", "Privacy policy", "index.html", "Home");

	private byte[] webPage(HttpExchange ex) {
		String title = WEB_PAGES.get(ex.getRequestURI().getPath().substring("/web/".length()));
		if (title == null)
			return null;
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		return ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	// =================================================================== REST
	private byte[] rest(HttpExchange ex) throws IOException {
		JsonObject d = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		String k = key(new int[]{d.get("processorId").getAsInt(), d.get("jobDispatchId").getAsInt(), d.get("actionId").getAsInt()});
		JsonObject reply = new JsonObject();
		try {
			Function<Req, Object> route = routes.get(k);
			if (route == null)
				throw new Fail("Unknown request " + k, -1);
			Req req = new Req();
			req.uid = d.has("token") ? tokens.get(req.token = d.get("token").getAsString()) : null;
			if (req.uid == null && !openRoutes.contains(k))
				throw new Fail("Invalid token", 1);
			JsonElement newData = d.get("newData");
			req.p = newData == null || newData.isJsonNull() ? new JsonObject() : JsonParser.parseString(newData.getAsString()).getAsJsonObject();
			Object value = route.apply(req);
			reply.addProperty("success", true);
			if (value != null)
				reply.addProperty("returnValue", value instanceof String ? (String) value : value.toString());
		} catch (Fail f) {
			reply.addProperty("success", false);
			reply.addProperty("returnValue", f.getMessage());
			reply.addProperty("code", f.code);
		}
		return reply.toString().getBytes(StandardCharsets.UTF_8);
	}

	private void route(int[] action, Function<Req, Object> handler) {
		routes.put(key(action), handler);
	}

	private void addRoutes() {
		openRoutes.addAll(Arrays.asList(key(RestActions.LOGIN), key(RestActions.REGISTER), key(RestActions.FORGET_PASSWORD)
				, key(RestActions.CHECK_UPDATE), key(RestActions.QUERY_GIFTS)));
		// ---- account
		route(RestActions.REGISTER, r -> {
			String mail = r.s("user_mail") == null ? "" : r.s("user_mail").trim().toLowerCase();
			if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				return "-1";
			if (findByMail(mail) != null)
				return "0";
			String uid = String.valueOf(++nextUid);
			users.put(uid, obj("user_uid", uid, "user_mail", mail, "nickname", r.s("nickname"), "user_sex", r.s("user_sex")
					, "register_time", shownNow(), "maxFriend", "500", "whatsUp", "", "userDesc", ""));
			passwords.put(uid, r.s("user_psw"));
			scores.put(uid, initialScore);
			return uid;
		});
		route(RestActions.LOGIN, r -> {
			String name = r.s("loginName") == null ? "" : r.s("loginName").trim().toLowerCase();
			JsonObject u = users.containsKey(name) ? users.get(name) : findByMail(name);
			if (u == null || !passwords.get(uid(u)).equals(r.s("loginPsw")))
				throw new Fail("Wrong login name or password", -1);
			String token = UUID.randomUUID().toString();
			tokens.put(token, uid(u));
			u.addProperty("latest_login_time", now());
			JsonObject reply = u.deepCopy();
			reply.addProperty("token", token);
			return reply;
		});
		route(RestActions.LOGOUT, r -> {
			tokens.remove(r.token); // this device's sign-in only: the account may be signed in elsewhere
			return "1";
		});
		route(RestActions.FORGET_PASSWORD, r -> findByMail(String.valueOf(r.s("user_mail")).trim().toLowerCase()) == null ? "0" : "1");
		route(RestActions.UPDATE_PASSWORD, r -> {
			if (!passwords.get(r.uid).equals(r.s("old_psw")))
				return "2";
			passwords.put(r.uid, r.s("user_psw"));
			return "1";
		});
		route(RestActions.UPDATE_NICKNAME_AND_SEX, r -> setFields(r.uid, r.p, "nickname", "user_sex"));
		route(RestActions.UPDATE_WHATS_UP, r -> setFields(r.uid, r.p, "whatsUp"));
		route(RestActions.UPDATE_USER_DESC, r -> setFields(r.uid, r.p, "userDesc"));
		route(RestActions.CHECK_UPDATE, r -> {
			byte[] apk = files.get("apk/app.apk");
			return obj("needUpdate", Integer.parseInt(r.s("version_code")) < latestVersionCode, "latestClientAPKVercionCode", String.valueOf(latestVersionCode)
					, "latestClientAPKFileSize", String.valueOf(apk == null ? 0 : apk.length), "latestClientAPKURL", "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + latestApkUrl);
		});
		// ---- friends
		route(RestActions.QUERY_FRIEND_LIST, r -> {
			JsonArray list = new JsonArray();
			for (Map.Entry<String, JsonObject> f : friendsOf(r.uid).entrySet()) {
				JsonObject u = publicUser(f.getKey());
				for (String field : f.getValue().keySet())
					u.add(field, f.getValue().get(field));
				list.add(u);
			}
			return list;
		});
		route(RestActions.UPDATE_FRIEND_REMARK, r -> {
			JsonObject remark = friendsOf(r.uid).get(r.s("friend_user_uid"));
			if (remark == null)
				return "0";
			for (String field : new String[]{"friendRemark", "friendMobileNum", "friendMoreDesc"})
				remark.addProperty(field, r.s(field));
			return "1";
		});
		route(RestActions.DELETE_FRIEND, r -> {
			friendsOf(r.uid).remove(r.s("friend_user_uid"));
			friendsOf(r.s("friend_user_uid")).remove(r.uid);
			return "1";
		});
		route(RestActions.QUERY_USER_INFO, r -> {
			JsonObject u = r.p.get("by_mail").getAsBoolean() ? findByMail(String.valueOf(r.s("user_mail")).trim().toLowerCase()) : users.get(r.s("user_uid"));
			return u == null ? null : publicUser(uid(u));
		});
		route(RestActions.FIND_FRIENDS_RANDOM, r -> {
			List<String> found = new ArrayList<>();
			for (JsonObject u : users.values()) {
				boolean online = relay.isOnline(uid(u));
				if (!uid(u).equals(r.uid) && ("-1".equals(r.s("user_sex")) || String.valueOf(r.s("user_sex")).equals(str(u, "user_sex")))
						&& ("-1".equals(r.s("online")) || "1".equals(r.s("online")) == online))
					found.add(uid(u));
			}
			Collections.shuffle(found);
			JsonArray list = new JsonArray();
			for (String uid : found.subList(0, Math.min(20, found.size())))
				list.add(publicUser(uid));
			return list;
		});
		route(RestActions.QUERY_FRIEND_REQUESTS, r -> {
			JsonArray list = new JsonArray();
			List<Map.Entry<String, JsonObject>> newestFirst = new ArrayList<>(requestsTo(r.uid).entrySet());
			newestFirst.sort((a, b) -> Long.compare(Long.parseLong(str(b.getValue(), "ex10")), Long.parseLong(str(a.getValue(), "ex10"))));
			for (Map.Entry<String, JsonObject> q : newestFirst) {
				JsonObject u = publicUser(q.getKey());
				u.add("ex1", q.getValue().get("ex1"));
				u.add("ex10", q.getValue().get("ex10"));
				list.add(u);
			}
			return list;
		});
		route(RestActions.QUERY_PHOTOS_PREVIEW, r -> {
			JsonArray rows = new JsonArray();
			List<String> names = photos.getOrDefault(r.s("user_uid"), Collections.emptyList());
			for (String name : names.subList(Math.max(0, names.size() - 4), names.size()))
				rows.add(row(name));
			return rows;
		});
		// resource id = "<kind>/<file name>", the key of the stored file
		route(RestActions.QUERY_RESOURCES, r -> {
			String kind = "1".equals(r.s("res_type")) ? "pvoice" : "photo";
			JsonArray rows = new JsonArray();
			for (String name : ("pvoice".equals(kind) ? pvoices : photos).getOrDefault(r.s("user_uid"), Collections.emptyList())) {
				byte[] data = files.get(kind + "/" + name);
				rows.add(row(kind + "/" + name, name, (data == null ? 0 : (data.length + 1023) / 1024) + "KB", "0"));
			}
			return rows;
		});
		route(RestActions.DELETE_RESOURCE, r -> {
			String id = r.s("resource_id");
			if (id == null || files.remove(id) == null)
				return "0";
			(id.startsWith("pvoice/") ? pvoices : photos).values().forEach(names -> names.remove(r.s("file_name")));
			return "1";
		});
		route(RestActions.FETCH_OFFLINE_MESSAGES, r -> {
			JsonArray list = new JsonArray();
			List<JsonObject> kept = new ArrayList<>();
			for (JsonObject m : offline.getOrDefault(r.uid, Collections.emptyList())) {
				if (str(m, "user_uid").equals(r.s("exclude_uid")))
					kept.add(m);
				else
					list.add(m);
			}
			offline.put(r.uid, kept);
			return list;
		});
		// ---- gifts and score
		route(RestActions.QUERY_SCORE, r -> String.valueOf(scores.getOrDefault(r.uid, 0)));
		route(RestActions.QUERY_GIFTS, r -> GSON.toJsonTree(GIFTS));
		route(RestActions.QUERY_GIFTS_IN_PACKAGE, r -> {
			JsonArray rows = new JsonArray();
			for (Map.Entry<String, Integer> g : packageOf(r.uid).entrySet()) {
				String[] gift = gift(g.getKey());
				rows.add(row(gift[0], gift[1], gift[2], gift[3], String.valueOf(g.getValue())));
			}
			return rows;
		});
		route(RestActions.QUERY_GIFTS_HISTORY, r -> {
			JsonArray rows = new JsonArray();
			for (String[] h : giftHistory)
				if (h[1].equals(r.uid) && h[6].equals(r.s("gift_ident")))
					rows.add(row(h));
			return rows;
		});
		route(RestActions.SEND_GIFT, r -> {
			String[] gift = gift(r.s("gift_ident"));
			String to = r.s("friend_user_uid");
			if (gift == null || !users.containsKey(to))
				return giftResult(3, r.uid);
			int price = Integer.parseInt(gift[2]);
			if (scores.getOrDefault(r.uid, 0) < price)
				return giftResult(2, r.uid);
			// The app takes the price off the balance it is given once the gift message is out.
			JsonObject result = giftResult(0, r.uid);
			scores.put(r.uid, scores.get(r.uid) - price);
			packageOf(to).merge(gift[0], 1, Integer::sum);
			giftHistory.add(new String[]{String.valueOf(nextRecord++), to, r.uid, now(), now(), "", gift[0]
					, str(users.get(r.uid), "nickname"), gift[2], gift[3]});
			return result;
		});
		route(RestActions.EXCHANGE_GIFTS_TO_SCORE, r -> {
			Map<String, Integer> pack = packageOf(r.uid);
			if (pack.isEmpty())
				return giftResult(3, r.uid);
			for (Map.Entry<String, Integer> g : pack.entrySet())
				scores.merge(r.uid, Integer.parseInt(gift(g.getKey())[2]) * g.getValue(), Integer::sum);
			pack.clear();
			return giftResult(0, r.uid);
		});
		// ---- big files
		route(RestActions.QUERY_BIG_FILE_INFO, r -> {
			String md5 = r.s("file_md5");
			int count = 0;
			for (int i = 1; chunks.containsKey(md5) && chunks.get(md5).containsKey(i); i++)
				count = i;
			return obj("retCode", bigFiles.containsKey(md5) ? "1" : count > 0 ? "2" : "0", "chunkCount", String.valueOf(count));
		});
		// ---- groups
		route(RestActions.CREATE_GROUP, r -> {
			String gid = String.valueOf(++nextGid);
			List<String> names = new ArrayList<>();
			Map<String, String> ms = new LinkedHashMap<>();
			for (JsonElement e : r.p.getAsJsonArray("members")) {
				ms.put(str(e.getAsJsonObject(), "user_uid"), str(e.getAsJsonObject(), "nickname"));
				names.add(str(e.getAsJsonObject(), "nickname"));
			}
			ms.put(r.uid, r.s("nickname"));
			groups.put(gid, obj("g_id", gid, "g_name", String.join("、", names.subList(0, Math.min(3, names.size()))), "g_owner_user_uid", r.uid
					, "g_owner_name", r.s("nickname"), "create_user_name", r.s("nickname"), "create_time", shownNow(), "g_notice", ""
					, "g_status", "1", "max_member_count", "500"));
			members.put(gid, ms);
			for (String m : ms.keySet())
				if (!m.equals(r.uid))
					pushInvited(gid, m, r.uid, r.s("nickname"));
			return groupInfo(gid, r.uid);
		});
		route(RestActions.UPDATE_GROUP_NAME, r -> {
			String gid = r.s("g_id");
			if (!isMember(gid, r.uid))
				return "0";
			groups.get(gid).addProperty("g_name", r.s("g_name"));
			pushToMembers(gid, r.uid, 51, obj("gid", gid, "nnewGroupName", r.s("g_name"), "changedByUid", r.uid
					, "notificationContent", "\"" + r.s("nickname") + "\" renamed the group to \"" + r.s("g_name") + "\"").toString());
			return "1";
		});
		route(RestActions.UPDATE_NICKNAME_IN_GROUP, r -> {
			if (!isMember(r.s("g_id"), r.uid))
				return "0";
			members.get(r.s("g_id")).put(r.uid, r.s("nickname_ingroup"));
			return "1";
		});
		route(RestActions.UPDATE_GROUP_NOTICE, r -> {
			String gid = r.s("g_id");
			if (!isMember(gid, r.uid))
				return "0";
			obj(groups.get(gid), "g_notice", r.s("g_notice"), "g_notice_updateuid", r.uid
					, "g_notice_updatenick", members.get(gid).get(r.uid), "g_notice_updatetime", shownNow());
			pushToMembers(gid, r.uid, 47, systemMessage(gid, "New group notice: " + r.s("g_notice")));
			return "1";
		});
		route(RestActions.DISMISS_GROUP, r -> {
			String gid = r.s("g_id");
			if (!isOwner(gid, r.uid))
				return "0";
			pushToMembers(gid, r.uid, 49, systemMessage(gid, "\"" + r.s("nickname") + "\" dismissed the group"));
			groups.remove(gid);
			members.remove(gid);
			return "1";
		});
		route(RestActions.REMOVE_GROUP_MEMBERS, r -> {
			String gid = r.s("g_id");
			if (!isMember(gid, r.uid))
				return "0";
			for (JsonElement row : r.p.getAsJsonArray("rows")) {
				String uid = row.getAsJsonArray().get(1).getAsString();
				boolean quit = uid.equals(r.uid);
				if (!quit && !isOwner(gid, r.uid) || !isMember(gid, uid))
					continue;
				String nick = members.get(gid).remove(uid);
				if (!quit)
					relay.push(uid, 48, systemMessage(gid, "You were removed from the group"));
				pushToMembers(gid, null, 47, systemMessage(gid, "\"" + nick + (quit ? "\" left the group" : "\" was removed from the group")));
			}
			return "1";
		});
		route(RestActions.INVITE_GROUP_MEMBERS, r -> joinMembers(r.s("g_id"), r.p.getAsJsonArray("rows"), r.uid, r.s("nickname"), true));
		// who joins by a QR code or a card adds the group itself: no invitation notice to them
		route(RestActions.JOIN_GROUP, r -> joinMembers(r.s("g_id"), r.p.getAsJsonArray("rows"), r.s("share_uid"), r.s("share_nickname"), false));
		route(RestActions.TRANSFER_GROUP_OWNER, r -> {
			String gid = r.s("g_id"), to = r.s("new_owner_uid");
			if (!isOwner(gid, r.uid))
				return "2";
			if (!isMember(gid, to))
				return "3";
			groups.get(gid).addProperty("g_owner_user_uid", to);
			groups.get(gid).addProperty("g_owner_name", r.s("new_owner_name"));
			pushToMembers(gid, r.uid, 50, systemMessage(gid, "\"" + r.s("new_owner_name") + "\" is the new group owner"));
			return "1";
		});
		route(RestActions.QUERY_GROUP_LIST, r -> {
			JsonArray list = new JsonArray();
			for (String gid : groups.keySet())
				if (isMember(gid, r.uid))
					list.add(groupInfo(gid, r.uid));
			return list;
		});
		route(RestActions.QUERY_GROUP_INFO, r -> groups.containsKey(r.s("g_id")) ? groupInfo(r.s("g_id"), r.s("user_uid")) : null);
		route(RestActions.QUERY_GROUP_MEMBERS, r -> {
			String gid = r.s("g_id");
			JsonArray list = new JsonArray();
			for (Map.Entry<String, String> m : members.getOrDefault(gid, Collections.emptyMap()).entrySet()) {
				JsonObject u = users.get(m.getKey());
				list.add(obj("g_id", gid, "user_uid", m.getKey(), "nickname", str(u, "nickname"), "nickname_ingroup", m.getValue()
						, "userAvatarFileName", str(u, "userAvatarFileName")));
			}
			return list;
		});
	}

	// ---- helpers of the REST routes
	private static String now() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** Now in the readable form of the fields that the app shows as they come (not those it formats itself). */
	private static String shownNow() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
	}

	private static String uid(JsonObject user) {
		return user.get("user_uid").getAsString();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** A JSON object of the given property/value pairs, added to base when the first argument is a JsonObject. */
	private static JsonObject obj(Object... kv) {
		JsonObject o = kv.length % 2 == 1 ? (JsonObject) kv[0] : new JsonObject();
		for (int i = kv.length % 2; i < kv.length; i += 2)
			o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	private static JsonArray row(String... columns) {
		JsonArray row = new JsonArray();
		for (String c : columns)
			row.add(c);
		return row;
	}

	private JsonObject findByMail(String mail) {
		for (JsonObject u : users.values())
			if (mail.equals(str(u, "user_mail")))
				return u;
		return null;
	}

	private JsonObject publicUser(String uid) {
		JsonObject u = users.get(uid).deepCopy();
		u.addProperty("liveStatus", relay.isOnline(uid) ? 1 : 0);
		return u;
	}

	private String setFields(String uid, JsonObject values, String... fields) {
		for (String f : fields)
			users.get(uid).add(f, values.get(f));
		return "1";
	}

	private Map<String, JsonObject> friendsOf(String uid) {
		return friends.computeIfAbsent(uid, k -> new LinkedHashMap<>());
	}

	private Map<String, JsonObject> requestsTo(String uid) {
		return friendRequests.computeIfAbsent(uid, k -> new LinkedHashMap<>());
	}

	private Map<String, Integer> packageOf(String uid) {
		return giftPackages.computeIfAbsent(uid, k -> new LinkedHashMap<>());
	}

	private static String[] gift(String ident) {
		for (String[] g : GIFTS)
			if (g[0].equals(ident))
				return g;
		return null;
	}

	private JsonObject giftResult(int code, String uid) {
		return obj("resultCode", code, "resultValue", String.valueOf(scores.getOrDefault(uid, 0)));
	}

	private boolean isMember(String gid, String uid) {
		return members.containsKey(gid) && members.get(gid).containsKey(uid);
	}

	private boolean isOwner(String gid, String uid) {
		return groups.containsKey(gid) && uid.equals(str(groups.get(gid), "g_owner_user_uid"));
	}

	private JsonObject groupInfo(String gid, String uid) {
		JsonObject g = groups.get(gid).deepCopy();
		g.addProperty("g_member_count", String.valueOf(members.get(gid).size()));
		if (uid != null) {
			g.addProperty("imIsInGroup", isMember(gid, uid) ? "1" : "0");
			g.addProperty("nickname_ingroup", members.get(gid).get(uid));
		}
		return g;
	}

	private String joinMembers(String gid, JsonArray rows, String byUid, String byNickname, boolean invited) {
		if (!groups.containsKey(gid))
			return "0";
		for (JsonElement row : rows) {
			String uid = row.getAsJsonArray().get(1).getAsString();
			String nick = row.getAsJsonArray().get(2).getAsString();
			if (isMember(gid, uid) || !users.containsKey(uid))
				continue;
			pushToMembers(gid, null, 47, systemMessage(gid, "\"" + byNickname + "\" invited \"" + nick + "\" to the group"));
			members.get(gid).put(uid, nick);
			if (invited)
				pushInvited(gid, uid, byUid, byNickname);
		}
		return "1";
	}

	private void pushInvited(String gid, String uid, String byUid, String byNickname) {
		JsonObject invited = groupInfo(gid, uid);
		invited.addProperty("initveBeNickName", byNickname);
		invited.addProperty("inviteBeUid", byUid);
		relay.push(uid, 46, invited.toString());
	}

	private static String systemMessage(String gid, String text) {
		return obj("f", "0", "t", gid, "m", text, "cy", 2, "ty", 90).toString();
	}

	private void pushToMembers(String gid, String exceptUid, int typeu, String data) {
		for (String uid : members.getOrDefault(gid, Collections.emptyMap()).keySet())
			if (!uid.equals(exceptUid))
				relay.push(uid, typeu, data);
	}

	// =================================================================== IM relay events
	@Override
	public void onLogin(String uid) {
		imEvents.execute(() -> presence(uid, 1));
	}

	@Override
	public void onLogout(String uid) {
		imEvents.execute(() -> presence(uid, 2));
	}

	@Override
	public void onMessageToServer(String fromUid, int typeu, String dataContent) {
		imEvents.execute(() -> messageToServer(fromUid, typeu, dataContent));
	}

	/** A friend chat message (IM type 3) to an offline user waits for their REST offline-message query. */
	@Override
	public synchronized boolean onMessageForOffline(String fromUid, String toUid, String fingerPrint, int typeu, String dataContent) {
		if (typeu != 3 || !users.containsKey(toUid))
			return false;
		JsonObject m = offlineMessage(JsonParser.parseString(dataContent).getAsJsonObject(), "0", fromUid);
		m.addProperty("msg_content2", fingerPrint);
		offline.computeIfAbsent(toUid, k -> new ArrayList<>()).add(m);
		return true;
	}

	private synchronized void presence(String uid, int typeu) {
		for (String f : friendsOf(uid).keySet())
			if (relay.isOnline(f))
				relay.push(f, typeu, uid);
	}

	private synchronized void messageToServer(String fromUid, int typeu, String dataContent) {
		JsonObject d = JsonParser.parseString(dataContent).getAsJsonObject();
		if (typeu == 5) {
			String to = str(d, "friendUserUid");
			if (!users.containsKey(to))
				relay.push(fromUid, 6, "User " + to + " does not exist");
			else if (friendsOf(fromUid).containsKey(to))
				relay.push(fromUid, 6, "User " + to + " is already your friend");
			else {
				JsonObject q = obj("ex1", str(d, "desc"), "ex10", now());
				requestsTo(to).put(fromUid, q);
				JsonObject requester = publicUser(fromUid);
				requester.add("ex1", q.get("ex1"));
				requester.add("ex10", q.get("ex10"));
				relay.push(to, 7, requester.toString());
			}
		} else if (typeu == 8 || typeu == 9) {
			String src = str(d, "srcUserUid");
			if (requestsTo(fromUid).remove(src) == null)
				relay.push(fromUid, 6, "No friend request from " + src);
			else if (typeu == 9)
				relay.push(src, 12, publicUser(fromUid).toString());
			else {
				friendsOf(fromUid).put(src, new JsonObject());
				friendsOf(src).put(fromUid, new JsonObject());
				relay.push(src, 10, publicUser(fromUid).toString());
				relay.push(fromUid, 10, publicUser(src).toString());
			}
		} else if (typeu == 42)
			deliver(str(d, "t"), 43, dataContent, offlineMessage(d, "1", fromUid));
		else if (typeu == 44) {
			String gid = str(d, "t");
			if ("-1".equals(gid)) {
				for (String uid : users.keySet())
					if (!uid.equals(fromUid) && relay.isOnline(uid))
						relay.push(uid, 45, dataContent);
			} else if (isMember(gid, fromUid)) {
				for (String uid : members.get(gid).keySet())
					if (!uid.equals(fromUid))
						deliver(uid, 45, dataContent, offlineMessage(d, "2", fromUid));
			}
		}
	}

	/** To an online user through the relay; otherwise kept for the REST offline-message query. */
	private void deliver(String toUid, int typeu, String data, JsonObject offlineMessage) {
		if (relay.isOnline(toUid))
			relay.push(toUid, typeu, data);
		else if (users.containsKey(toUid))
			offline.computeIfAbsent(toUid, k -> new ArrayList<>()).add(offlineMessage);
	}

	private JsonObject offlineMessage(JsonObject body, String chatType, String fromUid) {
		JsonObject m = obj("chat_type", chatType, "msg_type", body.has("ty") ? body.get("ty").getAsInt() : 0, "user_uid", fromUid
				, "friend_user_uid", str(body, "t"), "msg_content", str(body, "m"), "history_time2", now()
				, "nickName", str(body, "nickName"), "parent_fp", str(body, "parentFp"));
		if ("2".equals(chatType))
			m = obj(m, "group_id", str(body, "t"), "group_name", str(groups.get(str(body, "t")), "g_name"), "be_at", body.get("at"));
		for (String q : new String[]{"quote_fp", "quote_sender_uid", "quote_sender_nick", "quote_status", "quote_type", "quote_content"})
			if (body.has(q))
				m.add(q, body.get(q));
		return m;
	}

	// =================================================================== files
	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	/**
	 * The parts of a multipart/form-data body: text fields by name, and the file part's bytes under
	 * the key "" (its file name under "filename").
	 */
	private static Map<String, Object> multipart(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, Object> parts = new HashMap<>();
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headerStart = start + boundary.length + 2;
			int next = indexOf(body, boundary, headerStart);
			if (next < 0)
				break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = headers.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=\"")) {
				parts.put("", content);
				parts.put("filename", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
			} else
				parts.put(name, new String(content, StandardCharsets.UTF_8));
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** Voice, profile voice, location preview, avatar, group avatar and photo uploads. */
	private byte[] fileUpload(HttpExchange ex, String kind) throws IOException {
		Map<String, Object> parts = multipart(ex);
		String name = parts.containsKey("file_name") ? (String) parts.get("file_name") : (String) parts.get("filename");
		files.put(kind + "/" + name, (byte[]) parts.get(""));
		String uid = (String) parts.get("user_uid");
		if ("uavatar".equals(kind) && users.containsKey(uid))
			users.get(uid).addProperty("userAvatarFileName", name);
		if ("photo".equals(kind))
			photos.computeIfAbsent(uid, k -> new ArrayList<>()).add(name);
		if ("pvoice".equals(kind))
			pvoices.computeIfAbsent(uid, k -> new ArrayList<>()).add(name);
		return "1".getBytes(StandardCharsets.UTF_8);
	}

	/** GET ?action=<kind>_d&file_name=... */
	private byte[] binaryDownload(HttpExchange ex) {
		Map<String, String> q = query(ex);
		String kind = String.valueOf(q.get("action")).replaceAll("_d$", ""), name = String.valueOf(q.get("file_name"));
		// A thumbnail ("th_" + name) is served as the picture itself.
		return files.getOrDefault(kind + "/" + name, files.get(kind + "/" + name.replaceFirst("^th_", "")));
	}

	/** One chunk (1-based "chunk" of "chunks") of a big file; the whole file is kept once every chunk is in. */
	private byte[] chunkUpload(HttpExchange ex) throws IOException {
		Map<String, Object> parts = multipart(ex);
		String md5 = (String) parts.get("totalFileMd5");
		TreeMap<Integer, byte[]> received = chunks.computeIfAbsent(md5, k -> new TreeMap<>());
		received.put(Integer.parseInt((String) parts.get("chunk")), (byte[]) parts.get(""));
		if (received.size() == Integer.parseInt((String) parts.get("chunks"))) {
			ByteArrayOutputStream whole = new ByteArrayOutputStream();
			for (byte[] c : received.values())
				whole.write(c);
			bigFiles.put(md5, whole.toByteArray());
		}
		return "1".getBytes(StandardCharsets.UTF_8);
	}

	/** GET ?file_md5=&skip_length= */
	private byte[] bigFileDownload(HttpExchange ex) {
		Map<String, String> q = query(ex);
		byte[] file = bigFiles.get(q.get("file_md5"));
		if (file == null)
			return null;
		int skip = (int) Math.min(file.length, Long.parseLong(q.getOrDefault("skip_length", "0")));
		return Arrays.copyOfRange(file, skip, file.length);
	}

	// =================================================================== mall
	/** Goods on sale: id, name, price, currency, sex, description, sale info, basic info ("|" between lines); with their colours (device, id, description). */
	public static final String[][] GOODS = {
			{"1", "Watch", "99.00", "USD", "1", "A plain watch", "Free shipping|Two-year warranty", "Steel case|Leather strap"},
			{"2", "Scarf", "25.00", "USD", "0", "A warm scarf", "Free shipping", "Wool"}};
	public static final String[][] COLORS = {{"1", "1", "Black"}, {"1", "2", "Silver"}, {"2", "3", "Red"}};
	/** Pictures of each colour: colour id, picture id, path under temp_for_mall/. */
	public static final String[][] PICS = {{"1", "1", "watch_black_1.png"}, {"1", "2", "watch_black_2.png"}, {"2", "3", "watch_silver_1.png"}, {"3", "4", "scarf_red_1.png"}};
	/** The country dictionary the shipping address form offers: code, name. */
	public static final String[][] COUNTRIES = {{"CA", "Canada"}, {"DE", "Germany"}, {"US", "United States"}};

	/** The pictures the goods name (temp_for_mall/<name>): a plain image of one colour per name. */
	private byte[] mallPicture(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/temp_for_mall/".length());
		if (Arrays.stream(PICS).noneMatch(p -> p[2].equals(name)) && Arrays.stream(GOODS).noneMatch(g -> name.equals("feature_" + g[0] + ".png")))
			return null;
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(240, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 240 * 160; i++)
			image.setRGB(i % 240, i / 240, name.hashCode());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private byte[] mall(HttpExchange ex) throws Exception {
		DataFromClient request;
		try (ObjectInputStream in = new ObjectInputStream(ex.getRequestBody())) {
			request = (DataFromClient) in.readObject();
		}
		String k = key(new int[]{request.getProcessorId(), request.getJobDispatchId(), request.getActionId()});
		Object data = request.getNewData();
		DataFromServer reply = new DataFromServer();
		if (k.equals(key(RestActions.MALL_ORDER_NEW))) {
			String orderId = String.valueOf(nextRecord++);
			set(data, "Order_id", orderId, "Create_time", shownNow(), "Order_date", shownNow());
			int i = 0;
			for (Object detail : (List<?>) get(data, "SoDetails"))
				set(detail, "Order_id", orderId, "So_detail_id", orderId + "-" + ++i, "Is_evaluate", "0");
			mallOrders.computeIfAbsent((String) get(data, "For_user_uid"), x -> new ArrayList<>()).add(data);
			reply.setReturnValue(data);
		} else if (k.equals(key(RestActions.MALL_ORDER_PAID))) {
			List<Object> orders = mallOrders.computeIfAbsent((String) get(data, "For_user_uid"), x -> new ArrayList<>());
			orders.removeIf(o -> String.valueOf(get(o, "Order_id")).equals(get(data, "Order_id")));
			orders.add(data);
			reply.setReturnValue("1");
		} else if (k.equals(key(RestActions.MALL_ORDER_LIST)))
			reply.setReturnValue(new ArrayList<>(mallOrders.getOrDefault((String) data, Collections.emptyList())));
		else if (k.equals(key(RestActions.MALL_ORDER_DETAILS))) {
			ArrayList<Object> details = new ArrayList<>();
			for (List<Object> orders : mallOrders.values())
				for (Object o : orders)
					if (data.equals(get(o, "Order_id")))
						details.addAll((List<?>) get(o, "SoDetails"));
			reply.setReturnValue(details);
		} else if (k.equals(key(RestActions.MALL_ORDER_COMMENT))) {
			set(data, "Eva_id", String.valueOf(nextRecord++), "Eva_time", now());
			for (List<Object> orders : mallOrders.values())
				for (Object o : orders)
					for (Object detail : (List<?>) get(o, "SoDetails"))
						if (String.valueOf(get(detail, "So_detail_id")).equals(get(data, "So_detail_id")))
							set(detail, "Is_evaluate", "1");
			reply.setReturnValue("true");
		} else if (k.equals(key(RestActions.MALL_RECHARGE_NEW))) {
			String uid = (String) get(data, "User_uid");
			set(data, "Record_id", String.valueOf(nextRecord++), "Create_time", shownNow());
			mallRecharges.computeIfAbsent(uid, x -> new ArrayList<>()).add(data);
			scores.merge(uid, Integer.parseInt(String.valueOf(get(data, "History_token"))), Integer::sum);
			reply.setReturnValue("1");
		} else if (k.equals(key(RestActions.MALL_RECHARGE_HISTORY)) || k.equals(key(RestActions.MALL_RECHARGE_RECENT)))
			reply.setReturnValue(new ArrayList<>(mallRecharges.getOrDefault((String) data, Collections.emptyList())));
		else if (k.equals(key(RestActions.MALL_GOODS))) {
			ArrayList<Object> goods = new ArrayList<>();
			for (String[] g : GOODS) {
				Object device = bean("com.selvanor.mall.shop.dto.Device", "Device_id", g[0], "Device_name", g[1], "Device_short_name", g[1]
						, "Sale_price", g[2], "Reference_price", g[2], "Sale_currency_type", g[3], "For_sex", g[4], "Device_desc", g[5]
						, "Device_sale_info", g[6], "Device_basic_info", g[7]);
				Object feature = bean("com.selvanor.mall.shop.dto.Feature", "Device_id", g[0], "Pic_path", "feature_" + g[0] + ".png");
				device.getClass().getMethod("setFeature", feature.getClass()).invoke(device, feature);
				goods.add(device);
			}
			reply.setReturnValue(goods);
		} else if (k.equals(key(RestActions.MALL_GOOD_COLORS))) {
			ArrayList<Object> colors = new ArrayList<>();
			for (String[] c : COLORS)
				if (c[0].equals(data)) {
					Object color = bean("com.selvanor.mall.shop.dto.Color", "Device_id", c[0], "Color_id", c[1], "Color_desc", c[2]);
					for (String[] p : PICS)
						if (p[0].equals(c[1]))
							((List<Object>) get(color, "PicsOfColor")).add(bean("com.selvanor.mall.shop.dto.Pic", "Color_id", p[0], "Pic_id", p[1], "Pic_path", p[2]));
					colors.add(color);
				}
			reply.setReturnValue(colors);
		} else if (k.equals(key(RestActions.MALL_SQL_QUERY))) {
			// The queries the mall sends: a user's token count, the country dictionary.
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)select current_token_count from token_user_token where user_uid = '(.*)'").matcher((String) data);
			Vector<Vector<String>> rows = new Vector<>();
			if (((String) data).matches("(?i)SELECT country_id,country_name FROM country_info\\s+ORDER BY country_id"))
				for (String[] c : COUNTRIES)
					rows.add(new Vector<>(Arrays.asList(c)));
			else if (m.matches()) {
				String uid = m.group(1).replace("''", "'");
				if (scores.containsKey(uid))
					rows.add(new Vector<>(Collections.singletonList(String.valueOf(scores.get(uid)))));
			} else
				throw new IllegalArgumentException("Unsupported query: " + data);
			reply.setReturnValue(rows);
		} else {
			reply.setSuccess(false);
			reply.setReturnValue("Unknown request " + k);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(reply);
		}
		return bytes.toByteArray();
	}

	/** The shop's own side of an order (shipping, delivery): sets the status of an order the server holds; false if there is none. */
	public synchronized boolean setOrderStatus(String orderId, String status) throws ReflectiveOperationException {
		for (List<Object> orders : mallOrders.values())
			for (Object o : orders)
				if (orderId.equals(get(o, "Order_id"))) {
					set(o, "Order_status", status);
					return true;
				}
		return false;
	}

	/** The mall's DTOs are used through their getters and setters only. */
	private static Object get(Object bean, String property) {
		try {
			return bean.getClass().getMethod("get" + property).invoke(bean);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Object bean, String... propertiesAndValues) throws ReflectiveOperationException {
		for (int i = 0; i < propertiesAndValues.length; i += 2)
			bean.getClass().getMethod("set" + propertiesAndValues[i], String.class).invoke(bean, propertiesAndValues[i + 1]);
	}

	private static Object bean(String className, String... propertiesAndValues) throws ReflectiveOperationException {
		Object bean = Class.forName(className).getConstructor().newInstance();
		set(bean, propertiesAndValues);
		return bean;
	}
}
