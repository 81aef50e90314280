/*
 * Performs one HTTP exchange on a background thread and returns results to native code through
 * static callbacks keyed by ctx and requestId. It writes any request body, reads status, message
 * and headers, then reads the body from the input or error stream, decoding gzip or deflate. In
 * buffered mode the body arrives whole in the final call; in streaming mode native may first get a
 * headers call, then one call per chunk, and the final call carries no body.
 */
package com.linecorp.trident.interop.network;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Runs one HTTP request off the main thread. It always ends with exactly one nativeCall, even with
 * no connection or after an I/O failure, and then responseCode is -1.
 */
public final class TridentHttpUrlConnectionAsyncTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = TridentHttpUrlConnectionAsyncTask.class.getSimpleName();
    private static final int BUF_SIZE = 4096;

    /**
     * A cached pool creates threads on demand and reuses idle ones, so tasks started through
     * executeOnExecutorPrivate run concurrently rather than queued.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    private long m_ctx;
    private HttpURLConnection m_connection;
    private byte[] m_data;
    private int m_requestId;
    private boolean m_isChunkedUpload;
    private boolean m_isStreamResponse;

    /**
     * ctx and requestId are only passed back unchanged in every native callback.
     */
    public TridentHttpUrlConnectionAsyncTask(long ctx, HttpURLConnection connection, byte[] data, int requestId, boolean isChunkedUpload, boolean isStreamResponse) {
        m_ctx = 0;
        m_connection = null;
        m_data = null;
        m_requestId = -1;
        m_isChunkedUpload = false;

        m_ctx = ctx;
        m_connection = connection;
        m_data = data;
        m_requestId = requestId;
        m_isChunkedUpload = isChunkedUpload;
        m_isStreamResponse = isStreamResponse;
    }

    @SuppressLint("LongLogTag")
    @Override
    protected Void doInBackground(Void... params) {

        byte[] response = null;
        String responseHeaders = null;
        String responseMessage = null;
        int responseCode = -1;

        if (m_connection != null) {

            OutputStream out = null;
            ByteArrayOutputStream baos = null;
            InputStream in = null;
            try {

                if (m_data != null) {
                    m_connection.setDoOutput(true);

                    // Chunked mode must be chosen before getOutputStream opens the connection;
                    // each chunk holds at most BUF_SIZE bytes.
                    if (m_isChunkedUpload)
                        m_connection.setChunkedStreamingMode(BUF_SIZE);

                    out = m_connection.getOutputStream();
                    out.write(m_data);

                    out.flush();
                }

                responseCode = m_connection.getResponseCode();
                responseMessage = m_connection.getResponseMessage();

                responseHeaders = HttpURLConnectionUtils.getResponseHeaders(m_connection);

                // Headers go to native before any body chunk, only in streaming mode and only when
                // the joined header text is non-empty.
                if (m_isStreamResponse && (responseHeaders != null && responseHeaders.length() > 0)) {

                    nativeResponseCall(m_ctx, m_requestId, responseCode, responseHeaders);
                }

                try {

                    in = m_connection.getInputStream();

                } catch (IOException e) {

                    // Error responses deliver their body through the error stream
                    in = m_connection.getErrorStream();
                }

                String encoding = m_connection.getContentEncoding();
                // Only gzip and deflate are decoded, in a body and an error body alike; any other
                // encoding reaches native as raw bytes.
                if (encoding != null) {

                    if (encoding.equalsIgnoreCase("gzip")) {
                        in = new GZIPInputStream(in);
                    } else if (encoding.equalsIgnoreCase("deflate")) {
                        in = new InflaterInputStream(in);
                    }
                }

                byte[] buff = new byte[BUF_SIZE];

                if (m_isStreamResponse) {

                    int len;
                    // The same buff array is passed on every call and overwritten by the next
                    // read; only its first len bytes, 1 to 4096, are valid.
                    while ((len = in.read(buff, 0, BUF_SIZE)) != -1) {

                        nativeStreamCall(m_ctx, m_requestId, buff, len);
                    }

                } else {

                    // Buffered mode keeps the whole decoded body in memory; in streaming mode
                    // response stays null, so the final call carries no body.
                    baos = new ByteArrayOutputStream();

                    int len;
                    while ((len = in.read(buff, 0, BUF_SIZE)) != -1) {
                        baos.write(buff, 0, len);
                    }
                    response = baos.toByteArray();
                }

            } catch (IOException e) {

                e.printStackTrace();
                responseCode = -1;

            } catch (Exception e) {

                // Other exceptions leave responseCode as far as it got, so a status read before
                // the failure still reaches native.
                e.printStackTrace();

            } finally {

                try {
                    if (out != null) out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    if (baos != null) baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Runs on every path once a connection exists, after the output stream is closed.
                m_connection.disconnect();
            }
        }

        nativeCall(m_ctx, m_requestId, responseCode, responseHeaders, responseMessage, response);


        return null;
    }

    private void executeOnExecutorPrivate() {
        this.executeOnExecutor(FULL_TASK_EXECUTOR, new Void[0]);
    }


    private static native void nativeCall(long ctx, int requestId, long responseCode, String responseHeaders, String responseMessage, byte[] responseData);

    private static native void nativeResponseCall(long ctx, int requestId, long responseCode, String responseHeaders);

    private static native void nativeStreamCall(long ctx, int requestId, byte[] responseData, int len);
}
