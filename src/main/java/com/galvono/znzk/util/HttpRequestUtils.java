/*
 * Blocking HTTP helpers over one shared OkHttp client with 10-second connect and read timeouts;
 * callers must run them off the main thread. The JSON post adds the signed-in account from the
 * preference store as headers and turns failures into a fixed string. The form and GET variants
 * let IOException reach the caller. All of them return the response body whatever the status code.
 */
package com.galvono.znzk.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequestUtils {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    /**
     * Posts the JSON with the signed-in account and returns the body, or "-3" when the request
     * fails.
     */
    public static String requestoOkHttpPost(String url, JSONObject json, DataCenterSharedPreferences dcsp) {
        try {
            // The appid and code headers come from login_appid and login_code in the given store.
            Request request = new Request.Builder().url(url)
                    .header("appid", String.valueOf(dcsp.getLong("login_appid", 0)))
                    .header("code", dcsp.getString("login_code", ""))
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toJSONString()))
                    .build();
            return execute(request);
        } catch (IOException | IllegalArgumentException e) {
            LogUtil.i(url + " failed: " + e);
            return "-3";
        }
    }

    public static String requestoOkHttpPost(String url, JSONObject json, Context context) {
        // Reads the same "config" store that the screens use.
        return requestoOkHttpPost(url, json, DataCenterSharedPreferences.getInstance(context, "config"));
    }

    public static String requestHttpServer(URL url) throws IOException {
        return execute(new Request.Builder().url(url).build());
    }

    /**
     * Posts the form (name=value&amp;...) and returns the body.
     */
    public static String requestHttpServer(URL url, String form) throws IOException {
        return execute(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form)).build());
    }

    private static String execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            // The body is read inside try-with-resources, so the response is closed afterwards.
            // The status code is not checked, so an error page comes back as a normal result.
            return response.body().string();
        }
    }
}
