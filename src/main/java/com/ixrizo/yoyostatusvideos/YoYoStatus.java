package com.ixrizo.yoyostatusvideos;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;
import com.mikepenz.iconics.Iconics;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application. It sets up Iconics for the drawer icons and the networking library. When the
 * system property yoyostatus.server is set (e.g. http://127.0.0.1:8123), every request goes to
 * that scheme, host and port with its path and query kept; unset, the URLs in the code are used
 * as written.
 */
public class YoYoStatus extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Iconics.init(this);

        String server = System.getProperty("yoyostatus.server");
        if (server != null) {
            final HttpUrl serverUrl = HttpUrl.get(server);
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            HttpUrl url = request.url().newBuilder()
                                    .scheme(serverUrl.scheme())
                                    .host(serverUrl.host())
                                    .port(serverUrl.port())
                                    .build();
                            return chain.proceed(request.newBuilder().url(url).build());
                        }
                    })
                    .build();
            AndroidNetworking.initialize(getApplicationContext(), okHttpClient);
        } else {
            AndroidNetworking.initialize(getApplicationContext());
        }
    }

    /**
     * The language the app's resources are shown in, e.g. "en".
     */
    public String getLang() {
        return getResources().getConfiguration().locale.getLanguage();
    }
}
