/*
 * Stand-in for the app's backend (the real one cannot be had): a small HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1, that keeps users, posts, comments, likes, follows and
 * uploaded files in memory and in a temporary folder. Requests are routed on the last path segment,
 * so /api/get_user and /any/prefix/appapi/get_user reach the same endpoint; files are served back
 * under any path ending in /uploads/<name>. The endpoints themselves are in Backend.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class BackendServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path uploads;
    private final Backend backend;
    private final Gson gson = new Gson();
    private boolean verbose;

    private BackendServer(int port) throws IOException {
        uploads = Files.createTempDirectory("yoyostatus-uploads");
        backend = new Backend(uploads);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
    }

    /** Starts the server on the given port of 127.0.0.1; 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Makes a user an admin (or back to "user"); no endpoint of the app does this. */
    public void setUserType(String userId, String userType) {
        backend.setUserType(userId, userType);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> files = Files.list(uploads)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.deleteIfExists(file);
            }
            Files.deleteIfExists(uploads);
        } catch (IOException e) {
            // the temporary folder is left behind
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        final BackendServer server = start(port);
        server.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Backend stand-in listening on " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] segments = path.split("/");
            String last = segments.length == 0 ? "" : segments[segments.length - 1];
            if (segments.length >= 2 && segments[segments.length - 2].equals("uploads")) {
                serveFile(exchange, last);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new HashMap<>();
            Backend.Upload upload = null;
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
                upload = parseMultipart(body, contentType, params);
            } else {
                readJsonParams(body, params);
            }
            Map<String, Object> answer = backend.call(last, params, upload);
            if (verbose) {
                System.out.println(exchange.getRequestMethod() + " " + path + " " + params.keySet()
                        + " -> success " + (answer == null ? "404" : answer.get("success")));
            }
            if (answer == null) {
                answer = new LinkedHashMap<>();
                answer.put("success", 0);
                answer.put("response_message", "Unknown endpoint: " + last);
                send(exchange, 404, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("success", 0);
            answer.put("response_message", String.valueOf(e));
            send(exchange, 500, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        Path file = backend.uploadedFile(name);
        if (file == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentTypeOf(name), Files.readAllBytes(file));
    }

    private static String contentTypeOf(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads {"serviceRequest":{"params":{...}}}; values that are not strings are kept as JSON text. */
    private static void readJsonParams(byte[] body, Map<String, String> params) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return;
        }
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        JsonElement request = root.get("serviceRequest");
        if (request == null || !request.isJsonObject()) {
            return;
        }
        JsonElement map = request.getAsJsonObject().get("params");
        if (map == null || !map.isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : map.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                continue;
            }
            params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    /**
     * Splits a multipart/form-data body: text parts go into params, the file part "filedata" is
     * returned (null when there is none).
     */
    private static Backend.Upload parseMultipart(byte[] body, String contentType, Map<String, String> params) {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) {
            return null;
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Backend.Upload upload = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            int split = indexOf(body, headerEnd, start);
            if (next < 0 || split < 0 || split > next) {
                break;
            }
            String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, split + headerEnd.length, next - 2); // CRLF before the delimiter
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            if (name.find()) {
                if (filename.find()) {
                    if (name.group(1).equals("filedata")) {
                        upload = new Backend.Upload(filename.group(1), content);
                    }
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
        return upload;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
