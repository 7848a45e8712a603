/*
 * Stand-in for the app's web service (Config.HTTP_HOST), which can't be had here: a small working
 * replacement on the JDK's HTTP server that keeps its users, profiles, photos and contacts in
 * memory. Every answer is worked out from what the app's request classes send and read.
 */
package com.calrevan.stubs;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceStub {
	/** Profile fields a client may write; token, photo, qrcode and the dates belong to the service. */
	private static final String[] PROFILE_FIELDS = { "firstname", "lastname", "title", "job_title", "company",
			"personal_email", "work_email", "email", "phone", "mobile", "mobile_phone", "home_phone", "work_phone",
			"fax", "address", "city", "state", "zip", "country", "url", "profile_url", "im_type", "im_handle",
			"facebook_id", "twitter_id", "linkedin_id", "facebook_url", "twitter_url", "linkedin_url" };
	private static final int PER_PAGE = 10;

	private static class Account {
		String id, email, password, token, createdAt;
		final List<ContactEntry> contacts = new ArrayList<ContactEntry>();
	}

	private static class ProfileEntry {
		final Map<String, String> fields = new HashMap<String, String>();
		byte[] photo;
		String photoContentType;
		String createdAt, updatedAt;
	}

	private static class ContactEntry {
		String id, token, createdAt;
	}

	private final InetSocketAddress address;
	private final String baseUrl;
	private HttpServer server;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, ProfileEntry> profiles = new HashMap<String, ProfileEntry>();
	private final SecureRandom random = new SecureRandom();
	private int lastId = 0;
	private long lastStamp = 0;

	public WebServiceStub(String host, int port) {
		address = new InetSocketAddress(host, port);
		baseUrl = "http://" + host + ":" + port;
	}

	/** Starts answering; after a stop it starts again with the data it kept, as a restarted service. */
	public void start() throws IOException {
		server = HttpServer.create(address, 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, "application/json", "{\"error\":\"" + e + "\"}");
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	/** Starts a service on the calrevan.host and calrevan.port settings, where Config points the app. */
	public static WebServiceStub startFromSettings() throws IOException {
		WebServiceStub stub = new WebServiceStub(System.getProperty("calrevan.host", "127.0.0.1"),
				Integer.getInteger("calrevan.port", 18080));
		stub.start();
		return stub;
	}

	public void stop() {
		// A one-second delay lets an exchange that was just accepted get its answer; with none the
		// connection could stay open unanswered and hold the app's next requests for its timeout.
		server.stop(1);
	}

	private synchronized void handle(HttpExchange exchange) throws Exception {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = decodeForm(exchange.getRequestURI().getRawQuery());
		Map<String, String> form = decodeForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));

		if (method.equals("POST") && path.equals("/users")) {
			createUser(exchange, form);
			return;
		}
		// the app downloads photos and codes without credentials
		if (method.equals("GET") && path.startsWith("/photos/")) {
			ProfileEntry profile = profiles.get(path.substring("/photos/".length()));
			if (profile == null || profile.photo == null) {
				send(exchange, 404, "application/json", "{\"error\":\"no photo\"}");
			} else {
				send(exchange, 200, profile.photoContentType, profile.photo);
			}
			return;
		}
		if (method.equals("GET") && path.startsWith("/qrcodes/") && path.endsWith(".png")) {
			String token = path.substring("/qrcodes/".length(), path.length() - ".png".length());
			if (!profiles.containsKey(token)) {
				send(exchange, 404, "application/json", "{\"error\":\"no profile\"}");
			} else {
				send(exchange, 200, "image/png", qrCode(codeText(token)));
			}
			return;
		}

		Account account = authenticate(exchange);
		if (account == null) {
			send(exchange, 401, "text/plain", new byte[0]);
		} else if (method.equals("GET") && path.equals("/user")) {
			JSONObject user = new JSONObject().put("id", account.id).put("email", account.email)
					.put("token", account.token).put("created_at", account.createdAt);
			sendJson(exchange, 200, user);
		} else if (method.equals("GET") && path.equals("/profiles")) {
			listProfiles(exchange, account, query.get("tokens"));
		} else if (method.equals("POST") && path.equals("/profiles")) {
			createProfile(exchange, account, form);
		} else if (method.equals("PUT") && path.startsWith("/profiles/")) {
			updateProfile(exchange, account, path.substring("/profiles/".length()), form);
		} else if (method.equals("POST") && path.equals("/contacts")) {
			addContact(exchange, account, form.get("contact[profile_token]"));
		} else if (method.equals("GET") && path.equals("/contacts")) {
			listContacts(exchange, account, query.get("page"));
		} else {
			sendJson(exchange, 404, new JSONObject().put("error", "not found"));
		}
	}

	private void createUser(HttpExchange exchange, Map<String, String> form) throws Exception {
		String email = form.getOrDefault("user[email]", "").trim();
		String password = form.getOrDefault("user[password]", "");
		JSONObject errors = new JSONObject();
		if (email.isEmpty()) {
			errors.put("email", new JSONArray().put("can't be blank"));
		} else if (accounts.containsKey(email.toLowerCase())) {
			errors.put("email", new JSONArray().put("has already been taken"));
		}
		if (password.length() < 6) {
			errors.put("password", new JSONArray().put("is too short (minimum is 6 characters)"));
		}
		if (!password.equals(form.get("user[password_confirmation]"))) {
			errors.put("password_confirmation", new JSONArray().put("doesn't match password"));
		}
		if (errors.length() > 0) {
			sendJson(exchange, 422, errors);
			return;
		}
		Account account = new Account();
		account.id = String.valueOf(++lastId);
		account.email = email;
		account.password = password;
		account.token = newToken();
		account.createdAt = stamp();
		accounts.put(email.toLowerCase(), account);
		sendJson(exchange, 201, new JSONObject().put("id", account.id).put("token", account.token));
	}

	private void listProfiles(HttpExchange exchange, Account account, String tokens) throws Exception {
		JSONArray found = new JSONArray();
		if (tokens == null || tokens.isEmpty()) {
			if (profiles.containsKey(account.token)) {
				found.put(profileJson(account.token));
			}
		} else {
			for (String token : tokens.split("\\|")) {
				if (profiles.containsKey(token)) {
					found.put(profileJson(token));
				}
			}
			if (found.length() == 0) {
				sendJson(exchange, 404, new JSONObject().put("error", "profile not found"));
				return;
			}
		}
		send(exchange, 200, "application/json; charset=utf-8", found.toString());
	}

	private void createProfile(HttpExchange exchange, Account account, Map<String, String> form) throws Exception {
		if (profiles.containsKey(account.token)) {
			sendJson(exchange, 422, new JSONObject().put("token", new JSONArray().put("has already been taken")));
			return;
		}
		ProfileEntry profile = new ProfileEntry();
		profile.createdAt = stamp();
		write(profile, form);
		profiles.put(account.token, profile);
		sendJson(exchange, 201, profileJson(account.token));
	}

	private void updateProfile(HttpExchange exchange, Account account, String token, Map<String, String> form) throws Exception {
		ProfileEntry profile = profiles.get(token);
		if (profile == null) {
			sendJson(exchange, 404, new JSONObject().put("error", "profile not found"));
		} else if (!token.equals(account.token)) {
			sendJson(exchange, 403, new JSONObject().put("error", "not your profile"));
		} else {
			write(profile, form);
			sendJson(exchange, 200, new JSONObject());
		}
	}

	private void write(ProfileEntry profile, Map<String, String> form) {
		for (String field : PROFILE_FIELDS) {
			if (form.containsKey("profile[" + field + "]")) {
				profile.fields.put(field, form.get("profile[" + field + "]"));
			}
		}
		String photo = form.get("profile[photo_base64]");
		if (photo != null && !photo.trim().isEmpty()) {
			profile.photo = Base64.getMimeDecoder().decode(photo);
			String type = form.get("profile[photo_content_type]");
			profile.photoContentType = type != null && !type.trim().isEmpty() ? type : "image/jpeg";
		}
		profile.updatedAt = stamp();
	}

	private void addContact(HttpExchange exchange, Account account, String token) throws Exception {
		if (token == null || !profiles.containsKey(token)) {
			sendJson(exchange, 422, new JSONObject().put("profile", new JSONArray().put("not found")));
			return;
		}
		ContactEntry contact = new ContactEntry();
		contact.id = String.valueOf(++lastId);
		contact.token = token;
		contact.createdAt = stamp();
		account.contacts.add(contact);
		sendJson(exchange, 201, contactJson(contact));
	}

	private void listContacts(HttpExchange exchange, Account account, String page) throws Exception {
		int pageNumber = page != null && page.matches("\\d+") ? Math.max(1, Integer.parseInt(page)) : 1;
		int total = account.contacts.size();
		JSONArray items = new JSONArray();
		for (int i = (pageNumber - 1) * PER_PAGE; i < Math.min(total, pageNumber * PER_PAGE); i++) {
			items.put(contactJson(account.contacts.get(i)));
		}
		sendJson(exchange, 200, new JSONObject().put("current_page", pageNumber).put("per_page", PER_PAGE)
				.put("total_entries", total).put("total_pages", (total + PER_PAGE - 1) / PER_PAGE).put("items", items));
	}

	private JSONObject contactJson(ContactEntry contact) throws JSONException {
		return new JSONObject().put("id", contact.id).put("createdAt", contact.createdAt)
				.put("profile", profileJson(contact.token));
	}

	private JSONObject profileJson(String token) throws JSONException {
		ProfileEntry profile = profiles.get(token);
		JSONObject json = new JSONObject();
		for (String field : PROFILE_FIELDS) {
			json.put(field, profile.fields.containsKey(field) ? profile.fields.get(field) : JSONObject.NULL);
		}
		json.put("token", token);
		json.put("photo_url", profile.photo != null ? baseUrl + "/photos/" + token : JSONObject.NULL);
		json.put("photo_content_type", profile.photo != null ? profile.photoContentType : JSONObject.NULL);
		json.put("qrcode", baseUrl + "/qrcodes/" + token + ".png");
		json.put("created_at", profile.createdAt);
		json.put("updated_at", profile.updatedAt);
		return json;
	}

	/** The text of a profile's code: it ends in "-" and the token, as the scanning screens expect. */
	public String codeText(String token) {
		return baseUrl + "/code-" + token;
	}

	private static byte[] qrCode(String text) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200), "PNG", png);
		return png.toByteArray();
	}

	private Account authenticate(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String credentials;
		try {
			credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = credentials.indexOf(':');
		Account account = colon < 0 ? null : accounts.get(credentials.substring(0, colon).toLowerCase());
		return account != null && account.password.equals(credentials.substring(colon + 1)) ? account : null;
	}

	private String newToken() {
		byte[] bytes = new byte[12];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		return token.toString();
	}

	/** A time that grows with each write, so every change gives a new updated_at. */
	private String stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return Instant.ofEpochMilli(lastStamp).toString();
	}

	private static Map<String, String> decodeForm(String text) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int equals = pair.indexOf('=');
				String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
				values.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return values;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int r = in.read(buffer); r > -1; r = in.read(buffer)) {
			bytes.write(buffer, 0, r);
		}
		return bytes.toByteArray();
	}

	private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", json.toString());
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
