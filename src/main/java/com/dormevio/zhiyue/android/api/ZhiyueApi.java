package com.dormevio.zhiyue.android.api;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpException;

/**
 * The app's API client: JSON over HTTP to the api_base_url setting. Every call is a POST of a JSON
 * object to base + path, with the session token in the "token" header. A transport failure or a
 * non-2xx answer is an HttpException, an answer that is not the expected JSON a
 * DataParserException.
 */
public class ZhiyueApi {

    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    final String baseUrl;
    final String wxBaseUrl;
    volatile String token;
    final Map<String, String> localCopies = new ConcurrentHashMap<String, String>();

    public ZhiyueApi(String baseUrl, String wxBaseUrl) {
        this.baseUrl = baseUrl;
        this.wxBaseUrl = wxBaseUrl;
    }

    public void setNewToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Builds a request body from name, value pairs. */
    public static Map<String, Object> params(Object... nameValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            map.put((String) nameValues[i], nameValues[i + 1]);
        }
        return map;
    }

    public <T> T post(String path, Map<String, Object> body, Class<T> type)
            throws HttpException, DataParserException {
        return parse(send(baseUrl + path, toJson(body)), MAPPER.constructType(type));
    }

    public <T> T post(String path, Map<String, Object> body, TypeReference<T> type)
            throws HttpException, DataParserException {
        return parse(send(baseUrl + path, toJson(body)), MAPPER.getTypeFactory().constructType(type));
    }

    /** Posts to the WeChat API setting instead of the app's own server. */
    public <T> T postWx(String path, Map<String, Object> body, Class<T> type)
            throws HttpException, DataParserException {
        return parse(send(wxBaseUrl + path, toJson(body)), MAPPER.constructType(type));
    }

    /**
     * LOCAL_FIRST answers from the kept copy of the same request when there is one; otherwise,
     * and for every other type, the request is fetched and its answer kept.
     */
    public <T> T post(String path, Map<String, Object> body, ContentProviderTemplateMethod.ExcuteType excuteType,
            TypeReference<T> type) throws HttpException, DataParserException {
        return parse(sendKept(path, body, excuteType), MAPPER.getTypeFactory().constructType(type));
    }

    public <T> T post(String path, Map<String, Object> body, ContentProviderTemplateMethod.ExcuteType excuteType,
            Class<T> type) throws HttpException, DataParserException {
        return parse(sendKept(path, body, excuteType), MAPPER.constructType(type));
    }

    private String sendKept(String path, Map<String, Object> body, ContentProviderTemplateMethod.ExcuteType excuteType)
            throws HttpException, DataParserException {
        String json = toJson(body);
        String key = path + "|" + token + "|" + json;
        String kept = localCopies.get(key);
        if (excuteType == ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST && kept != null) {
            return kept;
        }
        String answer = send(baseUrl + path, json);
        localCopies.put(key, answer);
        return answer;
    }

    /** Sends raw bytes (a picture or a recording) and returns the server's JSON answer. */
    public <T> T upload(String path, byte[] data, Class<T> type) throws HttpException, DataParserException {
        return parse(new String(transfer(baseUrl + path, "application/octet-stream", data), UTF8), MAPPER.constructType(type));
    }

    /** Fetches the bytes behind a URL, such as an uploaded picture. */
    public byte[] download(String url) throws HttpException {
        return transfer(url, null, null);
    }

    private static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");

    private String send(String url, String json) throws HttpException {
        return new String(transfer(url, "application/json; charset=utf-8", json.getBytes(UTF8)), UTF8);
    }

    private byte[] transfer(String url, String contentType, byte[] body) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new HttpException("HTTP " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new HttpException("cannot reach " + url + ": " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String toJson(Object body) throws DataParserException {
        try {
            return MAPPER.writeValueAsString(body == null ? params() : body);
        } catch (IOException e) {
            throw new DataParserException("cannot write request", e);
        }
    }

    private static <T> T parse(String json, JavaType type) throws DataParserException {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new DataParserException("bad answer: " + json, e);
        }
    }

    // ---- calls: each area adds its methods below its own marker ----

    // ---- user and member calls ----

    // ---- pay calls ----

    // ---- comment calls ----

    // ---- share and view calls ----

    // ---- navigation calls ----
}
