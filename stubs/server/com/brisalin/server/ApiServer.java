/*
 * Stand-in for the app's server (http://api.client-portal.example/request.php?api=...), which
 * can't be had here. An HTTP server on 127.0.0.1 that keeps its data in memory, starting from
 * stubs/server/seed.json, and does the work of each endpoint that the app calls. It answers the
 * absolute-URL requests that a proxy receives, so a run points the app's fixed host at it with
 * http.proxyHost=127.0.0.1 and http.proxyPort=<port>. Uploaded images are served back at their
 * path on any host. Verification codes are "sent" by printing them (codeFor reads them), and
 * addReply plays the service providers' side, which is not in this app.
 * Runs on its own too: ApiServer [port].
 */
package com.brisalin.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Okio;

public class ApiServer {

    private static final Pattern PART_NAME = Pattern.compile("(?:^|;\\s*)(name|filename)=\"([^\"]*)\"");
    private static final String REQUEST_IMAGES = "uploads/requests/";

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Map<String, List<Map<String, Object>>> data;
    private final List<Map<String, Object>> requests = new ArrayList<>();
    private final List<Map<String, Object>> replies = new ArrayList<>();
    private final List<Map<String, Object>> ratings = new ArrayList<>();
    private final List<Map<String, Object>> notifications = new ArrayList<>();
    private final List<Map<String, Object>> callMeRequests = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private int lastId = 100;

