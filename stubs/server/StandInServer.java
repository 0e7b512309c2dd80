/*
 * Routes each request in a fixed order. A path containing /download/ is served from the seed's
 * files before anything else. Then the body is parsed, and a login whose store lookup returns an
 * employee gets a fresh random 32-hex-digit session id tied to that employee's id. A path matching
 * neither an action nor the image path gets a plain 404, and only after that is the session cookie
 * checked: sessions idle over 30 minutes are dropped first, and the one found is refreshed. Action
 * results go out in the JSON envelope with nulls written. A Store.Biz becomes an error envelope
 * with its code, message and data, and any other runtime exception becomes a plain-text 500.
 * Multipart bodies are split on the boundary. A part that has a filename, or is named file, is
 * kept as the upload, with its type taken from a declared image type or from the PNG or JPEG
 * signature.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the app's company server, which cannot be had here: written from the app's
 * callers, it answers only the actions the app posts to, computed from its seed data
 * (stubs/server/seed.json, read from the working directory, a fresh copy per start) and the
 * request's parameters. Actions are matched on the end of the URL path (the app keeps the path and
 * swaps scheme, host and port for the server root). Answers use the app's envelope
 * {"result":0,"data":…} / {"result":1,"errorCode":N,"msg":"…","data":…}; dates are epoch milliseconds.
 * userlogin.action opens a session (cookie JSESSIONID); every other action needs a live one.
 * Images come from image/getImage.action (imageId, or category + dataId + function); files named in
 * the seed's downloads are served without a session at /download/&lt;name&gt;.
 * Requests are handled one at a time on the server's dispatcher thread.
 */
public final class StandInServer {

	private static final long SESSION_IDLE_MS = 30 * 60_000L;
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern DISPOSITION = Pattern.compile("(?i)\\b(name|filename)=\"([^\"]*)\"");

	private final HttpServer http;
	private final Store store;
	/** JSESSIONID -> {employeeId, last access}. */
	private final Map<String, long[]> sessions = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	private StandInServer(int port) throws IOException {
		byte[] seed = Files.readAllBytes(Paths.get("stubs/server/seed.json"));
		store = new Store(JSON.parseObject(new String(seed, StandardCharsets.UTF_8)));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts on 127.0.0.1; port 0 takes any free port. */
	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server listening on http://127.0.0.1:" + s.getPort() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			int d = path.indexOf("/download/");
			if (d >= 0) {
				byte[] file = store.downloads.get(path.substring(d + 10));
				send(ex, file == null ? 404 : 200, file == null ? "application/octet-stream" : "application/vnd.android.package-archive",
						file == null ? new byte[0] : file);
				return;
			}
			Store.Req r = parse(ex);
			if (path.endsWith("/userlogin.action")) {
				JSONObject employee = store.login(r.str("username"), r.str("password"));
				byte[] id = new byte[16];
				random.nextBytes(id);
				String sid = String.format("%032X", new java.math.BigInteger(1, id));
				sessions.put(sid, new long[]{employee.getLongValue("id"), System.currentTimeMillis()});
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
				JSONObject data = new JSONObject();
				data.put("employee", employee);
				answer(ex, 0, 0, null, data);
				return;
			}
			boolean image = path.endsWith("/image/getImage.action");
			java.util.function.Function<Store.Req, Object> action = null;
			for (Entry<String, java.util.function.Function<Store.Req, Object>> e : store.actions.entrySet())
				if (path.endsWith("/" + e.getKey())) action = e.getValue();
			if (action == null && !image) {
				send(ex, 404, "text/plain;charset=UTF-8", ("没有这个地址：" + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (!liveSession(ex)) {
				if (image) send(ex, 403, "text/plain;charset=UTF-8", "未登录或登录已超时".getBytes(StandardCharsets.UTF_8));
				else answer(ex, 1, 1001, "未登录或登录已超时", null);
				return;
			}
			if (image) {
				Store.Img img = store.image(r);
				if (img == null) send(ex, 404, "text/plain;charset=UTF-8", "图片不存在".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, img.type, img.bytes);
				return;
			}
			answer(ex, 0, 0, null, action.apply(r));
		} catch (Store.Biz b) {
			answer(ex, 1, b.code, b.getMessage(), b.data);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private boolean liveSession(HttpExchange ex) {
		long now = System.currentTimeMillis();
		sessions.values().removeIf(s -> now - s[1] > SESSION_IDLE_MS);
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String c : header.split("[;,]")) {
				String[] kv = c.trim().split("=", 2);
				long[] s = kv.length == 2 && kv[0].equalsIgnoreCase("JSESSIONID") ? sessions.get(kv[1].replace("\"", "")) : null;
				if (s != null) {
					s[1] = now;
					return true;
				}
			}
		}
		return false;
	}

	/** Query-string and form parameters, or multipart fields and the part named "file". */
	private static Store.Req parse(HttpExchange ex) throws IOException {
		Store.Req r = new Store.Req();
		form(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher bm = type == null ? null : BOUNDARY.matcher(type);
		if (bm == null || !type.toLowerCase().startsWith("multipart/") || !bm.find()) {
			form(new String(body, StandardCharsets.UTF_8), r.p);
			return r;
		}
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		// Seen as "\r\n--boundary" throughout, so the body is read as if it began with a line break.
		byte[] b = new byte[body.length + 2];
		b[0] = '\r';
		b[1] = '\n';
		System.arraycopy(body, 0, b, 2, body.length);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			pos += delim.length;
			if (pos + 1 >= b.length || b[pos] == '-' && b[pos + 1] == '-') break;
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			int next = headEnd < 0 ? -1 : indexOf(b, delim, headEnd + 4);
			if (next < 0) break;
			String head = new String(b, pos, headEnd - pos, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(b, headEnd + 4, next);
			String name = null, filename = null, partType = null;
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:")) {
					Matcher m = DISPOSITION.matcher(line);
					while (m.find()) {
						if (m.group(1).equalsIgnoreCase("name")) name = m.group(2);
						else filename = m.group(2);
					}
				} else if (line.toLowerCase().startsWith("content-type:")) {
					partType = line.substring(13).trim();
				}
			}
			if (filename != null || "file".equals(name)) {
				r.file = content;
				r.fileType = imageType(partType, content);
			} else if (name != null) {
				r.p.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		return r;
	}

	private static String imageType(String declared, byte[] c) {
		if (declared != null && declared.startsWith("image/")) return declared;
		if (c.length > 3 && (c[0] & 0xff) == 0x89 && c[1] == 'P') return "image/png";
		if (c.length > 2 && (c[0] & 0xff) == 0xff && (c[1] & 0xff) == 0xd8) return "image/jpeg";
		return declared == null ? "application/octet-stream" : declared;
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static void answer(HttpExchange ex, int result, int code, String msg, Object data) throws IOException {
		JSONObject env = new JSONObject(new java.util.LinkedHashMap<>());
		env.put("result", result);
		if (result != 0) {
			env.put("errorCode", code);
			env.put("msg", msg);
		}
		env.put("data", data);
		byte[] body = JSON.toJSONString(env, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
				.getBytes(StandardCharsets.UTF_8);
		send(ex, 200, "application/json;charset=UTF-8", body);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
		ex.close();
	}
}
