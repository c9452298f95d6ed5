// Stand-in for Fast Android Networking's ANRequest and its builders (not served by the
// registries): a JSON POST, a multipart upload or a file download, run asynchronously on the
// OkHttp client given to AndroidNetworking.initialize. Every callback reaches the app on the
// main thread. A JSON answer is parsed into an org.json JSONObject; an answer outside 2xx, an
// answer that is no JSON object, or a failed connection reaches onError as an ANError. Upload
// progress counts the body bytes really written to the connection; a download is streamed into
// the given folder under the given name.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ANRequest {

    private static final String TAG = "AndroidNetworking";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String url;
    private final RequestBody body;
    private final String bodyDescription;
    private final boolean doNotCache;
    private final boolean networkOnly;
    private final Priority priority;
    private final Object tag;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UploadProgressListener uploadProgressListener;
    private DownloadProgressListener downloadProgressListener;

    private ANRequest(String url, RequestBody body, String bodyDescription, boolean doNotCache,
                      boolean networkOnly, Priority priority, Object tag, String dirPath,
                      String fileName) {
        this.url = url;
        this.body = body;
        this.bodyDescription = bodyDescription;
        this.doNotCache = doNotCache;
        this.networkOnly = networkOnly;
        this.priority = priority;
        this.tag = tag;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        this.uploadProgressListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.downloadProgressListener = listener;
        return this;
    }

    /**
     * Sends the request. The answer's body must be a JSON object; the listener gets the OkHttp
     * response (its body can still be read: it holds the text already received) and the object.
     */
    public void getAsOkHttpResponseAndJSONObject(final OkHttpResponseAndJSONObjectRequestListener listener) {
        RequestBody requestBody = body;
        if (requestBody != null && uploadProgressListener != null) {
            requestBody = new CountingRequestBody(requestBody, new Progress() {
                @Override
                void deliver(long done, long total) {
                    uploadProgressListener.onProgress(done, total);
                }
            });
        }
        final Request request;
        try {
            request = okHttpRequest(requestBody);
        } catch (IllegalArgumentException e) {
            postError(listener, new ANError(ANError.CONNECTION_ERROR, 0, null, e));
            return;
        }
        log("--> " + request.method() + " " + url + (bodyDescription == null ? "" : " " + bodyDescription));
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log("<-- failed " + url + ": " + e);
                postError(listener, new ANError(ANError.CONNECTION_ERROR, 0, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody responseBody = response.body();
                MediaType contentType = responseBody == null ? null : responseBody.contentType();
                String text;
                try {
                    text = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    postError(listener, new ANError(ANError.CONNECTION_ERROR, 0, null, e));
                    return;
                } finally {
                    response.close();
                }
                log("<-- " + response.code() + " " + url + " " + text);
                final Response kept = response.newBuilder()
                        .body(ResponseBody.create(contentType, text))
                        .build();
                if (!response.isSuccessful()) {
                    postError(listener, new ANError(ANError.RESPONSE_FROM_SERVER_ERROR, response.code(), text, null));
                    return;
                }
                final JSONObject json;
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    postError(listener, new ANError(ANError.PARSE_ERROR, response.code(), text, e));
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(kept, json);
                    }
                });
            }
        });
    }

    /**
     * Fetches the URL and writes the answer's body into dirPath/fileName (the folder is made if
     * missing). A partly written file is removed when the transfer fails.
     */
    public void startDownload(final DownloadListener listener) {
        final Request request;
        try {
            request = okHttpRequest(null);
        } catch (IllegalArgumentException e) {
            postError(listener, new ANError(ANError.CONNECTION_ERROR, 0, null, e));
            return;
        }
        log("--> GET " + url + " into " + new File(dirPath, fileName));
        final Progress progress = new Progress() {
            @Override
            void deliver(long done, long total) {
                if (downloadProgressListener != null) {
                    downloadProgressListener.onProgress(done, total);
                }
            }
        };
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log("<-- failed " + url + ": " + e);
                postError(listener, new ANError(ANError.CONNECTION_ERROR, 0, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(dirPath, fileName);
                try {
                    ResponseBody responseBody = response.body();
                    if (!response.isSuccessful()) {
                        String text = responseBody == null ? "" : responseBody.string();
                        log("<-- " + response.code() + " " + url + " " + text);
                        postError(listener, new ANError(ANError.RESPONSE_FROM_SERVER_ERROR, response.code(), text, null));
                        return;
                    }
                    File dir = file.getParentFile();
                    if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("Cannot make the folder " + dir);
                    }
                    long total = responseBody == null ? -1 : responseBody.contentLength();
                    long done = 0;
                    InputStream in = responseBody == null ? null : responseBody.byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while (in != null && (read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            progress.report(done, total);
                        }
                    } finally {
                        out.close();
                    }
                    log("<-- " + response.code() + " " + url + " " + done + " bytes written to " + file);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete();
                        }
                    });
                } catch (IOException e) {
                    file.delete();
                    log("<-- failed " + url + ": " + e);
                    postError(listener, new ANError(ANError.CONNECTION_ERROR, 0, null, e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private Request okHttpRequest(RequestBody requestBody) {
        Request.Builder builder = new Request.Builder().url(url);
        if (requestBody != null) {
            builder.post(requestBody);
        }
        if (doNotCache || networkOnly) {
            CacheControl.Builder cacheControl = new CacheControl.Builder();
            if (networkOnly) {
                cacheControl.noCache();
            }
            if (doNotCache) {
                cacheControl.noStore();
            }
            builder.cacheControl(cacheControl.build());
        }
        // The priority is only attached as an OkHttp tag, and requests run in the client's own
        // order. This stub never orders them by it, whereas Fast Android Networking queues its
        // requests by priority.
        if (priority != null) {
            builder.tag(Priority.class, priority);
        }
        if (tag != null) {
            builder.tag(tag);
        }
        return builder.build();
    }

    private void postError(final OkHttpResponseAndJSONObjectRequestListener listener, final ANError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private void postError(final DownloadListener listener, final ANError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private static void log(String message) {
        if (AndroidNetworking.isLogging()) {
            Log.d(TAG, message);
        }
    }

    /** Hands progress to the main thread, once per whole percent (every time if the total is unknown). */
    private abstract class Progress {
        private long lastPercent = -1;

        void report(final long done, final long total) {
            if (total > 0) {
                long percent = done * 100 / total;
                if (percent == lastPercent) {
                    return;
                }
                lastPercent = percent;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(done, total);
                }
            });
        }

        abstract void deliver(long done, long total);
    }

    /** Wraps a request body and counts the bytes that reach the connection's sink. */
    private static final class CountingRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final Progress progress;

        CountingRequestBody(RequestBody delegate, Progress progress) {
            this.delegate = delegate;
            this.progress = progress;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    progress.report(written, total);
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private RequestBody body;
        private String bodyDescription;
        private boolean doNotCache;
        private boolean networkOnly;
        private Priority priority;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        // The object's JSON text becomes the body, sent as application/json.
        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            String text = jsonObject.toString();
            this.body = RequestBody.create(JSON, text);
            this.bodyDescription = text;
            return this;
        }

        // The answer is not stored in the client's cache (Cache-Control: no-store).
        public PostRequestBuilder doNotCacheResponse() {
            this.doNotCache = true;
            return this;
        }

        // The answer comes from the server, never from the client's cache (Cache-Control: no-cache).
        public PostRequestBuilder getResponseOnlyFromNetwork() {
            this.networkOnly = true;
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            RequestBody requestBody = body != null ? body : RequestBody.create(JSON, "");
            return new ANRequest(url, requestBody, bodyDescription, doNotCache, networkOnly, priority, null, null, null);
        }
    }

    public static class MultiPartBuilder {
        private final String url;
        private final MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        private final StringBuilder description = new StringBuilder("multipart:");
        private boolean doNotCache;
        private boolean networkOnly;

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        // The file goes as a form part under key, with its own name and a type guessed from it.
        public MultiPartBuilder addMultipartFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            parts.addFormDataPart(key, file.getName(), RequestBody.create(mediaType, file));
            description.append(' ').append(key).append("=<").append(file).append('>');
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            parts.addFormDataPart(key, value);
            description.append(' ').append(key).append('=').append(value);
            return this;
        }

        public MultiPartBuilder doNotCacheResponse() {
            this.doNotCache = true;
            return this;
        }

        public MultiPartBuilder getResponseOnlyFromNetwork() {
            this.networkOnly = true;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, parts.build(), description.toString(), doNotCache, networkOnly, null, null, null, null);
        }
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Priority priority;
        private Object tag;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        // Kept as the OkHttp request's tag.
        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, null, null, false, false, priority, tag, dirPath, fileName);
        }
    }
}
