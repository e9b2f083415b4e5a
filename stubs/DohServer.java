package stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for a DNS-over-HTTPS server (not app code): HTTPS on 127.0.0.1 with a key made at start
 * by the JDK's keytool, answering each POSTed application/dns-message from a hosts table.
 */
public final class DohServer implements AutoCloseable {
    private static final char[] PASSWORD = "stand-in".toCharArray();

    public final HttpsServer server;
    private final SSLContext clientContext;

    public DohServer(HostsTable table) throws Exception {
        // This handler answers any request to /dns-query by parsing its body as a wire-format
        // query, whatever the method or content type. A DNS-over-HTTPS server also serves GET with
        // a dns parameter, but a GET here has an empty body to parse.
        this(exchange -> {
            byte[] answer;
            try (InputStream body = exchange.getRequestBody()) {
                answer = table.answer(body.readAllBytes());
            }
            exchange.getResponseHeaders().set("Content-Type", "application/dns-message");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
    }

    /** A server whose /dns-query answers come from the given handler. */
    public DohServer(HttpHandler handler) throws Exception {
        Path dir = Files.createTempDirectory("doh");
        File store = dir.resolve("key.p12").toFile();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "doh", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        store.delete();
        dir.toFile().delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        Certificate certificate = keys.getCertificate("doh");
        trusted.setCertificateEntry("doh", certificate);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trustManagers.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/dns-query", handler);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Lets this JVM's HTTPS connections trust the server's key, as a device trusting a test CA. */
    public void trustInThisJvm() {
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
