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
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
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
        byte[] body = null;
        try {
            if (path.startsWith(root) && path.getFileName().toString().equals("instance.json") && Files.isDirectory(path.getParent()))
                body = manifest(path.getParent()).getBytes(StandardCharsets.UTF_8);
            else if (path.startsWith(root) && Files.isRegularFile(path))
                body = Files.readAllBytes(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String manifest(Path folder) throws Exception {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        JSONArray manifest = new JSONArray();
        for (Path file : files) {
            byte[] data = Files.readAllBytes(file);
            manifest.put(new JSONObject()
                    .put("path", folder.relativize(file).toString().replace('\\', '/'))
                    .put("size", data.length)
                    .put("sha1", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data))));
        }
        return manifest.toString(2);
    }
}
