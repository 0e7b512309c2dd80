package com.renrinix.http;

import android.content.SharedPreferences;
import android.util.Log;

import com.renrinix.Renrinix;
import com.renrinix.asynctask.HttpAsyncTask.HttpResult;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultRoutePlanner;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 所有网络请求共用的 HttpClient。
 * 设置 "server" 有值(如 http://127.0.0.1:8080/)时，每个请求的协议、主机和端口都换成它，路径和参数不变；
 * 设置 "jsessionId" 有值时，post 带上 Cookie JSESSIONID。
 */
public class HttpNetClient {

	/** 连接、读取超时(毫秒) */
	private static final int TIMEOUT = 15000;
	private static final String SESSION_COOKIE = "JSESSIONID";
	private static final String TAG = "HttpNetClient";

	private static HttpClient httpClient;
	/** 最近一次回答的 Set-Cookie 给出的 JSESSIONID */
	private static volatile String sessionId;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(TIMEOUT)
					.setConnectionRequestTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT)
					.build();
			httpClient = HttpClients.custom()
					.setDefaultRequestConfig(config)
					.setConnectionManager(createConnectionManager())
					// Cookie 由调用方自己加(JSESSIONID)，不用自动的 Cookie 管理，避免重复
					.disableCookieManagement()
					.setRoutePlanner(new DefaultRoutePlanner(null) {
						@Override
						public HttpRoute determineRoute(HttpHost host, HttpRequest request, HttpContext context) throws HttpException {
							HttpHost server = getServerHost();
							return super.determineRoute(server != null ? server : host, request, context);
						}
					})
					.addInterceptorFirst(new HttpRequestInterceptor() {
						@Override
						public void process(HttpRequest request, HttpContext context) {
							// Host 头与改向后的服务器一致
							HttpHost server = getServerHost();
							if (server != null) {
								request.setHeader(HTTP.TARGET_HOST, server.toHostString());
							}
						}
					})
					.addInterceptorLast(new HttpResponseInterceptor() {
						@Override
						public void process(HttpResponse response, HttpContext context) {
							for (Header header : response.getHeaders("Set-Cookie")) {
								String value = header.getValue();
								int end = value.indexOf(';');
								String pair = (end < 0 ? value : value.substring(0, end)).trim();
								if (pair.startsWith(SESSION_COOKIE + "=")) {
									sessionId = pair.substring(SESSION_COOKIE.length() + 1);
								}
							}
						}
					})
					.build();
		}
		return httpClient;
	}

	/**
	 * 连接池。运行环境里较早的 org.apache.http 类排在前面时(如 Robolectric 的 android-all)，
	 * SSLConnectionSocketFactory 无法初始化，这时只支持 http。
	 */
	private static PoolingHttpClientConnectionManager createConnectionManager() {
		RegistryBuilder<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory());
		try {
			registry.register("https", SSLConnectionSocketFactory.getSocketFactory());
		} catch (LinkageError e) {
			Log.w(TAG, "https 不可用", e);
		}
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(registry.build());
		manager.setMaxTotal(32);
		manager.setDefaultMaxPerRoute(16);
		return manager;
	}

	/**
	 * 表单方式(UTF-8)提交；值为 null 的参数不提交。
	 */
	public static HttpResult post(String url, Map<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() != null && e.getValue() != null) {
					pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
				}
			}
		}
		return execute(url, new UrlEncodedFormEntity(pairs, Consts.UTF_8));
	}

	/**
	 * multipart 方式提交：参数为 UTF-8 文本，文件的字段名为 "file"。
	 */
	public static HttpResult post(String url, Map<String, String> params, File file) {
		if (file == null || !file.isFile()) {
			return new HttpResult(0, "上传的文件不存在");
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.RFC6532)
				.setCharset(Consts.UTF_8);
		ContentType text = ContentType.create("text/plain", Consts.UTF_8);
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() != null && e.getValue() != null) {
					builder.addTextBody(e.getKey(), e.getValue(), text);
				}
			}
		}
		String mime = URLConnection.guessContentTypeFromName(file.getName());
		builder.addBinaryBody("file", file,
				mime == null ? ContentType.DEFAULT_BINARY : ContentType.create(mime), file.getName());
		return execute(url, builder.build());
	}

	/**
	 * 最近一次回答的 Set-Cookie 给出的 JSESSIONID；还没有时为 null。
	 */
	public static String getSessionId() {
		return sessionId;
	}

	/**
	 * 保存登录标识，以后的请求都带上它。
	 */
	public static void saveSessionId(String id) {
		Renrinix.setSetting("jsessionId", id);
	}

	private static HttpResult execute(String url, HttpEntity entity) {
		HttpPost post;
		try {
			post = new HttpPost(url);
		} catch (RuntimeException e) {
			return new HttpResult(0, "请求地址错误");
		}
		post.setEntity(entity);
		String id = getSettingString("jsessionId");
		if (id != null) {
			post.setHeader("Cookie", SESSION_COOKIE + "=" + id);
		}
		try {
			HttpResponse response = getHttpClient().execute(post);
			HttpEntity body = response.getEntity();
			String data = body == null ? "" : EntityUtils.toString(body, Consts.UTF_8);
			return new HttpResult(response.getStatusLine().getStatusCode(), data);
		} catch (IOException | LinkageError e) {
			// LinkageError：较早的 org.apache.http 类排在前面时，连接超时抛出的是它
			return new HttpResult(0, "无法连接服务器");
		} catch (RuntimeException e) {
			return new HttpResult(0, "访问服务器失败");
		} finally {
			post.releaseConnection();
		}
	}

	/**
	 * 设置 "server" 给出的服务器；没有设置时为 null。
	 */
	private static HttpHost getServerHost() {
		String server = getSettingString("server");
		if (server == null || server.trim().isEmpty()) {
			return null;
		}
		URI uri = URI.create(server.trim());
		return new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
	}

	private static String getSettingString(String key) {
		SharedPreferences setting = Renrinix.getSetting();
		return setting == null ? null : setting.getString(key, null);
	}

}
