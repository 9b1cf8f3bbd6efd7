/*
 * Builds one shared Retrofit instance on the first request and hands out ApiInterface proxies
 * backed by it. Its OkHttp client waits up to two minutes to connect or to read. An interceptor
 * stamps every outgoing call with the stored push token, the logged-in user's id and a fixed app
 * code. Response bodies are parsed from JSON with Gson.
 */
package com.brisalin.client.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brisalin.client.model.Login;
import com.brisalin.client.util.PreferenceUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * The instance is created lazily by getClient and then reused for the life of the process.
     * Because the getter is synchronized, only one instance is built even when several threads
     * call it at once.
     */
    private static Retrofit retrofit = null;

    public static synchronized Retrofit getClient(Activity activity) {

        if (retrofit == null) {
            // The client outlives the activity, so it keeps only the application context.
            Context context = activity.getApplicationContext();

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.level(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .readTimeout(2, TimeUnit.MINUTES)
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .addInterceptor(chain -> {

                        // Headers are rebuilt from preferences on every request, so a login or
                        // logout after the client is built takes effect on the next call. The
                        // stored "user_info" JSON is parsed as a Login. When that value is empty,
                        // or the parsed login has no id, user_id is sent as an empty string.
                        Login model = null;
                        if (!TextUtils.isEmpty(PreferenceUtil.getStringData(context, "user_info"))) {
                            model = new Gson().fromJson(PreferenceUtil.getStringData(context, "user_info"), Login.class);
                        }

                        Request original = chain.request();

                        Request request = original.newBuilder()
                                .addHeader("token_firebase", PreferenceUtil.getSecuredData(context, "fcm_token"))
                                .addHeader("user_id", (model != null && model.getId() != null) ? model.getId() : "")
                                .addHeader("app_code", "client")
                                .build();

                        return chain.proceed(request);
                    })
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl("http://api.client-portal.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient)
                    .build();
        }
        return retrofit;
    }

    public static ApiInterface getApiInterface(Activity activity) {
        // Each call creates a new proxy, but all proxies share the single Retrofit instance and
        // its OkHttp client.
        return getClient(activity).create(ApiInterface.class);
    }

}
