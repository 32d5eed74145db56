/*
 * Stands in for the servers the app talks to and that can't be had here: the Boxbox API
 * (BoxboxEnum.URL, the /api/gift* URLs of GiftLocationFragment and LocationActivity's merchant page,
 * and under /img/ every image, the gift images' paths included),
 * the bit.ly shortener and Twitter's OAuth and status endpoints (as signpost and twitter4j call them).
 * A JDK HttpServer on localhost; its data lives in memory, loaded from seed.txt beside this class.
 */
package boxbox.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
	/* The data is kept in System properties so that every class loader (Robolectric's sandboxes) sees the same. */
	private static final String STORE = "boxbox.standin.data";
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
	private static final Random random = new Random();

	/** Starts the server on the port of "boxbox.server" (a free one when unset) and points the settings at it. */
	public static synchronized void startOnce() {
		if (System.getProperties().get(STORE) != null)
			return;
		try {
			String root = System.getProperty("boxbox.server");
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
					root == null ? 0 : URI.create(root).getPort()), 0);
			root = "http://localhost:" + server.getAddress().getPort();
			String[] settings = { "boxbox.server", root, "boxbox.giftimages", root + "/img",
					"twitter4j.restBaseURL", root + "/1.1/",
					"twitter4j.oauth.requestTokenURL", root + "/oauth/request_token",
					"twitter4j.oauth.accessTokenURL", root + "/oauth/access_token",
					"twitter4j.oauth.authorizationURL", root + "/oauth/authorize",
					"twitter4j.oauth.authenticationURL", root + "/oauth/authenticate", "twitter4j.http.useSSL", "false" };
			for (int i = 0; i < settings.length; i += 2)
				System.setProperty(settings[i], settings[i + 1]);
			System.getProperties().put(STORE, new HashMap<String, List<Map<String, String>>>());
			reset();
			server.createContext("/", StandInServer::handle);
			server.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Forgets everything the requests changed and loads the seed data again. */
	public static void reset() {
		synchronized (data()) {
			data().clear();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					StandInServer.class.getResourceAsStream("seed.txt"), StandardCharsets.UTF_8))) {
				for (String line; (line = reader.readLine()) != null;) {
					if (line.isEmpty() || line.startsWith("#"))
						continue;
					String[] fields = line.split("\\|");
					Map<String, String> record = new HashMap<String, String>();
					for (int i = 1; i < fields.length; i++)
						record.put(fields[i].substring(0, fields[i].indexOf('=')), fields[i].substring(fields[i].indexOf('=') + 1));
					all(fields[0]).add(record);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/**
	 * The records of one kind: what requests kept ("suggestion", "comment", "share", "status", "registration",
	 * "otp", "giftuse", "session"), each request's URI as an access log keeps it ("request"), or seed tables
	 * ("user", "gift", ...).
	 */
	public static List<Map<String, String>> kept(String kind) {
		synchronized (data()) {
			return new ArrayList<Map<String, String>>(all(kind));
		}
	}

	public static void main(String[] args) {
		if (System.getProperty("boxbox.server") == null)
			System.setProperty("boxbox.server", "http://localhost:8088");
		startOnce();
		System.out.println("stand-in server at " + root());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<Map<String, String>>> data() {
		return (Map<String, List<Map<String, String>>>) System.getProperties().get(STORE);
	}

	private static String root() {
		return System.getProperty("boxbox.server");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		Map<String, String> oauth = new HashMap<String, String>();
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher matcher = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization == null ? "" : authorization);
		while (matcher.find())
			oauth.put(matcher.group(1), decode(matcher.group(2)));
		synchronized (data()) {
			all("request").add(record("uri", exchange.getRequestURI().toString()));
			if (path.startsWith("/api/")) {
				send(exchange, 200, "application/json", api(path.substring(5).split("/"), params));
			} else if (path.startsWith("/img/")) {
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, PNG.length);
				exchange.getResponseBody().write(PNG);
				exchange.close();
			} else if (path.startsWith("/share/")) {
				send(exchange, 200, "text/html", "<html><body>boxbox " + path.substring(7) + "</body></html>");
			} else if (path.startsWith("/v3/shorten")) {
				shorten(exchange, params);
			} else if (path.startsWith("/s/") && find("short", "code", path.substring(3)) != null) {
				redirect(exchange, 301, find("short", "code", path.substring(3)).get("url"));
			} else if (path.startsWith("/oauth/") || path.equals("/1.1/statuses/update.json")) {
				twitter(exchange, path, params, oauth);
			} else {
				send(exchange, 404, "text/plain", "not found");
			}
		}
	}

	/* ---------------------------------------------------------------- Boxbox API */

	private static String api(String[] path, Map<String, String> p) {
		try {
			String endpoint = path[0], suffix = path.length > 1 ? path[1] : null;
			switch (endpoint) {
			case "login":
				if (blank(p.get("phone")) || blank(p.get("password")))
					return status("111", "Phone and password are needed");
				Map<String, String> user = find("user", "phone", p.get("phone"), "password", p.get("password"));
				return user == null ? status("100", "Wrong phone or password") : session(user);
			case "fblogin":
				if (blank(p.get("facebook_id")))
					return status("111", "facebook_id is needed");
				user = find("user", "facebook_id", p.get("facebook_id"));
				return user == null ? status("404", "No member has this Facebook id") : session(user);
			case "checkphone":
				return status(phoneCode(p.get("phone")), "phone checked");
			case "checkemail":
				return status(emailCode(p.get("email")), "email checked");
			case "register":
				for (String field : new String[] { "phone", "password", "email", "birthday", "gender" })
					if (blank(p.get(field)) || p.get(field).equals("none"))
						return status("111", field + " is needed");
				String code = phoneCode(p.get("phone"));
				if (code.equals("200"))
					code = emailCode(p.get("email"));
				if (!code.equals("200"))
					return status(code, "registration refused");
				int id = 0;
				for (Map<String, String> each : all("user"))
					id = Math.max(id, Integer.parseInt(each.get("id")));
				user = new HashMap<String, String>(p);
				user.put("id", String.valueOf(id + 1));
				all("user").add(user);
				all("registration").add(user);
				return obj("StatusCode", "200", "msg", "registered", "UserId", user.get("id")).toString();
			case "forgetpassword":
				if (blank(p.get("email")))
					return status("111", "email is needed");
				return find("user", "email", p.get("email")) == null ? status("109", "unknown e-mail") : status("200", "password sent");
			case "getotp":
				if (find("app", "key", p.get("ApplicationKey")) == null)
					return status("401", "wrong application key");
				if (blank(p.get("phone")))
					return status("111", "phone is needed");
				if (find("user", "phone", p.get("phone")) == null)
					return status("402", "phone not registered");
				all("otp").add(record("phone", p.get("phone"), "otp", String.format("%06d", random.nextInt(1000000))));
				return status("200", "one-time password sent");
			case "changepwd":
				if (find("app", "key", p.get("ApplicationKey")) == null)
					return status("401", "wrong application key");
				if (blank(p.get("phone")) || blank(p.get("otp")) || blank(p.get("password")))
					return status("111", "phone, otp and password are needed");
				user = find("user", "phone", p.get("phone"));
				Map<String, String> otp = find("otp", "phone", p.get("phone"), "otp", p.get("otp"));
				if (user == null || otp == null)
					return status(user == null ? "302" : "301", "password not changed");
				all("otp").remove(otp);
				user.put("password", p.get("password"));
				return status("200", "password changed");
			case "giftlocation":
			case "giftdetail":
			case "giftdeal":
				if ((endpoint.equals("giftdeal") || !suffix.equals("0")) && !signedIn(p, suffix))
					return status("401", "not signed in");
				return gift(endpoint, suffix, p);
			}
			if (endpoint.equals("merchantpage"))
				suffix = suffix.substring("testsportone".length());
			if (endpoint.equals("badges"))
				suffix = null;
			if (!signedIn(p, suffix))
				return status("401", "not signed in");
			return member(endpoint, path, suffix, p);
		} catch (RuntimeException e) {
			return status("111", "bad request: " + e);
		}
	}

	/** The answers for a signed-in member; user is the user id of the path (null for all badges). */
	private static String member(String endpoint, String[] path, String user, Map<String, String> p) {
		List<Object> items = new ArrayList<Object>();
		switch (endpoint) {
		case "categories":
			for (Map<String, String> c : all("category"))
				items.add(obj("CategoryId", c.get("id"), "CategoryName", enc(c.get("name")), "ImgSrc", img("category", c.get("id"))));
			break;
		case "merchants":
			for (Map<String, String> m : all("merchant"))
				if (path.length < 3 || path[2].equals("0") || path[2].equals(m.get("category")))
					items.add(obj("MerchantId", m.get("id"), "MerchantName", enc(m.get("name")), "LogoSrc", img("merchant", m.get("id"))));
			break;
		case "cards":
			for (Map<String, String> c : where("card", "user", user, "merchant", path[2]))
				items.add(card(c));
			break;
		case "activities":
			activities(user, items);
			break;
		case "badges":
		case "userbadges":
			for (Map<String, String> b : endpoint.equals("badges") ? all("badge") : where("userbadge", "user", user)) {
				Map<String, String> badge = endpoint.equals("badges") ? b : find("badge", "id", b.get("badge"));
				List<Object> kv = new ArrayList<Object>(Arrays.asList("BadgeId", badge.get("id"), "BadgeName", enc(badge.get("name")),
						"BadgeType", badge.get("type"), "BadgeSrc", img("badge", badge.get("id"))));
				if (b != badge)
					kv.addAll(Arrays.asList("GotDate", b.get("date")));
				items.add(obj(kv.toArray()));
			}
			break;
		case "locations":
			for (Map<String, String> b : near(all("branch"), p)) {
				Map<String, String> m = find("merchant", "id", b.get("merchant"));
				items.add(obj("MerchantName", enc(m.get("name")), "MerchantId", m.get("id"), "LogoSrc", img("merchant", m.get("id")),
						"BranchName", b.get("name"), "Card", find("card", "user", user, "merchant", m.get("id")) == null ? "no" : "yes",
						"Location", obj("Latitude", b.get("lat"), "Longitude", b.get("lng"))));
			}
			break;
		case "merchantpage":
			Map<String, String> m = find("merchant", "id", p.get("MerchantID"));
			if (m == null)
				return status("404", "unknown merchant");
			StringBuilder body = new StringBuilder("<html><body><h1>" + m.get("name") + "</h1><p>"
					+ find("category", "id", m.get("category")).get("name") + "</p><p>" + m.get("about") + "</p><ul>");
			for (Map<String, String> b : where("branch", "merchant", m.get("id")))
				body.append("<li>").append(b.get("name")).append("</li>");
			body.append("</ul><p>Your cards here: " + where("card", "user", user, "merchant", m.get("id")).size() + "</p></body></html>");
			return obj("StatusCode", "200", "MerchantName", m.get("name"), "body", body.toString()).toString();
		case "suggest":
			if (blank(p.get("MerchantName")) || blank(p.get("MerchantDescription")))
				return status("111", "merchant name and description are needed");
			return keep("suggestion", user, p);
		case "comment":
			if (blank(p.get("merchant_id")) || blank(p.get("comment_content"))
					|| !Arrays.asList("public", "private").contains(p.get("comment_type")))
				return status("111", "merchant, comment and its type are needed");
			return keep("comment", user, p);
		case "share":
			if (blank(p.get("type")) || blank(p.get("share_key")))
				return status("111", "type and share_key are needed");
			return keep("share", user, p);
		default:
			return status("404", "unknown request");
		}
		return obj("StatusCode", "200", "Total", String.valueOf(items.size()), "Items", items).toString();
	}

	private static Json card(Map<String, String> c) {
		Map<String, String> m = find("merchant", "id", c.get("merchant"));
		List<Object> rewards = new ArrayList<Object>(), cards = new ArrayList<Object>();
		String point = "0";
		for (Map<String, String> r : where("reward", "card", c.get("id"))) {
			rewards.add(obj("RewardAmount", r.get("amount"), "RewardImagePath", img("reward", r.get("id")), "RewardItem", r.get("item")));
			point = r.get("amount");
		}
		if (c.get("type").equals("vip")) {
			Map<String, String> u = find("user", "id", c.get("user"));
			cards.add(obj("VIPSerial", c.get("serial"), "Name", enc(u.get("name")), "LastName", enc(u.get("lastname"))));
		} else if (c.get("type").equals("stamp")) {
			int stamps = Integer.parseInt(c.get("stamps")), redeemed = Integer.parseInt(c.get("redeemed"));
			int per_card = Integer.parseInt(c.get("per_card"));
			for (int i = 0; i == 0 || i * per_card < stamps; i++) {
				int amount = Math.min(per_card, stamps - i * per_card);
				cards.add(obj("CardStampAmount", String.valueOf(amount),
						"CardStampRedeem", String.valueOf(Math.max(0, Math.min(amount, redeemed - i * per_card)))));
			}
		} else {
			int total = Integer.parseInt(c.get("total")), redeemed = Integer.parseInt(c.get("redeemed"));
			cards.add(obj("CardtotalAmount", String.valueOf(total), "CardredeemAmount", String.valueOf(redeemed),
					"CardremainAmount", String.valueOf(total - redeemed)));
		}
		return obj("CardType", c.get("type"), "StartDate", c.get("start"), "EndDate", c.get("end"),
				"CardData", obj("MerchantName", enc(m.get("name")), "LogoSrc", img("merchant", m.get("id")),
						"Card_img_top_path", img("cardtop", c.get("id")), "Card_img_path", img("card", c.get("id")),
						"StampSrc", img("stamp", c.get("id")), "Stamppercard", c.getOrDefault("per_card", "0")),
				"CampaignName", enc(c.getOrDefault("campaign", "")), "CampaignPoint", point, "CampaignId", c.get("id"),
				"CampaignDescription", enc(c.getOrDefault("description", "")),
				"CampaignCondition", enc(c.getOrDefault("condition", "")), "Rewards", rewards, "Cards", cards);
	}

	/** The user's transactions, boxme uses and badges with everyone's ads, newest first. */
	private static void activities(String user, List<Object> items) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, String> t : where("transaction", "user", user)) {
			Map<String, String> c = find("card", "id", t.get("card"));
			String name = find("merchant", "id", c.get("merchant")).get("name");
			rows.add(activity(t, "transaction", t.get("type").equals("stamp") ? "I collected " + t.get("stamps") + " stamps at " + name
					: "I spent " + t.get("amount") + " THB at " + name, "TransactionId", t.get("id"), "Type", t.get("type"),
					"StampId", c.get("id"), "StampSrc", img("stamp", c.get("id")), "StampAmount", t.getOrDefault("stamps", "0"),
					"Amount", t.get("amount"), "CampaignName", enc(c.get("campaign"))));
		}
		for (Map<String, String> b : where("boxme", "user", user)) {
			Map<String, String> c = find("card", "id", b.get("card"));
			rows.add(activity(b, "boxme", "I used my reward at " + find("merchant", "id", c.get("merchant")).get("name"),
					"BoxmeId", b.get("id"), "CampaignName", enc(c.get("campaign")), "Status", b.get("status"),
					"OTP", b.getOrDefault("otp", ""), "Type", b.getOrDefault("type", ""), "StampId", c.get("id"),
					"StampSrc", img("stamp", c.get("id")), "RewardId", b.getOrDefault("reward", ""),
					"RewardSrc", img("reward", b.getOrDefault("reward", "")), "UsedAmount", b.getOrDefault("used", "")));
		}
		for (Map<String, String> u : where("userbadge", "user", user)) {
			Map<String, String> badge = find("badge", "id", u.get("badge"));
			rows.add(activity(u, "badge", "I got the " + badge.get("name") + " badge on boxbox", "BadgeId", badge.get("id"),
					"BadgeMemberId", u.get("id"), "BadgeName", badge.get("name"), "BadgeSrc", img("badge", badge.get("id"))));
		}
		for (Map<String, String> a : all("ads"))
			rows.add(activity(a, "ads", a.get("title"), "AdsSrc", img("ads", a.get("id"))));
		rows.sort((x, y) -> ((String) y[0]).compareTo((String) x[0]));
		for (Object[] row : rows)
			items.add(row[1]);
	}

	private static Object[] activity(Map<String, String> r, String type, String message, Object... data) {
		List<Object> kv = new ArrayList<Object>(Arrays.asList("Share_Key", type + r.get("id"), "Share_Msg", enc(message),
				"Share_URL", root() + "/share/" + type + r.get("id")));
		kv.addAll(Arrays.asList(data));
		List<Object> row = new ArrayList<Object>(Arrays.asList("CreatedDate", r.get("date"), "DataType", type, "Data", obj(kv.toArray())));
		Map<String, String> b = find("branch", "id", r.get("branch"));
		if (b != null) {
			Map<String, String> m = find("merchant", "id", b.get("merchant"));
			row.addAll(Arrays.asList("MerchantData", obj("MerchantId", m.get("id"), "MerchantName", enc(m.get("name")),
					"LogoSrc", img("merchant", m.get("id")), "BranchId", b.get("id"), "BranchName", enc(b.get("name")))));
		}
		return new Object[] { r.get("date"), obj(row.toArray()) };
	}

	/** giftlocation (gifts near the point), giftdetail (one gift) and giftdeal (taking a gift) for the user of the path. */
	private static String gift(String endpoint, String user, Map<String, String> p) {
		List<Object> items = new ArrayList<Object>();
		if (endpoint.equals("giftlocation")) {
			for (Map<String, String> g : near(all("gift"), p)) {
				Map<String, String> used = find("giftuse", "user", user, "gift", g.get("id"));
				items.add(obj("merchant_id", g.get("merchant"), "merchant_brand_name", find("merchant", "id", g.get("merchant")).get("name"),
						"deal_id", g.get("id"), "deal_end", g.get("end"), "deal_title", g.get("title"),
						"deal_image_path", "/deals/" + g.get("id") + ".png", "member_useable", used == null ? "YES" : "NO",
						"mgd_code", used == null ? "" : used.get("code"), "deal_available", g.get("available")));
			}
			return obj("StatusCode", "200", "Total", String.valueOf(items.size()), "Items", items).toString();
		}
		Map<String, String> g = find("gift", "id", p.get(endpoint.equals("giftdetail") ? "dealid" : "deal_id"));
		if (g == null)
			return obj("StatusCode", "404", "Total", "0", "Items", items).toString();
		if (endpoint.equals("giftdetail")) {
			Map<String, String> m = find("merchant", "id", g.get("merchant"));
			items.add(obj("merchant_id", m.get("id"), "merchant_brand_name", m.get("name"), "merchant_logo_path", "/logos/" + m.get("id") + ".png",
					"deal_id", g.get("id"), "deal_title", g.get("title"), "deal_description", g.get("description"),
					"deal_end", g.get("end"), "deal_available", g.get("available")));
			return obj("StatusCode", "200", "Total", "1", "Items", items).toString();
		}
		if (find("giftuse", "user", user, "gift", g.get("id")) != null || g.get("available").equals("0"))
			return obj("StatusCode", "200", "complete", "false").toString();
		String code = String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000));
		all("giftuse").add(record("user", user, "gift", g.get("id"), "code", code,
				"date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		g.put("available", String.valueOf(Integer.parseInt(g.get("available")) - 1));
		return obj("StatusCode", "200", "complete", "true", "code", code).toString();
	}

	/** The records within Radius kilometres of Latitude/Longitude, nearest first. */
	private static List<Map<String, String>> near(List<Map<String, String>> records, Map<String, String> p) {
		double lat = Double.parseDouble(p.get("Latitude")), lng = Double.parseDouble(p.get("Longitude"));
		double radius = Double.parseDouble(p.get("Radius"));
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : records)
			if (km(lat, lng, r) <= radius)
				result.add(r);
		result.sort((a, b) -> Double.compare(km(lat, lng, a), km(lat, lng, b)));
		return result;
	}

	private static double km(double lat, double lng, Map<String, String> r) {
		double lat2 = Math.toRadians(Double.parseDouble(r.get("lat"))), lat1 = Math.toRadians(lat);
		double dlng = Math.toRadians(Double.parseDouble(r.get("lng")) - lng);
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dlng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static String session(Map<String, String> user) {
		String key = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		all("session").add(record("key", key, "user", user.get("id")));
		return obj("StatusCode", "200", "AuthenticationKey", key, "UserId", user.get("id"), "Phone", user.get("phone")).toString();
	}

	/** Whether the AuthenticationKey belongs to the user of the path (any user when the path names none). */
	private static boolean signedIn(Map<String, String> p, String user) {
		Map<String, String> session = find("session", "key", p.get("AuthenticationKey"));
		return session != null && (user == null || user.equals(session.get("user")));
	}

	private static String phoneCode(String phone) {
		return blank(phone) ? "111" : !phone.matches("0\\d{9}") ? "106" : find("user", "phone", phone) != null ? "105" : "200";
	}

	private static String emailCode(String email) {
		return blank(email) ? "111" : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "108"
				: find("user", "email", email) != null ? "107" : "200";
	}

	private static String keep(String kind, String user, Map<String, String> p) {
		Map<String, String> record = new HashMap<String, String>(p);
		record.put("user", user);
		all(kind).add(record);
		return status("200", kind + " kept");
	}

	private static String status(String code, String message) {
		return obj("StatusCode", code, "msg", message).toString();
	}

	/* ---------------------------------------------------------------- bit.ly and Twitter */

	private static void shorten(HttpExchange exchange, Map<String, String> p) throws IOException {
		// The answer is always the bare short URL as plain text, whatever format is asked for,
		// whereas bit.ly's v3 shorten answers JSON unless format=txt is given.
		if (find("bitly", "login", p.get("login"), "apiKey", p.get("apiKey")) == null) {
			send(exchange, 403, "text/plain", "INVALID_APIKEY");
		} else if (blank(p.get("longUrl"))) {
			send(exchange, 400, "text/plain", "MISSING_ARG_LONGURL");
		} else {
			Map<String, String> link = find("short", "url", p.get("longUrl"));
			if (link == null)
				all("short").add(link = record("code", "b" + (all("short").size() + 1), "url", p.get("longUrl")));
			send(exchange, 200, "text/plain", root() + "/s/" + link.get("code"));
		}
	}

	private static void twitter(HttpExchange exchange, String path, Map<String, String> p, Map<String, String> oauth) throws IOException {
		Map<String, String> token = find("token", "token", path.equals("/oauth/access_token") ? oauth.get("oauth_token") : p.get("oauth_token"));
		Map<String, String> account = all("twitter").get(0);
		String n = String.valueOf(all("token").size() + 1);
		// Request tokens and status updates need only an oauth_consumer_key to be present, and
		// only access_token checks a signature, unlike Twitter, which verifies the signature of
		// every OAuth request.
		if (oauth.get("oauth_consumer_key") == null && !path.startsWith("/oauth/auth")) {
			send(exchange, 401, "application/json", "{\"errors\":[{\"message\":\"Bad Authentication data\",\"code\":215}]}");
		} else if (path.equals("/oauth/request_token")) {
			all("token").add(token = record("kind", "request", "token", "rt" + n, "secret", "rs" + n, "verifier", "v" + n,
					"callback", oauth.getOrDefault("oauth_callback", "oob")));
			send(exchange, 200, "text/plain", "oauth_token=rt" + n + "&oauth_token_secret=rs" + n + "&oauth_callback_confirmed=true");
		} else if (path.equals("/1.1/statuses/update.json")) {
			// Any non-empty text is taken, repeats and over-long statuses included, unlike
			// Twitter, which refuses both; ids count up from 300001 rather than being Twitter's
			// large generated ids.
			if (blank(p.get("status"))) {
				send(exchange, 403, "application/json", "{\"errors\":[{\"message\":\"Missing status\",\"code\":170}]}");
				return;
			}
			all("status").add(record("text", p.get("status"), "token", oauth.get("oauth_token")));
			Json id = new Json(String.valueOf(300000 + all("status").size()));
			// The answer carries only id, text, created_at and a short user object, far fewer
			// fields than a Twitter status.
			send(exchange, 200, "application/json", obj("id", id, "id_str", id.toString(), "text", p.get("status"),
					"created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date()),
					"user", obj("id", new Json(account.get("user_id")), "id_str", account.get("user_id"), "name", account.get("name"),
							"screen_name", account.get("screen_name"))).toString());
		} else if (token == null || !token.get("kind").equals("request")) {
			send(exchange, 401, "text/plain", "Invalid request token");
		} else if (path.equals("/oauth/access_token") && !signed(exchange, p, oauth, account.get("consumer_secret"), token.get("secret"))) {
			send(exchange, 401, "text/plain", "Invalid signature");
		} else if (path.equals("/oauth/access_token")) {
			all("token").add(record("kind", "access", "token", "at" + n, "secret", "as" + n));
			send(exchange, 200, "text/plain", "oauth_token=at" + n + "&oauth_token_secret=as" + n
					+ "&user_id=" + account.get("user_id") + "&screen_name=" + account.get("screen_name"));
		} else if (token.get("callback").equals("oob")) {
			send(exchange, 200, "text/plain", token.get("verifier"));
		} else {
			redirect(exchange, 302, token.get("callback") + "?oauth_token=" + token.get("token") + "&oauth_verifier=" + token.get("verifier"));
		}
	}

	/** Whether the request's OAuth signature (HMAC-SHA1) was made with the consumer's secret and the token's own. */
	private static boolean signed(HttpExchange exchange, Map<String, String> p, Map<String, String> oauth,
			String consumer_secret, String token_secret) {
		Map<String, String> sorted = new TreeMap<String, String>(p);
		sorted.putAll(oauth);
		sorted.remove("oauth_signature");
		sorted.remove("realm");
		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet())
			normalized.append(normalized.length() == 0 ? "" : "&").append(percent(e.getKey())).append('=').append(percent(e.getValue()));
		String base = exchange.getRequestMethod() + "&" + percent("http://" + exchange.getRequestHeaders().getFirst("Host")
				+ exchange.getRequestURI().getPath()) + "&" + percent(normalized.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((percent(consumer_secret) + "&" + percent(token_secret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))).equals(oauth.get("oauth_signature"));
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	/** OAuth's percent-encoding. */
	private static String percent(String text) {
		return enc(text).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/* ---------------------------------------------------------------- records, JSON, HTTP */

	private static List<Map<String, String>> all(String kind) {
		return data().computeIfAbsent(kind, k -> new ArrayList<Map<String, String>>());
	}

	/** The records of a kind whose keys hold the values given as key, value, key, value... */
	private static List<Map<String, String>> where(String kind, String... kv) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		next: for (Map<String, String> r : all(kind)) {
			for (int i = 0; i < kv.length; i += 2)
				if (kv[i + 1] == null || !kv[i + 1].equals(r.get(kv[i])))
					continue next;
			result.add(r);
		}
		return result;
	}

	private static Map<String, String> find(String kind, String... kv) {
		List<Map<String, String>> found = where(kind, kv);
		return found.isEmpty() ? null : found.get(0);
	}

	private static Map<String, String> record(String... kv) {
		Map<String, String> record = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			record.put(kv[i], kv[i + 1]);
		return record;
	}

	private static boolean blank(String value) {
		return value == null || value.isEmpty();
	}

	private static String img(String kind, String id) {
		return root() + "/img/" + kind + id + ".png";
	}

	/** For the fields the app URL-decodes. */
	private static String enc(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
			int at = pair.indexOf('=');
			params.put(decode(at < 0 ? pair : pair.substring(0, at)), at < 0 ? "" : decode(pair.substring(at + 1)));
		}
		return params;
	}

	/** JSON text: obj's values are quoted strings, lists become arrays, Json stays as it is. */
	private static final class Json {
		private final String text;

		Json(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private static Json obj(Object... kv) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			json.append(i == 0 ? "" : ",").append(quote((String) kv[i])).append(':').append(value(kv[i + 1]));
		return new Json(json.append('}').toString());
	}

	private static String value(Object value) {
		if (value instanceof List) {
			StringBuilder json = new StringBuilder("[");
			for (Object each : (List<?>) value)
				json.append(json.length() == 1 ? "" : ",").append(value(each));
			return json.append(']').toString();
		}
		return value instanceof Json ? value.toString() : quote(String.valueOf(value));
	}

	/** All on one line and in ASCII: the app reads only the first line of some answers. */
	private static String quote(String text) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : text.toCharArray())
			if (c == '"' || c == '\\')
				json.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				json.append(String.format("\\u%04x", (int) c));
			else
				json.append(c);
		return json.append('"').toString();
	}

	private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void redirect(HttpExchange exchange, int code, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(code, -1);
		exchange.close();
	}
}
