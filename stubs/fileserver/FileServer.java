/*
 * Stand-in for the team's file server, which can't be reached here: serves a folder over HTTP on loopback.
 * A request for instance.json in a folder answers with that folder's manifest, a JSON array of the path
 * (below that folder), size and SHA-1 of each file under it, computed from the files themselves.
 * Usage: java fileserver.FileServer <folder> <port>
 */
package fileserver;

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
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("File server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + args[0]);
    }

    /**
     * Port 0 takes a free port.
     */
    public static HttpServer start(Path root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(root.toAbsolutePath().normalize(), exchange));
        server.start();
        return server;
    }

    private static void answer(Path root, HttpExchange exchange) throws IOException {
        Path path = root.resolve(URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8).substring(1)).normalize();
        try (OutputStream out = exchange.getResponseBody()) {
            if (path.startsWith(root) && path.getFileName().toString().equals("instance.json") && Files.isDirectory(path.getParent())) {
                byte[] body = manifest(path.getParent()).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                out.write(body);
            } else if (path.startsWith(root) && Files.isRegularFile(path)) {
                boolean head = exchange.getRequestMethod().equals("HEAD");
                exchange.sendResponseHeaders(200, head ? -1 : Files.size(path));
                if (!head) Files.copy(path, out);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        }
    }

    private static String manifest(Path folder) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        JSONArray manifest = new JSONArray();
        for (Path file : files) {
            MessageDigest sha1;
            try {
                sha1 = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            try (InputStream in = new DigestInputStream(Files.newInputStream(file), sha1)) {
                in.transferTo(OutputStream.nullOutputStream());
            }
            manifest.put(new JSONObject()
                    .put("path", folder.relativize(file).toString().replace('\\', '/'))
                    .put("size", Files.size(file))
                    .put("sha1", HexFormat.of().formatHex(sha1.digest())));
        }
        return manifest.toString(2);
    }
}
