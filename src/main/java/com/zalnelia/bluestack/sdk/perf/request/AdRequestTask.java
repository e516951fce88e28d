/*
 * Runs one ad request on its own thread. It asks AdResponseParser for the ad response, then fills
 * in the extra content that response points to: fetched HTML, a VAST configuration and a native
 * VAST configuration. The finished response then goes to a TaskListener. Callers build a task with
 * create, start it, and may call cancel. Cancel drops the listener under the same lock that run
 * takes before each callback, so once cancel returns no callback is made, though the network work
 * still finishes.
 */
package com.zalnelia.bluestack.sdk.perf.request;

import android.text.TextUtils;

import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.vast.RequestVast;
import com.zalnelia.bluestack.sdk.perf.vast.util.VastConfiguration;
import com.zalnelia.bluestack.util.HttpHelper;

import java.util.HashMap;

public class AdRequestTask extends Thread {
    private final String tag = AdRequestTask.class.getSimpleName();
    private TaskListener listener;
    /**
     * Request parameters, passed on to both the ad request and any VAST request.
     */
    private RequestBuilder requestBuilder;

    private RequestVast vastRequest;

    public static AdRequestTask create(RequestBuilder requestBuilder, TaskListener listener) {
        return new AdRequestTask(requestBuilder, listener);
    }

    public AdRequestTask(RequestBuilder requestBuilder, TaskListener listener) {
        this.requestBuilder = requestBuilder;
        this.listener = listener;
    }

    /**
     * Returns the body of a GET to url with no extra headers, or null when any exception is
     * thrown, so a failed fetch leaves the ad with null HTML content rather than failing the task.
     */
    private String fetchHtml(String url) {
        String textHtml = null;
        try {
            textHtml = HttpHelper.get(url, new HashMap<String, String>()).getBody();

        } catch (Exception e) {
            // the HTML content stays null when it cannot be fetched
        }
        return textHtml;
    }

    private void loadNativeVast(RequestAdResponse advertisement) throws RequestException {
        vastRequest = new RequestVast();
        // Only the first entry of getVastUrls is requested.
        VastConfiguration vastData = (VastConfiguration) vastRequest.sendRequest(advertisement.getVastUrls()[0], requestBuilder);
        if (vastData == null) {
            throw new RequestException("Server error");
        }
        advertisement.setVastMediaData(vastData);
    }

    private VastConfiguration loadVast(RequestAdResponse response) throws RequestException {
        vastRequest = new RequestVast();
        VastConfiguration vastData;
        // A non-empty content URL takes priority and the VAST document is fetched from it;
        // otherwise the inline content is parsed.
        if (response.getContentUrl() != null && !response.getContentUrl().isEmpty()) {
            vastData = (VastConfiguration) vastRequest.sendRequest(response.getContentUrl(), requestBuilder);
        } else {
            vastData = vastRequest.parse(response.getContent(), requestBuilder);
        }
        if (vastData == null) {
            throw new RequestException("Server error");
        }
        int closeAppearanceDelay = response.getCloseAppearanceDelay();
        // Lowers the close delay to the skip offset divided by 1000 (integer division) when no
        // delay was set or the skip offset comes sooner. For example, delay 10 with skip offset
        // 5000 becomes 5, delay 0 with 7000 becomes 7, and delay 10 with 15000 stays 10.
        if (closeAppearanceDelay == 0
                || vastData.getSkipOffset() != null
                && vastData.getSkipOffset() / 1000 < closeAppearanceDelay) {
            if (vastData.getSkipOffset() != null) {
                response.setCloseAppearanceDelay(vastData.getSkipOffset() / 1000);
            }
        }
        response.setVastMediaData(vastData);
        return vastData;
    }

    public void cancel() {
        synchronized (this) {
            listener = null;
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            AdResponseParser adResponseParser = new AdResponseParser();
            RequestAdResponse advertisement = (RequestAdResponse) adResponseParser.sendRequest(requestBuilder);

            if (advertisement.getOmScriptUrl() != null && !TextUtils.isEmpty(advertisement.getOmScriptUrl())) {
                advertisement.setOmScript(advertisement.getOmScriptUrl());
            }

            if (advertisement.getFormat() == AdFormat.HTML && !TextUtils.isEmpty(advertisement.getContentUrl())) {
                String html = fetchHtml(advertisement.getContentUrl());
                advertisement.setHtmlContent(html);

            }
            // VAST is loaded before native VAST; a RequestException from either skips the success
            // callback and reports failure instead.
            if (advertisement.isVast()) {
                loadVast(advertisement);
            }

            if (advertisement.hasNativeVast()) {
                loadNativeVast(advertisement);
            }

            synchronized (this) {
                if (listener != null) {
                    listener.onTaskSucceed(advertisement);
                }
            }
        } catch (RequestException error) {
            synchronized (this) {
                if (listener != null) {
                    listener.onTaskFailed(error);
                }
            }
        }
    }

    public interface TaskListener {
        void onTaskSucceed(RequestAdResponse response);

        void onTaskFailed(Exception error);
    }
}