    private ApiServer(int port) throws IOException {
        data = gson.fromJson(new InputStreamReader(ApiServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8),
                new TypeToken<Map<String, List<Map<String, Object>>>>() {
                }.getType());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in on 127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to the client with this id. */
    public synchronized String codeFor(String clientId) {
        return codes.get(clientId);
    }

    /** Who asked to be called about which special: maps of special_id and client_id. */
    public synchronized List<Map<String, Object>> callMeRequests() {
        return new ArrayList<>(callMeRequests);
    }

    /** A service provider's reply to a request; the client gets a notification. Returns its id. */
    public synchronized String addReply(String requestId, String serviceProviderId, String estimate) {
        Map<String, Object> request = find(requests, "id", requestId);
        Map<String, Object> reply = record("request_id", requestId, "service_provider_id", serviceProviderId,
                "estimate", estimate, "is_accepted", "0");
        replies.add(reply);
        notifications.add(record("client_id", request.get("client_id"), "request_id", requestId,
                "description", "A service provider replied to your request \"" + request.get("description")
                        + "\" with an estimate of " + estimate,
                "created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return (String) reply.get("id");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if ("/request.php".equals(path)) {
            Map<String, List<String>> params = query(exchange.getRequestURI().getRawQuery());
            Map<String, List<byte[]>> uploads = new HashMap<>();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/")) {
                readMultipart(exchange, contentType, params, uploads);
            }
            Map<String, Object> response;
            try {
                response = api(first(params, "api"), params, uploads, exchange.getRequestHeaders().getFirst("user_id"));
            } catch (RuntimeException e) {
                response = fail("Server error: " + e);
            }
            body = gson.toJson(response).getBytes(StandardCharsets.UTF_8);
        } else {
            body = files.get(path.substring(1));
            type = "image/jpeg";
            if (body == null) {
                status = 404;
                body = new byte[0];
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> api(String api, Map<String, List<String>> p, Map<String, List<byte[]>> uploads, String userId) {
        switch (String.valueOf(api)) {
            case "register_client": {
                if (find(clients(), "cell_number", first(p, "cell_number")) != null)
                    return fail("This mobile number is already registered");
                Map<String, Object> client = record("full_name", first(p, "full_name"), "email", first(p, "email"),
                        "cell_number", first(p, "cell_number"), "password", first(p, "password"),
                        "city_id", first(p, "city_id"), "facebook_id", "");
                clients().add(client);
                return user(client, "Registration successful");
            }
            case "login_client": {
                Map<String, Object> client = find(clients(), "cell_number", first(p, "cell_number"));
                if (client == null || !client.get("password").equals(first(p, "password")))
                    return fail("Invalid mobile number or password");
                return user(client, "Login successful");
            }
            case "login_facebook_client": {
                Map<String, Object> client = find(clients(), "facebook_id", first(p, "token_facebook"));
                return client == null ? fail("No account is linked to this Facebook account") : user(client, "Login successful");
            }
            case "update_profile_client": {
                Map<String, Object> client = find(clients(), "id", first(p, "id"));
                for (String key : new String[]{"full_name", "email", "cell_number", "city_id"})
                    client.put(key, first(p, key));
                return ok("Profile updated successfully");
            }
            case "change_password_client": {
                Map<String, Object> client = find(clients(), "id", first(p, "id"));
                if (!client.get("password").equals(first(p, "old_password")))
                    return fail("The old password is incorrect");
                client.put("password", first(p, "new_password"));
                return ok("Password changed successfully");
            }
            case "verify_client":
                return sendCode(find(clients(), "id", first(p, "id")));
            case "verify_otp_client": {
                Map<String, Object> client = find(clients(), "id", first(p, "id"));
                if (!checkCode(client, first(p, "otp"))) return fail("Invalid verification code");
                client.put("is_verified", "1");
                return ok("Your account has been verified");
            }
            case "forgot_password_client": {
                Map<String, Object> client = find(clients(), "cell_number", first(p, "cell_number"));
                return client == null ? fail("No account is registered with this mobile number") : sendCode(client);
            }
            case "verify_forgot_password_Client": {
                Map<String, Object> client = find(clients(), "cell_number", first(p, "cell_number"));
                if (client == null || !checkCode(client, first(p, "otp"))) return fail("Invalid verification code");
                client.put("password", first(p, "newpassword"));
                return ok("Your password has been reset");
            }
            case "get_all_categories":
                return list("categories", "category", data.get("categories"));
            case "get_all_cities":
                return list("cities", "cities", data.get("cities"));
            case "create_request":
                return createRequest(p, uploads);
            case "get_open_requests_client":
            case "get_old_requests_client": {
                String status = api.contains("open") ? "open" : "closed";
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> request : requests)
                    if (request.get("client_id").equals(first(p, "client_id")) && request.get("status").equals(status))
                        list.add(0, request(request));
                return list("requests", "request", list);
            }
            case "get_open_request_client":
            case "get_old_request_client": {
                Map<String, Object> request = find(requests, "id", first(p, "request_id"));
                if (request == null || !request.get("client_id").equals(first(p, "client_id"))
                        || !request.get("status").equals(api.contains("open") ? "open" : "closed"))
                    return fail("Request not found");
                Map<String, Object> response = ok("");
                response.put("request", request(request));
                return response;
            }
            case "close_request": {
                Map<String, Object> request = find(requests, "id", first(p, "request_id"));
                request.put("status", "closed");
                return ok("Your request has been closed");
            }
            case "get_replies": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> reply : replies) {
                    if (!reply.get("request_id").equals(first(p, "request_id"))) continue;
                    Map<String, Object> provider = find(data.get("service_providers"), "id", reply.get("service_provider_id"));
                    Map<String, Object> item = new LinkedHashMap<>(reply);
                    item.put("full_name", provider.get("full_name"));
                    item.put("average_rating", provider.get("average_rating"));
                    list.add(item);
                }
                return list("replies", "reply", list);
            }
            case "accept_reply":
                return acceptReply(first(p, "request_id"), first(p, "reply_id"), first(p, "service_provider_id"));
            case "get_notifications_client_ratings":
                return list("ratings", "rating", ofClient(ratings, first(p, "client_id")));
            case "rate_service_provider":
                return rate(p);
            case "get_notifications_client": {
                List<Map<String, Object>> list = ofClient(notifications, first(p, "client_id"));
                Collections.reverse(list);
                return list("notifications", "notifications", list);
            }
            case "get_specials_client": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> special : data.get("specials"))
                    if (special.get("city_id").equals(first(p, "city_id"))) list.add(special);
                return list("specials", "special", list);
            }
            case "get_special_client": {
                Map<String, Object> special = find(data.get("specials"), "id", first(p, "specials_id"));
                if (special == null) return fail("Special not found");
                Map<String, Object> response = ok("");
                response.put("special", special);
                return response;
            }
            case "call_me_specials": {
                if (find(data.get("specials"), "id", first(p, "id")) == null) return fail("Special not found");
                callMeRequests.add(record("special_id", first(p, "id"), "client_id", userId));
                return ok("The service provider will call you soon");
            }
            default:
                return fail("Unknown api " + api);
        }
    }

    private Map<String, Object> createRequest(Map<String, List<String>> p, Map<String, List<byte[]>> uploads) {
        Map<String, Object> request = record("client_id", first(p, "client_id"), "category_id", first(p, "category_id"),
                "sub_category_id", first(p, "sub_category_id"), "description", first(p, "description"),
                "call_me", first(p, "call_me"), "cities", String.join(",", p.getOrDefault("cities[]", List.of())),
                "status", "open", "img_path", REQUEST_IMAGES);
        List<String> names = new ArrayList<>();
        for (byte[] image : uploads.getOrDefault("images[]", List.of())) {
            String name = "request_" + request.get("id") + "_" + names.size() + ".jpg";
            files.put(REQUEST_IMAGES + name, image);
            names.add(name);
        }
        request.put("img_name", String.join(",", names));
        requests.add(request);
        return ok("Your request has been sent to the service providers");
    }

    private Map<String, Object> acceptReply(String requestId, String replyId, String serviceProviderId) {
        Map<String, Object> request = find(requests, "id", requestId);
        Map<String, Object> reply = find(replies, "id", replyId);
        if (request == null || reply == null || !reply.get("request_id").equals(requestId)
                || !reply.get("service_provider_id").equals(serviceProviderId))
            return fail("Reply not found");
        if (!"open".equals(request.get("status"))) return fail("This request is already closed");
        reply.put("is_accepted", "1");
        request.put("status", "closed");
        List<Map<String, Object>> parameters = data.get("rating_parameters");
        ratings.add(record("client_id", request.get("client_id"), "request_id", requestId,
                "service_provider_id", serviceProviderId,
                "full_name", find(data.get("service_providers"), "id", serviceProviderId).get("full_name"),
                "description", request.get("description"), "is_rated", "0",
                "rating_parameters", parameters.stream().map(m -> (String) m.get("name")).collect(Collectors.joining(",")),
                "rating_parameter_ids", parameters.stream().map(m -> (String) m.get("id")).collect(Collectors.joining(",")),
                "stars", ""));
        return ok("You have accepted this estimate");
    }

    private Map<String, Object> rate(Map<String, List<String>> p) {
        Map<String, Object> rating = null;
        for (Map<String, Object> r : ofClient(ratings, first(p, "client_id")))
            if (r.get("request_id").equals(first(p, "request_id"))
                    && r.get("service_provider_id").equals(first(p, "service_provider_id"))) rating = r;
        if (rating == null) return fail("Nothing to rate");
        if ("1".equals(rating.get("is_rated"))) return fail("You have already rated this service provider");
        List<String> stars = p.getOrDefault("stars[]", List.of());
        double mean = stars.stream().mapToDouble(Double::parseDouble).average().orElse(0);
        rating.put("stars", String.join(",", stars));
        rating.put("is_rated", "1");
        Map<String, Object> provider = find(data.get("service_providers"), "id", first(p, "service_provider_id"));
        int count = Integer.parseInt((String) provider.get("rating_count"));
        double average = Double.parseDouble((String) provider.get("average_rating"));
        provider.put("average_rating", String.format(java.util.Locale.US, "%.1f", (average * count + mean) / (count + 1)));
        provider.put("rating_count", String.valueOf(count + 1));
        return ok("Thank you for your rating");
    }

    private Map<String, Object> sendCode(Map<String, Object> client) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put((String) client.get("id"), code);
        System.out.println("Verification code for " + client.get("cell_number") + ": " + code);
        return ok("A verification code has been sent to your registered email address");
    }

    private boolean checkCode(Map<String, Object> client, String code) {
        return client != null && code != null && code.equals(codes.get((String) client.get("id")));
    }

    private Map<String, Object> request(Map<String, Object> request) {
        Map<String, Object> category = find(data.get("categories"), "id", request.get("category_id"));
        Map<String, Object> item = new LinkedHashMap<>(request);
        item.put("count", String.valueOf(replies.stream().filter(r -> r.get("request_id").equals(request.get("id"))).count()));
        item.put("category_name", category.get("category_name"));
        item.put("category_img_path", category.get("category_path"));
        item.put("category_img_name", category.get("category_image"));
        return item;
    }

    private Map<String, Object> user(Map<String, Object> client, String message) {
        Map<String, Object> response = ok(message);
        for (String key : new String[]{"id", "full_name", "email", "cell_number", "city_id"})
            response.put(key, client.get(key));
        response.put("city_name", find(data.get("cities"), "id", client.get("city_id")).get("city_name"));
        return response;
    }

    private List<Map<String, Object>> clients() {
        return data.get("clients");
    }

    private List<Map<String, Object>> ofClient(List<Map<String, Object>> list, String clientId) {
        return list.stream().filter(m -> m.get("client_id").equals(clientId)).collect(Collectors.toList());
    }

    /** A new record with the next id and the given key, value pairs. */
    private Map<String, Object> record(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", String.valueOf(++lastId));
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> map : list)
            if (map.get(key) != null && map.get(key).equals(value)) return map;
        return null;
    }

    private static Map<String, Object> list(String outer, String inner, List<Map<String, Object>> items) {
        Map<String, Object> response = ok("");
        response.put(outer, Map.of(inner, items));
        return response;
    }

    private static Map<String, Object> ok(String message) {
        return status("1", message);
    }

    private static Map<String, Object> fail(String message) {
        return status("0", message);
    }

    private static Map<String, Object> status(String success, String message) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("success", success);
        response.put("message", message);
        return response;
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null ? null : values.get(0);
    }

    private static Map<String, List<String>> query(String rawQuery) {
        Map<String, List<String>> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            params.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void readMultipart(HttpExchange exchange, String contentType, Map<String, List<String>> params,
                                      Map<String, List<byte[]>> uploads) throws IOException {
        String boundary = MediaType.parse(contentType).parameter("boundary");
        try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String name = null, filename = null;
                Matcher m = PART_NAME.matcher(String.valueOf(part.headers().get("Content-Disposition")));
                while (m.find()) {
                    if (m.group(1).equals("name")) name = m.group(2);
                    else filename = m.group(2);
                }
                byte[] bytes = part.body().readByteArray();
                if (filename != null) uploads.computeIfAbsent(name, k -> new ArrayList<>()).add(bytes);
                else params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(bytes, StandardCharsets.UTF_8));
                part.close();
            }
        }
    }
}
