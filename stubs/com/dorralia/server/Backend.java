// Stands in for the app's own backend (every https://www.<name>.example host, and up.qbox.me),
// which can't be had: a JDK HttpsServer on 127.0.0.1:443 (or -Dbackend.address), plain HTTP on :80, answering each path
// whichever host named it. Each area registers its paths with on(); all share one Store.
package com.dorralia.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    // return_code for a missing or expired session: the app then logs in again as a visitor.
    public static final int EXPIRED = -1000;
    // return_codes of the refusals every endpoint shares; an endpoint's own codes come from its reader.
    public static final int NOT_LOGGED_IN = 3001, BAD_PARAM = 3002, DENIED = 3003;

    public static Store store;
    private static final Map<String, Endpoint> endpoints = new HashMap<>();
    private static final List<HttpServer> servers = new ArrayList<>();

    /** Answers one path: the returned object becomes "data"; a Refusal becomes the return_code. */
    public interface Endpoint {
        Object answer(Call call);
    }

    public static class Refusal extends RuntimeException {
        final int code;
        // What a refusal hands back beside its code, when its reader takes any.
        public Object data;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An answer of a paged list: data, and beside it pager_info.index, the index the page was asked for. */
    public static class Paged {
        final Object data;
        final int index;

        public Paged(Object data, int index) {
            this.data = data;
            this.index = index;
        }
    }

    public static void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /**
     * Starts the server with a fresh store and the key pair of the trust store the JVM is given.
     * Robolectric loads this class once per sandbox, so whoever starts it stops it when done.
     */
    public static synchronized void start() throws Exception {
        store = new Store();
        Accounts.register();
        Home.register();
        Teams.register();
        QA.register();
        Customers.register();
        Prices.register();
        Advisors.register();
        Notices.register();
        Wallet.register();
        Profile.register();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password);
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        // The first TLS provider (Conscrypt under Robolectric); an engine made now sets it up
        // before any other provider is put first.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        ssl.createSSLEngine();
        String address = System.getProperty("backend.address", "127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {https, HttpServer.create(new InetSocketAddress(address, 80), 0)}) {
            server.createContext("/", Backend::handle);
            server.start();
            servers.add(server);
        }
    }

    public static synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // Qiniu's putb64 names the key in its path: one endpoint answers all of them.
        Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath().replaceFirst("^/putb64/.*", "/putb64/"));
        if (endpoint == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JSONObject answer = new JSONObject(true);
        try {
            Call call = new Call(exchange);
            Object data;
            synchronized (store) {
                data = endpoint.answer(call);
            }
            answer.put("return_code", 0);
            answer.put("return_message", "");
            if (data instanceof Paged) {
                answer.put("pager_info", Map.of("index", ((Paged) data).index));
                data = ((Paged) data).data;
            }
            answer.put("data", data);
        } catch (Refusal refusal) {
            answer.put("return_code", refusal.code);
            answer.put("return_message", refusal.getMessage());
            answer.put("data", refusal.data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        byte[] body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** One request: its parameters (query string and form body, as PHP's $_REQUEST) and session. */
    public static class Call {
        final HttpExchange exchange;
        final Map<String, String> params = new HashMap<>();
        public final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            body = exchange.getRequestBody().readAllBytes();
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String form) {
            if (form != null && !form.isEmpty()) {
                for (String pair : form.split("&")) {
                    String[] kv = pair.split("=", 2);
                    params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public String need(String name) {
            if (param(name).isEmpty()) {
                throw new Refusal(BAD_PARAM, "缺少参数" + name);
            }
            return param(name);
        }

        /** The rows of the page the index and limit parameters ask for. */
        public <T> List<T> page(List<T> rows) {
            int index = Math.max(0, Integer.parseInt(param("index").isEmpty() ? "0" : param("index")));
            int limit = param("limit").isEmpty() ? rows.size() : Integer.parseInt(param("limit"));
            return new ArrayList<>(rows.subList(Math.min(index, rows.size()), Math.min(index + limit, rows.size())));
        }

        /** The live session named by a ZHBSESSID cookie (any Cookie header), else -1000. */
        public JSONObject session() {
            for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    JSONObject session = kv.length == 2 && kv[0].equalsIgnoreCase("ZHBSESSID")
                            ? store.session(kv[1].trim()) : null;
                    if (session != null) {
                        return session;
                    }
                }
            }
            throw new Refusal(EXPIRED, "登录已过期，请重新登录");
        }

        public JSONObject sessionOrNull() {
            try {
                return session();
            } catch (Refusal refusal) {
                return null;
            }
        }

        /** The signed-in user of the session; a visitor is refused. */
        public JSONObject user() {
            JSONObject user = store.find("users", "user_id", session().getString("user_id"));
            if (user == null) {
                throw new Refusal(NOT_LOGGED_IN, "请先登录");
            }
            return user;
        }

        public void setCookie(JSONObject session) {
            exchange.getResponseHeaders().add("Set-Cookie", "ZHBSESSID=" + session.getString("id") + "; path=/");
        }
    }
}
