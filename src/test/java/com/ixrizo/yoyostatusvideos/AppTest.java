package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.androidnetworking.AndroidNetworking;
import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.fragments.HomeFragment;
import com.ixrizo.yoyostatusvideos.helper.DataHolder;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.User;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.BackendServer;

/**
 * Base of the app's tests: each test class gets its own backend stand-in on a free loopback port,
 * and the app is pointed at it through yoyostatus.server before its Application starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer server;
    private static final OkHttpClient http = new OkHttpClient();

    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start(0);
        System.setProperty("yoyostatus.server", server.getBaseUrl());
        routeUrlConnections(server.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
        System.clearProperty("yoyostatus.server");
        routeUrlConnections(null);
    }

    /**
     * Static state outlives a test here, unlike in a new process: the progress dialog, the feed's
     * selected positions, the home filter flags and the FileProvider's roots (each test has its
     * own external storage folder) start over for each test.
     */
    @After
    public void resetStaticState() throws ReflectiveOperationException {
        Helper.hideProgressDialog();
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        DataHolder.ALL_ENTRIES_SELECTED_POS = -1;
        DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = -1;
        HomeFragment.filterAppliedAll = false;
        HomeFragment.filterAppliedFollowing = false;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until no request the app started is under way any more, then runs the callbacks their
     * answers posted to the main thread; fails after ten seconds.
     */
    protected static void waitForAnswers() {
        waitUntil("the app's requests", () -> AndroidNetworking.getClient().dispatcher().runningCallsCount() == 0
                && AndroidNetworking.getClient().dispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps a test runs while the app talks to another server. */
    protected interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the app pointed at the given server URL, then points it back at the backend stand-in. */
    protected static void withServer(String url, Steps steps) throws Exception {
        System.setProperty("yoyostatus.server", url);
        ((YoYoStatus) context()).onCreate();
        try {
            steps.run();
        } finally {
            System.setProperty("yoyostatus.server", server.getBaseUrl());
            ((YoYoStatus) context()).onCreate();
        }
    }

    /** Runs the steps with the app pointed at a local server whose every answer comes from the handler. */
    protected static void withServer(HttpHandler handler, Steps steps) throws Exception {
        HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front.createContext("/", handler);
        front.start();
        try {
            withServer("http://127.0.0.1:" + front.getAddress().getPort(), steps);
        } finally {
            front.stop(0);
        }
    }

    /** Posts params (key, value, key, value, ...) to an endpoint of the backend stand-in, as the app does. */
    protected static JSONObject call(String endpoint, String... keyValues) {
        try {
            JSONObject params = new JSONObject();
            for (int i = 0; i < keyValues.length; i += 2) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
            JSONObject body = new JSONObject().put("serviceRequest", new JSONObject().put("params", params));
            Request request = new Request.Builder().url(server.getBaseUrl() + "/api/" + endpoint)
                    .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build();
            try (okhttp3.Response response = http.newCall(request).execute()) {
                return new JSONObject(response.body().string());
            }
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers and verifies a user on the backend and returns it, not signed in. */
    protected static User newUser(String firstname, String mobile) {
        try {
            JSONObject reg = call("register_user", "firstname", firstname, "lastname", "Test",
                    "email", mobile + "@mail.test", "password", "secret1", "ccode", "91",
                    "mobile", mobile, "refercode", "");
            String userId = reg.get("user_id").toString();
            call("verify_otp", "user_id", userId, "verify_status", "1");
            JSONObject user = call("get_user", "user_id", userId).getJSONObject("user");
            return new Gson().fromJson(user.toString(), User.class);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user and signs them in on this device, as MainActivity does. */
    protected static User signIn(String firstname, String mobile) {
        User user = newUser(firstname, mobile);
        Helper.saveUserDetails(context(), user);
        return user;
    }

    /**
     * Media and share downloads use URLConnection to the hosts the code names (Glide, ExoPlayer,
     * the push picture): while a backend is given, http(s) connections go to it instead, path kept, as YoYoStatus
     * does for AndroidNetworking; null lets them pass. The JVM-wide handler is set once and reads
     * a system property (each Robolectric sandbox loads this class anew).
     */
    private static void routeUrlConnections(String backend) {
        if (backend == null) {
            System.clearProperty(ROUTE);
            return;
        }
        System.setProperty(ROUTE, backend);
        synchronized (URL.class) {
            if (System.getProperty(ROUTE + ".installed") != null) {
                return;
            }
            System.setProperty(ROUTE + ".installed", "1");
            try {
                final URL http = new URL("http://127.0.0.1/");
                final URL https = new URL("https://127.0.0.1/");
                URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                        : new URLStreamHandler() {
                            @Override
                            protected URLConnection openConnection(URL url) throws IOException {
                                return target(url).openConnection();
                            }

                            @Override
                            protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                                return target(url).openConnection(proxy);
                            }

                            private URL target(URL url) throws IOException {
                                String to = System.getProperty(ROUTE);
                                if (to == null || url.getHost().equals("127.0.0.1")) {
                                    return new URL(url.getProtocol().equals("http") ? http : https, url.toString());
                                }
                                return new URL(http, to + url.getFile());
                            }
                        });
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final String ROUTE = "yoyostatus.test.urlConnectionsTo";
}
