// Stand-in for Fast Android Networking's OkHttpResponseAndJSONObjectRequestListener (not served
// by the registries): receives the OkHttp response with its body parsed as a JSON object, or
// the error. Called on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

import okhttp3.Response;

public interface OkHttpResponseAndJSONObjectRequestListener {

    void onResponse(Response okHttpResponse, JSONObject response);

    void onError(ANError anError);
}
