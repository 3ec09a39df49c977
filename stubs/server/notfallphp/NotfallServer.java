// Stand-in for the NotfallPHP emergency server, which can't be had here: it serves the three
// requests the app sends. The users it knows (id and ID code) come from users.txt beside it; the
// helpers registered for each user (name and token) are kept while it runs. The app reaches it
// through PORT as through a proxy: each CONNECT is answered and its TLS bytes are passed on to the
// HTTPS server, whose key and certificate for notfall-server.example are in KEY_STORE.
// Start: java stubs/server/notfallphp/NotfallServer.java PORT [USERS_FILE [KEY_STORE]]
package notfallphp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotfallServer
{
    /** ID code to user id. */
    private final Map<String, String> users = new HashMap<>();
    /** User id to the helpers' names and tokens. */
    public final Map<String, Map<String, String>> helpers = new ConcurrentHashMap<>();
    /** The password of the key store that the build makes. */
    private static final String PASSWORD = "notfall";
    private final HttpsServer https;
    private final ServerSocket proxy;

    public NotfallServer(int port, Path usersFile, Path keyStore) throws IOException, GeneralSecurityException
    {
        for (String line : Files.readAllLines(usersFile))
        {
            String[] user = line.trim().split("\\s+");
            if (user.length == 2 && !line.startsWith("#"))
            {
                users.put(user[1], user[0]);
            }
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(keyStore.toFile(), PASSWORD.toCharArray()), PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/NotfallPHP/existidcode.php", exchange -> {
            String id = users.get(form(exchange).get("idCode"));
            reply(exchange, id == null ? 404 : 202, id == null ? "" : "[\"" + id + "\"]");
        });
        https.createContext("/NotfallPHP/registerhelper.php", exchange -> {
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
        https.createContext("/NotfallPHP/unregisterhelper.php", exchange -> {
            Map<String, String> form = form(exchange);
            Map<String, String> registered = isUser(form) ? helpers.get(form.get("id")) : null;
            boolean ok = registered != null && registered.remove(form.getOrDefault("helperName", "").trim()) != null;
            reply(exchange, ok ? 202 : 404, "");
        });
        https.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!proxy.isClosed())
            {
                try
                {
                    Socket app = proxy.accept();
                    new Thread(() -> tunnel(app)).start();
                }
                catch (IOException e)
                {
                    // stopped
                }
            }
        }).start();
    }

    public void stop() throws IOException
    {
        proxy.close();
        https.stop(0);
    }

    /** Answers the CONNECT request, then passes the bytes both ways until the HTTPS server closes. */
    private void tunnel(Socket app)
    {
        try (app; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort()))
        {
            InputStream in = app.getInputStream();
            for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) >= 0; last = last << 8 | c)
            {
                // skips the request up to its empty line
            }
            app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(() -> {
                try
                {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                }
                catch (IOException e)
                {
                    // closed
                }
            }).start();
            server.getInputStream().transferTo(app.getOutputStream());
        }
        catch (IOException e)
        {
            // the app closed the connection
        }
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

    public static void main(String[] args) throws IOException, GeneralSecurityException
    {
        new NotfallServer(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/server/notfallphp/users.txt"),
                Paths.get(args.length > 2 ? args[2] : "target/notfall-server.p12"));
        System.out.println("NotfallPHP stand-in on 127.0.0.1:" + args[0]);
    }
}
