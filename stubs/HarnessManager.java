// Stand-in for the Harness manager (the deployment server that harness talks to); not the real one.
// It serves the three endpoints that harness calls, on localhost:3457, from a plain data file:
//   java -cp target/harness.jar stubs/HarnessManager.java [data-file]   (default stubs/harness-data.txt)
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

public class HarnessManager {
    // records: "user <username> <password> <accountId>", "app <accountId> <appId> <name>", "workflow <appId> <workflowId> <name>"
    private static final List<String[]> records = new ArrayList<>();
    // issued token -> its account id
    private static final Map<String, String> tokens = new HashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args.length > 0 ? args[0] : "stubs/harness-data.txt")))
            if (!line.isBlank() && !line.startsWith("#"))
                records.add(line.split(" ", 4));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 3457), 0);
        server.createContext("/api/users/login", HarnessManager::login);
        server.createContext("/api/apps", HarnessManager::apps);
        server.createContext("/api/workflows", HarnessManager::workflows);
        server.start();
    }

    private static void login(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
            for (String[] record : records)
                if (record[0].equals("user") && credentials.equals(record[1] + ":" + record[2])) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, record[3]);
                    JSONObject resource = new JSONObject().put("token", token)
                            .put("accounts", new JSONArray().put(new JSONObject().put("uuid", record[3])));
                    reply(exchange, resource);
                    return;
                }
        }
        reply(exchange, null);
    }

    private static void apps(HttpExchange exchange) throws IOException {
        Map<String, String> query = authorizedQuery(exchange);
        JSONArray response = new JSONArray();
        if (query != null)
            for (String[] record : records)
                if (record[0].equals("app") && record[1].equals(query.get("accountId")))
                    response.put(new JSONObject().put("appId", record[2]).put("name", record[3]));
        reply(exchange, query == null ? null : new JSONObject().put("response", response));
    }

    private static void workflows(HttpExchange exchange) throws IOException {
        Map<String, String> query = authorizedQuery(exchange);
        JSONArray response = new JSONArray();
        if (query != null && records.stream().anyMatch(record -> record[0].equals("app")
                && record[1].equals(query.get("accountId")) && record[2].equals(query.get("appId"))))
            for (String[] record : records)
                if (record[0].equals("workflow") && record[1].equals(query.get("appId")))
                    response.put(new JSONObject().put("uuid", record[2]).put("name", record[3]).put("appId", record[1]));
        reply(exchange, query == null ? null : new JSONObject().put("response", response));
    }

    // The request's query parameters, or null unless its bearer token was issued for its accountId.
    private static Map<String, String> authorizedQuery(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String parameter : raw.split("&")) {
                String[] pair = parameter.split("=", 2);
                query.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        return token != null && tokens.containsKey(token) && tokens.get(token).equals(query.get("accountId")) ? query : null;
    }

    // 200 with {"resource": resource}, or 401 when resource is null.
    private static void reply(HttpExchange exchange, JSONObject resource) throws IOException {
        if (resource == null) {
            exchange.sendResponseHeaders(401, -1);
        } else {
            byte[] body = new JSONObject().put("resource", resource).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
