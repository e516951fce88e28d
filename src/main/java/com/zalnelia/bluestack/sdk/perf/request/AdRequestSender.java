/*
 * Sends an ad request over HTTP and hands the body to a subclass parser. sendRequest opens a
 * connection for the builder's URL, reads the whole body into mResponseBody, checks the status,
 * then calls parse(body, builder). Any failure is rewrapped as RequestException and rethrown
 * unchecked. Once a body is stored, later calls on the same instance skip the network and call the
 * no-argument parse instead.
 */
package com.zalnelia.bluestack.sdk.perf.request;

import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.util.SafeUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class AdRequestSender  {

    private static final String TAG = "a";

    /**
     * Set from the first response that is read and never cleared here. It therefore acts as a
     * per-instance cache that switches sendRequest to the no-argument parse.
     */
    protected String mResponseBody = null;

    public abstract Object parse(String response, RequestBuilder builder) throws RequestException;

    public Object sendRequest(final RequestBuilder builder) {
        return sendRequest(builder.getUrl(), builder);
    }

    public Object sendRequest(final String url, RequestBuilder builder) {
        try {
            if (null == mResponseBody) {
                HttpURLConnection connection = null;
                try {
                    connection = SafeUrlConnection.openHttpConnection(url);
                    final InputStream inputStream = connection.getInputStream();
                    // The body is stored before the status check, so any reply that yields a
                    // stream fills the cache for later calls.
                    mResponseBody = PerfUtils.readStream(inputStream);
                    final int statusCode = connection.getResponseCode();
                    if ((statusCode == -1) || (statusCode != HttpURLConnection.HTTP_OK)) {
                        throw new RequestException("Server error");
                    } else {
                        return parse(mResponseBody, builder);
                    }
                } catch (final RequestException e) {
                    // Rethrown unchanged so that parse errors keep their own message instead of
                    // becoming Network error.
                    throw e;
                } catch (final IOException e) {
                    throw new RequestException("Network error", e);
                } catch(Exception e) {
                    throw new RequestException("Network error", e);
                } finally {
                    // Runs on every path, including the rethrows above, so the connection is
                    // released whether or not parsing succeeded.
                    if (connection != null) connection.disconnect();
                }
            } else {
                return parse();
            }
        } catch (Throwable throwable) {
            // Passes the exception on unchanged through an unchecked path. The return value is
            // never reached because sneakyThrow always throws.
            throw sneakyThrow(throwable);
        }
    }

    public abstract Object parse() throws RequestException;

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
