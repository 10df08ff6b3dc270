/*
 * Sends form-encoded POST requests in two ways: Http_post queues an asynchronous Volley request
 * whose reply is parsed as JSON and passed to a callback, and postOnThread blocks on
 * HttpURLConnection and returns the raw body text. All instances share one static Volley queue
 * that the first constructor creates. An instance must therefore be constructed before Http_post
 * is used.
 */
package com.torvalia.shopmanager.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求：以表单方式POST参数，服务器返回的json交给MyHttpCallBack（在主线程回调）
 */
public class MyHttp {

    /**
     * 所有MyHttp共用一个请求队列
     */
    private static RequestQueue requestQueue;

    public interface MyHttpCallBack {
        void onResponse(JSONObject response);

        void onErrorResponse(VolleyError error);
    }

    public MyHttp(Context context) {
        // Locking on the class means two threads constructing at once still create only one queue.
        // Passing the application context keeps the queue from holding the calling Activity.
        synchronized (MyHttp.class) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
    }

    /**
     * POST表单参数，返回的内容解析为JSONObject后回调onResponse；网络错误或返回的不是json时回调onErrorResponse
     */
    public void Http_post(String url, Map<String, String> params, MyHttpCallBack callBack) {
        // Returns at once. Volley later calls onResponse or onErrorResponse on the main thread.
        requestQueue.add(new FormRequest(url, params, callBack));
    }

    /**
     * 在当前线程同步POST表单参数（不能在主线程调用），返回服务器返回的内容，失败返回null
     */
    public static String postOnThread(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            // The body is encoded before connecting so its byte length can be declared with
            // setFixedLengthStreamingMode.
            byte[] body = encodeParams(params).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // A fixed length lets the body stream without buffering and sends a Content-Length
            // header.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200, including other 2xx codes, returns null without reading
            // the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads in 4096-byte chunks until end of stream, then decodes the whole body as UTF-8
            // at once, so multibyte characters split across chunks stay intact.
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
            return bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return for a non-200 status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Joins entries as key=value pairs separated by '&', with each side URL-encoded in UTF-8; e.g.
     * {name: "a b"} becomes name=a+b. An empty map yields an empty string, and pair order follows
     * the map's iteration order.
     */
    private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * 表单POST请求，返回内容按json解析
     */
    private static class FormRequest extends Request<JSONObject> {
        /**
         * Kept for getParams, which Volley calls when it builds the request body.
         */
        private final Map<String, String> params;
        private final MyHttpCallBack callBack;

        FormRequest(String url, Map<String, String> params, final MyHttpCallBack callBack) {
            // This error listener receives both network failures and the ParseError from
            // parseNetworkResponse, so both reach the caller's onErrorResponse.
            super(Method.POST, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callBack.onErrorResponse(error);
                }
            });
            this.params = params;
            this.callBack = callBack;
            // POST的结果不缓存
            setShouldCache(false);
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return params;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header, falling back to UTF-8 when the
                // header names none.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                // A body that is not a JSON object, e.g. a JSON array or an HTML page, throws
                // JSONException and becomes a ParseError.
                return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // Volley calls this on the main thread only after parseNetworkResponse succeeded.
            callBack.onResponse(response);
        }
    }
}
