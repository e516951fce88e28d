/*
 * Sends one event over HTTPS and returns the server's reply as a string, with queueing and retry
 * marking on failure. It takes the URL and form body from the NetworkApi, signs the request with a
 * Ph2 header and gzips large bodies when configured. On HTTP 200, it appends header data into the
 * JSON text. Other statuses become exceptions that are caught inside makeNetworkCall, which
 * records a retry reason and queues the event, or reports a network error.
 */
package io.pelradex.sdk.network;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.encryption.message.MessagePH;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.other.GZIPCompression;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

public class NetworkCall {

    /**
     * Sends the event as a POST request to the event URL.
     * When unit testing, a mock file for the event is used if one exists;
     * otherwise the data obtained from the server is used.
     * @param context
     * @param api     The api holding the event to be sent
     */
    static String makeNetworkCall(Context context, NetworkApi api){
        // Stays null if the URL or connection cannot be created. The finally block tolerates that
        // by catching the exception from disconnect.
        HttpsURLConnection urlConnection = null;
        int responseCode = 0;
        String response = "";
        String errorResponse = null;
        try {
            URL url = new URL(api.getApiUrl());

            // Create connection
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            // Connecting may take up to 4 s and each read up to 8 s. Exceeding either throws
            // SocketTimeoutException.
            urlConnection.setReadTimeout(8000);
            urlConnection.setConnectTimeout(4000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            LoggingUtil.d("****REQUESTING URL*****: " + api.getApiUrl());

            String eventPayload = api.getEventPayload();

            // The Ph2 header value depends on the event name, package name, user id and event
            // timestamp.
            String ph2Message = MessagePH.generatePH2(
                    api.getEvent().getName(),
                    PelradexSDK.getInstance(context).getApplicationPackageName(),
                    PelradexSDK.getInstance(context).getPelradexUID(),
                    String.valueOf(api.getEvent().getTimestamp()));

            urlConnection.setRequestProperty("Ph2", ph2Message);

            OutputStream outputStream;
            // Compression needs both the flag and a UTF-8 size strictly above the threshold. With
            // a threshold of 1024, a 1500-byte body is gzipped, but one of exactly 1024 bytes is
            // not.
            if(PelradexConfigManager.getInstance(context).spil.gzipCompression
                    && eventPayload.getBytes("UTF-8").length > PelradexConfigManager.getInstance(context).spil.compressionThreshold){
                LoggingUtil.d("Compression used for event.");
                urlConnection.setRequestProperty("Content-Encoding", "gzip");
                outputStream = new BufferedOutputStream((urlConnection.getOutputStream()));
                byte[] compressed = GZIPCompression.compress(eventPayload);
                outputStream.write(compressed);
                outputStream.flush();
            }else{
                // The writer is closed here, which also closes outputStream. The close below then
                // acts on an already-closed stream.
                outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(eventPayload);
                writer.flush();
                writer.close();
            }

            outputStream.close();

            // Reading the status code completes the request and waits for the reply.
            responseCode = urlConnection.getResponseCode();

            if(responseCode == HttpsURLConnection.HTTP_OK){
                response = readInputStreamToString(urlConnection);
                // In unit tests, a bundled mock reply for the event replaces the live body when
                // one exists.
                if (PelradexSDK.getInstance(context).isUnitTesting()) {
                    response = readMockResponse(context, response, api.getEvent().getName());
                }

                try {
                    // The header value is inserted before the last character, assumed to be the
                    // closing brace. So {"a":1} becomes {"a":1, "segments":"X"}. An empty or null
                    // body makes the insertion throw, and the catch below keeps the body
                    // unchanged.
                    if(urlConnection.getHeaderField("x-spil-segments")!=null){
                        //Inject segments in response
                        response = new StringBuffer(response).insert(response.length()-1, ", \"segments\":\""+urlConnection.getHeaderField("x-spil-segments")+"\"").toString();
                    }

                    if(urlConnection.getHeaderField("x-spil-data")!=null){
                        //Inject spil data in response
                        response = new StringBuffer(response).insert(response.length()-1, ", \"serviceData\":\""+urlConnection.getHeaderField("x-spil-data")+"\"").toString();
                    }
                } catch (OutOfMemoryError | Exception e) {
                    // The response is returned as far as the header data could be injected
                }

            }else {
                // The error body is read only for logging and for the thrown message.
                InputStream errorStream = urlConnection.getErrorStream();
                // The \Z delimiter makes next() return the whole error body as a single token.
                // An empty body may come as no error stream at all.
                Scanner s = errorStream == null ? null : new Scanner(errorStream).useDelimiter("\\Z");
                errorResponse = s != null && s.hasNext() ? s.next() : "";
                // 401 is passed to SocialManager and nothing is thrown. The method then returns an
                // empty string.
                if (responseCode == 401) {
                    LoggingUtil.w("Response error: " + errorResponse );
                    SocialManager.getInstance(context).processUnauthorizedResponse(errorResponse);
                }else if(responseCode==502 || responseCode==503 || responseCode==504){
                    // ConnectException is a SocketException, so these statuses reach the first
                    // catch and become a retryable failure with reason "http_503" and similar.
                    throw new ConnectException("\n" + errorResponse);
                }else if(responseCode==410){
                    // 410 marks the game as unpublished before failing like other statuses.
                    PelradexSDK.getInstance(context).setGameUnpublished(true);
                    throw new PelradexHttpException("\n" + errorResponse);
                }else{
                    throw new PelradexHttpException("\n" + errorResponse);
                }
            }
        } catch (UnknownHostException | SocketTimeoutException | SocketException e) {
            // ConnectException must be tested before the socketexception fallback, because it is
            // also a SocketException.
            if (e instanceof SocketTimeoutException) {
                api.getEvent().setRetryReason("sockettimeout");
            } else if (e instanceof ConnectException) {
                api.getEvent().setRetryReason(String.format(Locale.ENGLISH, "http_%d", responseCode));
            } else if (e instanceof UnknownHostException) {
                api.getEvent().setRetryReason("unknownhostexception");
            }else {
                api.getEvent().setRetryReason("socketexception");
            }
            // The event is recorded as sent even though it failed, so the attempt is visible in
            // recent events.
            api.addToRecentEvents();
            //Queue the event if it is not queued already
            if (!api.getEvent().isQueued()){
                // Only an event that is not yet queued is handed to the queue with its listener. A
                // queued event just keeps its new retry reason.
                api.getEvent().handleNetworkError(context);
                LoggingUtil.d("Event will be queued due to slow connection: "+api.getEvent().toString());
                PelradexSDK.getInstance(context).trackEventQueued(api.getEvent(), api.getActionListener());
            }
        }catch (SecurityException | IOException | PelradexHttpException | ArrayIndexOutOfBoundsException e) {
            // These failures report a network error but do not queue the event.
            LoggingUtil.w("Response Code: " + errorResponse + "\nStacktrace: ");
            e.printStackTrace();
            api.getEvent().handleNetworkError(context);
        }catch (NullPointerException e) {
            e.printStackTrace();
            api.getEvent().handleNetworkError(context);
        } finally {
            try {
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty string on most failures and on 401. Null if the 200 body could not be read.
        // Otherwise the body with any injected header data.
        return response;
    }

    /**
     * Lines are joined with their line breaks dropped, using the platform default charset. Any
     * read failure yields null.
     */
    private static String readInputStreamToString(HttpURLConnection connection) {
        String result = null;
        StringBuilder sb = new StringBuilder();
        InputStream is = null;

        try {
            is = new BufferedInputStream(connection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine = "";
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }
            result = sb.toString();
        } catch (Exception e) {
            LoggingUtil.i("Error reading InputStream");
            result = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LoggingUtil.i("Error closing InputStream");
                }
            }
        }
        return result;
    }

    /**
     * The mock is looked up as mock/<event name>.json in the app assets.
     */
    private static String readMockResponse(Context context, String liveFallback, String eventId) {
        String json = null;
        try {
            InputStream inputStream = context.getAssets().open("mock/"+eventId+".json");
            // available() is used as the full size, and a single read fills the buffer.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            LoggingUtil.w("No mock response was found. Using live data retrieved from the server.");
            json = null;
        }
        if (json != null) {
            return json;
        } else {
            // If no asset can be opened, the live server body is returned unchanged.
            return liveFallback;
        }
    }

    /**
     * Thrown for non-OK statuses other than 401 and 502 to 504. It is always caught inside
     * makeNetworkCall.
     */
    static class PelradexHttpException extends Exception{
        PelradexHttpException(String message){
            super(message);
        }
    }
}
