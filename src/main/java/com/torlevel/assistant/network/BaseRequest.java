/*
 * Sends form-encoded POST requests through one process-wide Volley queue and turns each reply body
 * into a Response. post copies the parameters and builds a StringRequest whose overrides supply
 * that copy, UTF-8 parameter encoding, the priority and a charset-aware body decode. The request
 * then goes on the queue that getRequestQueue creates on first use and keeps in App.mRequestQueue.
 * A Volley error or a body that parse rejects reaches onBaseRequestFailed. Any JSON object with a
 * non-null state reaches onBaseRequestSuccess, whatever that state says.
 */
package com.torlevel.assistant.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.model.Response;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求基类：以表单方式 POST 到服务器，并把返回的 JSON 解析成 Response
 */
public class BaseRequest {

    /** 请求超时时间（毫秒） */
    private static final int TIMEOUT_MS = 15 * 1000;

    /**
     * 请求结果回调，都在主线程执行
     */
    public interface OnBaseRequestListener {
        /** 服务器返回了可解析的结果（不论状态码） */
        public void onBaseRequestSuccess(Response response);

        /** 网络错误或返回内容无法解析 */
        public void onBaseRequestFailed(String errorMsg);
    }

    /**
     * 发送 POST 请求
     *
     * @param context 上下文
     * @param endpoint 接口名，拼在服务器地址之后
     * @param params 表单参数，值为 null 时发送空字符串
     * @param listener 结果回调
     * @param priority 请求优先级
     */
    protected void post(Context context, String endpoint, Map<String, String> params,
            final OnBaseRequestListener listener, final Request.Priority priority) {
        // No slash is inserted here, so server_url and endpoint together must form the full
        // address.
        String url = context.getString(R.string.server_url) + endpoint;
        // 复制一份参数，发送前调用方再修改也不影响本次请求
        final Map<String, String> form = new HashMap<String, String>();
        // A null params map sends an empty form rather than failing.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        Response response;
                        try {
                            // A JSONException from malformed text or a missing state ends the
                            // request as a failure.
                            response = parse(body);
                        } catch (JSONException e) {
                            if (listener != null) {
                                listener.onBaseRequestFailed("返回数据格式错误：" + e.getMessage());
                            }
                            // Returning here keeps a failed parse from also reporting success, so
                            // the listener hears one outcome per request.
                            return;
                        }
                        if (listener != null) {
                            listener.onBaseRequestSuccess(response);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // With a null listener both outcomes are dropped without notice.
                        if (listener != null) {
                            listener.onBaseRequestFailed(errorMessage(error));
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return form;
            }

            @Override
            protected String getParamsEncoding() {
                return "UTF-8";
            }

            @Override
            public Priority getPriority() {
                // A null priority falls back to NORMAL; Volley serves queued requests by priority
                // first, then in the order they were added.
                return priority == null ? Priority.NORMAL : priority;
            }

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                // 响应头没有声明字符集时按 UTF-8 解码
                String body;
                try {
                    // parseCharset takes the charset from the Content-Type header and uses the
                    // UTF-8 default when none is named; for example, "text/html; charset=GBK"
                    // decodes as GBK.
                    body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // A charset name the platform does not know falls back to the platform default
                    // decoding.
                    body = new String(response.data);
                }
                // The cache entry is attached as Volley expects, but the request is marked
                // non-cacheable below, so nothing is stored.
                return com.android.volley.Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // POST 不缓存，也不自动重发，避免重复提交
        request.setShouldCache(false);
        // With a maximum of 0 retries, the first 15000 ms timeout ends the request. The backoff
        // multiplier never applies because no second attempt is made.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue(context).add(request);
    }

    /**
     * The method is synchronized so that two first calls on different threads cannot each create a
     * queue. The application context keeps the queue from holding on to an Activity.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (App.mRequestQueue == null) {
            App.mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return App.mRequestQueue;
    }

    /**
     * 整个返回内容是一个 JSON 对象：state、stateDesc（URL 编码）、ticket 以及各接口的数据
     */
    private static Response parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        // has alone would accept an explicit JSON null, so isNull is checked too; a body such as
        // {"stateDesc":"x"} is rejected as a format error.
        if (!json.has("state") || json.isNull("state")) {
            throw new JSONException("缺少 state");
        }
        Response response = new Response();
        response.setState(json.getString("state"));
        // isNull is also true for a missing key, so an absent or null stateDesc or ticket becomes
        // an empty string; stateDesc is not decoded here.
        response.setStateDesc(json.isNull("stateDesc") ? "" : json.getString("stateDesc"));
        response.setTicket(json.isNull("ticket") ? "" : json.getString("ticket"));
        // The raw body is kept so each caller can read its own endpoint's data from it.
        response.setJsonString(body);
        return response;
    }

    private static String errorMessage(VolleyError error) {
        StringBuilder sb = new StringBuilder();
        // An error status reply gives text like "HTTP 500". A timeout or lost connection gives the
        // error class name, for example "TimeoutError". The message follows after ": " when there
        // is one.
        if (error.networkResponse != null) {
            sb.append("HTTP ").append(error.networkResponse.statusCode);
        } else {
            sb.append(error.getClass().getSimpleName());
        }
        if (error.getMessage() != null) {
            sb.append(": ").append(error.getMessage());
        }
        return sb.toString();
    }
}
