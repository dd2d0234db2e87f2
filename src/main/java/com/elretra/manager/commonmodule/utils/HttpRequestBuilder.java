/*
 * Gathers a URL, headers and form fields, then sends them with the shared OkHttp client and hands
 * the answer to an HttpCallback on the main thread. The factory chosen sets the host and the token
 * source. build() must run before execute() for the school code and token headers to be added, and
 * it fills only the ones the caller left unset. The answer is judged on its HTTP status, then the
 * JSON code, then the data field. It ends in onSuccess, onNoData or onFail, followed by onAfter.
 */
package com.elretra.manager.commonmodule.utils;

import android.content.Context;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.os.Looper;

import com.elretra.manager.commonmodule.api.AppConfig;
import com.elretra.manager.commonmodule.api.HttpCallback;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.response.User;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds a request to the platform: login and cloud requests go to the user centre, the others to
 * the school platform. Each carries the stored token and school code unless the call gives its own.
 */
public class HttpRequestBuilder {
    private final Context context;
    private final String url;
    /**
     * True only from loginRequest and cloudRequest; build then takes the token from the cloud user
     * instead of the relation.
     */
    private final boolean cloud;
    /**
     * True only from urlRequest; execute then attaches no body, so any added params are not sent.
     */
    private final boolean get;
    /**
     * Keeps insertion order, and a repeated key overwrites the earlier value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Fields pile up in the order added; adding a key twice sends it twice.
     */
    private final FormBody.Builder params = new FormBody.Builder();
    /**
     * Passed to Request.Builder.tag at send time.
     */
    private Object tag;

    private HttpRequestBuilder(Context context, String url, boolean cloud, boolean get) {
        this.context = context;
        this.url = url;
        this.cloud = cloud;
        this.get = get;
    }

    /**
     * baseUrl is read here, when the builder is made, so a route look-up that finishes later does
     * not change this builder's URL.
     */
    public static HttpRequestBuilder request(Context context, String path) {
        return new HttpRequestBuilder(context, AppConfig.baseUrl + path, false, false);
    }

    /**
     * create, schoolRequest, pushRequest and formRequest all make the same POST to baseUrl.
     */
    public static HttpRequestBuilder create(Context context, String path) {
        return request(context, path);
    }

    public static HttpRequestBuilder schoolRequest(Context context, String path) {
        return request(context, path);
    }

    public static HttpRequestBuilder pushRequest(Context context, String path) {
        return request(context, path);
    }

    public static HttpRequestBuilder formRequest(Context context, String path) {
        return request(context, path);
    }

    /**
     * Posts to the user centre host; cloudRequest is the same call.
     */
    public static HttpRequestBuilder loginRequest(Context context, String path) {
        return new HttpRequestBuilder(context, AppConfig.userHost + path, true, false);
    }

    public static HttpRequestBuilder cloudRequest(Context context, String path) {
        return loginRequest(context, path);
    }

    public static HttpRequestBuilder urlRequest(Context context, String url) {
        // The "http" test also matches https; a bare path such as /api/route gets baseUrl in front
        // of it.
        return new HttpRequestBuilder(context, url.startsWith("http") ? url : AppConfig.baseUrl + url, false, true);
    }

    public HttpRequestBuilder addHeader(String key, String value) {
        // A null value is sent as an empty header.
        headers.put(key, value == null ? "" : value);
        return this;
    }

    public HttpRequestBuilder addParams(String key, String value) {
        params.add(key, value == null ? "" : value);
        return this;
    }

    public HttpRequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public HttpRequestBuilder with(Object tag) {
        return tag(tag);
    }

    /**
     * Tokens are read when build runs, so building before login gives empty code and token
     * headers. For example, with no stored relation both k12code and k12token are "".
     */
    public HttpRequestBuilder build() {
        if (!headers.containsKey("k12code")) {
            addHeader("k12code", getK12Code(context));
        }
        if (!headers.containsKey("k12token")) {
            addHeader("k12token", cloud ? getCloudToken(context) : getK12Token(context));
        }
        return this;
    }

    public <T> void execute(final HttpCallback<T> callback) {
        // AppConfig.resolve is applied to the stored URL here, at send time.
        Request.Builder request = new Request.Builder().url(AppConfig.resolve(url)).tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        // Without a body, OkHttp sends a GET.
        if (!get) {
            request.post(params.build());
        }
        // OkHttp runs these callbacks on its own thread, so every result goes through deliver to
        // reach the main thread.
        OkHttpRequest.CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, new ws_ret(-1, "网络连接失败"), false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including a parse error.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        deliver(callback, null, new ws_ret(r.code(), "服务器错误(" + r.code() + ")"), false);
                        return;
                    }
                    JsonObject json = JsonParser.parseString(r.body().string()).getAsJsonObject();
                    // A missing code becomes -1 and so goes to onFail. For example,
                    // {"code":200,"data":null} reaches onNoData with an empty message.
                    int code = json.has("code") ? json.get("code").getAsInt() : -1;
                    String msg = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : "";
                    JsonElement data = json.get("data");
                    ws_ret ret = new ws_ret(code, msg);
                    if (code != 200) {
                        deliver(callback, null, ret, false);
                    } else if (data == null || data.isJsonNull()) {
                        deliver(callback, null, ret, true);
                    } else {
                        // The whole JSON object is parsed into the callback's type, not only data,
                        // so T is a wrapper such as BaseModel.
                        T model = new Gson().fromJson(json, callback.getType());
                        deliver(callback, model, ret, false);
                    }
                } catch (Exception e) {
                    // A non-JSON body, a non-object root or a type mismatch all end here with code
                    // -2.
                    deliver(callback, null, new ws_ret(-2, "数据解析失败"), false);
                }
            }
        });
    }

    /**
     * A non-null model wins; noData is checked only when the model is null, and everything else
     * goes to onFail.
     */
    private static <T> void deliver(final HttpCallback<T> callback, final T model, final ws_ret ret, final boolean noData) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (model != null) {
                callback.onSuccess(model);
            } else if (noData) {
                callback.onNoData(ret);
            } else {
                callback.onFail(ret);
            }
            callback.onAfter();
        });
    }

    public static String getCloudToken(Context context) {
        User user = UserManager.getInstance().getUser(context);
        return user == null ? "" : user.getToken();
    }

    public static String getSchoolToken(Context context) {
        RelationModel.ListEntity relation = UserManager.getInstance().getRelation(context);
        return relation == null ? "" : relation.getSchool_token();
    }

    public static String getK12Code(Context context) {
        RelationModel.ListEntity relation = UserManager.getInstance().getRelation(context);
        return relation == null ? "" : relation.getSchool_code();
    }

    public static String getK12Token(Context context) {
        RelationModel.ListEntity relation = UserManager.getInstance().getRelation(context);
        // A student (type 0) with a student token sends that token; anyone else sends the school
        // token, or "" when there is no relation.
        if (relation != null && UserManager.getInstance().getUserType() == 0 && relation.getStudentToken() != null) {
            return relation.getStudentToken();
        }
        return getSchoolToken(context);
    }
}
