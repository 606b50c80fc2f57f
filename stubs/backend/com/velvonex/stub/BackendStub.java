/*
 * Stand-in for the game platform's backend, which can't be had here: a small HTTP server on this
 * machine at the channel config's server_url. It knows its games from stubs/games.json, issues
 * authorize codes, keeps every request it is sent (RECEIVED) and answers every order unpaid unless
 * a test sets paid. Started in-process by the tests and by the start command.
 */
package com.velvonex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackendStub {

    /** The known games by app id. */
    public static JSONObject games;
    /** Each request as {"path":..., "body":{...}}, in order. */
    public static final List<JSONObject> RECEIVED = new CopyOnWriteArrayList<>();
    /** Billing answers paid only once a test sets this. */
    public static volatile boolean paid;

    private static HttpServer server;
    private static int orders;

    public static synchronized void start(String address) throws IOException, JSONException {
        if (server != null) {
            return;
        }
        games = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/games.json")), StandardCharsets.UTF_8));
        URI uri = URI.create(address);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", BackendStub::handle);
        server.start();
    }

    /** The bodies sent to path. */
    public static List<JSONObject> received(String path) {
        List<JSONObject> bodies = new ArrayList<>();
        for (JSONObject request : RECEIVED) {
            if (request.optString("path").equals(path)) {
                bodies.add(request.optJSONObject("body"));
            }
        }
        return bodies;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = new JSONObject();
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            RECEIVED.add(new JSONObject().put("path", path).put("body", body));
            JSONObject game = games.optJSONObject(body.optString("app_id"));
            if (game == null) {
                answer.put("code", 1004).put("msg", "unknown app " + body.optString("app_id"));
            } else if (path.equals("/game/url")) {
                answer.put("code", 1).put("data", new JSONObject().put("h5_game", game));
            } else if (path.equals("/login")) {
                answer.put("code", 1).put("data", new JSONObject().put("authorize_code", UUID.randomUUID().toString()));
            } else if (path.equals("/pay") && !paid) {
                answer.put("code", 2001).put("msg", "unpaid");
            } else if (path.equals("/pay")) {
                answer.put("code", 1).put("data", new JSONObject().put("order_id", "order-" + ++orders));
            } else {
                answer.put("code", 1);
            }
        } catch (JSONException e) {
            answer = new JSONObject(Map.of("code", 400, "msg", "no JSON body"));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
