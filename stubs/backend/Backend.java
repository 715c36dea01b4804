/*
 * A stand-in for the app's backend server, which can't be had. It serves, in memory, the
 * eight form-encoded POST calls of src/main/java/com/calnotro/server/API.java on 127.0.0.1,
 * answering each with the JSON that server/Response.java reads:
 * {"success": true|false, "error": "...", "data": ...}, dates in seconds.
 * Announcements come from stubs/backend/announcements.json (read at start).
 * Only the JDK's com.sun.net.httpserver and Gson are used.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

    /** Registered users by device: trend, emails, language, platform, version, receiver, name, birthdate (Long), genre, notify (Boolean). */
    public static final Map<String, Map<String, Object>> users = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Object>>());

    /** All chat messages in order: id (Long), trend, device, text, created (Long, seconds). */
    public static final List<Map<String, Object>> messages = new CopyOnWriteArrayList<Map<String, Object>>();

    /** Promoted announcement clicks: device, trend, announcement (Long). */
    public static final List<Map<String, Object>> promoted = new CopyOnWriteArrayList<Map<String, Object>>();

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String[] ANNOUNCEMENT_FIELDS = {"id", "icon", "action", "type", "title", "description"};
    private static final String CALLS = "/(users/(register|subscribe|profile|update)|messages/(send|receive)|announcements/(receive|promoted))";

    private static HttpServer server;
    private static ExecutorService executor;
    private static JsonArray announcements;

    public static synchronized void start(int port) {
        if (server != null)
            return;
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/backend/announcements.json"), StandardCharsets.UTF_8)) {
            announcements = new JsonParser().parse(reader).getAsJsonArray();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server == null)
            return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    private static void reply(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        try {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object data;
            synchronized (users) {
                data = call(exchange.getRequestURI().getPath(), form);
            }
            answer.put("success", true);
            answer.put("error", "");
            answer.put("data", data);
        } catch (RuntimeException e) {
            answer.put("success", false);
            answer.put("error", e instanceof IllegalArgumentException ? e.getMessage() : "Server error: " + e);
            answer.put("data", null);
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Object call(String path, Map<String, String> form) {
        if (!path.matches(CALLS))
            throw new IllegalArgumentException("Unknown call " + path);
        String device = need(form, "device"), trend = need(form, "trend");
        Map<String, Object> user = users.get(device);
        if (user == null && !path.equals("/users/register"))
            throw new IllegalArgumentException("Device not registered");
        switch (path) {
            case "/users/register":
                String language = need(form, "language"), platform = need(form, "platform"), version = need(form, "version");
                if (user == null) {
                    user = new HashMap<String, Object>();
                    user.put("name", "Fan");
                    user.put("notify", true);
                    users.put(device, user);
                }
                user.put("trend", trend);
                user.put("emails", form.get("emails"));
                user.put("language", language);
                user.put("platform", platform);
                user.put("version", version);
                return null;
            case "/users/subscribe":
                user.put("receiver", need(form, "receiver"));
                return null;
            case "/users/profile":
                return profile(user);
            case "/users/update":
                String birthdate = optional(form, "birthdate"), notify = optional(form, "notify");
                if (notify != null && !notify.equals("true") && !notify.equals("false"))
                    throw new IllegalArgumentException("Invalid field notify");
                Long seconds = birthdate == null ? null : number(birthdate, "birthdate");
                user.put("name", optional(form, "name"));
                user.put("birthdate", seconds);
                user.put("genre", optional(form, "genre"));
                user.put("notify", notify == null ? null : Boolean.valueOf(notify));
                return null;
            case "/messages/send":
                Map<String, Object> message = new HashMap<String, Object>();
                message.put("text", need(form, "message"));
                message.put("id", messages.isEmpty() ? 1L : (Long) messages.get(messages.size() - 1).get("id") + 1);
                message.put("trend", trend);
                message.put("device", device);
                message.put("created", System.currentTimeMillis() / 1000);
                messages.add(message);
                return null;
            case "/messages/receive":
                long offset = number(need(form, "offset"), "offset");
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> m : messages) {
                    if (!trend.equals(m.get("trend")) || (Long) m.get("id") <= offset)
                        continue;
                    Map<String, Object> out = new LinkedHashMap<String, Object>();
                    out.put("id", m.get("id"));
                    out.put("user", profile(users.get(m.get("device"))));
                    out.put("text", m.get("text"));
                    out.put("type", device.equals(m.get("device")) ? "personal" : "user");
                    out.put("created", m.get("created"));
                    list.add(out);
                }
                return list;
            case "/announcements/receive":
                JsonPrimitive wantedTrend = new JsonPrimitive(trend), section = new JsonPrimitive(need(form, "section"));
                for (JsonElement element : announcements) {
                    JsonObject entry = element.getAsJsonObject();
                    if (!wantedTrend.equals(entry.get("trend")) || !section.equals(entry.get("section")))
                        continue;
                    JsonObject out = new JsonObject();
                    for (String field : ANNOUNCEMENT_FIELDS)
                        out.add(field, entry.get(field));
                    return out;
                }
                return null;
            default: // "/announcements/promoted"
                Map<String, Object> click = new LinkedHashMap<String, Object>();
                click.put("device", device);
                click.put("trend", trend);
                click.put("announcement", number(need(form, "announcement"), "announcement"));
                promoted.add(click);
                return null;
        }
    }

    /** The user as models/User.java reads it, age in whole years (UTC) from the birthdate. */
    private static Map<String, Object> profile(Map<String, Object> user) {
        if (user == null)
            return null;
        Long birthdate = (Long) user.get("birthdate");
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("name", user.get("name"));
        out.put("age", birthdate == null ? null : Period.between(Instant.ofEpochSecond(birthdate).atOffset(ZoneOffset.UTC).toLocalDate(), LocalDate.now(ZoneOffset.UTC)).getYears());
        out.put("genre", user.get("genre"));
        out.put("notify", user.get("notify"));
        out.put("birthdate", birthdate);
        out.put("country", null);
        return out;
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty())
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String optional(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    private static String need(Map<String, String> form, String name) {
        String value = optional(form, name);
        if (value == null)
            throw new IllegalArgumentException("Missing field " + name);
        return value;
    }

    private static long number(String value, String name) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid field " + name);
        }
    }
}
