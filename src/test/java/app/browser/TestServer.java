package app.browser;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on 127.0.0.1 for the tests.
 */
public final class TestServer implements Closeable {

    private final HttpServer server;

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void serve(String path, int code, String type, byte[] body) {
        serve(path, code, type, body, body.length);
    }

    /**
     * With a declared length above the body's, the connection closes before the body ends.
     */
    public void serve(String path, final int code, final String type, final byte[] body, final long declared) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, declared == 0 ? -1 : declared);
            // A truncated answer throws here, and the server then drops the connection.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        });
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
