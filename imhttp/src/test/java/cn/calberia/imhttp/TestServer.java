/*
 * Runs an HTTP or HTTPS server from the JDK's com.sun.net.httpserver for the tests in this
 * package. A test sets answer, answerType or failures, makes its call, and then reads received or
 * last(). handle runs on the server's own threads while the test thread reads what it records, so
 * the list is copy-on-write and the settings are volatile.
 */
package cn.calberia.imhttp;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Principal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;

/**
 * A server on 127.0.0.1, on a free port, that records the requests it receives and answers each with
 * {@link #answer}, after {@link #failures} answers of status 500.
 */
public class TestServer implements AutoCloseable {

    /** test.p12: made with keytool -genkeypair -alias imhttp -keyalg RSA -validity 36500 -dname CN=127.0.0.1
     *  -ext san=ip:127.0.0.1 -storetype PKCS12 -storepass changeit; the server's key, and the client's */
    public static final String STORE_PASSWORD = "changeit";

    /**
     * One recorded request; client stays null over plain http, and also when no client certificate
     * was sent.
     */
    public static class Received {
        public String method;
        public URI uri;
        public Headers headers;
        public String body;
        public Principal client;
    }

    private final HttpServer server;
    public final List<Received> received = new CopyOnWriteArrayList<>();
    public volatile int failures;
    public volatile String answer = "ok";
    public volatile String answerType = "text/plain;charset=UTF-8";

    public TestServer() throws IOException {
        // Port 0 makes the system pick a free port, which url() reads back later.
        this(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    }

    private TestServer(HttpServer server) {
        this.server = server;
        // A single context at "/" takes every path, so every request reaches handle; the server
        // starts serving before the constructor returns.
        server.createContext("/", this::handle);
        server.start();
    }

    /** An https server with the self-signed key of test.p12, that needs a client certificate it trusts when asked */
    public static TestServer https(boolean needClientAuth) throws Exception {
        // The same store serves both as key store and as trust store, so the server presents the
        // certificate it holds and trusts that same certificate from clients.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = TestServer.class.getResourceAsStream("/test.p12")) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context) {
            @Override
            public void configure(HttpsParameters params) {
                // Starts from the context's default parameters and changes only whether a client
                // certificate is required.
                SSLParameters parameters = context.getDefaultSSLParameters();
                parameters.setNeedClientAuth(needClientAuth);
                params.setSSLParameters(parameters);
            }
        });
        return new TestServer(server);
    }

    public String url() {
        // The scheme follows the server type, and the port is the one the system picked.
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    public Received last() {
        // Throws IndexOutOfBoundsException when nothing has been received yet.
        return received.get(received.size() - 1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Received request = new Received();
        request.method = exchange.getRequestMethod();
        request.uri = exchange.getRequestURI();
        request.headers = exchange.getRequestHeaders();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The whole body is read before any answer is sent, and decoded as UTF-8 below.
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        request.body = body.toString("UTF-8");
        if (exchange instanceof HttpsExchange) {
            try {
                // getPeerPrincipal throws when the client sent no certificate; client is then left
                // null.
                request.client = ((HttpsExchange) exchange).getSSLSession().getPeerPrincipal();
            } catch (SSLPeerUnverifiedException e) {
                // no client certificate
            }
        }
        received.add(request);
        // Each failing request uses up one unit of failures; with failures = 2 the answers go 500,
        // 500, then 200 with answer.
        boolean fail = failures > 0;
        failures -= fail ? 1 : 0;
        byte[] answer = (fail ? "failure" : this.answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answerType);
        // The length given is the exact byte count of the body, so the response goes out with a
        // fixed length.
        exchange.sendResponseHeaders(fail ? 500 : 200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    @Override
    public void close() {
        // Stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }
}
