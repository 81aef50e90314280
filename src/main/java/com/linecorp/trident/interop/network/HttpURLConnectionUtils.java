/*
 * Wraps HttpURLConnection for a caller that wants status codes, strings and byte arrays rather
 * than exceptions: failures are logged and turned into 0, 1, null or an error text. A request is
 * built with createHttpURLConnection, then setRequestMethod, addRequestHeader,
 * setReadAndConnectTimeout and setVerifySSL, which act only before the connection opens;
 * sendRequest or connect starts it, and the getResponse* methods read status, headers and body.
 * Header values are joined by listToString, and Set-Cookie headers become Netscape cookie-file
 * lines through combinCookies and str2Seconds. setVerifySSL and ensureCaBundleFile reach files and
 * assets through TridentNative.activity().
 */
package com.linecorp.trident.interop.network;

import android.app.Activity;
import android.util.Log;

import com.linecorp.trident.android.TridentNative;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpURLConnectionUtils {
    private static final String TAG = HttpURLConnectionUtils.class.getSimpleName();

    /**
     * Method names for which setRequestMethod turns on output; compared ignoring case.
     */
    private static final String POST_METHOD = "POST";
    private static final String PUT_METHOD = "PUT";

    /**
     * Replaces any earlier value for the same key rather than adding a second one.
     */
    public static void addRequestHeader(HttpURLConnection conn, String key, String value) {
        conn.setRequestProperty(key, value);
    }

    /**
     * Builds one Netscape cookie-file line per Set-Cookie value. Each crumb splits at its first
     * '=', so values that contain '=' survive. Crumbs without '=', such as HttpOnly or a bare
     * Secure, are skipped; a bare Secure marks the line secure. The domain falls back to host, or
     * to "none" when both are null. A cookie without Expires is a session cookie, expiry 0.
     */
    public static String combinCookies(List<String> cookies, String host) {
        // one line per cookie: host	FALSE	path	secure	expires	key	value
        StringBuilder result = new StringBuilder();

        // Example: "sid=abc; Path=/x; Secure" with host "h" gives
        // "h\tFALSE\t/x\tTRUE\t0\tsid\tabc\n".
        for (String cookie : cookies) {
            String domain = host;
            String expires = "0";
            String path = "/";
            String key = null;
            String value = null;
            String isSecure = "FALSE";
            for (String crumb : cookie.split(";")) {
                int index = crumb.indexOf("=");
                if (-1 == index) {
                    if ("secure".equalsIgnoreCase(crumb.trim())) {
                        isSecure = "TRUE";
                    }
                    continue;
                }

                String[] splits = {crumb.substring(0, index ), crumb.substring( index + 1)};
                // Attribute names match case-insensitively after trimming; the first other
                // name=value crumb is the cookie itself, later ones are attributes such as SameSite.
                if ("expires".equalsIgnoreCase(splits[0].trim())) {
                    expires = str2Seconds(splits[1].trim());
                } else if ("path".equalsIgnoreCase(splits[0].trim())) {
                    // Unlike Expires, the path, secure and domain values are kept untrimmed, so
                    // "Path= /x" stores " /x".
                    path = splits[1];
                } else if ("secure".equalsIgnoreCase(splits[0].trim())) {
                    // A Secure=value crumb copies its raw value into the secure column instead of
                    // TRUE.
                    isSecure = splits[1];
                } else if ("domain".equalsIgnoreCase(splits[0].trim())) {
                    domain = splits[1];
                } else if ("version".equalsIgnoreCase(splits[0].trim())) {
                    continue;
                } else if ("max-age".equalsIgnoreCase(splits[0].trim())) {
                    continue;
                } else if (null == key) {
                    // the first other one is 'key=value'
                    key = splits[0];
                    value = splits[1];
                }
            }

            if  (domain == null) {
                domain = "none";
            }

            // When no name=value crumb was found, key and value are appended as the text null; the
            // second column is always FALSE.
            result.append(domain + '\t' + "FALSE" + '\t' + path + '\t' + isSecure + '\t' + expires + '\t' + key + '\t' + value + '\n');
        }

        return result.toString();
    }

    /**
     * Returns 0 on success and 1 on IOException, so callers check an int.
     */
    public static int connect(HttpURLConnection conn) {
        try {
            conn.connect();
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "failed to connect!!");
            Log.e(TAG, e.toString());
            return 1;
        }
    }

    /**
     * Returns null when the URL is malformed or opening fails. Caching is off and identity
     * encoding is requested, though getResponseContent still unpacks a gzip or deflate body.
     */
    public static HttpURLConnection createHttpURLConnection(String urlStr) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setDoInput(true);
            return conn;
        } catch (Exception e) {
            Log.e(TAG, "URLConnection exception: " + e.toString());
            return null;
        }
    }

    public static void disconnect(HttpURLConnection conn) {
        conn.disconnect();
    }

    /**
     * Copies the ca-bundle.crt asset into the files directory once; an existing copy is kept, so a
     * changed asset is not copied again. Returns true when the directory and file exist
     * afterwards, false on any failure.
     */
    public static boolean ensureCaBundleFile() {
        final Activity activiy = TridentNative.activity();
        final String tridentDir = activiy.getFilesDir().getAbsolutePath();
        File file = new File(tridentDir);
        // Passes when the directory already exists or mkdir creates it.
        if (false != file.exists() || true == file.mkdir()) {
            try {
                final String kFilename = tridentDir + File.separator + "ca-bundle.crt";
                File file2 = new File(kFilename);
                if (false == file2.exists()) {
                    InputStream is = activiy.getAssets().open("ca-bundle.crt");
                    byte[] buffer = new byte[is.available()];
                    FileOutputStream fos = new FileOutputStream(file2);
                    int count = 0;
                    while((count = is.read(buffer)) != -1)
                        fos.write(buffer,0,count);
                    is.close();
                    fos.close();
                }
                return true;
            } catch (IOException e) {
                Log.e(TAG, "Fail to copy CA the file.");
                return false;
            }
        } else {
            Log.e(TAG, "failed to create trident dir:" + tridentDir);
            return false;
        }
    }

    /**
     * Returns 0 on IOException; HttpURLConnection itself returns -1 when the response has no valid
     * status line.
     */
    public static int getResponseCode(HttpURLConnection conn) {
        try {
            return conn.getResponseCode();
        } catch (IOException e) {
            Log.e(TAG, "URLConnection exception: " + e.toString());
            return 0;
        }
    }

    public static byte[] getResponseContent(HttpURLConnection conn) {
        InputStream is = null;
        // getInputStream throws for error statuses such as 404, so the IOException branch reads
        // the error body instead, unpacked the same way. If there is no error body, the null
        // stream fails and the method returns null.
        try {
            is = conn.getInputStream();
        } catch (IOException e) {
            is = conn.getErrorStream();
        } catch (Exception e) {
            Log.e(TAG, "URLConnection exception: " + e.toString());
            return null;
        }

        try {
            String encoding = conn.getContentEncoding();
            if (null != encoding) {
                // Encoding names match ignoring case; any other or absent encoding is read as is.
                if (encoding.equalsIgnoreCase("gzip")) {
                    is = new GZIPInputStream(is);
                } else if (encoding.equalsIgnoreCase("deflate")) {
                    is = new InflaterInputStream(is);
                }
            }
            // Copies the stream in 1024-byte chunks into memory, so the whole body is held at
            // once.
            byte[] buff = new byte[1024];
            int len = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((len = is.read(buff, 0, buff.length)) != -1) {
                out.write(buff, 0, len);
            }

            buff = out.toByteArray();
            out.close();
            return buff;
        } catch (Exception e) {
            Log.e(TAG, "URLConnection exception: " + e.toString());
            return null;
        }
    }

    /**
     * Counts entries in the map's iteration order, and an idx past the end gives null. The
     * null-key entry, which HttpURLConnection uses for the status line, gets no "key:" prefix.
     * Example: key "X" with values a and b gives "X:a,b\n".
     */
    public static String getResponseHeaderByIdx(HttpURLConnection conn, int idx) {
        Map<String, List<String>> headerMap = conn.getHeaderFields();
        if (null == headerMap) {
            return null;
        }

        int i = 0;
        for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
            if (i == idx) {
                // the key may be null
                String key = entry.getKey();
                StringBuilder header = null;
                if (null == key) {
                    header = new StringBuilder();
                } else {
                    // key + ':' && combin flag string
                    header = new StringBuilder(key + ":");
                }
                header.append(listToString(entry.getValue(), ","));
                header.append("\n");
                return header.toString();
            }
            ++i;
        }
        return null;
    }

    /**
     * Uses the first entry whose name equals key ignoring case; a null key or no match gives null.
     */
    public static String getResponseHeaderByKey(HttpURLConnection conn, String key) {
        if (null == key) {
            return null;
        }

        Map<String, List<String>> headerMap = conn.getHeaderFields();
        if (null == headerMap) {
            return null;
        }

        String header = null;
        for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey())) {
                // aggregate cookies into Netscape format manually
                if ("set-cookie".equalsIgnoreCase(key)) {
                    // The host of conn.getURL() becomes the domain for cookies without a Domain
                    // attribute.
                    header = combinCookies(
                            entry.getValue(),
                            conn.getURL().getHost()
                    );
                } else {
                    header = listToString(entry.getValue(), ",");
                }
                break;
            }
        }
        return header;
    }

    /**
     * A missing header gives 0; a present non-numeric value throws NumberFormatException to the
     * caller.
     */
    public static int getResponseHeaderByKeyInt(HttpURLConnection conn, String key) {
        String value = conn.getHeaderField(key);
        if (null == value) {
            return 0;
        }
        return Integer.parseInt(value);
    }

    /**
     * Joins every entry as "key:v1,v2\n" in map order; the null-key entry adds its values with no
     * prefix, and an empty map gives "".
     */
    public static String getResponseHeaders(HttpURLConnection conn) {
        Map<String, List<String>> headerMap = conn.getHeaderFields();
        if (null == headerMap) {
            return null;
        }

        String headers = "";
        for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
            // the key may be null
            String key = entry.getKey();
            StringBuilder header = null;
            if (null == key) {
                header = new StringBuilder(headers);
            } else {
                // key + ':' && combin flag string
                header = new StringBuilder(headers + key + ":");
            }
            header.append(listToString(entry.getValue(), ","));
            header.append("\n");
            headers = header.toString();
        }
        return headers;
    }

    /**
     * On IOException returns the exception's text instead of a status message, so the caller gets
     * a string either way.
     */
    public static String getResponseMessage(HttpURLConnection conn) {
        try {
            return conn.getResponseMessage();
        } catch (IOException e) {
            String msg = e.toString();
            Log.e(TAG, "URLConnection exception: " + msg);
            return msg;
        }
    }

    /**
     * Null elements become empty strings: ["a", null, "b"] with "," gives "a,,b"; an empty list
     * gives "" and a null list null.
     */
    public static String listToString(List<String> arr, String flag) {
        if (null == arr) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean tag = false;
        String noEmptyStr = "";
        for (String s : arr) {
            if (tag) {
                result.append(flag);
            }
            result.append((null==s) ? noEmptyStr : s);
            tag = true;
        }
        return result.toString();
    }

    /**
     * Output has to be enabled first, which setRequestMethod does for POST and PUT; an IOException
     * here is only logged. With null data the stream is still opened and closed, so the body is
     * empty.
     */
    public static void sendRequest(HttpURLConnection conn, byte[] data) {
        try {
            OutputStream out = conn.getOutputStream();
            if (null != data) {
                out.write(data);
                out.flush();
            }
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "URLConnection exception: " + e.toString());
        }
    }

    /**
     * Both values are milliseconds, read first and then connect; 0 means no timeout.
     */
    public static void setReadAndConnectTimeout(HttpURLConnection conn, int read, int connect) {
        conn.setReadTimeout(read);
        conn.setConnectTimeout(connect);
    }

    public static void setRequestMethod(HttpURLConnection conn, String method) {
        try {
            // An unknown method, or a call after connecting, throws ProtocolException, which is
            // logged; doOutput then stays as it was.
            conn.setRequestMethod(method);

            // POST, PUT method always contain data.
            if ((method.equalsIgnoreCase(POST_METHOD))
                || (method.equalsIgnoreCase(PUT_METHOD))) {
                conn.setDoOutput(true);
            }
        } catch (ProtocolException e) {
            Log.e(TAG, "URLConnection exception: " + e.toString());
        }
    }

    /**
     * Makes this connection trust only the one CA read from pem instead of the default trust
     * anchors; non-HTTPS connections are left alone. A leading '/' marks a file path, anything
     * else an asset name after the prefix. Any failure is logged and leaves the connection's
     * existing socket factory.
     */
    public static void setVerifySSL(HttpURLConnection conn, String pem) {
        if (!(conn instanceof HttpsURLConnection))
            return;

        HttpsURLConnection sc = (HttpsURLConnection) conn;
        try {
            InputStream ins = null;
            if(pem.startsWith("/")) {
                ins = new BufferedInputStream(new FileInputStream(pem));
            } else {
                // skip the 7-character prefix before the asset path
                ins = new BufferedInputStream(TridentNative.activity().getAssets().open(pem.substring(7)));
            }

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // generateCertificate reads only the first certificate from the stream.
            Certificate  ca = cf.generateCertificate(ins);
            System.out.println("ca=" + ( (X509Certificate) ca).getSubjectDN());
            ins.close();

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store, so it holds only this CA.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            SSLContext sc1 = SSLContext.getInstance("TLS");
            sc1.init(null, tmf.getTrustManagers(), null);
            sc.setSSLSocketFactory(sc1.getSocketFactory());
        } catch (Exception e) {
            Log.e(TAG, "URLConnection exception: " + e.toString());
        }

        return;
    }

    /**
     * Parses a cookie-style expiry, its date parts split by '-' or ' ', into epoch seconds as a
     * decimal string; a string the pattern cannot parse gives "0".
     */
    private static String str2Seconds(String dStr) {
        // Stays 0 when parsing fails, so a malformed Expires gives the same expiry column as no
        // Expires.
        long seconds = 0;

        Calendar calendar = Calendar.getInstance();
        try {
            // Dashes turn into spaces so a "dd-MMM-yy" form fits this space-separated pattern;
            // Locale.US keeps day and month names in English.
            Date date = new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss zzz", Locale.US).parse(dStr.replace('-', ' '));
            calendar.setTime(date);
            // Milliseconds divided by 1000, truncating toward zero.
            seconds = calendar.getTimeInMillis() / 1000;
        } catch (ParseException e) {
            Log.e(TAG, "URLConnection exception: " + e.toString());
        }

        return Long.toString(seconds);
    }
}
