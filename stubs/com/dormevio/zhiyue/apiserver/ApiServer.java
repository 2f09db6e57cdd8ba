package com.dormevio.zhiyue.apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's API server, which can't be had here: a plain Java program on
 * com.sun.net.httpserver with in-memory state (ServerState) and a JSON seed file (seed.json).
 * Every call is a POST of a JSON object to /PATH with the session token in the "token" header,
 * answered with a JSON object; uploads are POSTs of raw bytes, and GET /img/ID serves an upload
 * back. Each area's endpoints are registered by its own class. Start alone with
 * {@code mvn -q compile exec:java}; tests start it in-process with {@link #ensureStarted(int)}.
 */
public class ApiServer {

    /** One endpoint: answers a request with a JSON-serialisable value, or a byte[] as is. */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** One request: its JSON body (empty for uploads), raw bytes and the caller's account. */
    public static class Request {
        public final JsonNode body;
        public final byte[] raw;
        public final String token;
        public final String path;
        final ServerState state;

        Request(String path, JsonNode body, byte[] raw, String token, ServerState state) {
            this.path = path;
            this.body = body;
            this.raw = raw;
            this.token = token;
            this.state = state;
        }

        /** A text field of the body, or null. */
        public String text(String name) {
            JsonNode node = body.get(name);
            return node == null || node.isNull() ? null : node.asText();
        }

        public int number(String name) {
            JsonNode node = body.get(name);
            return node == null ? 0 : node.asInt();
        }

        /** The signed-in account of this token, or null. */
        public ServerState.Account account() {
            return state.accountOfToken(token);
        }
    }

    public static final ObjectMapper MAPPER = new ObjectMapper();

    static volatile ApiServer running;

    final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    final ServerState state;

    public ApiServer(ServerState state) {
        this.state = state;
        // Uploaded pictures: kept as sent, answered with their id, served back at img/ID.
        on("upload/image", request -> {
            com.fasterxml.jackson.databind.node.ObjectNode answer = message(0, "ok");
            answer.put("imageId", state.putUpload(request.raw));
            return answer;
        });
        on("img/", request -> {
            byte[] data = state.getUpload(request.path.substring("img/".length()));
            if (data == null) {
                throw new java.io.FileNotFoundException(request.path);
            }
            return data;
        });
        MemberEndpoints.register(this, state);
        PayEndpoints.register(this, state);
        CommentEndpoints.register(this, state);
        ShareEndpoints.register(this, state);
        NavEndpoints.register(this, state);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The endpoint that answers PATH, so that a test can wrap it. */
    public Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    public ServerState getState() {
        return state;
    }

    /** Starts one server on localhost:port for this process, or returns the one running. */
    public static synchronized ApiServer ensureStarted(int port) throws IOException {
        if (running == null) {
            ApiServer apiServer = new ApiServer(ServerState.seeded());
            // Another test run on this machine may hold the port: wait for it to end.
            for (int tries = 0; ; tries++) {
                try {
                    apiServer.start(port);
                    break;
                } catch (java.net.BindException e) {
                    if (tries == 600) {
                        throw e;
                    }
                    System.out.println("port " + port + " busy (another test run?): waiting");
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException interrupted) {
                        throw e;
                    }
                }
            }
            running = apiServer;
        }
        return running;
    }

    public void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /** An answer object: {"code": code, "message": message}. */
    public static ObjectNode message(int code, String message) {
        ObjectNode node = JsonNodeFactory.instance.objectNode();
        node.put("code", code);
        node.put("message", message);
        return node;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] answer;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonNode body = contentType != null && contentType.startsWith("application/json") && raw.length > 0
                    ? MAPPER.readTree(raw) : JsonNodeFactory.instance.objectNode();
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null && path.startsWith("img/")) {
                endpoint = endpoints.get("img/");
            }
            if (endpoint == null) {
                status = 404;
                answer = MAPPER.writeValueAsBytes(message(404, "no such call: " + path));
            } else {
                Object value = endpoint.handle(new Request(path, body, raw,
                        exchange.getRequestHeaders().getFirst("token"), state));
                if (value instanceof byte[]) {
                    answer = (byte[]) value;
                    type = "application/octet-stream";
                } else {
                    answer = MAPPER.writeValueAsBytes(value);
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = MAPPER.writeValueAsBytes(message(500, String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        ensureStarted(port);
        System.out.println("API server stand-in on http://localhost:" + port + "/");
    }
}
