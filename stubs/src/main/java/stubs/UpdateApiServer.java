// Stand-in for the Modrinth API, which can't be had here: an HTTP server on loopback that lists the
// jars of a folder as release versions of any project (the version number from the file name,
// "name-1.2.3.jar") and serves their bytes.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateApiServer {
    private static final Pattern VERSIONED_JAR = Pattern.compile(".*-(\\d+(?:\\.\\d+)*)\\.jar");

    private final HttpServer server;
    private final Path folder;

    public UpdateApiServer(int port, Path folder) throws IOException {
        this.folder = folder;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/project/", this::versions);
        server.createContext("/files/", this::file);
    }

    public void start() {
        server.start();
        System.out.println("[api] listening on http://localhost:" + port() + "/v2 for the jars in " + folder.toAbsolutePath());
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** GET /v2/project/{id}/version: the versions, newest first. */
    private void versions(HttpExchange exchange) throws IOException {
        // Any project id gets the same list here, while Modrinth answers 404 for a project it
        // doesn't have; query parameters such as loaders and game_versions are ignored, where
        // Modrinth filters by them.
        if (!exchange.getRequestURI().getPath().matches("/v2/project/[^/]+/version")) {
            send(exchange, 404, "{\"error\":\"not_found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File[] jars = folder.toFile().listFiles((dir, name) -> VERSIONED_JAR.matcher(name).matches());
        JsonArray versions = new JsonArray();
        Arrays.stream(jars == null ? new File[0] : jars)
                .sorted(Comparator.comparingLong(File::lastModified).reversed())
                .forEach(jar -> {
                    Matcher matcher = VERSIONED_JAR.matcher(jar.getName());
                    matcher.matches();
                    // Each file gets only url, filename, primary and size; Modrinth's file objects
                    // also carry hashes of the file.
                    JsonObject file = new JsonObject();
                    file.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + jar.getName());
                    file.addProperty("filename", jar.getName());
                    file.addProperty("primary", true);
                    file.addProperty("size", jar.length());
                    JsonArray files = new JsonArray();
                    files.add(file);
                    JsonObject version = new JsonObject();
                    version.addProperty("version_number", matcher.group(1));
                    // Every version is a release here; Modrinth also lists beta and alpha
                    // versions.
                    version.addProperty("version_type", "release");
                    version.addProperty("date_published", Instant.ofEpochMilli(jar.lastModified()).toString());
                    version.add("files", files);
                    versions.add(version);
                });
        System.out.println("[api] " + exchange.getRequestURI() + " from " + exchange.getRequestHeaders().getFirst("User-Agent"));
        send(exchange, 200, versions.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET /files/{name}: a jar's bytes. */
    private void file(HttpExchange exchange) throws IOException {
        Path file = folder.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        System.out.println("[api] sending " + file.getFileName());
        send(exchange, 200, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
