// Stand-in for Fast Android Networking's AndroidNetworking (not served by the registries): the
// entry point the app uses for its backend calls. It keeps the OkHttp client given at
// initialisation (or a plain one) and hands out the builders of POST, multipart upload and
// download requests; the requests themselves run on that client (see ANRequest).
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static OkHttpClient client;
    private static boolean logging;

    private AndroidNetworking() {
    }

    public static void initialize(Context context) {
        initialize(context, new OkHttpClient());
    }

    // The context is not needed by this stand-in: OkHttp keeps no Android state.
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    // Requests and answers are written to the log (tag "AndroidNetworking") from now on.
    public static void enableLogging() {
        logging = true;
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            // Not initialised: requests still run, on a client of OkHttp's defaults.
            client = new OkHttpClient();
        }
        return client;
    }

    public static boolean isLogging() {
        return logging;
    }
}
