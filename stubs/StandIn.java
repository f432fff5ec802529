// Stand-in for the render server (render.example) and the vendor's ad-id file (vendor.example),
// neither of which can be had here. A renderer is not rebuilt: an uploaded video comes back as it
// was sent. Run from the project's root as `java stubs/StandIn.java`: it serves HTTPS on
// 127.0.0.1:443 with the certificate in stubs/standin.p12; stubs/hosts points a JVM at it.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {
    private static final Pattern FILE_PART = Pattern.compile("name=\"filedata\"; filename=\"([^\"/]+)\"");

    public static void main(String[] args) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        Path rendered = Files.createTempDirectory("rendered");
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                handle(exchange, rendered);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("StandIn serving render.example and vendor.example on 127.0.0.1:443");
    }

    private static void handle(HttpExchange exchange, Path rendered) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST") && path.equals("/upload")) {
            String name = saveUpload(exchange, rendered);
            if (name == null) {
                answer(exchange, 400, "no filedata part".getBytes(StandardCharsets.UTF_8));
            } else {
                answer(exchange, 200, ("https://render.example/" + name).getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.equals("/datamosh.txt")) {
            answer(exchange, 200, Files.readAllBytes(Path.of("stubs/adid.txt")));
        } else {
            Path file = rendered.resolve(path.substring(1)).normalize();
            if (file.startsWith(rendered) && Files.isRegularFile(file)) {
                answer(exchange, 200, Files.readAllBytes(file));
            } else {
                answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // Saves the multipart part "filedata" under its file name; returns that name, or null.
    private static String saveUpload(HttpExchange exchange, Path rendered) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher file = FILE_PART.matcher(headersEnd < 0 ? "" : part.substring(0, headersEnd));
            if (file.find()) {
                String content = part.substring(headersEnd + 4, part.length() - 2);
                Files.write(rendered.resolve(file.group(1)), content.getBytes(StandardCharsets.ISO_8859_1));
                return file.group(1);
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
