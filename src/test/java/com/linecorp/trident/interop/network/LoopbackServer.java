/*
 * Runs a JDK HTTP server on the loopback address for the length of one test. It answers each path
 * with a fixed reply, so connection code can be checked against known bytes. JUnit calls before
 * and after around each test. open builds a connection to the server's chosen port through the
 * helper under test.
 */
package com.linecorp.trident.interop.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.rules.ExternalResource;

/** An HTTP server on 127.0.0.1 for a test: /file, /gzip, /deflate, /missing, /cookie, /echo, /cut. */
final class LoopbackServer extends ExternalResource {
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port, which open reads back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context at the root catches every path, and handle tells them apart.
        server.createContext("/", this::handle);
        server.start();
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /** A URL of 127.0.0.1 where nothing listens. */
    static String refusedUrl() throws IOException {
        // The socket is bound to a free port and closed on return, so the URL names a port with no
        // listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    HttpURLConnection open(String path) {
        return HttpURLConnectionUtils.createHttpURLConnection(
                "http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Paths not listed below, such as /file, get "hello" with status 200.
        byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
        int code = 200;
        if (path.equals("/gzip") || path.equals("/deflate")) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (OutputStream out = path.equals("/gzip") ? new GZIPOutputStream(packed) : new DeflaterOutputStream(packed)) {
                out.write("packed body".getBytes(StandardCharsets.UTF_8));
            }
            body = packed.toByteArray();
            // The header value is the path without its slash: gzip or deflate.
            exchange.getResponseHeaders().add("Content-Encoding", path.substring(1));
        } else if (path.equals("/missing")) {
            code = 404;
            body = "not here".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/cookie")) {
            exchange.getResponseHeaders().add("Set-Cookie", "theme=dark; SameSite=Lax; Expires=Wed, 21 Oct 2026 12:28:00 GMT");
            exchange.getResponseHeaders().add("Set-Cookie",
                    "sid=a=b; Path=/p; Domain=.example.com; Expires=Wed, 21-Oct-2026 07:28:00 GMT; Secure; HttpOnly");
        } else if (path.equals("/echo")) {
            body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/cut")) {
            // a chunked body whose connection drops after the first chunk
            exchange.sendResponseHeaders(code, 0);
            exchange.getResponseBody().write(body);
            exchange.getResponseBody().flush();
            // Throwing skips the rest of the method, including the X-Server header and the close.
            // The client is left with the status line and part of a body, then an error.
            throw new IOException("connection cut");
        }
        exchange.getResponseHeaders().add("X-Server", "loopback");
        // Every other path gets its X-Server header and the body with its exact length.
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
