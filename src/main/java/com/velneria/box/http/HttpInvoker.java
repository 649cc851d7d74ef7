/*
 * Sends GET, form POST and multipart upload requests over one Apache HttpClient per instance, and
 * appends the login authId to every address when one was given. parseResponse returns the UTF-8
 * body only for status 200, and close releases the client, so an instance makes its requests and
 * is then closed.
 */
package com.velneria.box.http;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 类说明：http 网络通讯（GET、POST、multipart 文件上传）
 */
public class HttpInvoker {
	/**
	 * Upload text parts are sent as UTF-8 plain text, so non-ASCII form values keep their
	 * characters.
	 */
	private static final ContentType TEXT_UTF8 = ContentType.create("text/plain", Consts.UTF_8);

	private CloseableHttpClient httpClient = HttpClients.createDefault();
	/**
	 * 登录后的 authId；不为空时加在每个请求地址后面
	 */
	private String token;

	public HttpInvoker(String token) {
		this.token = token;
	}

	public HttpResponse doHttpGet(String url) throws IOException {
		return httpClient.execute(new HttpGet(withToken(url)));
	}

	public HttpResponse doHttpPost(String url, List<NameValuePair> nvs) throws IOException {
		HttpPost post = new HttpPost(withToken(url));
		// With a null list, the POST is sent with no body at all.
		if (nvs != null) {
			post.setEntity(new UrlEncodedFormEntity(nvs, Consts.UTF_8));
		}
		return httpClient.execute(post);
	}

	/**
	 * 每个文件作为名为 file 的文件域上传
	 */
	public HttpResponse doImageUpload(String url, List<NameValuePair> nvs, File[] files) throws IOException {
		MultipartEntityBuilder builder = textParts(nvs);
		if (files != null) {
			for (File file : files) {
				// All files share the field name, so the server receives them as repeated values
				// of one field.
				builder.addBinaryBody("file", file);
			}
		}
		return upload(url, builder);
	}

	/**
	 * 文件域的名字为 map 的 key（file、fileImage、fileVoice）
	 */
	public HttpResponse doImageUpload(String url, ArrayList<NameValuePair> nvs, Map<String, File> files) throws IOException {
		MultipartEntityBuilder builder = textParts(nvs);
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				builder.addBinaryBody(entry.getKey(), entry.getValue());
			}
		}
		return upload(url, builder);
	}

	/**
	 * 状态码为 200 时返回响应内容，否则返回 ""
	 */
	public String parseResponse(HttpResponse response) {
		try {
			if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Reading the body consumes the stream, so a response can be parsed only once.
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An empty string stands alike for a null response, any status other than 200, and a read
		// failure.
		return "";
	}

	public void close() {
		try {
			httpClient.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private MultipartEntityBuilder textParts(List<NameValuePair> nvs) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		if (nvs != null) {
			for (NameValuePair nv : nvs) {
				builder.addTextBody(nv.getName(), nv.getValue(), TEXT_UTF8);
			}
		}
		return builder;
	}

	private HttpResponse upload(String url, MultipartEntityBuilder builder) throws IOException {
		HttpPost post = new HttpPost(withToken(url));
		post.setEntity(builder.build());
		return httpClient.execute(post);
	}

	private String withToken(String url) throws IOException {
		if (token == null || token.length() == 0) {
			return url;
		}
		// Starts a query or joins an existing one: a token on "/list" gives "/list?authId=...",
		// and on "/list?page=2" gives "/list?page=2&authId=...". The token is URL-encoded as
		// UTF-8.
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "authId=" + URLEncoder.encode(token, "UTF-8");
	}

}
