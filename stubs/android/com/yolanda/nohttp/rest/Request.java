// Replacement for the NoHttp library (com.yolanda.nohttp.rest), not the real library: a request with its form fields
// and files, sent by RequestQueue with HttpURLConnection.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps its fields in the order they were added. execute(), run on a RequestQueue worker, opens
 * one connection and writes those fields as a URL-encoded body, or as multipart/form-data once any
 * file is among them. It then reads the body, from the error stream when the status is 400 or
 * above, so such answers still come back as parsed results; only an exception marks a failure.
 */
public abstract class Request<T> {

    private static final int TIMEOUT_MILLIS = 10 * 1000;

    private final String url;
    private final RequestMethod requestMethod;
    // Fields in the order they were added; a value is a String or a FileBinary.
    private final List<String> keys = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    protected Request(String url, RequestMethod requestMethod) {
        this.url = url;
        this.requestMethod = requestMethod;
    }

    public String url() {
        return url;
    }

    /** Adds a form field; a null value is sent empty. */
    public void add(String key, String value) {
        keys.add(key);
        values.add(value == null ? "" : value);
    }

    /** Adds a file; the request is then sent as multipart/form-data. */
    public void add(String key, FileBinary binary) {
        keys.add(key);
        values.add(binary);
    }

    /** Turns the answer's body into the result, using the charset of its Content-Type. */
    protected abstract T parseResponse(byte[] body, String charset) throws Exception;

    /** Sends the request and waits for the answer; a failure is carried in the Response. */
    Response<T> execute() {
        long start = System.currentTimeMillis();
        int responseCode = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(requestMethod.name());
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            if (values.stream().anyMatch(v -> v instanceof FileBinary)) {
                String boundary = "----NoHttpBoundary" + Long.toHexString(System.nanoTime());
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = connection.getOutputStream();
                writeMultipart(out, boundary);
                out.close();
            } else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(urlEncoded().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            responseCode = connection.getResponseCode();
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = readAll(in);
            T result = parseResponse(body, charsetOf(connection.getContentType()));
            Logger.d(requestMethod + " " + url + " -> " + responseCode);
            return new Response<>(new Headers(responseCode), result, null, System.currentTimeMillis() - start);
        } catch (Exception e) {
            Logger.d(requestMethod + " " + url + " failed: " + e);
            return new Response<>(new Headers(responseCode), null, e, System.currentTimeMillis() - start);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String urlEncoded() throws IOException {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(keys.get(i), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode((String) values.get(i), "UTF-8"));
        }
        return builder.toString();
    }

    private void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (int i = 0; i < keys.size(); i++) {
            Object value = values.get(i);
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(keys.get(i)).append('"');
            if (value instanceof FileBinary) {
                FileBinary binary = (FileBinary) value;
                head.append("; filename=\"").append(binary.getFileName()).append("\"\r\n");
                head.append("Content-Type: ").append(binary.getMimeType()).append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                binary.writeTo(out);
            } else {
                head.append("\r\n");
                head.append("Content-Type: text/plain; charset=utf-8\r\n\r\n");
                head.append((String) value);
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }
}
