/*
 * Stand-in for the Microsoft sign-in library and service, which can't be reached here. The sign-in page is
 * served by this class on loopback and asks only for an account name; the project's LoginFrame shows it and
 * hands back the address that carries the tokens. The refresh tokens issued are kept, each with the account
 * it names, in ~/.branetro-signin-stand-in.properties, so that a later start can refresh them.
 */
package fr.jalsalor.openauth.microsoft;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;

import javax.swing.SwingUtilities;

public class MicrosoftAuthenticator
{
    private static final String FORM = "<html><body><h2>Connexion Microsoft</h2><p>%s</p>"
            + "<form action=\"/login\"><input id=\"name\" name=\"name\" autofocus> <button>Se connecter</button></form></body></html>";

    /**
     * Completes, on the JavaFX thread, once a name is sent on the sign-in page; exceptionally when the
     * window is closed first.
     */
    public CompletableFuture<MicrosoftAuthResult> loginWithAsyncWebview()
    {
        CompletableFuture<MicrosoftAuthResult> result = new CompletableFuture<>();
        HttpServer server;
        try
        {
            // Here the sign-in page comes from a loopback server that asks only for an account
            // name and checks no password, unlike the library, which shows the Microsoft sign-in
            // page in a web view.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e)
        {
            result.completeExceptionally(new MicrosoftAuthenticationException(e.getMessage()));
            return result;
        }
        server.createContext("/", this::answer);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        SwingUtilities.invokeLater(() -> new LoginFrame().start(url).thenAccept(address -> Platform.runLater(() ->
        {
            server.stop(0);
            Map<String, String> query = address == null ? Map.of() : query(URI.create(address));
            String name = accounts().getProperty(query.getOrDefault("refresh_token", ""));
            if (name == null)
                result.completeExceptionally(new MicrosoftAuthenticationException("Connexion annulée"));
            else
                result.complete(new MicrosoftAuthResult(name, query.get("access_token"), query.get("refresh_token")));
        })));
        return result;
    }

    /**
     * A new result, with new tokens, for the account that the refresh token was issued for.
     */
    public MicrosoftAuthResult loginWithRefreshToken(String refreshToken) throws MicrosoftAuthenticationException
    {
        synchronized (MicrosoftAuthenticator.class)
        {
            Properties accounts = accounts();
            // Only refresh tokens that this stub issued and saved in its local store are accepted,
            // and each is removed as it is used, so it works once; the library instead sends the
            // token to the Microsoft sign-in service.
            String name = refreshToken == null ? null : (String) accounts.remove(refreshToken);
            if (name == null)
                throw new MicrosoftAuthenticationException("Jeton de rafraîchissement refusé");
            save(accounts);
            return issue(name);
        }
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        String page;
        if (exchange.getRequestURI().getPath().equals("/login"))
        {
            String name = query(exchange.getRequestURI()).getOrDefault("name", "").trim();
            if (name.isEmpty())
            {
                page = String.format(FORM, "Saisissez le nom du compte.");
            } else
            {
                MicrosoftAuthResult issued = issue(name);
                exchange.getResponseHeaders().add("Location", "/done?access_token=" + issued.getAccessToken() + "&refresh_token=" + issued.getRefreshToken());
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
        } else
        {
            page = exchange.getRequestURI().getPath().equals("/done") ? "<html><body>Connecté.</body></html>" : String.format(FORM, "");
        }
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private static MicrosoftAuthResult issue(String name)
    {
        synchronized (MicrosoftAuthenticator.class)
        {
            String refreshToken = UUID.randomUUID().toString();
            Properties accounts = accounts();
            accounts.setProperty(refreshToken, name);
            save(accounts);
            return new MicrosoftAuthResult(name, UUID.randomUUID().toString(), refreshToken);
        }
    }

    private static Map<String, String> query(URI uri)
    {
        Map<String, String> values = new HashMap<>();
        if (uri.getRawQuery() != null)
            for (String pair : uri.getRawQuery().split("&"))
            {
                String[] parts = pair.split("=", 2);
                values.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        return values;
    }

    private static File store()
    {
        return new File(System.getProperty("user.home"), ".branetro-signin-stand-in.properties");
    }

    private static Properties accounts()
    {
        Properties accounts = new Properties();
        if (store().isFile())
            try (InputStream in = Files.newInputStream(store().toPath()))
            {
                accounts.load(in);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        return accounts;
    }

    private static void save(Properties accounts)
    {
        try (OutputStream out = Files.newOutputStream(store().toPath()))
        {
            accounts.store(out, "refresh tokens issued by the sign-in stand-in");
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
