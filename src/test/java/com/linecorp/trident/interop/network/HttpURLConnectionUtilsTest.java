/*
 * Exercises the connection helpers against a loopback server. It covers setting up and sending a
 * request; reading status, headers, cookies and bodies; turning failures into return values; and
 * giving HTTPS its own trust from a copied CA bundle. Each test gets a fresh server through the
 * rule, and connections come from its open method.
 */
package com.linecorp.trident.interop.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import javax.net.ssl.HttpsURLConnection;

import org.cocos2dx.testing.AppTestCase;
import org.junit.Rule;
import org.junit.Test;

public class HttpURLConnectionUtilsTest extends AppTestCase {
    @Rule
    public final LoopbackServer server = new LoopbackServer();

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void aRequestGetsItsResponse() {
        HttpURLConnection conn = server.open("/echo");
        HttpURLConnectionUtils.setRequestMethod(conn, "POST");
        HttpURLConnectionUtils.addRequestHeader(conn, "X-Test", "yes");
        HttpURLConnectionUtils.setReadAndConnectTimeout(conn, 5000, 5000);
        // connect returns 0 on success and 1 on failure, as the refused connection below shows.
        assertEquals(0, HttpURLConnectionUtils.connect(conn));
        HttpURLConnectionUtils.sendRequest(conn, "body".getBytes(StandardCharsets.UTF_8));

        assertEquals(200, HttpURLConnectionUtils.getResponseCode(conn));
        assertEquals("OK", HttpURLConnectionUtils.getResponseMessage(conn));
        assertEquals("loopback", HttpURLConnectionUtils.getResponseHeaderByKey(conn, "x-server"));
        // The echo body is "POST yes body": 4 + 1 + 3 + 1 + 4 = 13 bytes.
        assertEquals(13, HttpURLConnectionUtils.getResponseHeaderByKeyInt(conn, "Content-Length"));
        assertEquals("POST yes body", text(HttpURLConnectionUtils.getResponseContent(conn)));
        HttpURLConnectionUtils.disconnect(conn);
    }

    @Test
    public void headersComeAsLinesByIndexAndKey() {
        HttpURLConnection conn = server.open("/file");
        String headers = HttpURLConnectionUtils.getResponseHeaders(conn);
        // Each header is one "Name:value" line, with the status line first. The server's X-Server
        // arrives as X-server, and the lookup by "x-server" above ignores case.
        assertTrue(headers, headers.startsWith("HTTP/1.1 200 OK\n"));
        assertTrue(headers, headers.contains("X-server:loopback\n"));
        assertEquals("HTTP/1.1 200 OK\n", HttpURLConnectionUtils.getResponseHeaderByIdx(conn, 0));
        // An index past the last header or an absent key gives null, and the int lookup gives 0.
        assertNull(HttpURLConnectionUtils.getResponseHeaderByIdx(conn, 99));
        assertNull(HttpURLConnectionUtils.getResponseHeaderByKey(conn, "X-None"));
        assertEquals(0, HttpURLConnectionUtils.getResponseHeaderByKeyInt(conn, "X-None"));
    }

    @Test
    public void setCookieBecomesCookieFileLines() {
        // Each Set-Cookie header becomes one tab-separated line: domain, a FALSE flag, path,
        // secure flag, expiry in epoch seconds, name and value. sid comes first though the server
        // adds it second. Its value a=b keeps everything after the first equals sign, and theme
        // expires five hours later than sid.
        long expires = ZonedDateTime.of(2026, 10, 21, 7, 28, 0, 0, ZoneOffset.UTC).toEpochSecond();
        // the second cookie keeps none of the first one's attributes, and its SameSite is no cookie
        assertEquals(".example.com\tFALSE\t/p\tTRUE\t" + expires + "\tsid\ta=b\n"
                + "127.0.0.1\tFALSE\t/\tFALSE\t" + (expires + 5 * 3600) + "\ttheme\tdark\n",
                HttpURLConnectionUtils.getResponseHeaderByKey(server.open("/cookie"), "Set-Cookie"));
    }

    @Test
    public void packedAndErrorBodiesAreRead() {
        // Bodies sent with gzip or deflate Content-Encoding come back unpacked.
        assertEquals("packed body", text(HttpURLConnectionUtils.getResponseContent(server.open("/gzip"))));
        assertEquals("packed body", text(HttpURLConnectionUtils.getResponseContent(server.open("/deflate"))));
        HttpURLConnection missing = server.open("/missing");
        assertEquals(404, HttpURLConnectionUtils.getResponseCode(missing));
        assertEquals("not here", text(HttpURLConnectionUtils.getResponseContent(missing)));
    }

    @Test
    public void failuresAreReportedNotThrown() throws Exception {
        HttpURLConnection conn = server.open("/file");
        HttpURLConnectionUtils.setRequestMethod(conn, "FETCH");
        // An unknown method is refused without throwing, and the connection keeps GET.
        assertEquals("GET", conn.getRequestMethod());

        HttpURLConnection refused = HttpURLConnectionUtils.createHttpURLConnection(LoopbackServer.refusedUrl());
        assertEquals(1, HttpURLConnectionUtils.connect(refused));
        // A connection that failed reports response code 0, and a string that is no URL gives no
        // connection.
        assertEquals(0, HttpURLConnectionUtils.getResponseCode(refused));
        assertNull(HttpURLConnectionUtils.createHttpURLConnection("no url"));
    }

    @Test
    public void theCaBundleIsCopiedAndPinsHttps() throws Exception {
        start();
        assertTrue(HttpURLConnectionUtils.ensureCaBundleFile());
        File bundle = new File(activity.getFilesDir(), "ca-bundle.crt");
        // The bundle in the files directory is a byte-for-byte copy of the asset of the same name.
        assertArrayEquals(activity.getAssets().open("ca-bundle.crt").readAllBytes(), Files.readAllBytes(bundle.toPath()));

        HttpsURLConnection https = (HttpsURLConnection) new URL("https://127.0.0.1/").openConnection();
        HttpURLConnectionUtils.setVerifySSL(https, bundle.getAbsolutePath());
        // A socket factory other than the default shows the connection was given its own trust
        // setup from the bundle.
        assertNotSame(HttpsURLConnection.getDefaultSSLSocketFactory(), https.getSSLSocketFactory());
    }
}
