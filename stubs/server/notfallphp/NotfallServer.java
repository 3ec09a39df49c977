// Stand-in for the NotfallPHP emergency server, which can't be had here: it serves the three
// requests the app sends. The users it knows (id and ID code) come from users.txt beside it; the
// helpers registered for each user (name and token) are kept while it runs.
// Start: java stubs/server/notfallphp/NotfallServer.java PORT [USERS_FILE]
package notfallphp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotfallServer
{
    /** ID code to user id. */
    private final Map<String, String> users = new HashMap<>();
    /** User id to the helpers' names and tokens. */
    public final Map<String, Map<String, String>> helpers = new ConcurrentHashMap<>();
    private final HttpServer http;

    public NotfallServer(int port, Path usersFile) throws IOException
    {
        for (String line : Files.readAllLines(usersFile))
        {
            String[] user = line.trim().split("\\s+");
            if (user.length == 2 && !line.startsWith("#"))
            {
                users.put(user[1], user[0]);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/NotfallPHP/existidcode.php", exchange -> {
            String id = users.get(form(exchange).get("idCode"));
            reply(exchange, id == null ? 404 : 202, id == null ? "" : "[\"" + id + "\"]");
        });
        http.createContext("/NotfallPHP/registerhelper.php", exchange -> {
            Map<String, String> form = form(exchange);
            String name = form.getOrDefault("helperName", "").trim();
            boolean ok = isUser(form) && !name.isEmpty();
            if (ok)
            {
                helpers.computeIfAbsent(form.get("id"), id -> new ConcurrentHashMap<>())
                        .put(name, form.getOrDefault("helperCode", ""));
            }
            reply(exchange, ok ? 202 : 400, "");
        });
        http.createContext("/NotfallPHP/unregisterhelper.php", exchange -> {
            Map<String, String> form = form(exchange);
            Map<String, String> registered = isUser(form) ? helpers.get(form.get("id")) : null;
            boolean ok = registered != null && registered.remove(form.getOrDefault("helperName", "").trim()) != null;
            reply(exchange, ok ? 202 : 404, "");
        });
        http.start();
    }

    public void stop()
    {
        http.stop(0);
    }

    private boolean isUser(Map<String, String> form)
    {
        String id = users.get(form.get("idCode"));
        return id != null && id.equals(form.get("id"));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&"))
        {
            int eq = field.indexOf('=');
            if (eq > 0)
            {
                form.put(URLDecoder.decode(field.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException
    {
        new NotfallServer(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/server/notfallphp/users.txt"));
        System.out.println("NotfallPHP stand-in on 127.0.0.1:" + args[0]);
    }
}
