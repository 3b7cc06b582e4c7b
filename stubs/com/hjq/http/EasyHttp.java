// 替身：EasyHttp（com.hjq.http，未在 Maven 上提供）：基于 OkHttp，向 ServerConfig 设置的服务器发请求，
// 请求字段转成 JSON（GET 时为查询参数），返回内容用 Gson 解析成回调的泛型类型，回调在主线程
package com.hjq.http;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.obteza.applocker.http.ServerConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class EasyHttp {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final LifecycleOwner mLifecycleOwner;
    private final boolean mPost;
    private IRequestApi mRequestApi;

    private EasyHttp(LifecycleOwner lifecycleOwner, boolean post) {
        mLifecycleOwner = lifecycleOwner;
        mPost = post;
    }

    /** GET 请求，界面销毁后不再回调 */
    public static EasyHttp get(LifecycleOwner lifecycleOwner) {
        return new EasyHttp(lifecycleOwner, false);
    }

    /** POST 请求，字段作为 JSON 请求体 */
    public static EasyHttp post(LifecycleOwner lifecycleOwner) {
        return new EasyHttp(lifecycleOwner, true);
    }

    public EasyHttp api(IRequestApi api) {
        mRequestApi = api;
        return this;
    }

    /** 发出请求，结果回调给 listener */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void request(OnHttpListener listener) {
        Request.Builder builder = new Request.Builder();
        JsonObject params = new JsonObject();
        // 字段：带 @HttpHeader 的进请求头，其余进参数
        for (Class<?> c = mRequestApi.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(mRequestApi);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (value == null) {
                    continue;
                }
                if (field.isAnnotationPresent(HttpHeader.class)) {
                    builder.header(field.getName(), String.valueOf(value));
                } else {
                    params.add(field.getName(), GSON.toJsonTree(value));
                }
            }
        }
        // The address is ServerConfig.serviceUrl plus the api path in this stub, while the real
        // EasyHttp takes its host from the server set through EasyConfig.
        String url = ServerConfig.serviceUrl + mRequestApi.getApi();
        if (mPost) {
            builder.url(url).post(RequestBody.create(JSON, params.toString()));
        } else {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                JsonElement value = entry.getValue();
                urlBuilder.addQueryParameter(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            builder.url(urlBuilder.build()).get();
        }
        Call call = CLIENT.newCall(builder.build());
        Type type = replyType(listener);
        listener.onStart(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(() -> {
                    listener.onFail(e);
                    listener.onEnd(call);
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("服务器返回 " + response.code());
                    }
                    String body = response.body().string();
                    // The body goes straight through Gson here, whereas the real EasyHttp passes
                    // the response to the handler set through EasyConfig.
                    result = type == String.class ? body : GSON.fromJson(body, type);
                } catch (Exception e) {
                    onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                    return;
                } finally {
                    response.close();
                }
                deliver(() -> {
                    listener.onSucceed(result);
                    listener.onEnd(call);
                });
            }
        });
    }

    /** 切到主线程回调；界面已销毁则丢弃 */
    private void deliver(Runnable runnable) {
        HANDLER.post(() -> {
            // In this stub the call still runs to its end after the owner is destroyed, and only
            // the callbacks are dropped.
            if (mLifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                runnable.run();
            }
        });
    }

    /** 监听器类上 HttpCallback / OnHttpListener 的泛型参数 */
    private static Type replyType(Object listener) {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type[] interfaces = c.getGenericInterfaces();
            Type[] candidates = new Type[interfaces.length + 1];
            candidates[0] = c.getGenericSuperclass();
            System.arraycopy(interfaces, 0, candidates, 1, interfaces.length);
            for (Type t : candidates) {
                if (t instanceof ParameterizedType) {
                    ParameterizedType p = (ParameterizedType) t;
                    Type arg = p.getActualTypeArguments()[0];
                    if ((p.getRawType() == HttpCallback.class || p.getRawType() == OnHttpListener.class)
                            && !(arg instanceof TypeVariable)) {
                        return arg;
                    }
                }
            }
        }
        return Object.class;
    }
}
