/*
 * Handles every request under one lock on KEY, which the SMS handler and the seed reload also
 * take, so a reload does not interleave with a request. app() strips the /study/ prefix and merges
 * the query fields with the form or multipart body. It then answers with the first that applies: a
 * text detail page, the map page, a stored picture, or api(). api() decrypts the "data" field and
 * switches on the path over the seed's JSON arrays held in memory. New ids are the largest present
 * plus one, several lists come back newest first and ten per page, and an empty list answers flag
 * 0.
 */
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the app's backend (https://app.example:8080/study/..., every URLManager constant; TLS
 * with the certificate in stubs/server/app.example.p12) and for its SMS gateway
 * (http://sms.example/sms/code.php): a small working replacement written from the app's calls.
 * State lives in memory, loaded from stubs/server/seed.json; requests
 * are the form field "data" (EncryPtionManager), replies {"flag","msg","data"} encrypted the same way.
 * The SMS stand-in sends nothing: it records and prints the last code per mobile.
 */
public class StubServer {

	private static final String KEY = "stubs.server";
	private static final String SEED = "stubs/server/seed.json";
	private static final String STORE = "stubs/server/app.example.p12";
	private static final char[] PASS = "stubserver".toCharArray();
	private static final String NOT_FOUND = "没有找到相关数据";
	private static final String COURSE = "t_id c_name level_id spec_id c_address c_x c_y c_time c_single c_long1 c_price1 c_amount1 c_team c_long2 c_price2 c_amount2 c_number c_describe c_photo c_state";
	private static final String SLOTS = "m1 m2 m3 m4 m5 m6 m7 a1 a2 a3 a4 a5 a6 a7 n1 n2 n3 n4 n5 n6 n7";
	private static JsonObject db;
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static final Map<String, String> codes = new HashMap<String, String>();

	/**
	 * Starts both listeners on the first call (127.0.0.1:8080 and :80) and on every call reloads the
	 * whole state from the seed. Test classes may run in different class loaders (Robolectric
	 * sandboxes), so the running copy is found through a system property, not a static field.
	 */
	public static void start() throws IOException {
		synchronized (KEY) {
			if (!System.getProperties().containsKey(KEY)) {
				HttpsServer app = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
				app.setHttpsConfigurator(new HttpsConfigurator(tls()));
				app.createContext("/", StubServer::app);
				app.start();
				HttpServer sms = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				sms.createContext("/sms/code.php", StubServer::sms);
				sms.start();
				System.getProperties().put(KEY, (Function<String, String>) m -> {
					synchronized (KEY) {
						if (m == null) {
							load();
						}
						return m == null ? null : codes.get(m);
					}
				});
			}
			registered().apply(null);
		}
	}

	/** TLS with the stand-in's certificate for app.example (stubs/server/app.example.p12, which the app's JVM trusts). */
	private static SSLContext tls() throws IOException {
		try (InputStream in = Files.newInputStream(Paths.get(STORE))) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, PASS);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASS);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** The last SMS code recorded for this mobile, or null. */
	public static String lastCode(String mobile) {
		Function<String, String> f = registered();
		return f == null || mobile == null ? null : f.apply(mobile);
	}

	@SuppressWarnings("unchecked")
	private static Function<String, String> registered() {
		return (Function<String, String>) System.getProperties().get(KEY);
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("app server: https://app.example:8080/study/ (127.0.0.1:8080), seed " + SEED);
		System.out.println("SMS stand-in: http://127.0.0.1:80/sms/code.php (sms.example)");
	}

	private static void load() {
		try {
			db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
			files.clear();
			codes.clear();
			for (String table : new String[] { "students", "teachers", "quals" }) {
				for (JsonObject o : all(table)) {
					for (Map.Entry<String, JsonElement> e : o.entrySet()) {
						String v = e.getValue().getAsString();
						if (v.startsWith("/upload/")) {
							files.put(v, picture(v.hashCode()));
						}
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("can't read " + SEED, e);
		}
	}

	/** A placeholder picture: one solid colour. */
	private static byte[] picture(int seed) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 96 * 96; i++) {
			img.setRGB(i % 96, i / 96, seed & 0x7f7f7f | 0x404040);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void sms(HttpExchange x) throws IOException {
		Map<String, String> q = form(x.getRequestURI().getRawQuery());
		synchronized (KEY) {
			codes.put(q.get("mobile"), q.get("code"));
		}
		System.out.println("SMS to " + q.get("mobile") + ": code " + q.get("code"));
		send(x, 200, "text/plain; charset=UTF-8", "ok".getBytes(StandardCharsets.UTF_8));
	}

	private static void app(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath().replaceFirst("^/study/", "");
			Map<String, String> p = form(x.getRequestURI().getRawQuery());
			byte[] body = x.getRequestBody().readAllBytes();
			String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			synchronized (KEY) {
				if (type.startsWith("multipart/")) {
					multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), p);
				} else {
					p.putAll(form(new String(body, StandardCharsets.UTF_8)));
				}
				if (path.startsWith("text/detail")) {
					JsonObject n = find("texts", "n_id", p.get("id"));
					send(x, n == null ? 404 : 200, "text/html; charset=UTF-8", htmlPage(n == null ? "没有找到该内容" : s(n, "n_title"),
							n == null ? "" : "<p>" + html(s(n, "n_content")).replace("\n", "<br>") + "</p>"));
				} else if (path.equals("map/detail2.shtml")) {
					String lng = html(p.get("lng")), lat = html(p.get("lat"));
					send(x, 200, "text/html; charset=UTF-8", htmlPage("选择地址", "<p>当前位置: 经度 " + lng + ", 纬度 " + lat + "</p>"
							+ "<p>地址 <input id=\"address\"></p><p>经度 <input id=\"lng\" value=\"" + lng + "\"></p>"
							+ "<p>纬度 <input id=\"lat\" value=\"" + lat + "\"></p><button id=\"ok\" onclick=\"stub.getPosition1(JSON.stringify("
							+ "{lng: v('lng'), lat: v('lat'), address: v('address')}))\">确定</button>"
							+ "<script>function v(id) { return document.getElementById(id).value; }</script>"));
				} else if (files.containsKey("/" + path)) {
					send(x, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", files.get("/" + path));
				} else {
					JsonObject r = api(path, data(p));
					byte[] reply = (r == null ? "no such page" : EncryPtionManager.encry(r.toString())).getBytes(StandardCharsets.UTF_8);
					send(x, r == null ? 404 : type.startsWith("multipart/") && r.get("flag").getAsInt() != 1 ? 400 : 200,
							"text/plain; charset=UTF-8", reply);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The request's JSON: decrypted (plain text is taken as it is) and read leniently. */
	private static Map<String, String> data(Map<String, String> p) {
		String text = p.remove("data");
		if (text != null && !text.trim().isEmpty() && !text.trim().equals("\"\"")) {
			String plain = EncryPtionManager.decry(text);
			JsonObject o = JsonParser.parseString((plain == null ? text : plain).trim().replaceFirst(",\\s*}$", "}")).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : o.entrySet()) {
				p.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
			}
		}
		return p;
	}

	private static JsonObject api(String path, Map<String, String> p) {
		JsonObject t = find("teachers", "t_id", p.get("t_id"));
		String tId = p.get("t_id");
		List<JsonObject> a = new ArrayList<JsonObject>();
		switch (path) {
		case "level/mobileLevelList.shtml":
			return ok("", db.get("levels"));
		case "spec/mobileSpecList.shtml":
			for (JsonObject s : all("specs")) {
				a.add(merge(s, "level_name", name("levels", "level_id", s(s, "level_id"))));
			}
			return list(a);
		case "city/mobileCityList.shtml":
			return ok("", db.get("cities"));
		case "teacher/mobileRegister.shtml":
			if (p.get("t_mobile").isEmpty() || find("teachers", "t_mobile", p.get("t_mobile")) != null) {
				return no("该手机号已注册");
			}
			t = new JsonObject();
			t.addProperty("t_id", nextId("teachers", "t_id"));
			for (String k : "t_name t_sex t_birthday t_education t_idcode t_city t_address t_review".split(" ")) {
				t.addProperty(k, "");
			}
			for (String k : "t_age t_spec1 t_spec2 t_spec3 t_spec4 t_level1 t_level2 t_level3 t_level4".split(" ")) {
				t.addProperty(k, 0);
			}
			copy(p, t, "t_mobile t_password t_x t_y t_share");
			t.addProperty("t_createtime_str", now());
			db.getAsJsonArray("teachers").add(t);
			return ok("注册成功", t);
		case "teacher/mobileLogin.shtml":
			t = find("teachers", "t_mobile", p.get("t_mobile"));
			if (t == null || !s(t, "t_password").equalsIgnoreCase(p.get("t_password"))) {
				return no("手机号或密码错误");
			}
			return ok("登录成功", t);
		case "teacher/mobilePasswordUpdate2.shtml":
			t = find("teachers", "t_mobile", p.get("t_mobile"));
			if (t == null) {
				return no("该手机号未注册");
			}
			t.addProperty("t_password", p.get("t_password"));
			return ok("设置成功", null);
		case "teacher/mobilePasswordUpdate.shtml":
			if (t == null || !s(t, "t_password").equalsIgnoreCase(p.get("old_password"))) {
				return no("原密码错误");
			}
			t.addProperty("t_password", p.get("t_password"));
			return ok("修改成功", null);
		case "teacher/mobileUpdateTeacher.shtml":
		case "teacher/mobileUpdateTeacher2.shtml":
		case "teacher/mobileGetTeacher.shtml":
		case "teacher/mobileHandOver.shtml":
			if (t == null) {
				return no("没有找到该教师");
			}
			if (path.endsWith("Teacher.shtml")) {
				copy(p, t, "t_icon t_name t_education t_sex t_idcode t_x t_y t_address t_city");
				if (s(t, "t_icon").isEmpty() || s(t, "t_icon").equals("null")) {
					t.remove("t_icon");
				}
				try {
					t.addProperty("t_birthday", new SimpleDateFormat("yyyyMMdd").parse(p.get("t_birthday")).getTime());
				} catch (java.text.ParseException e) {
					// the screen sends its raw text when it has no date: the stored birthday stays
				}
			} else if (path.endsWith("Teacher2.shtml")) {
				copy(p, t, "t_spec1 t_spec2 t_spec3 t_spec4 t_level1 t_level2 t_level3 t_level4 t_age t_review");
			} else if (path.endsWith("HandOver.shtml") && p.containsKey("@t_icon")) {
				t.addProperty("t_icon", p.get("@t_icon"));
			}
			return ok(path.endsWith("GetTeacher.shtml") ? "" : "保存成功", t);
		case "teacher/mobileTeacherRole.shtml": {
			JsonObject q = find("quals", "t_id", tId), r = new JsonObject();
			r.addProperty("type", q == null ? 0 : q.get("q_state").getAsInt());
			r.add("list", db.get("roles"));
			if (q != null) {
				r.add("info", merge(q, "role_name", name("roles", "role_id", s(q, "role_id"))));
			}
			return ok("", r);
		}
		case "teacher/mobileAuthentication.shtml":
		case "teacher/mobileUpdateAuthentication.shtml": {
			JsonObject q = find("quals", "t_id", tId);
			if (t == null) {
				return no("没有找到该教师");
			}
			if (path.contains("Update") != (q != null)) {
				return no(q == null ? "没有找到该申请" : "您已提交过申请");
			}
			if (q == null) {
				q = new JsonObject();
				q.addProperty("q_id", nextId("quals", "q_id"));
				q.addProperty("t_id", t.get("t_id").getAsInt());
				db.getAsJsonArray("quals").add(q);
			}
			copy(p, q, "q_name q_mobile q_address");
			q.addProperty("role_id", num(p.get("role_id")));
			for (String k : new String[] { "q_pic1", "q_pic2" }) {
				if (p.containsKey("@" + k)) {
					q.addProperty(k, p.get("@" + k));
				}
			}
			q.addProperty("q_state", 1);
			return ok("提交成功", null);
		}
		case "teacher/mobileMyInvite.shtml":
			for (JsonObject i : all("teachers")) {
				if (!p.get("t_mobile").isEmpty() && p.get("t_mobile").equals(s(i, "t_share"))) {
					JsonObject r = new JsonObject();
					r.addProperty("mobile", s(i, "t_mobile"));
					r.addProperty("name", s(i, "t_name"));
					r.addProperty("createdate_str", s(i, "t_createtime_str"));
					a.add(r);
				}
			}
			return list(a);
		case "teacher/mobileGetTimePoint.shtml":
		case "teacher/mobileSetTimePoint.shtml": {
			JsonObject r = find("timepoints", "t_id", tId);
			if (r == null) {
				r = new JsonObject();
				r.addProperty("p_id", 0);
				r.addProperty("t_id", num(tId));
				for (String k : SLOTS.split(" ")) {
					r.addProperty(k, 0);
				}
			}
			if (path.contains("Get")) {
				return ok("", r);
			}
			if (r.get("p_id").getAsInt() == 0) {
				r.addProperty("p_id", nextId("timepoints", "p_id"));
				db.getAsJsonArray("timepoints").add(r);
			}
			for (String k : SLOTS.split(" ")) {
				r.addProperty(k, num(p.get(k)) == 1 ? 1 : 0);
			}
			return ok("保存成功", r);
		}
		case "teacher/mobileTeacherHomeNew.shtml": {
			List<String> specs = new ArrayList<String>();
			for (int i = 1; i <= 4; i++) {
				if (num(p.get("t_spec" + i)) > 0) {
					specs.add(p.get("t_spec" + i));
				}
			}
			JsonObject r = new JsonObject();
			r.add("list", array(demands(p, p.get("city"), d -> specs.isEmpty() || specs.contains(s(d, "spec_id")))));
			int count = 0;
			for (JsonObject m : rows("messages", "t_id", tId)) {
				count += m.get("m_state").getAsInt() == 0 ? 1 : 0;
			}
			r.addProperty("count", count);
			r.add("kf400", db.getAsJsonObject("config").get("kf400"));
			r.add("qq", db.getAsJsonObject("config").get("qq"));
			return ok("", r);
		}
		case "demand/mobileDemandList2.shtml":
			return list(demands(p, p.get("s_city").isEmpty() ? p.get("city") : p.get("s_city"),
					d -> (num(p.get("level_id")) == 0 || p.get("level_id").equals(s(d, "level_id")))
							&& (num(p.get("spec_id")) == 0 || p.get("spec_id").equals(s(d, "spec_id")))
							&& within(d, "d_price1", p.get("price1_min"), p.get("price1_max"))
							&& within(d, "d_price2", p.get("price2_min"), p.get("price2_max"))));
		case "demand/mobileDemandInfo.shtml":
		case "demand/mobileReceiving.shtml": {
			JsonObject d = find("demands", "d_id", p.get("d_id"));
			if (d == null) {
				return no("没有找到该需求");
			}
			boolean taken = false;
			for (JsonObject r : rows("receivings", "d_id", p.get("d_id"))) {
				taken |= s(r, "t_id").equals(tId);
			}
			if (path.contains("Info")) {
				return ok("", merge(demand(d, p), "if_receiving", taken ? "1" : "0"));
			}
			if (t == null) {
				return no("请先登录");
			}
			if (!approved(tId)) {
				return reply(-2, "抱歉，您还没有认证通过", null);
			}
			if (taken) {
				return no("您已接过此单");
			}
			JsonObject r = new JsonObject();
			r.addProperty("r_id", nextId("receivings", "r_id"));
			r.addProperty("d_id", d.get("d_id").getAsInt());
			r.addProperty("t_id", t.get("t_id").getAsInt());
			r.addProperty("r_state", 0);
			r.addProperty("r_address", p.get("r_address"));
			db.getAsJsonArray("receivings").add(r);
			return ok("接单成功,请等待学生选择", null);
		}
		case "demand/mobileReceivingList.shtml":
			for (JsonObject r : newest(rows("receivings", "t_id", tId))) {
				a.add(merge(demand(find("demands", "d_id", s(r, "d_id")), p), "r_state", s(r, "r_state")));
			}
			return list(page(a, p.get("page")));
		case "course/mobileCreate.shtml":
			if (!approved(tId)) {
				return reply(-2, "抱歉，您还没有认证通过", null);
			}
			JsonObject c = new JsonObject();
			c.addProperty("c_id", nextId("courses", "c_id"));
			course(p, c);
			c.addProperty("c_createtime_str", now());
			db.getAsJsonArray("courses").add(c);
			return ok("发布成功", c);
		case "course/mobileCourse.shtml":
		case "course/mobileUpdate.shtml":
		case "course/mobileDelete.shtml":
			c = find("courses", "c_id", p.get("c_id"));
			if (c == null || !path.contains("Course") && !s(c, "t_id").equals(tId)) {
				return no("没有找到该课程");
			}
			if (path.contains("Update")) {
				course(p, c);
				return ok("修改成功", c);
			} else if (path.contains("Delete")) {
				if (!rows("orders", "c_id", p.get("c_id")).isEmpty()) {
					return no("已有学生报名，无法删除");
				}
				db.getAsJsonArray("courses").remove(c);
				return ok("删除成功", null);
			}
			return ok("", c);
		case "course/mobileMyCoursePage.shtml":
			for (JsonObject o : newest(rows("courses", "t_id", tId))) {
				a.add(merge(o, "num", String.valueOf(rows("orders", "c_id", s(o, "c_id")).size())));
			}
			return list(page(a, p.get("page")));
		case "course/mobileStudentsByCoursePage2.shtml":
		case "course/mobileStudentsByCoursePage3.shtml":
			for (JsonObject o : rows("orders", "c_id", p.get("c_id"))) {
				if (s(o, "o_visittype").equals(path.contains("Page2") ? "1" : "2")) {
					a.add(order(o));
				}
			}
			return list(a);
		case "order/mobileOrderForTeacherAll.shtml":
		case "order/mobileOrderForTeacherAll2.shtml":
			for (JsonObject o : newest(rows("orders", "t_id", tId))) {
				if (o.has("c_id") != path.contains("All2")) {
					a.add(order(o));
				}
			}
			return list(a);
		case "order/mobileOrderInfo2.shtml": {
			JsonObject m = find("messages", "m_id", p.get("m_id")), o = find("orders", "o_id", p.get("o_id"));
			if (m != null) {
				m.addProperty("m_state", 1);
			}
			return o == null ? no("没有找到该订单") : ok("", order(o));
		}
		case "msg/mobileMessageByTeacher.shtml":
			return list(page(newest(rows("messages", "t_id", tId)), p.get("page")));
		case "money/mobileTotalByTeacher.shtml":
			return ok("", merge(new JsonObject(), "money", balance(tId)));
		case "money/mobileIncomeList.shtml":
			return list(page(newest(rows("income", "t_id", tId)), p.get("page")));
		case "money/mobileTeacherWithdraw.shtml": {
			BigDecimal amount;
			try {
				amount = new BigDecimal(p.get("w_amount").trim());
			} catch (NumberFormatException e) {
				amount = BigDecimal.ZERO;
			}
			if (t == null || amount.signum() <= 0) {
				return no("提现金额不正确");
			}
			if (amount.compareTo(balance(tId)) > 0) {
				return no("提现金额超出余额");
			}
			JsonObject w = new JsonObject();
			w.addProperty("w_id", nextId("withdrawals", "w_id"));
			w.addProperty("t_id", t.get("t_id").getAsInt());
			w.addProperty("w_amount", amount);
			copy(p, w, "w_direction w_code w_name w_phone");
			w.addProperty("w_checkstate", 0);
			w.addProperty("w_time_str", now());
			db.getAsJsonArray("withdrawals").add(w);
			return ok("申请提交成功", null);
		}
		case "money/mobileTeacherWithdrawList.shtml":
			return list(newest(rows("withdrawals", "t_id", tId)));
		case "points/mobileTeacherPointsTotal.shtml": {
			int sum = 0;
			for (JsonObject o : rows("points", "t_id", tId)) {
				sum += o.get("p_points").getAsInt();
			}
			return ok("", merge(new JsonObject(), "t_points", String.valueOf(sum)));
		}
		case "points/mobileTeacherPointsList.shtml":
			return list(page(newest(rows("points", "t_id", tId)), p.get("page")));
		case "text/mobileGetTextList.shtml":
			return list(rows("texts", "n_type", p.get("n_type")));
		default:
			return null;
		}
	}

	private static boolean approved(String tId) {
		JsonObject q = find("quals", "t_id", tId);
		return q != null && q.get("q_state").getAsInt() == 2;
	}

	/** Demand rows of the city ("" = every city) for the teacher's sex, nearest first, one page. */
	private static List<JsonObject> demands(Map<String, String> p, String city, Predicate<JsonObject> filter) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		String sex = p.get("t_sex");
		for (JsonObject d : all("demands")) {
			if ((city.isEmpty() || city.equals(s(d, "d_city"))) && (sex.isEmpty() || s(d, "t_sex").equals(sex) || s(d, "t_sex").equals("不限"))
					&& filter.test(d)) {
				l.add(demand(d, p));
			}
		}
		l.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
		return page(l, p.get("page"));
	}

	/** A demand with its student and its distance in km from the teacher's t_x (lat) / t_y (lng). */
	private static JsonObject demand(JsonObject d, Map<String, String> p) {
		JsonObject r = merge(find("students", "s_id", s(d, "s_id")), d);
		double lat1 = Math.toRadians(dbl(p.get("t_x"))), lat2 = Math.toRadians(dbl(s(d, "d_x")));
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(dbl(s(d, "d_y")) - dbl(p.get("t_y"))) / 2), 2);
		r.addProperty("distance", Math.round(12742 * Math.asin(Math.sqrt(h)) * 100) / 100.0);
		return r;
	}

	/** An order with its student and its course or demand; o_createtime in epoch ms. */
	private static JsonObject order(JsonObject o) {
		JsonObject r;
		if (o.has("c_id")) {
			r = merge(find("students", "s_id", s(o, "s_id")), find("courses", "c_id", s(o, "c_id")), o);
		} else {
			r = merge(find("students", "s_id", s(o, "s_id")), find("demands", "d_id", s(o, "d_id")), o);
			r.addProperty("level_name", name("levels", "level_id", s(r, "level_id")));
			r.addProperty("spec_name", name("specs", "spec_id", s(r, "spec_id")));
		}
		try {
			r.addProperty("o_createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s(o, "o_createtime_str")).getTime());
		} catch (java.text.ParseException e) {
			throw new IllegalStateException(e);
		}
		return r;
	}

	private static BigDecimal balance(String tId) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject m : rows("income", "t_id", tId)) {
			sum = sum.add(m.get("m_amount").getAsBigDecimal());
		}
		for (JsonObject w : rows("withdrawals", "t_id", tId)) {
			sum = w.get("w_checkstate").getAsInt() == 2 ? sum : sum.subtract(w.get("w_amount").getAsBigDecimal());
		}
		return sum.stripTrailingZeros().scale() < 0 ? sum.setScale(0) : sum.stripTrailingZeros();
	}

	private static boolean within(JsonObject d, String key, String min, String max) {
		double v = dbl(s(d, key));
		return (dbl(min) == 0 || v >= dbl(min)) && (dbl(max) == 0 || v < dbl(max));
	}

	private static JsonObject ok(String msg, JsonElement data) {
		return reply(1, msg, data);
	}

	private static JsonObject no(String msg) {
		return reply(0, msg, null);
	}

	/** An empty list is refused with the message the list screens look for. */
	private static JsonObject list(List<JsonObject> l) {
		return l.isEmpty() ? no(NOT_FOUND) : ok("", array(l));
	}

	private static JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	private static JsonObject reply(int flag, String msg, JsonElement data) {
		JsonObject r = new JsonObject();
		r.addProperty("flag", flag);
		r.addProperty("msg", msg);
		r.add("data", data);
		return r;
	}

	private static List<JsonObject> all(String table) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		db.getAsJsonArray(table).forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	private static List<JsonObject> rows(String table, String key, String value) {
		List<JsonObject> a = new ArrayList<JsonObject>();
		for (JsonObject o : all(table)) {
			if (s(o, key).equals(value)) {
				a.add(o);
			}
		}
		return a;
	}

	private static JsonObject find(String table, String key, String value) {
		List<JsonObject> a = rows(table, key, value);
		return a.isEmpty() ? null : a.get(0);
	}

	private static String name(String table, String key, String id) {
		JsonObject o = find(table, key, id);
		return o == null ? "" : s(o, table.equals("roles") ? "role_name" : key.replace("_id", "_name"));
	}

	private static int nextId(String table, String key) {
		int max = 0;
		for (JsonObject o : all(table)) {
			max = Math.max(max, o.get(key).getAsInt());
		}
		return max + 1;
	}

	/** Newest first: rows are kept in the order they were made. */
	private static List<JsonObject> newest(List<JsonObject> l) {
		List<JsonObject> r = new ArrayList<JsonObject>(l);
		Collections.reverse(r);
		return r;
	}

	private static List<JsonObject> page(List<JsonObject> a, String page) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (int i = (Math.max(num(page), 1) - 1) * 10; i < a.size() && r.size() < 10; i++) {
			r.add(a.get(i));
		}
		return r;
	}

	/** A flat copy of the objects; a later key wins. Pairs of strings after the objects add keys. */
	private static JsonObject merge(Object... parts) {
		JsonObject r = new JsonObject();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] == null) {
				continue;
			} else if (parts[i] instanceof JsonObject) {
				for (Map.Entry<String, JsonElement> e : ((JsonObject) parts[i]).entrySet()) {
					r.add(e.getKey(), e.getValue().deepCopy());
				}
			} else if (parts[i + 1] instanceof BigDecimal) {
				r.addProperty((String) parts[i], (BigDecimal) parts[++i]);
			} else {
				r.addProperty((String) parts[i], (String) parts[++i]);
			}
		}
		return r;
	}

	/** Stores the course's fields; one sent with no cover (c_photo "null") gets the first cover. */
	private static void course(Map<String, String> p, JsonObject c) {
		copy(p, c, COURSE);
		if (!s(c, "c_photo").matches("class([1-9]|10)")) {
			c.addProperty("c_photo", "class1");
		}
	}

	private static void copy(Map<String, String> p, JsonObject o, String keys) {
		for (String k : keys.split(" ")) {
			if (p.containsKey(k)) {
				o.addProperty(k, p.get(k));
			}
		}
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(String v) {
		return (int) dbl(v);
	}

	private static double dbl(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
	}

	/** Form or query fields; a missing field reads as "". */
	private static Map<String, String> form(String text) {
		Map<String, String> m = new HashMap<String, String>() {
			@Override
			public String get(Object key) {
				String v = super.get(key);
				return v == null ? "" : v;
			}
		};
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			int i = pair.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	/** Plain multipart fields go into p; each file part is stored, and p gets "@name" = its served path. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !name.find() || name.start() > head) {
				continue;
			}
			byte[] content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length())
					.getBytes(StandardCharsets.ISO_8859_1);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
			if (file.find()) {
				String path = "/upload/" + (files.size() + 1) + "_" + file.group(1).replaceAll("[^\\w.-]", "");
				files.put(path, content);
				p.put("@" + name.group(1), path);
			} else {
				p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] htmlPage(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + html(title) + "</title></head><body><h3>" + html(title) + "</h3>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		x.getResponseBody().write(body);
		x.close();
	}
}
