/*
 * Stand-in for the shop backend, a server this project does not have (see README, "Stand-ins").
 * A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) serving the endpoints the
 * library's request classes call, with real logic over its own data files in stubs/backend/data/.
 * Each area registers its endpoints in one class backendstub.<Area>Endpoints (see AREAS).
 */
package backendstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StubBackend {

    /** The endpoint classes, one per area; a class that is not written yet is skipped. */
    static final String[] AREAS = {
            "backendstub.CoreEndpoints",
            "backendstub.CatalogueEndpoints",
            "backendstub.BuyEndpoints",
            "backendstub.AccountEndpoints",
            "backendstub.TicketsEndpoints",
            "backendstub.MiscEndpoints",
    };

    /** Every endpoint path lies below this one. */
    public static final String BASE_PATH = "/mobile/";

    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").create();

    /** One area's endpoints: registers its routes and may read its data files. */
    public interface Endpoints {
        void register(StubBackend backend);
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean authenticated;
        final Handler handler;

        Route(String method, String path, boolean authenticated, Handler handler) {
            this.method = method;
            this.segments = path.split("/");
            this.authenticated = authenticated;
            this.handler = handler;
        }

        /** Path parameters if the path matches ("{name}" segments match anything), else null. */
        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].startsWith("{")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private JsonObject settings;
    private JsonArray customers;

    private StubBackend(HttpServer server) {
        this.server = server;
    }

    /** Starts the stand-in on 127.0.0.1 on a free port, with every area's endpoints. */
    public static StubBackend start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StubBackend backend = new StubBackend(server);
        backend.reset();
        for (String area : AREAS) {
            try {
                ((Endpoints) Class.forName(area).getDeclaredConstructor().newInstance()).register(backend);
            } catch (ClassNotFoundException notWrittenYet) {
                // that area has no endpoints yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(area, e);
            }
        }
        server.createContext(BASE_PATH, backend::dispatch);
        server.start();
        return backend;
    }

    /** The backend URL to point the library at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** Reloads the data files and forgets every issued token. */
    public synchronized void reset() {
        settings = data("backend.json").getAsJsonObject();
        customers = data("customers.json").getAsJsonArray();
        tokens.clear();
    }

    /** Parses stubs/backend/data/[name]. */
    public static JsonElement data(String name) {
        Path path = Paths.get(System.getProperty("user.dir"), "stubs", "backend", "data", name);
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data " + path, e);
        }
    }

    /** Adds an endpoint: method, path below {@link #BASE_PATH} ("{x}" segments are parameters). */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    /** Adds an endpoint that answers 401 unless the request carries a valid customer token. */
    public void customerRoute(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    /** stubs/backend/data/backend.json: the API key the library must send, the known clients. */
    public synchronized JsonObject settings() {
        return settings;
    }

    // ---- customers and tokens

    public synchronized JsonArray customers() {
        return customers;
    }

    public synchronized JsonObject findCustomer(String email) {
        for (JsonElement element : customers) {
            JsonObject customer = element.getAsJsonObject();
            if (customer.get("email").getAsString().equalsIgnoreCase(email)) {
                return customer;
            }
        }
        return null;
    }

    /** The customer if the password is theirs, else null. */
    public synchronized JsonObject checkPassword(String email, String password) {
        JsonObject customer = findCustomer(email);
        return customer != null && customer.get("password").getAsString().equals(password) ? customer : null;
    }

    /** Hands out a new token for the customer. */
    public String issueToken(JsonObject customer) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, customer);
        return token;
    }

    public void revokeToken(String token) {
        tokens.remove(token);
    }

    // ---- dispatch

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = answer(exchange);
        } catch (Exception e) {
            response = Response.error(500, "Stand-in failure: " + e);
        }
        byte[] body = response.body;
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Response answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        String[] segments = path.split("/");
        for (Route route : routes) {
            Map<String, String> params = route.match(exchange.getRequestMethod(), segments);
            if (params == null) {
                continue;
            }
            if (!settings.get("apiKey").getAsString().equals(exchange.getRequestHeaders().getFirst("X-Api-Key"))) {
                return Response.error(403, "Unknown API key");
            }
            Request request = new Request(exchange, params, readBody(exchange), customerOf(exchange));
            if (route.authenticated && request.customer == null) {
                return Response.error(401, "Not logged in");
            }
            return route.handler.handle(request);
        }
        return Response.error(404, "No endpoint " + exchange.getRequestMethod() + " " + path);
    }

    private JsonObject customerOf(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return tokens.get(authorization.substring("Bearer ".length()));
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** One call to an endpoint. */
    public static final class Request {
        public final HttpExchange exchange;
        public final Map<String, String> pathParams;
        public final String body;
        /** The customer whose token the call carries, or null. */
        public final JsonObject customer;

        Request(HttpExchange exchange, Map<String, String> pathParams, String body, JsonObject customer) {
            this.exchange = exchange;
            this.pathParams = pathParams;
            this.body = body;
            this.customer = customer;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String query(String name) {
            String query = exchange.getRequestURI().getRawQuery();
            if (query == null) {
                return null;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        public <T> T body(Class<T> type) {
            return GSON.fromJson(body, type);
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object value) {
            return json(200, value);
        }

        public static Response json(int status, Object value) {
            String text = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
            return new Response(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response empty(int status) {
            return new Response(status, "application/json; charset=utf-8", new byte[0]);
        }

        /** An error with the message the library shows: {"message": ...}. */
        public static Response error(int status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("message", message);
            return json(status, error);
        }
    }
}
