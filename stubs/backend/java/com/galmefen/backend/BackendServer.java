/*
 * Working replacement of the app's PHP backend (not to be had here): answers the paths of
 * com.galmefen.config.URLConfig under /galmefen/mobile.php/ (form-encoded POSTs) with JSON
 * {"code":..,"datas":..} in the shapes the app's callers and parsers read.
 * State lives in memory, seeded from /backend-seed.json on the class path; the SMS of a
 * verification code is a log line "SMS to <mobile>: <code>". Small solid-colour PNG pictures
 * are served under /pic/<name>.png. Index, Index/zan, otherLogin and uploadHead are not served.
 * Run: java com.galmefen.backend.BackendServer [port] (default 8080).
 */
package com.galmefen.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

	private static final String P = "/galmefen/mobile.php/";
	/** 每日签到送的铂隆币 */
	private static final int SIGN_COINS = 10;
	/** 1元 = 10铂隆币 */
	private static final int COINS_PER_YUAN = 10;

	/** 一个路径的处理 */
	private interface Route {
		JSONObject answer(Req r) throws JSONException;
	}

	/** 一次请求的参数和本服务的地址 */
	private static class Req {
		final Map<String, String> params;
		final String base;

		Req(Map<String, String> params, String base) {
			this.params = params;
			this.base = base;
		}

		/** 参数值，没有时为空串 */
		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Map<String, String>> received = new HashMap<String, Map<String, String>>();
	private final Random random = new Random();
	private int orderSeq;

	private JSONArray communities, users, records, goods, consults, replies, faq, feipin, addresses;
	private final JSONArray pickups = new JSONArray();
	private final JSONArray repairs = new JSONArray();
	private final JSONArray advices = new JSONArray();

	private BackendServer(int port) throws IOException {
		loadSeed();
		registerRoutes();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
	}

	/** 在给定端口启动（0 = 任一空闲端口） */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("backend could not start on port " + port, e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	/** 最后一次发到该路径（如 "Mobile/Wuye/pay"）的参数，没收到时为 null */
	public synchronized Map<String, String> lastParams(String path) {
		return received.get(path);
	}

	/** 最后发给该号码的验证码（即日志中的短信） */
	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("galmefen.port", 8080);
		BackendServer s = start(port);
		System.out.println("Backend running at http://127.0.0.1:" + s.getPort() + P);
		System.out.println("Point the app at it with -Dgalmefen.url_boot=http://127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	/* ----------------------------- 请求分发 ----------------------------- */

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/pic/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", picture(path.substring(5, path.length() - 4)));
				return;
			}
			Route route = routes.get(path);
			if (route == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			byte[] body = ex.getRequestBody().readAllBytes();
			parseForm(new String(body, StandardCharsets.UTF_8), params);
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null && !host.isEmpty() ? host : "127.0.0.1:" + getPort());
			JSONObject answer;
			synchronized (this) {
				received.put(path.substring(P.length()), params);
				answer = route.answer(new Req(params, base));
			}
			send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static void parseForm(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void registerRoutes() {
		routes.put(P + "Mobile/Login/sendCode", this::sendCode);
		routes.put(P + "Mobile/Login/register", this::register);
		routes.put(P + "Mobile/Login", this::login);
		routes.put(P + "Mobile/Login/forgetPassword", this::forgetPassword);
		routes.put(P + "Mobile/Token/toke", this::token);

		routes.put(P + "Mobile/Wuye/get_home", this::getHome);
		routes.put(P + "Mobile/Wuye/pay_wuye", this::payWuye);
		routes.put(P + "Mobile/Wuye/pay", this::wuyePay);
		routes.put(P + "Mobile/Wuye/unlock", this::unlock);
		routes.put(P + "Mobile/Wuye/water_pric", this::waterPrice);
		routes.put(P + "Mobile/Wuye/water", this::water);
		routes.put(P + "Mobile/Wuye/feipinprice", this::feipinPrice);
		routes.put(P + "Mobile/Wuye/feipin", this::feipin);
		routes.put(P + "Mobile/Wuye/question", this::question);

		routes.put(P + "Mobile/User/moneyNum", this::moneyNum);
		routes.put(P + "Mobile/User/money", this::topUp);
		routes.put(P + "Mobile/user/record", this::record);
		routes.put(P + "Mobile/user/time", this::signIn);
		routes.put(P + "Mobile/user/old_time", this::signedToday);
		routes.put(P + "Mobile/user/fankui", this::advice);

		routes.put(P + "Mobile/Consult", this::consultList);
		routes.put(P + "Mobile/Consult/add_consult", this::addConsult);
		routes.put(P + "Mobile/Consult/zan", this::zan);
		routes.put(P + "Mobile/Consult/reply", this::reply);
		routes.put(P + "Mobile/Consult/reply_list", this::replyList);
		routes.put(P + "Mobile/Consult/newques", this::newQuestions);
		routes.put(P + "Mobile/Consult/newreply", this::newReply);

		routes.put(P + "Address", this::addressList);
		routes.put(P + "Mobile/Address/address_add", this::addressAdd);
		routes.put(P + "Mobile/Address/address_update", this::addressUpdate);
		routes.put(P + "Address/address_del", this::addressDel);

		routes.put(P + "Mobile/Goods/goodsList", this::goodsList);
	}

	/* ----------------------------- 用户登录 ----------------------------- */

	private JSONObject sendCode(Req r) throws JSONException {
		String mobile = r.p("mobile");
		if (mobile.isEmpty()) {
			return answer(1, "手机号不能为空");
		}
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
		// 已注册的号码也发验证码（找回密码用），但回答 1
		return find(users, "mobile", mobile) != null ? answer(1, "该手机号已经注册") : answer(0, "验证码已发送");
	}

	private JSONObject register(Req r) throws JSONException {
		String mobile = r.p("mobile");
		if (mobile.isEmpty() || !r.p("code").equals(codes.get(mobile))) {
			return answer(1, "验证码错误");
		}
		if (find(users, "mobile", mobile) != null) {
			return answer(1, "该手机号已经注册");
		}
		if (!isPassword(r.p("password"))) {
			return answer(1, "密码不能为空");
		}
		JSONObject u = new JSONObject();
		u.put("user_id", nextId(users, "user_id"));
		u.put("mobile", mobile);
		u.put("password", r.p("password"));
		u.put("user_name", mobile);
		u.put("user_avar", "");
		u.put("money", 0);
		u.put("sign_date", "");
		users.put(u);
		return answer(0, u.getString("user_id"));
	}

	private JSONObject login(Req r) throws JSONException {
		JSONObject u = find(users, "mobile", r.p("mobile"));
		if (u == null || !u.getString("password").equalsIgnoreCase(r.p("password"))) {
			return answer(1, "账号或密码错误");
		}
		JSONObject d = new JSONObject();
		d.put("user_id", u.getString("user_id"));
		d.put("mobile", u.getString("mobile"));
		d.put("user_name", u.getString("user_name"));
		d.put("user_avar", url(r, u.getString("user_avar")));
		d.put("money", String.valueOf(u.getInt("money")));
		return answer(0, d);
	}

	private JSONObject forgetPassword(Req r) throws JSONException {
		String mobile = r.p("mobile");
		JSONObject u = find(users, "mobile", mobile);
		if (u == null || !r.p("code").equals(codes.get(mobile))) {
			return answer(1, "验证码错误");
		}
		if (!isPassword(r.p("password"))) {
			return answer(1, "密码不能为空");
		}
		u.put("password", r.p("password"));
		return answer(0, "密码已修改");
	}

	/** IM 的 token，携带用户 id（IM 替身从 "token-" 之后读出） */
	private JSONObject token(Req r) throws JSONException {
		JSONObject u = find(users, "user_id", r.p("user_id"));
		if (u == null) {
			return answer(1, "用户不存在");
		}
		JSONObject o = new JSONObject();
		o.put("code", 200);
		o.put("token", "token-" + u.getString("user_id"));
		return o;
	}

	/** 非空且不是空串的 md5 */
	private static boolean isPassword(String md5) {
		return !md5.isEmpty() && !md5.equalsIgnoreCase(md5(""));
	}

	/* ----------------------------- 物业 ----------------------------- */

	private JSONObject getHome(Req r) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject c : each(communities)) {
			JSONObject o = new JSONObject();
			o.put("wuye_id", c.getString("wuye_id"));
			o.put("home", c.getString("home"));
			o.put("price", c.getString("price"));
			list.put(o);
		}
		return answer(0, list);
	}

	private JSONObject payWuye(Req r) throws JSONException {
		JSONObject c = find(communities, "wuye_id", r.p("wuye_id"));
		JSONObject h = null;
		if (c != null) {
			for (JSONObject x : each(c.getJSONArray("households"))) {
				if (x.getString("number").equals(r.p("number")) && x.getString("name").equals(r.p("name"))) {
					h = x;
				}
			}
		}
		if (h == null) {
			return answer(1, "没有该住户");
		}
		JSONArray list = new JSONArray();
		int total = 0;
		for (JSONObject b : each(h.getJSONArray("bills"))) {
			if (!b.getBoolean("paid")) {
				JSONObject o = new JSONObject();
				o.put("address", b.getString("address"));
				o.put("area", b.getString("area"));
				o.put("price", b.getInt("price"));
				o.put("log_id", b.getString("log_id"));
				list.put(o);
				total += b.getInt("price");
			}
		}
		if (list.length() == 0) {
			return answer(1, "暂无要交费小区");
		}
		JSONObject d = new JSONObject();
		d.put("name", h.getString("name"));
		d.put("home", c.getString("home"));
		d.put("total_price", total);
		d.put("number", h.getString("number"));
		d.put("address_list", list);
		return answer(0, d);
	}

	/** 为所选的账单（log_ids 形如 "3,7,"）下单 */
	private JSONObject wuyePay(Req r) throws JSONException {
		JSONArray ids = new JSONArray();
		StringBuilder body = new StringBuilder();
		BigDecimal total = BigDecimal.ZERO;
		for (String id : r.p("log_ids").split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			JSONObject[] hit = bill(id.trim());
			if (hit == null || hit[2].getBoolean("paid")) {
				return answer(1, "账单不存在或已缴费");
			}
			ids.put(id.trim());
			total = total.add(BigDecimal.valueOf(hit[2].getInt("price")));
			body.append(body.length() == 0 ? hit[0].getString("home") + " " : "，").append(hit[2].getString("address"));
		}
		if (ids.length() == 0) {
			return answer(1, "请选择要缴费的房屋");
		}
		return answer(0, order(r, total, "物业费", body.append(" 物业费").toString()));
	}

	private JSONObject unlock(Req r) throws JSONException {
		JSONObject c = find(communities, "wuye_id", r.p("wuye_id"));
		if (c == null || r.p("unlock").isEmpty()) {
			return answer(1, new JSONObject());
		}
		System.out.println("Unlock help at " + c.getString("home") + " " + r.p("unlock"));
		JSONObject d = new JSONObject();
		d.put("phone", c.getString("lock_phone"));
		return answer(0, d);
	}

	/** 送水单价：第一个小区的（应用不发 wuye_id） */
	private JSONObject waterPrice(Req r) throws JSONException {
		JSONObject d = new JSONObject();
		d.put("price", communities.getJSONObject(0).getString("water_price"));
		return answer(0, d);
	}

	private JSONObject water(Req r) throws JSONException {
		JSONObject c = find(communities, "wuye_id", r.p("wuye_id"));
		BigDecimal money = amount(r.p("money"));
		if (c == null || money == null || r.p("address").isEmpty()) {
			return answer(1, "下单失败");
		}
		return answer(0, order(r, money, "桶装水", c.getString("home") + " " + r.p("address") + " 送水"));
	}

	private JSONObject feipinPrice(Req r) throws JSONException {
		return answer(0, feipin);
	}

	private JSONObject feipin(Req r) throws JSONException {
		if (find(communities, "wuye_id", r.p("wuye_id")) == null || r.p("address").isEmpty() || r.p("phone").isEmpty()) {
			return answer(1, "信息不完整");
		}
		JSONObject o = new JSONObject();
		o.put("wuye_id", r.p("wuye_id"));
		o.put("address", r.p("address"));
		o.put("phone", r.p("phone"));
		o.put("time", now());
		pickups.put(o);
		return answer(0, String.valueOf(pickups.length()));
	}

	/** 报修 (user_id, wuye_id, info) */
	private JSONObject question(Req r) throws JSONException {
		if (r.p("info").isEmpty()) {
			return answer(1, "报修内容不能为空");
		}
		JSONObject o = new JSONObject();
		o.put("user_id", r.p("user_id"));
		o.put("wuye_id", r.p("wuye_id"));
		o.put("info", r.p("info"));
		o.put("time", now());
		repairs.put(o);
		return answer(0, String.valueOf(repairs.length()));
	}

	/* ----------------------------- 钱包 ----------------------------- */

	private JSONObject moneyNum(Req r) throws JSONException {
		JSONObject u = find(users, "user_id", r.p("user_id"));
		return u == null ? answer(1, "用户不存在") : answer(0, String.valueOf(u.getInt("money")));
	}

	/** 铂隆币充值：rmb 元（rmb×10 个铂隆币）下单 */
	private JSONObject topUp(Req r) throws JSONException {
		JSONObject u = find(users, "user_id", r.p("user_id"));
		BigDecimal rmb = amount(r.p("rmb"));
		int coins = rmb == null ? 0 : rmb.multiply(BigDecimal.valueOf(COINS_PER_YUAN)).intValue();
		if (u == null || coins <= 0) {
			return answer(1, "充值失败");
		}
		// 只下单：没有付款确认，铂隆币和充值记录都不变
		return answer(0, order(r, rmb, "铂隆币充值", coins + "个铂隆币"));
	}

	private JSONObject record(Req r) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject rec : each(records)) {
			if (rec.getString("user_id").equals(r.p("user_id"))) {
				JSONObject o = new JSONObject();
				o.put("money", rec.getString("money"));
				o.put("time", rec.getString("time"));
				o.put("zong_money", rec.getString("zong_money"));
				list.put(o);
			}
		}
		return list.length() == 0 ? answer(1, "失败") : answer(0, list);
	}

	/** 签到：当天第一次 0 并加币（datas 为本次加的币），之后 1 */
	private JSONObject signIn(Req r) throws JSONException {
		JSONObject u = find(users, "user_id", r.p("user_id"));
		if (u == null) {
			return answer(1, "0");
		}
		if (today().equals(u.optString("sign_date"))) {
			return answer(1, "0");
		}
		u.put("sign_date", today());
		u.put("money", u.getInt("money") + SIGN_COINS);
		return answer(0, String.valueOf(SIGN_COINS));
	}

	/** 今天是否已签到：已签 0，未签 1 */
	private JSONObject signedToday(Req r) throws JSONException {
		JSONObject u = find(users, "user_id", r.p("user_id"));
		boolean signed = u != null && today().equals(u.optString("sign_date"));
		return signed ? answer(0, String.valueOf(SIGN_COINS)) : answer(1, "0");
	}

	private JSONObject advice(Req r) throws JSONException {
		if (r.p("content").isEmpty()) {
			return answer(1, "反馈内容不能为空");
		}
		JSONObject o = new JSONObject();
		o.put("user_id", r.p("user_id"));
		o.put("content", r.p("content"));
		o.put("time", now());
		advices.put(o);
		return answer(0, String.valueOf(advices.length()));
	}

	/* ----------------------------- 停车咨询 ----------------------------- */

	private JSONObject consultList(Req r) throws JSONException {
		List<JSONObject> list = each(consults);
		Collections.sort(list, byInt("consult_id", true));
		JSONArray out = new JSONArray();
		for (JSONObject c : list) {
			JSONObject u = find(users, "user_id", c.getString("user_id"));
			JSONObject o = new JSONObject();
			o.put("consult_id", c.getString("consult_id"));
			o.put("user_id", c.getString("user_id"));
			o.put("info", c.getString("info"));
			o.put("user_name", u == null ? "" : u.getString("user_name"));
			o.put("user_avar", u == null ? "" : url(r, u.getString("user_avar")));
			o.put("zan_count", String.valueOf(c.getJSONArray("zan_users").length()));
			out.put(o);
		}
		return answer(0, out);
	}

	private JSONObject addConsult(Req r) throws JSONException {
		if (find(users, "user_id", r.p("user_id")) == null || r.p("info").isEmpty()) {
			return answer(1, "发布失败");
		}
		JSONObject c = new JSONObject();
		c.put("consult_id", nextId(consults, "consult_id"));
		c.put("user_id", r.p("user_id"));
		c.put("info", r.p("info"));
		c.put("zan_users", new JSONArray());
		consults.put(c);
		return answer(0, c.getString("consult_id"));
	}

	/** 点赞：同一用户第二次 1 */
	private JSONObject zan(Req r) throws JSONException {
		JSONObject c = find(consults, "consult_id", r.p("consult_id"));
		if (c == null || r.p("user_id").isEmpty()) {
			return answer(1, "咨询不存在");
		}
		JSONArray likers = c.getJSONArray("zan_users");
		for (int i = 0; i < likers.length(); i++) {
			if (likers.getString(i).equals(r.p("user_id"))) {
				return answer(1, "已经赞过了");
			}
		}
		likers.put(r.p("user_id"));
		return answer(0, String.valueOf(likers.length()));
	}

	private JSONObject reply(Req r) throws JSONException {
		if (find(users, "user_id", r.p("user_id")) == null || find(consults, "consult_id", r.p("consult_id")) == null
				|| r.p("info").isEmpty()) {
			return answer(1, "回复失败");
		}
		JSONObject o = new JSONObject();
		o.put("reply_id", nextId(replies, "reply_id"));
		o.put("consult_id", r.p("consult_id"));
		o.put("user_id", r.p("user_id"));
		o.put("info", r.p("info"));
		replies.put(o);
		return answer(0, o.getString("reply_id"));
	}

	/** 对该用户的问题的回复，新的在前 */
	private JSONObject replyList(Req r) throws JSONException {
		List<JSONObject> list = each(replies);
		Collections.sort(list, byInt("reply_id", true));
		JSONArray out = new JSONArray();
		for (JSONObject rep : list) {
			JSONObject c = find(consults, "consult_id", rep.getString("consult_id"));
			if (c == null || !c.getString("user_id").equals(r.p("user_id"))) {
				continue;
			}
			JSONObject from = find(users, "user_id", rep.getString("user_id"));
			JSONObject o = new JSONObject();
			o.put("consult_id", c.getString("consult_id"));
			o.put("from_info", rep.getString("info"));
			o.put("from_user_id", rep.getString("user_id"));
			o.put("from_user_avar", from == null ? "" : url(r, from.getString("user_avar")));
			o.put("from_user_name", from == null ? "" : from.getString("user_name"));
			o.put("reply_id", rep.getString("reply_id"));
			o.put("to_info", c.getString("info"));
			o.put("to_user_id", c.getString("user_id"));
			out.put(o);
		}
		return answer(0, out);
	}

	private JSONObject newQuestions(Req r) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject q : each(faq)) {
			JSONObject o = new JSONObject();
			o.put("id", q.getString("id"));
			o.put("question", q.getString("question"));
			out.put(o);
		}
		return answer(0, out);
	}

	private JSONObject newReply(Req r) throws JSONException {
		JSONObject q = find(faq, "id", r.p("id"));
		if (q == null) {
			return answer(1, "没有该问题");
		}
		JSONObject d = new JSONObject();
		d.put("reply", q.getString("reply"));
		return answer(0, d);
	}

	/* ----------------------------- 地址 ----------------------------- */

	private static final String[] ADDRESS_FIELDS = { "name", "mobile", "province", "city", "region", "street",
			"full_address" };

	private JSONObject addressList(Req r) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject a : each(addresses)) {
			if (a.getString("user_id").equals(r.p("user_id"))) {
				JSONObject o = new JSONObject();
				o.put("address_id", a.getString("address_id"));
				for (String f : ADDRESS_FIELDS) {
					o.put(f, a.getString(f));
				}
				out.put(o);
			}
		}
		return answer(0, out);
	}

	/** 姓名、电话、详细地址必填；省市区、街道照收（修改时空的保留原值） */
	private static boolean addressFilled(Req r) {
		return !r.p("name").isEmpty() && !r.p("mobile").isEmpty() && !r.p("full_address").isEmpty();
	}

	private JSONObject addressAdd(Req r) throws JSONException {
		if (find(users, "user_id", r.p("user_id")) == null || !addressFilled(r)) {
			return answer(1, "添加失败");
		}
		JSONObject a = new JSONObject();
		a.put("address_id", nextId(addresses, "address_id"));
		a.put("user_id", r.p("user_id"));
		for (String f : ADDRESS_FIELDS) {
			a.put(f, r.p(f));
		}
		addresses.put(a);
		return answer(0, a.getString("address_id"));
	}

	private JSONObject addressUpdate(Req r) throws JSONException {
		JSONObject a = find(addresses, "address_id", r.p("address_id"));
		if (a == null || !a.getString("user_id").equals(r.p("user_id")) || !addressFilled(r)) {
			return answer(1, "修改失败");
		}
		for (String f : ADDRESS_FIELDS) {
			if (!r.p(f).isEmpty()) {
				a.put(f, r.p(f));
			}
		}
		return answer(0, a.getString("address_id"));
	}

	private JSONObject addressDel(Req r) throws JSONException {
		for (int i = 0; i < addresses.length(); i++) {
			JSONObject a = addresses.getJSONObject(i);
			if (a.getString("address_id").equals(r.p("address_id")) && a.getString("user_id").equals(r.p("user_id"))) {
				addresses.remove(i);
				return answer(0, r.p("address_id"));
			}
		}
		return answer(1, "地址不存在或无操作权限");
	}

	/* ----------------------------- 商品 ----------------------------- */

	/** 某类商品：order "0" 按销量从高到低，其余按 id */
	private JSONObject goodsList(Req r) throws JSONException {
		if (r.p("class_id").isEmpty()) {
			return answer(1, "没有该分类");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : each(goods)) {
			if (g.getString("class_id").equals(r.p("class_id"))) {
				list.add(g);
			}
		}
		Collections.sort(list, "0".equals(r.p("order")) ? byInt("count", true) : byInt("id", false));
		JSONArray out = new JSONArray();
		for (JSONObject g : list) {
			JSONObject o = new JSONObject();
			o.put("id", g.getString("id"));
			o.put("class_id", g.getString("class_id"));
			o.put("name", g.getString("name"));
			o.put("price", g.getString("price"));
			o.put("count", g.getString("count"));
			o.put("intro", g.getString("intro"));
			o.put("url", url(r, g.getString("pic")));
			out.put(o);
		}
		return answer(0, out);
	}

	/* ----------------------------- 工具 ----------------------------- */

	private static JSONObject answer(int code, Object datas) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("code", code);
		o.put("datas", datas);
		return o;
	}

	/** 一个新订单，带回给客户端的字段 */
	private JSONObject order(Req r, BigDecimal fee, String subject, String body) throws JSONException {
		String no = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
				+ String.format(Locale.ROOT, "%04d", ++orderSeq);
		JSONObject o = new JSONObject();
		o.put("out_trade_no", no);
		o.put("total_fee", fee.setScale(2, RoundingMode.HALF_UP).toPlainString());
		o.put("body", body);
		o.put("subject", subject);
		o.put("notify_url", r.base + P + "Mobile/Pay/notify");
		return o;
	}

	/** 正数金额，否则 null */
	private static BigDecimal amount(String s) {
		try {
			BigDecimal v = new BigDecimal(s);
			return v.signum() > 0 ? v : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** {小区, 住户, 账单}，没有时 null */
	private JSONObject[] bill(String logId) throws JSONException {
		for (JSONObject c : each(communities)) {
			for (JSONObject h : each(c.getJSONArray("households"))) {
				for (JSONObject b : each(h.getJSONArray("bills"))) {
					if (b.getString("log_id").equals(logId)) {
						return new JSONObject[] { c, h, b };
					}
				}
			}
		}
		return null;
	}

	private static JSONObject find(JSONArray arr, String key, String value) throws JSONException {
		for (JSONObject o : each(arr)) {
			if (o.getString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> each(JSONArray arr) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < arr.length(); i++) {
			list.add(arr.getJSONObject(i));
		}
		return list;
	}

	private static String nextId(JSONArray arr, String key) throws JSONException {
		int max = 0;
		for (JSONObject o : each(arr)) {
			max = Math.max(max, Integer.parseInt(o.getString(key)));
		}
		return String.valueOf(max + 1);
	}

	private static Comparator<JSONObject> byInt(final String key, final boolean desc) {
		return (a, b) -> {
			int c = Integer.compare(Integer.parseInt(a.optString(key, "0")), Integer.parseInt(b.optString(key, "0")));
			return desc ? -c : c;
		};
	}

	/** 种子中的 "/pic/.." 变为绝对地址（取自请求的 Host），空的保持为空 */
	private static String url(Req r, String path) {
		return path.startsWith("/") ? r.base + path : path;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void loadSeed() throws IOException {
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
			if (in == null) {
				throw new IOException("/backend-seed.json not on the class path");
			}
			JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			communities = seed.getJSONArray("communities");
			users = seed.getJSONArray("users");
			records = seed.getJSONArray("records");
			goods = seed.getJSONArray("goods");
			consults = seed.getJSONArray("consults");
			replies = seed.getJSONArray("replies");
			faq = seed.getJSONArray("faq");
			feipin = seed.getJSONArray("feipin");
			addresses = seed.getJSONArray("addresses");
		} catch (JSONException e) {
			throw new IOException("bad /backend-seed.json", e);
		}
	}

	/** 32×32 的纯色 PNG，颜色由名字算出 */
	static byte[] picture(String name) throws IOException {
		int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
		int size = 32;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		}
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
